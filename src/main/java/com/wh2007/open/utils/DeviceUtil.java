/*
 * Static helpers that read device facts and show or hide the soft keyboard on Android. The class
 * has no fields, so each call reads platform state fresh and keeps nothing between calls. The
 * isAndroid* checks gate code by API level, and NetUtil uses the Lollipop check to choose how it
 * lists networks. getDeviceInfo writes build fields into a caller's JSONObject under Chinese key
 * names.
 */
package com.wh2007.open.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

    /**
     * Maps a camera index to CAMERA_FACING_FRONT or CAMERA_FACING_BACK, or to 2 for any other
     * facing. It returns -1 when the index is negative or not below Camera.getNumberOfCameras().
     * For example, with two cameras, id 2 returns -1 without querying any camera.
     */
    public static int getCameraFacingByID(int cameraId){
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        if(cameraId >= 0 && cameraId < numberOfCameras ) {
            Camera.getCameraInfo(cameraId, info);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                return Camera.CameraInfo.CAMERA_FACING_FRONT;
            }else if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                return Camera.CameraInfo.CAMERA_FACING_BACK;
            }else {
                return 2;
            }
        }
        return -1;
    }

    public static String getSystemModel(){
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand(){
        return Build.BRAND;
    }

    public static String getSystemVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns the platform API level (SDK_INT), such as 26 on Android 8.0, not an app version.
     */
    public static int getVersionCode(){
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemLanguage(){
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList(){
        return Locale.getAvailableLocales();
    }

    /**
     * Does nothing when the field is null or the input-method service is unavailable. The field's
     * window token picks which window's keyboard closes.
     */
    public static void hideKeyboard(Context context,EditText edit) {
        if(edit == null){
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null){
            return;
        }

        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Focus is requested first so the keyboard attaches to this field. If the input-method service
     * is missing, the keyboard step is skipped quietly.
     */
    public static void showInputMethodView(Context context,EditText edit){
        edit.requestFocus();

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(edit, 0);
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one,
     * usually the UI thread. Focus is taken at once, but the keyboard appears only after delay
     * milliseconds.
     */
    public static void showInputMethodView(Context context, final EditText edit, long delay){
        edit.requestFocus();
        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    imm.showSoftInput(edit, 0);
                }
            }, delay);
        }
    }


    /**
     * Each isAndroid* check is true when the running API level is at least the named release, so a
     * newer device also passes the older checks.
     */
    public static boolean isAndroidKITKAT() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isAndroidLOLLIPOP() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isAndroidJELLY_BEAN() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isAndroidJELLY_BEAN_MR2() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isAndroidM() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isAndroidN() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isAndroidN_MR1() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Unlike isAndroidN_MR1, this is true only on exactly API 25 and is false on later releases.
     */
    public static boolean isAndroidN_MR11() {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isAndroidO() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return true;
        }else {
            return false;
        }
    }

    /**
     * getRealMetrics reports the full display, including system bars. TargetApi only silences lint
     * and adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getScreenWidth(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getScreenHeight(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenDpi(Context context){
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Picks an icon edge length by testing density thresholds from highest to lowest. For example,
     * densityDpi 400 is below 480 but at least 320, so it returns 96. Anything under 160 gets 30.
     */
    public static int getIconSize(Activity activity){
        int density= getScreenDpi(activity);
        if(density>=640)
            return 192;
        if(density>=480)
            return 144;
        if(density>=320)
            return 96;
        if(density>=240)
            return 72;
        if(density>=160)
            return 48;
        return 30;
    }

    /**
     * True when the display's unrotated orientation is landscape: landscape at rotation 0 or 180,
     * or portrait at 90 or 270. Any other rotation value keeps the false default.
     */
    public static boolean isPadDevice(Activity activity){
        final int screenOrientationLandscape = Configuration.ORIENTATION_LANDSCAPE;
        int screenOrientation = activity.getResources().getConfiguration().orientation;

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isPad = false; // default

        // Get the screen rotation
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                // if rotation is 0 or 180 and screen orientation is landscape
                if (screenOrientation == screenOrientationLandscape) {
                    isPad = true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                // if rotation is 90 or 270 and screen orientation is not landscape
                if (screenOrientation != screenOrientationLandscape) {
                    isPad= true;
                }
                break;
        }

        return isPad;
    }

    /**
     * Adds the API level as a string, the model and the brand. ABIs are added only on API 24 or
     * later. Keys already in the object are replaced.
     */
    public static void getDeviceInfo(JSONObject object){
        try {
            object.put("安卓版本", String.valueOf(DeviceUtil.getVersionCode()));
            object.put("机型参数", Build.MODEL);
            object.put("系统厂家", Build.BRAND);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                String[] supportedABIs = Build.SUPPORTED_ABIS;
                // A single ABI goes under the bare key. Several go under keys suffixed -0, -1 and
                // so on, in Build's order. An empty list adds nothing.
                if(Build.SUPPORTED_ABIS.length == 1){
                    object.put("CPU架构", Build.SUPPORTED_ABIS[0]);
                }else {
                    for (int i = 0; i < supportedABIs.length; i++) {
                        object.put("CPU架构-" + i, supportedABIs[i]);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the remaining puts, but fields written before it stay in the
            // object.
            e.printStackTrace();
        }
    }

}
