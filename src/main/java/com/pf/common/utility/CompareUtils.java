/*
 * Orders two possibly null comparables: the same reference, two nulls included, is equal, and null
 * sorts before any value.
 */
package com.pf.common.utility;

/** Comparisons that accept null (null sorts first). */
public final class CompareUtils {
    private CompareUtils() {
    }

    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
