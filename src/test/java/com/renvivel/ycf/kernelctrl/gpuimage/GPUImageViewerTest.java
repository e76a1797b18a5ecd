/*
 * Checks that ImageViewer's init task registers the edit state of the image it was started for,
 * using that image's own buffer size, even after the viewer has switched to another image. Buffers
 * for two negative ids are placed in the ViewEngine. A blocking task is queued on the viewer's
 * init executor so the first init waits. The viewer is pointed at the first id and then the second
 * before the block is released.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;

/** The viewer's init task registers the edit state of the image it loads. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPUImageViewerTest {

    @Test
    public void initTaskRegistersItsImageWhenTheViewerHasMovedOn() throws InterruptedException {
        // Two photos of the engine's view range: the viewer takes their sizes from the engine's buffers.
        ViewEngine.getInstance().setImageBuffer(-720L, new ImageBufferWrapper(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        // The two sizes differ, 80 by 60 and 40 by 90, so the registered state shows which buffer
        // was used.
        ViewEngine.getInstance().setImageBuffer(-721L, new ImageBufferWrapper(Bitmap.createBitmap(40, 90, Bitmap.Config.ARGB_8888)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewer viewer = new ImageViewer(activity, null);
        // The init task of the first photo waits behind this one until the viewer shows the second photo.
        final CountDownLatch shown = new CountDownLatch(1);
        // Returning null makes the lambda a Callable, which lets the checked InterruptedException
        // from await pass through.
        viewer.mInitExecutor.submit(() -> {
            shown.await();
            return null;
        });
        viewer.setImageId(-720L);
        // The viewer is attached and the looper idled while -720 is still its image.
        activity.setContentView(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        // The id changes before the latch opens, so the first init task runs while the viewer
        // already shows -721.
        viewer.setImageId(-721L);
        shown.countDown();

        StatusManager manager = StatusManager.getInstance();
        // Stops as soon as either id has state, after at most 100 polls of 50 ms, about 5 s of
        // real time.
        for (int i = 0; i < 100 && !manager.hasEditState(-720L) && !manager.hasEditState(-721L); i++) {
            Thread.sleep(50);
        }
        assertTrue("the first photo was not registered", manager.hasEditState(-720L));
        ImageState state = manager.getImageState(-720L);
        assertEquals(-720L, state.imageId);
        // 80 by 60 comes from the -720 buffer; a state built from the -721 buffer would read 40 by
        // 90.
        assertEquals(80, (int) state.width);
        assertEquals(60, (int) state.height);
        assertFalse("the second photo was registered with the first one's buffer", manager.hasEditState(-721L));
    }
}
