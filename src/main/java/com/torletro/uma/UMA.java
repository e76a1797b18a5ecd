package com.torletro.uma;

import android.content.Context;
import android.util.Log;

import com.pf.common.AppContext;
import com.torletro.uma.countly.Countly;

/**
 * Entry of the UMA analytics library: the switch that follows the user's consent (events are
 * recorded and sent only while enabled), the library's own log, and the application context its
 * helpers (ID store, request signer) read.
 */
public final class UMA {

    private static final String TAG = "UMA";

    /**
     * Set once the library was terminated; {@link Tracker#TERMINATION_GUARD} refuses every call
     * after that.
     */
    static volatile boolean terminated;

    /**
     * The library's log; writes through Android's log.
     */
    static final LogWriter logger = new LogWriter(LogSink.ANDROID_LOG);

    private UMA() {
    }

    /**
     * Turns analytics on or off (off while the user has not agreed to data collection): the
     * shared Countly client drops its queue and records nothing while off.
     */
    public static void setEnabled(boolean enabled) {
        Countly.instance.get().setEnabled(enabled);
        logger.info(TAG, "enabled=" + enabled, null);
    }

    /**
     * Writes a message to the library's log, e.g. the reason just before the app ends itself.
     */
    public static void log(String message) {
        logger.info(TAG, message, null);
    }

    static Context getContext() {
        return AppContext.get();
    }

    /**
     * Tag-and-message log with Android's priorities; a throwable is appended as its stack trace.
     */
    static final class LogWriter {
        private final LogSink sink;

        LogWriter(LogSink sink) {
            this.sink = sink;
        }

        void info(String tag, String message, Throwable throwable) {
            write(Log.INFO, tag, message, throwable);
        }

        void warn(String tag, String message) {
            write(Log.WARN, tag, message, null);
        }

        void error(String tag, String message, Throwable throwable) {
            write(Log.ERROR, tag, message, throwable);
        }

        private void write(int priority, String tag, String message, Throwable throwable) {
            String text = message == null ? "" : message;
            if (throwable != null) {
                text = text + '\n' + Log.getStackTraceString(throwable);
            }
            sink.println(priority, tag, text);
        }
    }
}
