/*
 * Builds a search landing page: a header with a search button, trending keyword chips and a strip
 * of recommended-user avatars, above a list of circle types. initViews runs once per view,
 * creating the adapters and registering an account listener. After that, refreshIfNeeded loads
 * keywords, recommended users and circle types while needsRefresh is true. When the list is empty,
 * circle types are read first from CacheDatabase, then fetched from the network, written back to
 * the cache and applied. applyCircleTypes drops the HOW-TO, MY_REVIEWS and BEAUTY_PRODUCTS
 * defaults and clears needsRefresh.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.DimenIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.adapter.PfCircleTypeListAdapter;
import com.torletro.beautycircle.controller.adapter.TrendingTagAdapter;
import com.torletro.beautycircle.model.CircleType;
import com.torletro.beautycircle.model.Post;
import com.pf.common.database.CacheDatabase;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;

public class PfPageSearchFragment extends PageableListViewFragment {
    /**
     * Captured in onCreateView and used by the click handlers and the network callbacks.
     */
    private Activity activity;
    private PfCircleTypeListAdapter circleTypeAdapter;
    /**
     * Guards initViews so the adapters and the account listener are set up once per view.
     */
    private boolean initialized;
    /**
     * Starts true so the first display loads everything; only applyCircleTypes clears it, and both
     * account changes and onDestroyView set it again.
     */
    private boolean needsRefresh = true;
    private HorizontalGridView trendingGrid;
    private TrendingTagAdapter trendingAdapter;
    private View recommendView;
    /**
     * Trending chips carry their keyword in the view tag. The tag is trimmed, and a blank or
     * missing tag is ignored, so a tag of "  lips " opens a tag search for "lips".
     */
    private final AdapterView.OnItemClickListener trendingClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            String keyword;
            String tag = (String) view.getTag();
            if (tag != null) {
                keyword = tag.trim();
            } else {
                keyword = null;
            }
            if (keyword != null && !keyword.isEmpty()) {
                Intents.openTagSearch(activity, true, keyword, false, "trending_tag");
            }
        }
    };
    private View rootView;
    /**
     * An account change always marks the page stale, but it reloads at once only when the page is
     * visible and resumed; otherwise the next refreshIfNeeded picks it up.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        public void onAccountChanged(UserInfo userInfo) {
            Log.v();
            needsRefresh = true;
            if (visible && isResumed()) {
                loadTopKeywords();
                loadRecommendedUsers();
                fetchCircleTypes();
            }
        }
    };


    /**
     * Reads the stored circle-type list from CacheDatabase under the class-name key, so the list
     * can show stored content while fetchCircleTypes runs. A cache miss stops the refresh
     * indicator. An entry that does not parse, or that holds no types, yields null, and the done
     * callback applies only non-empty results.
     */
    private void loadCachedCircleTypes() {
        PromisedTask<Void, Void, ListResult<CircleType>> loadCachedTask = new PromisedTask<Void, Void, ListResult<CircleType>>() {
            protected ListResult<CircleType> run(Void param) {
                Cache cache = CacheDatabase.getInstance().getCache(getCacheKey());
                if (cache == null) {
                    setRefreshing(false);
                    return null;
                }
                CircleTypeListCacheData cacheData = Model.fromJson(CircleTypeListCacheData.class, cache.data);
                if (cacheData == null || cacheData.results == null || cacheData.results.isEmpty()) {
                    return null;
                }
                ListResult<CircleType> result = new ListResult();
                result.results = cacheData.results;
                result.totalSize = cacheData.totalSize;
                return result;
            }
        };
        loadCachedTask.execute(null);
        loadCachedTask.done(new PromisedTask.TaskCallback<ListResult<CircleType>>() {
            protected void onDone(ListResult<CircleType> result) {
                if (result != null && result.results != null && !result.results.isEmpty()) {
                    applyCircleTypes(result);
                }
            }
        });
    }

    /**
     * Fetches circle types from the server. An empty or missing list goes to onError, which stops
     * the refresh indicator. A non-empty list is serialized into the cache under the class-name
     * key and then applied, so a later refresh with an empty adapter can show it from the cache.
     */
    private void fetchCircleTypes() {
        CircleType.listCircleTypes().done(new PromisedTask.TaskCallback<ListResult<CircleType>>() {
            protected void onDone(ListResult<CircleType> result) {
                if (result == null || result.results == null || result.results.isEmpty()) {
                    onError(-2147483647);
                    return;
                }
                Cache cache = new Cache();
                cache.id = getCacheKey();
                cache.lastModified = new Date(System.currentTimeMillis());
                // Type name recorded with the cached entry.
                cache.type = "com.torletro.beautycircle.controller.fragment.PfPageSearchFragment$g";
                // The cached text is CircleTypeListCacheData's toString output, the same form that
                // loadCachedCircleTypes parses with Model.fromJson.
                cache.data = new CircleTypeListCacheData(result).toString();
                CacheDatabase.getInstance().put(cache.id, cache.data);
                applyCircleTypes(result);
            }

            protected void onError(int i) {
                super.onError(i);
                setRefreshing(false);
            }
        });
    }

    /**
     * Does nothing until initViews has created the adapter, or while the page is not stale. The
     * cache is read only when the adapter holds nothing yet, and the network fetch runs either
     * way.
     */
    private void refreshIfNeeded() {
        if (this.adapter != null && this.needsRefresh) {
            setRefreshing(true);
            loadTopKeywords();
            loadRecommendedUsers();
            if (this.adapter.isEmpty()) {
                loadCachedCircleTypes();
            }
            fetchCircleTypes();
        }
    }

    /**
     * Sets up the views before loading, because refreshIfNeeded needs the adapter that initViews
     * creates.
     */
    public void onPageShown(int i) {
        super.onPageShown(i);
        initViews();
        refreshIfNeeded();
    }

    /**
     * Asking for a next page does nothing here.
     */
    public void loadNextPage() {
    }

    /**
     * Reloads all three sources from the network regardless of needsRefresh, and without reading
     * the cache.
     */
    public void refreshPage() {
        loadTopKeywords();
        loadRecommendedUsers();
        fetchCircleTypes();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int i;
        this.rootView = layoutInflater.inflate(LayoutRes.bc_fragment_pf_search, viewGroup, false);
        setupListView(layoutInflater, this.rootView, LayoutRes.bc_view_pf_search_header, LayoutRes.bc_view_pf_small_padding_footer);
        this.activity = getActivity();
        onListReady();
        this.listView.setPadding(ResUtils.dimenPx(DimenIds.t10dp), 0, ResUtils.dimenPx(DimenIds.t10dp), 0);
        Bundle arguments = getArguments();
        boolean isCallFrom = false;
        // When the IsFromDiscoverSearchBtn argument is true, the page is shown and loaded
        // immediately and the back button appears. When PackageUtils.isYcp also holds, the home
        // button is hidden.
        if (arguments != null) {
            isCallFrom = arguments.getBoolean("IsFromDiscoverSearchBtn");
        }
        if (isCallFrom) {
            onPageShown(-1);
        }
        if (PackageUtils.isYcp()) {
            ImageView imageView = (ImageView) this.rootView.findViewById(BeautyCircleResourceIds.bc_top_bar_home);
            if (isCallFrom) {
                // 8 and 0 are View.GONE and View.VISIBLE.
                i = 8;
            } else {
                i = 0;
            }
            imageView.setVisibility(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FragmentActivity activity = getActivity();
                    if (LifecycleFilter.isActivityActive(activity)) {
                        ((BaseActivity) activity).goHome();
                    }
                }
            });
        }
        View findViewById = this.rootView.findViewById(BeautyCircleResourceIds.top_bar_btn_back);
        findViewById.setVisibility(isCallFrom ? 0 : 8);
        findViewById.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PfPageSearchFragment.this.activity.onBackPressed();
            }
        });
        return this.rootView;
    }

    /**
     * Without resetting initialized, a recreated view would skip initViews and keep adapters bound
     * to the old list and header views.
     */
    public void onDestroyView() {
        AccountManager.removeListener(this.accountListener);
        this.initialized = false;
        this.needsRefresh = true;
        super.onDestroyView();
    }

    /**
     * Fills the trending header from the keyword list, and does nothing if the activity fails its
     * lifecycle check or the header view is missing. An empty list hides the title and the grid
     * but leaves the outer header visible; otherwise the adapter's contents are replaced and the
     * click listener is attached.
     */
    private void showTrendingTags(Collection<Post.TopKeyword> topKeywords) {
        if (!LifecycleFilter.forActivity(this.activity).check()) {
            return;
        }
        View headerView = this.headerView;
        if (headerView == null) {
            Log.w("mHeaderView null");
            return;
        }
        ViewGroup header = (ViewGroup) headerView.findViewById(BeautyCircleResourceIds.bc_view_search_trending_tag_header_outter);
        if (header != null) {
            header.setVisibility(View.VISIBLE);
            View trendingTitle = header.findViewById(BeautyCircleResourceIds.bc_trending_tag);
            View trending = header.findViewById(BeautyCircleResourceIds.bc_search_trending_tag);
            trendingTitle.setVisibility(topKeywords.size() == 0 ? View.GONE : View.VISIBLE);
            trending.setVisibility(topKeywords.size() != 0 ? View.VISIBLE : View.GONE);
            if (topKeywords.size() == 0) {
                Log.d("No data, hide the trending tag view.");
                return;
            }
            this.trendingAdapter.clear();
            this.trendingAdapter.addAll(topKeywords);
            this.trendingGrid.setOnItemClickListener(this.trendingClickListener);
        }
    }

    /**
     * The fully qualified class name is both the cache id that fetchCircleTypes writes and the one
     * that loadCachedCircleTypes reads, so the two stay in step.
     */
    private String getCacheKey() {
        return PfPageSearchFragment.class.getName();
    }

    /**
     * Replaces the adapter's circle types with the result minus the three default types, then
     * reloads it. A null result or list leaves the adapter unchanged and needsRefresh set, but the
     * refresh indicator stops in both cases.
     */
    private void applyCircleTypes(ListResult<CircleType> result) {
        if (!(result == null || result.results == null)) {
            this.needsRefresh = false;
            Collection<CircleType> remainingTypes = new ArrayList<>(result.results);
            List<CircleType> categoryForRemove = new ArrayList();
            // Default circle types are not listed here.
            for (CircleType circle : result.results) {
                if (circle.defaultType != null) {
                    String defaultType = circle.defaultType;
                    int index = -1;
                    // The hashCode cases only narrow the choice, and each is confirmed with
                    // equals; a match on any of the three names marks the type for removal. For
                    // example, a defaultType of "MY_REVIEWS" is removed, while "FASHION" or a null
                    // defaultType keeps the entry.
                    switch (defaultType.hashCode()) {
                        case -379373113:
                            if (defaultType.equals("BEAUTY_PRODUCTS")) {
                                index = 2;
                                break;
                            }
                            break;
                        case -20134808:
                            if (defaultType.equals("MY_REVIEWS")) {
                                index = 1;
                                break;
                            }
                            break;
                        case 2136894776:
                            if (defaultType.equals("HOW-TO")) {
                                index = 0;
                                break;
                            }
                            break;
                    }
                    switch (index) {
                        case 0:
                        case 1:
                        case 2:
                            categoryForRemove.add(circle);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Entries are removed from a copy, so result.results stays intact; removeAll matches
            // them by CircleType equality.
            remainingTypes.removeAll(categoryForRemove);
            // The adapter's list is cleared and refilled in place, then reload redraws it.
            this.circleTypeAdapter.circleTypes.clear();
            for (CircleType circle : remainingTypes) {
                this.circleTypeAdapter.circleTypes.add(circle);
            }
            this.circleTypeAdapter.reload();
        }
        setRefreshing(false);
    }

    private void initViews() {
        // Runs once per view. It needs headerView from setupListView, and it makes this.adapter
        // non-null for refreshIfNeeded.
        if (!this.initialized) {
            this.initialized = true;
            this.rootView.findViewById(BeautyCircleResourceIds.search_top_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intents.openTagSearch(PfPageSearchFragment.this.activity, true, null, false, "search");
                }
            });
            // circleTypeAdapter is also stored as the base class's adapter, so the shared list
            // code and refreshIfNeeded see it.
            this.circleTypeAdapter = new PfCircleTypeListAdapter(this.activity, this.listView, LayoutRes.bc_view_item_category_search);
            this.adapter = this.circleTypeAdapter;
            this.circleTypeAdapter.setFooterResId(LayoutRes.bc_view_pf_small_padding_footer);
            this.trendingGrid = (HorizontalGridView) this.headerView.findViewById(BeautyCircleResourceIds.bc_search_trending_tag);
            this.trendingAdapter = new TrendingTagAdapter(this.activity, LayoutRes.bc_view_item_trending_keyword, BeautyCircleResourceIds.bc_trending_tag_text);
            this.trendingGrid.setAdapter(this.trendingAdapter);
            this.recommendView = this.headerView.findViewById(BeautyCircleResourceIds.bc_view_search_recommend_outter);
            AccountManager.addListener(this.accountListener);
        }
    }

    /**
     * Shows up to three recommended-user avatars for the signed-in user, and hides the strip when
     * nobody is signed in. The response is used only when it holds at least two users and the
     * fragment passes its lifecycle check. With two users, the first two avatars are filled and
     * the third keeps its layout state; with one user, nothing changes.
     */
    private void loadRecommendedUsers() {
        if (this.recommendView != null) {
            Long userId = AccountManager.getUserId();
            if (userId == null) {
                this.recommendView.setVisibility(View.GONE);
            } else {
                NetworkUser.listRecommendedUsers("search", userId, null, 3, true).done(new PromisedTask.TaskCallback<NetworkUser.RecommandUserResult>() {
                    protected void onDone(NetworkUser.RecommandUserResult recommandUserResult) {
                        if (recommandUserResult != null && recommandUserResult.result != null && recommandUserResult.result.size() > 1 && LifecycleFilter.forFragment(PfPageSearchFragment.this).check()) {
                            int[] avatarIds = new int[]{BeautyCircleResourceIds.recom_avatar1, BeautyCircleResourceIds.recom_avatar2, BeautyCircleResourceIds.recom_avatar3};
                            recommendView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < Math.min(3, recommandUserResult.result.size()); i++) {
                                ImageView avatarView = (ImageView) recommendView.findViewById(avatarIds[i]);
                                Uri avatarUri = recommandUserResult.result.get(i).avatar_url;
                                // Uri.EMPTY is turned into null so that setImageURI clears the
                                // image instead of being given an empty address.
                                if (Uri.EMPTY.equals(avatarUri)) {
                                    avatarUri = null;
                                }
                                avatarView.setImageURI(avatarUri);
                                avatarView.setVisibility(View.VISIBLE);
                            }
                            recommendView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    Intents.openUserList(activity, NetworkUser.UserListType.RECOMMENDATION, null, null);
                                }
                            });
                        }
                    }

                    // Errors are passed to the host activity's handleError when that activity is a
                    // BaseActivity.
                    protected void onError(int i) {
                        super.onError(i);
                        if (PfPageSearchFragment.this.activity instanceof BaseActivity) {
                            ((BaseActivity) PfPageSearchFragment.this.activity).handleError(i);
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests top keywords with the account token and hands the list straight to
     * showTrendingTags; only the success callback is handled here.
     */
    private void loadTopKeywords() {
        NetworkPost.listTopKeywords(AccountManager.getAccountToken(), 10, 1).done(new PromisedTask.TaskCallback<ArrayList<Post.TopKeyword>>() {
            protected void onDone(ArrayList<Post.TopKeyword> topKeywords) {
                showTrendingTags(topKeywords);
            }
        });
    }

    /**
     * Serialized form of the circle-type list kept in the cache: toString() output is what gets
     * stored, and Model.fromJson reads it back.
     */
    private static class CircleTypeListCacheData extends Model {
        public ArrayList<CircleType> results;
        public Integer totalSize;

        public CircleTypeListCacheData() {
        }

        /**
         * Shares the result's list by reference rather than copying it.
         */
        CircleTypeListCacheData(ListResult<CircleType> result) {
            this.results = result.results;
            this.totalSize = result.totalSize;
        }
    }
}
