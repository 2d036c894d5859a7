/*
 * Describes one camera: its index, name, current resolution string, frame rate,
 * supported-resolutions string, and horizontal flip, vertical flip and rotation values. resetAll
 * supplies defaults for the no-arg constructor and runs before the VideoDevice2 constructor, which
 * copies a field only when the source bit for it (1 through 128) is present. Each setter writes
 * only its own field and leaves m_ullMask unchanged.
 */
package com.wh2007.expose.model;

import com.wh2007.include.info.VideoDevice2;

import java.io.Serializable;

public class VideoDevice implements Serializable {
    private long m_ullMask;

    private int m_Index; /* 设备索引 */
    private String m_Name; /* 设备名称 */
    private String m_Resolution; /*设备分辨率*/
    private int m_Frame; //设备帧率
    private String m_SupportedResolution; //支持的分辨率
    private int m_HorzFlip; /* 水平翻转 */
    private int m_VertFilp; /* 垂直翻转 */
    private int m_RotateAngle; /* 旋转角度*/

    public VideoDevice() {
        resetAll();
    }


    public int getFrame() {
        return m_Frame;
    }

    public int getHorzFlip() {
        return m_HorzFlip;
    }

    public int getIndex() {
        return m_Index;
    }

    public String getName() {
        return m_Name;
    }

    public String getResolution() {
        return m_Resolution;
    }

    public int getRotateAngle() {
        return m_RotateAngle;
    }

    public String getSupportedResolution() {
        return m_SupportedResolution;
    }

    public int getVertFilp() {
        return m_VertFilp;
    }

    /**
     * Sets the defaults that a missing source bit leaves in place: resolution "320x240", frame 11,
     * empty name and supported-resolution strings, and 0 for the index, both flips and the angle.
     */
    public void resetAll() {
        m_ullMask = 0;
        m_Index = 0;
        m_Name = "";
        m_Resolution = "320x240";
        m_Frame = 11;
        m_SupportedResolution = "";
        m_HorzFlip = 0;
        m_VertFilp = 0;
        m_RotateAngle = 0;
    }

    public void setFrame(int nFrame) {
        m_Frame = nFrame;
    }

    public void setHorzFlip(int nHorzFlip) {
        m_HorzFlip = nHorzFlip;
    }

    public void setIndex(int nIndex) {
        m_Index = nIndex;
    }

    public void setName(String szName) {
        m_Name = szName;
    }

    public void setResolution(String szResolution) {
        m_Resolution = szResolution;
    }

    public void setRotateAngle(int nRotateAngle) {
        m_RotateAngle = nRotateAngle;
    }

    public void setSupportedResolution(String szSupportRes) {
        m_SupportedResolution = szSupportRes;
    }

    public void setVertFilp(int nVertFilp) {
        m_VertFilp = nVertFilp;
    }

    @Override
    public String toString() {
        // Maps a null name to "", so toString never returns null.
        return m_Name != null ? m_Name : "";
    }

    /**
     * Pairs eight bits, from 1 to 128, with one setter each, following the getters as written:
     * getDeviceType feeds the frame rate, getPath the supported resolutions, getCameraIndex the
     * horizontal flip, getStatus the vertical flip and getFlags the rotation. If only bits 1 and 2
     * are present, the index and name are copied, the resolution stays "320x240" and the frame
     * stays 11. A null videoDevice2 throws NullPointerException.
     */
    public VideoDevice(VideoDevice2 videoDevice2) {
        resetAll();
        if (!videoDevice2.isNull(1)) {
            this.setIndex(videoDevice2.getDeviceId());
        }
        if (!videoDevice2.isNull(2)) {
            this.setName(videoDevice2.getName());
        }
        if (!videoDevice2.isNull(4)) {
            this.setResolution(videoDevice2.getResolution());
        }
        if (!videoDevice2.isNull(8)) {
            this.setFrame(videoDevice2.getDeviceType());
        }
        if (!videoDevice2.isNull(16)) {
            this.setSupportedResolution(videoDevice2.getPath());
        }
        if (!videoDevice2.isNull(32)) {
            this.setHorzFlip(videoDevice2.getCameraIndex());
        }
        if (!videoDevice2.isNull(64)) {
            this.setVertFilp(videoDevice2.getStatus());
        }
        if (!videoDevice2.isNull(128)) {
            this.setRotateAngle(videoDevice2.getFlags());
        }
    }

}
