/*
 * Drives the call-setup screen that sits between a ring or a dial and the in-call RoomActivity. An
 * incoming call arrives as a Service launch carrying a meetId: onCreate asks JoinRoomHelper to
 * confirm it, and onFamilyIsSuccess builds the room bean, starts the MusicServer ringtone,
 * inflates the layout and, through initView, starts a Timer that polls the call's state every
 * three seconds. A poll answer with flag 1, or a join result, fills a JoinRoomBean, and three
 * seconds later login authenticates with ConfManager. Its onAuthenticated and onJoinConfRoom
 * callbacks are posted through EXHandler as messages, and a successful join opens RoomActivity and
 * finishes. The room bean, type, mode and the isReceiveData flag are static and shared across
 * instances, and onDestroy resets them.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import app.draw.DrawTool;
import app.pages.DocInfo;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.GetFamilyIsEnter;
import com.fentavo.zjsxwremotevideo.bean.JoinRoomBean;
import com.fentavo.zjsxwremotevideo.bean.RoomInfoBean;
import com.fentavo.zjsxwremotevideo.constant.ErrorMsg;
import com.fentavo.zjsxwremotevideo.navigator.IGuestRoomView;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.network.Param.QuitMeetParam;
import com.fentavo.zjsxwremotevideo.present.JoinRoomHelper;
import com.fentavo.zjsxwremotevideo.service.MusicServer;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.BaseHandler;
import com.fentavo.zjsxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.wh2007.base.log.WHLog;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.expose.model.AttenderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the JoinRoomHelper results through IGuestRoomView and the permission popup's button
 * events through IPopupInterface.
 */
public class VideoRoomActivity extends BaseActivity implements IGuestRoomView, IPopupInterface {

