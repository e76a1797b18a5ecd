package com.renvivel.utility;

import android.os.Build;

import com.renvivel.ycf.Globals;

/**
 * Small text helpers for log lines, and the debug switches read with them.
 */
public final class TextUtil {
    /** Debug-only output (debug panels, extra logs) is shown: the app runs in debug mode. */
    public static final boolean debugEnabled = Globals.isDebugMode();

    /**
     * Software-drawn variants of the face detection drawables are used: before Lollipop vector
     * drawables are not drawn by the platform.
     */
    public static final boolean swResourcesEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    private TextUtil() {
    }

    /** "key: value". */
    public static String keyValue(String key, String value) {
        return key + ": " + value;
    }

    /** The parts' texts one after the other ("null" for a null part). */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
