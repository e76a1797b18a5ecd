/*
 * Crops a 2x1 photo, red on the left and blue on the right, down to its right pixel with cropFrom.
 * It then copies the crop into a fresh ImageBufferWrapper with copyFrom and checks that the copy
 * holds a bitmap one pixel wide and blue.
 */
package com.renvivel.ycf.kernelctrl.viewengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.youcammakeup.jniproxy.ImageRoi;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The view engine's image buffers: crops and copies keep their pixels. */
@RunWith(AppTestRunner.class)
public class ImageBufferWrapperTest {

    @Test
    public void copyOfACropKeepsTheCroppedPixels() {
        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        photo.setPixel(0, 0, Color.RED);
        photo.setPixel(1, 0, Color.BLUE);
        ImageBufferWrapper crop = new ImageBufferWrapper();
        // The region spans x 1 to 2 and y 0 to 1, which leaves only the blue pixel. The width of 1
        // checked below bears this out.
        crop.cropFrom(new ImageBufferWrapper(photo), new ImageRoi(1, 0, 2, 1));
        ImageBufferWrapper copy = new ImageBufferWrapper();

        copy.copyFrom(crop);
        assertNotNull("the copy of the crop is empty", copy.getBitmap());
        assertEquals(1, copy.getBitmap().getWidth());
        assertEquals(Color.BLUE, copy.getBitmap().getPixel(0, 0));
    }
}
