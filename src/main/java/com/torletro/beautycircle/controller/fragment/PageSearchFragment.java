/*
 * Drives a search page built on a pageable list: a header holds a search button, an invite button,
 * a trending-tag grid, a recommended-users strip and a review/tutorial list, and the body lists
 * circle categories. The first time the page is shown, initViews binds these widgets and registers
 * an account listener, and loadData then starts three independent network loads whose callbacks
 * fill the widgets. Categories are also written to CacheDatabase under a key derived from the
 * class name, so a later empty list can be filled from cache while the fetch runs. The shared flag
 * needsRefresh decides whether a visit reloads. It is cleared once categories are applied and set
 * again when the view is destroyed or the account changes.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.Globals;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.SearchActivity;
import com.torletro.beautycircle.controller.activity.SelectCategoryActivity;
import com.torletro.beautycircle.controller.adapter.TopKeywordAdapter;
import com.torletro.beautycircle.controller.clflurry.CircleViewEvent;
import com.torletro.beautycircle.controller.clflurry.InviteEvent;
import com.torletro.beautycircle.controller.clflurry.LiveVideoEvent;
import com.torletro.beautycircle.model.Cache;
import com.torletro.beautycircle.model.CircleType;
import com.torletro.beautycircle.model.Event;
import com.torletro.beautycircle.model.Post;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.database.CacheDatabase;
import com.torletro.beautycircle.model.network.NetworkManager;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.model.network.NetworkUtils;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FeatureStubs;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.utility.LiveNavigator;
import com.torletro.beautycircle.view.widgetpool.common.CLMultiColumnListView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.nostra13.universalimageloader.UICImageView;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PageSearchFragment extends PageableListViewFragment {
    /**
     * Set at the end of initViews and cleared in onDestroyView, so a recreated view gets its
     * listeners and adapters bound again.
     */
    private boolean initialized;
    private SelectCategoryActivity.CategoryAdapter categoryAdapter;
    /**
     * Backs the header list that applyCategories fills with HOW-TO and MY_REVIEWS/STORE entries,
     * plus a live entry when that feature is on.
     */
    private SelectCategoryActivity.CategoryAdapter reviewAdapter;
    private Activity activity;
    private HorizontalGridView trendingTagGrid;
    private TopKeywordAdapter trendingTagAdapter;
    final int pageSize = 10;
    final int startPage = 1;
    private View recommendView;
    private TextView headerTitle;
    private View reviewDivider;
    /**
     * Starts true. applyCategories clears it, while onDestroyView and an account change set it
     * again. loadData and the cached-category callback both check it.
     */
    private boolean needsRefresh = true;
    private View rootView;
    private CLMultiColumnListView reviewList;
    private CLMultiColumnListView categoryList;
    /**
     * The invite screen opens only after an account token is obtained. A failed or cancelled token
     * request is just logged, and nothing opens.
     */
    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountManager.requestAccountToken(getActivity(), new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(String token) {
                    InviteEvent.setSource("search");
                    new InviteEvent("plus_btn", null);
                    Intents.openInviteFriends(getActivity(), "search");
                }

                @Override
                public void onFail() {
                    Globals.logDebug("Get AccountToken Fail");
                }

                @Override
                public void onCancel() {
                    Globals.logDebug("Get AccountToken Cancel");
                }
            });
        }


    };

    private final AdapterView.OnItemClickListener trendingTagClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The keyword is read from the tapped cell's tag. Null, empty or whitespace-only tags
            // do nothing. For example, a tag of "  lipstick " opens a tag search for "lipstick".
            String kw = (String) view.getTag();
            if (kw != null) {
                String text = kw.trim();
                if (!text.isEmpty()) {
                    SearchActivity.source = "trending_tag";
                    Intents.openTagSearch(activity, true, text, false, "search");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.bc_fragment_page_search, container, false);
        // Sets up the list together with its header and footer; the header is the headerView that
        // initViews later searches for the review list, tag grid and recommend strip.
        setupListView(inflater, rootView, AppResources.LayoutRes.bc_view_header_search, AppResources.LayoutRes.bc_view_footer);
        // Cached here because the click handlers and adapters use this field. addLiveItem and
        // loadRecommendUsers' checks call getActivity() instead.
        activity = getActivity();
        onListReady();
        return rootView;
    }

    /**
     * Runs once per view, guarded by initialized. Until it runs, categoryAdapter is null, so
     * loadData does nothing before the page is first selected.
     */
    private void initViews() {
        if (!initialized) {
            View topSearchBtn = rootView.findViewById(AppResources.IdRes.search_top_button);
            topSearchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.source = "search";
                    Intents.openTagSearch(activity, true, null, false, "search");
                }
            });

            View inviteView = rootView.findViewById(AppResources.IdRes.bc_invite_friend);
            if (inviteView != null) {
                inviteView.setOnClickListener(inviteClickListener);
            }

            categoryAdapter = new SelectCategoryActivity.CategoryAdapter(
                    activity,
                    AppResources.LayoutRes.bc_view_item_category_search,
                    AppResources.IdRes.sharein_category_text,
                    AppResources.IdRes.search_category_img
            );
            categoryList = (CLMultiColumnListView) rootView.findViewById(AppResources.IdRes.bc_list_view);
            categoryList.setAdapter(categoryAdapter);
            categoryList.setOnItemClickListener(new CLMultiColumnListView.ItemClickListener() {
                @Override
                public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                    CircleViewEvent.source = "search";
                    // List positions count header views, so they are shifted to adapter positions.
                    // With one header, tapping the first category gives 1, which becomes 0. Taps
                    // on the header or footer fall outside the range and are ignored.
                    position -= categoryList.getHeaderViewsCount();
                    if (position < 0 || position >= categoryAdapter.getCount()) return;
                    final CircleType circleType = categoryAdapter.getItem(position);
                    if (circleType != null) {
                        // STORE categories open the shop screen, and every other type opens the
                        // generic circle-type page.
                        switch (circleType.defaultType) {
                            case "STORE":
                                Intents.startShopActivity(activity, circleType.circleTypeName, "bc_search");
                                break;
                            default:
                                Intents.openCircleType(
                                        activity,
                                        circleType.circleTypeName,
                                        circleType.id,
                                        circleType.defaultType,
                                        false,
                                        false,
                                        false,
                                        null);
                                break;
                        }
                    }
                }
            });

            reviewList = (CLMultiColumnListView) headerView.findViewById(AppResources.IdRes.bc_search_tutorial_review);

            reviewAdapter = new SelectCategoryActivity.CategoryAdapter(
                    activity,
                    AppResources.LayoutRes.bc_view_item_category_search,
                    AppResources.IdRes.sharein_category_text,
                    AppResources.IdRes.search_category_img
            );

            reviewList.setAdapter(reviewAdapter);
            reviewList.setOnItemClickListener(new CLMultiColumnListView.ItemClickListener() {
                @Override
                public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                    final CircleType circleType = reviewAdapter.getItem(position);
                    if (circleType != null) {
                        // Checks run in order. The live entry from addLiveItem has only its name
                        // set, so it can match only the last branch, which compares against the
                        // localized live title.
                        if ("HOW-TO".equals(circleType.defaultType)) {
                            Intents.openCircleType(activity, circleType.circleTypeName, circleType.id, circleType.defaultType, false, false, false, null);
                        } else if ("MY_REVIEWS".equals(circleType.defaultType)) {
                            Intents.openMeList(activity, AccountManager.getUserId(), MeTabItem.MeListMode.Products, "search");
                        } else if ("STORE".equals(circleType.defaultType)) {
                            Intents.startShopActivity(activity, circleType.circleTypeName, "bc_search");
                        } else if (getActivity().getResources().getString(AppResources.StringRes.bc_discovery_live).equals(circleType.circleTypeName)) {
                            LiveVideoEvent.setSources("BC_Search");
                            LiveNavigator.openLiveHome((Context) getActivity());
                        }
                    }
                }

            });
            trendingTagGrid = (HorizontalGridView) headerView.findViewById(AppResources.IdRes.bc_search_trending_tag);
            trendingTagAdapter = new TopKeywordAdapter(activity, AppResources.LayoutRes.bc_view_item_trending_tag, AppResources.IdRes.bc_trending_tag_text);
            trendingTagGrid.setAdapter(trendingTagAdapter);

            reviewDivider = headerView.findViewById(AppResources.IdRes.bc_review_div);
            headerTitle = (TextView) headerView.findViewById(AppResources.IdRes.bc_search_header1);
            recommendView = headerView.findViewById(AppResources.IdRes.bc_view_search_recommend_outter);
            // Registered once per view and removed in onDestroyView, so the listener does not
            // outlive the views it updates.
            AccountManager.addListener(accountListener);

            initialized = true;
        }
    }

    @Override
    public void onDestroyView() {
        AccountManager.removeListener(accountListener);
        // Clearing both flags makes the next onCreateView plus onPageShown rebuild the widgets and
        // reload everything.
        initialized = false;
        needsRefresh = true;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the page is visible; loadData itself still does nothing unless
        // needsRefresh is set.
        if (visible) {
            loadData();
        }
    }

    @Override
    public void onPageShown(int pageNumber) {
        super.onPageShown(pageNumber);
        // initViews must run first, because it creates the adapters that loadData and
        // applyCategories use.
        initViews();
        loadData();
    }

    /**
     * When the category list is still empty, cached categories are shown while the fetch runs.
     * Both paths end in applyCategories; cached data is skipped once a fetched result is shown.
     */
    private void loadData() {
        if (categoryAdapter != null && needsRefresh) {
            // Refreshing is turned off by applyCategories or by a failed category fetch.
            setRefreshing(true);
            loadTrendingKeywords();
            loadRecommendUsers();
            if (categoryAdapter.isEmpty()) {
                loadCachedCategories();
            }
            loadCategories();
        }
    }

    private void loadCategories() {
        CircleType.fetchAllCircleTypes()
                .done(new PromisedTask.TaskCallback<NetworkUtils.PageResult<CircleType>>() {
                    @Override
                    protected void onDone(NetworkUtils.PageResult<CircleType> pageResult) {
                        // A null or empty result leaves both the cache and the shown list
                        // unchanged.
                        if (pageResult != null && pageResult.results != null && !pageResult.results.isEmpty()) {
                            // Update cache
                            Cache cache = new Cache();
                            cache.id = getCacheKey();
                            cache.lastModified = new Date(System.currentTimeMillis());
                            cache.type = getClass().getName();
                            cache.data = new CircleTypeListCacheData(pageResult).toString();
                            // Only the key and the serialized string are stored. loadCategories
                            // and loadCachedCategories get the same key from getCacheKey, and the
                            // string is parsed back with Model.fromJson.
                            CacheDatabase.getInstance().put(cache.id, cache.data);

                            // Update ui result
                            applyCategories(pageResult);
                        }
                    }

                    @Override
                    protected void onError(int errorCode) {
                        super.onError(errorCode);
                        // On a failed fetch, the spinner is the only thing reset; needsRefresh
                        // stays set, so the next visit tries again.
                        setRefreshing(false);
                    }
                });
    }

    private void applyCategories(NetworkUtils.PageResult<CircleType> pageResult) {
        // Even with a null result, the method still falls through to setRefreshing(false).
        if (pageResult != null && pageResult.results != null) {
            needsRefresh = false;
            // The divider, header title and review list are shown or hidden together, following
            // the same review setting.
            reviewDivider.setVisibility( NetworkManager.isReviewEnabled() ? View.VISIBLE : View.GONE);
            headerTitle.setVisibility( NetworkManager.isReviewEnabled() ? View.VISIBLE : View.GONE);
            reviewList.setVisibility( NetworkManager.isReviewEnabled() ? View.VISIBLE : View.GONE);
            // The copy lets the category list drop the items moved into the review list without
            // changing pageResult.results.
            Collection<CircleType> circleTypes = new ArrayList<>(pageResult.results);
            // Example with store enabled, given results [HOW-TO A, MY_REVIEWS B, BEAUTY_PRODUCTS
            // C, other D]. The review list gets A, then the live entry if enabled, then B renamed
            // as STORE. The category list gets only D.
            if (NetworkManager.isReviewEnabled()) {
                List<CircleType> usedItems = new ArrayList<>();
                CircleType beautyProductsItem = null;

                reviewAdapter.clear();
                for (CircleType circleType : pageResult.results) {
                    final String defaultType = circleType.defaultType;
                    switch (defaultType) {
                        case "HOW-TO":
                            usedItems.add(circleType);
                            reviewAdapter.add(circleType);
                            // A live entry is added right after each HOW-TO entry, so two HOW-TO
                            // types would give two live entries.
                            addLiveItem();
                            break;
                        case "MY_REVIEWS":
                        case "STORE":
                            CircleType type = convertReviewType(circleType);
                            // convertReviewType changes the item in place and returns the same
                            // object, so the one removed from circleTypes below is this same
                            // instance.
                            usedItems.add(type);
                            reviewAdapter.add(type);
                            break;
                        case "BEAUTY_PRODUCTS":
                            // The last beauty products category is left out of the category list
                            beautyProductsItem = circleType;
                            break;
                        default:
                            break;
                    }
                }
                // removeAll drops every element equal to a used item.
                circleTypes.removeAll(usedItems);
                if (beautyProductsItem != null) {
                    circleTypes.remove(beautyProductsItem);
                }
            }

            categoryAdapter.clear();
            for (CircleType item : circleTypes) {
                // MY_REVIEWS items reach this loop only when reviews are disabled, because
                // otherwise they were already moved to the review list.
                if ("MY_REVIEWS".equals(item.defaultType)) {
                    item = convertReviewType(item);
                }

                categoryAdapter.addAll(item);
            }
        }
        setRefreshing(false);
    }

    private CircleType convertReviewType(CircleType item) {
        // The rename needs an attached activity, a MY_REVIEWS type and the store enabled; in any
        // other case the item is returned unchanged. Because the item is changed in place, a
        // second call sees STORE and does nothing.
        if (PageSearchFragment.this.activity != null && "MY_REVIEWS".equals(item.defaultType) && Event.isStoreEnabled()) {
            item.defaultType = "STORE";
            item.circleTypeName = activity.getString(AppResources.StringRes.bc_userinfo_store);
        }
        return item;
    }

    private void addLiveItem() {
        // Uses the current getActivity() rather than the cached field, so no live entry is added
        // while the fragment is detached.
        Activity activity=getActivity();
        if (FeatureStubs.isLiveEnabled()&&activity!=null){
            CircleType circleType = new CircleType();
            circleType.circleTypeName=activity.getResources().getString(AppResources.StringRes.bc_discovery_live);
            reviewAdapter.add(circleType);
        }
    }

    private void loadCachedCategories() {
        new PromisedTask<Void, Void, NetworkUtils.PageResult<CircleType>>() {
            @Override
            protected NetworkUtils.PageResult<CircleType> run(Void param) {
                NetworkUtils.PageResult<CircleType> pageResult = null;
                // The cache lookup and JSON parsing run in the task's run method. The result is a
                // PageResult only if the parsed list is non-empty, and null otherwise.
                Cache cache = CacheDatabase.getInstance().getCache(getCacheKey());
                if (cache != null) {
                    CircleTypeListCacheData cacheData = Model.fromJson(CircleTypeListCacheData.class, cache.data);
                    if (cacheData != null && cacheData.results != null && !cacheData.results.isEmpty()) {
                        pageResult = new NetworkUtils.PageResult<>();
                        pageResult.results = cacheData.results;
                        // totalSize is copied from the cache, along with the results, so the
                        // rebuilt page matches what was stored.
                        pageResult.totalSize = cacheData.totalSize;
                    }
                }
                return pageResult;
            }
        }.execute(null).done(new PromisedTask.TaskCallback<NetworkUtils.PageResult<CircleType>>() {
            @Override
            protected void onDone(NetworkUtils.PageResult<CircleType> pageResult) {
                if (needsRefresh && pageResult != null && pageResult.results != null && !pageResult.results.isEmpty())
                        applyCategories(pageResult);
            }
        });
    }

    private String getCacheKey() {
        // getClass() gives the runtime class, so a subclass would read and write its own cache
        // entry.
        return getClass().getName();
    }

    private void loadTrendingKeywords() {
        NetworkPost.listTopKeywords(AccountManager.getAccountToken(), 10, 1)
                .done(new PromisedTask.TaskCallback<ArrayList<Post.TopKeyword>>() {
                    @Override
                    protected void onDone(ArrayList<Post.TopKeyword> result) {
                        showTrendingTags(result);
                    }
                });
    }

    private void showTrendingTags(Collection<Post.TopKeyword> trendingTag) {
        // Zero tags hides the title, grid and divider but still makes the outer container visible.
        int tagCount = trendingTag.size();
        if (headerView == null) {
            Log.e("mHeaderView null");
        } else {
            ViewGroup tagHeaderOutter = (ViewGroup)headerView.findViewById(AppResources.IdRes.bc_view_search_trending_tag_header_outter);
            if (tagHeaderOutter != null) {
                tagHeaderOutter.setVisibility(View.VISIBLE);
                View trendingTagTitle = tagHeaderOutter.findViewById(AppResources.IdRes.bc_trending_tag);
                View trendingTagView = tagHeaderOutter.findViewById(AppResources.IdRes.bc_search_trending_tag);
                View divLine = tagHeaderOutter.findViewById(AppResources.IdRes.bc_search_div);
                trendingTagTitle.setVisibility(tagCount == 0 ? View.GONE : View.VISIBLE);
                trendingTagView.setVisibility(tagCount == 0 ? View.GONE : View.VISIBLE);
                divLine.setVisibility(tagCount == 0 ? View.GONE : View.VISIBLE);
                if (tagCount == 0) {
                    Log.d("No data, hide the trending tag view.");
                } else {
                    // The grid's contents are replaced, and the click listener is attached only
                    // once there are tags to tap.
                    trendingTagAdapter.clear();
                    trendingTagAdapter.addAll(trendingTag);
                    trendingTagGrid.setOnItemClickListener(trendingTagClickListener);
                }
            }
        }
    }

    @Override
    public void refreshPage() {
        loadTrendingKeywords();
        loadRecommendUsers();
        loadCategories();
    }

    private void loadRecommendUsers() {
        // recommendView is assigned in initViews, so a call before that does nothing.
        if (recommendView == null) {
            return;
        }

        Long userId = AccountManager.getUserId();
        // With no signed-in user, the strip is hidden and no request is made.
        if (userId == null) {
            recommendView.setVisibility(View.GONE);
            return;
        }

        NetworkUser.listRecommendedUsers("search", userId, null, 3)
                .done(new PromisedTask.TaskCallback<NetworkUser.RecommandUserResult>() {
                    @Override
                    protected void onDone(NetworkUser.RecommandUserResult result) {
                        // At least two users are needed to show the strip. With zero or one, the
                        // view keeps whatever visibility it already had.
                        if (result == null || result.result == null || result.result.size() <= 1) return;
                        int[] avatarIds = new int[]{
                                AppResources.IdRes.recom_avatar1,
                                AppResources.IdRes.recom_avatar2,
                                AppResources.IdRes.recom_avatar3,
                        };
                        recommendView.setVisibility(View.VISIBLE);
                        // At most three avatars are filled. Five users fill all three slots; two
                        // users fill the first two and leave the third untouched.
                        for (int i = 0; i < Math.min(avatarIds.length, result.result.size()); i++) {
                            UICImageView avatarUIC = (UICImageView) recommendView.findViewById(avatarIds[i]);
                            Uri uri = result.result.get(i).avatar_url;
                            // A Uri.EMPTY avatar is passed as null.
                            avatarUIC.setImageURI(Uri.EMPTY.equals(uri) ? null : uri);
                            avatarUIC.setVisibility(View.VISIBLE);
                        }

                        recommendView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intents.openUserList(activity, NetworkUser.UserListType.RECOMMENDATION, null, null);
                            }
                        });
                    }
                });
    }

    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo info) {
            Log.i();
            // The data is marked stale first. It reloads now only if the page is visible and
            // resumed; otherwise onResume or onPageShown reloads it through loadData.
            needsRefresh = true;
            if (visible && isResumed()) {
                loadTrendingKeywords();
                loadRecommendUsers();
                loadCategories();
            }
        }
    };

    /**
     * Holds the results and totalSize of a category page; loadCategories stores its string form in
     * the cache, and loadCachedCategories reads it back with Model.fromJson.
     */
    private static class CircleTypeListCacheData extends Model {
        public ArrayList<CircleType> results;
        public Integer totalSize;

        public CircleTypeListCacheData() {}

        CircleTypeListCacheData(NetworkUtils.PageResult<CircleType> result) {
            // Plain field assignment, so this holds the same list as the page result rather than a
            // copy.
            this.results = result.results;
            this.totalSize = result.totalSize;
        }
    }
}
