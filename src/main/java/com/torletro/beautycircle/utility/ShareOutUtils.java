package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.ShareAdapter;
import com.torletro.beautycircle.model.Event;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;

/**
 * Shares a link out of the app: to one app by its package ("x.sms" and "x.email" stand for the
 * text message and e-mail apps), or through a dialog of the apps a list mode offers.
 */
public final class ShareOutUtils {

    private static final String TAG = "ShareOutUtils";
    public static final String PACKAGE_SMS = "x.sms";
    public static final String PACKAGE_EMAIL = "x.email";
    private static final String PACKAGE_PINTEREST = "com.pinterest";

    private ShareOutUtils() {
    }

    /** Told when the user is back on the screen after sharing. */
    public interface ResumeListener {
        void onResume();
    }

    /** What is shared: a link with its title, description and image, or a message. */
    public static class ShareInfo {
        public String title;
        public String description;
        /** The text sent with the link; null: the title and description. */
        public String text;
        public Uri link;
        public Uri imageUri;
        public String sourceType;
        public ResumeListener resumeListener;
        private boolean pinterestEnabled = true;

        public String getLinkUrl() {
            return link != null ? link.toString() : null;
        }

        public void setLinkUrl(String url) {
            link = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        }

        /** Leaves Pinterest (which needs an image of its own) out of the apps offered. */
        public void disablePinterest() {
            pinterestEnabled = false;
        }

        public boolean isPinterestEnabled() {
            return pinterestEnabled;
        }

        /** The text an app gets: the message, or the title, description and link. */
        String toText() {
            if (text != null) {
                return link != null ? text + " " + link : text;
            }
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{title, description, getLinkUrl()}) {
                if (!TextUtils.isEmpty(part)) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(part);
                }
            }
            return text.toString();
        }

        /** A beauty buzz entry: its title, description, image and page. */
        public static ShareInfo from(Event.BeautyBuzzInfo info) {
            ShareInfo shareInfo = new ShareInfo();
            if (info != null) {
                shareInfo.title = info.title;
                shareInfo.description = info.description;
                shareInfo.imageUri = info.imgUrl;
                shareInfo.link = info.redirectUrl;
            }
            return shareInfo;
        }

        @Override
        public String toString() {
            return "ShareInfo{" + title + ", " + link + "}";
        }
    }

    /** The invitation to the app: its text and the app's store page. */
    public static ShareInfo getInviteShareInfo() {
        ShareInfo info = new ShareInfo();
        info.title = ResUtils.getString(StringResourceIds.bc_share_invite_friend);
        info.description = ResUtils.getString(StringResourceIds.bc_share_invite_friend_desc);
        info.link = Uri.parse("https://play.google.com/store/apps/details?id=" + AppContext.get().getPackageName());
        return info;
    }

    /** The intent that hands the share to the app of the package (or the SMS / e-mail app). */
    private static Intent buildIntent(ShareInfo info, String packageName) {
        String text = info.toText();
        if (PACKAGE_SMS.equals(packageName)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
            return intent;
        }
        if (PACKAGE_EMAIL.equals(packageName)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return intent;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    /** Shares to the app of the package; the screen is told of the result. */
    public static void share(BaseFbActivity activity, ShareInfo info, String packageName) {
        if (activity == null || info == null) {
            return;
        }
        if (start(activity, info, packageName)) {
            activity.onShareResult(info.title, info.description, info.getLinkUrl(), null, packageName, info.text, -1L);
        } else {
            activity.onShareFailed();
        }
    }

    /** Shares through the dialog of the apps the mode offers, titled titleRes. */
    public static void share(BaseFbActivity activity, ShareInfo info, ShareAdapter.ShareListMode mode,
                             DialogInterface.OnDismissListener dismissListener, int titleRes) {
        showShareDialog(activity, info, mode, titleRes, dismissListener);
    }

    private static boolean start(Activity activity, ShareInfo info, String packageName) {
        try {
            activity.startActivity(buildIntent(info, packageName));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app to share to: " + packageName, e);
            return false;
        }
        if (info.resumeListener != null) {
            notifyOnResume(activity, info.resumeListener);
        }
        return true;
    }

    /** Calls the listener once, when the activity is resumed after the share app. */
    private static void notifyOnResume(final Activity activity, final ResumeListener listener) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    paused = true;
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && paused) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    listener.onResume();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    /** The dialog of the apps the mode offers; picking one shares to it. */
    public static AlertDialog showShareDialog(final Activity activity, final ShareInfo info, ShareAdapter.ShareListMode mode,
                                              int titleRes, DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || activity.isFinishing() || info == null) {
            return null;
        }
        final ShareAdapter adapter = new ShareAdapter(activity, mode);
        if (!info.isPinterestEnabled()) {
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                ResolveInfo item = adapter.getItem(i);
                if (item != null && item.activityInfo != null && PACKAGE_PINTEREST.equals(item.activityInfo.packageName)) {
                    adapter.remove(item);
                }
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ResolveInfo item = adapter.getItem(which);
                        if (item == null || item.activityInfo == null) {
                            return;
                        }
                        String packageName = item.activityInfo.packageName;
                        if (activity instanceof BaseFbActivity) {
                            share((BaseFbActivity) activity, info, packageName);
                        } else {
                            start(activity, info, packageName);
                        }
                    }
                })
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }
}
