/*
 * Globals is the process-wide Application object, and almost every static helper here reaches the
 * running app through getInstance(). For that reason nothing may call those helpers before
 * onCreate has stored the instance. onCreate runs once per process. After storing the instance,
 * only the main process goes on to set up the debug flag, the engine folders, the saved launch
 * counters, logging and crash reporting, analytics consent, push handling, storage watching and
 * template seeding. The instance also holds state that screens share: the current activity, cached
 * bitmaps guarded by the object's lock, crop settings, a paged item-id cache and helpers created
 * on first use. The heavier SDK setup in SdkInitializer runs once, on the first initSdk call.
 */
package com.renvivel.ycf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.uma.UMA;
import com.torletro.uma.UmaIdentifier;
import com.torletro.uma.countly.Countly;
import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvivel.rulenotification.NotificationNetworkReceiver;
import com.renvivel.rulenotification.NotificationRuleManager;
import com.renvivel.utility.VersionUtils;
import com.renvivel.ycf.activity.AutoBeautifierActivity;
import com.renvivel.ycf.activity.CollageViewActivity;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.activity.PermissionActivity;
import com.renvivel.ycf.clflurry.CLFlurryAgentHelper;
import com.renvivel.ycf.clflurry.EventRecord;
import com.renvivel.ycf.clflurry.IdTableEvent;
import com.renvivel.ycf.clflurry.SessionListener;
import com.renvivel.ycf.network.SdkNetworkTask;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.CollageTemplate;
import com.renvivel.ycf.database.template.TemplateCategoryDao;
import com.renvivel.ycf.funcamdatabase.downloadfailedlog.DownloadFailedLog;
import com.renvivel.ycf.funcamdatabase.downloadfailedlog.DownloadFailedLogDao;
import com.renvivel.ycf.kernelctrl.ImageBufferWrapperHelper;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.callback.CallbackRegistry;
import com.renvivel.ycf.kernelctrl.panel.PanelController;
import com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.ParamsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CancellableTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetItemsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.registry.RegistryHolder;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.push.PushListener;
import com.renvivel.ycf.utility.AdvertisingIdFetcher;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.CurrentStatusUpdater;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.LocationHelper;
import com.renvivel.ycf.utility.StorageMonitor;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.utility.ad.AdNetworkUtils;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.renvivel.ycf.widgetpool.panel.preset.Preset;
import com.renvivel.ycf.kernelctrl.DianaHelper;
import com.renvivel.ycf.kernelctrl.SmartFocusHelper;
import com.renvivel.ycf.utility.model.AdvanceEffectSetting;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFaceDataCenter;
import com.renvivel.ycf.widgetpool.panel.effectpanel.EffectUtility;
import com.renvivel.ycf.widgetpool.panel.effectpanel.PresetSettingParser;
import com.torletro.youperfect.jniproxy.PicassoProxy;
import com.torletro.youcammakeup.jniproxy.ProcessedImage;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.AppContext;
import com.pf.common.AppInitializer;
import com.pf.common.android.DeveloperMode;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.ReceiverUtils;
import com.pf.common.debug.LogTime;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.push.PushRegistry;
import com.pf.common.rx.CompletableObservers;
import com.pf.common.rx.ErrorConsumers;
import com.pf.common.utility.AndroidLogPrinter;
import com.pf.common.utility.CrashlyticsLogger;
import com.pf.common.utility.Log;
import com.pf.common.utility.NamedPreferences;
import app.analytics.AnalyticsEvent;
import lib.collect.map.backing.SetBackingMap;
import ui.utility.GdprManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class Globals extends Application {
    /**
     * Timestamp pattern with millisecond precision in the device's default locale. A
     * SimpleDateFormat keeps internal parse state, so threads that format with this shared
     * instance at the same time need their own locking.
     */
    public static final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
    public static final String lineSeparator = System.getProperty("line.separator");
    public static final String fileSeparator = File.separator;
    /**
     * Only a default: onCreate overwrites it with the parsed FN_ENABLE_PUSH_NOTIFICATION string
     * resource before any push setup reads it.
     */
    public static boolean pushEnabled = true;
    /**
     * Whether the settings screen offers "send feedback".
     */
    public static boolean feedbackEnabled = true;
    /**
     * Equals 86,400,000 ms. shouldShowUpgrade uses it as the shortest gap allowed between two
     * non-forced upgrade dialogs.
     */
    public static final long oneDayMillis = TimeUnit.DAYS.toMillis(1);
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whichever
     * thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each call on this synchronized list is atomic by itself. postPendingRunnableFirst inserts at
     * the head and runPendingRunnables removes from the head, so the most recently inserted
     * runnable runs first.
     */
    private static final List<Runnable> pendingRunnables = Collections.synchronizedList(new LinkedList<Runnable>());
    /**
     * Assigned in onCreate. Until then it is null, and every helper that dereferences
     * getInstance() fails with a NullPointerException.
     */
    private static Globals instance;
    /**
     * onCreate sets this to true only when push is enabled and the resolved PushNotificationType
     * value equals the literal checked there. Nothing here sets it back to false.
     */
    public static boolean isBaiduPush;
    public static boolean sharedFlag;
    /**
     * shouldShowUpgrade reloads this from preferences on each call and adds one every time it
     * decides to show the dialog.
     */
    public static long upgradeTimes;
    /**
     * The manifest meta-data "BetaBuild" read in onCreate. It is false when the entry is missing
     * or is not a boolean.
     */
    public static boolean betaBuildMetaData;
    private static boolean betaBuildValue;
    /**
     * Marks betaBuildValue as filled, so isBetaBuild parses the string resource only on its first
     * call.
     */
    private static boolean betaBuildChecked;
    /**
     * Saved count of main-process starts. incrementLauncherCount reloads it from preferences and
     * writes back the incremented value.
     */
    private static int launcherCount;
    /**
     * Loaded and saved once at startup under its own key. incrementFeatureLaunchCount later raises
     * only this in-memory value and does not save it.
     */
    private static int launcherFeatureCount;

    /**
     * Filled by getTempFolderPath; tempName holds the path from getModelFolderPath. Both are set
     * once and then reused.
     */
    public static String tempPath;
    public static String tempName;
    /**
     * Set in onCreate from FLAG_DEBUGGABLE. It stays false in other processes because onCreate
     * returns before that step there.
     */
    private static boolean debugMode;
    /**
     * The last toast shown. It is cancelled before the next one appears, so a new message replaces
     * the current one instead of waiting behind it.
     */
    private static Toast currentToast;
    public boolean isReady;
    /**
     * The server's load switch of the last init response ("on" = true; InitTask sets it).
     */
    public static volatile boolean isLoaded;
    /**
     * The image that the auto-beautifier handed to the edit screen when it opened it.
     */
    public long editViewImageId;
    /**
     * Each Globals instance gets a fresh CallbackRegistry from the constructor; setters can
     * replace it because the field is public and not final.
     */
    public CallbackRegistry kernelController;
    /**
     * The panel page (flip/rotate, presets, vignette) shown now; the same object as
     * getPanelController().
     */
    public final PanelController viewerCallbackRegistry = new PanelController();
    /**
     * The edit view's viewer registry and the kind of image events their touches are
     * (GeneralBeautifierPanel switches it; the viewers register themselves).
     */
    public final RegistryHolder registryHolder = RegistryHolder.getInstance();
    public List<Preset> panelItems;
    public List<Preset> recentPanelItems;
    public Map<String, Preset> panelItemMap;
    /**
     * Created on the first updateItemCache call. For each filter it holds the item ids at their
     * list positions plus the most recent response.
     */
    private Map<TemplateFilter, ItemCacheEntry> itemCache;
    private LocationHelper locationManager;
    private Exporter exporter;
    private ViewName currentViewName;
    private STORE_NAME storeName;
    /**
     * Stays null until /proc/meminfo has been parsed successfully, so a failed read is tried again
     * on the next getMemoryTotalKb call.
     */
    private Integer memoryTotalKb;
    private DisplayBroadcastReceiver displayReceiver;
    /**
     * putActivity overwrites any earlier entry for the same type, and getActivity returns null for
     * a type that was never put.
     */
    final HashMap<ActivityType, Activity> activityMap;
    public long lastTimestamp;
    public int mode;
    /**
     * Set by setCurrentActivity. ActivityMonitor clears it only when the activity pausing is the
     * one stored here.
     */
    Activity currentActivity;
    EditViewActivity editViewActivity;
    CollageViewActivity collageViewActivity;
    AutoBeautifierActivity autoBeautifierActivity;
    public List<VenusHelper.FaceRegion> venusResults;
    /**
     * The StatusManager tag that backgroundBitmap was drawn for. getBackgroundBitmap compares it
     * by reference to decide when to redraw.
     */
    private Object cachedStatus;
    /**
     * setCachedBitmap stores a clone and getCachedBitmapCopy returns clones, so recycling this
     * bitmap never touches one a caller received. Access goes through this object's lock.
     */
    private Bitmap cachedBitmap;
    private Uri photoUri;
    private DialogUtils2 dialogUtils;
    private File imageCacheDir;
    private CurrentStatusUpdater cacheHelper;
    private Bitmap backgroundBitmap;
    private Bitmap birdViewBitmap;
    private Bitmap magnifierBitmap;
    private final CropState cropState = new CropState();
    /**
     * -1 means no timestamp has been set since construction.
     */
    private long pendingTimestamp;
    /**
     * Advance effect settings by effect id, filled as PreParsePresetSettingTask loads them.
     */
    public static final Map<Integer, AdvanceEffectSetting> advanceEffectSettings = new HashMap<>();
    /**
     * One preset map per effect mode, created on demand while holding the lock on this map.
     * EnumMap keeps the keys in the declared order of the modes.
     */
    private static final Map<EffectUtility.EffectMode, Map<Integer, PresetSettingParser.PresetCache>> samplePresetCaches =
            new EnumMap<>(EffectUtility.EffectMode.class);
    /**
     * Parsed presets of downloaded effects by download id; a null value marks a preset that failed
     * to parse, so it is not parsed again.
     */
    public final Map<Long, PresetSettingParser.PresetCache> downloadedPresetCache = new HashMap<>();
    /**
     * Best-face templates by guid; created by SkuTemplateUtils on first use.
     */
    public Map<String, BestFaceDataCenter.BestFaceTemplate> bestFacePresetMap;
    /**
     * The best-face templates the panel lists: the built-in ones, then those the user saved (a
     * saved template's guid is its index here).
     */
    public List<BestFaceDataCenter.BestFaceTemplate> defaultTemplates = new ArrayList<>();
    public List<BestFaceDataCenter.BestFaceTemplate> customTemplates = new ArrayList<>();
    private final CameraStatus cameraStatus = new CameraStatus();
    private ImageSaver imageSaver;
    private PicassoProxy picassoProxy;
    private BannerManager bannerManager;
    /**
     * Declared as an inner class so it can clear this instance's currentActivity directly.
     */
    private final ActivityMonitor activityMonitor = new ActivityMonitor();
    /**
     * Whether the library picker was opened from the edit screen; the result page clears it when
     * it sends the user to the library for a new photo.
     */
    private boolean launchedFromEdit;

    static {
        Collections.synchronizedList(new LinkedList<>());
        new HashMap<>();
        new HashMap<>();
    }

    public Globals() {
        // Creates the StatusManager singleton while the Application is being constructed, before
        // any screen can ask for it.
        StatusManager.getInstance();
        isReady = true;
        kernelController = new CallbackRegistry();
        new ArrayList<>(Arrays.asList(0.65f, 0.8f, 1.0f, 1.25f, 1.5f));
        activityMap = new HashMap<>();
        lastTimestamp = -1;
        mode = -2;
        pendingTimestamp = -1;
    }

    /**
     * Android returns null for the external cache folder when shared storage is unavailable; in
     * that case the internal cache path is used, so the result is never null.
     */
    public static String getExternalCacheDirPath() {
        File dir = getInstance().getExternalCacheDir();
        return dir != null ? dir.getAbsolutePath() : getCacheDirPath();
    }

    /**
     * Same fallback as the cache path: the internal files folder stands in when external files
     * storage is unavailable.
     */
    public static String getExternalFilesDirPath() {
        File dir = getInstance().getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : getFilesDirPath();
    }

    /**
     * Returns null when there is no application context. Otherwise it fills the request with
     * server, device and version details and attaches one file per stored download-failure log.
     */
    public static NetworkFeedback.FeedbackConfig buildFeedbackConfig() {
        Context context = getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        NetworkFeedback.FeedbackConfig feedbackConfig = new NetworkFeedback.FeedbackConfig();
        feedbackConfig.apiUri = NetworkManager.getFeedbackUrl();
        feedbackConfig.product = "YouCam Fun";
        feedbackConfig.version = "1.0";
        feedbackConfig.sr = DeviceInfo.getSerialNumber(context);
        feedbackConfig.hwid = DeviceInfo.getDeviceId(context);
        feedbackConfig.phoneid = DeviceInfo.getChannel(context, NetworkManager.getInstance());
        feedbackConfig.appversion = DeviceInfo.getBuildNumber(context);
        feedbackConfig.versionUpgradeHistory = PreferenceHelper.getVersionUpgradeHistory();
        feedbackConfig.umaid = UmaIdentifier.getId(context);

        feedbackConfig.attachmentPath = new ArrayList<String>();
        for (DownloadFailedLog downloadFailedLog : DownloadFailedLogDao.getInstance().getAll()) {
            // A log whose writeToFile returns null is skipped, so the attachment list holds only
            // files that were actually written and may be empty.
            File file = DownloadFailedLog.writeToFile(downloadFailedLog);
            if (file != null) {
                feedbackConfig.attachmentPath.add(file.getAbsolutePath());
            }
        }

        return feedbackConfig;
    }

    public static String getFilesDirPath() {
        return getInstance().getFilesDir().getAbsolutePath();
    }

    public static Globals getInstance() {
        return instance;
    }

    public static Class<?> getFunCamActivityClass() {
        return FunCamActivity.class;
    }

    public static int getLauncherCount() {
        return launcherCount;
    }

    /**
     * Returns false for a null context or name, a package that cannot be found, an app without
     * meta-data, or a missing key, because Bundle.getBoolean defaults to false.
     */
    public static boolean getBooleanMetaData(Context ctx, String name) {
        boolean ret = false;
        if (ctx != null && name != null) {
            try {
                ApplicationInfo ai = ctx.getPackageManager()
                        .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = null;
                if (ai != null) {
                    bundle = ai.metaData;
                }
                if (bundle != null) {
                    ret = bundle.getBoolean(name);
                }
            } catch (PackageManager.NameNotFoundException e) {}
        }
        return ret;
    }

    public static void showToast(CharSequence text) {
        showToastWithDuration(text, Toast.LENGTH_LONG);
    }

    /**
     * Returns null in the same cases as getBooleanMetaData. Bundle.getString also gives null when
     * the key holds a value that is not a string.
     */
    public static String getStringMetaData(Context ctx, String name) {
        String ret = null;
        if (ctx != null && name != null) {
            try {
                ApplicationInfo ai = ctx.getPackageManager()
                        .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = null;
                if (ai != null) {
                    bundle = ai.metaData;
                }
                if (bundle != null) {
                    ret = bundle.getString(name);
                }
            } catch (PackageManager.NameNotFoundException e) {}
        }
        return ret;
    }

    /**
     * Uses the application context, so the toast outlives any screen. Toast.makeText needs a
     * thread with a Looper, so callers are expected to be on the main thread.
     */
    public static void showToastWithDuration(CharSequence text, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = Toast.makeText(getInstance(), text, duration);
        currentToast.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawableCompat(int id) {
        Resources resources = Globals.getInstance().getResources();
        // From API 21 the theme-aware overload resolves theme attributes in the drawable; older
        // releases only have the overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resources.getDrawable(id, getInstance().getTheme());
        }
        return resources.getDrawable(id);
    }

    // for PermissionActivity permission request
    public static void startPermissionRequest(
            Activity activity,
            String hintString,
            ArrayList<String> mustHavePermissions,
            ArrayList<String> niceToHavePermissions,
            Class successActivity,
            Class failedActivity,
            Intent successIntent) {
        // Same as startPermissionRequestWithOptions, with the permission screen drawn opaque.
        startPermissionRequestWithOptions(activity, hintString, mustHavePermissions, niceToHavePermissions, successActivity, failedActivity, successIntent, false);
    }


    // for PermissionActivity permission request
    public static void startPermissionRequestWithOptions(
            Activity activity,
            String hintString,
            ArrayList<String> mustHavePermissions,
            ArrayList<String> niceToHavePermissions,
            Class successActivity,
            Class failedActivity,
            Intent successIntent,
            boolean transparent) {
        // Starts PermissionActivity with the hint, both permission lists and the targets for
        // success and failure. The result returns to the calling activity's onActivityResult under
        // request code 1000.
        Intent intent = new Intent();
        intent.setClass(activity, PermissionActivity.class);
        intent.putExtra("PermissionHintString", hintString);
        intent.putExtra("PermissionSuccessIntent", successIntent);
        intent.putExtra("PermissionTransparent", transparent);
        // Class objects are Serializable, so the putExtra(String, Serializable) overload carries
        // them in the intent.
        intent.putExtra("PermissionSuccessClass", successActivity);
        intent.putExtra("PermissionFailClass", failedActivity);
        intent.putStringArrayListExtra("PermissionMustHaveList", mustHavePermissions);
        intent.putStringArrayListExtra("PermissionNiceToHaveList", niceToHavePermissions);

        activity.startActivityForResult(intent, 1000);
    }

    public static void removePendingRunnable(Runnable runnable) {
        pendingRunnables.remove(runnable);
    }

    /**
     * Raises only the in-memory count; the value saved at startup is not updated.
     */
    public static void incrementFeatureLaunchCount() {
        ++launcherFeatureCount;
    }

    /**
     * Synchronized together with the isInitialized check, so repeated or concurrent calls set up
     * the SDK only once, with a single-thread executor.
     */
    public static synchronized void initFacebookSdk() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getInstance().getApplicationContext());
            FacebookSdk.setExecutor(Executors.newSingleThreadExecutor());
        }
    }

    public static void initSdk() {
        // The first call triggers class initialization of SdkInitializer, whose static field runs
        // its constructor. The JVM does this exactly once and thread-safely, so the SDK setup runs
        // on the first call, on the calling thread, and later calls do nothing.
        SdkInitializer.getInstance();
    }

    /**
     * Reads the saved count, pre-increments and saves it. Example: a stored 4 becomes 5 both in
     * memory and in preferences.
     */
    private void incrementLauncherCount() {
        launcherCount = PreferenceHelper.getInt("LAUNCHER_COUNT_KEY", 0);
        PreferenceHelper.putInt("LAUNCHER_COUNT_KEY", ++launcherCount);
    }

    private void incrementFeatureLauncherCount() {
        launcherFeatureCount = PreferenceHelper.getInt("LAUNCHER_COUNT_FEATURE_KEY", 0);
        PreferenceHelper.putInt("LAUNCHER_COUNT_FEATURE_KEY", ++launcherFeatureCount);
    }

    public static void trackActivity(Activity activity) {
        ActivityTracker.activities.add(activity);
    }

    /**
     * True when every other tracked activity is already finishing, or when none is tracked; the
     * argument itself does not have to be tracked. Example: tracked A and B, with B finishing,
     * makes isOnlyActivity(A) true.
     */
    public static boolean isOnlyActivity(Activity activity) {
        for (Activity a : ActivityTracker.activities) {
            if (a != activity && !a.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The preference can only switch developer mode on. When it is false, the cached mode stays as
     * it was.
     */
    private void applyDeveloperModeOverride() {
            boolean developerMode = PreferenceHelper.getBoolean("FORCE_ENABLE_DEVELOPER_MODE_V2", false);
            if (!developerMode) {
                return;
            }
            DeveloperMode.setCachedDeveloperMode(true);
    }

    public static boolean isBetaBuild() {
        if (betaBuildChecked) {
            return betaBuildValue;
        }

        // Boolean.parseBoolean returns true only for the text "true" in any case, so any other
        // resource value means this is not a beta build.
        betaBuildValue = Boolean.parseBoolean(getInstance().getString(R.string.is_beta_build));
        betaBuildChecked = true;

        return betaBuildValue;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Reads the bundled AppConfig/Config.json and looks up the "UnsupportedList" object. A device
     * is unsupported when it has a key built from brand, manufacturer or the literal "unknown",
     * joined to the device name with an underscore. Only the presence of a key counts, not its
     * value. Any failure to read or parse the file gives false, so the device is treated as
     * supported.
     */
    public static boolean isDeviceUnsupported() {
        JSONObject jsonObject = null;
        InputStream inputStream = null;
        try {
            inputStream = getInstance().getApplicationContext().getAssets().open("AppConfig/Config.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);

            String acceptedList = new String(buffer, "UTF-8");
            jsonObject = new JSONObject(acceptedList);
        } catch (Exception e) {
            Log.i("Globals", "isDeviceInUnSupportedList() error, e=" + (e.getMessage() == null ? "Unknown error" : e.getMessage()));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // noop
            }
        }

        try {
            if (jsonObject == null) {
                Log.i("Globals", "isDeviceInUnSupportedList() error, jsonObject is null");
                return false;
            }

            // JSONObject.get throws JSONException when the key is absent; the outer catch turns
            // that into false.
            Object unSupportListObj = jsonObject.get("UnsupportedList");
            if (!(unSupportListObj instanceof JSONObject)) {
                Log.i("Globals", "isDeviceInUnSupportedList() error, can't find UnsupportedList");
                return false;
            }

            JSONObject unSupportList = (JSONObject) unSupportListObj;
            // Lowercasing with Locale.US keeps locale-specific case rules from changing the keys.
            // Trimming drops padding, so brand "Acme " and device "X1" give the key "acme_x1".
            String brand = Build.BRAND.toLowerCase(Locale.US).trim();
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US).trim();
            String device = Build.DEVICE.toLowerCase(Locale.US).trim();

            String keyToCheck = brand + "_" + device;
            Log.d("Globals", "isDeviceInUnSupportedList(), info. key=" + keyToCheck);
            if (unSupportList.has(keyToCheck)) {
                return true;
            }
            keyToCheck = manufacturer + "_" + device;
            Log.d("Globals", "isDeviceInUnSupportedList(), info. key=" + keyToCheck);
            if (unSupportList.has(keyToCheck)) {
                return true;
            }
            // The third try uses the literal "unknown" in place of the brand, so it catches list
            // entries made for devices whose brand string is unknown.
            keyToCheck = "unknown" + "_" + device;
            Log.d("Globals", "isDeviceInUnSupportedList(), info. key=" + keyToCheck);
            if (unSupportList.has(keyToCheck)) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            Log.i("Globals", "isDeviceInUnSupportedList() error, e" + (e.getMessage() != null ? e.getMessage() : "Unknown error"));
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        Log.d("Globals", "getExternalStorageState: " + state);
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Pool sized from the CPU count, for the SDK set up in SdkInitializer. With 4 CPUs it keeps 5
     * core threads, grows to at most 9 only once 128 tasks are queued, and lets extra idle threads
     * end after 1 second. When the queue is full and all threads are busy, the default policy
     * rejects the task with RejectedExecutionException.
     */
    private static Executor createAsyncExecutor() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        int corePoolSize = cpuCount + 1;
        int maxPoolSize = cpuCount * 2 + 1;
        int keepAliveTime = 1;

        return new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveTime,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128),
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are numbered from 1 in creation order, which makes them easy to
                        // tell apart in thread dumps.
                        return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
                    }
                }
        );
    }

    /**
     * "Follow us" leads to the Facebook page, which is not offered in the China region.
     */
    public static boolean isFollowUsEnabled() {
        return !isChinaRegion();
    }

    public static boolean isGoogleStore() {
        // Also false when getStoreName returns null, which happens when the store-name resource is
        // empty.
        return Globals.getInstance().getStoreName() == STORE_NAME.Google ? true : false;
    }

    public static int getDimensionPixelSize(int resid) {
        return getInstance().getResources().getDimensionPixelSize(resid);
    }

    /**
     * Prefers the country code from the server's init result, then the one saved from an earlier
     * run. Only when neither exists does the language code "chs" decide. Example: a code "cn" is
     * uppercased to "CN" and gives true.
     */
    public static boolean isChinaRegion() {
        String cCode = getCountryCodeOrPref();
        if (cCode == null || cCode.isEmpty()) {
            return LocaleHelper.getLanguageCode().equals("chs");
        }
        return cCode.toUpperCase().equals("CN");
    }

    private void registerNotificationReceiver() {
        // Disables the receiver component through ReceiverUtils. onCreate calls this only on the
        // device family it checks for.
        ReceiverUtils.disableReceivers(this, NotificationNetworkReceiver.class);
    }

    private static boolean isMainProcess() {
        try {
            // An AssertionError from the check is logged and treated as the main process, so
            // startup still runs instead of crashing.
            return AppContext.isMainProcess();
        } catch (AssertionError e) {
            Log.w("Globals", "isMainProcess", e);
            return true;
        }
    }

    public static void upgradeFileCategory() {
        // Runs in the background on the shared AsyncTask pool: categories are seeded first, then
        // the frame assets are synced. Nothing reports back when it finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TemplateCategoryDao.getInstance().seedCategories();
                CollageTemplate.syncFrameAssets();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Runs on the calling thread and drains from the head until the list is empty, so runnables
     * added while draining also run. The current view name is cleared afterwards; an exception
     * from one runnable stops the drain before that reset.
     */
    public static void runPendingRunnables() {
        while (!pendingRunnables.isEmpty()) {
            pendingRunnables.remove(0).run();
        }
        Globals.getInstance().setCurrentViewName(null);
    }

    public static boolean isMotorolaXt1060Series() {
        // The manufacturer must equal the literal case-insensitively. Then the first "XT" plus
        // four digits found in the model is parsed, and only numbers strictly between 1060 and
        // 1070 pass. Example: "XT1063" gives true and "XT1060" gives false.
        if (!Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
            return false;
        }

        Pattern pattern = Pattern.compile("XT(\\d{4})");
        Matcher matcher = pattern.matcher(Build.MODEL);

        if (!matcher.find()) {
            return false;
        }

        int model = Integer.parseInt(matcher.group(1));
        return model > 1060 && model < 1070;
    }

    public static String getVersionName() {
        String versionName;
        try {
            versionName = getInstance().getApplicationContext().getPackageManager()
                    .getPackageInfo(getInstance().getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Globals", "Could not get versionName name.", e);
            // An empty string, not null, is returned when the package cannot be found, so callers
            // can compare it without a null check.
            versionName = "";
        }
        return versionName;
    }

    /**
     * A forced upgrade is always shown and counted. Otherwise the dialog needs a newer server
     * version, fewer than 2 earlier shows, and either no earlier show or at least a day since the
     * last one. Example: one show 30 hours ago gives true and saves a count of 2, so the next
     * non-forced call returns false. BaseActivity.appResult must be non-null here because its
     * appVersion is read.
     */
    public static boolean shouldShowUpgrade(InitResponse.UpgradeInfo upgradeInfo) {
        if (upgradeInfo == null) {
            Log.d("Globals", "upgradeInfo == null, don't need to upgrade");
            return false;
        }
        boolean hasNewestVersion = VersionUtils.isNewerVersion(getVersionName(), BaseActivity.appResult.appVersion);
        Log.d("Globals", "bHasNewestVersion =" + hasNewestVersion);
        upgradeTimes = PreferenceHelper.getUpgradeDialogTimes();
        Log.d("Globals", "UpgradeTime = " + upgradeTimes);
        long timeStamp = PreferenceHelper.getUpgradeDialogTimestamp();
        Log.d("Globals", "timeStamp = " + timeStamp);
        long currentTime = System.currentTimeMillis();
        Log.d("Globals", "currentTime = " + currentTime);
        if (!upgradeInfo.forceUpgrade
                && (!hasNewestVersion || upgradeTimes >= 2 || timeStamp > 0 && currentTime - timeStamp < oneDayMillis)) {
            return false;
        }
        // Saves the incremented count together with the current time, which later calls measure
        // the one-day gap from.
        PreferenceHelper.setUpgradeDialogState(++upgradeTimes, currentTime);
        return true;
    }

    public static String getAspectRatioString(int width, int height, boolean labelOnly) {
        if (width > 0 && height > 0) {
            // Divides the long side by the short side, so portrait and landscape give the same
            // ratio. Example: 1080×1920 and 1920×1080 both give 1.777…
            double ratio = (double) (width >= height ? width : height) / (width >= height ? height : width);
            // Rounded to two decimals in Locale.US so the separator is always '.', which the text
            // cases below rely on. Example: 1.777… becomes "1.78", which maps to "(16:9)", so the
            // full result is "1.78 (16:9)".
            String ratioText = String.format(Locale.US, "%.2f", ratio);
            int ratioType;
            switch (ratioText) {
                case "1.00":
                    ratioType = 0;
                    break;
                case "1.25":
                    ratioType = 1;
                    break;
                case "1.33":
                    ratioType = 2;
                    break;
                case "1.50":
                    ratioType = 3;
                    break;
                case "1.60":
                    ratioType = 4;
                    break;
                case "1.67":
                    ratioType = 5;
                    break;
                case "1.71":
                    ratioType = 6;
                    break;
                case "1.78":
                    ratioType = 7;
                    break;
                case "2.33":
                    ratioType = 8;
                    break;
                case "2.37":
                    ratioType = 9;
                    break;
                // Ratios not listed fall through and use the number itself as the label. Example:
                // 1000×700 gives "1.43", and the full form is "1.43 1.43".
                default:
                    ratioType = -1;
                    break;
            }
            String label;
            switch (ratioType) {
                case 0:
                    label = "(1:1)";
                    break;
                case 1:
                    label = "(5:4)";
                    break;
                case 2:
                    label = "(4:3)";
                    break;
                case 3:
                    label = "(3:2)";
                    break;
                case 4:
                    label = "(16:10)";
                    break;
                case 5:
                    label = "(15:9)";
                    break;
                case 6:
                    label = "(128:75)";
                    break;
                case 7:
                    label = "(16:9)";
                    break;
                case 8:
                // The two close ratios "2.33" and "2.37" share one label.
                case 9:
                    label = "(21:9)";
                    break;
                default:
                    label = ratioText;
                    break;
            }
            if (labelOnly) {
                return label;
            }
            return ratioText + " " + label;
        }
        // Returned when either side is zero or negative, since the division would be meaningless.
        return "error";
    }

    public static String nullSafeToString(Object object) {
        return object == null ? "null" : object.toString();
    }

    public static boolean postToMainThread(Runnable runnable) {
        // Handler.post returns false when the main looper is quitting, in which case the runnable
        // will not run.
        return mainHandler.post(runnable);
    }

    public static boolean postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        return mainHandler.postDelayed(runnable, delayMillis);
    }

    public static String getCacheDirPath() {
        return getInstance().getCacheDir().getAbsolutePath();
    }

    /**
     * Debug builds only. availMem and threshold are in bytes and are divided by 1048576 to give
     * MiB; getTotalPrivateDirty is in kB and is divided by 1024.
     */
    public static void printDebugMemInfo() {
        if (isDebugMode()) {
            ActivityManager activityManager = (ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            Log.d("Globals", "printDebugMeminfo debugMeminfo avaliable memory: " + memoryInfo.availMem / 1048576L);
            Log.d("Globals", "printDebugMeminfo debugMeminfo memory threshold: " + memoryInfo.threshold / 1048576L);
            Log.d("Globals",
                    "printDebugMeminfo debugMeminfo current AP total private dirty: "
                    + activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()})[0]
                    .getTotalPrivateDirty() / 1024);
        }
    }

    public static void logWithCaller(String message) {
        try {
            // On Android, index 3 of the stack trace is the frame that called this method, after
            // the entries for the stack-trace call itself and this method.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            StringBuilder builder = new StringBuilder();
            builder.append("[Revision:");
            builder.append(BuildInfo.getBcRevision());
            builder.append("]");
            builder.append("[Thread:");
            builder.append(Thread.currentThread().getId());
            builder.append("]");
            builder.append("[");
            builder.append(caller.getMethodName());
            builder.append("][");
            builder.append(caller.getLineNumber());
            builder.append("] ");
            builder.append(message);
            // Release builds also add the line to the crash report log, so it shows up next to
            // later crashes.
            if (!isDebugMode()) {
                FirebaseCrashlytics.getInstance().log(builder.toString());
            }
            Log.v("Globals", builder.toString());
        } catch (Exception e) {
            // Errors are printed and swallowed, so logging never throws into the caller.
            e.printStackTrace();
        }
    }

    /**
     * Same as logWithCaller; the frame it reports is this method's.
     */
    public static void log(String message) {
        logWithCaller(message);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getColorCompat(int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getInstance().getResources().getColor(id, null) : getInstance().getResources().getColor(id);
    }

    public static void logMethodCaller() {
        try {
            // Index 3 is the method that called logMethodCaller and index 4 is that method's
            // caller, so the log shows who called the method being traced.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            StackTraceElement called = Thread.currentThread().getStackTrace()[3];
            String message = "[MethodCaller] Caller : " + caller.toString() + ", Called : " + called.toString();
            if (!isDebugMode()) {
                FirebaseCrashlytics.getInstance().log(message);
            }
            Log.v("Globals", message);
        } catch (Exception e) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Globals", "Globals onCreate");
        // AppContext is initialised before anything else, in every process, because later steps
        // and other processes rely on it.
        AppContext.init(this, Arrays.asList("drmem", "venus", "athena"));

        // Stored before the main-process check so getInstance() works in secondary processes too.
        instance = this;

        if (!isMainProcess()) {
            // only main process executes following routines
            return;
        }

        // The flag is read from the app's own ApplicationInfo, so debug mode follows how the build
        // was packaged.
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LogTime.setEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        LogTime.reset();
        LogTime.logStep("enter");

        instance = this;
        // tempPath and tempName name the engine folders that the expert settings can clear.
        getTempFolderPath();
        // These calls create the temp and model folders now if they are missing, so the engines
        // can assume the folders exist.
        getModelFolderPath();
        applyDeveloperModeOverride();
        LogTime.logStep("checkForceEnableDeveloperMode");
        // Runs on every main-process start, so the saved counts grow by one each time the app
        // process starts.
        incrementLauncherCount();
        LogTime.logStep("initLauncherCount");
        incrementFeatureLauncherCount();
        LogTime.logStep("initLauncherViewCount");


        // Release builds log at the level set here, send errors to the crash logger and keep
        // printing to logcat.
        if (!isDebugMode()) {
            Log.setLevel(3);
            Log.setCrashLogger(CrashlyticsLogger.INSTANCE);
            Log.addPrinter(new AndroidLogPrinter(3));

            final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            // The crash-report user id is set on RxJava's io scheduler so onCreate does not wait
            // for the id lookup.
            io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    Log.d("dana", "user id=" + UmaIdentifier.getId(getApplicationContext()));
                    crashlytics.setUserId(UmaIdentifier.getId(getApplicationContext()));
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(CompletableObservers.emptyObserver());
        }

        // Crash collection is on only when the package is not debuggable.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!AppContext.isDebuggable());

        LogTime.logStep("crashlytics");

        PreferenceHelper.addVersionHistory(BuildInfo.getVersionName());

        Log.d("Globals", "Globals onCreate init CLFlurryAgentHelper");
        // Init UMA
        UMA.setEnabled(!GdprManager.needsConsent());
        GdprManager.setListener(new GdprManager.AgreementListener() {
            @Override
            public void onAgreementChanged(boolean isAgreed) {
                UMA.setEnabled(isAgreed);
            }
        });

        CLFlurryAgentHelper.init(this);
        IdTableEvent.setUmaId(UmaIdentifier.getId(this));
        LogTime.logStep("init CLFlurry");

        // Boolean.parseBoolean treats anything but "true" as false, so an unexpected resource
        // value turns push off.
        Globals.pushEnabled = Boolean.parseBoolean(this.getApplicationContext().getString(R.string.FN_ENABLE_PUSH_NOTIFICATION));
        String pushNotificationType = SdkNetworkTask.resolveFilePath(this.getApplicationContext(), "PushNotificationType");
        if (Globals.pushEnabled == true && pushNotificationType != null) {
            if (pushNotificationType.equals("Baidu")) {
                Log.d("Globals", "IsBaiduPushNotificat ion=true");
                Globals.isBaiduPush = true;
            }
        }

        betaBuildMetaData = Globals.getBooleanMetaData(this.getApplicationContext(), "BetaBuild");
        LogTime.logStep("perfect");

        StorageMonitor.getInstance().register();
        LogTime.logStep("startWatchingExternalStorage");

        upgradeFileCategory();
        LogTime.logStep("doUpgradeFileCategory");

        // Session start and end events go to the three observers in this order.
        CLFlurryAgentHelper.setSessionListener(new Countly.SessionObserver.Chain(Arrays.<Countly.SessionObserver>asList(
                EventRecord.sessionListener,
                AnalyticsEvent.sessionListener,
                new SessionListener())));

        // Any Throwable is caught, so a failure of the rule-notification unit cannot stop the rest
        // of startup.
        try {
            NotificationRuleManager.init();
        } catch (Throwable t) {
            Log.w("Globals", "init rule notification unit failed", t);
        }

        // Only a successful fetch is used. On cancel or failure the advertising id is simply never
        // set.
        FutureUtils.addCallback(AdvertisingIdFetcher.fetchAdvertisingId(this), new AbstractFutureCallback<String>() {
            @Override
            public void onSuccess(final String advertisingId) {
                IdTableEvent.setAdvertisingId(advertisingId);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure(final Throwable t) {

            }
        });

        // PfPush initialization
        PushListener pushListener = new PushListener();
        // The same PushListener serves as both the rule manager's push handler and the only
        // handler in the PushRegistry chain.
        NotificationRuleManager.setPushHandler(pushListener);
        // App notifications are disabled at startup whenever the user has turned event
        // notifications off in preferences.
        NotificationRuleManager.setAppNotificationDisabled(!PreferenceHelper.isEventsNotificationEnabled());
        PushRegistry.install(this, new PushRegistry.PushHandler.PushHandlerChain(Arrays.<PushRegistry.PushHandler>asList(pushListener)));

        if (DeviceUtils.isHtcDevice()) {
            registerNotificationReceiver();
        }

        // On Oreo and later, extra components are set up on the io scheduler; errors go to the
        // shared error consumer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    AppContext.initOreoComponents();
                }
            })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorConsumer);
        }

        LogTime.logStep("PfPush register");
    }

    public static void postPendingRunnableFirst(Runnable runnable) {
        // Example: after adding A normally and then B through this method, runPendingRunnables
        // runs B before A.
        pendingRunnables.add(0, runnable);
    }

    public static String getCountryCodeOrPref() {
        // BaseActivity.appResult is the latest server init result. Without one, the code saved
        // from an earlier run is used.
        InitResponse.AppResult appResult = BaseActivity.appResult;
        if (appResult != null) {
            return appResult.countryCode;
        }
        return PreferenceHelper.getPreviousCountryCode();
    }

    public static String getCountryCode() {
        // Unlike getCountryCodeOrPref, this returns null until a server init result exists.
        InitResponse.AppResult appResult = BaseActivity.appResult;
        if (appResult != null) {
            return appResult.countryCode;
        }
        return null;
    }

    public static void removeActivity(Activity activity) {
        ActivityTracker.activities.remove(activity);
    }

    /**
     * Finishes every tracked screen, e.g. right after starting the one that replaces the stack
     * (which is tracked only once it is created).
     */
    public void finishActivities() {
        // Loops over a copy, so the tracked set can change during the loop (for example through
        // removeActivity) without breaking the iteration.
        for (Activity activity : new ArrayList<>(ActivityTracker.activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void removeMainThreadCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Runs right away when already on the main thread; otherwise it only posts, so the runnable
     * may not have run when this returns.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    public static void saveBeautyCircleResumeActivity(String resumeActivity) {
        NamedPreferences pref = new NamedPreferences("BeautyCircleResumeActivityFile");
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("BeautyCircleResumeActivity", resumeActivity);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    public synchronized Exporter getExporter() {
        if (null == exporter) {
            exporter = new Exporter();
        }

        return exporter;
    }

    public void setEditViewActivity(EditViewActivity editViewActivity) {
        this.editViewActivity = editViewActivity;
    }

    public void setPhotoUri(Uri uri) {
        photoUri = uri;
    }

    /**
     * Reads the stored BeautyCircle resume activity.
     *
     * @return the stored resume activity, or an empty string
     */
    public static String getBeautyCircleResumeActivity() {
        NamedPreferences pref = new NamedPreferences("BeautyCircleResumeActivityFile");
        return pref.getString("BeautyCircleResumeActivity", "");
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * The clone is taken before the old bitmap is recycled, so passing the bitmap that is
     * currently cached still works. Passing null just empties the cache.
     */
    public synchronized void setCachedBitmap(Bitmap newBitmap) {
        if (newBitmap == null) {
            recycleCachedBitmap();
        } else {
            Bitmap clone = BitmapUtils2.cloneBitmap(newBitmap);
            recycleCachedBitmap();
            cachedBitmap = clone;
        }
    }

    public synchronized String getImageCacheDirPath() {

        String ret = null;

        // A cached folder that has been deleted from disk is dropped, so the code below creates it
        // again.
        if (imageCacheDir != null) {
            if (!imageCacheDir.exists()) {
                imageCacheDir = null;
            }
        }

        if (imageCacheDir == null) {

            if (imageCacheDir == null) {

                File cacheDir = getCacheDir();
                if (cacheDir == null) {
                    return ret;
                }
                String cacheDirPath = cacheDir.getAbsolutePath();
                // Creates "<cache>/imagecache/". The returned absolute path has no trailing slash
                // because File normalises it. Null is returned when the cache folder is
                // unavailable.
                String imageCachePath = cacheDirPath + "/imagecache/";
                try {
                    imageCacheDir = new File(imageCachePath);
                } catch (IllegalArgumentException e) {
                    Log.e("Globals", "", e);
                    return ret;
                }

                if (!imageCacheDir.exists()) {
                    imageCacheDir.mkdir();
                }
            }
            ret = imageCacheDir.getAbsolutePath();
        } else {
            ret = imageCacheDir.getAbsolutePath();
        }

        return ret;
    }

    public void setCropRect(RectF rect) {
        // Stores a copy, and CropState copies it again, so later changes to the caller's rect do
        // not reach the crop state. getCropRect, however, returns the stored instance itself.
        if (rect != null) {
            cropState.setRect(new RectF(rect));
        } else {
            cropState.setRect(null);
        }
    }

    public void setCropEnabled(boolean enabled) {
        cropState.setEnabled(enabled);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCropRotation(int rotation) {
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90. CropState applies the same
        // step again with no further effect.
        cropState.setRotation(rotation % 360);
    }

    public void setPendingTimestamp(long timestamp) {
        pendingTimestamp = timestamp;
    }

    /**
     * Stores one page of item ids for a filter, starting at itemIndex, and keeps the timestamp and
     * response of the latest page. Example: with 20 ids cached, a 10-item page at index 20 appends
     * ids 20 to 29, while a page at index 10 overwrites ids 10 to 19.
     */
    public void updateItemCache(long timestamp, TemplateFilter filter, int itemIndex, GetItemsResponse response) {
        if (itemCache == null) {
            itemCache = new HashMap<>();
        }
        if (!itemCache.containsKey(filter)) {
            itemCache.put(filter, new ItemCacheEntry());
        }
        ItemCacheEntry cacheEntry = itemCache.get(filter);
        cacheEntry.timestamp = timestamp;

        ArrayList items = new ArrayList<>(response.getItems());
        int maxIndex = items.size() + itemIndex;

        if (cacheEntry.itemIds.size() < maxIndex) {
            cacheEntry.itemIds.ensureCapacity(maxIndex);
        }

        // A page that starts past the end would leave holes, so the whole entry for the filter is
        // dropped. Example: 30 ids cached and a page at index 40.
        if (cacheEntry.itemIds.size() < itemIndex) {
            itemCache.remove(filter);
            return;
        }

        for (int index = itemIndex; index < maxIndex; ++index) {
            // Positions exactly at the end are appended and earlier ones are overwritten; the gap
            // check above keeps the index from ever passing the end.
            if (cacheEntry.itemIds.size() == index) {
                ((ArrayList) cacheEntry.itemIds).add(items.get(index - itemIndex));
            } else {
                ((ArrayList) cacheEntry.itemIds).set(index, items.get(index - itemIndex));
            }
        }
        cacheEntry.response = response;
    }

    public LocationHelper getLocationManager() {
        // Created on the first call, bound to the application context.
        if (locationManager == null) {
            locationManager = new LocationHelper(Globals.getInstance());
            Log.i("Globals", "mLocationManager instance :" + Integer.toString(locationManager.hashCode(), 16));
        }
        return locationManager;
    }

    public void setCurrentViewName(ViewName viewName) {
        currentViewName = viewName;
    }

    public synchronized Bitmap getCachedBitmapCopy() {
        // Without a cached bitmap, the current image is taken from the image buffer and kept. Each
        // call returns a new clone, which the caller owns.
        if (cachedBitmap == null) {
            cachedBitmap = ImageBufferWrapperHelper.getCurrentBitmap();
        }
        if (cachedBitmap == null) {
            return null;
        }
        return BitmapUtils2.cloneBitmap(cachedBitmap);
    }

    public RectF getCropRect() {
        return cropState.getRect();
    }

    public boolean isCropEnabled() {
        return cropState.isEnabled();
    }

    public int getCropRotation() {
        return cropState.getRotation();
    }

    public long getPendingTimestamp() {
        return pendingTimestamp;
    }

    /**
     * Reads FN_STORE_NAME once and matches it case-insensitively against the names of the two
     * constants whose isChinaBuild is true; any other non-empty name means Google. An empty
     * resource leaves the field null, so it is read again on the next call.
     */
    public STORE_NAME getStoreName() {
        if (this.storeName == null) {
            String name = this.getApplicationContext().getString(R.string.FN_STORE_NAME);
            if (TextUtils.isEmpty(name) == false) {
                if (name.equalsIgnoreCase(STORE_NAME.China.toString())) {
                    this.storeName = STORE_NAME.China;
                } else if (name.equalsIgnoreCase(STORE_NAME.Huawei.toString())) {
                    this.storeName = STORE_NAME.Huawei;
                } else {
                    this.storeName = STORE_NAME.Google;
                }
            }
            Log.d("Globals", "FN_STORE_NAME=" + name);
        }
        return this.storeName;
    }

    /**
     * Only the first line of /proc/meminfo is read, and it must match exactly. Example: "MemTotal:
     * 3874524 kB" gives 3874524, which is kept for later calls. A line that does not match leaves
     * the value null.
     */
    public Integer getMemoryTotalKb() {
        if (memoryTotalKb != null) {
            return memoryTotalKb;
        }

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

            String line = reader.readLine();
            Matcher matcher = Pattern.compile("^MemTotal:\\s+(\\d+)\\s+kB$")
                    .matcher(line);
            reader.close();

            if (matcher != null && !matcher.find()) {
                return memoryTotalKb;
            }

            if (matcher.groupCount() < 1) {
                return memoryTotalKb;
            }

            memoryTotalKb = Integer.parseInt(matcher.group(1));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return memoryTotalKb;
    }

    public ViewName getCurrentViewName() {
        return currentViewName;
    }

    public void recycleBackgroundBitmap() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * DianaHelper released the native copy of the session image: the cached copy of that image
     * is dropped (getCachedBitmapCopy takes the current one again) and, in debug, the freed
     * memory is logged.
     */
    public void onPrimaryBufferReleased() {
        // Takes this object's lock because recycleCachedBitmap is not synchronized itself.
        synchronized (this) {
            recycleCachedBitmap();
        }
        printDebugMemInfo();
    }

    /**
     * DianaHelper released its native output buffer: in debug, the freed memory is logged.
     */
    public void onSecondaryBufferReleased() {
        printDebugMemInfo();
    }

    /**
     * The current image as the picture of the bird view (the pimple brush shows a part of it),
     * scaled down by sampleSize (2 = half width and height). Replaces the bird view bitmap until
     * releaseBirdViewBitmap; null when no image can be read.
     */
    public synchronized Bitmap loadBirdViewBitmap(int sampleSize) {
        // The previous bird-view bitmap is freed first. The scale is 1/max(1, sampleSize), so 4
        // gives 0.25 and zero or negative values give full size.
        releaseBirdViewBitmap();
        birdViewBitmap = ImageBufferWrapperHelper.createBitmapFromImage(
                ViewEngine.getInstance().getImageBuffer(StatusManager.getInstance().getCurrentImageId(),
                        1.0 / Math.max(1, sampleSize), null), true);
        return birdViewBitmap;
    }

    /**
     * Frees the bird view bitmap; getBirdViewBitmap then gives the placeholder picture again.
     */
    public synchronized void releaseBirdViewBitmap() {
        if (birdViewBitmap != null) {
            birdViewBitmap.recycle();
            birdViewBitmap = null;
        }
    }

    /**
     * The current image at full size, for the content-aware-fill magnifier; read once and kept
     * until releaseMagnifierBitmap. Null when no image can be read.
     */
    public synchronized Bitmap getMagnifierBitmap() {
        // Read again when another holder has recycled the kept bitmap, so callers never get a
        // recycled one.
        if (magnifierBitmap == null || magnifierBitmap.isRecycled()) {
            magnifierBitmap = ImageBufferWrapperHelper.getCurrentBitmap();
        }
        return magnifierBitmap;
    }

    public synchronized void releaseMagnifierBitmap() {
        if (magnifierBitmap != null) {
            magnifierBitmap.recycle();
            magnifierBitmap = null;
        }
    }

    /**
     * Not synchronized itself: the callers shown, setCachedBitmap and onPrimaryBufferReleased,
     * already hold this object's lock.
     */
    public void recycleCachedBitmap() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    public void resetCrop() {
        cropState.reset();
    }

    public Activity getActivity(ActivityType type) {
        return activityMap.get(type);
    }

    public synchronized boolean hasCachedBitmap() {
        return cachedBitmap != null;
    }

    public Bitmap getBirdViewBitmap() {
        // The placeholder decoded here stays in the same field, so releaseBirdViewBitmap frees it
        // too and the next call decodes it again.
        if (birdViewBitmap == null) {
            birdViewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bird_view_cur_color);
        }
        return birdViewBitmap;
    }

    public CollageViewActivity getCollageViewActivity() {
        return collageViewActivity;
    }

    public synchronized CurrentStatusUpdater getCacheHelper() {
        if (cacheHelper == null) {
            cacheHelper = new CurrentStatusUpdater();
        }
        return cacheHelper;
    }

    public PanelController getPanelController() {
        return viewerCallbackRegistry;
    }

    public synchronized DialogUtils2 getDialogUtils() {
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils2();
        }
        return dialogUtils;
    }

    public synchronized DisplayBroadcastReceiver getDisplayBroadcastReceiver() {
        if (displayReceiver == null) {
            displayReceiver = new DisplayBroadcastReceiver(this);
        }
        return displayReceiver;
    }

    public void putActivity(ActivityType type, Activity activity) {
        activityMap.put(type, activity);
    }

    public EditViewActivity getEditViewActivity() {
        return editViewActivity;
    }

    public void setCollageViewActivity(CollageViewActivity activity) {
        collageViewActivity = activity;
    }

    public void setAutoBeautifierActivity(AutoBeautifierActivity activity) {
        autoBeautifierActivity = activity;
    }

    public Bitmap getBackgroundBitmap() {
        // A 1×1 bitmap of the background colour, redrawn when StatusManager's tag changes. The old
        // bitmap is recycled first, so callers must not keep an earlier result.
        if (backgroundBitmap == null || cachedStatus != StatusManager.getInstance().getTag()) {
            cachedStatus = StatusManager.getInstance().getTag();

            recycleBackgroundBitmap();

            int color = getResources().getColor(R.color.main_activity_background_grey);
            // The auto-beautifier view gets an opaque black background instead of the usual grey.
            if (StatusManager.getInstance().getTag() == ViewName.autoBeautifierView) {
                color = Color.argb(255, 0, 0, 0);
            }

            backgroundBitmap = BitmapUtils2.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas background = new Canvas();
            background.setBitmap(backgroundBitmap);
            background.drawColor(color);
            // Detaches the bitmap from the canvas once it is filled, so the canvas keeps no
            // reference to it.
            background.setBitmap(null);
        }

        return backgroundBitmap;
    }


    public void onBetaChanged(boolean isBeta) {
    }

    public SmartFocusHelper getSmartFocusHelper() {
        return SmartFocusHelper.getInstance();
    }

    public com.renvivel.ycf.kernelctrl.VenusHelper getVenusHelper() {
        return com.renvivel.ycf.kernelctrl.VenusHelper.getInstance();
    }

    public DianaHelper getDianaHelper() {
        return DianaHelper.getInstance();
    }

    /**
     * One native content-aware-fill / smart-focus engine for the process, shared by
     * ContentAwareFill and SmartFocusHelper; made on first use.
     */
    public synchronized PicassoProxy getPicassoProxy() {
        if (picassoProxy == null) {
            // The engine is given the model folder, so the model files must be there before the
            // first call.
            picassoProxy = new PicassoProxy(getModelFolderPath());
        }
        return picassoProxy;
    }

    /**
     * Scratch folder of the image engines (dumps, undo buffers); "clear venus model" in the expert
     * settings empties it.
     */
    public static synchronized String getTempFolderPath() {
        if (tempPath == null) {
            tempPath = ensureFolder(new File(getInstance().getFilesDir(), "temp"));
        }
        return tempPath;
    }

    /**
     * Folder of the face engine model files, downloaded ones included.
     */
    public static synchronized String getModelFolderPath() {
        if (tempName == null) {
            tempName = ensureFolder(new File(getInstance().getFilesDir(), "model"));
        }
        return tempName;
    }

    private static String ensureFolder(File folder) {
        // mkdirs also creates missing parent folders. The path is returned even when creation
        // fails, so callers still get a location.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Model files are named by kind and version; null when the engine reported no version.
     */
    private static String getModelPath(String kind, String version) {
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        // Example: kind "regressor" and version "2" give "<files>/model/regressor_2.model".
        return getModelFolderPath() + fileSeparator + kind + "_" + version + ".model";
    }

    public String getRegressorModelPath(String version) {
        return getModelPath("regressor", version);
    }

    public String getDavinciModelPath(String version) {
        return getModelPath("davinci", version);
    }

    public static String getClassifierModelPath(String version) {
        return getModelPath("classifier", version);
    }

    /**
     * The face tracker of the photo camera ships with the app, so its model has no version.
     */
    public String getDetectorModelPath() {
        return getModelFolderPath() + fileSeparator + "detector.model";
    }

    /**
     * Readies the effects before their presets are parsed: the sample preset cache of every effect
     * mode, and the folder that downloaded advance effect settings are read from.
     */
    public void prepareEffects() {
        // Calling the getter for every mode creates each empty map now, so later parsing finds one
        // in place for every mode.
        for (EffectUtility.EffectMode mode : EffectUtility.EffectMode.values()) {
            getSamplePresetCache(mode);
        }
        new File(AdvanceEffectSetting.DOWNLOAD_DEST).mkdirs();
    }

    public static Map<Integer, PresetSettingParser.PresetCache> getSamplePresetCache(EffectUtility.EffectMode mode) {
        // Returns the live map, not a copy: callers that change it later do so outside this lock.
        synchronized (samplePresetCaches) {
            Map<Integer, PresetSettingParser.PresetCache> cache = samplePresetCaches.get(mode);
            if (cache == null) {
                cache = new HashMap<>();
                samplePresetCaches.put(mode, cache);
            }
            return cache;
        }
    }

    public synchronized BannerManager getBannerManager() {
        if (bannerManager == null) {
            bannerManager = new BannerManager(this);
        }
        return bannerManager;
    }

    public ActivityMonitor getActivityMonitor() {
        return activityMonitor;
    }

    public void setLaunchedFromEdit(boolean launchedFromEdit) {
        this.launchedFromEdit = launchedFromEdit;
    }

    /**
     * For logs: "null", or the keys and values in braces, e.g. "{count=2, name=a}".
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // The builder starts as "{", so a separator goes before every key except the first.
            // The key order is whatever the Bundle's key set gives.
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }

    /**
     * For logs: "null", or the intent (action, data, component) followed by its extras as
     * bundleToString gives them.
     */
    public static String describeIntent(Intent intent) {
        if (intent == null) {
            return "null";
        }
        // Intent.toString gives the action, data and component, and the extras are appended
        // because toString leaves out their values.
        return intent + " extras=" + bundleToString(intent.getExtras());
    }

    public synchronized ImageSaver getImageSaver() {
        if (imageSaver == null) {
            imageSaver = new ImageSaver();
        }
        return imageSaver;
    }

    public CameraStatus getCameraStatus() {
        return cameraStatus;
    }

    /**
     * A caught exception that should still reach the crash reports.
     */
    public static void reportException(Exception e) {
        Log.e("Globals", "reported exception", e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Writes an edited image to a given file as a JPEG, turned to the orientation given, off the
     * main thread; the callback hears the result on the main thread.
     */
    public static final class ImageSaver {
        /**
         * JPEG quality on the 0–100 scale used by Bitmap.compress.
         */
        private static final int JPEG_QUALITY = 95;

        public interface Callback {
            void onSaved(String path);

            void onError(String path);
        }

        /**
         * @param processedImage the engine result the buffer was rendered from
         * @param buffer         the pixels to write; the caller keeps it and releases it
         */
        public void saveImage(ProcessedImage processedImage, final UIImageOrientation orientation, final ImageBufferWrapper buffer,
                              final String path, final Callback callback) {
            // The write runs on the shared AsyncTask pool. The callback must be non-null, because
            // it is always called on the main thread with either the success or the error result.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Short-circuits: a null path or buffer skips the write entirely and reports
                    // onError(path).
                    final boolean saved = path != null && buffer != null && write(buffer.getBitmap(), orientation, new File(path));
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (saved) {
                                callback.onSaved(path);
                            } else {
                                callback.onError(path);
                            }
                        }
                    });
                }
            });
        }

        private static boolean write(Bitmap bitmap, UIImageOrientation orientation, File file) {
            if (bitmap == null || bitmap.isRecycled()) {
                return false;
            }
            // orient may return the input bitmap itself; the finally block recycles only a new
            // bitmap that orient created, never the caller's.
            final Bitmap oriented = orient(bitmap, orientation);
            final File folder = file.getParentFile();
            // Missing parent folders are created first so that opening the output stream does not
            // fail for that reason.
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                // try-with-resources closes the stream on every path. compress returning false
                // reports the save as failed.
                return oriented.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } catch (IOException e) {
                Log.e("Globals", "saveImage " + file, e);
                return false;
            } finally {
                if (oriented != bitmap) {
                    oriented.recycle();
                }
            }
        }

        /**
         * The orientations are the EXIF ones: a flip, when there is one, comes before the turn.
         */
        private static Bitmap orient(Bitmap bitmap, UIImageOrientation orientation) {
            final android.graphics.Matrix matrix = new android.graphics.Matrix();
            // A null orientation counts as no turn, and the default branch returns the input
            // unchanged, without a copy.
            switch (orientation == null ? UIImageOrientation.ImageRotate0 : orientation) {
                case ImageFlipHorizontal:
                    matrix.postScale(-1f, 1f);
                    break;
                case ImageFlipVertical:
                    matrix.postScale(1f, -1f);
                    break;
                case ImageRotate90:
                    matrix.postRotate(90f);
                    break;
                case ImageRotate180:
                    matrix.postRotate(180f);
                    break;
                case ImageRotate270:
                    matrix.postRotate(270f);
                    break;
                // postScale followed by postRotate applies the mirror first and then the turn. On
                // Android a positive angle turns clockwise, and 90° or 270° swaps width and
                // height.
                case ImageRotate90AndFlipHorizontal:
                    matrix.postScale(-1f, 1f);
                    matrix.postRotate(90f);
                    break;
                case ImageRotate270AndFlipHorizontal:
                    matrix.postScale(-1f, 1f);
                    matrix.postRotate(270f);
                    break;
                default:
                    return bitmap;
            }
            // Passing true for filter smooths the pixels of the transformed copy.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    /**
     * Told by screens that manage their own pause (the fun camera) when they go to the background,
     * so Globals stops handing them out as the current activity.
     */
    public final class ActivityMonitor {
        public void onActivityPaused(Activity activity) {
            // Clears the field only when the pausing activity is the one stored, so a late pause
            // does not wipe out a screen that has already made itself current.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }

    /**
     * Whether a camera screen holds the camera now.
     */
    public static final class CameraStatus {
        /**
         * volatile, so a change made on one thread is seen at once by reads on another.
         */
        private volatile boolean cameraActive;

        public void setCameraActive(boolean active) {
            cameraActive = active;
        }

        public boolean isCameraActive() {
            return cameraActive;
        }
    }

    /**
     * The keys of activityMap, used with putActivity and getActivity.
     */
    public static enum ActivityType {
        More, Notice, Extras, ExtraDownload, ExtraDownloadCategory, Recommendation, FacebookSharingPage, FacebookFriendPickerPage, FacebookPlacePickerPage, WebViewer, Setting
    }

    public enum STORE_NAME {
        Google(false),
        China(true), Huawei(true);

        /**
         * True for the store builds that are not Google.
         */
        public final boolean isChinaBuild;

        STORE_NAME(boolean isChinaBuild) {
            this.isChinaBuild = isChinaBuild;
        }
    }

    /**
     * One filter's cached paging state: the id at each position, the time of the last update and
     * the last response.
     */
    class ItemCacheEntry {
        public Long timestamp;
        public ArrayList<Long> itemIds = new ArrayList<>();
        public GetItemsResponse response;
    }

    /**
     * Holds the crop settings: setRect keeps a copy of the rect, setRotation folds the angle into
     * the range -359 to 359, and reset clears all three.
     */
    class CropState {
        private int rotation;
        private RectF rect;
        private boolean enabled;

        public CropState() {
            reset();
        }

        public void reset() {
            rotation = 0;
            rect = null;
            enabled = false;
        }

        public RectF getRect() {
            return rect;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getRotation() {
            return rotation;
        }

        public void setRect(RectF rect) {
            if (rect != null) {
                this.rect = new RectF(rect);
            } else {
                this.rect = null;
            }
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation % 360;
        }
    }

    private static final class ActivityTracker {
        /**
         * The one set that trackActivity, removeActivity, isOnlyActivity and finishActivities all
         * share.
         */
        private static final Set<Activity> activities = Collections.newSetFromMap(new SetBackingMap<Activity, Boolean>());

        static void initCommon() {
            AppInitializer.initialize();
        }
    }

    private static final class SdkInitializer {
        static final SdkInitializer instance = new SdkInitializer();

        static SdkInitializer getInstance() {
            return instance;
        }

        /**
         * Runs once, from the first initSdk call. It records the version, runs the common
         * initialiser, sets up the Facebook SDK on the bounded pool, applies the notification
         * hours from any cached init response, queues a campaign refresh and applies the ad test
         * config.
         */
        private SdkInitializer() {
            PreferenceHelper.addVersionHistory(BuildInfo.getVersionName());
            ActivityTracker.initCommon();
            // init Facebook SDK
            FacebookSdk.sdkInitialize(Globals.getInstance());
            FacebookSdk.setIsDebugEnabled(isDebugMode());
            FacebookSdk.setExecutor(createAsyncExecutor());

            final NetworkManager nm = NetworkManager.getInstance();
            InitResponse initResponse = nm.getInitResponse();
            if (initResponse != null) {
                NotificationRuleManager.setAllowNotifyHours(initResponse.getAllowNotifyFrom(), initResponse.getAllowNotifyTo());
            }

            // Read before queueing, so the task asks for campaigns changed since the value at
            // startup; a failure is only logged.
            final long lastModified = NotificationRuleManager.getLastModified();
            nm.enqueueTask(new CancellableTask() {
                @Override
                public void onError(TaskFailure taskFailure) {
                    Log.i("Globals", "GetCampaigns: " + taskFailure);
                }

                @Override
                public void run() {
                    NotificationRuleManager.refreshCampaigns(ParamsTask.createParams(lastModified));
                }
            });

            AdNetworkUtils.applyTestConfig();
        }
    }
}
