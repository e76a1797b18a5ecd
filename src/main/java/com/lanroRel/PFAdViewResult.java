/*
 * Outcome of a show request: either a view or a ViewError giving the reason none was produced.
 */
package com.lanroRel;

import android.view.View;

public class PFAdViewResult {
    public View view;
    /**
     * A new result reports success until setError is called.
     */
    public ViewError error = ViewError.NO_ERROR;

    public static PFAdViewResult create () {
        return new PFAdViewResult();
    }

    /**
     * AdMobMediateAdapter itself sets AD_NULL and AD_EXPIRED; other codes come from the ad's own
     * showAd.
     */
    public enum ViewError {
        NO_ERROR,
        AD_NULL,
        AD_IS_NOT_LOADED,
        AD_EXPIRED, // ad is expired
        NO_VIEW_HOLDER,
        NO_IMPLEMENT,
        INVALID_PARAMETER, // 无效的参数
        BANNER_CONTAINER_NOT_FOUND
    }

    public PFAdViewResult setError(ViewError error) {
        this.error = error;
        return this;
    }

    /**
     * The view is left null on the error paths in AdMobMediateAdapter.
     */
    public PFAdViewResult setView(View view) {
        this.view = view;
        return this;
    }
}
