package app.welvotia.session;

import app.net.util.ProtoBuffer;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.welvotia.inter.WelvoTiaInitConfig;
import com.wh2007.welvotia.sscore.WelvoTiaCore;

public class WelvoTiaRecordSession extends WelvoTiaSession {
    short ackSeq    = -1;
    short lastSeq   = -1;
    short remoteWidth = 0;
    short remoteHeight = 0;

    WelvoTiaRecordSession(WelvoTiaInitConfig callback, long timestamp, byte sessionId, byte msgId, WelvoTiaManagerImpl welvoTiaManager) {
        super(callback, timestamp, sessionId, msgId, welvoTiaManager);
        System.currentTimeMillis();
    }

    public int sendAck(short forceRate) {
        WelvoTiaInitConfig callback = this.callback;
        byte[] dataBuf;
        ProtoBuffer protoBuffer;
        if (null != callback) {
            // The six fields take 26 bytes (4+8+8+2+2+2), well within 128.
            dataBuf = new byte[128];
            protoBuffer = new ProtoBuffer(dataBuf, dataBuf.length, false);
            // 写入帧率
            protoBuffer.writeInt(callback.getFrameRate());

            // 写入 Key
            protoBuffer.writeLong(getKey());

            // 写入时间戳
            protoBuffer.writeLong(callback.getTimestamp());

            // 写入命令序号
            protoBuffer.writeShort(forceRate);

            // 对端的最新Seq
            protoBuffer.writeShort(ackSeq);

            // 本端的最新Seq
            protoBuffer.writeShort(lastSeq);

            callback.configure('\0', (short)0, (short)5003, dataBuf, protoBuffer.getPosition(),true);
        }
        return 0;
    }

    public int onFrame(byte[] data, int offset) {
        WelvoTiaCore welvoTiaCore = this.welvoTiaManager.getCore();
        if (null == welvoTiaCore) {
            return -5494;
        }

        // 1. 数据读取
        final ProtoBuffer protoBuffer = new ProtoBuffer(data, offset, true);

        // 跳过帧率与 WelvoTiaKey
        protoBuffer.readInt();
        protoBuffer.readLong();

        final StreamInfo streamInfo = new StreamInfo();

        streamInfo.codec     = protoBuffer.readByte();

        // 当前帧是否有信息描述
        streamInfo.enabled   = protoBuffer.readBool();

        streamInfo.width     = protoBuffer.readShort();

        streamInfo.bitrate   = protoBuffer.readInt();


        // 带帧信息
        if (streamInfo.enabled) {
            streamInfo.height    = protoBuffer.readShort();
            streamInfo.frameRate = protoBuffer.readShort();
            // A change from known nonzero dimensions stops decoding before the new values are
            // stored.
            if (this.remoteWidth != 0 &&  this.remoteHeight != 0) {
                if (this.remoteWidth != streamInfo.height || this.remoteHeight != streamInfo.frameRate){
                    welvoTiaCore.stopDecode();
                }
            }
            this.remoteWidth = streamInfo.height;
            this.remoteHeight = streamInfo.frameRate;
            this.ackSeq = streamInfo.width;
        } else {
            // Frames without info reuse the values from the last frame that carried them.
            streamInfo.height    = this.remoteWidth;
            streamInfo.frameRate = this.remoteHeight;
        }

        // 读取数据包类型, 此处忽略
        protoBuffer.readByte();

        // 读取 SPS 和 PPS的扩展数据
        int spsAndPpsSize = protoBuffer.readInt();
        // offset marks the end of the data, so a negative size or one past the remaining bytes
        // drops the frame, still returning 0.
        if (spsAndPpsSize < 0 || spsAndPpsSize > offset - protoBuffer.getPosition()) {
            return 0;
        }
        byte[] spsAndPps =  new byte[spsAndPpsSize];

        if (spsAndPpsSize > 0) {
            protoBuffer.readBytes(spsAndPps, spsAndPpsSize);
        }

        // 无帧信息时只接收连续的包
        if (!streamInfo.enabled && (this.lastSeq + 1) != streamInfo.width) {
            return 0;
        }

        // 交由解码器，最终执行解码动作，并给渲染器 Render 进行绘制
        int lastOffset = protoBuffer.getPosition();
        this.lastSeq = streamInfo.width;
        // The copy carries 512 spare bytes; only the payload length is passed on.
        final byte[] newData = new byte[512 + (offset - lastOffset)];
        System.arraycopy(data,lastOffset,newData,0,offset - lastOffset);
        welvoTiaCore.addFrameData(newData, (offset - lastOffset), key, streamInfo);

        return 0;
    }

}
