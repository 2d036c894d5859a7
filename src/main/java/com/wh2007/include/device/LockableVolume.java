/*
 * Device contract for reading volume data and locking or unlocking by type string.
 */
package com.wh2007.include.device;

public interface LockableVolume extends DeviceBase {

    public int getVolumeData(String type);

    public void lock(String type);

    public void unlock(String type);
}
