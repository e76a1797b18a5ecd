/*
 * Independent static helpers that turn numbers, bytes and text into display or transport strings,
 * and that check strings for emptiness, case-insensitive equality and identifier rules. The only
 * shared state is a set of constant tables that are set up when the class loads.
 */
package com.pf.common.utility;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public final class StringUtils2 {
    /**
     * Formats the given count to a concise form, to display the large number in
     * restricted small UI element. Examples:
     * <p>
     * 5 => 5
     * 600 => 600
     * 12345 => 12.3K
     * 123456 => 123.5K
     * 12345678 => 12.3M
     * 123456789 => 123.5M
     */
    public static String formatCount(Long count) {
        if (count < 1000) {
            return Long.toString(count);
        } else if (count < 999950) {
            // When the remainder is under 100 or at least 950, one decimal would read ".0", so the
            // rounded whole thousands are printed: 12050 gives "12K", 1960 gives "2K" and 12345
            // gives "12.3K".
            if (count % 1000 < 100 || count % 1000 >= 950) {
                return String.format(Locale.US, "%dK", Math.round(count / 1000.0));
            } else {
                return String.format(Locale.US, "%.1fK", ((double) count) / 1000);
            }
        } else if (count % 1000000 < 100000 || count % 1000000 >= 950000) {
            return String.format(Locale.US, "%dM", Math.round(count / 1000000.0));
        } else {
            return String.format(Locale.US, "%.1fM", ((double) count) / 1000000);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        return toHex(bytes, HEX_DIGITS_LOWER);
    }

    private static String toHex(byte[] bytes, char[] hexDigits) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        int j = 0;
        for (byte aByte : bytes) {
            // Masking with 0xFF stops negative bytes from sign-extending into negative indices. A
            // byte of -1 becomes 255 and prints "ff", and 0x0A prints "0a", high nibble first. An
            // empty array gives "".
            v = aByte & 0xFF;
            hexChars[j++] = hexDigits[v >>> 4];
            hexChars[j++] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }


    public static boolean equalsIgnoreCase(String left, String right) {
        // Returns false when either side is null, including when both are.
        return left != null && right != null && left.equalsIgnoreCase(right);
    }

    public static Spanned toSpanned(String str) {
        return fromHtml(str);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String str) {
        Spanned spanned;
        // From API 24 the two-argument overload with the legacy mode is used; older releases only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(str);
        }
        return spanned;
    }

    public static boolean isWordChars(String str) {
        // Accepts only ASCII letters, digits and underscore. The * quantifier lets the empty
        // string match.
        return str.matches("^[a-zA-Z0-9_]*$");
    }

    public static boolean containsLetter(String str) {
        if (str == null) {
            return false;
        }

        for (int i = 0; i < str.length(); ++i) {
            // Character.isLetter accepts any Unicode letter, not only ASCII.
            if (Character.isLetter(str.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    public static boolean isValidIdentifier(String s) {
        // "a_1" passes, while "ab" (too short) and "123" (no letter) fail.
        return s.length() >= 3 && isWordChars(s) && containsLetter(s);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isEmptyOrNullLiteral(String str) {
        // The literal "null" counts as empty in any letter case.
        return str == null || str.isEmpty() || str.equalsIgnoreCase("null");
    }

    /**
     * Each row pairs a character with its HTML entity name. The rows cover the four markup escapes
     * and the Latin-1 range U+00A0 to U+00FF.
     */
    private static final String[][] HTML_ENTITIES = {{"\"", "quot"},
            {"&", "amp"},
            {"<", "lt"},
            {">", "gt"},
            {"\u00A0", "nbsp"},
            {"\u00A1", "iexcl"},
            {"\u00A2", "cent"},
            {"\u00A3", "pound"},
            {"\u00A4", "curren"},
            {"\u00A5", "yen"},
            {"\u00A6", "brvbar"},
            {"\u00A7", "sect"},
            {"\u00A8", "uml"},
            {"\u00A9", "copy"},
            {"\u00AA", "ordf"},
            {"\u00AB", "laquo"},
            {"\u00AC", "not"},
            {"\u00AD", "shy"},
            {"\u00AE", "reg"},
            {"\u00AF", "macr"},
            {"\u00B0", "deg"},
            {"\u00B1", "plusmn"},
            {"\u00B2", "sup2"},
            {"\u00B3", "sup3"},
            {"\u00B4", "acute"},
            {"\u00B5", "micro"},
            {"\u00B6", "para"},
            {"\u00B7", "middot"},
            {"\u00B8", "cedil"},
            {"\u00B9", "sup1"},
            {"\u00BA", "ordm"},
            {"\u00BB", "raquo"},
            {"\u00BC", "frac14"},
            {"\u00BD", "frac12"},
            {"\u00BE", "frac34"},
            {"\u00BF", "iquest"},
            {"\u00C0", "Agrave"},
            {"\u00C1", "Aacute"},
            {"\u00C2", "Acirc"},
            {"\u00C3", "Atilde"},
            {"\u00C4", "Auml"},
            {"\u00C5", "Aring"},
            {"\u00C6", "AElig"},
            {"\u00C7", "Ccedil"},
            {"\u00C8", "Egrave"},
            {"\u00C9", "Eacute"},
            {"\u00CA", "Ecirc"},
            {"\u00CB", "Euml"},
            {"\u00CC", "Igrave"},
            {"\u00CD", "Iacute"},
            {"\u00CE", "Icirc"},
            {"\u00CF", "Iuml"},
            {"\u00D0", "ETH"},
            {"\u00D1", "Ntilde"},
            {"\u00D2", "Ograve"},
            {"\u00D3", "Oacute"},
            {"\u00D4", "Ocirc"},
            {"\u00D5", "Otilde"},
            {"\u00D6", "Ouml"},
            {"\u00D7", "times"},
            {"\u00D8", "Oslash"},
            {"\u00D9", "Ugrave"},
            {"\u00DA", "Uacute"},
            {"\u00DB", "Ucirc"},
            {"\u00DC", "Uuml"},
            {"\u00DD", "Yacute"},
            {"\u00DE", "THORN"},
            {"\u00DF", "szlig"},
            {"\u00E0", "agrave"},
            {"\u00E1", "aacute"},
            {"\u00E2", "acirc"},
            {"\u00E3", "atilde"},
            {"\u00E4", "auml"},
            {"\u00E5", "aring"},
            {"\u00E6", "aelig"},
            {"\u00E7", "ccedil"},
            {"\u00E8", "egrave"},
            {"\u00E9", "eacute"},
            {"\u00EA", "ecirc"},
            {"\u00EB", "euml"},
            {"\u00EC", "igrave"},
            {"\u00ED", "iacute"},
            {"\u00EE", "icirc"},
            {"\u00EF", "iuml"},
            {"\u00F0", "eth"},
            {"\u00F1", "ntilde"},
            {"\u00F2", "ograve"},
            {"\u00F3", "oacute"},
            {"\u00F4", "ocirc"},
            {"\u00F5", "otilde"},
            {"\u00F6", "ouml"},
            {"\u00F7", "divide"},
            {"\u00F8", "oslash"},
            {"\u00F9", "ugrave"},
            {"\u00FA", "uacute"},
            {"\u00FB", "ucirc"},
            {"\u00FC", "uuml"},
            {"\u00FD", "yacute"},
            {"\u00FE", "thorn"},
            {"\u00FF", "yuml"}};

    /**
     * Maps HTML entity names to their characters.
     */
    private static final HashMap<String, CharSequence> ENTITY_MAP = new HashMap<>();

    /**
     * Lower-case hex digits.
     */
    private static final char[] HEX_DIGITS_LOWER = "0123456789abcdef".toCharArray();

    static {
        // Keys by the entity name (index 1) and maps to the character (index 0).
        for (String[] aHTML_ENTITIES : HTML_ENTITIES) {
            ENTITY_MAP.put(aHTML_ENTITIES[1].toString(), aHTML_ENTITIES[0]);
        }
        "0123456789ABCDEF".toCharArray();
    }

    public static String urlEncode(String s) {
        String encoded;
        try {
            // Null or empty input gives "". URLEncoder applies form encoding, so "a b&c" becomes
            // "a+b%26c".
            encoded = isEmpty(s) ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("StringUtils", "UTF-8 should always be supported" + e);
            // The checked exception is rethrown unchecked after logging, so callers never declare
            // it.
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }

        return encoded;
    }
}
