/*
 * Shows a video stream on one child surface and positioned text on a second child surface stacked
 * in this RelativeLayout. A DrawTask queued with MediaDrawThreadManager does the painting. On each
 * run it pulls a frame from the bound WelvoTiaAdapter and draws it through MSDrawScale, or draws
 * the cover image, the loading image or the background colour. It then repaints the text when
 * marked dirty. Touch handling on the UI thread leaves pan, pinch and double-tap records in a
 * one-slot mailbox that the task consumes, and defers single taps until the task sees their window
 * expire. Binding or removing an adapter queues message 0, which makes the next run reset all
 * drawing state. Several ReentrantLocks guard the fields that both threads touch.
 */
package com.wh2007.welvotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.base.widget.WHTextView;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.media.stream.MSDrawScale;
import com.wh2007.open.utils.BitmapUtil;
import com.wh2007.open.utils.ThreadUtil;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements ISurfaceViewCallback so that both child surfaces can report size changes here,
 * identified by the view id each was given in initViews.
 */
public class WHWelvoTiaLayout extends RelativeLayout implements ISurfaceViewCallback {
    /**
     * Tag stamped on the copy of the loading text, so removeTextByTag can drop that entry when
     * loading ends without touching other text.
     */
    public static final int VIDEO_WAIT_TAG = 2007;

    // 左上
    public static final int POSITION_LEFT_TOP    = 0;
    // 左下
    public static final int POSITION_LEFT_BOTTOM = 1;
    // 右上
    public static final int POSITION_RIGHT_TOP = 2;
    // 右下
    public static final int POSITION_RIGHT_BOTTOM = 3;
    // 中间
    public static final int POSITION_CENTER = 4;

    /**
     * Bumped by 3 under the class monitor in each constructor. The first instance gets ids 4 and
     * 5, the second 7 and 8, so the ids of different instances never collide within a process.
     */
    private static int idSeed = 0;

    /**
     * Loading image and loading text are shared by all instances and read and written only under
     * globalLock.
     */
    private static int loadingImage = 0;
    private static TextAttr loadingTextAttr = null;

    /**
     * Cover settings are plain volatile fields without a lock. Type 0 scales the cover to the view
     * size, and type 1 scales it to a square of globalCoverSize.
     */
    protected static volatile int globalCoverType = 0;
    protected static volatile int globalCoverImage = 0;
    protected static volatile int globalCoverSize = 96;

    /**
     * Colour painted behind cover and loading bitmaps, and on its own when no bitmap is available.
     */
    protected static volatile int globalVideoBackgroundColor = Color.BLACK;

    /**
     * Identity string passed to the adapter's lock, unlock and getData calls, so the adapter can
     * tell this layout apart from other users.
     */
    public final String TAG = toString();

    /**
     * Guards loadingImage and loadingTextAttr across all instances.
     */
    protected static ReentrantLock globalLock = new ReentrantLock();

    /**
     * Child ids used by surfaceChanged to tell which surface reported.
     */
    private final int surfaceId;
    private final int textViewId;

    /**
     * Set when a child surface reports a size change and cleared after that surface has been
     * redrawn. Each flag has its own lock because the draw thread reads it.
     */
    private boolean videoViewChanged = false;
    private boolean textViewChanged = false;

    /**
     * Guards textViewChanged only.
     */
    private ReentrantLock textChangeLock = new ReentrantLock();

    private WHSurfaceView surfaceView;
    private WHTextView textView;

    /**
     * adapterLock guards scaleAdapter, drawTask and drawTaskKey. clickLock guards the pending-tap
     * timing, scaleLock guards pendingScale, and textLock guards textAttrs and textDirty.
     */
    private ReentrantLock adapterLock = new ReentrantLock();
    private ReentrantLock clickLock = new ReentrantLock();
    private ReentrantLock scaleLock = new ReentrantLock();
    private ReentrantLock videoChangeLock = new ReentrantLock();
    private ReentrantLock textLock = new ReentrantLock();

    /**
     * Adapter currently bound and locked under TAG. The DrawTask keeps only a weak reference to
     * it, so this field is the strong one.
     */
    private WelvoTiaAdapter scaleAdapter = null;
    /**
     * Handle returned by queueDrawTask, needed to stop that same task in release.
     */
    private String drawTaskKey;
    private DrawTask drawTask;

    /**
     * One reusable runnable, posted to the UI thread each time a deferred single tap fires.
     */
    private ClickTask clickTask;

    /**
     * Text entries shown on the overlay. drawText keeps at most one entry per position by removing
     * any old one first.
     */
    private List<TextAttr> textAttrs;

    /**
     * Set by every text mutation and consumed by the draw thread, which repaints the overlay only
     * when it was set.
     */
    private boolean textDirty = false;

    /**
     * Last recorded positions of pointer 0 and pointer 1. A value of (0, 0) is treated as "not
     * recorded" by the one-finger move path.
     */
    private float touchX0 = 0;
    private float touchY0 = 0;
    private float touchX1 = 0;
    private float touchY1 = 0;

    /**
     * Time of the last ACTION_DOWN, used to tell a quick tap from a long press.
     */
    private long touchDownTime = 0;
    /**
     * A pending single tap: when it happened and how many milliseconds remain in which a second
     * tap counts as a double-tap. Zero in either field means no tap is pending.
     */
    private long lastClickTime = 0;
    private long clickDelayTime = 0;

    /**
     * One-slot mailbox from the UI thread to the draw thread. A newer gesture overwrites an
     * unconsumed one, except a pending double-tap.
     */
    private ScrScale pendingScale;

    /**
     * All three constructors share the same steps: reserve two ids, build the two child surfaces,
     * then queue a DrawTask with no adapter so the cover is drawn until an adapter is bound.
     */
    public WHWelvoTiaLayout(Context context) {
        super(context);
        // Locking on the class keeps the shared counter consistent when layouts are built on
        // different threads.
        synchronized (WHWelvoTiaLayout.class) {
            idSeed += 3;
            this.surfaceId = idSeed + 1;
            this.textViewId = surfaceId + 1;
        }
        initViews(context);
        initDrawing();
    }

