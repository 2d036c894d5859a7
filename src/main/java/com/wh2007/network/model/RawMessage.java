package com.wh2007.network.model;

/**
 * Plain holder; compress is only a flag, and nothing in this class compresses body.
 */
public class RawMessage {
	public short type;
	public short port;
	public boolean compress;
	public int index;
	
	public byte[] body;
}
