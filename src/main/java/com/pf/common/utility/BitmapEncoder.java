package com.pf.common.utility;

import android.graphics.Bitmap;

import com.pf.common.AppInitializer;
import com.pf.common.io.IO;
import com.pf.common.objects.ObjectHelper;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.util.Map;

/**
 * The static initializer runs once when the class loads, before any native method below can be
 * called.
 */
final class BitmapEncoder {
    static {
        AppInitializer.initialize();
    }

    public enum Format {
        /**
         * The native code receives the platform CompressFormat ordinal, so this value depends on
         * the order of that enum.
         */
        JPEG(Bitmap.CompressFormat.JPEG.ordinal())
        ;

        private final int nativeInt;

        Format(final int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public boolean isSupported() {
            try {
                // Any failure, including a missing native method, reports the format as
                // unsupported instead of throwing.
                return isFormatSupported(nativeInt);
            } catch (Throwable cause) {
                return false;
            }
        }
    }

    /**
     * Write a bitmap out.
     * @param bitmap the bitmap
     * @param format the out put format
     * @param quality the quality
     * @param out the output stream
     * @param metadata the meta data
     */
    public static void encode(final Bitmap bitmap, Format format, final int quality, final OutputStream out, final Map<String, ?> metadata) {
        // All argument checks happen in encodeToChannel.
        encodeToChannel(bitmap, format, quality, IO.toChannel(out), metadata);
    }

    /**
     * Write a bitmap out.
     * @param bitmap the bitmap
     * @param format the out put format
     * @param quality the quality
     * @param outputChannel the output channel
     * @param metadata the meta data
     */
    public static void encodeToChannel(final Bitmap bitmap, final Format format, final int quality, final WritableByteChannel outputChannel, final Map<String, ?> metadata) {
        // Checks run before the native call. Both 0 and 100 are accepted.
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be in [0, 100], but is was " + quality);
        }
        ObjectHelper.checkNotNullWithMessage(bitmap, "bitmap == null");
        // A null format throws NullPointerException here.
        final int intFormat = format.nativeInt;
        ObjectHelper.checkNotNullWithMessage(outputChannel, "outputChannel == null");
        nCompress(bitmap, intFormat, quality, outputChannel, metadata);
    }

    private static native boolean isFormatSupported(final int format);

    private static native void nCompress(final Bitmap bit, final int format, final int quality, final WritableByteChannel channel, final Map<String, ?> metadata);
}
