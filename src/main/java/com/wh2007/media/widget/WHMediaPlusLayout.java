/*
 * Hosts a full-size WHSurfaceView inside a RelativeLayout and paints video, a volume bar and text
 * onto it from a RenderTask, which is queued on MediaDrawThreadManager the first time a
 * RenderAdapter is set. Each time the task runs, it first handles any adapter-switch messages. It
 * then copies the layout's state, which the public setters write under per-group locks, and draws
 * a dashed volume bar in the top audio strip. Next it converts the adapter's latest I420 frame
 * into an ARGB bitmap and paints that bitmap, or a wait or forbid image, plus text overlays below
 * the strip. Class-wide defaults live in static fields behind static locks. setRenderAdapter
 * starts or retargets drawing, and release stops the task and unlocks the adapter.
 */
package com.wh2007.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.media.stream.ImageConvert;
import com.wh2007.media.videocore.RenderAdapter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Surface callbacks only raise a flag; all drawing happens on the draw thread inside RenderTask,
 * which reads this layout's state through its locked getters.
 */
public class WHMediaPlusLayout extends RelativeLayout implements ISurfaceViewCallback {
    /**
     * The default Object/View string of this instance; it is the key passed to the adapter's lock,
     * unlock, getVolumeData and getData calls, so the adapter can tell layouts apart.
     */
    public final String TAG = toString();

    /**
     * The wait and forbid text copies carry these tags so removeTextWithTag can drop them without
     * touching caller text that has a different tag.
     */
    public static final int VIDEO_WAIT_TAG = 2008;
    public static final int VIDEO_FORBID_TAG = 2007;

    /**
     * Milliseconds that must pass between volume-bar redraws while audio is arriving steadily;
     * drawVolume compares against it.
     */
    protected static long globalDrawVolumeDelay = 200;
    protected static int globalVideoDrawType = 0;
    /**
     * handleFrame uses this only when the instance has no custom rotation, i.e.
     * isVideoRotateCustom() is false.
     */
    protected static boolean globalVideoRotateSensor = false;
    /**
     * Drawable resource ids; 0 means none. The setters ignore 0, so once set they cannot be
     * cleared back to 0, and handleFrame decodes only ids above 0.
     */
    protected static int globalVideoWaitImage = 0;
    protected static int globalVideoForbidImage = 0;
    /**
     * Created lazily with centred default text on the first get, or by a set with null.
     */
    protected static TextAttr globalVideoWaitTextAttr = null;
    protected static TextAttr globalVideoForbidTextAttr = null;
    /**
     * One lock guards both the wait image id and the wait text, and the forbid lock does the same
     * for the forbid pair.
     */
    protected static ReentrantLock globalVideoWaitLock = new ReentrantLock();
    protected static ReentrantLock globalVideoForbidLock = new ReentrantLock();

    protected static ReentrantLock globalDrawVolumeDelayLock = new ReentrantLock();
    protected static ReentrantLock globalVideoDrawTypeLock = new ReentrantLock();
    protected static ReentrantLock globalVideoRotateSensorLock = new ReentrantLock();

    private static long getDrawVolumeDelay() {
        globalDrawVolumeDelayLock.lock();
        try {
            return globalDrawVolumeDelay;
        } finally {
            globalDrawVolumeDelayLock.unlock();
        }
    }

    public static void setDrawVolumeDelay(long delay) {
        globalDrawVolumeDelayLock.lock();
        try {
            globalDrawVolumeDelay = delay;
        } finally {
            globalDrawVolumeDelayLock.unlock();
        }
    }

    public static int getGlobalDrawVideoType() {
        globalVideoDrawTypeLock.lock();
        try {
            return globalVideoDrawType;
        } finally {
            globalVideoDrawTypeLock.unlock();
        }
    }

    public static void setGlobalDrawVideoType(int drawGlobalVideoType) {
        globalVideoDrawTypeLock.lock();
        try {
            globalVideoDrawType = drawGlobalVideoType;
        } finally {
            globalVideoDrawTypeLock.unlock();
        }
    }

    public static boolean isGlobalVideoRotateSensor() {
        globalVideoRotateSensorLock.lock();
        try {
            return globalVideoRotateSensor;
        } finally {
            globalVideoRotateSensorLock.unlock();
        }
    }

    public static void setGlobalVideoRotateSensor(boolean globalRotateSensor) {
        globalVideoRotateSensorLock.lock();
        try {
            globalVideoRotateSensor = globalRotateSensor;
        } finally {
            globalVideoRotateSensorLock.unlock();
        }
    }

    public static int getGlobalVideoWaitImage() {
        globalVideoWaitLock.lock();
        try {
            return globalVideoWaitImage;
        } finally {
            globalVideoWaitLock.unlock();
        }
    }

    /**
     * A 0 id returns before locking, leaving the current image in place; negative ids are stored
     * but handleFrame never decodes them.
     */
    public static void setGlobalVideoWaitImage(int image) {
        if (image == 0) return;

        globalVideoWaitLock.lock();
        try {
            globalVideoWaitImage = image;
        } finally {
            globalVideoWaitLock.unlock();
        }
    }

    /**
     * The default is built under the lock, and callers always get a fresh copy tagged
     * VIDEO_WAIT_TAG. Adding that copy to a layout's texts therefore never shares the stored
     * object, and the copy can later be found by its tag.
     */
    public static TextAttr getGlobalVideoWaitTextAttr() {
        globalVideoWaitLock.lock();
        try {
            if (globalVideoWaitTextAttr == null) {
                globalVideoWaitTextAttr = new TextAttr("Waiting For Data").setPosition(POSITION_CENTER);
            }

            return globalVideoWaitTextAttr.copyWithTag(VIDEO_WAIT_TAG);
        } finally {
            globalVideoWaitLock.unlock();
        }
    }

    /**
     * A null argument is replaced by a new default before locking. The caller's object is stored
     * by reference, so later edits to it show up in the copies that the getter hands out.
     */
    public static void setGlobalVideoWaitTextAttr(TextAttr globalVideoWaitTextAttr) {
        if (globalVideoWaitTextAttr == null) {
            globalVideoWaitTextAttr = new TextAttr("Waiting For Data").setPosition(POSITION_CENTER);
        }

        globalVideoWaitLock.lock();
        try {
            WHMediaPlusLayout.globalVideoWaitTextAttr = globalVideoWaitTextAttr;
        } finally {
            globalVideoWaitLock.unlock();
        }
    }

