/*
 * Declares the listener contract for ad readiness and errors, with accessors for an app-open ad,
 * its listener and its init parameters, plus a release hook.
 */
package com.lanroRel;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds ad info, such as the listener
 */
public final class AdHolder {

    /**
     * onReady signals the ad can be used; onError carries a text reason instead.
     */
    public interface AdHolderListener {
        public void onReady();

        public void onError(String error);
    }

    public final AppOpenAd getAppOpenAd() {
        throw null;
    }

    public final AdHolderListener getListener() {
        throw null;
    }

    public final PFADInitParam getInitParam() {
        throw null;
    }

    public final void release() {
        throw null;
    }

}
