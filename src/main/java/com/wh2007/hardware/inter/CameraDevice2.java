package com.wh2007.hardware.inter;

import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.widget.WHSurfaceView;

import java.util.ArrayList;

public interface CameraDevice2 {

    /**
     * The next delivery slot of a stream's frame throttle: one interval after the last slot, so
     * the rate does not drift, or now after a gap of two intervals or more.
     */
    static long nextFrameSlot(long lastSlot, long now, long interval) {
        return now - lastSlot >= 2 * interval ? now : lastSlot + interval;
    }

    /**
     * Unlike open, this variant takes the preview view, a size and a USBMonitor.UsbControlBlock in
     * a single call.
     */
    int openWithSurface(int cameraType, int cameraID, int index, WHSurfaceView view, int w, int h, USBMonitor.UsbControlBlock ctrlBlock, boolean isHard);

    int open(int cameraType, int cameraID, int index);

    int bindPreview(WHSurfaceView mView);

    ArrayList<Integer> getSupportedSizes();

    int getResolution();

    boolean isSupported(int w, int h);

    int start();

    void stop();

    void close();

    void release();

    int getBrightness();

    int getZoom();

    int getCameraId();

    int getFps();

    void setPreviewCallback(FrameCallback callback);

}
