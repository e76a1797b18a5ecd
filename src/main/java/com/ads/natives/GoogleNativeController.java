/*
 * Keeps two AdMobNativeAd objects: loadingAd for the request in flight and nativeAd for the one
 * shown. Each request replaces loadingAd. When it loads it becomes nativeAd and notifyLoaded
 * stamps the load time; a failure only clears loadingAd. Callbacks from any other ad object are
 * ignored, and an impression is held back until getAdView next returns a view.
 */
package com.ads.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ads.AdPlacement;
import com.ads.BaseAdController;
import com.ads.RendererContext;
import com.cyvodor.AdMobNativeAd;
import com.cyvodor.BaseNativeAd2;

/**
 * Google (AdMob) native ads of a placement, loaded and rendered by AdMobNativeAd. The loaded ad stays shown until
 * a newer one has loaded.
 */
public class GoogleNativeController extends BaseAdController implements BaseNativeAd2.NativeAdListener {
    private AdMobNativeAd nativeAd;
    private AdMobNativeAd loadingAd;
    /**
     * Set by onImpression and cleared when getAdView reports the shown event, so one impression
     * gives at most one onShown.
     */
    private boolean impressionPending;

    public GoogleNativeController(Context context, AdPlacement placement) {
        // 26 is the source code this controller reports under; subclasses pass their own, as
        // FallbackAdController passes 21.
        this(context, placement, 26);
    }

    protected GoogleNativeController(Context context, AdPlacement placement, int source) {
        super(context, placement, source);
        if (placement.preload) {
            requestAd();
        }
    }

    @Override
    public boolean hasAd() {
        return nativeAd != null && nativeAd.isLoaded() && !isExpired();
    }

    @Override
    public void requestAd() {
        if (!isActive()) {
            return;
        }
        if (loadingAd != null) {
            // Detaches the superseded request, so only the newest one can become nativeAd.
            loadingAd.setListener(null);
        }
        loadingAd = new AdMobNativeAd(placement);
        loadingAd.setListener(this);
        loadingAd.loadAd(context);
    }

    @Override
    public View getAdView(RendererContext config, ViewGroup parent, View convertView) {
        if (nativeAd == null) {
            return null;
        }
        final View adView = nativeAd.getAdView(parent, convertView);
        if (adView != null && impressionPending) {
            impressionPending = false;
            notifyShown(adView);
        }
        return adView;
    }

    @Override
    public void destroy() {
        if (loadingAd != null) {
            loadingAd.setListener(null);
            loadingAd = null;
        }
        if (nativeAd != null) {
            nativeAd.setListener(null);
            nativeAd = null;
        }
        super.destroy();
    }

    @Override
    public void onLoaded(BaseNativeAd2 ad) {
        // Callbacks from any ad other than the current request, such as one replaced by a later
        // requestAd, are dropped.
        if (ad != loadingAd) {
            return;
        }
        // The old ad is detached, so its clicks and impressions no longer reach this controller.
        if (nativeAd != null) {
            nativeAd.setListener(null);
        }
        nativeAd = loadingAd;
        loadingAd = null;
        notifyLoaded();
    }

    /**
     * msg carries the AdMob error code as text.
     */
    @Override
    public void onFailed(BaseNativeAd2 ad, boolean noFill, String msg) {
        if (ad != loadingAd) {
            return;
        }
        loadingAd = null;
        int code;
        try {
            // A message that is not a number gives detail 0; for example "3" with noFill gives
            // onError(source, key, REASON_NO_FILL, 3).
            code = Integer.parseInt(msg);
        } catch (NumberFormatException e) {
            code = 0;
        }
        notifyError(noFill ? REASON_NO_FILL : REASON_LOAD_FAILED, code);
    }

    @Override
    public void onOpened(BaseNativeAd2 ad) {
        if (ad == nativeAd) {
            notifyClick();
        }
    }

    /**
     * The impression is counted when the ad view is handed out; it is reported with that view once getAdView has
     * it.
     */
    @Override
    public void onImpression(BaseNativeAd2 ad) {
        if (ad == nativeAd) {
            impressionPending = true;
        }
    }
}
