/*
 * Video session that parses incoming packets and passes their H.264 payload to the manager's
 * VideoCore, and builds data requests sent through the encoder callback. It carries height and
 * frame rate from the last packet with enabled set and tracks the last accepted sequence. Packets
 * with enabled set are accepted without a continuity check; others are decoded only when they
 * directly follow the last accepted frame. A change in height or frame rate resets the session's
 * decoder.
 */
package app.media.manager;

import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.media.inter.MediaEncoder;
import com.wh2007.media.videocore.VideoCore;

public class VideoSession extends MediaSession {

    /**
     * Sequence of the last frame handed to the decoder; -1 lets a first packet with sequence 0
     * pass the continuity check.
     */
    private int lastFrameIndex;
    /**
     * Sequence of the last packet that had enabled set.
     */
    private int lastSeq;
    /**
     * Height and frame rate from the last enabled packet; 0 means none seen yet, and the pair
     * fills those fields for packets that lack them.
     */
    private short paramA;
    private short paramB;

    VideoSession (MediaEncoder encoder, long startTime, byte mode, byte deviceType, VideoMediaManager manager) {
        super(encoder, startTime, mode, deviceType, manager);
        long timeStamp = System.currentTimeMillis();
        lastSeq = -1;
        lastFrameIndex = -1;
        paramA = 0;
        paramB = 0;
    }

    @Override
    public void onStateChanged(boolean state) {
        if (!state) {
            long timeStamp = System.currentTimeMillis();
        }
    }

    @Override
    public int requestData(short sequence){
        byte[] data = new byte[128];
        ProtoBuffer protoBuffer = new ProtoBuffer(data, data.length, false);
        // Layout: status int, session ID, timestamp, requested sequence, then last enabled
        // sequence and last accepted frame as shorts, so -1 goes out as 0xFFFF.
        protoBuffer.writeInt(callback.getStatus());
        protoBuffer.writeLong(sessionId);
        protoBuffer.writeLong(callback.getTimestamp());
        protoBuffer.writeShort(sequence);
        protoBuffer.writeShort((short)lastSeq);
        protoBuffer.writeShort((short)lastFrameIndex);
        // Only the written bytes, up to getPosition, of the 128-byte buffer are sent, under code
        // 3002.
        callback.encode('\0', (short) 0, (short) 3002, data,
                protoBuffer.getPosition(), true);
        WHLog.logic("media", "request data of : " + KeyPacker.rebuildKey(sessionId));
        return 0;
    }

    @Override
    public int decodePacket (final byte[] data, int len) {
        VideoCore videoCore = manager.getVideoCore();
        if (null == videoCore) {
            return -5494;
        }

        // Bad input returns 0 here, unlike the -5494 for a missing VideoCore.
        if (null == data || len < 0 || len > data.length) {
            return 0;
        }

        ProtoBuffer buffer = new ProtoBuffer(data, len, true);

        int hash = buffer.readInt();

        // ts
        long ts = buffer.readLong();

        int pos = buffer.getPosition();

        StreamInfo streamInfo = new StreamInfo();
        streamInfo.codec = buffer.readByte();
        streamInfo.enabled = buffer.readBool();
        streamInfo.width = buffer.readShort();
        streamInfo.bitrate = buffer.readInt();
        // The short read into width also serves as the frame sequence, taken as unsigned.
        int seq = KeyPacker.toUnsigned(streamInfo.width);

        if (streamInfo.enabled) {
            streamInfo.height = buffer.readShort();
            streamInfo.frameRate = buffer.readShort();
            /*
             * 参数变更时重建解码器
             */
            if (paramA != 0 && paramB != 0 && (paramA != streamInfo.height || paramB != streamInfo.frameRate)) {
                videoCore.resetDecoder(sessionId);
            }
            // These become the fallback for later packets without enabled, and the baseline for
            // the next change check.
            paramA = streamInfo.height;
            paramB = streamInfo.frameRate;
            lastSeq = seq;
        } else {
            streamInfo.height = paramA;
            streamInfo.frameRate = paramB;
        }
        //非关键帧判断帧连续性
        if (streamInfo.enabled || lastFrameIndex + 1 == seq) {
            /*
             * 索引位置指到数据位
             */
            pos = buffer.getPosition();
            // Rejects a packet whose header runs past len.
            if (pos < 0 || pos > len) {
                return 0;
            }
            // Only accepted frames move this; example: with 9 stored, a non-enabled packet with
            // sequence 10 is decoded, one with 12 is dropped and 9 stays, so later frames are
            // dropped until an enabled packet arrives.
            lastFrameIndex = seq;

            int l = len - pos;

            // The pooled buffer is requested per session with room for the payload plus the
            // padding bytes.
            final byte[] buffer2 = ByteArrayPoolManager.getInstance().acquire(
                    "pool_key_data_h264_" + sessionId, l + padding.length);

            // 数据尾部补零
            System.arraycopy(padding, 0, buffer2, l, padding.length);

            System.arraycopy(data, pos, buffer2, 0, l);
            // Passes l, not the buffer size, so the zero padding is not counted as data.
            videoCore.onH264Data(buffer2, l, sessionId, streamInfo);
        }
        return 0;
    }

    @Override
    public void onStart () {}

    @Override
    public void onStop () {}

    @Override
    public void finish () {}

    /**
     * 数据尾部填充
     */
    private static final byte[] padding = new byte[512];
}
