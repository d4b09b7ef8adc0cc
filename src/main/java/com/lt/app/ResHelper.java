/*
 * Resolves resources through the context that AppHelper holds, so AppHelper.init must run before
 * any call here.
 */
package com.lt.app;

import androidx.core.content.ContextCompat;

/**
 * String and colour lookups through the Application context.
 */
public class ResHelper {
    private static final ResHelper instance = new ResHelper();

    public static ResHelper Instance() {
        return instance;
    }

    public static String getString(int resId) {
        return AppHelper.Instance().getContext().getString(resId);
    }

    /**
     * args fill the string's format placeholders, in the same way as String.format.
     */
    public static String getString(int resId, Object... args) {
        return AppHelper.Instance().getContext().getString(resId, args);
    }

    /**
     * ContextCompat resolves the colour on old and new API levels alike.
     */
    public int getColor(int resId) {
        return ContextCompat.getColor(AppHelper.Instance().getContext(), resId);
    }
}
