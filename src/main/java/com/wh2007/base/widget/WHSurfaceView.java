/*
 * Wraps a SurfaceView so any number of listeners can follow its surface lifecycle, with each event
 * forwarded together with the view's id. The view registers itself as its own holder callback. A
 * ReentrantLock guards the listener list and the readiness flag. Each event copies the list under
 * the lock and calls the listeners after releasing it, so a listener can add or remove listeners
 * without a ConcurrentModificationException. isAbleToDraw combines readiness with the hidden flag,
 * and setRadius rounds the view's corners on Lollipop and later.
 */
package com.wh2007.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.wh2007.open.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public class WHSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    protected SurfaceHolder holder;

    protected ArrayList<ISurfaceViewCallback> callbacks;

    /**
     * True from surfaceCreated until surfaceDestroyed; read and written only under lock.
     */
    protected boolean surfaceReady = false;

    protected boolean hidden = false;

    /**
     * Also handed out by getLock, so outside code can serialize its drawing with these state
     * changes.
     */
    protected ReentrantLock lock = new ReentrantLock();

    /**
     * Called by every constructor and overridden by subclasses; when true, the surface is placed
     * above other surfaces in the window. The list is created here, and add and remove check it
     * for null.
     */
    protected void initSurface(boolean isZOrderMediaOverlay) {
        if (isZOrderMediaOverlay)
            setZOrderMediaOverlay(true);

        holder = getHolder();
        holder.addCallback(this);
        callbacks = new ArrayList<>();
    }

    /**
     * A listener that is already registered is not added a second time.
     */
    public void addCallback(ISurfaceViewCallback callback) {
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
            return surfaceReady && !hidden;
        } finally {
            lock.unlock();
        }
    }

    public void removeCallback(ISurfaceViewCallback callback) {
        lock.lock();
        if (callbacks != null) {
            callbacks.remove(callback);
        }

        lock.unlock();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setRadius(int radius) {
        if (!DeviceUtil.isAndroidLOLLIPOP())
            return;

        // A radius of 0 or less removes the outline; for example, 16 clips to corners rounded by
        // 16 px.
        setOutlineProvider((radius <= 0) ? null : new RadiusOutlineProvider(radius));
        setClipToOutline(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        lock.lock();
        ArrayList<ISurfaceViewCallback> temp;
        try {
            // The snapshot lets listeners run outside the lock, so a listener that takes the lock
            // or changes the list cannot deadlock or corrupt the loop.
            temp = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }

        for (ISurfaceViewCallback callback : temp) {
            callback.surfaceChanged(getId(), holder, format, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        lock.lock();
        ArrayList<ISurfaceViewCallback> temp;
        try {
            surfaceReady = true;
            // The screen stays awake only while a surface exists; surfaceDestroyed turns this off
            // again.
            setKeepScreenOn(true);
            temp = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }

        for (ISurfaceViewCallback callback : temp) {
            callback.surfaceCreated(getId(), holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        lock.lock();
        ArrayList<ISurfaceViewCallback> temp;
        try {
            surfaceReady = false;
            setKeepScreenOn(false);
            temp = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }

        for (ISurfaceViewCallback callback : temp) {
            callback.surfaceDestroyed(getId(), holder);
        }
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
            // The outline uses the full size of the view, whether or not part of it is scrolled
            // off or clipped by the parent.
            outline.setRoundRect(
                    // left, top & width, height
                    new Rect(0, 0, view.getWidth(), view.getHeight()),
                    radius
            );
        }
    }

    public WHSurfaceView(Context context) {
        super(context);
        initSurface(false);
    }

    public WHSurfaceView(Context context, boolean isZOrderMediaOverlay) {
        super(context);
        initSurface(isZOrderMediaOverlay);
    }

    public WHSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface(false);
    }

    public WHSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurface(false);
    }
}
