package com.wh2007.conf.inter;

import app.draw.DrawTool;
import app.pages.DocInfo;

import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.expose.model.AudioDeviceGather;
import com.wh2007.expose.model.AudioInfo;
import com.wh2007.expose.model.PTZParam;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.expose.model.SoundCard;
import com.wh2007.expose.model.SubTitles;
import com.wh2007.expose.model.VideoCtrlInfo;
import com.wh2007.expose.model.VideoDevice;
import com.wh2007.fileshare.FileShare;
import com.wh2007.network.model.NetTestResult;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>会议室事件监听</p>
 * <p>所有会议室事件都通过此监听进行通知</p>
 */
public interface IConfEventListener {

    /**
     * <p>网络连接开始</p>
     */
    void onConnectStart();

    /**
     * <p>处理断开开始事件</p>
     */
    void onDisConnectStart();

    /**
     * <p>会议室已删除</p>
     */
    void onDeleteRoom();

    /**
     * <p>网络异常</p>
     * @param status 状态
     * @param errorCode 错误码
     * @param reconnectSeconds 重新尝试连接时间
     */
    void onNetworkError(short status, short errorCode, short reconnectSeconds);

    /**
     * <p>用户已被禁用</p>
     * @param status 状态
     */
    void onUserHasBeenForbidden(short status);

    /**
     * <p>用户已被删除</p>
     * @param status 状态
     * @param userId 被删除的用户ID
     */
    void onUserHasBeenDeleted(short status, long userId);

    /**
     * <p>服务器时间应答</p>
     * @param initTime 服务器时间
     */
    void onGetSrvTime(long initTime);

    /**
     * <p>用户正在排队</p>
     * @param userId 用户ID
     */
    void onUserWaiting(int aim, long userId, String localIP, boolean server);

    /**
     * <p>取消用户排队</p>
     */
    void onCancelWaiting();

    /**
     * <p>验证码变更</p>
     * @param oldCode 旧验证码
     * @param newCode 新验证码
     */
    void onRoomAuthCodeChange(int oldCode, int newCode);

    /**
     * <p>房间密码变更</p>
     */
    void onRoomPwdChange();

    /**
     * <p>管理员密码变更</p>
     */
    void onRoomAdminPwdChange();

    /**
     * <p>开会时长变更</p>
     * @param oldLen 旧时长
     * @param newLen 新时长
     */
    void onRoomEndTimeChange(long oldLen, long newLen);

    /**
     * <p>锁会议设置变更</p>
     * @param locked - 状态，true：锁定了，false：解锁了
     */
    void onRoomLockChange(boolean locked);

    /**
     * <p>会议室名称变更</p>
     * @param oldName 旧名称
     * @param newName 新名称
     */
    void onRoomNameChange(String oldName, String newName);

    /**
     * <p>会议类型变更</p>
     * @param oldType 旧类型
     * @param newType 新类型
     */
    void onRoomTypeChange(int oldType, int newType);

    /**
     * <p>开会时间变更</p>
     * @param oldTime 旧时间
     * @param newTime 新时间
     */
    void onRoomBeginTimeChange(long oldTime, long newTime);

    /**
     * <p>最大人数变更</p>
     * @param oldMax 旧值
     * @param newMax 新值
     */
    void onRoomMaxAttendersChange(int oldMax, int newMax);

    /**
     * <p>最大发言人数变更</p>
     * @param oldMax 旧值
     * @param newMax 新值
     */
    void onRoomMaxSpeakersChange(int oldMax, int newMax);

    /**
     * <p>收到聊天消息</p>
     * @param sender 发言人
     * @param receiver 接收者
     * @param isPrivate 单聊标识
     * @param msg 消息内容
     * @param type 消息类型
     * @param supported - 支持标识
     * @param sync - 同步标识
     * @param forbidden - 禁言标识，true：禁言，false：否
     * @param timestamp - 时间戳
     * @param extend - 扩展信息
     */
    void onRelayProtocolChatMsgInfo(long sender, long receiver, boolean isPrivate, String msg, int type, boolean supported, boolean sync, boolean forbidden, int timestamp, String extend);

