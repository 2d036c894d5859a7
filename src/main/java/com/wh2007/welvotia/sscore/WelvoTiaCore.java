/*
 * Runs both directions of a screen share. Captured frames enter onFrameData, which does nothing
 * until setStarted(true) and lets one frame through per setProcessing(true). Each accepted frame
 * goes to an EncodeTask, which is created on demand, and any waiting snapshot request is served
 * from the same bytes. Incoming packets go through addFrameData into a FrameQueue. A DecodeTask
 * worker drains that queue's messages and frames, and the decoder reports back to this object,
 * whose onEvent passes packets to the WelvoTiaAdapter. startShare posts 300 and stopShare posts
 * 301; after a 301 with no 300 pending, the worker drops the queue and stops itself. Each shared
 * field has its own lock, and getters return a snapshot reference.
 */
package com.wh2007.welvotia.sscore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.inter.EventCallback;
import com.wh2007.media.inter.SyncListener;
import com.wh2007.media.stream.EncodeTask;
import com.wh2007.media.stream.H264Decoder;
import com.wh2007.media.stream.H264HardDecoder;
import com.wh2007.media.stream.IH264Decoder;
import com.wh2007.media.stream.ImageConvert;
import com.wh2007.open.utils.BitmapUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.welvotia.inter.WelvoTiaDataCallback;
import com.wh2007.welvotia.inter.WelvoTiaEventListener;
import com.wh2007.welvotia.inter.WelvoTiaStateListener;
import com.wh2007.welvotia.mark.MarkScale;
import net.ixvevel.PacketBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 投屏核心类
 */
public class WelvoTiaCore implements SyncListener, EventCallback, WelvoTiaStateListener, WelvoTiaDataCallback {

    /**
     * One-shot gate: onFrameData clears it after accepting a frame, so only one frame passes per
     * setProcessing(true).
     */
    private boolean canProcess = true;
    /**
     * While false, onFrameData ignores every captured frame; reset sets it back to false.
     */
    private boolean started = false;

    private EncodeTask encoder = null;
    /**
     * Holds the current DecodeTask worker, replaced by startDecoding and cleared by
     * releaseDecodeTask only while it still matches.
     */
    private DecodeTask saveTask = null;
    private FrameQueue frameQueue = null;
    private WelvoTiaAdapter adapter = null;
    private ScreenCapture capture = null;
    private WelvoTiaEventListener sink = null;
    /**
     * Snapshot requests in FIFO order; each is used by the next frame that reaches onFrameData or
     * onEvent.
     */
    private LinkedList<PendingSave> pendingSaves = new LinkedList<>();

    private ReentrantLock sinkLock = new ReentrantLock();
    private ReentrantLock canProcessLock = new ReentrantLock();
    private ReentrantLock pendingLock = new ReentrantLock();
    private ReentrantLock captureLock = new ReentrantLock();
    private ReentrantLock encoderLock = new ReentrantLock();
    private ReentrantLock saveLock = new ReentrantLock();
    private ReentrantLock startedLock = new ReentrantLock();
    private ReentrantLock queueLock = new ReentrantLock();
    private ReentrantLock adapterLock = new ReentrantLock();

    /**
     * Shared by all instances. It is only read when a fallback decoder is opened: 1 selects the
     * hardware decoder, and any other value selects the software one.
     */
    private static volatile short decoderType = 0;

    private static class PendingSave {
        String dir;
        String fileName;

        PendingSave(String dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
        }
    }

    public WelvoTiaCore() {

    }

    /**
     * Like the other capture setters, this does nothing when no capture exists; the value goes to
     * setVideoSize unchanged.
     */
    public void setBitrate(int bitrate) {
        ScreenCapture screenCapture = this.getCapture();
        if (screenCapture == null) {
            return;
        }

        screenCapture.setVideoSize(bitrate);
    }

    public boolean isRunning() {
        ScreenCapture screenCapture = this.getCapture();
        if (screenCapture == null) {
            return false;
        }
        return screenCapture.isRunning();
    }

    public void pauseCapture() {
        ScreenCapture screenCapture = this.getCapture();
        if (screenCapture == null) {
            return;
        }
        screenCapture.pause();
    }

