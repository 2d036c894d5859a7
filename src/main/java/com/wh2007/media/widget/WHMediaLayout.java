/*
 * Shows one media stream: a video SurfaceView, an overlay container for corner texts and status
 * images (cover, forbidden, loading, voice mode), and either an audio-level SurfaceView on top or
 * a volume progress bar. A DrawTask handed to MediaDrawThreadManager pulls volume values and
 * MediaPackets from the attached RenderDevice or LockableVolume. It draws frames through GLDraw
 * and volume lines on the audio surface, and posts overlay and volume changes to MessageHandler.
 * Adapters are locked with TAG when attached and unlocked when replaced or released, while the
 * task holds only weak references to them. Static defaults behind static locks apply to every
 * instance.
 */
package com.wh2007.media.widget;

import app.core.SdkContext;
import app.net.util.KeyPacker;
import app.net.util.WeakTargetHandler;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.include.device.LockableVolume;
import com.wh2007.include.device.RenderDevice;
import com.wh2007.media.stream.GLDraw;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ScreenUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <pre>
 *     function :   Media Layout
 * </pre>
 */
public class WHMediaLayout extends RelativeLayout implements ISurfaceViewCallback {
    /**
     * Computed once when the instance is built and never recomputed, so the same string is the
     * owner key for every lock, unlock, getVolumeData and getData call made on the adapters during
     * the layout's lifetime.
     */
    public final String TAG = this.toString();
    //全局ID的计数器
    private static int idCounter = 0;

    /**
     * These values are passed unchanged as drawType to GLDraw.createWithSurfaceView; a change of
     * type between two frames makes prepareGl rebuild the drawer.
     */
    public static final int DRAW_TYPE_CENTER_CROP = 0;//画面填满，超出界限的裁剪掉
    public static final int DRAW_TYPE_FIT_XY = 1;//画面全部显示，可能效果拉伸
    public static final int DRAW_TYPE_FIT_CENTER = 2;//画面全部显示，保持比例显示，上下或者左右会有空余

    //位置
    public static final int POSITION_LEFT_TOP = 0;//左上角
    public static final int POSITION_LEFT_BOTTOM = 1;//左下角
    public static final int POSITION_RIGHT_TOP = 2;//右上角
    public static final int POSITION_RIGHT_BOTTOM = 3;//右下角
    public static final int POSITION_CENTER = 4;//中间

    //渲染模式
    public static final int RENDER_DEFAULT = 0;//正常屏幕
    public static final int RENDER_SMALL = 1;//小屏
    public static final int RENDER_LARGE = 2;//大屏

    //加载中默认图片
    protected static int globalVideoLoadingImage = 0;
    /**
     * A nonzero value makes the loading state inflate this layout, sized by the loading size, in
     * place of an image; it is also the only case in which isCanDraw accepts an image id of 0.
     */
    protected static volatile int globalVideoLoadingLayout = 0;
    //加载中图片大小
    protected static volatile int globalLoadingSize = 32;
    //加载中图片类型
    protected static volatile int globalLoadingType = 0;
    //加载中显示的文字
    protected static TextAttr globalVideoLoadingTextAttr;
    //视频渲染力度，0：DRAW_TYPE_CENTER_CROP，1：DRAW_TYPE_FIT_XY，2：DRAW_TYPE_FIT_CENTER
    protected static int globalDrawVideoType = DRAW_TYPE_CENTER_CROP;
    //视频渲染被拦截时显示的图片
    protected static int globalVideoForbidImage = 0;
    //被拦截时显示的图片大小
    protected static volatile int globalForbidSize = 32;
    //被拦截时显示的图片类型
    protected static volatile int globalForbidType = 0;
    //视频或者音频源封面
    protected static volatile int globalCoverImage = 0;
    //视频或者音频源封面的大小
    protected static volatile int globalCoverSize = 32;
    //视频或者音频源封面类型
    protected static volatile int globalCoverType = 0;
    //被拦截时显示的文字
    protected static TextAttr globalVideoForbidTextAttr;
    //视频模式背景色
    protected static volatile int videoBackgroundColor = Color.BLACK;
    //音频进度条的drawable
    protected static volatile int audioProgressDrawable = 0;
    //音频条的高度
    protected static int globalAudioHeight = 5;
    //音量绘制之间的延时
    protected static long drawVolumeDelay = 200;
    //拉流语音模式字段
    protected static String globalVoiceModeText = "";
    /**
     * Text shown in the center while the render adapter reports voice mode; it only matters while
     * globalAudioModeOpen is true, because run() asks the adapter for its mode only then.
     */
    protected static TextAttr globalAudioModeTextAttr;
    //是否开启拉流语音模式的显示
    protected static boolean globalAudioModeOpen = false;

    //同步锁
    //加载中图片相关
    protected static ReentrantLock videoLoadingLock = new ReentrantLock();
    //被拦截图片相关
    protected static ReentrantLock videoForbidLock = new ReentrantLock();
    //绘制音量延迟相关
    protected static ReentrantLock drawVolumeLock = new ReentrantLock();
    //渲染力度相关
    protected static ReentrantLock drawVideoTypeLock = new ReentrantLock();
    // 加载中布局相关
    protected static ReentrantLock loadingLayoutLock = new ReentrantLock();
    //音频条的高度相关
    protected static ReentrantLock audioHeightLock = new ReentrantLock();
    //拉流语音模式字段相关
    protected static ReentrantLock voiceModeLock = new ReentrantLock();
    /**
     * Guards globalAudioModeTextAttr and globalAudioModeOpen together, so a reader sees the text
     * and the switch from the same setter call.
     */
    protected static ReentrantLock audioModeLock = new ReentrantLock();

    //渲染适配、音频适配
    protected RenderDevice renderAdapter;

    /**
     * Held locked with TAG while attached. setAdapters keeps at most one of renderAdapter and
     * audioAdapter non-null, since attaching either one unlocks and clears the other.
     */
    protected LockableVolume audioAdapter;

    /**
     * Passed to RenderDevice.lock when a render adapter is attached; changing it later does not
     * reach an adapter that is already locked until a different one is set.
     */
    protected volatile int renderMode = RENDER_DEFAULT;

    //绘制任务的生命周期跟随this而不是adapter
    protected DrawTask drawTask;

    /**
     * Key returned by queueDrawTask and needed by stopDrawTask in release(); after release nulls
     * drawTask, setting a render adapter queues a fresh task and stores its new id here.
     */
    protected String drawTaskId;

    //界面的相关组件以及id标识
    protected final int audioViewId;

    /**
     * The constructors give the audio view an even id and the video view the next odd one; the
     * surface callbacks compare the id they receive against these to tell the two surfaces apart.
     */
    protected final int videoViewId;

    //用于显示音频的SurfaceView
    protected WHSurfaceView audioSurfaceView;

    //用于显示视频的SurfaceView
    protected WHSurfaceView videoSurfaceView;

    //Textview
    protected TextView leftBottomTextView;
    /**
     * These and leftBottomTextView are cached per position by drawText through setTextViewAt and
     * stay null until text is first drawn at that position.
     */
    protected TextView rightBottomTextView;
    protected TextView leftTopTextView;
    protected TextView rightTopTextView;
    protected TextView centerTextView;
    /**
     * Guarded by textLock; clearText() empties it and removeText drops entries by position.
     */
    protected List<TextAttr> textList;

    //text容器
    protected RelativeLayout textContainer;
    /**
     * Created lazily by showStatus for cover, forbidden and image-based loading states, then
     * reused and resized on each reuse to the size of the current status type.
     */
    protected ImageView coverImageView;

    protected ProgressBar audioProgressBar;
    /**
     * Inflated once from globalVideoLoadingLayout on the first loading status and reused
     * afterwards, so a later change of the global layout id or size does not replace or resize it.
     */
    protected View loadingView;

    //状态标志
    protected boolean audioViewChange = false;
    /**
     * When true, DrawTask.run returns at once, leaving queued reset messages and adapter data
     * untouched until the flag is cleared.
     */
    protected boolean pause = false;
    /**
     * When true, drawData stops rendering frames and posts the background-colored cover instead;
     * reset() clears it.
     */
    protected boolean videoBlack = false;
    protected boolean videoPause = false;
    protected boolean videoViewChange = false;
    protected boolean videoViewDestroy = false;
    /**
     * Selects between this layout's videoDrawType and the global draw type; setVideoDrawType turns
     * it on.
     */
    protected boolean videoDrawCustom = false;
    protected int videoDrawType = DRAW_TYPE_CENTER_CROP;
    /**
     * Per-instance image sizes in pixels; -1 means the matching global size is used.
     */
    protected int coverSize = -1;
    protected int forbidSize = -1;
    protected int loadingSize = -1;
    /**
     * Status type last accepted by isCanDraw, or -1 for none. A status equal to it is skipped, so
     * setting it back to -1 forces the next status to be applied. It is read and written both by
     * the draw task and by message handling.
     */
    protected int lastDrawState = -1;

