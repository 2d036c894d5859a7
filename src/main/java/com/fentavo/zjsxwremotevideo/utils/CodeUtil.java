package com.fentavo.zjsxwremotevideo.utils;

import android.util.Base64;

/**
 * Time stamp and signature sent as the headers "timestamp" and "sign" of the SMS code request.
 * The signature is Base64 of the phone number followed by the time stamp.
 */
public class CodeUtil {

    public static long timemill() {
        return System.currentTimeMillis();
    }

    public static String getCodbease64(long timemill, String phone) {
        return Base64.encodeToString((phone + timemill).getBytes(), Base64.NO_WRAP);
    }
}
