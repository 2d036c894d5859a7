// Stand-in for XXPermissions (com.hjq.permissions, old "OnPermission" API), which is not served.
// Only the members the app calls: with(Activity).permission(String[]...).request(OnPermission).
// It checks the real Android permissions and asks for the missing ones through the Activity
// (a headless fragment receives the result), then reports granted / denied to the callback.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            if (group == null) continue;
            for (String p : group) {
                if (p != null && !mPermissions.contains(p)) mPermissions.add(p);
            }
        }
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        return permission(permissions.toArray(new String[0]));
    }

    /** Asks on the UI thread (callers also ask from worker threads). */
    public void request(final OnPermission callback) {
        if (mActivity == null || callback == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doRequest(callback);
            }
        });
    }

    private void doRequest(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        for (String p : mPermissions) {
            if (!isGranted(mActivity, p)) denied.add(p);
        }
        if (denied.isEmpty() || Build.VERSION.SDK_INT < 23) {
            callback.hasPermission(new ArrayList<>(mPermissions), true);
            return;
        }
        if (mActivity.isFinishing() || mActivity.isDestroyed()) return;
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = denied.toArray(new String[0]);
        fragment.all = new ArrayList<>(mPermissions);
        fragment.callback = callback;
        FragmentManager fm = mActivity.getFragmentManager();
        fm.beginTransaction().add(fragment, RequestFragment.TAG + System.nanoTime()).commitAllowingStateLoss();
    }

    static boolean isGranted(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Headless fragment that asks the system and hands the answer on. */
    public static class RequestFragment extends Fragment {
        static final String TAG = "XXPermissions";
        static int sRequestCode = 0x3F00;

        String[] permissions;
        List<String> all;
        OnPermission callback;
        private int mRequestCode;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (permissions == null) return;
            mRequestCode = ++sRequestCode & 0xFF;
            requestPermissions(permissions, mRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            if (requestCode != mRequestCode || callback == null) return;
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : all) {
                if (activity != null && isGranted(activity, p)) granted.add(p);
                else denied.add(p);
            }
            OnPermission cb = callback;
            callback = null;
            if (denied.isEmpty()) {
                cb.hasPermission(granted, true);
            } else {
                boolean quick = false;
                for (String p : denied) {
                    if (activity != null && !activity.shouldShowRequestPermissionRationale(p)) quick = true;
                }
                if (!granted.isEmpty()) cb.hasPermission(granted, false);
                cb.noPermission(denied, quick);
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
