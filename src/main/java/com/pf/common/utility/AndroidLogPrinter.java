/*
 * Writes log lines to the Android system log, dropping priorities below the level fixed at
 * construction and printing a formatted line to standard error when the platform call throws.
 */
package com.pf.common.utility;

public final class AndroidLogPrinter implements Log.LogTree {
    private final int minLevel;

    public AndroidLogPrinter(final int minLevel) {
        this.minLevel = minLevel;
    }

    /**
     * Logged at ASSERT priority; the throwable is not printed, only the message.
     */
    @Override public int wtf(final String tag, final String message, final Throwable tr) {
        return println(android.util.Log.ASSERT, tag, message);
    }

    @Override
    public int println(final int priority, final String tag, final String msg) {
        if (priority >= minLevel) {
            try {
                return android.util.Log.println(priority, tag, msg);
            } catch (Throwable ignore) {
                System.err.println(Log.LineFormatter.format(priority, tag, msg));
            }
        }

        return 0;
    }
}
