/*
 * Checks ImageBuffer attachment and ObsoleteImageCodec.rotateFlip on Android bitmaps under
 * Robolectric's native graphics mode, where setPixel and getPixel work on real pixel data.
 */
package com.torletro.youcammakeup.jniproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvivel.ycf.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The image buffer of the engine, as the build runs it in plain Java. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBufferStandInTest {

    @Test
    public void rotate90AndFlipHorizontalTransposes() {
        // A 2x1 row of red then blue, turned a quarter and flipped horizontally, becomes a 1x2
        // column with red on top and blue below: a transpose, pixel (x, y) going to (y, x).
        Bitmap row = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        row.setPixel(0, 0, Color.RED);
        row.setPixel(1, 0, Color.BLUE);
        ImageBuffer source = new ImageBuffer();
        assertTrue(source.attachAndroidBitmap(row));
        Bitmap column = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
        ImageBuffer target = new ImageBuffer();
        // Both bitmaps must attach; the result is written into column, so its pixels are read
        // directly afterward.
        assertTrue(target.attachAndroidBitmap(column));

        assertTrue(new ObsoleteImageCodec().rotateFlip(source, target, UIImageOrientation.ImageRotate90AndFlipHorizontal));
        assertEquals(Color.RED, column.getPixel(0, 0));
        assertEquals(Color.BLUE, column.getPixel(0, 1));
    }
}
