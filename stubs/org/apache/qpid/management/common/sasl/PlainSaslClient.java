/*
 * Builds the whole PLAIN exchange in a single evaluateChallenge call that ignores the challenge
 * bytes. A null name or password is sent as empty, and any handler failure becomes a
 * SaslException. After the first success, isComplete is true, further calls throw, and the qop
 * property reads "auth".
 */
package org.apache.qpid.management.common.sasl;

// Stand-in for the asmack SASL classes (Qpid's PlainSaslClient as shipped in asmack, not served by any registry):
// the PLAIN mechanism (RFC 4616). The single response is authzid NUL authcid NUL password, with the user name and
// password asked from the callback handler.

import org.apache.harmony.javax.security.auth.callback.Callback;
import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.auth.callback.NameCallback;
import org.apache.harmony.javax.security.auth.callback.PasswordCallback;
import org.apache.harmony.javax.security.sasl.SaslClient;
import org.apache.harmony.javax.security.sasl.SaslException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PlainSaslClient implements SaslClient {
    private final String authorizationId;
    private final CallbackHandler cbh;
    private boolean completed;

    public PlainSaslClient(String authorizationId, CallbackHandler cbh) {
        this.authorizationId = authorizationId;
        this.cbh = cbh;
    }

    @Override
    public String getMechanismName() {
        return "PLAIN";
    }

    @Override
    public boolean hasInitialResponse() {
        return true;
    }

    @Override
    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        if (completed) {
            throw new SaslException("PLAIN authentication already completed");
        }
        NameCallback nameCallback = new NameCallback("PLAIN authentication id: ", null);
        PasswordCallback passwordCallback = new PasswordCallback("PLAIN password: ", false);
        try {
            cbh.handle(new Callback[]{nameCallback, passwordCallback});
        } catch (Exception e) {
            throw new SaslException("Cannot get user name or password", e);
        }
        char[] password = passwordCallback.getPassword();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (authorizationId != null) {
            out.write(authorizationId.getBytes(StandardCharsets.UTF_8), 0, authorizationId.getBytes(StandardCharsets.UTF_8).length);
        }
        out.write(0);
        byte[] name = (nameCallback.getName() != null ? nameCallback.getName() : "").getBytes(StandardCharsets.UTF_8);
        out.write(name, 0, name.length);
        out.write(0);
        byte[] pass = new String(password != null ? password : new char[0]).getBytes(StandardCharsets.UTF_8);
        out.write(pass, 0, pass.length);
        completed = true;
        return out.toByteArray();
    }

    @Override
    public boolean isComplete() {
        return completed;
    }

    @Override
    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
        throw new SaslException("PLAIN supports neither integrity nor privacy");
    }

    @Override
    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
        throw new SaslException("PLAIN supports neither integrity nor privacy");
    }

    @Override
    public Object getNegotiatedProperty(String propName) {
        return completed && "javax.security.sasl.qop".equals(propName) ? "auth" : null;
    }

    @Override
    public void dispose() {
    }
}
