/*
 * Signs data by computing an HMAC-SHA256 over it with the salt appended, keyed by the UTF-8 bytes
 * of key, and returns the digest as lower-case hex.
 */
package com.pf.common.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs request parameters so the server can check them. */
public final class SignatureUtils {
    private SignatureUtils() {
    }

    /** HMAC-SHA256 of data + salt under key, as lower-case hex. */
    public static String sign(String data, String key, String salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // A null salt signs the data alone. A null key throws NullPointerException at
            // getBytes.
            byte[] digest = mac.doFinal((data + (salt != null ? salt : "")).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask stops a negative byte from sign-extending, so each byte gives exactly
                // two digits (-1 gives "ff") and the 32-byte digest gives 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // Algorithm and key failures are rethrown unchecked, so callers have no checked
            // exception to handle.
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
