/*
 * Runs queued Runnables one at a time, in submission order, on a shared single-thread executor
 * that is created lazily. After shutDown, the next queueEvent builds a fresh executor.
 */
package com.wh2007.base.thread.forward;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ForwardThreadManager {
    private static ExecutorService executor;

    public static synchronized void queueEvent(Runnable r) {
        if (r == null) {
            return;
        }

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(r);
    }

    public static synchronized void shutDown() {
        if(executor != null && !executor.isShutdown()){
            executor.shutdown();
        }
        executor = null;
    }
}
