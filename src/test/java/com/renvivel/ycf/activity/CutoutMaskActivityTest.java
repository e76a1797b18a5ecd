package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The cutout screen paints its mask in the brush engine (a stand-in here): the live preview shows the dot under the finger, a stroke makes it appliable, undo takes it back. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutMaskActivityTest {

    @Test
    public void strokePaintsTheMaskAndUndoTakesItBack() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // An id of the engine's view range: the viewer takes its size from the engine's buffer.
        ViewEngine.getInstance().setImageBuffer(-700L, new ImageBufferWrapper(photo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutoutMaskActivity.class)
                .putExtra(CutoutCropActivity.EXTRA_IMAGE_ID, -700L);

        ActivityController<CutoutMaskActivity> controller = Robolectric.buildActivity(CutoutMaskActivity.class, intent).setup();
        CutoutMaskActivity activity = controller.get();
        // The viewer loads and renders the photo in the background and takes touches once it shows it, as a user waits.
        GPUImageViewer viewer = activity.findViewById(R.id.gpuImageViewer);
        for (int i = 0; i < 300 && !(viewer.isImageReady() && viewer.isEnabled()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the viewer shows no photo", viewer.isImageReady() && viewer.isEnabled());
        View apply = activity.findViewById(R.id.toolBarApplyBtn);
        View undo = activity.findViewById(R.id.undoBtn);
        assertFalse("nothing painted yet", apply.isEnabled());

        float x = viewer.getWidth() / 2f;
        float y = viewer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The finger rests on the middle of the photo: the live preview's mask has a dot there, not at a corner.
        Bitmap preview = ReflectionHelpers.getField(activity, "maskBitmap");
        assertTrue("no dot under the finger", Color.alpha(preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2)) > 0);
        assertEquals("a dot at the corner", 0, Color.alpha(preview.getPixel(0, 0)));
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + 20, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the stroke painted no mask", apply.isEnabled());
        assertTrue(undo.isEnabled());

        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("undo left the mask painted", apply.isEnabled());
        controller.pause().stop().destroy();
    }
}
