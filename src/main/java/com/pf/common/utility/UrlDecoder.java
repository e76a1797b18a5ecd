package com.pf.common.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Decodes application/x-www-form-urlencoded text as UTF-8. */
public final class UrlDecoder {
    private UrlDecoder() {
    }

    /** The decoded text; the input itself if it is not well encoded. */
    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
