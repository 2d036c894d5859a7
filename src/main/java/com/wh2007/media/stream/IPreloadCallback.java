/*
 * Callback pair that reports either a finished preload or the Throwable that stopped it.
 */
package com.wh2007.media.stream;

public interface IPreloadCallback {
    void onPreloadSucceed();
    void onPreloadFailed(Throwable th);
}
