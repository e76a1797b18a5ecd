/*
 * A web viewer that intercepts links. App-scheme URLs become intents, or a store page when a fixed
 * package is disabled. A back host triggers handleBack, and other URLs load in the WebView with
 * top-bar visibility taken from a HideTopBar query flag. onCreate reads Title and HideTopBar
 * extras and chooses the top-bar mode before the base class is created. The activity registers
 * itself in Globals as the WebViewer from creation until onDestroy clears it.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.android.PackageUtils;

import java.util.UUID;

public class WebViewerExActivity extends WebViewerActivity {
    /**
     * Set from the Title extra; null selects top-bar mode 2 and button setup instead of a title.
     */
    private String title = null;

    static {
        UUID.randomUUID();
    }

    private void applyProgressStyle() {
        Drawable progressDrawable = getResources().getDrawable(R.drawable.layer_list_faq_upload_progress);
        progressBar.setProgressDrawable(progressDrawable);
    }

    /**
     * Returning true means the URL was handled here; false lets the WebView load it. The
     * disabled-package check comes first, so a ymk link never reaches the intent branch while that
     * package is disabled.
     */
    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            return true;
        }

        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        if (scheme != null && scheme.equals(getResources().getString(R.string.appscheme_ymk))
                && !PackageUtils.isPackageEnabled(Globals.getInstance().getApplicationContext(), "com.torletro.youperfect")) {
            MarketUtils.openInPlayStoreWithReferrer(this, "com.torletro.youperfect", "");
            return true;
        } else if (host != null && host.equals(getResources().getString(R.string.host_back))) {
            handleBack();
            return true;
        } else if (scheme != null && (scheme.equals(getResources().getString(R.string.appscheme_ymk)) || scheme.equals(getResources().getString(R.string.appscheme)) || scheme.equals(getResources().getString(R.string.appscheme_ybc)))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Only ybc links are restricted to this app's package; ymk and the plain app scheme
            // may resolve to any app.
            if (scheme.equals(getResources().getString(R.string.appscheme_ybc))) {
                intent.setPackage(getPackageName());
            }
            startActivity(intent);
            return true;
        } else {
            boolean shouldHide = false;
            try {
                // For example "…?HideTopBar=true" hides the bar, while a missing or "false" value
                // shows it. An exception lets the WebView load without touching the bar.
                shouldHide = uri.getBooleanQueryParameter("HideTopBar", false);
            } catch (Exception ex) {
                return false;
            }

            if (shouldHide) {
                setTopBarHidden(true);
            } else {
                setTopBarHidden(false);
            }
        }
        return false;
    }

    @Override
    protected boolean onPageFinished(String url) {
        boolean showTopBar = false;

        // Reads HideTopBar from the page's current URL; if parsing fails with
        // NullPointerException, the default false keeps the top bar shown.
        try {
            showTopBar = Uri.parse(webView.getUrl()).getBooleanQueryParameter("HideTopBar", false);
        } catch (NullPointerException e) {
        }

        setTopBarHidden(showTopBar);
        return true;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    /**
     * The intent is read and viewer options are set before super.onCreate; the top bar is touched
     * only after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean hideTopBar = false;
        final Intent intent = getIntent();
        if (intent != null) {
            hideTopBar = getIntent().getBooleanExtra("HideTopBar", false);
            title = getIntent().getStringExtra("Title");
        }
        StatusManager.getInstance().setTag(ViewName.webViewerExActivity);

        Globals.getInstance().putActivity(Globals.ActivityType.WebViewer, this);

        ViewerOptions viewerOptions = new ViewerOptions();

        if (title != null) {
            viewerOptions.topBarMode = 1;
        } else {
            viewerOptions.topBarMode = 2;
        }

        setViewerOptions(viewerOptions);

        super.onCreate(savedInstanceState);
        setTopBarHidden(hideTopBar);

        if (title != null) {
            getTopBar().setTitle(title);
        } else {
            getTopBar().setButtons(Integer.MIN_VALUE, TopBarFragment.Anchor.DEFAULT, 0, 0);
        }

        applyProgressStyle();
    }

    @Override
    public void onDestroy() {
        Globals.getInstance().putActivity(Globals.ActivityType.WebViewer, null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Intercepts back only when no fragment is on the back stack and the key press was tracked
        // and not cancelled; all other keys use the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            handleBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Always reports the back as handled. WebView history is stepped first. With no history left,
     * a lone activity opens the camera activity class before finishing so the task does not end
     * empty; otherwise the base back handling runs, then finish.
     */
    @Override
    protected boolean handleBack() {
        // Go back if possible
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (Globals.isOnlyActivity(this)) {
                Intent intent = new Intent(this, Globals.getFunCamActivityClass());
                startActivity(intent);
                finish();
            } else {
                super.handleBack();
                finish();
            }
        }
        return true;
    }
}
