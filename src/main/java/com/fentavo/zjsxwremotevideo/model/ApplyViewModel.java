/*
 * Submits applications and loads the data an application screen uses, such as durations, bound
 * records and meeting time, reporting each result through one IApplyInterface listener. Every
 * method issues one asynchronous CommonNetWorkManager call whose callback filters the result and
 * picks the listener method to call. The listener comes from setApplyNavigator, and most forwards
 * check it for null first.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.bean.TimeLongBean;
import com.fentavo.zjsxwremotevideo.navigator.IApplyInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.ApplyInfoParam;

import java.util.List;

public class ApplyViewModel {
    private IApplyInterface applyNavigator;

    public void setApplyNavigator(IApplyInterface applyNavigator) {
        this.applyNavigator = applyNavigator;
    }

    /**
     * This callback also receives a type string, and only "1" counts as success, then only with
     * non-empty data; any other type is reported as onFailed("", "2"). For example, type "1" with
     * data "ok" calls onSuccess("ok"), while type "0" calls onFailed("", "2") whatever the data.
     */
    public void apply(ApplyInfoParam applyInfoParam) {
        CommonNetWorkManager.apply(applyInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBacks<String>() {
            @Override
            public void onSuccess(String data,String type) {
                if (type.equals("1")){
                    if (!TextUtils.isEmpty(data) && applyNavigator != null) {
                        applyNavigator.onSuccess(data);
                    }

                }else {
                    applyNavigator.onFailed("","2");
                }
            }

            // Network errors use "1" as the second argument, which lets the listener tell them
            // apart from the "2" rejections above.
            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && applyNavigator != null) {
                    applyNavigator.onFailed(error,"1");
                }
            }
        });
    }
    /**
     * Uses a different endpoint with the single-result callback, so there is no type check and any
     * non-empty data counts as success.
     */
    public void zfapply(ApplyInfoParam applyInfoParam) {
        CommonNetWorkManager.applyzf(applyInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data) && applyNavigator != null) {
                    applyNavigator.onSuccess(data);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && applyNavigator != null) {
                    applyNavigator.onFailed(error,"1");
                }
            }
        });
    }
    /**
     * An empty list is dropped as well as a null one, so the listener hears nothing when no
     * durations come back.
     */
    public void getTimeLong(){
      CommonNetWorkManager.getTimeLong(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<TimeLongBean.RecordBean>>() {
          @Override
          public void onSuccess(List<TimeLongBean.RecordBean> time) {
              if (time != null && time.size()>0 &&applyNavigator != null){
                  applyNavigator.onSuccessTime(time);
              }
          }

          @Override
          public void onError(String error) {
            if (!TextUtils.isEmpty(error) &&applyNavigator != null){
                applyNavigator.onFailedTime(error);
            }
          }
      });
    }
    /**
     * A null list is reported through onFailedLoads with a fixed message, while an empty non-null
     * list still goes to onSuccessLoad. Network errors go to onFailedLoad instead.
     */
    public void getBindingCriList(String belongCode){
        CommonNetWorkManager.getBindingList(belongCode, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<BindingCriListBean.RecordBean>>() {
            @Override
            public void onSuccess(List<BindingCriListBean.RecordBean> list) {
                //未绑定在押人员时提示
                if (list != null) {
                    if (applyNavigator != null) {
                        applyNavigator.onSuccessLoad(list);
                    }
                } else {
                    applyNavigator.onFailedLoads("未绑定在押人员");
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && applyNavigator != null) {
                    applyNavigator.onFailedLoad(error);
                }
            }
        });
    }

    /**
     * Both outcomes are forwarded unchanged, without the null or empty checks the other methods
     * apply.
     */
    public void getMeetTime() {
        CommonNetWorkManager.meettime(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<ReceiverTimeBean.BodyBean>() {
            @Override
            public void onSuccess(ReceiverTimeBean.BodyBean timebean) {

                applyNavigator.onSuccessGetTime(timebean);
            }

            @Override
            public void onError(String error) {
                applyNavigator.onFailedGetTime(error);
            }
        });
    }


}
