package org.apache.harmony.javax.security.auth.callback;

// Stand-in for the asmack SASL classes (Apache Harmony javax.security copies shipped in asmack, not served by any registry).
public class UnsupportedCallbackException extends Exception {
    private final Callback callback;

    public UnsupportedCallbackException(Callback callback, String message) {
        super(message);
        this.callback = callback;
    }
}
