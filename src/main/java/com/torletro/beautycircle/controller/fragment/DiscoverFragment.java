/*
 * Shows a home feed with a trending tab and a following tab, each backed by its own adapter that
 * is created once, kept, and swapped into the inherited `adapter` by switchTab. The static tabMode
 * remembers the chosen tab across instances. Events from AccountManager, RefreshManager and
 * ChatManager mark the adapters stale or update the follow and message badges. These listeners are
 * registered in onCreateView and removed in onDestroy. onResume, onPageShown and account changes
 * all go through refreshListIfNeeded, which reloads only a visible, stale list. The trending
 * header holds a campaign slide show and an ad container, and the slide show's visibility follows
 * the scroll offset reported by SmoothScrollBehavior.
 */
package com.torletro.beautycircle.controller.fragment;

import static com.torletro.beautycircle.BeautyCircleResourceIds.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.BaseAdPostListAdapter;
import com.torletro.beautycircle.controller.adapter.DiscoverListAdapter;
import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfFeedListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.clflurry.BCMessagePageEvent;
import com.torletro.beautycircle.controller.clflurry.ClickDiscoverFeaturedBtn;
import com.torletro.beautycircle.controller.clflurry.HomePageEvent;
import com.torletro.beautycircle.controller.clflurry.PageViewRegisterJoin;
import com.torletro.beautycircle.controller.clflurry.PostEngagementEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.model.NotificationNew;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.AccountManager.AccountCallback;
import com.torletro.beautycircle.utility.AccountManager.AccountListener;
import com.torletro.beautycircle.utility.DFPAdUtility;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.RefreshManager.RefreshListener;
import com.torletro.beautycircle.view.widgetpool.common.DiscoverTabScrollView;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.torletro.beautycircle.view.widgetpool.common.TrendingTagScrollView;
import com.torletro.beautycircle.view.widgetpool.common.behavior.SmoothScrollBehavior;
import com.torletro.you.chat.ChatManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ClickThrottler;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;
import ui.utility.ToastUtils;

import java.io.Serializable;

public class DiscoverFragment extends PagingPostListFragment {
    /**
     * Static, so it is shared by every instance and outlives the fragment. switchTab writes it
     * last, after logTabStay has read the previous tab.
     */
    public static Intents.TabMode tabMode = Intents.TabMode.TRENDING_MODE;
    public long oldestPostId;
    public long latestPostId;

    protected DiscoverTabScrollView tabScrollView;
    protected TrendingTagScrollView trendingTagScrollView;
    private View searchButton;
    private View messageButton;
    private View messageBadge;
    private View followingBadge;
    private View trendingTabButton;
    private View followingTabButton;
    private View tabIndicatorView;
    private View trendingTextView;
    private View followingTextView;
    /**
     * Each tab keeps its adapter for the fragment's lifetime. switchTab rebinds the existing one
     * to listView instead of recreating it, so loaded posts survive tab switches.
     */
    private DiscoverListAdapter trendingListAdapter;
    private PfFeedListAdapter followListAdapter;
    private SmoothScrollBehavior scrollBehavior;

    private View headerInner;
    private ViewGroup adContainer;
    private SlideShowView slideShow;
    private CampaignGroup campaignGroup;

    private DFPAdUtility adUtility;
    /**
     * Wall-clock millis of the last resume, page show or tab switch. logTabStay measures stay time
     * from it, and while it is 0 the reported stay is 0.
     */
    private long lastResumeTime;

    /**
     * Mirrors setMenuVisibility, not the inherited `visible` flag. It is passed to switchTab from
     * onResume so that page events are reported only when this page is the one shown.
     */
    private boolean visibleToUser;
    /**
     * Stays true until the first onResume ends. While it is true, neither onResume nor onPageShown
     * sends featured-button show events.
     */
    private boolean firstLaunch = true;
    private final ClickThrottler clickThrottler = new ClickThrottler();

    /**
     * Posted from onResume with a 100 ms delay on adContainer, so it runs on the UI thread after
     * layout. onResume removes any pending copy first, so at most one is queued.
     */
    private final Runnable adLoadRunnable = new Runnable() {
        @Override
        public void run() {
            adUtility = DFPAdUtility.create(DFPAdUtility.DFPAdUnitId.MAIN, adContainer, getActivity());
        }
    };

    /**
     * The slide show counts as visible at the top or anywhere inside the behavior's scroll range.
     * Example: max 600 and min 0 give a range of 600, so scrollTop 300 is visible and scrollTop
     * 600 is not. With a range of 0, only scrollTop 0 counts.
     */
    private void updateAdVisibility(int scrollTop) {
        if (slideShow != null && scrollBehavior != null) {
            int scrollRange = scrollBehavior.getMaxOffset() - scrollBehavior.getMinOffset();
            slideShow.setIsVisible(scrollTop == 0 || scrollTop < scrollRange);
        }
    }

