/*
 * Holds a record of eighteen optional fields and converts it to and from a ProtoBuffer block. Each
 * setter stores its value and sets that field's bit in the inherited m_ullMask. serialize writes a
 * header of field count, mask and byte length, then only the marked fields in ascending bit order.
 * unserialize reads the same layout, keeps just the 18 bits it knows, and uses the length to move
 * past bytes it did not consume, so a sender with more fields can still be read. The copy
 * constructor rebuilds the mask through the setters, and reset empties both the fields and the
 * mask.
 */
package com.wh2007.include.info;

/**
 * m_ullMask and isNull are not declared here and come from ProtoStruct.
 */
public class Attender extends app.net.util.ProtoStruct {

    /**
     * Fields are declared in mask-bit order: attenderId is bit 0x1, each next field doubles the
     * bit, up to token at 0x20000, and that order is also the wire order.
     */
    private long attenderId;
    private long joinTime;
    private String name;
    private String account;
    private byte role;

    private int audioMode;
    private int videoMode;
    private int status;

    private String label;
    private int priority;
    private int rightsMask;

    private int layout;
    private int position;
    private int index;
    private byte level;
    private int weight;
    private long ticket;
    private String token;

    /**
     * Calls reset so a new object starts with an empty mask and serializes only its header until
     * setters mark fields.
     */
    public Attender() {
        super();
        this.reset();
    }


    /**
     * True only when the bitwise AND of the two masks is positive; e.g. stored 0x6 and asked 0x2
     * gives 2, so true, while asked 0x8 gives 0, so false.
     */
    public boolean hasRights(int _rightsMask) {
        return (_rightsMask & rightsMask) > 0;
    }

    public void setAttenderId(long _attenderId) {
        this.attenderId = _attenderId;
        // Setting bit 0x1 is what makes serialize emit attenderId; every setter pairs its field
        // with one bit this way, and a field never marked is left out of the block.
        m_ullMask |= 1;
    }

    public void setJoinTime(long _joinTime) {
        this.joinTime = _joinTime;
        m_ullMask |= 2;
    }

    public void setName(String _name) {
        this.name = _name;
        m_ullMask |= 4;
    }

    public String getAccount() {
        return this.account;
    }

    public long getAttenderId() {
        return this.attenderId;
    }

    public int getLayout() {
        return this.layout;
    }

    public void setIndex(int _index) {
        this.index = _index;
        // 8192 is 0x2000, the bit that serialize and unserialize use for index.
        m_ullMask |= 8192;
    }


    public void setStatus(int _status) {
        this.status = _status;
        // 128 is 0x80, the status bit.
        m_ullMask |= 128;
    }

    public void setAudioMode(int _audioMode) {
        this.audioMode = _audioMode;
        m_ullMask |= 32;
    }

    public void setVideoMode(int _videoMode) {
        this.videoMode = _videoMode;
        m_ullMask |= 64;
    }

    public int getAudioMode() {
        return this.audioMode;
    }

    public int getVideoMode() {
        return this.videoMode;
    }

    public void setPriority(int _priority) {
        this.priority = _priority;
        // 512 is 0x200, the priority bit.
        m_ullMask |= 512;
    }

    public byte getRole() {
        return this.role;
    }

    public long getJoinTime() {
        return this.joinTime;
    }

