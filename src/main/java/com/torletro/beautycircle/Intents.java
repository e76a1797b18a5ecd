package com.torletro.beautycircle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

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
        TRENDING_MODE, FOLLOW_MODE, SHOP_MODE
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
            Log.error(TAG, "no activity for " + intent, e);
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

    public static void viewUri(Context context, Uri uri) {
        openUri(context, uri, null, null);
    }

    public static void openActionUri(Context context, Uri uri) {
        openUri(context, uri, null, null);
    }

    public static void launchDeepLink(Context context, Uri uri) {
        openUri(context, uri, null, null);
    }

    public static void launchByWeb(Context context, Uri uri, String sourceType, String sourceId) {
        openUri(context, uri, sourceType, sourceId);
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

    public static void openDeepLink(Context context, Uri uri) {
        openDeepLink(context, uri, null, null, false, false);
    }

    /** A link from a feed item; the source tells the item's place for tracking. */
    public static void openLink(Context context, String link, String sourceType, String sourceId) {
        openUri(context, toUri(link), sourceType, sourceId);
    }

    public static void openLink(Context context, Uri link, String sourceType, String sourceId) {
        openUri(context, link, sourceType, sourceId);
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

    public static void openSignUpPrompt(Context context, String sourceType, String title) {
        openSignUpDialogWithRedirect(context, sourceType, title, null);
    }

    public static void openSignUp(Context context) {
        openSignUpDialogWithRedirect(context, null, null, null);
    }
}
