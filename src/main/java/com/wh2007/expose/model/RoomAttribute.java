/*
 * Carries a room's settings: IDs, name, type, lock state, the two password strings, attendee and
 * speaker limits, start and end times, privilege levels and display options. The RoomAttr
 * constructor tests one mask bit per field and copies a value only when isNull for that bit
 * returns false, so any field the source leaves absent keeps the default declared here. Fields
 * from m_RoomID through m_AllowedDefaultAttender have private setters and can only be read after
 * construction. The display-related fields also have public setters so callers can adjust them
 * later. The two time getters scale the stored values by 1000 on every read.
 */
package com.wh2007.expose.model;

import com.wh2007.include.info.RoomAttr;

import java.io.Serializable;

public class RoomAttribute implements Serializable {

    public static long MAX_END_DATA = 4102415998000L;
    /**
     * Starts at -1 rather than 0, so the no-arg constructor, or a source without bit 1, makes
     * getRoomID return -1.
     */
    private int m_RoomID = -1;
    private int m_BizID = 0;
    private String m_URoomName = "";
    private int m_RoomType = 0;
    private int m_RoomIsLocked = 0;
    private String m_RoomPwd = "";
    private String m_RoomAdminPwd = "";
    private int m_RoomMaxAttenders = 0;
    private int m_RoomMaxSpeakers = 0;
    private long m_RoomBeginTime = 0;
    private long m_RoomEndTime = 0;
    private int m_LoginAuthCode = 0;
    private int m_VideoPrivilege = 0;
    private int m_TextPrivilege = 0;
    private int m_RecPrivilege = 0;
    private int m_WbdPrivilege = 0;
    private int m_ScrPrivilege = 0;
    private int m_MediaPrivilege = 0;
    private int m_SyncPrivilege = 0;
    private int m_VideoQuality = 0;
    private int m_AllowedDefaultAttender = 0;
    private int mAllowedLive = 0;
    /**
     * Has no initializer and the RoomAttr constructor never fills it, so it stays null until
     * setLastJoinTime is called.
     */
    private String mLastJoinTime;
    /**
     * The value 25 is kept whenever bit 4194304 is absent from the source.
     */
    private int mVideoWnd = 25;
    private int mAllowedH323 = 0;
    /**
     * mDisplayMode, mAutoSpeakerFreemode, mVideoSharpness and mVoiceActivated all start at -1 and
     * keep that value when their bits are absent.
     */
    private int mDisplayMode = -1;
    private int mAutoSpeakerFreemode = -1;
    private int mDefaultResolution = 0;
    /**
     * No RoomAttr bit maps to this field, so it is 0 until setTvSort is called.
     */
    private int mTvSort;
    private int mVideoSharpness = -1;
    /**
     * Defaults to 3, and the default stays unless bit 268435456 is present.
     */
    private int mFilesharePrivs = 3;
    private int mVoiceActivated = -1;
    private String mVwndArranged = "";

    /**
     * Leaves every field at its declared default, for example m_RoomID -1, mVideoWnd 25 and
     * mLastJoinTime null.
     */
    public RoomAttribute() {
    }

    /**
     * This private setter and the others like it are called only from the RoomAttr constructor, so
     * no code in this class changes those fields after construction.
     */
    private void setRoomAdminPwd(String m_RoomAdminPwd) {
        this.m_RoomAdminPwd = m_RoomAdminPwd;
    }

    private void setBizID(int m_BizID) {
        this.m_BizID = m_BizID;
    }

    private void setURoomName(String m_URoomName) {
        this.m_URoomName = m_URoomName;
    }

    private void setMediaPrivilege(int m_MediaPrivilege) {
        this.m_MediaPrivilege = m_MediaPrivilege;
    }

    private void setRecPrivilege(int m_RecPrivilege) {
        this.m_RecPrivilege = m_RecPrivilege;
    }

    private void setRoomID(int m_RoomID) {
        this.m_RoomID = m_RoomID;
    }

    private void setRoomIsLocked(int m_RoomIsLocked) {
        this.m_RoomIsLocked = m_RoomIsLocked;
    }

    private void setRoomMaxAttenders(int m_RoomMaxAttenders) {
        this.m_RoomMaxAttenders = m_RoomMaxAttenders;
    }

    private void setRoomMaxSpeakers(int m_RoomMaxSpeakers) {
        this.m_RoomMaxSpeakers = m_RoomMaxSpeakers;
    }

    private void setRoomType(int m_RoomType) {
        this.m_RoomType = m_RoomType;
    }

    private void setScrPrivilege(int m_ScrPrivilege) {
        this.m_ScrPrivilege = m_ScrPrivilege;
    }

    private void setSyncPrivilege(int m_SyncPrivilege) {
        this.m_SyncPrivilege = m_SyncPrivilege;
    }

    private void setTextPrivilege(int m_TextPrivilege) {
        this.m_TextPrivilege = m_TextPrivilege;
    }

