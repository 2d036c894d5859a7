/*
 * Holds six optional numeric settings with a setter per field and converts them to and from a
 * ProtoBuffer block with the shared count, mask and length header. Each setter marks its bit so
 * serialize includes the value; unserialize reads marked fields in bit order and skips any
 * trailing bytes a sender with more fields added. Wire order follows the bits, not the declaration
 * order of the fields.
 */
package com.wh2007.include.info;

public class PTZParam2 extends app.net.util.ProtoStruct {

    /**
     * baudRate is declared second but is bit 0x8, so it travels fourth, after the two byte fields.
     */
    private int panSpeed;
    private int baudRate;
    private byte tiltSpeed;
    private byte zoomSpeed;
    private short presetTime;
    private short stepDelay;


    /**
     * reset supplies non-zero defaults and an empty mask.
     */
    public PTZParam2() {
        super();
        this.reset();
    }


    public void setPanSpeed(int _panSpeed) {
        this.panSpeed = _panSpeed;
        m_ullMask |= 0x1;
    }


    public void setTiltSpeed(byte _tiltSpeed) {
        this.tiltSpeed = _tiltSpeed;
        m_ullMask |= 0x2;
    }


    public byte getZoomSpeed() {
        return this.zoomSpeed;
    }

    public byte getTiltSpeed() {
        return this.tiltSpeed;
    }

    public short getPresetTime() {
        return this.presetTime;
    }

    public short getStepDelay() {
        return this.stepDelay;
    }

    /**
     * Restores defaults and clears the mask, so the defaults are not sent until a setter marks
     * them.
     */
    public void reset() {
        m_ullMask = 0;
        this.panSpeed = 1;
        this.tiltSpeed = 0;
        this.zoomSpeed = 1;
        this.baudRate = 9600;
        this.presetTime = 20;
        this.stepDelay = 20;
    }


    @Override
    public void serialize(app.net.util.ProtoBuffer _buffer) {

        // Count 6 equals the six known bits.
        _buffer.writeByte((byte) 6);
        _buffer.writeLong(m_ullMask);

        // Length counts from here, including its own 4 bytes.
        int nLenAddress = _buffer.getPosition();
        //数据包长度（后续写入）
        _buffer.writeInt(0);

        // Sizes differ per field: int, byte, byte, int, short, short in bit order.
        if ((m_ullMask & 0x1) > 0) {
            _buffer.writeInt(this.panSpeed);
        }

        if ((m_ullMask & 0x2) > 0) {
            _buffer.writeByte(this.tiltSpeed);
        }

        if ((m_ullMask & 0x4) > 0) {
            _buffer.writeByte(this.zoomSpeed);
        }

        if ((m_ullMask & 0x8) > 0) {
            _buffer.writeInt(this.baudRate);
        }

        if ((m_ullMask & 0x10) > 0) {
            _buffer.writeShort(this.presetTime);
        }

        if ((m_ullMask & 0x20) > 0) {
            _buffer.writeShort(this.stepDelay);
        }

        int nLen = _buffer.getPosition();
        // With all six marked the length is 4 + 4 + 1 + 1 + 4 + 2 + 2 = 18.
        _buffer.writeIntAt(_buffer.getBuffer(), nLenAddress, nLen - nLenAddress);
    }


    @Override
    public void unserialize(app.net.util.ProtoBuffer _buffer) {

        // Sender's field count, clamped below to 6.
        byte nCnt = _buffer.readByte();
        long ullMask = _buffer.readLong();
        // 读取数据包长度
        int nPrevPos = _buffer.getPosition();
        int nLen = _buffer.readInt();

        // 0x3F keeps the six known bits.
        m_ullMask = ullMask & 0x3F;
        if (nCnt > 6)
            nCnt = 6;

        // Case i reads bit 1 << i with the type serialize used; fields not read keep their values.
        for (int i = 0; i < nCnt; i++) {
            switch (i) {
                case 0: {
                    if ((m_ullMask & 0x1) > 0) {
                        this.panSpeed = _buffer.readInt();
                    }

                    break;
                }

                case 1: {
                    if ((m_ullMask & 0x2) > 0) {
                        this.tiltSpeed = _buffer.readByte();
                    }

                    break;
                }

                case 2: {
                    if ((m_ullMask & 0x4) > 0) {
                        this.zoomSpeed = _buffer.readByte();
                    }


                    break;
                }

                case 3: {
                    if ((m_ullMask & 0x8) > 0) {
                        this.baudRate = _buffer.readInt();
                    }

                    break;
                }


                case 4: {
                    if ((m_ullMask & 0x10) > 0) {
                        this.presetTime = _buffer.readShort();
                    }

                    break;
                }

                case 5: {
                    if ((m_ullMask & 0x20) > 0) {
                        this.stepDelay = _buffer.readShort();
                    }

                    break;
                }

                default:
                    break;
            }
        }

        //防止后续新变量修改时，使用本条代码后的之前的客户端出现BUG
        int nOffset = _buffer.getPosition() - nPrevPos;
        // Bytes left in the block, e.g. nLen 22 after 18 consumed leaves 4 from fields unknown
        // here.
        int nZeroBytes = nLen - nOffset;
        if (nZeroBytes < 0) {
            try {
                String str = new String("CPTZParam unserialize Error");
                throw new Exception(str);
            } catch (Exception e) {

            }
            // If more was read than declared, nothing is skipped and the caught exception changes
            // nothing.
            nZeroBytes = 0;
        }
        // Moves to the end of the declared block.
        _buffer.align(_buffer.getPosition() + nZeroBytes);
    }

    public int getPanSpeed() {
        return this.panSpeed;
    }

    /**
     * Marks 0x8, the fourth slot on the wire.
     */
    public void setBaudRate(int _baudRate) {
        this.baudRate = _baudRate;
        m_ullMask |= 0x8;
    }

    public void setZoomSpeed(byte _zoomSpeed) {
        this.zoomSpeed = _zoomSpeed;
        m_ullMask |= 0x4;
    }

    public int getBaudRate() {
        return this.baudRate;
    }

    /**
     * presetTime is bit 0x10 and is written as a 2-byte short.
     */
    public void setPresetTime(short _presetTime) {
        this.presetTime = _presetTime;
        m_ullMask |= 0x10;
    }

    public void setStepDelay(short _stepDelay) {
        this.stepDelay = _stepDelay;
        m_ullMask |= 0x20;
    }
}
