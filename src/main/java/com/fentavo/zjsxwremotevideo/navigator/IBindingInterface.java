/*
 * Declares the callbacks for looking up a person's info. A failure arrives either as a code or as
 * text, through two separate methods.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.SearchCriInfoBean;

/**
 *  绑定界面的接口
 */
public interface IBindingInterface {
    void onSuccessGetCriInfo(SearchCriInfoBean.RecordBean data);

    void onFailedGetCriInfo(String code);

    void onFailedGetCriInfoText(String text);
}
