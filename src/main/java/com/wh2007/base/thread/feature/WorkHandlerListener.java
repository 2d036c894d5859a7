/*
 * Callback for runnables the pool refused, so the dispatcher can offer them again.
 */
package com.wh2007.base.thread.feature;

public interface WorkHandlerListener {
    void onReject(Runnable runnable);
}
