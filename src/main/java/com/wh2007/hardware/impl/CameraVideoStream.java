/*
 * Wraps the legacy android.hardware.Camera so that its preview frames reach a FrameCallback sink
 * as NV21 or YV12 byte buffers. openWithSurface checks permission and arguments, stores the
 * settings, opens and configures the camera (display orientation, preview size, focus, pixel
 * format, fps range), creates a UsbCameraManager pool and then calls stop(), which starts the
 * preview into a SurfaceTexture with one callback buffer. Each preview frame passes through
 * onPreviewFrame, which may throttle it, then through deliverFrame to the sink, and returnBuffer
 * hands it back to the camera. open() changes size, fps or rotation by stopping, reconfiguring and
 * restarting the preview. Failures reach the sink as negative codes through onFrameRate, and three
 * locks guard the settings and flags, the sink reference and the handler reference.
 */
package com.wh2007.hardware.impl;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.os.Handler;

import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.log.WHLog;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.inter.CameraDevice2;
import com.wh2007.hardware.inter.FrameCallback;
import com.wh2007.include.WHVideoSize;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AndroidCameraVideoStream
 */
public class CameraVideoStream implements CameraDevice2, Camera.PreviewCallback, Camera.ErrorCallback {
    /**
     * Index passed to Camera.open and Camera.getCameraInfo; openWithSurface fills it from its
     * facing argument, and getResolution returns it.
     */
    private int cameraId = -1;                              // current cameraId 摄像头id
    /**
     * Sent to the sink with every frame, open notice and error; getFps returns it and isSupported
     * compares against it.
     */
    private int channelIndex = 0;                           // current cameraIndex 摄像头index
    /**
     * WHVideoSize index of the active preview size; it stays -1 when chooseVideoSize finds no
     * size, and configureCamera then fails with -4423.
     */
    private int videoSize = -1;
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Always stored clamped to 10..30 by openWithSurface and open.
     */
    private int fps = 0;
    private int facing = 0;
    private int rotation = 0;
    /**
     * Copied from CameraInfo by configureCamera and passed unchanged to the sink with each frame.
     */
    private int orientation = 0;                            // camera mount orient
    /**
     * Minimum gap between delivered frames, 1000 / fps with integer division (66 at 15 fps); 0
     * turns throttling off.
     */
    private long frameIntervalMs = 0;
    /**
     * Start of the current delivery slot, seeded with the current time in openWithSurface.
     */
    private long lastFrameTime = 0;
    private Handler handler = null;

    /**
     * Picks which UsbCameraManager pool key prefix is used at open and close, and is forwarded
     * with each frame.
     */
    private volatile boolean useCameraData = true;          // 是否通过摄像头原始数据获取更新

    /**
     * Set by stop() from the format the camera reports; when neither flag is set, frames are only
     * handed back to the camera.
     */
    private boolean nv21Format = false;
    private boolean yv12Format = false;

    /**
     * True while no camera is open; openWithSurface clears it after a successful open and
     * releaseCamera sets it again, and stop() and release() do nothing while it is true.
     */
    private boolean released = true;
    /**
     * Guarded by stateLock; returnBuffer re-queues buffers only while it is true.
     */
    private boolean previewing = false;

    /**
     * Set after each configure and preview start, cleared once a sink has received a frame, so the
     * sink sees exactly one frame marked first per start.
     */
    private boolean firstFrame = true;

    private Camera camera = null;
    /**
     * WHVideoSize indices the camera can preview, sorted ascending by collectSupportedSizes.
     */
    private ArrayList<Integer> supportedVideoSizes = null;

    private SurfaceTexture surfaceTexture = null;
    private FrameCallback sink = null;

    /**
     * handlerLock and sinkLock each guard one reference only, so reading the sink never waits on
     * stateLock.
     */
    private ReentrantLock handlerLock = new ReentrantLock();
    /**
     * Guards the settings and preview flags; it is a ReentrantLock, so open() can hold it while
     * calling release() and stop(), which lock it again.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock sinkLock = new ReentrantLock();

    /**
     * A handler is required; onError posts its error report to this handler's thread.
     */
    CameraVideoStream(Handler handler) {
        if (handler == null) {
            throw new NullPointerException("VideoStream Background Thread Handler can't be null !");
        }

        setHandler(handler);
    }

