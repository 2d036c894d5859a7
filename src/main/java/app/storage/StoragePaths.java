/*
 * Builds cache paths under the SDK context's disk cache directory. Each getter returns an empty
 * string when there is no context or no cache directory, so callers must check for empty before
 * using a path.
 */
package app.storage;

import android.content.Context;
import android.text.TextUtils;

import app.core.SdkContext;

import com.wh2007.open.utils.FileUtil;

public class StoragePaths {

    public static String getDiskCacheDir() {
        Context context = SdkContext.getContext();

        if (context == null) {
            return "";
        }

        final String ret = FileUtil.getDiskCacheDir(context);

        // TextUtils.isEmpty is true for null too, so a null result also becomes "".
        if (TextUtils.isEmpty(ret)) {
            return "";
        }

        return ret;
    }

    /**
     * log路径
     *
     * @return String
     */
    public static String getLogDir() {
        String rootDir = getDiskCacheDir();
        if (TextUtils.isEmpty(rootDir)) {
            return "";
        }

        // Example: cache dir C gives C/whsdk/log/, always with a trailing slash.
        return rootDir + "/whsdk/" + "log/";
    }

    /**
     * sdk缓存路径
     *
     * @return String
     */
    public static String getSdkDir() {
        String rootDir = getDiskCacheDir();
        if (TextUtils.isEmpty(rootDir)) {
            return "";
        }

        return rootDir + "/whsdk/";
    }


    /**
     * sdk缓存文件路径 /whsdk/wbd
     *
     * @return String
     */
    public static String getWbdDir() {
        String rootDir = getDiskCacheDir();
        if (TextUtils.isEmpty(rootDir)) {
            return "";
        }

        // Example: cache dir C gives C/whsdk/wbd/, beneath the directory that getSdkDir returns.
        return rootDir + "/whsdk/wbd/";
    }
}
