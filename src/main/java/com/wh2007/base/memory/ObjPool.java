/*
 * Thread-safe bounded free list: acquire returns the oldest released object, or null when empty,
 * which leaves creation to the caller.
 */
package com.wh2007.base.memory;

import java.util.LinkedList;

public class ObjPool<Obj> {
    protected LinkedList<Obj> items;
    protected int maxSize = Integer.MAX_VALUE;

    public ObjPool(int maxSize) {
        this.items = new LinkedList<>();
        this.maxSize = maxSize;
    }

    public synchronized Obj acquire() {
        Obj item = null;
        if (!items.isEmpty()) {
            item = items.remove();
        }
        return item;
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized boolean release(Obj obj) {
        // Rejects when full or when an equal object, by equals, is already held, so one object
        // cannot be handed out twice.
        if (items.size() >= maxSize || items.contains(obj)) {
            return false;
        }

        return items.add(obj);
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
