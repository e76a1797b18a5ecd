package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.MeActivity;
import com.torletro.beautycircle.controller.adapter.PfUserLikeListAdapter;
import com.torletro.beautycircle.controller.adapter.PfUserListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.adapter.UserLookListAdapter;
import com.torletro.beautycircle.controller.adapter.UserPostListAdapter;
import com.torletro.beautycircle.model.MeADPager;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FollowClickHelper;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Objects;

import w.PfImageView;

/**
 * The profile page of a user (the signed-in user when the "UserId" extra is -1 or missing): a
 * header with the avatar, name, bio, region, badge, link and cover, a pager whose first page is the
 * user's card (the others show the user's event images), a tab strip with the counts of the
 * user's lists, and below it the list of the selected tab. The profile is loaded by
 * {@link UserInfoTask}; the list adapters report their totals back through the count listeners.
 */
public class UserListFragment2 extends PageableListViewFragment {

    /** One page of the header pager: the user's card (Me) or an event image (Ad). */
    public static class ProfilePage {
        private final MeADPager.DisplayType displayType;
        private final View view;
        private final Uri imageUri;

        ProfilePage(MeADPager.DisplayType displayType, View view, Uri imageUri) {
            this.displayType = displayType;
            this.view = view;
            this.imageUri = imageUri;
        }

        public MeADPager.DisplayType getDisplayType() {
            return displayType;
        }

