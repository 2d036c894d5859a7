/*
 * Holds 31 optional room attributes and converts them to and from a masked binary block on a
 * ProtoBuffer. Each field has a key from 0 to 30 and a mask bit equal to 1L << key. Setters and
 * mergeFrom turn bits on. serialize writes a header of the key count, the mask and a length, then
 * only the flagged fields in key order. unserialize reads the same header and fills the flagged
 * fields in the same order. It then uses the length to step over anything it did not consume.
 * reset clears the mask, so a fresh object serializes no field data.
 */
package com.wh2007.include.info;

import app.net.util.ProtoBuffer;
import app.net.util.ProtoStruct;

public class RoomAttr extends ProtoStruct {

	/**
	 * Declaration order matches the key order used by every method here: kind is key 0 (bit 0x1),
	 * level key 1 (bit 0x2), and so on up to tag at key 30 (bit 0x40000000). startTime and endTime
	 * are the only longs; name, title, description and tag are the only strings.
	 */
	private int kind;
	private int level;
	private String name;
	private int count;
	private int rank;
	private String title;
	private String description;
	private int score;
	private int index;
	private long startTime;
	private long endTime;
	private int flags;
	private int limit;
	private int capacity;
	private int mode;
	private int speed;
	private int width;
	private int height;
	private int weight;
	private int volume;
	private int gain;
	private int offset;
	private int bonus;
	private int extra;
	private int delay;
	private int cooldown;
	private int quota;
	private int slot;
	private int phase;
	private int sequence;
	private String tag;

	public RoomAttr() {
		// Starts from the reset defaults with an empty mask, so no field is serialized until a
		// setter, mergeFrom or unserialize marks it.
		reset();
	}


	public int getVolume() {

		return volume;
	}

	public int getSlot() {

		return slot;
	}


	public int getBonus() {

		return bonus;
	}

	public int getSequence() {

		return sequence;
	}

	public String getTag() {

		return tag;
	}

	public int getSpeed() {

		return speed;
	}

	/**
	 * Copies into this object each field that the source does not report as null for that field's
	 * bit. It goes through the setters, so this object's mask gains the matching bits. Bits
	 * already set here are never cleared, and fields not copied keep their current values. Returns
	 * this for chaining; a null source throws NullPointerException.
	 */
	public RoomAttr mergeFrom(RoomAttr roomAttr) {

		if (!roomAttr.isNull(1L)) {
			setKind(roomAttr.kind);
		}

		if (!roomAttr.isNull(2L)) {
			setLevel(roomAttr.level);
		}

		if (!roomAttr.isNull(4L)) {
			setName(roomAttr.name);
		}

		if (!roomAttr.isNull(8L)) {
			setCount(roomAttr.count);
		}

		if (!roomAttr.isNull(16L)) {
			setRank(roomAttr.rank);
		}

		if (!roomAttr.isNull(32L)) {
			setTitle(roomAttr.title);
		}

		if (!roomAttr.isNull(64L)) {
			setDescription(roomAttr.description);
		}

		if (!roomAttr.isNull(128L)) {
			setScore(roomAttr.score);
		}

		if (!roomAttr.isNull(256L)) {
			setIndex(roomAttr.index);
		}

		if (!roomAttr.isNull(512L)) {
			setStartTime(roomAttr.startTime);
		}

		if (!roomAttr.isNull(1024L)) {
			setEndTime(roomAttr.endTime);
		}

		if (!roomAttr.isNull(2048L)) {
			setFlags(roomAttr.flags);
		}

		if (!roomAttr.isNull(4096L)) {
			setLimit(roomAttr.limit);
		}

		if (!roomAttr.isNull(8192L)) {
			setCapacity(roomAttr.capacity);
		}

		if (!roomAttr.isNull(16384L)) {
			setMode(roomAttr.mode);
		}

		if (!roomAttr.isNull(32768L)) {
			setSpeed(roomAttr.speed);
		}

		if (!roomAttr.isNull(65536L)) {
			setWidth(roomAttr.width);
		}

		if (!roomAttr.isNull(131072L)) {
			setHeight(roomAttr.height);
		}

		if (!roomAttr.isNull(262144L)) {
			setWeight(roomAttr.weight);
		}

		if (!roomAttr.isNull(524288L)) {
			setVolume(roomAttr.volume);
		}

		if (!roomAttr.isNull(1048576L)) {
			setGain(roomAttr.gain);
		}

		// offset has no setter, so its value and its bit 0x200000 (key 21) are set directly, with
		// the same effect a setter would have.
		if (!roomAttr.isNull(2097152L)) {
			offset = roomAttr.offset;
			m_ullMask |= 0x200000L;
		}

		if (!roomAttr.isNull(4194304L)) {
			setBonus(roomAttr.bonus);
		}

		if (!roomAttr.isNull(8388608L)) {
			setExtra(roomAttr.extra);
		}

		if (!roomAttr.isNull(16777216L)) {
			setDelay(roomAttr.delay);
		}

		if (!roomAttr.isNull(33554432L)) {
			setCooldown(roomAttr.cooldown);
		}

		if (!roomAttr.isNull(67108864L)) {
			setQuota(roomAttr.quota);
		}

		if (!roomAttr.isNull(134217728L)) {
			setSlot(roomAttr.slot);
		}

		if (!roomAttr.isNull(268435456L)) {
			setPhase(roomAttr.phase);
		}

		if (!roomAttr.isNull(536870912L)) {
			setSequence(roomAttr.sequence);
		}

		if (!roomAttr.isNull(1073741824L)) {
			setTag(roomAttr.tag);
		}

		return this;
	}


