/*
 * Sends log lines and exceptions to Firebase Crashlytics as a Log.LogTree. println tags each line
 * with a priority letter, the tag and the thread id. logWithException logs at the top priority and
 * then records the throwable. One shared instance is created when the class loads.
 */
package com.pf.common.utility;

import android.os.Process;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pf.common.AppContext;

public final class CrashlyticsLogger implements Log.LogTree {
    public static CrashlyticsLogger INSTANCE = new CrashlyticsLogger();
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private CrashlyticsLogger() {
    }

    public void recordException2(Throwable t) {
        // Nothing is recorded in debuggable builds, and any exception thrown while recording is
        // swallowed so reporting cannot fail the caller.
        if (!AppContext.isDebuggable()) {
            try {
                crashlytics.recordException(t);
            } catch (Exception e) {
                // Failures while recording are ignored
            }
        }
    }

    @Override
    public int logWithException(String tag, String msg, Throwable tr) {

        println(7, tag, msg);
        FirebaseCrashlytics.getInstance().recordException(tr);

        return 0;
    }

    /**
     * Writes a log message to Crashlytics, prefixed with a one-letter priority and the thread id.
     */
    @Override
    public int println(int priority, String tag, String message) {
        String val;
        switch (priority) {
            case 3:
                val = "D";
                break;
            case 4:
                val = "I";
                break;
            case 5:
                val = "W";
                break;
            case 6:
                val = "E";
                break;
            case 7:
                val = "A";
                break;
            default:
                val = "V";
                break;
        }

        // Priority 6, tag "Net" and message "timeout" on thread 1234 produce "E/Net: 1234:
        // timeout"; unknown priorities fall back to "V".
        crashlytics.log(val + "/" + tag + ": " + Process.myTid() + ": " + message);

        return 0;
    }
}
