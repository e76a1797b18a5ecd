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
import org.robolectric.annotation.GraphicsMode;

/** After a recording from the camera, the result screen lays its video out at the recording's aspect. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraVideoAspectTest {

    @Test
    public void resultScreenShowsRecordingAtItsAspect() throws Exception {
        ActivityController<FunCamActivity> controller = CameraVideoRecordingTest.recordAbout3s();
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        FunPlayActivity play = Robolectric.buildActivity(FunPlayActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View preview = play.findViewById(R.id.previewContainer);
        // the camera's 640x480 frames, recorded as they come
        assertEquals(preview.getWidth() * 480 / 640, preview.getHeight());
        controller.stop().destroy();
    }
}
