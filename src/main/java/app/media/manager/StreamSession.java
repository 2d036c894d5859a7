/*
 * Audio session that registers a node with the manager's AudioCapture processor on start, removes
 * it on stop or finish, and feeds each incoming packet's payload into it. The index returned by
 * addNode identifies this session's node and is passed back on removeNode and writeData. Both
 * methods skip their work when the manager has no processor.
 */
package app.media.manager;

import app.audio.capture.AudioCapture;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.media.inter.MediaEncoder;

import java.util.concurrent.locks.ReentrantLock;

public class StreamSession extends MediaSession {
    /**
     * -1 until onStart or setFrameIndex assigns a node index; decodePacket passes whatever value
     * it holds at that moment.
     */
    private int frameIndex = -1;
    private ReentrantLock stateLock = new ReentrantLock();

    public void setFrameIndex(int frameIndex) {
        stateLock.lock();
        try {
            this.frameIndex = frameIndex;
        } finally {
            stateLock.unlock();
        }
    }

    StreamSession (MediaEncoder encoder, long startTime, byte mode, byte deviceType, VideoMediaManager manager) {
        super(encoder, startTime, mode, deviceType, manager);
    }

    @Override
    public void onStart () {
        // The session counts as live when its start time equals the callback's current timestamp.
        boolean isLive = startTime == callback.getTimestamp();
        final AudioCapture processor = manager.getAecProcessor();
        if (processor == null) {
            return;
        }
        int temp = processor.addNode(isLive, sessionId);
        stateLock.lock();
        try {
            frameIndex = temp;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public void onStop () {
        boolean isLive = startTime == callback.getTimestamp();
        final AudioCapture processor = manager.getAecProcessor();
        if (processor == null) {
            return;
        }
        // Removes using the index stored by onStart, so the processor drops the same node it
        // created.
        processor.removeNode(frameIndex, isLive, sessionId);
    }

    @Override
    public void finish () {
        onStop();
    }

    @Override
    public int decodePacket (final byte[] data, int len){
        int idx;
        stateLock.lock();
        try {
            idx = frameIndex;
        } finally {
            stateLock.unlock();
        }

        final AudioCapture processor = manager.getAecProcessor();
        if (null == processor) {
            return -5494;
        }

        // Null data or a length outside 0..data.length returns -1, distinct from -5494 for a
        // missing processor.
        if (null == data || len < 0 || len > data.length) {
            return -1;
        }

        ProtoBuffer protoBuffer = new ProtoBuffer(data, len, true);
        // 剔除 4 + 8 + 1 字节长度 前导
        protoBuffer.readInt();
        protoBuffer.readLong();
        protoBuffer.readByte();
        // 数据格式
        short audioType = protoBuffer.readShort();
        // Skips one more int after the audio type; only the type is used.
        protoBuffer.readInt();

        int pos = protoBuffer.getPosition();
        // Rejects a packet shorter than its header.
        if (pos < 0 || pos > len) {
            return -1;
        }

        // Example: len 40 with the 19-byte header (4+8+1+2+4) leaves 21 payload bytes copied into
        // buffer.
        int temp = len - pos;
        final byte[] buffer = new byte[temp];
        System.arraycopy(data, pos, buffer, 0, temp);
        // The processor's result is returned as is; the audio type is read as unsigned so values
        // above 32767 are not negative.
        return processor.writeData(buffer, temp, idx, sessionId, KeyPacker.toUnsigned(audioType));
    }
}
