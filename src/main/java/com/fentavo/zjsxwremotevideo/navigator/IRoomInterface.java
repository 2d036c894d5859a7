package com.fentavo.zjsxwremotevideo.navigator;

/**
 * Each callback passes a flag together with an error code instead of split success and failure
 * methods.
 */
public interface IRoomInterface {
    /**
     * 文档控制器的回调  历史文档已存在
     * @param success
     */
    void clear(boolean success,String errCode);

    /**
     * 文档控制器的回调  推送结果
     * @param sendState
     * @param errCode
     */
    void onSendState(boolean sendState,String errCode);
}
