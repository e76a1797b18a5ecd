/*
 * Null-safe helpers: two nulls count as equal, and the check methods return a non-null argument or
 * throw NullPointerException.
 */
package com.pf.common.objects;

import java.util.Arrays;

/**
 * Null-safe equality, hashing and null checks.
 */
public final class ObjectHelper {
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashAll(Object... values) {
        // Hashes in argument order, so hashAll(a, b) usually differs from hashAll(b, a); a null
        // element hashes as 0.
        return Arrays.hashCode(values);
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNullWithMessage(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
