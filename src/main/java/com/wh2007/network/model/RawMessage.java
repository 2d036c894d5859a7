package com.wh2007.network.model;

/**
 * Plain holder; flag is only a flag, and nothing in this class compresses data.
 */
public class RawMessage {
	public short command;
	public short handle;
	public boolean flag;
	public int length;
	
	public byte[] data;
}
