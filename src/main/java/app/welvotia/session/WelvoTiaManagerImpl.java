package app.welvotia.session;

import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.wh2007.include.data.StreamInfo;
import com.wh2007.welvotia.inter.IWelvoTiaManager;
import com.wh2007.welvotia.inter.WelvoTiaEventListener;
import com.wh2007.welvotia.inter.WelvoTiaInitConfig;
import com.wh2007.welvotia.mark.MarkScale;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;
import com.wh2007.welvotia.sscore.WelvoTiaCore;

import java.util.concurrent.locks.ReentrantLock;

public class WelvoTiaManagerImpl implements IWelvoTiaManager, WelvoTiaEventListener {
    private volatile boolean            notInit       = true;
    private          WelvoTiaCore  core           = null;
    private          WelvoTiaRecordSession session        = null;
    private          WelvoTiaInitConfig callback       = null;
    private          ReentrantLock      sessionLock   = new ReentrantLock();
    private          ReentrantLock      callbackLock  = new ReentrantLock();
    private          ReentrantLock      coreLock      = new ReentrantLock();

    @Override
    public int startWelvoTia(Activity activity, int width, int height, int scale, int orientation, int bitrate) {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;

        recordCore.startCapture(activity, width, height, scale, orientation, bitrate);

        return 0;
    }

    @Override
    public float getWelvoTiaRecordScale() {
        WelvoTiaCore recordCore = getCore();
        return null == recordCore ? 1.f : recordCore.getScale();
    }

    @Override
    public MarkScale getWelvoTiaRemoteScale() {
        WelvoTiaCore recordCore = getCore();
        return null == recordCore ? new MarkScale() : recordCore.getMarkScale();
    }

    private int setStarted(long sessionId, short opMask) {
        WelvoTiaRecordSession session = getSession();
        if (null == session) return 0;

        WelvoTiaCore recordCore = getCore();
        if (3 == opMask) {
            if (session.getSessionId() != sessionId) {
                session.sendAck((short)0);
            } else {
                if (null != recordCore) recordCore.setStarted(true);
            }
        }
        return 0;
    }

    @Override
    public int onNotification(int cmd, final byte[] data, int offset) {
        switch (cmd) {
            case 5001: {
                ProtoBuffer protoBuffer = new ProtoBuffer(data, offset, true);

                // 数据拆包
                protoBuffer.readInt();

                // Session Key
                final long localSessionId = protoBuffer.readLong();

                WelvoTiaRecordSession session = getSession();

                if (null != session) {
                    if (session.getKey() != localSessionId) {
                        handleReply(session.getSessionId(), session.getKey());
                    }
                }

                if (null == session && 0 != localSessionId) {
                    startSession(localSessionId);
                }
            }
            break;
            case 5002: {
                // 接收从辅助端传过来的直播数据
                dispatchFrame(data, offset);
            }
            break;
            case 45000:
            case 45003: {
                ProtoBuffer protoBuffer = new ProtoBuffer(data, offset, true);

                // Session ID
                final long sessionId = protoBuffer.readLong();

                // 请求掩码
                final short svrOpMask = protoBuffer.readShort();

                return 45000 == cmd ? setStarted(sessionId, svrOpMask) : handleRequest(sessionId, svrOpMask);
            }
            case 45240:
            case 45241: {
                ProtoBuffer protoBuffer = new ProtoBuffer(data, offset, true);

                final long sessionId = protoBuffer.readLong();
                final long timestamp = protoBuffer.readLong();

                return 45240 == cmd ? startSession(timestamp) : handleReply(sessionId, timestamp);
            }
            default:
                break;
        }
        return 0;
    }

    @Override
    public int onSend(short orientation) {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;

        recordCore.setProcessing(true);

        return 0;
    }

    @Override
    public WelvoTiaAdapter getWelvoTiaAdapter() {
        WelvoTiaCore recordCore = getCore();
        return null != recordCore ? recordCore.getAdapter() : null;
    }

    @Override
    public int pauseWelvoTia(int modeCmd) {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;

        recordCore.setScaleMode(modeCmd);

        return 0;
    }
    @Override
    public int saveWelvoTiaMark(String path, String name) {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;

        recordCore.queueSave(path, name);

        return 0;
    }

    @Override
    public int onStartScreenRecord(int requestCode, Intent data) {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;

        recordCore.onActivityResult(requestCode, data);

        return 0;
    }

    @Override
    public int setWelvoTiaFps(int fps) {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;

        recordCore.setOrientation(fps);
        return 0;
    }

    @Override
    public boolean isWelvoTiaPausing() {
        WelvoTiaCore recordCore = getCore();
        return null != recordCore && recordCore.isRunning();
    }

    @Override
    public int continueWelvoTia() {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;
        recordCore.resume();
        return 0;
    }

