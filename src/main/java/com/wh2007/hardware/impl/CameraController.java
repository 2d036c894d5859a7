/*
 * Runs camera devices from one looper thread and turns their frames into I420 pictures for a data
 * callback, per-camera frame adapters and photo requests. Public calls either read CameraCore
 * directly on the caller's thread or post a message to CameraHandler, which calls CameraCore to
 * open, configure, bind, pause, resume or close the CameraDevice2 instances it keeps in a list.
 * Each opened device reports frames back to CameraCore, which checks them, rotates and converts
 * them into pooled buffers, mirrors them if set, feeds pending photo tasks and hands each buffer
 * to the callback or to that camera's adapter. Per-camera settings sit in maps keyed by
 * UsbCameraManager.buildPoolKeySuffix, each behind its own lock. setCallback must come first,
 * since it starts the thread that creates the handler, and release2 ends it by posting a quit that
 * closes the cameras.
 */
package com.wh2007.hardware.impl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.core.SdkContext;
import app.net.util.OrientationDetector;
import app.common.storage.StorageAware;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.main.MainThreadManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.inter.CameraDevice2;
import com.wh2007.hardware.inter.FrameCallback;
import com.wh2007.hardware.inter.ITakePhotoCallback;
import com.wh2007.hardware.inter.LocalDataCallback;
import com.wh2007.include.device.DeviceBase;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.stream.ImageConvert;
import com.wh2007.open.utils.LoggerUtil;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 摄像头控制器
 */
public class CameraController implements DeviceBase, com.wh2007.hardware.inter.CameraCore, StorageAware {
    private static final String TAG = "CameraCore";

    /**
     * Single CameraCore behind every call; its constructor argument,
     * CameraManager2.isInitialized(), decides whether type 0 cameras use Camera2VideoStream.
     */
    private final CameraCore core;
    /**
     * Null until CameraCore.run installs a handler on the core thread, and null again after
     * release2; all reads go through getHandler under handlerLock.
     */
    private CameraHandler handler = null;

    /**
     * Set once by setCallback and cleared by release2; receives start results, status codes and
     * converted frames.
     */
    private LocalDataCallback callback = null;

    /**
     * Each lock guards only its own field; release2 takes them one after the other and never holds
     * both.
     */
    private ReentrantLock handlerLock = new ReentrantLock();
    private ReentrantLock callbackLock = new ReentrantLock();

    public CameraController() {
        core = new CameraCore(CameraManager2.isInitialized());
    }

    /**
     * Read under callbackLock, so frame and event paths on other threads see either the current
     * callback or null after release2.
     */
    private LocalDataCallback getCallback() {
        callbackLock.lock();
        try {
            return callback;
        } finally {
            callbackLock.unlock();
        }
    }

    /**
     * Posts MSG_CAMERA_CLOSE_ALL and returns 0 without waiting for it; -4424 when no handler
     * exists yet or after release2.
     */
    @Override
    public int getCameraCount() {
        CameraHandler handler = getHandler();
        if (null == handler) {
            return -4424;
        }

        handler.sendEmptyMessage(CameraHandler.MSG_CAMERA_CLOSE_ALL);

        return 0;
    }

    /**
     * Runs on the caller's thread: the matching device's getSupportedSizes list, or an empty list
     * when no camera with this ID and type is open.
     */
    @Override
    public ArrayList<Integer> listResolutions(int cameraID, int cameraType) {
        return core.getFpsList(cameraID, cameraType);
    }

    /**
     * Passes statusType 0 through getStatus, which stores 0 as this camera's data angle and
     * returns 0, or -4425 when the camera isn't open.
     */
    @Override
    public int getRotation(int cameraID, int cameraType) {
        return getStatus(cameraID, cameraType, 0);
    }

    /**
     * Builds a CameraInfo from the open device plus the stored angle and mirror values; null when
     * no camera matches.
     */
    @Override
    public CameraInfo getCameraInfo(final int cameraID, final int cameraType) {
        return core.getCameraInfo(cameraID, cameraType);
    }

    /**
     * The adapter exists only for cameras opened without onData; null otherwise or after the
     * camera is closed.
     */
    @Override
    public CameraDataAdapter getSession(int cameraID, int cameraType) {
        return core.getConsumer(cameraID, cameraType);
    }

    /**
     * The close is only queued; when MSG_CAMERA_CLOSE runs, the handler also ends a start in
     * progress for this camera and drops its state.
     */
    @Override
    public int stopPreview(int cameraID, int cameraType) {
        CameraHandler handler = getHandler();
        if (null == handler) {
            return -4424;
        }

        // Only ID and type travel in the bundle; the handler reads them back with the same keys.
        Bundle bundle = new Bundle();
        bundle.putInt("camera_id", cameraID);
        bundle.putInt("camera_type", cameraType);

        Message msg = handler.obtainMessage();
        msg.what = CameraHandler.MSG_CAMERA_CLOSE;
        msg.setData(bundle);

        handler.sendMessage(msg);

        return 0;
    }

    @Override
    public ArrayList<CameraInfo> listCameras() {
        return core.listCameras();
    }

    /**
     * Stores statusType as the data angle for this camera key after checking under camerasLock
     * that the camera is open (-4425 if not).
     */
    @Override
    public int getStatus(int cameraID, int cameraType, int statusType) {
        return core.setDataAngleValue(cameraID, cameraType, statusType);
    }

    /**
     * Only one callback may be set: null gives -5536 and a second one gives -5486. A successful
     * call starts core on a thread of its own, which creates the handler.
     */
    int setCallback(LocalDataCallback dataCallback) {
        // The null check comes before the lock, so a null argument never touches an existing
        // callback.
        if (null == dataCallback) {
            return -5536;
        }

        callbackLock.lock();
        try {
            if (null != this.callback) {
                return -5486;
            }

            this.callback = dataCallback;
        } finally {
            callbackLock.unlock();
        }

        // core.run prepares a looper on this new thread and blocks in Looper.loop until
        // MSG_CAMERA_QUIT quits it; the handler exists only once run reaches setHandler, and
        // handler-based calls made before then return -4424.
        new Thread(core).start();

        return 0;
    }

    /**
     * The stored data angle for this camera key, 0 when none has been set.
     */
    @Override
    public int getParameter(int cameraID, int cameraType) {
        return core.getDataAngle(cameraID, cameraType);
    }

    /**
     * Sends dataType in the previewRotate slot of MSG_CAMERA_SET_PARAM, with -1 for size and fps.
     */
    @Override
    public int setMode(int cameraID, int cameraType, int dataType) {
        return setResolution(cameraID, cameraType, -1, -1, dataType);
    }

