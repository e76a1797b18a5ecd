package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** After a recording from the camera, the result screen lays its video out at the recording's aspect. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraVideoAspectTest {

    /** Records about 3 s with the front camera's image at orientation degrees; the result screen's video box. */
    private static View resultPreview(int orientation) throws Exception {
        ActivityController<FunCamActivity> controller = CameraVideoRecordingTest.recordAbout3s(orientation);
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        FunPlayActivity play = Robolectric.buildActivity(FunPlayActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        controller.stop().destroy();
        return play.findViewById(R.id.previewContainer);
    }

    @Test
    public void resultScreenShowsRecordingAtItsAspect() throws Exception {
        View preview = resultPreview(270);
        // the camera's 640x480 frames, recorded as they come
        assertEquals(preview.getWidth() * 480 / 640, preview.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void turnedRecordingShowsAtItsTurnedAspect() throws Exception {
        // an image that lies as the device: the camera turns its recording by 90 degrees
        View preview = resultPreview(0);
        assertEquals(preview.getWidth() * 640 / 480, preview.getHeight());
    }
}
