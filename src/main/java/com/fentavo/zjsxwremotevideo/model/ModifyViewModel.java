/*
 * Sends a password update or reset and requests a code for a phone number, reporting to an
 * IModifyInterface set by setModifyNavigator. Both calls are asynchronous. Empty results, empty
 * error texts and results that arrive with no listener set are dropped.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.navigator.IModifyInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.UpdateOrResetPwdInfoParam;

public class ModifyViewModel {
    private IModifyInterface modifyNavigator;

    public void setModifyNavigator(IModifyInterface modifyNavigator) {
        this.modifyNavigator = modifyNavigator;
    }

    /**
     * The int type is passed straight through as the first argument of modifyPsd, and this class
     * does not check its value. Success goes to onSuccess and failure to onFailed.
     */
    public void modify(UpdateOrResetPwdInfoParam updateOrResetPwdInfoParam, int type) {
        CommonNetWorkManager.modifyPsd(type,updateOrResetPwdInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data) && modifyNavigator != null){
                    modifyNavigator.onSuccess(data);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && modifyNavigator != null){
                    modifyNavigator.onFailed(error);
                }
            }
        });
    }
    /**
     * Makes the same request as LoginViewModel.codeup, but with "4" as the second argument.
     * Results go to onSuccessCode and onFailedCode.
     */
    public void codeup(String phone) {
        CommonNetWorkManager.postCode(phone,"4",new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data) && modifyNavigator != null) {
                    modifyNavigator.onSuccessCode(data);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && modifyNavigator != null) {
                    modifyNavigator.onFailedCode(error);
                }
            }
        });
    }
}
