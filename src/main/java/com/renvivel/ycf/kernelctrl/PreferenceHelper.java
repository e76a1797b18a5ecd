/*
 * Keeps the app's settings, counters, timestamps and one-time flags in a single named preference
 * store. Typed get/put helpers wrap that store, and the per-setting accessors built on them each
 * fix a key and a default. A few methods use the store object directly: the eye-blink commit,
 * clear and getAll. Several setters share state. A change to the latest version, to the
 * server-pushed upgrade version or to the last version-history entry zeroes the upgrade-dialog
 * count and timestamp. The enum has no constants and only holds static members. Keys builds the
 * version-group counter keys once, when it is loaded.
 */
package com.renvivel.ycf.kernelctrl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renvivel.model.Model;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.clflurry.UInstallTrackEvent;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.utility.BannerUtils;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.pf.common.push.PushProvider;
import com.pf.common.utility.NamedPreferences;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public enum PreferenceHelper {
    ;

    /**
     * Each counter key ends with the version group of the running build, computed once when Keys
     * is loaded. After an update into a new group, the counters read their default 0 from fresh
     * keys rather than carrying over the old counts.
     */
    enum Keys {
        ;


        private static final String
                rateUsShowedCountKey = "RATE_US_DIALOG_SHOWED_COUNT_" + BuildInfo.parseVersionGroup(BuildInfo.getVersionCode()),
               funCamPreviewCountKey = "FUN_CAM_PREVIEW_COUNT_" + BuildInfo.parseVersionGroup(BuildInfo.getVersionCode()),
                  resultPageCountKey = "RESULT_PAGE_COUNT_" + BuildInfo.parseVersionGroup(BuildInfo.getVersionCode()),
            downloadTemplateCountKey = "DOWNLOAD_TEMPLATE_COUNT_" + BuildInfo.parseVersionGroup(BuildInfo.getVersionCode());

    }

    /**
     * Backing store for every accessor here, created at class load from Globals.getInstance()
     * under one fixed store name.
     */
    private static final NamedPreferences preferences = new NamedPreferences(Globals.getInstance(), "YOUCAMFUN_ANDROID_SETTING");

    /**
     * Every put helper goes through the store's IfChanged variant. Every get helper passes the
     * caller's default through, so the fallback is chosen per call.
     */
    public static void putBoolean(String key, boolean value) {
        preferences.putBooleanIfChanged(key, value);
    }

    public static void putFloat(String key, float value) {
        preferences.putFloatIfChanged(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences.putIntIfChanged(key, value);
    }

    public static float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences.putLongIfChanged(key, value);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.putStringIfChanged(key, value);
    }

    /**
     * Stays true until updateBannerRequestTime stamps the current time and a day has not yet
     * passed since. resetBannerRequestTime stores 0, which makes it true again at once.
     */
    public static boolean isBannerRequestDue() {
        final String key = "LAST_REQUEST_BANNER_IMAGE_TIME";
        final long defValue = 0L;
        return isIntervalElapsed(key, defValue, Globals.oneDayMillis);
    }

    /**
     * Counts as elapsed when no time is stored (0 or below), when now equals or precedes the
     * stored time, or when at least interval ms have passed. Example with a one-day interval of
     * 86,400,000: stored 1,000 and now 86,400,999 gives 86,399,999, so not elapsed; one ms later
     * it is. defValue is unboxed, so null throws NullPointerException.
     */
    public static boolean isIntervalElapsed(String key, Long defValue, long interval) {
        long lastTime = getLong(key, defValue);
        long currTime = System.currentTimeMillis();
        return lastTime <= 0L || currTime <= lastTime || currTime - lastTime >= interval;
    }

    public static void updateBannerRequestTime() {
        putLong("LAST_REQUEST_BANNER_IMAGE_TIME", System.currentTimeMillis());
    }

    public static void resetBannerRequestTime() {
        putLong("LAST_REQUEST_BANNER_IMAGE_TIME", 0L);
    }

    /**
     * Parses the JSON stored by setBannerImageResult, whose default is the empty string. Any
     * exception from parsing is swallowed and null is returned, so callers must check for null.
     */
    public static BannerUtils.BannerImage getBannerImage() {
        BannerUtils.BannerImage bannerImage = null;
        String bannerImageString = getString("BANNER_IMAGE_RESULT", "");
        try {
            bannerImage = Model.fromJson(BannerUtils.BannerImage.class, bannerImageString);
        } catch (Exception ex) { // Ignore exception
        }
        return bannerImage;
    }

    public static void setBannerImageResult(String bannerImageString) {
        putString("BANNER_IMAGE_RESULT", bannerImageString);
    }

    /**
     * The category's own query key is used as the preference key, so it shares one namespace with
     * every other key here. A null or empty query key writes nothing.
     */
    public static void setCategoryTypeFlag(CategoryType categoryType, boolean needUpdate) {
        String queryKey = categoryType.getQueryKey();
        if (queryKey != null && queryKey.length() > 0) {
            putBoolean(queryKey, needUpdate);
        }
    }

    /**
     * Reads the version-group key from Keys, so the count starts again at 0 in each new version
     * group.
     */
    public static int getRateUsShowedCount() {
        return getInt(Keys.rateUsShowedCountKey, 0);
    }

    public static void setRateUsShowedCount(int rateUsShowedCount) {
        putInt(Keys.rateUsShowedCountKey, rateUsShowedCount);
    }

    public static int getResultPageCount() {
        return getInt(Keys.resultPageCountKey, 0);
    }

    public static void setResultPageCount(int resultPageCount) {
        putInt(Keys.resultPageCountKey, resultPageCount);
    }

    public static void setMessageNId(long messageNId) {
        putLong("MessageNId", messageNId);
    }

    public static long getMessageNId(long defValue) {
        return getLong("MessageNId", defValue);
    }

    public static void setSrNumberOri(String srNumberOri) {
        putString("SRNumberOri", srNumberOri);
    }

    public static String getSrNumberOri() {
        return getString("SRNumberOri", "");
    }

    public static void setEventsNotificationStatus(boolean enabled) {
        putBoolean("EVENTS_NOTIFICATION_STATUS", enabled);
    }

    /**
     * Defaults to true, so notifications count as on until false is stored.
     */
    public static boolean isEventsNotificationEnabled() {
        return getBoolean("EVENTS_NOTIFICATION_STATUS", true);
    }

    public static void setNoticeTotalCount(Context context, long noticeTotalCount) {
        putLong("NoticeTotalCount", noticeTotalCount);
    }

    public static long getNoticeTotalCount(Context context, long defaultValue) {
        return getLong("NoticeTotalCount", defaultValue);
    }

    public static void setNoticeLastModified(long lastModified) {
        putLong("NoticeLastModified", lastModified);
    }

    public static long getNoticeLastModified(long defaultValue) {
        return getLong("NoticeLastModified", defaultValue);
    }

    public static void setLanguageCode(String languageCode) {
        putString("LanguageCode", languageCode);
    }

    public static String getLanguageCode(Context context, String defaultValue) {
        return getString("LanguageCode", defaultValue);
    }

    public static void setSkuLanguage(Context context, String skuLanguage) {
        putString("SkuLanguage", skuLanguage);
    }

    public static String getSkuLanguage(Context context, String defaultValue) {
        return getString("SkuLanguage", defaultValue);
    }

    /**
     * One entry per template category id, so the set of keys grows with the ids used. A null id
     * gives the key suffix "null" through string concatenation.
     */
    public static void setCollageLangCode(Context context, String templateCategoryId, String langCode) {
        putString("CollageCategory_LangCode_" + templateCategoryId, langCode);
    }

    public static String getCollageLangCode(Context context, String templateCategoryId, String defaultValue) {
        return getString("CollageCategory_LangCode_" + templateCategoryId, defaultValue);
    }

    public static void setSkuStatusUpdateTime(Context context, long skuStatusUpdateTime) {
        putLong("SkuStatusUpdateTime", skuStatusUpdateTime);
    }

    public static long getSkuStatusUpdateTime(Context context, long defaultValue) {
        return getLong("SkuStatusUpdateTime", defaultValue);
    }

    public static String getBaiduUserId() {
        return getString("BaiduUserID2", "");
    }

    public static String getBaiduChannelId() {
        return getString("BaiduCahnnelID2", "");
    }

    public static void setFunCamPreviewCount(int funCamPreviewCount) {
        putInt(Keys.funCamPreviewCountKey, funCamPreviewCount);
    }

    public static int getFunCamPreviewCount() {
        return getInt(Keys.funCamPreviewCountKey, 0);
    }

    public static void setNativeAdRequestExpiredTime(long nativeAdRequestExpiredTime) {
        putLong("NATIVE_AD_REQUEST_EXPIRED_TIME", nativeAdRequestExpiredTime);
    }

    /**
     * Returns -1 while no expiry time has been stored.
     */
    public static long getNativeAdRequestExpiredTime() {
        return getLong("NATIVE_AD_REQUEST_EXPIRED_TIME", -1L);
    }

    public static String getAboutLatestVersion() {
        return getString("ABOUT_LATEST_VERSION", "");
    }

    /**
     * Null is ignored. A value different from the stored one, which is initially the empty string,
     * zeroes the upgrade-dialog count and timestamp before it is saved. Saving the same value
     * again leaves them untouched.
     */
    public static void setAboutLatestVersion(String aboutLatestVersion) {
        if (aboutLatestVersion == null) {
            return;
        }
        if (!aboutLatestVersion.equals(getAboutLatestVersion())) {
            resetUpgradeDialogCounts();
        }
        putString("ABOUT_LATEST_VERSION", aboutLatestVersion);
    }

    public static String getAppInitRequestUrl() {
        return getString("AppInitRequestURL", "");
    }

    public static void setAppInitRequestUrl(String appInitRequestUrl) {
        putString("AppInitRequestURL", appInitRequestUrl);
    }

    public static String getServerPushedUpgradeVersion() {
        return getString("SERVER_PUSHED_UPGRADE_VERSION", "");
    }

    /**
     * Follows the same rule as setAboutLatestVersion and resets the same two counters, so a change
     * from either source restarts them.
     */
    public static void setServerPushedUpgradeVersion(String serverPushedUpgradeVersion) {
        if (serverPushedUpgradeVersion == null) {
            return;
        }
        if (!serverPushedUpgradeVersion.equals(getServerPushedUpgradeVersion())) {
            resetUpgradeDialogCounts();
        }
        putString("SERVER_PUSHED_UPGRADE_VERSION", serverPushedUpgradeVersion);
    }

    public static String getPushNotificationToken(PushProvider pushProvider) {
        return getPushNotificationTokenForKey(pushProvider.name());
    }

    /**
     * The key is upper-cased with Locale.US so it does not depend on the device locale; in
     * Turkish, for example, "i" would otherwise become a dotted capital. getPushNotificationToken
     * and the setter build the same key from the provider name.
     */
    public static String getPushNotificationTokenForKey(String tokenKey) {
        return getString("PUSH_NOTIFICATION_TOKEN_" + tokenKey.toUpperCase(Locale.US), "");
    }

    /**
     * A null or empty token is dropped, which leaves any earlier token in place.
     */
    public static void setPushNotificationToken(PushProvider pushProvider, String token) {
        if (!TextUtils.isEmpty(token))
            putString("PUSH_NOTIFICATION_TOKEN_" + pushProvider.name().toUpperCase(Locale.US), token);
    }

    /**
     * Defaults to true until clearUpgradeFileCategory stores false.
     */
    public static boolean isUpgradeFileCategory() {
        return getBoolean("Upgrade_File_Category", true);
    }

    public static void clearUpgradeFileCategory() {
        putBoolean("Upgrade_File_Category", false);
    }

    /**
     * Delegates to getOrCreateInstallationId, so it too creates and stores an id on first use.
     */
    public static String getInstallationId(Context context) {
        return getOrCreateInstallationId(context);
    }

    /**
     * Checks presence by key, not by value, through a second NamedPreferences built with the same
     * store name. If the key exists, the stored value is returned as it is, even when empty.
     * Otherwise a random UUID is stored and returned, so later calls return the same id.
     */
    public static String getOrCreateInstallationId(Context context) {
        boolean hasKey = new NamedPreferences("YOUCAMFUN_ANDROID_SETTING").contains("InstallationId");
        if (hasKey) {
            return PreferenceHelper.getString("InstallationId", "");
        }

        String defaultId = UUID.randomUUID().toString();
        PreferenceHelper.putString("InstallationId", defaultId);
        return defaultId;
    }

    public static String getUInstallTrackStatus() {
        return getString("UInstallTrackStatus", "");
    }

    /**
     * Stores the status's toString form. getUInstallTrackStatus returns that string, or the empty
     * string when none has been stored.
     */
    public static void setUInstallTrackStatus(UInstallTrackEvent.STATUS status) {
        putString("UInstallTrackStatus", status.toString());
    }

    public static void setPreviousCountryCode(String code) {
        if (code == null) {
            return;
        }
        putString("KEY_PREVIOUS_COUNTRY_CODE", code);
    }

    public static String getPreviousCountryCode() {
        return getString("KEY_PREVIOUS_COUNTRY_CODE", "");
    }

    /**
     * Zeroes both values that setUpgradeDialogState records. It is called when the about version,
     * the pushed upgrade version or the last history entry changes.
     */
    public static void resetUpgradeDialogCounts() {
        putLong("YCP_UPGRADE_DIALOG_TIMES", 0L);
        putLong("YCP_UPGRADE_DIALOG_TIMESTAMP", 0L);
    }

    public static long getUpgradeDialogTimes() {
        return getLong("YCP_UPGRADE_DIALOG_TIMES", 0L);
    }

    public static void setUpgradeDialogState(long times, long timestamp) {
        putLong("YCP_UPGRADE_DIALOG_TIMES", times);
        putLong("YCP_UPGRADE_DIALOG_TIMESTAMP", timestamp);
    }

    public static long getUpgradeDialogTimestamp() {
        return getLong("YCP_UPGRADE_DIALOG_TIMESTAMP", 0L);
    }

    /**
     * The history is a semicolon-separated list, and only its last entry is compared, ignoring
     * case. Example: history "1.0;1.1" plus "1.2" becomes "1.0;1.1;1.2" and resets the dialog
     * counters, while "1.1" changes nothing. Null is ignored, and the very first entry is stored
     * without a reset.
     */
    public static void addVersionHistory(String subVersion) {
        if (subVersion == null) {
            return;
        }
        String versionHistory = getVersionUpgradeHistory();
        if (versionHistory.isEmpty()) {
            putString("VERSION_UPGRADE_HISTORY", subVersion);
            Globals.logWithCaller("[" + "addVersionHistory] This is first version : " + subVersion);
        } else {
            // The last entry starts one past the final separator. It starts at 0 when there is no
            // separator, since lastIndexOf then returns -1.
            int lastVersionStartStringIndex = versionHistory.lastIndexOf(";");
            if (lastVersionStartStringIndex > 0) {
                ++lastVersionStartStringIndex;
            } else {
                lastVersionStartStringIndex = 0;
            }
            String lastVersionString = versionHistory.substring(lastVersionStartStringIndex, versionHistory.length());
            if (!lastVersionString.equalsIgnoreCase(subVersion)) {
                resetUpgradeDialogCounts();
                versionHistory = versionHistory + ";" + subVersion;
                putString("VERSION_UPGRADE_HISTORY", versionHistory);
                Globals.logWithCaller("[" + "addVersionHistory] History : " + versionHistory);
            }
        }
    }

    public static String getVersionUpgradeHistory() {
        return getString("VERSION_UPGRADE_HISTORY", "");
    }

    /**
     * One-time flag: shouldCopySceneTemplate returns true until this is called, and false
     * afterwards.
     */
    public static void markCopiedSceneTemplate() {
        putBoolean("HAD_COPIED_SCENE_TEMPLATE_1_0", true);
    }

    public static boolean shouldCopySceneTemplate() {
        return !getBoolean("HAD_COPIED_SCENE_TEMPLATE_1_0", false);
    }

    /**
     * One-time flag: shouldRunGpuBenchmark returns true until this is called, and false
     * afterwards.
     */
    public static void markRunGpuBenchmark() {
        putBoolean("HAD_RUN_GPU_BENCHMARK_1_2", true);
    }

    public static boolean shouldRunGpuBenchmark() {
        return !getBoolean("HAD_RUN_GPU_BENCHMARK_1_2", false);
    }

    public static boolean isIncCameraScreenBrightness() {
        return getBoolean("INC_CAMERA_SCREEN_BRIGHTNESS", false);
    }

    public static void setCameraSettingGps(boolean cameraSettingGps) {
        putBoolean("CAMERA_SETTING_GPS", cameraSettingGps);
    }

    public static boolean isCameraSettingGps() {
        return getBoolean("CAMERA_SETTING_GPS", false);
    }

    /** Turns the camera GPS setting off when the coarse location permission is not granted. */
    public static void handleLocationPermission(Activity activity, String toastMsg){
        // Below API 23 permissions are granted at install time, so nothing is checked there. The
        // toast appears only when the GPS setting was on and toastMsg is not null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (isCameraSettingGps()) {
                    if (toastMsg != null) {
                        Globals.showToast(toastMsg);
                    }
                    setCameraSettingGps(false);
                }
            }
        }
    }

    public static void markFunCamCaptureByClicked() {
        putBoolean("FUN_CAM_CAPTURE_BY_CLICKED", true);
    }

    public static boolean isFunCamCaptureByClicked() {
        return getBoolean("FUN_CAM_CAPTURE_BY_CLICKED", false);
    }

    public static void markRateThisApp() {
        putBoolean("HAS_RATE_THIS_APP", true);
    }

    public static boolean hasRateThisApp() {
        return getBoolean("HAS_RATE_THIS_APP", false);
    }

    public static boolean isApplyLargePhotoFailed() {
        return getBoolean("ApplyLargePhotoFailed", false);
    }

    public static void markApplyLargePhotoFailed() {
        putBoolean("ApplyLargePhotoFailed", true);
    }

    public static void clearApplyLargePhotoFailed() {
        putBoolean("ApplyLargePhotoFailed", false);
    }

    public static void markApplyLargePhotoFailedOnce() {
        putBoolean("ApplyLargePhotoFailedOnce", true);
    }

    public static boolean isApplyLargePhotoFailedOnce() {
        return getBoolean("ApplyLargePhotoFailedOnce", false);
    }

    public static void setDownloadTemplateCount(int count) {
        putInt(Keys.downloadTemplateCountKey, count);
    }

    public static int getDownloadTemplateCount() {
        return getInt(Keys.downloadTemplateCountKey, 0);
    }

    /** Live blur of the background around faces in the camera preview; off by default. */
    public static boolean isLiveBlurEnabled() {
        return getBoolean("CAMERA_SETTING_LIVE_BLUR", false);
    }

    public static void setLiveBlurEnabled(boolean enabled) {
        putBoolean("CAMERA_SETTING_LIVE_BLUR", enabled);
    }

    /**
     * The blur (bokeh) quality level the GPU probe found, as a QualityLevel ordinal; def while
     * no probe has run.
     */
    public static int getSavedQualityLevel(int def) {
        return getInt("BOKEH_QUALITY_LEVEL", def);
    }

    /**
     * level is unboxed, so a null argument throws NullPointerException.
     */
    public static void saveQualityLevel(Integer level) {
        putInt("BOKEH_QUALITY_LEVEL", level);
    }

    /** Counts the photos taken with eye-blink assist. */
    public static void increaseEyeBlinkShotCount() {
        // Starts from 0 when nothing is stored, so the first call stores 1. An int count wraps to
        // a negative value past Integer.MAX_VALUE.
        putInt("EYE_BLINK_SHOT_COUNT", getInt("EYE_BLINK_SHOT_COUNT", 0) + 1);
    }

    /**
     * The eye-blink settings were just changed by the app itself (turned off when the camera
     * starts or eye blink assist is switched off): they are written to storage at once, with
     * commit rather than the usual apply, so a crash of the face tracker right after cannot bring
     * the old settings back on the next start.
     */
    public static void notifyEyeBlinkChanged() {
        // Each value is read with the defaults false, false and true and written back in one edit.
        // A key that was never set is therefore stored with that default.
        preferences.edit()
                .putBoolean("CAMERA_SETTING_EYE_BLINKING_V2", getBoolean("CAMERA_SETTING_EYE_BLINKING_V2", false))
                .putBoolean("KEY_EYE_BLINK_FRONT_SINGLE_V2", getBoolean("KEY_EYE_BLINK_FRONT_SINGLE_V2", false))
                .putBoolean("KEY_EYE_BLINK_FRONT_MULTIPLE_V2", getBoolean("KEY_EYE_BLINK_FRONT_MULTIPLE_V2", true))
                .commit();
    }

    public static boolean isApplyEyeBlinkFailed() {
        return getBoolean("ApplyEyeBlinkFailed", false);
    }

    public static void clearApplyEyeBlinkFailed() {
        putBoolean("ApplyEyeBlinkFailed", false);
    }

    public static void markCameraInfoCollected(boolean collected) {
        putBoolean("CameraInfoCollectedV2", collected);
    }

    public static boolean isCameraInfoCollected() {
        return getBoolean("CameraInfoCollectedV2", false);
    }

    /**
     * One-time flag, set by markDefaultTemplateCategoryInserted and false until then.
     */
    public static boolean isDefaultTemplateCategoryInserted() {
        return getBoolean("InsertDefaultTemplateCategory", false);
    }

    public static void markDefaultTemplateCategoryInserted() {
        putBoolean("InsertDefaultTemplateCategory", true);
    }

    /**
     * Returns the store's clear2 result. If that empties the store, the next
     * getOrCreateInstallationId creates a new id and the one-time flags read their defaults again.
     */
    public static boolean clearAllPreferences() {
        return preferences.clear2();
    }

    public static Map<String, ?> getAllPreferences() {
        return preferences.getAll();
    }
}