    @Override
    public int pauseWelvoTia() {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;
        recordCore.pauseCapture();
        return 0;
    }

    @Override
    public int stopWelvoTia() {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;
        recordCore.release();
        return 0;
    }

    @Override
    public int setWelvoTiaVideoSize(int videoMaxSize) {
        WelvoTiaCore recordCore = getCore();
        if (null == recordCore) return -5494;
        recordCore.setBitrate(videoMaxSize);
        return 0;
    }

    @Override
    public int initial(WelvoTiaInitConfig welvoTiaInitConfig) {
        if (null == welvoTiaInitConfig) {
            throw new NullPointerException("IWelvoTiaCallback can't be null !");
        }
        this.notInit = false;
        setCallback(welvoTiaInitConfig);
        return 0;
    }

    @Override
    public boolean isNotInit() {
        return this.notInit;
    }

    @Override
    public long getWelvoTiaID() {
        WelvoTiaRecordSession session = getSession();
        return null == session ? 0 : session.getSessionId();
    }

    @Override
    public void unInitial() {
        this.notInit = true;
        setCallback(null);
        clearSession();
    }


    private void clearSession() {
        this.sessionLock.lock();
        try {
            session = null;
        } finally {
            this.sessionLock.unlock();
        }
    }

    private void stopCore() {
        this.coreLock.lock();
        WelvoTiaCore core;
        try {
            core = this.core;
        } finally {
            this.coreLock.unlock();
        }
        if (null != core) core.reset();
    }

    private int startSession(long timestamp) {
        if (KeyPacker.getNibble24(timestamp) == 3) {
            createCore();
        }

        int result = ensureSession(timestamp);

        WelvoTiaInitConfig callback = getCallback();
        if (null == callback) return -5494;

        byte[] dataBuf = new byte[256];
        ProtoBuffer protoBuffer = new ProtoBuffer(dataBuf, dataBuf.length, false);

        protoBuffer.writeShort((short)0);

        protoBuffer.writeLong(callback.getTimestamp());

        protoBuffer.writeLong(timestamp);

        callback.writeData(45240, protoBuffer.getPosition(), dataBuf);

        return result;
    }

    private int handleReply(long sessionId, long timestamp) {
        WelvoTiaInitConfig callback = getCallback();

        if (-0 == checkSession(timestamp)) {
            stopCore();
            if (null != callback) {
                byte[] dataBuf = new byte[256];
                ProtoBuffer protoBuffer = new ProtoBuffer(dataBuf, dataBuf.length, false);
                protoBuffer.writeShort((short)0);
                protoBuffer.writeLong(sessionId);
                protoBuffer.writeLong(timestamp);
                callback.writeData(45241, protoBuffer.getPosition(), dataBuf);
            }
        }

        return 0;
    }

    private int handleRequest(long sessionId, short opCode) {
        WelvoTiaInitConfig callback = getCallback();
        if (null == callback) return -5494;

        WelvoTiaRecordSession welvoTiaSession = getSession();

        if (0 == opCode) {
            boolean equalsKey = callback.getTimestamp() == sessionId;
            if (null != welvoTiaSession) {
                long welvoTiaKey = welvoTiaSession.getKey();
                if (equalsKey || KeyPacker.rebuildKey(welvoTiaKey) == sessionId) {
                    handleReply(sessionId, welvoTiaKey);
                }
            }

        }

        return 0;
    }

    private int checkSession(long welvoTiaKey) {
        WelvoTiaRecordSession welvoTiaSession = getSession();

        // 只接受类型为 3 的 Key
        if (KeyPacker.getNibble24(welvoTiaKey) != 3) {
            return -4426;
        }

        long releaseKey = KeyPacker.packKey(KeyPacker.rebuildKey(welvoTiaKey), (byte) 3, (byte) 0);

        if (null != welvoTiaSession && welvoTiaSession.getKey() == welvoTiaKey) {
            return releaseSession(releaseKey);
        }
        return -5494;
    }

    private int releaseSession(long key) {
        boolean release = false;
        this.sessionLock.lock();
        try {
            if (null != session && session.getKey() == key) {
                release = true;
                session = null;
            }
        } finally {
            this.sessionLock.unlock();
        }

        if (release) {
            WelvoTiaCore recordCore = getCore();
            if (null != recordCore ) recordCore.stopShare(key);
        }

        return release ? 0 : -5494;
    }

    private void createCore() {
        WelvoTiaCore core;
        this.coreLock.lock();
        try {
            this.core = new WelvoTiaCore();
            core = this.core;
        } finally {
            this.coreLock.unlock();
        }
        core.setSink(this);
    }

    private void setCallback(WelvoTiaInitConfig callback) {
        this.callbackLock.lock();
        try {
            this.callback = callback;
        } finally {
            this.callbackLock.unlock();
        }
    }

