package com.cyvodor

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

/**
 * Letters differ on each side (e calls a, d calls c, c calls d), so the pairing is not by name.
 */
class NativeAdListenerForwarder(private val target: CustomEventNativeListener?) : AdListener() {
    override fun a(error: Int) {
        target?.a(error)
    }

    override fun a() {
        target?.b()
    }

    override fun e() {
        target?.a()
    }

    override fun d() {
        target?.c()
    }

    override fun c() {
        target?.d()
    }
}
