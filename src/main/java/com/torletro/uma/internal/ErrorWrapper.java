package com.torletro.uma.internal;

/**
 * Turns any throwable into an unchecked exception for "throw ErrorWrapper.wrap(e)": runtime
 * exceptions and errors pass unchanged, checked exceptions are wrapped so that they are always
 * logged with their own message and stack.
 */
public final class ErrorWrapper {
    private ErrorWrapper() {
    }

    public static RuntimeException wrap(Throwable error) {
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        if (error instanceof Error) {
            throw (Error) error;
        }
        return new AlwaysLoggedException(error);
    }
}
