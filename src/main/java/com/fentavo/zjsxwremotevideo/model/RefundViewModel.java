/*
 * Submits refund requests and requests verification codes, passing each result string to the
 * IRefundInterface given at construction. Both methods drop empty result and error strings without
 * notice and skip the receiver when it is null.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.navigator.IRefundInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager.ICommonNetWorkManagerCallBack;
import com.fentavo.zjsxwremotevideo.network.Param.RefundParam;

public class RefundViewModel {

    /**
     * Receiver for refund and code results.
     */
    private IRefundInterface refundInterface;

    public RefundViewModel(IRefundInterface refundInterface){
        this.refundInterface = refundInterface;
    }

    /**
     * 退款
     */
    public void backMoney(RefundParam refundParam) {
        CommonNetWorkManager.backMoney(refundParam, new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                // Success is reported only when the server returns a non-empty string, and that
                // string is passed on unchanged.
                if (TextUtils.isEmpty(bean)){
                    return;
                }
                if(refundInterface!=null){
                    refundInterface.refundSuccess(bean);
                }
            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)){
                    return;
                }
                if (refundInterface!=null) {
                    refundInterface.refundFailed(error);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    public void codeup(String phone){
        // The fixed type argument "3" goes to the same postCode request that RegisterViewModel
        // calls with "1"; the callback handling is otherwise the same.
        CommonNetWorkManager.postCode(phone, "3", new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                if (TextUtils.isEmpty(bean)){
                    return;
                }
                if (refundInterface != null){
                    refundInterface.onSuccessCode(bean);
                }
            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)){
                    return;
                }
                if (refundInterface != null){
                    refundInterface.onFailedCode(error);
                }
            }
        });
    }
}
