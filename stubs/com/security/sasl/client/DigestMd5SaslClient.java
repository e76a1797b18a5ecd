/*
 * Answers DIGEST-MD5 with qop auth in two steps, counted by step. The first challenge is parsed
 * into directives with lowercased names and unescaped quoted values; it must hold a nonce, and the
 * callback handler supplies the name and password. Sixteen random bytes in hex as cnonce and nc
 * 00000001 feed the response: HA1 is the MD5 of MD5(user:realm:password) followed by :nonce:cnonce
 * and any authzid, HA2 the MD5 of AUTHENTICATE:digest-uri, and the response the MD5 of
 * HA1:nonce:nc:cnonce:auth:HA2. The second challenge must carry rspauth and gets an empty reply;
 * later calls throw, as do wrap and unwrap.
 */
package com.security.sasl.client;

// Stand-in for the asmack SASL classes (com.security.sasl.client.DigestMd5SaslClient from asmack, not served by any
// registry): the DIGEST-MD5 mechanism (RFC 2831) with qop "auth". The first challenge (realm, nonce) is answered with
// a digest response built from the user name and password of the callback handler; the second challenge (rspauth)
// ends the exchange.

import org.apache.harmony.javax.security.auth.callback.Callback;
import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.auth.callback.NameCallback;
import org.apache.harmony.javax.security.auth.callback.PasswordCallback;
import org.apache.harmony.javax.security.sasl.SaslClient;
import org.apache.harmony.javax.security.sasl.SaslException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigestMd5SaslClient implements SaslClient {
    private static final Pattern DIRECTIVE = Pattern.compile("([a-zA-Z-]+)=(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,]*)");

    private final String authorizationId;
    private final String digestUri;
    private final CallbackHandler cbh;
    private int step;

    private DigestMd5SaslClient(String authorizationId, String protocol, String serverName, CallbackHandler cbh) {
        this.authorizationId = authorizationId;
        this.digestUri = protocol + "/" + serverName;
        this.cbh = cbh;
    }

    public static SaslClient create(String authorizationId, String protocol, String serverName, Map<String, ?> props,
            CallbackHandler cbh) {
        return new DigestMd5SaslClient(authorizationId, protocol, serverName, cbh);
    }

    @Override
    public String getMechanismName() {
        return "DIGEST-MD5";
    }

    @Override
    public boolean hasInitialResponse() {
        return false;
    }

    @Override
    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        Map<String, String> directives = parse(new String(challenge, StandardCharsets.UTF_8));
        switch (step++) {
            case 0:
                return respond(directives);
            case 1:
                if (!directives.containsKey("rspauth")) {
                    throw new SaslException("DIGEST-MD5: server did not answer with rspauth");
                }
                return new byte[0];
            default:
                throw new SaslException("DIGEST-MD5 authentication already completed");
        }
    }

    private byte[] respond(Map<String, String> directives) throws SaslException {
        String nonce = directives.get("nonce");
        if (nonce == null) {
            throw new SaslException("DIGEST-MD5: challenge without nonce");
        }
        String realm = directives.containsKey("realm") ? directives.get("realm") : "";
        NameCallback nameCallback = new NameCallback("DIGEST-MD5 authentication id: ", null);
        PasswordCallback passwordCallback = new PasswordCallback("DIGEST-MD5 password: ", false);
        try {
            cbh.handle(new Callback[]{nameCallback, passwordCallback});
        } catch (Exception e) {
            throw new SaslException("Cannot get user name or password", e);
        }
        String user = nameCallback.getName() != null ? nameCallback.getName() : "";
        char[] password = passwordCallback.getPassword();
        byte[] nonceBytes = new byte[16];
        new SecureRandom().nextBytes(nonceBytes);
        String cnonce = hex(nonceBytes);
        String nc = "00000001";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] secret = md5.digest((user + ":" + realm + ":" + new String(password != null ? password : new char[0]))
                    .getBytes(StandardCharsets.UTF_8));
            String a1Tail = ":" + nonce + ":" + cnonce + (authorizationId != null ? ":" + authorizationId : "");
            md5.update(secret);
            md5.update(a1Tail.getBytes(StandardCharsets.UTF_8));
            String ha1 = hex(md5.digest());
            String ha2 = hex(md5.digest(("AUTHENTICATE:" + digestUri).getBytes(StandardCharsets.UTF_8)));
            String response = hex(md5.digest((ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)
                    .getBytes(StandardCharsets.UTF_8)));
            StringBuilder sb = new StringBuilder();
            sb.append("username=\"").append(user).append('"');
            if (!realm.isEmpty()) {
                sb.append(",realm=\"").append(realm).append('"');
            }
            sb.append(",nonce=\"").append(nonce).append('"')
                    .append(",cnonce=\"").append(cnonce).append('"')
                    .append(",nc=").append(nc)
                    .append(",qop=auth")
                    .append(",digest-uri=\"").append(digestUri).append('"')
                    .append(",response=").append(response)
                    .append(",charset=utf-8");
            if (authorizationId != null) {
                sb.append(",authzid=\"").append(authorizationId).append('"');
            }
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new SaslException("MD5 not available", e);
        }
    }

    private static Map<String, String> parse(String challenge) {
        Map<String, String> map = new HashMap<>();
        Matcher m = DIRECTIVE.matcher(challenge);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2);
            map.put(m.group(1).toLowerCase(java.util.Locale.US), value);
        }
        return map;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public boolean isComplete() {
        return step >= 2;
    }

    @Override
    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
        throw new SaslException("Only qop auth is negotiated");
    }

    @Override
    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
        throw new SaslException("Only qop auth is negotiated");
    }

    @Override
    public Object getNegotiatedProperty(String propName) {
        return isComplete() && "javax.security.sasl.qop".equals(propName) ? "auth" : null;
    }

    @Override
    public void dispose() {
    }
}
