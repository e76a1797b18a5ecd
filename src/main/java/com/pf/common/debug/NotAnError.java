package com.pf.common.debug;

/** Handed to the log only to record where it was made; it is never thrown. */
public class NotAnError extends Exception {
    public NotAnError() {
        super("Not an error: the stack trace of the caller");
    }

    public NotAnError(String message) {
        super(message);
    }
}
