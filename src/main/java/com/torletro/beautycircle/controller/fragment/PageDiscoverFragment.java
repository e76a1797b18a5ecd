/*
 * Runs a home feed screen with two modes: a two-column trending list and a one-column following
 * feed. The inherited adapter field always points at whichever of the two lazily built adapters
 * switchTab installed. onCreateView inflates the layout, wires the top bar, quick-return headers,
 * the ad or share-look header and the account and sync listeners, which onDestroy removes again.
 * Lifecycle callbacks (onResume, onPageShown, onPause) drive switchTab, refreshContent, ad pause
 * and resume, and tab-duration tracking through lastResumeMillis. Camera and gallery picks return
 * through onActivityResult. The static tabMode and bannerVisibilityPending are shared by every
 * instance.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.Globals;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.ShareLookLauncher;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.adapter.DiscoverListAdapter;
import com.torletro.beautycircle.controller.adapter.PfFeedListAdapter;
import com.torletro.beautycircle.controller.tracking.DiscoverSubTabEvent;
import com.torletro.beautycircle.controller.tracking.DiscoverTabEvent;
import com.torletro.beautycircle.controller.tracking.ProductTabEvent;
import com.torletro.beautycircle.controller.tracking.SmartBannerEvent;
import com.torletro.beautycircle.model.CampaignGroup;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BcMessageSync;
import com.torletro.beautycircle.utility.DFPAdUtility;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.view.widgetpool.common.CLMultiColumnListView;
import com.torletro.beautycircle.view.widgetpool.common.DiscoverTabScrollView;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.renvivel.event.EventBus;
import com.pf.common.utility.Logger;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.UriUtils;

import java.io.File;

public class PageDiscoverFragment extends PageableListViewFragment
{
    /**
     * Returns 0 until an adapter has been set; adapter is inherited and assigned in switchTab or
     * onPageShown.
     */
    public long getAdapterOffset()
    {
        return (adapter != null) ? adapter.getOffset() : 0;
    }
    /**
     * Same null guard; reportTabDuration sends this position with every tab-duration event.
     */
    public long getAdapterPosition()
    {
        return (adapter != null) ? adapter.getLastPosition() : 0;
    }

    /**
     * Decides which adapter, column count and header visibility switchTab installs.
     */
    public static enum TabMode
    {
        TRENDING_MODE,          // Trending. Show all trending posts.
        FOLLOW_MODE,            // Following. Show posts of followings to current user.
    }

    /**
     * Stays true until the first onResume ends, so sub-tab show events are skipped on the first
     * display in both onResume and onPageShown.
     */
    private boolean firstResume = true;
    /**
     * onResume passes this as switchTab's sendEvent, so tab-show events are posted only while the
     * menu is reported visible.
     */
    private boolean menuVisible = false; // See setMenuVisibility()
    /**
     * Created only when share look is disabled, which is why every use is null-checked.
     */
    private DFPAdUtility adUtility = null;

    // List fragment in tab mode.
    public static TabMode tabMode = TabMode.TRENDING_MODE;
    /**
     * Sub-tab strip inside the quick-return "Tab" header; switchTab hides it in following mode.
     */
    DiscoverTabScrollView tabScrollView = null;
    private View headerInner;
    private ViewGroup adContainer;
    /**
     * Looked up only when share look is disabled; otherwise it stays null and bindCampaigns
     * returns at once.
     */
    private SlideShowView slideShowView;
    private LinearLayout headerContainer = null;
    private LinearLayout listContainer = null;
    private LinearLayout footerContainer = null;

    TextView debugPanel;
    View smartBanner = null;
    /**
     * Static, so the value written by the latest onCreateView is the one setViewVisibilityOnce
     * consumes and then clears.
     */
    private static boolean bannerVisibilityPending = false;
    private View shareLookPanel = null;
    private View shareLookThumbnail = null;
    private ImageView discoverAvatar = null;
    private View homeTrending = null;
    private View homeFollowing = null;
    private View toolBarSelector = null;

    /**
     * Each adapter is built once and kept, so switching back to a tab rebinds its already loaded
     * items instead of starting over.
     */
    DiscoverListAdapter trendingAdapter;
    PfFeedListAdapter followingAdapter;
    /**
     * Cached slide-show campaigns; refreshContent clears it so bindCampaigns fetches them again.
     */
    CampaignGroup campaignGroup;

    View alertFollowing = null;
    private View trendingText = null;
    private View followingText = null;

    /**
     * Absolute path of the file given to the camera; read back when the camera request returns,
     * because that result carries no data to use.
     */
    String cameraPhotoPath = null;

    public long loadStartMillis = 0;
    public long loadEndMillis = 0;

    /**
     * Hides only this banner view and leaves bannerVisibilityPending untouched.
     */
    public View.OnClickListener bannerCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (smartBanner != null) {
                smartBanner.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Does nothing but post a click tracking event with the banner tag.
     */
    public View.OnClickListener bannerGetInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.post(new SmartBannerEvent("click", Globals.smartBannerTag));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // setupListView must run before headerView is read and before the "Tab" quick-return view
        // is added, since both depend on the inherited list setup.
        View retView = inflater.inflate(R.layout.bc_fragment_page_discover, container, false);
        debugPanel = (TextView)retView.findViewById(R.id.bc_debug_panel);

        // Setup smart banner
        smartBanner = retView.findViewById(R.id.bc_smart_banner);
        // When the banner is disabled or missing, its layout visibility and the pending flag are
        // left as they are.
        if (smartBanner != null && !Globals.isSmartBannerDisabled()) {
            boolean isAppInstalled = Globals.isAppAlreadyInstalled();
            if (!isAppInstalled) {
                // Falls back to asking the package manager when Globals does not already report
                // the app as installed.
                isAppInstalled = PackageUtils.isPackageEnabled(getContext(), "com.renvivel.beautycircle");
            }
            // Visibility is decided by the value Globals.shouldShowSmartBanner returns, not by the
            // raw install check.
            isAppInstalled = Globals.shouldShowSmartBanner(isAppInstalled);

            // Kept so onPageVisible can re-apply VISIBLE once through setViewVisibilityOnce.
            bannerVisibilityPending = isAppInstalled;
            if (bannerVisibilityPending) {
                EventBus.post(new SmartBannerEvent("show", Globals.smartBannerTag));
                smartBanner.setVisibility(View.VISIBLE);
                View smartBannerClose = retView.findViewById(R.id.bc_smart_banner_close);
                if (smartBannerClose != null) {
                    smartBannerClose.setOnClickListener(bannerCloseListener);
                }
                View smartBannerLink = retView.findViewById(R.id.top_bar_right_get_in_icon);
                if (smartBannerLink != null) {
                    smartBannerLink.setOnClickListener(bannerGetInListener);
                }
            } else {
                smartBanner.setVisibility(View.GONE);
            }
        }

        listView = (ViewGroup) retView.findViewById(R.id.bc_list_view);

        View menuPanel = retView.findViewById(R.id.bc_discover_top_bar);
        if (Globals.isShareLookEnabled()) {
            // Casting assumes bc_list_view is a CLMultiColumnListView; switchTab relies on the
            // same cast.
            CLMultiColumnListView cll = (CLMultiColumnListView)listView;
            // Special quick return header items
            cll.addQuickReturnView(R.layout.bc_view_header_discover_share_look, "Share Look", 1, 2);
            // Set only in share-look mode; switchTab null-checks it before toggling.
            shareLookPanel = retView.findViewById(R.id.bc_share_look_panel);
        }

        menuPanel.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onSearchRequested();
            }
        });
        homeTrending = menuPanel.findViewById(R.id.bc_home_trending);
        homeTrending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TabMode.TRENDING_MODE, false, true);
            }
        });
        homeFollowing = menuPanel.findViewById(R.id.bc_home_following);
        homeFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TabMode.FOLLOW_MODE, false, true);
            }
        });
        alertFollowing = menuPanel.findViewById(R.id.bc_alert_following);
        // Starts hidden; it is hidden again whenever the following tab is shown and on logout.
        alertFollowing.setVisibility(View.GONE);

        toolBarSelector = menuPanel.findViewById(R.id.DiscoverToolBarSelector);
        trendingText = menuPanel.findViewById(R.id.bc_home_trending_text);
        followingText = menuPanel.findViewById(R.id.bc_home_following_text);

        View addBtn = menuPanel.findViewById(R.id.top_bar_btn_add_post);
        if (addBtn != null) {
            addBtn.setOnClickListener(createPostListener);
        }

        setupListView(inflater, retView, R.layout.bc_view_header_discover, R.layout.bc_view_footer);

        CLMultiColumnListView cll = (CLMultiColumnListView)listView;
        View tabPanel = cll.addQuickReturnView(R.layout.bc_view_header_discover_tab, "Tab", 2, 1);
        tabScrollView = (DiscoverTabScrollView)tabPanel.findViewById(R.id.bc_discover_tab_panel);
        // Fills the sub tabs; getDisplayList is iterated later to post a show event per sub tab.
        tabScrollView.loadTabs(getActivity());

        headerInner = headerView.findViewById(R.id.bc_discover_header_inner);
        adContainer = (ViewGroup)headerView.findViewById(R.id.bc_discover_ad_container);
        // Ads and share look exclude each other: without share look the slide show and ad utility
        // are set up; with it the ad container is hidden and the share-look views, which live in
        // the quick-return header added to the list, get their click handlers.
        if (!Globals.isShareLookEnabled()) {
            slideShowView = (SlideShowView) headerView.findViewById(R.id.bc_discover_ad_panel);
            adUtility = DFPAdUtility.create(DFPAdUtility.DFPAdUnitId.MAIN, adContainer, getActivity());
        } else {
            adContainer.setVisibility(View.GONE);

            listView.findViewById(R.id.bc_share_look_panel).setOnClickListener(shareLookPanelClickListener);
            listView.findViewById(R.id.bc_share_look_camera).setOnClickListener(shareLookCameraClickListener);
        }
        // Both may be null when the layout lacks them; updateAvatar checks both first.
        shareLookThumbnail = listView.findViewById(R.id.bc_share_look_thumbnail);
        discoverAvatar = (ImageView)listView.findViewById(R.id.discover_avatar);
        fetchDiscoverData();

        setupCreatePostButton(retView, false, true, true, "home");

        // Each registration here has a matching removal in onDestroy; the three sync listeners all
        // lead to refreshOnUiThread.
        AccountManager.addListener(accountListener);
        BcMessageSync.userEvents.addListener(userListener);
        BcMessageSync.postEvents.addListener(postListener);
        BcMessageSync.followEvents.addListener(followListener);

        onListReady();
        return retView;
    }

    // Applies the pending smart banner visibility only once.
    public static void setViewVisibilityOnce(View view, boolean visible) {
        // Acts only while the pending flag is set and clears it, so later calls, such as every
        // later onPageVisible, no longer change the banner, even after the user closed it.
        if (view != null && bannerVisibilityPending) {
            int visibility;
            if (visible) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
            bannerVisibilityPending = false;
        }
    }

    /**
     * One callback instance is shared by both adapters wherever they are created.
     */
    private PostActionListener adapterListener = new AdapterCallback();

    private AccountManager.AccountChangeListener accountListener = new AccountManager.AccountChangeListener() {
        @Override
        public void onLogined() {
            updateAvatar();
        }

        @Override
        public void onLogouted() {
            updateAvatar();
            // Only when the following feed is active is the view switched back to trending,
            // without forcing a load or posting a show event.
            if (adapter instanceof PfFeedListAdapter) {
                // Currently, after logout, the app show trending posts.
                switchTab(TabMode.TRENDING_MODE, false, false);
            }
            if (alertFollowing != null) {
                alertFollowing.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the thumbnail only while a user id exists; the avatar image is replaced only if user
     * info is also available, otherwise the old image stays.
     */
    private void updateAvatar() {
        if (shareLookThumbnail != null && discoverAvatar != null) {
            Long userId = AccountManager.getUserId();
            shareLookThumbnail.setVisibility((userId != null) ? View.VISIBLE : View.GONE);
            if (userId != null) {
                UserInfo userInfo = AccountManager.getUserInfo();
                if (userInfo != null) {
                    discoverAvatar.setImageURI(userInfo.avatarUrl);
                }
            }
        }
    }

    /**
     * All three sync listeners ignore id and state; refreshContent then reloads only if the
     * adapter is forced or stale.
     */
    private BcMessageSync.SyncListener userListener = new BcMessageSync.SyncListener() {
        @Override
        public void onChanged(long id, boolean state) {
            refreshOnUiThread();
        }
    };
    private BcMessageSync.SyncListener postListener = new BcMessageSync.SyncListener() {
        @Override
        public void onChanged(long id, boolean state) {
            refreshOnUiThread();
        }
    };
    private BcMessageSync.SyncListener followListener = new BcMessageSync.SyncListener() {
        @Override
        public void onChanged(long id, boolean state) {
            refreshOnUiThread();
        }
    };

    /**
     * Posts refreshContent to the activity's UI thread so that it can be triggered from any
     * thread.
     */
    public void refreshOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshContent();
            }
        });
    }

    /**
     * An existing adapter is rebound to listView and reloaded only when forceRefresh is set and it
     * is not already loading. A new trending adapter loads only when forceLoad is true, while a
     * new following adapter always loads.
     */
    private void switchTab(TabMode mode, boolean forceLoad, boolean sendEvent) {
        if (mode != tabMode) {
            // Runs before tabMode changes because reportTabDuration reads tabMode; it also resets
            // lastResumeMillis, so the new tab's time starts here. Staying on the same tab reports
            // nothing.
            reportTabDuration();
        }
        if (mode == TabMode.TRENDING_MODE) {
            if (headerInner != null) {
                headerInner.setVisibility(View.VISIBLE);
            }
            tabScrollView.setVisibility(View.VISIBLE);
            if (trendingAdapter != null) {
                trendingAdapter.setListView(listView);
                if (trendingAdapter.forceRefresh && !trendingAdapter.isLoading()) {
                    trendingAdapter.reload();
                }
            } else {
                trendingAdapter = new DiscoverListAdapter(getActivity(), listView, R.layout.bc_view_item_discover_list, null, null, adapterListener);
                // Every call in this class passes false, so a freshly built trending adapter waits
                // for refreshContent or a forced refresh.
                if (forceLoad) {
                    trendingAdapter.reload();
                }
            }
            adapter = trendingAdapter;
            if (sendEvent) {
                EventBus.post(new DiscoverTabEvent("show", "trending", null, forceLoad, 0L));
            }
            CLMultiColumnListView cll = (CLMultiColumnListView)listView;
            // Trending uses two columns with t5dp side padding; following switches to one column
            // with no padding.
            cll.setColumnCount(2);
            cll.setColumnPaddingLeft(Globals.getDimension(R.dimen.t5dp));
            cll.setColumnPaddingRight(Globals.getDimension(R.dimen.t5dp));
            if (shareLookPanel != null) {
                shareLookPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (headerInner != null) {
                headerInner.setVisibility(View.GONE);
            }
            tabScrollView.setVisibility(View.GONE);
            if (followingAdapter != null) {
                followingAdapter.setListView(listView);
                if (followingAdapter.forceRefresh && !followingAdapter.isLoading()) {
                    followingAdapter.reload();
                }
            } else {
                followingAdapter = new PfFeedListAdapter(getActivity(), listView, R.layout.bc_view_item_following_post, adapterListener, false);
                followingAdapter.reload();
            }
            adapter = followingAdapter;
            if (sendEvent) {
                EventBus.post(new DiscoverTabEvent("show", "following", null, forceLoad, 0L));
            }
            alertFollowing.setVisibility(View.GONE);
            CLMultiColumnListView cll = (CLMultiColumnListView)listView;
            cll.setColumnCount(1);
            cll.setColumnPaddingLeft(0);
            cll.setColumnPaddingRight(0);
            if (shareLookPanel != null) {
                shareLookPanel.setVisibility(View.GONE);
            }
        }
        // tabMode is assigned only after both branches run, so the duration report above saw the
        // previous mode.
        homeTrending.setSelected(mode == TabMode.TRENDING_MODE);
        homeFollowing.setSelected(mode == TabMode.FOLLOW_MODE);
        animateTabIndicator(mode == TabMode.FOLLOW_MODE);
        tabMode = mode;
        updateFooterVisibility(listView, scrollToTopButton);
    }

    /**
     * Reloads only when forced or stale, with caching turned off so the data is fetched fresh, and
     * drops campaignGroup so the slide show is bound again. The avatar is updated whenever an
     * adapter exists; with no adapter, nothing happens.
     */
    final void refreshContent() {
        if (adapter != null) {
            if (adapter.forceRefresh || adapter.shouldRefresh()) {
                adapter.setCacheEnabled(false);
                adapter.reload();
                campaignGroup = null;
                bindCampaigns(slideShowView);
            }
            updateAvatar();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        this.menuVisible = menuVisible;
    }

    /**
     * Start of the current tab-duration interval; reset by onResume, onPageShown and each
     * reportTabDuration.
     */
    private long lastResumeMillis;
    @Override
    public void onResume()
    {
        super.onResume();

        Intent intent = getActivity().getIntent();
        TabMode intentTabMode = (TabMode) intent.getSerializableExtra("TabMode");

        // A TabMode extra overrides the saved mode once: it is cleared with null so a later resume
        // falls back to tabMode, and the new adapter is marked to reload on the next refresh.
        if (intentTabMode != null) {
            intent.putExtra("TabMode", (TabMode) null);
            switchTab(intentTabMode, false, menuVisible);
            adapter.forceRefresh = true;
        } else {
            switchTab(tabMode, false, menuVisible);
        }

        // Track the trending sub tabs when the page is shown again.
        if (!firstResume && menuVisible && tabMode == PageDiscoverFragment.TabMode.TRENDING_MODE) {
            // Skipped on the very first resume; onPageShown posts the same events when the page is
            // shown.
            for (String tab : DiscoverTabScrollView.getDisplayList()) {
                EventBus.post(new DiscoverSubTabEvent("show", tab));
            }
        }
        firstResume = false;

        // Marks a stale adapter so the next refreshContent or tab switch reloads it.
        if (adapter != null && adapter.shouldRefresh()) {
            adapter.forceRefresh = true;
            Logger.log("Set ForcedRefresh by refresh expired.");
        }

        if (adUtility != null) {
            adUtility.resume();
        }

        updateFooterVisibility(listView, scrollToTopButton);
        // Starts a new duration interval for the tab now showing.
        lastResumeMillis = System.currentTimeMillis();
    }
    @Override
    public void onPause() {
        super.onPause();

        if (adUtility != null) {
            adUtility.pause();
        }
        // visible is inherited; time is reported only if the page was showing.
        if (visible) {
            reportTabDuration();
        }
    }
    @Override
    public void onDestroy() {

        // Only the trending adapter is released here.
        if (trendingAdapter != null) {
            trendingAdapter.release();
        }

        AccountManager.removeListener(accountListener);
        BcMessageSync.userEvents.removeListener(userListener);
        BcMessageSync.postEvents.removeListener(postListener);
        BcMessageSync.followEvents.removeListener(followListener);

        if (adUtility != null) {
            adUtility.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onTabSelected() {
        super.onTabSelected();
        EventBus.post(new ProductTabEvent("home"));
    }

    @Override
    public void onBottomBarCreated(BottomBarFragment bar) {
        // Without a bar or list there is nothing to bind; the smart banner is passed along to be
        // pinned with the scroll.
        if (bar == null || listView == null) {
            return;
        }
        bar.bindScrollableWithPin(listView, scrollToTopButton, smartBanner);
    }

    @Override
    public void onBottomBarDestroyed(BottomBarFragment bar) {
        if (bar == null || listView == null) {
            return;
        }
        bar.unbindScrollable(listView, scrollToTopButton);
    }

    @Override
    public void onPageShown(int position) {
        super.onPageShown(position);

        if (!firstResume) {
            for (String tab : DiscoverTabScrollView.getDisplayList()) {
                EventBus.post(new DiscoverSubTabEvent("show", tab));
            }
        }

        // If the page is shown before any switchTab, a trending adapter is built without loading;
        // the refreshContent call right after reloads it only when forced or stale.
        if (adapter == null) {
             adapter = trendingAdapter = new DiscoverListAdapter(getActivity(), listView, R.layout.bc_view_item_discover_list, null, null, adapterListener);
             trendingAdapter.pageVisible = true;
        }
        refreshContent();
        if (adUtility != null) {
            adUtility.setVisible(true);
        }
        // Starts the duration interval again from the moment the page is shown.
        lastResumeMillis = System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data)
    {
        super.onActivityResult(requestCode, result, data);

        switch (requestCode) {
            // Request code used by the camera listener: the saved file is scanned into the media
            // store, then its file URI is passed to ShareLookLauncher.
            case 48139:
                if (result == Activity.RESULT_OK) {
                    MediaScannerConnection.scanFile(getContext(), new String[]{cameraPhotoPath}, null, null);
                    Uri uri = Uri.fromFile(new File(cameraPhotoPath));
                    Logger.log("[PickFromCamera]", uri);
                    ShareLookLauncher.start(getActivity(), uri.toString());
                }
                break;

            // Request code used by the gallery listener; the picked image URI comes from the
            // result intent, so a null intent is ignored.
            case 48138: {
                if (result == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    Logger.log("[PickFromGallery]", uri);
                    ShareLookLauncher.start(getActivity(), uri.toString());
                }
                break;
            }

            // Whatever the result, both adapters that exist redraw their items.
            case 48148:
                if (trendingAdapter != null) {
                    trendingAdapter.notifyDataSetChanged();
                }
                if (followingAdapter != null) {
                    followingAdapter.notifyDataSetChanged();
                }
                break;

            // DialogUtils.onEditorResult is called only when the result is OK.
            case 48168: {
                if (result == Activity.RESULT_OK) {
                    DialogUtils.onEditorResult();
                }
                break;
            }
        }
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        // Consumes the pending banner flag, so only the first visible page after onCreateView
        // shows the banner.
        setViewVisibilityOnce(smartBanner, true);
    }

    private View.OnClickListener shareLookPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            // The result arrives in onActivityResult under this code.
            startActivityForResult(galleryIntent, 48138);
        }
    };

    private View.OnClickListener shareLookCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Does nothing but log when no app handles image capture. Otherwise a timestamped file
            // in the app's external pictures directory receives the photo.
            if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File photoFile = new File(photoDir, "share_look_" + System.currentTimeMillis() + ".jpg");
                cameraPhotoPath = photoFile.getAbsolutePath();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.toOutputUri(Uri.fromFile(photoFile)));
                startActivityForResult(cameraIntent, 48139);
            } else {
                Logger.log("Failed to create cameraIntent");
            }
        }
    };

    /**
     * With no cached non-empty group, the "discover" group is fetched asynchronously and applied
     * when done; otherwise the cache is used. In both paths campaigns are set only if the slide
     * show is still empty, so shown campaigns are never replaced.
     */
    private void bindCampaigns(final SlideShowView slideShowView) {
        if (slideShowView == null) {
            return;
        }

        if (campaignGroup == null || campaignGroup.campaigns == null || campaignGroup.campaigns.isEmpty()) {
            CampaignGroup.findByName("discover").done(new PromisedTask.TaskCallback<CampaignGroup>() {
                @Override
                public void onDone(CampaignGroup result) {
                    campaignGroup = result;
                    if (campaignGroup != null && slideShowView.isEmpty()) {
                        slideShowView.setCampaignGroup(campaignGroup);
                    }
                }
            });
        } else if (slideShowView.isEmpty()) {
            slideShowView.setCampaignGroup(campaignGroup);
        }
    }

    final void animateTabIndicator(final boolean isFollowing)
    {
        // Returns silently if any of the three views is missing from the layout.
        if (toolBarSelector != null && trendingText != null && followingText != null) {
            int selectorWidth = toolBarSelector.getWidth();
            int followingTxtWidth = followingText.getWidth();

            // Ensure all of related views had been layout
            if (followingTxtWidth == 0) {
                // Wait for layout
                followingText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Each listener removes itself before retrying, so one layout pass causes
                        // one retry, which checks all three widths again.
                        view.removeOnLayoutChangeListener(this);
                        animateTabIndicator(isFollowing);
                    }
                });
                return;
            }
            int trendingTxtWidth = trendingText.getWidth();
            if (trendingTxtWidth == 0) {
                // Wait for layout
                trendingText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        view.removeOnLayoutChangeListener(this);
                        animateTabIndicator(isFollowing);
                    }
                });
                return;
            }
            if (selectorWidth == 0) {
                // Wait for layout
                toolBarSelector.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        view.removeOnLayoutChangeListener(this);
                        animateTabIndicator(isFollowing);
                    }
                });
                return;
            }

            // The selector is scaled to the wider label and centered under the chosen tab. With
            // the panel 200 wide at left 100 and labels 80 and 60, translateX is 100 + 100 - 40 =
            // 160; a 160-wide selector gets scale 80/160 = 0.5.
            int maxTxtWidth = Math.max(followingTxtWidth, trendingTxtWidth);
            View tabText = (isFollowing ? followingText : trendingText);
            View tabPanel = (View)tabText.getParent();
            float selectRatio = (float)maxTxtWidth / selectorWidth;
            float translateX = tabPanel.getWidth() / 2 + tabPanel.getLeft() - maxTxtWidth / 2;

            // Cancelling first makes a quick second switch start from the current position; pivot
            // 0 keeps the left edge at translationX while scaling.
            toolBarSelector.animate().cancel();
            toolBarSelector.setPivotX(0);
            toolBarSelector.setScaleX(selectRatio);
            // Animates only once the selector is visible; the first placement jumps into position
            // and then shows it.
            if (toolBarSelector.getVisibility() == View.VISIBLE) {
                toolBarSelector.animate().translationX(translateX).setDuration(200).start();
            } else {
                toolBarSelector.setScaleX(selectRatio);
                toolBarSelector.setTranslationX(translateX);
                toolBarSelector.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchDiscoverData() {
        new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void param) {
                return null;
            }
        }.execute(null).done(new PromisedTask.TaskCallback<Void>() {
            @Override
            public void onDone(Void result) {
            }
        });
    }

    public void reportTabDuration() {
        // Any mode other than TRENDING_MODE is reported as "following"; the interval runs from
        // lastResumeMillis, which is then reset to now.
        String tab = (tabMode == TabMode.TRENDING_MODE) ? "trending" : "following";
        long currentMillis = System.currentTimeMillis();
        long duration = currentMillis - lastResumeMillis;
        lastResumeMillis = currentMillis;
        EventBus.post(new DiscoverTabEvent(null, tab, null, false, getAdapterPosition(), duration));
    }

    public static String getTabUrl(TabMode tabMode) {
        Resources resources = Globals.getAppContext().getResources();
        return resources.getString(R.string.bc_scheme) + "://" +
                ((TabMode.FOLLOW_MODE == tabMode) ? resources.getString(R.string.bc_host_feed) : resources.getString(R.string.bc_host_discover)) + "/";
    }
}
