/*
 * Shared thread pool for work items, with a refusal hook. queueEvent offers a WorkCommand only
 * when it is ready, clearing its enabled flag first so a second offer fails until the pool sets it
 * again; other runnables are always executed. Refused commands are enabled again and passed to the
 * registered listener.
 */
package com.wh2007.base.thread.feature;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/*
线程执行器
 */
public class WorkThreadManager2 {

    private final static int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Sizing example: 4 CPUs give 8 core threads, up to 32 threads and a queue of 8; 12 CPUs give
     * 12, 48 and 12.
     */
    private final static int coreSize = cpuCount < 8 ? cpuCount * 2 : cpuCount;
    private final static int maxSize = coreSize * 4;
    private final static int queueCapacity = coreSize;
    private final static RejectHandler rejectHandler = new RejectHandler();
    private final static WorkThreadPoolExecutor2 executor = new WorkThreadPoolExecutor2(coreSize, maxSize, queueCapacity, rejectHandler);

    static {
        // Idle core threads also end after the 3-second keep-alive set by WorkThreadPoolExecutor2.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 预启动所有核心线程。
     */
    public synchronized static void preStartAllCoreThreads() {
        executor.prestartAllCoreThreads();
    }

    public synchronized static boolean queueEvent(Runnable event) {
        if (null == event) return false;
        if (event instanceof WorkCommand) {
            WorkCommand c = (WorkCommand) event;
            if (!c.isReady()) return false;
            c.setEnabled(false);
            executor.execute(event);
            return true;
        }

        // Returns true even if the pool refuses this runnable.
        executor.execute(event);
        return true;
    }

    public synchronized static void setWorkHandlerListener(WorkHandlerListener listener) {
        rejectHandler.setListener(listener);
    }

    // 拒绝执行事件
    static class RejectHandler implements RejectedExecutionHandler {
        private WorkHandlerListener listener;

        public void setListener(WorkHandlerListener listener) {
            this.listener = listener;
        }

        //能够执行到该方法表示当前线程池中已经达到最大负荷
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (null != listener) {
                if (r instanceof WorkCommand) {
                    WorkCommand c = (WorkCommand) r;
                    c.setEnabled(true);
                    listener.onReject(r);
                } else {
                    // 线程池未关闭时由调用线程执行
                    if (!WorkThreadManager2.executor.isShutdown()) {
                        // Refused plain runnables run on the thread that called execute; without a
                        // listener they are dropped.
                        r.run();
                    }
                }
            } else if (r instanceof WorkCommand) {
                ((WorkCommand) r).setEnabled(true);
            }
        }
    }
}
