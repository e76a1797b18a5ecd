/*
 * A share helper that does nothing: isAvailable always returns false, and the constructor,
 * setListener and share have empty bodies.
 */
package com.torletro.beautycircle.utility;

import android.content.Context;
import android.net.Uri;

public class ShareHelper {
    public interface ShareCallback {
    }

    public interface Listener {
    }

    public static boolean isAvailable() {
        return false;
    }

    public ShareHelper(Context ctx) {
    }

    public void setListener(Listener listener) {
    }

    public void share(String id, String title, String url, Uri localImage, ShareCallback cb, boolean scrape) {
    }
}
