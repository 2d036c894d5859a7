/*
 * Runs each submitted draw runnable in a loop on its own worker thread, with one DrawTask per
 * runnable. queueDrawTask wraps and registers the runnable, hands it to WorkThreadManager and
 * returns the task's name. stopDrawTask finds the task by that name, stops it and drops it from
 * the list. The manager lock guards the task list, and each task's lock guards its runnable
 * reference against the worker loop.
 */
package com.wh2007.base.thread.draw;

import android.text.TextUtils;

import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 绘制线程管理器
 */
public class MediaDrawThreadManager {

    // 双重检查的单例对象
    private static volatile MediaDrawThreadManager instance;

    private LinkedList<DrawTask> tasks = new LinkedList<>();
    private ReentrantLock lock = new ReentrantLock();

    // 私有构造方法, 屏蔽所有默认构造方法
    private MediaDrawThreadManager() {
    }

    /**
     * 单例模式化
     */
    public static MediaDrawThreadManager getInstance() {
        // 双重检查加锁
        if (null == instance) {
            synchronized (MediaDrawThreadManager.class) {
                if (null == instance) {
                    instance = new MediaDrawThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提交绘制任务，每个任务在单独的工作线程中循环执行
     *
     * @param runnable 绘制任务
     * @return 任务名称
     */
    public String queueDrawTask(Runnable runnable) {
        if (null == runnable) throw new NullPointerException("Draw Runnable can't be null !");
        DrawTask task;
        lock.lock();
        try {
            task = new DrawTask();
            task.setTask(runnable);
            tasks.add(task);
            WorkThreadManager.queueEvent(task);
        } finally {
            lock.unlock();
        }
        // The name is read after unlocking; task is a local reference that is already fully set.
        return task.getName();
    }

    /**
     * 停止指定名称的绘制任务并将其移除
     */
    public void stopDrawTask(String taskName, Runnable runnable) {
        if (TextUtils.isEmpty(taskName)) return;
        if (null == runnable) return;
        lock.lock();
        try {
            Iterator<DrawTask> it = tasks.iterator();
            while (it.hasNext()) {
                DrawTask task = it.next();
                if (null == task) {
                    it.remove();
                    continue;
                }

                // Only the name selects the task; the runnable argument only has to be non-null.
                if (!taskName.equals(task.getName())) continue;
                task.stop();

                // 执行将该线程移除
                it.remove();
                break;
            }
        } finally {
            lock.unlock();
        }
    }

    // 绘制任务对象
    @SuppressWarnings("InnerClassMayBeStatic")
    class DrawTask implements Runnable {
        volatile boolean running = true;
        final String name = this.toString();
        private int runCount = 0;
        private ReentrantLock lock = new ReentrantLock();
        /**
         * Set by setTask, nulled by stop, and read by run under the same lock.
         */
        private Runnable task;

        /**
         * 获取名称
         *
         * @return 任务名称
         */
        String getName() {
            return name;
        }

        /**
         * 停止
         */
        void stop() {
            // running is cleared first so the loop exits at its next check. Nulling task makes a
            // round that has already passed that check pause 30 ms instead of drawing again.
            running = false;
            lock.lock();
            try {
                task = null;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            Runnable task;
            while (running) {
                lock.lock();
                try {
                    // The reference is copied under the lock and run outside it, so stop and
                    // setTask never wait on a draw call.
                    task = this.task;
                } finally {
                    lock.unlock();
                }

                if (null == task) {
                    // 如果没有需要处理的任务，那么延时30ms
                    ThreadUtil.delay(30);
                    continue;
                }

                // 如果有任务需要处理，那么直接执行任务
                task.run();

                // Pacing: 30 ms when no runnable is set, 20 ms after every 20th run, otherwise 10
                // ms where DeviceUtil.isAndroidM() holds and 5 ms elsewhere.
                runCount++;
                if (runCount >= 20) {
                    runCount = 0;
                    // 每执行20轮延时20ms
                    ThreadUtil.delay(20);
                    continue;
                }

                if (DeviceUtil.isAndroidM()) {
                    ThreadUtil.delay(10);
                } else {
                    ThreadUtil.delay(5);
                }
            }
        }

        void setTask(Runnable task) {
            lock.lock();
            try {
                this.task = task;
            } finally {
                lock.unlock();
            }
        }
    }
}
