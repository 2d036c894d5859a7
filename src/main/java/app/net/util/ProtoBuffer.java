/*
 * Reads or writes protocol values at a moving cursor over one byte array, with the direction fixed
 * by the isRead flag given to the constructor or reset. Each typed read or write builds a small
 * temporary array, and putBytes or readBytes hand it to transfer, which moves the cursor and
 * copies in the direction set by checked. Fixed-width values convert through ByteConverter,
 * strings carry a 4-byte or variable-length prefix, and ProtoStruct objects serialize themselves
 * through writeStruct and readStruct. The static readXAt and writeXAt helpers work on a raw array
 * and leave the cursor alone.
 */
package app.net.util;

/**
 * <p>协议解析封装基类</p>
 */
public class ProtoBuffer {

    protected byte[] buffer;
    /**
     * Upper bound used by checkRange and remaining; it can be smaller than buffer.length.
     */
    protected int length;
    protected int position;
    /**
     * True for a reading buffer and false for a writing one; transfer copies out of buffer when
     * true and into it when false.
     */
    protected boolean checked;

    public ProtoBuffer(byte[] buff, int len, boolean isRead) {
        reset(buff, len, isRead);
    }

    /**
     * Copies the 8 bytes at offset into a scratch array because ByteConverter converts a whole
     * array; offset plus 8 past the end of buff makes arraycopy throw.
     */
    public static long readLongAt(byte[] buff, int offset) {
        byte[] temp = new byte[8];
        System.arraycopy(buff, offset, temp, 0, 8);
        return ByteConverter.longFromBytes(temp);
    }

    public static short readShortAt(byte[] buff, int offset) {
        byte[] temp = new byte[2];
        System.arraycopy(buff, offset, temp, 0, 2);
        return ByteConverter.shortFromBytes(temp);

    }

    /**
     * Rebinds to a new array and rewinds the cursor to 0, so one instance can be reused for
     * several messages; the array reference is stored as given.
     */
    public void reset(byte[] buff, int len, boolean isRead) {
        buffer = buff;
        position = 0;
        length = len;
        checked = isRead;
    }

    /**
     * A count of 0 returns before transfer, so the cursor does not move.
     */
    public void putBytes(byte[] src, int count) {
        try {
            if (checked) {
                throw new Exception("MSProtBuffer error=" + -65532);
            }
        } catch (Exception e) {

        }
        if (count == 0) {
            return;
        }
        transfer(0, count, src);
    }

    /**
     * Prefix-length code: the number of leading 1 bits in the first byte tells how many bytes
     * follow, and the rest of the first byte holds the top value bits. For example 300 is 0x012C,
     * which fits 14 bits, so it is written as 0x81 0x2C. Values above 268435455 get a fixed 0xF0
     * marker followed by all four bytes. Returns the number of bytes written.
     */
    public int writeVarInt(int value) {
        byte[] buff = new byte[5];
        int count = 0;
        if (value <= 127) { //7位
            buff[0] = (byte) value;
            count = 1;
        } else if (value <= 16383) { //14位
            buff[0] = (byte) (((value & 0xFF00) >> (8)) + 0x80);
            buff[1] = (byte) (value & 0xFF);
            count = 2;
        } else if (value <= 2097151) { //21位
            buff[0] = (byte) (((value & 0xFF0000) >> (16)) + 0xC0);
            buff[1] = (byte) ((value & 0xFF00) >> (8));
            buff[2] = (byte) (value & 0xFF);
            count = 3;
        } else if (value <= 268435455) {    //28位
            buff[0] = (byte) (((value & 0xFF000000) >> (24)) + 0xE0);
            buff[1] = (byte) ((value & 0xFF0000) >> (16));
            buff[2] = (byte) ((value & 0xFF00) >> (8));
            buff[3] = (byte) (value & 0xFF);
            count = 4;
        } else { //32位
            buff[0] = (byte) 0xF0;
            buff[1] = (byte) ((value & 0xFF000000) >> (24));
            buff[2] = (byte) ((value & 0xFF0000) >> (16));
            buff[3] = (byte) ((value & 0xFF00) >> (8));
            buff[4] = (byte) (value & 0xFF);
            count = 5;
        }
        putBytes(buff, count);
        return count;
    }

