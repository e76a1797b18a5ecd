/*
 * Answers questions about a post from its fields: the kind predicates read postType, the live tag,
 * appName and the meta tag, and the link helpers build the post link and turn prefixed feed
 * schemes into the other app's scheme. The comment like and reply actions act on a TextView whose
 * tag is a Comment, and hand redraws back to PostActionHelper.bindComment. PostItemView inflates
 * one pager page, shows the list's copy of the post at once, then replaces it with the server's
 * complete post in load() and tells the host and owner. Its flags record loading, binding,
 * visibility, pause and release, and the page life calls prepareView, play, stopTracking,
 * onPaused, onResumed and release move them. The owner and host are held through weak references,
 * and a null host is replaced by PostActionHelper.EMPTY_HOST.
 */
package com.torletro.beautycircle.utility.post;

import android.app.Activity;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.PointActionSetting;
import com.torletro.beautycircle.utility.PointHelper;
import com.torletro.beautycircle.utility.PointManager;
import com.pf.common.AppContext;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;

// PostItemView
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkContest;
import com.torletro.beautycircle.utility.DateCountFormatter;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.FollowClickHelper;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.renvivel.model.network.account.UserInfo;
import java.lang.ref.WeakReference;
import w.PfImageView;

/**
 * What the post screens and post lists ask of a post: its kind (live, replay, premium, from
 * another app), its links, its tracking ids, and the comment like and reply actions.
 */
public final class PostUtility {

    /**
     * Compared case-sensitively with post.postType, so only the exact upper-case value marks a
     * live post.
     */
    private static final String POST_TYPE_LIVE = "LIVE";

    private PostUtility() {
    }

    // Kind of post

    /** A live-show post (live now, scheduled or ended). */
    public static boolean isLivePost(Post post) {
        // The constant is the receiver of equals, so a null postType gives false instead of
        // throwing.
        return post != null && POST_TYPE_LIVE.equals(post.postType);
    }

    /** The live show of the post is over. */
    public static boolean isLiveEnded(Post post) {
        // Null-safe in the same way: a null live status is not the ended status.
        return post != null && Tags.LiveTag.ENDED.equals(post.getLiveStatus());
    }

    /** A live show that is not over yet: opening it joins the show. */
    public static boolean isLive(Post post) {
        // All four must hold: a live post with no tags or no live tag counts as not live, and an
        // ended one is never live, whatever it is scheduled for.
        return isLivePost(post) && post.tags != null && post.tags.liveTag != null && !isLiveEnded(post);
    }

    /** An ended live show that has a replay to play. */
    public static boolean isLiveReplay(Post post) {
        // True only for an ended live post whose tag carries a replay URL; an ended show without a
        // replayUrl gives false.
        return isLivePost(post) && isLiveEnded(post) && post.tags.liveTag.replayUrl != null;
    }

    /** A post made in another app (it names that app). */
    public static boolean isAppPost(Post post) {
        // Both a null and an empty app name give false, so a post is "from another app" only when
        // it names one.
        return post != null && !TextUtils.isEmpty(post.appName);
    }

    /** A post whose look is a premium look. */
    public static boolean isPremium(Post post) {
        // Each level is checked for null, and Boolean.TRUE.equals treats a null premLook like
        // false.
        return post != null && post.tags != null && post.tags.meta != null && Boolean.TRUE.equals(post.tags.meta.premLook);
    }

    /** The post detail screen can show the post: it has an id and a creator. */
    public static boolean isSupported(Post post) {
        // Both the post id and the creator are required; a post with an id but no creator gives
        // false.
        return post != null && post.postId != null && post.creator != null;
    }

    /**
     * Trying the look of a badge creator (Expert, Master, CL) needs an account: true for a guest
     * when the post carries the look's files.
     */
    public static boolean needsSignUp(String userType, PostBase.PostAttachments attachments) {
        // Only a guest (no account token) can get true, and only when the creator's type passes
        // isGoodBadgeUserType and the attachments hold at least one file; a signed-in user always
        // gets false.
        return AccountManager.getAccountToken() == null && NetworkUser.isGoodBadgeUserType(userType)
                && attachments != null && attachments.files != null && !attachments.files.isEmpty();
    }

    /** A try-it link that applies a look, which the server counts as a try. */
    public static boolean isTryCountable(String uri) {
        // A substring test on the whole link text, so either marker counts anywhere in scheme,
        // path or query; a null link gives false.
        return uri != null && (uri.contains("action_getShareLook") || uri.contains("action/tryMKCollection"));
    }

    // Names and ids

    /** The name of the app a post came from: the app name, else the post source. */
    public static String getSourceAppName(String appName, String postSource) {
        // Example: ("", "web") gives "web"; ("Cam", "web") gives "Cam". Both empty gives the post
        // source as it is.
        return !TextUtils.isEmpty(appName) ? appName : postSource;
    }

    /** The tracking label of a post made in another app: "appName_postSource". */
    public static String buildSourceLabel(String appName, String postSource) {
        // Examples: ("Cam", "web") gives "Cam_web"; ("Cam", null) gives "Cam"; (null, "web") gives
        // "web".
        if (TextUtils.isEmpty(postSource)) {
            // With no post source the label is the app name alone, whatever it holds.
            return appName;
        }
        return TextUtils.isEmpty(appName) ? postSource : appName + "_" + postSource;
    }

    /** The id of the post's first circle, or null when it is in none. */
    public static String getCircleId(Post post) {
        // Only the first circle is looked at; a null first entry is treated like no circle.
        if (post == null || post.circles == null || post.circles.isEmpty() || post.circles.get(0) == null) {
            return null;
        }
        // The numeric circle id turned into its decimal text.
        return Long.toString(post.circles.get(0).circleId);
    }

    public static String getItemEventId(PostItemView item) {
        // The event id of a page is the first circle id of its current post; a null item gives
        // null.
        return item != null ? getCircleId(item.getPost()) : null;
    }

