/*
 * A Robolectric test records a short video on the camera screen and then saves it from the result
 * screen. recordAbout3s prepares mounted storage, permissions, MediaProvider35 and a front and a
 * back camera, then builds FunCamActivity. It waits through openedCamera until the controller's
 * camera has a preview callback, switches to video mode, records, feeds frames and presses pause.
 * It is public and static so that CameraVideoAspectTest reuses it. The test then reads the started
 * result intent, checks the recorded file against its save info, pauses the camera screen and
 * saves through FunPlayActivity into the media store.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.masteraccess.Exporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A video from the camera's own screen: video mode, record, about 3 s of NV21 frames fed through the camera, pause.
 * The result screen gets the recorded file, encoded and written (not empty), the camera's pause leaves it, and Save
 * puts it into the gallery.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraVideoRecordingTest {

    /**
     * Reads the controller's private camera field by name and polls up to 200 times, each with 20
     * ms of looper time and 20 ms of real sleep, until the camera is set and its shadow holds a
     * preview callback. If time runs out it returns whatever the field holds, possibly null.
     */
    private static Camera openedCamera(Object ctrl) throws InterruptedException {
        Camera camera;
        for (int i = 0; i < 200 && ((camera = ReflectionHelpers.getField(ctrl, "camera")) == null
                || ReflectionHelpers.getField(shadowOf(camera), "previewCallback") == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return ReflectionHelpers.getField(ctrl, "camera");
    }

    /** As recordAbout3s(int) with the front camera's image at 270 degrees, as a phone's usually is. */
    public static ActivityController<FunCamActivity> recordAbout3s() throws Exception {
        return recordAbout3s(270);
    }

    /**
     * Opens the (front) camera, whose image lies orientation degrees against the device, records about 3 s of 640x480
     * NV21 frames (a grey ramp) in video mode and pauses; the camera has then started its result screen.
     */
    public static ActivityController<FunCamActivity> recordAbout3s(int orientation) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(CameraResultSaveTest.MediaProvider35.class).create(MediaStore.AUTHORITY);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = orientation;
        // Camera id 1 is the front camera with the given orientation; id 0 is the back camera with
        // the default orientation of zero.
        ShadowCamera.addCameraInfo(1, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        PreferenceHelper.markRunGpuBenchmark();

        ActivityController<FunCamActivity> controller = Robolectric.buildActivity(FunCamActivity.class).setup();
        FunCamActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        FunCamActivityTest.createSurfaceAndAgree(activity);
        Object ctrl = ReflectionHelpers.getField(activity, "funCamCtrl");
        assertNotNull("the camera was not opened", openedCamera(ctrl));

        activity.findViewById(R.id.videoRecModeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is fetched again after the mode switch instead of reusing the earlier one,
        // and the wait repeats until it has a preview callback.
        Camera camera = openedCamera(ctrl);
        assertTrue(activity.findViewById(R.id.videoRecBtn).isShown());
        activity.findViewById(R.id.videoRecBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 640x480 NV21 frames, a grey ramp, for about 3 s
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        // NV21 holds a full luma plane plus half as many interleaved chroma bytes: 640 x 480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Luma bytes rise from 0 at the left edge by 255 * column / width across each row, so
            // column 320 gets 127; every chroma byte is 128.
            frame[i] = (byte) (i < size.width * size.height ? i % size.width * 255 / size.width : 128);
        }
        for (int i = 0; i < 30; i++) {
            // Each callback gets its own copy, so code that keeps or changes a frame cannot alter
            // later ones. Thirty frames with 100 ms of looper time and 100 ms of real sleep each
            // make about 3 s.
            shadowOf(camera).invokePreviewCallback(frame.clone());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Drains every intent started so far, so the next getNextStartedActivity a caller makes
        // returns what pause starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before the recording
        }
        // performClick would call the listener even on a disabled button, so the enabled state is
        // checked on its own before the click.
        assertTrue("pause stays off after 3 s", activity.findViewById(R.id.videoRecPauseBtn).isEnabled());
        activity.findViewById(R.id.videoRecPauseBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void recordedVideoHoldsItsFramesAndIsSaved() throws Exception {
        ActivityController<FunCamActivity> controller = recordAbout3s();
        FunCamActivity activity = controller.get();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no result screen was started", result);
        assertEquals(FunPlayActivity.class.getName(), result.getComponent().getClassName());
        Exporter.VideoSaveInfo info = result.getParcelableExtra("INTENT_VIDEO_SAVE_INFO");
        File recording = new File(info.path);
        // More than 10000 bytes shows that frames were encoded and written, and the save info's
        // size must match the file's length.
        assertTrue("the recording is empty", recording.length() > 10_000);
        assertEquals(recording.length(), info.size);
        byte[] video = Files.readAllBytes(recording.toPath());
        // The recording's bytes are read before the camera screen pauses and compared after, so a
        // pause that rewrites, truncates or deletes the file fails.
        controller.pause();
        assertArrayEquals("the camera's pause changed or deleted the recording", video,
                Files.readAllBytes(recording.toPath()));

        FunPlayActivity play = Robolectric.buildActivity(FunPlayActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.findViewById(R.id.saveButton).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The query has no filter, so the first video row is checked; its file must hold the same
        // bytes as the recording.
        try (Cursor c = play.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue("nothing was added to the gallery", c.moveToFirst());
            assertArrayEquals("the gallery's file is not the recording", video,
                    Files.readAllBytes(new File(c.getString(0)).toPath()));
        }
        // Stops and destroys the camera screen once the save has been checked.
        controller.stop().destroy();
    }
}
