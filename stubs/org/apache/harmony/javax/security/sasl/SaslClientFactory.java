package org.apache.harmony.javax.security.sasl;

// Stand-in for the asmack SASL classes (Apache Harmony javax.security copies shipped in asmack, not served by any registry):
// makes the SaslClient of the first supported mechanism.
import org.apache.harmony.javax.security.auth.callback.CallbackHandler;

import java.util.Map;

public interface SaslClientFactory {
    SaslClient createSaslClient(String[] mechanisms, String authorizationId, String protocol, String serverName,
            Map<String, ?> props, CallbackHandler cbh) throws SaslException;

    String[] getMechanismNames(Map<String, ?> props);
}
