/*
 * Wraps each loaded unified native ad in a NativeAdMapper, hands it to the custom-event listener,
 * then logs the server parameter.
 */
package com.cyvodor

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.pf.common.utility.Log

class NativeAdLoadedForwarder(
    private val target: CustomEventNativeListener?,
    private val serverParameter: String?
) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        // With no listener the loaded ad is dropped and nothing is logged.
        if (target != null) {
            target.onAdLoaded(NativeAdMapper(unifiedNativeAd))
            Log.d("AdMob Custom Native Ad : $serverParameter")
        }
    }
}
