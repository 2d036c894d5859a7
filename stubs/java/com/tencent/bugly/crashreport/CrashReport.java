/*
 * Stand-in for Bugly's com.tencent.bugly.crashreport.CrashReport (crash reporting service). The served
 * SDK reports to its own fixed servers, which this build never contacts; the app's own CrashHandler
 * keeps writing crash logs. Only the member the app calls.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static Context sContext;
    private static String sAppId;

    /** Keeps the app id; nothing is uploaded. */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        sContext = context;
        sAppId = appId;
    }
}
