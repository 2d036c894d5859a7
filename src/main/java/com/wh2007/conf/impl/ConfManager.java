package com.wh2007.conf.impl;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.core.SdkContext;

import com.wh2007.conf.inter.IConfEventListener;

/**
 * The SDK's facade: the app's single entry to the conference (login, rooms, media, screen share)
 * and the source of its IConfEventListener events.
 */
public class ConfManager {
    private static volatile ConfManager instance;

    private static int decoderTaskLoad = 2;
    private static int encoderPriorityType = 1;
    private static int decoderPriorityType = 1;

    private boolean started = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile IConfEventListener eventListener;

    public static void install(Application application) {
        SdkContext.init(application);
    }

    public static void setDebug(boolean debug) {
        SdkContext.setDebug(debug);
    }

    public static ConfManager getInstance() {
        if (instance == null) {
            synchronized (ConfManager.class) {
                if (instance == null) instance = new ConfManager();
            }
        }
        return instance;
    }

    /** Number of concurrent decoders (1..3). */
    public static void setDecoderTaskLoad(int load) {
        decoderTaskLoad = load;
    }

    /** 0 = software encoder, otherwise hardware. */
    public static void setEncoderPriorityType(int type) {
        encoderPriorityType = type;
    }

    /** 0 = software decoder, otherwise hardware. */
    public static void setDecoderPriorityType(int type) {
        decoderPriorityType = type;
    }

    public synchronized void startConf() {
        started = true;
    }

    public synchronized void stopConf() {
        started = false;
    }

    /**
     * Registers the one listener that receives every conference event (the activity in front
     * registers itself when it resumes). Events are delivered on the main thread; null stops
     * delivery.
     */
    public void setEventListener(IConfEventListener listener) {
        this.eventListener = listener;
    }

    public IConfEventListener getEventListener() {
        return eventListener;
    }

    /** Runs event on the main thread against the listener registered at that moment. */
    interface Event {
        void fire(IConfEventListener listener);
    }

    void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IConfEventListener l = eventListener;
                if (l != null) event.fire(l);
            }
        });
    }
}
