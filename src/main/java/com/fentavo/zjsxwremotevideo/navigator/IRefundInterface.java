/*
 * Declares string-only success and failure pairs for a refund request and a code request.
 */
package com.fentavo.zjsxwremotevideo.navigator;

/**
 *  退款界面的回调接口
 */

public interface IRefundInterface {

    void refundSuccess(String msg);
    void refundFailed(String message);

    void onSuccessCode(String msg);
    void onFailedCode(String msg);
}
