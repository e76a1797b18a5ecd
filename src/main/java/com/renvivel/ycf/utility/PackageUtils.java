/*
 * Wraps PackageManager lookups and launches for other installed apps. queryActivityInfo resolves
 * activities for an action, category and optional MIME type, and keeps the first one whose matched
 * filter belongs to the given package. findActivityInfo and findSendActivityInfo supply the app's
 * PackageManager and the default category. The other methods check whether a package is enabled
 * and launch either a package or a cross-app link, falling back to launching a fixed package.
 */
package com.renvivel.ycf.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.clflurry.CrossType;
import com.pf.common.utility.Log;

public enum PackageUtils {
    ;

    private static final String TAG = "PackageUtils";

    /**
     * Returns the first resolved activity from packageName whose matched filter declares both the
     * action and the category, or null if none does. GET_RESOLVED_FILTER is what fills
     * ResolveInfo.filter, and entries without a filter are skipped.
     */
    public static ActivityInfo queryActivityInfo(final PackageManager packageManager, final String packageName, final String action, final String category,
            final String mimeType) {
        if (packageManager == null || packageName == null) {
            throw new IllegalArgumentException("packageManager or packageName can not be null.");
        }

        // A null action leaves the intent without one; a given mimeType narrows the query to
        // activities that accept that type.
        final Intent intent = action == null ? new Intent() : new Intent(action);
        intent.addCategory(category);
        if (mimeType != null) {
            intent.setType(mimeType);
        }

        final int flags = PackageManager.GET_RESOLVED_FILTER;
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, flags)) {
            ActivityInfo activityInfo = info.activityInfo;

            IntentFilter filter = info.filter;
            if (filter == null) {
                continue;
            }

            if (!filter.hasAction(action)) {
                continue;
            }

            if (!filter.hasCategory(category)) {
                continue;
            }

            final String infoPackageName = activityInfo.packageName;
            if (!infoPackageName.equals(packageName)) {
                continue;
            }

            return activityInfo;
        }
        return null;
    }

    public static ActivityInfo findSendActivityInfo(final String packageName, final String mimeType) {
        return findActivityInfo(packageName, mimeType, Intent.ACTION_SEND);
    }

    /**
     * Always queries with CATEGORY_DEFAULT, using the app-wide PackageManager from Globals.
     */
    public static ActivityInfo findActivityInfo(final String packageName, final String mimeType, final String action) {
        final PackageManager pm = Globals.getInstance().getPackageManager();
        return PackageUtils.queryActivityInfo(pm, packageName, action, Intent.CATEGORY_DEFAULT, mimeType);
    }

    /**
     * Returns false for a package that is not installed or on any other error, which is logged
     * rather than thrown.
     */
    public static boolean isPackageEnabled(final String name) {
        final PackageManager pm = Globals.getInstance().getPackageManager();
        try {
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(name, 0);
            Log.v(TAG, "package enabled " + name + "=" + applicationInfo.enabled);
            return applicationInfo.enabled;
        } catch (final Throwable e) {
            Log.w(TAG, "isPackageInstalled", e);
        }
        return false;
    }

    /**
     * A null launch intent is turned into NameNotFoundException so that it shares the false
     * return; exceptions from startActivity are not caught here.
     */
    public static boolean launchPackage(final Context context, final String packageName) {
        final PackageManager pm = Globals.getInstance().getPackageManager();
        try {
            final Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        } catch (PackageManager.NameNotFoundException nnfe) {
            return false;
        }
    }

    public static void launchCrossLink(Activity activity, CrossType crossType, String crossId) {
        try {
            String schemeStr = "ymk://launcher?CrossType=" + crossType.getType();
            if (!TextUtils.isEmpty(crossId)) {
                schemeStr += "&CrossId=" + crossId;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeStr));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            launchPackage(activity, "com.torletro.youcammakeup");
        }
    }
}
