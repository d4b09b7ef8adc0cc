/*
 * Null-safe text checks. isEmpty and isBlank are static, while equals goes through the singleton
 * and, like TextUtils.equals, counts two nulls as equal.
 */
package com.lt.common;

import android.text.TextUtils;

public class StringUtils {
    private static final StringUtils instance = new StringUtils();

    public static StringUtils Instance() {
        return instance;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Empty, or white space only.
     */
    public static boolean isBlank(CharSequence s) {
        return isEmpty(s) || s.toString().trim().isEmpty();
    }

    public boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
