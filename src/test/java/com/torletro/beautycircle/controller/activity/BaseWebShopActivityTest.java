package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServers;

/** A web shop page tells its page when it shows and when it hides. */
@RunWith(AppTestRunner.class)
public class BaseWebShopActivityTest {

    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    @Test
    public void theShopPageHearsItIsShownOnResumeAndHiddenOnStop() {
        // Built from the host system property and the feed port that StandInServers holds, so the
        // page is asked of the same server the other feed tests use.
        String store = "http://" + System.getProperty(StandInServers.HOST_PROPERTY) + ":" + StandInServers.FEED_PORT + "/files/store.html";
        Intent open = new Intent().putExtra("RedirectUrl", store);
        ActivityController<PfWebShopActivity> shop = Robolectric.buildActivity(PfWebShopActivity.class, open).setup();
        WebView web = shop.get().findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        // Given straight to the activity's WebViewClient, as a link followed inside the page would
        // be.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "ybc://web_ready"); // the page says it is ready
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("view.showed"));
        // Pause, then stop, in the order a real activity goes through; only the last evaluated
        // script is checked afterwards, so view.hided must be the latest call.
        shop.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("view.hided"));
        // Ends the activity's lifecycle before the next test runs.
        shop.destroy();
    }
}
