/*
 * Wraps one AdMobAd at a time for a placement, starting a new request while keeping the previous
 * ad as a fallback. The constructor registers with MobileAdsInitHelper; onInitComplete then
 * restores an ad from CachedAd under initParam.cacheKey or calls loadNewAd. reload is refused
 * until that has run. Listener callbacks settle currentAd and pendingAd and forward events to the
 * LoadCallback. showAd returns the current ad's view, destroy parks the current ad in CachedAd or
 * releases it, and release detaches the shown native view.
 */
package com.lanroRel.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvodor.AdMobAd;
import com.cyvodor.AdMobEventHandler;
import com.cyvodor.AdMobEventHandler.AdMobListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.lanroRel.AdLoader2;
import com.lanroRel.AdUtils;
import com.lanroRel.BaseAdapter2;
import com.lanroRel.CachedAd;
import com.lanroRel.MobileAdsInitHelper;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import java.lang.ref.WeakReference;

/**
 * 聚合adapter第三方广告，管理广告生命周期
 */
public class AdMobMediateAdapter extends BaseAdapter2 implements AdMobListener, MobileAdsInitHelper.InitCallback {
    private AdMobAd currentAd = null;   // 当前的广告组件
    /**
     * The ad that was current before loadNewAd, kept so it can be restored if the new request
     * fails; it is dropped once the new one loads.
     */
    private AdMobAd pendingAd = null;
    /**
     * Time the current ad loaded or was cached, in milliseconds; showAd and isAdValid measure
     * expiry from it.
     */
    private long loadedAt;
    /**
     * True from loadNewAd until the load succeeds or fails; reload does nothing while it is set.
     */
    private boolean requested = false;
    /**
     * Weak, so holding the last shown view does not keep it alive after its parent lets it go.
     */
    private WeakReference<View> adViewRef;

    public AdMobMediateAdapter(Context applicationContext, PFADInitParam initParam, AdLoader2.LoadCallback loadedCallback) {
        super(applicationContext, initParam, loadedCallback);
        // Registered on the application context; onInitComplete starts the first load, and release
        // unregisters.
        MobileAdsInitHelper.addInitCallback(applicationContext.getApplicationContext(), this);
    }


    private void restoreCachedAd() {
        setLoading(false);
        setLoadFailed(false);
        // take removes the entry, so no other adapter can restore the same ad.
        CachedAd cachedAd = CachedAd.take(initParam.cacheKey);
        // A missing, empty or expired entry is released and replaced by a fresh request.
        if(cachedAd == null || cachedAd.adapter == null || cachedAd.isExpired()) {
            CachedAd.release(cachedAd);
           loadNewAd();
           return;
        }

        currentAd = cachedAd.adapter;
        // The restored ad gets this adapter's parameters and listener so its events reach this
        // instance.
        currentAd.setInitParam(initParam);
        currentAd.setListener(this);
        // Keeps the original load time, so time spent in the cache counts toward expiry.
        loadedAt = cachedAd.cachedAt;
        impressed = currentAd.isImpressed();
        setLoading(currentAd.isLoaded());
    }

    /**
     * Caching needs a successful load, parameters, caching enabled and a non-empty key. With
     * reloadAfterImpressed it also needs the ad not yet impressed: cacheEnabled true, cacheKey
     * "home", reloadAfterImpressed true and impressed true give false.
     */
    private boolean canCacheAd() {
        boolean canCache = !isLoadFailed() && initParam !=null
                && initParam.cacheEnabled && !TextUtils.isEmpty(initParam.cacheKey);
        if(canCache && initParam.reloadAfterImpressed) {
            canCache = !impressed;
        }
        return canCache;
    }

    private void setAdView(View adView) {
        View oldAdView = adViewRef != null? adViewRef.get() : null;
        // Clears the previous view only when a different one replaces it, so showing into the same
        // view twice keeps its contents.
        if(adView != oldAdView) {
            clearAdView(oldAdView); // clear old stored adView
        }
        adViewRef = (adView != null ? new WeakReference<>(adView) : null);
    }

    private void clearAdView(View adView) {
        if(adView == null || viewLayout == null) return;
        // Looks up the native ad view inside the shown view by the layout's nativeAdViewId.
        NativeAdView nativeAdView = adView.findViewById(viewLayout.nativeAdViewId);
        if (nativeAdView != null) {
            // Destroys the native ad view, then empties its media view and itself so the view can
            // be reused without old ad content.
            nativeAdView.destroy();
            FrameLayout mediaView = nativeAdView.getMediaView();
            if (mediaView != null) {
                mediaView.removeAllViews(); // remove mediaContent
            }
            nativeAdView.removeAllViews();
        }
    }

    private void releaseCurrentAd(boolean releaseInternalView) {
        if(currentAd != null) {
            // Detaches the listener too, so a released ad's late events no longer reach this
            // adapter.
            currentAd.release(releaseInternalView);
            currentAd.setListener(null);
            currentAd = null;
        }
    }

    private void releasePendingAd() {
        if(pendingAd != null) {
            pendingAd.release(false);
            pendingAd.setListener(null);
            pendingAd = null;
        }
    }

    // True when there is a current ad and it has expired
    protected boolean isAdValid() {
        return currentAd != null && AdUtils.isExpired(loadedAt);
    }

