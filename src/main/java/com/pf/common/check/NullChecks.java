/*
 * Offers requireNonNull names that forward to ObjectHelper's checkNotNull and
 * checkNotNullWithMessage and return their results; the class cannot be instantiated.
 */
package com.pf.common.check;

import com.pf.common.objects.ObjectHelper;

/** Argument checks that throw NullPointerException; see {@link ObjectHelper}. */
public final class NullChecks {
    private NullChecks() {
    }

    public static <T> T requireNonNull(T reference) {
        return ObjectHelper.checkNotNull(reference);
    }

    public static <T> T requireNonNull(T reference, String message) {
        return ObjectHelper.checkNotNullWithMessage(reference, message);
    }
}
