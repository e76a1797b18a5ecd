/*
 * Hosts the live camera screen. A FunCamCtrl drives the GL camera view and receives lifecycle, key
 * and saved-state calls from this activity, but it is created only when camera permission is
 * already granted in onCreate. Without permission, onResume shows a dialog that starts a runtime
 * permission request and finishes; on success the request relaunches this activity with the
 * original intent. With permission, onResume may first launch a GPU benchmark and resumes the
 * controller only after that returns. The activity also sends startup ID reports, runs a GDPR and
 * permission-dialog flow before a pending action, and on back may show an ad dialog instead of
 * closing.
 */
package com.renvivel.ycf.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.StateListener;
import com.renvivel.rulenotification.NotificationRuleManager;
import com.renvivel.utility.RemoteConfigHelper;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.cache.CacheManager;
import com.renvivel.ycf.clflurry.IdTableEvent;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.consultation.ConsultationModeUnit;
import com.renvivel.ycf.funcam.FunCamCtrl;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.gpuimage.camera.GPUImageCameraView;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.monitor.PerformanceMonitor;
import com.renvivel.ycf.utility.IntentActionCallback;
import com.renvivel.ycf.utility.RuntimePermissions;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.utility.ad.AdConfigFactory;
import com.renvivel.ycf.utility.ad.AdViewHolder;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;
import app.dialogs.AdDialog;
import app.dialogs.AlertDialog;
import ui.utility.GdprManager;
import ui.utility.callback.BackupConfirmFlow;

public final class FunCamActivity extends ExceptionHandlerActivity
{
    private FunCamCtrl funCamCtrl;
    private GPUImageCameraView cameraView;
    /**
     * Starts as an already disposed instance, so onDestroy can check it even if no subscription
     * was made.
     */
    private Disposable adDisposable = io.reactivex.disposables.Disposables.disposed();
    /**
     * The same helper is passed to FunCamCtrl and is also used by runAfterPermission.
     */
    private final BackupConfirmFlow permissionHelper = new BackupConfirmFlow();
    /**
     * Called by the controller when the camera closes; it disarms the guard armed in onCreate
     * before finishing.
     */
    private final FunCamCtrl.CameraCloseListener finishListener = new FunCamCtrl.CameraCloseListener()
    {
        @Override
        public void onClose()
        {
            disarmGuard();
            finish();
        }
    };
    /**
     * Set once in onCreate. funCamCtrl exists only when this is true, and onStart, onStop,
     * onPause, onResume and onDestroy check this flag before touching it.
     */
    private boolean cameraPermissionGranted;
    /**
     * Set when the benchmark activity returns, so onResume does not launch it again.
     */
    private boolean benchmarkDone;
    /**
     * Supplied through setPendingAction and run after GDPR consent and the permission dialog flow.
     */
    private Runnable pendingAction;
    /**
     * Kept between back presses; showAdDialog replaces it with a fresh instance whenever one is
     * dismissed.
     */
    private AdDialog adDialog;

