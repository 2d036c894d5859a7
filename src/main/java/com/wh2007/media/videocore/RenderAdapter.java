/*
 * Buffers one device session's frames for renderers and paces their hand-out. enqueueFrame trims
 * the queue to a length set by the render mode (3 for local sources), appends the packet and
 * records the pts step between packets as frameIntervalMs. takeFrame, reached through getData,
 * releases the head only once the time since the last hand-out, stretched when the backlog grows,
 * reaches that interval. Renderers claim the adapter with lock, and only the latest claimant's tag
 * receives data. The StateListener hears after each enqueue and take about queue room; a separate
 * FIFO of ints from pushOtherMode is drained by getVolumeData.
 */
package com.wh2007.media.videocore;

import app.net.util.KeyPacker;

import android.text.TextUtils;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.device.RenderDevice;
import com.wh2007.media.inter.StateListener;
import com.wh2007.open.utils.LoggerUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 设备音视频数据渲染配置类
 */
@SuppressWarnings("unused")
public final class RenderAdapter extends RenderBase implements RenderDevice {

    private final long sessionId;
    /**
     * 1 and 2 select queue limits of 5 and 20 in computeFrameLimit; 0 and any other value give 10.
     */
    private volatile int renderMode = 0;
    private boolean renderForbidden;
    private boolean renderNull = false;
    private volatile int otherMode;
    private boolean localSource;

    private ReentrantLock renderModeLock = new ReentrantLock();
    private ReentrantLock flagLock = new ReentrantLock();
    private ReentrantLock callbackLock = new ReentrantLock();
    private ReentrantLock queueLock = new ReentrantLock();
    private ReentrantLock tagLock = new ReentrantLock();
    private ReentrantLock otherModeLock = new ReentrantLock();

    /**
     * Claimant tags with the most recent at index 0; lock removes a tag before inserting it, so
     * none appears twice.
     */
    private ArrayList<String> lockTags;
    /**
     * Values from pushOtherMode, handed out in arrival order by getVolumeData.
     */
    private LinkedList<Integer> modeQueue;

    private StateListener renderCallback;

    RenderAdapter(long sessionId, StateListener callback) {
        super("");
        this.modeQueue = new LinkedList<>();
        this.renderCallback = callback;
        this.sessionId = sessionId;
        this.lockTags = new ArrayList<>();
    }

    /**
     * started becomes true with the first queued packet; pollFrame returns nothing before that.
     */
    private boolean started;
    /**
     * pts step between the last two packets, compared with elapsed milliseconds in pollFrame; it
     * stays 0 until a second packet arrives, which lets every frame through.
     */
    private long frameIntervalMs;
    private long lastPts, lastTimeMs;
    private long basePts, lastRenderTimeMs;

