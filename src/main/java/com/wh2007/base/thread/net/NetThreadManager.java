/*
 * Gives every queued Runnable its own NetWorker, submits that worker through
 * WorkThreadManager.queueEvent and keeps it in one lock-guarded list. A worker reruns its task on
 * every pass of its loop until stopped, so queueTask starts a repeating job. The returned name is
 * the handle stopTask needs to end that job, and release stops every worker at once. The tag only
 * sets the worker's name prefix and run priority; any tag is accepted.
 */
package com.wh2007.base.thread.net;

import android.os.Process;
import android.text.TextUtils;

import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.open.utils.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class NetThreadManager {
    /**
     * Only the single and double tags raise a worker's thread priority; any other tag, PRI_NORMAL
     * included, runs at the inherited priority.
     */
    public static final String PRI_SINGLE = "PRI_SINGLE_";
    public static final String PRI_DOUBLE = "PRI_DOUBLE_";
    public static final String PRI_NORMAL = "PRI_NORMAL_";

    /**
     * Live workers; the list is read and changed only under lock.
     */
    private LinkedList<NetWorker> tasks = new LinkedList<NetWorker>();
    private ReentrantLock lock = new ReentrantLock();

    /**
     * 加入工作队列
     * @param task 任务
     * @return 任务名
     */
    public String queueTask(Runnable task, String tag) {
        if (null == task)
            throw new NullPointerException("Draw Runnable can't be null !");

        // A new worker is created on every call, even for a repeated tag, so each task loops on
        // its own worker.
        NetWorker netWorker = new NetWorker(tag);

        netWorker.addTask(task);
        // Submitted before it is listed, so the worker may start running before stopTask can find
        // it; only the insertion needs the lock.
        WorkThreadManager.queueEvent(netWorker);

        lock.lock();

        try {
            tasks.add(netWorker);
        } finally {
            lock.unlock();
        }

        return netWorker.getName();
    }

    /**
     * 释放资源
     */
    public void release() {
        lock.lock();

        try {
            Iterator<NetWorker> iter = tasks.iterator();
            NetWorker worker;
            while (iter.hasNext()) {
                worker = iter.next();
                if (worker == null) {
                    iter.remove();
                    continue;
                }

                // stop only clears running, so the worker finishes its current pass before its
                // loop exits.
                worker.stop();
                iter.remove();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 停止任务
     * @param taskName 任务名
     * @param task 任务
     */
    public void stopTask(String taskName, Runnable task) {
        if (TextUtils.isEmpty(taskName))
            return;

        if (null == task)
            return;

        Iterator<NetWorker> iter = null;
        NetWorker worker;

        lock.lock();

        try {
            iter = tasks.iterator();

            while (iter.hasNext()) {
                worker = iter.next();
                if (worker == null) {
                    iter.remove();
                    continue;
                }

                // A match removes the task, stops the worker and drops it from the list. Each
                // worker here holds only the single task that queueTask gave it.
                if (taskName.equals(worker.getName())) {
                    worker.removeTask(task);
                    worker.stop();
                    iter.remove();
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Per-task loop: each pass copies the pending list into batch under the lock and runs every
     * entry from the copy.
     */
    class NetWorker implements Runnable {
        final String name;
        /**
         * Volatile so that stop() from another thread ends the loop at its next check.
         */
        volatile boolean running = true;
        volatile String priority;

        LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();
        LinkedList<Runnable> batch = new LinkedList<Runnable>();
        ReentrantLock lock = new ReentrantLock();
        /**
         * Counts task runs, not passes, toward the pacing threshold.
         */
        private int runCount = 0;

        NetWorker(String priority) {
            this.priority = priority;
            // The tag followed by Object.toString() of this worker, which gives stopTask a
            // per-worker name to match.
            this.name = priority + this.toString();
        }

        String getName() {
            return name;
        }

        void stop() {
            running = false;
        }

        @Override
        public void run() {
            // Single and double tags raise the thread to Android's urgent-audio priority; any
            // other tag keeps the inherited priority.
            switch (priority){
                case PRI_DOUBLE:
                case PRI_SINGLE:{
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    break;
                }
            }

            // Pending tasks stay queued and are re-run on every pass until removed or stopped
            while (running) {
                lock.lock();

                try {
                    batch.addAll(pendingTasks);
                } finally {
                    lock.unlock();
                }

                if (batch.isEmpty()) {
                    ThreadUtil.delay(20);
                } else {
                    for (Runnable r : batch) {
                        runCount ++;
                        // Nothing here catches the task's exception, so a throwing task ends run;
                        // the worker stays listed until stopTask or release removes it.
                        r.run();
                    }

                    batch.clear();

                    // A worker with one task counts 1 to 19, each followed by a delay of 1 for
                    // single or double tags or 2 otherwise. On the 20th run it resets to 0 and
                    // delays 3.
                    if (runCount < 20) {
                        switch (priority){
                            case PRI_DOUBLE:
                            case PRI_SINGLE:{
                                ThreadUtil.delay(1);
                                break;
                            }

                            default:{
                                ThreadUtil.delay(2);
                                break;
                            }
                        }
                    } else {
                        runCount = 0;
                        ThreadUtil.delay(3);
                    }
                }
            }
        }

        void addTask(Runnable task) {
            if (null == task)
                return;

            lock.lock();
            try {
                pendingTasks.add(task);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Removes the first equal entry; a task the worker doesn't hold leaves the list unchanged.
         */
        void removeTask(Runnable task) {
            lock.lock();

            try {
                pendingTasks.remove(task);
            } finally {
                lock.unlock();
            }
        }
    }
}
