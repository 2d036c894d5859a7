/*
 * Holds one roll-call record as six plain fields: the called user's ID and nick, the total
 * duration, the countdown, the start time and ullVerity. It has a getter and setter for each
 * field, and an instance is built either from explicit values or by copying another instance.
 */
package com.wh2007.expose.model;

/*--------------------------------------------------------------------
Desc: 该类用于配置点名信息。
--------------------------------------------------------------------*/
public class RollCallInfo {
    private long dstID; // 被点名用户ID
    private String friendName; // 被点名用户nick
    private int allDuration; // 总时间
    private int countDown; // 倒计时
    private long rollTime; // 发起点名时间
    private long ullVerity;

    /**
     * Copies all six fields one by one, so later setter calls on either object do not affect the
     * other. The friendName reference is shared, which does no harm because String is immutable. A
     * null info throws NullPointerException at the first field read.
     */
    public RollCallInfo(RollCallInfo info) {
        this.dstID = info.dstID;
        this.friendName = info.friendName;
        this.allDuration = info.allDuration;
        this.countDown = info.countDown;
        this.rollTime = info.rollTime;
        this.ullVerity = info.ullVerity;
    }

    public int getAllDuration() {
        return allDuration;
    }

    public int getCountDown() {
        return countDown;
    }

    public long getDstID() {
        return dstID;
    }

    public String getFriendName() {
        return friendName;
    }

    public long getRollTime() {
        return rollTime;
    }

    public long getUllVerity() {
        return ullVerity;
    }

    public void setAllDuration(int allDuration) {
        this.allDuration = allDuration;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public void setDstID(long dstID) {
        this.dstID = dstID;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setRollTime(long rollTime) {
        this.rollTime = rollTime;
    }

    public void setUllVerity(long ullVerity) {
        this.ullVerity = ullVerity;
    }

    /**
     * Stores the arguments exactly as given, with no null or range checks, so a null friendName or
     * a negative countDown is kept unchanged.
     */
    public RollCallInfo(long dstID, String friendName, int allDuration, int countDown, long rollTime, long ullVerity) {
        this.dstID = dstID;
        this.friendName = friendName;
        this.allDuration = allDuration;
        this.countDown = countDown;
        this.rollTime = rollTime;
        this.ullVerity = ullVerity;
    }
}
