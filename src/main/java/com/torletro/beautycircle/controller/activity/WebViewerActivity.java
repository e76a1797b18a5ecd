package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.utility.js.JsEventHandler;
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;

import java.io.File;

/**
 * In-app web page: shows the "RedirectUrl" of its intent (title "Title") in a WebView under the
 * top bar, with a load progress bar, pull-to-refresh and a back/forward footer. http(s) links
 * load in place; other links (ybc:// and app links) go to the app's link handling.
 * <p>
 * The subclasses' hooks have several names; each default passes on to the next:
 * url: shouldOverrideUrlLoading -> overrideUrlLoading -> handleUrlLoading; back: handleBack ->
 * handleBackPressed; bar: shouldShowTitleBar -> shouldShowToolbar -> isBcMode; page kept on
 * return: keepsCurrentPage -> isCustomPage -> useCustomBehavior; url first: shouldOverrideUrl.
 * Set-up steps (a subclass may run them itself in onCreate, else onPostCreate does): initLayout
 * (views), initWebViewSettings (settings, clients, the JS bridge webBridge), loadWebContent.
 */
public class WebViewerActivity extends BaseFbActivity {
    /** How the page is shown; set before or after onCreate. */
    public static class ViewerOptions {
        /** Pull-to-refresh on. */
        public boolean enabled = true;
        public boolean showTopBar = true;
        /** 1: the top bar shows the "Title" extra; 2: the top bar with the default buttons. */
        public int topBarMode = 2;
        public boolean zoomEnabled = true;
        public boolean footerVisible = true;
    }

    protected WebView webView;
    protected BiDirectionSwipeRefreshLayout pullToRefreshLayout;
    protected ProgressBar progressBar;
    /** The line under the top bar. */
    protected View shadowLine;
    /** Sends the app's events to the page (set up with the web view). */
    protected JsEventHandler webBridge;
    /** Set by a subclass when an event of the page was handled by the screen. */
    protected boolean consumed;
    protected String url;
    protected String currentUrl;
    /** Set once a page load was asked for. */
    protected boolean urlLoadRequested;
    private View footer;
    private boolean webViewSetUp;
    private ViewerOptions viewerOptions = new ViewerOptions();

