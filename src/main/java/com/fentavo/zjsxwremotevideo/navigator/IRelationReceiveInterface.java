/*
 * Declares a single callback that delivers loaded relation data. No failure method is declared.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;

import java.util.List;

/**
 * 获取到数据的接口回调
 */

public interface IRelationReceiveInterface {
    void onSuccessReceive(List<RelationInfoBean> recordBeans);
}
