package com.torletro.beautycircle.controller.activity;

import static com.renvivel.ycf.activity.FunCamActivityTest.pressBack;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.settle;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

/** Deep-link job (circle): a profile link opens that user's page on the tab the link names (no user id: the own Me tab), then the trampoline finishes. */
@RunWith(AppTestRunner.class)
public class DeepLinkActivityTest {
    @Test
    public void profileLinkOpensUserPageOnNamedTab() {
        // User id 42, tab post, which must arrive as the Post list mode, and subtab x, which must
        // arrive unchanged as the SubTab extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ybc://profile/42?tab=post&subtab=x"));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // Idling lets work posted during setup start the next activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42L, next.getLongExtra("UserId", -1));
        assertEquals(MeTabItem.MeListMode.Post, next.getSerializableExtra("MeListMode"));
        assertEquals("x", next.getStringExtra("SubTab"));
        // The trampoline finishes itself once it has handed the link on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileLinkWithoutIdOpensOwnMeTab() {
        // With no id segment the link goes to MainActivity on its Me tab instead of to MeActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ybc://profile"));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.TabPage.ME, next.getSerializableExtra("TabPage"));
    }

    @Test
    public void updateInTheUpgradeDialogOpensTheStorePageOfTheLinksApp() {
        // This link brings up the upgrade dialog whose positive button is pressed below.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ybc://action/challenge?ver=9"));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick(); // Update

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The query is cleared so only the scheme and path are compared; the package id is checked
        // on its own on the next line.
        assertEquals("market://details", store.getData().buildUpon().clearQuery().build().toString());
        assertEquals("com.renvivel.beautycircle", store.getData().getQueryParameter("id")); // the package for "ybc"
    }

    @Test
    public void challengeLinkOpensTheListOnceAndOneBackLeavesIt() throws Exception {
        // The session is ready before the link opens, so this case covers a warm app, unlike the
        // first-act cases below.
        NetworkSession.initSession().get(); // the list page's address comes with the app's session
        opensOnceAndOneBackLeavesIt(fromLink("ybc://challenge"), BcWebViewerActivity.class);
    }

    @Test
    public void asTheFreshAppsFirstActTheChallengeLinkFromAPushOrABrowserOpensTheList() throws Exception {
        // true builds the push path and false the browser path, so both sources run in one test.
        for (boolean push : new boolean[] {true, false}) {
            opensOnceAndOneBackLeavesIt(asFirstAct("ybc://challenge", push), BcWebViewerActivity.class);
        }
    }

    @Test
    public void asTheFreshAppsFirstActAChallengesLinkFromAPushOrABrowserOpensItsPage() throws Exception {
        // Each id goes with one source, so the address check below tells the two pages apart.
        for (int id : new int[] {1, 2}) { // 1 from a push, 2 from a browser link
            Activity page = opensOnceAndOneBackLeavesIt(asFirstAct("ybc://challenge?id=" + id, id == 1), ChallengeActivity.class);
            // The WebView's last loaded address must end with the challenge page's path and the
            // same id.
            String address = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue("the page loads challenge " + id + ": " + address, address != null && address.endsWith("/files/challenge.html?id=" + id));
        }
    }

    /** The trampoline that the link starts as the fresh app's first act (a cold session that comes only after the link), from a push or a browser. */
    private static Activity asFirstAct(String uri, boolean push) throws Exception {
        // Holding initHold keeps the session answer back while the session is reloaded and the
        // activity is built, so the link is handled before the session arrives.
        synchronized (StandInServers.feed().initHold) {
            NetworkSession.reload();
            // With no stored init response the app has no session answer yet.
            NetworkSession.initResponse = null;
            Intent pushed = new Intent(RuntimeEnvironment.getApplication(), com.renvivel.ycf.activity.DeepLinkActivity.class)
                    .setData(Uri.parse(uri)).putExtra("Nid", "1").putExtra("PushNotification", true); // as PushListener
            // For a push, the app's own DeepLinkActivity is built with the push extras first and
            // the Intent it starts is fed to the circle DeepLinkActivity; a browser link goes
            // straight to fromLink.
            return push ? Robolectric.buildActivity(DeepLinkActivity.class,
                    started(Robolectric.buildActivity(com.renvivel.ycf.activity.DeepLinkActivity.class, pushed).setup().get())).setup().get()
                    : fromLink(uri);
        }
    }

    private static Activity opensOnceAndOneBackLeavesIt(Activity link, Class<? extends Activity> pageClass) throws Exception {
        // The Intent the link's activity started; null means no page opened.
        Intent opened = started(link);
        assertNotNull("the challenge page opens", opened);
        assertEquals(pageClass.getName(), opened.getComponent().getClassName());
        // Settling lets any delayed second start happen before the check that none did.
        settle();
        assertNull("no second page under the first", shadowOf(link).getNextStartedActivity());
        // The page is built from the very Intent the link produced, so Back is tried on that page.
        Activity page = Robolectric.buildActivity(pageClass, opened).setup().get();
        pressBack(page);
        assertTrue("one Back leaves the page", page.isFinishing());
        return page;
    }
}
