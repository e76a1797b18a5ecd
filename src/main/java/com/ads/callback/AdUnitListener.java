package com.ads.callback;

/**
 * Events of an ad unit, each with the ad unit type code of the source.
 */
public interface AdUnitListener {
    void onAdFailed(int source);

    void onAdClicked(int source);

    void onAdImpression(int source);

    /**
     * A view was asked for while the ad is still loading.
     */
    void onAdWaiting(int source);
}
