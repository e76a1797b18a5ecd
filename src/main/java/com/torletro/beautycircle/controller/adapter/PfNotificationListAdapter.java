/*
 * Shows the signed-in user's notification feed as a vertical list and turns each notification's
 * type string into a row layout and a tap destination. loadNotifications builds a list request
 * from the filter type and a time-UUID paging cursor. It takes the page from the database cache or
 * the network, then queries follow relations for user-referencing entries and stores them in
 * relationCache, which bindFollowButton reads when rows are bound. bindViewHolder fills the
 * avatar, message and time, then hands off to a per-type bind method that shows its own parts and
 * hides the rest, since row views are reused. processModel forwards a row's model to
 * openNotificationTarget, which opens screens through the Intents helpers.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.FreeSampleActivity;
import com.torletro.beautycircle.controller.clflurry.LiveVideoEvent;
import com.torletro.beautycircle.controller.clflurry.NodeClickEvent;
import com.torletro.beautycircle.controller.clflurry.UpgradeClickEvent;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.NotificationList;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.UserRelation;
import com.torletro.beautycircle.model.network.ApiService;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.model.network.NetworkNotification;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.AudienceRoutes;
import com.torletro.beautycircle.utility.FollowClickHelper;
import com.torletro.beautycircle.utility.DateFormatUtils;
import com.torletro.beautycircle.view.widgetpool.common.CircleList;
import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.database.CacheStore;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;
import com.pf.common.utility.TextFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import w.PfImageView;

public class PfNotificationListAdapter extends PfNotificationBaseAdapter {

    /**
     * Sent as the "type" parameter of every list request and passed to the listener with each
     * page; changing it through setFilterType also clears paging.
     */
    private String filterType = "Friend";
    /**
     * Paging cursor: the createTimeUuid of the last item of the latest page fetched from the
     * network, sent as "timeOffset"; null asks for the first page, and reset clears it.
     */
    private String lastTimeUuid;
    /**
     * createTime of the first item of the latest page, reported through onPageLoaded; reset does
     * not clear it.
     */
    private Date lastCreateTime = null;
    /**
     * Follow relations keyed by user id, filled by loadNotifications and read by bindFollowButton;
     * entries are added or replaced, and this class never removes any.
     */
    private androidx.collection.LongSparseArray<UserRelation> relationCache = new androidx.collection.LongSparseArray<>();
    /**
     * Clock icon span built on the first bind that has a time, sized from that row's text size,
     * then reused for every later row.
     */
    private DynamicDrawableSpan timeIconSpan = null;
    /**
     * When true, list and relation requests are looked up in CacheStore before going to the
     * network; onLoadFinished turns it off after one load.
     */
    private boolean useDatabaseCache = false;

    /**
     * The listener must implement this; onPageLoaded gets the current filter and the newest create
     * time, or null when no time is known.
     */
    public interface NotificationListCallback extends PostActionListener {
        void onPageLoaded(String filter, Date lastTime);
    }

    @Override
    protected void processModel(Model data) {
        // The base class hands over a generic model; the cast assumes every item in this adapter
        // is a NotificationList.
        NotificationList item = (NotificationList)data;
        openNotificationTarget(item);
    }

    @Override
    protected void processNotification(Model data) {
        // Forwards to onNotificationChanged, which is empty here, so subclasses supply the
        // behavior.
        onNotificationChanged((NotificationList)data);
    }

    public PfNotificationListAdapter(
            Activity activity,
            ViewGroup emptyView,
            int defaultPageSize,
            NotificationListCallback callback
        ) {
        // The activity is checked only after the base constructor has received it.
        super(activity, emptyView, defaultPageSize, 20, null, callback, true);
        if (activity == null) {
            throw new NullPointerException("The first parameter cannot be null");
        }
    }

    /**
     * @return return true if the filter values are changed.
     */
    public boolean setFilterType(String type) {
        // Null or empty types are ignored and reported as no change.
        if (type == null || type.isEmpty()) {
            return false;
        }

        // Only a different type replaces the filter and resets paging; setting "Friend" while
        // "Friend" is current returns false and keeps the loaded pages.
        if (!filterType.equals(type)) {
            filterType = type;
            reset();
            return true;
        }

        return false;
    }

    /**
     * Despite the parameter name, the flag only makes the next load read from CacheStore; it stays
     * set until onLoadFinished clears it.
     */
    public void setUseDatabaseCache(boolean isRestoreInstance) {
        this.useDatabaseCache = isRestoreInstance;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    public void reset() {
        // The cursor is cleared before the base reset, so the next loadNotifications sends a null
        // timeOffset and starts again from the first page.
        lastTimeUuid = null;
        super.reset();
    }

    public Date getLastCreateTime() {
        return lastCreateTime;
    }

    public String getFilterType() {
        return filterType;
    }

    /**
     * Holds the views shared by every row type; any of them is null when the inflated layout lacks
     * that id, and bindViewHolder checks each before use.
     */
    static class ItemViewHolder extends SimpleViewHolder {
        View itemView;
        PfImageView avatarImage;
        TextView mainDescText;
        TextView timeText;

        public ItemViewHolder(View view) {
            super(view);

            itemView = view;
            avatarImage = (PfImageView)view.findViewById(R.id.bc_notification_avatar);
            mainDescText = (TextView)view.findViewById(R.id.bc_notification_main_desc);
            timeText = (TextView)view.findViewById(R.id.bc_notification_main_time);
        }
    }

    /**
     * Chooses a screen from notifyType. For grouped types, a groupNum above 1 opens a list keyed
     * by the notification's own id; otherwise the single item in refId opens. FollowUser with
     * groupNum 3 opens the notify-reference user list for data.id, while groupNum 1 opens the
     * sender's profile.
     */
    protected void openNotificationTarget(final NotificationList data) {
        if (data == null || data.notifyType == null) {
            return;
        }
        switch (data.notifyType) {
        // Comment
        case "CommentPost":
            // CommentPost goes straight to the comment page (openComment true); the other post
            // types open post detail.
            openPost(data.refId, true);
            break;
        case "ReplyToPostOwner":
        case "ReplyToCommentOwner":
            // openPostDetail puts refId in a different argument of openCommentPage than openPost
            // does.
            openPostDetail(data.refId);
            break;

        // Follow
        case "FollowUser":
            if (TextFormatter.toLong(data.groupNum) > 1) {
                openNotifyReference(data.id);
            }
            else {
                openUserList(data.senderId);
            }
            break;
        case "FollowCircle":
            openCircle(data.refId);
            break;

        // Join
        case "JoinBCFromFB":
        case "JoinBCFromWeibo":
            openUserList(data.senderId);
            break;

        case "AddPost":
            if (TextFormatter.toLong(data.groupNum) > 1) {
                openNewPosts(data.id);
            }
            else {
                openPost(data.refId, false);
            }
            break;
        case "CreateCircle":
            if (TextFormatter.toLong(data.groupNum) > 1) {
                openNewCircles(data.id);
            }
            else {
                openCircle(data.refId);
            }
            break;
        case "LikePost":
            openPost(data.refId, false);
            break;
        case "CircleInPost":
            openPost(data.refId, false);
            break;
        case "FriendLikePost":
            if (TextFormatter.toLong(data.groupNum) > 1) {
                openLikedPosts(data.id);
            }
            else {
                openPost(data.refId, false);
            }
            break;
        case "FriendFollowCircle":
            if (TextFormatter.toLong(data.groupNum) > 1) {
                openFollowedCircles(data.id);
            }
            else {
                openCircle(data.refId);
            }
            break;
        case "FreeSample":
            openEvent(data.refId, null);
            break;
        case "Consultation":
            openEvent(data.refId, FreeSampleActivity.EventAction.RESULT.getValue());
            break;
        case "StarOfWeek":
            // Ignores the notification's ids and opens the weekly stars list.
            Intents.openUserList(activity, NetworkUser.UserListType.WEEKLY_STARS, null, null);
            break;
        case "LiveStart":
            // The source is set before the room opens so the live-video event is attributed to
            // Notification.
            LiveVideoEvent.setSources("Notification");
            AudienceRoutes.openLiveRoom(activity, TextFormatter.toLong(data.refId));
            break;
        case "AddProductReview":
            openPost(data.refId, false);
            break;
        default:
            // A type this code does not know sends the user to the app's store page and records an
            // upgrade click; bindUpdateLayout shows the need-update text on such rows.
            PackageUtils.openStorePage(activity, AppContext.get().getPackageName(), "BeautyCircle", "upgrade");
            new UpgradeClickEvent(PackageUtils.buildMarketUrl(AppContext.get().getPackageName(), "BeautyCircle", "upgrade"));
            Log.d("Unknown notifyType: ", data.notifyType);
            break;
        }
    }

    @Override
    protected void bindViewHolder(final NotificationList data, int position, ItemViewHolder holder) {
        // Rows with no notifyType return before any view is touched.
        if (data == null || data.notifyType == null) {
            return;
        }

        holder.itemView.setTag(data);

        if (holder.avatarImage != null) {
            // A null avatarUrl passes a null Uri, which clears the image. Tapping the avatar opens
            // the sender's profile.
            holder.avatarImage.setImageURI((data.avatarUrl != null) ? Uri.parse(data.avatarUrl) : null);
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserList(data.senderId);
                }
            });
        }
        if (holder.mainDescText != null) {
            // msg is rendered as HTML; a null msg shows empty text.
            holder.mainDescText.setText((data.msg != null) ? StringUtils2.fromHtml(data.msg) : "");
        }
        if (holder.timeText != null && data.createTime != null) {
            // The icon is 0.8 of the first bound time text size; a 20px text size gives a 16px
            // icon.
            if (timeIconSpan == null) {
                final int size = (int)(holder.timeText.getTextSize() * 0.8);
                timeIconSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                    @Override
                    public Drawable getDrawable() {
                        final Drawable clockIcon = ResUtils.getDrawableStrict(R.drawable.bc_issue_comment_time);
                        clockIcon.setBounds(0, 0, size, size);
                        return clockIcon;
                    }
                };
            }

            // The first of the two leading spaces is covered by the clock span (range 0 to 1), and
            // the second leaves a gap before the time-ago text.
            SpannableString str = new SpannableString("  " + DateFormatUtils.formatTimeAgo(data.createTime));
            str.setSpan(timeIconSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.timeText.setText(str);
        }

        // The type lists match openNotificationTarget. Each bind method sets the right image,
        // bottom image strip, divider and comment text, so a recycled row keeps nothing from its
        // previous type.
        switch (data.notifyType) {
        case "CommentPost":
        case "ReplyToPostOwner":
        case "ReplyToCommentOwner":
            bindReplyLayout(data, holder.itemView);
            break;
        case "FollowUser":
            bindFollowLayout(data, holder.itemView);
            break;
        case "FollowCircle":
            bindCircleLayout(data, holder.itemView);
            break;
        case "JoinBCFromFB":
        case "JoinBCFromWeibo":
        case "FreeSample":
        case "Consultation":
            bindPlainLayout(data, holder.itemView);
            break;
        case "AddPost":
        case "FriendLikePost":
        case "AddProductReview":
            bindBottomImagesLayout(data, holder.itemView);
            break;
        case "CreateCircle":
        case "FriendFollowCircle":
            bindSquareImagesLayout(data, holder.itemView);
            break;
        case "LikePost":
        case "CircleInPost":
            bindLikeLayout(data, holder.itemView);
            break;
        case "StarOfWeek":
            bindStarLayout(data, holder.itemView);
            break;
        case "LiveStart":
            bindMessageLayout(data, holder.itemView);
            break;
        default:
            bindUpdateLayout(holder.itemView);
            break;
        }
    }

    /**
     * Shows the first attachment image on the right, plus the divider and the first comment.
     * Tapping the image opens post detail for CommentPost (openComment false), not the comment
     * page that a tap on the row opens.
     */
    private void bindReplyLayout(final NotificationList data, View itemView) {
        final Uri rightImageUri = getFirstImageUri(data);
        applyRightImage(itemView, true, false, rightImageUri, null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refId is read with its own null guard before the type check returns early.
                final Long refId = (data != null) ? data.refId : null;
                if (data == null || data.notifyType == null) {
                    return;
                }
                switch (data.notifyType) {
                // Comment
                case "CommentPost":
                    openPost(refId, false);
                    break;
                case "ReplyToPostOwner":
                case "ReplyToCommentOwner":
                    openPostDetail(refId);
                    break;
                default:
                    break;
                }
            }
        });

        // Only reply rows show the divider; every other layout hides it.
        View diviView = itemView.findViewById(R.id.bc_notification_divi);
        if (diviView != null) {
            diviView.setVisibility(View.VISIBLE);
        }

        TextView commentView = (TextView)itemView.findViewById(R.id.bc_notification_comment_desc);
        if (commentView != null) {
            commentView.setVisibility(View.VISIBLE);
            // Only the first comment is shown. An empty list clears the text.
            if (data.comments != null && !data.comments.isEmpty()) {
                commentView.setText(data.comments.get(0));
            } else {
                commentView.setText("");
            }
        }

        hideBottomImage(itemView);
    }

    /**
     * applyRightImage hides the follow button on its way out, so bindFollowButton must run after
     * it to show the button again from the cached relation.
     */
    private void bindFollowLayout(final NotificationList data, View itemView) {
        applyRightImage(itemView, false, false, null, null, null, null);
        bindFollowButton(itemView, data);
        hideBottomImage(itemView);
        hideDivider(itemView);
        hideCommentDesc(itemView);
    }

    private void bindCircleLayout(final NotificationList data, View itemView) {
        // With hasMask true, applyRightImage loads the first circle icon through
        // CircleList.loadImage with the first circle name and shows the round mask. Tapping opens
        // the circle in refId.
        applyRightImage(itemView, true, true, null, getFirstCircleIcon(data), getFirstCircleName(data), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    openCircle(data.refId);
                }
            }
        });

        hideBottomImage(itemView);
        hideDivider(itemView);
        hideCommentDesc(itemView);
    }

    private void bindPlainLayout(final NotificationList data, View itemView) {
        // Text-only row: the right image, bottom strip, divider and comment are all hidden.
        applyRightImage(itemView, false, false, null, null, null, null);
        hideBottomImage(itemView);
        hideDivider(itemView);
        hideCommentDesc(itemView);
    }

    private void bindBottomImagesLayout(NotificationList data, View itemView) {
        // hasMask false gives square masks over the strip images, which come from the post
        // attachments.
        applyRightImage(itemView, false, false, null, null, null, null);

        LinearLayout layout = (LinearLayout)itemView.findViewById(R.id.bc_notification_bottom_image);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            bindBottomImages(data, layout, false);
        }

        hideDivider(itemView);
        hideCommentDesc(itemView);
    }

    private void bindSquareImagesLayout(NotificationList data, View itemView) {
        // hasMask true shows the round masks over the strip images, which come from the circle
        // icons.
        applyRightImage(itemView, false, false, null, null, null, null);

        LinearLayout layout = (LinearLayout)itemView.findViewById(R.id.bc_notification_bottom_image);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            bindBottomImages(data, layout, true);
        }

        hideDivider(itemView);
        hideCommentDesc(itemView);
    }

    private void bindLikeLayout(final NotificationList data, View itemView) {
        // Shows the first attachment image on the right; tapping it opens post detail for refId.
        final Uri rightImageUri = getFirstImageUri(data);
        applyRightImage(itemView, true, false, rightImageUri, null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Long refId = (data != null) ? data.refId : null;
                openPost(refId, false);
            }
        });

        hideBottomImage(itemView);
        hideDivider(itemView);
        hideCommentDesc(itemView);
    }

    private void bindStarLayout(NotificationList data, View itemView) {
        // applyRightImage makes the image visible with MATRIX scaling and no content. The badge
        // and CENTER_INSIDE must be set after that call, or they would be overwritten.
        applyRightImage(itemView, true, false, null, null, null, null);

        final PfImageView rightImage = (PfImageView)itemView.findViewById(R.id.bc_notification_right_image);
        if (rightImage != null) {
            rightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rightImage.setImageResource(R.drawable.bc_ico_badge_star_l);
        }

        hideBottomImage(itemView);
        hideDivider(itemView);
        hideCommentDesc(itemView);
    }

    private void bindMessageLayout(NotificationList data, View itemView) {
        applyRightImage(itemView, false, false, null, null, null, null);

        final TextView mainDesc = (TextView)itemView.findViewById(R.id.bc_notification_main_desc);
        if (mainDesc != null && activity != null) {
            // Sets the main text again from msg, replacing what bindViewHolder wrote, and only
            // when an activity is present.
            mainDesc.setText(StringUtils2.fromHtml(data.msg));
        }

        hideBottomImage(itemView);
        hideDivider(itemView);
        hideCommentDesc(itemView);
    }

    private void bindUpdateLayout(View itemView) {
        final TextView mainDesc = (TextView)itemView.findViewById(R.id.bc_notification_main_desc);
        if (mainDesc != null && activity != null) {
            // Replaces the server message with the local need-update text for types this code
            // cannot show.
            mainDesc.setText(activity.getResources().getString(R.string.need_update_description));
        }

        applyRightImage(itemView, false, false, null, null, null, null);
        hideDivider(itemView);
        hideBottomImage(itemView);
        hideCommentDesc(itemView);
    }

    /**
     * isVisible and hasMask pick one of three states. Visible with a mask loads circleUri and
     * circleName through CircleList and shows the round mask. Visible without a mask loads
     * imageUri and shows the square mask. Hidden clears the image and listener and hides both
     * masks. imageUri is ignored when hasMask is true, and the circle arguments when it is false.
     */
    private void applyRightImage(
            View itemView,
            boolean isVisible,
            boolean hasMask,
            Uri imageUri,
            Uri circleUri,
            String circleName,
            View.OnClickListener listener)
    {
        if (isVisible) {
            final PfImageView rightImage = (PfImageView)itemView.findViewById(R.id.bc_notification_right_image);
            if (rightImage != null) {
                rightImage.setVisibility(View.VISIBLE);
                // MATRIX is set again on every visible bind because bindStarLayout switches
                // recycled views to CENTER_INSIDE.
                rightImage.setScaleType(ImageView.ScaleType.MATRIX);
                if (hasMask) {
                    CircleList.loadImage(rightImage, circleUri, circleName);
                } else {
                    rightImage.setImageURI(imageUri);
                }
                // A null listener clears any click handler left by the row's previous use.
                rightImage.setOnClickListener(listener);
            }
        } else {
            hideRightImage(itemView);
        }

        View maskImage = itemView.findViewById(R.id.bc_notification_right_image_mask);
        if (maskImage != null) {
            // Round mask: shown only when the image is visible and masked.
            maskImage.setVisibility((isVisible && hasMask)? View.VISIBLE: View.GONE);
        }

        View squareMaskImage = itemView.findViewById(R.id.bc_notification_right_image_square_mask);
        if (squareMaskImage != null) {
            // Square mask: shown only when the image is visible and not masked.
            squareMaskImage.setVisibility((!isVisible || hasMask)? View.GONE: View.VISIBLE);
        }

        // Passing null data hides the follow button, so every layout hides it unless a later
        // bindFollowButton call shows it.
        bindFollowButton(itemView, null);
    }

    /**
     * Looks up relationCache by refId, and only for user-referencing notifications. A cached
     * relation with a follow status drives the button through FollowClickHelper; otherwise the
     * button is hidden. Relations exist only for users that loadNotifications has queried.
     */
    private void bindFollowButton(View itemView, final NotificationList data) {
        final View followLayout = itemView.findViewById(R.id.follow);
        final TextView followText = (TextView)itemView.findViewById(R.id.follow_text);

        UserRelation relation = null;
        if (data != null && data.refId != null && data.isUserReference()) {
            relation = relationCache.get(data.refId);
        }

        if (relation != null && relation.getFollowStatus() != null) {
            FollowClickHelper.updateFollowButton(followLayout, followText, relation.getFollowStatus());
        } else {
            followLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Also drops the image and click listener, so a hidden view holds no stale picture or handler.
     */
    private void hideRightImage(View itemView) {
        final PfImageView rightImage = (PfImageView)itemView.findViewById(R.id.bc_notification_right_image);
        if (rightImage != null) {
            rightImage.setVisibility(View.GONE);
            rightImage.setImageURI((Uri)null);
            rightImage.setOnClickListener(null);
        }
    }

    private void hideDivider(View itemView) {
        View diviView = itemView.findViewById(R.id.bc_notification_divi);
        if (diviView != null) {
            diviView.setVisibility(View.GONE);
        }
    }

    private void hideBottomImage(View itemView) {
        LinearLayout layout = (LinearLayout)itemView.findViewById(R.id.bc_notification_bottom_image);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    private void hideCommentDesc(View itemView) {
        TextView commentView = (TextView)itemView.findViewById(R.id.bc_notification_comment_desc);
        if (commentView != null) {
            commentView.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a later reply row starts empty if it has
            // no comment.
            commentView.setText("");
        }
    }

    /**
     * Chains listNotify with a step whose run returns the result unchanged; its only other job is
     * forwarding progress ratios to the hosting BaseActivity's progress display.
     */
    private PromisedTask<?, ?, NetworkCommon.NetworkResult<NotificationList>> createFetchTask(ApiRequest req) {
        return NetworkNotification.listNotify(req).then(new PromisedTask<NetworkCommon.NetworkResult<NotificationList>, Object, NetworkCommon.NetworkResult<NotificationList>>() {
            @Override
            protected void onProgress(int ratio) {
                super.onProgress(ratio);
                if (activity != null) {
                    ((BaseActivity)activity).updateProgress(ratio);
                }
            }

            @Override
            protected NetworkCommon.NetworkResult<NotificationList> run(NetworkCommon.NetworkResult<NotificationList> result) {
                return result;
            }
        });
    }

    @Override
    protected NetworkCommon.NetworkResult<NotificationList> loadNotifications(int offset, int limit, boolean forceReload) {
        NetworkCommon.NetworkResult<NotificationList> listResult = null;
        NetworkCommon.NetworkResult<UserRelation> relResult = null;

        try {
            String currentUserToken = AccountManager.getAccountToken();
            // When signed out, no request is made; the listener gets the filter with a null time
            // and the method returns null.
            if (currentUserToken == null) {
                listener.onPageLoaded(filterType, null);
                return null;
            }

            ApiRequest listRequest = buildListRequest(currentUserToken, filterType, lastTimeUuid, limit);
            // A cached page replaces the network fetch. The cursor and lastCreateTime advance only
            // on a fresh network page, so a cached page leaves the cursor where it was.
            if (useDatabaseCache && listRequest != null) {
                Cache cache = CacheStore.getInstance().get(listRequest);
                if (cache != null) {
                    listResult = new NetworkCommon.CachedResult<NotificationList>(NotificationList.class, cache.data);
                }
            }

            if (listResult == null) {
                listResult = createFetchTask(listRequest).get();
                // For a page of items A, B, C, lastCreateTime becomes A.createTime and the next
                // request sends C.createTimeUuid as timeOffset.
                if (listResult != null && listResult.items != null && !listResult.items.isEmpty()) {
                    lastCreateTime = listResult.items.get(0).createTime;
                    lastTimeUuid = listResult.items.get(listResult.items.size() - 1).createTimeUuid;
                }
            }

            if (listResult != null && listResult.items != null && !listResult.items.isEmpty()) {
                // Maps refId to senderName for user references only. Duplicate refIds collapse to
                // one key, and the last sender name on the page wins.
                Map<Long, String> relMap = new HashMap<>();
                for (int i = 0; i < listResult.items.size(); ++i) {
                    NotificationList notification = listResult.items.get(i);
                    if (notification != null && notification.refId != null && notification.senderName != null && notification.isUserReference()) {
                        relMap.put(notification.refId, notification.senderName);
                    }
                }

                // A single relation request covers every distinct id on the page, limited to the
                // FOLLOW type.
                if (relMap.size() > 0) { // Check follow all refIds and keep the display name
                    List<String> filter = new ArrayList<>();
                    filter.add("FOLLOW");
                    ApiRequest relationRequest = buildRelationRequest(AccountManager.getUserId(), new ArrayList<>(relMap.keySet()), filter);
                    if (useDatabaseCache && relationRequest != null) {
                        Cache cache = CacheStore.getInstance().get(relationRequest);
                        if (cache != null) {
                            relResult = new NetworkCommon.NetworkResult<>(UserRelation.class, cache.data);
                        }
                    }

                    if (relResult == null) {
                        // Relations are fetched from the network only when no cached copy was
                        // found.
                        relResult = NetworkUser.querySocialRelation(relationRequest).get();
                    }

                    if (relResult != null && relResult.items != null && !relResult.items.isEmpty()) {
                        for (UserRelation rel: relResult.items) {
                            if (rel != null) {
                                // displayName is set to empty first, so a relation whose id is not
                                // on this page keeps no old name. Each relation then replaces any
                                // earlier cache entry for the same id.
                                rel.displayName = "";
                                if (relMap.get(rel.id) != null) {
                                    rel.displayName = relMap.get(rel.id);
                                }
                                relationCache.put(rel.id, rel);
                            }
                        }
                    }
                }
            }

        } catch(Exception ex) {
            // Any failure, including one in the relation step, is logged. The method still
            // notifies the listener and returns whatever page it already has, which may be null or
            // lack relations.
            Log.d("PfNotificationListAdapter","",ex);
        }

        // The listener is called once here. When hasMore is true it is called a second time with
        // the first item's time, or with null when the page is empty, so one load can report
        // twice.
        listener.onPageLoaded(filterType, lastCreateTime);
        if (hasMore() && listener != null) {
            if (listResult != null && listResult.items != null && !listResult.items.isEmpty()) {
                // Unlike the fetch branch, this also updates lastCreateTime from a cached page.
                lastCreateTime = listResult.items.get(0).createTime;
                listener.onPageLoaded(filterType, lastCreateTime);
            } else {
                listener.onPageLoaded(filterType, null);
            }
        }

        return listResult;
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();

        // After one cache-restored load, paging is reset and the cache is turned off, so later
        // pages come from the network starting at the first page.
        if (useDatabaseCache) {
            reset();
            useDatabaseCache = false;
        }
    }

    private ApiRequest buildListRequest(String userToken, String type, String timeUuid, int limit) {
        // Returns null when the loaded API config has no listNotify endpoint. timeOffset is null
        // on the first page.
        if (ApiService.config != null && ApiService.config.notify != null && ApiService.config.notify.listNotify != null) {
            ApiRequest req = new ApiRequest(ApiService.config.notify.listNotify);
            req.addParam("token", userToken);
            req.addParam("type", type);
            req.addParam("timeOffset", timeUuid);
            req.addParam("limit", limit);
            return req;
        }
        return null;
    }

    private ApiRequest buildRelationRequest(Long curUserId, List<Long> refIds, List<String> types) {
        if (ApiService.config != null && ApiService.config.user != null && ApiService.config.user.querySocialRelation != null) {
            ApiRequest req = new ApiRequest(ApiService.config.user.querySocialRelation);
            req.addParam("curUserId", curUserId);
            // addParam is called once per user id and once per type, so ids [5, 9] add "userIds"
            // twice.
            for (Long refId: refIds) {
                req.addParam("userIds", refId);
            }
            for (String type: types) {
                req.addParam("type", type);
            }
            return req;
        }
        return null;
    }

    /**
     * Returns the originalUrl of the first attachment whose metadata parses and has one; entries
     * without it are skipped. Returns null when none qualifies.
     */
    private Uri getFirstImageUri(final NotificationList data) {
        Uri resultUri = null;
        if (data != null && data.files != null && !data.files.isEmpty()) {
            for (PostBase.PostAttachmentFile file: data.files) {
                if (file.getParsedMetadata() == null) {
                    continue;
                }
                final FileMetadata metadata = file.getParsedMetadata();
                if (metadata.originalUrl != null) {
                    resultUri = metadata.originalUrl;
                    break;
                }
            }
        }
        return resultUri;
    }

    /**
     * Returns null when there are no files, and an empty list when none has a usable originalUrl.
     * Skipped entries shift later indexes, so list positions may not match data.files positions.
     */
    private ArrayList<Uri> getAttachmentUris(final NotificationList data) {
        if (data != null && data.files != null && !data.files.isEmpty()) {
            ArrayList<Uri> uriList = new ArrayList<>();
            for (PostBase.PostAttachmentFile file: data.files) {
                if (file.getParsedMetadata() == null) {
                    continue;
                }
                final FileMetadata metadata = file.getParsedMetadata();
                if (metadata.originalUrl != null) {
                    uriList.add(metadata.originalUrl);
                }
            }
            return uriList;
        }
        return null;
    }

    private ArrayList<Uri> getCircleIconUris(final NotificationList data) {
        if (data != null && data.circleIcons != null && !data.circleIcons.isEmpty()) {
            ArrayList<Uri> uriList = new ArrayList<>();
            for (String url: data.circleIcons) {
                // Blank or null icon strings become null entries rather than being dropped, so
                // index i stays aligned with circleNames index i.
                uriList.add((url != null && !url.isEmpty()) ? Uri.parse(url) : null);
            }
            return uriList;
        }
        return null;
    }

    /**
     * Fills up to three image slots plus a "+N" count. Slot k shows when groupNum is larger than k
     * - 1. With groupNum 5, all three slots show and the count reads "+2". The first slot opens
     * refId, and the second and third open idList[0] and idList[1].
     */
    private void bindBottomImages(final NotificationList data, View layout, boolean hasMask) {
        if (layout == null) {
            return;
        }
        if (data == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        // The whole strip is hidden when the group count is zero, even if the caller just made it
        // visible.
        layout.setVisibility((TextFormatter.toLong(data.groupNum) > 0)? View.VISIBLE: View.GONE);

        ArrayList<Uri> allUris = null;
        boolean isCircleFile = false;
        // Post types take images from the attachments and circle types from the circle icons. Any
        // other type leaves allUris null, so the slots show no picture.
        if ("AddPost".equals(data.notifyType) ||
            "FriendLikePost".equals(data.notifyType) ||
            "AddProductReview".equals(data.notifyType))
        {
            allUris = getAttachmentUris(data);
        } else if ("CreateCircle".equals(data.notifyType) ||
                   "FriendFollowCircle".equals(data.notifyType))
        {
            isCircleFile = true;
            allUris = getCircleIconUris(data);
        }

        final View firstView = layout.findViewById(R.id.bc_bottom_image_first);
        if (firstView != null) {
            final PfImageView mainImage = (PfImageView)firstView.findViewById(R.id.bc_bottom_main_image);
            final View circleMaskImage = firstView.findViewById(R.id.bc_bottom_main_image_mask);
            final View squareMaskImage = firstView.findViewById(R.id.bc_bottom_main_image_square_mask);
            firstView.setVisibility((data.groupNum != null && data.groupNum > 0)? View.VISIBLE: View.GONE);
            if (mainImage != null) {
                if (data.groupNum != null && data.groupNum > 0) {
                    Uri mainImageUri = (allUris != null && !allUris.isEmpty())? allUris.get(0): null;
                    // Circle slots use CircleList.loadImage with the matching name; when no name
                    // is present they fall back to a plain URI load.
                    if (isCircleFile && data.circleNames != null && !data.circleNames.isEmpty()) {
                        CircleList.loadImage(mainImage, mainImageUri, data.circleNames.get(0));
                    } else {
                        mainImage.setImageURI(mainImageUri);
                    }
                    mainImage.setVisibility(View.VISIBLE);
                    mainImage.setOnClickListener(createItemClickListener(
                            data.notifyType,
                            data.refId));
                } else {
                    mainImage.setImageURI((Uri)null);
                    mainImage.setVisibility(View.GONE);
                    mainImage.setOnClickListener(null);
                }
            }
            // hasMask picks the round mask for circles or the square mask for posts, on each slot.
            if (circleMaskImage != null && squareMaskImage != null) {
                circleMaskImage.setVisibility(hasMask? View.VISIBLE: View.GONE);
                squareMaskImage.setVisibility(hasMask? View.GONE: View.VISIBLE);
            }
        }

        final View secondView = layout.findViewById(R.id.bc_bottom_image_second);
        if (secondView != null) {
            final PfImageView mainImage = (PfImageView)secondView.findViewById(R.id.bc_bottom_main_image);
            final View circleMaskImage = secondView.findViewById(R.id.bc_bottom_main_image_mask);
            final View squareMaskImage = secondView.findViewById(R.id.bc_bottom_main_image_square_mask);
            secondView.setVisibility((data.groupNum != null && data.groupNum > 1)? View.VISIBLE: View.GONE);
            if (mainImage != null) {
                if (data.groupNum != null && data.groupNum > 1) {
                    Uri mainImageUri = (allUris != null && allUris.size() > 1)? allUris.get(1): null;
                    if (isCircleFile && data.circleNames != null && data.circleNames.size() >  1) {
                        CircleList.loadImage(mainImage, mainImageUri, data.circleNames.get(1));
                    } else {
                        mainImage.setImageURI(mainImageUri);
                    }
                    mainImage.setVisibility(View.VISIBLE);
                    mainImage.setOnClickListener(createItemClickListener(
                            data.notifyType,
                            (data.idList != null && !data.idList.isEmpty())? data.idList.get(0): null));
                } else {
                    mainImage.setImageURI((Uri)null);
                    mainImage.setVisibility(View.GONE);
                    mainImage.setOnClickListener(null);
                }
            }
            if (circleMaskImage != null) {
                circleMaskImage.setVisibility(hasMask? View.VISIBLE: View.GONE);
                squareMaskImage.setVisibility(hasMask? View.GONE: View.VISIBLE);
            }
        }

        final View thirdView = layout.findViewById(R.id.bc_bottom_image_third);
        if (thirdView != null) {
            final PfImageView mainImage = (PfImageView)thirdView.findViewById(R.id.bc_bottom_main_image);
            final View circleMaskImage = thirdView.findViewById(R.id.bc_bottom_main_image_mask);
            final View squareMaskImage = thirdView.findViewById(R.id.bc_bottom_main_image_square_mask);
            thirdView.setVisibility((data.groupNum != null && data.groupNum > 2)? View.VISIBLE: View.GONE);
            if (mainImage != null) {
                if (data.groupNum != null && data.groupNum > 2) {
                    Uri mainImageUri = (allUris != null && allUris.size() > 2)? allUris.get(2): null;
                    if (isCircleFile && data.circleNames != null && data.circleNames.size() >  2) {
                        CircleList.loadImage(mainImage, mainImageUri, data.circleNames.get(2));
                    } else {
                        mainImage.setImageURI(mainImageUri);
                    }
                    mainImage.setVisibility(View.VISIBLE);
                    mainImage.setOnClickListener(createItemClickListener(
                            data.notifyType,
                            (data.idList != null && data.idList.size() > 1)? data.idList.get(1): null));
                } else {
                    mainImage.setImageURI((Uri)null);
                    mainImage.setVisibility(View.GONE);
                    mainImage.setOnClickListener(null);
                }
            }
            if (circleMaskImage != null && squareMaskImage != null) {
                circleMaskImage.setVisibility(hasMask? View.VISIBLE: View.GONE);
                squareMaskImage.setVisibility(hasMask? View.GONE: View.VISIBLE);
            }
        }

        final TextView countText = (TextView)layout.findViewById(R.id.bc_bottom_count_text);
        if (countText != null) {
            // Shows the number of grouped items beyond the three slots; groupNum 7 gives "+4", and
            // 3 or less hides the count.
            countText.setText((data.groupNum != null && data.groupNum > 3)? "+" + (data.groupNum-3): "");
            countText.setVisibility((data.groupNum != null && data.groupNum > 3)? View.VISIBLE: View.GONE);
        }
    }

    /**
     * Returns null for empty or unlisted types, which leaves the slot with no click handler. A
     * null refId gives a listener that does nothing, because openPost and openCircle return early.
     */
    private View.OnClickListener createItemClickListener(final String notifyType, final Long refId) {
        if (notifyType == null || notifyType.isEmpty()) {
            return null;
        }

        if ("AddPost".equals(notifyType) ||
            "FriendLikePost".equals(notifyType) ||
            "AddProductReview".equals(notifyType)) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPost(refId, false);
                }
            };
        }

        if ("CreateCircle".equals(notifyType) ||
            "FriendFollowCircle".equals(notifyType)) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCircle(refId);
                }
            };
        }

        return null;
    }

    private Uri getFirstCircleIcon(final NotificationList data) {
        // Returns the first icon parsed as a Uri, or null when the list is missing or empty or its
        // first entry is null.
        if (data == null || data.circleIcons == null || data.circleIcons.isEmpty()) {
            return null;
        }
        return (data.circleIcons.get(0) != null) ? Uri.parse(data.circleIcons.get(0)) : null;
    }

    private String getFirstCircleName(final NotificationList data) {
        // Gives CircleList.loadImage the name that goes with the first icon.
        if (data == null || data.circleNames == null || data.circleNames.isEmpty()) {
            return null;
        }
        return data.circleNames.get(0);
    }

    /**
     * openComment true opens the comment page with refId as its second argument. false opens post
     * detail tagged with the "Notification" source. A null refId does nothing, as in every open
     * helper below.
     */
    private void openPost(final Long refId, boolean openComment) {
        if (refId == null) {
            return;
        }
        if (openComment) {
            Intents.openCommentPage(activity, refId, null, null, true, 2, null);
        }
        else {
            Intents.openPostDetail(activity, refId, true, 0, null, null, "Notification");
        }
    }

    private void openPostDetail(final Long refId) {
        if (refId == null) {
            return;
        }
        // Opens the comment page with refId as its third argument, where openPost passes it as the
        // second.
        Intents.openCommentPage(activity, null, refId, null, true, 2, null);
    }

    private void openUserList(final Long refId) {
        if (refId == null) {
            return;
        }
        // Opens a single user's profile, not a list.
        Intents.openUserProfile(activity, refId, MeTabItem.MeListMode.Unknown);
    }

    private void openNotifyReference(final Long refId) {
        if (refId == null) {
            return;
        }
        // Opens the notify-reference user list for the notification's id, with 0L in the slot
        // before it.
        Intents.openUserList(activity, NetworkUser.UserListType.NOTIFY_REFERENCE, 0L, refId);
    }

    private void openCircle(final Long refId) {
        if (refId == null) {
            return;
        }
        Intents.openCircle(activity, (Long)null, refId);
    }

    private void openNewPosts(final Long refId) {
        if (refId == null) {
            return;
        }
        // The title comes from resources and is empty without an activity. The list is keyed by
        // the notification id, not by a post id.
        final String title = (activity != null) ? activity.getResources().getString(R.string.bc_notification_new_posts) : "";
        Intents.openPostListPage(activity, title, refId);
    }

    private void openLikedPosts(final Long refId) {
        if (refId == null) {
            return;
        }
        // Same as openNewPosts, but titled for liked posts.
        final String title = (activity != null) ? activity.getResources().getString(R.string.bc_notification_posts_like) : "";
        Intents.openPostListPage(activity, title, refId);
    }

    private void openNewCircles(final Long refId) {
        if (refId == null) {
            return;
        }
        // Circle counterpart of openNewPosts, titled for new circles.
        final String title = (activity != null) ? activity.getResources().getString(R.string.bc_notification_new_circles) : "";
        Intents.openCircleListPage(activity, title, refId);
    }

    private void openFollowedCircles(final Long refId) {
        if (refId == null) {
            return;
        }
        // Titled for followed circles and keyed by the notification id.
        final String title = (activity != null) ? activity.getResources().getString(R.string.bc_notification_circles_followed) : "";
        Intents.openCircleListPage(activity, title, refId);
    }

    private void openEvent(final Long refId, final String action) {
        if (refId == null) {
            return;
        }
        // Records a click event for the event id before opening the page. action is null for
        // FreeSample and the RESULT value for Consultation.
        new NodeClickEvent("event", Long.toString(refId));
        Intents.openEventPage(activity, refId, action, null);
    }

    /**
     * Empty hook called from processNotification; subclasses override it to react to a changed
     * notification.
     */
    protected void onNotificationChanged(NotificationList updatedNotification) {
    }
}
