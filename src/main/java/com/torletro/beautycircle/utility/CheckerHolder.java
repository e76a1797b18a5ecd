/*
 * check() returns true only when a Checker is set and its passes() returns true.
 */
package com.torletro.beautycircle.utility;

public class CheckerHolder {
    private static Checker checker;

    public static boolean check() {
        return checker != null && checker.passes();
    }

    public interface Checker {
        boolean passes();
    }
}
