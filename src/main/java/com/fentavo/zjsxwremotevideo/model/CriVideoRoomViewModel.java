/*
 * Builds a join request for a video meeting and passes the returned MeetingBean or the error text
 * to an ICriVideoRoomInterface given at construction. Through openType, the caller chooses whether
 * the request carries identity data from an account bean or a given number.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.MeetingBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.JoinMeetingParam;

public class CriVideoRoomViewModel {
    private ICriVideoRoomInterface criVideoRoomInterface;

    public CriVideoRoomViewModel(ICriVideoRoomInterface criVideoRoomInterface) {
        this.criVideoRoomInterface = criVideoRoomInterface;
    }

    /**
     * openType 1 copies the account's idCard and tel and sets type "1". openType 2 sends certNo as
     * the user number with type "2". Any other value sends a JoinMeetingParam with none of these
     * fields set.
     */
    public void getMeetingInfo(PersonInfoBean.BodyBean.AccountBean accountBean, int openType, String certNo) {
        JoinMeetingParam joinMeetingParam = new JoinMeetingParam();
        if (openType == 1) {
            // Any exception while copying the account fields, such as one caused by a null
            // accountBean, is caught, and the request is still sent with whatever was set before
            // it.
            try {
                joinMeetingParam.setCertNo(accountBean.getIdCard());
                joinMeetingParam.setPhone(accountBean.getTel());
                joinMeetingParam.setType("1");
            } catch (Exception ex) {

            }
        } else if (openType == 2) {
            joinMeetingParam.setUserNo(certNo);
            joinMeetingParam.setType("2");
        }
        CommonNetWorkManager.joinMeeting(joinMeetingParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<MeetingBean>() {
            @Override
            public void onSuccess(MeetingBean meetingBean) {
                if (meetingBean != null && criVideoRoomInterface != null) {
                    criVideoRoomInterface.getInfoSueecss(meetingBean);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error) && criVideoRoomInterface != null) {
                    criVideoRoomInterface.getInfoFailed(error);
                }
            }
        });
    }

}