    //消息以及锁
    protected ReentrantLock pauseLock = new ReentrantLock();
    protected ReentrantLock audioViewLock = new ReentrantLock();
    /**
     * Guards videoBlack, videoPause, videoViewChange and videoViewDestroy together.
     */
    protected ReentrantLock videoViewLock = new ReentrantLock();
    protected ReentrantLock adapterLock = new ReentrantLock();
    protected ReentrantLock renderModeLock = new ReentrantLock();
    protected ReentrantLock videoDrawLock = new ReentrantLock();
    protected ReentrantLock textLock = new ReentrantLock();
    /**
     * Receives the view updates posted through sendMessage: code 1 black cover, 2 status image, 3
     * volume, 4 text clear. It is quit in release().
     */
    protected MessageHandler messageHandler;

    /**
     * Ids are reserved in pairs under the class lock so concurrent constructions never share one;
     * the first layout gets 2 for audio and 3 for video, the next 4 and 5. initViews runs first
     * because initialize queues the draw task at once and the task reads the surface views.
     */
    public WHMediaLayout(Context context) {
        super(context);
        synchronized (WHMediaLayout.class) {
            idCounter += 2;
            audioViewId = idCounter;
            videoViewId = audioViewId + 1;
        }

        initViews(context);
        initialize();
    }

