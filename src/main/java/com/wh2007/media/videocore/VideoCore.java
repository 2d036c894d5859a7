/*
 * Coordinates local video capture, H.264 encoding and multi-stream decoding for display. Camera
 * frames arrive in onCaptureFrame and are copied into an EncodeTask that is created with this
 * object as its callback. onPacket forwards encoded packets to the PacketSink set by start, and
 * the same camera bytes are also queued to the local RenderAdapter. Remote H.264 arrives in
 * onH264Data and goes onto a per-id RenderBase queue. DecodeTask workers, each shared by ids until
 * its count reaches loadLimit, poll those queues, apply the create, remove and rebuild messages
 * posted by addDecoder, removeDecoder and resetDecoder, and feed frames to their decoders. Each
 * shared map and flag has its own ReentrantLock.
 */
package com.wh2007.media.videocore;

import net.ixvevel.PacketBuffer;
import app.core.SdkContext;
import app.net.util.KeyPacker;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.daemon.DaemonThreadManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.inter.DataCallback;
import com.wh2007.media.inter.EventCallback;
import com.wh2007.media.inter.PacketSink;
import com.wh2007.media.inter.StateListener;
import com.wh2007.media.inter.SyncListener;
import com.wh2007.media.stream.EncodeTask;
import com.wh2007.media.stream.H264Decoder;
import com.wh2007.media.stream.H264HardDecoder;
import com.wh2007.media.stream.IH264Decoder;
import com.wh2007.media.stream.MediaCodecUtil;
import com.wh2007.open.utils.LoggerUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

/**********************************************
 * 媒体展示  主类
 *
 ***********************************************/
public class VideoCore implements EventCallback, SyncListener, StateListener, DataCallback {

    // 一个解码线程平均负责的解码器数
    private static volatile short loadLimit = 1;
    /**
     * When false, shouldRender returns true for every id and ignores the per-id render flags.
     */
    private static volatile boolean hardwareEnabled = true;
    /**
     * Chooses the decoder class in DecodeTask.createDecoder: 1 selects H264HardDecoder and
     * anything else H264Decoder. setDecodeMode keeps the value at 0 or 1.
     */
    private static volatile short decodeMode = (short) 0;
    /**
     * Encoder worker, guarded by streamLock. encodeFrame and onData recreate it on demand, and
     * releaseStream stops it.
     */
    private EncodeTask streamTask;
    /**
     * Still-image capture task, guarded by captureLock. While both it and captureFuture are set,
     * encodeFrame skips camera frames.
     */
    private BitmapFrameTask captureTask;
    /**
     * Log throttling counters. Each starts at -1 until the first packet, then counts up and resets
     * after a batch, so only one line per batch is logged.
     */
    private int encodeCount = -1;
    private int decodeCount = -1;
    /**
     * Milliseconds accumulated across local frames by drawLocalFrame and stored in each frame's
     * bitrate field. Unlike frameIndex, it is not reset on a reset frame.
     */
    private int elapsedMillis = 0;
    /**
     * Packed key of the local capture stream, set by start. A value of 0 means start has not run,
     * and onPacket drops output in that state.
     */
    private long currentId = 0L;
    private long lastTimeMillis = 0;
    private short frameIndex = 0;
    /**
     * Makes the first drawLocalFrame call begin timing from the current time.
     */
    private boolean firstFrame = true;

    /**
     * One-shot permit for encoding. validateThreadStart reads and clears it, enableNextFrame sets
     * it, and release clears it.
     */
    private boolean startFlag = true;
    /**
     * Set by pause and cleared by resume. encodeFrame and onData encode only while it is true;
     * otherwise they stop the stream task.
     */
    private boolean paused = false;
    /**
     * Set by setDisplayState(0). While set, incoming camera frames are dropped and the decode loop
     * takes no frames.
     */
    private volatile boolean closed = false;

    /**
     * Maps a decode task key to the number of decoder ids bound to that task. An entry is removed
     * when its count reaches 0, and the task is stopped at that point.
     */
    private HashMap<String, Short> decoderCounts = new HashMap<>();
    /**
     * Per-id frame and message queues. Each queue is tagged with the key of the decode task that
     * polls it.
     */
    private HashMap<Long, RenderBase> messageQueues = new HashMap<>();
    private HashMap<Long, RenderAdapter> renderAdapters = new HashMap<>();
    /**
     * Per-id render permission from onStateChange. A missing entry counts as true.
     */
    private HashMap<Long, Boolean> renderFlags = new HashMap<>();
    /**
     * Every registered stream key. getIdsOf uses it to find all keys of a source id.
     */
    private LinkedList<Long> idList = new LinkedList<>();
    private LinkedList<DecodeTask> decodeTasks = new LinkedList<>();
    private ScheduledFuture captureFuture;
    private PacketSink videoSink = null;
    // 锁
    private ReentrantLock idLock = new ReentrantLock();
    private ReentrantLock captureLock = new ReentrantLock();
    private ReentrantLock flagLock = new ReentrantLock();
    private ReentrantLock queueLock = new ReentrantLock();
    private ReentrantLock adapterLock = new ReentrantLock();
    private ReentrantLock counterLock = new ReentrantLock();
    private ReentrantLock sinkLock = new ReentrantLock();
    private ReentrantLock startLock = new ReentrantLock();
    private ReentrantLock pauseLock = new ReentrantLock();
    private ReentrantLock streamLock = new ReentrantLock();
    private ReentrantLock taskListLock = new ReentrantLock();

