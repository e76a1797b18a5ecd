package org.apache.harmony.javax.security.auth.callback;

// Stand-in for the asmack SASL classes (Apache Harmony javax.security copies shipped in asmack, not served by any registry):
// fills in the callbacks a SASL client asks for (user name, password).
import java.io.IOException;

public interface CallbackHandler {
    void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException;
}
