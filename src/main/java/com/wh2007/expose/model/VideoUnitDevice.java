/*
 * Holds a device's index, type and name, which the single constructor sets together and the
 * setters can change one at a time.
 */
package com.wh2007.expose.model;

import java.io.Serializable;

public class VideoUnitDevice implements Serializable {
    /**
     * The only constructor overwrites these initializers, so a null devName passed to it replaces
     * the "" default.
     */
    private int mIndex = 0;
    private int mDevType = 0;
    private String mDevName = "";

    public VideoUnitDevice(int index, int devType, String devName) {
        this.mIndex = index;
        this.mDevType = devType;
        this.mDevName = devName;
    }

    public String getDevName() {
        return this.mDevName;
    }

    public int getDevType() {
        return this.mDevType;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public void setDevName(String devName) {
        this.mDevName = devName;
    }

    public void setDevType(int devType) {
        this.mDevType = devType;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }
}
