package com.ads.natives;

/**
 * Analytics events of native ads, sent through AdListenerRegistry.
 */
public final class AdEvents {

    private AdEvents() {
    }

    /**
     * slotName is the app's placement of the ad, adsSource the network placement that served it.
     */
    public interface AdEventListener {
        void onAdShown(String slotName, String adsSource);

        void onAdError(String slotName, String adsSource, String errorMessage);

        void onAdClicked(String slotName, String adsSource);

        void onAdLoaded(String slotName, String adsSource);
    }
}
