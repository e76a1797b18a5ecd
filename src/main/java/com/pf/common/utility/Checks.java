package com.pf.common.utility;

import com.pf.common.objects.ObjectHelper;

/** Argument checks that throw NullPointerException; see {@link ObjectHelper}. */
public final class Checks {
    private Checks() {
    }

    public static <T> T requireNonNull(T reference, String message) {
        return ObjectHelper.checkNotNullWithMessage(reference, message);
    }
}
