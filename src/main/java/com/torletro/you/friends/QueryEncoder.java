/*
 * Joins request parameters into a query string of name=value pairs separated by "&",
 * percent-encoding each name and value with URLEncoder.
 */
package com.torletro.you.friends;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class QueryEncoder {
    private static String encodeComponent(String s, String enc) {
        try {
            // A null charset falls back to ISO-8859-1. An unknown charset name is rethrown as
            // IllegalArgumentException.
            return URLEncoder.encode(s, null == enc ? "ISO-8859-1" : enc);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public static String buildQueryString(List<? extends RequestParam> params, String enc) {
        StringBuilder sb = new StringBuilder();
        for (RequestParam param : params) {
            String name = encodeComponent(param.getName(), enc);
            String value = param.getValue();
            // A null value still emits the name: params a=1 and b=null yield "a=1&b=".
            value = (null != value) ? encodeComponent(value, enc) : "";
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(name).append("=").append(value);
        }
        return sb.toString();
    }
}
