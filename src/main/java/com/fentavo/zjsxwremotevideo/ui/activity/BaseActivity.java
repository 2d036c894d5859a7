package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import app.draw.DrawTool;
import app.pages.DocInfo;

import com.wh2007.conf.impl.ConfManager;
import com.wh2007.conf.inter.IConfEventListener;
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
 * Base of the conference screens (Main, Room, VideoRoom, CriVideoRoom, GuidePage): receives the SDK's
 * events. It registers itself with ConfManager as the event listener when it is created and whenever it
 * comes to the front, so the screen in front gets the events. Every event is a no-op here; subclasses
 * override what they handle. The whiteboard / remote mark / video info events are left to every subclass.
 */
public abstract class BaseActivity extends BasePtActivity implements IConfEventListener {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfManager.getInstance().setEventListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConfManager.getInstance().setEventListener(this);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    /** Starts cls with the bundle as its extras. */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // ---- IConfEventListener ----
    @Override
    public void onConnectStart() {
    }

    @Override
    public void onDisConnectStart() {
    }

    @Override
    public void onDeleteRoom() {
    }

    @Override
    public void onNetworkError(short status, short errorCode, short reconnectSeconds) {
    }

    @Override
    public void onUserHasBeenForbidden(short status) {
    }

    @Override
    public void onUserHasBeenDeleted(short status, long userId) {
    }

    @Override
    public void onGetSrvTime(long initTime) {
    }

    @Override
    public void onUserWaiting(int aim, long userId, String localIP, boolean server) {
    }

    @Override
    public void onCancelWaiting() {
    }

    @Override
    public void onRoomAuthCodeChange(int oldCode, int newCode) {
    }

    @Override
    public void onRoomPwdChange() {
    }

    @Override
    public void onRoomAdminPwdChange() {
    }

    @Override
    public void onRoomEndTimeChange(long oldLen, long newLen) {
    }

    @Override
    public void onRoomLockChange(boolean locked) {
    }

    @Override
    public void onRoomNameChange(String oldName, String newName) {
    }

    @Override
    public void onRoomTypeChange(int oldType, int newType) {
    }

    @Override
    public void onRoomBeginTimeChange(long oldTime, long newTime) {
    }

    @Override
    public void onRoomMaxAttendersChange(int oldMax, int newMax) {
    }

    @Override
    public void onRoomMaxSpeakersChange(int oldMax, int newMax) {
    }

    @Override
    public void onRelayProtocolChatMsgInfo(long sender, long receiver, boolean isPrivate, String msg, int type, boolean supported, boolean sync, boolean forbidden, int timestamp, String extend) {
    }

    @Override
    public void onLeaveConfRoom(short status, long userId, AttenderInfo attender) {
    }

    @Override
    public void onStopConf(boolean result) {
    }

    @Override
    public void onRelayProtocolKickOut(long operator, long avoid, String reason) {
    }

    @Override
    public void onRelayProtocolCloseConference(long avoid) {
    }

    @Override
    public void onUpdateNickName(short status, long avoid, String nick) {
    }

    @Override
    public void onSyncPrivilegeChange(int audience, int link) {
    }

    @Override
    public abstract void onCreateWhiteboard(short status, DocInfo docInfo);

    @Override
    public void onDeleteWhiteboard(short status, long roomId, long docId) {
    }

    @Override
    public void onAudioStart(short status) {
    }

    @Override
    public void onAudioClose(short status) {
    }

    @Override
    public void onAudioRestart(short status) {
    }

    @Override
    public void onAuthenticated(short status) {
    }

    @Override
    public void onDataSyncData(long attender, Map<String, String> data) {
    }

    @Override
    public void onCameraOpen(short status, int vlinkId, int vlinkIndex) {
    }

    @Override
    public void onCameraDetach(short status, int vlinkId, int vlinkIndex) {
    }

    @Override
    public void onCameraAttach(short status, int vlinkId, int vlinkIndex) {
    }

    @Override
    public void onLoadWhiteboardFinish(short status, long lec, String name) {
    }

    @Override
    public void onLoadWhiteboardFailed(short status, long lec, String name) {
    }

    @Override
    public void onSaveWelvoTiaMark(short status, String path) {
    }

    @Override
    public void onSetSubTitles(short status, SubTitles info) {
    }

    @Override
    public void onWelvoTiaError(short status) {
    }

    @Override
    public void onGetRoomAttrSimpleList(short status, int reserved, ArrayList<RoomAttribute> infoList) {
    }

    @Override
    public void onJoinConfRoom(short status, int roomId, long userId, AttenderInfo attender) {
    }

    @Override
    public void onUpdateRoomAttr(short status, int flag, long roomId, RoomAttribute attr) {
    }

    @Override
    public void onUpdateAttenderInfo(long userId, AttenderInfo attender) {
    }

    @Override
    public void onUpdateRoomAdmin(int flag, long reserved) {
    }

    @Override
    public void onGrantTemporaryAdmin(short status, long operator, long userId, boolean granted) {
    }

