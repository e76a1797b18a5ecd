package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * The DFP banner of a page, shown in the page's ad container once an ad is loaded (the container
 * stays hidden while there is none). Its ad unit is a setting (string resource) per page; an empty
 * setting asks for no ad. The host screen forwards pause/resume/destroy.
 */
public final class DFPAdUtility {

    /** The pages that show a DFP banner, with the setting of their ad unit. */
    public enum DFPAdUnitId {
        MAIN(R.string.bc_dfp_ad_unit_main),
        PRODUCT(R.string.bc_dfp_ad_unit_product);

        final int unitRes;

        DFPAdUnitId(int unitRes) {
            this.unitRes = unitRes;
        }
    }

    private final ViewGroup container;
    private final AdView adView;
    private boolean loaded;
    private boolean visible = true;

    private DFPAdUtility(ViewGroup container, AdView adView) {
        this.container = container;
        this.adView = adView;
    }

    /** The banner of the page in the container; it asks for its first ad at once. */
    public static DFPAdUtility create(DFPAdUnitId unit, ViewGroup container, Activity activity) {
        if (container == null || activity == null) {
            return new DFPAdUtility(container, null);
        }
        String unitId = activity.getString(unit.unitRes);
        if (TextUtils.isEmpty(unitId)) {
            container.setVisibility(View.GONE);
            return new DFPAdUtility(container, null);
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(unitId);
        adView.setAdSize(new AdSize(320, 50));
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.GONE);
        DFPAdUtility utility = new DFPAdUtility(container, adView);
        adView.setAdListener(utility.listener);
        utility.refresh(true);
        return utility;
    }

    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            loaded = true;
            updateVisibility();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            loaded = false;
            updateVisibility();
        }
    };

    private void updateVisibility() {
        if (container != null) {
            container.setVisibility(loaded && visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Asks for a new ad; without force only when none is shown. */
    public void refresh(boolean force) {
        if (adView != null && (force || !loaded)) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Shows or hides the banner (it shows only once an ad is there). */
    public void setVisible(boolean visible) {
        this.visible = visible;
        updateVisibility();
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
        }
        if (container != null) {
            container.removeAllViews();
        }
    }
}
