package com.pf.common.utility;

/**
 * One-line debug log of the feed code: the parts are joined with spaces and written at debug
 * level under the tag "Logger" (see {@link Log}).
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        Log.d(TAG, sb.toString());
    }
}
