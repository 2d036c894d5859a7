/*
 * Holds one user's record and converts it to and from a ProtoBuffer in a tagged layout where a
 * mask says which fields are present. Each setter stores its value and sets that field's bit in
 * the inherited m_ullMask. serialize writes only the fields whose bit is set, in bit order 0 to
 * 10. unserialize reads the same layout back, keeps the mask bits it understands, and uses the
 * stored length to skip anything it does not read. reset clears the mask, so setters must be
 * called after reset, not before.
 */
package com.wh2007.include.info;

import app.net.util.ProtoBuffer;
import app.net.util.ProtoStruct;

public class UserInfo extends ProtoStruct
{
	private int userId;
	private int level;
	private String password;
	private String name;
	private int age;
	private String nickname;
	private int count;
	private  long timestamp;
	private  long duration;
	private String token;
	private long flags;
	public UserInfo() {
		reset();
	}

	public  void setLevel(int level)
	{
		this.level = level;
		// Each field's bit number equals its place in the serialize order, so bit 1 marks level as
		// present.
		m_ullMask |= (1<<1);
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
		m_ullMask |= 1;
	}

	public int getAge() {
		return age;
	}

	public String getName() {
		return name;
	}

	public int getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public int getCount() {
		return count;
	}

	@Override
	public final void serialize(ProtoBuffer buf)
	{
		// The header is the field count 11, then the mask, then a length placeholder that is
		// filled in at the end.
		buf.writeByte((byte)11);
		buf.writeLong(m_ullMask);
		int sizetag = buf.getPosition();
		buf.writeInt(0);
		if((m_ullMask & (1)) > 0)
		{
			buf.writeInt(userId);
		}
		if((m_ullMask & (1<<1)) > 0)
		{
			buf.writeInt(level);
		}
		if((m_ullMask & (1<<2)) > 0)
		{
			buf.writeString(password, false);
		}
		if((m_ullMask & (1<<3)) > 0)
		{
			buf.writeString(name, false);
		}
		if((m_ullMask & (1<<4)) > 0)
		{
			buf.writeInt(age);
		}
		if((m_ullMask & (1<<5)) > 0)
		{
			buf.writeString(nickname, false);
		}
		if((m_ullMask & (1<<6)) > 0) {
			buf.writeInt(count);
		}
		if((m_ullMask & (1<<7)) > 0) {
			buf.writeLong(timestamp);
		}
		if((m_ullMask & (1<<8)) > 0) {
			buf.writeLong(duration);
		}
		if((m_ullMask & (1<<9)) > 0) {
			buf.writeString(token, false);
		}
		if((m_ullMask & (1<<10)) > 0) {
			buf.writeLong(flags);
		}
		int newpos = buf.getPosition();
		// The stored length covers the placeholder itself plus every field written after it. For
		// example, with the placeholder at position 9 and the last field ending at 21, the value
		// 12 is stored.
		ProtoBuffer.writeIntAt(buf.getBuffer(), sizetag, (newpos-sizetag));
	}

	@Override
	public void unserialize(ProtoBuffer buf)
	{
		final int beginTag = 11;
		byte tagcount = buf.readByte();
		long ullmask = buf.readLong();
		int sizetag = buf.getPosition();
		// sizetag is taken before the length is read, so the later subtraction counts the length
		// field too, matching serialize.
		int ibuflen = buf.readInt();
		// get mask 
		m_ullMask = (ullmask & (((1<<beginTag)-1)));
		// read struct values
		int tagnum = ((tagcount<=beginTag) ? tagcount : beginTag);
		// Only bits 0..10 survive, because (1<<11)-1 = 2047, and tagcount is capped at 11, so a
		// sender count of 8 runs cases 0..7 only. Fields whose bit is clear keep their previous
		// values, not the reset defaults.
		for(int i=0; i<tagnum; i++)
		{
			switch(i)
			{
			case 0:
				{
					if((m_ullMask & (1)) > 0)
					{
						userId = buf.readInt();
					}
				} break;
			case 1:
				{
					if((m_ullMask & (1<<1)) > 0)
					{
						level = buf.readInt();
					}
				} break;
			case 2:
				{
					if((m_ullMask & (1<<2)) > 0)
					{
						password = buf.readString(false);
					}
				} break;
			case 3:
				{
					if((m_ullMask & (1<<3)) > 0)
					{
						name = buf.readString(false);
					}
				} break;
			case 4:
				{
					if((m_ullMask & (1<<4)) > 0)
					{
						age = buf.readInt();
					}
				} break;
			case 5:
				{
					if((m_ullMask & (1<<5)) > 0)
					{
						nickname = buf.readString(false);
					}
				} break;
			case 6:
				{
					if((m_ullMask & (1<<6)) > 0)
					{
						count = buf.readInt();
					}
				} break;
			case 7:
				{
					if((m_ullMask & (1<<7)) > 0) {
						timestamp = buf.readLong();
					}
				}		break;
			case 8:
				{
					if((m_ullMask & (1<<8)) > 0) {
						duration = buf.readLong();
					}
				}		break;
			case 9:
				{
					if((m_ullMask & (1<<9)) > 0) {
						token = buf.readString(false);
					}
				}		break;
			case 10:
				{
					if((m_ullMask & (1<<10)) > 0) {
						flags = buf.readLong();
					}
				}		break;
			default: break;
			}
		}
		int newpos = buf.getPosition();
		// The remainder is the stored length minus the bytes read since sizetag. For example,
		// length 20 with 12 bytes read leaves 8 bytes of fields this class does not know, and
		// align skips them.
		ibuflen -= (newpos-sizetag);
		if( ibuflen < 0 )
		{
			try {
				String errstr = new String("CUserInfo unSerialize Error");
				throw new Exception(errstr);
			}catch(Exception exception){}
		}
		buf.align(newpos+ibuflen);
	}

	public void setName(String name) {
		this.name = name;
		m_ullMask |= 1<<3;
	}

	public int getLevel() {
		return level;
	}

	public  void setNickname(String nickname)
	{
		this.nickname = nickname;
		m_ullMask |= 1<<5;
	}

	/**
	 * Strings become empty rather than null and the mask is cleared, so a fresh object serializes
	 * only the header and length.
	 */
	public void reset()
	{
		m_ullMask = 0;
		userId   = 0;
		level    = 0;
		password = "";
		name     = "";
		age		 = 0;
		nickname = "";
		count	= 0;
		timestamp = 0;
		duration = 0;
		token	 = "";
		flags    = 0;
	}

	public void setPassword(String password)
	{
		this.password = password;
		m_ullMask |= 1<<2;
	}
}