	public void setTitle(String title) {
		this.title = title;
		m_ullMask |= 0x20L;
	}

	public void setName(String name) {
		this.name = name;
		m_ullMask |= 4L;
	}

	public void setLevel(int level) {
		this.level = level;
		m_ullMask |= 2L;
	}

	public int getCooldown() {

		return cooldown;
	}

	public int getLevel() {

		return level;
	}

	public int getQuota() {

		return quota;
	}

	public void setFlags(int flags) {
		this.flags = flags;
		m_ullMask |= 0x800L;
	}

	public void setHeight(int height) {
		this.height = height;
		m_ullMask |= 0x20000L;
	}

	public int getFlags() {

		return flags;
	}

	/**
	 * Like every setter, this marks the bit even when the value equals the default, so serialize
	 * then writes kind even if it is the reset value -1.
	 */
	public void setKind(int kind) {
		this.kind = kind;
		m_ullMask |= 1L;
	}

	public void setRank(int rank) {
		this.rank = rank;
		m_ullMask |= 0x10L;
	}

	public String getDescription() {

		return description;
	}

	public void setIndex(int index) {
		this.index = index;
		m_ullMask |= 0x100L;
	}

	public void setCount(int count) {
		this.count = count;
		m_ullMask |= 8L;
	}

	public int getKind() {

		return kind;
	}

	public int getRank() {

		return rank;
	}

	public int getScore() {

		return score;
	}

	public int getIndex() {

		return index;
	}

