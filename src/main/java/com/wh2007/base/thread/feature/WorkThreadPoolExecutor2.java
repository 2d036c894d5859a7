/*
 * Thread pool whose queue is a LinkedBlockingDeque bounded to queueSize, so work is refused once
 * that queue and maximumPoolSize threads are both full. Threads get sequential names, and threads
 * idle past the 3-second keep-alive end. After each task the pool enables a WorkCommand again,
 * which lets WorkThreadManager2.queueEvent offer it again.
 */
package com.wh2007.base.thread.feature;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkThreadPoolExecutor2 extends ThreadPoolExecutor {

    // 线程池工厂
    public static class DefaultThreadFactory implements ThreadFactory {

        /**
         * Numbers the thread names work-pool-thread-0, work-pool-thread-1 and so on.
         */
        int count = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "work-pool-thread-" + count) {
                @Override
                public void run() {
                    super.run();
                }

            };
            count++;
            return thread;
        }


    }

    WorkThreadPoolExecutor2(int threadNum, int maxNum, int queueSize, RejectedExecutionHandler rejectHandler) {
        this(threadNum, maxNum, 3, TimeUnit.SECONDS, queueSize, new DefaultThreadFactory(), rejectHandler);
    }


    WorkThreadPoolExecutor2(int corePoolSize,        // 核心线程数量
                            int maximumPoolSize,        // 线程池最大线程量
                            long keepAliveTime,        // 线程生存时间
                            TimeUnit unit,            // 生存时间单位
                            int queueSize,            // 等待任务队列容量
                            ThreadFactory threadFactory, // 线程工厂
                            RejectedExecutionHandler rejectHandler // 拒绝执行处理
    ) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                new LinkedBlockingDeque<Runnable>(queueSize),
                threadFactory,
                rejectHandler
        );
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        // ThreadPoolExecutor calls afterExecute even when the task threw, so a failing command is
        // still enabled again, and setEnabled stamps its lastTime.
        if (r instanceof WorkCommand) {
            WorkCommand c = (WorkCommand) r;
            c.setEnabled(true);
        }
    }


}
