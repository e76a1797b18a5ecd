/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk, not served by any registry).
 * Only the members the app calls (WeiboSharingActivity). It answers as the SDK does on a device
 * without the Weibo app: nothing is installed, no request is sent, and only responses delivered
 * by intent are handed on.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** The image part of a Weibo message: the bitmap is kept as JPEG bytes, as the SDK does. */
public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
