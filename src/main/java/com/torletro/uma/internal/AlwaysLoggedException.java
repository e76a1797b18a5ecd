/*
 * Wraps any throwable in an unchecked exception that presents itself as that throwable: the
 * message, localized message, string form, stack trace and every printStackTrace overload are all
 * read from the wrapped one, while getCause reports none. Passing a null throwable makes each of
 * those delegating calls throw NullPointerException.
 */
package com.torletro.uma.internal;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class AlwaysLoggedException extends RuntimeException {

    private final Throwable mCause;

    public AlwaysLoggedException(final Throwable cause) {
        this.mCause = cause;
    }

    @Override
    public final synchronized Throwable getCause() {
        // Reports no cause, so code that walks the cause chain finds no second copy of the wrapped
        // throwable after its delegated trace.
        return null;
    }

    @Override
    public final String getLocalizedMessage() {
        return this.mCause.getLocalizedMessage();
    }

    @Override
    public final String getMessage() {
        return this.mCause.getMessage();
    }

    @Override
    public final StackTraceElement[] getStackTrace() {
        return this.mCause.getStackTrace();
    }

    @Override
    public final void printStackTrace() {
        this.mCause.printStackTrace();
    }

    @Override
    public final String toString() {
        return this.mCause.toString();
    }

    @Override
    public final void printStackTrace(final PrintStream printStream) {
        this.mCause.printStackTrace(printStream);
    }

    @Override
    public final void printStackTrace(final PrintWriter printWriter) {
        this.mCause.printStackTrace(printWriter);
    }
}
