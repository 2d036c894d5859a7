/*
 * Renders frames to a SurfaceView through a native drawer. create builds the drawer for the given
 * video and canvas sizes and keeps the view. convertData feeds pixel data into it, and draw
 * renders to the view's current Surface. release destroys the handle and resets it so create can
 * run again.
 */
package com.wh2007.media.stream;

import android.view.Surface;
import android.view.SurfaceView;

public class MSDraw {
    private long nativeHandle = 0;
    /**
     * Set only when create builds a new handle, so it holds the view passed to the first
     * successful create; draw reads it.
     */
    SurfaceView surfaceView = null;

    public native long xCreate(int videoWidth, int videoHeight, int canvasWidth, int canvasHeight, int format);

    public native int xDraw(long handle, Surface surface);

    public native void xConvertData(long handle, byte[] clip);

    public native void xDestroy(long handle);

    public boolean create(final SurfaceView view, int videoWidth, int videoHeight,
                          int canvasWidth, int canvasHeight, int format) {
        if (view == null || videoWidth <= 0 || videoHeight <= 0 || canvasWidth <= 0 || canvasHeight <= 0)
            return false;

        if (nativeHandle == 0) {
            nativeHandle = xCreate(videoWidth, videoHeight, canvasWidth, canvasHeight, format);
            if (0 == nativeHandle) {
                return false;
            }

            surfaceView = view;
        }

        return true;
    }

    public int draw() {
        long handle = nativeHandle;
        if (handle != 0) {
            // The Surface is fetched from the holder on every draw rather than being cached.
            return xDraw(handle, surfaceView.getHolder().getSurface());
        }
        return -1;
    }

    public void convertData(byte[] clip) {
        long handle = nativeHandle;
        if (handle != 0) {
            xConvertData(handle, clip);
        }
    }

    public void release() {
        long handle = nativeHandle;
        if (handle != 0) {
            xDestroy(handle);

            nativeHandle = 0;
        }
    }
}
