package com.renvivel.utility;

/**
 * Compares dotted version names ("6.3.1") part by part, numerically.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * True when candidateVersion is higher than currentVersion. A missing part counts as 0 and only
     * the leading digits of a part count ("3-beta" is 3). A null or empty candidate is never newer.
     */
    public static boolean isNewerVersion(String currentVersion, String candidateVersion) {
        if (candidateVersion == null || candidateVersion.trim().isEmpty()) {
            return false;
        }
        if (currentVersion == null) {
            currentVersion = "";
        }
        final String[] current = currentVersion.trim().split("\\.");
        final String[] candidate = candidateVersion.trim().split("\\.");
        final int length = Math.max(current.length, candidate.length);
        for (int i = 0; i < length; i++) {
            final long a = i < current.length ? leadingNumber(current[i]) : 0;
            final long b = i < candidate.length ? leadingNumber(candidate[i]) : 0;
            if (a != b) {
                return b > a;
            }
        }
        return false;
    }

    private static long leadingNumber(String part) {
        long value = 0;
        for (int i = 0; i < part.length() && i < 18; i++) {
            final char c = part.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
