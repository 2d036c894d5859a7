/*
 * Sends family-relation requests through CommonNetWorkManager and relays their outcomes to an
 * IAddRelationInterface listener. Each method starts an asynchronous call with an anonymous
 * callback that checks both the result and the listener before forwarding. Results that arrive
 * while no listener is set are dropped without notice, so setiAddRelationInterface should be
 * called before either request.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.zjsxwremotevideo.navigator.IAddRelationInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.AddRelationParam;

import java.io.File;
import java.util.List;

public class AddRelationModel {
    private IAddRelationInterface iAddRelationInterface;

    public void setiAddRelationInterface(IAddRelationInterface iAddRelationInterface) {
        this.iAddRelationInterface = iAddRelationInterface;
    }

    /**
     * Passes the parameter object and the six files to the network layer in the same positional
     * order. A success or error whose string is empty or null is not forwarded.
     */
    public void relationListAdd(AddRelationParam addRelationParam,File file,File file1,File file2,File file3,File file4,File file5){
        CommonNetWorkManager.relationListAdd(addRelationParam,file,file1,file2,file3,file4,file5, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
               if (!TextUtils.isEmpty(s)&&iAddRelationInterface != null){
                   iAddRelationInterface.onSuccess(s);
               }
            }

            @Override
            public void onError(String s) {
                if (!TextUtils.isEmpty(s)&&iAddRelationInterface != null){
                    iAddRelationInterface.onFailed(s);
                }
            }
        });
    }

    /**
     * Loads the list of relation kinds. A null list is dropped, but an empty non-null list still
     * reaches onSuccessGetRelation.
     */
    public void getFamilyRelation() {
        CommonNetWorkManager.getFamilyRelationList(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<FamilyRelationBean.RecordBean>>() {
            @Override
            public void onSuccess(List<FamilyRelationBean.RecordBean> recordBeanList) {
                if(recordBeanList != null && iAddRelationInterface != null){
                    iAddRelationInterface.onSuccessGetRelation(recordBeanList);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && iAddRelationInterface != null){
                    iAddRelationInterface.onFailedGetRelation(error);
                }
            }
        });
    }

    public void AddRelationModel() {}
}
