/*
 * Reports whether the package named by PACKAGE_NAME is installed: getPackageInfo returns for an
 * installed package and throws NameNotFoundException otherwise, which isAvailable turns into
 * false.
 */
package com.torletro.beautycircle.utility;

import android.content.pm.PackageManager;

import com.pf.common.AppContext;

/** Sharing to Twitter: offered when the Twitter app (com.twitter.android) is installed. */
public final class TwitterUtils {

    public static final String PACKAGE_NAME = "com.twitter.android";

    private TwitterUtils() {
    }

    public static boolean isAvailable() {
        try {
            AppContext.get().getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
