/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; the served 19.0.1 lacks the
 * nativead / interstitial / LoadAdError API that the app calls). Ad networks are not rebuilt here: it never serves
 * an ad, and every load answers "no fill" (code 3) through the caller's own listener on the main thread.
 */
package com.google.android.gms.ads.formats;

/**
 * A unified native ad. In this stand-in it is one kind of {@link com.google.android.gms.ads.nativead.NativeAd}
 * (the SDK's successor of this class), so code that wraps either kind takes it.
 */
public abstract class UnifiedNativeAd extends com.google.android.gms.ads.nativead.NativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
