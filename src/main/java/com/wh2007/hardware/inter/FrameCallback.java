/*
 * Receives per-camera frame-rate errors, frame info, and frame data given as a byte array plus Y,
 * U and V plane buffers with their strides.
 */
package com.wh2007.hardware.inter;

import java.nio.ByteBuffer;

public interface FrameCallback {


    void onFrameRate(int errorCode, int cameraID, int cameraType);

    void onFrameInfo(int cameraID, int cameraType);

    void onFrameData(int hardType, int hardIndex, int w, int h, int byteLen, byte[] data, ByteBuffer y, ByteBuffer u, ByteBuffer v, int strideY, int strideU, int strideV, int type, boolean isHard, boolean isKey);

}
