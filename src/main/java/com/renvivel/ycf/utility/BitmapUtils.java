/*
 * Converts Android Bitmaps to native ImageBuffers, and decodes images from file paths or from the
 * app's assets. A native copy is made by attaching a buffer to the bitmap, copying it into a new
 * buffer of the same pixel format, then detaching and releasing the attached buffer. saveBitmap
 * writes such a copy, optionally with its color channels swapped, and destroys it afterwards.
 */
package com.renvivel.ycf.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torletro.youcammakeup.jniproxy.ImageBuffer;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public enum BitmapUtils {
    ;

    /**
     * Public, mutable options shared by every decodeFile call, requesting ARGB_8888 output.
     */
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * Returns the result of dumpToFile, or false on any exception. The swap acts on the copy, so
     * the caller's bitmap is unchanged, and the copy is destroyed in every case.
     */
    public static boolean saveBitmap(final Bitmap bitmap, final String fileName, final boolean swapColorChannel) {
        ImageBuffer srcImage = null;
        try {
            srcImage = BitmapUtils.copyNativeBitmap(bitmap);

            if (swapColorChannel) {
                ImageBuffer.swapColorChannel(srcImage);
            }
            return srcImage.dumpToFile(fileName);
        } catch (Exception e) {
            return false;
        } finally {
            if (srcImage != null) {
                srcImage.destroy();
            }
        }
    }

    public static Bitmap decodeFile(final String path) {
        return decodeBitmap(path, decodeOptions);
    }

    public static Bitmap decodeBitmap(final String path, final BitmapFactory.Options opt) {
        if (path == null) {
            return null;
        }

        Bitmap bmp = null;
        try {
            if (path.indexOf("assets://") == 0) {
                InputStream is = new BufferedInputStream(Globals.getInstance().getAssets().open(path.substring(9)));
                try {
                    bmp = BitmapFactory.decodeStream(is, null, opt);
                } finally {
                    is.close();
                }
            } else {
                bmp = BitmapFactory.decodeFile(path, opt);
            }
        } catch (IOException e) {
            Log.e("BitmapUtils", "", e);
        } catch (OutOfMemoryError e) {
            Log.e("BitmapUtils", "", e);

            RestartService.restartApp(Globals.getInstance(), R.string.memory_low_cannot_apply);
        }

        return bmp;
    }

    /**
     * Throws IllegalStateException with a description of the bitmap if attaching fails. A buffer
     * it returns must be given to releaseNativeBitmap.
     */
    public static ImageBuffer attachNativeBitmap(final Bitmap bitmap) {
        final ImageBuffer srcImage = new ImageBuffer();

        if (!srcImage.attachAndroidBitmap(bitmap)) {
            throw new IllegalStateException("Couldn't attach to bitmap. " + Bitmaps.describe(bitmap));
        }

        return srcImage;
    }

    /**
     * The attached buffer is released in finally, whether or not the copy succeeds. The caller
     * owns the returned copy and must free it.
     */
    public static ImageBuffer copyNativeBitmap(final Bitmap bitmap) {
        final ImageBuffer attach = attachNativeBitmap(bitmap);
        try {
            final ImageBuffer newImage = new ImageBuffer(attach.getPixelFormat());
            newImage.createFromImageBuffer(attach, null);
            return newImage;
        } finally {
            releaseNativeBitmap(attach);
        }
    }

    public static void releaseNativeBitmap(final ImageBuffer bitmap) {
        // Detaches from the bitmap before releasing the native buffer.
        bitmap.detachAndroidBitmap();
        bitmap.release();
    }
}
