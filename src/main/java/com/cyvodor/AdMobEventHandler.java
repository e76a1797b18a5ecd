package com.cyvodor;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the AdMob events of one ad and hands each on to its AdMobListener, naming itself as the source. The
 * listener may be replaced or cleared at any time, e.g. when a cached ad is bound to a new owner.
 */
public abstract class AdMobEventHandler extends AdListener {

    public interface AdMobListener {
        void onAdLoaded(AdMobEventHandler handler);

        void onAdClicked(AdMobEventHandler handler);

        void onAdImpressed(AdMobEventHandler handler);

        void onAdClosed(AdMobEventHandler handler);

        /**
         * adCache tells whether the handler still holds an ad loaded earlier, which can be shown in spite of the
         * failure.
         */
        void onAdFailedToLoad(AdMobEventHandler handler, boolean adCache, String message);
    }

    private final String placementId;
    private AdMobListener listener;
    protected boolean impressed;

    protected AdMobEventHandler(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The AdMob ad unit the ad is requested for.
     */
    public String getPlacementId() {
        return placementId;
    }

    public void setListener(AdMobListener listener) {
        this.listener = listener;
    }

    public boolean isImpressed() {
        return impressed;
    }

    public abstract boolean isLoaded();

    protected void notifyLoaded() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected void notifyFailed(String message) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, isLoaded(), message);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        notifyFailed(adError.getMessage());
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    @Override
    public void onAdImpression() {
        impressed = true;
        if (listener != null) {
            listener.onAdImpressed(this);
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed(this);
        }
    }
}
