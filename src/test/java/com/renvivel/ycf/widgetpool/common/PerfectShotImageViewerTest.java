/*
 * Hands PerfectShotImageViewer source data with image id 1 and two empty lists, then feeds an 8x8
 * green bitmap to processBitmap and waits for the render callback. The wait loop sleeps and then
 * runs pending main-looper tasks, so work finished on another thread can post its result back. It
 * gives up after 100 rounds of 20 ms, about two seconds.
 */
package com.renvivel.ycf.widgetpool.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.renvivel.ycf.kernelctrl.VenusHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The perfect-shot viewer processes a shot with its face data and shows the result, then tells its render callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerfectShotImageViewerTest {

    @Test
    public void processedShotIsShownAndReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PerfectShotImageViewer viewer = new PerfectShotImageViewer(activity, null);
        activity.setContentView(viewer);
        boolean[] rendered = {false};
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        viewer.setRenderCallback(() -> rendered[0] = true);
        viewer.setSourceData(new VenusHelper.SourceDataWrapper(1L, new ArrayList<>(), new ArrayList<>()));
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        viewer.processBitmap(shot);
        for (int i = 0; i < 100 && !rendered[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the render callback heard nothing", rendered[0]);
        // With empty lists in the source data, the centre pixel of the shown bitmap must still be
        // the shot's green.
        assertEquals(Color.GREEN, ((BitmapDrawable) viewer.getDrawable()).getBitmap().getPixel(4, 4));
    }
}
