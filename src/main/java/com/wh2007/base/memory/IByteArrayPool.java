/*
 * Contract through which the manager drives every pool: acquire, release, clear and reconfigure.
 */
package com.wh2007.base.memory;

public interface IByteArrayPool {
    byte[] acquire(int length);

    void clear();

    void release(byte[] bytes);

    void reset(int maxSize, int length, boolean autoFix);
}
