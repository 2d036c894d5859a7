/*
 * Declares the contract a conference-room implementation offers the app. It covers commands that
 * act on the room and its attenders, video, audio, cameras, recording, whiteboards and the
 * WelvoTia methods, plus getters that read room, user and device state. Commands mostly return an
 * int whose meaning the interface leaves to the implementation, and a few return boolean or void.
 * Attenders and users are addressed by long ids throughout, and single video streams by a long id
 * plus a byte level. The interface itself enforces no call order.
 */
package com.wh2007.conf.inter;

import app.draw.DrawTool;
import app.pages.DocInfo;
import app.pages.PageCache;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.expose.model.PTZParam;
import com.wh2007.expose.model.RollCallInfo;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.expose.model.SubTitles;
import com.wh2007.fileshare.FileShare;
import com.wh2007.hardware.impl.CameraDataAdapter;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.inter.ITakePhotoCallback;
import com.wh2007.media.inter.IAudioShowListener;
import com.wh2007.media.videocore.RenderAdapter;
import com.wh2007.network.model.ServerIPInfo;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * <p>会议室适配器</p>
 */
public interface ConfRoomAdapter {

    /**
     * Returns an int, like most commands here; the interface defines no success or error values,
     * so callers depend on the implementation to interpret it.
     */
    int bindVideoView(int anId, int bnId, WHSurfaceView view);
    int selectCamera(int reserved);
    int setLayout(int layoutMode, int secondSet);
    int setSpeakerMode(int mode, int layout, int effect);
    int setVideoRect(int left, int right, int top, int bottom, int despined);

    /**
     * The video calls in this block take the attender's long id plus a byte level or stream.
     * requestVideo, releaseVideo, stopVideoStream and isVideoStreaming use the same pair, so a
     * caller keeps both values to address one stream.
     */
    int setVideoRequest(long attender, byte stream);
    int controlVideo(long attender, byte level, int remote);
    int setVideoParams(long attender, byte level, int quality, int remote, int lanLink);
    int controlPtz(long attender, byte level, PTZParam ptz);
    int setPtzParam(long attender, byte level, PTZParam ptz, int remote);
    int setMute(int audio, int video, boolean method);
    int sendTextTo(int server, String send);
    int sendData(int server, String send, String extra);
    int updateDevice(int change, String data, boolean dev, String id);
    int kickUser(long attender);
    int setUserRole(long attender, int audience);
    int setUserPrivilege(long attender, int audience, int kick);
    int renameUser(long attender, String nick, String reason);
    int setUserInfo(long attender, String nick, String id, String api);
    int setUserSpeaking(long attender, boolean env);
    int setUserAudio(long attender, boolean env, int data);

    /**
     * Returns a boolean directly, unlike the int results of the surrounding commands.
     */
    boolean checkPassword(long reserved, String path);

    int sendRelayPacket(DrawTool data);
    int sendMark(DrawTool mark);

    int uploadFile(File file);
    int loadConf(String msg);
    int sendSysCmd(String cmd);
    /**
     * startRecord, startRecordNamed and startRecordWithKey share a String first argument and a
     * trailing int avoid. They differ in how the user is passed: an int userId, a String userId,
     * or a users String plus a user String.
     */
    int startRecord(String link, int interactive, int userId, int avoid);
    int startRecordNamed(String link, int interactive, String userId, int avoid);
    int startRecordWithKey(String users, String user, String userId, int avoid);
    int connectServers(ArrayList<ServerIPInfo> server, long miss);
    int inviteUsers(boolean all, ArrayList<Long> attenders, int tag);
    /**
     * All ten arguments are positional, with several booleans and ints in a row, so a caller must
     * keep the exact order; a swapped boolean still compiles.
     */
    int joinConf(boolean restart, String live, int avoid, boolean filterActionParam, boolean store,
                 boolean eglContext, int lanLink, String findHiddenVideoListInTable,
                 long audioDevice, ArrayList<Long> uRls);

    int setAudioGain(int level, int count);
    int setVideoGain(int page, int title, int url);

    int stopVideoStream(long userId, byte level);
    void requestFloor(long userId);
    int requestVideo(long userId, byte level);
    int releaseVideo(long userId, byte level);
    void refreshUsers();

