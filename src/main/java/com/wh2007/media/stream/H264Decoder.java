/*
 * Software H.264 decoder over a native library that turns each MediaPacket into an I420 picture
 * and hands it to an EventCallback. H264Open creates the native decoder, and H264Close destroys it
 * and drops the sink. Both take a static lock shared across all instances, while H264Decode runs
 * without it. Each decoded frame is copied into a byte array taken from a pool keyed by the
 * session ID, and that array goes either to the sink or back to the pool.
 */
package com.wh2007.media.stream;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.media.inter.EventCallback;
import com.wh2007.open.utils.LoggerUtil;

import java.util.concurrent.locks.ReentrantLock;

public class H264Decoder implements IH264Decoder {

    /**
     * Used both as the tag passed to the sink and as part of the pool key, so each session draws
     * from its own pool.
     */
    private long sessionID = 0;
    private long nativeHandle = 0;
    /**
     * Stays true until the first Decode call, whatever that call returns.
     */
    private boolean newSession = true;

    private EventCallback sink;

    /*
    创建解码对象
    @return 解码对象指针
     */
    public native long Open();

    /*
    释放解码对象
    @param handle [IN] 解码对象指针
     */
    public native int Close(long handle);

    /*
    解码
    @param handle [IN] 解码器句柄
    @param srcBuffer [IN] 待解码数据
    @param srcLength [IN] 待解码数据长度
    @param keyFrame [IN] 关键帧标志
    @return 成功返回>=0，错误<0
     */
    public native int Decode(long handle, byte[] srcBuffer, int srcLength, boolean keyFrame);

    /*
    取YUV数据
    @param handle [IN] 解码器句柄
    @param yuv [OUT] 返回的YUV数据
     */
    public native int GetYUVData(long handle, byte[] yuv);

    /**
     * 获取YUV数据的宽
     */
    public native int GetWidth(long handle);

    /**
     * 获取YUV数据的高
     */
    public native int GetHeight(long handle);

    static {
        System.loadLibrary("ms2");
    }

    public H264Decoder(long sessionID) {
        this.sessionID = sessionID;
    }

    private int getHeight() {
        long handle = nativeHandle;
        if (handle == 0) {
            return 0;
        }

        return GetHeight(handle);
    }

    private int getWidth() {
        long handle = nativeHandle;
        if (handle == 0) {
            return 0;
        }

        return GetWidth(handle);
    }

    @Override
    public void H264Open() {
        LoggerUtil.e("H264Decoder", new String[]{"use soft decode"});

        lock.lock();
        try {
            if ((0L == nativeHandle))
                nativeHandle = Open();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void H264Close() {
        lock.lock();
        try {
            // Returning here still runs the finally block, so the handle and the sink are cleared
            // even when no decoder was open.
            if (nativeHandle == 0)
                return;

            Close(nativeHandle);
        } finally {
            nativeHandle = 0;
            lock.unlock();
            sink = null;
        }
    }

    @Override
    public int H264Decode(MediaPacket srcData) {
        long handle = nativeHandle;
        if ((null == srcData) || (0 == handle)) {
            return RESULT_FAILED_SOFT;
        }

        try {
            // The packet's info.enabled flag is what gets passed as the key-frame flag.
            int result = Decode(handle, srcData.payload, srcData.length, srcData.info.enabled);
            newSession = false;
            if (result == -11) {
                // -11 is not treated as an error, it only yields no picture
                result = Integer.MAX_VALUE;
            }

            if (result < 0) {
                return RESULT_FAILED_SOFT;
            } else {
                if (result == Integer.MAX_VALUE) {
                    return RESULT_ALL_SUCCESS;
                }

                byte[] drawData = null;
                int width = getWidth();
                int height = getHeight();

                // Width and height are read from the decoder after this packet; a zero from either
                // means no picture is fetched.
                int len = width * height;
                if (len != 0) {
                    // An I420 picture needs width*height luma bytes plus half that again for the
                    // two chroma planes; for example, 640x480 gives 307200*3>>1 = 460800 bytes.
                    drawData = ByteArrayPoolManager.getInstance().acquire("pool_key_data_draw_" + sessionID, len * 3 >> 1);
                    fetchYuvData(drawData);
                }

                // When a sink takes the frame, the pooled array is not released here; otherwise it
                // goes straight back to the pool.
                if (null != sink && null != drawData && 0 != width && 0 != height) {
                    MediaPacket packetDst = new MediaPacket();
                    // The new packet reuses the source's info object, so the assignments below
                    // also change srcData.info.
                    packetDst.info = srcData.info;
                    packetDst.info.height = (short) width;
                    packetDst.info.frameRate = (short) height;
                    packetDst.payload = drawData;
                    packetDst.length = len * 3 >> 1;

                    sink.onEvent(sessionID, packetDst);
                } else {
                    if (null == drawData) {
                        return RESULT_ALL_SUCCESS;
                    }
                    ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionID, drawData);
                }
            }

            return RESULT_ALL_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RESULT_FAILED_SOFT;
    }

    @Override
    public void setSink(EventCallback listener) {
        sink = listener;
    }

    @Override
    public boolean isNew() {
        return newSession;
    }

    @Override
    public boolean isSoft() {
        return true;
    }

    @Override
    public long getSessionID() {
        return sessionID;
    }

    private void fetchYuvData(byte[] yuvOut) {
        long handle = nativeHandle;
        if (handle == 0)
            return;

        GetYUVData(handle, yuvOut);
    }

    /**
     * Static, so Open and Close calls across all decoder instances are serialized.
     */
    private static ReentrantLock lock = new ReentrantLock();
}
