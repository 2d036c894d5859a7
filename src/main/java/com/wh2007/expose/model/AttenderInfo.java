/*
 * Flattens an Attender record into a serializable object of plain fields. The constructor copies
 * each source field only when the record marks it present, and most copies land in a field under a
 * different name, so for example getSrvID returns the attender's audio mode and getStatus its
 * rights mask. The fields it fills have private setters, except keep-live, call id and device
 * description, which like the icon values also have public setters. getStatusBit and
 * getIdentityBit test flags against the stored masks.
 */
package com.wh2007.expose.model;

import com.wh2007.include.info.Attender;

import java.io.Serializable;

public class AttenderInfo implements Serializable {
    private long m_ID;
    private long m_UniqueID;
    private int m_SrcIp;
    private int m_SrvID;
    private int m_SrvIp;
    private int m_Status;
    private int m_VMask;

    private String m_Username;          //用户名
    /**
     * The six icon fields are never filled by the constructor; they stay 0 until their public
     * setters are called.
     */
    private int m_IconVolume;
    private short m_IconVideo;
    private short m_IconAudio;
    private short m_IconChat;
    private short m_IconIdentity;
    private short m_IconShare;
    private String m_FriendName;        //用户昵称
    private byte m_Type;                //角色
    private int m_LoginTime;
    private int m_DefColor;
    private int m_KeepLive;
    private long m_CallId;
    private byte m_DevID;
    private int m_Identity;
    private String m_SrcLoc;
    private String m_Devdesc;

    // Each bit of the mask passed to isNull marks one field of the attender record
    public AttenderInfo(Attender attender) {
        // A field the record marks absent is skipped and keeps its Java default: 0 for numbers,
        // null for strings.
        if (!attender.isNull(1L)) {
            setID(attender.getAttenderId());
        }

        if (!attender.isNull(2L)) {
            // The unique id is taken from the join time.
            setUniqueID(attender.getJoinTime());
        }

        if (!attender.isNull(4L)) {
            setUsername(attender.getName());
        }

        if (!attender.isNull(8L)) {
            // The nickname field receives the attender's account value.
            setNickName(attender.getAccount());
        }

        if (!attender.isNull(16L)) {
            setType(attender.getRole());
        }

        if (!attender.isNull(32L)) {
            // The next three copies store the audio mode in SrvID, the video mode in SrvIp and the
            // status in SrcIp.
            setSrvID(attender.getAudioMode());
        }

        if (!attender.isNull(64L)) {
            setSrvIp(attender.getVideoMode());
        }

        if (!attender.isNull(128L)) {
            setSrcIp(attender.getStatus());
        }

        if (!attender.isNull(256L)) {
            setSrcLoc(attender.getLabel());
        }

        if (!attender.isNull(512L)) {
            // VMask takes the priority, and the status mask read by getStatusBit takes the rights
            // mask.
            setVMask(attender.getPriority());
        }

        if (!attender.isNull(1024L)) {
            setStatus(attender.getRightsMask());
        }

        if (!attender.isNull(2048L)) {
            // Identity, tested by getIdentityBit, takes the layout value; DefColor and LoginTime
            // then take position and index.
            setIdentity(attender.getLayout());
        }

        if (!attender.isNull(4096L)) {
            setDefColor(attender.getPosition());
        }

        if (!attender.isNull(8192L)) {
            setLoginTime(attender.getIndex());
        }

        if (!attender.isNull(16384L)) {
            // The device id takes the level value.
            setDevID(attender.getLevel());
        }

        if (!attender.isNull(32768L)) {
            // Keep-live, call id and device description come from weight, ticket and token; all
            // three have public setters, so callers may replace them later.
            setKeepLive(attender.getWeight());
        }

        if (!attender.isNull(65536L)) {
            setCallId(attender.getTicket());
        }

        if (!attender.isNull(131072L)) {
            setDevdesc(attender.getToken());
        }
    }

    /**
     * Only the constructor calls the private setters, so these values are fixed once the object
     * exists.
     */
    private void setID(long ID) {
        m_ID = ID;
    }

