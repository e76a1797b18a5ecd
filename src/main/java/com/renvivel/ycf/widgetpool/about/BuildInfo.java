/*
 * Collects the app's package name, version code, version name and build number once, in a lazily
 * created singleton, and exposes them through static getters. The instance is built on the first
 * call to any getter that reads a field, and a five-part build number also gets a short form.
 * getBcRevision reads its resource string on every call instead of caching it.
 */
package com.renvivel.ycf.widgetpool.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.pf.common.utility.SneakyThrow;

public class BuildInfo {

    private final String packageName;
    private final String versionCode;
    private final String versionName;
    private final String buildNumber;
    private final String shortBuildNumber;

    public static String getBcRevision() {
        return Globals.getInstance().getResources().getString(R.string.BC_REVISION);
    }
    public static String getBuildNumber() {
        return getInstance().buildNumber;
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE once, thread-safely, on first access; if the
     * constructor throws, this and later calls fail with class-initialization errors.
     */
    public static BuildInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getPackageName() {
        return getInstance().packageName;
    }

    public static String getShortBuildNumber() {
        return getInstance().shortBuildNumber;
    }

    public static String getVersionCode() {
        return getInstance().versionCode;
    }

    public static String getVersionName() {
        return getInstance().versionName;
    }

    /**
     * Integer division drops the last two digits, so "70512" gives 705; non-numeric input throws
     * NumberFormatException.
     */
    public static int parseVersionGroup(String versionCode) {
        return Integer.parseInt(versionCode) / 100;
    }

    private BuildInfo() {
        Context context = Globals.getInstance().getApplicationContext();
        packageName = context.getPackageName();

        final String type;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = String.valueOf(packageInfo.versionCode);
            // A null versionName becomes the string "null" here.
            versionName = String.valueOf(packageInfo.versionName);
            type = context.getString(R.string.SR_NUMBER) + " (" + context.getString(R.string.VERSION_TYPE) + ")";
            buildNumber = context.getString(R.string.BUILD_NUMBER);
            String[] split = buildNumber.split("\\.");

            // A five-part build number is shortened to its last part.
            if (split.length == 5) {
                shortBuildNumber = split[split.length - 1];
            } else {
                shortBuildNumber = buildNumber;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is passed to SneakyThrow.sneakyThrow and its result is thrown,
            // so the constructor declares no checked exception.
            throw SneakyThrow.sneakyThrow(e);
        }
    }

    private static class InstanceHolder {
        private static final BuildInfo INSTANCE = new BuildInfo();
    }

}
