/*
 * Wraps an Android Camera2 camera as a frame source that delivers YUV frames and status codes to a
 * FrameCallback. openWithSurface clamps the frame rate and asks CameraManager to open the camera
 * on the supplied handler's thread. onOpened reads the sensor orientation and the YUV_420_888
 * output sizes. It then either starts a capture session at once through stop(), or re-shows the
 * bound WHSurfaceView. stop() builds a session that feeds an ImageReader plus the view's surface
 * when it can draw. onImageAvailable throttles frames, classifies their chroma layout and hands
 * the plane buffers to the callback; shared state is guarded by lock and callback calls by
 * callbackLock.
 */
package com.wh2007.hardware.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import app.core.SdkContext;
import com.serenegiant.usb.USBMonitor;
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
import java.util.concurrent.locks.ReentrantLock;

/**
 * One object acts as the device state callback, the ImageReader listener and the surface view
 * callback, so all three event streams read and write the same fields under the same lock.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2VideoStream extends CameraDevice.StateCallback implements CameraDevice2, ISurfaceViewCallback, ImageReader.OnImageAvailableListener {

    private static final String TAG = "MSVideoStream2";

    /**
     * The constructor rejects null and nothing reassigns this field, so the camera open, capture
     * session, ImageReader callbacks and message 108 all use this one handler.
     */
    private Handler handler = null; // cameraManager Handler, this is in bg thread

    /**
     * Created anew for each session in createPreviewSurface at the current preview size, and
     * released by closeImageReader when the session or device is torn down.
     */
    private ImageReader imageReader;

    /**
     * Used both as the Camera2 id, through String.valueOf, and as the first value reported to the
     * callback with frames and errors.
     */
    private int cameraId = -1;  //camera id

    private int cameraType = 0; // camera type

    /**
     * Holds -1 when no size was requested; updateVideoSize replaces it with a supported size id,
     * or with the first supported entry as a fallback.
     */
    private int videoSize = -1; //the selected video size id

    private int previewWidth = 0;   //video width

    private int previewHeight = 0;  //video height

    /**
     * openWithSurface clamps this to 10..30, while open() only raises values below 10.
     */
    private int frameRate = 0;  // video frame rate

    private int cameraFacing = 0; //facing of the opened camera

    /**
     * Degrees read from SENSOR_ORIENTATION in onOpened and passed with every delivered frame.
     */
    private int sensorOrientation = 0;

    /**
     * Integer milliseconds computed as 1000 / frameRate, so 30 fps gives 33 ms and 10 fps gives
     * 100 ms.
     */
    private long frameInterval = 0; //开始采集回调后的回调间隔 ms , used for specify rate of callback result

    private long lastFrameTime = 0; //last frame callback time, used to control frame time after preview started

    /**
     * Only close() sets this and nothing clears it. It suppresses the -4418 report in
     * onDisconnected and lets release() skip restarting while a surface switch is pending.
     */
    private boolean closed   = false; //user close flag

    private boolean previewing  = false;//camera is previewing

    /**
     * Set after createCaptureSession and cleared by either session callback; while it is set,
     * stop() returns at once, so a second session is not requested.
     */
    private boolean starting    = false;//camera start session, but callback not

    /**
     * Reset to true in onConfigured, so each new session reports its first delivered frame as
     * first and skips the throttle for it.
     */
    private boolean firstFrame = true;      //the first frame

    /**
     * Set by bindPreview and cleared in surfaceCreated.
     */
    private boolean surfaceSwitching = false;   //indiacte that the surface is changing

    private CameraDevice cameraDevice = null;  //android.hardware.camera2.CameraDevice

    private CameraManager cameraManager = null; //android.hardware.camera2.CameraManager

    private CameraCaptureSession captureSession = null; //android.hardware.camera2.CameraCaptureSession

    private CaptureRequest captureRequest = null; //android.hardware.camera2.CaptureRequest

    private WHSurfaceView surfaceView = null;  //new surface

    private WHSurfaceView oldSurfaceView = null; //old surface

    /**
     * Sorted ascending by updateSupportedSizes; null until the camera first opens.
     */
    private ArrayList<Integer> supportedSizes = null; //valide sizes

    /**
     * Assigned without a lock but read only under callbackLock.
     */
    private FrameCallback previewCallback = null;

    /**
     * Reentrant because locked paths call each other: onOpened calls onError and stop(), and
     * open() calls release() and stop(), all while already holding it.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Serializes every call into previewCallback, separately from the camera state lock.
     */
    private ReentrantLock callbackLock = new ReentrantLock();

    /**
     * Every camera and reader callback is posted to this handler, so it is required and checked
     * before use.
     */
    Camera2VideoStream(Handler threadHandler) {

        if(null == threadHandler){
            throw new NullPointerException("VideoStream2 Background Thread Handler can't be null !");
        }
        handler = threadHandler;
    }

    /**
     * maxImages of 2 lets acquireLatestImage drop an older queued image. Returns null on failure,
     * which stop() reports as -4419. It must run after updateVideoSize has set previewWidth and
     * previewHeight.
     */
    private Surface createPreviewSurface(){

        try {
            //使用ImageReader创建Surface来获取原始图像
            imageReader = ImageReader.newInstance(previewWidth,
                    previewHeight,ImageFormat.YUV_420_888,2);
            imageReader.setOnImageAvailableListener(this,handler);
            return imageReader.getSurface();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies id and type under lock, then reports them through onFrameInfo under callbackLock
     * only.
     */
    private void notifyCameraOpened(){

        int id,type;
        lock.lock();
        try{
            id = cameraId;
            type = cameraType;
        }
        finally {
            lock.unlock();
        }

        callbackLock.lock();
        try {
            if(null != previewCallback){
                previewCallback.onFrameInfo(id,type);
            }
        }
        finally {
            callbackLock.unlock();
        }
    }

    /**
     * Nulls the field after closing, so calling it repeatedly does nothing extra.
     */
    private void closeImageReader(){

        try {
            if(null != imageReader){
                imageReader.close();
                imageReader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing previewing and starting lets a later stop() start a new session. cameraDevice is
     * cleared only when it is the same device being closed, so a callback for an older device
     * leaves a newer one in place.
     */
    private void closeCameraDevice(CameraDevice camera){

        lock.lock();
        try {
            previewing = false;
            starting = false;
            captureSession = null;
            if(null != camera){
                camera.close();
            }
            if(cameraDevice == camera){
                cameraDevice = null;
            }
            closeImageReader();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets closed before closing, so a later onDisconnected does not report an error.
     */
    @Override
    public void close(){

        closed = true;
        closeCameraDevice(cameraDevice);
    }

    /**
     * Returns the camera type given to openWithSurface, read under lock.
     */
    @Override
    public int getFps(){

        lock.lock();
        try {
            return cameraType;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Returns the facing found by UsbCameraManager.getFacingOf when the camera was opened.
     */
    @Override
    public int getZoom() {

        lock.lock();
        try {
            return cameraFacing;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * The device is closed first. -4418 is negative, so onError only reports it and does not close
     * the device again.
     */
    @Override
    public void onDisconnected(CameraDevice camera) {

        closeCameraDevice(camera);
        if (!closed) {
            onError(camera, -4418);
        }
    }

    /**
     * Also called internally with negative codes such as -4420 or -4431; those are reported but
     * leave the device open.
     */
    @Override
    public void onError(CameraDevice camera, int error) {

        // Errors from the camera framework are positive; the internal codes are negative.
        if (error > 0) {
            closeCameraDevice(camera);
        }
        notifyError(error);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {

        // -1 until detectImageType classifies the frame as 5 (semi-planar) or 4 (planar).
        int imageType = -1;
        int videoSize = 0;
        boolean first = false;
        int preview;
        int width;
        int height;
        int fps;
        int cType;
        int facing;
        int orientation;
        int resolution;
        ByteBuffer yPlane  = null;
        ByteBuffer uPlane = null;
        ByteBuffer vPlane = null;
        Image frame = null;
        lock.lock();
        try {
            // After release() clears previewing, pending images are not acquired or delivered.
            if(!previewing){
                return;
            }

            // Returns the newest image and discards older ones, or null when none is queued.
            frame = reader.acquireLatestImage();
            if(null == frame){
                return;
            }

            // Drops frames that arrive sooner than frameInterval after the last delivery slot, so
            // callbacks run at about frameRate. The first frame after a session is configured
            // always passes. Slots advance by frameInterval so the rate does not drift, and
            // restart from now at the first frame or after a gap of two intervals or more.
            // Example: fps 15 gives frameInterval 1000/15 = 66 ms, so frames 40 ms apart
            // alternate between kept and dropped.
            long now = System.currentTimeMillis();
            if(now - lastFrameTime < frameInterval && !firstFrame ){
                frame.close();
                return;
            }

            lastFrameTime = firstFrame ? now : CameraDevice2.nextFrameSlot(lastFrameTime, now, frameInterval);
            // Reads previewWidth and previewHeight while lock is still held.
            imageType = detectImageType(frame);
            if(imageType != -1 ){
                // These buffers stay valid only until frame.close() in the finally block below.
                yPlane = frame.getPlanes()[0].getBuffer();
                uPlane = frame.getPlanes()[1].getBuffer();
                vPlane = frame.getPlanes()[2].getBuffer();
            }
            // Semi-planar counts Y plus the V buffer, treating the interleaved chroma as one
            // buffer. Planar adds all three: 640x480 with row stride 640 gives 307200 + 76800 +
            // 76800 = 460800, which is width*height*3/2.
            switch (imageType){
                case 5: {
                    videoSize = yPlane.remaining() + vPlane.remaining();
                }break;
                case 4: {
                    videoSize = yPlane.remaining() + uPlane.remaining()
                            + vPlane.remaining();
                }break;
                // Frames of an unknown layout, or with a crop other than the preview size, are
                // closed and dropped. firstFrame stays set, but lastFrameTime has already moved.
                default:{
                    frame.close();
                    return;
                }
            }
            // Captured before clearing, so the callback sees true once per session.
            first = firstFrame;
            if(firstFrame){
                firstFrame = false;
            }
            // Values are snapshotted under lock so the callback can run after lock is released.
            resolution = cameraId;
            cType = cameraType;
            facing = cameraFacing;
            orientation = sensorOrientation;
            preview = imageType;
            width = previewWidth;
            height = previewHeight;
            fps = frameRate;
        } finally {
            lock.unlock();
        }

        callbackLock.lock();
        try {
            if(null == previewCallback){
                return;
            }

            previewCallback.onFrameData(resolution, cType,
                    facing,orientation,
                    preview,null,
                    yPlane,uPlane,vPlane,videoSize,width,height,fps,first,true);
        }
        finally {
            callbackLock.unlock();
            // The image closes after the callback returns, so the callback must finish with the
            // plane buffers before returning. The early return above still reaches this close.
            frame.close();
        }
    }

    /**
     * Runs on the handler thread and holds lock throughout. A missing orientation, stream map or
     * YUV size list is reported as -4421, -4420 or -4423, and the method returns before
     * notifyCameraOpened.
     */
    @Override
    public void onOpened(final CameraDevice camera) {

        lock.lock();
        try {
            cameraDevice = camera;
            CameraCharacteristics cc = cameraManager.getCameraCharacteristics(camera.getId());
            Integer orientation = cc.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if(null == orientation){
                onError(camera,-4421);
                return;
            }

            sensorOrientation = orientation.intValue();
            LoggerUtil.e(TAG,new String[]{"camera orientation is :" + sensorOrientation});

            StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            if (map == null) {
                onError(camera, -4420);
                return;
            }

            // Queries YUV_420_888 because that is the format the ImageReader is created with.
            Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);

            if (sizes == null) {
                onError(camera, -4423);
                return;
            }

            updateSupportedSizes(sizes);

            // Without a drawable view, the session starts now with only the ImageReader target.
            // Otherwise no session starts here; the UI-thread runnable hides the old view and
            // re-shows the new one.
            if(null == surfaceView || !surfaceView.isAbleToDraw()){
                LoggerUtil.e(TAG,new String[]{"startPreview directly"});
                stop();
            }
            else {
                LoggerUtil.e(TAG,new String[]{"startPreview with preView"});
                ThreadUtil.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        lock.lock();
                        try {
                            if(null != oldSurfaceView){
                                oldSurfaceView.setVisibility(View.INVISIBLE);
                            }

                            if(null != surfaceView){
                                surfaceView.setVisibility(View.INVISIBLE);
                                surfaceView.setVisibility(View.VISIBLE);
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                });
            }

            // Reached after either branch, while lock is still held.
            notifyCameraOpened();
        }
        catch (CameraAccessException e) {

            e.printStackTrace();
            onError(camera,-4431);
            LoggerUtil.e(TAG,new String[]{"Camera:" + cameraId + " Open error!! reason: " + e.toString()});
            WHLog.logic("camera", "camera open error!!");
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void setPreviewCallback(FrameCallback cb) {

        previewCallback = cb;
    }

    /**
     * Size changes are ignored; the session keeps the size chosen in updateVideoSize.
     */
    @Override
    public void surfaceChanged(int i, SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Clears surfaceSwitching, then posts the same message 108 as surfaceDestroyed.
     */
    @Override
    public void surfaceCreated(int i, SurfaceHolder holder) {

        LoggerUtil.e(TAG, new String[]{"surfaceCreated"});

        lock.lock();
        try {
            surfaceSwitching = false;
        } finally {
            lock.unlock();
        }

        surfaceDestroyed(i, holder);
    }

    /**
     * Posts message 108 carrying camera_id and camera_type to the handler thread; this method
     * itself does nothing with the camera.
     */
    @Override
    public void surfaceDestroyed(int i, SurfaceHolder surfaceHolder) {

        LoggerUtil.e(TAG, new String[]{"surfaceDestroyed"});
        int camera_id,camera_type;
        lock.lock();

        try {
            camera_id = cameraId;
            camera_type = cameraType;
        }
        finally {
            lock.unlock();
        }

        if (handler == null) {
            notifyError(-4424);
        }
        else {
            Bundle bundle = new Bundle();
            Message msg   = handler.obtainMessage();
            msg.what = 108;
            bundle.putInt("camera_id", camera_id);
            bundle.putInt("camera_type", camera_type);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public int getResolution() {

        lock.lock();
        try {
            return cameraId;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Returns a copy, so callers cannot change the internal list; the list is empty before the
     * camera first opens.
     */
    @Override
    public ArrayList<Integer> getSupportedSizes() {

        lock.lock();
        try {
            return (supportedSizes == null) ? new ArrayList<Integer>() : new ArrayList<Integer>(supportedSizes);
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public int getBrightness() {
        return 0;
    }

    /**
     * When previewing, tears down the session and image reader, detaches from the old view, and on
     * the UI thread re-shows and forgets that view. It then calls stop() to start a new session,
     * except when closed and a surface switch are both set.
     */
    @Override
    public void release() {

        // previewing is cleared first, so onImageAvailable stops taking frames.
        if(previewing){
            previewing = false;
            LoggerUtil.e(TAG,new String[]{"stopPreview"});
            lock.lock();
            try {
                if (null != captureSession){
                    LoggerUtil.e(TAG, new String[]{"stopRepeating"});
                    // Stops the repeating request, aborts in-flight captures, then closes the
                    // session, in that order.
                    captureSession.stopRepeating();
                    captureSession.abortCaptures();
                    captureSession.close();
                    captureSession = null;
               }

                closeImageReader();

            } catch (CameraAccessException e) {

                e.printStackTrace();
                notifyError(-4516);
                LoggerUtil.e(TAG, new String[]{"stop camera preview failed!"});
                WHLog.logic("camera", "stop camera preview failed!");
            }
            finally {
                lock.unlock();
            }

            //删除前一个SurfaceView的回调
            lock.lock();
            try {
                if(null != oldSurfaceView){
                    oldSurfaceView.removeCallback(this);
                }
            } finally {
                lock.unlock();
            }

            ThreadUtil.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    lock.lock();
                    try {
                        if(null != oldSurfaceView){
                            oldSurfaceView.setVisibility(View.VISIBLE);
                        }
                        oldSurfaceView = null;
                    } finally {
                        lock.unlock();
                    }
                }
            });
        }

        // This is the only path where release() does not end by calling stop().
        if(closed && surfaceSwitching){   //正在切换surface

            return;
        }

        stop();
    }

    /**
     * Returns 0 once the open request is issued; the device arrives later in onOpened. Error
     * codes: -4429 means a device is already held, -4433 an unknown facing, -4435 no
     * CameraManager, and -4516 any thrown exception.
     */
    private int openCamera(int mIndex){

        try {
            if (null != cameraDevice) {

                return -4429;
            }
            else {
                // The index becomes the Camera2 id string, so 1 becomes "1".
                String mCameraId = String.valueOf(mIndex);
                int cameraFacingTemp = UsbCameraManager.getFacingOf(mIndex);

                if (-1 == cameraFacingTemp){
                    return -4433;
                }
                else {
                    cameraFacing = cameraFacingTemp;
                }

                cameraManager = (CameraManager) SdkContext.getContext().getSystemService(Context.CAMERA_SERVICE);

                if(null == cameraManager){
                    return -4435;
                }

                // onOpened, onDisconnected and onError are delivered on the handler thread.
                cameraManager.openCamera(mCameraId,this,handler);
            }
        } catch (Exception e) {
            cameraDevice = null;
            e.printStackTrace();
            LoggerUtil.e(TAG,new String[]{"Camera:" + cameraId + " Open error!! reason: " + e.toString()});
            WHLog.writeLog(4,
                    103,"camera","camera open error!!");
            return -4516;
        }
        return 0;
    }

    /**
     * Chooses a supported size id and sets previewWidth and previewHeight from it. Example: with
     * supportedSizes [2, 4, 6], a request of 5 matches nothing and falls back to 2, and so does
     * -1. With an empty or null list, the preview size is left unchanged.
     */
    private void updateVideoSize(int size){

        if(size == -1 || null == supportedSizes){
            if(null == supportedSizes || supportedSizes.size() == 0){
                LoggerUtil.e(TAG,new String[]{"resolutions set failed !!"});
                return;
            }
            WHVideoSize wh = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
            previewWidth = wh.width;
            previewHeight = wh.height;
            videoSize = WHVideoSize.getVideoSize(previewWidth,previewHeight);
            return;
        }

        videoSize = -1;
        for (Integer vSize : supportedSizes){

            // vSize is unboxed here, so values are compared, not Integer identities.
            if(vSize == size){
                WHVideoSize wh = WHVideoSize.getWHVideoSize(size);

                previewWidth = wh.width;
                previewHeight = wh.height;
                videoSize = size;
                break;
            }
        }

        if(-1 == videoSize){
            if(supportedSizes.size() == 0){
                LoggerUtil.e(TAG,new String[]{"resolutions set failed !!"});
                return;
            }
            WHVideoSize wh = WHVideoSize.getWHVideoSize(supportedSizes.get(0));

            previewWidth = wh.width;
            previewHeight = wh.height;
            videoSize = WHVideoSize.getVideoSize(previewWidth,previewHeight);
        }
    }

    /**
     * True only when both id and type equal those of the current open.
     */
    @Override
    public boolean isSupported(int id, int type) {

        lock.lock();
        try {
            if(cameraId == id && cameraType == type){
                return true;
            }
            return false;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Checks permission and that id is at least 0, clamps fps (5 becomes 10, 60 becomes 30),
     * stores the parameters and issues the open. The view callback is registered only after the
     * open request succeeds. A 0 return means only that the request was issued.
     */
    @Override
    public int openWithSurface(int vsize, int fps, int format, WHSurfaceView surfaceView, int id, int type, USBMonitor.UsbControlBlock ctrlBlock, boolean equipmentStatus) {

       if(!UsbCameraManager.checkCameraPermission()){
            LoggerUtil.e(TAG,new String[]{"no camera permission"});
            notifyError(-4431);
            return -4431;
        }

        if(id < 0){
            LoggerUtil.e(TAG,new String[]{"camera params illegal"});
            notifyError(-4426);
            return -4426;
        }

       lock.lock();
       try {
           if(fps < 10){
               frameRate = 10;
           }
           else if(fps > 30){
               frameRate = 30;
           }
           else {
               frameRate = fps;
           }

           frameInterval = 1000 / frameRate;   //每帧间隔，单位 ms
           videoSize = vsize;
           cameraId = id;
           cameraType = type;
           // A baseline only; the first frame of each session bypasses the throttle through
           // firstFrame.
           lastFrameTime = System.currentTimeMillis();
           int ret = openCamera(cameraId);

           if(ret != 0){
               notifyError(ret);
               return ret;
           }

           if(null != surfaceView){

               this.surfaceView = surfaceView;
               this.surfaceView.addCallback(this);
           }

       } catch (Exception e) {
           e.printStackTrace();
           notifyError(-4516);
           return -4516;
       }
       finally {
           lock.unlock();
       }
        return 0;
    }

    /**
     * Starts a preview session rather than stopping one. It requires an open device (otherwise
     * -4425) and does nothing while a session is running or pending. The request targets the
     * ImageReader, plus the view's surface when the view can draw.
     */
    @Override
    public void stop() {

        if(previewing || starting){
            return;
        }

        if(null == cameraDevice){

            notifyError(-4425);
            return ;
        }

        LoggerUtil.e(TAG,new String[]{"startPreview"});
        lock.lock();
        try {
            // Must precede createPreviewSurface, which sizes the ImageReader from previewWidth and
            // previewHeight.
            updateVideoSize(videoSize);
            ArrayList<Surface> surfaceList = new ArrayList<Surface>();
            Surface surface;
            surface = createPreviewSurface();
            if(null == surface){
                notifyError(-4419);
                return;
            }

            surfaceList.add(surface);

            Surface sPreview = null;
            if(null != surfaceView && surfaceView.isAbleToDraw()){
                SurfaceHolder sh = surfaceView.getHolder();
                if(sh != null){
                    sPreview = sh.getSurface();
                    surfaceList.add(sPreview);
                }
            }

            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);

            if(null != sPreview){
                builder.addTarget(sPreview);
            }
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

            captureRequest = builder.build();

            // Both callbacks run on the handler and take lock, so they cannot run until this
            // method releases it, after starting is set below.
            cameraDevice.createCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                    lock.lock();
                    try {
                        captureSession = null;
                        starting = false;
                        closeImageReader();
                        LoggerUtil.e(TAG,new String[]{"onConfigureFailed"});
                        WHLog.logic("camera", "onConfigureFailed");
                        // -4417 is negative, so onError reports it without closing the device.
                        onError(cameraDevice,-4417);
                    } finally {
                        lock.unlock();
                    }
                }

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    lock.lock();
                    try {
                        captureSession = session;
                        firstFrame = true;
                        // previewing is set before the repeating request starts, so the first
                        // frames are accepted; firstFrame makes the first one skip the throttle.
                        previewing = true;
                        starting   = false;
                        session.setRepeatingRequest(captureRequest,null,handler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        onError(cameraDevice,-4431);
                    } catch (IllegalStateException e) {
                        LoggerUtil.e(TAG,new String[]{"setRepeatingRequest with result IllegalStateException"});
                    } finally {
                        lock.unlock();
                    }
                }
            },handler);

            starting = true;
            // A facing value of 0 is logged as Front and any other as Back.
            LoggerUtil.e(TAG,new String[]{(cameraFacing == 0 ? "Front" : "Back") + " Camera:" + cameraId + " Open OK!!"});

        } catch (CameraAccessException e) {
            e.printStackTrace();
            onError(cameraDevice,-4431);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Returns the resolved video size id, not the camera id field.
     */
    @Override
    public int getCameraId(){

        lock.lock();
        try {
            return videoSize;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Rebuilds the list from the device sizes. Each output size is compared with WHVideoSize ids 7
     * down to 0, and every exact width and height match adds that entry's size value. The result
     * is then bubble-sorted ascending, so updateVideoSize's fallback takes the smallest.
     */
    private void updateSupportedSizes(Size[] config) {

        int newSize;

        if (supportedSizes == null) {
            supportedSizes = new ArrayList<Integer>();
        }
        else {
            supportedSizes.clear();
        }

        //get the supported videoSize for mobile devices 适配手机
        for (android.util.Size mSize : config){

            for(int id = 7; id > -1; id--){
                WHVideoSize wh = WHVideoSize.getWHVideoSize(id);
                if(wh.width == mSize.getWidth() && wh.height == mSize.getHeight()){
                    supportedSizes.add(wh.size);
                }
            }
        }

        //对size 从小到大 排序
        for(int end = supportedSizes.size() - 1; end > 0; end--){
            for(int i  = 0; i < end; i++){
                if(supportedSizes.get(i) > supportedSizes.get(i + 1)){
                    newSize = supportedSizes.get(i);
                    supportedSizes.set(i,supportedSizes.get(i + 1));
                    supportedSizes.set(i + 1,newSize);
                }
            }
        }
    }

    /**
     * Reconfigures a running camera: -1 keeps the current fps or size, and unchanged values return
     * 0 at once. Example: with frameRate 15, open(-1, 20, 0) sets frameRate 20 and an interval of
     * 50 ms without a restart. A new size calls release(), which itself ends in stop(); the second
     * stop() then returns early because starting is set.
     */
    @Override
    public int open(int videoSize, int fps, int rotateDegree) {
        if(null == cameraDevice){
            return -4425;
        }

        lock.lock();
        try {
            if(fps == -1){
                fps = frameRate;
            }

            if(videoSize == -1){
                videoSize = this.videoSize;
            }

            if(this.videoSize == videoSize && frameRate == fps){

                return 0;
            }

            LoggerUtil.e(TAG,new String[]{"videoSize: " + videoSize + " fps: " + fps});

            // Unlike openWithSurface, there is no upper clamp here; 60 stays 60 with a 16 ms
            // interval.
            if(frameRate != fps){
                if(fps < 10){
                    frameRate = 10;
                }
                else {
                    frameRate = fps;
                }

                frameInterval = 1000 / frameRate;
            }

            if(this.videoSize != videoSize){
                this.videoSize = videoSize;
                release();

                stop();
            }
        }
        finally {
            lock.unlock();
        }

        return 0;
    }

    /**
     * Swaps in a new view and marks a surface switch without restarting the session. surfaceView
     * must be non-null, because addCallback is called on it directly.
     */
    @Override
    public int bindPreview(WHSurfaceView surfaceView) {

        if(null == cameraDevice){
            return -4425;
        }

        lock.lock();
        try {
            surfaceSwitching = true;
            oldSurfaceView = this.surfaceView;
            this.surfaceView = surfaceView;
            this.surfaceView.addCallback(this);
        }
        finally {
            lock.unlock();
        }
        // On the UI thread, hides the previous view and sets the new one to INVISIBLE and then
        // VISIBLE.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {
                lock.lock();

                try {
                    if(null != oldSurfaceView){
                        oldSurfaceView.setVisibility(View.INVISIBLE);
                    }

                    if(null != Camera2VideoStream.this.surfaceView){
                        Camera2VideoStream.this.surfaceView.setVisibility(View.INVISIBLE);
                        Camera2VideoStream.this.surfaceView.setVisibility(View.VISIBLE);
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
        return 0;
    }

    /**
     * Returns the current clamped frame rate and starts nothing.
     */
    @Override
    public int start() {

        lock.lock();
        try {
            return frameRate;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Errors go through onFrameRate with the code first, then the camera id and type; nothing is
     * reported when no callback is set.
     */
    private void notifyError(int error){
        int resolution = 0;
        int cType = 0;

        lock.lock();
        try{
            resolution = cameraId;
            cType = cameraType;

        }
        finally {
            lock.unlock();
        }

        callbackLock.lock();
        try {
            if(null != previewCallback){
                previewCallback.onFrameRate(error,resolution,cType);
            }
        }
        finally {
            callbackLock.unlock();
        }
    }

    /**
     * Returns 5 when chroma is interleaved, 4 when it is planar, and -1 otherwise. Example: at
     * 640x480, Y and U row strides of 640 with U pixel stride 2 give 5; Y stride 640 with U stride
     * 320 and pixel stride 1 give 4.
     */
    private int detectImageType(Image image) {

        int imageType = -1;
        int cropW,cropH;

        int format = image.getFormat();
        if (format != ImageFormat.YUV_420_888) {
            return -1;
        }

        Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length < 3) {
            return -1;
        }
        Rect cropRect = image.getCropRect();
        cropW = cropRect.width();
        cropH = cropRect.height();
        // Rejects frames whose crop differs from the preview size, such as frames left over from a
        // reader of the previous size.
        if (cropW != previewWidth || cropH != previewHeight) {
            return -1;
        }

        // Check UV Plane
        if (planes[0].getRowStride() == planes[1].getRowStride()
                && planes[1].getPixelStride() == 2) {
            // U and V are interleaved (semi-planar)
            imageType = 5;
        } else if (planes[0].getRowStride() == planes[1].getRowStride() * 2
                && planes[1].getPixelStride() == 1) {
            // U and V are separate planes (planar)
            imageType = 4;
        }
        return imageType;
    }
}
