/*
 * Shows a paged, scrolling list of users of one kind, fixed at construction: followers or
 * followings of an owner, circle followers, search hits, event users, reminder users,
 * type-filtered users, weekly stars or social friends. The base class calls loadPage, which picks
 * a loader by list type; each loader chains a network call into a PromisedTask, returns what
 * task.get() yields, and logs any exception and returns null. Some lists page by offset and others
 * by a server sequence token kept in nextSeq. onBindItem fills an ItemViewHolder per row, and the
 * static followStates map, shared by every instance, can replace the follow flag of bound users.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.clflurry.StarOfTheWeek;
import com.torletro.beautycircle.controller.clflurry.ProfileEvent;
import com.torletro.beautycircle.controller.clflurry.RecommendFollowerEvent;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.model.network.NetworkEvent;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FollowClickHelper;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Use for paging user list data
 */
public class PfUserListAdapter extends PfPagingArrayAdapter<UserInfo, PfUserListAdapter.ItemViewHolder> {
    private static final String TAG = "PfUserListAdapter";
    protected Activity activity;
    protected FollowClickHelper.FollowActionListener listener;
    /**
     * Chosen once in the constructor. It decides the cache key, which loader loadPage calls, and
     * which binding branch onBindItem takes.
     */
    private NetworkUser.UserListType listType;
    /**
     * User whose follower, following or circle-follower list is loaded. It is part of the cache
     * key for those types.
     */
    protected long ownerId;
    /**
     * Id of the circle, event or reminder whose users are listed. It is used by the circle, event
     * and notify loaders and in their cache keys.
     */
    protected long subjectId;
    /**
     * Server paging token for the sequence-paged lists: followers, following, social friends and
     * weekly stars. Null asks for a first page. Task callbacks overwrite it after each page, and
     * loadPage clears it when loading from the beginning.
     */
    private String nextSeq;
    /**
     * Only read for SEARCH lists. While it is null, loadSearchResults returns null without a
     * request.
     */
    private String searchKeyword;

    public PfUserListAdapter(
            Activity activity,
            ViewGroup emptyView,
            int layoutId,
            long ownerId,
            long subjectId,
            NetworkUser.UserListType type,
            PostActionListener postActionListener,
            FollowClickHelper.FollowActionListener followActionListener) {

        super(activity, emptyView,
                layoutId, 20, null, postActionListener, true);
        this.activity = activity;
        this.ownerId = ownerId;
        this.subjectId = subjectId;
        this.listener = followActionListener;
        this.listType = type;
        // Each key holds the signed-in user id, so keys differ per account; it adds ownerId and/or
        // subjectId when they pick the list. Example: FOLLOWER, owner 42, user 7 gives "<class
        // name>_FOLLOWER_42_7". SEARCH has no case here; its key is set by setSearchKeyword.
        switch (type) {
            case FOLLOWER:
            case FOLLOWING:
                setCacheKey(PfUserListAdapter.class.getName() + "_" + listType + "_" + ownerId + "_" + AccountManager.getUserId());
                break;
            case CIRCLE_FOLLOWER:
                setCacheKey(PfUserListAdapter.class.getName() + "_" + listType + "_" + ownerId + "_" + AccountManager.getUserId() + "_" + subjectId);
                break;
            case EVENT_SELECTED_USER:
            case NOTIFY_REFERENCE:
                setCacheKey(PfUserListAdapter.class.getName() + "_" + listType + "_" + AccountManager.getUserId() + "_" + subjectId);
                break;
            case BRAND:
            case CELEBRITIES:
            case WEEKLY_STARS:
            case EDITORIAL:
            case FACEBOOK_FRIEND:
                setCacheKey(PfUserListAdapter.class.getName() + "_" + listType + "_" + AccountManager.getUserId());
                break;
        }
    }

