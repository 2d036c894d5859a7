/*
 * Declares payment callbacks for fetching pay info, checking the order state, loading amounts and
 * fetching WeChat pay info.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.GetMoneyBean;
import com.fentavo.zjsxwremotevideo.bean.OrderWeChatPayResponse;
import com.fentavo.zjsxwremotevideo.bean.PayInfoBean;

import java.util.List;

public interface IPayInterface {

    void getInfoSuccess(PayInfoBean infoBean);

    void getInfoFailed(String message);

    /**
     * Despite the parameter name, the state result is passed as a Double, not a string.
     */
    void getStateSuccess(Double message);
    void getStateFailed(String message);

    void getMoneySuccess(List<GetMoneyBean.MoneyBean> moneyBeans);

    void getMoneyFailed(String message);
    /**
     * It has the same signature as getMoneyFailed, and the two differ only by the trailing s.
     */
    void getMoneyFaileds(String message);

    /**
     * 微信支付信息
     * @param orderWeChatPayResponse
     */
    void getInfoWxSuccess(OrderWeChatPayResponse orderWeChatPayResponse);
}
