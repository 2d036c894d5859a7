/*
 * Declares string-only success and failure pairs for a code request and for a password change.
 */
package com.fentavo.zjsxwremotevideo.navigator;

/**
 * 修改密码与忘记密码的接口回调方法
 */

public interface IModifyInterface {
    void onSuccessCode(String msg);

    void onFailedCode(String msg);

    void onSuccess(String msg);

    void onFailed(String msg);
}
