/*
 * Runs a meeting call screen: it places local and remote video in two render layouts, switches
 * speaker, video, audio and screen-share state through the ConfManager singleton, and leaves the
 * room when the user asks or a server event arrives. ConfManager callbacks are not acted on where
 * they arrive; each override packs its arguments into a Bundle and posts a numbered message to
 * EXHandler, which calls the matching handler method. Fields such as mSelfID, mOtherID, mSpeaker,
 * mSharing, mLeave and isQueryVideo tie these handlers together: becoming speaker queries one
 * other attender's video, a query reply moves that video to the big layout, and a leave moves it
 * back. A self-repeating message 9 polls server time while the activity is resumed, and finish()
 * and onDestroy() release the camera, receivers, timers, overlay and layouts.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import app.draw.DrawTool;
import app.pages.DocInfo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.adapter.ResListAdapter;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.constant.ErrorMsg;
import com.fentavo.zjsxwremotevideo.model.RoomViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IRoomInterface;
import com.fentavo.zjsxwremotevideo.navigator.OnAudioChangeListener;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.utils.BaseHandler;
import com.fentavo.zjsxwremotevideo.utils.DialogUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.fentavo.zjsxwremotevideo.utils.VoiceUtils;
import com.fentavo.zjsxwremotevideo.view.MyListView;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.expose.model.AudioDeviceGather;
import com.wh2007.expose.model.AudioInfo;
import com.wh2007.expose.model.PTZParam;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.expose.model.SoundCard;
import com.wh2007.expose.model.VideoCtrlInfo;
import com.wh2007.expose.model.VideoDevice;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.inter.ITakePhotoCallback;
import com.wh2007.include.WHVideoSize;
import com.wh2007.media.videocore.RenderAdapter;
import com.wh2007.media.widget.WHFloatLayout;
import com.wh2007.media.widget.WHMediaLayout;
import com.wh2007.network.model.NetTestResult;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 视频通话的页面
 */