    @TargetApi(21)
    int startWelvoTia(Activity activity, int requestCode, int width, int height, int fps, int videoSize);
    @TargetApi(21)
    int pauseWelvoTia(int welvoTiaID);
    @TargetApi(21)
    int setWelvoTiaVideoSize(int welvoTiaVideoSize);
    @TargetApi(21)
    int continueWelvoTia();
    @TargetApi(21)
    int setWelvoTiaFps(int welvoTiaFps);
    @TargetApi(21)
    int stopWelvoTia();
    @TargetApi(21)
    int getWelvoTiaStatus();

    int startCamera(CameraInfo info);
    int startCameraForPreview(CameraInfo info);
    int setPreviewSize(int ts, int i);
    /**
     * takePhoto and takePhotoTimed take the same arguments, except that the timed form adds a long
     * microSeconds before the callback. Both receive an ITakePhotoCallback, so the photo can be
     * delivered through it separately from the int return.
     */
    int takePhoto(int ts, int type, boolean page, ITakePhotoCallback callback);
    int takePhotoTimed(int ts, int type, boolean page, long microSeconds, ITakePhotoCallback callback);
    int stopVideo(int ts);

    int saveWelvoTiaMark(String path, String name);

    int preloadWhiteboard(long docId);

    /**
     * <p>获取人员名称列表</p>
     */
    HashMap<Long, String> getUserNames();
    /**
     * <p>获取人员列表</p>
     */
    ArrayList<AttenderInfo> getAttenders();
    /**
     * <p>获取排队列表</p>
     */
    LinkedList<Long> getQueue();
    /**
     * <p>判断是否被锁定</p>
     */
    boolean isLocked();
    /**
     * <p>判断是否在录制</p>
     */
    boolean isRecording();
    /**
     * <p>获取字幕</p>
     */
    SubTitles getSubTitles();

    /**
     * <p>获取与会人数</p>
     */
    int getUserCount();

    int getVideoCount();

    int getMediaCount();

    /**
     * <p>获取指定摄像头的信息</p>
     */
    CameraInfo getCameraInfo(int action, int lastVideoCount);
    /**
     * <p>获取摄像头句柄</p>
     */
    CameraDataAdapter getCameraHandle(int reserved, int interval);

    /**
     * Takes latitude and longitude as doubles and returns nothing, so the caller gets no result
     * back.
     */
    void setLocation(double latitude, double longitude);

    /**
     * <p>获取摄像头个数</p>
     */
    int getCameraCount();
    /**
     * <p>获取扬声器个数</p>
     */
    int getSpeakerCount();

    /**
     * <p>设置用户布局</p>
     */
    void setUserLayout(long user, int type, ArrayList<Integer> cameraIndexList, int x, int y);
    /**
     * <p>启用或禁止音频</p>
     */
    void setAudioEnabled(boolean enabled);
    /**
     * <p>获取会议室连接状态</p>
     */
    boolean isConnected();
    /**
     * <p>获取与会者</p>
     */
    AttenderInfo getAttender(long userId);

    /**
     * <p>获取音视频布局模式</p>
     */
    int getLayoutMode();
    /**
     * <p>获取音视频状态</p>
     */
    int getMediaState();
    /**
     * <p>获取文档列表</p>
     */
    ArrayList<DocInfo> getWhiteboardPages();
    /**
     * <p>获取权限状态</p>
     */
    int getPrivilege();
    /**
     * <p>获取个人角色</p>
     */
    int getUserRole(long userId);
    /**
     * <p>获取静音状态</p>
     */
    int getSpeakerState();

    int setCameraPreset(int action, int lastFpsCount, int remote);
    int setCameraZoom(int remote, int action);
    int setVideoQuality(int index, int quality);
    int setAudioQuality(int index, int quality);

    /**
     * <p>打开音频</p>
     */
    int openAudio(long userId, int status);
    /**
     * <p>关闭音频</p>
     */
    int closeAudio();

    /**
     * enableAec takes a delay as its own argument; setAecDelay, getAecDelay and isAecDisabled are
     * separate calls that read or change AEC state.
     */
    int enableAec(int sampleRate, int channels, int delay, int level);
    int disableAec();

    int setEchoParam(int action, int speaker);
    void refreshState();
    void reset();

