/*
 * Runs work tasks on a bounded, elastic thread pool that keeps no idle core threads and has no
 * task queue. Each submitted task goes straight to a free or new thread, up to poolNum threads.
 * Once all of them are busy, the given rejection handler decides what happens to the task.
 */
package com.wh2007.base.thread.work;

import app.core.SdkContext;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * With core size 0 and a SynchronousQueue, idle threads end after the keep-alive time (30
     * seconds, or at once in test mode). The sixth task on a five-thread pool that is fully busy
     * is rejected rather than queued.
     */
    WorkThreadPoolExecutor(int poolNum, RejectedExecutionHandler rejectedExecutionHandler) {
        super(0,
                poolNum,
                (SdkContext.isTestMode()) ? 0L : 30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new DefaultThreadFactory(),
                rejectedExecutionHandler);
    }

    /**
     * Shared by every pool; thread names read its current value.
     */
    public static AtomicInteger THREAD_NUM = new AtomicInteger();

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    /**
     * Names each thread "WTM-" plus the counter value; the thread's run only calls the standard
     * run.
     */
    public static class DefaultThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "WTM-" + THREAD_NUM.get()) {
                @Override
                public void run() {
                    super.run();
                }
            };
        }
    }
}
