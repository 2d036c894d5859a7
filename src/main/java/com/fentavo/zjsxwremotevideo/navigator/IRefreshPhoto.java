/*
 * Declares callbacks for a photo action and for the result of a permission request.
 */
package com.fentavo.zjsxwremotevideo.navigator;

/**
 * 获取相机权限的接口回调
 */

public interface IRefreshPhoto {
    /**
     * 拍照或从相册选择的点击事件
     */
    void listener();

    void onPermission(boolean state);
}
