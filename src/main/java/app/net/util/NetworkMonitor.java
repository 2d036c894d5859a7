/*
 * Keeps a process-wide record of whether any network is active and tells registered listeners when
 * that changes. init builds the single instance, which takes a snapshot of the active networks,
 * sets the static connected flag and registers a receiver for connectivity broadcasts on the
 * application context. The static add and remove methods do nothing until init has run. On each
 * broadcast the receiver compares the old and new network lists by type, stores the new list and
 * dispatches under a shared ReentrantLock, which also guards the listener list.
 */
package app.net.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wh2007.open.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class NetworkMonitor {

    private volatile static NetworkMonitor instance = null;

    /**
     * Double-checked locking: the volatile field makes the built instance visible to other
     * threads, and only the first call creates it, so later calls are ignored even with another
     * context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null)
                    instance = new NetworkMonitor(context);
            }
        }
    }

    public static void addOnNetworkChangeListener(NetworkChangeListener listener) {
        if (instance == null)
            return;
        if (listener == null)
            return;
        instance.addListener(listener);
    }

    public static void removeOnNetworkChangeListener(NetworkChangeListener listener) {
        if (instance == null)
            return;
        if (listener == null)
            return;
        instance.removeListener(listener);
    }

    /**
     * Static and shared by every caller; setConnected is public, so a value set from outside
     * becomes the baseline that the next broadcast is compared against.
     */
    private volatile static boolean connected = false;

    public synchronized static void setConnected(boolean connected) {
        NetworkMonitor.connected = connected;
    }

    /**
     * 获取网络是否正常接入
     *
     * @return 是否接入
     */
    private synchronized static boolean isConnected() {
        return connected;
    }

    public synchronized static boolean isDisconnected() {
        return !connected;
    }

    private Application application = null;
    private ConnectivityReceiver receiver = null;
    private ArrayList<NetworkInfo> activeNetworks = null;

    private NetworkMonitor(Context context) {
        this.application = (Application) context.getApplicationContext();
        this.receiver = new ConnectivityReceiver();
        this.activeNetworks = NetUtil.getAllActiveNetworkInfo(context);
        setConnected(!activeNetworks.isEmpty());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(receiver, filter);
    }

    @SuppressLint("MissingPermission")
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ArrayList<NetworkInfo> infos = NetUtil.getAllActiveNetworkInfo(application);
                // The flag is read before and after the update, so changes is true only when
                // connectivity flipped, for example from one active network to none.
                boolean connected = isConnected();
                setConnected(!infos.isEmpty());
                boolean changes = connected != isConnected();

                // Networks are matched by getType only: types that vanished map to false and new
                // types map to true, while a network replaced by one of the same type gives no
                // entry. Example: old {WIFI} and new {MOBILE} give WIFI false and MOBILE true.
                HashMap<NetworkInfo, Boolean> map = new HashMap<>();
                for (NetworkInfo origin : activeNetworks) {
                    boolean has = false;
                    for (NetworkInfo info : infos) {
                        if (origin.getType() != info.getType())
                            continue;
                        has = true;
                        break;
                    }
                    if (!has)
                        map.put(origin, false);
                }

                for (NetworkInfo info : infos) {
                    boolean has = false;
                    for (NetworkInfo origin : activeNetworks) {
                        if (info.getType() != origin.getType())
                            continue;
                        has = true;
                        break;
                    }
                    if (!has)
                        map.put(info, true);
                }

                // The new list becomes the baseline for the next broadcast before any listener
                // runs.
                activeNetworks = infos;
                // When connectivity flipped, listeners get onConnectivityChanged first and then
                // the per-type changes; otherwise they get only the per-type changes, and an empty
                // map notifies nobody.
                if (changes)
                    dispatchConnectivity(isConnected(), map);
                else
                    dispatchChanges(map);
            }
        }
    }


    /**
     * 网络状态监听者
     */
    public interface NetworkChangeListener {
        /**
         * 网络变化
         *
         * @param type    网络类型
         * @param changed 网络可用/不可用
         */
        void onNetworkChanged(int type, boolean changed);

        /**
         * 网络连通是否改变
         *
         * @param connected 是否连通
         */
        void onConnectivityChanged(boolean connected);
    }

    private ArrayList<NetworkChangeListener> listeners = new ArrayList<>();

    private void notifyListeners(HashMap<NetworkInfo, Boolean> map) {
        if (map == null || map.isEmpty())
            return;
        Iterator<Map.Entry<NetworkInfo, Boolean>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<NetworkInfo, Boolean> entry = it.next();
            if (entry == null) {
                it.remove();
                continue;
            }

            NetworkInfo info = entry.getKey();
            Boolean changes = entry.getValue();
            if (info == null || changes == null) {
                it.remove();
                continue;
            }

            // A copy of the listener list is iterated so that a listener may add or remove
            // listeners from inside its callback; the lock is reentrant, so doing that on the same
            // thread does not deadlock.
            for (NetworkChangeListener listener : new ArrayList<>(listeners))
                listener.onNetworkChanged(info.getType(), changes);
        }
    }

    private void dispatchConnectivity(boolean connected, HashMap<NetworkInfo, Boolean> map) {
        // Holding the lock stops addListener and removeListener from changing the list while a
        // broadcast is being delivered.
        lock.lock();
        try {
            for (NetworkChangeListener listener : new ArrayList<>(listeners))
                listener.onConnectivityChanged(connected);
            notifyListeners(map);
        } finally {
            lock.unlock();
        }
    }

    private void dispatchChanges(HashMap<NetworkInfo, Boolean> map) {
        lock.lock();
        try {
            notifyListeners(map);
        } finally {
            lock.unlock();
        }
    }

    private ReentrantLock lock = new ReentrantLock();

    private void addListener(NetworkChangeListener listener) {
        if (listener == null)
            return;
        lock.lock();
        try {
            listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    private void removeListener(NetworkChangeListener listener) {
        if (listener == null)
            return;
        lock.lock();
        try {
            listeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }
}