    /** Folder of the WebView's own cache. */
    public static File getWebCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File cacheDir = new File(context.getCacheDir(), "org.chromium.android_webview");
        if (cacheDir.exists() || cacheDir.mkdirs()) {
            return cacheDir;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(usesQuizLayout() ? R.layout.bc_activity_quiz_web_viewer : R.layout.bc_activity_web_viewer);
        initLayout();
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (webView != null && isRefreshable()) {
                        webView.reload();
                    } else {
                        pullToRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        View back = findViewById(R.id.web_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }
        View forward = findViewById(R.id.web_forward);
        if (forward != null) {
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            });
        }
        Intent intent = getIntent();
        String title = intent != null ? intent.getStringExtra("Title") : null;
        if (title != null && viewerOptions.topBarMode == 1) {
            setTopBarTitle(title);
        } else if (title != null) {
            setTopBarTitle(title);
        }
        applyViewerOptions();
    }

    /** Unless the subclass set up its web view in onCreate, the intent's page is shown now. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!webViewSetUp) {
            initWebView(savedInstanceState, true);
        }
    }

    /** Finds the screen's views. */
    protected void initLayout() {
        pullToRefreshLayout = (BiDirectionSwipeRefreshLayout) findViewById(R.id.bc_pull_to_refresh_layout);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        footer = findViewById(R.id.web_footer);
        shadowLine = findViewById(R.id.web_shadow_line);
        webView = (WebView) findViewById(R.id.web_view);
    }

    /** Shows or hides the top bar. */
    public void setToolbarVisible(boolean visible) {
        setTopBarHidden(!visible);
    }

    /** Whether pull-to-refresh reloads the page. */
    protected boolean isRefreshable() {
        return viewerOptions.enabled;
    }

    /**
     * Sets up the web view; with loadIntentUrl the intent's "RedirectUrl" (or data) is shown,
     * else the page in currentUrl if a subclass set one.
     */
    protected void initWebView(Bundle savedInstanceState, boolean loadIntentUrl) {
        if (loadIntentUrl && !urlLoadRequested) {
            Intent intent = getIntent();
            String redirect = intent != null ? intent.getStringExtra("RedirectUrl") : null;
            if (redirect == null && intent != null && intent.getData() != null) {
                redirect = intent.getData().toString();
            }
            url = redirect;
            currentUrl = redirect;
        }
        initWebViewSettings();
        loadWebContent(savedInstanceState, false);
    }

    /** Settings and clients of the web view, and its JS bridge; once. */
    protected void initWebViewSettings() {
        webViewSetUp = true;
        if (webView != null && webBridge == null) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(viewerOptions.zoomEnabled);
            settings.setBuiltInZoomControls(viewerOptions.zoomEnabled);
            settings.setDisplayZoomControls(false);
            webView.setWebViewClient(new ViewerClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (progressBar != null) {
                        progressBar.setProgress(newProgress);
                        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    }
                }
            });
            if (pullToRefreshLayout != null) {
                pullToRefreshLayout.setTarget(webView);
            }
            webBridge = new JsEventHandler(webView);
        }
    }

    /**
     * Shows the saved page, else currentUrl, else the intent's "RedirectUrl" (or data);
     * reload: load it again even when a page was asked for already.
     */
    protected void loadWebContent(Bundle savedInstanceState, boolean reload) {
        webViewSetUp = true;
        if (webView == null || (urlLoadRequested && !reload)) {
            return;
        }
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            urlLoadRequested = true;
            return;
        }
        if (TextUtils.isEmpty(currentUrl) && getIntent() != null) {
            String redirect = getIntent().getStringExtra("RedirectUrl");
            currentUrl = redirect != null ? redirect : getIntent().getData() != null ? getIntent().getData().toString() : null;
            url = url != null ? url : currentUrl;
        }
        if (!TextUtils.isEmpty(currentUrl)) {
            urlLoadRequested = true;
            webView.loadUrl(currentUrl);
        }
    }

    /** Link of the shown page for the given source (query); subclasses build their own. */
    public String buildUrl(String query) {
        return url;
    }

    /** Back from a share dialog: the page is loaded again to show its new state. */
    protected void onShareDialogResumed() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void setViewerOptions(ViewerOptions options) {
        viewerOptions = options != null ? options : new ViewerOptions();
        applyViewerOptions();
    }

    private void applyViewerOptions() {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setEnabled(viewerOptions.enabled);
        }
        if (footer != null) {
            footer.setVisibility(viewerOptions.footerVisible ? View.VISIBLE : View.GONE);
        }
        if (webView != null) {
            webView.getSettings().setSupportZoom(viewerOptions.zoomEnabled);
            webView.getSettings().setBuiltInZoomControls(viewerOptions.zoomEnabled);
        }
        setTopBarHidden(!viewerOptions.showTopBar || !shouldShowTitleBar());
    }

    /** Hides or shows the top bar panel. */
    public void setTopBarHidden(boolean hidden) {
        View panel = findViewById(R.id.fragment_topbar_panel);
        if (panel != null) {
            panel.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    // ---- hooks ----------------------------------------------------------------------------------

    protected boolean shouldOverrideUrl(WebView view, String url) {
        return shouldOverrideUrlLoading(view, url);
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrlLoading(view, url);
    }

    protected boolean overrideUrlLoading(WebView view, String url) {
        return handleUrlLoading(view, url);
    }

    /** http(s) pages load in place; any other link is opened by the app (true: not loaded here). */
    protected boolean handleUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            currentUrl = url;
            return false;
        }
        Intents.openUri(this, uri);
        return true;
    }

    /** Called when a page finished loading; true when the subclass handled it. */
    protected boolean onPageFinished(String url) {
        return false;
    }

    protected boolean handleBack() {
        return handleBackPressed();
    }

    /** Back goes back in the page history, then leaves. */
    protected boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    protected boolean shouldShowTitleBar() {
        return shouldShowToolbar();
    }

    protected boolean shouldShowToolbar() {
        return isBcMode();
    }

    /** Whether the page is one of the feed's own (with the feed's top bar). */
    protected boolean isBcMode() {
        return true;
    }

    /** When true the page is not reloaded when the screen comes back. */
    protected boolean keepsCurrentPage() {
        return isCustomPage();
    }

    protected boolean isCustomPage() {
        return useCustomBehavior();
    }

    protected boolean useCustomBehavior() {
        return false;
    }

    protected boolean usesQuizLayout() {
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (webView != null && !keepsCurrentPage()) {
            webView.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webBridge != null) {
            webBridge.close();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    private class ViewerClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebViewerActivity.this.shouldOverrideUrl(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pullToRefreshLayout != null) {
                pullToRefreshLayout.setRefreshing(false);
            }
            WebViewerActivity.this.onPageFinished(url);
        }
    }
}
