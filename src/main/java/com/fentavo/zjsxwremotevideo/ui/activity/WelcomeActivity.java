/*
 * Launch screen that either asks a first-time user to accept the service agreement or logs a
 * returning user in automatically. When the window first gains focus, it reads the "isFirst"
 * preference. On a first run it shows the agreement popup; on later runs, or after the user
 * agrees, it calls replaceActivity. replaceActivity logs in with the saved phone number, password,
 * login IP and fcid when a saved account exists, and otherwise goes to LoginActivity. A successful
 * login saves the returned account with the password and opens MainActivity. A failed login
 * deletes the saved account and opens LoginActivity.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.LoginInfoParam;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BasePtActivity implements IPopupInterface {
    private static final String TAG = "WelcomeActivity";
    public static boolean isLoadMainActivity;

    private boolean isGetCid=false;
    private boolean isFocusHandled=false;
    private Timer timer;
    /**
     * Each run increments loadCid and retries replaceActivity.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            loadCid++;
            replaceActivity();
        }
    };

    private PopupWindowUtils popupWindowUtils;
    private boolean isFirstLoad;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private String mPassword;
    private LoginInfoParam loginInfoParam;
    private int loadCid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_welcome);

        // Called here and again in login after new account data is saved, before getPersonInfoBean
        // is read.
        SharedPreferencesUtil.setPersonInfoBean();
        loginInfoParam=new LoginInfoParam();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isFocusHandled keeps focus changes after the first one, such as when the popup closes,
        // from running this again. Waiting for focus means the window is showing before the popup
        // attaches to it.
        if (hasFocus && !isFocusHandled) {
            isFocusHandled=true;
            //获取是否第一次进入app
            isFirstLoad= SharedPreferencesUtil.getBoolean("isFirst", true);
            if(isFirstLoad){
                //显示协议
                popupWindowUtils=new PopupWindowUtils(this);
                popupWindowUtils.setiPopupInterface(this);
                // The user's answer comes back through onAgreePremission or onFinishActivity.
                popupWindowUtils.showMenu("服务协议和隐私政策",R.string.permission_tv,Gravity.BOTTOM);
            }else {
                replaceActivity();
            }

        }
    }

    private void timeTask() {
        task = new TimerTask() {

            @Override
            public void run() {

            }
        };
    }

    private void replaceActivity() {
        // A non-empty saved family name is taken as the sign that an account was saved earlier.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getPersonInfoBean().getFamilyName())) {
            //获取保存的password
            mPassword = SharedPreferencesUtil.getPersonInfoBean().getPassword();
            //赋值
            loginInfoParam.setTel(SharedPreferencesUtil.getPersonInfoBean().getTel());
            loginInfoParam.setPassword(mPassword);
            loginInfoParam.setLoginIp(SharedPreferencesUtil.getPersonInfoBean().getLoginIp());
            loginInfoParam.setFcid(XwVideoApp.fcid);
            loginInfoParam.setLoginState("1");
            //登陆
            login(loginInfoParam);
        } else {
            LoginActivity.newInstance(this);//跳转到登录页
            finish();
        }
    }

    /**
     * Resolves cls and reports true if it is the base activity of any of up to 10 running tasks.
     * The result is also shown as a toast.
     */
    private boolean isExistMainActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        ToastUtils.showShort(flag + "");
        return flag;
    }

    public void login(LoginInfoParam login) {
        CommonNetWorkManager.login(login, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<PersonInfoBean>() {
            @Override
            public void onSuccess(PersonInfoBean login) {
                // A null result does nothing, and the screen stays open.
                if (login != null) {
                    XwVideoApp.token = login.getBody().getToken();
                    PersonInfoBean.BodyBean.AccountBean applyInfoParam = login.getBody().getAccount();
                    // The saved password is copied onto the returned account so the stored
                    // personInfo still has it for the next automatic login.
                    applyInfoParam.setPassword(mPassword);
                    //保存登录信息
                    SharedPreferencesUtil.putData("personInfo", applyInfoParam);

                    SharedPreferencesUtil.setPersonInfoBean();

                    // Values 0 and 1 both open MainActivity through newInstance, and 2 starts it
                    // directly. Any other value opens nothing, but the screen still finishes
                    // below.
                    if (applyInfoParam.getAviliable() == 0) {
                        MainActivity.newInstance(WelcomeActivity.this);
                    } else if (applyInfoParam.getAviliable() == 1) {
                        MainActivity.newInstance(WelcomeActivity.this);
                    } else if (applyInfoParam.getAviliable() == 2) {
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    finish();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // An empty error message leaves everything as it is.
                if (!TextUtils.isEmpty(errorMsg)) {
                    // Deleting the saved account means the next launch goes straight to
                    // LoginActivity instead of retrying this login.
                    SharedPreferencesUtil.deleteObject("personInfo");
                    ToastUtils.showShort(errorMsg + ",快速登录失败！");
                    LoginActivity.newInstance(WelcomeActivity.this);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isGetCid=false;
        // Cancels the task and timer so nothing runs against this activity after it is destroyed.
        if(task!=null) {
            task.cancel();
            task = null;
        }
        if(timer!=null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onFinishActivity(int flag) {
        // Declining closes the screen without writing "isFirst", so the agreement is shown again
        // on the next start.
        if(popupWindowUtils!=null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils=null;
        }
        finish();
    }

    @Override
    public void onAgreePremission(int flag) {
        // Only flag 80 counts as agreement; any other flag is ignored.
        if (80 == flag) {
            if(popupWindowUtils!=null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils=null;
            }
            // Saved before logging in, so the agreement is not asked for again even if the login
            // fails.
            SharedPreferencesUtil.putBoolean("isFirst",false);
            replaceActivity();
        }
    }
}
