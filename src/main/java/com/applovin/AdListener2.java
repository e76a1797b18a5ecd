/*
 * Callbacks for a NativeAdLoader user, delivered on the main thread.
 */
package com.applovin;

public interface AdListener2 {

    public void onAdLoad(NativeAdLoader loader);

    public void onError(int errCode);

    public void onAdClick();
}