    /**
     * <p>用户离开会议</p>
     * @param status 状态
     * @param userId 用户ID
     */
    void onLeaveConfRoom(short status, long userId, AttenderInfo attender);

    /**
     * <p>关闭会议应答</p>
     * @param result - 状态
     */
    void onStopConf(boolean result);

    /**
     * <p>强制用户退出会议通知</p>
     */
    void onRelayProtocolKickOut(long operator, long avoid, String reason);

    /**
     * <p>主动关闭会议</p>
     */
    void onRelayProtocolCloseConference(long avoid);

    /**
     * <p>修改用户昵称</p>
     * @param status 状态
     */
    void onUpdateNickName(short status, long avoid, String nick);

    /**
     * <p>同步权限变更</p>
     */
    void onSyncPrivilegeChange(int audience, int link);

    /**
     * <p>文档打开通知</p>
     * @param status 错误码
     * @param docInfo - 文档信息
     */
    void onCreateWhiteboard(short status, DocInfo docInfo);

    /**
     * <p>文档删除通知</p>
     * @param status 错误码
     * @param roomId 会议室ID
     * @param docId 文档ID
     */
    void onDeleteWhiteboard(short status, long roomId, long docId);

    /**
     * <p>音频开启通知</p>
     * @param status 状态
     */
    void onAudioStart(short status);
    /**
     * <p>音频关闭通知</p>
     */
    void onAudioClose(short status);
    /**
     * <p>音频模式重启通知</p>
     */
    void onAudioRestart(short status);

    /**
     * <p>用户认证</p>
     */
    void onAuthenticated(short status);

    /**
     * <p>获取用户私有同步数据通知</p>
     */
    void onDataSyncData(long attender, Map<String, String> data);

    /**
     * <p>远程打开摄像头应答</p>
     */
    void onCameraOpen(short status, int vlinkId, int vlinkIndex);

    /**
     * <p>远程关闭摄像头应答</p>
     */
    void onCameraDetach(short status, int vlinkId, int vlinkIndex);

    /**
     * <p>远程挂接摄像头应答</p>
     */
    void onCameraAttach(short status, int vlinkId, int vlinkIndex);

    /**
     * <p>白板加载完成</p>
     */
    void onLoadWhiteboardFinish(short status, long lec, String name);

    /**
     * <p>白板加载失败</p>
     */
    void onLoadWhiteboardFailed(short status, long lec, String name);

    /**
     * <p>保存屏幕共享标注应答</p>
     */
    void onSaveWelvoTiaMark(short status, String path);

    /**
     * <p>设置字幕</p>
     * @param status 状态
     * @param info - 字幕信息
     */
    void onSetSubTitles(short status, SubTitles info);

    /**
     * <p>屏幕共享异常</p>
     */
    void onWelvoTiaError(short status);

    /**
     * <p>获取会议室简要信息列表</p>
     * @param status 状态
     * @param reserved 保留项
     * @param infoList - 会议室信息列表
     */
    void onGetRoomAttrSimpleList(short status, int reserved, ArrayList<RoomAttribute> infoList);

    /**
     * <p>用户加入通知</p>
     * @param status 状态码
     * @param roomId 会议室ID
     * @param attender 用户信息
     */
    void onJoinConfRoom(short status, int roomId, long userId, AttenderInfo attender);

    /**
     * <p>更新房间属性及限制</p>
     * @param status 状态
     * @param flag 标识
     * @param roomId 场景ID
     * @param attr 新的场景属性
     */
    void onUpdateRoomAttr(short status, int flag, long roomId, RoomAttribute attr);

    /**
     * <p>用户属性变更</p>
     * @param userId 用户ID
     * @param attender 用户属性
     */
    void onUpdateAttenderInfo(long userId, AttenderInfo attender);

    /**
     * <p>会议室更新管理员</p>
     */
    void onUpdateRoomAdmin(int flag, long reserved);

    /**
     * <p>授予临时管理员</p>
     */
    void onGrantTemporaryAdmin(short status, long operator, long userId, boolean granted);

