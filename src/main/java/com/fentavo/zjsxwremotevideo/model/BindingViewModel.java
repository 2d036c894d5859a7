/*
 * Looks up a record by an idCard and a keyValue and reports the result to an IBindingInterface
 * given at construction.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.SearchCriInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.IBindingInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;

public class BindingViewModel {
    private IBindingInterface iBindingInterface;

    public BindingViewModel(IBindingInterface iBindingInterface) {
        this.iBindingInterface = iBindingInterface;
    }

    /**
     * The callback carries a second string beside the record. When the record is null, that string
     * is forwarded to onFailedGetCriInfoText without a check, so even an empty one is reported.
     * Network errors go to onFailedGetCriInfo only when their text is non-empty.
     */
    public void searchCriInfo(String idCard,String keyValue) {
        CommonNetWorkManager.searchCriInfo(idCard,keyValue,new CommonNetWorkManager.ICommonNetWorkManagerCallBacks<SearchCriInfoBean.RecordBean>() {
            @Override
            public void onSuccess(SearchCriInfoBean.RecordBean recordBeans,String ma) {
                if (recordBeans != null) {
                    if (iBindingInterface != null) {
                        iBindingInterface.onSuccessGetCriInfo(recordBeans);
                    }
                } else {
                    iBindingInterface.onFailedGetCriInfoText(ma);
                }
            }


            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && iBindingInterface != null) {
                    iBindingInterface.onFailedGetCriInfo(error);
                }
            }
        });
    }




}
