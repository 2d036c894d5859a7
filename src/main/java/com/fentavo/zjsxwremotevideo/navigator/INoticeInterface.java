/*
 * Declares callbacks for the notice list and the banner list. Both lists arrive as typed bean
 * lists.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.BannerListBean;
import com.fentavo.zjsxwremotevideo.bean.NoticeListBean;

import java.util.List;

/**
 * 公用模块   获取外址 公告的回调接口
 */

public interface INoticeInterface {

    void onSuccessGetList(List<NoticeListBean.BodyBean.ListBean> listBean);
    void onFailedGetList(String msg);

    /**
     * The banner list has no failure method here, so a failed banner load has no callback in this
     * interface.
     */
    void onSuccessBannerList(List<BannerListBean.BodyBean.DataBean> dataBeans);
}