    /**
     * Returns 0 on success or a negative code: -4429 when a camera is already open, -4433 when
     * getFacingType rejects the value, the configureCamera code on a configuration failure, and
     * -4516 when any step throws, with the camera freed in the last two cases.
     */
    private int openCameraDevice(int videoSize, int facing) {
        try {
            if (camera != null) {
                return -4429;
            }

            // The stored facing comes from getFacingType; the log below treats 1 as front.
            int cameraType = UsbCameraManager.getFacingType(facing);
            if (cameraType == -1) {
                return -4433;
            }

            this.facing = cameraType;
            // Opens by the cameraId field, which the caller has already set.
            camera = Camera.open(cameraId);

            // Camera-side errors are routed to onError.
            camera.setErrorCallback(this);

            // Reads the rotation and fps fields, so the caller must set them before this call.
            int result = configureCamera(videoSize, rotation, fps);
            if (result != 0) {
                releaseCamera();
                return result;
            }

            LoggerUtil.e("GLVS", new String[]{(this.facing == 1 ? "Front" : "Back") + " Camera:" + cameraId + " Open OK!!"});
        } catch (Exception e) {
            releaseCamera();
            // Cleared here as well, because releaseCamera only acts on a non-null camera and the
            // reference may be left set after a throw.
            camera = null;
            e.printStackTrace();
            LoggerUtil.e("GLVS", new String[]{"Camera:" + cameraId + " Open error!! reason: " + e.toString()});
            WHLog.writeLog(4, 103, "camera", "camera open error!!");
            return -4516;
        }

        return 0;
    }

    /**
     * 创建Surface纹理回调
     */
    private SurfaceTexture createSurfaceTexture() {
        // Any earlier texture is released first, so each preview start gets a fresh one; the
        // texture only gives the camera a preview target, while frames reach this class through
        // the buffer callback.
        releaseSurfaceTexture();

        surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return surfaceTexture;
    }

    /**
     * Stops the preview through release(), then frees the camera and marks it released; exceptions
     * are logged and not rethrown.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                // Must come before camera.release(), because it calls stopPreview on this same
                // camera.
                release();

                camera.release();
                camera = null;
                released = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e("GLVS", new String[]{"close camera failed:" + e.toString()});
        }
    }

    /**
     * Copies the reference under its lock, so the caller uses one consistent value without holding
     * the lock.
     */
    private Handler getHandler() {
        Handler handler;
        handlerLock.lock();
        try {
            handler = this.handler;
        } finally {
            handlerLock.unlock();
        }

        return handler;
    }

    private FrameCallback getSink() {
        FrameCallback packetSink;
        sinkLock.lock();
        try {
            packetSink = sink;
        } finally {
            sinkLock.unlock();
        }
        return packetSink;
    }

    private boolean isPreviewing() {
        boolean isPreviewing;
        stateLock.lock();
        try {
            isPreviewing = this.previewing;
        } finally {
            stateLock.unlock();
        }
        return isPreviewing;
    }

    /**
     * 通知数据回调接口Camera已经开启
     */
    private void notifySinkOpened() {
        // The ids are copied under stateLock and the sink is called after the lock is released, so
        // no lock is held while sink code runs.
        int cameraId, channel;
        stateLock.lock();
        try {
            cameraId = this.cameraId;
            channel = this.channelIndex;
        } finally {
            stateLock.unlock();
        }

        FrameCallback sink = getSink();
        if (sink == null) {
            return;
        }

        sink.onFrameInfo(cameraId, channel);
    }

