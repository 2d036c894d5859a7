package com.fentavo.zjsxwremotevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentavo.zjsxwremotevideo.bean.MeetingBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.google.gson.Gson;

/**
 * The app's settings file ("UserData", opened once by XwVideoApp). Strings, numbers and booleans are
 * stored as such; any other object (e.g. the logged-in account under "personInfo") as JSON, read back
 * as the class of the default value passed to getData.
 */
public class SharedPreferencesUtil {
    private static final Gson GSON = new Gson();
    private static SharedPreferencesUtil mInstance;
    private static SharedPreferences mPreferences;
    /** the stored account, re-read by setPersonInfoBean */
    private static PersonInfoBean.BodyBean.AccountBean mPersonInfoBean;

    private SharedPreferencesUtil(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context, String fileName) {
        mInstance = new SharedPreferencesUtil(context, fileName);
        mPersonInfoBean = null;
        return mInstance;
    }

    public static void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public static void putData(String key, Object data) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else {
            editor.putString(key, GSON.toJson(data));
        }
        editor.commit();
    }

    /** The value stored under key, or defValue when there is none; defValue also gives the type. */
    public static Object getData(String key, Object defValue) {
        if (!mPreferences.contains(key)) {
            return defValue;
        }
        if (defValue instanceof String) {
            return mPreferences.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return mPreferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return mPreferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return mPreferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return mPreferences.getFloat(key, (Float) defValue);
        }
        Object value = GSON.fromJson(mPreferences.getString(key, null), defValue.getClass());
        return value != null ? value : defValue;
    }

    public static void deleteObject(String key) {
        mPreferences.edit().remove(key).commit();
    }

    /** Re-reads the stored account ("personInfo"); an empty account when none is stored. */
    public static void setPersonInfoBean() {
        mPersonInfoBean = (PersonInfoBean.BodyBean.AccountBean) getData("personInfo", new PersonInfoBean.BodyBean.AccountBean());
    }

    public static PersonInfoBean.BodyBean.AccountBean getPersonInfoBean() {
        if (mPersonInfoBean == null) {
            setPersonInfoBean();
        }
        return mPersonInfoBean;
    }

    public static MeetingBean getMeetingBean() {
        return (MeetingBean) getData("meetingBean", new MeetingBean());
    }

    public static void setTotalMoney(String totalMoney) {
        putString("totalMoney", totalMoney);
    }
}
