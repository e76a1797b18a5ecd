/*
 * Exercises the VenusHelper singleton with native graphics. Face tracking must init and then
 * release. Beautify is then started on a 40 by 30 bitmap of one flat colour, and skin smoothing
 * runs at strength 60. Each result comes through a callback that records true on success and false
 * on cancel or error. The output buffer's centre pixel must still hold the input colour.
 */
package com.renvivel.ycf.kernelctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The face engine behind VenusHelper (a stand-in here) runs the camera's face tracking and the beautify effects. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenusHelperTest {

    @Test
    public void faceTrackingAndSkinSmoothRunOnTheEngine() throws InterruptedException {
        VenusHelper venus = VenusHelper.getInstance();
        assertTrue(venus.initFaceTracking());
        assertTrue(venus.releaseFaceTracking());

        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A single flat colour makes any change the engine applies show up at any pixel checked
        // later.
        photo.eraseColor(Color.rgb(200, 150, 120));
        RenderResult source = new RenderResult();
        source.initFromBitmap(photo);
        ImageViewer viewer = new ImageViewer(RuntimeEnvironment.getApplication(), null);
        viewer.imageInfo.imageType = -1;
        AtomicReference<Boolean> started = new AtomicReference<>();
        venus.initBeautify(source, viewer, result(started));
        // initBeautify has already reported by the time it returns, so its result is checked
        // without waiting.
        assertEquals(Boolean.TRUE, started.get());

        AtomicReference<Boolean> smoothed = new AtomicReference<>();
        // Skin smoothing reports later, so the loop below advances the main looper up to 100 times
        // by 50 ms until the callback sets a value.
        venus.applySkinSmooth(60, result(smoothed));
        for (int i = 0; i < 100 && smoothed.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // (20, 15) is the centre of the 40 by 30 photo.
        assertEquals(Boolean.TRUE, smoothed.get());
        // the engine finds no face: the result is the photo as it was
        assertEquals(Color.rgb(200, 150, 120), venus.getDstImageBuffer().getBitmap().getPixel(20, 15));
    }

    /**
     * Maps the three callback outcomes onto one reference: the delivered value on result, and
     * false on cancel or error. A null reference therefore means the callback has not been called
     * yet.
     */
    private static VenusHelper.ResultCallback<Boolean> result(AtomicReference<Boolean> into) {
        return new VenusHelper.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                into.set(value);
            }

            @Override
            public void onCancel() {
                into.set(false);
            }

            @Override
            public void onError(Exception e) {
                into.set(false);
            }
        };
    }
}
