/*
 * Shows brand or editorial users as a horizontal header strip, a full grid popup and a post list
 * drawn from those users. The list type comes from the host activity's intent. loadUsers fetches
 * the users, stores the result in the database cache and falls back to that cache on error, then
 * feeds the same users to the strip, the grid and, as ids, to the post adapter. Follow changes
 * reported through RefreshManager are kept in a static map shared by every instance and applied to
 * user objects on each fetch. onResume then reloads the posts or the users as flags set by
 * listeners demand. Analytics events are fired on show, click, see-all and back.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.PostListActivity;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PfUserListAdapter2;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.adapter.UserPostListAdapter;
import com.torletro.beautycircle.controller.clflurry.BrandPageViewEvent;
import com.torletro.beautycircle.controller.clflurry.PageViewEditorial;
import com.torletro.beautycircle.controller.clflurry.ProfileEvent;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.database.DatabaseProvider;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Date;

import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;

public class UserListFragment extends PagingPostListFragment {

    /**
     * Only marks the post adapter; the actual reload happens in onResume, which checks
     * forceRefresh.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo currentAccount) {
            Log.v();
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };
    private HorizontalGridView horizontalGrid;
    private PfUserListAdapter2 brandAdapter;
    private ViewGroup gridPopup;
    private GridView gridView;
    private PfUserListAdapter2 gridAdapter;

    /**
     * Serves the header strip, which uses the custom HorizontalGridView AdapterView type; apart
     * from that type, it differs from gridItemClickListener only in the profile source string.
     */
    private final AdapterView.OnItemClickListener horizontalItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each item view is expected to carry its UserInfo as the tag; a view without one is
            // ignored.
            UserInfo userInfo = (UserInfo) view.getTag();

            if (userInfo != null) {
                if (listType == NetworkUser.UserListType.BRAND) {
                    // The cast holds because onCreateView always creates adapter as a
                    // UserPostListAdapter.
                    new BrandPageViewEvent("click_brand", ((UserPostListAdapter) adapter).getOffset());
                } else if (listType == NetworkUser.UserListType.EDITORIAL) {
                    new PageViewEditorial("click_editor",((UserPostListAdapter) adapter).getOffset());
                }
                ProfileEvent.setSource("brand_page");
                Intents.openUserProfile(getActivity(), userInfo.id, MeTabItem.MeListMode.Unknown);
            }
        }
    };

    private final android.widget.AdapterView.OnItemClickListener gridItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            UserInfo userInfo = (UserInfo) view.getTag();

            if (userInfo != null) {
                if (listType == NetworkUser.UserListType.BRAND) {
                    new BrandPageViewEvent("click_brand", ((UserPostListAdapter) adapter).getOffset());
                } else if (listType == NetworkUser.UserListType.EDITORIAL) {
                    new PageViewEditorial("click_editor",((UserPostListAdapter) adapter).getOffset());
                }
                ProfileEvent.setSource("brand_page_all");
                Intents.openUserProfile(getActivity(), userInfo.id, MeTabItem.MeListMode.Unknown);
            }
        }
    };

    /**
     * Registered in onCreateView and removed in onDestroy, so follow reports arrive for the whole
     * lifetime of the fragment.
     */
    private final RefreshManager.RefreshListener followChangeListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefresh(Bundle params) {
            // Remember the follow state; the user list is reloaded on the next resume
            Log.v("FollowChange");
            if (null != params) {
                boolean isFollowed = params.getBoolean("followFlag");
                long userId = params.getLong("userId");
                // Keyed by user id, so a later report for the same user overwrites the earlier
                // one.
                followedStates.put(userId, isFollowed);
            }
            needsRefresh= true;
        }
    };

    /**
     * Passed to the post adapter in onCreateView as its action listener.
     */
    private final PostActionListener adapterListener = new AdapterCallback();

    private ArrayList<UserInfo> users;
    /**
     * Same length and order as users, filled from each user's id; it is what the post adapter
     * receives to choose whose posts it shows.
     */
    private Long[] userIds;
    private NetworkUser.UserListType listType;
    /**
     * Static, so follow states recorded by one instance are applied by every later instance until
     * refreshPage clears the map.
     */
    static LongSparseArray<Boolean> followedStates = new LongSparseArray<>();
    /**
     * Set by followChangeListener and cleared only when refreshUsers succeeds, so a failed refresh
     * is tried again on the next resume.
     */
    private boolean needsRefresh;

    /**
     * A null activity skips everything, including the fetch. When listType is neither EDITORIAL
     * nor BRAND, no title is set and an empty type list is sent.
     */
    private void loadUsers(final BaseActivity b) {
        if (b == null)
            return;

        ArrayList<String> userTypes = new ArrayList<String>();
        if (listType == NetworkUser.UserListType.EDITORIAL) {
            b.setTopBarTitle(StringResourceIds.bc_discovery_editorial);
            userTypes.add("Publisher");
            ((UserPostListAdapter) adapter).setListType(NetworkUser.UserListType.EDITORIAL);
        } else if (listType == NetworkUser.UserListType.BRAND) {
            b.setTopBarTitle(StringResourceIds.bc_brands_title);
            userTypes.add("Brand");
            ((UserPostListAdapter) adapter).setListType(NetworkUser.UserListType.BRAND);
        }
        setFooterLoading(true);
        // Asks for one range from 0 with a size of 999 and turns paging off afterwards, so users
        // past that range never appear.
        NetworkUser.listByType(AccountManager.getAccountToken(), 0, 999, userTypes)
                .done(new PromisedTask.TaskCallback<ListResult<UserInfo>>() {
                    private String cacheKey() {
                        // One cache entry per list type and account token, e.g. type BRAND gives
                        // "NetworkUser.listByType_BRAND_" followed by the token, so switching
                        // accounts does not read another account's list.
                        return "NetworkUser.listByType_" + listType + "_" + AccountManager.getAccountToken();
                    }

                    // Shared by the network and the cache paths, so both fill the strip, the grid
                    // and the post adapter in the same way.
                    private void applyUsers(ArrayList<UserInfo> items) {
                        users = items;
                        int usersCount = users.size();
                        userIds = new Long[users.size()];
                        for (int i=0; i<usersCount; ++i) {
                            userIds[i] = users.get(i).id;
                        }

                        brandAdapter.clear();
                        brandAdapter.addAll(users);
                        horizontalGrid.setOnItemClickListener(horizontalItemClickListener);

                        gridAdapter.clear();
                        gridAdapter.addAll(users);
                        gridAdapter.setUserListType(listType);
                        // Only the grid is sorted by display name; the strip keeps the order the
                        // users arrived in.
                        gridAdapter.sort(UserInfo.comparatorOfDisplayName);
                        gridView.setOnItemClickListener(gridItemClickListener);

                        // The post adapter gets the ids with load-more turned off before reload,
                        // so it asks for posts of exactly these users.
                        if (adapter instanceof UserPostListAdapter) {
                            ((UserPostListAdapter) adapter).setUserIds(userIds);
                            adapter.setLoadMoreEnabled(false);
                            adapter.reload();
                        }

                        // With at least five users, set up the top bar button
                        FragmentActivity activity = getActivity();
                        // The grid toggle button is added only with five or more users and only
                        // when the host is a PostListActivity; with four users the top bar is left
                        // as it is.
                        if (usersCount >= 5 && activity instanceof PostListActivity) {
                            TopBarFragment topBar = ((PostListActivity) activity).getTopBar();
                            topBar.setButton(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_RIGHT_ICON | TopBarFragment.BUTTON_GRID_TOGGLE, TopBarFragment.Anchor.RIGHT, 0, TopBarFragment.TopBarStyle.GRID_TOGGLE);
                        }
                    }

                    @Override
                    protected void onDone(ListResult<UserInfo> rawResult) {
                        if (rawResult == null || rawResult.results == null) {
                            // A missing result or result list goes down the error path, which
                            // tries the database cache instead.
                            onError(-2147483645);
                            return;
                        }

                        // Applied before caching, so the stored copy already carries the locally
                        // recorded follow flags.
                        applyFollowStates(rawResult.results);

                        NetworkUser.ListFollowingResult.Users lfr = new NetworkUser.ListFollowingResult.Users();
                        lfr.totalSize = rawResult.totalSize;
                        lfr.results = rawResult.results;

                        Cache c = new Cache();
                        c.id = cacheKey();
                        c.type = "NetworkUser.listByType";
                        c.lastModified = new Date(System.currentTimeMillis());
                        // onError parses this string back with Model.fromJson, so toString of the
                        // result must produce JSON for the cache to be usable.
                        c.data = lfr.toString();
                        DatabaseProvider.getImageDao().saveCache(c);

                        applyUsers(rawResult.results);
                    }

                    @Override
                    protected void onError(int error) {
                        super.onError(error);
                        // On failure the last cached list for this type and account is shown; with
                        // no entry or an unparsable one nothing changes.
                        Cache c = DatabaseProvider.getImageDao().getCache(cacheKey());
                        if (c != null) {
                            NetworkUser.ListFollowingResult.Users lfr = Model.fromJson(NetworkUser.ListFollowingResult.Users.class, c.data);
                            if (lfr != null)
                                applyUsers(lfr.results);
                        }
                        // The footer spinner is cleared here on the error path, whether or not
                        // cached users were found.
                        setFooterLoading(false);
                    }
                });
    }


    /**
     * Refreshes only the strip and the grid with new follow states; unlike loadUsers it leaves the
     * title, the cache and the post adapter alone.
     */
    private void refreshUsers() {
        ArrayList<String> userTypes = new ArrayList<String>();
        if (listType == NetworkUser.UserListType.EDITORIAL) {
            userTypes.add("Publisher");
        } else if (listType == NetworkUser.UserListType.BRAND) {
            userTypes.add("Brand");
        }

        NetworkUser.listByType(AccountManager.getAccountToken(), 0, 999, userTypes)
                .done(new PromisedTask.TaskCallback<ListResult<UserInfo>>() {
                    @Override
                    protected void onDone(ListResult<UserInfo> rawResult) {
                        if (rawResult == null || rawResult.results == null) {
                            onError(-2147483645);
                            return;
                        }
                        // needsRefresh is cleared only here on success.
                        needsRefresh = false;

                        users = rawResult.results;
                        applyFollowStates(users);
                        brandAdapter.clear();
                        brandAdapter.addAll(users);

                        // Update list
                        gridAdapter.clear();
                        gridAdapter.addAll(users);
                        gridAdapter.sort(UserInfo.comparatorOfDisplayName);
                    }
                });
    }

    private void setGridPopupVisible(boolean visible) {
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null) {
            TopBarFragment topBarFragment = activity.getTopBar();
            if (topBarFragment != null) {
                topBarFragment.setPopupShown(visible);
            }
        }
        if (visible) {
            if (listType == NetworkUser.UserListType.BRAND) {
                new BrandPageViewEvent("see_all", ((UserPostListAdapter) adapter).getOffset());
            } else if (listType == NetworkUser.UserListType.EDITORIAL) {
                new PageViewEditorial("see_all",((UserPostListAdapter) adapter).getOffset());
            }
            // The adapter about to be shown is notified, so follow changes made through the other
            // one appear.
            gridAdapter.notifyDataSetChanged();
            gridPopup.setVisibility(View.VISIBLE);
        } else {
            brandAdapter.notifyDataSetChanged();
            gridPopup.setVisibility(View.GONE);
        }
    }

    private void applyFollowStates(ArrayList<UserInfo> list) {
        if (followedStates.size() > 0) {
            for (UserInfo user : list) {
                // Checking indexOfKey first matters because get returns null for an absent key,
                // which would fail on unboxing into the boolean field.
                int index = followedStates.indexOfKey(user.id);
                if (index >= 0) {
                    user.isFollowed = followedStates.get(user.id);
                }
            }
        }
    }

    public void toggleGridPopup() {
        // Each call flips the popup, so two calls leave it as it was.
        setGridPopupVisible(gridPopup.getVisibility() != View.VISIBLE);
    }

    @Override
    public boolean onLeaveRequested() {
        // Returning true consumes the back request to close the popup; only a back press with the
        // popup closed fires the back event and lets the screen leave.
        if (gridPopup.getVisibility() == View.VISIBLE) {
            setGridPopupVisible(false);
            return true;
        }
        if (listType == NetworkUser.UserListType.BRAND) {
            new BrandPageViewEvent("back", ((UserPostListAdapter) adapter).getOffset());
        } else if (listType == NetworkUser.UserListType.EDITORIAL) {
            new PageViewEditorial("back",((UserPostListAdapter) adapter).getOffset());
        }
        return false;
    }

    @Override
    public void refreshPage() {
        // Drops every recorded follow state for all instances. An empty post list is rebuilt
        // through loadUsers, since the post adapter only gets its ids from there.
        followedStates.clear();
        if (adapter.isEmpty()) {
            loadUsers((BaseActivity)getActivity());
        } else
            super.refreshPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 48148) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bc_fragment_pf_general, container, false);

        BaseActivity b = (BaseActivity)getActivity();
        Intent i = (b != null) ? b.getIntent() : null;
        // listType stays null when there is no activity, intent or extra; loadUsers and
        // refreshUsers then send an empty type list.
        listType = (i != null) ? (NetworkUser.UserListType)i.getSerializableExtra("UserListType") : null;

        setupListView(inflater, v, R.layout.bc_view_header_userlist, R.layout.bc_view_footer);
        // The post adapter must exist before the user adapters below, which cast it to
        // UserPostListAdapter to use as their follow listener.
        adapter = new UserPostListAdapter(getActivity(), listView, R.layout.bc_view_item_discover_list, null, adapterListener);
        adapter.setFooterResId(R.layout.bc_view_pf_footer);

        horizontalGrid = (HorizontalGridView) headerView.findViewById(R.id.bc_user_list_panel);
        brandAdapter = new PfUserListAdapter2(getActivity(), R.layout.bc_view_item_publications, R.id.bc_publications_name);
        horizontalGrid.setAdapter(brandAdapter);
        brandAdapter.setUserListType(listType);
        brandAdapter.setFollowListener((UserPostListAdapter) adapter);

        gridPopup = (ViewGroup) v.findViewById(R.id.bc_user_grid_popup);
        gridPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGridPopupVisible(false);
            }
        });
        gridView = (GridView) gridPopup.findViewById(R.id.bc_user_grid_view);
        gridAdapter = new PfUserListAdapter2(getActivity(), R.layout.bc_view_item_publications, R.id.bc_publications_name);
        gridView.setAdapter(gridAdapter);
        gridAdapter.setUserListType(listType);
        gridAdapter.setFollowListener((UserPostListAdapter) adapter);

        // Called only after the strip, the grid and both of their adapters exist, because the
        // fetch callbacks fill all of them.
        loadUsers(b);

        setupCreatePostButton(v, true, false, false);
        showEmptyView(v, 0, true);

        // Paired with the removals in onDestroy; the static RefreshManager list would otherwise
        // keep this fragment as a listener.
        AccountManager.addListener(accountListener);
        RefreshManager.userEvent.addListener(followChangeListener);
        onListReady();
        return v;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeListener(accountListener);
        RefreshManager.userEvent.removeListener(followChangeListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listType == NetworkUser.UserListType.BRAND) {
            new BrandPageViewEvent("show", ((UserPostListAdapter) this.adapter).getOffset());
        } else if (listType == NetworkUser.UserListType.EDITORIAL) {
            new PageViewEditorial("show",((UserPostListAdapter) this.adapter).getOffset());
        }

        // Check if cache expired
        if (this.adapter != null && this.adapter.shouldRefresh()) {
            this.adapter.forceRefresh = true;
            Log.v("Set ForcedRefresh by refresh expired.");
        }

        // Reload when a forced refresh is pending
        if (this.adapter != null && this.adapter.forceRefresh)
            this.adapter.reload();

        // Set when follow states changed while the fragment was away; the user list is fetched
        // again here.
        if (needsRefresh)
            refreshUsers();
    }
}
