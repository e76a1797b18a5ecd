/*
 * Keeps interstitial custom events in a map the caller owns, keyed by a request keyword and held
 * through weak references so the map does not keep them alive. findInterstitialKeyword picks the
 * key from the request, putInterstitial stores the event under it, and removeAndDestroy later
 * drops the entry and calls onDestroy. Only removal is synchronized.
 */
package com.cyvodor

import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import java.lang.ref.WeakReference
import java.util.HashMap

class InterstitialRegistry {
    companion object {
        @JvmStatic
        fun putInterstitial(adMap: HashMap<String, WeakReference<CustomEventInterstitial>>, keyword: String, customEventInterstitial: WeakReference<CustomEventInterstitial>) {
            // Overwrites any entry already under this keyword without calling onDestroy on the old
            // interstitial.
            adMap[keyword] = customEventInterstitial
        }

        // Removes the registered interstitial and destroys it if it is still alive.
        @JvmStatic
        @Synchronized
        fun removeAndDestroy(map: HashMap<String, WeakReference<CustomEventInterstitial>>, keyword: String) {
            val customEventInterstitialWeakReference = map.remove(keyword)
            if (customEventInterstitialWeakReference != null) {
                // get() gives null once the interstitial has been garbage-collected, and then
                // nothing is destroyed.
                val customEventInterstitial = customEventInterstitialWeakReference.get()
                customEventInterstitial?.onDestroy()
            }
        }

        // Returns the first request keyword that contains "InterstitialMediateAdapter", or null.
        @JvmStatic
        fun findInterstitialKeyword(mediationAdRequest: MediationAdRequest?): String? {
            val keywords: Set<String>? = mediationAdRequest?.keywords
            var keyword: String? = null
            if (keywords != null) {
                // When several keywords match, the set's iteration order decides which one is
                // returned.
                for (nextKeyword in keywords) {
                    if (nextKeyword.contains("InterstitialMediateAdapter")) {
                        keyword = nextKeyword
                        break
                    }
                }
            }
            return keyword
        }
    }
}