    /**
     * Builds the subtitle of a search row by joining unique id, follower-count text and post-count
     * text with a separator. Parts that are empty, or whose count is null, are left out.
     */
    private void bindSearchItem(UserInfo item, ItemViewHolder viewHolder) {
        viewHolder.nameText.setText(item.displayName);
        viewHolder.avatarImage.setImageURI(item.avatarUrl);
        BcTools.loadImage(viewHolder.crownImage, item.userType);
        String strDesciptionSeparator = activity.getResources().getString(R.string.bc_search_suggestion_desciption_separator);
        String lastDesciption = item.uniqueId;
        String followerDesciption = "";
        if (item.followerCount != null) {
            followerDesciption = activity.getResources().getQuantityString(R.plurals.bc_search_suggestion_desciption_user_follower_count, item.followerCount, item.followerCount);
        }
        String postDesciption = "";
        if (item.postCount != null) {
            postDesciption = activity.getResources().getQuantityString(R.plurals.bc_search_suggestion_desciption_post_count, item.postCount, item.postCount);
        }
        // With a unique id the text starts with it and the follower text follows after a
        // separator. Without one it starts with the follower text itself, so no separator leads.
        // Example: id "amy", 5 followers, 3 posts gives id, sep, follower text, sep, post text.
        StringBuilder desciption = TextUtils.isEmpty(lastDesciption) ? new StringBuilder(followerDesciption) : new StringBuilder(Defaults.stringOrEmpty(lastDesciption));
        if (TextUtils.isEmpty(lastDesciption)) {
            // For user's first desciption is follower there no need show separator
        } else {
            if (!followerDesciption.isEmpty()) {
                desciption.append(strDesciptionSeparator).append(followerDesciption);
            }
        }
        // A separator goes before the post text only when something already precedes it. With no
        // id and a null follower count, the subtitle is just the post text.
        if (desciption.length() > 0) {
            if (!postDesciption.isEmpty()) {
                desciption.append(strDesciptionSeparator);
            }
        }
        desciption.append(postDesciption);
        viewHolder.subtitleText.setText(desciption);
    }

