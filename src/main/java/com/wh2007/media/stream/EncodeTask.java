/*
 * Runs one encode loop per task and passes compressed frames to a SyncListener. Producers call
 * acquireBuffer and then enqueue. enqueue hands frames to offerFrame, which works on pendingFrames
 * under queueLock. run fetches the head of that queue and opens an IH264Encoder when none is open,
 * when the size changes, when a marked frame arrives or after 15 s without a key frame. It then
 * feeds the pixels to that encoder. The encoder calls back into onFrame with output and into
 * onStart on failure. When the loop ends, run closes the encoder, removes the task's pool, calls
 * sink.onTick and clears the queue.
 */
package com.wh2007.media.stream;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.inter.FrameListener;
import com.wh2007.media.inter.SyncListener;
import com.wh2007.open.utils.ListUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ThreadUtil;
import net.ixvevel.PacketBuffer;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 素材编码类
 */
public class EncodeTask implements Runnable, FrameListener {

    /**
     * Shared by every task: 1 makes openEncoder pick H264HardEncoder and 0 picks H264Encoder. It
     * is volatile so the next open on any thread sees a change.
     */
    private volatile static short sharedMode = 0;//默认采用软编码

    /**
     * 获取编解码模式
     *
     * @return 编解码模式
     */
    public static short getSharedMode() {
        return sharedMode;
    }

    /**
     * 设置编解码模式
     *
     * @param mode 编解码模式
     */
    public static void setSharedMode(short mode) {
        // Any value other than 0 or 1 resets the mode to 0. For example, setSharedMode(2) leaves
        // software encoding selected.
        if (mode == 0 || mode == 1) {
            EncodeTask.sharedMode = mode;
        } else {
            EncodeTask.sharedMode = 0;
        }
    }

    //编码数量
    private int encodedCount = 0;
    //编码耗时
    private int elapsedMs = 0;
    //编码宽,高（用于判断设置点）
    private int lastWidth = 0, lastHeight = 0;
    //编码时间点
    private long lastKeyTime = 0, lastFrameTime = 0, lastOutputTime = 0;
    //编码序列号
    private short outputSeq = 0;
    //是否尚未输出编码数据
    private boolean firstFrame = true;
    //编码接口
    private IH264Encoder encoder = null;
    //空闲超时时间
    private volatile long idleTimeout = 5000L;
    //编码是否运行
    private volatile boolean running = false;
    //编码是否报错
    private volatile boolean encoderError = false;
    //编码缓存队列大小
    private int queueSize;
    //待编码数据队列
    private LinkedList<PacketBuffer> pendingFrames;
    //队列锁
    private ReentrantLock queueLock;
    //编码任务ID
    private long sessionId;
    //编码数据回调接口
    private SyncListener sink;
    //缓冲池ID
    private String poolId;

    /**
     * 编码任务构造函数
     *
     * @param sessionId 编码任务ID
     * @param size      缓存队列大小
     * @param sink      编码数据回调
     */
    public EncodeTask(long sessionId, int size, SyncListener sink) {
        super();

        pendingFrames = new LinkedList<>();
        queueLock = new ReentrantLock();

        // offerFrame trims the queue to queueSize - 1 before adding a frame, so the size must be
        // at least 1.
        if (size <= 0) {
            throw new IllegalArgumentException("EncodeTask queue size error !");
        }

        if (sink == null) {
            throw new NullPointerException("IEncodeDataSink can't be null !");
        }

        // Starting the idle clock here means a task that never receives a frame ends idleTimeout
        // ms after run starts looping.
        this.lastFrameTime = System.currentTimeMillis();
        this.queueSize = size;
        this.sessionId = sessionId;
        this.sink = sink;
        // poolId gives this task its own pool name, "pool_key_data_encode_" + poolId. run,
        // acquireBuffer and offerFrame all use that name.
        this.poolId = this.toString();
        // Because running is already true, enqueue accepts frames before run() is started.
        this.running = true;
    }