    /**
     * <p>媒体权限变更</p>
     * @param userId 用户ID
     * @param level 权限级别
     */
    void onMediaPrivilegeChange(int userId, int level);

    /**
     * The privilege callbacks from onMediaPrivilegeChange down pass the user id as an int, where
     * most other callbacks here use a long. Looking it up in a Long-keyed map such as
     * ConfRoomAdapter.getUserNames() with the int boxes it as Integer, so the lookup finds
     * nothing. Convert it to long first.
     */
    void onVideoPrivilegeChange(int userId, int level);
    void onChatPrivilegeChange(int userId, int level);
    void onBoardPrivilegeChange(int userId, int level);
    void onSSharePrivilegeChange(int userId, int level);
    void onRecordPrivilegeChange(int userId, int level);

    /**
     * <p>视频质量变更</p>
     */
    void onVideoQualityChange(int oldQuality, int newQuality);

    /**
     * <p>用户状态变更</p>
     */
    void onUpdateUserStatus(short status, long reserved, int roomId, int uid);

    /**
     * <p>设置用户角色</p>
     * @param status - 状态
     * @param roomId 群组ID
     * @param uid  用户ID
     * @param role 用户角色
     */
    void onUpdateUserIdentity(short status, long uid, int roomId, int role);

    /**
     * <p>获取屏幕共享标记</p>
     * @param userId 用户ID
     * @param mark 共享标记
     */
    void onRelayProtocolOnRemoteMark(long userId, DrawTool mark);

    /**
     * <p>结束屏幕共享标注</p>
     * @param userId 用户ID
     */
    void onRelayProtocolOnStopScrMark(long userId);
    /**
     * <p>拒绝共享桌面</p>
     * @param userId 用户ID
     */
    void onRelayProtocolRejectScrSharer(long userId);
    /**
     * <p>授权共享桌面</p>
     * @param userId 用户ID
     * @param share 共享标志，false-不共享，true-共享
     */
    void onRelayProtocolGrantScrSharer(long userId, boolean share);
    /**
     * <p>授权发言</p>
     * @param userId 用户ID
     */
    void onRelayProtocolGrantMakeASpeaker(long userId);
    /**
     * <p>请求屏幕共享标注</p>
     * @param share 共享标志
     */
    void onRelayProtocolRequestScrMark(boolean share);
    /**
     * <p>擦除屏幕共享标注</p>
     * @param userId 用户ID
     */
    void onRelayProtocolEraseScrMark(long userId, int markId);

    /**
     * <p>随机点名通知</p>
     * @param caller 发起人
     * @param callee 接收人
     * @param name 名称
     * @param time 时长
     * @param mute 是否静音
     */
    void onRelayProtocolRollCallRequest(long caller, long callee, String name, int time, int mute);

    /**
     * <p>点名结束</p>
     * @param inviter 发起人
     */
    void onRelayProtocolRollCallEnd(long inviter);

    /**
     * <p>获取音视频信息请求</p>
     * @param sender 发送人
     */
    void onRelayProtocolGetAVInfoReq(long sender);

    /**
     * <p>第三方PTZ参数</p>
     * @param uid - 用户id
     * @param iid -设备ID
     * @param port -串口 
     * @param param - 控制参数
     */
    void onRelayProtocolGetPTZParamRsp(long uid, byte iid, String port, PTZParam param);
    /**
     * <p>音频参数</p>
     * @param aim 操作对象
     * @param cardIn 麦克风设备
     * @param cardOut 扬声器设备
     * @param audio 音频参数
     */
    void onRelayProtocolGetAudioInfoRspEx(long aim, ArrayList<SoundCard> cardIn, ArrayList<SoundCard> cardOut, AudioInfo audio);

    /**
     * <p>视频参数</p>
     * @param aim 操作对象
     * @param capIn 采集设备
     * @param capOut 渲染设备
     * @param video 视频参数
     */
    void onRelayProtocolGetVideoInfoRspEx(long aim, ArrayList<VideoDevice> capIn, ArrayList<VideoDevice> capOut, VideoCtrlInfo video);

