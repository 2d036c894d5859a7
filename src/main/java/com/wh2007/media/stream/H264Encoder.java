/*
 * Software H.264 encoder over a native library. X264Open creates the encoder and a reusable output
 * buffer. X264Encode encodes one I420 frame into that buffer and passes the result to a
 * FrameListener, and X264Close destroys the encoder. A per-instance lock guards the handle, the
 * buffer and the sink. The static qp is read only inside X264Open, so setQp affects only encoders
 * opened afterwards.
 */
package com.wh2007.media.stream;

import com.wh2007.media.inter.FrameListener;

import java.util.concurrent.locks.ReentrantLock;

public class H264Encoder implements IH264Encoder {

    private long nativeHandle = 0;
    private byte[] outputBuffer = null;

    public native long Open(int width, int height, int fps, int qp, int bitrate);

    public native int Close(long handle);

    public native int Encode(long handle, byte[] srcBuffer, byte[] dstBuffer, int dstBufferSize);

    public native int GetWidth(long handle);

    public native int GetHeight(long handle);

    private ReentrantLock lock;

    public static int qp = 30;
    /**
     * Clamps the value: -1 becomes 30, values below 20 become 23, and values above 50 become 40.
     * So setQp(10) stores 23 and setQp(60) stores 40.
     */
    public static void setQp(int p) {
        if (p == -1) {
            p = 30;
        }
        if (p < 20) {
            p = 23;
        }
        if (p > 50) {
            p = 40;
        }
        qp = p;
    }
    private FrameListener sink = null;

    public H264Encoder() {
        lock = new ReentrantLock();
    }

    private FrameListener getSink() {
        lock.lock();
        try {
            return sink;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setSink(FrameListener listener) {
        lock.lock();
        try {
            sink = listener;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean X264Open(int width, int height, int bitrate) {
        if (width <= 0 || height <= 0)
            return false;

        lock.lock();
        try {
            if (nativeHandle != 0) {
                // ReentrantLock lets X264Close take the lock already held here, so reopening first
                // frees the old native encoder.
                X264Close();
            }
            // The frame rate passed to the native encoder is fixed at 150.
            nativeHandle = Open(width, height, 150, qp, bitrate);
            if (nativeHandle == 0) {
                return false;
            }
            // Sized to one luma plane plus 128 bytes; for example, 1280x720 gives 921728 bytes.
            // The same array is reused for every frame.
            outputBuffer = new byte[width * height + 128];
        } finally {
            lock.unlock();
        }

        return true;
    }

    @Override
    public void X264Close() {
        lock.lock();
        try {
            if (nativeHandle == 0)
                return;
            Close(nativeHandle);
            nativeHandle = 0;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void X264Encode(byte[] i420, int length, int width, int height) {
        // The sink is read under the lock but is invoked outside it.
        FrameListener listener = getSink();
        if (null == listener) {
            return;
        }

        byte[] out = null;
        int len = 0;
        boolean keyFrame = false;
        lock.lock();
        try {
            if (nativeHandle == 0 || outputBuffer == null || null == i420) {
                return;
            }

            out = outputBuffer;
            int ret = Encode(nativeHandle, i420, out, length);
            // high byte flags a key frame, low 24 bits hold the encoded length
            keyFrame = ((ret & 0xFF000000) > 0);
            len = ret < 0 ? 0 : ret & 0x00FFFFFF;
            if (len <= 0) {
                keyFrame = false;
                return;
            }
            // The width and height reported to the listener come from the encoder and replace the
            // caller's values.
            width = GetWidth(nativeHandle);
            height = GetHeight(nativeHandle);
        } finally {
            lock.unlock();
            // Runs after the lock is released. The listener receives the shared output buffer,
            // which the next encode overwrites.
            listener.onFrame(out, len, width, height, keyFrame);
        }
    }

    @Override
    public boolean isSoft() {
        return true;
    }

    static {
        System.loadLibrary("ms2");
    }
}
