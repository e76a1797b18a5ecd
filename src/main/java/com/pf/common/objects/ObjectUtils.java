package com.pf.common.objects;

/** Null checks with a message; see {@link ObjectHelper}. */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static <T> T requireNonNull(T reference) {
        return ObjectHelper.checkNotNull(reference);
    }

    public static <T> T requireNonNull(T reference, String message) {
        return ObjectHelper.checkNotNullWithMessage(reference, message);
    }
}
