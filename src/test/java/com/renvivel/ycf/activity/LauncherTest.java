package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher's tiles: on a device without a camera the fun cam tile says so, and the other tiles still open their screens. */
@RunWith(AppTestRunner.class)
public class LauncherTest {
    @Test
    public void funCamTileWithoutCameraLeavesTheOtherTilesWorking() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.funCamButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(launcher.getString(R.string.Message_Dialog_Unsupport_Device), ShadowToast.getTextOfLatestToast());

        launcher.findViewById(R.id.settingButton).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }
}
