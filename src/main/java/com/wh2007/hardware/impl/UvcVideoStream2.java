/*
 * Drives one UVC camera through the serenegiant UVCCamera library. It opens the device from a USB
 * control block, matches the device's resolutions against WHVideoSize codes, shows the preview on
 * a WHSurfaceView and forwards throttled frame bytes to a FrameCallback sink. A caller opens with
 * openWithSurface, which also creates a buffer pool keyed by camera id, type and data mode; stop()
 * starts the preview and release() stops it. open() can change fps or resolution on a live camera,
 * and close() tears everything down. Surface create and destroy events become messages 107 and 108
 * on a background Handler, and errors reach the sink through onFrameRate.
 */
package com.wh2007.hardware.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.wh2007.base.log.WHLog;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.inter.CameraDevice2;
import com.wh2007.hardware.inter.FrameCallback;
import com.wh2007.include.WHVideoSize;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the camera, native frame and surface callback interfaces in one object, so the same
 * instance is registered with UVCCamera for frames and with each bound view for surface events.
 */
public class UvcVideoStream2 implements CameraDevice2, IFrameCallback, ISurfaceViewCallback {


    //current camera id
    private int cameraId = -1;
    //current camera type
    private int cameraType = 1;
    //current camera size
    private int videoSize = -1;
    //the value of resolution
    private int width = 0;
    //the value of resolution
    private int height = 0;
    //frame rate
    private int fps = 0;
    //camera facing, 1 is front
    private int facing = 0;
    //interval time(ms)
    private long frameIntervalMs = 0;
    //last frame timestamp(ms)
    private long lastFrameTime = 0;

    //pool of the data stream: true: camera data pool, false: draw data pool
    private volatile boolean cameraDataMode = true;
    //camera open status
    private boolean cameraClosed = true;
    //preview is running
    private boolean previewing = false;
    //the first frame flag passed to the sink
    private boolean firstFrame = true;


    //uvc camera object
    private UVCCamera uvcCamera = null;
    //support the camera sizes list
    private ArrayList<Integer> supportedSizes = null;
    //current surface view
    private WHSurfaceView surfaceView = null;
    //old surface view
    private WHSurfaceView previousSurfaceView = null;
    //call back object
    private FrameCallback previewSink = null;


    //the lock of handler
    private ReentrantLock handlerLock = new ReentrantLock();
    //the lock of stateParams
    private ReentrantLock stateLock = new ReentrantLock();
    //the lock of sink object
    private ReentrantLock sinkLock = new ReentrantLock();

    //states operation handler
    private Handler backgroundHandler;

    /**
     * Package-private; a null handler throws at once, since the surface callbacks post their
     * events to it and report -4424 when it is missing.
     */
    UvcVideoStream2(Handler handler) {

        if (handler == null) {
            throw new NullPointerException("UVCVideoStream Background Thread Handler can't be null !");
        }
        setHandler(handler);
    }

