/*
 * Static hooks for startup and live init data; both bodies are empty.
 */
package com.torletro.beautycircle.utility;

import com.torletro.beautycircle.model.network.Key;

public final class LiveHelper {

    public static void init() {
    }

    public static void handleLive(final Key.Init.Response.Live live) {
    }
}
