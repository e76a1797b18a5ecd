/*
 * Hosts a configurable WebView for a shop page and keeps it in step with app state. onCreate reads
 * the arguments: URL, utm source, browser-mode flag and a JSON Setting. onActivityCreated
 * configures and loads the WebView, wires pull-to-refresh, opens a JsEventHandler on the WebView
 * and pushes session, country and cart state into it. After that, an account listener and a
 * subscription to shopCartManager keep the page told of login and cart changes. UrlOverrideClient
 * routes the page's own cart and ready URLs back into shopCartManager and jsEvents. The
 * WebViewCallback resolved in onAttach gets page loads, errors, refreshes and unclaimed URLs until
 * onDetach clears it.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ListItemSource;
import com.torletro.beautycircle.utility.SelectableItem;
import com.torletro.beautycircle.utility.js.JsEventHandler;
import com.torletro.beautycircle.utility.js.UriRouteHandler;
import com.torletro.beautycircle.utility.js.YouCamEvent;
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.torletro.uma.UmaIdentifier;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.utility.DeepLinkParser;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.UriUtils;

import app.analytics.AnalyticsEvent;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import w.discretescrollview.DiscreteScrollView;
import ui.utility.OverScrollInterceptHelper;
import ui.utility.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class YcsShopFragment extends Fragment {

    /**
     * Shared with ShopCartHandler: page URLs change its selection and query, and its item stream
     * is sent back to the page as cart updates.
     */
    ListItemSource shopCartManager = new ListItemSource();

    // Url changed, don't reload the url
    private boolean loaded = false;
    /**
     * url holds the pending URL while no WebView exists; loadUrl stores its prepared URL here in
     * that case. urlSource is added as utm_source by every loadUrl call.
     */
    private String url = "", urlSource;
    /**
     * pagePreloaded becomes true after the first onPageFinished, which lets reloadHome skip a
     * reload when only one page is in history.
     */
    private boolean browserMode, pagePreloaded;

    /**
     * The defaults from Setting are replaced as a whole when the arguments carry a non-empty JSON
     * string.
     */
    private Setting setting;
    private WebView webView;
    private WebSettings webSettings;
    private BiDirectionSwipeRefreshLayout refreshLayout;
    /**
     * Argument keys read in onCreate.
     */
    private static final String PARAM_WEB_URL = "YcsShopFragment_PARAM_WEB_URL";
    private static final String WEB_URL_SOURCE = "YcsShopFragment_WEB_URL_SOURCE";
    private static final String WEB_BROWSER_MODE = "YcsShopFragment_WEB_BROWSER_MODE";
    private static final String WEB_SETTING = "YcsShopFragment_WEB_SETTING";

    /**
     * Callback will be null when Fragment detach. Fragment will use it to do some activity action.
     */
    WebViewCallback callback;

    /**
     * Used when neither the parent fragment nor the context implements WebViewCallback. It claims
     * no URLs and ignores every event, so callers need no type checks while the fragment is
     * attached.
     */
    private final WebViewCallback emptyCallback = new WebViewCallback() {

        @Override
        public boolean shouldOverrideUrl(Uri data) {
            return false;
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadError(int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageLoaded(String url) {
        }
    };

    /**
     * Exposed to page script under the name _WebView, and only when supportJavaScript is set.
     */
    private class VideoEndBridge {
        @JavascriptInterface
        public void notifyVideoEnd() {
            // This code is not executed in the UI thread, so we must force that to happen
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolved on attach, before onActivityCreated creates the WebView that produces events.
        resolveCallback(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setting = new Setting();
        // Without arguments url stays empty, so the first loadUrl only shows a debug toast.
        if (getArguments() != null) {
            url           = getArguments().getString(PARAM_WEB_URL);
            String json   = getArguments().getString(WEB_SETTING);
            urlSource     = getArguments().getString(WEB_URL_SOURCE);
            browserMode   = getArguments().getBoolean(WEB_BROWSER_MODE);
            if (!TextUtils.isEmpty(json)) {
                setting = Model.fromJson(Setting.class, json);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.ycs_fragment_shop, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupWebView must come first, because it assigns webView, which the JsEventHandler below
        // wraps, and starts loading the URL.
        setupWebView();
        setupRefresh();
        // Disposes an earlier subscription and closes an earlier event handler when the activity
        // is created again for this fragment, so only one of each stays live.
        subscription.dispose();
        if (jsEvents != null) {
            jsEvents.close();
        }
        jsEvents = new JsEventHandler(webView);
        // Sends the current session to the page at once, with a null login type when the account
        // source is unknown.
        Enum loginType = AccountManager.getAccountSource();
        YouCamEvent.sendSessionCreated(jsEvents, AccountManager.getUserId(), AccountManager.getSessionToken(),
                (loginType != null) ? loginType.toString() : null, RegisterEvent.getSources());
        // user and userId are the baseline that UserInfoListener compares against to detect login,
        // logout and account switches.
        user = AccountManager.getUserInfo();
        userId = AccountManager.getCurrentAccountId();
        YouCamEvent.sendCountryUpdated(jsEvents, userId);

        // Replaces any earlier listener, so at most one per fragment stays registered.
        if (userListener != null) {
            AccountManager.removeListener(userListener);
        }
        userListener = new UserInfoListener(this);
        AccountManager.addListener(userListener);

        // Pushes the current selection, if there is one, before subscribing to later items.
        final SelectableItem current = this.shopCartManager.getSelected();
        if (null != current) {
            YouCamEvent.sendCartUpdated(jsEvents, current.getTitle(), current.getId());
        }
        // subscription
        subscription = this.shopCartManager.observeItems()
                .subscribe(
                        new io.reactivex.functions.Consumer<SelectableItem>() {
                            @Override
                            public void accept(SelectableItem item) {
                                // Items with an empty title are not sent to the page.
                                if (!TextUtils.isEmpty(item.getTitle()))
                                    YouCamEvent.sendCartUpdated(jsEvents, item.getTitle(), item.getId());
                            }
                        },
                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable error) {
                                Log.e(NAME, " Error ", error);
                            }
                        });
    }

    /**
     * Starts out disposed, so the first dispose() call has nothing to cancel.
     */
    private Disposable subscription = Disposables.disposed();

    private JsEventHandler jsEvents;

    private UserInfo user;
    private String userId;
    private UserInfoListener userListener;

    @Override
    public void onDestroy() {
        subscription.dispose();
        if (jsEvents != null) {
            jsEvents.close();
        }
        AccountManager.removeListener(userListener);
        super.onDestroy();
    }

    /**
     * Holds the fragment weakly, so a registration still held by AccountManager does not keep a
     * released fragment alive; once the fragment is collected, events are ignored.
     */
    private static final class UserInfoListener implements AccountManager.AccountListener {

        private final WeakReference<YcsShopFragment> fragmentRef;

        public UserInfoListener(final YcsShopFragment view) {
            fragmentRef = new WeakReference<>(view);
        }

        @Override
        public void onUserInfoChanged(UserInfo userInfo) {

            final YcsShopFragment f = fragmentRef.get();

            if (null == f) return;

            // Login is user null with new userInfo present, and a session-created event is sent.
            // Logout is a known user but no session token, and a session-deleted event is sent and
            // user cleared.
            boolean resetUser = false;

            if (f.user == null && userInfo != null) {
                Enum loginType = AccountManager.getAccountSource();
                YouCamEvent.sendSessionCreated(f.jsEvents, userInfo.id, AccountManager.getSessionToken(),
                        (loginType != null) ? loginType.toString() : null, RegisterEvent.getSources());

            } else if (f.user != null && TextUtils.isEmpty(AccountManager.getSessionToken())) {
                resetUser = true;
                YouCamEvent.sendSessionDeleted(f.jsEvents);
            }

            // Country is sent again whenever the account id changes, including to or from null,
            // since TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(f.userId, AccountManager.getCurrentAccountId())) {
                f.userId = AccountManager.getCurrentAccountId();
                YouCamEvent.sendCountryUpdated(f.jsEvents, f.userId);
            }

            // On logout user becomes null even if userInfo is not, so the next login is detected
            // again.
            f.user = (resetUser ? null : userInfo);

        }
    }

    @Override
    public void onDestroyView() {
        // The WebView belongs to the view hierarchy, so it is destroyed with the view;
        // setupWebView creates a new one on the next onActivityCreated.
        releaseWebView();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on callback is null, and every use of it checks for that.
        clearCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the WebView pauses and resumes its own processing along with the fragment.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    /**
     * Returns a directory under the app cache, creating it if needed. It returns null when context
     * is null or the directory cannot be made, and then no app cache path is set.
     */
    private File getWebCacheDir(Context context) {
        if (context == null) {
            return null;
        }

        final File cacheDir = new File(context.getCacheDir(), "org.chromium.android_webview");
        if (cacheDir.exists() || cacheDir.mkdirs()) {
            return cacheDir;
        }
        return null;
    }

    /**
     * The parent fragment takes precedence over the host activity.
     */
    private void resolveCallback(Context context) {
        Fragment parent = getParentFragment();
        if (parent instanceof WebViewCallback) {
            callback = (WebViewCallback) parent;
        } else if (context instanceof WebViewCallback) {
            callback = (WebViewCallback) context;
        } else {
            callback = emptyCallback;
        }
    }

    /**
     * Returns early without a view. With pull-to-refresh off the layout is disabled, so the
     * gesture does nothing.
     */
    private void setupRefresh() {
        if (getView() == null) {
            return;
        }
        refreshLayout = (BiDirectionSwipeRefreshLayout) getView().findViewById(BeautyCircleResourceIds.bc_pull_to_refresh_layout);
        if (refreshLayout != null) {
            if (setting.supportPullToRefresh) {
                refreshLayout.setColorSchemeResources(ColorRes.bc_color_main_style,
                        ColorRes.bc_color_main_style,
                        ColorRes.bc_color_main_style,
                        ColorRes.bc_color_main_style);
                refreshLayout.setOnRefreshListener(refreshListener);
            } else {
                refreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Destroys an earlier WebView before taking the one from the current view. When that view has
     * no WebView, nothing is configured or loaded and url stays pending.
     */
    private void setupWebView() {
        // If WebView exist, destroy it first!
        if (webView != null) {
            webView.destroy();
        }
        if (getView() == null) {
            return;
        }
        webView = (WebView) getView().findViewById(BeautyCircleResourceIds.web_view);
        if (webView != null) {
            Log.d("WebView Setting JavaScript: " + setting.supportJavaScript);
            Log.d("WebView Setting FitScreen: " + setting.supportFitScreen);
            Log.d("WebView Setting Zoom: " + setting.supportZoom);
            Log.d("WebView Setting PullToRefresh: " + setting.supportPullToRefresh);
            Log.d("WebView Setting Cache Mode: " + setting.supportCacheMode);

            webSettings = webView.getSettings();
            boolean isDebug = AppContext.isDebuggable();
            // Remote content debugging is turned on only in debuggable builds on API 19 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebug) {
                WebView.setWebContentsDebuggingEnabled(isDebug);
            }

            // Set WebView special settings
            // Client handles page events, load errors and url overriding
            webView.setWebViewClient(webViewClient);
            // Javascript bridge
            if (setting.supportJavaScript) {
                // The JavaScript bridge is added only together with JavaScript itself.
                webSettings.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new VideoEndBridge(), "_WebView");
            }
            // Fit the screen when page load
            if (setting.supportFitScreen) {
                webSettings.setUseWideViewPort(true);
            }
            webSettings.setLoadWithOverviewMode(true);
            // Enable zoom controls
            if (setting.supportZoom) {
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setMixedContentMode exists only from API 21.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            // Extends the default user agent with a package-based product code, the app version
            // name and an identifier, in parentheses.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " (com.renvivel." + PackageUtils.getProductCode().toLowerCase(Locale.US) + " " + BeautyCircle.getVersionName() + " " + UmaIdentifier.getId(AppContext.get()) + ")");
            webSettings.setDefaultTextEncodingName("utf-8");
            // Enable application cache
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(true);
            // Storage
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Web database storage goes to a private app directory named database.
            String databasePath = AppContext.get().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databasePath);
            // Cache
            File cacheDir = getWebCacheDir(AppContext.get());
            if (cacheDir != null) {
                webSettings.setAppCachePath(cacheDir.getPath());
            }
            // Text size
            webSettings.setTextZoom(100);
            // Cache Mode
            applyCacheMode(setting.supportCacheMode);

            // Cookies
            CookieSyncManager.createInstance(getActivity());
            // A cookie failure is only logged, and the page still loads.
            try {
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().acceptCookie();
            } catch (Exception e) {
                Log.e(NAME, e.toString());
            }
            CookieSyncManager.getInstance().startSync();

            // Goes through loadUrl, so the stored url gets the utm and browser-mode parameters.
            loadUrl(url);
        }
    }

    private void clearCallback() {
        // Remove activity from callback
        callback = null;
    }

    /**
     * Stops any load before destroying and drops the reference, so later calls see no WebView.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Example: LOAD_CACHE_ELSE_NETWORK while connected becomes LOAD_DEFAULT, so the cache-first
     * mode applies only offline; every other mode is passed through as is.
     */
    private void applyCacheMode(int cacheMode) {
        if (webSettings != null) {
            if (cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && ConnectivityUtil.isConnected()) {
                cacheMode = WebSettings.LOAD_DEFAULT;
            }
            Log.d("WebView updateCacheMode:" + cacheMode);
            webSettings.setCacheMode(cacheMode);
        }
    }

    /**
     * Appends urlSource as the utm_source parameter using HttpRequest.
     */
    private final String addUtmSource(String url) {
        HttpRequest httpRequest = new HttpRequest(url);
        httpRequest.addParam("utm_source", urlSource);
        return httpRequest.buildUrl();
    }

    /**
     * Returns 0 when there is no WebView or no history list.
     */
    private int getHistorySize() {
        if (webView != null) {
            WebBackForwardList list = webView.copyBackForwardList();
            if (list != null) {
                return list.getSize();
            }
        }
        return 0;
    }

    /**
     * Inner class, so UrlOverrideClient can extend it and still reach the fragment's WebView,
     * callback and settings.
     */
    public class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Passes the fragment's WebView rather than the argument to the superclass, and does
            // nothing more once that WebView has been released.
            super.onPageFinished(YcsShopFragment.this.webView, url);
            if (YcsShopFragment.this.webView != null) {
                Log.d("WebView onPageFinished:" + url + " history:" + getHistorySize() + ", canGoBack:" + YcsShopFragment.this.webView.canGoBack());
                pagePreloaded = true;
                if (callback != null)
                    callback.onPageLoaded(url);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favICon) {
            if (YcsShopFragment.this.webView != null) {
                Log.d("WebView onPageStarted:" + url + " history:" + getHistorySize() + ", canGoBack:" + YcsShopFragment.this.webView.canGoBack());
                // Cache mode is chosen again per page, so connectivity changes between loads take
                // effect.
                applyCacheMode(setting.supportCacheMode);
            }
            super.onPageStarted(webView, url, favICon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors reach the callback only while one is attached.
            Log.d("WebView onReceivedError:" + errorCode + " ,description:" + description);
            if (callback != null)
                callback.onLoadError(errorCode, description, failingUrl);
        }
    }

    /**
     * Created with the fragment, so the client already exists when setupWebView assigns it.
     */
    private final WebViewClient webViewClient = new UrlOverrideClient(this);

    /**
     * Returns whether a back step was taken; on false the caller handles back itself.
     */
    public boolean goBack() {
        if (this.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean canGoBack() {
        return (webView != null) && webView.canGoBack();
    }

    /**
     * Matches URLs whose host is the shop cart host from resources and whose scheme is the one
     * given. The "update" action selects the item id with the count parameter, "delete" passes the
     * id to setQuery, and other actions are ignored.
     */
    public static final class ShopCartHandler extends UriRouteHandler {

        private final ListItemSource listSource;

        public ShopCartHandler(final String scheme, final ListItemSource listSource) {
            super(scheme, AppContext.get().getString(StringResourceIds.host_shop_cart));
            this.listSource = listSource;
        }

        @Override
        protected void onMatch(final Uri data) {
            final String action = DeepLinkParser.parse(data).action;
            final String uid = data.getQueryParameter("id");
            switch (action) {
                case "update":
                    final String value = data.getQueryParameter("count");
                    // An update without a count leaves the cart unchanged.
                    if (null != value) {
                        listSource.select(uid, Integer.parseInt(value));
                    }
                    break;
                case "delete":
                    listSource.setQuery(uid);
                    break;
            }
        }
    }

    /**
     * Inner class because it needs the fragment's jsEvents, which it marks ready when the page
     * navigates to the web-ready host.
     */
    final class WebReadyHandler extends UriRouteHandler {

        WebReadyHandler(final String scheme) {
            super(scheme, AppContext.get().getString(StringResourceIds.host_web_ready));
        }

        @Override
        protected void onMatch(final Uri data) {
            jsEvents.markReady();
        }
    }

    /**
     * Only forwards the gesture; the spinner stops at once instead of waiting for any page load.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (callback != null) {
                callback.onRefresh();
            }

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Loads as a new page rather than sending a url-changed event.
     */
    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    public void loadUrl(String url, final boolean reload) {
        if (!TextUtils.isEmpty(url)) {
            url = addUtmSource(url);
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null) {
                url = "http://" + url;
            }
            if (browserMode) {
                HttpRequest httpRequest = new HttpRequest(url);
                httpRequest.addParam("initial_source", AnalyticsEvent.getInitialSource());
                httpRequest.addParam("initial_id", AnalyticsEvent.getInitialId());
                url = httpRequest.buildUrl();
            }
            if (webView != null) {
                Log.d("WebView Load Url:" + url);
                webView.stopLoading();

                // When reload is true and a page has already loaded, the WebView does not
                // navigate; the new URL goes to the page script instead.
                if (!loaded || !reload) {
                    // Load a new url
                    webView.loadUrl(url);
                    UriUtils.recordUrl(url);

                } else if (jsEvents != null) {
                    YouCamEvent.sendUrlChanged(jsEvents, url);
                }

                // Set after either branch, so later calls with reload true take the event path.
                loaded = true;
            } else {
                // Reload page when WebView destroyed or not yet add to view
                this.url = url;
            }
        } else {
            ToastUtils.showDebug("[YcsShopFragment] Url is empty");
        }
    }

    /**
     * These two methods tell the page it is shown or hidden; before onActivityCreated they do
     * nothing.
     */
    public void resumeYouCamEvents() {
        if (jsEvents != null) {
            YouCamEvent.sendViewShowed(jsEvents);
        }
    }

    public void pauseYouCamEvents() {
        if (jsEvents != null) {
            YouCamEvent.sendViewHided(jsEvents);
        }
    }

    /**
     * Does nothing when offline or without a WebView. Before the first load it loads the stored
     * url directly, skipping the preparation done in loadUrl.
     */
    public void reloadPage() {
        if (ConnectivityUtil.isConnected() && webView != null) {
            Log.d("WebView reload");
            if (loaded) {
                webView.reload();
            } else {
                webView.stopLoading();
                webView.loadUrl(url);
                UriUtils.recordUrl(url);
                loaded = true;
            }
        }
    }

    public void clearWebHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    /**
     * Example: with a history size of 1 after a finished page, nothing happens. With a longer
     * history, or before any page has finished, history is cleared and homeUrl loaded.
     */
    public void reloadHome(String homeUrl) {
        if (webView != null) {
            int history = getHistorySize();
            boolean reloadHome = true;
            if (history <= 1 && pagePreloaded) {
                reloadHome = false;
            }
            Log.d("WebView history:" + history + ", canGoBack" + webView.canGoBack() + ", PreLoadSuccess:" + pagePreloaded + ", ReloadHome:" + reloadHome );
            if (reloadHome) {
                webView.clearHistory();
                loadUrl(homeUrl);
            }
        }
    }

    private final static String NAME = YcsShopFragment.class.getSimpleName();

    /**
     * Built from the WEB_SETTING argument through Model.fromJson. JavaScript and fit-screen
     * default on; zoom and pull-to-refresh default off.
     */
    public static class Setting extends Model {
        public boolean supportJavaScript = true;
        public boolean supportFitScreen = true;
        public boolean supportZoom;
        public boolean supportPullToRefresh;
        public int supportCacheMode = WebSettings.LOAD_DEFAULT;
    }

    /**
     * WebView for use inside a DiscreteScrollView. Touch events and over-scroll deltas are fed to
     * an OverScrollInterceptHelper set for horizontal direction with a 180 dp slop, and both calls
     * then go on to normal WebView handling.
     */
    public static final class RecyclerViewFitWebView extends WebView {

        private final OverScrollInterceptHelper overScrollHelper;

        public RecyclerViewFitWebView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
            OverScrollInterceptHelper.Builder builder = OverScrollInterceptHelper.builder(this);
            builder.setParentType(DiscreteScrollView.class);
            builder.setDirection(OverScrollInterceptHelper.To.HORIZONTAL);
            builder.setTouchSlop(ResUtils.dpToPx(180));
            overScrollHelper = builder.build();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            overScrollHelper.onTouchEvent(event);
            return super.onTouchEvent(event);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            overScrollHelper.onScrolled(deltaX, deltaY);
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        /**
         * Same helper setup as the two-argument constructor.
         */
        public RecyclerViewFitWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            OverScrollInterceptHelper.Builder builder = OverScrollInterceptHelper.builder(this);
            builder.setParentType(DiscreteScrollView.class);
            builder.setDirection(OverScrollInterceptHelper.To.HORIZONTAL);
            builder.setTouchSlop(ResUtils.dpToPx(180));
            overScrollHelper = builder.build();
        }
    }

    /**
     * Callback for handling more event form WebView
     */
    public interface WebViewCallback {

        /**
         * Return true to block the WebView load. It is called only for URLs that neither built-in
         * handler claimed.
         */
        boolean shouldOverrideUrl(final Uri url);

        /**
         * Trigger by user pull to refresh.
         */
        void onRefresh();

        /**
         * Receives the error code, description and failing URL from onReceivedError.
         */
        void onLoadError(int errorCode, String description, String failingUrl);

        /**
         * Called from onPageFinished while the fragment's WebView exists.
         */
        void onPageLoaded(final String url);
    }
}
