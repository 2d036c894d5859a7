/*
 * Shows one media stream in a RelativeLayout made of three parts: a video SurfaceView, an overlay
 * RelativeLayout for corner text and status images, and a volume indicator. The volume indicator
 * is either a thin SurfaceView strip or a horizontal ProgressBar, chosen at construction by
 * whether a progress drawable was set globally. Each instance queues a DrawRunnable with
 * MediaDrawThreadManager. Each time that task runs, it drains reset requests, then pulls volume
 * values and media packets from the RenderDevice or LockableVolume attached through setAdapters,
 * and draws them straight onto the surfaces. Overlay changes are posted as numbered messages to
 * MessageHandler, which calls back into the layout: 1 is background, 2 is status image, 3 is
 * progress and 4 clears text. Static setters, each behind its own lock, configure images, sizes,
 * texts and draw type for every instance, and release() stops the task.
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
import com.wh2007.media.stream.MSDraw;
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
 *
 * 音视频播放视图
 *
 */
public class WHMSMediaLayout extends RelativeLayout implements ISurfaceViewCallback {

    /**
     * Captured once when the instance is built and passed as the owner key to every lock, unlock,
     * getData and getVolumeData call on the adapters, so the unlock for an adapter uses the same
     * string its lock did.
     */
    public final String TAG = toString();

    /**
     * 左上角
     */
    public static final int POSITION_LEFT_TOP = 0;

    /**
     * 左下角
     */
    public static final int POSITION_LEFT_BOTTOM = 1;

    /**
     * 右上角
     */
    public static final int POSITION_RIGHT_TOP = 2;

    /**
     * 右下角
     */
    public static final int POSITION_RIGHT_BOTTOM = 3;

    /**
     * 居中
     */
    public static final int POSITION_CENTER = 4;

    /**
     * 默认渲染
     */
    public static final int RENDER_DEFAULT = 0;

    /**
     * 小图流渲染
     */
    public static final int RENDER_SMALL = 1;

    /**
     * 大图流渲染
     */
    public static final int RENDER_LARGE = 2;

    /**
     * center_crop 截取
     */
    public static final int DRAW_TYPE_CENTER_CROP = 0;

    /**
     * fit_xy 伸展
     */
    public static final int DRAW_TYPE_FIT_XY = 1;

    /**
     * fit_center 适中
     */
    public static final int DRAW_TYPE_FIT_CENTER = 2;

    /**
     * 同步锁
     */
    protected ReentrantLock pauseLock = new ReentrantLock();

    /**
     * drawThread、renderAdapter、audioAdapter初始化的同步锁
     */
    protected ReentrantLock drawLock = new ReentrantLock();

    /**
     * 播放时渲染SurfaceView Id
     */
    protected final int videoViewId;

    /**
     * 音量SurfaceView ID
     */
    protected final int audioViewId;

    /**
     * 音量更新ProgressBar
     */
    protected ProgressBar audioProgressBar;

    /**
     * 音量唯一SurfaceView
     */
    protected WHSurfaceView audioSurfaceView;

    /**
     * 播放时的渲染更新SurfaceView
     */
    protected WHSurfaceView videoSurfaceView;

    /**
     * 绘制文字View
     */
    protected RelativeLayout textLayout;

    /**
     * 左下角显示文字
     */
    protected TextView leftBottomText;

    /**
     * 右下角显示文字
     */
    protected TextView rightBottomText;

    /**
     * 左上角显示文字
     */
    protected TextView leftTopText;

    /**
     * 右上角显示文字
     */
    protected TextView rightTopText;

    /**
     * middle文字
     */
    protected TextView centerText;

    /**
     * rgba绘制播放状态图
     */
    protected ImageView coverImage;

    /**
     * 绘制文字属性列表
     */
    protected List<TextAttr> textAttrs;

    /**
     * 渲染模式：RENDER_DEFAULT、RENDER_SMALL、RENDER_LARGE
     */
    protected volatile int renderMode = RENDER_DEFAULT;

    /**
     * Message 处理器
     */
    protected MessageHandler handler = new MessageHandler(this);

    /**
     * 音量监听
     */
    protected LockableVolume audioAdapter;

    /**
     * 渲染数据适配器
     */
    protected RenderDevice renderAdapter;

    /**
     * 绘制主循环,处理消息队列，根据消息队列中头信息进行分支绘制
     */
    protected DrawRunnable drawThread;

    /**
     * 绘制线程任务id
     */
    protected String drawTaskId;

    /**
     * 音量播放模式是否改变
     */
    protected boolean audioViewChange = false;

    /**
     * 是否进入后台
     */
    protected boolean pause = false;

    /**
     * 播放时画面是否变黑
     */
    protected boolean videoBlack = false;

    /**
     * 播放时是否暂停
     */
    protected boolean videoPause = false;

    /**
     * 播放时画面surface是否改变，surface改变时设置为true，绘制成功后设置为false
     */
    protected boolean videoViewChange = false;

    /**
     * 播放时渲染Surface是否为销毁状态
     */
    protected boolean videoViewDestroy = false;

    /**
     * 是否自定义绘制类型
     */
    protected boolean videoDrawCustom = false;

    /**
     * 自定义绘制类型
     */
    protected int videoDrawType = DRAW_TYPE_CENTER_CROP;

    /**
     * 视频绘制时背景色
     */
    protected static volatile int videoBackgroundColor = Color.BLACK;

    /**
     * 封面静态图片Id
     */
    protected static volatile int globalCoverImage = 0;

    /**
     * 封面图片类型
     */
    protected static volatile int globalCoverType = 0;

    /**
     * 图片大小：dp
     */
    protected static volatile int globalCoverSize = 32;

    /**
     * 当前实例封面图片显示大小
     */
    protected int coverImgSize = -1;

    /**
     * 封面图片的宽度
     */
    private int getGlobalCoverSize() {
        // An instance size of -1 means "not set" and falls back to the static value. For example,
        // setCoverImgSize(48) yields 48; otherwise the result is globalCoverSize, which is 32 at
        // start and 96 after removeGlobalCoverImage. getSizeForType hands the result straight to
        // LayoutParams width and height.
        return coverImgSize == -1 ? globalCoverSize : coverImgSize;
    }

    /**
     * 封面图片的类型
     */
    private static int getGlobalCoverType() {
        // Read without a lock; the field is volatile, so the latest write from either
        // setGlobalCoverImage overload or removeGlobalCoverImage is visible here.
        return globalCoverType;
    }

    //视频禁播标识
    protected static int globalVideoForbidImage = 0;

    //视频禁播图片类型
    protected static volatile int globalForbiddenType = 0;

    /**
     * Built lazily with the text "Forbidden" at the centre position when the getter finds it null;
     * reads and writes go through videoForbidLock.
     */
    protected static TextAttr globalVideoForbidTextAttr;

    /**
     * 禁播图片大小：dp
     */
    protected static volatile int globalForbiddenSize = 32;

    /**
     * 当前实例禁播图片显示大小
     */
    protected int forbidImgSize = -1;

    /**
     * 视频禁播图片的尺寸
     */
    private int getGlobalForbiddenSize() {
        // Same fallback rule as the cover size: -1 selects globalForbiddenSize, and any other
        // value set by setForbidImgSize wins for this instance only.
        return forbidImgSize == -1 ? globalForbiddenSize : forbidImgSize;
    }

    /**
     * 视频禁播图片的类型
     */
    private static int getGlobalForbiddenType() {
        // Volatile, written together with the forbidden image and size by the two-argument
        // setGlobalVideoForbidImage.
        return globalForbiddenType;
    }

    //视频加载中标识
    protected static int globalVideoLoadingImage = 0;

    //视频加载图片类型
    protected static volatile int globalLoadingType = 0;

    /**
     * Created on first read with the text "Loading" at the centre position, under videoLoadingLock
     * like the loading image fields.
     */
    protected static TextAttr globalVideoLoadingTextAttr;

    /**
     * 加载中标识图片大小：dp
     */
    protected static volatile int globalLoadingSize = 32;

    /**
     * 当前实例加载中标识图片显示大小
     */
    protected int loadingSize = -1;

    /**
     * 视频加载图片的尺寸
     */
    private int getGlobalLoadingSize() {
        // globalLoadingSize is written by both setGlobalVideoLoadingImage(id, size) and
        // setGlobalVideoLoadingLayout, so the inflated loading layout and the loading ImageView
        // share one size unless setLoadingSize overrides it here.
        return loadingSize == -1 ? globalLoadingSize : loadingSize;
    }

    /**
     * 视频加载图片的类型
     */
    private static int getGlobalLoadingType() {
        // Volatile read; set to 2 only by the two-argument setGlobalVideoLoadingImage.
        return globalLoadingType;
    }

    /**
     * 视频加载标识布局ID
     */
    protected static volatile int globalVideoLoadingLayout = 0;

    /**
     * 音量视图高度，单位px，默认5
     */
    protected static int globalAudioHeight = 5;

    /**
     * 音量模式
     */
    protected static TextAttr globalAudioModeTextAttr;

    /**
     * 是否开启音量模式检测
     */
    protected static boolean globalAudioIsoModeOpen = false;

    /**
     * 上次绘制的状态：0封面，1禁播，2加载中，3音量模式，-1无
     */
    protected int lastDrawStatus = -1;

    /**
     * 音量游标背景Id
     */
    protected static volatile int audioProgressDrawable = 0;

    /**
     * 初始化实例数，视频一个、音量一个，累加
     */
    private static int instanceCount = 0;

    /**
     * 视频播放加载标识显示view
     */
    protected View loadingView;

    /**
     * 更新音量延迟，视频数据流和它都在同一个线程处理，需要为视频绘制时间颗粒度预留空间，默认200ms
     */
    protected static long drawVolumeDelay = 200;

