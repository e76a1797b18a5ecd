/*
 * Shows either a shop web page or a single post. handleRedirectIntent, the last step of onCreate,
 * opens the RedirectUrl extra in a YcsShopFragment inside launcher_web_container. switchToPost
 * removes that fragment and loads the post from the network. When it arrives, the subclass's
 * isSupportedLink decides whether it is shown as the one page of a ViewPager in live_post_unit and
 * logged, or opened as a post detail instead. Back goes through web history first, and
 * pendingPostTask lets only the newest post load update the screen.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.controller.fragment.YcsShopFragment;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.post.PostActionHelper;
import com.torletro.beautycircle.utility.post.PostFragmentCallback;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public abstract class BaseWebShopActivity extends BaseArcMenuActivity
    implements PostFragmentCallback, YcsShopFragment.WebViewCallback
{
    /**
     * Static, so shared by every instance; used as the log source and as the lSrc fallback, and
     * never assigned in this class.
     */
    public static String defaultSource;

    private View launcherWebContainer;
    private com.torletro.beautycircle.utility.post.PostActionHelper postAdapter;
    private ViewPager viewPager;
    private View livePostUnit;

    private YcsShopFragment shopFragment;
    /**
     * Callback of the newest loadPost; an older callback that finishes finds a different value
     * here and does nothing.
     */
    private PromisedTask.TaskCallback<CompletePost> pendingPostTask;

    /**
     * Action passed with both PostEvent logs.
     */
    private String trackingAction = "click";

    private PagerAdapter viewPagerAdapter;

    /**
     * Holds the value given to setPendingTime; lastPostId below holds the one given to
     * setWatchTime.
     */
    private Long targetId = 0L;
    @Override
    public void setPendingTime(long targetId) {
        this.targetId = targetId;
    }
    @Override
    public long getPendingTime() {
        return this.targetId;
    }

    private Long lastPostId = 0L;
    @Override
    public void setWatchTime(long postId) {
        this.lastPostId = postId;
    }
    @Override
    public long getWatchTime() {
        return this.lastPostId;
    }
    @Override
    public long getLastShowTime() {
        return 0;
    }

    private boolean isShopFragmentBackHandled() {
        // Web history is used only while connected and only when goBack reports that it moved
        // back; otherwise back falls through to the superclass.
        if (ConnectivityUtil.isConnected()) {
            if (shopFragment != null && shopFragment.goBack()) {
                return true;
            }
        }

        return false;
    }

    private void removeShopFragment() {
        if (shopFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(shopFragment);
            // The removal is committed and executed at once, and the field is cleared, so loadPost
            // and later lifecycle callbacks no longer reach the web fragment.
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            shopFragment = null;
        }
    }

    public abstract boolean isSupportedLink(Uri uri);

    private void logPostView() {
        if (postAdapter != null) {
            postAdapter.params.source = defaultSource;
            // Only the item at index 0 is read, since the pager holds a single post.
            PostUtility.PostItemView actionPostView = postAdapter.getPost(0);
            if (actionPostView != null && actionPostView.isReady()) {
                Post curPost = actionPostView.getPost();

                // related_post_show is logged only while the item is visible to the user; the show
                // event and the POSTVIEW action below need only a creator.
                if (curPost != null && curPost.creator != null && actionPostView.isVisibleToUser()) {
                    new PostEvent("postview", "related_post_show", curPost.postId, Long.valueOf(curPost.creator.userId),
                            trackingAction, null, null, null, postViewSource, defaultSource,
                            BaseActivity.getTrackingSession(), curPost);
                }

                BaseActivity.setLastActiveTime(System.currentTimeMillis());

                if (curPost != null && curPost.creator != null) {
                    new PostEvent("postview", "show", Long.valueOf(actionPostView.postId), Long.valueOf(curPost.creator.userId),
                            trackingAction, null, null, null, postViewSource, defaultSource,
                            BaseActivity.getTrackingSession(), curPost);

                    this.handlePostAction(BaseArcMenuActivity.PostAction.POSTVIEW, curPost.postId, "postview");
                }
            }
        }
    }

    @Override
    public void setContentVisibility(boolean isNormalShown, boolean isEmptyShown) {
        View emptyLayout = this.findViewById(BeautyCircleResourceIds.empty_layout);
        if (emptyLayout != null) {
            // The empty layout collapses with GONE while the normal layout keeps its space with
            // INVISIBLE; a layout without these ids is skipped.
            emptyLayout.setVisibility(isEmptyShown ? View.VISIBLE : View.GONE);
        }

        View normalLayout = this.findViewById(BeautyCircleResourceIds.normal_layout);
        if (normalLayout != null) {
            normalLayout.setVisibility(isNormalShown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads only the web page; with no shop fragment, as after switchToPost, refresh does
        // nothing.
        if (shopFragment != null)
            shopFragment.reloadPage();
    }

    /*
     * BaseActivity Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bc_activity_base_web_shop);

        String title = getIntent().getStringExtra("Title");
        // Without a Title extra the top bar fragment is hidden instead.
        if (title != null) {
            setTopBarTitle(title);
        } else {
            setFragmentShown(false);
        }

        initViews();

        initArcMenu(savedInstanceState);

        showDefaultTopBar = false;

        // Must run after initViews, because opening the URL makes launcherWebContainer visible and
        // that view is found in findViews.
        handleRedirectIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // The arc menu is released before the superclass tears down.
        releaseArcMenu();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.setLastActiveTime(System.currentTimeMillis());
        updateDemoServerNotice();

        // YouCam events resume here and are paused in onStop, not onPause.
        if (this.shopFragment != null)
            this.shopFragment.resumeYouCamEvents();
    }

    @Override
    public void onRightBtnClick(View view) {
        final PostUtility.PostItemView pv = this.postAdapter != null ? this.postAdapter.getPost(0) : null;
        if (pv != null && pv.getPost() != null) {
            pv.handleRightBtnClick(view);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.shopFragment != null)
            this.shopFragment.pauseYouCamEvents();
    }

    /*
     * Activity Lifecycle
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shopFragment != null) {
            shopFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * WebView Callback
     */
    @Override
    public void onLoadError(int errorCode, String description, String failingUrl) {
        // The error view replaces the page whatever the error code, with the header forced
        // visible.
        setHeaderVisible(true);
        setLoadErrorVisible(true);

        hideLauncherContainer();
    }

    @Override
    public boolean isBackHandled() {
        if (isShopFragmentBackHandled()) {
            return true;
        } else {
            return super.isBackHandled();
        }
    }

    @Override
    public void reportCurrentPost() {
        logPostView();
    }

    @Override
    public View getRootView() {
        return livePostUnit;
    }

    /*
     * PostFragmentCallback
     */
    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void updatePost(Post post) {

    }

    @Override
    public PfBasePostListAdapter getAdapter() {
        return null;
    }

    public int getPageType() {
        return 0;
    }

    @Override
    public int getCurrentIndex() {
        // The pager holds one page, the post, at index 0.
        return 0;
    }

    @Override
    public String getViewSource() {
        return null;
    }

    private Intent buildLaunchIntent(String launchUrl) {
        Intent intent = new Intent();
        // A failure while parsing or reading the URL happens before any putExtra call, so the
        // intent is then returned without extras.
        try {
            Uri launchUri = Uri.parse(launchUrl);
            String lSrc = launchUri.getQueryParameter("lSrc");
            // lSrc falls back to defaultSource when absent or empty, and SourceType falls back to
            // a lowercase sourceType parameter: with "?SourceType=&sourceType=feed" the extra is
            // "feed".
            if (TextUtils.isEmpty(lSrc)) {
                lSrc = defaultSource;
            }
            String showTopPanel = launchUri.getQueryParameter("ShowTopPanel");
            String scrollPosition = launchUri.getQueryParameter("ScrollPosition");
            String sourceType = launchUri.getQueryParameter("SourceType");
            if (TextUtils.isEmpty(sourceType)) {
                sourceType = launchUri.getQueryParameter("sourceType");
            }
            String sourceId = launchUri.getQueryParameter("SourceId");
            // referrerCampaign comes from this activity's intent, not from the URL, and
            // backTargetFinish is always true.
            String referrerCampaign = getIntent().getStringExtra("referrerCampaign");
            intent.putExtra("lSrc", lSrc);
            intent.putExtra("ShowTopPanel", showTopPanel);
            intent.putExtra("ScrollPosition", scrollPosition);
            intent.putExtra("SourceType", sourceType);
            intent.putExtra("SourceId", sourceId);
            intent.putExtra("referrerCampaign", referrerCampaign);
            intent.putExtra("backTargetFinish", true);
        } catch (Throwable throwable) {
            // No-op
        }

        return intent;
    }

    protected void loadPost(final long postId, final String launchUrl) {
        // The helper is built once, so only the first launchUrl shapes its launch intent; later
        // loads reuse it.
        if (postAdapter == null) {
            postAdapter = PostActionHelper.create(this, PostActionHelper.EMPTY_HOST, buildLaunchIntent(launchUrl));
        }

        // pendingPostTask is set to the new callback before done registers it, replacing any older
        // load's callback.
        NetworkPost.queryCompletePost(null, postId, null).done(this.pendingPostTask = new PromisedTask.TaskCallback<CompletePost>() {
            private void clearPendingTask() {
                if (pendingPostTask == this) {
                    pendingPostTask = null;
                }
            }

            @Override
            protected void onDone(final CompletePost completePost) {
                // The pending task is read before it is cleared. If loadPost(1) is followed by
                // loadPost(2), callback 1 finds callback 2 here and returns without touching the
                // pager, and its clear leaves callback 2 in place.
                final PromisedTask.TaskCallback<CompletePost> btask = pendingPostTask;

                clearPendingTask();

                // A newer load has taken over, or completePost is null
                if (completePost == null || completePost.mainPost == null || btask != null && btask != this) {
                    return;
                }

                Uri uri = completePost.mainPost.getActionUrl();
                // An action URL the subclass cannot show sends the user to the post detail screen,
                // and no pager is built.
                if (!isSupportedLink(uri)) {
                    Log.w("BaseWebShopActivity", " Unsupported try link! " + uri);

                    // Open YouCam if not support action url
                    Intents.openPostDetail(BaseWebShopActivity.this, postId, true, 0, "ymk", null, "YMK_Cam");
                    return;
                }

                viewPagerAdapter  = new PagerAdapter() {
                    private void hideGeneralBottomBar() {
                        /* Hide the bottom bar */
                        View bottomBar = findViewById(BeautyCircleResourceIds.general_bottom_bar);
                        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                            bottomBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public int getCount()
                    {
                        return 1;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position)
                    {
                        final PostUtility.PostItemView view;
                        // The single page is the helper's post at index 0, bound and loaded as
                        // soon as it is created; the returned item is the page key.
                        postAdapter.addPost(container, 0, completePost.mainPost, false);
                        view = postAdapter.getPost(0);
                        if (view != null) {
                            view.bindData();
                            view.loadContent();
                        }
                        hideGeneralBottomBar();
                        return postAdapter.getPost(0);
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object)
                    {
                        // A view belongs to the page when its tag equals the page object's
                        // hashCode, so the post item view must carry that value as its tag.
                        return view.getTag().equals(object.hashCode());
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object)
                    {
                        // Only post items are torn down: released, removed from the container and
                        // detached from the helper.
                        if (object instanceof PostUtility.PostItemView) {
                            PostUtility.PostItemView view = (PostUtility.PostItemView)object;
                            view.release();
                            container.removeView(view.itemView);
                            postAdapter.detach(view);
                        }
                    }
                };
                // Setting a new adapter builds the page; showPostUnit then makes it visible and
                // logs the view.
                viewPager.setAdapter(viewPagerAdapter);
                showPostUnit();

                completePost.mainPost.getActionUrl();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                clearPendingTask();
            }

            @Override
            protected void onError(int status) {
                // Status 524 shows an error dialog and returns before super.onError and
                // clearPendingTask run.
                if (status == 524) {
                    DialogUtils.showErrorDialog(BaseWebShopActivity.this, false);
                    return;
                }
                super.onError(status);
                clearPendingTask();
            }
        });
    }

    protected void findViews() {
        viewPager = (ViewPager) findViewById(BeautyCircleResourceIds.post_view_pager);
        livePostUnit = findViewById(BeautyCircleResourceIds.live_post_unit);
        launcherWebContainer = findViewById(BeautyCircleResourceIds.launcher_web_container);
    }

    protected void initViews() {
        // The demo server views are found before updateDemoServerNotice is called below.
        demoServerNotice = (TextView) findViewById(BeautyCircleResourceIds.demo_server_notice);
        demoServerButton = findViewById(BeautyCircleResourceIds.demo_server_btn);

        findViews();

        updateDemoServerNotice();
    }

    /**
     * Offline: the network error view shows in place of the web page (the header too when
     * showHeader is set).
     */
    protected void showNetworkErrorView(boolean showHeader) {
        if (showHeader) {
            setHeaderVisible(true);
        }
        setLoadErrorVisible(true);
        hideLauncherContainer();
    }

    /** Back online: the network error view goes (the page shows again when it is opened). */
    protected void hideNetworkErrorView() {
        setLoadErrorVisible(false);
    }

    protected void showPostUnit() {
        livePostUnit.setVisibility(View.VISIBLE);
        logPostView();
    }

    protected void showLauncherContainer() {
        launcherWebContainer.setVisibility(View.VISIBLE);
    }

    protected void hideLauncherContainer() {
        // INVISIBLE keeps the container's space; a GONE container is left as it is.
        if (launcherWebContainer.getVisibility() == View.VISIBLE) {
            launcherWebContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void openShopUrl(String url,
                               String source) {

        YcsShopFragment.Setting webSetting = new YcsShopFragment.Setting();
        // Pages load from cache when available and from the network otherwise; the setting travels
        // to the fragment in its string form.
        webSetting.supportCacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;

        Bundle arguments = new Bundle();
        arguments.putString("YcsShopFragment_PARAM_WEB_URL", url);
        arguments.putString("YcsShopFragment_WEB_SETTING", webSetting.toString());
        // Browser mode follows the NeedTrackingEvent extra, true when absent.
        arguments.putBoolean("YcsShopFragment_WEB_BROWSER_MODE", getIntent().getBooleanExtra("NeedTrackingEvent", true));
        if (!TextUtils.isEmpty(source)) {
            arguments.putString("YcsShopFragment_WEB_URL_SOURCE", source);
        }

        if (getIntent() != null) {
            arguments.putBoolean("ShopCameraMode", getIntent().getBooleanExtra("ShopCameraMode", false));
        }

        shopFragment = new YcsShopFragment();
        shopFragment.setArguments(arguments);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // Each call replaces any earlier shop fragment; the synchronous commit attaches it before
        // the container is shown.
        tx.replace(BeautyCircleResourceIds.launcher_web_container, shopFragment);
        tx.commitNowAllowingStateLoss();
        showLauncherContainer();
    }

    public void switchToPost(long postId, String redirectUrl) {
        removeShopFragment();
        this.loadPost(postId, redirectUrl);
    }

    protected void setFragmentShown(boolean shown) {
        // The top bar is shown or hidden only when the lifecycle check for this activity passes.
        if (LifecycleFilter.forActivity(this).check()) {
            if (shown) {
                FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                tx.show(getTopBar());
                tx.commitAllowingStateLoss();
            } else {
                FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                tx.hide(getTopBar());
                tx.commitAllowingStateLoss();
            }
        }
    }

    protected void handleRedirectIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String url = intent.getStringExtra("RedirectUrl");
        // This local shadows the static defaultSource and only passes the SourceType extra to
        // openShopUrl as the source.
        String defaultSource = intent.getStringExtra("SourceType");

        // Without a RedirectUrl nothing is opened, and the screen stays as initViews left it.
        if (!TextUtils.isEmpty(url)) {
            openShopUrl(url, defaultSource);
        }
    }
}
