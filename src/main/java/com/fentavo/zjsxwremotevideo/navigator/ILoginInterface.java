/*
 * Declares login callbacks. The user arrives as an Object, so an implementer must cast it.
 */
package com.fentavo.zjsxwremotevideo.navigator;

/**
 * 登录成功失败的接口回调
 */

public interface ILoginInterface {

    void onSuccess(Object userBean);

    void onFailed(String msg);

    void onSuccessCode(String msg);

    void onFailedCode(String msg);
}