    /**
     * Inverse of writeVarInt: it reads one lead byte, picks the width from its high bits, masks
     * them off and shifts in the bytes that follow. Tracing 0x81 0x2C: 0x81 is at most 0xBF,
     * masking with 0x3F leaves 1, and (1 << 8) + 0x2C gives 300.
     */
    public int readVarInt() {
        int ret = 0;
        byte[] buff = new byte[5];
        readBytes(buff, 1);
        int var = ByteUtil.readUnsignedByte(buff, 0);
        if (var <= 0x7F) {    //高1位 0
            ret = var;
        } else if (var <= 0xBF) {  //高2位 10
            var &= 0x3F;
            byte[] temp = new byte[1];
            readBytes(temp, 1);
            System.arraycopy(temp, 0, buff, 1, 1);
            ret = (var << 8) + ByteUtil.readUnsignedByte(buff, 1);
        } else if (var <= 0xDF) {     //高3位 110
            var &= 0x1F;
            byte[] temp = new byte[2];
            readBytes(temp, 2);
            System.arraycopy(temp, 0, buff, 1, 2);
            for (int i = 0; i < 2; ++i) {
                var = (var << 8) + ByteUtil.readUnsignedByte(buff, 1 + i);
            }
            ret = var;
        } else if (var <= 0xEF) {     //高4位 1110
            var &= 0x0F;
            byte[] temp = new byte[3];
            readBytes(temp, 3);
            System.arraycopy(temp, 0, buff, 1, 3);
            for (int i = 0; i < 3; ++i) {
                var = (var << 8) + ByteUtil.readUnsignedByte(buff, 1 + i);
            }
            ret = var;
        } else if (var == 0xF0) {     //高5位 11110
            byte[] temp = new byte[4];
            readBytes(temp, 4);
            System.arraycopy(temp, 0, buff, 1, 4);
            // The 0xF0 marker bits are shifted out of the 32-bit int by the four 8-bit shifts, so
            // only the four payload bytes remain.
            for (int i = 0; i < 4; ++i) {
                var = (var << 8) + ByteUtil.readUnsignedByte(buff, 1 + i);
            }
            ret = var;
        } else {
            try {
                throw new Exception("MSProtBuffer error=" + 0xFFFF0000);
            } catch (Exception e) {

            }
        }
        return ret;
    }

    public long readLong() {
        byte[] temp = new byte[8];
        readBytes(temp, 8);
        return ByteConverter.longFromBytes(temp);
    }

    public short readShort() {
        byte[] temp = new byte[2];
        readBytes(temp, 2);
        return ByteConverter.shortFromBytes(temp);
    }

