/*
 * Writes timing lines to the Android debug log, but only while enabled. Each line shows the time
 * since the previous step or reset, the time since the last reset, and the time since the class
 * loaded.
 */
package com.pf.common.debug;

import com.pf.common.utility.Log;

public class LogTime {
    private static long startTime = System.currentTimeMillis();
    private static long resetTime;
    private static long lastTime;
    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Each call becomes the reference point for the next step's length. Stack frame 3 is handed to
     * Log.TraceMessage to tag the line with its call site.
     */
    public static void logStep(Object... args) {
        if (!enabled)
            return;
        long now = System.currentTimeMillis();
        long lastStepLength = now - lastTime;
        lastTime = now;
        String step = String.format("[%,5d ms/%,5d ms/%,7d ms] : ",
                lastStepLength, lastTime - resetTime, lastTime - startTime);
        Log.TraceMessage msg = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], args);
        android.util.Log.d("LogTime", step + msg.message);
    }

    public static void reset() {
        if (!enabled)
            return;
        // previous is 0 only when no step or reset has been logged yet, so no previous step length
        // is printed then.
        long previous = lastTime;
        resetTime = lastTime = System.currentTimeMillis();
        android.util.Log.d("LogTime", "Reset Log Time: " + resetTime + (previous == 0 ? "" : String.format(" Previous Step: [%5d ms]", lastTime - previous)));
    }
}
