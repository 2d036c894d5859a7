/*
 * Handles member registration, profile editing and registration verification codes. register and
 * perspmal build the same three-file upload list from a RegisterInfoParam and differ only in which
 * manager call they make. Both report through onSuccessRegister and onFailedRegister, so the
 * listener cannot tell an edit from a new registration by the callback alone. The listener is set
 * by setRegisterNavigator and may be null, in which case results are discarded.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.IRegisterInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager.ICommonNetWorkManagerCallBack;
import com.fentavo.zjsxwremotevideo.network.Param.RegisterInfoParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RegisterViewModel {

    private IRegisterInterface registerNavigator;
    private boolean isSuccess;

    public void setRegisterNavigator(IRegisterInterface extensible) {
        this.registerNavigator = extensible;
    }

    /**
     * 获取注册验证码
     */
    public void codeup(String phone){
        // Type "1" is sent for registration codes, while RefundViewModel sends "3" to the same
        // request.
        CommonNetWorkManager.postCode(phone, "1", new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                if (TextUtils.isEmpty(bean)){
                    return;
                }
                if (registerNavigator != null){
                    registerNavigator.onSuccessCode(bean);
                }
            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)){
                    return;
                }
                if (registerNavigator != null){
                    registerNavigator.onFailedCode(error);
                }
            }
        });
    }

    /**
     *注册会员
     */
    public void register(RegisterInfoParam registerInfoParam) {
        // Files are added in a fixed order: person photo, ID photo, then reverse-side ID photo.
        // Null getter results go in as null entries, since ArrayList accepts them, so the list
        // always has three elements.
        List<File> pictures = new ArrayList<>();
        pictures.add(registerInfoParam.getPersonPhotoImage());
        pictures.add(registerInfoParam.getIdPhotoImage());
        pictures.add(registerInfoParam.getIdPhotoImageContrary());
        CommonNetWorkManager.postRegister(pictures,registerInfoParam, new ICommonNetWorkManagerCallBack<PersonInfoBean>() {
            @Override
            public void onSuccess(PersonInfoBean bean) {
                // A null bean ends the callback with no success or failure notice.
                if (bean == null) { return; }
                if (registerNavigator != null) { registerNavigator.onSuccessRegister(bean); }
            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                if (registerNavigator != null) { registerNavigator.onFailedRegister(error); }
            }
        });
    }

    /**
     * 个人资料修改
     */
    public void perspmal(RegisterInfoParam registerInfoParam){
        // This list is built the same way and in the same order as the one in register.
        List<File> pictures = new ArrayList<>();
        pictures.add(registerInfoParam.getPersonPhotoImage());
        pictures.add(registerInfoParam.getIdPhotoImage());
        pictures.add(registerInfoParam.getIdPhotoImageContrary());
        CommonNetWorkManager.personal(pictures,registerInfoParam, new ICommonNetWorkManagerCallBack<PersonInfoBean>() {
            @Override
            public void onSuccess(PersonInfoBean bean) {
                if (bean == null) { return; }
                // Success on a profile edit reuses the registration success callback with the
                // returned PersonInfoBean.
                if (registerNavigator != null) { registerNavigator.onSuccessRegister(bean); }
            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                if (registerNavigator != null) { registerNavigator.onFailedRegister(error); }
            }
        });
    }
}
