package com.pf.common.utility;

/** Unboxes values that may be null. */
public final class SafeValues {
    private SafeValues() {
    }

    /** The value, or 0 when it is null. */
    public static long longValue(Number value) {
        return value != null ? value.longValue() : 0L;
    }

    /** The value, or 0 when it is null. */
    public static int intValue(Number value) {
        return value != null ? value.intValue() : 0;
    }

    /** True only for a non-null true. */
    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}