    /** The link of the post in this app: "ybc://post/&lt;postId&gt;"; null without an id. */
    public static String buildPostLink(Long postId) {
        // Without an id there is no link; handleRightBtnClick then shares nothing.
        if (postId == null) {
            return null;
        }
        // Scheme and host come from string resources; for post id 42 the result is scheme + "://"
        // + host + "/42".
        return ResUtils.getString(StringResourceIds.bc_scheme) + "://" + ResUtils.getString(StringResourceIds.bc_host_post) + "/" + postId;
    }

    /** The text of the like link of a comment. */
    public static String getLikeText(boolean isLiked, long likeCount) {
        // Picks the unlike label when the comment is liked and the like label otherwise, then adds
        // a no-break space and a plain space after it.
        return ResUtils.getString(isLiked ? StringResourceIds.bc_post_comment_unlike : StringResourceIds.bc_post_comment_like) + "\u00a0 ";
    }

    /** Links of the feed that stand for links of the makeup app. */
    public static final class DeepLinks {
        /**
         * The scheme prefix stripped from feed links; convert only acts on schemes that start with
         * it and are longer than it.
         */
        private static final String BC_PREFIX = "ybc_";

        private DeepLinks() {
        }

        /** "ybc_ymk://..." becomes "ymk://..."; any other link is kept. */
        public static Uri convert(Uri uri) {
            String scheme = uri != null ? uri.getScheme() : null;
            // The length test keeps a scheme equal to the bare prefix as it is, since stripping it
            // would leave no scheme; a null uri is returned as null.
            if (scheme != null && scheme.startsWith(BC_PREFIX) && scheme.length() > BC_PREFIX.length()) {
                return uri.buildUpon().scheme(scheme.substring(BC_PREFIX.length())).build();
            }
            return uri;
        }
    }

    // Actions

    /** Creates a post with its sub-posts; the post earns its points once the server has it. */
    public static PromisedTask<?, ?, NetworkPost.CreatePostsResult> createPost(String token, String postSource, String postType, Post post, ArrayList<SubPost> subPosts) {
        // Returns PointManager's task as it is; callers attach their own callbacks to it.
        return PointManager.createPostTask(token, postSource, postType, post, subPosts);
    }

    /** Opens a link of a post (in this app when it handles it), with its tracking source. */
    public static void openLink(Activity activity, Uri uri, String sourceType, String sourceId) {
        // The link is converted first, so a prefixed feed link reaches Intents.openUri under the
        // other app's scheme.
        Intents.openUri(activity, DeepLinks.convert(uri), sourceType, sourceId);
    }

