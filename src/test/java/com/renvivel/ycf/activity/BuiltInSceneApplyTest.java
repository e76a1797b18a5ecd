/*
 * Starts the splash screen once so the first-start work runs, then opens a photo in the editor,
 * applies the scene from SceneActivity and saves from the editor. The saved bitmap is judged with
 * EditPhotoTest.offPhoto: a value under 40 at the centre is taken as the photo, and over 60 near
 * the corner as the scene's art. Edit state is cleared after the test.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** Scene job with a built-in scene (copied at the first start): from the editor's Scene button the photo is laid into the scene, applied, and saved with the photo inside the scene's art. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuiltInSceneApplyTest {
    /**
     * Clears the shared StatusManager and ViewEngine state so this test's session does not reach
     * later tests.
     */
    @After
    public void closeSessions() {
        StatusManager.getInstance().clearEditStates();
        ViewEngine.getInstance().reset();
    }

    @Test
    public void builtInSceneIsSavedWithThePhotoInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Polls up to 300 rounds (100 ms of looper time and 30 ms of real sleep each) until the
        // splash starts an activity for result, taken as the end of its first-start work; it does
        // not fail on timeout.
        for (int i = 0; i < 300 && splash.getNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        long photo = EditPhotoTest.addPhoto(app, "scene.jpg");
        EditViewActivity editor = EditPhotoTest.pickAndEdit(app, photo);

        editor.findViewById(R.id.bottomToolBarSceneBtn).performClick();
        SceneActivity scene = Robolectric.buildActivity(SceneActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        EditPhotoTest.settle();
        scene.findViewById(R.id.toolBarApplyBtn).performClick();
        // Apply finishes the scene page asynchronously; up to 300 idle rounds wait for it before
        // the assertion.
        for (int i = 0; i < 300 && !scene.isFinishing(); i++) {
            CollageViewActivityTest.idle();
        }
        assertTrue("the scene was not applied", scene.isFinishing());
        // The photo's image state must record the scene panel as its last panel.
        assertEquals(StatusManager.Panel.PANEL_SCENE, StatusManager.getInstance().getImageState(photo).getPanel());

        Bitmap saved = EditPhotoTest.saveEdited(editor);
        assertTrue("the photo is not in the saved scene", EditPhotoTest.offPhoto(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) < 40);
        // Pixel (2, 2) lies near the top-left corner, where the scene's art is expected rather
        // than the photo.
        assertTrue("the scene's art is not in the saved scene", EditPhotoTest.offPhoto(saved.getPixel(2, 2)) > 60);
    }
}