    /**
     * Forwards a start result or failure code; dropped when no callback is set.
     */
    private void notifyState(int errorCode, int cameraID, int cameraType) {
        LocalDataCallback callback = getCallback();
        if (null == callback) {
            return;
        }

        callback.onLocalEvent(errorCode, cameraID, cameraType);
    }

    /**
     * Returns the open device's getCameraId value, or -1 when none matches; no device or state
     * changes here.
     */
    @Override
    public int closeCamera(int cameraID, int cameraType) {
        return core.getVideoSize(cameraID, cameraType);
    }

    /**
     * Cancels any photo schedule for this camera and returns 0 whether or not one existed.
     */
    @Override
    public int queryState(int cameraID, int cameraType) {
        core.cancelPhoto(cameraID, cameraType);
        return 0;
    }

    /**
     * Sends resolution as the fps value of MSG_CAMERA_SET_PARAM; size and previewRotate go as -1.
     */
    @Override
    public int stopRecording(int cameraID, int cameraType, int resolution) {
        return setResolution(cameraID, cameraType, -1, resolution, -1);
    }

    private CameraHandler getHandler() {
        handlerLock.lock();
        try {
            return handler;
        } finally {
            handlerLock.unlock();
        }
    }

    /**
     * Clears the callback first so no more events or frames reach it, then posts MSG_CAMERA_QUIT
     * and drops the handler, so later handler-based calls return -4424. The quit runs on the core
     * thread after this returns, so cameras may still be closing then.
     */
    void release2() {
        callbackLock.lock();
        try {
            callback = null;
        } finally {
            callbackLock.unlock();
        }

        handlerLock.lock();
        try {
            if (null != handler) {
                handler.stopCore();
                handler = null;
            }
        } finally {
            handlerLock.unlock();
        }
    }

    /**
     * isUseData picks MSG_CAMERA_OPEN_ON, which starts the camera with onData true and no frame
     * adapter, else MSG_CAMERA_OPEN. The CameraInfo object rides in msg.obj and is read later on
     * the handler thread.
     */
    public int openCamera(CameraInfo info) {
        CameraHandler handler = getHandler();
        if (null == handler) {
            return -4424;
        }

        Message msg = handler.obtainMessage();
        msg.what = info.isUseData() ? CameraHandler.MSG_CAMERA_OPEN_ON : CameraHandler.MSG_CAMERA_OPEN;
        msg.obj = info;

        handler.sendMessage(msg);

        return 0;
    }

    /**
     * Packs all five values into one MSG_CAMERA_SET_PARAM; the handler passes them unchanged to
     * the device's open(size, fps, previewRotate), and drops the request while this same camera is
     * starting or when it isn't open.
     */
    @Override
    public int setResolution(int cameraID, int cameraType, int size, int fps, int previewRotate) {
        CameraHandler handler = getHandler();
        if (null == handler) {
            return -4424;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("camera_id", cameraID);
        bundle.putInt("camera_type", cameraType);
        bundle.putInt("camera_size", size);
        bundle.putInt("camera_fps", fps);
        bundle.putInt("camera_preview_rotate", previewRotate);

        Message msg = handler.obtainMessage();
        msg.what = CameraHandler.MSG_CAMERA_SET_PARAM;
        msg.setData(bundle);

        handler.sendMessage(msg);

        return 0;
    }

    /**
     * Sends resolution as the size value, with fps and previewRotate -1.
     */
    @Override
    public int configure(int cameraID, int cameraType, int resolution) {
        return setResolution(cameraID, cameraType, resolution, -1, -1);
    }

    /**
     * The view travels in msg.obj and reaches the device's bindPreview on the handler thread; like
     * parameter changes, it is dropped while this camera is starting.
     */
    @Override
    public int bindSurface(int cameraID, int cameraType, WHSurfaceView whSurfaceView) {
        CameraHandler handler = getHandler();
        if (null == handler) {
            return -4424;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("camera_id", cameraID);
        bundle.putInt("camera_type", cameraType);

        Message msg = handler.obtainMessage();
        msg.what = CameraHandler.MSG_CAMERA_SET_SURFACE;
        msg.setData(bundle);
        msg.obj = whSurfaceView;

        handler.sendMessage(msg);

        return 0;
    }

    /**
     * Runs on the caller's thread and replaces any earlier photo schedule for this camera; -4425
     * when the camera isn't open.
     */
    @Override
    public int takePhoto(int cameraID, int cameraType, boolean repeat, long interval, ITakePhotoCallback callback) {
        return core.queuePhoto(cameraID, cameraType, repeat, interval, callback);
    }

    /**
     * Stores the mirror flag for this camera key; onFrameData reads it per frame, so it applies
     * from the next frame. -4425 when the camera isn't open.
     */
    @Override
    public int setMirror2(int cameraID, int cameraType, boolean isMirror) {
        return core.setCoreMirror(cameraID, cameraType, isMirror);
    }

    /**
     * Returns the matching device's start() result, or -1 when no camera with this ID and type is
     * open.
     */
    @Override
    public int startPreview(int cameraID, int cameraType) {
        return core.getFps(cameraID, cameraType);
    }

    /**
     * Called only from CameraCore.run, on the core thread.
     */
    private void setHandler(CameraHandler handler) {
        handlerLock.lock();
        try {
            this.handler = handler;
        } finally {
            handlerLock.unlock();
        }
    }

    /**
     * Holds the latest frame picked by dispatchPhoto and, run on a work thread, converts it from
     * I420 to ARGB, wraps it in a Bitmap and delivers it on the main thread. One task per camera
     * key lives in photoTasks, and a task that isn't continuous cancels that schedule after its
     * run.
     */
    private class TakePhotoTask implements Runnable {
        /**
         * Private copy of the I420 frame, reallocated only when the frame length changes, so the
         * pooled buffer passed to setFrame can go on to the callback or adapter.
         */
        byte[] yuvData;
        /**
         * ARGB output kept between runs and reused while width and height give the same size.
         */
        byte[] argbData;
        int cameraId;
        int cameraType;
        ITakePhotoCallback photoCallback;
        boolean continuous;

        int width;
        int height;

        /**
         * Set by setFrame and cleared once a bitmap is queued, so a run with no new frame returns
         * at once.
         */
        boolean dataReady = false;

        /**
         * Guards the frame fields between setFrame on the frame path, run on a work thread and the
         * callback read on the main thread.
         */
        ReentrantLock dataLock = new ReentrantLock();

        TakePhotoTask(int cameraID, int cameraType, ITakePhotoCallback callback, boolean continuous) {
            this.cameraId = cameraID;
            this.cameraType = cameraType;
            this.photoCallback = callback;
            this.continuous = continuous;
        }

        /**
         * Called under photoLock from dispatchPhoto; the copy keeps the photo independent of later
         * writes to the pooled array.
         */
        void setFrame(int width, int height, byte[] data) {
            dataLock.lock();
            try {
                this.width = width;
                this.height = height;

                // Example: a 640x480 I420 frame is 460800 bytes; the array is reused until a frame
                // of another length arrives.
                if (null == this.yuvData || data.length != yuvData.length) {
                    yuvData = new byte[data.length];
                }

                System.arraycopy(data, 0, yuvData, 0, data.length);

                dataReady = true;
            } finally {
                dataLock.unlock();
            }
        }

        @Override
        public void run() {
            dataLock.lock();
            try {
                // 如果没有数据就不进行该操作
                if (!dataReady || width <= 0 || height<= 0) {
                    return;
                }

                // Four bytes per pixel; * binds before <<, so 640x480 gives 307200 << 2 = 1228800.
                int argbSize = width * height << 2;

                if (null == argbData || argbSize != argbData.length) {
                    argbData = new byte[argbSize];
                }

                // yuvData is I420 of width x height, as onFrameData produces after rotation and
                // optional mirroring.
                ImageConvert.I420ToARGB(yuvData, argbData, width, height);

                // The bitmap is built on the work thread; only the callback call moves to the main
                // thread.
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argbData));

                // The posted runnable reads photoCallback under dataLock at delivery time and
                // returns when it is null.
                MainThreadManager.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        ITakePhotoCallback callback;

                        dataLock.lock();
                        try {
                            callback = photoCallback;
                        } finally {
                            dataLock.unlock();
                        }

                        if (callback == null) {
                            return;
                        }
                        callback.onTakePhoto(cameraId, cameraType, bitmap);
                    }
                });

