/*
 * Declares a callback pair for a notice detail. Success delivers a single ListBean, and failure
 * delivers a message.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.NoticeDetailBean;

/**
 *公告详情的回调接口
 */

public interface INoticeDetailInterface {
    void onSuccessedGetDetail(NoticeDetailBean.BodyBean.ListBean listBean);
    void onFailedGetDetail(String msg);
}
