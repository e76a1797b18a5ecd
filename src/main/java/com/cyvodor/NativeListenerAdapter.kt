package com.cyvodor

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

/**
 * Forwards each AdMob listener event to the custom-event native listener. A null listener makes
 * every event a no-op.
 */
class NativeListenerAdapter(private val nativeListener: CustomEventNativeListener?) : AdListener() {
    override fun k() {
        nativeListener?.v()
    }

    override fun m(adError: LoadAdError) {
        nativeListener?.onAdFailedToLoad(adError)
    }

    override fun t() {
        nativeListener?.w()
    }

    override fun u() {
        nativeListener?.u()
    }
}