    private void releaseSurfaceTexture() {
        // SurfaceTexture.isReleased exists only from Android O, so there the field is kept and
        // checked; older versions clear the field so the texture is released only once.
        if (DeviceUtil.isAndroidO()) {
            if (this.surfaceTexture != null && !surfaceTexture.isReleased()) {
                surfaceTexture.release();
            }
        } else {
            if (this.surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    private void setSink(FrameCallback sink) {
        sinkLock.lock();
        try {
            this.sink = sink;
        } finally {
            sinkLock.unlock();
        }
    }

    // returns the current video size index
    @Override
    public int getCameraId() {
        int cameraId;
        stateLock.lock();
        try {
            cameraId = this.videoSize;
        } finally {
            stateLock.unlock();
        }

        return cameraId;
    }

    @Override
    public int bindPreview(WHSurfaceView surfaceView) {
        // Always returns 0 without using the view.
        return 0;
    }

    @Override
    public void close() {
        stateLock.lock();
        // The pool key is rebuilt from useCameraData, cameraId and channelIndex, so these must
        // still hold the values openWithSurface used to create the pool.
        try {
            if (supportedVideoSizes != null) {
                supportedVideoSizes.clear();
                supportedVideoSizes = null;
            }

            if (useCameraData) {
                UsbCameraManager.destroyPool("pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(cameraId, channelIndex));
            } else {
                UsbCameraManager.destroyPool("pool_key_data_draw_" + UsbCameraManager.buildPoolKey(cameraId, channelIndex));
            }

        } finally {
            stateLock.unlock();
        }

        // Runs after stateLock is unlocked; release() inside it takes stateLock itself.
        releaseCamera();

        // With no handler, a later onError reports -4424 to the sink directly.
        setHandler(null);
    }

    @Override
    public int getResolution() {
        // Returns the cameraId field.
        int cameraId;
        stateLock.lock();
        try {
            cameraId = this.cameraId;
        } finally {
            stateLock.unlock();
        }

        return cameraId;
    }

    @Override
    public ArrayList<Integer> getSupportedSizes() {
        ArrayList<Integer> sizes;
        stateLock.lock();
        try {
            // A copy, so callers cannot change the internal list; an empty list is returned before
            // any configuration.
            sizes = supportedVideoSizes == null ? new ArrayList<>() : new ArrayList<>(supportedVideoSizes);
        } finally {
            stateLock.unlock();
        }

        return sizes;
    }

    // stops the camera preview
    @Override
    public void release() {
        // previewing is cleared under the lock first, so a second call returns at once.
        stateLock.lock();
        try {
            if (!previewing) {
                return;
            }
            previewing = false;
        } finally {
            stateLock.unlock();
        }

        if (camera == null) {
            return;
        }

        if (released) {
            return;
        }

        try {
            LoggerUtil.e("GLVS", new String[]{"stopPreview"});
            camera.stopPreview();
            // Detaches any preview display as well as stopping frames.
            camera.setPreviewDisplay(null);

            releaseSurfaceTexture();
        } catch (Exception e) {
            e.printStackTrace();
            // A stop failure reaches the sink as -4516.
            notifyError(-4516);

            LoggerUtil.e("GLVS", new String[]{"stop camera preview failed!"});
            WHLog.logic("camera", "stop camera preview failed!");
        } finally {
            // Runs even when stopping failed, so no further onPreviewFrame calls arrive with
            // buffers.
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    @Override
    public int getFps() {
        int fps;
        stateLock.lock();
        try {
            // Returns channelIndex; the stored frame rate is read by start().
            fps = this.channelIndex;
        } finally {
            stateLock.unlock();
        }

        return fps;
    }

    @Override
    public int getBrightness() {
        // Returns the rotation index 0..3, not a brightness value.
        int rotation;
        stateLock.lock();
        try {
            rotation = this.rotation;
        } finally {
            stateLock.unlock();
        }

        return rotation;
    }

    @Override
    public int getZoom() {
        // Returns the facing type from getFacingType.
        int facing;
        stateLock.lock();
        try {
            facing = this.facing;
        } finally {
            stateLock.unlock();
        }

        return facing;
    }

    @Override
    public void onError(int error, Camera camera) {
        // With no handler, -4424 is reported on the calling thread; otherwise -5536 is posted to
        // the handler's thread.
        if (getHandler() == null) {
            notifyError(-4424);
            return;
        }

        ThreadUtil.runInHandlerThread(getHandler(), new Runnable() {
            @Override
            public void run() {
                notifyError(-5536);
            }
        });

        LoggerUtil.e("GLVS", new String[]{"Camera:" + cameraId + " Open error!! reason: " + error});

        //=======写日志===========
        WHLog.writeLog(4, 103, "camera", "camera open error with errCode: " + error);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only one buffer is queued in stop(), so each buffer must go either to the sink through
        // deliverFrame (format 2 for YV12, 1 for NV21) or back through returnBuffer; otherwise the
        // camera has no buffer left and frames stop.
        try {
            long currentTime = System.currentTimeMillis();

            // With a nonzero interval, frames are thinned here: one is delivered only when at
            // least frameIntervalMs has passed since the last delivery slot, e.g. 66 ms at 15 fps.
            // Slots advance by frameIntervalMs so the rate does not drift, and restart from now
            // after a gap of two intervals or more.
            // pickFpsRange sets the interval to 0 when the camera accepted a matching fps range,
            // so then every frame goes through.
            if (0 != frameIntervalMs) {
                if ((currentTime - lastFrameTime) >= frameIntervalMs) {
                    if (yv12Format) {
                        deliverFrame(data, data.length, 2);
                    } else if (nv21Format) {
                        deliverFrame(data, data.length, 1);
                    } else {
                        returnBuffer(data);
                    }

                    lastFrameTime = CameraDevice2.nextFrameSlot(lastFrameTime, currentTime, frameIntervalMs);
                } else {
                    returnBuffer(data);
                }
            } else {
                if (yv12Format) {
                    deliverFrame(data, data.length, 2);
                } else if (nv21Format) {
                    deliverFrame(data, data.length, 1);
                } else {
                    returnBuffer(data);
                }
            }
        } catch (Exception e) {
            // Hands the buffer back so the preview keeps running after a delivery failure.
            returnBuffer(data);
            e.printStackTrace();
        }
    }

    @Override
    public void setPreviewCallback(FrameCallback sink) {
        setSink(sink);
    }


    @Override
    public boolean isSupported(int resolution, int fps) {
        stateLock.lock();
        try {
            if (this.cameraId == resolution && this.channelIndex == fps) {
                return true;
            }
        } finally {
            stateLock.unlock();
        }

        return false;
    }

    @Override
    public int openWithSurface(int resolution, int fps, int rotation, WHSurfaceView surfaceView, int facing, int channelIndex, USBMonitor.UsbControlBlock ctrlBlock, boolean useCameraData) {
        // Order: permission check, argument check, store settings, open and configure, create the
        // pool, start the preview, notify the sink; each failure is reported to the sink and
        // returned.
        if (!UsbCameraManager.checkCameraPermission()) {
            LoggerUtil.e("GLVS", new String[]{"no camera permission"});
            notifyError(-4431);
            return -4431;
        }

        if (facing < 0) {
            LoggerUtil.e("GLVS", new String[]{"camera params illegal"});
            notifyError(-4426);
            return -4426;
        }

        stateLock.lock();
        try {
            // Clamped to 10..30, e.g. 5 becomes 10 (interval 100 ms) and 60 becomes 30 (interval
            // 33 ms).
            if (fps < 10) {
                this.fps = 10;
            } else if (fps > 30) {
                this.fps = 30;
            } else {
                this.fps = fps;
            }

            this.frameIntervalMs = 1000 / this.fps;
            this.rotation = rotation;
            this.videoSize = resolution;
            // cameraId takes the facing argument, and openCameraDevice uses it both for
            // getFacingType and for Camera.open.
            this.cameraId = facing;
            this.channelIndex = channelIndex;
            this.useCameraData = useCameraData;

            // Seeds the throttle so that the first delivered frame comes one interval after
            // opening.
            this.lastFrameTime = System.currentTimeMillis();

            int result = openCameraDevice(this.videoSize, this.cameraId);
            if (result != 0) {
                notifyError(result);
                return result;
            }

            // Cleared only after a successful open, so that stop() below can start the preview.
            this.released = false;

            if (useCameraData) { // 创建对象池
                // The key built here must match the one close() rebuilds to destroy this pool.
                UsbCameraManager.createPool("pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(this.cameraId, this.channelIndex), this.videoSize);
            } else {
                UsbCameraManager.createPool("pool_key_data_draw_" + UsbCameraManager.buildPoolKey(this.cameraId, this.channelIndex), this.videoSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-4516);
            return -4516;
        } finally {
            stateLock.unlock();
        }

        // stop() starts the preview; it runs after stateLock is unlocked and takes the lock
        // itself.
        stop();

        // The sink learns the ids only after the preview has been started.
        notifySinkOpened();

        return 0;
    }

    /**
     * Returns 0 or a negative code: -4425 without a camera, -4423 when no preview size can be
     * chosen; exceptions from the camera API reach the caller.
     */
    private int configureCamera(int resolutionIndex, int rotation, int fps) {
        if (camera == null) {
            return -4425;
        }

        int angle;
        // Maps the rotation index to degrees; any value outside 0..3 counts as 0.
        if (rotation == 0) {
            angle = 0;
        } else if (rotation == 1) {
            angle = 90;
        } else if (rotation == 2) {
            angle = 180;
        } else if (rotation == 3) {
            angle = 270;
        } else {
            angle = 0;
        }

        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        LoggerUtil.e("GLVS", new String[]{"camera orientation is :" + info.orientation});
        orientation = info.orientation;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera with orientation 270 and rotation 1: (270 + 90) % 360 = 0, mirrored
            // (360 - 0) % 360 = 0.
            result = (info.orientation + angle) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back camera with orientation 90 and rotation 0: (90 - 0 + 360) % 360 = 90.
            result = (info.orientation - angle + 360) % 360;
        }
        camera.setDisplayOrientation(result);

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        // Sizes are collected before choosing, because chooseVideoSize falls back to the first
        // collected index.
        collectSupportedSizes(list);
        chooseVideoSize(list, resolutionIndex);

        if (previewWidth == 0 || previewHeight == 0 || videoSize == -1) {
            return -4423;
        }

        LoggerUtil.e("GLVS", new String[]{"width: " + previewWidth + " height: " + previewHeight});

        parameters.setPreviewSize(previewWidth, previewHeight);

        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous video focus is preferred; otherwise the first supported mode is used.
        if (focusModes.size() > 0) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                parameters.setFocusMode(focusModes.get(0));
            }
        }

        List<Integer> previewFormatList = parameters.getSupportedPreviewFormats();
        // NV21 is preferred and YV12 is second; if neither is supported the camera's default
        // stays, and stop() reads back whatever format is in effect.
        if (previewFormatList.contains(ImageFormat.NV21)) {
            parameters.setPreviewFormat(ImageFormat.NV21);
        } else if (previewFormatList.contains(ImageFormat.YV12)) {
            parameters.setPreviewFormat(ImageFormat.YV12);
        }

        // pickFpsRange may also set frameIntervalMs to 0 as a side effect.
        int[] range = pickFpsRange(parameters.getSupportedPreviewFpsRange(), fps);
        if (range != null) {
            // [min, max]
            parameters.setPreviewFpsRange(range[0], range[1]);
        }

        camera.setParameters(parameters);

        firstFrame = true;

        return 0;
    }

    /**
     * Ranges are in fps × 1000; a range is kept only if its width and the distance of its max from
     * the target are both at most 5000, and the closest one wins, with the first one kept on ties.
     * Target 15: [7000, 60000] is too wide, [24000, 30000] is 15000 away, [15000, 15000] wins with
     * 0. Returns null when no range qualifies.
     */
    private int[] pickFpsRange(List<int[]> supportedRanges, int expectedFps) {
        if (supportedRanges == null || supportedRanges.isEmpty()) {
            // 摄像头不支持fps range，无法设置，则使用原摄像头的fps range
            return null;
        }

        // Scales the target to the units the range list uses, e.g. 15 becomes 15000.
        expectedFps *= 1000;

        int[] nearestRange = null;

        int nearestDiff = Integer.MAX_VALUE;

        for (int i = 0; i < supportedRanges.size(); i++) {
            int[] range = supportedRanges.get(i);
            int minFps = range[0];
            int maxFps = range[1];

            // 部分range的最大值和最小值相差非常大，如[7000, 60000]，所以先过滤这类
            if ((maxFps - minFps) > 5000) {
                continue;
            }

            // 选择预览时最大帧率与期望帧率最接近的range
            int diff = Math.abs(expectedFps - maxFps);
            if (diff > 5000) {
                continue;
            }

            if (diff < nearestDiff) {
                nearestDiff = diff;
                nearestRange = range;
            }
        }

        if (nearestRange != null) {
            // 不使用帧率控制
            frameIntervalMs = 0;
        }

        return nearestRange;
    }

    private void chooseVideoSize(List<Camera.Size> list, int resolutionIndex) {
        // An exact width and height match for the requested index wins; if there is none, or the
        // index is -1, the first entry of supportedVideoSizes, the lowest index after sorting, is
        // used and videoSize is recomputed from its size.
        WHVideoSize whVideoSize = WHVideoSize.getWHVideoSize(resolutionIndex);

        if (resolutionIndex != -1) {
            int width = whVideoSize.width;
            int height = whVideoSize.height;

            // Reset first, so that a failed lookup with no collected sizes leaves -1 and
            // configureCamera returns -4423.
            videoSize = -1;

            for (Camera.Size size : list) {
                if (size.width == width && size.height == height) {
                    previewWidth = size.width;
                    previewHeight = size.height;
                    videoSize = resolutionIndex;
                    return;
                }
            }

            if (supportedVideoSizes == null || supportedVideoSizes.size() == 0) {
                LoggerUtil.e("GLVS", new String[]{"resolutions got failed !!"});
                return;
            }

            WHVideoSize defaultVideoSize = WHVideoSize.getWHVideoSize(supportedVideoSizes.get(0));
            previewWidth = defaultVideoSize.width;
            previewHeight = defaultVideoSize.height;
            videoSize = WHVideoSize.getVideoSize(previewWidth, previewHeight);
        } else {
            if (supportedVideoSizes == null || supportedVideoSizes.size() == 0) {
                LoggerUtil.e("GLVS", new String[]{"resolutions got failed !!"});
                return;
            }

            WHVideoSize defaultVideoSize = WHVideoSize.getWHVideoSize(supportedVideoSizes.get(0));
            previewWidth = defaultVideoSize.width;
            previewHeight = defaultVideoSize.height;
            videoSize = WHVideoSize.getVideoSize(previewWidth, previewHeight);
        }
    }

    private void collectSupportedSizes(List<Camera.Size> list) {
        // Rebuilt on each configure from the camera's current preview size list.
        if (supportedVideoSizes == null) {
            supportedVideoSizes = new ArrayList<>();
        } else {
            supportedVideoSizes.clear();
        }

        for (Camera.Size size : list) {
            // Only WHVideoSize indices 0..7 are tried against each camera size.
            for (int index = 7; index > -1; --index) {
                WHVideoSize whVideoSize = WHVideoSize.getWHVideoSize(index);
                if (whVideoSize.width == size.width && whVideoSize.height == size.height) {
                    supportedVideoSizes.add(whVideoSize.size);
                }
            }
        }

        // 按尺寸编号升序排序
        for (int i = supportedVideoSizes.size() - 1; i > 0; i--) {
            // Bubble sort: each outer pass moves the largest remaining index up to position i,
            // e.g. [5, 2, 3] becomes [2, 3, 5].
            for (int j = 0; j < i; j++) {
                if (supportedVideoSizes.get(j + 1) < supportedVideoSizes.get(j)) {
                    Integer temp = supportedVideoSizes.get(j);
                    supportedVideoSizes.set(j, supportedVideoSizes.get(j + 1));
                    supportedVideoSizes.set(j + 1, temp);
                }
            }
        }
    }

    // starts the camera preview
    @Override
    public void stop() {
        stateLock.lock();
        try {
            if (previewing) {
                return;
            }
            // Becomes true only when a camera is open and not released; otherwise the checks below
            // return without starting.
            previewing = !released && camera != null;
        } finally {
            stateLock.unlock();
        }

        if (released) {
            return;
        }

        if (camera == null) {
            notifyError(-4425);
            return;
        }

        // 启动摄像头
        try {
            LoggerUtil.e("GLVS", new String[]{"startPreview"});
            // The texture and buffer callback must be set before startPreview so that frames land
            // in the queued buffer.
            camera.setPreviewTexture(this.createSurfaceTexture());
            camera.setPreviewCallbackWithBuffer(this);
            // One buffer of width × height × 3 / 2 bytes (12 bits per pixel), e.g. 460800 bytes
            // for 640 × 480.
            camera.addCallbackBuffer(new byte[previewWidth * previewHeight * 3 / 2]);
            camera.startPreview();

            firstFrame = true;

            // The format flags follow what the camera reports, which decides how onPreviewFrame
            // handles each frame.
            int previewFormat = camera.getParameters().getPreviewFormat();
            if (previewFormat == ImageFormat.YV12) {
                yv12Format = true;
                LoggerUtil.e("GLVS", new String[]{"Preview Format is YV12"});
            } else if (previewFormat == ImageFormat.NV21) {
                nv21Format = true;
                LoggerUtil.e("GLVS", new String[]{"Preview Format is NV21"});
            } else {
                LoggerUtil.e("GLVS", new String[]{"Preview Format is " + previewFormat});
            }
        } catch (Exception e) {
            // previewing is reset on failure so that a later call can try again; the sink gets
            // -4516.
            e.printStackTrace();
            stateLock.lock();
            try {
                previewing = false;
            } finally {
                stateLock.unlock();
            }
            notifyError(-4516);

            LoggerUtil.e("GLVS", new String[]{"start camera preview failed!"});
            WHLog.logic("camera", "start camera preview failed!");
        }
    }

    @Override
    public int open(int resolution, int fps, int rotation) {
        int result;

        if (camera == null) {
            return -4425;
        }

        stateLock.lock();
        try {
            // -1 keeps the current value
            if (fps == -1) {
                fps = this.fps;
            }

            if (resolution == -1) {
                resolution = this.videoSize;
            }

            if (rotation == -1) {
                rotation = this.rotation;
            }

            if (this.videoSize == resolution && this.fps == fps && this.rotation == rotation) {
                return 0;
            }

            LoggerUtil.e("GLVS", new String[]{"videoSize: " + resolution + " fps: " + fps});

            boolean needChange = false;

            if (this.fps != fps) {
                if (fps < 10) {
                    this.fps = 10;
                } else if (fps > 30) {
                    this.fps = 30;
                } else {
                    this.fps = fps;
                }

                this.frameIntervalMs = 1000 / this.fps;
                needChange = true;
            }

            // Invalid rotation values fall back to 0, the same as configureCamera does.
            if (rotation != 0 && rotation != 1 && rotation != 2 && rotation != 3) {
                rotation = 0;
            }

            if (this.videoSize != resolution || this.rotation != rotation || needChange) {
                // release() and stop() lock stateLock again, which is allowed because this thread
                // already holds it.
                release();

                this.rotation = rotation;
                result = configureCamera(resolution, rotation, this.fps);
                if (result != 0) {
                    return result;
                }

                stop();
            }
        } finally {
            stateLock.unlock();
        }

        return 0;
    }

    private void deliverFrame(byte[] bytes,
                              int length,
                              int format) {
        // Ids are copied under stateLock; the buffer then goes to the sink, or back to the camera
        // when no sink is set.
        int cameraId;
        int channel;
        int facing;
        int fps;
        stateLock.lock();
        try {
            cameraId = this.cameraId;
            channel = this.channelIndex;
            facing = this.facing;
            fps = this.fps;
        } finally {
            stateLock.unlock();
        }

        FrameCallback sink = getSink();

        if (sink != null) {
            sink.onFrameData(cameraId, channel, facing, orientation, format, bytes, null, null, null, length,
                    previewWidth, previewHeight, fps,
                    firstFrame,
                    this.useCameraData);

            // Cleared only after a sink has received a frame, so the first-frame mark is not lost
            // while no sink is set.
            firstFrame = false;
        } else {
            returnBuffer(bytes);
        }
    }

    /**
     * Re-queues a buffer only while previewing and only if its length matches the current size, so
     * buffers from an earlier size are dropped: after switching from 640 × 480 to 1280 × 720, a
     * 460800-byte buffer no longer matches 1382400.
     */
    void returnBuffer(byte[] bytes) {
        if (camera == null) {
            return;
        }

        if (bytes == null) {
            return;
        }

        if (this.isPreviewing() && bytes.length == previewWidth * previewHeight * 3 / 2) {
            camera.addCallbackBuffer(bytes);
        }
    }

    // returns the current fps
    @Override
    public int start() {
        int fps;
        stateLock.lock();
        try {
            fps = this.fps;
        } finally {
            stateLock.unlock();
        }

        return fps;
    }

    private void notifyError(final int error) {
        // Errors reach the sink through onFrameRate with the code first; nothing happens when no
        // sink is set.
        int cameraId;
        int channel;
        stateLock.lock();
        try {
            cameraId = this.cameraId;
            channel = this.channelIndex;
        } finally {
            stateLock.unlock();
        }

        FrameCallback sink = getSink();
        if (sink == null) {
            return;
        }

        sink.onFrameRate(error, cameraId, channel);
    }

    private void setHandler(Handler handler) {
        // Set in the constructor and cleared by close(); onError reads it through getHandler.
        handlerLock.lock();
        try {
            this.handler = handler;
        } finally {
            handlerLock.unlock();
        }
    }
}
