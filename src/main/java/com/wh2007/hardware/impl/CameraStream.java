/*
 * Drives one Android camera through the legacy Camera API: it opens and configures the camera,
 * runs its preview into a WHSurfaceView and hands preview frames to a FrameCallback sink.
 * openWithSurface clamps the fps, stores the request, opens and configures the camera, registers
 * for surface events and creates a UsbCameraManager transfer pool. Surface creation and
 * destruction are posted to the background Handler as messages 107 and 108. stop() starts the
 * preview with a single callback buffer, and onPreviewFrame throttles frames and forwards them
 * through sendFrame, while returnBuffer re-queues buffers. release() stops the preview and close()
 * destroys the pool and the camera; stateLock guards the shared settings, and the sink and handler
 * have their own locks.
 */
package com.wh2007.hardware.impl;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.log.WHLog;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.inter.CameraDevice2;
import com.wh2007.hardware.inter.FrameCallback;
import com.wh2007.include.WHVideoSize;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>文件描述：Android Camera 实现类
 */
public class CameraStream implements CameraDevice2, Camera.PreviewCallback, Camera.ErrorCallback, ISurfaceViewCallback {
	/**
	 * Set by the constructor and cleared by close(). When it is null, surface callbacks and
	 * onError report -4424 instead of posting work.
	 */
	private Handler backgroundHandler; //子线程Handler

	private int cameraId = -1;//摄像机id
	private int cameraType = 0;//摄像机类型
	/**
	 * A WHVideoSize index, where -1 means no size has been settled. chooseVideoSize overwrites it
	 * with the index it actually picked, which may differ from the request.
	 */
	private int videoSize = -1;//摄像机分辨率
	/**
	 * Filled by chooseVideoSize. Together with previewHeight it sizes the callback buffer at
	 * width*height*3/2 bytes, for example 640x480 gives 460800.
	 */
	private int previewWidth = 0;
	private int previewHeight = 0;
	private int fps = 0;//摄像机采集帧率
	private int facing = 0;//摄像机前后摄 1前摄；0后摄
	private int rotation = 0;//摄像机方向
	private int orientation = 0;//摄像机orientation
	/**
	 * Set to 1000 / fps whenever fps is stored, and reset to 0 by chooseFpsRange when a hardware
	 * fps range is applied.
	 */
	private long frameIntervalMs = 0;
	private long lastFrameTimeMs = 0;

	/**
	 * Copied from isRaw. It picks the pool key prefix in both openWithSurface and close, so the
	 * two always build the same key. It is also passed along with each frame, and sendFrame reads
	 * it without taking a lock.
	 */
	private volatile boolean useCameraData = true; //是否使用摄像机数据
	private boolean nv21Format = false; //是否是nv21格式
	private boolean yv12Format = false; //是否是YV12格式
	/**
	 * Stays true until openWithSurface succeeds, and releaseCamera sets it back. release() and
	 * stop() return early while it is true.
	 */
	private boolean cameraClosed = true;//摄像机是否关闭
	/**
	 * Set to true by stop() before the preview starts and to false by release(). returnBuffer
	 * re-queues buffers only while it is true.
	 */
	private boolean previewing = false; //摄像机是否可以预览
	/**
	 * Reset to true by configureCamera and stop(). sendFrame passes it with the next delivered
	 * frame and then clears it.
	 */
	private boolean firstFrame = true;

	private Camera camera = null;//摄像机

	/**
	 * Holds WHVideoSize indices in ascending order, built by collectSupportedSizes.
	 * chooseVideoSize falls back to its first entry, which is the smallest index.
	 */
	private ArrayList<Integer> supportedSizes = null;
	private WHSurfaceView surfaceView = null;
	/**
	 * The previous view, kept by bindPreview so that a UI-thread task can hide it. release() shows
	 * it again and clears it.
	 */
	private WHSurfaceView oldSurfaceView = null;
	private FrameCallback sink = null;//数据回调


