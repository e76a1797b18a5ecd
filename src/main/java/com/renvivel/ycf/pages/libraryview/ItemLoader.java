package com.renvivel.ycf.pages.libraryview;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.jniproxy.DecodeCanceller;
import com.renvivel.ycf.database.ThumbKind;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils2;

/**
 * Loads the thumbnail of one library image (a photo, or an album's cover) through the view engine.
 * cancel() stops a decode in flight.
 */
public class ItemLoader
{
    /**
     * Longer side of a grid thumbnail, in pixels.
     */
    static final long THUMB_SIZE = 256;

    private final long imageId;
    private final DecodeCanceller canceller = new DecodeCanceller();

    public ItemLoader(long imageId)
    {
        this.imageId = imageId;
    }

    public long getImageId()
    {
        return imageId;
    }

    /**
     * The thumbnail, or null when the image cannot be read. Runs off the main thread.
     */
    public Bitmap load()
    {
        final RenderResult buffer = ViewEngine.getInstance().getTinyThumbBuffer(imageId, canceller, THUMB_SIZE, ThumbKind.LARGE);
        if (buffer == null)
        {
            return null;
        }
        try
        {
            final Bitmap bitmap = BitmapUtils2.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
            return buffer.copyToBitmap(bitmap) ? bitmap : null;
        }
        finally
        {
            buffer.release();
        }
    }

    public void cancel()
    {
        canceller.cancel();
    }
}
