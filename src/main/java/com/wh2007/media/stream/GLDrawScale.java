/*
 * Draws frames onto a SurfaceView's Surface through a native renderer, with a pan offset and a
 * zoom factor. create must return true before draw has any effect. release destroys the handle and
 * resets it so create can run again. No lock guards these calls.
 */
package com.wh2007.media.stream;

import android.view.Surface;
import android.view.SurfaceView;

public class GLDrawScale {

    private long nativeHandle = 0;

    public native long xCreate(Surface surface, int windowWidth, int windowHeight, int width, int height);

    public native int xDraw(long handle, int left, int top, int scale, byte[] buffer);

    public native void xDestroy(long handle);

    /**
     * An existing handle makes this return true without rebuilding, so changed sizes take effect
     * only after release.
     */
    public boolean create(final SurfaceView view, int width, int height, int frameWidth, int frameHeight){
        if (view == null || width <= 0 || height <= 0 || frameWidth <= 0 || frameHeight <= 0)
            return false;

        if (nativeHandle == 0) {
            nativeHandle = xCreate(view.getHolder().getSurface(), width, height, frameWidth, frameHeight);
            if (0 == nativeHandle) {
                return false;
            }
        }

        return true;
    }

    public int draw(float xOffset, float yOffset, float scale, byte[] data) {
        int ret = -1;
        long handle = nativeHandle;
        if (handle != 0)
            ret = xDraw(handle, (int)(xOffset * 100000), (int)(yOffset * 100000),
                    (int)(scale * 100000), data);
        return ret;
    }

    public void release() {
        long handle = nativeHandle;
        if (handle != 0) {
            xDestroy(handle);

            nativeHandle = 0;
        }
    }

    static {
        System.loadLibrary("ms2");
    }
}
