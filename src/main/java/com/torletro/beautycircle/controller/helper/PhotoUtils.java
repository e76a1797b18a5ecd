package com.torletro.beautycircle.controller.helper;

import android.net.Uri;

import com.torletro.beautycircle.utility.MediaUtility;

/**
 * Photo rules of the post uploads.
 */
public final class PhotoUtils {
    private PhotoUtils() {
    }

    /**
     * A GIF is uploaded as it is: compressing it would keep its first frame only. Other photos
     * are compressed for posting.
     */
    public static boolean skipCompression(Uri uri) {
        return uri != null && "image/gif".equalsIgnoreCase(MediaUtility.getMimeType(uri));
    }
}
