package com.renvivel.ycf.kernelctrl;

import android.graphics.Bitmap;

import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.pf.common.utility.Log;

/**
 * Image Buffer wrapper
 */
public final class ImageBufferWrapperHelper
{
    private static final String LOG = "ImageBufferWrapperHelper";

    /**
     * Returns null on any exception. With dispose true, the image is destroyed in every case,
     * including after a failure.
     */
    public static Bitmap createBitmapFromImage(ImageBufferWrapper image, boolean dispose)
    {

        Bitmap bitmap = null;
        try {
            // Width and height are cast to int, so fractional sizes are truncated.
            bitmap = BitmapUtils2.createBitmap((int) image.getWidth(), (int) image.getHeight(), Bitmap.Config.ARGB_8888);
            image.copyToBitmap(bitmap);

        } catch (Exception e) {
            Log.i(LOG, "[ImageBufferWrapperHelper]" + "createBitmapFromImage: " + e.toString());
            bitmap = null;
        } finally {
            if (dispose) {
                image.destroy();
            }
        }

        return bitmap;
    }

    /**
     * Get current bitmap.
     *
     * @return
     * <li> The bitmap of current image
     * <li> {@code null} if failed
     */
    public static Bitmap getCurrentBitmap()
    {
        return getBitmapFromViewEngine(StatusManager.getInstance().getCurrentImageId());
    }

    /**
     * Get bitmap with specified image id.
     *
     * @param imageId
     * the specified image id.
     *
     * @return
     * <li> The bitmap of the image.
     * <li> {@code null} if failed
     *
     */
    public static Bitmap getBitmapFromViewEngine(long imageId)
    {
        Bitmap bitmap = null;
        try {
            // Fetched at scale 1.0 and destroyed after copying, so the caller holds only the
            // returned bitmap.
            bitmap = createBitmapFromImage(ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null), true);
        } catch (Exception e) {
            Log.i(LOG, "[ImageBufferWrapperHelper]" + "getBitmapFromViewEngine: " + e.toString());
        }
        return bitmap;
    }
}
