/*
 * Drives one UVC USB camera through UVCCamera. openWithSurface opens it with a USB control block,
 * picks a preview size from those the camera reports, creates a byte-array pool keyed by camera id
 * and type, and starts preview into a private SurfaceTexture. Frames arrive in onFrame, are
 * copied, throttled to the configured frame rate and handed to the FrameCallback sink together
 * with a snapshot of camera state. Camera state is guarded by stateLock and the sink by sinkLock.
 * Errors and the open result also go to the sink, and close stops preview, removes the pool and
 * frees the camera.
 */
package com.wh2007.hardware.impl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.Handler;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.wh2007.base.log.WHLog;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.inter.CameraDevice2;
import com.wh2007.hardware.inter.FrameCallback;
import com.wh2007.include.WHVideoSize;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.LoggerUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class UvcVideoStream implements CameraDevice2, IFrameCallback {

    /**
     * cameraId stays -1 until openWithSurface records the id it was given.
     */
    private int cameraId = -1;
    private int cameraType = 1;
    private int videoSize = -1;
    private int width = 0;
    private int height = 0;
    private int fps = 0;
    private int facing = 0;

    /**
     * frameIntervalMs is 1000/fps in integer milliseconds: 30 fps gives 33 ms and 10 fps gives 100
     * ms. lastFrameTime is the last delivery slot.
     */
    private long frameIntervalMs = 0;
    private long lastFrameTime = 0;

    /**
     * Written in openWithSurface and read when frames are dispatched.
     */
    private volatile boolean useCameraData = true;
    /**
     * previewStopped is false only between a successful openCamera and closeCamera. previewing
     * records whether preview was started; together they gate stop and release.
     */
    private boolean previewStopped = true;
    private boolean previewing = false;
    /**
     * Set again whenever preview starts or a size is applied, so that only the next delivered
     * frame is flagged.
     */
    private boolean firstFrame = true;

    private UVCCamera uvcCamera = null;
    private ArrayList<Integer> supportedSizes = null;
    private SurfaceTexture surfaceTexture = null;
    private FrameCallback sink = null;

    private ReentrantLock handlerLock = new ReentrantLock();
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock sinkLock = new ReentrantLock();

    UvcVideoStream(Handler handler) {
        // A null handler is rejected with a NullPointerException.
        if (null == handler) {
            throw new NullPointerException("UVCVideoStream Background Thread Handler can't be null !");
        }
        setHandler(handler);
    }

    /**
     * @return camera id
     */
    @Override
    public int getResolution() {
        // Returns the camera id.
        int res;
        stateLock.lock();
        try {
            res = cameraId;
        } finally {
            stateLock.unlock();
        }
        return res;
    }

    /**
     * @return video size
     */
    @Override
    public int getCameraId() {
        // Returns the current video size code.
        int id;
        stateLock.lock();
        try {
            id = videoSize;
        } finally {
            stateLock.unlock();
        }
        return id;
    }

    @Override
    public boolean isSupported(int cameraId, int cameraType) {
        boolean ret;
        stateLock.lock();
        try {
            // A request matches only when both camera id and camera type equal the open camera's.
            ret = this.cameraId == cameraId && this.cameraType == cameraType;
        } finally {
            stateLock.unlock();
        }
        return ret;
    }

    @Override
    public int getBrightness() {
        // Always 0.
        return 0;
    }

    @Override
    public int start() {
        // Only returns the configured frame rate and starts nothing.
        int fps;
        stateLock.lock();
        try {
            fps = this.fps;
        } finally {
            stateLock.unlock();
        }
        return fps;
    }

    /**
     * @return camera type
     */
    @Override
    public int getFps() {
        // Returns the camera type.
        int type;
        stateLock.lock();
        try {
            type = cameraType;
        } finally {
            stateLock.unlock();
        }
        return type;
    }

    /**
     * @return camera facing
     */
    @Override
    public int getZoom() {
        // Returns the facing value, which stays 0 in this class.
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
    public ArrayList<Integer> getSupportedSizes() {
        stateLock.lock();
        try {
            // Returns a copy, empty before open or after close, so callers cannot change the
            // stored list.
            return null == supportedSizes ? new ArrayList<>() : new ArrayList<>(supportedSizes);
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * @param resolution resolution
     * @param fps frame rate
     * @param zoom zoom value
     * @param preview Preview Surface
     * @param id camera id or usbDevice device id
     * @param type camera type
     * @param ctrlBlock usb control block
     * @param useCameraData use camera callback data
     * @return result result
     */
    @Override
    public int openWithSurface(int resolution, int fps, int zoom, WHSurfaceView preview, int id, int type, USBMonitor.UsbControlBlock ctrlBlock, boolean useCameraData) {

        // Bad arguments are reported through the sink and returned before any state is touched.
        if (id < 0 || ctrlBlock == null) {
            LoggerUtil.e("GLUVC", new String[]{"uvc camera params illegal"});
            notifyError(-4426);
            return -4426;
        }

        stateLock.lock();
        try {

            //param for get fps
            if (fps < 10) {
                fps = 10;
                this.fps = fps;
            } else if (fps > 30) {
                fps = 30;
                this.fps = fps;
            } else {
                this.fps = fps;
            }
            frameIntervalMs = 1000 / this.fps;

            //param for open
            videoSize = resolution;
            // Id and type are stored before opening so that error notifications from openCamera
            // carry the new values.
            cameraId = id;
            cameraType = type;
            this.useCameraData = useCameraData;

            lastFrameTime = System.currentTimeMillis();

            int ret = openCamera(resolution, ctrlBlock);

            // On failure openCamera has already discarded the camera, except for -4429 where one
            // was already open.
            if (ret != 0) {
                notifyError(ret);
                return ret;
            }
            previewStopped = false;

            //创建数据池
            //create data pool
            if (useCameraData) {
                // videoSize here is the field after chooseSize, so a fallback size sizes the pool.
                // Camera-data mode uses a text suffix and draw mode uses the packed numeric key;
                // close picks the same form through the same flag.
                UsbCameraManager.createPool("pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(cameraId, cameraType), videoSize);
            } else {
                UsbCameraManager.createPool("pool_key_data_draw_" + UsbCameraManager.buildPoolKey(cameraId, cameraType), videoSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-4516);
            return -4516;
        } finally {
            stateLock.unlock();
        }

        // After the lock is released, stop starts the preview and the sink is then told the camera
        // id and type through onFrameInfo.
        stop();
        notifyStateChanged();

        return 0;
    }

    /**
     * close camera
     */
    @Override
    public void close() {

        // The pool name is rebuilt from the current id, type and useCameraData, so these must be
        // unchanged since open for the right pool to be removed.
        stateLock.lock();
        try {
            if (null != supportedSizes) {
                supportedSizes.clear();
                supportedSizes = null;
            }

            if (useCameraData) {
                UsbCameraManager.destroyPool("pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(cameraId, cameraType));
            } else {
                UsbCameraManager.destroyPool("pool_key_data_draw_" + UsbCameraManager.buildPoolKey(cameraId, cameraType));
            }
        } finally {
            stateLock.unlock();
        }

        // closeCamera stops preview before closing and freeing the camera.
        closeCamera();
        setHandler(null);
    }

    @Override
    public int bindPreview(final WHSurfaceView preview) {
        // Does nothing; frames go to the internal SurfaceTexture and the frame callback.
        return 0;
    }

    @Override
    public void setPreviewCallback(FrameCallback stateCallback) {
        setSink(stateCallback);
    }

    @Override
    public int open(int resolution, int fps, int zoom) {
        // Changes frame rate or resolution on an already open camera. A value of -1 keeps the
        // current setting, and an unchanged pair returns 0 at once.
        if (null == uvcCamera) {
            return -4425;
        }

        stateLock.lock();
        try {
            if (fps == -1) {
                fps = this.fps;
            }

            if (resolution == -1) {
                resolution = videoSize;
            }

            if (videoSize == resolution && this.fps == fps) {
                return 0;
            }
            LoggerUtil.e("GLUVC", new String[]{"videoSize: " + resolution + " fps: " + fps});
            //设置fps
            //set fps
            if (this.fps != fps) {
                // Here only the lower bound applies: 5 becomes 10, while 60 is kept, giving a 16
                // ms interval.
                if (fps < 10) {
                    fps = 10;
                }
                this.fps = fps;

                frameIntervalMs = 1000 / this.fps;
            }

            //设置分辨率
            //set resolution
            if (videoSize == resolution) {
                return 0;
            }

            // Resolution change: stop preview, apply the new size, then restart preview through
            // stop. A size failure is returned with preview left stopped.
            release();
            int ret = applyPreviewSize(resolution);
            if (ret == 0) {
                stop();
                return 0;
            }
            return ret;
        }
        finally {
            stateLock.unlock();
        }
    }

    /**
     * Stops the camera preview.
     */
    @Override
    public void release() {

        // The previewing flag is cleared under the lock so only one caller goes on to stop the
        // camera. With no camera, or before open, only the flag changes.
        stateLock.lock();
        try {
            if (!previewing) {
                return;
            }
            previewing = false;
        } finally {
            stateLock.unlock();
        }

        if (null == uvcCamera) {
            return;
        }
        if (previewStopped) {
            return;
        }

        try {
            LoggerUtil.e("GLUVC", new String[]{"stopPreview"});
            uvcCamera.stopPreview();
            releaseSurfaceTexture();
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-4516);
            LoggerUtil.e("GLUVC", new String[]{"stop uvc camera preview failed!"});
            WHLog.logic("camera", "stop uvc camera preview failed!");
        }
    }

    /**
     * Starts the camera preview once the camera is open.
     */
    @Override
    public void stop() {

        // Starts preview. previewing is set under the lock first so concurrent callers do not
        // start it twice, and it is reset on failure so a later call can retry.
        stateLock.lock();
        try {
            if (previewing) {
                return;
            }
            previewing = true;
        } finally {
            stateLock.unlock();
        }

        if (previewStopped) {
            return;
        }

        if (uvcCamera == null) {
            notifyError(-4425);
            return;
        }

        try {
            LoggerUtil.e("GLUVC", new String[]{"startPreview"});
            uvcCamera.setPreviewTexture(createSurfaceTexture());
            uvcCamera.setFrameCallback(this, 2);
            uvcCamera.startPreview();
            firstFrame = true;
        } catch (Exception e) {
            e.printStackTrace();
            stateLock.lock();
            try {
                previewing = false;
            } finally {
                stateLock.unlock();
            }
            notifyError(-4516);
            LoggerUtil.e("GLUVC", new String[]{"start uvc camera preview failed!"});
            WHLog.logic("camera", "start uvc camera preview failed!");
        }
    }

    private int openCamera(final int videoSize, final USBMonitor.UsbControlBlock ctrlBlock) {

        // A second open is refused with -4429, and a missing control block with -5510.
        if (null != uvcCamera) {
            return -4429;
        }
        if (null == ctrlBlock) {
            return -5510;
        }
        try {
            uvcCamera = new UVCCamera();
            uvcCamera.open(ctrlBlock);

            int ret = applyPreviewSize(videoSize);
            if (ret != 0) {
                // Discarding leaves uvcCamera null, so a later open can try again.
                discardCamera();
                return ret;
            }
            LoggerUtil.e("GLUVC", new String[]{(facing == 1 ? "Front" : "Back") + "UVC Camera:" + cameraId + " Open OK!!"});
            return 0;
        } catch (Exception e) {
            discardCamera();
            e.printStackTrace();
            LoggerUtil.e("GLUVC", new String[]{"UVC Camera:" + cameraId + " Open error!! reason: " + e.toString()});
            WHLog.writeLog(4, 103, "camera", "camera open error!!");
            return -4516;
        }
    }

    private void discardCamera() {
        // The field is cleared before closing, so it is null even if close or destroy throws; each
        // call has its own try so destroy runs even when close fails.
        UVCCamera camera = uvcCamera;
        uvcCamera = null;
        if (null == camera) {
            return;
        }
        try {
            camera.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            camera.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        try {
            if (null != uvcCamera) {
                // Preview is stopped before the camera is closed. previewStopped is then set so
                // stop cannot start preview on a freed camera; if close throws, uvcCamera stays
                // set.
                release();
                //close the camera to free memory resource
                uvcCamera.close();
                uvcCamera.destroy();
                uvcCamera = null;
                previewStopped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e("GLUVC", new String[]{"close uvc camera failed:" + e.toString()});
        }
    }

    private SurfaceTexture createSurfaceTexture() {
        // Any earlier texture is released before a new one replaces it.
        releaseSurfaceTexture();
        //surface textureId
        surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return surfaceTexture;
    }

    private void releaseSurfaceTexture() {

        // From Android O the released flag is checked and the field is kept; on older versions the
        // field is nulled after release.
        if (DeviceUtil.isAndroidO()) {
            if (null != surfaceTexture && !surfaceTexture.isReleased()) {
                surfaceTexture.release();
            }
        } else if (null != surfaceTexture) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Keeps only camera sizes whose width and height exactly match one of WHVideoSize codes 7 down
     * to 0. A size listed twice by the camera is added twice.
     */
    private void collectSupportedSizes(final List<Size> sizeList) {

        if (null == supportedSizes) {
            supportedSizes = new ArrayList<>();
        } else {
            supportedSizes.clear();
        }

        for (Size size: sizeList) {
            for (int i = 7; i > -1; i--) {
                WHVideoSize videoSize = WHVideoSize.getWHVideoSize(i);
                if (videoSize.width == size.width && videoSize.height == size.height) {
                    supportedSizes.add(videoSize.size);
                }
            }
        }

        //sort
        int len = supportedSizes.size();
        // Bubble sort into ascending code order, so index 0 holds the smallest matching code and
        // is the fallback in chooseSize.
        for (int i = len - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (supportedSizes.get(j + 1) < supportedSizes.get(j)) {
                    Integer temp = supportedSizes.get(j);
                    supportedSizes.set(j, supportedSizes.get(j + 1));
                    supportedSizes.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * A requested code that the camera lists exactly is used. Otherwise, and always when -1 is
     * given, supportedSizes.get(0) is used. With an empty list, width and height keep earlier
     * values, and the requested-code path leaves videoSize at -1.
     */
    private void chooseSize(final List<Size> sizeList, int videoSize) {

        WHVideoSize expect = WHVideoSize.getWHVideoSize(videoSize);
        if (videoSize != -1) {
            int width = expect.width;
            int height = expect.height;
            this.videoSize = -1;
            boolean rightSize = false;
            for (Size size: sizeList) {
                if (size.width == width && size.height == height) {
                    this.width = size.width;
                    this.height = size.height;
                    rightSize = true;
                    break;
                }
            }
            if (!rightSize) {
                if (null != supportedSizes && supportedSizes.size() != 0) {
                    WHVideoSize videoSizeObj = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
                    this.width = videoSizeObj.width;
                    this.height = videoSizeObj.height;
                    this.videoSize = WHVideoSize.getVideoSize(this.width, this.height);
                } else {
                    LoggerUtil.e("GLUVC", new String[]{"resolutions got failed !!"});
                    return;
                }
            } else {
                this.videoSize = videoSize;
            }
        } else {
            if (null != supportedSizes && supportedSizes.size() != 0) {
                WHVideoSize videoSizeObj = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
                this.width = videoSizeObj.width;
                this.height = videoSizeObj.height;
                this.videoSize = WHVideoSize.getVideoSize(this.width, this.height);
            } else {
                LoggerUtil.e("GLUVC", new String[]{"resolutions got failed !!"});
            }
        }
    }

    private int applyPreviewSize(final int videoSize) {

        if (null == uvcCamera) {
            return -4425;
        }

        // Sizes must be collected before choosing, because chooseSize falls back to
        // supportedSizes.
        List<Size> sizeList = uvcCamera.getSupportedSizeList();
        collectSupportedSizes(sizeList);
        chooseSize(sizeList, videoSize);

        // A failed choice returns -4423 before any camera setting changes.
        if (width == 0 || height == 0 || this.videoSize == -1) {
            return -4423;
        }
        LoggerUtil.e("GLUVC", new String[]{"width: " + width + " height: " + height});
        uvcCamera.setPreviewSize(width, height);

        // Each size change resets focus and white balance and turns both back to automatic before
        // the parameters are applied.
        uvcCamera.resetFocus();
        uvcCamera.setAutoFocus(true);
        uvcCamera.resetWhiteBlance();
        uvcCamera.setAutoWhiteBlance(true);

        uvcCamera.updateCameraParams();
        firstFrame = true;
        return 0;
    }

    private void setHandler(Handler handler) {

        handlerLock.lock();

        handlerLock.unlock();
    }

    private void setSink(FrameCallback stateCallback) {

        sinkLock.lock();
        try {
            sink = stateCallback;
        } finally {
            sinkLock.unlock();
        }
    }

    private FrameCallback getSink() {

        FrameCallback callback;
        sinkLock.lock();
        try {
            callback = sink;
        } finally {
            sinkLock.unlock();
        }
        return callback;
    }

    private void notifyError(int status) {

        // Id and type are read under stateLock, and the sink is called after the lock is released;
        // the status goes out through onFrameRate.
        int id;
        int type;
        stateLock.lock();
        try {
            id = cameraId;
            type = cameraType;
        } finally {
            stateLock.unlock();
        }

        FrameCallback callback = getSink();
        if (callback == null) {
            return;
        }
        callback.onFrameRate(status, id, type);
    }

    private void notifyStateChanged() {

        int id;
        int type;
        stateLock.lock();
        try {
            id = cameraId;
            type = cameraType;
        } finally {
            stateLock.unlock();
        }

        FrameCallback callback = getSink();
        if (callback == null) {
            return;
        }
        callback.onFrameInfo(id, type);
    }

    @Override
    public void onFrame(ByteBuffer frame) {

        if (null == frame) {
            return;
        }

        if (frame.remaining() == 0) {
            return;
        }

        // Copies the remaining bytes into a new array, so the array handed on does not share the
        // incoming buffer.
        byte[] src = new byte[frame.remaining()];
        frame.get(src);

        int size = src.length;
        if (size == 0) {
            return;
        }

        try {
            long now = System.currentTimeMillis();
            // A frame is delivered only if at least frameIntervalMs has passed since the last
            // delivery slot. Slots advance by frameIntervalMs so the rate does not drift, and
            // restart from now after a gap of two intervals or more. If dispatch throws,
            // lastFrameTime is not advanced.
            if (now - lastFrameTime >= frameIntervalMs) {
                dispatchFrame(src, size);
                lastFrameTime = CameraDevice2.nextFrameSlot(lastFrameTime, now, frameIntervalMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchFrame(final byte[] frame, final int size) {

        // Camera state is snapshotted under the lock and the sink is called with no lock held.
        // Rotation-like arguments are passed as 0 and extra buffers as null.
        int id;
        int type;
        int facing;
        int fps;
        stateLock.lock();
        try {
            id = cameraId;
            type = cameraType;
            facing = this.facing;
            fps = this.fps;
        } finally {
            stateLock.unlock();
        }

        FrameCallback callback = getSink();
        if (null == callback) {
            return;
        }

        callback.onFrameData(id, type, facing, 0, 0, frame, null, null, null, size, this.width, this.height, fps, firstFrame, useCameraData);
        // Cleared after the first delivered frame, so only the first frame after a start or size
        // change is flagged.
        firstFrame = false;
    }
}
