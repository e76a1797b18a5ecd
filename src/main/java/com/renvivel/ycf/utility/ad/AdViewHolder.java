/*
 * Drives one ad placement. Construction registers a permission listener, asks for server ad config
 * when the cache has expired, and stores an ad type code in retryLimit, taken from test config or
 * cached config; reloadAd then builds the adapter for that code. showAd places the ad in a
 * container, and updateAdVisibility chooses between reloading and reporting shown or rewarded.
 * viewListener forwards adapter events to the ShowCallback, and destroy drops the listeners and
 * the adapter.
 */
package com.renvivel.ycf.utility.ad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.model.Model;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.cache.CacheManager;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetAdsResponse;
import com.lanroRel.AdLoader2;
import com.lanroRel.BaseAdapter2;
import com.lanroRel.ExtraOptions;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;
import com.lanroRel.admob.AdMobMediateAdapter;

public final class AdViewHolder extends AdConfigFactory {

    /**
     * The adapter-to-ShowCallback mapping: a click marks running and calls onClicked, and an
     * unsuccessful ad event calls onClosed.
     */
    private AdLoader2.LoadCallback viewListener = new AdLoader2.LoadCallback() {
        @Override
        public void onLoadSuccess(int adType, String json) {
            if (showCallback != null) {
                showCallback.onLoaded(adType);
            }
        }

        @Override
        public void onLoadFail(int adType, String error) {
            // Marks the ad for reload; the next updateAdVisibility acts on it.
            needsReload = true;
            if (showCallback != null) {
                showCallback.onLoadFailed(adType);
            }
        }

        @Override
        public void onAdClick(String msg) {
            synchronized (running) {
                running.set(true);
            }

            if (showCallback != null) {
                // Reports the stored ad type code in retryLimit, since the click event carries
                // none.
                showCallback.onClicked(retryLimit);
            }
        }

        @Override
        public void onAdEvent(int adType, String placementId, int error, int errorSub, boolean success, String script) {
            if (!success) {
                if (showCallback != null) {
                    showCallback.onClosed();
                }
            }
        }

        @Override
        public void onAdShown(int adType, String msg, int adWidth, int adHeight) {
            if (showCallback != null) {
                showCallback.onShown(adType);
            }
        }

        @Override
        public void onAdClosed(int adType, String adUnitId, int okState) {
        }
    };
    /**
     * Receives onReady each time the permission listener fires, after retryLimit has been
     * recomputed.
     */
    private AdCallback adCallback;
    /**
     * Kept in a field so releaseListeners can unregister it from the singleton, whose listener set
     * otherwise keeps a reference to it.
     */
    private AdPermissionManager.PermissionListener permissionListener = new AdPermissionManager.PermissionListener() {
        @Override
        public void onChanged() {
            retryLimit = resolveAdType(initParam.placementId);
            if (adCallback != null) {
                adCallback.onReady();
            }
        }
    };
    /**
     * Set on a load failure or an expired showAd result, and cleared by the reload in
     * updateAdVisibility.
     */
    private boolean needsReload;

    public AdViewHolder(PFADInitParam initParam) {
        super(initParam);
        this.initParam = initParam;
        // Field initializers have already run at this point, so permissionListener and
        // viewListener exist when setUp uses them.
        setUp();
    }

