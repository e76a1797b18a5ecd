package com.torletro.youcammakeup.core;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.jniproxy.ImageBuffer;

/**
 * Copies pixels between Android bitmaps and engine image buffers (32-bit pixels both ways).
 */
public class ImageBufferBridge {
    /**
     * A new ARGB_8888 bitmap with the pixels of buffer, or null for a null or empty buffer.
     */
    public static Bitmap bufferToBitmap(ImageBuffer buffer) {
        if (buffer == null || buffer.getWidth() <= 0 || buffer.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
        ImageBuffer view = new ImageBuffer();
        try {
            view.attachAndroidBitmap(bitmap);
            ImageBuffer.copyImageBuffer(buffer, view, null);
            view.detachAndroidBitmap();
        } finally {
            view.release();
        }
        return bitmap;
    }

    /**
     * Sizes buffer to the bitmap and copies its pixels in.
     */
    public static void bitmapToBuffer(Bitmap bitmap, ImageBuffer buffer) {
        buffer.createBuffer(bitmap.getWidth(), bitmap.getHeight(), 4);
        ImageBuffer view = new ImageBuffer();
        try {
            view.attachAndroidBitmap(bitmap);
            ImageBuffer.copyImageBuffer(view, buffer, null);
            view.detachAndroidBitmap();
        } finally {
            view.release();
        }
    }
}
