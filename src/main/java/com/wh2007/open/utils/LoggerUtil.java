/*
 * Level-named wrappers over android.util.Log that print only while SdkContext reports test mode
 * and not sync-ready. Each method applies the same gates, shortens long tags, joins its string
 * arguments and passes the result to the matching Log level. The Object overload of e takes its
 * tag from the argument's runtime class name.
 */
package com.wh2007.open.utils;

import app.core.SdkContext;

import android.text.TextUtils;
import android.util.Log;

public class LoggerUtil {

    public static void d(final String tag,final String ... args) {
        // Gate order matters: sync-ready suppresses output even in test mode. After the mode
        // checks, a null or empty tag drops the message.
        if (SdkContext.isSyncReady()) {
            return;
        }
        if (!SdkContext.isTestMode()) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String newTag = tag;
        // Tags over 23 characters are cut to their first 20. A 25-character tag logs as 20
        // characters, while a tag of 21 to 23 characters is kept whole.
        if (newTag.length() > 23) {
            newTag = newTag.substring(0, 20);
        }

        StringBuilder builder = new StringBuilder();
        // Arguments are joined with no separator, so d("T", "a=", "1") logs "a=1". A null argument
        // appears as the text null, and no arguments give an empty message.
        for (String arg : args) {
            builder.append(arg);
        }
        Log.d(newTag, builder.toString());
    }

    public static void e(final String tag,final String ... args) {
        if (SdkContext.isSyncReady()) {
            return;
        }
        if (!SdkContext.isTestMode()) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String newTag = tag;
        if (newTag.length() > 23) {
            newTag = newTag.substring(0, 20);
        }

        StringBuilder builder = new StringBuilder();
        for (String arg : args) {
            builder.append(arg);
        }
        Log.e(newTag, builder.toString());
    }

    public static void i(final String tag,final String ... args) {
        if (SdkContext.isSyncReady()) {
            return;
        }
        if (!SdkContext.isTestMode()) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String newTag = tag;
        if (newTag.length() > 23) {
            newTag = newTag.substring(0, 20);
        }

        StringBuilder builder = new StringBuilder();
        for (String arg : args) {
            builder.append(arg);
        }
        Log.i(newTag, builder.toString());
    }

    public static void v(final String tag,final String ... args) {
        if (SdkContext.isSyncReady()) {
            return;
        }
        if (!SdkContext.isTestMode()) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String newTag = tag;
        if (newTag.length() > 23) {
            newTag = newTag.substring(0, 20);
        }

        StringBuilder builder = new StringBuilder();
        for (String arg : args) {
            builder.append(arg);
        }
        Log.v(newTag, builder.toString());
    }

    public static void w(final String tag,final String ... args) {
        if (SdkContext.isSyncReady()) {
            return;
        }
        if (!SdkContext.isTestMode()) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String newTag = tag;
        if (newTag.length() > 23) {
            newTag = newTag.substring(0, 20);
        }

        StringBuilder builder = new StringBuilder();
        for (String arg : args) {
            builder.append(arg);
        }
        Log.w(newTag, builder.toString());
    }

    /**
     * Drops the message when the object is null. Otherwise the object's class simple name becomes
     * the tag, shortened by the same 23-to-20 rule.
     */
    public static void e(final Object obj,final String ... args) {
        if (SdkContext.isSyncReady()) {
            return;
        }
        if (!SdkContext.isTestMode()) {
            return;
        }
        if (obj == null) {
            return;
        }
        String newTag = obj.getClass().getSimpleName();
        if(newTag.length() > 23){
            newTag = newTag.substring(0,20);
        }

        StringBuilder builder = new StringBuilder();
        for (String arg : args) {
            builder.append(arg);
        }
        Log.e(newTag, builder.toString());
    }

}
