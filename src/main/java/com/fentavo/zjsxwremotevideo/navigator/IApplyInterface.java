/*
 * Declares the callbacks for the apply screen. Submitting, loading bound persons, loading time
 * slots and loading the accepted time range each report through their own success and failure
 * methods.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.bean.TimeLongBean;

import java.util.List;

/**
 * 与申请相关的回调接口
 */

public interface IApplyInterface {
    void onSuccess(String message);
    /**
     * This is the only failure callback here that passes a code string before the message.
     */
    void onFailed(String code,String message);
    void onSuccessLoad(List<BindingCriListBean.RecordBean> bindingCriListBean);
    void onFailedLoad(String message);
    /**
     * It has the same signature as onFailedLoad and differs only by name, so an implementer must
     * handle both.
     */
    void onFailedLoads(String message);
    void onSuccessTime(List<TimeLongBean.RecordBean> timeLongBeans);
    void onFailedTime(String message);

    /**
     * 获取受理时段成功
     * @param bodyBean
     */
    void onSuccessGetTime(ReceiverTimeBean.BodyBean bodyBean);
    void onFailedGetTime(String message);
}
