/*
 * Lays out a video texture view, a volume display and a text overlay container, then draws into
 * them from a DrawTask queued on a shared draw-thread manager. The volume display is either a thin
 * texture-view strip or a horizontal ProgressBar, chosen at construction. Each DrawTask run first
 * handles queued reset messages, then reads the bound RenderDevice or LockableVolume through weak
 * references. It draws the volume on the strip's canvas and hands video payloads to GLDraw,
 * returning pooled byte arrays whenever a frame is dropped or replaced. Overlay changes from that
 * thread go as numbered messages to TextureHandler, which calls setBlackState, showStateImage,
 * setAudioProgress or clearText on the view. Per-instance flags sit behind small ReentrantLocks,
 * while static fields set the cover, forbidden, loading and audio-mode visuals shared by every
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
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ITextureViewCallback;
import com.wh2007.base.widget.WHTextureView;
import com.wh2007.include.data.MediaPacket;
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
 * The two WHTextureViews report availability, destruction and size changes back through
 * ITextureViewCallback, tagged with the view id. Those callbacks set the flags that the draw
 * thread reads on its next run.
 */
public class WHMediaTexture extends RelativeLayout implements ITextureViewCallback {
    /**
     * Shared id counter. Each constructor adds 2 to it under the class lock, so the first instance
     * gets audio id 2 and video id 3, the second gets 4 and 5, and so on.
     */
    private static int sIdSeed;
    /**
     * Owner key for every lock, unlock and data read on the bound adapters, so each adapter can
     * tell this instance's claims apart from another's.
     */
    public final String TAG = this.toString();
    //-------------视频绘制方式----------
    public static final int DRAW_TYPE_CENTER_CROP = 0;
    public static final int DRAW_TYPE_FIT_XY = 1;
    public static final int DRAW_TYPE_FIT_CENTER = 2;
    //-------------渲染模式----------
    public static final int RENDER_DEFAULT = 0;
    public static final int RENDER_SMALL = 1;
    public static final int RENDER_LARGE = 2;
    //-------------绘制图片标识----------
    public final static int POSITION_LEFT_TOP = 0x0000;
    public final static int POSITION_LEFT_BOTTOM = 0x0001;
    public final static int POSITION_RIGHT_TOP = 0x0002;
    public final static int POSITION_RIGHT_BOTTOM = 0x0003;
    public final static int POSITION_CENTER = 0x0004;
    protected volatile int renderMode = RENDER_DEFAULT;
    /**
     * Set from the surface-size callbacks. Cleared by the draw thread once it has rebuilt its
     * paint objects or redrawn the kept frame.
     */
    protected boolean audioViewChanged = false;//当前的音频View是否发生了变化
    protected boolean paused = false;//暂停
    protected boolean videoPaused = false;//视频的暂停状态
    protected boolean videoViewChanged = false;//当前的视频View是否发生变化
    /**
     * Set in onSurfaceTextureDestroyed and cleared in onSurfaceTextureAvailable. While it is true,
     * drawFrame keeps the frame but releases GLDraw and draws nothing.
     */
    protected boolean videoViewDestroyed = false;//视频View是否销毁
    protected boolean videoDrawCustom = false;//是否使用绘制方式<自定义或全局>
    protected int videoDrawType = DRAW_TYPE_CENTER_CROP;//自定义的绘制方式
    /**
     * -1 means "use the global size". The size getters check this sentinel before falling back to
     * the static value.
     */
    protected int coverImgSize = -1;
    protected int forbidImgSize = -1;
    protected int loadingSize = -1;
    /**
     * State type last shown: 0 cover, 1 forbidden, 2 loading, 3 audio mode, and -1 for none.
     * isCanDraw compares against it to skip reshowing the same state. Both the handler side and
     * the draw thread write it.
     */
    protected int lastDrawState = -1;//上一次绘制的状态
    /**
     * While true, drawFrame drops incoming frames and asks for the black overlay. reset clears it.
     */
    protected boolean videoBlack = false;//黑屏
    //-------------UI视图--------------
    protected WHTextureView audioView;//音频View
    protected ProgressBar audioProgressBar;//音量进度条
    protected WHTextureView videoView;//视频View
    protected RelativeLayout textContainer;//文字容器
    protected ImageView coverImage;//状态图片
    protected View loadingView;//加载View
    protected TextView leftTopText;//左上角文字
    protected TextView leftBottomText;//左下角文字
    protected TextView rightTopText;//右上角文字
    protected TextView rightBottomText;//右下角文字
    protected TextView centerText;//中央文字
    /**
     * Guarded by textLock. clearText() and removeText prune it; the overlay TextViews themselves
     * are changed separately.
     */
    protected List<TextAttr> textAttrs;//文字
    //-------------组件----------
    protected RenderDevice renderAdapter;
    protected LockableVolume audioAdapter;
    //------------handle & runnable--------------
    protected DrawTask drawTask;//绘制任务
    protected String drawTaskKey;//绘制任务的key
    //-------------组件数据来源------------
    protected TextureHandler messageHandler = new TextureHandler(this);
    //-------------------锁--------------------
    protected ReentrantLock pauseLock = new ReentrantLock();//暂停标识锁<防止状态不一致的情况>
    protected ReentrantLock audioViewChangeLock = new ReentrantLock();//同pauseLock
    protected ReentrantLock videoLock = new ReentrantLock();//同pauseLock
    protected ReentrantLock adapterLock = new ReentrantLock();//同pauseLock
    protected ReentrantLock renderModeLock = new ReentrantLock();//同pauseLock
    protected ReentrantLock drawTypeLock = new ReentrantLock();//同pauseLock
    protected ReentrantLock textLock = new ReentrantLock();//同pauseLock
    //--------------绑定UI视图ID-------------
    protected final int audioViewId;
    protected final int videoViewId;
    //-------------图片全局配置------------
    protected static volatile int globalCoverType = 0;//图片类型
    protected static TextAttr globalAudioModeTextAttr = null;
    protected static boolean globalAudioIsoModeOpen = false;//音频隔离是否打开
    protected static int globalDrawVideoType = DRAW_TYPE_CENTER_CROP;
    protected static volatile int globalCoverSize = 32;//图片大小
    protected static volatile int globalForbiddenType = 0;//图片类型
    protected static volatile int globalForbiddenSize = 32;//图片大小
    protected static volatile int globalLoadingType = 0;//图片类型
    protected static volatile int globalLoadingSize = 32;//图片大小
    /**
     * Height in pixels of the volume strip or bar. It is read only in initViews, so a change
     * affects only instances built afterwards.
     */
    protected static int globalAudioHeight = 5;
    protected static volatile int globalCoverImage = 0; //图片资源
    protected static volatile int globalLoadingLayout = 0; //加载布局资源
    protected static int globalVideoForbidImage = 0; //禁用图片资源
    protected static int globalVideoLoadingImage = 0; //加载图片资源
    /**
     * Overlay colour while the black state or a cover is shown. setBlackState(false) swaps it for
     * transparent so video shows through.
     */
    protected static volatile int videoBackgroundColor = Color.BLACK;//视频View背景颜色
    /**
     * Checked once in initViews: nonzero builds a ProgressBar volume display, zero builds the
     * texture-view strip drawn by DrawTask.
     */
    protected static volatile int audioProgressDrawable = 0;//音量进度条背景图,为0时使用内置的音量显示
    //---------------------缺省显示文字-------------------------
    protected static TextAttr globalVideoForbidTextAttr = null; //禁用文字
    protected static TextAttr globalVideoLoadingTextAttr = null; //加载文字
    /**
     * Minimum gap in ms between volume redraws. An update is skipped when elapsed <= delay, so
     * with 200 a change 150 ms after the last draw waits.
     */
    protected static long drawVolumeDelay = 200;//默认200毫秒的音量绘制延时,控制声道绘制频率
    //---------------音频图片锁<防止数据不统一情况>----------
    protected static ReentrantLock loadingImageLock = new ReentrantLock(); //数据锁
    protected static ReentrantLock forbidLock = new ReentrantLock(); //数据锁
    protected static ReentrantLock drawVolumeDelayLock = new ReentrantLock(); //数据锁
    protected static ReentrantLock drawVideoTypeLock = new ReentrantLock(); //数据锁
    protected static ReentrantLock loadingLayoutLock = new ReentrantLock(); //数据锁
    protected static ReentrantLock audioHeightLock = new ReentrantLock(); //数据锁
    protected static ReentrantLock audioModeLock = new ReentrantLock(); //数据锁


