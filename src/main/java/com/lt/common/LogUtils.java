/*
 * Logs errors to Logcat under the tag "lt" unless a tag is given; a null msg logs as "null".
 */
package com.lt.common;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "lt";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
