/*
 * Single callback reporting a photo capture's camera ID, result code and Bitmap.
 */
package com.wh2007.hardware.inter;

import android.graphics.Bitmap;

public interface ITakePhotoCallback {

    /**
     * 拍照回调
     *
     * @param result 0拍照成功
     */
    void onTakePhoto(int cameraID, int result, Bitmap bmp);

}
