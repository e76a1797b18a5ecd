/*
 * Runs a live camera screen that previews the front or back camera through a GPU filter chain,
 * shows a square-cropped image, and records clips into a dot-prefixed folder under the export
 * path. onCreate builds the recording controllers, then the views and listeners, in a fixed order.
 * The camera opens only when both the resumed/active flags and the surface-ready flag are set, and
 * either startPreviewFlow or surfaceCreated can arrive last. applyEffect puts the chosen beauty
 * filter in front of the recording filter, so every rendered frame also reaches the recorder. The
 * record button moves RecordingCtrl through its states, and onPause tears everything down and
 * saves the panel state.
 */
package com.renvivel.ycf.activity;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageFilterGroup;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.renvivel.utility.PermissionHelper;
import com.renvivel.utility.TextUtil;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.camera.CameraTouchHandler;
import com.renvivel.ycf.camera.CameraFeedbackHelper;
import com.renvivel.ycf.camera.CameraSettingDialog;
import com.renvivel.ycf.camera.CameraUtil;
import com.renvivel.ycf.camera.CameraZoomView;
import com.renvivel.ycf.camera.FocusAreaView;
import com.renvivel.ycf.camera.PhotoVideoModeCtrl;
import com.renvivel.ycf.camera.TouchActions;
import com.renvivel.ycf.clflurry.CLFlurryAgentHelper;
import com.renvivel.ycf.clflurry.YCP_LiveCamEvent;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.EffectFilterBuilder;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.ResettableFilter;
import com.renvivel.ycf.kernelctrl.gpuimage.BlankFilter;
import com.renvivel.ycf.kernelctrl.gpuimage.GpuImageListener;
import com.renvivel.ycf.kernelctrl.gpuimage.camera.GPUImageCameraView;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.FaceDetectUtil;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.video.LivePreviewHintDialog;
import com.renvivel.ycf.video.RecordingCtrl;
import com.renvivel.ycf.video.VideoRecordCtrl;
import com.renvivel.ycf.widgetpool.common.AnimatedHint;
import com.renvivel.ycf.widgetpool.panel.coloreffectpanel.ColorEffectPanel;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback, GpuImageListener, StatusManager.PanelListener, ColorEffectPanel.ColorEffectListener,
        ColorEffectPanel.PanelListener
{

    /**
     * Static, so the UUID is drawn once per class load and is shared by every instance of this
     * screen in the process, not one per activity instance.
     */
    public static final UUID instanceId = UUID.randomUUID();

    /**
     * A shared sentinel, compared by identity in applyEffect to mean no effect.
     */
    private static final GPUImageFilter passThroughFilter = new GPUImageFilter();

    /**
     * Set with active in startPreviewFlow and cleared in onPause; surfaceCreated opens the camera
     * only when both are true.
     */
    final AtomicBoolean resumed = new AtomicBoolean(false);
    private final AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Set only by surfaceCreated, and only while resumed and active; cleared by onPause and
     * surfaceDestroyed. startCamera refuses to run while it is false.
     */
    final AtomicBoolean surfaceReady = new AtomicBoolean(false);

    /**
     * Installed with setOneShotPreviewCallback in startCamera, so it fires once for the first
     * preview frame after each camera open.
     */
    private Camera.PreviewCallback previewCallback;

    /**
     * Created last in onCreate; finish, onPanelRefresh, onDestroy and a finishing onPause all
     * clear it.
     */
    private CameraActivity.ExceptionGuard exceptionGuard;

    /**
     * Mirrors the last setPanelVisible call: true after setPanelVisible(false).
     */
    boolean panelClosed = false;

    private View videoAreaView;
    private CameraZoomView zoomView;

    View flashButton;
    /**
     * Both flash fields are reset by configureCameraParameters on every camera open, so flash
     * always starts off for a new camera.
     */
    boolean flashSupported;
    boolean flashOn;
    private CameraSettingDialog cameraConfig;

    private Display display;
    Camera camera;
    private int cameraId;

    /**
     * Seeded from the saved camera setting in readFacingPreference, then overwritten in
     * startCamera with the facing of the camera that actually opened.
     */
    boolean facingBack = false;
    /**
     * A Display.getRotation value (0 to 3 quarter turns), read once in onCreate and used by
     * toggleRecordingState to rotate the recorded frames.
     */
    int displayRotation = -1;

    private CameraFeedbackHelper cameraHelper;
    private CameraTouchHandler.ZoomListener cameraListener;
    private TouchActions touchActions;
    private CameraTouchHandler videoPreviewCtrl;
    private OrientationEventListener orientationListener;
    private RecordButtonListener recordButtonListener;
    private BroadcastReceiver screenReceiver;

    Fragment panelFragment;
    private StatusManager.Panel currentPanel;
    private EffectFilterBuilder glViewEngine;
    private GLViewEngine.EffectParam effectParam;

    RecordingCtrl recordingCtrl;
    VideoRecordCtrl videoCtrl;
    PhotoVideoModeCtrl modeCtrl;
    private View videoLayout;
    private GPUImageCameraView cameraView;
    private FocusAreaView focusAreaView;
    private AnimatedHint gestureHint;
    private View photoVideoSwitchPanel;
    private View facingButton;
    private View shotButton;
    private View backButton;
    View modeButton;

    public enum VideoPanelDisplayStatus
    {
        OPEN, CLOSE, NONE
    }

    /**
     * Last requested panel state; onPause stores its ordinal (OPEN 0, CLOSE 1, NONE 2) in
     * preferences.
     */
    VideoPanelDisplayStatus panelStatus;
    View panelContainer;
    private FragmentManager fragmentManager;

    private View.OnClickListener debugClickListener = new DebugPanelClickListener(this);

    private TextView debugPanel;

    /**
     * Must run after onCreate has created recordingCtrl and videoCtrl, since it wires callbacks
     * into both, and after setContentView, since PhotoVideoModeCtrl is given views found by id.
     */
    private void initControllers()
    {
        previewCallback = new FirstFrameCallback(this);

        cameraListener = new CameraGestureListener(this);

        orientationListener = new DeviceOrientationListener(this, this, 3);

        recordButtonListener = new RecordButtonListener();

        videoCtrl.setCallback(recordButtonListener);

        recordingCtrl.setOutputListener(new RecordingProgressListener(this));

        modeCtrl = new PhotoVideoModeCtrl(
                this,
                PhotoVideoModeCtrl.FlingDirection.RIGHT,
                this.findViewById(R.id.modeFlingChangeArea),
                this.findViewById(R.id.photoModeBtn),
                this.findViewById(R.id.modeTextViewContainer),
                this.findViewById(R.id.modeIndicator),
                R.string.photo_video_mode_change_message
                );
    }

    /**
     * Runs after initControllers because CameraTouchHandler needs cameraListener, and after
     * cameraHelper exists because TouchActions receives it. No camera is attached here;
     * startCamera does that later.
     */
    private void initViews()
    {
        videoLayout = findViewById(R.id.videoLayout);
        videoAreaView = findViewById(R.id.videoAreaView);
        cameraView = (GPUImageCameraView) findViewById(R.id.videoGLSurfaceView);
        focusAreaView = (FocusAreaView) findViewById(R.id.videoFocusAreaView);
        zoomView = (CameraZoomView) findViewById(R.id.videoZoomView);
        gestureHint = (AnimatedHint) findViewById(R.id.videoGestureHintContent);
        photoVideoSwitchPanel = findViewById(R.id.photoVideoSwitchPanel);
        flashButton = findViewById(R.id.videoFlashModeButton);
        facingButton = findViewById(R.id.videoFacingButton);
        shotButton = findViewById(R.id.videoShotButton);
        backButton = findViewById(R.id.videoBackButton);
        modeButton = findViewById(R.id.videoModeButton);
        fragmentManager = getFragmentManager();
        cameraConfig = new CameraSettingDialog();
        touchActions = new TouchActions(this, cameraHelper, focusAreaView, false);
        touchActions.applyTouchSetting(cameraConfig.getTouchSetting());
        videoPreviewCtrl = new CameraTouchHandler(this, touchActions, zoomView, cameraListener);
        panelContainer = findViewById(R.id.videoPanelContainer);

        debugPanel = (TextView) findViewById(R.id.VideoViewDebugPanel);
        debugPanel.setOnClickListener(debugClickListener);

        // Kept last because it calls updatePanelStatus, which uses modeButton and the fragment
        // manager assigned above.
        initColorEffectPanel();
    }

    /**
     * Because panelStatus is set to OPEN just before updatePanelStatus(OPEN), that call takes its
     * equal-status branch: the mode button is selected and the container is shown with no slide
     * animation. The fragment itself is committed later through a posted runnable in showPanel.
     */
    private void initColorEffectPanel()
    {
        Fragment colorEffectPanel = ColorEffectPanel.newInstance(false);
        ((ColorEffectPanel) colorEffectPanel).setForCamera(true);
        ((ColorEffectPanel) colorEffectPanel).setForVideo(true);
        setCurrentPanel(StatusManager.Panel.PANEL_COLOR_EFFECT);
        showPanel(colorEffectPanel, false);

        panelStatus = VideoPanelDisplayStatus.OPEN;
        this.updatePanelStatus(VideoPanelDisplayStatus.OPEN);
    }

    /**
     * Keeps the local copy, which applyEffect reads, in step with the global StatusManager panel.
     */
    private void setCurrentPanel(StatusManager.Panel panel)
    {
        currentPanel = panel;
        StatusManager.getInstance().setCurrentPanel(currentPanel);
    }

    /**
     * Registers this activity for surface callbacks and makes the recording filter the camera
     * view's frame-available listener. This needs recordingCtrl and the views, so it runs after
     * initViews.
     */
    private void bindListeners()
    {
        cameraView.setScaleType(GPUImage.ScaleType.SQUARE_CROP_INSIDE_CAMERA);
        cameraView.setKeepScreenOn(true);
        cameraView.getHolder().addCallback(this);
        cameraView.setOnCameraFrameAvailableListener(recordingCtrl.getFilter());
        focusAreaView.setOnTouchListener(videoPreviewCtrl);
        facingButton.setOnClickListener(new FacingClickListener(this));
        shotButton.setOnClickListener(recordButtonListener);
        backButton.setOnClickListener(new BackClickListener(this));
        flashButton.setOnClickListener(new FlashClickListener(this));
        modeButton.setOnClickListener(new ModeClickListener(this));
        modeCtrl.setModeChangeListener(new ModeChangeListener(this));
    }

    /**
     * Set by markFinishing once a recording pauses; onDestroy keeps the clip folder when true and
     * deletes it otherwise.
     */
    private boolean finishing = false;

    @Override
    public void finish()
    {
        // The guard is cleared before FinishTask starts off the UI thread, and only then does the
        // framework finish the activity.
        exceptionGuard.clear();
        new FinishTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.finish();
    }

    private void markFinishing()
    {
        // The flag is set before the task starts, so an onDestroy that runs before the task
        // completes already keeps the clip.
        finishing = true;
        runAsyncThen(new OnRecordingPaused(this));
    }

    @Override
    public void onPanelRefresh()
    {
        exceptionGuard.clear();
        super.onPanelRefresh();
    }

    private void registerScreenReceiver()
    {
        // Listens for screen on/off and camera-button broadcasts. The receiver is kept in
        // screenReceiver so onDestroy can unregister it, one registration per create/destroy pair.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_CAMERA_BUTTON);
        registerReceiver(screenReceiver = new ScreenReceiver(this), screenFilter);
    }

    private void readFacingPreference()
    {
        facingBack = cameraConfig.isFacingBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Passing null instead of savedInstanceState means the framework restores no saved
        // fragments; initColorEffectPanel always adds a fresh panel.
        super.onCreate(null);
        setContentView(R.layout.activity_video_camera);
        StatusManager.getInstance().setTag(ViewName.videoView);
        Log.e("BC_LOG", "Create");

        display = getWindowManager().getDefaultDisplay();
        displayRotation = display.getRotation();

        cameraHelper = new CameraFeedbackHelper(this);
        // The feedback helper is created disabled; it is passed into TouchActions in initViews.
        cameraHelper.setEnabled(false);

        glViewEngine = new EffectFilterBuilder();
        recordingCtrl = new RecordingCtrl();
        videoCtrl = new VideoRecordCtrl(this);
        // Frames drawn through the recording filter are handed to the video controller's frame
        // callback, which links the GL preview to the recorder.
        recordingCtrl.getFilter().setFrameCallback(videoCtrl.getFrameCallback());
        recordingCtrl.setRecordingListener(new RecordingStateListener(this));

        initControllers();
        initViews();
        bindListeners();
        registerScreenReceiver();
        readFacingPreference();
        // Sets the default smoothing filter on the camera view before any camera is open;
        // startCamera later feeds frames into that filter.
        applyDefaultEffect();

        this.exceptionGuard = new CameraActivity.ExceptionGuard(new ExceptionGuardHandler(this));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.e("BC_LOG", "Start");
        StatusManager.getInstance().setTag(ViewName.videoView);
        focusAreaView.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // All three permissions must be granted. If any is missing, a permission request is
        // started, carrying this class and its intent, and this screen finishes; otherwise the
        // preview flow starts.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!PermissionHelper.hasPermissions(this, permissions))
        {
            Globals.startPermissionRequest(this,
                    getString(R.string.permission_camera_audio_fail),
                    permissions,
                    null,
                    getClass(),
                    null,
                    getIntent());
            finish();
        }
        else
        {
            startPreviewFlow();
        }

        // The panel listener registration and refresh below run in both branches, even when the
        // screen is finishing for permissions.
        Globals.getInstance().setCurrentViewName((ViewName) null);
        StatusManager.getInstance().clearEditStates();
        StatusManager.getInstance().addPanelListener(this);
        StatusManager.getInstance().refresh();
    }

    /**
     * INVISIBLE rather than GONE keeps layout space, so the preview does not shift while controls
     * hide during recording. The shot button is not touched, so it stays usable.
     */
    public void setControlsVisible(boolean sw)
    {
        flashButton.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        facingButton.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        photoVideoSwitchPanel.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setPanelVisible(boolean sw)
    {
        panelClosed = !sw;
        modeButton.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        if (sw) {
            updatePanelStatus(VideoPanelDisplayStatus.OPEN);
        } else {
            updatePanelStatus(VideoPanelDisplayStatus.CLOSE);
        }
    }
    
    /** Do real resource acquisition */
    protected void startPreviewFlow()
    {
        Log.e("BC_LOG", "Resume");

        // panelFragment is set by showPanel before its commit runs, so this check can see the
        // panel even if the transaction is still pending.
        if (panelFragment instanceof ColorEffectPanel)
        {
            setCurrentPanel(StatusManager.Panel.PANEL_COLOR_EFFECT);
            ((ColorEffectPanel) panelFragment).setListener(this);
            ((ColorEffectPanel) panelFragment).setForVideo(true);
        }
        
        showLivePreviewHintIfNeeded();

        // Clears the flag held by CameraActivity; onKeyUp reads it to decide whether BACK is
        // swallowed.
        setCameraFlag(false);

        File videoFile = new File(getVideoDirectory());

        // Unless the video path exists as a regular file and the recorder status is known, the
        // recorder is reset, controls are shown and the clip folder is deleted.
        if (!videoFile.exists() || !videoFile.isFile() || recordingCtrl.getStatus() == RecordingCtrl.RecordingStatus.UNKNOWN)
        {
            setControlsVisible(true);

            videoCtrl.reset();
            recordingCtrl.stop();
            deleteVideoFile();
        }

        // With a single camera there is nothing to switch to, so the facing button is hidden.
        if (Camera.getNumberOfCameras() == 1)
        {
            facingButton.setVisibility(View.INVISIBLE);
        }

        resumed.set(true);
        active.set(true);
        // Restart surfaceView to trigger camera, let the effect apply again properly
        if (surfaceReady.get())
        {
            startCamera();
        }
        else
        {
            // The preview is hidden behind a BlankFilter, then the view's visibility is flipped
            // off and on so the SurfaceView rebuilds its surface. surfaceCreated then opens the
            // camera, because resumed and active are already set.
            setPreviewVisible(false);
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }
        // Enabled only between startPreviewFlow and onPause, which disables it.
        orientationListener.enable();
    }

    @Override
    protected void onPause()
    {
        Log.e("BC_LOG", "Pause");
        if (isFinishing())
        {
            // isFinishing() returns true if the activity is finished manually
            exceptionGuard.clear();
        }
        // Recording is released before the camera stops, so the recorder stops taking frames while
        // the camera still runs. The flags are cleared next, so a late surfaceCreated cannot
        // reopen the camera.
        releaseRecording();
        recordingCtrl.reset();
        stopCamera();
        resumed.set(false);
        active.set(false);
        surfaceReady.set(false);
        shotButton.setSelected(false);
        // stopCamera has just nulled camera, so the zoom view is detached from it too.
        zoomView.setCamera(null);
        orientationListener.disable();
        setPreviewVisible(false);
        Globals.getInstance().setCurrentViewName(ViewName.videoView);
        StatusManager.getInstance().removePanelListener(this);
        setCurrentPanel(StatusManager.Panel.PANEL_NONE);
        // Saves the panel state as an int ordinal, so the enum's declaration order must stay
        // stable for saved values to keep their meaning.
        PreferenceHelper.putInt("VIDEO_PANEL_DISPLAY_STATUS_KEY", panelStatus.ordinal());
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        Log.e("BC_LOG", "Stop");
        focusAreaView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.e("BC_LOG", "Destroy");
        // The guard and surface callback are released first; the clip folder is deleted only when
        // no recording paused, since finishing is false then.
        exceptionGuard.clear();
        cameraView.getHolder().removeCallback(this);
        unregisterReceiver(screenReceiver);
        cameraHelper.release();
        releaseRecording();
        if (!finishing)
        {
            deleteVideoFile();
        }
        if (panelFragment != null && panelFragment instanceof ColorEffectPanel)
        {
            ((ColorEffectPanel) panelFragment).setListener((ColorEffectPanel.PanelListener) null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isHandled = false;

        // The camera key is consumed with no action. Volume up and down zoom the preview in and
        // out instead of changing volume.
        if (keyCode == KeyEvent.KEYCODE_CAMERA)
        {
            isHandled = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            isHandled = true;
            zoomView.zoomIn();
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            isHandled = true;
            zoomView.zoomOut();
        }
        else
        {
            isHandled = super.onKeyDown(keyCode, event);
        }

        return isHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean isHandled = false;

        // && binds tighter than ||, so BACK is swallowed only while the camera flag is set. Volume
        // and camera keys are always swallowed, and an unflagged BACK falls to the next branch,
        // which refreshes the panel.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_BACK && isCameraFlagSet())
        {
            isHandled = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            isHandled = true;
            onPanelRefresh();
        }
        else
        {
            isHandled = super.onKeyUp(keyCode, event);
        }

        return isHandled;
    }

    /**
     * Converts free bytes to KB; for example 104857600 bytes gives 102400.0. On any exception it
     * returns Double.MAX_VALUE, so checkDiskSpace then treats storage as plentiful.
     */
    public static double getFreeSpaceKb()
    {
        double sdFreeSpace = Double.MAX_VALUE;

        try
        {
            File external = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            sdFreeSpace = external.getFreeSpace() / 1024.0;
        }
        catch (Exception e)
        {
            Log.e("BC_LOG", e.toString());
        }

        return sdFreeSpace;
    }

    public static String getVideoDirectory()
    {
        // One fixed path under the export folder; startPreviewFlow, onDestroy and deleteVideoFile
        // all use it, and the leading dot makes it a hidden entry on the file system.
        return Exporter.getExportFolderPath() + File.separator + ".VideoSelfie";
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.e("BC_LOG", "surfaceCreated");
        // When the surface arrives before resume, surfaceReady stays false and startPreviewFlow
        // later triggers the camera instead.
        if (resumed.get() && active.get())
        {
            surfaceReady.set(true);
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.e("BC_LOG", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.e("BC_LOG", "surfaceDestroyed");
        // Marks the surface gone before stopping, so startCamera will not reopen the camera.
        // setPreviewVisible(true) then restores full alpha and reapplies the stored effect.
        surfaceReady.set(false);
        stopCamera();
        setPreviewVisible(true);
    }

    /**
     * Both branches replace the view's filter: showing reapplies effectParam through applyEffect,
     * while hiding swaps in a BlankFilter and zero alpha. Each call also refreshes the debug
     * panel.
     */
    final void setPreviewVisible(boolean visible)
    {
        if (visible)
        {
            cameraView.setAlpha(1.0f);
            applyEffect(effectParam);
        }
        else
        {
            cameraView.setAlpha(0.0f);
            // While hidden, the view shows nothing and renders a BlankFilter.
            cameraView.setFilter(new BlankFilter());
        }
        updateDebugPanel();
    }

    /**
     * Synchronized on the activity so concurrent callers cannot both stop the same camera. The
     * stop goes through the camera view, errors are only printed, and camera is nulled either way
     * so startCamera can open a fresh one.
     */
    final synchronized void stopCamera()
    {
        if (camera != null)
        {
            Log.e("BC_LOG", "stopCamera");
            try
            {
                // Call the stopPreview from GPUImageCameraView
                cameraView.stopPreview(camera);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            camera = null;
            touchActions.setCamera((Camera) null);
        }
    }

    /**
     * Reads the stored benchmark JSON string; an empty string or one that fails to parse gives
     * null, which callers treat as no benchmark.
     */
    private VideoBenchmarkActivity.BenchmarkConfig loadBenchmarkConfig()
    {
        String priority = PreferenceHelper.getString("VIDEO_GPU_BENCHMARK_FPS_KEY", "");
        if (!priority.isEmpty())
        {
            try
            {
                return new VideoBenchmarkActivity.BenchmarkConfig(priority);
            }
            catch (JSONException e)
            {
                Log.e("BC_LOG", TextUtil.keyValue("JSONException", e.toString()));
            }
        }
        return null;
    }

    private boolean isBenchmarkUsable(VideoBenchmarkActivity.BenchmarkConfig config)
    {

        // Usable when each facing is either absent from the device or enabled in the config. For
        // example, a device with only a front camera needs just frontCameraEnabled.
        return ((!CameraUtil.isCameraExist(Camera.CameraInfo.CAMERA_FACING_FRONT)) || config.frontCameraEnabled)
                && ((!CameraUtil.isCameraExist(Camera.CameraInfo.CAMERA_FACING_BACK)) || config.rearCameraEnabled);
    }

    final void toggleRecordingState()
    {
        // A toggle while the video controller is busy and the recorder is paused or stopped is
        // ignored, so a second tap cannot start a new clip while the last one is still being
        // handled.
        if (videoCtrl.isBusy() && (recordingCtrl.getStatus() == RecordingCtrl.RecordingStatus.PAUSE || recordingCtrl.getStatus() == RecordingCtrl.RecordingStatus.STOP))
        {
            return;
        }

        if (recordingCtrl.getStatus() == RecordingCtrl.RecordingStatus.STOP)
        {
            String videoPath = getVideoDirectory();

            // When the export folder check fails, a save-error toast is shown and the toggle is
            // abandoned before any path is set.
            if (!Exporter.checkDirectory(null, new File(Exporter.getExportFolderPath())))
            {
                String errorMsg = getResources().getString(R.string.CAF_Message_Info_Save_Error);
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                onPanelRefresh();
                return;
            }

            FaceDetectUtil.EncodingSize cpuVideoResolution = FaceDetectUtil.getEncodingSize();
            Log.e("BC_LOG", TextUtil.keyValue("encoding size", String.valueOf(cpuVideoResolution)));
            // Without a custom encoding size the recorder gets only the path; otherwise it gets
            // the width and height too.
            if (cpuVideoResolution == null)
            {
                recordingCtrl.setVideoPath(videoPath);
            }
            else
            {
                recordingCtrl.setVideoPathWithSize(videoPath, cpuVideoResolution.width, cpuVideoResolution.height);
            }
        }

        {

            // This is the status before toggling. From pause, stop or unknown, the next toggle
            // starts recording, so the frame rotation is set first.
            RecordingCtrl.RecordingStatus targetState = recordingCtrl.getStatus();

            if (targetState == RecordingCtrl.RecordingStatus.PAUSE || targetState == RecordingCtrl.RecordingStatus.STOP || targetState == RecordingCtrl.RecordingStatus.UNKNOWN)
            {
                // Turns quarter turns into counter-rotation degrees: rotation 1 gives (360 - 90) %
                // 360 = 270, and rotation 0 gives 360 % 360 = 0.
                int recordingRotation = (360 - displayRotation * 90) % 360;
                recordingCtrl.getFilter().setRotation(recordingRotation);
            }

        }

        recordingCtrl.toggleRecording();

        RecordingCtrl.RecordingStatus state = recordingCtrl.getStatus();
        Log.d("BC_LOG", state.toString());

        // The state after toggling decides the next step. A pause closes the clip through
        // videoCtrl and marks the screen finishing; any other state starts the video controller
        // and hides controls.
        if (state == RecordingCtrl.RecordingStatus.PAUSE)
        {
            videoCtrl.pause();
            markFinishing();
            if( FaceDetectUtil.isEnabled() ){
                setPanelVisible(true);
            }
        }
        else
        {
            videoCtrl.start();
            onRecordingStateChanged(true);
        }
    }

    /**
     * While recording, the flash, facing, back and mode-switch controls hide and the shot button
     * shows selected. The panel hides only when face detection is enabled, and stopping always
     * reopens it.
     */
    public void onRecordingStateChanged(boolean isRecording)
    {
        if (isRecording)
        {
            setControlsVisible(false);
            shotButton.setSelected(true);
            if( FaceDetectUtil.isEnabled() ){
                setPanelVisible(false);
            }
        }
        else
        {
            setControlsVisible(true);
            shotButton.setSelected(false);
            setPanelVisible(true);               
        }
    }

    private void releaseRecording()
    {
        // The video controller is reset before the recorder stops; onPause and onDestroy both call
        // this.
        videoCtrl.reset();
        recordingCtrl.stop();
    }

    @SuppressWarnings("unused")
    private void runAsync(Runnable r)
    {
        new AsyncRunTask(this, r).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void runAsyncThen(Runnable r)
    {
        // Used by markFinishing to run OnRecordingPaused on the thread pool.
        new AsyncRunThenTask(this, r).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void deleteVideoFile()
    {
        // Removes the whole clip folder, not a single file.
        FileUtils2.deleteRecursively(new File(getVideoDirectory()));
    }

    final void changeCameraFacing()
    {
        Log.e("BC_LOG", "changeCameraFacing");
        // Switching happens on the thread pool; stopCamera is synchronized for callers like this.
        new ChangeFacingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showLivePreviewHintIfNeeded()
    {
        VideoBenchmarkActivity.BenchmarkConfig benchmarkConfig = loadBenchmarkConfig();
        // The one-time hint shows only when no usable benchmark exists. The shown flag is saved
        // right after the dialog is shown, so it never appears again even if dismissed early.
        if (benchmarkConfig == null || !isBenchmarkUsable(benchmarkConfig))
        {
            if (!PreferenceHelper.getBoolean("HAS_SHOWN_VIDEO_LIVE_PREVIEW_HINT", false))
            {
                LivePreviewHintDialog dialogFragment = new LivePreviewHintDialog();
                dialogFragment.setHintEnabled(true);
                dialogFragment.setListener(new LivePreviewHintListener(this));
                DialogUtils2.showDialogFragment(fragmentManager, dialogFragment, "VIDEO_LIVE_PREVIEW_HINT");
                PreferenceHelper.putBoolean("HAS_SHOWN_VIDEO_LIVE_PREVIEW_HINT", true);
            }
            else
            {
                onLivePreviewHintShown();
            }
        }
        else
        {
            onLivePreviewHintShown();
        }
    }

    final void onLivePreviewHintShown()
    {

    }

    /**
     * Returns true when space is low, which makes the caller abort. The limit is 50 * 1024 = 51200
     * KB; for example, 40000 KB free shows the out-of-space dialog and returns true.
     */
    private boolean checkDiskSpace()
    {
        boolean ret = true;

        double sdFreeSpace = getFreeSpaceKb();
        Log.e("BC_LOG", TextUtil.keyValue("Storage free space in kb", String.valueOf(sdFreeSpace)));
        if (sdFreeSpace < 50 * 1024)
        {
            Globals.getInstance().getDialogUtils().showOkMessageRes(this, R.string.Message_Dialog_Disk_Ran_Out_Space, new DiskSpaceDialogListener(this));
        }
        else
        {
            ret = false;
        }

        return ret;
    }

    public void showHint(String string)
    {
        gestureHint.show(string);
    }

    final void startCamera()
    {
        // Does nothing when a camera is already open or no surface exists, so surfaceCreated and
        // startPreviewFlow can both call it.
        if (camera != null || !surfaceReady.get())
        {
            return;
        }

        try
        {
            Log.e("BC_LOG", "startCamera");

            setControlsVisible(true);
            cameraId = CameraUtil.getCameraId(facingBack ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
            camera = Camera.open(cameraId);
            // Re-derived from the camera that opened and written back to the setting, so the saved
            // preference follows the camera actually in use.
            facingBack = (CameraUtil.getCameraFacing(cameraId) == Camera.CameraInfo.CAMERA_FACING_BACK);
            cameraConfig.setFacingBack(facingBack);
            Log.e("BC_LOG", TextUtil.keyValue("FacingBack", String.valueOf(facingBack)));
            // Parameters are set before the preview scale is computed, because updatePreviewScale
            // reads the preview size just set.
            configureCameraParameters();
            updatePreviewScale();
            attachCameraToTouch();
            zoomView.setCamera(camera);
            camera.setOneShotPreviewCallback(previewCallback);
            // The camera view is connected last, after the one-shot first-frame callback is set,
            // so that callback sees the first frame.
            cameraView.setUpCamera(camera, 90, false, false);
        }
        catch (Exception e)
        {
            // On failure a half-opened camera is released and nulled, so a later startCamera can
            // retry, and the error handler runs on the UI thread.
            if (e.getMessage() != null)
            {
                Log.e("BC_LOG", e.toString());
            }
            if (camera != null)
            {
                camera.release();
                camera = null;
            }
            runOnUiThread(new CameraErrorRunnable(this));
        }
    }

    private void configureCameraParameters()
    {
        Camera.Parameters cameraParameters = camera.getParameters();
        // The changes below go only into this local Parameters object; the camera sees none of
        // them until setParameters at the end.
        cameraParameters.setPreviewFormat(ImageFormat.NV21);
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        cameraParameters.setJpegQuality(100);

        final VideoBenchmarkActivity.BenchmarkConfig benchmarkConfig = loadBenchmarkConfig();
        // A stored benchmark overrides the preview size for the current facing, and the picture
        // size is then matched to it.
        if (null != benchmarkConfig)
        {
            if (facingBack)
            {
                cameraParameters.setPreviewSize(benchmarkConfig.rearWidth, benchmarkConfig.rearHeight);
            }
            else
            {
                cameraParameters.setPreviewSize(benchmarkConfig.frontWidth, benchmarkConfig.frontHeight);
            }
            CameraUtil.adjustPictureSize(cameraParameters, facingBack, cameraParameters.getPreviewSize());
        }

        applyRotation(cameraParameters);
        applyDisplayOrientation();
        applyFocusMode(cameraParameters);

        // Flash is forced off on every open, and the button shows only when the camera supports
        // flash.
        if (CameraUtil.isFlashSupported(cameraParameters))
        {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashOn = false;
            flashButton.setSelected(false);
            flashButton.setVisibility(View.VISIBLE);
            flashSupported = true;
        }
        else
        {
            flashButton.setVisibility(View.INVISIBLE);
            flashSupported = false;
        }

        CameraUtil.setParameters(camera, cameraParameters);
    }

    private void applyDisplayOrientation()
    {
        // The camera's display orientation is also handed to touchActions, so touch coordinates
        // map onto the rotated preview.
        int rotation = CameraUtil.getDisplayOrientation(display.getRotation(), cameraId);
        camera.setDisplayOrientation(rotation);
        touchActions.setDisplayOrientation(rotation);
    }

    private void applyRotation(Camera.Parameters parameters)
    {
        int orientation = display.getRotation();
        // Sets the rotation recorded for still pictures, taken from the current display rotation
        // and camera id.
        int rotation = CameraUtil.getPictureRotation(orientation, cameraId);
        parameters.setRotation(rotation);
    }

    /**
     * Tries continuous video focus, then continuous picture focus when continuous focus is on in
     * settings, and falls back to plain auto focus. If none is supported, the camera keeps its
     * default focus mode.
     */
    private void applyFocusMode(Camera.Parameters parameters)
    {
        // Auto focus mode
        boolean focusModeSet = false;
        if (cameraConfig.isContinuousFocus())
        {
            if (CameraUtil.isContinuousVideoFocusSupported(parameters))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                Log.d("BC_LOG", "Support auto focus and set focus mode to FOCUS_MODE_CONTINUOUS_VIDEO.");
                focusModeSet = true;
            }
            else
            {
                Log.d("BC_LOG", "Don't support FOCUS_MODE_CONTINUOUS_VIDEO.");
            }

            if (!focusModeSet)
            {
                if (CameraUtil.isContinuousPictureFocusSupported(parameters))
                {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    Log.d("BC_LOG", "Support auto focus and set focus mode to FOCUS_MODE_CONTINUOUS_PICTURE.");
                    focusModeSet = true;
                }
                else
                {
                    Log.d("BC_LOG", "Don't support FOCUS_MODE_CONTINUOUS_PICTURE.");
                }
            }
        }

        if (!focusModeSet)
        {
            if (CameraUtil.isAutoFocusSupported(parameters))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                Log.d("BC_LOG", "Support auto focus and set focus mode to FOCUS_MODE_AUTO.");
            }
            else
            {
                Log.d("BC_LOG", "Don't support FOCUS_MODE_AUTO.");
            }
        }
    }

    /**
     * Sizes videoAreaView to a square. For example, in portrait with a 1080x1920 layout and a
     * 1280x720 preview, previewSizeValue is 720, xRatio 2.667 and yRatio 1.5, so xScale is 0.5625.
     * The portrait swap gives width 1080 * 1 and height 1920 * 0.5625 = 1080.
     */
    private void updatePreviewScale()
    {
        if (camera != null)
        {
            Camera.Parameters param = camera.getParameters();
            Camera.Size previewSize = param.getPreviewSize();
            float xScale;
            float yScale;
            int width = videoLayout.getWidth();
            int height = videoLayout.getHeight();
            int previewSizeValue = Math.min(previewSize.width, previewSize.height);
            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // In portrait the height goes into xRatio, because camera preview sizes are given in
            // landscape terms.
            float xRatio = (float) (isPortrait ? height : width) / previewSizeValue;
            float yRatio = (float) (isPortrait ? width : height) / previewSizeValue;
            if (xRatio < yRatio)
            {
                xScale = 1.0f;
                yScale = xRatio / yRatio;
            }
            else if (xRatio > yRatio)
            {
                xScale = yRatio / xRatio;
                yScale = 1.0f;
            }
            else
            {
                xScale = 1.0f;
                yScale = 1.0f;
            }
            if (isPortrait)
            {
                float temp = xScale;
                xScale = yScale;
                yScale = temp;
            }
            Log.e("BC_LOG", TextUtil.keyValue("Scale", String.format("%f, %f", xScale, yScale)));
            setViewSize(videoAreaView, (int) (xScale * width), (int) (yScale * height));
        }
    }

    private void setViewSize(View view, int width, int height)
    {
        // Changes the existing LayoutParams in place and sets them back, so the view is laid out
        // again.
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.width = width;
        param.height = height;
        view.setLayoutParams(param);
    }

    private void attachCameraToTouch()
    {
        // Hands the newly opened camera and its facing to the touch handler; stopCamera detaches
        // it again with null.
        touchActions.setCamera(camera);
        touchActions.setFacingBack(facingBack);
        touchActions.setInverse(false);
    }

    public void applyDefaultEffect()
    {

        {
            // Builds a default setting with only live smoothing, marked live, at strength 1.0; it
            // runs from onCreate before any camera opens.
            DevelopSetting devSetting = DevelopSetting.createDefault();
            com.renvivel.ycf.kernelctrl.dataeditcenter.params.BeautyParam smoothParam = new com.renvivel.ycf.kernelctrl.dataeditcenter.params.BeautyParam(null,
                    false, IBeautyFilter2.FilterType.LIVE_SMOOTH);
            devSetting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CLSmooth, smoothParam);
            devSetting.setLive(true);
            applyEffect(new GLViewEngine.EffectParam(devSetting, 1.0));
        }

    }

    /**
     * @param param if null, clear all the effects
     */
    @Override
    public void applyEffect(GLViewEngine.EffectParam param)
    {
        // The param is stored first so setPreviewVisible(true) can reapply it. Both panel branches
        // below build the filter the same way.
        effectParam = param;

        GPUImageFilter renderFilter;

        if (param != null)
        {
            if (currentPanel == StatusManager.Panel.PANEL_NONE)
            {
                renderFilter = glViewEngine.buildFilter(param);
            }
            else
            {
                renderFilter = glViewEngine.buildFilter(param);
            }
        }
        else
        {
            // A null param uses the shared sentinel, which the check below compares by identity.
            renderFilter = passThroughFilter;
        }

        // A resettable filter is reset before use whenever it reports that it is dirty.
        if (renderFilter instanceof ResettableFilter)
        {
            ResettableFilter clFilter = ((ResettableFilter) renderFilter);
            if (clFilter.isDirty())
            {
                clFilter.reset();
            }
        }

        GPUImageFilter filter;

        // With no effect, only the recording filter renders. Otherwise a new group runs the effect
        // filter first and the recording filter second, so recordings contain the filtered image.
        if (renderFilter == passThroughFilter)
        {
            filter = recordingCtrl.getFilter();
        }
        else
        {
            GPUImageFilterGroup glGroupFilter = new GPUImageFilterGroup();
            glGroupFilter.addFilter(renderFilter);
            glGroupFilter.addFilter(recordingCtrl.getFilter());
            filter = glGroupFilter;
        }

        cameraView.setFilter(filter);
    }

    /**
     * onPanelShown runs every time the container is made visible.
     */
    void setPanelContainerVisible(boolean visible)
    {
        if (visible)
        {
            // Hiding uses INVISIBLE, so the container keeps its place in the layout.
            panelContainer.setVisibility(View.VISIBLE);
            onPanelShown();
        }
        else
        {
            panelContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The mode button is made unclickable while the state changes, and each branch that does not
     * animate makes it clickable again. When an animation starts on a present panel, this method
     * leaves the button unclickable. NONE only records the state and touches no views.
     */
    void updatePanelStatus(VideoPanelDisplayStatus status)
    {
        modeButton.setClickable(false);
        Fragment panel = getFragmentManager().findFragmentById(R.id.videoPanelContainer);

        if (status == VideoPanelDisplayStatus.NONE)
        {
            panelStatus = VideoPanelDisplayStatus.NONE;
            modeButton.setClickable(true);
        }
        else if (panelStatus == status)
        {
            if (status == VideoPanelDisplayStatus.OPEN)
            {
                modeButton.setSelected(true);
                setPanelContainerVisible(true);
            }
            else
            {
                modeButton.setSelected(false);
                setPanelContainerVisible(false);
            }
            modeButton.setClickable(true);
        }
        else
        {
            AnimatorSet animatorSet;
            if (status == VideoPanelDisplayStatus.OPEN)
            {
                // Opening shows the container before the slide-in starts, so the animation is
                // visible. Closing starts the fade-out without hiding the container here.
                PanelOpenAnimatorListener adapter = new PanelOpenAnimatorListener(this);
                setPanelContainerVisible(true);
                panelStatus = VideoPanelDisplayStatus.OPEN;
                animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.panel_slide_fade_in_top);
                animatorSet.addListener(adapter);
            }
            else
            {
                PanelCloseAnimatorListener adapter = new PanelCloseAnimatorListener(this);
                panelStatus = VideoPanelDisplayStatus.CLOSE;
                animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.panel_slide_fade_out_bottom);
                animatorSet.addListener(adapter);
            }

            // With no fragment in the container there is nothing to animate; panelStatus is still
            // updated and the button made clickable again.
            if (panel != null)
            {
                animatorSet.setTarget(panel.getView());
                animatorSet.start();
            }
            else
            {
                modeButton.setClickable(true);
            }
        }
    }

    @Override
    public void onPanelShown()
    {

    }

    private void showPanel(Fragment fragment, boolean shouldDoAnimation)
    {
        // Stored at once so later code sees the panel before the commit runs. The commit is posted
        // to the decor view, so it runs on a later turn of the UI loop.
        panelFragment = fragment;

        // Show the provided panel, with option to show animation
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (shouldDoAnimation)
        {
            // Only an enter animation is set; the exit animation is 0, so none plays.
            transaction.setCustomAnimations(R.animator.panel_slide_fade_in_top, 0);
        }

        getWindow().getDecorView().post(new CommitPanelRunnable(this, transaction, fragment));
    }

    @Override
    public boolean isFacingBack()
    {
        return facingBack;
    }

    @Override
    public String getCountdownText()
    {
        return "";
    }

    @Override
    public String getAspectRatioLabel()
    {
        return "";
    }

    @Override
    public void onPanelChanged(StatusManager.Panel panel)
    {

    }

    @Override
    public void onSelectedId(Long id)
    {

    }

    @Override
    public void onPanelBusy()
    {
        // The mode button is disabled while the panel is busy and enabled again by onPanelIdle.
        modeButton.setEnabled(false);
    }

    @Override
    public void onPanelIdle()
    {
        modeButton.setEnabled(true);
    }

    private void updateDebugPanel()
    {
        // Runs only with debug enabled and an open camera, so the inner camera check always passes
        // here.
        if (TextUtil.debugEnabled && debugPanel != null && camera != null && videoLayout != null)
        {
            StringBuilder sb = new StringBuilder("");
            int panelWidth, panelHeight, previewWidth, previewHeight, pictureWidth, pictureHeight;
            if (camera != null)
            {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();
                Camera.Size pictureSize = parameters.getPictureSize();
                panelWidth = videoLayout.getWidth();
                panelHeight = videoLayout.getHeight();
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
                pictureWidth = pictureSize.width;
                pictureHeight = pictureSize.height;
                // Sizes are shown smaller side first; for example, a 1280x720 preview prints as
                // 720x1280.
                if (previewWidth > previewHeight)
                {
                    int temp = previewWidth;
                    previewWidth = previewHeight;
                    previewHeight = temp;
                }

                if (pictureWidth > pictureHeight)
                {
                    int temp = pictureWidth;
                    pictureWidth = pictureHeight;
                    pictureHeight = temp;
                }

                sb.append("Preview: ").append(previewWidth).append("x").append(previewHeight);
                sb.append("\nPicture: ").append(pictureWidth).append("x").append(pictureHeight);
                sb.append("\nRatio: ").append("Square Inside");
                sb.append("\nLayout: ").append(panelWidth).append("x").append(panelHeight);
                if (effectParam != null)
                {
                    sb.append("\nStrength: ").append(effectParam.strength);
                }
            }
            debugPanel.setText(sb.toString());
            debugPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves as both the video controller's callback and the shot button's click handler. As an
     * inner class it reads the activity's recording state directly.
     */
    class RecordButtonListener extends VideoRecordCtrl.Callback implements View.OnClickListener
    {

        /**
         * The screen this listener records for, for the tasks it starts.
         */
        VideoActivity activity()
        {
            return VideoActivity.this;
        }

        @Override
        public void onReady()
        {

        }

        @Override
        public void onFinished()
        {
            // Recording completion is handled on the thread pool by a task given this listener.
            new RecordFinishedTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onClick(View v)
        {
            RecordingCtrl.RecordingStatus videoState = recordingCtrl.getStatus();
            // Taps are ignored while the recorder status is unknown or storage is low;
            // checkDiskSpace has already shown its dialog in that case.
            if (videoState == RecordingCtrl.RecordingStatus.UNKNOWN)
            {
                return;
            }

            if (checkDiskSpace())
            {
                return;
            }

            String beautyModule = null;
            String beautyModuleStamp = null;
            {
                // The effect name and detail are read before toggling, for the analytics event
                // below.
                if (panelFragment instanceof ColorEffectPanel)
                {
                    beautyModule = ((ColorEffectPanel) panelFragment).effectName;
                    beautyModuleStamp = ((ColorEffectPanel) panelFragment).effectDetail;
                }
            }

            // Logs record_start with facing and effect when starting from stop. Any other state
            // logs record_end with the clip duration, or 0 when there is no video controller.
            if (videoState == RecordingCtrl.RecordingStatus.STOP)
            {
                shotButton.setPressed(true);
                toggleRecordingState();
                YCP_LiveCamEvent.Builder eventBuilder = new YCP_LiveCamEvent.Builder(YCP_LiveCamEvent.Mode.video);
                eventBuilder.operation = YCP_LiveCamEvent.OperationType.record_start;
                eventBuilder.facingBack = facingBack;
                eventBuilder.effect = YCP_LiveCamEvent.toEffectType(beautyModule);
                eventBuilder.effectDetail = beautyModuleStamp;
                CLFlurryAgentHelper.recordEvent(new YCP_LiveCamEvent(eventBuilder));
            }
            else
            {
                shotButton.setPressed(false);
                toggleRecordingState();
                YCP_LiveCamEvent.Builder eventBuilder = new YCP_LiveCamEvent.Builder(YCP_LiveCamEvent.Mode.video);
                eventBuilder.operation = YCP_LiveCamEvent.OperationType.record_end;
                eventBuilder.duration = videoCtrl != null ? videoCtrl.getDuration() : 0L;
                CLFlurryAgentHelper.recordEvent(new YCP_LiveCamEvent(eventBuilder));
            }
        }
    }

    /**
     * These helpers read and write the flag kept in CameraActivity, so both screens share the same
     * value.
     */
    public static boolean isCameraFlagSet()
    {
        return CameraActivity.isCameraFlagSet();
    }

    public static void setCameraFlag(boolean val)
    {
        CameraActivity.setCameraFlag(val);
    }

    public static boolean compareAndSetCameraFlag(boolean expect, boolean update)
    {
        return CameraActivity.compareAndSetCameraFlag(expect, update);
    }

}
