/*
 * Each call reads the display metrics afresh from the Application context that AppHelper holds.
 */
package com.lt.phone;

import android.util.DisplayMetrics;

import com.lt.app.AppHelper;

/**
 * Screen size and density of the device.
 */
public class ScreenHelper {
    private static final ScreenHelper instance = new ScreenHelper();

    public static ScreenHelper Instance() {
        return instance;
    }

    private static DisplayMetrics metrics() {
        return AppHelper.Instance().getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int dip2px(float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int) (dip * metrics().density + 0.5f);
    }
}
