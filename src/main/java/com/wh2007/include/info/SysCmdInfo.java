/*
 * Holds a command record of six ints, a text and a timestamp, encoded like the other ProtoStruct
 * blocks here. The block is a key count of 8, the mask, a length that includes its own 4 bytes,
 * then the flagged fields in key order. Keys 0 to 5 are the ints with bits 0x1 to 0x20, key 6 is
 * the text (bit 0x40), and key 7 is the timestamp as a long (bit 0x80). serialize and unserialize
 * must keep the same order, since fields are located by position only.
 */
package com.wh2007.include.info;

import app.net.util.ProtoBuffer;
import app.net.util.ProtoStruct;

public class SysCmdInfo extends ProtoStruct{
    private int cmdCode;
    private int cmdFlags;
    private int cmdCount;
    private int cmdRetries;
    private int cmdTimeout;
    private int cmdPriority;
    private String cmdText;
    private long cmdTimestamp;

    public SysCmdInfo() {
        this.reset();
    }

    public String getCmdText() {
        return cmdText;
    }

    public int getCmdCount() {
        return cmdCount;
    }

    public void reset() {
        m_ullMask = 0;
        cmdCode = 0;
        cmdFlags = 0;
        cmdCount = 0;
        cmdRetries = 0;
        cmdTimeout = 0;
        cmdPriority = 0;
        cmdText = "";
        // Unlike the other fields, the timestamp defaults to the current time in milliseconds, so
        // two resets usually give different values; it is still written only when bit 0x80 is set.
        cmdTimestamp = System.currentTimeMillis();
    }

    /**
     * With every bit set, the block holds 4 bytes of length, 24 for the six ints, the text bytes
     * and 8 for the timestamp.
     */
    @Override
    public void serialize(ProtoBuffer protoBuffer) {
        int pos;
        int length;
        int size;

        protoBuffer.writeByte((byte)8);
        protoBuffer.writeLong(m_ullMask);
        pos = protoBuffer.getPosition();
        // placeholder for the block length, patched below
        protoBuffer.writeInt(0);

        if((m_ullMask & 1L) > 0)
            protoBuffer.writeInt(cmdCode);
        if((m_ullMask & 2L) > 0)
            protoBuffer.writeInt(cmdFlags);
        if((m_ullMask & 4L) > 0)
            protoBuffer.writeInt(cmdCount);
        if((m_ullMask & 8L) > 0)
            protoBuffer.writeInt(cmdRetries);
        if((m_ullMask & 0x10L) > 0)
            protoBuffer.writeInt(cmdTimeout);
        if((m_ullMask & 0x20L) > 0)
            protoBuffer.writeInt(cmdPriority);
        if((m_ullMask & 0x40L) > 0)
            protoBuffer.writeString(cmdText, false);
        if((m_ullMask & 0x80L) > 0)
            protoBuffer.writeLong(cmdTimestamp);

        size = protoBuffer.getPosition();
        length = size - pos;
        protoBuffer.writeIntAt(protoBuffer.getBuffer(),pos, length);
    }

    @Override
    public void unserialize(ProtoBuffer protoBuffer) {
        int index;
        int size;
        int buff_len;
        int pos;
        byte max_key;
        long max_mask;

        max_key = protoBuffer.readByte();
        max_mask = protoBuffer.readLong();
        pos = protoBuffer.getPosition();
        buff_len = protoBuffer.readInt();
        // Masking with 0xff keeps the eight known bits and the count is clamped to 8, so a wider
        // sender's extra fields are passed over by align.
        m_ullMask = max_mask & 0xffL;

        size = max_key;
        if (max_key > 8) size = 8;

        for (index = 0; index < size; index++) {
            switch (index) {
                case 0:
                    if ((m_ullMask & 1L) > 0)
                        cmdCode = protoBuffer.readInt();
                    break;
                case 1:
                    if ((m_ullMask & 2L) > 0)
                        cmdFlags = protoBuffer.readInt();
                    break;
                case 2:
                    if ((m_ullMask & 4L) > 0)
                        cmdCount = protoBuffer.readInt();
                    break;
                case 3:
                    if ((m_ullMask & 8L) > 0)
                        cmdRetries = protoBuffer.readInt();
                    break;
                case 4:
                    if ((m_ullMask & 0x10L) > 0)
                        cmdTimeout = protoBuffer.readInt();
                    break;
                case 5:
                    if ((m_ullMask & 0x20L) > 0)
                        cmdPriority = protoBuffer.readInt();
                    break;
                case 6:
                    if ((m_ullMask & 0x40L) > 0)
                        cmdText = protoBuffer.readString(false);
                    break;
                case 7:
                    if ((m_ullMask & 0x80L) > 0)
                        cmdTimestamp = protoBuffer.readLong();
                    break;
            }
        }

        // skip whatever of the block was not read
        size = buff_len - (protoBuffer.getPosition() - pos);
        // The exception is caught where it is thrown, so an over-read block passes without notice
        // and align is still called with a negative remainder.
        if(size<0){
            try {
                Exception exception = new Exception("CSysCmdInfo unSerialize Error");
                throw exception;
            } catch (Exception e) {
            }
        }
        // A block read in full leaves a remainder of 0; one declaring 20 bytes of which 12 were
        // read moves the position 8 bytes forward.
        protoBuffer.align(protoBuffer.getPosition()+size);
    }
}
