package com.fentavo.zjsxwremotevideo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the millisecond times the backend sends.
 */
public class DateUtil {

    /** "yyyy-MM-dd HH:mm" of a millisecond time (meeting start/end in the appointment detail). */
    public static String getSpecialFourDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** "yyyy-MM-dd HH:mm:ss" of a millisecond time (next-meeting times). */
    public static String setTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
