/*
 * Drives one native ad placement. It picks which ad controller backs the placement from the cached
 * server ad settings or a forced test source, builds that controller and relays its events to an
 * `AdUnitListener`. The constructor asks `AdNetworkUtility` for fresh settings when the cache has
 * expired. When the settings change, the unit type is recomputed and the outer `Listener` is told,
 * but the controller is rebuilt only when `createController` is called again. `refresh` uses the
 * `adLoaded` and `viewRequested` flags to choose between requesting a new ad, reporting a failure
 * or reporting a wait. `destroy` undoes the listener registration and releases the controller.
 */
package com.renvivel.ycf.utility.ads;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ads.AdPlacement;
import com.ads.BaseAdController;
import com.ads.RendererContext;
import com.ads.callback.AdSourceListener;
import com.ads.callback.AdUnitListener;
import com.ads.natives.AdEvents;
import com.ads.natives.FallbackAdController;
import com.ads.natives.GoogleNativeController;
import com.ads.natives.MoPubNativeController;
import com.renvivel.model.Model;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.cache.CacheConfigs;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetAdsResponse;

/**
 * The class for controlling the behavior of ad unit.
 */

public final class AdProvider extends AdUnitConfig {
    /**
     * Outer listener set by `setListener`. It is told after `cacheListener` recomputes the unit
     * type, and `releaseListeners` clears it.
     */
    private Listener callback;

    /**
     * Forwards controller events to `adUnitListener`, checking it for null on each call because
     * `releaseListeners` can clear it at any time.
     */
    private AdSourceListener sourceListener = new AdSourceListener() {
        @Override
        public void onError(int source, String key, int reason, int detail) {
            if (adUnitListener != null) {
                adUnitListener.onAdFailed(source);
            }
        }

        @Override
        public void onClick(int source, String key) {
            if (adUnitListener != null) {
                adUnitListener.onAdClicked(source);
            }
        }

        @Override
        public void onLoaded(String key) {
            // Locks on `adLoaded`, as `refresh` does, so `refresh` never reads the flag halfway
            // through a change.
            synchronized (adLoaded) {
                adLoaded.set(true);
            }
        }

        @Override
        public void onShown(int source, String key, int width, int height, boolean scaled, String clipping) {
            // Only unscaled shows count as an impression.
            if (scaled == false && adUnitListener != null) {
                adUnitListener.onAdImpression(source);
            }
        }
    };

    private AdNetworkUtility.Listener cacheListener = new AdNetworkUtility.Listener() {
        @Override
        public void onAdsChanged() {
            // Reads the settings just stored by `AdNetworkUtility`. The current controller is not
            // replaced here; the new type applies at the next `createController`.
            adUnitType = resolveAdUnitType(placement.adUnitId);
            if (callback != null) {
                callback.onAdsChanged();
            }
        }
    };

    /**
     * Handed only to the MoPub controller. Each method ignores events whose slot name differs from
     * this placement's id.
     */
    private AdEvents.AdEventListener analyticsListener = new AdEvents.AdEventListener() {
        @Override
        public void onAdShown(String slotName, String adsSource) {
            if (!placement.placementId.equals(slotName)) {
                return;
            }
        }

        @Override
        public void onAdError(String slotName, String adsSource, String errorMessage) {
            if (!placement.placementId.equals(slotName)) {
                return;
            }
        }

        @Override
        public void onAdClicked(String slotName, String adsSource) {
            if (!placement.placementId.equals(slotName)) {
                return;
            }
        }

        @Override
        public void onAdLoaded(String slotName, String adsSource) {
            if (!placement.placementId.equals(slotName)) {
                return;
            }
        }
    };

    public AdProvider(AdPlacement slot) {
        super(slot);
        // `placement` must be set before `applyDefaults`, which reads `placement.adUnitId`.
        this.placement = slot;
        applyDefaults();
    }

    @Override
    protected void applyDefaults() {
        // If a request is pending, the type computed here comes from the old cache contents and is
        // computed again when `cacheListener` fires.
        requestAdsIfEnabled(cacheListener);
        adUnitType = resolveAdUnitType(placement.adUnitId);
    }

    /**
     * Registers the listener and requests ads when the cached ad settings need an update.
     */
    public static void requestAdsIfEnabled(AdNetworkUtility.Listener listener) {
        // With a valid cache the listener is not registered at all, so this provider gets no later
        // change notifications from this call.
        if (!CacheConfigs.nativeAdCache.isExpired()) {
            return;
        }

        final AdNetworkUtility instance = AdNetworkUtility.getInstance();
        instance.addListener(listener);
        // `requestAds` checks the cache and the in-flight flag again. While a task is pending,
        // further providers only add their listener, and every listener is notified when the one
        // result arrives.
        instance.requestAds();
    }

    /**
     * Check the ad is still exist or not.
     *
     * @return Status of the ad
     */
    @Override
    public boolean hasAd() {
        return controller != null && (controller.hasAd());
    }

