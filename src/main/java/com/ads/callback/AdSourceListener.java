package com.ads.callback;

/**
 * Events of an ad source (controller). source is the ad unit type code of the source, key the ad unit id.
 */
public interface AdSourceListener {
    void onError(int source, String key, int reason, int detail);

    void onClick(int source, String key);

    void onLoaded(String key);

    /**
     * scaled tells that the ad view was shown scaled down, which does not count as an impression; clipping names
     * the clipping applied, or is null.
     */
    void onShown(int source, String key, int width, int height, boolean scaled, String clipping);
}
