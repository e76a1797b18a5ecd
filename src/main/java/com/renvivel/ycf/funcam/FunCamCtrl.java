/*
 * Runs the live fun-camera screen. It opens the device camera on a dedicated handler thread,
 * center-crops each NV21 preview frame and passes it to CameraController, and wires the screen's
 * buttons, hint overlays, settings dialog, countdown and video recording panel. The host calls
 * create, start, resume, pause, stop and destroy in lifecycle order. The surface callbacks, a
 * screen broadcast receiver and resume/pause set the screenOn, resumed and surfaceReady flags, and
 * startCamera opens the camera only when all three are true. Camera open, stop, reopen and facing
 * switches run in order on CameraHandlerThread, filter work goes through the camera view's event
 * queue, and UI changes are posted to a main-looper handler. A static transitioning flag, taken by
 * compare-and-set, lets a capture, facing switch or page launch start only when no other one holds
 * it.
 */
package com.renvivel.ycf.funcam;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.FilterGroup;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.renvivel.utility.ImageUtils;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.camera.CameraZoomView;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.activity.FunGifActivity;
import com.renvivel.ycf.activity.FunPlayActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.activity.MyFunFiltersActivity;
import com.renvivel.ycf.activity.SettingActivity;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.clflurry.YCF_SavingpageEvent;
import com.renvivel.ycf.clflurry.YCF_Select_PhotoEvent;
import com.renvivel.ycf.consultation.ConsultationModeUnit;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.gpuimage.camera.GPUImageCameraView;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.pages.moreview.FunStickerDownloadHelper;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.utility.LocationHelper;
import com.renvivel.ycf.utility.LocationTracker;
import com.renvivel.ycf.utility.PackageUtils;
import com.renvivel.ycf.utility.RuntimePermissions;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.widgetpool.toolbar.BottomToolBar;
import com.pf.common.AppContext;
import com.pf.common.android.spannable.SpannableBuilder;
import com.pf.common.debug.Stopwatch;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.io.IO;
import com.pf.common.rx.SingleObservers;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ClickThrottler2;
import com.pf.common.utility.FileHelper;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.ViewBatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;
import w.SwipeRelativeLayout;
import app.dialogs.AlertDialog;
import ui.utility.GdprManager;
import ui.utility.callback.BackupConfirmFlow;

/**
 * Manages the fun camera related features.
 */
public final class FunCamCtrl implements SurfaceHolder.Callback {
    private static final String TAG = "FunCamCtrl";

    /**
     * Static, so it is shared by every controller in the process. The first showPerformanceHint
     * call that gets past its checks sets it with getAndSet, and any later call returns before
     * building a second dialog. The FPS listener also reads it to skip the automatic hint.
     */
    private static final AtomicBoolean performanceHintShowing = new AtomicBoolean(false);
    /**
     * Static and only ever cleared, so the FPS listener schedules the automatic performance hint
     * at most once per process, however many slow frames or controller instances follow.
     */
    private static boolean autoHintPending = true;
    /**
     * Cache subfolder for temporary recording files. prepareRecorder creates it together with a
     * no-media marker file, and clearVideoCache deletes it recursively after a recording is reset,
     * or on resume while the recorder is idle.
     */
    private static final File videoDir = new File(Globals.getCacheDirPath(), "FunCamVideo");
    /**
     * Static lock shared by all screens in the process. tryLockTransition takes it before a
     * capture, facing switch or page launch. It is cleared on resume, after each camera open
     * attempt, when the settings dialog is dismissed, when focus asks for a capture, and when the
     * no-face dialog is confirmed.
     */
    private static final AtomicBoolean transitioning = new AtomicBoolean(false);

    /**
     * The fragment currently in the panel container. Sticker-specific calls (tap hint, saved
     * state, template extras for outgoing intents) are made only when it is a FunStickerPanel and
     * are skipped otherwise.
     */
    private FunCamFragment currentPanel;
    private FocusAreaView focusAreaView;
    private ImageView countdownImage;
    private CameraZoomView zoomView;
    private View gestureHintContainer;
    private TextView gestureHintText;
    private View actionHintContainer;
    private TextView actionHintText;
    private View multiFaceHint;
    private ImageView multiFaceImage;
    private TextView multiFaceText;
    private View cameraTopView;
    private View cameraArea;
    private View facingButton;
    private View photoPickerButton;
    private View settingButton;
    private View filterStoreButton;
    private CameraSettingDialog settingDialog;
    private CountdownTimer countdown;
    private MotionEventDispatcher touchDispatcher;
    private FlingGestureListener flingListener;
    private FocusHandler focusHandler;
    /**
     * True when the opened camera reports at least one metering area. startCamera recomputes it on
     * every open and uses it to show or hide the face-metering option in the settings dialog.
     */
    private boolean meteringSupported;
    private Camera camera;
    /**
     * Id of the camera that is open now. The display orientation and the JPEG rotation are derived
     * from it together with the screen rotation.
     */
    private int cameraId;
    /**
     * Recomputed by configurePreviewSize on every open. Together with the frame rate, it decides
     * whether the automatic performance hint is shown.
     */
    private boolean lowEndDevice;
    /**
     * Preview size, crop size, score and video bit rate chosen for the current mode. It is null
     * until the first successful open, and prepareRecorder does nothing while it is null.
     */
    private LiveMakeupBenchmark.CameraSelection cameraSelection;
    /**
     * The group last installed on the camera view. applyFilters builds a new group only when the
     * view no longer returns this same instance from getFilter.
     */
    private FilterGroup filterGroup;
    /**
     * Kept so destroy can unregister the exact receiver instance that registerScreenReceiver
     * registered.
     */
    private BroadcastReceiver screenReceiver;
    private final VideoRecordingPanel videoUi = new VideoRecordingPanel();

    /**
     * startCamera requires screenOn, resumed and surfaceReady to all be true. They are atomics
     * because the camera handler thread reads them while the main thread, the broadcast receiver
     * and the surface callbacks write them.
     */
    private final AtomicBoolean screenOn = new AtomicBoolean(false);
    private final AtomicBoolean resumed = new AtomicBoolean(false);
    private final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    /**
     * Gates surfaceCreated. A new surface counts as ready only after the backup confirm flow has
     * been dismissed (read at construction) or setCameraAvailable(true) has been called.
     */
    private final AtomicBoolean surfaceAllowed = new AtomicBoolean(false);

    /**
     * Starts as front-facing. loadSettings replaces it with the saved facing, switchCameraFacing
     * flips it, and startCamera overwrites it with the facing the opened camera reports.
     */
    private boolean backFacing = false;
    private boolean timerEnabled = false;
    private boolean filterEnabled = true;
    private boolean previewEnabled = true;
    private boolean soundEnabled = true;
    private boolean faceMeteringEnabled = true;
    private boolean locationRequested = false;
    private boolean autoFlipPhoto = true;

    /**
     * Read once at construction. It hides the library and filter-store entry points, narrows the
     * mode and paused/stopped view groups, and disables swipe navigation.
     */
    private final boolean consultationMode = ConsultationModeUnit.isBrandModeActive();

    /**
     * Holds the active sticker across a facing switch. switchCameraFacing stores it, applies EMPTY
     * while the camera closes, and reapplies it on the main thread before requesting the new open.
     */
    private FunStickerTemplate savedSticker = FunStickerTemplate.EMPTY;

    /**
     * Posted 2 s after a gesture hint appears, and run at once when an action or multi-face hint
     * takes the shared screen area.
     */
    private final Runnable hideGestureHint = new Runnable() {
        @Override
        public void run() {
            gestureHintContainer.setVisibility(View.INVISIBLE);
            gestureHintText.setText("");
        }
    };

    /**
     * Clears the text first, then fades the container out over 200 ms, so the fading view no
     * longer shows stale text.
     */
    private final Runnable hideActionHint = new Runnable() {
        @Override
        public void run() {
            actionHintText.setText("");
            ViewAnimationUtils.fadeOut(actionHintContainer, 200L);
        }
    };

    /**
     * Acts only while the hint is visible, so running it again after the hint is already hidden
     * has no effect.
     */
    private final Runnable hideMultiFaceHint = new Runnable() {
        @Override
        public void run() {
            if (multiFaceHint.getVisibility() == View.VISIBLE) {
                multiFaceHint.setVisibility(View.INVISIBLE);
                ViewAnimationUtils.fadeOut(multiFaceHint, 200L);
            }
        }
    };

