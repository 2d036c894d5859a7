/*
 * Spreads Runnables across three lanes of looping PriorityWorkers, choosing the lane by tag. The
 * single lane gives each task its own worker. The double lane packs up to two tasks into a worker.
 * The normal lane adds workers up to maxNormalThreads, then hands each task to the least-loaded
 * worker. Each worker is submitted through WorkThreadManager.queueEvent and reruns every task it
 * holds on each pass, until stopTask removes the task or the worker is stopped. Each lane's list
 * has its own ReentrantLock. queueTask returns the worker's name, which stopTask needs together
 * with the same Runnable.
 */
package com.wh2007.base.thread.net;

import android.os.Process;
import android.text.TextUtils;

import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.open.utils.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

@Deprecated
public class DNetThreadManager {
    /**
     * Lane tags; every worker's name starts with its tag, which is how stopTask picks the list to
     * search.
     */
    public static final String PRI_SINGLE = "PRI_SINGLE_";
    public static final String PRI_DOUBLE = "PRI_DOUBLE_";
    public static final String PRI_NORMAL = "PRI_NORMAL_";

    /**
     * Should be positive: with 0 or less, the normal lane never creates a worker and
     * normalTasks.get(0) throws IndexOutOfBoundsException.
     */
    private int maxNormalThreads;
    /**
     * Workers per lane; each list is read and changed only while its matching lock below is held.
     */
    private LinkedList<PriorityWorker> singleTasks = new LinkedList<PriorityWorker>();
    private LinkedList<PriorityWorker> doubleTasks = new LinkedList<PriorityWorker>();
    private LinkedList<PriorityWorker> normalTasks = new LinkedList<PriorityWorker>();
    private ReentrantLock singleLock = new ReentrantLock();
    private ReentrantLock doubleLock = new ReentrantLock();
    private ReentrantLock normalLock = new ReentrantLock();

    public DNetThreadManager(int maxNormalThreads) {
        this.maxNormalThreads = maxNormalThreads;
    }

    /**
     * Reuses the first running double worker that holds fewer than two tasks, otherwise starts a
     * new one, and drops null entries along the way. For example, with workers holding 2 and 1
     * tasks, the task goes to the second worker, leaving both full.
     */
    private String queueOnDouble(Runnable task) {
        PriorityWorker worker = null;

        doubleLock.lock();
        try {
            Iterator<PriorityWorker> iter = doubleTasks.iterator();
            while (iter.hasNext()) {
                worker = iter.next();
                if (null == worker) {
                    iter.remove();
                    continue;
                }

                if (2 > worker.getPendingCount() && worker.isRunning())
                    break;

                // Cleared so that, if the loop ends without a break, worker is null and a new
                // worker is created.
                worker = null;
            }

            if (null == worker) {
                // The task is added before submission, so the first pass already finds it instead
                // of idling on an empty list.
                worker = new PriorityWorker(PRI_DOUBLE);
                worker.addTask(task);
                WorkThreadManager.queueEvent(worker);
                doubleTasks.add(worker);
            } else {
                worker.addTask(task);
            }

            return worker.getName();

        } finally {
            doubleLock.unlock();
        }
    }

    /**
     * Grows the normal lane by one worker per task until maxNormalThreads workers exist; after
     * that, each task joins an existing worker chosen by pending count.
     */
    private String queueOnNormal(Runnable task) {
        PriorityWorker worker = null;

        normalLock.lock();
        try {
            if (normalTasks.size() < maxNormalThreads) {
                worker = new PriorityWorker(PRI_NORMAL);
                worker.addTask(task);
                WorkThreadManager.queueEvent(worker);
                normalTasks.add(worker);
            } else {
                // Pick the worker with the fewest pending tasks
                int least = 0;
                int pos = 0;
                // With pending counts [3, 1], i=0 sets least to 3 and pos to 0, then i=1 sees 3 >
                // 1 and sets least to 1 and pos to 1, so the second worker gets the task. Because
                // the test is strict, ties keep the earlier index.
                for (int i = 0; i < normalTasks.size(); i++) {
                    worker = normalTasks.get(i);
                    if (least == 0 || least > worker.getPendingCount()) {
                        least = worker.getPendingCount();
                        pos = i;
                    }
                }
                worker = normalTasks.get(pos);
                worker.addTask(task);
            }

            return worker.getName();

        } finally {
            normalLock.unlock();
        }
    }

    /**
     * Each single-lane task gets a dedicated worker. The worker is submitted before singleLock is
     * taken, so it may already be running when it enters the list; only the insertion needs the
     * lock.
     */
    private String queueOnSingle(Runnable task) {
        PriorityWorker worker = new PriorityWorker(PRI_SINGLE);
        worker.addTask(task);
        WorkThreadManager.queueEvent(worker);
        singleLock.lock();
        try {
            singleTasks.add(worker);
        } finally {
            singleLock.unlock();
        }

        return worker.getName();
    }

    /**
     * Dispatches by exact tag match. Any other tag falls back to the normal lane, and a null tag
     * throws NullPointerException from the string switch. The returned name is what stopTask
     * expects.
     */
    public String queueTask(Runnable task, String tag) {
        if (null == task)
            throw new NullPointerException("Draw Runnable can't be null !");

        switch (tag){
            case PRI_SINGLE: {
                return queueOnSingle(task);
            }

            case PRI_DOUBLE: {
                return queueOnDouble(task);
            }

            case PRI_NORMAL: {
                return queueOnNormal(task);
            }
        }

        return queueOnNormal(task);
    }

