/*
 * Forwards checkNotNull and checkNotNullWithMessage straight to the ObjectHelper methods of the
 * same name and returns their results; only static use is possible.
 */
package com.pf.common.checks;

import com.pf.common.objects.ObjectHelper;

/** Argument checks that throw NullPointerException; see {@link ObjectHelper}. */
public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T reference) {
        return ObjectHelper.checkNotNull(reference);
    }

    public static <T> T checkNotNullWithMessage(T reference, String message) {
        return ObjectHelper.checkNotNullWithMessage(reference, message);
    }
}
