package com.torletro.beautycircle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import android.os.Bundle;

import com.torletro.beautycircle.controller.activity.AutoPlaySettingActivity;
import com.torletro.beautycircle.controller.activity.BcWebViewerActivity;
import com.torletro.beautycircle.controller.activity.BeautyBuzzActivity;
import com.torletro.beautycircle.controller.activity.ConnectionHistoryActivity;
import com.torletro.beautycircle.controller.activity.DeepLinkHistoryActivity;
import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.beautycircle.controller.activity.EmailSubscriptionsActivity;
import com.torletro.beautycircle.controller.activity.EmailVerifyActivity;
import com.torletro.beautycircle.controller.activity.EngagementListActivity;
import com.torletro.beautycircle.controller.activity.EventPostsActivity;
import com.torletro.beautycircle.controller.activity.FreeSampleListActivity;
import com.torletro.beautycircle.controller.activity.LogBrowserActivity;
import com.torletro.beautycircle.controller.activity.MeActivity;
import com.torletro.beautycircle.controller.activity.PfPageSearchActivity;
import com.torletro.beautycircle.controller.activity.PfProductReviewActivity;
import com.torletro.beautycircle.controller.activity.PostActivity;
import com.torletro.beautycircle.controller.activity.PostListActivity;
import com.torletro.beautycircle.controller.activity.PreferenceInfoActivity;
import com.torletro.beautycircle.controller.activity.PreferenceListActivity;
import com.torletro.beautycircle.controller.activity.RegisterChangePasswordActivity;
import com.torletro.beautycircle.controller.activity.SystemInfoActivity;
import com.torletro.beautycircle.controller.activity.VideoPlayActivity;
import com.torletro.beautycircle.controller.activity.WriteProductReviewActivity;
import com.torletro.beautycircle.controller.adapter.PostSource;
import com.torletro.beautycircle.model.Event;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Sku;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.VideoUtils;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;
import com.torletro.beautycircle.controller.activity.CircleGroupActivity;
import com.torletro.beautycircle.controller.activity.CloudAlbumDetailActivity;
import com.torletro.beautycircle.controller.activity.FreeSampleActivity;
import com.torletro.beautycircle.controller.activity.FreeSampleListActivity;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.activity.PostGroupActivity;
import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.controller.activity.WritePostActivity;
import com.torletro.beautycircle.controller.activity.WritePostOptionActivity;
import com.torletro.beautycircle.controller.activity.CommentActivity;
import com.torletro.beautycircle.controller.activity.CircleItActivity;
import com.torletro.beautycircle.controller.activity.CircleDetailActivity;
import com.torletro.beautycircle.controller.activity.EditCircleActivity;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.LiveConst;
import com.torletro.beautycircle.utility.LiveNavigator;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.you.database.Group;
import com.torletro.you.activity.ChatDialogActivity;
import android.app.DownloadManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import com.torletro.beautycircle.controller.activity.BCRegisterActivity;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.pf.common.utility.Log;

/**
 * Starts the feed library's screens and the links it shows. A link of a scheme that this app
 * handles goes to its own screen (DeepLinkActivity parses it); any other link goes to the system.
 * The source type and id that callers give travel as the "SourceType" and "SourceId" extras.
 */
public final class Intents {

    private static final String TAG = "BcIntents";

    /** The tab of the main feed screen. */
    public enum TabMode {
        TRENDING_MODE("trending"), FOLLOW_MODE("following"), SHOP_MODE("shop");

        /** The page type the feed's events report for the tab. */
        public final String pageType;

        TabMode(String pageType) {
            this.pageType = pageType;
        }
    }

    /** The tab of the notification screen. */
    public enum NotificationTab {
        INVALID, FOLLOWING, YOU, MESSAGES
    }

    /** The kind of event list. */
    public enum EventListType {
        FREE_SAMPLE, WEEKLY_PICKS, HOROSCOPE, CONTEST
    }

