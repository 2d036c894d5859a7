/*
 * Reports whether a service with the given fully qualified class name is among at most 100 running
 * services from ActivityManager, and returns false when none match.
 */
package com.fentavo.zjsxwremotevideo.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * @Description 获取当前项目启动的service的状态
 */

public class CheckServiceStateUtils {
    public static boolean isServiceRunning(String className,
                                           Context ctx) {
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo service : services) {
            // className must not be null, since equals is called on it.
            if (className.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
