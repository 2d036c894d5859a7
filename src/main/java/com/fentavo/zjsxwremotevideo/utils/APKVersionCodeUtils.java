package com.fentavo.zjsxwremotevideo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update offer: a dialog, then the APK download with progress, then the system installer.
 */
public class APKVersionCodeUtils {

    private static final String TAG = "APKVersionCodeUtils";
    /** Authority of UpdateFileProvider in the manifest: package name + this suffix. */
    public static final String AUTHORITY_SUFFIX = ".updatefileprovider";

    private final Activity mActivity;
    private final String mApkUrl;
    private final String mApkName;
    private ProgressDialog mProgressDialog;
    private volatile boolean mCancelled;

    public APKVersionCodeUtils(Activity activity, String apkUrl, String apkName) {
        mActivity = activity;
        mApkUrl = apkUrl;
        mApkName = apkName;
    }

    /** The installed version name ("" if unknown). */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Offers the update; "更新" downloads and installs it. */
    public void showNoticeDialog() {
        if (mActivity.isFinishing()) return;
        new AlertDialog.Builder(mActivity)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showDownloadDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setTitle("正在下载");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancelled = true;
            }
        });
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private File apkFile() {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = mActivity.getCacheDir();
        dir.mkdirs();
        return new File(dir, mApkName);
    }

    private void download() {
        File file = apkFile();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
            int total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while (!mCancelled && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) setProgress((int) (done * 100 / total));
                }
            } finally {
                conn.disconnect();
            }
            if (mCancelled) {
                file.delete();
                dismiss(null);
            } else {
                dismiss(file);
            }
        } catch (Exception e) {
            Log.e(TAG, "download failed", e);
            file.delete();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setProgress(final int percent) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) mProgressDialog.setProgress(percent);
            }
        });
    }

    private void dismiss(final File apk) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) mProgressDialog.dismiss();
                if (apk != null) install(apk);
            }
        });
    }

    /** Hands the downloaded APK to the system installer. */
    private void install(File apk) {
        Uri uri = androidx.core.content.FileProvider.getUriForFile(mActivity,
                mActivity.getPackageName() + AUTHORITY_SUFFIX, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(intent);
    }
}