    private void setUniqueID(long uniqueID) {
        m_UniqueID = uniqueID;
    }

    private void setUsername(String userName) {
        m_Username = userName;
    }

    private void setSrcIp(int srcIp) {
        m_SrcIp = srcIp;
    }

    private void setSrvID(int SrvID) {
        m_SrvID = SrvID;
    }

    private void setSrvIp(int SrvIp) {
        m_SrvIp = SrvIp;
    }

    private void setStatus(int Status) {
        m_Status = Status;
    }

    private void setVMask(int vMask) {
        m_VMask = vMask;
    }

    public long getCallId() {
        return m_CallId;
    }

    public int getDefColor() {
        return m_DefColor;
    }

    public byte getDevID() {
        return m_DevID;
    }

    public String getDevdesc() {
        return m_Devdesc;
    }

    public long getID() {
        return m_ID;
    }

    public short getIconAudio() {
        return m_IconAudio;
    }

    public short getIconChat() {
        return m_IconChat;
    }

    public short getIconIdentity() {
        return m_IconIdentity;
    }

    public short getIconShare() {
        return m_IconShare;
    }

    public short getIconVideo() {
        return m_IconVideo;
    }

    public int getIconVolume() {
        return m_IconVolume;
    }

    public int getIdentity() {
        return m_Identity;
    }

    /**
     * True when i and the identity share a bit and the masked result is positive: i = 4 with
     * identity 6 gives 4, true; if bit 31 is the only shared bit the result is negative and the
     * answer is false.
     */
    public boolean getIdentityBit(int i) {
        return ((i & m_Identity) > 0);
    }

    public int getKeepLive() {
        return m_KeepLive;
    }

    public int getLoginTime() {
        return m_LoginTime;
    }

    public String getNickName() {
        return m_FriendName;
    }

    public int getSrcIp() {
        return m_SrcIp;
    }

    public String getSrcLoc() {
        return m_SrcLoc;
    }

    public int getSrvID() {
        return m_SrvID;
    }

    public int getSrvIp() {
        return m_SrvIp;
    }

    public int getStatus() {
        return m_Status;
    }

    /**
     * Any shared bit gives true, including bit 31: i = 0x2 with status 0x82 gives 0x2, true; with
     * status 0x80 it gives 0, false.
     */
    public boolean getStatusBit(int i) {
        return ((i & m_Status) != 0);
    }

    public byte getType() {
        return m_Type;
    }

    public long getUniqueID() {
        return m_UniqueID;
    }

    public String getUsername() {
        return m_Username;
    }

    public int getVMask() {
        return m_VMask;
    }

    public void setCallId(long mCallId) {
        m_CallId = mCallId;
    }

    public void setDevdesc(String mDevdesc) {
        m_Devdesc = mDevdesc;
    }

    public void setIconAudio(short mIconAudio) {
        m_IconAudio = mIconAudio;
    }

    public void setIconChat(short mIconChat) {
        m_IconChat = mIconChat;
    }

    public void setIconIdentity(short mIconIdentity) {
        m_IconIdentity = mIconIdentity;
    }

    public void setIconShare(short mIconShare) {
        m_IconShare = mIconShare;
    }

    public void setIconVideo(short mIconVideo) {
        m_IconVideo = mIconVideo;
    }

    public void setIconVolume(int mIconVolume) {
        m_IconVolume = mIconVolume;
    }

    public void setKeepLive(int mKeepLive) {
        m_KeepLive = mKeepLive;
    }

    private void setNickName(String nickName) {
        m_FriendName = nickName;
    }

    private void setType(byte type) {
        m_Type = type;
    }

    private void setLoginTime(int loginTime) {
        m_LoginTime = loginTime;
    }

    private void setDefColor(int color) {
        m_DefColor = color;
    }

    private void setSrcLoc(String srcLoc) {
        m_SrcLoc = srcLoc;
    }

    private void setDevID(byte devID) {
        m_DevID = devID;
    }

    private void setIdentity(int identity) {
        m_Identity = identity;
    }
}
