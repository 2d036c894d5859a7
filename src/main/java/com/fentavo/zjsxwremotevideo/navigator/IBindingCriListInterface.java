package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;

import java.util.List;

/**
 * Empty data goes to onFailedLoad and request errors go to onFailedLoads, so the two can be shown
 * differently.
 */
public interface IBindingCriListInterface {
    /**
     * 获取绑定人员列表成功
     * @param recordBeans
     */
    void onSuccessLoad(List<BindingCriListBean.RecordBean> recordBeans);
    /**
     * 获取绑定人员列表成功 数据为空
     * @param msg
     */
    void onFailedLoad(String msg);

    /**
     * 获取数据异常
     * @param msg
     */
    void onFailedLoads(String msg);
}
