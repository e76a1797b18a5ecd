/*
 * Registers a recording listener on the AdListenerRegistry singleton, builds a
 * GoogleStaticNativeAd and prepares it twice on one view, then checks that the registry saw a
 * single shown event and nothing else. The listener is removed in finally, so it cannot keep
 * recording events from other tests that share the singleton.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.ads.natives.AdEvents;
import com.ads.natives.AdListenerRegistry;
import com.google.android.gms.ads.AdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A native ad of the ad network, prepared for display, is an impression for the ad events' registry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleNativeTest {
    @Test
    public void preparingTheAdForDisplayRecordsOneImpressionAndNoClick() {
        final List<String> events = new ArrayList<>();
        // Each callback appends its kind with slot name and source, so any extra load, click or
        // error event would make the list differ from the expected one.
        AdEvents.AdEventListener registry = new AdEvents.AdEventListener() {
            @Override
            public void onAdShown(String slotName, String adsSource) {
                events.add("shown " + slotName + " " + adsSource);
            }

            @Override
            public void onAdError(String slotName, String adsSource, String errorMessage) {
                events.add("error " + slotName + " " + adsSource);
            }

            @Override
            public void onAdClicked(String slotName, String adsSource) {
                events.add("clicked " + slotName + " " + adsSource);
            }

            @Override
            public void onAdLoaded(String slotName, String adsSource) {
                events.add("loaded " + slotName + " " + adsSource);
            }
        };
        AdListenerRegistry.getInstance().addListener(registry);
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The source is placement and the slot is slot; the recorded string lists the slot
            // first, then the source.
            GoogleNative.GoogleStaticNativeAd ad = new GoogleNative.GoogleStaticNativeAd(context,
                    new AdLoader.Builder(context, "placement"), null, "placement", "slot");
            View view = new View(context);
            // Prepared a second time on the same view, yet only one impression is expected.
            ad.prepare(view);
            ad.prepare(view);
            assertEquals(List.of("shown slot placement"), events);
        } finally {
            AdListenerRegistry.getInstance().removeListener(registry);
        }
    }
}