    /**
     * Buffered frames are dropped and 302 is posted, which the decode loop treats like 300 by
     * reopening the fallback decoder.
     */
    public void stopDecode() {
        Message msg = new Message();
        msg.what = 302;

        FrameQueue queue = this.getFrameQueue();
        if (queue != null) {
            queue.clear();
            queue.addMessage(msg);
        }
    }

    /**
     * The capture's sink is cleared before its loop stops, so no further frames call back into
     * this object. The decode worker and frame queue are left running.
     */
    public void release() {
        // 释放屏幕捕获
        captureLock.lock();
        try {
            if (capture != null) {
                capture.clearSink();
                capture.stopLoop();

                capture = null;
            }
        } finally {
            captureLock.unlock();
        }

        // 释放编码器
        releaseEncoder();
    }

    /**
     * After this, onFrameData ignores frames until setStarted(true), and queued snapshot requests
     * are discarded without a result.
     */
    public void reset() {
        sinkLock.lock();
        try {
            sink = null;
        } finally {
            sinkLock.unlock();
        }

        pendingLock.lock();
        try {
            if (pendingSaves != null) {
                pendingSaves.clear();
            }
        } finally {
            pendingLock.unlock();
        }

        setStarted(false);
    }

    /**
     * Always returns 0; a null listener throws instead of being stored.
     */
    public int setSink(WelvoTiaEventListener sink) {
        if (sink == null) {
            throw new NullPointerException("IWelvoTiaCaptureSink can't be null !");
        }

        sinkLock.lock();
        try {
            this.sink = sink;
        } finally {
            sinkLock.unlock();
        }

        return 0;
    }

    public void setScaleMode(int type) {
        ScreenCapture screenCapture = this.getCapture();
        if (screenCapture == null) {
            return;
        }
        screenCapture.setQuality(type);
    }

    /**
     * The value is passed unchanged to ScreenCapture.setFps; with no capture nothing happens.
     */
    public void setOrientation(int orientation) {
        ScreenCapture screenCapture = this.getCapture();
        if (screenCapture == null) {
            return;
        }
        screenCapture.setFps(orientation);
    }

    /**
     * The adapter is created only once, but the user's draw pool is removed and re-added with 3 on
     * every call, so it starts empty each time.
     */
    private void attachAdapter(long userId) {
        adapterLock.lock();
        try {
            if (adapter == null) {
                adapter = new WelvoTiaAdapter(userId, this);
            }
        } finally {
            adapterLock.unlock();
        }

        ByteArrayPoolManager.getInstance().removePool("pool_key_data_draw_" + userId);
        ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_draw_" + userId, 3, 0, true);
    }

    private void detachAdapter(long userId) {
        adapterLock.lock();
        try {
            adapter = null;
        } finally {
            adapterLock.unlock();
        }
        ByteArrayPoolManager.getInstance().removePool("pool_key_data_draw_" + userId);
    }

    /**
     * Without an adapter, a fresh default MarkScale is returned instead of null.
     */
    public MarkScale getMarkScale() {
        WelvoTiaAdapter welvoTiaAdapter = this.getAdapter();
        if (welvoTiaAdapter == null) {
            return new MarkScale();
        }
        return welvoTiaAdapter.getScaleCopy();
    }

    public void setProcessing(boolean processing) {
        canProcessLock.lock();
        try {
            canProcess = processing;
        } finally {
            canProcessLock.unlock();
        }
    }

    /**
     * Falls back to 1 when nothing is capturing.
     */
    public float getScale() {
        ScreenCapture screenCapture = this.getCapture();
        if (screenCapture == null) {
            return 1;
        }
        return screenCapture.getScale();
    }

    /**
     * Worker loop that owns one decoder, which is touched only from run and the helpers it calls.
     * The session's h264 byte pool exists only while a decoder is open.
     */
    class DecodeTask implements Runnable {

        private long sessionId;

        private IH264Decoder decoder;
        /**
         * Volatile so that stop, called from another thread, ends the loop after the current pass.
         */
        private volatile boolean running = true;
        /**
         * idleCount counts consecutive passes that decoded something; pieceCount stays -1 until
         * the first successful decode.
         */
        private int idleCount = 0;
        private int pieceCount = -1;

        DecodeTask(long sessionId) {
            this.sessionId = sessionId;
        }

        private void openDefaultDecoder() {
            this.openDecoder(true);
        }

        private void openFallbackDecoder() {
            this.openDecoder(false);
        }

