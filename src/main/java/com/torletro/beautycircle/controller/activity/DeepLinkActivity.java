/*
 * Routes an incoming deep link to the app screen its host names, and finishes itself once the
 * target is started. Both onCreate and onNewIntent pass the intent through handleIntent, then
 * processIntent picks the link, and processIntentUri records analytics sources, parses the URI and
 * runs one branch per host string resource. processIntentUri returns whether the caller should
 * finish at once. When it returns false, an asynchronous flow finishes the activity itself: post
 * loading in openPostLink, challenge lookup in handleChallengeLink, or the upgrade dialog. Two
 * static fields are shared across instances: a list of every processed link and a flag that
 * records whether a message link opened a chat.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics.AnalyticsEvent;
import app.dialogs.AlertDialog;
import ui.utility.GdprManager;
import ui.utility.ToastUtils;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.BenchmarkNetwork;
import com.torletro.beautycircle.controller.clflurry.HomePageEvent;
import com.torletro.beautycircle.controller.clflurry.LiveVideoEvent;
import com.torletro.beautycircle.controller.clflurry.MkdWebpromoteEvent;
import com.torletro.beautycircle.controller.clflurry.PageViewNotificationSubPage;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkEvent;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.LiveConst;
import com.torletro.beautycircle.utility.LiveNavigator;
import com.torletro.beautycircle.utility.SessionGuard;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.torletro.you.database.Group;
import com.renvivel.utility.DeepLinkParser;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkActivity extends BaseActivity {
    /**
     * Static, process-wide list of links. processIntentUri appends each URI it handles and
     * addPendingUri appends parsed strings. Nothing in this class removes entries, so the list
     * only grows.
     */
    private static final ArrayList<Uri> pendingUris = new ArrayList<>();
    /**
     * Static flag set to true only when a message deep link opens a chat. processIntentUri resets
     * it to false at the start of each link. A chat opened after login can set it later than that.
     */
    private static boolean messageRedirect = false;

    /**
     * Parses the string and queues it. Uri.parse throws NullPointerException for a null string,
     * and the catch turns that into a no-op, so nothing is added.
     */
    public static void addPendingUri(String uri) {
        try {
            Uri pendingUri = Uri.parse(uri);
            pendingUris.add(pendingUri);
        } catch (NullPointerException e) {
            // A null link is ignored
        }
    }

    /**
     * Both the guarded runnable and the continue callback end in processIntent, so the link is
     * handled on whichever path GdprManager takes once its consent check is done.
     */
    private void handleIntent(final Intent intent) {
        GdprManager.showIfNeeded(this,
                SessionGuard.guard(this, new Runnable() {
                    @Override
                    public void run() {
                        processIntent(intent);
                    }
                })
                , new GdprManager.ContinueCallback() {
                    @Override
                    public void onContinue() {
                        processIntent(intent);
                    }
                });
    }

    /**
     * Handles the challenge path of an action link. With a SourceId it first asks the server for
     * challenge info behind a non-cancelable progress dialog. Without one it opens the stripped
     * URI at once. Every branch ends in finish(), which is why processIntentUri returns false for
     * this case.
     */
    private void handleChallengeLink(final Uri uri) {
        String param= uri.getQueryParameter("SourceId");
        if(!StringUtils2.isEmpty(param)) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(StringResourceIds.bc_waiting_text));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // SourceId must be numeric here, because Long.parseLong reads it as the challenge id.
            // The then-task only passes the result through to onDone.
            NetworkEvent.getChallengeInfo(Long.parseLong(param)).then(new PromisedTask<NetworkEvent.ChallengeInfoResult, Void, NetworkEvent.ChallengeInfoResult>() {
                @Override
                protected NetworkEvent.ChallengeInfoResult run(NetworkEvent.ChallengeInfoResult result) {
                    return result;
                }

                @Override
                protected synchronized void onDone(NetworkEvent.ChallengeInfoResult result) {
                    // Skips all UI work when the activity is no longer in a usable lifecycle state
                    // after the network round trip.
                    if (!LifecycleFilter.forActivity(DeepLinkActivity.this).check()) {
                        return;
                    }

                    // Dismiss the waiting progress dialog
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // An expired challenge only shows a toast and opens nothing. Sample data opens
                    // the challenge with its samples. Any other result opens the link without its
                    // leading marker.
                    if (result != null && result.isExpired()) {
                        ToastUtils.showResource(StringResourceIds.challenge_submit_expired);
                    } else {
                        if (result != null && result.result != null && !CollectionUtils.isEmpty(result.result.sample)) {
                            Intents.openChallengeWithSamples(DeepLinkActivity.this, uri.toString(), result.result.sample);
                        } else {
                            Uri pureUri = Uri.parse(uri.toString().replaceFirst("bc", ""));
                            Intents.openUri(DeepLinkActivity.this, pureUri);
                        }
                    }
                    // Runs after every non-expired and expired result alike, so the activity never
                    // stays open after a successful reply.
                    finish();
                }

                // On a network failure the dialog is closed and the stripped link is opened
                // anyway, so the user still reaches the challenge page without sample data.
                @Override
                protected void onError(int result) {
                    if (!LifecycleFilter.forActivity(DeepLinkActivity.this).check()) {
                        return;
                    }

                    // Dismiss the waiting progress dialog
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Uri pureUri = Uri.parse(uri.toString().replaceFirst("bc", ""));
                    Intents.openUri(DeepLinkActivity.this, pureUri);
                    finish();
                }
            });
        } else {

            // No SourceId means no info lookup: the stripped link is opened directly and the
            // activity finishes.
            Uri pureUri = Uri.parse(uri.toString().replaceFirst("bc", ""));
            Intents.openUri(DeepLinkActivity.this, pureUri);
            finish();
        }
    }

    /**
     * Opens a post by id, trying the local cache first and the server second, and always routes
     * the result into one callback. A null id or an unusable lifecycle returns before any dialog
     * is shown. The caller passes -1 when the link carries no id, and it passes the
     * install-referrer campaign as referrerCampaign.
     */
    private void openPostLink(final Long postId, final String sourceType, final String referrerCampaign, final String sourceId, final String affiliateType, final Uri uri) {
        // Try to load the initial post for detail mode
        if (postId == null || !LifecycleFilter.forActivity(this).check()) {
            return;
        }

        // Show progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringResourceIds.bc_waiting_text));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // To open post link from deep link
        final PromisedTask.TaskCallback<Post> postCallback = new PromisedTask.TaskCallback<Post>() {
            // Receives the post from either the cache path or the server path and decides which
            // screen opens.
            @Override
            protected void onResult(Post post) {
                if (!LifecycleFilter.forActivity(DeepLinkActivity.this).check()) {
                    return;
                }

                // Dismiss the waiting progress dialog
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Any exception while inspecting the post, for example a null post from the server
                // mapping, is turned into the same onError fallback as an unsupported post.
                try {
                    // Jump to the live post if true
                    if(post.tags != null && post.tags.liveTag != null && "Started".equals(post.tags.liveTag.status) && post.tags.liveTag.liveId!=null){

                        // The "Message" source type is recorded as "Recommend_msg" for live
                        // analytics before the live screen opens.
                        if("Message".equals(sourceType)) {
                            LiveVideoEvent.setSources("Recommend_msg");
                        }

                        LiveNavigator.openLive(DeepLinkActivity.this, post.tags.liveTag.liveId);
                        finish();
                    } else {
                        // Jump to the main UX for other cases
                        if (PostUtility.isSupported(post)) {
                            Intents.openPostDetail(DeepLinkActivity.this, post, "DeepLink");
                            finish();
                        } else {
                            // This negative code matches neither switch case in onError, so it
                            // falls through to opening the post screen by id.
                            onError(-2147483644);
                        }
                    }
                } catch (Throwable e) {
                    onError(-2147483644);
                }
            }

            @Override
            protected void onError(int code) {
                // Shared failure path for both load routes and for unsupported posts. It closes
                // the dialog and then either shows a dialog or opens the post screen by id.
                if (!LifecycleFilter.forActivity(DeepLinkActivity.this).check()) {
                    return;
                }

                // Dismiss the waiting progress dialog
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Error handling
                switch (code) {
                    // Codes 524 and 465 show a no-permission or not-found dialog and return
                    // without calling finish. Every other code reaches the generic openPost
                    // fallback.
                    case 524:
                        DialogUtils.showNoPermissionDialog(DeepLinkActivity.this, true);
                        return;
                    case 465:
                        DialogUtils.showPostNotFoundDialog(DeepLinkActivity.this);
                        return;
                }
                // Lets the launching intent suppress related posts on the fallback screen through
                // the ForceHideRelatedPost extra, which defaults to false.
                boolean disableRelatedPost = getIntent().getBooleanExtra("ForceHideRelatedPost", false);

                // sourceType is passed in two argument positions, and affiliateType takes priority
                // over sourceId when present. For example, affiliateType "x" with sourceId "7"
                // passes "x".
                Intents.openPost(DeepLinkActivity.this, postId, true, 0,
                        sourceType, referrerCampaign, sourceType,
                        (affiliateType != null) ? affiliateType : sourceId, uri, disableRelatedPost);
                DeepLinkActivity.this.finish();
            }
        };

        // Start and link handlers for the UX process
        PromisedTask loadCachedTask = Post.loadCachedPost(postId);
        // First stage of the chain. A cache miss turns into a failure so that this task's onError
        // starts the server fallback.
        PromisedTask<Post, Void, Post> showCachedTask = (new PromisedTask<Post, Void, Post>() {
            @Override
            protected Post run(Post post) {
                // A null cached post cancels this task and fails it with a negative code. That
                // code is not used for the dialogs; it only steers control into onError below.
                if (post == null) {
                    cancel();
                    fail(-2147483645);
                }
                return post;
            }

            // Builds a second chain that queries the complete post from the server and hands its
            // main post to the same postCallback, so both routes end in one place.
            @Override
            protected void onError(int result) {
                // Fall back to loading the post from the server
                PromisedTask getPostTask = NetworkPost.queryCompletePost(null, postId, null);
                PromisedTask<CompletePost, Void, Post> mainPostTask = new PromisedTask<CompletePost, Void, Post>() {
                    @Override
                    protected Post run(CompletePost param) {
                        // A null server response maps to a null post. onResult then throws on it
                        // and lands in onError.
                        return (param != null) ? param.mainPost : null;
                    }
                };
                getPostTask.then(mainPostTask);
                mainPostTask.done(postCallback);
            }
        });

        // Wires the cache load into the check task and attaches the shared callback. The server
        // chain is only created if this check fails.
        loadCachedTask.then(showCachedTask);
        showCachedTask.done(postCallback);
    }

    /**
     * Returns the live static list itself, so callers see later additions and can change its
     * contents.
     */
    public static List<Uri> getPendingUris() {
        return pendingUris;
    }

    /**
     * A string extra named "DeepLink" takes priority over the intent's data URI. A failure while
     * handling that extra is logged, and needFinish stays true so the activity still closes.
     */
    private void processIntent(Intent intent) {
        String uri = intent.getStringExtra("DeepLink");
        boolean needFinish = true;
        if (uri == null) {
            needFinish = processIntentUri(intent.getData());
        } else {
            try {
                needFinish = processIntentUri(Uri.parse(uri));
            } catch (Exception e) {
                Log.e(e);
            }
        }
        // Finishes only when the handled branch did not take over that duty. The post, challenge
        // and upgrade-dialog paths finish later on their own.
        if (needFinish) {
            finish();
        }
    }

    /**
     * Reports whether the most recent message link opened a chat. A chat that opens after login
     * can change this after processIntentUri has returned.
     */
    public static boolean isMessageRedirect() {
        return messageRedirect;
    }

    /**
     * Returns defaultVal for null or empty input, or when parsing fails, and logs the failure. For
     * example, "42" gives 42, while "12a" logs and returns defaultVal, which may be null.
     */
    private static Long parseLongOrDefault(String longStr, Long defaultVal) {
        try {
            if (!StringUtils2.isEmpty(longStr)) {
                return Long.parseLong(longStr);
            }
        } catch (Throwable e) {
            Log.i("DeepLinkActivity", "parseLong failed, longStr =" + longStr + ", e:" + e.toString());
        }
        return defaultVal;
    }

    /**
     * Dispatches on the parsed host by comparing it with string resources in a fixed order, so the
     * first matching host wins. It returns true when the caller should finish now and false when
     * an asynchronous flow or dialog will finish later. Hosts that match no branch, and a null
     * host, fall through to true.
     */
    private boolean processIntentUri(Uri uri) {
        Log.d("processIntentUri:", uri);

        DeepLinkParser.ParsedLink parsedLink = DeepLinkParser.parse(uri);
        // Every handled link is queued here before dispatch, whether or not its host is
        // recognized.
        pendingUris.add(uri);
        String sourceType = uri.getQueryParameter("SourceType");
        String sourceId = uri.getQueryParameter("SourceId");
        // Reads the capitalized SourceType key first and falls back to lower-case sourceType.
        sourceType = (sourceType != null) ? sourceType : uri.getQueryParameter("sourceType");

        // A link with no source type inherits the push-notification source that analytics recorded
        // at launch. It takes the initial id as sourceId and the type "Push_Notification".
        if (sourceType == null && AnalyticsEvent.isEnabled() && "push_notification".equals(AnalyticsEvent.getInitialSource())) {
            sourceId = AnalyticsEvent.getInitialId();
            sourceType = "Push_Notification";
        }
        AnalyticsEvent.setDefaultSource(sourceType);
        AnalyticsEvent.setDefaultLauncherGroup(sourceId);
        // Analytics reading is disabled only after the push fallback above has read it, so this
        // line must stay below that check.
        AnalyticsEvent.setEnabled(false);

        // For affiliate link
        String affiliateType = uri.getQueryParameter("affiliateType");
        String referrerCampaign = uri.getQueryParameter("campaign");
        // Comes from the launching intent's extras, not from the link. It is the campaign passed
        // to post, discover and comment screens.
        String appInstalledCampaign = getIntent().getStringExtra("referrerCampaign");

        boolean reDirectMode=uri.getBooleanQueryParameter("ReDirectMode",false);
        setSourceCampaign(sourceType, referrerCampaign);
        recordSource(uri, sourceType, sourceId);
        // Clears any earlier chat redirect before this link's branch can set it again.
        messageRedirect=false;


        Log.d("host=", parsedLink.host, ", id=", parsedLink.id);

        // A link without a host opens nothing and still returns true, so the activity just closes.
        if (parsedLink.host == null) {
            Log.e("host is null");
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_main))) {
            Intents.openMain(this, "");
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_feed))) {
            Intents.openHomeTab(this, Intents.TabMode.FOLLOW_MODE);
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_discover))) {
            String discoveryPostType = uri.getQueryParameter("defaultType");
            String tab = uri.getQueryParameter("tab");

            // An id other than null or 1 opens discover for that id. Otherwise a defaultType opens
            // discover with id -1, and with neither the trending home tab opens.
            if ((parsedLink.id != null) && (parsedLink.id != 1)) {
                Intents.openDiscover(this, "", parsedLink.id, discoveryPostType, false, true, false, sourceType, tab, appInstalledCampaign);
            } else {
                if (discoveryPostType != null) {
                    Intents.openDiscover(this, "", -1L, discoveryPostType, false, false, false, sourceType, tab, appInstalledCampaign);
                } else {
                    Intents.openHomeTab(this, Intents.TabMode.TRENDING_MODE);
                }
            }
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_post))) {
            String nonSubFallbackUrl = uri.getQueryParameter("nonsubfallback");
            // A nonsubfallback URL that the app object accepts as an external link ends handling
            // here, and the activity finishes at once.
            if(BeautyCircle.getInstance().handleExternalLink(this, nonSubFallbackUrl)){
                return true;
            }
            // The post flow finishes the activity itself
            openPostLink((parsedLink.id != null) ? parsedLink.id : -1L, sourceType, appInstalledCampaign, sourceId, affiliateType, uri);
            // Returns false because openPostLink's callback finishes the activity after the post
            // loads or fails.
            return false;
        } else if (parsedLink.host.equals(ResUtils.getString(StringResourceIds.bc_host_shop))) {
            // The shop tab opens only when the session enables it. Otherwise the launcher opens,
            // and both cases finish.
            if (NetworkSession.isShopEnabled()) {
                Intents.openMainTab(this, MainActivity.TabPage.SHOP);
                return true;
            } else {
                // Force open the launcher
                Intents.openLauncher(this);
                return true;
            }
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_profile))) {
            boolean following = uri.getBooleanQueryParameter("Following", false);
            if (following) {
                new HomePageEvent("click", "following", "follow_profile", false, 0L);
            }

            // A missing id or the signed-in user's own id opens the Me tab instead of another
            // user's profile.
            if (parsedLink.id == null || parsedLink.id.equals(AccountManager.getUserId())) {
                Intents.openMainTab(this, MainActivity.TabPage.ME);
                return true;
            }

            String targetTabString = uri.getQueryParameter("tab");
            String subTabString = uri.getQueryParameter("subtab");
            MeTabItem.MeListMode listMode = MeTabItem.MeListMode.Unknown;
            // Matches the tab query case-insensitively against the list-mode names, for example
            // "post" selects Post. Unknown or missing values stay Unknown.
            if (targetTabString != null) {
                if (targetTabString.equalsIgnoreCase(MeTabItem.MeListMode.Circle.toString())) {
                    listMode = MeTabItem.MeListMode.Circle;
                } else if (targetTabString.equalsIgnoreCase(MeTabItem.MeListMode.Post.toString())) {
                    listMode = MeTabItem.MeListMode.Post;
                } else if (targetTabString.equalsIgnoreCase(MeTabItem.MeListMode.Like.toString())) {
                    listMode = MeTabItem.MeListMode.Like;
                } else if (targetTabString.equalsIgnoreCase(MeTabItem.MeListMode.Follower.toString())) {
                    listMode = MeTabItem.MeListMode.Follower;
                } else if (targetTabString.equalsIgnoreCase(MeTabItem.MeListMode.Following.toString())) {
                    listMode = MeTabItem.MeListMode.Following;
                } else if (targetTabString.equalsIgnoreCase(MeTabItem.MeListMode.Products.toString())) {
                    listMode = MeTabItem.MeListMode.Products;
                } else if (targetTabString.equalsIgnoreCase(MeTabItem.MeListMode.Photos.toString())) {
                    listMode = MeTabItem.MeListMode.Photos;
                } else if (targetTabString.equalsIgnoreCase(MeTabItem.MeListMode.Look.toString())) {
                    listMode = MeTabItem.MeListMode.Look;
                }
            }

            // Only the Products tab marks the profile as opened from a product SKU.
            boolean isFromProductSku = listMode.equals(MeTabItem.MeListMode.Products);
            Intents.openUserProfile(this, parsedLink.id, listMode, subTabString, sourceType, referrerCampaign, isFromProductSku);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_notifications))) {
            // Notification tab
            String targetTabString = uri.getQueryParameter("tab");
            Intents.NotificationTab target = Intents.NotificationTab.INVALID;
            if (targetTabString != null) {
                if (targetTabString.equalsIgnoreCase(Intents.NotificationTab.FOLLOWING.toString())) {
                    target = Intents.NotificationTab.FOLLOWING;
                } else if (targetTabString.equalsIgnoreCase(
                        Intents.NotificationTab.YOU.toString())) {
                    target = Intents.NotificationTab.YOU;
                } else if (targetTabString.equalsIgnoreCase(Intents.NotificationTab.MESSAGES.toString())) {
                    // The Messages tab is chosen only when the app reports messaging support.
                    // Otherwise the target stays INVALID.
                    if (BeautyCircle.hasBCMessage()) {
                        target = Intents.NotificationTab.MESSAGES;
                    }
                }
            }
            Intents.openNotifications(this, target);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_create_post))) {
            Intents.openCreatePost(this);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_circle))) {
            // Jump to a specific circle page
            Intents.openCircle(this, parseLongOrDefault(uri.getQueryParameter("uid"), -1L), parsedLink.id);
            // The circle id comes from the parsed link, and the uid query is read as a number with
            // a default of -1 when it is missing or invalid.
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_resume))) {
            // Handle the app resume operation from cold start package
            if (AppContext.isColdStart(this)) {
                // Jump to the main UX for cold start operation
                Intents.openMain(this, "");
            }
            // Outside a cold start this link opens nothing and only finishes, leaving whatever
            // screen is already running in place.
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_event))
            || parsedLink.host.equals(getString(StringResourceIds.bc_host_free_sample))
                || parsedLink.host.equals(getString(StringResourceIds.bc_host_free_sample_apply))) {
            // Reuses the incoming intent with all its data and extras, retargets it at
            // FreeSampleActivity and adds the ReDirectMode flag from the link, which defaults to
            // false.
            Intent intent = getIntent();
            intent.putExtra("ReDirectMode",reDirectMode);
            intent.setClass(this, FreeSampleActivity.class);
            startActivity(intent);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_free_sample_listuser))) {
            // Lists the users selected for the event given by the parsed id.
            Intents.openUserList(this, NetworkUser.UserListType.EVENT_SELECTED_USER, 0L, parsedLink.id);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_free_sample_message))) {
            Intents.openFreeSampleMessage(this, parsedLink.id);
            return true;
        }else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_beautyist))) {
            Intents.openUserList(this, NetworkUser.UserListType.CELEBRITIES, null, null);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_contest))) {
            // Without an id the contest list opens. With one, that contest opens, and
            // IsFromDeepLink defaults to true when the link omits it.
            if (parsedLink.id == null) {
                Intents.openEventList(this, Intents.EventListType.CONTEST, true, null, false);
            } else {
                boolean isFromDeepLink = uri.getBooleanQueryParameter("IsFromDeepLink", true);
                Intents.openContest(this, parsedLink.id, sourceType, isFromDeepLink);
            }
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_look_salon))) {
            String targetTabString = uri.getQueryParameter("tab");
            Intents.openLookSalon(this, targetTabString, true);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_search_tag))) {
            // Tag search and search only open when the parsed link has a value. Otherwise the
            // activity just finishes.
            if (parsedLink.value != null) {
                Intents.openTagSearch(this, parsedLink.value, false);
            }
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_search))) {
            if (parsedLink.value != null) {
                Intents.openSearch(this, parsedLink.value, false);
            }
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_weekly_picks))) {
            Intents.openEventList(this, Intents.EventListType.WEEKLY_PICKS, true, null, false);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_bc_message))) {
            // Jump to the notification tab for bc_message from a remote push
            Intents.openNotifications(this, Intents.NotificationTab.MESSAGES);
            // Open the chat if there is a group or msrId
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    // send event for page view
                    PageViewNotificationSubPage.setSource("push_notification");
                    // Chat target precedence is the Group extra first, then the msrId extra. With
                    // neither, only the Messages tab stays open and the flag is not set.
                    if (getIntent().hasExtra("Group")) {
                        messageRedirect = true;
                        Group g = new Group(getIntent().getStringExtra("Group"));
                        Intents.openChat(DeepLinkActivity.this, g, null, false);
                    } else if (getIntent().hasExtra("msrId")) {
                        messageRedirect = true;
                        String msrId = getIntent().getStringExtra("msrId");
                        Intents.openChat(DeepLinkActivity.this, null, msrId, false);
                    }
                }
            };
            // A logged-out user gets the chat task queued to run after login, a timing mark and a
            // login request. The activity still returns true and finishes without waiting.
            if (NetworkSession.isLoggedIn()) {
                task.run();
            } else {
                NetworkSession.runAfterLogin(task);
                BenchmarkNetwork.setTiming("bcmessage");
                NetworkSession.login();
            }
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_messages))) {
            // Jump to the notification tab for messages
            Intents.openNotifications(this, Intents.NotificationTab.MESSAGES);
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The chat id comes from the MSRId query. Without it only the Messages tab
                    // opens.
                    String msrId = uri.getQueryParameter("MSRId");
                    // Preview mode is on only when the parsed value equals "preview" in any letter
                    // case.
                    boolean isPreview = "preview".equalsIgnoreCase(parsedLink.value);

                    if (msrId != null) {
                        messageRedirect = true;
                        Intents.openChat(DeepLinkActivity.this, null, msrId, isPreview);
                    }
                }
            };
            // Same login ordering as the message-push branch: queue the task first, then start
            // login, so the task is in place when login completes.
            if (NetworkSession.isLoggedIn()) {
                task.run();
            } else {
                // Register the operation after login
                NetworkSession.runAfterLogin(task);
                BenchmarkNetwork.setTiming("messages");
                NetworkSession.login();
            }
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_bc_feedback))) {
            Intents.startFeedbackActivity(this, 0, EditFeedbackActivity.getFeedbackConfig());
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_horoscope))) {
            String sign = uri.getQueryParameter("sign");
            // The sign is upper-cased before use, and a null sign is passed on unchanged.
            Intents.openHoroscope(this, (sign != null) ? sign.toUpperCase() : sign, true);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_comment))) {
            long postId = (parsedLink.id != null) ? parsedLink.id : -1L;
            // The s query is read as an optional start time, and it stays null when missing or not
            // numeric.
            Long startTime = parseLongOrDefault(uri.getQueryParameter("s"), null);
            Intents.openComments(this, null, postId, startTime, false, 2, appInstalledCampaign);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_signup))) {
            Intents.openSignUp(this);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_weeklystar))) {
            Intents.openUserList(this, NetworkUser.UserListType.WEEKLY_STARS, null, null);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_signup_dialog))) {
            final String mkd = uri.getQueryParameter("mkd");
            final String redirectUrl = uri.getQueryParameter("RedirectUrl");
            final String redirectTitle = uri.getQueryParameter("title");
            // mkd equal to "1" logs the join event and tags the sign-up dialog with "mkd". Any
            // other value passes null as the tag.
            if ("1".equals(mkd)) {
                new MkdWebpromoteEvent("join_now");
            }
            if ("shop_claim_coins".equals(uri.getQueryParameter("SourceType"))) {
                RegisterEvent.setSources("shop_claim_coins");
            }
            // Without a signed-in user, a sign-up dialog opens, carrying the redirect URL when one
            // is given.
            if (AccountManager.getUserInfo() == null) {
                if (TextUtils.isEmpty(redirectUrl)) {
                    Intents.openSignUpDialog(this, "1".equals(mkd) ? "mkd": null, redirectTitle);
                } else {
                    Intents.openSignUpDialogWithRedirect(this, "1".equals(mkd) ? "mkd": null, redirectTitle, redirectUrl);
                }
                return true;
            } else {
                // A signed-in user with a RedirectUrl is sent straight to it. Without one nothing
                // opens and the activity finishes.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    Intents.openUri(this, Uri.parse(redirectUrl));
                } else {
                    return true;
                }
            }
            // Reached only after opening the redirect URL, and it leaves the activity unfinished
            // here.
            return false;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_product))) {
            String itemGuid = uri.getQueryParameter("itemGuid");
            long bcSkuId = parseLongOrDefault(uri.getQueryParameter("bcSkuId"), -1L);
            // Only a positive SKU id opens the product. A missing or invalid bcSkuId becomes -1
            // and the link just finishes.
            if (bcSkuId > 0) {
                Intents.openProduct(this, bcSkuId, itemGuid, false, null, sourceType, sourceId);
            }
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_engagement_list))) {
            String title = uri.getQueryParameter("Title");
            if (title != null) {
                // The Title query is compared with localized count titles only to log which
                // engagement was clicked. The list opens for any title, including null.
                if (title.equals(getString(StringResourceIds.bc_countpattern_like_count_title))) {
                    new HomePageEvent("click", "following", "follow_like", false, 0L);
                } else if (title.equals(getString(StringResourceIds.bc_countpattern_comment_count_title))) {
                    new HomePageEvent("click", "following", "follow_comment", false, 0L);
                } else if (title.equals(getString(StringResourceIds.bc_countpattern_circle_count_title))) {
                    new HomePageEvent("click", "following", "follow_circlein", false, 0L);
                }
            }

            Intents.openEngagementList(this, parsedLink.data, title);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_live))) {
            // Jump to a specific live video page
            String from = sourceType;
            // An empty or missing source type is reported to the live screen as "DeepLink".
            // Without an id no live screen opens.
            if (TextUtils.isEmpty(from)) {
                from = "DeepLink";
            }
            if (parsedLink.id != null) {
                Intents.openLive(this, parsedLink.id, from);
            }
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_live_schedule))) {
            // Jump to the live program list
            Intents.openLiveSchedule(this);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_live_show_schedule))) {
                // This host reads the brandUserId key, and the EPG host below reads BRAND_USER_ID.
                // Both default to 0 when the key is missing or not numeric.
                long brandUserId = parseLongOrDefault(uri.getQueryParameter("brandUserId"), 0L);
                Intents.openLiveEpg(this, LiveConst.LiveEpgMode.Epg, brandUserId);

            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_live_epg))) {
            // Jump to the live program list
            long brandUserId = parseLongOrDefault(uri.getQueryParameter("BRAND_USER_ID"), 0L);
            // Same EPG screen as the show-schedule host, only with the upper-case query key.
            Intents.openLiveEpg(this, LiveConst.LiveEpgMode.Epg, brandUserId);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_live_onair))) {
            // Jump to the live onair list
            LiveNavigator.getLiveInfo(new ArrayList<>(), this);
            // The on-air lookup starts with an empty list, and this branch does not wait for its
            // result before finishing.
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_special_event))) {
            String locale = uri.getQueryParameter("locale");
            String typeName = uri.getQueryParameter("typeName");
            // Special events and shop lists share one opener. The shop list passes true with the
            // source type and no type name, while the special event passes false with the typeName
            // query.
            Intents.openSpecialEvent(this, parsedLink.id, locale, false, null, uri, sourceId, typeName);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_shop_list))) {
            String locale = uri.getQueryParameter("locale");
            Intents.openSpecialEvent(this, parsedLink.id, locale, true, sourceType, uri, sourceId, null);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_upgrade))) {
            // Opens the app store page for this app's own package to suggest an update.
            PackageUtils.openStorePage(this, AppContext.get().getPackageName(), "BeautyCircle", "suggest_update_app");
            return true;
        } else if(parsedLink.host.equals(getString(StringResourceIds.bc_host_follow_us))) {
            BcTools.openFacebookPage(this);
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.ycs_host_launcher))) {
            Intents.openMain(this, "");
            return true;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_login))) {
            // Hands the parsed value to the account manager's login handling.
            AccountManager.handleLogin(parsedLink.value);
            return true;
        } else if (parsedLink.host.equals(ResUtils.getString(StringResourceIds.bc_host_mycoin))) {
            // In this branch the link's SourceId is used as the video id for the live room.
            final String videoId = sourceId;

            // The live room opens only after an account token is obtained. Failure or cancel only
            // shows a debug toast, and the activity has already finished either way.
            AccountManager.requestAccountToken(this, ResUtils.getString(StringResourceIds.bc_live_coin_title), new AccountManager.AccountCallback() {
                @Override
                public void onFail() {
                    ToastUtils.showDebug("getAccountToken Fail");
                }

                @Override
                public void onCancel() {
                    ToastUtils.showDebug("getAccountToken Cancel");
                }

                @Override
                public void onSuccess(String ycAccountToken) {
                    LiveNavigator.openLiveRoom(DeepLinkActivity.this, videoId);
                }
            });
            return true;

        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_action))) {
            List<String> pathList = uri.getPathSegments();
            // The action host uses the first path segment as its sub-action, and that is null when
            // the path is empty.
            String pathName = ((pathList != null) && !pathList.isEmpty()) ? pathList.get(0) : null;

            if(getString(StringResourceIds.bc_host_challenge).equals(pathName)) {
                String version = uri.getQueryParameter("ver");
                // Challenge links open only when ver is present and at most 3. For example, ver=2
                // opens the challenge, while ver=4 or a missing ver shows the upgrade dialog with
                // the link's scheme.
                if (!StringUtils2.isEmpty(version) && 3 >= Integer.parseInt(version)) {
                    handleChallengeLink(uri);
                } else {
                    showUpgradeDialog(uri.getScheme());
                }
            } else {
                // Any other action is reopened with the first "bc" removed from the URI string,
                // and the activity then finishes.
                Uri pureUri = Uri.parse(uri.toString().replaceFirst("bc", ""));
                Intents.openUri(this, pureUri);

                return true;
            }

            // Both challenge outcomes finish later, from the network callback or the dialog's
            // dismiss, so the caller must not finish now.
            return false;
        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_action_redirect))) {
            // The link is reopened unchanged and control falls through to the final return true.
            Intents.openUri(this, uri);

        } else if (parsedLink.host.equals(getString(StringResourceIds.bc_host_challenge))) {
            String challengeIdStr = uri.getQueryParameter("id");
            String submitId = uri.getQueryParameter("target");
            String submissionIdStr = uri.getQueryParameter("submissionId");
            // Both ids are parsed leniently, so a non-numeric value counts as absent.
            Long challengeId = parseLongOrDefault(challengeIdStr, null);
            Long submissionId = parseLongOrDefault(submissionIdStr, null);
            // A missing challenge id opens the challenge list once the session has loaded.
            if (challengeId == null) {
                // The list page's address comes with the session: a link before it is loaded waits for it
                NetworkSession.initSession().done(new PromisedTask.TaskCallback<NetworkSession>() {
                    @Override
                    protected void onDone(NetworkSession session) {
                        Intents.startChallengeActivity(DeepLinkActivity.this, NetworkEvent.getChallengeListUrl(), null, null, null);
                    }
                });
                challengeIdStr = null;
                return true;
            } else {
                // A submissionId that is not numeric is dropped from the string arguments too, so
                // the page never receives text that failed to parse.
                if (submissionId == null) {
                    submissionIdStr = null;
                }
            }
            final String challengeIdArg = challengeIdStr, submissionIdArg = submissionIdStr;
            // The challenge page's address comes with the session too: a link before it is loaded waits for it
            NetworkSession.initSession().done(new PromisedTask.TaskCallback<NetworkSession>() {
                @Override
                protected void onDone(NetworkSession session) {
                    // Builds the challenge URL from the numeric ids and the target only after the
                    // session has loaded, and passes the raw id strings alongside.
                    Intents.openChallenge(DeepLinkActivity.this, NetworkEvent.getChallengeUrl(challengeId, submitId, submissionId), null, null, challengeIdArg, submitId, submissionIdArg);
                }
            });

        }

        // Default for unmatched hosts and for branches without their own return. The caller
        // finishes the activity.
        return true;
    }

    /**
     * Links flagged LinkedFromNotification=true keep their existing source. Other links set the
     * initial source info, using "deeplink" when the type is empty, and pass it to
     * LiveNavigator.openUrl.
     */
    private static void recordSource(Uri uri, String sourceType, String sourceId) {
        if (!uri.getBooleanQueryParameter("LinkedFromNotification", false)) {
            sourceType = TextUtils.isEmpty(sourceType) ? "deeplink" : sourceType;
            AnalyticsEvent.setInitialInfo(sourceType, sourceId);
            LiveNavigator.openUrl(sourceId, sourceType);
        }
    }

    /**
     * The parameter holds a URI scheme, which is mapped to the package whose store page opens. Any
     * dismissal, including the cancel button, finishes the activity.
     */
    private void showUpgradeDialog(final String url) {
        AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(this);
        builder.useNoTitleStyle();

        builder.setMessage(StringResourceIds.bc_feature_not_support_and_upgrade_app);
        builder.setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null);
        builder.setPositiveButton(StringResourceIds.bc_get_update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageUtils.openStorePage(DeepLinkActivity.this,
                                PackageUtils.getPackageNameFromScheme(url), null, null);
                    }
                });
        // This listener is what finishes the activity on the upgrade path, since processIntentUri
        // returned false for it.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        showAlertDialog(builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base class's page-view tracking and automatic main launch for this routing
        // activity.
        trackPageView = false;
        autoLaunchMain = false;
        Intent intent = getIntent();
        // Closes immediately when the intent has no data URI, even if it carries a DeepLink extra,
        // or when PackageUtils reports a restricted state.
        if (intent == null || intent.getData() == null || PackageUtils.isRestricted()) {
            finish();
            return;
        }

        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new link delivered to the running instance goes through the same consent and routing
        // path, which resets the chat-redirect flag and queues the link again.
        super.onNewIntent(intent);

        handleIntent(intent);
    }
}
