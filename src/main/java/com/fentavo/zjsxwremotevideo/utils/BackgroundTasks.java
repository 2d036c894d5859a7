/*
 * Holds a process-wide Handler for posting work. getInstance returns null until initInstance runs,
 * and posted tasks run on the looper of the thread that called initInstance.
 */
package com.fentavo.zjsxwremotevideo.utils;

import android.os.Handler;

public class BackgroundTasks {
    private static BackgroundTasks instance;
    private Handler mHandler;

    public BackgroundTasks() {
        mHandler = new Handler();
    }

    public void runOnUiThread(Runnable r) {
        mHandler.post(r);
    }

    public static BackgroundTasks getInstance() {
        return instance;
    }

    public static void initInstance() {
        instance = new BackgroundTasks();
    }

}
