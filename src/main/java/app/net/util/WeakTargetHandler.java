/*
 * Base Handler that reaches its target only through a weak reference, so queued messages do not
 * keep the target alive, and that drops messages once the target is gone. Subclasses receive each
 * message as handleMessage(target, msg, bundle). Message code 0 is reserved for shutting down a
 * worker looper, and quit chooses between that and only releasing the reference when the handler
 * runs on the main looper. An intercept switch plus a whitelist of codes can hold back all but
 * chosen messages, and one Bundle is cached for reuse.
 */
package app.net.util;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.wh2007.open.utils.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public abstract class WeakTargetHandler<T> extends Handler {

    /**
     * At most one cleared Bundle waiting for obtainBundle; recycleBundle refills the slot.
     */
    private Bundle mBundle;
    private WeakReference<T> mHolder;
    private boolean mIntercept = false;
    /**
     * Message codes still delivered while intercept is on; ignore adds to it, regard and regardAll
     * remove from it.
     */
    private ArrayList<Integer> mListWhite = new ArrayList<>();
    private ReentrantLock mLock = new ReentrantLock();

    /**
     * Without a Looper argument Handler binds to the calling thread's looper, so this constructor
     * must run on a thread that has one.
     */
    public WeakTargetHandler(T target) {
        this.mHolder = new WeakReference<>(target);
    }

    public WeakTargetHandler(T target, Looper looper) {
        super(looper);
        this.mHolder = new WeakReference<>(target);
    }

    protected abstract void beforeQuitLooper(T t);

    private void releaseHolder() {
        removeCallbacksAndMessages(null);
        if (null != this.mHolder) {
            this.mHolder.clear();
            this.mHolder = null;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        T holder = null;
        if (null != this.mHolder) {
            holder = this.mHolder.get();
        }
        // Code 0 quits the looper, but it is refused when ThreadUtil.isInMainThread() is true.
        // Otherwise beforeQuitLooper runs first with the target, which may already be null, then
        // the reference and all pending messages are dropped and the looper quits, with quitSafely
        // on API 18 and later.
        if (msg.what == 0) {
            if (ThreadUtil.isInMainThread()) {
                Log.e("BaseHandler", "you can't quit main looper !!!");
                return;
            }
            beforeQuitLooper(holder);
            if (null != this.mHolder) {
                this.mHolder.clear();
                this.mHolder = null;
            }
            removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= 18) {
                getLooper().quitSafely();
            } else {
                getLooper().quit();
            }
        } else if (null != holder) {
            // With intercept off every message passes; with it on only whitelisted codes pass. The
            // bundle may be cleared and cached for reuse after the call, so subclasses should not
            // hold on to it.
            if (!isIntercept() || isIgnored(msg.what)) {
                Bundle data = msg.getData();
                handleMessage(holder, msg, data);
                recycleBundle(data);
            }
        }
    }

    protected abstract void handleMessage(T t, Message message, Bundle bundle);

    /**
     * Removes any existing copy of what first, so the whitelist holds each code at most once; the
     * null check comes before the comparison because comparing a null Integer with an int unboxes
     * it and throws.
     */
    public void ignore(int what) {
        this.mLock.lock();
        try {
            Iterator<Integer> iterator = this.mListWhite.iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (next == null || next == what) {
                    iterator.remove();
                }
            }
            this.mListWhite.add(what);
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Also prunes null entries while scanning; an empty list means no code is exempt from
     * interception.
     */
    public boolean isIgnored(int what) {
        this.mLock.lock();
        try {
            if (this.mListWhite.isEmpty()) {
                return false;
            }
            Iterator<Integer> iterator = this.mListWhite.iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (next == null) {
                    iterator.remove();
                } else if (next == what) {
                    return true;
                }
            }
            return false;
        } finally {
            this.mLock.unlock();
        }
    }

    public boolean isIntercept() {
        this.mLock.lock();
        try {
            boolean z = this.mIntercept;
            return z;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Hands out the cached Bundle and empties the slot, so that Bundle goes to one caller; with no
     * cached Bundle it creates a new one.
     */
    public Bundle obtainBundle() {
        this.mLock.lock();
        Bundle b;
        try {
            if (this.mBundle != null) {
                b = this.mBundle;
                this.mBundle = null;
            } else {
                b = new Bundle();
            }
            return b;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * The main looper is never quit: there quit only removes pending messages and drops the
     * target, directly when ThreadUtil.isInMainThread() is true and otherwise through a Runnable
     * posted to this handler. Any other looper receives message 0 and shuts down on its own
     * thread.
     */
    public final void quit() {
        if (getLooper() == Looper.getMainLooper()) {
            if (ThreadUtil.isInMainThread()) {
                releaseHolder();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        WeakTargetHandler.this.releaseHolder();
                    }
                });
            }
        } else {
            quitLooper();
        }
    }

    public final void quitLooper() {
        sendEmptyMessage(0);
    }

    public void regard(int what) {
        this.mLock.lock();
        try {
            Iterator<Integer> iterator = this.mListWhite.iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (next == null || next == what) {
                    iterator.remove();
                }
            }
        } finally {
            this.mLock.unlock();
        }
    }

    public void regardAll() {
        this.mLock.lock();
        try {
            this.mListWhite.clear();
        } finally {
            this.mLock.unlock();
        }
    }

    public void setIntercept(boolean intercept) {
        this.mLock.lock();
        try {
            this.mIntercept = intercept;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Keeps the bundle, cleared, only when the slot is empty; if a Bundle is already cached, this
     * one is left untouched.
     */
    private void recycleBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        this.mLock.lock();
        try {
            if (this.mBundle == null) {
                this.mBundle = bundle;
                this.mBundle.clear();
            }
        } finally {
            this.mLock.unlock();
        }
    }
}
