/*
 * Declares the callbacks for adding a family relation and for loading the relation list. Each
 * outcome has its own method, and both failures pass only a message string.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.FamilyRelationBean;

import java.util.List;

public interface IAddRelationInterface {
    /**
     * 成功添加
     * @param message
     */
    void onSuccess(String message);

    /**
     * 添加失败
     * @param message
     */
    void onFailed(String message);

    /**
     * 关系列表获取成功
     * @param recordBeans
     */
    void onSuccessGetRelation(List<FamilyRelationBean.RecordBean> recordBeans);
    void onFailedGetRelation(String message);
}
