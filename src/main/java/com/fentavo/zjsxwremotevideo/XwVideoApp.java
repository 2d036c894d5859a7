/*
 * Holds process-wide state: static session values, a stack of tracked activities and a count of
 * visible activities. onCreate runs once per process before any activity and sets everything up in
 * order: instance references, crash handler, device IP, the "UserData" preferences, the conference
 * engine and its codec options, crash reporting and the push SDK. pushActivity and popActivity
 * keep the stack, popAllActivityEx trims it, and exit tears down the stack and the conference
 * before ending the process. getInstance and getApplication return null until onCreate has run.
 */
package com.fentavo.zjsxwremotevideo;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.fentavo.zjsxwremotevideo.service.PushIntentService;
import com.fentavo.zjsxwremotevideo.utils.CrashHandler;
import com.fentavo.zjsxwremotevideo.utils.IpGetUtil;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.wh2007.base.log.WHLog;
import com.wh2007.conf.impl.ConfManager;

import java.util.Stack;

public class XwVideoApp extends MultiDexApplication {
    private static final String TAG = "XwVideoApp";

    public static String token;
    public static String ip;

    public static String userType = "jiashu";

    /**
     * Read once when the class loads, so it always holds the SDK level of the running device.
     */
    public static int currentapiVersion = Build.VERSION.SDK_INT;

    public static String fcid = "1";


    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static XwVideoApp mInstance;

    /*管理Activity栈  */
    private Stack<Activity> mActivities = new Stack<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance already works for anything the following initialisation steps
        // call into.
        mInstance = this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
        // Must be assigned before the next line, which passes it to IpGetUtil.getIPAddress.
        application = this;
        ip = IpGetUtil.getIPAddress(application);
      SharedPreferencesUtil.getInstance(application,"UserData");
        //初始化配置
        ConfManager.install(this);
        // ConfManager.install comes before logging starts and before getInstance().startConf();
        // the codec options below are set only after the conference has started.
        WHLog.start();
        ConfManager.setDebug(true);
        ConfManager.getInstance().startConf();

        // 编解码属性
        ConfManager.setDecoderTaskLoad(2);
        // 编码器、解码器优先选择
        ConfManager.setEncoderPriorityType(1);
        ConfManager.setDecoderPriorityType(1);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // the push SDK: its client id becomes fcid, a call pushed to it rings (PushIntentService)
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, PushIntentService.class);

    }
    public static XwVideoApp getInstance() {
        return mInstance;
    }

    public void pushActivity(Activity pActivity) {
        // Locks on the TAG string constant, the same monitor popActivity and popAllActivityEx use,
        // so additions and removals don't interleave.
        synchronized (TAG) {
            mActivities.add(pActivity);
        }
    }

    public void popActivity(Activity pActivity) {
        synchronized (TAG) {
            mActivities.remove(pActivity);
        }
    }

    public void popAllActivity() {
        popAllActivityEx(null);
    }

    /**
     * Keeps every tracked activity whose class is exactly oClass and finishes the rest.
     * Subclasses of oClass are finished too. A null oClass finishes them all, and null entries are
     * dropped.
     */
    public void popAllActivityEx(Class oClass) {
        // Collects the activities that survive the sweep, so they can be put back after the stack
        // has been emptied.
        Stack<Activity> saves = new Stack<Activity>();
        synchronized (TAG) {
            int len = mActivities.size();
            // Runs exactly as many passes as the stack had entries, each taking the head and
            // removing it, so the stack ends empty. For example, with [A1, B, A2] and oClass = A's
            // class: B is finished, A1 and A2 go into saves and are restored as [A1, A2].
            for (; len > 0; len--) {
                Activity pActivity = mActivities.firstElement();
                if (pActivity != null) {
                    if (!pActivity.getClass().equals(oClass)) {
                        pActivity.finish();
                    } else {
                        saves.add(pActivity);
                    }
                }
                mActivities.remove(pActivity);
            }
            /*没有结束的Activity*/
            mActivities.addAll(saves);
        }
    }

    /**
     * Matches the exact runtime class, so a subclass of oClass does not count as present.
     */
    public boolean existActivity(Class oClass) {
        for (Activity mActivity : mActivities) {
            if (mActivity.getClass().equals(oClass)) {
                return true;
            }
        }
        return false;
    }

    /*退出应用*/
    public void exit() {
        // Logging stops first, then every tracked activity is finished, the conference is stopped,
        // and only then does the process end.
        WHLog.stop();

        popAllActivity();

        ConfManager.getInstance().stopConf();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
//app是否显示在前台
public static int activityVisiableCount = 0;

    /**
     * The app counts as in front while at least one visibility report has not been undone.
     */
    public static boolean isAppRunningFront() {
        return activityVisiableCount > 0;
    }

    /**
     * Counts up on true and down on false, but never below zero. For example, two true calls then
     * three false calls leave 0, not -1.
     */
    public static void setIsAppRunningFront(boolean isVisiable) {
        if (isVisiable) {
            activityVisiableCount++;
        } else {
            if (activityVisiableCount > 0) {
                activityVisiableCount--;
            }
        }
    }

    private static Application application;
    /**
     * Returns the same object as getInstance, typed as Application; null until onCreate has run.
     */
    public static   Application getApplication(){
        return application;
    }
}