	/**
	 * The three locks are kept separate so that the handler and the sink can be read without
	 * stateLock. The notify methods copy the ids under stateLock and release it before calling the
	 * sink, so sink callbacks never run while stateLock is held.
	 */
	private ReentrantLock handlerLock = new ReentrantLock();
	private ReentrantLock stateLock = new ReentrantLock();
	private ReentrantLock sinkLock = new ReentrantLock();

	/**
	 * The handler is mandatory because every surface event and every asynchronous error is routed
	 * through it.
	 */
	CameraStream(Handler handler) {
		if (handler == null) {
			throw new NullPointerException("VideoStream Background Thread Handler can't be null !");
		}

		setHandler(handler);
	}

	/**
	 * Calls release() first so the preview is stopped and its buffer callback detached before
	 * Camera.release. Failures are logged and swallowed, so close() still goes on to clear the
	 * handler.
	 */
	private void releaseCamera() {
		try {
			if (this.camera != null) {
				this.release();
				this.camera.release();
				this.camera = null;
				this.cameraClosed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtil.e("MSS", "close camera failed:" + e.toString());
		}
	}

	private Handler getHandler() {
		handlerLock.lock();
		try {
			return this.backgroundHandler;
		} finally {
			handlerLock.unlock();
		}
	}

	private FrameCallback getSink() {
		this.sinkLock.lock();
		try {
			return this.sink;
		} finally {
			this.sinkLock.unlock();
		}
	}

	private boolean isPreviewing() {
		this.stateLock.lock();
		try {
			return this.previewing;
		} finally {
			this.stateLock.unlock();
		}
	}

	/**
	 * Reports the stored id and type through onFrameInfo, and does nothing when no sink is set.
	 */
	private void notifySinkOpened() {
		int cameraId;
		int cameraType;
		this.stateLock.lock();
		try {
			cameraId = this.cameraId;
			cameraType = this.cameraType;
		} finally {
			this.stateLock.unlock();
		}
		FrameCallback sink = this.getSink();
		if (null == sink) {
			return;
		}
		sink.onFrameInfo(cameraId, cameraType);
	}

	private void setSink(FrameCallback newSink) {
		this.sinkLock.lock();
		try {
			this.sink = newSink;
		} finally {
			this.sinkLock.unlock();
		}
	}

	@Override
	public void close() {
		this.stateLock.lock();
		try {
			if (supportedSizes != null) {
				supportedSizes.clear();
				supportedSizes = null;
			}

			if (surfaceView != null) {
				surfaceView.removeCallback(this);
			}
			surfaceView = null;
			//清除传输池
			if (useCameraData) {
				UsbCameraManager.destroyPool("pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(cameraId, cameraType));
			} else {
				UsbCameraManager.destroyPool("pool_key_data_draw_" + UsbCameraManager.buildPoolKey(cameraId, cameraType));
			}
		} finally {
			this.stateLock.unlock();
		}
		this.releaseCamera();
		this.setHandler(null);
	}

	@Override
	public ArrayList<Integer> getSupportedSizes() {
		this.stateLock.lock();
		try {
			ArrayList<Integer> supported = supportedSizes != null ? new ArrayList<>(supportedSizes) : null;
			return supported == null ? new ArrayList<>() : supported;
		} finally {
			this.stateLock.unlock();
		}
	}

	@Override
	public void release() {
		this.stateLock.lock();
		try {
			if (!this.previewing) {
				return;
			}
			this.previewing = false;
		} finally {
			this.stateLock.unlock();
		}

		if (this.camera == null) {
			return;
		}
		if (this.cameraClosed) {
			return;
		}

		try {
			//停止预览
			LoggerUtil.e("MSS", "stopPreview");
			this.camera.stopPreview();
			// Detaches the surface so that a later stop() can attach a different view.
			this.camera.setPreviewDisplay(null);
		} catch (Exception e) {
			e.printStackTrace();
			this.notifyError(-4516);
			LoggerUtil.e("MSS", "stop camera preview failed!");
			WHLog.logic("camera", "stop camera preview failed!");
		} finally {
			this.camera.setPreviewCallbackWithBuffer(null);
		}

		stateLock.lock();
		try {
			//停止旧预览窗口刷新
			if (oldSurfaceView != null) {
				oldSurfaceView.removeCallback(this);
			}
		} finally {
			stateLock.unlock();
		}

		// The UI task reads and clears oldSurfaceView under the lock, and makes it visible again
		// if one was pending.
		ThreadUtil.runInUIThread(new Runnable() {
			@Override
			public void run() {
				SurfaceView oldPreview;
				stateLock.lock();
				try {
					oldPreview = oldSurfaceView;
					oldSurfaceView = null;
				} finally {
					stateLock.unlock();
				}
				if (null != oldPreview) {
					oldPreview.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public int getFps() {
		this.stateLock.lock();
		try {
			return this.cameraType;
		} finally {
			this.stateLock.unlock();
		}
	}

	@Override
	public int getBrightness() {
		this.stateLock.lock();
		try {
			return this.rotation;
		} finally {
			this.stateLock.unlock();
		}
	}

	@Override
	public int getZoom() {
		this.stateLock.lock();
		try {
			return this.facing;
		} finally {
			this.stateLock.unlock();
		}
	}

	@Override
	public void onError(final int error, Camera camera) {
		if (this.getHandler() == null) {
			this.notifyError(-4424);
			return;
		}

		ThreadUtil.runInHandlerThread(getHandler(), new Runnable() {
			@Override
			public void run() {
				notifyError(-5536);
			}
		});

		LoggerUtil.e("MSS", "Camera:" + cameraId + " Open error!! reason: " + error);
		WHLog.writeLog(4, 103, "camera", "camera open error with errCode: " + error);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (null != camera) {
			// The format is read from the camera parameters on every frame, and the YV12 and NV21
			// flags are set from it.
			int format = camera.getParameters().getPreviewFormat();
			if (format == ImageFormat.YV12) {
				yv12Format = true;
				LoggerUtil.e("MSS", "Preview Format is YV12");
			} else if (format == ImageFormat.NV21) {
				nv21Format = true;
				LoggerUtil.e("MSS", "Preview Format is NV21");
			} else {
				LoggerUtil.e("MSS", "Preview Format is " + format);
			}
		}
		try {
			long currentMillis = System.currentTimeMillis();
			// A frameIntervalMs of 0 means the camera's own fps range paces the frames (set by
			// chooseFpsRange), so every frame is passed on. Otherwise frames closer than the
			// interval to the last delivery slot are dropped, e.g. 15 fps gives 1000 / 15 = 66 ms.
			// Slots advance by the interval so the rate does not drift, and restart from now
			// after a gap of two intervals or more.
			if (0 != this.frameIntervalMs) {
				if (currentMillis - this.lastFrameTimeMs >= this.frameIntervalMs) {
					if (yv12Format) {
						// Format code 2 is passed for YV12 and 1 for NV21. Any other format is not
						// forwarded, and its buffer is handed straight back.
						sendFrame(data, data.length, 2);
					} else if (nv21Format) {
						sendFrame(data, data.length, 1);
					} else {
						returnBuffer(data);
					}
					this.lastFrameTimeMs = CameraDevice2.nextFrameSlot(this.lastFrameTimeMs, currentMillis, this.frameIntervalMs);
				} else {
					returnBuffer(data);
				}
			} else {
				if (yv12Format) {
					sendFrame(data, data.length, 2);
				} else if (nv21Format) {
					sendFrame(data, data.length, 1);
				} else {
					returnBuffer(data);
				}
			}

		} catch (Exception e) {
			// On any failure the buffer is returned so that the preview keeps running.
			returnBuffer(data);
			e.printStackTrace();
		}
	}

	@Override
	public void setPreviewCallback(FrameCallback previewCallback) {
		this.setSink(previewCallback);
	}

	@Override
	public void surfaceChanged(int id, SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(int id, SurfaceHolder holder) {
		int cameraId;
		int cameraType;
		this.stateLock.lock();
		try {
			cameraId = this.cameraId;
			cameraType = this.cameraType;
		} finally {
			this.stateLock.unlock();
		}
		Handler handler = this.getHandler();
		if (handler == null) {
			this.notifyError(-4424);
			return;
		}
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();
		msg.what = 107;
		bundle.putInt("camera_id", cameraId);
		bundle.putInt("camera_type", cameraType);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void surfaceDestroyed(int id, SurfaceHolder holder) {
		int cameraId;
		int cameraType;
		this.stateLock.lock();
		try {
			cameraId = this.cameraId;
			cameraType = this.cameraType;
		} finally {
			this.stateLock.unlock();
		}
		Handler handler = this.getHandler();
		if (handler == null) {
			this.notifyError(-4424);
			return;
		}
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();
		msg.what = 108;
		bundle.putInt("camera_id", cameraId);
		bundle.putInt("camera_type", cameraType);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * openWithSurface stores cameraId in the field before calling, so the facing lookup and
	 * Camera.open refer to the same id. Returns -4429 if a camera is already held and -4433 when
	 * the facing is unknown. A configuration error is returned after the camera is released, and
	 * -4516 is returned on any exception.
	 */
	private int openCamera(int videoSize, int cameraId) {
		int ret;
		try {
			if (this.camera != null) {
				ret = -4429;
				return ret;
			} else {
				int facing = UsbCameraManager.getFacingType(cameraId);
				if (facing == -1) {
					ret = -4433;
					return ret;
				} else {
					this.facing = facing;
					this.camera = Camera.open(this.cameraId);
					this.camera.setErrorCallback(this);
					ret = this.configureCamera(videoSize, this.rotation, this.fps);
					if (ret != 0) {
						this.releaseCamera();
						return ret;
					} else {
						LoggerUtil.e("MSS", (this.facing == 1 ? "Front" : "Back") + " Camera:" + this.cameraId + " Open OK!!");
						return 0;
					}
				}
			}
		} catch (Exception e) {
			this.releaseCamera();
			this.camera = null;
			e.printStackTrace();
			LoggerUtil.e("MSS", "Camera:" + this.cameraId + " Open error!! reason: " + e.toString());
			WHLog.writeLog(4, 103, "camera", "camera open error!!");
			ret = -4516;
			return ret;
		}
	}

	@Override
	public int getCameraId() {
		this.stateLock.lock();
		try {
			return this.videoSize;
		} finally {
			this.stateLock.unlock();
		}
	}

	@Override
	public int getResolution() {
		this.stateLock.lock();
		try {
			return this.cameraId;
		} finally {
			this.stateLock.unlock();
		}
	}

	@Override
	public boolean isSupported(int cameraId, int cameraType) {
		this.stateLock.lock();
		try {
			return this.cameraId == cameraId && this.cameraType == cameraType;
		} finally {
			this.stateLock.unlock();
		}
	}

	@Override
	public int openWithSurface(int videoSize, int fps, int rotation, WHSurfaceView surfaceView, int cameraId, int cameraType, USBMonitor.UsbControlBlock ctrlBlock, boolean isRaw) {
		if (!UsbCameraManager.checkCameraPermission()) {
			LoggerUtil.e("MSS", "no camera permission");
			this.notifyError(-4431);
			return -4431;
		} else if (cameraId >= 0 && surfaceView != null) {
			this.stateLock.lock();

			try {
				//帧率限制在10~30之间
				if (fps < 10) {
					this.fps = 10;
				} else if (fps > 30) {
					this.fps = 30;
				} else {
					this.fps = fps;
				}

				this.frameIntervalMs = 1000 / this.fps;

				this.rotation = rotation;
				this.videoSize = videoSize;
				this.cameraId = cameraId;
				this.cameraType = cameraType;
				this.useCameraData = isRaw;
				// Seeding with the current time means the first throttled frame is delivered only
				// after one full interval.
				this.lastFrameTimeMs = System.currentTimeMillis();
				int retOpen = this.openCamera(videoSize, cameraId);
				if (retOpen != 0) {
					this.notifyError(retOpen);
					return retOpen;
				}

				// Marked open only after openCamera succeeds, so a failed open leaves stop() and
				// release() as no-ops.
				this.cameraClosed = false;
				this.surfaceView = surfaceView;
				this.surfaceView.addCallback(this);
				//创建传输池
				if (isRaw) {
					// By this point videoSize holds the index that chooseVideoSize settled on, so
					// the pool matches the real preview size.
					UsbCameraManager.createPool("pool_key_camera_data_" + UsbCameraManager.buildPoolKeySuffix(this.cameraId, this.cameraType), this.videoSize);
				} else {
					UsbCameraManager.createPool("pool_key_data_draw_" + UsbCameraManager.buildPoolKey(this.cameraId, this.cameraType), this.videoSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.notifyError(-4516);
				return -4516;
			} finally {
				this.stateLock.unlock();
			}
			// On the UI thread this hides any pending old view. If no preview is running yet, it
			// posts a toggle of the new view's visibility.
			ThreadUtil.runInUIThread(new Runnable() {
				@Override
				public void run() {
					SurfaceView oldPreview;
					WHSurfaceView newPreview;
					stateLock.lock();
					try {
						oldPreview = oldSurfaceView;
						newPreview = CameraStream.this.surfaceView;
					} finally {
						stateLock.unlock();
					}
					if (null != oldPreview) {
						oldPreview.setVisibility(View.INVISIBLE);
					}
					if (newPreview != null && !isPreviewing()) {
						newPreview.post(new Runnable() {
							@Override
							public void run() {
								newPreview.setVisibility(View.INVISIBLE);
								newPreview.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			});

			// Called after stateLock has been released, as notifySinkOpened takes the lock itself.
			this.notifySinkOpened();
			return 0;
		} else {
			LoggerUtil.e("MSS", "camera params illegal");
			this.notifyError(-4426);
			return -4426;
		}
	}

	/**
	 * Maps the Surface rotation constant to degrees, and an unknown value stays 0. The display
	 * angle then combines the sensor orientation with those degrees. Front camera: sensor 270 at
	 * ROTATION_0 gives (360-270)%360 = 90. Back camera: sensor 90 at ROTATION_90 gives
	 * (90-90+360)%360 = 0. Returns -4425 when there is no camera and -4423 when no preview size
	 * was chosen.
	 */
	private int configureCamera(int videoSizeIndex, int rotationIndex, int fpsValue) {
		if (camera == null) {
			return -4425;
		}

		int degrees = 0;
		switch (rotationIndex) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int orientation = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(this.cameraId, info);
		LoggerUtil.e("MSS", "camera orientation is :" + info.orientation);
		orientation = info.orientation;
		this.orientation = orientation;
		//根据手机、摄像机方向及用户选择进行摄像机旋转角度计算
		int result = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			orientation = (orientation + degrees) % 360;
			result = (360 - orientation) % 360;  //compensate the mirror
		} else {  // back-facing
			result = (orientation - degrees + 360) % 360;
		}

		//配置摄像机旋转参数
		camera.setDisplayOrientation(result);

		//配置摄像机采集数据格式和分辨率

		Camera.Parameters parameters = camera.getParameters();

		//支持的分辨率预览大小
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		//支持的分辨率
		collectSupportedSizes(sizes);
		//选择合适分辨率
		chooseVideoSize(sizes, videoSizeIndex);

		// Parameters are applied only when a size was found. The display orientation above is set
		// in every case.
		if (previewWidth != 0 && previewHeight != 0 && videoSize != -1) {
			LoggerUtil.e("MSS", "width: " + previewWidth + " height: " + previewHeight);
			//配置分辨
			parameters.setPreviewSize(previewWidth, previewHeight);


			//配置对焦模式
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Prefers continuous-video focus and otherwise takes the first mode the camera lists.
			if (focusModes.size() > 0) {
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} else {
					parameters.setFocusMode(focusModes.get(0));
				}
			}

			//配置采集数据格式
			List<Integer> formats = parameters.getSupportedPreviewFormats();
			// If neither NV21 nor YV12 is listed, the camera's default format stays, and
			// onPreviewFrame then returns every buffer without forwarding it.
			if (formats.contains(ImageFormat.NV21)) { //优先采用nv21
				parameters.setPreviewFormat(ImageFormat.NV21);
			} else if (formats.contains(ImageFormat.YV12)) { //次选YV12
				parameters.setPreviewFormat(ImageFormat.YV12);
			}

			//设置帧率
			List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
			// A non-null range also sets frameIntervalMs to 0, which turns the software throttling
			// off.
			int[] range = chooseFpsRange(supportedPreviewFpsRanges, fpsValue);
			if (range != null) {
				parameters.setPreviewFpsRange(range[0], range[1]);
			}

			camera.setParameters(parameters);
			this.firstFrame = true;
		} else {
			return -4423;
		}

		return 0;
	}

	/**
	 * Looks for an exact width and height match for the requested index. Otherwise it uses the
	 * first entry of supportedSizes, which is the smallest index, and maps it back to an index. If
	 * the list is empty it only logs, and videoSize stays -1 when a specific index was requested,
	 * which makes configureCamera fail.
	 */
	private void chooseVideoSize(List<Camera.Size> sizes, int videoSizeIndex) {
		WHVideoSize videoSizeObj = WHVideoSize.getWHVideoSize(videoSizeIndex);
		if (videoSizeIndex != -1) {
			int cameraWidth = videoSizeObj.width;
			int cameraHeight = videoSizeObj.height;

			videoSize = -1;
			for (int i = 0, size = sizes.size(); i < size; i++) {
				Camera.Size cs = sizes.get(i);
				if (cs.width == cameraWidth && cs.height == cameraHeight) {//摄像机支持该分辨率
					previewWidth = cs.width;
					previewHeight = cs.height;
					this.videoSize = videoSizeIndex;
					return;
				}
			}

			if (supportedSizes == null || supportedSizes.size() == 0) {
				LoggerUtil.e("MSS", "resolutions got failed !!");
				return;
			}

			videoSizeObj = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
			previewWidth = videoSizeObj.width;
			previewHeight = videoSizeObj.height;
			videoSize = WHVideoSize.getVideoSize(previewWidth, previewHeight);

		} else {
			if (supportedSizes == null || supportedSizes.size() == 0) {
				LoggerUtil.e("MSS", "resolutions got failed !!");
				return;
			}
			videoSizeObj = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
			previewWidth = videoSizeObj.width;
			previewHeight = videoSizeObj.height;
			videoSize = WHVideoSize.getVideoSize(previewWidth, previewHeight);
		}

	}

	/**
	 * Rates are in fps*1000. Ranges wider than 5000 are skipped, and among the rest the one whose
	 * max lies closest to the target, within 5000, wins. For a target of 15: [7000,30000] is
	 * skipped as too wide, [15000,15000] wins with diff 0, and [24000,24000] is rejected because
	 * its diff is 9000. Returns null for a missing or empty list, or when nothing qualifies.
	 */
	private int[] chooseFpsRange(List<int[]> rates, int fpsValue) {
		// Store the range whose max framerate is closest to the desired framerate
		int[] mostGreaterRange = null;
		int minFpsDiff = Integer.MAX_VALUE;

		if (rates == null || rates.isEmpty()) {
			return null;
		}

		int desiredFps = fpsValue * 1000;//the unit of framerate is fps*1000, such as 33000
		for (int i = 0; i < rates.size(); i++) {
			int[] range = rates.get(i);
			int maxFps = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];//the unit of framerate is fps*1000, such as 33000
			int minFps = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];//the unit of framerate is fps*1000, such as 33000

			if (maxFps - minFps > 5000) {//variable frame rate, for example, the range of frame rate is 5~51, then should be ignored
				continue;
			}

			int fpsDiff = Math.abs(desiredFps - maxFps);
			if (fpsDiff <= 5000 && fpsDiff < minFpsDiff) {//only the max frame rate of the range is close to the desired frame rate, return the range
				mostGreaterRange = range;
				minFpsDiff = fpsDiff;
			}
		}

		if (mostGreaterRange != null) {
			frameIntervalMs = 0;
		}

		return mostGreaterRange;
	}

	@Override
	public void stop() {
		this.stateLock.lock();
		try {
			if (this.previewing) {
				return;
			}

			this.previewing = true;
		} finally {
			this.stateLock.unlock();
		}

		if (this.cameraClosed) {
			this.clearPreviewing();
			return;
		}

		if (this.camera == null) {
			this.clearPreviewing();
			this.notifyError(-4425);
			return;
		}

		if (this.surfaceView == null) {
			this.clearPreviewing();
			this.notifyError(-4422);
			return;
		}
		try {
			// 开始预览
			LoggerUtil.e("MSS", "startPreview");
			// The display, the buffer callback and the buffer are all set before startPreview so
			// that the first frame has somewhere to go.
			this.camera.setPreviewDisplay(surfaceView.getHolder());
			this.camera.setPreviewCallbackWithBuffer(this);
			this.camera.addCallbackBuffer(new byte[this.previewWidth * this.previewHeight * 3 / 2]);
			camera.startPreview();

			this.firstFrame = true;

			int format = camera.getParameters().getPreviewFormat();
			if (format == ImageFormat.YV12) {
				yv12Format = true;
				LoggerUtil.e("MSS", "Preview Format is YV12");
			} else if (format == ImageFormat.NV21) {
				nv21Format = true;
				LoggerUtil.e("MSS", "Preview Format is NV21");
			} else {
				LoggerUtil.e("MSS", "Preview Format is " + format);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the claim is undone so that a later stop() can try again.
			this.stateLock.lock();
			try {
				this.previewing = false;
			} finally {
				this.stateLock.unlock();
			}
			this.notifyError(-4516);
			LoggerUtil.e("MSS", "start camera preview failed!");
			WHLog.logic("camera", "start camera preview failed!");
		}

	}

	/**
	 * Each camera preview size is checked against WHVideoSize indices 7 down to 0, and the index
	 * of every match is collected. A bubble sort then puts the indices in ascending order, which
	 * chooseVideoSize relies on for its fallback.
	 */
	private void collectSupportedSizes(List<Camera.Size> sizes) {
		if (supportedSizes == null) {
			supportedSizes = new ArrayList<>();
		} else {
			supportedSizes.clear();
		}

		for (int i = 0, size = sizes.size(); i < size; i++) {
			Camera.Size size2 = sizes.get(i);
			for (int j = 7; j > -1; j--) {
				WHVideoSize video = WHVideoSize.getWHVideoSize(j);
				if (video.width == size2.width && video.height == size2.height) {
					supportedSizes.add(video.size);
				}
			}
		}

		//升序排序
		for (int i = supportedSizes.size() - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (supportedSizes.get(j + 1) < supportedSizes.get(j)) {
					int swap = supportedSizes.get(j);
					supportedSizes.set(j, supportedSizes.get(j + 1));
					supportedSizes.set(j + 1, swap);
				}
			}
		}
	}

	@Override
	public int open(final int videoSizeIndex, int fps_index, int rotation_index) {
		if (camera == null) {
			return -4425;
		}
		this.stateLock.lock();

		try {
			int fps = fps_index == -1 ? this.fps : fps_index;
			int videoSize = videoSizeIndex == -1 ? this.videoSize : videoSizeIndex;
			int rotation = rotation_index == -1 ? this.rotation : rotation_index;

			if (this.videoSize == videoSize && this.fps == fps && this.rotation == rotation) {
				return 0;
			}

			LoggerUtil.e("MSS", "videoSize: " + videoSize + " fps: " + fps);

			boolean fpsChanged = false;
			if (this.fps != fps) {
				if (fps < 10) {
					this.fps = 10;
				} else if (fps > 30) {
					this.fps = 30;
				} else {
					this.fps = fps;
				}

				this.frameIntervalMs = 1000 / this.fps;

				fpsChanged = true;
			}

			rotation = rotation == Surface.ROTATION_0 ||
					rotation == Surface.ROTATION_90 ||
					rotation == Surface.ROTATION_180 ||
					rotation == Surface.ROTATION_270 ? rotation : Surface.ROTATION_0;

			if (this.videoSize != videoSize || this.rotation != rotation || fpsChanged) {

				this.release();
				this.rotation = rotation;

				// On a configuration error the preview stays stopped and the error code is
				// returned without being sent to the sink.
				int retConfigure = this.configureCamera(videoSize, rotation, this.fps);
				if (retConfigure != 0) {
					return retConfigure;
				} else {
					this.stop();
					return 0;
				}
			}
		} finally {
			this.stateLock.unlock();
		}
		return 0;
	}

	@Override
	public int bindPreview(WHSurfaceView surfaceView) {
		if (camera == null) {
			return -4425;
		}
		this.stateLock.lock();
		try {
			this.oldSurfaceView = this.surfaceView;
			this.surfaceView = surfaceView;
			this.surfaceView.addCallback(this);
		} finally {
			this.stateLock.unlock();
		}
		//surface重启
		ThreadUtil.runInUIThread(new Runnable() {
			@Override
			public void run() {
				SurfaceView oldPreview;
				WHSurfaceView newPreview;
				stateLock.lock();
				try {
					oldPreview = oldSurfaceView;
					newPreview = CameraStream.this.surfaceView;
				} finally {
					stateLock.unlock();
				}
				if (null != oldPreview) {
					oldPreview.setVisibility(View.INVISIBLE);
				}
				if (newPreview != null && !isPreviewing()) {
					newPreview.post(new Runnable() {
						@Override
						public void run() {
							newPreview.setVisibility(View.INVISIBLE);
							newPreview.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});

		return 0;
	}

	/**
	 * Copies the ids, facing and fps under the lock and then hands the buffer to the sink. When a
	 * sink takes the buffer it is not re-queued here; when there is no sink it goes straight back
	 * to the camera.
	 */
	private void sendFrame(byte[] data, int dataLen, int frameFormat) {
		int cameraId = 0;
		int cameraType = 0;
		int facing = 0;
		int fps = 0;
		this.stateLock.lock();
		try {
			cameraId = this.cameraId;
			cameraType = this.cameraType;
			facing = this.facing;
			fps = this.fps;
		} finally {
			this.stateLock.unlock();
		}

		FrameCallback sink = this.getSink();
		if (null != sink) {
			sink.onFrameData(cameraId, cameraType, facing, this.orientation, frameFormat, data, null, null, null, dataLen, this.previewWidth, this.previewHeight, fps, this.firstFrame, this.useCameraData);
			this.firstFrame = false;
		} else {
			this.returnBuffer(data);
		}
	}

	/**
	 * Re-queues a buffer only while the preview runs and only if its length matches the current
	 * preview size. Buffers left from before a size change are therefore dropped; for example,
	 * after switching to 1280x720 only 1382400-byte buffers are accepted.
	 */
	void returnBuffer(byte[] buffer) {
		if (camera == null) {
			return;
		}

		if (buffer == null) {
			return;
		}
		if (this.isPreviewing()) {
			if (buffer.length == previewWidth * previewHeight * 3 / 2) {
				camera.addCallbackBuffer(buffer);
			}
		}

	}

	@Override
	public int start() {
		this.stateLock.lock();
		try {
			return this.fps;
		} finally {
			this.stateLock.unlock();
		}
	}

	/**
	 * Every error code is delivered through onFrameRate together with the stored id and type, and
	 * it is dropped when no sink is set.
	 */
	private void notifyError(int error) {
		int cameraId;
		int cameraType;
		this.stateLock.lock();
		try {
			cameraId = this.cameraId;
			cameraType = this.cameraType;
		} finally {
			this.stateLock.unlock();
		}
		FrameCallback sink = this.getSink();
		if (null == sink) {
			return;
		}
		sink.onFrameRate(error, cameraId, cameraType);
	}

	/**
	 * Undoes the previewing claim made by stop() when that method bails out early.
	 */
	private void clearPreviewing() {
		this.stateLock.lock();
		try {
			this.previewing = false;
		} finally {
			this.stateLock.unlock();
		}
	}

	private void setHandler(Handler handler) {
		this.handlerLock.lock();
		try {
			this.backgroundHandler = handler;
		} finally {
			this.handlerLock.unlock();
		}
	}
}
