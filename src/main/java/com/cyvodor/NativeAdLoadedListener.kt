/*
 * Receives a loaded native ad and hands it to the mediation listener wrapped in a NativeAdMapper,
 * with a debug toast naming the ad unit; with no listener the ad is dropped.
 */
package com.cyvodor

import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.google.android.gms.ads.nativead.NativeAd
import ui.utility.ToastUtils

internal class NativeAdLoadedListener(
    private val nativeListener: CustomEventNativeListener?,
    private val adUnitId: String
) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(ad: NativeAd) {
        nativeListener?.apply {
            onAdLoaded(NativeAdMapper(ad))
            ToastUtils.showDebug("AdMob Custom Native Ad : $adUnitId")
        }
    }
}