    private int ensureSession(long timestamp) {
        WelvoTiaRecordSession session    = getSession();
        WelvoTiaInitConfig     callback = getCallback();
        if (null == callback) return -5494;

        if (null != session && session.getKey() != timestamp) return -5486;

        if (null == session) {
            this.sessionLock.lock();
            try {
                session = new WelvoTiaRecordSession(callback, KeyPacker.rebuildKey(timestamp), KeyPacker.getNibble24(timestamp), (byte) 0, this);
                this.session = session;
            } finally {
                this.sessionLock.unlock();
            }
        }

        if (callback.getTimestamp() != session.getSessionId()) {
            WelvoTiaCore recordCore = getCore();
            if (null != recordCore) recordCore.startShare(timestamp);
        }
        return 0;
    }

    private WelvoTiaRecordSession getSession() {
        this.sessionLock.lock();
        try {
            return this.session;
        } finally {
            this.sessionLock.unlock();
        }
    }

    private WelvoTiaInitConfig getCallback() {
        this.callbackLock.lock();
        try {
            return this.callback;
        } finally {
            this.callbackLock.unlock();
        }
    }

    WelvoTiaCore getCore() {
        this.coreLock.lock();
        try {
            return this.core;
        } finally {
            this.coreLock.unlock();
        }
    }

    private void dispatchFrame(final byte[] data, int offset) {
        WelvoTiaRecordSession session = getSession();

        // 1. 数据读取
        final ProtoBuffer protoBuffer = new ProtoBuffer(data, offset, true);

        // 跳过帧率, 读取 WelvoTiaKey
        protoBuffer.readInt();
        final long sessionKey = protoBuffer.readLong();

        if (null != session && session.getKey() == sessionKey) {
            session.onFrame(data, offset);
        }
    }

    @Override
    public void onPacketReceived(final byte[] data, byte flag, final byte[] spsPps, int spsPpsSize, final StreamInfo streamInfo) {
        WelvoTiaInitConfig callback     = getCallback();
        if (null == callback) return;

        final byte[] dataBuf = new byte[100 + spsPpsSize + streamInfo.keyFrameInterval];

        ProtoBuffer protoBuffer = new ProtoBuffer(dataBuf, dataBuf.length, false);

        // 1. -----WelvoTiaKey
        long sessionKey = KeyPacker.packKey(callback.getTimestamp(), (byte) 3, (byte) 0);

        // 2. -----帧率
        protoBuffer.writeInt(callback.getFrameRate());

        // 3. -----SessionKey
        protoBuffer.writeLong(sessionKey);

        // 4. -----Codec 1 字节
        protoBuffer.writeByte(streamInfo.codec);

        // 5. -----扩展帧信息
        protoBuffer.writeBool(streamInfo.enabled);

        // 6. -----直播流的宽度
        protoBuffer.writeShort(streamInfo.width);

        // 7. -----直播流的码率
        protoBuffer.writeInt(streamInfo.bitrate);

        // 8. -----仅在带扩展帧信息时写入
        if (streamInfo.enabled) {
            protoBuffer.writeShort(streamInfo.height);
            protoBuffer.writeShort(streamInfo.frameRate);
        }

        // 9. -----直播数据包类型
        protoBuffer.writeByte(flag);

        // 10. ----Extra Sps and Pps Size
        protoBuffer.writeInt(spsPpsSize);

        // 11. ----Extra Sps and Pps
        if (spsPpsSize > 0) {
            protoBuffer.putBytes(spsPps, spsPpsSize);
        }

        // 12. ----Stream Data
        protoBuffer.putBytes(data, streamInfo.keyFrameInterval);

        callback.configure('\u0003', (short) 0, (short) 5002, dataBuf, protoBuffer.getPosition(), false);
    }

    @Override
    public void onStateChanged(int state) {
        WelvoTiaInitConfig callback = getCallback();
        // 向客户端推送状态变更
        if (null == callback) return;

        byte[] dataBuf = new byte[4];
        ProtoBuffer protoBuffer = new ProtoBuffer(dataBuf, dataBuf.length, false);
        protoBuffer.writeInt(state);

        callback.writeData(47009, protoBuffer.getPosition(), dataBuf);
    }

    @Override
    public void onMessage(int what, String msgStr) {
        WelvoTiaInitConfig callback = getCallback();
        // 向客户端推送消息
        if (null == callback) return;

        if (TextUtils.isEmpty(msgStr)) {
            msgStr = "/";
        }

        byte[] dataBuf = new byte[msgStr.getBytes().length + 4 + 12];
        ProtoBuffer protoBuffer = new ProtoBuffer(dataBuf, dataBuf.length, false);
        protoBuffer.writeInt(what);
        protoBuffer.writeString(msgStr, false);
        callback.writeData(47010, protoBuffer.getPosition(), dataBuf);
    }
}
