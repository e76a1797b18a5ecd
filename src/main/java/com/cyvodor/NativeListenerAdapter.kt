/*
 * Forwards the native loader's closed, failed, opened and clicked events to the custom event
 * listener, doing nothing when it is null. Loaded ads arrive through NativeAdLoadedListener
 * instead.
 */
package com.cyvodor

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

class NativeListenerAdapter(private val nativeListener: CustomEventNativeListener?) : AdListener() {
    override fun onAdClosed() {
        nativeListener?.onAdClosed()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        nativeListener?.onAdFailedToLoad(adError)
    }

    override fun onAdOpened() {
        nativeListener?.onAdOpened()
    }

    override fun onAdClicked() {
        nativeListener?.onAdClicked()
    }
}
