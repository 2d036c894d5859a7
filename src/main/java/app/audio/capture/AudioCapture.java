/*
 * Runs an AudioStream on one worker thread. That stream takes queued data for each remote node and
 * gives captured data that is forwarded to a MediaSession sink. Public methods either enqueue a
 * Command or set a pending value, and the CaptureWorker started by setSink applies them on its own
 * thread. Each pass of the worker runs four steps in order. It drains the commands (create,
 * recreate or destroy the stream, add or remove nodes) and pushes pending mute, echo-cancellation
 * and delay settings. It writes at most one in-order packet per node from pendingPackets and
 * reports node levels every 50 ms. Last, it reads captured data and sends it as a frame. writeData
 * fills pendingPackets from other threads, and streamHandle is -1 whenever no stream is live.
 */
package app.audio.capture;

import app.net.util.KeyPacker;

import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.media.inter.MediaSession;
import com.wh2007.media.stream.AudioStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AudioCapture {
    /**
     * One queued chunk of node data: size is the count of valid bytes in data, and seq places the
     * chunk within its node's queue.
     */
    static class Packet {
        byte[] data;
        int size;
        int seq;

        Packet(byte[] data, int seq, int size) {
            this.data = data;
            this.seq = seq;
            this.size = size;
        }
    }

    /**
     * Ordering state per node handle, used by writeReadyPackets. lastSeq is the seq last written
     * (-1 before any), lastTime is when the queue last advanced or a gap timed out, and dropping
     * marks a queue held back by a gap.
     */
    static class NodeState {
        int lastSeq = -1;
        long lastTime = 0L;
        boolean dropping = false;
    }

    /**
     * Owns the AudioStream instance and the run loop. Setters called from other threads only store
     * a value plus a pending flag under a dedicated lock, and run() applies it to the stream on
     * the worker thread.
     */
    class CaptureWorker implements Runnable {
        private boolean inMuteValue;
        private boolean outMuteValue;
        private AudioStream stream = null;
        FrameInfo frame = new FrameInfo();
        short seq = 0;
        /**
         * Advanced by 50 before each sent frame, so the first frame carries 50 and later ones 100,
         * 150 and so on.
         */
        int timestamp = 0;
        /**
         * Cleared by reset() so the loop ends after its current pass; volatile so the worker
         * thread sees the change.
         */
        volatile boolean running = true;
        private boolean inMutePending = false;
        private boolean outMutePending = false;
        private boolean delayPending = false;
        private boolean aecPending = false;
        private boolean aecValue = false;
        private ReentrantLock inLock = new ReentrantLock();
        private ReentrantLock outLock = new ReentrantLock();
        private ReentrantLock delayLock = new ReentrantLock();
        private ReentrantLock aecLock = new ReentrantLock();

        /**
         * Only flags the change. run() reads the current getBufferMs() when it applies it, so
         * several calls before one pass lead to a single SetAECMDelay with the latest value.
         */
        private void requestDelayUpdate() {
            this.delayLock.lock();
            try {
                this.delayPending = true;
            } finally {
                this.delayLock.unlock();
            }
        }

        @Override
        public void run() {
            boolean writable;
            boolean ok;
            // Raises this thread's scheduling priority before the capture loop; in Android process
            // priorities a lower number means a higher priority.
            android.os.Process.setThreadPriority(-19);
            // Reused capture buffer of 1600 bytes, the same limit checked before a frame is sent.
            byte[] buf = new byte[1600];
            while (this.running) {
                try {
                    // Commands are handled from a copy, so callers can keep enqueuing during this
                    // pass; each runs in queue order before any audio work.
                    Iterator<Command> it = AudioCapture.this.drainCommands().iterator();
                    while (it.hasNext()) {
                        Command cmd = it.next();
                        if (cmd != null) {
                            switch (cmd.type) {
                                // Type 0 creates the stream and reports 47017 to the sink, with 0
                                // on success or -5536 when Create failed.
                                case 0:
                                    ok = createStream();
                                    MediaSession sink = AudioCapture.this.getSink();
                                    if (sink != null) {
                                        sink.setMode(47017, ok ? 0 : -5536);
                                        break;
                                    } else {
                                        break;
                                    }
                                // Type 1, queued by start(), destroys any old stream, creates a
                                // new one and re-adds every known node to it before reporting
                                // 47018.
                                case 1:
                                    releaseStream();
                                    ok = createStream();
                                    AudioCapture.this.attachNodes(this.stream, AudioCapture.this.streamHandle);
                                    MediaSession sink2 = AudioCapture.this.getSink();
                                    if (sink2 != null) {
                                        sink2.setMode(47018, ok ? 0 : -5536);
                                        break;
                                    } else {
                                        break;
                                    }
                                // Type 2, queued by flush(), destroys the stream but keeps the
                                // node map and the worker.
                                case 2:
                                    releaseStream();
                                    MediaSession sess = AudioCapture.this.getSink();
                                    if (sess != null) {
                                        sess.setMode(47019, 0);
                                        break;
                                    } else {
                                        break;
                                    }
                                // Type 3, queued by release(), destroys the stream and notifies
                                // the sink before calling reset(). The order matters because
                                // reset() drops the sink and stops this loop.
                                case 3:
                                    releaseStream();
                                    MediaSession dst = AudioCapture.this.getSink();
                                    if (dst != null) {
                                        dst.setMode(47020, 0);
                                    }
                                    AudioCapture.this.reset();
                                    break;
                                // Type 4 comes from the public addNode and uses streamHandle as
                                // read now on the worker thread.
                                case 4:
                                    addNode(cmd.arg, Long.valueOf(AudioCapture.this.streamHandle), cmd.flag);
                                    break;
                                // Type 5 comes from the public removeNode, with param holding the
                                // node's handle in the stream.
                                case 5:
                                    removeNode(cmd.arg, cmd.param);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    AudioStream st = getStream();
                    long h = AudioCapture.this.getStreamHandle();
                    // With no stream or no valid handle, the loop only polls for commands every 5
                    // ms.
                    if (st == null || h == -1) {
                        Thread.sleep(5L);
                    } else {
                        // Each pending setting is checked, applied and cleared while holding the
                        // same lock its setter uses, so a value set during this step is not lost.
                        this.inLock.lock();
                        try {
                            if (this.inMutePending) {
                                st.SetVolumeInMute(h, this.inMuteValue);
                                this.inMutePending = false;
                            }
                        } finally {
                            this.inLock.unlock();
                        }
                        this.outLock.lock();
                        try {
                            if (this.outMutePending) {
                                st.SetVolumeOutMute(h, this.outMuteValue);
                                this.outMutePending = false;
                            }
                        } finally {
                            this.outLock.unlock();
                        }
                        this.aecLock.lock();
                        try {
                            if (this.aecPending) {
                                st.SetAECMAvailable(h, this.aecValue);
                                this.aecPending = false;
                            }
                        } finally {
                            this.aecLock.unlock();
                        }
                        this.delayLock.lock();
                        try {
                            if (this.delayPending) {
                                st.SetAECMDelay(h, AudioCapture.this.getBufferMs());
                                this.delayPending = false;
                            }
                        } finally {
                            this.delayLock.unlock();
                        }
                        // Playback comes first, with at most one queued packet per node, then
                        // level reports throttled to 50 ms.
                        AudioCapture.this.writeReadyPackets(st, h);
                        AudioCapture.this.updateLevels(st, h);
                        // GetData runs under streamLock so releaseStream cannot destroy the stream
                        // during the read.
                        AudioCapture.this.streamLock.lock();
                        int written = 0;
                        try {
                            if (this.stream != null) {
                                written = this.stream.GetData(AudioCapture.this.streamHandle, buf);
                            }
                        } finally {
                            AudioCapture.this.streamLock.unlock();
                        }
                        if (written <= 0) {
                            Thread.sleep(5L);
                        } else {
                            MediaSession dst2 = AudioCapture.this.getSink();
                            AudioCapture.this.stateLock.lock();
                            try {
                                // Frames go out only while a main node is registered, input is not
                                // muted and a sink exists; otherwise the data just read is
                                // discarded.
                                writable = AudioCapture.this.captureActive && !AudioCapture.this.inMuted && dst2 != null;
                            } finally {
                                AudioCapture.this.stateLock.unlock();
                            }
                            if (!writable) {
                                Thread.sleep(5L);
                            } else {
                                if (written <= 1600) {
                                    this.timestamp += 50;
                                    this.frame.seq = this.seq;
                                    this.frame.tag = (byte) -53;
                                    this.frame.timestamp = this.timestamp;
                                    // The frame is addressed to mainNode, the node last registered
                                    // as main by addNode.
                                    dst2.sendFrame(buf, written, this.frame, AudioCapture.this.mainNode);
                                    // The value just sent is tested before the wrap, so after a
                                    // frame with 30001 the next frame uses 0; sent sequences run
                                    // from 0 to 30001.
                                    short s = this.seq;
                                    this.seq = (short) (s + 1);
                                    if (s > 30000) {
                                        this.seq = (short) 0;
                                    }
                                }
                                Thread.sleep(5L);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stores the value for run() to apply with SetVolumeInMute on its next pass with a live
         * stream.
         */
        private void setInputMute(boolean mutez) {
            this.inLock.lock();
            try {
                this.inMutePending = true;
                this.inMuteValue = mutez;
            } finally {
                this.inLock.unlock();
            }
        }

        /**
         * Stores the value for run() to apply with SetVolumeOutMute on its next pass with a live
         * stream.
         */
        private void setOutputMute(boolean mutez) {
            this.outLock.lock();
            try {
                this.outMutePending = true;
                this.outMuteValue = mutez;
            } finally {
                this.outLock.unlock();
            }
        }

        /**
         * Read under streamLock so other threads see the stream as set or cleared by createStream
         * and releaseStream.
         */
        public AudioStream getStream() {
            AudioCapture.this.streamLock.lock();
            try {
                return this.stream;
            } finally {
                AudioCapture.this.streamLock.unlock();
            }
        }

        /**
         * Stores the value for run() to apply with SetAECMAvailable on its next pass with a live
         * stream.
         */
        private void setAecEnabled(boolean enabled) {
            this.aecLock.lock();
            try {
                this.aecValue = enabled;
                this.aecPending = true;
            } finally {
                this.aecLock.unlock();
            }
        }

        /**
         * Destroys the native stream only if it holds a valid handle, and always leaves
         * streamHandle at -1 so later checks treat the stream as absent.
         */
        private void releaseStream() {
            AudioCapture.this.streamLock.lock();
            try {
                if (this.stream != null) {
                    if (AudioCapture.this.streamHandle != -1) {
                        this.stream.Destroy(AudioCapture.this.streamHandle);
                    }
                    this.stream = null;
                }
                AudioCapture.this.streamHandle = -1;
            } finally {
                AudioCapture.this.streamLock.unlock();
            }
        }

        /**
         * Keeps the AudioStream object across recreations and only replaces its handle. Returns
         * false when Create yields -1, which leaves stream set but the handle at -1. Echo
         * cancellation and its delay are set up only while not paused.
         */
        private boolean createStream() {
            AudioCapture.this.streamLock.lock();
            try {
                if (this.stream == null) {
                    this.stream = new AudioStream();
                }
                AudioCapture.this.streamHandle = this.stream.Create(0);
                if (AudioCapture.this.streamHandle == -1) {
                    return false;
                }
                if (!AudioCapture.this.paused) {
                    this.stream.SetAECMAvailable(AudioCapture.this.streamHandle, true);
                    this.stream.SetAECMDelay(AudioCapture.this.streamHandle, AudioCapture.this.bufferMs);
                }
            } finally {
                AudioCapture.this.streamLock.unlock();
            }
            return true;
        }

        /**
         * A node already in nodeHandles is only announced again to the sink with its existing
         * handle. Otherwise a main node becomes the target of sent frames and turns capture on.
         * With a stream the node is added and announced; without one it is stored with handle -1,
         * so attachNodes adds it to the next stream.
         */
        private void addNode(Long nodeId, Long streamHandle, boolean isMainNode) {
            int handle = AudioCapture.this.getNodeHandle(nodeId.longValue());
            MediaSession sink = AudioCapture.this.getSink();
            if (handle != -1) {
                sink.onFrame(nodeId.longValue(), handle);
                return;
            }
            if (isMainNode) {
                AudioCapture.this.stateLock.lock();
                try {
                    AudioCapture.this.mainNode = nodeId.longValue();
                    AudioCapture.this.captureActive = true;
                } finally {
                    AudioCapture.this.stateLock.unlock();
                }
            }
            if (this.stream != null) {
                handle = this.stream.AddNode(streamHandle.longValue());
                if (sink != null) {
                    sink.onFrame(nodeId.longValue(), handle);
                }
            }
            AudioCapture.this.nodeMapLock.lock();
            try {
                AudioCapture.this.nodeHandles.put(nodeId, Integer.valueOf(handle));
            } finally {
                AudioCapture.this.nodeMapLock.unlock();
            }
        }

        /**
         * Undoes addNode in order: detaches the handle from the live stream, forgets the id, drops
         * the handle's ordering state and discards its queued packets.
         */
        private void removeNode(Long nodeId, int handle) {
            AudioCapture.this.streamLock.lock();
            try {
                if (this.stream != null && AudioCapture.this.streamHandle != -1) {
                    this.stream.RemoveNode(AudioCapture.this.streamHandle, handle);
                }
            } finally {
                AudioCapture.this.streamLock.unlock();
            }
            AudioCapture.this.nodeMapLock.lock();
            try {
                AudioCapture.this.nodeHandles.remove(nodeId);
            } finally {
                AudioCapture.this.nodeMapLock.unlock();
            }
            AudioCapture.this.removeNodeState(handle);
            AudioCapture.this.packetLock.lock();
            try {
                AudioCapture.this.pendingPackets.remove(Integer.valueOf(handle));
            } finally {
                AudioCapture.this.packetLock.unlock();
            }
        }
    }

    /**
     * Native handle of the current stream, -1 when none; the worker writes it under streamLock.
     */
    private long streamHandle = -1;
    /**
     * Echo-cancellation delay in milliseconds: 60 by default, and also whenever setBufferMs gets a
     * value outside 0 to 1500.
     */
    private int bufferMs = 60;
    /**
     * Id of the node that captured frames are sent to and whose level comes from local capture; 0
     * when none.
     */
    private long mainNode = 0;
    /**
     * Time of the last level pass, used to run updateLevels at most once per 50 ms.
     */
    private long lastLevelTime = 0;
    /**
     * True while a main node is registered; sending captured frames requires it.
     */
    private volatile boolean captureActive = false;
    private volatile boolean inMuted = false;
    private volatile boolean outMuted = false;
    /**
     * Set by pause and cleared by resume; createStream enables echo cancellation only while this
     * is false.
     */
    private volatile boolean paused = false;
    private CaptureWorker worker = null;
    private volatile MediaSession sink = null;
    /**
     * Packets waiting to be written, one list per node handle, each kept sorted by seq through
     * insertPacket; guarded by packetLock.
     */
    private HashMap<Integer, LinkedList<Packet>> pendingPackets = new HashMap<>();
    private HashMap<Integer, NodeState> nodeStates = new HashMap<>();
    /**
     * Last level reported per node handle, used to skip repeated values; used only on the worker
     * thread.
     */
    private HashMap<Integer, Integer> lastLevels = new HashMap<>();
    /**
     * Maps node id to its handle in the stream, with -1 for nodes added before a stream existed;
     * guarded by nodeMapLock.
     */
    private HashMap<Long, Integer> nodeHandles = new HashMap<>();
    /**
     * Reusable copies of nodeHandles, so the worker iterates without holding nodeMapLock during
     * stream calls.
     */
    private HashMap<Long, Integer> levelSnapshot = new HashMap<>();
    private HashMap<Long, Integer> writeSnapshot = new HashMap<>();
    private LinkedList<Command> commands = new LinkedList<>();
    private ReentrantLock sinkLock = new ReentrantLock();
    private ReentrantLock nodeLock = new ReentrantLock();
    private ReentrantLock packetLock = new ReentrantLock();
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock nodeMapLock = new ReentrantLock();
    private ReentrantLock streamLock = new ReentrantLock();
    private ReentrantLock commandLock = new ReentrantLock();

    /**
     * Returns the stored state or creates and stores a new one, both while holding nodeLock once.
     */
    private NodeState getNodeState(int handle) {
        this.nodeLock.lock();
        try {
            if (this.nodeStates.containsKey(Integer.valueOf(handle))) {
                return this.nodeStates.get(Integer.valueOf(handle));
            }
            return createNodeState(handle);
        } finally {
            this.nodeLock.unlock();
        }
    }

    private void removeNodeState(int handle) {
        this.nodeLock.lock();
        try {
            if (this.nodeStates.containsKey(Integer.valueOf(handle))) {
                this.nodeStates.remove(Integer.valueOf(handle));
            }
        } finally {
            this.nodeLock.unlock();
        }
    }

    private long getStreamHandle() {
        this.streamLock.lock();
        try {
            return this.streamHandle;
        } finally {
            this.streamLock.unlock();
        }
    }

    private MediaSession getSink() {
        this.sinkLock.lock();
        try {
            return this.sink;
        } finally {
            this.sinkLock.unlock();
        }
    }

    /**
     * Copies and clears the queue in one locked step, so no command is seen twice or lost.
     */
    private LinkedList<Command> drainCommands() {
        this.commandLock.lock();
        try {
            LinkedList<Command> out = new LinkedList<>(this.commands);
            this.commands.clear();
            return out;
        } finally {
            this.commandLock.unlock();
        }
    }

    /**
     * Only queues the stream (re)creation. The result reflects whether a sink is set, not whether
     * creation worked; that result reaches the sink later through setMode 47018.
     */
    public int start() {
        enqueueCommand(new Command(1));
        return getSink() != null ? 0 : -5536;
    }

    public void release() {
        enqueueCommand(new Command(3));
    }

    /**
     * Stops the worker loop after its current pass and drops the sink, node map and queued
     * packets. After this, setSink must be called again to start a new worker.
     */
    public void reset() {
        if (this.worker != null) {
            this.worker.running = false;
        }
        this.worker = null;
        this.sinkLock.lock();
        try {
            this.sink = null;
        } finally {
            this.sinkLock.unlock();
        }
        this.nodeMapLock.lock();
        try {
            this.nodeHandles.clear();
        } finally {
            this.nodeMapLock.unlock();
        }
        this.packetLock.lock();
        try {
            this.pendingPackets.clear();
        } finally {
            this.packetLock.unlock();
        }
        this.mainNode = 0;
    }

    /**
     * Re-adds every known node to a freshly created stream, replaces each old handle with the new
     * one from AddNode and restores both mute states. It then announces each id with its new
     * handle to the sink. With no sink it returns first, and nodeHandles keeps the old handles.
     */
    private void attachNodes(AudioStream stream, long handle) {
        HashMap<Long, Integer> created = new HashMap<>();
        MediaSession dst = getSink();
        if (dst == null) {
            return;
        }
        this.nodeMapLock.lock();
        try {
            HashMap<Long, Integer> snapshot = new HashMap<>(this.nodeHandles);
            this.nodeHandles.clear();
            Iterator<Map.Entry<Long, Integer>> it = snapshot.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Integer> entry = it.next();
                if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                    it.remove();
                } else {
                    long nodeId = entry.getKey().longValue();
                    int handle2 = stream.AddNode(handle);
                    this.nodeHandles.put(Long.valueOf(nodeId), Integer.valueOf(handle2));
                    created.put(Long.valueOf(nodeId), Integer.valueOf(handle2));
                }
            }
        } finally {
            this.nodeMapLock.unlock();
        }
        this.stateLock.lock();
        try {
            stream.SetVolumeInMute(handle, this.inMuted);
            stream.SetVolumeOutMute(handle, this.outMuted);
        } finally {
            this.stateLock.unlock();
        }
        Iterator<Map.Entry<Long, Integer>> it2 = created.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry<Long, Integer> entry2 = it2.next();
            if (entry2 == null || entry2.getKey() == null || entry2.getValue() == null) {
                it2.remove();
            } else {
                dst.onFrame(entry2.getKey().longValue(), entry2.getValue().intValue());
            }
        }
    }

    /**
     * The caller must hold nodeLock.
     */
    private NodeState createNodeState(int handle) {
        NodeState state = new NodeState();
        this.nodeStates.put(Integer.valueOf(handle), state);
        return state;
    }

    /**
     * Works from a copy of nodeHandles so the map lock is not held during stream writes; each call
     * writes at most the head packet of each node's queue.
     */
    private void writeReadyPackets(AudioStream stream, long handle) {
        long now = System.currentTimeMillis();
        this.nodeMapLock.lock();
        try {
            this.writeSnapshot.clear();
            this.writeSnapshot.putAll(this.nodeHandles);
        } finally {
            this.nodeMapLock.unlock();
        }
        Iterator<Map.Entry<Long, Integer>> it = this.writeSnapshot.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Integer> entry = it.next();
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                it.remove();
            } else {
                int handle2 = entry.getValue().intValue();
                NodeState nodeState = getNodeState(handle2);
                if (nodeState == null) {
                    continue;
                }
                Packet packet = null;
                this.packetLock.lock();
                try {
                    if (this.pendingPackets.containsKey(Integer.valueOf(handle2))) {
                        LinkedList<Packet> packets = this.pendingPackets.get(Integer.valueOf(handle2));
                        if (packets != null) {
                            if (!packets.isEmpty()) {
                                Packet top = packets.get(0);
                                boolean canSend = true;
                                // A gap in the sequence holds the queue back for up to 300 ms
                                if (nodeState.lastSeq != -1 && top.seq - 1 != nodeState.lastSeq) {
                                    // Example: lastSeq 7 and head seq 9 hold the queue. If seq 8
                                    // arrives within 300 ms of lastTime, insertPacket puts it
                                    // first and it is written next. Otherwise, once 300 ms pass,
                                    // the gap is skipped and 9 is written. A lastSeq of -1 accepts
                                    // any first packet.
                                    if (now - nodeState.lastTime > 300) {
                                        nodeState.dropping = false;
                                        nodeState.lastTime = now;
                                    } else {
                                        nodeState.dropping = true;
                                        canSend = false;
                                    }
                                } else {
                                    nodeState.dropping = false;
                                    nodeState.lastTime = now;
                                }
                                if (canSend) {
                                    top = packets.removeFirst();
                                    nodeState.lastSeq = top.seq;
                                    packet = top;
                                }
                            }
                        }
                    }
                } finally {
                    this.packetLock.unlock();
                }
                if (packet != null) {
                    // Written outside packetLock so writeData is not blocked by the stream call.
                    // handle is the stream's handle and handle2 the node's.
                    stream.WriteData(handle, handle2, packet.data, packet.size);
                }
            }
        }
    }

    /**
     * A null sink is rejected before anything changes. Otherwise the sink is stored and a new
     * CaptureWorker is queued on WorkThreadManager.
     */
    public int setSink(MediaSession arg) {
        if (arg == null) {
            throw new NullPointerException("IAudioCaptureSink can't be null !");
        }
        this.sink = arg;
        try {
            this.worker = new CaptureWorker();
            WorkThreadManager.queueEvent(this.worker);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isPaused() {
        this.streamLock.lock();
        try {
            boolean z = this.paused;
            return z;
        } finally {
            this.streamLock.unlock();
        }
    }

    public int getBufferMs() {
        this.streamLock.lock();
        try {
            int i = this.bufferMs;
            return i;
        } finally {
            this.streamLock.unlock();
        }
    }

    private void enqueueCommand(Command cmd) {
        this.commandLock.lock();
        try {
            this.commands.add(cmd);
        } finally {
            this.commandLock.unlock();
        }
    }

    /**
     * Clears queued packets at once, while the stream teardown happens later on the worker thread.
     */
    public int flush() {
        enqueueCommand(new Command(2));
        this.packetLock.lock();
        try {
            this.pendingPackets.clear();
            return 0;
        } finally {
            this.packetLock.unlock();
        }
    }

    /**
     * Returns -1 because the worker assigns the real handle later and passes it to the sink
     * through onFrame.
     */
    public int addNode(boolean isMainNode, long nodeId) {
        enqueueCommand(new Command(4, Long.valueOf(nodeId), Long.valueOf(this.streamHandle), isMainNode));
        return -1;
    }

    /**
     * Returns -1 for unknown ids, the same value stored for nodes added before a stream existed.
     */
    private int getNodeHandle(long nodeId) {
        this.nodeMapLock.lock();
        try {
            Integer handle = this.nodeHandles.get(Long.valueOf(nodeId));
            if (handle == null) {
                return -1;
            }
            int intValue = handle.intValue();
            return intValue;
        } finally {
            this.nodeMapLock.unlock();
        }
    }

    /**
     * The main-node fields are cleared at once so captured frames stop immediately, while
     * detaching from the stream waits for the worker.
     */
    public void removeNode(int handle, boolean isMainNode, long nodeId) {
        if (isMainNode) {
            this.stateLock.lock();
            try {
                this.mainNode = 0;
                this.captureActive = false;
            } finally {
                this.stateLock.unlock();
            }
        }
        enqueueCommand(new Command(5, Long.valueOf(nodeId), handle));
    }

    /**
     * Returns -5536 when no stream is live. Otherwise it returns 0 even when the packet is dropped
     * because nodeId is unknown or has handle -1. Only packets queued under the handle that
     * nodeHandles holds for a node are ever written.
     */
    public int writeData(byte[] audio_data, int size, int nodeHandle, long nodeId, int seq) {
        this.stateLock.lock();
        try {
            CaptureWorker w = this.worker;
            if (w == null || w.getStream() == null || this.streamHandle == -1) {
                return -5536;
            }
        } finally {
            this.stateLock.unlock();
        }
        boolean nodeReady = false;
        this.nodeMapLock.lock();
        try {
            if (this.nodeHandles.containsKey(Long.valueOf(nodeId))) {
                Integer handle = this.nodeHandles.get(Long.valueOf(nodeId));
                if (!(handle == null || handle.intValue() == -1)) {
                    nodeReady = true;
                }
            }
        } finally {
            this.nodeMapLock.unlock();
        }
        if (nodeReady) {
            // The array is stored by reference, not copied.
            Packet pkt = new Packet(audio_data, seq, size);
            this.packetLock.lock();
            try {
                LinkedList<Packet> queue = this.pendingPackets.get(Integer.valueOf(nodeHandle));
                if (queue == null) {
                    queue = new LinkedList<>();
                    queue.add(pkt);
                    this.pendingPackets.put(Integer.valueOf(nodeHandle), queue);
                } else {
                    insertPacket(pkt, queue);
                }
            } finally {
                this.packetLock.unlock();
            }
        }
        return 0;
    }

    /**
     * Values outside 0 to 1500 fall back to 60, so 2000 becomes 60. The delay reaches the stream
     * only when one is live; otherwise createStream uses the stored value.
     */
    public void setBufferMs(int bufferMs) {
        if (bufferMs < 0 || bufferMs > 1500) {
            bufferMs = 60;
        }
        this.stateLock.lock();
        try {
            this.bufferMs = bufferMs;
            if (this.worker.getStream() != null) {
                if (-1 != this.streamHandle) {
                    this.worker.requestDelayUpdate();
                }
            }
        } finally {
            this.stateLock.unlock();
        }
    }

    /**
     * Only takes effect with a live stream: it turns off echo cancellation through the worker, and
     * while paused createStream leaves it off for new streams.
     */
    public void pause() {
        this.stateLock.lock();
        try {
            if (this.worker.getStream() != null) {
                if (-1 != this.streamHandle) {
                    this.paused = true;
                    this.worker.setAecEnabled(false);
                }
            }
        } finally {
            this.stateLock.unlock();
        }
    }

    // A value of 0 mutes the channel, any other value unmutes it.
    public int setMute(int what, int mute) {
        boolean mutez = true;
        // what 3 is the input side and 4 the output side, and other values return 0 with no
        // change. Example: what 3 with mute 0 gives mutez true, which stops sending captured
        // frames and hides the local level.
        if (3 == what) {
            this.stateLock.lock();
            if (mute == 1 || mute != 0) {
                mutez = false;
            }
            this.stateLock.unlock();
            this.stateLock.lock();
            try {
                if (this.worker.getStream() == null) {
                    return -4235;
                }
                this.worker.setInputMute(mutez);
                this.inMuted = mutez;
            } finally {
                this.stateLock.unlock();
            }
            return 0;
        } else if (4 != what) {
            return 0;
        } else {
            this.stateLock.lock();
            if (mute == 1 || mute != 0) {
                mutez = false;
            }
            this.stateLock.unlock();
            this.stateLock.lock();
            try {
                if (this.worker.getStream() == null) {
                    return -4235;
                }
                this.worker.setOutputMute(mutez);
                this.outMuted = mutez;
            } finally {
                this.stateLock.unlock();
            }
            return 0;
        }
    }

    /**
     * Undoes pause: turns echo cancellation back on and re-sends the current delay, only when a
     * stream is live.
     */
    public void resume() {
        this.stateLock.lock();
        try {
            if (this.worker.getStream() != null) {
                if (-1 != this.streamHandle) {
                    this.paused = false;
                    this.worker.setAecEnabled(true);
                    this.worker.requestDelayUpdate();
                }
            }
        } finally {
            this.stateLock.unlock();
        }
    }

    // Returns 1 while the channel is not muted, 0 otherwise.
    public int isMuted(int what) {
        this.stateLock.lock();
        try {
            // Without a stream, and for what values other than 3 and 4, the result is 0.
            if (this.worker.getStream() == null) {
                return 0;
            } else if (3 == what) {
                return !this.inMuted ? 1 : 0;
            } else if (4 != what) {
                return 0;
            } else {
                return !this.outMuted ? 1 : 0;
            }
        } finally {
            this.stateLock.unlock();
        }
    }

    /**
     * Every 50 ms, reads one level per node: the local capture level for mainNode (0 while input
     * is muted) and the stream's level for each other node. Only positive values that differ from
     * the last one reported reach the sink, under a key packed from the node id.
     */
    private void updateLevels(AudioStream stream, long handle) {
        long now = System.currentTimeMillis();
        if (now - this.lastLevelTime >= 50) {
            this.lastLevelTime = now;
            this.nodeMapLock.lock();
            try {
                this.levelSnapshot.clear();
                this.levelSnapshot.putAll(this.nodeHandles);
            } finally {
                this.nodeMapLock.unlock();
            }
            Iterator<Map.Entry<Long, Integer>> it = this.levelSnapshot.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Integer> entry = it.next();
                if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                    it.remove();
                } else {
                    long id = entry.getKey().longValue();
                    int nodeHandle = entry.getValue().intValue();
                    boolean mainMuted;
                    this.stateLock.lock();
                    try {
                        mainMuted = this.inMuted;
                    } finally {
                        this.stateLock.unlock();
                    }
                    int v = 0;
                    if (stream != null) {
                        if (id != this.mainNode) {
                            v = stream.GetMax(handle, nodeHandle);
                        } else if (!mainMuted) {
                            v = stream.GetLocalMax(handle);
                        }
                    }
                    if (v > 0) {
                        if (this.lastLevels.containsKey(Integer.valueOf(nodeHandle))) {
                            Integer prev = this.lastLevels.get(Integer.valueOf(nodeHandle));
                            if (prev != null) {
                                if (prev.intValue() == v) {
                                    continue;
                                }
                            }
                        }
                        this.lastLevels.put(Integer.valueOf(nodeHandle), Integer.valueOf(v));
                        MediaSession session = getSink();
                        if (session != null) {
                            session.getSize(KeyPacker.packKey(KeyPacker.rebuildKey(id), (byte) 1, (byte) 0), v);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans from the tail for the last packet with a smaller seq and inserts right after it, so a
     * packet lowest of all goes to the front. Example: queue 3,5,8 and new 6 stops at 5 (index 1)
     * and inserts at 2, giving 3,5,6,8. A new 5 would go before the existing 5.
     */
    private static void insertPacket(Packet value, LinkedList<Packet> queue) {
        if (queue == null) {
            return;
        }
        if (queue.isEmpty()) {
            queue.add(value);
            return;
        }
        int position = 0;
        for (int i = queue.size() - 1; i >= 0; i--) {
            Packet current = queue.get(i);
            if (value.seq > current.seq) {
                position = i + 1;
                break;
            }
        }
        if (position >= queue.size()) {
            queue.add(value);
        } else {
            queue.add(position, value);
        }
    }
}
