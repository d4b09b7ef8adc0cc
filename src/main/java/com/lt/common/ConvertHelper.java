package com.lt.common;

/**
 * Lenient conversions of loosely typed values (view tags, JSON values).
 */
public class ConvertHelper {
    private static final ConvertHelper instance = new ConvertHelper();

    public static ConvertHelper Instance() {
        return instance;
    }

    public int getInt(Object value) {
        return getInt(value, 0);
    }

    /**
     * Numbers are truncated; text is parsed as a number; anything else gives the default.
     */
    public int getInt(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return (int) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    /**
     * A whole number is written without a decimal point; null gives "".
     */
    public String getStr(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }
}