    /** Shows the source app of a post in the text view: appended to its text or in its place. */
    public static void bindSourceText(TextView view, final Post post, boolean append, final String sourceType, final String sourceId, final Activity activity) {
        // Only posts that name their app get a source label; other posts leave the view untouched.
        if (view == null || !isAppPost(post)) {
            return;
        }
        // The label is the "via" string, a space and the app name (the post source when the app
        // name is empty).
        String text = ResUtils.getString(StringResourceIds.bc_post_via) + " " + getSourceAppName(post.appName, post.postSource);
        // When appended after the post's text, two leading spaces keep the label apart from that
        // text.
        SpannableString source = new SpannableString(append ? "  " + text : text);
        // The app link comes from the tags; without it the label is plain text.
        final String appLink = post.tags != null ? post.tags.appLink : null;
        if (!TextUtils.isEmpty(appLink)) {
            // The span covers the whole label, so a tap anywhere on it opens the app link with the
            // given tracking source.
            source.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openLink(activity, Uri.parse(appLink), sourceType, sourceId);
                }
            }, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A ClickableSpan receives taps only when the TextView has a LinkMovementMethod.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (append) {
            // Appending keeps the text already in the view; otherwise the label replaces it.
            view.append(source);
        } else {
            view.setText(source);
        }
    }

    /** Shows the circle-it button of the post item as circled or not. */
    public static void updateCircleIcon(PostItemView item, boolean circled) {
        // The icon is looked up in the item's own view, so a null item or view just leaves nothing
        // to update.
        View icon = item != null && item.view != null ? item.view.findViewById(BeautyCircleResourceIds.circle_it_ico) : null;
        if (icon != null) {
            // Only the selected state changes; the icon's look for each state comes from its
            // resources.
            icon.setSelected(circled);
        }
    }

    /** A post was liked from a list: the like earns its points. */
    public static void onLikeAction(Activity activity) {
        // Records the LikePost point action through PointHelper with 0L and false.
        PointHelper.INSTANCE.recordPointAction(PointActionSetting.LikePost, 0L, false);
    }

    /** A post was liked on its page (the points come with the like request): a tap of feedback. */
    public static void onLikePost(Activity activity) {
        // Without a window there is no decor view, and no feedback is given.
        if (activity != null && activity.getWindow() != null) {
            // VIRTUAL_KEY feedback on the decor view, the same tap a key press gives.
            activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Likes or unlikes the comment of the tapped meta line (its tag), after sign-in, and redraws the
     * line when the server has taken it.
     */
    public static void onLikeClick(PostFragmentCallback owner, final PostActionHelper helper, final TextView view) {
        // The activity comes from the owner, so a detached owner or one with no activity ends the
        // action before any sign-in prompt.
        final Activity activity = owner != null ? owner.getBaseActivity() : null;
        // The tapped meta line must carry its Comment as the view tag;
        // PostActionHelper.bindComment is what puts it there.
        if (activity == null || view == null || !(view.getTag() instanceof Comment)) {
            return;
        }
        final Comment comment = (Comment) view.getTag();
        // requestAccountToken asks a guest to sign in with the like title, and onSuccess runs with
        // the token once there is one.
        AccountManager.requestAccountToken(activity, ResUtils.getString(StringResourceIds.bc_promote_register_title_like), new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(String token) {
                // The new state is the opposite of the comment's current state, read when sign-in
                // has finished.
                final boolean like = !comment.isLiked;
                // The target type is Post.COMMENT and the target is the comment id, not the post
                // id.
                PromisedTask<?, ?, Void> task = like
                        ? NetworkPost.likePost(token, Post.COMMENT, comment.commentId)
                        : NetworkPost.unlikePost(token, Post.COMMENT, comment.commentId);
                task.done(new PromisedTask.TaskCallback<Void>() {
                    @Override
                    protected void onDone(Void result) {
                        // The comment changes only after the server has taken the request; on
                        // error nothing changes and nothing is redrawn.
                        comment.isLiked = like;
                        // The inner max treats a negative stored count as 0 and the outer max
                        // keeps the result at or above 0: 3 liked gives 4, 0 unliked gives 0.
                        comment.likeCount = Math.max(0, Math.max(0, comment.likeCount) + (like ? 1 : -1));
                        // The redraw is posted to the UI thread because bindComment changes views.
                        AppContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                helper.bindComment(view, comment);
                            }
                        });
                    }
                });
            }
        });
    }

    /** Starts a reply to the comment of the tapped meta line: "@name " in the comment box. */
    public static void onReplyClick(PostFragmentCallback owner, PostActionHelper helper, TextView view) {
        // The comment box belongs to the screen and comes through PostActionHelper; without it
        // there is nothing to reply into.
        EditText commentText = helper != null ? helper.getCommentText() : null;
        if (commentText == null || view == null || !(view.getTag() instanceof Comment)) {
            return;
        }
        Comment comment = (Comment) view.getTag();
        String name = comment.creator != null ? comment.creator.displayName : null;
        if (!TextUtils.isEmpty(name)) {
            // The mention replaces whatever was typed in the box.
            commentText.setText("@" + name + " ");
            // Puts the cursor after "@name " so typing continues the reply.
            commentText.setSelection(commentText.getText().length());
        }
        // The box takes focus even when the commenter has no name and nothing was filled in.
        commentText.requestFocus();
    }

    /**
     * One page of the post screen: the post's creator, cover (or video), title, text, counts, its
     * latest comment and its action buttons, built into the pager's container. PostActionHelper
     * keeps one per pager position and routes the shared comment, add-comment and circle-it clicks
     * to it. The view's tag is this item's hash code (the pagers match pages to items by it).
     */
    public static class PostItemView {

        /** The page type of the screen the item is on, read when an event is logged. */
        public static class PageInfo {
            /**
             * A weak reference does not keep the screen from being collected; once it is,
             * getPageType gives null.
             */
            private final WeakReference<PostFragmentCallback> ownerRef;

            PageInfo(PostFragmentCallback owner) {
                this.ownerRef = new WeakReference<>(owner);
            }

            public String getPageType() {
                PostFragmentCallback owner = ownerRef.get();
                return owner != null ? owner.getViewSource() : null;
            }
        }

        /** Where the post screen was opened from (the intent extras the helper read). */
        public static class TrackingInfo {
            /**
             * Filled in the constructor from the helper's params: referrerType from sourceMedium,
             * referrerId from source and referrerName from sourceId.
             */
            public String referrerType;
            public String referrerId;
            public String referrerName;
        }

        public final View view;
        /** The same view as {@link #view}. */
        public final View itemView;
        /**
         * Kept apart from post so getCurrentPostId can fall back to it when the post has no id.
         */
        public Long postId;
        public Post post;
        public final PageInfo pageInfo;
        public final TrackingInfo trackingInfo = new TrackingInfo();

        /**
         * Owner and host are weak for the same reason as in PageInfo; every host call goes through
         * hostRef.get().
         */
        private final WeakReference<PostFragmentCallback> ownerRef;
        private final PostActionHelper helper;
        private final WeakReference<PostHost> hostRef;
        /**
         * Only the first page of the screen sets up the tutorial, in prepareView.
         */
        private final boolean firstPost;

        private final View topPanel;
        private final PfImageView avatarView;
        private final TextView authorView;
        private final TextView timeView;
        private final TextView followView;
        private final PfImageView coverView;
        private final View playIcon;
        private final TextView liveStatusView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final ViewGroup subPostsView;
        private final View remindPanel;
        private final View remindIcon;
        private final TextView remindTextView;
        private final View tryItButton;
        private final View likePanel;
        private final ImageView likeIcon;
        private final TextView likeCountView;
        private final View circleItPanel;
        private final TextView circleCountView;
        private final View commentIcon;
        private final TextView commentCountView;
        private final TextView voteCountView;
        private final View commentLayout;
        private final TextView commentAuthorView;
        private final TextView commentTextView;
        private final TextView commentMetaView;
        private final View addCommentBar;
        private final View retryLayout;
        private final View loadingView;

        /**
         * Kept so release can cancel a load that has not answered yet.
         */
        private PromisedTask<?, ?, CompletePost> loadTask;
        /**
         * Set while a load is under way and cleared by each of its callbacks; load() does nothing
         * while it is set.
         */
        private boolean loading;
        /**
         * True after the first complete post arrived; afterwards reloads show no spinner.
         */
        private boolean loaded;
        /**
         * Set by bindData, and read by isReady and onLoadFailed.
         */
        private boolean bound;
        /**
         * Set when the pictures were shown, or when a failed load left the list's data on screen.
         */
        private boolean contentReady;
        /**
         * A contest vote given on this page; it marks the circle icon like a circle does.
         */
        private boolean voted;
        /**
         * Set by prepareView and play, cleared by stopTracking and release; decides whether load
         * notifies the host and onResumed resumes the video.
         */
        private boolean visibleToUser;
        /**
         * Set by onPaused and cleared by onResumed; play does nothing while it is set.
         */
        private boolean paused;
        /**
         * Once set, load answers are dropped and load() starts nothing new.
         */
        private boolean released;
        /**
         * The frame the player stopped at; while set it is used as the cover instead of the post's
         * picture.
         */
        private Uri currentVideoUri;

        public PostItemView(PostFragmentCallback owner, PostActionHelper helper, PostHost host, ViewGroup container, Post post, boolean firstPost) {
            this.ownerRef = new WeakReference<>(owner);
            this.helper = helper;
            // A null host is replaced by PostActionHelper.EMPTY_HOST, so the calls through
            // hostRef.get() have an object to reach.
            this.hostRef = new WeakReference<>(host != null ? host : PostActionHelper.EMPTY_HOST);
            this.firstPost = firstPost;
            this.pageInfo = new PageInfo(owner);
            this.post = post;
            this.postId = post != null ? post.postId : null;
            if (helper != null) {
                // The tracking source is read once here; a later change of the helper's params
                // does not reach this item.
                trackingInfo.referrerType = helper.params.sourceMedium;
                trackingInfo.referrerId = helper.params.source;
                trackingInfo.referrerName = helper.params.sourceId;
            }

            // Inflated against the container for its layout params but not attached; addView below
            // attaches it.
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.bc_view_item_post_detail, container, false);
            this.view = v;
            this.itemView = v;
            v.setTag(hashCode());
            topPanel = v.findViewById(R.id.post_top_panel);
            avatarView = (PfImageView) v.findViewById(R.id.post_avatar);
            authorView = (TextView) v.findViewById(R.id.post_author);
            timeView = (TextView) v.findViewById(R.id.post_time_ago);
            followView = (TextView) v.findViewById(R.id.follow);
            coverView = (PfImageView) v.findViewById(R.id.post_cover);
            playIcon = v.findViewById(R.id.post_play_icon);
            liveStatusView = (TextView) v.findViewById(R.id.post_live_status);
            titleView = (TextView) v.findViewById(R.id.post_title);
            descriptionView = (TextView) v.findViewById(R.id.post_description);
            subPostsView = (ViewGroup) v.findViewById(R.id.post_sub_posts);
            remindPanel = v.findViewById(R.id.post_remind_me_outter);
            remindIcon = v.findViewById(R.id.remind_me_ok_icon);
            remindTextView = (TextView) v.findViewById(R.id.post_live_trailer_date);
            tryItButton = v.findViewById(R.id.post_try_it_button);
            likePanel = v.findViewById(R.id.post_like_panel);
            likeIcon = (ImageView) v.findViewById(R.id.post_like_icon);
            likeCountView = (TextView) v.findViewById(R.id.post_like_count);
            circleItPanel = v.findViewById(R.id.post_btn);
            circleCountView = (TextView) v.findViewById(R.id.post_repost_count);
            commentIcon = v.findViewById(R.id.post_comment_icon);
            commentCountView = (TextView) v.findViewById(R.id.post_comment_count);
            voteCountView = (TextView) v.findViewById(R.id.post_engagement_text);
            commentLayout = v.findViewById(R.id.comment_layout);
            commentAuthorView = (TextView) v.findViewById(R.id.comment_auther);
            commentTextView = (TextView) v.findViewById(R.id.comment_text);
            commentMetaView = (TextView) v.findViewById(R.id.comment_time);
            addCommentBar = v.findViewById(R.id.post_comment_bar);
            retryLayout = v.findViewById(R.id.empty_layout);
            loadingView = v.findViewById(R.id.post_webview_placeholder);

            // Avatar, author, like, cover and try-it clicks are the item's own; the comment,
            // add-comment and circle-it clicks are set by the helper through the setters below.
            avatarView.setOnClickListener(creatorClickListener);
            authorView.setOnClickListener(creatorClickListener);
            likePanel.setOnClickListener(likeClickListener);
            coverView.setOnClickListener(coverClickListener);
            tryItButton.setOnClickListener(tryItClickListener);
            // Attached first and bound right away, so the page shows the list's copy of the post
            // before load() is called.
            container.addView(v);
            bindData();
        }

        // ----- the post -----

        public Post getPost() {
            return post;
        }

        /** Shows another (or an updated) post in this item. */
        public void setPost(Post post) {
            // Both the post and its id are replaced before rebinding; pictures are not reloaded
            // here but in loadContent.
            this.post = post;
            this.postId = post != null ? post.postId : null;
            bindData();
        }

        public Long getCurrentPostId() {
            // The current post's id wins; the kept postId is used only when the post is null or
            // has no id.
            return post != null && post.postId != null ? post.postId : postId;
        }

        /** The event locale of the post (its first special event's locale). */
        public String getEventInfo() {
            // Returns whatever the post's getLocale gives; null without a post.
            return post != null ? post.getLocale() : null;
        }

        public BaseActivity getActivity() {
            PostFragmentCallback owner = ownerRef.get();
            // Null once the owner is collected or when it has no activity, and each caller checks
            // for that.
            return owner != null ? owner.getBaseActivity() : null;
        }

        public long getCommentCount() {
            // A missing count is read as 0.
            return post != null && post.commentCount != null ? post.commentCount : 0L;
        }

        public NetworkContest.ContestInfo getContestInfo() {
            // Null unless the post has attachments with a contest file.
            if (post == null || post.attachments == null || post.attachments.getContestFile() == null) {
                return null;
            }
            return post.attachments.getContestFile().getContestInfo();
        }

        // ----- loading -----

        public boolean isLoaded() {
            return loaded;
        }

        public boolean isContentReady() {
            return contentReady;
        }

        /** The post has been bound and its content shown. */
        public boolean isReady() {
            // Example: bindData ran in the constructor (bound) but no picture was shown and no
            // load failed, so isReady is false until loadContent or onLoadFailed.
            return bound && contentReady;
        }

        public boolean isCreatorVisible() {
            // isShown also checks the ancestors, so a visible panel inside a hidden page gives
            // false.
            return post != null && post.creator != null && topPanel.getVisibility() == View.VISIBLE && topPanel.isShown();
        }

        public boolean isVisibleToUser() {
            // getGlobalVisibleRect gives false when the view is clipped away entirely, even though
            // it is shown.
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }

        /** Fetches the whole post (sub-posts, the viewer's like and follow state) from the server. */
        public void load() {
            // Does nothing while a load is running, after release, or when there is no post id to
            // ask for.
            if (loading || released || postId == null) {
                return;
            }
            loading = true;
            retryLayout.setVisibility(View.GONE);
            // The spinner shows only before the first successful load; a reload keeps the current
            // content.
            loadingView.setVisibility(loaded ? View.GONE : View.VISIBLE);
            // Asks with the signed-in user's id, so the answer carries that user's like and follow
            // state, and passes the referrer id from the intent.
            PromisedTask<?, ?, CompletePost> task = NetworkPost.queryCompletePost(AccountManager.getUserId(), postId, trackingInfo.referrerId);
            loadTask = task;
            task.done(new PromisedTask.TaskCallback<CompletePost>() {
                @Override
                protected void onDone(CompletePost result) {
                    loading = false;
                    // The spinner is hidden before the released check, and loading is cleared, so
                    // a late answer leaves no busy state.
                    loadingView.setVisibility(View.GONE);
                    if (released) {
                        return;
                    }
                    // A null answer or one without a main post is handled like a failed request.
                    if (result == null || result.mainPost == null) {
                        onLoadFailed();
                        return;
                    }
                    loaded = true;
                    // setPost rebinds the text and counts, loadContent shows the pictures and
                    // bindSubPosts replaces the sub-post rows.
                    setPost(result.mainPost);
                    loadContent();
                    bindSubPosts(result.subPosts);
                    // The host is told about the new post only when this page is the one on
                    // screen.
                    if (visibleToUser) {
                        hostRef.get().onCurrentPostUpdated(post);
                    }
                    PostFragmentCallback owner = ownerRef.get();
                    if (owner != null) {
                        // Shows the content and hides the empty view of the screen, then hands the
                        // complete post to the owner.
                        owner.setContentVisibility(true, false);
                        owner.updatePost(post);
                    }
                }

                @Override
                protected void onError(int errorCode) {
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                    // After release a failed load shows no retry line.
                    if (!released) {
                        onLoadFailed();
                    }
                }

                @Override
                protected void onCancelled() {
                    // A cancel comes from release; only the flag is reset and the views stay as
                    // they are.
                    loading = false;
                }
            });
        }

        private void onLoadFailed() {
            // When the list's copy is already on screen with its creator, the page counts as ready
            // even though the full load failed.
            if (bound && post != null && post.creator != null) {
                // What the list already gave stays on screen; a tap on the retry line loads again.
                contentReady = true;
            }
            // The retry line's tap calls retry, which loads again.
            DialogUtils.initEmptyLayout(retryLayout, StringResourceIds.bc_tap_to_retry, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
        }

        /** Loads the post again after a failed load. */
        public void retry() {
            // The retry line goes away before the new attempt; a new failure sets it up again.
            retryLayout.setVisibility(View.GONE);
            load();
        }

        /** Loads the post again, keeping what is on screen until the answer comes. */
        public void refresh() {
            // A load already under way is kept instead of starting a second one.
            if (loadTask != null && loading) {
                return;
            }
            // When the flag is still set but no task is kept, it is cleared so load() is not
            // blocked by it.
            loading = false;
            load();
        }

        // ----- binding -----

        /** Shows the post's text, counts and state. */
        public void bindData() {
            // Without a post the views keep what they show.
            if (post == null) {
                return;
            }
            Context context = view.getContext();
            Creator creator = post.creator;
            // The top panel shows only with a creator; without one its follow button is not bound.
            if (creator != null) {
                topPanel.setVisibility(View.VISIBLE);
                authorView.setText(creator.displayName);
                bindFollow();
            } else {
                topPanel.setVisibility(View.GONE);
            }
            // No creation time leaves the time line blank.
            timeView.setText(post.createdTime != null ? DateCountFormatter.formatRelativeTime(post.createdTime) : "");

            setTextOrHide(titleView, post.title);
            setTextOrHide(descriptionView, post.content);
            // The source label is appended after the post's text when there is text and replaces
            // it otherwise; it passes referrerId and referrerName as the link's tracking source.
            bindSourceText(descriptionView, post, !TextUtils.isEmpty(post.content), trackingInfo.referrerId, trackingInfo.referrerName, getActivity());
            if (isAppPost(post)) {
                // setTextOrHide hid an empty description, so an app post's view is shown again
                // here for its source label.
                descriptionView.setVisibility(View.VISIBLE);
            }

            // Play icon and try-it button show only when the post has a playable URL or a try-it
            // link.
            playIcon.setVisibility(post.hasPlayableUrl() ? View.VISIBLE : View.GONE);
            tryItButton.setVisibility(post.getTryItUri() != null ? View.VISIBLE : View.GONE);
            bindLive(context);

            boolean liked = Boolean.TRUE.equals(post.isLiked);
            likeIcon.setSelected(liked);
            // The like panel is hidden when the post hides likes; the icon's selected state still
            // follows isLiked.
            likePanel.setVisibility(post.isLikeHidden() ? View.GONE : View.VISIBLE);
            long likes = post.likeCount != null ? post.likeCount : 0L;
            // The count picks the plural form and is also the format argument, so one number fills
            // both.
            likeCountView.setText(context.getResources().getQuantityString(R.plurals.bc_countpattern_like_count_capital, (int) likes, likes));
            long comments = getCommentCount();
            commentCountView.setText(context.getResources().getQuantityString(R.plurals.bc_countpattern_comment_count_capital, (int) comments, comments));
            // The circle and vote lines are redrawn from the same post, and bound is set last.
            updateCircleState(post);
            bindVotes(context);
            bound = true;
        }

        /** Shows the post's pictures (creator avatar and cover, or the captured video frame). */
        public void loadContent() {
            if (post == null) {
                return;
            }
            if (post.creator != null) {
                // The avatar is set only with a creator; without one the avatar view keeps what it
                // showed.
                avatarView.setImageURI(post.creator.avatar);
            }
            // A captured video frame takes the place of the post's original picture until it is
            // cleared.
            Uri cover = currentVideoUri != null ? currentVideoUri : post.getOriginalUrl();
            coverView.setImageURI(cover);
            contentReady = true;
        }

        private void bindLive(Context context) {
            Tags.LiveTag live = post.tags != null ? post.tags.liveTag : null;
            // Live status and reminder are hidden unless this is a live post with a live tag.
            if (!isLivePost(post) || live == null) {
                liveStatusView.setVisibility(View.GONE);
                remindPanel.setVisibility(View.GONE);
                return;
            }
            liveStatusView.setVisibility(View.VISIBLE);
            // The live tag's status value is shown as it is.
            liveStatusView.setText(live.status);
            // A reminder can be set only for a pending show that has a live id to remind about.
            boolean pending = Tags.LiveTag.PENDING.equals(live.status) && live.liveId != null;
            remindPanel.setVisibility(pending ? View.VISIBLE : View.GONE);
            if (pending) {
                remindTextView.setText(live.startTime);
                // The button shows the reminder state kept in the live tag and gets the click that
                // turns it the other way.
                setRemindButtonState(remindPanel, live.remindMe);
            }
        }

        private void bindVotes(Context context) {
            // Votes show only for contest posts that carry contest info; other posts hide the vote
            // line.
            NetworkContest.ContestInfo contest = "contest".equals(post.postSource) ? getContestInfo() : null;
            if (contest == null) {
                voteCountView.setVisibility(View.GONE);
                return;
            }
            // A missing vote count is read as 0.
            long votes = post.votedCount != null ? post.votedCount : 0L;
            voteCountView.setVisibility(View.VISIBLE);
            voteCountView.setText(context.getResources().getQuantityString(R.plurals.bc_countpattern_vote_count_capital, (int) votes, votes));
        }

        /** Shows whether the viewer follows the creator; a tap follows or unfollows him. */
        private void bindFollow() {
            final Creator creator = post.creator;
            // The helper binds the same view as button and as text, using the creator as a
            // UserInfo.
            FollowClickHelper.bindFollowButton(followView, followView, creator.toUserInfo(), new FollowClickHelper.FollowActionListener() {
                @Override
                public void onRetryClick() {
                    // A retry is a new click on the same button.
                    followView.performClick();
                }

                @Override
                public void onFollowChanged(UserInfo userInfo, boolean isFollowed) {
                    // The creator object keeps the new state, so a later rebind shows it; only a
                    // follow earns points, not an unfollow.
                    creator.isFollowed = isFollowed;
                    if (isFollowed) {
                        PointHelper.INSTANCE.recordPointAction(PointActionSetting.FollowUser, 0L, false);
                    }
                }
            });
            Long self = AccountManager.getUserId();
            // Hidden when the signed-in user is the creator; a guest (null id) sees the button.
            followView.setVisibility(self != null && self == creator.userId ? View.GONE : View.VISIBLE);
        }

        /** Shows each sub-post's photo and description under the main post. */
        private void bindSubPosts(ArrayList<SubPost> subPosts) {
            // Old rows are removed first, so a reload does not stack a second set; a null list
            // leaves the section empty.
            subPostsView.removeAllViews();
            if (subPosts == null) {
                return;
            }
            for (SubPost subPost : subPosts) {
                View row = LayoutInflater.from(view.getContext()).inflate(R.layout.bc_view_item_post_sub_post, subPostsView, false);
                PfImageView photoView = (PfImageView) row.findViewById(R.id.post_sub_post_photo);
                // Each row uses the sub-post's best file; a row without a file or without its URL
                // hides the photo.
                FileMetadata photo = subPost.getBestFileMetadata();
                photoView.setVisibility(photo != null && photo.originalUrl != null ? View.VISIBLE : View.GONE);
                photoView.setImageURI(photo != null ? photo.originalUrl : null);
                // Rows without text hide their description.
                setTextOrHide((TextView) row.findViewById(R.id.post_sub_post_description), subPost.content);
                subPostsView.addView(row);
            }
        }

        private static void setTextOrHide(TextView view, String text) {
            // The text is set even when empty, so a hidden view holds no old text.
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        /** Shows the latest comment of the post, with its time, like and reply links. */
        private void bindLatestComment(final Comment comment) {
            // Without a comment the whole comment section is hidden.
            if (comment == null) {
                commentLayout.setVisibility(View.GONE);
                return;
            }
            commentLayout.setVisibility(View.VISIBLE);
            // Enabled and full alpha undo what onReported did to a reported comment.
            commentLayout.setEnabled(true);
            commentLayout.setAlpha(1f);
            commentAuthorView.setText(comment.creator != null ? comment.creator.displayName : "");
            commentTextView.setText(comment.comment);
            // The meta line gets the comment as its tag and its like and reply links through the
            // helper.
            helper.bindComment(commentMetaView, comment);
            commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A negative comment id takes no report; returning false leaves the long press
                    // unconsumed.
                    if (comment.commentId < 0) {
                        return false;
                    }
                    // After sign-in the comment id and its layout go to CommentLoginCallback with
                    // this item.
                    AccountManager.requestAccountToken(getActivity(), ResUtils.getString(StringResourceIds.bc_promote_register_title_comment),
                            new CommentLoginCallback(PostItemView.this, comment.commentId, commentLayout));
                    return true;
                }
            });
        }

        /** The comment of the view was reported: it is shown dimmed and takes no more taps. */
        public void onReported(View view) {
            if (view == null) {
                return;
            }
            // The view is dimmed to 0.4 alpha, stops taking taps and loses its long-press report
            // action.
            view.setAlpha(0.4f);
            view.setEnabled(false);
            view.setOnLongClickListener(null);
        }

        public void updateCircleState(Post post) {
            if (post == null) {
                return;
            }
            // The icon shows circled when the post is circled or this page voted on it.
            updateCircleIcon(this, Boolean.TRUE.equals(post.isCircled) || voted);
            // A missing circle count is read as 0.
            long circles = post.circleInCount != null ? post.circleInCount : 0L;
            circleCountView.setText(view.getResources().getQuantityString(R.plurals.bc_countpattern_circle_count_capital, (int) circles, circles));
        }

        public void setFollowed(boolean followed) {
            // Only a post with a creator keeps the state; the follow button is then rebound from
            // it.
            if (post != null && post.creator != null) {
                post.creator.isFollowed = followed;
                bindFollow();
            }
        }

        // ----- contest votes -----

        public void setVoted(boolean voted) {
            this.voted = voted;
            // The same rule as updateCircleState: voted or circled selects the icon.
            updateCircleIcon(this, voted || (post != null && Boolean.TRUE.equals(post.isCircled)));
        }

        public void updateVoteCount(int delta) {
            if (post == null) {
                return;
            }
            // The count never goes below 0: 0 with a delta of -1 stays 0, 3 with +1 gives 4.
            post.votedCount = Math.max(0L, (post.votedCount != null ? post.votedCount : 0L) + delta);
            // Only the vote line is redrawn, not the whole post.
            bindVotes(view.getContext());
        }

        // ----- live reminders -----

        /** Shows the remind-me button as on or off; a tap turns it the other way. */
        public void setRemindButtonState(View button, boolean on) {
            // A null button leaves the icon and listeners as they are.
            if (button == null) {
                return;
            }
            button.setSelected(on);
            remindIcon.setVisibility(on ? View.VISIBLE : View.GONE);
            // The live id comes from the post's live tag, 0 when there is none.
            long liveId = post != null && post.tags != null && post.tags.liveTag != null && post.tags.liveTag.liveId != null
                    ? post.tags.liveTag.liveId : 0L;
            // An on button gets the cancel listener and an off button the remind listener, so each
            // tap calls the opposite action.
            button.setOnClickListener(on ? new CancelRemindClickListener(this, liveId, button) : new RemindMeClickListener(this, liveId, button));
        }

        /** Keeps the reminder state in the post's live tag (of that live). */
        public void setRemindState(View button, boolean on, long liveId) {
            // The state is kept only when the post's live tag is for the same live id; another
            // live's answer changes nothing.
            if (post != null && post.tags != null && post.tags.liveTag != null
                    && post.tags.liveTag.liveId != null && post.tags.liveTag.liveId == liveId) {
                post.tags.liveTag.remindMe = on;
            }
        }

        // ----- shared buttons -----

        public void setCommentClickListener(View.OnClickListener listener) {
            // The comment icon, the comment count and the latest comment all open the same
            // comments view.
            commentIcon.setOnClickListener(listener);
            commentCountView.setOnClickListener(listener);
            commentLayout.setOnClickListener(listener);
        }

        public void setAddCommentClickListener(View.OnClickListener listener) {
            addCommentBar.setOnClickListener(listener);
        }

        public void setCircleItClickListener(View.OnClickListener listener) {
            circleItPanel.setOnClickListener(listener);
        }

        /** Sends the text of the screen's comment box as a comment on this post. */
        public void sendComment() {
            // The box and the busy state belong to the helper; when the box, activity or post id
            // is missing the busy state is cleared and nothing is sent.
            final EditText box = helper.getCommentText();
            final Activity activity = getActivity();
            if (box == null || activity == null || postId == null) {
                helper.setBusy(false);
                return;
            }
            // Surrounding spaces are trimmed, and a blank text sends nothing.
            final String text = box.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            // A guest signs in first, with the comment title; the text was read before that.
            AccountManager.requestAccountToken(activity, ResUtils.getString(StringResourceIds.bc_promote_register_title_comment), new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(String token) {
                    // The send button stays disabled while the request runs.
                    final TextView button = helper.getCommentButton();
                    if (button != null) {
                        button.setEnabled(false);
                    }
                    // The comment goes to target type "Post" with this post's id.
                    NetworkPost.createComment(token, "Post", postId, text, null, null).done(new PromisedTask.TaskCallback<Comment>() {
                        @Override
                        protected void onDone(Comment comment) {
                            // On success the box is emptied, the count goes up by 1 and the new
                            // comment becomes the latest comment shown.
                            box.setText("");
                            if (post != null) {
                                post.commentCount = getCommentCount() + 1;
                            }
                            bindData();
                            bindLatestComment(comment);
                        }

                        @Override
                        protected void onError(int errorCode) {
                            // On error the button can be used again and an error dialog is shown,
                            // with errorCode < 0 passed to it.
                            if (button != null) {
                                button.setEnabled(true);
                            }
                            DialogUtils.showErrorDialog(activity, errorCode < 0);
                        }
                    });
                }
            });
        }

        /** The top bar's right button: shares the post's link. */
        public void handleRightBtnClick(View button) {
            Activity activity = getActivity();
            // The link is built from the current post id; without an id nothing is shared.
            String link = buildPostLink(getCurrentPostId());
            if (activity == null || link == null) {
                return;
            }
            // The post's title, when there is one, comes before the link in the shared text, with
            // a space between.
            String title = post != null && !TextUtils.isEmpty(post.title) ? post.title + " " : "";
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, title + link);
            // A BaseArcMenuActivity is told of the share before the chooser opens.
            if (activity instanceof BaseArcMenuActivity) {
                ((BaseArcMenuActivity) activity).handlePostAction(BaseArcMenuActivity.PostAction.SHARE, getCurrentPostId(), "postview");
            }
            // The chooser lets the user pick the app that receives the plain-text link.
            activity.startActivity(Intent.createChooser(share, ResUtils.getString(StringResourceIds.bc_share_to)));
        }

        /** The top bar's second right button: reports the post (after sign-in). */
        public void handleRightSubBtnClick(View button) {
            final BaseActivity activity = getActivity();
            // The id and activity are read before sign-in, so the report is for the post shown at
            // the tap.
            final Long id = getCurrentPostId();
            if (activity == null || id == null) {
                return;
            }
            AccountManager.requestAccountToken(activity, ResUtils.getString(StringResourceIds.bc_promote_register_title_general), new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(String token) {
                    // The report dialog opens only with a token.
                    if (token != null) {
                        DialogUtils.showReportDialog(activity, token, "Post", id, DialogUtils.ReportSource.POST, null);
                    }
                }
            });
        }

        // ----- playback and page life -----

        /** The item became the selected page. */
        public void prepareView() {
            // Marks the page as on screen before the host is told, so later load answers also
            // reach the host.
            visibleToUser = true;
            if (firstPost && helper != null) {
                // Only the first post of the screen sets up the tutorial.
                helper.setupTutorial(post);
            }
            if (post != null) {
                hostRef.get().onCurrentPostUpdated(post);
            }
        }

        /** Starts the post's video in the host's player, when the post has one. */
        public void play() {
            // The page counts as on screen even when nothing plays: no post, no playable URL, or a
            // paused page.
            visibleToUser = true;
            if (post == null || !post.hasPlayableUrl() || paused) {
                return;
            }
            // The host owns the player; without one there is nothing to start.
            VideoPlayCtrl ctrl = hostRef.get().getVideoPlayCtrl();
            if (ctrl != null) {
                ctrl.play();
            }
        }

        /** Plays the video again from where the host's player is. */
        public void restartPlayback() {
            // With a player fragment its own resumePlayback is used; without one play() tries the
            // host's player.
            PlayerFragment player = hostRef.get().getPlayerFragment();
            if (player != null) {
                player.resumePlayback();
            } else {
                play();
            }
        }

        /** The frame the player stopped at: shown as the cover until the video plays again. */
        public void setCurrentVideoUri(Uri frame) {
            // A null frame clears the override, but the cover keeps its picture until loadContent
            // runs again.
            currentVideoUri = frame;
            if (frame != null) {
                coverView.setImageURI(frame);
            }
        }

        /** The page was left: its video stops. */
        public void stopTracking() {
            // The page is no longer on screen; only a post with a playable URL stops the host's
            // player.
            visibleToUser = false;
            VideoPlayCtrl ctrl = hostRef.get().getVideoPlayCtrl();
            if (ctrl != null && post != null && post.hasPlayableUrl()) {
                ctrl.onStop();
            }
        }

        public void onPaused() {
            // Pause blocks play() until onResumed clears it.
            paused = true;
            VideoPlayCtrl ctrl = hostRef.get().getVideoPlayCtrl();
            if (ctrl != null) {
                ctrl.onPause();
            }
        }

        public void onResumed() {
            paused = false;
            VideoPlayCtrl ctrl = hostRef.get().getVideoPlayCtrl();
            // Only the page on screen resumes the player, and only if it was playing.
            if (ctrl != null && visibleToUser) {
                ctrl.resumeIfPlaying();
            }
        }

        /** The page is gone: pending loads end here and the views let go of the post. */
        public void release() {
            // Set first, so a load answer that arrives after this is dropped.
            released = true;
            visibleToUser = false;
            if (loadTask != null) {
                // Cancelling leads to onCancelled, which only clears the loading flag.
                loadTask.cancel();
                loadTask = null;
            }
            // Images and sub-post rows are dropped so the page no longer holds the post's
            // pictures.
            coverView.setImageURI(null);
            avatarView.setImageURI(null);
            subPostsView.removeAllViews();
        }

        // ----- clicks of the item's own views -----

        private final View.OnClickListener creatorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Opens the creator's profile; without activity, post or creator the tap does
                // nothing.
                if (activity != null && post != null && post.creator != null) {
                    Intents.openUserProfile(activity, post.creator.userId, MeTabItem.MeListMode.Unknown);
                }
            }
        };

        private final View.OnClickListener likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                // Without an activity or a post id the tap does nothing, before any sign-in
                // prompt.
                if (activity == null || postId == null) {
                    return;
                }
                AccountManager.requestAccountToken(activity, ResUtils.getString(StringResourceIds.bc_promote_register_title_like), new AccountManager.AccountCallback() {
                    @Override
                    public void onSuccess(String token) {
                        // The state is read after sign-in and changed at once, before the server
                        // answers.
                        final boolean like = !Boolean.TRUE.equals(post.isLiked);
                        // The old count is kept for the rollback on error.
                        final long before = post.likeCount != null ? post.likeCount : 0L;
                        post.isLiked = like;
                        // Example: 5 likes, not liked: liked with 6; unliking at 0 stays at 0.
                        post.likeCount = Math.max(0L, before + (like ? 1 : -1));
                        bindData();
                        // Feedback and the arc menu's like action come only with a like, not with
                        // an unlike.
                        if (like) {
                            onLikePost(activity);
                            if (activity instanceof BaseArcMenuActivity) {
                                ((BaseArcMenuActivity) activity).handlePostAction(BaseArcMenuActivity.PostAction.LIKE, postId, "postview");
                            }
                        }
                        // The request targets type "Post" with the post id.
                        PromisedTask<?, ?, Void> task = like ? NetworkPost.likePost(token, "Post", postId) : NetworkPost.unlikePost(token, "Post", postId);
                        task.done(new PromisedTask.TaskCallback<Void>() {
                            @Override
                            protected void onError(int errorCode) {
                                // On error the like state and the saved count are put back and
                                // redrawn; on success nothing more happens.
                                post.isLiked = !like;
                                post.likeCount = before;
                                bindData();
                            }
                        });
                    }
                });
            }
        };

        private final View.OnClickListener coverClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Only a post with a playable URL in a BaseArcMenuActivity opens the full-screen
                // video.
                if (post != null && post.hasPlayableUrl() && activity instanceof BaseArcMenuActivity) {
                    ((BaseArcMenuActivity) activity).openFullscreenVideo(post);
                }
            }
        };

        private final View.OnClickListener tryItClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                Uri uri = post != null ? post.getTryItUri() : null;
                if (activity == null || uri == null) {
                    return;
                }
                // A guest trying a badge creator's look with files gets the sign-up dialog instead
                // of the link.
                if (post.creator != null && needsSignUp(post.creator.userType, post.attachments)) {
                    Intents.openSignUpDialog(activity, "looks", ResUtils.getString(StringResourceIds.bc_promote_register_title_try_look));
                    return;
                }
                // A countable try raises the local download count by 1, only when the post has a
                // count.
                if (isTryCountable(uri.toString()) && post.lookDownloadCount != null) {
                    post.lookDownloadCount++;
                }
                // The try-it link is opened with the tracking source "BeautyCircle" and id
                // "try_it".
                openLink(activity, buildTryItUri(activity, v, uri), "BeautyCircle", "try_it");
            }
        };

        /**
         * The link a try-it button opens: a "ybc_" link as the makeup app's link, and share-look and
         * makeup-collection links opened in the live camera (editMode=Live) unless they name a mode.
         */
        public static Uri buildTryItUri(Activity activity, View button, Uri uri) {
            // A null link gives null, which openLink passes on.
            if (uri == null) {
                return null;
            }
            // The prefix is removed first, so the countable test and the added parameter work on
            // the other app's link.
            Uri converted = DeepLinks.convert(uri);
            String link = converted.toString();
            // getQueryParameter throws for non-hierarchical URIs, hence the isHierarchical test; a
            // link that already names an editMode keeps it.
            if (isTryCountable(link) && converted.isHierarchical() && converted.getQueryParameter("editMode") == null) {
                converted = converted.buildUpon().appendQueryParameter("editMode", "Live").build();
            }
            return converted;
        }
    }
}