    /** 弹出帧队列第一帧数据 */
    private MediaPacket pollFrame(boolean autoRemove) {
        // The caller must hold frameLock; takeFrame does.
        MediaPacket frame = null;
        try {
            if (!started) {
                /* 未开始 */
                return null;
            }
            int size = frameQueue.size();
            if (size <= 0) {
                /* 数量不足 */
                return null;
            }
            frame = frameQueue.getFirst();
            if (null == frame) {
                /* 帧为空 */
                frameQueue.removeFirst();
                return null;
            }

            // Local sources pass autoRemove and skip pacing entirely.
            if (autoRemove) {
                /* 移除数据 */
                frameQueue.removeFirst();
                return frame;
            }

            // Runs once: lastRenderTimeMs is set to the current time here and never returns to 0,
            // so later calls take the paced path.
            if ((0 == basePts) && (0 == lastRenderTimeMs)) {
                /* 初始 */
                basePts = frame.info.bitrate;
                lastRenderTimeMs = System.currentTimeMillis();
                /* 移除数据 */
                frameQueue.removeFirst();
                return frame;
            }

            /* 根据缓冲区大小进行弹缩 */
            float f = 1;
            // Backlog factor: 15 or more queued frames give 2.0, 12 give 1.75, 10 give 1.5, 8 give
            // 1.35, 5 give 1.2, 3 give 1.15 and fewer stay at 1, so a deeper queue drains faster.
            do {
                if (size >= 15) {
                    f = 2.0f;
                    break;
                }
                if (size >= 12) {
                    f = 1.75f;
                    break;
                }
                if (size >= 10) {
                    f = 1.5f;
                    break;
                }
                if (size >= 8) {
                    f = 1.35f;
                    break;
                }
                if (size >= 5) {
                    f = 1.2f;
                    break;
                }
                if (size >= 3) {
                    f = 1.15f;
                    break;
                }
            } while (false);
            // Example: with an interval of 40 ms and 30 ms elapsed, 10 queued frames make t 45 and
            // the frame is released, while 2 queued frames keep t at 30 and the caller gets null.
            int t = (int) ((System.currentTimeMillis() - lastRenderTimeMs) * f);
            if (frameIntervalMs > t) {
                /* 时间未到 */
                return null;
            }
            /* 可以渲染 */
            frameQueue.removeFirst();
            // Uses the same low int of info.bitrate that queueFrame treats as pts; basePts is
            // otherwise only tested for zero in the first-frame check.
            basePts = KeyPacker.lowInt(frame.info.bitrate);
            lastRenderTimeMs = System.currentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return frame;
    }

    /** 当前Tag */
    private String currentLockTag() {
        tagLock.lock();
        try {
            return lockTags.isEmpty() ? null : lockTags.get(0);
        } finally {
            tagLock.unlock();
        }
    }

    /** 计算当前帧队列最大长度 */
    private int computeFrameLimit() {
        int limit = 10;
        renderModeLock.lock();
        try {
            switch (renderMode) {
                case 2:
                    limit = 20;
                    break;

                case 1:
                    limit = 5;
                    break;

                default:
                    limit = 10;
                    break;
            }
        } finally {
            renderModeLock.unlock();
        }
        return limit;
    }

    /** 是否可以写入帧队列 */
    private boolean hasRoomForFrame() {
        boolean b = false;
        // Takes frameLock and then renderModeLock inside computeFrameLimit.
        frameLock.lock();
        try {
            int limit = computeFrameLimit();
            b = frameQueue.size() < limit;
        } finally {
            frameLock.unlock();
        }
        return b;
    }

    /** 拉取帧队列第一帧数据 */
    @Override
    MediaPacket takeFrame(boolean autoRemove) {
        frameLock.lock();
        try {
            return pollFrame(autoRemove);
        } finally {
            // The finally block runs after frameLock is released, so the listener is called
            // without it held; it fires only while the queue is below its limit, whether or not a
            // frame was returned.
            frameLock.unlock();

            /* 状态 */
            StateListener l = getRenderCallback();
            if (null != l) {
                if (hasRoomForFrame()) {
                    l.onStateChange(sessionId, true);
                }
            }
        }
    }


    /**
     * 渲染模式设置
     *
     * @param mode 渲染模式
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
     * 取得渲染模式
     *
     * @return 渲染模式
     */
    public int getRenderMode() {
        int mode = 0;
        renderModeLock.lock();
        try {
            mode = renderMode;
        } finally {
            renderModeLock.unlock();
        }
        return mode;
    }

    /**
     * 是否是本地资源
     *
     * @return 本地资源返回true，非本地返回false
     */
    public boolean isLocal() {
        return localSource;
    }


    // ********************* 内部处理 *******************
    /** 压入其他类型数据 */
    void pushOtherMode(int otherMode) {
        queueLock.lock();
        try {
            // Once more than 20 values are waiting the backlog is dropped before adding, so the
            // queue never holds more than 21.
            if (modeQueue.size() > 20) {
                modeQueue.clear();
            }
            modeQueue.add(otherMode);
        } finally {
            queueLock.unlock();
        }
    }

    /** 渲染接口禁止 */
    void setRenderForbid(boolean b) {
        flagLock.lock();
        try {
            renderForbidden = b;
        } finally {
            flagLock.unlock();
        }
    }

    /** 是否禁止渲染 */
    @Override
    public boolean isRenderForbid() {
        boolean b = false;
        flagLock.lock();
        try {
            b = renderForbidden;
        } finally {
            flagLock.unlock();
        }
        return b;
    }

    /** 渲染接口 NULL */
    void setRenderNull(boolean b) {
        flagLock.lock();
        try {
            renderNull = b;
        } finally {
            flagLock.unlock();
        }
    }

    /** 渲染接口是否 NULL */
    @Override
    public boolean isRenderNull() {
        boolean b = false;
        flagLock.lock();
        try {
            b = renderNull;
        } finally {
            flagLock.unlock();
        }
        return b;
    }

    /** 编入队列 */
    @Override
    void enqueueFrame(long displayId, MediaPacket packet, boolean isIFrame, boolean isLocal) {
        // localSource follows the latest packet and decides in getData whether frames skip pacing.
        localSource = isLocal;
        boolean b = queueFrame(displayId, packet, isLocal);

        /* 状态通知 */
        StateListener l = getRenderCallback();
        if (null != l) {
            // The listener gets true when the packet went in without dropping older frames, and
            // false when some were dropped.
            l.onStateChange(sessionId, b);
        }
    }

    /** 编入队列 */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean queueFrame(long displayId, MediaPacket packet, boolean isLocal) {
        /* 帧队列长度 */
        int limit = computeFrameLimit();
        if (isLocal) {
            /* 本地数据最大队列长度 */
            limit = 3;
        }

        boolean empty = true;
        frameLock.lock();
        try {
            /* 队列长度检测 */
            if (frameQueue.size() > limit) {
                empty = false;
                int subCount = frameQueue.size() - limit;
                while (subCount > 0) {
                    --subCount;
                    MediaPacket temp = frameQueue.removeFirst();
                    if (null != temp) {
                        ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + displayId, temp.payload);
                    }
                }
            }
            /* 入队列 */
            frameQueue.add(packet);
        } finally {
            frameLock.unlock();
        }

        // The first packet, seen while both last values are 0, only sets started; later ones set
        // frameIntervalMs, e.g. pts 1000 then 1040 gives 40.
        long pts = KeyPacker.lowInt(packet.info.bitrate);
        if ((0 == lastTimeMs) && (0 == lastPts)) {
            /* 初始 */
            lastTimeMs = System.currentTimeMillis();
            lastPts = pts;
            started = true;
        } else {
            frameIntervalMs = pts - lastPts;
            lastTimeMs = System.currentTimeMillis();
            lastPts = pts;
        }

        return empty;
    }


