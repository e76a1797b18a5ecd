/*
 * Provides one process-wide logger, created during class initialization, that writes each message
 * to logcat prefixed with the instance's hash code. log and flush lock on the shared date format,
 * so concurrent writes and flushes never overlap. Subclasses supply write and onFlush.
 */
package app.dimens;

import com.pf.common.utility.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class Logger {
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US);
    /**
     * dateFormat is declared above this line, so it is already set when the instance is created
     * and later used as the lock.
     */
    protected static final Logger instance = createInstance();

    protected static synchronized Logger createInstance() {
        return new LogcatLogger();
    }

    public static synchronized Logger getInstance() {
        return instance;
    }

    public final void flush() {
        synchronized (dateFormat) {
            onFlush();
        }
    }

    protected abstract void onFlush();

    public final void log(final String s) {
        synchronized (dateFormat) {
            write(s);
        }
    }

    protected abstract void write(final String s);

    private static class LogcatLogger extends Logger {
        LogcatLogger() {}

        @Override
        protected void write(final String s) {
            Log.v("Logger", "[" + hashCode() + "] " + s);
        }

        @Override
        protected void onFlush() {}
    }
};