	/**
	 * Writes the key count 31, the mask, a 4-byte length slot and then each flagged field in key
	 * order. Ints go through writeInt, startTime and endTime through writeLong, and strings
	 * through writeString with the same false flag unserialize passes. The order must stay in step
	 * with the switch in unserialize, because the reader finds each field by position alone.
	 */
	@Override
	public final void serialize(ProtoBuffer buffer) {
		int position;
		int endPosition;
		int length;

		buffer.writeByte((byte) 31);
		buffer.writeLong(m_ullMask);
		// position is taken before the length slot, so the patched length counts those 4 bytes
		// too; with only kind and level set, the length is 4 + 4 + 4 = 12.
		position = buffer.getPosition();
		// placeholder for the block length, patched below
		buffer.writeInt(0);

		if ((m_ullMask & 1L) > 0) {
			buffer.writeInt(kind);
		}

		if ((m_ullMask & 2L) > 0) {
			buffer.writeInt(level);
		}

		if ((m_ullMask & 4L) > 0) {
			buffer.writeString(name, false);
		}

		if ((m_ullMask & 8L) > 0) {
			buffer.writeInt(count);
		}

		if ((m_ullMask & 0x10L) > 0) {
			buffer.writeInt(rank);
		}

		if ((m_ullMask & 0x20L) > 0) {
			buffer.writeString(title, false);
		}

		if ((m_ullMask & 0x40L) > 0) {
			buffer.writeString(description, false);
		}

		if ((m_ullMask & 0x80L) > 0) {
			buffer.writeInt(score);
		}

		if ((m_ullMask & 0x100L) > 0) {
			buffer.writeInt(index);
		}

		if ((m_ullMask & 0x200L) > 0) {
			buffer.writeLong(startTime);
		}

		if ((m_ullMask & 0x400L) > 0) {
			buffer.writeLong(endTime);
		}

		if ((m_ullMask & 0x800L) > 0) {
			buffer.writeInt(flags);
		}

		if ((m_ullMask & 0x1000L) > 0) {
			buffer.writeInt(limit);
		}

		if ((m_ullMask & 0x2000L) > 0) {
			buffer.writeInt(capacity);
		}

		if ((m_ullMask & 0x4000L) > 0) {
			buffer.writeInt(mode);
		}

		if ((m_ullMask & 0x8000L) > 0) {
			buffer.writeInt(speed);
		}

		if ((m_ullMask & 0x10000L) > 0) {
			buffer.writeInt(width);
		}

		if ((m_ullMask & 0x20000L) > 0) {
			buffer.writeInt(height);
		}

		if ((m_ullMask & 0x40000L) > 0) {
			buffer.writeInt(weight);
		}

		if ((m_ullMask & 0x80000L) > 0) {
			buffer.writeInt(volume);
		}

		if ((m_ullMask & 0x100000L) > 0) {
			buffer.writeInt(gain);
		}

		if ((m_ullMask & 0x200000L) > 0) {
			buffer.writeInt(offset);
		}

		if ((m_ullMask & 0x400000L) > 0) {
			buffer.writeInt(bonus);
		}

		if ((m_ullMask & 0x800000L) > 0) {
			buffer.writeInt(extra);
		}

		if ((m_ullMask & 0x1000000L) > 0) {
			buffer.writeInt(delay);
		}

		if ((m_ullMask & 0x2000000L) > 0) {
			buffer.writeInt(cooldown);
		}

		if ((m_ullMask & 0x4000000L) > 0) {
			buffer.writeInt(quota);
		}

		if ((m_ullMask & 0x8000000L) > 0) {
			buffer.writeInt(slot);
		}

		if ((m_ullMask & 0x10000000L) > 0) {
			buffer.writeInt(phase);
		}

		if ((m_ullMask & 0x20000000L) > 0) {
			buffer.writeInt(sequence);
		}

		if ((m_ullMask & 0x40000000L) > 0) {
			buffer.writeString(tag, false);
		}

		// With an empty mask, endPosition - position is 4, covering only the length field itself.
		endPosition = buffer.getPosition();
		length = endPosition - position;
		ProtoBuffer.writeIntAt(buffer.getBuffer(), position, length);
	}

	public String getTitle() {

		return title;
	}

	public int getCount() {

		return count;
	}

