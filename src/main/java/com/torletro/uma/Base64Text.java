/*
 * Encodes bytes as URL-safe Base64 on a single line, then replaces each '=' padding character with
 * '~'.
 */
package com.torletro.uma;

import android.util.Base64;

final class Base64Text {

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();           

    public static String encode( byte[] data ) 
    {        
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP )
        		.replace('=', '~');
    }
}
