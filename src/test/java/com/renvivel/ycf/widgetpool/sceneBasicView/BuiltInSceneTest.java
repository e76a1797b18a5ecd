package com.renvivel.ycf.widgetpool.sceneBasicView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The first start copies the built-in scenes from the assets; the scene panel's catalog lists them, each with its thumbnail. */
@RunWith(AppTestRunner.class)
public class BuiltInSceneTest {

    @Test
    public void firstStartCopiesTheBuiltInScenesThatTheScenePanelLists() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        for (int i = 0; i < 300 && splash.getNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }

        // The repository reads its catalog once, when the process first makes it: made by an earlier test of this
        // JVM, it read the catalog before these scenes were copied, so it reads it again as a new process would.
        SceneTemplateRepository repository = SceneTemplateRepository.getInstance();
        Method load = SceneTemplateRepository.class.getDeclaredMethod("loadTemplates");
        load.setAccessible(true);
        load.invoke(repository);
        List<String> names = new ArrayList<>();
        for (SceneTemplateRepository.SceneItem item : repository.getItems()) {
            names.add(item.template.getName());
            assertNotNull("no thumbnail for " + item.template.getName(), item.template.getThumbnail(32));
        }
        assertEquals(Arrays.asList("aviator_sunglasses", "eiffel_tower_photo"), names);
    }
}
