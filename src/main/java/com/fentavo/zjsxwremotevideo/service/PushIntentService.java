package com.fentavo.zjsxwremotevideo.service;

import android.content.Context;

import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.RoomInfoBean;
import com.fentavo.zjsxwremotevideo.ui.activity.VideoRoomActivity;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

/**
 * The push SDK's service: the client id it gives is the fcid the logins send, and a call pushed by the
 * backend (a RoomInfoBean, isCall 1) rings as VideoRoomActivity's incoming call (type 3).
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        XwVideoApp.fcid = clientid;
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        RoomInfoBean bean = new Gson().fromJson(new String(msg.getPayload(), StandardCharsets.UTF_8), RoomInfoBean.class);
        if (bean.getIsCall() == 1) {
            VideoRoomActivity.newInstance(this, bean, 3);
        }
    }
}
