/*
 * Base ad unit setup. It defaults to no ad source, shares one renderer context and one view id
 * binding, and builds the placement request for the back key ad unit. The placement key and test
 * mode both follow the AdMob source index from the test configuration. `AdProvider` overrides
 * `applyDefaults` and `setListener` with real behaviour.
 */
package com.renvivel.ycf.utility.ads;

import com.ads.AdPlacement;
import com.ads.AdViewIds;
import com.ads.PlacementIdResolver;
import com.ads.RendererContext;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;

public class AdUnitConfig extends PlacementIdResolver {
    /**
     * One shared instance: every placement from `buildRequest` gets this same renderer context.
     */
    public static final RendererContext viewConfig = new RendererContext()
            .setDefaultLayout(R.layout.view_ad_unit_item_leave)
            .setGoogleLayout(R.layout.view_ad_google_item_present);

    /**
     * Listener that will be notified when the content has change.
     */
    public interface Listener {
        void onAdsChanged();
    }

    /**
     * Does nothing in this base class; `AdProvider` stores the callback.
     */
    public void setListener(Listener callback) {
    }

    /**
     * Constructor
     *
     * @param placement The ad placement defined by Application. See {@link com.ads.AdPlacement} for
     *                  reference.
     */
    public AdUnitConfig(AdPlacement placement) {
        super(placement);
    }

    @Override
    protected void applyDefaults() {
        // 20 is the unit type that `AdProvider` maps to no controller.
        this.adUnitType = 20;
    }

    /**
     * Build the request of AdPlacement.
     *
     * @return The request of AdPlacement.
     */
    public static AdPlacement buildRequest() {
        final String placementKey = resolvePlacementKey("");
        // Test mode is on whenever the test AdMob source index is non-zero, the same index that
        // `resolvePlacementKey` switches on.
        return AdPlacement
                .builder()
                .setAdUnitId("ycf_android_back_key_ad")
                .setRendererContext(viewConfig)
                .setPreload(true)
                .setAutoRefresh(true)
                .setViewIds(buildViewBinder())
                .setTestMode(TestConfigHelper.getInstance().getAdMobSource() != 0)
                .setPlacementId(placementKey)
                ;
    }

    private static AdViewIds buildViewBinder() {
        // Maps each part of a native ad to the view id that the controllers fill in. The last two
        // ids are used only for Google ads.
        return new AdViewIds()
                .setIconId(R.id.native_ad_icon)
                .setTitleId(R.id.native_ad_title)
                .setBodyId(R.id.native_ad_body)
                .setImageId(R.id.native_ad_image)

                .setMediaId(R.id.native_ad_media)
                .setCropTopId(R.id.native_crop_top)
                .setCropBottomId(R.id.native_crop_bottom)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setAdChoicesId(R.id.adChoices_icon_img)

                // For Google
                .setGoogleContentViewId(R.id.google_contentView)
                .setGoogleInstallViewId(R.id.google_installView)
                ;
    }

    /**
     * Indexes 1 and 2 replace the key. Any other index returns the key exactly as it was passed.
     */
    private static String resolvePlacementKey(String key) {
        // Test configurations may override the placement key
        final int testIndex = TestConfigHelper.getInstance().getAdMobSource();
        switch (testIndex) {
            case 1:
                key = "";
                break;
            case 2:
                key = "";
                break;
            default:
                break;
        }
        return key;
    }
}
