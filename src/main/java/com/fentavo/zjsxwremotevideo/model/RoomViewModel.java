/*
 * Sends photos, uploads images and clears data for a room, reporting each result as a
 * boolean-plus-message pair to the IRoomInterface given at construction. modifyPhoto and uploadImg
 * both report through onSendState, and clear reports through its own clear callback. Error strings
 * are passed on even when they are empty.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.navigator.IRoomInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager.ICommonNetWorkManagerCallBack;

import java.io.File;

/**
 * 房间ViewModel
 */
public class RoomViewModel {

    private IRoomInterface iRoomInterface;

    public RoomViewModel(IRoomInterface iRoomInterface) {
        this.iRoomInterface = iRoomInterface;
    }

    /**
     * 发送图片消息
     */
    public void modifyPhoto(String account, String type, String memberId, File photo) {
        CommonNetWorkManager.transmitPhoto(account, type, memberId, photo, new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // An empty success string gives no callback here, while uploadImg below passes on
                // any success string, empty or not.
                if (TextUtils.isEmpty(s)) { return; }
                iRoomInterface.onSendState(true, s);
            }

            @Override
            public void onError(String error) {
                // Errors are passed on with false and no emptiness check, so a null or empty
                // message still reaches the receiver.
                iRoomInterface.onSendState(false, error);
            }
        });
    }

    /**
     * 上传图片
     */
    public void uploadImg(String memberId, String session, File photo) {
        CommonNetWorkManager.uploadImg(memberId, session, photo, new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) { iRoomInterface.onSendState(true,s);}

            @Override
            public void onError(String error) {
                iRoomInterface.onSendState(false, error);
            }
        });
    }

    //清除接口
    public void clear(String account, String userId) {
        CommonNetWorkManager.clear(account, userId, new ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The same rule as modifyPhoto applies: empty success text is dropped, and errors
                // are always reported with false.
                if (TextUtils.isEmpty(s)) { return; }
                iRoomInterface.clear(true, s);
            }

            @Override
            public void onError(String error) {
                iRoomInterface.clear(false, error);
            }
        });
    }

}