    /**
     * 初始化
     *
     * @param context 上下文
     */
    public WHMediaTexture(Context context) {
        super(context);
        // The class lock keeps two constructors on different threads from reading the same seed.
        // Without it two instances could share view ids.
        synchronized (WHMediaTexture.class) {
            audioViewId = sIdSeed += 2;
            videoViewId = audioViewId + 1;
        }
        initViews(context);
        initDrawTask();
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param attrs   attr
     */
    public WHMediaTexture(Context context, AttributeSet attrs) {
        // Same setup as the one-argument constructor, with XML attributes passed to
        // RelativeLayout.
        super(context, attrs);
        synchronized (WHMediaTexture.class) {
            audioViewId = sIdSeed += 2;
            videoViewId = audioViewId + 1;
        }
        initViews(context);
        initDrawTask();
    }

    /**
     * 初始化
     *
     * @param context  上下文
     * @param attrs    attr
     * @param defStyle styleId
     */
    public WHMediaTexture(Context context, AttributeSet attrs, int defStyle) {
        // Same setup as the one-argument constructor, with attributes and a default style.
        super(context, attrs, defStyle);
        synchronized (WHMediaTexture.class) {
            audioViewId = sIdSeed += 2;
            videoViewId = audioViewId + 1;
        }
        initViews(context);
        initDrawTask();
    }

    /**
     * 是否黑屏
     *
     * @return boolean
     */
    private boolean isVideoBlack() {
        videoLock.lock();
        try {
            return videoBlack;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 当前的音频View是否发生了变化
     *
     * @return true:变化;false:未变化;
     */
    private boolean isAudioViewChanged() {
        audioViewChangeLock.lock();
        try {
            return audioViewChanged;
        } finally {
            audioViewChangeLock.unlock();
        }
    }

    /**
     * 当前的视频View是否发生了变化
     *
     * @return true:变化;false:未变化;
     */
    private boolean isVideoViewChanged() {
        videoLock.lock();
        try {
            return videoViewChanged;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 当前的视频View是否销毁
     *
     * @return true:销毁;false:未销毁;
     */
    private boolean isVideoViewDestroyed() {
        // Shares videoLock with videoViewChanged and videoBlack, so the draw thread sees these
        // flags consistently with one another.
        videoLock.lock();
        try {
            return videoViewDestroyed;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 获取默认的声道绘制延时
     *
     * @return 延时
     */
    private static long getDrawVolumeDelay() {
        drawVolumeDelayLock.lock();
        try {
            return drawVolumeDelay;
        } finally {
            drawVolumeDelayLock.unlock();
        }
    }

    /**
     * 获取封面的大小
     *
     * @return 大小
     */
    private int getGlobalCoverSize() {
        // The per-instance size wins unless it is still -1. For example, coverImgSize 48 gives 48,
        // and -1 gives globalCoverSize, which starts at 32.
        return coverImgSize != -1 ? coverImgSize : globalCoverSize;
    }

    /**
     * 获取封面的类型
     *
     * @return 类型
     */
    private static int getGlobalCoverType() {
        return globalCoverType;
    }

    /**
     * 获取禁用图片的大小
     *
     * @return 大小
     */
    private int getGlobalForbiddenSize() {
        return forbidImgSize != -1 ? forbidImgSize : globalForbiddenSize;
    }

    /**
     * 获取禁用图片的类型
     *
     * @return 类型
     */
    private static int getGlobalForbiddenType() {
        return globalForbiddenType;
    }

    /**
     * 获取加载中的大小
     *
     * @return 大小
     */
    private int getGlobalLoadingSize() {
        return loadingSize != -1 ? loadingSize : globalLoadingSize;
    }

    /**
     * 获取加载中的类型
     *
     * @return 类型
     */
    private static int getGlobalLoadingType() {
        return globalLoadingType;
    }

    /**
     * 封面的大小发生变化
     *
     * @param coverSize 封面的大小
     */
    public void setCoverImgSize(int coverSize) {
        // Takes effect the next time showStateImage sizes the cover. Passing -1 returns to the
        // global size.
        coverImgSize = coverSize;
    }

    /**
     * 禁用图片的大小
     *
     * @param forbidSize 禁用图片的大小
     */
    public void setForbidImgSize(int forbidSize) {
        forbidImgSize = forbidSize;
    }

    /**
     * 加载中的大小
     *
     * @param loadingSize 加载中的大小
     */
    public void setLoadingSize(int loadingSize) {
        // The loading layout is sized only when it is first inflated, so this affects the loading
        // image, or a layout not yet created.
        this.loadingSize = loadingSize;
    }

    /**
     * 获取默认的声道高度
     *
     * @return 高度
     */
    public static int getGlobalAudioHeight() {
        // Read at view construction to size the volume strip or bar.
        audioHeightLock.lock();
        try {
            return globalAudioHeight;
        } finally {
            audioHeightLock.unlock();
        }
    }

    /**
     * 获取音频模式的文字属性
     *
     * @return TextAttr
     */
    public static TextAttr getGlobalAudioModeTextAttr() {
        // Creates the default audio-mode label on first use. It returns a copy so callers can edit
        // the result without changing the shared default.
        audioModeLock.lock();
        try {
            if (null == globalAudioModeTextAttr)
                globalAudioModeTextAttr = new TextAttr("语音模式", POSITION_CENTER);
            return globalAudioModeTextAttr.copy();
        } finally {
            audioModeLock.unlock();
        }
    }

    /**
     * 获取默认的图片
     *
     * @return 图片ID
     */
    public static int getGlobalCoverImage() {
        // Unlocked read of a volatile int. handleEmptyData passes this id with state 0.
        return globalCoverImage;
    }

    /**
     * 获取全局的绘制视频类型
     *
     * @return 绘制视频类型
     */
    public static int getGlobalDrawVideoType() {
        // Used by drawFrame whenever the instance has not switched to a custom draw type.
        drawVideoTypeLock.lock();
        try {
            return globalDrawVideoType;
        } finally {
            drawVideoTypeLock.unlock();
        }
    }

    /**
     * 获取默认的禁用图片
     *
     * @return 图片ID
     */
    public static int getGlobalVideoForbidImage() {
        forbidLock.lock();
        try {
            return globalVideoForbidImage;
        } finally {
            forbidLock.unlock();
        }
    }

    /**
     * 获取禁用文字属性
     *
     * @return 禁用文字属性
     */
    public static TextAttr getGlobalVideoForbidTextAttr() {
        // Lazily creates the "Forbidden" default under forbidLock. It returns a copy, as the
        // audio-mode getter does.
        forbidLock.lock();
        try {
            if (null == globalVideoForbidTextAttr)
                globalVideoForbidTextAttr = new TextAttr("Forbidden", POSITION_CENTER);
            return globalVideoForbidTextAttr.copy();
        } finally {
            forbidLock.unlock();
        }
    }

    /**
     * 获取默认的加载图片
     *
     * @return 图片ID
     */
    public static int getGlobalVideoLoadingImage() {
        loadingImageLock.lock();
        try {
            return globalVideoLoadingImage;
        } finally {
            loadingImageLock.unlock();
        }
    }

    /**
     * 获取加载文字属性
     *
     * @return 加载文字属性
     */
    public static TextAttr getGlobalVideoLoadingTextAttr() {
        // Lazily creates the "Loading" default under loadingImageLock and returns a copy.
        loadingImageLock.lock();
        try {
            if (null == globalVideoLoadingTextAttr)
                globalVideoLoadingTextAttr = new TextAttr("Loading", POSITION_CENTER);
            return globalVideoLoadingTextAttr.copy();
        } finally {
            loadingImageLock.unlock();
        }
    }

    /**
     * 音频模式是否打开
     *
     * @return 结果
     */
    public static boolean isGlobalAudiisoModeOpen() {
        // When false, DrawTask.run does not update audioMode from the render device, so audioMode
        // keeps its last value, which is false after a reset.
        audioModeLock.lock();
        try {
            return globalAudioIsoModeOpen;
        } finally {
            audioModeLock.unlock();
        }
    }

    /**
     * 移除当前的图片标识
     */
    public static void removeGlobalCoverImage() {
        // With the image id back at 0, isCanDraw hides the cover and refuses state 0. The size
        // becomes 96, not the initial 32.
        globalCoverType = 0;
        globalCoverImage = 0;
        globalCoverSize = 96;
    }

    /**
     * 设置音频进度条图
     *
     * @param drawableId 图片ID
     */
    public static void setAudioProgressDrawable(int drawableId) {
        // Zero is ignored, so once set the drawable cannot be cleared here. Only instances built
        // afterwards use it.
        if (drawableId == 0) return;

        audioProgressDrawable = drawableId;
    }

    /**
     * 设置默认的声道绘制延时
     *
     * @param delay 延时
     */
    public static void setDrawVolumeDelay(long delay) {
        // Applies to every instance from its next volume update.
        drawVolumeDelayLock.lock();
        try {
            drawVolumeDelay = delay;
        } finally {
            drawVolumeDelayLock.unlock();
        }
    }

    /**
     * 设置默认的声道高度
     *
     * @param height 高度
     */
    public static void setGlobalAudioHeight(int height) {
        // Only affects views built after the call, since initViews reads it once.
        audioHeightLock.lock();
        try {
            globalAudioHeight = height;
        } finally {
            audioHeightLock.unlock();
        }
    }

    /**
     * 设置音频模式的文字属性
     *
     * @param textAttr 文字属性
     * @param isoOpen  音频模式是否打开
     */
    public static void setGlobalAudioModeTextAttr(TextAttr textAttr, boolean isoOpen) {
        // Null becomes the default label. The given object is stored as is, and the getter hands
        // out copies of it.
        if (null == textAttr) textAttr = new TextAttr("语音模式", POSITION_CENTER);
        audioModeLock.lock();
        try {
            globalAudioModeTextAttr = textAttr;
            globalAudioIsoModeOpen = isoOpen;
        } finally {
            audioModeLock.unlock();
        }
    }

    /**
     * 设置默认的图片<封面>
     *
     * @param imgId 图片ID
     */
    public static void setGlobalCoverImage(int imgId) {
        // Zero is ignored. This form keeps the current cover size and resets the type to 0.
        if (imgId == 0) return;

        globalCoverType = 0;
        globalCoverImage = imgId;
    }

    /**
     * 设置默认的图片<封面>
     *
     * @param imgId     图片ID
     * @param coverSize 图片大小
     */
    public static void setGlobalCoverImage(int imgId, int coverSize) {
        // Zero is ignored. This form also sets the shared cover size and marks the type as 2.
        if (imgId == 0) return;

        globalCoverSize = coverSize;
        globalCoverType = 2;
        globalCoverImage = imgId;
    }

    /**
     * 设置全局的绘制视频类型
     */
    public static void setGlobalDrawVideoType(int drawVideoType) {
        // Read per frame, so a new value counts as a draw-type change and rebuilds GLDraw on the
        // next drawn frame of every non-custom instance.
        drawVideoTypeLock.lock();
        try {
            globalDrawVideoType = drawVideoType;
        } finally {
            drawVideoTypeLock.unlock();
        }
    }

    /**
     * 设置默认的禁用图片标识
     *
     * @param imgId 图片ID
     */
    public static void setGlobalVideoForbidImage(int imgId) {
        // Zero is ignored. drawFrame passes this id with state 1 while rendering is forbidden.
        if (imgId == 0) return;

        forbidLock.lock();
        try {
            globalVideoForbidImage = imgId;
        } finally {
            forbidLock.unlock();
        }
    }

    /**
     * 设置默认的禁用图片标识
     *
     * @param imgId   图片ID
     * @param imgSize 图片大小
     */
    public static void setGlobalVideoForbidImage(int imgId, int imgSize) {
        // Updates size, type and image together under forbidLock so readers holding that lock see
        // a matching set.
        if (imgId == 0) return;

        forbidLock.lock();
        try {
            globalForbiddenSize = imgSize;
            globalForbiddenType = 2;
            globalVideoForbidImage = imgId;
        } finally {
            forbidLock.unlock();
        }
    }

    /**
     * 设置禁用文字属性
     *
     * @param textAttr 禁用文字属性
     */
    public static void setGlobalVideoForbidTextAttr(TextAttr textAttr) {
        // Null becomes the "Forbidden" default. The object is stored without copying.
        if (null == textAttr) textAttr = new TextAttr("Forbidden", POSITION_CENTER);
        forbidLock.lock();
        try {
            globalVideoForbidTextAttr = textAttr;
        } finally {
            forbidLock.unlock();
        }
    }

    /**
     * 设置默认的加载图片标识
     *
     * @param imgId 图片ID
     */
    public static void setGlobalVideoLoadingImage(int imgId) {
        // Zero is ignored. drawFrame passes this id with state 2 while the task is idle.
        if (imgId == 0) return;

        loadingImageLock.lock();
        try {
            globalVideoLoadingImage = imgId;
        } finally {
            loadingImageLock.unlock();
        }
    }

    /**
     * 设置默认的加载图片标识
     *
     * @param imgId   图片ID
     * @param imgSize 图片大小
     */
    public static void setGlobalVideoLoadingImage(int imgId, int imgSize) {
        // Also sets the loading size, which is shared with the loading layout.
        if (imgId == 0) return;

        loadingImageLock.lock();
        try {
            globalLoadingSize = imgSize;
            globalLoadingType = 2;
            globalVideoLoadingImage = imgId;
        } finally {
            loadingImageLock.unlock();
        }
    }

    /**
     * 设置默认的加载布局
     *
     * @param layout 加载布局
     * @param sIze   加载布局大小
     */
    public static void setGlobalVideoLoadingLayout(int layout, int sIze) {
        // A nonzero layout makes state 2 inflate this layout instead of showing an image, even
        // when the loading image id is 0. The size is shared with the image variant.
        if (layout == 0) return;

        loadingLayoutLock.lock();
        try {
            globalLoadingLayout = layout;
            globalLoadingSize = sIze;
        } finally {
            loadingLayoutLock.unlock();
        }
    }

    /**
     * 设置加载文字属性
     *
     * @param textAttr 加载文字属性
     */
    public static void setGlobalVideoLoadingTextAttr(TextAttr textAttr) {
        // Null becomes the "Loading" default, stored under loadingImageLock.
        if (null == textAttr) textAttr = new TextAttr("Loading", POSITION_CENTER);
        loadingImageLock.lock();
        try {
            globalVideoLoadingTextAttr = textAttr;
        } finally {
            loadingImageLock.unlock();
        }
    }

    /**
     * 设置视频View的背景颜色
     *
     * @param color 颜色
     */
    public static void setVideoBackgroundColor(int color) {
        // Applied the next time setBlackState(true) or the cover branch of showStateImage runs;
        // views already showing keep their colour until then.
        videoBackgroundColor = color;
    }

    /**
     * 当前的音频View是否发生了变化
     *
     * @param viewChanged 是否发生变化
     */
    private void setAudioViewChange(boolean viewChanged) {
        // Set by the size callback and reset by drawVolume after it drops its cached paint
        // objects.
        audioViewChangeLock.lock();
        try {
            audioViewChanged = viewChanged;
        } finally {
            audioViewChangeLock.unlock();
        }
    }

    /**
     * 当前的视频View是否发生了变化
     *
     * @param viewChanged 是否发生变化
     */
    private void setVideoViewChange(boolean viewChanged) {
        // Set by the size callback. drawFrame clears it after a successful draw.
        videoLock.lock();
        try {
            videoViewChanged = viewChanged;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 当前的视频View是否销毁
     *
     * @param viewDestroyed 是否销毁
     */
    private void setVideoViewDestroy(boolean viewDestroyed) {
        videoLock.lock();
        try {
            videoViewDestroyed = viewDestroyed;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 发送状态图片消息
     *
     * @param type  状态类型
     * @param imgId 图片ID
     */
    private void sendImageMessage(int type, int imgId) {
        // Message 2 reaches TextureHandler, which calls showStateImage(imgId, type). Calling
        // through the handler lets the draw thread avoid touching views itself.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("imgId", imgId);
        sendMessage(2, bundle);
    }

    /**
     * 清除所有的文字
     */
    public void clearText() {
        // Empties only the attribute list. Visible TextViews are hidden per position with
        // clearText(int).
        textLock.lock();
        try {
            textAttrs.clear();
        } finally {
            textLock.unlock();
        }
    }

    /**
     * 绘制文字中心
     *
     * @param text 文字
     */
    public void drawCenter(String text) {
        // Null or empty text is ignored. To hide the centre text use clearText(POSITION_CENTER) or
        // drawText with empty content.
        if (TextUtils.isEmpty(text)) return;

        drawText(new TextAttr(text, POSITION_CENTER));
    }

    /**
     * 绘制文字中心
     *
     * @param text     文字
     * @param textSize 文字大小
     */
    public void drawCenter(String text, int textSize) {
        if (TextUtils.isEmpty(text)) return;

        drawText(new TextAttr(text, POSITION_CENTER, textSize));
    }

    /**
     * 绘制左下角文字
     *
     * @param text 文字
     */
    public void drawLeftBottom(String text) {
        if (TextUtils.isEmpty(text)) return;

        drawText(new TextAttr(text, POSITION_LEFT_BOTTOM));
    }

    /**
     * 绘制左上角文字
     *
     * @param text 文字
     */
    public void drawLeftTop(String text) {
        if (TextUtils.isEmpty(text)) return;

        drawText(new TextAttr(text, POSITION_LEFT_TOP));
    }

    /**
     * 绘制右下角文字
     *
     * @param text 文字
     */
    public void drawRightBottom(String text) {
        if (TextUtils.isEmpty(text)) return;

        drawText(new TextAttr(text, POSITION_RIGHT_BOTTOM));
    }

    /**
     * 绘制右上角文字
     *
     * @param text 文字
     */
    public void drawRightTop(String text) {
        if (TextUtils.isEmpty(text)) return;

        drawText(new TextAttr(text, POSITION_RIGHT_TOP));
    }

    /**
     * 绘制文字
     *
     * @param textAttr 文字属性
     */
    public void drawText(TextAttr textAttr) {
        // Creates or updates the TextView for textAttr.position; it touches views, so call it
        // where views may be changed. showStateImage reaches it through TextureHandler.
        if (null == textAttr) return;

        final int position = textAttr.position;
        final TextView textView = getTextView(position);
        // Empty content hides the existing view for that position instead of creating one. If no
        // view exists yet, nothing happens.
        if (TextUtils.isEmpty(textAttr.content)) {
            if (null == textView) return;
            textView.setVisibility(GONE);
            return;
        } else {
            if (null != textView) textView.setVisibility(VISIBLE);
        }
        // Built fresh on every call. POSITION_LEFT_TOP needs no rule because RelativeLayout places
        // children at the top-left by default.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (position) {
            case POSITION_LEFT_TOP:
                break;
            case POSITION_LEFT_BOTTOM:
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                break;
            case POSITION_RIGHT_BOTTOM:
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                break;
            case POSITION_RIGHT_TOP:
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                break;
            case POSITION_CENTER:
                layoutParams.addRule(CENTER_IN_PARENT);
                break;
        }
        // The first call for a position creates a single-line TextView, adds it to textContainer
        // and stores it through setTextView. Later calls reuse that view.
        if (null == textView) {
            TextView textView2 = new TextView(getContext());
            textView2.setGravity(Gravity.CENTER_VERTICAL);
            // Padding is in pixels as computed by TextAttr. TextView.setTextSize(float) takes the
            // size in sp.
            textView2.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView2.setLayoutParams(layoutParams);
            textView2.setMaxLines(1);
            textContainer.addView(textView2);
            textView2.setText(textAttr.content);
            //文本颜色
            textView2.setTextColor(textAttr.textColor);
            //设置字体大小
            textView2.setTextSize(textAttr.textSize);
            setTextView(position, textView2);
        } else {
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(layoutParams);
            // The container is invalidated after new layout params so the repositioned child is
            // redrawn.
            textContainer.invalidate();
            textView.setVisibility(VISIBLE);
            textView.setText(textAttr.content);
            //文本颜色
            textView.setTextColor(textAttr.textColor);
            //设置字体大小
            textView.setTextSize(textAttr.textSize);
            setTextView(position, textView);
        }
    }

    /**
     * 获取渲染模式
     *
     * @return 渲染模式
     */
    public int getRenderMode() {
        // Only read when a render adapter is bound, as the second argument to lock.
        renderModeLock.lock();
        try {
            return renderMode;
        } finally {
            renderModeLock.unlock();
        }
    }

    /**
     * 获取自定义的视频绘制规则
     *
     * @return value
     */
    public int getVideoDrawType() {
        drawTypeLock.lock();
        try {
            return videoDrawType;
        } finally {
            drawTypeLock.unlock();
        }
    }

    /**
     * 隐藏音频View
     */
    public void hideAudioView() {
        // Only one of the two exists, depending on audioProgressDrawable, hence the null checks.
        if (null != audioView) audioView.setVisibility(View.GONE);
        if (null != audioProgressBar) audioProgressBar.setVisibility(View.GONE);
    }

    /**
     * 隐藏
     */
    public void hideTextView() {
        textContainer.setVisibility(GONE);
    }

    /**
     * 隐藏视频View
     */
    public void hideVideoView() {
        videoView.setVisibility(View.GONE);
    }

    /**
     * 绘制是否允许渲染界面
     *
     * @param imageId 图片ID
     * @param state   state
     * @return result
     */
    public boolean isCanDraw(int imageId, int state) {
        // Decides on the handler side whether showStateImage should redraw. Image id 0 hides the
        // cover and refuses, unless this is state 2 with a loading layout. It refuses when the
        // state equals lastDrawState. Otherwise it sets the black overlay, records the state and
        // returns true. For example, loading with a layout: the first call with lastDrawState -1
        // returns true, and a repeat with 2 returns false.
        if (imageId == 0) {//图片为空时
            if (state != 2 || globalLoadingLayout == 0) {//非loading布局时
                if (null != coverImage) coverImage.setVisibility(View.GONE);
                return false;
            } else {//loading布局时
                // If the cover is hidden, this posts a black message so the overlay shows again
                // even when the state repeats and the method returns false.
                if (null != coverImage && coverImage.getVisibility() == GONE) sendBlackMessage(true);
            }
        } else {//有图片时
            if (null != coverImage && coverImage.getVisibility() == GONE) sendBlackMessage(true);
        }

        if (lastDrawState == state) return false;

        // Runs before lastDrawState changes, so setBlackState's switch still sees the previous
        // state.
        setBlackState(true);
        lastDrawState = state;
        return true;
    }

    /**
     * 是否处于暂停状态
     *
     * @return result
     */
    public boolean isPause() {
        pauseLock.lock();
        try {
            return paused;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * 获取是否使用自定义的视频绘制规则
     *
     * @return value
     */
    public boolean isVideoDrawCustom() {
        drawTypeLock.lock();
        try {
            return videoDrawCustom;
        } finally {
            drawTypeLock.unlock();
        }
    }

    /**
     * 视频是否处于暂停状态
     *
     * @return result
     */
    public boolean isVideoPause() {
        videoLock.lock();
        try {
            return videoPaused;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 当可以使用surfaceTexture
     *
     * @param viewId         viewId
     * @param surfaceTexture surfaceTexture
     * @param width          宽
     * @param height         高
     */
    @Override
    public void onSurfaceTextureAvailable(int viewId, SurfaceTexture surfaceTexture, int width, int height) {
        // Only the video view matters here. The audio strip has no destroyed flag.
        if (viewId == videoViewId) setVideoViewDestroy(false);
    }

    /**
     * 当surfaceTexture不可使用时
     *
     * @param viewId         viewId
     * @param surfaceTexture surfaceTexture
     */
    @Override
    public void onSurfaceTextureDestroyed(int viewId, SurfaceTexture surfaceTexture) {
        // From now on drawFrame releases GLDraw instead of drawing, until the surface is available
        // again.
        if (viewId == videoViewId) setVideoViewDestroy(true);
    }

    /**
     * 同步下一帧的显示内容
     *
     * @param viewId         viewId
     * @param surfaceTexture surfaceTexture
     */
    @Override
    public void onSurfaceTextureUpdated(int viewId, SurfaceTexture surfaceTexture) {
    }

    /**
     * 当surfaceTexture大小发生变化
     *
     * @param viewId         viewId
     * @param surfaceTexture surfaceTexture
     * @param width          宽
     * @param height         高
     */
    @Override
    public void onSurfaceTextureSizeChanged(int viewId, SurfaceTexture surfaceTexture, int width, int height) {
        // The audio flag makes drawVolume rebuild its paint objects. The video flag makes
        // drawFrame redraw the kept frame even while paused.
        if (viewId == audioViewId) {
            setAudioViewChange(true);
        } else if (viewId == videoViewId) {
            setVideoViewChange(true);
        }
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // The render adapter is unlocked and the task stopped under adapterLock, so a concurrent
        // setAdapters cannot queue a new task mid-release.
        adapterLock.lock();
        try {
            if (null != renderAdapter) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }
            if (null != drawTask) {
                // Needs the key from queueDrawTask. drawTask is set to null afterwards so no later
                // call posts messages to it.
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskKey, drawTask);
                drawTask = null;
            }
        } finally {
            adapterLock.unlock();
        }

        if (null != messageHandler) messageHandler.quit();

        // reset runs after the task is stopped, so no draw run overwrites the cleared flags. The
        // callbacks are removed last, so surface events stop reaching this view.
        reset();
        if (null != audioView) audioView.removeCallback(this);
        if (null != videoView) videoView.removeCallback(this);
    }

    /**
     * 释放音频组件
     *
     * @param callReset 是否调用reset
     */
    public void removeAudioAdapter(boolean callReset) {
        // Unlocks the audio source and points the task at nothing. setRenderTarget(null) also
        // clears the audio reference.
        adapterLock.lock();
        try {
            if (null != audioAdapter) {
                audioAdapter.unlock(TAG);
                audioAdapter = null;
            }
            if (null != drawTask) {
                drawTask.setRenderTarget(null);

                //通知绘制任务重置
                Message obtainMessage = drawTask.obtainMessage();
                obtainMessage.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(obtainMessage);
            }
        } finally {
            adapterLock.unlock();
        }
        if (callReset) reset();
    }

    /**
     * 释放渲染组件
     *
     * @param callReset 是否调用reset
     */
    public void removeRenderAdapter(boolean callReset) {
        // Besides unlocking the render source, this blanks and hides all five overlay texts. It
        // does this under adapterLock, so these view changes happen on the caller's thread.
        adapterLock.lock();
        try {
            if (null != renderAdapter) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }
            if (null != leftBottomText) {
                leftBottomText.setText("");
                leftBottomText.setVisibility(GONE);
            }
            if (null != leftTopText) {
                leftTopText.setText("");
                leftTopText.setVisibility(GONE);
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
            // Same reset request as in removeAudioAdapter: no source is polled afterwards, and the
            // next run clears GL state, the strip and the centre text.
            if (null != drawTask) {
                drawTask.setRenderTarget(null);

                //通知绘制任务重置
                Message obtainMessage = drawTask.obtainMessage();
                obtainMessage.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(obtainMessage);
            }
        } finally {
            adapterLock.unlock();
        }
        if (callReset) reset();
    }

    /**
     * 移除指定位置的文字
     *
     * @param position 位置标识
     */
    public void removeText(int position) {
        // Only prunes the attribute list. The matching TextView stays as it is.
        textLock.lock();
        try {
            removeTextAttrs(position);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * 重置所有配置
     */
    public void reset() {
        // Clears every per-instance flag. Setting lastDrawState to -1 makes the next
        // showStateImage draw even a repeated state, and the last call hides the centre text view.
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
     * 设置音频组件
     *
     * @param audioAdapter 音频组件
     */
    public void setAudioAdapter(LockableVolume audioAdapter) {
        // Binds the audio source and resets this view's state.
        setAudioAdapter(audioAdapter, true);
    }

    /**
     * 设置音频组件
     *
     * @param audioAdapter 音频组件
     * @param callReset    是否调用reset
     */
    public void setAudioAdapter(LockableVolume audioAdapter, boolean callReset) {
        // Null is rejected because setAdapters would read null as "unbind all". Use
        // removeAudioAdapter for that.
        if (null == audioAdapter) {
            throw new NullPointerException("AudioAdapter can't be null !");
        }
        setAdapters(audioAdapter, null, callReset);
    }

    /**
     * 设置是否暂停标识
     *
     * @param pause 是否暂停
     */
    public void setPause(boolean pause) {
        // While set, DrawTask.run returns at once, so queued reset messages and frames wait until
        // it is cleared.
        pauseLock.lock();
        try {
            paused = pause;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * 设置圆角
     *
     * @param radius the int
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setRadius(final int radius) {
        // The video view rounds itself on any API level. Outline clipping of the text overlay
        // needs Lollipop, so older versions skip it.
        if (null != videoView) videoView.setRadius(radius);
        if (!DeviceUtil.isAndroidLOLLIPOP()) return;

        if (null != textContainer) {
            // The outline reads the view's current size each time it is asked for, so the rounded
            // clip follows later resizes.
            textContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    final int leftMargin = 0;
                    final int topMargin = 0;
                    // The outline is the container's full size placed at 0,0, whatever part of it
                    // is visible.
                    Rect selfRect = new Rect(leftMargin, topMargin, view.getWidth() - leftMargin, view.getHeight() - topMargin);

                    outline.setRoundRect(selfRect, radius);
                }
            });
            textContainer.setClipToOutline(true);
        }
    }

    /**
     * 设置渲染组件
     *
     * @param renderAdapter 渲染组件
     */
    public void setRenderAdapter(RenderDevice renderAdapter) {
        // Binds the render source and resets this view's state.
        setRenderAdapter(renderAdapter, true);
    }

    /**
     * 设置渲染组件
     *
     * @param renderAdapter 渲染组件
     * @param callReset     是否调用reset
     */
    public void setRenderAdapter(RenderDevice renderAdapter, boolean callReset) {
        // Null is rejected for the same reason as in setAudioAdapter. Use removeRenderAdapter to
        // unbind.
        if (null == renderAdapter) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }
        setAdapters(null, renderAdapter, callReset);
    }

    /**
     * 设置渲染模式
     *
     * @param renderMode 标识value
     */
    public void setRenderMode(int renderMode) {
        // The new mode is used the next time a different render adapter is bound.
        renderModeLock.lock();
        try {
            this.renderMode = renderMode;
        } finally {
            renderModeLock.unlock();
        }
    }

    /**
     * 设置是否黑屏
     *
     * @param videoBlack the boolean
     */
    public void setVideoBlack(boolean videoBlack) {
        // While true, drawFrame drops frames and posts the black overlay. It stays set until
        // cleared here or by reset.
        videoLock.lock();
        try {
            this.videoBlack = videoBlack;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 设置是否使用自定义的视频绘制规则
     *
     * @param videoDrawCustom 标识value
     */
    public void setVideoDrawCustom(boolean videoDrawCustom) {
        drawTypeLock.lock();
        try {
            this.videoDrawCustom = videoDrawCustom;
        } finally {
            drawTypeLock.unlock();
        }
    }

    /**
     * 设置自定义的视频绘制规则
     *
     * @param videoDrawType the int
     */
    public void setVideoDrawType(int videoDrawType) {
        // Also switches the instance to its own draw type. Call setVideoDrawCustom(false) to
        // return to the global one.
        drawTypeLock.lock();
        try {
            this.videoDrawType = videoDrawType;
            videoDrawCustom = true;
        } finally {
            drawTypeLock.unlock();
        }
    }

    /**
     * 设置视频是否暂停标识<仅对视频而言>
     *
     * @param pause 是否暂停
     */
    public void setVideoPause(boolean pause) {
        // Pauses only the video: volume still draws. drawFrame keeps pendingData and redraws it if
        // the view changes.
        videoLock.lock();
        try {
            videoPaused = pause;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 设置状态
     *
     * @param visibility visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Children are set explicitly as well, so they follow this view's visibility. The optional
        // audio views are checked for null.
        super.setVisibility(visibility);
        videoView.setVisibility(visibility);
        if (null != audioView) audioView.setVisibility(visibility);
        if (null != audioProgressBar) audioProgressBar.setVisibility(visibility);
        textContainer.setVisibility(visibility);
    }

    /**
     * 显示
     */
    public void showAudioView() {
        if (null != audioView) audioView.setVisibility(View.VISIBLE);
        if (null != audioProgressBar) audioProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 显示
     */
    public void showTextView() {
        textContainer.setVisibility(VISIBLE);
    }

    /**
     * 开始
     */
    public void start() {
        // Turns surface work on for both texture views; stop turns it off again. Either view may
        // be missing, hence the null checks.
        if (null != audioView) audioView.setIsSurfaceWorking(true);
        if (null != videoView) videoView.setIsSurfaceWorking(true);
    }

    /**
     * 停止
     */
    public void stop() {
        if (null != audioView) audioView.setIsSurfaceWorking(false);
        if (null != videoView) videoView.setIsSurfaceWorking(false);
    }

    /**
     * 初始化音频视频
     *
     * @param context 上下文
     */
    protected void initViews(Context context) {
        // Builds one of two layouts. With a progress drawable, video and text fill the parent and
        // the bar is added last, so it lies over their top edge. Otherwise a texture-view strip
        // sits at the top, and video and text go BELOW it by audioViewId. The text container is
        // added after the video, so the overlay covers it.
        videoView = new WHTextureView(context);
        textContainer = new RelativeLayout(context);
        videoView.setId(videoViewId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.addCallback(this);
        if (audioProgressDrawable != 0) {
            audioProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            audioProgressBar.setId(audioViewId);
            // The maximum matches the volume range 0 to 32767 that drawVolume also scales by.
            audioProgressBar.setMax(Short.MAX_VALUE);
            audioProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            audioProgressBar.setProgressDrawable(getResources().getDrawable(audioProgressDrawable));
            audioProgressBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getGlobalAudioHeight()));

            videoView.setLayoutParams(layoutParams);
            textContainer.setLayoutParams(textLayoutParams);

            addView(videoView);
            addView(textContainer);
            addView(audioProgressBar);
        } else {
            // In this branch audioProgressBar stays null, so volume reaches the screen only
            // through DrawTask's canvas drawing on this strip.
            audioView = new WHTextureView(context);
            audioView.setId(audioViewId);
            audioView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getGlobalAudioHeight()));
            audioView.addCallback(this);

            layoutParams.addRule(RelativeLayout.BELOW, audioViewId);
            videoView.setLayoutParams(layoutParams);

            textLayoutParams.addRule(RelativeLayout.BELOW, audioViewId);
            textContainer.setLayoutParams(textLayoutParams);

            addView(audioView);
            addView(videoView);
            addView(textContainer);
        }
    }

    /**
     * 初始化绘图器
     */
    protected void initDrawTask() {
        // Runs after initViews. The task starts with no render target and is queued at once;
        // drawTaskKey is kept for release.
        textAttrs = new LinkedList<>();

        adapterLock.lock();
        try {
            drawTask = new DrawTask(null);
            drawTaskKey = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
        } finally {
            adapterLock.unlock();
        }
    }

    /**
     * 清除指定位置的文字
     *
     * @param position 位置标识
     */
    public void clearText(int position) {
        // Unknown positions and positions never drawn have no view, so nothing happens for them.
        TextView textView = getTextView(position);
        if (null == textView) return;

        textView.setText("");
        textView.setVisibility(GONE);
    }

    /**
     * 获取TextView容器
     *
     * @param position 标识
     * @return TextView容器
     */
    private TextView getTextView(int position) {
        // Returns null for a position outside the five constants, or one whose view has not been
        // created yet.
        TextView textView = null;
        switch (position) {
            case POSITION_LEFT_TOP:
                textView = leftTopText;
                break;
            case POSITION_LEFT_BOTTOM:
                textView = leftBottomText;
                break;
            case POSITION_RIGHT_BOTTOM:
                textView = rightBottomText;
                break;
            case POSITION_RIGHT_TOP:
                textView = rightTopText;
                break;
            case POSITION_CENTER:
                textView = centerText;
                break;
        }
        return textView;
    }

    /**
     * 设置TextView容器
     *
     * @param position 标识
     * @param textView TextView
     */
    private void setTextView(int position, TextView textView) {
        switch (position) {
            case POSITION_LEFT_TOP:
                leftTopText = textView;
                break;
            case POSITION_LEFT_BOTTOM:
                leftBottomText = textView;
                break;
            case POSITION_RIGHT_BOTTOM:
                rightBottomText = textView;
                break;
            case POSITION_RIGHT_TOP:
                rightTopText = textView;
                break;
            case POSITION_CENTER:
                centerText = textView;
                break;
        }
    }

    /**
     * 移除指定位置的文字
     *
     * @param position 位置标识
     */
    private void removeTextAttrs(int position) {
        // The caller holds textLock. Null entries are dropped as well as those matching the
        // position.
        Iterator<TextAttr> textAttrIterator = textAttrs.iterator();
        TextAttr textAttr;
        while (textAttrIterator.hasNext()) {
            textAttr = textAttrIterator.next();
            if (null == textAttr) {
                textAttrIterator.remove();
            } else if (textAttr.position == position) {
                textAttrIterator.remove();
            }
        }
    }

    /**
     * 设置渲染组件
     *
     * @param audioAdapter  音频组件
     * @param renderAdapter 渲染组件
     * @param callReset     是否调用reset
     */
    private void setAdapters(LockableVolume audioAdapter, RenderDevice renderAdapter, boolean callReset) {
        // Four cases. With only an audio adapter: the old sources are unlocked, the task is
        // pointed at audio and reset, and the new audio adapter is locked. With no adapter, the
        // task is cleared; the public setters never pass two nulls. With a different render
        // adapter: both old sources are unlocked, black is posted, and the task is retargeted or
        // recreated, then the new one is locked with the render mode. With the same render
        // adapter, nothing changes and reset is skipped.
        adapterLock.lock();
        try {
            if (null == renderAdapter) {
                if (null != this.renderAdapter) {
                    this.renderAdapter.unlock(TAG);
                    this.renderAdapter = null;
                }

                if (null != audioAdapter) {
                    // The same audio adapter passed twice is unlocked here and then locked again
                    // below.
                    if (null != this.audioAdapter) {
                        this.audioAdapter.unlock(TAG);
                        this.audioAdapter = null;
                    }

                    if (null != drawTask) {
                        drawTask.setAudioTarget(audioAdapter);

                        //通知绘制任务重置
                        Message obtainMessage = drawTask.obtainMessage();
                        obtainMessage.what = 0;
                        drawTask.clearMessages();
                        drawTask.enqueueMessage(obtainMessage);
                    }

                    //设置数据来源
                    this.audioAdapter = audioAdapter;
                    this.audioAdapter.lock(TAG);
                } else {
                    if (null != drawTask) {
                        drawTask.setRenderTarget(null);
                        drawTask.setAudioTarget(null);

                        //通知绘制任务重置
                        Message obtainMessage = drawTask.obtainMessage();
                        obtainMessage.what = 0;
                        drawTask.clearMessages();
                        drawTask.enqueueMessage(obtainMessage);
                    }
                }
            } else if (this.renderAdapter != renderAdapter) {
                if (null != this.audioAdapter) {
                    this.audioAdapter.unlock(TAG);
                    this.audioAdapter = null;
                }
                if (null != this.renderAdapter) {
                    this.renderAdapter.unlock(TAG);
                    this.renderAdapter = null;
                }

                // Posts the black overlay so the old source's last frame stays covered until
                // drawFrame posts sendBlackMessage(false) for new data.
                sendBlackMessage(true);
                // drawTask is null only after release. A new task is then queued and its key
                // replaces the old one.
                if (null == drawTask) {
                    drawTask = new DrawTask(renderAdapter);
                    drawTaskKey = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
                } else {
                    drawTask.setRenderTarget(renderAdapter);

                    //通知绘制任务重置
                    Message obtainMessage = drawTask.obtainMessage();
                    obtainMessage.what = 0;
                    drawTask.clearMessages();
                    drawTask.enqueueMessage(obtainMessage);
                }

                //设置数据来源
                this.renderAdapter = renderAdapter;
                // Locks with the render mode current at binding time.
                this.renderAdapter.lock(TAG, getRenderMode());
            } else {
                // Rebinding the current render adapter keeps all state, so the caller's reset
                // request is dropped.
                callReset = false;//取消reset
            }
        } finally {
            adapterLock.unlock();
        }

        //重置
        if (callReset) reset();
    }

    /**
     * 视图状态
     *
     * @param stateType 状态类型<0:封面;1:禁用;其它:加载>
     * @return 视图大小
     */
    protected int getStateSize(int stateType) {
        // Type 0 gives the cover size and 1 the forbidden size. Every other type, including 2
        // (loading) and 3 (audio mode), gives the loading size.
        int stateSize = 0;
        switch (stateType) {
            case 0:
                stateSize = getGlobalCoverSize();
                break;
            case 1:
                stateSize = getGlobalForbiddenSize();
                break;
            default:
                stateSize = getGlobalLoadingSize();
                break;
        }
        return stateSize;
    }

    /**
     * 设置状态图
     *
     * @param imageId   状态图
     * @param stateType 状态类型
     */
    protected void showStateImage(int imageId, int stateType) {
        // Runs from TextureHandler. Three branches: loading with a layout inflates the layout;
        // audio mode shows the label; every other case, namely cover, forbidden, or loading
        // without a layout, shows imageId in the cover ImageView.
        if (!isCanDraw(imageId, stateType)) return;

        if (stateType == 2 && globalLoadingLayout != 0) {//loading
            if (null == loadingView) {
                loadingView = new ProgressBar(getContext());
                // The layout is sized only here, on first inflation. Later calls just re-add the
                // centre rule, so a later loading-size change does not reach it.
                loadingView = LayoutInflater.from(getContext()).inflate(globalLoadingLayout, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getStateSize(stateType), getStateSize(stateType));
                layoutParams.addRule(CENTER_IN_PARENT);
                loadingView.setLayoutParams(layoutParams);
                textContainer.addView(loadingView);
            } else {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) loadingView.getLayoutParams();
                layoutParams.addRule(CENTER_IN_PARENT);
                loadingView.setLayoutParams(layoutParams);
            }
            loadingView.setVisibility(VISIBLE);
            if (null != coverImage) coverImage.setVisibility(GONE);
        } else if (stateType == 3) {//音频模式
            if (null != coverImage) coverImage.setVisibility(GONE);
            if (null != loadingView) loadingView.setVisibility(GONE);
            // The label is the shared audio-mode text, passed through drawText at its own
            // position.
            drawText(getGlobalAudioModeTextAttr());
        } else {
            if (null == coverImage) {
                coverImage = new ImageView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getStateSize(stateType), getStateSize(stateType));
                layoutParams.addRule(CENTER_IN_PARENT);
                coverImage.setLayoutParams(layoutParams);
                textContainer.addView(coverImage);
            } else {
                // The existing cover is resized on every call, because cover, forbidden and
                // loading may use different sizes.
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) coverImage.getLayoutParams();
                layoutParams.width = getStateSize(stateType);
                layoutParams.height = getStateSize(stateType);
                layoutParams.addRule(CENTER_IN_PARENT);
                coverImage.setLayoutParams(layoutParams);
            }
            if (null != loadingView) loadingView.setVisibility(GONE);
            coverImage.setVisibility(VISIBLE);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The background colour is set so a cover with transparent areas sits on the video
            // background colour, not on the last video frame.
            textContainer.setBackgroundColor(videoBackgroundColor);
            coverImage.setImageResource(imageId);
        }
    }

    /**
     * 设置进度条进度<0~32767>
     *
     * @param progress 进度
     */
    protected void setAudioProgress(int progress) {
        // In strip mode there is no bar, so volume only reaches the screen through DrawTask's
        // canvas drawing.
        if (null == audioProgressBar) return;
        audioProgressBar.setProgress(progress);
    }

    /**
     * 设置黑屏标识
     *
     * @param isBlack 是否黑屏
     */
    protected void setBlackState(boolean isBlack) {
        // Black shows the background color and the state view for lastDrawState: the loading view
        // for 2 with a loading layout, no cover for 3, the cover otherwise. Not black makes the
        // overlay transparent and hides the cover and loading views so the video shows through.
        if (isBlack) {
            textContainer.setBackgroundColor(videoBackgroundColor);
            // A hidden cover is reshown first; the switch below can hide it again for states 2 and
            // 3.
            if (null != coverImage && coverImage.getVisibility() == GONE) {
                coverImage.setVisibility(VISIBLE);
            }
            switch (lastDrawState) {
                case 2://loading
                    if (0 == globalLoadingLayout) break;
                    if (null != loadingView && loadingView.getVisibility() == GONE) {
                        loadingView.setVisibility(VISIBLE);
                    }
                    if (null != coverImage) coverImage.setVisibility(GONE);
                    break;
                case 3://音频模式
                    if (null != coverImage) coverImage.setVisibility(GONE);
                    break;
                default:
                    break;
            }
        } else {
            textContainer.setBackgroundColor(Color.TRANSPARENT);

            if (null != coverImage && coverImage.getVisibility() == VISIBLE) {
                coverImage.setVisibility(GONE);
            }
            if (null != loadingView && loadingView.getVisibility() == VISIBLE) {
                loadingView.setVisibility(GONE);
            }
        }
    }

    /**
     * 发送黑屏消息
     *
     * @param isBlack 标识
     */
    private void sendBlackMessage(boolean isBlack) {
        // Message 1 runs setBlackState on the handler side. drawFrame posts it every time it draws
        // or skips, so the overlay follows the latest state.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBlack", isBlack);
        sendMessage(1, bundle);
    }

    /**
     * 发送Handler消息
     *
     * @param type   消息类型
     * @param bundle bundle参数
     */
    private void sendMessage(int type, Bundle bundle) {
        // A missing bundle leaves the message without data; TextureHandler then ignores codes 1 to
        // 4.
        Message message = messageHandler.obtainMessage();
        message.what = type;
        if (null != bundle) message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * 文字属性
     */
    public static class TextAttr {
        /**
         * Field initialisers run before any constructor body, so the paddings are converted for
         * every new TextAttr, copy() included, even when the constructor overwrites them.
         */
        int position = POSITION_CENTER;//文字位置
        int textSize = 16;//文字大小
        int textColor = Color.parseColor("#FFFFFF");//文字颜色,白色
        int backgroundColor = Color.TRANSPARENT;//背景颜色,透明
        int paddingLeft = toDp(10);//左填充
        int paddingTop = toDp(0);//上填充
        int paddingRight = toDp(10);//右填充
        int paddingBottom = toDp(10);//下填充
        String content;//文字内容

        /**
         * Keeps the default position, size, colour and padding.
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
         * The only constructor that takes backgroundColor. copy() uses it so every field is
         * carried over.
         */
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

        /**
         * Gives a separate instance with the same field values. The global getters use it so
         * shared defaults are not edited by callers.
         */
        TextAttr copy() {
            return new TextAttr(content, position, textSize, textColor, backgroundColor, paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        /**
         * 设置内容
         *
         * @param content the content
         * @return the text attr
         */
        public TextAttr setContent(String content) {
            // Setters return this, so calls can be chained when building an attribute.
            this.content = content;
            return this;
        }

        /**
         * 设置下填充
         *
         * @param paddingBottom the padding bottom
         * @return the text attr
         */
        public TextAttr setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
            return this;
        }

        /**
         * 设置左填充
         *
         * @param paddingLeft the padding left
         * @return the text attr
         */
        public TextAttr setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        /**
         * 设置右填充
         *
         * @param paddingRight the padding right
         * @return the text attr
         */
        public TextAttr setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        /**
         * 设置上填充
         *
         * @param paddingTop the padding top
         * @return the text attr
         */
        public TextAttr setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        /**
         * 设置显示位置
         *
         * @param position the position
         * @return the text attr
         */
        public TextAttr setPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * 设置文字颜色
         *
         * @param textColor the text color
         * @return the text attr
         */
        public TextAttr setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * 设置文字大小
         *
         * @param textSize the text size
         * @return the text attr
         */
        public TextAttr setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * dp转px
         *
         * @param dp dp值
         * @return px值
         */
        private int toDp(int dp) {
            // Delegates to ScreenUtil.dp2px with the SDK-wide context from SdkContext.
            return ScreenUtil.dp2px(SdkContext.getContext(), dp);
        }
    }

    /**
     * run() handles queued control messages, then reads one volume value and one frame from
     * whichever source is bound. It posts overlay changes through sendMessage and draws on the
     * texture views under each view's own draw lock.
     */
    private final class DrawTask implements Runnable {
        //---------------会话标识------------------
        private long sessionId = 0;
        //---------------绘制次数标识------------------
        private int drawCount = -1;
        //---------------绘制相关------------------
        private long drawTime = 0;
        //---------------音量相关------------------
        private int lastVolume = 0;//上一次音量
        private int viewWidth = 0;//当前线宽
        private int lastViewWidth = 0;//上一次线宽
        private long lastVolumeTime = 0;//上一次更新音量时间
        private float progressRatio = 0f;//进度比例
        private float progressWidth = 0f;//进度条宽度
        private Path progressPath = null;//进度条路径
        private Paint progressPaint = null;//进度条画笔
        private PathEffect progressEffect = null;//进度条外观
        private LinearGradient progressGradient = null;//进度条颜色
        //---------------渲染相关------------------
        private GLDraw glDraw;
        /**
         * Last frame handed to GLDraw, kept so it can be redrawn after a view change or while
         * paused. This task owns its payload and returns it to the pool when it is replaced or
         * reset.
         */
        private MediaPacket pendingData = null; //最新一帧的数据
        /**
         * Time of the last cover request from handleEmptyData. Requests are limited to one every
         * 300 ms unless the view changed.
         */
        private long lastDataTime = 0; //数据时间
        /**
         * True after a reset and until any frame arrives. While true, drawFrame shows the loading
         * state instead of video.
         */
        private boolean idle = true; //空闲状态
        private int frameWidth = 0; //绘制的数据宽度
        private int frameHeight = 0; //绘制的数据高度
        private int lastFrameWidth = 0; //上次绘制的数据宽度
        private int lastFrameHeight = 0; //上次绘制的数据高度
        private int surfaceWidth = 0; //绘制的视图宽度
        private int surfaceHeight = 0; //绘制的视图高度
        private int lastSurfaceWidth = 0; //上次绘制的视图宽度
        private int lastSurfaceHeight = 0; //上次绘制的视图高度
        private int drawType = 0; //绘制的类型
        private int lastDrawType = 0; //上次绘制的类型
        /**
         * Frame size or draw type differs from the last successful draw, so GLDraw must be
         * rebuilt.
         */
        private boolean sizeChanged = false; //绘制的数据宽高是否变化
        /**
         * View size differs from the last successful draw, so only the viewport needs updating.
         */
        private boolean surfaceChanged = false; //绘制的视图宽高是否变化
        private boolean renderForbidden = false; //渲染禁用
        private boolean audioMode = false; //音频模式

        //---------------消息集合------------------
        private Message cachedMessage = new Message();
        /**
         * Callers add to messageQueue under queueLock. drainMessages moves everything into
         * pendingMessages, so the draw thread processes them without holding the lock.
         */
        private LinkedList<Message> messageQueue = new LinkedList<Message>();
        private LinkedList<Message> pendingMessages = new LinkedList<Message>();
        //---------------锁------------------
        private ReentrantLock queueLock = new ReentrantLock();
        private ReentrantLock cacheLock = new ReentrantLock();
        private ReentrantLock targetLock = new ReentrantLock();
        //---------------数据来源------------------
        private WeakReference<RenderDevice> renderTargetRef;
        private WeakReference<LockableVolume> audioTargetRef;

        /**
         * A null adapter is allowed; the first runs then take the empty-data path.
         */
        DrawTask(RenderDevice renderAdapter) {
            renderTargetRef = new WeakReference<>(renderAdapter);
            audioTargetRef = new WeakReference<>(null);
        }

        private void releaseGLDraw() {
            if (null != glDraw) {
                glDraw.release();
                glDraw = null;
            }
        }

        /**
         * 处理数据为Empty
         */
        private void handleEmptyData() {
            // Called when no render target is bound. Requests are limited to one per 300 ms unless
            // the view changed: runs at 1000 and 1100 post once, and the next post comes at 1300
            // or later. Each post releases GLDraw and asks for the cover.
            idle = false;
            if (drawTime - lastDataTime < 300 && !isVideoViewChanged()) return;
            lastDataTime = drawTime;
            releaseGLDraw();
            sendImageMessage(0, globalCoverImage);
        }

        /**
         * 清除中间文字
         */
        private void clearCenterText() {
            // Posts message 4 to hide the centre text. Setting lastDrawState to -1 here lets the
            // next state image show even if it repeats the previous one.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDraw", false);
            bundle.putInt("position", POSITION_CENTER);
            sendMessage(4, bundle);
            idle = true;
            lastDrawState = -1;
        }

        /**
         * 重置绘图状态
         */
        private void resetDrawState() {
            // Zeroing the last sizes and draw type makes the next frame count as changed, so
            // GLDraw is created fresh.
            releaseGLDraw();
            releaseData(pendingData);
            pendingData = null;
            lastSurfaceWidth = 0;
            lastSurfaceHeight = 0;
            lastFrameWidth = 0;
            lastFrameHeight = 0;
            lastDrawType = 0;
            audioMode = false;
            idle = true;
        }

        /**
         * 清除音频View
         */
        private void clearAudioView() {
            // Clears the strip to transparent and zeroes the throttle values, so the next volume
            // draws without waiting.
            clearSurface(audioView);
            lastVolume = 0;
            lastViewWidth = 0;
            lastVolumeTime = 0;
        }

        /**
         * 设置渲染组件来源
         *
         * @param renderAdapter the render adapter
         */
        void setRenderTarget(RenderDevice renderAdapter) {
            // Clears the audio reference too, so only the render target is read.
            targetLock.lock();
            try {
                renderTargetRef = new WeakReference<>(renderAdapter);
                audioTargetRef = new WeakReference<>(null);
            } finally {
                targetLock.unlock();
            }
        }

        /**
         * 取出缓存的消息,没有时新建
         *
         * @return 消息
         */
        Message obtainMessage() {
            // Falls back to a new Message while the cached one is out.
            cacheLock.lock();
            try {
                Message message;
                if (null == cachedMessage) {
                    message = new Message();
                } else {
                    message = cachedMessage;
                    cachedMessage = null;
                }
                return message;
            } finally {
                cacheLock.unlock();
            }
        }

        @Override
        public void run() {
            try {
                // A paused view skips the whole run, queued reset messages included.
                if (isPause()) return;

                //处理消息
                drainMessages(pendingMessages);
                // What 0 is the reset request from setAdapters and the remove methods. Every
                // handled message is stored back as the cache, so only the last one is kept.
                for (Message message : pendingMessages) {
                    if (message.what == 0) {
                        //清理界面
                        clearAudioView();
                        resetDrawState();
                        clearCenterText();
                    }

                    //消息缓存
                    setPendingMessage(message);
                }
                pendingMessages.clear();

                //获取数据来源
                RenderDevice renderTarget;
                LockableVolume audioTarget;
                // Both references are read under one lock, so they come from the same
                // setRenderTarget or setAudioTarget call.
                targetLock.lock();
                try {
                    renderTarget = renderTargetRef.get();
                    audioTarget = audioTargetRef.get();
                } finally {
                    targetLock.unlock();
                }

                //开始绘制
                this.drawTime = System.currentTimeMillis();
                // Without a render target, only the audio source's volume is drawn, and the cover
                // request runs every time.
                if (null == renderTarget) {
                    if (null != audioTarget) drawVolume(audioTarget.getVolumeData(TAG));
                    handleEmptyData();
                    return;
                }

                // The session id is refreshed after message handling, so a reset in this run
                // releases pendingData under the previous session's key.
                this.sessionId = renderTarget.getSessionID();
                renderForbidden = renderTarget.isRenderForbid();
                // Either flag from the render device puts drawFrame into the forbidden state.
                if (!renderForbidden) renderForbidden = renderTarget.isRenderNull();
                if (isGlobalAudiisoModeOpen()) this.audioMode = renderTarget.getOtherMode() == 1;

                // Volume is drawn before the frame. The data getters take TAG, the owner key that
                // the adapter was locked with.
                drawVolume(renderTarget.getVolumeData(TAG));//绘制音量
                drawFrame(renderTarget.getData(TAG));//绘制帧
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so a failing source does not stop later
                // runs.
                e.printStackTrace();
            }
        }

        /**
         * 设置音频声道来源
         *
         * @param audioAdapter the audio adapter
         */
        void setAudioTarget(LockableVolume audioAdapter) {
            targetLock.lock();
            try {
                renderTargetRef = new WeakReference<>(null);
                audioTargetRef = new WeakReference<>(audioAdapter);
            } finally {
                targetLock.unlock();
            }
        }

        /**
         * Null messages are dropped. Callers clear the queue first, so at most one reset is
         * pending.
         */
        void enqueueMessage(Message obtainMessage) {
            if (null == obtainMessage) return;

            queueLock.lock();
            try {
                this.messageQueue.add(obtainMessage);
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * 缓存处理完的消息
         *
         * @param message 消息
         */
        private void setPendingMessage(Message message) {
            // Makes the handled message the one obtainMessage hands out next.
            cacheLock.lock();
            try {
                cachedMessage = message;
            } finally {
                cacheLock.unlock();
            }
        }

        /**
         * 释放数据
         *
         * @param data 数据
         */
        private void releaseData(MediaPacket data) {
            // A packet without payload needs nothing returned. Callers null their reference after
            // release so the same array is not returned twice.
            if (null == data || null == data.payload) return;
            ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionId, data.payload);
        }

        /**
         * 清除消息队列
         */
        void clearMessages() {
            queueLock.lock();
            try {
                this.messageQueue.clear();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * 消息队列转存
         *
         * @param pendingMessages 消息
         */
        private void drainMessages(LinkedList<Message> pendingMessages) {
            // The target list is cleared first, so it holds exactly the messages queued since the
            // last drain.
            if (null == pendingMessages) return;

            pendingMessages.clear();
            queueLock.lock();
            try {
                pendingMessages.addAll(this.messageQueue);
                this.messageQueue.clear();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * 清除画布内容<子线程运行>
         *
         * @param textureView the texture view
         */
        private void clearSurface(WHTextureView textureView) {
            // Draw-thread side. With a ProgressBar it posts volume 0. With a strip it locks the
            // view's draw lock and canvas and clears to transparent. isAbleToDraw is checked again
            // after locking because the surface can go away in between, and the canvas is posted
            // in finally even on an early return.
            if (null != audioProgressBar) {
                Bundle bundle = new Bundle();
                bundle.putInt("volume", 0);
                sendMessage(3, bundle);
            }

            if (null == textureView) return;
            if (!textureView.isAbleToDraw()) return;
            ReentrantLock drawLock = textureView.getLock();
            if (drawLock == null) return;

            drawLock.lock();
            try {
                Canvas canvas = textureView.lockCanvas();
                try {
                    if (!textureView.isAbleToDraw()) return;
                    if (canvas == null) return;

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//透明色
                } finally {
                    try {
                        if (null != canvas) textureView.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                drawLock.unlock();
            }
        }

        /**
         * 绘制音量<子线程运行>
         */
        private void drawVolume(int volume) {
            // In bar mode a new, non-negative volume is posted at most once per delay and the
            // method returns, because audioView is null there. In strip mode the same checks
            // apply, followed by canvas drawing. Example with delay 200 and the last draw at 1000:
            // a run at 1150 is skipped and one at 1250 draws.
            if (null != audioProgressBar) {
                if (volume == lastVolume || volume < 0) return;
                //控制音量绘制速度
                if ((drawTime - lastVolumeTime) <= getDrawVolumeDelay()) return;

                lastVolume = volume;
                lastVolumeTime = System.currentTimeMillis();

                Bundle bundle = new Bundle();
                bundle.putInt("volume", volume);
                sendMessage(3, bundle);
            }

            if (null == audioView || !audioView.isAbleToDraw()) return;
            // After a resize the cached gradient, path and paint no longer fit the view. Zeroing
            // lastVolumeTime lets the next changed value draw at once.
            if (isAudioViewChanged()) {
                //界面发生变化时,重新初始化
                progressGradient = null;
                progressPath = null;
                progressEffect = null;
                progressPaint = null;
                lastVolumeTime = 0;
                setAudioViewChange(false);
            }
            viewWidth = audioView.getWidth();
            if (volume == lastVolume || volume < 0) return;
            //控制音量绘制速度
            if ((drawTime - lastVolumeTime) <= getDrawVolumeDelay()) return;
            // Volume is scaled to the view width. For example, 16384 on a 300 px strip gives a
            // ratio of about 0.5 and a line from x 0 to about 150 at y 1.
            progressRatio = volume / 32767F;
            progressWidth = viewWidth * progressRatio;
            // The gradient depends on the width, so it is rebuilt when it is missing or the width
            // changed since the last successful draw.
            if (null == progressGradient || lastViewWidth != viewWidth) {
                progressGradient = new LinearGradient(0, 0, 5, viewWidth, new int[]{Color.GREEN, Color.YELLOW, Color.RED}, null, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setRotate(270);
                progressGradient.setLocalMatrix(matrix);
            }
            if (null == progressPath) progressPath = new Path();
            progressPath.reset();
            progressPath.moveTo(0, 1);
            progressPath.lineTo(Math.round(progressWidth), 1);
            // Dashes of 10 px with 3 px gaps and a 5 px stroke draw the level as segments.
            if (null == progressEffect) progressEffect = new DashPathEffect(new float[]{10, 3}, 0);
            if (null == progressPaint) progressPaint = new Paint();
            progressPaint.reset();
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(5);
            progressPaint.setPathEffect(progressEffect);
            progressPaint.setAntiAlias(true);
            progressPaint.setShader(progressGradient);
            // The last volume, time and width are recorded only when the canvas was drawn, so a
            // skipped draw is retried on a later run.
            if (drawVolumeBar(volume, progressPath, progressPaint)) {
                lastVolume = volume;
                lastVolumeTime = System.currentTimeMillis();
                lastViewWidth = viewWidth;
            }
        }

        /**
         * 绘制音量
         *
         * @param volume volume
         * @param path   path
         * @param paint  paint
         * @return result
         */
        private boolean drawVolumeBar(int volume, Path path, Paint paint) {
            // The canvas is filled black before the path, so a lower level fully replaces a higher
            // one.
            if (!audioView.isAbleToDraw()) return false;
            if (null == paint || null == path || volume < 0) return false;

            ReentrantLock drawLock = audioView.getLock();
            if (drawLock == null) return false;

            drawLock.lock();
            try {
                Canvas canvas = audioView.lockCanvas();
                try {
                    if (!audioView.isAbleToDraw()) return false;
                    if (canvas == null) return false;

                    canvas.drawColor(Color.BLACK);//黑色
                    canvas.drawPath(path, paint);
                } finally {
                    try {
                        if (null != canvas) audioView.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            } finally {
                drawLock.unlock();
            }
        }

        /**
         * 绘制帧<子线程运行>
         *
         * @param frameData the frame data
         */
        private void drawFrame(MediaPacket frameData) {
            // Counting only applies to non-null frames. Session ids are logged through
            // KeyPacker.rebuildKey.
            if (null != frameData) {
                if (drawCount == -1) {
                    LoggerUtil.e("ML", new String[]{"draw the first piece of data"});
                    WHLog.logic("draw", "draw the first piece of data of " + KeyPacker.rebuildKey(sessionId));
                    drawCount = 0;
                } else {
                    if ((++drawCount) > 200) {
                        LoggerUtil.e("ML", new String[]{"draw 200 piece of data"});
                        WHLog.logic("draw", "draw 200 piece of data of " + KeyPacker.rebuildKey(sessionId));
                        drawCount = 0;
                    }
                }
            }

            //音频模式结束
            if (!this.audioMode && lastDrawState == 3) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDraw", false);
                bundle.putInt("position", POSITION_CENTER);
                sendMessage(4, bundle);
                idle = true;
                lastDrawState = -1;
            }
            surfaceWidth = videoView.getWidth();
            surfaceHeight = videoView.getHeight();
            // A view size different from the last successful draw discards GLDraw before any other
            // check.
            if (surfaceWidth != lastSurfaceWidth || surfaceHeight != lastSurfaceHeight) {
                releaseGLDraw();//尺寸发生变化,对象需要重新构造
            }
            // Once a frame has arrived the task stays out of idle until resetDrawState runs.
            if ((null != frameData) || (null != pendingData)) idle = false;
            // When the view cannot draw, the new frame is dropped but pendingData is kept for
            // later.
            if (null == videoView || !videoView.isAbleToDraw()) {
                releaseGLDraw();
                releaseData(frameData);
                return;
            }
            // Forbidden rendering shows the forbidden image and returns both the kept and the new
            // payload to the pool.
            if (renderForbidden) {
                releaseGLDraw();
                sendImageMessage(1, globalVideoForbidImage);
                if (null != pendingData) {
                    releaseData(pendingData);
                    pendingData = null;
                }
                releaseData(frameData);
                return;
            }
            // The black state only drops the new frame. The kept frame stays for when black ends.
            if (isVideoBlack()) {
                releaseGLDraw();
                sendBlackMessage(true);
                releaseData(frameData);
                return;
            }
            // Audio mode passes a nonzero image id only so that isCanDraw does not hide and
            // refuse. showStateImage then draws the label, and the task returns to idle.
            if (this.audioMode) {
                releaseGLDraw();
                sendImageMessage(3, 1);
                releaseData(frameData);
                idle = true;
                return;
            }
            // Idle with no data shows the loading state.
            if (idle) { //空闲状态
                releaseGLDraw();
                sendImageMessage(2, globalVideoLoadingImage);
                releaseData(frameData);
                return;
            }
            // Past this point video is expected, so the black overlay is lifted every time a run
            // gets here.
            sendBlackMessage(false);
            // While paused the new frame is dropped, unless the view changed, in which case the
            // kept frame is redrawn.
            if (!isVideoViewChanged() && isVideoPause()) {
                //暂停
                releaseData(frameData);
                return;
            }
            // After a view change with no new data, the kept frame is drawn again to refill the
            // resized surface.
            if (isVideoViewChanged() && null == frameData) {
                frameData = pendingData;
            }
            // A new frame replaces the kept one, whose payload goes back to the pool.
            if (null != frameData && null != pendingData && frameData != pendingData) {
                releaseData(pendingData);
                pendingData = null;
            }
            // pendingData survives surface destruction, so it can be redrawn once the surface is
            // available again.
            if (isVideoViewDestroyed()) {
                //SurfaceTexture已经销毁
                releaseGLDraw();
                return;
            }
            if (null == frameData) return;
            pendingData = frameData;
            this.surfaceWidth = videoView.getWidth();
            this.surfaceHeight = videoView.getHeight();
            this.frameWidth = pendingData.info.height;
            this.frameHeight = pendingData.info.frameRate;
            // The instance's own type wins only after setVideoDrawType or
            // setVideoDrawCustom(true).
            drawType = isVideoDrawCustom() ? getVideoDrawType() : getGlobalDrawVideoType();
            // For example, last surface 1080x1920 and now 1080x1920 gives surfaceChanged false; a
            // draw-type change alone makes sizeChanged true.
            surfaceChanged = this.surfaceWidth != lastSurfaceWidth || this.surfaceHeight != lastSurfaceHeight;
            sizeChanged = drawType != lastDrawType || frameWidth != lastFrameWidth
                    || frameHeight != lastFrameHeight;
            // If GLDraw cannot be set up or the draw fails, GLDraw is released and videoView's
            // visibility is toggled on the UI thread. The last sizes stay unchanged, so the next
            // run starts with a fresh GLDraw.
            if (!updateGLDraw(frameWidth, frameHeight, surfaceWidth, surfaceHeight, drawType, sizeChanged, surfaceChanged)
                    || !drawData(frameData.payload)) {
                //释放资源重新绘制
                releaseGLDraw();
                ThreadUtil.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setVisibility(INVISIBLE);
                        videoView.setVisibility(VISIBLE);
                    }
                });
                return;
            }
            // Recorded only after a successful draw, so they always describe the GLDraw that drew
            // it.
            lastSurfaceWidth = this.surfaceWidth;
            lastSurfaceHeight = this.surfaceHeight;
            lastFrameWidth = frameWidth;
            lastFrameHeight = frameHeight;
            lastDrawType = drawType;

            // Cleared only after a successful draw. A failed draw leaves it set so the kept frame
            // is tried again.
            if (isVideoViewChanged()) setVideoViewChange(false);
        }

        /**
         * 更新GLDraw
         *
         * @param frameWidth     frameWidth
         * @param frameHeight    frameHeight
         * @param surfaceWidth   surfaceWidth
         * @param surfaceHeight  surfaceHeight
         * @param drawType       drawType
         * @param sizeChanged    数据宽高或绘制类型是否变化
         * @param surfaceChanged 视图宽高是否变化
         * @return result
         */
        private boolean updateGLDraw(int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight, int drawType, boolean sizeChanged, boolean surfaceChanged) {
            // A size or draw-type change rebuilds GLDraw. A view-size change alone updates the
            // viewport of the existing one. A new instance's result is that of
            // createWithTextureView.
            if (!videoView.isAbleToDraw()) return false;

            if (sizeChanged) releaseGLDraw();//释放资源
            if (null != glDraw && surfaceChanged) glDraw.setViewport(surfaceWidth, surfaceHeight);//修改View
            if (null == glDraw) {//重新创建资源
                glDraw = new GLDraw();
                return glDraw.createWithTextureView(videoView, frameWidth,
                        frameHeight, surfaceWidth, surfaceHeight, drawType);
            }
            return true;
        }

        /**
         * GLDraw.draw returns 0 on success. Every early exit and non-zero result report failure,
         * which makes drawFrame release GLDraw.
         */
        private boolean drawData(byte[] frameData) {
            if (null == glDraw) return false;
            if (null == frameData) return false;
            if (!videoView.isAbleToDraw()) return false;
            ReentrantLock drawLock = videoView.getLock();
            if (drawLock == null) return false;

            int ret = -1;
            drawLock.lock();
            try {
                // The check is repeated under the view's draw lock because the surface may have
                // gone in the meantime.
                if (videoView.isAbleToDraw())
                    ret = glDraw.draw(frameData);
            } finally {
                drawLock.unlock();
            }
            return ret == 0;
        }
    }

    /**
     * Delivers sendMessage codes to the view: 1 setBlackState, 2 showStateImage, 3
     * setAudioProgress, 4 clearText. A message without a bundle is ignored.
     */
    static class TextureHandler extends WeakTargetHandler<WHMediaTexture> implements Serializable {
        TextureHandler(WHMediaTexture target) {
            super(target);
        }

        @Override
        protected void handleMessage(WHMediaTexture target, Message message, Bundle bundle) {
            switch (message.what) {
                case 1://黑屏状态
                    if (null != bundle) target.setBlackState(bundle.getBoolean("isBlack"));
                    break;
                case 2://状态图
                    if (null != bundle)
                        target.showStateImage(bundle.getInt("imgId"), bundle.getInt("type"));
                    break;
                case 3://音量
                    if (null != bundle) target.setAudioProgress(bundle.getInt("volume"));
                    break;
                case 4://文字
                    if (null == bundle) break;
                    boolean isDraw = bundle.getBoolean("isDraw");
                    int position = bundle.getInt("position");
                    // Only clearing is handled; a message with isDraw true does nothing.
                    if (!isDraw) {
                        target.clearText(position);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void beforeQuitLooper(WHMediaTexture target) {
        }
    }
}
