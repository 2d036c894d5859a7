/*
 * Static entry point for the dispatch loop: start runs one WorkDispatchRunnable on its own
 * single-thread executor, and submit, reSubmit, release and remove forward to it. Every method is
 * synchronized on the class. Each forwarding method returns false for a null command, and also
 * when start has not been called or stop has ended the loop, logging an error in that case. stop
 * makes the loop quit and shuts the executor down, after which start builds fresh ones.
 */
package com.wh2007.base.thread.feature;

import com.wh2007.open.utils.LoggerUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WorkDispatchManager
 * <p>
 * 此类是一个线程调度工具
 */
@SuppressWarnings("unused")
public class WorkDispatchManager {

    private WorkDispatchManager() {
    }

    private static ExecutorService executor;

    // 线程调度器
    private static WorkDispatchRunnable dispatchRunnable;

    /**
     * 将命令分发给执行器，准备执行。 如果执行器已经在运行，它将执行它，否则，它只是显示一条警告信息
     * result=false:执行器未启动，或者命令参数为null。
     */
    public static synchronized boolean submit(WorkCommand command) {
        if (null == command) {
            return false;
        }

        if (null == dispatchRunnable || !dispatchRunnable.isAlive()) {
            LoggerUtil.e("WorkDispatchManager", new String[]{"WorkDispatchManager has not been started! pls to call method 'WorkDispatchManager.start()' first!"});
            return false;
        }

        // Also false when the command is disabled or already pending.
        return dispatchRunnable.submit(command);
    }

    /**
     * 重新提交一个命令。
     * <p>
     * result = false:执行器未启动，或者命令参数为null,或者命令已经存在于待执行管道。
     */
    public static synchronized boolean reSubmit(WorkCommand command) {
        if (null == command) {
            return false;
        }

        if (null == dispatchRunnable || !dispatchRunnable.isAlive()) {
            LoggerUtil.e("WorkDispatchManager", new String[]{"WorkDispatchManager has not been started! pls to call method 'WorkDispatchManager.start()' first!"});
            return false;
        }

        return dispatchRunnable.reSubmit(command);
    }

    /**
     * 在命令不再需要时将其标记为释放。
     */
    public static synchronized boolean release(WorkCommand command) {
        if (null == command) {
            return false;
        }

        if (null == dispatchRunnable || !dispatchRunnable.isAlive()) {
            LoggerUtil.e("WorkDispatchManager", new String[]{"WorkDispatchManager has not been started! pls to call method 'WorkDispatchManager.start()' first!"});
            return false;
        }

        // Returns true once forwarded, even when the command was already disabled and nothing
        // changed.
        dispatchRunnable.release(command);
        return true;
    }

    /**
     * 将命令从调度中移除。
     */
    public static synchronized boolean remove(WorkCommand command) {
        if (null == command) {
            return false;
        }

        if (null == dispatchRunnable || !dispatchRunnable.isAlive()) {
            LoggerUtil.e("WorkDispatchManager", new String[]{"WorkDispatchManager has not been started! pls to call method 'WorkDispatchManager.start()' first!"});
            return false;
        }

        dispatchRunnable.remove(command);
        return true;
    }

    /**
     * 启动执行器
     */
    public static synchronized void start() {
        if (null == executor || executor.isShutdown()) {
            // The dispatcher loop occupies the only thread of this executor until it quits.
            executor = Executors.newSingleThreadExecutor();
        }

        // A second start while the loop is alive does nothing, so no second dispatcher is created.
        if (null == dispatchRunnable || !dispatchRunnable.isAlive()) {
            dispatchRunnable = new WorkDispatchRunnable();
            executor.execute(dispatchRunnable);
        }
    }

    /**
     * 停止执行器
     */
    public static synchronized void stop() {
        if (null != dispatchRunnable) {
            // quit only clears the flag; the loop finishes its current round before exiting, and
            // shutdown lets it do so.
            dispatchRunnable.quit();
        }

        if (null != executor && !executor.isShutdown()) {
            executor.shutdown();
        }

        dispatchRunnable = null;
        executor = null;
    }

}
