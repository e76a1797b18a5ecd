package com.renvivel.ycf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.pf.common.utility.Log;
import com.renvivel.ycf.bigbang.EvoParser;

import java.io.File;

/**
 * Shows the promotion banners of the BigBang live-update service in web views. The banners are
 * the promotions of the cached evo.xml (in the app's files folder, written by the BigBang check):
 * a promotion whose Category equals the banner name gives the page to load.
 */
public final class BannerManager {
    private static final String EVO_FILE_NAME = "evo.xml";

    private final Context context;

    BannerManager(Context context) {
        this.context = context;
    }

    /**
     * Loads the banner's page into the view and shows it; hides the view when show is false or no
     * promotion names the banner.
     */
    public void showBanner(boolean show, String bannerName, WebView bannerView) {
        if (bannerView == null) {
            return;
        }
        String url = show ? findBannerUrl(bannerName) : null;
        if (TextUtils.isEmpty(url)) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        if (!url.equals(bannerView.getUrl())) {
            bannerView.loadUrl(url);
        }
        bannerView.setVisibility(View.VISIBLE);
    }

    private String findBannerUrl(String bannerName) {
        File evoFile = new File(context.getFilesDir(), EVO_FILE_NAME);
        if (bannerName == null || !evoFile.exists()) {
            return null;
        }
        EvoParser parser = new EvoParser(context);
        try {
            parser.loadXml(evoFile);
        } catch (Exception e) {
            Log.d("BannerManager", "cannot read " + evoFile + ": " + e);
            return null;
        }
        for (int i = 0; i < parser.getPromotionCount(); i++) {
            if (bannerName.equals(parser.getPromotionValue(i, EvoParser.PromotionInfo.PromotionCategory))) {
                return parser.getPromotionValue(i, EvoParser.PromotionInfo.PromotionURL);
            }
        }
        return null;
    }
}
