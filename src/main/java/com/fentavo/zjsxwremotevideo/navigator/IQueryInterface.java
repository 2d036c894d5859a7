/*
 * Declares callbacks for querying records and for cancelling one. Failure comes as a code or as
 * text.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.QueryInfoBean;

import java.util.List;

/**
 * 查询的回调接口
 */

public interface IQueryInterface {
    void onSuccess(List<QueryInfoBean.RecordBean> recordBeans);

    void onFailed(String code);
    void onFailedText(String text);

    void onCancelSuccess(String text);
}