    /**
     * Drops one decoder from the task's count, and when the count hits 0 removes the entry and
     * stops the task. Example: {T:2} becomes {T:1}, and a second call removes T and calls
     * quitDecodeTask(T). A key that is not present does nothing. quitDecodeTask runs after
     * counterLock is released, so the two locks are not held together here.
     */
    private void releaseDecoder(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        boolean rleaseTask = false;
        counterLock.lock();
        try {
            if (decoderCounts.containsKey(key)) {
                Short value = decoderCounts.get(key);
                short v = value != null ? value : 0;
                if (v > 0) {
                    v = --v;
                } else {
                    // A stored count of 0 or less is treated as already empty, which also releases
                    // the task.
                    v = 0;
                }
                if (v == 0) {
                    decoderCounts.remove(key);
                    rleaseTask = true;
                } else {
                    decoderCounts.put(key, v);
                }
            }
        } finally {
            counterLock.unlock();
        }

        if (rleaseTask) {
            quitDecodeTask(key);
        }
    }

    /**
     * Binds one more decoder to a decode task and returns that task's key, choosing the least
     * loaded task with a nonzero count. Example with loadLimit 2 and counts {A:2, B:1}: min is 1
     * at B and 1 < 2, so B becomes 2 and B is returned. The next call finds min 2, which is not
     * below 2, so a new task C is queued with count 1. With loadLimit 1, every decoder gets its
     * own task.
     */
    private String acquireDecodeTask() {
        String[] strArr = new String[1];
        strArr[0] = "bind decode to task with load " + String.valueOf(loadLimit);

        LoggerUtil.e("VC-D", strArr);
        String key;
        counterLock.lock();
        try {
            if (decoderCounts.isEmpty()) {
                // queueNewDecodeTask takes taskListLock while counterLock is held, so the lock
                // order here is counterLock, then taskListLock.
                key = queueNewDecodeTask();
                decoderCounts.put(key, (short) 1);
                return key;
            }

            // Entries with null parts or a zero count are purged during the scan, so they never
            // win the minimum.
            Iterator<Map.Entry<String, Short>> it = decoderCounts.entrySet().iterator();
            key = "";
            short min = 0;
            while (it.hasNext()) {
                Map.Entry<String, Short> e = it.next();
                if (e == null || e.getKey() == null || e.getValue() == null) {
                    it.remove();
                } else {
                    String k = e.getKey();
                    short v = e.getValue();
                    if (v == 0) {
                        it.remove();
                    } else if (min == 0 || min > v) {
                        min = v;
                        key = k;
                    }
                }
            }

            // 负载最小的任务未满时复用，否则新建任务
            if (min < loadLimit && min != 0) {
                min = (short) (min + 1);
            } else {
                key = queueNewDecodeTask();
                min = 1;
            }
            decoderCounts.put(key, Short.valueOf(min));
        } finally {
            counterLock.unlock();
        }

        return key;
    }

    private void addId(long id) {
        idLock.lock();
        try {
            if (!idList.contains(id)) {
                idList.add(id);
            }
        } finally {
            idLock.unlock();
        }
    }

    private RenderBase getMessageQueue(long id) {
        queueLock.lock();
        try {
            return messageQueues.get(id);
        } finally {
            queueLock.unlock();
        }
    }

    private RenderAdapter getRenderAdapter(long id) {
        adapterLock.lock();
        try {
            return renderAdapters.get(id);
        } finally {
            adapterLock.unlock();
        }
    }

    private long getCurrentId() {
        idLock.lock();
        try {
            return currentId;
        } finally {
            idLock.unlock();
        }
    }

    private void removeRenderFlag(long id) {
        flagLock.lock();
        try {
            renderFlags.remove(id);
        } finally {
            flagLock.unlock();
        }
    }

    private boolean isPaused() {
        pauseLock.lock();
        try {
            return paused;
        } finally {
            pauseLock.unlock();
        }
    }

    private void removeId(long id) {
        idLock.lock();
        try {
            idList.remove(id);
        } finally {
            idLock.unlock();
        }
    }

    private void removeMessageQueue(long id) {
        queueLock.lock();
        try {
            messageQueues.remove(id);
        } finally {
            queueLock.unlock();
        }
    }

    private void removeRenderAdapter(long key) {
        adapterLock.lock();
        try {
            renderAdapters.remove(key);
        } finally {
            adapterLock.unlock();
        }
    }

    private void setCurrentId(long id) {
        idLock.lock();
        try {
            currentId = id;
        } finally {
            idLock.unlock();
        }
    }

    /**
     * sourceId is ignored; the paused flag applies to the whole instance.
     */
    public void resume(long sourceId) {
        pauseLock.lock();
        try {
            paused = false;
        } finally {
            pauseLock.unlock();
        }
    }