    /**
     * Stops and forgets every worker, lane by lane (normal, double, single), each under its own
     * lock. stop only clears the running flag, so a worker finishes its current pass before its
     * loop ends; the tasks it held are discarded with it.
     */
    public void release() {
        normalLock.lock();
        try {
            Iterator<PriorityWorker> iter = normalTasks.iterator();
            PriorityWorker worker;
            while (iter.hasNext()) {
                worker = iter.next();
                if (worker == null) {
                    iter.remove();
                    continue;
                }

                worker.stop();
                iter.remove();
            }
        } finally {
            normalLock.unlock();
        }

        doubleLock.lock();
        try {
            Iterator<PriorityWorker> iter = doubleTasks.iterator();
            PriorityWorker worker;
            while (iter.hasNext()) {
                worker = iter.next();
                if (worker == null) {
                    iter.remove();
                    continue;
                }

                worker.stop();
                iter.remove();
            }
        } finally {
            doubleLock.unlock();
        }

        singleLock.lock();
        try {
            Iterator<PriorityWorker> iter = singleTasks.iterator();
            PriorityWorker worker;
            while (iter.hasNext()) {
                worker = iter.next();
                if (worker == null) {
                    iter.remove();
                    continue;
                }
                worker.stop();
                iter.remove();
            }
        } finally {
            singleLock.unlock();
        }
    }

    /**
     * Searches the lane given by the name's prefix; any name not starting with the single or
     * double tag searches the normal lane. It removes the Runnable from the matching worker, but
     * stops and drops the worker only once no tasks remain, so a double worker holding two tasks
     * keeps running the other. An empty name or a null task does nothing.
     */
    public void stopTask(String taskName, Runnable task) {
        if (TextUtils.isEmpty(taskName))
            return;
        if (null == task)
            return;

        Iterator<PriorityWorker> iter = null;
        PriorityWorker worker;
        // The lock is taken inside whichever branch runs and released in the finally below, so
        // exactly one lane lock is held during the scan.
        ReentrantLock locker = null;
        if (taskName.startsWith(PRI_SINGLE)) {
            locker = singleLock;
            locker.lock();
            iter = singleTasks.iterator();
        } else if (taskName.startsWith(PRI_DOUBLE)) {
            locker = doubleLock;
            locker.lock();
            iter = doubleTasks.iterator();
        } else {
            locker = normalLock;
            locker.lock();
            iter = normalTasks.iterator();
        }

        try {
            while (iter.hasNext()) {
                worker = iter.next();
                if (worker == null) {
                    iter.remove();
                    continue;
                }

                if (taskName.equals(worker.getName())) {
                    if (0 >= worker.removeTask(task)) {
                        worker.stop();
                        iter.remove();
                    }
                    // The scan ends at the first worker with this name.
                    break;
                }
            }
        } finally {
            locker.unlock();
        }
    }

    /**
     * Looping Runnable whose task list is shared with the manager's threads through its own lock.
     * The manager adds, removes and counts tasks while run copies the list each pass.
     */
    class PriorityWorker implements Runnable {
        /**
         * Volatile so that a stop() called from another thread is seen by the run loop.
         */
        volatile boolean running = true;
        volatile String priority;

        LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();
        /**
         * Touched only by the run thread. Because a pass runs from this copy, a task removed
         * mid-pass still runs once more in that pass.
         */
        LinkedList<Runnable> batch = new LinkedList<Runnable>();
        ReentrantLock lock = new ReentrantLock();
        /**
         * Passes since the last longer pause; see the pacing below.
         */
        private int runCount = 0;

        final String name;

        PriorityWorker(String priority) {
            this.priority = priority;
            // The tag followed by Object.toString() of this worker (class name, '@', hex hash
            // code), so the prefix identifies the lane.
            this.name = priority + this.toString();
        }

        String getName() {
            return name;
        }

        /**
         * Returns how many tasks remain after the removal. Removing a task the worker doesn't hold
         * leaves the count unchanged.
         */
        int removeTask(Runnable task) {
            lock.lock();

            try {
                pendingTasks.remove(task);
                return pendingTasks.size();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            // Single and double workers raise their thread to Android's urgent-audio priority
            // before looping; normal workers keep the priority they inherit.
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
                    // The lock is held only for the copy, not while tasks run, so addTask and
                    // removeTask never wait for a whole pass.
                    batch.addAll(pendingTasks);
                } finally {
                    lock.unlock();
                }

                // Idle pass: with no tasks, ThreadUtil.delay(20) is called before checking again.
                if (batch.isEmpty()) {
                    ThreadUtil.delay(20);
                } else {
                    for (Runnable r : batch) {
                        try {
                            // Only RuntimeException is caught; an Error thrown by a task leaves
                            // run.
                            r.run();
                        } catch (RuntimeException e) {
                            // One failing task does not end the loop for the other tasks.
                        }
                    }

                    batch.clear();

                    // Pacing: passes 1 to 19 are followed by a delay of 3 for single and double
                    // workers, or 5 for the rest. The 20th pass resets the counter and delays 8,
                    // then the cycle repeats.
                    if (++runCount < 20) {
                        switch (priority){
                            case PRI_DOUBLE:
                            case PRI_SINGLE:{
                                ThreadUtil.delay(3);
                                break;
                            }

                            default:{
                                ThreadUtil.delay(5);
                                break;
                            }
                        }
                    } else {
                        runCount = 0;
                        ThreadUtil.delay(8);
                    }
                }
            }
        }

        /**
         * A null task is ignored, so the pending count is unchanged.
         */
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
         * Read under the lock because queueOnDouble and queueOnNormal call this while other
         * threads may be adding or removing tasks.
         */
        int getPendingCount() {
            lock.lock();
            try {
                return pendingTasks.size();
            } finally {
                lock.unlock();
            }
        }

        boolean isRunning() {
            return running;
        }

        void stop() {
            running = false;
        }
    }
}
