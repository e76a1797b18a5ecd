/*
 * Drives app screens and adapters under Robolectric and checks both what they show and which
 * requests StandInServers.app() recorded for each server path. Each test starts a screen, triggers
 * the job with clicks, polls with await until the asynchronous result reaches the main looper,
 * then reads the recorded request list for that path. Where a list may already hold entries, the
 * test counts it first and indexes from that count, so earlier requests do not affect the check.
 * The brand tests expect the brand to stay inactive after the server refuses it.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.consultation.ConsultationDialogs;
import com.renvivel.ycf.consultation.ConsultationModeUnit;
import com.renvivel.ycf.database.catalog.notice.Notice;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.pages.moreview.NoticeItemAdapter;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

/**
 * The app server's jobs against its stand-in: notices list, feedback sends, the push switch is stored once the
 * server takes it, and a brand link is refused by the licence server even with the test-server switch on, as is a
 * brand typed in the brand-ID dialog (Settings' title tapped five times).
 */
@RunWith(AppTestRunner.class)
public class AppServerJobsTest {

    /**
     * Polls done up to 300 times; each round advances the paused main looper by 50 ms of looper
     * time and sleeps 20 ms of real time so background threads can post their results. If done
     * never holds it returns quietly after 300 rounds (6 seconds of sleeping alone), so callers
     * assert the outcome themselves afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * The adapter is built on a bare Activity, so only its own loading is exercised; the test
     * waits for two groups, then checks their order (index 0 "New stickers", index 1 "Welcome")
     * and that getNotices was requested.
     */
    @Test
    public void noticesListTheServersNotices() throws Exception {
        // NoticeActivity's list adapter, as the screen makes it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeItemAdapter notices = new NoticeItemAdapter(activity, v -> { }, true);
        await(() -> notices.getGroupCount() == 2);
        assertEquals(2, notices.getGroupCount());
        assertEquals("New stickers", ((Notice) notices.getGroup(0)).getFeature());
        assertEquals("Welcome", ((Notice) notices.getGroup(1)).getFeature());
        assertFalse(StandInServers.app().received("/service/V2/getNotices").isEmpty());
    }

    @Test
    public void feedbackFromSettingsIsSentToTheServer() throws Exception {
        // Storage is marked mounted before any screen starts, so the screens see it from their
        // first lifecycle call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Blocks up to 20 seconds for NetworkManager's initialization future; get throws and fails
        // the test if it does not finish, so the send below happens after initialization.
        NetworkManager.getInstance().getInitFuture().get(20, TimeUnit.SECONDS);
        // With, say, 2 earlier feedback requests, the new one must be sent.get(2) and the list
        // size must become 3.
        int before = StandInServers.app().received("/prog/support/app/feedback.jsp").size();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.sendFeedbackBtn).performClick();
        // The Settings button only records a started intent; the feedback screen is then built by
        // hand from that intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditFeedbackActivity.class.getName(), next.getComponent().getClassName());

        EditFeedbackActivity feedback = Robolectric.buildActivity(EditFeedbackActivity.class, next).setup().get();
        ((TextView) feedback.findViewById(BeautyCircleResourceIds.edit_feedback_text)).setText("The stickers are fun");
        ((TextView) feedback.findViewById(BeautyCircleResourceIds.edit_feedback_email)).setText("ann@example.com");
        feedback.findViewById(BeautyCircleResourceIds.btn_agree_continue).performClick();
        // The send counts as done once the feedback screen's result code is RESULT_OK; because
        // await does not fail on timeout, the last assertion repeats this check with a message.
        await(() -> shadowOf(feedback).getResultCode() == Activity.RESULT_OK);

        List<StandInServers.Request> sent = StandInServers.app().received("/prog/support/app/feedback.jsp");
        assertEquals(before + 1, sent.size());
        // The two form fields must arrive as the request parameters question and email.
        assertEquals("The stickers are fun", sent.get(before).get("question"));
        assertEquals("ann@example.com", sent.get(before).get("email"));
        assertEquals("the server's OK is taken", Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }

    /**
     * Compares against whatever the preference held before, so the test works whichever way the
     * switch starts; one click must flip it, and await waits until the flipped value is stored.
     */
    @Test
    public void pushSwitchIsStoredOnceTheServerTakesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        boolean before = PreferenceHelper.isEventsNotificationEnabled();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.PushNotificationBtn).performClick();
        await(() -> PreferenceHelper.isEventsNotificationEnabled() != before);
        assertEquals(!before, PreferenceHelper.isEventsNotificationEnabled());
        assertFalse(StandInServers.app().received("/service/V2/updatePushSwitch").isEmpty());
    }

    @Test
    public void brandLinkWithTestServerSwitchIsStillAskedOfTheServerAndRefused() throws Exception {
        // TestConfigHelper is a shared instance, so the finally block turns the switch off again
        // even when an assertion fails, keeping it from carrying into later tests.
        TestConfigHelper.getInstance().setTestServer(true);
        try {
            // The link carries BrandId b7 and Activate=false; the forwarded extra is read with a
            // default of true, so a missing extra also fails the check.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ycf://consultation?BrandId=b7&Activate=false"));
            DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
            Intent consultation = shadowOf(deepLink).getNextStartedActivity();
            assertFalse(consultation.getBooleanExtra("Activate", true));
            Robolectric.buildActivity(ConsultationDeepLinkActivity.class, consultation).setup();
            // The wait needs both a brandActivation request and a shown dialog, the dialog being
            // the refusal.
            await(() -> !StandInServers.app().received("/service/V2/brandActivation").isEmpty() && ShadowDialog.getLatestDialog() != null);

            List<StandInServers.Request> asked = StandInServers.app().received("/service/V2/brandActivation");
            // The last recorded request is read, since earlier ones may exist; its brandId must be
            // b7.
            assertEquals("b7", asked.get(asked.size() - 1).get("brandId"));
            Dialog refusal = ShadowDialog.getLatestDialog();
            assertNotNull(refusal);
            assertFalse("a refused brand stays off", ConsultationModeUnit.isBrandModeActive());
        } finally {
            TestConfigHelper.getInstance().setTestServer(false);
        }
    }

    /**
     * Five taps on the toolbar title open the brand-ID dialog; the first round checks that Cancel
     * (the second button) closes it, the second types b8 and presses OK (the first button).
     */
    @Test
    public void brandIdDialogSaysCancelAndOkAndTheTypedBrandIsRefused() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View title = settings.findViewById(R.id.settingTopToolBar);
        for (int i = 0; i < 5; i++) title.performClick();
        Dialog brand = ShadowDialog.getLatestDialog();
        TextView cancel = brand.findViewById(R.id.dialogButtonText2);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertFalse(brand.isShowing());

        // Counted after Cancel, so the wait below needs a request newer than this count.
        int before = StandInServers.app().received("/service/V2/brandActivation").size();
        for (int i = 0; i < 5; i++) title.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.inputEditText)).setText("b8");
        TextView ok = again.findViewById(R.id.dialogButtonText1);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // Waits for a new brandActivation request and for a dialog other than the input one, which
        // is the refusal whose alertDialog_text must be visible.
        await(() -> StandInServers.app().received("/service/V2/brandActivation").size() > before && ShadowDialog.getLatestDialog() != again);
        List<StandInServers.Request> asked = StandInServers.app().received("/service/V2/brandActivation");
        assertEquals("b8", asked.get(asked.size() - 1).get("brandId"));
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_text);
        assertEquals("the refusal is shown", View.VISIBLE, refusal.getVisibility());
        assertFalse("a refused brand stays off", ConsultationDialogs.isConsultationActive());
    }
}
