/*
 * Stand-in for the UVC camera library's UVCCamera (com.serenegiant.usb, not served as a Maven package; the real
 * one drives the camera through its own native code). Plain device stand-in: it keeps the settings it is given
 * and offers one 640x480 size; no frames arrive, as from a camera that sends nothing.
 */
package com.serenegiant.usb;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class UVCCamera {

    private USBMonitor.UsbControlBlock ctrlBlock;

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null) {
            throw new UnsupportedOperationException("no USB device");
        }
        this.ctrlBlock = ctrlBlock;
    }

    public synchronized void close() {
        ctrlBlock = null;
    }

    public synchronized void destroy() {
        close();
    }

    public List<Size> getSupportedSizeList() {
        List<Size> sizes = new ArrayList<>();
        sizes.add(new Size(640, 480));
        return sizes;
    }

    public void setPreviewSize(int width, int height) {
    }

    public void resetFocus() {
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void resetWhiteBlance() {
    }

    public void setAutoWhiteBlance(boolean autoWhiteBalance) {
    }

    public void updateCameraParams() {
    }

    public void setPreviewTexture(SurfaceTexture texture) {
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }
}
