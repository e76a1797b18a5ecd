/*
 * Drives the following feed: it pages in posts from followed users with a blocking network fetch,
 * binds each post with a line saying who reacted, and splices fake posts with ids of -100 and
 * below into the list so the recycler shows a follow-suggestion panel there. prepareItems places
 * those fakes after each page, getItemViewType maps them to view type 100, and onCreateViewHolder
 * hands out one shared suggestion holder backed by a nested FollowSuggestionAdapter. Account
 * changes, the suggestion adapter's toggle and empty callbacks, and ensureFollowPlaceholder decide
 * whether that panel is rebuilt, hidden or removed.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.GroupResult;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.SafeValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class PfFeedListAdapter extends PfBasePostListAdapter {
    /** The posts shown in this feed, by post id: the reaction (type) that brought each one here. */
    public final LongSparseArray<String> followCounts = new LongSparseArray<>();
    /**
     * The one suggestion-panel holder handed out for every type-100 position; onCreateViewHolder
     * replaces it when it is stale.
     */
    private FollowListViewHolder followHolder;
    /**
     * Adapter for the suggestion cards inside followHolder; it is null until the first type-100
     * holder is created, so every use is null-checked.
     */
    private FollowSuggestionAdapter followAdapter;
    /**
     * On an account change, keeps the new user for choosing default suggestions and marks the
     * shared holder stale, so the next type-100 request inflates a fresh panel.
     */
    private final AccountManager.AccountListener userListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo userInfo) {
            currentUser = userInfo;
            needsNewHolder = true;
        }
    };
    /**
     * Callbacks from the suggestion adapter; only onToggle does anything, the rest are empty.
     */
    private final PostActionListener suggestionListener = new PostActionListener() {
        @Override
        public void onToggle(boolean hide, boolean update) {
            if (followHolder != null) {
                followHolder.mPanel.setVisibility(hide ? View.GONE : View.VISIBLE);

                // Hiding also drops every placeholder post (id -100 or below) from the feed; they
                // are gathered first and removed afterwards so items is not changed while it is
                // being iterated.
                if (hide) {
                    Collection<Post> toDelete = new ArrayList<>();

                    for (Post p : items) {
                        if (SafeValues.longValue(p.postId) <= -100) {
                            toDelete.add(p);
                        }
                    }

                    for (Post p : toDelete) {
                        removeItem(p);
                    }
                }
            }
        }

        @Override
        public void onViewClicked(View view) {
        }

        @Override
        public void onPostSelected(Post post) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadComplete() {
        }

        @Override
        public void onStateChanged(boolean loading) {
        }

        @Override
        public void onPageChanged(int pages) {
        }
    };
    /**
     * Starts true so the first type-100 view inflates a new panel.
     */
    private boolean needsNewHolder = true;
    /**
     * When the suggestion list runs out of cards the panel is hidden, but its placeholder post
     * stays in the list.
     */
    private final FollowSuggestionAdapter.OnEmptyListener followCallback = new FollowSuggestionAdapter.OnEmptyListener() {
        @Override
        public void onListEmpty() {
            if (followHolder != null) {
                followHolder.mPanel.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Set from outside; the next prepareItems reloads the suggestion cards once and clears it.
     */
    public boolean reloadPending = false;
    /**
     * While true and signed in, ensureFollowPlaceholder checks whether the user now follows
     * someone.
     */
    private boolean followRefreshPending;
    private UserInfo currentUser;

    public PfFeedListAdapter(Activity activity, ViewGroup parent, int layout, PostActionListener listener, boolean grid) {
        // The cache key carries the user id, so each account has its own key; for user 42 it is
        // the class name followed by _42.
        super(activity, parent, layout, PfFeedListAdapter.class.getName() + "_" + AccountManager.getUserId(), listener, grid);
        postSource = "following";
        postSourceName = "Following";
        currentUser = AccountManager.getUserInfo();
        AccountManager.addListener(userListener);
    }

    /**
     * Builds an otherwise empty post that only marks a suggestion slot; its id, -100 or less, is
     * what getItemViewType and the removals test.
     */
    private Post createFakePost(Long postId) {
        Post promoteFollowPost = new Post();
        promoteFollowPost.title = "FakePostForRecommendation";
        promoteFollowPost.postId = postId;
        return promoteFollowPost;
    }

    private int[] getFollowPositions() {
        // A user with no token, or who follows nobody, gets a panel at the top and another at 6;
        // other users get a single one at 5.
        return shouldShowFollowSuggestion() ? new int[]{0, 6} : new int[]{5};
    }

    private void reloadFollowSuggestions() {
        if (followAdapter != null) {
            followAdapter.reload();
        }
    }

    private boolean shouldShowFollowSuggestion() {
        UserInfo localUser = AccountManager.getUserInfo();
        // When signed in, a null followingCount does not count as zero, so no top panel is added.
        return AccountManager.getAccountToken() == null
                || (localUser != null
                && localUser.followingCount != null
                && localUser.followingCount == 0);
    }

    @Override
    protected void prepareItems() {
        super.prepareItems();
        // Placeholders are added only once more than six posts are loaded, so every target
        // position exists.
        if (items.size() > 6) {

            // Ids count down from -100, so with positions 0 and 6 the first fake gets -100 and the
            // second -101. Inserting at 0 shifts the old post 5 to 6, so the second fake lands
            // after six real posts. The id check skips a slot that already holds a fake, so
            // repeated prepareItems calls do not stack duplicates.
            long suggestPostId = -100;
            for (int position : getFollowPositions()) {
                Post post = getItem(position);
                if (post != null && SafeValues.longValue(post.postId) > -100) {
                    insertItem(createFakePost(suggestPostId--), position);
                }
            }

        }

        if (reloadPending) {
            reloadFollowSuggestions();
            reloadPending = false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        if (viewHolder instanceof FollowListViewHolder) {
            // Position 0 is the top panel, which shows the title and top padding; panels further
            // down show the subtitle and bottom padding instead.
            boolean shouldShowFollowSuggestion = index == 0;
            FollowListViewHolder followViewHolder = (FollowListViewHolder) viewHolder;
            followViewHolder.mSubTitle.setVisibility(shouldShowFollowSuggestion ? View.GONE : View.VISIBLE);
            followViewHolder.mTitle.setVisibility(shouldShowFollowSuggestion ? View.VISIBLE : View.GONE);
            followViewHolder.mBottomPadding.setVisibility(shouldShowFollowSuggestion ? View.GONE : View.VISIBLE);
            followViewHolder.mTopPadding.setVisibility(shouldShowFollowSuggestion ? View.VISIBLE : View.GONE);
        } else {
            super.onBindViewHolder(viewHolder, index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;

        if (i == 100) {
            // The shared holder is reused unless none exists, the account changed, or its view
            // still has a parent, since a view can sit in only one parent; in those cases a new
            // panel and a new suggestion adapter replace the old ones.
            if (followHolder == null || needsNewHolder || followHolder.itemView.getParent() != null) {
                needsNewHolder = false;
                View followView = LayoutInflater.from(context).inflate(LayoutRes.follow_suggestion, viewGroup, false);
                RecyclerView cardList = (RecyclerView) followView.findViewById(R.id.follow_cards);
                // A missing user, or user id 0, asks the suggestion adapter for its default set.
                boolean defaultSuggestion = currentUser == null || 0 == currentUser.id;
                followAdapter = new FollowSuggestionAdapter(hostActivity, cardList, LayoutRes.bc_view_promote_follow_card, suggestionListener, null, defaultSuggestion);
                followAdapter.reload();
                followAdapter.setOnEmptyListener(followCallback);
                viewHolder = followHolder = new FollowListViewHolder(followView);
            } else {
                viewHolder = followHolder;
            }
        } else {
            viewHolder = super.onCreateViewHolder(viewGroup, i);
        }

        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the addListener call in the constructor.
        AccountManager.removeListener(userListener);
    }

    public void setFollowRefreshPending(boolean pending) {
        followRefreshPending = pending;
    }

    public void ensureFollowPlaceholder() {
        // Acts only when signed in and a follow refresh was requested.
        if (AccountManager.getAccountToken() != null && followRefreshPending) {

            UserInfo userInfo = AccountManager.getUserInfo();
            if (userInfo != null) {
                // The user counts as following someone if the stored count is above zero or any
                // entry in followStates is true.
                boolean hasFollow = SafeValues.intValue(userInfo.followingCount) > 0;
                if (!CollectionUtils.isMapEmpty(followStates)) {
                    for (Boolean followed : followStates.values()) {
                        if (SafeValues.isTrue(followed)) {
                            hasFollow = true;
                            break;
                        }
                    }
                }

                if (hasFollow) {
                    followRefreshPending = false;
                    // Once the user follows someone, only a placeholder at position 0 is removed
                    // and a slot further down stays; clearing the flag first makes this a one-time
                    // check per request.
                    if (!CollectionUtils.isEmpty(items) && SafeValues.longValue(items.get(0).postId) <= -100L) {
                        removeItem(items.get(0));
                    }
                }
            }
        }
    }

    @Override
    protected Key.Init.Response.FbAd getFbAd() {
        Key.Init.Response.FbAd result = new Key.Init.Response.FbAd();
        // Fixed ad placement for this feed, built locally rather than read from any server value.
        result.adOffset = 4;
        result.adLimit = 10;
        return result;
    }

    public void onFollowStateChanged(long userId, boolean followed) {
        if (followAdapter != null) {
            followAdapter.updateFollowState(userId, followed);
        }
    }

    @Override
    public int getItemViewType(int index) {
        if (items.isEmpty()) {
            return super.getItemViewType(index);
        }

        // An index past the end, or a real post, falls through to the base type.
        if (items.size() - 1 >= index) {
            Post post = items.get(index);
            if (SafeValues.longValue(post.postId) <= -100) {
                return 100;
            }
        }

        return super.getItemViewType(index);
    }

    @Override
    public boolean shouldRefresh() {
        // 1000 * 60 * 10 = 600,000 ms. After ten minutes since the last load, a forced reload is
        // requested. A load under way is not old (the loader thread notes when it began).
        boolean bOverTen = !isLoading() && (System.currentTimeMillis() - lastRefreshTime) > (1000 * 60 * 10);
        if (bOverTen) {
            // Marks the reload as forced before reporting it.
            forceRefresh = true;
            return true;
        }
        return super.shouldRefresh();
    }

    @Override
    protected void bindItem(Post post, int index, PostListViewHolder holders) {
        super.bindItem(post, index, holders);
        if (post.postId != null) {
            // Every bound post is recorded, with null when it has no reaction, so the map fills as
            // rows are bound.
            followCounts.put(post.postId, post.react != null ? post.react.type : null);
        }

        // The line is shown only for a reaction with a known type and a count above zero;
        // otherwise both the text and its divider are hidden.
        if (post.react != null && post.react.info != null && post.react.info.count != null && post.react.info.count > 0 && post.react.type != null) {
            bindEngagementText(holders.post_engagement_text, holders.post_engagement_divider, post.react);
        } else {
            holders.post_engagement_text.setVisibility(View.GONE);
            holders.post_engagement_divider.setVisibility(View.GONE);
        }

    }

    /**
     * Builds an HTML line naming the first reacting user and how many others reacted, with deep
     * links to that user's profile and to the full engagement list.
     */
    private void bindEngagementText(PostContentTextView mEngagementText, View mEngagementDivider, Post.React reaction) {
        if (mEngagementText != null) {
            if (reaction.info != null && reaction.info.count != null && reaction.info.count != 0) {
                String scheme = hostActivity.getString(StringResourceIds.bc_scheme_ybc);
                String profileHost = hostActivity.getString(StringResourceIds.bc_host_profile);
                String engagementListHost = hostActivity.getString(StringResourceIds.bc_host_engagement_list);
                // Stays empty for types other than Like, Comment and CirIn, and is then sent as an
                // empty Title.
                String totalCountWording = "";
                if ("Like".equals(reaction.type)) {
                    totalCountWording = hostActivity.getResources().getString(StringResourceIds.bc_countpattern_like_count_title);
                } else if ("Comment".equals(reaction.type)) {
                    totalCountWording = hostActivity.getResources().getString(StringResourceIds.bc_countpattern_comment_count_title);
                } else if ("CirIn".equals(reaction.type)) {
                    totalCountWording = hostActivity.getResources().getString(StringResourceIds.bc_countpattern_circle_count_title);
                }
                // With no issuers the profile link points at user 0.
                long followingUserId = reaction.info.issuers != null ? SafeValues.longValue(reaction.info.issuers.get(0).id) : 0L;
                String linktoFollow = String.format(Locale.US, "%s://%s/%s?%s=%s", scheme, profileHost, followingUserId, "Following", Boolean.TRUE);
                String linktoTotal = String.format(Locale.US, "%s://%s/%s?%s=%s", scheme, engagementListHost, reaction.info.actKey, "Title", totalCountWording);
                int commentsOthersCount;

                // The others are all issuers except the first; three issuers give 2.
                commentsOthersCount = reaction.info.issuers != null ? reaction.info.issuers.size() - 1 : 0;
                String fmt;
                String userNameClick = null;
                String otherComments = null;
                // Link and name are HTML-escaped before going into the markup, so a name
                // containing < or & cannot break it.
                if (reaction.info.issuers != null && !TextUtils.isEmpty(reaction.info.issuers.get(0).name)) {
                    userNameClick = "<a href=\"" + TextUtils.htmlEncode(linktoFollow) + "\"><b>" + TextUtils.htmlEncode(reaction.info.issuers.get(0).name) + "</b></a>";
                }
                if (commentsOthersCount > 0) {
                    otherComments = "<a href=\"" + TextUtils.htmlEncode(linktoTotal) + "\"><b>" + commentsOthersCount + "</b></a>";
                }
                // A count of 1 with a name uses the single-user pattern, the only one that covers
                // SkuReview. A name plus others uses a plural pattern chosen by the others count:
                // three issuers of a Like pick the form for 2 and fill in the name link and a link
                // reading 2. Anything else leaves fmt empty.
                if (reaction.info.count == 1 && !TextUtils.isEmpty(userNameClick)) {
                    // A single followed user reacted
                    fmt = "";
                    if ("Like".equals(reaction.type)) {
                        fmt = hostActivity.getResources().getString(StringResourceIds.bc_countpattern_like_count_following_one);

                    } else if ("Comment".equals(reaction.type)) {
                        fmt = hostActivity.getResources().getString(StringResourceIds.bc_countpattern_comment_count_following_one);
                    } else if ("CirIn".equals(reaction.type)) {
                        fmt = hostActivity.getResources().getString(StringResourceIds.bc_countpattern_circle_count_following_one);
                    } else if ("SkuReview".equals(reaction.type)) {
                        fmt = hostActivity.getResources().getString(StringResourceIds.bc_countpattern_circle_count_sku_review_one);
                    }
                    fmt = String.format(Locale.US, fmt, userNameClick);
                } else if (!TextUtils.isEmpty(userNameClick) && !TextUtils.isEmpty(otherComments)) {
                    // A followed user and others reacted
                    fmt = "";
                    if ("Like".equals(reaction.type)) {
                        fmt = hostActivity.getResources().getQuantityString(StringRes.bc_countpattern_like_count_following, commentsOthersCount);
                    } else if ("Comment".equals(reaction.type)) {
                        fmt = hostActivity.getResources().getQuantityString(StringRes.bc_countpattern_comment_count_following, commentsOthersCount);
                    } else if ("CirIn".equals(reaction.type)) {
                        fmt = hostActivity.getResources().getQuantityString(StringRes.bc_countpattern_circle_count_following, commentsOthersCount);
                    }
                    fmt = String.format(Locale.US, fmt, userNameClick, otherComments);
                } else {
                    fmt = "";
                }
                // An empty pattern, such as one for an unmatched type, hides the text and divider.
                if (!TextUtils.isEmpty(fmt)) {
                    mEngagementText.setTextViewHTML(fmt);
                    mEngagementText.setVisibility(View.VISIBLE);
                    mEngagementDivider.setVisibility(View.VISIBLE);
                } else {
                    mEngagementText.setVisibility(View.GONE);
                    mEngagementDivider.setVisibility(View.GONE);
                }
            } else {
                mEngagementText.setVisibility(View.GONE);
                mEngagementDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected ListResult<Post> fetchPostPage(int startIndex, int limit, boolean refresh) {
        Long userId = AccountManager.getUserId();
        // startIndex is widened to long before adding, so the sum cannot overflow int.
        expectedCount = (long) startIndex + limit;
        try {

            // Before the page is fetched, the signed-in user's profile is fetched and saved, so
            // shouldShowFollowSuggestion sees a current following count when the page is prepared.
            if (userId != null) {
                UserInfo localUser = NetworkUser.queryUserInfo(userId, userId, AccountManager.getAccountToken()).get();
                AccountManager.saveUserInfo(AccountManager.getAccountToken(), localUser, false);
            }

            // Paging follows nextToken, not startIndex.
            PromisedTask task = Post.fetchPostsAndCache(userId, nextToken, limit);
            // Passes the page through unchanged; its role is to route error codes to handleError
            // when the host activity is a BaseActivity.
            PromisedTask<GroupResult<Post>, Void, GroupResult<Post>> resultTask = new PromisedTask() {
                public GroupResult<Post> transformResult(GroupResult<Post> result) {
                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                public Object run(Object res) {
                    return transformResult((GroupResult<Post>) res);
                }

                @Override
                public void onError(int errorCode) {
                    super.onError(errorCode);
                    Activity activity = PfFeedListAdapter.this.hostActivity;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).handleError(errorCode);
                    }
                }
            };
            task.then(resultTask);
            // Blocks the calling thread until the page or an error arrives.
            return resultTask.get();

        } catch (Exception e) {
            // Any failure, including the profile refresh, is logged and yields null instead of a
            // page.
            Log.e("PfFeedListAdapter", "", e);
        }
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    /**
     * Views of the suggestion panel; onBindViewHolder toggles them by position and the suggestion
     * listener toggles mPanel.
     */
    public static class FollowListViewHolder extends SimpleViewHolder {
        public TextView mTitle;
        public TextView mSubTitle;
        public View mPanel;
        public View mBottomPadding;
        public View mTopPadding;

        public FollowListViewHolder(View view) {
            super(view);
            mPanel = view.findViewById(R.id.follow_list_panel);
            mTitle = (TextView) view.findViewById(R.id.follow_suggest_title);
            mSubTitle = (TextView) view.findViewById(R.id.follow_suggest_subtitle);
            mBottomPadding = view.findViewById(R.id.follow_bottom_padding);
            mTopPadding = view.findViewById(R.id.follow_top_padding);
        }
    }
}
