/*
 * Base for protocol messages that ProtoBuffer.writeStruct and readStruct drive through serialize
 * and unserialize, carrying a bit mask in which a clear bit marks a field as null.
 */
package app.net.util;

/**
 * <p>协议构造基类</p>
 */
public abstract class ProtoStruct {

    public long m_ullMask;

    public ProtoStruct() {
    }

    public long _getMask() {
        return m_ullMask;
    }

    public boolean isNull(long mask) {
        return ((m_ullMask & mask) == 0);
    }

    public void setNull(long mask) {
        m_ullMask = ~mask & m_ullMask;
    }

    public abstract void serialize(ProtoBuffer pb);

    public abstract void unserialize(ProtoBuffer pb);
}
