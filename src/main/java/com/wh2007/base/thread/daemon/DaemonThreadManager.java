/*
 * Runs periodic jobs on one lazily created scheduled thread shared by every caller. Both
 * queueEvent overloads return null for a null event or a non-positive interval, and otherwise
 * schedule the event with a fixed delay in milliseconds. shutDown discards the pool, so the next
 * queueEvent builds a new one.
 */
package com.wh2007.base.thread.daemon;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DaemonThreadManager {
    private static ScheduledExecutorService executor;

    public synchronized static ScheduledFuture queueEvent(Runnable event, long interval) {
        if (null == event) return null;
        if (0 >= interval) return null;
        if (null == executor || executor.isShutdown()) {
            executor = Executors.newScheduledThreadPool(1);
        }
        // With fixed delay, an interval of 100 starts each run 100 ms after the previous run ends,
        // and the first run starts at once.
        return executor.scheduleWithFixedDelay(event, 0, interval, TimeUnit.MILLISECONDS);
    }

    public synchronized static ScheduledFuture queueEvent(Runnable event, long delay, long interval) {
        if (null == event) return null;
        if (0 >= interval) return null;
        if (null == executor || executor.isShutdown()) {
            executor = Executors.newScheduledThreadPool(1);
        }
        return executor.scheduleWithFixedDelay(event, delay, interval, TimeUnit.MILLISECONDS);
    }

    public synchronized static void shutDown() {
        if (null != executor && !executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;
    }

}
