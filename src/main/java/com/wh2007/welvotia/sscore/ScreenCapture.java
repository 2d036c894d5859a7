package com.wh2007.welvotia.sscore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.wh2007.include.WHError;
import com.wh2007.welvotia.inter.WelvoTiaDataCallback;

import java.nio.ByteBuffer;

/**
 * Captures the screen with Android's MediaProjection. start() asks the user (the Activity gets the
 * answer under the given request code and hands it to onProjectionResult); then the screen is
 * mirrored into an ImageReader and, at the set frame rate, each picture goes to the sink as an
 * I420 frame: onFrameData(data, length, width, colorFormat, height, keyFrame) — the order
 * WelvoTiaCore packs into the encoder's PacketBuffer. Errors go to the sink as onCommand(WHError).
 */
public class ScreenCapture {
    /** I420, as the encoder and the snapshot conversion read it. */
    private static final int COLOR_FORMAT_I420 = 2;

    private volatile WelvoTiaDataCallback sink;
    private Activity activity;
    private int width;
    private int height;
    private volatile int fps = 15;
    private volatile int maxSize;
    private volatile boolean paused;
    private volatile boolean running;
    private volatile boolean keyFrame = true;
    private float scale = 1.0f;

    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;
    private HandlerThread thread;
    private Handler handler;

    public ScreenCapture() {
    }

    public void setSink(WelvoTiaDataCallback sink) {
        this.sink = sink;
    }

    public void clearSink() {
        this.sink = null;
    }

    /**
     * Asks for the screen; the answer comes back to the Activity under requestCode. width/height
     * of 0 take the screen's size; maxSize (if above 0) caps the longer side.
     */
    public void start(Activity activity, int requestCode, int width, int height, int fps, int maxSize) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        if (fps > 0) this.fps = fps;
        this.maxSize = maxSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            command(WHError.errLowSystemVersion);
            return;
        }
        MediaProjectionManager manager = activity == null ? null
                : (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            command(WHError.errMediaProjectionManager);
            return;
        }
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    /**
     * The user's answer. Anything but RESULT_OK, or no projection, is errMediaProjectionManager.
     */
    public void onProjectionResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || activity == null) {
            command(WHError.errMediaProjectionManager);
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection mp = null;
        try {
            mp = manager == null ? null : manager.getMediaProjection(resultCode, data);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mp == null) {
            command(WHError.errMediaProjectionManager);
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        begin(mp, width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels, metrics.densityDpi);
    }

    private synchronized void begin(MediaProjection mp, int screenW, int screenH, int dpi) {
        stopLoop();
        float s = 1.0f;
        int longer = Math.max(screenW, screenH);
        if (maxSize > 0 && longer > maxSize) {
            s = (float) maxSize / longer;
        }
        // Even sizes: I420 halves both sides for its colour planes.
        int w = ((int) (screenW * s)) & ~1;
        int h = ((int) (screenH * s)) & ~1;
        scale = (float) w / screenW;

        projection = mp;
        thread = new HandlerThread("screen-capture");
        thread.start();
        handler = new Handler(thread.getLooper());
        if (Build.VERSION.SDK_INT >= 34) {
            // A projection must have a callback before it makes a display.
            mp.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopLoop();
                }
            }, handler);
        }
        reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 2);
        display = mp.createVirtualDisplay("screen-share", w, h, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        running = true;
        keyFrame = true;
        handler.post(grab);
    }

    private final Runnable grab = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (!paused) {
                synchronized (ScreenCapture.this) {
                    Image image = reader == null ? null : reader.acquireLatestImage();
                    if (image != null) {
                        try {
                            deliver(image);
                        } finally {
                            image.close();
                        }
                    }
                }
            }
            Handler h = handler;
            if (running && h != null) {
                h.postDelayed(this, 1000L / Math.max(1, fps));
            }
        }
    };

    private void deliver(Image image) {
        WelvoTiaDataCallback cb = sink;
        if (cb == null) return;
        int w = image.getWidth() & ~1;
        int h = image.getHeight() & ~1;
        Image.Plane plane = image.getPlanes()[0];
        int length = w * h * 3 / 2;
        byte[] out = cb.getFrameData(length);
        if (out == null || out.length < length) out = new byte[length];
        rgbaToI420(plane.getBuffer(), plane.getRowStride(), plane.getPixelStride(), w, h, out);
        boolean key = keyFrame;
        keyFrame = false;
        cb.onFrameData(out, length, w, COLOR_FORMAT_I420, h, key);
    }

    /**
     * RGBA pixels to I420 (BT.601): a full Y plane, then U and V at a quarter size each.
     */
    static void rgbaToI420(ByteBuffer src, int rowStride, int pixelStride, int w, int h, byte[] out) {
        int uIndex = w * h;
        int vIndex = uIndex + uIndex / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = y * rowStride + x * pixelStride;
                int r = src.get(p) & 0xFF;
                int g = src.get(p + 1) & 0xFF;
                int b = src.get(p + 2) & 0xFF;
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    out[uIndex++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[vIndex++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public synchronized void stopLoop() {
        running = false;
        if (display != null) {
            display.release();
            display = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (projection != null) {
            MediaProjection mp = projection;
            projection = null;
            mp.stop();
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (paused) {
            // The receiver may have lost the picture meanwhile: start again from a key frame.
            keyFrame = true;
        }
        paused = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The pause type of pauseWelvoTia(int): 0 shares, anything else pauses.
     */
    public void setQuality(int type) {
        if (type == 0) {
            resume();
        } else {
            pause();
        }
    }

    public void setFps(int fps) {
        if (fps > 0) {
            this.fps = fps;
        }
    }

    /**
     * Takes effect with the next projection.
     */
    public void setVideoSize(int maxSide) {
        this.maxSize = maxSide;
    }

    /**
     * Captured size over screen size.
     */
    public float getScale() {
        return scale;
    }

    private void command(short code) {
        WelvoTiaDataCallback cb = sink;
        if (cb != null) {
            cb.onCommand(code);
        }
    }
}
