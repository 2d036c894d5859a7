/*
 * Relays video meeting room actions between a view and the server. Each public method issues one
 * request through a static CommonNetWorkManager call and passes a callback that forwards the
 * outcome to the matching IGuestRoomView method. The only state in use is the view given to the
 * constructor, and no order between calls is enforced here. Replies that are empty strings or null
 * objects are dropped without telling the view.
 */
package com.fentavo.zjsxwremotevideo.present;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.GetFamilyIsEnter;
import com.fentavo.zjsxwremotevideo.navigator.IGuestRoomView;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.QuitMeetParam;

public class JoinRoomHelper {
    private static final String TAG = "JoinRoomHelper";
    private IGuestRoomView roomView;

    private long streamChannelID;

    /**
     * The view may be null for quitMeet, criOverRoom and the two join methods, which check it.
     * familyIsEnter, getFamilyIsEnter and criOverMeet call it directly.
     */
    public JoinRoomHelper(IGuestRoomView roomView) {
        this.roomView = roomView;
    }

    public void quitMeet(QuitMeetParam param){
        // The server text goes to onQuitMeetSuccess or onQuitMeetFailed. A null or empty reply is
        // ignored, so in that case the view hears nothing at all.
        CommonNetWorkManager.quitMeet(param, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if(!TextUtils.isEmpty(s)){
                    if(roomView != null){
                        roomView.onQuitMeetSuccess(s);
                    }
                }
            }

            @Override
            public void onError(String s) {
                if(!TextUtils.isEmpty(s)){
                    if(roomView != null){
                        roomView.onQuitMeetFailed(s);
                    }
                }
            }
        });
    }

    /*
    * 服刑人员结束视频会见
    * */
    public void criOverRoom(String verifyId, int callType){
        // The manager takes callType first and then verifyId, the reverse of this method's own
        // parameter order.
        CommonNetWorkManager.criOverRoom(callType, verifyId, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if(!TextUtils.isEmpty(s)){
                    if(roomView != null){
                        roomView.onOverRoomSuccess(s);
                    }
                }
            }

            @Override
            public void onError(String s) {
                if(!TextUtils.isEmpty(s)){
                    if(roomView != null){
                        roomView.onOverRoomFailed(s);
                    }
                }
            }
        });
    }

    // 家属加入房间
    public void famJoinRoom(String verifyId){
        // Success goes to onJoinRoomSuccess and errors go to onJoinRoomFailed, in both cases only
        // for non-empty text.
        CommonNetWorkManager.familyEnterRoom(verifyId, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if(!TextUtils.isEmpty(s)){
                    if(roomView != null){
                        roomView.onJoinRoomSuccess(s);
                    }
                }
            }

            @Override
            public void onError(String s) {
                if(!TextUtils.isEmpty(s)){
                    if(roomView != null){
                        roomView.onJoinRoomFailed(s);
                    }
                }
            }
        });
    }

    // 服刑人员
    public void criJoinRoom(String verifyId){
        // Same flow as famJoinRoom, but it goes through criEnterRoom and the view's onCriJoinRoom
        // callbacks.
        CommonNetWorkManager.criEnterRoom(verifyId, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if(!TextUtils.isEmpty(s)){
                    if(roomView != null){
                        roomView.onCriJoinRoomSuccess(s);
                    }
                }
            }

            @Override
            public void onError(String s) {
                if(!TextUtils.isEmpty(s)){
                    if(roomView != null){
                        roomView.onCriJoinRoomFailed(s);
                    }
                }
            }
        });
    }

    /*
    * 家属是否已经进入会见
    * */
    public void familyIsEnter(String videoURL){
        // Checks once, by videoURL, whether the family has entered. The reply stays a raw string
        // for the view to interpret.
        CommonNetWorkManager.getFamilyIsEnter(videoURL, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if(!TextUtils.isEmpty(s)){
                    // roomView is used here without a null check, so it must be set before this
                    // reply arrives.
                    roomView.onFamilyIsSuccess(s);
                }
            }

            @Override
            public void onError(String s) {
                if(!TextUtils.isEmpty(s)){
                    roomView.onFamilyIsFailed(s);
                }
            }
        });
    }

    /*
    * 视频会见过程中查询
    * */
    public void getFamilyIsEnter(String videoUrl){
        // Unlike familyIsEnter, this callback is typed to GetFamilyIsEnter. Success delivers a
        // parsed object and only a null object is dropped, while errors still arrive as text.
        CommonNetWorkManager.getSearchFamilyIsEnter(videoUrl, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<GetFamilyIsEnter>() {
            @Override
            public void onSuccess(GetFamilyIsEnter getFamilyIsEnter) {
                if(getFamilyIsEnter != null){
                    roomView.onGetFamilyIsSuccess(getFamilyIsEnter);
                }
            }

            @Override
            public void onError(String s) {
                if(!TextUtils.isEmpty(s)){
                    roomView.onGetFamilyIsFailed(s);
                }
            }
        });
    }

    /*
    * 服刑人员结束视频会见
    * */
    public void criOverMeet(String verifyId){
        // Ends the meeting through criOverMeet with only the verify id, whereas criOverRoom also
        // sends a call type. Results go to onOverSuccess and onOverFailed.
        CommonNetWorkManager.criOverMeet(verifyId, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if(!TextUtils.isEmpty(s)){
                    // As in the two query methods, roomView must be non-null when either callback
                    // runs.
                    roomView.onOverSuccess(s);
                }
            }

            @Override
            public void onError(String s) {
                if(!TextUtils.isEmpty(s)){
                    roomView.onOverFailed(s);
                }
            }
        });
    }


}
