/*
 * Shows a shared-screen video stream on a surface view, under an overlay of text labels and a
 * cover image, and turns touch gestures into pan and zoom. A DrawTask queued with
 * MediaDrawThreadManager pulls frames from the bound WelvoTiaAdapter, fits and transforms them,
 * renders them through GLDrawScale and pushes the transform back to the adapter. Touch handling
 * leaves gestures in a one-slot pending ScrScale and a click timer, and the draw task reads both.
 * The view changes the draw task needs are sent as numbered messages to LayoutHandler. Static
 * fields hold the cover and loading settings shared by every instance.
 */
package com.wh2007.welvotia.widget;

import app.core.SdkContext;
import app.net.util.WeakTargetHandler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.stream.GLDrawScale;
import com.wh2007.open.utils.ScreenUtil;
import com.wh2007.open.utils.ThreadUtil;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 屏幕共享显示画面组件
 */
public class WHGLWelvoTiaLayout extends RelativeLayout implements ISurfaceViewCallback {
    /**
     * Identity string of this instance, from toString, used as the key in every adapter lock,
     * unlock and getData call made here.
     */
    public final String TAG = this.toString();

    //region consts
    /**
     * 文字显示定位：左上角
     */
    public static final int POSITION_LEFT_TOP = 0;

    /**
     * 文字显示定位：左下角
     */
    public static final int POSITION_LEFT_BOTTOM = 1;

    /**
     * 文字显示定位：右上角
     */
    public static final int POSITION_RIGHT_TOP = 2;

    /**
     * 文字显示定位：右下角
     */
    public static final int POSITION_RIGHT_BOTTOM = 3;

    /**
     * 文字显示定位：中心点
     */
    public static final int POSITION_CENTER = 4;

    /**
     * Tag value handed to TextAttr.withTag whenever the global loading text is fetched.
     */
    public static final int VIDEO_WAIT_TAG = 2007;

    /**
     * 子控件 id 分配计数
     */
    private static int viewIdCounter;

    /**
     * Side length in pixels of the cover ImageView; removeGlobalCoverImage restores 96. The cover
     * fields are volatile and written without globalLock, so each field is published on its own
     * rather than as a group.
     */
    protected static volatile int globalCoverSize = 96;
    protected static volatile int globalCoverType = 0;

    /**
     * 全局预览图片
     */
    protected static volatile int globalCoverImage = 0;

    /**
     * 全局播放等待图片
     */
    private static int globalVideoLoadingImage = 0;

    /**
     * 全局播放等待文字
     */
    private static TextAttr globalVideoLoadingTextAttr;

    /**
     * Guards only the loading image and the loading text attribute; the cover fields and the
     * background color rely on volatile alone.
     */
    protected static ReentrantLock globalLock = new ReentrantLock();

    /**
     * 视频区域背景颜色
     */
    protected static volatile int videoBackgroundColor = 0xFF000000;

    /**
     * 全局预览标志位
     */
    protected static volatile int globalCoverFlag = 0;

    /**
     * 获取全局覆盖显示屏幕图片数据
     *
     * @return int
     */
    public static int getGlobalCoverImage() {
        return globalCoverImage;
    }

    private static int getGlobalCoverSize() {
        return globalCoverSize;
    }

    private static int getGlobalCoverType() {
        return globalCoverType;
    }

