/*
 * Shows a paged list of recommended users, each row with avatar, name, id, follower count, reason,
 * follow button and post thumbnails. loadPage fetches a page from the recommendation service and
 * drops users already in the followed set. Sign-up mode sets both the source and the page size.
 * bindItem fills a row and wires follow and thumbnail clicks, and onItemClick opens a profile
 * outside sign-up mode. updateFollowState and the count listener keep the host in step with follow
 * state and list size.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.clflurry.RecommendFollowerEvent;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.UserRecommend;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FollowClickHelper;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;

@SuppressLint("ViewConstructor")
public class PfUserRecommendListAdapter extends PfPagingArrayAdapter<UserRecommend, PfUserRecommendListAdapter.ItemViewHolder> {
    /**
     * Fixed in the constructor; it sets page size, the loadPage source, the analytics label and
     * whether row taps open profiles.
     */
    protected boolean signUpMode;
    protected Activity activity;

    /**
     * Read from AccountManager once at construction; when null, loadPage returns null without a
     * network call.
     */
    protected Long userId;
    private FollowCountListener countListener;

    public PfUserRecommendListAdapter(Activity activity, ViewGroup ownerRecyclerViewRef, int listLayoutResId, PostActionListener listener, FollowClickHelper.FollowActionListener followActionListener, final boolean signUpMode) {
        // Page size is 20 in sign-up mode and 50 otherwise.
        super(activity, ownerRecyclerViewRef, listLayoutResId, signUpMode ? 20 : 50, null, listener, true);

        this.activity = activity;
        userId = AccountManager.getUserId();
        this.signUpMode = signUpMode;
        // The key includes the user id, e.g. "...PfUserRecommendListAdapter_42_" for user 42, so
        // cached pages are kept per account; a null id becomes "_null_".
        this.setCacheKey(PfUserRecommendListAdapter.class.getName() + "_" + userId + "_");
    }

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();

        // Runs after the base update so the listener receives the new item count.
        if (countListener != null) {
            countListener.onCountChanged(this.items.size());
        }
    }

    /**
     * Fills one row's horizontal thumbnail grid; bindItem creates a fresh instance for each bound
     * row, holding that user's posts.
     */
    public static class PostThumbAdapter extends ArrayAdapter<UserRecommend.Post> {
        private LayoutInflater inflater;
        private int layoutResId;

        public PostThumbAdapter(Activity context) {
            super(context, 0);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutResId = LayoutRes.bc_view_item_user_recommendation_post;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layoutResId, parent, false);
            }

            UserRecommend.Post item = getItem(position);
            ImageView thumb = (ImageView) convertView.findViewById(BeautyCircleResourceIds.bcr_post_image);
            if (thumb != null && item != null) {
                thumb.setImageURI(item.post_img);
            }
            return convertView;
        }
    }

    @Override
    protected void bindItem(final UserRecommend recommend, final int position, final ItemViewHolder holder) {
        if (holder == null) {
            return;
        }

        // Converted to UserInfo so the follow helper and the text fields read one user model.
        final UserInfo user = recommend.toUserInfo();
        if (holder.avatarView != null) {
            holder.avatarView.setImageURI(user.avatarUrl);
        }

        // The helper drives the button; this listener only builds an analytics event when a follow
        // is turned on, with a 1-based rank (position 0 is sent as "1") and a "sign_up" or
        // "search" label by mode.
        FollowClickHelper.bindFollowButton(holder.followButton, holder.followText, user, new FollowClickHelper.FollowActionListener() {
            @Override
            public void onFollowChanged(UserInfo user, boolean follow) {
                if (follow) {
                    Integer index = position + 1;
                    if (signUpMode) new RecommendFollowerEvent("follow", "sign_up", index.toString(), recommend.source);
                    else new RecommendFollowerEvent("follow", "search", index.toString(), recommend.source);
                }
            }

            @Override
            public void onRetryClick() {
                // A retry simulates a tap on the follow button so the helper's click handling runs
                // again.
                holder.followButton.performClick();
            }
        });

        if (holder.titleView != null) {
            holder.titleView.setText(user.displayName);
        }
        if (holder.subtitleView != null) {
            holder.subtitleView.setText(user.uniqueId);
            // The id line is hidden when empty so the row has no blank line.
            holder.subtitleView.setVisibility(StringUtils2.isEmpty(user.uniqueId) ? View.GONE : View.VISIBLE);
        }
        if (holder.followerCountView != null && user.followerCount != null) {
            // Grouped with US separators, e.g. 12345 shows as "12,345"; the text is left as it was
            // when the count is null.
            holder.followerCountView.setText(String.format(Locale.US, "%,d", user.followerCount));
        }
        if (holder.sourceView != null) {
            String desc = recommend.getSourceDescription();
            holder.sourceView.setText(desc);
            holder.sourceView.setVisibility(StringUtils2.isEmpty(desc) ? View.GONE : View.VISIBLE);
        }
        if (holder.postsGrid != null) {
            // A new thumbnail adapter on every bind means a recycled row never shows the previous
            // user's posts.
            final PostThumbAdapter thumbAdapter = new PostThumbAdapter(activity);
            if (recommend.post != null) {
                thumbAdapter.addAll(recommend.post);
            }
            holder.postsGrid.setAdapter(thumbAdapter);
            holder.postsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    UserRecommend.Post post = thumbAdapter.getItem(position);
                    if (post != null) {
                        Intents.openPostDetail(activity, Defaults.unboxLong(post.post_id), true, 0,"", "", "Recommend");
                    }
                }
            });
        }
    }

    @Override
    protected void onItemClick(UserRecommend recommend) {
        if (recommend == null) {
            return;
        }

        // A tap opens the profile only outside selection mode and sign-up mode and when an
        // activity is present; otherwise it does nothing.
        if (!isSelectionMode() && activity != null && !signUpMode) {
            Intents.openUserProfile(activity, Defaults.unboxLong(recommend.user_id), MeTabItem.MeListMode.Unknown);
        }
    }

    @Override
    protected void onItemLongClick(UserRecommend recommend) {
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    public void setCountListener(FollowCountListener l) {
        countListener = l;
    }

    public interface FollowCountListener {
        void onCountChanged(int count);
    }

    /**
     * Marks every loaded recommendation with this user id and refreshes once per match; the Long
     * field is unboxed for the comparison only after its null check.
     */
    public void updateFollowState(long user_id, boolean isFollow) {
        for (UserRecommend recommend : items) {
            if (recommend.user_id != null && recommend.user_id == user_id) {
                recommend.mIsFollowed = isFollow;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up each row view once; a field is null when the layout lacks that id, and most are
     * null-checked in bindItem.
     */
    static class ItemViewHolder extends SimpleViewHolder {
        ImageView avatarView;
        View followButton;
        TextView followText;
        TextView titleView;
        TextView subtitleView;
        TextView followerCountView;
        TextView sourceView;
        HorizontalGridView postsGrid;

        public ItemViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(BeautyCircleResourceIds.avatar_image);
            followButton = itemView.findViewById(BeautyCircleResourceIds.follow);
            followText = (TextView) itemView.findViewById(BeautyCircleResourceIds.follow_text);
            titleView = (TextView) itemView.findViewById(BeautyCircleResourceIds.title);
            subtitleView = (TextView) itemView.findViewById(BeautyCircleResourceIds.subtitle);
            followerCountView = (TextView) itemView.findViewById(BeautyCircleResourceIds.follow_count);
            sourceView = (TextView) itemView.findViewById(BeautyCircleResourceIds.bcr_source);
            postsGrid = (HorizontalGridView) itemView.findViewById(BeautyCircleResourceIds.bcr_posts);
        }
    }

    @Override
    protected ListResult<UserRecommend> loadPage(int offset, int pageSize, boolean forceRefresh) {
        // With no user id no request is made and the page is null.
        if (userId == null) {
            return null;
        }
        ListResult<UserRecommend> result = null;
        // The service source is "signup" or "search", spelled differently from the "sign_up"
        // analytics label.
        String source = signUpMode ? "signup" : "search";
        try {
            PromisedTask t = NetworkUser.listRecommendedUsers(source, userId, offset, pageSize, false);
            PromisedTask<NetworkUser.RecommandUserResult, Void, ListResult<UserRecommend>> task = new PromisedTask<NetworkUser.RecommandUserResult, Void, ListResult<UserRecommend>>() {
                @Override
                protected ListResult<UserRecommend> run(NetworkUser.RecommandUserResult response) {
                    if (response == null) {
                        // A null response gives an empty result rather than null.
                        return new ListResult<>();
                    } else {
                        ListResult<UserRecommend> result = response.toListResult();
                        // Drop users that are already followed
                        if (result.results != null) {
                            // Items are removed from a copy so the list being iterated is not
                            // changed mid-loop, which would throw ConcurrentModificationException.
                            ArrayList<UserRecommend> src = new ArrayList<UserRecommend>(result.results);
                            for (UserRecommend i: result.results) {
                                // Users in FollowSuggestionAdapter's followed set are dropped,
                                // e.g. 5 results with 2 already followed leave 3.
                                if (FollowSuggestionAdapter.getFollowedUserIds().contains(i.user_id)) {
                                    src.remove(i);
                                }
                            }
                            result.results = src;
                        }
                        return result;
                    }
                }
            };
            // The filter task is chained onto the network task and its output is read with get.
            t.then(task);
            result = task.get();
        } catch (Exception ex) {
            Log.e(PfUserRecommendListAdapter.class.getSimpleName(), "", ex);
        }
        return result;
    }
}
