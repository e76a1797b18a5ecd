package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.host;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.touch;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.TestSettingActivity;
import com.torletro.beautycircle.Intents;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.chat.ChatManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.FeedServer;
import standin.StandInServers;
import w.PreferenceView;

/**
 * The feed's settings jobs: feedback written from the feed's own link reaches the feedback server, and feedback sent
 * without the app's feedback settings ends its wait; a signed-in
 * user whose chat has started finds its message switch in the notification settings, and the switch turned off
 * stays off when the settings open again; the cloud album's backup timing rows set the networks the backup uses.
 * The Android-style dialogs of these pages show only the buttons they have.
 */
@RunWith(AppTestRunner.class)
public class FeedSettingsTest {

    @Before
    public void mount() {
        // Marks external storage as mounted before each test, so screens that read or write files
        // find it available.
        FeedTestSupport.mount();
    }

    @Test
    public void feedbackFromTheFeedsLinkReachesTheServer() throws Exception {
        // Waits up to 20 seconds for the network manager's startup to finish; if it is not done by
        // then, `get` throws and the test fails. The next test shows a send made before this
        // startup answer ends in a plain wait.
        NetworkManager.getInstance().getInitFuture().get(20, TimeUnit.SECONDS);
        // This count is the index the new request will have: with 2 earlier feedback requests, the
        // new one is `got.get(2)` and the size becomes 3.
        int sent = StandInServers.app().received("/prog/support/app/feedback.jsp").size();
        // `fromLink` opens the deep-link screen on the feedback link, and `started` waits until
        // that screen starts another one and returns its intent, which builds the form.
        EditFeedbackActivity feedback = Robolectric.buildActivity(EditFeedbackActivity.class, started(fromLink("ybc://bc_feedback"))).setup().get();
        ((TextView) feedback.findViewById(R.id.edit_feedback_text)).setText("The feed is lovely");
        ((TextView) feedback.findViewById(R.id.edit_feedback_email)).setText("ann@example.com");
        feedback.findViewById(R.id.btn_agree_continue).performClick();
        // `until` gives up after 400 rounds of idling and sleeping 25 ms (about 10 seconds)
        // without failing, so the result is asserted again below.
        until(() -> shadowOf(feedback).getResultCode() == Activity.RESULT_OK);

        List<StandInServers.Request> got = StandInServers.app().received("/prog/support/app/feedback.jsp");
        assertEquals(sent + 1, got.size());
        // The `question` parameter carries the typed feedback text.
        assertEquals("The feed is lovely", got.get(sent).get("question"));
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }

    /** Feedback sent from a screen opened without the app's feedback settings (no startup answer yet): the wait ends. */
    @Test
    public void feedbackSentWithoutTheAppsFeedbackSettingsEndsTheWait() throws Exception {
        // Built with no intent and without waiting for the network startup, so the form has none
        // of the app's feedback settings.
        EditFeedbackActivity feedback = Robolectric.buildActivity(EditFeedbackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.edit_feedback_text)).setText("Sent too early");
        ((TextView) feedback.findViewById(R.id.edit_feedback_email)).setText("ann@example.com");
        feedback.findViewById(R.id.btn_agree_continue).performClick();
        // The wait dialog is the latest one because the click just showed it; this must be read
        // before anything else opens a dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The wait must close by itself; `until` does not fail on timeout, so the next line does
        // the check.
        until(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
    }

