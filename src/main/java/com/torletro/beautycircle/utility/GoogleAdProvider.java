/*
 * Abstract ad loader base whose static helper assembles init parameters for a native ad shown
 * among trending posts: caching keyed by the ad unit id, reload after each show, no automatic
 * reload, a view binding for the ad's parts, and a tag holding the current account id.
 */
package com.torletro.beautycircle.utility;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.lanroRel.DefaultAdLoader;
import com.lanroRel.ExtraOptions;
import com.lanroRel.PFADInitParam;
import com.lanroRel.ViewLayout;

public abstract class GoogleAdProvider extends DefaultAdLoader {

    /**
     * Shared options whose flags carry the trending-post ad item layout; set once at class load.
     */
    public static final ExtraOptions trendingAdLayout;

    static {
        new ExtraOptions().setFlags(LayoutRes.bc_view_ad_google_item_launcher_post);
        ExtraOptions options = new ExtraOptions();
        options.setFlags(LayoutRes.bc_view_ad_google_item_trending_post);
        trendingAdLayout = options;
    }

    public GoogleAdProvider(PFADInitParam initParam) {
        super(initParam);
    }

    /**
     * Returns null when ad unit 1 has no id, so callers must handle a missing configuration.
     */
    public static PFADInitParam createInitParam() {
        String adUnitId = AdUnitProvider.getAdUnitId(1);
        if (adUnitId == null) {
            return null;
        }
        PFADInitParam initParam = PFADInitParam.create();
        initParam.setCacheKey(adUnitId);
        initParam.setExtraOptions(GoogleAdProvider.trendingAdLayout);

        initParam.setCacheEnabled(true);

        initParam.setReloadAfterShow(true);

        // Set custom View Layout of ad info
        initParam.setViewLayout(createViewBinder());

        initParam.setTag(AccountManager.getCurrentAccountId());
        initParam.setSkipAutoReload(true);
        return initParam;
    }

    /**
     * Maps each native ad part (media, headline, body, advertiser, icon, call to action,
     * container) to a view id in the post item layout.
     */
    private static ViewLayout createViewBinder() {
        ViewLayout viewLayout = new ViewLayout();
        viewLayout.setMediaViewId(BeautyCircleResourceIds.post_avatar);
        viewLayout.setHeadlineViewId(BeautyCircleResourceIds.google_ad_title);
        viewLayout.setBodyViewId(BeautyCircleResourceIds.google_ad_description);
        viewLayout.setAdvertiserViewId(BeautyCircleResourceIds.google_ad_call_to_action);
        viewLayout.setNativeAdViewId(BeautyCircleResourceIds.nativeAdView);
        viewLayout.setIconViewId(BeautyCircleResourceIds.google_ad_cover_image);
        viewLayout.setCallToActionViewId(BeautyCircleResourceIds.post_cover_background);
        return viewLayout;
    }
}
