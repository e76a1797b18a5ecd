/*
 * Shows recommended users to follow as a horizontal, paged strip of cards, with 20 per page in
 * signup mode and 50 otherwise. loadPage fetches each page through a blocking chain of network
 * tasks and then drops users whose ids are in the static id collection. Closing a card sends a
 * remove request, stores the ids the server returns, and drops the card at once. An account change
 * resets the user id and the mode, then reloads the list. The account listener stays registered
 * from construction until the adapter is detached from its RecyclerView.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.UserRecommend;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FollowClickHelper;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.ActivityLifecycleListener;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Collection;

public class FollowSuggestionAdapter extends PfPagingArrayAdapter<UserRecommend, FollowSuggestionAdapter.ItemViewHolder> {
    // Ids returned after a suggestion is closed; these users are filtered out of loaded pages.
    private static Collection<Long> followedUserIds = new ArrayList<>();
    protected Activity activity;
    /**
     * 0 stands for no signed-in account; if this is null, loadPage returns null.
     */
    private Long userId;
    /**
     * Picks the "signup" or "search" query in loadPage; the caller sets it first, but an account
     * change recomputes it as userId == 0.
     */
    private boolean isSignupMode;
    private FollowSuggestionAdapter.OnEmptyListener emptyListener;
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo info) {
            // A null info (signed out) maps to id 0 and turns on signup mode, so a list showing
            // "search" results reloads with "signup" results.
            userId = info == null ? 0 : info.id;
            isSignupMode = userId == 0;
            reload();
        }
    };

    public FollowSuggestionAdapter(Activity activity, ViewGroup owner, int resourceId, PostActionListener listener, FollowClickHelper.FollowActionListener followActionListener, boolean signupMode) {
        // The page size follows the mode: 20 when signupMode is true, 50 otherwise.
        super(activity, owner, resourceId, (signupMode ? 20 : 50), null, listener, true);
        this.activity = activity;
        // Without an account token, the id is forced to 0 whatever getUserId would return.
        this.userId = AccountManager.getAccountToken() != null ? AccountManager.getUserId() : Long.valueOf(0L);
        isSignupMode = signupMode;
        // Registered here and removed in onDetachedFromRecyclerView; the screen's destroy leaves the
        // adapter set on its list, so the adapter is released from it then.
        AccountManager.addListener(accountListener);
        // Calls the inherited release() when the hosting activity is destroyed.
        new ActivityLifecycleListener(activity) {
            @Override
            protected void onActivityDestroy() {
                release();
            }
        };
    }

    /**
     * Returns the field itself, so a later close reply that replaces the collection is not seen
     * through an earlier returned reference.
     */
    public static Collection<Long> getFollowedUserIds() {
        return followedUserIds;
    }

    private static void setFollowedUserIds(Collection<Long> followedUserIds) {
        FollowSuggestionAdapter.followedUserIds = followedUserIds;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Matches addListener in the constructor; after detaching, account changes no longer
        // trigger reloads and no empty notification is sent.
        AccountManager.removeListener(accountListener);
        emptyListener = null;
    }

    @Override
    protected void bindViewHolder(final UserRecommend item, int pos, ItemViewHolder holder) {
        // A null holder leaves the row unbound.
        if (holder == null) {
            return;
        }
        final UserInfo userInfo = item.toUserInfo();

        if (holder.avatarImage != null) {
            holder.avatarImage.setImageURI(userInfo.avatarUrl);
        }
        if (holder.titleText != null) {
            holder.titleText.setText(userInfo.displayName);
        }
        if (holder.subtitleText != null) {
            // A missing source description clears the subtitle, so a recycled view does not keep
            // another user's text.
            String recommendSource = item.getSourceDescription();
            if (recommendSource != null) {
                holder.subtitleText.setText(recommendSource);
            } else {
                holder.subtitleText.setText("");
            }
        }

        // The close button shows only with an account token; unlike the views above, closeButton
        // and followButton are used without null checks, so the layout must provide them.
        holder.closeButton.setVisibility(AccountManager.getAccountToken() != null ? View.VISIBLE : View.GONE);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously, while the card is removed immediately below
                // without waiting for the reply.
                NetworkUser.removeRecommendUser(AccountManager.getAccountToken(), item.user_id)
                        .done(new PromisedTask.Callback<Collection<Long>>() {
                            @Override
                            protected void onDone(Collection<Long> listResult) {
                                if (listResult != null) {
                                    // A null reply keeps the old ids; a non-null one replaces them
                                    // entirely.
                                    setFollowedUserIds(listResult);
                                }
                            }
                        });
                removeItem(item);
                // Checked after removal, so closing the last remaining card fires onListEmpty.
                if (items.isEmpty() && emptyListener != null) {
                    emptyListener.onListEmpty();
                }
            }
        });
        FollowClickHelper.bindFollowButton(holder.followButton, holder.followText, userInfo, new FollowClickHelper.FollowActionListener() {

            @Override
            public void onRetryClick() {
                // Retrying re-clicks the follow button, which repeats whatever action
                // bindFollowButton attached to it.
                holder.followButton.performClick();
            }

            @Override
            public void onFollowChanged(UserInfo user, boolean follow) {

            }
        });
    }

    @Override
    protected void onItemClicked(UserRecommend item) {
        // Defaults.unboxLong turns the boxed user_id into the primitive id that the profile screen
        // takes.
        Intents.openUserProfile(activity, Defaults.unboxLong(item.user_id), MeTabItem.MeListMode.Unknown);
    }

    @Override
    protected void onItemBound(UserRecommend item) {

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A horizontal layout lets the suggestion cards scroll sideways.
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public void setOnEmptyListener(OnEmptyListener listener) {
        emptyListener = listener;
    }

    /**
     * Marks every item with this user id and calls notifyDataSetChanged() once per match.
     */
    void updateFollowState(long userId, boolean state) {
        for (UserRecommend userRecommend : items) {
            // The null check keeps the == against the primitive id from unboxing a null Long.
            if (userRecommend.user_id != null && userRecommend.user_id == userId) {
                userRecommend.mIsFollowed = state;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected ListResult<UserRecommend> loadPage(int offset, int limit, boolean forceRefresh) {
        // With no user id, no request is sent and the page is null.
        if (userId == null) {
            return null;
        }
        final String searchType = (isSignupMode ? "signup" : "search");
        try {
            final PromisedTask<?, ?, NetworkUser.RecommandUserResult> task = NetworkUser.listRecommendedUsers(searchType, userId, offset, limit, false);
            final PromisedTask<NetworkUser.RecommandUserResult, Void, ListResult<UserRecommend>> subtask = new PromisedTask<NetworkUser.RecommandUserResult, Void, ListResult<UserRecommend>>() {
                @Override
                protected ListResult<UserRecommend> doInBackground(NetworkUser.RecommandUserResult result) {
                    if (result != null) {
                        ListResult<UserRecommend> listResult = result.toListResult();
                        ArrayList<UserRecommend> newUsers;
                        if (listResult.results != null) {
                            // Filtering works on a copy, so removing entries does not disturb the
                            // loop over listResult.results below.
                            newUsers = new ArrayList<>(listResult.results);
                        } else {
                            newUsers = new ArrayList<>();
                        }

                        // Drop users that were already removed from the suggestions
                        if (listResult.results != null) {
                            for (UserRecommend userRecommend : listResult.results) {
                                // For example, if results hold ids 1, 2 and 3 and the collection
                                // holds 2, the page keeps 1 and 3.
                                if (followedUserIds.contains(userRecommend.user_id)) {
                                    newUsers.remove(userRecommend);
                                }
                            }
                        }
                        listResult.results = newUsers;
                        return listResult;
                    }
                    // A null server result gives an empty ListResult, whereas an exception gives
                    // null from the catch below.
                    return new ListResult<>();
                }
            };
            task.then(subtask);
            // get() blocks this thread until the filtering subtask finishes; a failure in either
            // task lands in the catch.
            return subtask.get();
        } catch (Exception e) {
            Log.e("FollowSuggestionAdapter", "", e);
        }
        return null;
    }

    interface OnEmptyListener {
        void onListEmpty();
    }

    static class ItemViewHolder extends SimpleViewHolder {
        ImageView avatarImage;
        TextView titleText;
        TextView subtitleText;
        View followButton;
        TextView followText;
        ImageView closeButton;

        /**
         * Each field is null if the inflated layout lacks that id.
         */
        public ItemViewHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
            titleText = (TextView) view.findViewById(R.id.followTitle);
            subtitleText = (TextView) view.findViewById(R.id.followSubtitle);
            followButton = view.findViewById(R.id.followBtn);
            followText = (TextView) view.findViewById(R.id.follow_text);
            closeButton = (ImageView) view.findViewById(R.id.closeBtn);
        }
    }
}