@SuppressWarnings("unchecked")
public class RoomActivity extends BaseActivity implements
        View.OnClickListener, OnAudioChangeListener,
        AdapterView.OnItemClickListener, IRoomInterface {

    //<editor-fold desc="变量">
    static class EXHandler extends BaseHandler<RoomActivity> {

        EXHandler(RoomActivity host) {
            super(host);
        }

        /**
         * ConfManager callbacks are packed into Bundles by sendMessage and handled here on the
         * handler's thread. The what codes are 1 authenticate, 2 room list, 4 join, 5 leave, 6
         * query video, 8 server time, 9 timer tick, 10 speaker, 11 cancel speaker, 12 screen
         * sharer, 13 cancel screen sharer, 14 forced exit,
         * 15 password change and 16 network error. Senders and these cases must use the same
         * numbers.
         */
        @Override
        protected void handleMessage(RoomActivity host,
                                     Message msg, Bundle bd
        ) {
            // Every case except 9 reads from the Bundle that sendMessage attached, so a message
            // with no Bundle is dropped before any key is read.
            switch (msg.what) {
                case 1:
                    if (bd == null) return;
                    host.onAuthenticatedHandler(bd.getShort("resultCode"));
                    break;
                case 2:
                    if (bd == null) return;

                    short resultCode = bd.getShort("resultCode");
                    int listSize = bd.getInt("listSize");
                    ArrayList<RoomAttribute> listAttr =
                            (ArrayList<RoomAttribute>) bd
                                    .getSerializable("listAttr");
                    break;
                case 4:
                    if (bd == null) return;
                    // The key names here must match the ones used in onJoinConfRoom; a key that is
                    // absent reads back as 0 or null.
                    host.onJoinConfRoomHandler(bd.getShort("resultCode"),
                            bd.getInt("roomID"), bd.getLong("userID"),
                            (AttenderInfo) bd.getSerializable("info"));
                    break;

                case 5:
                    if (bd == null) return;
                    host.onLeaveConfRoomHandler(bd.getShort("resultCode"),
                            bd.getLong("userID"),
                            (AttenderInfo) bd.getSerializable("info"));
                    break;
                case 6:
                    if (bd == null) return;
                    // The byte stored under index is the virtual ID from onQueryVideo, and it
                    // picks which of dstID's render adapters is shown.
                    host.onQueryVideoHandler(bd.getShort("resultCode"),
                            bd.getLong("dstID"), bd.getByte("index"));
                    break;
                case 8:
                    if (bd == null) return;
                    host.onGetSrvTimeHandler(bd.getLong("srvTime"));
                    break;
                case 10:
                    if (bd == null) return;
                    host.onTryMakeASpeakerHandler(bd.getShort("resultCode"),
                            bd.getLong("opID"), bd.getLong("speakerID"));
                    break;
                case 11:
                    if (bd == null) return;
                    host.onCancelASpeakerHandler(bd.getShort("resultCode"),
                            bd.getLong("opID"), bd.getLong("cancelID"));
                    break;
                case 12:
                    // The own grant: ask the user for the screen (answered in onActivityResult 2007).
                    if (bd == null) return;
                    // Grants for other attenders, and grants with a non-zero result, change
                    // nothing on this device.
                    if (bd.getShort("resultCode") == 0 && bd.getLong("dstID") == host.mSelfID)
                        ConfManager.getInstance().startWelvoTia(host, 2007, 0, 0, 15, 1280);
                    break;
                case 13:
                    // The own share ended: the screen capture stops.
                    if (bd == null) return;
                    if (bd.getShort("resultCode") == 0 && bd.getLong("dstID") == host.mSelfID)
                        ConfManager.getInstance().stopWelvoTia();
                    break;
                case 14:
                    if (bd == null) return;
                    // Several unrelated ConfManager events share code 14 and differ only in their
                    // reason text, so each of them ends in the same delayed finish.
                    host.onKickOutHandler(bd.getString("reason"));
                    break;
                case 15:
                    if (bd == null) return;
                    host.onModifyLoginPwdHandler(bd.getString("reason"));
                    break;
                case 16:
                    if (bd == null) return;
                    // Code 16 always ends the activity, whatever the error code; the code only
                    // chooses which toast is shown first.
                    host.onFinishRoomHandler(bd.getShort("resultCode"));
                    break;
                case 9:
                    // 每秒获取一次服务器时间
                    ConfManager.getInstance().getSrvTime();
                    // Reschedules itself, so a single message 9 yields one request per second
                    // until removeMessages(9) in onPause, onGetSrvTimeHandler, onKickOutHandler or
                    // onModifyLoginPwdHandler breaks the chain.
                    sendEmptyMessageDelayed(9, 1000);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void beforeQuitLooper(RoomActivity host) {
        }
    }

    /**
     * Single handler that every ConfManager callback and the server-time poll go through; finish()
     * calls quit on it as its last step.
     */
    EXHandler mHandler = new EXHandler(this);
    /**
     * Surface inside the 1x1 overlay built by initPreviewWindow; openCamera passes it as the
     * preview surface, and the overlay is added 500 ms after initView while the camera opens 1000
     * ms after initData, so the surface is normally set first.
     */
    WHSurfaceView mCameraPreview;
    /**
     * Kept only once addView has succeeded, so onDestroy removes an overlay that was really added
     * and then clears the field.
     */
    ViewGroup mPreviewPopUpView;
    AlertDialog upLoadingDialog;
    private WebSocketClient mSocketClient;
    /**
     * Read from the intent extras in onCreate and handed, together with huanguptype, to
     * roomViewModel.clear when the user confirms a hang-up.
     */
    private String meetInfoId;
    TextView over_tv;
    TextView mTvShare;
    TextView mTvSpeaker;
    TextView mTvAudio;
    TextView mTvVideo;
    TextView mTvCenter;

    ImageView mIvShare;
    ImageView mIvSpeaker;
    LinearLayout mLlVideo;
    LinearLayout mLlShare;
    LinearLayout mLlAttender;
    LinearLayout mLlConfig;
    LinearLayout mLlAudio;
    LinearLayout mLlSpeaker;

    LinearLayout mLlBottomBar;
    RelativeLayout mRlTopBar;
    LinearLayout mVoiceBg;
    // 主接收区域
    WHMediaLayout mMediaLayout;
    // 浮动显示区域
    WHFloatLayout mFloatLayout;
    MyListView mLvResolution;
    ResListAdapter mResAdapter;

    RelativeLayout mRlTwo;

    RelativeLayout mRlQuit;
    RelativeLayout mRlCamera;


    LinearLayout mLlMenu;


    List<CameraInfo> mListCamera;
    CameraInfo mCurrentCamera;


    /**
     * Last known input status (audio index 3); audioMute saves it before zeroing and audioDisMute
     * writes it back, and the audio button also updates it.
     */
    int mAudioIn = 1;
    int mAudioOut = 1;
    /**
     * Becomes true once the user confirms leaving or clear succeeds; the video and speaker
     * handlers check it so no picture or state changes after leaving starts.
     */
    boolean mLeave = false;
    /**
     * True only after a speaker reply for mSelfID with result 0, false after a successful cancel
     * and in onDestroy; onJoinConfRoomHandler queries video only while it is true.
     */
    boolean mSpeaker = false;
    /**
     * While true, the join, leave and query-video handlers leave both layouts untouched, and a
     * joiner's ID is only recorded.
     */
    boolean mSharing = false;
    /**
     * Guards the speaker button against repeated taps; set on tap and cleared only when a speaker
     * or cancel reply names mSelfID.
     */
    boolean mTryingSpeaker = false;

    AlertDialog mQuitDialog;

    /**
     * Own attender ID, taken from ConfManager in initData; receivers and handlers compare event
     * IDs with it to tell own events from others'.
     */
    long mSelfID;
    /**
     * ID of the attender shown in the big layout, 0 when none; it decides whose video is released
     * on the next query reply and whether a leave needs a new picture.
     */
    long mOtherID;

    GestureDetector mGestureDetector;

    VoiceUtils mVoiceUtil;

    private CountDownTimer countDownTimer;
    private String faceGroupId;
    /**
     * Meeting length in seconds from the extras; 0 means no countdown and a fixed title.
     */
    private long endTimelong = 0;

    private String meetingType;
    /**
     * Call mode from the extras: 1 shows the voice background only, 2 opens a camera and queries
     * video, and any other value shows the video layout without either.
     */
    private String voiceOrVideo = "2";
    /**
     * Passed unchanged to roomViewModel.clear with meetInfoId when hanging up.
     */
    private String huanguptype;

    private Toast mToast;

    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;

    PhoneCallReceive mPhoneCallReceive;
    HeadsetReceive mHeadsetReceive;
    private RoomViewModel roomViewModel;

    private StateReceiver stateReceiver;
    private Handler handler;
    /**
     * Counts calls to openCamera for logging only.
     */
    int openCount = 0;
    /**
     * Reset to true in onDestroy and after every send report in onSendState.
     */
    boolean isDeletePhoto = true;
    File photoFile;
    //</editor-fold>

    class PhoneCallReceive extends BroadcastReceiver
    {
        public PhoneCallReceive() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored, so neither branch runs for malformed broadcasts.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }


            // 呼出电话的receiver
            if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // An outgoing call closes conference audio at once; there is no restart in this
                // branch, and audio returns only when the phone state later reads idle.
                ConfManager.getInstance().closeAudio();

                // 如果正在屏幕共享, 则暂停之
                long id = ConfManager.getInstance().getWelvoTiaID();
                // getWelvoTiaID matches mSelfID only for this device's own session, so another
                // attender's session is never paused or resumed from here.
                if (id == mSelfID)
                    ConfManager.getInstance().pauseWelvoTia();
                return;
            }

            // 来电电话的receiver
            else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // The state comes from TelephonyManager rather than from the intent extras, so the
                // call state at delivery time decides the action.
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return;
                }

                // Ringing closes audio and pauses the own session, idle restarts both, and
                // off-hook changes nothing because ringing or the outgoing call already closed
                // audio.
                int state = tm.getCallState();
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Idle also follows an outgoing call that ended, which is what reopens
                        // audio closed in the first branch.
                        ConfManager.getInstance().restartAudio();
                        // 如果正在屏幕共享, 则继续之
                        long id = ConfManager.getInstance().getWelvoTiaID();
                        if (id == mSelfID)
                            ConfManager.getInstance().continueWelvoTia();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        ConfManager.getInstance().closeAudio();

                        // 如果正在屏幕共享, 则暂停之
                        id = ConfManager.getInstance().getWelvoTiaID();
                        if (id == mSelfID)
                            ConfManager.getInstance().pauseWelvoTia();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Forwards headset plug changes to VoiceUtils; registerHeadsetReceiver installs it and
     * onDestroy unregisters it when set.
     */
    class HeadsetReceive extends BroadcastReceiver
    {
        public HeadsetReceive() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // mVoiceUtil stays null when initData returned early for a missing camera, so plug
            // events are dropped in that case.
            if (mVoiceUtil == null) {
                return;
            }

            // Intents without a state extra are ignored; state 0 is treated as unplugged and any
            // other value as plugged.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state",0);
                if(state==0){
                    mVoiceUtil.onHeadSetOff();
                }else{
                    mVoiceUtil.onHeadSetOn();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        // The caller must pass extras; every field below is read from this Bundle, and a missing
        // string key yields null.
        Bundle b = getIntent().getExtras();

        meetInfoId = b.getString("meetInfoId");
        endTimelong = b.getLong("endTimelong");
        voiceOrVideo = b.getString("voiceOrVideo");
        meetingType = b.getString("type");
        huanguptype = b.getString("huanguptype");
        faceGroupId = b.getString("faceGroupId");

        // initView must run first because initData writes to mTvCenter and mMediaLayout, which are
        // only found there.
        initView();
        initData();
    }

    /**
     * Builds a WebSocket client on a new thread for the common server address plus a fixed path; a
     * malformed URI is only printed, received text is logged and shown as a short toast, and
     * onDestroy closes the client if one exists.
     */
    private void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The headers map is empty, so the handshake carries only what the library
                    // adds itself.
                    mSocketClient = new WebSocketClient(new URI(CommonNetWorkConfig.WS_COMMON_IP+"/remote/layIMSocketServer"), new Draft_6455(), map) {
                        @Override
                        public void onOpen(ServerHandshake serverHandshake) {
                            Log.d("picher_log", "打开通道" + serverHandshake.getHttpStatus());
                        }

                        @Override
                        public void onMessage(String s) {
                            Log.d("picher_log", "接收消息" + s);
                            ToastUtils.showShort(s);
                        }

                        @Override
                        public void onClose(int i, String s, boolean b) {
                            Log.d("picher_log", "通道关闭");
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.d("picher_log", "链接错误");
                        }
                    };
                    mSocketClient.connect();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Finds every view, routes their clicks to onClick and resolution picks to onItemClick, then
     * sets visibility by call mode.
     */
    void initView() {
        mRlQuit = (RelativeLayout) findViewById(R.id.rl_title_right);
        mRlCamera = (RelativeLayout) findViewById(R.id.rl_title_left);
        mLlSpeaker = (LinearLayout) findViewById(R.id.ll_speaker);
        mRlTwo = (RelativeLayout) findViewById(R.id.rl_two_title_right);
        mLlShare = (LinearLayout) findViewById(R.id.ll_share);

        over_tv = (TextView) findViewById(R.id.over_tv);

        mLlAttender = (LinearLayout) findViewById(R.id.ll_attender);
        mLlConfig = (LinearLayout) findViewById(R.id.ll_config);

        mLlMenu = (LinearLayout) findViewById(R.id.ll_menu);
        mLlAudio = (LinearLayout) findViewById(R.id.ll_audio);
        mLlVideo = (LinearLayout) findViewById(R.id.ll_video);
        mVoiceBg = (LinearLayout) findViewById(R.id.voice_bg);

        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvSpeaker = (ImageView) findViewById(R.id.iv_mic);

        mTvShare = (TextView) findViewById(R.id.tv_share);
        mTvSpeaker = (TextView) findViewById(R.id.tv_mic);
        mTvAudio = (TextView) findViewById(R.id.tv_audio_state);
        mTvVideo = (TextView) findViewById(R.id.tv_video_state);
        mTvCenter = (TextView) findViewById(R.id.tv_title_center);

        mMediaLayout = (WHMediaLayout) findViewById(R.id.ml_big);
        mFloatLayout = (WHFloatLayout) findViewById(R.id.fl_small);

        mRlTopBar = (RelativeLayout) findViewById(R.id.rl_top);
        mLlBottomBar = (LinearLayout) findViewById(R.id.rl_tool);
        mLvResolution = (MyListView) findViewById(R.id.lv_resolution);

        // 设置
        mLvResolution.setOnItemClickListener(this);

        mRlTwo.setOnClickListener(this);
        mRlQuit.setOnClickListener(this);
        over_tv.setOnClickListener(this);
        mRlCamera.setOnClickListener(this);
        mLlSpeaker.setOnClickListener(this);
        mLlShare.setOnClickListener(this);
        mLlAttender.setOnClickListener(this);
        mLlConfig.setOnClickListener(this);
        mLlAudio.setOnClickListener(this);
        mLlVideo.setOnClickListener(this);
        //不同的通话方式
        if ("1".equals(voiceOrVideo)) {
            // Voice mode hides the media layout and both title-bar buttons, so camera switching
            // and resolution settings cannot be reached.
            mVoiceBg.setVisibility(View.VISIBLE);
            mMediaLayout.setVisibility(View.GONE);
            mRlCamera.setVisibility(View.GONE);
            mRlTwo.setVisibility(View.GONE);
        } else if ("2".equals(voiceOrVideo)) {
            mVoiceBg.setVisibility(View.GONE);
            mRlCamera.setVisibility(View.VISIBLE);
            mRlTwo.setVisibility(View.VISIBLE);
        } else {
            mVoiceBg.setVisibility(View.GONE);
            mRlCamera.setVisibility(View.VISIBLE);
            mRlTwo.setVisibility(View.VISIBLE);
        }

        // Adds the overlay 500 ms later rather than at once; initData opens the camera only after
        // 1000 ms, leaving time for mCameraPreview to be set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initPreviewWindow();
            }
        }, 500);

    }



    void initData() {
        // With endTimelong 0 the title stays fixed; any other value starts a countdown over that
        // many seconds.
        if (endTimelong == 0) {
            mTvCenter.setText("会见中");
        } else {
            openCountDown();
        }
        roomViewModel = new RoomViewModel(this);

        // 设备是否有摄像头
        mListCamera = ConfManager.getInstance().getCameraList();
        // Without a camera the method returns before the speaker request, mSelfID, the gesture
        // detector and mVoiceUtil are set up, so all of them stay unset.
        if (mListCamera == null || mListCamera.isEmpty()) {
            showToast("未检测到摄像头！");
            return;
        }

        // 默认开启麦克风
        ConfManager.getInstance().tryMakeASpeaker();

        // mSelfID must be set here before any handler compares IDs against it.
        mSelfID = ConfManager.getInstance().getID();
        AttenderInfo info = ConfManager.getInstance().getAttenderByID(mSelfID);
        // Both the own render adapter at index 0 and the own attender must exist; if either is
        // missing the room is treated as ended and the activity finishes.
        RenderAdapter adapter = ConfManager.getInstance().getRenderAdapter(ConfManager.getInstance().getID(), (byte) 0);
        if (adapter == null || info == null) {
            showToast("会议已结束");
            finish();
            return;
        }

        mMediaLayout.setRenderAdapter(adapter);
        mMediaLayout.drawLeftTop(info.getNickName());

        // Single taps toggle the bars through onClickScreen; a tap while a bar is missing is
        // consumed and does nothing.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mRlTopBar == null || mLlBottomBar == null) {
                    return true;
                }
                onClickScreen();
                return false;
            }
        });
        mVoiceUtil = new VoiceUtils(this, this);
        Log.e("openCount", "openCount =first");

        // 默认打开摄像头
        if ("2".equals(voiceOrVideo)) {
            // Only mode 2 opens a camera, 1000 ms later. For userType jiashu the first camera with
            // facing 0 is used, and if none has facing 0 no camera opens; every other userType
            // takes the first list entry.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //打开前置摄像头
                    if("jiashu".equals(XwVideoApp.userType)){
                        for (CameraInfo item : mListCamera) {
                            if (item.getFacing() == 0) {
                                mCurrentCamera = item;
                                openCamera();
                                break;
                            }
                        }
                    }
                    else if ("zuifan".equals(XwVideoApp.userType)) {
                        mCurrentCamera = mListCamera.get(0);
                        openCamera();
                    } else {
                        mCurrentCamera = mListCamera.get(0);
                        openCamera();
                    }
                }
            }, 1000);

        }
    }

    /**
     * Registers StateReceiver for the hook-off, hook-on, headset, USB and other listed actions;
     * onDestroy unregisters it only when stateReceiver is set.
     */
    private void registerListeners() {
        stateReceiver = new StateReceiver();//注册监听
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("com.android.PhoneWinowManager.HOOK_OFF");
        stateFilter.addAction("com.android.PhoneWinowManager.HOOK_ON");
        stateFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        stateFilter.addAction("cn.kaer.pstn.online");
        stateFilter.addAction("android.hardware.usb.action.USB_STATE");
        registerReceiver(stateReceiver, stateFilter);
    }

    // 切换扬声器与听筒输出
    private void setSpeakerphoneOn(boolean on) {
        // On: unmutes the microphone, turns on the speakerphone and sets normal mode. Off: turns
        // off the speakerphone, calls AudioSystem.setForceUse(0, 0) by reflection and switches to
        // communication mode.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        try {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            // Class.forName and getMethod run before either branch, so if the platform lacks them
            // the exception is printed and no audio setting changes at all.
            Class audioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
            if (on) {
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                setForceUse.invoke(null, 0, 0);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*标题*/
    private void openCountDown() {
        // Cancels any earlier timer so two countdowns never write to the title at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Total is endTimelong seconds in milliseconds with a tick each second; for example
        // endTimelong 185 gives 185000 ms.
        countDownTimer = new CountDownTimer(endTimelong * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) { //剩余毫秒数
                endTimelong = endTimelong - 1000;
                // Splits the remainder into minutes and seconds; for 125000 ms min is 2 and sec is
                // (125000 - 120000) / 1000 = 5.
                long min = millisUntilFinished / (60 * 1000);//分钟
                long sec = (millisUntilFinished - min * (60 * 1000)) / 1000;//秒

                // Fires only on a tick whose remainder lies between 121000 and 121999 ms; the next
                // check does the same for 61000 to 61999 ms, and ticks outside those windows show
                // no warning.
                if (min == 2 && sec == 1) {
                    ToastUtils toast = new ToastUtils();
                    toast.setTextColor(getResources().getColor(R.color.no_pass));
                    toast.setTextSize(25);
                    toast.show("您还有" + min + "分钟退出会见", 1);
                }
                if (min == 1 && sec == 1) {
                    ToastUtils toast = new ToastUtils();
                    toast.setTextColor(getResources().getColor(R.color.no_pass));
                    toast.setTextSize(25);
                    toast.show("您还有" + min + "分钟退出会见", 1);
                }
                // Under one minute only seconds are shown, so 45000 ms reads 剩余45秒.
                if (min >= 1) {
                    mTvCenter.setText("剩余" + min + "分" + sec + "秒");
                } else {
                    mTvCenter.setText("剩余" + sec + "秒");
                }
            }

            @Override
            public void onFinish() {//倒计时完成
                // The end of the countdown only changes the title; the activity stays open until
                // another path finishes it.
                mTvCenter.setText("会见结束！");
            }
        };

        countDownTimer.start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触屏监听, 交给手势检测器
        if (mGestureDetector == null) {
            // Before initData builds the detector, or after onDestroy clears it, touches fall back
            // to the default handling.
            return super.onTouchEvent(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * 退出房间前, 释放所有资源
     */
    @Override
    public void finish() {
        // super.finish runs first; the camera is stopped only if one was chosen, and mHandler is
        // quit last.
        super.finish();
        if (mCurrentCamera != null) {
            // Photo capture is stopped before the camera itself, mirroring the order used when
            // switching cameras.
            ConfManager.getInstance().stopTakePhoto(mCurrentCamera.getCameraID(),
                    mCurrentCamera.getCameraType());
            ConfManager.getInstance().stopCamera(mCurrentCamera.getCameraID(),
                    mCurrentCamera.getCameraType());
        }

        if (mVoiceUtil != null) {
            mVoiceUtil.quit();
        }

        mHandler.quit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVoiceUtil != null) {
            mVoiceUtil.resume(this);
        }
        // Starts the once-per-second server-time poll; together with onPause this keeps the poll
        // running only while the activity is in the foreground.
        mHandler.sendEmptyMessage(9);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(9); //如果退到后台，停止获取服务器时间
        long time1 = System.currentTimeMillis(); //当前时间戳
    }

    @Override
    protected void onDestroy() {
        // All release steps share one try, so an exception skips the remaining steps, but
        // disAuthenticate after the catch still runs.
        try {
            super.onDestroy();
            if (mPreviewPopUpView != null) {
                WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                if (wm != null) {
                    // Removes the overlay from the application-context WindowManager that
                    // initPreviewWindow added it to.
                    wm.removeView(mPreviewPopUpView);
                }
                mPreviewPopUpView = null;
            }
            if (stateReceiver != null) {
                unregisterReceiver(stateReceiver);
            }

            if (mSocketClient != null) {
                mSocketClient.close();
            }
            mSpeaker = false;
            isQueryVideo = false;
            isDeletePhoto = true;

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (mPhoneCallReceive!=null){
                unregisterReceiver(mPhoneCallReceive);
            }
            if (mHeadsetReceive!=null){
                unregisterReceiver(mHeadsetReceive);
            }
            mGestureDetector = null;
            hideQuitDialog();

            mMediaLayout.release();
            mFloatLayout.release();
        }catch(Exception e){
            e.printStackTrace();
            Log.e("RoomActivity", e.getMessage());
        }

        // Runs last and outside the try, so authentication is always dropped even when a release
        // step failed.
        ConfManager.getInstance().disAuthenticate();

    }

    // 点击返回, 显示退出会议室dialog
    protected void onClickTitleRight() {
        showQuitDialog();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open quit dialog; with none showing it opens a fresh one.
        if (mQuitDialog != null && mQuitDialog.isShowing()) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
            return;
        }
        showQuitDialog();
    }

    protected void onClickTitleLeft() {
        // 更换摄像头
        if (mListCamera == null || mListCamera.size() <= 1) {
            showToast("没有更多摄像头");
            return;
        }

        // indexOf returns -1 when mCurrentCamera is null or not in the list, so index becomes 0
        // and the first camera opens.
        int count = mListCamera.size();
        int index = mListCamera.indexOf(mCurrentCamera) + 1;

        // 超过摄像头数量时, 重新开始
        if (index >= count) {
            // Example: three cameras with the current one at position 2 give index 3, which wraps
            // to 0.
            index = 0;
        }
        // The old camera and its photo capture are stopped before the next one opens.
        if (mCurrentCamera != null) {
            ConfManager.getInstance().stopTakePhoto(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType());
            ConfManager.getInstance().stopCamera(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType());
        }
        mCurrentCamera = mListCamera.get(index);
        openCamera();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left:
                onClickTitleLeft();
                return;
            case R.id.rl_title_right:
                onClickTitleRight();
                return;
            case R.id.rl_two_title_right:
                //隐藏主会场内容
                mRlTopBar.setVisibility(View.GONE);
                // The settings menu replaces the top bar; the adapter is created once and refilled
                // on each open.
                mLlMenu.setVisibility(View.VISIBLE);
                if (mResAdapter == null) {
                    mResAdapter = new ResListAdapter(this, new ArrayList<Integer>());
                    mLvResolution.setAdapter(mResAdapter);
                }

                if (mCurrentCamera == null) {
                    return;
                }
                // 获取当前分辨率信息
                int videoSize = ConfManager.getInstance().getCameraVideoSize(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType());
                // Each size code is matched against the filtered list below; when the current code
                // was filtered out or is absent, select stays 0.
                ArrayList<Integer> listResolution = ConfManager.getInstance().getCameraVideoSizeList(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType());
                ArrayList<Integer> listResolutions = new ArrayList<Integer>();
                int select = 0;
                if (listResolution == null || listResolution.isEmpty()) {
                    return;
                }

                // 过滤掉部分分辨率
                for (int i = 0; i < listResolution.size(); i++) {
                    // Sizes whose description is 1280x720, 1920x1080 or 800x600 are left out of
                    // the offered list.
                    if (!WHVideoSize.getWHVideoSizeDes(listResolution.get(i)).equals("1280x720") &&
                            !WHVideoSize.getWHVideoSizeDes(listResolution.get(i)).equals("1920x1080") &&
                            !WHVideoSize.getWHVideoSizeDes(listResolution.get(i)).equals("800x600")) {
                        listResolutions.add(listResolution.get(i));
                    }
                }

                for (int i = 0; i < listResolutions.size(); ++i) {
                    if (videoSize == listResolutions.get(i)) {
                        select = i;
                        break;
                    }
                }
                mResAdapter.reset(listResolutions, select);
                return;
            case R.id.ll_share:
                // While a session runs, only this device's own session is stopped and cancelled;
                // another attender's session makes the tap do nothing. With none running a request
                // is sent and its reply arrives as message 12.
                if (ConfManager.getInstance().isScrSharing()) {
                    if (mSelfID == ConfManager.getInstance().getWelvoTiaID()) {
                        ConfManager.getInstance().stopWelvoTia();
                        ConfManager.getInstance().cancelScrSharer();
                    }
                } else {
                    ConfManager.getInstance().tryMakeAScrSharer();
                }
                return;
            case R.id.ll_speaker:
                // 尝试获取麦克风
                if (mTryingSpeaker) {
                    // A tap during a pending request is ignored until the speaker or cancel reply
                    // clears mTryingSpeaker.
                    return;
                }
                mTryingSpeaker = true;

                // 如果处于麦克风可用状态, 点击后释放麦克风
                if (mSpeaker) {
                    ConfManager.getInstance().cancelSpeaker(mSelfID);
                } else {
                    // 如果处于麦克风不可用状态, 点击后尝试获取麦克风
                    ConfManager.getInstance().tryMakeASpeaker();
                }
                return;
            case R.id.ll_attender:
                ToastUtils.showShort("施工中...");
                return;
            case R.id.ll_video:
                // Status 0 switches to 1 with label 开启, and any other value switches to 0 with
                // label 关闭.
                if (ConfManager.getInstance().getVideoStatus() == 0) {
                    ConfManager.getInstance().setVideoStatus(1);
                    mTvVideo.setText("开启");
                } else {
                    ConfManager.getInstance().setVideoStatus(0);
                    mTvVideo.setText("关闭");
                }
                return;

            case R.id.ll_audio:
                // 音频状态
                if (ConfManager.getInstance().getAudioStatus(3) == 0) {
                    // 切换为打开状态
                    mAudioIn = 1;
                    // Index 3 is the same status that audioMute saves into mAudioIn, so keeping
                    // the field in step lets audioDisMute restore the user's choice.
                    ConfManager.getInstance().setAudioStatus(3, 1);
                    mTvAudio.setText("开启");
                } else {
                    // 切换为关闭状态
                    mAudioIn = 0;
                    ConfManager.getInstance().setAudioStatus(3, 0);
                    mTvAudio.setText("关闭");
                }
                return;

            case R.id.over_tv:
                // Hanging up goes through a confirmation in upcall rather than leaving directly.
                upcall();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any open quit dialog with a hang-up confirmation; both dialogs share mQuitDialog,
     * so only one is ever showing.
     */
    private void upcall() {
        hideQuitDialog();
        mQuitDialog = DialogUtils.getAlertDialog(this,
                "退出",
                "是否挂断当前会话？",
                "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                         // Confirming hands huanguptype and meetInfoId to the view model; leaving
                         // itself happens in clear(flag, msg) when flag is true.
                         roomViewModel.clear(huanguptype, meetInfoId);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideQuitDialog();
                    }
                }
        );
        mQuitDialog.setCancelable(true);
        mQuitDialog.show();
    }

    /**
     * Cycles three states: top bar shown, a tap hides bar and menu; bar hidden with menu open, a
     * tap closes the menu; both hidden, a tap shows the bar.
     */
    private void onClickScreen() {
        if (mRlTopBar == null || mLlBottomBar == null) {
            return;
        }

        if (mRlTopBar.getVisibility() == View.VISIBLE) {
            mRlTopBar.setVisibility(View.GONE);
            mLlMenu.setVisibility(View.GONE);
        } else {
            if (mLlMenu.getVisibility() == View.VISIBLE) {
                mLlMenu.setVisibility(View.GONE);
            } else {
                mRlTopBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ListView点击事件, 目前用于分辨率选择
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mResAdapter == null) {
            return;
        }

        // setSelect turns the list position into a size code; mCurrentCamera is set whenever items
        // exist, because the settings click returns before filling the list without a camera.
        int index = mResAdapter.setSelect(position);
        // The chosen size code is stored under the key px before the change is requested.
        SharedPreferencesUtil.putData("px",index);

        // 尝试改变分辨率
        ConfManager.getInstance().changeCameraVideoSize(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType(), index);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The settings entry is hidden in portrait and shown in any other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLlConfig.setVisibility(View.GONE);
        } else {
            mLlConfig.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开摄像头
     */
    private void openCamera() {
        // Requires mCurrentCamera; the config uses size code 3, 20 fps, GL rendering and the
        // overlay surface, and cameras with facing 0 are mirrored.
        CameraInfo ci = new CameraInfo.Builder()
                .setCameraID(mCurrentCamera.getCameraID())
                .setCameraType(mCurrentCamera.getCameraType())
                .setPreSurfaceView(mCameraPreview)
                .setVideoSize(3)
                .setFps(20)
                .setUseGL(true)
                .setMirror(mCurrentCamera.getFacing() == 0)
                .build();
        // A start failure is only logged, and openCount still grows, so the count includes failed
        // attempts.
        try {
            ConfManager.getInstance().startCamera(ci);
        } catch (Exception e){
            Log.e("Exception", "Exception =" + e.getMessage());
        }

        openCount = openCount + 1;
        Log.e("openCount", "openCount =" + openCount);
    }

    @Override
    public void onCameraOpen(short errCode, int cameraID, int cameraType) {
        super.onCameraOpen(errCode, cameraID, cameraType);
        Log.e("onCameraOpen", "(errCode & " + errCode + ")s");
        // 发起照片抓取
        if (errCode == 0) {
            // Photo capture starts only when the open succeeded and userType is jiashu; finish and
            // camera switching stop it with stopTakePhoto.
            if ("jiashu".equals(XwVideoApp.userType)) {
                ConfManager.getInstance().takePhoto(mCurrentCamera.getCameraID(),
                        mCurrentCamera.getCameraType(), false, 5000, new ITakePhotoCallback() {
                    @Override
                    public void onTakePhoto(int a, int b, Bitmap bitmap) {
                        boolean deletePhoto = isDeletePhoto;
                    }
                });
            }
        }
     }

    private void showQuitDialog() {
        hideQuitDialog();
        // Reuses mQuitDialog after closing any dialog already held there, so the hang-up and quit
        // confirmations never stack.
        mQuitDialog = DialogUtils.getAlertDialog(this,
                "退出",
                "是否退出当前会议室？",
                "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mLeave is set before leaveConfRoom so late video and speaker replies are
                        // ignored; the activity finishes when onLeaveConfRoomHandler sees its own
                        // ID.
                        mLeave = true;
                        ConfManager.getInstance().leaveConfRoom();
                        Log.e("finish", "正常退出");
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideQuitDialog();
                    }
                }
        );
        mQuitDialog.setCancelable(true);
        mQuitDialog.show();
    }

    /**
     * Shows a dialog with null button texts and empty listeners, so it only displays the message;
     * any earlier one is closed first.
     */
    private void UploadingDialog(String message) {
        hideupLoadingDialog();


        upLoadingDialog = DialogUtils.getAlertDialog(this,
                "提示",
                message,
                null, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        // Not cancellable, so back and outside taps leave it open until hideupLoadingDialog runs.
        upLoadingDialog.setCancelable(false);
        upLoadingDialog.show();
        /*********字体大小和字体颜色设置******/
        titlecolor();
        /********控制dialog显示的位置*************/
        Window dialog = upLoadingDialog.getWindow();
        // Placed at the bottom of the screen and widened below to the full display width.
        dialog.setGravity(Gravity.BOTTOM);
        //控制宽度
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = upLoadingDialog.getWindow().getAttributes();
        // Example: a display 1080 pixels wide makes the dialog 1080 pixels wide.
        p.width = d.getWidth();    //宽度与屏幕相同
        upLoadingDialog.getWindow().setAttributes(p);
    }

    private void titlecolor() {
        /*****通过反射修改标题与内容的字体颜色*****/
        try {
            // Reaches the private fields mAlert, mTitleView and mMessageView by reflection; if any
            // field is missing the exception is printed and the remaining styling is skipped.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(upLoadingDialog);
            //修改title
            Field mTitle = mAlertController.getClass().getDeclaredField(
                    "mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setTextSize(40);
            mTitleView.setTextColor(Color.RED);
            //修改message
            Field mMessage = mAlertController.getClass().getDeclaredField(
                    "mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.RED);
            mMessageView.setTextSize(30);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void hideupLoadingDialog() {

        // The field is cleared even when the dialog was not showing, so a later call never acts on
        // a stale dialog.
        if (upLoadingDialog != null && upLoadingDialog.isShowing())
            upLoadingDialog.dismiss();
        upLoadingDialog = null;
    }

    private void hideQuitDialog() {
        // Same clearing rule as hideupLoadingDialog, applied to the shared quit and hang-up
        // dialog.
        if (mQuitDialog != null && mQuitDialog.isShowing())
            mQuitDialog.dismiss();
        mQuitDialog = null;
    }

    private void initPreviewWindow() {
        //获取WindowManager
        WindowManager mWindowManager = null;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Chooses the window type by API level: the overlay type from O, the phone type from M,
        // and the toast type below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // Transparent format, with flags that keep the window from taking focus or touches outside
        // it and let it sit outside screen limits.
        params.format = PixelFormat.TRANSPARENT;
        // 不能抢占聚焦点
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |

                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |

                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        //调整悬浮窗口至左上角
        params.gravity = Gravity.START | Gravity.TOP;
        // Subtracting 0 leaves the full display height; y = h - 1 puts the 1x1 window on the last
        // row, so a 1920-pixel-tall display gives y 1919.
        int h = getWindowManager().getDefaultDisplay().getHeight() - 0;
        //设置悬浮窗口长宽数据, 1像素大小的预览窗口放在屏幕底部
        params.width = 1;
        params.height = 1;
        params.x = 0;
        params.y = h - params.height;
        // Inflated with the application context so the overlay is not tied to this activity's
        // window.
        ViewGroup popUpView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.camera_preview, null);
        mCameraPreview = popUpView.findViewById(R.id.sfv_preview);
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        if (mWindowManager != null) {
            // mCameraPreview is set even when no WindowManager exists, but only an added overlay
            // is remembered for removal in onDestroy.
            mWindowManager.addView(popUpView, params);
            mPreviewPopUpView = popUpView;
        }
    }

    /*********************ConfManager 回调接口***********************/
    //<editor-fold desc="数据返回">

    boolean isQueryVideo = false;

    /**
     * 查询视频回调
     *
     * @param resultCode
     * @param dstID
     * @param index
     */
    private void onQueryVideoHandler(short resultCode, long dstID, byte index) {
        long selfID = ConfManager.getInstance().getID();
        Log.e("queryVideo", resultCode + "");
        // Acts only when the query succeeded for someone other than self and no sharing is marked;
        // every other case, including a zero result for own ID, shows ErrorMsg's text for
        // resultCode.
        if (resultCode == 0 && selfID != dstID && !mSharing) {
            AttenderInfo attenderSelf = ConfManager.getInstance().getAttenderByID(selfID);
            AttenderInfo attenderDst = ConfManager.getInstance().getAttenderByID(dstID);
            RenderAdapter adapterSelf = ConfManager.getInstance().getRenderAdapter(selfID, (byte) 0);
            RenderAdapter adapterDst = ConfManager.getInstance().getRenderAdapter(dstID, index);
            if (adapterDst == null || adapterSelf == null || attenderDst == null || attenderSelf == null) {
                return;
            }

            // 退出会议室后, 不再显示画面
            if (mLeave) {
                return;
            }

            // 显示
            mFloatLayout.setVisibility(View.VISIBLE);
            // Own video moves into the small float layout, which is brought to the front, while
            // the queried attender takes the big layout.
            mFloatLayout.setRenderAdapter(adapterSelf);


            WHMediaLayout.TextAttr top0 = new WHMediaLayout.TextAttr(
                    attenderSelf.getNickName(),    // 文字内容
                    0,
                    13,                         // 文字字体大小
                    Color.parseColor("#FFFFFF"),    // 背景色，白色
                    Color.parseColor("#FFFFFF"),   // 字体颜色，白色
                    ConvertUtils.dp2px(5),  // 左边距
                    ConvertUtils.dp2px(0),    // 上边距，0像素
                    0,                          // 右边距，0像素
                    ConvertUtils.dp2px(10)  // 下边距
            );

            // 悬浮的小画面置于最上层
            mFloatLayout.bringToFront();
            // 大图设置为另一个人
            mMediaLayout.setRenderAdapter(adapterDst);
            mMediaLayout.drawLeftTop(attenderDst.getNickName());

            // The earlier attender's index-0 video is released before mOtherID is overwritten;
            // with mOtherID 0 there is nothing to release.
            if (mOtherID != 0) {
                ConfManager.getInstance().releaseVideo(mOtherID, (byte) 0);
            }

            mOtherID = dstID;

        } else {
            showToast(ErrorMsg.getErrorDesc(resultCode));
        }
    }

    /**
     * 离开会议室回调
     *
     * @param resultCode
     * @param userID
     * @param info
     */
    private void onLeaveConfRoomHandler(short resultCode, long userID, AttenderInfo info) {

        long selfID = ConfManager.getInstance().getID();
        Log.e("resultCode", "resultCode" + resultCode + "userID" + userID);
        // Own leave ends the activity; this is the path by which a confirmed leaveConfRoom
        // finishes.
        if (selfID == userID) {
            Log.e("errCode----》》》leave", "yes");
            // 退出会议室
            hideProgressDialog();
            finish();
            return;
        }

        // 其他人离开会议室, 更新显示画面, 优先设置第一个其他人, 找不到用自己
        if (userID != mOtherID) {
            return;
        }

        // 更改显示画面
        ArrayList<AttenderInfo> listAttender = ConfManager.getInstance()
                .getAttenderList();
        if (listAttender == null || listAttender.isEmpty()) {
            return;
        }

        if (mLeave || mSharing) {
            return;
        }

        // With two or more attenders, the first non-null entry that is not self decides: if its
        // attender or adapter is missing, mOtherID becomes 0 and nothing changes, otherwise it
        // takes the big layout.
        if (listAttender.size() >= 2) {
            Iterator<AttenderInfo> iterator = listAttender.iterator();
            while (iterator.hasNext()) {
                AttenderInfo iter = iterator.next();

                if (iter == null) {
                    // Nulls are removed through the iterator so the loop can keep walking the
                    // returned list safely.
                    iterator.remove();
                    continue;
                }

                // 跳过自己
                if (iter.getID() == selfID) {
                    continue;
                }
                AttenderInfo user = ConfManager.getInstance().getAttenderByID(iter.getID());
                RenderAdapter adapter = ConfManager.getInstance().getRenderAdapter(iter.getID(), (byte) 0);

                if (adapter == null || user == null) {
                    mOtherID = 0;
                    return;
                }

                // 大图设置为另一个人
                mMediaLayout.setRenderAdapter(adapter);
                mMediaLayout.drawLeftTop(user.getNickName());
                mOtherID = iter.getID();
                return;
            }
            // Reached only when the list holds nothing but self and nulls; the layouts stay as
            // they were and mOtherID keeps the leaver's ID.
            return;
        }

        // Fewer than two attenders: no other video remains, so the next join may query again and
        // own video takes the big layout.
        mOtherID = 0;
        // 否则退出后，重置
        isQueryVideo = false;

        // 显示自己
        AttenderInfo info1 = ConfManager.getInstance().getAttenderByID(selfID);
        RenderAdapter adapter1 = ConfManager.getInstance().getRenderAdapter(selfID, (byte) 0);

        // mLeave is checked again here because the fallback would otherwise redraw own video after
        // leaving started.
        if (adapter1 == null || info1 == null || mLeave) {
            return;
        }

        // 小画面移除
        mFloatLayout.removeRenderAdapter(true);
        mFloatLayout.setVisibility(View.GONE);

        // 大画面设置为自己
        mMediaLayout.setRenderAdapter(adapter1);
        mMediaLayout.drawLeftTop(info1.getNickName());
    }

    /**
     * 获取服务器时间回调
     *
     * @param srvTime
     */
    private void onGetSrvTimeHandler(long srvTime) {
        // Without room attributes the reply is ignored and polling goes on.
        RoomAttribute roomAttribute = ConfManager.getInstance().getRoomAttribute();
        if (roomAttribute == null) {
            return;
        }
        // Server time and room end time are compared as raw longs from ConfManager; until the end
        // is reached each reply does nothing.
        if (srvTime >= roomAttribute.getRoomEndTime()) {
            showToast("会议结束，3秒后自动退出");
            // Polling stops first so later replies cannot schedule a second delayed finish during
            // the 3000 ms wait.
            mHandler.removeMessages(9);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("finish", "获取服务器时间回调");
                    finish();
                }
            }, 3000);
        }
    }

    /**
     * 成功加入会议室回调
     *
     * @param resultCode
     * @param roomID
     * @param userID
     * @param info
     */
    private void onJoinConfRoomHandler(short resultCode, int roomID, long userID, AttenderInfo info) {
        // Own joins and anything arriving after leaving started are ignored.
        if (userID == ConfManager.getInstance().getID() || mLeave) {
            return;
        }

        // 正在共享时只记录对方ID
        if (mSharing) {
            // While sharing, the joiner is only recorded, so a later leave by that attender is
            // still recognised.
            mOtherID = userID;
            return;
        }

        // 从不是发言人变成发言人, 主动获取视频
        if (!isQueryVideo) {
            // 有发言人, 则主动获取发言人视频
            if (mSpeaker && (info.getUsername().startsWith("js") || info.getUsername().startsWith("zf"))) {
                // Requires that this device is speaker and the joiner's username starts with js or
                // zf; the flag is set even outside mode 2, so no later join or speaker grant
                // queries either.
                isQueryVideo = true;
                if ("2".equals(voiceOrVideo)) {
                    Log.e("queryVideo", "success");
                    ConfManager.getInstance().queryVideo(userID, (byte) 0);
                }
            }
        }
    }

    /**
     * 操作发言人回调
     *
     * @param resultCode
     * @param speakerID
     */
    private void onTryMakeASpeakerHandler(short resultCode, long opID, long speakerID) {
        // Nothing changes after leaving started, including mTryingSpeaker.
        if (mLeave) {
            return;
        }

        // 发言人回调
        if (speakerID == mSelfID) {
            // Any reply naming self ends the pending tap, whether it succeeded or not.
            mTryingSpeaker = false;

            // 自己成为发言人
            if (resultCode == 0) {
                Log.e("TryMakeASpeaker", "success");
                // The loop below returns on the first attender that is not self, sent a query or
                // not. Example: [self, A(js…), B(zf…)] queries A, while [self, C(xx…), A(js…)]
                // queries nobody.
                mSpeaker = true;

                // 只查看第一个其他人员的视频
                for (AttenderInfo item : ConfManager.getInstance().getAttenderList()) {
                    if (item.getID() == speakerID) {
                        continue;
                    }

                    if (!isQueryVideo && (item.getUsername().startsWith("js") || item.getUsername().startsWith("zf"))) {
                        isQueryVideo = true;
                        //主动查询视频
                        if ("2".equals(voiceOrVideo)) {
                            Log.e("queryVideo", "success");
                            ConfManager.getInstance().queryVideo(item.getID(), (byte) 0);
                        }
                    }
                    return;
                }

                return;
            }

            // 自己获取发言人失败
            if (resultCode == -5473) {
                // Result -5473 shows the waiting icon and the 取消发言 label; any other failure
                // changes no view.
                Log.e("TryMakeASpeaker", "false");
                if (mIvSpeaker == null || mTvSpeaker == null) return;
                mIvSpeaker.setImageResource(R.drawable.ic_mic_wait);
                mTvSpeaker.setText("取消发言");
            }
        }
    }

    /**
     * 取消发言人回调
     *
     * @param resultCode
     * @param cancelID
     */
    private void onCancelASpeakerHandler(short resultCode, long opID, long cancelID) {
        // Replies arriving after leaving started are dropped.
        if (mLeave) {
            return;
        }

        // 放弃发言人, 成功显示切换为可获取
        if (cancelID == mSelfID) {
            // A cancel reply for self frees the button whatever its result; only result 0 clears
            // mSpeaker and resets the label.
            mTryingSpeaker = false;

            if (resultCode == 0) {
                mSpeaker = false;
                if (mLlSpeaker == null || mTvSpeaker == null) return;
                mLlSpeaker.setSelected(false);
                mTvSpeaker.setText("申请发言");
            }
        }

    }

    @Override
    public void onAudioTypeChange(int type, boolean speakerOn) {
        // Types 0, 1 and 2 each toast their own route; any other value reports a failed switch.
        switch (type) {
            case 0:
                showToast("已打开扬声器");
                break;
            case 1:
                showToast("已切换到听筒");
                break;
            case 2:
                showToast("已切换到耳机");
                break;
            default:
                showToast("切换失败");
        }

    }

    /**
     * 设置成静音状态
     */
    private void audioMute() {
        // Saves input (3) and output (4) before zeroing both, so it must be paired with
        // audioDisMute before being called again or the saved values become 0.
        mAudioIn = ConfManager.getInstance().getAudioStatus(3);
        mAudioOut = ConfManager.getInstance().getAudioStatus(4);

        ConfManager.getInstance().setAudioStatus(3, 0);
        ConfManager.getInstance().setAudioStatus(4, 0);
    }

    /**
     * 恢复之前的声音状态
     */
    private void audioDisMute() {
        // Writes back whatever audioMute saved; without a prior audioMute, the field defaults of 1
        // or the last audio-button choice are used.
        ConfManager.getInstance().setAudioStatus(3,
                mAudioIn);
        ConfManager.getInstance().setAudioStatus(4,
                mAudioOut);
    }

    @Override
    public void onAudioFocusDuck() {
        // 不降低声音, 不处理

    }

    @Override
    public void onAudioFocusLossTransient() {
        // Transient and permanent loss both close audio; only onAudioFocusGain restarts it, and
        // ducking is ignored.
        ConfManager.getInstance().closeAudio();
    }

    @Override
    public void onAudioFocusLossForever() {
        ConfManager.getInstance().closeAudio();
    }

    @Override
    public void onAudioFocusGain() {
        ConfManager.getInstance().restartAudio();
    }

    /*********************IConfManagerCB************************/

    @Override
    public void onNetTestResult(short resultCode, ArrayList<NetTestResult> listResult) {
    }

    /**
     * 服务器断开回调
     *
     * @param errCode
     * @param recvPacketCount
     * @param sendPacketCount
     */
    @Override
    public void onNetworkError(short errCode, short recvPacketCount, short sendPacketCount) {
        super.onNetworkError(errCode, recvPacketCount, sendPacketCount);
        // Packet counts are not forwarded; only errCode travels, under resultCode, as message 16.
        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", errCode);
        sendMessage(16, bd);

    }

    /**
     * 踢人消息
     *
     * @param reason
     */
    private void onKickOutHandler(String reason) {
        // Stops the time poll first so the end-time check cannot schedule another finish, then
        // finishes after 5000 ms.
        showToast(reason + "，5秒后退出！");
        mHandler.removeMessages(9);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    private void onFinishRoomHandler(short resultCode) {
        // Codes -4529 and -4528 share one message, -4331 shows another, and any other code
        // finishes without a toast.
        switch (resultCode) {
            case -4529:
                showToast("网络连接断开:请检查后重新进入会议室");
                break;
            case -4528:
                showToast("网络连接断开:请检查后重新进入会议室");
                break;
            case -4331:
                showToast("当前无可用网络:请检查后重试");
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * 密码修改消息
     *
     * @param reason
     */
    private void onModifyLoginPwdHandler(String reason) {
        // Same stop-poll-then-finish sequence as onKickOutHandler, reached through message 15.
        showToast(reason + "，5秒后退出！");
        mHandler.removeMessages(9);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("finish", "密码修改回调");
                finish();
            }
        }, 5000);

    }

    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 获取录屏权限的回调
        if (requestCode == 2007) {
            // Request code 2007 is the one passed in handler case 12; resultCode and data go to
            // ConfManager unchanged, including when the user declined.
            ConfManager.getInstance().onStartScreenRecord(resultCode, data);
        }
    }

    @Override
    public void onSendState(boolean success, String reason) {
        // Every send report resets isDeletePhoto before the reason is examined.
        isDeletePhoto = true;
        // This exact reason text is suppressed; any other failure shows a ten-second tip, and
        // successes show nothing.
        if (reason.equals("您的网络连接异常，请检查您的网络！")) {
            return;
        }
        if (!success) {
            showTip(reason);
        }
    }

    private void showTip(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread so callers on any thread can use it; the toast is built
                // once and reused, with its first child text view enlarged and coloured red.
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
                    LinearLayout linearLayout = (LinearLayout) mToast.getView();
                    TextView messageTextView = (TextView) linearLayout.getChildAt(0);
                    messageTextView.setTextSize(18);
                    messageTextView.setTextColor(getResources().getColor(R.color.red));
                }
                mToast.setGravity(Gravity.BOTTOM, 0, 0);
                mToast.setText(str);
                showMyToast(mToast, 1000 * 10);
            }
        });
    }

    /**
     * 自定义Toast的显示时间
     *
     * @param toast
     * @param cnt   显示的毫秒数
     */
    public void showMyToast(final Toast toast, final int cnt) {
        // Re-shows the toast every 3500 ms from time 0, and a second timer cancels both after cnt
        // ms; for cnt 10000 it shows at 0, 3500 and 7000 ms and is cancelled at 10000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3500);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }


    // <editor-fold desc="其它消息回调">
    @Override
    public void onJoinConfRoom(final short resultCode, final int roomID,
                               final long userID, final AttenderInfo info) {
        // Each callback override calls super, then posts its values in a Bundle whose keys the
        // matching handler case reads back.
        super.onJoinConfRoom(resultCode, roomID, userID, info);
        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", resultCode);
        bd.putInt("roomID", roomID);
        bd.putLong("userID", userID);
        bd.putSerializable("info", info);
        sendMessage(4, bd);
    }

    @Override
    public void onLeaveConfRoom(final short resultCode, final long userID,
                                final AttenderInfo info) {
        super.onLeaveConfRoom(resultCode, userID, info);
        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", resultCode);
        bd.putLong("userID", userID);
        bd.putSerializable("info", info);
        sendMessage(5, bd);
    }

    @Override
    public void onQueryVideo(short resultCode, long dstID, byte bVirtualID) {
        super.onQueryVideo(resultCode, dstID, bVirtualID);
        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", resultCode);
        bd.putLong("dstID", dstID);
        bd.putByte("index", bVirtualID);
        sendMessage(6, bd);
    }

    @Override
    public void onGetSrvTime(long srvTime) {
        super.onGetSrvTime(srvTime);
        Bundle bd = mHandler.obtainBundle();
        bd.putLong("srvTime", srvTime);
        sendMessage(8, bd);
    }

    @Override
    public void onTryMakeASpeaker(short resultCode, long opID, long speakerID) {
        super.onTryMakeASpeaker(resultCode, opID, speakerID);
        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", resultCode);
        bd.putLong("opID", opID);
        bd.putLong("speakerID", speakerID);
        sendMessage(10, bd);
    }

    @Override
    public void onTryCancelSpeaker(short errCode, long opID, long canclerID) {
        super.onTryCancelSpeaker(errCode, opID, canclerID);
        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", errCode);
        bd.putLong("opID", opID);
        bd.putLong("cancelID", canclerID);
        sendMessage(11, bd);
    }

    @Override
    public void onCreateWhiteboard(short resultCode, DocInfo docInfo) {
    }

    @Override
    public void onTryMakeAScrSharer(short resultCode, long opID, long dstID, String sessionID) {
        // opID and sessionID are not forwarded; case 12 needs only the result and dstID.
        super.onTryMakeAScrSharer(resultCode, opID, dstID, sessionID);
        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", resultCode);
        bd.putLong("dstID", dstID);
        sendMessage(12, bd);

    }

    @Override
    public void onTryCancelScrSharer(short resultCode, long opID, long dstID) {
        super.onTryCancelScrSharer(resultCode, opID, dstID);

        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", resultCode);
        bd.putLong("dstID", dstID);
        sendMessage(13, bd);

    }

    @Override
    public void onRelayProtocolKickOut(long sesssionID, long userId, String reason) {
        // The incoming reason is not used; a fixed text is shown instead.
        super.onRelayProtocolKickOut(sesssionID, userId, reason);

        Bundle bd = mHandler.obtainBundle();
        bd.putString("reason", "您被请出会议室！");
        sendMessage(14, bd);
    }

    @Override
    public void onUserHasBeenForbidden(short errCode) {
        // Forbidden account, closed conference, deleted user and deleted room all reuse message 14
        // with fixed texts, so each ends in the same 5000 ms delayed finish.
        super.onUserHasBeenForbidden(errCode);

        Bundle bd = mHandler.obtainBundle();
        bd.putString("reason", "您的账号已被禁用！");
        sendMessage(14, bd);
    }

    @Override
    public void onRelayProtocolCloseConference(long confRoomId) {
        super.onRelayProtocolCloseConference(confRoomId);

        Bundle bd = mHandler.obtainBundle();
        bd.putString("reason", "会议室已被关闭！");
        sendMessage(14, bd);

    }

    @Override
    public void onUserHasBeenDeleted(short resultCode, long roomID) {
        super.onUserHasBeenDeleted(resultCode, roomID);
        Bundle bd = mHandler.obtainBundle();
        bd.putString("reason", "您的账号已被删除！");
        sendMessage(14, bd);
    }

    @Override
    public void onDeleteRoom() {
        super.onDeleteRoom();

        Bundle bd = mHandler.obtainBundle();
        bd.putString("reason", "会议室已被删除！");
        sendMessage(14, bd);
    }

    @Override
    public void onModifyLoginPwd(short errCode) {
        // Uses code 15 rather than 14, but its handler follows the same stop-poll-then-finish
        // sequence.
        super.onModifyLoginPwd(errCode);
        Bundle bd = mHandler.obtainBundle();
        bd.putString("reason", "您的密码已被修改，请重新登录！");
        sendMessage(15, bd);

    }

    @Override
    public void onInnerTesting(int value) {

    }
    //</editor-fold>

    /*********************IConfManagerCB end************************/

    @Override
    public void onRelayProtocolSetPTZControl(long opID, long dstID, byte ptzID,
                                             PTZParam para, int action) {

    }

    @Override
    public void onRelayProtocolOnRemoteMark(long opID, DrawTool dt) {
    }

    @Override
    public void onRelayProtocolSetVideoInfo(long opID, long dstID, int videoSize) {

    }

    @Override
    public void onRelayProtocolGetPTZParamRsp(long opID, byte ptzID,
                                              String ptzName, PTZParam para) {

    }

    @Override
    public void onRelayProtocolSetPTZParamRsp(short resultCode, long dstID,
                                              byte ptzID, byte para) {

    }

    @Override
    public void onRelayProtocolGetAudioInfoRspEx(long opID,
                                                 ArrayList<SoundCard> inputSCs,
                                                 ArrayList<SoundCard> outputSCs,
                                                 AudioInfo audioInfo) {


    }

    @Override
    public void onRelayProtocolGetVideoInfoRspEx(long opID,
                                                 ArrayList<VideoDevice> sources,
                                                 ArrayList<VideoDevice> outputs,
                                                 VideoCtrlInfo videoCtrlInfo) {

    }

    @Override
    public void onRelayProtocolGetAudioDeviceRsp(AudioDeviceGather adg) {

    }

    @Override
    public void onDataSyncData(long syncID, Map<String, String> dataFromContainer) {
    }

    @Override
    public void onUserWaiting(int waitTimeInSEC, long opID,
 String opName, boolean isMCUSuspend) {
    }

    @Override
    public void onAudioStart(short resultCode) {
    }

    @Override
    public void onAudioClose(short resultCode) {
    }

    @Override
    public void onAudioRestart(short resultCode) {
    }

    @Override
    public void clear(boolean flag, String msg) {
        // true leaves exactly as the quit dialog's confirm does; false shows msg and closes the
        // hang-up dialog.
        if (flag) {
            mLeave = true;
            ConfManager.getInstance().leaveConfRoom();
            Log.e("finish", "正常退出");
        } else {
            ToastUtils.showShort(msg);
            hideQuitDialog();
        }
    }

    //<editor-fold desc="是否需要">
    public void onAuthenticatedHandler(final short resultCode) {
        // Any non-zero result finishes the activity; success only hides the progress dialog.
        hideProgressDialog();

        // 认证失败, 退出
        if (resultCode != 0) {
            finish();
            return;
        }

    }

    @Override
    public void onGetRoomAttrSimpleList(short resultCode, int offset, ArrayList<RoomAttribute> result) {
        super.onGetRoomAttrSimpleList(resultCode, offset, result);
        // offset is stored under listSize, the key that handler case 2 reads.
        Bundle bd = mHandler.obtainBundle();
        bd.putShort("resultCode", resultCode);
        bd.putInt("listSize", offset);
        bd.putSerializable("listAttr", result);
        sendMessage(2, bd);
    }
    //</editor-fold>

    private void sendMessage(int what, Bundle bd) {
        // what must match an EXHandler case; a null Bundle sends the message without data, which
        // every case except 9 drops.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (bd != null) {
            msg.setData(bd);
        }
        mHandler.sendMessage(msg);
    }


    public void registerPhoneCallReceiver()
    {
        // The PHONE_STATE string equals TelephonyManager.ACTION_PHONE_STATE_CHANGED, so both
        // actions reach the two branches of PhoneCallReceive.
        mPhoneCallReceive = new PhoneCallReceive();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.PHONE_STATE");
        localIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Integer.MAX_VALUE asks for the highest delivery priority among receivers.
        localIntentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneCallReceive, localIntentFilter);
    }

    public void registerHeadsetReceiver() {
        mHeadsetReceive = new HeadsetReceive();
        IntentFilter localIntentFilter = new IntentFilter();
        // This string equals Intent.ACTION_HEADSET_PLUG, which HeadsetReceive reads through its
        // state extra.
        localIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(mHeadsetReceive, localIntentFilter);
    }

    /**
     * Of the actions registered in registerListeners, only the two hook actions do anything:
     * HOOK_OFF calls setSpeakerphoneOn(false) and HOOK_ON calls setSpeakerphoneOn(true).
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("CheckResult")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("MainAciticy", action);
            // Headset, USB and the remaining listed action match cases that do nothing.
            switch (action) {
                case "com.android.PhoneWinowManager.HOOK_OFF":
                    setSpeakerphoneOn(false);
                    break;
                case "com.android.PhoneWinowManager.HOOK_ON":
                    setSpeakerphoneOn(true);
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    break;
                case "cn.kaer.pstn.online":
                    break;
                case "android.hardware.usb.action.USB_STATE":
                    break;
            }
        }
    }
}
