/*
 * Gathers bitmap helpers that stand alone, except that isImageFile runs a fileDecoder with a
 * bounds-only decode. fileDecoder returns a Decoder that picks, on each call, between a direct
 * file decode and a content-resolver stream, so callers pass their options once whichever path
 * reads the file. Raw.AndroidBitmap.Format maps Bitmap.Config values to the pixel-format numbers
 * that native code reads.
 */
package com.pf.common.utility;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import com.pf.common.AppContext;

import com.pf.common.io.IO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Bitmap helpers: creation, checks, compression, and decoders of image files. */
public final class Bitmaps {
    private Bitmaps() {
    }

    /** Decodes an image with the given options (bounds only when inJustDecodeBounds is set). */
    public interface Decoder {
        /**
         * Returns null when nothing can be decoded, and also for a bounds-only decode, where only
         * the out fields of options are filled.
         */
        Bitmap decode(Rect outPadding, BitmapFactory.Options options);
    }

    /** The pixel formats of the NDK's AndroidBitmap, as native code reads a raw bitmap. */
    public static final class Raw {
        private Raw() {
        }

        public static final class AndroidBitmap {
            private AndroidBitmap() {
            }

            public enum Format {
                NONE(0),
                RGBA_8888(1),
                RGB_565(4),
                RGBA_4444(7),
                A_8(8);

                public final int nativeValue;

                Format(int nativeValue) {
                    this.nativeValue = nativeValue;
                }

                /**
                 * Null, and any config without an NDK counterpart such as RGBA_F16 or HARDWARE,
                 * give NONE.
                 */
                public static Format fromConfig(Bitmap.Config config) {
                    if (config == null) {
                        return NONE;
                    }
                    switch (config) {
                        case ARGB_8888:
                            return RGBA_8888;
                        case RGB_565:
                            return RGB_565;
                        case ARGB_4444:
                            return RGBA_4444;
                        case ALPHA_8:
                            return A_8;
                        default:
                            return NONE;
                    }
                }
            }
        }
    }

    /**
     * Null, recycled, zero-width or zero-height bitmaps all read false.
     */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static String describe(Bitmap bitmap) {
        if (bitmap == null) {
            return "null";
        }
        return String.format(Locale.US, "Bitmap{%dx%d, %s, recycled=%b, mutable=%b}",
                bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig(), bitmap.isRecycled(), bitmap.isMutable());
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /** The region (x, y, width, height) of source, transformed by m (may be null). */
    public static Bitmap createTransformedBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height, m, filter);
    }

    /** Writes the bitmap and closes the stream. */
    public static boolean compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality, OutputStream out) {
        try {
            return bitmap.compress(format, quality, out);
        } finally {
            // The stream is closed even when compress throws, so the caller must not write to it
            // afterwards.
            IO.closeQuietly(out);
        }
    }

    /** Whether the file's header decodes as an image. */
    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        fileDecoder(path).decode(null, options);
        // A failed decode leaves outWidth and outHeight non-positive, so an unreadable or
        // non-image file reads false.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** Decodes the file, through the content resolver where scoped storage needs it. */
    public static Decoder fileDecoder(final String path) {
        return new Decoder() {
            @Override
            public Bitmap decode(Rect outPadding, BitmapFactory.Options options) {
                // Paths that need no content resolver go straight to decodeFile, which takes no
                // padding, so outPadding stays untouched there.
                if (!AppContext.needsContentResolver(path)) {
                    return BitmapFactory.decodeFile(path, options);
                }
                ContentResolver resolver = AppContext.get().getContentResolver();
                // The path becomes a file Uri and then a content Uri; try-with-resources closes
                // the stream on every exit.
                try (InputStream in = resolver.openInputStream(UriUtils.toContentUri(Uri.fromFile(new File(path))))) {
                    return BitmapFactory.decodeStream(in, outPadding, options);
                } catch (IOException | RuntimeException e) {
                    Log.w("Bitmaps", "decode " + path, e);
                    return null;
                }
            }
        };
    }
}