    public int getPosition() {
        return position;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public byte readByte() {
        byte[] temp = new byte[1];
        readBytes(temp, 1);
        return temp[0];
    }

    public int readInt() {
        byte[] temp = new byte[4];
        readBytes(temp, 4);
        return ByteConverter.intFromBytes(temp);
    }

    public void checkRange(int startAdd, int count) {
        try {
            if (startAdd < 0 || (startAdd + count) > length) {
                int error = checked ? 0xFFFF0000 : 0xFFFF0001;
                throw new Exception("MSProtBuffer error=" + error);
            }
        } catch (Exception e) {

        }
    }

    public void transfer(int startAdd, int count, byte[] bytes) {
        transfer(startAdd, count, bytes, 0);
    }

    public void transfer(int startAdd, int count, byte[] bytes, int bufferPosition) {
        transfer(startAdd, count, bytes, bufferPosition, true);
    }

    /**
     * rangeStart is the cursor plus startAdd when movePosition is true, otherwise the cursor
     * itself. The cursor then lands just past the range even when bytes is null, which lets align
     * move it without copying. Reads copy from buffer at rangeStart into bytes at startAdd; writes
     * copy bytes from bufferPosition into buffer at rangeStart.
     */
    public void transfer(int startAdd, int count, byte[] bytes, int bufferPosition, boolean movePosition) {
        int rangeStart = movePosition ? (position + startAdd) : position;
        checkRange(rangeStart, count);

        position = rangeStart + count;
        if (null == bytes) {
            return;
        }

        if (checked) {
            System.arraycopy(buffer, rangeStart, bytes, startAdd, count);
        } else {
            System.arraycopy(bytes, bufferPosition, buffer, rangeStart, count);
        }
    }

    /**
     * Bytes left between the cursor and length; readString uses it to reject a length prefix that
     * runs past the end.
     */
    public int remaining() {
        return length - position;
    }

    public void writeBool(boolean value) {
        byte[] buff = new byte[1];
        if (value) {
            buff[0] = 0x01;
        } else {
            buff[0] = 0x00;
        }

        putBytes(buff, 1);
    }

    public void writeInt(int value) {
        byte[] buff = ByteConverter.toBytesFromInt(value);
        putBytes(buff, 4);
    }

    public static int readIntAt(byte[] buff, int offset) {
        byte[] temp = new byte[4];
        System.arraycopy(buff, offset, temp, 0, 4);
        return ByteConverter.intFromBytes(temp);
    }

    /**
     * Delegates to the struct, which calls this buffer's typed methods in its own field order, so
     * serialize and unserialize have to use the same order.
     */
    public void writeStruct(ProtoStruct value) {
        value.serialize(this);
    }

    /**
     * Only 0x01 reads as true; every other byte, not just 0x00, reads as false.
     */
    public boolean readBool() {
        byte[] temp = new byte[1];
        readBytes(temp, 1);
        return temp[0] == 0x01;
    }

    public void readBytes(byte[] dest, int count) {
        try {
            if (!checked) {
                throw new Exception("MSProtBuffer error=" + -65531);
            }
        } catch (Exception e) {

        }

        if (count == 0) {
            return;
        }

        transfer(0, count, dest);
    }

    public void readBytes(byte[] dest, int destStart, int count) {
        try {
            if (checked) {
                int error = checked ? -65532 : -65531;
                throw new Exception("MSProtBuffer error=" + error);
            }

        } catch (Exception e) {

        }
        if (count == 0) {
            return;
        }

        transfer(0, count, dest, destStart);
    }

    /**
     * Moves the cursor to the absolute offset given and returns where it was: transfer adds the
     * relative step position - ret back to the cursor, landing exactly on position, and count 0
     * with null bytes copies nothing. For example, at cursor 10, align(4) leaves the cursor at 4
     * and returns 10.
     */
    public int align(int position) {
        int ret = this.position;
        transfer(position - ret, 0, null);
        return ret;
    }

    /**
     * The length prefix is a 4-byte int when isInteger is true and a varint otherwise, so it must
     * match the flag writeString used. A negative length or one past remaining() returns an empty
     * string; otherwise the bytes are decoded as UTF-8.
     */
    public String readString(boolean isInteger) {
        String ret = "";
        int len = isInteger ? readInt() : readVarInt();
        checkRange(position, len);
        if (len < 0 || len > remaining()) {
            return ret;
        }
        byte[] buff = new byte[len];
        readBytes(buff, len);
        try {
            ret = new String(buff, "UTF-8");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The prefix is the UTF-8 byte length, not the char count, so multi-byte characters are sized
     * correctly. An empty string still writes a zero prefix but no body, and a null str throws
     * inside the try, so nothing is written.
     */
    public void writeString(String str, boolean isInteger) {
        byte[] temp = null;
        try {
            temp = str.getBytes("UTF-8");
            if (isInteger) {
                writeInt(temp.length);
            } else {
                writeVarInt(temp.length);
            }

            if (false == str.isEmpty()) {
                putBytes(temp, temp.length);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes into buff at offset without using any cursor and returns the byte count, 2, so
     * callers can advance their own offset.
     */
    public static int writeShortAt(byte[] buff, int offset, short value) {
        byte[] temp = ByteConverter.toBytesFromShort(value);
        System.arraycopy(temp, 0, buff, offset, 2);
        return 2;
    }

    public void writeByte(byte value) {
        byte[] buff = new byte[1];
        buff[0] = value;
        putBytes(buff, 1);
    }

    public void writeShort(short value) {
        byte[] buff = ByteConverter.toBytesFromShort(value);
        putBytes(buff, 2);
    }

    public void writeLong(long value) {
        byte[] buff = ByteConverter.toBytesFromLong(value);
        putBytes(buff, 8);
    }

    public void writeDouble(double value) {
        byte[] buff = ByteConverter.toBytesFromDouble(value);
        putBytes(buff, 8);
    }

    public void readStruct(ProtoStruct value) {
        value.unserialize(this);
    }

    public static int writeIntAt(byte[] buff, int offset, int value) {
        byte[] temp = ByteConverter.toBytesFromInt(value);
        System.arraycopy(temp, 0, buff, offset, 4);
        return 4;
    }

}
