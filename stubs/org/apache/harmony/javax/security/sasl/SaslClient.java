package org.apache.harmony.javax.security.sasl;

// Stand-in for the asmack SASL classes (Apache Harmony javax.security copies shipped in asmack, not served by any registry):
// one SASL mechanism's side of an authentication exchange.
public interface SaslClient {
    String getMechanismName();

    boolean hasInitialResponse();

    byte[] evaluateChallenge(byte[] challenge) throws SaslException;

    boolean isComplete();

    byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException;

    byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException;

    Object getNegotiatedProperty(String propName);

    void dispose() throws SaslException;
}
