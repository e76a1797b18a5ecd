/*
 * Creates one SecureRandom when the class loads and returns that same instance to every caller.
 */
package com.pf.common.utility;

import java.security.SecureRandom;

/** One SecureRandom shared by the process. */
public final class SecureRandomProvider {
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureRandomProvider() {
    }

    public static SecureRandom get() {
        return RANDOM;
    }
}
