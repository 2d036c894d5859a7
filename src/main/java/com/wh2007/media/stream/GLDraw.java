/*
 * Wraps a native renderer that draws byte frames onto an Android Surface taken from a SurfaceView
 * or a TextureView. A create method must succeed first. It stores the native handle that draw,
 * setViewport and release pass back to native code. Release resets the handle to zero so create
 * can run again. Creation and destruction go through one static lock shared by every instance,
 * while draw and setViewport call native code without it.
 */
package com.wh2007.media.stream;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.concurrent.locks.ReentrantLock;

public class GLDraw {
    /**
     * Zero means no native renderer exists, and every method checks it before making a native
     * call.
     */
    private long nativeHandle = 0;

    public native long xCreate(Surface surface, int windowWidth, int windowHeight, int width, int height, int mode);

    public native int xDraw(long handle, byte[] buffer);

    public native void xViewPort(long handle, int width, int height);

    public native void xDestroy(long handle);

    /**
     * Static, so native creation and destruction are serialized across all GLDraw instances, not
     * just within one.
     */
    private static ReentrantLock lock = new ReentrantLock();

    public boolean createWithSurfaceView(final SurfaceView surface, int windowWidth, int windowHeight,
                           int width, int height, int drawMode) {
        if (surface == null || windowWidth <= 0 || windowHeight <= 0 || width <= 0 || height <= 0)
            return false;

        // If a handle already exists, the call returns true without recreating it, so new sizes or
        // a new mode are ignored until release.
        if (nativeHandle == 0) {
            lock.lock();
            try {
                nativeHandle = xCreate(surface.getHolder().getSurface(), windowWidth, windowHeight,
                        width, height, drawMode);
            } finally {
                lock.unlock();
            }
        }

        return (nativeHandle != 0);
    }

    public boolean createWithTextureView(final TextureView surfaceTexture, int windowWidth, int windowHeight,
                             int width, int height, int drawMode) {
        if (surfaceTexture == null || windowWidth <= 0 || windowHeight <= 0 || width <= 0 || height <= 0)
            return false;

        if (nativeHandle == 0) {
            lock.lock();
            try {
                // The TextureView's SurfaceTexture is wrapped in a new Surface because the native
                // create takes a Surface.
                nativeHandle = xCreate(new Surface(surfaceTexture.getSurfaceTexture()), windowWidth, windowHeight,
                        width, height, drawMode);
            } finally {
                lock.unlock();
            }
        }

        return (nativeHandle != 0);
    }

    public int draw(byte[] data) {
        // Reads the field once into a local so that the check and the native call use the same
        // value.
        long handle = nativeHandle;
        if (handle != 0)
            return xDraw(handle, data);
        return -1;
    }

    public void setViewport(int width, int height) {
        long handle = nativeHandle;
        if (handle != 0) {
            xViewPort(handle, width, height);
        }
    }

    public void release() {
        if (nativeHandle != 0) {
            lock.lock();
            try {
                xDestroy(nativeHandle);
            } finally {
                lock.unlock();
                // Cleared in the finally block so the handle reads as zero even if the native
                // destroy throws.
                nativeHandle = 0;
            }
        }
    }

    static {
        System.loadLibrary("ms2");
    }
}
