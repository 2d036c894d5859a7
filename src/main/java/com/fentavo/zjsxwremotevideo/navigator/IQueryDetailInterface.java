/*
 * Declares a callback pair for one apply record's detail. Failure passes a code string.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.QueryDetailBean;

/**
 *  查询详情的回调接口
 */

public interface IQueryDetailInterface {
    void onSuccess(QueryDetailBean.PhoneApplyBean phoneApplyBean);
    void onFailed(String code);
}