    /** Feedback with its preview step: the preview's top bar says Send, and Send reaches the server. */
    @Test
    public void feedbacksPreviewSaysSendAndSendsIt() throws Exception {
        NetworkManager.getInstance().getInitFuture().get(20, TimeUnit.SECONDS);
        int sent = StandInServers.app().received("/prog/support/app/feedback.jsp").size();
        // With `skipPreviewPage` false, continue opens the preview screen instead of sending at
        // once.
        Intent form = started(fromLink("ybc://bc_feedback")).putExtra("skipPreviewPage", false);
        EditFeedbackActivity feedback = Robolectric.buildActivity(EditFeedbackActivity.class, form).setup().get();
        ((TextView) feedback.findViewById(R.id.edit_feedback_text)).setText("Previewed first");
        ((TextView) feedback.findViewById(R.id.edit_feedback_email)).setText("ann@example.com");
        feedback.findViewById(R.id.btn_agree_continue).performClick();
        // The preview is built from the intent the form started, so it carries the text typed
        // above.
        PreviewFeedbackActivity preview = Robolectric.buildActivity(PreviewFeedbackActivity.class, started(feedback)).setup().get();
        TextView send = preview.findViewById(R.id.top_bar_right_icon);
        assertEquals("Send", send.getText().toString());
        send.performClick();
        until(() -> StandInServers.app().received("/prog/support/app/feedback.jsp").size() > sent);
        assertEquals("Previewed first", StandInServers.app().received("/prog/support/app/feedback.jsp").get(sent).get("question"));
    }

    /** Feedback whose attached photo cannot be read (it is gone) is still sent from the preview. */
    @Test
    public void feedbackWithAPhotoThatCannotBeReadIsStillSent() throws Exception {
        NetworkManager.getInstance().getInitFuture().get(20, TimeUnit.SECONDS);
        int sent = StandInServers.app().received("/prog/support/app/feedback.jsp").size();
        Intent form = started(fromLink("ybc://bc_feedback")).putExtra("skipPreviewPage", false);
        EditFeedbackActivity feedback = Robolectric.buildActivity(EditFeedbackActivity.class, form).setup().get();
        ((TextView) feedback.findViewById(R.id.edit_feedback_text)).setText("With a lost photo");
        ((TextView) feedback.findViewById(R.id.edit_feedback_email)).setText("ann@example.com");
        feedback.findViewById(R.id.btn_agree_continue).performClick();
        // The photo's URI points at a cache file that is never written, so reading it fails when
        // the preview or the send tries to load it.
        Intent shown = started(feedback).putParcelableArrayListExtra("FeedbackImages",
                new ArrayList<>(Arrays.asList(Uri.fromFile(new File(feedback.getCacheDir(), "gone.jpg")))));
        PreviewFeedbackActivity preview = Robolectric.buildActivity(PreviewFeedbackActivity.class, shown).setup().get();
        preview.findViewById(R.id.top_bar_right_icon).performClick();
        until(() -> StandInServers.app().received("/prog/support/app/feedback.jsp").size() > sent);
        assertEquals("With a lost photo", StandInServers.app().received("/prog/support/app/feedback.jsp").get(sent).get("question"));
    }

