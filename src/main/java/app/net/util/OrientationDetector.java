/*
 * Snaps raw sensor orientation to 0, 90, 180 or 270 degrees and notifies registered listeners when
 * the snapped value changes. init creates one instance and enables the sensor listener. The latest
 * angle lives in a static field that getAngle reads even without an instance, and destroy disables
 * the listener, drops all listeners and resets the angle to 0.
 */
package app.net.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>角度探测</p>
 */
public class OrientationDetector extends OrientationEventListener {

    /**
     * Static and read and written only through the class-synchronized getAngle and setAngle, so it
     * keeps its value until destroy resets it.
     */
    private static int angle;
    private static OrientationDetector instance;
    private int lastAngle = 0;
    private LinkedList<AngleListener> listeners = new LinkedList<>();
    private ReentrantLock lock = new ReentrantLock();

    private OrientationDetector(Context context) {
        super(context);
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (OrientationDetector.class) {
                if (instance == null) {
                    instance = new OrientationDetector(context);
                    instance.enable();
                }
            }
        }
    }

    /**
     * Before init it logs an error but still returns the stored angle, which is 0 by default.
     */
    public static synchronized int getAngle() {
        if (instance == null) {
            logError("AngleDetector has not been init, please check it out");
        }
        return angle;
    }

    private void clearListeners() {
        lock.lock();
        try {
            listeners.clear();
        } finally {
            lock.unlock();
        }
    }

    public static void destroy() {
        angle = 0;
        if (instance == null) {
            return;
        }
        instance.disable();
        instance.clearListeners();
        instance = null;
    }

    /**
     * OrientationEventListener reports -1 when the orientation is unknown, and such readings are
     * dropped. Readings 0 to 9 and 351 to 359 snap to 0; 81 to 99, 171 to 189 and 261 to 279 snap
     * to 90, 180 and 270; anything else returns early and keeps the last angle. For example 352
     * gives 0, 95 gives 90, and 130 changes nothing.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == -1) {
            return;
        }
        int temp = 0;
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                temp = 90;
            } else if (orientation > 170 && orientation < 190) {
                temp = 180;
            } else if (orientation > 260 && orientation < 280) {
                temp = 270;
            } else {
                return;
            }
        }
        // Only a change in the snapped value updates the stored angle and notifies listeners.
        if (lastAngle == temp) {
            return;
        }
        lastAngle = temp;
        setAngle(temp);
        notifyListeners();
    }

    /**
     * A listener already in the list is skipped, so each one is called once per change.
     */
    public void register(AngleListener listener) {
        if (listener == null) {
            return;
        }
        lock.lock();
        try {
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    public void unRegister(AngleListener listener) {
        if (listener == null) {
            return;
        }
        lock.lock();
        try {
            listeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    private static synchronized void setAngle(int angle) {
        OrientationDetector.angle = angle;
    }

    /**
     * Calls listeners while holding the lock, reading the angle again through getAngle for each
     * one.
     */
    private void notifyListeners() {
        lock.lock();
        try {
            for (AngleListener listener : listeners) {
                listener.onAngleChanged(getAngle());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Null or empty messages are dropped rather than logged.
     */
    public static void logError(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.e("AngleDetector", message);
    }

    public interface AngleListener {

        void onAngleChanged(int angle);
    }
}
