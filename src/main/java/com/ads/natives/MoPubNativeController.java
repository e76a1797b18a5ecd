/*
 * Each requestAd destroys the previous MoPubNative. It then builds a new one with the ad unit id,
 * the local extras and a static renderer bound to the placement's view ids. A loaded NativeAd
 * replaces and destroys the old one, takes this controller as its event listener and stamps the
 * load time. MoPub's impression and click events become the base notifications. destroy must be
 * called to remove the listener the constructor registered.
 */
package com.ads.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ads.AdPlacement;
import com.ads.AdViewIds;
import com.ads.BaseAdController;
import com.ads.RendererContext;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * MoPub native ads of a placement. The placement name goes to MoPub's network adapters as the "mopub_id" local
 * extra (GoogleNative reports its analytics events under it), and the analytics listener is registered with
 * AdListenerRegistry while this controller lives. Ads render into the default layout of the placement.
 */
public class MoPubNativeController extends BaseAdController
        implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {

    private final AdEvents.AdEventListener eventListener;
    private MoPubNative moPubNative;
    private NativeAd nativeAd;

    public MoPubNativeController(Context context, AdPlacement placement, AdEvents.AdEventListener eventListener) {
        super(context, placement, 24);
        this.eventListener = eventListener;
        // A null listener is skipped by the registry; destroy removes it again.
        AdListenerRegistry.getInstance().addListener(eventListener);
        if (placement.preload) {
            requestAd();
        }
    }

    @Override
    public boolean hasAd() {
        // There is no separate loaded check: a NativeAd exists here only after onNativeLoad has
        // delivered it.
        return nativeAd != null && !isExpired();
    }

    @Override
    public void requestAd() {
        if (!isActive()) {
            return;
        }
        if (moPubNative != null) {
            // The earlier MoPubNative is destroyed before a new one is made, so only the newest
            // request object is kept.
            moPubNative.destroy();
        }
        moPubNative = new MoPubNative(context, placement.adUnitId, this);
        final Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("mopub_id", placement.placementId);
        moPubNative.setLocalExtras(localExtras);
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(buildViewBinder()));
        moPubNative.makeRequest();
    }

    private ViewBinder buildViewBinder() {
        final AdViewIds ids = placement.viewIds;
        // Ids are passed on as they are, including 0; the media view, ad choices, crop and
        // background ids of AdViewIds are not bound here.
        return new ViewBinder.Builder(placement.rendererContext.defaultLayout)
                .titleId(ids.headlineId)
                .textId(ids.bodyId)
                .callToActionId(ids.callToActionId)
                .mainImageId(ids.imageId)
                .iconImageId(ids.iconId)
                .build();
    }

    @Override
    public View getAdView(RendererContext config, ViewGroup parent, View convertView) {
        if (nativeAd == null) {
            return null;
        }
        // A convertView is reused as is and rendered again, so it must come from the same default
        // layout.
        final View adView = convertView != null ? convertView : nativeAd.createAdView(context, parent);
        nativeAd.renderAdView(adView);
        // prepare registers the view for MoPub's impression and click tracking, which drives
        // onImpression and onClick below.
        nativeAd.prepare(adView);
        return adView;
    }

    @Override
    public void destroy() {
        AdListenerRegistry.getInstance().removeListener(eventListener);
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.destroy();
    }

    @Override
    public void onNativeLoad(NativeAd ad) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = ad;
        ad.setMoPubNativeEventListener(this);
        notifyLoaded();
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // The detail is the enum's ordinal. NETWORK_NO_FILL gives REASON_NO_FILL with its own
        // ordinal, and every other code gives REASON_LOAD_FAILED.
        notifyError(errorCode == NativeErrorCode.NETWORK_NO_FILL ? REASON_NO_FILL : REASON_LOAD_FAILED,
                errorCode.ordinal());
    }

    @Override
    public void onImpression(View view) {
        // Reports the view's current width and height as an unscaled shown event with no clipping.
        notifyShown(view);
    }

    @Override
    public void onClick(View view) {
        notifyClick();
    }
}
