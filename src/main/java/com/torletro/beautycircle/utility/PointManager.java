/*
 * Records point-earning actions through PointHelper.INSTANCE and manages the related preferences
 * and hint dialogs. The daily open-app award is gated by a stored end-of-day timestamp. Share
 * awards go through a pending flag in BcPreferences. Hint dialogs depend on the async
 * PointFeature.isEnabled() result and on a per-key first-time flag. The post, follow and like
 * helpers chain a watcher PromisedTask after a network task with then() and return the watcher.
 * The watcher records the action in its overridden complete() before passing the result on. The
 * comment helper records nothing.
 */
package com.torletro.beautycircle.utility;

import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.AppContext;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.ForwardingSharedPreferences;
import com.pf.common.utility.NamedPreferences;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.SignatureUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class PointManager {
    private static final long MILLS_PER_DAY = 24 * 3600 * 1000L;

    /**
     * Awards only for a signed-in user. The stored value starts at 0, so the first call awards.
     * Afterwards it holds today's local 23:59:59, so later calls the same day skip and the next
     * day's first call awards again.
     */
    public static void awardDailyOpenApp() {
        ForwardingSharedPreferences preferences = new NamedPreferences("BeautyCircle");
        long nextAwardTime = preferences.getLong("PREF_KEY_OPEN_APP_TIMESTAMP", 0L);
        if (System.currentTimeMillis() > nextAwardTime && AccountManager.getUserInfo() != null) {
            // Epoch milliseconds floored to a UTC day boundary, passed as the action's second
            // argument. This UTC day can differ from the local day used for the gate below.
            Long today = truncateToDay(System.currentTimeMillis());
            PointHelper.INSTANCE.recordPointAction(PointActionSetting.OpenApp, today, false);
            // the next award is possible once the current day has ended
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.set(Calendar.HOUR_OF_DAY, 23);
            endOfDay.set(Calendar.MINUTE, 59);
            endOfDay.set(Calendar.SECOND, 59);
            preferences.putLong("PREF_KEY_OPEN_APP_TIMESTAMP", endOfDay.getTimeInMillis());
        }
    }

    /**
     * Records only when fromPage is true, but always stores fromPage. A true value leaves a
     * pending share for awardPendingShare, and a false value clears it.
     */
    public static void awardShare(boolean fromPage, Long postId) {
        if (AccountManager.getUserInfo() != null) {
            if (fromPage) {
                PointHelper.INSTANCE.recordPointAction(PointActionSetting.ShareToOther, postId, true);
            }
            BcPreferences.getInstance().putBoolean("PREF_KEY_SHARE_POST", fromPage);
        }
    }

    public static void onShareChanged(boolean guest) {

    }

    /**
     * Records the pending share without checking the user. The awardShare(false, 0L) call then
     * clears the flag, but only when a user is signed in.
     */
    public static void awardPendingShare() {
        if (BcPreferences.getInstance().getBoolean("PREF_KEY_SHARE_POST", false)) {
            PointHelper.INSTANCE.recordPointAction(PointActionSetting.ShareToOther, 0L, false);
            awardShare(false, 0L);
        }
    }

    /**
     * Signs the query "timeStamp=<t>&userId=<u>"; for example, t 1000 and user 42 give
     * "timeStamp=1000&userId=42".
     */
    public static String signRequest(long timeStamp, long userId) {
        String query = "timeStamp=" + timeStamp;
        return SignatureUtils.sign(query + "&userId=" + userId, "SIGNING_KEY_PLACEHOLDER", "");
    }

    /**
     * Shows the small hint through AppContext.post only when the future yields TRUE. A null or
     * false result, or a failure, does nothing.
     */
    public static void checkPointHint() {
        FutureUtils.addCallback(PointFeature.isEnabled(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                if (Boolean.TRUE.equals(enabled)) {
                    AppContext.post(new Runnable() {
                        @Override
                        public void run() {
                            PointHintDialogs.showSmall(LayoutRes.bc_dialog_get_point_hint_small);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Integer division floors to a multiple of 86,400,000; for example, 90,000,000 becomes
     * 86,400,000. A null argument throws NullPointerException when unboxed.
     */
    public static Long truncateToDay(Long zoneOffset) {
        return (zoneOffset / MILLS_PER_DAY) * MILLS_PER_DAY;
    }

    /**
     * Always asks for the small hint after the first showing.
     */
    public static void showPointDialog(String prefKeyLoginPointHint, int messageRes) {
        showPointDialogOnce(prefKeyLoginPointHint, messageRes, true);
    }

    /**
     * The key defaults to true, so the first enabled call shows the full dialog and stores false.
     * Later calls show the small hint only if showSmallHit is set. The full dialog is shown inside
     * the callback, while the small one is posted.
     */
    public static void showPointDialogOnce(final String prefKeyLoginPointHint, final int messageRes, final boolean showSmallHit) {
        FutureUtils.addCallback(PointFeature.isEnabled(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                if (Boolean.TRUE.equals(enabled)) {
                    // the full dialog is shown only the first time for this key
                    if (BcPreferences.getInstance().getBoolean(prefKeyLoginPointHint, true)) {
                        PointHintDialogs.show(LayoutRes.bc_dialog_get_point_hint,
                                BeautyCircleResourceIds.bc_dialog_point_message, messageRes);
                        BcPreferences.getInstance().putBoolean(prefKeyLoginPointHint, false);
                    } else {
                        AppContext.post(new Runnable() {
                            @Override
                            public void run() {
                                if (showSmallHit) {
                                    PointHintDialogs.showSmall(LayoutRes.bc_dialog_get_point_hint_small);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * The returned watcher runs after the create task through then(). Its complete() records
     * CreatePost with the main post's id only when mainPost is non-null, then calls super.complete
     * so waiters still get the result.
     */
    public static PromisedTask<?, ?, NetworkPost.CreatePostsResult> createPostTask(final String password, final String articleId, final String pos, final Post post, final ArrayList<SubPost> childPostData) {
        PromisedTask<?, ?, NetworkPost.CreatePostsResult> createTask = NetworkPost.createPosts(password, articleId, pos, post, childPostData);
        PromisedTask<NetworkPost.CreatePostsResult, Object, NetworkPost.CreatePostsResult> watcherTask = new PromisedTask<NetworkPost.CreatePostsResult, Object, NetworkPost.CreatePostsResult>() {

            @Override
            protected NetworkPost.CreatePostsResult process(NetworkPost.CreatePostsResult createPostsResult) {
                return processResult(createPostsResult);
            }

            protected NetworkPost.CreatePostsResult processResult(NetworkPost.CreatePostsResult createPostsResult) {
                return createPostsResult;
            }

            @Override
            protected synchronized void complete(NetworkPost.CreatePostsResult createPostsResult) {
                if (createPostsResult.mainPost != null) {
                    PointHelper.INSTANCE.recordPointAction(PointActionSetting.CreatePost, createPostsResult.mainPost.postId, false);
                }
                super.complete(createPostsResult);
            }
        };

        createTask.then(watcherTask);
        return watcherTask;
    }

    @Deprecated
    public static PromisedTask<?, ?, Comment> createCommentTask(final String password, final String articleId, final long pos, final String ptt, final Tags tags, final ArrayList<String> childPostData) {
        PromisedTask<?, ?, Comment> createTask = NetworkPost.createComment(password, articleId, pos, ptt, tags, childPostData);
        PromisedTask<Comment, Object, Comment> watcherTask = new PromisedTask<Comment, Object, Comment>() {
            @Override
            protected Comment process(Comment result) {
                return processComment(result);
            }

            protected Comment processComment(Comment comment) {
                return comment;
            }
        };
        createTask.then(watcherTask);
        return watcherTask;
    }

    /**
     * When pos is true, completion records FollowUser. Otherwise it removes the cached FollowUser
     * record by its code name.
     */
    public static PromisedTask<?, ?, Void> followUserTask(String password, long articleId, final boolean pos) {
        PromisedTask<?, ?, Void> postTask = NetworkUser.followUser(password, articleId);

        PromisedTask<Void, Void, Void> watcherTask = new PromisedTask<Void, Void, Void>() {

            @Override
            protected Void process(Void result) {
                return null;
            }

            @Override
            protected synchronized void complete(Void result) {
                if (pos) {
                    PointHelper.INSTANCE.recordPointAction(PointActionSetting.FollowUser, 0L, false);
                } else {
                    PointHelper.INSTANCE.getPointCache().removeRecord(PointActionSetting.FollowUser.getCodeName());
                }
                super.complete(result);
            }
        };
        postTask.then(watcherTask);
        return watcherTask;
    }

    /**
     * Every completion records LikePost with id 0, whatever pos holds.
     */
    public static PromisedTask<?, ?, Void> likePostTask(String password, String articleId, final long pos) {
        PromisedTask<?, ?, Void> postTask = NetworkPost.likePost(password, articleId, pos);
        PromisedTask<Void, Void, Void> watcherTask = new PromisedTask<Void, Void, Void>() {

            @Override
            protected Void process(Void result) {
                return null;
            }

            @Override
            protected synchronized void complete(Void result) {
                PointHelper.INSTANCE.recordPointAction(PointActionSetting.LikePost, 0L, false);
                super.complete(result);
            }
        };
        postTask.then(watcherTask);
        return watcherTask;
    }
}
