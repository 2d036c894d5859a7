package com.wh2007.media.inter;

/**
 * Data callback
 */
public interface DataCallback
{
	/**
	 * @param data		Byte array
	 * @param offset	Offset
	 * @param length	Length 
	 * @param timestamp	Timestamp
	 * @param key		Key frame
	 */
	void onData(byte[] data, int offset, int length, int timestamp, boolean key);
	
}
