/*
 * Handles two kinds of login, a version check and a code request for a phone number, all reporting
 * to one ILoginInterface set by setLoginNavigator. Each method starts one asynchronous
 * CommonNetWorkManager call. login, criminalLogin and checkVersion all report through the
 * listener's onSuccess and onFailed, while the code request has its own pair, onSuccessCode and
 * onFailedCode. Results that arrive while no listener is set are dropped.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.ILoginInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.CriminalLoginInfoParam;
import com.fentavo.zjsxwremotevideo.network.Param.LoginInfoParam;

import java.io.File;

public class LoginViewModel {

    private ILoginInterface loginNavigator;

    public void setLoginNavigator(ILoginInterface loginNavigator) {
        this.loginNavigator = loginNavigator;
    }

    /**
     * A null PersonInfoBean or empty error text is not forwarded.
     */
    public void login(LoginInfoParam loginInfoParam) {
        CommonNetWorkManager.login(loginInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<PersonInfoBean>() {
            @Override
            public void onSuccess(PersonInfoBean data) {
                if (data != null && loginNavigator != null){
                    loginNavigator.onSuccess(data);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && loginNavigator != null){
                    loginNavigator.onFailed(error);
                }
            }
        });
    }
    /**
     * Sends the login parameters together with a file. A response that arrives but has isSuccess
     * false becomes a failure carrying its getMsg text. That text is forwarded without the
     * emptiness check that network errors get.
     */
    public void criminalLogin(CriminalLoginInfoParam loginParam, File filePath) {
        CommonNetWorkManager.criminalLogin(loginParam,filePath, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<CriminalInfoBean>() {
            @Override
            public void onSuccess(CriminalInfoBean data) {
                if (data != null && loginNavigator != null){
                    if(data.isSuccess()){
                        loginNavigator.onSuccess(data);
                    }else{
                        loginNavigator.onFailed(data.getMsg());
                    }

                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && loginNavigator != null){
                    loginNavigator.onFailed(error);
                }
            }
        });
    }
    /**
     * Only null is filtered here, so an empty response string still reaches onSuccess.
     */
    public void checkVersion() {
        CommonNetWorkManager.checkVersion(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if (s != null && loginNavigator != null){
                    loginNavigator.onSuccess(s);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && loginNavigator != null){
                    loginNavigator.onFailed(error);
                }
            }
        });
    }
    /**
     * Passes the phone with the fixed second argument "2", while ModifyViewModel.codeup sends "4"
     * to the same call. Empty replies and empty error texts are not forwarded.
     */
    public void codeup(String phone) {
        CommonNetWorkManager.postCode(phone,"2",new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data) && loginNavigator != null) {
                    loginNavigator.onSuccessCode(data);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && loginNavigator != null) {
                    loginNavigator.onFailedCode(error);
                }
            }
        });
    }
}
