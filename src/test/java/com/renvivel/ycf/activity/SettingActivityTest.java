package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.setting.PhotoQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Settings job: a toggle turned off is stored where the camera reads it and shown on return; Ultra High quality after a failed large photo is stored only once the warning is confirmed. */
@RunWith(AppTestRunner.class)
public class SettingActivityTest {
    @Test
    public void autoFlipToggleIsStoredAndShownAgain() {
        assertTrue(PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true));
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        View toggle = first.get().findViewById(R.id.autoFlipPhotoBtn);
        assertTrue(toggle.isSelected());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isSelected());
        assertFalse(PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true));
        first.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.autoFlipPhotoBtn).isSelected());
    }

    @Test
    public void ultraHighQualityAfterFailureIsStoredOnlyWhenWarningConfirmed() {
        PreferenceHelper.markApplyLargePhotoFailedOnce();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.photoQualityBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(Arrays.asList(PhotoQuality.supportedValues()).indexOf(PhotoQuality.UltraHigh));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhotoQuality.DEFAULT, PhotoQuality.fromPreference());

        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotSame(picker, warning);
        warning.findViewById(R.id.alertDialog_buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhotoQuality.UltraHigh, PhotoQuality.fromPreference());
    }
}
