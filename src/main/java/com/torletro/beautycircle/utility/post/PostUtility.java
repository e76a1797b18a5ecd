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

/**
 * What the post screens and post lists ask of a post: its kind (live, replay, premium, from
 * another app), its links, its tracking ids, and the comment like and reply actions.
 */
public final class PostUtility {

    private static final String POST_TYPE_LIVE = "LIVE";

    private PostUtility() {
    }

    // Kind of post

    /** A live-show post (live now, scheduled or ended). */
    public static boolean isLivePost(Post post) {
        return post != null && POST_TYPE_LIVE.equals(post.postType);
    }

    /** The live show of the post is over. */
    public static boolean isLiveEnded(Post post) {
        return post != null && Tags.LiveTag.ENDED.equals(post.getLiveStatus());
    }

    /** A live show that is not over yet: opening it joins the show. */
    public static boolean isLive(Post post) {
        return isLivePost(post) && post.tags != null && post.tags.liveTag != null && !isLiveEnded(post);
    }

    /** An ended live show that has a replay to play. */
    public static boolean isLiveReplay(Post post) {
        return isLivePost(post) && isLiveEnded(post) && post.tags.liveTag.replayUrl != null;
    }

    /** A post made in another app (it names that app). */
    public static boolean isAppPost(Post post) {
        return post != null && !TextUtils.isEmpty(post.appName);
    }

    public static boolean hasSourceApp(Post post) {
        return isAppPost(post);
    }

    /** A post whose look is a premium look. */
    public static boolean isPremium(Post post) {
        return post != null && post.tags != null && post.tags.meta != null && Boolean.TRUE.equals(post.tags.meta.premLook);
    }

    /** The post detail screen can show the post: it has an id and a creator. */
    public static boolean isSupported(Post post) {
        return post != null && post.postId != null && post.creator != null;
    }

    /**
     * Trying the look of a badge creator (Expert, Master, CL) needs an account: true for a guest
     * when the post carries the look's files.
     */
    public static boolean needsSignUp(String userType, PostBase.PostAttachments attachments) {
        return AccountManager.getAccountToken() == null && NetworkUser.isGoodBadgeUserType(userType)
                && attachments != null && attachments.files != null && !attachments.files.isEmpty();
    }

    /** A try-it link that applies a look, which the server counts as a try. */
    public static boolean isTryCountable(String uri) {
        return uri != null && (uri.contains("action_getShareLook") || uri.contains("action/tryMKCollection"));
    }

    // Names and ids

    /** The name of the app a post came from: the app name, else the post source. */
    public static String getSourceAppName(String appName, String postSource) {
        return !TextUtils.isEmpty(appName) ? appName : postSource;
    }

    /** The tracking label of a post made in another app: "appName_postSource". */
    public static String buildSourceLabel(String appName, String postSource) {
        if (TextUtils.isEmpty(postSource)) {
            return appName;
        }
        return TextUtils.isEmpty(appName) ? postSource : appName + "_" + postSource;
    }

    /** The id of the post's first circle, or null when it is in none. */
    public static String getCircleId(Post post) {
        if (post == null || post.circles == null || post.circles.isEmpty() || post.circles.get(0) == null) {
            return null;
        }
        return Long.toString(post.circles.get(0).circleId);
    }

    /** The circle the post events are logged under (its first circle). */
    public static String getPostEventId(Post post) {
        return getCircleId(post);
    }

    public static String getItemEventId(PostItemView item) {
        return item != null ? getPostEventId(item.getPost()) : null;
    }

    /** The link of the post in this app: "ybc://post/&lt;postId&gt;"; null without an id. */
    public static String buildPostLink(Long postId) {
        if (postId == null) {
            return null;
        }
        return ResUtils.getString(StringResourceIds.bc_scheme) + "://" + ResUtils.getString(StringResourceIds.bc_host_post) + "/" + postId;
    }

    /** The text of the like link of a comment. */
    public static String getLikeText(boolean isLiked, long likeCount) {
        return ResUtils.getString(isLiked ? StringResourceIds.bc_post_comment_unlike : StringResourceIds.bc_post_comment_like) + "\u00a0 ";
    }

