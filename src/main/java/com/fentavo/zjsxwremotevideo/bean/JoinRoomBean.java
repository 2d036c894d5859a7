/*
 * Holds an address, user name, room ID, meeting info ID, face group ID and an endTimelong value as
 * a plain bean that Java serialization can pass whole. The three-argument constructor sets the
 * first three fields, and setters set the rest.
 */
package com.fentavo.zjsxwremotevideo.bean;

import java.io.Serializable;

public class JoinRoomBean implements Serializable {
    /**
     * Fixed version ID, so a serialized instance can still be read back after the class changes in
     * ways serialization tolerates.
     */
    private static final long serialVersionUID = -8859731717271588558L;
    private String addr;
    private String username;
    private String roomID;
    private String meetInfoId;
    private String faceGroupId;

    public JoinRoomBean(){

    }

    public String getFaceGroupId() {
        return faceGroupId;
    }

    public void setFaceGroupId(String faceGroupId) {
        this.faceGroupId = faceGroupId;
    }

    /**
     * Declared between the methods but serialized like the other fields; it stays 0 until
     * setEndTimelong runs.
     */
    private long endTimelong;

    public JoinRoomBean(String addr, String username, String roomID) {
        this.addr = addr;
        this.username = username;
        this.roomID = roomID;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    /**
     * Prints only addr, username and roomID; the other three fields do not appear.
     */
    @Override
    public String toString() {
        return "LoginBean{" +
                "addr='" + addr + '\'' +
                ", username='" + username + '\'' +
                ", roomID='" + roomID + '\'' +
                '}';
    }

    public String getMeetInfoId() {
        return meetInfoId;
    }

    public void setMeetInfoId(String meetInfoId) {
        this.meetInfoId = meetInfoId;
    }

    public long getEndTimelong() {
        return endTimelong;
    }

    public void setEndTimelong(long endTimelong) {
        this.endTimelong = endTimelong;
    }
}