    /** The test settings' network history: its top bar says Sort, and Sort offers the orders. */
    @Test
    public void networkHistorysSortButtonSaysSortAndOffersTheOrders() throws Exception {
        TestSettingActivity settings = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
        settings.findViewById(R.id.networkHistoryBtn).performClick();
        ConnectionHistoryActivity history = Robolectric.buildActivity(ConnectionHistoryActivity.class, started(settings)).setup().get();
        TextView sort = history.findViewById(R.id.top_bar_right_icon);
        assertEquals("Sort", sort.getText().toString());
        // `touch` lays the window out at 320 by 4000 and sends a down and an up at the button's
        // middle through the window, so the button reacts as it would to a real touch.
        touch(history, sort);
        // The popup shown by the sort button lists its orders, with Request Time first.
        assertEquals("Request Time", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
    }

    /** A preferences page: its top bar says Add, and Add offers the kinds of value to add. */
    @Test
    public void preferencesPagesAddButtonSaysAddAndOffersTheKinds() throws Exception {
        Activity from = host();
        // The helper starts the preferences viewer from the bare host activity, and the next line
        // builds the screen it started.
        Intents.openDataViewer(from, "BeautyCircle");
        PreferenceInfoActivity prefs = Robolectric.buildActivity(PreferenceInfoActivity.class, started(from)).setup().get();
        TextView add = prefs.findViewById(R.id.top_bar_right_icon);
        assertEquals("Add", add.getText().toString());
        touch(prefs, add);
        assertEquals("Add String", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
    }

    /** The feedback form's back says Back, and a touch on it closes the form. */
    @Test
    public void feedbackFormsBackSaysBackAndATouchOnItClosesTheForm() throws Exception {
        Activity feedback = Robolectric.buildActivity(EditFeedbackActivity.class, started(fromLink("ybc://bc_feedback"))).setup().get();
        View back = feedback.findViewById(R.id.edit_feedback_back);
        String word = feedback.getString(R.string.bc_lbl_top_bar_btn_back);
        // `findViewsWithText` gathers every view under the back button's parent whose text
        // contains the word, ignoring case, including hidden ones.
        ArrayList<View> found = new ArrayList<>();
        ((View) back.getParent()).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        List<String> shown = new ArrayList<>();
        // Only views shown on screen are kept, so a hidden label with the same text does not
        // count; the list must hold the word exactly once.
        for (View v : found) {
            if (v.isShown()) {
                shown.add(((TextView) v).getText().toString());
            }
        }
        assertEquals("the word on the back", Arrays.asList(word), shown);
        touch(feedback, found.get(0));
        assertTrue(feedback.isFinishing());
    }

    /** The texts of the buttons that a dialog's row shows, in their order. */
    private static List<String> shownButtons(Dialog dialog) {
        // Collects the texts of the row's buttons whose visibility is not `GONE`; invisible
        // buttons still count. For a row of OK, Cancel (gone) and Update (gone), the result is
        // [OK].
        ViewGroup row = dialog.findViewById(R.id.alertDialog_buttonsContainer);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getVisibility() != View.GONE) {
                shown.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    /** Android-style dialogs show their buttons only: OK alone when feedback has no text, Cancel and Update for a too new link. */
    @Test
    public void androidStyleDialogsShowTheirButtonsWithoutEmptySlots() throws Exception {
        Activity feedback = Robolectric.buildActivity(EditFeedbackActivity.class, started(fromLink("ybc://bc_feedback"))).setup().get();
        // Continue with no text typed shows a dialog, which must offer OK alone.
        feedback.findViewById(R.id.btn_agree_continue).performClick();
        assertEquals(Arrays.asList(feedback.getString(R.string.bc_dialog_button_ok)), shownButtons(ShadowDialog.getLatestDialog()));

        // A challenge link whose `ver` is too new for the app shows an update dialog with Cancel
        // then Update.
        Activity link = fromLink("ybc://action/challenge?ver=9");
        assertEquals(Arrays.asList(link.getString(R.string.bc_dialog_button_cancel), link.getString(R.string.bc_get_update)),
                shownButtons(ShadowDialog.getLatestDialog()));
    }

    /** The message switch of a notification settings screen, once the screen has its settings (null until then). */
    private static CompoundButton messageSwitch(EditNotificationActivity settings) throws InterruptedException {
        String title = settings.getString(R.string.bc_item_notify_circle_message);
        List<View> found = new ArrayList<>();
        // The switch's row only appears once the screen has its settings, so this polls for the
        // row's title.
        until(() -> {
            // Each poll starts from an empty list, so views found in an earlier poll are not
            // counted twice.
            found.clear();
            settings.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, title, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Exactly one row may carry the title; a duplicated row would make the chosen switch
        // ambiguous.
        assertEquals(1, found.size());
        View row = found.get(0);
        // Climbs from the title text to its enclosing `PreferenceView`, whose switch is the one
        // for that row.
        while (!(row instanceof PreferenceView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.item_switch);
    }

    @Test
    public void notificationSettingsShowTheMessageSwitchOnceTheChatStartsAndKeepItOff() throws Exception {
        // Signs in through the login deep link; the JSON sits in the link's path, and `isChatable`
        // true lets the chat start.
        fromLink(new Uri.Builder().scheme("ybc").authority("login").appendPath("{\"token\":\"" + FeedServer.TOKENS[0]
                + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\",\"isChatable\":true},\"source\":\"email\"}").build());
        try {
            // The message switch depends on the chat, so its connection is awaited before the
            // screen is opened.
            until(() -> ChatManager2.getInstance().isConnected());
            CompoundButton messages = messageSwitch(Robolectric.buildActivity(EditNotificationActivity.class).setup().get());
            assertTrue(BeautyCircle.hasBCMessage());
            assertTrue(messages.isChecked());

            // Requests to `/setNotifySetting` are counted so each click below can be matched to
            // exactly one new request.
            int sent = StandInServers.feed().received("/setNotifySetting").size();
            messages.performClick();
            until(() -> StandInServers.feed().received("/setNotifySetting").size() > sent);
            // A fresh screen reads the saved setting again, so an unchecked switch there shows
            // that turning it off lasted.
            CompoundButton again = messageSwitch(Robolectric.buildActivity(EditNotificationActivity.class).setup().get());
            until(() -> !again.isChecked());
            assertFalse(again.isChecked());
            // Turns the switch back on and waits for its second request, `sent + 1`, so messages
            // are on again for later tests.
            again.performClick();
            until(() -> StandInServers.feed().received("/setNotifySetting").size() > sent + 1);
        } finally {
            // Disconnects the chat, waits until it is down, signs out and clears the message flag,
            // so later tests start signed out with no chat.
            ChatManager2.getInstance().disconnect();
            until(() -> !ChatManager2.getInstance().isConnected());
            AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
            BeautyCircle.setHasBCMessage(false);
        }
    }

    /** The row of the cloud album's backup timing whose title is the string titleRes. */
    private static View timingRow(CloudAlbumSettingActivity settings, int titleRes) {
        // Searches the timing list for the child whose left text equals the string; children
        // without that text view are skipped. If no row matches, the test fails with the title it
        // was looking for.
        LinearLayout timing = settings.findViewById(R.id.bc_auto_backup_timing);
        for (int i = 0; i < timing.getChildCount(); i++) {
            TextView title = timing.getChildAt(i).findViewById(R.id.item_goto_left_text);
            if (title != null && settings.getString(titleRes).contentEquals(title.getText())) {
                return timing.getChildAt(i);
            }
        }
        throw new AssertionError("no timing row " + settings.getString(titleRes));
    }

    /** Backing up on Wi-Fi only keeps the service off mobile data, all networks lets it use them; the screen opens again on the row picked. */
    @Test
    public void cloudBackupTimingRowsSetTheNetworksTheServiceUses() {
        // The permission is granted on the application before the screen is built, since the cloud
        // album settings write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        try {
            CloudAlbumSettingActivity settings = Robolectric.buildActivity(CloudAlbumSettingActivity.class).setup().get();
            // Choosing the Wi-Fi-only row makes the service's mode not "all networks".
            timingRow(settings, R.string.bc_setting_cloud_album_when_backup_wifi).performClick();
            assertFalse(CloudAlbumService.isBackupModeAll());
            // A second screen must open with the Wi-Fi row selected, so the choice is saved and
            // not only shown.
            CloudAlbumSettingActivity again = Robolectric.buildActivity(CloudAlbumSettingActivity.class).setup().get();
            assertTrue(timingRow(again, R.string.bc_setting_cloud_album_when_backup_wifi).isSelected());

            timingRow(again, R.string.bc_setting_cloud_album_when_backup_all).performClick();
            assertTrue(CloudAlbumService.isBackupModeAll());
            CloudAlbumSettingActivity third = Robolectric.buildActivity(CloudAlbumSettingActivity.class).setup().get();
            assertTrue(timingRow(third, R.string.bc_setting_cloud_album_when_backup_all).isSelected());
        } finally {
            // Removes the two preference keys that the timing rows write, so later tests start
            // from the defaults.
            BcPreferences.getPrefs().remove("CloudAlbumServiceMode");
            BcPreferences.getPrefs().remove("CloudAlbumLastSelect3GAndWiFi");
        }
    }
}
