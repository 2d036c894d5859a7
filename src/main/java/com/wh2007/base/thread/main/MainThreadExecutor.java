/*
 * Posts each non-null Runnable to a Handler on Android's main looper, so the command runs later on
 * the UI thread. A null command is ignored.
 */
package com.wh2007.base.thread.main;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        if (null == command) return;

        handler.post(command);
    }
}