    /**
     * 释放资源
     */
    public void release() {
        // removeRenderAdapterFor leaves the entries of the current id in place, so this call keeps
        // the local adapter registered.
        try {
            this.removeId(this.getCurrentId());
            this.removeRenderAdapterFor(this.getCurrentId());
            // Clearing paused makes later encodeFrame and onData calls stop the stream instead of
            // encoding.
            this.resume(this.getCurrentId());

            this.startLock.lock();

            try {
                // With the permit cleared, no new frame is encoded until enableNextFrame is
                // called.
                this.startFlag = false;
            } finally {
                this.startLock.unlock();
            }

            sinkLock.lock();

            try {
                // onPacket reads the sink under sinkLock and drops packets once it is null.
                this.videoSink = null;
            } finally {
                sinkLock.unlock();
            }

            flagLock.lock();

            try {
                this.renderFlags.clear();
            } finally {
                flagLock.unlock();
            }

            // Capture is stopped first, then the encoder, then all decode tasks. Each decode task
            // closes its own decoders when its loop exits.
            this.stopCapture();
            this.releaseStream();
            this.releaseAllDecodeTasks();
            MediaCodecUtil.resetCodecCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects every registered key whose rebuildKey equals the source id, so one source can map
     * to several stream keys. The result is a new list built under idLock, so callers can iterate
     * it without the lock.
     */
    public LinkedList<Long> getIdsOf(long id) {
        LinkedList<Long> ret = new LinkedList<>();
        idLock.lock();
        try {
            Iterator<Long> iterator = idList.iterator();

            while (iterator.hasNext()) {
                Long l = iterator.next();
                if (KeyPacker.rebuildKey(l) == id) {
                    ret.add(l);
                }
            }
        } finally {
            idLock.unlock();
        }

        return ret;
    }

    /**
     * Requires a non-null sink. Stores it, packs the local stream key from the sink's position
     * with type 1 and index 0, and registers a local adapter whose forbid flag follows the given
     * flag. Always returns 0.
     */
    public int start(PacketSink sink, boolean flag) {
        byte ret = 0;
        if (sink == null) {
            throw new NullPointerException("IVideoCaptureSink can't be null !");
        } else {
            videoSink = sink;
            MediaCodecUtil.initCodecLimit();
            long cid = KeyPacker.packKey(sink.getPosition(), (byte) 1, (byte) 0);
            setCurrentId(cid);
            addId(cid);
            addRenderAdapter(cid, flag, false);
            return ret;
        }
    }

    /**
     * Stops every task and empties the list. Each task finishes its current loop pass and then
     * closes its own decoders.
     */
    private void releaseAllDecodeTasks() {
        LoggerUtil.e("VC-D", new String[]{"remove all decode task"});

        taskListLock.lock();

        try {
            Iterator<DecodeTask> it = decodeTasks.iterator();

            while (it.hasNext()) {
                DecodeTask decodeTask = it.next();
                if (decodeTask == null) {
                    it.remove();
                } else {
                    decodeTask.stop();
                    it.remove();
                }
            }
        } finally {
            taskListLock.unlock();
        }
    }

    /**
     * Callers hold captureLock. cancel(true) may interrupt the running capture. The task is then
     * released and set to null, so isCaptureRunning reports false.
     */
    private void stopCaptureTask() {
        if (captureFuture != null) {
            captureFuture.cancel(true);
        }

        if (captureTask != null) {
            captureTask.release();
            captureTask = null;
        }

    }

    private void releaseStream() {
        streamLock.lock();

        try {
            if (streamTask != null) {
                streamTask.stop();
                streamTask = null;
            }
        } finally {
            streamLock.unlock();
        }

    }

    public static short getDecodeMode() {
        return decodeMode;
    }

    /**
     * Gate the decode loop checks before taking a frame. With hardware disabled it always returns
     * true; otherwise it returns the flag from onStateChange, defaulting to true when none is
     * stored.
     */
    private boolean shouldRender(long id) {
        if (!hardwareEnabled) {
            return true;
        }
        flagLock.lock();
        try {
            Boolean flag = renderFlags.get(id);
            return flag == null ? true : flag;
        } finally {
            flagLock.unlock();
        }
    }

    /**
     * Both the task and its future must be set. stopCaptureTask nulls only the task, which is
     * enough for this to return false.
     */
    private boolean isCaptureRunning() {
        captureLock.lock();
        try {
            if (captureTask != null && captureFuture != null) {
                return true;
            }
            return false;
        } finally {
            captureLock.unlock();
        }
    }

    /**
     * Leaves the local capture id untouched. Any other id loses its list entry, adapter, render
     * flag and draw pool. The message queue is not touched here; removeDecoder handles it through
     * message 301.
     */
    private void removeRenderAdapterFor(long id) {
        LoggerUtil.e("VC-D", new String[]{"remove render adapter for " + KeyPacker.rebuildKey(id)});
        // 本地采集的适配器不在这里移除
        if (id == getCurrentId()) {
            return;
        }
        removeId(id);
        removeRenderAdapter(id);
        removeRenderFlag(id);
        ByteArrayPoolManager.getInstance().removePool("pool_key_data_draw_" + id);
    }

    // 取出并清除启动标记
    private boolean validateThreadStart() {
        // Reading and clearing under one lock means two threads cannot both see true for a single
        // permit.
        startLock.lock();
        boolean started;
        try {
            started = startFlag;
            if (startFlag) {
                startFlag = false;
            }
        } finally {
            startLock.unlock();
        }
        return started;
    }

    /**
     * Stops and removes every task whose toString matches the key, dropping null entries along the
     * way. An empty key does nothing. Each stopped task closes its decoders when its loop exits.
     */
    private void quitDecodeTask(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        taskListLock.lock();
        try {
            Iterator<DecodeTask> it = decodeTasks.iterator();
            while (it.hasNext()) {
                DecodeTask decodeTask = it.next();
                if (decodeTask == null) {
                    it.remove();
                    continue;
                }
                if (key.equals(decodeTask.toString())) {
                    decodeTask.stop();
                    it.remove();
                    LoggerUtil.e("VC-D", new String[]{"quit decode task: " + decodeTask.toString()});
                }
            }
        } finally {
            taskListLock.unlock();
        }
    }

    /**
     * Drops frames while closed. Encoding comes first because encodeFrame copies the bytes.
     * Afterwards the buffer goes either to the local adapter through drawLocalFrame or, in debug
     * mode, straight back to the current id's draw pool.
     */
    public void onCaptureFrame(int cameraId, int orientation, byte[] data, int length, int format, int width, int height, boolean forceKey) {
        try {
            if (closed) {
                return;
            }
            encodeFrame(data, length, format, width, height, forceKey);
            if (SdkContext.isDebug()) {
                ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + getCurrentId(), data);
                return;
            }
            drawLocalFrame(data, length, width, height, forceKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each task runs on the work thread manager and is tracked in decodeTasks. Its toString value
     * is the key used in decoderCounts and for RenderBase tags. Callers hold counterLock.
     */
    private String queueNewDecodeTask() {
        taskListLock.lock();
        try {
            DecodeTask decodeTask = new DecodeTask();
            WorkThreadManager.queueEvent(decodeTask);
            decodeTasks.add(decodeTask);
            LoggerUtil.e("VC-D", new String[]{"queue new decode task"});
            return decodeTask.toString();
        } finally {
            taskListLock.unlock();
        }
    }

    /**
     * The value argument is ignored; each call grants encoding for one more frame.
     */
    public void enableNextFrame(short value) {
        startLock.lock();
        try {
            startFlag = true;
        } finally {
            startLock.unlock();
        }
    }

    /**
     * Clamps to the range 1..3. Zero or a negative value gives 1, and 4 or more gives 3, so 2
     * stays 2 and 7 becomes 3.
     */
    public static void setLoadLimit(short limit) {
        if (limit <= 0) {
            limit = 1;
        }
        loadLimit = limit >= 4 ? (short) 3 : limit;
    }

    public int onStateEvent(long id, int event, int value) {
        // Event 8388608 forbids rendering when value is 0, and 4194304 sets the render-null flag
        // when its key is 0. Both apply to every key of the source id except type 15 keys.
        if (8388608 == event) {
            // getIdsOf returns a separate list, so adapters are updated outside idLock. The method
            // returns 0 for every event.
            LinkedList<Long> ids = getIdsOf(id);
            for (int index = 0; ids != null && index < ids.size(); index++) {
                Long key = ids.get(index);
                if (key != null && KeyPacker.getNibble24(key) != 15) {
                    RenderAdapter adapter = getRenderAdapter(key);
                    if (adapter != null) {
                        adapter.setRenderForbid(value == 0);
                    }
                }
            }
        }
        if (4194304 == event) {
            LinkedList<Long> ids = getIdsOf(id);
            for (int index = 0; ids != null && index < ids.size(); index++) {
                Long key = ids.get(index);
                if (key != null && KeyPacker.getNibble24(key) != 15) {
                    RenderAdapter adapter = getRenderAdapter(key);
                    if (adapter != null) {
                        adapter.setRenderNull(KeyPacker.rebuildKey(value) == 0);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Drops queued frames, then posts message 302 so the decode thread closes and reopens the
     * decoder for this id on its next pass. Ids without a queue are ignored.
     */
    public void resetDecoder(long id) {
        Message message = new Message();
        message.what = 302;
        RenderBase queue = getMessageQueue(id);
        if (queue != null) {
            queue.clearFrames();
            queue.addMessage(message);
        }
    }

    @Override
    public void onStateChange(long id, boolean render) {
        setRenderFlag(id, render);
    }

    /**
     * Hands the packet for this id straight to its adapter, bypassing the decode queue.
     */
    @Override
    public void onEvent(long id, MediaPacket packet) {
        RenderAdapter adapter = getRenderAdapter(id);
        if (adapter != null) {
            adapter.enqueueFrame(id, packet, false, false);
        }
    }

    public void setRenderMode(long id, int mode) {
        RenderAdapter adapter = getRenderAdapter(id);
        if (adapter != null) {
            adapter.setRenderMode(mode);
        }
    }

    private void putRenderAdapter(long id, RenderAdapter adapter) {
        adapterLock.lock();
        try {
            renderAdapters.put(id, adapter);
        } finally {
            adapterLock.unlock();
        }
    }

    /**
     * Builds the type 1 key for a source id and index, using the same packing start uses for the
     * local stream with index 0.
     */
    public RenderAdapter findRenderAdapter(long id, byte index) {
        return getRenderAdapter(KeyPacker.packKey(id, (byte) 1, index));
    }

    private void putMessageQueue(long id, RenderBase queue) {
        queueLock.lock();
        try {
            messageQueues.put(id, queue);
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Registers a fresh adapter, then makes sure a queue exists. A new queue takes one slot
     * through acquireDecodeTask. An existing queue is reused without taking another slot, which
     * keeps each task's count equal to its number of queues. Pending frames are dropped, and
     * message 300 makes the decode thread create or recreate the decoder.
     */
    public void addDecoder(long id, boolean render, boolean overlay) {
        LoggerUtil.e("VC-D", new String[]{"try add decoder"});
        addRenderAdapter(id, render, overlay);
        Message message = new Message();
        message.what = 300;
        RenderBase queue = getMessageQueue(id);
        if (queue == null) {
            String key = acquireDecodeTask();
            queue = new RenderBase(key);
            LoggerUtil.e("VC-D", new String[]{"add decoder confirm"});
        }
        queue.clearFrames();
        queue.addMessage(message);
        // The map is updated after the message is added, so the decode task first sees the queue
        // with the create message already in it.
        putMessageQueue(id, queue);
    }

    /**
     * State 0 closes the display and any other value reopens it. The return value is a fixed
     * constant.
     */
    public int setDisplayState(int state) {
        closed = state == 0;
        return -5536;
    }

    private void setRenderFlag(long id, boolean render) {
        flagLock.lock();
        try {
            renderFlags.put(id, render);
        } finally {
            flagLock.unlock();
        }
    }

    /**
     * sourceId is ignored. Setting paused lets encodeFrame and onData encode.
     */
    public void pause(long sourceId) {
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Replaces any previous adapter for the id. Type 15 keys are never forbidden or null. The render
     * flag starts true and the id's draw pool is rebuilt from scratch.
     */
    private void addRenderAdapter(long id, boolean render, boolean overlay) {
        LoggerUtil.e("VC-D", new String[]{"add render adapter for " + KeyPacker.rebuildKey(id)});
        removeRenderAdapter(id);
        RenderAdapter adapter = new RenderAdapter(id, this);
        adapter.setRenderForbid(KeyPacker.getNibble24(id) != 15 && render);
        adapter.setRenderNull(KeyPacker.getNibble24(id) != 15 && overlay);
        putRenderAdapter(id, adapter);
        setRenderFlag(id, true);
        addId(id);
        ByteArrayPoolManager.getInstance().removePool("pool_key_data_draw_" + id);
        ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_draw_" + id, 3, 0, true);
    }

    /**
     * info must not be null, because its enabled flag is read. Frames for ids without a queue are
     * dropped with only a log line. The packet wraps the caller's array as given.
     */
    public void onH264Data(byte[] data, int length, long id, StreamInfo info) {
        MediaPacket packet = new MediaPacket();
        packet.info = info;
        packet.payload = data;
        packet.length = length;
        RenderBase queue = getMessageQueue(id);
        if (queue != null) {
            // Logs the first packet, then logs again each time the counter passes 200. After the
            // first packet, 201 more bring the counter to 201 and reset it to 0.
            if (decodeCount == -1) {
                LoggerUtil.e("VC-D", new String[]{"receive the first piece of 264 data"});
                WHLog.logic("media", "receive the first piece of 264 data");
                decodeCount = 0;
            } else {
                ++decodeCount;
                if (decodeCount > 200) {
                    LoggerUtil.e("VC-D", new String[]{"receive 200 piece of 264 data"});
                    WHLog.logic("media", "receive 200 piece of 264 data");
                    decodeCount = 0;
                }
            }
            queue.enqueueFrame(id, packet, info.enabled, false);
        } else {
            LoggerUtil.e("VC-D", new String[]{"there is no adapter to receive h264 data, must be released!"});
        }
    }

    // 本地采集画面直接交给渲染
    private void drawLocalFrame(byte[] data, int length, int width, int height, boolean reset) {
        // Times frames with wall-clock milliseconds. A first or reset frame restarts timing from
        // now and sets frameIndex to 0, so that frame adds 0 to elapsedMillis.
        long now = System.currentTimeMillis();
        if (firstFrame || reset) {
            firstFrame = false;
            lastTimeMillis = now;
            frameIndex = 0;
        }
        elapsedMillis += (int) (now - lastTimeMillis);
        lastTimeMillis = now;
        long id = getCurrentId();
        RenderAdapter adapter = getRenderAdapter(id);
        if (adapter != null) {
            // Field mapping: codec is 3, width holds the frame index, bitrate holds the
            // accumulated ms, height holds the width, frameRate holds the height and
            // keyFrameInterval holds the length. For example, a 640x480 frame gets height 640 and
            // frameRate 480.
            StreamInfo info = new StreamInfo();
            info.codec = 3;
            info.width = frameIndex;
            info.bitrate = elapsedMillis;
            info.enabled = true;
            info.height = (short) width;
            info.frameRate = (short) height;
            info.keyFrameInterval = length;
            MediaPacket packet = new MediaPacket();
            packet.payload = data;
            packet.info = info;
            packet.length = length;
            adapter.enqueueFrame(id, packet, false, true);
            frameIndex++;
        } else {
            // Without an adapter, the buffer is returned here to the current id's draw pool.
            ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + id, data);
        }
    }

    /**
     * Removes the adapter side immediately, clears queued frames, then posts 301. The decode
     * thread then closes the decoder and later drops the queue and its task slot. The queue stays
     * in messageQueues until the decode thread handles the message.
     */
    public void removeDecoder(long id) {
        LoggerUtil.e("VC-D", new String[]{"try remove decoder"});
        removeRenderAdapterFor(id);
        Message message = new Message();
        message.what = 301;
        RenderBase queue = getMessageQueue(id);
        if (queue != null) {
            queue.clearFrames();
            queue.addMessage(message);
            LoggerUtil.e("VC-D", new String[]{"remove decoder confirm"});
        }
    }

    public static void setHardwareEnabled(boolean enabled) {
        hardwareEnabled = enabled;
    }

    /**
     * Encodes only when paused is true, an enableNextFrame permit is available and no still-image
     * capture is running. When not paused, the encoder is stopped. The permit is consumed before
     * the capture check, so a frame skipped for capture still uses it. A new EncodeTask is started
     * whenever none is running, and its first frame is forced to be a key frame. The bytes are
     * copied into the task's buffer because onCaptureFrame then passes the same array on to
     * drawing or back to its pool.
     */
    private void encodeFrame(byte[] data, int length, int format, int width, int height, boolean forceKey) {
        if (!isPaused()) {
            releaseStream();
            return;
        }
        if (!validateThreadStart()) {
            return;
        }
        if (isCaptureRunning()) {
            return;
        }
        EncodeTask task;
        streamLock.lock();
        try {
            if (this.streamTask == null || !this.streamTask.isRunning()) {
                this.streamTask = new EncodeTask(0L, 2, this);
                WorkThreadManager.queueEvent(this.streamTask);
                forceKey = true;
            }
            task = this.streamTask;
        } finally {
            streamLock.unlock();
        }
        if (task == null) {
            return;
        }
        byte[] buf = task.acquireBuffer(length);
        System.arraycopy(data, 0, buf, 0, length);
        task.enqueue(new PacketBuffer(buf, length, width, format, height, false, forceKey));
    }

    /**
     * Returns the ids whose queue tag matches the key, removing null queue entries during the
     * scan. The returned list lets the decode loop work without holding queueLock.
     */
    private LinkedList<Long> getQueuesOf(String key) {
        LinkedList<Long> ret = new LinkedList<>();
        queueLock.lock();
        try {
            Iterator<Map.Entry<Long, RenderBase>> iterator = messageQueues.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, RenderBase> entry = iterator.next();
                if (entry.getValue() == null) {
                    iterator.remove();
                    continue;
                }
                if (entry.getValue().getTag().equals(key)) {
                    ret.add(entry.getKey());
                }
            }
        } finally {
            queueLock.unlock();
        }
        return ret;
    }

    /**
     * Only 0 and 1 are kept; any other value falls back to 0.
     */
    public static void setDecodeMode(short mode) {
        if (mode != 0 && mode != 1) {
            decodeMode = 0;
        } else {
            decodeMode = mode;
        }

    }

    /**
     * Packets reach the sink only after start has set a nonzero current id and before release
     * clears the sink. They are passed with byte 0 and the current id. Logging follows the same
     * pattern as onH264Data: the first packet, then each time the counter exceeds 200.
     */
    @Override
    public void onPacket(byte[] data, int length, StreamInfo info) {
        sinkLock.lock();

        PacketSink sink;

        try {
            sink = videoSink;
        } finally {
            sinkLock.unlock();
        }

        long generateId = getCurrentId();
        if (sink != null && generateId != 0L) {
            sink.onPacket(data, length, info, (byte) 0, generateId);
            if (encodeCount == -1) {
                LoggerUtil.e("VC-E", new String[]{"encode the first piece of camera data"});
                WHLog.logic("media", "encode the first piece of camera data");
                encodeCount = 0;
            } else {
                ++encodeCount;
                if (encodeCount > 200) {
                    LoggerUtil.e("VC-E", new String[]{"encode 200 piece of camera data"});
                    WHLog.logic("media", "encode 200 piece of camera data");
                    encodeCount = 0;
                }
            }
        }

    }

    @Override
    public void onTick(long id) {
        // A tick stops the encoder. encodeFrame or onData starts a new one, with a forced key
        // frame, when the next frame is allowed.
        this.releaseStream();
    }

    // 开始采集
    public void startCaptureById(int id) {
        // Each start stops and replaces any running capture under captureLock, then schedules the
        // new task on the daemon manager with the argument 500.
        captureLock.lock();
        try {
            stopCaptureTask();
            captureTask = new BitmapFrameTask(id, this);
            captureFuture = DaemonThreadManager.queueEvent(captureTask, 500L);
        } finally {
            captureLock.unlock();
        }
    }

    public void startCaptureBitmap(Bitmap bitmap) {
        // Same replacement as startCaptureById, but with a Bitmap source.
        captureLock.lock();
        try {
            stopCaptureTask();
            captureTask = new BitmapFrameTask(bitmap, this);
            captureFuture = DaemonThreadManager.queueEvent(captureTask, 500L);
        } finally {
            captureLock.unlock();
        }
    }

    public void startCapturePath(String path) {
        // Same replacement as startCaptureById, but with a path source.
        captureLock.lock();
        try {
            stopCaptureTask();
            captureTask = new BitmapFrameTask(path, this);
            captureFuture = DaemonThreadManager.queueEvent(captureTask, 500L);
        } finally {
            captureLock.unlock();
        }
    }

    public void startCaptureFile(String path, int width, int height) {
        // Same replacement as startCaptureById, but with a file path plus target width and height.
        captureLock.lock();
        try {
            stopCaptureTask();
            captureTask = new BitmapFrameTask(path, width, height, this);
            captureFuture = DaemonThreadManager.queueEvent(captureTask, 500L);
        } finally {
            captureLock.unlock();
        }
    }

    @Override
    public void onData(byte[] data, int length, int width, int height, boolean forceKey) {
        // Mirrors encodeFrame for frames delivered through this callback, without the
        // capture-running check and with the format fixed at 2. When not paused, the encoder is
        // stopped instead.
        if (this.isPaused()) {
            if (!this.validateThreadStart()) {
                return;
            }

            EncodeTask task;
            this.streamLock.lock();

            try {
                if (this.streamTask == null || !this.streamTask.isRunning()) {
                    this.streamTask = new EncodeTask(0L, 2, this);
                    WorkThreadManager.queueEvent(this.streamTask);
                    forceKey = true;
                }
                task = this.streamTask;
            } finally {
                this.streamLock.unlock();
            }

            if (task == null) {
                return;
            }

            byte[] buf = task.acquireBuffer(length);
            System.arraycopy(data, 0, buf, 0, length);
            task.enqueue(new PacketBuffer(buf, length, width, 2, height, false, forceKey));
        } else {
            this.releaseStream();
        }

    }

    public void stopCapture() {
        // Public entry point for stopping capture. It takes the captureLock that stopCaptureTask
        // expects to be held.
        captureLock.lock();

        try {
            stopCaptureTask();
        } finally {
            captureLock.unlock();
        }

    }

    // 解码任务：在一个线程中驱动多个解码器
    private class DecodeTask
            implements Runnable {
        /**
         * Decoders owned by this task, keyed by stream id. Create, remove and close run under
         * decoderLock.
         */
        HashMap<Long, IH264Decoder> decoders = new HashMap<>();
        /**
         * Cleared by stop. The loop finishes its current pass and then closes all decoders.
         */
        private volatile boolean running = true;
        private ReentrantLock decoderLock = new ReentrantLock();
        private ReentrantLock decoderTaskLock = new ReentrantLock();
        /**
         * Equals toString() and matches both the key stored in decoderCounts and the RenderBase
         * tags this task polls.
         */
        private String taskName;
        /**
         * Starts at -1 until the first decoded frame, then counts to 200 between log lines.
         */
        private int decodeCounter = -1;
        /**
         * Counts consecutive decoding passes and sets when the loop takes a longer sleep.
         */
        private int frameCounter = 0;

        DecodeTask() {
            System.currentTimeMillis();
            LoggerUtil.e("VC-D", new String[]{"new task for decoders"});
            taskName = this.toString();
        }

        /**
         * Returns null for an empty map or an unknown id.
         */
        private IH264Decoder getDecoder(long id) {
            return decoders != null && !decoders.isEmpty() ? (decoders.containsKey(id) ? decoders.get(id) : null) : null;
        }

        /**
         * The sink is cleared before H264Close, and the id's H.264 buffer pool is removed along
         * with the decoder. An empty map skips the lock entirely.
         */
        private void removeDecoder(long id) {
            if (decoders != null && !decoders.isEmpty()) {
                decoderLock.lock();

                try {
                    if (decoders.containsKey(id)) {
                        IH264Decoder decoder = decoders.get(id);
                        if (decoder != null) {
                            decoder.setSink(null);
                            decoder.H264Close();
                        }

                        decoders.remove(id);
                        ByteArrayPoolManager.getInstance().removePool("pool_key_data_h264_" + id);
                    }
                } finally {
                    decoderLock.unlock();
                }

            }
        }

        void stop() {
            // Only sets the flag; the thread exits at its next loop check.
            running = false;
        }

        void touch() {
            decoderTaskLock.lock();

            try {
                System.currentTimeMillis();
            } finally {
                decoderTaskLock.unlock();
            }

        }

        // 解码
        public void run() {
            // On Android, -8 is a higher priority than the default of 0, which favours the
            // decoding thread.
            android.os.Process.setThreadPriority(-8);

            boolean decoded;
            Long id;
            MediaPacket packet;
            while (running) {
                try {
                    touch();

                    //视频消息队列
                    LinkedList<Long> queueIds = getQueuesOf(taskName);
                    // When no queues are bound to this task, it idles for 30 ms.
                    if (queueIds.isEmpty()) {
                        Thread.sleep(30);
                        continue;
                    }
                    decoded = false;
                    Iterator<Long> iterator = queueIds.iterator();

                    while (iterator.hasNext()) {
                        id = iterator.next();

                        RenderBase queue = getMessageQueue(id);

                        //解码器消息  300 创建  301 移除  302 重建
                        LinkedList<Message> messagesCopy = queue.drainMessages();
                        boolean destroyDecoder = false;

                        // The frame is taken before messages are handled. A frame taken in the
                        // same pass as a 301 finds no decoder and is released; one taken with a
                        // 300 is decoded by the newly created decoder.
                        if (shouldRender(id) && !SdkContext.isDebug() && !closed) {
                            packet = queue.takeFrame(false);
                        } else {
                            packet = null;
                        }

                        // Messages are applied in order, so the last one decides destroyDecoder.
                        // For example, 301 followed by 300 keeps the queue.
                        for (int msgIdx = 0; messagesCopy != null && msgIdx < messagesCopy.size(); ++msgIdx) {
                            Message message = messagesCopy.get(msgIdx);
                            if (message != null) {
                                switch (message.what) {
                                    case 300:
                                        createHardDecoder(id);
                                        LoggerUtil.e("VC-D", new String[]{"create decoder for " + KeyPacker.rebuildKey(id)});
                                        WHLog.logic("media", "create decoder for : " + KeyPacker.rebuildKey(id));
                                        destroyDecoder = false;
                                        break;
                                    case 301:
                                        this.removeDecoder(id);
                                        LoggerUtil.e("VC-D", new String[]{"remove decoder for " + KeyPacker.rebuildKey(id)});
                                        WHLog.logic("media", "remove decoder for : " + KeyPacker.rebuildKey(id));
                                        destroyDecoder = true;
                                        break;
                                    case 302:
                                        this.removeDecoder(id);
                                        createHardDecoder(id);
                                        LoggerUtil.e("VC-D", new String[]{"recreate decoder for " + KeyPacker.rebuildKey(id)});
                                        WHLog.logic("media", "recreate decoder for : " + KeyPacker.rebuildKey(id));
                                        destroyDecoder = false;
                                        break;
                                }
                            }
                        }

                        // A 300 posted after the drain keeps the queue alive for the next pass.
                        // Otherwise the queue is cleared, its task slot is released and it is
                        // unmapped, which stops this very task if it was the last id.
                        if (destroyDecoder && !queue.containsMessage(300)) {
                            queue.clearFrames();
                            VideoCore.this.releaseDecoder(taskName);
                            VideoCore.this.removeMessageQueue(id);
                        }

                        //解码视频
                        if (packet != null) {
                            IH264Decoder decoder = this.getDecoder(id);
                            if (decoder == null) {
                                //帧释放/丢弃当前帧
                                queue.releaseFrame(packet, id);
                                LoggerUtil.e("VC-D", new String[]{"there is no decoder"});
                            } else {

                                // 新建的解码器只接受 enabled 帧，其余直接释放
                                if (decoder.isNew() && !packet.info.enabled) {
                                    queue.releaseFrame(packet, id);
                                } else {

                                    // Result codes: 0, 1 and 3 store the packet as the queue's
                                    // current frame. 2, 3 and 4 mark the pass as decoded, and 2
                                    // and 3 also advance the log counter. Any other value replaces
                                    // the decoder with an H264Decoder. Every path through this
                                    // switch ends by releasing the packet.
                                    switch (decoder.H264Decode(packet)) {
                                        case 0:
                                        case 1:
                                            queue.setCurrentFrame(packet);
                                            break;
                                        case 2:
                                            if (decodeCounter == -1) {
                                                LoggerUtil.e("VC-D", new String[]{"decode the first piece of data"});
                                                WHLog.logic("media", "decode the first piece of data");
                                                decodeCounter = 0;
                                            } else {
                                                ++decodeCounter;
                                                if (decodeCounter >= 200) {
                                                    LoggerUtil.e("VC-D", new String[]{"decode 200 piece of data"});
                                                    WHLog.logic("media", "decode 200 piece of data");
                                                    decodeCounter = 0;
                                                }
                                            }

                                            decoded = true;
                                            break;
                                        case 3:
                                            queue.setCurrentFrame(packet);
                                            if (decodeCounter == -1) {
                                                LoggerUtil.e("VC-D", new String[]{"decode the first piece of data"});
                                                WHLog.logic("media", "decode the first piece of data");
                                                decodeCounter = 0;
                                            } else {
                                                ++decodeCounter;
                                                if (decodeCounter >= 200) {
                                                    LoggerUtil.e("VC-D", new String[]{"decode 200 piece of data"});
                                                    WHLog.logic("media", "decode 200 piece of data");
                                                    decodeCounter = 0;
                                                }
                                            }

                                            decoded = true;
                                            break;
                                        case 4:
                                            decoded = true;
                                            break;
                                        default:
                                            //当前解码失败，重新创建解码器
                                            this.createSoftDecoder(id);
                                            LoggerUtil.e("VC-D", new String[]{"decode failed!"});
                                            WHLog.logic("media", "decode failed with: " + (decoder.isSoft() ? "soft" : "hard"));
                                    }

                                    queue.releaseFrame(packet, id);
                                }
                            }
                        }
                    }

                    // 没有解码
                    if (!decoded) {
                        // Nothing was decoded in this pass, so the burst counter resets and the
                        // loop idles 5 ms.
                        frameCounter = 0;
                        Thread.sleep(5);
                        continue;
                    }

                    // Pacing trace: decoding passes sleep 3 ms while frameCounter rises from 1 to
                    // 16. The next decoding pass sees 16 > 15, resets the counter and sleeps 8 ms
                    // instead.
                    if (this.frameCounter > 15) {
                        this.frameCounter = 0;
                        Thread.sleep(8);
                        continue;
                    }

                    ++this.frameCounter;
                    Thread.sleep(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 关闭所有解码器
            this.closeAllDecoders();
            LoggerUtil.e("VC-D", new String[]{"decode task quit"});
        }

        private void createSoftDecoder(long id) {
            this.createDecoder(id, true);
        }

        // 创建解码器
        private void createDecoder(long id, boolean forceDefault) {
            if (decoders == null) {
                return;
            }
            // Any existing decoder for the id is closed and its pool dropped first, so each id
            // holds one decoder.
            decoderLock.lock();
            try {
                if (decoders.containsKey(id)) {
                    //移除当前解码器并删除缓存
                    IH264Decoder oldDecoder = decoders.get(id);
                    if (oldDecoder != null) {
                        oldDecoder.H264Close();
                    }
                    decoders.remove(id);
                    ByteArrayPoolManager.getInstance().removePool("pool_key_data_h264_" + id);
                }

                IH264Decoder decoder;
                // forceDefault always yields H264Decoder, which is what a failed decode requests.
                // Otherwise decodeMode 1 selects the hardware class.
                if (forceDefault) {
                    decoder = new H264Decoder(id);
                } else if (decodeMode == 1) {
                    decoder = new H264HardDecoder(id);
                } else {
                    decoder = new H264Decoder(id);
                }

                // Decoded output goes to this VideoCore through setSink, and each decoder gets a
                // fixed H.264 buffer pool keyed by its id.
                decoder.setSink(VideoCore.this);
                decoder.H264Open();
                decoders.put(id, decoder);
                ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_h264_" + id, 3, 0, true);
            } finally {
                decoderLock.unlock();
            }

        }

        /**
         * Runs once the loop exits. Closes every decoder and drops its pool, keyed by each
         * decoder's session id. Null entries are simply removed.
         */
        private void closeAllDecoders() {
            decoderLock.lock();

            try {
                if (decoders != null && !decoders.isEmpty()) {
                    Iterator<Map.Entry<Long, IH264Decoder>> iterator = decoders.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<Long, IH264Decoder> entry = iterator.next();
                        if (entry == null) {
                            iterator.remove();
                        } else {
                            IH264Decoder value = entry.getValue();
                            value.H264Close();
                            iterator.remove();
                            ByteArrayPoolManager.getInstance().removePool("pool_key_data_h264_" + value.getSessionID());
                        }
                    }
                }
            } finally {
                decoderLock.unlock();
            }

        }

        /**
         * Chooses the class from decodeMode instead of forcing H264Decoder.
         */
        private void createHardDecoder(long id) {
            this.createDecoder(id, false);
        }
    }

}
