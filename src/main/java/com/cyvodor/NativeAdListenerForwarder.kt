/*
 * Relays AdMob ad-view callbacks to a custom-event native listener, and a null target turns every
 * callback into a no-op.
 */
package com.cyvodor

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

/**
 * Each AdMob event goes to the listener event of the same name.
 */
class NativeAdListenerForwarder(private val target: CustomEventNativeListener?) : AdListener() {
    /**
     * The error code passes through unchanged; successful loads are reported by
     * NativeAdLoadedForwarder instead.
     */
    override fun onAdFailedToLoad(error: Int) {
        target?.onAdFailedToLoad(error)
    }

    override fun onAdClicked() {
        target?.onAdClicked()
    }

    override fun onAdOpened() {
        target?.onAdOpened()
    }

    override fun onAdClosed() {
        target?.onAdClosed()
    }

    override fun onAdLeftApplication() {
        target?.onAdLeftApplication()
    }
}
