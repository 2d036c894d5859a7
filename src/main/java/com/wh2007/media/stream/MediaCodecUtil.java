/*
 * Static helpers around MediaCodec. They cap how many codec instances exist through a shared
 * counter kept under codecLock: createDecoder and createEncoder reserve a slot before creating,
 * and releaseCodec hands one back. initCodecLimit sets the cap and zeroes the counter, so it
 * belongs before any creation. The remaining methods pick a codec color format, convert frames
 * between I420 and the codec buffer layouts through ImageConvert, and size frame buffers by the
 * configured format. preload queues a task that reads an H.264 source with H264Reader, feeds each
 * packet to an H264HardDecoder and reports end or error to an IPreloadCallback.
 */
package com.wh2007.media.stream;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.text.TextUtils;

import app.h264.H264Reader;
import app.h264.ReadH264Callback;

import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.include.data.MediaPacket;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.LoggerUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * H264编解码工具
 */
@SuppressWarnings({"ConstantConditions", "deprecation", "unused"})
public class MediaCodecUtil {
    static {
        DeviceUtil.isAndroidLOLLIPOP();
    }

    // Passed by initCodecLimit to queryMaxCodecs, and used by getColorFormat to look up
    // capabilities whatever type the codec was created for.
    static final String MIME_AVC = "video/avc";

    // Selects the multiplier in getFrameBufferSize; setBufferFormat accepts only 0 to 3, and reads
    // and writes go through codecLock.
    private static int bufferFormat = 0;
    // Slots reserved by createDecoder and createEncoder and not yet handed back through
    // releaseCodec; it and maxCodecCount are only touched under codecLock.
    private static int activeCodecCount = 0;
    // Integer.MAX_VALUE is both the default and what queryMaxCodecs returns when it cannot tell,
    // leaving creation unlimited.
    private static int maxCodecCount = Integer.MAX_VALUE;

    private static ReentrantLock codecLock = new ReentrantLock();


    /**
     * 当前设备的最大硬件编解码数量
     */
    public static void initCodecLimit() {
        // The query creates and releases a temporary decoder, so it runs before the lock is taken,
        // and that decoder is never counted. Resetting the count to zero forgets any slots still
        // held by codecs created earlier.
        int maxCodecs = queryMaxCodecs(MIME_AVC);
        codecLock.lock();
        try {
            activeCodecCount = 0;
            maxCodecCount = maxCodecs;
        } finally {
            codecLock.unlock();
        }
        LoggerUtil.e("MCUtil", new String[]{"init with " + maxCodecs + " encoder(s) and decoder(s)"});
    }

    /**
     * 判断是否是硬件编解码
     *
     * @param codec 编解码器
     * @return boolean
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "deprecation"})
    static boolean isHardwareCodec(MediaCodec codec) {
        // MediaCodec.getName needs API 18, so on older releases every codec is reported as
        // hardware.
        if (!DeviceUtil.isAndroidJELLY_BEAN_MR2()) {
            return true;
        }
        String name = codec.getName();
        // Names starting with "OMX.google" belong to the platform's software codecs; an empty name
        // also counts as not hardware.
        return !TextUtils.isEmpty(name) && !name.startsWith("OMX.google");
    }

    /**
     * 重置当前编解码数量
     */
    public static void resetCodecCount() {
        codecLock.lock();
        try {
            activeCodecCount = 0;
        } finally {
            codecLock.unlock();
        }
    }

