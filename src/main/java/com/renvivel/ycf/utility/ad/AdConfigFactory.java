/*
 * Builds the init parameters for two ad placements, a filter-room one and a back-key one. Each
 * pairs a placement ID with shared ExtraOptions, a fresh ViewLayout of resource IDs, the country
 * tag, and a cache key that test config can redirect. It is also the abstract DefaultAdLoader base
 * that AdViewHolder extends.
 */
package com.renvivel.ycf.utility.ad;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.lanroRel.DefaultAdLoader;
import com.lanroRel.ExtraOptions;
import com.lanroRel.PFADInitParam;
import com.lanroRel.ViewLayout;

public abstract class AdConfigFactory extends DefaultAdLoader {

    public static final ExtraOptions backKeyAdConfig;
    public static final ExtraOptions filterRoomAdConfig;

    static {
        // Both option objects are built once, here, and shared by every PFADInitParam created
        // below.
        ExtraOptions backKeyOptions = new ExtraOptions();
        backKeyOptions.withDefaults(R.layout.view_ad_unit_item_leave);
        backKeyOptions.setFlags(R.layout.view_ad_google_item_present);
        backKeyAdConfig = backKeyOptions;

        ExtraOptions filterRoomOptions = new ExtraOptions();
        filterRoomOptions.setFlags(R.layout.view_ad_google_filter_room);
        filterRoomAdConfig = filterRoomOptions;
    }

    private static String resolveAdUnitId(String adUnitId) {
        // When the test configuration's AdMob source is 2, every cache key is replaced by one
        // fixed unit ID, whatever ID was passed in.
        if (TestConfigHelper.getInstance().getAdMobSource() == 2) {
            return "ca-app-pub-0000000000000000/TEST_AD_UNIT_ID";
        }

        return adUnitId;
    }

    public AdConfigFactory(PFADInitParam param) {
        super(param);
    }

    private static ViewLayout createBackKeyNativeViewConfig() {
        ViewLayout config = new ViewLayout();
        config.setMediaViewId(R.id.native_ad_icon);
        config.setHeadlineViewId(R.id.native_ad_title);
        config.setBodyViewId(R.id.native_ad_body);
        config.setIconViewId(R.id.native_ad_image);
        config.setAdvertiserViewId(R.id.native_ad_call_to_action);
        config.setNativeAdViewId(R.id.nativeAdView);
        return config;
    }

    /**
     * The filter-room layout maps only the media view and the native ad view container, unlike the
     * six-view back-key layout.
     */
    private static ViewLayout createFilterRoomNativeViewConfig() {
        ViewLayout config = new ViewLayout();
        config.setMediaViewId(R.id.native_ad_icon);
        config.setNativeAdViewId(R.id.nativeAdView);
        return config;
    }

    public static PFADInitParam createFilterRoomParams() {
        PFADInitParam filterRoomAdParam = PFADInitParam.create();
        filterRoomAdParam.setPlacementId("ycf_android_filter_room_ad");
        filterRoomAdParam.setExtraOptions(filterRoomAdConfig);
        filterRoomAdParam.setCacheEnabled(true);
        filterRoomAdParam.setViewLayout(createFilterRoomNativeViewConfig());
        filterRoomAdParam.setTag(Globals.getCountryCodeOrPref());
        filterRoomAdParam.setCacheKey(resolveAdUnitId("ca-app-pub-0000000000000000/FILTER_ROOM_AD_UNIT_ID"));
        return filterRoomAdParam;
    }

    public static PFADInitParam createBackKeyParams() {
        PFADInitParam backKeyAdParam = PFADInitParam.create();
        backKeyAdParam.setPlacementId("ycf_android_back_key_ad");
        backKeyAdParam.setExtraOptions(backKeyAdConfig);
        backKeyAdParam.setCacheEnabled(true);
        // Unlike the filter-room params, the back-key params turn on reload-after-show and
        // skip-auto-reload.
        backKeyAdParam.setReloadAfterShow(true);
        backKeyAdParam.setViewLayout(createBackKeyNativeViewConfig());
        backKeyAdParam.setTag(Globals.getCountryCodeOrPref());
        backKeyAdParam.setCacheKey(resolveAdUnitId("ca-app-pub-0000000000000000/BACK_KEY_AD_UNIT_ID"));
        backKeyAdParam.setSkipAutoReload(true);
        return backKeyAdParam;
    }

    /**
     * AdViewHolder calls onReady once the server ad config has arrived and its ad type code has
     * been recomputed.
     */
    public interface AdCallback {
        void onReady();
    }

}
