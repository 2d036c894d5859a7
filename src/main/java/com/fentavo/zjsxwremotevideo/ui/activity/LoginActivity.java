/*
 * Runs the login screen: on creation it clears the saved login flag, binds views, loads the cached
 * account, registers a screen-state receiver, requests runtime and all-files permissions, and
 * sends the user through the overlay-permission guide when needed. Users log in with a phone
 * number and SMS code, or with the cached credentials (fast login). Either way the request goes
 * through LoginViewModel, which reports back through onSuccess, onFailed, onSuccessCode and
 * onFailedCode. The isLoad flag blocks repeat submissions while a request is pending. After
 * permissions are settled, a background thread fetches a version JSON and, if the server's
 * versionCode is newer, posts message 1 to the main-thread handler, which shows the update dialog
 * using apkUrl and apkName.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.broadcastreceive.ScreenBroadcastReceiver;
import com.fentavo.zjsxwremotevideo.model.LoginViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ILoginInterface;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.network.Param.LoginInfoParam;
import com.fentavo.zjsxwremotevideo.utils.APKVersionCodeUtils;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Serves both as the navigator that LoginViewModel calls back with login and SMS-code results, and
 * as the listener for the permission popup's buttons.
 */
public class LoginActivity extends BasePtActivity implements ILoginInterface, IPopupInterface {

