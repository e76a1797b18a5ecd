/*
 * Hosts the camera screen by passing each lifecycle step (create, start, resume, pause, stop,
 * destroy) to a CameraCtrl and relaying key events, text commands and color-effect panel callbacks
 * to it. onResume checks camera and storage permissions. When they are missing it starts a
 * permission request and finishes; otherwise it resumes the controller and binds the on-screen
 * buttons, which onPause unbinds. An ExceptionGuard built with the activity installs an
 * uncaught-exception handler on the constructing thread. Its callback is cleared in finish, goBack
 * and onDestroy, and onDestroy also restores the earlier handler. A static atomic flag shared by
 * all instances can be read, set or compare-and-set from other code.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renvivel.utility.PermissionHelper;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.camera.CameraCtrl;
import com.renvivel.ycf.flurry.SavePhotoFromEvent;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GpuImageListener;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.ButtonBinder;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.panel.coloreffectpanel.ColorEffectPanel;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraActivity
extends BaseActivity
implements CameraCtrl.CameraCtrlListener,
GpuImageListener,
ColorEffectPanel.ColorEffectListener {
    /**
     * Generated once when the class is initialized, so every instance in the same process sees the
     * same value.
     */
    public static final UUID instanceId;
    /**
     * Shared by all instances. It is only read or changed through the three static accessors
     * below.
     */
    private static AtomicBoolean cameraFlag;
    /**
     * Read once in onCreate and passed to the CameraCtrl constructor, so a subclass must set it
     * before calling super.onCreate.
     */
    protected boolean camListMode = false;
    private ButtonBinder buttonBinder;
    CameraCtrl cameraCtrl;
    /**
     * A field initializer runs during construction, so the handler is already installed on the
     * constructing thread before onCreate runs.
     */
    private ExceptionGuard exceptionGuard = new ExceptionGuard(new CameraActivityGuardCallback(this));

    static {
        instanceId = UUID.randomUUID();
        cameraFlag = new AtomicBoolean(false);
    }

    @Override
    public void finish() {
        // Drops the guard's callback before finishing, so the installed handler no longer holds
        // this activity's callback.
        exceptionGuard.clear();
        super.finish();
    }

    @Override
    public boolean goBack() {
        exceptionGuard.clear();
        // NEW_TASK together with CLEAR_TASK starts the fun-cam activity as the root of a fresh
        // task and removes this task's activities. Returning true tells the caller that the back
        // action was handled.
        Intent intent = new Intent(getApplicationContext(), Globals.getFunCamActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * CameraCtrl asks to leave the camera (back key, back button): same as goBack.
     */
    @Override
    public void onExit() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the base class gets no saved state to
        // restore.
        super.onCreate(null);
        com.torletro.beautycircle.Globals.initialize();
        setContentView(R.layout.activity_camera_video);
        StatusManager.getInstance().setTag(ViewName.cameraView);
        // camListMode must already hold its final value here, because the controller takes it at
        // construction.
        cameraCtrl = new CameraCtrl(this, getWindow().getDecorView(), this, camListMode);
        Intent intent = getIntent();
        if (intent != null) {
            // pageSource is static on CameraCtrl, so this overwrites it for every controller. A
            // missing extra sets it to null. It is assigned before create() runs.
            CameraCtrl.pageSource = intent.getStringExtra("SourceType");
        }
        cameraCtrl.create();
        // Built here but bound only in onPermissionsGranted and unbound in onPause.
        buttonBinder = new ButtonBinder(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraCtrl.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Low profile is reapplied on every resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // These two permissions are required. Without either of them the activity leaves through a
        // permission request.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CAMERA");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        // Coarse location is requested only as optional, and only when the GPS camera setting is
        // on.
        ArrayList<String> optionalPermissions = new ArrayList<>();
        if (PreferenceHelper.isCameraSettingGps()) {
            optionalPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        if (!PermissionHelper.hasPermissions(this, permissions)) {
            Globals.startPermissionRequest(this, getString(R.string.permission_camera_fail), permissions, optionalPermissions,
                    getClass(), Globals.getFunCamActivityClass(), getIntent());
            // Finishes right after starting the request, so the camera is never resumed without
            // the required permissions.
            finish();
        } else {
            PreferenceHelper.handleLocationPermission(this, null);
            onPermissionsGranted();
        }
        // These status updates run on both branches, including the one that just finished the
        // activity.
        SavePhotoFromEvent.setSource(SavePhotoFromEvent.SourceName.Camera);
        StatusManager.getInstance().setTag(ViewName.cameraView);
        Globals.getInstance().setCurrentViewName((ViewName) null);
        StatusManager.getInstance().refresh();
    }

    /**
     * Resumes the controller before binding the views. It is protected so a subclass can change
     * what happens once permissions are present.
     */
    protected void onPermissionsGranted() {
        cameraCtrl.resume();
        buttonBinder.bind(findViewById(R.id.cameraBackButton), findViewById(R.id.cameraFacingButton),
                findViewById(R.id.cameraTimerButton), findViewById(R.id.flashModeButton),
                findViewById(R.id.cameraSettingButton), findViewById(R.id.liveBlurButton),
                findViewById(R.id.countdownHintContent), findViewById(R.id.cameraAspRatioValue),
                findViewById(R.id.cameraEditPreviousPhotoButton), findViewById(R.id.countdownTextView),
                findViewById(R.id.enhanceSettingButton), findViewById(R.id.CameraViewDebugPanel),
                findViewById(R.id.waveDetectTip), findViewById(R.id.captureGeneralButton),
                findViewById(R.id.captureTouchButton), findViewById(R.id.captureDetectButton),
                findViewById(R.id.captureWaveDetectButton), findViewById(R.id.cameraGestureHintContent));
    }

    @Override
    protected void onPause() {
        // Clears the guard only when the activity is really closing, so a temporary pause keeps
        // the callback in place.
        if (isFinishing()) {
            exceptionGuard.clear();
        }
        cameraCtrl.pause();
        Globals.getInstance().setCurrentViewName(ViewName.cameraView);
        super.onPause();
        buttonBinder.unbind();
    }

    @Override
    protected void onStop() {
        cameraCtrl.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        exceptionGuard.clear();
        cameraCtrl.destroy();
        // After this the controller is gone, which is why the effect and panel callbacks below
        // check it for null.
        cameraCtrl = null;
        // Puts back the handler that was installed before this guard, unless a newer one sits on top.
        Thread thread = Thread.currentThread();
        // The identity check restores the earlier handler only if ours is still the current one.
        // If another handler was installed later, it is left alone.
        if (thread.getUncaughtExceptionHandler() == exceptionGuard.installedHandler) {
            thread.setUncaughtExceptionHandler(exceptionGuard.previousHandler);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the first chance at the key. The base class sees it only when
        // handleKeyDown returns false.
        return cameraCtrl.handleKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return cameraCtrl.handleBackKey(keyCode) || super.onKeyUp(keyCode, event);
    }

    public void handleCommand(String command) {
        cameraCtrl.handleCommand(command);
    }

    /**
     * Static accessors for the shared flag. They work without any activity instance.
     */
    public static boolean isCameraFlagSet() {
        return cameraFlag.get();
    }

    public static void setCameraFlag(boolean value) {
        cameraFlag.set(value);
    }

    /**
     * Atomic update that succeeds only when the current value equals expected. For example,
     * compareAndSetCameraFlag(false, true) returns true once, then false until the flag is reset
     * to false.
     */
    public static boolean compareAndSetCameraFlag(boolean expected, boolean value) {
        return cameraFlag.compareAndSet(expected, value);
    }

    @Override
    public void applyEffect(GLViewEngine.EffectParam param) {
        // May be called after onDestroy has nulled the controller; in that case the call is
        // ignored.
        if (cameraCtrl != null) {
            cameraCtrl.applyEffect(param);
        }
    }

    @Override
    public void onPanelBusy() {
        if (cameraCtrl != null) {
            cameraCtrl.onPanelBusy();
        }
    }

    @Override
    public void onPanelIdle() {
        if (cameraCtrl != null) {
            cameraCtrl.onPanelIdle();
        }
    }

    /**
     * Installs an uncaught exception handler on the current thread that holds the given callback
     * until {@link #clear()} is called.
     */
    public static class ExceptionGuard {
        /**
         * Set from the constructor and nulled by clear(); the handler itself stays installed.
         */
        Runnable callback;
        Thread.UncaughtExceptionHandler previousHandler;
        Thread.UncaughtExceptionHandler installedHandler;

        /**
         * Records the thread's current handler, which may be null. It then installs a
         * GuardedExceptionHandler that is given this guard and that earlier handler. Both
         * references are kept so onDestroy can compare and restore them.
         */
        public ExceptionGuard(Runnable cb) {
            this.callback = cb;
            Thread thread = Thread.currentThread();
            previousHandler = thread.getUncaughtExceptionHandler();
            installedHandler = new GuardedExceptionHandler(this, previousHandler);
            thread.setUncaughtExceptionHandler(installedHandler);
        }

        /**
         * Only drops the callback. Removing the handler is left to the owning activity's
         * onDestroy.
         */
        public void clear() {
            this.callback = null;
        }
    }

}
