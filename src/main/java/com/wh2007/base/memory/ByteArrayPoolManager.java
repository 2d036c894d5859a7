/*
 * Keeps one lazily created, process-wide registry of named byte-array pools and routes acquire and
 * release calls to them by name. The pool map is guarded by a single ReentrantLock that the
 * locking methods take. lock and unLock expose that lock so a caller can group several calls into
 * one step, and because it is reentrant those calls still work while the caller holds it. A name
 * with no pool is not an error: acquire then returns a new array and release drops the array.
 */
package com.wh2007.base.memory;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ByteArrayPoolManager {
    /**
     * Volatile so a thread that sees a non-null instance in the unsynchronized first check also
     * sees it fully constructed.
     */
    private volatile static ByteArrayPoolManager instance;
    private HashMap<String, IByteArrayPool> pools = new HashMap<>();
    private ReentrantLock mutex = new ReentrantLock();

    private ByteArrayPoolManager() {
    }

    public static ByteArrayPoolManager getInstance() {
        if (null == instance) {
            synchronized (ByteArrayPoolManager.class) {
                // Checked again under the class lock so two threads that both passed the first
                // check create only one manager.
                if (null == instance) {
                    instance = new ByteArrayPoolManager();
                }
            }
        }
        return instance;
    }

    public byte[] acquire(String poolName, int length) {
        mutex.lock();
        try {
            IByteArrayPool pool = pools.get(poolName);
            if (null == pool) {
                return new byte[length];
            } else {
                return pool.acquire(length);
            }
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Creates a fixed pool under the name, or reconfigures whatever pool already has it; an
     * existing UnsetByteArrayPool stays of that type and takes only the new maxSize.
     */
    public void addFixedPool(String poolName, int maxSize, int length, boolean autoFix) {
        mutex.lock();
        try {
            IByteArrayPool pool = pools.get(poolName);
            if (null == pool) {
                pool = new FixedByteArrayPool(maxSize, length, autoFix);
                pools.put(poolName, pool);
            } else {
                pool.reset(maxSize, length, autoFix);
            }
        } finally {
            mutex.unlock();
        }
    }

    public void addUnsetPool(String poolName, int maxSize) {
        mutex.lock();
        try {
            IByteArrayPool pool = pools.get(poolName);
            if (null == pool) {
                pool = new UnsetByteArrayPool(maxSize);
                pools.put(poolName, pool);
            } else {
                // UnsetByteArrayPool.reset ignores the length and autoFix, but a
                // FixedByteArrayPool under this name turns the zero length into 32 KiB.
                pool.reset(maxSize, 0, false);
            }
        } finally {
            mutex.unlock();
        }
    }

    public void clear() {
        mutex.lock();
        try {
            pools.clear();
        } finally {
            mutex.unlock();
        }
    }

    public IByteArrayPool getByteArrayPool(String poolName) {
        return pools.get(poolName);
    }

    public boolean hasPool(String poolName) {
        mutex.lock();
        try {
            return pools.containsKey(poolName);
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Each call must be matched by unLock on the same thread, since ReentrantLock counts holds and
     * throws IllegalMonitorStateException when unlocked by another thread.
     */
    public void lock() {
        mutex.lock();
    }

    public void release(String poolName, byte[] bytes) {
        mutex.lock();
        try {
            IByteArrayPool pool = pools.get(poolName);
            if (pool != null) {
                // 塞不进去自动就丢掉了。
                pool.release(bytes);
            }
        } finally {
            mutex.unlock();
        }
    }

    public void removePool(String poolName) {
        mutex.lock();
        try {
            IByteArrayPool pool = pools.remove(poolName);
            if (null == pool) {
                return;
            }
            // Drops the removed pool's cached arrays, so a caller still holding that pool object
            // finds it empty.
            pool.clear();
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Unlike the add methods, does nothing when no pool has this name.
     */
    public void reset(String poolName, int maxSize, int length, boolean autoFix) {
        mutex.lock();
        try {
            IByteArrayPool pool = pools.get(poolName);
            if (pool != null) {
                pool.reset(maxSize, length, autoFix);
            }
        } finally {
            mutex.unlock();
        }
    }

    public void unLock() {
        mutex.unlock();
    }
}
