/*
 * Declares the callbacks for the login state and for SDK login and logout results. Each failure
 * passes an int and a string.
 */
package com.fentavo.zjsxwremotevideo.navigator;

/**
 * 登录sdk的view方法
 */
public interface ILoginView {
    void updateLoginState(boolean state);

    void onLoginSDKSuccess();

    void onLoginSDKFailed(int i, String score);

    void onLogoutSDKSuccess();

    void onLogoutSDKFailed(int i, String score);

}
