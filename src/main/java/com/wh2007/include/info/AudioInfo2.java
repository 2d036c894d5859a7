/*
 * Holds eleven optional audio values and converts them to and from a ProtoBuffer block using the
 * same scheme as the other structs here: a header of field count, mask and length, then the marked
 * fields in bit order. Besides reset, only unserialize assigns the fields, since this class has no
 * setters, so values normally arrive from a received block and m_ullMask records which of them
 * were present. The length lets a reader skip fields added by a sender that knows more.
 */
package com.wh2007.include.info;

public class AudioInfo2 extends app.net.util.ProtoStruct {

    /**
     * Declaration order matches bit order, from channels at 0x1 to muted at 0x400.
     */
    private int channels;
    private int sampleRate;
    private int bitrate;
    private int volume;
    private int gain;
    private int depth;
    private int latency;
    private int pan;
    private int codec;
    private int flags;
    private boolean muted;

    /**
     * reset leaves the mask empty, so a fresh object serializes only its header.
     */
    public AudioInfo2() {
        super();
        this.reset();
    }

    public boolean isMuted() {
        return this.muted;
    }

    public int getVolume() {
        return this.volume;
    }

    public int getChannels() {
        return this.channels;
    }

    public int getGain() {
        return this.gain;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public int getCodec() {
        return this.codec;
    }

    public int getDepth() {
        return this.depth;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getLatency() {
        return this.latency;
    }

    public int getPan() {
        return this.pan;
    }


    /**
     * Zeroes every field and the mask; unserialize does not call this, so a reused object keeps
     * old values for fields absent from the next block.
     */
    public void reset() {
        m_ullMask = 0;
        this.channels = 0;
        this.sampleRate = 0;
        this.bitrate = 0;
        this.volume = 0;
        this.gain = 0;
        this.depth = 0;
        this.latency = 0;
        this.pan = 0;
        this.codec = 0;
        this.flags = 0;
        this.muted = false;
    }


    @Override
    public void serialize(app.net.util.ProtoBuffer _buffer) {

        // Count 11 equals the number of known bits; readers clamp to their own count.
        _buffer.writeByte((byte) 11);
        _buffer.writeLong(m_ullMask);

        // Length is measured from this position and so includes its own 4 bytes.
        int nLenAddress = _buffer.getPosition();
        //数据包长度（后续写入）
        _buffer.writeInt(0);

        // All numeric fields are 4-byte ints; only muted is written with writeBool.
        if ((m_ullMask & 0x1) > 0) {
            _buffer.writeInt(this.channels);
        }

        if ((m_ullMask & 0x2) > 0) {
            _buffer.writeInt(this.sampleRate);
        }

        if ((m_ullMask & 0x4) > 0) {
            _buffer.writeInt(this.bitrate);
        }

        if ((m_ullMask & 0x8) > 0) {
            _buffer.writeInt(this.volume);
        }

        if ((m_ullMask & 0x10) > 0) {
            _buffer.writeInt(this.gain);
        }

        if ((m_ullMask & 0x20) > 0) {
            _buffer.writeInt(this.depth);
        }

        if ((m_ullMask & 0x40) > 0) {
            _buffer.writeInt(this.latency);
        }

        if ((m_ullMask & 0x80) > 0) {
            _buffer.writeInt(this.pan);
        }

        if ((m_ullMask & 0x100) > 0) {
            _buffer.writeInt(this.codec);
        }

        if ((m_ullMask & 0x200) > 0) {
            _buffer.writeInt(this.flags);
        }

        if ((m_ullMask & 0x400) > 0) {
            _buffer.writeBool(this.muted);
        }

        int nLen = _buffer.getPosition();
        // With channels and sampleRate marked, the patched length is 4 + 4 + 4 = 12.
        _buffer.writeIntAt(_buffer.getBuffer(), nLenAddress, nLen - nLenAddress);
    }


    @Override
    public void unserialize(app.net.util.ProtoBuffer _buffer) {

        // nCnt may be larger than 11 if the sender knows more fields.
        byte nCnt = _buffer.readByte();
        long ullMask = _buffer.readLong();
        // 读取数据包长度
        int nPrevPos = _buffer.getPosition();
        int nLen = _buffer.readInt();

        // 0x7FF keeps the low 11 bits, one per known field; other bits are dropped.
        m_ullMask = ullMask & 0x7FF;
        if (nCnt > 11)
            nCnt = 11;

        // Case i reads bit 1 << i; fields not read keep their previous values.
        for (int i = 0; i < nCnt; i++) {
            switch (i) {
                case 0: {
                    if ((m_ullMask & 0x1) > 0) {
                        this.channels = _buffer.readInt();
                    }

                    break;
                }

                case 1: {
                    if ((m_ullMask & 0x2) > 0) {
                        this.sampleRate = _buffer.readInt();
                    }

                    break;
                }

                case 2: {
                    if ((m_ullMask & 0x4) > 0) {
                        this.bitrate = _buffer.readInt();
                    }


                    break;
                }

                case 3: {
                    if ((m_ullMask & 0x8) > 0) {
                        this.volume = _buffer.readInt();
                    }

                    break;
                }

                case 4: {
                    if ((m_ullMask & 0x10) > 0) {
                        this.gain = _buffer.readInt();
                    }

                    break;
                }

                case 5: {
                    if ((m_ullMask & 0x20) > 0) {
                        this.depth = _buffer.readInt();
                    }

                    break;
                }

                case 6: {
                    if ((m_ullMask & 0x40) > 0) {
                        this.latency = _buffer.readInt();
                    }

                    break;
                }

                case 7: {
                    if ((m_ullMask & 0x80) > 0) {
                        this.pan = _buffer.readInt();
                    }

                    break;
                }


                case 8: {
                    if ((m_ullMask & 0x100) > 0) {
                        this.codec = _buffer.readInt();
                    }

                    break;
                }


                case 9: {
                    if ((m_ullMask & 0x200) > 0) {
                        this.flags = _buffer.readInt();
                    }

                    break;
                }

                case 10: {
                    if ((m_ullMask & 0x400) > 0) {
                        this.muted = _buffer.readBool();
                    }

                    break;
                }

                default:
                    break;
            }
        }

        //防止后续新变量修改时，使用本条代码后的之前的客户端出现BUG
        int nOffset = _buffer.getPosition() - nPrevPos;
        // Leftover bytes in the declared block, e.g. nLen 20 after reading 12 leaves 8 to skip.
        int nZeroBytes = nLen - nOffset;
        if (nZeroBytes < 0) {
            try {
                String str = new String("CAudioInfo unserialize Error");
                throw new Exception(str);
            } catch (Exception e) {

            }
            // If reading went past the declared length, the caught exception has no effect and
            // nothing is skipped.
            nZeroBytes = 0;
        }
        // Moves the buffer to the end of the declared block before the next struct is read.
        _buffer.align(_buffer.getPosition() + nZeroBytes);
    }
}
