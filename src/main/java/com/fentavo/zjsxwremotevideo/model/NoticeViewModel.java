/*
 * Fetches notice and banner lists through CommonNetWorkManager and hands them to the
 * INoticeInterface given at construction. Each public method starts one request and passes the
 * manager an anonymous callback, which screens the outcome before it reports. Both requests send
 * failures to the same onFailedGetList method, so the receiver cannot tell from that call alone
 * which request failed.
 */
package com.fentavo.zjsxwremotevideo.model;

import com.fentavo.zjsxwremotevideo.bean.BannerListBean;
import com.fentavo.zjsxwremotevideo.bean.NoticeListBean;
import com.fentavo.zjsxwremotevideo.navigator.INoticeInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager.ICommonNetWorkManagerCallBack;

import java.util.List;

/**
 * 公告接口处理类
 */
public class NoticeViewModel {

    /**
     * Receiver for every result; when it is null, results are dropped without notice.
     */
    private INoticeInterface iNoticeInterface;

    public NoticeViewModel(INoticeInterface iNoticeInterface) {
        this.iNoticeInterface = iNoticeInterface;
    }

    /**
     * 获取公告
     */
    public void findList() {
        CommonNetWorkManager.findList(new ICommonNetWorkManagerCallBack<List<NoticeListBean.BodyBean.ListBean>>() {
            @Override
            public void onSuccess(List<NoticeListBean.BodyBean.ListBean> listBeans) {
                // A null or empty list ends here with no callback, so the receiver sees neither
                // success nor failure for an empty notice list.
                if (listBeans == null || listBeans.size() == 0) { return; }
                if (iNoticeInterface != null) { iNoticeInterface.onSuccessGetList(listBeans); }
            }
            @Override
            public void onError(String error) {
                if (iNoticeInterface != null) { iNoticeInterface.onFailedGetList(error); }
            }
        });
    }

    /**
     * 获取banner
     */
    public void bannerList() {
        CommonNetWorkManager.bannerList(new ICommonNetWorkManagerCallBack<List<BannerListBean.BodyBean.DataBean>>() {
            @Override
            public void onSuccess(List<BannerListBean.BodyBean.DataBean> bodyBeans) {
                // The same empty-list rule as findList applies: no banners means no callback at
                // all.
                if (bodyBeans == null || bodyBeans.size() == 0) { return; }
                if (iNoticeInterface != null) { iNoticeInterface.onSuccessBannerList(bodyBeans); }
            }
            @Override
            public void onError(String error) {
                if (iNoticeInterface != null) { iNoticeInterface.onFailedGetList(error); }
            }
        });
    }

}
