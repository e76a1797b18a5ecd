package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A US user's first camera asks for consent and waits for it: Cancel closes the app, a touch on Agree opens the camera,
 * whose buttons then work.
 * The fun camera screen opens: its controls are shown and, once the preview surface exists, the front camera (the
 * default) is opened. A photo: NV21 preview frames fed through the camera, a click on the capture button; the result
 * screen is started with the photo, made from those frames (their colour), as its image. The camera refused: the
 * refusal dialog's Settings leads to the app's settings page, whose return decides.
 */
@RunWith(AppTestRunner.class)
public class FunCamActivityTest {

    /** Storage, the camera's permissions, a back camera (0) and a front camera (1); the GPU benchmark counts as run. */
    private static void prepareCamera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // else a no-storage dialog comes on top
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        PreferenceHelper.markRunGpuBenchmark();
    }

    private static void awaitFrontCamera() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowCamera.getLastOpenedCameraId() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The preview surface comes, as the screen's layout brings it. */
    private static void createSurface(Activity activity) {
        SurfaceView cameraView = activity.findViewById(R.id.cameraGLSurfaceView);
        SurfaceHolder holder = cameraView.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The preview surface comes under the first camera's consent question (a US user's), then Agree opens the camera (once agreed, no question comes). */
    public static void createSurfaceAndAgree(Activity activity) {
        createSurface(activity);
        Dialog question = ShadowDialog.getLatestDialog();
        if (question != null && question.isShowing()) {
            question.findViewById(R.id.alertDialog_buttonPositive).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch on the middle of view, through the window whose root is root. */
    public static void touch(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(root, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A touch at the point (x, y) of the window whose root is root. */
    public static void touch(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 4 s for a camera other than before to be open and the camera's buttons to take a touch again. */
    private static Camera awaitCamera(FunCamActivity activity, Camera before) throws InterruptedException {
        Object ctrl = ReflectionHelpers.getField(activity, "funCamCtrl");
        View facing = activity.findViewById(R.id.cameraFacingButton);
        Camera camera = null;
        for (int i = 0; i < 200 && ((camera = ReflectionHelpers.getField(ctrl, "camera")) == null || camera == before
                || !facing.isClickable()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // past the buttons' click throttle
        return camera;
    }

    /**
     * A US user (Robolectric's locale) is asked for consent over the first camera, whose surface is there: Cancel
     * closes the app; a touch on Agree opens the camera, whose buttons then take a touch (Video, Switch).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void consentDialogHoldsTheFirstCameraUntilATouchOnAgree() throws InterruptedException {
        prepareCamera();
        ActivityController<FunCamActivity> cancelled = Robolectric.buildActivity(FunCamActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonNegative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Cancel left the app open", cancelled.get().isFinishing());
        cancelled.pause().stop().destroy();

        ActivityController<FunCamActivity> controller = Robolectric.buildActivity(FunCamActivity.class).setup();
        FunCamActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        createSurface(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no consent dialog", dialog != null && dialog.isShowing());
        View agree = dialog.findViewById(R.id.alertDialog_buttonPositive);
        assertTrue("Agree has no width", agree.getWidth() > 0);
        touch(dialog.getWindow().getDecorView(), agree);
        assertFalse("the dialog stays", dialog.isShowing());
        Camera camera = awaitCamera(activity, null);
        assertEquals("the camera was not opened", 1, ShadowCamera.getLastOpenedCameraId());

        View root = activity.getWindow().getDecorView();
        View video = activity.findViewById(R.id.videoRecModeBtn);
        touch(root, video);
        assertTrue("Video did not switch to video mode", video.isActivated());
        camera = awaitCamera(activity, camera);
        touch(root, activity.findViewById(R.id.cameraFacingButton));
        awaitCamera(activity, camera);
        assertEquals("Switch did not switch to the back camera", 0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * The camera refused: Settings in the refusal dialog leaves the user on the app's settings page; its return
     * without the permission brings the dialog again, with it the camera screen.
     */
    @Test
    public void refusedCameraLeadsToTheSettingsPageWhoseReturnDecides() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FunCamActivity camera = Robolectric.buildActivity(FunCamActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(camera).getNextStartedActivity();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity screen = shadowOf(permission);
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        for (boolean granted : new boolean[] {false, true}) {
            AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(refusal.isShowing());
            screen.clearNextStartedActivities(); // the system's question
            refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent settings = screen.getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertNull("a screen was started over the settings page", screen.getNextStartedActivity());
            assertFalse(permission.isFinishing());
            if (granted) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            }
            screen.receiveResult(settings, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(granted, permission.isFinishing());
        }
        assertEquals(FunCamActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
    }

    /** The back key, pressed and let go on the screen. */
    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The camera's Photos opens the photo picker in the camera's place: Back on a photo grid steps to the album list,
     * Back there (the back key, the top bar's back, which says Back) shows the camera again instead of closing the app.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosPickerBackShowsTheCameraAgain() throws Exception {
        prepareCamera();
        EditPhotoTest.addPhoto(RuntimeEnvironment.getApplication(), "back.jpg");
        StatusManager.getInstance().setSelectedId(-1); // the picker was last left on its album list
        ActivityController<FunCamActivity> controller = Robolectric.buildActivity(FunCamActivity.class).setup();
        FunCamActivity camera = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        createSurfaceAndAgree(camera);
        awaitCamera(camera, null);
        while (shadowOf(camera).getNextStartedActivity() != null) {
            // screens started before the touch (the first-run splash)
        }
        touch(camera.getWindow().getDecorView(), camera.findViewById(R.id.photoPickerButton));
        Intent photos = shadowOf(camera).getNextStartedActivity();
        assertEquals(LibraryPickerActivity.class.getName(), photos.getComponent().getClassName());
        assertTrue("the camera stays under the picker", camera.isFinishing());
        controller.pause().stop().destroy();

        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, photos).setup().get();
        EditPhotoTest.settle();
        AdapterView<?> albums = picker.findViewById(R.id.AlbumView);
        albums.performItemClick(albums.getChildAt(0), 0, albums.getItemIdAtPosition(0));
        EditPhotoTest.settle();
        assertTrue("the album's photos do not show", picker.findViewById(R.id.PhotoView).isShown());
        pressBack(picker);
        assertTrue("Back on the photos did not show the albums", albums.isShown());
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
        pressBack(picker);
        assertTrue(picker.isFinishing());
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertNotNull("Back on the albums closed the app", back);
        assertEquals(FunCamActivity.class.getName(), back.getComponent().getClassName());

        LibraryPickerActivity again = Robolectric.buildActivity(LibraryPickerActivity.class, photos).setup().get();
        EditPhotoTest.settle();
        View shown = again.findViewById(R.id.zoomTopToolBarBackCameraContainer);
        ArrayList<View> words = new ArrayList<>();
        ((View) shown.getParent()).findViewsWithText(words, again.getString(R.string.camera_btn_back), View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the top bar's back says no Back", words.size() == 1 && words.get(0).isShown());
        touch(again.getWindow().getDecorView(), shown);
        back = shadowOf(again).getNextStartedActivity();
        assertNotNull("the top bar's back on the albums closed the app", back);
        assertEquals(FunCamActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraScreenOpensTheCameraAndTakesAPhotoFromItsFrames() throws InterruptedException {
        prepareCamera();

        ActivityController<FunCamActivity> controller = Robolectric.buildActivity(FunCamActivity.class).setup();
        FunCamActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraFacingButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingPageButton).getVisibility());

        createSurfaceAndAgree(activity);
        awaitFrontCamera();
        assertEquals("the front (selfie) camera, the default, was not opened", 1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.isFinishing());
        Object ctrl = ReflectionHelpers.getField(activity, "funCamCtrl");
        Camera camera;
        for (int i = 0; i < 100 && ((camera = ReflectionHelpers.getField(ctrl, "camera")) == null
                || ReflectionHelpers.getField(shadowOf(camera), "previewCallback") == null); i++) {
            Thread.sleep(20);
        }
        camera = ReflectionHelpers.getField(ctrl, "camera");

        // orange NV21 frames (Y 150, U 60, V 200) at the preview size the screen asked for
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 150);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = (byte) 200;
            frame[i + 1] = (byte) 60;
        }
        for (int i = 0; i < 3; i++) {
            shadowOf(camera).invokePreviewCallback(frame.clone());
        }
        shadowOf(Looper.getMainLooper()).idle();

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before the capture (the first-run splash)
        }
        activity.findViewById(R.id.focusCircleView).performClick();
        Intent result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            result = shadowOf(activity).getNextStartedActivity();
            if (result == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("no result screen was started", result);
        assertEquals(FunGifActivity.class.getName(), result.getComponent().getClassName());

        RenderResult photo = ViewEngine.getInstance().getImageBuffer(-7L, 1.0, null);
        assertNotNull("the result screen has no photo", photo);
        Bitmap bitmap = photo.getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // BT.601: Y 150, U 60, V 200 is about (255, 124, 19)
        assertEquals(255, Color.red(pixel), 12);
        assertEquals(124, Color.green(pixel), 12);
        assertEquals(19, Color.blue(pixel), 12);
        controller.pause().stop().destroy();
    }
}
