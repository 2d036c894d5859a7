/*
 * Decodes H.264 packets with an Android hardware MediaCodec and delivers I420 frames to an
 * EventCallback. H264Decode reads the frame size from info.height and info.frameRate, rounds it up
 * to multiples of 16, and recreates the codec when that changes. decodeInput then queues the
 * payload and drains the ready output buffers. Each one is copied into a pooled array named
 * "pool_key_data_draw_" + sessionID and sent with onEvent. A static flag claimed under a static
 * lock makes the first decode call in the process return 2. That instance then skips packets until
 * one has info.enabled set.
 */
package com.wh2007.media.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.media.inter.EventCallback;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.LoggerUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 硬解实现类
 */
public class H264HardDecoder implements IH264Decoder {

    private MediaCodec codec;
    private MediaCodec.BufferInfo info;
    private MediaFormat format;
    /**
     * x and y hold the current codec's rounded width and height. inputCount numbers queued inputs
     * for timestamps. errorCount counts calls that neither queued input nor produced output.
     */
    private int x, y, inputCount, errorCount;
    /**
     * opened is true between a successful openCodec and the next closeCodec. isNew stays true
     * until the first decode completes. async marks that non-enabled packets are being skipped.
     */
    private boolean opened, isNew, async;
    private long sessionID;
    private EventCallback sink;

    /**
     * One flag for the whole process. It starts true and the first takeSharedFlag clears it;
     * nothing here sets it back.
     */
    private static boolean sharedFlag = true;
    private static ReentrantLock sharedLock = new ReentrantLock();

    /**
     * 获取使用权
     *
     * @return true：是；false：否
     */
    private boolean takeSharedFlag() {
        // Returns the old value and clears it in one locked step, so only one decoder instance
        // across threads ever sees true.
        sharedLock.lock();
        try {
            final boolean flag = sharedFlag;
            sharedFlag = false;
            return flag;
        } finally {
            sharedLock.unlock();
        }
    }

    /**
     * 硬解初始化
     *
     * @param sessionID 硬解所属ID
     */
    public H264HardDecoder(long sessionID) {
        x = 0;
        y = 0;
        isNew = true;
        // Starting at 1 makes the first input timestamp 5.
        inputCount = 1;
        async = false;

        opened = false;
        this.sessionID = sessionID;
    }

    /**
     * 实际硬解操作
     *
     * @param sour 输入数据
     * @param len  输入数据长度
     * @return 硬解结果
     */
    private int decodeInput(byte[] sour, int len, MediaPacket obj) {
        // Returns -1 until openCodec has succeeded.
        if (codec == null || info == null) {
            return -1;
        }

        int result = -1;
        // MediaCodec dequeue timeouts are in microseconds, so each wait is 5 ms.
        final int code = 5000;
        ByteBuffer inputBuf, outputBuf;
        final int inputBufferId = codec.dequeueInputBuffer(code);
        // Progress code: 1 means no input was queued, 4 means input was queued without output yet,
        // 2 means output followed this input, and 3 means output arrived without new input.
        int result1 = 1;

        if (inputBufferId >= 0) {
            if (DeviceUtil.isAndroidLOLLIPOP()) {
                inputBuf = codec.getInputBuffer(inputBufferId);
            } else {
                inputBuf = codec.getInputBuffers()[inputBufferId];
            }

            if (inputBuf == null) {
                return -1;
            }

            inputBuf.clear();
            inputBuf.put(sour, 0, len);
            // Timestamps are inputCount × 5 µs, so the third packet queued is stamped 15.
            codec.queueInputBuffer(inputBufferId, 0, len, inputCount * 5, 0);
            inputCount += 1;
            errorCount = 0;
            result1 = 4;
        }

        while (true) {
            final int outputBufferId = codec.dequeueOutputBuffer(info, code);
            if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // A call with no input adds one to errorCount. Once 100 such calls have
                // accumulated without input or output resetting it, the method returns -1 instead
                // of the progress code.
                if (errorCount < 100) {
                    if (result1 == 1) {
                        errorCount += 1;
                    }
                    result = result1;
                }

                break;
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                continue;
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new format is kept, and the loop goes on draining. Frames are converted only
                // after a format is known.
                format = codec.getOutputFormat();
            } else if (outputBufferId < 0) {
                result = -1;
                break;
            } else {
                if (DeviceUtil.isAndroidLOLLIPOP()) {
                    outputBuf = codec.getOutputBuffer(outputBufferId);
                } else {
                    outputBuf = codec.getOutputBuffers()[outputBufferId];
                }

                if (outputBuf == null) {
                    return -1;
                }

                //编解码配置数据
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }

                if (format == null) {
                    info.size = 0;
                }

                //无数据
                if (info.size == 0) {
                    codec.releaseOutputBuffer(outputBufferId, false);
                    continue;
                }

                outputBuf.position(info.offset);
                outputBuf.limit(info.offset + info.size);

                final int csType = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                final int width = format.getInteger(MediaFormat.KEY_WIDTH);
                final int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                // The array is sized from info.size. copyBufferToI420 then converts the codec's
                // colour format, using the width as the row stride.
                final byte[] dcd = ByteArrayPoolManager.getInstance().acquire("pool_key_data_draw_" + sessionID, info.size);
                final boolean ret = MediaCodecUtil.copyBufferToI420(csType, outputBuf, dcd, width, height, width);

                // On a failed conversion, both the codec buffer and the pooled array are returned
                // before giving up.
                if (!ret) {
                    codec.releaseOutputBuffer(outputBufferId, false);
                    if (dcd != null) {
                        ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionID, dcd);
                    }
                    return -1;
                }

                outputBuf.position(info.offset);

