/*
 * Hosts the main screen: five fragment pages in a ViewPager driven by a bottom bar, with a shared
 * title bar whose text and buttons change per page. On creation it builds the pages and wires the
 * bar. It starts a background version check that posts to a main-thread handler to show an update
 * dialog, and it requests permissions. It also runs the conference join flow: login authenticates
 * through ConfManager, and the callbacks are repacked into bundles and routed through EXHandler.
 * They reach onAuthenticatedHandler, which joins the room, and then onJoinConfRoomHandler, which
 * opens RoomActivity. The JoinRoomBean stored by login and the IRefreshPhoto from setiRefreshPhoto
 * are read by those handlers, so both must be set before the callbacks arrive.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import app.draw.DrawTool;
import app.pages.DocInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.FragmentAdapter;
import com.fentavo.zjsxwremotevideo.bean.JoinRoomBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.constant.ErrorMsg;
import com.fentavo.zjsxwremotevideo.model.MainViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IRefreshPhoto;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.ui.fragment.ApplyFragment;
import com.fentavo.zjsxwremotevideo.ui.fragment.MeFragment;
import com.fentavo.zjsxwremotevideo.ui.fragment.NoticeFragment;
import com.fentavo.zjsxwremotevideo.ui.fragment.QueryFragment;
import com.fentavo.zjsxwremotevideo.ui.fragment.VideoFragment;
import com.fentavo.zjsxwremotevideo.utils.APKVersionCodeUtils;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.BaseHandler;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.chaychan.library.BottomBarItem;
import com.chaychan.library.BottomBarLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.wh2007.base.log.WHLog;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.expose.model.AttenderInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity  {
    private final static String TAG = "MainActivity";
    //退出间隔
    private static final int QUIT_INTERVAL = 2000;
    private MainViewModel mViewModel;
    //按返回键退出app的时间
    private long lastBackPressed;
    private VideoFragment videoFragment;
    private ApplyFragment applyFragment;
    private QueryFragment queryFragment;
    private MeFragment meFragment;
    private NoticeFragment noticeFragment;
    /**
     * Page order here fixes the tab indices used everywhere else: 0 notice, 1 apply, 2 query, 3
     * video, 4 me.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Account info loaded from SharedPreferencesUtil; it is reloaded on every resume so changes
     * saved by other screens show up here.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    @BindView(R.id.meeting_btn)
    TextView meetingBtn;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.bbl)
    BottomBarLayout bbl;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.iv_src)
    ImageView ivSrc;
    @BindView(R.id.tv_cont)
    TextView tvCont;
    @BindView(R.id.common_title)
    ConstraintLayout commonTitle;
    private IRefreshPhoto iRefreshPhoto;
    /**
     * Recreated in each onResume and quit in each onPause, so conference callbacks are routed only
     * through the handler of the current resumed period.
     */
    EXHandler exHandler;
    /**
     * Room details saved by login and read later by both result handlers to get the room ID and
     * the extras passed to RoomActivity.
     */
    private JoinRoomBean mJoinRoomBean;
    /**
     * Static, so the flags are shared by every instance; onAuthenticatedHandler sets both to true
     * before each join attempt.
     */
    static boolean mIsFirstJoin = true;
    static boolean mIsJoining;
    //apk的下载地址
    private String apkUrl ;
    private String apkName;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // apkUrl and apkName were written by the worker thread before it sent message
                    // 1, so they hold the values parsed from the server response.
                    new APKVersionCodeUtils(MainActivity.this, apkUrl,apkName).showNoticeDialog();
                    break;
            }
        }
    };

    /**
     * 创建MainActivity的实例
     */
    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }


    public void setiRefreshPhoto(IRefreshPhoto iRefreshPhoto) {
        this.iRefreshPhoto = iRefreshPhoto;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume; onCreate also loads it because onCreate runs before the first
        // onResume.
        applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        // Created only once, so a resume after a pause keeps the same view model; onDestroy clears
        // it.
        if (mViewModel == null) mViewModel = new MainViewModel();
        exHandler = new EXHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        exHandler.quit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModel = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main);
        // Binding must come before initData, which sets a listener on the bound ivSrc view.
        ButterKnife.bind(this);
        // initData fills mFragmentList, and initListener builds the adapter from it, so this order
        // is required.
        initData();
        initListener();
        WelcomeActivity.isLoadMainActivity = true;//标记主界面已加载
        checkUpdate();
        if (applyInfoParam == null) applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        getPermission(144);
    }



    private void getPermission(int requestCode) {
        // Both callbacks are empty, so granting or denying these permissions does not change what
        // this screen does next.
        XXPermissions.with(this)
                .permission(AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                    }
                });

        // All-files access exists only from Android 11; if it is missing, the system settings page
        // for this package opens with request code 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //先判断有没有权限
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, 3);
            }
        }
    }
    /**
     * Creates the five pages in tab order and routes the notice page's shortcut buttons to tabs or
     * other screens.
     */
    private void initData() {
        noticeFragment = new NoticeFragment();
        mFragmentList.add(noticeFragment);
        applyFragment = new ApplyFragment();
        mFragmentList.add(applyFragment);
        queryFragment = new QueryFragment();
        mFragmentList.add(queryFragment);
        videoFragment = new VideoFragment();
        mFragmentList.add(videoFragment);
        meFragment = new MeFragment();
        mFragmentList.add(meFragment);
        //点击头像打开消息界面
        ivSrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the message screen with the full photo URL, built by prefixing the server
                // address to the stored photo path.
                MessageActivity.newInstance(MainActivity.this, CommonNetWorkConfig.COMMON_IP + applyInfoParam.getPersonPhoto());
            }
        });
        //跳转
        noticeFragment.setOnButtonClick(new ApplyFragment.OnButtonClick() {
            @Override
            public void onClick(int type) {
                // Button types map to tabs by index: 1 goes to video (3), 2 to query (2), 4 to
                // apply (1); 3 and 5 open other activities, and any other value falls back to the
                // notice tab (0).
                if (type == 1) { //视频通话
                    vpContent.setCurrentItem(3);
                } else if (type ==2){ //预约查询
                    vpContent.setCurrentItem(2);
                } else if (type ==3){ //绑定
                    if (applyInfoParam == null) {
                        // Falls back to the stored "personInfo" entry, defaulting to an empty
                        // AccountBean, so the binding screen always receives a non-null bean.
                        applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo", new PersonInfoBean.BodyBean.AccountBean());
                    }
                    BindingListActivity.newInstance(MainActivity.this, applyInfoParam.getIdCard(),"1");
                } else if (type == 4) { //预约申请
                    vpContent.setCurrentItem(1);
                }else if (type ==5){ //个人信息
                    Intent i =new Intent(MainActivity.this,PersonalActivity.class);
                    i.putExtra("type", "1");
                    startActivity(i);
                }else { //公示公告
                    vpContent.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Fetches the server's version JSON on a new thread and, if its versionCode is higher than the
     * installed one, sends message 1 to show the update dialog. For example, server 12 against
     * local 11 shows the dialog, while 11 against 11 does not.
     */
    private void checkUpdate() {
        //构造一个URL，并将其中的路径字符串转换成URL对象；
        final String versionUrl = CommonNetWorkConfig.COMMON_IP + "/remote/update/heVersion.json";
        new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    //使用构造的URL对象打开一个URLConnection的连接；
                    URL url = new URL(versionUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Content-Type", "text/xml");
                    //设置好从连接获得输入流；
                    InputStream inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    // Lines are joined with no separator; this is enough for JSON, since line
                    // breaks there are only whitespace.
                    StringBuffer responseBody =new StringBuffer();
                    String s;
                    while ((s =reader.readLine())!=null){
                        responseBody.append(s);
                    }
                    String response = new String(responseBody);
                    reader.close();
                    //使用JsonParser解析生成jsonElement对象
                    JsonElement jsonElement = new JsonParser().parse(response);
                    // Stays 0 when the response is not a JSON object, so 0 > localVersionCode is
                    // false for any positive installed version and no dialog is shown.
                    int serverVersionCode =0;
                    if (jsonElement.isJsonObject()){
                        //把jsonElement转换成jsonObject
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        //最外面的是JsonObject，通过get方法得到他的属性
                        serverVersionCode = jsonObject.get("versionCode").getAsInt();
                        apkName  = jsonObject.get("apkName").getAsString();
                    }


                    // Built even when apkName was never set; it is only used once message 1 is
                    // sent, which needs a parsed versionCode.
                    apkUrl =CommonNetWorkConfig.COMMON_IP + "/remote/update/"+apkName ;//获取下载链接
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    int localVersionCode =pi.versionCode;
                    Log.d("UpdateserverVersionCode",""+serverVersionCode);
                    // Only a strictly higher server code triggers the update; an equal or lower
                    // code does nothing.
                    if (serverVersionCode > localVersionCode) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing again here covers the exception paths; on success the reader was
                    // already closed after reading.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Attaches the pages to the ViewPager and bottom bar and sets the starting title state for tab
     * 0.
     */
    private void initListener() {
        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        vpContent.setAdapter(mFragmentAdapter);
        back.setVisibility(View.GONE);
        newBtn.setVisibility(View.GONE);
        titleTv.setText("公示公告");
        bbl.setViewPager(vpContent);
        bbl.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition) {
                Log.i(TAG, "position: " + currentPosition);
                if (currentPosition == 0) {
                    back.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.GONE);
                    newBtn.setVisibility(View.GONE);//新建按钮隐藏
                    titleTv.setVisibility(View.VISIBLE);
                    titleTv.setText("公示公告");
                }
                if (currentPosition == 1) {
                    applyFragment.initData();
                    back.setVisibility(View.GONE);
                    newBtn.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.GONE);
                    titleTv.setText("预约申请");
                    titleTv.setVisibility(View.VISIBLE);
                }
                if (currentPosition == 2) {
                    queryFragment.refreshData();
                    back.setVisibility(View.GONE);
                    newBtn.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.VISIBLE);
                    titleTv.setVisibility(View.VISIBLE);
                    titleTv.setText("预约查询");
                }
                if (currentPosition == 3) {
                    videoFragment.refreshData(0);
                    back.setVisibility(View.GONE);
                    newBtn.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.GONE);
                    titleTv.setVisibility(View.VISIBLE);
                    titleTv.setText("视频通话");
                }
                // The me page (index 4) hides the shared title bar entirely; every other tab shows
                // it again.
                if (currentPosition == 4) {
                    commonTitle.setVisibility(View.GONE);
                } else {
                    commonTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 10 is the overlay-permission settings request; on Android 6+ the
            // activity finishes if the user returned without granting it.
            case 10:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        // SYSTEM_ALERT_WINDOW permission not granted...
                        ToastUtils.showShort("悬浮窗开启失败，请手动到设置界面设置！");
                        finish();
                    } else {
                        ToastUtils.showShort("悬浮窗开启成功！");
                    }
                }
                break;
        }
    }

    private void cancelTabLoading(BottomBarItem item) {
        Animation animation = item.getImageView().getAnimation();
        if (animation != null) {
            animation.cancel();
        }
    }

    @OnClick({R.id.back, R.id.refresh_btn, R.id.new_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.refresh_btn:
                // Same refresh as when the query tab is selected; the button is visible only on
                // that tab.
                queryFragment.refreshData();
                break;
            case R.id.new_btn:
                // Handled by the apply page itself; this screen only forwards the click.
                applyFragment.newVisible();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume and delete keys fall into an empty branch, and any other key except Back is also
        // left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_DEL) {
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Two-press exit: a press at 10000 ms after a previous one at 0 shows the toast and
            // records 10000. A second press at 11500 ms is 1500 ms later, which is not over 2000,
            // so the app exits.
            if ((currentTime - lastBackPressed) > QUIT_INTERVAL) {
                lastBackPressed = currentTime;
                Toast.makeText(MainActivity.this, "再按一次将退出程序", Toast.LENGTH_LONG).show();
            } else {
                super.onBackPressed();
                finish();
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        }
        // Returns false for every key, including a Back press that was handled above.
        return false;
    }

    /**
     * 进入房间
     */
    public void login(JoinRoomBean bean) {
        // Saved before authenticating, because the auth and join callbacks read it to get the room
        // ID and RoomActivity's extras.
        mJoinRoomBean = bean;
        // Authentication result arrives asynchronously through onAuthenticated; port 6501 is
        // passed together with the room bean's server address.
        ConfManager.getInstance().authenticate(bean.getUsername(), "<conf-password>", bean.getAddr(), 6501);
        WHLog.collectInfo(mJoinRoomBean.getUsername(), "https://remote-video.example");
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void onAuthenticated(short resultCode) {
        super.onAuthenticated(resultCode);

        // Only handled while this activity is on top, so a callback meant for another screen does
        // not start a join from here.
        if(getTopActivity().equals("com.fentavo.zjsxwremotevideo.ui.activity.MainActivity")) {
            Bundle bundle = exHandler.obtainBundle();
            bundle.putShort("resultCode", resultCode);
            // What-code 1 must match the case in EXHandler that calls onAuthenticatedHandler.
            sendMessage(1, bundle);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void onJoinConfRoom(short resultCode, final int roomID, long userID, AttenderInfo info) {
        super.onJoinConfRoom(resultCode, roomID, userID, info);
        // Same top-activity guard as onAuthenticated; the four values are packed under keys that
        // EXHandler reads back.
        if(getTopActivity().equals("com.fentavo.zjsxwremotevideo.ui.activity.MainActivity")) {
            Bundle bundle = exHandler.obtainBundle();
            bundle.putShort("resultCode", resultCode);
            bundle.putInt("roomID", roomID);
            bundle.putLong("userID", userID);
            bundle.putSerializable("info", info);
            // What-code 4 must match EXHandler's case for onJoinConfRoomHandler.
            sendMessage(4, bundle);
        }
    }

    @Override
    public void onCreateWhiteboard(short result, DocInfo docInfo) {

    }

    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.abel.action.broadcast")) {
                String author = intent.getStringExtra("author");
                System.out.println("author==>" + author);
                if (author.equals("0")) {
                    tvCont.setVisibility(View.GONE);
                    tvCont.setText(author);
                } else {
                    tvCont.setVisibility(View.VISIBLE);
                    tvCont.setText(author);
                }
            }
        }
    }

    /**
     * Unpacks the bundles built by onAuthenticated and onJoinConfRoom and calls the matching
     * handler on the activity passed in by BaseHandler. A message with no bundle is skipped, and
     * any other what-code is ignored.
     */
    class EXHandler extends BaseHandler<MainActivity> {
        EXHandler(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        protected void handleMessage(MainActivity mainActivity, Message msg, Bundle bundle) {
            switch (msg.what) {
                case 1:
                    if(bundle != null)
                        mainActivity.onAuthenticatedHandler(bundle.getShort("resultCode"));
                    break;
                case 4:
                    if(bundle != null)
                        mainActivity.onJoinConfRoomHandler(bundle.getShort("resultCode"), bundle.getInt("roomID"), bundle.getLong("userID"), (AttenderInfo) bundle.getSerializable("info"));
                    break;
            }

       }

        @Override
        protected void beforeQuitLooper(MainActivity mainActivity) {

        }
    }

    /**
     * 认证结果处理：成功后进入房间
     */
    public void onAuthenticatedHandler(short resultCode) {
        // 0 means success; any other code is shown through ErrorMsg and the photo listener is
        // notified.
        if (resultCode == 0) {
            try {
                // TextUtils.isEmpty treats a null room ID as empty, so that case takes the else
                // branch; the catch handles mJoinRoomBean itself being null.
                if (!TextUtils.isEmpty(mJoinRoomBean.getRoomID())) {
                    int roomID = Integer.valueOf(mJoinRoomBean.getRoomID());
                    ConfManager.getInstance().joinRoom(roomID, "<conf-password>");
                    // Resetting to true before each join lets the first -5488 result of this
                    // attempt pass silently in onJoinConfRoomHandler.
                    mIsFirstJoin = true;
                    mIsJoining = true;
                } else
                    ToastUtils.showShort("房间号为空，进入房间失败！");
            } catch (NullPointerException e) {
                ToastUtils.showShort("房间号为空，进入房间失败！");
            }
        } else {

            // iRefreshPhoto must already be set through setiRefreshPhoto, or this call throws.
            iRefreshPhoto.listener();
            ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
        }
    }


    /**
     * 进入房间结果处理
     */
    public void onJoinConfRoomHandler(short resultCode, int roomID, long userID, AttenderInfo info) {
        Bundle bundle;
        switch (resultCode) {
            case 0:
                // The join callback can also carry other attenders' IDs; only the local user's own
                // successful join opens the room screen.
                if (userID == ConfManager.getInstance().getID()) {
                    //进入房间页面
                    bundle=new Bundle();
                    bundle.putString("meetInfoId", mJoinRoomBean.getMeetInfoId());
                    bundle.putLong("endTimelong", mJoinRoomBean.getEndTimelong());
                    bundle.putString("voiceOrVideo", "2");
                    bundle.putString("type", "1");
                    bundle.putString("huanguptype", "2");
                    bundle.putString("faceGroupId", mJoinRoomBean.getFaceGroupId());
                    startActivity(RoomActivity.class,bundle);
                }
                break;
            // Alternates on repeats: after a join attempt the first -5488 only flips the flag to
            // false, the next one shows the error and flips it back to true, and so on.
            case -5488:
                //首次出现时不提示
                if (mIsFirstJoin) {
                    mIsFirstJoin = false;
                } else {
                    mIsFirstJoin = true;
                    ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
                }
                break;
            // This code is neither shown nor acted on; only the listener call below runs.
            case -5472:
                break;
            default:
                ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
                break;
        }
        // Runs after every result, success or failure, so the caller's photo view is notified once
        // per join callback.
        iRefreshPhoto.listener();

    }
    /**
     * 检测悬浮窗权限是否开启
     */
    private void checkMyPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException e) {
                    showToast("请去设置中打开应用悬浮窗权限");
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Every message goes to the current exHandler; the bundle is attached only when one is given.
     */
    private void sendMessage(int what, Bundle bundle) {

        Message msg = exHandler.obtainMessage();
        msg.what = what;
        if (bundle != null) {
            msg.setData(bundle);
        }
        exHandler.sendMessage(msg);
    }

    @Override
    public void onRelayProtocolSetVideoInfo(long serial, long rc, int notifyUserId) {

    }

    @Override
    public void onRelayProtocolOnRemoteMark(long rc, DrawTool drawTool) {

    }

}
