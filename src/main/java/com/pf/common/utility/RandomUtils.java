/*
 * Hands out the one SecureRandom kept by SecureRandomProvider, so all callers share it.
 */
package com.pf.common.utility;

import java.security.SecureRandom;

/** The process's SecureRandom. */
public final class RandomUtils {
    private RandomUtils() {
    }

    public static SecureRandom getSecureRandom() {
        return SecureRandomProvider.get();
    }
}
