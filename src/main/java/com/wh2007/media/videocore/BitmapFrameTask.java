/*
 * Produces one I420 frame from a drawable resource, a Bitmap or a line of text drawn white on
 * black, and hands it to a DataCallback. The first run that converts caches the result in
 * yuvBuffer and passes true as the last onData argument; every later run resends the cached buffer
 * with false. Each constructor sets one source, so at most one branch of run converts.
 */
package com.wh2007.media.videocore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import app.core.SdkContext;

import com.wh2007.include.WHVideoSize;
import com.wh2007.media.inter.DataCallback;
import com.wh2007.media.stream.ImageConvert;

import java.nio.ByteBuffer;

/**
 * Position Image 模块
 */
public class BitmapFrameTask implements Runnable {
    /**
     * -1 means no resource; only the resource constructor sets another value.
     */
    private volatile int resId = -1;

    private volatile int textSize = 32;
    private volatile int width = 640;
    private volatile int height = 480;
    private volatile String text = "";

    private volatile Bitmap bitmap = null;

    private volatile byte[] yuvBuffer = null;

    private com.wh2007.media.inter.DataCallback frameCallback = null;

    BitmapFrameTask(int resId, DataCallback callback) {
        this.resId = resId;
        this.frameCallback = callback;
    }

    BitmapFrameTask(String text, DataCallback callback) {
        this.text = text;
        this.frameCallback = callback;
    }

    BitmapFrameTask(String text, int textSize, int videoSize, DataCallback callback) {
        // Negative sizes are clamped to 0; the width and height set here are used only by
        // renderTextBitmap.
        this.textSize = (textSize < 0) ? 0 : textSize;
        this.text = text;
        this.frameCallback = callback;

        WHVideoSize size = WHVideoSize.getWHVideoSize(videoSize);
        this.width = size.width;
        this.height = size.height;
    }

    BitmapFrameTask(Bitmap bitmap, DataCallback callback) {
        this.bitmap = bitmap;
        this.frameCallback = callback;
    }

    private void convertBitmapToI420(Bitmap bitmap) {
        /* 4 对齐 */
        width = (bitmap.getWidth() >> 2) << 2;
        height = (bitmap.getHeight() >> 2) << 2;

        final ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buf);
        final byte[] src = buf.array();
        final int rowBytes = bitmap.getRowBytes();
        // Four bytes per pixel are assumed; each row is copied without its padding or cut-off
        // columns, e.g. a 641-wide ARGB_8888 row of 2564 bytes packs to 2560.
        final int packedRow = width << 2;
        final byte[] dat = new byte[packedRow * height];
        for (int row = 0; row < height; row++) {
            System.arraycopy(src, row * rowBytes, dat, row * packedRow, packedRow);
        }

        // Width * height * 1.5 bytes, a full luma plane plus two quarter-size chroma planes:
        // 460800 for 640 x 480.
        yuvBuffer = new byte[width * height * 3 >> 1];
        /* 亮度转换 */
        ImageConvert.ABGRToI420(dat, width, height, yuvBuffer);
        buf.clear();
        // The source is recycled here, including a bitmap given to the constructor, so it must not
        // be drawn afterwards.
        bitmap.recycle();
    }

    private Bitmap renderTextBitmap() {
        Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);

        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(textSize);

        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);

        // Centres the text: on a 640 x 480 canvas with bounds of 200 x 32, left is 220 and the
        // baseline sits at 256.
        int left = (temp.getWidth() - bounds.width()) >> 1;
        int bottom = (temp.getHeight() + bounds.height()) >> 1;
        canvas.drawText(text, left, bottom, p);

        return temp;
    }

    @Override
    public void run() {
        if (null != yuvBuffer) {
            /* 转换过的数据 */
            frameCallback.onData(yuvBuffer, yuvBuffer.length, width, height, false);
            return;
        }

        if (-1 != resId) {
            Bitmap temp = SdkContext.loadBitmap(resId);
            // If the resource cannot be loaded nothing is delivered and yuvBuffer stays null, so
            // the next run tries the load again.
            if (null == temp) {
                return;
            }

            convertBitmapToI420(temp);
            frameCallback.onData(yuvBuffer, yuvBuffer.length, width, height, true);
        }

        if (null != bitmap) {
            convertBitmapToI420(bitmap);
            frameCallback.onData(yuvBuffer, yuvBuffer.length, width, height, true);
        }

        if (!TextUtils.isEmpty(text)) {
            Bitmap temp = renderTextBitmap();
            convertBitmapToI420(temp);

            frameCallback.onData(yuvBuffer, yuvBuffer.length, width, height, true);
        }
    }

    /**
     * Recycles the constructor's bitmap and drops the callback; run must not be called after this.
     */
    void release() {
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
        frameCallback = null;
    }
}