    /**
     * 获取全局视频等待图片数据
     *
     * @return int
     */
    public static int getGlobalVideoLoadingImage() {
        globalLock.lock();
        try {
            return globalVideoLoadingImage;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * 获取全局视频等待文字属性
     *
     * @return TextAttr
     */
    public static TextAttr getGlobalVideoLoadingTextAttr() {
        // Lazily builds a centered "Loading" default on first use, then returns a fresh copy
        // through withTag so callers never hold the shared instance.
        globalLock.lock();
        try {
            if (globalVideoLoadingTextAttr == null) {
                globalVideoLoadingTextAttr = new TextAttr("Loading", POSITION_CENTER);
            }
            return globalVideoLoadingTextAttr.withTag(VIDEO_WAIT_TAG);
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * 清除全局预览图
     */
    public static void removeGlobalCoverImage() {
        // Restores type 0, no image and size 96. With a zero image, drawCoverFrame sends cover
        // type 0 with id 0, which hides the cover ImageView.
        globalCoverType = 0;
        globalCoverImage = 0;
        globalCoverSize = 96;
    }

    /**
     * 设置全局覆盖预览图
     *
     * @param globalCoverImage int
     */
    public static void setGlobalCoverImage(int globalCoverImage) {
        // Zero is ignored, so this cannot clear the cover; removeGlobalCoverImage does that. It
        // sets type 0 and leaves the stored size untouched.
        if (0 == globalCoverImage) {
            return;
        }

        globalCoverType = 0;
        WHGLWelvoTiaLayout.globalCoverImage = globalCoverImage;
    }

    /**
     * 设置全局覆盖预览图
     *
     * @param globalCoverImage int
     */
    public static void setGlobalCoverImage(int globalCoverImage, int globalCoverSize) {
        // Same as the one-argument form, but it also stores the size that showCoverImage applies
        // to the cover ImageView, and it marks type 1.
        if (0 == globalCoverImage) {
            return;
        }

        WHGLWelvoTiaLayout.globalCoverSize = globalCoverSize;
        globalCoverType = 1;
        WHGLWelvoTiaLayout.globalCoverImage = globalCoverImage;
    }

    /**
     * 设置全局视频等待图片
     *
     * @param globalVideoLoadingImage int
     */
    public static void setGlobalVideoLoadingImage(int globalVideoLoadingImage) {
        // Zero is ignored, so the loading image cannot be cleared through this method. drawFrame
        // passes the value as the image for cover type 2.
        if (0 == globalVideoLoadingImage) {
            return;
        }

        globalLock.lock();
        try {
            WHGLWelvoTiaLayout.globalVideoLoadingImage = globalVideoLoadingImage;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * 设置全局文字属性
     *
     * @param globalVideoLoadingTextAttr TextAttr
     */
    public static void setGlobalVideoLoadingTextAttr(TextAttr globalVideoLoadingTextAttr) {
        // A null argument is replaced by the centered "Loading" default before storing, so the
        // stored attribute is non-null after this call.
        if (null == globalVideoLoadingTextAttr) {
            globalVideoLoadingTextAttr = new TextAttr("Loading", POSITION_CENTER);
        }

        // 锁
        globalLock.lock();
        try {
            WHGLWelvoTiaLayout.globalVideoLoadingTextAttr = globalVideoLoadingTextAttr;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * 设置视频背景颜色
     *
     * @param color int
     */
    public static void setVideoBackgroundColor(int color) {
        // Applied to the overlay the next time the black state or a cover image is shown; changing
        // it does not repaint existing layouts.
        videoBackgroundColor = color;
    }
    //endregion

    protected RelativeLayout videoContainer;
    protected TextView leftTopText;
    protected TextView leftBottomText;
    protected TextView rightTopText;
    protected TextView rightBottomText;
    protected TextView centerText;
    protected View coverView;
    protected ImageView coverImage;

    //region Handler

    /**
     * 组件主Handler
     */
    protected LayoutHandler handler = new LayoutHandler(this);

    /**
     * mHandler 消息处理
     */
    static class LayoutHandler extends WeakTargetHandler<WHGLWelvoTiaLayout> implements Serializable {
        LayoutHandler(WHGLWelvoTiaLayout currentTarget) {
            super(currentTarget);
        }

        @Override
        protected void handleMessage(WHGLWelvoTiaLayout currentTarget, Message msg, Bundle bundle) {
            // Message codes: 1 toggles the black background and cover layers from isBlack, 2 shows
            // a cover image or the loading text from imgId, 3 clears the label at a position. A
            // message without a bundle is ignored. sendHandlerMessage sends them from the draw
            // task and from removeText.
            switch (msg.what) {
                case 1: {
                    if (null != bundle) {
                        currentTarget.setCoverVisible(bundle.getBoolean("isBlack"));
                    }
                }
                break;
                case 2: {
                    if (null != bundle) {
                        currentTarget.showCoverImage(bundle.getInt("imgId"), bundle.getInt("type"));
                    }
                }
                break;

                case 3: {
                    if (null != bundle) {
                        currentTarget.clearTextHandler(bundle.getInt("position"));
                    }
                }
                break;
            }
        }

        @Override
        protected void beforeQuitLooper(WHGLWelvoTiaLayout currentTarget) {
        }
    }
    //endregion

    //region Override

    /**
     * 拦截触摸事件
     *
     * @param ev MotionEvent Dispatch 回调前的预处理事件
     * @return 拦截所有事件，由本组件处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event keeps touches away from the surface and overlay children,
        // so all gestures reach this layout's onTouchEvent.
        return true;
    }

    public WHGLWelvoTiaLayout(Context context) {
        super(context);
        synchronized (WHGLWelvoTiaLayout.class) {
            // Reserves three ids per instance under the class lock, so concurrent constructions
            // never share ids. Example: the first instance moves the counter from 0 to 3 and takes
            // 4 for the surface and 5 for the container; the next takes 7 and 8. The ids must be
            // set before initViews assigns them.
            viewIdCounter += 3;
            surfaceViewId = viewIdCounter + 1;
            containerId = surfaceViewId + 1;
        }
        initViews(context);
        initState();
    }

    public WHGLWelvoTiaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        synchronized (WHGLWelvoTiaLayout.class) {
            viewIdCounter += 3;
            surfaceViewId = viewIdCounter + 1;
            containerId = surfaceViewId + 1;
        }
        initViews(context);
        initState();
    }

    public WHGLWelvoTiaLayout(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        synchronized (WHGLWelvoTiaLayout.class) {
            viewIdCounter += 3;
            surfaceViewId = viewIdCounter + 1;
            containerId = surfaceViewId + 1;
        }
        initViews(context);
        initState();
    }

    /**
     * Runs performClick; postClick hands it to ThreadUtil.runInUIThread once a single tap has
     * outlived its double-tap window.
     */
    private class ClickTask implements Runnable {

        @Override
        public void run() {
            performClick();
        }
    }

    /**
     * Per-layout render job queued with MediaDrawThreadManager. Its fields are touched only from
     * run, except the message queue, the pending message and the adapter reference, which other
     * threads reach under their own locks. It keeps at most one cached frame, whose payload goes
     * back to ByteArrayPoolManager when it is replaced or dropped.
     */
    private final class DrawTask implements Runnable {
        private long lastDrawTime;

        @Override
        public void run() {
            try {
                MediaPacket frame = null;
                lastDrawTime = System.currentTimeMillis();
                // Fires a delayed single click if its double-tap window has passed. Because this
                // happens here, single clicks are delivered only while this task is being run.
                checkClickTimeout(lastDrawTime);

                // 消息处理
                drainMessages(processingQueue);
                // Queued messages are first moved out under messageLock, so enqueuing threads are
                // not blocked while the messages are handled. Code 0 resets zoom, pan and GL
                // state. Each processed message object is then parked as the pending message for
                // reuse by obtainMessage; only the last one is kept.
                for (Message message : processingQueue) {
                    if (0 == message.what) {
                        resetDrawState();
                    }
                    setPendingMessage(message);
                }
                processingQueue.clear();

                // 视频画面处理
                WelvoTiaAdapter adapter;

                // Read under adapterLock because setAdapter swaps the reference from the binding
                // thread.
                adapterLock.lock();
                try {
                    adapter = adapterRef.get();
                } finally {
                    adapterLock.unlock();
                }

                // With no adapter bound, or with the weak reference cleared, the global cover is
                // shown instead of video and the scale update is skipped.
                if (null == adapter) {
                    drawCoverFrame();
                    return;
                }

                // The session id picks the pool key used when payloads are released. After
                // drawing, the current offsets, zoom and fit scale go back to the adapter. Any
                // exception in a run is printed and swallowed, so it does not leave run.
                sessionId = adapter.getSessionID();
                frame = adapter.getData(TAG);
                drawFrame(frame);
                // 更新到adapter
                adapter.setScaleParam(offsetX, offsetY, zoom, fitScale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Session of the bound adapter, refreshed each run; releaseFrame builds the buffer pool
         * key from it.
         */
        private long sessionId = 0;
        // 绘制帧率控制
        private long lastCoverTime = 0;
        // 强制刷新画面标志，等待下一个视频帧
        private boolean pendingRedraw = true;
        // 视频参数
        private int frameWidth = 0;
        private int frameHeight = 0;
        /**
         * Sizes from the last successful draw. drawFrame compares them with the current sizes to
         * set sizeChanged, and resetDrawState zeroes them so the next frame always counts as a
         * size change.
         */
        private int lastFrameWidth = 0;
        private int lastFrameHeight = 0;
        // 窗口参数
        private int viewWidth = 0;
        private int viewHeight = 0;
        private int lastViewWidth = 0;
        private int lastViewHeight = 0;
        private boolean sizeChanged = false;
        // 画面参数
        private float zoom = 1.0f;
        /**
         * fitScale fits the whole frame in the view at zoom 1, and zoom multiplies it. Gestures
         * keep zoom at or above 1 and stop enlarging once zoom * fitScale exceeds 3. offset is the
         * picture's top-left in view pixels, pan the value given to GLDrawScale.draw, and pad the
         * centering margins at zoom 1.
         */
        private float fitScale = 1.0f;
        private float panX = 0;
        private float panY = 0;
        private int offsetX = 0;
        private int offsetY = 0;
        private int padX = 0;
        private int padY = 0;
        // 缓存参数
        private MediaPacket frame = null;
        /**
         * GL renderer built for the current frame and view sizes. It is released and rebuilt when
         * either size changes or a draw fails.
         */
        private GLDrawScale drawScale;
        // 可复用的消息对象
        private Message pendingMessage = new Message();
        // 交互消息缓存队列
        private LinkedList<Message> messageQueue = new LinkedList<>();
        private LinkedList<Message> processingQueue = new LinkedList<>();
        /**
         * messageLock guards messageQueue, pendingLock the reusable message and adapterLock the
         * adapter reference. Each is held only for a short swap or copy.
         */
        private ReentrantLock messageLock = new ReentrantLock();
        private ReentrantLock pendingLock = new ReentrantLock();
        // 适配器
        private ReentrantLock adapterLock = new ReentrantLock();
        /**
         * Weak, so this task does not keep an adapter alive; a cleared reference is treated like
         * no adapter.
         */
        private WeakReference<WelvoTiaAdapter> adapterRef;

        DrawTask(WelvoTiaAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        /**
         * Idempotent; nulling the field makes ensureDrawScale build a new renderer on the next
         * draw.
         */
        private void releaseDrawScale() {
            if (null != drawScale) {
                drawScale.release();
                drawScale = null;
            }
        }

        private void drawCoverFrame() {
            // Clears pendingRedraw so a later frame is drawn rather than the loading state. The
            // cover state goes out at most once per 300 ms unless the view changed: runs at 0, 100
            // and 350 ms send at 0 and 350.
            pendingRedraw = false;
            // 非正常绘制状态，取消绘制
            if (null == surfaceView || !surfaceView.isAbleToDraw()) {
                return;
            }

            // 绘制帧率限制（1帧/0.3秒）
            if (lastDrawTime - lastCoverTime < 300 && !isVideoViewChanged()) {
                return;
            }

            // 预览图交互
            sendCoverState(0, globalCoverImage);
            lastCoverTime = lastDrawTime;
        }

        /**
         * 重置画面状态（画面清空时触发）
         */
        private void resetDrawState() {
            // 缩放参数初始化
            zoom = 1.0f;
            // Runs for a code 0 message, which is queued when an adapter is bound or removed. The
            // cached frame is drawn once more at the reset zoom and pan, but only if a renderer
            // still exists, since renderFrame needs one; it then goes back to the pool. The zeroed
            // last sizes force a size change on the next frame. pendingRedraw makes drawFrame show
            // the loading cover until a new packet arrives.
            fitScale = 1.0f;
            offsetX = offsetY = padX = padY = 0;
            panX = panY = 0;

            // 重绘缓存帧
            if (null != frame && null != frame.payload) {
                renderFrame(frame.payload);
            }
            releaseFrame(frame);
            frame = null;

            // 标准参数初始化
            lastViewWidth = lastViewHeight = lastFrameWidth = lastFrameHeight = 0;

            // 标记状态
            pendingRedraw = true;

            // 释放OpenGL
            releaseDrawScale();
        }

        /**
         * 检查画面绘制对象
         *
         * @return boolean 是否生成成功
         */
        private boolean ensureDrawScale() {
            // Returns false when the surface cannot draw. A size change discards the old renderer.
            // A missing renderer is created for the current frame and view sizes and its create
            // result is returned; an existing one gives true.
            if (!surfaceView.isAbleToDraw()) {
                return false;
            }

            if (sizeChanged) {
                releaseDrawScale();
            }

            if (null == drawScale) {
                drawScale = new GLDrawScale();
                return drawScale.create(surfaceView, frameWidth, frameHeight, viewWidth, viewHeight);
            }

            return true;
        }

        void setAdapter(WelvoTiaAdapter adapter) {
            adapterLock.lock();
            try {
                adapterRef = new WeakReference<>(adapter);
            } finally {
                adapterLock.unlock();
            }
        }

        /**
         * Hands out the single reusable message if it is free, otherwise a new one. The slot is
         * emptied so two callers never get the same object before run parks it again.
         */
        Message obtainMessage() {
            Message msg;

            pendingLock.lock();
            try {
                if (null == pendingMessage) {
                    msg = new Message();
                } else {
                    msg = pendingMessage;
                    pendingMessage = null;
                }
            } finally {
                pendingLock.unlock();
            }

            return msg;
        }

        /**
         * Null is ignored. Messages are taken out only by drainMessages at the start of the next
         * run.
         */
        void enqueueMessage(Message msg) {
            if (null == msg) {
                return;
            }

            messageLock.lock();
            try {
                messageQueue.add(msg);
            } finally {
                messageLock.unlock();
            }
        }

        /**
         * Parks a handled message for reuse; each call overwrites the previous one.
         */
        private void setPendingMessage(Message msg) {
            pendingLock.lock();
            try {
                pendingMessage = msg;
            } finally {
                pendingLock.unlock();
            }
        }

        void clearMessages() {
            messageLock.lock();
            try {
                messageQueue.clear();
            } finally {
                messageLock.unlock();
            }
        }

        /**
         * Replaces target's content with every queued message, in order, and empties the queue in
         * the same locked step, so a message enqueued meanwhile lands either in this batch or in
         * the next.
         */
        private void drainMessages(LinkedList<Message> target) {
            if (null == target) {
                return;
            }

            target.clear();

            messageLock.lock();
            try {
                target.addAll(messageQueue);
                messageQueue.clear();
            } finally {
                messageLock.unlock();
            }
        }

        private void releaseFrame(MediaPacket frame) {
            if (null == frame || null == frame.payload) {
                return;
            }
            // Returns the payload to the byte pool under a key built from the current session id.
            // Null packets and null payloads are skipped.
            String bufferKey = "pool_key_data_draw_" + sessionId;
            ByteArrayPoolManager.getInstance().release(bufferKey, frame.payload);
        }

        /**
         * Sends code 1 to the layout handler. true paints the background and restores the cover
         * layers; false makes the overlay transparent and hides the cover and the center label.
         */
        private void sendBlackState(boolean isBlack) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBlack", isBlack);
            sendHandlerMessage(1, bundle);
        }

        private void drawFrame(MediaPacket framePacket) {
            // reset停留状态时使用
            if (null != framePacket || null != this.frame) {
                // A new packet or a cached frame means video is available, so the black layer is
                // lifted and the loading state is cleared. This message goes out on every such
                // run.
                sendBlackState(false);
                pendingRedraw = false;
            }

            // 非正常绘制状态，取消绘制
            if (null == surfaceView || !surfaceView.isAbleToDraw()) {
                // When the surface cannot draw, the new packet goes back to the pool and the
                // renderer is dropped, while the cached frame is kept for later redraws.
                releaseFrame(framePacket);
                releaseDrawScale();
                return;
            }

            // 重绘检查 无帧数据
            if (pendingRedraw) {
                // Still waiting after a reset, with no frame at all: the loading image is shown as
                // cover type 2 and the renderer is dropped.
                sendCoverState(2, globalVideoLoadingImage);
                releaseFrame(framePacket);
                releaseDrawScale();
                return;
            }

            // 视图变化且无新帧时，使用缓存帧重绘
            if (isVideoViewChanged() && null == framePacket) {
                // With no new packet, the cached frame is reused when the view changed or a
                // gesture is pending, so size changes and pans show without waiting for video.
                // getScale consumes the pending gesture here, so it is applied once.
                framePacket = this.frame;
            }

            // 存在交互事件且无新帧时，使用缓存帧重绘
            ScrScale scale = getScale();
            if (null != scale && null == framePacket) {
                framePacket = this.frame;
            }

            // 新帧到达时释放旧的缓存帧
            if (null != framePacket && null != this.frame && framePacket != this.frame) {
                // A different new packet supersedes the cache, whose payload is returned to the
                // pool first.
                releaseFrame(this.frame);
                this.frame = null;
            }

            // While the surface is destroyed, a new packet is released and the renderer dropped;
            // the cached frame is kept for the redraw once the surface returns.
            if (isVideoViewDestroyed()) {
                if (framePacket != this.frame) {
                    releaseFrame(framePacket);
                }
                releaseDrawScale();
                return;
            }

            if (null == framePacket) {
                return;
            }

            // The view size comes from the surface view and the frame size from the packet's
            // StreamInfo.
            this.viewWidth = surfaceView.getWidth();
            this.viewHeight = surfaceView.getHeight();
            StreamInfo info = framePacket.info;
            this.frameWidth = info.height;
            this.frameHeight = info.frameRate;

            // Any zero size aborts the draw: a packet other than the cached one is released and
            // the renderer dropped. Past this check the packet becomes the cached frame, and
            // sizeChanged is true when any of the four sizes differs from the last successful
            // draw, as always happens after resetDrawState.
            if (0 == this.viewWidth || 0 == this.viewHeight || 0 == this.frameWidth || 0 == this.frameHeight) {
                if (framePacket != this.frame) {
                    releaseFrame(framePacket);
                }
                releaseDrawScale();
                return;
            }

            // 更新绘制缩放缓存
            this.frame = framePacket;

            // 视图状态判断
            sizeChanged = this.viewWidth != this.lastViewWidth ||
                    this.viewHeight != this.lastViewHeight ||
                    this.frameWidth != this.lastFrameWidth ||
                    this.frameHeight != this.lastFrameHeight;

            // 视图变化、事件触发，使用新的缩放参数
            applyScale(scale);

            // 重绘当前帧数据
            if (ensureDrawScale() && renderFrame(framePacket.payload)) {
                // 绘制成功，更新窗口参数
                lastViewWidth = viewWidth;
                // Only a successful draw records the sizes, so after a failed draw the next run
                // again counts as a size change and recomputes the fit. Clearing the view-changed
                // flag ends the cached-frame redraw for that change and the bypass of the cover
                // rate limit.
                lastViewHeight = viewHeight;
                lastFrameWidth = frameWidth;
                lastFrameHeight = frameHeight;
                if (isVideoViewChanged()) {
                    setVideoViewChanged(false);
                }
            } else {
                // A failed create or a failed draw drops the renderer, so the next attempt starts
                // fresh.
                releaseDrawScale();
            }
        }

        /**
         * Type 0 is the global cover and type 2 the loading state. With no image, the waiting case
         * raises the black layer when globalCoverFlag is set and the cover ImageView is hidden;
         * other cases hide the cover ImageView through ThreadUtil.runInUIThread. With an image, a
         * hidden cover ImageView is brought back through the black state. Code 2 is sent only when
         * the type differs from coverState.
         */
        private void sendCoverState(int type, int imgId) {
            if (0 == imgId) {
                if (2 == type && 0 != globalCoverFlag) {
                    if (coverImage != null && coverImage.getVisibility() == GONE) {
                        sendBlackState(true);
                    }
                } else {
                    if (null != coverImage) {
                        ThreadUtil.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != coverImage) {
                                    coverImage.setVisibility(GONE);
                                }
                            }
                        });
                    }
                }
            } else {
                // 恢复显示组件
                if (null != coverImage && coverImage.getVisibility() == GONE) {
                    sendBlackState(true);
                }
            }

            // 重复状态处理
            if (coverState == type) {
                return;
            }

            // A state change first raises the black layer, then asks the handler to show the
            // image, or the loading text when imgId is 0.
            sendBlackState(true);
            coverState = type;

            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putInt("imgId", imgId);
            sendHandlerMessage(2, bundle);
        }

        /**
         * 绘制窗口/预览点
         *
         * @param scale ScrScale
         */
        private void applyScale(ScrScale scale) {
            // 窗口变化时更新绘制区域位置
            if (this.sizeChanged) {
                // Rounds each view side up to a multiple of 4, so 1081 becomes 1084. The fit is
                // recomputed only on a size change and keeps the frame's aspect ratio.
                int viewWidthDraw = (this.viewWidth + 0x3) >> 2 << 2;
                int viewHeightDraw = (this.viewHeight + 0x3) >> 2 << 2;

                // The smaller ratio fits the frame inside the view. Example: a 1080x1920 view and
                // a 1920x1080 frame give ScaleX 0.5625 and ScaleY about 1.78, so fitScale is
                // 0.5625, the picture is 1080x607, padX is 0 and padY is (1920 - 607) >> 1 = 656.
                float ScaleX = (float) viewWidthDraw / (float) this.frameWidth;
                float ScaleY = (float) viewHeightDraw / (float) this.frameHeight;

                int offsetWidth, offsetHeight;
                if (ScaleX >= ScaleY) {
                    this.fitScale = ScaleY;
                    offsetWidth = (Float.valueOf(this.frameWidth * ScaleY)).intValue();
                    offsetHeight = (Float.valueOf(this.frameHeight * ScaleY)).intValue();
                    this.padX = (viewWidthDraw - offsetWidth) >> 1;
                    this.padY = (viewHeightDraw - offsetHeight) >> 1;
                } else // ScaleX < ScaleY
                {
                    this.fitScale = ScaleX;
                    offsetWidth = (Float.valueOf(this.frameWidth * ScaleX)).intValue();
                    offsetHeight = (Float.valueOf(this.frameHeight * ScaleX)).intValue();
                    this.padX = (viewWidthDraw - offsetWidth) >> 1;
                    this.padY = (viewHeightDraw - offsetHeight) >> 1;
                }

                // 应用全屏并居中显示
                this.zoom = 1.0f;
                // A size change returns to the centered, unzoomed picture, with the offsets equal
                // to the pads.
                this.offsetX = padX;
                this.offsetY = padY;
                this.panX = 0;
                this.panY = 0;

                // 窗口变化后控制标记一并重置
                getScale();
                // The passed gesture and any gesture queued since drawFrame read it are both
                // discarded, so a size change always lands on the centered fit.
                scale = null;
            }

            // 无窗口变化，存在控制消息时更新绘制窗口
            if (scale == null) {
                return;
            }

            // Current picture size and its rectangle clipped to the view. A gesture is applied
            // only when its start point falls inside this rectangle, so touches on the margins do
            // nothing.
            int targetWidth = (Float.valueOf(this.frameWidth * this.fitScale * this.zoom)).intValue();
            int targetHeight = (Float.valueOf(this.frameHeight * this.fitScale * this.zoom)).intValue();

            Rect rect = new Rect();
            rect.top = this.offsetY;
            rect.bottom = rect.top + targetHeight;
            rect.left = this.offsetX;
            rect.right = rect.left + targetWidth;

            // 边界纠正
            if (rect.top < 0) {
                rect.top = 0;
            }
            if (rect.bottom > this.viewHeight) {
                rect.bottom = this.viewHeight;
            }
            if (rect.left < 0) {
                rect.left = 0;
            }
            if (rect.right > this.viewWidth) {
                rect.right = this.viewWidth;
            }

            if (scale.mbScale) {// 变焦事件：双指或双击
                boolean isDoubleClick = scale.mbDoubleClick;
                int scaleX = 0, scaleY = 0;
                if (isDoubleClick) {
                    // A double tap anchors at the tapped point, and a pinch anchors at the
                    // midpoint of the two starting fingers.
                    scaleX = (Float.valueOf(scale.mStartX0)).intValue();
                    scaleY = (Float.valueOf(scale.mStartY0)).intValue();
                } else {
                    scaleX = (Float.valueOf((scale.mStartX0 + scale.mStartX1) / 2)).intValue();
                    scaleY = (Float.valueOf((scale.mStartY0 + scale.mStartY1) / 2)).intValue();
                }

                // 点位置有效性检查
                if (rect.contains(scaleX, scaleY)) {
                    double preDis = 1.0, currDis = 1.0;
                    float preDisX = 0, preDisY = 0, currDisX = 0, currDisY = 0;
                    float scaleVt = 1;

                    if (isDoubleClick) {
                        if (this.zoom == 1.0f) {
                            // A double tap toggles: at zoom 1 it scales by 1.8, otherwise by 1 /
                            // zoom back to 1. A pinch uses the ratio of the current finger
                            // distance to the previous one, so 200 px growing to 260 px gives 1.3.
                            scaleVt = 1.8f;
                        } else {
                            scaleVt = 1.0f / this.zoom;
                        }
                    } else {
                        preDisX = Math.abs(scale.mStartX1 - scale.mStartX0);
                        preDisY = Math.abs(scale.mStartY1 - scale.mStartY0);
                        preDis = Math.pow((preDisX * preDisX + preDisY * preDisY), 0.5);

                        currDisX = Math.abs(scale.mEndX1 - scale.mEndX0);
                        currDisY = Math.abs(scale.mEndY1 - scale.mEndY0);
                        currDis = Math.pow((currDisX * currDisX + currDisY * currDisY), 0.5);

                        scaleVt = (Double.valueOf(currDis)).floatValue() / (Double.valueOf(preDis)).floatValue();
                    }

                    // 放大判断
                    if (this.zoom * this.fitScale > 3 && scaleVt >= 1) {
                        // 已达最大倍数，不再放大
                    }
                    // 缩小判断
                    else if (this.zoom <= 1 && scaleVt <= 1) {
                        // 已达最小倍数，不再缩小
                    }
                    // 窗口控制
                    else {
                        // Enlarging is refused once zoom * fitScale exceeds 3, and shrinking once
                        // zoom is at or below 1. Otherwise the new zoom is clamped to 1 below and
                        // to 3 / fitScale above, and scaleVt is reduced to the step actually
                        // applied. With fitScale 0.5625 the cap is about 5.33.
                        float oldZoom = this.zoom;
                        this.zoom = this.zoom * scaleVt;
                        if (this.zoom < 1.0f) {
                            this.zoom = 1.0f;
                            scaleVt = 1.0f / oldZoom;
                        } else if (this.zoom * this.fitScale > 3.0) {
                            this.zoom = 3.0f / this.fitScale;
                            scaleVt = 3.0f / oldZoom / this.fitScale;
                        }

                        // Keeps the anchor fixed on screen by moving the offset to anchor -
                        // (anchor - offset) * step. Example: anchor x 500, offset 0 and step 1.8
                        // give -400.
                        int viewX = scaleX - (Float.valueOf((scaleX - this.offsetX) * scaleVt)).intValue();
                        int viewY = scaleY - (Float.valueOf((scaleY - this.offsetY) * scaleVt)).intValue();

                        targetHeight = (Float.valueOf(this.frameHeight * this.fitScale * this.zoom)).intValue();
                        targetWidth = (Float.valueOf(this.frameWidth * this.fitScale * this.zoom)).intValue();

                        // A picture narrower than the view is centered, and a wider one is kept
                        // from leaving a gap at either edge. Continuing the example with a 1080
                        // view and a 1944-wide picture, -400 lies within [-864, 0] and is kept.
                        this.offsetX = viewX;
                        if (targetWidth <= this.viewWidth) {
                            this.offsetX = (this.viewWidth - targetWidth) >> 1;
                        } else if (viewX > 0) {
                            this.offsetX = 0;
                        } else if (viewX + targetWidth < this.viewWidth) {
                            this.offsetX = this.viewWidth - targetWidth;
                        }

                        this.offsetY = viewY;
                        if (targetHeight <= this.viewHeight) {
                            this.offsetY = (this.viewHeight - targetHeight) >> 1;
                        } else if (viewY > 0) {
                            this.offsetY = 0;
                        } else if (viewY + targetHeight < this.viewHeight) {
                            this.offsetY = this.viewHeight - targetHeight;
                        }

                        // These local pads belong to the zoomed picture and are negative when it
                        // overflows. pan is twice the offset from the centered position, with the
                        // opposite sign on Y. In the example padX is -432, so panX is (-400 + 432)
                        // * 2 = 64.
                        float padX = (this.viewWidth - targetWidth) >> 1;
                        float padY = (this.viewHeight - targetHeight) >> 1;
                        this.panX = (this.offsetX - padX) * 2;
                        this.panY = (padY - this.offsetY) * 2;
                    }
                }
            } else {// 单指拖动
                // 点位置有效性检查
                if (rect.contains((Float.valueOf(scale.mStartX0)).intValue(), (Float.valueOf(scale.mStartY0)).intValue())) {
                    // 没有超出显示范围，不进行移动
                    if (targetWidth > this.viewWidth) {
                        // A drag moves the offset by the finger delta only along an axis where the
                        // picture overflows, clamped to [-(picture - view), 0]. A 1944-wide
                        // picture in a 1080 view ranges from -864 to 0.
                        int targetOffX = (Float.valueOf((scale.mEndX0 - scale.mStartX0))).intValue() + this.offsetX;
                        // 超过控制边界矫正
                        if (targetOffX < -(targetWidth - this.viewWidth)) {
                            targetOffX = -(targetWidth - this.viewWidth);
                        } else if (targetOffX > 0) {
                            targetOffX = 0;
                        }
                        this.offsetX = targetOffX;
                    }
                    if (targetHeight > this.viewHeight) {
                        int targetOffY = this.offsetY + (Float.valueOf((scale.mEndY0 - scale.mStartY0))).intValue();

                        // 超过控制边界矫正
                        if (targetOffY < -(targetHeight - this.viewHeight)) {
                            targetOffY = -(targetHeight - this.viewHeight);
                        } else if (targetOffY > 0) {
                            targetOffY = 0;
                        }
                        this.offsetY = targetOffY;
                    }

                    // Pan is recomputed as after a zoom, so the renderer follows the new offsets.
                    float padX = (this.viewWidth - targetWidth) >> 1;
                    float padY = (this.viewHeight - targetHeight) >> 1;
                    this.panX = (this.offsetX - padX) * 2;
                    this.panY = (padY - this.offsetY) * 2;
                }
            }
        }

        /**
         * 绘制图像预览
         *
         * @param frame byte[]
         * @return boolean 是否绘制成功
         */
        private boolean renderFrame(byte[] frame) {
            // Fails without a renderer. The surface view's lock serializes this draw with other
            // holders of that lock, and isAbleToDraw is checked again under it in case the surface
            // went away meanwhile. A draw result of 0 means success.
            if (null == drawScale) {
                return false;
            }

            if (!surfaceView.isAbleToDraw()) {
                return false;
            }

            int drawResult = -1;

            ReentrantLock drawLock = surfaceView.getLock();
            if (null == drawLock) {
                return false;
            }

            //通过 lock 来减少画面绘制操作耗时
            drawLock.lock();
            try {
                if (surfaceView.isAbleToDraw()) {
                    drawResult = drawScale.draw(panX, panY, zoom, frame);
                }
            } finally {
                drawLock.unlock();
            }

            return drawResult == 0;
        }
    }

    /**
     * Describes one label: content, corner or center position, size, color, background and
     * padding. The setters return this for chaining, and drawText reads the package-private fields
     * directly.
     */
    public static class TextAttr {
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

        public TextAttr(String content, int position, int textSize, int textColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        public TextAttr(String content, int position, int textSize, int textColor, int backgroundColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int tag) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        public TextAttr(String content, int position, int textSize, int textColor, int backgroundColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        /**
         * Defaults: centered, size 16, white, transparent background, and 10 dp padding on the
         * left, right and bottom with none on top. The padding is converted to pixels as each
         * object is built.
         */
        int position = POSITION_CENTER;
        String content;
        int textSize = 16;// 字体大小
        int textColor = Color.parseColor("#FFFFFF");// 字体颜色

        int backgroundColor = 0x00000000;

        // 字体边距部分 单位px
        int paddingLeft = dpToPx(10);
        int paddingTop = dpToPx(0);
        int paddingRight = dpToPx(10);
        int paddingBottom = dpToPx(10);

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

        public TextAttr setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public TextAttr setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Converts through ScreenUtil.dp2px with the context from SdkContext; it runs for every
         * new TextAttr because of the padding initializers.
         */
        private int dpToPx(int dp) {
            return ScreenUtil.dp2px(SdkContext.getContext(), dp);
        }

        /**
         * Builds a new object from the stored fields; this is how the global loading attribute is
         * handed out without exposing the instance itself.
         */
        TextAttr withTag(int tag) {
            return new TextAttr(content, position, textSize, textColor, backgroundColor, paddingLeft, paddingTop, paddingRight, paddingBottom, tag);
        }
    }
    //endregion

    //region private members
    private DrawTask drawTask;
    /**
     * Token returned by queueDrawTask; release needs it to stop the task.
     */
    private String drawTaskToken;
    /**
     * Guards welvoTiaAdapter and drawTask while binding, unbinding or releasing.
     */
    private ReentrantLock adapterLock = new ReentrantLock();
    private WelvoTiaAdapter welvoTiaAdapter;
    private List<TextAttr> textList;

    /**
     * Guards the single-click timer, which onTouchEvent writes and the draw task's
     * checkClickTimeout reads.
     */
    private ReentrantLock timeLock = new ReentrantLock();
    private long touchDownTime = 0;
    private long lastClickTime = 0;
    private long clickDelayTime = 0;
    private ClickTask clickTask;
    private float touchX0 = 0;
    private float touchY0 = 0;
    private float touchX1 = 0;
    private float touchY1 = 0;
    /**
     * Guards the single pending gesture slot. A newer gesture overwrites an unread older one,
     * except a pending double tap.
     */
    private ReentrantLock scaleLock = new ReentrantLock();
    private ScrScale pendingScale;
    /**
     * Guards the surface changed and destroyed flags, which surface callbacks set and the draw
     * task reads.
     */
    private ReentrantLock flagLock = new ReentrantLock();
    private WHSurfaceView surfaceView;
    private final int surfaceViewId;
    private final int containerId;
    private boolean videoViewChanged = false;
    protected boolean videoViewDestroyed = false;
    /**
     * Last cover type sent by sendCoverState. -1 means none yet, so the first call always sends
     * code 2.
     */
    protected int coverState = -1;
    //endregion
    private ReentrantLock textLock = new ReentrantLock();

    //region Public methods

    /**
     * 清除显示文字
     */
    public void clearText() {
        // Empties only the stored attribute list; the visible labels are left as they are.
        textLock.lock();
        try {
            textList.clear();
        } finally {
            textLock.unlock();
        }
    }

    /**
     * 清除文本控件样式
     */
    public void clearTextHandler(int position) {
        // -1 clears and hides all five labels, and a value outside the five positions does
        // nothing. The views are kept so drawText can reuse them.
        if (-1 == position) {
            if (null != leftTopText) {
                leftTopText.setText("");
                leftTopText.setVisibility(GONE);
            }
            if (null != leftBottomText) {
                leftBottomText.setText("");
                leftBottomText.setVisibility(GONE);
            }
            if (null != rightTopText) {
                rightTopText.setText("");
                rightTopText.setVisibility(GONE);
            }
            if (null != rightBottomText) {
                rightBottomText.setText("");
                rightBottomText.setVisibility(GONE);
            }
            if (null != centerText) {
                centerText.setText("");
                centerText.setVisibility(GONE);
            }
        } else {
            switch (position) {
                case POSITION_LEFT_TOP: {
                    if (null != leftTopText) {
                        leftTopText.setText("");
                        leftTopText.setVisibility(GONE);
                    }
                }
                break;
                case POSITION_LEFT_BOTTOM: {
                    if (null != leftBottomText) {
                        leftBottomText.setText("");
                        leftBottomText.setVisibility(GONE);
                    }
                }
                break;
                case POSITION_RIGHT_TOP: {
                    if (null != rightTopText) {
                        rightTopText.setText("");
                        rightTopText.setVisibility(GONE);
                    }
                }
                break;
                case POSITION_RIGHT_BOTTOM: {
                    if (null != rightBottomText) {
                        rightBottomText.setText("");
                        rightBottomText.setVisibility(GONE);
                    }
                }
                break;
                case POSITION_CENTER: {
                    if (null != centerText) {
                        centerText.setText("");
                        centerText.setVisibility(GONE);
                    }
                }
                break;
            }
        }
    }

    /**
     * 绘制中心显示文字
     *
     * @param text String
     */
    public void drawCenter(String text) {
        // Empty or null text is ignored rather than clearing the label. Passing a TextAttr with
        // empty content to drawText hides it.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_CENTER));
    }

    public void drawCenter(String text, int textSize) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_CENTER, textSize));
    }


    /**
     * 绘制左下角文字信息
     *
     * @param text String
     */
    public void drawLeftBottom(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_LEFT_BOTTOM));
    }

    /**
     * 绘制左上角文字信息
     *
     * @param text String
     */
    public void drawLeftTop(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        drawText(new TextAttr(text, POSITION_LEFT_TOP));
    }

    /**
     * 绘制右下角显示文字
     *
     * @param text String
     */
    public void drawRightBottom(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        TextAttr textAttr = new TextAttr(text, POSITION_RIGHT_BOTTOM);

        drawText(textAttr);

    }

    /**
     * 绘制右上角显示文字
     *
     * @param text String
     */
    public void drawRightTop(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        drawText(new TextAttr(text, POSITION_RIGHT_TOP));
    }

    /**
     * 绘制四周文字
     *
     * @param textAttr TextAttr
     */
    public void drawText(TextAttr textAttr) {
        if (null == textAttr) {
            return;
        }

        // Looks up the label already used for this position. Empty content hides an existing label
        // but still rewrites its layout and text; with no label yet, the call returns. Non-empty
        // content makes an existing label visible.
        int position = textAttr.position;
        TextView textView = textViewForPosition(position);
        // 没有内容，清除显示区域，停止处理
        if (TextUtils.isEmpty(textAttr.content)) {
            if (null == textView) {
                return;
            }
            textView.setVisibility(GONE);
        } else {
            if (null != textView) {
                textView.setVisibility(VISIBLE);
            }
        }

        // 创建 默认新控件
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // Left-top needs no rule, since RelativeLayout places children at the top-left by default.
        switch (position) {
            case POSITION_LEFT_TOP:
                break;
            case POSITION_LEFT_BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case POSITION_RIGHT_TOP:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case POSITION_RIGHT_BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case POSITION_CENTER:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }

        // The first call for a position creates a single-line, vertically centered TextView on the
        // overlay and stores it in that position's field. Later calls only update its padding,
        // layout and text.
        if (null == textView) {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(layoutParams);
            textView.setMaxLines(1);
            videoContainer.addView(textView);
        } else {
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(layoutParams);
            // 绘制节点
            videoContainer.invalidate();
        }

        // TextView reads a plain number passed to setTextSize as scaled pixels (sp).
        textView.setText(textAttr.content);
        textView.setTextColor(textAttr.textColor);
        textView.setTextSize(textAttr.textSize);

        setTextViewForPosition(position, textView);
    }

    /**
     * 隐藏文本显示层
     */
    public void hideTextView() {
        // Hides the whole overlay, which holds the labels and the cover image, not only the text.
        videoContainer.setVisibility(GONE);
    }

    /**
     * 释放视频交互资源
     */
    public void release() {
        // Unbinds the adapter and stops the draw task under adapterLock, then quits the handler
        // and resets the labels. A later setWelvoTiaAdapter then creates and queues a new draw
        // task.
        adapterLock.lock();
        try {
            if (null != welvoTiaAdapter) {
                welvoTiaAdapter.unlock(TAG);
                welvoTiaAdapter = null;
            }

            if (null != drawTask) {
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskToken, drawTask);
                drawTask = null;
            }
        } finally {
            adapterLock.unlock();
        }

        if (null != handler) {
            handler.quit();
        }

        reset();
    }

    /**
     * 删除适配器
     *
     * @param autoReset 是否重置屏幕显示
     */
    public void removeWelvoTiaAdapter(boolean autoReset) {
        adapterLock.lock();

        try {
            // The adapter's scale is reset to identity before unlocking, so it no longer carries
            // this view's last zoom and pan.
            if (null != welvoTiaAdapter) {
                welvoTiaAdapter.setScaleParam(0, 0, 1.0f, 1.0f);
                welvoTiaAdapter.unlock(TAG);
                welvoTiaAdapter = null;
            }

            // With no adapter, the task's next runs show the cover. The queue is emptied before
            // the code 0 message, so earlier queued messages are dropped.
            if (null != drawTask) {
                drawTask.setAdapter(null);
                Message message = drawTask.obtainMessage();
                message.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(message);
            }
        } finally {
            adapterLock.unlock();
        }

        // Labels are cleared only when asked; the draw-state reset comes from the queued message
        // either way.
        if (autoReset) {
            reset();
        }
    }

    /**
     * 根据定位删除相关文字
     *
     * @param position int
     */
    public void removeText(int position) {
        // The list entry is removed at once under textLock, while the handler clears the label
        // itself through code 3.
        textLock.lock();
        try {
            removeTextByPosition(position);
        } finally {
            textLock.unlock();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        sendHandlerMessage(3, bundle);
    }

    /**
     * 重置控件
     */
    public void reset() {
        // Hides every label, drops the view-changed flag and empties the attribute list. The cover
        // state and the draw state are left alone.
        clearTextHandler(-1);
        setVideoViewChanged(false);
        clearText();
    }

    /**
     * 渲染适配器设置接口
     *
     * @param welvoTiaAdapter RenderAdapter
     */
    public void setWelvoTiaAdapter(WelvoTiaAdapter welvoTiaAdapter) {
        // Binds with autoReset true.
        if (null == welvoTiaAdapter) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        setWelvoTiaAdapter(welvoTiaAdapter, true);
    }

    /**
     * 渲染适配器设置接口
     *
     * @param welvoTiaAdapter WelvoTiaAdapter
     */
    public void setWelvoTiaAdapter(WelvoTiaAdapter welvoTiaAdapter, boolean autoReset) {
        if (null == welvoTiaAdapter) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        boolean isComplete = false;
        adapterLock.lock();
        try {
            // Rebinding the current adapter does nothing and skips the reset. A previous adapter
            // is unlocked before the new one is locked with TAG.
            if (this.welvoTiaAdapter == welvoTiaAdapter) {
                return;
            }

            //如果已经绑定，则进行解绑操作
            if (null != this.welvoTiaAdapter) {
                this.welvoTiaAdapter.unlock(TAG);
                this.welvoTiaAdapter = null;
            }

            // The task is null only after release. Otherwise it is retargeted and told to reset
            // its zoom and cached frame before drawing from the new adapter.
            if (null == drawTask) {
                drawTask = new DrawTask(welvoTiaAdapter);
                drawTaskToken = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
            } else {
                drawTask.setAdapter(welvoTiaAdapter);
                Message message = drawTask.obtainMessage();
                message.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(message);
            }

            this.welvoTiaAdapter = welvoTiaAdapter;
            this.welvoTiaAdapter.lock(TAG);
            isComplete = true;
        } finally {
            adapterLock.unlock();
        }

        // isComplete stays false on the early return, so the reset runs only after an actual
        // change of adapter.
        if (autoReset && isComplete) {
            reset();
        }
    }

    /**
     * 操作区域
     *
     * @param visibility int 同步设置子组件的显示状态
     */
    @Override
    public void setVisibility(int visibility) {
        // Keeps the surface and overlay visibility in step with this layout.
        super.setVisibility(visibility);
        surfaceView.setVisibility(visibility);
        videoContainer.setVisibility(visibility);
    }

    /**
     * 显示文字区域
     */
    public void showTextView() {
        videoContainer.setVisibility(VISIBLE);
    }

    //endregion

    //region SurfaceViewCallback methods

    /**
     * surfaceView改变
     *
     * @param id     int
     * @param holder SurfaceHolder
     * @param format int
     * @param width  int
     * @param height int
     */
    @Override
    public void surfaceChanged(int id, SurfaceHolder holder, int format, int width, int height) {
        // Callbacks for other ids are ignored. A change lets the draw task redraw the cached frame
        // at the new size and lifts the cover rate limit until the flag is cleared.
        if (id != surfaceViewId) {
            return;
        }
        setVideoViewChanged(true);
    }

    /**
     * surfaceView创建
     *
     * @param id     int
     * @param holder SurfaceHolder
     */
    @Override
    public void surfaceCreated(int id, SurfaceHolder holder) {
        // Cleared on creation, so drawFrame resumes drawing.
        if (id != surfaceViewId) {
            return;
        }
        setVideoViewDestroyed(false);
    }

    /**
     * surfaceView销毁
     *
     * @param id     int
     * @param holder SurfaceHolder
     */
    @Override
    public void surfaceDestroyed(int id, SurfaceHolder holder) {
        // While the flag is set, drawFrame releases incoming packets and its renderer instead of
        // drawing.
        if (id != surfaceViewId) {
            return;
        }
        setVideoViewDestroyed(true);
    }
    //endregion

    protected void initViews(Context context) {
        // The surface is added first and the overlay second, so the labels and the cover image sit
        // above the video. Both fill the layout and take the ids reserved in the constructor.
        surfaceView = new WHSurfaceView(context);
        videoContainer = new RelativeLayout(context);

        surfaceView.setId(this.surfaceViewId);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.addCallback(this);

        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );

        videoContainer.setId(this.containerId);
        videoContainer.setLayoutParams(layoutParams);

        addView(surfaceView);
        addView(videoContainer);
    }

    protected void initState() {
        // A draw task with no adapter is queued at construction, so the cover image can show
        // before any adapter is bound.
        textList = new LinkedList<>();
        clickTask = new ClickTask();
        adapterLock.lock();
        try {
            drawTask = new DrawTask(null);
            drawTaskToken = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
        } finally {
            adapterLock.unlock();
        }
    }

    private void setVideoViewChanged(boolean changed) {
        // All four flag accessors take flagLock, so the surface callbacks and the draw task see
        // each other's writes.
        flagLock.lock();
        try {
            videoViewChanged = changed;
        } finally {
            flagLock.unlock();
        }
    }

    private boolean isVideoViewChanged() {
        flagLock.lock();
        try {
            return videoViewChanged;
        } finally {
            flagLock.unlock();
        }
    }

    private void setVideoViewDestroyed(boolean destroyed) {
        flagLock.lock();
        try {
            videoViewDestroyed = destroyed;
        } finally {
            flagLock.unlock();
        }
    }

    private boolean isVideoViewDestroyed() {
        flagLock.lock();
        try {
            return videoViewDestroyed;
        } finally {
            flagLock.unlock();
        }
    }

    /**
     * Maps a position constant to its label field; unknown positions give null.
     */
    private TextView textViewForPosition(int position) {
        TextView textView = null;
        switch (position) {
            case POSITION_LEFT_TOP:
                textView = leftTopText;
                break;
            case POSITION_LEFT_BOTTOM:
                textView = leftBottomText;
                break;
            case POSITION_RIGHT_TOP:
                textView = rightTopText;
                break;
            case POSITION_RIGHT_BOTTOM:
                textView = rightBottomText;
                break;
            case POSITION_CENTER:
                textView = centerText;
                break;
        }
        return textView;
    }

    private void setTextViewForPosition(int position, TextView textView) {
        switch (position) {
            case POSITION_LEFT_TOP:
                leftTopText = textView;
                break;
            case POSITION_LEFT_BOTTOM:
                leftBottomText = textView;
                break;
            case POSITION_RIGHT_TOP:
                rightTopText = textView;
                break;
            case POSITION_RIGHT_BOTTOM:
                rightBottomText = textView;
                break;
            case POSITION_CENTER:
                centerText = textView;
                break;
        }
    }


    private void removeTextByPosition(int position) {
        // Removes every entry for the position and drops any null entries met on the way.
        Iterator<TextAttr> textAttrIterator = textList.iterator();
        while (textAttrIterator.hasNext()) {
            TextAttr textAttr = textAttrIterator.next();

            if (null == textAttr) {
                textAttrIterator.remove();
                continue;
            }

            // 删除指定位置数据
            if (textAttr.position == position) {
                textAttrIterator.remove();
            }
        }
    }

    private void sendHandlerMessage(int type, Bundle bundle) {
        Message mes;
        // Takes a message from the layout handler. The type is one of the codes handled in
        // LayoutHandler.
        mes = handler.obtainMessage();
        mes.what = type;

        if (null != bundle) {
            mes.setData(bundle);
        }

        handler.sendMessage(mes);
    }

    /**
     * 设置预览图暂停效果，显示背景颜色层，置空控件
     *
     * @param isBlack boolean 控制背景颜色
     */
    protected void setCoverVisible(boolean isBlack) {
        // true paints the background, restores a hidden cover image and, in the waiting state
        // (coverState 2), shows the cover view in place of the image. false makes the overlay
        // transparent and hides the center label, the cover image and the cover view, so the video
        // shows through.
        if (isBlack) {
            videoContainer.setBackgroundColor(videoBackgroundColor);

            // 恢复显示组件
            if (null != coverImage && coverImage.getVisibility() == GONE) {
                coverImage.setVisibility(VISIBLE);
            }

            // 等待状态时显示 coverView，隐藏封面图
            if (coverState == 2) {
                if (null != coverView && coverView.getVisibility() == GONE) {
                    coverView.setVisibility(VISIBLE);
                }

                if (null != coverImage) {
                    coverImage.setVisibility(GONE);
                }
            }
        } else {
            videoContainer.setBackgroundColor(Color.TRANSPARENT);

            if (null != centerText && centerText.getVisibility() == VISIBLE) {
                centerText.setVisibility(GONE);
            }

            // 清除封面层
            if (null != coverImage && coverImage.getVisibility() == VISIBLE) {
                coverImage.setVisibility(GONE);
            }
            if (null != coverView && coverView.getVisibility() == VISIBLE) {
                coverView.setVisibility(GONE);
            }
        }
    }

    /**
     * 默认图显示位置
     *
     * @param imgId int
     * @param type  int
     */
    protected void showCoverImage(int imgId, int type) {
        // With no image id, the global loading text is shown in the center instead.
        if (0 == imgId) {
            drawText(getGlobalVideoLoadingTextAttr());
            return;
        }

        // The cover ImageView is created once in the overlay, centered and square at the global
        // cover size. Later calls resize it, so a new global size takes effect.
        if (null == coverImage) {
            coverImage = new ImageView(getContext());

            LayoutParams layoutParams = new LayoutParams(
                    getGlobalCoverSize(), getGlobalCoverSize()
            );
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            coverImage.setLayoutParams(layoutParams);
            videoContainer.addView(coverImage);
        } else {
            LayoutParams layoutParams = (LayoutParams) coverImage.getLayoutParams();
            layoutParams.width = getGlobalCoverSize();
            layoutParams.height = getGlobalCoverSize();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            coverImage.setLayoutParams(layoutParams);
        }

        // 清除背景
        if (null != coverView) {
            coverView.setVisibility(GONE);
        }

        // 显示封面
        coverImage.setVisibility(VISIBLE);
        // The cover view is hidden, and the image is shown center-cropped over the video
        // background color.
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoContainer.setBackgroundColor(videoBackgroundColor);
        coverImage.setImageResource(imgId);
    }

    private void setPendingScale(ScrScale scrScale) {
        // A pending double tap is not overwritten, so a drag or pinch just after it cannot cancel
        // the zoom toggle before the draw task reads it.
        scaleLock.lock();
        try {
            // 占位状态，事件不写入
            if (pendingScale != null && pendingScale.mbDoubleClick) {
                return;
            }
            pendingScale = scrScale;
        } finally {
            scaleLock.unlock();
        }
    }

    private ScrScale getScale() {
        // Take-and-clear, so each gesture is applied at most once.
        scaleLock.lock();
        try {
            ScrScale scrScale = pendingScale;
            pendingScale = null;

            return scrScale;
        } finally {
            scaleLock.unlock();
        }
    }

    /**
     * 设置 单击/双击 状态
     *
     * @param currentTime       long time
     * @param doubleClickPeriod 双击周期
     */
    private void setClickState(long currentTime, long doubleClickPeriod) {
        // Arms the single-click timer. (0, 0) disarms it, and checkClickTimeout treats that as no
        // pending click.
        timeLock.lock();
        try {
            lastClickTime = currentTime;
            clickDelayTime = doubleClickPeriod;
        } finally {
            timeLock.unlock();
        }
    }

    private void postClick() {
        ThreadUtil.runInUIThread(clickTask);
    }

    private long getLastClickTime() {
        long delay = 0;
        timeLock.lock();
        try {
            delay = lastClickTime;
        } finally {
            timeLock.unlock();
        }
        return delay;
    }

    private long getClickDelayTime() {
        long delay = 0;
        timeLock.lock();
        try {
            delay = clickDelayTime;
        } finally {
            timeLock.unlock();
        }
        return delay;
    }

    private void checkClickTimeout(long currentTime) {
        boolean execute = false;

        timeLock.lock();
        try {
            // Fires once the time since the tap exceeds its window: a tap at t with a 200 ms
            // window fires on the first run after t + 200. Both fields are zeroed first, so the
            // click fires once.
            if (0 != lastClickTime && 0 != clickDelayTime &&
                    (currentTime - lastClickTime) > clickDelayTime) {
                lastClickTime = 0;
                clickDelayTime = 0;
                execute = true;
            }
        } finally {
            timeLock.unlock();
        }

        if (execute) {
            postClick();
        }
    }

    //region Scale support
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the surface cannot draw, events go to the default handling and no gesture is
        // recorded.
        if (!surfaceView.isAbleToDraw()) {
            return super.onTouchEvent(event);
        }

        // 多指缩放/拖动操作不触发点击
        int pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Records the press time and the first finger's position as the start of a tap or
                // drag.
                touchDownTime = System.currentTimeMillis();
                touchX0 = event.getX();
                touchY0 = event.getY();
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                // When one of two fingers lifts, that finger's start point is zeroed, and the next
                // single-finger move continues from the remaining finger's last recorded point.
                if (pointerCount == 2) {
                    int index = event.getActionIndex();
                    if (index == 0) {
                        touchX0 = touchY0 = 0;
                    } else if (index == 1) {
                        touchX1 = touchY1 = 0;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // A tap must move less than 10 px and last less than 150 ms, since clickPeriod =
                // 300 - duration. A 100 ms press gives a 200 ms window for a second tap.
                if (pointerCount == 1) {
                    double distance = 0;
                    float currentX = event.getX();
                    float currentY = event.getY();
                    float scaleXT = Math.abs(currentX - touchX0);
                    float scaleYT = Math.abs(currentY - touchY0);
                    distance = Math.pow((scaleXT * scaleXT + scaleYT * scaleYT), 0.5);
                    long currentTime = System.currentTimeMillis();
                    long clickPeriod = 300 - (currentTime - touchDownTime);
                    if (distance < 10 && clickPeriod > 150) {
                        // 双击扩展
                        if (currentTime - getLastClickTime() < getClickDelayTime()) {
                            // A second tap inside the window becomes a double-tap zoom at the
                            // second tap's point and disarms the timer, so no single click fires.
                            // Otherwise the tap is armed as a pending single click.
                            ScrScale scrScale = new ScrScale();
                            scrScale.mbDoubleClick = true;
                            scrScale.mStartX0 = touchX0;
                            scrScale.mStartY0 = touchY0;
                            setPendingScale(scrScale);
                            setClickState(0, 0);
                        } else {
                            setClickState(currentTime, clickPeriod);
                        }
                    }
                }
                // Each lift of the last finger clears the touch state, so the next gesture starts
                // clean.
                touchDownTime = 0;
                touchX0 = touchY0 = touchX1 = touchY1 = 0;

            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // 设置双指缩放参数（以第一次触控包为参数）
                if (pointerCount == 2) {
                    // The pinch baseline is taken when the second finger lands, and any extra
                    // finger landing cancels a pending click.
                    touchX0 = event.getX(0);
                    touchY0 = event.getY(0);
                    touchX1 = event.getX(1);
                    touchY1 = event.getY(1);
                }

                setClickState(0, 0);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                ScrScale scrScale;
                if (pointerCount == 1) { // 单指拖动
                    // After the first of two fingers lifted, touchX0 and touchY0 are zero, so the
                    // drag resumes from the second finger's last recorded point.
                    if (touchX0 == 0 && touchY0 == 0) {
                        touchX0 = touchX1;
                        touchY0 = touchY1;
                    }

                    float currentX = event.getX(0);
                    float currentY = event.getY(0);
                    float scaleXT = Math.abs(currentX - touchX0);
                    float scaleYT = Math.abs(currentY - touchY0);
                    double distance = Math.pow((scaleXT * scaleXT + scaleYT * scaleYT), 0.5);

                    // 单指滑动大于一定移动范围时响应操作
                    if (Math.abs(distance) >= 10) {
                        // A drag is reported once the finger has moved at least 10 px from the
                        // last reported point. The start point then advances, so each gesture
                        // carries only the new delta, and a pending click is cancelled.
                        scrScale = new ScrScale();
                        scrScale.mStartX0 = touchX0;
                        scrScale.mStartY0 = touchY0;
                        scrScale.mEndX0 = event.getX(0);
                        scrScale.mEndY0 = event.getY(0);
                        // 类型：单指拖动
                        scrScale.mbScale = false;

                        // 标记当前画面操作，待更新渲染时使用
                        setPendingScale(scrScale);

                        // 更新当前点位置
                        touchX0 = scrScale.mEndX0;
                        touchY0 = scrScale.mEndY0;
                        setClickState(0, 0);
                    }
                } else if (pointerCount == 2) {
                    // A pinch is reported once the finger spacing has changed by at least 18 px
                    // since the last report, and the baseline then moves to the current points.
                    double currentDis = 0;
                    double preDis = 0;
                    float preDisX = Math.abs(touchX1 - touchX0);
                    float preDisY = Math.abs(touchY1 - touchY0);
                    preDis = Math.pow((preDisX * preDisX + preDisY * preDisY), 0.5);

                    float currentDisX = Math.abs(event.getX(1) - event.getX(0));
                    float currentDisY = Math.abs(event.getY(1) - event.getY(0));
                    currentDis = Math.pow((currentDisX * currentDisX + currentDisY * currentDisY), 0.5);

                    // 双指间距变化超过阈值时视为缩放
                    if (Math.abs((currentDis - preDis)) >= 18) {
                        scrScale = new ScrScale();
                        scrScale.mStartX0 = touchX0;
                        scrScale.mStartY0 = touchY0;
                        scrScale.mStartX1 = touchX1;
                        scrScale.mStartY1 = touchY1;
                        scrScale.mEndX0 = event.getX(0);
                        scrScale.mEndY0 = event.getY(0);
                        scrScale.mEndX1 = event.getX(1);
                        scrScale.mEndY1 = event.getY(1);
                        scrScale.mbScale = true;

                        // 更新当前点位置
                        touchX0 = scrScale.mEndX0;
                        touchY0 = scrScale.mEndY0;
                        touchX1 = scrScale.mEndX1;
                        touchY1 = scrScale.mEndY1;

                        // 设置动态标记写入
                        setPendingScale(scrScale);
                    }
                }
            }
            break;
        }

        // Every event is consumed here while the surface can draw.
        return true;
    }
    //endregion
}