    /**
     * <p>生成封面</p>
     */
    void generateCover(String path);
    /**
     * <p>获取屏幕共享ID</p>
     */
    long getWelvoTiaID();
    /**
     * <p>取消封面生成</p>
     */
    void cancelCover();
    /**
     * <p>生成封面</p>
     */
    void generateCover(Bitmap thumb);
    /**
     * <p>生成封面</p>
     */
    void generateCover(int maxWidth);
    /**
     * <p>生成封面</p>
     */
    void generateCover(String path, int maxWidth, int maxHeight);
    /**
     * getCameraList and getCameraList2 both return ArrayList<CameraInfo>, and getFileShareList and
     * getFileShareSubList both return ArrayList<FileShare>. The interface does not say how the
     * lists in each pair differ.
     */
    ArrayList<CameraInfo> getCameraList();
    int getAecDelay();
    ArrayList<FileShare> getFileShareList();
    /**
     * Keyed by a long and a byte, the same shape as the attender-and-level pairs used for video
     * streams.
     */
    RenderAdapter getRenderAdapter(long reserved, byte lanIndex);
    WelvoTiaAdapter getWelvoTiaAdapter();
    int getVideoStatus();
    PageCache getWhiteboardAdapter(long fileId);
    boolean isAecDisabled();
    @TargetApi(21)
    boolean isWelvoTiaPausing();
    boolean isUserVideoOn(long userId);
    boolean isUserMuted(long userId);
    /**
     * Despite the on prefix, this is a command the caller invokes on the adapter, passing an int
     * result and an Intent.
     */
    @TargetApi(21)
    int onStartScreenRecord(int result, Intent reserved);
    /**
     * This overloads pauseWelvoTia(int). An implementation has to provide both forms.
     */
    @TargetApi(21)
    int pauseWelvoTia();
    /**
     * addAudioShowListener and removeAudioShowListener form a pair over IAudioShowListener; how
     * listeners are matched on removal is up to the implementation.
     */
    void addAudioShowListener(IAudioShowListener listener);
    void removeAudioShowListener(IAudioShowListener listener);
    int restartAudio();
    int setAecDelay(int delay);
    int setVideoStatus(int status);

    /**
     * <p>打开静音</p>
     */
    int muteUser(long userId);
    /**
     * unmuteUser pairs with muteUser, and cancelSpeaker pairs with makeSpeaker. Each takes one
     * long userId and returns an int.
     */
    int unmuteUser(long userId);
    int makeSpeaker(long userId);
    int cancelSpeaker(long userId);
    int cancelScrSharer(long userId);
    /**
     * <p>修改用户昵称</p>
     */
    int setUserNickName(long user, String nickName);
    /**
     * <p>设置用户视频</p>
     */
    int setUserVideo(long userId, boolean enabled);
    /**
     * Returns boolean, while the other set methods in this area return int, and takes a long
     * target plus a byte status.
     */
    boolean setVideoStream(long target, byte status);

    /**
     * <p>启用视频测试</p>
     */
    int enableVideoTest(long attender, boolean videoRecord);

    /**
     * <p>设置会议锁定</p>
     */
    int setRoomLock(boolean locked);

    // getter
    int getConfState();
    /**
     * Room-level getters take no arguments, while per-user getters such as getUserStatus,
     * getUserRole and isUserMuted take the user's long id.
     */
    String getConfName();
    String getConfSubject();
    int getUserStatus(long userId);
    long getConfId();
    long getHostId();
    int getNetworkState();
    int getSyncState();
    /**
     * Takes a long, while getPrivilege above takes no argument; both return an int privilege
     * value.
     */
    int getUserPrivilege(long reserved);
    HashMap<Long, RollCallInfo> getRollCalls();
    String getConfPassword();
    RoomAttribute getRoomAttribute();
    HashMap<String, String> getSettings();
    /**
     * <p>获取服务器时间</p>
     */
    long getServerTime();

    String getConfUrl();
    /**
     * Takes three ints, unlike the long-id-plus-byte-level pair that the other video calls use.
     */
    int setVideoLevel(int fileId, int deviceId, int i);
    boolean isVideoStreaming(long userId, byte level);
    boolean isUserSpeaking(long userId);
    int getSessionState();
    int getRoomStatus();
    boolean isAudioOpen();
    ArrayList<CameraInfo> getCameraList2();
    ArrayList<FileShare> getFileShareSubList();
    /**
     * Returns an ArrayList<Integer>, the same element type that setUserLayout accepts as
     * cameraIndexList.
     */
    ArrayList<Integer> getCameraIndexList(int mode, int index);
}
