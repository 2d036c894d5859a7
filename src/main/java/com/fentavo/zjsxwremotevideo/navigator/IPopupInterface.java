package com.fentavo.zjsxwremotevideo.navigator;

/**
 * 抽取popup 的回调方法
 */
public interface IPopupInterface {
    /**
     * 退出界面
     */
    void onFinishActivity(int requestCode);

    /**
     * 同意权限
     */
    void onAgreePremission(int requestCode);
}
