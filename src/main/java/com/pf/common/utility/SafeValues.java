package com.pf.common.utility;

/** Unboxes values that may be null. */
public final class SafeValues {
    private SafeValues() {
    }

    /** The value, or 0 when it is null. */
    public static long longValue(Number value) {
        return value != null ? value.longValue() : 0L;
    }
}