    /**
     * 音视频状态锁
     */
    protected ReentrantLock audioLock = new ReentrantLock();
    /**
     * Guards videoPause, videoViewChange, videoViewDestroy and videoBlack, which surface callbacks
     * and public setters write while the draw task reads them on each run.
     */
    protected ReentrantLock videoLock = new ReentrantLock();
    /**
     * Guards the per-instance pair videoDrawCustom and videoDrawType so drawFrame sees a
     * consistent choice.
     */
    protected ReentrantLock drawTypeLock = new ReentrantLock();
    /**
     * Guards the textAttrs list used by clearText and removeText.
     */
    protected ReentrantLock textLock = new ReentrantLock();
    /**
     * Static, so one lock serves every instance; it covers the loading image id, its size and
     * type, and the loading TextAttr.
     */
    protected static ReentrantLock videoLoadingLock = new ReentrantLock();
    /**
     * Static lock for the forbidden image id, size, type and TextAttr.
     */
    protected static ReentrantLock videoForbidLock = new ReentrantLock();
    /**
     * Static lock around drawVolumeDelay, which the draw task reads on every volume check.
     */
    protected static ReentrantLock drawVolumeDelayLock = new ReentrantLock();
    /**
     * Static lock around globalDrawVideoType, read by drawFrame whenever an instance has no custom
     * draw type.
     */
    protected static ReentrantLock drawVideoTypeLock = new ReentrantLock();
    /**
     * Covers the writes in setGlobalVideoLoadingLayout; showImage, isCanDraw and
     * updateCoverBackground read the volatile layout id directly.
     */
    protected static ReentrantLock videoLoadingLayoutLock = new ReentrantLock();
    /**
     * Static lock for globalAudioHeight, which initViews reads once per new instance.
     */
    protected static ReentrantLock audioHeightLock = new ReentrantLock();
    /**
     * Static lock for the audio-mode TextAttr and the flag that turns the render device's mode
     * check on.
     */
    protected static ReentrantLock audioModeLock = new ReentrantLock();
    /**
     * Guards renderMode; drawFrame and convertAndDraw read the volatile field directly only to
     * pick log tags.
     */
    protected ReentrantLock renderModeLock = new ReentrantLock();

    /**
     * 更新音量延迟
     *
     * @param delay 延迟时间，毫秒，默认200ms
     */
    public static void setDrawVolumeDelay(long delay) {
        // drawVolume redraws only when lastTime minus lastVolumeTime exceeds this value. With 200
        // and the last draw at t=1000, a run at t=1150 is skipped and one at t=1201 draws. Zero or
        // a negative value lets every changed volume through.
        drawVolumeDelayLock.lock();
        try {
            drawVolumeDelay = delay;
        } finally {
            drawVolumeDelayLock.unlock();
        }
    }

    /**
     * 获取更新音量延迟
     *
     * @return delay 延迟时间，毫秒，默认200ms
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
     * 播放禁播图片
     *
     * @param imageId 图片Id
     */
    public static void setGlobalVideoForbidImage(int imageId) {
        // Zero is treated as "no image" and ignored, so this method cannot clear an image. Unlike
        // the two-argument form, it leaves the forbidden size and type as they were.
        if (imageId == 0) {
            return;
        }
        videoForbidLock.lock();
        try {
            globalVideoForbidImage = imageId;
        } finally {
            videoForbidLock.unlock();
        }
    }

    /**
     * 播放禁播图片
     *
     * @param imageId 图片Id
     */
    public static void setGlobalVideoForbidImage(int imageId, int forbiddenSize) {
        if (imageId == 0) {
            return;
        }
        videoForbidLock.lock();
        try {
            // Size, type and id change together under one lock, so getters taking videoForbidLock
            // see either all old or all new values.
            globalForbiddenSize = forbiddenSize;
            globalForbiddenType = 2;
            globalVideoForbidImage = imageId;
        } finally {
            videoForbidLock.unlock();
        }
    }

    /**
     * 音频模式TextAttr，主要背景文字
     * @param attr 文本属性
     * @param isIsoAudioOpen 是否开启音量模式检测
     */
    public static void setGlobalAudioModeTextAttr(TextAttr attr, boolean isIsoAudioOpen) {
        // A null attr is replaced by a default centred attr. The boolean decides whether
        // DrawRunnable asks the render device for its mode on each run.
        if (attr == null) {
            attr = new TextAttr("语音模式", POSITION_CENTER);
        }
        audioModeLock.lock();
        try {
            globalAudioModeTextAttr = attr;
            globalAudioIsoModeOpen = isIsoAudioOpen;
        } finally {
            audioModeLock.unlock();
        }
    }

    /**
     * 获取音频模式TextAttr，主要背景文字
     * @return attr 文本属性
     */
    public static TextAttr getGlobalAudioModeTextAttr() {
        audioModeLock.lock();
        try {
            // Lazy default for callers that never set an attr. A copy is returned so changes
            // through the TextAttr setters cannot alter the shared instance.
            if (globalAudioModeTextAttr == null) {
                globalAudioModeTextAttr = new TextAttr("语音模式", POSITION_CENTER);
            }
            return globalAudioModeTextAttr.copy();
        } finally {
            audioModeLock.unlock();
        }
    }

    /**
     * 是否开启音量模式检测
     *
     * @return true 开启 false 关闭
     */
    public static boolean isGlobalAudiisoModeOpen() {
        audioModeLock.lock();
        try {
            return globalAudioIsoModeOpen;
        } finally {
            audioModeLock.unlock();
        }
    }

    /**
     * 禁播TextAttr，主要背景文字
     * @param attr 文本属性
     */
    public static void setGlobalVideoForbidTextAttr(TextAttr attr) {
        // A null attr falls back to the centred "Forbidden" text, matching the getter's lazy
        // default.
        if (attr == null) {
            attr = new TextAttr("Forbidden", POSITION_CENTER);
        }
        videoForbidLock.lock();
        try {
            globalVideoForbidTextAttr = attr;
        } finally {
            videoForbidLock.unlock();
        }
    }

    /**
     * 获取播放禁播图片
     *
     * @return imageId 图片Id
     */
    public static int getGlobalVideoForbidImage() {
        videoForbidLock.lock();
        try {
            return globalVideoForbidImage;
        } finally {
            videoForbidLock.unlock();
        }
    }

    /**
     * 获取禁播TextAttr，主要背景文字
     * @return attr 文本属性
     */
    public static TextAttr getGlobalVideoForbidTextAttr() {
        videoForbidLock.lock();
        try {
            // Copy returned for the same reason as the audio-mode getter: the shared static stays
            // unchanged by callers.
            if (globalVideoForbidTextAttr == null) {
                globalVideoForbidTextAttr = new TextAttr("Forbidden", POSITION_CENTER);
            }
            return globalVideoForbidTextAttr.copy();
        } finally {
            videoForbidLock.unlock();
        }
    }

    /**
     * 设置播放时加载中标识图片
     *
     * @param imageId 图片Id
     */
    public static void setGlobalVideoLoadingImage(int imageId) {
        // Zero is ignored, so the last non-zero loading image stays in place.
        if (imageId == 0) {
            return;
        }
        videoLoadingLock.lock();
        try {
            globalVideoLoadingImage = imageId;
        } finally {
            videoLoadingLock.unlock();
        }
    }

    /**
     * 设置播放时加载中标识图片
     *
     * @param imageId 图片Id
     */
    public static void setGlobalVideoLoadingImage(int imageId, int loadingSize) {
        if (imageId == 0) {
            return;
        }
        videoLoadingLock.lock();
        try {
            // Writing type 2 and the size here also changes the size used by an inflated loading
            // layout, because both read globalLoadingSize.
            globalLoadingSize = loadingSize;
            globalLoadingType = 2;
            globalVideoLoadingImage = imageId;
        } finally {
            videoLoadingLock.unlock();
        }
    }

    /**
     * 设置loading TextAttr，主要loading文字
     * @param attr 文本属性
     */
    public static void setGlobalVideoLoadingTextAttr(TextAttr attr) {
        // A null attr becomes a centred "Loading" text.
        if (attr == null) {
            attr = new TextAttr("Loading", POSITION_CENTER);
        }
        videoLoadingLock.lock();
        try {
            globalVideoLoadingTextAttr = attr;
        } finally {
            videoLoadingLock.unlock();
        }
    }

    /**
     * 获取加载中标识图片
     *
     * @return imageId 图片Id
     */
    public static int getGlobalVideoLoadingImage() {
        videoLoadingLock.lock();
        try {
            return globalVideoLoadingImage;
        } finally {
            videoLoadingLock.unlock();
        }
    }

    /**
     * 获取加载中TextAttr，主要loading文字
     * @return attr 文本属性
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
     * Once a non-zero layout id is set, showImage shows loading status (type 2) by inflating this
     * layout instead of using the shared ImageView, and isCanDraw lets type 2 through even with
     * image id 0. Zero is ignored, so the layout cannot be switched off here.
     */
    public static void setGlobalVideoLoadingLayout(int layoutId, int loadingSize) {
        if (layoutId == 0) {
            return;
        }
        videoLoadingLayoutLock.lock();
        try {
            globalLoadingSize = loadingSize;
            globalVideoLoadingLayout = layoutId;
        } finally {
            videoLoadingLayoutLock.unlock();
        }
    }

    /**
     * 播放封面图片
     *
     * @param imageId 图片Id
     */
    public static void setGlobalCoverImage(int imageId) {
        if (imageId == 0) {
            return;
        }
        // No lock; both fields are volatile. The one-argument form resets the type to 0 and leaves
        // globalCoverSize unchanged.
        globalCoverType = 0;
        globalCoverImage = imageId;
    }

    /**
     * 播放封面图片并指定尺寸
     *
     * @param imageId   图片Id
     * @param coverSize 显示尺寸
     */
    public static void setGlobalCoverImage(int imageId, int coverSize) {
        if (imageId == 0) {
            return;
        }
        // Sets size, type 2 and image in that order without a lock; readers use the volatile
        // fields directly.
        globalCoverSize = coverSize;
        globalCoverType = 2;
        globalCoverImage = imageId;
    }

    /**
     * 获取播放封面图片 默认0
     *
     * @return imageId 图片Id
     */
    public static int getGlobalCoverImage() {
        // drawCover posts this id as the cover image every 300 ms while no render device is
        // attached; 0 makes isCanDraw hide the cover.
        return globalCoverImage;
    }

    /**
     * 移除播放封面图片
     */
    public static void removeGlobalCoverImage() {
        // After removal drawCover sends image id 0, so isCanDraw hides the cover ImageView and
        // returns false. The size falls back to 96, not the initial 32.
        globalCoverType = 0;
        globalCoverImage = 0;
        globalCoverSize = 96;
    }

    /**
     * 设置视频绘制放大方式
     *
     * @param drawType DRAW_TYPE_CENTER_CROP, DRAW_TYPE_FIT_XY, DRAW_TYPE_FIT_CENTER
     */
    public static void setGlobalDrawVideoType(int drawType) {
        drawVideoTypeLock.lock();
        try {
            // Picked up on the next frame of every instance without a custom type. drawFrame
            // compares drawType with lastDrawType, so a change sets sizeChanged and the MSDraw
            // object is rebuilt.
            globalDrawVideoType = drawType;
        } finally {
            drawVideoTypeLock.unlock();
        }
    }

    /**
     * 获取视频绘制放大方式
     *
     * @return DRAW_TYPE_CENTER_CROP, DRAW_TYPE_FIT_XY, DRAW_TYPE_FIT_CENTER
     */
    public static int getGlobalDrawVideoType() {
        drawVideoTypeLock.lock();
        try {
            return globalDrawVideoType;
        } finally {
            drawVideoTypeLock.unlock();
        }
    }

