/*
 * Null-tolerant helpers for java.lang.ref references: dereference maps a null reference or cleared
 * referent to null, and EMPTY is one shared weak reference yielding null.
 */
package com.pf.common.utility;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 *  Utilities for dealing with the reference class.
 */
public enum References {
    ;

    public static <T> T dereference(final Reference<T> r) {
        return null == r ? null : r.get();
    }

    @SuppressWarnings("unchecked")
    public static <T> Reference<T> emptyReference() {
        return EMPTY;
    }

    public static final Reference EMPTY = new WeakReference(null);
}
