/*
 * Shows the scheduled video call for the person passed to newInstance, counts down to its start,
 * and joins the conference room when the user asks to. onResume and the buttons ask
 * CriVideoRoomViewModel for meeting info; the static type field decides whether getInfoSueecss
 * redraws the details (0) or tries to join (1). Joining is two-step: loginAndJoin authenticates
 * with ConfManager, and the onAuthenticated and onJoinConfRoom callbacks are re-posted through
 * exHandler to onAuthenticatedHandler and onJoinConfRoomHandler, which calls joinRoom and then
 * opens RoomActivity. onCreate also asks for the overlay permission and checks for a newer APK on
 * a worker thread.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import app.draw.DrawTool;
import app.pages.DocInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.bean.JoinRoomBean;
import com.fentavo.zjsxwremotevideo.bean.MeetingBean;
import com.fentavo.zjsxwremotevideo.constant.ErrorMsg;
import com.fentavo.zjsxwremotevideo.model.CriVideoRoomViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.utils.APKVersionCodeUtils;
import com.fentavo.zjsxwremotevideo.utils.BaseHandler;
import com.fentavo.zjsxwremotevideo.utils.DateUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wh2007.base.log.WHLog;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.expose.model.AttenderInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets meeting data through the ICriVideoRoomInterface callbacks getInfoSueecss and getInfoFailed,
 * and gets conference events through the base class overrides.
 */
