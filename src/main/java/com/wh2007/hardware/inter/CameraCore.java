/*
 * Declares a camera control interface in which most calls name the target camera by a camera type
 * plus camera ID pair and return an int result. It covers listing cameras and their resolutions,
 * configuring mode and resolution, binding a WHSurfaceView, mirroring, photo capture reported
 * later through ITakePhotoCallback, preview and recording control, and closing.
 */
package com.wh2007.hardware.inter;

import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.impl.CameraDataAdapter;
import com.wh2007.hardware.impl.CameraInfo;

import java.util.ArrayList;

public interface CameraCore {

    ArrayList<CameraInfo> listCameras();

    ArrayList<Integer> listResolutions(int cameraType, int cameraID);

    int queryState(int cameraType, int cameraID);

    int setMode(int cameraType, int cameraID, int width);

    int configure(int cameraType, int cameraID, int width);

    int bindSurface(int cameraType, int cameraID, WHSurfaceView view);

    int setMirror2(int cameraType, int cameraID, boolean isMirror);

    /**
     * cb 稍后回调
     */
    int takePhoto(int cameraType, int cameraID, boolean isWait, long type, ITakePhotoCallback cb);

    int setResolution(int cameraType, int cameraID, int width, int high, int type);

    int getStatus(int cameraType, int cameraID, int type);

    int getParameter(int cameraType, int cameraID);

    /**
     * One of only two members, with listCameras, that take no camera type or camera ID.
     */
    int getCameraCount();

    int getRotation(int cameraType, int cameraID);

    CameraInfo getCameraInfo(int cameraType, int cameraID);

    CameraDataAdapter getSession(int cameraType, int cameraID);

    int startPreview(int cameraType, int cameraID);

    int stopPreview(int cameraType, int cameraID);

    int stopRecording(int cameraType, int cameraID, int type);

    int closeCamera(int cameraType, int cameraID);

}
