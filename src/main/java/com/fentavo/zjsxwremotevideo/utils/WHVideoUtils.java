/*
 * Starts another app's activity by its explicit component in a new task. The target room's
 * address, user name, credentials, port and room id are passed as Bundle extras. Any exception,
 * such as a missing target app or a room id that is not a number, is logged and nothing else
 * happens.
 */
package com.fentavo.zjsxwremotevideo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fentavo.zjsxwremotevideo.bean.JoinRoomBean;

/**
 * 启动外部视频应用并加入房间
 */

public class WHVideoUtils {
    public static void joinRoom(JoinRoomBean appMeetingRoom, Context mContext, String sdkVersion) {
        try {
            Intent i = new Intent();
            // "1" and "2" set the same target in two ways. Any other value leaves the intent with
            // no target, so startActivity throws and the catch below handles it.
            if ("1".equals(sdkVersion)) {
                //第一个参数为调用对象的包名、第二个参数为要启动的activity
                i.setComponent(new ComponentName("com.xunwei.yuanchenghuijian", "com.xunwei.webview0810.activity.XWWebActivity"));
            } else if ("2".equals(sdkVersion)) {
                i.setClassName("com.xunwei.yuanchenghuijian", "com.xunwei.webview0810.activity.XWWebActivity");
            }
            // The flag is needed because mContext may not be an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("addr", appMeetingRoom.getAddr() + ":" + 6501 + ":" + 6501);
            bundle.putString("username", appMeetingRoom.getUsername());
            bundle.putString("password", "PASSWORD_PLACEHOLDER");
            bundle.putString("roompassword", "PASSWORD_PLACEHOLDER");
            bundle.putString("port", "13000");
            // A roomID that is not a number makes parseInt throw, so no activity is started.
            bundle.putInt("roomID", Integer.parseInt(appMeetingRoom.getRoomID()));
            i.putExtras(bundle);
            mContext.startActivity(i);
        } catch (Exception e) {
            Log.e("Main", "e---" + e.toString());
        }
    }

}
