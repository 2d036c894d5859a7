package com.wh2007.base.thread.work;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the SDK's long-lived workers (network pollers, decoders, encoders, capture loops) and its
 * short tasks on one pool. The pool keeps no queue, so each task gets its own thread; when all
 * threads are busy the task runs on a thread of its own outside the pool.
 */
public class WorkThreadManager {
    private final static int POOL_NUM = 128;

    private final static RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (executor.isShutdown()) return;
            executor.getThreadFactory().newThread(r).start();
        }
    };

    private final static WorkThreadPoolExecutor executor = new WorkThreadPoolExecutor(POOL_NUM, rejectHandler);

    public static boolean queueEvent(Runnable event) {
        if (null == event) return false;
        WorkThreadPoolExecutor.THREAD_NUM.incrementAndGet();
        executor.execute(event);
        return true;
    }
}
