/*
 * Answers EXTERNAL with a single response, the UTF-8 authorization id or an empty array when it is
 * null, ignoring the challenge; a second evaluation throws, as do wrap and unwrap.
 */
package com.security.sasl.client;

// Stand-in for the asmack SASL classes (com.security.sasl.client.ExternalSaslClient from asmack, not served by any
// registry): the EXTERNAL mechanism (RFC 4422 appendix A). Credentials come from outside the exchange (e.g. TLS);
// the single response is the authorization id, or empty.

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.sasl.SaslClient;
import org.apache.harmony.javax.security.sasl.SaslException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ExternalSaslClient implements SaslClient {
    private final byte[] username;
    private boolean completed;

    private ExternalSaslClient(String authorizationId) {
        username = authorizationId != null ? authorizationId.getBytes(StandardCharsets.UTF_8) : new byte[0];
    }

    public static SaslClient create(String authorizationId, String protocol, String serverName, Map<String, ?> props,
            CallbackHandler cbh) {
        return new ExternalSaslClient(authorizationId);
    }

    @Override
    public String getMechanismName() {
        return "EXTERNAL";
    }

    @Override
    public boolean hasInitialResponse() {
        return true;
    }

    @Override
    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        if (completed) {
            throw new SaslException("EXTERNAL authentication already completed");
        }
        completed = true;
        return username;
    }

    @Override
    public boolean isComplete() {
        return completed;
    }

    @Override
    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
        throw new SaslException("EXTERNAL supports neither integrity nor privacy");
    }

    @Override
    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
        throw new SaslException("EXTERNAL supports neither integrity nor privacy");
    }

    @Override
    public Object getNegotiatedProperty(String propName) {
        return null;
    }

    @Override
    public void dispose() {
    }
}
