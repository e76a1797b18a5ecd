/*
 * Creates SASL client objects for three mechanism names, choosing the first name in the caller's
 * preference list that it recognises. PLAIN is built from the authorization id and callback
 * handler alone, while DIGEST-MD5 and EXTERNAL also receive protocol, server name and properties.
 */
package de.nortaria.smack;

import com.security.sasl.client.DigestMd5SaslClient;
import com.security.sasl.client.ExternalSaslClient;

import java.util.Map;

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.sasl.SaslClient;
import org.apache.harmony.javax.security.sasl.SaslException;
import org.apache.qpid.management.common.sasl.PlainSaslClient;

public class SaslClientFactory implements org.apache.harmony.javax.security.sasl.SaslClientFactory {

    @Override
    public SaslClient createSaslClient(String[] mechanisms, String authorizationId, String protocol, String serverName, Map<String, ?> props, CallbackHandler callbackHandler) throws SaslException {
        // Caller order sets priority: for {"EXTERNAL", "PLAIN"} an EXTERNAL client is returned;
        // matching is case-sensitive, and a null array throws NullPointerException.
        for (String mechanism : mechanisms) {
            if ("PLAIN".equals(mechanism)) {
                return new PlainSaslClient(authorizationId, callbackHandler);
            }
            if ("DIGEST-MD5".equals(mechanism)) {
                return DigestMd5SaslClient.create(authorizationId, protocol, serverName, props, callbackHandler);
            }
            if ("EXTERNAL".equals(mechanism)) {
                return ExternalSaslClient.create(authorizationId, protocol, serverName, props, callbackHandler);
            }
        }
        // Reached when no listed mechanism is supported, including an empty array.
        return null;
    }

    @Override
    public String[] getMechanismNames(Map<String, ?> props) {
        // Ignores props and returns a fresh array on each call.
        return new String[]{"PLAIN", "DIGEST-MD5", "EXTERNAL"};
    }
}
