package com.xy.vpnsdk.util;

import android.content.Context;

import com.xy.vpnsdk.xySetting;

/**
 * Int settings by key, from the SDK's preferences.
 */
public class GlobalProvider {
    public static int getInt(Context context, String key, int def) {
        return context.getSharedPreferences(xySetting.PREFS, Context.MODE_PRIVATE).getInt(key, def);
    }
}
