/*
 * Base media session that holds the encoder callback, the owning manager, the start time, the
 * mode, and a session ID packed from start time, mode and device type. Its lifecycle and data
 * hooks do nothing here and are overridden by StreamSession and VideoSession. A bit-flag byte can
 * be changed only in mode 0.
 */
package app.media.manager;

import app.net.util.KeyPacker;

import com.wh2007.media.inter.MediaEncoder;

public class MediaSession {
    MediaEncoder callback;

    /**
     * 会话ID
     */
    long sessionId;

    byte flags;

    /**
     * 会话模式
     */
    byte mode;

    long startTime;

    VideoMediaManager manager;

    MediaSession (MediaEncoder encoder, long startTime, byte mode, byte deviceType, VideoMediaManager manager) {
        this.startTime = startTime;
        this.mode = mode;
        this.flags = 0;
        this.sessionId = KeyPacker.packKey(startTime, mode, deviceType);
        // A null encoder or manager throws NullPointerException, so no session is built without
        // both.
        if (null == encoder) {
            throw new NullPointerException("IMediaCallback can't be null !");
        }
        if (null == manager) {
            throw new NullPointerException("MediaManager can't be null in Session!");
        }
        this.callback = encoder;
        this.manager = manager;
    }

    public void onStart () {}

    void onStop () {}

    public void onInfo(String info){}

    /**
     * 清除标记
     * @param index index
     */
    void clearFlag(byte index) {
        if (mode == 0) {
            // Example: flags 0b0101 with index 2 becomes 0b0001; in any other mode the call is
            // ignored. Bits at index 8 or above are lost in the byte cast.
            flags = (byte) (flags & ~(1 << index));
        }
    }


    /**
     * 设置标记
     * @param index index
     */
    void setFlag(byte index) {
        if (mode == 0) {
            // Example: flags 0b0001 with index 2 becomes 0b0101; as with clearFlag, only mode 0
            // changes anything.
            flags = (byte) (flags | (1 << index));
        }
    }

    public void finish () {}

    /**
     * @param state state
     */
    public void onStateChanged(boolean state) {}

    /**
     * retrieve session Id
     * @return long
     */
    long getSessionId () {
        return sessionId;
    }

    /**
     * @return session type
     */
    public byte getMode () {
        return mode;
    }

    /**
     * @return flag
     */
    byte getFlags () {
        return flags;
    }

    public long getStartTime () {
        return startTime;
    }

    public int requestData(short lastIndex){
        // The base class reports 0 and sends nothing.
        return 0;
    }

    int decodePacket (final byte[] data, int len){
        return 0;
    }
}
