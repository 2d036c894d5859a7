/*
 * Keeps one process-wide monitor that registers itself as an AudioDeviceCallback and tells
 * listeners when audio devices are added or removed and when input or output availability flips.
 * init builds the instance, which records whether any input and output devices exist. Each add or
 * remove callback queries the current devices again, compares them with those flags and calls
 * every listener under the lock. The static queries return true whenever no monitor or
 * AudioManager is available, and destroy unregisters the callback, quits the handler and drops all
 * listeners.
 */
package app.net.util;

import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;

import com.wh2007.open.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 音频设备监测
 */
public class AudioDeviceMonitor extends AudioDeviceCallback {

    /**
     * Volatile so the double-checked locking in init never sees a partly built instance.
     */
    private static volatile AudioDeviceMonitor instance;
    /**
     * Last observed availability, seeded in the constructor and updated in dispatchDevices; both
     * stay false if no AudioManager was obtained.
     */
    private volatile boolean hasInput = false;
    private volatile boolean hasOutput = false;
    private Application application = null;
    private AudioManager audioManager = null;
    /**
     * Built on the thread that calls init and passed to registerAudioDeviceCallback, so callbacks
     * arrive on that thread's looper; a plain Handler constructor needs that thread to have a
     * Looper.
     */
    private MonitorHandler handler = new MonitorHandler(this);
    private ArrayList<AudioDeviceListener> listeners = new ArrayList<>();
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Keeps the application context rather than the given context. If AUDIO_SERVICE yields null,
     * the callback is never registered and no device events are dispatched.
     */
    private AudioDeviceMonitor(Context context) {
        this.application = (Application) context.getApplicationContext();
        this.audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        if (null == audioManager) {
            return;
        }
        audioManager.registerAudioDeviceCallback(this, handler);
        hasInput = hasDevices(audioManager, AudioManager.GET_DEVICES_INPUTS);
        hasOutput = hasDevices(audioManager, AudioManager.GET_DEVICES_OUTPUTS);
    }

    /**
     * Only the first call builds the monitor; later calls do nothing, even when they pass another
     * context.
     */
    public static void init(Context context) {
        if (null == instance) {
            synchronized (AudioDeviceMonitor.class) {
                if (null == instance) {
                    instance = new AudioDeviceMonitor(context);
                }
            }
        }
    }

    private void addListener(AudioDeviceListener listener) {
        if (null == listener) {
            return;
        }
        lock.lock();
        try {
            listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Ignored before init or after destroy. The list accepts duplicates, so a listener added twice
     * is notified twice per event.
     */
    public static void addOnAudioDeviceChangeListener(AudioDeviceListener listener) {
        if (null == instance) {
            return;
        }
        if (null == listener) {
            return;
        }
        instance.addListener(listener);
    }

    /**
     * Answers true when DeviceUtil.isAndroidM() is false, before init, or with no AudioManager, so
     * an unknown state counts as available. Otherwise it asks AudioManager for output devices on
     * every call instead of reading the cached flag.
     */
    public static boolean hasOutputDevice() {
        if (!DeviceUtil.isAndroidM()) {
            return true;
        }
        if (null == instance) {
            return true;
        }
        AudioManager manager = instance.audioManager;
        if (null == manager) {
            return true;
        }
        return hasDevices(manager, AudioManager.GET_DEVICES_OUTPUTS);
    }

    /**
     * Each field is nulled after its step, so a second call skips the handler quit and the
     * unregister. handler.quit either drops the weak target or quits the handler's looper,
     * depending on which looper it runs on.
     */
    private void release() {
        application = null;
        if (null != handler) {
            handler.quit();
            handler = null;
        }
        if (audioManager != null) {
            audioManager.unregisterAudioDeviceCallback(this);
            audioManager = null;
        }
        lock.lock();
        try {
            listeners.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Does nothing before init; once the instance is cleared, a later init can build a fresh
     * monitor.
     */
    public static void destroy() {
        if (null == instance) {
            return;
        }
        instance.release();
        instance = null;
    }

    private void removeListener(AudioDeviceListener listener) {
        if (null == listener) {
            return;
        }
        lock.lock();
        try {
            listeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice has to be
     * removed twice.
     */
    public static void removeOnAudioDeviceChangeListener(AudioDeviceListener listener) {
        if (null == instance) {
            return;
        }
        if (null == listener) {
            return;
        }
        instance.removeListener(listener);
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        super.onAudioDevicesAdded(addedDevices);
        dispatchDevices(addedDevices, true);
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        super.onAudioDevicesRemoved(removedDevices);
        dispatchDevices(removedDevices, false);
    }

    /**
     * status picks added or removed. Availability is recomputed through the static queries, which
     * read the singleton, and compared with the cached flags so only real flips are reported. For
     * example, removing the last input device turns input from true to false, so each listener
     * gets onInputStateChanged(false) and then onDevicesRemoved.
     */
    private void dispatchDevices(AudioDeviceInfo[] devices, boolean status) {
        boolean input = hasInputDevice();
        boolean inputChange = input != this.hasInput;
        boolean output = hasOutputDevice();
        boolean outputChange = output != this.hasOutput;
        this.hasInput = input;
        this.hasOutput = output;
        lock.lock();
        try {
            // Iterates a copy, so a listener that adds or removes listeners during its callback
            // does not disturb the loop; the lock is reentrant, so that same thread can take it
            // again.
            for (AudioDeviceListener item : new ArrayList<>(this.listeners)) {
                if (inputChange) {
                    item.onInputStateChanged(input);
                }
                if (outputChange) {
                    item.onOutputStateChanged(output);
                }
                if (status) {
                    item.onDevicesAdded(devices);
                } else {
                    item.onDevicesRemoved(devices);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public static boolean hasInputDevice() {
        if (!DeviceUtil.isAndroidM()) {
            return true;
        }
        if (null == instance) {
            return true;
        }
        AudioManager manager = instance.audioManager;
        if (null == manager) {
            return true;
        }
        return hasDevices(manager, AudioManager.GET_DEVICES_INPUTS);
    }

    /**
     * Treats a null or empty array as no devices.
     */
    private static boolean hasDevices(AudioManager manager, int flags) {
        AudioDeviceInfo[] devices = manager.getDevices(flags);
        return devices != null && devices.length >= 1;
    }

    public interface AudioDeviceListener {

        void onOutputStateChanged(boolean available);

        void onDevicesAdded(AudioDeviceInfo[] addedDevices);

        void onInputStateChanged(boolean available);

        void onDevicesRemoved(AudioDeviceInfo[] removedDevices);
    }

    /**
     * Exists only to supply a Handler for registerAudioDeviceCallback; both hooks are empty, so
     * any message sent to it is ignored.
     */
    private static class MonitorHandler extends WeakTargetHandler<AudioDeviceMonitor> {

        MonitorHandler(AudioDeviceMonitor target) {
            super(target);
        }

        @Override
        protected void beforeQuitLooper(AudioDeviceMonitor target) {

        }

        @Override
        protected void handleMessage(AudioDeviceMonitor target, Message msg, Bundle data) {

        }
    }
}
