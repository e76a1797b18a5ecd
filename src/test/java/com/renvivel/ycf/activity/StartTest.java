package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.database.template.TemplateCategoryDao;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.widgetpool.toolbar.FrameUndoSaveTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServers;

/**
 * The app starts with its servers (the stand-ins): Globals comes up, the launcher runs its first-run setup, benchmarks
 * the GPU, the app server answers the app's init, then the tutorial opens, whose picture leads to the camera. In an EU
 * country the first start asks for privacy consent first.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstRunSetsUpBenchmarksAndOpensTheTutorialThenTheCamera() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Globals);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity splash = shadowOf(controller.get());
        ShadowActivity.IntentForResult benchmark = awaitBenchmark(splash);

        // the benchmark runs as started: its GPU half renders frames on the GL thread, its CPU half looks for faces
        ActivityController<FunCamBenchmarkActivity> run = Robolectric.buildActivity(FunCamBenchmarkActivity.class,
                benchmark.intent).setup();
        ShadowActivity bench = shadowOf(run.get());
        for (int i = 0; i < 200 && !run.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, bench.getResultCode());
        assertTrue(PreferenceHelper.getFloat("GPU_BENCHMARK_GPU_FPS", -1f) > 0f);
        run.pause().stop().destroy();

        splash.receiveResult(benchmark.intent, bench.getResultCode(), bench.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = splash.getNextStartedActivity();
        assertEquals(OpeningTutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        for (int i = 0; i < 200 && StandInServers.app().received("/service/V2/init").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse("the app server was not asked for init", StandInServers.app().received("/service/V2/init").isEmpty());
        OpeningTutorialActivity tutorial = Robolectric.buildActivity(OpeningTutorialActivity.class, next).setup().get();
        tutorial.findViewById(R.id.funStickerVideoView).performClick();
        assertEquals(FunCamActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    /** Waits for the splash's first-run setup to finish and start the GPU benchmark, and returns that start. */
    private static ShadowActivity.IntentForResult awaitBenchmark(ShadowActivity splash) throws InterruptedException {
        ShadowActivity.IntentForResult benchmark = null;
        for (int i = 0; i < 300 && benchmark == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            benchmark = splash.getNextStartedActivityForResult();
            if (benchmark == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the first-run setup did not finish", benchmark);
        assertEquals(FunCamBenchmarkActivity.class.getName(), benchmark.intent.getComponent().getClassName());
        return benchmark;
    }

    /** A template database that does not open is logged, and the first-run setup still goes on to the benchmark. */
    @Test
    public void setupGoesOnWhenTheTemplateDatabaseDoesNotOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        assertTrue(app.getDatabasePath("template_ycf_3d.sqlite").mkdirs());
        // The process keeps an earlier test's helper and its open database: this app gets its own, and the kept one is put back after.
        Field helper = FunCamDatabase.class.getDeclaredField("openHelper");
        helper.setAccessible(true);
        Object kept = helper.get(null);
        helper.set(null, null);
        try {
            awaitBenchmark(shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        } finally {
            helper.set(null, kept);
        }
    }

    /** The first start seeds each frame category's own name in every language: Holidays, Love, Life Moments, Classic. */
    @Test
    public void firstRunSeedsEachCategoryWithItsOwnNames() throws InterruptedException {
        for (int i = 0; i < 200 && !PreferenceHelper.isDefaultTemplateCategoryInserted(); i++) {
            Thread.sleep(50);
        }
        TemplateCategoryDao categories = TemplateCategoryDao.getInstance();
        assertEquals("홀리데이", categories.loadCategory(7420031L, "KOR").getName());
        assertEquals("Hari Libur", categories.loadCategory(7420031L, "IND").getName());
        assertEquals("Tatiller", categories.loadCategory(7420031L, "TRK").getName());
        assertEquals("Liefde", categories.loadCategory(7420032L, "NLD").getName());
        assertEquals("Lebensmomente", categories.loadCategory(7420033L, "DEU").getName());
        assertEquals("Classique", categories.loadCategory(7420035L, "FRA").getName());
    }

    /** A first start in Germany asks for privacy consent in short words that read: Reject closes the app, Agree goes on to the permissions. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void privacyDialogOfAFirstStartInGermanyRejectsOrAgrees() {
        SplashActivity rejecting = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.terms_of_use_btn, R.id.privacy_policy_btn, R.id.agree_btn, R.id.reject_btn}) {
            texts.add(((TextView) dialog.findViewById(id)).getText().toString());
            assertTrue(texts.get(texts.size() - 1) + " reads faintly (WCAG contrast below 4.5:1)", FrameUndoSaveTest.contrast(dialog.findViewById(id)) >= 4.5f);
        }
        assertEquals(Arrays.asList("Terms of use", "Privacy policy", "Agree", "Reject"), texts);
        dialog.findViewById(R.id.reject_btn).performClick();
        assertTrue(rejecting.isFinishing());
        assertNull(shadowOf(rejecting).getNextStartedActivity());

        SplashActivity agreeing = Robolectric.buildActivity(SplashActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agree_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(PermissionActivity.class.getName(), shadowOf(agreeing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agreeing.isFinishing());
    }
}