    /**
     * Offset-paged circle followers. onError sends nonzero codes to the activity's handleError, so
     * the activity must be a BaseActivity. Any thrown exception is logged and null is returned.
     */
    private ListResult<UserInfo> loadCircleFollowers(int offset, int pageSize) {
        try {
            PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>> task =
                    new PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>>() {
                        @Override
                        protected ListResult<UserInfo> run(ListResult<UserInfo> followerList) {
                            return processResult(followerList);
                        }
                        @Override
                        protected void onError(int errCode) {
                            super.onError(errCode);
                            if (errCode != 0) {
                                ((BaseActivity) activity).handleError(errCode);
                            }
                        }
                        protected ListResult<UserInfo> processResult(ListResult<UserInfo> followerList) {
                            return followerList;
                        }
                    };
            // The request result flows into task.run, and task.get() returns the list it produced.
            NetworkCircle.listCircleFollowers(this.subjectId, this.ownerId, AccountManager.getUserId(), offset, pageSize).then(task);
            return task.get();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return null;
    }

    /**
     * Offset-paged users of event subjectId. The result is limited to the given status values.
     */
    private ListResult<UserInfo> loadEventUsers(int offset, int pageSize, String[] status) {
        try {
            PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>> task =
                    new PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>>() {
                        @Override
                        protected ListResult<UserInfo> run(ListResult<UserInfo> followerList) {
                            return processResult(followerList);
                        }
                        @Override
                        protected void onError(int errCode) {
                            super.onError(errCode);
                            if (errCode != 0) {
                                ((BaseActivity) activity).handleError(errCode);
                            }
                        }
                        protected ListResult<UserInfo> processResult(ListResult<UserInfo> followerList) {
                            return followerList;
                        }
                    };
            NetworkEvent.listEventUsers(this.subjectId, AccountManager.getUserId(), status, offset, pageSize).then(task);
            return task.get();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return null;
    }

    /**
     * Sequence-paged and ignores offset: it sends the current nextSeq and stores the returned seq
     * for the next call.
     */
    private ListResult<UserInfo> loadFollowers(int pageSize) {
        try {
            PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>> task =
                    new PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>>() {
                        protected ListResult<UserInfo> processResult(ListResult<UserInfo> followerList) {
                            nextSeq = followerList.seq;
                            return followerList;
                        }
                        @Override
                        protected ListResult<UserInfo> run(ListResult<UserInfo> followerList) {
                            return processResult(followerList);
                        }
                        @Override
                        protected void onError(int errCode) {
                            super.onError(errCode);
                            // Unlike several other loaders, this one also skips error handling
                            // when activity is null.
                            if (errCode != 0 && activity != null) {
                                ((BaseActivity) activity).handleError(errCode);
                            }
                        }
                    };
            NetworkUser.listFollower(this.ownerId, AccountManager.getUserId(), this.nextSeq, pageSize).then(task);
            return task.get();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return null;
    }

    /**
     * Sequence-paged followings of type "User". The response wrapper is unpacked into a plain
     * ListResult carrying totalSize and results.
     */
    private ListResult<UserInfo> loadFollowing(int pageSize) {
        try {
            PromisedTask<NetworkUser.ListFollowingResult, Void, ListResult<UserInfo>> task =
                    new PromisedTask<NetworkUser.ListFollowingResult, Void, ListResult<UserInfo>>() {
                        @Override
                        protected void onError(int errCode) {
                            super.onError(errCode);
                            if (activity != null && errCode != 0) {
                                ((BaseActivity)activity).handleError(errCode);
                            }
                        }
                        @Override
                        protected ListResult<UserInfo> run(NetworkUser.ListFollowingResult input) {
                            // A missing response or missing users field yields null, so loadPage
                            // returns null for this page.
                            if (input == null || input.users == null) {
                                return null;
                            }
                            ListResult<UserInfo> result = new ListResult<>();
                            result.totalSize = input.users.totalSize;
                            result.results = input.users.results;
                            // When the server sends no seq, the string "null" is stored, not a
                            // Java null. The next request then sends that text rather than the
                            // null value loadPage sets for a fresh load.
                            nextSeq = input.users.seq == null ? "null" : input.users.seq;
                            return result;
                        }
                    };
            NetworkUser.listFollowing(this.ownerId, AccountManager.getUserId(), "User", this.nextSeq, pageSize).then(task);
            return task.get();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Lists friends of the signed-in user for the given social type, paged by nextSeq. With no
     * signed-in user it returns null without a request.
     */
    private ListResult<UserInfo> loadFacebookFriends(String socialType, int limit) {
        Long uid = AccountManager.getUserId();
        if (uid == null) {
            return null;
        }
        try {
            PromisedTask task = new PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>>() {
                protected ListResult<UserInfo> processResult(ListResult<UserInfo> result) {
                    nextSeq = result.seq; // update for next offset
                    return result;
                }
                @Override
                protected ListResult<UserInfo> run(ListResult<UserInfo> result) {
                    return processResult(result);
                }
                @Override
                protected void onError(int errCode) {
                    super.onError(errCode);
                    if (errCode != 0) {
                        ((BaseActivity)activity).handleError(errCode);
                    }
                }
            };
            NetworkUser.listFriends(uid, socialType, nextSeq, limit).then(task);
            // The task is declared raw, so its result needs the cast.
            return (ListResult<UserInfo>) task.get();

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Offset-paged users for reminder subjectId. It returns null at once when nobody is signed in.
     */
    private ListResult<UserInfo> loadNotifyReferences(int offset, int pageSize) {
        Long uid = AccountManager.getUserId();
        if (uid == null) {
            return null;
        }
        try {
            PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>> task =
                    new PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>>() {
                        protected ListResult<UserInfo> processResult(ListResult<UserInfo> input) {
                            return input;
                        }
                        @Override
                        protected ListResult<UserInfo> run(ListResult<UserInfo> input) {
                            return processResult(input);
                        }
                        @Override
                        protected void onError(int errCode) {
                            super.onError(errCode);
                            if (errCode != 0) {
                                ((BaseActivity) activity).handleError(errCode);
                            }
                        }
                    };
            LiveReminderService.listUsers(this.subjectId, uid, offset, pageSize).then(task);
            return task.get();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Searches users by searchKeyword. loadPage passes its offset as the page argument.
     */
    private ListResult<UserInfo> loadSearchResults(int page, int pageSize) {
        try {
            if (searchKeyword != null) {
                PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>> taskUserInfo = new PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>>() {
                    protected ListResult<UserInfo> processResult(ListResult<UserInfo> input) {
                        return input;
                    }
                    @Override
                    protected ListResult<UserInfo> run(ListResult<UserInfo> input) {
                        return processResult(input);
                    }
                    @Override
                    protected void onError(int errCode) {
                        super.onError(errCode);
                        if (errCode != 0) {
                            ((BaseActivity) activity).handleError(errCode);
                        }
                    }
                };
                NetworkSearch.searchUsers(searchKeyword, AccountManager.getUserId(), page, pageSize, false).then(taskUserInfo);
                return taskUserInfo.get();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Builds a user-type filter per list type: CELEBRITIES uses "Expert", BRAND "Brand", EDITORIAL
     * "Publisher". WEEKLY_STARS uses nextSeq paging instead, and any other type returns null.
     */
    private ListResult<UserInfo> loadListByType(int offset, int pageSize, NetworkUser.UserListType userListType) {
        try {
            PromisedTask taskUserInfo = null;
            ArrayList<String> userTypes = new ArrayList<>();
            if (userListType == NetworkUser.UserListType.CELEBRITIES) {
                // Expert = celebrity
                userTypes.add("Expert");
                taskUserInfo = NetworkUser.listUsersByType(AccountManager.getUserId(), offset, pageSize, userTypes);
            } else if (userListType == NetworkUser.UserListType.WEEKLY_STARS) {
                taskUserInfo = NetworkUser.listWeeklyStars(AccountManager.getUserId(), nextSeq, pageSize);
                // This sequence-updating task and the result task below are both chained onto the
                // same source task.
                taskUserInfo.then(new PromisedTask<ListResult<UserInfo>, Void, ListResult<UserInfo>>() {
                    protected ListResult<UserInfo> processResult(ListResult<UserInfo> result) {
                        nextSeq = result.seq; // update for next offset
                        return result;
                    }
                    @Override
                    protected ListResult<UserInfo> run(ListResult<UserInfo> result) {
                        return processResult(result);
                    }
                });
            } else if (userListType == NetworkUser.UserListType.BRAND) {
                userTypes.add("Brand");
                taskUserInfo = NetworkUser.listUsersByType(AccountManager.getUserId(), offset, pageSize, userTypes);
            } else if (userListType == NetworkUser.UserListType.EDITORIAL) {
                userTypes.add("Publisher");
                taskUserInfo = NetworkUser.listUsersByType(AccountManager.getUserId(), offset, pageSize, userTypes);
            } else {
                return null;
            }
            // The returned list comes from the result task built by createResultTask, not from the
            // source task.
            PromisedTask taskResult = createResultTask(activity);
            taskUserInfo.then(taskResult);

            return (ListResult<UserInfo>) taskResult.get();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Rows are laid out in one linear list.
        return new LinearLayoutManager(context);
    }

    @Override
    protected void onBindItem(final UserInfo userInfo, final int position, ItemViewHolder viewHolder) {
        if (userInfo == null) {
            return;
        }
        if (listType == NetworkUser.UserListType.SEARCH) {
            bindSearchItem(userInfo, viewHolder);
            return;
        }
        final View celebrityInfo = viewHolder.celebrityInfo;
        final View avatarFrame = viewHolder.avatarFrame;
        if (viewHolder.avatarImage != null) {
            viewHolder.avatarImage.setImageURI(userInfo.avatarUrl);
        }
        final ImageView crownImage = viewHolder.crownImage;
        BcTools.loadImage(crownImage, userInfo.userType);
        final View followButton = viewHolder.followButton;
        final TextView followText = viewHolder.followText;
        // An entry in the shared followStates map wins over the isFollowed value that came with
        // the page.
        if (followStates.indexOfKey(userInfo.id) >= 0) {
            userInfo.isFollowed = followStates.get(userInfo.id);
        }
        // Rows of the type-filtered lists. Follow changes here redraw the list and log a
        // weekly-star event; they are not passed to the constructor's listener.
        if (listType == NetworkUser.UserListType.CELEBRITIES
                || listType == NetworkUser.UserListType.WEEKLY_STARS
                || listType == NetworkUser.UserListType.BRAND
                || listType == NetworkUser.UserListType.EDITORIAL) {

            FollowClickHelper.bindFollowButton(followButton, followText, userInfo, new FollowClickHelper.FollowActionListener() {
                @Override
                public void onFollowClick() {
                    followButton.performClick();
                }

                @Override
                public void onFollowStateChanged(UserInfo userInfo, boolean isFollowed) {
                    notifyListChanged();
                    if (NetworkUser.UserListType.WEEKLY_STARS == listType) {
                        new StarOfTheWeek("click_follow");
                    }
                }
            });


            final TextView titleText = viewHolder.titleText;
            if (titleText != null) {
                titleText.setText(userInfo.displayName);
            }

            final TextView descriptionText = viewHolder.descriptionText;
            if (descriptionText != null) {
                descriptionText.setText(userInfo.description);
            }

            final TextView followCountText = viewHolder.followCountText;
            if (followCountText != null) {
                if (userInfo.followerCount != null) {
                    // US grouping formats 12345 as "12,345". A null count leaves whatever text the
                    // recycled view already showed.
                    followCountText.setText(String.format(Locale.US, "%,d", userInfo.followerCount));
                }
            }
        } else {
            // Rows of all other lists forward both callbacks to the constructor's listener when
            // one was given.
            FollowClickHelper.bindFollowButton(followButton, followText, userInfo,
                    new FollowClickHelper.FollowActionListener() {
                        @Override
                        public void onFollowClick() {
                            if (listener != null) {
                                listener.onFollowClick();
                            }
                        }

                        @Override
                        public void onFollowStateChanged(UserInfo userInfo, boolean isFollowed) {
                            if (listener != null) {
                                listener.onFollowStateChanged(userInfo, isFollowed);
                            }

                            // position is captured when the row is bound, so a row at position 0
                            // reports rank "1".
                            Integer rank = position + 1;
                            if (NetworkUser.UserListType.NOTIFY_REFERENCE == listType) {
                                new RecommendFollowerEvent("follow", "notification_you", rank.toString(), null);
                            }

                            if (listType == NetworkUser.UserListType.FACEBOOK_FRIEND) {
                                new RecommendFollowerEvent("follow", "invite_friends", rank.toString(), null);
                            }

                        }
                    });
            final TextView nameText = viewHolder.nameText;
            if (nameText != null) {
                // A null name is cleared to "" so a recycled row does not keep a previous user's
                // name.
                if (userInfo.displayName != null) {
                    nameText.setText(userInfo.displayName);
                } else {
                    nameText.setText("");
                }
            }
            View userItemView = viewHolder.userItemView;
            if (userItemView != null) {
                // The visible flag is set through setUserVisible, and GONE collapses the row
                // entirely.
                if (userInfo.visible) {
                    userItemView.setVisibility(View.VISIBLE);
                } else {
                    userItemView.setVisibility(View.GONE);
                }
            }
        }
        // Weekly-star styling. Positions 0 to 2 get the highlight background, a shown avatar frame
        // and crown icons one to three, replacing the crown loaded above. Later rows get a white
        // background, a hidden frame and no crown. It assumes avatarFrame exists whenever
        // celebrityInfo does.
        if (listType == NetworkUser.UserListType.WEEKLY_STARS && celebrityInfo != null) {
            int color;
            if (position < 3) {
                color = ContextCompat.getColor(context, R.color.bc_weekly_stars_top3_bg);
                avatarFrame.setVisibility(View.VISIBLE);
            } else {
                color = ContextCompat.getColor(context, R.color.bc_color_white);
                avatarFrame.setVisibility(View.GONE);
            }
            if (position == 0) {
                crownImage.setVisibility(View.VISIBLE);
                crownImage.setImageResource(R.drawable.bc_user_ico_weekly_no1);
            } else if (position == 1) {
                crownImage.setVisibility(View.VISIBLE);
                crownImage.setImageResource(R.drawable.bc_user_ico_weekly_no2);
            } else if (position == 2) {
                crownImage.setVisibility(View.VISIBLE);
                crownImage.setImageResource(R.drawable.bc_user_ico_weekly_no3);
            } else {
                crownImage.setVisibility(View.GONE);
            }
            celebrityInfo.setBackgroundColor(color);
        }
    }

    @Override
    protected void onItemSelected(UserInfo item) {

    }

    @Override
    protected void onItemClick(UserInfo item) {
        // Clicks are ignored while a page is loading, for null items, or without an activity.
        if (item == null || isLoading() || activity == null) {
            return;
        }

        if (NetworkUser.UserListType.WEEKLY_STARS == listType) {
            new StarOfTheWeek("click_user");
        }

        // Each click records the same profile source string before opening the profile, whatever
        // the list type.
        ProfileEvent.setSource("brand_page_all");
        Intents.openUserProfile(activity, item.id, MeTabItem.MeListMode.Unknown);
    }

    @Override
    protected ListResult<UserInfo> loadPage(int offset, int pageSize, boolean loadFromBegin) {
        ListResult<UserInfo> result = null;
        if (listType == null) {
            return null;
        }
        // A fresh load drops the token so sequence-paged loaders start over.
        if (loadFromBegin) {
            this.nextSeq = null;
        }

        switch (listType) {
            case FOLLOWER:
                result = loadFollowers(pageSize);
                break;
            case FOLLOWING:
                result = loadFollowing(pageSize);
                break;
            case CIRCLE_FOLLOWER:
                result = loadCircleFollowers(offset, pageSize);
                break;
            case SEARCH:
                result = loadSearchResults(offset, pageSize);
                break;
            case EVENT_SELECTED_USER:
                // Event lists show only users in either of these two states.
                result = loadEventUsers(offset, pageSize, new String[]{"Selected", "Redeemed"});
                break;
            case NOTIFY_REFERENCE:
                result = loadNotifyReferences(offset, pageSize);
                break;
            case BRAND:
            case CELEBRITIES:
            case WEEKLY_STARS:
            case EDITORIAL:
                result = loadListByType(offset, pageSize, listType);
                break;
            case FACEBOOK_FRIEND:
                result = loadFacebookFriends("Facebook", pageSize);
                break;
        }
        // sync follow states.
        if (result != null && result.results != null) {
            // Only users that already have a non-null entry in followStates are updated, with the
            // server's isFollowed value. Users not in the map are never added.
            for (final UserInfo user : result.results) {
                if (followStates.get(user.id) != null) {
                    followStates.put(user.id, user.isFollowed);
                }
            }
        }
        return result;
    }

    /**
     * Looks up every row view once. An id missing from the layout leaves its field null, which
     * onBindItem checks for several of them.
     */
    static class ItemViewHolder extends SimpleViewHolder {
        TextView nameText;
        ImageView avatarImage;
        ImageView crownImage;
        TextView subtitleText;
        View celebrityInfo;
        View avatarFrame;
        View followButton;
        TextView followText;

        TextView titleText;
        TextView descriptionText;
        TextView followCountText;
        View userItemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.display_name);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image);
            crownImage = (ImageView) itemView.findViewById(R.id.avatar_crown);
            subtitleText = (TextView) itemView.findViewById(R.id.display_description);
            celebrityInfo = itemView.findViewById(R.id.celebrity_info);
            avatarFrame = itemView.findViewById(R.id.avatar_frame);
            followButton = itemView.findViewById(R.id.follow);
            followText = (TextView) itemView.findViewById(R.id.follow_text);
            titleText = (TextView) itemView.findViewById(R.id.title);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            followCountText = (TextView) itemView.findViewById(R.id.follow_count);
            userItemView = itemView.findViewById(R.id.userItem);
        }

    }

    /**
     * Must be called before a SEARCH list loads, since it supplies the query and a keyword-based
     * cache key. For other list types it only stores the keyword.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        if (listType == NetworkUser.UserListType.SEARCH) {
            setCacheKey(PfUserListAdapter.class.getName() + "_" + listType + "_" + searchKeyword);
        }
    }

    /**
     * Returns true when a loaded user with that id was found. The new visibility is applied when
     * the rows are bound again after notifyListChanged.
     */
    public boolean setUserVisible(long userId, boolean visible) {
        UserInfo userInfo = findUserById(userId);
        if (userInfo != null) {
            userInfo.visible = visible;
            notifyListChanged();
            return true;
        }

        return false;
    }

    /**
     * Linear scan over the loaded items, skipping null entries. It returns the first match, or
     * null when none match or nothing is loaded.
     */
    public UserInfo findUserById(long userId) {
        ArrayList<UserInfo> userInfoList = getAll();
        if (userInfoList == null) {
            return null;
        }
        for (UserInfo userInfo : userInfoList) {
            if (userInfo != null && userInfo.id == userId) {
                return userInfo;
            }
        }
        return null;
    }

    /**
     * Static, so one map keyed by user id is shared by every adapter instance. onBindItem reads it
     * and loadPage refreshes existing entries.
     */
    public final static LongSparseArray<Boolean> followStates = new LongSparseArray<>();
}
