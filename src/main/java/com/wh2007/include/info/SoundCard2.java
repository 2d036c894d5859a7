/*
 * Holds a device id and name and reads or writes them as a ProtoBuffer block with two keys. The
 * block is a count byte of 2, the mask, a length that includes its own 4 bytes, and then the
 * flagged fields: the id as an int (bit 0x1) and the name as a string (bit 0x2).
 */
package com.wh2007.include.info;

import app.net.util.ProtoBuffer;
import app.net.util.ProtoStruct;

public class SoundCard2 extends ProtoStruct{
    private int deviceId;
    private String deviceName;

    public SoundCard2(){
        this.reset();
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void reset() {
        m_ullMask = 0;
        deviceId = 0;
        deviceName = "";
    }

    @Override
    public void serialize(ProtoBuffer protoBuffer) {
        int pos;
        int length;
        int size;

        protoBuffer.writeByte((byte)2);
        protoBuffer.writeLong(m_ullMask);
        pos = protoBuffer.getPosition();
        // placeholder for the block length, patched below
        protoBuffer.writeInt(0);

        if((m_ullMask & 1L) > 0){
            protoBuffer.writeInt(deviceId);
        }

        if((m_ullMask & 2L) > 0){
            protoBuffer.writeString(deviceName, false);
        }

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
        // Only bits 0 and 1 are kept, and a larger key count is clamped to 2; any extra data from
        // a wider sender is passed over by the align below.
        m_ullMask = max_mask & 3L;

        size = max_key;
        if(max_key > 2) size = 2;

        for(index = 0; index < size; index++){
            switch (index){
                case 0:
                    if((m_ullMask & 1L) >0)
                        deviceId = protoBuffer.readInt();
                    break;
                case 1:
                    if((m_ullMask & 2L) >0)
                        deviceName = protoBuffer.readString(false);
                    break;
            }
        }

        // skip whatever of the block was not read
        size = buff_len - (protoBuffer.getPosition() - pos);
        // The exception is thrown and caught at once, so a negative remainder goes unreported and
        // align still runs.
        if(size < 0){
            try {
                Exception exception = new Exception("CSoundCard unserialize Error");
                throw exception;
            } catch (Exception e) {
            }
        }
        protoBuffer.align(protoBuffer.getPosition()+size);
    }
}