    /**
     * Installed on the camera view with the first preview frame and removed in stopCamera. On
     * debug builds every value is also written to the FPS text. The decision about the performance
     * hint is posted to the main handler because it reads and writes UI state.
     */
    private final GPUImageRenderer.FpsListener renderFpsListener = new GPUImageRenderer.FpsListener() {
        @Override
        public void onFpsUpdate(final float fps) {
            if (isDebugEnabled()) {
                postFps(fps);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Video needs more frames than photo. For example, 12 fps on a low-end device
                    // triggers the hint in video mode (below 15) but not in photo mode (not below
                    // 10).
                    final int minFps = previewType.isVideo() ? 15 : 10;
                    if (fps < minFps && lowEndDevice && !performanceHintShowing.get() && autoHintPending) {
                        // Cleared before the dialog is shown, so slow frames that arrive while the
                        // hint is pending do not schedule it again.
                        autoHintPending = false;
                        // While the consent dialog is still needed, the hint is handed to
                        // FunCamActivity as a pending action instead of being shown now. Other
                        // activities show it at once.
                        if (activity instanceof FunCamActivity && GdprManager.needsConsent()) {
                            ((FunCamActivity) activity).setPendingAction(new Runnable() {
                                @Override
                                public void run() {
                                    showPerformanceHint(true);
                                }
                            });
                        } else {
                            showPerformanceHint(true);
                        }
                    }
                }
            });
        }
    };

    /**
     * Starts as PHOTO and changes only through setPreviewType. That method leaves it unchanged
     * when video is not supported, and switchModeInternal relies on this to detect a refused
     * switch.
     */
    private PreviewType previewType = PreviewType.PHOTO;

    // Short and long side of the last camera frame used to lay out the preview area
    private int shortSide = 0;
    private int longSide = 0;

    private final NewBaseActivity activity;
    private final View rootView;
    private final GPUImageCameraView cameraView;
    private final CameraCloseListener closeListener;
    private final ClickThrottler2 clickThrottler;
    private final Handler handler;
    private final CameraHandlerThread cameraThread;
    private final CameraController cameraController;
    private final ApplyEffectCtrl effectCtrl;
    private final Display display;
    private final SoundPlayer soundPlayer;
    private final LocationHelper locationHelper;
    private final StickerShareParams shareParams;
    private final SaveTarget saveTarget;
    private final FilterButtonHint filterButtonHint;

    /**
     * Creates helpers but touches no camera and binds no views. create must run before resume.
     * StatsTextHandler looks up its debug text views from rootView here, so the container must
     * already be inflated.
     */
    public FunCamCtrl(NewBaseActivity activity,
                      View container,
                      GPUImageCameraView cameraView,
                      CameraCloseListener listener,
                      BackupConfirmFlow backupConfirmFlow) {
        this.activity = activity;
        rootView = container;
        this.cameraView = cameraView;
        closeListener = listener;
        clickThrottler = activity.getThrottler();
        // Main-looper handler. StatsTextHandler handles its debug-overlay messages, and it also
        // runs the plain Runnables posted from camera and recording callbacks.
        handler = new Handler(Looper.getMainLooper(), new StatsTextHandler(this));
        // The thread starts inside its own constructor, so open and stop requests can be queued
        // immediately.
        cameraThread = new CameraHandlerThread(this);
        // effectCtrl comes from this controller, so effect work and sticker application share the
        // same CameraController state.
        cameraController = new CameraController(this);
        effectCtrl = cameraController.getEffectController();
        display = activity.getWindowManager().getDefaultDisplay();
        soundPlayer = new SoundPlayer(activity);
        locationHelper = new LocationHelper(activity);
        shareParams = new StickerShareParams.StickerShareParamsBuilder(activity.getIntent()).build();
        saveTarget = new SaveTarget(activity.getIntent());
        filterButtonHint = new FilterButtonHint(activity);
        // If the backup confirm flow is still showing, a surface created now does not count as
        // ready. setCameraAvailable(true) releases this gate later.
        surfaceAllowed.set(!backupConfirmFlow.isDismissed());
    }

    /**
     * Removes the pending delayed hide before running it, so a timer left from an earlier hint
     * cannot clear text that a newer hint sets later.
     */
    private void hideActionHintNow() {
        handler.removeCallbacks(hideActionHint);
        hideActionHint.run();
    }

    /**
     * Refuses video when CameraUtils reports it unsupported: it shows the reason dialog and
     * returns with previewType unchanged. Otherwise it stores the mode, shows the mode hint,
     * starts or stops the recorder preview, and asks the camera thread for a reopen.
     */
    private void setPreviewType(PreviewType type) {
        Log.i(TAG, "PreviewType=" + type.name());

        if (type.isVideo() && !CameraUtils.Video.isSupported()) {
            showVideoUnsupportedDialog();
            return;
        }

        previewType = type;
        showGestureHint(Globals.getInstance().getString(previewType.hintResId));

        videoUi.applyAudioState();

        // Any mode other than photo hides the sticker tap hint, since tapping in video mode does
        // not capture.
        if (!previewType.isPhoto()) {
            if (currentPanel instanceof FunStickerPanel) {
                ((FunStickerPanel) currentPanel).hideTapHint();
            }
        }

        // A reopen is needed because configurePreviewSize picks the preview size from the
        // mode-specific benchmark and target fps, and it applies video parameters only in video
        // mode.
        cameraThread.requestReopen();
    }

    private void hideGestureHintNow() {
        handler.removeCallbacks(hideGestureHint);
        hideGestureHint.run();
    }

    /**
     * Called on the camera thread at the end of startCamera. The posted block runs on the main
     * thread: it pads the preview, hands the camera to focus and zoom, shows the preview with
     * filters, enables controls, and only then queues the preview start back on the camera thread.
     * An exception skips the remaining steps and is only logged.
     */
    private void setupCameraParameters(final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    adjustPreviewPadding(width, height);
                    applyFocusCamera();
                    zoomView.setCamera(camera);
                    setPreviewVisible(true);
                    setControlsEnabled(true);
                    cameraThread.requestStartPreview();
                } catch (Exception e) {
                    Log.e(TAG, "setupCameraParameters", e);
                }
            }
        });
    }

    private void hideMultiFaceHintNow() {
        handler.removeCallbacks(hideMultiFaceHint);
        hideMultiFaceHint.run();
    }

    /**
     * Copies one setting from the dialog into its field. Timer and sound values are always pushed
     * to their consumers. Filter, preview and face-metering values reach the camera controller
     * only when effect is true; with false (from loadSettings) they are applied later by
     * applyFilters. loadSettings never passes FACE_METERING, so faceMeteringEnabled keeps its
     * default true until the dialog changes it.
     */
    private void applySetting(CameraSettingDialog.Setting setting, boolean effect) {
        switch (setting) {
            case TIMER:
                timerEnabled = settingDialog.isTimerOn();
                focusHandler.setTimerEnabled(timerEnabled);
                break;
            case FILTER:
                filterEnabled = settingDialog.isFilterOn();
                if (effect) {
                    cameraController.setFilterEnabled(filterEnabled);
                }
                break;
            case SOUND:
                soundEnabled = settingDialog.isSoundOn();
                soundPlayer.setEnabled(soundEnabled);
                break;
            case PREVIEW:
                previewEnabled = settingDialog.isLivePreviewOn();
                if (effect) {
                    cameraController.setPreviewEnabled(previewEnabled);
                }
                break;
            case FACE_METERING:
                faceMeteringEnabled = settingDialog.isFaceMeteringOn();
                if (effect) {
                    cameraController.setFaceMeteringEnabled(faceMeteringEnabled);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the whole folder recursively. Callers run it after discarding the recorder, or on
     * resume while the recorder is idle.
     */
    private static void clearVideoCache() {
        FileHelper.deleteRecursive(videoDir);
    }

    /**
     * Computes the preview rotation from the screen rotation and the camera id so the preview
     * appears upright. It acts directly on the open camera, so it must run after Camera.open.
     */
    private void applyDisplayOrientation() {
        final int degree = CameraUtils.getDisplayOrientation(display.getRotation(), cameraId);
        camera.setDisplayOrientation(degree);
    }

    private void notifyPanelDone() {
        if (currentPanel instanceof FunStickerPanel) {
            ((FunStickerPanel) currentPanel).hideTapHint();
        }
    }

    /**
     * Runs right after Camera.open. The benchmark chooser gets the stored video or photo benchmark
     * fps (0 when none is stored) and the target fps (20 for video, 15 for photo). The chosen size
     * also sets the makeup filter's frame size and the crop size.
     */
    private void configurePreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        cameraSelection = LiveMakeupBenchmark.chooseCameraSelection(parameters.getSupportedPreviewSizes(),
                previewType.isVideo() ? PreferenceHelper.getFloat("GPU_BENCHMARK_VIDEO_FPS", 0.0F)
                        : PreferenceHelper.getFloat("GPU_BENCHMARK_FPS", 0.0F), getTargetFps());
        Camera.Size previewSize = cameraSelection.cameraSize;
        getCameraController().getMakeupFilter().setFrameSize(previewSize.width, previewSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // NV21
        parameters.setPreviewFormat(17);
        // Video mode adds CameraUtils' video parameters to the same Parameters object before the
        // single setParameters call below.
        if (previewType.isVideo()) {
            CameraUtils.applyVideoSettings(parameters);
        }
        sendBenchmarkInfo(cameraSelection);
        // A picture size is set only when one matches the preview exactly. For example, a 1280x720
        // preview sets a 1280x720 picture size only if the supported list holds 1280x720;
        // otherwise the camera keeps its default picture size.
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width != previewSize.width) {
                continue;
            }
            if (size.height == previewSize.height) {
                parameters.setPictureSize(previewSize.width, previewSize.height);
                break;
            }
        }
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is preferred and auto is the fallback. When neither is
        // supported, the focus mode is left unchanged.
        if (supportedFocusModes.contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
        } else if (supportedFocusModes.contains("auto")) {
            parameters.setFocusMode("auto");
        }
        camera.setParameters(parameters);
        LiveMakeupBenchmark.Resolution croppedSize = cameraSelection.croppedSize;
        // The crop size is wrapped as Camera.Size, whose inner-class constructor needs an open
        // Camera instance, so this must come after Camera.open.
        cameraController.setCroppedSize(camera.new Size(croppedSize.width, croppedSize.height));
        Camera.Size selectedSize = cameraSelection.cameraSize;
        // && binds tighter than ||, so the device counts as low-end when the exact size 640x480
        // was chosen, whatever the score, or when the score is negative. For example, 1280x720
        // with score -1 gives true, and 1280x720 with score 12 gives false.
        lowEndDevice = selectedSize.width == 640 && selectedSize.height == 480 || cameraSelection.score < 0.0F;
    }

    /**
     * The result type is inferred from the assignment, so a view of the wrong class fails with
     * ClassCastException at the caller.
     */
    private <V extends View> V findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Sets the JPEG rotation tag on the given Parameters only. The caller must still call
     * camera.setParameters, as startCamera does.
     */
    private void applyRotation(Camera.Parameters parameters) {
        final int rotation = CameraUtils.getPictureRotation(display.getRotation(), cameraId);
        parameters.setRotation(rotation);
    }

    /**
     * The three hint kinds share one screen area, so showing this one hides the gesture and
     * multi-face hints at once. The hide timer is reset to 1.5 s on each call, so repeated calls
     * keep the hint up.
     */
    void showActionHint(CharSequence text) {
        hideGestureHintNow();
        hideMultiFaceHintNow();

        handler.removeCallbacks(hideActionHint);
        handler.postDelayed(hideActionHint, 1500L);

        actionHintText.setText(text);
        ViewAnimationUtils.fadeIn(actionHintContainer, 200L);
    }

    /**
     * Video asks the benchmark chooser for 20 fps, photo for 15 fps. A higher target can lead the
     * chooser to a smaller preview size.
     */
    private float getTargetFps() {
        return previewType.isVideo() ? 20.0F : 15.0F;
    }

    /**
     * imageId is a drawable resource shown next to the text. The hint auto-hides 1.5 s after the
     * latest call.
     */
    void showMultiFaceHint(int imageId, CharSequence text) {
        hideGestureHintNow();
        hideActionHintNow();

        handler.removeCallbacks(hideMultiFaceHint);
        handler.postDelayed(hideMultiFaceHint, 1500L);

        multiFaceHint.setVisibility(View.VISIBLE);
        multiFaceImage.setImageResource(imageId);
        multiFaceText.setText(text);
        ViewAnimationUtils.fadeIn(multiFaceHint, 200L);
    }

    /**
     * Returns 0 for hint image types with no picture. showStickerHints treats 0 as the signal to
     * use the plain action hint.
     */
    private static int getActionHintDrawable(FunStickerTemplate.ActionHintImage actionHintImageType) {
        switch (actionHintImageType) {
            case MULTIFACE:
                return R.drawable.img_muilt_face;
            case MULTIFACE3:
                return R.drawable.img_muilt_face_3;
            default:
                return 0;
        }
    }

    /**
     * The default size is the 40dp dimension converted to pixels, matching the COMPLEX_UNIT_PX
     * unit used in showGestureHintSized.
     */
    private void showGestureHint(String hint) {
        showGestureHintSized(hint, ResUtils.getDimension(R.dimen.t40dp));
    }

    /**
     * At most two centered lines: the first at normal size, the second at 85%. Range.closed(0,
     * n).contains(k) holds when n >= k. For example, 3 hints show only the first two, and an empty
     * list returns an empty builder.
     */
    private static CharSequence buildHintText(Iterable<FunStickerTemplate.ActionHint> value) {
        final List<String> strings = buildHintStrings(value);
        final SpannableBuilder builder = new SpannableBuilder();
        SpannableBuilder.SpanSpec alignCenter =
                new SpannableBuilder.SpanSpec(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
        final Range<Integer> range = Range.closed(0, strings.size());
        if (range.contains(1)) {
            builder.appendWithSpans(strings.get(0), alignCenter);
        }
        if (range.contains(2)) {
            builder.appendText("\n");
            builder.appendWithSpans(strings.get(1), alignCenter,
                    new SpannableBuilder.SpanSpec(new RelativeSizeSpan(0.85f)));
        }
        return builder;
    }

    /**
     * size is in pixels. The hint auto-hides 2 s after the latest call and pops in with a 300 ms
     * scale animation.
     */
    private void showGestureHintSized(String hint, float size) {
        hideActionHintNow();
        hideMultiFaceHintNow();

        handler.removeCallbacks(hideGestureHint);
        handler.postDelayed(hideGestureHint, 2000L);

        gestureHintContainer.setVisibility(View.VISIBLE);
        gestureHintText.setText(hint);
        gestureHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        ViewAnimationUtils.createPopAnimator(gestureHintText, 300L).start();
    }

    /**
     * Needs the activity alive and not paused. The dialog appears when the device is restricted or
     * force is true, and only if the user has not ticked "don't ask" before. It cannot be
     * cancelled, so only OK closes it, and OK saves the checkbox state.
     */
    private void showPerformanceHint(boolean force) {
        if (LifecycleGuards.activityCondition(activity).check() && !activity.isPaused()) {
            boolean hasShown = PreferenceHelper.getBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", false);
            if ((CameraSettingDialog.getDeviceRestricted() || force) && !hasShown) {
                if (performanceHintShowing.getAndSet(true)) {
                    return;
                }
                if (LifecycleGuards.activityCondition(activity).check()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCustomLayout(R.layout.dialog_camera_performance);
                    builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (((Checkable) ((Dialog) dialog).findViewById(R.id.dontAskCheckBox)).isChecked()) {
                                PreferenceHelper.putBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", true);
                            }
                        }
                    });
                    builder.show().setCancelable(false);
                }
            }
        }
    }

    /**
     * Returns a new list on each call, holding only the camera permission, so callers may change
     * it.
     */
    public static ArrayList<String> getCameraPermissions() {
        ArrayList<String> list = new ArrayList<>();
        list.add("android.permission.CAMERA");
        return list;
    }

    /**
     * The value is sent as a string and applied by StatsTextHandler on the main looper, so this
     * can be called from the renderer's thread.
     */
    private void postFps(float fps) {
        handler.obtainMessage(StatsTextHandler.MSG_FPS, String.valueOf(fps)).sendToTarget();
    }

    // Pads the bottom so the preview keeps the frame's aspect ratio at full container width
    private static Rect computePadding(int shortSide, int longSide, int containerWidth, int containerHeight) {
        // The preview is scaled to the full container width, and the rest of the height becomes
        // bottom padding. For example, a 720x1280 frame in a 1080x2000 container gives
        // 1280*1080/720 = 1920, so the bottom is 80. If the scaled height exceeds the container,
        // the result is negative.
        int bottom = containerHeight - longSide * containerWidth / shortSide;
        return new Rect(0, 0, 0, bottom);
    }

    /**
     * Resolves the text from the application context, so it can be called from any thread.
     */
    private static void showToastRes(int resId, int duration) {
        showToast(Globals.getInstance().getText(resId), duration);
    }

    /**
     * Runs on the UI thread and uses the application context, so it works from the camera thread
     * and after the activity is gone.
     */
    private static void showToast(final CharSequence text, final int duration) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Globals.getInstance(), text, duration).show();
            }
        });
    }

    /**
     * All three permissions are required: hasRecordPermission checks them, and
     * requestRecordPermission passes them as the must-have list.
     */
    private static ArrayList<String> getRecordPermissions() {
        ArrayList<String> list = new ArrayList<>();
        list.add("android.permission.CAMERA");
        list.add("android.permission.WRITE_EXTERNAL_STORAGE");
        list.add("android.permission.RECORD_AUDIO");
        return list;
    }

    /**
     * Checks the reasons in order (OS, memory, low-end device) and shows a dialog for the first
     * one that matches. When none matches, no dialog appears, but setPreviewType still leaves the
     * mode unchanged.
     */
    private void showVideoUnsupportedDialog() {
        if (!LifecycleGuards.activityCondition(activity).check()) {
            return;
        }
        if (!CameraUtils.Video.isOsSupported()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.fun_cam_video_os_unsupported_title);
            builder.setTitleColor(0xFF000000);
            builder.setMessage(R.string.fun_cam_video_os_unsupported_message);
            builder.setPositiveButton(R.string.common_Got_it, null);
            builder.show();
            return;
        }
        if (!CameraUtils.Video.hasEnoughMemory()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.fun_cam_video_memory_not_enough_message);
            builder.setPositiveButton(R.string.common_Got_it, null);
            builder.show();
            return;
        }
        if (CameraUtils.isLowEndDevice()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.Message_Dialog_Unsupport_Device);
            builder.setPositiveButton(R.string.common_Got_it, null);
            builder.show();
        }
    }

    /**
     * The listener ends the screen. It is called when the camera cannot be opened and after a
     * capture to an output target finishes.
     */
    private void close() {
        closeListener.onClose();
    }

    /**
     * Runs on the camera thread. It returns silently when a camera is already open, when any
     * readiness flag is false, or when the controller is not ready, so a later resume,
     * surfaceCreated or setCameraAvailable must send a new request. The steps run in order: open,
     * choose sizes, read facing and metering, set rotation and focus, apply parameters, install
     * the preview callback, hand the camera to the controller, then post UI setup, which starts
     * the preview.
     */
    private void startCamera() {
        boolean ready = surfaceReady.get() && screenOn.get() && resumed.get();
        if (camera == null && ready && cameraController.isReady()) {
            Log.i(TAG, "startCamera");
            try {
                // 0 and 1 are the platform's back and front facing constants; the id found is also
                // stored in cameraId.
                int id = cameraId = CameraUtils.findCameraId(backFacing ? 0 : 1);
                try {
                    camera = Camera.open(id);
                } catch (Exception e) {
                    if (camera != null) {
                        try {
                            camera.release();
                        } catch (Exception ignored) {
                        }
                    }
                    camera = null;
                    if (!PackageUtils.isPackageEnabled("com.huawei.pmplus") && !PackageUtils.isPackageEnabled("com.lbe.security.miui")
                            && !Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
                            && !Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToastRes(R.string.camera_permission_warning_message, Toast.LENGTH_LONG);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToastRes(R.string.camera_permission_warning_message, Toast.LENGTH_LONG);
                            }
                        });
                    }
                    close();
                    return;
                }
                configurePreviewSize();
                // Facing is re-read from the camera actually opened (0 means back) and written
                // back to the settings dialog, so the stored facing matches what is shown.
                backFacing = CameraUtils.getCameraFacing(cameraId) == 0;
                settingDialog.setCameraFacingBack(backFacing);
                Log.i("FacingBack", String.valueOf(backFacing));
                YCF_LiveCamEvent.setCameraFacing(backFacing ? YCF_LiveCamEvent.CameraFacing.BACK_CAMERA
                        : YCF_LiveCamEvent.CameraFacing.FRONT_CAMERA);
                Camera.Parameters parameters = camera.getParameters();
                if (CameraUtils.supportsFaceDetection(parameters)) {
                    onMeteringChanged(false);
                }
                // When the camera supports metering areas, they are reset with null so no area is
                // left over from earlier use.
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(null);
                    meteringSupported = true;
                } else {
                    meteringSupported = false;
                }
                settingDialog.setFaceMeteringVisible(meteringSupported);
                applyRotation(parameters);
                applyDisplayOrientation();
                // When CameraUtils says so, this switches to auto focus, overriding the mode
                // chosen in configurePreviewSize.
                if (CameraUtils.needsAutoFocusMode(parameters)) {
                    parameters.setFocusMode("auto");
                }
                camera.setParameters(parameters);
                // Copied into finals for the preview callback, so each installed callback keeps
                // cropping with the sizes of its own open.
                final int previewWidth = cameraSelection.cameraSize.width;
                final int previewHeight = cameraSelection.cameraSize.height;
                final int croppedWidth = cameraSelection.croppedSize.width;
                final int croppedHeight = cameraSelection.croppedSize.height;
                // The platform delivers preview callbacks on the looper of the thread that opened
                // the camera, which is CameraHandlerThread here.
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    // Only the first frame installs the FPS listener and is marked as first for
                    // the controller; later frames skip this.
                    private boolean firstFrame = true;
                    private final Stopwatch cropStopwatch = Stopwatch.createIfMillis(isDebugEnabled(), "cropNV21");

                    @Override
                    public void onPreviewFrame(byte[] data, Camera cam) {
                        if (data == null) {
                            return;
                        }
                        boolean isFirst = firstFrame;
                        if (isFirst) {
                            Log.i(TAG, "receive camera first frame");
                            firstFrame = false;
                            cameraView.setRenderFramerateListener(renderFpsListener);
                        }
                        videoUi.onPreviewFrame();
                        // Recording frames carry a microsecond timestamp; -1 marks a frame taken
                        // when no recording is running.
                        long timestampUs = videoUi.isRecording() ? System.nanoTime() / 1000L : -1L;
                        CameraController.PreviewFrame frame = new CameraController.PreviewFrame();
                        frame.data = data;
                        frame.width = croppedWidth;
                        frame.height = croppedHeight;
                        frame.sink = videoUi.getRecordingSink();
                        frame.timestampUs = timestampUs;
                        frame.firstFrame = isFirst;
                        // Center crop. For example, a 1280x720 preview cropped to 960x720 gives
                        // left 160 and top 0, so the rect is (160, 0, 1120, 720). cropNV21 works
                        // on the same array, and frame.data still points at it with the cropped
                        // width and height.
                        if (croppedWidth != previewWidth || croppedHeight != previewHeight) {
                            Stopwatch.Lap lap = cropStopwatch.start();
                            int left = (previewWidth - croppedWidth) / 2;
                            int top = (previewHeight - croppedHeight) / 2;
                            Rect rect = new Rect(left, top, croppedWidth + left, croppedHeight + top);
                            CameraUtils.cropNV21(data, previewWidth, previewHeight, rect);
                            lap.close();
                            frame.data = data;
                        }
                        cameraController.onPreviewFrame(frame);
                    }
                });
                // The camera is handed to the controller before the UI setup is posted, so the
                // controller has it before the preview starts.
                cameraController.setCamera(camera, cameraId);
                setupCameraParameters(croppedWidth, croppedHeight);
            } catch (Exception e) {
                Log.e(TAG, "startCamera", e);
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastRes(R.string.launcherNoCameraAvailable, Toast.LENGTH_SHORT);
                        close();
                    }
                });
            }
        }
    }

    /**
     * Debug builds show the message as a long toast. Other builds log it with a new Throwable, so
     * the log carries a stack trace.
     */
    private static void reportRecordingError(String message) {
        if (Globals.isDebugMode()) {
            showToast(message, Toast.LENGTH_LONG);
        } else {
            Log.e(TAG, "handleVideoRecordingError", new Throwable(message));
        }
    }

    /**
     * Does nothing when another transition holds the lock. It opens the library picker in edit
     * mode with the current sticker state, then finishes this activity. The lock is left held and
     * is cleared by the next resume.
     */
    private void openEditLibrary() {
        if (tryLockTransition(false, true)) {
            LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.editView);
            Intent intent = new Intent(activity, LibraryPickerActivity.class)
                    .putExtra("LibraryPickerActivity_STATE", state)
                    .putExtra("Source", YCF_Select_PhotoEvent.Source.LAUNCHER.ordinal());
            BottomToolBar.BottomMode.PHOTO_EDIT.applyToIntent(intent);
            applyCurrentState(intent);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_in_left_fast, R.anim.slide_out_right_fast);
        }
    }

    /**
     * Same pattern as the library page: it takes the lock, carries the sticker state, finishes
     * this activity and slides left.
     */
    private void openFilterStore() {
        if (tryLockTransition(false, true)) {
            Intent intent = new Intent(activity, MyFunFiltersActivity.class);
            applyCurrentState(intent);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_in_right_fast, R.anim.slide_out_left_fast);
        }
    }

    /**
     * Screen off clears only screenOn. Screen on sets both screenOn and surfaceReady but does not
     * request a camera open itself. The camera button takes the same path as a shutter tap.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.CAMERA_BUTTON");
        activity.registerReceiver(screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    screenOn.set(false);
                } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    screenOn.set(true);
                    surfaceReady.set(true);
                } else if (intent.getAction().equals("android.intent.action.CAMERA_BUTTON")) {
                    onCaptureRequest();
                }
                Log.i("isScreenOn", String.valueOf(screenOn.get()));
            }
        }, filter);
    }

    /**
     * CLEAR_TOP removes activities above an existing settings activity in the task. Sticker state
     * is carried across as for the other pages.
     */
    private void openSettings() {
        if (tryLockTransition(false, true)) {
            Intent intent = new Intent(activity, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            applyCurrentState(intent);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_in_top_fast, R.anim.slide_out_bottom_fast);
        }
    }

    /**
     * Must run before bindViews, which passes flingListener to the touch dispatcher, and before
     * bindListeners, whose focus listener uses countdown.
     */
    private void initGestures() {
        countdown = new CountdownTimer();
        flingListener = new FlingGestureListener() {
            private final ClickThrottler2 throttler = activity.getThrottler();

            @Override
            public void onFlingDirection(MotionEvent e1, MotionEvent e2, FlingGestureListener.Direction direction) {
                // A horizontal fling is handled only outside consultation mode. If the throttler
                // is already active, the fling restarts the quiet period and is dropped. Flings
                // are also ignored while recording runs and in photo-only mode. A left fling opens
                // the filter store; a right fling opens the edit library.
                if (!consultationMode && SwipeRelativeLayout.isHorizontalFling(e1, e2, direction)) {
                    if (throttler.isThrottling()) {
                        throttler.throttleAll();
                        return;
                    }
                    throttler.throttleAll();
                    if (!videoUi.getStatus().isRunning() && !isPhotoOnly()) {
                        switch (direction) {
                            case LEFT:
                                new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(),
                                        YCF_LiveCamEvent.Operation.SWIPE_LEFT).send();
                                openFilterStore();
                                break;
                            case RIGHT:
                                new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(),
                                        YCF_LiveCamEvent.Operation.SWIPE_RIGHT).send();
                                openEditLibrary();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Shows the panel with an animation. When its templates load, the filter button thumbnail is
     * reloaded; a failure is ignored. The callback is dropped if the activity is no longer alive.
     */
    private void initStickerPanel() {
        FunStickerPanel panel = new FunStickerPanel();
        panel.attachController(this);
        showPanel(panel, true);
        FutureUtils.addCallback(panel.getTemplatesFuture(),
                LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(activity),
                        new AbstractFutureCallback<List<FunSticker>>() {
                            @Override
                            public void onSuccess(List<FunSticker> result) {
                                filterButtonHint.loadThumbnail();
                            }

                            @Override
                            public void onFailure(Throwable t) {
                            }
                        }));
    }

    /**
     * Does nothing when no camera is open. The order is: FPS listener off, stop preview, detach
     * from controller, release, clear the field, clear zoom. Stop and release errors are only
     * logged, so the field is cleared either way.
     */
    private void stopCamera() {
        if (camera == null) {
            return;
        }
        Log.i(TAG, "stopCamera");
        cameraView.setRenderFramerateListener(null);
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.e(TAG, "stopCamera", e);
        }
        cameraController.detachCamera();
        try {
            camera.release();
        } catch (Exception e) {
            Log.e(TAG, "stopCamera", e);
        }
        camera = null;
        zoomView.setCamera(null);
    }

    /**
     * Must run after initGestures. The settings dialog and focus handler created here are used by
     * bindListeners, loadSettings and startCamera. Consultation mode hides the picker and store
     * buttons; photo-only mode also hides settings.
     */
    private void bindViews() {
        focusAreaView = (FocusAreaView) findView(R.id.focusAreaView);
        cameraTopView = findView(R.id.cameraTopView);
        cameraArea = findView(R.id.CameraArea);
        countdownImage = (ImageView) findView(R.id.countdownImageView);
        zoomView = (CameraZoomView) findView(R.id.cameraZoomView);
        gestureHintContainer = findView(R.id.cameraGestureHintContent);
        gestureHintText = (TextView) findView(R.id.cameraGestureHintTextView);
        actionHintContainer = findView(R.id.actionHintContainer);
        actionHintText = (TextView) findView(R.id.actionHintTextView);
        multiFaceHint = findView(R.id.multiFaceHint);
        multiFaceImage = (ImageView) findView(R.id.multiFaceImage);
        multiFaceText = (TextView) findView(R.id.multiFaceTextView);
        facingButton = findView(R.id.cameraFacingButton);
        photoPickerButton = findView(R.id.photoPickerButton);
        settingButton = findView(R.id.settingPageButton);
        filterStoreButton = findView(R.id.myFunFilterPageButton);
        settingDialog = new CameraSettingDialog(activity);
        focusHandler = new FocusHandler(soundPlayer, focusAreaView);
        // Single taps go to the focus handler, which decides between focusing, counting down and
        // capturing. Zoom and fling gestures go to their own handlers.
        touchDispatcher = new MotionEventDispatcher(activity, new MotionEventDispatcher.SingleTapHandler() {
            @Override
            public boolean onSingleTap(View target, MotionEvent event) {
                return focusHandler.onTouch(target, event);
            }
        }, zoomView, flingListener);
        initStickerPanel();
        if (isDebugEnabled()) {
            findView(R.id.debugInfoContainer).setVisibility(View.VISIBLE);
        }
        filterButtonHint.loadThumbnail();
        if (consultationMode) {
            ViewBatch.ofViews(photoPickerButton, filterStoreButton).setVisibility(View.INVISIBLE);
        }
        if (isPhotoOnly()) {
            ViewBatch.ofViews(photoPickerButton, filterStoreButton, settingButton).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registering this as the surface callback is what makes surfaceCreated and surfaceDestroyed
     * drive camera open and stop. The facing button takes the transition lock and disables
     * controls until the reopened camera's setup enables them.
     */
    private void bindListeners() {
        cameraView.setKeepScreenOn(true);
        cameraView.getHolder().addCallback(this);
        focusAreaView.setOnTouchListener(touchDispatcher);
        facingButton.setOnClickListener(clickThrottler.throttleClickDefault(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tryLockTransition(false, true)) {
                    new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(),
                            YCF_LiveCamEvent.Operation.CHANGE_CAMERA).send();
                    setControlsEnabled(false);
                    cameraThread.requestSwitchFacing();
                }
            }
        }));
        photoPickerButton.setOnClickListener(clickThrottler.throttleClickDefault(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.EDIT_BTN).send();
                openEditLibrary();
            }
        }));
        settingButton.setOnClickListener(clickThrottler.throttleClickDefault(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.SETTING).send();
                openSettings();
            }
        }));
        filterStoreButton.setOnClickListener(clickThrottler.throttleClickDefault(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.FILTER_STORE).send();
                openFilterStore();
            }
        }));
        settingDialog.setSettingListener(new CameraSettingDialog.SettingListener() {
            @Override
            public void onSettingChanged(CameraSettingDialog.Setting setting) {
                applySetting(setting, true);
            }
        });
        // Dismissing settings releases the transition lock and enables controls, whatever setting
        // changed.
        settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransitioning(false);
                setControlsEnabled(true);
            }
        });
        // A plain countdown ends in capture. The delayed variant autofocuses at the end instead
        // and leaves the capture to the focus handler's callback.
        focusHandler.setListener(new FocusHandler.Listener() {
            @Override
            public void onCountdownRequested() {
                countdown.setDelayed(false);
                countdown.startCountdown();
            }

            @Override
            public void onCaptureRequested() {
                setTransitioning(false);
                countdown.capture();
            }

            @Override
            public void onFocusCountdownRequested() {
                countdown.setDelayed(true);
                countdown.startCountdown();
            }
        });
        // Returning false passes touches through to the views below. destroy removes this
        // listener.
        cameraTopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Needs an open camera and the transition lock; otherwise the request is dropped. Controls
     * stay disabled until the capture flow reopens the camera or the user confirms the no-face
     * dialog.
     */
    private void onCaptureRequest() {
        if (camera != null && tryLockTransition(false, true)) {
            setControlsEnabled(false);
            if (timerEnabled) {
                countdown.startCountdown();
            } else {
                countdown.capture();
            }
        }
    }

    /**
     * Also read by onKeyUp, which consumes Back while a transition is held.
     */
    static boolean isTransitioning() {
        return transitioning.get();
    }

    /**
     * Each hint maps to a localized string. MULTIFACE and MULTIFACE3 share one text, and unknown
     * kinds map to null and are filtered out. The result is an immutable list in the input order.
     */
    private static List<String> buildHintStrings(Iterable<FunStickerTemplate.ActionHint> value) {
        return FluentIterable.from(value).transform(new Function<FunStickerTemplate.ActionHint, String>() {
            @Override
            public String apply(FunStickerTemplate.ActionHint input) {
                switch (input) {
                    case MOUTH_OPEN:
                        return Globals.getInstance().getString(R.string.fun_sticker_hint_open_your_mouth);
                    case MULTIFACE:
                    case MULTIFACE3:
                        return Globals.getInstance().getString(R.string.fun_sticker_hint_try_it_with_friends);
                    case BLINK:
                        return Globals.getInstance().getString(R.string.fun_sticker_hint_blink_your_eye);
                    default:
                        return null;
                }
            }
        }).filter(Predicates.notNull()).toList();
    }

    /**
     * The test-config live-fps switch also turns on the debug overlay and the crop stopwatch.
     */
    private static boolean isDebugEnabled() {
        return TestConfigHelper.getInstance().isLiveFpsEnabled();
    }

    /**
     * Normalizes the frame to portrait by swapping the sides, so 1280x720 becomes short 720 and
     * long 1280. Padding is recomputed only when these differ from the last call. The container
     * size is read at call time, which is on the main thread from setupCameraParameters.
     */
    private void adjustPreviewPadding(int frameWidth, int frameHeight) {
        final ViewGroup vg = (ViewGroup) cameraArea.getParent();
        final int containerWidth = vg.getWidth();
        final int containerHeight = vg.getHeight();
        int width = frameWidth;
        int height = frameHeight;
        if (width > height) {
            int tmp = height;
            height = width;
            width = tmp;
        }
        if (shortSide != width || longSide != height) {
            shortSide = width;
            longSide = height;

            final Rect rect = computePadding(width, height, containerWidth, containerHeight);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraArea != null) {
                        cameraArea.setPadding(rect.left, rect.top, rect.right, rect.bottom);
                    }
                }
            });
        }
    }

    /**
     * True only when all three record permissions are granted.
     */
    private boolean hasRecordPermission() {
        return RuntimePermissions.hasPermissions(activity, getRecordPermissions());
    }

    /**
     * Runs after every open, because the focus handler needs the new Camera object and its facing.
     */
    private void applyFocusCamera() {
        focusHandler.setCamera(camera);
        focusHandler.setFacingBack(backFacing);
    }

    /**
     * Runs in create while no camera is open, so effect is false. Filter and preview values reach
     * the controller through applyFilters once the preview is shown.
     */
    private void loadSettings() {
        backFacing = settingDialog.isCameraFacingBack();
        applySetting(CameraSettingDialog.Setting.TIMER, false);
        applySetting(CameraSettingDialog.Setting.FILTER, false);
        applySetting(CameraSettingDialog.Setting.SOUND, false);
        applySetting(CameraSettingDialog.Setting.PREVIEW, false);
        locationRequested = PreferenceHelper.isCameraSettingGps();
        autoFlipPhoto = PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true);
    }

    /**
     * Fills the debug overlay with the selection and the stored benchmarks; a missing benchmark
     * value shows as 0.0. The messages are sent even when the overlay is hidden.
     */
    private void sendBenchmarkInfo(LiveMakeupBenchmark.CameraSelection selection) {
        handler.obtainMessage(StatsTextHandler.MSG_PREVIEW_SIZE,
                selection.cameraSize.width + "x" + selection.cameraSize.height).sendToTarget();
        handler.obtainMessage(StatsTextHandler.MSG_ESTIMATED_FPS, selection.score).sendToTarget();
        handler.obtainMessage(StatsTextHandler.MSG_BIT_RATE, selection.videoBitRate).sendToTarget();
        handler.obtainMessage(StatsTextHandler.MSG_CPU_BENCHMARK,
                PreferenceHelper.getFloat("GPU_BENCHMARK_CPU_FPS", 0f)).sendToTarget();
        handler.obtainMessage(StatsTextHandler.MSG_GPU_BENCHMARK,
                PreferenceHelper.getFloat("GPU_BENCHMARK_GPU_FPS", 0f)).sendToTarget();
        handler.obtainMessage(StatsTextHandler.MSG_CROPPED_SIZE,
                selection.croppedSize.width + "x" + selection.croppedSize.height).sendToTarget();
    }

    /**
     * Adds the sticker panel's template state to an outgoing intent. In video mode it also sets
     * the start-as-video flag, which resume reads through shareParams to switch straight to video.
     */
    private void applyCurrentState(Intent intent) {
        if (currentPanel instanceof FunStickerPanel) {
            final StickerShareParams.StickerShareParamsBuilder ssb = ((FunStickerPanel) currentPanel).createTemplateState();
            if (previewType.isVideo()) {
                ssb.enableStartAsVideo();
            }
            intent.putExtras(ssb.buildIntent());
        }
    }

    /**
     * Runs on the camera thread. The UI hide and disable are posted, while the camera is stopped
     * and started synchronously here. If startCamera's conditions are not met, the camera stays
     * closed until a new open request.
     */
    private void reopenCamera() {
        Log.i(TAG, "reopenCamera");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPreviewVisible(false);
                setControlsEnabled(false);
            }
        });
        stopCamera();
        if (cameraController != null) {
            cameraController.resetFrames();
        }
        startCamera();
    }

    /**
     * currentPanel is set inside the deferred block, before the fragment is committed. The commit
     * is posted again to the main thread and guarded by the activity check.
     * commitAllowingStateLoss lets it go through after the activity's state has been saved.
     */
    private void showPanel(final FunCamFragment panel, final boolean animate) {
        final NewBaseActivity act = activity;
        if (LifecycleGuards.activityCondition(act).check()) {
            act.runOrDefer(new Runnable() {
                @Override
                public void run() {
                    currentPanel = panel;
                    final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                    if (animate) {
                        transaction.setCustomAnimations(R.animator.panel_slide_fade_in_top, 0);
                    }
                    Globals.postToMainThread(LifecycleGuards.guardRunnable(LifecycleGuards.activityCondition(activity),
                            new Runnable() {
                                @Override
                                public void run() {
                                    transaction.replace(R.id.cameraPanelContainer, panel);
                                    transaction.commitAllowingStateLoss();
                                }
                            }));
                }
            });
        }
    }

    private void queueOnCameraThread(final Runnable run) {
        // Uses the camera view's queueEvent, a queue separate from CameraHandlerThread, so effect
        // work is never ordered against camera open or stop messages.
        cameraView.queueEvent(run);
    }

    static void setTransitioning(boolean value) {
        transitioning.set(value);
    }

    /**
     * Atomic operation
     */
    static boolean tryLockTransition(boolean expect, boolean update) {
        // Callers pass (false, true). Only the caller that moves the flag from free to held gets
        // true; every concurrent or later caller gets false until it is cleared.
        return transitioning.compareAndSet(expect, update);
    }

    /**
     * Changes clickability, not the enabled state, so the buttons look unchanged. When disabling,
     * the pressed state is cleared so a held button does not stay highlighted. Video panel
     * controls are included.
     */
    private void setControlsEnabled(boolean enabled) {
        final ViewBatch controls = ViewBatch.ofViews(facingButton, photoPickerButton, settingButton, filterStoreButton);
        final ViewBatch vuiControls = videoUi.getControls();

        if (!enabled) {
            controls.setPressed(false);
            vuiControls.setPressed(false);
        }

        controls.setClickable(enabled);
        vuiControls.setClickable(enabled);
    }

    /**
     * resume first makes the button visible, then hides it again when the device has a single
     * camera.
     */
    private void setFacingButtonVisible(boolean visible) {
        if (visible) {
            facingButton.setVisibility(View.VISIBLE);
        } else {
            facingButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Effect flags are refreshed on every call. A new FilterGroup is built only when the view no
     * longer holds the last one. When video is supported, the recording filter is chained after
     * the makeup filter, so recordings capture the filtered output.
     */
    private void applyFilters() {
        queueOnCameraThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "applyOnPreview");
                CLMakeupLiveFilter filter = cameraController.getMakeupFilter();
                cameraController.refreshEffects();
                cameraController.setFilterEnabled(filterEnabled);
                cameraController.setPreviewEnabled(previewEnabled);
                cameraController.setFaceMeteringEnabled(faceMeteringEnabled);
                if (filterGroup != null && filterGroup == cameraView.getFilter()) {
                    return;
                }
                filterGroup = new FilterGroup();
                filterGroup.addFilter(filter);
                if (CameraUtils.Video.isSupported()) {
                    filterGroup.addFilter(videoUi.getRecordingFilter());
                    videoUi.applyAudioState();
                }
                cameraView.setFilter(filterGroup);
            }
        });
    }

    /**
     * Uses alpha rather than visibility, because changing a SurfaceView's visibility destroys or
     * recreates its surface. resume toggles visibility on purpose when no surface is ready.
     */
    private void setPreviewVisible(boolean on) {
        if (on) {
            cameraView.setAlpha(1.0F);
            applyFilters();
        } else {
            cameraView.setAlpha(0.0F);
        }
    }

    /**
     * Runs on the single-thread executor started by CountdownTimer.capture. When the image is
     * ready the camera is stopped. When it is saved, the bitmap goes either to the intent's output
     * target, which sets the result and closes the screen, or to ViewEngine and the GIF page. With
     * no face, a dialog offers to reopen the camera.
     */
    private void capturePhoto() {
        Log.i("PICTURE_TAKEN", "[CameraCtrl] - capture with isPhotoFlipOn: " + autoFlipPhoto);
        YCF_LiveCamEvent.setCameraMode(YCF_LiveCamEvent.CameraMode.CAMERA);
        YCF_LiveCamEvent.setWithFace(cameraController.getFaceCount());
        YCF_LiveCamEvent.setStickerGuid(cameraController.getCurrentSticker().getGuid());

        new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.CAPTURE).send();

        cameraController.capture(new CameraController.CaptureCallback() {
            @Override
            public void onImageReady() {
                Log.i("PICTURE_TAKEN", "[CameraCtrl] - onImageReady");
                cameraThread.requestStop();
            }

            @Override
            public void onImageSaved(Bitmap bitmap, List<VenusHelper.FaceRegion> faceRegions) {
                Log.i("PICTURE_TAKEN", "[CameraCtrl] - onImageSaved");
                // Photo-only launch: any Throwable while saving becomes RESULT_CANCELED. The
                // screen closes in both cases.
                if (saveTarget.hasOutput) {
                    try {
                        saveTarget.saveBitmap(bitmap);
                        activity.setResult(Activity.RESULT_OK);
                    } catch (Throwable ex) {
                        Log.e(TAG, "saveToTarget", ex);
                        activity.setResult(Activity.RESULT_CANCELED);
                    }
                    close();
                    return;
                }
                // The bitmap is wrapped and stored in ViewEngine under the fixed id passed here.
                // The local wrapper is released once setImageBuffer returns.
                final ImageBufferWrapper buffer = new ImageBufferWrapper();
                buffer.attachBitmap(bitmap);
                ViewEngine.getInstance().setImageBuffer(-7L, buffer);
                buffer.release();

                // Sets the filter state again, now that the capture has finished.
                cameraController.setFilterEnabled(filterEnabled);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the helper has no fix yet, the tracker's best known location is
                        // used, and the chosen value, which may be null, is stored as the last
                        // location.
                        Location location = locationHelper.getLastLocation();
                        if (location == null) {
                            Log.i(TAG, "Can't get current location immediately. Try to get last know location.");
                            location = LocationTracker.getInstance().getBestLocation(Globals.getInstance());
                        }
                        LocationTracker.getInstance().setLastLocation(location);

                        Log.i("onImageSaved", "startActivity");
                        YCF_SavingpageEvent.setStickerGuid(cameraController.getCurrentSticker().getGuid());
                        final Intent intent = new Intent(activity, FunGifActivity.class);
                        activity.startActivity(intent);
                        notifyPanelDone();
                    }
                });
            }

            @Override
            public void onNoFace() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.auto_beautifier_no_face_warning);
                        builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the dialog clears the lock but keeps controls
                                // disabled; the reopened camera's setup enables them again.
                                setTransitioning(false);
                                setControlsEnabled(false);
                                setFacingButtonVisible(true);
                                cameraThread.requestReopen();
                            }
                        });
                        builder.show().setCancelable(false);
                    }
                });
            }
        }, backFacing, autoFlipPhoto);
    }

    /**
     * Runs on the camera thread. The stop request is queued behind this message, and the open
     * request is posted from the main thread later, so the stop always runs before the open. The
     * saved sticker is cleared and then reapplied around the flip of backFacing, which startCamera
     * uses to pick the new camera.
     */
    private void switchCameraFacing() {
        Log.i(TAG, "changeCameraFacing");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPreviewVisible(false);
            }
        });
        savedSticker = cameraController.getCurrentSticker();
        applySticker(FunStickerTemplate.EMPTY);
        requestStopPreview();
        cameraController.resetFrames();
        Globals.postToMainThread(new Runnable() {
            @Override
            public void run() {
                backFacing = !backFacing;
                applySticker(savedSticker);
                setControlsEnabled(false);
                cameraThread.requestOpen();
            }
        });
    }

    Activity getActivity() {
        return activity;
    }

    /**
     * An empty hint list hides both the action and multi-face hints. Otherwise the hint image
     * decides which kind is shown, with the same two-line text.
     */
    void showStickerHints(FunStickerTemplate template) {
        final List<FunStickerTemplate.ActionHint> actionHintList = template.getActionHints();
        if (actionHintList.isEmpty()) {
            hideActionHintNow();
            hideMultiFaceHintNow();
            return;
        }

        final int image = getActionHintDrawable(template.getActionHintImage());
        if (image == 0) {
            showActionHint(buildHintText(actionHintList));
        } else {
            showMultiFaceHint(image, buildHintText(actionHintList));
        }
    }

    ApplyEffectCtrl getEffectCtrl() {
        return effectCtrl;
    }

    GPUImageCameraView getCameraView() {
        return cameraView;
    }

    /**
     * Debug overlay only; the list is shown through its toString.
     */
    void postFaceIndices(List<Integer> faceIndices) {
        handler.obtainMessage(StatsTextHandler.MSG_FACE_INDICES, String.valueOf(faceIndices)).sendToTarget();
    }

    CameraController getCameraController() {
        return cameraController;
    }

    PreviewType getPreviewType() {
        return previewType;
    }

    /**
     * True when the launching intent gave an output URI or is the still-image camera action. Such
     * launches save straight to that target and hide navigation and video mode.
     */
    public boolean isPhotoOnly() {
        return saveTarget.hasOutput;
    }

    /**
     * Only queues the stop on the camera thread; the camera is still open when this returns.
     */
    public void requestStopPreview() {
        cameraThread.requestStop();
    }

    /**
     * Aborts video recording if previewType is set to video
     */
    public void stopVideoIfRecording() {
        // In photo mode this does nothing, so a recorder left from an earlier video session is
        // handled by resume and destroy instead.
        if (previewType.isVideo()) {
            videoUi.abortRecording();
        }
    }

    /**
     * The order matters. Gestures come before views (fling listener), views before listeners and
     * the recording panel (which reads the shared buttons), and the settings dialog before
     * loadSettings. Frames are reset before the focus handler is attached.
     */
    public void create() {
        Log.i(TAG, "Create");
        initGestures();
        bindViews();
        bindListeners();
        registerScreenReceiver();
        videoUi.initRecording();
        loadSettings();
        CameraUtils.initialize(activity);
        cameraController.resetFrames();
        cameraController.attachFocusHandler(focusHandler);
    }

    /**
     * Quitting the camera thread discards any camera messages not yet handled. The receiver,
     * sound, controller, touch and surface callbacks are then released, and any recording is
     * discarded.
     */
    public void destroy() {
        Log.i(TAG, "Destroy");
        cameraThread.quit();
        activity.unregisterReceiver(screenReceiver);
        soundPlayer.release();
        cameraController.release();
        cameraTopView.setOnTouchListener(null);
        cameraView.getHolder().removeCallback(this);
        videoUi.discardRecording();
    }

    /**
     * In video mode keys are never consumed. Keys other than camera, enter and volume fall
     * through. For those four, the key falls through when clickThrottler.tryAcquire(400 ms)
     * returns true; only when it returns false is a capture requested and the key consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (previewType.isVideo()) {
            return false;
        }
        if (keyCode != KeyEvent.KEYCODE_CAMERA && keyCode != KeyEvent.KEYCODE_ENTER
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                || clickThrottler.tryAcquire(400L, TimeUnit.MILLISECONDS, null)) {
            return false;
        }
        onCaptureRequest();
        return true;
    }

    /**
     * && binds tighter than ||. Volume and camera key-ups are always consumed, and Back is
     * consumed only while a transition is held.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_BACK && isTransitioning();
    }

    public void refreshStickerPanel() {
        if (currentPanel instanceof FunStickerPanel) {
            ((FunStickerPanel) currentPanel).refresh();
        }
    }

    /**
     * The stop is queued first, and the flags are cleared so any open still queued finds them
     * false and does nothing. The countdown, preview, frames and processing are then stopped, and
     * a video recording is aborted.
     */
    public void pause() {
        Log.i(TAG, "Pause");
        locationHelper.setEnabled(false);
        Globals.getInstance().getActivityMonitor().onActivityPaused(activity);
        cameraThread.requestStop();
        screenOn.set(false);
        resumed.set(false);
        surfaceReady.set(false);
        zoomView.setCamera(null);
        countdown.cancelCountdown();
        setPreviewVisible(false);
        cameraController.resetFrames();
        cameraController.pauseProcessing();
        stopVideoIfRecording();
    }

    /**
     * A start-as-video request from the launching extras is used once (markUsed). The lock is
     * cleared and controls stay disabled until the camera setup enables them. With a ready surface
     * the camera opens now; otherwise the visibility toggle makes the view create a surface, whose
     * callback then opens it.
     */
    public void resume() {
        Log.i(TAG, "Resume");
        YCF_LiveCamEvent.setStartTime(System.currentTimeMillis());
        new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.SHOW).send();
        if (shareParams.shouldStartAsVideo()) {
            shareParams.markUsed();
            videoUi.onModeButtonClick();
        }

        setTransitioning(false);
        setControlsEnabled(false);
        setFacingButtonVisible(true);

        // A device with a single camera has nothing to switch to, so the facing button is hidden
        // again.
        if (Camera.getNumberOfCameras() == 1) {
            facingButton.setVisibility(View.INVISIBLE);
        }

        screenOn.set(true);
        resumed.set(true);

        cameraController.resumeProcessing();

        if (surfaceReady.get()) {
            setControlsEnabled(false);
            cameraThread.requestOpen();
        } else {
            setPreviewVisible(false);
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }

        if (locationRequested) {
            locationHelper.setEnabled(true);
        }

        // An idle recorder means nothing is kept for the user, so leftover temporary recordings
        // are discarded and deleted.
        if (videoUi.getStatus().isIdle()) {
            videoUi.clearRecording();
            clearVideoCache();
        }
    }

    /**
     * The focus indicator bitmaps are loaded here and freed in stop, so they are held only while
     * the screen is started.
     */
    public void start() {
        Log.i(TAG, "Start");
        focusAreaView.loadBitmaps();
    }

    public void stop() {
        Log.i(TAG, "Stop");
        focusAreaView.recycleBitmaps();
    }

    /**
     * Only a sticker panel carries saved state; other panels ignore the bundle.
     */
    public void restoreState(Bundle inState) {
        if (currentPanel instanceof FunStickerPanel) {
            ((FunStickerPanel) currentPanel).restoreState(activity, inState);
        }
    }

    public void saveState(Bundle outState) {
        if (currentPanel instanceof FunStickerPanel) {
            ((FunStickerPanel) currentPanel).saveState(outState);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        if (screenOn.get() && resumed.get() && surfaceAllowed.get()) {
            surfaceReady.set(true);
            setControlsEnabled(false);
            cameraThread.requestOpen();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        surfaceReady.set(false);
        cameraThread.requestStop();
        setPreviewVisible(false);
    }

    /**
     * Wraps the task in a future with a null result and runs it on the camera view's event queue.
     * The future completes after execute returns and fails with whatever execute throws.
     */
    ListenableFuture<Void> submitEffect(final ApplyEffectCtrl.EffectTask task) {
        final ListenableFutureTask<Void> futureTask = ListenableFutureTask.create(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, null);

        queueOnCameraThread(futureTask);
        return futureTask;
    }

    /**
     * Shows the GUID on the debug overlay, then returns the controller's future for the applied
     * template.
     */
    ListenableFuture<FunStickerTemplate> applySticker(final FunStickerTemplate template) {
        handler.obtainMessage(StatsTextHandler.MSG_GUID, template.getGuid()).sendToTarget();
        return cameraController.applySticker(template);
    }

    /**
     * true marks the surface ready and requests an open. false only blocks later surfaceCreated
     * calls; it does not close an open camera.
     */
    public void setCameraAvailable(boolean cameraAvailable) {
        surfaceAllowed.set(cameraAvailable);
        if (cameraAvailable) {
            surfaceReady.set(true);
            setControlsEnabled(false);
            cameraThread.requestOpen();
        }
    }

    private void onMeteringChanged(boolean enabled) {
    }

    /**
     * Loads the filter-store button's thumbnail and, once per process, pulses the button. The
     * button is looked up on the activity, not on rootView. The static flag is cleared when the
     * first pulse ends, so later instances skip the animation.
     */
    private static final class FilterButtonHint {
        private static boolean animationPending = true;
        private final Activity activity;
        private final ImageView button;
        private final ActivityImageLoader imageLoader;
        private final FunStickerDownloadHelper stickerDownloader;

        FilterButtonHint(Activity activity) {
            this.activity = activity;
            button = (ImageView) activity.findViewById(R.id.myFunFilterPageButton);
            imageLoader = ActivityImageLoader.create(activity);
            imageLoader.setLoadingImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_pre_loading));
            imageLoader.setCacheable(false);
            stickerDownloader = FunStickerDownloadHelper.create(NetworkManager.getInstance());

            if (animationPending) {
                // Each pulse scales the button to 1.4x over 100 ms after a 200 ms delay, then back
                // to 1.0x over 100 ms. The first pulse starts after 2.2 s.
                ObjectAnimator up = ObjectAnimator.ofPropertyValuesHolder(button,
                        PropertyValuesHolder.ofFloat("scaleX", 1.4f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.4f));
                up.setDuration(100L);
                up.setStartDelay(200L);
                up.setInterpolator(new DecelerateInterpolator());
                ObjectAnimator down = ObjectAnimator.ofPropertyValuesHolder(button,
                        PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.0f));
                down.setDuration(100L);
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setStartDelay(2200L);
                animatorSet.playSequentially(up, down);
                animatorSet.start();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    private int repeatCount;

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restarts twice with a 600 ms delay and then removes itself, so three
                        // pulses play in total: repeatCount goes 0 to 1, then 1 to 2, and at 2 the
                        // listener is removed.
                        if (repeatCount < 2) {
                            repeatCount++;
                            animatorSet.setStartDelay(600L);
                            animatorSet.start();
                        } else {
                            animatorSet.removeListener(this);
                        }
                        animationPending = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        }

        /**
         * Builds the default sticker item on the adapter's I/O executor, then on the main thread
         * paints the button yellow and starts the thumbnail download. The loader draws the
         * downloaded file only if the activity is still alive; a failure is ignored.
         */
        void loadThumbnail() {
            io.reactivex.Single.fromCallable(new Callable<FunStickerAdapter2.StickerItem>() {
                @Override
                public FunStickerAdapter2.StickerItem call() {
                    return MyFunFiltersAdapter.createDefaultItem();
                }
            })
                    .subscribeOn(FunStickerAdapter2.ioExecutor)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(SingleObservers.singleObserver(
                            new io.reactivex.functions.Consumer<FunStickerAdapter2.StickerItem>() {
                                @Override
                                public void accept(FunStickerAdapter2.StickerItem item) {
                                    button.setBackgroundColor(Globals.getColorCompat(R.color.main_style_yellow));
                                    FutureUtils.addCallback(
                                            item.loadThumbnail(stickerDownloader),
                                            LifecycleGuards.guardCompletionCallback(
                                                    LifecycleGuards.activityCondition(activity),
                                                    new AbstractFutureCallback<File>() {
                                                        @Override
                                                        public void onSuccess(File result) {
                                                            imageLoader.loadAsset(result.getAbsolutePath(), button);
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable t) {
                                                        }
                                                    })
                                    );
                                }
                            }));
        }
    }

    /**
     * Describes where a photo-only capture is written, based on the launching intent. The
     * still-image action always writes to the exporter's still-image path. A missing output extra
     * becomes Uri.EMPTY, and hasOutput tests identity with that constant.
     */
    private static final class SaveTarget {
        final boolean stillImageCapture;
        final Uri outputUri;
        final boolean hasOutput;

        SaveTarget(Intent intent) {
            Uri out = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            stillImageCapture = MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(intent.getAction());
            if (stillImageCapture) {
                out = Uri.fromFile(new File(Exporter.getStillImagePath()));
            } else if (out == null) {
                out = Uri.EMPTY;
            }
            outputUri = out;
            hasOutput = outputUri != Uri.EMPTY;
        }

        @SneakyThrows
        private static void copyToUri(File src, Uri dst) throws FileNotFoundException {
            final FileInputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                out = Globals.getInstance().getContentResolver().openOutputStream(dst);
                IO.copyAndClose(in, out, false);
            } finally {
                IO.closeAllArrayQuietly(in, out);
            }
        }

        /**
         * Handles URIs whose path starts with /external/images/media/. For example,
         * "/external/images/media/123" splits into "" and "123", and id 123 is looked up in the
         * file store. A non-numeric id throws NumberFormatException. Any other path returns null.
         */
        private static String queryMediaPath(Uri uri) {
            String mediaPath = null;
            if (uri.getPath().startsWith("/external/images/media/")) {
                String[] slices = uri.getPath().split("/external/images/media/");
                Long mediaId = null;
                if (slices.length >= 2) {
                    mediaId = Long.parseLong(slices[1]);
                }
                if (mediaId != null) {
                    mediaPath = DatabaseManager.getFileStore().getFilePathByFileId(mediaId);
                }
            }
            return mediaPath;
        }

        /**
         * Compares canonical paths so ".." segments and links are resolved. The trailing slash
         * keeps a sibling such as "/data/user/0/pkg2" from matching "/data/user/0/pkg". An
         * IOException counts as inside, so saveBitmap refuses that path.
         */
        private static boolean isInAppDataDir(String path) {
            try {
                String dataDir = new File(Globals.getInstance().getApplicationInfo().dataDir).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                return target.equals(dataDir) || target.startsWith(IO.withTrailingSlash(dataDir));
            } catch (IOException e) {
                return true;
            }
        }

        /**
         * The temporary source is deleted even when the copy throws.
         */
        private static void copyAndDelete(File src, Uri dst) throws FileNotFoundException {
            try {
                copyToUri(src, dst);
            } finally {
                //noinspection ResultOfMethodCallIgnored
                src.delete();
            }
        }

        /**
         * For a content URI, the JPEG goes to a temporary file that is then copied to the URI and
         * deleted. Otherwise the path comes from the media store id or the URI's own path, and a
         * path inside the app's data folder is refused unless this is a still-image capture.
         * Still-image results are passed to the media scanner.
         */
        void saveBitmap(Bitmap bitmap) throws FileNotFoundException {
            final boolean needCopy;
            String savePath;
            if (ContentResolver.SCHEME_CONTENT.equals(outputUri.getScheme())) {
                needCopy = true;
                savePath = ImageUtils.getTempSavePath(Globals.getInstance(), null);
            } else {
                needCopy = false;
                savePath = queryMediaPath(outputUri);
                if (TextUtils.isEmpty(savePath)) {
                    savePath = outputUri.getPath();
                    if (!stillImageCapture && savePath != null && isInAppDataDir(savePath)) {
                        throw new FileNotFoundException("Output path not writable: " + savePath);
                    }
                }
            }
            // JPEG at quality 94, written to the chosen file path.
            Bitmaps.compress(bitmap, Bitmap.CompressFormat.JPEG, 94, new FileOutputStream(savePath));
            if (needCopy) {
                copyAndDelete(new File(savePath), outputUri);
            }
            if (stillImageCapture) {
                Exporter.scanFile(savePath, new Exporter.ScanCallback());
            }
        }
    }

    /**
     * Inner class that shares the controller's fields. It wraps one RecordingCtrl, binds the video
     * buttons, and switches ViewBatch groups to match the recorder status. recordedSeconds stays
     * -1 until progress or the video controls set it.
     */
    private final class VideoRecordingPanel {
        private View focusCircle;
        private View recordButton;
        private LiveRecordingProgressView progressView;
        private View pauseButton;
        private View stopButton;
        private View modeButton;
        private View resetButton;
        private ViewBatch focusGroup;
        private ViewBatch recordButtonGroup;
        private ViewBatch modeGroup;
        private ViewBatch progressGroup;
        private ViewBatch resumeGroup;
        private ViewBatch idleGroup;
        private ViewBatch pausedGroup;
        private ViewBatch pauseOnlyGroup;
        private ViewBatch stopGroup;
        private ViewBatch stopOnlyGroup;
        private final RecordingCtrl recorder = new RecordingCtrl();
        private long recordedSeconds = -1L;

        /**
         * Analytics are sent first, with the face count and whole recorded seconds. Then the
         * recording is stopped, the recorder released, and the play page opened with the saved
         * file.
         */
        private void endRecording() {
            YCF_LiveCamEvent.setCameraMode(YCF_LiveCamEvent.CameraMode.VIDEO);
            YCF_LiveCamEvent.setWithFace(cameraController.getFaceCount());
            YCF_LiveCamEvent.setRecordTime(TimeUnit.SECONDS.toMillis(recordedSeconds));
            new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.RECORD_END).send();

            stopRecording();
            releaseRecorderResources();
            saveRecording();
        }

        /**
         * Toggles the recorder only while it runs and returns the status after the toggle, which
         * the UI update uses.
         */
        private RecordingCtrl.Status pauseIfRecording() {
            if (getStatus().isRunning()) {
                recorder.toggle();
            }
            return getStatus();
        }

        /**
         * Builds a relaunch intent from the current one, adding the sticker state and the
         * start-as-video flag. The permission flow returns to FunCamActivity on success or
         * failure, and this activity finishes at once.
         */
        private void requestRecordPermission() {
            Intent intent = new Intent(activity.getIntent());
            if (currentPanel instanceof FunStickerPanel) {
                StickerShareParams.StickerShareParamsBuilder builder = ((FunStickerPanel) currentPanel).createTemplateState();
                builder.enableStartAsVideo();
                intent.putExtras(builder.buildIntent());
            }
            RuntimePermissions.PermissionRequest req = RuntimePermissions.request(activity);
            req.setHintString(activity.getString(R.string.permission_camera_audio_fail));
            req.setMustHaveList(getRecordPermissions());
            req.setSuccessClass(FunCamActivity.class);
            req.setFailureClass(FunCamActivity.class);
            req.setSuccessIntent(intent);
            req.start();
            activity.finish();
        }

        /**
         * Discards, releases, then deletes the cache folder, so no temporary recording survives a
         * reset.
         */
        private void resetRecording() {
            recorder.discard();
            recorder.release();
            clearVideoCache();
        }

        /**
         * Stores whole seconds, so 2999 ms gives 2. The value is read only by endRecording for the
         * analytics record time.
         */
        private void updateRecordedTime(long ms) {
            final long second = TimeUnit.MILLISECONDS.toSeconds(ms);
            if (recordedSeconds == second) {
                return;
            }
            recordedSeconds = second;
        }

        /**
         * Photo layout: the shutter circle and the mode-related buttons are shown; the record
         * button and progress controls are hidden.
         */
        private void showPhotoControls() {
            focusGroup.setVisibility(View.VISIBLE);
            recordButtonGroup.setVisibility(View.INVISIBLE);
            modeGroup.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.INVISIBLE);
        }

        /**
         * Video idle layout: the record button replaces the shutter circle. The time is reset to
         * 0, and status UNKNOWN hides stop and reset and enables the mode button.
         */
        private void showVideoControls() {
            focusGroup.setVisibility(View.INVISIBLE);
            recordButtonGroup.setVisibility(View.VISIBLE);
            modeGroup.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.INVISIBLE);
            updateRecordedTime(0L);
            updateRecordingUi(RecordingCtrl.Status.UNKNOWN);
        }

        /**
         * After a stop, or when idle, the previous recording is discarded so this toggle starts a
         * new one. In other states only the toggle is applied.
         */
        private RecordingCtrl.Status startRecorder() {
            if (getStatus() == RecordingCtrl.Status.STOP || getStatus().isIdle()) {
                discardRecording();
            }
            recorder.toggle();
            return getStatus();
        }

        private RecordingCtrl.Status stopRecorder() {
            recorder.stop();
            return getStatus();
        }

        private boolean isTakePhotoOnly() {
            return isPhotoOnly();
        }

        /**
         * The mode button is disabled while recording runs, so the mode cannot change
         * mid-recording. Stop and reset are hidden before the status-specific groups are applied.
         */
        private void updateRecordingUi(RecordingCtrl.Status status) {
            modeButton.setEnabled(!status.isRunning());
            stopButton.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
            updateVideoUi(status);
        }

        /**
         * Each status shows one group and then hides an overlapping one, so the hide wins for
         * shared views. For example, STOP shows stopGroup and then hides stopOnlyGroup, leaving
         * the stop button hidden. START or RESUME shows pause and stop and then hides the idle
         * group, leaving only pause visible.
         */
        private void updateVideoUi(RecordingCtrl.Status status) {
            switch (status) {
                case STOP:
                    stopGroup.setVisibility(View.VISIBLE);
                    stopOnlyGroup.setVisibility(View.INVISIBLE);
                    break;
                case PAUSE:
                    pausedGroup.setVisibility(View.VISIBLE);
                    pauseOnlyGroup.setVisibility(View.INVISIBLE);
                    break;
                case RESUME:
                case START:
                    resumeGroup.setVisibility(View.VISIBLE);
                    idleGroup.setVisibility(View.INVISIBLE);
                    break;
                default:
                    Log.i(TAG, "[updateVideoUI] status=" + status);
                    break;
            }
        }

        /**
         * Does nothing before the first camera open. If the temporary file cannot be created, a
         * fixed name in the same folder is used. The rotation maps 0 to 90, 90 to 0, 180 to 270
         * and 270 to 180.
         */
        private void prepareRecorder() {
            if (cameraSelection != null) {
                String tmpPath;
                try {
                    videoDir.mkdirs();
                    FileUtils2.createNoMediaFile(videoDir);
                    tmpPath = File.createTempFile(".FunCam", null, videoDir).getAbsolutePath();
                } catch (Throwable ex) {
                    tmpPath = IO.withTrailingSlash(videoDir.getAbsolutePath()) + ".FunCam";
                }
                final int rotation = cameraController.getOrientation();
                LiveRecordingFilter.Builder builder = new LiveRecordingFilter.Builder();
                builder.setOutputPath(tmpPath);
                builder.setSize(cameraSelection.croppedSize.width, cameraSelection.croppedSize.height);
                builder.setBitRate(cameraSelection.videoBitRate, 64000);
                builder.setRotation(rotation % 180 == 0 ? rotation + 90 : rotation - 90);
                builder.setOrientation(rotation);
                recorder.setConfig(builder.build());
            }
        }

        /**
         * Full opacity and enabled; disablePauseButton is the reverse, with 0.3 opacity.
         */
        private void enablePauseButton() {
            pauseButton.setAlpha(1.0f);
            pauseButton.setEnabled(true);
        }

        /**
         * setPreviewType may refuse the change, so the mode is compared afterwards and nothing
         * else happens when it did not change. Leaving video resets the recording and restores the
         * photo controls; entering video shows the video controls. Each direction sends its own
         * button event.
         */
        private void switchModeInternal(PreviewType type) {
            final PreviewType lastMode = previewType;
            setPreviewType(type);
            if (previewType == lastMode) {
                return;
            }

            YCF_LiveCamEvent.setWithFace(cameraController.getFaceCount());

            if (lastMode.isVideo()) {
                resetRecording();
                showPhotoControls();
                YCF_LiveCamEvent.setCameraMode(YCF_LiveCamEvent.CameraMode.CAMERA);
                new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.CAMERA_BTN).send();
            } else {
                showVideoControls();
                YCF_LiveCamEvent.setCameraMode(YCF_LiveCamEvent.CameraMode.VIDEO);
                new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.VIDEO_BTN).send();
            }
        }

        /**
         * Views shown together in photo and idle-video layouts. Consultation mode leaves out the
         * picker and store, and photo-only mode keeps only the facing button.
         */
        private ViewBatch buildModeGroup() {
            if (consultationMode) {
                return ViewBatch.ofViews(facingButton, settingButton);
            }
            if (isTakePhotoOnly()) {
                return ViewBatch.ofViews(facingButton);
            }
            return ViewBatch.ofViews(facingButton, photoPickerButton, settingButton, filterStoreButton);
        }

        /**
         * Must run after bindRecordingViews and after the outer bindViews, because every group is
         * built from views those methods look up.
         */
        private void initViewGroups() {
            focusGroup = ViewBatch.ofViews(focusCircle);
            recordButtonGroup = ViewBatch.ofViews(recordButton);
            modeGroup = buildModeGroup();
            progressGroup = ViewBatch.ofViews(pauseButton, resetButton, stopButton);
            resumeGroup = ViewBatch.ofViews(pauseButton, stopButton);
            idleGroup = ViewBatch.ofViews(recordButton, facingButton, stopButton, photoPickerButton, settingButton,
                    filterStoreButton);
            pausedGroup = consultationMode
                    ? ViewBatch.ofViews(recordButton, facingButton, stopButton, settingButton)
                    : ViewBatch.ofViews(recordButton, facingButton, stopButton, photoPickerButton, settingButton,
                    filterStoreButton);
            pauseOnlyGroup = ViewBatch.ofViews(pauseButton);
            stopGroup = consultationMode
                    ? ViewBatch.ofViews(recordButton, facingButton, stopButton, settingButton)
                    : ViewBatch.ofViews(recordButton, facingButton, stopButton, photoPickerButton, settingButton,
                    filterStoreButton);
            stopOnlyGroup = ViewBatch.ofViews(pauseButton, stopButton);
        }

        /**
         * Progress is in microseconds with a 15 s limit. The pause button is enabled once 2 s is
         * reached. For example, 7.5 s gives a progress bar fraction of 0.5. Reaching 15 s ends the
         * recording on the main thread and takes the click throttler for 1 s.
         */
        private void setupRecordingListeners() {
            LiveRecordingFilter.ProgressListener progressListener = new LiveRecordingFilter.ProgressListener() {
                boolean reachedLimit;

                private void enableAfterMinDuration(long microsecond) {
                    if (TimeUnit.MICROSECONDS.toSeconds(microsecond) >= 2L) {
                        enablePauseButton();
                    }
                }

                private float progressFraction(long microsecond) {
                    return (float) microsecond / TimeUnit.SECONDS.toMicros(15L);
                }

                private void updateProgressBar(long microsecond) {
                    progressView.setPercentage(progressFraction(microsecond));
                }

                @Override
                public void onProgress(final long microsecond) {
                    final boolean stop = TimeUnit.MICROSECONDS.toSeconds(microsecond) >= 15L;

                    // reachedLimit stays true while progress stays at or above 15 s, so only the
                    // first such callback posts endRecording.
                    if (stop && reachedLimit) {
                        return;
                    }
                    reachedLimit = stop;
                    updateRecordedTime(TimeUnit.MICROSECONDS.toMillis(microsecond));

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            enableAfterMinDuration(microsecond);
                            updateProgressBar(microsecond);
                            // stop recording when the maximum duration is reached
                            if (stop) {
                                endRecording();
                                clickThrottler.tryAcquire(1L, TimeUnit.SECONDS, null);
                            }
                        }
                    });
                }
            };
            recorder.setProgressListener(progressListener);
            // Every recorder error is reported the same way, with a fixed prefix naming the
            // failing stage.
            recorder.setErrorListener(new LiveRecordingFilter.ErrorListener() {
                @Override
                public void onMuxerError(Exception e) {
                    reportRecordingError("cannotCreateMuxer: " + e);
                }

                @Override
                public void onAudioEncoderError(Exception e) {
                    reportRecordingError("cannotConfigureAudioEncoder: " + e);
                }

                @Override
                public void onAudioNotInitialized() {
                    reportRecordingError("audioIsNotInitialized:");
                }

                @Override
                public void onVideoEncoderError(Exception e) {
                    reportRecordingError("cannotConfigureVideoEncoder: " + e);
                }

                @Override
                public void onVideoBufferError(Exception e) {
                    reportRecordingError("cannotGetVideoOutputBuffer: " + e);
                }
            });
        }

        /**
         * Looks up the video and shutter views and attaches their clicks. The pause button ends
         * and saves the recording, throttled to one click per second. The mode button is not
         * throttled. In photo-only mode the mode button is hidden.
         */
        private void bindRecordingViews() {
            focusCircle = FunCamCtrl.this.findView(R.id.focusCircleView);
            focusCircle.setOnClickListener(clickThrottler.throttleClickDefault(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceHelper.markFunCamCaptureByClicked();
                    onCaptureRequest();
                }
            }));

            recordButton = FunCamCtrl.this.findView(R.id.videoRecBtn);
            recordButton.setOnClickListener(clickThrottler.throttleClickDefault(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecordButtonClick();
                }
            }));

            progressView = (LiveRecordingProgressView) FunCamCtrl.this.findView(R.id.recordingProgressView);

            pauseButton = FunCamCtrl.this.findView(R.id.videoRecPauseBtn);
            pauseButton.setOnClickListener(clickThrottler.throttleClick(1L, TimeUnit.SECONDS, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endRecording();
                }
            }));

            stopButton = FunCamCtrl.this.findView(R.id.videoRecStopBtn);
            stopButton.setOnClickListener(clickThrottler.throttleClickDefault(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopRecording();
                    saveRecording();
                }
            }));

            resetButton = FunCamCtrl.this.findView(R.id.videoResetButton);
            resetButton.setOnClickListener(clickThrottler.throttleClickDefault(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRecording();
                    showVideoControls();
                }
            }));

            modeButton = FunCamCtrl.this.findView(R.id.videoRecModeBtn);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onModeButtonClick();
                }
            });

            if (isTakePhotoOnly()) {
                ViewBatch.ofViews(modeButton).setVisibility(View.INVISIBLE);
                Log.i(TAG, "camera in takePhotoOnly mode set video mode button to invisible");
            }
        }

        /**
         * The mode becomes VIDEO_RECORDING after the start event is sent, so only later events
         * report it.
         */
        private void logRecordStart() {
            YCF_LiveCamEvent.setCameraMode(YCF_LiveCamEvent.CameraMode.VIDEO);
            YCF_LiveCamEvent.setWithFace(cameraController.getFaceCount());
            YCF_LiveCamEvent.setStickerGuid(cameraController.getCurrentSticker().getGuid());
            new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.RECORD_START).send();
            YCF_LiveCamEvent.setCameraMode(YCF_LiveCamEvent.CameraMode.VIDEO_RECORDING);
        }

        public void pauseRecording() {
            Log.i(TAG, "pause video recording");
            updateRecordingUi(pauseIfRecording());
        }

        /**
         * A running or paused recorder is paused, then stopped. An idle one only gets the video
         * controls back. In both cases the recording is discarded and the recorder released, so no
         * file is saved.
         */
        public void abortRecording() {
            if (!recorder.getStatus().isIdle()) {
                pauseRecording();
                stopRecording();
            } else {
                showVideoControls();
            }
            discardRecording();
            releaseRecorderResources();
        }

        public void discardRecording() {
            recorder.discard();
        }

        public void releaseRecorderResources() {
            recorder.release();
        }

        /**
         * The pause button stays disabled until progress reaches 2 s, and the bar restarts at
         * zero.
         */
        public void startRecording() {
            Log.i(TAG, "start video recording");
            updateRecordingUi(startRecorder());
            disablePauseButton();
            progressView.setPercentage(0f);
        }

        /**
         * After stopping, the idle video layout replaces the status-specific one set just before.
         */
        public void stopRecording() {
            Log.i(TAG, "stop video recording");
            updateRecordingUi(stopRecorder());
            showVideoControls();
        }

        /**
         * Video mode keeps the recorder's preview running so frames can reach it; photo mode stops
         * it.
         */
        public void applyAudioState() {
            if (previewType.isVideo()) {
                recorder.startVideoPreview();
            } else {
                recorder.stopVideoPreview();
            }
        }

        public void disablePauseButton() {
            pauseButton.setAlpha(0.3f);
            pauseButton.setEnabled(false);
        }

        /**
         * Attached to every preview frame in startCamera.
         */
        public GPUImageRenderer.FrameSink<? super GPUImageRenderer.Frame> getRecordingSink() {
            return recorder.getRecordingSink();
        }

        public RecordingCtrl.Status getStatus() {
            return recorder.getStatus();
        }

        /**
         * Returns a new batch on each call; setControlsEnabled uses it to change clickability
         * together with the main buttons.
         */
        public ViewBatch getControls() {
            return ViewBatch.ofViews(recordButton, pauseButton, stopButton, modeButton, resetButton);
        }

        public LiveRecordingFilter getRecordingFilter() {
            return recorder.getFilter();
        }

        /**
         * Reads the path, duration, start time and size from the recorder and opens the play page
         * with them; the sticker panel's tap hint is then hidden.
         */
        public void saveRecording() {
            YCF_SavingpageEvent.setStickerGuid(cameraController.getCurrentSticker().getGuid());
            Exporter.VideoSaveInfo.Builder builder = new Exporter.VideoSaveInfo.Builder();
            builder.setPath(recorder.getFilePath());
            builder.setDuration(recorder.getDuration());
            builder.setTimestamp(recorder.getStartTime());
            builder.setSize(recorder.getFileSize());
            final Exporter.VideoSaveInfo info = builder.build();
            final Intent playIntent = new Intent(activity, FunPlayActivity.class)
                    .putExtra("INTENT_VIDEO_SAVE_INFO", info);
            activity.startActivity(playIntent);
            notifyPanelDone();
        }

        /**
         * The recorder listeners are set first, then views bound, then groups built from those
         * views, and the screen starts in the photo layout.
         */
        public void initRecording() {
            setupRecordingListeners();
            bindRecordingViews();
            initViewGroups();
            showPhotoControls();
        }

        public boolean isRecording() {
            return recorder.isBusy();
        }

        /**
         * Toggles between photo and video. Entering video without all record permissions starts
         * the permission flow and finishes this activity. The video save folder must already exist
         * or be created (mkdirs returning false is fine when it is a directory); otherwise the
         * click is ignored.
         */
        void onModeButtonClick() {
            final PreviewType nextPreviewType = previewType.next();
            Log.i(TAG, "onCameraModeButtonClicked nextPreviewType=" + nextPreviewType);

            if (nextPreviewType.isVideo() && !hasRecordPermission()) {
                Log.i(TAG, "onCameraModeButtonClicked request video permission, and return");
                requestRecordPermission();
                return;
            }

            // video mode needs the save folder for recording
            final File rootVideoFolder = new File(Exporter.getVideoFolderPath());
            if (!rootVideoFolder.mkdirs() && !rootVideoFolder.isDirectory()) {
                Log.i(TAG, "onCameraModeButtonClicked return since create save folder failed");
                return;
            }

            switchModeInternal(nextPreviewType);
            modeButton.setActivated(previewType.isVideo());
        }

        public void onPreviewFrame() {
            recorder.onFrame();
        }

        public void clearRecording() {
            recorder.discard();
        }

        /**
         * The recorder is configured from the current selection before it starts, so each
         * recording uses the latest crop size and bit rate.
         */
        void onRecordButtonClick() {
            logRecordStart();
            prepareRecorder();
            startRecording();
        }
    }

    /**
     * Runs every camera open, reopen, stop, facing switch and preview start one at a time, in the
     * order requested. The callback holds the controller weakly, so messages that arrive after the
     * controller is collected are ignored.
     */
    private static final class CameraHandlerThread extends HandlerThread {
        private static final int MSG_START_PREVIEW = 0;
        private static final int MSG_OPEN_CAMERA = 1;
        private static final int MSG_REOPEN_CAMERA = 2;
        private static final int MSG_STOP_CAMERA = 3;
        private static final int MSG_SWITCH_FACING = 4;

        private final Handler cameraHandler;

        CameraHandlerThread(FunCamCtrl ctrl) {
            super("CameraHandlerThread");
            // The thread is started before getLooper, which waits until the looper exists, so the
            // handler can be built right away.
            start();
            cameraHandler = new Handler(getLooper(), new CameraMessageCallback(ctrl));
        }

        void requestSwitchFacing() {
            cameraHandler.sendEmptyMessage(MSG_SWITCH_FACING);
        }

        void requestReopen() {
            cameraHandler.sendEmptyMessage(MSG_REOPEN_CAMERA);
        }

        void requestOpen() {
            cameraHandler.sendEmptyMessage(MSG_OPEN_CAMERA);
        }

        void requestStartPreview() {
            cameraHandler.sendEmptyMessage(MSG_START_PREVIEW);
        }

        void requestStop() {
            cameraHandler.sendEmptyMessage(MSG_STOP_CAMERA);
        }

        private static final class CameraMessageCallback implements Handler.Callback {
            private final Reference<FunCamCtrl> ctrlRef;

            CameraMessageCallback(FunCamCtrl ctrl) {
                ctrlRef = new WeakReference<>(ctrl);
            }

            private static void switchFacing(FunCamCtrl c) {
                c.switchCameraFacing();
            }

            private static void reopen(FunCamCtrl c) {
                c.reopenCamera();
            }

            /**
             * The lock is cleared on the main handler, after any UI work that startCamera posted
             * earlier.
             */
            private static void clearTransitioning(Handler handler) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setTransitioning(false);
                    }
                });
            }

            /**
             * The lock is released after every open attempt, whether the camera opened or not.
             */
            private static void open(FunCamCtrl c) {
                c.startCamera();
                clearTransitioning(c.handler);
            }

            /**
             * If the camera was stopped before this message ran, the field is null. The
             * NullPointerException is caught and stopCamera then does nothing. Any other start
             * failure closes the camera.
             */
            private static void startPreviewSafely(FunCamCtrl c) {
                try {
                    c.camera.startPreview();
                } catch (Exception e) {
                    try {
                        c.stopCamera();
                    } catch (Exception ignored) {
                    }
                }
            }

            private static void stop(FunCamCtrl c) {
                c.stopCamera();
            }

            @Override
            public boolean handleMessage(Message msg) {
                final FunCamCtrl ctrl = ctrlRef.get();
                if (ctrl == null) {
                    return false;
                }
                switch (msg.what) {
                    case MSG_START_PREVIEW:
                        startPreviewSafely(ctrl);
                        break;
                    case MSG_OPEN_CAMERA:
                        open(ctrl);
                        break;
                    case MSG_REOPEN_CAMERA:
                        reopen(ctrl);
                        break;
                    case MSG_STOP_CAMERA:
                        stop(ctrl);
                        break;
                    case MSG_SWITCH_FACING:
                        switchFacing(ctrl);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }
    }

    /**
     * Main-looper callback that writes label and value pairs into the debug overlay; msg.obj is
     * appended with string concatenation. An unknown message code returns false.
     */
    private static class StatsTextHandler implements Handler.Callback {
        private static final int MSG_FPS = 1;
        private static final int MSG_PREVIEW_SIZE = 2;
        private static final int MSG_ESTIMATED_FPS = 3;
        private static final int MSG_BIT_RATE = 4;
        private static final int MSG_CPU_BENCHMARK = 5;
        private static final int MSG_GPU_BENCHMARK = 6;
        private static final int MSG_CROPPED_SIZE = 7;
        private static final int MSG_GUID = 8;
        private static final int MSG_FACE_INDICES = 9;

        private final TextView cameraFpsText;
        private final TextView previewSizeText;
        private final TextView estimatedFpsText;
        private final TextView bitRateText;
        private final TextView cpuBenchmarkText;
        private final TextView gpuBenchmarkText;
        private final TextView croppedSizeText;
        private final TextView stickerGuidText;
        private final TextView faceIndicesText;

        StatsTextHandler(FunCamCtrl ctrl) {
            cameraFpsText = (TextView) ctrl.findView(R.id.cameraFpsTextView);
            previewSizeText = (TextView) ctrl.findView(R.id.previewSizeTextView);
            estimatedFpsText = (TextView) ctrl.findView(R.id.estimatedFpsTextView);
            bitRateText = (TextView) ctrl.findView(R.id.videoBitRateTextView);
            cpuBenchmarkText = (TextView) ctrl.findView(R.id.cpuBenchmarkTextView);
            gpuBenchmarkText = (TextView) ctrl.findView(R.id.gpuBenchmarkTextView);
            croppedSizeText = (TextView) ctrl.findView(R.id.croppedSizeTextView);
            stickerGuidText = (TextView) ctrl.findView(R.id.funStickerGuidTextView);
            faceIndicesText = (TextView) ctrl.findView(R.id.faceIndicesTextView);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FPS:
                    cameraFpsText.setText("FPS : " + msg.obj);
                    break;
                case MSG_PREVIEW_SIZE:
                    previewSizeText.setText("Preview Size : " + msg.obj);
                    break;
                case MSG_ESTIMATED_FPS:
                    estimatedFpsText.setText("Estimated FPS : " + msg.obj);
                    break;
                case MSG_BIT_RATE:
                    bitRateText.setText("Video Bit Rate : " + msg.obj);
                    break;
                case MSG_CPU_BENCHMARK:
                    cpuBenchmarkText.setText("CPU Benchmark : " + msg.obj);
                    break;
                case MSG_GPU_BENCHMARK:
                    gpuBenchmarkText.setText("GPU Benchmark : " + msg.obj);
                    break;
                case MSG_CROPPED_SIZE:
                    croppedSizeText.setText("Cropped Size : " + msg.obj);
                    break;
                case MSG_GUID:
                    stickerGuidText.setText("Fun Sticker GUID : " + msg.obj);
                    break;
                case MSG_FACE_INDICES:
                    faceIndicesText.setText("Face Indices : " + msg.obj);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Each mode carries the hint shown when it is selected; next toggles between the two modes.
     */
    enum PreviewType {
        PHOTO(R.string.camera_hint_photo_mode),
        VIDEO(R.string.camera_hint_video_mode);

        final int hintResId;

        PreviewType(int hintResId) {
            this.hintResId = hintResId;
        }

        public PreviewType next() {
            return (this == PHOTO) ? VIDEO : PHOTO;
        }

        public boolean isPhoto() {
            return this == PHOTO;
        }

        public boolean isVideo() {
            return this == VIDEO;
        }
    }

    /**
     * The handler belongs to the thread that builds the timer, which is the main thread via
     * create. While remaining is above 0, each tick shows that image, plays a beep and reschedules
     * itself one second later. At 0 it clears the image and either autofocuses (delayed) or
     * captures.
     */
    private final class CountdownTimer {
        private final int[] countdownImages = {0};
        private final Handler handler;
        private final Runnable tickRunnable;
        private final Runnable resetRunnable;
        private int remaining;
        private boolean delayed;

        public CountdownTimer() {
            handler = new Handler();
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    if (remaining > 0) {
                        countdownImage.setImageResource(countdownImages[remaining]);
                        handler.postDelayed(this, 1000L);
                        soundPlayer.play(2);
                        remaining--;
                    } else {
                        countdownImage.setImageResource(0);
                        if (delayed) {
                            delayed = false;
                            try {
                                // A failing autoFocus call is turned into a failed focus callback,
                                // so the focus handler still decides what happens next.
                                camera.autoFocus(focusHandler);
                            } catch (Exception ex) {
                                focusHandler.onAutoFocus(false, camera);
                            }
                        } else {
                            capture();
                        }
                    }
                }
            };
            resetRunnable = new Runnable() {
                @Override
                public void run() {
                    setControlsEnabled(true);
                    setTransitioning(false);
                }
            };
        }

        /**
         * Cancels pending ticks and runs the first tick now with remaining set to 0, so it goes
         * straight to the zero branch.
         */
        public void startCountdown() {
            cancelCountdown();
            remaining = 0;
            tickRunnable.run();
        }

        /**
         * Also removes the pending reset and clears the countdown image, so a cancelled countdown
         * leaves nothing on screen.
         */
        public void cancelCountdown() {
            handler.removeCallbacks(tickRunnable);
            handler.removeCallbacks(resetRunnable);
            countdownImage.setImageResource(0);
        }

        public void setDelayed(boolean value) {
            this.delayed = value;
        }

        /**
         * Plays sound 0, then runs capturePhoto off the main thread on the shared single-thread
         * executor, so captures run one after another.
         */
        public void capture() {
            soundPlayer.play(0);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    capturePhoto();
                    return null;
                }
            }.executeOnExecutor(SingleThreadExecutor.executor);
        }
    }

    /**
     * Called when the camera cannot be opened or a capture to an output target has finished.
     */
    public interface CameraCloseListener {
        void onClose();
    }
}
