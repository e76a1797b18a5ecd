/*
 * Decides, for a YcsShopFragment's WebView, whether a navigation is taken by the app or left to
 * the WebView. While the fragment is added, not being removed and resumed, the URL goes in turn to
 * the fragment's web-ready handler, its shop-cart handler and then the fragment's callback. The
 * first one that claims the URL ends the search, and the load is blocked. Unclaimed http and https
 * URLs load normally. Other schemes are blocked only when the activity passes its lifecycle check
 * and Intents.canHandleUri accepts the URI. Outside that fragment state every navigation is
 * blocked.
 */
package com.torletro.beautycircle.controller.fragment;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.js.UriRouteHandler;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;

class UrlOverrideClient extends YcsShopFragment.PageClient {

    final YcsShopFragment fragment;

    /**
     * fragment.super() binds the inner PageClient superclass to this fragment, so the page
     * callbacks it inherits act on that fragment's WebView and fields.
     */
    UrlOverrideClient(final YcsShopFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (fragment.isAdded() && !fragment.isRemoving() && fragment.isResumed()) {
            final Uri data;
            try {
                Log.d("WebView shouldOverrideUrlLoading:" + ((url != null) ? url : "null"));
                data = Uri.parse(url);
            } catch (NullPointerException e) {
                return true;
            }
            final String scheme = data.getScheme();
            // The handlers are rebuilt on each call with the current scheme. Their order matters,
            // because the loop stops at the first one that returns true.
            final ImmutableList<UriRouteHandler> handlers = ImmutableList.of(
                    fragment.new WebReadyHandler(scheme),
                    new YcsShopFragment.ShopCartHandler(scheme, fragment.shopCartManager)
            );
            boolean handled = false;
            for (UriRouteHandler handler : handlers) {
                handled = handler.handle(data);
                if (handled) {
                    break;
                }
            }
            if (!handled && fragment.callback != null) {
                handled = fragment.callback.shouldOverrideUrl(data);
            }
            if (handled) {
                return true;
            } else if (scheme != null && !TextUtils.isEmpty(scheme) && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                return false;
            } else {
                // Other schemes go to the app's intent handling while the activity is active
                if (!LifecycleFilter.forActivity(fragment.getActivity()).check()) {
                    return false;
                }
                if (Intents.canHandleUri(fragment.getActivity(), data)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // Blocks every navigation while the fragment is not resumed or is leaving.
        return true;
    }
}
