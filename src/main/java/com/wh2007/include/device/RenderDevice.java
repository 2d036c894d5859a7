/*
 * Contract for a renderer: its session id, two status flags, media and volume data looked up by
 * type string, and type-keyed locking that, unlike LockableVolume, also takes a mode.
 */
package com.wh2007.include.device;

import com.wh2007.include.data.MediaPacket;

public interface RenderDevice extends DeviceBase {

    public long getSessionID();

    public boolean isRenderNull();

    public boolean isRenderForbid();

    public MediaPacket getData(String type);

    public int getOtherMode();

    public int getVolumeData(String type);

    public void lock(String type, int mode);

    public void unlock(String type);

}
