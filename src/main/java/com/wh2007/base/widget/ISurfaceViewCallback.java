/*
 * Receives surface lifecycle events, each tagged with the source view's id, so one listener can
 * serve several views.
 */
package com.wh2007.base.widget;

import android.view.SurfaceHolder;

public interface ISurfaceViewCallback {
    void surfaceChanged(int viewId, SurfaceHolder holder, int format, int width, int height);

    void surfaceCreated(int viewId, SurfaceHolder holder);

    void surfaceDestroyed(int viewId, SurfaceHolder holder);
}
