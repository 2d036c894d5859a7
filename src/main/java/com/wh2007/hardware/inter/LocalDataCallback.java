/*
 * Receives per-camera events and status changes, plus data packets carrying size, length, format,
 * key-frame flag and pts.
 */
package com.wh2007.hardware.inter;

// 事件回调事件
public interface LocalDataCallback {

    void onLocalEvent(int event, int cameraID, int cameraType);

    void onLocalData(int type, int cameraID, byte[] data, int size, int dataLen, int format, boolean isKey, int pts);

    void onLocalStatus(int status, int cameraID, int cameraType);
}
