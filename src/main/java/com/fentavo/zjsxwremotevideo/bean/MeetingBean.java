/*
 * Holds one meeting record as LoganSquare maps it to and from JSON. Every field carries
 * @JsonField, and MeetingBean$$JsonObjectMapper reads and writes each one through the getters and
 * setters below, under the field's own name. Strings start null and the numeric and boolean fields
 * start at 0 or false, which is what they keep when the JSON lacks the key.
 */
package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Marks the class for LoganSquare, which pairs it with MeetingBean$$JsonObjectMapper. That mapper
 * builds instances with the no-argument constructor Java supplies here, so adding a constructor
 * with arguments needs an explicit empty one as well.
 */
@JsonObject
public class MeetingBean {

    /**
     * Two accessor pairs reach this field: isSuccess() with setSuccess, and isIsSuccess() with
     * setIsSuccess. The mapper parses through setIsSuccess and writes through isSuccess(), so both
     * pairs must keep reading and writing this same field.
     */
    @JsonField
    private boolean isSuccess;
    @JsonField
    private String errorCode;
    @JsonField
    private String meetInfoId;
    @JsonField
    private String code;
    @JsonField
    private String ip;
    @JsonField
    private String userno;
    @JsonField
    private String familyname;
    /**
     * The mapper reads endtime, starttime and applytime with getValueAsLong.
     */
    @JsonField
    private long endtime;
    @JsonField
    private String JS;
    @JsonField
    private long starttime;
    @JsonField
    private String ZF;
    @JsonField
    private long applytime;
    @JsonField
    private String certno;
    /**
     * Read with getValueAsInt, so unlike the long time fields it holds only int-range values.
     */
    @JsonField
    private int timelong;
    @JsonField
    private String meetno;
    @JsonField
    private String username;
    @JsonField
    private String fromWhere;
    @JsonField
    private String faceGroupId;

    public String getFaceGroupId() {
        return faceGroupId;
    }

    public void setFaceGroupId(String faceGroupId) {
        this.faceGroupId = faceGroupId;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getFamilyname() {
        return familyname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getJS() {
        return JS;
    }

    public void setJS(String JS) {
        this.JS = JS;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public String getZF() {
        return ZF;
    }

    public void setZF(String ZF) {
        this.ZF = ZF;
    }

    public long getApplytime() {
        return applytime;
    }

    public void setApplytime(long applytime) {
        this.applytime = applytime;
    }

    public String getCertno() {
        return certno;
    }

    public void setCertno(String certno) {
        this.certno = certno;
    }

    public int getTimelong() {
        return timelong;
    }

    public void setTimelong(int timelong) {
        this.timelong = timelong;
    }

    public String getMeetno() {
        return meetno;
    }

    public void setMeetno(String meetno) {
        this.meetno = meetno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMeetInfoId() {
        return meetInfoId;
    }

    public void setMeetInfoId(String meetInfoId) {
        this.meetInfoId = meetInfoId;
    }

    /**
     * Declared apart from the other fields but mapped the same way, under the key endTimelong,
     * which is a separate key from endtime.
     */
    @JsonField
    private long endTimelong;

    public long getEndTimelong() {
        return endTimelong;
    }

    public void setEndTimelong(long endTimelong) {
        this.endTimelong = endTimelong;
    }
}