public class CriVideoRoomActivity extends BaseActivity implements ICriVideoRoomInterface {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.cri_name_tv)
    TextView criNameTv;
    @BindView(R.id.apply_time_tv)
    TextView applyTimeTv;
    @BindView(R.id.cri_id_tv)
    TextView criIdTv;
    @BindView(R.id.start_time_tv)
    TextView startTimeTv;
    @BindView(R.id.family_name_tv)
    TextView familyNameTv;
    @BindView(R.id.over_time_tv)
    TextView overTimeTv;
    @BindView(R.id.receive_btn)
    TextView receiveBtn;
    @BindView(R.id.title_content)
    TextView titleContent;
    @BindView(R.id.content_layout)
    ConstraintLayout contentLayout;
    @BindView(R.id.remind_tv)
    TextView remindTv;
    private CriVideoRoomViewModel mViewModel;
    /**
     * Static, so it is shared by every instance: -1 ignores fetch results, 0 refreshes the
     * display, 1 tries to join. It is set just before each fetch and reset in onDestroy.
     */
    private static int type = -1;
    /**
     * Static and set only by newInstance. onResume and onClick dereference it, so the activity
     * must be started through newInstance.
     */
    private static CriminalInfoBean mCriminalInfoBean;
    /**
     * Rebuilt on each type 0 success and read later by the join steps, so a join uses the last
     * meeting that was displayed.
     */
    private static JoinRoomBean joinRoomBean;
    /**
     * Milliseconds left until the call starts, taken from the meeting's timelong.
     */
    private long timeStemp;
    private CountDownTimer countDownTimer;
    /**
     * True only after the countdown has finished, and reset by each initView. It gates joining in
     * the type 1 branch.
     */
    private boolean isStart = false;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    private String apkUrl;
    private String apkName;
    @BindView(R.id.meeting_btn)
    TextView meetingBtn;

    /**
     * Together with mIsFirstJoin, lets onJoinConfRoomHandler skip the first -5488 result and toast
     * only the next one.
     */
    static boolean mIsFirstJoin = true;
    static boolean mIsJoining = false;

    /**
     * The bean goes into a static field, not into intent extras. It is assigned before
     * startActivity, so it is in place when onResume reads it.
     */
    public static void newInstance(Activity activity, CriminalInfoBean mCriminalInfoBean1) {
        Intent intent = new Intent(activity, CriVideoRoomActivity.class);
        mCriminalInfoBean = mCriminalInfoBean1;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_crivideoroom_old);
        ButterKnife.bind(this);
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.VISIBLE);
        back.setTextSize(getResources().getDimension(R.dimen.x10));
        back.setText("退出");
        refreshBtn.setTextSize(getResources().getDimension(R.dimen.x10));
        titleTv.setText("视频通话");
        titleTv.setTextSize(getResources().getDimension(R.dimen.x10));
        meetingBtn.setVisibility(View.VISIBLE);
        meetingBtn.setTextSize(getResources().getDimension(R.dimen.x10));

        // Guarded because onResume also creates the view model when it is missing.
        if (mViewModel == null) {
            mViewModel = new CriVideoRoomViewModel(this);
        }
        requestSettingCanDrawOverlays();
        checkUpdate();
        WHLog.uploadLog("https://remote-video.example");
    }

    /**
     * Lays the inflated layout out at exactly the screen width and at most the screen height, then
     * draws it onto a white ARGB bitmap that is as wide as the view and a fixed 1080 pixels tall.
     */
    private Bitmap createBitmapByView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_criminallogin, null, false);

        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int checkSpec1 = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY);
        int checkSpec2 = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);
        view.measure(checkSpec1, checkSpec2);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), 1080, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Runs on a new thread because it does blocking network I/O. It reads the whole JSON body,
     * takes versionCode and apkName, and sends message 1 to handler only when the remote code is
     * greater than the installed one (for example 12 vs 11). When they are equal, or when any
     * exception occurs, nothing is shown.
     */
    private void checkUpdate() {
        String  versionUrl = CommonNetWorkConfig.COMMON_IP  + "/remote/crudeupdate/heVersion.json";
        new Thread() {
            @Override
            public void run() {
                try {
                    URL downUrl = new URL(versionUrl);
                    HttpURLConnection conn = (HttpURLConnection) downUrl.openConnection();
                    BufferedReader reader = null;
                    String vCode;
                    try {
                        // Request properties must be set before getInputStream opens the
                        // connection.
                        conn.setRequestProperty("Content-Type", "text/xml");
                        InputStream is = conn.getInputStream();
                        // 通过BufferedReader读取流
                        reader = new BufferedReader(new InputStreamReader(is));
                        StringBuffer stringBuffer = new StringBuffer();
                        String l;
                        while ((l = reader.readLine()) != null) {
                            stringBuffer.append(l);
                        }
                        vCode = new String(stringBuffer);
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                        conn.disconnect();
                    }
                    // When the body is not a JSON object this stays 0, which does not exceed a
                    // positive installed versionCode, so no dialog is shown.
                    int version_code = 0;
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(vCode);
                    if (jsonElement.isJsonObject()) {
                        version_code = jsonElement.getAsJsonObject().get("versionCode").getAsInt();
                        apkName = jsonElement.getAsJsonObject().get("apkName").getAsString();
                    }
                    apkUrl = CommonNetWorkConfig.COMMON_IP + "/remote/crudeupdate/" + apkName;
                    if (version_code > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created during field initialisation, on the thread that builds the activity. Its
     * handleMessage therefore runs there, and that is where the update dialog is shown.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // apkUrl and apkName were written by the worker thread before it sent the message.
                APKVersionCodeUtils appManager = new APKVersionCodeUtils(CriVideoRoomActivity.this, apkUrl, apkName);
                appManager.showNoticeDialog();
            }
        }
    };

    /**
     * Only API 23 and later need this runtime overlay permission. The result comes back to
     * onActivityResult with request code 10. If no activity handles the overlay settings intent,
     * the user is sent to the general settings screen.
     */
    private void requestSettingCanDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 10);
                } catch (ActivityNotFoundException e) {
                    showToast("请去设置中打开应用悬浮窗权限");
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only checks that the permission is now granted and tells the user when it is not. Other
        // request codes are ignored.
        if (requestCode == 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.showShort("悬浮窗开启失败，请手动到设置界面设置！");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewModel == null) {
            mViewModel = new CriVideoRoomViewModel(this);
        }
        // Every return to the foreground refreshes the details (type 0) rather than joining.
        type = 0;
        mViewModel.getMeetingInfo(null, 2, mCriminalInfoBean.getCriminal().getUserno());
    }

    @OnClick({R.id.back, R.id.refresh_btn, R.id.receive_btn, R.id.meeting_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Passes the same bean on and closes this screen.
            case R.id.meeting_btn:
                ReceiveActivity.newInstance(this, mCriminalInfoBean);
                finish();
                break;

            case R.id.refresh_btn:
                type = 0;
                mViewModel.getMeetingInfo(null, 2, mCriminalInfoBean.getCriminal().getUserno());
                break;
            // Fetches fresh meeting info first; the join decision is made in getInfoSueecss from
            // isStart.
            case R.id.receive_btn://参加通话
                type = 1;
                mViewModel.getMeetingInfo(null, 2, mCriminalInfoBean.getCriminal().getUserno());
                break;
        }
    }

    /**
     * Both buttons and onResume end here, and the static type picks what happens. A stale -1 after
     * onDestroy makes it do nothing.
     */
    @Override
    public void getInfoSueecss(MeetingBean meetingBean) {
        if (type == 0) {
            contentLayout.setVisibility(View.VISIBLE);
            remindTv.setVisibility(View.GONE);
            // Replaced before the null check, so a meeting with no number leaves an empty bean
            // behind.
            joinRoomBean = new JoinRoomBean();
            if (meetingBean.getMeetno() == null){
                progressContainer.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
                return;
            }
            joinRoomBean.setUsername(meetingBean.getZF());
            joinRoomBean.setAddr(meetingBean.getIp());
            joinRoomBean.setRoomID(meetingBean.getMeetno());
            joinRoomBean.setMeetInfoId(meetingBean.getMeetInfoId());
            joinRoomBean.setEndTimelong(meetingBean.getEndTimelong());
            criNameTv.setText(meetingBean.getUsername());
            criIdTv.setText(meetingBean.getUserno());
            familyNameTv.setText(meetingBean.getFamilyname());
            applyTimeTv.setText(DateUtil.setTime(meetingBean.getApplytime()));
            startTimeTv.setText(DateUtil.setTime(meetingBean.getStarttime()));
            overTimeTv.setText(DateUtil.setTime(meetingBean.getEndtime()));
            // timelong is treated as seconds: 90 becomes 90000 ms, and the first tick shows 1
            // minute 29 or 30 seconds.
            timeStemp = meetingBean.getTimelong() * 1000;
            initView();
        } else if (type == 1) {
            if (isStart) {
                // Shows the progress overlay, then starts authentication after a fixed 3000 ms
                // delay on the main thread.
                progressContainer.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginAndJoin();
                    }
                }, 3000);

            } else {
                // When the countdown has not finished, nothing is sent to the conference server.
                ToastUtils.showShort("通话未开始！");
            }

        }
    }

    /**
     * Only starts authentication. The result arrives asynchronously in onAuthenticated, which
     * leads to the joinRoom call.
     */
    public void loginAndJoin() {
        ConfManager.getInstance().authenticate(joinRoomBean.getUsername(), "CONF_PASSWORD_PLACEHOLDER", joinRoomBean.getAddr(), 6501);
        WHLog.collectInfo(joinRoomBean.getUsername(), "https://remote-video.example");
    }

    /**
     * Passes the result code through exHandler as message 1 instead of acting inside the callback.
     * onAuthenticatedHandler does the work.
     */
    @Override
    public void onAuthenticated(short result) {
        super.onAuthenticated(result);

        Bundle bundle = exHandler.obtainBundle();
        bundle.putShort("resultCode", result);
        sendMessage(1, bundle);
    }

    /**
     * Packs all the join details into a bundle as message 4. The keys must match those read back
     * in EXHandler.handleMessage.
     */
    @Override
    //call back
    public void onJoinConfRoom(short result, int roomID, final long dwUserID, AttenderInfo attendInfo) {
        super.onJoinConfRoom(result, roomID, dwUserID, attendInfo);

        Bundle bundle = exHandler.obtainBundle();
        bundle.putShort("resultCode", result);
        bundle.putInt("roomID", roomID);
        bundle.putLong("userID", dwUserID);
        bundle.putSerializable("info", attendInfo);
        sendMessage(4, bundle);
    }

    /**
     * A null bundle sends the message without data, and EXHandler then ignores it.
     */
    private void sendMessage(int what, Bundle bundle) {
        Message message = exHandler.obtainMessage();
        message.what = what;
        if (bundle != null) {
            message.setData(bundle);
        }
        exHandler.sendMessage(message);
    }


    /**
     * Initialised with the activity before onCreate runs, so it already exists when conference
     * callbacks arrive.
     */
    EXHandler exHandler = new EXHandler(this);

    class EXHandler extends BaseHandler<CriVideoRoomActivity> {

        EXHandler(CriVideoRoomActivity target) {
            super(target);
        }

        @Override
        protected void handleMessage(CriVideoRoomActivity target, Message msg, Bundle data) {

            // Dispatches by message code: 1 goes to onAuthenticatedHandler and 4 to
            // onJoinConfRoomHandler. Other codes and messages without data are dropped.
            switch (msg.what) {
                case 1:
                    if (data != null) {
                        short result = data.getShort("resultCode");
                        target.onAuthenticatedHandler(result);
                    }
                    break;
                case 4:
                    if (data != null) {
                        short result = data.getShort("resultCode");
                        int roomID = data.getInt("roomID");
                        long id = data.getLong("userID");
                        AttenderInfo info = (AttenderInfo) data.getSerializable("info");

                        target.onJoinConfRoomHandler(result, roomID, id, info);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Nothing needs releasing before the looper quits.
         */
        @Override
        protected void beforeQuitLooper(CriVideoRoomActivity target) {

        }
    }

    /**
     * Result 0 means authentication succeeded. The room ID string must parse as an int; a null or
     * non-numeric ID shows a toast and stops before joinRoom. A non-zero result is shown through
     * ErrorMsg.
     */
    public void onAuthenticatedHandler(short result) {
        if (result == 0) {
            int roomIdInt = 0;
            try {
                roomIdInt = Integer.valueOf(joinRoomBean.getRoomID());
            } catch (Exception e) {
                ToastUtils.showShort("房间信息获取失败，请联系管理员！");
                return;
            }
            ConfManager.getInstance().joinRoom(roomIdInt, "CONF_PASSWORD_PLACEHOLDER");
            // Resets the -5488 toggle so each new join skips its first -5488 result.
            mIsFirstJoin = true;
            mIsJoining = true;

        } else {
            ToastUtils.showShort(ErrorMsg.getErrorDesc(result));
        }

    }

    /**
     * Handles the join result. On 0 it opens RoomActivity only when the joining user is this
     * client's own ConfManager ID. The progress overlay is hidden in every case.
     */
    public void onJoinConfRoomHandler(short result, int roomID, final long dwUserID, AttenderInfo attendInfo) {
        switch (result) {
            case 0:
                if (dwUserID == ConfManager.getInstance().getID()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("meetInfoId", joinRoomBean.getMeetInfoId());
                    bundle.putLong("endTimelong", joinRoomBean.getEndTimelong());
                    bundle.putString("voiceOrVideo", "2");
                    bundle.putString("huanguptype", "1");
                    startActivity(RoomActivity.class, bundle);
                }
                break;
            // Alternates: the first -5488 only flips the flag, the second shows the error and
            // flips it back, so the toast appears every other time.
            case -5488:
                if (mIsFirstJoin) {
                    mIsFirstJoin = false;
                } else {
                    mIsFirstJoin = true;
                    ToastUtils.showShort(ErrorMsg.getErrorDesc(result));
                }
                break;
            // This code is ignored silently.
            case -5472:
                break;
            default:
                ToastUtils.showShort(ErrorMsg.getErrorDesc(result));
                break;
        }
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * The same empty state as a meeting with no number: the details are hidden and the reminder is
     * shown.
     */
    @Override
    public void getInfoFailed(String msg) {
        progressContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        remindTv.setVisibility(View.VISIBLE);

    }

    /**
     * Cancels any earlier timer first so that only one countdown updates titleContent. The new
     * countdown runs for timeStemp milliseconds with 1-second ticks.
     */
    private void initView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        isStart = false;
        // If timeStemp is zero or negative, CountDownTimer calls onFinish right away, so isStart
        // becomes true without any tick.
        countDownTimer = new CountDownTimer(timeStemp, 1000) {
            @Override
            public void onTick(long l) {
                timeStemp -= 1000;
                // l is the milliseconds remaining: 125000 gives minute 2 and second 5. Below 60000
                // only the seconds are shown.
                long minute = l / (60 * 1000);
                long second = (l - minute * 60 * 1000) / 1000;
                if (minute >= 1) {
                    titleContent.setText(minute + "分" + second + "秒");
                } else {
                    titleContent.setText(second + "秒");
                }
            }

            @Override
            public void onFinish() {
                // From here a receive_btn press can join the call.
                isStart = true;
                titleContent.setText("通话已开始，请尽快进入通话！");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared type so a fetch result arriving after destruction matches neither
        // branch. The timer is cancelled so it stops writing to views.
        type = -1;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Required by the callback interface. This screen does not react to whiteboard or relay
     * events.
     */
    @Override
    public void onCreateWhiteboard(short createWhiteboardErrorCodeReason, DocInfo docInfo) {

    }

    @Override
    public void onRelayProtocolSetVideoInfo(long fromID, long toID, int dataID) {

    }

    @Override
    public void onRelayProtocolOnRemoteMark(long fromID, DrawTool drawTool) {

    }
}