    private static final String TAG = "VideoRoomActivity";
    /**
     * Static; filled by onJoinRoomSuccess or onCriJoinRoomSuccess before login runs, then read by
     * login, onAuthenticatedHandler and onJoinConfRoomHandler, so it must be set before the
     * delayed login fires.
     */
    private static JoinRoomBean joinRoomBean;
    private JoinRoomHelper helper;
    private String status;
    private String showName;
    /**
     * Last flag from a status poll answer; stays -1 until the first answer arrives.
     */
    private int flag = -1;
    private static RoomInfoBean mRoomInfoBean;
    private static String mVoiceOrVideo;
    /**
     * Selects the behaviour of initView, the hang-up button and the answer path: 1 and 2 quit with
     * end flags 1 and 2, 3 is an answered incoming call, 4 a dial-out; onDestroy sets it to -1.
     */
    private static int mType;
    /**
     * Static reference to the most recently created instance, returned by getActivity.
     */
    private static Activity activity;
    private String roomId; //房间号
    private String meetId; //会议ID
    private String js; //临时号
    private String jsIp; //服务器IP
    /**
     * Static copy of the status extra, saved when an incoming call is answered and compared with a
     * later launch's status in onFamilyIsSuccess.
     */
    private static String state;
    @BindView(R.id.start_tv)
    TextView startTv;
    @BindView(R.id.over_tv)
    TextView overTv;
    @BindView(R.id.head_img)
    ImageView headImg;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.push_team_tv)
    TextView pushTeamTv;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.welcome_bg)
    FrameLayout welcomeBg;
    private boolean bSlideUp = false;
    /**
     * Only toggles the push button's label; nothing else reads it here.
     */
    private boolean sPushed = false;
    private int isOverMeet = 0;
    private Timer timer;
    /**
     * Hang-up guard: the first tap of over_tv for types 3 and 4 sets it, so later taps only toast
     * until showLog(String) or onDestroy clears it.
     */
    private boolean isFailedClick = false;
    /**
     * Answer guard: set on the first answer request and never cleared, so for this instance
     * famJoinRoom is sent at most once.
     */
    private boolean isSuccessClick = false;
    private GetFamilyIsEnter getFamilyIsEnter;
    private PermissionPageUtils permissionPageUtils;
    private PopupWindowUtils popupWindowUtils;
    /**
     * Set by showLog(RoomInfoBean) before its criJoinRoom request and cleared in both result
     * callbacks; while it is set, a flag-1 poll answer is ignored so no second join is dialled.
     */
    private boolean isCriJoinRoom = false;
    private boolean isChan = false;
    private static boolean isReceiveData; //是否接收数据
    /**
     * Marks an instance that closed itself because a call screen was already open, so its
     * onDestroy leaves the shared static state alone.
     */
    private boolean isDuplicateLaunch = false;
    /**
     * Cleared when the hang-up succeeds; after that the timer task stops the timer instead of
     * polling, and onGetFamilyIsSuccess ignores late answers.
     */
    public boolean noOverMeet = true;
    EXHandler exHandler = new EXHandler(this);
    /**
     * Static toggle for the -5488 join result: the first such result is swallowed silently, and
     * the next one shows the error and re-arms it.
     */
    static boolean mIsFirstJoin = true;
    static boolean mIsJoining;
    /**
     * Runs on the Timer's own thread every tick. isGetFamily works as a gate, so at most one
     * status request is out at once: a tick sends a request only after the previous answer set the
     * gate back to true. For example, a request at 0 ms that is answered at 4000 ms makes the 3000
     * ms tick send nothing, and the next request goes out at 6000 ms.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Log.e("Test+state", "enter tast");
            if(noOverMeet) {
                Log.e("Test+state", "noOverMeet=true");
                if (isGetFamily) {
                    Log.e("Test+state", "isGetFamily=true");
                    isGetFamily = false;
                    Log.e("Test+getMeetId=", mRoomInfoBean.getMeetId());
                    helper.getFamilyIsEnter(mRoomInfoBean.getMeetId());
                }
            } else {
                overTime();
            }
        }
    };
    /**
     * Declared after task but read only when the task runs, so the field initializer order does
     * not matter; true means the next tick may send a poll.
     */
    private boolean isGetFamily = true;

    /**
     * The room bean, voice/video mode and type are kept in static fields and also passed as Intent
     * extras, which onCreate reads them from again, so they survive the activity being restored.
     * onCreate and initView read them, and onDestroy clears them.
     */
    public static void newInstance(Activity activity, RoomInfoBean roomInfoBean, int type, String voiceOrVideo) {
        Intent intent = new Intent(activity, VideoRoomActivity.class);
        intent.putExtra("roomInfoBean", roomInfoBean);
        intent.putExtra("type", type);
        intent.putExtra("voiceOrVideo", voiceOrVideo);
        mRoomInfoBean = roomInfoBean;
        mVoiceOrVideo = voiceOrVideo;
        mType = type;
        activity.startActivity(intent);
    }

    /**
     * Reads the voice/video mode from the bean itself, so roomInfoBean must be non-null here.
     */
    public static void newInstance(Service service, RoomInfoBean roomInfoBean, int type) {
        Intent intent = new Intent(service, VideoRoomActivity.class);
        mRoomInfoBean = roomInfoBean;
        mVoiceOrVideo = mRoomInfoBean.getVoiceOrvideo();
        mType = type;
        // the call's data goes along as the extras onCreate reads for an incoming call
        intent.putExtra("meetId", roomInfoBean.getMeetId());
        intent.putExtra("roomId", String.valueOf(roomInfoBean.getRoomId()));
        intent.putExtra("showName", roomInfoBean.getShowName());
        intent.putExtra("tempNo", roomInfoBean.getTempNo());
        intent.putExtra("serviceIp", roomInfoBean.getServiceIp());
        intent.putExtra("status", roomInfoBean.getStatus());
        intent.putExtra("voiceOrvideo", roomInfoBean.getVoiceOrvideo());
        // Needed because a Service context has no task of its own to start an activity in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    /**
     * The layout is not inflated here for an incoming call, so no bound view may be touched in
     * onCreate before onFamilyIsSuccess or the type-4 branch has run setContentView and
     * ButterKnife.bind.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        permissionPageUtils = new PermissionPageUtils(this);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // These flags keep the screen on and let the call screen appear over the lock screen and
        // wake the device.
        int bits = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        layoutParams.flags |= bits;
        window.setAttributes(layoutParams);
        WelcomeActivity.isLoadMainActivity = true;
        helper = new JoinRoomHelper(this);
        // Static, so getActivity returns this instance until another one is created.
        activity = this;
        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        meetId = intent.getStringExtra("meetId");
        showName = intent.getStringExtra("showName");
        js = intent.getStringExtra("tempNo");
        jsIp = intent.getStringExtra("serviceIp");
        status = intent.getStringExtra("status");
        // Only the Activity launcher sets roomInfoBean; reading it back from the extras restores
        // the static fields when a restored instance starts with them reset.
        if (intent.hasExtra("roomInfoBean")) {
            mRoomInfoBean = (RoomInfoBean) intent.getSerializableExtra("roomInfoBean");
            // The current static value is the default, so a missing type extra keeps it.
            mType = intent.getIntExtra("type", mType);
            mVoiceOrVideo = intent.getStringExtra("voiceOrVideo");
        }
        // A non-empty meetId extra means this launch carries an incoming call. Nothing is inflated
        // yet: the layout and view binding happen only in onFamilyIsSuccess.
        if (!StringUtils.isEmpty(meetId)) {
            // The Service launcher writes the mode under "voiceOrvideo" with a lowercase v, unlike
            // the "voiceOrVideo" key of the Activity launcher.
            mVoiceOrVideo = intent.getStringExtra("voiceOrvideo");
            isChan = true;
            // isReceiveData is static and set back to false in onDestroy: while a call screen is
            // open, another launch with a meetId only shows the handled toast, stops the ringtone
            // and closes itself without touching the shared call state.
            if (isReceiveData) {
                ToastUtils.showShort("通话已处理！");
                stopMusic();
                isDuplicateLaunch = true;
                finish();
            } else {
                isReceiveData = true;
                // The answer arrives in onFamilyIsSuccess or onFamilyIsFailed; the latter finishes
                // the screen.
                helper.familyIsEnter(meetId);
            }
        } else if (mType == 4) {
            // the detainee's dial-out (ReceiveActivity) brings no extras: its screen and status poll start at once
            setContentView(R.layout.activity_videoroom);
            // Binding must come after setContentView and before initView, which writes to startTv
            // and nameTv.
            ButterKnife.bind(this);
            welcomeBg.setVisibility(View.GONE);
            initView();
        }
    }

    /**
     * Types 3 and 4 show the peer's name from mRoomInfoBean and start the status poll, so the bean
     * must already be set; type 1 only checks the room id.
     */
    private void initView() {
        if (mType == 1) {
            createRoom();
            startTv.setVisibility(View.GONE);
        } else if (mType == 2) {
            startTv.setVisibility(View.VISIBLE);
        } else if (mType == 3) {
            startTv.setVisibility(View.VISIBLE);
            nameTv.setText(mRoomInfoBean.getShowName());
            criGetFamilyIsEnter();
        } else if (mType == 4) {
            startTv.setVisibility(View.GONE);
            nameTv.setText(mRoomInfoBean.getShowName());
            criGetFamilyIsEnter();
        }
    }

    /**
     * Collects whichever of the five permissions are not granted and asks for all of them at once
     * with request code 100. It returns false when a request was made and true when nothing is
     * missing or the system is below API 23.
     */
    protected boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), 100);
                return false;
            }
        }
        return true;
    }

    /**
     * The criJoinRoom request uses the meet id of the bean held before the swap; the new bean
     * takes its place only afterwards.
     */
    public void showLog(RoomInfoBean bean) {
        if (isCriJoinRoom) {
            return;
        }
        isCriJoinRoom = true;
        helper.criJoinRoom(mRoomInfoBean.getMeetId());
        mRoomInfoBean = bean;
    }

    /**
     * Reuses an existing Timer; the first run happens at once, then one every 3000 ms.
     */
    private void criGetFamilyIsEnter() {
        if (timer == null) {
            timer = new Timer();
        }
        Log.e("Test+state", "start timer");
        timer.schedule(task, 0, 3000);
    }

    /**
     * A bean lookup that throws keeps roomId at -1, so it fails the range check; for example 0 or
     * 10000001 shows the toast, while 1 through 10000000 pass.
     */
    public void createRoom() {
        int roomId = -1;
        try {
            roomId = mRoomInfoBean.getRoomId();
        } catch (Exception e) {

        }
        if (roomId < 1 || roomId > 10000000) {
            ToastUtils.showShort("请输正确的入房间号(1~10000000)");
        }
    }

    @Override
    public void onEnterRoom() {
        ToastUtils.showShort("加入房间成功");
        startTv.setVisibility(View.GONE);
    }

    @Override
    public void onEnterRoomFailed(String message, int code, String result) {
        ToastUtils.showShort("加入房间失败：" + code + "::::" + result);
    }

    @Override
    public void onQuitRoomSuccess() {
        ToastUtils.showShort("退出房间成功");
    }

    @Override
    public void onQuitRoomFailed(int code, String result) {
        ToastUtils.showShort("退出房间失败：" + code + "::::" + result);
    }

    /**
     * isOverMeet is only counted here and is reset to 0 in onDestroy.
     */
    @Override
    public void onQuitMeetSuccess(String message) {
        isOverMeet++;
        finish();
    }

    @Override
    public void onQuitMeetFailed(String result) {
        ToastUtils.showShort(result);
    }

    /**
     * noOverMeet is cleared first so a tick firing during the finish stops the timer rather than
     * polling; the String argument selects the private showLog overload, which toasts and
     * finishes.
     */
    @Override
    public void onOverRoomSuccess(String result) {
        noOverMeet = false;
        showLog(result);
        overTime();
    }

    /**
     * A failed hang-up also toasts and closes the screen.
     */
    @Override
    public void onOverRoomFailed(String result) {
        showLog(result);
    }

    /**
     * The login credentials come from the bean the screen was opened with; the 3000 ms delay runs
     * through a Handler on the calling thread's looper while the progress view is shown.
     */
    @Override
    public void onJoinRoomSuccess(String result) {
        joinRoomBean = new JoinRoomBean();
        joinRoomBean.setUsername(mRoomInfoBean.getTempNo());
        joinRoomBean.setAddr(mRoomInfoBean.getServiceIp()); //IP地址
        joinRoomBean.setRoomID(String.valueOf(mRoomInfoBean.getRoomId()));
        joinRoomBean.setMeetInfoId(mRoomInfoBean.getMeetId());
        progressContainer.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, 3000);

    }

    @Override
    public void onJoinRoomFailed(String result) {
        ToastUtils.showShort("服务器异常，通话失败");
        finish();
    }

    /**
     * stopMusic is called on answer, hang-up, a flag-1 answer for type 4, a duplicate launch and
     * destroy, so the ringtone started here ends on each of those paths.
     */
    private void startMusic() {
        Intent intent = new Intent(this, MusicServer.class);
        startService(intent);
    }

    private void stopMusic() {
        Intent intent = new Intent(this, MusicServer.class);
        stopService(intent);
    }

    /**
     * Needs getFamilyIsEnter from an earlier poll answer: the user, address and room come from
     * that answer, the address from getZfIp rather than the bean's service IP, and only the meet
     * id comes from mRoomInfoBean.
     */
    @Override
    public void onCriJoinRoomSuccess(String result) {
        isCriJoinRoom = false;
        joinRoomBean = new JoinRoomBean();
        joinRoomBean.setUsername(getFamilyIsEnter.getTempNo());
        joinRoomBean.setAddr(getFamilyIsEnter.getZfIp());
        joinRoomBean.setRoomID(String.valueOf(getFamilyIsEnter.getRoomId()));
        joinRoomBean.setMeetInfoId(mRoomInfoBean.getMeetId());
        progressContainer.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, 3000);
    }

    @Override
    public void onCriJoinRoomFailed(String result) {
        isCriJoinRoom = false;
        ToastUtils.showShort("服务器异常，通话失败");
        finish();
    }

    /**
     * "0" means the incoming call may be taken and "1" that it was already taken; any other value
     * changes nothing.
     */
    @Override
    public void onFamilyIsSuccess(String flag) {
        if ("0".equals(flag)) {
            ToastUtils.showShort("接听电话成功！");
            // onCreate sends the request only for a non-empty meetId, so for that launch's answer
            // the bean is built from its extras; an extra that is empty leaves the bean's field at
            // its default.
            if (!meetId.equals("")) {
                mRoomInfoBean = new RoomInfoBean();
                if (!TextUtils.isEmpty(roomId)) {
                    mRoomInfoBean.setRoomId(Integer.valueOf(roomId));
                }
                if (!TextUtils.isEmpty(meetId)) {
                    mRoomInfoBean.setMeetId(meetId);
                }
                if (!TextUtils.isEmpty(js)) {
                    mRoomInfoBean.setTempNo(js);
                }
                if (!TextUtils.isEmpty(jsIp)) {
                    mRoomInfoBean.setServiceIp(jsIp);
                }
                if (!TextUtils.isEmpty(showName)) {
                    mRoomInfoBean.setShowName(showName);
                }
                if (!TextUtils.isEmpty(status)) {
                    // Kept in the static state so a later launch for the same call can compare its
                    // status with it in the else branch below.
                    state = status;
                    mRoomInfoBean.setStatus(status);
                }
                // mType must be 3 before initView so that initView shows the name and starts the
                // status poll.
                mType = 3;
                startMusic();
                setContentView(R.layout.activity_videoroom);
                ButterKnife.bind(this);
                welcomeBg.setVisibility(View.GONE);
                initView();
            } else {
                if(!state.equals(status)){
                    ToastUtils.showShort("在押人员挂断电话，通话失败！");
                    stopMusic();
                }
            }
        } else if ("1".equals(flag)) {
            ToastUtils.showShort("已接听");
        }
    }

    @Override
    public void onFamilyIsFailed(String result) {
        ToastUtils.showShort(result);
        finish();
    }

    /**
     * Flags 0 and 2 re-arm the poll, 1 means the call was picked up, and 5, 8 and 9 end the call;
     * any other flag leaves isGetFamily false, so later ticks send no request.
     */
    @Override
    public void onGetFamilyIsSuccess(GetFamilyIsEnter getFamilyIsEnter) {
        Log.e("Test+IsSuccess=", "IsSuccess");
        if(noOverMeet) {
            this.getFamilyIsEnter = getFamilyIsEnter;
            flag = this.getFamilyIsEnter.getFlag();
            if (flag == 0) {
                isGetFamily = true;//继续监听
            } else if (flag == 2) {
                isGetFamily = true;//继续监听
            } else if (flag == 1) {
                if (isCriJoinRoom) {
                    return; //如果在拨号就不要重复拨号
                }
                // For type 3 a pick-up only stops polling; for type 4 it stops the ringtone and
                // sends criJoinRoom, whose success leads to login.
                if (mType == 3) {
                    Log.e(TAG, "家属这块不做考虑！");
                    isGetFamily = false;//停止监听
                    overTime();
                } else if (mType == 4) {
                    isGetFamily = false;//停止监听
                    stopMusic();
                    helper.criJoinRoom(mRoomInfoBean.getMeetId());
                    overTime();//停止监听
                }
            } else if (flag == 5 || flag == 8 || flag == 9) {
                Log.e("Test+flag=", "" + flag);
                if(noOverMeet) {
                    isGetFamily = false;//停止监听
                    if (mType == 3) {
                        ToastUtils.showShort("电话未接听，通话失败！");
                    } else if (mType == 4) {
                        ToastUtils.showShort("对方暂时无人接听，通话失败！");
                    }
                    overTime();
                    finish();
                }
            }
        }
    }

    /**
     * Called both from the timer thread through the task and from the main thread, hence
     * synchronized; both fields are nulled, so a second call does nothing.
     */
    private synchronized void overTime() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Re-arms the gate so the next tick retries the poll.
     */
    @Override
    public void onGetFamilyIsFailed(String result) {
        isGetFamily = true;
    }

    @Override
    public void onOverSuccess(String message) {
        ToastUtils.showShort(message);
        finish();
    }

    /**
     * The only place besides onDestroy that clears the hang-up guard; it closes the screen after
     * the toast.
     */
    private void showLog(String message) {
        isFailedClick = false;
        ToastUtils.showShort(message);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the timer first so no tick fires against a destroyed screen; the ringtone is stopped
     * on every destroy, duplicates included.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        overTime();
        Log.e("Test+state", "onDestroy");
        exHandler.quit();
        isGetFamily = true;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isFailedClick = false;
        isCriJoinRoom = false;
        // A duplicate launch must not clear the bean, type, mode or isReceiveData that still
        // belong to the open call screen.
        if (!isDuplicateLaunch) {
            isReceiveData = false;
            mRoomInfoBean = null;
            mVoiceOrVideo = null;
            mType = -1;
        }
        stopMusic();
        isChan = false;
        if (isOverMeet != 0) {
            isOverMeet = 0;
        }
    }

    /**
     * start_tv answers or joins, over_tv hangs up in a way chosen by mType, and push_team_tv only
     * flips its label.
     */
    @OnClick({R.id.start_tv, R.id.over_tv, R.id.push_team_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_tv:
                getOrStartMeet();
                break;
            case R.id.over_tv:
                // The meet id is read from mRoomInfoBean for every type, so the bean must be set
                // before this button is used.
                QuitMeetParam param = new QuitMeetParam();
                param.setId(mRoomInfoBean.getMeetId());
                if (mType == 1) {
                    param.setEndFlag(1);
                    helper.quitMeet(param);
                } else if (mType == 2) {
                    param.setEndFlag(2);
                    helper.quitMeet(param);
                } else if (mType == 3) {
                    // Type 3 sends criOverRoom with 0 and type 4 with 1; the answer comes back in
                    // onOverRoomSuccess or onOverRoomFailed.
                    if (isFailedClick) {
                        ToastUtils.showShort("挂断中，请稍候！");
                    } else {
                        isFailedClick = true;
                        stopMusic();
                        helper.criOverRoom(mRoomInfoBean.getMeetId(), 0);
                    }
                } else if (mType == 4) {
                    if (isFailedClick) {
                        ToastUtils.showShort("挂断中，请稍候！");
                    } else {
                        isFailedClick = true;
                        stopMusic();
                        helper.criOverRoom(mRoomInfoBean.getMeetId(), 1);
                    }
                }
                break;
            case R.id.push_team_tv:
                if (!sPushed) {
                    pushTeamTv.setText("关闭推流");
                    sPushed = true;
                } else {
                    pushTeamTv.setText("开启推流");
                    sPushed = false;
                }
                break;
        }
    }

    /**
     * The request code is not checked: every returning result checks the overlay permission again
     * and continues to getPermission once it is granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.showShort("请去设置中打开应用悬浮窗权限");
            } else {
                getPermission();
            }

        }
    }

    /**
     * From API 23 the overlay permission is needed first, then the runtime permissions through
     * getPermission; below API 23 the join or answer starts at once.
     */
    private void getOrStartMeet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//悬浮弹框
            if (!Settings.canDrawOverlays(this)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // Request code 10 brings the user back through onActivityResult after the
                    // settings screen.
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShort("请去设置中打开应用悬浮窗权限");
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            } else {
                getPermission();
            }
        } else {
            if (mType == 2) {
                joinRoom();
            } else if (mType == 3) {//接听
                if (isSuccessClick) {
                    ToastUtils.showShort("接通中，请稍候！");
                } else {
                    isSuccessClick = true;
                    stopMusic();
                    helper.famJoinRoom(mRoomInfoBean.getMeetId());
                }
            }
        }
    }

    /**
     * Only a full grant continues; a partial grant with all false does nothing, and a denial shows
     * the explanation popup.
     */
    private void getPermission() {
        XXPermissions.with(this)
                .permission(AuthorizationUtils.AudioPermissions, AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            if (mType == 2) {
                                joinRoom();
                            } else if (mType == 3) {//接听
                                if (isSuccessClick) {
                                    ToastUtils.showShort("接通中，请稍候！");
                                } else {
                                    isSuccessClick = true;
                                    stopMusic();
                                    helper.famJoinRoom(mRoomInfoBean.getMeetId());
                                }
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        showPopup();
                    }
                });
    }

    /**
     * The popup type 84 is echoed back in onAgreePremission, which reacts only to that value.
     */
    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_camera, 84);
    }

    /**
     * The callers fill joinRoomBean first; the result comes back asynchronously through
     * onAuthenticated.
     */
    public void login() {
        ConfManager.getInstance().authenticate(joinRoomBean.getUsername(), "123456", joinRoomBean.getAddr(), 6501);
        WHLog.collectInfo(joinRoomBean.getUsername(), "https://collect.example");
    }

    /**
     * The type argument is ignored; this only dismisses the popup.
     */
    @Override
    public void onFinishActivity(int type) {
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    /**
     * Dismisses the popup before opening the app's permission settings page.
     */
    @Override
    public void onAgreePremission(int type) {
        if (84 == type) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }

    }

    //会议服务器异步回调
    @Override
    public void onAuthenticated(short resultCode) {
        super.onAuthenticated(resultCode);

        // The callback's arguments are packed into a bundle so that onAuthenticatedHandler runs
        // from EXHandler's message dispatch instead of inside the callback.
        android.os.Bundle bundle = exHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);

        sendMessage(EXHandler.ON_AUTHENTICATED, bundle);
    }

    /**
     * Packs all four join arguments under the keys that EXHandler.handleMessage reads back.
     */
    @Override
    public void onJoinConfRoom(short resultCode, int roomID, long userID, AttenderInfo attenderInfo) {
        super.onJoinConfRoom(resultCode, roomID, userID, attenderInfo);

        android.os.Bundle bundle = exHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putInt("roomID", roomID);
        bundle.putLong("userID", userID);
        bundle.putSerializable("info", attenderInfo);

        sendMessage(EXHandler.ON_JOIN_CONFROOM, bundle);
    }


    /**
     * A null bundle sends the message without data, and handleMessage then skips it.
     */
    private void sendMessage(int what, android.os.Bundle bundle) {
        android.os.Message msg = exHandler.obtainMessage();
        msg.what = what;
        if (bundle != null) {
            msg.setData(bundle);
        }

        exHandler.sendMessage(msg);
    }

    //以下是会议服务器
    public void onAuthenticatedHandler(short resultCode) {
        // On code 0 the room id from joinRoomBean must parse as an integer, or the join is
        // abandoned with a toast; a successful joinRoom call then reports through onJoinConfRoom.
        // Any other code shows its ErrorMsg text.
        if (resultCode == 0) {
            //认证成功
            int roomID = 0;
            try {
                roomID = Integer.valueOf(joinRoomBean.getRoomID());
            } catch (Exception e) {
                ToastUtils.showShort("房间信息获取失败，请联系管理员！");
                return;
            }

            ConfManager.getInstance().joinRoom(roomID, "123456");
            mIsFirstJoin = true;
            mIsJoining = true;
        } else {
            //认证失败
            ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
        }
    }

    /**
     * Code 0 navigates only for this client's own user ID, so join callbacks about other attendees
     * are ignored; -5472 is ignored outright and other codes show their ErrorMsg text.
     */
    public void onJoinConfRoomHandler(short resultCode, int roomID, long userID, AttenderInfo attenderInfo) {
        switch (resultCode) {
            case 0: {
                if (userID == ConfManager.getInstance().getID()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("meetInfoId", joinRoomBean.getMeetInfoId());
                    bundle.putLong("endTimelong", 0);
                    bundle.putString("voiceOrVideo", mVoiceOrVideo);
                    bundle.putString("type", "2");
                    bundle.putString("huanguptype", "1");
                    // Passes the meet id and the voice/video mode, plus fixed values for the other
                    // keys, to RoomActivity, then finishes so this screen leaves the back stack.
                    startActivity(RoomActivity.class, bundle);
                    finish();
                }
            }
            break;
            case -5488:
                if (mIsFirstJoin) {
                    mIsFirstJoin = false;
                } else {
                    mIsFirstJoin = true;
                    ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
                }
                break;
            case -5472:
                break;
            default:
                ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
            break;
        }
    }

    /**
     * 将会议服务器的回调转到消息中处理
     */
    class EXHandler extends BaseHandler<VideoRoomActivity> {

        //认证结果异步回调对应消息
        public static final int ON_AUTHENTICATED = 1;
        //加入会议异步回调对应消息
        public static final int ON_JOIN_CONFROOM = 4;

        /**
         * Holds the activity through BaseHandler, which passes it back to handleMessage.
         */
        EXHandler(VideoRoomActivity activity) {
            super(activity);
        }

        /**
         * Maps each message code to its handler on the activity; unknown codes and messages
         * without data are dropped.
         */
        @Override
        protected void handleMessage(VideoRoomActivity activity, android.os.Message msg, android.os.Bundle bundle) {
            switch (msg.what) {
                case ON_AUTHENTICATED: {
                    //认证结果异步回调
                    if (bundle != null) {
                        activity.onAuthenticatedHandler(bundle.getShort("resultCode"));
                    }
                }
                break;
                case ON_JOIN_CONFROOM: {
                    //加入会议异步回调
                    if (bundle != null) {
                        activity.onJoinConfRoomHandler(bundle.getShort("resultCode")
                                , bundle.getInt("roomID")
                                , bundle.getLong("userID")
                                , (AttenderInfo) bundle.getSerializable("info"));
                    }
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Nothing has to be released before the looper quits.
         */
        @Override
        protected void beforeQuitLooper(VideoRoomActivity activity) {

        }
    }

    private void joinRoom() {
    }

    /**
     * Returns the instance last created, or null before any has been created.
     */
    public static Activity getActivity() {
        return activity;
    }

    /**
     * This and the callbacks below are left empty, so whiteboard, over-failure, push and relay
     * events have no effect on this screen.
     */
    @Override
    public void onCreateWhiteboard(short resultCode, DocInfo arg1) {

    }

    @Override
    public void onOverFailed(String message) {

    }

    // 推送相关
    @Override
    public void onPushSuccess() {

    }

    @Override
    public void onPushFailed() {

    }

    @Override
    public void onQuitPushSuccess() {

    }

    @Override
    public void onQuitPushFailed() {

    }

    @Override
    public void onRelayProtocolSetVideoInfo(long l, long l1, int i) {

    }

    @Override
    public void onRelayProtocolOnRemoteMark(long l, DrawTool drawTool) {

    }
}
