/*
 * Tests under Robolectric how DeepLinkActivity routes a VIEW intent. Each test builds the activity
 * with a link, reads the next started intent from its shadow, and checks that intent's target,
 * data and extras. Two of the tests then advance the main looper's clock by 700 ms and check that
 * the activity is finishing.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Deep-link job: an app-scheme link is routed by its host to its screen with the link's parameters (a web link to the browser), and the trampoline finishes. */
@RunWith(AppTestRunner.class)
public class DeepLinkActivityTest {
    @Test
    public void consultationLinkOpensConsultationScreenWithParameters() {
        // Server carries no value and must not reach the target as an extra, while Activate's TRUE
        // must arrive as a boolean true.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ycf://consultation?BrandId=b7&Activate=TRUE&Server="));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultationDeepLinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("b7", next.getStringExtra("BrandId"));
        assertTrue(next.getBooleanExtra("Activate", false));
        assertFalse(next.hasExtra("Server"));

        // Finishing is checked only after the looper is advanced 700 ms, so a finish posted with a
        // delay inside that window still passes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownHostOpensNothingAndStillFinishes() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ycf://nosuchpage/1"));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // A null next intent means no screen at all was started for the unrecognised host.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webLinkIsHandedToTheBrowser() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.test/item?id=3"));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://shop.test/item?id=3", next.getDataString());
        // A null component means the intent is implicit, so the system chooses the app that opens
        // the URL; finishing is not checked in this case.
        assertNull(next.getComponent());
    }
}