    public WHWelvoTiaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        synchronized (WHWelvoTiaLayout.class) {
            idSeed += 3;
            this.surfaceId = idSeed + 1;
            this.textViewId = surfaceId + 1;
        }
        initViews(context);
        initDrawing();
    }

    public WHWelvoTiaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        synchronized (WHWelvoTiaLayout.class) {
            idSeed += 3;
            this.surfaceId = idSeed + 1;
            this.textViewId = surfaceId + 1;
        }
        initViews(context);
        initDrawing();
    }

    /**
     * Both children fill the layout, the video surface first and the text surface second, and both
     * report surface changes to this layout with their own id.
     */
    protected void initViews(Context context) {
        this.surfaceView = new WHSurfaceView(context);
        this.textView = new WHTextView(context);

        this.surfaceView.setId(surfaceId);
        this.surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registering the callback is what lets surfaceChanged raise the redraw flags.
        this.surfaceView.addCallback(this);

        this.textView.setId(textViewId);
        this.textView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.textView.addCallback(this);

        addView(surfaceView);
        addView(textView);
    }

    /**
     * textAttrs and clickTask must exist before the task is queued, because the draw thread reads
     * the text list and may post the click task on its first run.
     */
    protected void initDrawing() {
        this.textAttrs = new LinkedList<>();

        this.clickTask = new ClickTask();

        adapterLock.lock();
        try {
            // A task built with a null adapter takes the cover path in run until
            // setWelvoTiaAdapter supplies one.
            drawTask = new DrawTask(null);
            drawTaskKey = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
        } finally {
            adapterLock.unlock();
        }
    }

    /**
     * Clears both surface-changed flags and all overlay text. clearText also marks the text dirty,
     * so the next pass erases the overlay.
     */
    public void reset() {
        setTextViewChange(false);
        setVideoViewChange(false);
        clearText();
    }

    /**
     * Unbinds the adapter and stops the draw task. After this a new setWelvoTiaAdapter call has to
     * build and queue a fresh task.
     */
    public void release() {
        adapterLock.lock();
        try {
            if (null != scaleAdapter) {
                // Unlocking under TAG releases this layout's hold on the adapter before the field
                // is dropped.
                scaleAdapter.unlock(TAG);
                scaleAdapter = null;
            }

            if (drawTask != null) {
                // After this, setWelvoTiaAdapter creates and queues a new task because drawTask is
                // null.
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskKey, drawTask);
                drawTask = null;
            }
        } finally {
            adapterLock.unlock();
        }

        reset();
    }

    /**
     * Detaches the adapter but keeps the draw task running, so it falls back to drawing the cover.
     */
    public void removeWelvoTiaAdapter(boolean delay) {
        adapterLock.lock();
        try {
            if (null != scaleAdapter) {
                // Hands the adapter an identity transform (offset 0,0 and both scales 1) before
                // letting it go, so it does not keep this view's last zoom and pan.
                scaleAdapter.setScaleParam(0, 0, 1, 1);
                scaleAdapter.unlock(TAG);
                scaleAdapter = null;
            }

            // The task's adapter is cleared first, then a single reset message replaces anything
            // still queued, so the next run clears the retained frame and geometry exactly once.
            if (drawTask != null) {
                drawTask.setAdapter(null);
                Message message = drawTask.obtainMessage();
                message.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(message);
            }
        } finally {
            adapterLock.unlock();
        }

        // The flag only controls whether flags and text are cleared afterwards.
        if (delay) reset();
    }

    /**
     * Convenience overload that always clears flags and text after binding.
     */
    public void setWelvoTiaAdapter(WelvoTiaAdapter adapter) {
        if (adapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        setWelvoTiaAdapter(adapter, true);
    }

    /**
     * Binds an adapter to the draw task. A null adapter throws NullPointerException before any
     * state changes.
     */
    public void setWelvoTiaAdapter(WelvoTiaAdapter adapter, boolean delay) {
        if (adapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        adapterLock.lock();
        try {
            // Rebinding the same adapter returns at once: no reset message is queued and the text
            // is left alone, even when delay is true.
            if (scaleAdapter == adapter) {
                return;
            }

            // The previous adapter is unlocked before the new one is locked, so this layout never
            // holds two at once.
            if (scaleAdapter != null) {
                scaleAdapter.unlock(TAG);
                scaleAdapter = null;
            }

            // drawTask is null only after release. In that case a new task is queued already
            // holding the adapter, so no reset message is needed.
            if (drawTask == null) {
                drawTask = new DrawTask(adapter);
                drawTaskKey = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
            } else {
                // Reusing the running task: the adapter is swapped and pending messages are
                // replaced by one reset message, which clears the old stream's frame and geometry
                // on the next run.
                drawTask.setAdapter(adapter);
                Message message = drawTask.obtainMessage();
                message.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(message);
            }

            // Locking under TAG marks this layout as a user of the adapter until unlock is called
            // in removeWelvoTiaAdapter, release or a later rebind.
            scaleAdapter = adapter;
            scaleAdapter.lock(TAG);
        } finally {
            adapterLock.unlock();
        }

        // When delay is true, the changed flags are cleared and all overlay text is removed after
        // the binding.
        if (delay) reset();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        surfaceView.setVisibility(visibility);
        textView.setVisibility(visibility);
    }

    @Override
    public void surfaceCreated(int viewId, SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(int viewId, SurfaceHolder holder, int format, int width, int height) {
        if (viewId == surfaceId) {
            setVideoViewChange(true);
        } else if (viewId == this.textViewId) {
            setTextViewChange(true);
        }
    }

    @Override
    public void surfaceDestroyed(int viewId, SurfaceHolder holder) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the video surface cannot draw, gestures are not tracked and the event goes to the
        // default handling.
        if (!surfaceView.isAbleToDraw()) {
            return super.onTouchEvent(event);
        }

        // Pointer count includes the pointer that is going down or up in this event.
        int nCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            // Records where and when the first finger went down, as the baseline for pan distance
            // and tap timing.
            case MotionEvent.ACTION_DOWN: {
                this.touchDownTime = System.currentTimeMillis();

                this.touchX0 = event.getX();
                this.touchY0 = event.getY();
            }
            break;
            // When a second finger lands, both positions become the pinch baseline. Any pending
            // single tap is cancelled, because a multi-finger touch is not a tap.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (nCount == 2) {
                    touchX0 = event.getX(0);
                    touchY0 = event.getY(0);
                    touchX1 = event.getX(1);
                    touchY1 = event.getY(1);
                }

                // Passing (0, 0) clears the pending tap window.
                setClickTiming(0, 0);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // One-finger move: a pan is queued once the finger has moved at least 18 from the
                // baseline.
                if (nCount == 1) {
                    // After a pointer-up zeroed slot 0, the finger that remains continues from
                    // slot 1's last position, so the pan does not jump from (0, 0).
                    if (touchX0 == 0 && touchY0 == 0) {
                        touchX0 = touchX1;
                        touchY0 = touchY1;
                    }

                    float fOffsetX0 = Math.abs(event.getX(0) - touchX0);
                    float fOffsetY0 = Math.abs(event.getY(0) - touchY0);
                    double dOffsetV0 = Math.pow(fOffsetX0 * fOffsetX0 + fOffsetY0 * fOffsetY0, 0.5);

                    // Example: baseline (100, 100), finger now at (110, 115). The distance is
                    // sqrt(100 + 225) ≈ 18.03, so a pan is queued; at (105, 105) the distance is
                    // about 7 and nothing happens.
                    if (Math.abs(dOffsetV0) >= 18) {
                        ScrScale scale = new ScrScale();

                        scale.mStartX0 = touchX0;
                        scale.mStartY0 = touchY0;

                        scale.mEndX0 = event.getX(0);
                        scale.mEndY0 = event.getY(0);

                        scale.mbScale = false;

                        queueScale(scale);

                        // Moving the baseline to the reported end makes each queued pan cover only
                        // the movement since the previous one.
                        touchX0 = scale.mEndX0;
                        touchY0 = scale.mEndY0;

                        // A drag far enough to pan cancels any pending tap.
                        setClickTiming(0, 0);
                    }
                } else if (nCount == 2) {
                    float fOffsetX0 = Math.abs(touchX1 - touchX0);
                    float fOffsetY0 = Math.abs(touchY1 - touchY0);
                    double dOffsetV0 = Math.pow(fOffsetX0 * fOffsetX0 + fOffsetY0 * fOffsetY0, 0.5);

                    float fOffsetX1 = Math.abs(event.getX(1) - event.getX(0));
                    float fOffsetY1 = Math.abs(event.getY(1) - event.getY(0));
                    double dOffsetV1 = Math.pow(fOffsetX1 * fOffsetX1 + fOffsetY1 * fOffsetY1, 0.5);

                    // Example: fingers were 100 apart and are now 130 apart, a change of 30, so a
                    // pinch is queued. A change from 100 to 110 is ignored, so the finger
                    // positions drift slightly before a pinch registers.
                    double dOffsetV = Math.abs(dOffsetV1 - dOffsetV0);

                    if (dOffsetV >= 18) {
                        ScrScale scale = new ScrScale();

                        scale.mStartX0 = touchX0;
                        scale.mStartY0 = touchY0;

                        scale.mStartX1 = touchX1;
                        scale.mStartY1 = touchY1;

                        scale.mEndX0 = event.getX(0);
                        scale.mEndY0 = event.getY(0);

                        scale.mEndX1 = event.getX(1);
                        scale.mEndY1 = event.getY(1);

                        scale.mbScale = true;

                        // Both baselines move to the current positions, so the next ratio is
                        // measured from this step and not from the first touch.
                        touchX0 = scale.mEndX0;
                        touchY0 = scale.mEndY0;

                        touchX1 = scale.mEndX1;
                        touchY1 = scale.mEndY1;

                        queueScale(scale);
                    }
                }
            }
            break;
            // Tap detection happens only when the last finger lifts. All touch state is cleared
            // afterwards whatever the outcome.
            case MotionEvent.ACTION_UP: {
                if (nCount == 1) {
                    float x = event.getX();
                    float y = event.getY();

                    float fOffsetX = Math.abs(x - touchX0);
                    float fOffsetY = Math.abs(y - touchY0);
                    double dOffset = Math.pow(fOffsetX * fOffsetX + fOffsetY * fOffsetY, 0.5);

                    long nClickTime = System.currentTimeMillis();
                    // nTimeOffset is 300 minus the press duration, so a 100 ms press gives 200.
                    // That value becomes the window in which a second tap counts as a double-tap.
                    long nTimeOffset = 300 - (nClickTime - touchDownTime);

                    // A tap must move less than 18 and last under 150 ms (so that nTimeOffset is
                    // over 150).
                    if (dOffset < 18 && nTimeOffset > 150) {
                        // Example: the first tap lifts at t=1000 with window 200. A second tap
                        // lifting at t=1150 is within the window and becomes a double-tap. If no
                        // second tap arrives, the draw thread sees t=1201 and fires a single
                        // click.
                        if (nClickTime - getLastClickTime() < getClickDelayTime()) {
                            ScrScale scale = new ScrScale();
                            scale.mbDoubleClick = true;

                            scale.mStartX0 = touchX0;
                            scale.mStartY0 = touchY0;

                            queueScale(scale);
                            setClickTiming(0, 0);
                        } else {
                            // The first tap is only remembered here. checkClickTimeout delivers it
                            // later if no second tap arrives in time.
                            setClickTiming(nClickTime, nTimeOffset);
                        }
                    }
                }

                // Zeroing everything returns the tracker to its idle state, so the (0, 0) sentinel
                // holds for the next gesture.
                touchDownTime = 0;
                touchX0 = 0;
                touchY0 = 0;
                touchX1 = 0;
                touchY1 = 0;
            }
            break;
            // When one of two fingers lifts, its slot is zeroed. The one-finger move path then
            // reseeds slot 0 from slot 1.
            case MotionEvent.ACTION_POINTER_UP: {
                if (nCount == 2) {
                    int nPort = event.getActionIndex();
                    if (nPort == 0) {
                        touchX0 = 0;
                        touchY0 = 0;
                    } else if (nPort == 1) {
                        touchX1 = 0;
                        touchY1 = 0;
                    }
                }
            }
        }

        // The event is always consumed once the surface can draw, so no default click handling
        // runs. Clicks arrive only through ClickTask.
        return true;
    }

    /**
     * Removes every entry at that position under the text lock and marks the text dirty.
     */
    public void removeText(int pos) {
        textLock.lock();
        try {
            removeTextAt(pos);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Empties the list and marks it dirty. The next draw pass clears the overlay because the
     * emptied list draws nothing.
     */
    public void clearText() {
        textLock.lock();
        try {
            textAttrs.clear();
            textDirty = true;
        } finally {
            textLock.unlock();
        }
    }

    /**
     * The drawXxx helpers ignore null or empty text rather than clearing that position; removeText
     * is the way to clear one.
     */
    public void drawLeftTop(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_LEFT_TOP));
    }

    public void drawRightTop(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_RIGHT_TOP));
    }

    public void drawLeftBottom(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_LEFT_BOTTOM));
    }

    public void drawRightBottom(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_RIGHT_BOTTOM));
    }

    public void drawCenter(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_CENTER));
    }

    /**
     * Same as drawCenter(text) but with an explicit text size; the other attributes keep the
     * TextAttr defaults.
     */
    public void drawCenter(String text, int textSize) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_CENTER, textSize));
    }

    /**
     * Adds or replaces the text for attr.position; a null attr is ignored. The attr object itself
     * is stored, so later setter calls on it change what is drawn once the text is next marked
     * dirty.
     */
    public void drawText(TextAttr attr) {
        if (null == attr) {
            return;
        }

        textLock.lock();
        try {
            // Removing by position first keeps at most one entry per position. A loading message
            // added at the centre replaces caller text there.
            removeTextAt(attr.position);
            textAttrs.add(attr);

            textDirty = true;
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Forces a repaint on the next draw pass without changing any text.
     */
    public void refreshText() {
        textLock.lock();
        try {
            textDirty = true;
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Only the text surface is affected; the video surface keeps its visibility.
     */
    public void showTextView() {
        textView.setVisibility(View.VISIBLE);
    }

    public void hideTextView() {
        textView.setVisibility(View.GONE);
    }

    /**
     * Zero is ignored, so this cannot clear the cover; removeGlobalCoverImage does that. Type 0
     * makes the cover scale to the full view size.
     */
    public static void setGlobalCoverImage(int image) {
        if (image == 0) {
            return;
        }

        WHWelvoTiaLayout.globalCoverType = 0;
        WHWelvoTiaLayout.globalCoverImage = image;
    }

    /**
     * Type 1 makes the cover scale to a size-by-size square, drawn centred over the background
     * colour.
     */
    public static void setGlobalCoverImage(int image, int size) {
        if (image == 0) {
            return;
        }

        WHWelvoTiaLayout.globalCoverSize = size;
        WHWelvoTiaLayout.globalCoverType = 1;
        WHWelvoTiaLayout.globalCoverImage = image;
    }

    /**
     * Restores the initial values: no image, type 0, size 96.
     */
    public static void removeGlobalCoverImage() {
        WHWelvoTiaLayout.globalCoverType = 0;
        WHWelvoTiaLayout.globalCoverImage = 0;
        WHWelvoTiaLayout.globalCoverSize = 96;
    }

    /**
     * Read directly by the draw thread on its next background, cover or loading draw.
     */
    public static void setVideoBackgroundColor(int color) {
        WHWelvoTiaLayout.globalVideoBackgroundColor = color;
    }

    /**
     * Zero is ignored, so an existing loading image cannot be cleared this way.
     */
    public static void setGlobalVideoLoadingImage(int image) {
        if (image == 0) {
            return;
        }

        globalLock.lock();
        try {
            WHWelvoTiaLayout.loadingImage = image;
        } finally {
            globalLock.unlock();
        }
    }

    public static int getGlobalVideoLoadingImage() {
        globalLock.lock();
        try {
            return WHWelvoTiaLayout.loadingImage;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * A null attr stores a centred "Loading" entry instead of clearing the setting.
     */
    public static void setGlobalVideoLoadingTextAttr(TextAttr attr) {
        if (attr == null) {
            attr = new TextAttr("Loading", POSITION_CENTER);
        }

        globalLock.lock();
        try {
            WHWelvoTiaLayout.loadingTextAttr = attr;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * Creates the default lazily and always returns a fresh copy tagged VIDEO_WAIT_TAG. The stored
     * template is never placed in a layout's list and can be removed by tag.
     */
    public static TextAttr getGlobalVideoLoadingTextAttr() {
        globalLock.lock();
        try {
            if (null == WHWelvoTiaLayout.loadingTextAttr) {
                WHWelvoTiaLayout.loadingTextAttr = new TextAttr("Loading", POSITION_CENTER);
            }

            return WHWelvoTiaLayout.loadingTextAttr.copyWithTag(VIDEO_WAIT_TAG);
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * Read without a lock because the cover fields are volatile.
     */
    public static int getGlobalCoverImage() {
        return WHWelvoTiaLayout.globalCoverImage;
    }

    private static int getGlobalCoverType() {
        return WHWelvoTiaLayout.globalCoverType;
    }

    private static int getGlobalCoverSize() {
        return WHWelvoTiaLayout.globalCoverSize;
    }

    /**
     * Single entry point for changing the pending tap. (0, 0) cancels it.
     */
    private void setClickTiming(long start, long duration) {
        clickLock.lock();
        try {
            lastClickTime = start;
            clickDelayTime = duration;
        } finally {
            clickLock.unlock();
        }
    }

    private long getLastClickTime() {
        clickLock.lock();
        try {
            return lastClickTime;
        } finally {
            clickLock.unlock();
        }
    }

    private long getClickDelayTime() {
        clickLock.lock();
        try {
            return clickDelayTime;
        } finally {
            clickLock.unlock();
        }
    }

    /**
     * Called by the draw thread at the start of every run. It fires the deferred single tap once
     * more than clickDelayTime has passed since it was recorded.
     */
    private void checkClickTimeout(long now) {
        boolean trigger = false;
        clickLock.lock();
        try {
            // Both fields must be non-zero, so a cancelled tap (0, 0) never fires. Clearing them
            // inside the lock means a given tap fires at most once.
            if (0 != lastClickTime && 0 != clickDelayTime && now - lastClickTime > clickDelayTime) {
                trigger = true;
                lastClickTime = 0;
                clickDelayTime = 0;
            }
        } finally {
            clickLock.unlock();
        }

        // The click is posted outside clickLock to the UI thread, so the listener does not run on
        // the draw thread.
        if (trigger) {
            performClickAsync();
        }
    }

    /**
     * Keeps only the newest gesture between draw passes. A pan followed by a pinch leaves the
     * pinch, but an unconsumed double-tap is never replaced.
     */
    private void queueScale(ScrScale scale) {
        scaleLock.lock();
        try {
            if (null != pendingScale && pendingScale.mbDoubleClick) {
                return;
            }

            pendingScale = scale;
        } finally {
            scaleLock.unlock();
        }
    }

    /**
     * Takes the pending gesture and empties the slot, so each gesture is applied at most once.
     */
    private ScrScale getScale() {
        ScrScale result;
        scaleLock.lock();
        try {
            result = pendingScale;
            pendingScale = null;
        } finally {
            scaleLock.unlock();
        }

        return result;
    }

    /**
     * The changed-flag accessors wrap each boolean in its own lock because the UI thread sets them
     * and the draw thread reads and clears them.
     */
    private void setVideoViewChange(boolean change) {
        videoChangeLock.lock();
        try {
            videoViewChanged = change;
        } finally {
            videoChangeLock.unlock();
        }
    }

    private boolean isVideoViewChanged() {
        videoChangeLock.lock();
        try {
            return videoViewChanged;
        } finally {
            videoChangeLock.unlock();
        }
    }

    private void setTextViewChange(boolean change) {
        textChangeLock.lock();
        try {
            textViewChanged = change;
        } finally {
            textChangeLock.unlock();
        }
    }

    private boolean isTextViewChanged() {
        textChangeLock.lock();
        try {
            return textViewChanged;
        } finally {
            textChangeLock.unlock();
        }
    }

    /**
     * Caller must hold textLock. Null entries are dropped along the way, and the text is marked
     * dirty even when nothing matched.
     */
    private void removeTextAt(int pos) {
        Iterator<TextAttr> iterator = textAttrs.iterator();
        while (iterator.hasNext()) {
            TextAttr attr = iterator.next();
            if (null == attr) {
                iterator.remove();
                continue;
            }

            if (attr.position == pos) {
                iterator.remove();
            }
        }

        textDirty = true;
    }

    /**
     * Same sweep as removeTextAt but matches the tag, and takes textLock itself.
     */
    private void removeTextByTag(int tag) {
        textLock.lock();
        try {
            Iterator<TextAttr> iterator = textAttrs.iterator();
            while (iterator.hasNext()) {
                TextAttr attr = iterator.next();
                if (null == attr) {
                    iterator.remove();
                } else if (attr.tag == tag) {
                    iterator.remove();
                }
            }

            textDirty = true;
        } finally {
            textLock.unlock();
        }
    }

    // Returns whether the text needs redrawing and clears the flag
    private boolean consumeTextDirty() {
        textLock.lock();
        try {
            if (!textDirty) {
                return false;
            }

            textDirty = false;
        } finally {
            textLock.unlock();
        }

        return true;
    }

    /**
     * ClickTask calls performClick, which runs the layout's click listener; it is sent to the UI
     * thread.
     */
    private void performClickAsync() {
        ThreadUtil.runInUIThread(clickTask);
    }

    /**
     * Mutable description of one overlay string. Setters return this for chaining, and the
     * package-private fields are read directly by the draw thread.
     */
    public static class TextAttr {
        String content;
        int position = POSITION_CENTER;
        /**
         * Defaults: size 38, white, padding 20 on left, right and bottom, 0 on top, tag 0.
         */
        int textSize = 38;
        int textColor = Color.parseColor("#FFFFFF");
        int paddingLeft = 20;
        int paddingTop = 0;
        int paddingRight = 20;
        int paddingBottom = 20;
        /**
         * Tag 0 is the default, so removeTextByTag(0) would also remove untagged entries.
         */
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

        public TextAttr(String content, int position, int textSize, int textColor, int paddingLeft,
                        int paddingTop, int paddingRight, int paddingBottom, int tag) {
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

        public TextAttr setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Package-private copy with a new tag, used so the shared loading template is never
         * inserted into a list.
         */
        TextAttr copyWithTag(int tag) {
            return new TextAttr(content, position, textSize, textColor, paddingLeft, paddingTop,
                    paddingRight, paddingBottom, tag);
        }

        public TextAttr setPosition(int position) {
            this.position = position;
            return this;
        }

        public TextAttr setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TextAttr setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public TextAttr setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public TextAttr setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public TextAttr setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public TextAttr setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
            return this;
        }

        public TextAttr setTag(int tag) {
            this.tag = tag;
            return this;
        }
    }

    /**
     * Lets performClick be posted to the UI thread from the draw thread.
     */
    private class ClickTask implements Runnable {
        @Override
        public void run() {
            WHWelvoTiaLayout.this.performClick();
        }
    }

    /**
     * The per-layout draw loop body. Each run handles queued reset messages, then draws a frame, a
     * loading image or a cover, then the text overlay.
     */
    private final class DrawTask implements Runnable {
        /**
         * Weak so that the task does not keep an adapter alive. The layout's scaleAdapter field
         * holds the strong reference.
         */
        private WeakReference<WelvoTiaAdapter> adapterRef;

        /**
         * loading is true from construction or reset until the first frame arrives. wasLoading is
         * the state drawText last acted on, so loading text is added or removed only on a change.
         */
        private boolean loading;
        private boolean wasLoading;

        /**
         * Native scaler sized for one frame and view geometry. It is recreated whenever that
         * geometry changes.
         */
        private MSDrawScale scaler;

        /**
         * Current and last successfully drawn sizes. The view pair is also written by the bitmap
         * caches, and a mismatch with the current pair sets scaleChanged.
         */
        private int frameWidth = 0;
        private int frameHeight = 0;
        private int lastFrameWidth = 0;
        private int lastFrameHeight = 0;

        private int viewWidth = 0;
        private int viewHeight = 0;
        private int lastViewWidth = 0;
        private int lastViewHeight = 0;

        /**
         * True when view or frame size differs from the last successful draw. It triggers a refit
         * and a new scaler.
         */
        private boolean scaleChanged;

        /**
         * frameTime is taken once at the start of each run and used by every throttle below.
         * lastCoverTime limits cover and loading redraws to about one per 300 ms.
         */
        private long frameTime;
        private long lastCoverTime;

        /**
         * The on-screen scale is zoom * fitScale. fitScale fits the frame inside the view, and
         * zoom is the user's extra magnification, kept between 1 and 3 / fitScale.
         */
        private float zoom = 1.0f;
        private float fitScale = 1.0f;

        /**
         * offsetX/offsetY are the top-left position of the drawn frame in the view and may go
         * negative when zoomed. The padding values are the centring offsets at zoom 1.
         */
        private int offsetX = 0;
        private int offsetY = 0;
        private int paddingX = 0;
        private int paddingY = 0;

        /**
         * Snapshot of the layout's text list, copied under textLock so the list can change while
         * this task paints.
         */
        private List<TextAttr> textAttrs;
        private Paint paint;
        private Paint.FontMetrics fontMetrics;

        /**
         * Cached cover bitmap and the image id it was made from. Both are dropped once an adapter
         * is bound.
         */
        private Bitmap coverBitmap;
        private int coverImage;

        private Bitmap loadingBitmap;
        private int loadingImage;

        /**
         * Session of the current adapter, used to build the byte-array pool key that frame buffers
         * go back to.
         */
        private long sessionId = 0;
        /**
         * Last frame accepted for drawing. It is kept so a surface resize or a gesture can be
         * redrawn without new data, and its buffer goes back to the pool when it is replaced or
         * reset.
         */
        private MediaPacket frame;

        private float textWidth = 0f;
        private float textHeight = 0f;
        private float textX = 0f;
        private float textY = 0f;
        private int textViewWidth = 0;
        private int textViewHeight = 0;
        private long lastTextTime;

        /**
         * spareMessage is a single recycled Message. pendingMessages is filled by other threads
         * under queueLock, and drainedMessages is this thread's private copy.
         */
        private Message spareMessage = new Message();
        private LinkedList<Message> pendingMessages;
        private LinkedList<Message> drainedMessages;
        private ReentrantLock queueLock = new ReentrantLock();
        private ReentrantLock messageLock = new ReentrantLock();
        /**
         * Guards adapterRef only; it is a separate lock from the layout's adapterLock.
         */
        private ReentrantLock adapterLock = new ReentrantLock();

        /**
         * Every field is set to its starting value, so a task built after release starts from the
         * same state as the first one.
         */
        DrawTask(WelvoTiaAdapter adapter) {
            sessionId = 0;
            frameTime = 0;
            frame = null;

            coverBitmap = null;
            loadingBitmap = null;
            loadingImage = 0;
            coverImage = 0;
            lastCoverTime = 0;

            // Starting in loading means the first run shows the loading image or text until a
            // frame arrives.
            loading = true;
            wasLoading = false;

            frameWidth = 0;
            frameHeight = 0;
            lastFrameWidth = 0;
            lastFrameHeight = 0;
            viewWidth = 0;
            viewHeight = 0;
            lastViewWidth = 0;
            lastViewHeight = 0;
            scaleChanged = false;
            zoom = 1.0f;
            fitScale = 1.0f;
            offsetX = 0;
            offsetY = 0;
            paddingX = 0;
            paddingY = 0;

            textAttrs = new ArrayList<>();
            paint = null;
            fontMetrics = null;

            textWidth = 0f;
            textHeight = 0f;
            textX = 0f;
            textY = 0f;
            textViewWidth = 0;
            textViewHeight = 0;
            lastTextTime = 0;

            spareMessage = new Message();
            pendingMessages = new LinkedList<>();
            drainedMessages = new LinkedList<>();
            queueLock = new ReentrantLock();
            messageLock = new ReentrantLock();
            adapterLock = new ReentrantLock();

            adapterRef = new WeakReference<>(adapter);
        }

        /**
         * Releases the native scaler once and nulls it, so prepareScaler builds a new one.
         */
        private void releaseScaler() {
            if (null != scaler) {
                scaler.release();
                scaler = null;
            }
        }

        /**
         * Used when no adapter is bound: paints the cover bitmap, or the background colour when no
         * bitmap can be made.
         */
        private void drawCover() {
            // Leaving the loading state here lets drawText remove the loading text while the cover
            // is shown.
            loading = false;

            if (null == surfaceView || !surfaceView.isAbleToDraw()) {
                return;
            }

            // Example: frameTime 1000 and lastCoverTime 800 give 200 < 300, so nothing is drawn
            // unless the surface was resized.
            if ((frameTime - lastCoverTime) < 300 && !isVideoViewChanged()) {
                return;
            }

            // The cover is built against the current surface size. getCoverBitmap may return its
            // cached bitmap.
            Bitmap bmpCover = getCoverBitmap(getGlobalCoverImage(), surfaceView.getWidth(),
                    surfaceView.getHeight());
            if (null != bmpCover) {
                coverBitmap = bmpCover;
                drawBitmap(surfaceView, bmpCover);
                // The resize flag is cleared only when a bitmap was drawn, so a background-only
                // pass keeps redrawing on every run.
                setVideoViewChange(false);
            } else {
                drawBackground(surfaceView);
            }

            // Recording the time starts the next 300 ms throttle window.
            lastCoverTime = frameTime;
        }

        /**
         * Keeps the loading text in step with the loading state, then repaints the overlay from a
         * snapshot when the text is dirty.
         */
        private void drawText() {
            if (!textView.isAbleToDraw()) {
                return;
            }

            // A full repaint is forced at least every 3 seconds even when nothing changed.
            if ((frameTime - lastTextTime) > 3000) {
                refreshText();
            }

            // Acts only on a change. Entering loading adds the loading text unless a loading image
            // is already shown, and leaving loading removes entries tagged VIDEO_WAIT_TAG.
            if (wasLoading != loading) {
                if (loading) {
                    if (null == loadingBitmap) {
                        // This goes through the layout's drawText, so it replaces any caller text
                        // at the loading entry's position.
                        WHWelvoTiaLayout.this.drawText(getGlobalVideoLoadingTextAttr());
                    }
                } else {
                    removeTextByTag(VIDEO_WAIT_TAG);
                }

                wasLoading = loading;
            }

            // A resized text surface needs a repaint because its previous content is not kept.
            if (isTextViewChanged()) {
                refreshText();
                setTextViewChange(false);
            }

            // Clears the flag as it reads it, so text changed from now on waits for the next pass.
            if (!consumeTextDirty()) {
                return;
            }

            // The snapshot is rebuilt from scratch each time, so removed entries disappear.
            textAttrs.clear();

            textLock.lock();
            try {
                textAttrs.addAll(WHWelvoTiaLayout.this.textAttrs);
            } finally {
                textLock.unlock();
            }

            if (null == paint) {
                paint = new Paint();
            }

            if (!textView.isAbleToDraw()) {
                return;
            }

            // This local lock is the text view's own surface lock, shadowing the layout's
            // textLock. It keeps canvas locking in line with the view's own surface handling.
            ReentrantLock textLock = textView.getLock();
            if (null == textLock) {
                return;
            }

            textLock.lock();
            try {
                SurfaceHolder holder = textView.getHolder();
                if (null == holder) {
                    return;
                }

                // lockCanvas can return null when the surface is not ready. The pass then ends
                // without drawing and without recording lastTextTime.
                Canvas canvas = holder.lockCanvas();
                if (null == canvas) {
                    if (null != canvas) {
                        holder.unlockCanvasAndPost(canvas);
                    }

                    return;
                }

                try {
                    // Erasing to fully transparent removes all previous text.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    for (TextAttr attr : textAttrs) {
                        if (TextUtils.isEmpty(attr.content)) {
                            continue;
                        }

                        // The paint is shared between entries, so it is reset each time and no
                        // colour or size leaks from the previous entry.
                        paint.reset();

                        paint.setColor(attr.textColor);
                        paint.setTextSize(attr.textSize);
                        paint.setAntiAlias(true);

                        // Sizes are read per entry. A zero-by-zero view stops the whole pass
                        // below.
                        textViewWidth = textView.getWidth();
                        textViewHeight = textView.getHeight();

                        // 计算文字高度
                        fontMetrics = paint.getFontMetrics();
                        // Text height is the full font box from top to bottom, used to keep
                        // top-anchored text below the edge and to centre vertically.
                        textHeight = fontMetrics.bottom - fontMetrics.top;

                        // 计算文字宽度
                        textWidth = paint.measureText(attr.content);

                        // Computes the baseline origin for Canvas.drawText. Top positions put the
                        // baseline one text height below the top padding, and bottom positions sit
                        // paddingBottom above the bottom edge.
                        switch (attr.position) {
                            case POSITION_LEFT_TOP: {
                                textX = attr.paddingLeft;
                                textY = attr.paddingTop + textHeight;
                            }
                            break;
                            case POSITION_LEFT_BOTTOM: {
                                textX = attr.paddingLeft;
                                textY = textViewHeight - attr.paddingBottom;
                            }
                            break;
                            case POSITION_RIGHT_TOP: {
                                textX = textViewWidth - attr.paddingRight - textWidth;
                                textY = attr.paddingTop + textHeight;
                            }
                            break;
                            case POSITION_RIGHT_BOTTOM: {
                                textX = textViewWidth - attr.paddingRight - textWidth;
                                textY = textViewHeight - attr.paddingBottom;
                            }
                            break;
                            case POSITION_CENTER: {
                                textX = (textViewWidth - textWidth) / 2;
                                // Example: view 1080x720, text 200 wide and 50 high gives x =
                                // (1080 - 200) / 2 = 440 and y = 720 - (720 - 50) / 2 = 385.
                                textY = textViewHeight - (textViewHeight - textHeight) / 2;
                            }
                            break;
                            default: {
                                textX = 0;
                                textY = 0;
                            }
                        }

                        // Unknown positions come out as (0, 0) and are skipped rather than drawn
                        // at the corner.
                        if (textX == 0 && textY == 0) {
                            continue;
                        }

                        // Returning here still posts the canvas through the finally block below.
                        if (textViewWidth == 0 && textViewHeight == 0) {
                            return;
                        }

                        if (!textView.isAbleToDraw()) {
                            return;
                        }

                        // Text is drawn in snapshot order, so an overlap shows the later entry on
                        // top.
                        canvas.drawText(attr.content, textX, textY, paint);
                    }
                } finally {
                    if (null != canvas) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                textLock.unlock();
            }

            // Recorded only after a completed repaint. That is what the 3-second forced refresh
            // measures from.
            lastTextTime = frameTime;
        }

        /**
         * Run after each reset message. It clears the text surface and removes the centre entry.
         */
        private void removeLoadingText() {
            clearSurface(textView);

            TextAttr attr = getGlobalVideoLoadingTextAttr();
            // The getter always returns a copy tagged VIDEO_WAIT_TAG, so this test always passes,
            // and whatever entry is at POSITION_CENTER is removed.
            if (attr.tag == VIDEO_WAIT_TAG) {
                removeText(POSITION_CENTER);
            }
        }

        /**
         * Returns the task to its just-constructed drawing state after an adapter change, ending
         * with loading true so the loading image shows until a frame arrives.
         */
        private void resetState() {
            zoom = 1.0f;
            fitScale = 1.0f;
            offsetX = 0;
            offsetY = 0;
            paddingX = 0;
            paddingY = 0;

            // With zoom and offsets already reset, the retained frame is rendered once more if a
            // scaler still exists, before the surface is cleared below.
            if (frame != null && frame.payload != null) {
                renderFrame(frame.payload);
            }

            // Clearing to transparent removes the previous stream's image from the video surface.
            clearSurface(surfaceView);

            // The retained buffer goes back to the pool under the current sessionId before the
            // reference is dropped.
            releaseFrame(frame);

            frame = null;
            // Zeroing the last sizes makes the next frame always count as a geometry change, which
            // refits the frame and rebuilds the scaler.
            lastViewWidth = 0;
            lastViewHeight = 0;
            lastFrameWidth = 0;
            lastFrameHeight = 0;

            coverBitmap = null;
            coverImage = 0;
            loadingBitmap = null;
            loadingImage = 0;
            loading = true;

            // The scaler is released last; the render above may still have used it.
            releaseScaler();
        }

        /**
         * Returns true when a scaler for the current geometry is ready. A new scaler reports
         * success through create, and on false the caller releases it.
         */
        private boolean prepareScaler() {
            if (!surfaceView.isAbleToDraw()) {
                return false;
            }

            // A geometry change invalidates the existing scaler, because it was created for the
            // old frame and view sizes.
            if (scaleChanged) {
                releaseScaler();
            }

            if (null == scaler) {
                scaler = new MSDrawScale();
                return scaler.create(surfaceView, frameWidth, frameHeight, viewWidth, viewHeight);
            }

            return true;
        }

        /**
         * Swaps the adapter seen by the next run. The reset message queued alongside this call
         * clears the old stream's state.
         */
        void setAdapter(WelvoTiaAdapter adapter) {
            adapterLock.lock();
            try {
                adapterRef = new WeakReference<>(adapter);
            } finally {
                adapterLock.unlock();
            }
        }

        /**
         * Hands out the single recycled Message, or a new one when it is in use. run returns each
         * processed message through setReusableMessage.
         */
        Message obtainMessage() {
            Message message;

            messageLock.lock();
            try {
                if (null == spareMessage) {
                    message = new Message();
                } else {
                    message = spareMessage;
                    spareMessage = null;
                }
            } finally {
                messageLock.unlock();
            }

            return message;
        }

        /**
         * Order matters: tap timeout, queued resets, then either cover or frame, then text. Resets
         * run first so no frame is drawn with the previous stream's geometry.
         */
        @Override
        public void run() {
            try {
                frameTime = System.currentTimeMillis();
                // Runs on every pass, so a pending single tap fires on the first run after its
                // window expires.
                checkClickTimeout(frameTime);

                // Messages are copied out under queueLock and handled outside it, so
                // enqueueMessage is never blocked by drawing.
                drainMessages(drainedMessages);

                for (Message message : drainedMessages) {
                    // What 0 is the only message code handled; other codes are just recycled.
                    if (0 == message.what) {
                        resetState();

                        removeLoadingText();
                    }

                    // The last processed message becomes the spare for obtainMessage.
                    setReusableMessage(message);
                }

                drainedMessages.clear();

                WelvoTiaAdapter adapter;
                adapterLock.lock();
                try {
                    adapter = adapterRef.get();
                } finally {
                    adapterLock.unlock();
                }

                // No adapter, or one already garbage-collected through the weak reference, means
                // cover mode for this pass.
                if (null == adapter) {
                    drawCover();
                    drawText();
                    return;
                }

                // Once an adapter is present the cover cache is dropped and its bitmap recycled,
                // freeing its memory while video is shown.
                coverImage = 0;
                if (null != coverBitmap) {
                    coverBitmap.recycle();
                    coverBitmap = null;
                }

                // sessionId must be current before drawFrame, because releaseFrame builds its pool
                // key from it.
                sessionId = adapter.getSessionID();
                // getData may return null; drawFrame then redraws the retained frame or does
                // nothing.
                drawFrame(adapter.getData(TAG));

                drawText();

                // Reports the transform used for this pass back to the adapter.
                adapter.setScaleParam(offsetX, offsetY, zoom, fitScale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Null messages are ignored. Messages are processed in the order queued.
         */
        void enqueueMessage(Message message) {
            if (null == message) {
                return;
            }

            queueLock.lock();
            try {
                pendingMessages.add(message);
            } finally {
                queueLock.unlock();
            }
        }

        private void setReusableMessage(Message message) {
            messageLock.lock();
            try {
                spareMessage = message;
            } finally {
                messageLock.unlock();
            }
        }

        /**
         * Called before enqueuing a reset so that only one reset is pending.
         */
        void clearMessages() {
            queueLock.lock();
            try {
                pendingMessages.clear();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * Fills the caller's list with every queued message and empties the queue in one locked
         * step.
         */
        private void drainMessages(LinkedList<Message> output) {
            if (null == output) {
                return;
            }

            // Cleared before filling, so messages already handled are not processed twice.
            output.clear();

            queueLock.lock();
            try {
                // Copy and clear happen under the same lock, so a message enqueued concurrently
                // lands either in this batch or the next.
                output.addAll(pendingMessages);
                pendingMessages.clear();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * Reuses the cached loading bitmap when it is for the same image id and the stored view
         * sizes match the current ones. Otherwise it records the id and size and loads a fresh
         * scaled bitmap.
         */
        private Bitmap getLoadingBitmap(int bmpId, int viewWidth, int viewHeight) {
            if (null != loadingBitmap && loadingImage == bmpId &&
                    lastViewWidth == this.viewWidth && lastViewHeight == this.viewHeight) {
                return loadingBitmap;
            }

            loadingImage = bmpId;
            lastViewWidth = viewWidth;
            lastViewHeight = viewHeight;

            // The new bitmap is not cached here; drawFrame stores it in loadingBitmap when it
            // draws it.
            return BitmapUtil.getScaleBitmap(getContext(), bmpId, viewWidth, viewHeight);
        }

        /**
         * Reuses the cached cover only for the same image and view size and within 300 ms of the
         * last cover draw, so an older cover is rebuilt.
         */
        private Bitmap getCoverBitmap(int bmpId, int viewWidth, int viewHeight) {
            if (null != coverBitmap && coverImage == bmpId &&
                    lastViewWidth == viewWidth && lastViewHeight == viewHeight &&
                    (frameTime - lastCoverTime) < 300) {
                return coverBitmap;
            }

            coverImage = bmpId;
            lastViewWidth = viewWidth;
            lastViewHeight = viewHeight;

            // Type 1 gives a square bitmap of globalCoverSize on each side, which drawBitmap
            // centres. Type 0 scales to the whole view.
            if (getGlobalCoverType() == 1) {
                int nSize = getGlobalCoverSize();
                return BitmapUtil.getScaleBitmap(getContext(), bmpId, nSize, nSize);
            } else {
                return BitmapUtil.getScaleBitmap(getContext(), bmpId, viewWidth, viewHeight);
            }
        }

        /**
         * Fills the surface with the background colour. Each surface draw takes the view's lock,
         * rechecks isAbleToDraw after locking the canvas, and posts the canvas only when one was
         * obtained.
         */
        private void drawBackground(WHSurfaceView view) {
            if (!view.isAbleToDraw()) {
                return;
            }

            ReentrantLock lock = view.getLock();
            if (null == lock) {
                return;
            }

            lock.lock();
            try {
                SurfaceHolder holder = view.getHolder();
                if (null == holder) {
                    return;
                }

                // The recheck after lockCanvas covers a surface that stopped being drawable while
                // the lock was awaited.
                Canvas canvas = holder.lockCanvas();
                try {
                    if (!view.isAbleToDraw()) {
                        return;
                    }

                    if (null == canvas) {
                        return;
                    }

                    // The colour is read from the volatile static at draw time, so a change takes
                    // effect on the next draw.
                    canvas.drawColor(WHWelvoTiaLayout.globalVideoBackgroundColor);
                } finally {
                    if (null != canvas) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Paints the background colour, then the bitmap centred in the view at its own size.
         */
        private void drawBitmap(WHSurfaceView view, Bitmap bmp) {
            if (!view.isAbleToDraw()) {
                return;
            }

            if (null == bmp) {
                return;
            }

            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();

            // Example: view 1080x720 and a 96x96 bitmap give (492, 312). A bitmap larger than the
            // view gets negative values and is cropped equally on both sides.
            int startX = (viewWidth - bmpWidth) / 2;
            int startY = (viewHeight - bmpHeight) / 2;

            ReentrantLock lock = view.getLock();
            if (null == lock) {
                return;
            }

            lock.lock();
            try {
                SurfaceHolder holder = view.getHolder();
                if (null == holder) {
                    return;
                }

                Canvas canvas = holder.lockCanvas();
                try {
                    if (!view.isAbleToDraw()) {
                        return;
                    }

                    if (null == canvas) {
                        return;
                    }

                    canvas.drawColor(WHWelvoTiaLayout.globalVideoBackgroundColor);
                    canvas.drawBitmap(bmp, startX, startY, null);
                } finally {
                    if (null != canvas) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Frame buffers come from a per-session byte-array pool and are returned under the same
         * key once this task no longer needs them.
         */
        private void releaseFrame(MediaPacket frame) {
            if (null != frame && null != frame.payload) {
                ByteArrayPoolManager.getInstance().release(
                        "pool_key_data_draw_" + sessionId, frame.payload);
            }
        }

        /**
         * Clears the surface to transparent, using the same locking steps as drawBackground.
         */
        private void clearSurface(WHSurfaceView view) {
            if (!view.isAbleToDraw()) {
                return;
            }

            ReentrantLock lock = view.getLock();
            if (null == lock) {
                return;
            }

            lock.lock();
            try {
                SurfaceHolder holder = view.getHolder();
                if (null == holder) {
                    return;
                }

                Canvas canvas = holder.lockCanvas();
                try {
                    if (!view.isAbleToDraw()) {
                        return;
                    }

                    if (null == canvas) {
                        return;
                    }

                    // CLEAR mode replaces the pixels rather than blending, so the previous content
                    // is fully removed.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                } finally {
                    if (null != canvas) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Chooses which frame to draw, fits and adjusts the transform, and renders it. It is
         * responsible for returning buffers to the pool when a frame is dropped or replaced.
         */
        private void drawFrame(MediaPacket frame) {
            // Loading ends as soon as any frame is in hand, either a new one or the retained one.
            if (null != frame || null != this.frame) {
                loading = false;
            }

            // When the surface cannot draw, the new frame is returned to the pool at once and the
            // retained frame is kept.
            if (null == surfaceView || !surfaceView.isAbleToDraw()) {
                releaseFrame(frame);
                return;
            }

            // While loading, the loading image is shown (or the background colour when there is
            // none) and no video is drawn.
            if (loading) {
                Bitmap bmpLoading = getLoadingBitmap(getGlobalVideoLoadingImage(),
                        surfaceView.getWidth(), surfaceView.getHeight());
                if (null != bmpLoading) {
                    // The image is redrawn when it is a different bitmap or when more than 300 ms
                    // have passed since the last cover or loading draw.
                    if (loadingBitmap != bmpLoading || ((frameTime - lastCoverTime) > 300)) {
                        loadingBitmap = bmpLoading;
                        lastCoverTime = frameTime;

                        drawBitmap(surfaceView, bmpLoading);
                    }
                } else {
                    loadingBitmap = null;
                    drawBackground(surfaceView);
                }

                // Any frame is released here; while loading, no frame was retained.
                releaseFrame(frame);
                return;
            }

            // Once video can be drawn, the loading bitmap is recycled, and clearing loadingImage
            // makes a later reset reload it.
            loadingImage = 0;
            if (null != loadingBitmap) {
                loadingBitmap.recycle();
                loadingBitmap = null;
            }

            // With no new frame but a resized surface, the retained frame is redrawn so the
            // surface is not left blank.
            MediaPacket drawFrame = (isVideoViewChanged() && frame == null) ? this.frame : frame;

            // A gesture with no new frame also redraws the retained frame, so pans and zooms show
            // up between frames.
            ScrScale scale = getScale();
            if (scale != null && drawFrame == null) {
                drawFrame = this.frame;
            }

            // A newly arrived frame replaces the retained one, whose buffer goes back to the pool.
            // The retained frame is never released when it is the one being drawn.
            if (drawFrame != null && this.frame != null && drawFrame != this.frame) {
                releaseFrame(this.frame);
                this.frame = null;
            }

            if (drawFrame == null) {
                return;
            }

            viewWidth = surfaceView.getWidth();
            viewHeight = surfaceView.getHeight();
            frameWidth = drawFrame.info.height;
            frameHeight = drawFrame.info.frameRate;

            // Any zero size skips this pass before anything is retained or fitted.
            if (viewWidth == 0 || viewHeight == 0 || frameWidth == 0 || frameHeight == 0) {
                return;
            }

            // From here the chosen frame is retained for later redraws.
            this.frame = drawFrame;

            // Example: the view stays 1080x720 while a frame changes from 640x360 to 1280x720, so
            // scaleChanged is true and the fit is recomputed.
            scaleChanged = viewWidth != lastViewWidth || viewHeight != lastViewHeight ||
                    frameWidth != lastFrameWidth || frameHeight != lastFrameHeight;

            // Must run before prepareScaler: renderFrame draws with the offsets and zoom this
            // computes.
            adjustScale(scale);

            // The last sizes are committed only after a successful draw, so a failed pass keeps
            // scaleChanged true and the next pass rebuilds again.
            if (prepareScaler() && renderFrame(drawFrame.payload)) {
                lastViewWidth = viewWidth;
                lastViewHeight = viewHeight;
                lastFrameWidth = frameWidth;
                lastFrameHeight = frameHeight;

                if (isVideoViewChanged()) {
                    setVideoViewChange(false);
                }
            } else {
                // Releasing after a failure makes prepareScaler build a new scaler next time.
                releaseScaler();
            }
        }

        /**
         * On a geometry change it refits the frame to the view and discards any gesture. Otherwise
         * it applies the pending pinch, double-tap or pan to zoom and offsets, within limits.
         */
        private void adjustScale(ScrScale scale) {
            if (scaleChanged) {
                // The view size is rounded up to a multiple of 4: 1078 becomes 1080 and 720 stays
                // 720.
                int targetViewWidth = ((viewWidth + 3) >> 2) << 2;
                int targetViewHeight = ((viewHeight + 3) >> 2) << 2;

                // The smaller of the two ratios fits the whole frame inside the view with
                // letterbox bars on one axis.
                float fHScale = 1.0f * targetViewWidth / frameWidth;
                float fVScale = 1.0f * targetViewHeight / frameHeight;

                int nDrawWidth;
                int nDrawHeight;

                // Example: view 1080x720, frame 1920x1080 gives 0.5625 horizontally and 0.667
                // vertically, so fitScale 0.5625. The image is 1080x607, with paddingX 0 and
                // paddingY (720 - 607) >> 1 = 56.
                if (fHScale >= fVScale) {
                    fitScale = fVScale;

                    nDrawWidth = (Float.valueOf(frameWidth * fVScale)).intValue();
                    nDrawHeight = (Float.valueOf((float) frameHeight * fVScale)).intValue();

                    paddingX = (targetViewWidth - nDrawWidth) >> 1;
                    paddingY = (targetViewHeight - nDrawHeight) >> 1;
                } else {
                    fitScale = fHScale;

                    nDrawWidth = (Float.valueOf((float) frameWidth * fHScale)).intValue();
                    nDrawHeight = (Float.valueOf((float) frameHeight * fHScale)).intValue();

                    paddingX = (targetViewWidth - nDrawWidth) >> 1;
                    paddingY = (targetViewHeight - nDrawHeight) >> 1;
                }

                // A refit always returns to zoom 1 with the frame centred.
                zoom = 1.0f;
                offsetX = paddingX;
                offsetY = paddingY;

                // Gestures made against the old geometry are dropped, both the one passed in and
                // any queued since.
                getScale();
                scale = null;
            }

            if (scale == null) {
                return;
            }

            // rect is the part of the view the image covers now; a gesture applies only when its
            // start point falls inside it.
            int nWidth = Float.valueOf((float) frameWidth * fitScale * zoom).intValue();
            int nHeight = Float.valueOf((float) frameHeight * fitScale * zoom).intValue();

            Rect rect = new Rect();

            rect.left = offsetX;
            rect.top = offsetY;

            rect.right = rect.left + nWidth;
            rect.bottom = rect.top + nHeight;

            // Clipping to the view means a point outside the visible area never counts as a hit,
            // even on a zoomed image.
            if (rect.top < 0) {
                rect.top = 0;
            }

            if (rect.bottom > viewHeight) {
                rect.bottom = viewHeight;
            }

            if (rect.left < 0) {
                rect.left = 0;
            }

            if (rect.right > viewWidth) {
                rect.right = viewWidth;
            }

            // Zoom branch. A record with mbScale set is a pinch, or a double-tap when
            // mbDoubleClick is also set; any other record is a pan.
            if (scale.mbScale) {
                int nOffsetPointX, nOffsetPointY;
                // The focal point is the tap position for a double-tap, or the midpoint of the
                // starting finger positions for a pinch.
                if (scale.mbDoubleClick) {
                    nOffsetPointX = Float.valueOf(scale.mStartX0).intValue();
                    nOffsetPointY = Float.valueOf(scale.mStartY0).intValue();
                } else {
                    nOffsetPointX = Float.valueOf((scale.mStartX0 + scale.mStartX1) / 2).intValue();
                    nOffsetPointY = Float.valueOf((scale.mStartY0 + scale.mStartY1) / 2).intValue();
                }

                // The zoom is applied only when the focal point falls inside the clipped image
                // rect.
                if (rect.contains(nOffsetPointX, nOffsetPointY)) {
                    float fZoomScale;

                    // Double-tap toggles: from zoom 1 it scales by 1.8, otherwise by 1 / zoom,
                    // which returns to zoom 1.
                    if (scale.mbDoubleClick) {
                        if (zoom == 1.0f) {
                            fZoomScale = 1.8f;
                        } else {
                            fZoomScale = 1.0f / zoom;
                        }
                    } else {
                        // Pinch ratio is the new finger spacing over the old: 100 apart growing to
                        // 150 apart gives 1.5.
                        float fOffsetX0 = Math.abs(scale.mStartX1 - scale.mStartX0);
                        float fOffsetY0 = Math.abs(scale.mStartY1 - scale.mStartY0);
                        float fOffsetX1 = Math.abs(scale.mEndX1 - scale.mEndX0);
                        float fOffsetY1 = Math.abs(scale.mEndY1 - scale.mEndY0);

                        double dOffsetV0 = Math.pow(fOffsetX0 * fOffsetX0 + fOffsetY0 * fOffsetY0, 0.5);
                        double dOffsetV1 = Math.pow(fOffsetX1 * fOffsetX1 + fOffsetY1 * fOffsetY1, 0.5);

                        fZoomScale = (Double.valueOf(dOffsetV1)).floatValue() / (Double.valueOf(dOffsetV0)).floatValue();
                    }

                    // A gesture that would zoom in beyond a total scale of 3, or zoom out below
                    // zoom 1, is ignored when already at that limit.
                    if (zoom * fitScale > 3.0 && fZoomScale >= 1.0) {
                        return;
                    } else if (zoom <= 1.0 && fZoomScale <= 1.0) {
                        return;
                    }

                    // fZoom keeps the previous zoom so the step ratio can be recomputed when the
                    // result is clamped.
                    float fZoom = zoom;
                    zoom = zoom * fZoomScale;

                    // Example: fitScale 0.5625, zoom 5.2 and a ratio of 1.5 give 7.8, total 4.39 >
                    // 3. zoom becomes 3 / 0.5625 ≈ 5.33 and the step becomes about 1.026.
                    if (zoom < 1.0f) {
                        zoom = 1.0f;
                        fZoomScale = 1.0f / fZoom;
                    } else if (zoom * fitScale > 3.0) {
                        zoom = 3.0f / fitScale;
                        fZoomScale = (3.0f / fZoom) / fitScale;
                    }

                    // Keeps the focal point fixed on screen: new offset = p - (p - offset) × step.
                    // With offset 0, p 540 and step 2 the new offset is -540.
                    int nPosX = nOffsetPointX - Float.valueOf((nOffsetPointX - offsetX) * fZoomScale).intValue();
                    int nPosY = nOffsetPointY - Float.valueOf((nOffsetPointY - offsetY) * fZoomScale).intValue();
                    int nMapHeight = Float.valueOf((float) frameHeight * fitScale * zoom).intValue();
                    int nMapWidth = Float.valueOf((float) frameWidth * fitScale * zoom).intValue();

                    // An image no wider than the view is centred. A wider one is clamped so no gap
                    // appears at the left or right edge.
                    offsetX = nPosX;
                    if (nMapWidth <= viewWidth) {
                        offsetX = (viewWidth - nMapWidth) >> 1;
                    } else if (nPosX > 0) {
                        offsetX = 0;
                    } else if (nPosX + nMapWidth < viewWidth) {
                        offsetX = viewWidth - nMapWidth;
                    }

                    // Same rule vertically: centred when it fits, otherwise no gap at the top or
                    // bottom.
                    offsetY = nPosY;
                    if (nMapHeight <= viewHeight) {
                        offsetY = (viewHeight - nMapHeight) >> 1;
                    } else if (nPosY > 0) {
                        offsetY = 0;
                    } else if (nPosY + nMapHeight < viewHeight) {
                        offsetY = viewHeight - nMapHeight;
                    }
                }
            } else {
                // Pan branch: the start point must lie on the visible image, and each axis moves
                // only when the image is larger than the view along it.
                int nPosX = Float.valueOf(scale.mStartX0).intValue();
                int nPosY = Float.valueOf(scale.mStartY0).intValue();

                // A pan started on a letterbox bar is ignored.
                if (rect.contains(nPosX, nPosY)) {
                    if (nWidth > viewWidth) {
                        // The offset moves by the drag times the total scale times 2. With zoom 2
                        // and fitScale 0.5, a 10-pixel drag moves the image by 20.
                        nPosX = offsetX + Float.valueOf((scale.mEndX0 - scale.mStartX0) * zoom * fitScale * 2).intValue();
                        // Clamping to between -(nWidth - viewWidth) and 0 keeps the image's edges
                        // at or beyond the view's edges.
                        if (nPosX < -(nWidth - viewWidth)) {
                            nPosX = -(nWidth - viewWidth);
                        } else if (nPosX > 0) {
                            nPosX = 0;
                        }

                        offsetX = nPosX;
                    }
                    // Vertical pan uses the same formula and clamping as horizontal.
                    if (nHeight > viewHeight) {
                        nPosY = offsetY + Float.valueOf((scale.mEndY0 - scale.mStartY0) * zoom * fitScale * 2).intValue();
                        if (nPosY < -(nHeight - viewHeight)) {
                            nPosY = -(nHeight - viewHeight);
                        } else if (nPosY > 0) {
                            nPosY = 0;
                        }

                        offsetY = nPosY;
                    }
                }
            }
        }

        /**
         * Draws one frame buffer with the current offsets and total scale. It returns true only
         * when a scaler exists, the surface can draw, and the scaler reports 0.
         */
        private boolean renderFrame(byte[] frame) {
            if (null == scaler) {
                return false;
            }

            if (!surfaceView.isAbleToDraw()) {
                return false;
            }

            // Conversion runs before taking the surface lock, so the lock is held only for the
            // draw itself.
            scaler.convertData(frame);

            int result = -1;

            ReentrantLock lock = surfaceView.getLock();
            if (null == lock) {
                return false;
            }

            // The surface lock and the isAbleToDraw recheck under it keep the draw from
            // overlapping other holders of the surface lock.
            lock.lock();
            try {
                if (!surfaceView.isAbleToDraw()) {
                    return false;
                }

                // The scaler receives the combined scale zoom × fitScale and the top-left offset,
                // which may be negative when zoomed in.
                result = scaler.draw(offsetX, offsetY, zoom * fitScale);
            } finally {
                lock.unlock();
            }

            // Any non-zero result counts as failure, so drawFrame releases the scaler.
            return result == 0;
        }
    }
}
