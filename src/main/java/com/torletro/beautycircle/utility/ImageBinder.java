/*
 * Static binder taking a zone id and an ImageView. Its body is empty.
 */
package com.torletro.beautycircle.utility;

import android.widget.ImageView;

public class ImageBinder {

    public static void bindTimestamp(Long zoneId, ImageView v) {

    }
}
