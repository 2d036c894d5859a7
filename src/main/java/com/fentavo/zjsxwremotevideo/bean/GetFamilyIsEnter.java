package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply the detainee side polls: flag 0/2 wait, 1 go, 5/8/9 failed; the room to join.
 */
@JsonObject
public class GetFamilyIsEnter {

    @JsonField
    private int flag;
    @JsonField
    private String roomId;
    @JsonField
    private String tempNo;
    @JsonField
    private String zfIp;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getZfIp() {
        return zfIp;
    }

    public void setZfIp(String zfIp) {
        this.zfIp = zfIp;
    }
}
