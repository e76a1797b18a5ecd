/*
 * An activity that shows a web shop page and opens the redirect URL from its launching intent, but
 * only while the device is online; otherwise it shows a network error view. Finishing a page load
 * dismisses the waiting dialog. Navigations using the "ymk" scheme or either of two app schemes
 * are intercepted, parsed, and sent by host to the makeup camera, the deep link activity, back
 * handling, a post, or a live screen. URLs with any other scheme stay in the web view.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.FragmentHooks;
import com.renvivel.utility.DeepLinkParser;
import com.pf.common.AppContext;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils2;

public class DiscoverWebShopActivity extends BaseWebShopActivity {

    /**
     * A null or empty URL leaves the current views unchanged.
     */
    private void openRedirectUrl(String redirectUrl, String sourceType) {
        if (!TextUtils.isEmpty(redirectUrl)) {
            if (ConnectivityUtil.isConnected()) {
                hideNetworkErrorView();
                openShopUrl(redirectUrl, sourceType);
            } else {
                showNetworkErrorView(true);
            }
        }
    }

    @Override
    public void onPageLoaded(String url) {
        dismissWaitingDialog();
    }

    @Override
    protected void handleRedirectIntent(Intent intent) {
        if (intent != null) {
            // Missing extras arrive as null; a null URL is then ignored by openRedirectUrl.
            openRedirectUrl(intent.getStringExtra("RedirectUrl"), intent.getStringExtra("SourceType"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        initBottomBar();

        findViewById(BeautyCircleResourceIds.general_bottombar_shadow).setVisibility(View.VISIBLE);
        // Clearing the fullscreen flag lets the status bar show above the page.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FragmentHooks.handleActivity(this);
    }

    @Override
    public boolean isSupportedLink(Uri link) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(Uri url) {
        Log.d(url);
        String scheme = url.getScheme();
        // The scheme comparison ignores case; returning false lets the web view load the URL
        // itself.
        if (!StringUtils2.equalsIgnoreCase("ymk", scheme) && !StringUtils2.equalsIgnoreCase(AppContext.get().getString(StringResourceIds.bc_scheme), scheme) && !StringUtils2.equalsIgnoreCase(AppContext.get().getString(StringResourceIds.bc_scheme_ybc), scheme)) {
            return false;
        }
        DeepLinkParser.ParsedLink parsedLink = DeepLinkParser.parse(url);
        // Under the action host, only the makeup camera action does anything, yet the URL is still
        // consumed.
        if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_action))) {
            if (parsedLink.action.equals(AppContext.get().getString(StringResourceIds.host_shopmakeupcam))) {
                Intents.openMakeupCam(this, url);
            }
        } else if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_action_redirect))) {
            startActivity(new Intent().setClass(this, DeepLinkActivity.class).setData(url));
        } else if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_action_back))) {
            isBackHandled();
        } else if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_post))) {
            loadPost(parsedLink.itemId, "");
        } else if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_live))) {
            String sourceType = url.getQueryParameter("SourceType");
            // Live links without a SourceType query parameter are tagged "DeepLink".
            if (TextUtils.isEmpty(sourceType)) {
                sourceType = "DeepLink";
            }
            Intents.openLive(this, parsedLink.itemId, sourceType);
        } else if ("action_makeupcam".equals(parsedLink.host) ||
                "ymk".equals(scheme)
                ) {
            Intents.openMakeupCam(this, url);
        }
        // Each intercepted URL returns true, even when no host branch matched, so the web view
        // never loads it.
        return true;
    }
}
