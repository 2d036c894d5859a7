/*
 * Public-field holder of an int id, short length and data bytes.
 */
package com.wh2007.network.model;

public class SimplePacket {
	public int id;
	public short length;
	public byte[] data;
}
