/*
 * Drives the app's home screen: onCreate looks up the launcher views, wires the tile and button
 * click handlers, builds the banner controller, and starts background requests for status,
 * recommendation ads and templates plus a font-folder cleanup. Network callbacks write shared
 * state in NetworkManager, PreferenceHelper and ResponseCache, and the new-badge icons are redrawn
 * from that state through NetworkManager refresh listeners. onResume resets the shared
 * StatusManager image state, updates install tracking and starts the banner, and onPause stops the
 * banner again; the banner status listener is added and removed in the same pair. The
 * controlsDisabled flag and setControlsEnabled gate the navigation handlers against repeated
 * launches, and releaseResources undoes registrations on destroy or low memory.
 */
package com.renvivel.ycf.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;
import com.torletro.uma.UmaIdProvider;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.UInstallTrackEvent;
import com.renvivel.ycf.clflurry.YCF_LauncherEvent;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.database.ad.ADUnitListInfo;
import com.renvivel.ycf.database.more.template.TemplateInfo;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetADUnitContentTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetADUnitListTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.KernelController;
import com.renvivel.ycf.kernelctrl.networkmanager.task.ResultListResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskError;
import com.renvivel.ycf.kernelctrl.sku.SkuManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.beautycircle.BeautyCircleStatusManager;
import com.renvivel.ycf.pages.moreview.NewBadgeHelper;
import com.renvivel.ycf.pages.moreview.TemplateRequester;
import com.renvivel.ycf.setting.PhotoQuality;
import com.renvivel.ycf.utility.GLUtils;
import com.renvivel.ycf.utility.PackageUtils;
import com.renvivel.ycf.utility.ResponseCache;
import com.renvivel.ycf.utility.StoreUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.common.BannerController;
import com.renvivel.ycf.widgetpool.common.TilePager;
import com.renvivel.ycf.widgetpool.mainview.MainView;
import com.renvivel.ycf.widgetpool.panel.bestface.BestFaceManager;
import com.renvivel.ycf.widgetpool.toolbar.BottomToolBar;
import com.pf.common.android.DeveloperMode;
import com.pf.common.debug.TimeProfiler;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureHelper;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewHider;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Registered with NetworkManager as a refresh listener in onCreate and removed in
 * releaseResources, so onRefresh can be called at any point while the activity is alive.
 */
public class LauncherActivity extends BaseActivity implements NetworkManager.Refreshable {
    private static final String TAG = "LauncherActivity";
    private View functionPanel;
    private View functionPanelBackground;
    private View logoPanel;
    private View bannerContainer;
    private boolean pagerScrolled;
    /**
     * One id for the whole process, created when the class loads. It is passed as the owner key
     * whenever the launcher clears StatusManager's image id and image info.
     */
    public static final UUID launcherId = UUID.randomUUID();
    private RelativeLayout nativeAdContainer;
    public ImageView defaultBanner;
    public ImageView defaultBannerBg;
    /**
     * Added to BeautyCircleStatusManager in onResume and removed in onPause, so it is registered
     * only while the activity is in the foreground.
     */
    private BeautyCircleStatusManager.Listener bannerListener;
    private long resumeTime;

