/*
 * Routes media traffic between an encoder callback, an AudioCapture processor and a VideoCore, and
 * keeps a map of sessions keyed by packed keys. initial stores the encoder, creates the processor
 * and the core and builds four user queues, and unInitial tears all of it down again.
 * onNotification parses each ProtoBuffer payload by its code and dispatches to private handlers,
 * which open, bind, unbind or remove sessions under channelLock and add, pause or remove decoders
 * in the core. Outgoing data from sendFrame, onPacket, setMode and handleChannelSync is serialized
 * with a header and handed to the encoder. getQueueIndex spreads session keys over the four
 * queues, and its result picks the index passed to requestData.
 */
package app.media.manager;

import app.audio.capture.AudioCapture;
import app.audio.capture.FrameInfo;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import android.graphics.Bitmap;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.RawData;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.inter.IAudioShowListener;
import com.wh2007.media.inter.IMediaManager;
import com.wh2007.media.inter.MediaEncoder;
import com.wh2007.media.inter.PacketSink;
import com.wh2007.media.videocore.RenderAdapter;
import com.wh2007.media.videocore.VideoCore;
import com.wh2007.open.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class VideoMediaManager implements IMediaManager, com.wh2007.media.inter.MediaSession, PacketSink {
    
    /**
     * Packed from the encoder's getTimestamp with bytes 1 and 0 in initial and reset to 0 in
     * unInitial. releaseVideo and clearUserChannels compare keys against it so they never remove
     * that decoder. It also suffixes the pool key of the draw buffers.
     */
    private volatile long selfKey = 0L;
    /**
     * Starts true and stays true until initial runs. While it is true, setVideoStatus refuses with
     * -4236.
     */
    private volatile boolean notInit = true;
    /**
     * Written by setVideoStatus. While it is true, captured frames are dropped, and getVideoStatus
     * reports 0.
     */
    private volatile boolean videoPaused = false;
    /**
     * Not volatile and not locked. It is written by initial, unInitial and onHandlerLocalData.
     */
    private boolean firstFrame = true;
    private AudioCapture aecProcessor = null;
    private VideoCore videoCore = null;

    /**
     * Guarded by packetLock. removePacketsForUser filters it by key, and unInitial clears it.
     */
    private LinkedList<RawData> pendingPackets = new LinkedList<>();
    /**
     * Guarded by bufferedLock and cleared in unInitial.
     */
    private LinkedList<RawData> bufferedPackets = new LinkedList<>();
    /**
     * Four lists of session keys, guarded by userQueueLock. getQueueIndex and removeQueueEntry
     * index them 0 to 3, so they rely on initial having added the lists. Before that, get throws,
     * and both methods catch the exception and print it.
     */
    private LinkedList<LinkedList<Long>> userQueues = new LinkedList<>();
    /**
     * Guarded by listenerLock. getSize copies it under the lock, so listener callbacks never run
     * while this lock is held.
     */
    private LinkedList<IAudioShowListener> audioListeners = new LinkedList<>();
    /**
     * Guarded by channelLock. removeChannel does not lock by itself, and each of its callers
     * already holds channelLock when it calls it.
     */
    private HashMap<Long, MediaSession> channels = new HashMap<>();
    /**
     * A single reusable task. Each getSize overwrites its fields through prepare, so an update
     * that the UI thread has not run yet is replaced by the newer one.
     */
    private AudioShowTask audioShowTask = new AudioShowTask();

    /**
     * Null before initial and after unInitial. Most handlers return -5494, or do nothing, when
     * getCallback yields null.
     */
    private MediaEncoder callback = null;

    /**
     * Each lock guards the field it is named after. channelLock is the only one held while others
     * are taken: callbackLock, videoCoreLock, userQueueLock and packetLock. Keeping channelLock
     * outermost keeps the lock order the same on every path.
     */
    private ReentrantLock packetLock = new ReentrantLock();
    private ReentrantLock bufferedLock = new ReentrantLock();
    private ReentrantLock userQueueLock = new ReentrantLock();
    private ReentrantLock callbackLock = new ReentrantLock();
    private ReentrantLock videoCoreLock = new ReentrantLock();
    private ReentrantLock aecLock = new ReentrantLock();
    private ReentrantLock channelLock = new ReentrantLock();
    private ReentrantLock listenerLock = new ReentrantLock();

    /**
     * Removes the session under channelLock first, then drops the core's decoder for target. If no
     * core exists, it returns -5494 after the session is already gone.
     */
    private int releaseVideo(long self, long target) {
        if (self != KeyPacker.rebuildKey(target)) {
            WHLog.logic("media", "on release video of user: " + KeyPacker.rebuildKey(target));
        }

        channelLock.lock();
        try {
            removeChannel(self, target);
        } finally {
            channelLock.unlock();
        }

        VideoCore core = getVideoCore();
        if (core == null) {
            return -5494;
        }

        // selfKey is the local capture key built in initial. Its decoder is kept and only its
        // session is removed.
        if (target == selfKey) {
            return 0;
        }

        core.removeDecoder(target);
        if (self != KeyPacker.rebuildKey(target)) {
            WHLog.logic("media", "try remove decode of user: " + KeyPacker.rebuildKey(target));
        }

        return 0;
    }

    /**
     * The caller must hold channelLock. It returns -5494 without touching the map when there is no
     * callback, and 0 whether or not a session existed. The self argument is never read.
     */
    private int removeChannel(long self, long target) {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return -5494;
        }

        MediaSession session = channels.remove(target);
        if (session != null) {
            // Mode 0 sessions are only finished. Mode 1 sessions also leave their user queue. If
            // the key belongs to the local id, the core is resumed for it, which undoes the pause
            // that openVideoChannel applies. Sessions in any other mode are only taken out of the
            // map.
            switch (session.getMode()) {
                case 0:
                    session.finish();
                    break;
                case 1:
                    removeQueueEntry(target);
                    session.finish();
                    // getTimestamp is compared with rebuildKey results throughout this class, and
                    // here that comparison picks out keys of the local id.
                    long userId = encoder.getTimestamp();
                    if (KeyPacker.rebuildKey(target) == userId) {
                        VideoCore core = getVideoCore();
                        if (core != null) {
                            core.resume(target);
                        }
                    }
            }
        }

        return 0;
    }

    private int unbindChannel(long self, long target) {
        // Bindings are counted on one base session per rebuilt key with bytes 0 and 0. The
        // low24Bits of target names the flag to clear.
        long base = KeyPacker.packKey(KeyPacker.rebuildKey(target), (byte)0, (byte)0);
        channelLock.lock();

        try {
            if (!channels.containsKey(base)) {
                return 0;
            }

            MediaSession session = channels.get(base);
            if (session != null) {
                session.clearFlag((byte)KeyPacker.low24Bits(target));
                // Once the last flag is cleared, the base session is removed. For example, with
                // only flags 1 and 2 set, unbinding 1 keeps the session and then unbinding 2
                // removes it.
                if (session.getFlags() == 0) {
                    removeChannel(self, base);
                }

                // Unbinding flag 1 also removes the companion session packed with bytes 1 and 15,
                // if one exists.
                if (1 == KeyPacker.low24Bits(target)) {
                    long key = KeyPacker.packKey(KeyPacker.rebuildKey(target), (byte)1, (byte)15);
                    if (channels.containsKey(key)) {
                        removeChannel(self, key);
                    }
                }

                return 0;
            }

            // Reached only when the map holds base with a null value. That entry is dropped and
            // -5494 is returned.
            channels.remove(base);
        } finally {
            channelLock.unlock();
        }

        return -5494;
    }

    private int closeChannel(long self, long target) {
        // Serves notification 45236 and passes on unbindChannel's result.
        return unbindChannel(self, target);
    }

    private int bindChannel(long self, long target) {
        // Serves 45217 and the bind requests in handleChannelSync, always with an empty label.
        return openChannel(self, target, "");
    }

    /**
     * Calls onStop on every session still in the map without removing any of them. In unInitial it
     * runs after removeAllChannels, so it reaches only the sessions that call left behind, which
     * is all of them when no callback was set.
     */
    private void closeAllChannels() {
        channelLock.lock();

        try {
            Iterator<Map.Entry<Long, MediaSession>> iterator = channels.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Long, MediaSession> entry = iterator.next();
                if (entry == null) {
                    iterator.remove();
                } else {
                    MediaSession session = entry.getValue();
                    session.onStop();
                }
            }
        } finally {
            channelLock.unlock();
        }

    }

    /**
     * Swaps the reference to null under the lock and releases the core outside it. Getters do not
     * block while release runs, and from then on they see null.
     */
    private void releaseVideoCore() {
        VideoCore core;
        videoCoreLock.lock();

        try {
            core = videoCore;
            videoCore = null;
        } finally {
            videoCoreLock.unlock();
        }

        if (core != null) {
            core.release();
        }

    }

    private void removeAllChannels() {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return;
        }

        // Passed as self only for form, since removeChannel ignores that argument.
        long base = encoder.getTimestamp();
        // Keys are collected first because removeChannel removes from the same map. Removing while
        // the entrySet iterator is live would throw ConcurrentModificationException.
        ArrayList targets = new ArrayList();
        channelLock.lock();

        try {
            Iterator<Map.Entry<Long, MediaSession>> iterator = channels.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Long, MediaSession> entry = iterator.next();
                if (entry == null) {
                    iterator.remove();
                } else {
                    targets.add(entry.getKey());
                }
            }

            Iterator targetIterator = targets.iterator();

            while (targetIterator.hasNext()) {
                Long key = (Long)targetIterator.next();
                removeChannel(base, key.longValue());
            }
        } finally {
            channelLock.unlock();
        }

    }

    private void setCallback(MediaEncoder encoder) {
        callbackLock.lock();

        try {
            callback = encoder;
        } finally {
            callbackLock.unlock();
        }

    }

    @Override
    public int onFrame(long id, int frameIndex) {
        channelLock.lock();

        try {
            if (channels.containsKey(id)) {
                MediaSession session = channels.get(id);
                if (session instanceof StreamSession) {
                    StreamSession streamSession = (StreamSession)session;
                    streamSession.setFrameIndex(frameIndex);
                }
            }
        } finally {
            channelLock.unlock();
        }

        return 0;
    }

    @Override
    public void addAudioShowListener(IAudioShowListener listener) {
        if (listener == null) {
            return;
        }

        listenerLock.lock();


        try {
            // contains uses equals, so a listener that is already registered is not added twice.
            if (!audioListeners.contains(listener)) {
                audioListeners.add(listener);
            }
        } finally {
            listenerLock.unlock();
        }

    }

    @Override
    public int getSize(long id, int width) {
        listenerLock.lock();

        LinkedList listeners;
        try {
            // Copies the list under the lock, so the UI thread iterates a list that later add or
            // remove calls never change.
            listeners = new LinkedList(audioListeners);
        } finally {
            listenerLock.unlock();
        }

        if (!listeners.isEmpty()) {
            // Listeners get the rebuilt key, while the core gets the full packed id.
            long key = KeyPacker.rebuildKey(id);
            audioShowTask.prepare(key, width, listeners);
            ThreadUtil.runInUIThread(audioShowTask);
        }

        VideoCore core = getVideoCore();
        if (core != null) {
            core.setRenderMode(id, width);
        }

        return 0;
    }

    @Override
    public void cancelCover() {
        VideoCore core = getVideoCore();
        if (core != null) {
            core.stopCapture();
        }

    }

    @Override
    public int closeAudio() {
        AudioCapture processor = getAecProcessor();
        // Returns the processor's flush result, or 0 when no processor exists.
        return processor != null ? processor.flush() : 0;
    }

    @Override
    public int disableAec() {
        AudioCapture processor = getAecProcessor();
        if (processor != null) {
            processor.pause();
        }

        return 0;
    }

    @Override
    public int enableAec(int sampleRate, int channels, int rate, int gain) {
        AudioCapture processor = getAecProcessor();
        if (processor != null) {
            processor.resume();
        }

        return 0;
    }

    @Override
    public void generateCover(int cameraId) {
        VideoCore core = getVideoCore();
        if (core != null) {
            core.startCaptureById(cameraId);
        }

    }

    @Override
    public int getAecDelay() {
        AudioCapture processor = getAecProcessor();
        return processor != null ? processor.getBufferMs() : 0;
    }

    @Override
    public int getAudioInfo(int mode) {
        AudioCapture processor = getAecProcessor();
        // Returns 1 when no processor exists.
        return processor != null ? processor.isMuted(mode) : 1;
    }

    @Override
    public RenderAdapter getRenderAdapter(long id, byte flags) {
        VideoCore core = getVideoCore();
        return core != null ? core.findRenderAdapter(id, flags) : null;
    }

    @Override
    public int getVideoStatus() {
        // Returns 1 while video runs and 0 while it is paused.
        return !videoPaused ? 1 : 0;
    }

    @Override
    public int initial(MediaEncoder encoder) {
        // A null encoder throws before any state changes, so a failed call leaves the instance
        // uninitialized.
        if (encoder == null) {
            throw new NullPointerException("IMediaCallback can't be null !");
        }

        // The flags are reset together with the new key, so the first captured frame after initial
        // carries the first-frame flag.
        selfKey = KeyPacker.packKey(encoder.getTimestamp(), (byte)1, (byte)0);
        notInit = false;
        videoPaused = false;
        firstFrame = true;

        // setCallback runs before createVideoCore, so getCallback is already non-null when
        // core.start receives this.
        setCallback(encoder);
        createAecProcessor();
        createVideoCore();

        userQueueLock.lock();

        try {
            short i = 0;

            // Each call appends four lists and unInitial clears them. A second initial without
            // unInitial therefore leaves eight lists, of which only the first four are read.
            while(i < 4) {
                userQueues.add(new LinkedList());
                i = (short)(i + 1);
            }
        } finally {
            userQueueLock.unlock();
        }

        return 0;
    }

    @Override
    public boolean isAecDisabled() {
        AudioCapture processor = getAecProcessor();
        // Returns false when no processor exists.
        return processor != null ? processor.isPaused() : false;
    }

    @Override
    public boolean isNotInit() {
        return notInit;
    }

    /**
     * The last flag passed to onCaptureFrame is true for the first frame after initial and for the
     * first frame after a pause ends. This holds because a paused frame sets firstFrame back to
     * true. A frame dropped because no core exists, while not paused, clears firstFrame instead.
     */
    @Override
    public int onHandlerLocalData(int camera, int type, byte[] input, int index, int width, int height, boolean hardware, int position) {
        // The volatile field is read once, so the branch taken and the value stored into
        // firstFrame agree even if setVideoStatus runs concurrently.
        boolean paused = videoPaused;
        VideoCore core = getVideoCore();

        if (core != null && !paused) {
            // The frame is copied into a pooled buffer keyed by selfKey and sized to the whole
            // input. In both branches the input goes back to the camera pool keyed by camera and
            // type.
            byte[] buffer = ByteArrayPoolManager.getInstance().acquire("pool_key_data_draw_" + selfKey, input.length);
            System.arraycopy(input, 0, buffer, 0, input.length);
            core.onCaptureFrame(camera, type, buffer, index, position, width, height, hardware || firstFrame);
            ByteArrayPoolManager.getInstance().release("pool_key_camera_data_" + camera + type, input);
            firstFrame = false;
        } else {
            firstFrame = paused;
            ByteArrayPoolManager.getInstance().release("pool_key_camera_data_" + camera + type, input);
        }

        return 0;
    }

    @Override
    public int onNotification(int notification, byte[] input, int length) {
        int result = 0;

        // Codes that no case handles fall through and return 0. 3000 and 3001 carry whole media
        // packets, while the 45xxx codes carry small ProtoBuffer requests.
        switch (notification) {
            case 3000:
                result = handleAudioPacket(input, length);
                break;
            case 3001:
                result = relayChannelData(input, length);
                break;
            case 3004:
                result = handleChannelSync(input, length);
                break;
            case 45000:
            case 45003:
                // Payload: a long key followed by three shorts. 45000 passes them to
                // onChannelState and 45003 to clearUserChannels.
                ProtoBuffer buffer = new ProtoBuffer(input, length, true);
                long id = buffer.readLong();
                short target = buffer.readShort();
                short type = buffer.readShort();
                short from = buffer.readShort();
                result = 45000 == notification ? onChannelState(id, target, type, from) : clearUserChannels(id, target, type, from);
                break;
            case 45204:
                ProtoBuffer requestBuffer = new ProtoBuffer(input, length, true);
                // Java evaluates arguments left to right, so the first long read is self and the
                // second is target. The same holds for 45207.
                result = openVideoChannel(requestBuffer.readLong(), requestBuffer.readLong());
                break;
            case 45207:
                ProtoBuffer requestBufferRelease = new ProtoBuffer(input, length, true);
                result = releaseVideo(requestBufferRelease.readLong(), requestBufferRelease.readLong());
                break;
            case 45209:
                ProtoBuffer requestBufferSync = new ProtoBuffer(input, length, true);
                long selfKeyVlaue = requestBufferSync.readLong();
                long value = requestBufferSync.readLong();
                // removeChannel does not lock by itself, so this case takes channelLock around it.
                channelLock.lock();

                try {
                    result = removeChannel(selfKeyVlaue, value);
                } finally {
                    channelLock.unlock();
                }
                break;
            case 45217:
            case 45218:
                ProtoBuffer startBuffer = new ProtoBuffer(input, length, true);
                long self = startBuffer.readLong();
                long targetValue = startBuffer.readLong();
                result = 45217 == notification ? bindChannel(self, targetValue) : stopChannel(self, targetValue);
                break;
            case 45235:
            case 45236:
                ProtoBuffer channelBuffer = new ProtoBuffer(input, length, true);
                long channelSelf = channelBuffer.readLong();
                long channelTarget = channelBuffer.readLong();
                // Only 45235 reads the trailing label string. 45236 ignores any further bytes.
                result = 45235 == notification ? openChannelAlias(channelSelf, channelTarget, channelBuffer.readString(false)) : closeChannel(channelSelf, channelTarget);
                break;
            case 45261:
                ProtoBuffer statusBuffer = new ProtoBuffer(input, length, true);
                // The status result is discarded, so this case always leaves result at 0.
                updateUserStatus(statusBuffer.readLong(), statusBuffer.readInt(), statusBuffer.readInt());
        }

        return result;
    }

    /**
     * Always returns -5536, even after enableNextFrame has run.
     */
    @Override
    public int onSend(short seq) {
        VideoCore core = getVideoCore();
        if (core != null) {
            core.enableNextFrame(seq);
        }

        return -5536;
    }

    @Override
    public void removeAudioShowListener(IAudioShowListener listener) {
        // A null listener is ignored, matching addAudioShowListener.
        if (listener == null) {
            return;
        }

        listenerLock.lock();

        try {
            audioListeners.remove(listener);
        } finally {
            listenerLock.unlock();
        }

    }

    @Override
    public int restartAudio() {
        AudioCapture processor = getAecProcessor();
        // Returns the processor's start result, or 0 when no processor exists.
        return processor != null ? processor.start() : 0;
    }

    @Override
    public int setAecDelay(int delay) {
        AudioCapture processor = getAecProcessor();
        if (processor != null) {
            processor.setBufferMs(delay);
        }

        return 0;
    }

    @Override
    public int setAudioInfo(int mode, int sampleRate) {
        AudioCapture processor = getAecProcessor();
        // Returns -5536 when no processor exists.
        return processor != null ? processor.setMute(mode, sampleRate) : -5536;
    }

    @Override
    public int setVideoStatus(int status) {
        // Before initial this returns -4236. After it, any status other than 1 pauses video; for
        // example, 0 and 2 both pause.
        if (isNotInit()) {
            return -4236;
        } else {
            videoPaused = status != 1;
            return 0;
        }
    }

    @Override
    public int setVoiceOnly(int enabled) {
        VideoCore core = getVideoCore();
        // Returns the core's result, or -5536 when no core exists.
        return core != null ? core.setDisplayState(enabled) : -5536;
    }

    /**
     * Removes and finishes the channels, then clears the callback, which affects every path that
     * reads getCallback. Sessions get onStop before the AEC processor and the core are released.
     */
    @Override
    public void unInitial() {
        // The flags are reset first, so isNotInit reports true and setVideoStatus refuses while
        // the teardown below runs.
        selfKey = 0L;
        notInit = true;
        videoPaused = false;
        firstFrame = true;

        // This must run before setCallback(null), because removeAllChannels returns early when
        // there is no callback.
        removeAllChannels();
        setCallback(null);
        listenerLock.lock();

        try {
            audioListeners.clear();
        } finally {
            listenerLock.unlock();
        }

        packetLock.lock();

        try {
            pendingPackets.clear();
        } finally {
            packetLock.unlock();
        }

        bufferedLock.lock();

        try {
            bufferedPackets.clear();
        } finally {
            bufferedLock.unlock();
        }

        userQueueLock.lock();

        try {
            userQueues.clear();
        } finally {
            userQueueLock.unlock();
        }

        closeAllChannels();
        releaseAecProcessor();
        releaseVideoCore();
    }

    @Override
    public int updateUserStatus(long userId, int mask, int status) {
        VideoCore core = getVideoCore();
        // Returns -5536 when no core exists; otherwise it passes the core's result through.
        return core != null ? core.onStateEvent(userId, mask, status) : -5536;
    }

    private void createVideoCore() {
        videoCoreLock.lock();

        VideoCore core;
        try {
            videoCore = new VideoCore();
            core = videoCore;
        } finally {
            videoCoreLock.unlock();
        }

        // start runs outside videoCoreLock with the current videoPaused value, which initial has
        // just set to false.
        core.start(this, videoPaused);
    }

    private void releaseAecProcessor() {
        AudioCapture processor;
        aecLock.lock();

        // The reference is swapped under the lock and release runs outside it, the same as in
        // releaseVideoCore.
        try {
            processor = aecProcessor;
            aecProcessor = null;
        } finally {
            aecLock.unlock();
        }

        if (processor != null) {
            processor.release();
        }

    }

    @Override
    public void generateCover(Bitmap bitmap) {
        VideoCore core = getVideoCore();
        if (core != null) {
            core.startCaptureBitmap(bitmap);
        }

    }

    @Override
    public void generateCover(String path) {
        VideoCore core = getVideoCore();
        if (core != null) {
            core.startCapturePath(path);
        }

    }

    @Override
    public void generateCover(String filePath, int width, int height) {
        VideoCore core = getVideoCore();
        if (core != null) {
            core.startCaptureFile(filePath, width, height);
        }

    }

    @Override
    public int sendFrame(byte[] input, int length, FrameInfo frameInfo, long target) {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return -5494;
        }

        boolean exists = false;
        channelLock.lock();

        try {
            exists = channels.containsKey(target);
        } finally {
            channelLock.unlock();
        }

        if (exists) {
            byte[] buffer = new byte[length + 64];
            ProtoBuffer protoBuffer = new ProtoBuffer(buffer, buffer.length, false);
            protoBuffer.writeInt(encoder.getStatus());
            protoBuffer.writeLong(target);
            protoBuffer.writeByte(frameInfo.tag);
            protoBuffer.writeShort(frameInfo.seq);
            protoBuffer.writeInt(frameInfo.timestamp);
            protoBuffer.putBytes(input, length);
            encoder.encode((char)1, (short)0, (short)3000, buffer, protoBuffer.getPosition(), false);
        }

        return 0;
    }

    private int clearUserChannels(long userId, short mode, short flags, short reserved) {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return -5494;
        }

        // Only mode 0 does anything; every other mode returns 0 at once.
        if (mode == 0) {
            channelLock.lock();

            try {
                // Iterates a copy because removeChannel removes from channels. Removing through
                // this iterator affects only the copy.
                HashMap<Long, MediaSession> snapshot = new HashMap<>(channels);
                Iterator<Map.Entry<Long, MediaSession>> iterator = snapshot.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Long, MediaSession> entry = iterator.next();

                    if (entry == null) {
                        iterator.remove();
                    } else {
                        Long key = entry.getKey();
                        if (KeyPacker.rebuildKey(key) == userId) {
                            removeChannel(userId, key);
                        }
                    }
                }
            } finally {
                channelLock.unlock();
            }

            // When no core exists, this returns -5494 after the sessions are already removed.
            VideoCore core = getVideoCore();
            if (core == null) {
                return -5494;
            }

            Iterator<Long> resetIterator = core.getIdsOf(userId).iterator();

            while(true) {
                Long id;

                // Null ids are skipped. The loop ends with 0 once the core's id list is exhausted.
                do {
                    if (!resetIterator.hasNext()) {
                        return 0;
                    }

                    id = resetIterator.next();
                } while(id == null);

                // The Long is unboxed here, so the comparison is by value. The local capture
                // decoder is kept.
                if (id != selfKey) {
                    core.removeDecoder(id);
                }
            }
        }

        return 0;
    }

    /**
     * Payload layout after a skipped int: a varint count of longs (ids), a varint count of bytes
     * (modes), a varint count of strings (labels), then, only if bytes remain, a varint count of
     * longs naming sessions to keep.
     */
    private int handleChannelSync(byte[] input, int length) {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return -5494;
        }

        ProtoBuffer protoBuffer = new ProtoBuffer(input, length, true);
        protoBuffer.readInt();
        ArrayList receivedIds = new ArrayList();
        int mode = protoBuffer.readVarInt();

        for(int i = 0; i < mode; ++i) {
            receivedIds.add(Long.valueOf(protoBuffer.readLong()));
        }

        ArrayList receivedModes = new ArrayList();
        int flags = protoBuffer.readVarInt();

        for(int i = 0; i < flags; ++i) {
            receivedModes.add(Byte.valueOf(protoBuffer.readByte()));
        }

        ArrayList receivedValues = new ArrayList();
        int values = protoBuffer.readVarInt();

        for(int i = 0; i < values; ++i) {
            receivedValues.add(protoBuffer.readString(false));
        }

        ArrayList reservedValues = new ArrayList();
        if (protoBuffer.remaining() > 0) {
            int reservedCount = protoBuffer.readVarInt();

            for(int i = 0; i < reservedCount; ++i) {
                reservedValues.add(Long.valueOf(protoBuffer.readLong()));
            }
        }

        channelLock.lock();

        try {
            HashMap<Long, MediaSession> snapshot = new HashMap<>(channels);
            Iterator<Map.Entry<Long, MediaSession>> iterator = snapshot.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<Long, MediaSession> entry = iterator.next();
                if (entry == null) {
                    iterator.remove();
                } else {
                    Long key = entry.getKey();
                    if (key == null) {
                        iterator.remove();
                    } else {
                        // A session is dropped when it has the local id and nibble 1 and its key
                        // is not in the keep list. If that trailing list is absent, every such
                        // session is dropped.
                        if (KeyPacker.rebuildKey(key) == encoder.getTimestamp() && 1 == KeyPacker.getNibble24(key)) {
                            boolean exists = false;

                            for(int i = 0; i < reservedValues.size(); ++i) {
                                if (key.equals(reservedValues.get(i))) {
                                    exists = true;
                                    break;
                                }
                            }

                            if (!exists) {
                                removeChannel(encoder.getTimestamp(), key);
                            }
                        }
                    }
                }
            }
        } finally {
            channelLock.unlock();
        }

        // The loop pairs ids and modes by index and stops at the shorter list. bindChannel and
        // openChannelAlias take channelLock themselves, which is why this runs after it is
        // released.
        for(int i = 0; i < receivedIds.size() && i < receivedModes.size(); ++i) {
            byte currentMode = (Byte) receivedModes.get(i);

            // Bit 1 binds the id and reports code 45217 with a zero short, the local id and the
            // id. For example, mode 3 takes both branches.
            if ((currentMode & 1) != 0) {
                bindChannel(0L, (Long)receivedIds.get(i));

                byte[] payload = new byte[128];
                ProtoBuffer payloadBuffer = new ProtoBuffer(payload, payload.length, false);
                payloadBuffer.writeShort((short)0);
                payloadBuffer.writeLong(encoder.getTimestamp());
                payloadBuffer.writeLong((Long)receivedIds.get(i));
                encoder.encodeFrame(45217, payloadBuffer.getPosition(), payload);
            }

            // Bit 2 needs a label at the same index. It opens the rebuilt id packed with bytes 0
            // and 1 under that label and reports code 45235 with the label attached.
            if ((currentMode & 2) != 0 && i < receivedValues.size()) {
                long key = KeyPacker.rebuildKey((Long)receivedIds.get(i));
                long target = KeyPacker.packKey(key, (byte)0, (byte)1);
                openChannelAlias(0L, target, (String)receivedValues.get(i));

                byte[] payload = new byte[256];
                ProtoBuffer payloadBuffer = new ProtoBuffer(payload, payload.length, false);
                payloadBuffer.writeShort((short)0);
                payloadBuffer.writeLong(key);
                payloadBuffer.writeLong(target);
                payloadBuffer.writeString((String)receivedValues.get(i), false);
                encoder.encodeFrame(45235, payloadBuffer.getPosition(), payload);
            }
        }

        return 0;
    }

    private int relayChannelData(byte[] input, int length) {
        // Passes the 3001 packet on unchanged and always returns 0.
        deliverChannelData(input, length);
        return 0;
    }

    private MediaEncoder getCallback() {
        callbackLock.lock();

        try {
            return callback;
        } finally {
            callbackLock.unlock();
        }
    }

    private int onChannelState(long self, short state, short queueIndex, short reason) {
        // Only state 5 is handled; any other state returns -5536.
        if (5 != state) {
            return -5536;
        }

        channelLock.lock();

        try {
            Iterator<Map.Entry<Long, MediaSession>> iterator = channels.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<Long, MediaSession> entry = iterator.next();
                if (entry == null) {
                    iterator.remove();
                } else {
                    MediaSession session = entry.getValue();
                    // A request goes to each mode 1 session whose getStartTime differs from self
                    // and whose queue index equals the given one. getQueueIndex assigns a queue to
                    // any key not yet queued, so this check can also place new keys.
                    if (1 == session.getMode() && self != session.getStartTime() && getQueueIndex(session.getSessionId()) == queueIndex) {
                        session.requestData(queueIndex);
                    }
                }
            }
        } finally {
            channelLock.unlock();
        }

        return 0;
    }

    private void createAecProcessor() {
        AudioCapture processor;
        aecLock.lock();

        try {
            aecProcessor = new AudioCapture();
            processor = aecProcessor;
        } finally {
            aecLock.unlock();
        }

        // Runs outside aecLock and registers this object as the processor's sink.
        processor.setSink(this);
    }

    private int openVideoChannel(long self, long target) {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return -5494;
        }

        long userId = encoder.getTimestamp();
        long targetUserId = KeyPacker.rebuildKey(target);
        // Only a remote target, one whose rebuilt key differs from the local id, gets a decoder.
        // Its expired and locked flags come from the encoder.
        if (userId != targetUserId) {
            WHLog.logic("media", "on query video of user: " + targetUserId);
        }

        VideoCore core = getVideoCore();
        if (core != null && userId != targetUserId) {
            WHLog.logic("media", "try create decoder for : " + targetUserId);
            core.addDecoder(target, encoder.isExpired(targetUserId), encoder.isLocked(targetUserId));
        }

        // A local target with nibble 1 pauses the core for that key. removeChannel resumes it when
        // that mode 1 session is removed.
        if (KeyPacker.rebuildKey(target) == userId && KeyPacker.getNibble24(target) == 1) {
            if (core != null) {
                core.pause(target);
            }
        }

        channelLock.lock();

        int result;
        MediaSession session;
        try {
            // A new VideoSession returns 0. An existing session returns -5479 but is still
            // refreshed below. A null value stored under the key returns -5536.
            if (!channels.containsKey(target)) {
                VideoSession videoSession = new VideoSession(
                        encoder,
                        KeyPacker.rebuildKey(target),
                        KeyPacker.getNibble24(target),
                        (byte)KeyPacker.low24Bits(target),
                        this);
                session = videoSession;
                videoSession.onStart();
                channels.put(target, session);
                result = 0;
            } else {
                session = channels.get(target);
                result = session != null ? -5479 : 0;
            }

            if (session == null) {
                return -5536;
            }

            session.onStateChanged(false);
            // Data is requested on the target's queue only when self differs from the target's
            // rebuilt key.
            if (self != KeyPacker.rebuildKey(target)) {
                session.requestData(getQueueIndex(target));
            }
        } finally {
            channelLock.unlock();
        }

        return result;
    }

    // Returns the index of the queue holding the key, or adds the key to the shortest queue.
    private short getQueueIndex(long key) {
        // Starting at 255 means a queue holding 255 or more keys never wins, and if all four are
        // that long, queue 0 is used. The strict comparison sends ties to the lower index; for
        // example, sizes 2, 1, 1, 3 give index 1.
        int minSize = 255;
        short index = 0;
        userQueueLock.lock();

        try {
            for(short i = 0; i < 4; ++i) {
                LinkedList<Long> queue = userQueues.get(i);

                for(Long entry : queue) {
                    // The Long is unboxed, so keys match by value and not by identity.
                    if (entry == key) {
                        return i;
                    }
                }

                if (minSize > queue.size()) {
                    minSize = queue.size();
                    index = i;
                }
            }

            userQueues.get(index).add(Long.valueOf(key));
        } catch (Exception ex) {
            // If the queues are missing, for example before initial, the exception is printed and
            // the index found so far, 0, is returned.
            ex.printStackTrace();
        } finally {
            userQueueLock.unlock();
        }

        return index;
    }

    private int stopChannel(long self, long target) {
        // The result is discarded, so 45218 always returns 0.
        unbindChannel(self, target);
        return 0;
    }

    private int openChannel(long self, long target, String label) {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return -5494;
        }

        MediaSession session = null;
        // All flags of one rebuilt key and nibble share one base session with low byte 0. For
        // example, opening low bytes 1 and 2 for the same key sets both flags on a single session.
        long base = KeyPacker.packKey(KeyPacker.rebuildKey(target), KeyPacker.getNibble24(target), (byte)0);
        channelLock.lock();

        try {
            // Opening low byte 1 first clears other flag-1 bindings. Mode 0 sessions with low byte
            // 1 and a different start time are removed. For a matching start time, only the
            // companion session with bytes 1 and 15 is removed.
            if (1 == KeyPacker.low24Bits(target)) {
                // Iterate a snapshot, removeChannel() modifies the map
                Iterator<Map.Entry<Long, MediaSession>> iterator = new HashMap<>(channels).entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Long, MediaSession> entry = iterator.next();
                    if (entry == null) {
                        iterator.remove();
                        continue;
                    }

                    MediaSession current = entry.getValue();
                    if (current == null) {
                        // A null value found in the copy is removed from the live map by key,
                        // which iteration of the copy allows.
                        channels.remove(entry.getKey());
                        continue;
                    }

                    if (current.getMode() != 0) {
                        continue;
                    }

                    if (KeyPacker.low24Bits(current.getSessionId()) != 1) {
                        continue;
                    }

                    if (current.getStartTime() != KeyPacker.rebuildKey(target)) {
                        removeChannel(current.getStartTime(), current.getSessionId());
                    } else {
                        long owner = KeyPacker.rebuildKey(target);
                        long extra = KeyPacker.packKey(owner, (byte)1, (byte)15);
                        if (channels.containsKey(extra)) {
                            removeChannel(owner, extra);
                        }
                    }
                }
            }

            if (channels.containsKey(base)) {
                // Reopening an existing base drops its pending packets and then runs finish
                // followed by onStart, which restarts the session without replacing it.
                removePacketsForUser(base);
                session = channels.get(base);
                if (session != null) {
                    session.finish();
                    session.onStart();
                }
            }

            if (session == null) {
                StreamSession streamSession = new StreamSession(
                        encoder,
                        KeyPacker.rebuildKey(base),
                        KeyPacker.getNibble24(base),
                        (byte)0,
                        this);

                session = streamSession;
                streamSession.onStart();
                channels.put(base, session);
            }

            session.setFlag((byte)KeyPacker.low24Bits(target));
            // The flag and label are applied to both reused and new sessions. Without a callback
            // the method returns -5494 and nothing is created.
            session.onInfo(label);
        } finally {
            channelLock.unlock();
        }

        return 0;
    }

    private void removeQueueEntry(long key) {
        boolean removed = false;
        userQueueLock.lock();

        try {
            // Only the first match is removed, and the loops stop right away. Continuing the
            // for-each after queue.remove would throw ConcurrentModificationException.
            for(short i = 0; i < 4; ++i) {
                LinkedList<Long> queue = userQueues.get(i);

                for(Long entry : queue) {
                    if (entry == key) {
                        // Long.valueOf selects remove(Object), so the key is removed by value and
                        // not treated as a list index.
                        queue.remove(Long.valueOf(key));
                        removed = true;
                        break;
                    }
                }

                if (removed) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            userQueueLock.unlock();
        }

    }

    private void removePacketsForUser(long userId) {
        packetLock.lock();

        try {
            if (pendingPackets.size() > 0) {
                Iterator<RawData> iterator = pendingPackets.iterator();

                while(iterator.hasNext()) {
                    RawData entry = iterator.next();
                    if (entry == null) {
                        iterator.remove();
                    } else if (userId == ProtoBuffer.readLongAt(entry.data, 4)) {
                        iterator.remove();
                    }
                }
            }
        } finally {
            packetLock.unlock();
        }

    }

    private int openChannelAlias(long self, long target, String label) {
        return openChannel(self, target, label);
    }

    private void deliverChannelData(byte[] input, int length) {
        ProtoBuffer protoBuffer = new ProtoBuffer(input, length, true);
        // The leading int is skipped, and the following long picks the session. The full buffer,
        // header included, goes to decodePacket while channelLock is held. Packets for unknown
        // keys are dropped.
        protoBuffer.readInt();
        long value = protoBuffer.readLong();

        channelLock.lock();
        try {
            if (channels.containsKey(value)) {
                MediaSession session = channels.get(value);
                if (session != null) {
                    session.decodePacket(input, length);
                }
            }
        } finally {
            channelLock.unlock();
        }

    }

    /**
     * Returns a snapshot of the reference. It can become null once unInitial runs, so every caller
     * null-checks its local copy.
     */
    VideoCore getVideoCore() {
        videoCoreLock.lock();

        VideoCore core;
        try {
            core = videoCore;
        } finally {
            videoCoreLock.unlock();
        }

        return core;
    }

    /**
     * Returns a snapshot of the reference, which is null before initial and after unInitial.
     */
    AudioCapture getAecProcessor() {
        aecLock.lock();

        AudioCapture processor;
        try {
            processor = aecProcessor;
        } finally {
            aecLock.unlock();
        }

        return processor;
    }

    @Override
    public void setMode(int encoderMode, int value) {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return;
        }

        byte[] payload = new byte[128];
        ProtoBuffer payloadBuffer = new ProtoBuffer(payload, payload.length, false);
        // value is narrowed to a short; for example, 70000 is sent as 4464. The local id follows,
        // and encoderMode becomes the frame code.
        payloadBuffer.writeShort((short)value);
        payloadBuffer.writeLong(encoder.getTimestamp());
        encoder.encodeFrame(encoderMode, payloadBuffer.getPosition(), payload);
    }

    @Override
    public long getPosition() {
        MediaEncoder encoder = getCallback();
        // Returns the local id, or 0 when there is no callback.
        return encoder == null ? 0L : encoder.getTimestamp();
    }

    @Override
    public void onPacket(byte[] input, int length, StreamInfo streamInfo, byte targetUserId, long target) {
        MediaEncoder encoder = getCallback();
        if (encoder == null) {
            return;
        }

        byte[] payload = new byte[length + 64];
        ProtoBuffer payloadBuffer = new ProtoBuffer(payload, payload.length, false);
        // Header: int status, long target, byte codec, bool enabled, short width, int bitrate.
        // Height and frameRate follow only when enabled is set, so a reader must check that flag
        // before reading further.
        payloadBuffer.writeInt(encoder.getStatus());
        payloadBuffer.writeLong(target);
        payloadBuffer.writeByte(streamInfo.codec);
        payloadBuffer.writeBool(streamInfo.enabled);
        payloadBuffer.writeShort(streamInfo.width);
        payloadBuffer.writeInt(streamInfo.bitrate);
        if (streamInfo.enabled) {
            payloadBuffer.writeShort(streamInfo.height);
            payloadBuffer.writeShort(streamInfo.frameRate);
        }

        payloadBuffer.putBytes(input, length);
        // Code 3001 is the code that onNotification routes to relayChannelData.
        encoder.encodeWithInfo((char)5, (short)0, (short)3001, payload, payloadBuffer.getPosition(), false, streamInfo);
    }

    private int handleAudioPacket(byte[] input, int length) {
        // Packets longer than 3200 bytes are dropped; for example, 3201 bytes is discarded. Both
        // outcomes return 0.
        if (length > 3200) {
            return 0;
        }

        deliverChannelData(input, length);
        return 0;
    }

    // Notifies the audio show listeners once per prepared update, on the UI thread.
    static class AudioShowTask implements Runnable {
        long userId;
        LinkedList<IAudioShowListener> listeners;
        int audioStatus;
        /**
         * run notifies only while this is true and then clears it. Extra posts of the same
         * prepared update therefore notify the listeners once.
         */
        boolean pending = true;
        ReentrantLock lock = new ReentrantLock();

        @Override
        public void run() {
            // Listeners are called while the task lock is held, so a concurrent prepare from
            // getSize waits until the callbacks finish.
            lock.lock();

            try {
                if (!pending) {
                    return;
                }

                Iterator<IAudioShowListener> iterator = listeners.iterator();

                while(iterator.hasNext()) {
                    IAudioShowListener listener = iterator.next();
                    listener.onAudioShow(userId, audioStatus);
                }

                pending = false;
            } finally {
                lock.unlock();
            }

        }

        /**
         * Replaces the listener list reference with the copy that getSize made, and marks the
         * update as pending again.
         */
        private void prepare(long userId, int audioStatus, LinkedList<IAudioShowListener> listeners) {
            lock.lock();

            try {
                this.userId = userId;
                this.audioStatus = audioStatus;
                this.listeners = listeners;
                pending = true;
            } finally {
                lock.unlock();
            }
        }
    }
}
