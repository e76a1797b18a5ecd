package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;

/** The fun camera screen opens: its controls are shown and, once the preview surface exists, the front camera (the default) is opened. */
@RunWith(AppTestRunner.class)
public class FunCamActivityTest {

    @Test
    public void cameraScreenShowsControlsAndOpensTheCamera() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        PreferenceHelper.markRunGpuBenchmark();

        ActivityController<FunCamActivity> controller = Robolectric.buildActivity(FunCamActivity.class).setup();
        FunCamActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraFacingButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingPageButton).getVisibility());

        SurfaceView cameraView = activity.findViewById(R.id.cameraGLSurfaceView);
        SurfaceHolder holder = cameraView.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        for (int i = 0; i < 100 && ShadowCamera.getLastOpenedCameraId() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("the front (selfie) camera, the default, was not opened", 1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
