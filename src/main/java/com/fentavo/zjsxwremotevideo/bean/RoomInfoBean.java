/*
 * Carries one room's identifiers, server address, display name, status and call settings as a
 * plain bean that Java serialization can pass whole. Unlike the JSON beans beside it, it has no
 * LoganSquare annotations, so every field is read and written only through its getters and
 * setters.
 */
package com.fentavo.zjsxwremotevideo.bean;

import java.io.Serializable;

public class RoomInfoBean implements Serializable{

    /**
     * isCall and roomId are ints that stay 0 until set, while the String fields stay null.
     */
    private int isCall;
    private String meetId;
    private String privateMapKey;
    /**
     * Held as an int here, whereas JoinRoomBean keeps its roomID as a String, so moving a value
     * between the two needs a conversion.
     */
    private int roomId;
    private String serviceIp;
    private String showName;
    private String status;
    private String tempNo;
    private String userId;
    private String voiceOrvideo;

    public int getIsCall() {
        return isCall;
    }

    public void setIsCall(int isCall) {
        this.isCall = isCall;
    }

    public String getPrivateMapKey() {
        return privateMapKey;
    }

    public void setPrivateMapKey(String privateMapKey) {
        this.privateMapKey = privateMapKey;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getServiceIp() {
        return serviceIp;
    }

    public void setServiceIp(String serviceIp) {
        this.serviceIp = serviceIp;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getVoiceOrvideo() {
        return voiceOrvideo;
    }

    public void setVoiceOrvideo(String voiceOrvideo) {
        this.voiceOrvideo = voiceOrvideo;
    }
}
