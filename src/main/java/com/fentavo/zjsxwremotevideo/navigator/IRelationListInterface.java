/*
 * Declares callbacks for loading the relation list and for deleting an entry from it.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;

import java.util.List;

public interface IRelationListInterface {
    void onSuccessLoads(List<RelationInfoBean> recordBeans);

    void onFailedLoad(String msg);

    void onSuccessDelete(String msg);
    void onFailedDelete(String msg);
}