    private Intents() {
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
        }
    }

    private static Uri toUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    private static void putSource(Intent intent, String sourceType, String sourceId) {
        if (sourceType != null) {
            intent.putExtra("SourceType", sourceType);
        }
        if (sourceId != null) {
            intent.putExtra("SourceId", sourceId);
        }
    }

    /**
     * True when a screen of this app opens the link.
     */
    public static boolean canHandleUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    // ----- links -----

    /**
     * Opens the link: in this app when one of its screens handles it, else in the system (browser
     * or the app of the link).
     */
    public static void openUri(Context context, Uri uri, String sourceType, String sourceId) {
        if (context == null || uri == null) {
            return;
        }
        if (canHandleUri(context, uri)) {
            openDeepLink(context, uri, sourceType, sourceId);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        putSource(intent, sourceType, sourceId);
        start(context, intent);
    }

    public static void openUri(Context context, String uri, String sourceType, String sourceId) {
        openUri(context, toUri(uri), sourceType, sourceId);
    }

    public static void openUri(Context context, Uri uri) {
        openUri(context, uri, null, null);
    }

    public static void openUri(Context context, String uri) {
        openUri(context, toUri(uri), null, null);
    }

    /**
     * Hands the link of this app's scheme to its link screen.
     */
    public static void openDeepLink(Context context, Uri uri, String sourceType, String sourceId,
                                    boolean newTask, boolean forceHideRelatedPost) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.setData(uri);
        intent.putExtra("DeepLink", uri.toString());
        intent.putExtra("ForceHideRelatedPost", forceHideRelatedPost);
        putSource(intent, sourceType, sourceId);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    public static void openDeepLink(Context context, Uri uri, String sourceType, String sourceId) {
        openDeepLink(context, uri, sourceType, sourceId, false, false);
    }

    public static void openDeepLink(Context context, String uri, String sourceType, String sourceId) {
        openDeepLink(context, toUri(uri), sourceType, sourceId, false, false);
    }

    /** Opens the link in this app when one of its screens handles it; false when none does. */
    public static boolean handleDeepLink(Context context, Uri uri, String sourceType, String sourceId) {
        if (!canHandleUri(context, uri)) {
            return false;
        }
        openDeepLink(context, uri, sourceType, sourceId);
        return true;
    }

    public static void openDeepLink(Context context, Uri uri) {
        openDeepLink(context, uri, null, null, false, false);
    }

    public static void openLink(Context context, String link, int source) {
        openUri(context, toUri(link), String.valueOf(source), null);
    }

    /** A link that always opens outside this app. */
    public static void openExternalLink(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void openWebBrowser(Context context, String url, int source) {
        openExternalLink(context, toUri(url));
    }

    /** The store page of this app. */
    public static void openDownloadPage(Context context, String sourceType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    /** The start screen of this app. */
    public static void openLauncher(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            start(context, intent);
        }
    }

    // ----- sign-in -----

    /**
     * The sign-in screen, with the prompt (null: the default prompt), the source that asked, and
     * the link to open after signing in.
     */
    public static void openSignUpDialogWithRedirect(Context context, String sourceType, String title, String redirectUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BCRegisterActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("Title", title);
        }
        if (sourceType != null) {
            intent.putExtra("SourceType", sourceType);
        }
        if (redirectUrl != null) {
            intent.putExtra("RedirectUrl", redirectUrl);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 48144);
        } else {
            start(context, intent);
        }
    }

    public static void openSignUpDialog(Context context, String sourceType, String title) {
        openSignUpDialogWithRedirect(context, sourceType, title, null);
    }

    public static void openSignUpDialog(Context context, String title) {
        openSignUpDialogWithRedirect(context, null, title, null);
    }

    public static void openSignUp(Context context) {
        openSignUpDialogWithRedirect(context, null, null, null);
    }

    // ----- main screen -----

    /**
     * The list whose posts the post screen pages through: set by openPostDetail, taken (and
     * cleared) by PostFragment when the screen opens with "HasListAdapter".
     */
    public static PostSource pendingSource;

    /** The main feed screen, on the given tab (null: the one it shows). */
    public static void openHomeTab(Context context, TabMode tabMode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BeautyCircle.getLaunchActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (tabMode != null) {
            intent.putExtra("TabMode", tabMode);
        }
        start(context, intent);
    }

    public static void openMain(Context context, String sourceType) {
        Intent intent = new Intent(context, BeautyCircle.getLaunchActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    public static void openHome(Context context) {
        openHomeTab(context, null);
    }

    public static void showHomePage(Context context, TabMode tabMode, boolean newTask) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BeautyCircle.getLaunchActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (tabMode != null) {
            intent.putExtra("TabMode", tabMode);
        }
        start(context, intent);
    }

    /** The main screen on its notifications, on the given tab. */
    public static void openNotifications(Context context, NotificationTab tab) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BeautyCircle.getLaunchActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("NotificationTab", tab != null ? tab : NotificationTab.INVALID);
        start(context, intent);
    }

    // ----- posts -----

    private static Intent postIntent(Context context, Long postId, boolean slide, int scrollPosition,
                                     String sourceType, String referrerCampaign, String lSrc) {
        Intent intent = new Intent(context, PostActivity.class);
        if (postId != null) {
            intent.putExtra("PostId", postId);
        }
        intent.putExtra("Slide", slide);
        intent.putExtra("ScrollPosition", scrollPosition);
        putSource(intent, sourceType, null);
        if (referrerCampaign != null) {
            intent.putExtra("referrerCampaign", referrerCampaign);
        }
        if (lSrc != null) {
            intent.putExtra("lSrc", lSrc);
        }
        return intent;
    }

    /** The post screen of post postId; lSrc tells the list it was opened from. */
    public static void openPostDetail(Context context, Long postId, boolean slide, int scrollPosition,
                                      String sourceType, String referrerCampaign, String lSrc) {
        if (context == null || postId == null) {
            return;
        }
        start(context, postIntent(context, postId, slide, scrollPosition, sourceType, referrerCampaign, lSrc));
    }

    /** The post screen opened from a link: the link's source id, the link itself and whether related posts hide. */
    public static void openPost(Context context, Long postId, boolean slide, int scrollPosition, String sourceType,
                                String referrerCampaign, String lSrc, String sourceId, Uri deepLink, boolean hideRelatedPost) {
        if (context == null || postId == null) {
            return;
        }
        Intent intent = postIntent(context, postId, slide, scrollPosition, sourceType, referrerCampaign, lSrc);
        if (sourceId != null) {
            intent.putExtra("SourceId", sourceId);
        }
        if (deepLink != null) {
            intent.setData(deepLink);
        }
        intent.putExtra("ForceHideRelatedPost", hideRelatedPost);
        start(context, intent);
    }

    /**
     * The post screen of a challenge entry just submitted; the challenge id and the local before
     * photo (null when not shown) and edited photo go along as extras.
     */
    public static void startPostActivity(Context context, String sourceType, Long challengeId, Long postId,
                                         Uri beforeUri, Uri fileUri) {
        if (context == null || postId == null) {
            return;
        }
        Intent intent = postIntent(context, postId, false, 0, sourceType, null, null);
        if (challengeId != null) {
            intent.putExtra("ChallengeId", challengeId);
        }
        if (beforeUri != null) {
            intent.putExtra("BeforeUri", beforeUri);
        }
        if (fileUri != null) {
            intent.putExtra("FileUri", fileUri);
        }
        start(context, intent);
    }

    /** The post screen of a loaded post. */
    public static void openPostDetail(Context context, Post post, String lSrc) {
        openPostDetail(context, post, false, null, 0, null, false, lSrc, null);
    }

    /**
     * The post screen of a post of a list: with slide on, the screen pages through the list's
     * posts (source), starting at the post; extras are added to the screen's intent.
     */
    public static void openPostDetail(Context context, Post post, boolean slide, PostSource source, int scrollPosition,
                                      String postListKey, boolean autoPlay, String lSrc, Bundle extras) {
        if (context == null || post == null) {
            return;
        }
        Intent intent = postIntent(context, post.postId, slide, scrollPosition, null, null, lSrc);
        intent.putExtra("Post", post.toString());
        if (source != null) {
            pendingSource = source;
            intent.putExtra("HasListAdapter", true);
        }
        if (postListKey != null) {
            intent.putExtra("PostListKey", postListKey);
        }
        intent.putExtra("AutoPlay", autoPlay);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    /** An ended live show: its post screen plays the replay. */
    public static void openLiveReplay(Context context, Post post, PostSource source, String lSrc) {
        openPostDetail(context, post, true, source, 0, null, true, lSrc, null);
    }

    /** The full-screen player of a video, from startTime (ms), with its size and cover. */
    public static void startVideoPlayer(Context context, Uri videoUri, VideoPlayCtrl.ViewType viewType, VideoPlayCtrl.Orientation orientation,
                                        int width, int height, int startTime, Uri coverUri) {
        if (context == null || videoUri == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("MP4VideoUri", videoUri);
        intent.putExtra("MP4VideoViewType", viewType);
        intent.putExtra("MP4VideoOrientation", orientation);
        intent.putExtra("MP4VideoAspectatioWidth", (long) (width > 0 ? width : 1));
        intent.putExtra("MP4VideoAspectRatioHeight", (long) (height > 0 ? height : 1));
        intent.putExtra("MP4VideoStartTime", startTime);
        if (coverUri != null) {
            intent.putExtra("CoverUri", coverUri);
        }
        start(context, intent);
    }

    /** The full-screen player (the post screens give the video's height before its width). */
    public static void startFullscreenVideo(Context context, Uri videoUri, VideoPlayCtrl.ViewType viewType, VideoPlayCtrl.Orientation orientation,
                                            int height, int width, int startTime, Uri coverUri) {
        startVideoPlayer(context, videoUri, viewType, orientation, width, height, startTime, coverUri);
    }

    /** A video link: a video file plays in the player, any other link opens where it belongs. */
    public static void openVideoUrl(Context context, String url, int source) {
        Uri uri = toUri(url);
        if (uri == null) {
            return;
        }
        if (VideoUtils.isSupportedVideoUri(uri)) {
            startVideoPlayer(context, uri, VideoPlayCtrl.ViewType.FULLSCREEN, VideoPlayCtrl.Orientation.PORTRAIT, 0, 0, 0, null);
        } else {
            openUri(context, uri, String.valueOf(source), null);
        }
    }

    /** A YouTube video: the YouTube app or site plays it. */
    public static void startYouTubeActivity(Context context, String videoId, String url) {
        Uri app = toUri("vnd.youtube:" + videoId);
        if (context != null && app != null && new Intent(Intent.ACTION_VIEW, app).resolveActivity(context.getPackageManager()) != null) {
            start(context, new Intent(Intent.ACTION_VIEW, app));
        } else {
            openExternalLink(context, toUri(url));
        }
    }

    // ----- lists -----

    /** A list screen (PostListActivity) of the given kind. */
    public static void openPostList(Context context, PostListActivity.PostListType type, boolean backToBc) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PostListActivity.class);
        intent.putExtra("postListType", type);
        intent.putExtra("BackToBC", backToBc);
        start(context, intent);
    }

    /** The posts user userId liked. */
    public static void openLikedPosts(Context context, Long userId) {
        if (context == null || userId == null) {
            return;
        }
        Intent intent = new Intent(context, PostListActivity.class);
        intent.putExtra("postListType", PostListActivity.PostListType.USER_LIKE);
        intent.putExtra("UserId", userId);
        start(context, intent);
    }

    /** A list of users of the given kind; userId and refId name whose list it is (may be null). */
    public static void openUserList(Context context, NetworkUser.UserListType type, Long userId, Long refId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PostListActivity.class);
        intent.putExtra("postListType", PostListActivity.PostListType.USER);
        intent.putExtra("UserListType", type);
        if (userId != null) {
            intent.putExtra("UserId", userId);
        }
        if (refId != null) {
            intent.putExtra("RefId", refId);
        }
        start(context, intent);
    }

    public static void startFeaturedUserListActivity(Context context, NetworkUser.UserListType type) {
        openUserList(context, type, null, null);
    }

    /** The users who liked the target (a "Post" or a "Comment") of id targetId. */
    public static void startLikedUserListActivity(Context context, String targetType, long targetId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, EngagementListActivity.class);
        intent.putExtra("Title", ResUtils.getString(StringResourceIds.bc_likelist_title));
        intent.putExtra("actKey", targetType + "_" + targetId);
        start(context, intent);
    }

    /** The event list of the given kind. */
    public static void openEventList(Context context, EventListType type, boolean fromDeepLink, String sourceType, boolean backToBc) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FreeSampleListActivity.class);
        intent.putExtra("eventListType", type);
        intent.putExtra("IsFromDeepLink", fromDeepLink);
        intent.putExtra("BackToBC", backToBc);
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    /** The posts of event eventId. */
    public static void openEventPage(Context context, Long eventId, String sourceType, String sourceId) {
        if (context == null || eventId == null) {
            return;
        }
        Intent intent = new Intent(context, EventPostsActivity.class);
        intent.putExtra("eventId", eventId);
        putSource(intent, sourceType, sourceId);
        start(context, intent);
    }

    /** The search screen; with a keyword, the posts found for it. */
    public static void openTagSearch(Context context, boolean fromSearchButton, String keyword, boolean backToBc, String sourceType) {
        if (context == null) {
            return;
        }
        if (keyword != null) {
            openSearch(context, keyword, backToBc);
            return;
        }
        Intent intent = new Intent(context, PfPageSearchActivity.class);
        intent.putExtra("IsFromDiscoverSearchBtn", fromSearchButton);
        intent.putExtra("BackToBC", backToBc);
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    public static void openSearch(Context context, boolean fromSearchButton) {
        openTagSearch(context, fromSearchButton, null, false, null);
    }

    // ----- users -----

    /** The page of user userId, on the given list. */
    public static void openUserProfile(Context context, Long userId, MeTabItem.MeListMode mode) {
        openMeList(context, userId, mode, null);
    }

    public static void openMeList(Context context, Long userId, MeTabItem.MeListMode mode, String sourceType) {
        if (context == null || userId == null) {
            return;
        }
        Intent intent = new Intent(context, MeActivity.class);
        intent.putExtra("UserId", userId);
        if (mode != null) {
            intent.putExtra("MeListMode", mode);
        }
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    /**
     * The sign-in screen (the account service's, here its stand-in signin.SignInActivity): mode 0 joins, 1 signs in, 2 signs in through the account of kind
     * accountType; the profile mode and the event name travel with it.
     */
    public static void startAccountActivity(Activity activity, int mode, int accountType, int profileMode, String eventName, boolean newTask) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, signin.SignInActivity.class);
        intent.putExtra("RegisterMode", mode);
        intent.putExtra("AccountType", accountType);
        intent.putExtra("EditProfileMode", profileMode);
        if (eventName != null) {
            intent.putExtra("eventName", eventName);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, 48144);
    }

    public static void startEmailVerifyActivity(Context context, String source) {
        Intent intent = new Intent(context, EmailVerifyActivity.class);
        intent.putExtra("source", source);
        start(context, intent);
    }

    public static void startEmailSubscriptionsActivity(Context context) {
        start(context, new Intent(context, EmailSubscriptionsActivity.class));
    }

    public static void startChangePasswordActivity(Context context) {
        start(context, new Intent(context, RegisterChangePasswordActivity.class));
    }

    public static void startVideoAutoplaySetting(Context context) {
        start(context, new Intent(context, AutoPlaySettingActivity.class));
    }

    // ----- products and reviews -----

    /** The product page of SKU bcSkuId (itemGuid: the item of the SKU). */
    public static void openProduct(Context context, long bcSkuId, String itemGuid, boolean fromYmk, String formerPage, String sourceType, String sourceId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PfProductReviewActivity.class);
        intent.putExtra("bcSkuId", bcSkuId);
        if (itemGuid != null) {
            intent.putExtra("itemGuid", itemGuid);
        }
        intent.putExtra("isFromYMK", fromYmk);
        if (formerPage != null) {
            intent.putExtra("former_page", formerPage);
        }
        putSource(intent, sourceType, sourceId);
        start(context, intent);
    }

    /** A product's page by its link ("...?bcSkuId=..&itemGuid=.."); any other link opens as a link. */
    public static void openProductPage(Context context, String detailLink, String sourceType) {
        Uri uri = toUri(detailLink);
        String skuId = uri != null && uri.isHierarchical() ? uri.getQueryParameter("bcSkuId") : null;
        if (skuId != null && TextUtils.isDigitsOnly(skuId)) {
            openProduct(context, Long.parseLong(skuId), uri.getQueryParameter("itemGuid"), false, null, sourceType, null);
        } else {
            openUri(context, uri, sourceType, null);
        }
    }

    /**
     * Rates SKU skuInfo (its item itemIndex) in a new review; fullReview: with text and photos. The product page
     * reloads the SKU when the review screen ends with RESULT_OK (request 48172), as after an edit.
     */
    public static void startReviewRate(Activity activity, boolean fullReview, Sku.SkuInfo skuInfo, int itemIndex) {
        if (activity == null || skuInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, WriteProductReviewActivity.class);
        intent.putExtra("isFullReview", fullReview);
        intent.putExtra("skuInfo", skuInfo.toString());
        intent.putExtra("bcSkuId", skuInfo.id);
        intent.putExtra("itemIndex", itemIndex);
        activity.startActivityForResult(intent, 48172);
    }

    /** Edits the review post postId of SKU bcSkuId. */
    public static void startEditReview(Activity activity, Long postId, String completePostJson, long bcSkuId, Sku.SkuInfo skuInfo) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WriteProductReviewActivity.class);
        intent.putExtra("isFullReview", true);
        if (postId != null) {
            intent.putExtra("PostId", postId);
        }
        if (completePostJson != null) {
            intent.putExtra("CompletePost", completePostJson);
        }
        intent.putExtra("bcSkuId", bcSkuId);
        if (skuInfo != null) {
            intent.putExtra("skuInfo", skuInfo.toString());
        }
        activity.startActivityForResult(intent, 48172);
    }

    // ----- feedback -----

    public static void startFeedbackActivity(Context context, int topBarStyle, NetworkFeedback.FeedbackConfig config) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, EditFeedbackActivity.class);
        intent.putExtra("TopBarStyle", topBarStyle);
        if (config != null) {
            intent.putExtra("FeedbackConfig", config);
        }
        start(context, intent);
    }

    /** The feedback screen with its text box filled in with prefill. */
    public static void startEditFeedbackActivity(Context context, int topBarStyle, String prefill, NetworkFeedback.FeedbackConfig config) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, EditFeedbackActivity.class);
        intent.putExtra("TopBarStyle", topBarStyle);
        if (prefill != null) {
            intent.putExtra("FeedbackPrefillDes", prefill);
        }
        if (config != null) {
            intent.putExtra("FeedbackConfig", config);
        }
        start(context, intent);
    }

    // ----- web pages -----

    /** A web page of the feed in its web viewer, with a title. */
    public static void openWebPage(Context context, String url, int source, long id, String title, boolean newTask) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BcWebViewerActivity.class);
        intent.putExtra("RedirectUrl", url);
        if (title != null) {
            intent.putExtra("Title", title);
        }
        intent.putExtra("SourceType", String.valueOf(source));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    public static void startWebPage(Context context, String url, int source) {
        openWebPage(context, url, source, 0L, null, false);
    }

    public static void openWebView(Context context, Uri uri, String sourceType, String sourceId) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(context, BcWebViewerActivity.class);
        intent.putExtra("RedirectUrl", uri.toString());
        putSource(intent, sourceType, sourceId);
        start(context, intent);
    }

    /** A web page whose result comes back to the activity with requestCode. */
    public static void startWebPageForResult(Activity activity, String url, int requestCode) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, BcWebViewerActivity.class);
        intent.putExtra("RedirectUrl", url);
        activity.startActivityForResult(intent, requestCode);
    }

    // ----- developer pages -----

    public static void openSystemInfo(Context context) {
        start(context, new Intent(context, SystemInfoActivity.class));
    }

    public static void showBcVersionInfo(Context context) {
        openDataViewer(context, "BeautyCircle");
    }

    public static void openDeepLinkHistory(Context context) {
        start(context, new Intent(context, DeepLinkHistoryActivity.class));
    }

    public static void openLogBrowser(Context context) {
        start(context, new Intent(context, LogBrowserActivity.class));
    }

    /** The stored values of the preference file prefName. */
    public static void openDataViewer(Context context, String prefName) {
        Intent intent = new Intent(context, PreferenceInfoActivity.class);
        intent.putExtra("PrefTagName", prefName);
        start(context, intent);
    }

    /** The list of preference files, the given ones first. */
    public static void openAppPreferenceViewer(Context context, ArrayList<String> hotList) {
        Intent intent = new Intent(context, PreferenceListActivity.class);
        if (hotList != null) {
            intent.putStringArrayListExtra("PrefHotList", hotList);
        }
        start(context, intent);
    }

    /** The web requests made so far. */
    public static void openWebRequestHistory(Context context, ArrayList<?> logs) {
        ConnectionHistoryActivity.setConnections((ArrayList<com.pf.common.utility.HttpLogEntry>) logs);
        start(context, new Intent(context, ConnectionHistoryActivity.class));
    }

    // ----- events and challenges -----

    /** The page of a beauty buzz entry. */
    public static void startEventActivity(Context context, Event.BeautyBuzzInfo info, String sourceType, boolean fromDeepLink) {
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(context, BeautyBuzzActivity.class);
        if (info.id != null) {
            intent.putExtra("eventId", info.id);
        }
        intent.putExtra("eventInfo", info.toString());
        intent.putExtra("IsFromDeepLink", fromDeepLink);
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    /** The post screen of a post picked by the editors; referrer names the pick. */
    public static void openPostWithReferrer(Context context, Long postId, boolean slide, int scrollPosition,
                                            String sourceType, String referrerCampaign, String lSrc, String referrer) {
        if (context == null || postId == null) {
            return;
        }
        Intent intent = postIntent(context, postId, slide, scrollPosition, sourceType, referrerCampaign, lSrc);
        if (referrer != null) {
            intent.putExtra("SourceId", referrer);
        }
        start(context, intent);
    }

    private static final String CHALLENGE_ACTIVITY = "com.torletro.beautycircle.controller.activity.ChallengeActivity";
    private static final String CHALLENGE_PHOTO_PICKER_ACTIVITY = "com.torletro.beautycircle.controller.activity.ChallengePhotoPickerActivity";

    /** The challenge web pages (list or one challenge) in the web viewer. */
    public static void startChallengeActivity(Context context, String pageUrl, String title, String sourceType, String sourceId) {
        if (context == null || TextUtils.isEmpty(pageUrl)) {
            return;
        }
        Intent intent = new Intent(context, BcWebViewerActivity.class);
        intent.putExtra("RedirectUrl", pageUrl);
        if (title != null) {
            intent.putExtra("Title", title);
        }
        putSource(intent, sourceType, sourceId);
        start(context, intent);
    }

    /**
     * A challenge: with an id the entry screen of that challenge (target: the entry to show),
     * else nothing: its caller has opened the challenge list.
     */
    public static void openChallenge(Context context, String pageUrl, String sourceType, String sourceId,
                                     String challengeId, String target, String submissionId) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(challengeId)) {
            return;
        }
        Intent intent = new Intent().setClassName(context, CHALLENGE_ACTIVITY);
        intent.putExtra("ChallengeId", challengeId);
        if (target != null) {
            intent.putExtra("target", target);
        }
        if (submissionId != null) {
            intent.putExtra("submissionId", submissionId);
        }
        if (pageUrl != null) {
            intent.putExtra("RedirectUrl", pageUrl);
        }
        putSource(intent, sourceType, sourceId);
        start(context, intent);
    }

    /** Picks one of the challenge's sample photos; link is the challenge link to go on with. */
    public static void openChallengeWithSamples(Context context, String link, ArrayList<Event.ChallengeSample> samples) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, CHALLENGE_PHOTO_PICKER_ACTIVITY);
        intent.putExtra("RedirectUrl", link);
        intent.putExtra("ChallengeSamples", samples);
        start(context, intent);
    }

    // ----- main screen tabs -----

    /** The crop screen on the first of the photos (extras "ImageUris", "CropSettings"); it answers requestCode. */
    public static void startCropImageActivity(Activity activity, ArrayList<Uri> uris,
                                              com.torletro.beautycircle.controller.activity.CropImageActivity.CropSettings settings, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, com.torletro.beautycircle.controller.activity.CropImageActivity.class);
        intent.putParcelableArrayListExtra("ImageUris", uris);
        intent.putExtra("CropSettings", settings);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The main screen on the given page (the "TabPage" extra). */
    public static void openMainTab(Context context, MainActivity.TabPage page) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (page != null) {
            intent.putExtra("TabPage", page);
        }
        start(context, intent);
    }

    /** The shop page of the main screen; sourceType tells who opened it. */
    public static void startShopActivity(Context context, String title, String sourceType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("TabPage", MainActivity.TabPage.SHOP);
        if (title != null) {
            intent.putExtra("Title", title);
        }
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    /**
     * The discovery page of the main screen, on the posts of circle type circleTypeId (-1: none)
     * or of the default type, on the given tab; campaign is the campaign the app was installed by.
     */
    public static void openDiscover(Context context, String title, long circleTypeId, String defaultType, boolean backToBc,
                                    boolean isCircleType, boolean newTask, String sourceType, String tab, String campaign) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("TabPage", MainActivity.TabPage.DISCOVERY);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("Title", title);
        }
        if (circleTypeId != -1L) {
            intent.putExtra("CircleTypeId", circleTypeId);
        }
        if (defaultType != null) {
            intent.putExtra("DefaultType", defaultType);
        }
        intent.putExtra("BackToBC", backToBc);
        intent.putExtra("IsCircleType", isCircleType);
        if (tab != null) {
            intent.putExtra("tab", tab);
        }
        if (campaign != null) {
            intent.putExtra("referrerCampaign", campaign);
        }
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    /** The posts of a circle type (name: its title) on the discovery page. */
    public static void openCircleType(Context context, String name, Long circleTypeId, String defaultType, boolean backToBc,
                                      boolean isCircleType, boolean newTask, String sourceType) {
        openDiscover(context, name, circleTypeId != null ? circleTypeId : -1L, defaultType, backToBc, isCircleType, newTask, sourceType, null, null);
    }

    /** The store page of the main screen, titled by the store's circle type. */
    public static void openStore(Activity activity, com.torletro.beautycircle.model.CircleType circleType, String sourceType) {
        startShopActivity(activity, circleType != null ? circleType.circleTypeName : null, sourceType);
    }

    /** The product reviews of the signed-in user (the products list of the user's page). */
    public static void openMyReviews(Activity activity, String sourceType) {
        openMeList(activity, com.torletro.beautycircle.utility.AccountManager.getUserId(), MeTabItem.MeListMode.Products, sourceType);
    }

    /** Invites friends to the app: the invitation goes out through the share apps' dialog. */
    public static void openInviteFriends(Activity activity, String sourceType) {
        com.torletro.beautycircle.utility.ShareOutUtils.ShareInfo info = com.torletro.beautycircle.utility.ShareOutUtils.getInviteShareInfo();
        info.sourceType = sourceType;
        com.torletro.beautycircle.utility.ShareOutUtils.showShareDialog(activity, info,
                com.torletro.beautycircle.controller.adapter.ShareAdapter.ShareListMode.WhiteListWithoutMessage,
                StringResourceIds.bc_share_invite_friend, null);
    }

    /** The notifications' messages page: the chats of the signed-in user. */
    public static void openMessageList(Context context, UserInfo userInfo) {
        openNotifications(context, NotificationTab.MESSAGES);
    }

    /** A chat: of the group when given, else of the message request msrId (preview: read only). */
    public static void openChat(Context context, Group group, String msrId, boolean preview) {
        if (context == null || (group == null && msrId == null)) {
            return;
        }
        Intent intent = new Intent(context, ChatDialogActivity.class);
        if (group != null) {
            // The room is known from here on: what is sent to it goes out by its type, and what its
            // peer wrote before (filed under the peer's address) is in it. A one-to-one room's members
            // are the user and the peer of its address.
            if (group.isValid() && com.torletro.you.FriendRepository.getGroupDao().findGroupByJid(group.jid) == null) {
                com.torletro.you.ChatListHandler.addGroup(group, Group.TYPE_DUAL.equals(group.groupType)
                        ? java.util.Collections.singletonList(Long.valueOf(org.jivesoftware.smack.util.StringUtils.parseName(group.jid)))
                        : java.util.Collections.<Long>emptyList());
                com.torletro.you.FriendRepository.getMessageDao().replaceGroupId(group.jid, String.valueOf(group.groupId));
            }
            intent.putExtra("Group", group);
        }
        if (msrId != null) {
            intent.putExtra("msrId", msrId);
        }
        intent.putExtra("isPreview", preview);
        start(context, intent);
    }

    // ----- writing posts -----

    /** The menu of ways to write a post (photo, link...); alignCenter: centred, without close button. */
    public static void startCreatePost(Context context, boolean alignCenter) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WritePostOptionActivity.class);
        intent.putExtra("alignCenter", alignCenter);
        start(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(AnimIds.bc_fade_in_short, 0);
        }
    }

    public static void openCreatePost(Context context) {
        startCreatePost(context, false);
    }

    /**
     * The post editor: in category categoryId (-1: none) of categoryType, with the photo imageUri
     * or the photos imageUris, the text content. onStarted runs (on the main thread) once the
     * editor is on its way, e.g. the upload of the photo the editor will post.
     */
    public static void startWritePostActivity(Activity activity, Long categoryId, String imageUri, Runnable onStarted,
                                              boolean newPost, ArrayList<String> imageUris, String content, String categoryType) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WritePostActivity.class);
        intent.putExtra("CategoryId", categoryId != null ? categoryId : -1L);
        if (categoryType != null) {
            intent.putExtra("CategoryType", categoryType);
        }
        if (imageUri != null) {
            intent.putExtra("ImageUri", imageUri);
        }
        if (imageUris != null) {
            intent.putStringArrayListExtra("ImageUris", imageUris);
        }
        if (content != null) {
            intent.putExtra("Content", content);
        }
        intent.putExtra("NewPost", newPost);
        activity.startActivityForResult(intent, 48168);
        if (onStarted != null) {
            new Handler(Looper.getMainLooper()).post(onStarted);
        }
    }

    public static void startWritePostWithImage(Activity activity, String imageUri, Long categoryId, String categoryType) {
        startWritePostActivity(activity, categoryId, imageUri, null, true, null, null, categoryType);
    }

    /** The post editor with the chosen photos; title, link and tags fill its fields when given. */
    public static void startWritePostWithImages(Activity activity, Long categoryId, ArrayList<String> imageUris, String content,
                                                boolean fromCamera, String title, String link, String tags, String categoryType) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WritePostActivity.class);
        intent.putExtra("CategoryId", categoryId != null ? categoryId : -1L);
        if (categoryType != null) {
            intent.putExtra("CategoryType", categoryType);
        }
        if (imageUris != null) {
            intent.putStringArrayListExtra("ImageUris", imageUris);
        }
        if (content != null) {
            intent.putExtra("Content", content);
        }
        intent.putExtra("FromCamera", fromCamera);
        if (title != null) {
            intent.putExtra("Title", title);
        }
        if (link != null) {
            intent.putExtra("Link", link);
        }
        if (tags != null) {
            intent.putExtra("Tags", tags);
        }
        intent.putExtra("NewPost", true);
        activity.startActivityForResult(intent, 48168);
    }

    /** The post editor on a photo picked or taken (an image uri). */
    public static void openPostEditor(Activity activity, String imageUri) {
        startWritePostWithImage(activity, imageUri, -1L, null);
    }

    /** The post editor on a link post; link fills its link box. */
    public static void startAddLink(Activity activity, String link, int mode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WritePostActivity.class);
        intent.putExtra("Link", link != null ? link : "");
        intent.putExtra("AddLinkMode", mode);
        intent.putExtra("NewPost", true);
        activity.startActivityForResult(intent, 48168);
    }

    /** A test post made by the post editor on its own (developer page; demo servers only). */
    public static void openAutoPost(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WritePostActivity.class);
        intent.putExtra("AutoPost", true);
        intent.putExtra("NewPost", true);
        start(activity, intent);
    }

    /**
     * Picks photos from the gallery (the system picker) for the activity's result 48170 (BaseActivity
     * hands them on as "picker_result"); more than one when maxCount is above 1.
     */
    public static void startPhotoPicker(Activity activity, int maxCount) {
        openPhotoPicker(activity, maxCount, 0);
    }

    public static void openPhotoPicker(Activity activity, int maxCount, int minCount) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        try {
            activity.startActivityForResult(intent, 48170);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no photo picker", e);
        }
    }

    // ----- comments and circles -----

    /** The comments of a post (given as post, or as postId); startTime: the comment to show first. */
    public static void openComments(Context context, Post post, Long postId, Long startTime, boolean showKeyboard,
                                    int scrollPosition, String referrerCampaign) {
        Long id = post != null && post.postId != null ? post.postId : postId;
        if (context == null || id == null || id < 0) {
            return;
        }
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("PostId", id);
        if (post != null) {
            intent.putExtra("Post", post.toString());
        }
        if (startTime != null) {
            intent.putExtra("StartTime", startTime);
        }
        intent.putExtra("ShowKeyboard", showKeyboard);
        intent.putExtra("ScrollPosition", scrollPosition);
        if (referrerCampaign != null) {
            intent.putExtra("referrerCampaign", referrerCampaign);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 48150);
        } else {
            start(context, intent);
        }
    }

    public static void openComments(Context context, Post post, Long postId, boolean showKeyboard, int scrollPosition) {
        openComments(context, post, postId, null, showKeyboard, scrollPosition, null);
    }

    /** The comments of post postId (or, when null, of post subPostId), from a notification. */
    public static void openCommentPage(Context context, Long postId, Long subPostId, Long startTime, boolean showKeyboard,
                                       int scrollPosition, String referrerCampaign) {
        openComments(context, null, postId != null ? postId : subPostId, startTime, showKeyboard, scrollPosition, referrerCampaign);
    }

    /** Adds the post to a circle of the user (the circle-it screen). */
    public static void openCircleIt(Activity activity, Post post) {
        if (activity == null || post == null) {
            return;
        }
        Intent intent = new Intent(activity, CircleItActivity.class);
        intent.putExtra("Post", post.toString());
        if (post.postId != null) {
            intent.putExtra("PostId", post.postId);
        }
        activity.startActivityForResult(intent, 48151);
    }

    /** The page of a circle. */
    public static void openCircle(Context context, CircleDetail circle) {
        if (context == null || circle == null) {
            return;
        }
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("CircleDetail", circle.toString());
        if (circle.id != null) {
            intent.putExtra("CircleId", circle.id);
        }
        if (circle.circleCreatorId != null) {
            intent.putExtra("UserId", circle.circleCreatorId);
        }
        start(context, intent);
    }

    /** The page of circle circleId of user userId (null or -1: not known). */
    public static void openCircle(Context context, Long userId, Long circleId) {
        if (context == null || circleId == null) {
            return;
        }
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("CircleId", circleId);
        if (userId != null && userId != -1L) {
            intent.putExtra("UserId", userId);
        }
        start(context, intent);
    }

    /** Edits the circle, or (circle null) makes a new one; result to the activity (48152). */
    public static void openEditCircle(Activity activity, CircleDetail circle, boolean edit) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, EditCircleActivity.class);
        if (circle != null) {
            intent.putExtra("CircleDetail", circle.toString());
        }
        intent.putExtra("IsEdit", edit);
        activity.startActivityForResult(intent, 48152);
    }

    /** The circles of a notification (refId: the notification's reference) under title. */
    public static void openCircleListPage(Context context, String title, Long refId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CircleGroupActivity.class);
        intent.putExtra("Title", title);
        if (refId != null) {
            intent.putExtra("RefId", refId);
        }
        start(context, intent);
    }

    /** The posts of a notification (refId: the notification's reference) under title. */
    public static void openPostListPage(Context context, String title, Long refId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PostGroupActivity.class);
        intent.putExtra("Title", title);
        if (refId != null) {
            intent.putExtra("RefId", refId);
        }
        start(context, intent);
    }

    // ----- pages opened from links -----

    /** The page of user userId on list mode (subTab: its sub tab), from a link. */
    public static void openUserProfile(Context context, Long userId, MeTabItem.MeListMode mode, String subTab, String sourceType,
                                       String referrerCampaign, boolean fromProductSku) {
        if (context == null || userId == null) {
            return;
        }
        Intent intent = new Intent(context, MeActivity.class);
        intent.putExtra("UserId", userId);
        if (mode != null) {
            intent.putExtra("MeListMode", mode);
        }
        if (subTab != null) {
            intent.putExtra("SubTab", subTab);
        }
        if (referrerCampaign != null) {
            intent.putExtra("referrerCampaign", referrerCampaign);
        }
        intent.putExtra("IsFromProductSku", fromProductSku);
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    public static void openTagSearch(Context context, String keyword, boolean backToBc) {
        openTagSearch(context, false, keyword, backToBc, null);
    }

    /** The posts found for keyword (SearchFragment in PostListActivity). */
    public static void openSearch(Context context, String keyword, boolean backToBc) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PostListActivity.class);
        intent.putExtra("postListType", PostListActivity.PostListType.POST_WITHOUT_HASH_TAG);
        intent.putExtra("SearchKeyword", keyword);
        intent.putExtra("BackToBC", backToBc);
        start(context, intent);
    }

    /** The result page of a free sample event (its message to the chosen users). */
    public static void openFreeSampleMessage(Context context, Long eventId) {
        if (context == null || eventId == null) {
            return;
        }
        Intent intent = new Intent(context, FreeSampleActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("EventAction", "result");
        start(context, intent);
    }

    /** The page of contest contestId (a beauty buzz event). */
    public static void openContest(Context context, Long contestId, String sourceType, boolean fromDeepLink) {
        if (context == null || contestId == null) {
            return;
        }
        Intent intent = new Intent(context, BeautyBuzzActivity.class);
        intent.putExtra("eventId", contestId);
        intent.putExtra("IsFromDeepLink", fromDeepLink);
        putSource(intent, sourceType, null);
        start(context, intent);
    }

    /** The users of an engagement (actKey, e.g. "Post_12_Like") under title. */
    public static void openEngagementList(Context context, String actKey, String title) {
        if (context == null || actKey == null) {
            return;
        }
        Intent intent = new Intent(context, EngagementListActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("actKey", actKey);
        start(context, intent);
    }

    /** The posts of a special event (shopMode: its shop list) in locale. */
    public static void openSpecialEvent(Context context, Long eventId, String locale, boolean shopMode, String sourceType,
                                        Uri link, String sourceId, String typeName) {
        if (context == null || eventId == null) {
            return;
        }
        Intent intent = new Intent(context, EventPostsActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("IsShopMode", shopMode);
        if (locale != null) {
            intent.putExtra("locale", locale);
        }
        if (typeName != null) {
            intent.putExtra("typeName", typeName);
        }
        if (link != null) {
            intent.setData(link);
        }
        putSource(intent, sourceType, sourceId);
        start(context, intent);
    }

    /** The horoscope list, on sign (null: the user's). */
    public static void openHoroscope(Context context, String sign, boolean backToBc) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FreeSampleListActivity.class);
        intent.putExtra("eventListType", EventListType.HOROSCOPE);
        if (sign != null) {
            intent.putExtra("sign", sign);
        }
        intent.putExtra("BackToBC", backToBc);
        start(context, intent);
    }

    /** The look salon (the looks list), on tab. */
    public static void openLookSalon(Context context, String tab, boolean backToBc) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PostListActivity.class);
        intent.putExtra("postListType", PostListActivity.PostListType.LOOK);
        if (tab != null) {
            intent.putExtra("tab", tab);
        }
        intent.putExtra("BackToBC", backToBc);
        start(context, intent);
    }

    /** A live show (the live module's screens). */
    public static void openLive(Context context, long liveId, String sourceType) {
        if (sourceType != null) {
            com.torletro.beautycircle.controller.clflurry.LiveVideoEvent.setSources(sourceType);
        }
        LiveNavigator.openLive(context, liveId);
    }

    public static void openLiveSchedule(Context context) {
        LiveNavigator.openLiveSchedule(context);
    }

    public static void openLiveEpg(Context context, LiveConst.LiveEpgMode mode, long brandUserId) {
        LiveNavigator.openEpg(context, mode, brandUserId);
    }

    /** A makeup camera link (of the makeup app): opened by that app, else its store page. */
    public static void openMakeupCam(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            start(context, intent);
        } else if (context instanceof Activity) {
            DialogUtils.showInstallYmkDialog((Activity) context);
        }
    }

    /** The makeup camera's consultation mode on the given page (the camera of this app). */
    public static void openConsultation(Activity activity, String page, Bundle extras) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("ConsultationPage", page);
        if (extras != null) {
            intent.putExtras(extras);
        }
        com.renvivel.ycf.Intents.openFunCamClearTop(activity, intent);
    }

    // ----- profile -----

    /** The profile editor on its field mode (the sign-in screens carry the mode). */
    public static void startAboutMeActivity(Activity activity, int profileMode) {
        startAccountActivity(activity, 1, 0, profileMode, null, false);
    }

    public static void startBeautyProfileActivity(Activity activity, int profileMode) {
        startAccountActivity(activity, 1, 0, profileMode, "beauty_profile", false);
    }

    /** Reports user userId (the reasons dialog); reportSource: the page it is made on. */
    public static void openReportUser(Activity activity, long userId, String reportSource) {
        DialogUtils.showReportUserDialog(activity, userId, reportSource);
    }

    /** Saves the image of uri to Pictures/folder (system download, shown in its notification). */
    public static void downloadImage(Context context, Uri uri, String folder, String name) {
        if (context == null || uri == null) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        String fileName = name + "_" + System.currentTimeMillis() + ".jpg";
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, folder + "/" + fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        try {
            manager.enqueue(request);
        } catch (IllegalStateException | SecurityException e) {
            Log.e(TAG, "cannot save " + uri, e);
        }
    }

    /** The photos of a cloud album item (extras: its file, owner and version). */
    public static void startCloudPhotoActivity(Context context, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CloudAlbumDetailActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    // ----- feedback steps -----

    /** The feedback screen with its own edit and preview layouts. */
    public static void openFeedback(Context context, NetworkFeedback.FeedbackConfig config, int editLayout, int previewLayout) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, EditFeedbackActivity.class);
        if (config != null) {
            intent.putExtra("FeedbackConfig", config);
        }
        intent.putExtra("feedbackEditRes", editLayout);
        intent.putExtra("feedbackPreviewRes", previewLayout);
        start(context, intent);
    }

    /** The feedback screen after a rating of the app (rating: the stars given). */
    public static void startEditFeedback(Context context, int topBarStyle, NetworkFeedback.FeedbackConfig config, int rating) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, EditFeedbackActivity.class);
        intent.putExtra("TopBarStyle", topBarStyle);
        if (config != null) {
            intent.putExtra("FeedbackConfig", config);
        }
        intent.putExtra("ratingValue", rating);
        start(context, intent);
    }

    private static Intent feedbackPreviewIntent(Context context, NetworkFeedback.FeedbackConfig config, String text, String email,
                                                ArrayList<Uri> imageFiles, boolean isOneOnOne, String extraFilesPath) {
        Intent intent = new Intent(context, PreviewFeedbackActivity.class);
        if (config != null) {
            intent.putExtra("FeedbackConfig", config);
        }
        intent.putExtra("FeedbackText", text);
        intent.putExtra("FeedbackEmail", email);
        if (imageFiles != null) {
            intent.putParcelableArrayListExtra("FeedbackImages", imageFiles);
        }
        intent.putExtra("IsOneOnOne", isOneOnOne);
        if (extraFilesPath != null) {
            intent.putExtra("extraFilesInZip", extraFilesPath);
        }
        return intent;
    }

    /** The feedback's preview step in the styled top bar. */
    public static void startFeedbackWithStyle(Activity activity, int topBarStyle, NetworkFeedback.FeedbackConfig config, String text,
                                              String email, ArrayList<Uri> imageFiles, boolean isOneOnOne, String extraFilesPath) {
        if (activity == null) {
            return;
        }
        Intent intent = feedbackPreviewIntent(activity, config, text, email, imageFiles, isOneOnOne, extraFilesPath);
        intent.putExtra("TopBarStyle", topBarStyle);
        activity.startActivityForResult(intent, 48160);
    }

    /** The feedback's preview step in the layout previewRes. */
    public static void startFeedbackWithPreview(Activity activity, NetworkFeedback.FeedbackConfig config, String text, String email,
                                                ArrayList<Uri> imageFiles, int previewRes, boolean isOneOnOne, String extraFilesPath) {
        if (activity == null) {
            return;
        }
        Intent intent = feedbackPreviewIntent(activity, config, text, email, imageFiles, isOneOnOne, extraFilesPath);
        intent.putExtra("feedbackPreviewRes", previewRes);
        activity.startActivityForResult(intent, 48160);
    }
}
