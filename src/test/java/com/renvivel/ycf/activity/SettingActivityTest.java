/*
 * Each test builds a settings-related activity with Robolectric, clicks one control, idles the
 * main looper so posted work and dialogs run, and then checks views, dialogs, toasts or stored
 * values. Stored results are read straight from PreferenceHelper, PhotoQuality and
 * TestConfigHelper, so a test shows that the value was both stored and displayed. Dialogs are
 * found through the shadow's latest-dialog lookups, and pages opened from rows are rebuilt from
 * the intents the settings page started.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.about.AboutLegalDialog;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.setting.PhotoQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** Settings job: a toggle turned off is stored where the camera reads it and shown on return; Ultra High quality after a failed large photo is stored only once the warning is confirmed; the about and notice pages open from their rows; About's Legal information shows the licences page; FAQ offline shows a one-button dialog with its button centred; the test settings refuse an empty ad expiry. */
@RunWith(AppTestRunner.class)
public class SettingActivityTest {
    @Test
    public void autoFlipToggleIsStoredAndShownAgain() {
        // Precondition: the flag is unset or true when the test begins, so the toggle should start
        // out selected.
        assertTrue(PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true));
        // The controller is kept so the first instance can be paused, stopped and destroyed before
        // a second one is built; this shows the second screen's state comes from storage, not from
        // a live view.
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        View toggle = first.get().findViewById(R.id.autoFlipPhotoBtn);
        assertEquals(first.get().getString(R.string.setting_auto_flip_photo),
                ((TextView) toggle.findViewById(R.id.settingItemTitle)).getText().toString());
        assertTrue(toggle.isSelected());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isSelected());
        // The read uses default true, so false here can only come from a value the click wrote.
        assertFalse(PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true));
        first.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.autoFlipPhotoBtn).isSelected());
    }

    @Test
    public void ultraHighQualityAfterFailureIsStoredOnlyWhenWarningConfirmed() {
        // Records a past failure with a large photo; in that state, choosing Ultra High shows a
        // warning instead of storing the choice at once.
        PreferenceHelper.markApplyLargePhotoFailedOnce();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.photoQualityBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The item index is UltraHigh's position in supportedValues(), which the test takes to be
        // the order the picker lists.
        shadowOf(picker).clickOnItem(Arrays.asList(PhotoQuality.supportedValues()).indexOf(PhotoQuality.UltraHigh));
        shadowOf(Looper.getMainLooper()).idle();
        // After the pick but before any confirmation, the stored quality is still the default.
        assertEquals(PhotoQuality.DEFAULT, PhotoQuality.fromPreference());

        Dialog warning = ShadowDialog.getLatestDialog();
        // The latest dialog must be a new one, the warning, and not the picker itself.
        assertNotSame(picker, warning);
        warning.findViewById(R.id.alertDialog_buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the warning's positive button is Ultra High stored.
        assertEquals(PhotoQuality.UltraHigh, PhotoQuality.fromPreference());
    }

    @Test
    public void aboutAndNoticesOpenFromTheirRows() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.aboutBtn).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about page is built from the exact intent the settings page started, so it gets
        // whatever extras the row sent.
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        View versionRow = aboutPage.findViewById(R.id.currentVersionBtn);
        // The version row's right-hand text must equal the build's version name.
        assertEquals(BuildInfo.getVersionName(), ((TextView) versionRow.findViewById(R.id.bc_goto_right_text)).getText().toString());

        // Moves the main looper's clock forward two seconds before the second row on the same
        // screen is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settings.findViewById(R.id.NoticesBtn).performClick();
        Intent notices = shadowOf(settings).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        NoticeActivity noticePage = Robolectric.buildActivity(NoticeActivity.class, notices).setup().get();
        ExpandableListView list = noticePage.findViewById(R.id.noticeExpandableListView);
        // Waits until the notice list has at least one group: sleeps 25 ms for background loading,
        // then idles so results are posted, up to 200 rounds.
        for (int i = 0; i < 200 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The group view is made straight from the adapter with no view to reuse, so its title
        // comes from the first group's data.
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("New stickers", ((TextView) row.findViewById(R.id.NoticeItemFeature)).getText().toString());
    }

    @Test
    public void legalInformationShowsTheLicencesPageAndGoesBack() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.legalInfoBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The legal page is a fragment found by the "LegalDialog" tag in the platform fragment
        // manager.
        AboutLegalDialog legal = (AboutLegalDialog) about.getFragmentManager().findFragmentByTag("LegalDialog");
        String url = shadowOf((WebView) legal.getView().findViewById(R.id.legalWebView)).getLastLoadedUrl();
        String asset = url.substring("file:///android_asset/".length());
        try (InputStream page = about.getAssets().open(asset)) {
            String text = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            // On failure the whole page text becomes the message, so the licences actually listed
            // are visible.
            assertTrue(text, text.contains("com.github.bumptech.glide:glide 4.12.0: Simplified BSD License and Apache License 2.0"));
        }
        TextView back = legal.getView().findViewById(R.id.topToolBarBackBtnContainer);
        assertEquals("Back", back.getText().toString());
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the Back click has been processed, the fragment is no longer added to the activity.
        assertFalse(legal.isAdded());
    }

    @Test
    public void faqOfflineShowsOneOkCentredWithNoEmptySlots() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A null active network is how the test presents the device as offline before FAQ is
        // tapped.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.faqBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog error = ShadowDialog.getLatestDialog();
        View body = error.findViewById(R.id.pf_dialog_body);
        TextView ok = error.findViewById(R.id.alertDialog_buttonPositive);
        assertEquals("OK", ok.getText().toString());
        // The neutral and negative buttons are GONE rather than INVISIBLE, so they take no room in
        // the button row.
        assertEquals(View.GONE, error.findViewById(R.id.alertDialog_buttonNeutral).getVisibility());
        assertEquals(View.GONE, error.findViewById(R.id.alertDialog_buttonNegative).getVisibility());
        int[] okAt = new int[2], bodyAt = new int[2];
        ok.getLocationInWindow(okAt);
        body.getLocationInWindow(bodyAt);
        // OK's width equals its parent's width, so it spans the whole row.
        assertEquals("OK fills its row", ((View) ok.getParent()).getWidth(), ok.getWidth());
        // Compares horizontal centres in window coordinates with a 1-pixel tolerance: the body's
        // left edge plus half its width against OK's left edge plus half its width.
        assertEquals("OK is centred in the dialog", bodyAt[0] + body.getWidth() / 2f, okAt[0] + ok.getWidth() / 2f, 1f);
        ok.performClick();
        // Clicking OK dismisses the dialog at once, without idling the looper.
        assertFalse(error.isShowing());
    }

    @Test
    public void testSettingsApplyWithEmptyAdExpiryIsRefused() {
        TestSettingActivity settings = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
        ((TextView) settings.findViewById(R.id.adExpiredText)).setText("");
        settings.findViewById(R.id.testSettingApplyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is the only feedback, and the stored expiry stays 0.
        assertEquals("Ad expired must be a number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestConfigHelper.getInstance().getAdExpired());
    }
}
