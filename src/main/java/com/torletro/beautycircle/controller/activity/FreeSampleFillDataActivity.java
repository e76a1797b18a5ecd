/*
 * Web screen where the user fills in a free-sample form for a brand event. The event info arrives
 * as JSON in the intent. loadFormUrl adds the account token and an optional social id to the form
 * URL and loads it. Navigating to the event host with submitted=true ends the screen with
 * RESULT_OK, and back steps through web history before asking whether to abort.
 */
package com.torletro.beautycircle.controller.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.model.Event;
import com.torletro.beautycircle.model.network.NetworkEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.utility.DeepLinkParser;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.UriUtils;

import app.dialogs.AlertDialog;

public class FreeSampleFillDataActivity extends WebViewerActivity {

    Event.BrandEventInfo brandEventInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTopBarTitle(getString(StringResourceIds.bc_discovery_sample));
        getTopBar().setButtons(TopBarFragment.BUTTON_BACK, TopBarFragment.Anchor.DEFAULT, 0, 0);

        // Pull-to-refresh is turned off for the form page.
        pullToRefreshLayout.setEnabled(false);
        String brandEventInfoJson = getIntent().getStringExtra("brandEventInfo");
        if (brandEventInfoJson != null) {
            // Parsed once. When the extra is missing it stays null, and loadFormUrl then loads
            // nothing.
            brandEventInfo = Model.fromJson(Event.BrandEventInfo.class, brandEventInfoJson);
        }
        initWebView(savedInstanceState, false);
        // Called after initWebView because loading needs the web view.
        loadFormUrl();
    }

    @SuppressLint("AddJavascriptInterface")
    private void loadFormUrl() {
        String token = AccountManager.getAccountToken();
        String url;
        if (brandEventInfo == null || token == null)
            return;
        // The organizer logo wins over the organizer name for the title.
        if (brandEventInfo.organizerLogo != null)
            getTopBar().setTitleLogo(brandEventInfo.organizerLogo);
        else if (brandEventInfo.organizerName != null)
            getTopBar().setTitle(brandEventInfo.organizerName);
        // currentUrl and url are first set to the base form URL. Loading goes ahead only when the
        // web view exists and that URL is non-null.
        if (webView != null && null != (currentUrl = url = NetworkEvent.getFreeGiftAddressInputUrl(Defaults.unboxLong(brandEventInfo.id)))) {
            HttpRequest req = new HttpRequest(url);
            // Parameters are added in order: isQualified=1, the token, then socialId when the
            // "InstagramId" extra is non-empty.
            req.addParam("isQualified", "1");
            req.addParam("token", AccountManager.getAccountToken());
            String instagramId = getIntent().getStringExtra("InstagramId");
            if (!TextUtils.isEmpty(instagramId))
                req.addParam("socialId", instagramId);
            url = currentUrl = req.buildUrl();
            // The inherited flag is set before the load starts.
            urlLoadRequested = true;
            webView.loadUrl(currentUrl);
            UriUtils.recordUrl(currentUrl);
        }
    }

    /**
     @return true if the url is null, or if it points at the event host with "submitted=true"
     */
    @Override
    protected boolean handleUrlLoading(WebView view, String url) {
        // A null URL is consumed here, so the web view never tries to load it.
        if (url == null)
            return true;
        Uri uri = Uri.parse(url);
        String host = DeepLinkParser.parse(uri).host;
        // The host comes from DeepLinkParser and must equal the event host string; the parameter
        // must be exactly "true". Any other host or value returns false and the page loads
        // normally.
        if (host != null && host.equals(getString(StringResourceIds.bc_host_event))) {
            if ("true".equals(uri.getQueryParameter("submitted"))) {
                setResult(RESULT_OK);
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean keepsCurrentPage() {
        return true;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back first walks the web view's own history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
        else {
            AlertDialog.StyledBuilder b = new AlertDialog.StyledBuilder(this);
            b.useNoTitleStyle();
            // Abort runs the base back handling directly, skipping this confirmation.
            b.setNegativeButton(StringResourceIds.bc_dialog_button_abort_apply, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FreeSampleFillDataActivity.super.handleBackPressed();
                }
            });
            // Continue only closes the dialog, leaving the form open.
            b.setPositiveButton(StringResourceIds.bc_dialog_button_continue_fill, null);
            b.setMessage(StringResourceIds.bc_freesample_fill_data_incompleted);
            b.show();
        }
        // Always true, whether it went back in history or showed the dialog.
        return true;
    }
}
