/*
 * Intercepts links loaded in the web shop and routes them to native screens. Links with the ymk
 * scheme, the ycsbc scheme or either of two app-defined schemes are claimed and dispatched by
 * their parsed host; any other scheme makes shouldOverrideUrl return false. Redirect intents open
 * their URL as a shop page only while the device is connected, and the waiting dialog is dismissed
 * once a page finishes loading.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.FragmentHooks;
import com.torletro.beautycircle.utility.LiveNavigator;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;
import com.renvivel.utility.DeepLinkParser;
import com.pf.common.AppContext;

public class PfWebShopActivity extends BaseWebShopActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHooks.handleActivity(this);
    }

    @Override
    public boolean shouldOverrideUrl(Uri data) {
        Log.i("PfWebShopActivity", " handleDeepLink:" + data);
        final String scheme = data.getScheme();
        // Four schemes are claimed; the scheme is compared ignoring case, so YMK and ymk are
        // treated the same.
        if (StringUtils2.equalsIgnoreCase("ymk", scheme) || StringUtils2.equalsIgnoreCase("ycsbc", scheme) ||
                StringUtils2.equalsIgnoreCase(AppContext.get().getString(StringResourceIds.bc_scheme), scheme) ||
                StringUtils2.equalsIgnoreCase(AppContext.get().getString(StringResourceIds.bc_scheme_ybc), scheme)) {
            // Parsed once here because both the ymk branch and the host dispatch below read the
            // parsed host.
            DeepLinkParser.ParsedLink parsedLink = DeepLinkParser.parse(data);
            if (StringUtils2.equalsIgnoreCase("ymk", scheme)) {
                Intent yukariActivityIntent = new Intent(Intent.ACTION_VIEW, data);
                // A ymk link with a host gets the back-target-finish extra set to true; a ymk link
                // with an empty host is launched without it.
                if (!TextUtils.isEmpty(parsedLink.host)) {
                    yukariActivityIntent.putExtra(getResources().getString(StringResourceIds.BACK_TARGET_FINISH), true);
                }
                // If launching fails, the scheme is mapped to a package name and that package's
                // store page is opened, but only when the mapping is non-empty.
                try {
                    startActivity(yukariActivityIntent);
                } catch (Exception e) {
                    Log.e("PfWebShopActivity", "start activity failed", e);
                    String packageName = PackageUtils.getPackageNameForCode(scheme);
                    if (!TextUtils.isEmpty(packageName))
                        PackageUtils.openStorePage(this, packageName, null, null);
                }
            } else {
                // The layout host is tested twice. Here it matches only when discovertopbar is
                // absent, and the link is then ignored. With layout?discovertopbar=true the later
                // branch calls setFragmentShown(true), and with discovertopbar=false it calls
                // setFragmentShown(false).
                if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_layout))
                        && data.getQueryParameter("discovertopbar") == null) {
                    // Layout links without discovertopbar are ignored here.
                } else if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_action_back))) {
                    // User clicked back button.
                    isBackHandled();
                } else if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_post))) {
                    // Opens the post named by the parsed id, passing an empty string as the second
                    // argument.
                    switchToPost(parsedLink.id, "");
                } else if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_live))) {
                    final String sourceType = data.getQueryParameter("SourceType");
                    // regId falls back to "DeepLink" when SourceType is missing or empty, so
                    // SourceType=push gives "push".
                    final String regId = TextUtils.isEmpty(sourceType) ? "DeepLink" : sourceType;
                    Intents.openLive(this, parsedLink.id, regId);
                } else if (parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_action_redirect)) ||
                        parsedLink.host.equals(AppContext.get().getString(StringResourceIds.bc_host_profile))) {
                    // Redirect and profile hosts are not handled here but forwarded unchanged to
                    // DeepLinkActivity.
                    startActivity(new Intent().setClass(this, DeepLinkActivity.class).setData(data));
                } else if (parsedLink.host.equals(ResUtils.getString(StringResourceIds.bc_host_layout))) {
                    final boolean showHeader = data.getBooleanQueryParameter("discovertopbar", false);
                    setFragmentShown(showHeader);
                } else if (parsedLink.host.equals(ResUtils.getString(StringResourceIds.bc_host_mycoin))) {
                    LiveNavigator.openLiveWithExtras(this, null);
                }
            }
            // Returns true for every claimed scheme, even when the host matched no branch, so
            // unknown hosts are consumed silently.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSupportedLink(Uri uri) {
        // Always returns false.
        return false;
    }

    @Override
    protected void handleRedirectIntent(Intent redirectIntent) {
        // A null intent is ignored. Otherwise the RedirectUrl and SourceType extras are passed to
        // openRedirect.
        if (redirectIntent != null) {
            String redirectUrl = redirectIntent.getStringExtra("RedirectUrl");
            String sourceType = redirectIntent.getStringExtra("SourceType");
            openRedirect(redirectUrl, sourceType);
        }
    }

    @Override
    public void onPageLoaded(String url) {
        dismissWaitingDialog();
    }

    private void openRedirect(String url, String sourceType) {
        // A null or empty URL does nothing, so neither view state changes.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // When online, the error view is hidden before loading so it does not cover the page. When
        // offline, the error view is shown instead.
        if (ConnectivityUtil.isConnected()) {
            hideNetworkErrorView();
            openShopUrl(url, sourceType);
        } else {
            showNetworkErrorView(true);
        }
    }
}
