package com.renvivel.utility;

import android.net.Uri;

import java.util.List;

/**
 * Splits an app link of the form scheme://host/first/more... into its parts: the host names the
 * page, the first path segment is the page's action, value (text, e.g. a search keyword or a
 * login token) or id (a number, e.g. a post or user id), and data is the whole path after the host.
 */
public final class DeepLinkParser {

    /** The parts of one link; a part the link does not have is null. */
    public static final class ParsedLink {
        public String host;
        /** The first path segment. */
        public String action;
        /** The first path segment (decoded text). */
        public String value;
        /** The first path segment when it is a number. */
        public Long id;
        /** The id as a plain number: -1 when the first path segment is no number. */
        public long itemId = -1L;
        /** The path after the host, without the leading slash. */
        public String data;
    }

    private DeepLinkParser() {
    }

    public static ParsedLink parse(String link) {
        return parse(link == null ? null : Uri.parse(link));
    }

    public static ParsedLink parse(Uri uri) {
        ParsedLink parsed = new ParsedLink();
        if (uri == null) {
            return parsed;
        }
        parsed.host = uri.getHost();
        List<String> segments = uri.getPathSegments();
        if (segments != null && !segments.isEmpty()) {
            String first = segments.get(0);
            parsed.action = first;
            parsed.value = first;
            try {
                parsed.id = Long.valueOf(first);
                parsed.itemId = parsed.id;
            } catch (NumberFormatException e) {
                parsed.id = null;
            }
            String path = uri.getPath();
            parsed.data = path != null && path.startsWith("/") ? path.substring(1) : path;
        }
        return parsed;
    }
}
