/*
 * Holds the audio and video device setup as plain settable fields: stream protocol, gain and
 * aecType settings, the selected microphone and speaker with their counts and name limits, the
 * selected camera, and the lists of all microphones, speakers and cameras. Nothing here computes
 * or validates; each setter stores its argument as given and each getter returns it. Counts,
 * indexes and list sizes are independent fields, so callers must keep them consistent themselves.
 */
package com.wh2007.expose.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioDeviceGather implements Serializable {

    /**
     * ucProto, agc and aecType have no initialisers and start at 0.
     */
    private byte ucProto; //发流协议
    private int agc;//增益控制
    private int aecType;

    /**
     * Type and selected index start at -1 until a caller sets them; the name length and device
     * count start at 0.
     */
    private int micType = -1; //麦克风 端类型
    private int micUiDevCapID  = -1; // 当前麦克风设备索引
    private int micDevCapLen = 0; // 当前麦克风设备名称的最大长度（用于申请麦克风设备名称列表）
    private int micDevCapCnt = 0; //麦克风设备的总数量
    /**
     * This maximum is a separate value of 10 and is not checked against the size of listMicCard.
     */
    private int micMaxCount = 10; //麦克风设备名称列表 最大个数  @listMicCard
    /**
     * Starts at -1, while the speaker's matching count spkDevVoiceCnt starts at 0.
     */
    private int micDevMicCnt = -1; // 麦克风数量

    private int spkType = -1; //扬声器 端类型
    /**
     * The speaker fields mirror the microphone ones: -1 for type and index, 0 for length and
     * count.
     */
    private int spkUiDevCapID = -1; // 扬声器设备索引
    private int spkDevCapLen = 0; // 扬声器设备的最大长度（用于申请扬声器设备名称列表）
    private int spkDevCapCnt = 0; //扬声器设备的总数量
    /**
     * Same default of 10 as the microphone list, and likewise unchecked against listSpkCard.
     */
    private int spkMaxCount = 10; //扬声器设备名称列表 最大个数 @listSpkCard
    private int spkDevVoiceCnt = 0; // 扬声器的数量

    /**
     * Defaults to 4; videoCount, videoIndex and the camera list are not checked against it.
     */
    private int videoMaxCount = 4; //@listVideoUnitDevice
    private int videoCount;
    private int videoIndex = 0; //当前视频索引
    private byte videoDevType = 0; //设备类型
    private String videoName = ""; //设备名称

    /**
     * The three device lists start as null, so callers must check for null before iterating.
     */
    private ArrayList<SoundCard> listMicCard; //所有 麦克风 设备
    private ArrayList<SoundCard> listSpkCard; //所有 扬声器 设备
    private ArrayList<VideoUnitDevice> listVideoUnitDevice; //所有 摄像头视频 设备
    /**
     * Has no initialiser, so it is 0 until setFillType is called.
     */
    private int fillType;

    public int getAecType() {
        return aecType;
    }

    public void setAecType(int aecType) {
        this.aecType = aecType;
    }

    public int getAgc() {
        return agc;
    }

    public void setAgc(int agc) {
        this.agc = agc;
    }

    public int getFillType() {
        return fillType;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<SoundCard> getListMicCard() {
        return listMicCard;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes by the caller show through
     * here.
     */
    public void setListMicCard(ArrayList<SoundCard> listMicCard) {
        this.listMicCard = listMicCard;
    }

    public ArrayList<SoundCard> getListSpkCard() {
        return listSpkCard;
    }

    public void setListSpkCard(ArrayList<SoundCard> listSpkCard) {
        this.listSpkCard = listSpkCard;
    }

    public ArrayList<VideoUnitDevice> getListVideoUnitDevice() {
        return listVideoUnitDevice;
    }

    public void setListVideoUnitDevice(ArrayList<VideoUnitDevice> listVideoUnitDevice) {
        this.listVideoUnitDevice = listVideoUnitDevice;
    }

    public int getMicDevCapCnt() {
        return micDevCapCnt;
    }

    public void setMicDevCapCnt(int micDevCapCnt) {
        this.micDevCapCnt = micDevCapCnt;
    }

    public int getMicDevCapLen() {
        return micDevCapLen;
    }

    public void setMicDevCapLen(int micDevCapLen) {
        this.micDevCapLen = micDevCapLen;
    }

    public int getMicDevMicCnt() {
        return micDevMicCnt;
    }

    public void setMicDevMicCnt(int micDevMicCnt) {
        this.micDevMicCnt = micDevMicCnt;
    }

    public int getMicMaxCount() {
        return micMaxCount;
    }

    public void setMicMaxCount(int micMaxCount) {
        this.micMaxCount = micMaxCount;
    }

    public int getMicType() {
        return micType;
    }

    public void setMicType(int micType) {
        this.micType = micType;
    }

    public int getMicUiDevCapID() {
        return micUiDevCapID;
    }

    /**
     * Stores any value, including -1 or an index past the end of the list, without range checks.
     */
    public void setMicUiDevCapID(int micUiDevCapID) {
        this.micUiDevCapID = micUiDevCapID;
    }

    public int getSpkDevCapCnt() {
        return spkDevCapCnt;
    }

    public void setSpkDevCapCnt(int spkDevCapCnt) {
        this.spkDevCapCnt = spkDevCapCnt;
    }

    public int getSpkDevCapLen() {
        return spkDevCapLen;
    }

    public void setSpkDevCapLen(int spkDevCapLen) {
        this.spkDevCapLen = spkDevCapLen;
    }

    public int getSpkDevVoiceCnt() {
        return spkDevVoiceCnt;
    }

    public void setSpkDevVoiceCnt(int spkDevVoiceCnt) {
        this.spkDevVoiceCnt = spkDevVoiceCnt;
    }

    public int getSpkMaxCount() {
        return spkMaxCount;
    }

    public void setSpkMaxCount(int spkMaxCount) {
        this.spkMaxCount = spkMaxCount;
    }

    public int getSpkType() {
        return spkType;
    }

    public void setSpkType(int spkType) {
        this.spkType = spkType;
    }

    public int getSpkUiDevCapID() {
        return spkUiDevCapID;
    }

    public void setSpkUiDevCapID(int spkUiDevCapID) {
        this.spkUiDevCapID = spkUiDevCapID;
    }

    public byte getUcProto() {
        return ucProto;
    }

    public void setUcProto(byte ucProto) {
        this.ucProto = ucProto;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public byte getVideoDevType() {
        return videoDevType;
    }

    public void setVideoDevType(byte videoDevType) {
        this.videoDevType = videoDevType;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public int getVideoMaxCount() {
        return videoMaxCount;
    }

    public void setVideoMaxCount(int videoMaxCount) {
        this.videoMaxCount = videoMaxCount;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

}
