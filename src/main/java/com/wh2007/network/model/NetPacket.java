/*
 * Public-field holder: int id, byte type and flags, short port, payload bytes.
 */
package com.wh2007.network.model;

//网络包数据
public class NetPacket {
	public int id;
	public byte type;
	public byte flags;
	public short port;
	
	public byte[] payload;
}
