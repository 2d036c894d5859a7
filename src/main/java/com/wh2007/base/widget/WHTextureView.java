/*
 * Wraps a TextureView so any number of listeners can follow its SurfaceTexture events, with each
 * event forwarded together with the view's id. The view is its own SurfaceTextureListener. A
 * ReentrantLock guards the listener list and three flags: surface available, visible and working.
 * Each event updates the flags, copies the listener list under the lock, then calls the listeners
 * outside it. isAbleToDraw is true only when all three flags hold, so callers can pause drawing by
 * hiding the view or by calling setIsSurfaceWorking(false).
 */
package com.wh2007.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.wh2007.open.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public class WHTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    protected ArrayList<ITextureViewCallback> callbacks;

    /**
     * Set by the available, size-changed and updated events and cleared by the destroyed event.
     */
    protected boolean surfaceAvailable = false;

    /**
     * Kept in step with setVisibility; it starts true because a new view is visible.
     */
    protected boolean visible = true;

    /**
     * Changed only by the caller through setIsSurfaceWorking.
     */
    protected boolean working = true;

    protected ReentrantLock lock = new ReentrantLock();

    /**
     * Called by every constructor, so the listener list exists before any texture event arrives.
     */
    protected void initView() {
        callbacks = new ArrayList<>();

        setSurfaceTextureListener(this);
    }

    public void addCallback(ITextureViewCallback callback) {
        lock.lock();
        if (callbacks != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        lock.unlock();
    }

    public ReentrantLock getLock() {
        return lock;
    }

    public boolean isAbleToDraw() {
        lock.lock();
        try {
            // For example, an available surface on a visible view with working set to false gives
            // false.
            return surfaceAvailable && visible && working;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        lock.lock();
        ArrayList<ITextureViewCallback> temp;
        try {
            surfaceAvailable = true;
            setKeepScreenOn(true);
            temp = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }

        for (ITextureViewCallback callback : temp) {
            callback.onSurfaceTextureAvailable(getId(), surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        lock.lock();
        ArrayList<ITextureViewCallback> temp;
        try {
            surfaceAvailable = false;
            setKeepScreenOn(false);
            temp = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }

        for (ITextureViewCallback callback : temp) {
            callback.onSurfaceTextureDestroyed(getId(), surface);
        }

        // Returning true tells TextureView it may release the SurfaceTexture after this call, so
        // listeners must stop drawing to it within their callbacks.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        lock.lock();
        ArrayList<ITextureViewCallback> temp;
        try {
            // A size change implies a live surface, so the flag and keep-screen-on are set again
            // here, as in onSurfaceTextureUpdated.
            surfaceAvailable = true;
            setKeepScreenOn(true);
            temp = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }

        for (ITextureViewCallback callback : temp) {
            callback.onSurfaceTextureSizeChanged(getId(), surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        lock.lock();
        ArrayList<ITextureViewCallback> temp;
        try {
            // Runs on every new frame, so each frame takes the lock and copies the listener list.
            surfaceAvailable = true;
            setKeepScreenOn(true);
            temp = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }

        for (ITextureViewCallback callback : temp) {
            callback.onSurfaceTextureUpdated(getId(), surface);
        }
    }

    public void removeCallback(ITextureViewCallback callback) {
        lock.lock();
        if (callbacks != null) {
            callbacks.remove(callback);
        }

        lock.unlock();
    }

    /**
     * Normally driven by setVisibility, but callers can also set it directly.
     */
    public void setIsSurfaceVisible(boolean visible) {
        lock.lock();
        try {
            this.visible = visible;
        }finally {
            lock.unlock();
        }
    }

    public void setIsSurfaceWorking(boolean working) {
        lock.lock();
        try {
            this.working = working;
        }finally {
            lock.unlock();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setRadius(int radius) {
        if (!DeviceUtil.isAndroidLOLLIPOP())
            return;

        // A radius of 0 or less removes the outline; for example, 24 clips to corners rounded by
        // 24 px.
        setOutlineProvider((radius <= 0) ? null : new RadiusOutlineProvider(radius));
        setClipToOutline(true);
    }

    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both stop drawing through isAbleToDraw; any other value leaves the
        // flag as it was.
        switch (visibility) {
            case View.INVISIBLE:
            case View.GONE:
                setIsSurfaceVisible(false);
            break;
            case View.VISIBLE:
                setIsSurfaceVisible(true);
            break;
        }

        // The flag is updated before the framework applies the change, so a draw check made during
        // the change already sees the new state.
        super.setVisibility(visibility);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class RadiusOutlineProvider extends ViewOutlineProvider {
        private float radius;

        /**
         * The int radius from setRadius is widened to float for Outline.setRoundRect.
         */
        RadiusOutlineProvider(float radius) {
            super();
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // The outline covers the whole view at 0,0, whatever part of it is visible in the
            // window.
            outline.setRoundRect(
                    // left, top & view width, view height
                    new Rect(0, 0, view.getWidth(), view.getHeight()),
                    radius
            );
        }
    }

    public WHTextureView(Context context) {
        super(context);
        initView();
    }

    public WHTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WHTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
