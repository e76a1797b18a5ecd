/*
 * Runs a live camera screen on the legacy android.hardware.Camera API: it opens the front or back
 * camera, sets sizes, focus, flash and rotation, and sends the preview through a GPU filter chain
 * built from an effect setting plus optional exposure and live-blur stages. The host's lifecycle
 * calls and the SurfaceHolder callbacks decide when the camera opens. surfaceCreated opens it only
 * while the ready flags that resume sets are on, and resume opens it itself only if a surface is
 * already active; pause and surfaceDestroyed close it. A capture goes through triggerCapture,
 * which claims a flag shared with CameraActivity, and then through the inner ShotController, which
 * waits for a face, counts down or shoots at once, each shot arming a 10-second timeout message.
 * Face rectangles from the detection view pass through FaceRectTracker into the blur filters,
 * while tips, the effect panel and the settings panel are animated from fields shared with the
 * listener objects built around this controller.
 */
package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.clgpuimage.CLLiveBlurFilter;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.renvivel.utility.TextUtil;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.CameraActivity;
import com.renvivel.ycf.clflurry.CLFlurryAgentHelper;
import com.renvivel.ycf.clflurry.YCP_Blinking_AssistEvent;
import com.renvivel.ycf.clflurry.YCP_LiveCamEvent;
import com.renvivel.ycf.kernelctrl.CameraDefaults;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.VenusHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.BeautyParam;
import com.renvivel.ycf.kernelctrl.glviewengine.EffectFilterBuilder;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.BlankFilter;
import com.renvivel.ycf.kernelctrl.gpuimage.CameraExposureFilter;
import com.renvivel.ycf.kernelctrl.gpuimage.CameraExposureParam;
import com.renvivel.ycf.kernelctrl.gpuimage.CameraFilterGroup;
import com.renvivel.ycf.kernelctrl.gpuimage.GpuImageListener;
import com.renvivel.ycf.kernelctrl.gpuimage.LiveBlurFilter;
import com.renvivel.ycf.kernelctrl.gpuimage.ResettableFilter;
import com.renvivel.ycf.kernelctrl.gpuimage.camera.GPUImageCameraView;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.FaceDetectUtil;
import com.renvivel.ycf.utility.IntroDialogUtils;
import com.renvivel.ycf.utility.PackageUtils;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.model.AdvanceEffectSetting;
import com.renvivel.ycf.widgetpool.common.AnimatedHint;
import com.renvivel.ycf.widgetpool.common.VerticalSeekBar;
import com.renvivel.ycf.widgetpool.panel.coloreffectpanel.ColorEffectPanel;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the surface callbacks, so camera open and close follow the preview surface, and the
 * color-effect panel interfaces, so the panel can push effects through applyEffect and report busy
 * or idle to the mode button. Most fields are package-private, which lets the helper listener and
 * task classes that receive this controller reach them.
 */