    public static int getGlobalVideoForbidImage() {
        globalVideoForbidLock.lock();
        try {
            return globalVideoForbidImage;
        } finally {
            globalVideoForbidLock.unlock();
        }
    }

    public static void setGlobalVideoForbidImage(int globalVideoForbidImage) {
        if (globalVideoForbidImage == 0) return;

        globalVideoForbidLock.lock();
        try {
            WHMediaPlusLayout.globalVideoForbidImage = globalVideoForbidImage;
        } finally {
            globalVideoForbidLock.unlock();
        }
    }

    /**
     * Same lazy default and tagged-copy scheme as the wait text, with VIDEO_FORBID_TAG.
     */
    public static TextAttr getGlobalVideoForbidTextAttr() {
        globalVideoForbidLock.lock();
        try {
            if (globalVideoForbidTextAttr == null) {
                globalVideoForbidTextAttr = new TextAttr("Video Forbidden").setPosition(POSITION_CENTER);
            }

            return globalVideoForbidTextAttr.copyWithTag(VIDEO_FORBID_TAG);
        } finally {
            globalVideoForbidLock.unlock();
        }
    }

    /**
     * Null becomes a new centred default; otherwise the caller's object itself is stored.
     */
    public static void setGlobalVideoForbidTextAttr(TextAttr globalVideoForbidTextAttr) {
        if (globalVideoForbidTextAttr == null) {
            globalVideoForbidTextAttr = new TextAttr("Video Forbidden").setPosition(POSITION_CENTER);
        }

        globalVideoForbidLock.lock();
        try {
            WHMediaPlusLayout.globalVideoForbidTextAttr = globalVideoForbidTextAttr;
        } finally {
            globalVideoForbidLock.unlock();
        }
    }

    /**
     * drawVideoFrame handles each value as follows: centre-crop fills the view and cuts the
     * overflow, fit-xy stretches to the video rect, and fit-centre keeps the aspect ratio inside
     * it. Any other value leaves the matrix as the last frame set it.
     */
    public static final int DRAW_TYPE_CENTER_CROP = 0;
    public static final int DRAW_TYPE_FIT_XY = 1;
    public static final int DRAW_TYPE_FIT_CENTER = 2;

    /**
     * Text anchors used by drawVideoFrame; a value outside 0..4 puts the text baseline at (0,0).
     */
    public static final int POSITION_LEFT_TOP = 0;
    public static final int POSITION_LEFT_BOTTOM = 1;
    public static final int POSITION_RIGHT_TOP = 2;
    public static final int POSITION_RIGHT_BOTTOM = 3;
    public static final int POSITION_CENTER = 4;

    /**
     * Each lock guards one group of the fields below, written by callers on any thread and read by
     * the render task on its draw thread.
     */
    protected ReentrantLock audioLock = new ReentrantLock();
    protected ReentrantLock videoStateLock = new ReentrantLock();
    protected ReentrantLock textViewLock = new ReentrantLock();
    protected ReentrantLock renderLock = new ReentrantLock();
    protected ReentrantLock videoDrawTypeLock = new ReentrantLock();
    protected ReentrantLock textLock = new ReentrantLock();
    protected ReentrantLock rotateLock = new ReentrantLock();

    /**
     * Set by the surfaceChanged callback, then copied and cleared by refreshDrawState on the next
     * run, so the change is handled by that run's drawVolume and handleFrame.
     */
    protected boolean surfaceChanged = false;
    /**
     * Height in pixels of the top strip reserved for the volume bar. The video rect and top text
     * start below it, even while the bar is hidden.
     */
    protected int audioHeight = 5;
    protected boolean audioShown = true;
    protected boolean videoBlack = false;
    protected boolean videoPaused = false;
    protected boolean videoRotateCustom = false;
    protected boolean videoRotateSensor = false;
    protected boolean videoDrawCustom = false;
    protected int videoDrawType = DRAW_TYPE_CENTER_CROP;

    private boolean isVideoBlack() {
        videoStateLock.lock();
        try {
            return videoBlack;
        } finally {
            videoStateLock.unlock();
        }
    }

    private void setSurfaceViewChange(boolean surfaceChanged) {
        videoStateLock.lock();
        try {
            this.surfaceChanged = surfaceChanged;
        } finally {
            videoStateLock.unlock();
        }
    }

    private boolean isSurfaceViewChanged() {
        videoStateLock.lock();
        try {
            return surfaceChanged;
        } finally {
            videoStateLock.unlock();
        }
    }

    /**
     * Guarded by textLock. drawText removes entries at the same position before adding, so at most
     * one text per position is kept.
     */
    protected List<TextAttr> texts = new LinkedList<>();

    protected WHSurfaceView surfaceView;

    protected RenderAdapter renderAdapter;
    /**
     * Non-null from the first setRenderAdapter until release; drawTaskId is the handle
     * MediaDrawThreadManager returned for it, needed to stop it.
     */
    protected RenderTask drawTask;
    protected String drawTaskId;

    /**
     * Draw-thread worker; all fields except the message queue, pending message and adapter
     * reference are touched only inside run, so only those three carry their own locks.
     */
    private final class RenderTask implements Runnable {
        private long lastDrawTime = 0L;

        private int viewWidth = 0;
        private int viewHeight = 0;
        private boolean surfaceChanged = false;
        private Paint paint = null;

        // Audio
        private int audioHeight = 0;
        /**
         * Time of the last run whose volume passed the throttle in drawVolume; a gap of 1000 ms or
         * more lets even a zero volume be drawn.
         */
        private long lastAudioDrawTime = 0L;

        /**
         * Time of the last run whose bar was actually posted to the surface.
         */
        private long lastVolumeDrawTime = 0L;
        private float volumeRatio = 0.0f;
        private float volumeWidth = 0.0f;
        private Rect volumeRect = null;
        private Path volumePath = null;
        private PathEffect dashEfffect = null;
        private LinearGradient gradient = null;

