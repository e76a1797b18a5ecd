package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Plain Java stand-in for the native image buffer of the makeup engine (CImageBuffer), which is
 * not part of this build: the pixels are kept in a Bitmap, either one the buffer made
 * (createBuffer, createFromImageBuffer) or an attached Android bitmap, which the buffer then reads
 * and writes in place until it is detached. Buffers are kept in {@link NativeHeap} under their
 * handle.
 */
final class ImageBufferStandIn {

    private Bitmap bitmap;
    private boolean attached;
    private long bytesPerPixel = 4;
    private int pixelFormat;
    private int accessMode;

    private ImageBufferStandIn(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    static long create(int pixelFormat) {
        return NativeHeap.put(new ImageBufferStandIn(pixelFormat));
    }

    static ImageBufferStandIn of(long handle) {
        Object object = NativeHeap.get(handle);
        return object instanceof ImageBufferStandIn ? (ImageBufferStandIn) object : null;
    }

    boolean createBuffer(long width, long height, long bytesPerPixel) {
        if (width <= 0 || height <= 0 || bytesPerPixel <= 0) {
            return false;
        }
        release();
        bitmap = Bitmap.createBitmap((int) width, (int) height,
                bytesPerPixel == 1 ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888);
        this.bytesPerPixel = bytesPerPixel;
        return true;
    }

    boolean attach(Object androidBitmap) {
        if (!(androidBitmap instanceof Bitmap) || ((Bitmap) androidBitmap).isRecycled()) {
            return false;
        }
        release();
        bitmap = (Bitmap) androidBitmap;
        attached = true;
        bytesPerPixel = bitmap.getConfig() == Bitmap.Config.ALPHA_8 ? 1 : 4;
        return true;
    }

    boolean detach() {
        if (!attached) {
            return false;
        }
        bitmap = null;
        attached = false;
        return true;
    }

    /** Frees the pixels the buffer made; an attached bitmap stays with its owner. */
    void release() {
        if (bitmap != null && !attached) {
            bitmap.recycle();
        }
        bitmap = null;
        attached = false;
    }

    long width() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    long height() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    long bytesPerPixel() {
        return bytesPerPixel;
    }

    long length() {
        return width() * height() * bytesPerPixel;
    }

    int pixelFormat() {
        return pixelFormat;
    }

    void setPixelFormat(int format) {
        pixelFormat = format;
    }

    void setAccessMode(int mode) {
        accessMode = mode;
    }

    /** Sets every alpha to opaque. */
    boolean clearAlphaChannel() {
        if (!writable()) {
            return false;
        }
        int[] pixels = pixels();
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] |= 0xFF000000;
        }
        store(pixels);
        return true;
    }

    /** Swaps the red and blue channel of every pixel (RGBA <-> BGRA). */
    boolean swapColorChannel() {
        if (!writable()) {
            return false;
        }
        int[] pixels = pixels();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF);
        }
        store(pixels);
        return true;
    }

    /** Multiplies the alpha of each pixel by the alpha of the mask pixel at the same place. */
    boolean applyMask(Object mask) {
        if (!(mask instanceof Bitmap) || !writable()) {
            return false;
        }
        Bitmap maskBitmap = (Bitmap) mask;
        int w = Math.min(bitmap.getWidth(), maskBitmap.getWidth());
        int h = Math.min(bitmap.getHeight(), maskBitmap.getHeight());
        int[] pixels = pixels();
        int width = bitmap.getWidth();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * width + x];
                int alpha = Color.alpha(p) * Color.alpha(maskBitmap.getPixel(x, y)) / 255;
                pixels[y * width + x] = (alpha << 24) | (p & 0x00FFFFFF);
            }
        }
        store(pixels);
        return true;
    }

    boolean dumpToFile(String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Copies the region roi (x0, y0, x1, y1; 0 for the whole image) of the buffer source into the
     * top left of target. A target without pixels gets pixels of the region's size first.
     */
    static boolean copy(long source, long target, long roi) {
        ImageBufferStandIn from = of(source);
        ImageBufferStandIn to = of(target);
        if (from == null || to == null || from.bitmap == null) {
            return false;
        }
        int[] r = region(from, roi);
        int w = r[2] - r[0];
        int h = r[3] - r[1];
        if (w <= 0 || h <= 0) {
            return false;
        }
        if (to.bitmap == null && !to.createBuffer(w, h, from.bytesPerPixel)) {
            return false;
        }
        if (!to.writable()) {
            return false;
        }
        w = Math.min(w, to.bitmap.getWidth());
        h = Math.min(h, to.bitmap.getHeight());
        int[] pixels = new int[w * h];
        from.bitmap.getPixels(pixels, 0, w, r[0], r[1], w, h);
        to.bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    /** Gives target its own pixels: a copy of the region roi of source. */
    static boolean createFrom(long target, long source, long roi) {
        ImageBufferStandIn from = of(source);
        ImageBufferStandIn to = of(target);
        if (from == null || to == null || from.bitmap == null) {
            return false;
        }
        int[] r = region(from, roi);
        if (!to.createBuffer(r[2] - r[0], r[3] - r[1], from.bytesPerPixel)) {
            return false;
        }
        to.pixelFormat = from.pixelFormat;
        return copy(source, target, roi);
    }

    private static int[] region(ImageBufferStandIn buffer, long roi) {
        int width = buffer.bitmap.getWidth();
        int height = buffer.bitmap.getHeight();
        if (roi == 0 || NativeHeap.struct(roi) == null) {
            return new int[] {0, 0, width, height};
        }
        int x0 = clamp(NativeHeap.getInt(roi, "x0"), width);
        int y0 = clamp(NativeHeap.getInt(roi, "y0"), height);
        int x1 = clamp(NativeHeap.getInt(roi, "x1"), width);
        int y1 = clamp(NativeHeap.getInt(roi, "y1"), height);
        return new int[] {Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1)};
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private boolean writable() {
        return bitmap != null && !bitmap.isRecycled() && bitmap.isMutable();
    }

    private int[] pixels() {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private void store(int[] pixels) {
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Target gets the source turned to the orientation (swigValue of UIImageOrientation, EXIF
     * order: 1 as it is, 2 mirrored, 3 turned 180, 4 flipped, 5 turned 90 and mirrored, 6 turned
     * 90, 7 turned 270 and mirrored, 8 turned 270).
     */
    static boolean rotateFlip(long source, long target, int orientation) {
        ImageBufferStandIn from = of(source);
        ImageBufferStandIn to = of(target);
        if (from == null || to == null || from.bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 1:
                break;
            case 2:
                matrix.postScale(-1, 1);
                break;
            case 3:
                matrix.postRotate(180);
                break;
            case 4:
                matrix.postScale(1, -1);
                break;
            case 5:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6:
                matrix.postRotate(90);
                break;
            case 7:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            case 8:
                matrix.postRotate(270);
                break;
            default:
                return false;
        }
        Bitmap turned = Bitmap.createBitmap(from.bitmap, 0, 0, from.bitmap.getWidth(), from.bitmap.getHeight(), matrix, true);
        return to.take(turned, from);
    }

    /** Target gets the source scaled to the target's size (or kept at its own size when it has none). */
    static boolean stretch(long source, long target, boolean filter) {
        ImageBufferStandIn from = of(source);
        ImageBufferStandIn to = of(target);
        if (from == null || to == null || from.bitmap == null) {
            return false;
        }
        if (to.bitmap == null) {
            return copy(source, target, 0);
        }
        if (!to.writable()) {
            return false;
        }
        Canvas canvas = new Canvas(to.bitmap);
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(from.bitmap, null, new android.graphics.Rect(0, 0, to.bitmap.getWidth(), to.bitmap.getHeight()), paint);
        return true;
    }

    /** Keeps the pixels of result: copied into an attached bitmap of the same size, else owned. */
    private boolean take(Bitmap result, ImageBufferStandIn source) {
        if (attached) {
            if (!writable() || bitmap.getWidth() != result.getWidth() || bitmap.getHeight() != result.getHeight()) {
                return false;
            }
            int[] pixels = new int[result.getWidth() * result.getHeight()];
            result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
            store(pixels);
            return true;
        }
        release();
        bitmap = result.isMutable() ? result : result.copy(Bitmap.Config.ARGB_8888, true);
        bytesPerPixel = source.bytesPerPixel;
        pixelFormat = source.pixelFormat;
        return true;
    }
}
