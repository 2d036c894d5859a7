/*
 * Caches up to maxSize byte arrays of one configured length and hands them out for requests of
 * exactly that length. A non-positive length becomes 32 KiB and a non-positive maxSize becomes 10,
 * in both the constructor and reset.
 */
package com.wh2007.base.memory;

import java.util.LinkedList;
import java.util.List;

public class FixedByteArrayPool implements IByteArrayPool {
    private List<byte[]> buffers = new LinkedList<>();
    private int maxSize;
    private boolean autoFix;
    private int length;

    public FixedByteArrayPool(int maxSize, int length, boolean autoFix) {
        int legalLength;
        if (length <= 0) {
            legalLength = 32 * 1024;
        }else{
            legalLength = length;
        }

        this.maxSize = maxSize <= 0 ? 10: maxSize;
        this.length = legalLength;
        this.autoFix = autoFix;
    }

    @Override
    public synchronized byte[] acquire(int length) {
        byte[] result;
        // A mismatched request always gets a new array; with autoFix the pool first switches to
        // that length and drops its cache, so a 1024-byte pool asked for 2048 afterwards keeps
        // only 2048-byte arrays.
        if (this.length != length) {
            if (autoFix) {
                reset(maxSize, length, true);
            }
            result = new byte[length];
        } else {
            result = buffers.isEmpty()? new byte[this.length]:buffers.remove(0);
        }
        return result;
    }

    @Override
    public synchronized void clear() {
        buffers.clear();
    }

    public synchronized int getLength() {
        return length;
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    public synchronized boolean isAutoFix() {
        return autoFix;
    }

    @Override
    public synchronized void release(byte[] bytes) {
        // Arrays of another length, or arriving when maxSize arrays are already cached, are
        // dropped.
        if (buffers.size() < maxSize && bytes.length == length) {
            buffers.add(bytes);
        }
    }

    @Override
    public synchronized void reset(int maxSize, int length, boolean autoFix) {
        int legalLength;
        if (length <= 0) {
            legalLength = 32 * 1024;
        }else{
            legalLength = length;
        }

        this.maxSize = maxSize <= 0 ? 10: maxSize;
        this.length = legalLength;
        this.autoFix = autoFix;
        // Cached arrays are discarded since they may not match the new length.
        this.buffers.clear();
    }
}
