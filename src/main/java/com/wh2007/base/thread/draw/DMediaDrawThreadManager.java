/*
 * Groups draw runnables into batches, and each batch loops on one worker thread, running every
 * registered runnable once per round. queueDrawTask puts a runnable into the first running batch
 * with room, or else starts a new batch and hands it to WorkThreadManager, and returns the batch's
 * name. stopDrawTask uses that name to take the runnable out again and stops the batch once it is
 * empty. The manager's lock guards the batch list, while each batch's own lock guards its runnable
 * list against the worker loop.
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
public class DMediaDrawThreadManager {
    // 双重检查的单例对象
    private static volatile DMediaDrawThreadManager instance;

    /**
     * draw runnable task load , default 2 thread task
     */
    private static volatile short drawTaskLoad = 2;

    /**
     * Batches are kept in creation order, so queueDrawTask fills the earliest one with room first.
     */
    private LinkedList<BatchDrawTask> tasks = new LinkedList<>();
    private ReentrantLock lock = new ReentrantLock();

    // 私有构造方法, 屏蔽默认构造方法
    private DMediaDrawThreadManager() {
    }

    /**
     * 单例模式化
     */
    public static DMediaDrawThreadManager getInstance() {
        // 双重检查加锁
        if (null == instance) {
            synchronized (DMediaDrawThreadManager.class) {
                if (null == instance) {
                    instance = new DMediaDrawThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * set draw runnable task load num , default 2
     *
     * @param load task load
     */
    public static void setDrawTaskLoad(short load) {
        // Clamps the load into 1..4: 0 or -3 becomes 1, 3 stays 3, and 5 or 7 becomes 4.
        load = load <= 0 ? 1 : load;
        drawTaskLoad = load >= 5 ? 4 : load;
    }

    /**
     * 提交绘制任务，优先加入一个未满载的批量任务，否则新建一个批量任务并交给工作线程执行
     *
     * @param runnable 绘制任务
     * @return name 批量任务名称
     */
    public String queueDrawTask(Runnable runnable) {
        if (null == runnable) throw new NullPointerException("Draw Runnable can't be null !");
        lock.lock();
        try {
            BatchDrawTask task = null;
            for (BatchDrawTask t : tasks) {
                // Stopped batches are skipped, and addTask returns 0 when a batch already holds
                // drawTaskLoad runnables, so the search moves on to the next batch.
                if (null == t || !t.isRunning()) continue;
                int size = t.addTask(runnable);
                if (0 == size) continue;
                task = t;
                break;
            }
            if (null == task) {
                task = new BatchDrawTask();
                task.addTask(runnable);
                tasks.add(task);
                // The new batch is in the list before the lock is released, so a caller waiting on
                // the lock sees it and can join it.
                WorkThreadManager.queueEvent(task);
            }
            return task.getName();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 从指定批量任务中移除绘制任务，批量任务为空时停止并移除该批量任务
     */
    public void stopDrawTask(String taskName, Runnable runnable) {
        if (TextUtils.isEmpty(taskName)) return;
        if (null == runnable) return;
        lock.lock();
        try {
            Iterator<BatchDrawTask> it = tasks.iterator();
            while (it.hasNext()) {
                BatchDrawTask task = it.next();
                if (null == task) {
                    it.remove();
                    continue;
                }

                if (!taskName.equals(task.getName())) continue;

                // removeTask returns the count left. At 0 the batch is stopped so its loop ends,
                // and it is dropped from the list so no later runnable is placed in it.
                int size = task.removeTask(runnable);
                if (size <= 0) {
                    task.stop();
                    // 执行将该线程移除
                    it.remove();
                }
                break;
            }
        } finally {
            lock.unlock();
        }
    }

    // 批量绘制任务对象
    @SuppressWarnings("InnerClassMayBeStatic")
    class BatchDrawTask implements Runnable {
        /**
         * Counts only rounds that ran work; every 20th such round gets its own pause.
         */
        int runCount = 0;
        volatile boolean running = true;
        /**
         * The identity string from Object.toString, returned to callers as the handle for
         * stopDrawTask.
         */
        final String name = this.toString();
        /**
         * pending is the registered set and run never empties it. batch is the per-round snapshot
         * that runs outside the lock, so addTask and removeTask don't wait on draw calls.
         */
        LinkedList<Runnable> pending = new LinkedList<>();
        LinkedList<Runnable> batch = new LinkedList<>();
        ReentrantLock lock = new ReentrantLock();

        /**
         * 获取名称
         *
         * @return 任务名称
         */
        String getName() {
            return name;
        }

        /**
         * 是否运行中
         *
         * @return boolean
         */
        boolean isRunning() {
            return running;
        }

        /**
         * 停止
         */
        void stop() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                lock.lock();
                try {
                    // pending is copied, not drained, so each registered runnable runs again every
                    // round until removeTask takes it out.
                    batch.addAll(pending);
                } finally {
                    lock.unlock();
                }
                if (batch.isEmpty()) {
                    // 如果没有需要处理的任务，那么延时30ms
                    ThreadUtil.delay(30);
                    continue;
                }

                // 如果有任务需要处理，那么直接执行任务
                for (Runnable runnable : batch) {
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        // One failing runnable does not end the loop for the others.
                    }
                }

                // 如果执行完成，那么清空缓存
                batch.clear();

                // Pause between rounds: 30 ms when idle, 10 ms after every 20th working round,
                // otherwise 10 ms where DeviceUtil.isAndroidM() holds and 5 ms elsewhere.
                runCount++;
                if (runCount >= 20) {
                    runCount = 0;
                    // 每执行20轮延时10ms
                    ThreadUtil.delay(10);
                    continue;
                }

                if (DeviceUtil.isAndroidM()) {
                    ThreadUtil.delay(10);
                } else {
                    ThreadUtil.delay(5);
                }
            }
        }

        /**
         * 移除任务
         *
         * @param runnable 待移除任务
         * @return size of tasks
         */
        int removeTask(Runnable runnable) {
            lock.lock();
            try {
                pending.remove(runnable);
                return pending.size();
            } finally {
                lock.unlock();
            }
        }

        /**
         * 添加一个任务
         *
         * @param runnable 待添加任务
         * @return size of tasks
         */
        int addTask(Runnable runnable) {
            if (null == runnable) return 0;
            lock.lock();
            try {
                // The batch is full at drawTaskLoad: with the default of 2, a third addTask
                // returns 0 and the caller opens a new batch.
                if (pending.size() >= drawTaskLoad) {
                    return 0;
                }
                pending.add(runnable);
                return pending.size();
            } finally {
                lock.unlock();
            }
        }
    }
}