    /** Links of the feed that stand for links of the makeup app. */
    public static final class DeepLinks {
        private static final String BC_PREFIX = "ybc_";

        private DeepLinks() {
        }

        /** "ybc_ymk://..." becomes "ymk://..."; any other link is kept. */
        public static Uri convert(Uri uri) {
            String scheme = uri != null ? uri.getScheme() : null;
            if (scheme != null && scheme.startsWith(BC_PREFIX) && scheme.length() > BC_PREFIX.length()) {
                return uri.buildUpon().scheme(scheme.substring(BC_PREFIX.length())).build();
            }
            return uri;
        }
    }

    // Actions

    /** Creates a post with its sub-posts; the post earns its points once the server has it. */
    public static PromisedTask<?, ?, NetworkPost.CreatePostsResult> createPost(String token, String postSource, String postType, Post post, ArrayList<SubPost> subPosts) {
        return PointManager.createPostTask(token, postSource, postType, post, subPosts);
    }

    /** Opens a link of a post (in this app when it handles it), with its tracking source. */
    public static void openLink(Activity activity, Uri uri, String sourceType, String sourceId) {
        Intents.openLink(activity, DeepLinks.convert(uri), sourceType, sourceId);
    }

    /** Shows the source app of a post in the text view: appended to its text or in its place. */
    public static void bindSourceText(TextView view, final Post post, boolean append, final String sourceType, final String sourceId, final Activity activity) {
        if (view == null || !hasSourceApp(post)) {
            return;
        }
        String text = ResUtils.getString(StringResourceIds.bc_post_via) + " " + getSourceAppName(post.appName, post.postSource);
        SpannableString source = new SpannableString(append ? "  " + text : text);
        final String appLink = post.tags != null ? post.tags.appLink : null;
        if (!TextUtils.isEmpty(appLink)) {
            source.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openLink(activity, Uri.parse(appLink), sourceType, sourceId);
                }
            }, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (append) {
            view.append(source);
        } else {
            view.setText(source);
        }
    }

    /** Shows the circle-it button of the post item as circled or not. */
    public static void updateCircleIcon(PostItemView item, boolean circled) {
        View icon = item != null && item.view != null ? item.view.findViewById(BeautyCircleResourceIds.circle_it_ico) : null;
        if (icon != null) {
            icon.setSelected(circled);
        }
    }

    /** A post was liked from a list: the like earns its points. */
    public static void onLikeAction(Activity activity) {
        PointHelper.INSTANCE.recordPointAction(PointActionSetting.LikePost, 0L, false);
    }

    /** A post was liked on its page (the points come with the like request): a tap of feedback. */
    public static void onLikePost(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Likes or unlikes the comment of the tapped meta line (its tag), after sign-in, and redraws the
     * line when the server has taken it.
     */
    public static void onLikeClick(PostFragmentCallback owner, final PostActionHelper helper, final TextView view) {
        final Activity activity = owner != null ? owner.getHostActivity() : null;
        if (activity == null || view == null || !(view.getTag() instanceof Comment)) {
            return;
        }
        final Comment comment = (Comment) view.getTag();
        AccountManager.requestAccountToken(activity, ResUtils.getString(StringResourceIds.bc_promote_register_title_like), new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(String token) {
                final boolean like = !comment.isLiked;
                PromisedTask<?, ?, Void> task = like
                        ? NetworkPost.likePost(token, Post.COMMENT, comment.commentId)
                        : NetworkPost.unlike(token, Post.COMMENT, comment.commentId);
                task.done(new PromisedTask.TaskCallback<Void>() {
                    @Override
                    protected void onDone(Void result) {
                        comment.isLiked = like;
                        comment.likeCount = Math.max(0, comment.likeCount) + (like ? 1 : -1);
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
        EditText commentText = helper != null ? helper.getCommentText() : null;
        if (commentText == null || view == null || !(view.getTag() instanceof Comment)) {
            return;
        }
        Comment comment = (Comment) view.getTag();
        String name = comment.creator != null ? comment.creator.displayName : null;
        if (!TextUtils.isEmpty(name)) {
            commentText.setText("@" + name + " ");
            commentText.setSelection(commentText.getText().length());
        }
        commentText.requestFocus();
    }
}
