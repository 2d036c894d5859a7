/*
 * Holds six video-control settings and a bit mask that records which of them were set explicitly.
 * Each setter stores its value and ORs in a fixed bit from 0x1 to 0x20; isNull tests bits and
 * setNull clears them without touching the values. _ResetAll zeroes the mask and restores the
 * defaults. The VideoCtrlInfo2 constructor copies only the fields whose source bits are present,
 * so the resulting mask mirrors the source's.
 */
package com.wh2007.expose.model;

import com.wh2007.include.info.VideoCtrlInfo2;

import java.io.Serializable;

public class VideoCtrlInfo implements Serializable {
    /**
     * Bit layout: 0x1 VFillType, 0x2 UsePip, 0x4 UseBlankBackground, 0x8 VoiceStimulation, 0x10
     * SavingBandWidthMode and 0x20 UseMJPG.
     */
    private long m_ullMask;
    private int m_VFillType; /* 视频下发填充模式 */
    private int m_UsePip; /* 画中画 */
    private int m_UseBlankBackground;
    private int m_VoiceStimulation;
    private int m_SavingBandWidthMode;
    private boolean m_UseMJPG;

    public VideoCtrlInfo() {
        _ResetAll();
    }

    public void _ResetAll() {
        m_ullMask = 0;
        m_VFillType = 0;
        m_UsePip = 0;
        m_UseBlankBackground = 0;
        m_VoiceStimulation = 0;
        m_SavingBandWidthMode = 0;
        // m_UseMJPG defaults to true, but bit 0x20 stays clear, so isNull(0x20) returns true even
        // though getUseMJPG returns true, until setUseMJPG is called.
        m_UseMJPG = true;
    }

    public long _getMask() {
        return m_ullMask;
    }

    public int getSavingBandWidthMode() {
        return m_SavingBandWidthMode;
    }

    public int getUseBlankBackgrd() {
        return m_UseBlankBackground;
    }

    public boolean getUseMJPG() {
        return m_UseMJPG;
    }

    public int getUsePip() {
        return m_UsePip;
    }

    public int getVFillType() {
        return m_VFillType;
    }

    public int getVoiceStimulation() {
        return m_VoiceStimulation;
    }

    /**
     * Clears the given bits from the mask and leaves the other bits as they are. For example,
     * setNull(0x1) clears only bit 0x1.
     */
    public void setNull(long mask) {
        // Only the bits change; the field values stay, so after setNull(0x2) getUsePip still
        // returns the last value set.
        m_ullMask = m_ullMask & ~mask;
    }

    public void setSavingBandWidthMode(int nSavingBandWidthMode) {
        m_SavingBandWidthMode = nSavingBandWidthMode;
        m_ullMask = m_ullMask | 0x10;
    }

    public void setUseBlankBackground(int nUseBlankBackgrd) {
        m_UseBlankBackground = nUseBlankBackgrd;
        m_ullMask = m_ullMask | 0x4;
    }

    public void setUseMJPG(boolean bUseMJPG) {
        m_UseMJPG = bUseMJPG;
        m_ullMask = m_ullMask | 0x20;
    }

    public void setUsePip(int nUsePip) {
        m_UsePip = nUsePip;
        m_ullMask = m_ullMask | 0x2;
    }

    public void setVFillType(int nVFillType) {
        m_VFillType = nVFillType;
        m_ullMask = m_ullMask | 0x1;
    }

    public void setVoiceStimulation(int nVoiceStimulation) {
        m_VoiceStimulation = nVoiceStimulation;
        m_ullMask = m_ullMask | 0x8;
    }

    public VideoCtrlInfo(VideoCtrlInfo2 videoCtrlInfo2) {
        // Resetting first gives a zero mask and m_UseMJPG true. Source bits 1 to 32 equal the
        // local bits 0x1 to 0x20, so presence carries over one-to-one: a source with only bits 1
        // and 16 produces mask 0x11.
        _ResetAll();
        if (!videoCtrlInfo2.isNull(1)) {
            setVFillType(videoCtrlInfo2.getChannel());
        }
        if (!videoCtrlInfo2.isNull(2)) {
            setUsePip(videoCtrlInfo2.getQuality());
        }
        if (!videoCtrlInfo2.isNull(4)) {
            setUseBlankBackground(videoCtrlInfo2.getBitrate());
        }
        if (!videoCtrlInfo2.isNull(8)) {
            setVoiceStimulation(videoCtrlInfo2.getFrameRate());
        }
        if (!videoCtrlInfo2.isNull(16)) {
            setSavingBandWidthMode(videoCtrlInfo2.getWidth());
        }
        if (!videoCtrlInfo2.isNull(32)) {
            setUseMJPG(videoCtrlInfo2.isEnabled());
        }
    }

    /**
     * With several bits in whichOne, the method returns true only when all of them are clear: with
     * mask 0x1, isNull(0x3) returns false and isNull(0x6) returns true.
     */
    public boolean isNull(long whichOne) {
        return (m_ullMask & whichOne) == 0;
    }

}