    /**
     * 设置音量对应图片
     *
     * @param drawableId 图片Id
     */
    public static void setAudioProgressDrawable(int drawableId) {
        // Read only in initViews, so it affects only layouts created afterwards; existing
        // instances keep whichever volume view they were built with.
        if (drawableId == 0) {
            return;
        }
        audioProgressDrawable = drawableId;
    }

    /**
     * 封面等状态图显示时的背景颜色
     *
     * @param color 颜色
     */
    public static void setVideoBackgroundColor(int color) {
        // Volatile and unlocked; showImage and updateCoverBackground apply it to textLayout
        // whenever a status image or background is shown.
        videoBackgroundColor = color;
    }

    /**
     * Default scaling for instances that have not called setVideoDrawType or
     * setVideoDrawCustom(true).
     */
    protected static int globalDrawVideoType = DRAW_TYPE_CENTER_CROP;

    public WHMSMediaLayout(Context context) {
        super(context);
        // Advancing by 2 under the class lock gives each instance its own id pair: the first gets
        // audio 2 and video 3, the second 4 and 5. The ids become view ids, let the surface
        // callbacks tell the two surfaces apart, and anchor the BELOW rule in initViews.
        synchronized (WHMSMediaLayout.class) {
            instanceCount += 2;
            audioViewId = instanceCount;
            videoViewId = audioViewId + 1;
        }
        // Views are built before the draw task is queued, because the task reads videoSurfaceView,
        // audioSurfaceView and audioProgressBar on its first run.
        initViews(context);
        initDrawTask();
    }

    /**
     * 初始化渲染Task
     */
    protected void initDrawTask() {
        // textAttrs is created here rather than at its declaration, so clearText and removeText
        // depend on initDrawTask having run.
        textAttrs = new LinkedList<>();
        drawLock.lock();
        try {
            // The task starts with no render device and an empty audio reference. Until an adapter
            // is attached, each run only goes through drawCover.
            drawThread = new DrawRunnable(null);
            // The returned id is kept for stopDrawTask in release().
            drawTaskId = MediaDrawThreadManager.getInstance().queueDrawTask(drawThread);
        } finally {
            drawLock.unlock();
        }
    }