    public static int resolveAdType(String placementId) {
        // With no placement ID, or outside the Google store, code 20 is returned, which makes
        // reloadAd leave no adapter.
        if (TextUtils.isEmpty(placementId) || !Globals.isGoogleStore()) {
            return 20;
        }

        final int forceAdType = AdNetworkUtils.nameToAdTypeCode(TestConfigHelper.getInstance().getForceAdSource());
        // A non-zero forced source from test config overrides the cached server config.
        if (forceAdType != 0) {
            return forceAdType;
        }

        final String json = CacheManager.AdCache.load();
        try {
            final GetAdsResponse.Ads ads = Model.fromJson(GetAdsResponse.Ads.class, json);
            // Any exception while parsing or walking the cached config, such as a null result
            // list, clears the cache and falls through to 20.
            for (GetAdsResponse.Ads.Result result : ads.result) {
                if (result != null && result.adUnit != null) {
                    String adUnitId = result.adUnit.adUnitID;
                    if (placementId.equals(adUnitId)) {
                        if (result.adUnitItems == null || result.adUnitItems.isEmpty()) {
                            return 20;
                        }

                        // Only the first item's source counts, case-insensitively: "Google" gives
                        // 26, "MoPub" gives 24, and anything else breaks out to 20.
                        String adSource = result.adUnitItems.get(0).adSource;
                        if (!TextUtils.isEmpty(adSource)) {
                            final String adSourceLowercase = adSource.toLowerCase();
                            switch (adSourceLowercase) {
                                case "google":
                                    return 26;
                                case "mopub":
                                    return 24;
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CacheManager.AdCache.clear();
        }

        return 20;
    }

    /*
        Execute get server ad config permission request. Will auto skip request if duration less than the threshold
     */
    public static void requestAdPermission(AdPermissionManager.PermissionListener l) {
        // With an unexpired cache nothing is registered or called, so the listener never fires
        // from this path; setUp then reads the code straight from the existing cache.
        if (CacheManager.AdCache.isExpired()) {
            final AdPermissionManager adPermissionManager = AdPermissionManager.getInstance();
            adPermissionManager.addListener(l);
            adPermissionManager.requestPermission();
        }
    }

    public void reloadAd() {
        if (adapter != null) {
            // Detaching first keeps the replaced adapter's callbacks from reaching showCallback.
            adapter.setListener(null);
        }

        // Only 26 builds a new adapter and 20 clears it; other codes, such as 24, keep the current
        // adapter.
        switch (retryLimit) {
            case 26:
                adapter = new AdMobMediateAdapter(Globals.getInstance(), initParam, viewListener);
                break;
            case 20:
                adapter = null;
                break;
        }

        if (adapter != null) {
            adapter.setListener(viewListener);
        }
    }

    public void updateAdVisibility() {
        synchronized (running) {
            if (adapter != null) {
                // && binds tighter than ||, so the reload runs when the ad is loading, shown and
                // clicked, or when the load failed, or when needsReload is set.
                if (adapter.isLoading() && adLoaded && running.get() || adapter.isLoadFailed() || needsReload) {
                    // auto resume
                    running.set(false);
                    adLoaded = false;
                    adapter.reload();
                    needsReload = false;
                } else if (adapter.isLoading() && !adLoaded) {
                    // resolve show call after load
                    if (showCallback != null) {
                        showCallback.onShown(retryLimit);
                    }
                } else if (adapter.isLoading() && adLoaded && !running.get()) {
                    if (showCallback != null) {
                        showCallback.onRewarded(retryLimit);
                    }
                }
            }
        }
    }

    public void releaseListeners() {
        AdPermissionManager.getInstance().removeListener(permissionListener);
        permissionListener = null;
        showCallback = null;
        adCallback = null;
    }

    public void setViewListener(AdLoader2.ShowCallback callback) {
        this.showCallback = callback;
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    @Override
    public BaseAdapter2 createAdapter() {
        // Hands the base loader whatever adapter reloadAd last built, possibly null.
        return adapter;
    }

    public PFAdViewResult showAd(ExtraOptions extraOptions, ViewGroup container, View ignore) {
        if (adapter != null) {
            final PFAdViewResult result = adapter.showAd(container, ignore);
            // An expired ad is not reloaded here; needsReload defers it to the next
            // updateAdVisibility.
            if (PFAdViewResult.ViewError.NO_ERROR == result.error) {
                adLoaded = true;
            } else if (PFAdViewResult.ViewError.AD_EXPIRED == result.error) {
                needsReload = true;
            }
            return result;
        } else {
            // Without an adapter the flags stay untouched and an AD_NULL result is returned.
            final PFAdViewResult errorResult = PFAdViewResult.create();
            errorResult.setError(PFAdViewResult.ViewError.AD_NULL);
            return errorResult;
        }
    }

    public void destroy() {
        // Listeners are released first so no callback fires while the adapter is torn down;
        // afterwards showAd returns AD_NULL, and a second destroy does nothing more.
        releaseListeners();
        if (adapter != null) {
            adapter.setListener(null);
            adapter.destroy();
            adapter.release();
            adapter = null;
        }
    }

    protected void setUp() {
        requestAdPermission(permissionListener);
        retryLimit = resolveAdType(initParam.placementId);
    }

}
