/*
 * Runs a web page for account deletion with the top bar hidden. It intercepts in-page navigations
 * by URI host to sign out, open the discover page, swallow layout requests, or record that
 * deletion was confirmed. After confirmation, the back button signs out and returns to discover
 * instead of navigating back.
 */
package com.torletro.beautycircle.controller.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.pf.common.utility.ResUtils;

public class DeleteAccountActivity extends WebViewerActivity {
    /**
     * Set only when the page navigates to the delete-confirm host. Nothing in this class clears
     * it.
     */
    private boolean deleteConfirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebViewerActivity.ViewerOptions option = new WebViewerActivity.ViewerOptions();
        option.showTopBar = false;
        setViewerOptions(option);
    }

    /**
     * The sign-out is asynchronous, so the discover URI is opened without waiting for it to
     * finish.
     */
    private void logoutToDiscover() {
        // Logout
        BeautyCircle.signOutAsync();

        // Redirect to discover
        Uri uri = Uri.parse("ybc://" + ResUtils.getString(StringResourceIds.bc_host_discover));
        Intents.openUri(this, uri);
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, String url) {
        // An empty or null URL is reported as handled, so nothing is loaded for it.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Hosts are compared against string resources with exact equals. A URL whose host is null
        // matches none of them and goes to the superclass.
        if (ResUtils.getString(StringResourceIds.bc_host_logout).equals(host)) {
            logoutToDiscover();
        } else if (ResUtils.getString(StringResourceIds.bc_host_discover).equals(host)) {
            Intents.openUri(this, uri);
        } else if (ResUtils.getString(StringResourceIds.bc_host_layout).equals(host)) {
            // Layout host is consumed without loading anything.
        } else if (ResUtils.getString(StringResourceIds.bc_delete_confirm).equals(host)) {
            deleteConfirmed = true;
        } else {
            return super.overrideUrlLoading(view, url);
        }

        // Every matched host, including the layout host, is reported as handled, so the WebView
        // never loads those URLs itself.
        return true;
    }

    @Override
    protected boolean isCustomPage() {
        return true;
    }

    @Override
    protected boolean handleBackPressed() {
        // Once deletion is confirmed, back always signs out and redirects, and the superclass's
        // back handling is skipped.
        if (deleteConfirmed) {
            logoutToDiscover();
            return true;
        }
        return super.handleBackPressed();
    }
}
