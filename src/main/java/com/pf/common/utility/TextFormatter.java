package com.pf.common.utility;

/** Reads numbers and flags that the server sends as boxed or missing values. */
public final class TextFormatter {
    private TextFormatter() {
    }

    /** The number, or 0 when it is null or not a number. */
    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /** The flag, or false when it is null. */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String && Boolean.parseBoolean(((String) value).trim());
    }
}
