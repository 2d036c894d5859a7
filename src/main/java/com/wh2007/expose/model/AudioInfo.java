/*
 * Holds microphone and speaker state: device index, volume range, current volume and mute flag for
 * each, plus microphone boost. Both constructors start from resetAll, which zeroes every field;
 * the second then copies every value from an AudioInfo2, each into a field under a different name.
 * The setters store values as given, with no check that the current volume lies between min and
 * max.
 */
package com.wh2007.expose.model;

import com.wh2007.include.info.AudioInfo2;

import java.io.Serializable;

public class AudioInfo implements Serializable {
    private int m_MicIndex;
    private int m_MicMaxVol;
    private int m_MicMinVol;
    private int m_MicCurVol;
    private int m_MicIsMute;
    private int m_SpkIndex;
    private int m_SpkMaxVol;
    private int m_SpkMinVol;
    private int m_SpkCurVol;
    private int m_SpkIsMute;
    private boolean m_MicBoost;

    /**
     * An empty instance has every number at 0 and boost false.
     */
    public AudioInfo() {
        resetAll();
    }

    public int getMicCurVol() {
        return m_MicCurVol;
    }

    public int getMicIndex() {
        return m_MicIndex;
    }

    public int getMicIsMute() {
        return m_MicIsMute;
    }

    public int getMicMaxVol() {
        return m_MicMaxVol;
    }

    public int getMicMinVol() {
        return m_MicMinVol;
    }

    public int getSpkCurVol() {
        return m_SpkCurVol;
    }

    public int getSpkIndex() {
        return m_SpkIndex;
    }

    public int getSpkIsMute() {
        return m_SpkIsMute;
    }

    public int getSpkMaxVol() {
        return m_SpkMaxVol;
    }

    public int getSpkMinVol() {
        return m_SpkMinVol;
    }

    public boolean isMicBoost() {
        return m_MicBoost;
    }

    /**
     * Clears all eleven fields; callers can reuse an instance by calling it instead of creating a
     * new one.
     */
    public void resetAll() {
        m_MicIndex = 0;
        m_MicMaxVol = 0;
        m_MicMinVol = 0;
        m_MicCurVol = 0;
        m_MicIsMute = 0;

        m_SpkIndex = 0;
        m_SpkMaxVol = 0;
        m_SpkMinVol = 0;
        m_SpkCurVol = 0;
        m_SpkIsMute = 0;

        m_MicBoost = false;
    }

    public void setMicBoost(boolean micBoost) {
        m_MicBoost = micBoost;
    }

    public void setMicCurVol(int micCurVol) {
        m_MicCurVol = micCurVol;
    }

    public void setMicIndex(int micIndex) {
        m_MicIndex = micIndex;
    }

    public void setMicIsMute(int micIsMute) {
        m_MicIsMute = micIsMute;
    }

    public void setMicMaxVol(int micMaxVol) {
        m_MicMaxVol = micMaxVol;
    }

    public void setMicMinVol(int micMinVol) {
        m_MicMinVol = micMinVol;
    }

    public void setSpkCurVol(int spkCurVol) {
        m_SpkCurVol = spkCurVol;
    }

    public void setSpkIndex(int spkIndex) {
        m_SpkIndex = spkIndex;
    }

    public void setSpkIsMute(int spkIsMute) {
        m_SpkIsMute = spkIsMute;
    }

    public void setSpkMaxVol(int spkMaxVol) {
        m_SpkMaxVol = spkMaxVol;
    }

    public void setSpkMinVol(int spkMinVol) {
        m_SpkMinVol = spkMinVol;
    }

    public AudioInfo(AudioInfo2 audioInfo2) {
        resetAll();
        // The microphone fields take channels, sample rate, bitrate, volume and gain in turn, so
        // getMicMaxVol returns the sample rate.
        setMicIndex(audioInfo2.getChannels());
        setMicMaxVol(audioInfo2.getSampleRate());
        setMicMinVol(audioInfo2.getBitrate());
        setMicCurVol(audioInfo2.getVolume());
        setMicIsMute(audioInfo2.getGain());
        // The speaker fields take depth, latency, pan, codec and flags in the same way.
        setSpkIndex(audioInfo2.getDepth());
        setSpkMaxVol(audioInfo2.getLatency());
        setSpkMinVol(audioInfo2.getPan());
        setSpkCurVol(audioInfo2.getCodec());
        setSpkIsMute(audioInfo2.getFlags());
        // The boost flag takes the muted state.
        setMicBoost(audioInfo2.isMuted());
    }

}
