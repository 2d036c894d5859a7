/*
 * Pan-and-zoom variant of the native drawing flow. create builds a native drawer for the video
 * size and for a canvas rounded up to multiples of 4. convertData supplies pixel data, and draw
 * renders to the stored SurfaceView's Surface with an offset and a scale. release destroys the
 * drawer and clears the handle. No lock guards these calls.
 */
package com.wh2007.media.stream;

import android.view.Surface;
import android.view.SurfaceView;

/**
 * 绘制类
 */
public class MSDrawScale {

    private long nativeHandle = 0;

    private SurfaceView surfaceView = null;

    public native long xCreate(int videoWidth, int videoHeight, int canvasWidth, int canvasHeight);

    public native int xDraw(long handle, Surface surface, int left, int top, int scale);

    public native void xConvertData(long handle, byte[] clip);

    public native void xDestroy(long handle);

    public boolean create(final SurfaceView view, int videoWidth, int videoHeight,
                          int canvasWidth, int canvasHeight){
        if (view == null || videoWidth <= 0 || videoHeight <= 0 || canvasWidth <= 0 || canvasHeight <= 0)
            return false;

        if (nativeHandle == 0) {
            // round the canvas size up to a multiple of 4
            int w = (canvasWidth + 3) >> 2 << 2;
            // The height gets the same rounding; for example, 1078 becomes 1080 while 1080 stays
            // 1080.
            int h = (canvasHeight + 3) >> 2 << 2;

            nativeHandle = xCreate(videoWidth, videoHeight, w, h);

            if (0 == nativeHandle) {
                return false;
            }

            // Stored only after a successful native create; draw reads it whenever the handle is
            // non-zero.
            surfaceView = view;

            if (w * 100 / videoWidth >= h * 100 / videoHeight) {
                int scaledWidth = videoWidth * h / videoHeight;
                int scaledHeight = h * videoHeight / videoHeight;
            } else {
                int scaledWidth = videoWidth * w / videoWidth;
                int scaledHeight = videoHeight * w / videoWidth;
            }

        }



        return true;
    }

    /**
     * The offsets go to native code as given, while the scale becomes a fixed-point value times
     * 100000 with truncation. For example, 2.0 gives 200000 and 0.333333 gives 33333.
     */
    public int draw(int xOffset, int yOffset, float f) {
        long handle = nativeHandle;
        if (handle != 0) {
            return xDraw(handle, surfaceView.getHolder().getSurface(), xOffset, yOffset, (int)(f * 100000));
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

    static {
        System.loadLibrary("ms2");
    }
}
