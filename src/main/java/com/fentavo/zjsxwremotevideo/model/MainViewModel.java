/*
 * Fetches a money total for a fixed code and, when the reply is non-empty, stores it through
 * SharedPreferencesUtil.setTotalMoney. Nothing is reported to a listener.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

public class MainViewModel {

    private PersonInfoBean.BodyBean.AccountBean applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();

    public void getTotalMoney() {
        CommonNetWorkManager.queryMoney("0320170001", new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if(!TextUtils.isEmpty(s)){
                    SharedPreferencesUtil.setTotalMoney(s);
                }
            }

            // Errors are ignored, and this call writes nothing, so any earlier stored total is
            // left as it was.
            @Override
            public void onError(String error) {

            }
        });
    }
}