    @Override
    public void onBottomBarCreated(BottomBarFragment barFragment) {
        // listView is assigned in onCreateView, so a bottom bar reported before the view exists is
        // not bound.
        if (barFragment != null && listView != null) {
            barFragment.bindScrollableWithPin(listView, scrollToTopButton, null);
        }
    }

    @Override
    public void onBottomBarDestroyed(BottomBarFragment barFragment) {
        if (barFragment != null && listView != null) {
            barFragment.unbindScrollable(listView, scrollToTopButton);
        }
    }

    private final PostActionListener adapterListener = new AdapterCallback();

    private static boolean visibilityRestorePending = false;

    /**
     * Applies a visibility only while the static flag is set, then clears the flag. Each setting
     * of the flag therefore allows exactly one change, and later calls return without touching the
     * view.
     */
    public static void setViewVisibleIfEnabled(View v, boolean visible) {
        if (v == null || !visibilityRestorePending) {
            return;
        }

        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        visibilityRestorePending = false;
    }

    /**
     * Package-private flag so that onPageShown fetches the badges only on the first show of this
     * instance.
     */
    boolean notificationLoaded;

    /**
     * Runs on sign-in, sign-out or profile change. An empty or missing token hides the badges,
     * otherwise they are fetched again. Both adapters are flagged stale and their caches cleared
     * so the previous account's posts are not shown. The reload happens now only if the page is
     * visible and resumed; otherwise it waits for the next refreshListIfNeeded or switchTab.
     */
    private final AccountListener accountListener = new AccountListener() {
        @Override
        public void onAccountChanged(UserInfo profile) {
            String guid = AccountManager.getAccountToken();
            if (guid == null || guid.isEmpty()) {
                hideBadges();
            } else {
                refreshNotificationBadges();
            }

            if (trendingListAdapter != null) {
                trendingListAdapter.needsRefresh = true;
                trendingListAdapter.clearCache();
            }
            if (followListAdapter != null) {
                followListAdapter.needsRefresh = true;
                followListAdapter.clearCache();
            }

            if (visible && isResumed()) {
                refreshListIfNeeded();
            }

            // Cached follow states belong to the old account and are dropped after the caches are
            // cleared.
            if (followListAdapter != null && followListAdapter.followStates != null) {
                followListAdapter.followStates.clear();
            }
        }
    };

    /**
     * Only flags the lists as stale. The reload is left to the next refreshListIfNeeded or
     * switchTab, so a new post does not move the list while the user reads it.
     */
    private final RefreshListener newPostReceiver = new RefreshListener() {
        @Override
        public void onRefresh(Bundle bundle) {
            Log.d("OnNewPost");
            if (trendingListAdapter != null) {
                trendingListAdapter.needsRefresh = true;
            }
            if (followListAdapter != null) {
                followListAdapter.needsRefresh = true;
            }
        }
    };

    /**
     * Both lists become stale. The bundle carries "followFlag" and "userId"; a missing key reads
     * as false or 0 by Bundle defaults. Only the following adapter gets the per-user follow state.
     */
    private final RefreshListener followChangeReceiver = new RefreshListener() {
        @Override
        public void onRefresh(Bundle bundle) {
            if (trendingListAdapter != null) {
                trendingListAdapter.needsRefresh = true;
            }
            if (followListAdapter != null) {
                followListAdapter.needsRefresh = true;
            }

            if (bundle != null) {
                boolean followed = bundle.getBoolean("followFlag");
                long targetUserId = bundle.getLong("userId");
                if (followListAdapter != null) {
                    followListAdapter.setFollowRefreshPending(true);
                    followListAdapter.onFollowStateChanged(targetUserId, followed);
                }
                if (followListAdapter != null) {
                    followListAdapter.notifyDataSetChanged();
                    followListAdapter.onFollowStateChanged(targetUserId, followed);
                }
            }
        }
    };

    /**
     * Reloads the featured tab row when a like event fires. tabScrollView is assigned in
     * onCreateView before this listener is registered.
     */
    private final RefreshListener tabScrollRefresher = new RefreshListener() {
        @Override
        public void onRefresh(Bundle bundle) {
            tabScrollView.loadTabs(getActivity());
        }
    };

    /**
     * The event may arrive off the UI thread, so the change is posted with runOnUiThread. It is
     * skipped once the fragment has no activity. INVISIBLE rather than GONE keeps the toolbar
     * layout fixed.
     */
    private final RefreshListener messageBadgeRefresher = new RefreshListener() {
        @Override
        public void onRefresh(Bundle bundle) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageButton.setVisibility(NetworkSession.isMessageEnabled() ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        }
    };

