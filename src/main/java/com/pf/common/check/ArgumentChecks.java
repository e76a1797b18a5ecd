/*
 * Holds two static forwards to ObjectHelper, one without and one with a message; the result is
 * whatever ObjectHelper returns for the reference.
 */
package com.pf.common.check;

import com.pf.common.objects.ObjectHelper;

/** Argument checks that throw NullPointerException; see {@link ObjectHelper}. */
public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static <T> T checkNotNull(T reference) {
        return ObjectHelper.checkNotNull(reference);
    }

    public static <T> T checkNotNull(T reference, String message) {
        return ObjectHelper.checkNotNullWithMessage(reference, message);
    }
}
