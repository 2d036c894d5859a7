package com.wh2007.hardware.inter;

import java.nio.ByteBuffer;

public interface FrameCallback {


    void onFrameRate(int hardType, int hardIndex, int fps);

    void onFrameInfo(int hardType, int hardIndex);

    /**
     * Plane rows may be longer than w, so step through each of y, u and v by its own stride.
     */
    void onFrameData(int hardType, int hardIndex, int w, int h, int byteLen, byte[] data, ByteBuffer y, ByteBuffer u, ByteBuffer v, int strideY, int strideU, int strideV, int type, boolean isHard, boolean isKey);

}
