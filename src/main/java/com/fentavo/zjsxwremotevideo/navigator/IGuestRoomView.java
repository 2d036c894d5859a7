/*
 * Declares the view callbacks for a guest's video room. Joining, entering, pushing, quitting,
 * ending the meeting and online checks each have their own method. Most of them pass only strings.
 * onGetFamilyIsSuccess is the exception, since it passes a GetFamilyIsEnter object.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.GetFamilyIsEnter;

public interface IGuestRoomView {
    void onJoinRoomSuccess(String s);

    void onJoinRoomFailed(String s);

    /**
     * The parameters are a string, an int and a string, in that order. onQuitRoomFailed takes only
     * an int and a string.
     */
    void onEnterRoomFailed(String s, int i, String string);

    void onEnterRoom();

    void onQuitRoomFailed(int i, String errorCode);

    void onQuitRoomSuccess();

    void onQuitPushSuccess();

    void onQuitPushFailed();

    void onPushSuccess();

    void onPushFailed();

    void onQuitMeetSuccess(String s);

    void onQuitMeetFailed(String s);

    void onGetFamilyIsSuccess(GetFamilyIsEnter data);
    void onGetFamilyIsFailed(String msg);

    /**
     * 监管云主动结束会议 成功
     */
    void onOverSuccess(String msg);

    void onOverFailed(String msg);

    void onOverRoomSuccess(String msg);

    void onOverRoomFailed(String msg);


    /**
     * 罪犯是在线
     */
    void onFamilyIsSuccess(String msg);
    void onFamilyIsFailed(String msg);
    void onCriJoinRoomSuccess(String s);
    void onCriJoinRoomFailed(String s);
}
