/*
 * Holds an audio device's index and name. An instance is built empty, from explicit values, or
 * from a SoundCard2 record whose bits 1 and 2 decide which of the two fields are copied. toString
 * returns the name.
 */
package com.wh2007.expose.model;

import com.wh2007.include.info.SoundCard2;

import java.io.Serializable;

public class SoundCard implements Serializable {
    private int mIndex;
    private String mName;

    /**
     * Calls resetAll, so a new instance has index 0 and name "".
     */
    public SoundCard() {
        resetAll();
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public void resetAll() {
        mIndex = 0;
        mName = "";
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    @Override
    public String toString() {
        // Maps a null name to "", so toString never returns null even after setName(null) or the
        // two-argument constructor with a null name.
        return mName == null ? "" : mName;
    }

    public SoundCard(int mIndex, String mName) {
        this.mIndex = mIndex;
        this.mName = mName;
    }

    public SoundCard(SoundCard2 soundCard2) {
        // Resets first so that a source missing bit 1 or 2 leaves index 0 or name "" in place.
        resetAll();
        if (!soundCard2.isNull(1)) {
            setIndex(soundCard2.getDeviceId());
        }
        if (!soundCard2.isNull(2)) {
            setName(soundCard2.getDeviceName());
        }
    }

}
