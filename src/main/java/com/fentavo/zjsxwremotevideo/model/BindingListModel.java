/*
 * Loads the list of bindings for a belongCode and reports it to an IBindingCriListInterface given
 * at construction, using one asynchronous CommonNetWorkManager call. The outcome goes to one of
 * three listener methods, depending on whether the call succeeded and whether a list came back.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.navigator.IBindingCriListInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;

import java.util.List;

public class BindingListModel {
    private IBindingCriListInterface iBindingCriListInterface;

    public BindingListModel(IBindingCriListInterface iBindingCriListInterface) {
        this.iBindingCriListInterface = iBindingCriListInterface;
    }

    /**
     * A null list goes to onFailedLoads with the fixed message, and an empty list still goes to
     * onSuccessLoad. Non-empty error text goes to onFailedLoad.
     */
    public void getBindingCriList(String belongCode){
        CommonNetWorkManager.getBindingList(belongCode, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<BindingCriListBean.RecordBean>>() {
            @Override
            public void onSuccess(List<BindingCriListBean.RecordBean> list) {
                //未绑定在押人员时提示
                if (list != null) {
                    if (iBindingCriListInterface != null) {
                        iBindingCriListInterface.onSuccessLoad(list);
                    }
                } else {
                    iBindingCriListInterface.onFailedLoads("未绑定在押人员");
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && iBindingCriListInterface != null) {
                    iBindingCriListInterface.onFailedLoad(error);
                }
            }
        });
    }
}