    /**
     * Ignored while messaging is disabled or nobody is signed in. The count is read on the calling
     * thread and applied through messageBadge.post. The same result also sets or clears the Home
     * tab alert on the bottom bar.
     */
    private final ChatManager.ChatUnreadListener chatUnreadListener = new ChatManager.ChatUnreadListener() {
        @Override
        public void onUnreadChanged() {
            if (!NetworkSession.isMessageEnabled() || AccountManager.getUserInfo() == null) {
                return;
            }

            final int unread = ChatManager.getInstance().getUnreadCount();
            Log.d("U unread count=", unread);
            if (messageBadge != null) {
                messageBadge.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unread > 0) {
                            messageBadge.setVisibility(View.VISIBLE);
                            setBottomBarHomeBadge(true);
                        } else {
                            messageBadge.setVisibility(View.GONE);
                            setBottomBarHomeBadge(false);
                        }
                    }
                });
            }
        }
    };

    /**
     * Fetches the "new" status in the background. The background step yields null when there is no
     * token, no profile, or when checkNew fails, and the blocking get() is why it runs off the UI
     * thread. A null result leaves the following badge unchanged. The message badge is recomputed
     * from ChatManager whenever a user is signed in, whatever the result.
     */
    private void refreshNotificationBadges() {
        PromisedTask<Void, Void, NotificationNew> pt = new PromisedTask<Void, Void, NotificationNew>() {
            @Override
            protected NotificationNew doInBackground(Void input) {
                String guid = AccountManager.getAccountToken();
                if (guid == null || guid.isEmpty()) {
                    return null;
                }

                try {
                    UserInfo profile = AccountManager.getUserInfo();
                    return profile != null ? LiveReminderService.checkNew(profile.id, false, true, false).get() : null;
                } catch (Exception e) {
                    Log.e("PfPageDiscoverFragment", "", e);
                    return null;
                }
            }
        };
        pt.execute(null);
        pt.done(new PromisedTask.TaskCallback<NotificationNew>() {
          @Override
          protected void onDone(NotificationNew result) {
              if (result != null) {
                  followingBadge.setVisibility(result.newFeed ? View.VISIBLE : View.GONE);
              }

              if (messageBadge != null && AccountManager.getUserInfo() != null) {
                  int unread = NetworkSession.isMessageEnabled() ? ChatManager.getInstance().getUnreadCount() : 0;
                  messageBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
              }
          }
        });
    }

    /**
     * Needs laid-out widths for the following label, the trending label and the indicator, checked
     * in that order. If any is 0, a one-shot layout listener removes itself and retries, so
     * several passes may happen before the indicator moves. The `follow` flag is captured and
     * reused on each retry.
     */
    private void animateTabIndicator(final boolean follow) {
        if (tabIndicatorView == null || trendingTextView == null || followingTextView == null) {
            return;
        }

        final int selectorOriginWidth = tabIndicatorView.getWidth();
        final int followTextWidth = followingTextView.getWidth();
        if (followTextWidth == 0) {
            followingTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateTabIndicator(follow);
                }
            });
            return;
        }

        final int trendingTextWidth = trendingTextView.getWidth();
        if (trendingTextWidth == 0) {
            trendingTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateTabIndicator(follow);
                }
            });
            return;
        }

        if (selectorOriginWidth == 0) {
            tabIndicatorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateTabIndicator(follow);
                }
            });
            return;
        }

        // The indicator takes the wider label's width on both tabs and is centred under the target
        // tab's parent. Example: original width 40 with labels of 80 and 100 gives selectorWidth
        // 100 and scaleX 2.5. A parent at left 200 with width 300 gives tx = 200 + 150 − 50 = 300.
        final int selectorWidth = Math.max(followTextWidth, trendingTextWidth);
        View targetTextView = follow ? followingTextView : trendingTextView;
        View targetTabParent = (View) targetTextView.getParent();

        final float scaleX = selectorWidth / (float)selectorOriginWidth;
        final float tx = targetTabParent.getLeft() + (targetTabParent.getWidth() / 2.0f) - (selectorWidth / 2.0f);

        // Cancelling first stops a slide still running from an earlier switch from overriding the
        // new target.
        tabIndicatorView.animate().cancel();
        // Pivot 0 makes the scaling grow from the left edge, which is what tx positions.
        tabIndicatorView.setPivotX(0);
        tabIndicatorView.setScaleX(scaleX);
        // The first appearance jumps straight into place. Later switches slide the indicator over
        // 200 ms.
        if (tabIndicatorView.getVisibility() == View.VISIBLE) {
            tabIndicatorView.animate().translationX(tx).setDuration(200).start();
        } else {
            tabIndicatorView.setScaleX(scaleX);
            tabIndicatorView.setTranslationX(tx);
            tabIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter shadows the field of the same name. A cached group with at least one campaign
     * is reused and only applied while the slide show is empty. Otherwise the group is fetched by
     * name, with the name chosen by PackageUtils.isYmk(). A failed fetch sets null on the slide
     * show and leaves campaignGroup as it was.
     */
    private void loadCampaigns(final SlideShowView slideShow) {
        if (slideShow == null) {
            return;
        }

        if (campaignGroup != null && campaignGroup.campaigns != null && !campaignGroup.campaigns.isEmpty()) {
            if (slideShow.isEmpty()) {
                slideShow.setCampaignGroup(getActivity(), campaignGroup);
                refreshSlideShow();
            }
            return;
        }

        CampaignGroup.findByName(PackageUtils.isYmk() ? "discover_ymk" : "discover")
                .done(new PromisedTask.TaskCallback<CampaignGroup>() {
                    @Override
                    public void onDone(CampaignGroup result) {
                        campaignGroup = result;
                        slideShow.setCampaignGroup(getActivity(), campaignGroup);
                        refreshSlideShow();
                    }

                    @Override
                    public void onError(int errorCode) {
                        slideShow.setCampaignGroup(getActivity(), null);
                    }
                });
    }

    /**
     * Restarts the slide show. Its visibility is recomputed from the current offset only on the
     * trending tab while the page is visible; otherwise the existing visibility is kept.
     */
    private void refreshSlideShow() {
        if (slideShow != null) {
            slideShow.reset();
            if (visible && tabMode == Intents.TabMode.TRENDING_MODE && scrollBehavior != null) {
                updateAdVisibility(scrollBehavior.getScrollOffset());
            }
        }
    }

    /**
     * Reloads when the page is visible and the adapter is either flagged stale or reports
     * shouldRefresh. Clearing campaignGroup then makes loadCampaigns fetch campaigns again along
     * with the posts. Without a reload, only the slide show is restarted.
     */
    private void refreshListIfNeeded() {
        PfPagingArrayAdapter adapter = this.adapter;
        if (adapter != null && visible && (adapter.needsRefresh || adapter.shouldRefresh())) {
            adapter.reset();
            adapter.reload();
            campaignGroup = null;
            loadCampaigns(slideShow);
        } else {
            refreshSlideShow();
        }
    }

    private void hideBadges() {
        setBottomBarHomeBadge(false);
        if (followingBadge != null) {
            followingBadge.setVisibility(View.GONE);
        }
        if (messageBadge != null) {
            messageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes listView is a RecyclerView. The upward fling uses the device's maximum fling
     * velocity.
     */
    private void scrollListToTop() {
        ((RecyclerView)listView).scrollToPosition(0);
        // Fling upward through nested scrolling so the parents scroll back as well
        ((RecyclerView)listView).startNestedScroll(RecyclerView.SCROLL_AXIS_VERTICAL);
        ((RecyclerView)listView).fling(0, -ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity());
        ((RecyclerView)listView).setNestedScrollingEnabled(true);
    }

    /**
     * Runs when this page is paged into view. If no adapter exists yet on the trending tab, one is
     * created here without calling reload. Loading is left to refreshListIfNeeded below.
     */
    @Override
    public void onPageShown(final int position) {
        super.onPageShown(position);

        if (!firstLaunch) {
            for (String transName : DiscoverTabScrollView.getDisplayList()) {
                new ClickDiscoverFeaturedBtn("show", transName);
            }
        }
        if (!notificationLoaded) {
            notificationLoaded = true;
            refreshNotificationBadges();
        }
        if (adapter == null && tabMode == Intents.TabMode.TRENDING_MODE) {
            trendingListAdapter = new DiscoverListAdapter(getActivity(), listView, LayoutRes.bc_view_item_discover_list, null, null, adapterListener);
            trendingListAdapter.setFooterResId(LayoutRes.bc_view_pf_footer);
            adapter = trendingListAdapter;
            trendingListAdapter.trendingEnabled = true;
        }
        if (trendingListAdapter != null) {
            // Cleared on every show. logTabStay reports this flag as containLoadMore.
            trendingListAdapter.adInserted = false;
        }
        if (followListAdapter != null) {
            followListAdapter.ensureFollowPlaceholder();
        }

        refreshListIfNeeded();
        if (adUtility != null) {
            adUtility.refresh(true);
        }

        if (searchButton != null) {
            searchButton.setVisibility(NetworkSession.isSearchEnabled() ? View.VISIBLE : View.GONE);
        }

        if (tabMode == Intents.TabMode.TRENDING_MODE) {
            PostEngagementEvent.setSourceLandingPage("trending");
        } else {
            PostEngagementEvent.setSourceLandingPage("following");
        }

        // Restarts stay timing for the next logTabStay.
        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * Stops the slide show while another page is in front.
     */
    @Override
    public void onPageHidden() {
        super.onPageHidden();

        if (slideShow != null) {
            slideShow.reset();
            slideShow.setIsVisible(false);
        }
    }

    /**
     * Returns 0 when the current adapter is null or not a PfBasePostListAdapter, since instanceof
     * is false for null.
     */
    public long getLatestPostId() {
        return adapter instanceof PfBasePostListAdapter ?
                ((PfBasePostListAdapter)adapter).latestPostId : 0;
    }

    public long getOldestPostId() {
        return adapter instanceof PfBasePostListAdapter ?
                ((PfBasePostListAdapter)adapter).oldestPostId : 0;
    }

    /**
     * Only logs which adapters have passed their refresh time. They reload through shouldRefresh
     * in refreshListIfNeeded.
     */
    @Override
    public void onPageCleared() {
        if (trendingListAdapter != null && trendingListAdapter.shouldRefresh()) {
            Log.d("Invalidate DiscoverListAdapter by refresh expired.");
        }
        if (followListAdapter != null && followListAdapter.shouldRefresh()) {
            Log.d("Invalidate FeedListAdapter by refresh expired.");
        }
    }

    /**
     * The stay on the old tab is logged only when the tab actually changes, and before tabMode is
     * overwritten. firstFetch decides whether a newly created trending adapter loads at once; a
     * new following adapter always loads. The default case hides the trending header but leaves
     * `adapter` unchanged.
     */
    protected void switchTab(Intents.TabMode tab, boolean firstFetch, boolean shouldReportEvent) {
        if (tab != DiscoverFragment.tabMode) {
            logTabStay();
        }

        switch (tab) {
            case FOLLOW_MODE:
                if (headerInner != null) {
                    headerInner.setVisibility(View.GONE);
                }
                tabScrollView.setVisibility(View.GONE);
                trendingTagScrollView.setVisibility(View.GONE);
                if (followListAdapter != null) {
                    followListAdapter.setListView(listView);
                    // Reloads only a stale list that is not already loading, which avoids a second
                    // request while one is in flight.
                    if (followListAdapter.needsRefresh && !followListAdapter.isLoading()) {
                        followListAdapter.reload();
                    }
                } else {
                    followListAdapter = new PfFeedListAdapter(
                            getActivity(), listView, LayoutRes.bc_view_item_following_post, adapterListener, false);
                    followListAdapter.setFooterResId(LayoutRes.bc_view_footer);
                    followListAdapter.reload();
                }
                adapter = followListAdapter;
                if (shouldReportEvent) {
                    PostEngagementEvent.setSourceLandingPage("following");
                }
                // Opening the following tab clears its new-feed badge.
                followingBadge.setVisibility(View.GONE);
                break;
            case TRENDING_MODE:
                if (headerInner != null) {
                    headerInner.setVisibility(View.VISIBLE);
                }
                tabScrollView.setVisibility(View.VISIBLE);
                trendingTagScrollView.setVisibility(NetworkSession.isSearchEnabled() ? View.VISIBLE : View.GONE);
                if (trendingListAdapter != null) {
                    trendingListAdapter.setListView(listView);
                    if (trendingListAdapter.needsRefresh && !trendingListAdapter.isLoading()) {
                        trendingListAdapter.reload();
                    }
                } else {
                    trendingListAdapter = new DiscoverListAdapter(getActivity(), listView, LayoutRes.bc_view_item_discover_list, null, null, adapterListener);
                    trendingListAdapter.setFooterResId(LayoutRes.bc_view_pf_footer);
                    if (firstFetch) {
                        trendingListAdapter.reload();
                    }
                }
                adapter = trendingListAdapter;
                if (shouldReportEvent) {
                    PostEngagementEvent.setSourceLandingPage("trending");
                }
                break;
            default:
                if (headerInner != null) {
                    headerInner.setVisibility(View.GONE);
                }
                tabScrollView.setVisibility(View.GONE);
                trendingTagScrollView.setVisibility(View.GONE);
                break;
        }

        // The source is "search_btn" only while search is enabled.
        if (shouldReportEvent) {
            final String source = NetworkSession.isSearchEnabled() ? "search_btn" : null;
            new HomePageEvent("show", tab.pageType, source, firstFetch, 0L);
        }

        // Applies to whichever adapter is now current, so ad placement starts fresh for that tab.
        if (adapter instanceof BaseAdPostListAdapter) {
            ((BaseAdPostListAdapter)adapter).resetAdPending();
        }

        trendingTabButton.setSelected(tab == Intents.TabMode.TRENDING_MODE);
        followingTabButton.setSelected(tab == Intents.TabMode.FOLLOW_MODE);
        animateTabIndicator(tab == Intents.TabMode.FOLLOW_MODE);
        // Written after logTabStay and the tab selection state, and before updateFooterVisibility,
        // which runs for the new tab.
        DiscoverFragment.tabMode = tab;

        updateFooterVisibility(listView, scrollToTopButton);
    }

    /**
     * Reports the time since lastResumeTime and restarts the timer. Example: a resume at 10,000 ms
     * and a switch at 25,000 ms report 15,000. On the following tab it also sends one event per
     * followCounts entry, keyed by that entry's key.
     */
    public void logTabStay() {
        String pageType = DiscoverFragment.tabMode != null ? DiscoverFragment.tabMode.pageType : null;
        long curResumeTime = System.currentTimeMillis();
        long stayDuration = lastResumeTime > 0 ? curResumeTime - lastResumeTime : 0;
        lastResumeTime = curResumeTime;
        int recyclerViewPostCount = 0;
        boolean containLoadMore = false;
        if (DiscoverFragment.tabMode == Intents.TabMode.FOLLOW_MODE && followListAdapter != null) {
            recyclerViewPostCount = followListAdapter.getCount();
            containLoadMore = followListAdapter.adInserted;
        } else if (DiscoverFragment.tabMode == Intents.TabMode.TRENDING_MODE && trendingListAdapter != null) {
            recyclerViewPostCount = trendingListAdapter.getCount();
            containLoadMore = trendingListAdapter.adInserted;
        }

        new HomePageEvent(null, pageType, null, false, this.getLatestPostId(), stayDuration, recyclerViewPostCount, containLoadMore);

        if (DiscoverFragment.tabMode == Intents.TabMode.FOLLOW_MODE && followListAdapter != null) {
            for (int i = 0; i < followListAdapter.followCounts.size(); i++) {
                new HomePageEvent("following", String.valueOf(followListAdapter.followCounts.keyAt(i)), followListAdapter.followCounts.valueAt(i));
            }
        }
    }

    /**
     * Both arguments are replaced: the current activity is used, and the source is the current
     * tab's name.
     */
    @Override
    public void openCreatePost(Activity from, String source) {
        if (tabMode == Intents.TabMode.TRENDING_MODE){
            super.openCreatePost(getActivity(), "trending");
        } else {
            super.openCreatePost(getActivity(), "following");
        }
    }

    /**
     * Besides the base refresh, sets forceRefresh on the following adapter.
     */
    @Override
    public void refreshPage() {
        super.refreshPage();

        if (followListAdapter != null) {
            followListAdapter.forceRefresh = true;
        }
    }

    /**
     * For request 48138, a successful result with a data URI opens the post editor on that URI.
     * For 48148, both lists redraw so that changes made elsewhere show up.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 48138:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Uri uri = data.getData();
                    Log.d("[PickFromGallery]", uri);
                    if (null != uri) {
                        Intents.openPostEditor(getActivity(), uri.toString());
                    }
                }
                break;

            case 48148:
                if (trendingListAdapter != null) {
                    trendingListAdapter.notifyDataSetChanged();
                }
                if (followListAdapter != null) {
                    followListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Builds the toolbar, list, header and slide-show views, then registers the event listeners.
     * They must be registered last because the callbacks use the views assigned above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_discover, container, false);
        listView = (ViewGroup) rootView.findViewById(bc_list_view);

        View toolbarView = rootView.findViewById(bc_discover_top_bar);
        searchButton = toolbarView.findViewById(bc_home_search_btn);
        searchButton.setVisibility(NetworkSession.isSearchEnabled() ? View.VISIBLE : View.GONE);
        // Clicks are throttled by the shared ClickThrottler, so rapid taps do not open search
        // twice.
        searchButton.setOnClickListener(clickThrottler.throttleDefault(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                Intents.openSearch(getActivity(), true);

                new HomePageEvent("click", DiscoverFragment.tabMode.pageType, "search_btn", false, 0L);
            }
        }));
        messageButton = toolbarView.findViewById(bc_home_message_btn);
        messageButton.setVisibility(NetworkSession.isMessageEnabled() ? View.VISIBLE : View.INVISIBLE);
        messageButton.setOnClickListener(clickThrottler.throttleDefault(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Signed-out users are asked for an account first, and messages open only after a
                // token is obtained. Failure and cancel only show debug toasts.
                if (AccountManager.getUserInfo() == null) {
                    RegisterEvent.setSources("message_page");
                    AccountManager.requestAccountToken(getActivity(), ResUtils.getString(StringResourceIds.bc_promote_register_title_messages), new AccountCallback() {
                        @Override
                        public void onFail() {
                            ToastUtils.showDebug("Get AccountToken Fail");
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.showDebug("Get AccountToken Cancel");
                        }

                        @Override
                        public void onSuccess(String token) {
                            openMessages();
                        }
                    });
                } else {
                    openMessages();
                }
            }
        }));
        messageBadge = toolbarView.findViewById(bc_alert_message);
        messageBadge.setVisibility(View.GONE);

        trendingTabButton = toolbarView.findViewById(bc_home_trending);
        // Reselecting a tab also reloads it if stale, jumps to the top, and restarts the slide
        // show. The slide show is shown on trending and hidden on following.
        trendingTabButton.setOnClickListener(clickThrottler.throttleDefault(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                switchTab(Intents.TabMode.TRENDING_MODE, true, true);

                scrollListToTop();

                if (slideShow != null) {
                    slideShow.reset();
                    slideShow.setIsVisible(true);
                }

            }
        }));
        followingTabButton = toolbarView.findViewById(bc_home_following);
        followingTabButton.setOnClickListener(clickThrottler.throttleDefault(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                switchTab(Intents.TabMode.FOLLOW_MODE, true, true);

                scrollListToTop();

                if (slideShow != null) {
                    slideShow.reset();
                    slideShow.setIsVisible(false);
                }
            }
        }));
        followingBadge = toolbarView.findViewById(bc_alert_following);
        followingBadge.setVisibility(View.GONE);

        tabIndicatorView = toolbarView.findViewById(DiscoverToolBarSelector);
        trendingTextView = toolbarView.findViewById(bc_home_trending_text);
        followingTextView = toolbarView.findViewById(bc_home_following_text);

        // The home button is shown only when PackageUtils.isYcp() is true. goHome runs only while
        // the activity is active, and the activity is cast to BaseActivity.
        if (PackageUtils.isYcp()) {
            ImageView homeButton = (ImageView)toolbarView.findViewById(bc_top_bar_home);
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setOnClickListener(clickThrottler.throttleDefault(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity from = getActivity();
                    if (LifecycleFilter.isActivityActive(from)) {
                        ((BaseActivity) from).goHome();
                    }
                }
            }));
        }

        View addPostButton = toolbarView.findViewById(top_bar_btn_add_post);
        if (addPostButton != null) {
            // Only wired when the toolbar layout contains the button.
            addPostButton.setOnClickListener(clickThrottler.throttleDefault(createPostListener));
        }

        setupListView(inflater, rootView, LayoutRes.bc_view_header_discover, LayoutRes.bc_view_footer);

        ViewGroup headerLayout = (ViewGroup) rootView.findViewById(bc_pf_header_layout);
        final View tabHeader = inflater.inflate(LayoutRes.bc_view_header_discover_tab, headerLayout, false);
        headerLayout.addView(tabHeader);

        final SmoothScrollBehavior behavior = SmoothScrollBehavior.from(listView);
        // The listener is never removed, so the header height is pushed to the behavior after
        // every layout pass, including when the tag row appears or hides.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                behavior.setHeaderHeight(tabHeader.getMeasuredHeight());
            }
        });

        behavior.setOnScrollListener(new SmoothScrollBehavior.OnScrollListener() {
            @Override
            public void onScrollRangeChanged(int canScrollHeight) {
                // nothing to do now
            }

            @Override
            public void onScrolled(int scrollTop) {
                // The slide show's visibility follows scrolling only on the trending tab.
                if (tabMode == Intents.TabMode.TRENDING_MODE) {
                    updateAdVisibility(scrollTop);
                }
            }
        });
        this.scrollBehavior = behavior;

        tabScrollView = tabHeader.findViewById(bc_discover_tab_panel);
        tabScrollView.loadTabs(getActivity());
        trendingTagScrollView = tabHeader.findViewById(bc_trending_tag_panel);
        trendingTagScrollView.loadTrendingTags(getActivity());
        // On a cold start Search and the tag row are first set before the session's init answer comes; set them again then.
        NetworkSession.initSession().done(new PromisedTask.TaskCallback<NetworkSession>() {
            @Override
            protected void onDone(NetworkSession session) {
                searchButton.setVisibility(NetworkSession.isSearchEnabled() ? View.VISIBLE : View.GONE);
                if (tabMode == Intents.TabMode.TRENDING_MODE) {
                    trendingTagScrollView.setVisibility(NetworkSession.isSearchEnabled() ? View.VISIBLE : View.GONE);
                }
            }
        });

        // These lookups on headerView come after setupListView above.
        headerInner = headerView.findViewById(bc_discover_header_inner);
        adContainer = (ViewGroup)headerView.findViewById(bc_discover_ad_container);
        slideShow = (SlideShowView)headerView.findViewById(bc_discover_ad_panel);
        // The ad container starts hidden.
        adContainer.setVisibility(View.GONE);

        setupCreatePostButton(rootView, false, PackageUtils.isYmk(), false);

        // Each listener registered here is removed in onDestroy.
        AccountManager.addListener(accountListener);
        RefreshManager.postRefreshEvent.addListener(newPostReceiver);
        RefreshManager.userEvent.addListener(followChangeReceiver);
        RefreshManager.likeEvent.addListener(tabScrollRefresher);
        RefreshManager.tryLookEvent.addListener(messageBadgeRefresher);

        ChatManager.getInstance().addUnreadListener(chatUnreadListener);

        // Called once the list exists so a bottom bar can bind to it through onBottomBarCreated.
        dispatchBottomBarCreated();
        return rootView;
    }

    /**
     * Logs a register page view only when no account token exists.
     */
    private void logPageView() {
        final String guid = AccountManager.getAccountToken();
        if (StringUtils2.isEmpty(guid)) {
            new PageViewRegisterJoin(false);
        }
    }

    private void openMessages() {
        logPageView();
        Intents.openMessageList(getActivity(), AccountManager.getUserInfo());
        new BCMessagePageEvent(BCMessagePageEvent.Operation.show);
    }

    /**
     * Removes every listener added in onCreateView and destroys the ad before the base teardown.
     * Trending items are cleared first.
     */
    @Override
    public void onDestroy() {
        if (trendingListAdapter != null) {
            trendingListAdapter.clearItems();
        }
        AccountManager.removeListener(accountListener);
        RefreshManager.postRefreshEvent.removeListener(newPostReceiver);
        RefreshManager.userEvent.removeListener(followChangeReceiver);
        RefreshManager.likeEvent.removeListener(tabScrollRefresher);
        RefreshManager.tryLookEvent.removeListener(messageBadgeRefresher);

        ChatManager.getInstance().removeUnreadListener(chatUnreadListener);
        if (adUtility != null) {
            adUtility.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the ad, logs the stay only while the page is visible, and stops the slide show.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adUtility != null) {
            adUtility.pause();
        }
        if (visible) {
            logTabStay();
        }
        if (slideShow != null) {
            slideShow.reset();
            slideShow.setIsVisible(false);
        }
    }

    /**
     * The ad is created once, only when PackageUtils.isYmk() is false. Even without a tab in the
     * intent, the stored tab is re-applied, which rebinds its adapter to listView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adContainer != null && adUtility == null && !PackageUtils.isYmk()) {
            adContainer.removeCallbacks(adLoadRunnable);
            adContainer.postDelayed(adLoadRunnable, 100);
        }

        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        final Intents.TabMode tab = intent != null ? (Intents.TabMode)intent.getSerializableExtra("TabMode") : null;
        // A tab passed in the intent is applied once. The extra is cleared so later resumes fall
        // back to the stored tabMode, and the list is marked stale so it reloads (unless switchTab
        // has just started loading it).
        if (tab != null) {
            intent.putExtra("TabMode", (Serializable) null);
            switchTab(tab, false, visibleToUser);
            PfPagingArrayAdapter adapter = DiscoverFragment.this.adapter;
            if (adapter != null && !adapter.isLoading()) {
                adapter.needsRefresh = true;
            }
        } else {
            switchTab(DiscoverFragment.tabMode, false, visibleToUser);
        }

        // Featured-button show events are sent on later resumes only when this page is shown on
        // the trending tab.
        if (!firstLaunch && visibleToUser && tabMode == Intents.TabMode.TRENDING_MODE) {
            for (String transName : DiscoverTabScrollView.getDisplayList()) {
                new ClickDiscoverFeaturedBtn("show", transName);
            }
        }
        firstLaunch = false;

        if (adapter instanceof BaseAdPostListAdapter) {
            ((BaseAdPostListAdapter)adapter).resetAdPending();
        }

        // Runs after switchTab so the check uses the newly selected adapter.
        refreshListIfNeeded();
        if (adUtility != null) {
            adUtility.resume();
        }

        updateFooterVisibility(listView, scrollToTopButton);

        // Restarts stay timing from this resume.
        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * Records whether this page is the one in front, which switchTab uses to decide event
     * reporting.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        visibleToUser = menuVisible;
    }

    /**
     * Looks up the bottom bar by its container id. Nothing happens when the fragment is detached
     * or no bottom bar exists.
     */
    private void setBottomBarHomeBadge(boolean enable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            BottomBarFragment bottomBarFragment = (BottomBarFragment) fm.findFragmentById(BeautyCircleResourceIds.fragment_bottombar_panel);
            if (bottomBarFragment != null) {
                bottomBarFragment.setTabAlert(enable, BottomBarFragment.Tab.Home);
            }
        }
    }
}