                if (sink != null) {
                    final MediaPacket pkt = new MediaPacket();

                    // pkt.info is the caller's own info object, so the caller's height and
                    // frameRate are overwritten with the decoded width and height.
                    pkt.info = obj.info;
                    pkt.info.height = (short) width;
                    pkt.info.frameRate = (short) height;

                    pkt.payload = dcd;
                    pkt.length = info.size;
                    sink.onEvent(sessionID, pkt);
                } else {
                    // Without a sink the frame is discarded. A null pool array ends the drain with
                    // result 2.
                    if (dcd == null) {
                        result = 2;
                        break;
                    } else {
                        ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionID, dcd);
                    }
                }

                errorCount = 0;

                if (result1 == 4) {
                    result1 = 2;
                } else {
                    result1 = 3;
                }

                codec.releaseOutputBuffer(outputBufferId, false);

                // End of stream ends the drain with -1.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    result = -1;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 释放硬解
     */
    @Override
    public void H264Close() {
        closeCodec();
    }

    /**
     * 硬解控制
     *
     * @param obj 控制参数
     * @return 解码结果
     */
    @Override
    public int H264Decode(MediaPacket obj) {
        if (obj == null) {
            return -1;
        }

        // Width travels in info.height and height in info.frameRate, the layout EncodeTask's
        // onFrame writes.
        int newW = obj.info.height, newH = obj.info.frameRate;

        // Rounds up to a multiple of 16. For example, 1080 becomes (1095 >> 4) << 4 = 1088, while
        // an aligned 1920 is unchanged.
        if (newW % 16 != 0 || newH % 16 != 0) {
            newW += 15;
            newW = (newW >> 4) << 4;
            newH += 15;
            newH = (newH >> 4) << 4;
        }

        // The codec is created on first use or after closeCodec, and rebuilt when the rounded size
        // changes.
        if (!opened || newW != this.x || newH != y) {
            closeCodec();

            if (!openCodec(newW, newH)) {
                LoggerUtil.e("H264Decoder", "error h264 hw create failed !");
                return -1;
            }

            this.x = newW;
            this.y = newH;
        }

        int ret = -1;

        try {
            // While skipping, packets without info.enabled return 2 and are not decoded.
            if (async && !obj.info.enabled) {
                return 2;
            }

            ret = decodeInput(obj.payload, obj.length, obj);

            // Only the process-wide first call reaches this branch, and it returns 2 even though
            // the packet was decoded.
            if (takeSharedFlag()) {
                async = true;
                return 2;
            }

            async = false;

            // The first completed decode after construction returns 0 whatever decodeInput
            // reported. A reopen does not set isNew again.
            if (isNew) {
                ret = 0;
                isNew = false;
            }
        } catch (Exception e) {
            // Closing sets opened to false, so the next call tries to build a fresh codec.
            e.printStackTrace();
            closeCodec();
            LoggerUtil.e("H264Decoder", "error h264 hw decode failed !");
            ret = -1;
        }

        return ret;

    }

    /**
     * 硬解开启
     */
    @Override
    public void H264Open() {
        // Only logs; the codec is opened lazily by H264Decode.
        LoggerUtil.e("H264Decoder", "use hard decode");
    }

    /**
     * 析构函数
     */
    @Override
    protected void finalize() {
        try {
            if (DeviceUtil.isAndroidLOLLIPOP()) {
                super.finalize();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 获取解码任务ID
     *
     * @return 解码任务ID
     */
    @Override
    public long getSessionID() {
        return sessionID;
    }

    /**
     * 解码任务是否初始化
     *
     * @return true：是；false：否
     */
    @Override
    public boolean isNew() {
        return isNew;
    }

    /**
     * 设置解码回调
     *
     * @param obj 回调
     */
    @Override
    public void setSink(EventCallback obj) {
        this.sink = obj;
    }

    private boolean openCodec(int width, int height) {
        try {
            codec = MediaCodecUtil.createDecoder(MediaCodecUtil.MIME_AVC);
            if (codec == null)
                return false;
            // A software-only decoder is released and rejected, so H264Decode returns -1.
            if (!MediaCodecUtil.isHardwareCodec(codec)) {
                codec.release();
                codec = null;
                MediaCodecUtil.releaseCodec();
                return false;
            }

            info = new MediaCodec.BufferInfo();
            final MediaFormat lFormat = MediaFormat.createVideoFormat(MediaCodecUtil.MIME_AVC, width, height);
            // Asks for the colour format MediaCodecUtil picks for this codec. The actual output
            // format is read later from INFO_OUTPUT_FORMAT_CHANGED.
            lFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecUtil.getColorFormat(codec));

            // No surface is given, so decoded frames come back in ByteBuffers for copying.
            codec.configure(lFormat, null, null, 0);
            codec.start();
            opened = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (codec != null) {
                codec.release();
                codec = null;
                MediaCodecUtil.releaseCodec();
            }
            info = null;
            return false;
        }
    }

    /**
     * 关闭编解码
     */
    private void closeCodec() {
        // opened is cleared before anything can throw, so even a failed close forces a reopen.
        opened = false;

        try {
            info = null;
            format = null;
            if (codec != null) {
                codec.flush();
                codec.stop();
                codec.release();
                codec = null;
                MediaCodecUtil.releaseCodec();

                // A collection is forced only when DeviceUtil.isAndroidLOLLIPOP() is false.
                if (!DeviceUtil.isAndroidLOLLIPOP()) {
                    System.gc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If flush or stop throws, release is still attempted, and the fields are cleared so
            // the next open starts from scratch.
            if (codec != null) {
                try {
                    codec.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            codec = null;
            info = null;
            MediaCodecUtil.releaseCodec();
        }
    }

    /**
     * 是否是软解
     *
     * @return false：硬解；true：软解
     */
    @Override
    public boolean isSoft() {
        return false;
    }
}
