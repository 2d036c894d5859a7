/*
 * Fetches one notice's detail by id and passes it to an INoticeDetailInterface given at
 * construction.
 */
package com.fentavo.zjsxwremotevideo.model;

import com.fentavo.zjsxwremotevideo.bean.NoticeDetailBean;
import com.fentavo.zjsxwremotevideo.navigator.INoticeDetailInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;

public class NoticeDetailViewModel {
    private INoticeDetailInterface iNoticeDetailInterface;

    public NoticeDetailViewModel(INoticeDetailInterface iNoticeDetailInterface) {
        this.iNoticeDetailInterface = iNoticeDetailInterface;
    }

    /**
     * A null detail bean is dropped rather than reported as a failure.
     */
    public void findListDetail(String id) {
        CommonNetWorkManager.findListDetail(id, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<NoticeDetailBean.BodyBean.ListBean>() {
            @Override
            public void onSuccess(NoticeDetailBean.BodyBean.ListBean noticeListBeans) {
                if (noticeListBeans != null && iNoticeDetailInterface != null) {
                    iNoticeDetailInterface.onSuccessedGetDetail(noticeListBeans);
                }

            }

            // On error, the text is forwarded whenever a listener exists, with no emptiness check,
            // so even empty or null text is reported.
            @Override
            public void onError(String error) {
                if(iNoticeDetailInterface != null){
                    iNoticeDetailInterface.onFailedGetDetail(error);
                }
            }
        });
    }
}