	/**
	 * Fields whose bit is clear are not touched and keep their current values, so call reset first
	 * if earlier values must not survive.
	 */
	@Override
	public void unserialize(ProtoBuffer buffer) {
		int key;
		int size;
		int tempKey;
		int position;
		byte maxKey;
		long tempMask;

		maxKey = buffer.readByte();
		tempMask = buffer.readLong();
		// As in serialize, position is taken before the length is read, so size covers the length
		// field plus the field data.
		position = buffer.getPosition();
		size = buffer.readInt();
		// Only bits 0 to 30 are kept; bits for keys this class does not know are dropped, and
		// their bytes are passed over by the align at the end.
		m_ullMask = (tempMask & 0x7fffffffL);
		tempKey = maxKey;

		// A larger key count from the sender is clamped to 31 so only known cases run. A smaller
		// count ends the loop early, leaving later fields unread and unchanged even if their bit
		// is in the mask.
		if (maxKey > 31) {
			tempKey = 31;
		}

		for (key = 0; key < tempKey; key++) {
			switch (key) {
				case 0:
					if ((m_ullMask & 1L) > 0) {
						kind = buffer.readInt();
					}

					break;

				case 1:
					if ((m_ullMask & 2L) > 0) {
						level = buffer.readInt();
					}

					break;

				case 2:
					if ((m_ullMask & 4L) > 0) {
						name = buffer.readString(false);
					}

					break;

				case 3:
					if ((m_ullMask & 8L) > 0) {
						count = buffer.readInt();
					}

					break;

				case 4:
					if ((m_ullMask & 0x10L) > 0) {
						rank = buffer.readInt();
					}

					break;

				case 5:
					if ((m_ullMask & 0x20L) > 0) {
						title = buffer.readString(false);
					}

					break;

				case 6:
					if ((m_ullMask & 0x40L) > 0) {
						description = buffer.readString(false);
					}

					break;

				case 7:
					if ((m_ullMask & 0x80L) > 0) {
						score = buffer.readInt();
					}

					break;

				case 8:
					if ((m_ullMask & 0x100L) > 0) {
						index = buffer.readInt();
					}

					break;

				case 9:
					if ((m_ullMask & 0x200L) > 0) {
						startTime = buffer.readLong();
					}

					break;

				case 10:
					if ((m_ullMask & 0x400L) > 0) {
						endTime = buffer.readLong();
					}

					break;

				case 11:
					if ((m_ullMask & 0x800L) > 0) {
						flags = buffer.readInt();
					}

					break;

				case 12:
					if ((m_ullMask & 0x1000L) > 0) {
						limit = buffer.readInt();
					}

					break;

				case 13:
					if ((m_ullMask & 0x2000L) > 0) {
						capacity = buffer.readInt();
					}

					break;

				case 14:
					if ((m_ullMask & 0x4000L) > 0) {
						mode = buffer.readInt();
					}

					break;

				case 15:
					if ((m_ullMask & 0x8000L) > 0) {
						speed = buffer.readInt();
					}

					break;

				case 16:
					if ((m_ullMask & 0x10000L) > 0) {
						width = buffer.readInt();
					}

					break;

				case 17:
					if ((m_ullMask & 0x20000L) > 0) {
						height = buffer.readInt();
					}

					break;

				case 18:
					if ((m_ullMask & 0x40000L) > 0) {
						weight = buffer.readInt();
					}

					break;

				case 19:
					if ((m_ullMask & 0x80000L) > 0) {
						volume = buffer.readInt();
					}

					break;

				case 20:
					if ((m_ullMask & 0x100000L) > 0) {
						gain = buffer.readInt();
					}

					break;

				case 21:
					if ((m_ullMask & 0x200000L) > 0) {
						offset = buffer.readInt();
					}

					break;

				case 22:
					if ((m_ullMask & 0x400000L) > 0) {
						bonus = buffer.readInt();
					}

					break;

				case 23:
					if ((m_ullMask & 0x800000L) > 0) {
						extra = buffer.readInt();
					}

					break;

				case 24:
					if ((m_ullMask & 0x1000000L) > 0) {
						delay = buffer.readInt();
					}

					break;

				case 25:
					if ((m_ullMask & 0x2000000L) > 0) {
						cooldown = buffer.readInt();
					}

					break;

				case 26:
					if ((m_ullMask & 0x4000000L) > 0) {
						quota = buffer.readInt();
					}

					break;

				case 27:
					if ((m_ullMask & 0x8000000L) > 0) {
						slot = buffer.readInt();
					}

					break;

				case 28:
					if ((m_ullMask & 0x10000000L) > 0) {
						phase = buffer.readInt();
					}

					break;

				case 29:
					if ((m_ullMask & 0x20000000L) > 0) {
						sequence = buffer.readInt();
					}

					break;

				case 30:
					if ((m_ullMask & 0x40000000L) > 0) {
						tag = buffer.readString(false);
					}

					break;
			}
		}

		// skip whatever of the block was not read
		size = size - (buffer.getPosition() - position);

		// A negative remainder means more bytes were read than the block declared; the exception
		// is only printed, and decoding carries on.
		if (size < 0) {
			Exception exception = new Exception("CRoomAttr unserialize Error");
			exception.printStackTrace();
		}

		// For a 12-byte block read in full, size becomes 12 - 12 = 0 and the position stays where
		// it is; for a 20-byte block with 12 read, it moves 8 bytes on.
		buffer.align(buffer.getPosition() + size);
	}