    private static final String TAG = "LoginActivitysssssss";
    private static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_fast_login)
    TextView tvFastLogin;
    @BindView(R.id.register_tv)
    TextView registerTv;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.tv_ol)
    TextView tv_ol;
    @BindView(R.id.test_ip)
    EditText testIp;
    @BindView(R.id.web_view)
    WebView mWebView;
    static boolean isDouble = false;
    static String SIMCARD;
    static String ISDOUBLE;
    static String SIMCARD_1;
    static String SIMCARD_2;
    @BindView(R.id.code_et)
    EditText codeEt;
    @BindView(R.id.validateNum_btn)
    TextView validateNumBtn;
    @BindView(R.id.find_tv)
    TextView findTv;
    @BindView(R.id.first)
    LinearLayout first;
    @BindView(R.id.switch_tv)
    TextView switchTv;
    @BindView(R.id.head_img)
    ImageView HeadImg;
    @BindView(R.id.sure_btn)
    TextView sureBtn;
    @BindView(R.id.second)
    LinearLayout second;

    private String tel1;
    /**
     * Captured as the activity itself, so registering and unregistering the screen receiver always
     * go through the same Context.
     */
    private Context context = LoginActivity.this;
    private Intent intent;
    private TimeCount mTimeCount;
    private MediaPlayer mediaPlayer;
    private LoginViewModel viewModel;
    private LoginInfoParam loginInfoParam;
    /**
     * True while no login request is pending; verification() sets it false, and onSuccess,
     * onFailed and onDestroy set it back to true.
     */
    private boolean isLoad = true;
    private Boolean isFirstLogin = false;

    /**
     * Written by the update-check thread before it posts message 1, and read by the handler on the
     * main thread.
     */
    private String apkUrl;
    private PopupWindowUtils popupWindowUtils;
    private static String mVersionName = "1.0";
    private PermissionPageUtils permissionPageUtils;

    private ScreenBroadcastReceiver mScreenReceiver;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private RequestManager glideRequest;
    private String mPassword, password, tel;
    private static File personPhotot;
    private String apkName;
    public static boolean onlyNoCid = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so anything reading "loginState" sees logged-out while this
        // screen is up.
        SharedPreferencesUtil.putBoolean("loginState",false);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_login);
        TextView tv_version_name = findViewById(R.id.tv_version_name);
        tv_version_name.setText("当前版本:" + "1.4.8");
        // Must follow setContentView so the @BindView fields resolve; every later use of etPhone,
        // progressContainer, validateNumBtn and the rest depends on it.
        ButterKnife.bind(this);
        loginInfoParam = new LoginInfoParam();
        // Creates viewModel and mTimeCount before any click can reach onViewClicked, and loads the
        // cached account used by fast login.
        initHead();
        startBroadcastReceiver();
        // Both this call and the next can open other screens: the runtime permission request, the
        // all-files settings page, and the overlay guide page.
        getPermission();
        checkMyPermission();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

        }

    }

    /**
     * 检测悬浮窗权限
     */
    private void checkMyPermission() {
        // 1. 判断系统版本号是否大于6.0，6.0才进行动态申请
        if (Build.VERSION.SDK_INT >= 23) {
            // Settings.canDrawOverlays exists from API 23; the guide page is started with request
            // code 100, and onActivityResult then opens the system overlay settings.
            if (!Settings.canDrawOverlays(this)) {
                Log.d(TAG, "444");
                startActivityForResult(new Intent(this, GuidePageActivity.class), 100);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    //获取权限
    private void getPermission() {
        // checkUpdate is called from hasPermission only when all permissions are granted, and from
        // noPermission after the settings popup is shown; below API 23 neither callback runs, so
        // no update check happens.
        if (Build.VERSION.SDK_INT >= 23) {
            XXPermissions.with(this)
                    .permission(AuthorizationUtils.NecessaryPermissions)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            if (all) {
                                checkUpdate();
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            showPopup();//展示进入设置页面进行权限申请
                            checkUpdate();
                        }
                    });
        }

        // On API 30 and later, without all-files access this opens that system page for this
        // package with request code 3; onActivityResult has no branch for 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 3);
            }
        }
    }

    //检测更新
    private void checkUpdate() {

        // COMMON_IP is read at call time, so the URL uses whatever base address is current when
        // permissions are settled.
        String versionUrl = CommonNetWorkConfig.COMMON_IP + "/remote/update/heVersion.json";
        // Network I/O cannot run on Android's main thread, so it runs here, and the dialog is
        // handed back to the main thread through handler.
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(versionUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Content-Type", "text/xml");
                    InputStream is = conn.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(
                            is));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    // readLine strips line breaks; joining lines without separators keeps JSON
                    // intact, because line breaks in JSON are only whitespace between tokens.
                    while ((line = bufferedReader.readLine()) != null) {
                        buffer.append(line);
                    }
                    String json = new String(buffer);

                    bufferedReader.close();


                    // If the body is not a JSON object, versionCode stays 0, the comparison below
                    // fails and no dialog appears. If "versionCode" or "apkName" is missing, get
                    // returns null and the call throws into the catch block.
                    int versionCode = 0;
                    JsonParser parser = new JsonParser();
                    JsonElement el = parser.parse(json);
                    if (el.isJsonObject()) {
                        JsonObject result = el.getAsJsonObject();

                        versionCode = result.get("versionCode").getAsInt();
                        apkName = result.get("apkName").getAsString();
                    }
                    // Example: apkName "app.apk" gives COMMON_IP + "/remote/update/app.apk".
                    apkUrl=CommonNetWorkConfig.COMMON_IP+"/remote/update/"+apkName;
                    // Example: server 12 against installed 11 leads to the prompt; 11 against 11
                    // does nothing.
                    int versionCode_old = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    Log.d("LupengserverVersionCode", "" + versionCode);
                    if (versionCode > versionCode_old) {
                        // Message 1 is sent after either callback, granted or denied; below API 23
                        // nothing is sent, so the update dialog never shows there.
                        if (Build.VERSION.SDK_INT >= 23) {
                            XXPermissions.with(LoginActivity.this)
                                    .permission(AuthorizationUtils.NecessaryPermissions)
                                    .request(new OnPermission() {
                                        @Override
                                        public void hasPermission(List<String> granted, boolean all) {
                                            if (all) {
                                                handler.sendEmptyMessage(1);
                                                Log.d(TAG, "权限获取成功");
                                            }
                                        }

                                        @Override
                                        public void noPermission(List<String> denied, boolean quick) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    });
                        }
                    }

                } catch (Exception e) {
                    // Any failure here (bad URL, I/O, JSON parsing, missing key) is only printed,
                    // and the user sees nothing.
                    e.printStackTrace();
                } finally {
                    // The reader may already be closed by the normal path; BufferedReader allows a
                    // second close.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

        }.start();

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Relies on apkUrl and apkName having been set by the update thread before it
                // posted the message.
                APKVersionCodeUtils apkVersionCodeUtils = new APKVersionCodeUtils(LoginActivity.this, apkUrl, apkName);
                apkVersionCodeUtils.showNoticeDialog();
            }
        }
    };

    //权限提示弹窗
    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(LoginActivity.this);
        popupWindowUtils.setiPopupInterface(this);

        // The 81 passed here comes back as permissionType, and onAgreePremission dismisses the
        // popup only for that value.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_state_location, 81);
    }

    // 锁屏解锁广播接受者
    private void startBroadcastReceiver() {
        // Screen on/off broadcasts reach only receivers registered at runtime, so this receiver is
        // registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenReceiver = new ScreenBroadcastReceiver();
        context.registerReceiver(mScreenReceiver, filter);
    }

    private void LoadInfo() {
        // Loaded once at creation, so fast login uses the credentials cached at that moment, not
        // any saved later in this activity's life.
        applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo", new PersonInfoBean.BodyBean.AccountBean());
    }

    private void initHead() {
        permissionPageUtils = new PermissionPageUtils(this);
        glideRequest = Glide.with(this);
        viewModel = new LoginViewModel();
        viewModel.setLoginNavigator(this);
        LoadInfo();
        // 60000 ms total with 1000 ms ticks gives a 60-second lockout on the resend button.
        mTimeCount = new TimeCount(60000, 1000);


    }

    /*倒计时类*/
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
//            第一个参数表示总时间，第二个参数表示间隔时间。
            super(millisInFuture, countDownInterval);
        }

        /**
         * Example: 59400 ms left gives 59400 / 1000 = 59 by integer division, shown as "重新获取(59)".
         */
        @Override
        public void onTick(long millisUntilFinished) {
//            每隔countDownInterval秒会回调一次onTick()方法
            validateNumBtn.setClickable(false);
            validateNumBtn.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
//            倒计时完成后回调该方法
            validateNumBtn.setClickable(true);
            validateNumBtn.setText("获取验证码");

        }

    }

    @OnClick({R.id.tv_login, R.id.tv_fast_login, R.id.register_tv, R.id.tv_ol, R.id.validateNum_btn, R.id.find_tv, R.id.switch_tv, R.id.sure_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                if (isLoad) {
                    verification();//验证以及判断登录传值条件
                } else {
                    ToastUtils.showShort("请勿重复操作");

                }
                break;
            case R.id.find_tv:
                ModificationActivity.newInstance(this,0,null);
                break;
            case R.id.tv_fast_login:
                // loginInfoParam is reused, so any code, loginState, IP or fcid set by an earlier
                // verification() call are still in it when fast login sends.
                if (isLoad) {
                    progressContainer.setVisibility(View.VISIBLE);
                    isLoad = false;
                }
                loginInfoParam.setTel(applyInfoParam.getTel());
                loginInfoParam.setPassword(applyInfoParam.getPassword());
                viewModel.login(loginInfoParam);
                break;
            case R.id.tv_ol:
                NoticeDetailActivity.newInstance(this, "c3bcacfb4d974c7e8b36148ec6ad2cbd");
                break;
            case R.id.register_tv:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);

                break;
            case R.id.sure_btn:
                String str = testIp.getText().toString().trim();
                if (!StringUtils.isEmpty(str)) {
                    ToastUtils.showShort("设置IP成功！");
                    SharedPreferencesUtil.putString("ip", str);
                    CommonNetWorkConfig.COMMON_IP = "http://" + str;

                }
                break;
            case R.id.validateNum_btn:

                // Kept in a field so onSuccessCode can show the number in the not-registered
                // dialog.
                tel1 = etPhone.getText().toString().trim();
                if (!tel1.equals("")) {
                    viewModel.codeup(tel1);
                    // The countdown starts as soon as the request is sent, so the button is locked
                    // for 60 seconds even if sending fails.
                    mTimeCount.start();
                } else {
                    Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.switch_tv:
                // Swaps which of the two layout sections is visible.
                second.setVisibility(View.GONE);
                first.setVisibility(View.VISIBLE);

                break;

        }
    }


    /**
     * Builds loginInfoParam from the form and submits it; a missing phone number or code shows a
     * toast and returns before any state changes.
     */
    private void verification() {
        String phone1 = etPhone.getText().toString().trim();
        if (!phone1.equals("")) {
            loginInfoParam.setTel(phone1);
            // 该号码登录时无需验证码
            if (!"13000000000".equals(phone1)) {
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                loginInfoParam.setCode(code);
            }
        } else {
            Toast.makeText(LoginActivity.this, "请输入手机号或身份证号", Toast.LENGTH_LONG).show();
            return;
        }
        // loginState "0", IP and fcid come from XwVideoApp's static fields as they are at submit
        // time.
        loginInfoParam.setLoginState("0");
        loginInfoParam.setLoginIp(XwVideoApp.ip);
        loginInfoParam.setFcid(XwVideoApp.fcid);
        // The spinner shows and isLoad stays false until the view model calls onSuccess or
        // onFailed.
        progressContainer.setVisibility(View.VISIBLE);
        isLoad = false;
        viewModel.login(loginInfoParam);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        mTimeCount.cancel();
        if (mScreenReceiver != null) {
            // Set to null after unregistering, because unregistering a receiver that is no longer
            // registered throws IllegalArgumentException.
            context.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
            isLoad = true;
        }
    }

    @Override
    public void onFinishActivity(int permissionType) {
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
        finish();
    }

    @Override
    public void onAgreePremission(int permissionType) {
        if (81 == permissionType) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
        }
    }

    @Override
    public void onSuccess(Object json) {
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        PersonInfoBean personInfoBean = (PersonInfoBean) json;
        XwVideoApp.token = personInfoBean.getBody().getToken();
        final PersonInfoBean.BodyBean.AccountBean accountBean = personInfoBean.getBody().getAccount();
        accountBean.setPassword(mPassword);
        // Saving and routing run on a new thread. The toast is posted through runOnUiThread
        // because Toast needs a Looper thread, while startActivity and finish are called directly
        // from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferencesUtil.putData("personInfo", accountBean);
                // With an empty tel nothing follows: the spinner is already hidden and the user
                // stays on this screen.
                if (!TextUtils.isEmpty(accountBean.getTel())) {
                    SharedPreferencesUtil.setPersonInfoBean();//存进去，再拿出来
                    // Routing by aviliable: 0 opens BindingActivity, 1 opens MainActivity only
                    // when familyName is non-empty (otherwise a toast), 2 opens MainActivity, and
                    // any other value leaves the user here.
                    if (accountBean.getAviliable() == 0) {
                        // The id card comes from the bean that setPersonInfoBean refreshed just
                        // before.
                        BindingActivity.newInstance(LoginActivity.this, SharedPreferencesUtil.getPersonInfoBean().getIdCard(),1);
                        finish();
                    } else if (accountBean.getAviliable() == 1) {
                        if(accountBean.getFamilyName() != null && !"".equals(accountBean.getFamilyName()))
                        {
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                                }
                            });

                        }

                    } else if (accountBean.getAviliable() == 2) {
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // 2. 再次判断系统版本号是否大于6.0，6.0才进行动态申请
            if (Build.VERSION.SDK_INT >= 23) {
                // 3. 因为很多时候在Android6.0之前也一直返回true，所以最好加上版本号判断
                if (!Settings.canDrawOverlays(this)) {
                    // 4. 若还未授权，则提示并关闭页面
                    ToastUtils.showShort("悬浮窗开启失败，请手动到设置界面设置！");
                    finish();
                }

            }
        } else if (requestCode == 100) {
            try {
                // This action string is the value of Settings.ACTION_MANAGE_OVERLAY_PERMISSION. If
                // no activity handles it, the general settings page is opened instead, and its
                // result is not tracked.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            } catch (ActivityNotFoundException e) {
                showToast("请去设置中打开应用悬浮窗权限");
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onFailed(String msg) {
        ToastUtils.showShort(msg);
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        if (msg.equals("请绑定在押人员信息！")) {

        }
    }

    /**
     * Opens the login screen on top of the caller's task without extra intent flags.
     */
    public static void newInstance(Activity activity) {
        Intent mIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(mIntent);
    }

    @Override
    public void onSuccessCode(String msg) {
        if (msg.equals("手机号不存在！")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("温馨提示");
            alertDialogBuilder.setMessage("您的手机号码" + tel1 + "还未注册，是否现在就注册？");

            alertDialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
            });

            alertDialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            ToastUtils.showShort(msg);
        }
    }

    @Override
    public void onFailedCode(String msg) {
        ToastUtils.showShort(msg);

    }
}
