/*
 * Copies a bitmap into a new bitmap of the given config by drawing it through a canvas with an
 * anti-aliased, filtering paint. With force2x, odd dimensions are first rounded up to even ones.
 */
package com.pf.common.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils2
{
    @SuppressWarnings("SameParameterValue")
    public static Bitmap copyBitmap(Bitmap bmp, Bitmap.Config config, boolean force2x)
    {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        if (force2x)
        {
            // With force2x, a 5x3 source gives a 6x4 target. The destination rect spans the whole
            // target, so the image is scaled to fill it rather than leaving an empty edge.
            if (width % 2 == 1)
                width++;
            if (height % 2 == 1)
                height++;
        }

        Bitmap ret = Bitmaps.createBitmap(width, height, config);
        Canvas c = new Canvas(ret);
        c.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, ret.getWidth(), ret.getHeight()), newPaint());
        return ret;
    }

    public static Paint newPaint()
    {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
