/*
 * Wraps the payment requests of CommonNetWorkManager: payment info for the regular and WeChat
 * flows, an order's pay state, the available denominations and a total amount. Each method passes
 * an anonymous callback that screens the result and hands it to the IPayInterface supplied at
 * construction. Null result objects and empty error strings are swallowed without notifying the
 * receiver. getTotalMoney and payState both report through getStateSuccess and getStateFailed, so
 * a receiver that uses both must track which request is outstanding.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.GetMoneyBean;
import com.fentavo.zjsxwremotevideo.bean.OrderWeChatPayResponse;
import com.fentavo.zjsxwremotevideo.bean.PayInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.IPayInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager.ICommonNetWorkManagerCallBack;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager.ICommonNetWorkManagerCallBacks;
import com.fentavo.zjsxwremotevideo.network.Param.PayInfoParam;

import java.util.List;

public class PayViewModel {
    /**
     * Receiver for every result this class passes on.
     */
    private IPayInterface iPayInterface;

    public PayViewModel(IPayInterface iPayInterface){
        this.iPayInterface = iPayInterface;
    }

    /**
     * 获取支付信息
     */
    public void payInfo(PayInfoParam param,String memberId,String session) {
        CommonNetWorkManager.payInfo(param, memberId,session,new ICommonNetWorkManagerCallBack<PayInfoBean>() {
            @Override
            public void onSuccess(PayInfoBean payInfoBean) {
                if (payInfoBean == null) { return; }
                if(iPayInterface != null) { iPayInterface.getInfoSuccess(payInfoBean); }
            }
            @Override
            public void onError(String error) {
                // A null or empty error message ends the callback, so the receiver gets no failure
                // notice in that case.
                if (TextUtils.isEmpty(error)) { return; }
                if(iPayInterface != null) { iPayInterface.getInfoFailed(error); }
            }
        });
    }

    /**
     * 查询订单支付状态信息
     */
    public void payState(String orderNo) {
        CommonNetWorkManager.payState(orderNo, new ICommonNetWorkManagerCallBack<Double>() {
            @Override
            public void onSuccess(Double state) {
                // The state is passed on without a check, so a null Double reaches the receiver as
                // null.
                if(iPayInterface != null) { iPayInterface.getStateSuccess(state); }
            }
            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                if(iPayInterface != null) { iPayInterface.getStateFailed(error); }
            }
        });
    }

    /**
     * 获取可用面额
     */
    public void getMoney() {
        CommonNetWorkManager.getMoney(new ICommonNetWorkManagerCallBacks<List<GetMoneyBean.MoneyBean>>() {
            @Override
            public void onSuccess(List<GetMoneyBean.MoneyBean> moneyBeanList,String money) {
                // The manager's two-argument callback carries a status string alongside the list,
                // and this exact message picks the failure branch before the list is looked at.
                // For example, a null list with any other message falls through to the 获取面额为空！
                // branch.
                if (money.equals("面额获取失败！")){
                    iPayInterface.getMoneyFaileds("面额获取失败！");
                }else if (moneyBeanList != null && moneyBeanList.size() > 0){
                    if (iPayInterface != null) { iPayInterface.getMoneySuccess(moneyBeanList); }
                }else {
                    iPayInterface.getMoneyFaileds("获取面额为空！");
                }

            }

            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                // Request-level errors go to getMoneyFailed, a different method from the
                // getMoneyFaileds used for the status and empty cases above.
                if(iPayInterface != null) { iPayInterface.getMoneyFailed(error); }
            }
        });
    }

    /**
     * 查询总金额
     */
    public void getTotalMoney(String date) {
        CommonNetWorkManager.queryMoney(date, new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                if (TextUtils.isEmpty(bean)) { return; }
                // The returned text is parsed with Double.valueOf, so "12.5" arrives as 12.5
                // through the same getStateSuccess that payState uses. Text that is not numeric
                // throws NumberFormatException here.
                if(iPayInterface != null) { iPayInterface.getStateSuccess(Double.valueOf(bean)); }
            }
            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                if(iPayInterface != null) { iPayInterface.getStateFailed(error); }
            }
        });
    }

    /**
     * 获取微信支付相关信息
     */
    public void payWxInfo(PayInfoParam param,String memberId,String session) {
        CommonNetWorkManager.payWxInfo(param, memberId,session,new ICommonNetWorkManagerCallBack<OrderWeChatPayResponse>() {
            @Override
            public void onSuccess(OrderWeChatPayResponse orderWeChatPayResponse) {
                if (orderWeChatPayResponse == null) { return; }
                if(iPayInterface != null) { iPayInterface.getInfoWxSuccess(orderWeChatPayResponse); }
            }
            @Override
            public void onError(String error) {
                if (TextUtils.isEmpty(error)) { return; }
                // WeChat failures share getInfoFailed with payInfo.
                if(iPayInterface != null) { iPayInterface.getInfoFailed(error); }
            }
        });
    }

}