	public int getWidth() {

		return width;
	}

	public int getWeight() {

		return weight;
	}

	public int getCapacity() {

		return capacity;
	}

	public String getName() {

		return name;
	}

	public int getLimit() {

		return limit;
	}

	/**
	 * endTime is one of the two long fields, so setting bit 0x400 adds 8 bytes to the serialized
	 * block rather than 4.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		m_ullMask |= 0x400L;
	}

	public int getExtra() {

		return extra;
	}

	/**
	 * offset can be changed only through mergeFrom or unserialize, since no setter for it exists
	 * here.
	 */
	public int getOffset() {

		return offset;
	}

	public void setQuota(int quota) {
		this.quota = quota;
		m_ullMask |= 0x4000000L;
	}

	public void setDelay(int delay) {
		this.delay = delay;
		m_ullMask |= 0x1000000L;
	}

	public void setPhase(int phase) {
		this.phase = phase;
		m_ullMask |= 0x10000000L;
	}

	public int getDelay() {

		return delay;
	}

	public int getPhase() {

		return phase;
	}

	public void setMode(int mode) {
		this.mode = mode;
		m_ullMask |= 0x4000L;
	}

	public int getHeight() {

		return height;
	}

	public int getMode() {

		return mode;
	}

	public void setScore(int score) {
		this.score = score;
		m_ullMask |= 0x80L;
	}

	public long getStartTime() {

		return startTime;
	}

	public long getEndTime() {

		return endTime;
	}

	public void setWidth(int width) {
		this.width = width;
		m_ullMask |= 0x10000L;
	}

	public void setWeight(int weight) {
		this.weight = weight;
		m_ullMask |= 0x40000L;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
		m_ullMask |= 0x2000L;
	}

	public void setLimit(int limit) {
		this.limit = limit;
		m_ullMask |= 0x1000L;
	}

	public void setVolume(int volume) {
		this.volume = volume;
		m_ullMask |= 0x80000L;
	}

	public void setSlot(int slot) {
		this.slot = slot;
		m_ullMask |= 0x8000000L;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
		m_ullMask |= 0x400000L;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
		m_ullMask |= 0x20000000L;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
		m_ullMask |= 0x8000L;
	}

	public int getGain() {

		return gain;
	}

	public void setCooldown(int cooldown) {
		this.cooldown = cooldown;
		m_ullMask |= 0x2000000L;
	}

	/**
	 * tag has the highest key, 30; its bit 0x40000000 is the top bit kept by the 0x7fffffff mask
	 * in unserialize.
	 */
	public void setTag(String tag) {
		this.tag = tag;
		m_ullMask |= 0x40000000L;
	}

	public void setExtra(int extra) {
		this.extra = extra;
		m_ullMask |= 0x800000L;
	}

	public void setDescription(String description) {
		this.description = description;
		m_ullMask |= 0x40L;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		m_ullMask |= 0x200L;
	}

	public void setGain(int gain) {
		this.gain = gain;
		m_ullMask |= 0x100000L;
	}

	/**
	 * Clears the mask and restores the defaults, several of which are not zero: kind, delay,
	 * cooldown, slot and sequence are -1, width, height and phase are 3, and bonus is 25. A reader
	 * that called reset keeps these for any field the sender leaves out.
	 */
	public void reset() {
		m_ullMask = 0;
		kind = -1;
		level = 0;
		name = "";
		count = 0;
		rank = 0;
		title = "";
		description = "";
		score = 0;
		index = 0;
		startTime = 0;
		endTime = 0;
		flags = 0;
		limit = 0;
		capacity = 0;
		mode = 0;
		speed = 0;
		width = 3;
		height = 3;
		weight = 0;
		volume = 0;
		gain = 0;
		offset = 0;
		bonus = 25;
		extra = 0;
		delay = -1;
		cooldown = -1;
		quota = 0;
		slot = -1;
		phase = 3;
		sequence = -1;
		tag = "";
	}

}
