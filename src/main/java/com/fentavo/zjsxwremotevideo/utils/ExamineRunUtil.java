/*
 * Helpers for device and app state: checking whether another package's activity is on top, waking
 * the screen and lifting the keyguard, and building a notification.
 */
package com.fentavo.zjsxwremotevideo.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.fentavo.zjsxwremotevideo.R;

import java.util.List;

/**
 * @desc 关于App运行状态获取的工具类
 *
 */
public class ExamineRunUtil {
    /**
     * 判断App是否是否处于后台状态
     *
     * @param context context
     * @return true后台运行，false前台运行
     */
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        // A null or empty task list, or a missing top activity, counts as foreground.
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 利用wakelock获取唤醒设备的权限，使用完需要及时关闭wakelock
     *
     * @param context
     */
    public static void wakeUpAndUnlock(Context context) {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        // The wake lock is taken only when the screen is off. ACQUIRE_CAUSES_WAKEUP turns the
        // screen on when the lock is acquired, and the lock is then released at once.
        if (!screenOn) {
            //获取PowerManager.WakeLock对象，后面的参数|表示同时传入两个值，最后的是LogCat里用的Tag
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            //点亮屏幕
            wl.acquire(10000);
            //释放
            wl.release();
        }
        //得到键盘锁管理器
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // The tag names this keyguard lock. Calling reenableKeyguard and then disableKeyguard on
        // the same lock leaves the keyguard disabled through it.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //重新启用键盘锁
        kl.reenableKeyguard();
        //解除键盘锁
        kl.disableKeyguard();
    }

    /**
     * 弹出通知
     */
    public static void NotificationPhone(Context context) {
        Notification notification = new Notification();//创建通知
        notification.icon = R.drawable.push;//图标
        notification.tickerText = "收到通知！";
        // The RemoteViews points at a layout in this app's package, and setTextViewText records
        // text for the view with id text.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_videoroom);//创建要显示的视图
        remoteViews.setTextViewText(R.id.text, "Hello, this message is in a custom expanded view");//设置要显示的文字
    }

}
