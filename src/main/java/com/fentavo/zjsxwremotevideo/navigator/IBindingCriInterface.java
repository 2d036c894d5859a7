/*
 * Declares the callbacks for a binding request and for loading the relation list. Both binding
 * callbacks and both relation-loading failures pass a single string.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.FamilyRelationBean;

import java.util.List;

public interface IBindingCriInterface {
    /**
     * 绑定成功
     * @param msg
     */
    void onSuccessBindind(String msg);

    /**
     * 绑定失败
     * @param msg
     */
    void onFailedBindind(String msg);

    void onSuccessGetRelation(List<FamilyRelationBean.RecordBean> relations);
    void onFailedGetRelation(String msg);
}
