/*
 * Receives texture-surface lifecycle and frame events, each tagged with the source view's id, so
 * one listener can serve several views.
 */
package com.wh2007.base.widget;

import android.graphics.SurfaceTexture;

public interface ITextureViewCallback {

    void onSurfaceTextureAvailable(int viewId, SurfaceTexture surface, int width, int height);

    void onSurfaceTextureDestroyed(int viewId, SurfaceTexture surface);

    void onSurfaceTextureSizeChanged(int viewId, SurfaceTexture surface, int width, int height);

    void onSurfaceTextureUpdated(int viewId, SurfaceTexture surface);
}
