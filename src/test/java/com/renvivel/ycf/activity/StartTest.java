package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The app starts: Globals comes up, the launcher runs its first-run setup, benchmarks the GPU, then opens the tutorial. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstRunSetsUpBenchmarksAndOpensTheTutorial() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Globals);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity splash = shadowOf(controller.get());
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
    }
}