public class CameraCtrl implements SurfaceHolder.Callback, GpuImageListener,
        ColorEffectPanel.ColorEffectListener, ColorEffectPanel.PanelListener {
    /**
     * Created once when the class loads, so every controller in the process shares the same value.
     */
    public static final UUID sessionId = UUID.randomUUID();
    /**
     * Used by loadFlashMode when no flash mode has been stored yet.
     */
    private static final FlashMode defaultFlashMode = FlashMode.AUTO;
    /**
     * Pass-through stage that applyEffect adds when no effect filter is built or the built group
     * is empty; this single static instance is reused by every chain.
     */
    private static final com.torletro.clgpuimage.GlFilter defaultFilter = new com.torletro.clgpuimage.GlFilter();
    /**
     * Static and copied into every analytics event built here and onto the color-effect panel in
     * resume; it must be set before create for the page-view event to carry it.
     */
    public static String pageSource = null;
    /**
     * Monitor held by stopCamera and hasExposureCompensation, so releasing the camera and reading
     * its parameters from different threads do not interleave.
     */
    static final Object cameraLock = new Object();
    static final Object stateLock = new Object();
    /**
     * Entries are picked by aspectIndex. ratio is preview height over width, since
     * layoutPreviewArea multiplies the layout width by it. label is shown on the aspect button and
     * logged, and scale is the vertical scale given to the button's border.
     */
    static final AspectRatio[] ASPECT_RATIOS = {new AspectRatio(1.3333334F, "4:3", 0.85F), new AspectRatio(1.0F, "1:1", 0.7F),
            new AspectRatio(1.7777778F, "16:9", 1.0F)};
    private View facingButtonView;
    View shotButton;
    private View backButton;
    ImageView settingButton;
    View modeButton;
    View modeNewDot;
    ImageView previousPhotoButton;
    private View photoVideoSwitchPanel;
    private View aspectRatioButton;
    TextView aspectRatioValue;
    View aspectRatioValueBorder;
    /**
     * True until the HAD_SHOW_RED_DOT_CAMERA_MODE preference is set; controls the new-feature dot
     * on the mode button.
     */
    boolean showRedDot;
    View bottomTip;
    TextView bottomTipText;
    /**
     * Assigned only in updateModeButtons and null until loadPreferences applies the stored mode
     * during create; a switch on it, as in updateCaptureIcon, throws before then.
     */
    CaptureMode captureMode;
    private View optionPanel;
    View settingContainer;
    private View settingPanel;
    /**
     * Current target state of the settings panel; setSettingPanelOpen ignores calls that ask for
     * the state already held.
     */
    boolean settingPanelOpen;
    View generalButton;
    View touchButton;
    View waveDetectButton;
    View detectButton;
    private VerticalSeekBar exposureSeekBar;
    FragmentManager fragmentManager;
    CameraSettingDialog cameraSettings;
    private CameraTouchHandler touchHandler;
    private CameraTouchHandler.ZoomListener zoomListener;
    CameraFeedbackHelper feedbackHelper;
    private ShotState shotState;
    Fragment panelFragment;
    private StatusManager.Panel panel;
    /**
     * Last state the effect panel was animated to; setPanelDisplayStatus compares a new request
     * against it to choose between an instant visibility change and a slide animation.
     */
    PanelDisplayStatus panelStatus;
    View panelContainer;
    /**
     * Most recent effect given to applyEffect, reapplied when settings change or the preview turns
     * on; applyEffect writes exposure and live-blur entries into its parameter map in place.
     */
    GLViewEngine.EffectParam effectParam;
    /**
     * Non-null only while a camera is open without usable hardware exposure compensation; the
     * exposure adjustment is then done by a stage in the filter chain.
     */
    CameraExposureParam exposureParam;
    CameraExposureFilter exposureFilter;
    private GPUImageCameraView cameraView;
    private View topPanel;
    View bottomBarContainer;
    private View cropArea;
    private PhotoVideoModeCtrl photoVideoModeCtrl;
    private View waveDetectTip;
    ImageView waveDetectHandAnim;
    ImageView waveDetectPointAnim;
    AnimationDrawable handAnimDrawable;
    /**
     * Reloaded only when the opened camera supports flash, so a value left from an earlier camera
     * can remain; checks therefore pair it with flashSupported.
     */
    FlashMode flashMode;
    private Display display;
    OrientationEventListener orientationListener;
    int currentOrientation;
    private BroadcastReceiver screenReceiver;
    /**
     * The open camera, or null while closed; startCamera sets it, and stopCamera clears it while
     * holding cameraLock.
     */
    Camera camera;
    TouchActions focusController;
    private Camera.PreviewCallback previewCallback;
    /**
     * Id of the opened camera; picture rotation, display orientation and the debug orientation
     * line are all derived from it.
     */
    int cameraId;
    Camera.PictureCallback pictureCallback;
    ShotController shotController;
    private FaceDetectionView.DetectListener detectListener;
    /**
     * Together with eyeBlinkSingle this enables face tracking through isFaceFeatureActive; both
     * are cleared by disableEyeBlinking on every camera start.
     */
    boolean eyeBlinkMultiple;
    Timer textTipTimer;
    boolean alternateFlag;
    private boolean introShown;
    boolean hintShown;
    boolean liveBlurOn;
    private View liveBlurButton;
    private LiveBlurFilter liveBlurParam;
    private CLLiveBlurFilter liveBlurFilter;
    com.torletro.clgpuimage.CLAdvanceEffectFilter advanceFilter;
    AnimationDrawable pointAnimDrawable;
    View waveDetectedHand;
    View waveDetectedPoint;
    private TextView debugPanel;
    long resumeTime;
    long previewReadyTime;
    boolean eyeBlinkOn;
    /**
     * Any posting of this runnable on handler is undone by cancelTakeShotTask, which pause calls.
     */
    Runnable pendingShotTask;
    boolean shotStarted;
    boolean eyeBlinkSingle;
    private int exposureMax;
    int exposureMin;
    private View cameraLayout;
    FaceDetectionView faceDetectionView;
    private FocusAreaView focusAreaView;
    TextView countdownText;
    private CameraZoomView zoomView;
    private AnimatedHint gestureHint;
    private BlinkAssistIndicator blinkIndicator;
    private AnimatedHint countdownHint;
    private View topView;
    private View timerButton;
    private ImageView flashButton;
    private View flashPanel;
    private View enhanceButton;
    private View enhancePanel;
    private TextView timerText;
    private TextView liveBlurText;
    private boolean embedded = false;
    /**
     * Position of the software exposure control on its 0 to 100 scale, used when hardware
     * compensation is off; 50 is the midpoint the seek bar is given in bindViews.
     */
    int exposureProgress = 50;
    float exposureValue = 0.0F;
    /**
     * Display rotation read in create; -1 until then.
     */
    int rotationQuarter = -1;
    /**
     * viewReady and surfaceReady are set by resume and cleared by pause, and surfaceCreated opens
     * the camera only while both are set. surfaceActive records that a surface exists while
     * resumed, and startCamera requires it.
     */
    AtomicBoolean viewReady = new AtomicBoolean(false);
    private AtomicBoolean surfaceReady = new AtomicBoolean(false);
    AtomicBoolean surfaceActive = new AtomicBoolean(false);
    boolean flashSupported = false;
    boolean facingBack = false;
    private boolean touchMode = false;
    private boolean faceDetectAvailable = false;
    boolean detectMode = false;
    boolean waveMode = false;
    boolean faceDetectRunning = false;
    boolean faceHighlightShown = false;
    boolean continuousShot = false;
    boolean autoFlipPhoto = true;
    private int panelContainerId = R.id.cameraPanelContainer;
    private EffectFilterBuilder filterBuilder = null;
    /**
     * -1 marks a preview time not measured yet; refreshPreviewStatus resets previewStatusTime to
     * -1 before each check.
     */
    long previewStartTime = -1L;
    long previewStatusTime = -1L;
    long shotRequestTime = 0L;
    long takeShotTime = 0L;
    long pictureTakenTime = 0L;
    long pictureSavedTime = 0L;
    /**
     * startCamera stamps the open start, open end and settings end, and logLaunchTime combines
     * them with firstFrameTime.
     */
    private long cameraOpenStartTime = 0L;
    private long cameraOpenEndTime = 0L;
    private long cameraSettingEndTime = 0L;
    long firstFrameTime = 0L;
    /**
     * Mirrors the last value given to setButtonsEnabled.
     */
    boolean captureEnabled = false;
    int resetCount = 0;
    /**
     * takeShot both reads it and synchronizes on it, so a second request during a running shot
     * returns early; resume clears it.
     */
    final AtomicBoolean shotInProgress = new AtomicBoolean(false);
    /**
     * Shots left in the current burst: set to 3 with eye-blink assist and 1 otherwise, then
     * decremented by handleTakeShot under shotLock.
     */
    AtomicInteger remainingShots = new AtomicInteger(0);
    final Object shotLock = new Object();
    int shotIndex = 1;
    long lastShotTime = 0L;
    /**
     * Tip text resource for detect mode; triggerCapture switches it to the take-to-detect text,
     * and pause and applyCaptureMode(DETECT) restore the press-to-detect text.
     */
    int tipStringRes = R.string.camera_press_to_detect;
    /**
     * Cancelled whenever createFaceFadeAnimator sets the face view's alpha without animating.
     */
    AnimatorSet faceAnimator = new AnimatorSet();
    private boolean hasExposureControl = false;
    private AnimatorSet autoHideAnimator = null;
    private AnimatorSet flashAnimator = null;
    private final AtomicBoolean pictureTakenFlag = new AtomicBoolean(false);
    private final AtomicBoolean pictureSavedFlag = new AtomicBoolean(false);
    /**
     * Orientation last given to the camera; also passed to the blur filters and to each new
     * live-blur parameter.
     */
    private int displayOrientation = 0;
    private boolean advanceBlur = false;
    /**
     * Makes sure the panel container's layout listener is added on the first resume only, not once
     * per resume.
     */
    private boolean firstLayout = true;
    private View.OnLayoutChangeListener bottomBarLayoutListener = new BottomBarLayoutListener(this);
    private FaceDetectionView.FaceCountListener faceCountListener = new EyeBlinkFaceCountListener(this);
    final Runnable waveTipTimeout = new WaveTipTimeoutTask(this);
    private Runnable showHintTask = new GestureHintTask(this);
    private Runnable blinkIntroCallback = new EyeBlinkIntroCallback(this);
    /**
     * True while the 3-second timer was switched on automatically by wave mode; resetTipCount
     * turns the timer back off when another mode is chosen.
     */
    boolean pendingWaveTip = false;
    private final View.OnClickListener captureModeClick = new CaptureModeClickListener(this);
    private View.OnClickListener previousPhotoClick = new PreviousPhotoClickListener(this);
    /**
     * Index into ASPECT_RATIOS, loaded in create and stored by saveAspectRatioIndex; the default 0
     * is the 4:3 entry.
     */
    int aspectIndex = 0;
    private View.OnClickListener aspectRatioClick = new AspectRatioClickListener(this);
    private View.OnClickListener debugClick = new DebugPanelClickListener(this);
    private final View.OnClickListener liveBlurClick = new LiveBlurClickListener(this);
    FaceRectTracker faceRectTracker = new FaceRectTracker();
    BaseActivity activity;
    private View rootView;
    private CameraCtrlListener listener;
    /**
     * Main handler built in the constructor; it runs posted UI updates and receives the
     * take-picture timeout message through TakePictureTimeoutHandler.
     */
    Handler handler;

    /**
     * Handler(Callback) binds to the calling thread's Looper, so building the controller on a
     * thread without a Looper throws, and posted work and the timeout message run on the thread
     * that built it.
     */
    public CameraCtrl(BaseActivity activity, View rootView, CameraCtrlListener listener, boolean embedded) {
        this.activity = activity;
        this.rootView = rootView;
        this.listener = listener;
        handler = new Handler(new TakePictureTimeoutHandler());
        this.embedded = embedded;
    }

    /**
     * Disabling first clears the pressed state of every button so none stays highlighted.
     * Clickability is then switched for most controls, but shotButton and modeButton keep theirs;
     * captureEnabled records the state.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (!enabled) {
            shotButton.setPressed(false);
            backButton.setPressed(false);
            facingButtonView.setPressed(false);
            settingButton.setPressed(false);
            flashButton.setPressed(false);
            modeButton.setPressed(false);
            previousPhotoButton.setPressed(false);
            photoVideoSwitchPanel.setPressed(false);
            timerButton.setPressed(false);
            aspectRatioButton.setPressed(false);
        }
        captureEnabled = enabled;
        backButton.setClickable(enabled);
        facingButtonView.setClickable(enabled);
        settingButton.setClickable(enabled);
        flashButton.setClickable(enabled);
        previousPhotoButton.setClickable(enabled);
        photoVideoSwitchPanel.setClickable(enabled);
        timerButton.setClickable(enabled);
        aspectRatioButton.setClickable(enabled);
        liveBlurButton.setClickable(enabled);
    }

    /**
     * Embedded use always hides the previous-photo button and the photo/video switch; the switch
     * also needs video support before it may show.
     */
    private void setControlsVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        backButton.setVisibility(visibility);
        facingButtonView.setVisibility(visibility);
        exposureSeekBar.setVisibility(visibility);
        bottomBarContainer.setVisibility(visibility);
        if (!embedded) {
            previousPhotoButton.setVisibility(visibility);
        }
        else {
            previousPhotoButton.setVisibility(View.INVISIBLE);
        }
        if (CameraUtil.isVideoSupported() && !embedded) {
            photoVideoSwitchPanel.setVisibility(visibility);
        }
        else {
            photoVideoSwitchPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when no listener was given.
     */
    final void requestExit() {
        if (listener != null) {
            listener.onExit();
        }
    }

    /**
     * The order matters: initControllers creates zoomListener before bindViews passes it to the
     * touch handler, and bindViews creates cameraSettings and focusController before
     * loadPreferences reads them. The receiver registered here is unregistered in destroy.
     */
    public void create() {
        Log.d("BC_LOG", "Create");
        display = activity.getWindowManager().getDefaultDisplay();
        feedbackHelper = new CameraFeedbackHelper(activity);
        shotState = new ShotState();
        filterBuilder = new EffectFilterBuilder();
        rotationQuarter = display.getRotation();
        // Read before bindViews, so the aspect index is ready when the aspect button and the
        // page-view event use it.
        aspectIndex = loadAspectRatioIndex();
        initControllers();
        bindViews();
        bindListeners();
        registerScreenReceiver();
        loadPreferences();
        setupScreenBrightness();
        final YCP_LiveCamEvent.Builder builder = new YCP_LiveCamEvent.Builder(YCP_LiveCamEvent.Mode.camera);
        builder.source = pageSource;
        builder.operation = YCP_LiveCamEvent.OperationType.pageview;
        builder.facingBack = facingBack;
        builder.timer = getCountdownValue();
        builder.aspectRatio = getAspectRatioValue();
        CLFlurryAgentHelper.recordEvent(new YCP_LiveCamEvent(builder));
        // No camera is open yet, so applyEffect leaves out the exposure and live-blur stages; a
        // later applyEffect with the camera set adds them.
        applyDefaultEffect();
    }

    public void start() {
        Log.d("BC_LOG", "Start");
        focusAreaView.onStart();
        faceDetectionView.onStart();
    }

    /**
     * Switches the hardware flash from auto to off in the camera parameters only; flashMode, the
     * stored preference and the icon stay unchanged. A failure is logged and the burst goes ahead
     * with the flash as it was.
     */
    private void handleBlinkFlash() {
        if (flashSupported && flashMode == FlashMode.AUTO) {
            Globals.log("Eye blink assist is on and flash mode is auto. Turn flash mode to off.");
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                CameraUtil.setParameters(camera, params);
            } catch (Exception ex) {
                Globals.log("CameraCtrl::handleBlinkFlash() : disable flash failed");
            }
        }
    }

    /**
     * The indicator is created on first use and kept for later calls.
     */
    final void showBlinkIndicator(boolean show) {
        if (blinkIndicator == null) {
            blinkIndicator = new BlinkAssistIndicator(activity, new BlinkIndicatorCallback(this));
        }
        if (show) {
            blinkIndicator.show();
        }
        else {
            blinkIndicator.hide();
        }
    }

    /**
     * Restores UI state, clears the shared capture flag and per-shot flags, and then either opens
     * the camera at once or waits for surfaceCreated.
     */
    public void resume() {
        Log.d("BC_LOG", "Resume");
        resumeTime = System.currentTimeMillis();
        // The panel fragment outlives a pause, so its listener and page source are attached again
        // on each resume.
        if (panelFragment instanceof ColorEffectPanel) {
            setPanelStatus(StatusManager.Panel.PANEL_COLOR_EFFECT);
            ((ColorEffectPanel) panelFragment).setListener(this);
            ((ColorEffectPanel) panelFragment).source = pageSource;
        }
        // startCountdown clears waveMode, so wave detection is turned back on here whenever wave
        // is the stored capture mode.
        if (captureMode == CaptureMode.WAVE_DETECT) {
            waveMode = true;
        }
        createFaceFadeAnimator(false, false, 0L);
        refreshTipForMode();
        StatusManager.getInstance().setLiveEffectActive(false);
        resetCount = 0;
        // Clears the flag shared with CameraActivity so triggerCapture can claim it again and the
        // back key can exit.
        setActivityFlag(false);
        // Buttons start disabled; startCamera disables them again while it opens the camera.
        setButtonsEnabled(false);
        setControlsVisible(true);
        // A single camera leaves nothing to switch to.
        if (Camera.getNumberOfCameras() == 1) {
            facingButtonView.setVisibility(View.INVISIBLE);
        }
        viewReady.set(true);
        surfaceReady.set(true);
        shotState.resetFlag();
        shotInProgress.set(false);
        showBlinkIndicator(false);
        // surfaceActive survives only if a surface was created while resumed and not destroyed
        // since. Otherwise the preview is hidden and its visibility flipped off and on; with both
        // ready flags now set, the next surfaceCreated opens the camera.
        if (surfaceActive.get()) {
            Globals.log("CameraCtrl::onResume() do startCameraPermission() enter");
            startCamera();
            Globals.log("CameraCtrl::onResume() do startCameraPermission() Leave");
        }
        else {
            applyPreviewState(false);
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }
        new ResumeTask(this).start(null);
        Globals.getInstance().getCameraStatus().setCameraActive(true);
        updateCaptureIcon();
        refreshPreviewStatus();
        updateCountdownText();
        // Runs once for the life of the controller, so repeated resumes do not stack layout
        // listeners.
        if (firstLayout) {
            firstLayout = false;
            panelContainer.addOnLayoutChangeListener(new PanelContainerLayoutListener(this));
        }
        // Face tracking is released and started again so each resume begins with fresh tracking
        // state.
        if (isFaceFeatureActive()) {
            VenusHelper.getInstance().releaseFaceTracking();
            VenusHelper.getInstance().initFaceTracking();
        }
        StatusManager.getInstance().dispatchNotify();
    }

    /**
     * Cancels pending shot work and the timeout message before closing the camera, so no timeout
     * dialog appears after leaving. Clearing the ready flags stops surfaceCreated from reopening
     * the camera while paused.
     */
    public void pause() {
        Log.d("BC_LOG", "Pause");
        Globals.getInstance().getCameraStatus().setCameraActive(false);
        Globals.getInstance().getDialogUtils().dismissOnPause(activity);
        Globals.log("CameraCtrl::onPause() cancelTakeShotTask enter");
        cancelTakeShotTask();
        Globals.log("CameraCtrl::onPause() cancelTakeShotTask() enter");
        // Take picture timeout message
        handler.removeMessages(315521465);
        Globals.log("CameraCtrl::onPause() do stopCamera() enter");
        // Runs on the calling thread and holds cameraLock while the camera is released.
        stopCamera();
        Globals.log("CameraCtrl::onPause() do stopCamera() leave");
        viewReady.set(false);
        surfaceReady.set(false);
        surfaceActive.set(false);
        shotButton.setSelected(false);
        eyeBlinkOn = false;
        faceDetectionView.clearFaceRects();
        faceDetectionView.clearWaveState();
        faceDetectionView.setOnDetectListener(null);
        faceDetectionView.resetDetectState();
        createFaceFadeAnimator(false, false, 0L);
        zoomView.setCamera(null);
        orientationListener.disable();
        shotController.cancelPending();
        // Detect mode starts again from the press-to-detect tip on the next resume.
        tipStringRes = R.string.camera_press_to_detect;
        hideTip();
        applyPreviewState(false);
        focusController.reset();
        // With the panel set to none, applyEffect builds filters only when the beauty setting is
        // on.
        setPanelStatus(StatusManager.Panel.PANEL_NONE);
        showBlinkIndicator(false);
        handler.removeCallbacks(showHintTask);
    }

    public void stop() {
        Log.d("BC_LOG", "Stop");
        focusAreaView.onStop();
        faceDetectionView.onStop();
    }

    /**
     * Undoes the registrations made in create and bindListeners; the screen receiver registered in
     * create is removed here, so destroy pairs with exactly one create.
     */
    public void destroy() {
        Log.d("BC_LOG", "Destroy");
        setWaveTipVisible(false);
        // Nulling the drawables makes later setWaveTipVisible calls do nothing.
        handAnimDrawable = null;
        pointAnimDrawable = null;
        bottomTipText.removeCallbacks(waveTipTimeout);
        activity.unregisterReceiver(screenReceiver);
        feedbackHelper.release();
        faceDetectionView.release();
        if (panelFragment != null && panelFragment instanceof ColorEffectPanel) {
            ((ColorEffectPanel) panelFragment).setListener((ColorEffectPanel.PanelListener) null);
        }
        topView.setOnTouchListener(null);
        cameraView.getHolder().removeCallback(this);
        if (isFaceFeatureActive()) {
            VenusHelper.getInstance().releaseFaceTracking();
        }
        if (cameraSettings != null) {
            cameraSettings.setSettingChangeListener(null);
            cameraSettings.setOnDismissListener(null);
        }
        if (faceDetectionView != null) {
            faceDetectionView.setOnTouchListener(null);
            faceDetectionView.setTouchActionListener(null);
        }
        StatusManager.getInstance().setLiveEffectActive(false);
        StatusManager.getInstance().dispatchNotify();
        // Global engine state is reset, so effect state does not carry over to the next
        // controller.
        GLViewEngine.getInstance().reset();
        resetCount = 0;
    }

    /**
     * The camera, enter and volume keys all start a capture and are reported as handled, so volume
     * keys do not change the volume here.
     */
    public boolean handleKeyDown(int key) {
        switch (key) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                triggerCapture();
                return true;
        }
        return false;
    }

    /**
     * A named camera action from the host screen: "capture" takes a shot (as the camera key does),
     * "switch" changes the camera facing, "exit" leaves the camera. Other commands are logged and
     * ignored.
     */
    public void handleCommand(String command) {
        if ("capture".equals(command)) {
            triggerCapture();
        } else if ("switch".equals(command)) {
            changeCameraFacing();
        } else if ("exit".equals(command)) {
            requestExit();
        } else {
            Log.d("BC_LOG", "handleCommand: unknown command " + command);
        }
    }

    /**
     * Volume and camera keys are consumed with no action. The back key is always consumed, and it
     * exits only while the shared capture flag is clear.
     */
    public boolean handleBackKey(int key) {
        switch (key) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_BACK:
                // While a capture is running the back key is consumed without leaving
                if (!isCameraActivityReady()) {
                    requestExit();
                }
                return true;
        }
        return false;
    }

    /**
     * Opens the camera only between resume and pause; a surface that appears at another time just
     * leaves surfaceActive unchanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.d("BC_LOG", "surfaceCreated");
        if (viewReady.get() && surfaceReady.get()) {
            surfaceActive.set(true);
            Globals.log("CameraCtrl::surfaceCreated() do startCameraPermission() enter");
            startCamera();
            Globals.log("CameraCtrl::surfaceCreated() do startCameraPermission() leave");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.d("BC_LOG", "surfaceChanged");
    }

    /**
     * Stops the camera before the surface goes away and hides the preview; a later surfaceCreated
     * after resume reopens it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d("BC_LOG", "surfaceDestroyed");
        surfaceActive.set(false);
        Globals.log("CameraCtrl::surfaceDestroyed() do stopCamera() enter");
        stopCamera();
        Globals.log("CameraCtrl::surfaceDestroyed() do stopCamera() leave");
        applyPreviewState(false);
    }

    /**
     * Turning the preview on reapplies effectParam. For an advance effect it first sets the edit
     * parameter's blurEnabled from whether the advance setting has an out-of-face blur, then wraps
     * developSetting.copy() in a new EffectParam with the same strength. Turning it off uses alpha
     * 0 rather than visibility.
     */
    final void applyPreviewState(boolean active) {
        if (active) {
            if (isAdvanceFilterActive()) {
                AdvanceEffectSetting.EditParam effect = (AdvanceEffectSetting.EditParam) effectParam.developSetting.mGPUImageFilterParams.get(DevelopSetting.GPUImageFilterParamType.AdvanceFilterEditParam);
                if (effect != null) {
                    effect.blurEnabled = ((AdvanceEffectSetting) effectParam.developSetting.mGPUImageFilterParams.get(DevelopSetting.GPUImageFilterParamType.AdvanceFilter)).outOfFaceBlur != null;
                }
                effectParam = new GLViewEngine.EffectParam(effectParam.developSetting.copy(), effectParam.strength);
            }
            cameraView.setAlpha(1.0f);
            applyEffect(effectParam);
        } else {
            cameraView.setAlpha(0.0f);
            // hide and remove preview callback light effect
            cameraView.setFilter(new BlankFilter());
        }
    }

    /**
     * Example: activity entered at 1000, open started 1200, open ended 1500, settings done 1800
     * and first frame 2100 give a total of 1100 ms and steps of 200, 300, 300 and 300 ms. With no
     * enter time, the total counts from the open start, and the enter time is reset after use so
     * the next launch is measured from its own open.
     */
    final void logLaunchTime() {
        long openStart = cameraOpenStartTime;
        long launchStart = StatusManager.getInstance().getEnterActivityTime() != 0L ? StatusManager.getInstance().getEnterActivityTime() : openStart;
        String message = String.format("Camera Launch Total:  %,d ms \n", Long.valueOf(firstFrameTime - launchStart));
        if (StatusManager.getInstance().getEnterActivityTime() != 0L) {
            message = message + String.format("- EnterActivity: %,d ms\n", Long.valueOf(cameraOpenStartTime - StatusManager.getInstance().getEnterActivityTime()));
            StatusManager.getInstance().resetEnterActivityTime();
        }
        String withOpen = message + String.format("- Open: %,d ms\n", Long.valueOf(cameraOpenEndTime - cameraOpenStartTime));
        String withSetting = withOpen + String.format("- Setting: %,d ms\n", Long.valueOf(cameraSettingEndTime - cameraOpenEndTime));
        String withFirstFrame = withSetting + String.format("- FirstFrame: %,d ms ", Long.valueOf(firstFrameTime - cameraSettingEndTime));
        if (TextUtil.debugEnabled) {}
        Log.d("BC_LOG", withFirstFrame);
    }

    /**
     * Listeners and callbacks are created once here and reused for every camera opened later; the
     * photo/video controller exists only when video is supported.
     */
    private void initControllers() {
        shotController = new ShotController();
        previewCallback = new FirstFrameCallback(this);
        pictureCallback = new CapturePictureCallback(this);
        detectListener = new FaceDetectedListener(this);
        zoomListener = new ZoomChangeListener(this);
        orientationListener = new CameraOrientationListener(this, activity, 3);
        if (CameraUtil.isVideoSupported()) {
            photoVideoModeCtrl = new PhotoVideoModeCtrl(activity, PhotoVideoModeCtrl.FlingDirection.LEFT,
                    activity.findViewById(R.id.modeFlingChangeArea),
                    activity.findViewById(R.id.videoModeBtn),
                    activity.findViewById(R.id.modeTextViewContainer),
                    activity.findViewById(R.id.modeIndicator), 0);
        }
    }

    /**
     * Looks up every view and builds cameraSettings, the focus controller and the touch handler.
     * focusController takes its continuous-focus flag from the settings at this point, and the
     * exposure seek bar starts at its midpoint of 50.
     */
    private void bindViews() {
        cameraView = (GPUImageCameraView) rootView.findViewById(R.id.cameraGLSurfaceView);
        cameraLayout = rootView.findViewById(R.id.cameraLayout);
        faceDetectionView = (FaceDetectionView) rootView.findViewById(R.id.faceDetectionView);
        focusAreaView = (FocusAreaView) rootView.findViewById(R.id.focusAreaView);
        topView = rootView.findViewById(R.id.cameraTopView);
        topPanel = rootView.findViewById(R.id.cameraTopPanel);
        bottomBarContainer = rootView.findViewById(R.id.cameraBottomBarContainer);
        bottomBarContainer.addOnLayoutChangeListener(bottomBarLayoutListener);
        cropArea = rootView.findViewById(R.id.CameraArea);
        countdownText = (TextView) rootView.findViewById(R.id.countdownTextView);
        zoomView = (CameraZoomView) rootView.findViewById(R.id.cameraZoomView);
        gestureHint = (AnimatedHint) rootView.findViewById(R.id.cameraGestureHintContent);
        countdownHint = (AnimatedHint) rootView.findViewById(R.id.countdownHintContent);
        flashButton = (ImageView) rootView.findViewById(R.id.flashModeButton);
        flashPanel = rootView.findViewById(R.id.flashModePanel);
        enhanceButton = rootView.findViewById(R.id.enhanceSettingButton);
        enhancePanel = rootView.findViewById(R.id.enhanceSettingPanel);
        timerButton = rootView.findViewById(R.id.cameraTimerButton);
        timerText = (TextView) rootView.findViewById(R.id.cameraTimerSec);
        facingButtonView = rootView.findViewById(R.id.cameraFacingButton);
        shotButton = rootView.findViewById(R.id.cameraShotButton);
        backButton = rootView.findViewById(R.id.cameraBackButton);
        settingButton = (ImageView) rootView.findViewById(R.id.cameraSettingButton);
        modeButton = rootView.findViewById(R.id.cameraModeButton);
        modeNewDot = rootView.findViewById(R.id.cameraModeNew);
        waveDetectTip = rootView.findViewById(R.id.waveDetectTip);
        waveDetectTip.setVisibility(View.INVISIBLE);
        waveDetectHandAnim = (ImageView) rootView.findViewById(R.id.waveDetectHandAnim);
        handAnimDrawable = (AnimationDrawable) waveDetectHandAnim.getDrawable();
        waveDetectPointAnim = (ImageView) rootView.findViewById(R.id.waveDetectPointAnim);
        pointAnimDrawable = (AnimationDrawable) waveDetectPointAnim.getDrawable();
        waveDetectedHand = rootView.findViewById(R.id.waveDetectedHand);
        waveDetectedPoint = rootView.findViewById(R.id.waveDetectedPoint);
        fragmentManager = activity.getFragmentManager();
        cameraSettings = new CameraSettingDialog();
        // The touch handler below wraps this controller, so they are created in this order.
        focusController = new TouchActions(activity, feedbackHelper, focusAreaView, cameraSettings.isContinuousFocus());
        touchHandler = new CameraTouchHandler(activity, focusController, zoomView, zoomListener);
        panelContainer = rootView.findViewById(R.id.cameraPanelContainer);
        previousPhotoButton = (ImageView) rootView.findViewById(R.id.cameraEditPreviousPhotoButton);
        previousPhotoButton.setOnClickListener(previousPhotoClick);
        photoVideoSwitchPanel = rootView.findViewById(R.id.photoVideoSwitchPanel);
        aspectRatioButton = rootView.findViewById(R.id.cameraAspRatioButton);
        aspectRatioButton.setOnClickListener(aspectRatioClick);
        aspectRatioValue = (TextView) rootView.findViewById(R.id.cameraAspRatioValue);
        aspectRatioValueBorder = rootView.findViewById(R.id.cameraAspRatioValueBorder);
        debugPanel = (TextView) rootView.findViewById(R.id.CameraViewDebugPanel);
        debugPanel.setOnClickListener(debugClick);
        bottomTip = rootView.findViewById(R.id.cameraBottomTip);
        bottomTipText = (TextView) rootView.findViewById(R.id.cameraBottomTipText);
        exposureSeekBar = (VerticalSeekBar) rootView.findViewById(R.id.ExposureSeekBar);
        if (exposureSeekBar != null) {
            exposureSeekBar.setProgressAndThumb(50);
            exposureSeekBar.setOnTouchListener(new ExposureSeekBarTouchListener(this));
        }
        optionPanel = rootView.findViewById(R.id.cameraOptionPanel);
        settingPanel = rootView.findViewById(R.id.cameraSettingPanel);
        settingContainer = rootView.findViewById(R.id.cameraSettingContainer);
        generalButton = rootView.findViewById(R.id.captureGeneralButton);
        touchButton = rootView.findViewById(R.id.captureTouchButton);
        waveDetectButton = rootView.findViewById(R.id.captureWaveDetectButton);
        detectButton = rootView.findViewById(R.id.captureDetectButton);
        generalButton.setOnClickListener(captureModeClick);
        touchButton.setOnClickListener(captureModeClick);
        waveDetectButton.setOnClickListener(captureModeClick);
        detectButton.setOnClickListener(captureModeClick);
        liveBlurButton = rootView.findViewById(R.id.liveBlurButton);
        liveBlurText = (TextView) rootView.findViewById(R.id.liveBlurText);
        initColorEffectPanel();
    }

    /**
     * Marks the color-effect panel as current before the transaction commits; the container stays
     * invisible until setPanelDisplayStatus opens it.
     */
    private void initColorEffectPanel() {
        final ColorEffectPanel colorEffectPanel = ColorEffectPanel.newInstance(false);
        setPanelStatus(StatusManager.Panel.PANEL_COLOR_EFFECT);
        if (colorEffectPanel != null) {
            this.panelFragment = colorEffectPanel;
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.replace(panelContainerId, colorEffectPanel);
            transaction.commit();
        }
        panelContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses hardware face detection while it is available, face tracking is off and software
     * detection is idle. Otherwise, if hardware detection was running, it is stopped and software
     * detection takes over. Either way eye-blink state, the tip and the debug panel are refreshed.
     */
    final void updateFaceDetection() {
        if (faceDetectAvailable && !isFaceFeatureActive() && !faceDetectionView.isSoftwareDetecting()) {
            if (!faceDetectRunning) {
                faceDetectRunning = true;
                faceDetectionView.stopSoftwareDetection();
                camera.setFaceDetectionListener(faceDetectionView);
                camera.startFaceDetection();
            }
        }
        else if (faceDetectRunning) {
            faceDetectRunning = false;
            camera.stopFaceDetection();
            camera.setFaceDetectionListener(null);
            faceDetectionView.startSoftwareDetection(camera, false);
        }
        StatusManager.getInstance().setLiveEffectActive(false);
        eyeBlinkOn = false;
        refreshTipForMode();
        updateEyeBlink(isFaceFeatureActive());
        updateDebugPanel();
    }

    /**
     * Keeps the local copy and the shared StatusManager value in step.
     */
    private void setPanelStatus(StatusManager.Panel statusPanel) {
        this.panel = statusPanel;
        StatusManager.getInstance().setCurrentPanel(statusPanel);
    }

    /**
     * The face-view update always runs on the handler's thread, even though face info may arrive
     * on another thread.
     */
    private synchronized void postPanelAction(boolean faceCountChanged, boolean anyFaceDetected, Runnable endRunnable) {
        handler.post(new FaceViewUpdateTask(this, faceCountChanged, endRunnable, anyFaceDetected));
    }

    final void logBlinkAssist(boolean blinkOn) {
        CLFlurryAgentHelper.recordEvent(new YCP_Blinking_AssistEvent(YCP_Blinking_AssistEvent.UploadType.blink_activated_statue,
                blinkOn ? YCP_Blinking_AssistEvent.NoticeType.on : YCP_Blinking_AssistEvent.NoticeType.off));
    }

    /**
     * Cancels the previous auto-hide, flash and alternating tips so that only one tip animation
     * runs; a null firstText keeps the current text. Timings: fade in 500 ms; AutoHide stays 1000
     * ms, then fades for 500 ms; Flash pulses the text alpha 1 to 0.5 to 1 every 800 ms without
     * end; Alternately swaps texts every 2000 ms.
     */
    void showTip(TextTipMode mode, String firstText, String secondText) {
        ObjectAnimator fadeIn = null;
        if (autoHideAnimator != null) {
            autoHideAnimator.cancel();
            autoHideAnimator = null;
        }
        if (flashAnimator != null) {
            flashAnimator.cancel();
            flashAnimator = null;
        }
        if (textTipTimer != null) {
            textTipTimer.cancel();
            textTipTimer = null;
        }
        if (firstText != null) {
            bottomTipText.setText(firstText);
        }
        bottomTipText.setAlpha(1.0F);
        // Any new tip cancels the pending 15-second wave tip timeout.
        bottomTipText.removeCallbacks(waveTipTimeout);
        switch (mode) {
            case Normal:
                if (bottomTip.getVisibility() != View.VISIBLE) {
                    ObjectAnimator showAnimator = ObjectAnimator.ofFloat(bottomTip, View.ALPHA, new float[]{0.0F, 1.0F});
                    showAnimator.setDuration(500L);
                    showAnimator.addListener(new TipShowListener(this));
                    showAnimator.start();
                }
                break;
            case AutoHide:
                {
                    autoHideAnimator = new AnimatorSet();
                    if (bottomTip.getVisibility() != View.VISIBLE) {
                        fadeIn = ObjectAnimator.ofFloat(bottomTip, View.ALPHA, new float[]{0.0F, 1.0F});
                        fadeIn.setDuration(500L);
                        fadeIn.addListener(new AutoHideShowListener(this));
                    }
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(bottomTip, View.ALPHA, new float[]{1.0F, 0.0F});
                    fadeOut.setStartDelay(1000L);
                    fadeOut.setDuration(500L);
                    fadeOut.addListener(new AutoHideEndListener(this));
                    if (fadeIn != null) {
                        autoHideAnimator.playSequentially(fadeIn, fadeOut);
                    } else {
                        autoHideAnimator.play(fadeOut);
                        bottomTip.setVisibility(View.VISIBLE);
                        bottomTip.setAlpha(1.0F);
                    }
                    autoHideAnimator.start();
                    break;
                }
            case Flash:
                {
                    flashAnimator = new AnimatorSet();
                    if (bottomTip.getVisibility() != View.VISIBLE) {
                        fadeIn = ObjectAnimator.ofFloat(bottomTip, View.ALPHA, new float[]{0.0F, 1.0F});
                        fadeIn.setDuration(500L);
                        fadeIn.addListener(new FlashShowListener(this));
                    }
                    ObjectAnimator blink = ObjectAnimator.ofFloat(bottomTipText, View.ALPHA, new float[]{1.0F, 0.5F, 1.0F});
                    blink.setInterpolator(new AccelerateInterpolator());
                    blink.setDuration(800L);
                    // 1 is ValueAnimator.RESTART and -1 below is INFINITE, so the pulse restarts
                    // from full alpha until the animator is cancelled.
                    blink.setRepeatMode(1);
                    blink.setRepeatCount(-1);
                    if (fadeIn != null) {
                        flashAnimator.playSequentially(fadeIn, blink);
                    } else {
                        flashAnimator.play(blink);
                        bottomTip.setVisibility(View.VISIBLE);
                        bottomTip.setAlpha(1.0F);
                    }
                    flashAnimator.start();
                    break;
                }
            case Alternately:
                {
                    // The timer task is given the two texts; if the tip is hidden, the task is
                    // handed to the fade-in listener instead of being scheduled here, so the
                    // alternation begins after the fade.
                    textTipTimer = new Timer();
                    alternateFlag = false;
                    AlternateTipTask alternateTask = new AlternateTipTask(this, firstText, secondText);
                    if (bottomTip.getVisibility() != View.VISIBLE) {
                        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(bottomTip, View.ALPHA, new float[]{0.0F, 1.0F});
                        showAnimator.setDuration(500L);
                        showAnimator.addListener(new AlternateShowListener(this, alternateTask));
                        showAnimator.start();
                        break;
                    }
                    textTipTimer.schedule(alternateTask, 0L, 2000L);
                    break;
                }
            case Hide:
                // A tip already GONE is not faded again.
                if (bottomTip.getVisibility() != View.GONE) {
                    Animator hideAnimator = ObjectAnimator.ofFloat(bottomTip, View.ALPHA, new float[]{1.0F, 0.0F});
                    hideAnimator.setDuration(500L);
                    hideAnimator.addListener(new TipHideListener(this));
                    hideAnimator.start();
                }
                break;
            case HideImmediately:
                bottomTip.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Changes the text without any animation; a null text leaves everything as it is.
     */
    private void showBottomText(String text) {
        if (text != null) {
            bottomTip.setVisibility(View.VISIBLE);
            bottomTipText.setText(text);
        }
    }

    /**
     * Hides the bottom tip at once and also stops the wave-gesture animation.
     */
    final void hideTip() {
        showTip(TextTipMode.HideImmediately, null, null);
        setWaveTipVisible(false);
    }

    /**
     * Priority is wave mode, then eye-blink assist, then detect mode, else hide. In wave mode the
     * tip flashes and waveTipTimeout is posted for 15 seconds later; with eye-blink in detect mode
     * the blink text alternates with the detect tip.
     */
    final void refreshTipForMode() {
        if (waveMode) {
            showTip(TextTipMode.Flash, Globals.getInstance().getString(R.string.wave_detect_tip), null);
            bottomTipText.postDelayed(waveTipTimeout, 15000L);
        }
        else if (eyeBlinkOn) {
            if (detectMode) {
                showTip(TextTipMode.Alternately, Globals.getInstance().getString(R.string.eye_blinking_tip),
                        Globals.getInstance().getString(tipStringRes));
            }
            else {
                showTip(TextTipMode.AutoHide, Globals.getInstance().getString(R.string.eye_blinking_tip), null);
            }
        }
        else if (detectMode) {
            showTip(TextTipMode.Normal, Globals.getInstance().getString(tipStringRes), null);
        }
        else {
            showTip(TextTipMode.Hide, Globals.getInstance().getString(R.string.wave_detect_tip), null);
        }
        setWaveTipVisible(waveMode);
    }

    /**
     * With animate set, returns an unstarted 500 ms fade with the given delay, which the caller
     * must start. Without it, cancels faceAnimator, sets the alpha at once and returns null.
     */
    Animator createFaceFadeAnimator(boolean show, boolean animate, long startDelay) {
        Animator animator;
        if (animate) {
            if (show) {
                animator = ObjectAnimator.ofFloat(faceDetectionView, View.ALPHA, new float[]{0.0F, 1.0F});
                animator.setStartDelay(startDelay);
                animator.setDuration(500L);
                animator.addListener(new FaceFadeInListener(this));
            }
            else {
                animator = ObjectAnimator.ofFloat(faceDetectionView, View.ALPHA, new float[]{1.0F, 0.0F});
                animator.setStartDelay(startDelay);
                animator.setDuration(500L);
                animator.addListener(new FaceFadeOutListener(this));
            }
        }
        else {
            faceAnimator.cancel();
            faceDetectionView.setAlpha(show ? 1.0F : 0.0F);
            animator = null;
        }
        return animator;
    }

    /**
     * Detection callbacks may come from any thread, so both start and end hand their work to the
     * UI thread.
     */
    final void onDetectStart() {
        activity.runOnUiThread(new DetectStartUiTask(this));
    }

    final void onDetectEnd() {
        activity.runOnUiThread(new DetectEndUiTask(this));
    }

    /**
     * Wires listeners to the views found in bindViews, so it must run after bindViews. The enhance
     * controls are shown and wired only in debug builds.
     */
    private void bindListeners() {
        cameraView.setKeepScreenOn(true);
        cameraView.getHolder().addCallback(this);
        faceDetectionView.setFaceDetectionViewListener(new FaceViewLayoutListener(this));
        StatusManager.getInstance().setLiveEffectActive(false);
        resetCount = 0;
        faceDetectionView.setOnTouchListener(touchHandler);
        faceDetectionView.setTouchActionListener(new TouchActionHandler(this));
        facingButtonView.setOnClickListener(new FacingClickListener(this));
        shotButton.setOnClickListener(new ShotClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        flashButton.setOnClickListener(new FlashClickListener(this));
        if (TextUtil.debugEnabled) {
            enhancePanel.setVisibility(View.VISIBLE);
            enhanceButton.setOnClickListener(new EnhanceClickListener(this));
        }
        timerButton.setOnClickListener(new TimerClickListener(this));
        modeButton.setOnClickListener(new ModeClickListener(this));
        showRedDot = !PreferenceHelper.getBoolean("HAD_SHOW_RED_DOT_CAMERA_MODE", false);
        modeNewDot.setVisibility(showRedDot ? View.VISIBLE : View.INVISIBLE);
        settingButton.setOnClickListener(new SettingClickListener(this));
        cameraSettings.setSettingChangeListener(new SettingChangeHandler(this));
        cameraSettings.setOnDismissListener(new SettingDismissListener(this));
        focusController.setListener(new TouchActionsCallback(this));
        topView.setOnTouchListener(new TopViewTouchListener(this));
        if (CameraUtil.isVideoSupported()) {
            photoVideoModeCtrl.setModeChangeListener(new PhotoVideoModeListener(this));
        }
    }

    /**
     * Effect group and name come from the panel only when it is the color-effect panel; face count
     * and eye-blink fall back to 0 and false without a face view.
     */
    private void logCaptureEvent() {
        String effectName = null;
        long now = System.currentTimeMillis();
        String effectGroup;
        if (panelFragment instanceof ColorEffectPanel) {
            effectGroup = ((ColorEffectPanel) panelFragment).effectGroup;
            effectName = ((ColorEffectPanel) panelFragment).effectName;
        }
        else {
            effectGroup = null;
        }
        final YCP_LiveCamEvent.Builder builder = new YCP_LiveCamEvent.Builder(YCP_LiveCamEvent.Mode.camera);
        builder.enterTime = resumeTime;
        builder.leaveTime = now;
        builder.source = pageSource;
        builder.operation = YCP_LiveCamEvent.OperationType.capture;
        builder.facingBack = facingBack;
        builder.effectType = YCP_LiveCamEvent.toEffectType(effectGroup);
        builder.effectName = effectName;
        builder.timer = getCountdownValue();
        builder.aspectRatio = getAspectRatioValue();
        builder.captureInfo = StatusManager.getInstance().getCaptureInfo();
        builder.faceCount = faceDetectionView != null ? faceDetectionView.getFaceCount() : 0;
        builder.liveBlur = liveBlurOn;
        builder.eyeBlink = faceDetectionView != null && faceDetectionView.hasEyeBlink();
        CLFlurryAgentHelper.recordEvent(new YCP_LiveCamEvent(builder));
    }

    /**
     * Strips the exposure and live-blur entries that applyEffect added to the current effect's
     * map; each removal is skipped when the key is absent.
     */
    final void removeBlurParams() {
        if (effectParam != null && effectParam.developSetting != null && effectParam.developSetting.mGPUImageFilterParams != null) {
            if (effectParam.developSetting.mGPUImageFilterParams.containsKey(DevelopSetting.GPUImageFilterParamType.CameraExposure)) {
                effectParam.developSetting.mGPUImageFilterParams.remove(DevelopSetting.GPUImageFilterParamType.CameraExposure);
            }
            if (effectParam.developSetting.mGPUImageFilterParams.containsKey(DevelopSetting.GPUImageFilterParamType.LiveBlur)) {
                effectParam.developSetting.mGPUImageFilterParams.remove(DevelopSetting.GPUImageFilterParamType.LiveBlur);
            }
        }
    }

    /**
     * Counterpart of triggerCapture: releases the shared capture flag and enables the buttons
     * again.
     */
    final void restoreCaptureState() {
        setActivityFlag(false);
        setButtonsEnabled(true);
    }

    private void updateCaptureIcon() {
        switch (captureMode) {
            case TOUCH:
                settingButton.setImageResource(R.drawable.image_selector_camera_touch);
                break;
            case DETECT:
                settingButton.setImageResource(R.drawable.image_selector_camera_detect);
                break;
            case WAVE_DETECT:
                settingButton.setImageResource(R.drawable.image_selector_camera_wave);
                break;
            default:
                settingButton.setImageResource(R.drawable.image_selector_camera_general);
                break;
        }
    }

    /**
     * One switch turns both the face-count listener and eye-blink detection on or off.
     */
    private void updateEyeBlink(boolean faceFeatureActive) {
        faceDetectionView.setFaceCountChangeListener(faceFeatureActive ? faceCountListener : null);
        faceDetectionView.setEnableEyeBlink(faceFeatureActive);
    }

    /**
     * 0 shows a small "OFF" label, any other value shows the seconds in the larger style; the
     * value is then saved to the settings and decides whether touch focus runs in timer mode. Does
     * nothing before bindViews.
     */
    void setTimerCount(int timer) {
        if (cameraSettings != null && timerButton != null) {
            if (timer == 0) {
                timerText.setTextColor(Globals.getColorCompat(R.color.sponsor_ad_menu_item_pressed));
                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.getDimensionPixelSize(R.dimen.t7dp));
                timerText.setText("OFF");
            }
            else {
                timerText.setTextColor(Globals.getColorCompat(R.color.face_detect_detecting));
                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.getDimensionPixelSize(R.dimen.t11dp));
                timerText.setText(String.format("%d", Integer.valueOf(timer)));
            }
            cameraSettings.setTimer(timer);
            focusController.setTimerEnabled(cameraSettings.isTimerOn());
            updateCountdownText();
        }
    }

    /**
     * A timer of 0 sets null text, which leaves the always-visible view blank.
     */
    final void updateCountdownText() {
        countdownText.setVisibility(View.VISIBLE);
        countdownText.setText(cameraSettings.getTimer() == 0 ? null : String.format("%d", Integer.valueOf(cameraSettings.getTimer())));
    }

    /**
     * The receiver is kept in screenReceiver so destroy can unregister the same instance.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.CAMERA_BUTTON");
        activity.registerReceiver(screenReceiver = new ScreenReceiver(this), filter);
    }

    /**
     * Reads the stored mode, timer, sound, burst and flip options. CaptureMode.valueOf throws on a
     * stored name that matches no constant. Embedded use forces continuousShot off whatever is
     * stored.
     */
    private void loadPreferences() {
        facingBack = cameraSettings.isFacingBack();
        applyCaptureMode(CaptureMode.valueOf(PreferenceHelper.getString("CAMERA_SETTING_CAPTURE_MODE",
                CameraDefaults.captureMode.toString())));
        setTimerCount(cameraSettings.getTimer());
        feedbackHelper.setEnabled(cameraSettings.isSoundEnabled());
        if (embedded) {
            continuousShot = false;
        }
        else {
            continuousShot = PreferenceHelper.getBoolean("CONTINUOUS_SHOT", false);
        }
        autoFlipPhoto = PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true);
        if (faceDetectionView != null) {
            faceDetectionView.autoFlip = autoFlipPhoto;
        }
    }

    /**
     * Example: a front camera with single eye-blink on and flash in AUTO on a normal device gives
     * true; turning flash ON, switching to the back camera or running on a low-end device gives
     * false.
     */
    final boolean isFaceFeatureActive() {
        return !FaceDetectUtil.isLowEndDevice() && (!flashSupported || flashMode != FlashMode.ON) && !facingBack
                && (eyeBlinkSingle || eyeBlinkMultiple);
    }

    /**
     * Clears all three stored eye-blink options and notifies listeners of the change.
     */
    private void disableEyeBlink() {
        PreferenceHelper.putBoolean("CAMERA_SETTING_EYE_BLINKING_V2", false);
        PreferenceHelper.putBoolean("KEY_EYE_BLINK_FRONT_SINGLE_V2", false);
        PreferenceHelper.putBoolean("KEY_EYE_BLINK_FRONT_MULTIPLE_V2", false);
        PreferenceHelper.notifyEyeBlinkChanged();
    }

    /**
     * Called from every startCamera, so each camera open begins with eye-blink assist off and face
     * tracking inactive.
     */
    final void disableEyeBlinking() {
        disableEyeBlink();
        eyeBlinkSingle = false;
        eyeBlinkMultiple = false;
        String message = "isEyeBlinkingOn : DISABLE, Front_Single : " + eyeBlinkSingle;
        Globals.log(message + ", Front_Multiple : " + eyeBlinkMultiple);
        updateEyeBlink(isFaceFeatureActive());
    }

    /**
     * shotRequestTime is stamped even when the request is rejected. checkActivityFlag(false, true)
     * claims the shared flag and fails while a capture already holds it. Detect mode starts the
     * same 10-second face wait whether or not a face is already seen; otherwise a timer counts
     * down or the shot is taken at once.
     */
    final void triggerCapture() {
        shotRequestTime = System.currentTimeMillis();
        if (camera != null && checkActivityFlag(false, true)) {
            setButtonsEnabled(false);
            if (detectMode) {
                tipStringRes = R.string.camera_take_to_detect_face;
                showBottomText(Globals.getInstance().getString(tipStringRes));
                if (faceDetectionView.hasDetectedFace()) {
                    shotController.waitForDetectedFace();
                }
                else {
                    shotController.waitForFace();
                }
            }
            else if (cameraSettings.isTimerOn()) {
                shotController.startCountdown(cameraSettings.getTimer());
            }
            else {
                shotController.takeShot();
            }
        }
    }

    /**
     * Lets callback threads hand preview readiness to the UI thread.
     */
    final void onPreviewReady() {
        PreviewReadyTask task = new PreviewReadyTask(this);
        activity.runOnUiThread(task);
    }

    /**
     * Both reopening and switching run on the shared thread pool, so two quick calls are not
     * serialized by this code.
     */
    final void reopenCamera() {
        Log.d("BC_LOG", "reopenCamera");
        new ReopenCameraTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    final void changeCameraFacing() {
        Log.d("BC_LOG", "changeCameraFacing");
        new SwitchCameraTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Reports the current facing to the panel interface; getCountdownText below gives "0" when the
     * timer is off.
     */
    @Override
    public boolean isFacingBack() {
        return facingBack;
    }

    @Override
    public String getCountdownText() {
        return getCountdownValue();
    }

    @Override
    public String getAspectRatioLabel() {
        return getAspectRatioValue();
    }

    /**
     * The hint dialog is shown at most once, since the preference is written as soon as it is
     * shown; on every other camera start the gesture hint path runs instead.
     */
    private void showLivePreviewHintDialog() {
        if (CameraSettingDialog.isLivePreviewHintEnabled() && !PreferenceHelper.getBoolean("HAS_SHOWN_LIVE_PREVIEW_HINT", false)) {
            CameraLivePreviewHintDialog dialog = new CameraLivePreviewHintDialog();
            dialog.setDismissOnTouch(true);
            dialog.setConfirmCallback(new LivePreviewHintConfirm(this));
            dialog.setCloseCallback(new LivePreviewHintClose(this));
            DialogUtils2.showDialogFragment(fragmentManager, dialog, "LIVE_PREVIEW_HINT");
            PreferenceHelper.putBoolean("HAS_SHOWN_LIVE_PREVIEW_HINT", true);
        }
        else {
            showGestureHint();
        }
    }

    /**
     * Marks hintShown when an intro dialog appeared or the hint already ran. Otherwise the hint is
     * posted 500 ms later, except on low-end devices, where hintShown stays false.
     */
    final void showGestureHint() {
        if (CameraUtil.isVideoSupported()) {
            introShown = IntroDialogUtils.showIfNeeded(IntroDialogUtils.IntroDialogType.CAMERA_VIDEO_GESTURE_HINT, activity, null, null, true);
        }
        else {
            introShown = IntroDialogUtils.showIfNeeded(IntroDialogUtils.IntroDialogType.CAMERA_GESTURE_HINT, activity, null, null, true);
        }
        if (!introShown && !hintShown) {
            if (!FaceDetectUtil.isLowEndDevice()) {
                handler.postDelayed(showHintTask, 500L);
            }
        }
        else {
            hintShown = true;
        }
    }

    public void showGestureText(String text) {
        gestureHint.show(text);
    }

    public void showCountdownText(String text) {
        countdownHint.show(text);
    }

    /**
     * The intro appears once: the preference is set right after it is shown.
     */
    final void showEyeBlinkIntro() {
        if (FaceDetectUtil.isEnabled() && !PreferenceHelper.getBoolean("KEY_DISPLAY_EYE_BLINK_ASSIST_INTRO", false) && activity != null) {
            IntroDialogUtils.showIntroDialog(IntroDialogUtils.IntroDialogType.CAMERA_EYE_BLINKING_OPTION_HINT, activity, blinkIntroCallback, null, false);
            PreferenceHelper.putBoolean("KEY_DISPLAY_EYE_BLINK_ASSIST_INTRO", true);
        }
    }

    /**
     * Opens the camera for the current facing, configures it, hooks up detection and filters, lays
     * out the preview area and records timing. Any exception after the open releases the camera
     * and shows a failure message, and a failed open shows a dialog or exits.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void startCamera() {
        Globals.log("CameraCtrl::startCamera() enter");
        // Needs no camera already open and an active surface; otherwise it only logs.
        if (camera == null && surfaceActive.get()) {
            try {
                Log.d("BC_LOG", "startCamera");
                setButtonsEnabled(false);
                final int cameraFacing;
                if (facingBack) {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                else {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                Globals.log("CameraCtrl::startCamera() : cameraFacingInfo = " + cameraFacing);
                cameraId = CameraUtil.findCameraId(cameraFacing);
                Globals.log("CameraCtrl::startCamera() : cameraId = " + cameraId);
                cameraOpenStartTime = System.currentTimeMillis();
                try {
                    Globals.log("CameraCtrl::startCamera() : Camera.open() enter");
                    camera = Camera.open(cameraId);
                    Globals.log("CameraCtrl::startCamera() : Camera.open() leave");
                    // A null result is turned into an exception so the catch below handles it like
                    // any failed open.
                    if (camera == null) {
                        throw new RuntimeException("Camera.open pass but camera still null. failed");
                    }
                } catch (Exception openCamException) {
                    openCamException.printStackTrace();
                    if (camera != null) {
                        try {
                            Globals.log("CameraCtrl::startCamera() : camera.open failed");
                            camera.release();
                        } catch (Exception releaseException) { /* empty */ }
                    }
                    camera = null;
                    if (activity != null) {
                        final int msgRes;
                        // Devices with certain permission-manager packages enabled, or from
                        // certain manufacturers, get a message about the camera permission; all
                        // others get the generic open-failure message.
                        if (PackageUtils.isPackageEnabled("com.huawei.pmplus") || PackageUtils.isPackageEnabled("com.lbe.security.miui")
                                || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                            msgRes = R.string.camera_permission_warning_message;
                        }
                        else {
                            msgRes = R.string.camera_open_failed;
                        }
                        // With an activity, leaving is up to the dialog's callback; only without
                        // an activity does it exit straight away.
                        Globals.getInstance().getDialogUtils().showOkMessageRes(activity, msgRes, new OpenFailedCallback(this));
                        return;
                    }
                    requestExit();
                    return;
                }
                cameraOpenEndTime = System.currentTimeMillis();
                Globals.log("CameraCtrl::startCamera() : Camera.open() successfully");
                Camera.Parameters params = camera.getParameters();
                int fcfi = CameraUtil.getCameraFacing(cameraId);
                Globals.log("CameraCtrl::startCamera() : facing = " + fcfi);
                // facingBack is read again from the opened camera and stored, so the setting
                // matches the camera actually in use.
                facingBack = fcfi == Camera.CameraInfo.CAMERA_FACING_BACK;
                cameraSettings.setFacingBack(facingBack);
                Log.d("BC_LOG", TextUtil.concat("FacingBack : ", String.valueOf(facingBack)));
                // Any failure in configuration that fallbackParameterSetup cannot get past is
                // thrown to the outer catch below.
                configureCameraParameters();
                disableEyeBlinking();
                initLiveBlur();
                resetFaceView();
                attachCameraToControllers();
                zoomView.setCamera(camera);
                // Fires for one frame only, which marks the first preview frame.
                camera.setOneShotPreviewCallback(previewCallback);
                Log.d("BC_LOG", TextUtil.concat("isSupportFaceDetection : ", String.valueOf(params.getMaxNumDetectedFaces())));
                // Face detection needs hardware support, no block for this facing, and the setting
                // not disabled.
                if (CameraUtil.supportsFaceDetection(params) && !FaceDetectUtil.isFaceDetectionBlocked(facingBack)
                        && !cameraSettings.isFaceDetectionDisabled()) {
                    faceDetectAvailable = true;
                }
                else {
                    faceDetectAvailable = false;
                }
                eyeBlinkOn = false;
                // The face view becomes the listener only while face tracking is off; with
                // tracking on, faceDetectRunning stays false.
                if (faceDetectAvailable && !isFaceFeatureActive()) {
                    faceDetectRunning = true;
                    camera.setFaceDetectionListener(faceDetectionView);
                    faceDetectionView.setCamera(camera);
                }
                else {
                    faceDetectRunning = false;
                }
                faceDetectionView.setFaceInfoChangeListener(faceRectTracker);
                final AspectRatio aspect = ASPECT_RATIOS[aspectIndex];
                Log.d("BC_LOG", TextUtil.concat("AspectRatio: ", Float.valueOf(aspect.ratio), aspect.label));
                cameraView.setScaleType(GPUImage.ScaleType.SQUARE_CROP_INSIDE_CAMERA);
                cameraView.setUpCamera(camera, 90, false, false);
                aspectRatioValue.setText(aspect.label);
                aspectRatioValueBorder.setScaleY(aspect.scale);
                layoutPreviewArea(aspect.ratio);
                if (isFaceFeatureActive()) {
                    VenusHelper.getInstance().releaseFaceTracking();
                    VenusHelper.getInstance().initFaceTracking();
                }
                updateDebugPanel();
                // Cached so a later exposure setting change can tell whether hardware support
                // flipped.
                hasExposureControl = hasExposureCompensation();
                updateExposureSeekBar();
                Globals.log("CameraCtrl::startCamera() Success leave");
                showLivePreviewHintDialog();
                cameraSettingEndTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                Globals.log("CameraCtrl::startCamera() : start camera exception. Message :" + e.toString());
                if (camera != null) {
                    Globals.log("CameraCtrl::startCamera() : start camera exception then release camera");
                    if (faceDetectionView != null) {
                        faceDetectionView.setCamera(null);
                    }
                    camera.release();
                    camera = null;
                }
                Globals.reportException(e);
                activity.runOnUiThread(new StartFailedTask(this));
            }
        }
        else {
            Globals.log("CameraCtrl::startCamera() Camera is not null or texture is not availabe");
        }
    }

    /**
     * Everything is sent in one setParameters call; if anything throws, fallbackParameterSetup
     * repeats the steps one by one to find the failing one.
     */
    private void configureCameraParameters() {
        try {
            boolean continuousFocus = true;
            Camera.Parameters param = camera.getParameters();
            param.setPreviewFormat(ImageFormat.NV21);
            param.setPictureFormat(ImageFormat.JPEG);
            param.setJpegQuality(100);
            if (param.getMaxNumMeteringAreas() > 0) {
                param.setMeteringAreas(null);
            }
            // Aspect-ratio sizing wins over the quality choice; otherwise the last argument picks
            // the high-quality (true) or low-quality (false) sizes.
            if (cameraSettings.useAspectRatioSize()) {
                CameraUtil.setSizesForRatio(param, facingBack, ASPECT_RATIOS[aspectIndex].ratio);
            } else if (cameraSettings.isLowQuality()) {
                CameraUtil.setSizes(param, facingBack, false);
            } else {
                CameraUtil.setSizes(param, facingBack, true);
            }
            // Picture rotation is set first, then the display orientation is pushed to the camera
            // and to every overlay that maps coordinates.
            applyRotation(param);
            updateDisplayOrientation();
            if (cameraSettings.isContinuousFocus()) {
                if (CameraUtil.isContinuousPictureFocusSupported(param)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    Log.d("BC_LOG", "Support auto focus and set focus mode to FOCUS_MODE_CONTINUOUS_PICTURE.");
                }
                else {
                    Log.d("BC_LOG", "Don't support FOCUS_MODE_CONTINUOUS_PICTURE.");
                    continuousFocus = false;
                }
            }
            else {
                continuousFocus = false;
            }
            // Auto focus is the fallback when continuous focus is off or unsupported; with
            // neither, the focus mode is left as it was.
            if (!continuousFocus) {
                if (CameraUtil.isAutoFocusSupported(param)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    Log.d("BC_LOG", "Support auto focus and set focus mode to FOCUS_MODE_AUTO.");
                }
                else {
                    Log.d("BC_LOG", "Don't support FOCUS_MODE_AUTO.");
                }
            }
            if (CameraUtil.isFlashSupported(param)) {
                flashMode = loadFlashMode();
                applyFlashMode(param, flashMode);
                flashPanel.setVisibility(View.VISIBLE);
                flashSupported = true;
            }
            else {
                flashPanel.setVisibility(View.GONE);
                flashSupported = false;
            }
            CameraUtil.setParameters(camera, param);
            // Starts with the exposure and white-balance locks released, when setAutoLock applies.
            setAutoLock(false);
        } catch (Exception configureCameraParametersException) {
            fallbackParameterSetup();
        }
    }

    /**
     * Acts only when the auto-lock setting is on or the device is low-end; each lock is set only
     * where the camera supports it.
     */
    final void setAutoLock(boolean lock) {
        if (cameraSettings.isAutoLockEnabled() || FaceDetectUtil.isLowEndDevice()) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isAutoExposureLockSupported()) {
                parameters.setAutoExposureLock(lock);
            }
            if (parameters.isAutoWhiteBalanceLockSupported()) {
                parameters.setAutoWhiteBalanceLock(lock);
            }
            CameraUtil.setParameters(camera, parameters);
        }
    }

    // Applies the parameters one by one so the failing one can be reported
    private void fallbackParameterSetup() {
        // Each step commits on its own and stops at the first failure by throwing a
        // RuntimeException that names the step. The metering step only logs, and its change is
        // committed together with the sizes.
        Camera.Parameters params = camera.getParameters();
        try {
            params.setPreviewFormat(ImageFormat.NV21);
            CameraUtil.setParameters(camera, params);
        } catch (Exception ex) {
            throw new RuntimeException("setPreviewFormat failed");
        }
        try {
            params.setPictureFormat(ImageFormat.JPEG);
            CameraUtil.setParameters(camera, params);
        } catch (Exception ex) {
            throw new RuntimeException("setPictureFormat failed");
        }
        try {
            params.setJpegQuality(100);
            CameraUtil.setParameters(camera, params);
        } catch (Exception ex) {
            throw new RuntimeException("setJpegQuality failed");
        }
        try {
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(null);
            }
        } catch (Exception ex) {
            Globals.log("setMeteringAreas failed");
        }
        try {
            if (cameraSettings.useAspectRatioSize()) {
                CameraUtil.setSizesForRatio(params, facingBack, ASPECT_RATIOS[aspectIndex].ratio);
            }
            else if (cameraSettings.isLowQuality()) {
                CameraUtil.setSizes(params, facingBack, false);
            }
            else {
                CameraUtil.setSizes(params, facingBack, true);
            }
            CameraUtil.setParameters(camera, params);
        }
        catch (Exception ex) {
            // On a size failure the supported sizes are logged before throwing. Example: sizes
            // 1920x1080 and 1280x720 log "(1920, 1080) , (1280, 720) ", and a null or empty list
            // logs EMPTY.
            try {
                List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
                String str;
                if (sizeList != null && !sizeList.isEmpty()) {
                    str = null;
                    for (Camera.Size s : sizeList) {
                        if (str == null) {
                            str = "(" + s.width + ", " + s.height + ") ";
                        }
                        else {
                            str = str + ", (" + s.width + ", " + s.height + ") ";
                        }
                    }
                }
                else {
                    str = "EMPTY";
                }
                Globals.log("Supported preview size : " + str);
            }
            catch (Exception ignore) {
                Globals.log("getSupportedPreviewSizes failed");
            }
            try {
                List<Camera.Size> sizeList = params.getSupportedPictureSizes();
                String str;
                if (sizeList != null && !sizeList.isEmpty()) {
                    str = null;
                    for (Camera.Size s : sizeList) {
                        if (str == null) {
                            str = "(" + s.width + ", " + s.height + ") ";
                        }
                        else {
                            str = str + ", (" + s.width + ", " + s.height + ") ";
                        }
                    }
                }
                else {
                    str = "EMPTY";
                }
                Globals.log("Supported picture size : " + str);
            }
            catch (Exception ignore) {
                Globals.log("getSupportedPictureSizes failed");
            }
            throw new RuntimeException("setPreviewSize & setPictureSize failed");
        }
        try {
            applyRotation(params);
            updateDisplayOrientation();
            CameraUtil.setParameters(camera, params);
        }
        catch (Exception ex) {
            throw new RuntimeException("setRotation failed");
        }
        boolean hasContinuousFocus;
        if (cameraSettings.isContinuousFocus()) {
            if (CameraUtil.isContinuousPictureFocusSupported(params)) {
                try {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    CameraUtil.setParameters(camera, params);
                } catch (Exception ex) {
                    throw new RuntimeException("setFocusMode FOCUS_MODE_CONTINUOUS_PICTURE failed");
                }
                Log.d("BC_LOG", "Support auto focus and set focus mode to FOCUS_MODE_CONTINUOUS_PICTURE.");
                hasContinuousFocus = true;
            }
            else {
                Log.d("BC_LOG", "Don't support FOCUS_MODE_CONTINUOUS_PICTURE.");
                hasContinuousFocus = false;
            }
        }
        else {
            hasContinuousFocus = false;
        }
        if (!hasContinuousFocus) {
            if (CameraUtil.isAutoFocusSupported(params)) {
                try {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    CameraUtil.setParameters(camera, params);
                } catch (Exception ex) {
                    throw new RuntimeException("setFocusMode FOCUS_MODE_AUTO failed");
                }
                Log.d("BC_LOG", "Support auto focus and set focus mode to FOCUS_MODE_AUTO.");
            }
            else {
                Log.d("BC_LOG", "Don't support FOCUS_MODE_AUTO.");
            }
        }
        if (CameraUtil.isFlashSupported(params)) {
            flashMode = loadFlashMode();
            try {
                applyFlashMode(params, flashMode);
                CameraUtil.setParameters(camera, params);
            } catch (Exception ex) {
                throw new RuntimeException("setFlashMode failed");
            }
            flashPanel.setVisibility(View.VISIBLE);
            flashSupported = true;
        }
        else {
            flashPanel.setVisibility(View.GONE);
            flashSupported = false;
        }
    }

    /**
     * valueOf throws if the stored string matches no FlashMode constant.
     */
    private FlashMode loadFlashMode() {
        return FlashMode.valueOf(PreferenceHelper.getString("CAMERA_FLASH_MODE", defaultFlashMode.toString()));
    }

    private void saveFlashMode(FlashMode mode) {
        PreferenceHelper.putString("CAMERA_FLASH_MODE", mode.toString());
    }

    private int loadAspectRatioIndex() {
        return PreferenceHelper.getInt("CAMERA_ASPECT_RATIO_INDEX", 0);
    }

    void saveAspectRatioIndex(int index) {
        PreferenceHelper.putInt("CAMERA_ASPECT_RATIO_INDEX", index);
    }

    /**
     * Uses the current display rotation; applyRotationFor below takes the rotation from its
     * caller.
     */
    private void applyRotation(Camera.Parameters param) {
        param.setRotation(CameraUtil.getPictureRotation(display.getRotation(), cameraId));
    }

    void applyRotationFor(int rotation, Camera.Parameters param) {
        param.setRotation(CameraUtil.getPictureRotation(rotation, cameraId));
    }

    /**
     * The camera, face view, focus controller and any blur filters all receive the same
     * orientation; the filters also receive whether the camera faces front.
     */
    private void updateDisplayOrientation() {
        displayOrientation = CameraUtil.getDisplayOrientation(display.getRotation(), cameraId);
        camera.setDisplayOrientation(displayOrientation);
        faceDetectionView.setDisplayOrientation(displayOrientation);
        focusController.setDisplayOrientation(displayOrientation);
        if (liveBlurParam != null) {
            liveBlurParam.displayOrientation = displayOrientation;
        }
        if (liveBlurFilter != null) {
            liveBlurFilter.setDisplayOrientation(displayOrientation, !facingBack);
        }
        if (advanceFilter != null) {
            advanceFilter.setDisplayOrientation(displayOrientation, !facingBack);
        }
    }

    /**
     * Sets the mode in the given parameters, updates the icon and stores the mode, but does not
     * commit the parameters; the caller must still call setParameters.
     */
    void applyFlashMode(Camera.Parameters param, FlashMode mode) {
        switch (mode) {
            case AUTO:
                param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                flashButton.setImageResource(R.drawable.image_selector_camera_flashauto_btn);
                break;
            case OFF:
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flashButton.setImageResource(R.drawable.image_selector_camera_flashoff_btn);
                break;
            case ON:
                param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                flashButton.setImageResource(R.drawable.image_selector_camera_flashon_btn);
                break;
            default:
                break;
        }
        saveFlashMode(mode);
    }

    /**
     * Software detection is started or stopped here only while hardware detection runs; the face
     * view's wave flag is set in every case.
     */
    final void setWaveDetection(boolean on) {
        if (faceDetectRunning) {
            if (on) {
                faceDetectionView.startSoftwareDetection(camera, true);
            }
            else if (faceDetectionView.isSoftwareDetecting()) {
                faceDetectionView.stopSoftwareDetection();
            }
        }
        faceDetectionView.setEnableWaveDetection(on);
    }

    /**
     * Does nothing after destroy has cleared the drawables. Both branches also hide the
     * detected-hand and detected-point marks.
     */
    void setWaveTipVisible(boolean visible) {
        if (handAnimDrawable != null && pointAnimDrawable != null && waveDetectHandAnim != null && waveDetectPointAnim != null
                && waveDetectTip != null) {
            if (visible) {
                waveDetectTip.setVisibility(View.VISIBLE);
                waveDetectHandAnim.setVisibility(View.VISIBLE);
                waveDetectPointAnim.setVisibility(View.VISIBLE);
                handAnimDrawable.setVisible(true, true);
                handAnimDrawable.start();
                pointAnimDrawable.setVisible(true, true);
                pointAnimDrawable.start();
            }
            else {
                handAnimDrawable.stop();
                handAnimDrawable.setVisible(false, false);
                pointAnimDrawable.stop();
                pointAnimDrawable.setVisible(false, false);
                waveDetectTip.setVisibility(View.INVISIBLE);
            }
            waveDetectedHand.setVisibility(View.INVISIBLE);
            waveDetectedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Example: choosing wave mode with the timer off sets a 3-second timer and pendingWaveTip;
     * choosing any other mode afterwards sets the timer back to 0.
     */
    private void resetTipCount() {
        if (pendingWaveTip) {
            setTimerCount(0);
        }
        pendingWaveTip = false;
    }

    /**
     * Sets the touch, wave and detect flags for the mode, then updates focus, wave detection, the
     * tip and the buttons. Wave mode leaves a timer the user already turned on alone.
     */
    void applyCaptureMode(CaptureMode mode) {
        if (mode == CaptureMode.GENERAL) {
            touchMode = false;
            waveMode = false;
            detectMode = false;
            resetTipCount();
        }
        else if (mode == CaptureMode.TOUCH) {
            touchMode = true;
            waveMode = false;
            detectMode = false;
            resetTipCount();
        }
        else if (mode == CaptureMode.WAVE_DETECT) {
            touchMode = false;
            waveMode = true;
            detectMode = false;
            if (!cameraSettings.isTimerOn()) {
                setTimerCount(3);
                pendingWaveTip = true;
            }
        }
        else if (mode == CaptureMode.DETECT) {
            touchMode = false;
            waveMode = false;
            detectMode = true;
            tipStringRes = R.string.camera_press_to_detect;
            resetTipCount();
        }
        focusController.setTouchCapture(touchMode);
        setWaveDetection(waveMode);
        refreshTipForMode();
        updateModeButtons(mode);
        // updateModeButtons has just assigned captureMode, so the new mode is stored; moving this
        // earlier would store the old mode, or throw on the first call while captureMode is still
        // null.
        PreferenceHelper.putString("CAMERA_SETTING_CAPTURE_MODE", captureMode.toString());
    }

    /**
     * Quality, focus, aspect size and face-detection changes reopen the camera, since those are
     * applied only when it opens. An effect change with the color panel current only refreshes the
     * panel. An exposure change reapplies the effect only when hardware support flipped, because
     * applyEffect is what adds or removes the exposure stage.
     */
    void handleSettingChange(int setting, boolean changed) {
        switch (setting) {
            case CameraSettingDialog.SETTING_EFFECT:
                if (panel == StatusManager.Panel.PANEL_COLOR_EFFECT && changed) {
                    ((ColorEffectPanel) panelFragment).refresh();
                    break;
                }
                applyEffect(effectParam);
                break;
            case CameraSettingDialog.SETTING_SOUND:
                feedbackHelper.setEnabled(cameraSettings.isSoundEnabled());
                break;
            case CameraSettingDialog.SETTING_BEAUTY:
                applyEffect(effectParam);
                break;
            case CameraSettingDialog.SETTING_QUALITY:
                Globals.log("CameraCtrl::Change quality then do reopenCamera() enter");
                reopenCamera();
                Globals.log("CameraCtrl::Change quality then do reopenCamera() leave");
                break;
            case CameraSettingDialog.SETTING_TOUCH:
                focusController.applyTouchSetting(cameraSettings.getTouchSetting());
                break;
            case CameraSettingDialog.SETTING_FOCUS:
                reopenCamera();
                break;
            case CameraSettingDialog.SETTING_EXPOSURE:
                if (hasExposureControl != hasExposureCompensation()) {
                    applyEffect(effectParam);
                    hasExposureControl = hasExposureCompensation();
                }
                updateExposureSeekBar();
                break;
            case CameraSettingDialog.SETTING_ASPECT_SIZE:
                reopenCamera();
                break;
            case CameraSettingDialog.SETTING_FACE_DETECTION:
                reopenCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the drawn faces and tells the view which way the new camera faces.
     */
    private void resetFaceView() {
        faceDetectionView.setCameraFacingBack(facingBack);
        faceDetectionView.onFacesDetected((Camera.Face[]) null);
        faceDetectionView.invalidate();
    }

    /**
     * Gives the focus controller the new camera and the settings that depend on it.
     */
    private void attachCameraToControllers() {
        focusController.setCamera(camera);
        focusController.setFacingBack(facingBack);
        focusController.setTouchCapture(touchMode);
        focusController.applyTouchSetting(cameraSettings.getTouchSetting());
    }

    /**
     * Calling it with no camera open does nothing. Consumers are detached before the release, so
     * none keep using a released camera, and the field is nulled even if the release throws.
     */
    public void stopCamera() {
        synchronized (cameraLock) {
            if (camera == null) {
                Globals.log("CameraCtrl:stopCamera() camera is already null. Do nothing");
            }
            else {
                Globals.log("CameraCtrl:stopCamera() enter");
                zoomView.setCamera(null);
                focusController.setCamera(null);
                stopFaceDetection();
                if (faceDetectionView != null) {
                    faceDetectionView.setCamera(null);
                }
                Globals.log("CameraCtrl:releaseCamera() enter");
                try {
                    cameraView.releaseCamera(camera);
                } catch (Exception e) {
                    Globals.log("CameraCtrl:releaseCamera() exception");
                }
                Globals.log("CameraCtrl:releaseCamera() leave");
                camera = null;
                Globals.log("CameraCtrl:stopCamera() leave");
            }
        }
    }

    /**
     * With hardware detection running, the listener is removed and detection stopped; otherwise
     * the face view's own detection is stopped and its faces cleared. faceDetectRunning is left as
     * it is.
     */
    final void stopFaceDetection() {
        if (faceDetectRunning) {
            if (camera != null) {
                camera.setFaceDetectionListener(null);
                try {
                    camera.stopFaceDetection();
                } catch (Exception e) {
                    Log.e("BC_LOG", TextUtil.concat("stopFaceDetection", e.toString()));
                }
            }
        }
        else {
            faceDetectionView.stopDetection();
            faceDetectionView.onFacesDetected((Camera.Face[]) null);
        }
    }

    // Capture lock shared with CameraActivity
    public static boolean isCameraActivityReady() {
        return CameraActivity.isCameraFlagSet();
    }

    /**
     * Sets the capture flag unconditionally; resume and restoreCaptureState clear it this way.
     */
    public static void setActivityFlag(boolean flag) {
        CameraActivity.setCameraFlag(flag);
    }

    /**
     * triggerCapture passes (false, true) to claim the flag only when no capture holds it.
     */
    public static boolean checkActivityFlag(boolean expect, boolean update) {
        return CameraActivity.compareAndSetCameraFlag(expect, update);
    }

    /**
     * The mode button is made unclickable first. It becomes clickable again here for NONE, for a
     * request equal to the current state, or when the container holds no fragment; the animated
     * path does not restore it here. Opening also closes the settings panel and hides the tip, and
     * closing restores the tip for the mode.
     */
    void setPanelDisplayStatus(PanelDisplayStatus status) {
        modeButton.setClickable(false);
        if (status == PanelDisplayStatus.OPEN && settingPanelOpen) {
            setSettingPanelOpen(false);
        }
        Fragment fragment = activity.getFragmentManager().findFragmentById(panelContainerId);
        AnimatorSet panelAnimator = new AnimatorSet();
        if (status == PanelDisplayStatus.NONE) {
            panelStatus = PanelDisplayStatus.NONE;
            modeButton.setClickable(true);
        }
        else if (panelStatus == status) {
            if (status == PanelDisplayStatus.OPEN) {
                modeButton.setSelected(true);
                setPanelContainerVisible(true);
            }
            else {
                modeButton.setSelected(false);
                setPanelContainerVisible(false);
            }
            modeButton.setClickable(true);
        }
        else {
            // The fragment's slide, the panel's own animator and the bottom bar's color change are
            // played together; if the panel is not the color-effect panel, an empty set stands in
            // for its animator.
            AnimatorSet slideAnimator;
            ObjectAnimator colorAnimator;
            if (status == PanelDisplayStatus.OPEN) {
                PanelOpenListener openListener = new PanelOpenListener(this);
                setPanelContainerVisible(true);
                panelStatus = PanelDisplayStatus.OPEN;
                slideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_in_top);
                slideAnimator.addListener(openListener);
                colorAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.camera_panel_color_in);
                if (panelFragment instanceof ColorEffectPanel) {
                    panelAnimator = ((ColorEffectPanel) panelFragment).getShowAnimator();
                }
                hideTip();
            }
            else {
                PanelCloseListener closeListener = new PanelCloseListener(this);
                panelStatus = PanelDisplayStatus.CLOSE;
                slideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_out_bottom);
                slideAnimator.addListener(closeListener);
                colorAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.camera_panel_color_out);
                if (panelFragment instanceof ColorEffectPanel) {
                    panelAnimator = ((ColorEffectPanel) panelFragment).getHideAnimator();
                }
                refreshTipForMode();
            }
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.setTarget(bottomBarContainer);
            if (fragment != null) {
                slideAnimator.setTarget(fragment.getView());
                slideAnimator.play(panelAnimator).with(colorAnimator);
                slideAnimator.start();
            }
            else {
                modeButton.setClickable(true);
            }
        }
    }

    /**
     * The default is the base develop setting plus live smoothing at full strength, marked live.
     */
    public void applyDefaultEffect() {
        DevelopSetting develop = DevelopSetting.createDefault();
        BeautyParam param = new BeautyParam(null, false, IBeautyFilter2.FilterType.LIVE_SMOOTH);
        develop.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CLSmooth, param);
        develop.setLive(true);
        applyEffect(new GLViewEngine.EffectParam(develop, 1.0));
    }

    @Override
    public void applyEffect(GLViewEngine.EffectParam param) {
        CameraFilterGroup filterGroup = new CameraFilterGroup();
        com.torletro.clgpuimage.GlFilter beautyFilter;
        if (param != null && param.developSetting != null) {
            param.width = cameraLayout.getWidth();
            param.height = cameraLayout.getHeight();
            // liveBlur decides whether a live-blur stage is added below and starts from the stored
            // preference.
            boolean liveBlur = PreferenceHelper.isLiveBlurEnabled();
            // An advance effect carries its own blur: liveBlurOn follows whether it has an
            // out-of-face blur, and advanceBlur whether it has any blur.
            if (param.developSetting.isAdvanceFilter) {
                AdvanceEffectSetting setting = (AdvanceEffectSetting) param.developSetting.mGPUImageFilterParams.get(DevelopSetting.GPUImageFilterParamType.AdvanceFilter);
                liveBlurOn = setting.outOfFaceBlur != null;
                advanceBlur = setting.hasBlur();
            }
            else if (isAdvanceFilterActive()) {
                liveBlurOn = liveBlur;
                handler.post(new LiveBlurUiUpdate(this));
            }
            else {
                liveBlur = liveBlurOn;
            }
            // The entries are written into the caller's setting map. Without a camera only the
            // fields are cleared and the map keeps whatever entries it had.
            if (camera != null) {
                if (!hasExposureCompensation()) {
                    if (exposureParam == null) {
                        exposureParam = new CameraExposureParam(0.0F);
                    }
                    param.developSetting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CameraExposure, exposureParam);
                }
                else {
                    if (param.developSetting.mGPUImageFilterParams.containsKey(DevelopSetting.GPUImageFilterParamType.CameraExposure)) {
                        param.developSetting.mGPUImageFilterParams.remove(DevelopSetting.GPUImageFilterParamType.CameraExposure);
                    }
                    exposureParam = null;
                }
                // For an advance effect this still follows the stored preference, not liveBlurOn.
                if (liveBlur) {
                    if (liveBlurParam == null) {
                        liveBlurParam = new LiveBlurFilter();
                    }
                    liveBlurParam.frontFacing = !facingBack;
                    liveBlurParam.displayOrientation = displayOrientation;
                    param.developSetting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.LiveBlur, liveBlurParam);
                }
                else {
                    if (param.developSetting.mGPUImageFilterParams.containsKey(DevelopSetting.GPUImageFilterParamType.LiveBlur)) {
                        param.developSetting.mGPUImageFilterParams.remove(DevelopSetting.GPUImageFilterParamType.LiveBlur);
                    }
                    liveBlurParam = null;
                }
            }
            else {
                exposureParam = null;
                liveBlurParam = null;
            }
            effectParam = param;
            // Filters are built only with effects enabled; when no panel is current, such as after
            // pause, the beauty setting must be on too. The built filter is cast to
            // CameraFilterGroup, so buildFilter must return one.
            if (cameraSettings.isEffectEnabled()) {
                if (panel != StatusManager.Panel.PANEL_NONE) {
                    beautyFilter = filterBuilder.buildFilter(param);
                    if (beautyFilter == null) {
                        Globals.log("The beauty filter is null");
                    }
                    else {
                        filterGroup = (CameraFilterGroup) beautyFilter;
                    }
                }
                else if (cameraSettings.isBeautyEnabled()) {
                    beautyFilter = filterBuilder.buildFilter(param);
                    if (beautyFilter == null) {
                        Globals.log("The beauty filter is null");
                    }
                    else {
                        filterGroup = (CameraFilterGroup) beautyFilter;
                    }
                }
                else {
                    beautyFilter = null;
                }
            }
            else {
                beautyFilter = null;
            }
            if (param.developSetting.isAdvanceFilter) {
                handler.post(new AdvanceFilterUiUpdate(this));
            }
        }
        else {
            beautyFilter = null;
        }
        // A missing or empty chain gets the pass-through filter, so the view is not given an empty
        // group.
        if (beautyFilter == null || filterGroup.getFilters() != null && filterGroup.getFilters().size() == 0) {
            filterGroup.addFilter(defaultFilter);
        }
        // Cleared before the scan and set again only if the new chain holds an advance stage.
        advanceFilter = null;
        // Dirty resettable stages are reset. The live-blur stage gets face rects at once, and the
        // advance stage gets the orientation; FaceRectTracker and updateDisplayOrientation update
        // both later.
        for (com.torletro.clgpuimage.GlFilter filter : filterGroup.getFilters()) {
            if (filter instanceof ResettableFilter) {
                ResettableFilter resettable = (ResettableFilter) filter;
                if (resettable.isDirty()) {
                    resettable.reset();
                }
                continue;
            }
            if (filter instanceof CameraExposureFilter) {
                exposureFilter = (CameraExposureFilter) filter;
                continue;
            }
            if (filter instanceof CLLiveBlurFilter) {
                liveBlurFilter = (CLLiveBlurFilter) filter;
                liveBlurFilter.setFaceRects(faceRectTracker.computeExpandedRects(0, liveBlurOn));
                continue;
            }
            if (filter instanceof com.torletro.clgpuimage.CLAdvanceEffectFilter) {
                advanceFilter = (com.torletro.clgpuimage.CLAdvanceEffectFilter) filter;
                advanceFilter.setDisplayOrientation(displayOrientation, !facingBack);
                if (param != null && param.developSetting != null
                        && ((AdvanceEffectSetting) param.developSetting.mGPUImageFilterParams.get(DevelopSetting.GPUImageFilterParamType.AdvanceFilter)).outOfFaceBlur
                        == null) {
                    advanceFilter.setOutOfFaceStrength(100);
                }
            }
        }
        // An exposure stage left over from an earlier chain is forgotten once no exposure
        // parameter applies.
        if (exposureParam == null) {
            exposureFilter = null;
        }
        cameraView.setFilter(filterGroup);
    }

    /**
     * Reached from the timeout message; nothing is shown once the activity is gone.
     */
    private void showTakePictureTimeout() {
        if (activity != null) {
            Globals.getInstance().getDialogUtils().showOkMessageRes(activity, R.string.camera_take_picture_time_out, new TimeoutDialogCallback(this));
        }
    }

    /**
     * Hiding uses GONE, unlike the INVISIBLE set in initColorEffectPanel; showing also calls
     * onPanelShown.
     */
    final void setPanelContainerVisible(boolean visible) {
        if (visible) {
            panelContainer.setVisibility(View.VISIBLE);
            onPanelShown();
        }
        else {
            panelContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelShown() {}

    /**
     * previewStatusTime is reset to -1 before the task runs, marking it as not measured.
     */
    private void refreshPreviewStatus() {
        previewStatusTime = -1L;
        new PreviewStatusTask(this).start(null).whenDone(new PreviewStatusCallback(this));
    }

    /**
     * Example: a system brightness of 127 gives a ratio of about 0.498 and a window brightness of
     * about 0.749, halfway between the system level and full. The window changes only when the
     * option is on; if the setting cannot be read, nothing changes.
     */
    private void setupScreenBrightness() {
        if (activity != null) {
            int systemBrightness;
            try {
                systemBrightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");
            } catch (Settings.SettingNotFoundException e) {
                Log.e("BC_LOG", TextUtil.concat("setupScreenBrightness", e));
                return;
            }
            float brightnessRatio = systemBrightness / 255.0F;
            if (PreferenceHelper.getBoolean("INC_CAMERA_SCREEN_BRIGHTNESS", false)) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = (brightnessRatio + 1.0F) / 2.0F;
                activity.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * With hardware compensation the bar spans max minus min and starts at current minus min; for
     * example, min -12, max 12 and current 0 give a range of 24 at position 12. Without it the bar
     * spans 0 to 100 at exposureProgress. Any failure reading parameters is logged and the bar is
     * left as it was.
     */
    private void updateExposureSeekBar() {
        if (camera != null && exposureSeekBar != null) {
            if (hasExposureCompensation()) {
                try {
                    Camera.Parameters params = camera.getParameters();
                    exposureMax = params.getMaxExposureCompensation();
                    exposureMin = params.getMinExposureCompensation();
                    int exposureCompensation = params.getExposureCompensation();
                    int seekBarMax = exposureMax - exposureMin;
                    if (exposureSeekBar != null) {
                        exposureSeekBar.setOnSeekBarChangeListener(new ExposureCompensationListener(this));
                        exposureSeekBar.setMax(seekBarMax);
                        exposureSeekBar.setProgressAndThumb(exposureCompensation - exposureMin);
                    }
                } catch (Exception e) {
                    Log.e("BC_LOG", "[CameraCtrl::updateEvPanel] Cannot camera.getParameters()");
                }
            }
            else if (exposureSeekBar != null) {
                exposureSeekBar.setOnSeekBarChangeListener(new ExposureFilterListener(this));
                exposureSeekBar.setMax(100);
                exposureSeekBar.setProgressAndThumb(exposureProgress);
            }
        }
    }

    /**
     * True only with a camera open, the exposure setting on, a device not marked low-end and
     * hardware support; a failure reading parameters counts as false.
     */
    private boolean hasExposureCompensation() {
        boolean has = false;
        synchronized (cameraLock) {
            if (camera != null) {
                try {
                    Camera.Parameters params = camera.getParameters();
                    if (cameraSettings.isExposureEnabled() && !FaceDetectUtil.isLowEndDevice()) {
                        if (CameraUtil.supportsExposureCompensation(params)) {
                            has = true;
                        }
                    }
                }
                catch (Exception ignore) {
                    return has;
                }
            }
            return has;
        }
    }

    /**
     * Debug builds only. Sizes are turned to landscape order first, so each line prints the short
     * side, then the long side; a 1280x720 preview prints as 720x1280. Support values are coloured
     * green or red through HTML.
     */
    final void updateDebugPanel() {
        if (TextUtil.debugEnabled && debugPanel != null && camera != null && cameraLayout != null) {
            StringBuilder sb = new StringBuilder("");
            if (camera != null) {
                Camera.Parameters params;
                try {
                    params = camera.getParameters();
                } catch (Exception e) {
                    Log.e("BC_LOG", "[CameraCtrl::updateDebugPanel] Cannot camera.getParameters()");
                    return;
                }
                Camera.Size sPreview = params.getPreviewSize();
                Camera.Size sPicture = params.getPictureSize();
                int layoutW = cameraLayout.getWidth();
                int layoutH = cameraLayout.getHeight();
                int pW = sPreview.width;
                int pH = sPreview.height;
                int cW = sPicture.width;
                int cH = sPicture.height;
                if (pW <= pH) {
                    int tmp = pH;
                    pH = pW;
                    pW = tmp;
                }
                if (cW <= cH) {
                    int tmp = cH;
                    cH = cW;
                    cW = tmp;
                }
                sb.append("Cam: ").append(cH).append("x").append(cW).append(", ")
                        .append(Globals.getAspectRatioString(cH, cW, true));
                sb.append("<br>Crop: ").append(cropArea.getWidth()).append("x").append(cropArea.getHeight()).append(", ")
                        .append(Globals.getAspectRatioString(cropArea.getWidth(), cropArea.getHeight(), true));
                sb.append("<br>Preview: ").append(pH).append("x").append(pW);
                sb.append("<br>Screen: ").append(layoutW).append("x").append(layoutH);
                sb.append("<br>HwFocus: ")
                        .append(CameraUtil.isAutoFocusSupported(params) ? "<font color=\"#00ff00\">true</font>"
                        : "<font color=\"#ff0000\">false</font>").append("|")
                        .append(CameraUtil.isContinuousPictureFocusSupported(params) ? "<font color=\"#00ff00\">true</font>"
                        : "<font color=\"#ff0000\">false</font>").append(" (").append(params.getMaxNumFocusAreas())
                        .append(")");
                sb.append("<br>HwMetering: ")
                        .append(CameraUtil.supportsMeteringArea(params) ? "<font color=\"#00ff00\">true</font>"
                        : "<font color=\"#ff0000\">false</font>").append(" (")
                        .append(params.getMaxNumMeteringAreas()).append(")");
                sb.append("<br>HwExposure: ")
                        .append(CameraUtil.supportsExposureCompensation(params) ? "<font color=\"#00ff00\">true</font>"
                        : "<font color=\"#ff0000\">false</font>").append("|")
                        .append(hasExposureCompensation() ? "<font color=\"#00ff00\">true</font>" : "<font color=\"#ff0000\">false</font>")
                        .append(" (").append(params.getMaxExposureCompensation()).append("|")
                        .append(params.getMinExposureCompensation()).append(")");
                sb.append("<br>HwFace: ")
                        .append(faceDetectAvailable ? "<font color=\"#00ff00\">true</font>" : "<font color=\"#ff0000\">false</font>")
                        .append("|")
                        .append(faceDetectRunning ? "<font color=\"#00ff00\">true</font>" : "<font color=\"#ff0000\">false</font>")
                        .append(" (").append(params.getMaxNumDetectedFaces()).append(")");
                Camera.CameraInfo cameraInfo = CameraUtil.getCameraInfo(cameraId);
                sb.append("<br>HwOrientation: ").append(cameraInfo.orientation);
            }
            debugPanel.setText(Html.fromHtml(sb.toString()));
            debugPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits the crop area to the ratio. Example with a 1080x1920 layout: 4:3 gives 1080x1440, 16:9
     * gives 1080x1920, and 1:1 gives 1080x1080 placed below the top panel. On a 1080x1800 layout,
     * 16:9 needs 1920 rows, so the width shrinks to 1012 and is centred at x = 34.
     */
    void layoutPreviewArea(float ratio) {
        if (topPanel != null && bottomBarContainer != null && cropArea != null && cameraLayout != null && camera != null) {
            int screenW = cameraLayout.getWidth();
            int screenH = cameraLayout.getHeight();
            int offsetY = topPanel.getHeight();
            bottomBarContainer.getHeight();
            int newHeight = (int) (screenW * ratio);
            int cropW;
            if (newHeight > screenH) {
                cropW = (int) (screenH / ratio);
            }
            else {
                screenH = newHeight;
                cropW = screenW;
            }
            int offsetX = (screenW - cropW) / 2;
            // Only the 1:1 preview sits below the top panel
            if (ratio != 1.0) {
                offsetY = 0;
            }
            if (offsetY < 0) {
                offsetY = 0;
            }
            ViewGroup.LayoutParams cropAreaLayout = cropArea.getLayoutParams();
            cropAreaLayout.width = cropW;
            cropAreaLayout.height = screenH;
            cropArea.setLayoutParams(cropAreaLayout);
            cropArea.setX(offsetX);
            cropArea.setY(offsetY);
            // The focus controller gets the same offset so touch points map into the cropped
            // preview.
            focusController.setOffset(offsetX, offsetY);
            debugPanel.post(new DebugPanelUpdate(this));
        }
    }

    /**
     * The mode button is disabled while the panel reports busy and enabled again when it reports
     * idle.
     */
    @Override
    public void onPanelBusy() {
        modeButton.setEnabled(false);
    }

    @Override
    public void onPanelIdle() {
        modeButton.setEnabled(true);
    }

    /**
     * The timer in seconds as text, "0" when off.
     */
    public String getCountdownValue() {
        return String.valueOf(cameraSettings.getTimer());
    }

    public String getAspectRatioValue() {
        return ASPECT_RATIOS[aspectIndex].label;
    }

    /**
     * cancel(true) may interrupt the running shot task. The pending dialog is hidden without its
     * cancel listener, and any posted pendingShotTask is removed.
     */
    private void cancelTakeShotTask() {
        if (shotController != null) {
            shotController.cancelTakeShotTask();
        }
        if (activity != null) {
            DialogUtils2 dialogHelper = Globals.getInstance().getDialogUtils();
            dialogHelper.setCancelListener(null);
            dialogHelper.hideFromContext(activity);
        }
        if (handler != null) {
            handler.removeCallbacks(pendingShotTask);
        }
    }

    /**
     * Only one button ends up selected; this is the only place that assigns captureMode.
     */
    private void updateModeButtons(CaptureMode mode) {
        if (generalButton != null) {
            generalButton.setSelected(mode == CaptureMode.GENERAL);
        }
        if (touchButton != null) {
            touchButton.setSelected(mode == CaptureMode.TOUCH);
        }
        if (waveDetectButton != null) {
            waveDetectButton.setSelected(mode == CaptureMode.WAVE_DETECT);
        }
        if (detectButton != null) {
            detectButton.setSelected(mode == CaptureMode.DETECT);
        }
        captureMode = mode;
        updateCaptureIcon();
    }

    /**
     * Logs the mode choice with the current facing, timer and aspect label; an unknown mode logs
     * nothing.
     */
    public void logModeChange(CaptureMode mode) {
        YCP_LiveCamEvent.OperationType type = null;
        switch (mode) {
            case TOUCH:
                type = YCP_LiveCamEvent.OperationType.mode_touch;
                break;
            case DETECT:
                type = YCP_LiveCamEvent.OperationType.modedetect;
                break;
            case WAVE_DETECT:
                type = YCP_LiveCamEvent.OperationType.mode_wave;
                break;
            case GENERAL:
                type = YCP_LiveCamEvent.OperationType.mode_general;
                break;
            default:
                break;
        }
        if (type != null) {
            final YCP_LiveCamEvent.Builder builder = new YCP_LiveCamEvent.Builder(YCP_LiveCamEvent.Mode.camera);
            builder.source = pageSource;
            builder.operation = type;
            builder.facingBack = facingBack;
            builder.timer = getCountdownValue();
            builder.aspectRatio = getAspectRatioValue();
            CLFlurryAgentHelper.recordEvent(new YCP_LiveCamEvent(builder));
        }
    }

    /**
     * The setting button stays unclickable while the panel animates. Opening makes the container
     * visible before sliding in; closing does not hide the container here.
     */
    public void setSettingPanelOpen(boolean open) {
        if (settingPanelOpen != open) {
            settingButton.setClickable(false);
            settingPanelOpen = open;
            if (open) {
                SettingPanelOpenListener openListener = new SettingPanelOpenListener(this);
                settingContainer.setVisibility(View.VISIBLE);
                Animator animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_in_top);
                animator.addListener(openListener);
                animator.setTarget(settingPanel);
                animator.start();
            }
            else {
                SettingPanelCloseListener closeListener = new SettingPanelCloseListener(this);
                Animator animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_out_bottom);
                animator.addListener(closeListener);
                animator.setTarget(settingPanel);
                animator.start();
            }
        }
    }

    /**
     * Each camera start takes the toggle from the stored preference and redraws the button.
     */
    final void initLiveBlur() {
        liveBlurOn = PreferenceHelper.isLiveBlurEnabled();
        if (liveBlurButton != null) {
            liveBlurButton.setOnClickListener(liveBlurClick);
        }
        applyLiveBlur(liveBlurOn);
    }

    /**
     * The face view blurs when the toggle or the advance effect's blur is on. The preference is
     * written only outside advance effects, so an advance effect's blur never overwrites it, and
     * applyEffect reads it back when leaving the advance effect.
     */
    final void applyLiveBlur(boolean enable) {
        if (faceDetectionView != null) {
            faceDetectionView.setIsLiveBlur(enable || advanceBlur);
            faceDetectionView.advanceFilter = isAdvanceFilterActive();
        }
        if (enable) {
            liveBlurText.setTextColor(Globals.getColorCompat(R.color.face_detect_detecting));
            liveBlurText.setText("ON");
        }
        else {
            liveBlurText.setTextColor(Globals.getColorCompat(R.color.sponsor_ad_menu_item_pressed));
            liveBlurText.setText("OFF");
        }
        if (!isAdvanceFilterActive()) {
            PreferenceHelper.setLiveBlurEnabled(enable);
        }
        else if (advanceFilter != null) {
            advanceFilter.setFaceRects(faceRectTracker.computeExpandedRects(1, liveBlurOn));
        }
    }

    /**
     * Uses the effect setting when there is one; otherwise it falls back to whether a chain with
     * an advance stage was built.
     */
    final boolean isAdvanceFilterActive() {
        return effectParam != null && effectParam.developSetting != null ? effectParam.developSetting.isAdvanceFilter : advanceFilter != null;
    }

    /**
     * Receives face rectangles from the detection view, forwards them to the live-blur and advance
     * stages, and, while face tracking is off, posts a face-view update saying whether the count
     * changed and whether any face is present.
     */
    class FaceRectTracker implements FaceDetectionView.FaceInfoListener {
        public RectF[] faceRects;
        public int faceCount = 0;

        private FaceRectTracker() {}

        @Override
        public void onFaceInfoChanged(RectF[] rects, int count) {
            faceRects = rects;
            boolean faceCountChanged = faceCount != count;
            boolean isAnyFaceDetected = count > 0;
            faceCount = count;
            if (liveBlurFilter != null) {
                liveBlurFilter.setFaceRects(computeExpandedRects(0, liveBlurOn));
            }
            if (advanceFilter != null) {
                advanceFilter.setFaceRects(computeExpandedRects(1, liveBlurOn));
            }
            if (!isFaceFeatureActive()) {
                postPanelAction(faceCountChanged, isAnyFaceDetected, null);
            }
        }

        public void resetFaceCount() {
            faceCount = 0;
            if (!isFaceFeatureActive()) {
                faceHighlightShown = false;
            }
        }

        // filterType 0: live blur filter, 1: advance filter
        public RectF[] computeExpandedRects(int filterType, boolean isLiveBlur) {
            RectF[] rects;
            if (filterType == 0) {
                if (faceRects != null && faceRects.length > 0) {
                    rects = new RectF[faceRects.length];
                    float expandRatio;
                    if (faceDetectRunning) {
                        expandRatio = 0.3F;
                    }
                    else {
                        expandRatio = 0.4F;
                    }
                    // Each rect is copied and grown by the ratio around its centre; for example, x
                    // 100 to 200 and y 100 to 300 with ratio 0.3 become x 85 to 215 and y 70 to
                    // 330. Hardware detection uses 0.3, software detection 0.4.
                    for (int i = 0; i < faceRects.length; i++) {
                        RectF faceRect = new RectF(faceRects[i]);
                        float halfWidth = (faceRect.right - faceRect.left) * expandRatio / 2.0F;
                        float halfHeight = (faceRect.bottom - faceRect.top) * expandRatio / 2.0F;
                        faceRect.left -= halfWidth;
                        faceRect.right = halfWidth + faceRect.right;
                        faceRect.top -= halfHeight;
                        faceRect.bottom += halfHeight;
                        rects[i] = faceRect;
                    }
                }
                else {
                    // With no faces the blur uses default regions sized to the layout.
                    rects = LiveBlurFilter.defaultRects(cameraLayout.getWidth(), cameraLayout.getHeight());
                }
            }
            else {
                // The advance stage gets default regions only when blur is on and no face is
                // known; otherwise it gets the raw rects, which may be null.
                rects = filterType == 1 && isLiveBlur && (faceRects == null || faceRects.length <= 0)
                        ? LiveBlurFilter.defaultRects(cameraLayout.getWidth(), cameraLayout.getHeight()) : faceRects;
            }
            return rects;
        }
    }

    /**
     * One entry of ASPECT_RATIOS, with fields as described there.
     */
    static class AspectRatio {
        public final float ratio;
        public final String label;
        public final float scale;

        AspectRatio(float ratio, String label, float scale) {
            this.ratio = ratio;
            this.label = label;
            this.scale = scale;
        }
    }

    /**
     * Handles the message that handleTakeShot schedules 10 seconds after each shot; pause removes
     * any still pending.
     */
    private class TakePictureTimeoutHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Take picture timeout message
            if (msg.what == 315521465) {
                Globals.log("CameraCtrl:: take picture timeout then do resumeCamera() enter");
                showTakePictureTimeout();
                Globals.log("CameraCtrl:: take picture timeout then do resumeCamera() leave");
                return true;
            }
            return false;
        }
    }

    private class ShotState {
        private boolean flag;
        private final Object lock = new Object();

        public ShotState() {
            resetFlag();
        }

        public void resetFlag() {
            flag = false;
        }
    }

    /**
     * Drives one capture: it waits for a face, counts down or shoots at once. Its own handler
     * belongs to the constructing thread and carries the countdown and face-wait timeout tasks.
     */
    public class ShotController {
        private AsyncTask<Void, Void, Void> takeShotTask;
        Handler handler = new Handler();
        int countdown = 0;
        boolean holdShot = false;
        private Runnable countdownTask = new CountdownTask(this);
        private final Runnable detectTimeoutTask = new DetectTimeoutTask(this);

        /**
         * Removes both the countdown and the face-wait timeout, so starting a new wait never
         * leaves an old one pending.
         */
        public void cancelPending() {
            handler.removeCallbacks(countdownTask);
            handler.removeCallbacks(detectTimeoutTask);
        }

        public void stop() {
            cancelPending();
        }

        /**
         * Both face waits use the same 10-second limit.
         */
        public void waitForFace() {
            startDetect(10);
        }

        public void waitForDetectedFace() {
            startDetect(10);
        }

        /**
         * Shows the face view at once, listens for detections and schedules the timeout; the
         * seconds become milliseconds, so 10 gives 10000.
         */
        private void startDetect(int seconds) {
            shotButton.setSelected(true);
            createFaceFadeAnimator(true, false, 0L);
            faceDetectionView.setOnDetectListener(detectListener);
            cancelPending();
            handler.postDelayed(detectTimeoutTask, seconds * 1000);
        }

        public void onShotDone() {}

        /**
         * Wave mode is cleared so its tip disappears during the countdown; resume turns it back on
         * for the wave capture mode. The first tick runs at once on the calling thread.
         */
        public void startCountdown(int seconds) {
            cancelPending();
            waveMode = false;
            refreshTipForMode();
            setButtonsEnabled(false);
            shotButton.setSelected(true);
            countdown = seconds;
            countdownTask.run();
        }

        /**
         * Guarded by shotInProgress, so only one shot sequence starts at a time. Face listeners
         * are detached for the shot. Eye-blink assist takes a 3-shot burst with the flash kept
         * off, and otherwise one shot is taken.
         */
        public void takeShot() {
            Globals.log("[CameraCtrl::TakeShot] enter");
            synchronized (shotInProgress) {
                if (shotInProgress.get()) {
                    Globals.log("[CameraCtrl::TakeShot] Already handle take shot.");
                    return;
                }
                if (textTipTimer != null) {
                    textTipTimer.cancel();
                    textTipTimer = null;
                }
                faceDetectionView.setFaceCountChangeListener(null);
                faceDetectionView.setFaceInfoChangeListener(null);
                shotInProgress.set(true);
                pictureTakenFlag.set(false);
                pictureSavedFlag.set(false);
                shotIndex = 1;
                shotStarted = true;
                if (eyeBlinkOn) {
                    PreferenceHelper.increaseEyeBlinkShotCount();
                    Globals.log("Eye blink assist is on. Set shot count to 3");
                    handleBlinkFlash();
                    remainingShots.set(3);
                    showBlinkIndicator(true);
                }
                else {
                    Globals.log("Eye blink assist is off. One shot.");
                    remainingShots.set(1);
                }
                logCaptureEvent();
                handleTakeShot();
            }
            Globals.log("[CameraCtrl::TakeShot] leave");
        }

        /**
         * Decrements the shots left (3 becomes 2 on the first call of a burst), arms the 10-second
         * timeout on the outer handler and starts the picture task on the thread pool.
         */
        public void handleTakeShot() {
            synchronized (shotLock) {
                Globals.log("[CameraCtrl::handleTakeShot]");
                if (remainingShots.get() > 0) {
                    remainingShots.set(remainingShots.get() - 1);
                }
                takeShotTime = System.currentTimeMillis();
                // Take picture timeout message
                Message message = CameraCtrl.this.handler.obtainMessage(315521465);
                CameraCtrl.this.handler.sendMessageDelayed(message, 10000L);
                takeShotTask = new TakeShotTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }

        public void setHoldShot(boolean hold) {
            holdShot = hold;
        }

        /**
         * The controller this shot controller belongs to, for the shot tasks.
         */
        CameraCtrl owner() {
            return CameraCtrl.this;
        }

        /**
         * Does nothing when no task is running; the reference is dropped so a later call is a
         * no-op.
         */
        public void cancelTakeShotTask() {
            if (takeShotTask != null) {
                takeShotTask.cancel(true);
                takeShotTask = null;
            }
        }
    }

    /**
     * Modes handled by showTip.
     */
    enum TextTipMode {
        Hide,
        HideImmediately,
        Normal,
        AutoHide,
        Alternately,
        Flash
    }

    public interface CameraCtrlListener {
        void onExit();
    }

    /**
     * Stored by name under CAMERA_SETTING_CAPTURE_MODE and read back with valueOf, so renaming a
     * constant breaks stored values.
     */
    public enum CaptureMode {
        GENERAL,
        TOUCH,
        WAVE_DETECT,
        DETECT
    }

    public enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE
    }

    /**
     * Stored by name under CAMERA_FLASH_MODE and read back with valueOf, so renaming a constant
     * breaks stored values.
     */
    public enum FlashMode {
        AUTO,
        OFF,
        ON
    }
}