    private void showAdIfEligible() {
        // When the ad is eligible, the build is not China and no dialog exists yet, the dialog is
        // built at once. Otherwise an AdViewHolder is loaded, and the same three conditions are
        // checked again on the main thread once its ad is ready.
        if (isAdEligible() && !Globals.getInstance().getStoreName().isChinaBuild && adDialog == null) {
            adDialog = new AdDialog(this, R.style.PfAppAdPresetScreenTheme, AdConfigFactory.createBackKeyParams(), false);
        } else {
            new AdViewHolder(AdConfigFactory.createBackKeyParams()).setAdCallback(new AdConfigFactory.AdCallback() {
                @Override
                public void onReady() {
                    Globals.runOnMainThread(LifecycleGuards.guardRunnable(LifecycleGuards.activityCondition(FunCamActivity.this), new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdEligible()) {
                                return;
                            }

                            if (Globals.getInstance().getStoreName().isChinaBuild) {
                                return;
                            }

                            if (adDialog != null) {
                                return;
                            }

                            adDialog = new AdDialog(FunCamActivity.this, R.style.PfAppAdPresetScreenTheme, AdConfigFactory.createBackKeyParams(), false);
                        }
                    }));
                }
            });
        }
    }

    private static void reportStartupStats()
    {
        // Nothing is sent while the cached ID table has not expired.
        if (CacheManager.ycfIdTable.isExpired() == false) {
            return;
        }

        // China builds report the Baidu user and channel IDs; other builds report the push token
        // stored under FIREBASE.
        if (Globals.getInstance().getStoreName().isChinaBuild) {
            IdTableEvent.IdTableBuilder idTableBuilder = IdTableEvent.builder();
            idTableBuilder.setBaiduIds(
                    PreferenceHelper.getBaiduUserId(), PreferenceHelper.getBaiduChannelId());
            idTableBuilder.send();
        } else {
            final IdTableEvent.IdTableBuilder idTableBuilder = IdTableEvent.builder();
            idTableBuilder.setFcmId(PreferenceHelper.getPushNotificationTokenForKey("FIREBASE"));
            idTableBuilder.send();
        }
    }

    private boolean startBenchmarkIfNeeded()
    {
        // Returns true only when it actually launched the benchmark, which tells onResume to skip
        // resuming the controller this time.
        if (!PreferenceHelper.shouldRunGpuBenchmark() || benchmarkDone) {
            return false;
        }
        else {
            Intent intent = new Intent(this, FunCamBenchmarkActivity.class);
            // Request code 999 is matched in onActivityResult.
            startActivityForResult(intent, 999);
            return true;
        }
    }

    private void runAfterPermission(final Runnable runnable)
    {
        // The listener handles three outcomes. When the dialog is shown, the runnable runs. When
        // it is dismissed, finishAffinity is called if the lifecycle check passes. On error, the
        // camera is marked available and the runnable still runs.
        permissionHelper.start(this, new BipaDialogBridge(this, new StateListener()
        {
            @Override
            public void onShown()
            {
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onDismissed()
            {
                if (LifecycleFilter.forActivity(FunCamActivity.this).check()) {
                    finishAffinity();
                }
            }

            @Override
            public void onError()
            {
                funCamCtrl.setCameraAvailable(true);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v("FunCamActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 999:
                // The next onResume sees this flag and resumes the controller instead of
                // relaunching the benchmark.
                benchmarkDone = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The superclass receives null rather than the saved state, while the controller below
        // still gets savedInstanceState through restoreState.
        super.onCreate(null);
        Log.i("FunCamActivity", "Create");
        setContentView(R.layout.activity_fun_cam);

        ViewEngine.getInstance().setCurrentView(-7L);
        // The guard runnable only asks the controller to stop preview, and does nothing once the
        // controller has been cleared.
        armGuard(new Runnable()
        {
            @Override
            public void run()
            {
                if (funCamCtrl != null) {
                    funCamCtrl.requestStopPreview();
                }
            }
        });

        cameraView = (GPUImageCameraView) findViewById(R.id.cameraGLSurfaceView);
        // Checked once here; a later grant goes through the request started in onResume, which
        // relaunches the activity.
        cameraPermissionGranted = RuntimePermissions.hasPermissions(this, FunCamCtrl.getCameraPermissions());
        if (cameraPermissionGranted) {
            funCamCtrl = new FunCamCtrl(this, getWindow().getDecorView(), cameraView, finishListener, permissionHelper);
            funCamCtrl.create();
            // The controller receives the GL surface holder's callbacks until onDestroy removes
            // it.
            cameraView.getHolder().addCallback(funCamCtrl);
            funCamCtrl.restoreState(savedInstanceState);

            // Both consent outcomes, the intent callback and onContinue, call runAfterPermission
            // with whatever pendingAction holds at that time. Without the consent step, the flow
            // runs with no action.
            if (GdprManager.needsConsent()) {
                GdprManager.checkAndShow(this, IntentActionCallback.forActivityWithCallback(this, new Runnable() {
                    @Override
                    public void run() {
                        runAfterPermission(pendingAction);
                    }
                }), new GdprManager.ContinueCallback() {
                    @Override
                    public void onContinue() {
                        runAfterPermission(pendingAction);
                    }
                }, false);
            } else {
                runAfterPermission(null);
            }
        }

        reportStartupStats();

        ConsultationModeUnit.updatePreview(findViewById(R.id.consultation_mode_preview_text));

        // showAdIfEligible runs on each resume the stream emits; errors from the stream are
        // swallowed by the second consumer.
        adDisposable = observeResumed().subscribe(new Consumer<Activity>() {
            @Override
            public void accept(Activity activity) {
                showAdIfEligible();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Lifecycle errors are ignored.
            }
        });
        NotificationRuleManager.setAppLastUseStamp(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        Log.i("FunCamActivity", "Destroy");
        // The callback is removed before destroy, so later surface events no longer reach the
        // destroyed controller.
        if (cameraPermissionGranted) {
            cameraView.getHolder().removeCallback(funCamCtrl);
            funCamCtrl.destroy();
            funCamCtrl = null;
        }
        if (!adDisposable.isDisposed()) {
            adDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The controller gets the first chance at each key; the superclass sees only keys the
        // controller does not consume.
        final boolean eventHandled = funCamCtrl != null && funCamCtrl.onKeyDown(keyCode, event);
        return eventHandled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        final boolean consumedKey = funCamCtrl != null && funCamCtrl.onKeyUp(keyCode, event);
        return consumedKey || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.i("FunCamActivity", "OnNewIntent");
        // Stores the new intent so getIntent returns it, then refreshes the sticker panel.
        setIntent(intent);
        if (funCamCtrl != null) {
            funCamCtrl.refreshStickerPanel();
        }
    }

    @Override
    protected void onPause()
    {
        Log.i("FunCamActivity", "Pause");
        if (cameraPermissionGranted) {
            funCamCtrl.pause();
            // Photo-only mode clears the view name; otherwise the camera page name is recorded.
            Globals.getInstance().setCurrentViewName(funCamCtrl.isPhotoOnly() ? null : ViewName.funCamActivity);
        }
        // Ad timers pause here and resume in onResume.
        if (adDialog != null) adDialog.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("FunCamActivity", "onRestoreInstanceState");
        if (funCamCtrl != null) {
            funCamCtrl.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("FunCamActivity", "Resume");
        Globals.getInstance().setCurrentViewName(null);

        if (!cameraPermissionGranted) {
            // A copy of the launching intent, used as the success intent so the relaunch keeps its
            // extras.
            final Intent intent = new Intent(getIntent());
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.ask_camera_permission));
            builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    // Posted to the main thread and wrapped by guardRunnable with this activity's
                    // condition.
                    Globals.postToMainThread(LifecycleGuards.guardRunnable(LifecycleGuards.activityCondition(FunCamActivity.this), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final ArrayList<String> niceToHaveList = new ArrayList<>();
                            // Coarse location is optional and is requested only when the camera
                            // GPS setting is on; the camera permissions are mandatory.
                            if (PreferenceHelper.isCameraSettingGps()) {
                                niceToHaveList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                            final RuntimePermissions.PermissionRequest permissionRequest = RuntimePermissions.request(FunCamActivity.this);
                            permissionRequest.setHintString(getString(R.string.permission_camera_fail));
                            permissionRequest.setMustHaveList(FunCamCtrl.getCameraPermissions());
                            permissionRequest.setNiceToHaveList(niceToHaveList);
                            permissionRequest.setSuccessClass(FunCamActivity.class);
                            // Success relaunches this activity with the copied intent, and failure
                            // opens MyFunFiltersActivity. This instance finishes right after
                            // starting the request.
                            permissionRequest.setFailureClass(MyFunFiltersActivity.class);
                            permissionRequest.setSuccessIntent(intent);
                            permissionRequest.start();
                            finish();
                        }
                    }));
                }
            });
            // Not cancelable, so the back key and outside touches cannot close it; only the OK
            // button does.
            builder.show().setCancelable(false);
        } else {
            // When the benchmark is launched, the controller stays unresumed until a later
            // onResume.
            if (!startBenchmarkIfNeeded()) {
                funCamCtrl.resume();
            }
        }

        if (adDialog != null) adDialog.resumeTimers();

        // Defaults are set before the read, so performance_monitor_enable falls back to the XML
        // default or to false.
        RemoteConfigHelper.setDefaults(Globals.isDebugMode(), R.xml.remote_config_defaults);
        PerformanceMonitor.setEnabled(
                RemoteConfigHelper.getBoolean(Globals.isDebugMode(), R.xml.remote_config_defaults, "performance_monitor_enable", false)
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (funCamCtrl != null) {
            // Controller state is written before the superclass saves its own.
            funCamCtrl.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i("FunCamActivity", "Start");
        if (cameraPermissionGranted) {
            funCamCtrl.start();
        }
    }

    @Override
    protected void onStop()
    {
        Log.i("FunCamActivity", "Stop");
        if (cameraPermissionGranted) {
            funCamCtrl.stop();
        }
        super.onStop();
    }

    public void setPendingAction(Runnable runnable) {
        pendingAction = runnable;
    }

    private boolean isAdEligible() {
        // Any resolved ad type other than 20 counts as eligible.
        return AdViewHolder.resolveAdType(AdConfigFactory.createBackKeyParams().placementId) != 20;
    }

    private void showAdDialog() {
        if (adDialog == null) adDialog = new AdDialog(this, R.style.PfAppAdPresetScreenTheme, AdConfigFactory.createBackKeyParams(), false);
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The old dialog drops its listener, and a new instance is prepared for the next
                // back press.
                if (adDialog != null) adDialog.setOnDismissListener(null);
                adDialog = new AdDialog(FunCamActivity.this, R.style.PfAppAdPresetScreenTheme, AdConfigFactory.createBackKeyParams(), false);
            }
        });
        adDialog.show();
    }

    @Override
    public void handleBackPressed() {
        new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.BACK).send();
        // On eligible non-China builds with a connected network, any recording is stopped and the
        // ad dialog is shown, leaving the activity open; otherwise the activity finishes.
        if (isAdEligible()
                && !Globals.getInstance().getStoreName().isChinaBuild
                && NetworkManager.isNetworkConnected()) {
            if (funCamCtrl != null) funCamCtrl.stopVideoIfRecording();
            showAdDialog();
        } else {
            finish();
            super.handleBackPressed();
        }
    }

}
