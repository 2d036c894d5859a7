/*
 * Caches byte arrays of any length, bounded by their total bytes (maxSize) rather than by their
 * count. Each cached array sits in two lists: fifo, in release order for evicting the oldest, and
 * sortedBySize, ascending for best-fit lookup. totalSize holds the sum of their lengths, so all
 * three must change together.
 */
package com.wh2007.base.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UnsetByteArrayPool implements IByteArrayPool {
    private int maxSize;
    private int totalSize = 0;
    private List<byte[]> fifo;
    private List<byte[]> sortedBySize;

    private static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] first, byte[] second) {
            return first.length - second.length;
        }
    };

    public UnsetByteArrayPool(int maxSize) {
        fifo = new LinkedList<>();
        sortedBySize = new ArrayList<>(64);
        this.maxSize = maxSize;
    }

    /**
     * Evicts oldest first: with maxSize 100 and a 60-byte array held, releasing 50 bytes makes
     * 110, so the 60-byte array goes. List removal matches arrays by identity, so the exact array
     * leaves both lists.
     */
    private synchronized void trimToLimit() {
        while (this.totalSize > this.maxSize) {
            byte[] item = this.fifo.remove(0);
            this.sortedBySize.remove(item);
            this.totalSize -= item.length;
        }

    }

    @Override
    public synchronized byte[] acquire(int length) {
        for (Iterator<byte[]> iterator = this.sortedBySize.iterator(); iterator.hasNext(); ) {
            byte[] buffer = iterator.next();
            if (buffer == null) {
                iterator.remove();
            } else if (buffer.length >= length) {
                this.totalSize -= buffer.length;
                iterator.remove();
                this.fifo.remove(buffer);
                return buffer;
            }
        }

        return new byte[length];
    }

    @Override
    public synchronized void clear() {
        this.fifo.clear();
        this.sortedBySize.clear();
        this.totalSize = 0;
    }

    @Override
    public synchronized void release(byte[] bytes) {
        // Arrays longer than the whole byte budget are not cached.
        if (null != bytes && bytes.length <= maxSize) {
            this.fifo.add(bytes);
            int index = Collections.binarySearch(this.sortedBySize, bytes, SIZE_COMPARATOR);
            // A negative result encodes the insertion point as -(point) - 1; an equal length
            // returns its own index, and inserting there keeps the order.
            if (index < 0) {
                index = -index - 1;
            }

            this.sortedBySize.add(index, bytes);
            this.totalSize += bytes.length;
            this.trimToLimit();
        }
    }

    @Override
    public void reset(int maxSize, int length, boolean autoFix) {
        this.clear();
        this.maxSize = maxSize;
    }
}
