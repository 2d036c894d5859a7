/*
 * Posts Runnables to the main thread or to a caller's Looper or Handler, and reports on the
 * current thread. Each run method checks its arguments and, on a null, logs and returns false.
 * Otherwise it posts at once or after a positive delay and returns true. True means only that the
 * checks passed; the task runs later on the target thread.
 */
package com.wh2007.open.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ThreadUtil {

    private ThreadUtil() {
    }

    public static boolean isInMainThread() {
        // Compares the main Looper with this thread's Looper. A thread without a Looper gets null
        // and so false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Logs at error level whether the caller is on the main thread, with msg labelling the line.
     */
    public static void isInMainThread(String msg) {
        Log.e("ThreadUtil",msg +" called in main thread: "+ (isInMainThread() ? "true":"false"));
    }

    public static long getCurrentThreadID() {
        return Thread.currentThread().getId();
    }


    public static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

    /**
     * A zero or negative time returns at once. An interrupt ends the sleep early and is printed
     * rather than rethrown.
     */
    public static void delay(long time) {
        if (time <= 0) {
            return;
        }

        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static boolean runInUIThread(Runnable runnable) {
        return runInUIThread(runnable, 0);
    }

    public static boolean runInUIThread(Runnable runnable, long delayTime) {
        if (runnable == null) {
            Log.e("ThreadUtil","runInUIThread failed, cause runnable is null !");
            return false;
        }

        // Creates a new main-looper Handler on every call. A zero or negative delay still posts,
        // so the task runs later even when called from the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        if (delayTime > 0) {
            handler.postDelayed(runnable, delayTime);
        } else {
            handler.post(runnable);
        }

        return true;
    }

    public static boolean runInHandlerThread(Looper looper, Runnable runnable) {
        return runInHandlerThread(looper, runnable, 0);
    }

    public static boolean runInHandlerThread(Handler handler, Runnable runnable) {
        return runInHandlerThread(handler, runnable, 0);
    }

    /**
     * Rejects a null handler, a handler without a Looper, or a null runnable, each with its own
     * log line.
     */
    public static boolean runInHandlerThread(Handler handler, Runnable runnable, long delayTime) {
        if (handler == null) {
            Log.e("ThreadUtil","runInHandlerThread failed, cause handler is null !");
            return false;
        }

        if (handler.getLooper() == null) {
            Log.e("ThreadUtil","runInHandlerThread failed, cause looper is null !");
            return false;
        }

        if (runnable == null) {
            Log.e("ThreadUtil","runInHandlerThread failed, cause runnable is null !");
            return false;
        }

        if (delayTime > 0) {
            handler.postDelayed(runnable, delayTime);
        } else {
            handler.post(runnable);
        }

        return true;
    }

    /**
     * Wraps the Looper in a new Handler, so tasks run on whichever thread runs that Looper.
     */
    public static boolean runInHandlerThread(Looper looper, Runnable runnable, long delayTime) {
        if (looper == null) {
            Log.e("ThreadUtil","runInHandlerThread failed, cause looper is null !");
            return false;
        }

        if (runnable == null) {
            Log.e("ThreadUtil","runInHandlerThread failed, cause runnable is null !");
            return false;
        }

        Handler handler = new Handler(looper);
        if (delayTime > 0) {
            handler.postDelayed(runnable, delayTime);
        } else {
            handler.post(runnable);
        }

        return true;
    }
}
