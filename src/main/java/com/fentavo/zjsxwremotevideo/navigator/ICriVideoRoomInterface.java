/*
 * Declares a single success and failure callback pair for a meeting lookup that returns a
 * MeetingBean.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.MeetingBean;

/**
 * 监狱服务器创建会议
 */
public interface ICriVideoRoomInterface {
    void getInfoSueecss(MeetingBean meetingBean);
    void getInfoFailed(String message);
}
