/*
 * Thin wrappers over android.util.Log at debug, error and warning level. Each skips the call when
 * the message is null or empty and passes the tag as given.
 */
package com.melmera.speed.management.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    private static final boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag,msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

}