        // Video
        private int waitImageRes = 0;
        /**
         * Resource id that waitBitmap was decoded from; the bitmap is decoded again only when the
         * global id differs. The forbid pair works the same way.
         */
        private int waitImageResCached = 0;
        private int forbidImageRes = 0;
        private int forbidImageResCached = 0;
        private Bitmap waitBitmap = null;
        private Bitmap forbidBitmap = null;
        private Bitmap videoBitmap = null;
        private Matrix matrix = null;

        /**
         * The frame whose pixels are in videoBitmap. Its payload stays out of the byte pool until
         * it is replaced or reset, so it can be converted again after a surface change.
         */
        private MediaPacket currentFrame = null;
        private int frameWidth = 0;
        private int frameHeight = 0;
        private int lastFrameWidth = 0;
        private int lastFrameHeight = 0;

        /**
         * Holds the ARGB byte count width * height * 4 rather than a YUV size.
         */
        private int yuvSize = 0;
        private byte[] argbBuffer = null;

        private int videoDrawType = DRAW_TYPE_CENTER_CROP;

        /**
         * Written by handleFrame and compared with waitTextShown in updateTextOverlays, so the
         * wait text is added or removed only when the state flips.
         */
        private boolean waitShown = false;
        private boolean forbidden = false;
        private boolean videoBlack = false;
        private boolean videoPaused = false;

        private boolean sizeChanged = false;
        private boolean rotateSensor = false;

        private Rect videoRect = null;
        private RectF srcRect = null;
        private RectF dstRect = null;

        /**
         * offsetTop equals the audio strip height, and drawHeight is the view height left below
         * it, clamped at 0.
         */
        private int offsetTop = 0;
        private int drawHeight = 0;

        // Text
        private List<TextAttr> textSnapshot = new ArrayList<>();
        private Paint.FontMetrics fontMetrics = null;
        private float textWidth = 0.0f;
        private float textHeight = 0.0f;
        private float textX = 0.0f;
        private float textY = 0.0f;

        private boolean forbidTextShown = false;
        private boolean waitTextShown = false;

        // Message
        private Message pendingMessage = new Message();

        /**
         * messageQueue is filled by other threads under queueLock; pendingQueue is touched only on
         * the draw thread.
         */
        private LinkedList<Message> messageQueue = new LinkedList<>();
        private LinkedList<Message> pendingQueue = new LinkedList<>();

        private ReentrantLock queueLock = new ReentrantLock();
        private ReentrantLock messageLock = new ReentrantLock();
        private ReentrantLock adapterLock = new ReentrantLock();

        private WeakReference<RenderAdapter> adapterRef;
        private long sessionId;

        /**
         * sessionId is read here and again when the adapter-switch message is handled. setAdapter
         * replaces only the weak reference.
         */
        RenderTask(RenderAdapter adapter) {
            // The adapter must be non-null because getSessionID is called on it right away;
            // setRenderAdapter rejects null before reaching here.
            adapterRef = new WeakReference<>(adapter);
            sessionId = adapter.getSessionID();
        }

        /**
         * Only the weak reference changes here. sessionId stays on the old session until run
         * handles the switch message, so frames released before that return to the old pool key.
         */
        void setAdapter(RenderAdapter adapter) {
            adapterLock.lock();
            try {
                adapterRef = new WeakReference<>(adapter);
            } finally {
                adapterLock.unlock();
            }
        }