    /**
     * 创建解码器
     *
     * @param mimeType mimeType
     * @return MediaCodec
     */
    static MediaCodec createDecoder(String mimeType) {
        // An empty type returns null before any slot is reserved, so no releaseCodec is due.
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        /* 创建解码器 */
        codecLock.lock();
        try {
            // Check and increment share one lock so two threads cannot both take the last slot;
            // the codec itself is created after unlocking.
            if (activeCodecCount >= maxCodecCount) {
                /* 超出最大数量 */
                return null;
            }
            ++activeCodecCount;
        } finally {
            codecLock.unlock();
        }
        try {
            // On success the slot stays reserved; the caller must call releaseCodec exactly once
            // when done with the codec.
            return MediaCodec.createDecoderByType(mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // The slot goes back before rethrowing so the count does not include a codec that was
            // never made.
            releaseCodec();
            throw e;
        }
        // Reaching here, the slot reserved above is returned.
        releaseCodec();
        return null;
    }

    /**
     * 创建编码器
     *
     * @param mimeType mimeType
     * @return MediaCodec
     */
    static MediaCodec createEncoder(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        /* 创建编码器 */
        codecLock.lock();
        try {
            if (activeCodecCount >= maxCodecCount) {
                /* 超出最大数量 */
                return null;
            }
            ++activeCodecCount;
        } finally {
            codecLock.unlock();
        }
        try {
            // Same slot rules as createDecoder: one releaseCodec per returned encoder; IOException
            // hands the slot back and yields null, other runtime exceptions hand it back and
            // propagate.
            return MediaCodec.createEncoderByType(mimeType);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            releaseCodec();
            throw ex;
        }
        // Reaching here, the slot reserved above is returned.
        releaseCodec();
        return null;
    }

    /**
     * 获取编解码器的最大编解码数量
     *
     * @param mimeType mimeType
     * @return 数量
     */
    static int queryMaxCodecs(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return Integer.MAX_VALUE;
        }

        /* 判断版本是否满足 */
        if (!DeviceUtil.isAndroidM()) {
            // getMaxSupportedInstances exists from API 23, so earlier releases report no limit.
            return Integer.MAX_VALUE;
        }

        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(mimeType);
            MediaCodecInfo info = codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mimeType);
            // The value comes from whichever decoder the platform picks for the type, yet
            // initCodecLimit applies it to encoders and decoders together.
            int max = capabilities.getMaxSupportedInstances();
            codec.release();
            return max;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // Any of the three caught exceptions falls through to no limit.
        return Integer.MAX_VALUE;
    }

    /**
     * 释放编解码器
     */
    static void releaseCodec() {
        // Pairs with each successful createDecoder or createEncoder; the create methods also call
        // it themselves when creation fails.
        codecLock.lock();
        try {
            --activeCodecCount;
        } finally {
            codecLock.unlock();
        }
    }

    /**
     * 设置数据缓冲格式
     *
     * @param bufferFormat 格式（0 - 3）
     */
    public static void setBufferFormat(int bufferFormat) {
        // Out-of-range values are ignored and the previous format stays in effect.
        if ((bufferFormat < 0) || (3 < bufferFormat)) {
            return;
        }

        codecLock.lock();
        try {
            MediaCodecUtil.bufferFormat = bufferFormat;
        } finally {
            codecLock.unlock();
        }
    }

    /**
     * 获取编解码器使用的颜色格式
     *
     * @param codec MediaCodec
     * @return 颜色格式
     */
    static int getColorFormat(MediaCodec codec) {
        if (codec == null) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }

        // getCodecInfo needs API 18, so older releases, like a null codec, get the semi-planar
        // default.
        if (!DeviceUtil.isAndroidJELLY_BEAN_MR2()) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
        MediaCodecInfo codecInfo = codec.getCodecInfo();
        MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(MIME_AVC);
        int[] formats = caps.colorFormats;
        // Semi-planar wins if the codec lists it anywhere; only otherwise is the first other
        // listed format that the copy methods can handle taken.
        for (int format : formats) {
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return format;
            }
        }
        for (int format : formats) {
            if (isSupportedColorFormat(format)) {
                return format;
            }
        }
        // When nothing listed is usable the semi-planar value is still returned, which
        // copyI420ToBuffer accepts.
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    /**
     * 获取亮度存储包大小
     *
     * @param width  宽
     * @param height 高
     * @return 大小
     */
    static int getFrameBufferSize(int width, int height) {
        int size;

        codecLock.lock();
        try {
            // Shift binds looser than multiplication, so each case scales width * height * 3. For
            // 640 x 480 that product is 921600: format 0 gives 460800 (one I420 frame), 1 gives
            // 921600, 2 gives 1843200 and 3 gives 3686400.
            switch (bufferFormat) {
                case 0:
                    size = width * height * 3 >> 1;
                    break;

                case 1:
                    size = width * height * 3;
                    break;

                case 2:
                    size = width * height * 3 << 1;
                    break;

                case 3:
                    size = width * height * 3 << 2;
                    break;

                case 4:
                    size = width * height * 3 << 3;
                    break;

                default:
                    size = width * height * 3 >> 1;
                    break;
            }
        } finally {
            codecLock.unlock();
        }
        return size;
    }

    /**
     * 拷贝I420数据
     *
     * @param colorFormat 格式
     * @param i420        数据（拷贝进）
     * @param buffer      亮度数据
     * @param width       宽
     * @param height      高
     * @return 是否支持
     */
    static boolean copyI420ToBuffer(int colorFormat, byte[] i420, ByteBuffer buffer, int width, int height) {
        // Any other format returns false here and leaves buffer untouched.
        if (!isSupportedColorFormat(colorFormat)) {
            return false;
        }

        // The I420 input is written in the layout the codec format names: packed planar as YV12,
        // planar as plain I420, packed semi-planar as NV21 and semi-planar as NV12.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                ImageConvert.I420ToYV12Buffer(i420, buffer, width, height);
                break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                ImageConvert.I420CopyBuffer(i420, buffer, width, height);
                break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                ImageConvert.I420ToNV21Buffer(i420, buffer, width, height);
                break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                ImageConvert.I420ToNV12Buffer(i420, buffer, width, height);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * 拷贝亮度数据到 I420
     *
     * @param colorFormat 格式
     * @param src         亮度数据
     * @param dst         I420 数据（拷贝出）
     * @param width       宽
     * @param height      高
     * @param stride      步长
     * @return 是否支持
     */
    static boolean copyBufferToI420(int colorFormat, ByteBuffer src, byte[] dst, int width, int height, int stride) {
        if (!isSupportedColorFormat(colorFormat)) {
            return false;
        }

        // Inverse of the mapping in copyI420ToBuffer; stride is handed to each converter along
        // with the frame size.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                ImageConvert.I420BufferCopy(src, dst, width, height, stride);
                break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                ImageConvert.NV12BufferToI420(src, dst, width, height, stride);
                break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                ImageConvert.YV12BufferToI420(src, dst, width, height, stride);
                break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                ImageConvert.NV21BufferToI420(src, dst, width, height, stride);
                break;

            default:
                return false;
        }
        return true;
    }

    // The four YUV 4:2:0 layouts that getColorFormat and both copy methods treat as convertible.
    static boolean isSupportedColorFormat(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                return false;
        }
    }

    /**
     * 获取帧的显示时长（count * 1000000 / fps，另加 132）
     *
     * @param count 帧数
     * @param fps   每秒多少帧
     * @return 时长
     */
    static long frameDurationUs(int count, int fps) {
        // The product is long arithmetic, so it stays in range for any int count. For count
        // 1 at 25 fps: 40000 + 132 = 40132. An fps of 0 throws ArithmeticException.
        return count * 1000000L / fps + 132;
    }


    /**
     * 预加载
     */
    public static void preload(int sourceIndex, IPreloadCallback callback) {
        // The task runs later on a WorkThreadManager thread; results come back only through the
        // callback.
        WorkThreadManager.queueEvent(new PreloadTask(sourceIndex, callback));
    }


    /**
     * 预加载任务
     */
    private static class PreloadTask implements Runnable, ReadH264Callback {

        /**
         * Read by run only when sourceUrl is empty.
         */
        int sourceIndex = 0;
        String sourceUrl;
        /**
         * The reader reports back to this task through onSize, onFrame, onEnd and onError.
         */
        H264Reader decoder = new H264Reader(this);
        /**
         * Every packet the reader delivers is passed to H264Decode in onFrame.
         */
        H264HardDecoder frameQueue = new H264HardDecoder(2147483647L);

        IPreloadCallback callback;
        ReentrantLock callbackLock = new ReentrantLock();

        PreloadTask(int sourceIndex, IPreloadCallback callback) {
            this.sourceIndex = sourceIndex;
            this.callback = callback;
            setCallback(callback);
        }

        private IPreloadCallback getCallback() {
            callbackLock.lock();
            try {
                // Read under callbackLock because run clears the field once parsing returns; a
                // null result means onEnd and onError do nothing.
                return callback;
            } finally {
                callbackLock.unlock();
            }
        }

        private void setCallback(IPreloadCallback callback) {
            callbackLock.lock();
            try {
                this.callback = callback;
            } finally {
                callbackLock.unlock();
            }
        }

        @Override
        public void onSize(int width, int height) {

        }

        @Override
        public boolean onFrame(MediaPacket packet) {
            // Codes 0, 1 and 3 answer the reader with false, and 2 and 4 with true; any other code
            // stops the reader and also answers true.
            int ret = frameQueue.H264Decode(packet);
            switch (ret) {
                case 0:
                case 1:
                case 3:
                    return false;

                case 2:
                case 4:
                    return true;

                default:
                    /* 其他返回值：停止读取 */
                    decoder.stop();
                    return true;
            }
        }

        @Override
        public void onEnd() {
            IPreloadCallback rc = getCallback();
            if (null == rc) {
                return;
            }
            rc.onPreloadSucceed();
        }

        @Override
        public void onError(Throwable throwable) {
            IPreloadCallback rc = getCallback();
            if (null == rc) {
                return;
            }
            rc.onPreloadFailed(throwable);
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(sourceUrl)) {
                // An empty or null sourceUrl selects the resource at sourceIndex; otherwise that
                // file is parsed.
                decoder.parseResource(sourceIndex);
            } else {
                decoder.parseFile(sourceUrl);
            }
            // After parsing returns the callback is dropped, so an onEnd or onError arriving later
            // reaches nobody and the task no longer holds the caller.
            setCallback(null);
        }
    }
}
