/*
 * Drives an Android hardware MediaCodec H.264 encoder behind IH264Encoder. X264Open checks its
 * arguments and stops any previous codec. startCodec then creates and configures a new one,
 * rejecting software codecs and unsupported input colour formats. X264Encode copies one I420 frame
 * into an input buffer and drains the encoded output, putting the stored codec-config header in
 * front of key frames. It sends each result to the FrameListener's onFrame. A missing codec or any
 * exception stops the codec and calls the listener's onStart. Nothing happens until setSink has
 * given a listener.
 */
package com.wh2007.media.stream;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.wh2007.media.inter.FrameListener;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.LoggerUtil;

import java.nio.ByteBuffer;

/**
 * 硬编码类
 */
@TargetApi(21)
public class H264HardEncoder implements IH264Encoder {

    private MediaCodec codec;
    private MediaCodec.BufferInfo info;
    private MediaFormat iformat;
    /**
     * opened is true only between a successful start and stopCodec. formatOK is true from start
     * until the output format arrives, then false; encoded data seen while it is still true counts
     * as an error.
     */
    private boolean opened, formatOK;
    /**
     * x counts queued frames for timestamps, y holds the frame rate set at start, and colorFormat
     * is the codec's input colour format.
     */
    private int x, y, colorFormat;
    /**
     * header keeps the latest codec-config bytes. output is one array reused for every frame,
     * sized at start.
     */
    private byte[] header, output;
    private FrameListener sink;

    /**
     * 硬编码初始化
     */
    public H264HardEncoder() {
        x = 0;
        y = 0;
        opened = false;
        formatOK = false;

        info = null;
        iformat = null;
        header = null;
        sink = null;
    }

    /**
     * 开启硬编码
     *
     * @param width  图像宽
     * @param height 图像高
     * @param fps    帧率
     * @return true：成功；false：失败
     */
    private boolean startCodec(int width, int height, int fps) {
        try {
            codec = MediaCodecUtil.createEncoder(MediaCodecUtil.MIME_AVC);

            if (codec == null) {
                return false;
            }
            // A software-only encoder is rejected so that only hardware encoding happens here.
            if (!MediaCodecUtil.isHardwareCodec(codec)) {
                codec.release();
                codec = null;
                MediaCodecUtil.releaseCodec();
                return false;
            }
            info = new MediaCodec.BufferInfo();

            final MediaFormat lFormat = MediaFormat.createVideoFormat(MediaCodecUtil.MIME_AVC, width, height);

            lFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecUtil.getColorFormat(codec));
            // The bit rate is taken from MediaCodecUtil.getFrameBufferSize for this size.
            lFormat.setInteger(MediaFormat.KEY_BIT_RATE, MediaCodecUtil.getFrameBufferSize(width, height));
            lFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);

            // Asks the codec for a key frame at least every 5 seconds.
            lFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            codec.configure(lFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // Read after configure because copyI420ToBuffer must write in the format the codec
            // actually chose.
            colorFormat = codec.getInputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT);

            if (!MediaCodecUtil.isSupportedColorFormat(colorFormat)) {
                codec.release();
                codec = null;
                MediaCodecUtil.releaseCodec();
                return false;
            }

            codec.start();

