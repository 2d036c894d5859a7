/*
 * Loads the list of relation kinds and submits a binding request with its images, reporting both
 * to an IBindingCriInterface given at construction. Each call is asynchronous. Results that are
 * null or have empty error text are dropped, and so are results that arrive while the listener is
 * null.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.zjsxwremotevideo.navigator.IBindingCriInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.BindingCriParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BindingCriViewModel {
    private IBindingCriInterface iBindingInterface;

    public BindingCriViewModel(IBindingCriInterface iBindingInterface) {
        this.iBindingInterface = iBindingInterface;
    }

    /**
     * A null list is dropped, but an empty one is still forwarded. Empty or null error text is not
     * reported.
     */
    public void getFamilyRelation() {
        CommonNetWorkManager.getFamilyRelationList(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<FamilyRelationBean.RecordBean>>() {
            @Override
            public void onSuccess(List<FamilyRelationBean.RecordBean> recordBeanList) {
             if(recordBeanList != null && iBindingInterface != null){
                 iBindingInterface.onSuccessGetRelation(recordBeanList);
             }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && iBindingInterface != null){
                    iBindingInterface.onFailedGetRelation(error);
                }
            }
        });
    }
    /**
     * Collects the three relation images in a fixed order (first, second, third) and sends them as
     * one list beside the parameter object. The list always holds three entries, because an
     * ArrayList also keeps null ones.
     */
    public void bindingCri(BindingCriParam param) {
        List<File> file = new ArrayList<>();
        file.add(param.getRelationImage());
        file.add(param.getRelationImageTwo());
        file.add(param.getRelationImageThere());
        CommonNetWorkManager.bindingCri(param, file,new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String o) {
                if (!TextUtils.isEmpty(o) && iBindingInterface != null) {
                    iBindingInterface.onSuccessBindind(o);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && iBindingInterface != null) {
                    iBindingInterface.onFailedBindind(error);
                }
            }
        });
    }
}
