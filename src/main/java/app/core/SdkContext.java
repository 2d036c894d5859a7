/*
 * Holds the Application for static access, together with debug and test-mode flags. init must run
 * before getContext, getResources, getAssets or loadBitmap, each of which throws
 * IllegalStateException until then. Every static method takes the class lock, so calls from
 * different threads run one at a time.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * SDK上下文
 */
public class SdkContext {

    private static boolean debug = false;
    private static boolean testMode = false;
    private static Application application;

    /**
     * A null argument throws; once an Application is stored, later calls return without replacing
     * it, even with a different one.
     */
    public static synchronized void init(Application application) {
        if (null == application) {
            throw new IllegalStateException("init failed, Application can not be null !");
        } else if (SdkContext.application != null) {
            return;
        }
        SdkContext.application = application;
    }

    public static synchronized void setTestMode(boolean testMode) {
        SdkContext.testMode = testMode;
    }

    public static synchronized Context getContext() {
        if (null == application) {
            throw new IllegalStateException("getContext failed, SDK has not been initialed !");
        }
        return application;
    }

    public static synchronized Resources getResources() {
        if (null == application) {
            throw new IllegalStateException("getResources failed, SDK has not been initialed !");
        }
        return application.getResources();
    }

    public static synchronized boolean isDebug() {
        return debug;
    }

    public static synchronized boolean isTestMode() {
        return testMode;
    }

    public static synchronized AssetManager getAssets() {
        if (null == application) {
            throw new IllegalStateException("getAssets failed, SDK has not been initialed !");
        }
        return application.getAssets();
    }

    public static synchronized boolean isInitialized() {
        return null != application;
    }

    public static synchronized void setDebug(boolean debug) {
        SdkContext.debug = debug;
    }

    /**
     * Decodes the resource, then copies it into a mutable ARGB_8888 bitmap and recycles the
     * decoded original only after the copy succeeds. Returns null if decoding or copying fails,
     * and throws IllegalStateException before init through getResources.
     */
    public static synchronized Bitmap loadBitmap(int resId) {
        Bitmap temp = BitmapFactory.decodeResource(getResources(), resId);
        if (null == temp) {
            return null;
        }
        Bitmap status = temp.copy(Bitmap.Config.ARGB_8888, true);
        if (null == status) {
            return null;
        }
        temp.recycle();
        return status;
    }

    /**
     * Always returns true, but only after taking the class lock, so it waits while another
     * synchronized method of this class is running.
     */
    public static boolean isSyncReady() {
        synchronized (SdkContext.class) {
            return true;
        }
    }
}
