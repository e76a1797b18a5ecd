/*
 * Base for handlers that claim a Uri whose scheme and host exactly equal the given ones, compared
 * case-sensitively; handle runs onMatch and returns true only on such a match.
 */
package com.torletro.beautycircle.utility.js;

import android.net.Uri;

public abstract class UriRouteHandler {
    private final String scheme;
    private final String host;

    protected UriRouteHandler(String scheme, String host) {
        this.scheme = scheme;
        this.host = host;
    }

    private boolean matches(Uri uri) {
        // A Uri with no scheme or host gives null here, so it never matches.
        return scheme.equals(uri.getScheme()) && host.equals(uri.getHost());
    }

    /**
     * @return true if the uri got handled
     */
    public boolean handle(Uri uri) {
        if (matches(uri)) {
            onMatch(uri);
            return true;
        }
        return false;
    }

    protected abstract void onMatch(Uri uri);
}
