/*
 * Holds ten optional values, among them a timestamp, two strings and several bytes and ints, and
 * serializes them with the same count, mask and length header as the other structs. The class has
 * no setters: reset fills in its defaults and unserialize overwrites only fields whose bits
 * arrive, so an unmarked field keeps the default or an earlier value. Fields mix longs, ints,
 * bytes and strings, so the block size depends on which bits are set.
 */
package com.wh2007.include.info;

public class ConfSubTitles extends app.net.util.ProtoStruct {

    /**
     * Declaration order is bit order: timestamp is 0x1 and duration 0x200.
     */
    private long timestamp;

    private int fontSize;
    private String text;

    private byte align;
    private byte colorIndex;
    private byte opacity;
    private String fontName;

    private int posX;
    private int posY;
    private int duration;

    /**
     * Starts from reset's defaults with an empty mask.
     */
    public ConfSubTitles() {
        super();
        this.reset();
    }

    public int getDuration() {
        return this.duration;
    }

    public String getFontName() {
        return this.fontName;
    }

    public int getPosY() {
        return this.posY;
    }

    public int getPosX() {
        return this.posX;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public byte getColorIndex() {
        return this.colorIndex;
    }

    public byte getOpacity() {
        return this.opacity;
    }

    public byte getAlign() {
        return this.align;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public String getText() {
        return this.text;
    }


    /**
     * Unlike the other structs here, most defaults are non-zero; they stay in effect for any field
     * a received block leaves unmarked, as long as the object was not reused.
     */
    public void reset() {
        m_ullMask = 0;

        this.timestamp = 0;
        this.fontSize = -1;
        this.text = "";
        this.align = 1;
        this.colorIndex = 1;
        this.opacity = 1;
        this.fontName = "";
        this.posX = -66;
        this.posY = 0xFFFFFF;
        this.duration = 255;
    }

    @Override
    public void serialize(app.net.util.ProtoBuffer _buffer) {

        // Count 10 matches the ten known bits.
        _buffer.writeByte((byte) 10);
        _buffer.writeLong(m_ullMask);

        // Length counts from here, its own 4 bytes included.
        int nLenAddress = _buffer.getPosition();
        //数据包长度（后续写入）
        _buffer.writeInt(0);

        // Written in ascending bit order; unserialize must read in this exact order since each
        // field's size depends on its type.
        if ((m_ullMask & 0x1) > 0) {
            _buffer.writeLong(this.timestamp);
        }

        if ((m_ullMask & 0x2) > 0) {
            _buffer.writeInt(this.fontSize);
        }

        if ((m_ullMask & 0x4) > 0) {
            _buffer.writeString(this.text, false);
        }

        if ((m_ullMask & 0x8) > 0) {
            _buffer.writeByte(this.align);
        }

        if ((m_ullMask & 0x10) > 0) {
            _buffer.writeByte(this.colorIndex);
        }

        if ((m_ullMask & 0x20) > 0) {
            _buffer.writeByte(this.opacity);
        }

        if ((m_ullMask & 0x40) > 0) {
            _buffer.writeString(this.fontName, false);
        }

        if ((m_ullMask & 0x80) > 0) {
            _buffer.writeInt(this.posX);
        }

        if ((m_ullMask & 0x100) > 0) {
            _buffer.writeInt(this.posY);
        }

        if ((m_ullMask & 0x200) > 0) {
            _buffer.writeInt(this.duration);
        }

        int nLen = _buffer.getPosition();
        // With timestamp and fontSize marked the length is 4 + 8 + 4 = 16; string fields add
        // whatever writeString emits.
        _buffer.writeIntAt(_buffer.getBuffer(), nLenAddress, nLen - nLenAddress);
    }


    @Override
    public void unserialize(app.net.util.ProtoBuffer _buffer) {

        // Sender's count, which may exceed 10.
        byte nCnt = _buffer.readByte();
        long ullMask = _buffer.readLong();
        // 读取数据包长度
        int nPrevPos = _buffer.getPosition();
        int nLen = _buffer.readInt();

        // 0x3FF keeps the ten low bits, one per field.
        m_ullMask = ullMask & 0x3FF;
        if (nCnt > 10)
            nCnt = 10;

        // Case i reads bit 1 << i; skipped fields keep their current values.
        for (int i = 0; i < nCnt; i++) {
            switch (i) {
                case 0: {
                    if ((m_ullMask & 0x1) > 0) {
                        this.timestamp = _buffer.readLong();
                    }

                    break;
                }

                case 1: {
                    if ((m_ullMask & 0x2) > 0) {
                        this.fontSize = _buffer.readInt();
                    }

                    break;
                }

                case 2: {
                    if ((m_ullMask & 0x4) > 0) {
                        this.text = _buffer.readString(false);
                    }


                    break;
                }

                case 3: {
                    if ((m_ullMask & 0x8) > 0) {
                        this.align = _buffer.readByte();
                    }

                    break;
                }

                case 4: {
                    if ((m_ullMask & 0x10) > 0) {
                        this.colorIndex = _buffer.readByte();
                    }

                    break;
                }

                case 5: {
                    if ((m_ullMask & 0x20) > 0) {
                        this.opacity = _buffer.readByte();
                    }

                    break;
                }

                case 6: {
                    if ((m_ullMask & 0x40) > 0) {
                        this.fontName = _buffer.readString(false);
                    }

                    break;
                }


                case 7: {
                    if ((m_ullMask & 0x80) > 0) {
                        this.posX = _buffer.readInt();
                    }

                    break;
                }

                case 8: {
                    if ((m_ullMask & 0x100) > 0) {
                        this.posY = _buffer.readInt();
                    }

                    break;
                }

                case 9: {
                    if ((m_ullMask & 0x200) > 0) {
                        this.duration = _buffer.readInt();
                    }

                    break;
                }

                default:
                    break;
            }
        }

        //防止后续新变量修改时，使用本条代码后的之前的客户端出现BUG
        int nOffset = _buffer.getPosition() - nPrevPos;
        // Unread bytes of the block, e.g. nLen 24 after 16 consumed leaves 8.
        int nZeroBytes = nLen - nOffset;
        if (nZeroBytes < 0) {
            try {
                String str = new String("CConfSubTitles unserialize Error");
                throw new Exception(str);
            } catch (Exception e) {

            }
            // Over-reading leaves nothing to skip; the caught exception changes nothing.
            nZeroBytes = 0;
        }
        // Positions the buffer at the end of the declared block.
        _buffer.align(_buffer.getPosition() + nZeroBytes);
    }
}
