package com.torletro.beautycircle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.torletro.beautycircle.utility.ToastUtils;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

/**
 * The feed library's process-wide state: the screen in front, the server it talks to, the chat
 * account, and the switches read from the library's preferences.
 */
public final class Globals {

    private static final String TAG = "BcGlobals";
    private static final String PREF_CHAT_SIG = "ChatAccountSig";
    private static final String PREF_CHAT_ID = "ChatAccountId";
    private static final String PREF_DAILY_CHECK = "LastDailyCheckTime";
    private static final String PREF_ANALYTICS_DISABLED = "AnalyticsDisabled";
    private static final String PREF_SMART_BANNER_DISABLED = "SmartBannerDisabled";
    private static final String PREF_SHARE_LOOK = "ShareLookEnabled";
    /** Package of the app the smart banner promotes. */
    private static final String SMART_BANNER_PACKAGE = "com.cyberlink.youcammakeup";

    /** The feed screen in front, set by BaseActivity. */
    public static Activity currentActivity;
    /** The screen that hosts the floating live panel. */
    public static Activity activity;
    /** True when the chat server can be used. */
    public static volatile boolean chatAvailable;
    /** True when the library talks to the staging servers. */
    public static boolean stagingMode;
    /** Tag of the smart banner events. */
    public static final String smartBannerTag = "smart_banner";

    private Globals() {
    }

    /**
     * Sets the feed library up once, before a screen of the host app uses it: BeautyCircle builds
     * and starts itself on first use; later calls find it built.
     */
    public static void initialize() {
        BeautyCircle.getInstance();
    }

    public static Application getInstance() {
        return (Application) AppContext.get().getApplicationContext();
    }

    public static Context getAppContext() {
        return AppContext.get();
    }

    public static String getAppName() {
        return BcTools.getAppName(AppContext.get());
    }

    /** The server mode the library talks to (see BeautyCircle's server picker). */
    public static String getServerName() {
        return BeautyCircle.getSavedServerMode();
    }

    public static void setChatAvailable(boolean available) {
        chatAvailable = available;
        // The feed's chat entries (message switch, "Send message", the messages tab) follow the chat.
        BeautyCircle.setHasBCMessage(available);
    }

    /** The chat account last signed in: the server it belongs to (null when none) and the user id. */
    public static Pair<String, Long> getChatAccount() {
        String sig = BcPreferences.getPrefs().getString(PREF_CHAT_SIG, null);
        long id = BcPreferences.getPrefs().getLong(PREF_CHAT_ID, 0L);
        return Pair.create(sig, id);
    }

    public static void setChatAccount(String sig, Long userId) {
        BcPreferences.getPrefs().putString(PREF_CHAT_SIG, sig);
        BcPreferences.getPrefs().putLong(PREF_CHAT_ID, userId != null ? userId : 0L);
    }

    public static long getLastDailyCheckTime() {
        return BcPreferences.getPrefs().getLong(PREF_DAILY_CHECK, 0L);
    }

    public static void setLastDailyCheckTime(long time) {
        BcPreferences.getPrefs().putLong(PREF_DAILY_CHECK, time);
    }

    public static boolean isAnalyticsDisabled() {
        return BcPreferences.getPrefs().getBoolean(PREF_ANALYTICS_DISABLED, false);
    }

    public static boolean isSmartBannerDisabled() {
        return BcPreferences.getPrefs().getBoolean(PREF_SMART_BANNER_DISABLED, false);
    }

    public static boolean isShareLookEnabled() {
        return BcPreferences.getPrefs().getBoolean(PREF_SHARE_LOOK, true);
    }

    /** True when the app the smart banner promotes is installed. */
    public static boolean isAppAlreadyInstalled() {
        try {
            AppContext.get().getPackageManager().getPackageInfo(SMART_BANNER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The banner shows only while the promoted app is not installed. */
    public static boolean shouldShowSmartBanner(boolean isAppInstalled) {
        return !isAppInstalled && !isSmartBannerDisabled();
    }

    public static int getDimension(int dimenRes) {
        return AppContext.get().getResources().getDimensionPixelSize(dimenRes);
    }

    public static void showToast(String text) {
        ToastUtils.showDebug(text);
    }

    public static void logDebug(String text) {
        Log.d(TAG, text);
    }

    public static void log(String text) {
        Log.i(TAG, text);
    }
}
