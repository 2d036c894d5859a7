package com.fentavo.zjsxwremotevideo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text checks used by the registration and profile forms.
 */
public class Utils {

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5·•]+");

    /** The first mobile number found in the text, or "" if there is none. */
    public static String getPhone(String text) {
        if (text == null) return "";
        Matcher m = PHONE.matcher(text);
        return m.find() ? m.group() : "";
    }

    /** True when the text is made of Chinese characters only (a middle dot allowed). */
    public static boolean isChineseWord(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }
}