                // setFrame waits on dataLock, so a frame arriving during the conversion sets
                // dataReady again after this and is used by the next run.
                dataReady = false;
            } finally {
                dataLock.unlock();
            }

            // 拍照完成后取消该摄像头的截图任务
            if (!continuous) {
                // Removes the task, interval and last time for this key, so dispatchPhoto stops
                // queuing captures.
                core.cancelPhoto(cameraId, cameraType);
            }
        }
    }

    /**
     * Owns the open devices and every per-camera setting, acts as FrameCallback for each device it
     * opens and as the Runnable that hosts the handler's looper. Start, close and apply methods
     * run on the handler thread; getters, photo and mirror setters run on the caller's thread.
     */
    private class CameraCore implements Runnable, FrameCallback {
        /**
         * running, startingId, startingType and stableCount describe the one camera being started;
         * markStarting sets them and resetStarting clears them.
         */
        boolean running = false;

        int startingId = -1;
        int startingType = -1;
        int stableCount = 0;

        /**
         * Filled by updateRotation for each frame and read right after in onFrameData; being one
         * shared field, it holds only the latest frame's values.
         */
        int[] rotationState = new int[2];

        /**
         * Frame adapters for cameras opened without onData, at most one per ID and type since
         * addConsumer checks for a match first.
         */
        LinkedList<CameraDataAdapter> frameConsumers = new LinkedList<>();

        /**
         * Open devices; findCamera, countCameraType and closeOtherCameras walk it without locking,
         * so their callers hold camerasLock.
         */
        LinkedList<CameraDevice2> cameras = new LinkedList<>();

        /**
         * Photo schedule per camera key: task, minimum gap in ms and time of the last queued
         * capture, all changed together under photoLock.
         */
        Map<String, TakePhotoTask> photoTasks = new HashMap<>();
        Map<String, Long> photoIntervals = new HashMap<>();
        Map<String, Long> lastPhotoTime = new HashMap<>();
        /**
         * Data angle per key, added to every frame's rotation; lastAngles keeps the rotation last
         * stored per key so updateRotation can tell when it changes.
         */
        Map<String, Integer> dataAngles = new HashMap<>();
        Map<String, Integer> lastAngles = new HashMap<>();
        Map<String, Boolean> mirrors = new HashMap<>();

        ReentrantLock consumersLock = new ReentrantLock();
        ReentrantLock camerasLock = new ReentrantLock();
        ReentrantLock angleLock = new ReentrantLock();
        ReentrantLock photoLock = new ReentrantLock();
        ReentrantLock mirrorLock = new ReentrantLock();

        /**
         * True selects Camera2VideoStream for type 0 and allows only one open type 0 device.
         */
        boolean useCamera2;

        CameraCore(boolean supported) {
            useCamera2 = supported;
        }

        /**
         * Example: addAngle(270, 180) = 450 % 360 = 90.
         */
        private int addAngle(int dataAngle, int angle) {
            return (dataAngle + angle) % 360;
        }

        /**
         * A missing key reads as false, so a camera with no stored setting isn't mirrored.
         */
        private boolean isMirror(int cameraID, int cameraType) {
            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);

            mirrorLock.lock();
            try {
                Boolean isMirror = mirrors.get(key);
                return (null == isMirror) ? false : isMirror;
            } finally {
                mirrorLock.unlock();
            }
        }

        /**
         * Runs on the handler thread. Each early exit goes through notifyError, which resets the
         * start state and, for a nonzero code, closes any camera with this ID and type. On success
         * the camera stays marked as starting until checkStable counts five frames or a failure
         * ends the start.
         */
        void startCamera(CameraInfo info, boolean onData) {
            // 判断是否有其他摄像头正在启动
            if (isStarting()) {
                LoggerUtil.e(TAG, new String[]{"there is another camera starting now!"});
                notifyError(-4430, info.getCameraID(), info.getCameraType());
                return;
            }

            // The handler is also handed to each new device below, so a stopped task can't start
            // one.
            if (null == getHandler()) {
                LoggerUtil.e(TAG, new String[]{"camera task is already stopped!"});
                notifyError(-4424, info.getCameraID(), info.getCameraType());
                return;
            }

            // Marked before the device opens so checkStable can count its first frames.
            markStarting(info.getCameraID(), info.getCameraType());

            camerasLock.lock();
            try {
                // With isForceOne or isUseGL, every other open camera is closed first and only one
                // already matching this ID and type is kept; otherwise that match is just looked
                // up. A non-null result means this camera is already open.
                CameraDevice2 camera = info.isForceOne() || info.isUseGL()
                        ? closeOtherCameras(info.getCameraID(), info.getCameraType())
                        : findCamera(info.getCameraID(), info.getCameraType());

                if (null != camera) {
                    LoggerUtil.e(TAG, new String[]{"camera with id: " + info.getCameraID() + " & type: " + info.getCameraType() + " already started!"});
                    notifyError(-4429, info.getCameraID(), info.getCameraType());
                    return;
                }

                switch (info.getCameraType()) {
                    case 0:
                        // countCameraType counts by the device's getFps value, which
                        // buildCameraInfo reports as the camera type.
                        if (useCamera2) {
                            if (countCameraType(0) > 0) {
                                LoggerUtil.e(TAG, new String[]{"can not run double camera2!"});
                                notifyError(-4428, info.getCameraID(), info.getCameraType());
                                return;
                            }

                            camera = new Camera2VideoStream(getHandler());
                        } else {
                            camera = info.isUseGL()
                                    ? new CameraVideoStream(getHandler())
                                    : new CameraStream(getHandler());
                        }
                        break;
                    case 1:
                        if (countCameraType(1) > 0) {
                            LoggerUtil.e(TAG, new String[]{"can not run double usb camera!"});
                            notifyError(-4428, info.getCameraID(), info.getCameraType());
                            return;
                        }

                        // Type 1 is refused with -4427 while SdkContext.isSyncReady() returns
                        // true.
                        if (SdkContext.isSyncReady()) {
                            notifyError(-4427, info.getCameraID(), info.getCameraType());
                            return;
                        }

                        camera = info.isUseGL()
                                ? new UvcVideoStream(getHandler())
                                : new UvcVideoStream2(getHandler());
                        break;
                    // Types other than 0 and 1 are refused.
                    default:
                        notifyError(-4427, info.getCameraID(), info.getCameraType());
                        return;
                }

                // Listed before opening, so closeCamera and closeAll can remove it even if the
                // open fails.
                cameras.add(camera);

                // Frames and status from this device come back to this core through FrameCallback.
                camera.setPreviewCallback(this);

                camera.openWithSurface(info.getCameraVideoSize(), info.getCameraFps(), info.getPreviewRotation(),
                        info.getPreSurfaceView(), info.getCameraID(), info.getCameraType(), info.getUsbControlBlock(), onData);
            } finally {
                camerasLock.unlock();
            }

            // Done after the device is listed, because both setters return -4425 and store nothing
            // when findCamera finds no match.
            setDataAngleValue(info.getCameraID(), info.getCameraType(), info.getCameraDataAngle());
            setCoreMirror(info.getCameraID(), info.getCameraType(), info.isMirror());

            // With onData the frames go to the callback's onLocalData instead, so no adapter is
            // created.
            if (!onData) {
                addConsumer(info.getCameraID(), info.getCameraType());
            }
        }

        /**
         * A repeat call for the same ID and type keeps the existing adapter.
         */
        void addConsumer(int cameraID, int cameraType) {
            consumersLock.lock();
            try {
                CameraDataAdapter adapterExist = null;

                for (CameraDataAdapter adapter: frameConsumers) {
                    if (adapter.matches(cameraID, cameraType)) {
                        adapterExist = adapter;
                        break;
                    }
                }

                if (null == adapterExist) {
                    CameraDataAdapter adapter = new CameraDataAdapter(cameraID, cameraType);
                    frameConsumers.add(adapter);
                }
            } finally {
                consumersLock.unlock();
            }
        }

        boolean isStarting() {
            return running;
        }

        /**
         * stableCount becomes -1 here; markStarting sets it back to 0 before the next start.
         */
        void resetStarting() {
            running = false;
            startingId = -1;
            startingType = -1;
            stableCount = -1;
        }

        /**
         * Called for every frame, valid or not. Only frames from the camera being started count;
         * the fifth calls notifyError(0), which reports success and resets the start state, so
         * later frames stop at the first check.
         */
        void checkStable(int cameraID, int cameraType) {
            if (!isStarting()) {
                return;
            }

            if (cameraID != startingId) {
                return;
            }

            if (cameraType != startingType) {
                return;
            }

            stableCount++;

            // 如果连续5次收到视频数据，则表示摄像头已经完全稳定
            if (stableCount < 5) {
                return;
            }

            notifyError(0, cameraID, cameraType);
        }

        /**
         * A missing key reads as 0 degrees.
         */
        int getDataAngle(int cameraID, int cameraType) {
            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);

            angleLock.lock();
            try {
                Integer angle = dataAngles.get(key);
                return (null == angle) ? 0 : angle;
            } finally {
                angleLock.unlock();
            }
        }

        int getFps(int cameraID, int cameraType) {
            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                return (null == camera) ? -1 : camera.start();
            } finally {
                camerasLock.unlock();
            }
        }

        CameraInfo getCameraInfo(int cameraID, int cameraType) {
            camerasLock.lock();
            try {
                return buildCameraInfo(findCamera(cameraID, cameraType));
            } finally {
                camerasLock.unlock();
            }
        }

        int getVideoSize(int cameraID, int cameraType) {
            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                return (null == camera) ? -1 : camera.getCameraId();
            } finally {
                camerasLock.unlock();
            }
        }

        ArrayList<Integer> getFpsList(int cameraID, int cameraType) {
            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                return (null == camera) ? new ArrayList<Integer>() : camera.getSupportedSizes();
            } finally {
                camerasLock.unlock();
            }
        }

        /**
         * Linear search under consumersLock; the first adapter that matches is returned.
         */
        CameraDataAdapter getConsumer(int cameraID, int cameraType) {
            consumersLock.lock();
            try {
                for (CameraDataAdapter adapter: frameConsumers) {
                    if (adapter.matches(cameraID, cameraType)) {
                        return adapter;
                    }
                }
                return null;
            } finally {
                consumersLock.unlock();
            }
        }

        /**
         * Returns the first device whose isSupported accepts this ID and type, or null; callers
         * hold camerasLock.
         */
        CameraDevice2 findCamera(int cameraID, int cameraType) {
            CameraDevice2 camera = null;
            for (CameraDevice2 cam: cameras) {
                if (cam.isSupported(cameraID, cameraType)) {
                    camera = cam;
                    break;
                }
            }

            return camera;
        }

        boolean isStartingCamera(int cameraID, int cameraType) {
            return (running && startingId == cameraID && startingType == cameraType);
        }

        /**
         * Drops every per-key setting of one camera (photo schedule, mirror, data angle, last
         * rotation and its adapter), so a camera opened again under the same key starts unmirrored
         * with angle 0.
         */
        void removeCameraState(int cameraID, int cameraType) {
            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);
            photoLock.lock();
            try {
                photoTasks.remove(key);
                photoIntervals.remove(key);
                lastPhotoTime.remove(key);
            } finally {
                photoLock.unlock();
            }

            mirrorLock.lock();
            try {
                mirrors.remove(key);
            } finally {
                mirrorLock.unlock();
            }

            angleLock.lock();
            try {
                dataAngles.remove(key);
            } finally {
                angleLock.unlock();
            }

            lastAngles.remove(key);

            consumersLock.lock();
            try {
                removeConsumer(cameraID, cameraType);
            } finally {
                consumersLock.unlock();
            }
        }

        /**
         * Also drops null entries met during the scan; the lock is reentrant, so removeCameraState
         * can call this while already holding consumersLock.
         */
        void removeConsumer(int cameraID, int cameraType) {
            consumersLock.lock();
            try {
                Iterator<CameraDataAdapter> iterator = frameConsumers.iterator();
                while (iterator.hasNext()) {
                    CameraDataAdapter adapter = iterator.next();
                    if (null == adapter) {
                        iterator.remove();
                        continue;
                    }

                    if (adapter.matches(cameraID, cameraType)) {
                        iterator.remove();
                    }
                }
            } finally {
                consumersLock.unlock();
            }
        }

        /**
         * startCamera calls this only after both start checks pass.
         */
        void markStarting(int cameraID, int cameraType) {
            running = true;
            startingId = cameraID;
            startingType = cameraType;
            stableCount = 0;
        }

        /**
         * Calls the device's stop(); logs and returns when the camera isn't open.
         */
        void pauseCamera(int cameraID, int cameraType) {
            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                if (null == camera) {
                    LoggerUtil.e(TAG, new String[]{"camera with id: " + cameraID + " type: " + cameraType + " unopened"});
                    return;
                }

                camera.stop();
            } finally {
                camerasLock.unlock();
            }
        }

        /**
         * Calls the device's release() on the matching open camera; logs and returns when none is
         * open.
         */
        void resumeCamera(int cameraID, int cameraType) {
            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                if (null == camera) {
                    LoggerUtil.e(TAG, new String[]{"camera with id: " + cameraID + " type: " + cameraType + " unopened"});
                    return;
                }

                camera.release();
            } finally {
                camerasLock.unlock();
            }
        }

        /**
         * On a thread without a looper, as with the thread setCallback starts, prepares one,
         * installs a handler on it and blocks in Looper.loop until MSG_CAMERA_QUIT quits it. On a
         * thread that has a looper, the handler attaches to it, run returns at once and the
         * handler never quits that looper.
         */
        @Override
        public void run() {
            Looper looper = Looper.myLooper();
            if (null == looper) {
                Looper.prepare();

                setHandler(new CameraHandler(this));

                Looper.loop();
            } else {
                setHandler(new CameraHandler(this, looper));
            }
        }

        /**
         * A later dispatchPhoto finds no task for the key and skips capture.
         */
        void cancelPhoto(int cameraID, int cameraType) {
            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);

            photoLock.lock();
            try {
                photoTasks.remove(key);
                photoIntervals.remove(key);
                lastPhotoTime.remove(key);
            } finally {
                photoLock.unlock();
            }
        }

        /**
         * Shared end of a start and failure path. It always clears the start tracking and removes
         * any queued MSG_CAMERA_ERROR timeout; a nonzero code also closes the camera and removes
         * its state, while 0 leaves it running. The code then reaches the callback's onLocalEvent.
         */
        void notifyError(int errorCode, int cameraID, int cameraType) {
            resetStarting();

            if (0 != errorCode) {
                closeCamera(cameraID, cameraType);
            }

            CameraHandler handler = getHandler();
            if (null != handler) {
                handler.removeMessages(CameraHandler.MSG_CAMERA_ERROR);
            }

            notifyState(errorCode, cameraID, cameraType);
        }

        /**
         * Closes and removes every device whose isSupported(cameraID, cameraType) is false, drops
         * null entries, and returns the last matching device seen, or null. Callers hold
         * camerasLock.
         */
        CameraDevice2 closeOtherCameras(int cameraID, int cameraType) {
            Iterator<CameraDevice2> iterator = cameras.iterator();
            CameraDevice2 camera = null;

            while (iterator.hasNext()) {
                CameraDevice2 cam = iterator.next();
                if (null == cam) {
                    iterator.remove();
                    continue;
                }

                if (cam.isSupported(cameraID, cameraType)) {
                    camera = cam;
                    continue;
                }

                // The device is closed and detached from this core before it leaves the list.
                cam.close();
                cam.setPreviewCallback(null);
                iterator.remove();

                // State is keyed by the device's getResolution and getFps values, used as its ID
                // and type as in buildCameraInfo.
                removeCameraState(cam.getResolution(), cam.getFps());
            }

            return camera;
        }

        /**
         * Closes every listed device matching this ID and type, then removes the camera's settings
         * even when no device matched.
         */
        void closeCamera(int cameraID, int cameraType) {
            // 关闭cameras中的摄像头
            camerasLock.lock();
            try {
                Iterator<CameraDevice2> iterator = cameras.iterator();
                while (iterator.hasNext()) {
                    CameraDevice2 camera = iterator.next();
                    if (null == camera) {
                        iterator.remove();
                        continue;
                    }

                    if (camera.isSupported(cameraID, cameraType)) {
                        camera.close();
                        camera.setPreviewCallback(null);
                        iterator.remove();
                    }
                }
            } finally {
                camerasLock.unlock();
            }

            // 删除其他相关状态
            removeCameraState(cameraID, cameraType);
        }

        /**
         * Checks under camerasLock that the camera is open, then stores under angleLock; the two
         * locks are not held together.
         */
        int setDataAngleValue(int cameraID, int cameraType, int value) {
            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                if (null == camera) {
                    return -4425;
                }
            } finally {
                camerasLock.unlock();
            }

            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);

            angleLock.lock();
            try {
                dataAngles.put(key, value);
            } finally {
                angleLock.unlock();
            }

            return 0;
        }

        /**
         * The list is built under camerasLock; later opens and closes don't change it.
         */
        ArrayList<CameraInfo> listCameras() {
            ArrayList<CameraInfo> abilities = new ArrayList<>();

            camerasLock.lock();
            try {
                for (CameraDevice2 camera: cameras) {
                    if (null == camera) {
                        continue;
                    }

                    abilities.add(buildCameraInfo(camera));
                }

            } finally {
                camerasLock.unlock();
            }

            return abilities;
        }

        /**
         * With -1 for both, closeOtherCameras closes each device whose isSupported(-1, -1) is
         * false.
         */
        void closeAll() {
            camerasLock.lock();
            try {
                closeOtherCameras(-1, -1);
            } finally {
                camerasLock.unlock();
            }
        }

        /**
         * Walks the list unlocked, so the caller holds camerasLock, as startCamera does.
         */
        int countCameraType(int cameraType) {
            int count = 0;
            for (CameraDevice2 camera: cameras) {
                if (camera.getFps() == cameraType) {
                    count++;
                }
            }

            return count;
        }

        int setCoreMirror(int cameraID, int cameraType, boolean isMirror) {
            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                if (null == camera) {
                    return -4425;
                }
            } finally {
                camerasLock.unlock();
            }

            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);

            mirrorLock.lock();
            try {
                mirrors.put(key, isMirror);
            } finally {
                mirrorLock.unlock();
            }

            return 0;
        }

        /**
         * Maps device getters to CameraInfo fields as written: getResolution to ID, getFps to
         * type, getZoom to facing, start() to fps, getCameraId to video size and getBrightness to
         * preview rotation. Data angle and mirror come from this core's maps under the same ID and
         * type.
         */
        CameraInfo buildCameraInfo(CameraDevice2 device) {
            if (null == device) {
                return null;
            }

            CameraInfo.Builder builder = new CameraInfo.Builder();
            builder.setCameraID(device.getResolution())
                    .setCameraType(device.getFps())
                    .setFacing(device.getZoom())
                    .setFps(device.start())
                    .setVideoSize(device.getCameraId())
                    .setPreviewRotation(device.getBrightness())
                    .setDataAngle(getDataAngle(device.getResolution(), device.getFps()))
                    .setMirror(isMirror(device.getResolution(), device.getFps()));
            return builder.getCameraInfo();
        }

        /**
         * Dropped while this same camera is still starting; a caller must send the change again
         * after the start result arrives.
         */
        void applyCameraParams(int cameraID, int cameraType, int cameraSize, int cameraFps, int previewRotate) {
            if (isStarting() && startingId == cameraID && startingType == cameraType) {
                LoggerUtil.e(TAG, new String[]{"this camera is starting now!"});
                return;
            }

            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                if (null == camera) {
                    LoggerUtil.e(TAG, new String[]{"camera with id: " + cameraID + " type: " + cameraType + " unopened"});
                    return;
                }

                camera.open(cameraSize, cameraFps, previewRotate);
            } finally {
                camerasLock.unlock();
            }
        }

        /**
         * Dropped while this camera is starting or when it isn't open, with only a log entry.
         */
        void applySurface(int cameraID, int cameraType, WHSurfaceView whSurfaceView) {
            if (isStarting() && startingId == cameraID && startingType == cameraType) {
                LoggerUtil.e(TAG, new String[]{"this camera is starting now!"});
                return;
            }

            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                if (null == camera) {
                    LoggerUtil.e(TAG, new String[]{"camera with id: " + cameraID + " type: " + cameraType + " unopened"});
                    return;
                }

                camera.bindPreview(whSurfaceView);
            } finally {
                camerasLock.unlock();
            }
        }

        @Override
        public void onFrameRate(int errorCode, int cameraID, int cameraType) {
            // While any camera is starting, the code goes to notifyError and not to the callback.
            if (isStarting()) {
                notifyError(errorCode, cameraID, cameraType);
                return;
            }

            // After the start, status codes reach onLocalStatus; dropped when no callback is set.
            LocalDataCallback callback = getCallback();
            if (null == callback) {
                return;
            }

            callback.onLocalStatus(errorCode, cameraID, cameraType);
        }

        /**
         * Arms the start timeout: after 5000 ms MSG_CAMERA_ERROR closes the camera with code -1,
         * unless a notifyError runs first and removes that message. A missing handler fails the
         * start at once with -4424.
         */
        @Override
        public void onFrameInfo(int cameraID, int cameraType) {
            CameraHandler handler = getHandler();
            if (null == handler) {
                this.notifyError(-4424, cameraID, cameraType);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("camera_id", cameraID);
            bundle.putInt("camera_type", cameraType);

            Message msg = handler.obtainMessage();
            msg.what = CameraHandler.MSG_CAMERA_ERROR;
            msg.setData(bundle);

            handler.sendMessageDelayed(msg, 5000L);
        }

        /**
         * Per frame: count toward the start, check size and rate, compute the rotation, convert
         * into an I420 pool buffer, mirror if set, return the raw array to the device, feed a
         * pending photo, then hand the buffer to the callback or the camera's adapter. Frames
         * outside 10 to 30 fps are dropped like bad sizes.
         */
        @Override
        public void onFrameData(int cameraID, int cameraType, int dataType, int dataAngle, int frameType,
                                byte[] data, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer,
                                int length, int width, int height, int fps, boolean canPicture,
                                boolean useCameraData) {
            // Counted before the checks, so frames dropped below still count toward the five
            // needed for a successful start.
            checkStable(cameraID, cameraType);

            // 如果长度小于等于0，则表示视频数据不对
            if (length <= 0 || width <= 0 || height <= 0 || fps > 30 || fps < 10) {

                // Even a dropped frame's raw array goes back to its type 0 device.
                dispatchRaw(data, cameraID, cameraType);

                return;
            }

            // Checks that the buffers for this frame type are present and, for array formats, that
            // length fits: 640x480 NV21 must be 640*480*3/2 = 460800 and RGB565 must be 640*480*2
            // = 614400.
            switch (frameType) {
                case 0:
                    // RGB565数据长度必须等于width * height << 1
                    if (null == data || length != (width * height << 1)) {
                        return;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    // NV21、YV12、I420数据长度必须等于width * height * 3 / 2
                    if (null == data || length != (width * height * 3 / 2)) {
                        return;
                    }
                    break;
                // Three separate planes need u as well as y and v; type 5 needs only y and v.
                case 4:
                    if (null == uBuffer) {
                        return;
                    }
                    // 继续检查y和v缓冲
                case 5:
                    if (null == yBuffer || null == vBuffer) {
                        return;
                    }
                    break;
                case 6:
                    if (null == yBuffer || length != (width * height << 1)) {
                        return;
                    }
                    break;
                default:
                    return;
            }

            // Fills rotationState for this frame before the size swap below reads it.
            updateRotation(cameraID, cameraType, dataType, dataAngle);

            int pictureWidth = width;
            int pictureHeight = height;
            // At 90 or 270 degrees the picture is transposed: a 640x480 input becomes a 480x640
            // picture.
            if (rotationState[0] == 90 || rotationState[0] == 270) {
                pictureWidth = height;
                pictureHeight = width;
            }

            // True on the first frame for a key, when the rotation changes, or when the device
            // says canPicture.
            boolean canTransform = rotationState[1] == 1 || canPicture;

            // Separate pools for callback-bound and adapter-bound frames, each per camera.
            String key = useCameraData
                    ? "pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType)
                    : "pool_key_data_draw_" + UsbCameraManager.buildPoolKey(cameraID, cameraType);

            // Sized by the input length; for NV21, YV12 and I420 that equals the I420 output size,
            // for RGB565 it is larger.
            byte[] cache = ByteArrayPoolManager.getInstance().acquire(key, length);

            // Each converter writes I420 into cache using the picture size, swapped when rotated,
            // and rotationState[0].
            switch (frameType) {
                case 0:
                    ImageConvert.RGB565ToI420Rotate(data, pictureWidth, pictureHeight, cache, rotationState[0]);
                    break;
                case 1:
                    ImageConvert.NV21ToI420Rotate(data, cache, pictureWidth, pictureHeight, rotationState[0]);
                    break;
                case 2:
                    ImageConvert.YV12ToI420Rotate(data, cache, pictureWidth, pictureHeight, rotationState[0]);
                    break;
                case 3:
                    ImageConvert.I420Rotate(data, cache, pictureWidth, pictureHeight, rotationState[0]);
                    break;
                case 4:
                    ImageConvert.I420BufferCopyRotate(yBuffer, uBuffer, vBuffer, pictureWidth, pictureHeight, cache, rotationState[0]);
                    break;
                case 5:
                    ImageConvert.NV21BufferToI420Rotate(yBuffer, vBuffer, cache, pictureWidth, pictureHeight, rotationState[0]);
                    break;
                default:
                    // 不支持的类型
                    LoggerUtil.e(TAG, new String[]{"Unknown data type, please check it out!"});
                    WHLog.logic("camera", "Unknown data type, this must be an unsupported device!");
                    break;
            }

            // The raw array is returned only after the conversion has read it.
            dispatchRaw(data, cameraID, cameraType);

            // A null buffer from the pool ends the frame here, with nothing delivered.
            if (null == cache) {
                return;
            }

            byte[] picture = cache;
            // Mirroring takes a second pooled buffer; the mirrored copy replaces cache, which goes
            // back to the pool at once.
            if (isMirror(cameraID, cameraType)) {
                picture = ByteArrayPoolManager.getInstance().acquire(key, length);
                ImageConvert.I420Mirror(cache, picture, pictureWidth, pictureHeight);
                ByteArrayPoolManager.getInstance().release(key, cache);

                if (null == picture) {
                    return;
                }
            }

            // Photos get the same rotated and mirrored picture as the other receivers; setFrame
            // copies it, so the buffer can still be passed on.
            dispatchPhoto(cameraID, cameraType, pictureWidth, pictureHeight, picture);

            // The callback branch never reaches the adapter; with no callback set the buffer goes
            // back to the pool.
            if (useCameraData) {
                LocalDataCallback callback = getCallback();
                if (null != callback) {
                    callback.onLocalData(cameraID, cameraType, picture, picture.length, pictureWidth,
                            pictureHeight, canTransform, fps);
                } else {
                    ByteArrayPoolManager.getInstance().release(key, picture);
                }

                return;
            }

            // The buffer moves to the adapter when one exists; otherwise it goes back to the pool
            // here.
            if (!dispatchToConsumers(cameraID, cameraType, picture, pictureWidth, pictureHeight, length, canPicture)) {
                ByteArrayPoolManager.getInstance().release(key, picture);
            }
        }

        /**
         * Wraps the picture in a MediaPacket whose StreamInfo is filled as below: codec 3, width
         * and bitrate 0, enabled from the mirror argument (canPicture at the call), height from
         * pictureWidth, frameRate from pictureHeight and keyFrameInterval from length. Returns
         * false when this camera has no adapter.
         */
        private boolean dispatchToConsumers(int cameraID, int cameraType, byte[] data,
                                            int pictureWidth, int pictureHeight, int length, boolean mirror) {
            CameraDataAdapter consumer = getConsumer(cameraID, cameraType);
            if (null != consumer) {
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.codec = 3;
                streamInfo.width = (short)0;

                streamInfo.bitrate = 0;

                streamInfo.enabled = mirror;
                streamInfo.height = (short) pictureWidth;
                streamInfo.frameRate = (short) pictureHeight;

                // 将整个数据的长度放进去
                streamInfo.keyFrameInterval = length;

                MediaPacket packet = new MediaPacket();
                packet.payload = data;
                packet.info = streamInfo;
                packet.length = length;

                consumer.addFrame(packet);
                return true;
            }

            return false;
        }

        /**
         * Hands the frame array back through returnBuffer only to a type 0 CameraStream or
         * CameraVideoStream; other devices get nothing back.
         */
        private void dispatchRaw(byte[] data, int cameraID, int cameraType) {
            // 如果不是camera类型，则不用处理
            if (cameraType != 0) {
                return;
            }

            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                if (camera instanceof CameraStream) {
                    ((CameraStream) camera).returnBuffer(data);
                } else if (camera instanceof CameraVideoStream) {
                    ((CameraVideoStream) camera).returnBuffer(data);
                }
            } finally {
                camerasLock.unlock();
            }
        }

        /**
         * Combines the stored data angle with the frame's dataAngle and the orientation from
         * OrientationDetector. Example for dataType 0: stored angle 90, dataAngle 90, orientation
         * 270 gives (90 - 270 + 360) % 360 = 180, then addAngle(90, 180) = 270. dataType 1 adds
         * the orientation instead, and other types use the stored angle alone.
         */
        private void updateRotation(int cameraID, int cameraType, int dataType, int dataAngle) {
            // 第一个表示旋转角度，第二个表示旋转角度是否发生了变化
            rotationState[0] = 0;
            rotationState[1] = 0;

            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);

            int angle = OrientationDetector.getAngle();
            rotationState[0] = getDataAngle(cameraID, cameraType);

            Integer lastAngle = lastAngles.get(key);
            // First frame for this key: marked as changed, and the current orientation stands in
            // for the missing last rotation.
            if (null == lastAngle) {
                lastAngle = angle;

                rotationState[1] = 1;
            }

            if (dataType == 0) {
                int value = ((dataAngle - angle + 360) % 360);
                rotationState[0] = addAngle(rotationState[0], value);
            } else if (dataType == 1) {
                int value = (dataAngle + angle) % 360;
                rotationState[0] = addAngle(rotationState[0], value);
            } else {
                rotationState[0] = addAngle(rotationState[0], 0);
            }

            // A rotation is stored in lastAngles only when it differs from the last one or is the
            // first for the key.
            if (lastAngle != rotationState[0]) {
                rotationState[1] = 1;
            }

            if (rotationState[1] == 1) {
                lastAngles.put(key, rotationState[0]);
            }
        }

        /**
         * Checks the camera is open, then replaces any earlier task for the key. lastPhotoTime is
         * set to 0, so the first valid frame after this call is captured at once unless the
         * interval exceeds the current epoch time in ms.
         */
        int queuePhoto(final int cameraID, final int cameraType, final boolean repeat, long interval,
                       final ITakePhotoCallback callback) {
            camerasLock.lock();
            try {
                CameraDevice2 camera = findCamera(cameraID, cameraType);
                if (null == camera) {
                    return -4425;
                }
            } finally {
                camerasLock.unlock();
            }

            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);

            photoLock.lock();
            try {
                photoTasks.remove(key);

                TakePhotoTask task = new TakePhotoTask(cameraID, cameraType, callback, repeat);
                photoTasks.put(key, task);

                photoIntervals.put(key, interval);
                lastPhotoTime.put(key, 0L);
            } finally {
                photoLock.unlock();
            }

            return 0;
        }

        /**
         * Runs for every delivered frame and queues the task on a work thread when at least
         * interval ms have passed since the last queued capture. Example with interval 1000: after
         * a capture at t=0, frames at 400 and 900 are skipped and the one at 1000 is taken.
         */
        void dispatchPhoto(int cameraID, int cameraType, int pictureWidth, int pictureHeight,
                           byte[] picture) {
            String key = UsbCameraManager.buildPoolKeySuffix(cameraID, cameraType);

            photoLock.lock();
            try {
                TakePhotoTask task = photoTasks.get(key);
                if (null == task) {
                    return;
                }

                Long interval = photoIntervals.get(key);
                if (null == interval) {
                    interval = 0L;
                }

                long nowTime = System.currentTimeMillis();
                Long lastTime = lastPhotoTime.get(key);
                // A missing last time counts as now, so that frame is skipped unless the interval
                // is 0 or less.
                if (null == lastTime) {
                    lastTime = nowTime;
                }

                // 没有达到时间间隔，则不进行截图
                if (nowTime - lastTime < interval) {
                    return;
                }

                task.setFrame(pictureWidth, pictureHeight, picture);

                // The same task object is queued each time; its run converts whatever frame
                // setFrame stored last.
                WorkThreadManager.queueEvent(task);

                lastPhotoTime.put(key, nowTime);
            } finally {
                photoLock.unlock();
            }
        }
    }

    /**
     * Serialises camera control on one looper thread: each request type maps to one CameraCore
     * call. It keeps only a weak reference to the core and ignores messages once MSG_CAMERA_QUIT
     * has cleared it.
     */
    private static class CameraHandler extends Handler {
        static final int MSG_CAMERA_OPEN = 110;
        static final int MSG_CAMERA_OPEN_ON = 102;

        static final int MSG_CAMERA_CLOSE = 103;

        static final int MSG_CAMERA_CLOSE_ALL = 104;
        static final int MSG_CAMERA_SET_PARAM = 105;
        static final int MSG_CAMERA_SET_SURFACE = 106;

        // 暂停渲染和继续渲染
        static final int MSG_CAMERA_PAUSE = 107;
        static final int MSG_CAMERA_RESUME = 108;

        static final int MSG_CAMERA_ERROR = 109;

        static final int MSG_CAMERA_QUIT = 101;

        WeakReference<CameraCore> coreRef;

        /**
         * True only when CameraCore.run prepared the looper itself; then MSG_CAMERA_QUIT also
         * quits it.
         */
        boolean ownLooper = false;

        /**
         * The no-argument super binds to the current thread's looper, which run has just prepared.
         */
        CameraHandler(CameraCore core) {
            super();
            this.coreRef = new WeakReference<>(core);
            this.ownLooper = true;
        }

        CameraHandler(CameraCore core, Looper looper) {
            super(looper);
            this.coreRef = new WeakReference<>(core);
        }

        /**
         * Queued behind earlier requests, so those run before the cameras close.
         */
        void stopCore() {
            sendEmptyMessage(MSG_CAMERA_QUIT);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // getData gives an empty Bundle when none was set, so getInt yields 0 for messages
            // sent without one.
            Bundle bundle = msg.getData();

            CameraCore core = coreRef.get();
            if (null == core) {
                return;
            }

            int cameraID;
            int cameraType;

            switch (msg.what) {
                // Closes each camera that doesn't match (-1, -1), drops all queued messages
                // including a pending start timeout, then clears the core reference so anything
                // still delivered stops at the null check.
                case MSG_CAMERA_QUIT:
                    core.closeAll();

                    removeCallbacksAndMessages(null);

                    coreRef.clear();

                    // 由核心自行创建的looper在此退出
                    if (ownLooper) {
                        getLooper().quit();
                    }
                    break;
                case MSG_CAMERA_OPEN_ON:
                    core.startCamera((CameraInfo) msg.obj,true);
                    break;
                case MSG_CAMERA_CLOSE:
                    cameraID = bundle.getInt("camera_id");
                    cameraType = bundle.getInt("camera_type");

                    // Closing the camera being started also ends the start tracking and cancels
                    // its timeout; no start result reaches the callback for it.
                    if (core.isStartingCamera(cameraID, cameraType)) {
                        core.resetStarting();

                        removeMessages(MSG_CAMERA_ERROR);
                    }

                    core.closeCamera(cameraID, cameraType);
                    break;
                case MSG_CAMERA_CLOSE_ALL:
                    core.closeAll();
                    break;
                case MSG_CAMERA_SET_PARAM:
                    cameraID = bundle.getInt("camera_id");
                    cameraType = bundle.getInt("camera_type");
                    int size = bundle.getInt("camera_size");
                    int fps = bundle.getInt("camera_fps");
                    int previewRotate = bundle.getInt("camera_preview_rotate");

                    core.applyCameraParams(cameraID, cameraType, size, fps, previewRotate);
                    break;
                case MSG_CAMERA_SET_SURFACE:
                    cameraID = bundle.getInt("camera_id");
                    cameraType = bundle.getInt("camera_type");

                    core.applySurface(cameraID, cameraType, (WHSurfaceView) msg.obj);
                    break;
                case MSG_CAMERA_PAUSE:
                    cameraID = bundle.getInt("camera_id");
                    cameraType = bundle.getInt("camera_type");

                    core.pauseCamera(cameraID, cameraType);
                    break;
                case MSG_CAMERA_RESUME:
                    cameraID = bundle.getInt("camera_id");
                    cameraType = bundle.getInt("camera_type");

                    core.resumeCamera(cameraID, cameraType);
                    break;
                // Sent only by onFrameInfo, delayed 5000 ms; any notifyError removes a queued one
                // first.
                case MSG_CAMERA_ERROR:
                    cameraID = bundle.getInt("camera_id");
                    cameraType = bundle.getInt("camera_type");

                    // 5秒内未收到稳定数据，按失败关闭
                    core.notifyError(-1, cameraID, cameraType);
                    break;
                case MSG_CAMERA_OPEN:
                    core.startCamera((CameraInfo) msg.obj,false);
                    break;
                default:
                    break;
            }
        }
    }
}