        /**
         * The order matters: switch messages come first, so that state and the session id are
         * reset before the new adapter is read. refreshDrawState then creates paints and rects and
         * reads sizes, which the drawing steps need. Any exception is printed and run returns.
         */
        @Override
        public void run() {
            try {
                drainMessages(pendingQueue);
                // what == 0 marks an adapter switch. resetFrameState releases the held frame
                // before sessionId is updated, so that payload goes back to the previous session's
                // pool key.
                for (Message msg : pendingQueue) {
                    if (msg.what == 0) {
                        resetTimestamps();
                        resetFrameState();
                        clearSurface(null);

                        adapterLock.lock();
                        try {
                            RenderAdapter switchedAdapter = adapterRef.get();
                            if (null != switchedAdapter) {
                                sessionId = switchedAdapter.getSessionID();
                            }
                        } finally {
                            adapterLock.unlock();
                        }
                    }

                    // Each handled message becomes the pending message again, ready for the next
                    // setRenderAdapter to take.
                    setPendingMessage(msg);
                }

                pendingQueue.clear();

                RenderAdapter tempRenderAdapter = null;
                adapterLock.lock();
                try {
                    tempRenderAdapter = adapterRef.get();
                } finally {
                    adapterLock.unlock();
                }

                // If the adapter has been garbage collected, this run draws nothing.
                if (null == tempRenderAdapter) {
                    return;
                }

                forbidden = tempRenderAdapter.isRenderForbid();

                refreshDrawState();

                int iVolume = tempRenderAdapter.getVolumeData(TAG);
                drawVolume(iVolume);

                MediaPacket mediaFrame = tempRenderAdapter.getData(TAG);
                handleFrame(mediaFrame);

                updateTextOverlays();
                drawVideoFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The wait text is added only when no wait image is available, and the forbid text only
         * when no forbid image is. Removal happens when the state turns off, whether or not an
         * image was used.
         */
        private void updateTextOverlays() {
            if (!surfaceView.isAbleToDraw()) return;

            if (waitTextShown != waitShown) {
                if (waitShown) {
                    if (null == waitBitmap) {
                        drawText(getGlobalVideoWaitTextAttr());
                    }
                } else {
                    // The getter always returns a copy tagged with the wait tag. Removal therefore
                    // clears only text carrying that tag, leaving text set by drawCenter.
                    if (getGlobalVideoWaitTextAttr().tag == VIDEO_WAIT_TAG) {
                        removeTextWithTag(VIDEO_WAIT_TAG);
                    }
                }

                waitTextShown = waitShown;
            }

            if (forbidTextShown != forbidden) {
                if (forbidden) {
                    if (null == forbidBitmap) {
                        drawText(getGlobalVideoForbidTextAttr());
                    }
                } else {
                    if (getGlobalVideoForbidTextAttr().tag == VIDEO_FORBID_TAG) {
                        removeTextWithTag(VIDEO_FORBID_TAG);
                    }
                }

                forbidTextShown = forbidden;
            }

            // The list is cleared before locking so the copy reflects texts exactly as of this
            // run.
            textSnapshot.clear();

            textLock.lock();
            try {
                textSnapshot.addAll(texts);
            } finally {
                textLock.unlock();
            }
        }

        /**
         * Only the area below the audio strip is locked and painted, so the volume bar drawn
         * earlier in the same run is left alone.
         */
        private void drawVideoFrame() {
            if (!surfaceView.isAbleToDraw()) return;

            // drawHeight is 0 when the strip is at least as tall as the view; nothing is drawn
            // then.
            if (viewWidth <= 0 || drawHeight <= 0) return;

            videoRect.left = 0;
            videoRect.top  = offsetTop;
            videoRect.right = viewWidth;
            videoRect.bottom  = viewHeight;

            // The surface view's lock is shared by clearSurface and drawPathOnSurface, so canvas
            // lock and post pairs from this task never interleave.
            ReentrantLock drawLock = surfaceView.getLock();
            if (null == drawLock) {
                return;
            }

            drawLock.lock();
            try {
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                if (null == surfaceHolder) return;

                Canvas canvas = null;

                canvas = surfaceHolder.lockCanvas(videoRect);
                try {
                    // Checked again after lockCanvas because the surface can become unusable
                    // between the first check and getting the canvas; the finally block still
                    // posts a canvas that was obtained.
                    if (!surfaceView.isAbleToDraw()) return;
                    if (null == canvas) return;

                    canvas.drawColor(Color.BLACK);

                    // The forbid image wins over the video frame, which wins over the wait image.
                    // Both images are always centre-cropped, and if the chosen bitmap is null only
                    // black and text are drawn.
                    Bitmap bitmap = waitBitmap;
                    int type = DRAW_TYPE_CENTER_CROP;
                    if (null != videoBitmap) {
                        bitmap = videoBitmap;
                        type = videoDrawType;
                    }

                    if (forbidden) {
                        bitmap = forbidBitmap;
                        type = DRAW_TYPE_CENTER_CROP;
                    }

                    // While videoBlack is set, the frame is left undrawn; only the black fill and
                    // the text appear.
                    if (null != bitmap && !videoBlack) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();

                        paint.reset();
                        paint.setDither(true);
                        paint.setFilterBitmap(true);

                        switch (type) {
                            case DRAW_TYPE_CENTER_CROP: {
                                float scale = 1.0f;
                                float dx = 0.0f;
                                float dy = 0.0f;
                                // The cross-multiplied comparison checks whether the view is
                                // relatively taller than the bitmap. Example: a 1000x500 view with
                                // a 640x480 bitmap gives 320000 < 480000, so the width branch
                                // applies: scale 1.5625 and dy = (500 - 750) / 2 = -125, so 125 px
                                // are cut at the top and bottom.
                                if (viewHeight * bitmapWidth > viewWidth * bitmapHeight) {
                                    // 按高度缩放，水平居中
                                    scale = (float) viewHeight / (float) bitmapHeight;
                                    dx = (viewWidth - bitmapWidth * scale) * 0.5f;
                                } else {
                                    // 按宽度缩放，垂直居中
                                    scale = (float) viewWidth / (float) bitmapWidth;
                                    dy = (viewHeight - bitmapHeight * scale) * 0.5f;
                                }

                                matrix.reset();
                                matrix.setScale(scale, scale);
                                // Offsets are rounded to whole pixels; centring uses the full view
                                // height, not just drawHeight.
                                matrix.postTranslate(Math.round(dx), Math.round(dy));
                            }
                            break;

                            // Both modes map the whole bitmap onto videoRect, which starts at
                            // offsetTop. FILL ignores the aspect ratio, while CENTER scales
                            // uniformly and centres.
                            case DRAW_TYPE_FIT_XY:
                            case DRAW_TYPE_FIT_CENTER: {
                                srcRect.set(0, 0, bitmapWidth, bitmapHeight);
                                dstRect.set(videoRect);

                                matrix.reset();

                                if (type == DRAW_TYPE_FIT_CENTER) {
                                    matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                                } else {
                                    matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
                                }
                            }
                            break;
                        }

                        // 绘制
                        canvas.drawBitmap(bitmap, matrix, paint);
                    }

                    // Entries with null or empty content are skipped; the rest are measured with
                    // their own size and colour.
                    for (TextAttr textAttr : textSnapshot) {
                        if (TextUtils.isEmpty(textAttr.content)) {
                            continue;
                        }

                        paint.reset();
                        paint.setColor(textAttr.textColor);
                        paint.setTextSize(textAttr.textSize);
                        paint.setAntiAlias(true);

                        fontMetrics = paint.getFontMetrics();
                        // The full line height from the font's top to its bottom, used to push
                        // top-anchored baselines down so the glyphs sit below the strip and
                        // padding.
                        textHeight = fontMetrics.bottom - fontMetrics.top;
                        textWidth = paint.measureText(textAttr.content);

                        // 计算绘制坐标
                        switch (textAttr.position) {
                            case POSITION_LEFT_TOP:
                                textX = textAttr.paddingLeft;
                                textY = offsetTop + textHeight + textAttr.paddingTop;
                                break;

                            case POSITION_RIGHT_TOP:
                                textX = viewWidth - textAttr.paddingRight - textWidth;
                                textY = offsetTop + textHeight + textAttr.paddingTop;
                                break;

                            case POSITION_LEFT_BOTTOM:
                                textX = textAttr.paddingLeft;
                                textY = viewHeight - textAttr.paddingBottom;
                                break;

                            case POSITION_RIGHT_BOTTOM:
                                textX = viewWidth - textAttr.paddingRight - textWidth;
                                textY = viewHeight - textAttr.paddingBottom;
                                break;

                            case POSITION_CENTER:
                                textX = (viewWidth - textWidth) / 2.0f;
                                // This puts the baseline so the text box sits about midway in the
                                // area below the strip. Example: view height 500, strip 5,
                                // drawHeight 495 and textHeight 50 give textY = 500 - 222.5 =
                                // 277.5.
                                textY = viewHeight - (drawHeight - textHeight) / 2.0f;
                                break;

                            default:
                                textX = 0.0f;
                                textY = 0.0f;
                                break;
                        }

                        // 绘制文字（canvas.drawText 的坐标是文字的底部基线）
                        canvas.drawText(textAttr.content, textX, textY, paint);
                    }
                } finally {
                    // Posting only when lockCanvas returned a canvas keeps each lock paired with
                    // exactly one post, early returns included.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                drawLock.unlock();
            }
        }

        /**
         * Drawing objects are created lazily here on the draw thread, then one consistent copy of
         * the layout's state is taken for this run. The surface-changed flag is cleared after it
         * has been copied.
         */
        private void refreshDrawState() {
            if (null == paint) paint = new Paint();

            if (null == volumeRect) {
                volumeRect = new Rect();
            }

            if (null == videoRect) {
                videoRect = new Rect();
            }

            if (null == srcRect) {
                srcRect = new RectF();
            }

            if (null == dstRect) {
                dstRect = new RectF();
            }

            if (null == matrix) {
                matrix = new Matrix();
            }

            videoDrawType = getVideoDrawType();

            lastDrawTime = System.currentTimeMillis();

            surfaceChanged = isSurfaceViewChanged();
            videoBlack = isVideoBlack();
            videoPaused = isVideoPause();

            viewWidth = surfaceView.getWidth();
            viewHeight = surfaceView.getHeight();

            audioHeight = getAudioHeight();

            offsetTop = audioHeight;
            drawHeight = viewHeight - offsetTop;
            // A strip taller than the view would give a negative height; it is clamped so the draw
            // steps can test for <= 0.
            if (drawHeight < 0) {
                drawHeight = 0;
            } else {
                drawHeight = viewHeight - offsetTop;
            }

            setSurfaceViewChange(false);
        }

        /**
         * Releases the held frame to the pool under the current sessionId and drops the video
         * bitmap. Zeroing the cached image ids makes the wait and forbid images decode again, and
         * clearing forbidTextShown lets the forbid text be re-added if still forbidden.
         */
        private void resetFrameState() {
            releaseFrame(currentFrame);
            currentFrame = null;
            videoBitmap = null;
            lastFrameWidth = 0;
            lastFrameHeight = 0;

            waitImageResCached = 0;
            forbidImageResCached = 0;

            forbidTextShown = false;

            textSnapshot.clear();
        }

        /**
         * Zero timestamps make the next drawVolume see a gap of at least 1000 ms, so the bar is
         * drawn at once.
         */
        private void resetTimestamps() {
            lastVolumeDrawTime = 0L;
            lastAudioDrawTime = 0L;
        }

        /**
         * Never returns null: after the pending message has been taken once, each call returns a
         * new Message until run stores one back.
         */
        Message takePendingMessage() {
            messageLock.lock();
            try {
                if (null == pendingMessage) {
                    return new Message();
                }
                
                Message msg = pendingMessage;
                pendingMessage = null;
                return msg;
            } finally {
                messageLock.unlock();
            }
        }

        private void setPendingMessage(Message msg) {
            messageLock.lock();
            try {
                pendingMessage = msg;
            } finally {
                messageLock.unlock();
            }
        }

        /**
         * Null messages are dropped, so run never sees a null entry.
         */
        void enqueueMessage(Message msg) {
            if (msg == null) return;
            queueLock.lock();
            try {
                messageQueue.add(msg);
            } finally {
                queueLock.unlock();
            }
        }

        void clearMessageQueue() {
            queueLock.lock();
            try {
                messageQueue.clear();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * Clears the target first, then moves every queued message in one locked step, so messages
         * added meanwhile wait for the next run.
         */
        private void drainMessages(LinkedList<Message> msgList) {
            if (null == msgList) return;

            msgList.clear();

            queueLock.lock();
            try {
                msgList.addAll(messageQueue);
                messageQueue.clear();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * Returns the payload to the byte pool keyed by the current session id. A
         * null frame or payload does nothing.
         */
        private void releaseFrame(MediaPacket frame) {
            if (frame == null || frame.payload == null) {
                return;
            }

            // The pool key includes the session id; for example, session 7 uses
            // "pool_key_data_draw_7".
            ByteArrayPoolManager.getInstance().release(
                    "pool_key_data_draw_" + sessionId,
                    frame.payload);
        }

        /**
         * A null rect asks for the whole surface; the adapter switch clears everything, and a
         * surface change clears only the volume strip.
         */
        private void clearSurface(Rect rect) {
            if (!surfaceView.isAbleToDraw()) return;

            ReentrantLock drawLock = surfaceView.getLock();
            if (null == drawLock) return;

            drawLock.lock();
            try {
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                if (null == surfaceHolder) return;

                Canvas canvas = null;
                if (null == rect) {
                    canvas = surfaceHolder.lockCanvas();
                } else {
                    canvas = surfaceHolder.lockCanvas(rect);
                }

                try {
                    if (!surfaceView.isAbleToDraw()) return;
                    if (null == canvas) return;

                    canvas.drawColor(Color.BLACK);
                } finally {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                drawLock.unlock();
            }
        }

        /**
         * Volume is only drawn when the view has width and a strip exists. Negative volume means
         * nothing is drawn and no timestamp changes.
         */
        private void drawVolume(int iVolume) {
            if (!surfaceView.isAbleToDraw()) return;
            if (!isAudioShow()) return;
            if (viewWidth <= 0 || audioHeight <= 0) return;

            // After a surface change the strip is blanked, the gradient rebuilt and both
            // timestamps zeroed, so the bar is redrawn this run even at volume 0.
            if (surfaceChanged) {
                clearSurface(volumeRect);

                gradient = null;

                lastVolumeDrawTime = 0L;
                lastAudioDrawTime = 0L;
            }

            // Throttle, with a delay of 200: if audio was accepted at t=1000 and t=1150 brings
            // volume 5000, the gap of 150 <= 200 skips it, while t=1250 draws. Once 1000 ms pass
            // without accepted audio, any non-negative volume, 0 included, is drawn so the bar can
            // fall to empty.
            if (lastDrawTime - lastAudioDrawTime < 1000L) {
                // 频繁无音频数据不刷新音频信息
                if (iVolume == 0 || ((lastDrawTime - lastVolumeDrawTime) <= getDrawVolumeDelay())) {
                   return;
                }
            }

            if (iVolume < 0) return;

            lastAudioDrawTime = lastDrawTime;
            // 32767 fills the full width. For example, 16384 on a 1000 px view gives about 500.02,
            // which rounds to a 500 px path.
            volumeRatio = (float) iVolume / 32767.0f;
            volumeWidth = viewWidth * volumeRatio;

            if (null == gradient || surfaceChanged) {
                // Colours run green, yellow and red, evenly spaced because positions are null.
                // Rotating by 270 degrees maps the vector (5, viewWidth) to (viewWidth, -5), so
                // the colours run left to right across the bar.
                gradient = new LinearGradient(
                        0, 
                        0, 
                        5, 
                        viewWidth, 
                        new int[] {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000}, 
                        null, 
                        Shader.TileMode.CLAMP);

                Matrix matrix = new Matrix();
                matrix.setRotate(270);
                gradient.setLocalMatrix(matrix);
            }

            // 创建路径
            if (null == volumePath) {
                volumePath = new Path();
            }

            volumePath.reset();
            // A horizontal path near the top of the strip, stroked 5 px wide.
            volumePath.moveTo(0, 1);
            volumePath.lineTo(Math.round(volumeWidth), 1);

            if (null == dashEfffect) {
                // Created once and reused: 10 px dashes with 3 px gaps.
                dashEfffect = new DashPathEffect(new float[] {10, 3}, 0);
            }

            // 设置画笔
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5.0f);
            paint.setPathEffect(dashEfffect);
            paint.setAntiAlias(true);
            paint.setShader(gradient);

            // The strip from the top of the surface down to audioHeight is the dirty area the bar
            // repaints.
            volumeRect.left = 0;
            volumeRect.top = 0;
            volumeRect.right = viewWidth;
            volumeRect.bottom = audioHeight;

            // The time is recorded only when the bar was actually posted, so a failed draw does
            // not delay the next try.
            if (drawPathOnSurface(volumeRect, volumePath, paint)) {
                lastVolumeDrawTime = lastDrawTime;
            }
        }

        /**
         * Fills the rect black before drawing the path, so a shorter bar erases the longer one
         * from the last post. Returns true only after the path has been drawn and the canvas
         * posted.
         */
        private boolean drawPathOnSurface(Rect rect, Path path, Paint volumePaint) {
            if (!surfaceView.isAbleToDraw()) {
                return false;
            }

            if (null == volumePaint || null == path) {
                return false;
            }

            ReentrantLock drawLock = surfaceView.getLock();
            if (null == drawLock) return false;

            drawLock.lock();
            try {
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                if (null == surfaceHolder) return false;

                Canvas canvas = null;
                canvas = surfaceHolder.lockCanvas(rect);

                try {
                    if (!surfaceView.isAbleToDraw()) return false;
                    if (null == canvas) return false;

                    canvas.drawColor(Color.BLACK);
                    canvas.drawPath(path, volumePaint);
                } finally {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                drawLock.unlock();
            }

            return true;
        }

        /**
         * Every frame the adapter hands over is either kept as currentFrame or released to the
         * pool before returning, including on the early exits.
         */
        private void handleFrame(MediaPacket mediaFrame) {
            if (!surfaceView.isAbleToDraw()) {
                releaseFrame(mediaFrame);
                return;
            }

            // 如果禁止渲染，显示禁止信息
            if (forbidden) {
                releaseFrame(mediaFrame);
                mediaFrame = null;

                // 图片资源未变化时不重复解码
                forbidImageRes = getGlobalVideoForbidImage();
                if (forbidBitmap == null || forbidImageResCached != forbidImageRes) {
                    if (forbidImageRes > 0) {
                        forbidImageResCached = forbidImageRes;

                        forbidBitmap = BitmapFactory.decodeResource(getContext().getResources(), forbidImageRes);
                    }
                }
            } else {
                // Leaving the forbidden state drops the forbid bitmap, so a later forbid decodes
                // it again.
                forbidBitmap = null;
            }

            // 当前黑屏幕刷空数据
            // 当前暂停刷空数据
            if (videoBlack || videoPaused) {
                releaseFrame(mediaFrame);
                return;
            }

            // No frame has ever been shown since the last reset, so the wait state applies and the
            // wait image is decoded if its id changed.
            if (mediaFrame == null && currentFrame == null && null == videoBitmap) {
                waitShown = true;

                // 图片资源未变化时不重复解码
                waitImageRes = getGlobalVideoWaitImage();
                if (waitBitmap == null || waitImageResCached != waitImageRes) {
                    if (waitImageRes > 0) {
                        waitImageResCached = waitImageRes;

                        waitBitmap = BitmapFactory.decodeResource(getContext().getResources(), waitImageRes);
                    }
                }

                return;
            }

            // Once any frame exists, the wait state ends and its bitmap is dropped.
            waitShown = false;
            waitBitmap = null;

            // On a surface change with no new frame, the held frame is used so the bitmap is
            // rebuilt and converted again.
            if (surfaceChanged && null == mediaFrame) {
                mediaFrame = currentFrame;
            }

            if (null != mediaFrame) {
                // A new frame replaces the held one, whose payload goes back to the pool.
                if (currentFrame != null && mediaFrame != currentFrame) {
                    releaseFrame(currentFrame);

                    currentFrame = null;
                }
            }

            if (null == mediaFrame) {
                return;
            }

            StreamInfo streamInfo = mediaFrame.info;

            frameWidth = streamInfo.height;
            frameHeight = streamInfo.frameRate;

            // A frame that fails the check is released unless it is the held frame, which stays
            // owned until replaced.
            if (!isFrameSizeValid(mediaFrame, frameWidth, frameHeight)) {
                if (mediaFrame != currentFrame) {
                    releaseFrame(mediaFrame);
                }
                return;
            }

            // For example, 640x480 needs 1,228,800 bytes.
            yuvSize = frameWidth * frameHeight * 4;

            // Reused across frames of the same size and reallocated only when the byte count
            // changes.
            if (null == argbBuffer || argbBuffer.length != yuvSize) {
                argbBuffer = new byte[yuvSize];
            }

            // The instance setting applies once setVideoRotateSensor or setVideoRotateCustom(true)
            // has been called; otherwise the class-wide flag is used.
            rotateSensor = isVideoRotateCustom() ?
                    isVideoRotateSensor() :
                    isGlobalVideoRotateSensor();

            sizeChanged = (frameWidth != lastFrameWidth)
                    || (frameHeight != lastFrameHeight);

            // A new ARGB_8888 bitmap is made on the first frame, on a size change or on a surface
            // change, and the stored size is updated to match.
            if (null == videoBitmap || sizeChanged || surfaceChanged) {
                videoBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);

                lastFrameWidth = frameWidth;
                lastFrameHeight = frameHeight;
            }

            // Conversion is skipped when the adapter hands back the same frame object with no size
            // or surface change, so the existing bitmap is reused.
            if (mediaFrame != currentFrame || sizeChanged || surfaceChanged) {
                currentFrame = mediaFrame;

                ImageConvert.I420ToARGB(
                        currentFrame.payload,
                        argbBuffer,
                        frameWidth,
                        frameHeight);

                // The wrapped buffer holds exactly width * height * 4 bytes, which is what an
                // ARGB_8888 bitmap of this size copies in.
                videoBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argbBuffer));
            }
        }

        /**
         * Uses long arithmetic so large sizes cannot overflow int. The I420 size is the Y plane
         * plus two chroma planes of ceil(w/2) * ceil(h/2); for example, 641x481 needs 308321 + 2 *
         * 321 * 241 = 463043 bytes.
         */
        private boolean isFrameSizeValid(MediaPacket frame, int width, int height) {
            if (width <= 0 || height <= 0 || frame.payload == null) {
                return false;
            }

            long argbSize = (long) width * (long) height * 4L;
            // The ARGB buffer is a single byte array, so a byte count above Integer.MAX_VALUE
            // cannot be allocated and the frame is rejected.
            if (argbSize > Integer.MAX_VALUE) {
                return false;
            }

            long i420Size = (long) width * (long) height
                    + 2L * ((width + 1L) / 2L) * ((height + 1L) / 2L);
            return frame.payload.length >= i420Size;
        }
    }

    public WHMediaPlusLayout(Context context) {
        super(context);

        initView(context);
    }

    public WHMediaPlusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public WHMediaPlusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * The surface view fills this layout, and the layout registers itself so surfaceChanged can
     * flag the render task.
     */
    protected void initView(Context context) {
        surfaceView = new WHSurfaceView(context);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);

        surfaceView.addCallback(this);

        addView(surfaceView);
    }

    /**
     * Clears pause and black and drops all text. The custom flags are turned off, while the stored
     * draw type and rotation values are left as they are.
     */
    public void reset() {
        setVideoBlack(false);
        setVideoPause(false);

        setVideoRotateCustom(false);
        setVideoDrawCustom(false);

        clearText();
    }

    /**
     * drawVolume checks this flag at the start of each run. Hiding stops updates but leaves the
     * last bar painted and keeps the strip reserved.
     */
    public void showAudioView() {
        audioLock.lock();
        try {
            audioShown = true;
        } finally {
            audioLock.unlock();
        }
    }

    public void showTextView() {
        textViewLock.lock();

        textViewLock.unlock();
    }

    public void hideAudioView() {
        audioLock.lock();
        try {
            audioShown = false;
        } finally {
            audioLock.unlock();
        }
    }

    public void hideTextView() {
        textViewLock.lock();

        textViewLock.unlock();
    }

    public int getAudioHeight() {
        audioLock.lock();
        try {
            return audioHeight;
        } finally {
            audioLock.unlock();
        }
    }

    /**
     * Negative values become 0. A height of 0 gives the whole surface to video and stops the bar,
     * because drawVolume needs a height above 0.
     */
    public void setAudioHeight(int audioHeight) {
        if (audioHeight <= 0) {
            audioHeight = 0;
        }

        audioLock.lock();
        try {
            this.audioHeight = audioHeight;
        } finally {
            audioLock.unlock();
        }
    }

    public boolean isAudioShow() {
        audioLock.lock();
        try {
            return audioShown;
        } finally {
            audioLock.unlock();
        }
    }

    /**
     * The render task reads this once per run through isVideoPause.
     */
    public void setVideoPause(boolean pause) {
        videoStateLock.lock();
        try {
            this.videoPaused = pause;
        } finally {
            videoStateLock.unlock();
        }
    }

    public boolean isVideoPause() {
        videoStateLock.lock();
        try {
            return videoPaused;
        } finally {
            videoStateLock.unlock();
        }
    }

    /**
     * While set, frames are released and only black and text are drawn.
     */
    public void setVideoBlack(boolean videoBlack) {
        videoStateLock.lock();
        try {
            this.videoBlack = videoBlack;
        } finally {
            videoStateLock.unlock();
        }
    }

    public void setVideoDrawCustom(boolean custom) {
        videoDrawTypeLock.lock();
        try {
            videoDrawCustom = custom;
        } finally {
            videoDrawTypeLock.unlock();
        }
    }

    public boolean isVideoDrawCustom() {
        videoDrawTypeLock.lock();
        try {
            return videoDrawCustom;
        } finally {
            videoDrawTypeLock.unlock();
        }
    }

    /**
     * Also marks the draw type as custom; the render task picks up the new type on its next run.
     */
    public void setVideoDrawType(int drawType) {
        videoDrawTypeLock.lock();
        try {
            videoDrawType = drawType;
            videoDrawCustom = true;
        } finally {
            videoDrawTypeLock.unlock();
        }
    }

    public int getVideoDrawType() {
        videoDrawTypeLock.lock();
        try {
            return videoDrawType;
        } finally {
            videoDrawTypeLock.unlock();
        }
    }

    /**
     * Setting a value also marks rotation as custom, so the instance value overrides the
     * class-wide flag from then on.
     */
    public void setVideoRotateSensor(boolean sensor) {
        rotateLock.lock();
        try {
            videoRotateSensor = sensor;
            videoRotateCustom = true;
        } finally {
            rotateLock.unlock();
        }
    }

    public boolean isVideoRotateSensor() {
        rotateLock.lock();
        try {
            return videoRotateSensor;
        } finally {
            rotateLock.unlock();
        }
    }

    public void setVideoRotateCustom(boolean custom) {
        rotateLock.lock();
        try {
            videoRotateCustom = custom;
        } finally {
            rotateLock.unlock();
        }
    }

    public boolean isVideoRotateCustom() {
        rotateLock.lock();
        try {
            return videoRotateCustom;
        } finally {
            rotateLock.unlock();
        }
    }

    /**
     * The first call creates and queues the render task. Later calls with a different adapter
     * unlock the old one, lock the new one and post a single switch message. The same adapter
     * again is a no-op.
     */
    public void setRenderAdapter(RenderAdapter adapter) {
        if (adapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        renderLock.lock();

        try {
            if (renderAdapter == adapter) {
                return;
            }

            if (renderAdapter != null) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }

            renderAdapter = adapter;
            renderAdapter.lock(TAG);

            if (drawTask == null) {
                drawTask = new RenderTask(adapter);
                drawTaskId = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
            } else {
                drawTask.setAdapter(adapter);

                // The reused pending message is marked as a switch. Clearing the queue first
                // leaves only the latest switch waiting.
                Message message = drawTask.takePendingMessage();
                message.what = 0;

                drawTask.clearMessageQueue();
                drawTask.enqueueMessage(message);
            }
        } finally {
            renderLock.unlock();
        }
    }

    /**
     * Unlocks the adapter and stops the task. A later setRenderAdapter creates a fresh task,
     * because drawTask is then null.
     */
    public void release() {
        renderLock.lock();
        try {
            if (renderAdapter != null) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }

            if (drawTask != null) {
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskId, drawTask);
                drawTask = null;
            }
        } finally {
            renderLock.unlock();
        }
    }

