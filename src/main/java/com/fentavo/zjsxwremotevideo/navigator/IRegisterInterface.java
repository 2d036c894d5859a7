/*
 * Declares callbacks for a code request and for registration. The registration result arrives as
 * an Object.
 */
package com.fentavo.zjsxwremotevideo.navigator;

/**
 * 注册的接口回调方法
 */

public interface IRegisterInterface {

    void onSuccessCode(String msg);
    void onFailedCode(String msg);

    void onSuccessRegister(Object result);
    void onFailedRegister(String msg);
}
