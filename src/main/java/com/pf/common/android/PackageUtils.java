/*
 * Identifies which app of a product family is running and works with the other family apps. It
 * resolves the running package to a product code and maps lowercase codes back to package names.
 * It also checks installation, version and enabled state, launches apps, resolves deep-link
 * schemes and opens store pages. The product code is derived from the package name once and cached
 * in a static field, and the is* predicates all match against it. Store flags are read from the
 * FN_STORE_NAME string resource in the static initializer, so AppContext must be ready before this
 * class is first used.
 */
package com.pf.common.android;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationManagerCompat;

import com.google.common.base.Preconditions;
import com.pf.common.AppContext;
import com.pf.common.R;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PackageUtils
{
    private static final boolean nonGoogleStore;
    private static final boolean chinaStore;
    /**
     * Release, beta and cn package names of the family apps.
     */
    public static final ArrayList<String> knownPackageNames = new ArrayList<>(
            Arrays.asList("com.torletro.youcammakeup", "com.renvivel.ymkbusiness",
                    "com.torletro.youperfect",
                    "com.renvivel.ycn", "com.renvivel.ycl",
                    "com.renvivel.ycf", "com.renvivel.beautycircle",
                    "com.renvivel.amb", "com.renvivel.ycv",
                    "com.torletro.youcammakeupbeta",
                    "com.torletro.youperfectbeta",
                    "com.renvivel.ycnbeta", "com.renvivel.yclbeta",
                    "com.renvivel.ycfbeta", "com.renvivel.beautycirclebeta",
                    "com.renvivel.ambbeta", "com.renvivel.ycvbeta",
                    "com.renvivel.youcammakeupcn", "com.renvivel.youcamperfectcn"));

    /**
     * Filled on the first getProductCode call and reused afterwards; the package name of a running
     * app does not change.
     */
    private static String cachedProductCode;

    private static String fallbackStoreUrl = "";

    static {
        AppContext.get().getString(R.string.FN_STORE_NAME);
        // Any store name other than exactly "Google" (case-sensitive) counts as non-Google.
        nonGoogleStore = !"Google".equals(AppContext.get().getString(R.string.FN_STORE_NAME));
        // The China store edition, named as Globals.getStoreName reads it (case-insensitive).
        chinaStore = "China".equalsIgnoreCase(AppContext.get().getString(R.string.FN_STORE_NAME));
    }

    @TargetApi(Build.VERSION_CODES.O)
    public enum NotificationChannelConfig {
        DEFAULT("Channel_Default", R.string.pfcommon_notification_channel_name, NotificationManager.IMPORTANCE_DEFAULT);

        @NonNull
        public final String id;
        @StringRes
        public final int nameResId;
        public final int importance;
        NotificationChannelConfig(@NonNull String id, @StringRes int nameResId, int importance) {
            this.id = id;
            this.nameResId = nameResId;
            this.importance = importance;
        }
    }

    public static boolean isYcn()
    {
        return isProductCodeMatch("YCN");
    }

    public static boolean isYcp()
    {
        return isProductCodeMatch("YCP");
    }

    public static boolean isYbc()
    {
        return isProductCodeMatch("YBC");
    }

    public static boolean isYcv()
    {
        return isProductCodeMatch("YCV");
    }

    public static boolean isYcvb()
    {
        return isProductCodeMatch("YCVB");
    }

    public static boolean isYmk()
    {
        // isProductCodeMatch uses contains, so "YMK4B" also matches "YMK". YMK4B is excluded
        // explicitly so the business app is not treated as the makeup app.
        return isProductCodeMatch("YMK") &&
                !"YMK4B".equalsIgnoreCase(getProductCode());
    }

    public static boolean isYmk4b()
    {
        return isProductCodeMatch("YMK4B");
    }

    public static boolean launchPackage(Context context, String packageName)
    {
        if (context == null) {
            return false;
        }
        Intent intent;
        PackageManager pm = context.getPackageManager();
        try {
            intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                // A missing launch intent is turned into NameNotFoundException so both failure
                // cases share the false return below.
                throw new PackageManager.NameNotFoundException();
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        return true;
    }

    public static ActivityInfo findMatchingActivityInfo(
            PackageManager packageManager,
            String packageName,
            String action,
            String category,
            String mimeType)
    {
        // Both checks throw NullPointerException with the given message.
        Preconditions.checkNotNull(packageManager, "packageManager can't be null");
        Preconditions.checkNotNull(packageName, "packageName can't be null");

        Intent socialIntent;

        if (action == null) {
            socialIntent = new Intent();
        } else {
            socialIntent = new Intent(action);
        }
        socialIntent.addCategory(category);

        if (mimeType != null) {
            socialIntent.setType(mimeType);
        }
        // GET_RESOLVED_FILTER asks for each result's matched IntentFilter, which the loop below
        // needs.
        List<ResolveInfo> intentActivities = packageManager.queryIntentActivities(socialIntent, PackageManager.GET_RESOLVED_FILTER);

        for (ResolveInfo resolveInfo : intentActivities) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            IntentFilter intentFilter = resolveInfo.filter;

            // Entries without a filter cannot be checked for action and category, so they are
            // skipped.
            if (intentFilter == null) {
                continue;
            }
            // With a null action, any action is accepted. The first activity of the requested
            // package whose filter has the category wins.
            if ((action == null || intentFilter.hasAction(action)) && intentFilter.hasCategory(category) && activityInfo.packageName.equals(packageName)) {
                return activityInfo;
            }
        }
        return null;
    }

    /**
     * Maps the current package name to its product code, e.g. YCP, YMK, YBC, ...
     *
     * @return the product code, or the package name itself if it is not recognized
     */

    public static String getProductCode()
    {
        if (cachedProductCode != null) {
            return cachedProductCode;
        }
        final String pkgName = AppContext.get().getPackageName();

        // Checks use contains() and run in order. Each beta package therefore maps to the same
        // code as its base, e.g. com.torletro.youperfectbeta gives YCP.
        if (pkgName.contains("com.torletro.youperfect") || pkgName.contains("com.renvivel.youcamperfectcn")) {
            cachedProductCode = "YCP";
        } else if (pkgName.contains("com.torletro.youcammakeup") || pkgName.contains("com.renvivel.youcammakeupcn")) {
            cachedProductCode = "YMK";
        } else if (pkgName.contains("com.renvivel.ycn")) {
            cachedProductCode = "YCN";
        } else if (pkgName.contains("com.renvivel.beautycircle")) {
            cachedProductCode = "YBC";
        } else if (pkgName.contains("com.renvivel.ycl")) {
            cachedProductCode = "YCL";
        } else if (pkgName.contains("com.renvivel.ycf")) {
            cachedProductCode = "YCF";
        } else if (pkgName.contains("com.renvivel.amb")) {
            cachedProductCode = "AMB";
        } else if (pkgName.contains("com.renvivel.ycv")) {
            cachedProductCode = "YCV";
        } else if (pkgName.contains("com.renvivel.ymkbusiness")) {
            cachedProductCode = "YMK4B";
        } else if (pkgName.contains("com.youcam.videoeditor.reface.makeup")) {
            cachedProductCode = "YCVB";
        } else {
            // Unknown packages keep their full name as the code. For example, the reface package
            // gives "YCVB" and an unrelated package gives its package name.
            cachedProductCode = pkgName;
        }
        return cachedProductCode;
    }

    /**
     * @return the lowercase product code (ymk, ycp, ycs, ...), or an empty string if unknown.
     */
    public static String getLowerProductCode()
    {
        // Order matters because isYcv is a contains-match that is also true for YCVB, hence the
        // extra !isYcvb() check. YBC maps to "ycs", and YCL or any unmapped code gives "".
        if (isYmk()) {
            return "ymk";
        } else if (isYcp()) {
            return "ycp";
        } else if (isYbc()) {
            return "ycs";
        } else if (isYcn()) {
            return "ycn";
        } else if (isYcf()) {
            return "ycf";
        } else if (isAmb()) {
            return "amb";
        } else if (isYcv() && !isYcvb()) {
            return "ycv";
        } else if (isYmk4b()) {
            return "ymk4b";
        } else if (isYcvb()) {
            return "ycvb";
        }
        return "";
    }

    public static int getVersionCode(String packageName)
    {
        PackageManager manager = AppContext.get().getPackageManager();
        int versionCode;

        try {
            versionCode = manager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed reports version code 0.
            versionCode = 0;
        }
        return versionCode;
    }

    public static String getVersionName(String packageName, String defaultName)
    {
        String versionName;
        try {
            PackageManager manager = AppContext.get().getPackageManager();
            versionName = manager.getPackageInfo(packageName, 0).versionName;
        }
        catch (Throwable e) {
            // Any failure, not only a missing package, falls back to defaultName.
            versionName = defaultName;
        }
        return versionName;
    }

    public static String getShowingName(String currentCode)
    {
        int showingNameRid;
        // currentCode must not be null, since a switch on a null String throws. Only the uppercase
        // codes listed have a display name; any other code, including YBC, gives "".
        switch (currentCode) {
            case "YMK":
                showingNameRid = R.string.pfcommon_showing_name_ymk;
                break;
            case "YCP":
                showingNameRid = R.string.pfcommon_showing_name_ycp;
                break;
            case "YCN":
                showingNameRid = R.string.pfcommon_showing_name_ycn;
                break;
            case "YCF":
                showingNameRid = R.string.pfcommon_showing_name_ycf;
                break;
            case "YCV":
                showingNameRid = R.string.pfcommon_showing_name_ycv;
                break;
            default:
                showingNameRid = -1;
                break;
        }
        return showingNameRid == -1 ? "" : ResUtils.getString(showingNameRid);
    }

    public static String getInstalledPackageName(String productCode)
    {
        // Returns null when the code is unknown, since isPackageEnabled rejects a null name, or
        // when the app is missing or disabled.
        String mainPackageName = getPackageNameForCode(productCode);
        if (!isPackageEnabled(AppContext.get(), mainPackageName)) {
            return null;
        }
        return mainPackageName;
    }

    public static String getCurrentPackageName()
    {
        return AppContext.get().getPackageName();
    }

    public static String getPackageNameForCode(String productCode)
    {
        String mainPackageName = null;

        if (productCode == null) {
            return null;
        }
        // Codes are lowercase. Each "bc" suffix maps to the same package as its base, and both
        // "ycs" and "ybc" mean the beauty circle app. The ymk and ycp packages depend on
        // isChinaBuild. Unknown codes return null.
        switch (productCode) {
            case "ymk":
            case "ymkbc":
                mainPackageName = getYmkPackageName();
                break;
            case "ycp":
            case "ycpbc":
                mainPackageName = getYcpPackageName();
                break;
            case "ycn":
            case "ycnbc":
                mainPackageName = "com.renvivel.ycn";
                break;
            case "ycf":
            case "ycfbc":
                mainPackageName = "com.renvivel.ycf";
                break;
            case "amb":
            case "ambbc":
                mainPackageName = "com.renvivel.amb";
                break;
            case "ycs":
            case "ybc":
            case "ybcbc":
                mainPackageName = "com.renvivel.beautycircle";
                break;
            case "ycv":
            case "ycvbc":
                mainPackageName = "com.renvivel.ycv";
                break;
            case "ymk4b":
                mainPackageName = "com.renvivel.ymkbusiness";
                break;
            case "ycvb":
                mainPackageName = getRefacePackageName();
                break;
        }
        return mainPackageName;
    }

    public static String getGmsVersion()
    {
        return getVersionName("com.google.android.gms", "N/A");
    }

    public static String getWebViewVersion()
    {
        return getVersionName("com.google.android.webview", "");
    }

    public static String getYcpPackageName()
    {
        return isChinaBuild() ? "com.renvivel.youcamperfectcn" : "com.torletro.youperfect";
    }

    public static String getYmkPackageName()
    {
        return isChinaBuild() ? "com.renvivel.youcammakeupcn" : "com.torletro.youcammakeup";
    }

    /** The store page of a package as a market URL, with the referrer naming source and campaign. */
    public static String buildMarketUrl(String packageName, String source, String campaign)
    {
        HttpRequest req = new HttpRequest("market://details");
        req.addParam("id", packageName);
        req.addParam("referrer", "utm_source=" + source + "&utm_campaign=" + campaign);
        return req.buildUrl();
    }

    /** The package that handles a deep link, from its scheme or a bare scheme (e.g. "ymk://..." or "ymk" gives the makeup app's); null if unknown. */
    public static String getPackageNameFromScheme(String url)
    {
        if (url == null) {
            return null;
        }
        String scheme = Uri.parse(url).getScheme();
        return getPackageNameForCode((scheme == null ? url : scheme).toLowerCase(java.util.Locale.US));
    }

    public static boolean openStorePage(Context context, String packageName, String source, String campaign)
    {
        return openStorePageWithOptions(context, packageName, source, campaign, false);
    }

    public static boolean openStorePageWithOptions(Context context, String productId, String source, String campaign, boolean addToHistory)
    {
        if (context == null) {
            return false;
        }
        Log.i("PackageUtils", "packageName: " + productId + ", source: " + source + ", campaign:" + campaign);
        HttpRequest req = new HttpRequest("market://details");
        req.addParam("id", productId);
        req.addParam("referrer", "utm_source=" + source + "&utm_campaign=" + campaign);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(req.buildUrl()));
        if (addToHistory) {
            // The store opens as a new task that clears any task it would otherwise join.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            // When no store app handles market: URLs, a web fallback is tried. If no fallback URL
            // is set, the method reports failure.
            String fallbackUrl = fallbackStoreUrl;
            if (StringUtils2.isEmpty(fallbackUrl)) {
                return false;
            }
            HttpRequest httpRequest = new HttpRequest(fallbackUrl);
            req.addParam("id", productId);
            try {
                // A failure of the fallback is only logged, and the method still returns true.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(httpRequest.buildUrl())));
            }
            catch (Throwable t) {
                Log.e("PackageUtils", "Error! Go to store page fail!", t);
            }
        }
        catch (Exception e) {
            // Any other startActivity failure is reported as false.
            return false;
        }
        return true;
    }

    public static boolean isMakeupInstalled()
    {
        if (isChinaBuild()) {
            // On a China build, only the cn makeup package counts. Elsewhere, the release or beta
            // makeup package counts.
            return isPackageEnabled(AppContext.get(), "com.renvivel.youcammakeupcn");
        }
        else {
            return isPackageEnabled(AppContext.get(), "com.torletro.youcammakeup")
                    || isPackageEnabled(AppContext.get(), "com.torletro.youcammakeupbeta");
        }
    }

    public static boolean isAmb()
    {
        return isProductCodeMatch("AMB");
    }

    public static boolean isProductCodeMatch(CharSequence codeRegex)
    {
        final String code = getProductCode();
        // Despite the parameter name, this is a plain substring test, not a regex. "YCVB"
        // therefore matches both "YCV" and "YCVB".
        return code != null && code.contains(codeRegex);
    }

    public static boolean isBeautyCircleApp()
    {
        return isProductCodeMatch("YBC");
    }

    public static boolean isBcVariant(String code)
    {
        // A bc code matches only the app that is running; for example, "ymkbc" is true only inside
        // the makeup app.
        return ("ymkbc".equals(code) && isYmk()) ||
                ("ycpbc".equals(code) && isYcp()) ||
                ("ycnbc".equals(code) && isYcn()) ||
                ("ycfbc".equals(code) && isYcf()) ||
                ("ycvbc".equals(code) && isYcv()) ||
                ("ambbc".equals(code) && isAmb());
    }

    public static boolean isBetaBuild(Context context)
    {
        // Any package name containing "beta" counts, for example com.torletro.youperfectbeta.
        return context.getPackageName().contains("beta");
    }

    public static boolean isNonGoogleStoreBuild()
    {
        return nonGoogleStore;
    }

    public static boolean isChinaBuild()
    {
        boolean result = false;

        try {
            String pkgName = getCurrentPackageName();

            // Only the two cn packages match, ignoring case. Any exception while reading the
            // package name yields false.
            if ("com.renvivel.youcammakeupcn".equalsIgnoreCase(pkgName) ||
                    "com.renvivel.youcamperfectcn".equalsIgnoreCase(pkgName)) {
                result = true;
            }
        }
        catch (Throwable throwable) {
        }
        return result;
    }

    public static boolean isPackageEnabled(Context context, String packageName)
    {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean rc = false;

        try {
            // getPackageInfo is called first; for a package that is not installed it throws
            // NameNotFoundException, which returns false. An installed package still counts only
            // when its enabled flag is set.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            rc = appInfo.enabled;
        }
        catch (PackageManager.NameNotFoundException ex) {
            rc = false;
        }
        return rc;
    }

    public static boolean isYcf()
    {
        return isProductCodeMatch("YCF");
    }

    /**
     * The restricted edition: a build for the China store (FN_STORE_NAME "China") or a cn package.
     * It does not open the social pages that deep links lead to.
     */
    public static boolean isRestricted()
    {
        return chinaStore || isChinaBuild();
    }

    /**
     * True while the user has turned off this app's notifications: the system then drops the
     * app's toasts, so the app shows its own in-window toast instead.
     */
    public static boolean useCustomToast()
    {
        return !NotificationManagerCompat.from(AppContext.get()).areNotificationsEnabled();
    }

    /**
     * The same name is matched in getProductCode for the YCVB code.
     */
    public static String getRefacePackageName() {
        return "com.youcam.videoeditor.reface.makeup";
    }
}