    @Override
    public void createController() {
        // Detaches the previous controller so that its late events no longer reach this unit. It
        // is not released here.
        if (controller != null) {
            controller.setSourceListener(null);
        }

        switch (adUnitType) {
        // Type 20 means no ad source: `hasAd` returns false and `getAdView` returns null.
        case 20:
            controller = null;
            break;

        case 21:
            controller = new FallbackAdController(Globals.getInstance(), placement);
            // A fallback controller may already hold an ad, so `adLoaded` is seeded from it. Types
            // 24 and 26 leave the flag alone until `onLoaded` sets it.
            adLoaded.set(((FallbackAdController)controller).hasAd());
            break;

        case 25:
            controller = new FallbackAdController(Globals.getInstance(), placement);
            adLoaded.set(((FallbackAdController)controller).hasAd());
            break;

        case 24:
            controller = new MoPubNativeController(Globals.getInstance(), placement, analyticsListener);
            break;

        case 26:
            controller = new GoogleNativeController(Globals.getInstance(), placement);
            break;
        }

        if (controller != null) {
            controller.setSourceListener(sourceListener);
        }
    }

    @Override
    public void refresh() {
        synchronized (adLoaded) {
            if (controller != null) {
                // A new ad is requested when an active controller's loaded ad has had its view
                // taken, or whenever the controller has expired. Both flags are reset first.
                // Example: `getAdView` sets `viewRequested`, then `onLoaded` sets `adLoaded`, and
                // the next `refresh` requests a fresh ad.
                if ((controller.isActive() && viewRequested && adLoaded.get()) || controller.isExpired()) {
                    adLoaded.set(false);
                    viewRequested = false;
                    controller.requestAd();
                } else if (controller.isActive() && !viewRequested) {
                    if (adUnitListener != null) {
                        adUnitListener.onAdFailed(adUnitType);
                    }
                } else if (controller.isActive() && viewRequested && !adLoaded.get()) {
                    if (adUnitListener != null) {
                        adUnitListener.onAdWaiting(adUnitType);
                    }
                }
            }
        }
    }

    @Override
    public BaseAdController getController() {
        return controller;
    }

    @Override
    public void setAdUnitListener(AdUnitListener callback) {
        adUnitListener = callback;
    }

    @Override
    public void releaseListeners() {
        AdNetworkUtility instance = AdNetworkUtility.getInstance();
        // Removing the listener from the shared set stops notifications from reaching a released
        // provider. A second call passes null, which `removeListener` ignores.
        instance.removeListener(cacheListener);
        cacheListener = null;
        adUnitListener = null;
        callback = null;
    }

    @Override
    public View getAdView(RendererContext config, ViewGroup parent, View convertView) {
        // Set even when there is no controller, because `refresh` uses it to decide whether the
        // last ad was used.
        viewRequested = true;
        return controller != null ? controller.getAdView(config, parent, convertView) : null;
    }

    @Override
    public void destroy() {
        // Listeners are released first so that no callback arrives while the controller is torn
        // down. Afterwards `hasAd` is false and `refresh` does nothing.
        releaseListeners();
        if (controller != null) {
            controller.setSourceListener(null);
            controller.release();
            controller.destroy();
            controller = null;
        }
    }

    public static int resolveAdUnitType(String key) {
        // Stays 20 unless the key is non-empty and the build is for the Google store.
        int unitId = 20;
        if (!TextUtils.isEmpty(key) && Globals.isGoogleStore()) {
            int sourceId = AdSourceCodec.adSourceIdOf(TestConfigHelper.getInstance().getForceAdSource());
            // A forced test source wins whenever `adSourceIdOf` gives a non-zero code. "Auto" and
            // unknown names give 0 and fall through to the cached settings.
            if (sourceId != 0) {
                unitId = sourceId;
            } else {
                final String json = CacheConfigs.nativeAdCache.getValue();
                try {
                    GetAdsResponse.Ads result = Model.fromJson(GetAdsResponse.Ads.class, json);
                    // Uses the first entry whose `adUnitID` equals the key and maps its first
                    // item's source case-insensitively. Example: "MoPub" is lowercased to "mopub"
                    // and gives 24, while an unknown source leaves 20.
                    for (GetAdsResponse.Ads.Result item : result.result) {
                        if (item != null &&
                                item.adUnit != null &&
                                key.equals(item.adUnit.adUnitID)) {
                            if (item.adUnitItems != null && !item.adUnitItems.isEmpty()) {
                                String s = item.adUnitItems.get(0).adSource;
                                if (!TextUtils.isEmpty(s)) {
                                    switch (s.toLowerCase()) {
                                    case "facebook":
                                        unitId = AdSourceCodec.isFacebookAdBlocked() ? 20 : 21;
                                        break;
                                    case "google":
                                        unitId = 26;
                                        break;
                                    case "mopub":
                                        unitId = 24;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }
                            // The search stops at the first matching entry even if it had no
                            // usable items, so later entries with the same id are ignored.
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure clears the cache and returns 20. A null result list also
                    // ends up here, because the for-each loop then throws.
                    CacheConfigs.nativeAdCache.clear();
                }
            }
        }

        return unitId;
    }

    @Override
    public void setListener(Listener callback) {
        this.callback = callback;
    }
}
