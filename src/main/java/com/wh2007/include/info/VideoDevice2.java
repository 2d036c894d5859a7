/*
 * Describes one video device and converts it to and from a ProtoBuffer using a masked layout. The
 * layout is the field count 8, then the mask, then a length filled in after writing, then each
 * field whose bit is set, in bit order. Within this class only reset and unserialize assign the
 * mask, so serialize writes back exactly the fields last received. Strings are written with
 * writeString(..., false) and read with the matching readString(false).
 */
package com.wh2007.include.info;

import app.net.util.ProtoBuffer;
import app.net.util.ProtoStruct;

public class VideoDevice2 extends ProtoStruct
{
	private int deviceId;
	private String name;
	private String resolution;
	private int deviceType;
	private String path;
	private int cameraIndex;
	private int status;
	private int flags;

	public VideoDevice2() {
		reset();
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getCameraIndex() {
		return cameraIndex;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getName() {
		return name;
	}

	public String getResolution() {
		return resolution;
	}

	public int getFlags() {
		return flags;
	}

	public String getPath() {
		return path;
	}

	public int getStatus() {
		return status;
	}

	public void reset()
	{
		m_ullMask = 0;
		deviceId  = 0;
		name      = "";
		// The defaults are resolution "320x240" and deviceType 11. Fields absent from a received
		// mask keep these values only if reset ran beforehand.
		resolution = "320x240";
		deviceType = 11;
		path       = "";
		cameraIndex = 0;
		status		= 0;
		flags		= 0;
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
			buf.writeInt(deviceId);
		}
		if((m_ullMask & (1<<1)) > 0)
		{
			buf.writeString(name, false);
		}
		if((m_ullMask & (1<<2)) > 0) {
			buf.writeString(resolution, false);
		}
		if((m_ullMask & (1<<3)) > 0) {
			buf.writeInt(deviceType);
		}
		if((m_ullMask & (1<<4)) > 0)
		{
			buf.writeString(path, false);
		}
		if((m_ullMask & (1<<5)) > 0)
		{
			buf.writeInt(cameraIndex);
		}
		if((m_ullMask  & (1<<6)) > 0)
		{
			buf.writeInt(status);
		}
		if((m_ullMask & (1<<7)) > 0) {
			buf.writeInt(flags);
		}
		int newpos = buf.getPosition();
		// The stored length is newpos - sizetag, which includes the length field itself;
		// unserialize subtracts from this same starting point.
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
		// With the mask limited to 255 and tagcount capped at 8, a received count of 5 runs cases
		// 0..4 only.
		for(int i=0; i<tagnum; i++)
		{
			switch(i)
			{
			case 0:
				{
					if((m_ullMask & (1)) > 0)
					{
						deviceId = buf.readInt();
					}
				} break;
			case 1:
				{
					if((m_ullMask & (1<<1)) > 0)
					{
						name = buf.readString(false);
					}
				} break;
			case 2:
			{
				if((m_ullMask & (1<<2)) > 0)
				{
					resolution = buf.readString(false);
				}
			} break;
			case 3:
			{
				if((m_ullMask & (1<<3)) > 0)
				{
					deviceType = buf.readInt();
				}
			} break;
			case 4:
			{
				if((m_ullMask & (1<<4)) > 0)
				{
					path = buf.readString(false);
				}
			} break;
			case 5:
				{
					if((m_ullMask & (1<<5)) > 0)
					{
						cameraIndex = buf.readInt();
					}
				} break;
			case 6:
				{
					if((m_ullMask & (1<<6)) > 0)
					{
						status = buf.readInt();
					}
				} break;
			case 7:
				{
					if((m_ullMask & (1<<7)) > 0) {
						flags = buf.readInt();
					}
				}
			default: break;
			}
		}
		int newpos = buf.getPosition();
		// These are the leftover bytes after the known fields. align moves past them so reading
		// continues after the end of this struct.
		ibuflen -= (newpos-sizetag);
		if(  ibuflen < 0 )
		{
			try {
				String t = new String("CVideoDevice unserialize Error");
				throw new Exception(t);
			}catch(Exception exception){}
		}		
		buf.align(newpos+ibuflen);
	}
}
