/*
 * Local hardware lifecycle: initial takes the ILocalEventSink for events, unInitial and
 * releaseCameraCore tear down, and cameras are listed and started either fully or for preview
 * only.
 */
package com.wh2007.hardware.inter;

import com.wh2007.hardware.impl.CameraInfo;

import java.util.ArrayList;

/**
 * 本地硬件管理
 */
public interface IHardWareManager {
    /**
     *函数功能:
     * 初始化本地硬件
     *函数参数:
     * 入参: sink eventSink
     */
    int initial(ILocalEventSink sink);

    void unInitial();

    ArrayList<CameraInfo> getCameraList();

    CameraCore getCameraCore();

    int startCamera(CameraInfo camera);

    int startCameraForPreview(CameraInfo camera);

    void releaseCameraCore();
}
