/*
 * Runs the app's launcher screen. onCreate looks up the tile, banner, indicator and toolbar views
 * and wires their click listeners. It registers new-badge reset listeners with the NetworkManager
 * singleton and starts background requests for status, recommendation groups and sticker
 * templates, then does one-time preference and font housekeeping. onResume resets shared
 * StatusManager editing state, re-enables the buttons, refreshes badges and starts the banner
 * carousel, which onPause stops again. The navigating flag and setButtonsClickable together keep
 * rapid taps from starting two screens, and most navigation listeners start another activity and
 * then finish this one.
 */
package com.renvivel.ycf.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.torletro.uma.UmaIdentifier;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.beautycircle.BeautyCircleStatus;
import com.renvivel.ycf.clflurry.UInstallTrackEvent;
import com.renvivel.ycf.clflurry.YCF_LauncherEvent;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.database.ads.AdUnitInfo;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.AdUnitsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetAdUnitsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetGroupsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GroupsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.StatusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.sku.SkuManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.moreview.FunStickerDownloadHelper;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.setting.PhotoQuality;
import com.renvivel.ycf.utility.ApiLog;
import com.renvivel.ycf.utility.GlInfo;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.utility.PackageUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.renvivel.ycf.widgetpool.common.LauncherBannerCarousel;
import com.renvivel.ycf.widgetpool.common.TilePager;
import com.renvivel.ycf.widgetpool.panel.preset.BestFacePresets;
import com.renvivel.ycf.widgetpool.toolbar.BottomToolBar;
import com.pf.common.android.DeveloperMode;
import com.pf.common.android.WeakActivityCallbacks;
import com.pf.common.debug.LogTime;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewBatch;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class LauncherActivity extends BaseActivity implements NetworkManager.ResetListener {

    /**
     * Created once when the class loads, so every LauncherActivity instance shares it. It is the
     * session id passed to StatusManager when image ids and the current image are reset, in
     * onResume and in photoFunClickListener.
     */
    public static final UUID sessionId = UUID.randomUUID();
    /**
     * True while a navigation is under way. setButtonsClickable sets it to the inverse of its
     * argument, and launchLiveCam and the makeup and circle listeners also set it directly. The
     * click listeners return early only when it is true and the tapped view still reports itself
     * clickable.
     */
    private boolean navigating;
    private Handler handler;
    private View functionPanel;
    private View functionPanelBackground;
    private View logoPanel;
    private View defaultBannerContainer;
    private LinearLayout viewIndicator;
    private RelativeLayout nativeAdContainer;
    private View logoView;
    private View bottomView;
    private View extraButton;
    private View recommendButton;
    private View settingButton;
    private boolean slideEnabled;
    private LauncherBannerCarousel bannerWidget;
    private TilePager tilePager;

    private static void resetPageIndex(int activePageIndex) {
    }

    private void initDefaultBanner(final ImageView defaultBanner, ImageView defaultBannerBg) {
    }

    /**
     * Reads the shared NewBadgeState. The result decides whether funCamNewBadgeView is shown, both
     * at start-up and on every network reset.
     */
    private static boolean isFunStickerNew() {
        return NetworkManager.getInstance().getNewBadgeState().isItemNew(NewBadgeState.BadgeItemType.FunSticker16To9);
    }

    public ImageView defaultBanner;
    public ImageView defaultBannerBg;
    /**
     * Opens ExpertSettingActivity only when DeveloperMode reports developer mode; otherwise a tap
     * does nothing. initEasterEgg attaches it to logoView and releaseResources detaches it.
     */
    protected View.OnClickListener expertSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(DeveloperMode.isDeveloperMode()) {
                Intent intent = new Intent(LauncherActivity.this, ExpertSettingActivity.class);
                LauncherActivity.this.startActivity(intent);
            }
        }
    };
    /**
     * Cancelled with interruption allowed in releaseResources, but only when it is non-null.
     */
    private AsyncTask<?, ?, ?> backgroundTask;

    /**
     * Built once in initStateListener. onResume registers it with the BeautyCircleStatus singleton
     * and onPause removes it, so the singleton holds it only while the screen is in the
     * foreground.
     */
    private BeautyCircleStatus.StatusListener stateListener;

    /**
     * Builds the carousel around the banner image and its description container. onResume and
     * onPause call start and stop on bannerWidget without a null check, so this must run in
     * onCreate before them.
     */
    private void initBanner(){
        ImageView bannerImageView = (ImageView) findViewById(R.id.bannerImageView);
        View bannerDescriptionContainer = findViewById(R.id.bannerDescriptionContainer);
        bannerWidget = new LauncherBannerCarousel(this, bannerImageView, bannerDescriptionContainer);
    }

    private void initStateListener(){
        stateListener = new BeautyCircleStatus.StatusListener() {
            @Override
            public void onStatus(int status) {
            }
        };
    }

    private void initEasterEgg(){
        View view = findViewById(R.id.launcherButterfly);
        // Three taps within 600 ms show the build info and copy it to the clipboard.
        view.setOnTouchListener(new View.OnTouchListener() {
            // Counts ACTION_DOWN events inside the current tap window; it goes back to 0 when the
            // window closes.
            private int tapCount;
            // True from the first down until the delayed runnable closes the window 600 ms later.
            private boolean tapWindowActive;
            // Kept so a new trigger can cancel the toast still on screen instead of queueing
            // another one.
            private Toast toast;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        // Only the first down opens the window and schedules its reset; later
                        // downs inside the window just increment. Example: downs at 0, 200 and 400
                        // ms give counts 1, 2 and 3, and the third shows the info.
                        if(!tapWindowActive){
                            tapWindowActive = true;
                            tapCount = 0;
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tapWindowActive = false;
                                    tapCount = 0;
                                }
                            }, 600);
                        }
                        ++tapCount;
                        break;
                }
                // This check runs for every event type, not only downs. Once the count reaches 3,
                // each further move or up event before the window closes shows the toast again and
                // rewrites the clipboard.
                if(tapCount >= 3){
                    String versionInfo = "Ver: " + BuildInfo.getBuildNumber();
                    {
                        // Appends which server mode NetworkManager reports, so the copied text
                        // tells test and production builds apart.
                        versionInfo += NetworkManager.isConsultationOrTestMode() ? "(Test Server)" : "(Prod. Server)";
                    }
                    versionInfo += ", UmaID:\n" + UmaIdentifier.getId(LauncherActivity.this.getApplicationContext());

                    // Cancels the previous toast so repeated triggers replace it on screen rather
                    // than stacking up.
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }

                    toast = Toast.makeText(getApplicationContext(), versionInfo, Toast.LENGTH_LONG);
                    toast.show();

                    // Copies the same text as the toast, as plain text with a null label.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData versionInfoCLip = ClipData.newPlainText(null, versionInfo);
                    clipboard.setPrimaryClip(versionInfoCLip);
                }
                // Returning true consumes every touch event, which keeps this view receiving the
                // rest of the gesture.
                return true;
            }
        });
        // Kept as a field so releaseResources can clear its click listener.
        logoView = findViewById(R.id.launcherCLLogo);
        logoView.setOnClickListener(expertSettingClickListener);
    }

    /**
     * Registers the activity itself as a reset listener, with a null check on the singleton. It is
     * paired with unregisterNetworkListener, which releaseResources calls.
     */
    private void registerNetworkListener() {
        NetworkManager networkManager = NetworkManager.getInstance();

        if (networkManager != null) {
            networkManager.addResetListener(this);
        }
    }

    /**
     * Only turns the extras and notice icons visible when an item is new; it never hides them.
     * Hiding is left to updateNewBadges, which onResume calls.
     */
    @Override
    public void onReset() {
        if (MoreViewUtils.hasNewBadge(NewBadgeState.BadgeItemType.ExtrasItem)) {
            MoreViewUtils.showNewBadgeView(this,
                    findViewById(R.id.launcherExtraNewIcon), NewBadgeState.BadgeItemType.ExtrasItem);
        }
        if (MoreViewUtils.hasNewBadge(NewBadgeState.BadgeItemType.NoticeItem)) {
            MoreViewUtils.showNewBadgeView(this,
                    findViewById(R.id.launcherNoticeNewIcon), NewBadgeState.BadgeItemType.NoticeItem);
        }
    }

    /**
     * The listener is invoked once right away, so the badge shows the current state before any
     * network reset happens. It is then registered with the singleton, and the
     * WeakActivityCallbacks onDestroy hook removes it again, so the manager does not keep calling
     * into a destroyed activity.
     */
    private void initFunCamBadge() {
        NetworkManager.ResetListener resetListener = new NetworkManager.ResetListener() {
            @Override
            public void onReset() {
                findViewById(R.id.funCamNewBadgeView).setVisibility(isFunStickerNew() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        resetListener.onReset();
        final NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.addResetListener(resetListener);

        new WeakActivityCallbacks(this) {
            @Override
            protected void onDestroy() {
                networkManager.removeResetListener(resetListener);
            }
        };
    }

    /**
     * The indicator's tag holds the selected page index as an Integer and starts at 0.
     * onPageSelected reads it to find the dot to deselect. The first dot is marked selected only
     * if the layout has one.
     */
    private void initIndicator() {
        viewIndicator.setTag(0);
        final View firstGuaranteedChild = viewIndicator.getChildAt(0);
        if (firstGuaranteedChild != null) {
            firstGuaranteedChild.setSelected(true);
        }
    }

    /**
     * Creates a main-looper handler that adds no message handling of its own. releaseResources
     * sets the field back to null.
     */
    private Handler initHandler() {
        return new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Wires the four tile buttons, then restarts the camera tile animation and sets up its new
     * badge.
     */
    private void bindButtons() {
        findViewById(R.id.funCamButton).setOnClickListener(funCamClickListener);
        findViewById(R.id.photoFunButton).setOnClickListener(photoFunClickListener);
        findViewById(R.id.makeupButton).setOnClickListener(makeupClickListener);
        findViewById(R.id.beautyCircleButton).setOnClickListener(beautyCircleClickListener);


        startFunCamAnimation();
        initFunCamBadge();
    }

    /**
     * Guards on navigating so a second tap while leaving is ignored. On a device without camera
     * support it shows a toast and clears navigating, so the user can still tap other tiles.
     * Otherwise it disables all buttons, records the launcher tile as the camera source, opens the
     * camera with clear-top and finishes.
     */
    private void launchLiveCam() {
        if (navigating) {
            return;
        }
        navigating = true;
        if (!CameraUtils.isCameraSupported()) {
            Globals.showToast(getString(R.string.Message_Dialog_Unsupport_Device));
            navigating = false;
            return;
        }
        setButtonsClickable(false);
        Globals.getInstance().onBetaChanged(false);
        YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.LAUNCHER_TILE);
        Intent intent = new Intent();
        com.renvivel.ycf.Intents.openFunCamClearTop(this, intent);
        finish();
    }

    /*************************************************** Release resources ****************************************************/

    private void releaseResources() {
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
        }

        if (handler != null) {
            handler.removeCallbacks(getMainLooper().getThread());
            handler = null;
        }

        if (tiles != null) {
            // Each tile is released before the list is cleared, so no tile is dropped while still
            // holding its resources.
            for (TilePager.TileItem tile : tiles) {
                tile.release();
            }
            tiles.clear();
        }

        if (tilePager != null) {
            tilePager.clearTiles();
        }

        if (tilePager != null) {
            tilePager.addPageChangeListener(pageChangeListener);
        }

        unregisterNetworkListener();
        // Clears the global current activity only if it still points here, so a newer activity
        // that has already registered itself is left in place.
        if (Globals.getInstance().getCurrentActivity() == this) {
            Globals.getInstance().setCurrentActivity(null);
        }
        if (logoView != null) {
            logoView.setOnClickListener(null);
        }
        if (bottomView != null) {
            bottomView.setOnClickListener(null);
        }
    }

    /*************************************************** Override Activity callbacks ****************************************************/

    ArrayList<TilePager.TileItem> tiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Pending global runnables and the timing log are reset before super.onCreate. The steps
        // after this each log their elapsed time with LogTime.logStep.
        Globals.runPendingRunnables();
        LogTime.reset();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        Globals.getInstance().setCurrentActivity(this);
        LogTime.logStep("setLauncherActivity");

        functionPanel = findViewById(R.id.launcherFunctionPanel);
        functionPanelBackground = findViewById(R.id.launcherFunctionPanelBackground);
        logoPanel = findViewById(R.id.launcherLogoPanel);
        tilePager = (TilePager) findViewById(R.id.tilePager);
        defaultBannerContainer = findViewById(R.id.default_banner_container);
        nativeAdContainer = (RelativeLayout) findViewById(R.id.launcher_native_ad_container);
        defaultBanner = (ImageView) findViewById(R.id.default_banner);
        defaultBannerBg = (ImageView) findViewById(R.id.default_banner_bg);
        initDefaultBanner(defaultBanner, defaultBannerBg);
        extraButton = findViewById(R.id.launcherExtra);
        recommendButton = findViewById(R.id.launcherRecommendBtn);
        settingButton = findViewById(R.id.settingButton);
        viewIndicator = (LinearLayout) findViewById(R.id.launcherViewIndicator);
        extraButton.setOnClickListener(extrasClickListener);
        recommendButton.setOnClickListener(recommendationClickListener);
        settingButton.setOnClickListener(settingClickListener);

        // For one store name, hides the recommendation, makeup and circle buttons. Their listeners
        // are still bound, but hidden views cannot be tapped.
        initHuaweiLayout();

        Log.v("LauncherActivity", "initNetworkManager");
        // Called without using the result, so the singleton is created here before any listener or
        // task uses it.
        NetworkManager.getInstance();
        // Google Play Services is checked only when push is enabled and the alternate push
        // provider is not in use. A missing service is only logged; start-up goes on.
        if (Globals.pushEnabled) {
            if (Globals.isBaiduPush) {
                // no need to check
            } else {
                if (!NetworkManager.checkGooglePlayServices(this)) {
                    Log.i("LauncherActivity", "No Google Play Services.");
                }
            }
        } else {
            // no need to check
        }
        LogTime.logStep("initNetworkManager");

        // bindButtons runs before the page-change listener is added, and initIndicator sets the
        // indicator tag first, so the first page selection can deselect dot 0.
        bindButtons();
        initBanner();
        initIndicator();
        tilePager.addPageChangeListener(pageChangeListener);
        initStateListener();
        LogTime.logStep("initBcTile");

        registerNetworkListener();
        initEasterEgg();
        LogTime.logStep("initEasterEgg");

        // The status and recommendation requests are enqueued without waiting. Their results
        // arrive later through the callbacks defined below.
        requestBeautyTipStatus();
        requestRecommendation();

        initAppStatus();
        LogTime.logStep("resetAppStatus");

        requestTemplates();
        handler = initHandler();
    }

    /**
     * Sends the event and calls launchLiveCam, then clears a visible fun sticker badge in both the
     * view and NewBadgeState. This happens even when launchLiveCam returned early, for example on
     * an unsupported camera.
     */
    private final View.OnClickListener funCamClickListener = v -> {
        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.FUN_CAM).send();
        launchLiveCam();
        final View newBadgeView = findViewById(R.id.funCamNewBadgeView);
        if (newBadgeView.getVisibility() == View.VISIBLE) {
            newBadgeView.setVisibility(View.INVISIBLE);
            NetworkManager.getInstance().getNewBadgeState().clearItemBadge(NewBadgeState.BadgeItemType.FunSticker16To9);
        }
    };

    private final View.OnClickListener photoFunClickListener = v -> {

        // The event is sent before the navigating guard, so a tap that the guard ignores is still
        // logged.
        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.PHOTO_FUN).send();

        if (navigating && v.isClickable()) {
            return;
        }
        setButtonsClickable(false);

        // Clears the selected id and the session's image ids, so the picker starts with no
        // selection.
        StatusManager.getInstance().setSelectedId(-1L);
        StatusManager.getInstance().setImageIds(null, sessionId);
        Globals.getInstance().onBetaChanged(false);
        // The picker gets the edit view as its target state and PHOTO_EDIT as the bottom toolbar
        // mode, both carried in the intent.
        final LibraryPickerActivity.State launchState = new LibraryPickerActivity.State(ViewName.editView);
        final Intent intent = new Intent(LauncherActivity.this, LibraryPickerActivity.class);
        intent.putExtra("LibraryPickerActivity_STATE", launchState);
        BottomToolBar.BottomMode.PHOTO_EDIT.applyToIntent(intent);
        startActivity(intent);
        finish();
    };

    private final View.OnClickListener makeupClickListener = v -> {

        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.YMK).send();

        if (navigating && v.isClickable()) {
            return;
        }

        // If the companion package is enabled, a deep link opens it; otherwise its store page
        // opens with a referrer tag for this tile. This activity is not finished, so the buttons
        // stay disabled until onResume re-enables them.
        if ( PackageUtils.isPackageEnabled("com.torletro.youcammakeup") == true ) { // YMK install
            Uri uri = Uri.parse("ymk://action_trymakeupcamlooks/?Guid=thumb_live_1");
            Intents.openUri(this, uri, "","");
        }
        else { // not install, go to Play Store
            MarketUtils.openInPlayStoreWithReferrer(this, "com.torletro.youcammakeup", "launcher_ymk_tile");
        }
        navigating = true;
        setButtonsClickable(false);
    };

    private final View.OnClickListener beautyCircleClickListener = v -> {

        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.YMK_BC).send();

        if (navigating && v.isClickable()) {
            return;
        }

        // Same flow as the makeup tile but with a different deep link and referrer tag. The
        // activity is likewise kept alive and waits for onResume to re-enable the buttons.
        if ( PackageUtils.isPackageEnabled("com.torletro.youcammakeup") == true ) { // YMK install
            Uri uri = Uri.parse("ymkbc://discover");
            Intents.openUri(this, uri, "","");
        }
        else { // not install, go to Play Store
            MarketUtils.openInPlayStoreWithReferrer(this, "com.torletro.youcammakeup", "launcher_bc_tile");
        }
        navigating = true;
        setButtonsClickable(false);
    };

    /**
     * Marks the shared StatusManager as being on the launcher, with no panel open, and enables it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        StatusManager.getInstance().setTag(ViewName.launcher);
        StatusManager.getInstance().setCurrentPanel(StatusManager.Panel.PANEL_NONE);
        StatusManager.getInstance().setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resources are released after the framework's own destroy handling.
        releaseResources();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Under memory pressure this does the same teardown as onDestroy, even though the activity
        // stays alive.
        releaseResources();
    }

    @Override
    protected void onPause() {
        // Stops the carousel started at the end of onResume and removes the status listener, so
        // neither one runs while the screen is hidden.
        bannerWidget.stop();
        Globals.getInstance().setCurrentViewName(ViewName.launcher);
        BeautyCircleStatus.getInstance().removeListener(stateListener);
        Globals.printDebugMemInfo();

        super.onPause();
    }

    @Override
    public void onResume() {
        LogTime.reset();
        super.onResume();

        LogTime.logStep("Enter");

        System.currentTimeMillis();

        tilePager.refreshPressState();
        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.SHOW).send();
        LogTime.logStep("processAds");

        Globals.incrementFeatureLaunchCount();
        LogTime.logStep("getYMKInstallTrackStatus");

        resetPageIndex(0);
        LogTime.logStep("YCPClicksInstantBeautifyProductInfoEvent");

        // An empty string means no install tracking has started. The result is used with isEmpty
        // without a null check, so the helper must never return null.
        final String status = PreferenceHelper.getUInstallTrackStatus();

        if (!status.isEmpty()) {
            // Runs a small state machine. Tile_Clicked moves to Installed once the package is
            // enabled, and Installed moves to Uninstalled once it is gone. Each move is saved and
            // sent as an event, and any other status is left unchanged. The status is matched
            // against the enum names ignoring case.
            if (status.equalsIgnoreCase(UInstallTrackEvent.STATUS.UInstallTrack_Tile_Clicked.toString())) {

                if (PackageUtils.isPackageEnabled("com.torletro.U") == true ) { // U is installed
                    PreferenceHelper.setUInstallTrackStatus(UInstallTrackEvent.STATUS.UInstallTrack_Installed);
                    new UInstallTrackEvent(UInstallTrackEvent.STATUS.UInstallTrack_Installed).send();
                }
            }
            else if (status.equalsIgnoreCase(UInstallTrackEvent.STATUS.UInstallTrack_Installed.toString())) { // U status is installed

                boolean bInstalled = PackageUtils.isPackageEnabled("com.torletro.U");

                if (bInstalled == false) {
                    PreferenceHelper.setUInstallTrackStatus(UInstallTrackEvent.STATUS.UInstallTrack_Uninstalled);
                    new UInstallTrackEvent(UInstallTrackEvent.STATUS.UInstallTrack_Uninstalled).send();
                }
            }
        }

        LogTime.logStep("getUInstallTrackStatus");

        Globals.getInstance().setCurrentViewName(null);
        Globals.saveBeautyCircleResumeActivity("");
        // Re-enables every button and resets navigating, so returning here after an external app
        // opened, as the makeup and circle tiles do, restores taps.
        setButtonsClickable(true);
        updateNewBadges();
        LogTime.logStep("updateNewBadge");

        // Drops the source buffer of the image that was being edited. The edit states are then
        // cleared and the current image is reset to -1 under sessionId.
        long imageId = StatusManager.getInstance().getCurrentImageId();
        ViewEngine.getInstance().clearSourceBuffer(imageId);
        LogTime.logStep("clearSourceBuffer");

        StatusManager.getInstance().clearEditStates();
        StatusManager.getInstance().setCurrentImageId(-1L, sessionId);
        StatusManager.getInstance().setImageIds(null, sessionId);

        // The listener is registered before the request is sent, so the reply has somewhere to
        // land.
        BeautyCircleStatus.getInstance().setListener(stateListener);
        BeautyCircleStatus.getInstance().requestStatus();
        LogTime.logStep("queryBeautyCircleStatus");

        Globals.printDebugMemInfo();
        LogTime.logStep("printDebugMeminfo");

        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.BANNER_SHOW).send();
        // The carousel starts last; onPause stops it.
        bannerWidget.start();
    }

    private void unregisterNetworkListener() {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager != null) {
            networkManager.removeResetListener(this);
        }
    }

    /*************************************************** Utility ****************************************************/

    private static void requestTemplates() {
        FutureUtils.addCallback(FunStickerDownloadHelper.create(NetworkManager.getInstance()).listStickers(),
                new AbstractFutureCallback<List<FunSticker>>() {
            @Override
            public void onSuccess(List<FunSticker> result) {
                Log.d("LauncherActivity", "requestTemplates size=" + result.size());
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("LauncherActivity","requestTemplates", t);
            }
        });
    }

    /**
     * Skipped entirely for the same store that initHuaweiLayout hides the button for. Otherwise
     * the flag is cleared first and set back to true only when ad unit content arrives. The work
     * takes two steps: fetch the group ids, then fetch their ad units.
     */
    private void requestRecommendation() {
        if (Globals.getInstance().getStoreName() == Globals.STORE_NAME.Huawei) {
            return;
        }

        PreferenceHelper.putBoolean("SHOW_RECOMMENDATION", false);
        final NetworkManager networkManager = NetworkManager.getInstance();
        String[] groups = new String[]{RecommendationActivity.Groups.Recommendation.toString(),
                RecommendationActivity.Groups.TorleTro.toString()};
        networkManager.enqueueTask(new GetGroupsTask(new GetGroupsTask.Callback() {
            @Override
            public void onCancel(Void aVoid) {
                Log.d("LauncherActivity", "[requestRecommendation] GetAdUnitListTask cancel");
            }

            @Override
            public void onResult(GroupsResponse result) {
                ApiLog.logEnd("GetADUnitListTask");
                ApiLog.logResponse("GetADUnitListTask", result.getJsonObject());
                List<AdUnitInfo> groups = result.getGroups();
                List<String> groupIds = new LinkedList<>();
                for (AdUnitInfo group : groups) {
                    groupIds.add(group.getAdUnitId());
                }
                // When no groups come back, the second request is not sent, so SHOW_RECOMMENDATION
                // stays false.
                if (!groupIds.isEmpty()) {
                    networkManager.enqueueTask(new GetAdUnitsTask(adContentListener, groupIds));
                }
            }

            @Override
            public void onError(TaskFailure task) {
                if (task != null) {
                    Log.e("LauncherActivity", "GetAdUnitListTask", TaskFailure.toRuntimeException(task));
                }
            }
        }, groups));
    }

    /**
     * Receives the ad unit content for the group ids collected above. Only a successful result
     * sets SHOW_RECOMMENDATION to true; a cancel or error leaves it false.
     */
    private final GetAdUnitsTask.Callback adContentListener = new GetAdUnitsTask.Callback() {
        @Override
        public void onCancel(Void aVoid) {
            Log.d("LauncherActivity", "[requestRecommendation] GetAdUnitContentTask cancel");
        }

        @Override
        public void onResult(AdUnitsResponse result) {
            ApiLog.logResponse("GetADUnitContentTask", result.getJsonObject());
            PreferenceHelper.putBoolean("SHOW_RECOMMENDATION", true);
        }

        @Override
        public void onError(TaskFailure task) {
            if (task != null) {
                Log.e("LauncherActivity", "[requestRecommendation] GetAdUnitContentTask", TaskFailure.toRuntimeException(task));
            }
        }

    };

    /**
     * On success the reply first updates the shared NewBadgeState and is then handed to
     * SkuManager. On error, SkuManager receives null instead.
     */
    private void requestBeautyTipStatus() {
        final NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.enqueueTask(new GetStatusTask(new GetStatusTask.GetStatusCallback() {
            @Override
            public void onCancel(Void aVoid) {
                Log.v("LauncherActivity", "RetrieveBeautyTipStatusResponse cancel");
            }

            @Override
            public void onResult(StatusResponse result) {
                Log.d("LauncherActivity", "RetrieveBeautyTipStatusResponse complete");
                networkManager.getNewBadgeState().updateFromStatus(result);
                storeBeautyTipStatus(result);
            }

            @Override
            public void onError(TaskFailure task) {
                Log.i("LauncherActivity", "RetrieveBeautyTipStatusResponse error");
                storeBeautyTipStatus(null);
            }
        }));
    }

    /**
     * A null status stands for a failed request; SkuManager.updateStatus receives it either way.
     */
    private static void storeBeautyTipStatus(StatusResponse status) {
        SkuManager.getInstance().updateStatus(status);
    }

    /*************************************************** Layout ****************************************************/

    private void initAppStatus() {
        // The maximum texture size is stored only while the preference still holds its default of
        // 0, so it is written once and kept afterwards.
        if (PreferenceHelper.getInt("TEXTURE_MAX_SIZE", 0) == 0) {
            PreferenceHelper.putInt("TEXTURE_MAX_SIZE", GlInfo.maxTextureSize);
        }
        // Stores the GL version as eight hex digits. For example, a glVersion of 196608 is stored
        // as 0x00030000.
        PreferenceHelper.putString("INFO_GL_ES_VERSION", String.format("0x%08x", Integer.valueOf(GlInfo.glVersion)));
        Integer globalTotalMem = Globals.getInstance().getMemoryTotalKb();
        if (globalTotalMem != null) {
            PreferenceHelper.putInt("INFO_TOTAL_RAM", globalTotalMem);
        }

        BestFacePresets.getInstance().parseBestFacePreset(null, null);
        StatusManager.getInstance().onReset();


        // When the last large-photo attempt failed, photo quality is set to High, the failure is
        // recorded once, and the flag is cleared so this runs only once per failure.
        if (PreferenceHelper.isApplyLargePhotoFailed()) {
            PreferenceHelper.putString("PHOTO_QUALITY", PhotoQuality.High.toString());
            PreferenceHelper.markApplyLargePhotoFailedOnce();
            PreferenceHelper.clearApplyLargePhotoFailed();
        }

        // When eye-blink detection failed, its three camera settings are turned off and the flag
        // is cleared.
        if (PreferenceHelper.isApplyEyeBlinkFailed()) {
            PreferenceHelper.putBoolean("CAMERA_SETTING_EYE_BLINKING_V2", false);
            PreferenceHelper.putBoolean("KEY_EYE_BLINK_FRONT_SINGLE_V2", false);
            PreferenceHelper.putBoolean("KEY_EYE_BLINK_FRONT_MULTIPLE_V2", false);
            PreferenceHelper.clearApplyEyeBlinkFailed();
        }

        // Release all texture resources when entering launcher activity.
        ViewEngine.getInstance().releaseTextures();

        // Move font files out of their subdirectories into the fonts directory of the external files dir.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Returns early when external storage is unavailable. listFiles returning null,
                // when the fonts path is missing or is not a directory, ends the task the same
                // way.
                if (Globals.getInstance().getExternalFilesDir(null) == null) {
                    return null;
                }

                final String fonts = Globals.getInstance().getExternalFilesDir(null).
                        getAbsolutePath() + Globals.fileSeparator + "fonts";
                final File list[] = new File(fonts).listFiles();
                if (list == null) {
                    return null;
                }

                for (final File fontDir : list) {
                    if (fontDir.isDirectory()) {
                        final String from = fontDir + Globals.fileSeparator + fontDir.getName() + ".ttf";
                        final String to = fonts + Globals.fileSeparator + fontDir.getName() + ".ttf";
                        if (new File(from).renameTo(new File(to))) {
                            // File.delete only removes an empty directory, so a folder that still
                            // holds other files stays in place.
                            fontDir.delete();
                            Log.d("LauncherActivity", "Move font success: " + fontDir.getName());
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The single place that keeps navigating and button clickability in step; navigating is always
     * the inverse of clickable. tilePager is used without a null check, so this must only run
     * after onCreate has looked it up.
     */
    private void setButtonsClickable(boolean clickable) {
        navigating = !clickable;
        tilePager.setButtonsClickable(clickable);
        if (extraButton != null) {
            extraButton.setClickable(clickable);
        }
        if (recommendButton != null) {
            recommendButton.setClickable(clickable);
        }
        if (settingButton != null) {
            settingButton.setClickable(clickable);
        }
    }

    private void initHuaweiLayout() {
        if (Globals.getInstance().getStoreName() == Globals.STORE_NAME.Huawei) {
            ViewBatch.fromActivity(
                    this,
                    R.id.launcherRecommendBtn,
                    R.id.makeupButton,
                    R.id.beautyCircleButton
            ).hide();
        }
    }

    /**
     * Posts the change to the main thread instead of applying it now, so it takes effect after the
     * current work. A null view is ignored.
     */
    private void setVisibilityDeferred(final View view, final int visibility) {
        if (view != null) {
            Globals.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Unlike onReset, this sets each icon either visible or invisible, so a badge cleared
     * elsewhere disappears on resume.
     */
    private void updateNewBadges() {
        final NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager != null) {
            final NewBadgeState newBadgeState = networkManager.getNewBadgeState();

            if (newBadgeState.isItemNew(NewBadgeState.BadgeItemType.ExtrasItem)) {
                setVisibilityDeferred(findViewById(R.id.launcherExtraNewIcon), View.VISIBLE);
            } else {
                setVisibilityDeferred(findViewById(R.id.launcherExtraNewIcon), View.INVISIBLE);
            }

            if (newBadgeState.isItemNew(NewBadgeState.BadgeItemType.NoticeItem)) {
                setVisibilityDeferred(findViewById(R.id.launcherNoticeNewIcon), View.VISIBLE);
            } else {
                setVisibilityDeferred(findViewById(R.id.launcherNoticeNewIcon), View.INVISIBLE);
            }
        }
    }

    /**
     * Stops the animation before starting it, so the camera tile animation restarts from its first
     * frame. The view's drawable must be an AnimationDrawable, or the cast fails.
     */
    private void startFunCamAnimation() {
        final ImageView imageView = (ImageView) findViewById(R.id.funCamAnimatedImageView);
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.stop();
        animationDrawable.start();
    }

    /*************************************************** Listener ****************************************************/

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Skips a page index that is already selected.
        @Override
        public void onPageSelected(int position) {
            // slideEnabled becomes true on any page selection, repeated ones included, and
            // settingClickListener passes it to SettingActivity as the Slide extra.
            slideEnabled = true;
            // Positions with no matching indicator dot are ignored and leave the tag unchanged.
            // Example: with tag 0 and position 2, dot 0 is deselected, dot 2 is selected and the
            // tag becomes 2.
            if (position < viewIndicator.getChildCount()) {
                Integer currentPage = (Integer) viewIndicator.getTag();
                if (currentPage != null) {
                    if (currentPage == position) {
                        return;
                    }
                    View lastChild = viewIndicator.getChildAt(currentPage);
                    if (lastChild != null) {
                        lastChild.setSelected(false);
                    }
                }
                View currentChild = viewIndicator.getChildAt(position);
                if (currentChild != null) {
                    currentChild.setSelected(true);
                }
                viewIndicator.setTag(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Opens ExtrasActivity, finishes this activity and slides the new screen in from the bottom.
     * Buttons are disabled first, so a second tap cannot start it twice.
     */
    private final View.OnClickListener extrasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (navigating && v.isClickable()) {
                return;
            }
            setButtonsClickable(false);
            Globals.getInstance().onBetaChanged(false);
            final Intent intent = new Intent(LauncherActivity.this, ExtrasActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    /**
     * Passes the launcher as the previous screen, along with a title and the Recommendation group,
     * then finishes with the same slide transition.
     */
    private final View.OnClickListener recommendationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (navigating && v.isClickable()) {
                return;
            }
            setButtonsClickable(false);
            final Intent intent = new Intent(LauncherActivity.this, RecommendationActivity.class);
            intent.putExtra("BaseActivity_PREVIOUS_ACTIVITY", ViewName.launcher);
            intent.putExtra("title", getString(R.string.more_recommendation));
            RecommendationActivity.Groups.Recommendation.addToIntent(intent);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    private final View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The setting event is sent before the guard, so ignored taps are logged too.
            new YCF_LauncherEvent(YCF_LauncherEvent.Operation.SETTING).send();

            if (navigating && v.isClickable()) {
                return;
            }
            setButtonsClickable(false);
            final Intent setting = new Intent(LauncherActivity.this, SettingActivity.class);
            // Tells SettingActivity whether any pager page has been selected since this activity
            // was created.
            setting.putExtra("Slide", slideEnabled);
            startActivity(setting);
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

}
