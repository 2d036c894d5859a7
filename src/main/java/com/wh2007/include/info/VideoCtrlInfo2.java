/*
 * Holds eight video control values and converts them to and from a ProtoBuffer. The layout is a
 * field count, then the mask, then a length that counts itself, then each present field in bit
 * order. No method in this class sets mask bits except unserialize, so serialize writes back
 * exactly the bits last read, or nothing after reset. unserialize keeps bits 0..7 and uses the
 * stored length to skip trailing bytes it does not know.
 */
package com.wh2007.include.info;

import app.net.util.ProtoBuffer;
import app.net.util.ProtoStruct;

public class VideoCtrlInfo2 extends ProtoStruct
{
	private int channel;
	private int quality;
	private int bitrate;
	private int frameRate;
	private int width;
	private boolean enabled;
	private  int priority;
	private int delay;
	public VideoCtrlInfo2() { reset(); }

	public int getWidth() {
		return width;
	}

	public int getBitrate() {
		return bitrate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getQuality() {
		return quality;
	}

	public int getChannel() {
		return channel;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void reset()
	{
		m_ullMask = 0;
		channel   = 0;
		quality   = 0;
		bitrate   = 0;
		frameRate = 0;
		width	  = 0;
		// The non-zero defaults are enabled true, priority 1 and delay -1. Getters return them for
		// fields a received mask leaves clear only if reset ran before unserialize.
		enabled	= true;
		priority = 1;
		delay = -1;
	}

	@Override
	public void serialize(ProtoBuffer buf)
	{
		buf.writeByte((byte)8);
		buf.writeLong(m_ullMask);
		int sizetag = buf.getPosition();
		buf.writeInt(0);
		if((m_ullMask & (1)) > 0)
		{
			buf.writeInt(channel);
		}
		if((m_ullMask & (1<<1)) > 0) {
			buf.writeInt(quality);
		}
		if((m_ullMask & (1<<2)) > 0)
		{
			buf.writeInt(bitrate);
		}
		if((m_ullMask & (1<<3)) > 0)
		{
			buf.writeInt(frameRate);
		}
		if((m_ullMask & (1<<4)) > 0) {
			buf.writeInt(width);
		}
		if((m_ullMask & (1<<5)) > 0) {
			buf.writeBool(enabled);
		}
		if((m_ullMask & (1<<6)) > 0) {
			buf.writeInt(priority);
		}
		if((m_ullMask & (1<<7)) > 0) {
			buf.writeInt(delay);
		}
		int newpos = buf.getPosition();
		ProtoBuffer.writeIntAt(buf.getBuffer(), sizetag, (newpos-sizetag));
	}

	@Override
	public void unserialize(ProtoBuffer buf)
	{
		final int beginTag = 8;
		byte tagcount = buf.readByte();
		long ullmask = buf.readLong();
		int sizetag = buf.getPosition();
		int ibuflen = buf.readInt();
		// get mask 
		m_ullMask = (ullmask & (((1<<beginTag)-1)));
		// read struct values
		int tagnum = ((tagcount<=beginTag) ? tagcount : beginTag);
		// The mask (1<<8)-1 = 255 keeps bits 0..7, and a tagcount above 8 is capped, so the loop
		// reaches at most case 7.
		for(int i=0; i<tagnum; i++)
		{
			switch(i)
			{
			case 0:
				{
					if((m_ullMask & (1)) > 0)
					{
						channel = buf.readInt();
					}
				} break;
			case 1:
			{
				if((m_ullMask & (1<<1)) > 0)
				{
					quality = buf.readInt();
				}
			} break;
			case 2:
				{
					if((m_ullMask & (1<<2)) > 0)
					{
						bitrate = buf.readInt();
					}
				} break;
			case 3:
				{
					if((m_ullMask & (1<<3)) > 0)
					{
						frameRate = buf.readInt();
					}
				} break;
			case 4:
			{ 
				if((m_ullMask & (1<<4)) > 0)
				{
					width = buf.readInt();
				}
			} break;
			case 5:
			{
				if((m_ullMask & (1<<5)) > 0)
				{
					enabled = buf.readBool();
				}
			} break;
			case 6:
			{
				if((m_ullMask & (1<<6)) > 0)
				{
					priority = buf.readInt();
				}
			} break;
			case 7:
			{
				if((m_ullMask & (1<<7)) > 0)
				{
					delay = buf.readInt();
				}
			} break;
			default: break;
			}
		}
		int newpos = buf.getPosition();
		// These are the bytes left after the known fields. Aligning to newpos plus this value
		// skips any fields a sender added after delay.
		ibuflen -= (newpos-sizetag);
		if(  ibuflen < 0 )
		{
			try {
				String errstr = new String("CVideoCtrlInfo unserialize Error");
				throw new Exception(errstr);
			}catch(Exception exception){}
		}		
		buf.align(newpos+ibuflen);
	}
}
