package com.renvivel.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a text with a key for sending it where it should not be readable at a glance: the
 * text's UTF-8 bytes XORed with the key's bytes (repeated), in URL-safe Base64 without padding.
 */
public final class StringCipher {

    private StringCipher() {
    }

    public static String encode(String text, String key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