    /**
     * Removes every entry at that position, including a wait or forbid text placed there.
     */
    public void removeText(int position) {
        textLock.lock();
        try {
            removeTextAtPosition(position);
        } finally {
            textLock.unlock();
        }
    }

    public void clearText() {
        textLock.lock();
        try {
            texts.clear();
        } finally {
            textLock.unlock();
        }
    }

    public void refreshText() {
        textLock.lock();

        textLock.unlock();
    }

    /**
     * Replaces any text at the same position. At the centre, the wait or forbid text and caller
     * text therefore displace each other. The object is stored by reference, so later changes to
     * it show on the next run.
     */
    public void drawText(TextAttr textAttr) {
        if (textAttr == null) return;

        textLock.lock();
        try {
            removeTextAtPosition(textAttr.position);
            texts.add(textAttr);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Null or empty text is ignored, as in the other position helpers below.
     */
    public void drawLeftTop(String text) {
        if (TextUtils.isEmpty(text)) return;
        drawText(new TextAttr(text).setPosition(POSITION_LEFT_TOP));
    }

    public void drawRightTop(String text) {
        if (TextUtils.isEmpty(text)) return;
        drawText(new TextAttr(text).setPosition(POSITION_RIGHT_TOP));
    }

    public void drawLeftBottom(String text) {
        if (TextUtils.isEmpty(text)) return;
        drawText(new TextAttr(text).setPosition(POSITION_LEFT_BOTTOM));
    }

    public void drawRightBottom(String text) {
        if (TextUtils.isEmpty(text)) return;
        drawText(new TextAttr(text).setPosition(POSITION_RIGHT_BOTTOM));
    }

    public void drawCenter(String text) {
        if (TextUtils.isEmpty(text)) return;
        drawText(new TextAttr(text).setPosition(POSITION_CENTER));
    }

    public void drawCenter(String text, int textSize) {
        if (TextUtils.isEmpty(text)) return;
        drawText(new TextAttr(text, POSITION_CENTER, textSize));
    }

    /**
     * Callers must hold textLock. Null entries are pruned while scanning.
     */
    private void removeTextAtPosition(int position) {
        Iterator<TextAttr> iterator = texts.iterator();

        while (iterator.hasNext()) {
            TextAttr tempTextAttr = iterator.next();

            if (null == tempTextAttr) {
                iterator.remove();
                continue;
            }

            if (tempTextAttr.position != position) {
                continue;
            }

            iterator.remove();
        }
    }

    /**
     * Takes textLock itself because it is called from the draw thread.
     */
    private void removeTextWithTag(int tag) {
        textLock.lock();
        try {
            Iterator<TextAttr> iterator = texts.iterator();
            while (iterator.hasNext()) {
                TextAttr tempTextAttr = iterator.next();
                if (null != tempTextAttr && tempTextAttr.tag == tag) {
                    iterator.remove();
                }
            }
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Forwards visibility to the inner surface view so it shows and hides with the layout.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        surfaceView.setVisibility(visibility);
    }

    @Override
    public void surfaceCreated(int id, SurfaceHolder holder) {

    }

    /**
     * Only sets the flag; the next run clears the strip, rebuilds the gradient and reconverts the
     * held frame.
     */
    @Override
    public void surfaceChanged(int id, SurfaceHolder holder, int format, int width, int height) {
        setSurfaceViewChange(true);
    }

    @Override
    public void surfaceDestroyed(int id, SurfaceHolder holder) {

    }

    /**
     * Defaults are centred, size 38, opaque white, with 20 px padding left, right and bottom and
     * none on top. tag is 0 unless set. Fields are package-private and read by the draw code
     * without locking, and the setters return this for chaining.
     */
    public static class TextAttr {
        String content;
        int position = POSITION_CENTER;
        int textSize = 38;
        int textColor = Color.parseColor("#FFFFFF");

        // Padding
        int paddingLeft =  20;
        int paddingTop = 0;
        int paddingRight = 20;
        int paddingBottom = 20;

        int tag;

        public TextAttr(String content) {
            this.content = content;
        }

        public TextAttr(String content, int position) {
            this.content = content;
            this.position = position;
        }

        public TextAttr(String content, int position, int textSize) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
        }

        private TextAttr(String content,
                         int position,
                         int textSize,
                         int textColor,
                         int paddingLeft,
                         int paddingTop,
                         int paddingRight,
                         int paddingBottom,
                         int tag) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            this.tag = tag;
        }

        /**
         * Copies every field but replaces the tag, so the stored global default keeps its own tag.
         */
        TextAttr copyWithTag(int tag) {
            return new TextAttr(
                    content,
                    position,
                    textSize,
                    textColor,
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom,
                    tag);
        }

        public TextAttr setContent(String content) {
            this.content = content;
            return this;
        }

        public TextAttr setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
            return this;
        }

        public TextAttr setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public TextAttr setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public TextAttr setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public TextAttr setPosition(int position) {
            this.position = position;
            return this;
        }

        public TextAttr setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public TextAttr setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public TextAttr setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }
    }
}
