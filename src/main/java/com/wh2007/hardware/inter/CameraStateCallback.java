/*
 * Listener for camera attach, detach, open and error events, each reporting a short state code and
 * the affected CameraInfo.
 */
package com.wh2007.hardware.inter;

import com.wh2007.hardware.impl.CameraInfo;

/**
 * android 手机摄像头事件监听
 */
public interface CameraStateCallback {

    void onCameraAttached(short state, CameraInfo camera);

    void onCameraDetached(short state, CameraInfo camera);

    void onCameraOpened(short state, CameraInfo camera);

    void onCameraError(short state, CameraInfo camera);
}