    /**
     * Created in onCreate, started at the end of onResume and stopped first in onPause, so it must
     * exist before the first resume.
     */
    private BannerController bannerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pending global tasks are run before super.onCreate, ahead of any base-class setup or
        // view inflation.
        Globals.runPendingTasks();
        TimeProfiler.begin();
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_launcher);

        // Publishes this activity as the current one. releaseResources clears the pointer again
        // only if it still points here.
        Globals.getInstance().setCurrentActivity(this);
        TimeProfiler.mark(new Object[]{"setLauncherActivity"});

        functionPanel = findViewById(R.id.launcherFunctionPanel);
        functionPanelBackground = findViewById(R.id.launcherFunctionPanelBackground);
        logoPanel = findViewById(R.id.launcherLogoPanel);
        tilePager = (TilePager) findViewById(R.id.tilePager);
        bannerContainer = findViewById(R.id.default_banner_container);
        nativeAdContainer = (RelativeLayout) findViewById(R.id.launcher_native_ad_container);
        defaultBanner = (ImageView) findViewById(R.id.default_banner);
        defaultBannerBg = (ImageView) findViewById(R.id.default_banner_bg);
        setBannerImages(defaultBanner,defaultBannerBg);
        extraButton = findViewById(R.id.launcherExtra);
        recommendButton = findViewById(R.id.launcherRecommendBtn);
        settingButton = findViewById(R.id.settingButton);
        viewIndicator = (LinearLayout) findViewById(R.id.launcherViewIndicator);
        extraButton.setOnClickListener(extrasClickListener);
        recommendButton.setOnClickListener(recommendationClickListener);
        settingButton.setOnClickListener(settingClickListener);
        // Must follow the view lookups, because it hides views by id in this layout.
        configureHuaweiStore();
        Log.i(TAG, "initNetworkManager");
        // Called only for its side effect of creating the shared manager. Several later steps call
        // getInstance again, and some of them use the result without a null check.
        NetworkManager.getInstance();
        // The services check runs only when push is enabled and the alternative push flag is off.
        // A missing service is only logged, and start-up continues.
        if (Globals.isPushEnabled && !Globals.IS_BAIDU_PUSH) {
            final boolean service = NetworkManager.checkPlayServices(this);
            if (!service) {
                Log.e(TAG, "No Google Play Services.");
            }
        }
        TimeProfiler.mark(new Object[]{"initNetworkManager"});
        // Binding also starts the fun cam animation and registers the fun cam badge watcher.
        bindClickListeners();
        initBannerController();
        // Marks indicator dot 0 as selected and stores 0 as the tag that tabPageChangeListener
        // compares against, so it must run before the page listener is attached.
        resetIndicator();
        tilePager.addOnPageChangeListener(tabPageChangeListener);

        initBannerListener();
        TimeProfiler.mark(new Object[]{"initBcTile"});

        // From here on, onRefresh can be invoked by NetworkManager.
        registerNetworkListener();

        initEasterEggAndLogo();
        TimeProfiler.mark(new Object[]{"initEasterEgg"});

        // These calls only start work. The status, ad and template requests finish through
        // callbacks, and the font move runs on a thread pool.
        requestBeautyTipStatus();
        requestRecommendationAds();
        initDeviceInfoAndFonts();
        TimeProfiler.mark(new Object[]{"resetAppStatus"});

        requestTemplates();
        initHandler();
    }

    /**
     * For the one store value checked here, the recommendation, makeup and beauty circle entries
     * are hidden. requestRecommendationAds skips its requests for the same store.
     */
    private void configureHuaweiStore() {
        if (Globals.getInstance().getStoreName() == Globals.STORE_NAME.Huawei) {
            ViewHider.of(
                    this,
                    R.id.launcherRecommendBtn,
                    R.id.makeupButton,
                    R.id.beautyCircleButton
            ).hide();
        }
    }

    private Handler handler;
    private void initHandler() {
        // Bound to the main looper. handleMessage adds nothing to the default behaviour, and
        // releaseResources nulls the field.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    private void initEasterEggAndLogo() {
        // Three quick taps show the version and UMA ID and copy them to the clipboard.
        findViewById(R.id.launcherButterfly).setOnTouchListener(new View.OnTouchListener() {
            // True from the first touch-down until the 600 ms window expires. While it is set,
            // further touch-downs only add to tapCount.
            private boolean pressed;
            private int tapCount;
            private Toast toast;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (!pressed) {
                        pressed = true;
                        tapCount = 0;
                        // The window starts at the first tap and is not extended. Taps at 0, 250
                        // and 500 ms reach a count of 3. Taps at 0, 400 and 700 ms do not, because
                        // the reset at 600 ms clears the window and the third tap starts a new
                        // count at 1.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pressed = false;
                                tapCount = 0;
                            }
                        }, 600);
                    }
                    tapCount++;
                }

                // Checked on every touch event, not only on touch-downs. Once the count reaches 3,
                // each further event inside the window, such as the finger lifting, shows the
                // message again.
                if (tapCount >= 3) {
                    final String verStr = MainView.getVersionName();
                    final String hostStr = NetworkManager.isTestOrConsultationMode() ? "(Test Server)" : "(Prod. Server)";

                    // Cancelling the previous toast keeps repeated triggers from queuing several
                    // messages.
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }

                    final String msg = "Ver: " + verStr + hostStr + ", UmaID:\n" + UmaIdProvider.getUmaId(LauncherActivity.this.getApplicationContext());
                    toast = Toast.makeText(LauncherActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG);
                    toast.show();

                    // The same text shown in the toast is copied as plain text with no label.
                    ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, msg);
                    clipboardManager.setPrimaryClip(clip);
                }
                // Returning true consumes every event, so the view receives the whole gesture for
                // counting.
                return true;
            }
        });

        cllogoView = findViewById(R.id.launcherCLLogo);
        // The logo opens expert settings only when developer mode is on; releaseResources detaches
        // this listener.
        cllogoView.setOnClickListener(expertSettingClickListener);
    }

    private void registerNetworkListener() {
        final NetworkManager nm = NetworkManager.getInstance();
        // If NetworkManager.getInstance returns null, registration is skipped.
        // unregisterNetworkListener makes the same check.
        if(nm != null)nm.addRefreshListener(this);
    }

    private void unregisterNetworkListener() {
        final NetworkManager nm = NetworkManager.getInstance();
        if(nm != null)nm.removeRefreshListener(this);
    }

    protected View.OnClickListener expertSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (DeveloperMode.isEnabled()) {
                Intent intent = new Intent(LauncherActivity.this, ExpertSettingActivity.class);
                startActivity(intent);
            }
        }
    };

    private final ObservableRelativeLayout.OnPressStateChangeListener pressScaleListener = new ObservableRelativeLayout.OnPressStateChangeListener() {
        @Override
        public void onPressStateChanged(ObservableRelativeLayout l, boolean pressed) {
            // A pressed view grows to 110% and returns to 100% when released, each change animated
            // over 100 ms.
            final float scale = pressed ? 1.1f : 1.0f;
            l.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }
    };

    /**
     * Cancelled with interruption in releaseResources when set.
     */
    private AsyncTask<?, ?, ?> asyncTask;
    private View cllogoView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base-class teardown. releaseResources is also run from onLowMemory, so it
        // can execute twice; nulling the handler and emptying the tiles list make the second pass
        // skip those steps.
        releaseResources();
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        releaseResources();
    }

    private void releaseResources() {
        if (asyncTask != null)
            asyncTask.cancel(true);

        if (handler != null) {
            handler.removeCallbacks(getMainLooper().getThread());
            handler = null;
        }

        if (tiles != null) {
            for (TilePager.Tile tile : tiles)
                tile.release();
            tiles.clear();
        }

        if (tilePager != null)
            tilePager.release();

        if (tilePager != null)
            tilePager.removeOnPageChangeListener(tabPageChangeListener);

        unregisterNetworkListener();

        // Clears the global pointer only when it still refers to this activity, so a newer
        // activity that has already registered itself is not overwritten.
        if (Globals.getInstance().getCurrentActivity() == this)
            Globals.getInstance().setCurrentActivity(null);

        if (cllogoView != null)
            cllogoView.setOnClickListener(null);

        if (secondaryView != null)
            secondaryView.setOnClickListener(null);
    }

    @Override
    public void onRefresh() {
        // Only turns badges on. Unlike updateNewBadges, it never hides an icon when its item is no
        // longer new.
        if (NewBadgeHelper.hasNewBadge(NewBadgeState.BadgeItemType.ExtrasItem)) {
            NewBadgeHelper.showNewBadge(LauncherActivity.this, LauncherActivity.this.findViewById(R.id.launcherExtraNewIcon), NewBadgeState.BadgeItemType.ExtrasItem);
        }
        if (NewBadgeHelper.hasNewBadge(NewBadgeState.BadgeItemType.NoticeItem)) {
            NewBadgeHelper.showNewBadge(LauncherActivity.this, LauncherActivity.this.findViewById(R.id.launcherNoticeNewIcon), NewBadgeState.BadgeItemType.NoticeItem);
        }
    }

    @Override
    public void onResume() {
        TimeProfiler.begin();
        super.onResume();
        TimeProfiler.mark(new Object[]{"Enter"});

        resumeTime = System.currentTimeMillis();
        tilePager.refresh();

        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.SHOW).send();
        TimeProfiler.mark(new Object[]{"processAds"});
        Globals.incrementLauncherFeatureCount();
        TimeProfiler.mark(new Object[]{"getYMKInstallTrackStatus"});

        this.onIndexChanged(0);

        TimeProfiler.mark(new Object[]{"YCPClicksInstantBeautifyProductInfoEvent"});

        // Install tracking moves one step per resume. A stored clicked status becomes installed
        // once the package is enabled, and an installed status becomes uninstalled once it is not.
        // Each change is saved before its event is sent, so the same transition is not reported
        // again on the next resume. An empty status or any other value leaves everything
        // unchanged.
        String status = PreferenceHelper.getUInstallTrackStatus();
        if (!status.isEmpty()) {
            if (status.equalsIgnoreCase(UInstallTrackEvent.STATUS.UInstallTrack_Tile_Clicked.toString())) {
                if (PackageUtils.isPackageEnabled("com.torletro.U")) {
                    PreferenceHelper.setUInstallTrackStatus(UInstallTrackEvent.STATUS.UInstallTrack_Installed);
                    new UInstallTrackEvent(UInstallTrackEvent.STATUS.UInstallTrack_Installed).send();
                }
            } else if (status.equalsIgnoreCase(UInstallTrackEvent.STATUS.UInstallTrack_Installed.toString())) {
                if (!PackageUtils.isPackageEnabled("com.torletro.U")) {
                    PreferenceHelper.setUInstallTrackStatus(UInstallTrackEvent.STATUS.UInstallTrack_Uninstalled);
                    new UInstallTrackEvent(UInstallTrackEvent.STATUS.UInstallTrack_Uninstalled).send();
                }
            }
        }
        TimeProfiler.mark(new Object[]{"getUInstallTrackStatus"});

        // Clears the saved view name while the launcher is in front; onPause sets it back to the
        // launcher view name.
        Globals.getInstance().setViewName(null);
        Globals.setBeautyCircleResumeActivity("");
        // Re-enables the controls that a navigation handler disabled before leaving for or
        // launching another screen.
        setControlsEnabled(true);

        updateNewBadges();
        TimeProfiler.mark(new Object[]{"updateNewBadge"});

        // The current image id is read before clearState, so the view engine's source buffer for
        // that id can still be released.
        long statusTime = StatusManager.getInstance().getCurrentImageId();
        ViewEngine.getInstance().clearSourceBuffer(statusTime);
        TimeProfiler.mark(new Object[]{"clearSourceBuffer"});

        StatusManager.getInstance().clearState();
        // An id of -1 and null info, both with launcherId as owner, leave no image selected while
        // the launcher is shown.
        StatusManager.getInstance().setImageId(-1L, launcherId);
        StatusManager.getInstance().setImageInfo(null, launcherId);

        // The listener is added before queryStatus, so a status change from that query reaches it;
        // onPause removes it again.
        BeautyCircleStatusManager.getInstance().addListener(bannerListener);
        BeautyCircleStatusManager.getInstance().queryStatus();

        TimeProfiler.mark(new Object[]{"queryBeautyCircleStatus"});
        Globals.logMemoryInfo();
        TimeProfiler.mark(new Object[]{"printDebugMeminfo"});

        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.BANNER_SHOW).send();

        // Started last, after the shared state has been reset; onPause stops it first.
        bannerController.start();
    }

    @Override
    protected void onStart() {
        // Shared status is set on every start, before onResume runs.
        super.onStart();
        StatusManager.getInstance().setViewName(ViewName.launcher);
        StatusManager.getInstance().setPanel(StatusManager.Panel.PANEL_NONE); // Launcher view don't open any panel
        StatusManager.getInstance().setActive(true);
    }

    @Override
    protected void onPause() {
        // Stops the banner started in onResume before the rest of the pause work.
        bannerController.stop();

        Globals.getInstance().setViewName(ViewName.launcher);

        BeautyCircleStatusManager.getInstance().removeListener(bannerListener);
        Globals.logMemoryInfo();

        super.onPause();
    }

    /**
     * Reads the badge state and sets both icons explicitly to visible or invisible. With no
     * NetworkManager instance, the icons keep their current visibility.
     */
    private void updateNewBadges() {
        final NetworkManager nm = NetworkManager.getInstance();
        if(nm != null) {
            NewBadgeState newBadgeStatus = nm.getNewBadgeState();
            if (newBadgeStatus.isNew(NewBadgeState.BadgeItemType.ExtrasItem)) {
                setViewVisibility(findViewById(R.id.launcherExtraNewIcon), View.VISIBLE);
            } else {
                setViewVisibility(findViewById(R.id.launcherExtraNewIcon), View.INVISIBLE);
            }
            if (newBadgeStatus.isNew(NewBadgeState.BadgeItemType.NoticeItem)) {
                setViewVisibility(findViewById(R.id.launcherNoticeNewIcon), View.VISIBLE);
            } else {
                setViewVisibility(findViewById(R.id.launcherNoticeNewIcon), View.INVISIBLE);
            }
        }
    }

    /**
     * Function Lists - Begin
     */
    private void openLiveCam() {
        // Guards against a second launch. The flag is set before the camera check and cleared only
        // when the camera is unsupported, so the user can tap again.
        if (controlsDisabled) {
            return;
        }
        controlsDisabled = true;
        if (!CameraUtils.isCameraSupported()) {
            Globals.showToast(getString(R.string.Message_Dialog_Unsupport_Device));
            controlsDisabled = false;
        } else {
            setControlsEnabled(false);
            final Globals app = Globals.getInstance();
            app.setStateFlag(false);
            YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.LAUNCHER_TILE);
            // The launcher finishes after starting the camera screen, so it leaves the back stack.
            com.renvivel.ycf.Intents.launchFunCam(LauncherActivity.this, new Intent());
            finish();
        }
    }
    /**
     * Function Lists - End
     */

    ArrayList<TilePager.Tile> tiles = new ArrayList<TilePager.Tile>();

    /**
     * Keeps controlsDisabled equal to !enable and applies the same state to the pager buttons and
     * the three header buttons. Buttons that were not found are left untouched.
     */
    private void setControlsEnabled(final boolean enable) {
        controlsDisabled = !enable;
        tilePager.setButtonsClickable(enable);
        if (extraButton != null) {
            extraButton.setClickable(enable);
        }
        if (recommendButton != null) {
            recommendButton.setClickable(enable);
        }
        //tab_settingButton
        if (settingButton != null) {
            settingButton.setClickable(enable);
        }
    }

    /**
     * Posts the change to the main thread, so it can be called from any thread. A null view, such
     * as one from an id missing in the layout, is ignored.
     */
    private void setViewVisibility(final View v, final int visibility) {
        if (v != null) {
            Globals.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Set by setControlsEnabled and openLiveCam. The click handlers skip their work when it is set
     * and the clicked view still reports itself clickable.
     */
    private boolean controlsDisabled = false;
    private View extraButton;
    private View recommendButton;
    private View settingButton;
    private LinearLayout viewIndicator;
    private View secondaryView;

    private void requestBeautyTipStatus() {
        // nm is used both here and inside the callback. onCreate calls getInstance earlier, so the
        // manager exists by this point.
        final NetworkManager nm = NetworkManager.getInstance();
        GetStatusTask task = new GetStatusTask(
                new GetStatusTask.GetStatusCallback() {

                    @Override
                    public void onComplete(GetStatusResponse result) {
                        Log.d(TAG, "RetrieveBeautyTipStatusResponse complete");
                        // Badge state is updated before the SKU status is applied. On error the
                        // SKU status is applied with null, and a cancel applies nothing.
                        nm.getNewBadgeState().update(result);
                        applySkuStatus(result);
                    }

                    @Override
                    public void onError(TaskError error) {
                        Log.e(TAG, "RetrieveBeautyTipStatusResponse error");
                        applySkuStatus(null);
                    }

                    @Override
                    public void onCancel(Void error) {
                        Log.i(TAG, "RetrieveBeautyTipStatusResponse cancel");
                    }
                });
        nm.enqueueTask(task);
    }

    private void initDeviceInfoAndFonts() {
        // 0 is the default for a missing key, so the maximum texture size is stored once and kept
        // on later launches.
        if (PreferenceHelper.getInt("TEXTURE_MAX_SIZE", 0) == 0)
            PreferenceHelper.setInt("TEXTURE_MAX_SIZE", GLUtils.maxTextureSize);
        // Stored as eight hex digits; for example, a value of 255 is saved as 0x000000ff.
        PreferenceHelper.setString("INFO_GL_ES_VERSION", String.format("0x%08x", GLUtils.glEsVersion));
        Integer integer = Globals.getInstance().getTotalMemoryMb();
        // Total memory is stored only when Globals can report it.
        if (integer != null) {
            PreferenceHelper.setInt("INFO_TOTAL_RAM", integer);
        }
        BestFaceManager.getInstance().initialize(null, null);
        StatusManager.getInstance().resetSettings();

        // After a recorded large-photo failure, the quality is set to High, the one-time marker is
        // set and the failure flag is cleared, so this branch runs once per recorded failure.
        if (PreferenceHelper.getApplyLargePhotoFailed()) {
            PreferenceHelper.setString("PHOTO_QUALITY", PhotoQuality.High.toString());
            PreferenceHelper.setApplyLargePhotoFailedOnce();
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
        // A recorded eye-blink failure turns off all three eye-blink settings and then clears the
        // flag.
        if (PreferenceHelper.getApplyEyeBlinkFailed()) {
            PreferenceHelper.setBoolean("CAMERA_SETTING_EYE_BLINKING_V2", false);
            PreferenceHelper.setBoolean("KEY_EYE_BLINK_FRONT_SINGLE_V2", false);
            PreferenceHelper.setBoolean("KEY_EYE_BLINK_FRONT_MULTIPLE_V2", false);
            PreferenceHelper.clearApplyEyeBlinkFailed();
        }

        ViewEngine.getInstance().reset();

        // Move each "fonts/<name>/<name>.ttf" up into "fonts" and remove its folder.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Without an external files directory there is nothing to move.
                if (Globals.getInstance().getExternalFilesDir(null) == null) {
                    return null;
                }
                final String srcPath = Globals.getInstance().getExternalFilesDir(null).getAbsolutePath() +
                        Globals.fileSeparator + "fonts";
                File folder = new File(srcPath);
                File[] fontFiles = folder.listFiles();

                // listFiles returns null when the folder is missing or is not a directory, and the
                // loop is then skipped.
                if (fontFiles != null) {
                    for (File file : fontFiles) {
                        // Plain files are skipped, so fonts already at the top level stay where
                        // they are.
                        if (file.isDirectory()) {
                            String fileName = file + Globals.fileSeparator + file.getName() + ".ttf";
                            String targetFileName = srcPath + Globals.fileSeparator + file.getName() + ".ttf";
                            File srcFile = new File(fileName);
                            // The folder is deleted only after a successful rename. File.delete
                            // removes a directory only when it is empty, so a folder that still
                            // holds other files remains.
                            if (srcFile.renameTo(new File(targetFileName))) {
                                file.delete();
                                Log.d(TAG, "Move font success: " + file.getName());
                            }
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void requestRecommendationAds() {
        // Same store check as configureHuaweiStore, which also hides the recommendation button.
        if(Globals.getInstance().getStoreName() == Globals.STORE_NAME.Huawei)
            return;
        // The flag is reset on every launch and set to true only by adUnitCallback after the
        // content request completes. It stays false whenever either request fails or is cancelled.
        PreferenceHelper.setBoolean("SHOW_RECOMMENDATION", false);
        final NetworkManager nm = NetworkManager.getInstance();
        String[] groups = {
                RecommendationActivity.Groups.Recommendation.toString(),
                RecommendationActivity.Groups.TorleTro.toString()
        };

        GetADUnitListTask task = new GetADUnitListTask(
                new GetADUnitListTask.Callback() {
                    @Override
                    public void onComplete(KernelController result) {
                        // The list response replaces any earlier cached copy under this key.
                        ResponseCache.clear("GetADUnitListTask");
                        ResponseCache.save("GetADUnitListTask", result.getJson());
                        List<ADUnitListInfo> listInfoList = result.getUnitList();
                        // Collects the unit ids in list order. An empty result skips the content
                        // request.
                        List<String> units = new LinkedList<String>();
                        for (ADUnitListInfo listInfo : listInfoList) {
                            units.add(listInfo.getUnitId());
                        }
                        if (!units.isEmpty())
                            nm.enqueueTask(new GetADUnitContentTask(adUnitCallback, units));
                    }

                    @Override
                    public void onError(TaskError error) {
                        if (null != error)
                            Log.i(TAG, "GetAdUnitListTask", TaskError.toException(error));
                    }

                    @Override
                    public void onCancel(Void error) {
                        Log.d(TAG, "[requestRecommendation] GetAdUnitListTask cancel");
                    }
                }
                , groups);

        nm.enqueueTask(task);
    }

    private final GetADUnitContentTask.Callback adUnitCallback = new GetADUnitContentTask.Callback() {
        @Override
        public void onComplete(ResultListResponse result) {
            // Content is cached before the flag is set, so a true flag means the cache already
            // holds this response.
            ResponseCache.save("GetADUnitContentTask", result.getJson());
            PreferenceHelper.setBoolean("SHOW_RECOMMENDATION", true);
        }

        @Override
        public void onError(TaskError error) {
            if (null != error)
                Log.i(TAG, "[requestRecommendation] GetAdUnitContentTask", TaskError.toException(error));
        }

        @Override
        public void onCancel(Void error) {
            Log.d(TAG, "[requestRecommendation] GetAdUnitContentTask cancel");
        }
    };

    private final ViewPager.OnPageChangeListener tabPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // Any selection counts, even for a page without an indicator dot; settingClickListener
            // passes this value on as the Slide extra.
            LauncherActivity.this.pagerScrolled = true;
            // The indicator tag holds the index of the selected dot. With 3 dots and tag 0,
            // selecting page 2 deselects dot 0, selects dot 2 and stores 2. Selecting page 2 again
            // returns early, and pages at or past the dot count change nothing.
            if (position < viewIndicator.getChildCount()) {
                Integer tag = (Integer) viewIndicator.getTag();
                View selected = null;
                if (tag != null) {
                    if (tag == position) {
                        return;
                    }

                    selected = viewIndicator.getChildAt(tag);
                    if (selected != null) {
                        selected.setSelected(false);
                    }
                }

                selected = viewIndicator.getChildAt(position);
                if (selected != null) {
                    selected.setSelected(true);
                }
                viewIndicator.setTag(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The template list is only logged on success, and a failure is only logged.
     */
    private static void requestTemplates() {
        FutureHelper.addCallback(TemplateRequester.of(NetworkManager.getInstance()).request(),
                new AbstractFutureCallback<List<TemplateInfo>>() {
                    @Override
                    public void onSuccess(List<TemplateInfo> list) {
                        Log.d(TAG, "requestTemplates size=" + list.size());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.i(TAG, "requestTemplates", t);
                    }
                });
    }

    private static void applySkuStatus(GetStatusResponse result) {
        SkuManager.getInstance().applyStatus(result);
    }

    /**
     * Assigned in onCreate; onResume, setControlsEnabled and releaseResources rely on it being
     * set.
     */
    private TilePager tilePager;

    /* Click Listener Start*/
    private final View.OnClickListener photoFunClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The event is sent before the guard, so a click that is then ignored is still
            // counted.
            new YCF_LauncherEvent(YCF_LauncherEvent.Operation.PHOTO_FUN).send();
            if (controlsDisabled && v.isClickable())
                return;

            setControlsEnabled(false);
            // Clears the current image, then opens the library picker in edit mode with the
            // photo-edit toolbar mode and finishes the launcher.
            StatusManager.getInstance().setCurrentImageId(-1L);
            StatusManager.getInstance().setImageInfo(null, LauncherActivity.launcherId);

            Globals app = Globals.getInstance();
            app.setStateFlag(false);

            final LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.editView);
            final Intent intent = new Intent(LauncherActivity.this, LibraryPickerActivity.class);
            intent.putExtra("LibraryPickerActivity_STATE", state);

            BottomToolBar.BottomMode.PHOTO_EDIT.applyTo(intent);

            startActivity(intent);
            LauncherActivity.this.finish();
        }

    };

    private final View.OnClickListener collageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (controlsDisabled && v.isClickable())
                return;

            // The view must be an ObservableRelativeLayout, or the cast throws. Unlike the photo
            // handler, this one does not finish the launcher after opening the collage picker.
            setControlsEnabled(false);
            ((ObservableRelativeLayout) v).setOnPressStateChangeListener(null);

            StatusManager.getInstance().setCurrentImageId(-1L);
            StatusManager.getInstance().setImageInfo(null, LauncherActivity.launcherId);

            Globals app = Globals.getInstance();
            app.setStateFlag(false);

            final LibraryPickerActivity.State state = new LibraryPickerActivity.State(1, 6, ViewName.collageView);
            final Intent intent = new Intent(LauncherActivity.this, LibraryPickerActivity.class);
            intent.putExtra("LibraryPickerActivity_STATE", state);
            startActivity(intent);
        }

    };

    private final View.OnClickListener funCamClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The badge is hidden and marked as seen only if it was visible, so seen is recorded
            // once for each time the badge is shown.
            new YCF_LauncherEvent(YCF_LauncherEvent.Operation.FUN_CAM).send();
            LauncherActivity.this.openLiveCam();
            View badgeView = findViewById(R.id.funCamNewBadgeView);
            if (badgeView.getVisibility() == View.VISIBLE) {
                badgeView.setVisibility(View.INVISIBLE);
                NetworkManager.getInstance().getNewBadgeState().markAsSeen(NewBadgeState.BadgeItemType.FunSticker16To9);
            }
        }
    };


    private final View.OnClickListener torletroAppClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (controlsDisabled && v.isClickable())
                return;

            setControlsEnabled(false);
            ((ObservableRelativeLayout)v).setOnPressStateChangeListener(null);

            // Opens the store page with a launcher referrer; the controls stay disabled
            // afterwards.
            StoreUtils.openStoreWithReferrer(LauncherActivity.this, "com.renvivel.ycn", "launcher");

            setControlsEnabled(false);
        }
    };

    private final View.OnClickListener makeupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new YCF_LauncherEvent(YCF_LauncherEvent.Operation.YMK).send();
            if (controlsDisabled && v.isClickable())
                return;

            // With the package enabled, a deep link opens it directly; otherwise its store page
            // opens with a tile-specific referrer. Either way the controls are then disabled.
            if (PackageUtils.isPackageEnabled("com.torletro.youcammakeup")){
                Uri ymkUri = Uri.parse("ymk://action_trymakeupcamlooks/?Guid=thumb_live_1");
                Intents.openDeepLink(LauncherActivity.this, ymkUri, "", "");
            } else {
                StoreUtils.openStoreWithReferrer(LauncherActivity.this, "com.torletro.youcammakeup", "launcher_ymk_tile");
            }

            controlsDisabled = true;
            setControlsEnabled(false);
        }
    };


    private final View.OnClickListener beautyCircleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            new YCF_LauncherEvent(YCF_LauncherEvent.Operation.YMK_BC).send();
            if (controlsDisabled && v.isClickable())
                return;

            // Same branch as the makeup tile, with a different deep link and referrer.
            if (PackageUtils.isPackageEnabled("com.torletro.youcammakeup")){
                Uri ycmkbc = Uri.parse("ymkbc://discover");
                Intents.openDeepLink(LauncherActivity.this, ycmkbc, "", "");
            } else {
                StoreUtils.openStoreWithReferrer(LauncherActivity.this, "com.torletro.youcammakeup", "launcher_bc_tile");
            }

            controlsDisabled = true;
            setControlsEnabled(false);
        }
    };

    private final View.OnClickListener extrasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (controlsDisabled && view.isClickable())
                return;

            setControlsEnabled(false);
            Globals app = Globals.getInstance();
            app.setStateFlag(false);
            final Intent intent = new Intent(LauncherActivity.this, ExtrasActivity.class);
            startActivity(intent);
            LauncherActivity.this.finish();
            // The slide transition follows startActivity and finish so that it applies to this
            // screen change.
            LauncherActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

        }
    };

    private final View.OnClickListener recommendationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (controlsDisabled && v.isClickable()) return;
            setControlsEnabled(false);

            final Intent intent = new Intent(LauncherActivity.this, RecommendationActivity.class);
            // Passes the launcher as the previous view and a localized title, and tags the intent
            // with the Recommendation group.
            intent.putExtra("BaseActivity_PREVIOUS_ACTIVITY", ViewName.launcher);
            intent.putExtra("title", getString(R.string.more_recommendation));
            RecommendationActivity.Groups.Recommendation.applyTo(intent);
            startActivity(intent);
            LauncherActivity.this.finish();
            LauncherActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    private final View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YCF_LauncherEvent(YCF_LauncherEvent.Operation.SETTING).send();
            if (controlsDisabled && v.isClickable())
                return;

            setControlsEnabled(false);
            final Intent intent = new Intent(LauncherActivity.this, SettingActivity.class);
            // The Slide extra tells the settings screen whether a pager page was selected since
            // this launcher was created.
            intent.putExtra("Slide", LauncherActivity.this.pagerScrolled);
            startActivity(intent);
            LauncherActivity.this.finish();
            LauncherActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    /**
     * Initial the banner listener
     */
    private void initBannerListener() {
        // The listener does nothing on status changes. It is only added in onResume and removed in
        // onPause.
        bannerListener = new BeautyCircleStatusManager.Listener() {

            @Override
            public void onStatusChanged(int index) {
            }
        };
    }

    /**
     * Needs the tile buttons and fun cam views to exist in the layout; a missing id would throw
     * when its listener is set.
     */
    private void bindClickListeners() {
        findViewById(R.id.funCamButton).setOnClickListener(funCamClickListener);
        findViewById(R.id.photoFunButton).setOnClickListener(photoFunClickListener);
        findViewById(R.id.makeupButton).setOnClickListener(makeupClickListener);
        findViewById(R.id.beautyCircleButton).setOnClickListener(beautyCircleClickListener);
        startFunCamAnimation();
        watchFunCamBadge();
    }

    // Keeps the fun cam badge in sync with the new-badge state until the activity is destroyed.
    private void watchFunCamBadge() {
        // The listener is called once right away, so the badge matches the current state before
        // any refresh arrives.
        final NetworkManager.Refreshable r = new NetworkManager.Refreshable() {
            @Override
            public void onRefresh() {
                findViewById(R.id.funCamNewBadgeView).setVisibility(isFunCamBadgeNew() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        r.onRefresh();

        final NetworkManager nm = NetworkManager.getInstance();
        nm.addRefreshListener(r);

        // Removes this listener on destroy. It is separate from the activity's own listener, which
        // releaseResources removes.
        new com.pf.common.android.DestroyObserver(this) {
            @Override
            protected void onDestroyed() {
                nm.removeRefreshListener(r);
            }
        };
    }

    /**
     * Reads the same badge type that funCamClickListener marks as seen.
     */
    private static boolean isFunCamBadgeNew() {
        return NetworkManager.getInstance().getNewBadgeState().isNew(NewBadgeState.BadgeItemType.FunSticker16To9);
    }

    /**
     * Start the animation of funcam button.
     */
    private void startFunCamAnimation() {
        ImageView funCamImage = (ImageView) findViewById(R.id.funCamAnimatedImageView);
        // The image's drawable must be an AnimationDrawable. Stopping first makes start run again
        // from the first frame, even if the animation is already running.
        AnimationDrawable funCamAnimation = (AnimationDrawable) funCamImage.getDrawable();
        funCamAnimation.stop();
        funCamAnimation.start();
    }

    private void initBannerController() {
        // The banner shows in bannerImageView with its text in the description container. The
        // controller is started in onResume.
        ImageView bannerImageView = (ImageView) findViewById(R.id.bannerImageView);
        bannerController = new BannerController(this, bannerImageView,
                findViewById(R.id.bannerDescriptionContainer));
    }

    private void resetIndicator() {
        // Tag 0 matches the dot selected below, and onPageSelected reads this tag to know which
        // dot to clear.
        viewIndicator.setTag(0);
        View v = viewIndicator.getChildAt(0);
        if (v != null) {
            v.setSelected(true);
        }
    }

    private void setBannerImages(ImageView bannerImage, ImageView bannerBackgroundImage) {
    }

    private static void onIndexChanged(final int curIndex) {
    }

}
