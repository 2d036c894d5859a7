/*
 * Carries counts, delay figures, ports, a handle and a destination address, and converts them to
 * and from a ProtoBuffer. serialize writes a field-count byte, the mask, a four-byte length
 * placeholder and then all thirteen fields in a fixed order. It then fills the placeholder with
 * the number of bytes written from the placeholder's own start. unserialize reads that header,
 * reads up to thirteen fields in the same order, and uses the length to move past anything it did
 * not read, so data from a writer with extra trailing fields still parses.
 */
package com.wh2007.network.model;

import app.net.util.ProtoBuffer;
import app.net.util.ProtoStruct;

public class NetTestResult extends ProtoStruct {
	/**
	 * Number of fields in the wire order; it caps how many fields unserialize reads and matches
	 * the 13 mask bits that 0x1FFF keeps.
	 */
	public static final int MF_COUNT = 13;
	
	public long id;
	public short handle; // 句柄
	public String dstIp; // 目标IP地址
	public short uPort;
	public short tPort;
	public boolean tcp = true; // 协议类型，true: tcp, false: udp
	public long sent; // 发包数量
	public long lost; // 丢包数量
	public long minimum; // 最小延时
	public long maximum; // 最高延时
	public long average; // 平均延时
	public long allTime; // 累计耗时
	public int averageDelay;
	
	@Override
	public final void serialize(ProtoBuffer buf) {
		buf.writeByte((byte) MF_COUNT);
		buf.writeLong(m_ullMask);
		
		int len = 0;
		// The stored length is measured from this position, so it includes its own four bytes.
		int pos = buf.getPosition();
		
		// 预留位置
		buf.writeInt(0);
		
		buf.writeLong(id);
		buf.writeShort(handle);
		buf.writeString(dstIp, false);
		buf.writeShort(uPort);
		buf.writeShort(tPort);
		buf.writeLong(sent);
		buf.writeLong(lost);
		buf.writeLong(minimum);
		buf.writeLong(maximum);
		buf.writeLong(average);
		buf.writeLong(allTime);
		buf.writeInt(averageDelay);
		buf.writeBool(tcp);
		
		// 结束位置
		len = buf.getPosition();
		
		// 回写长度
		ProtoBuffer.writeIntAt(buf.getBuffer(), pos, len - pos);
	}
	
	@Override
	public void unserialize(ProtoBuffer buf) {
		byte count = buf.readByte();
		long mask = buf.readLong();
		int pos = buf.getPosition();
		int len = buf.readInt();
		
		m_ullMask = mask & (long)0x1FFF;
				
		int rCount = 0;
		int size;
		// Fields past count keep their current values; for example, tcp stays true. A count byte
		// above 127 reads as negative, so no fields are read.
		if (count > MF_COUNT) {
			rCount = MF_COUNT;
		} else {
			rCount = count;
		}
		
		for (int i = 0; i < rCount; i++) {
			switch (i) {
			case 0:
				id = buf.readLong();
				break;
			case 1:
				handle = buf.readShort();
				break;
			case 2:
				dstIp = buf.readString(false);
				break;
			case 3:
				uPort = buf.readShort();
				break;
			case 4:
				tPort = buf.readShort();
				break;
			case 5:
				sent = buf.readLong();
				break;
			case 6:
				lost = buf.readLong();
				break;
			case 7:
				minimum = buf.readLong();
				break;
			case 8:
				maximum = buf.readLong();
				break;
			case 9:
				average = buf.readLong();
				break;
			case 10:
				allTime = buf.readLong();
				break;
			case 11:
				averageDelay = buf.readInt();
				break;
			case 12:
				tcp = buf.readBool();
				break;
			default:
				break;
			}
		}
		
		// 剩余未读取的长度
		size = len - (buf.getPosition() - pos);
		if (size < 0) {
			// 读取多了，异常
			try {
				throw new Exception("Attender unSerialize Error");
			} catch (Exception e) {
				// 忽略
			}
		}
		// 跳过未读取的部分
		buf.align(buf.getPosition() + size);
	}
}
