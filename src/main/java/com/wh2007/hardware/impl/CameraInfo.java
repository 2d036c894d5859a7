/*
 * Holds one camera's settings: source type, facing, resolution index, fps, data angle, preview
 * rotation and flags, plus an optional preview view and USB handles. Builder writes straight into
 * a fresh instance, and build() runs check(), which throws IllegalArgumentException on the first
 * out-of-range field. create() and copyFrom() fill instances without running check(). The
 * constructor is package-private, so outside code gets instances only through Builder.
 */
package com.wh2007.hardware.impl;

import android.hardware.usb.UsbDevice;

import app.core.SdkContext;
import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.WHVideoSize;

import java.util.ArrayList;

public final class CameraInfo {

    /**
     * These are the only type codes checkType accepts; any other value makes check() throw.
     */
    public static final int CAMERA_TYPE_LOCAL = 0;
    public static final int CAMERA_TYPE_USB = 1;
    public static final int CAMERA_TYPE_NET = 2;

    /**
     * check() never validates facing codes, so setFacing stores any int.
     */
    public static final int CAMERA_FACING_FRONT = 0;
    public static final int CAMERA_FACING_BACK = 1;
    public static final int CAMERA_FACING_EXTERNAL = 2;
    public static final int CAMERA_FACING_USB = 3;
    public static final int CAMERA_FACING_NET = 4;

    /**
     * Stays -1 unless a setter or copyFrom changes it.
     */
    private int cameraId = -1;
    private int cameraType = CAMERA_TYPE_LOCAL;
    private int facing = CAMERA_FACING_FRONT;
    /**
     * The default of -1 sits at the low end of checkVideoSize's -1 to 7 range, so an unset size
     * passes.
     */
    private int videoSize = -1;
    /**
     * The default of 11 lies inside checkFps's 10 to 30 range.
     */
    private int fps = 11;
    private int dataAngle = 0;          //角度 (0/90/180/270)
    /**
     * Holds a code from 0 to 3 (see checkRotation), unlike dataAngle, which is in degrees.
     */
    private int previewRotation = 0;    //旋转
    private boolean mirror = false;
    private boolean useData = true;
    private boolean useGL = false;
    /**
     * Builder.setForceOne keeps this true whenever SdkContext.isSyncReady() is true.
     */
    private boolean forceOne = true;

    /**
     * check() requires this to be non-null unless CameraManager2 is initialized or useGL is set.
     */
    private WHSurfaceView preSurfaceView = null;        // 预览VIEW

    private ArrayList<WHVideoSize> cameraVideoSizeList = null;      //分辨率列表
    private UsbDevice usbDevice;
    private USBMonitor.UsbControlBlock usbControlBlock;

    CameraInfo() {
    }

    /**
     * Only exact right angles pass; for example, 45 or -90 throws.
     */
    public static void checkAngle(int angle) {
        if (angle == 0 || angle == 90 || angle == 180 || angle == 270) {
            return;
        }

        throw new IllegalArgumentException("Unknown camera data angle: " + angle);
    }

    /**
     * Both bounds are inclusive, so 10 and 30 pass while 9 and 31 throw.
     */
    public static void checkFps(int fps) {
        if (10 <= fps && fps <= 30) {
            return;
        }
        throw new IllegalArgumentException("Unknown camera fps: " + fps);
    }

    public static void checkPreView(WHSurfaceView view) {
        if (view == null) {
            throw new IllegalArgumentException("The preSurfaceView of camera can't be null!");
        }
    }

    /**
     * Rotation codes, not degrees: 90 throws here even though checkAngle accepts it.
     */
    public static void checkRotation(int rotation) {
        if (rotation == 0 || rotation == 1 || rotation == 2 || rotation == 3) {
            return;
        }

        throw new IllegalArgumentException("Unknown camera page rotation: " + rotation);
    }

    public static void checkType(int type) {
        if (type == CAMERA_TYPE_LOCAL || type == CAMERA_TYPE_USB || type == CAMERA_TYPE_NET) {
            return;
        }

        throw new IllegalArgumentException("Unknown camera type: " + type);
    }

    public static void checkVideoSize(int videoSize) {
        if (-1 <= videoSize && videoSize <= 7) {
            return;
        }
        throw new IllegalArgumentException("Unknown camera resolution: " + videoSize);
    }

    /**
     * Fields are checked in a fixed order and the first failure throws, so a bad type is reported
     * before a bad fps. The view check runs only when CameraManager2 is not initialized and useGL
     * is false.
     */
    public void check() {
        checkType(cameraType);
        checkVideoSize(videoSize);
        checkFps(fps);
        checkAngle(dataAngle);
        checkRotation(previewRotation);
        if (!CameraManager2.isInitialized() && !useGL) {
            checkPreView(preSurfaceView);
        }
    }

