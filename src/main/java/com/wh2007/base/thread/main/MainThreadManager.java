/*
 * Static entry point that hands Runnables to one shared main-thread executor.
 */
package com.wh2007.base.thread.main;

public class MainThreadManager {
    private static final MainThreadExecutor executor = new MainThreadExecutor();

    public static synchronized void queueEvent(Runnable r) {
        executor.execute(r);
    }
}
