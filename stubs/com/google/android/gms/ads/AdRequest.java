/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; the served 19.0.1 lacks the
 * nativead / interstitial / LoadAdError API that the app calls). Ad networks are not rebuilt here: it never serves
 * an ad, and every load answers "no fill" (code 3) through the caller's own listener on the main thread.
 */
package com.google.android.gms.ads;

/** An ad request; carries nothing here, as no request leaves the device. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
