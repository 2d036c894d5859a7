/*
 * Base class for a job that is dispatched again and again, whose run moves through a small state
 * machine. The first run calls onStart and then onExecute, later runs call onExecute, and after
 * setReleased the next run calls onRelease and disables the command. WorkThreadManager2 clears the
 * enabled flag before handing the command to the pool, and the pool sets it again after the run,
 * so enabled marks a command that is not in flight. Flag and state access goes through one lock,
 * and exceptions from the hooks are caught and passed to onError.
 */
package com.wh2007.base.thread.feature;

import android.os.Process;

import com.wh2007.open.utils.LoggerUtil;

import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public abstract class WorkCommand implements Runnable {

    protected abstract void onStart();

    protected abstract void onExecute();

    protected abstract void onRelease();

    public static final int THREAD_STATE_RUNNING = 0;
    public static final int THREAD_STATE_RELEASE = 1;
    public static final int THREAD_STATE_DISABLE = 2;
    public static final int THREAD_STATE_INITIAL = -1;
    public static final int THREAD_PRIORITY_DISPLAY = -4;
    public static final int THREAD_PRIORITY_VIDEO = -8;
    public static final int THREAD_PRIORITY_AUDIO = -19;
    public static final int THREAD_PRIORITY_DEFAULT = 0;

    private ReentrantLock lock = new ReentrantLock();

    private boolean enabled = true;
    private long interval = 0L;
    private long lastTime = 0L;

    private int threadPriority = THREAD_PRIORITY_DEFAULT;
    private int state = THREAD_STATE_INITIAL;
    private Exception error = null;

    protected void onError(Exception ce) {
        LoggerUtil.e("WorkCommand", new String[]{"error command with case：" + ce.getMessage()});
    }

    private void setState(int state) {
        lock.lock();
        try {
            this.state = state;
        } finally {
            lock.unlock();
        }
    }

    private void applyThreadPriority() {
        Process.setThreadPriority(threadPriority);
    }

    // 可以提交执行：已启用且距上次启用已超过间隔
    boolean isReady() {
        lock.lock();
        try {
            // interval starts at 0 and is only ever set to 0, so this reduces to the enabled flag.
            // setEnabled(true) stamps lastTime.
            return enabled && System.currentTimeMillis() - lastTime >= interval;
        } finally {
            lock.unlock();
        }
    }

    void reset() {
        lock.lock();
        try {
            state = THREAD_STATE_INITIAL;
        } finally {
            lock.unlock();
        }
    }

    void setReleased() {
        lock.lock();
        try {
            state = THREAD_STATE_RELEASE;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void run() {
        try {
            applyThreadPriority();
            // A ready command has not been claimed through WorkThreadManager2.queueEvent, which
            // disables it first, so running it here is logged and skipped.
            if (isReady()) {
                LoggerUtil.e("WorkCommand", new String[]{"error command：" + getClass().getSimpleName()});
                return;
            }
            switch (getState()) {
                case THREAD_STATE_INITIAL:
                    onStart();
                    // The state moves to RUNNING before onExecute, so if onExecute throws, the
                    // next run still skips onStart.
                    setState(THREAD_STATE_RUNNING);
                    onExecute();
                    break;
                case THREAD_STATE_RUNNING:
                    onExecute();
                    break;
                case THREAD_STATE_RELEASE:
                    onRelease();
                    // On later runs DISABLE falls to the default branch, so onRelease runs only
                    // once.
                    setState(THREAD_STATE_DISABLE);
                    break;
                default:
                    // do nothing
                    break;
            }

        } catch (Exception e) {
            // prevent exception and stopping thread
            e.printStackTrace();
            this.error = e;
        } finally {
            // The stored error is reported here and then cleared, so the next run does not report
            // it again.
            if (this.error != null) {
                onError(this.error);
                this.error = null;
            }
        }
    }

    void setEnabled(boolean enabled) {
        lock.lock();
        try {
            this.enabled = enabled;
            if (enabled) {
                lastTime = System.currentTimeMillis();
            } else {
                interval = 0;
            }
        } finally {
            lock.unlock();
        }
    }

    int getState() {
        lock.lock();
        try {
            return state;
        } finally {
            lock.unlock();
        }
    }
}
