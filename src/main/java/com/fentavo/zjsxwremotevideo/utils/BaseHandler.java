/*
 * A Handler base that passes messages to a weakly held owner, so queued messages never keep the
 * owner alive, and that can shut down its own looper. A message with what 0 is the quit signal.
 * Other messages reach the subclass only while the owner still exists, and their data Bundle is
 * then cleared and pooled for obtainBundle.
 */
package com.fentavo.zjsxwremotevideo.utils;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentavo.zjsxwremotevideo.constant.IMsgWhat;
import com.wh2007.open.utils.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseHandler<T> extends Handler implements IMsgWhat {
    private WeakReference<T> mHolder;
    /**
     * Guards mBundle, since obtainBundle may be called from any thread while releaseBundle runs on
     * the handler's thread.
     */
    private ReentrantLock mLock;
    private Bundle mBundle;

    public BaseHandler(T holder) {
        this.mLock = new ReentrantLock();
        mHolder = new WeakReference<>(holder);
    }

    public BaseHandler(T holder, Looper looper) {
        super(looper);
        this.mLock = new ReentrantLock();
        mHolder = new WeakReference<>(holder);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        T holder = null;
        if (mHolder != null) {
            holder = mHolder.get();
        }
        //结束时退出looper
        if (msg.what == 0) {
            if (ThreadUtil.isInMainThread()) {
                //不允许停止主looper
                throw new IllegalStateException("you can't quit main looper !!!");
            }
            // Runs before the owner reference is cleared, and gets null if the owner has already
            // been collected.
            beforeQuitLooper(holder);
            if (null != mHolder) {
                //注意验证泄漏的完整性
                mHolder.clear();
                mHolder = null;
            }
            // Pending messages are removed first, so quitSafely has nothing left to deliver.
            removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= 18) {
                getLooper().quitSafely();
            } else {
                getLooper().quit();
            }
            return;
        }
        //每次耗时都会检测HOLDER对象是否还存在
        if (holder == null) {
            return;
        }
        //取出参数
        Bundle data = msg.getData();
        // The Bundle is cleared right after this call, so subclasses must copy any values they
        // need to keep.
        handleMessage(holder, msg, data);
        //释放参数
        releaseBundle(data);
    }

    public final void quitLooper() {
        sendEmptyMessage(0);
    }

    /**
     * On the main looper this only clears the queue and the owner, posting that to the main thread
     * when called from another thread. Any other looper gets the quit message.
     */
    public final void quit() {
        Looper looper = getLooper();
        if (looper == Looper.getMainLooper()) {
            if (ThreadUtil.isInMainThread()) {
                quitEx();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        quitEx();
                    }
                });
            }
        } else {
            quitLooper();
        }
    }

    private void quitEx() {
        removeCallbacksAndMessages(null);
        if (null != mHolder) {
            mHolder.clear();
            mHolder = null;
        }
    }

    /**
     * Returns the pooled Bundle if one is free, otherwise a new one. At most one Bundle is pooled
     * at a time.
     */
    public Bundle obtainBundle() {
        Bundle ret;
        mLock.lock();
        try {
            if (mBundle != null) {
                ret = mBundle;
                mBundle = null;
            } else {
                ret = new Bundle();
            }
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    private void releaseBundle(Bundle bundle) {
        if (null == bundle) {
            return;
        }
        mLock.lock();
        try {
            if (null == mBundle) {
                mBundle = bundle;
                mBundle.clear();
            }
        } finally {
            mLock.unlock();
        }
    }

    protected abstract void beforeQuitLooper(T data);

    protected abstract void handleMessage(T holder, Message msg, Bundle data);
}
