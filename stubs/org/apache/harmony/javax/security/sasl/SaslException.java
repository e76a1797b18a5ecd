package org.apache.harmony.javax.security.sasl;

// Stand-in for the asmack SASL classes (Apache Harmony javax.security copies shipped in asmack, not served by any registry).
import java.io.IOException;

public class SaslException extends IOException {
    public SaslException(String message) {
        super(message);
    }

    public SaslException(String message, Throwable cause) {
        super(message, cause);
    }
}