    public String getName() {
        return this.name;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * Clears the mask first, so after reset serialize writes no fields; strings are set to empty
     * rather than left null.
     */
    public void reset() {
        m_ullMask = 0;
        this.attenderId = 0;
        this.joinTime = 0;
        this.name = "";

        this.account = "";
        this.role = 0;
        this.audioMode = 0;
        this.videoMode = 0;
        this.status = 0;

        this.label = "";
        this.priority = 0;
        this.rightsMask = 0;
        this.layout = 0;
        this.position = 0;
        this.index = 0;
        this.level = 0;
        this.weight = 0;
        this.ticket = 0;
        this.token = "";
    }

    @Override
    public void serialize(app.net.util.ProtoBuffer _buffer) {

        // Field count 18 goes first; a reader clamps this to the count it knows, so it has to
        // equal the number of mask bits handled here.
        _buffer.writeByte((byte) 18);
        _buffer.writeLong(m_ullMask);

        // Position of the length placeholder; the length patched in later is measured from here,
        // so it includes the 4 placeholder bytes.
        int nLenAddress = _buffer.getPosition();
        //数据包长度（后续写入）
        _buffer.writeInt(0);

        // Fields follow in ascending bit order and unserialize reads them in that same order, so a
        // new field has to take the next bit and go last in both methods.
        if ((m_ullMask & 0x1) > 0) {
            _buffer.writeLong(this.attenderId);
        }

        if ((m_ullMask & 0x2) > 0) {
            _buffer.writeLong(this.joinTime);
        }

        if ((m_ullMask & 0x4) > 0) {
            _buffer.writeString(this.name, false);
        }

        if ((m_ullMask & 0x8) > 0) {
            _buffer.writeString(this.account, false);
        }

        if ((m_ullMask & 0x10) > 0) {
            _buffer.writeByte(this.role);
        }

        if ((m_ullMask & 0x20) > 0) {
            _buffer.writeInt(this.audioMode);
        }

        if ((m_ullMask & 0x40) > 0) {
            _buffer.writeInt(this.videoMode);
        }

        if ((m_ullMask & 0x80) > 0) {
            _buffer.writeInt(this.status);
        }

        if ((m_ullMask & 0x100) > 0) {
            _buffer.writeString(this.label, false);
        }

        if ((m_ullMask & 0x200) > 0) {
            _buffer.writeInt(this.priority);
        }

        if ((m_ullMask & 0x400) > 0) {
            _buffer.writeInt(this.rightsMask);
        }

        if ((m_ullMask & 0x800) > 0) {
            _buffer.writeInt(this.layout);
        }

        if ((m_ullMask & 0x1000) > 0) {
            _buffer.writeInt(this.position);
        }

        if ((m_ullMask & 0x2000) > 0) {
            _buffer.writeInt(this.index);
        }

        if ((m_ullMask & 0x4000) > 0) {
            _buffer.writeByte(this.level);
        }

        if ((m_ullMask & 0x8000) > 0) {
            _buffer.writeInt(this.weight);
        }

        if ((m_ullMask & 0x10000) > 0) {
            _buffer.writeLong(this.ticket);
        }

        if ((m_ullMask & 0x20000) > 0) {
            _buffer.writeString(this.token, false);
        }

        int nLen = _buffer.getPosition();
        // Patches the placeholder; with only attenderId and joinTime marked the value is 4 + 8 + 8
        // = 20.
        _buffer.writeIntAt(_buffer.getBuffer(), nLenAddress, nLen - nLenAddress);
    }


    @Override
    public void unserialize(app.net.util.ProtoBuffer _buffer) {

        // The sender's field count, which may exceed 18 when the sender knows more fields.
        byte nCnt = _buffer.readByte();
        long ullMask = _buffer.readLong();
        // 读取数据包长度
        int nPrevPos = _buffer.getPosition();
        // nPrevPos was taken before this read, so bytes consumed below are counted from the same
        // point serialize used and include these 4 length bytes.
        int nLen = _buffer.readInt();

        // Keeps the 18 known bits; higher bits from a sender with more fields are dropped, and
        // their bytes are passed over by the length step at the end.
        m_ullMask = ullMask & 0x3FFFF;
        // Clamping stops the loop from trying cases this class does not have; a negative count
        // skips the loop entirely.
        if (nCnt > 18)
            nCnt = 18;

        // Case i handles bit 1 << i; a field whose bit is clear, or whose index is at or beyond
        // nCnt, is not read and keeps the value this object already had, since reset is not called
        // here.
        for (int i = 0; i < nCnt; i++) {
            switch (i) {
                case 0: {
                    if ((m_ullMask & 0x1) > 0) {
                        this.attenderId = _buffer.readLong();
                    }

                    break;
                }

                case 1: {
                    if ((m_ullMask & 0x2) > 0) {
                        this.joinTime = _buffer.readLong();
                    }
                    break;
                }

                case 2: {
                    if ((m_ullMask & 0x4) > 0) {
                        this.name = _buffer.readString(false);
                    }

                    break;
                }

                case 3: {
                    if ((m_ullMask & 0x8) > 0) {
                        this.account = _buffer.readString(false);
                    }

                    break;
                }

                case 4: {
                    if ((m_ullMask & 0x10) > 0) {
                        this.role = _buffer.readByte();
                    }

                    break;
                }

                case 5: {
                    if ((m_ullMask & 0x20) > 0) {
                        this.audioMode = _buffer.readInt();
                    }

                    break;
                }

                case 6: {
                    if ((m_ullMask & 0x40) > 0) {
                        this.videoMode = _buffer.readInt();
                    }

                    break;
                }

                case 7: {
                    if ((m_ullMask & 0x80) > 0) {
                        this.status = _buffer.readInt();
                    }

                    break;
                }

                case 8: {
                    if ((m_ullMask & 0x100) > 0) {
                        this.label = _buffer.readString(false);
                    }

                    break;
                }

                case 9: {
                    if ((m_ullMask & 0x200) > 0) {
                        this.priority = _buffer.readInt();
                    }

                    break;
                }

                case 10: {
                    if ((m_ullMask & 0x400) > 0) {
                        this.rightsMask = _buffer.readInt();
                    }

                    break;
                }

                case 11: {
                    if ((m_ullMask & 0x800) > 0) {
                        this.layout = _buffer.readInt();
                    }

                    break;
                }

                case 12: {
                    if ((m_ullMask & 0x1000) > 0) {
                        this.position = _buffer.readInt();
                    }

                    break;
                }

                case 13: {
                    if ((m_ullMask & 0x2000) > 0) {
                        this.index = _buffer.readInt();
                    }

                    break;
                }

                case 14: {
                    if ((m_ullMask & 0x4000) > 0) {
                        this.level = _buffer.readByte();
                    }

                    break;
                }

                case 15: {
                    if ((m_ullMask & 0x8000) > 0) {
                        this.weight = _buffer.readInt();
                    }

                    break;
                }

                case 16: {
                    if ((m_ullMask & 0x10000) > 0) {
                        this.ticket = _buffer.readLong();
                    }

                    break;
                }


                case 17: {
                    if ((m_ullMask & 0x20000) > 0) {
                        this.token = _buffer.readString(false);
                    }

                    break;
                }

                default: {
                    break;
                }
            }
        }

        //防止后续新变量修改时，使用本条代码后的之前的客户端出现BUG
        int nOffset = _buffer.getPosition() - nPrevPos;
        // Bytes of the declared block not yet read; e.g. nLen 28 with 20 consumed leaves 8 bytes
        // of fields unknown here.
        int nZeroBytes = nLen - nOffset;
        if (nZeroBytes < 0) {
            try {
                String str = new String("CAttender unserialize Error");
                throw new Exception(str);
            } catch (Exception e) {

            }
            // When more was read than the length declared, the exception is caught right away and
            // nothing is skipped, so reading continues from the current position.
            nZeroBytes = 0;
        }

        // Hands align the end of the declared block, so the next struct is read from after this
        // one.
        _buffer.align(_buffer.getPosition() + nZeroBytes);
    }

    public void setLevel(byte _level) {
        this.level = _level;
        m_ullMask |= 16384;
    }

    public void setAccount(String _account) {
        this.account = _account;
        m_ullMask |= 8;
    }

    public void setLabel(String _label) {
        this.label = _label;
        m_ullMask |= 256;
    }

    public void setPosition(int _position) {
        this.position = _position;
        m_ullMask |= 0x1000;
    }

    public void setLayout(int _layout) {
        this.layout = _layout;
        m_ullMask |= 0x800;
    }

    /**
     * ORs flags into layout and marks the layout bit even when nothing changes; e.g. layout 0x1
     * with flags 0x4 becomes 0x5.
     */
    public void addLayoutFlags(int _layoutFlags) {
        this.layout |= _layoutFlags;
        this.m_ullMask |= 0x800;
    }

    public void setWeight(int _weight) {
        this.weight = _weight;
        m_ullMask |= 0x8000;
    }

    public int getWeight() {
        return this.weight;
    }

    public int getIndex() {
        return this.index;
    }

    public int getStatus() {
        return this.status;
    }

    public String getLabel() {
        return this.label;
    }

    public void setRightsMask(int _rightsMask) {
        this.rightsMask = _rightsMask;
        m_ullMask |= 0x400;
    }

    /**
     * Adds rights bits by OR and marks bit 0x400 so the merged value is sent.
     */
    public void addRightsMask(int _rightsMask) {
        this.rightsMask |= _rightsMask;
        m_ullMask |= 0x400;
    }

    public int getRightsMask() {
        return this.rightsMask;
    }




    /**
     * Copies only the fields for which _right.isNull returns false, each through its setter, so
     * the new mask holds exactly those bits; string fields are shared by reference.
     */
    public Attender(Attender _right) {
        super();
        this.reset();

        if (!_right.isNull(0x1)) {
            this.setAttenderId(_right.attenderId);
        }

        if (!_right.isNull(0x2)) {
            this.setJoinTime(_right.joinTime);
        }

        if (!_right.isNull(0x4)) {
            this.setName(_right.name);
        }

        if (!_right.isNull(0x8)) {
            this.setAccount(_right.account);
        }

        if (!_right.isNull(0x10)) {
            this.setRole(_right.role);
        }

        if (!_right.isNull(0x20)) {
            this.setAudioMode(_right.audioMode);
        }

        if (!_right.isNull(0x40)) {
            this.setVideoMode(_right.videoMode);
        }

        if (!_right.isNull(0x80)) {
            this.setStatus(_right.status);
        }

        if (!_right.isNull(0x100)) {
            this.setLabel(_right.label);
        }

        if (!_right.isNull(0x200)) {
            this.setPriority(_right.priority);
        }

        if (!_right.isNull(0x400)) {
            this.setRightsMask(_right.rightsMask);
        }

        if (!_right.isNull(0x800)) {
            this.setLayout(_right.layout);
        }

        if (!_right.isNull(0x1000)) {
            this.setPosition(_right.position);
        }

        if (!_right.isNull(0x2000)) {
            this.setIndex(_right.index);
        }

        if (!_right.isNull(0x4000)) {
            this.setLevel(_right.level);
        }

        if (!_right.isNull(0x8000)) {
            this.setWeight(_right.weight);
        }

        if (!_right.isNull(0x10000)) {
            this.setTicket(_right.ticket);
        }

        if (!_right.isNull(0x20000)) {
            this.setToken(_right.token);
        }
    }

    public void setTicket(long _ticket) {
        this.ticket = _ticket;
        m_ullMask |= 0x10000;
    }

    public void setRole(byte _role) {
        this.role = _role;
        m_ullMask |= 0x10;
    }

    /**
     * Removes the given bits with AND NOT, e.g. rights 0x7 cleared by 0x2 gives 0x5, and marks bit
     * 0x400 so the cleared value is still sent.
     */
    public void clearRightsMask(int _rightsMask) {
        this.rightsMask &= ~_rightsMask;
        m_ullMask |= 0x400;
    }

    public byte getLevel() {
        return this.level;
    }

    public long getTicket() {
        return this.ticket;
    }

    /**
     * Same pattern for layout: layout 0x5 cleared by 0x4 leaves 0x1, with the layout bit marked.
     */
    public void clearLayout(int _layout) {
        this.layout &= ~_layout;
        m_ullMask |= 0x800;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String _token) {
        this.token = _token;
        m_ullMask |= 0x20000;
    }

    public int getPosition() {
        return this.position;
    }

}
