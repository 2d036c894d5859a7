package com.wh2007.conf.impl;

import android.app.Application;

import app.core.SdkContext;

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
}