    /** 附加数据 */
    @Override
    public MediaPacket getData(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        /* 当前标识 */
        String lastTag = currentLockTag();
        // With no claimant any non-empty tag is served; with one, only that exact tag.
        if (!TextUtils.isEmpty(lastTag)) {
            if (!tag.equals(lastTag)) {
                return null;
            }
        }
        // Local sources take the head unpaced; others go through pollFrame's timing.
        return takeFrame(localSource);
    }

    /** 其他模式数据 */
    @Override
    public int getVolumeData(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }

        /* 当前标识 */
        String lastTag = currentLockTag();
        if (!TextUtils.isEmpty(lastTag)) {
            if (!tag.equals(lastTag)) {
                return 0;
            }
        }

        queueLock.lock();
        try {
            // A mismatched tag and an empty queue both yield 0, which cannot be told apart from a
            // pushed 0.
            if ((null == modeQueue) || modeQueue.isEmpty()) {
                return 0;
            }
            return modeQueue.remove();
        } finally {
            queueLock.unlock();
        }
    }

    /** 附加模式 */
    @Override
    public int getOtherMode() {
        otherModeLock.lock();
        try {
            return otherMode;
        } finally {
            otherModeLock.unlock();
        }
    }

    /** 设备会话ID */
    @Override
    public long getSessionID() {
        return sessionId;
    }

    /** 渲染状态接口 */
    private StateListener getRenderCallback() {
        callbackLock.lock();
        try {
            return renderCallback;
        } finally {
            callbackLock.unlock();
        }
    }

    /** 渲染优先权 */
    @Override
    public void lock(String tag, int mode) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        tagLock.lock();
        try {
            // Removing first moves an existing tag to the front instead of adding it twice.
            lockTags.remove(tag);
            lockTags.add(0, tag);
            LoggerUtil.e("RA", new String[]{"adapter lock by: " + tag});
        } finally {
            tagLock.unlock();
        }

        // The mode belongs to the whole adapter, so the latest claimant's mode applies to
        // everyone.
        setRenderMode(mode);
    }

    /** 解除渲染优先权 */
    @Override
    public void unlock(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        tagLock.lock();
        try {
            lockTags.remove(tag);
            LoggerUtil.e("RA", new String[]{"adapter unlock by: " + tag});
        } finally {
            tagLock.unlock();
        }

        // The mode returns to 0 even when other claimants remain, including the one now at the
        // front.
        setRenderMode(0);
    }

    /** 渲染优先权 */
    public void lock(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        tagLock.lock();
        try {
            lockTags.remove(tag);
            lockTags.add(0, tag);
            LoggerUtil.e("RA", new String[]{"adapter lock by: " + tag});
        } finally {
            tagLock.unlock();
        }
    }

    /** 设置其他模式 */
    public void setOtherMode(int otherMode) {
        otherModeLock.lock();
        try {
            this.otherMode = otherMode;
        } finally {
            otherModeLock.unlock();
        }
    }
}
