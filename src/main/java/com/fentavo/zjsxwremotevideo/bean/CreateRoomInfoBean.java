package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of the server creating a meeting room: code "1" ok.
 */
@JsonObject
public class CreateRoomInfoBean {

    @JsonField
    private String code;
    @JsonField
    private String msg;
    @JsonField
    private String meetId;
    @JsonField
    private String roomId;
    @JsonField
    private String zf;
    @JsonField
    private String zfIp;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getZf() {
        return zf;
    }

    public void setZf(String zf) {
        this.zf = zf;
    }

    public String getZfIp() {
        return zfIp;
    }

    public void setZfIp(String zfIp) {
        this.zfIp = zfIp;
    }
}
