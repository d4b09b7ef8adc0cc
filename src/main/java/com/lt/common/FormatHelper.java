package com.lt.common;

import java.util.Locale;

/**
 * Number formats for display.
 */
public class FormatHelper {
    private static final FormatHelper instance = new FormatHelper();

    public static FormatHelper Instance() {
        return instance;
    }

    /**
     * An amount in yuan with two decimals, e.g. 12.5 → "12.50".
     */
    public String formatCny(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
