/*
 * Holds a byte array with an offset, length, capacity and compressed and encrypted flags, all set
 * only by the constructor; the reserved argument is not stored, and the array is kept without
 * copying.
 */
package net.ixvevel;

public class PacketBuffer {

	private byte[] data;

	private int offset;

	private int length;

	/**
	 * The default of 15 is always replaced, because the only constructor assigns capacity.
	 */
	private int capacity = 15;

	private boolean compressed;

	private boolean encrypted;

	public PacketBuffer(byte[] data, int reserved, int capacity, int offset, int length, boolean compressed,
			boolean encrypted) {
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.capacity = capacity;
		this.compressed = compressed;
		this.encrypted = encrypted;
	}

	public int getCapacity() {
		return this.capacity;
	}

	public int getLength() {
		return this.length;
	}

	public byte[] getData() {
		return this.data;
	}

	public int getOffset() {
		return this.offset;
	}

	public boolean isEncrypted() {
		return this.encrypted;
	}

	public boolean isCompressed() {
		return this.compressed;
	}
}