    /**
     * <p>音频设备</p>
     * @param card 设备
     */
    void onRelayProtocolGetAudioDeviceRsp(AudioDeviceGather card);
    /**
     * <p>设置视频信息</p>
     * @param sender 发送人
     * @param receiver 接收人
     */
    void onRelayProtocolSetVideoInfo(long sender, long receiver, int initStream);

    /**
     * <p>设置摄像头信息</p>
     * @param sender 操作对像
     * @param receiver 操作者
     */
    void onRelayProtocolSetCameraInfo(long sender, long receiver, byte initStream, int attenderUI, int screenUI);
    /**
     * <p>设置云台控制</p>
     * @param sender 操作对像
     * @param receiver 操作者
     * @param device 云台参数
     */
    void onRelayProtocolSetPTZControl(long sender, long receiver, byte resetStream, PTZParam device, int directCamera);

    /**
     * <p>第三方PTZ回复</p>
     */
    void onRelayProtocolSetPTZParamRsp(short status, long userId, byte deviceId, byte result);

    /**
     * <p>设置音频信息</p>
     * @param caller 发起人
     * @param callee 接收人
     */
    void onRelayProtocolSetAudioInfo(long caller, long callee, int currentSeq, int screenUI);

    /**
     * <p>视频请求应答</p>
     * @param status 状态
     * @param streamId 流ID
     * @param level 级别
     */
    void onQueryVideo(short status, long streamId, byte level);
    /**
     * <p>释放视频通知</p>
     * @param status 状态
     * @param aim 用户ID
     */
    void onReleaseVideo(short status, long aim, byte level);

    /**
     * <p>尝试设置发言人</p>
     */
    void onTryMakeASpeaker(short status, long operator, long userId);
    /**
     * <p>尝试取消发言人</p>
     */
    void onTryCancelSpeaker(short status, long operator, long userId);
    /**
     * <p>尝试设置共享桌面者</p>
     */
    void onTryMakeAScrSharer(short status, long operator, long userId, String extra);
    /**
     * <p>尝试取消共享桌面者</p>
     */
    void onTryCancelScrSharer(short status, long operator, long userId);
    /**
     * <p>尝试播放媒体文件</p>
     */
    void onTryPlayMediaFile(short status, long operator, long userId, String path);
    /**
     * <p>尝试停止播放媒体文件</p>
     */
    void onTryStopPlayMediaFile(short status, long operator, long userId);

    /**
     * <p>数据同步结果</p>
     */
    void onOperateDataSync(short status, long server, long sync, boolean needSync);

    /**
     * <p>更新文件共享列表</p>
     */
    void onUpdateListFileShare(short status, ArrayList<FileShare> sub, ArrayList<FileShare> base);
    /**
     * <p>下载文件开始</p>
     */
    void onFileShareDownload(short status, long fileShare);
    /**
     * <p>下载失败</p>
     */
    void onFileShareDownloadFailed(short status, long fileShare);
    /**
     * <p>下载结束</p>
     */
    void onFileShareDownloadFinish(short status, long fileShare);
    /**
     * <p>上传文件开始</p>
     */
    void onFileShareUpload(short status, long fileShare);
    /**
     * <p>上传失败</p>
     */
    void onFileShareUploadFailed(short status, long fileShare);
    /**
     * <p>上传结束</p>
     */
    void onFileShareUploadFinish(short status, long fileShare);
    /**
     * <p>删除上传列表</p>
     */
    void onFileShareRemoveUpload(short status, long fileShare);
    /**
     * <p>删除下载列表</p>
     */
    void onFileShareRemoveDownload(short status, long fileShare);

    /**
     * The result is a bare int, with no leading short status as most callbacks here have.
     */
    void onInnerTesting(int result);

    /**
     * <p>系统命令信息</p>
     */
    void onSysCmdInfo(long sender, String command);

    /**
     * The list has the same element type that NetStreamCallback.reportNetTest takes. The short
     * status comes first, as in the other responses.
     */
    void onNetTestResult(short status, ArrayList<NetTestResult> results);

    /**
     * <p>修改用户密码应答</p>
     */
    void onModifyLoginPwd(short status);
}