        /**
         * Shows the user on the card: name and avatar, and the edit hint on one's own loaded
         * profile. Null clears the card.
         */
        public void setUserInfo(UserInfo info, boolean isSelf, boolean loaded) {
            if (view == null) {
                return;
            }
            TextView name = (TextView) view.findViewById(R.id.me_card_display_name);
            PfImageView avatar = (PfImageView) view.findViewById(R.id.me_card_avatar);
            View edit = view.findViewById(BeautyCircleResourceIds.me_avatar_edit_icon);
            if (name != null) {
                name.setText(info != null ? info.displayName : null);
            }
            if (avatar != null) {
                avatar.setImageURI(info != null ? info.avatarUrl : null);
            }
            if (edit != null) {
                edit.setVisibility(isSelf && loaded && info != null ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Guards the loads of UserInfoTask against each other. */
    final Object lock = new Object();

    /** The user shown; -1 is the signed-in user. */
    long userId = -1L;
    UserInfo userInfo;
    /** Info handed in before the load (used once by the next load). */
    UserInfo pendingUserInfo;
    boolean isSelf = true;
    boolean userLoaded;
    boolean forceRefresh;
    boolean fetchedOther;
    /** A click on the top bar's action button waits for the profile. */
    boolean clickPending;
    PromisedTask<?, ?, UserInfo> request;

    String sourceName;
    String sourceType;
    String defaultSource = "profile";
    String sourceOverride;
    String reportSource = "profile";

    ViewPager pager;
    final ArrayList<ProfilePage> pages = new ArrayList<>();
    com.torletro.beautycircle.view.widgetpool.common.MeTabScrollView tabScrollView;
    PfImageView avatarView;
    TextView nameView;
    TextView bioView;
    TextView locationView;
    View badgeView;
    TextView linkView;
    PfImageView coverView;
    View loadingView;

    private View rootView;
    private MeTabItem.MeListMode listMode = MeTabItem.MeListMode.Post;

    /** The account changed: the next list shown is loaded from the server, not from the cache. */
    private boolean listStale;

    /**
     * The signed-in user's page (no UserId) follows the account: when another user (or none) is
     * signed in than the one shown, the former user's list is dropped and the profile is loaded
     * again (forced), whose load shows the new user's list (fresh). Updates of the shown user's info
     * (his counts, which the lists report) load nothing. Registered in onCreateView, removed in onDestroy.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo currentAccount) {
            if (userId == -1L && !Objects.equals(userInfo != null ? userInfo.id : null, currentAccount != null ? currentAccount.id : null)) {
                forceRefresh = true;
                listStale = true;
                if (adapter != null) {
                    adapter.release();
                    adapter = null;
                }
                if (headerView != null) {
                    findProfileViews();
                }
                new UserInfoTask(UserListFragment2.this, visible).execute(null);
            }
        }
    };

    /** Whether the user may be reported or blocked from his profile (not oneself, known user). */
    static boolean canReportOrBlock(UserInfo info) {
        if (info == null || info.id == null) {
            return false;
        }
        Long me = AccountManager.getUserId();
        return me == null || !me.equals(info.id);
    }

    /** The header's profile views, which UserInfoTask drops on a sign-out. */
    private void findProfileViews() {
        avatarView = (PfImageView) headerView.findViewById(BeautyCircleResourceIds.me_avatar);
        nameView = (TextView) headerView.findViewById(BeautyCircleResourceIds.me_display_name);
        bioView = (TextView) headerView.findViewById(BeautyCircleResourceIds.me_description);
        locationView = (TextView) headerView.findViewById(BeautyCircleResourceIds.profile_about_region);
        badgeView = headerView.findViewById(BeautyCircleResourceIds.me_userType_icon);
        linkView = (TextView) headerView.findViewById(BeautyCircleResourceIds.me_website);
        coverView = (PfImageView) headerView.findViewById(BeautyCircleResourceIds.me_top_background);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bc_fragment_pf_me, container, false);
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        if (intent != null) {
            userId = intent.getLongExtra("UserId", -1L);
            Object mode = intent.getSerializableExtra("MeListMode");
            if (mode instanceof MeTabItem.MeListMode && mode != MeTabItem.MeListMode.Unknown) {
                listMode = (MeTabItem.MeListMode) mode;
            }
            sourceType = intent.getStringExtra("SourceType");
            sourceName = intent.getStringExtra("SourceId");
            if (sourceType != null) {
                sourceOverride = sourceType;
            }
        }
        setupListView(inflater, rootView, R.layout.bc_view_header_me, R.layout.bc_view_footer);
        if (headerView != null) {
            findProfileViews();
            loadingView = headerView.findViewById(BeautyCircleResourceIds.bc_footer_waiting_cursor);
            pager = (ViewPager) headerView.findViewById(BeautyCircleResourceIds.me_ad_view_pager);
            tabScrollView = (com.torletro.beautycircle.view.widgetpool.common.MeTabScrollView) headerView.findViewById(BeautyCircleResourceIds.me_tab_scroll_view);
            tabScrollView.setTabClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof com.torletro.beautycircle.view.widgetpool.common.MeTabScrollView.TabView) {
                        selectList(((com.torletro.beautycircle.view.widgetpool.common.MeTabScrollView.TabView) v).getItem().listMode);
                    }
                }
            });
            View more = headerView.findViewById(BeautyCircleResourceIds.bc_me_topbar_option);
            if (more != null) {
                more.setOnClickListener(new MoreMenuClickListener(this));
            }
            setEventImages(null);
        }
        showEmptyView(rootView, 0, true);
        new UserInfoTask(this, visible).execute(null);
        AccountManager.addListener(accountListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && adapter.forceRefresh) {
            adapter.reload();
        }
    }

    FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The title of the top bar: the user's name (none for oneself before the load). */
    public String getTopBarTitle() {
        return userInfo != null ? userInfo.displayName : null;
    }

    /** The views exist and the fragment is on screen. */
    boolean isViewReady() {
        return isAdded() && rootView != null && headerView != null;
    }

    private void runOnUi(Runnable runnable) {
        AppContext.runOnUiThread(runnable);
    }

    // ----- counts of the tabs -----

    private void setTabCount(MeTabItem.MeListMode mode, int count) {
        if (tabScrollView != null) {
            tabScrollView.setTabCount(mode, count);
        }
    }

    void setCircleAndLikedCount(int circleCount, int likedCount) {
        setTabCount(MeTabItem.MeListMode.Circle, circleCount);
        setTabCount(MeTabItem.MeListMode.Like, likedCount);
    }

    void setProductFeatureCount(int count) {
        setTabCount(MeTabItem.MeListMode.Products, count);
    }

    void setPostCount(int count) {
        setTabCount(MeTabItem.MeListMode.Post, count);
    }

    void setLookCount(int count) {
        setTabCount(MeTabItem.MeListMode.Look, count);
    }

    void setMediaCount(int count) {
        setTabCount(MeTabItem.MeListMode.Photos, count);
    }

    void setLikedCount(int count) {
        setTabCount(MeTabItem.MeListMode.Like, count);
    }

    void setFollowingCount(int count) {
        setTabCount(MeTabItem.MeListMode.Following, count);
    }

    void setFollowerCount(int count) {
        setTabCount(MeTabItem.MeListMode.Follower, count);
    }

    // ----- empty states of the lists (0: the list is empty, 1: it has items) -----

    private void setEmptyState(MeTabItem.MeListMode mode, int state) {
        if (listMode == mode) {
            updateEmptyView(state == 0, false);
        }
    }

    void setFollowerToggle(int state) {
        setEmptyState(MeTabItem.MeListMode.Follower, state);
    }

    void setFollowingToggle(int state) {
        setEmptyState(MeTabItem.MeListMode.Following, state);
    }

    void setToggleState(int state) {
        setEmptyState(MeTabItem.MeListMode.Products, state);
    }

    void setLoadingState(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        setRefreshing(loading);
    }

    /** The profile could not be loaded: the empty view offers a retry. */
    void showLoadError(final boolean offline) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setLoadingState(false);
                updateEmptyView(true, !offline);
            }
        });
    }

    // ----- the profile -----

    /** The tabs of the user's lists with the counts of the info (the same for oneself and others). */
    ArrayList<MeTabItem> buildTabs(UserInfo info, boolean self) {
        ArrayList<MeTabItem> tabs = new ArrayList<>();
        tabs.add(new MeTabItem(MeTabItem.MeListMode.Post, R.plurals.bc_me_tab_posts, info.postCount, false));
        tabs.add(new MeTabItem(MeTabItem.MeListMode.Look, R.plurals.bc_me_tab_looks, info.lookCount, false));
        tabs.add(new MeTabItem(MeTabItem.MeListMode.Like, R.plurals.bc_me_tab_likes, info.likedTargetCount, false));
        tabs.add(new MeTabItem(MeTabItem.MeListMode.Following, R.plurals.bc_me_tab_following, info.followingCount, false));
        tabs.add(new MeTabItem(MeTabItem.MeListMode.Follower, R.plurals.bc_me_tab_followers, info.followerCount, false));
        return tabs;
    }

    /** The stored info shown at once (before the server copy arrives). */
    void bindUserInfo(UserInfo info) {
        bindProfileHeader(info);
        refreshTitle();
    }

    /** The header views show the user. */
    void bindProfileHeader(UserInfo info) {
        if (info == null || headerView == null) {
            return;
        }
        if (nameView != null) {
            nameView.setText(info.displayName);
        }
        if (avatarView != null) {
            avatarView.setImageURI(info.avatarUrl);
        }
        if (bioView != null) {
            bioView.setText(info.description);
            bioView.setVisibility(TextUtils.isEmpty(info.description) ? View.GONE : View.VISIBLE);
        }
        if (locationView != null) {
            locationView.setText(info.region);
            locationView.setVisibility(TextUtils.isEmpty(info.region) ? View.GONE : View.VISIBLE);
        }
        if (badgeView != null) {
            badgeView.setVisibility(info.hasGoodBadge() ? View.VISIBLE : View.GONE);
        }
        if (linkView != null) {
            linkView.setVisibility(View.GONE);
        }
        if (coverView != null && info.coverUrl != null) {
            coverView.setImageURI(info.coverUrl);
        }
    }

    /** The header pager: the user's card, then one page per event image. */
    void setEventImages(ArrayList<Uri> images) {
        if (pager == null || getActivity() == null) {
            return;
        }
        pages.clear();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        pages.add(new ProfilePage(MeADPager.DisplayType.Me, inflater.inflate(R.layout.bc_view_me_card, pager, false), null));
        if (images != null) {
            for (Uri image : images) {
                if (image != null) {
                    PfImageView view = new PfImageView(getActivity());
                    view.setImageURI(image);
                    pages.add(new ProfilePage(MeADPager.DisplayType.Ad, view, image));
                }
            }
        }
        pages.get(0).setUserInfo(userInfo, isSelf, userLoaded);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pages.get(position).view;
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** The source the page views of this profile are reported with. */
    void setEventSource(String source) {
        BaseActivity.setPageSource(source);
    }

    /** The loaded profile (null: none): the title, the shown list, the empty state. */
    void applyUserData(UserInfo data) {
        refreshTitle();
        if (data == null) {
            updateEmptyView(true, false);
            return;
        }
        if (adapter == null) {
            selectList(listMode);
        }
    }

    void updateUserViews() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (isViewReady()) {
                    bindProfileHeader(userInfo);
                    refreshTitle();
                }
            }
        });
    }

    void updateFollowViews() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (isViewReady() && userInfo != null) {
                    setFollowingCount(userInfo.followingCount != null ? userInfo.followingCount : 0);
                    setFollowerCount(userInfo.followerCount != null ? userInfo.followerCount : 0);
                }
            }
        });
    }

    void updateProfileViews() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (isViewReady()) {
                    if (!pages.isEmpty()) {
                        pages.get(0).setUserInfo(userInfo, isSelf, true);
                    }
                    setLoadingState(false);
                }
            }
        });
    }

    private void refreshTitle() {
        Activity activity = getActivity();
        if (activity instanceof MeActivity) {
            ((MeActivity) activity).refreshTopBar(null);
            showFollowButton((MeActivity) activity);
        }
    }

    /**
     * Another user's loaded profile: the top bar's text button (which MeActivity hands to the listeners set here)
     * follows or unfollows him, then the profile and the shown follower list are loaded again. A tap that had to
     * sign in first waits for the reload (clickPending).
     */
    private void showFollowButton(MeActivity activity) {
        TopBarFragment bar = activity.getTopBar();
        if (bar == null || isSelf || userInfo == null) {
            return;
        }
        bar.setButtons(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_RIGHT_TEXT,
                TopBarFragment.Anchor.DEFAULT, TopBarFragment.Anchor.DEFAULT, TopBarFragment.TopBarStyle.DEFAULT);
        bar.setRightButtonText(Boolean.TRUE.equals(userInfo.isFollowed) ? StringResourceIds.bc_following : R.string.bc_follow);
        View.OnClickListener follow = FollowClickHelper.createFollowClickListener(userInfo, new FollowClickHelper.FollowActionListener() {
            @Override
            public void onRetryClick() {
                clickPending = true;
                reloadAfterFollow();
            }

            @Override
            public void onFollowChanged(UserInfo user, boolean isFollowed) {
                reloadAfterFollow();
            }
        });
        activity.setRightButtonListeners(follow, follow, null);
    }

    private void reloadAfterFollow() {
        forceRefresh = true;
        new UserInfoTask(this, visible).execute(null);
        if (adapter != null && listMode == MeTabItem.MeListMode.Follower) {
            adapter.reload();
        }
    }

    // ----- the list of the selected tab -----

    /** Shows the list of the tab, with the listener that reports its total into the tab. */
    void selectList(MeTabItem.MeListMode mode) {
        Activity activity = getActivity();
        if (activity == null || listView == null || mode == null) {
            return;
        }
        long shownId = userId != -1L ? userId : (userInfo != null && userInfo.id != null ? userInfo.id : -1L);
        if (shownId == -1L) {
            return;
        }
        PostActionListener listener;
        if (adapter != null) {
            adapter.release();
        }
        switch (mode) {
            case Look:
                adapter = new UserLookListAdapter(activity, listView, R.layout.bc_view_item_discover_list, shownId, new AdapterCallback());
                break;
            case Like:
                adapter = new PfUserLikeListAdapter(activity, listView, R.layout.bc_view_item_discover_list, new Long[]{shownId}, new LikedCountListener(this));
                break;
            case Following:
            case Follower:
                NetworkUser.UserListType type = mode == MeTabItem.MeListMode.Follower ? NetworkUser.UserListType.FOLLOWER : NetworkUser.UserListType.FOLLOWING;
                listener = new UserCountListener(this, type);
                adapter = new PfUserListAdapter(activity, listView, R.layout.bc_view_item_user_list, shownId, shownId, type, listener, null);
                break;
            default:
                adapter = new UserPostListAdapter(activity, listView, R.layout.bc_view_item_discover_list, new Long[]{shownId}, new PostCountListener(this));
                break;
        }
        listMode = mode;
        if (tabScrollView != null) {
            tabScrollView.setTabSelected(mode);
            tabScrollView.centerIfPending();
        }
        adapter.setFooterResId(R.layout.bc_view_pf_footer);
        adapter.forceRefresh = listStale;
        listStale = false;
        adapter.reload();
    }
}
