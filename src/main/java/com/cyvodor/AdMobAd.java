package com.cyvodor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;
import com.lanroRel.ViewLayout;
import com.pf.common.AppContext;

import nativeads.NativeAdBinder;
import nativeads.NativeAdContent;

/**
 * One AdMob native ad: requests it for the unit named by the init param (its cache key carries the ad unit id),
 * keeps the loaded ad and renders it into the layout of the init param (extra options' flags hold the layout id,
 * the view layout the view ids).
 */
public class AdMobAd extends AdMobEventHandler implements NativeAd.OnNativeAdLoadedListener {

    private PFADInitParam initParam;
    private NativeAd nativeAd;
    private boolean loaded;

    public AdMobAd(PFADInitParam initParam) {
        super(initParam.cacheKey);
        this.initParam = initParam;
    }

    /**
     * Rebinds the ad to the params of a new owner; the ad unit stays the one it was loaded for.
     */
    public void setInitParam(PFADInitParam initParam) {
        this.initParam = initParam;
    }

    /**
     * The result comes later, on the main thread, through the listener.
     */
    public void load(Context context) {
        if (TextUtils.isEmpty(getPlacementId())) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailed("Ad unit id is empty");
                }
            });
            return;
        }
        final NativeAdOptions options = new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                .build();
        new AdLoader.Builder(context, getPlacementId())
                .forNativeAd(this)
                .withAdListener(this)
                .withNativeAdOptions(options)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        if (nativeAd != null && nativeAd != ad) {
            nativeAd.destroy();
        }
        nativeAd = ad;
        loaded = true;
        impressed = false;
        notifyLoaded();
    }

    @Override
    public boolean isLoaded() {
        return loaded && nativeAd != null;
    }

    /**
     * Renders the ad into containerView when that view still holds the ad root, else into a new view inflated for
     * rootLayout (not attached to it).
     */
    public PFAdViewResult showAd(ViewGroup rootLayout, View containerView) {
        if (!isLoaded()) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_IS_NOT_LOADED);
        }
        if (rootLayout == null || initParam == null || initParam.extraOptions == null
                || initParam.extraOptions.flags == 0) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.INVALID_PARAMETER);
        }
        final ViewLayout viewLayout = initParam.viewLayout;
        if (viewLayout == null || viewLayout.nativeAdViewId == 0) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.NO_VIEW_HOLDER);
        }

        final NativeAdContent content = NativeAdContent.fromNativeAd(nativeAd, initParam, viewLayout);
        final NativeAdBinder binder = NativeAdBinder.create()
                .setContainer(rootLayout)
                .setLayoutId(initParam.extraOptions.flags)
                .setViewIds(viewLayout)
                .setCachedView(containerView)
                .setShowIcon(content.iconImage != null)
                .setMediaViewEnabled(viewLayout.hasStoreView())
                .setAdData(nativeAd, content);
        final View adView = binder.createView();
        if (adView.findViewById(viewLayout.nativeAdViewId) == null) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.NO_VIEW_HOLDER);
        }
        binder.bindView(adView);
        return PFAdViewResult.create().setView(adView);
    }

    /**
     * With releaseInternalView the loaded ad is kept, as it goes to the cache to be shown again; without it the
     * loaded ad is destroyed and this ad counts as not loaded.
     */
    public void release(boolean releaseInternalView) {
        if (!releaseInternalView) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = null;
            loaded = false;
        }
    }
}
