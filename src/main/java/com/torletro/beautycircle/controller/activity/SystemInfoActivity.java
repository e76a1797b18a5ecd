/*
 * Builds a developer screen that lists user, device, server and cache, and ad and upgrade
 * diagnostics as rows, where tapping a row copies its value to the clipboard. Start-up first
 * settles the phone-state permission so the hardware serial can be read. Then init gathers every
 * section into insertion-ordered maps and inflates one row per entry into the matching list
 * layout. Notification counts are fetched afterwards on a background task and appended to the user
 * list when they arrive, so they land after the user rows already added.
 */
package com.torletro.beautycircle.controller.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.DimenIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.NotificationNew;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.registration.RegistrationHelper;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ToastUtils;
import com.torletro.uma.UmaIdentifier;
import com.torletro.you.chat.ChatManager;
import com.google.common.collect.ImmutableList;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.utility.PermissionHelperEx;
import com.pf.common.AppContext;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.AppInfoUtils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import w.PreferenceView;

/**
 * No row is built until the serial-number step has finished, because collectSystemInfo reads
 * serialNumber while it fills the device section.
 */
public class SystemInfoActivity extends BaseActivity {
    /**
     * The four section maps are recreated by every collectSystemInfo call, and addAllInfoItems
     * reads them. Their insertion order is the order the rows appear on screen.
     */
    private Map<String, String> userInfo;
    private Map<String, String> adInfo;
    private Map<String, String> deviceInfo;
    private Map<String, String> serverInfo;
    /**
     * The list containers are looked up in init and must be set before addAllInfoItems runs, since
     * each row is appended to one of them.
     */
    protected LinearLayout userInfoList;
    protected LinearLayout deviceInfoList;
    protected LinearLayout serverInfoList;
    protected LinearLayout adInfoList;
    /**
     * The inflater is obtained in init before any row is added; addInfoItem uses it on every call.
     */
    protected LayoutInflater inflater;
    /**
     * Set only by loadSerialNumber. It stays null when the permission request ends in
     * onSerialPermissionDenied.
     */
    private String serialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetupEnabled = false;
        setContentView(LayoutRes.bc_activity_system_info);
        // All further setup starts from the permission flow, and each of its branches ends in
        // init.
        requestPhoneStatePermission();
    }

    /**
     * Maps the current UI mode type to a readable label. A missing UiModeManager gives a marker
     * text instead, and a type with no case is shown in hex, so a value of 16 becomes "0x10".
     */
    private static String getUiModeName() {
        UiModeManager uiModeManager = (UiModeManager) AppContext.get().getSystemService(UI_MODE_SERVICE);
        if (uiModeManager == null) {
            return "UiModeManager is null";
        }

        final int modeType = uiModeManager.getCurrentModeType();
        switch (modeType) {
            case Configuration.UI_MODE_TYPE_NORMAL:
                return "NORMAL";
            case Configuration.UI_MODE_TYPE_DESK:
                return "DESK";
            case Configuration.UI_MODE_TYPE_CAR:
                return "CAR";
            case Configuration.UI_MODE_TYPE_TELEVISION:
                return "TELEVISION";
            case Configuration.UI_MODE_TYPE_WATCH:
                return "WATCH";
            case Configuration.UI_MODE_TYPE_VR_HEADSET:
                return "VR_HEADSET";
            case Configuration.UI_MODE_TYPE_UNDEFINED:
                return "UNDEFINED";
            case Configuration.UI_MODE_TYPE_APPLIANCE:
                return "APPLIANCE";
            default:
                return String.format("0x%x", uiModeManager.getCurrentModeType());
        }
    }

    /**
     * Get the largest EGL_MAX_PBUFFER_WIDTH among the available EGL configs
     *
     * @return the width above. Return 0 if no config is found.
     */
    public static int getMaxEglAttribute() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The display must be initialized before its configs can be counted or queried.
        egl.eglInitialize(display, version);

        int[] totalConfigurations = {0};
        // This first call passes a null array and size 0, so it only writes the number of
        // available configs into totalConfigurations[0].
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        // The second call fills the array, which is sized from the count returned by the first
        // call.
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);
        int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        // Keeps the largest pbuffer width seen, reusing one single-slot array for each query. For
        // widths 4096, 8192 and 2048 the result is 8192; with zero configs the loop never runs and
        // 0 is returned.
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }
        }

        // Releases the display connection opened by eglInitialize above.
        egl.eglTerminate(display);

        return maximumTextureSize;
    }

    /**
     * Maps the night-mode setting to a label in the same way as getUiModeName. For example,
     * MODE_NIGHT_YES gives "YES", and an unlisted value is shown in hex.
     */
    private static String getNightModeName() {
        UiModeManager uiModeManager = (UiModeManager) AppContext.get().getSystemService(UI_MODE_SERVICE);
        if (uiModeManager == null) {
            return "UiModeManager is null";
        }

        final int modeType = uiModeManager.getNightMode();
        switch (modeType) {
            case UiModeManager.MODE_NIGHT_NO:
                return "NO";
            case UiModeManager.MODE_NIGHT_YES:
                return "YES";
            case UiModeManager.MODE_NIGHT_AUTO:
                return "AUTO";
            default:
                return String.format("0x%x", uiModeManager.getNightMode());
        }
    }

    /**
     * Order matters here: the maps are collected first because addAllInfoItems reads them, and the
     * lists and inflater are set before it because addInfoItem uses both.
     */
    private void init() {
        collectSystemInfo(this);

        deviceInfoList = (LinearLayout) findViewById(BeautyCircleResourceIds.list_device_info);
        serverInfoList = (LinearLayout) findViewById(BeautyCircleResourceIds.list_server_info);
        userInfoList = (LinearLayout) findViewById(BeautyCircleResourceIds.list_user_info);
        adInfoList = (LinearLayout) findViewById(BeautyCircleResourceIds.list_ad_info);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addAllInfoItems();
        setTopBarTitle(StringResourceIds.bc_developer_system_info);
    }

    /**
     * Checks only READ_PHONE_STATE. It decides both whether a request is shown and whether
     * Build.getSerial may be called.
     */
    private boolean hasPhoneStatePermission() {
        return PermissionRequest.areAllGranted(this, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Runs the notification check on a PromisedTask and adds its counts to the user list once it
     * completes, after all the rows already built by addAllInfoItems.
     */
    private void loadNotifyCounts() {
        PromisedTask<Void, Void, NotificationNew> task = new PromisedTask<Void, Void, NotificationNew>() {
            @Override
            protected NotificationNew run(Void ignore) {
                String accessToken = AccountManager.getAccountToken();
                UserInfo userInfo = AccountManager.getUserInfo();
                // Without a non-empty token and a user, no request is made and the task yields
                // null.
                if (!TextUtils.isEmpty(accessToken) && userInfo != null) {
                    try {
                        // get() waits for the check inside the background run, so the task's
                        // result is the finished NotificationNew.
                        return LiveReminderService.checkNew(userInfo.id, true, false, false).get();
                    } catch (Exception e) {
                        // A failed check is logged and falls through to return null, the same
                        // result as being logged out.
                        Log.e("SystemInfoActivity", "insertNotifyItems", e);
                    }
                }
                return null;
            }
        };
        task.execute(null);
        task.done(new PromisedTask.TaskCallback<NotificationNew>() {
            @Override
            protected void onDone(NotificationNew notification) {
                // A null result means no session or a failed check; in that case no count rows are
                // added.
                if (notification == null) {
                    return;
                }
                // A LinkedHashMap keeps the rows in the order People, You, Chat.
                Map<String,String> notifyMap = new LinkedHashMap<>();
                // The chat count is 0 whenever chat is not available, rather than a value read
                // from ChatManager.
                int chatNum = NetworkSession.isChatAvailable() ? ChatManager.getInstance().getUnreadCount() : 0;
                notifyMap.put("People Notify Count", Long.toString(notification.countFriend));
                notifyMap.put("You Notify Count", Long.toString(notification.countYou));
                notifyMap.put("Chat Notify Count", Integer.toString(chatNum));
                for (Map.Entry<String, String> entry : notifyMap.entrySet()) {
                    addInfoItem(entry.getKey(), entry.getValue(), userInfoList);
                }
            }
        });
    }

    /**
     * Still shows the screen when the permission is refused or the request errors. serialNumber is
     * left unset, so the Build.SERIAL row carries null.
     */
    private void onSerialPermissionDenied() {
        init();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void loadSerialNumber() {
        // Build.getSerial is used only on Android P and above with the permission held. Every
        // other case, including P and above without the permission, reads the Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasPhoneStatePermission()) {
            serialNumber = Build.getSerial();
        } else {
            serialNumber = Build.SERIAL;
        }
        // init runs only after serialNumber is assigned, so the device section includes it.
        init();
    }

    @SuppressLint("CheckResult")
    private void requestPhoneStatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!hasPhoneStatePermission()) {
                final PermissionRequest.Builder builder = PermissionHelperEx.createRequestBuilder(this, StringResourceIds.bc_developer_permission_storage_fail);
                // READ_PHONE_STATE is added as an extra permission on a builder created with a
                // failure message resource.
                builder.setExtraPermissions(ImmutableList.of(Manifest.permission.READ_PHONE_STATE));
                final PermissionRequest permissionRequest = builder.build();
                permissionRequest.requestObservable()
                        .subscribe(
                                new PermissionRequest.LimitedPermissionCallback(permissionRequest, 1) {
                                    @Override
                                    public void onGranted() {
                                        // Granting leads to the same loadSerialNumber path as when
                                        // the permission is already held.
                                        loadSerialNumber();
                                    }
                                },
                                new io.reactivex.functions.Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // An error from the request observable skips the serial
                                        // and builds the screen without it.
                                        onSerialPermissionDenied();
                                    }
                                });
            } else {
                loadSerialNumber();
            }
        } else {
            loadSerialNumber();
        }
    }

    /**
     * Add the info item view
     *
     * @param key       The title for the information
     * @param value     The value for the information
     * @param listView  The list the item is added to
     */
    protected View addInfoItem(String key, String value, LinearLayout listView) {
        View view = inflater.inflate(LayoutRes.bc_system_info_item, listView, false);
        // Each row is built through InfoItemView with the key as title, the value as text and the
        // shared copy listener, then appended to listView.
        PreferenceView.Builder gp = new InfoItemView(this);
        gp.withTitle(key);
        gp.withValue(value);
        gp.withClickListener(copyClickListener);
        listView.addView(gp.create());
        return view;
    }

    /**
     * A builder subclass that only forwards the context; all rows on this screen are created
     * through it.
     */
    public static class InfoItemView extends PreferenceView.Builder {
        public InfoItemView(Context context) {
            super(context);
        }
    }

    private final View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only PreferenceView rows are handled; clicks on any other view are ignored.
            if(view instanceof PreferenceView) {
                PreferenceView v = (PreferenceView) view;
                CharSequence value = v.getValue();
                // Nothing is copied or shown when the row has no value or no clipboard service is
                // available.
                if (value != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null) {
                        // The clip has a null label and holds the value as plain text; the toast
                        // echoes the copied text.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, value.toString()));
                        ToastUtils.showText(value.toString());
                    }
                }
            }
        }
    };

    /**
     * Sections are filled in the order device, server, user, ad, and within each section in map
     * insertion order. init must have set the lists and inflater before this runs.
     */
    protected void addAllInfoItems() {
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            addInfoItem(entry.getKey(), entry.getValue(), deviceInfoList);
        }

        for (Map.Entry<String, String> entry : serverInfo.entrySet()) {
            addInfoItem(entry.getKey(), entry.getValue(), serverInfoList);
        }

        for (Map.Entry<String, String> entry : userInfo.entrySet()) {
            addInfoItem(entry.getKey(), entry.getValue(), userInfoList);
        }

        for (Map.Entry<String, String> entry : adInfo.entrySet()) {
            addInfoItem(entry.getKey(), entry.getValue(), adInfoList);
        }

        // Started last, so the count rows it adds later follow the static user rows.
        loadNotifyCounts();
    }

    /**
     * Collect the system dump information
     *
     * @param activity the activity whose window and intent are read
     */
    public void collectSystemInfo(Activity activity) {

        // New maps on each call mean a repeated call replaces the earlier values instead of adding
        // to them.
        userInfo = new LinkedHashMap<>();
        deviceInfo = new LinkedHashMap<>();
        serverInfo = new LinkedHashMap<>();
        adInfo = new LinkedHashMap<>();
        String accessToken = AccountManager.getAccountToken();
        UserInfo curUser = AccountManager.getUserInfo();
        // Objects.toString with a null default keeps a missing source as null, which the "%s"
        // format below prints as "null".
        String userSource = java.util.Objects.toString(AccountManager.getAccountSource(), null);
        if(curUser != null) {
            userInfo.put("Login", String.format(Locale.US, "%d", curUser.id));
            // Each missing user field is shown as the literal "[null]" instead of being left out.
            userInfo.put("Name", String.format(Locale.US, "%s", curUser.displayName == null ? "[null]" : curUser.displayName));
            userInfo.put("Region", String.format(Locale.US, "%s", curUser.region == null ? "[null]" : curUser.region));
            userInfo.put("Source", String.format(Locale.US, "%s", userSource));
            userInfo.put("Avatar Url", String.format(Locale.US, "%s", curUser.avatarUrl == null ? "[null]" : curUser.avatarUrl.toString()));
            userInfo.put("Gender", String.format(Locale.US, "%s", curUser.gender == null ? "[null]" : curUser.gender));
            userInfo.put("Follower Count", String.format(Locale.US, "%s", curUser.followerCount == null ? "[null]" : curUser.followerCount.toString()));
            userInfo.put("Following Count", String.format(Locale.US, "%s", curUser.followingCount == null ? "[null]" : curUser.followingCount.toString()));
            userInfo.put("Email", String.format(Locale.US, "%s", curUser.email == null ? "[null]" : curUser.email));
            // The four email subscription rows appear only when the subscription object exists.
            if (curUser.subscribeMail != null) {
                userInfo.put("Email-isValid", String.format(Locale.US, "%s", curUser.subscribeMail.isValid == null ? "[null]" : curUser.subscribeMail.isValid.toString()));
                userInfo.put("Email-isEmailVerified", String.format(Locale.US, "%s", curUser.subscribeMail.isEmailVerified == null ? "[null]" : curUser.subscribeMail.isEmailVerified.toString()));
                userInfo.put("Email-isPromote", String.format(Locale.US, "%s", curUser.subscribeMail.isPromote == null ? "[null]" : curUser.subscribeMail.isPromote.toString()));
                userInfo.put("Email-isNewsLetter", String.format(Locale.US, "%s", curUser.subscribeMail.isNewsLetter == null ? "[null]" : curUser.subscribeMail.isNewsLetter.toString()));
            }
        } else {
            // When logged out, the user section holds this single row.
            userInfo.put("Login", "logout");
        }
        // Device info
        deviceInfo.put("UMA ID", String.format(Locale.US, "%s", UmaIdentifier.getId(AppContext.get())));
        deviceInfo.put("Apns Token", String.format(Locale.US, "%s", RegistrationHelper.getRegistrationId()));
        // Combines the release name and API level, for example "9 (SDK 28)".
        deviceInfo.put("Android", String.format(Locale.US, "%s (SDK %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        deviceInfo.put("Model", String.format(Locale.US, "%s", Build.MODEL));
        deviceInfo.put("Vendor", String.format(Locale.US, "%s", Build.MANUFACTURER));
        deviceInfo.put("Product", String.format(Locale.US, "%s", Build.PRODUCT));
        deviceInfo.put("CPU", String.format(Locale.US, "%s", Build.CPU_ABI));
        // The 32-bit and 64-bit ABI lists are added only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            deviceInfo.put("32bit Support", Arrays.asList(Build.SUPPORTED_32_BIT_ABIS).toString());
            deviceInfo.put("64bit Support", Arrays.asList(Build.SUPPORTED_64_BIT_ABIS).toString());
        }
        int maxEglSize = getMaxEglAttribute();
        // Shows the largest pbuffer width as a square, for example "8192 x 8192".
        deviceInfo.put("OpenGL", String.format(Locale.US, "%d x %d", maxEglSize, maxEglSize));
        Integer totalRamMb = DeviceUtils.getTotalMemoryKb();
        // Converts KB to MB with integer division and US digit grouping. For example, 3,987,456 KB
        // gives "3,894 MB"; a null total shows "0 MB".
        deviceInfo.put("TotalRAM", String.format(Locale.US, "%,d MB", totalRamMb != null ? totalRamMb / 1024 : 0));
        // Byte counts are divided by 1024 three times to give GiB. For example, 32,212,254,720
        // bytes gives 30.00.
        double sdAvail = (double) FileUtils2.getSdAvailableBytes() / 1024.0 / 1024.0 / 1024.0;
        double sdTotal = (double) FileUtils2.getSdTotalBytes() / 1024.0 / 1024.0 / 1024.0;
        // Shown as available over total with two decimals each, for example "12.34/30.00".
        deviceInfo.put("SD Storage", String.format(Locale.US, "%.2f", sdAvail) + "/" + String.format(Locale.US, "%.2f", sdTotal));
        double externalAvail = (double) FileUtils2.getExternalAvailableBytes() / 1024.0 / 1024.0 / 1024.0;
        double externalTotal = (double) FileUtils2.getExternalTotalBytes() / 1024.0 / 1024.0 / 1024.0;
        deviceInfo.put("External Storage", String.format(Locale.US, "%.2f", externalAvail) + "/" + String.format(Locale.US, "%.2f", externalTotal));
        double internalAvail = (double) FileUtils2.getInternalAvailableBytes() / 1024.0 / 1024.0 / 1024.0;
        double internalTotal = (double) FileUtils2.getInternalTotalBytes() / 1024.0 / 1024.0 / 1024.0;
        deviceInfo.put("Internal Storage", String.format(Locale.US, "%.2f", internalAvail) + "/" + String.format(Locale.US, "%.2f", internalTotal));
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height comes first and width second, so a 1080-wide, 2340-tall screen shows "2340x1080".
        deviceInfo.put("ScreenRes", String.format(Locale.US, "%dx%d", metrics.heightPixels, metrics.widthPixels));
        float density = activity.getResources().getDisplayMetrics().density;
        deviceInfo.put("ScreenDensity", String.format(Locale.US, "%.2f", density));
        deviceInfo.put("ScreenDpi", String.format(Locale.US, "%s", ResUtils.getDensityName(activity)));
        // Width in dp is truncated to an int. For example, 1080 px at density 2.625 is 411.43,
        // shown as "w411dp".
        deviceInfo.put("LogicalWidth", String.format(Locale.US, "w%ddp", (int) (metrics.widthPixels / density)));
        // Converts the pixel size of the fixedDp360 dimension back to dp with the window density.
        deviceInfo.put("UsingWidth", String.format(Locale.US, "w%ddp", (int) (ResUtils.dimenPx(DimenIds.fixedDp360) / density)));
        deviceInfo.put("SystemCountry", String.format(Locale.US, "%s", AppInfoUtils.getSystemCountry()));
        deviceInfo.put("Play Service", String.format(Locale.US, "%s", PackageUtils.getGmsVersion()));
        // Shows whether the Play Store package is enabled, as "true" or "false".
        deviceInfo.put("Play Store Installed", Boolean.toString(PackageUtils.isPackageEnabled(AppContext.get(), "com.android.vending")));
        deviceInfo.put("WebView Version", String.format(Locale.US, "%s", PackageUtils.getWebViewVersion()));
        deviceInfo.put("UI Mode", String.format(Locale.US, "%s", getUiModeName()));
        deviceInfo.put("Night Mode", String.format(Locale.US, "%s", getNightModeName()));
        deviceInfo.put("Build.DISPLAY", Build.DISPLAY);
        deviceInfo.put("Build.PRODUCT", Build.PRODUCT);
        deviceInfo.put("Build.DEVICE", Build.DEVICE);
        // May be null here if the permission path skipped loading the serial.
        deviceInfo.put("Build.SERIAL", serialNumber);

        Intent intent = activity.getIntent();
        // The extra defaults to -1, so the row appears only when a value of 0 or more was passed,
        // including 0.
        float cpuMark = intent != null ? intent.getFloatExtra("benchmarkCpuFps", -1) : -1;
        if (cpuMark >= 0) {
            deviceInfo.put("Device Benchmark CPU FPS", String.valueOf(cpuMark));
        }

        // -2 means the extra is absent, -1 means the year class is unknown
        int deviceYearClass = intent != null ? intent.getIntExtra("deviceYearClass", -2) : -2;
        if (deviceYearClass != -2) {
            deviceInfo.put("Device Year Class", deviceYearClass != -1 ? String.valueOf(deviceYearClass) : "UNKNOWN");
        }

        // AdInfo
        adInfo.put("ABTest TestId", String.format(Locale.US, "%s", "null"));
        adInfo.put("ABTest GroupId", String.format(Locale.US, "%s", "null"));

        // Both upgrade values read 0 when the preference was never stored.
        Long lTimes = BcPreferences.getPrefs().getLong("UPGRADE_DIALOG_TIMES", 0);
        adInfo.put("Upgrade Times", String.format(Locale.US, "%s", lTimes));
        Long lTimestamp = BcPreferences.getPrefs().getLong("UPGRADE_DIALOG_TIMESTAMP", 0);
        adInfo.put("Upgrade Timestamp", String.format(Locale.US, "%s", lTimestamp));

        // Without init data, the ad section ends with this single marker row after the fixed rows
        // above.
        if (NetworkSession.initMisc == null) {
            adInfo.put("Init.misc", "null");
        } else {
            // Only non-null ad configs are put in the map, in the order waterfall then
            // notification.
            Map<String, Key.Init.Response.FbAd> infoMap = new LinkedHashMap<>();
            if (NetworkSession.initMisc.fbAd != null) {
                infoMap.put("Waterfall FbAd", NetworkSession.initMisc.fbAd);
            }
            if (NetworkSession.initMisc.fbAd_01 != null) {
                infoMap.put("Notification FbAd", NetworkSession.initMisc.fbAd_01);
            }
            for (Map.Entry<String, Key.Init.Response.FbAd> entry : infoMap.entrySet()) {
                if(entry.getValue()==null){
                    adInfo.put(entry.getKey(), "null");
                    continue;
                }
                // Shown as offset then limit; for example, adOffset 3 and adLimit 10 give "3, 10".
                adInfo.put(entry.getKey(), String.format(Locale.US, "%d, %d", entry.getValue().adOffset, entry.getValue().adLimit));
            }
        }
        serverInfo.put("ServerType", String.format(Locale.US, "%s", BeautyCircle.getServerMode()));
        serverInfo.put("ServerUrl", String.format(Locale.US, "%s", NetworkSession.getServerUrl()));
        // The access token read at the top of this method is shown as-is, or as "[null]" when
        // there is none.
        serverInfo.put("Token", String.format(Locale.US, "%s", accessToken == null ? "[null]" : accessToken));
        File cacheDir = AppContext.get().getCacheDir();
        // The folder size in bytes is divided by 1024 twice to give MB. For example, 5,242,880
        // bytes gives "5.00MB".
        String cacheSize = String.format(Locale.US, "%.2fMB", FileUtils2.getFolderSize(cacheDir) / 1024.0 / 1024.0);
        serverInfo.put("Internal Cache", String.format(Locale.US, "%s", cacheSize));
        // Measures the image_manager_disk_cache subfolder of the internal cache directory.
        File glideCache = new File(AppContext.get().getCacheDir(), "image_manager_disk_cache");
        String glideCacheSize = String.format(Locale.US, "%.2fMB", FileUtils2.getFolderSize(glideCache) / 1024.0 / 1024.0);
        serverInfo.put("Glide Cache", String.format(Locale.US, "%s", glideCacheSize));
        // The web cache directory is taken from WebViewerActivity and measured the same way as the
        // other caches.
        File webCache = WebViewerActivity.getWebCacheDir(AppContext.get());
        String webCacheSize = String.format(Locale.US, "%.2fMB", FileUtils2.getFolderSize(webCache) / 1024.0 / 1024.0);
        serverInfo.put("Web Cache", String.format(Locale.US, "%s", webCacheSize));
        File externalCache = AppContext.get().getExternalCacheDir();
        String externalCacheSize = String.format(Locale.US, "%.2fMB", FileUtils2.getFolderSize(externalCache) / 1024.0 / 1024.0);
        serverInfo.put("External Cache", String.format(Locale.US, "%s", externalCacheSize));
    }
}