    @Override
    public void onAdLoaded(AdMobEventHandler handler) {
        // A successful load ends the request, restarts the expiry clock and drops the fallback ad
        // held in pendingAd.
        setLoading(true);
        requested = false;
        loadedAt = System.currentTimeMillis();
        if(listener != null) {
            listener.onAdShown(26, handler.getPlacementId(), 1, 1);
        }
        releasePendingAd();
    }


    @Override
    public void onAdClicked(AdMobEventHandler handler) {
        if(listener != null) {
            listener.onAdClosed(26, handler.getPlacementId(), 1);
        }
    }

    @Override
    public void onAdImpressed(AdMobEventHandler handler) {
        // Reports only the first impression; impressed also blocks caching when
        // reloadAfterImpressed is set.
        if(!impressed) {
            impressed = true;
            if(listener != null) {
                listener.onAdClick(handler.getPlacementId());
            }
        }
    }

    @Override
    public void onInitComplete() {
        // Runs the work through AppContext.post rather than directly in the callback.
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the null check, so reload is unblocked even if this adapter was
                // already released.
                initPending.set(false);
                try {
                    if(initParam == null) return;
                    // Restores only when caching is on and an entry exists; otherwise it starts a
                    // network request.
                    if(initParam.cacheEnabled && CachedAd.contains(initParam.cacheKey)) {
                        restoreCachedAd();
                    } else {
                        loadNewAd();
                    }
                } catch (Throwable e) {}
            }
        });
    }

    @Override
    public void onAdClosed(AdMobEventHandler handler) {
        if(listener != null) {
            listener.onLoadSuccess(26, handler.getPlacementId());
        }
    }

    @Override
    public void onAdFailedToLoad(AdMobEventHandler handler, boolean adCache, String message) {
        // Drops the ad that failed and falls back to the one loadNewAd moved aside. If that
        // fallback is loaded, the adapter still has an ad to show; otherwise it marks the load
        // failed.
        releaseCurrentAd(false);
        currentAd = pendingAd;
        if(currentAd != null && currentAd.isLoaded()) {
            setLoading(true);
        } else {
            setLoadFailed(true);
        }
        // The impressed flag is taken from whichever ad is now current, false when there is none.
        impressed = (currentAd != null && currentAd.isImpressed());
        if(currentAd != null) {
            currentAd.setListener(this);
        }
        pendingAd = null;
        requested = false;
        if(listener != null) {
            listener.onAdEvent(26, handler.getPlacementId(), 1, 0, adCache, message);
        }
    }

    @Override
    public PFAdViewResult showAd(ViewGroup rootLayout, View containerView) {

        if(currentAd == null) {
            PFAdViewResult result = PFAdViewResult.create();
            result.setError(PFAdViewResult.ViewError.AD_NULL);
           return result;
        }

        // Expiry is measured from loadedAt, so a restored cached ad counts its cached time as
        // well.
        if(AdUtils.isExpired(loadedAt)) {
            PFAdViewResult result = PFAdViewResult.create();
            result.setError(PFAdViewResult.ViewError.AD_EXPIRED);
            return result;
        }

        PFAdViewResult result = currentAd.showAd(rootLayout,containerView);
        // The view is remembered only on success, so a failed show leaves the earlier view and its
        // contents in place.
        if(PFAdViewResult.ViewError.NO_ERROR == result.error) {
            setAdView(result.view);
        }
        return result;
    }

    @Override
    public void release() {

        // Unregisters first, so a pending init completion cannot start a load on a released
        // adapter.
        MobileAdsInitHelper.removeInitCallback(this);

        View adView = adViewRef != null ? adViewRef.get() : null;
        clearAdView(adView);

        // Done last because clearAdView reads viewLayout, which the base release clears.
        super.release();
    }


    @Override
    public void load() {
        // Only forwards to the listener; it starts no request. Requests start from onInitComplete
        // and reload.
        if(impressed && isAdValid() && listener != null && currentAd != null) {
            listener.onLoadFail(26, currentAd.getPlacementId());
        }
    }

    @Override
    public void reload() {
        // Before MobileAds initialisation completes, requests are rejected with a log line instead
        // of queued.
        if(initPending.get()) {
            Log.i("AdMobMediateAdapter", "[reloadAd][Reject] Native ad wait for MobileAds.initialize() complete");
            return;
        }
        if(requested) {
            return;
        }
        loadNewAd();
    }

    @Override
    public void destroy() {
        // A cached ad is released with releaseInternalView true, while an uncached one gets false.
        // The same canCache value picks whether the ad is stored and which flag release gets.
        boolean canCache = canCacheAd();
        if(canCache) {
            CachedAd cachedAd = CachedAd.create();
            cachedAd.setAdapter(currentAd);
            cachedAd.setCachedAt(loadedAt);
            // store may release an older ad already kept under the same key.
            cachedAd.store(initParam.cacheKey);
        }
        releaseCurrentAd(canCache);
        releasePendingAd();
    }



    /**
     * Can be called while an ad is showing. The old ad becomes pendingAd so onAdFailedToLoad can
     * fall back to it. An older pendingAd is released first, so at most two ads are held.
     */
    public void loadNewAd() {
        setLoading(false);
        setLoadFailed(false);
        releasePendingAd();
        pendingAd = currentAd;
        impressed = false;
        // The new ad is built from the current initParam.
        currentAd = new AdMobAd(initParam);
        currentAd.setListener(this);
        currentAd.load(context);
        requested = true;
    }

}
