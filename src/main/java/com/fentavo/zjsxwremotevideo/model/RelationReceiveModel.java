/*
 * Loads and deletes relation entries, passing the results to an IRelationListInterface set through
 * setiRelationListInterface. Each method gives CommonNetWorkManager an anonymous callback that
 * drops null results and empty messages and reports only when the listener is set. Loading takes a
 * member id and session; deletion takes a single user id.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.IRelationListInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager.ICommonNetWorkManagerCallBack;

import java.util.List;

/**
 * 关系人列表viewModel
 */
public class RelationReceiveModel {
    /**
     * Listener for both load and delete results; null until the setter is called.
     */
    private IRelationListInterface iRelationListInterface;

    public void setiRelationListInterface(IRelationListInterface iRelationListInterface) {
        this.iRelationListInterface = iRelationListInterface;
    }

    /**
     * 获取关系列表
     */
    public void getRelationList(String memberId,String session) {
        CommonNetWorkManager.relationList(memberId,session, new ICommonNetWorkManagerCallBack<List<RelationInfoBean>>() {
            @Override
            public void onSuccess(List<RelationInfoBean> bean) {
                // Only null is filtered here, so an empty list still reaches onSuccessLoads,
                // unlike NoticeViewModel, which drops empty lists.
                if (bean == null) {
                    return;
                }
                if (iRelationListInterface != null) {
                    iRelationListInterface.onSuccessLoads(bean);
                }
            }
            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) {
                    return;
                }
                if (iRelationListInterface != null) {
                    iRelationListInterface.onFailedLoad(error);
                }
            }
        });
    }

    /**
     * 删除列表
     */
    public void relationListDelete(String userId) {
        CommonNetWorkManager.relationListDelete(userId, new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                // Deletion success is signalled only by a non-empty response string, which is
                // passed on unchanged.
                if (TextUtils.isEmpty(bean)) {
                    return;
                }
                if (iRelationListInterface != null) {
                    iRelationListInterface.onSuccessDelete(bean);
                }
            }
            @Override
            public void onError(String error) {
                // An empty error message is swallowed, leaving the listener with neither
                // onSuccessDelete nor onFailedDelete.
                if (TextUtils.isEmpty(error) ) {
                    return;
                }
                if (iRelationListInterface != null) {
                    iRelationListInterface.onFailedDelete(error);
                }
            }
        });
    }
}