    public int getCameraDataAngle() {
        return dataAngle;
    }

    public int getCameraFps() {
        return fps;
    }

    public int getCameraID() {
        return cameraId;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getCameraVideoSize() {
        return videoSize;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it are seen by this
     * instance.
     */
    public ArrayList<WHVideoSize> getCameraVideoSizeList() {
        return cameraVideoSizeList;
    }

    public int getFacing() {
        return this.facing;
    }

    public WHSurfaceView getPreSurfaceView() {
        return preSurfaceView;
    }

    public int getPreviewRotation() {
        return previewRotation;
    }

    public boolean isMirror() {
        return mirror;
    }

    boolean isUseGL() {
        return this.useGL;
    }

    UsbDevice getUsbDevice() {
        return this.usbDevice;
    }

    boolean isForceOne() {
        return this.forceOne;
    }

    boolean isUseData() {
        return useData;
    }

    void setFacing(int facing) {
        this.facing = facing;
    }

    /**
     * Sets the same field as Builder.setUseData, but on an instance that already exists.
     */
    void setUseData2(boolean useData) {
        this.useData = useData;
    }

    void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    void setUsbControlBlock(USBMonitor.UsbControlBlock usbControlBlock) {
        this.usbControlBlock = usbControlBlock;
    }

    USBMonitor.UsbControlBlock getUsbControlBlock() {
        return this.usbControlBlock;
    }

    /**
     * Copies every field by plain assignment, so the view, the size list and the USB objects are
     * shared with info, not duplicated. check() is not run, and a null info throws
     * NullPointerException.
     */
    CameraInfo copyFrom(CameraInfo info) {
        cameraId = info.cameraId;
        cameraType = info.cameraType;
        facing = info.facing;
        videoSize = info.videoSize;
        fps = info.fps;
        dataAngle = info.dataAngle;
        previewRotation = info.previewRotation;
        mirror = info.mirror;
        useData = info.useData;
        forceOne = info.forceOne;
        preSurfaceView = info.preSurfaceView;
        cameraVideoSizeList = info.cameraVideoSizeList;
        useGL = info.useGL;
        usbDevice = info.usbDevice;
        usbControlBlock = info.usbControlBlock;

        return this;
    }

    /**
     * Reads the result through getCameraInfo instead of build(), so check() is skipped and every
     * other field keeps its default. Facing is set afterwards through setFacing.
     */
    static CameraInfo create(int cameraID, int cameraType, int facing) {
        Builder builder = new Builder();
        builder.setCameraID(cameraID);
        builder.setCameraType(cameraType);
        CameraInfo info = builder.getCameraInfo();
        info.setFacing(facing);
        return info;
    }

    /**
     * Wraps a single CameraInfo created with the builder. Every build() returns that same object,
     * so setter calls made after build() still change the returned instance.
     */
    public final static class Builder {
        CameraInfo cameraInfo = new CameraInfo();


        Builder setFacing(int facing) {
            cameraInfo.facing = facing;
            return this;
        }

        /**
         * Validates in place and returns the builder's own instance, not a copy.
         */
        public CameraInfo build() {
            cameraInfo.check();
            return cameraInfo;
        }

        public Builder setCameraID(int cameraID) {
            cameraInfo.cameraId = cameraID;
            return this;
        }

        public Builder setCameraType(int cameraType) {
            cameraInfo.cameraType = cameraType;
            return this;
        }


        public Builder setDataAngle(int dataAngle) {
            cameraInfo.dataAngle = dataAngle;
            return this;
        }

        /**
         * While sync is ready, the argument is ignored and forceOne is always set to true.
         */
        public Builder setForceOne(boolean forceOne) {
            if (SdkContext.isSyncReady()) {
                cameraInfo.forceOne = true;
            } else {
                cameraInfo.forceOne = forceOne;
            }
            return this;
        }

        public Builder setFps(int fps) {
            cameraInfo.fps = fps;
            return this;
        }

        public Builder setMirror(boolean mirror) {
            cameraInfo.mirror = mirror;
            return this;
        }

        public Builder setPreSurfaceView(WHSurfaceView preSurfaceView) {
            cameraInfo.preSurfaceView = preSurfaceView;
            return this;
        }

        public Builder setPreviewRotation(int previewRotation) {
            cameraInfo.previewRotation = previewRotation;
            return this;
        }

        public Builder setUseData(boolean useData) {
            cameraInfo.useData = useData;
            return this;
        }

        public Builder setUseGL(boolean useGL) {
            cameraInfo.useGL = useGL;
            return this;
        }

        public Builder setVideoSize(int videoSize) {
            cameraInfo.videoSize = videoSize;
            return this;
        }

        /**
         * Hands out the instance without calling check().
         */
        CameraInfo getCameraInfo() {
            return cameraInfo;
        }
    }
}
