package com.torletro.beautycircle.utility;

import android.content.pm.PackageManager;

import com.pf.common.AppContext;

/** Sharing to Weibo: offered when the Weibo app (com.sina.weibo) is installed. */
public final class WeiboUtils {

    public static final String PACKAGE_NAME = "com.sina.weibo";

    private WeiboUtils() {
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