    /**
     * close current camera
     */
    private void closeCamera() {

        try {
            if (uvcCamera != null) {
                // Stops the preview first through release(), which returns early when not
                // previewing. uvcCamera and cameraClosed change only after close and destroy
                // succeed; an exception is logged and leaves both as they were.
                release();
                uvcCamera.close();
                uvcCamera.destroy();
                uvcCamera = null;
                cameraClosed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e("UVC", new String[]{"close uvc camera failed:" + e.toString()});
        }
    }

    /**
     * Reads the handler under handlerLock; it is null after close(), and callers must check for
     * that.
     */
    private Handler getHandler() {

        handlerLock.lock();

        try {

            return backgroundHandler;

        } finally {

            handlerLock.unlock();
        }
    }

    /**
     * Sink reads use sinkLock only; callers take a snapshot and then call the sink outside this
     * lock.
     */
    private FrameCallback getSink() {

        sinkLock.lock();

        try {

            return previewSink;

        } finally {

            sinkLock.unlock();
        }
    }


    /**
     * Also called from the UI-thread runnable in openWithSurface while stateLock is already held;
     * ReentrantLock lets the same thread lock it again.
     */
    private boolean isPreviewing() {

        boolean result;

        stateLock.lock();

        try {

            result = previewing;

        } finally {

            stateLock.unlock();
        }

        return result;
    }

    /**
     * pass camera id and type to the sink
     */
    private void notifySink() {

        int tmpCameraId;
        int tmpCameraType;
        // Snapshots id and type under the state lock and calls onFrameInfo outside it; with no
        // sink set nothing is sent.
        stateLock.lock();

        try {

            tmpCameraId = cameraId;
            tmpCameraType = cameraType;

        } finally {

            stateLock.unlock();
        }

        FrameCallback tmpSink = getSink();

        if (tmpSink == null) {
            return;
        }

        tmpSink.onFrameInfo(tmpCameraId, tmpCameraType);
    }

    /**
     * A null argument clears the sink, after which frames, info and errors are dropped.
     */
    private void setSink(FrameCallback frameCallback) {

        sinkLock.lock();

        try {

            previewSink = frameCallback;

        } finally {

            sinkLock.unlock();
        }
    }

    /**
     * The pool key is built with the same prefix, builder and data mode as in openWithSurface, so
     * it targets the pool created there. The camera is closed after the lock is released, and the
     * handler is cleared last, so later surface events report -4424.
     */
    @Override
    public void close() {

        stateLock.lock();

        try {

            if (supportedSizes != null) {
                supportedSizes.clear();
                supportedSizes = null;
            }

            if (surfaceView != null) {
                surfaceView.removeCallback(this);
            }

            surfaceView = null;

            // Data mode picks between two key schemes: the camera-data prefix with
            // buildPoolKeySuffix, or the draw prefix with buildPoolKey.
            if (cameraDataMode) {

                String poolKey = "pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(cameraId, cameraType);

                UsbCameraManager.destroyPool(poolKey);

            } else {
                String poolKey = "pool_key_data_draw_" + UsbCameraManager.buildPoolKey(cameraId, cameraType);

                UsbCameraManager.destroyPool(poolKey);
            }

        } finally {

            stateLock.unlock();
        }

        //close camera
        closeCamera();

        //clear handler
        setHandler(null);
    }

    /**
     * Returns a copy so callers cannot change the internal list; before configuration or after
     * close() the result is empty rather than null.
     */
    @Override
    public ArrayList<Integer> getSupportedSizes() {

        ArrayList<Integer> tmpSizes;

        stateLock.lock();

        try {

            if (supportedSizes == null) {

                tmpSizes = new ArrayList<>();

            } else {

                tmpSizes = new ArrayList<>(supportedSizes);
            }

        } finally {

            stateLock.unlock();
        }

        return tmpSizes;
    }

    /**
     * Returns a constant 0 without querying the device.
     */
    @Override
    public int getBrightness() {
        return 0;
    }

    /**
     * Stops the preview and restores the previously bound view. The previewing flag is cleared
     * first under the lock, so a second call returns at once; if the camera is gone or closed it
     * returns after clearing the flag without touching the device.
     */
    @Override
    public void release() {

        //if not previewing
        stateLock.lock();

        try {

            if (!previewing) {
                return;
            }

            previewing = false;

        } finally {

            stateLock.unlock();
        }

        if (uvcCamera == null) {

            return;
        }

        if (cameraClosed) {

            return;
        }

        try {

            LoggerUtil.e("UVC", new String[]{"stopPreview"});

            // A failed stopPreview is reported to the sink as -4516 and logged, but the view
            // cleanup below still runs.
            uvcCamera.stopPreview();

        } catch (Exception ex) {

            ex.printStackTrace();

            //notify to back
            notifyError(-4516);

            String errMsg = "stop uvc camera preview failed!";

            LoggerUtil.e("UVC", new String[]{errMsg});
            WHLog.logic("camera", errMsg);
        }

        stateLock.lock();

        try {

            // This instance stops listening to the old view's surface events before that view is
            // shown again.
            if (previousSurfaceView != null) {
                previousSurfaceView.removeCallback(this);
            }

        } finally {

            stateLock.unlock();
        }

        // Visibility changes run on the UI thread; the previous view, hidden when a new view was
        // bound, is made visible and then forgotten.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {

                stateLock.lock();

                try {

                    if (previousSurfaceView != null) {
                        previousSurfaceView.setVisibility(View.VISIBLE);
                    }

                    previousSurfaceView = null;

                } finally {

                    stateLock.unlock();
                }
            }
        });
    }

    /**
     * Returns cameraType, read under the state lock.
     */
    @Override
    public int getFps() {

        stateLock.lock();

        try {

            return cameraType;

        } finally {

            stateLock.unlock();
        }
    }

    /**
     * Returns facing under the state lock; facing is never assigned in this class, so this is 0.
     */
    @Override
    public int getZoom() {

        stateLock.lock();

        try {

            return facing;

        } finally {

            stateLock.unlock();
        }
    }

    /**
     * Called by the camera library for each frame once stop() has registered this object with
     * setFrameCallback.
     */
    @Override
    public void onFrame(ByteBuffer frame) {

        if ((frame == null) || (frame.remaining() == 0)) {
            return;
        }

        // Copies the remaining bytes into a fresh array, which advances the buffer's position; the
        // sink receives its own array, not the library's buffer.
        byte[] videoBuff = new byte[frame.remaining()];

        frame.get(videoBuff);

        if (videoBuff.length == 0) {
            return;
        }

        // Exceptions from the sink or the slot update are printed and that frame is lost; later
        // frames are still handled.
        try {

            // Worked example: at 15 fps the interval is 1000 / 15 = 66 ms; a frame 70 ms after the
            // last slot is sent, one 40 ms after it is dropped.
            long nowTime = System.currentTimeMillis();

            // Throttles delivery to the sink: a frame is sent only if at least frameIntervalMs
            // have passed since the last delivery slot, and frames in between are dropped. Slots
            // advance by frameIntervalMs so the rate does not drift, and restart from now after a
            // gap of two intervals or more.
            // lastFrameTime is seeded at open, so the first frame can also be held back.
            if (nowTime - this.lastFrameTime >= frameIntervalMs) {

                sendFrame(videoBuff, videoBuff.length);

                lastFrameTime = CameraDevice2.nextFrameSlot(lastFrameTime, nowTime, frameIntervalMs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPreviewCallback(FrameCallback frameCallback) {
        setSink(frameCallback);
    }

    /**
     * Forwards surface creation to the background handler as message 107, with the current camera
     * id and type in the bundle; the holder itself is not passed on. Without a handler, -4424 goes
     * to the sink instead.
     */
    @Override
    public void surfaceCreated(int count, SurfaceHolder holder) {

        int tmpCameraId;
        int tmpCameraType;
        stateLock.lock();

        try {

            tmpCameraId = cameraId;
            tmpCameraType = cameraType;

        } finally {

            stateLock.unlock();
        }

        Handler handler = getHandler();

        if (handler == null) {
            notifyError(-4424);
            return;
        }

        Bundle bn = new Bundle();
        Message msg = handler.obtainMessage();

        msg.what = 107;

        bn.putInt("camera_id", tmpCameraId);
        bn.putInt("camera_type", tmpCameraType);

        msg.setData(bn);

        handler.sendMessage(msg);
    }

    /**
     * Size changes are ignored; the preview size is set only in configureCamera.
     */
    @Override
    public void surfaceChanged(int count, SurfaceHolder holder, int left, int top, int right) {

    }

    /**
     * Same as surfaceCreated but sends message 108.
     */
    @Override
    public void surfaceDestroyed(int count, SurfaceHolder holder) {

        int tmpCameraId;
        int tmpCameraType;
        stateLock.lock();

        try {

            tmpCameraId = cameraId;
            tmpCameraType = cameraType;

        } finally {

            stateLock.unlock();
        }

        Handler handler = getHandler();

        if (handler == null) {

            //notify to back
            notifyError(-4424);
            return;
        }

        Bundle bn = new Bundle();
        Message msg = handler.obtainMessage();

        msg.what = 108;

        bn.putInt("camera_id", tmpCameraId);
        bn.putInt("camera_type", tmpCameraType);

        msg.setData(bn);

        handler.sendMessage(msg);
    }

    /**
     * Needs an opened camera, else -4425. It rebuilds supportedSizes from the device list, then
     * picks width, height and videoSize, and returns -4423 when any of them is still unset.
     */
    private int configureCamera(int expectVideoSize) {

        // preview size
        if (uvcCamera == null) {
            return -4425;
        }

        List<Size> sizes = uvcCamera.getSupportedSizeList();

        //load the support list
        loadSupportedSizes(sizes);

        //load video size and resolution
        chooseVideoSize(sizes, expectVideoSize);

        if (width == 0 || height == 0 || videoSize == -1) {

            return -4423;
        }

        //set preview size
        String infMsg = "width: " + width + " height: " + height;

        LoggerUtil.e("UVC", new String[]{infMsg});

        // Sets the preview size, resets and enables auto focus and auto white balance, then calls
        // updateCameraParams.
        uvcCamera.setPreviewSize(width, height);

        uvcCamera.resetFocus();
        uvcCamera.setAutoFocus(true);

        uvcCamera.resetWhiteBlance();
        uvcCamera.setAutoWhiteBlance(true);

        uvcCamera.updateCameraParams();

        //the first frame flag;
        firstFrame = true;

        return 0;
    }

    /**
     * Returns the current video size code, read under the state lock.
     */
    @Override
    public int getCameraId() {

        stateLock.lock();

        try {

            return videoSize;

        } finally {

            stateLock.unlock();
        }
    }

    /**
     * Returns the current camera id, read under the state lock.
     */
    @Override
    public int getResolution() {

        stateLock.lock();

        try {

            return cameraId;

        } finally {

            stateLock.unlock();
        }
    }

    /**
     * True only when both id and type equal those this instance was opened with; before any open
     * cameraId is -1.
     */
    @Override
    public boolean isSupported(int cameraId, int cameraType) {

        stateLock.lock();

        try {

            return (this.cameraId == cameraId && this.cameraType == cameraType);

        } finally {

            stateLock.unlock();
        }
    }

    /**
     * Opens the camera and binds its first view. An id below 0, a null view or a null control
     * block is rejected with -4426 before any state changes.
     */
    @Override
    public int openWithSurface(int videoSize, int fps, int frameRate, WHSurfaceView view,
                               int id, int type, USBMonitor.UsbControlBlock usbControlBlock, boolean dataMode) {

        if (id < 0 || view == null || usbControlBlock == null) {

            LoggerUtil.e("UVC", new String[]{"uvc camera params illegal"});
            notifyError(-4426);

            return -4426;
        }

        int resultCode;

        stateLock.lock();

        try {

            int tmpFps;

            // fps is clamped to 10..30 and turned into a whole-millisecond interval: 5 becomes 10
            // (100 ms), 24 stays 24 (41 ms), 60 becomes 30 (33 ms).
            if (fps < 10) {
                tmpFps = 10;
            } else if (fps > 30) {
                tmpFps = 30;
            } else {
                tmpFps = fps;
            }

            this.fps = tmpFps;

            frameIntervalMs = 1000 / this.fps;
            this.videoSize = videoSize;
            this.cameraId = id;
            this.cameraType = type;

            this.cameraDataMode = dataMode;

            // Seeding lastFrameTime here makes onFrame's throttle count from the moment of
            // opening.
            this.lastFrameTime = System.currentTimeMillis();

            //open camera(use the driver)
            resultCode = openUvcCamera(videoSize, usbControlBlock);

            // On failure the code goes to the sink and is returned; the fields set above keep
            // their new values and no view is attached.
            if (resultCode != 0) {

                notifyError(resultCode);
                return resultCode;
            }

            // cameraClosed drops only after a successful open, which lets stop() and release() act
            // on the device.
            cameraClosed = false;

            this.surfaceView = view;
            this.surfaceView.addCallback(this);


            // By now configureCamera has overwritten videoSize with the chosen code, so the pool
            // is created for that size; the key matches the one close() builds.
            if (dataMode) {

                String poolKey = "pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(this.cameraId, this.cameraType);
                UsbCameraManager.createPool(poolKey, this.videoSize);

            } else {
                String poolKey = "pool_key_data_draw_" + UsbCameraManager.buildPoolKey(this.cameraId, this.cameraType);

                UsbCameraManager.createPool(poolKey, this.videoSize);
            }

        } catch (Exception e) {
            // Any exception while opening or creating the pool is reported and returned as -4516;
            // the finally block still releases the lock.
            e.printStackTrace();
            notifyError(-4516);
            return -4516;
        } finally {
            stateLock.unlock();
        }

        // On the UI thread the previous view is hidden. If preview has not started, the new view
        // is hidden and shown again in a runnable queued with post, so it runs in a later UI pass.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {

                stateLock.lock();

                try {

                    if (previousSurfaceView != null) {
                        previousSurfaceView.setVisibility(View.INVISIBLE);
                    }

                    if ((surfaceView == null) || isPreviewing()) {
                        return;
                    }

                    surfaceView.post(new Runnable() {
                        @Override
                        public void run() {

                            if (surfaceView != null) {
                                surfaceView.setVisibility(View.INVISIBLE);
                                surfaceView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                } finally {

                    stateLock.unlock();
                }
            }
        });

        //notify the sink
        notifySink();

        return 0;
    }

    /**
     * Starts the preview on the current view. previewing is set before the device is touched, so a
     * second call returns at once; it is cleared again only if startPreview throws.
     */
    @Override
    public void stop() {

        stateLock.lock();

        try {

            if (previewing) {
                return;
            }

            previewing = true;

        } finally {

            stateLock.unlock();
        }

        if (cameraClosed) {

            return;
        }

        if (uvcCamera == null) {

            //receive the error code
            notifyError(-4425);
            return;
        }

        // -4422 is sent to the sink when no view is bound.
        if (surfaceView == null) {

            notifyError(-4422);
            return;
        }

        try {

            LoggerUtil.e("UVC", new String[]{"startPreview"});

            // The preview is drawn to the bound view's holder, and this object is registered as
            // frame callback before startPreview is called.
            uvcCamera.setPreviewDisplay(surfaceView.getHolder());

            uvcCamera.setFrameCallback(this, 2);
            uvcCamera.startPreview();

            //the first frame flag;
            firstFrame = true;

        } catch (Exception ex) {

            // On failure the flag is reset so a later stop() can try again, and -4516 goes to the
            // sink.
            ex.printStackTrace();

            stateLock.lock();

            try {

                previewing = false;

            } finally {

                stateLock.unlock();
            }
            //notify to back
            notifyError(-4516);

            String errMsg = "start uvc camera preview failed!";

            LoggerUtil.e("UVC", new String[]{errMsg});
            WHLog.logic("camera", errMsg);
        }
    }

    /**
     * Refuses to open twice (-4429) and needs a control block (-5510). A non-zero configuration
     * code is returned as is; an exception closes and destroys the camera, nulls it and returns
     * -4516.
     */
    private int openUvcCamera(int videoSize, USBMonitor.UsbControlBlock ctrlBlock) {

        if (uvcCamera != null) {

            return -4429;
        }

        if (ctrlBlock == null) {

            return -5510;
        }

        try {

            //create uvc camera
            uvcCamera = new UVCCamera();
            uvcCamera.open(ctrlBlock);

            int resultCode = configureCamera(videoSize);

            if (resultCode != 0) {
                return resultCode;
            }

            //log info
            String infoMsg = (facing == 1 ? "Front" : "Back") + "UVC Camera:" + cameraId + " Open " + "OK!!";

            LoggerUtil.e("UVC", new String[]{infoMsg});

            return 0;

        } catch (Exception e) {

            try {
                if (uvcCamera != null) {
                    uvcCamera.close();
                    uvcCamera.destroy();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            uvcCamera = null;
            e.printStackTrace();
            //log error
            String errorMsg = "UVC Camera:" + cameraId + " Open error!!" + " reason: " + e.toString();
            LoggerUtil.e("UVC", new String[]{errorMsg});
            WHLog.writeLog(4, 103, "camera", "camera open error!!");

            return -4516;
        }
    }

    /**
     * choose the preview size
     *
     * @param sizes the sizes list
     * @param size  the size parameters
     */
    private void chooseVideoSize(List<Size> sizes, int size) {

        WHVideoSize tmpSize = WHVideoSize.getWHVideoSize(size);

        // With a requested code, the device list is searched for an exact width and height match.
        // Without a match, or when -1 is given, the first supportedSizes entry, the lowest code
        // after sorting, is used. For example, a code the device lacks, with supportedSizes [2,
        // 5], picks code 2 and its dimensions.
        if (size != -1) {

            int sourceWidth = tmpSize.width;
            int expectHeight = tmpSize.height;

            // This sets the field, since the loop variable declared below shadows it. An empty
            // supported list therefore leaves -1, and configureCamera fails with -4423.
            videoSize = -1;
            for (Size videoSize : sizes) {
                if (videoSize.width == sourceWidth && videoSize.height == expectHeight) {

                    width = videoSize.width;
                    height = videoSize.height;
                    this.videoSize = size;

                    return;
                }
            }

            //fall back to the first supported size
            if (supportedSizes == null || supportedSizes.size() == 0) {

                LoggerUtil.e("UVC", new String[]{"resolutions got failed !!"});
                return;
            }

            tmpSize = WHVideoSize.getWHVideoSize(supportedSizes.get(0));

            width = tmpSize.width;
            height = tmpSize.height;

            // videoSize is recomputed from the chosen dimensions rather than copied from the list
            // entry.
            videoSize = WHVideoSize.getVideoSize(width, height);

        } else {

            // With -1 and no supported sizes, width, height and videoSize keep their earlier
            // values.
            if (supportedSizes == null || supportedSizes.size() == 0) {

                LoggerUtil.e("UVC", new String[]{"resolutions got failed !!"});
                return;
            }

            tmpSize = WHVideoSize.getWHVideoSize(supportedSizes.get(0));

            width = tmpSize.width;
            height = tmpSize.height;

            videoSize = WHVideoSize.getVideoSize(width, height);
        }
    }

    /**
     * update the sizes
     *
     * @param sizes the current device sizes list
     */
    private void loadSupportedSizes(List<Size> sizes) {

        // Reuses the list across reconfigurations, clearing it first.
        if (supportedSizes == null) {

            supportedSizes = new ArrayList<>();

        } else {

            supportedSizes.clear();
        }

        WHVideoSize videoSize;
        for (Size size : sizes) {

            // Each device size is compared with the WHVideoSize entries for codes 7 down to 0, and
            // the size code of each matching entry is kept. Sizes with no entry are skipped, and a
            // size the device lists twice is kept twice.
            for (int i = 7; i > -1; --i) {

                videoSize = WHVideoSize.getWHVideoSize(i);

                if (videoSize.width == size.width && videoSize.height == size.height) {

                    supportedSizes.add(videoSize.size);
                }
            }
        }

        // sort ascending
        for (int i = supportedSizes.size() - 1; i > 0; --i) {

            // Bubble sort: each pass moves the largest remaining code to index i, so [5, 2, 7]
            // becomes [2, 5, 7]. chooseVideoSize relies on index 0 holding the lowest code.
            int j = 0;

            while (j < i) {

                if (supportedSizes.get(j + 1) < supportedSizes.get(j)) {

                    Integer value = supportedSizes.get(j);

                    supportedSizes.set(j, supportedSizes.get(j + 1));
                    supportedSizes.set(j + 1, value);
                }

                j++;
            }
        }
    }

    /**
     * Changes fps, video size or both on an opened camera; -1 for either keeps the current value,
     * and 0 is returned at once when nothing changes. Here fps has only a lower bound of 10, so 60
     * gives a 16 ms interval.
     */
    @Override
    public int open(int videoSize, int fps, int frameRate) {

        if (uvcCamera == null) {

            return -4425;
        }

        stateLock.lock();
        try {

            int tmpFps = fps;
            int tmpVideoSize = videoSize;

            if (tmpFps == -1) {
                tmpFps = this.fps;
            }

            if (tmpVideoSize == -1) {
                tmpVideoSize = this.videoSize;
            }

            if (this.videoSize == tmpVideoSize && this.fps == tmpFps) {

                return 0;
            }

            LoggerUtil.e("UVC", new String[]{"videoSize: " + tmpVideoSize + " fps: " + tmpFps});

            if (this.fps != tmpFps) {

                if (tmpFps < 10) {
                    tmpFps = 10;
                }

                this.fps = tmpFps;
                frameIntervalMs = 1000 / this.fps;
            }

            // A change of fps alone needs no restart, since only the throttle interval changed.
            if (this.videoSize == tmpVideoSize) {
                return 0;
            }

            // A size change stops the preview, reconfigures and restarts it through stop(), all
            // with stateLock held, which release() and stop() can take again because it is
            // reentrant. On a configuration error the preview stays stopped and the code is
            // returned.
            release();

            int resultCode = configureCamera(tmpVideoSize);

            if (resultCode == 0) {

                stop();

            } else {

                return resultCode;
            }

        } finally {

            stateLock.unlock();
        }

        return 0;
    }

    /**
     * Swaps in a new view while the camera is open; view must not be null, since addCallback is
     * called on it directly. The old view stays in previousSurfaceView until release() restores
     * and clears it.
     */
    @Override
    public int bindPreview(WHSurfaceView view) {


        if (uvcCamera == null) {

            return -4425;
        }

        stateLock.lock();

        try {

            previousSurfaceView = surfaceView;

            surfaceView = view;

            surfaceView.addCallback(this);

        } finally {

            stateLock.unlock();
        }

        // Same UI-thread hide and re-show as in openWithSurface, but done whether or not preview
        // is running.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {

                stateLock.lock();
                try {

                    if (previousSurfaceView != null) {
                        previousSurfaceView.setVisibility(View.INVISIBLE);
                    }

                    if (surfaceView != null) {

                        surfaceView.post(new Runnable() {
                            @Override
                            public void run() {

                                if (surfaceView != null) {
                                    surfaceView.setVisibility(View.INVISIBLE);
                                    surfaceView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                } finally {
                    stateLock.unlock();
                }
            }
        });

        return 0;
    }

    /**
     * Snapshots id, type, facing and fps under the lock; width, height and firstFrame are read
     * without it. firstFrame turns false only after a sink has received a frame, so it marks the
     * first delivery after configureCamera or stop() set it. The fixed 0 and null arguments fill
     * slots this source leaves empty.
     */
    private void sendFrame(final byte its[], final int len) {

        stateLock.lock();

        int tmpCameraId;
        int tmpCameraType;
        int tmpFacing;
        int tmpFps;

        try {

            tmpCameraId = cameraId;
            tmpCameraType = cameraType;
            tmpFacing = facing;
            tmpFps = fps;

        } finally {

            stateLock.unlock();
        }

        FrameCallback tmpCallback = getSink();

        if (tmpCallback != null) {
            tmpCallback.onFrameData(tmpCameraId, tmpCameraType, tmpFacing, 0, 0, its, null, null, null, len, width, height, tmpFps, firstFrame, cameraDataMode);

            this.firstFrame = false;

        }

    }

    /**
     * Returns the clamped fps under the state lock; it does not start the preview, which stop()
     * does.
     */
    @Override
    public int start() {

        stateLock.lock();

        try {

            return fps;

        } finally {

            stateLock.unlock();
        }
    }


    /**
     * Errors go to the sink's onFrameRate with the code first, then camera id and type; with no
     * sink they are dropped.
     */
    private void notifyError(int error) {

        int tmpCameraId;
        int tmpCameraType;
        stateLock.lock();
        try {

            tmpCameraId = cameraId;
            tmpCameraType = cameraType;

        } finally {

            stateLock.unlock();
        }

        FrameCallback tmpCallback = getSink();

        if (tmpCallback == null) {

            return;
        }

        tmpCallback.onFrameRate(error, tmpCameraId, tmpCameraType);
    }

    /**
     * Called with the constructor's handler and with null from close().
     */
    private void setHandler(Handler handler) {

        handlerLock.lock();

        try {

            backgroundHandler = handler;

        } finally {

            handlerLock.unlock();
        }
    }
}
