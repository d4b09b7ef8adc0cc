/*
 * Stand-in for the analytics SDK behind the page statistics, which can't be had here: it counts
 * nothing.
 */
package com.xy.vpnsdk.util;

import android.content.Context;

public class UmUtils {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
