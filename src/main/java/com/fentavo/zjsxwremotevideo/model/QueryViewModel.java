/*
 * Loads appointment records, loads one order's details and cancels an order, passing each outcome
 * to one of two listeners that are set through setters. query and cancelDetail report to the
 * IQueryInterface, and queryDetail reports to the IQueryDetailInterface, so the matching setter
 * has to be called before its request completes. An empty record list is turned into a text
 * message rather than being treated as an error.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.QueryDetailBean;
import com.fentavo.zjsxwremotevideo.bean.QueryInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.IQueryDetailInterface;
import com.fentavo.zjsxwremotevideo.navigator.IQueryInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager.ICommonNetWorkManagerCallBack;
import com.fentavo.zjsxwremotevideo.network.Param.QueryParam;

import java.util.List;

public class QueryViewModel {
    /**
     * Receives the results of query and cancelDetail.
     */
    private IQueryInterface queryNavigator;
    /**
     * Receives only the results of queryDetail.
     */
    private IQueryDetailInterface iQueryDetailInterface;

    public void setQueryNavigator(IQueryInterface queryable) {
        this.queryNavigator = queryable;
    }

    public void setiQueryDetailInterface(IQueryDetailInterface iQueryDetailInterface) {
        this.iQueryDetailInterface = iQueryDetailInterface;
    }

    /**
     * 获取预约记录
     */
    public void query(QueryParam queryInfoParam) {
        CommonNetWorkManager.query(queryInfoParam, new ICommonNetWorkManagerCallBack<List<QueryInfoBean.RecordBean>>() {
            @Override
            public void onSuccess(List<QueryInfoBean.RecordBean> recordBeans) {
                // A null or empty list becomes the fixed message 当前没有预约记录 sent through
                // onFailedText, instead of onSuccess with an empty list.
                if (recordBeans == null || recordBeans.size() == 0){
                    queryNavigator.onFailedText("当前没有预约记录");
                    return;
                }
                if (queryNavigator != null) { queryNavigator.onSuccess(recordBeans); }
            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                if (queryNavigator != null) { queryNavigator.onFailed(error); }
            }
        });
    }

    /**
     * 获取详情信息
     */
    public void queryDetail(String orderNo,String memberId) {
        CommonNetWorkManager.queryDetail(orderNo,memberId, new ICommonNetWorkManagerCallBack<QueryDetailBean.PhoneApplyBean>() {
            @Override
            public void onSuccess(QueryDetailBean.PhoneApplyBean bean) {
                // A null detail bean ends the callback without notifying the listener.
                if (bean == null) { return; }
                if (iQueryDetailInterface != null) { iQueryDetailInterface.onSuccess(bean); }
            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                if (iQueryDetailInterface != null) { iQueryDetailInterface.onFailed(error); }
            }
        });

    }

    /**
     * 取消订单
     */
    public void cancelDetail(String orderNo) {
        CommonNetWorkManager.cancelDetail(orderNo, new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                if (TextUtils.isEmpty(bean)) { return; }
                // A successful cancel is reported with the server's string; an empty string
                // produces no callback.
                queryNavigator.onCancelSuccess(bean);
            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                // Cancel errors share onFailed with query errors.
                queryNavigator.onFailed(error);
            }
        });

    }
}