    public WHMSMediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same id assignment as the one-argument constructor, so inflated layouts also get a
        // unique surface id pair.
        synchronized (WHMSMediaLayout.class) {
            instanceCount += 2;
            audioViewId = instanceCount;
            videoViewId = audioViewId + 1;
        }
        initViews(context);
        initDrawTask();
    }

    public WHMSMediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same id pairing and setup order as the other constructors.
        synchronized (WHMSMediaLayout.class) {
            instanceCount += 2;
            audioViewId = instanceCount;
            videoViewId = audioViewId + 1;
        }
        initViews(context);
        initDrawTask();
    }

    /**
     * 初始化界面
     *
     * @param context 上下文对象
     */
    protected void initViews(Context context) {

        final RelativeLayout.LayoutParams videoLayoutParams;
        final RelativeLayout.LayoutParams textLayoutParams;

        // The video surface and the text overlay both fill the parent; only the volume view's
        // placement differs between the two branches below.
        videoSurfaceView = new WHSurfaceView(context);

        textLayout = new RelativeLayout(context);

        videoSurfaceView.setId(videoViewId);

        videoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The layout is registered as the surface callback, so surfaceCreated, surfaceChanged and
        // surfaceDestroyed receive videoViewId for this surface.
        videoSurfaceView.addCallback(this);

        // Progress-bar mode: with no BELOW rule, video and text fill the whole layout, and the
        // bar, added last, sits over their top edge at globalAudioHeight pixels.
        if (audioProgressDrawable != 0) {

            audioProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            audioProgressBar.setId(audioViewId);
            RelativeLayout.LayoutParams audioSurfaceLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getGlobalAudioHeight());
            // A maximum of 32767 matches the 0 to 32767 volume range in DrawRunnable, so raw
            // volume values go straight into setProgress.
            audioProgressBar.setMax(32767);
            audioProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            audioProgressBar.setProgressDrawable(getResources().getDrawable(audioProgressDrawable));
            audioProgressBar.setLayoutParams(audioSurfaceLayoutParams);

            videoSurfaceView.setLayoutParams(videoLayoutParams);
            textLayout.setLayoutParams(textLayoutParams);

            addView(videoSurfaceView);
            addView(textLayout);
            addView(audioProgressBar);

        } else {

            // Strip mode: a SurfaceView globalAudioHeight pixels tall sits at the top. It also
            // registers this callback, so its surfaceChanged raises audioViewChange and drawVolume
            // rebuilds its drawing objects.
            audioSurfaceView = new WHSurfaceView(context);

            audioSurfaceView.setId(audioViewId);
            RelativeLayout.LayoutParams audioSurfaceLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getGlobalAudioHeight());

            audioSurfaceView.setLayoutParams(audioSurfaceLayoutParams);

            audioSurfaceView.addCallback(this);

            //让视频绘制在audio下面
            videoLayoutParams.addRule(RelativeLayout.BELOW, audioViewId);
            videoSurfaceView.setLayoutParams(videoLayoutParams);

            //让文字布局在audio下面
            textLayoutParams.addRule(RelativeLayout.BELOW, audioViewId);
            textLayout.setLayoutParams(textLayoutParams);

            // The strip is added first so the BELOW rules on the next two children can find its id
            // among the siblings.
            addView(audioSurfaceView);
            addView(videoSurfaceView);
            addView(textLayout);
        }
    }

    /**
     * 音量展示布局的高度（宽度为全屏），默认5，单位像素px
     *
     * @return 高度
     */
    public static int getGlobalAudioHeight() {
        // Read only when a layout is built; changing it later does not resize existing volume
        // views.
        audioHeightLock.lock();
        try {
            return globalAudioHeight;
        } finally {
            audioHeightLock.unlock();
        }
    }

    /**
     * 设置音量布局高度，默认5，单位像素px
     *
     * @param audioHeight 音量布局高度
     */
    public static void setGlobalAudioHeight(int audioHeight) {
        audioHeightLock.lock();
        try {
            globalAudioHeight = audioHeight;
        } finally {
            audioHeightLock.unlock();
        }
    }

    @Override
    public void surfaceCreated(int id, SurfaceHolder holder) {
        // Only the video surface's life cycle is tracked; the audio strip relies on isAbleToDraw
        // checks in the draw code instead.
        if (id == videoViewId) {
            setVideoViewDestroy(false);
        }
    }

    @Override
    public void surfaceChanged(int id, SurfaceHolder holder, int format, int width, int height) {

        // Raising audioViewChange makes drawVolume drop its cached gradient, path, dash effect and
        // paint and reset its timer. Raising videoViewChange lets drawFrame redraw the cached
        // packet even while paused; the flag is cleared only after a successful frame draw.
        if (id == audioViewId) {
            setAudioViewChange(true);
        } else if (id == videoViewId) {
            setVideoViewChange(true);
        }
    }

    @Override
    public void surfaceDestroyed(int id, SurfaceHolder holder) {
        // While this flag is set, drawFrame releases the MSDraw object and returns before drawing;
        // surfaceCreated clears it.
        if (id == videoViewId) {
            setVideoViewDestroy(true);
        }
    }

    private void setAudioViewChange(boolean audioViewChange) {
        audioLock.lock();
        try {
            this.audioViewChange = audioViewChange;
        } finally {
            audioLock.unlock();
        }
    }

    private boolean isAudioViewChange() {
        audioLock.lock();
        try {
            return audioViewChange;
        } finally {
            audioLock.unlock();
        }
    }

    /**
     * 设置是否进入后台或者关闭屏幕
     *
     * @param pause 是否进入后台或者关闭屏幕
     */
    public void setPause(boolean pause) {
        // While true, DrawRunnable.run returns at once, so queued reset messages wait and no data
        // is pulled from the adapters. reset() sets it back to false.
        pauseLock.lock();
        try {
            this.pause = pause;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * 是否进入后台或者关闭屏幕
     *
     * @return true 是     false 否
     */
    public boolean isPause() {
        pauseLock.lock();
        try {
            return pause;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * 设置视频播放是否停止
     *
     * @param pause true 停止 false 播放
     */
    public void setVideoPause(boolean pause) {
        // While paused, drawFrame discards new packets unless a surface change forces the cached
        // packet to be redrawn.
        videoLock.lock();
        try {
            videoPause = pause;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 视频播放是否停止
     *
     * @return true 停止 false 播放
     */
    public boolean isVideoPause() {
        videoLock.lock();
        try {
            return videoPause;
        } finally {
            videoLock.unlock();
        }
    }

    private void setVideoViewChange(boolean videoViewChange) {
        videoLock.lock();
        try {
            this.videoViewChange = videoViewChange;
        } finally {
            videoLock.unlock();
        }
    }

    private boolean isVideoViewChange() {
        videoLock.lock();
        try {
            return videoViewChange;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * Written from surfaceCreated and surfaceDestroyed, read once per frame by drawFrame.
     */
    private void setVideoViewDestroy(boolean videoViewDestroy) {
        videoLock.lock();
        try {
            this.videoViewDestroy = videoViewDestroy;
        } finally {
            videoLock.unlock();
        }
    }

    private boolean isVideoViewDestroy() {
        videoLock.lock();
        try {
            return videoViewDestroy;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 设置画面是否变黑
     *
     * @param black true 是  false 否
     */
    public void setVideoBlack(boolean black) {
        // While set, drawFrame posts the overlay background and discards each packet instead of
        // drawing it; reset() clears it.
        videoLock.lock();
        try {
            this.videoBlack = black;
        } finally {
            videoLock.unlock();
        }
    }

    private boolean isVideoBlack() {
        videoLock.lock();
        try {
            return videoBlack;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * 获取当前视图渲染模式
     *
     * @return 视图渲染模式，RENDER_DEFAULT、RENDER_SMALL、RENDER_LARGE
     */
    public int getRenderMode() {
        // The mode is handed to renderAdapter.lock only when a different render adapter is
        // attached, so a change made afterwards reaches the device only after the next adapter
        // switch.
        renderModeLock.lock();
        try {
            return renderMode;
        } finally {
            renderModeLock.unlock();
        }
    }

    /**
     * 设置当前视图渲染模式
     *
     * @param renderMode 视图渲染模式，RENDER_DEFAULT、RENDER_SMALL、RENDER_LARGE
     */
    public void setRenderMode(int renderMode) {
        renderModeLock.lock();
        try {
            this.renderMode = renderMode;
        } finally {
            renderModeLock.unlock();
        }
    }

    /**
     * 设置音量适配对象
     *
     * @param audioAdapter 音量适配器{@link LockableVolume}
     */
    public void setAudioAdapter(LockableVolume audioAdapter) {
        // Attaching an audio source through setAdapters also unlocks and drops any render adapter;
        // this overload always resets the display state.
        if (audioAdapter == null) {
            throw new NullPointerException("AudioAdapter can't be null !");
        }
        setAdapters(audioAdapter, null, true);
    }

    /**
     * 设置音量适配对象
     *
     * @param audioAdapter 音量适配器{@link LockableVolume}
     * @param resetInfo    是否重置渲染信息
     */
    public void setAudioAdapter(LockableVolume audioAdapter, boolean resetInfo) {
        if (audioAdapter == null) {
            throw new NullPointerException("AudioAdapter can't be null !");
        }
        // With resetInfo false, the flags, text list and centre text survive the switch.
        setAdapters(audioAdapter, null, resetInfo);
    }

    /**
     * 移除对应关联媒体流的音频流输出关联
     */
    public void removeAudioAdapter(boolean resetInfo) {
        drawLock.lock();
        try {
            // The unlock uses the same TAG as the lock made in setAdapters.
            if (this.audioAdapter != null) {
                this.audioAdapter.unlock(TAG);
                this.audioAdapter = null;
            }
            if (this.drawThread != null) {
                // setRenderDevice(null) also empties the task's audio reference, so after this the
                // task draws only the cover.
                this.drawThread.setRenderDevice(null);
                // The message is the task's single reusable Message when available; clearing the
                // queue first leaves this one reset pending.
                Message message = this.drawThread.obtainMessage();
                message.what = 0;
                this.drawThread.clearQueue();
                this.drawThread.enqueueMessage(message);
            }
        } finally {
            drawLock.unlock();
        }
        if (resetInfo) {
            reset();
        }
    }

    /**
     * 设置渲染适配对象
     *
     * @param renderAdapter 流适配器
     */
    public void setRenderAdapter(RenderDevice renderAdapter) {
        if (renderAdapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        // A non-null render adapter takes the branch that replaces both adapters; passing the
        // adapter already attached changes nothing and skips the reset.
        setAdapters(null, renderAdapter, true);
    }

    /**
     * 设置渲染适配对象
     *
     * @param renderAdapter 流适配器
     * @param resetInfo     是否重置渲染信息
     */
    public void setRenderAdapter(RenderDevice renderAdapter, boolean resetInfo) {
        if (renderAdapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        setAdapters(null, renderAdapter, resetInfo);
    }

    /**
     * 设置渲染适配对象
     *
     * @param audioAdapter  音量适配实例,可以为空，{@link LockableVolume}
     * @param renderAdapter 渲染适配器，如果不为空，视为正常播放状态
     * @param resetInfo     是否需要重新重置渲染信息
     */
    private void setAdapters(LockableVolume audioAdapter, RenderDevice renderAdapter, boolean resetInfo) {

        // All three cases change the adapter fields and the task's references together under
        // drawLock, so release() and the remove methods cannot interleave with them.
        drawLock.lock();
        try {
            //播放适配器为空，代表停止视频渲染，但是可能还需要渲染音量
            if (renderAdapter == null) {

                //没有视频渲染，解锁播放实例
                if (this.renderAdapter != null) {
                    // Unlocked with this instance's TAG so the device drops exactly the lock this
                    // layout took.
                    this.renderAdapter.unlock(TAG);
                    this.renderAdapter = null;
                }

                //有音量，需要继续渲染音量
                if (audioAdapter != null) {

                    //防止重复设置,可能上一个音量源没取消
                    if (this.audioAdapter != null) {
                        this.audioAdapter.unlock(TAG);
                        this.audioAdapter = null;
                    }

                    if (this.drawThread != null) {

                        //置为空，全部由audioAdapter来处理
                        this.drawThread.setAudioAdapter2(audioAdapter);

                        // The reset message makes the next run clear the strip and cached frame
                        // before any volume from the new source is drawn.
                        Message message = this.drawThread.obtainMessage();
                        message.what = 0;
                        this.drawThread.clearQueue();
                        this.drawThread.enqueueMessage(message);
                    }

                    // The task keeps only a WeakReference, so this field is the strong reference
                    // from the layout to the adapter.
                    this.audioAdapter = audioAdapter;
                    this.audioAdapter.lock(TAG);

                } else {

                    // Both adapters null: the task gets empty references and one reset, so it
                    // clears and then shows only the cover.
                    if (this.drawThread != null) {

                        //置为空
                        this.drawThread.setRenderDevice(null);
                        this.drawThread.setAudioAdapter2(null);

                        Message message = this.drawThread.obtainMessage();
                        message.what = 0;
                        this.drawThread.clearQueue();
                        this.drawThread.enqueueMessage(message);
                    }
                }

                //渲染适配器变化，直接渲染数据
            } else if (this.renderAdapter != renderAdapter) {

                //自己不保留音量的监听
                if (this.audioAdapter != null) {
                    this.audioAdapter.unlock(TAG);
                    this.audioAdapter = null;
                }
                if (this.renderAdapter != null) {
                    this.renderAdapter.unlock(TAG);
                    this.renderAdapter = null;
                }

                //绘制默认背景
                drawSurfaceViewBackground(true);

                // drawThread is null only after release(); in that case a new task is queued here
                // instead of being reset.
                if (this.drawThread == null) {

                    this.drawThread = new DrawRunnable(renderAdapter);
                    this.drawTaskId = MediaDrawThreadManager.getInstance().queueDrawTask(this.drawThread);

                } else {

                    this.drawThread.setRenderDevice(renderAdapter);

                    Message message = this.drawThread.obtainMessage();
                    message.what = 0;
                    this.drawThread.clearQueue();
                    this.drawThread.enqueueMessage(message);
                }

                this.renderAdapter = renderAdapter;
                // The lock carries the current render mode, so setRenderMode should be called
                // before attaching an adapter if the mode matters.
                this.renderAdapter.lock(TAG, this.getRenderMode());

            } else {
                // Same adapter as before: nothing is unlocked or reset, even when the caller asked
                // for resetInfo.
                resetInfo = false;//同一渲染适配器，不需要重置
            }

        } finally {
            drawLock.unlock();
        }
        // reset() runs after drawLock is released, so it never holds drawLock while taking the
        // other state locks.
        if (resetInfo) {
            reset();
        }

    }

    @Override
    public void setVisibility(int visibility) {
        // Child visibility is set explicitly as well as on the layout itself, so the surfaces
        // follow the parent's visibility directly.
        super.setVisibility(visibility);
        videoSurfaceView.setVisibility(visibility);
        if (audioSurfaceView != null) {
            audioSurfaceView.setVisibility(visibility);
        }
        if (audioProgressBar != null) {
            audioProgressBar.setVisibility(visibility);
        }
        textLayout.setVisibility(visibility);
    }

    /**
     * 显示音量视图
     */
    public void showAudioView() {
        // Only one of the two volume views exists per instance; the null checks cover whichever
        // one was not built.
        if (audioSurfaceView != null) {
            audioSurfaceView.setVisibility(View.VISIBLE);
        }
        if (audioProgressBar != null) {
            audioProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏音量视图
     */
    public void hideAudioView() {
        if (audioSurfaceView != null) {
            audioSurfaceView.setVisibility(View.GONE);
        }
        if (audioProgressBar != null) {
            audioProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * 隐藏视频view
     */
    public void hideVideoView() {
        videoSurfaceView.setVisibility(View.GONE);
    }

    /**
     * 显示文字view
     */
    public void showTextView() {
        textLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏文字view
     */
    public void hideTextView() {
        textLayout.setVisibility(View.GONE);
    }

    /**
     * 设置当前实例封面图片显示大小
     *
     * @param coverImgSize 图片大小
     */
    public void setCoverImgSize(int coverImgSize) {
        // Takes effect the next time showImage lays out a cover; -1 restores the global size.
        this.coverImgSize = coverImgSize;
    }

    /**
     * 设置当前实例禁播图片显示大小
     *
     * @param forbidImgSize 图片大小
     */
    public void setForbidImgSize(int forbidImgSize) {
        this.forbidImgSize = forbidImgSize;
    }

    /**
     * 设置当前实例加载中标识显示大小
     *
     * @param loadingSize 标识大小
     */
    public void setLoadingSize(int loadingSize) {
        this.loadingSize = loadingSize;
    }

    /**
     * The surface view gets its radius on every API level; outline clipping of the layout and
     * overlay is applied only from Android 5.0 (API 21) on.
     */
    @TargetApi(21)
    public void setRadius(final int radius) {

        if (videoSurfaceView != null) {
            videoSurfaceView.setRadius(radius);
        }

        if (!DeviceUtil.isAndroidLOLLIPOP()) {
            return;
        }

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline uses the full size of the view at the origin, whatever part of it
                // is visible.
                int leftMargin = 0;
                int topMargin = 0;
                Rect selfRect = new Rect(leftMargin, topMargin,
                        view.getWidth() - leftMargin, view.getHeight() - topMargin);
                outline.setRoundRect(selfRect, radius);
            }
        });
        // The outer layout and textLayout are clipped separately, so the overlay background and
        // images also get rounded corners.
        setClipToOutline(true);
        if (textLayout != null) {
            textLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int leftMargin = 0;
                    int topMargin = 0;
                    Rect selfRect = new Rect(leftMargin, topMargin,
                            view.getWidth() - leftMargin, view.getHeight() - topMargin);
                    outline.setRoundRect(selfRect, radius);
                }
            });
            textLayout.setClipToOutline(true);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears the paused, black and surface-change flags and the text list.
        // clearText(POSITION_CENTER) changes a TextView directly on the calling thread.
        setVideoBlack(false);
        setVideoPause(false);
        setPause(false);
        setAudioViewChange(false);
        setVideoViewChange(false);
        clearText();
        // -1 matches no status type, so isCanDraw lets the next cover, forbidden, loading or
        // audio-mode image through even if it matches the one shown before.
        lastDrawStatus = -1;
        clearText(POSITION_CENTER);
    }

    /**
     * 清除渲染信息
     */
    public void removeRenderAdapter(boolean resetInfo) {
        // Unlike reset(), this hides all five TextViews at once. this.audioAdapter is left as is,
        // while setRenderDevice(null) empties the task's audio reference too.
        drawLock.lock();
        try {
            if (renderAdapter != null) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }

            if (leftBottomText != null) {
                leftBottomText.setText("");
                leftBottomText.setVisibility(View.GONE);
            }

            if (leftTopText != null) {
                leftTopText.setText("");
                leftTopText.setVisibility(View.GONE);
            }

            if (rightTopText != null) {
                rightTopText.setText("");
                rightTopText.setVisibility(View.GONE);
            }

            if (rightBottomText != null) {
                rightBottomText.setText("");
                rightBottomText.setVisibility(View.GONE);
            }

            if (centerText != null) {
                centerText.setText("");
                centerText.setVisibility(View.GONE);
            }

            if (drawThread != null) {
                drawThread.setRenderDevice(null);
                Message message = drawThread.obtainMessage();
                message.what = 0;
                drawThread.clearQueue();
                drawThread.enqueueMessage(message);
            }
        } finally {
            drawLock.unlock();
        }
        if (resetInfo) {
            reset();
        }
    }

    /**
     * 释放渲染器
     */
    public void release() {

        // Adapters are unlocked and the task is stopped under drawLock so a concurrent setAdapters
        // cannot queue a new task on top of the stopped one.
        drawLock.lock();
        try {

            if (renderAdapter != null) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }

            if (audioAdapter != null) {
                audioAdapter.unlock(TAG);
                audioAdapter = null;
            }

            if (drawThread != null) {
                // With drawThread null, a later setAdapters call with a render adapter queues a
                // fresh task, while the remove methods skip their reset message.
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskId, drawThread);
                drawThread = null;
            }

        } finally {
            drawLock.unlock();
        }

        // The handler is quit after the draw task has been asked to stop, since that task is the
        // main sender of handler messages.
        if (handler != null) {
            handler.quit();
        }

        reset();
    }

    protected void setAudioProgress(int progress) {

        // In strip mode there is no progress bar, so message 3 does nothing.
        if (audioProgressBar == null) {
            return;
        }

        audioProgressBar.setProgress(progress);
    }

    /**
     * Runs from MessageHandler case 2. isCanDraw filters repeats and empty images; then one of
     * three branches runs: loading layout, audio-mode text, or the shared ImageView.
     */
    protected void showImage(int imgId, int type) {

        if (!isCanDraw(imgId, type)) {
            return;
        }

        // Loading status with a custom layout uses the inflated view and hides the shared
        // ImageView.
        if ((type == 2) && (globalVideoLoadingLayout != 0)) {

            // The loading view is built once per layout and reused; later calls only re-add the
            // centre rule, so its size stays what it was when first inflated.
            if (loadingView == null) {

                loadingView = new ProgressBar(getContext());

                loadingView = LayoutInflater.from(getContext()).inflate(globalVideoLoadingLayout, null);

                // getSizeForType(2) falls to the default branch, so this is the loading size.
                LayoutParams layoutParams = new LayoutParams(getSizeForType(type), getSizeForType(type));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingView.setLayoutParams(layoutParams);

                textLayout.addView(loadingView);

            } else {

                LayoutParams layoutParams = (LayoutParams) loadingView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingView.setLayoutParams(layoutParams);
            }
            loadingView.setVisibility(VISIBLE);

            if (coverImage != null) {
                coverImage.setVisibility(GONE);
            }
        } else if (type == 3) {

            if (coverImage != null) {
                coverImage.setVisibility(GONE);
            }

            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }

            drawText(getGlobalAudioModeTextAttr());
        } else {

            // Cover (0), forbidden (1) and loading without a layout (2) share one ImageView,
            // resized on every call. For example, switching from a 32 cover to a forbidden image
            // set with size 64 resizes the view to 64.
            if (coverImage == null) {

                coverImage = new ImageView(getContext());

                LayoutParams imgRelativeLayoutParams = new LayoutParams(getSizeForType(type), getSizeForType(type));
                imgRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                coverImage.setLayoutParams(imgRelativeLayoutParams);

                textLayout.addView(coverImage);

            } else {

                LayoutParams imgRelativeLayoutParams = (LayoutParams) coverImage.getLayoutParams();
                imgRelativeLayoutParams.width = getSizeForType(type);
                imgRelativeLayoutParams.height = getSizeForType(type);
                imgRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                coverImage.setLayoutParams(imgRelativeLayoutParams);
            }

            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }

            coverImage.setVisibility(VISIBLE);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The overlay gets the solid background colour so the image sits on it rather than
            // over the last video frame.
            textLayout.setBackgroundColor(videoBackgroundColor);
            coverImage.setImageResource(imgId);
        }

    }

    /**
     * Type 0 maps to the cover size and type 1 to the forbidden size; every other value, including
     * 2, uses the loading size.
     */
    protected int getSizeForType(int type) {

        int size;
        switch (type) {
            case 0:
                size = getGlobalCoverSize();
                break;
            case 1:
                size = getGlobalForbiddenSize();
                break;
            default:
                size = getGlobalLoadingSize();
        }

        return size;
    }

    /**
     * Has side effects: it may hide the cover, post a background message and update
     * lastDrawStatus. With id 0 and no loading layout, it hides the cover and returns false
     * without recording the type, so a later non-zero image of the same type still draws.
     */
    public boolean isCanDraw(int imgId, int type) {

        if (imgId == 0) {

            if (type != 2 || globalVideoLoadingLayout == 0) {

                //没有图片，隐藏封面
                if (coverImage != null) {
                    coverImage.setVisibility(GONE);
                }
                return false;

            } else {

                //首次也需要处理背景
                if (coverImage != null && coverImage.getVisibility() == GONE) {
                    drawSurfaceViewBackground(true);
                }
            }
        } else {

            //首次也需要处理背景
            if (coverImage != null && coverImage.getVisibility() == GONE) {
                drawSurfaceViewBackground(true);
            }
        }

        //绘制类型没有改变，不需要重复绘制
        if (lastDrawStatus == type) {
            return false;
        }

        // Runs before lastDrawStatus is updated, so its loading and audio-mode checks see the
        // previous status; showImage then sets the visibility for the new type.
        this.updateCoverBackground(true);

        lastDrawStatus = type;

        return true;
    }

    /**
     * 发送图片消息
     *
     * @param type  0 封面 1 禁播标志 2 正在加载标志 3 音量模式
     */
    protected void sendImageMessage(int type, int imgId) {

        // Keys "type" and "imgId" are read back in MessageHandler case 2. The draw task calls
        // this, so showImage runs on the handler rather than on the draw thread.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("imgId", imgId);
        sendMessage(2, bundle);
    }

    /**
     * 绘制视频背景
     *
     * @param black true 显示背景  false 隐藏背景
     */
    public void drawSurfaceViewBackground(boolean black) {
        // Message 1: true shows the coloured overlay and the cover, false makes the overlay
        // transparent and hides cover and loading. drawFrame posts false on every frame that
        // reaches normal drawing.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBlack", black);
        sendMessage(1, bundle);
    }

    /**
     * 发送消息到界面处理器
     *
     * @param what   消息类型
     * @param bundle 消息数据
     */
    private void sendMessage(int what, Bundle bundle) {
        Message message = handler.obtainMessage();
        message.what = what;
        if (bundle != null) {
            message.setData(bundle);
        }
        // Every overlay update travels through this single handler, so the updates run in the
        // order they were posted.
        handler.sendMessage(message);
    }

    /**
     * 清除所有文字
     */
    public void clearText() {
        // Empties only the textAttrs list; the TextViews keep their text until clearText(int) or
        // drawText changes them.
        textLock.lock();
        try {
            textAttrs.clear();
        } finally {
            textLock.unlock();
        }
    }

    /**
     * 清除现有的TextView的文字
     *
     * @param type {@link #POSITION_LEFT_TOP}
     */
    public void clearText(int type) {

        // An unknown position or a view not yet created gives null, and the call does nothing.
        TextView textView = getTextView(type);

        if (textView != null) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 在屏幕中央绘制文字
     *
     * @param content 绘制内容
     */
    public void drawCenter(String content) {

        // Empty content is ignored here; clearText(POSITION_CENTER) hides centre text.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        drawText(new TextAttr(content, POSITION_CENTER));
    }

    /**
     * 在屏幕中央绘制文字
     *
     * @param content 绘制内容
     */
    public void drawCenter(String content, int textSize) {

        if (TextUtils.isEmpty(content)) {
            return;
        }

        drawText(new TextAttr(content, POSITION_CENTER, textSize));
    }

    /**
     * 在左上角绘制文字
     *
     * @param content 绘制内容
     */
    public void drawLeftTop(String content) {

        if (TextUtils.isEmpty(content)) {
            return;
        }

        drawText(new TextAttr(content, POSITION_LEFT_TOP));
    }

    /**
     * 在左下角绘制文字
     *
     * @param content 绘制内容
     */
    public void drawLeftBottom(String content) {

        if (TextUtils.isEmpty(content)) {
            return;
        }

        drawText(new TextAttr(content, POSITION_LEFT_BOTTOM));
    }

    /**
     * 在右上角绘制文字
     *
     * @param content 绘制内容
     */
    public void drawRightTop(String content) {

        if (TextUtils.isEmpty(content)) {
            return;
        }

        drawText(new TextAttr(content, POSITION_RIGHT_TOP));
    }

    /**
     * 在右下角绘制文字
     *
     * @param content 绘制内容
     */
    public void drawRightBottom(String content) {

        if (TextUtils.isEmpty(content)) {
            return;
        }

        drawText(new TextAttr(content, POSITION_RIGHT_BOTTOM));
    }

    /**
     * 删除对应TextView的绘制选项
     *
     * @param type {@link #POSITION_LEFT_TOP}
     */
    public void removeText(int type) {

        textLock.lock();
        try {
            // Runs under textLock so the list is not changed while removeTextAt iterates it.
            removeTextAt(type);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * 删除绘制选项
     *
     * @param type {@link #POSITION_LEFT_TOP}
     */
    private void removeTextAt(int type) {
        // Removes null entries and every entry at the position, so duplicates for one corner all
        // go; the TextViews themselves are not touched.
        Iterator<TextAttr> iterator = textAttrs.iterator();
        while (iterator.hasNext()) {
            TextAttr textAttr = iterator.next();
            if (textAttr == null) {
                iterator.remove();
            } else {
                if (textAttr.position == type) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 获取type类型的TextView
     *
     * @param type {@link #POSITION_LEFT_TOP}
     * @return TextView
     */
    private TextView getTextView(int type) {
        // Views are created lazily by drawText, so any slot can still be null.
        TextView textView;
        switch (type) {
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
            default:
                textView = null;
                break;
        }

        return textView;
    }

    /**
     * 设置type类型的TextView
     *
     * @param type     {@link #POSITION_LEFT_TOP}
     * @param textView TextView
     */
    private void setTextView(int type, TextView textView) {
        switch (type) {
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
            default:
                break;
        }
    }

    /**
     * 绘制音视频文字显示
     *
     * @param textAttr 文字属性
     */
    public void drawText(TextAttr textAttr) {

        // Empty content hides an existing view and then still updates its layout and text with the
        // empty value. If no view exists for that position, nothing is created. Non-empty content
        // makes an existing view visible; a new view is created and added otherwise.
        if (textAttr == null) {
            return;
        }

        int type = textAttr.position;

        TextView textView = getTextView(type);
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

        // New LayoutParams on each call keep rules from an earlier position from lingering.
        // Left-top needs no rule because RelativeLayout places a child at the top-left by default.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (type) {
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
            default:
                break;
        }
        if (textView == null) {
            textView = new TextView(getContext());
            // New views show one line, centred vertically, with the attr's padding. Default
            // padding is 10 dp left, 0 top, 10 right and 10 bottom, converted at TextAttr
            // construction.
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(layoutParams);
            textView.setMaxLines(1);
            textLayout.addView(textView);
        } else {
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(layoutParams);
            // Invalidating the overlay makes it redraw with the updated padding and layout rules.
            textLayout.invalidate();
        }
        textView.setText(textAttr.content);
        textView.setTextColor(textAttr.textColor);
        // TextView.setTextSize(float) reads the value in scaled pixels, so the default 16 means 16
        // sp.
        textView.setTextSize(textAttr.textSize);

        // Stores the view back in its slot so the next call for the same position reuses it.
        setTextView(type, textView);
    }

    /**
     * 设置是否手动控制SurfaceView的绘制方式
     *
     * @param custom 是否自定义
     */
    public void setVideoDrawCustom(boolean custom) {

        drawTypeLock.lock();
        try {
            // Switching custom off makes drawFrame use the global type again while videoDrawType
            // keeps its value for later.
            videoDrawCustom = custom;
        } finally {
            drawTypeLock.unlock();
        }
    }

    /**
     * 手动设置SurfaceView绘制方式
     *
     * @param drawType 绘制方式
     */
    public void setVideoDrawType(int drawType) {

        drawTypeLock.lock();
        try {
            // Setting a type also turns custom mode on. On the next frame, drawType differs from
            // lastDrawType, sizeChanged becomes true, and MSDraw is rebuilt.
            videoDrawType = drawType;
            videoDrawCustom = true;
        } finally {
            drawTypeLock.unlock();
        }
    }

    public boolean isVideoDrawCustom() {
        drawTypeLock.lock();
        try {
            return videoDrawCustom;
        } finally {
            drawTypeLock.unlock();
        }
    }

    public int getVideoDrawType() {
        drawTypeLock.lock();
        try {
            return videoDrawType;
        } finally {
            drawTypeLock.unlock();
        }
    }

    protected void updateCoverBackground(boolean show) {

        // true paints the overlay and reveals the cover, then corrects this by the last drawn
        // status: the loading view instead of the cover, or no image in audio mode. false makes
        // the overlay transparent and hides both images.
        if (show) {

            textLayout.setBackgroundColor(videoBackgroundColor);

            if (coverImage != null && coverImage.getVisibility() == GONE) {
                coverImage.setVisibility(VISIBLE);
            }

            //如果当前显示的是loading，则需要隐藏图片，显示loading
            if (lastDrawStatus == 2 && globalVideoLoadingLayout != 0) {

                // In loading state with a loading layout the spinner is shown instead of the cover.
                if (loadingView != null && loadingView.getVisibility() == GONE) {
                    loadingView.setVisibility(VISIBLE);
                }

                if (coverImage != null) {
                    coverImage.setVisibility(GONE);
                }

            } else if (lastDrawStatus == 3) { //音量模式不显示图片

                if (coverImage != null) {
                    coverImage.setVisibility(GONE);
                }
            }

        } else {

            textLayout.setBackgroundColor(Color.TRANSPARENT);
            if (coverImage != null && coverImage.getVisibility() == VISIBLE) {
                coverImage.setVisibility(GONE);
            }

            if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
                loadingView.setVisibility(GONE);
            }
        }

    }

    /**
     * 画面渲染和音量绘制处理线程
     */
    private final class DrawRunnable implements Runnable {

        /**
         * Weak references let the adapters be collected if the layout drops them; the layout's own
         * fields hold the strong references and the locks.
         */
        private WeakReference<RenderDevice> renderRef;
        private WeakReference<LockableVolume> audioRef;
        //已绘制数据计数
        private int pieceCount = -1;
        //唯一id
        private long sessionId = 0;
        /**
         * Built lazily by prepareDraw. It is released when sizes or draw type change, when the
         * surface is destroyed, in audio mode, on a reset message, and after a failed draw.
         */
        private MSDraw msDraw;
        /**
         * Taken once per run after the queue is drained, and shared by the volume and cover
         * throttles in that run.
         */
        private long lastTime = 0;

        /**
         * A single reusable Message. obtainMessage hands it out and empties the slot, and run()
         * returns a processed message through setPendingMessage. A second obtainMessage before the
         * next run gets a new Message.
         */
        private Message emptyMessage;//复用的消息
        //音量变量部分
        private int volume = 0;//0到32767
        private int viewWidth = 0;
        /**
         * Width used to build the current gradient; a different width forces a new gradient.
         */
        private int lastVolumeWidth = 0;
        /**
         * Time of the last volume draw or post. Zero, set on reset and surface change, makes
         * lastTime minus it large, so the next changed volume is drawn at once.
         */
        private long lastVolumeTime = 0;
        /**
         * volume / 32767. For example, 16384 on a 720 px strip gives a fraction of about 0.5 and a
         * line about 360 px long.
         */
        private float volumeFraction = 0;
        private float volumeWidth = 0;
        private Path volumePath = null;
        private Paint volumePaint = null;
        private PathEffect volumeDashEffect = null;
        private LinearGradient volumeGradient = null;

        //视频数据包部分
        private MediaPacket pendingData = null;
        //当前图片更新时间
        private long lastCoverTime = 0;
        //是否等待首帧（显示加载中）
        private boolean coverPending = true;
        private int frameWidth = 0;
        private int frameHeight = 0;
        /**
         * Values from the last successful draw; any difference from the current ones sets
         * sizeChanged and rebuilds MSDraw.
         */
        private int lastFrameWidth = 0;
        private int lastFrameHeight = 0;
        private int surfaceWidth = 0;
        private int surfaceHeight = 0;
        private int lastSurfaceWidth = 0;
        private int lastSurfaceHeight = 0;
        private int drawType = 0;
        private int lastDrawType = 0;
        /**
         * Set once per drawn packet; passed to prepareDraw to decide on a rebuild.
         */
        private boolean sizeChanged = false;
        /**
         * True when the render device reports either forbidden or null rendering for this run.
         */
        private boolean renderForbid = false;
        /**
         * Updated only while the global audio-mode check is on; otherwise it keeps its last value,
         * false initially.
         */
        private boolean audioMode = false;

        //消息队列
        private LinkedList<Message> messageQueue;
        //消息备份
        private LinkedList<Message> drainedQueue;

        /**
         * queueLock guards messageQueue against the layout threads that enqueue or clear it;
         * messageLock guards the reusable Message.
         */
        private ReentrantLock queueLock;
        private ReentrantLock messageLock;

        /**
         * Guards the pair of adapter references so run() reads both from the same setRenderDevice
         * or setAudioAdapter2 call.
         */
        private ReentrantLock dataLock;

        //绘制帧数统计
        long startTime = 0L;
        /**
         * Frames counted since startTime; the count is logged and restarted every 5 seconds.
         */
        int frameCount = 0;

        DrawRunnable(RenderDevice renderAdapter) {
            this.emptyMessage = new Message();
            this.messageQueue = new LinkedList<>();
            this.drainedQueue = new LinkedList<>();
            queueLock = new ReentrantLock();
            messageLock = new ReentrantLock();
            dataLock = new ReentrantLock();
            renderRef = new WeakReference<>(renderAdapter);
            // An empty reference rather than null, so get() returns null instead of throwing.
            audioRef = new WeakReference<>(null);
        }

        @Override
        public void run() {

            try {

                // While the layout is paused, the run returns before draining, so reset messages
                // stay queued until playback resumes.
                if (WHMSMediaLayout.this.isPause()) {
                    return;
                }
                //接收外部消息
                drainQueue(this.drainedQueue);

                for (Message message : this.drainedQueue) {

                    // What 0 is the only request: clear the volume view, drop MSDraw and the
                    // cached packet, then post a clear of the centre text and reset the status.
                    if (message.what == 0) {

                        //清空绘制
                        clearSurfaceOnStart();

                        resetState();

                        resetCoverState();
                    }

                    //回收消息，供下次获取
                    setPendingMessage(message);
                }

                this.drainedQueue.clear();

                RenderDevice renderAdapter_;
                LockableVolume audioAdapter_;

                // Snapshot under dataLock, so one run never mixes the render reference from one
                // setting with the audio reference from another.
                dataLock.lock();
                try {

                    renderAdapter_ = renderRef.get();
                    audioAdapter_ = audioRef.get();
                } finally {
                    dataLock.unlock();
                }

                // Stamped before either draw path so both throttles measure from the same instant.
                lastTime = System.currentTimeMillis();

                // No render device: draw volume from the audio-only source if there is one, then
                // the cover, throttled inside drawCover.
                if (renderAdapter_ == null) {

                    if (audioAdapter_ != null) {
                        //绘制音量
                        drawVolume(audioAdapter_.getVolumeData(TAG));
                    }

                    //绘制封面
                    drawCover();

                    return;

                } else {

                    // sessionId must be fresh before drawFrame, because it keys both the log line
                    // and the pool that releaseData returns buffers to.
                    sessionId = renderAdapter_.getSessionID();

                    renderForbid = renderAdapter_.isRenderForbid();

                    if (!renderForbid) {
                        renderForbid = renderAdapter_.isRenderNull();
                    }

                    // The mode query happens only when globally enabled; a mode of 1 switches
                    // drawFrame to the audio-mode text.
                    if (isGlobalAudiisoModeOpen()) {
                        audioMode = renderAdapter_.getOtherMode() == 1;
                    }

                    //绘制音量
                    drawVolume(renderAdapter_.getVolumeData(TAG));

                    //绘制视频帧
                    drawFrame(renderAdapter_.getData(TAG));
                }

            } catch (Exception e) {
                // Any exception ends this run after printing; changes made before the throw, such
                // as a released packet, stay as they are.
                e.printStackTrace();
            }
        }

        Message obtainMessage() {
            Message out;

            messageLock.lock();
            try {
                // An empty slot means the reusable Message is out, so a new one is created.
                if (emptyMessage == null) {
                    out = new Message();
                } else {
                    out = emptyMessage;
                    emptyMessage = null;
                }

            } finally {
                messageLock.unlock();
            }

            return out;
        }

        private void setPendingMessage(Message windowMessage) {

            messageLock.lock();
            try {
                emptyMessage = windowMessage;
            } finally {
                messageLock.unlock();
            }
        }

        void setRenderDevice(RenderDevice renderAdapter) {

            dataLock.lock();
            try {

                // Attaching a render device also clears the audio reference, so the task draws
                // from one source at a time.
                renderRef = new WeakReference<>(renderAdapter);

                audioRef = new WeakReference<>(null);
            } finally {
                dataLock.unlock();
            }
        }

        void setAudioAdapter2(LockableVolume audioAdapter) {

            dataLock.lock();
            try {
                // The inverse of setRenderDevice: the audio-only source replaces any render
                // device.
                renderRef = new WeakReference<>(null);

                audioRef = new WeakReference<>(audioAdapter);
            } finally {
                dataLock.unlock();
            }
        }

        void enqueueMessage(Message msg) {

            // Null messages are dropped so the loop in run() can read message.what without a
            // check.
            if (msg == null) {
                return;
            }

            queueLock.lock();
            try {
                this.messageQueue.add(msg);
            } finally {
                queueLock.unlock();
            }
        }

        void clearQueue() {

            queueLock.lock();
            try {
                this.messageQueue.clear();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * Exactly one of the progress bar and the strip exists, so only one of the two paths below
         * does anything. The bar path skips unchanged or negative values and any update within the
         * delay, then posts message 3 with the raw value.
         */
        private void drawVolume(int volumeData) {

            //音量游标
            if (audioProgressBar != null) {
                if ((volumeData == volume) || (volumeData < 0)) {
                    return;
                }
                if ((lastTime - lastVolumeTime) <= getDrawVolumeDelay()) {
                    return;
                }

                volume = volumeData;
                lastVolumeTime = System.currentTimeMillis();
                Bundle bundle = new Bundle();
                bundle.putInt("volume", volumeData);
                sendMessage(3, bundle);
            }

            // Strip path: nothing happens until the audio surface can be drawn.
            if (audioSurfaceView == null || !audioSurfaceView.isAbleToDraw()) {
                return;
            }

            // A resized strip gets new gradient, path, effect and paint, and the timer is zeroed
            // so the delay check passes; an unchanged volume is still skipped by the equality
            // check below.
            if (isAudioViewChange()) {

                volumeGradient = null;

                volumePath = null;

                volumeDashEffect = null;

                volumePaint = null;

                lastVolumeTime = 0;

                setAudioViewChange(false);
            }

            // The width is read on every call, so the gradient check below sees a resize even
            // without the change flag.
            viewWidth = audioSurfaceView.getWidth();

            if ((volumeData == volume) || (volumeData < 0)) {
                return;
            }

            //控制绘制速度
            if ((lastTime - lastVolumeTime) <= getDrawVolumeDelay()) {
                return;
            }

            //每次绘制的时候必须更新
            volumeFraction = volumeData / 32767f;

            volumeWidth = this.viewWidth * volumeFraction;

            // The gradient is rebuilt when missing or when the strip width changed since the last
            // successful draw.
            if (volumeGradient == null || lastVolumeWidth != viewWidth) {

                volumeGradient = new LinearGradient(0, 0, 5f, viewWidth, new int[]{Color.GREEN, Color.YELLOW, Color.RED}, null, Shader.TileMode.CLAMP);

                Matrix matrix = new Matrix();

                matrix.setRotate(270f); //方向 ：下到上
                volumeGradient.setLocalMatrix(matrix);
            }

            if (volumePath == null) {

                volumePath = new Path();
            }
            // The path is reused and reset, so each draw holds a single segment.
            volumePath.reset();

            // A horizontal line at y=1 from 0 to the rounded volume width, stroked 5 px wide in
            // dashes 10 on and 3 off.
            volumePath.moveTo(0f, 1f);
            volumePath.lineTo((float) Math.round(volumeWidth), 1f);

            if (volumeDashEffect == null) {
                volumeDashEffect = new DashPathEffect(new float[]{10, 3}, 0);
            }

            if (volumePaint == null) {
                volumePaint = new Paint();
            }
            volumePaint.reset();

            volumePaint.setStyle(Paint.Style.STROKE);
            volumePaint.setStrokeWidth(5f);
            volumePaint.setPathEffect(volumeDashEffect);
            volumePaint.setAntiAlias(true);
            volumePaint.setShader(volumeGradient);


            // State advances only when the draw reached the canvas, so a failed draw is retried
            // with the same value on the next run.
            if (drawVolumePath(volumeData, volumePath, volumePaint)) {

                volume = volumeData;
                lastVolumeTime = System.currentTimeMillis();
                lastVolumeWidth = viewWidth;
            }

        }

        /**
         * Checks again after lockCanvas because the surface can stop being drawable in between.
         * unlockCanvasAndPost runs in finally whenever a canvas was obtained, so early returns do
         * not leave it locked. Returns true only when the draw went through.
         */
        private boolean drawVolumePath(int volume, Path path, Paint paint) {

            if (!audioSurfaceView.isAbleToDraw()) {
                return false;
            }

            if ((paint == null) || (path == null) || (volume < 0)) {
                return false;
            }

            // The lock comes from the WHSurfaceView; holding it serialises this drawing with any
            // other user of the same lock.
            ReentrantLock reentrantLock = audioSurfaceView.getLock();
            if (reentrantLock == null) {
                return false;
            }
            reentrantLock.lock();
            try {

                // 获取控件的SurfaceHolder
                SurfaceHolder surfaceHolder = audioSurfaceView.getHolder();

                if (surfaceHolder == null) {
                    return false;
                }

                // 1. 通过SurfaceHolder对象锁定画布Canvas对象
                Canvas canvas = surfaceHolder.lockCanvas();
                try {

                    if (!audioSurfaceView.isAbleToDraw()) {
                        return false;
                    }

                    if (canvas == null) {
                        return false;
                    }
                    // Filled black before the path is drawn, so the unlit part of the strip is
                    // black and the old bar length is erased.
                    canvas.drawColor(Color.BLACK);

                    canvas.drawPath(path, paint);
                } finally {
                    // 2. 通过SurfaceHolder对象将画布对象解锁，并且提交显示内容
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reentrantLock.unlock();
            }

            return false;
        }

        private void drawCover() {

            // Cleared so that when a render device is attached without a reset, drawFrame goes
            // straight to drawing instead of showing the loading image first.
            coverPending = false;

            if ((videoSurfaceView != null) && (videoSurfaceView.isAbleToDraw())) {

                // Posts at most every 300 ms. For example, with lastCoverTime at 1000, a run at
                // 1200 is skipped and one at 1300 posts. While videoViewChange stays set, every
                // run posts, since only a successful frame draw clears it.
                if (!((lastTime - lastCoverTime) < 300) || (isVideoViewChange())) {

                    lastCoverTime = lastTime;

                    // isCanDraw drops repeats of the same type, so in practice only the first post
                    // after a status reset changes the overlay.
                    sendImageMessage(0, getGlobalCoverImage());
                }
            }
        }

        private void resetCoverState() {

            Bundle bundle = new Bundle();
            //立即取消，避免影响后续绘制
            bundle.putBoolean("isDraw", false);
            bundle.putInt("position", POSITION_CENTER);
            // Message 4 with isDraw false makes the handler hide the centre TextView, which would
            // otherwise keep the audio-mode text.
            sendMessage(4, bundle);

            coverPending = true;
            // Written from the draw thread, while the handler thread reads and writes it in
            // isCanDraw.
            lastDrawStatus = -1;
        }

        private void clearSurfaceOnStart() {

            // Also posts a zero volume to the progress bar when that mode is in use, inside
            // clearSurface.
            clearSurface(audioSurfaceView);

            // Zeroing the cached volume and timer makes the next non-zero value redraw at once.
            volume = 0;

            lastVolumeWidth = 0;

            lastVolumeTime = 0;
        }

        private void drawFrame(MediaPacket mediaPacket) {

            //首帧及之后每200帧记录一次日志
            if (mediaPacket != null) {

                // The first packet logs and sets the count to 0. After that, the count runs 1 to
                // 201 and the 201st packet logs and starts over.
                if (pieceCount == -1) {

                    LoggerUtil.e("ML", new String[]{"draw the first piece of data"});
                    WHLog.logic("draw", "draw the first piece of data of " + KeyPacker.rebuildKey(sessionId));
                    pieceCount = 0;

                } else if (++pieceCount > 200) {

                    LoggerUtil.e("ML", new String[]{"draw 200 piece of data"});
                    WHLog.logic("draw", "draw 200 piece of data of " + KeyPacker.rebuildKey(sessionId));
                    pieceCount = 0;
                }
            }

            //退出音量模式时取消音量模式文字
            if (!audioMode && lastDrawStatus == 3) {

                // Leaving audio mode clears the centre text and sets coverPending, so the loading
                // image shows until packets flow again.
                Bundle bundle = new Bundle();
                //立即取消，避免影响后续绘制
                bundle.putBoolean("isDraw", false);
                bundle.putInt("position", POSITION_CENTER);
                sendMessage(4, bundle);

                coverPending = true;
                lastDrawStatus = -1;

            }

            // 获取控件尺寸
            surfaceWidth = videoSurfaceView.getWidth();
            surfaceHeight = videoSurfaceView.getHeight();

            // Any available packet, new or cached, ends the loading state, so the first packet
            // after a reset is drawn in the same run.
            if (mediaPacket != null || pendingData != null) {
                coverPending = false;
            }

            if (videoSurfaceView == null || !videoSurfaceView.isAbleToDraw()) {

                // Only the packet's buffer goes back to the pool; pendingData is kept for a redraw
                // once the surface is usable again.
                releaseData(mediaPacket);
                return;
            }

            //如果是禁播
            if (renderForbid) {
                //发送禁播图片
                sendImageMessage(1, globalVideoForbidImage);

                if (pendingData != null) {
                    releaseData(pendingData);
                    pendingData = null;
                }
                releaseData(mediaPacket);
                return;
            }

            //如果本地禁播
            if (isVideoBlack()) {

                // Local blackout keeps the overlay background up and discards the packet; the
                // cached packet is kept.
                drawSurfaceViewBackground(true);

                releaseData(mediaPacket);
                return;

            }

            //音量模式只显示音量模式提示
            if (audioMode) {
                // Audio mode releases MSDraw. Image id 1 only has to be non-zero to pass
                // isCanDraw; the type 3 branch of showImage sets no image.
                releaseMsDraw();
                sendImageMessage(3, 1);
                releaseData(mediaPacket);
                coverPending = true;
                return;
            }

            // Still waiting for data: post the loading image and drop whatever arrived.
            if (coverPending) {
                sendImageMessage(2, globalVideoLoadingImage);
                releaseData(mediaPacket);
                return;
            }

            //恢复正常播放，去掉默认背景
            drawSurfaceViewBackground(false);

            //视频暂停且surface未变化时不绘制
            if (!isVideoViewChange() && isVideoPause()) {

                // Paused with no surface change: drop the new packet and leave the last frame on
                // screen.
                releaseData(mediaPacket);
                return;

            } else {

                if (isVideoViewChange() && mediaPacket == null) {
                    // A changed surface with no new packet redraws the cached one, so a resized
                    // surface is not left blank while paused or between packets.
                    mediaPacket = pendingData;//surface变化时重绘上一帧缓存
                }

                if (mediaPacket != null) {

                    //释放缓存
                    if (pendingData != null && mediaPacket != pendingData) {
                        releaseData(pendingData);
                        pendingData = null;
                    }
                }
            }

            if (isVideoViewDestroy()) {
                releaseMsDraw();
                return;
            }

            //没有新数据等待绘制，直接返回
            if (mediaPacket == null) {
                // Nothing new and nothing to redraw: the surface keeps its last content.
                return;
            }
            // Kept so a surface change can redraw it; released when replaced, on forbidden state,
            // or by resetState.
            pendingData = mediaPacket;

            // 获取控件尺寸
            surfaceWidth = videoSurfaceView.getWidth();
            surfaceHeight = videoSurfaceView.getHeight();

            StreamInfo streamInfo = mediaPacket.info;
            // 获取帧尺寸
            frameWidth = streamInfo.height;
            frameHeight = streamInfo.frameRate;

            // A per-instance custom type takes priority over the global one.
            drawType = isVideoDrawCustom() ? getVideoDrawType() : getGlobalDrawVideoType();

            // Any of the five inputs differing from the last successful draw forces a rebuild. For
            // example, a surface going from 1080x607 to 607x1080 sets sizeChanged.
            sizeChanged = surfaceWidth != lastSurfaceWidth || surfaceHeight != lastSurfaceHeight ||
                    drawType != lastDrawType || frameWidth != lastFrameWidth || frameHeight != lastFrameHeight;
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            frameCount++;
            // Logs frames drawn per roughly 5-second window. For example, a count of 125 means
            // about 25 frames per second.
            if (System.currentTimeMillis() - startTime > 5000l) {
                if (renderMode == RENDER_DEFAULT) {
                    LoggerUtil.e("gldrawcountlarge", new String[]{"count:" + frameCount});
                } else {
                    LoggerUtil.e("gldrawcountsmall", new String[]{"count:" + frameCount});
                }
                startTime = 0;
                frameCount = 0;
            }

            // prepareDraw must succeed before convertAndDraw is tried. On success, the inputs are
            // saved for the next sizeChanged check and the surface-change flag is cleared.
            if (prepareDraw(frameWidth, frameHeight, surfaceWidth, surfaceHeight, drawType, sizeChanged) && convertAndDraw(mediaPacket.payload)) {

                // 保存本次绘制参数
                lastSurfaceWidth = surfaceWidth;
                lastSurfaceHeight = surfaceHeight;
                lastFrameWidth = frameWidth;
                lastFrameHeight = frameHeight;
                lastDrawType = drawType;

                //绘制成功，surface变化已处理
                if (isVideoViewChange()) {
                    setVideoViewChange(false);
                }

            } else {
                LoggerUtil.e("", new String[0]);
                // On failure MSDraw is released, so the next frame builds a fresh one. The last*
                // values are not updated, and the SurfaceView's visibility is toggled on the UI
                // thread.
                releaseMsDraw();

                ThreadUtil.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        videoSurfaceView.setVisibility(View.INVISIBLE);
                        videoSurfaceView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        private boolean prepareDraw(int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight, int drawType, boolean sizeChanged) {

            if (!videoSurfaceView.isAbleToDraw()) {
                return false;
            }

            // 尺寸或绘制方式变化时重新创建msDraw
            if (sizeChanged) {
                // A rebuild drops the old object first, so create below runs with the new sizes
                // and type.
                releaseMsDraw();
            }

            if (msDraw == null) {
                msDraw = new MSDraw();
                // msDraw stays assigned even when create fails; the failure path in drawFrame then
                // releases it, so the next frame calls create again.
                return msDraw.create(videoSurfaceView, frameWidth, frameHeight, surfaceWidth, surfaceHeight, drawType);
            }

            return true;
        }

        private void releaseMsDraw() {
            // Releases through a local copy and then clears the field, so later checks in this run
            // see no MSDraw.
            MSDraw draw = msDraw;
            if (draw != null) {
                draw.release();
                msDraw = null;
            }
        }

        private boolean convertAndDraw(byte[] data) {

            if (msDraw == null) {
                return false;
            }

            if (data == null) {
                return false;
            }

            if (!videoSurfaceView.isAbleToDraw()) {
                return false;
            }

            long start = System.currentTimeMillis();
            // Conversion runs outside the surface lock; only the draw below holds it.
            msDraw.convertData(data);
            if (renderMode == RENDER_DEFAULT) {
                LoggerUtil.e("msConvertDataLarge", new String[]{"ConvertData:" + (System.currentTimeMillis() - start)});
            } else {
                LoggerUtil.e("msConvertDataSmall", new String[]{"ConvertData:" + (System.currentTimeMillis() - start)});
            }

            // Stays -1 if the surface stopped being drawable before drawing, which counts as a
            // failure; only 0 from draw() is success.
            int result = -1;

            ReentrantLock reentrantLock = videoSurfaceView.getLock();
            if (reentrantLock == null) {
                return false;
            }
            reentrantLock.lock();
            try {
                long start2 = System.currentTimeMillis();
                if (videoSurfaceView.isAbleToDraw()) {
                    result = msDraw.draw();
                    if (renderMode == RENDER_DEFAULT) {
                        LoggerUtil.e("msDrawTimeLarge", new String[]{"ConvertData:" + (System.currentTimeMillis() - start2)});
                    } else {
                        LoggerUtil.e("msDrawTimeSmall", new String[]{"ConvertData:" + (System.currentTimeMillis() - start2)});
                    }
                }
            } finally {
                reentrantLock.unlock();
            }

            return result == 0;
        }

        private void drainQueue(LinkedList<Message> out) {

            if (out == null) {
                return;
            }

            // The output list is cleared first, so run() sees only messages queued since the last
            // drain.
            out.clear();

            queueLock.lock();
            try {

                out.addAll(this.messageQueue);

                this.messageQueue.clear();

            } finally {
                queueLock.unlock();
            }
        }

        private void resetState() {

            //当前连接状态重置
            releaseMsDraw();
            // Returns the cached buffer to the pool before dropping the reference.
            releaseData(pendingData);
            pendingData = null;
            lastSurfaceWidth = 0;
            lastSurfaceHeight = 0;
            lastFrameWidth = 0;
            lastFrameHeight = 0;
            lastDrawType = 0;
            // -1 and coverPending true make the loading image show again until the next packet
            // arrives.
            lastDrawStatus = -1;
            coverPending = true;
        }

        private void releaseData(MediaPacket mediaPacket) {

            if (mediaPacket == null) {
                return;
            }

            if (mediaPacket.payload != null) {
                // The pool key includes the current sessionId, so buffers go back to the pool of
                // the session read in this run.
                ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionId, mediaPacket.payload);
            }
        }

        private void clearSurface(WHSurfaceView sv) {

            //音量游标
            if (audioProgressBar != null) {
                // The bar is reset with a zero-volume message 3; this happens even when the
                // surface argument is null.
                Bundle bundle = new Bundle();
                bundle.putInt("volume", 0);
                sendMessage(3, bundle);
            }

            if (sv == null) {
                return;
            }

            if (!sv.isAbleToDraw()) {
                return;
            }

            ReentrantLock reentrantLock = sv.getLock();
            if (reentrantLock == null) {
                return;
            }
            reentrantLock.lock();
            try {

                // 获取控件的SurfaceHolder
                SurfaceHolder surfaceHolder = sv.getHolder();

                if (surfaceHolder == null) {
                    return;
                }
                // 1. 通过SurfaceHolder对象锁定画布Canvas对象
                Canvas canvas = surfaceHolder.lockCanvas();
                try {

                    if (!sv.isAbleToDraw()) {
                        return;
                    }

                    if (canvas == null) {
                        return;
                    }

                    // CLEAR mode wipes the strip to fully transparent, unlike drawVolumePath,
                    // which paints it black.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                } finally {
                    // 2. 通过SurfaceHolder对象将画布对象解锁，并且提交显示内容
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
                reentrantLock.unlock();
            }

        }
    }

    /**
     * Plain holder read field by field by drawText. Padding defaults are converted from dp when
     * each instance is built, while the explicit-padding constructors store their values as given,
     * in pixels.
     */
    public static class TextAttr {

        String content;//文字内容

        int position = POSITION_CENTER;

        /**
         * Passed to TextView.setTextSize, so it is read in scaled pixels.
         */
        int textSize = 16;

        int textColor = Color.parseColor("#FFFFFF");

        int backgroundColor = Color.TRANSPARENT;

        int paddingLeft = toPx(10);

        int paddingTop = toPx(0);

        int paddingRight = toPx(10);

        int paddingBottom = toPx(10);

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
         * Copies every field, including backgroundColor, so the static getters can hand out
         * instances that are independent of the shared one.
         */
        TextAttr copy() {
            return new TextAttr(content, position, textSize, textColor, backgroundColor, paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        /**
         * Setters return this for chaining. Changing an attr after drawText has used it does not
         * update the view until drawText is called again.
         */
        public TextAttr setContent(String content) {
            this.content = content;
            return this;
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

        private int toPx(int dps) {

            // Calls SdkContext.getContext() for every instance, including the defaults that the
            // static getters build lazily.
            return ScreenUtil.dp2px(SdkContext.getContext(), dps);
        }

    }

    /**
     * Dispatches the draw task's overlay requests to the layout by message code; the target
     * arrives as a parameter of handleMessage.
     */
    static class MessageHandler extends WeakTargetHandler<WHMSMediaLayout> implements Serializable {

        MessageHandler(WHMSMediaLayout target) {
            super(target);
        }

        @Override
        protected void beforeQuitLooper(WHMSMediaLayout whmsMediaLayout) {
        }

        @Override
        protected void handleMessage(WHMSMediaLayout target, Message msg, Bundle data) {

            switch (msg.what) {

                // Code 1 toggles the overlay background and images through updateCoverBackground.
                case 1: //更新背景

                    if (data != null) {
                        target.updateCoverBackground(data.getBoolean("isBlack"));
                    }
                    break;

                // Code 3 carries a raw 0 to 32767 volume for the progress bar.
                case 3: //更新音量游标

                    if (data != null) {
                        target.setAudioProgress(data.getInt("volume"));
                    }
                    break;

                // Code 2 carries a status type and image id for showImage.
                case 2: //更新图片由type区分显示loading 或者封面，或者禁播

                    if (data != null) {
                        target.showImage(data.getInt("imgId"), data.getInt("type"));
                    }
                    break;

                case 4:

                    //清除对应位置文字
                    if (data != null) {
                        boolean isDraw = data.getBoolean("isDraw");
                        int type = data.getInt("position");
                        // Both senders of code 4 pass isDraw false, so each message hides the text
                        // at the given position.
                        if (!isDraw) {
                            target.clearText(type);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