            opened = true;
            formatOK = true;
            y = fps;
            // For example, 640 × 480 gives 307200 + 128 = 307328 bytes for the header plus one
            // frame.
            output = new byte[width * height + 128];
            LoggerUtil.e("H264Encoder", "startCodec success");
        } catch (Exception e) {
            e.printStackTrace();
            if (codec != null) {
                codec.release();
                codec = null;
                MediaCodecUtil.releaseCodec();
            }
            LoggerUtil.e("H264Encoder", "startCodec failed");
            info = null;
            return false;
        }

        return true;
    }

    /**
     * 关闭编码
     */
    @Override
    public void X264Close() {
        stopCodec();
    }

    /**
     * 编码数据
     *
     * @param buffer    待编码数据
     * @param frameType 编码类型
     * @param width     编码宽
     * @param height    编码高
     */
    @Override
    public void X264Encode(byte[] buffer, int frameType, int width, int height) {
        if (sink == null) {
            return;
        }

        // An unopened codec is reported as an error through onStart.
        if (!opened || codec == null || info == null) {
            sink.onStart();
            return;
        }

        int nlen, olen;
        boolean keyFrameFlag;
        ByteBuffer inputBuffer;
        ByteBuffer outputBuffer;

        try {
            // Once the output format has arrived, frameType 1 requests an immediate sync frame, on
            // API 23 and above only.
            if (!formatOK && frameType == 1) {
                //请求关键帧
                if (Build.VERSION.SDK_INT >= 23) {
                    final Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    codec.setParameters(params);
                }
            }

            //输入数据--START--

            //10ms超时
            final int tmOut = 10000;
            final int inputBufferId = codec.dequeueInputBuffer(tmOut);

            if (inputBufferId >= 0) {
                if (DeviceUtil.isAndroidLOLLIPOP()) {
                    inputBuffer = codec.getInputBuffer(inputBufferId);
                } else {
                    inputBuffer = codec.getInputBuffers()[inputBufferId];
                }

                if (inputBuffer == null) {
                    throw new Exception("encoderInputBuffer " + inputBufferId + " was null");
                }

                //清理Buffer
                inputBuffer.clear();

                // If the frame cannot be converted to the codec's colour format, the method
                // returns without queuing it.
                if (!MediaCodecUtil.copyI420ToBuffer(colorFormat, buffer, inputBuffer, width, height)) {
                    return;
                }

                // The timestamp comes from the frame count x and the frame rate y, and x then
                // counts this frame.
                codec.queueInputBuffer(inputBufferId, 0, buffer.length,
                        MediaCodecUtil.frameDurationUs(x, y), 0);
                x++;
            }

            //输入数据---END---

            while (true) {
                int outputBufferId = codec.dequeueOutputBuffer(info, tmOut);

                nlen = 0;

                if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // No output ready is the normal way out of the drain loop.
                    return;
                }

                if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    //输出Buffer改变了
                    continue;
                }

                // A second format change is treated as an error. The stored format supplies the
                // width and height sent with each frame.
                if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (!formatOK) {
                        throw new Exception("format changed twice");
                    }

                    iformat = codec.getOutputFormat();

                    formatOK = false;
                    continue;
                }

                if (outputBufferId < 0) {
                    throw new Exception("unexpected result");
                }

                if (DeviceUtil.isAndroidLOLLIPOP()) {
                    outputBuffer = codec.getOutputBuffer(outputBufferId);
                } else {
                    outputBuffer = codec.getOutputBuffers()[outputBufferId];
                }

                if (outputBuffer == null) {
                    throw new Exception("encoderOutputBuffer " + outputBufferId + " was null");
                }

                //关键帧
                keyFrameFlag = (info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
                LoggerUtil.e("H264Encoder", keyFrameFlag ? "there is a key frame generated" : "");

                // Config data is saved into header and its size zeroed, so it is never sent as a
                // frame of its own.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    header = new byte[info.size];

                    outputBuffer.position(info.offset);
                    outputBuffer.limit(info.offset + info.size);

                    outputBuffer.get(header);
                    //长度清0
                    info.size = 0;
                }

                // Encoded data before the output format has arrived is treated as an error.
                if (info.size != 0) {
                    if (formatOK) {
                        throw new Exception("need format");
                    }

                    olen = info.size;
                    // For a key frame the header goes first. A 30-byte header and a 2000-byte
                    // frame give olen 2030, with the frame starting at offset 30.
                    if (keyFrameFlag && header != null) {
                        nlen = header.length;
                        olen += header.length;
                        System.arraycopy(header, 0, output, 0, header.length);
                    }

                    outputBuffer.position(info.offset);
                    outputBuffer.limit(info.offset + info.size);

                    outputBuffer.get(output, nlen, info.size);

                    final int ow = iformat.getInteger(MediaFormat.KEY_WIDTH);
                    final int oh = iformat.getInteger(MediaFormat.KEY_HEIGHT);

                    sink.onFrame(output, olen, ow, oh, keyFrameFlag);
                }

                codec.releaseOutputBuffer(outputBufferId, false);

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }

            throw new Exception("not allowed in a meeting app");
        } catch (Exception e) {
            // Any failure stops the codec and reports it through onStart; EncodeTask then closes
            // and later reopens its encoder.
            e.printStackTrace();
            stopCodec();
            LoggerUtil.e("H264Encoder", "error h264 hw encode failed !");
            sink.onStart();
        }
    }

    /**
     * 设置编码参数，并开启硬编码
     *
     * @param width  图像宽
     * @param height 图像高
     * @param fps    帧率
     * @return true：成功；false：失败。
     */
    @Override
    public boolean X264Open(int width, int height, int fps) {
        // Non-positive arguments fail before the current codec is touched.
        if (width <= 0 || height <= 0 || fps <= 0) {
            return false;
        }

        stopCodec();

        return startCodec(width, height, fps);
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
     * 设置结果回调
     *
     * @param sink 结果回调
     */
    @Override
    public void setSink(FrameListener sink) {
        this.sink = sink;
    }

    private void stopCodec() {
        // Both flags are cleared first, so encode calls after a stop report onStart.
        opened = false;
        formatOK = false;
        try {
            info = null;
            iformat = null;
            if (codec != null) {
                LoggerUtil.e("H264Encoder", "stopCodec");
                codec.stop();
                codec.release();
                codec = null;
                MediaCodecUtil.releaseCodec();

                // As in the decoder, a collection is forced only when
                // DeviceUtil.isAndroidLOLLIPOP() is false.
                if (!DeviceUtil.isAndroidLOLLIPOP()) {
                    System.gc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If stop throws, release is still attempted so the codec is not left held.
            if (codec != null) {
                try {
                    codec.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                MediaCodecUtil.releaseCodec();
            }
            codec = null;
            info = null;
        }
    }

    /**
     * 是否使用软解
     *
     * @return false：硬解；true：软解
     */
    @Override
    public boolean isSoft() {
        return false;
    }
}
