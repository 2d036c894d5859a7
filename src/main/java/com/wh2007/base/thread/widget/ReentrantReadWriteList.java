package com.wh2007.base.thread.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A list shared between threads: reads take the read lock, changes the write lock. Iteration
 * (and addAll from it) walks a copy taken under the read lock.
 */
public class ReentrantReadWriteList<E> extends ArrayList<E> {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    @Override
    public boolean add(E e) {
        lock.writeLock().lock();
        try {
            return super.add(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        lock.writeLock().lock();
        try {
            return super.remove(o);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        lock.writeLock().lock();
        try {
            return super.removeAll(c);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void clear() {
        lock.writeLock().lock();
        try {
            super.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        lock.readLock().lock();
        try {
            return super.contains(o);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int size() {
        lock.readLock().lock();
        try {
            return super.size();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Object[] toArray() {
        lock.readLock().lock();
        try {
            return super.toArray();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Iterator<E> iterator() {
        lock.readLock().lock();
        try {
            return new ArrayList<E>(this.subList(0, super.size())).iterator();
        } finally {
            lock.readLock().unlock();
        }
    }
}
