/*
 * Shows one beauty-buzz event in a web viewer with a share button, taking the event either as JSON
 * in the intent or as an id whose details are fetched from the network. handleIntent picks the
 * source and calls loadBuzzInfo. loadBuzzInfo copies the event id and redirect URL into the
 * activity's state and loads that URL into the web view. buzzInfo, eventId and sourceType are then
 * read by buildUrl and by the share button, so the share button does nothing until buzzInfo is
 * set.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.ShareAdapter;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.model.Event;
import com.torletro.beautycircle.model.network.NetworkEvent;
import com.torletro.beautycircle.utility.ShareOutUtils;
import com.renvivel.model.Model;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.UriUtils;

import java.util.Locale;

public class BeautyBuzzActivity extends WebViewerActivity {
    /**
     * Holds -1 when no id is known; buildUrl only builds a URL for positive values.
     */
    private long eventId;
    private Event.BeautyBuzzInfo buzzInfo;
    private String sourceType;

    /**
     * Runs on creation and again for each new intent, so every field it sets is overwritten rather
     * than merged.
     */
    private void handleIntent(Intent intent) {
        String eventInfo = intent.getStringExtra("eventInfo");
        if (eventInfo != null) {
            // eventId is not read here; loadBuzzInfo sets it from the parsed id.
            this.buzzInfo = Model.fromJson(Event.BeautyBuzzInfo.class, eventInfo);
        } else {
            this.buzzInfo = null;
            this.eventId = intent.getLongExtra("eventId", -1);
        }
        this.sourceType = intent.getStringExtra("SourceType");
        boolean isFromDeepLink = intent.getBooleanExtra("IsFromDeepLink", false);
        // A missing SourceType falls back to "banner" and is later passed on to sharing.
        if (this.sourceType == null) {
            this.sourceType = "banner";
        }
        if (this.buzzInfo != null) {
            loadBuzzInfo();
        } else if (this.eventId != -1) {
            // The fetch is asynchronous, so buzzInfo stays null and sharing is refused until the
            // callback stores a non-null result.
            NetworkEvent.getBeautyBuzzInfo(this.eventId).done(new PromisedTask.TaskCallback<NetworkEvent.BeautyBuzzInfoResult>() {
                @Override
                protected void onDone(NetworkEvent.BeautyBuzzInfoResult result) {
                    if (result == null || result.result == null) {
                        Log.w("result:", result);
                        return;
                    }
                    BeautyBuzzActivity.this.buzzInfo = result.result;
                    BeautyBuzzActivity.this.loadBuzzInfo();
                }
            });
        }
        // Deep-link launches swap the right icon for the right sub-button that onRightSubBtnClick
        // handles.
        if (isFromDeepLink) {
            getTopBar().setAnchor(TopBarFragment.Anchor.BACK);
            getTopBar().setButtons(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_LOGO | TopBarFragment.BUTTON_RIGHT_SUB, TopBarFragment.Anchor.LEFT, TopBarFragment.Anchor.RIGHT, 0);
        }
    }

    @Override
    public String buildUrl(String query) {
        String webUrl = null;
        if (this.eventId > 0) {
            String scheme = getString(StringResourceIds.bc_scheme_ybc);
            String host = getString(StringResourceIds.bc_host_contest);
            if (query != null) {
                webUrl = String.format(Locale.US, "%s://%s/%d?%s=%s", new Object[]{scheme, host, Long.valueOf(this.eventId), "SourceType", query});
            } else {
                webUrl = String.format(Locale.US, "%s://%s/%d", new Object[]{scheme, host, Long.valueOf(this.eventId)});
            }
        }
        return webUrl;
    }

    public void loadBuzzInfo() {
        if (this.buzzInfo == null) {
            Log.w("mBuzzInfo: null");
            return;
        }
        // A missing id maps to -1, the same sentinel handleIntent uses for "no id".
        long eventId;
        if (this.buzzInfo.id != null) {
            eventId = this.buzzInfo.id.longValue();
        } else {
            eventId = -1;
        }
        this.eventId = eventId;
        String redirectUrl = null;
        if (this.buzzInfo.redirectUrl != null) {
            redirectUrl = this.buzzInfo.redirectUrl.toString();
        }
        this.currentUrl = redirectUrl;
        // The URL is kept in currentUrl even when the web view is absent or the URL is null;
        // loading and recording happen only when both exist.
        if (this.webView != null && this.currentUrl != null) {
            this.webView.loadUrl(this.currentUrl);
            UriUtils.recordUrl(this.currentUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The viewer options are applied before super.onCreate runs.
        ViewerOptions viewerOptions = new ViewerOptions();
        viewerOptions.zoomEnabled = false;
        viewerOptions.footerVisible = false;
        setViewerOptions(viewerOptions);
        super.onCreate(savedInstanceState);
        setTopBarTitle("");
        getTopBar().setButtons(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_RIGHT_ICON | TopBarFragment.BUTTON_LOGO, TopBarFragment.Anchor.LEFT, TopBarFragment.Anchor.RIGHT, 0);
        getTopBar().setRightIconTexts(R.string.bc_lbl_top_bar_share, R.string.bc_lbl_top_bar_store);
        this.pullToRefreshLayout.setEnabled(false);
        // handleIntent runs before initWebView, so the synchronous load path depends on webView
        // already being non-null.
        handleIntent(getIntent());
        initWebView(savedInstanceState, false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(intent.getData());
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.setLastResumeTime(System.currentTimeMillis());
    }

    @Override
    public void onRightBtnClick(View view) {
        if (this.buzzInfo == null) {
            Log.w("No buzz info.");
            return;
        }
        // ShareInfo is built from buzzInfo, so sharing reflects whichever event was loaded last.
        int defaultShareTitle = StringResourceIds.bc_freesample_share_title_not_join;
        ShareOutUtils.ShareInfo info = ShareOutUtils.ShareInfo.from(this.buzzInfo);
        info.sourceType = this.sourceType;
        // Message text is cleared, matching the WhiteListWithoutMessage share mode passed below.
        info.text = null;
        info.resumeListener = new ShareOutUtils.ResumeListener() {
            @Override
            public void onResume() {
                BeautyBuzzActivity.this.onShareDialogResumed();
            }
        };
        ShareOutUtils.showShareDialog(this, info, ShareAdapter.ShareListMode.WhiteListWithoutMessage, defaultShareTitle, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    @Override
    public void onRightSubBtnClick(View view) {
        // The launcher is opened when PackageUtils.isYmk() is true, and otherwise the download
        // page is opened with an empty string argument.
        if (PackageUtils.isYmk()) {
            Intents.openLauncher(this);
        } else {
            Intents.openDownloadPage(this, "");
        }
    }
}
