/*
 * Checks a single runtime permission through ActivityCompat and logs each permission found
 * missing.
 */
package com.wh2007.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission){
        // A null or empty name counts as not granted, with no query and no log line.
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        int result = ActivityCompat.checkSelfPermission(context, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Log.e("PermissionUtil", "No Permission for " + permission);
            return false;
        }

        return true;
    }
}