        private IH264Decoder getDecoder() {
            return decoder;
        }

        /**
         * Closing also removes the session's h264 pool, so frames released after this have no pool
         * under that key.
         */
        private void closeDecoder() {
            if (decoder != null) {
                decoder.H264Close();
                decoder = null;
                ByteArrayPoolManager.getInstance().removePool("pool_key_data_h264_" + sessionId);
            }
        }

        void stop() {
            this.running = false;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            LinkedList<Message> msgList;
            int decodeRes;
            Message msg;
            boolean hasReset, hasDecoded;

            // Messages and the next frame are both taken at the start of a pass. The messages are
            // applied first, so a frame taken together with a 300 is decoded by the decoder that
            // 300 just opened.
            while (this.running) {
                try {
                    FrameQueue queue = WelvoTiaCore.this.getFrameQueue();
                    // Sleeps 30 ms per pass until startShare creates a queue.
                    if (queue == null) {
                        Thread.sleep(30);
                        continue;
                    }
                    msgList = queue.drainMessages();
                    MediaPacket frame = queue.pollFrame();
                    hasReset = false;

                    // Messages run in posting order and the last one decides hasReset: [301, 300]
                    // leaves the decoder open and hasReset false, while [300, 301] closes the
                    // decoder and sets hasReset true.
                    for (int i = 0; msgList != null && i < msgList.size(); i ++) {
                        msg = msgList.get(i);
                        if (msg == null) {
                            continue;
                        }
                        switch (msg.what) {
                            case 300:
                            case 302:
                                this.openFallbackDecoder();
                                hasReset = false;
                                break;

                            case 301:
                                this.closeDecoder();
                                hasReset = true;
                                break;

                            default:
                                break;
                        }
                    }

                    // The queue is dropped only if it is still current and has no 300 waiting. The
                    // task then stops, and the loop exits after finishing this pass.
                    if (hasReset && WelvoTiaCore.this.dropIdleQueue(queue)) {
                        queue.clear();
                        WelvoTiaCore.this.releaseDecodeTask(this);
                    }

                    if (frame == null) {
                        hasDecoded = false;

                    } else {
                        // 解码任务
                        IH264Decoder h264Decoder = this.getDecoder();
                        // This also covers a pass right after a 301, where the frame's payload is
                        // released and nothing is decoded.
                        if (h264Decoder == null) {
                            queue.releaseFrame(frame, this.sessionId);
                            LoggerUtil.e("SSC-D", new String[]{"there is no decoder"});
                            hasDecoded = false;

                        } else if (h264Decoder.isNew() && !frame.info.enabled) {
                            queue.releaseFrame(frame, this.sessionId);
                            hasDecoded = false;

                        } else {
                            // Results 0 and 1 fall to the last branch. Results 2, 3 and 4 count as
                            // decoded. Any other result reopens the software decoder.
                            decodeRes = h264Decoder.H264Decode(frame);
                            if (decodeRes != 0
                                    && decodeRes != 1) {
                                if (decodeRes == 3) {
                                    // An enabled frame put into the held slot is not released by
                                    // the next line's releaseFrame, so it is decoded again on the
                                    // next pass. A frame that is not enabled is released normally.
                                    queue.setKeyFrame(frame);
                                    // Logs the first decode, then once every 200 further decodes
                                    // by wrapping the counter back to 0.
                                    if (this.pieceCount == -1) {
                                        LoggerUtil.e("SSC-D", new String[]{"decode the first piece of share data"});
                                        WHLog.logic("media", "decode the first piece of share data");
                                        this.pieceCount = 0;

                                    } else {
                                        this.pieceCount ++;
                                        if (this.pieceCount >= 200) {
                                            LoggerUtil.e("SSC-D", new String[]{"decode 200 piece of share data"});
                                            WHLog.logic("media", "decode 500 piece of share data");
                                            this.pieceCount = 0;
                                        }
                                    }
                                    queue.releaseFrame(frame, this.sessionId);
                                    hasDecoded = true;

                                } else if (decodeRes == 2) {
                                    queue.releaseFrame(frame, this.sessionId);
                                    if (this.pieceCount == -1) {
                                        LoggerUtil.e("SSC-D", new String[]{"decode the first piece of share data"});
                                        WHLog.logic("media", "decode the first piece of share data");
                                        this.pieceCount = 0;
                                    } else {
                                        this.pieceCount ++;
                                        if (this.pieceCount >= 200) {
                                            LoggerUtil.e("SSC-D", new String[]{"decode 200 piece of share data"});
                                            WHLog.logic("media", "decode 500 piece of share data");
                                            this.pieceCount = 0;
                                        }
                                    }
                                    hasDecoded = true;

                                } else if (decodeRes != 4) {
                                    // 解码失败，重新打开软解码器
                                    this.openDefaultDecoder();
                                    LoggerUtil.e("SSC-D", new String[]{"decode failed!"});
                                    WHLog.logic("media", "decode failed with: " + (h264Decoder.isSoft() ? "soft" : "hard"));
                                    queue.releaseFrame(frame, this.sessionId);
                                    hasDecoded = false;

                                } else {
                                    queue.releaseFrame(frame, this.sessionId);
                                    hasDecoded = true;
                                }

                            } else {
                                // Same retention as result 3: an enabled frame stays held for
                                // another try but does not count as decoded.
                                queue.setKeyFrame(frame);
                                queue.releaseFrame(frame, this.sessionId);
                                hasDecoded = false;
                            }
                        }
                    }

                    // A pass with no decode resets idleCount and sleeps 10 ms. The post-increment
                    // lets decoded passes with old values 0–10 sleep 1 ms, so every 12th
                    // consecutive decoded pass sleeps 3 ms instead.
                    if (!hasDecoded) {
                        this.idleCount = 0;
                        Thread.sleep(10);

                    } else {
                        if (this.idleCount ++ > 10) {
                            this.idleCount = 0;
                            Thread.sleep(3);
                        } else {
                            Thread.sleep(1);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from a pass is printed and the loop carries on with the next
                    // pass.
                    ex.printStackTrace();
                }
            }

            // The decoder and its pool are torn down only after the loop ends, on the worker's own
            // thread.
            this.closeDecoder();
        }

        /**
         * The previous decoder and pool are closed first, then the pool is re-added with 3. isSoft
         * true always opens the software decoder; false opens the hardware decoder only when
         * decoderType is 1.
         */
        private void openDecoder(boolean isSoft) {
            this.closeDecoder();

            if (isSoft) {
                this.decoder = new H264Decoder(sessionId);

            } else {
                if (WelvoTiaCore.decoderType == 1) {
                    this.decoder = new H264HardDecoder(sessionId);
                } else {
                    this.decoder = new H264Decoder(sessionId);
                }
            }

            this.decoder.setSink(WelvoTiaCore.this);
            this.decoder.H264Open();

            ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_h264_" + sessionId, 3, 0, true);
        }
    }

    /**
     * Any previous capture is detached and stopped before the new one starts. The sink is set
     * before start so the first frames reach this object, and captureLock is held throughout.
     */
    public void startCapture(Activity activity, int codec, int width, int height, int fps, int bitRate) {
        captureLock.lock();
        try {
            if (capture != null) {
                capture.clearSink();
                capture.stopLoop();
            }

            capture = new ScreenCapture();
            // 数据回调
            capture.setSink(this);
            // 开始录屏
            capture.start(activity, codec, width, height, fps, bitRate);

        } finally {
            captureLock.unlock();
        }
    }

    public void setStarted(boolean started) {
        startedLock.lock();
        try {
            this.started = started;

        } finally {
            startedLock.unlock();
        }
    }

    /**
     * The adapter is attached, buffered frames are dropped and 300 is posted. A worker is started
     * only when the queue was newly created; an existing worker keeps polling that same queue.
     * Because 300 is posted under queueLock, a worker handling an earlier 301 sees it and keeps
     * the queue.
     */
    public void startShare(long sessionId) {
        boolean needCreate = false;

        this.attachAdapter(sessionId);

        Message msg = new Message();
        msg.what = 300;

        FrameQueue queue;
        queueLock.lock();
        try {
            if (frameQueue == null) {
                needCreate = true;
                queue = new FrameQueue();
                frameQueue = queue;

            } else {
                queue = frameQueue;
            }
            queue.clear();
            queue.addMessage(msg);

        } finally {
            queueLock.unlock();
        }

        if (needCreate) {
            startDecoding(sessionId);
        }
    }

    /**
     * Posts 301, after which the worker closes its decoder and, unless a 300 follows, drops the
     * queue and stops itself.
     */
    public void stopShare(long sessionId) {
        this.detachAdapter(sessionId);

        Message msg = new Message();
        msg.what = 301;

        FrameQueue queue = this.getFrameQueue();
        if (queue != null) {
            queue.clear();
            queue.addMessage(msg);
        }
    }

    /**
     * An older worker is told to stop and exits after its current pass, while the new one is
     * queued onto a work thread.
     */
    private void startDecoding(long sessionId) {
        saveLock.lock();
        try {
            if (saveTask != null) {
                saveTask.stop();
                saveTask = null;
            }

            saveTask = new DecodeTask(sessionId);
            WorkThreadManager.queueEvent(saveTask);

        } finally {
            saveLock.unlock();
        }
    }

    public void onActivityResult(int resultCode, Intent data) {
        ScreenCapture screenCapture = this.getCapture();
        if (screenCapture == null) {
            return;
        }
        screenCapture.onProjectionResult(resultCode, data);
    }

    private void releaseEncoder() {
        encoderLock.lock();
        try {
            if (encoder != null) {
                encoder.stop();
                encoder = null;
            }

        } finally {
            encoderLock.unlock();
        }

    }

    /**
     * The current-queue check and the nulling run under the same lock startShare uses to post 300,
     * so a 300 cannot slip in between them.
     */
    private boolean dropIdleQueue(FrameQueue queue) {
        queueLock.lock();
        try {
            if (frameQueue != queue || queue.hasMessage(300)) {
                return false;
            }
            frameQueue = null;
            return true;

        } finally {
            queueLock.unlock();
        }
    }

    /**
     * The field is cleared only if it still points at this task, so a newer worker started by
     * startDecoding is kept.
     */
    private void releaseDecodeTask(DecodeTask task) {
        task.stop();
        saveLock.lock();
        try {
            if (saveTask == task) {
                saveTask = null;
            }

        } finally {
            saveLock.unlock();
        }
    }

    public void resume() {
        ScreenCapture screenCapture = this.getCapture();
        if (screenCapture == null) {
            return;
        }
        screenCapture.resume();
    }

    /**
     * While capturing or decoding, the request waits for the next frame; otherwise the listener
     * gets -5536 with an empty path at once.
     */
    public void queueSave(String path, String name) {
        if (capture != null || this.saveTask != null) {
            this.addPendingSave(new PendingSave(path, name));

        } else {
            WelvoTiaEventListener sink = this.getSink();
            if (sink == null) {
                return;
            }

            // 回调保存结果
            sink.onMessage(-5536, "");
        }
    }
    
    @Override
    public void onPacket(byte[] bytes, int length, StreamInfo info) {
        WelvoTiaEventListener sink = this.getSink();
        if (sink == null) {
            return;
        }

        // 视频数据
        sink.onPacketReceived(bytes, (byte) 1, null, 0, info);
    }

    public WelvoTiaAdapter getAdapter() {
        adapterLock.lock();
        try {
            return adapter;

        } finally {
            adapterLock.unlock();
        }
    }

    @Override
    public void onFrameData(byte[] bytes, int length, int width, int format, int height, boolean reset) {
        try {
            boolean canDo;
            startedLock.lock();
            try {
                canDo = this.started;

            } finally {
                startedLock.unlock();
            }

            if (canDo) {
                canProcessLock.lock();
                try {
                    // 是否允许处理
                    if (!canProcess) {
                        return;
                    }
                    canProcess = false;

                } finally {
                    canProcessLock.unlock();
                }

                EncodeTask encodeTask;
                encoderLock.lock();
                try {
                    if (encoder == null) {
                        reset = true;
                        encoder = new EncodeTask(0, 2, this);
                        encoder.setIdleTimeout(0);
                        WorkThreadManager.queueEvent(encoder);

                    } else if (!encoder.isRunning()) {
                        reset = true;
                        encoder = new EncodeTask(0, 2, this);
                        encoder.setIdleTimeout(0);
                        WorkThreadManager.queueEvent(encoder);
                    }
                    encodeTask = encoder;

                } finally {
                    encoderLock.unlock();
                }

                if (encodeTask == null) {
                    return;
                }

                encodeTask.enqueue(new PacketBuffer(bytes, length, width, format, height, false, reset));

                // 获取数据
                PendingSave pending = this.pollPendingSave();
                if (pending == null) {
                    return;
                }
                // The snapshot is taken from the same raw frame bytes that were just queued for
                // encoding.
                this.saveBitmap(bytes, width, height, pending.dir, pending.fileName);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setDecoderType(short decoderType) {
        // Any value other than 0 or 1 is stored as 0.
        if (decoderType == 0 || decoderType == 1) {
            WelvoTiaCore.decoderType = decoderType;
        } else {
            WelvoTiaCore.decoderType = 0;
        }
    }

    @Override
    public void onCommand(short cmd) {
        WelvoTiaEventListener sink = this.getSink();
        if (sink == null) {
            return;
        }

        sink.onStateChanged(cmd);
    }

    @Override
    public byte[] getFrameData(int size) {
        encoderLock.lock();
        try {
            if (this.encoder == null || !this.encoder.isRunning()) {
                return new byte[size];
            }

            return this.encoder.acquireBuffer(size);

        } finally {
            encoderLock.unlock();
        }
    }

    /**
     * An enabled packet flushes the queue's buffered frames before it is added. With no queue, the
     * packet is ignored.
     */
    public void addFrameData(byte[] data, int length, long sessionId, StreamInfo info) {
        MediaPacket packet = new MediaPacket();
        packet.info = info;
        packet.payload = data;
        packet.length = length;

        FrameQueue queue = this.getFrameQueue();
        if (queue != null) {
            queue.addFrame(sessionId, packet, info.enabled);
        }
    }

    @Override
    public void onTick(long pts) {

    }

    @Override
    public void onEvent(long sessionId, MediaPacket packet) {
        WelvoTiaAdapter mWelvoTiaAdapter = this.getAdapter();
        if (mWelvoTiaAdapter != null) {
            mWelvoTiaAdapter.addFrame(sessionId, packet, false);
        }

        PendingSave pending = this.pollPendingSave();
        if (pending == null) {
            return;
        }

        this.saveBitmap(packet.payload, packet.info.height, packet.info.frameRate, pending.dir, pending.fileName);
    }

    @Override
    public void setPaused(boolean paused) {

    }

    /**
     * Converts an I420 frame to ARGB and saves it as width × height pixels at 4 bytes each: 1280
     * × 720 needs 3,686,400 bytes. The result code is 0 with the path, or -5536 when the path is
     * empty. With no listener the result is not reported.
     */
    private void saveBitmap(byte[] bytes, int width, int height,
                            String path, String name) {

        byte[] argb = new byte[(width * height) << 2];

        ImageConvert.I420ToARGB(bytes, argb, width, height);

        // 创建bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 拷贝ARGB数据进图片
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));

        int code;
        String picPath = BitmapUtil.combinedBitmapsToSave(bitmap, null, width, height, path, name);
        if (TextUtils.isEmpty(picPath)) {
            code = -5536;
        } else {
            code = 0;
        }

        WelvoTiaEventListener sink = this.getSink();
        if (sink == null) {
            return;
        }

        // 回调保存结果
        sink.onMessage(code, picPath);
    }

    /**
     * Null requests are ignored; valid ones join the end of the FIFO.
     */
    private void addPendingSave(PendingSave pending) {
        if (pending == null) {
            return;
        }
        pendingLock.lock();
        try {
            if (pendingSaves != null) {
                pendingSaves.add(pending);
            }

        } finally {
            pendingLock.unlock();
        }
    }

    private ScreenCapture getCapture() {
        captureLock.lock();
        try {
            return capture;

        } finally {
            captureLock.unlock();
        }
    }

    /**
     * Returns the oldest request, or null when none is waiting.
     */
    private PendingSave pollPendingSave() {
        pendingLock.lock();
        try {
            if (pendingSaves == null || pendingSaves.isEmpty()) {
                return null;
            }
            return pendingSaves.removeFirst();

        } finally {
            pendingLock.unlock();
        }
    }

    private WelvoTiaEventListener getSink() {
        sinkLock.lock();
        try {
            return sink;
        } finally {
            sinkLock.unlock();
        }
    }

    private FrameQueue getFrameQueue() {
        queueLock.lock();
        try {
            return frameQueue;

        } finally {
            queueLock.unlock();
        }
    }
}