    private void setVideoPrivilege(int m_VideoPrivilege) {
        this.m_VideoPrivilege = m_VideoPrivilege;
    }

    private void setVideoQuality(int m_VideoQuality) {
        this.m_VideoQuality = m_VideoQuality;
    }

    private void setWbdPrivilege(int m_WbdPrivilege) {
        this.m_WbdPrivilege = m_WbdPrivilege;
    }

    public int getAllowedDefaultAttender() {
        return m_AllowedDefaultAttender;
    }

    public int getAllowedH323() {
        return mAllowedH323;
    }

    public int getAllowedLive() {
        return mAllowedLive;
    }

    public int getAutoSpeakerFreemode() {
        return mAutoSpeakerFreemode;
    }

    public int getBizID() {
        return m_BizID;
    }

    public int getDefaultResolution() {
        return mDefaultResolution;
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    public int getFilesharePrivs() {
        return mFilesharePrivs;
    }

    public String getLastJoinTime() {
        return mLastJoinTime;
    }

    public int getLoginAuthCode() {
        return m_LoginAuthCode;
    }

    public int getMediaPrivilege() {
        return m_MediaPrivilege;
    }

    public int getRecPrivilege() {
        return m_RecPrivilege;
    }

    public String getRoomAdminPwd() {
        return m_RoomAdminPwd;
    }

    /**
     * Returns the stored value times 1000 without changing the field, so repeated calls give the
     * same result. A stored 1700 comes back as 1700000, and the default 0 comes back as 0.
     */
    public long getRoomBeginTime() {
        return m_RoomBeginTime * 1000;
    }

    /**
     * Scales the stored end time by 1000 in the same way, so a stored 2000 reads as 2000000.
     */
    public long getRoomEndTime() {
        return m_RoomEndTime * 1000;
    }

    public int getRoomID() {
        return m_RoomID;
    }

    public int getRoomIsLocked() {
        return m_RoomIsLocked;
    }

    public int getRoomMaxAttenders() {
        return m_RoomMaxAttenders;
    }

    public int getRoomMaxSpeakers() {
        return m_RoomMaxSpeakers;
    }

    public String getRoomPwd() {
        return m_RoomPwd;
    }

    public int getRoomType() {
        return m_RoomType;
    }

    public int getScrPrivilege() {
        return m_ScrPrivilege;
    }

    public int getSyncPrivilege() {
        return m_SyncPrivilege;
    }

    public int getTextPrivilege() {
        return m_TextPrivilege;
    }

    public int getTvSort() {
        return mTvSort;
    }

    public String getURoomName() {
        return m_URoomName;
    }

    public int getVideoPrivilege() {
        return m_VideoPrivilege;
    }

    public int getVideoQuality() {
        return m_VideoQuality;
    }

    public int getVideoSharpness() {
        return mVideoSharpness;
    }

    public int getVideoWnd() {
        return mVideoWnd;
    }

    public int getVoiceActivated() {
        return mVoiceActivated;
    }

    public String getVwndArranged() {
        return mVwndArranged;
    }

    public int getWbdPrivilege() {
        return m_WbdPrivilege;
    }

    public void setAllowedH323(int mAllowedH323) {
        this.mAllowedH323 = mAllowedH323;
    }

    public void setAllowedLive(int mAllowedLive) {
        this.mAllowedLive = mAllowedLive;
    }

    public void setAutoSpeakerFreemode(int mAutoSpeakerFreemode) {
        this.mAutoSpeakerFreemode = mAutoSpeakerFreemode;
    }

    public void setDefaultResolution(int mDefaultResolution) {
        this.mDefaultResolution = mDefaultResolution;
    }

    public void setDisplayMode(int mDisplayMode) {
        this.mDisplayMode = mDisplayMode;
    }

    public void setFilesharePrivs(int mFilesharePrivs) {
        this.mFilesharePrivs = mFilesharePrivs;
    }

    public void setLastJoinTime(String mLastJoinTime) {
        this.mLastJoinTime = mLastJoinTime;
    }

    public void setTvSort(int mTvSort) {
        this.mTvSort = mTvSort;
    }

    public void setVideoSharpness(int mVideoSharpness) {
        this.mVideoSharpness = mVideoSharpness;
    }

    public void setVideoWnd(int mVideoWnd) {
        this.mVideoWnd = mVideoWnd;
    }

    public void setVoiceActivated(int mVoiceActivated) {
        this.mVoiceActivated = mVoiceActivated;
    }

    public void setVwndArranged(String mVwndArranged) {
        this.mVwndArranged = mVwndArranged;
    }

    /**
     * Stores the raw value unscaled; the factor of 1000 is applied only in getRoomBeginTime.
     */
    private void setRoomBeginTime(long m_RoomBeginTime) {
        this.m_RoomBeginTime = m_RoomBeginTime;
    }

    private void setRoomPwd(String m_RoomPwd) {
        this.m_RoomPwd = m_RoomPwd;
    }

    private void setLoginAuthCode(int m_LoginAuthCode) {
        this.m_LoginAuthCode = m_LoginAuthCode;
    }

    private void setAllowedDefaultAttender(int m_AllowedDefaultAttender) {
        this.m_AllowedDefaultAttender = m_AllowedDefaultAttender;
    }

    private void setRoomEndTime(long m_RoomEndTime) {
        this.m_RoomEndTime = m_RoomEndTime;
    }

    /**
     * Checks 31 mask bits, one for each power of two from 1 to 1073741824, and pairs each bit with
     * one setter. The checks can run in any order because each one writes a different field.
     * Pairings follow the RoomAttr getters as written, for example getKind feeds the room ID and
     * getTitle feeds the room password, so any change must keep bit, getter and setter in step. If
     * only bits 1 and 4 are present, only the room ID and name are copied. A null roomAttr throws
     * NullPointerException at the first isNull call.
     */
    public RoomAttribute(RoomAttr roomAttr) {
        if (!roomAttr.isNull(1)) {
            setRoomID(roomAttr.getKind());
        }
        if (!roomAttr.isNull(2)) {
            setBizID(roomAttr.getLevel());
        }
        if (!roomAttr.isNull(4)) {
            setURoomName(roomAttr.getName());
        }
        if (!roomAttr.isNull(8)) {
            setRoomType(roomAttr.getCount());
        }
        if (!roomAttr.isNull(16)) {
            setRoomIsLocked(roomAttr.getRank());
        }
        if (!roomAttr.isNull(32)) {
            setRoomPwd(roomAttr.getTitle());
        }
        if (!roomAttr.isNull(64)) {
            setRoomAdminPwd(roomAttr.getDescription());
        }
        if (!roomAttr.isNull(128)) {
            setRoomMaxAttenders(roomAttr.getScore());
        }
        if (!roomAttr.isNull(256)) {
            setRoomMaxSpeakers(roomAttr.getIndex());
        }
        if (!roomAttr.isNull(512)) {
            // The start time is copied raw here; the factor of 1000 is applied only when it is
            // read.
            setRoomBeginTime(roomAttr.getStartTime());
        }
        if (!roomAttr.isNull(1024)) {
            setRoomEndTime(roomAttr.getEndTime());
        }
        if (!roomAttr.isNull(2048)) {
            setLoginAuthCode(roomAttr.getFlags());
        }
        if (!roomAttr.isNull(4096)) {
            setVideoPrivilege(roomAttr.getLimit());
        }
        if (!roomAttr.isNull(8192)) {
            setTextPrivilege(roomAttr.getCapacity());
        }
        if (!roomAttr.isNull(16384)) {
            setRecPrivilege(roomAttr.getMode());
        }
        if (!roomAttr.isNull(32768)) {
            setWbdPrivilege(roomAttr.getSpeed());
        }
        if (!roomAttr.isNull(65536)) {
            setScrPrivilege(roomAttr.getWidth());
        }
        if (!roomAttr.isNull(131072)) {
            setMediaPrivilege(roomAttr.getHeight());
        }
        if (!roomAttr.isNull(262144)) {
            setSyncPrivilege(roomAttr.getWeight());
        }
        if (!roomAttr.isNull(524288)) {
            setVideoQuality(roomAttr.getVolume());
        }
        if (!roomAttr.isNull(1048576)) {
            setAllowedDefaultAttender(roomAttr.getGain());
        }
        if (!roomAttr.isNull(2097152)) {
            setAllowedLive(roomAttr.getOffset());
        }
        if (!roomAttr.isNull(4194304)) {
            // Bit 4194304 is routed through the public setVideoWnd; without that bit the value
            // stays 25.
            setVideoWnd(roomAttr.getBonus());
        }
        if (!roomAttr.isNull(8388608)) {
            setAllowedH323(roomAttr.getExtra());
        }
        if (!roomAttr.isNull(16777216)) {
            setDisplayMode(roomAttr.getDelay());
        }
        if (!roomAttr.isNull(33554432)) {
            setAutoSpeakerFreemode(roomAttr.getCooldown());
        }
        if (!roomAttr.isNull(67108864)) {
            setDefaultResolution(roomAttr.getQuota());
        }
        if (!roomAttr.isNull(134217728)) {
            setVideoSharpness(roomAttr.getSlot());
        }
        if (!roomAttr.isNull(268435456)) {
            setFilesharePrivs(roomAttr.getPhase());
        }
        if (!roomAttr.isNull(536870912)) {
            setVoiceActivated(roomAttr.getSequence());
        }
        // Bit 1073741824 is the highest one checked; mLastJoinTime and mTvSort have no bit, so
        // they keep their defaults.
        if (!roomAttr.isNull(1073741824)) {
            setVwndArranged(roomAttr.getTag());
        }
    }

}