    @Override
    public void onMediaPrivilegeChange(int userId, int level) {
    }

    @Override
    public void onVideoPrivilegeChange(int userId, int level) {
    }

    @Override
    public void onChatPrivilegeChange(int userId, int level) {
    }

    @Override
    public void onBoardPrivilegeChange(int userId, int level) {
    }

    @Override
    public void onSSharePrivilegeChange(int userId, int level) {
    }

    @Override
    public void onRecordPrivilegeChange(int userId, int level) {
    }

    @Override
    public void onVideoQualityChange(int oldQuality, int newQuality) {
    }

    @Override
    public void onUpdateUserStatus(short status, long reserved, int roomId, int uid) {
    }

    @Override
    public void onUpdateUserIdentity(short status, long uid, int roomId, int role) {
    }

    @Override
    public abstract void onRelayProtocolOnRemoteMark(long userId, DrawTool mark);

    @Override
    public void onRelayProtocolOnStopScrMark(long userId) {
    }

    @Override
    public void onRelayProtocolRejectScrSharer(long userId) {
    }

    @Override
    public void onRelayProtocolGrantScrSharer(long userId, boolean share) {
    }

    @Override
    public void onRelayProtocolGrantMakeASpeaker(long userId) {
    }

    @Override
    public void onRelayProtocolRequestScrMark(boolean share) {
    }

    @Override
    public void onRelayProtocolEraseScrMark(long userId, int markId) {
    }

    @Override
    public void onRelayProtocolRollCallRequest(long caller, long callee, String name, int time, int mute) {
    }

    @Override
    public void onRelayProtocolRollCallEnd(long inviter) {
    }

    @Override
    public void onRelayProtocolGetAVInfoReq(long sender) {
    }

    @Override
    public void onRelayProtocolGetPTZParamRsp(long uid, byte iid, String port, PTZParam param) {
    }

    @Override
    public void onRelayProtocolGetAudioInfoRspEx(long aim, ArrayList<SoundCard> cardIn, ArrayList<SoundCard> cardOut, AudioInfo audio) {
    }

    @Override
    public void onRelayProtocolGetVideoInfoRspEx(long aim, ArrayList<VideoDevice> capIn, ArrayList<VideoDevice> capOut, VideoCtrlInfo video) {
    }

    @Override
    public void onRelayProtocolGetAudioDeviceRsp(AudioDeviceGather card) {
    }

    @Override
    public abstract void onRelayProtocolSetVideoInfo(long sender, long receiver, int initStream);

    @Override
    public void onRelayProtocolSetCameraInfo(long sender, long receiver, byte initStream, int attenderUI, int screenUI) {
    }

    @Override
    public void onRelayProtocolSetPTZControl(long sender, long receiver, byte resetStream, PTZParam device, int directCamera) {
    }

    @Override
    public void onRelayProtocolSetPTZParamRsp(short status, long userId, byte deviceId, byte result) {
    }

    @Override
    public void onRelayProtocolSetAudioInfo(long caller, long callee, int currentSeq, int screenUI) {
    }

    @Override
    public void onQueryVideo(short status, long streamId, byte level) {
    }

    @Override
    public void onReleaseVideo(short status, long aim, byte level) {
    }

    @Override
    public void onTryMakeASpeaker(short status, long operator, long userId) {
    }

    @Override
    public void onTryCancelSpeaker(short status, long operator, long userId) {
    }

    @Override
    public void onTryMakeAScrSharer(short status, long operator, long userId, String extra) {
    }

    @Override
    public void onTryCancelScrSharer(short status, long operator, long userId) {
    }

    @Override
    public void onTryPlayMediaFile(short status, long operator, long userId, String path) {
    }

    @Override
    public void onTryStopPlayMediaFile(short status, long operator, long userId) {
    }

    @Override
    public void onOperateDataSync(short status, long server, long sync, boolean needSync) {
    }

    @Override
    public void onUpdateListFileShare(short status, ArrayList<FileShare> sub, ArrayList<FileShare> base) {
    }

    @Override
    public void onFileShareDownload(short status, long fileShare) {
    }

    @Override
    public void onFileShareDownloadFailed(short status, long fileShare) {
    }

    @Override
    public void onFileShareDownloadFinish(short status, long fileShare) {
    }

    @Override
    public void onFileShareUpload(short status, long fileShare) {
    }

    @Override
    public void onFileShareUploadFailed(short status, long fileShare) {
    }

    @Override
    public void onFileShareUploadFinish(short status, long fileShare) {
    }

    @Override
    public void onFileShareRemoveUpload(short status, long fileShare) {
    }

    @Override
    public void onFileShareRemoveDownload(short status, long fileShare) {
    }

    @Override
    public void onInnerTesting(int result) {
    }

    @Override
    public void onSysCmdInfo(long sender, String command) {
    }

    @Override
    public void onNetTestResult(short status, ArrayList<NetTestResult> results) {
    }

    @Override
    public void onModifyLoginPwd(short status) {
    }
}