    /**
     * 获取首个待编码素材
     *
     * @return 待编码素材
     */
    private PacketBuffer peekFrame() {
        // Locked because producer threads may add to or clear the list in offerFrame at the same
        // moment.
        queueLock.lock();
        try {
            return (PacketBuffer) ListUtil.getFirst(pendingFrames);
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * 关闭编码器
     */
    private void closeEncoder() {
        // The null check lets run, onFrame, onStart and openEncoder each close without knowing
        // whether an encoder is open.
        if (encoder != null) {
            encoder.X264Close();
            encoder = null;
        }
    }

    /**
     * 加锁读取当前时间
     */
    private void refreshTimestamp() {
        queueLock.lock();
        try {
            System.currentTimeMillis();
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * 设置编码空闲超时时间（单位：毫秒）
     *
     * @param time 空闲超时时间
     */
    public void setIdleTimeout(long time) {
        // A value of zero or less is replaced by 5000 on the next idle pass of run.
        idleTimeout = time;
    }

    /**
     * 获取编码任务是否在运行
     *
     * @return true：是；false：否
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 设置编码任务停止
     */
    public void stop() {
        // Only clears the flag; run notices it at the top of its next pass and does the teardown
        // on its own thread.
        running = false;
    }

    /**
     * 编码线程执行
     */
    @Override
    public void run() {
        //编码数据缓存池
        ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_encode_" + poolId, 2, 0, true);

        refreshTimestamp();

        while (running) {
            PacketBuffer buffer = null;
            try {
                refreshTimestamp();
                buffer = peekFrame();
                long ctm = System.currentTimeMillis();
                int flag = 0;

                // With an empty queue the loop sleeps 20 ms, then checks the idle limit. With
                // idleTimeout 5000 and the last frame 5020 ms ago, the encoder is closed and the
                // loop ends.
                if (buffer == null) {
                    //无素材
                    Thread.sleep(20);
                    if (idleTimeout <= 0) {
                        idleTimeout = 5000L;
                        continue;
                    }
                    if (ctm - lastFrameTime > idleTimeout) {
                        closeEncoder();
                        running = false;
                    }
                    continue;
                }

                // A compressed-flagged frame acts as an end marker. The finally block still
                // returns its array to the pool.
                if (buffer.isCompressed()) {
                    //停止编码
                    closeEncoder();
                    running = false;
                    continue;
                }

                // Until the first output has been delivered, both clocks restart on each frame, so
                // elapsedMs gains nothing and the 15 s key timer starts over.
                if (firstFrame) {
                    //尚未输出编码数据，直接赋值
                    lastFrameTime = ctm;
                    lastKeyTime = ctm;
                }

                //更新素材时间戳
                elapsedMs += (int) (ctm - lastFrameTime);
                lastFrameTime = ctm;

                // lastKeyTime is also refreshed by openEncoder and by key-frame output in onFrame.
                // This branch therefore fires only after 15000 ms with neither, and reopens with
                // flag 1 so a key frame is requested.
                if (ctm - lastKeyTime >= 15000L) {
                    //强制关键帧（15秒请求一次）
                    openEncoder(buffer.getCapacity(), buffer.getLength(), buffer.getOffset());
                    lastWidth = buffer.getCapacity();
                    lastHeight = buffer.getLength();
                    flag = 1;
                    lastKeyTime = ctm;
                }

                // getCapacity() and getLength() serve as width and height, getOffset() as frame rate.
                // A size change, or an encrypted marker frame, reopens the encoder.
                if ((lastWidth != buffer.getCapacity() || lastHeight != buffer.getLength()) || buffer.isEncrypted()) {
                    //素材参数变更
                    openEncoder(buffer.getCapacity(), buffer.getLength(), buffer.getOffset());
                    lastWidth = buffer.getCapacity();
                    lastHeight = buffer.getLength();
                    flag = 1;
                }

                // encoder is null on the first frame and after an exception, the watchdog in
                // onFrame or onStart has closed it. Each open path sets flag to 1.
                if (encoder == null) {
                    //编码未开启
                    openEncoder(buffer.getCapacity(), buffer.getLength(), buffer.getOffset());
                    lastWidth = buffer.getCapacity();
                    lastHeight = buffer.getLength();
                    flag = 1;
                }

                // flag is 1 on a pass that opened the encoder and 0 otherwise. H264HardEncoder
                // calls onFrame from inside this call.
                if (encoder != null) {
                    encoder.X264Encode(buffer.getData(), flag, buffer.getCapacity(), buffer.getLength());
                }

                //编码自动放缓
                encodedCount += 1;
                // Pacing: 5 ms after each frame and 20 ms after every 20th. That adds at least 19
                // × 5 + 20 = 115 ms per 20 frames.
                if (encodedCount >= 20) {
                    encodedCount = 0;
                    ThreadUtil.delay(20L);
                } else {
                    ThreadUtil.delay(5L);
                }
            } catch (Exception e) {
                // The loop keeps running with the encoder null, so the next frame reopens it.
                closeEncoder();
                e.printStackTrace();
            } finally {
                //释放缓存域
                if (buffer != null && buffer.getData() != null) {
                    ByteArrayPoolManager.getInstance().release("pool_key_data_encode_" + poolId, buffer.getData());
                }
            }
        }

        //释放编码资源
        closeEncoder();
        //移除缓存池
        ByteArrayPoolManager.getInstance().removePool("pool_key_data_encode_" + poolId);

        // Reports the end of the task with the session ID before the ID is cleared below.
        if (sink != null) {
            sink.onTick(sessionId);
        }

        //串联释放
        sessionId = -1;
        sink = null;

        // Cleared under the lock so it cannot interleave with an offerFrame that passed its
        // running check before stop.
        queueLock.lock();
        try {
            pendingFrames.clear();
        } finally {
            queueLock.unlock();
        }
    }

    public byte[] acquireBuffer(int size) {
        // Arrays come from the task pool that run creates when it starts and that the encode loop
        // releases into.
        return ByteArrayPoolManager.getInstance().acquire("pool_key_data_encode_" + poolId, size);
    }

    /**
     * 素材入栈
     *
     * @param data 素材
     */
    public void enqueue(PacketBuffer data) {
        // Null frames, and frames arriving after the task has stopped, are dropped.
        if (data == null) {
            return;
        }

        if (!isRunning()) {
            return;
        }

        // A compressed-flagged frame stops the task at once without being queued.
        if (data.isCompressed()) {
            stop();
            return;
        }

        // The encrypted flag acts as the "clear queue" switch, so a marked frame replaces
        // everything pending.
        offerFrame(data.isEncrypted(), data);
    }

    /**
     * 数据入栈
     *
     * @param check 是否清空队列
     * @param data  素材
     */
    private void offerFrame(boolean check, PacketBuffer data) {
        queueLock.lock();

        try {
            PacketBuffer frame = data;
            // Example: with queueSize 3 and three unmarked frames queued, one frame is removed and
            // its array returned, then the new one is added, giving three again. If the removed
            // frame is marked, the queue is cleared and that marked frame is re-queued instead of
            // the incoming one.
            if (!check) {
                PacketBuffer validData;
                while (pendingFrames.size() > queueSize - 1) {
                    validData = pendingFrames.removeFirst();
                    if (validData.isEncrypted()) {
                        //保留带标记的素材
                        pendingFrames.clear();
                        frame = validData;
                        break;
                    } else {
                        //释放空间
                        ByteArrayPoolManager.getInstance().release("pool_key_data_encode_" + poolId, validData.getData());
                    }
                }
            } else {
                // An incoming marked frame discards every pending frame so it is encoded next.
                pendingFrames.clear();
            }

            pendingFrames.add(frame);
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * 编码回调接口
     *
     * @param buffer      数据
     * @param length      数据长度
     * @param width       图像宽
     * @param height      图像高
     * @param keyFlag     是否是关键帧
     */
    @Override
    public void onFrame(byte[] buffer, int length, int width, int height, boolean keyFlag) {
        final StreamInfo info;
        final long ctm = System.currentTimeMillis();

        // Watchdog: if more than 5 s have passed since the last output or open, and an empty
        // callback arrives after output has started, the encoder is closed. In hard mode
        // encoderError is also set, so the next openEncoder picks the software encoder.
        if ((ctm - lastOutputTime) > 5000L) {
            //5秒内没有获取到有效的编码数据
            if (length <= 0 && !firstFrame) {
                //编码错误
                closeEncoder();
                lastOutputTime = ctm;

                if (getSharedMode() == 1) {
                    encoderError = true;
                }

                LoggerUtil.e("H264Encoder", "no encode result data, must be error");
            }
        }

        // StreamInfo fields carry other values here. width holds outputSeq, bitrate holds
        // elapsedMs, height and frameRate hold the pixel width and height, keyFrameInterval holds
        // the length and enabled holds the key flag. H264HardDecoder reads width and height back
        // from the same fields.
        if (length > 0) {
            //编码回调
            info = new StreamInfo();
            info.codec = 3;
            info.width = outputSeq;
            info.bitrate = elapsedMs;
            info.enabled = keyFlag;
            info.height = (short) width;
            info.frameRate = (short) height;
            info.keyFrameInterval = length;
            lastOutputTime = ctm;

            if (this.sink != null) {
                this.sink.onPacket(buffer, length, info);
                // firstFrame is cleared only once a frame has actually reached a live sink.
                firstFrame = false;
            }

            //正常范围
            if (outputSeq++ > 30000) {
                outputSeq = 0;
            }

            // Key-frame output restarts the 15 s timer, so a steady key-frame stream avoids forced
            // reopens.
            if (keyFlag) {
                //关键帧更新时间戳
                lastKeyTime = ctm;
            }
        }

    }

    /**
     * 编码错误回调
     */
    @Override
    public void onStart() {
        // Called by the encoder when encoding fails or the codec is not open. encoderError is
        // never cleared in this class, so later opens on this task use the software encoder.
        // Resetting lastOutputTime delays the watchdog by another 5 s.
        encoderError = true;
        closeEncoder();//关闭编码器
        lastOutputTime = System.currentTimeMillis();
        LoggerUtil.e("H264Encoder", "there is an encoder error, try later");
    }

    /**
     * 开启编码
     *
     * @param width  图像宽
     * @param height 图像高
     * @param fps    帧率
     */
    private void openEncoder(int width, int height, int fps) {
        // Closes any previous encoder first, so each task holds at most one codec.
        closeEncoder();
        long ctm = System.currentTimeMillis();
        // Restarts all three clocks: the idle timeout, the 15 s key timer and the 5 s output
        // watchdog.
        lastKeyTime = ctm;
        lastOutputTime = ctm;
        lastFrameTime = ctm;

        // Hardware is chosen only in shared mode 1 and only while this task has seen no encoder
        // error.
        if (getSharedMode() == 1 && encoderError == false) {
            encoder = new H264HardEncoder();//硬编码
        } else {
            encoder = new H264Encoder();//软编码
        }

        // If the hardware open fails, its first X264Encode calls onStart. That sets encoderError,
        // so the following reopen uses software.
        encoder.X264Open(width, height, fps);
        // The sink is set after opening. H264HardEncoder.X264Encode returns early while its sink
        // is null.
        encoder.setSink(this);
    }

}
