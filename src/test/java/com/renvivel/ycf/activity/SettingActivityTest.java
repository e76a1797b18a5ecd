package com.renvivel.ycf.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Settings job: turning a toggle off on the settings screen stores it where the camera reads it, and the screen shows it on return. */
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
}
