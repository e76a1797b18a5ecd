/*
 * Helpers for picking an interstitial's registry keyword from a mediation request and for adding
 * and removing adapters in a registry of weak references.
 */
package com.cyvodor

import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import java.lang.ref.WeakReference

class InterstitialHelper {
    companion object {
        @JvmStatic
        fun putInterstitial(
            hashMap: HashMap<String, WeakReference<CustomEventInterstitial>>,
            key: String,
            value: WeakReference<CustomEventInterstitial>
        ) {
            // Any existing entry for the key is replaced.
            hashMap[key] = value
        }

        // Returns the first request keyword that starts with "InterstitialMediateAdapter".
        @JvmStatic
        fun findKeyword(mediationAdRequest: MediationAdRequest?): String? {
            // For keywords [news, InterstitialMediateAdapter_home] this returns the second one; a
            // null request or a null keyword set gives null.
            mediationAdRequest?.keywords?.forEach {
                if (it.startsWith("InterstitialMediateAdapter")) {
                    return it
                }
            }
            return null
        }

        /**
         * Removes the key and calls onDestroy only if the weak reference still holds the adapter;
         * a missing key does nothing.
         */
        @JvmStatic
        @Synchronized
        fun destroyInterstitial(
            hashMap: HashMap<String, WeakReference<CustomEventInterstitial>>,
            key: String
        ) {
            hashMap.remove(key)?.get()?.onDestroy()
        }
    }
}