    /**
     * Same id reservation and setup as the one-argument constructor.
     */
    public WHMediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        synchronized (WHMediaLayout.class) {
            idCounter += 2;
            audioViewId = idCounter;
            videoViewId = audioViewId + 1;
        }
        initViews(context);
        initialize();
    }

    /**
     * Same id reservation and setup as the one-argument constructor.
     */
    public WHMediaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        synchronized (WHMediaLayout.class) {
            idCounter += 2;
            audioViewId = idCounter;
            videoViewId = audioViewId + 1;
        }
        initViews(context);
        initialize();
    }

    /**
     * The audio element is chosen once, from audioProgressDrawable at construction time. With a
     * drawable, a horizontal ProgressBar is added last so it lies over the top of the full-size
     * video. Otherwise an audio SurfaceView of globalAudioHeight sits on top, and the video
     * surface and text container are placed below it. Changing either global later affects only
     * layouts built afterwards.
     */
    protected void initViews(Context context) {
        videoSurfaceView = new WHSurfaceView(context);
        textContainer = new RelativeLayout(context);

        videoSurfaceView.setId(videoViewId);
        RelativeLayout.LayoutParams vsLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Registers this layout for the created, changed and destroyed callbacks, which drive the
        // video change and destroy flags the draw task reads.
        videoSurfaceView.addCallback(this);

        if (WHMediaLayout.audioProgressDrawable != 0) {
            audioProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            audioProgressBar.setId(audioViewId);
            // Volume values are drawn against Short.MAX_VALUE, so a value of 16384 fills about
            // half the bar.
            audioProgressBar.setMax(Short.MAX_VALUE);
            audioProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            audioProgressBar.setProgressDrawable(getResources().getDrawable(WHMediaLayout.audioProgressDrawable));

            audioProgressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    WHMediaLayout.getGlobalAudioHeight()));
            videoSurfaceView.setLayoutParams(vsLP);
            textContainer.setLayoutParams(textLP);

            addView(videoSurfaceView);
            addView(textContainer);
            addView(audioProgressBar);
        } else {
            audioSurfaceView = new WHSurfaceView(context);
            audioSurfaceView.setId(audioViewId);
            audioSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    WHMediaLayout.getGlobalAudioHeight()));
            audioSurfaceView.addCallback(this);
            // Both the video surface and the overlay start below the audio strip, so overlay text
            // and status backgrounds do not cover the volume line.
            vsLP.addRule(RelativeLayout.BELOW, audioViewId);
            videoSurfaceView.setLayoutParams(vsLP);
            textLP.addRule(RelativeLayout.BELOW, audioViewId);
            textContainer.setLayoutParams(textLP);

            addView(audioSurfaceView);
            addView(videoSurfaceView);
            addView(textContainer);
        }
    }

    /**
     * The task is queued with no adapter, so until one is attached each pass falls into the
     * no-adapter path of run() and requests the global cover. Holding adapterLock makes drawTask
     * and drawTaskId appear together to setAdapters and release on other threads.
     */
    protected void initialize() {
        textList = new LinkedList<>();
        messageHandler = new MessageHandler(this);
        adapterLock.lock();
        try {
            drawTask = new DrawTask(null);
            drawTaskId = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
        } finally {
            adapterLock.unlock();
        }
    }

    /**
     * Replaces any audio or render adapter. If the same adapter is already attached nothing
     * changes and no reset runs. reset() runs on the calling thread and changes the center
     * TextView, so Android requires the thread that owns the views.
     */
    public void setRenderAdapter(RenderDevice rAdapter) {
        if (rAdapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        setAdapters(null, rAdapter, true);
    }

    /**
     * bReset false keeps the current pause, black, text and status state across the switch.
     */
    public void setRenderAdapter(RenderDevice rAdapter, boolean bReset) {
        if (rAdapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        setAdapters(null, rAdapter, bReset);
    }

    /**
     * Attaching an audio adapter also unlocks and drops any render adapter, and points the draw
     * task at the audio adapter only.
     */
    public void setAudioAdapter(LockableVolume aAdapter) {
        if (aAdapter == null) {
            throw new NullPointerException("AudioAdapter can't be null !");
        }

        setAdapters(aAdapter, null, true);
    }

    public void setAudioAdapter(LockableVolume aAdapter, boolean bReset) {
        if (aAdapter == null) {
            throw new NullPointerException("AudioAdapter can't be null !");
        }

        setAdapters(aAdapter, null, bReset);
    }

    /**
     * Remove renderAdapter
     *
     * @param bReset whether to reset afterwards
     */
    public void removeRenderAdapter(boolean bReset) {
        adapterLock.lock();
        try {
            if (renderAdapter != null) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }
            // The texts belong to the removed stream, so each one is emptied and hidden here; this
            // touches views directly and so needs the thread that owns them.
            if (leftBottomTextView != null) {
                leftBottomTextView.setText("");
                leftBottomTextView.setVisibility(View.GONE);
            }
            if (leftTopTextView != null) {
                leftTopTextView.setText("");
                leftTopTextView.setVisibility(View.GONE);
            }
            if (rightTopTextView != null) {
                rightTopTextView.setText("");
                rightTopTextView.setVisibility(View.GONE);
            }
            if (rightBottomTextView != null) {
                rightBottomTextView.setText("");
                rightBottomTextView.setVisibility(View.GONE);
            }
            if (centerTextView != null) {
                centerTextView.setText("");
                centerTextView.setVisibility(View.GONE);
            }
            if (drawTask != null) {
                // setRenderAdapter3(null) also clears the task's audio reference, so the task
                // falls back to the no-adapter path and requests the cover.
                drawTask.setRenderAdapter3(null);
                Message msg = drawTask.obtainMessage();
                msg.what = 0;

                // Pending messages are dropped before queueing, so exactly one reset message (what
                // 0) waits. On its next pass the task clears the volume display, releases the GL
                // drawer and held frame, and clears the center text.
                drawTask.clearMessages();
                drawTask.enqueueMessage(msg);
            }
        } finally {
            adapterLock.unlock();
        }

        if (bReset) {
            reset();
        }
    }

    /**
     * Remove audioAdapter
     *
     * @param bReset whether to reset afterwards
     */
    public void removeAudioAdapter(boolean bReset) {
        adapterLock.lock();
        try {
            if (audioAdapter != null) {
                audioAdapter.unlock(TAG);
                audioAdapter = null;
            }
            if (drawTask != null) {
                // As in removeRenderAdapter, setRenderAdapter3(null) clears both of the task's
                // references, and the single reset message replaces anything still queued.
                drawTask.setRenderAdapter3(null);
                Message msg = drawTask.obtainMessage();
                msg.what = 0;

                drawTask.clearMessages();
                drawTask.enqueueMessage(msg);
            }
        } finally {
            adapterLock.unlock();
        }

        if (bReset) {
            reset();
        }
    }

    /**
     * Get renderMode
     *
     * @return the render mode
     */
    public int getRenderMode() {
        renderModeLock.lock();
        try {
            return renderMode;
        } finally {
            renderModeLock.unlock();
        }
    }

    /**
     * Set renderMode
     */
    public void setRenderMode(int mode) {
        renderModeLock.lock();
        try {
            renderMode = mode;
        } finally {
            renderModeLock.unlock();
        }
    }

    /**
     * An id of 0 is ignored, so the forbidden image cannot be cleared through this setter. The
     * draw task reads the value the next time the render adapter reports a forbidden or null
     * render.
     */
    public static void setGlobalVideoForbidImage(int resId) {
        if (resId == 0) {
            return;
        }
        videoForbidLock.lock();
        try {
            globalVideoForbidImage = resId;
        } finally {
            videoForbidLock.unlock();
        }
    }

    /**
     * Also sets globalForbidSize, used by every layout whose own forbidSize is -1, and sets
     * globalForbidType to 2; the one-argument form leaves both as they are.
     */
    public static void setGlobalVideoForbidImage(int resId, int size) {
        if (resId == 0) {
            return;
        }
        videoForbidLock.lock();
        try {
            globalForbidSize = size;
            globalForbidType = 2;
            globalVideoForbidImage = resId;
        } finally {
            videoForbidLock.unlock();
        }
    }

    public static int getGlobalVideoForbidImage() {
        videoForbidLock.lock();
        try {
            return globalVideoForbidImage;
        } finally {
            videoForbidLock.unlock();
        }
    }

    /**
     * Null becomes a centered "Forbidden" attribute, so the stored default is never null after
     * this call.
     */
    public static void setGlobalVideoForbidTextAttr(TextAttr textAttr) {
        if (textAttr == null) {
            textAttr = new TextAttr("Forbidden", POSITION_CENTER);
        }

        videoForbidLock.lock();
        try {
            globalVideoForbidTextAttr = textAttr;
        } finally {
            videoForbidLock.unlock();
        }
    }

    /**
     * Creates the default on first use and hands out a copy, so changing the result through the
     * TextAttr setters does not alter the shared default.
     */
    public static TextAttr getGlobalVideoForbidTextAttr() {
        videoForbidLock.lock();
        try {
            if (globalVideoForbidTextAttr == null) {
                globalVideoForbidTextAttr = new TextAttr("Forbidden", POSITION_CENTER);
            }

            return globalVideoForbidTextAttr.copy();
        } finally {
            videoForbidLock.unlock();
        }
    }

    public static void setGlobalVideoLoadingImage(int resId) {
        if (resId == 0) {
            return;
        }

        videoLoadingLock.lock();
        try {
            globalVideoLoadingImage = resId;
        } finally {
            videoLoadingLock.unlock();
        }
    }

    /**
     * Also sets the shared loading size and type, like the two-argument forbidden setter; 0 is
     * ignored.
     */
    public static void setGlobalVideoLoadingImage(int resId, int size) {
        if (resId == 0) {
            return;
        }

        videoLoadingLock.lock();
        try {
            globalLoadingSize = size;
            globalLoadingType = 2;
            globalVideoLoadingImage = resId;
        } finally {
            videoLoadingLock.unlock();
        }
    }

    /**
     * Only the layout id and the shared loading size change here. A layout that has already
     * inflated its loading view keeps that view and its size.
     */
    public static void setGlobalVideoLoadingLayout(int layoutId, int size) {
        if (layoutId == 0) {
            return;
        }

        loadingLayoutLock.lock();
        try {
            globalVideoLoadingLayout = layoutId;
            globalLoadingSize = size;
        } finally {
            loadingLayoutLock.unlock();
        }
    }

    private static int getGlobalLoadingType() {
        return globalLoadingType;
    }

    public static int getGlobalVideoLoadingImage() {
        videoLoadingLock.lock();
        try {
            return globalVideoLoadingImage;
        } finally {
            videoLoadingLock.unlock();
        }
    }

    public static void setGlobalVideoLoadingTextAttr(TextAttr textAttr) {
        if (textAttr == null) {
            textAttr = new TextAttr("Loading", POSITION_CENTER);
        }

        videoLoadingLock.lock();
        try {
            globalVideoLoadingTextAttr = textAttr;
        } finally {
            videoLoadingLock.unlock();
        }
    }

    /**
     * Same lazy default and copy as the forbidden text getter, with "Loading" as the default
     * content.
     */
    public static TextAttr getGlobalVideoLoadingTextAttr() {
        videoLoadingLock.lock();
        try {
            if (globalVideoLoadingTextAttr == null) {
                globalVideoLoadingTextAttr = new TextAttr("Loading", POSITION_CENTER);
            }

            return globalVideoLoadingTextAttr.copy();
        } finally {
            videoLoadingLock.unlock();
        }
    }

    /**
     * Null is ignored; any other string, including an empty one, is stored as given.
     */
    public static void setGlobalVoiceModeText(String text) {
        if (text == null){
            return;
        }

        voiceModeLock.lock();
        try {
            globalVoiceModeText = text;
        } finally {
            voiceModeLock.unlock();
        }
    }

    public static String getGlobalVoiceModeText() {
        voiceModeLock.lock();
        try {
            return globalVoiceModeText;
        } finally {
            voiceModeLock.unlock();
        }
    }

    /**
     * Stores the text and the switch together under one lock; null text becomes the default
     * centered voice-mode text. While bOpen is false, run() does not ask the render adapter for
     * its mode.
     */
    public static void setGlobalAudioModeTextAttr(TextAttr textAttr,boolean bOpen) {
        if (textAttr == null) {
            textAttr = new TextAttr("语音模式", POSITION_CENTER);
        }

        audioModeLock.lock();
        try {
            globalAudioModeTextAttr = textAttr;
            globalAudioModeOpen = bOpen;
        } finally {
            audioModeLock.unlock();
        }
    }

    /**
     * Lazily creates the default voice-mode text and returns a copy, which showStatus passes to
     * drawText.
     */
    public static TextAttr getGlobalAudioModeTextAttr() {
        audioModeLock.lock();
        try {
            if (globalAudioModeTextAttr == null) {
                globalAudioModeTextAttr = new TextAttr("语音模式", POSITION_CENTER);
            }

            return globalAudioModeTextAttr.copy();
        } finally {
            audioModeLock.unlock();
        }
    }

    public static boolean isGlobalAudiisoModeOpen()
    {
        audioModeLock.lock();
        try {
            return globalAudioModeOpen;
        } finally {
            audioModeLock.unlock();
        }
    }

    /**
     * Used by every layout whose videoDrawCustom is false; it takes effect on their next frame,
     * where the changed type makes prepareGl rebuild the GL drawer.
     */
    public static void setGlobalDrawVideoType(int drawVideoType) {
        drawVideoTypeLock.lock();
        try {
            globalDrawVideoType = drawVideoType;
        } finally {
            drawVideoTypeLock.unlock();
        }
    }

    public static int getGlobalDrawVideoType() {
        drawVideoTypeLock.lock();
        try {
            return globalDrawVideoType;
        } finally {
            drawVideoTypeLock.unlock();
        }
    }

    /**
     * The per-instance size wins unless it is -1: after setForbidImgSize(48) this returns 48,
     * otherwise globalForbidSize, which starts at 32.
     */
    private int getGlobalForbiddenSize() {
        if (forbidSize != -1) {
            return forbidSize;
        }
        return globalForbidSize;
    }

    private static int getGlobalForbiddenType() {
        return globalForbidType;
    }

    private static int getGlobalCoverType() {
        return globalCoverType;
    }

    /**
     * Same fallback as getGlobalForbiddenSize, for the cover image.
     */
    private int getGlobalCoverSize() {
        if (coverSize != -1) {
            return coverSize;
        }

        return globalCoverSize;
    }

    /**
     * Same fallback as getGlobalForbiddenSize, for the loading image or layout.
     */
    private int getGlobalLoadingSize() {
        if (loadingSize != -1) {
            return loadingSize;
        }

        return globalLoadingSize;
    }

    /**
     * An id of 0 is ignored; removeGlobalCoverImage is the way to clear the cover.
     */
    public static void setGlobalCoverImage(int resId) {
        if (resId == 0) {
            return;
        }

        globalCoverType = 0;
        globalCoverImage = resId;
    }

    public static void setGlobalCoverImage(int resId, int size) {
        if (resId == 0) {
            return;
        }

        globalCoverSize = size;
        globalCoverType = 2;
        globalCoverImage = resId;
    }

    /**
     * Clears the cover and sets the shared cover size to 96. With a cover id of 0, a cover request
     * reaching isCanDraw hides the cover view and shows nothing.
     */
    public static void removeGlobalCoverImage() {
        globalCoverType = 0;
        globalCoverImage = 0;
        globalCoverSize = 96;
    }

    public static int getGlobalCoverImage() {
        return globalCoverImage;
    }

    /**
     * Applied to the overlay container when a status is shown, so it takes effect at the next
     * status change.
     */
    public static void setVideoBackgroundColor(int color) {
        videoBackgroundColor = color;
    }

    /**
     * Read only in initViews, so it must be set before a layout is constructed for that layout to
     * get the progress bar instead of the audio surface; 0 is ignored.
     */
    public static void setAudioProgressDrawable(int resId) {
        if (resId == 0) {
            return;
        }

        audioProgressDrawable = resId;
    }

    /**
     * Minimum gap in milliseconds between two volume updates; with 200, a value arriving 150 ms
     * after the last drawn one is skipped.
     */
    public static void setDrawVolumeDelay(long duration) {
        drawVolumeLock.lock();
        try {
            drawVolumeDelay = duration;
        } finally {
            drawVolumeLock.unlock();
        }
    }

    private static long getDrawVolumeDelay() {
        drawVolumeLock.lock();
        try {
            return drawVolumeDelay;
        } finally {
            drawVolumeLock.unlock();
        }
    }

    private void setAudioViewChange(boolean change) {
        audioViewLock.lock();
        try {
            audioViewChange = change;
        } finally {
            audioViewLock.unlock();
        }
    }

    private boolean isAudioViewChange() {
        audioViewLock.lock();
        try {
            return audioViewChange;
        } finally {
            audioViewLock.unlock();
        }
    }

    private void setVideoViewChange(boolean change) {
        videoViewLock.lock();
        try {
            videoViewChange = change;
        } finally {
            videoViewLock.unlock();
        }
    }

    private boolean isVideoViewChange() {
        videoViewLock.lock();
        try {
            return videoViewChange;
        } finally {
            videoViewLock.unlock();
        }
    }

    private void setVideoViewDestroy(boolean destroy) {
        videoViewLock.lock();
        try {
            videoViewDestroy = destroy;
        } finally {
            videoViewLock.unlock();
        }
    }

    private boolean isVideoViewDestroy() {
        videoViewLock.lock();
        try {
            return videoViewDestroy;
        } finally {
            videoViewLock.unlock();
        }
    }

    private boolean isVideoBlack() {
        videoViewLock.lock();
        try {
            return videoBlack;
        } finally {
            videoViewLock.unlock();
        }
    }

    /**
     * While true and the surface has not changed, drawData drops incoming frames and leaves the
     * last one on screen; after a surface change the held frame is redrawn.
     */
    public void setVideoPause(boolean videoPause) {
        videoViewLock.lock();
        try {
            this.videoPause = videoPause;
        } finally {
            videoViewLock.unlock();
        }
    }

    public boolean isVideoPause() {
        videoViewLock.lock();
        try {
            return videoPause;
        } finally {
            videoViewLock.unlock();
        }
    }

    /**
     * Also switches this layout to its own draw type, which overrides the global one until
     * setVideoDrawCustom(false).
     */
    public void setVideoDrawType(int drawType) {
        videoDrawLock.lock();
        try {
            videoDrawType = drawType;
            videoDrawCustom = true;
        } finally {
            videoDrawLock.unlock();
        }
    }

    public int getVideoDrawType() {
        videoDrawLock.lock();
        try {
            return videoDrawType;
        } finally {
            videoDrawLock.unlock();
        }
    }

    public void setVideoDrawCustom(boolean custom) {
        videoDrawLock.lock();
        try {
            videoDrawCustom = custom;
        } finally {
            videoDrawLock.unlock();
        }
    }

    public boolean isVideoDrawCustom() {
        videoDrawLock.lock();
        try {
            return videoDrawCustom;
        } finally {
            videoDrawLock.unlock();
        }
    }

    /**
     * Sizes apply from the next status shown, and -1 restores the global size. The cover view is
     * resized whenever it is reused, the loading view only when first inflated.
     */
    public void setCoverImgSize(int coverSize) {
        this.coverSize = coverSize;
    }

    public void setLoadingSize(int loadingSize) {
        this.loadingSize = loadingSize;
    }

    public void setForbidImgSize(int forbidSize) {
        this.forbidSize = forbidSize;
    }

    /**
     * Set audioHeight
     */
    public static void setGlobalAudioHeight(int height) {
        audioHeightLock.lock();
        try {
            globalAudioHeight = height;
        } finally {
            audioHeightLock.unlock();
        }
    }

    /**
     * Get audioHeight
     */
    public static int getGlobalAudioHeight() {
        audioHeightLock.lock();
        try {
            return globalAudioHeight;
        } finally {
            audioHeightLock.unlock();
        }
    }

    /**
     * Only one of the two audio views exists per layout; the null checks pick whichever was built.
     */
    public void showAudioView() {
        if (audioSurfaceView != null) {
            audioSurfaceView.setVisibility(View.VISIBLE);
        }

        if (audioProgressBar != null) {
            audioProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideAudioView() {
        if (audioSurfaceView != null) {
            audioSurfaceView.setVisibility(View.GONE);
        }

        if (audioProgressBar != null) {
            audioProgressBar.setVisibility(View.GONE);
        }
    }

    public void showTextView() {
        textContainer.setVisibility(View.VISIBLE);
    }

    public void hideTextView() {
        textContainer.setVisibility(View.GONE);
    }

    /**
     * Has no show counterpart; making the layout visible through setVisibility shows the video
     * surface again.
     */
    public void hideVideoView() {
        videoSurfaceView.setVisibility(View.GONE);
    }

    public boolean isPause() {
        pauseLock.lock();
        try {
            return pause;
        } finally {
            pauseLock.unlock();
        }
    }

    public void setPause(boolean pause) {
        pauseLock.lock();
        try {
            this.pause = pause;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Clear views and reset params
     */
    public void reset() {
        // Clears the flags so the next pass draws normally and empties textList. Setting
        // lastDrawState to -1 means the next status is not skipped as a repeat. The last call
        // changes the center TextView and so needs the thread that owns the views.
        setVideoBlack(false);
        setVideoPause(false);
        setPause(false);
        setAudioViewChange(false);
        setVideoViewChange(false);
        clearText();
        lastDrawState = -1;
        clearText(POSITION_CENTER);
    }


    /**
     * Release devices and UI
     */
    public void release() {
        // Unlocks both adapters, stops the draw task through the manager and quits the message
        // handler. Because drawTask becomes null, setting a render adapter afterwards queues a new
        // DrawTask.
        adapterLock.lock();
        try {
            if (renderAdapter != null) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }

            if (audioAdapter != null) {
                audioAdapter.unlock(TAG);
                audioAdapter = null;
            }

            if (drawTask != null) {
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskId, drawTask);
                drawTask = null;
            }
        } finally {
            adapterLock.unlock();
        }

        if (messageHandler != null) {
            messageHandler.quit();
        }
        reset();
    }

    /*
     * Replace the adapters, drop pending msgs and clear the drawn data
     * @param aAdapter
     * @param rAdapter
     * @param bReset
     */
    private void setAdapters(LockableVolume aAdapter, RenderDevice rAdapter, boolean bReset) {
        adapterLock.lock();
        try {
            // Audio-only attach or full detach: the render adapter is dropped in both cases.
            if (rAdapter == null) {
                if (renderAdapter != null) {
                    renderAdapter.unlock(TAG);
                    renderAdapter = null;
                }

                if (aAdapter != null) {
                    if (audioAdapter != null) {
                        audioAdapter.unlock(TAG);
                        audioAdapter = null;
                    }
                    // The task is repointed before the new adapter is stored; setAudioAdapter3
                    // also clears the task's render reference.
                    if (drawTask != null) {
                        drawTask.setAudioAdapter3(aAdapter);
                        Message msg = drawTask.obtainMessage();
                        msg.what = 0;

                        drawTask.clearMessages();
                        drawTask.enqueueMessage(msg);
                    }
                    audioAdapter = aAdapter;
                    audioAdapter.lock(TAG);
                } else {
                    // No adapter at all: the task keeps running with empty references and falls
                    // back to requesting the cover.
                    if (drawTask != null) {
                        drawTask.setRenderAdapter3(null);
                        drawTask.setAudioAdapter3(null);
                        Message msg = drawTask.obtainMessage();
                        msg.what = 0;

                        drawTask.clearMessages();
                        drawTask.enqueueMessage(msg);
                    }
                }
            } else if (renderAdapter != rAdapter) {
                // A different render adapter: both old adapters are unlocked before the new one is
                // taken.
                if (audioAdapter != null) {
                    audioAdapter.unlock(TAG);
                    audioAdapter = null;
                }

                if (renderAdapter != null) {
                    renderAdapter.unlock(TAG);
                    renderAdapter = null;
                }

                // Covers the video with the background color so the previous stream's last frame
                // is hidden; drawData lifts the cover with sendBlackMessage(false) once the new
                // stream draws.
                sendBlackMessage(true);

                // drawTask is null only after release(); a new task receives the adapter through
                // its constructor, so no reset message is needed.
                if (drawTask == null) {
                    drawTask = new DrawTask(rAdapter);
                    drawTaskId = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
                } else {
                    drawTask.setRenderAdapter3(rAdapter);
                    Message msg = drawTask.obtainMessage();
                    msg.what = 0;

                    drawTask.clearMessages();
                    drawTask.enqueueMessage(msg);
                }

                renderAdapter = rAdapter;
                // The render mode is read now, so later setRenderMode calls do not reach this
                // adapter.
                renderAdapter.lock(TAG, getRenderMode());
            } else {
                // Same render adapter again: nothing changes, and reset is skipped even if it was
                // requested.
                bReset = false;
            }
        } finally {
            adapterLock.unlock();
        }

        if (bReset) {
            reset();
        }
    }

    /**
     * Only empties textList; visible TextViews stay until clearText(int) hides them.
     */
    public void clearText() {
        textLock.lock();
        try {
            textList.clear();
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Reuses the TextView cached for the position or creates one, rebuilds its layout rules on
     * every call and stores it back. Empty content hides an existing view and never creates a new
     * one. A position outside 0–4 gets no rule, so its view sits at the top left, and since
     * getTextView returns null for it, each such call adds another TextView that is not kept.
     */
    public void drawText(TextAttr textAttr) {
        if (textAttr == null) {
            return;
        }

        int gravity = textAttr.position;
        TextView textView = getTextView(gravity);

        if (TextUtils.isEmpty(textAttr.content)) {
            if (textView == null) {
                return;
            }

            textView.setVisibility(View.GONE);
        } else {
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        }

        // New params on every call, because addRule accumulates and rules from an earlier position
        // would otherwise stay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (gravity) {
            case POSITION_LEFT_TOP:
                break;
            case POSITION_RIGHT_TOP:
                params.addRule(ALIGN_PARENT_RIGHT);
                break;
            case POSITION_LEFT_BOTTOM:
                params.addRule(ALIGN_PARENT_BOTTOM);
                break;
            case POSITION_RIGHT_BOTTOM:
                params.addRule(ALIGN_PARENT_RIGHT);
                params.addRule(ALIGN_PARENT_BOTTOM);
                break;
            case POSITION_CENTER:
                params.addRule(CENTER_IN_PARENT);
                break;
            default:
                break;
        }

        if (textView == null) {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(params);
            textView.setMaxLines(1);
            textContainer.addView(textView);
        } else {
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(params);
            textContainer.invalidate();
        }

        textView.setText(textAttr.content);
        textView.setTextColor(textAttr.textColor);
        // The one-argument setTextSize reads the value in scaled pixels, so the default 16 means
        // 16 sp.
        textView.setTextSize(textAttr.textSize);

        setTextViewAt(gravity, textView);
    }

    /**
     * Empty text is ignored rather than clearing the position; clearText with the position hides
     * it. The other single-position helpers behave the same way.
     */
    public void drawLeftTop(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        drawText(new TextAttr(path, POSITION_LEFT_TOP));
    }

    public void drawRightTop(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        drawText(new TextAttr(path, POSITION_RIGHT_TOP));
    }

    public void drawLeftBottom(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        drawText(new TextAttr(path, POSITION_LEFT_BOTTOM));
    }

    public void drawRightBottom(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        drawText(new TextAttr(path, POSITION_RIGHT_BOTTOM));
    }

    public void drawCenter(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        drawText(new TextAttr(path, POSITION_CENTER));
    }

    /**
     * textSize is in sp, as in drawText.
     */
    public void drawCenter(String path, int textSize) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        drawText(new TextAttr(path, POSITION_CENTER, textSize));
    }

    /**
     * Clear and hide the text drawn at the given gravity
     *
     * @param gravity the gravity to clear
     */
    public void clearText(int gravity) {
        TextView textView = getTextView(gravity);
        if (textView != null) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Remove the text attributes of a position from this media layout
     *
     * @param gravity the position to remove
     */
    public void removeText(int gravity) {
        // Affects only textList; the TextView shown at that position stays until clearText(int)
        // hides it.
        textLock.lock();
        try {
            removeTextByPosition(gravity);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Get the textView of a position
     *
     * @param gravity the position
     * @return the textView, or null if none
     */
    private TextView getTextView(int gravity) {
        TextView textView;

        switch (gravity) {
            case POSITION_LEFT_TOP:
                textView = leftTopTextView;
                break;
            case POSITION_RIGHT_TOP:
                textView = rightTopTextView;
                break;
            case POSITION_LEFT_BOTTOM:
                textView = leftBottomTextView;
                break;
            case POSITION_RIGHT_BOTTOM:
                textView = rightBottomTextView;
                break;
            case POSITION_CENTER:
                textView = centerTextView;
                break;
            default:
                textView = null;
                break;
        }

        return textView;
    }

    /**
     * Counterpart of getTextView; an unknown position stores nothing.
     */
    private void setTextViewAt(int gravity, TextView textView) {
        switch (gravity) {
            case POSITION_LEFT_TOP:
                leftTopTextView = textView;
                break;
            case POSITION_RIGHT_TOP:
                rightTopTextView = textView;
                break;
            case POSITION_LEFT_BOTTOM:
                leftBottomTextView = textView;
                break;
            case POSITION_RIGHT_BOTTOM:
                rightBottomTextView = textView;
                break;
            case POSITION_CENTER:
                centerTextView = textView;
                break;
            default:
                break;
        }
    }

    /**
     * Caller holds textLock. Null entries are removed along the way, so [null, center, leftTop]
     * with the center position leaves only [leftTop].
     */
    private void removeTextByPosition(int position) {
        Iterator<TextAttr> it = textList.iterator();
        while (it.hasNext()) {
            TextAttr attr = it.next();
            if (attr == null) {
                it.remove();
            } else if (attr.position == position) {
                it.remove();
            }
        }
    }

    /**
     * Every view change requested by the draw task goes through here, so views are changed in
     * MessageHandler; data, when given, travels as the message bundle.
     */
    private void sendMessage(int msgType, Bundle data) {
        Message msg = messageHandler.obtainMessage();
        msg.what = msgType;
        if (data != null) {
            msg.setData(data);
        }

        messageHandler.sendMessage(msg);
    }

    /**
     * Code 1: the handler calls setStatusVisible(isBlack); true covers the video with the
     * background color, false reveals it.
     */
    private void sendBlackMessage(boolean isBlack) {
        Bundle data = new Bundle();
        data.putBoolean("isBlack", isBlack);
        sendMessage(1, data);
    }

    // type: 0 封面，1 被拦截，2 加载中，3 语音模式
    private void sendStatusMessage(int type, int resId) {
        // Code 2: the handler calls showStatus(imgId, type), which isCanDraw may turn into a
        // no-op.
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putInt("imgId", resId);

        sendMessage(2, data);
    }

    /**
     * Handles code 3; the bar's maximum is Short.MAX_VALUE, so the raw volume value is used as the
     * progress.
     */
    protected void setAudioProgress(int volume) {
        if (audioProgressBar == null) {
            return;
        }
        audioProgressBar.setProgress(volume);
    }

    /**
     * Gate for showStatus. With image id 0, only the loading state with a loading layout passes;
     * any other state hides the cover view and is refused, as for a cover request while
     * globalCoverImage is 0. If the cover view is hidden, a black-cover message is queued. A state
     * equal to lastDrawState is refused so repeated requests from each draw pass do nothing; a new
     * state applies setStatusVisible(true) and is recorded.
     */
    public boolean isCanDraw(int resId, int nextDrawState) {
        if (resId == 0) {
            // 没有图片时只有加载中布局可以显示
            if (nextDrawState != 2 || globalVideoLoadingLayout == 0) {
                if (coverImageView != null) {
                    coverImageView.setVisibility(GONE);
                }
                return false;
            }

            if (coverImageView != null && coverImageView.getVisibility() == GONE) {
                sendBlackMessage(true);
            }
        } else {
            if (coverImageView != null && coverImageView.getVisibility() == GONE) {
                sendBlackMessage(true);
            }
        }

        if (this.lastDrawState == nextDrawState) {
            return false;
        } else {
            setStatusVisible(true);
            this.lastDrawState = nextDrawState;
            return true;
        }
    }

    /**
     * Type 0 uses the cover size, 1 the forbidden size, and every other type, loading included,
     * the loading size.
     */
    protected int getImageSize(int type) {
        switch (type) {
            case 0://封面
                return getGlobalCoverSize();
            case 1://被拦截
                return getGlobalForbiddenSize();
            default:
                return getGlobalLoadingSize();
        }
    }

    /**
     * true covers the video with the background color and shows the cover. For loading with a
     * loading layout and voice mode the cover is hidden again. false reveals the video surface
     * underneath.
     */
    protected void setStatusVisible(boolean isVisible) {
        if (isVisible) {
            textContainer.setBackgroundColor(videoBackgroundColor);
            if (coverImageView != null && coverImageView.getVisibility() == GONE) {
                coverImageView.setVisibility(VISIBLE);
            }
            switch (lastDrawState) {
                case 2: {//加载中
                    // Without a loading layout the loading state is shown as an image, so the
                    // cover view stays visible.
                    if (globalVideoLoadingLayout == 0) break;
                    if (loadingView != null && loadingView.getVisibility() == GONE) {
                        loadingView.setVisibility(VISIBLE);
                    }
                    if (coverImageView != null) {
                        coverImageView.setVisibility(GONE);
                    }
                }
                break;

                case 3: {//语音模式
                    if (coverImageView != null) {
                        coverImageView.setVisibility(GONE);
                    }
                }
                break;

                default:
                    break;
            }
        } else {
            textContainer.setBackgroundColor(Color.TRANSPARENT);
            if (coverImageView != null && coverImageView.getVisibility() == VISIBLE) {
                coverImageView.setVisibility(GONE);
            }

            if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
                loadingView.setVisibility(GONE);
            }
        }
    }

    /**
     * Handles code 2 and has three outcomes: the loading layout for type 2 when one is set,
     * voice-mode text for type 3, and otherwise the cover view showing resId, which serves cover,
     * forbidden and image-based loading.
     */
    protected void showStatus(int resId, int type) {
        if (!isCanDraw(resId, type)) {
            return;
        }

        if (type == 2 && globalVideoLoadingLayout != 0) {
            if (loadingView == null) {
                loadingView = new ProgressBar(getContext());
                loadingView = LayoutInflater.from(getContext()).inflate(globalVideoLoadingLayout, null);

                // Sized from getImageSize(2) once, on inflation; the reuse branch only centers it
                // again.
                RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(getImageSize(type)
                        , getImageSize(type));

                coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingView.setLayoutParams(coverParams);
                textContainer.addView(loadingView);
            } else {
                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
                coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingView.setLayoutParams(coverParams);
            }

            loadingView.setVisibility(VISIBLE);
            if (coverImageView != null) {
                coverImageView.setVisibility(GONE);
            }
        } else if (type == 3) {
            if (coverImageView != null) {
                coverImageView.setVisibility(View.GONE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            // The voice-mode text goes to the center TextView; the draw task's clear of the center
            // text removes it when voice mode ends or a reset arrives.
            drawText(getGlobalAudioModeTextAttr());
        } else {
            if (coverImageView == null) {
                coverImageView = new ImageView(getContext());
                RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(getImageSize(type)
                        , getImageSize(type));

                coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                coverImageView.setLayoutParams(coverParams);
                textContainer.addView(coverImageView);
            } else {
                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
                // Width and height are set on every reuse because one view serves cover, forbidden
                // and loading images, whose sizes can differ.
                coverParams.width = getImageSize(type);
                coverParams.height = getImageSize(type);
                coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                coverImageView.setLayoutParams(coverParams);
            }

            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }

            coverImageView.setVisibility(VISIBLE);
            coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            textContainer.setBackgroundColor(videoBackgroundColor);
            coverImageView.setImageResource(resId);
        }
    }

    /**
     * Set or release black mode
     *
     * @param black whether the video is shown black
     */
    public void setVideoBlack(boolean black) {
        videoViewLock.lock();
        try {
            videoBlack = black;
        } finally {
            videoViewLock.unlock();
        }
    }

    /**
     * Children get the same visibility explicitly, so a child hidden by hideVideoView or
     * hideAudioView is shown again when the layout is made visible.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        videoSurfaceView.setVisibility(visibility);
        if (audioSurfaceView != null) {
            audioSurfaceView.setVisibility(visibility);
        }
        if (audioProgressBar != null) {
            audioProgressBar.setVisibility(visibility);
        }
        textContainer.setVisibility(visibility);
    }

    /**
     * Set radius of this media layout
     *
     * @param radius the corner radius
     */
    @TargetApi(21)
    public void setRadius(final int radius) {
        // The video surface gets the radius on every API level; outline clipping of this layout
        // and of the overlay is applied only on Lollipop and later, where ViewOutlineProvider
        // exists.
        if (videoSurfaceView != null) {
            videoSurfaceView.setRadius(radius);
        }

        if (!DeviceUtil.isAndroidLOLLIPOP()) {
            return;
        }

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline has the full size of the view, with its origin at 0,0, whatever
                // part of it is visible on screen.
                int leftMargin = 0;
                int topMargin = 0;
                Rect selfRect = new Rect(leftMargin, topMargin,
                        view.getWidth() - leftMargin, view.getHeight() - topMargin);
                outline.setRoundRect(selfRect, radius);
            }
        });

        setClipToOutline(true);

        // The overlay carries the status background color, so it gets the same rounded outline to
        // keep that color inside the rounded corners.
        if (textContainer != null) {
            textContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int leftMargin = 0;
                    int topMargin = 0;
                    Rect selfRect = new Rect(leftMargin, topMargin,
                            view.getWidth() - leftMargin, view.getHeight() - topMargin);
                    outline.setRoundRect(selfRect, radius);
                }
            });
            textContainer.setClipToOutline(true);
        }
    }

    /**
     * Only the video surface's lifecycle is tracked; clearing the destroy flag lets drawData draw
     * again.
     */
    @Override
    public void surfaceCreated(int id, SurfaceHolder holder) {
        if (id == videoViewId) {
            setVideoViewDestroy(false);
        }
    }

    /**
     * The flags tell the draw task to rebuild its volume drawing objects or to redraw the held
     * frame; the task clears each flag after it has handled the change.
     */
    @Override
    public void surfaceChanged(int id, SurfaceHolder holder, int format, int width, int height) {
        if (id == audioViewId) {
            setAudioViewChange(true);
        } else if (id == videoViewId) {
            setVideoViewChange(true);
        }
    }

    /**
     * While this flag is set, drawData releases the GL drawer instead of drawing.
     */
    @Override
    public void surfaceDestroyed(int id, SurfaceHolder holder) {
        if (id == videoViewId) {
            setVideoViewDestroy(true);
        }
    }

    /**
     * Holds the layout weakly through WeakTargetHandler and turns message codes into calls on it.
     * Code 4 only clears text: a bundle with isDraw true is ignored. Nothing extra happens before
     * the looper quits.
     */
    static class MessageHandler extends WeakTargetHandler<WHMediaLayout> implements Serializable {

        MessageHandler(WHMediaLayout target) {
            super(target);
        }

        @Override
        protected void handleMessage(WHMediaLayout target, Message msg, Bundle bundle) {
            switch (msg.what) {
                case 1://status
                    if (bundle != null) {
                        target.setStatusVisible(bundle.getBoolean("isBlack"));
                    }
                    break;
                case 2://img
                    if (bundle != null) {
                        target.showStatus(bundle.getInt("imgId"), bundle.getInt("type"));
                    }
                    break;
                case 3://volume
                    if (bundle != null) {
                        target.setAudioProgress(bundle.getInt("volume"));
                    }
                    break;
                case 4://text
                    if (bundle != null) {
                        if (!bundle.getBoolean("isDraw")) {
                            int position = bundle.getInt("position");
                            target.clearText(position);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void beforeQuitLooper(WHMediaLayout target) {

        }
    }

    /**
     * The inner media data draw task
     */
    private final class DrawTask implements Runnable {

        //消息
        private Message pendingMessage = new Message();

        //Some msgs waiting to handle
        private LinkedList<Message> messageQueue = new LinkedList<>();

        //Msgs handled recently
        private LinkedList<Message> handledMessages = new LinkedList<>();

        //锁
        private ReentrantLock msgLock = new ReentrantLock();
        /**
         * Guards the one cached Message that obtainMessage hands out and run() gives back after
         * handling.
         */
        private ReentrantLock pendingMsgLock = new ReentrantLock();
        /**
         * Shadows the layout's adapterLock inside DrawTask, so reference swaps and the snapshot in
         * run() use this lock, separate from the layout's adapter bookkeeping.
         */
        private ReentrantLock adapterLock = new ReentrantLock();

        //音频
        private int volumeValue = 0;
        /**
         * Audio surface width for the current pass and for the last successful draw; a difference
         * rebuilds the gradient.
         */
        private int width = 0;
        private int lastWidth = 0;
        private long lastVolumeTime = 0;
        private float volumeValue2 = 0f;
        private float volumeX = 0f;
        private Path path = null;
        private Paint paint = null;
        private PathEffect effect = null;
        private LinearGradient linearGradient = null;

        //视频
        private MediaPacket pendingData = null;

        //各种参数
        private int drawIndex = -1;
        /**
         * Session id of the render adapter, refreshed on each pass that has one; it is logged with
         * the frame counts and forms part of the pool key in releaseData.
         */
        private long opId = 0;
        /**
         * Taken once per pass and used by both the volume throttle and the cover throttle.
         */
        private long drawTime = 0;
        private long drawTime2 = 0;
        //是否显示加载中
        private boolean showLoading = true;
        /**
         * Frame size, surface size and draw type for the current frame, plus the last-* values
         * from the last frame drawn successfully; comparing them decides whether the GL drawer is
         * rebuilt or only its viewport updated.
         */
        private int width_data = 0;
        private int height_data= 0;
        private int lastWidth_data = 0;
        private int lastHeight_data= 0;
        private int width_surface = 0;
        private int height_surface = 0;
        private int lastWidth_surface = 0;
        private int lastHeight_surface = 0;
        private int drawType = 0;
        private int lastDrawType = 0;
        /**
         * change means the surface size differs from the last successful draw; change2 means the
         * draw type or the frame size differs.
         */
        private boolean change = false;
        private boolean change2 = false;
        /**
         * Set when the render adapter reports rendering forbidden or a null render; the forbidden
         * image is then shown.
         */
        private boolean forbidden = false;
        /**
         * Voice mode as last reported by the render adapter while the global voice-mode switch was
         * on.
         */
        private boolean otherMode = false;

        /**
         * Weak references, so the task never keeps an adapter alive; the layout's own fields hold
         * the locks.
         */
        private WeakReference<RenderDevice> renderAdapterRef;

        private WeakReference<LockableVolume> audioAdapterRef;

        /**
         * Created lazily by prepareGl and released when surface size, frame size or draw type
         * changes, when a status replaces the video, or when a reset arrives.
         */
        private GLDraw drawer;

        DrawTask(RenderDevice rAdapter) {
            renderAdapterRef = new WeakReference<>(rAdapter);
            audioAdapterRef = new WeakReference<>(null);
        }

        /**
         * Each setter replaces both references, so the task follows either a render adapter or an
         * audio adapter, never both.
         */
        void setRenderAdapter3(RenderDevice rAdapter) {
            adapterLock.lock();
            try {
                renderAdapterRef = new WeakReference<>(rAdapter);
                audioAdapterRef = new WeakReference<>(null);
            } finally {
                adapterLock.unlock();
            }
        }

        void setAudioAdapter3(LockableVolume aAdapter) {
            adapterLock.lock();
            try {
                renderAdapterRef = new WeakReference<>(null);
                audioAdapterRef = new WeakReference<>(aAdapter);
            } finally {
                adapterLock.unlock();
            }
        }

        /**
         * Hands out the cached Message if it is free, else a new one; run() puts each handled
         * message back, so a second obtain before the next pass gets a fresh object.
         */
        Message obtainMessage() {
            Message msg;

            pendingMsgLock.lock();
            try {
                if (pendingMessage == null) {
                    msg = new Message();
                } else {
                    msg = pendingMessage;
                    pendingMessage = null;
                }
            } finally {
                pendingMsgLock.unlock();
            }

            return msg;
        }

        private void setPendingMessage(Message message) {
            pendingMsgLock.lock();
            try {
                pendingMessage = message;
            } finally {
                pendingMsgLock.unlock();
            }
        }

        void enqueueMessage(Message message) {
            if (message == null) {
                return;
            }
            msgLock.lock();
            try {
                messageQueue.add(message);
            } finally {
                msgLock.unlock();
            }
        }

        void clearMessages() {
            msgLock.lock();

            try {
                messageQueue.clear();
            } finally {
                msgLock.unlock();
            }
        }

        /**
         * Moves all queued messages into lastList under msgLock so run() can handle them without
         * holding the lock; lastList is emptied first.
         */
        private void drainMessages(LinkedList<Message> lastList) {
            if (lastList == null) {
                return;
            }

            lastList.clear();
            msgLock.lock();
            try {
                lastList.addAll(messageQueue);
                messageQueue.clear();
            } finally {
                msgLock.unlock();
            }
        }

        /**
         * One draw pass. While paused it returns before draining, so reset messages wait.
         * Otherwise reset messages are handled first, and the adapter references are read once
         * under the task lock so a swap in mid-pass cannot mix adapters. With no render adapter it
         * draws the audio adapter's volume, if any, and requests the cover; otherwise it reads
         * session, forbid and voice-mode state and draws volume, then frame data. Exceptions are
         * printed and swallowed.
         */
        @Override
        public void run() {
            try {
                if (isPause()) {
                    return;
                }

                //先处理全部最新的消息
                drainMessages(handledMessages);
                for (Message msg : handledMessages) {
                    switch (msg.what) {
                        case 0:
                            resetAudio();
                            resetState();
                            clearCenterText();
                            break;
                        default:
                            break;
                    }
                    // Gives the handled Message back to the one-slot cache for the next
                    // obtainMessage.
                    setPendingMessage(msg);
                }
                handledMessages.clear();

                RenderDevice rTemp = null;
                LockableVolume temp = null;

                adapterLock.lock();
                try {
                    rTemp = renderAdapterRef.get();
                    temp = audioAdapterRef.get();
                } finally {
                    adapterLock.unlock();
                }

                drawTime = System.currentTimeMillis();

                if (rTemp == null) {
                    if (temp != null) {
                        drawVolume(temp.getVolumeData(TAG));
                    }
                    drawCover();
                    return;
                }

                opId = rTemp.getSessionID();
                // A null render counts as forbidden, so both cases show the forbidden image.
                forbidden = rTemp.isRenderForbid();
                if (!forbidden) {
                    forbidden = rTemp.isRenderNull();
                }

                if (isGlobalAudiisoModeOpen()) {
                    otherMode = rTemp.getOtherMode() == 1;
                }

                //音量图
                drawVolume(rTemp.getVolumeData(TAG));
                //数据图
                drawData(rTemp.getData(TAG));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Two outputs share this method: with a progress bar the value is posted as code 3, with
         * an audio surface a dashed gradient line is drawn. Values below 0 or equal to the last
         * one are skipped, as are values within getDrawVolumeDelay ms of the last update; with the
         * default 200 and a last update at 1000, a pass at drawTime 1150 skips.
         */
        private void drawVolume(int data) {
            if (audioProgressBar != null) {
                if (data == volumeValue || data < 0) {
                    return;
                }

                if (drawTime - lastVolumeTime <= getDrawVolumeDelay()) {
                    return;
                }

                volumeValue = data;
                lastVolumeTime = System.currentTimeMillis();
                Bundle bundle = new Bundle();
                bundle.putInt("volume", data);
                sendMessage(3, bundle);
            }

            // Only one of progress bar and audio surface exists, so in progress-bar mode the
            // method ends here.
            if (audioSurfaceView == null || !audioSurfaceView.isAbleToDraw()) {
                return;
            }

            // After a surface change the cached drawing objects are dropped and the throttle
            // reset, so the next value is drawn at once at the new size.
            if (WHMediaLayout.this.isAudioViewChange()) {
                linearGradient = null;
                path = null;
                effect = null;
                paint = null;
                lastVolumeTime = 0;
                setAudioViewChange(false);
            }

            width = audioSurfaceView.getWidth();
            if (data == volumeValue || data < 0) {
                return;
            }

            if (drawTime - lastVolumeTime <= getDrawVolumeDelay()) {
                return;
            }

            // Scales the value to the surface width: 16384 on a 400 px wide surface gives about
            // 0.5 and a line about 200 px long.
            volumeValue2 = (float) data / (float) Short.MAX_VALUE;
            volumeX = (float) width * volumeValue2;
            // The gradient is built for one width, so it is rebuilt when the width differs from
            // the last successful draw.
            if (linearGradient == null || lastWidth != width) {
                linearGradient = new LinearGradient(0f, 0f, 5f, width, new int[]{Color.GREEN, Color.YELLOW, Color.RED},
                        null, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setRotate(270f);
                linearGradient.setLocalMatrix(matrix);
            }

            if (path == null) {
                path = new Path();
            }
            path.reset();
            // The line runs along y = 1 from the left edge; with a stroke width of 5 it fills the
            // top rows of the strip.
            path.moveTo(0, 1);
            path.lineTo(Math.round(volumeX), 1);

            if (effect == null) {
                effect = new DashPathEffect(new float[]{10, 3}, 0f);
            }

            if (paint == null) {
                paint = new Paint();
            }
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
            paint.setPathEffect(effect);
            paint.setAntiAlias(true);
            paint.setShader(linearGradient);

            // State advances only after a successful draw, so a value that could not be drawn is
            // retried on the next pass.
            if (drawVolumePath(data, path, paint)) {
                volumeValue = data;
                lastVolumeTime = System.currentTimeMillis();
                lastWidth = width;
            }
        }

        /**
         * Draws under the surface view's own lock, checking isAbleToDraw before locking and again
         * after lockCanvas, since the surface can go away in between. A locked canvas is always
         * posted in finally. Returns false on any early exit or exception while drawing.
         */
        private boolean drawVolumePath(int volumeData, Path path, Paint paint) {
            if (!audioSurfaceView.isAbleToDraw()) {
                return false;
            }

            if (paint == null || path == null || volumeData < 0) {
                return false;
            }

            ReentrantLock lock = audioSurfaceView.getLock();
            if (lock == null) {
                return false;
            }

            lock.lock();
            try {
                SurfaceHolder surfaceHolder = audioSurfaceView.getHolder();
                if (surfaceHolder == null) {
                    return false;
                }

                Canvas canvas = surfaceHolder.lockCanvas();
                try {
                    if (!audioSurfaceView.isAbleToDraw()) {
                        return false;
                    }

                    if (canvas == null) {
                        return false;
                    }

                    //清一下屏
                    canvas.drawColor(Color.BLACK);

                    //画线
                    canvas.drawPath(path, paint);
                } finally {
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                lock.unlock();
            }

            return true;
        }

        /**
         * Decides, in order, what the video area shows: forbidden image, black cover, voice-mode
         * text, loading status, or the frame itself, with each earlier case winning. Dropped
         * frames go back to the pool through releaseData. pendingData is the last frame handed to
         * the drawer, kept so it can be redrawn after a surface change and released when a newer
         * frame replaces it.
         */
        private void drawData(MediaPacket data) {
            if (data != null) {
                // Frame counter for the log: the first frame logs once, then the counter runs up
                // to 201, logs and restarts at 0, giving one log every 201 frames.
                if (drawIndex == -1) {
                    LoggerUtil.e("ML", new String[]{"draw the first piece of data"});
                    WHLog.logic("draw", "draw the first piece of data of " + KeyPacker.rebuildKey(opId));
                    drawIndex = 0;
                } else {
                    drawIndex++;
                    if (drawIndex > 200) {
                        LoggerUtil.e("ML", new String[]{"draw 200 piece of data"});
                        WHLog.logic("draw", "draw 200 piece of data of " + KeyPacker.rebuildKey(opId));
                        drawIndex = 0;
                    }
                }
            }

            // Voice mode has just ended: the voice-mode text is cleared, loading is shown again
            // until frames arrive, and lastDrawState is reset so the next status is applied.
            if (!otherMode) {
                if (lastDrawState == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDraw", false);
                    bundle.putInt("position", POSITION_CENTER);
                    sendMessage(4, bundle);
                    showLoading = true;
                    lastDrawState = -1;
                }
            }

            width_surface = videoSurfaceView.getWidth();
            height_surface = videoSurfaceView.getHeight();

            // A resized surface makes the existing GL drawer unusable; it is rebuilt for the new
            // size on the next frame.
            if (width_surface != lastWidth_surface || height_surface != lastHeight_surface) {
                releaseDrawer();
            }

            // Any new or held frame ends the loading state; resets and voice mode turn it back on.
            if (data != null || pendingData != null) {
                showLoading = false;
            }

            if (videoSurfaceView != null && videoSurfaceView.isAbleToDraw()) {
                // Forbidden also discards the held frame, so no old frame is redrawn when
                // rendering is allowed again.
                if (forbidden) {
                    releaseDrawer();
                    sendStatusMessage(1, globalVideoForbidImage);
                    if (pendingData != null) {
                        releaseData(pendingData);
                        pendingData = null;
                    }
                    releaseData(data);
                    return;
                }//被拦截了

                if (isVideoBlack()) {
                    releaseDrawer();
                    sendBlackMessage(true);
                    releaseData(data);
                    return;
                }//黑屏了

                if (otherMode) {
                    releaseDrawer();
                    // The nonzero second argument gets past the image id 0 check in isCanDraw;
                    // showStatus does not use it for type 3 and shows the voice-mode text instead.
                    sendStatusMessage(3, 1);
                    releaseData(data);
                    showLoading = true;
                    return;
                }//语音模式

                // Until a frame arrives, the loading status is requested on every pass; isCanDraw
                // drops the repeats.
                if (showLoading) {
                    releaseDrawer();
                    sendStatusMessage(2, globalVideoLoadingImage);
                    releaseData(data);
                    return;
                }//加载中

                // Frames are about to be drawn, so the status cover is lifted.
                sendBlackMessage(false);

                // A pending surface change overrides pause so the held frame can be redrawn on the
                // new surface.
                if (!isVideoViewChange() && isVideoPause()) {
                    releaseData(data);
                    return;
                }//暂停播放

                // After a surface change with no new frame, the held frame is used so the new
                // surface is not left empty.
                if (isVideoViewChange() && data == null) {
                    data = pendingData;
                }//surface改变了拿不到新数据使用旧数据

                if (data != null && pendingData != null) {
                    if (data != pendingData) {
                        releaseData(pendingData);
                        pendingData = null;
                    }//数据来了换新数据
                }

                if (isVideoViewDestroy()) {
                    releaseDrawer();
                    return;
                }//surface已销毁

                if (data == null) {//没有数据要画
                    return;
                }

                // The frame becomes the held one; its payload stays out of the pool until a newer
                // frame or a reset releases it.
                pendingData = data;

                width_surface = videoSurfaceView.getWidth();
                height_surface = videoSurfaceView.getHeight();

                StreamInfo info = data.info;
                width_data = info.height;
                height_data = info.frameRate;

                // A per-instance draw type set with setVideoDrawType wins over the global one.
                drawType = isVideoDrawCustom() ? getVideoDrawType() : getGlobalDrawVideoType();

                change = width_surface != lastWidth_surface
                        || height_surface != lastHeight_surface;

                change2 = drawType != lastDrawType || width_data != lastWidth_data || height_data != lastHeight_data;

                // change2 forces a new drawer, while change only updates the viewport of an
                // existing one. The last-* values advance only after both GL setup and drawing
                // succeed, so a failed attempt is retried against the last good state.
                if (prepareGl(width_data, height_data, width_surface, height_surface, drawType, change2, change)
                        && renderBytes(data.payload)) {
                    lastWidth_surface = width_surface;
                    lastHeight_surface = height_surface;
                    lastWidth_data = width_data;
                    lastHeight_data = height_data;
                    lastDrawType = drawType;
                    if (isVideoViewChange()) {
                        setVideoViewChange(false);
                    }
                } else {
                    // On failure the drawer is dropped, and the video surface is hidden and shown
                    // again on the UI thread so it is laid out and shown afresh before the next
                    // attempt.
                    releaseDrawer();
                    ThreadUtil.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            videoSurfaceView.setVisibility(INVISIBLE);
                            videoSurfaceView.setVisibility(VISIBLE);
                        }
                    });
                }
            } else {
                // The surface cannot be drawn on: the drawer is released and the new frame
                // returned to the pool, while the held frame is kept.
                releaseDrawer();
                releaseData(data);
            }
        }

        /**
         * Returns true when a usable drawer exists after the call. needForce releases the old
         * drawer first, and win resizes the viewport of an existing one. A missing drawer is
         * created for the given frame size, surface size and draw type, and the result of
         * createWithSurfaceView is returned.
         */
        private boolean prepareGl(int dataWidth, int dataHeight, int surfaceWidth, int surfaceHeight, int drawType, boolean needForce, boolean win) {
            if (!videoSurfaceView.isAbleToDraw()) {
                return false;
            }

            if (needForce) {
                releaseDrawer();
            }

            if (drawer != null && win) {
                drawer.setViewport(surfaceWidth, surfaceHeight);
            }

            if (drawer != null) {
                return true;
            }

            drawer = new GLDraw();
            return drawer.createWithSurfaceView(videoSurfaceView, dataWidth, dataHeight, surfaceWidth, surfaceHeight, drawType);
        }

        /**
         * Draws one payload under the video surface's lock, checking isAbleToDraw again after
         * locking; GLDraw.draw returning 0 counts as success.
         */
        private boolean renderBytes(byte[] data) {
            if (drawer == null) {
                return false;
            }

            if (data == null) {
                return false;
            }

            if (!videoSurfaceView.isAbleToDraw()) {
                return false;
            }

            ReentrantLock lock = videoSurfaceView.getLock();
            if (lock == null) {
                return false;
            }

            lock.lock();
            try {
                if (!videoSurfaceView.isAbleToDraw()) {
                    return false;
                }

                return drawer.draw(data) == 0;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Used when no render adapter is attached. It clears loading and requests the cover at
         * most every 300 ms unless the surface changed: with the last request at 1000, a pass at
         * 1250 returns and one at 1300 posts. isCanDraw then drops repeats of the cover state.
         */
        private void drawCover() {
            showLoading = false;
            if (videoSurfaceView == null || !videoSurfaceView.isAbleToDraw()) {
                return;
            }

            if ((drawTime - drawTime2) < 300 && !isVideoViewChange()) {
                return;
            }

            drawTime2 = drawTime;
            releaseDrawer();
            sendStatusMessage(0, globalCoverImage);
        }

        /**
         * Part of the reset message: posts a clear of the center text, voice-mode text included,
         * turns loading back on and sets lastDrawState to -1 so the next status is shown.
         */
        private void clearCenterText() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDraw", false);
            bundle.putInt("position", POSITION_CENTER);
            sendMessage(4, bundle);
            showLoading = true;
            lastDrawState = -1;
        }

        /**
         * Drops the GL drawer and the held frame and zeros the last-* values, so the first frame
         * after a reset counts as a change; a 720 px wide surface then differs from
         * lastWidth_surface 0.
         */
        private void resetState() {
            releaseDrawer();
            releaseData(pendingData);
            pendingData = null;
            lastWidth_surface = 0;
            lastHeight_surface = 0;
            lastWidth_data = 0;
            lastHeight_data = 0;
            lastDrawType = 0;
            lastDrawState = -1;
            showLoading = true;
        }

        /**
         * Clears the volume display and zeros volumeValue and the throttle, so the next positive
         * value is drawn at once.
         */
        private void resetAudio() {
            clearSurface(audioSurfaceView);
            volumeValue = 0;
            lastWidth = 0;
            lastVolumeTime = 0;
        }

        /**
         * In progress-bar mode only the zero-volume message is posted, since no audio surface
         * exists. Otherwise the surface is wiped to transparent with PorterDuff CLEAR under its
         * lock, with the same double isAbleToDraw check and finally-post as drawVolumePath.
         */
        private void clearSurface(WHSurfaceView surfaceView) {
            if (audioProgressBar != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("volume", 0);
                sendMessage(3, bundle);
            }

            if (surfaceView == null) {
                return;
            }

            if (!surfaceView.isAbleToDraw()) {
                return;
            }

            ReentrantLock lock = surfaceView.getLock();
            if (lock == null) {
                return;
            }

            lock.lock();
            try {
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                if (surfaceHolder == null) {
                    return;
                }

                Canvas canvas = surfaceHolder.lockCanvas();
                try {
                    if (!surfaceView.isAbleToDraw()) {
                        return;
                    }

                    if (canvas == null) {
                        return;
                    }

                    //清一下屏
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                } finally {
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Does nothing when no drawer exists, so every path can call it without checking first.
         */
        private void releaseDrawer() {
            if (drawer != null) {
                //解码器的生命周期由this管理，而不是adapter
                drawer.release();
                drawer = null;
            }
        }

        /**
         * Returns the payload to the pool under a key built from the current opId; null packets
         * and packets without a payload are ignored.
         */
        private void releaseData(MediaPacket pending) {
            if (pending != null && pending.payload != null) {
                ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + opId, pending.payload);
            }
        }
    }

    /**
     * <pre>
     *     function :   Text attribute
     * </pre>
     */
    public static class TextAttr {
        //文字位置
        int position = POSITION_CENTER;
        //字体大小
        int textSize = 16;
        //文本颜色
        int textColor = Color.parseColor("#FFFFFF");
        //背景色
        int backgroundColor = Color.TRANSPARENT;
        //文本的内边距
        int paddingLeft = dpToPx(10);//左
        /**
         * Paddings are in pixels; these defaults are converted from dp with SdkContext's context
         * each time a TextAttr is built.
         */
        int paddingTop = dpToPx(0);//上
        int paddingRight = dpToPx(10);//右
        int paddingBottom = dpToPx(10);//下
        //文字内容
        String content;

        /**
         * Goes through the nine-argument constructor, so every field, backgroundColor included,
         * carries over; the dp defaults are computed first and then overwritten.
         */
        TextAttr copy() {
            return new TextAttr(
                    this.content, this.position, this.textSize, this.textColor, this.backgroundColor,
                    this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom
            );
        }

        private int dpToPx(int dp) {
            return ScreenUtil.dp2px(SdkContext.getContext(), dp);
        }

        /**
         * Other fields keep their defaults: center position, 16 sp, white text, transparent
         * background.
         */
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

        /**
         * Leaves backgroundColor at its transparent default.
         */
        public TextAttr(String content, int position, int textSize, int textColor, int paddingLeft, int paddingTop,
                        int paddingRight, int paddingBottom) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        public TextAttr(String content, int position, int textSize, int textColor, int backgroundColor,
                        int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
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
         * Each setter returns this so calls can be chained; there is no setter for
         * backgroundColor.
         */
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

        public TextAttr setContent(String content) {
            this.content = content;
            return this;
        }
    }
}
