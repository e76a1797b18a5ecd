/*
 * Runs queued image-editing tasks (the DianaTask values) against a native session bound to the
 * current image. It keeps an unedited buffer, an edited output buffer and an optional blend
 * buffer, and stores the chosen one back to the view engine. applyEffect and applyRedEye build a
 * pending runnable and load the edit buffer first if none exists, then post the runnable to the
 * main thread. There enqueueTask starts an ApplyTask on a one-thread executor or queues it; each
 * finished task updates shared state in finishApply and starts the next through runNextTask. Face
 * landmarks are copied from the viewer into a lock-guarded list and written back, and
 * StatusManager listener calls replay the last effect. setView and then reset must run before any
 * effect, since reset creates the queue and binds the image.
 */
package com.renvivel.ycf.kernelctrl;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torletro.youcammakeup.jniproxy.FaceLandmarks;
import com.torletro.youperfect.jniproxy.BlushParams;
import com.torletro.youperfect.jniproxy.DianaProxy;
import com.torletro.youperfect.jniproxy.EyeBagParams;
import com.torletro.youperfect.jniproxy.EyeEnlargeParams;
import com.torletro.youperfect.jniproxy.FaceEffectParams;
import com.torletro.youperfect.jniproxy.FaceThinParams;
import com.torletro.youperfect.jniproxy.NativeBuffer;
import com.torletro.youperfect.jniproxy.RedEyeParams;
import com.torletro.youperfect.jniproxy.SkinToneParams;
import com.google.common.base.Joiner;
import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.DatabaseHelper.ImageRecordChecker;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.SessionState;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.EditBufferCallback;
import com.renvivel.ycf.kernelctrl.viewengine.EditBufferResult;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.venus.VenusHelper.FaceRegion;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFacePanelParams;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single shared instance that is also registered with StatusManager as an apply-pending and
 * face-point listener; both listener paths end in applyPendingEffect. Several fields are read on
 * the executor thread and written on the main thread, and only the face landmark list is guarded
 * by lock.
 */
public class DianaHelper implements StatusManager.ApplyPendingListener, StatusManager.FacePointListener {
    public final String applyFailMessage = "Apply Fail";
    public final String applyCancelMessage = "Apply Cancel";
    public final String nullWrapperMessage = "Null Wrapper";

    public static UUID instanceId = UUID.randomUUID();
    /**
     * Handler on the main looper; runnables posted through it run on the main thread, where
     * AsyncTask requires executeOnExecutor to be called.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Native session built with the model folder path when the singleton is created; SET_IMAGE and
     * RELEASE_IMAGE tasks bind and unbind images on it by id narrowed to int.
     */
    private DianaProxy imageSession = new DianaProxy(Globals.getInstance().getModelFolderPath());
    protected NativeBuffer primaryBuffer;
    protected NativeBuffer secondaryBuffer;
    /**
     * originalBuffer holds the unedited edit buffer, outputBuffer starts as a copy of the same
     * source and is what a successful effect task stores, and blendBuffer is a further copy built
     * by the skin tone paths; getActiveOutputBuffer picks among them.
     */
    protected RenderResult originalBuffer = null;
    protected RenderResult outputBuffer = null;
    protected RenderResult blendBuffer = null;

    /**
     * Set by setRgb and dropped whenever releaseNativeBuffers runs; rgbAdjust is kept separately
     * and survives those releases.
     */
    protected Rgb rgb = null;
    private RgbAdjust rgbAdjust = null;

    protected FaceRegion faceInfo;
    /**
     * One FaceLandmarks per face in the viewer's face list, in the same order, so the viewer's
     * faceIndex selects the entry; rebuilt by syncFaceParams and set to null by detachListeners.
     */
    protected List<FaceLandmarks> faceParamsList = null;
    protected View viewer = null;

    /**
     * Task last handed to the executor, or null; reset cancels it.
     */
    private ApplyTask runningTask = null;
    /**
     * Runnable that enqueues the latest applyEffect or applyRedEye request; it stays set after
     * posting, so a later post repeats the same request until another call replaces it or reset or
     * release clear it.
     */
    private Runnable pendingTask = null;
    /**
     * Chooses what getActiveOutputBuffer returns: true gives the blend or output buffer, false the
     * original. applyEffect and applyRedEye set it, and runNextTask overwrites it with each
     * finished task's success.
     */
    private Boolean blending = false;
    /**
     * True from the start of doInBackground until finishApply or onCancelled; while it is true,
     * enqueueTask queues a new task instead of starting it.
     */
    private Boolean applying = false;

    /**
     * Tasks waiting behind runningTask, oldest first. Null until reset creates it and set back to
     * null when a RELEASE_IMAGE task with id -1 finishes, after which enqueueTask refuses work.
     */
    private List<ApplyTask> taskQueue = null;
    /**
     * One worker thread, so tasks handed over close together still run one after another.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * True after a SET_IMAGE task succeeds and false again once any RELEASE_IMAGE task finishes;
     * effect tasks throw while it is false.
     */
    private AtomicBoolean imageSet = new AtomicBoolean(false);
    private Object lock = new Object();
    /**
     * Set by applyPendingEffect; the next effect task then rebuilds outputBuffer from
     * originalBuffer and clears the flag, so the replayed effect starts from the unedited image.
     */
    private AtomicBoolean redEyePending = new AtomicBoolean(false);

    /**
     * Task kind and strength recorded by the last background run that reached the end of its try
     * block; applyPendingEffect repeats that effect. A run that returns early on missing buffers
     * or throws records nothing.
     */
    private DianaTask lastTask = null;
    private Float lastStrength = null;

    /**
     * Image the native session is bound to, or -1 when none; reset sets it from StatusManager and
     * a successful SET_IMAGE confirms it.
     */
    protected long imageId = -1;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final DianaHelper instance = new DianaHelper();
    }

    public static DianaHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void setView(View view) {
        viewer = view;
    }

    /**
     * Frees the three RenderResult buffers and nulls the fields, so initBuffers will accept a new
     * source afterwards; each field is checked first, so repeated calls do nothing more.
     */
    public void releaseBuffers() {
        if (originalBuffer != null) {
            originalBuffer.release();
            originalBuffer = null;
        }
        if (outputBuffer != null) {
            outputBuffer.release();
            outputBuffer = null;
        }
        if (blendBuffer != null) {
            blendBuffer.release();
            blendBuffer = null;
        }
    }

    /**
     * Frees each native buffer that exists and notifies Globals for that one; rgb is dropped even
     * when neither buffer existed.
     */
    private void releaseNativeBuffers() {
        if (primaryBuffer != null) {
            primaryBuffer.release();
            primaryBuffer = null;
            Globals.getInstance().onPrimaryBufferReleased();
        }

        if (secondaryBuffer != null) {
            secondaryBuffer.release();
            secondaryBuffer = null;
            Globals.getInstance().onSecondaryBufferReleased();
        }
        rgb = null;
    }

    /**
     * Rebinds the helper to StatusManager's current image. It cancels the running task, drops
     * pending work and buffers, and queues a release of the previous image if one was set. It then
     * queues SET_IMAGE for the new id and rebuilds the landmarks.
     */
    public void reset() {
        if (runningTask != null) {
            // A cancelled AsyncTask gets onCancelled on the main thread instead of onPostExecute,
            // which reports onCancel to the task's callback and advances the queue.
            runningTask.cancel(true);
            runningTask = null;
        }
        pendingTask = null;
        blending = false;

        releaseBuffers();
        releaseNativeBuffers();

        if (imageSet.get()) {
            // Queued before imageId is overwritten below, so the release targets the previously
            // bound image.
            enqueueTask(DianaTask.RELEASE_IMAGE, null, null, imageId);
        }

        imageId = StatusManager.getInstance().getCurrentImageId();

        // Prepare the task queue.
        if (taskQueue == null) {
            // Created only when missing, so tasks still waiting in an existing queue stay ahead of
            // the SET_IMAGE added next.
            taskQueue = new ArrayList<ApplyTask>();
        }

        // Whether it starts at once or waits in the queue, the single-thread executor keeps it
        // behind the release queued above.
        enqueueTask(DianaTask.SET_IMAGE, null, null, StatusManager.getInstance().getCurrentImageId());

        // Needs viewer already set to an ImageViewer through setView, since it is cast and
        // dereferenced without a null check.
        syncFaceParams();

        lastTask = null;
        lastStrength = null;
        redEyePending.set(false);
    }

    public void syncFaceParams () {
        synchronized (lock) {
            if (faceParamsList != null) {
                faceParamsList.clear();
                faceParamsList = null;
            }
            faceParamsList = new ArrayList<FaceLandmarks>();
            List<FaceRegion> faces = null;
            if (((ImageViewer) viewer).imageInfo != null) {
                faces = ((ImageViewer) viewer).imageInfo.faceList;
            }
            if ((faces != null) && (faces.size() > 0)) {
                // The return exits the whole method, so the list stays empty and the listener
                // registration at the end is skipped as well.
                if (((ImageViewer) viewer).imageInfo.faceIndex == -1) {
                    Log.e("BC_LOG", Joiner.on("").useForNull("null")
                            .join(Arrays.asList("[Diana]", "No current face index.")));
                    return;
                }
                for (int i = 0; i < faces.size(); i++) {
                    FaceRegion faceResult = faces.get(i);
                    // Added before the null check so positions match the face list even when a
                    // face has no params. Example: faces [A, null, C] give three entries, the
                    // middle one default-constructed.
                    faceParamsList.add(new FaceLandmarks());
                    if ((faceResult == null) || (faceResult.params == null)) {
                        continue;
                    }
                    faceParamsList.get(i).setValue1(faceResult.params.getValue1());
                    faceParamsList.get(i).setValue2(faceResult.params.getValue2());
                    faceParamsList.get(i).setValue3(faceResult.params.getValue3());
                    faceParamsList.get(i).setValue4(faceResult.params.getValue4());
                    faceParamsList.get(i).setValue5(faceResult.params.getValue5());
                    faceParamsList.get(i).setValue6(faceResult.params.getValue6());
                    faceParamsList.get(i).setValue7(faceResult.params.getValue7());
                    faceParamsList.get(i).setValue8(faceResult.params.getValue8());
                    faceParamsList.get(i).setValue9(faceResult.params.getValue9());
                    faceParamsList.get(i).setValue10(faceResult.params.getValue10());
                    faceParamsList.get(i).setValue11(faceResult.params.getValue11());
                }
            }
        }
        StatusManager.getInstance().addApplyPendingListener(this);
        StatusManager.getInstance().addFacePointListener(this);
    }

    /**
     * Undoes syncFaceParams: listeners are removed first and the list is then dropped under lock,
     * so a face-point call arriving later finds it null and only logs.
     */
    public void detachListeners () {
        StatusManager.getInstance().removeApplyPendingListener(this);
        StatusManager.getInstance().removeFacePointListener(this);
        synchronized (lock) {
            if (faceParamsList != null) {
                faceParamsList.clear();
                faceParamsList = null;
            }
        }
    }

    /**
     * Ends the session by queuing RELEASE_IMAGE with id -1; when it finishes, finishApply frees
     * all buffers, resets imageId to -1 and nulls the queue, so reset must run before the helper
     * is used again.
     */
    public void release() {
        detachListeners();
        pendingTask =  null;
        // With the queue already null this only logs, because no callback is passed.
        enqueueTask(DianaTask.RELEASE_IMAGE, null, null, -1);
        lastTask = null;
        lastStrength = null;
        redEyePending.set(false);
    }

    /**
     * Reloads the viewer's current view with forceUpdate and its cached and background buffers
     * without it, so a stored result reaches the screen; viewer must be a PanZoomViewer when set.
     */
    public void applyBufferOptions () {
        if (viewer != null) {
            ImageLoader.BufferLoadOptions option = new ImageLoader.BufferLoadOptions();
            option.forceUpdate = true;
            ((PanZoomViewer) viewer).loadBuffer(ImageLoader.BufferName.curView, option);
            ImageLoader.BufferLoadOptions option2 = new ImageLoader.BufferLoadOptions();
            option2.forceUpdate = false;
            ((PanZoomViewer) viewer).loadBuffer(ImageLoader.BufferName.cachedImage, option2);
            ((PanZoomViewer) viewer).loadBuffer(ImageLoader.BufferName.fastBg, option2);
        }
    }

    public interface TaskCallback {
        void onSuccess();
        void onFailure();
        void onCancel();
    }

    public enum DianaTask {
        RED_EYE, EYE_ENLARGE, EYE_BAG_REMOVAL, FACE_THIN, BLUSH, SET_IMAGE, RELEASE_IMAGE, SKIN_TONE, SKIN_TONE_BLEND
    }

    /**
     * Parameter bundle handed to onFaceEffectReady; each field is copied from the finishing task
     * and may be null.
     */
    public class EffectParams {
        public FaceEffectParams faceEffect = null;
        public FaceEffectParams faceEffectAlt = null;
        public RedEyeParams redEye = null;
        public RedEyeParams redEyeAlt = null;
        public EyeEnlargeParams eyeEnlarge = null;
        public EyeEnlargeParams eyeEnlargeAlt = null;
        public BlushParams blush = null;
        public FaceThinParams faceThin = null;
        public FaceThinParams faceThinAlt = null;
        public EyeBagParams eyeBag = null;
        public SkinToneParams skinTone = null;
    }

    /**
     * Colour triple in which a null channel or one outside 0 to 255 is replaced by 0, not clamped
     * to the nearest bound.
     */
    public static class Rgb {
        private Integer red;
        private Integer green;
        private Integer blue;

        public Rgb(Integer red, Integer green, Integer blue) {
            // Example: new Rgb(300, -5, 128) gives red 0, green 0, blue 128, since 300 fails the
            // below-256 test and -5 fails the above -1 test.
            if ((red == null) || (red <= -1) || (red >= 256)) {
                this.red = 0;
            } else {
                this.red = red;
            }
            if ((green == null) || (green <= -1) || (green >= 256)) {
                this.green = 0;
            } else {
                this.green = green;
            }
            if ((blue == null) || (blue <= -1) || (blue >= 256)) {
                this.blue = 0;
            } else {
                this.blue = blue;
            }
        }

        public Integer getRed() {
            return red;
        }

        public Integer getGreen() {
            return green;
        }

        public Integer getBlue() {
            return blue;
        }
    }

    /**
     * Same channel rules as Rgb; setRgbAdjust keeps it in rgbAdjust, apart from rgb, so
     * releaseNativeBuffers leaves it in place.
     */
    public static class RgbAdjust extends Rgb {
        public RgbAdjust(Integer red, Integer green, Integer blue) {
            super(red, green, blue);
        }
    }

    /**
     * Takes the first entry, so queued tasks run in the order they were queued. The finished task's
     * outcome becomes the blending flag that getActiveOutputBuffer reads.
     */
    public void runNextTask(Boolean success, String errorMessage) {
        // Also reached with false after cancels and edit-buffer failures, which switches
        // getActiveOutputBuffer back to the original buffer.
        blending = success;
        if ((taskQueue != null) && (taskQueue.size() > 0)) {
            int firstIndex = 0;
            runningTask = taskQueue.get(firstIndex);
            // Started before removal; that task's own completion calls back here, so the queue
            // drains one task per completion.
            runningTask.executeOnExecutor(executor);
            taskQueue.remove(firstIndex);
        }
    }

    public void setRgb(Integer red, Integer green, Integer blue) {
        rgb = new Rgb(red, green, blue);
    }

    public void setRgbAdjust(Integer red, Integer green, Integer blue) {
        rgbAdjust = new RgbAdjust(red, green, blue);
    }

    public RgbAdjust getRgbAdjust() {
        return rgbAdjust;
    }

    /**
     * Returns the landmarks of the viewer's selected face, or null without a viewer or image info.
     * Throws when faceIndex is -1, and an index past the list end throws from get; the only caller
     * holds lock.
     */
    protected FaceLandmarks getCurrentFaceParams() {
        FaceLandmarks currentParams = null;
        if ((viewer != null) && (((ImageViewer) viewer).imageInfo != null)) {
            int index = ((ImageViewer) viewer).imageInfo.faceIndex;
            if (index == -1) {
                Log.e("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("[Diana]", "No current face index.")));
                throw new RuntimeException("Unexpected situation: current index is null");
            }
            currentParams = faceParamsList.get(index);
        }
        return currentParams;
    }

    /**
     * One queued operation: doInBackground runs on the executor thread and checks or changes the
     * native session, and finishApply runs on the main thread to store buffers, update shared
     * state and chain to the next task.
     */
    private class ApplyTask extends AsyncTask<Void, Void, Boolean> {
        private DianaTask task;
        private String message = "";   // exception message
        private TaskCallback callback = null;
        /**
         * Caller's strength; null for red-eye requests and for the SET_IMAGE and RELEASE_IMAGE
         * tasks queued in this class.
         */
        private Float strength = (float)0;
        /**
         * Target id for SET_IMAGE and RELEASE_IMAGE; effect tasks carry -1. For RELEASE_IMAGE, -1
         * selects the helper's id and a full teardown in finishApply.
         */
        private long imageId = -1;

        private FaceEffectParams faceEffect = null;
        private FaceEffectParams faceEffectAlt = null;
        private RedEyeParams redEye = null;
        private RedEyeParams redEyeAlt = null;
        private EyeEnlargeParams eyeEnlarge = null;
        private EyeEnlargeParams eyeEnlargeAlt = null;
        private BlushParams blush = null;
        private FaceThinParams faceThin = null;
        private FaceThinParams faceThinAlt = null;
        private EyeBagParams eyeBag = null;
        private SkinToneParams skinTone = null;

        private final Float maxStrength = (float)100.0;

        public ApplyTask(DianaTask task, TaskCallback taskCallback, Float taskStrength, long taskImageId) {
            this.task = task;
            callback = taskCallback;
            strength = taskStrength;
            imageId = taskImageId;
        }

        public DianaTask getTask() {
            return task;
        }

        @Override
        protected Boolean doInBackground(Void ... voids) {
            applying = true;
            Boolean result = false;
            try {
                // Checks the helper's id for every task kind, so a RELEASE_IMAGE fails here when
                // that record is gone, yet finishApply still does its teardown.
                if (!ImageRecordChecker.exists(DianaHelper.this.imageId)) {
                    Log.e("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("[Diana]", "Invalid image ID.")));
                    throw new RuntimeException("Unexpected situation: Invalid Image ID");
                }
                if ((task == DianaTask.RED_EYE) || (task == DianaTask.EYE_ENLARGE) ||
                    (task == DianaTask.EYE_BAG_REMOVAL) || (task == DianaTask.FACE_THIN) ||
                    (task == DianaTask.BLUSH) || (task == DianaTask.SKIN_TONE)) {
                    // Effect tasks need both edit buffers and a viewer; without them the task
                    // fails with nullWrapperMessage and leaves lastTask unchanged.
                    if ((originalBuffer == null) || (outputBuffer == null) || (viewer == null)) {
                        message = nullWrapperMessage;
                        return result;
                    }
                    if (!imageSet.get()) {
                        Log.e("BC_LOG", Joiner.on("").useForNull("null")
                        	.join(Arrays.asList("[Diana]", "apply effect: No image be set")));
                        throw new RuntimeException("Unexpected situation: No image be set");
                    }

                    // Consumes the flag set by applyPendingEffect: outputBuffer is replaced by a
                    // new copy of the original before the effect is replayed.
                    if ((redEyePending.get() == true) && (originalBuffer != null)) {
                        if (outputBuffer != null) {
                            outputBuffer.release();
                            outputBuffer = null;
                        }
                        outputBuffer = new RenderResult();
                        outputBuffer.tag = "Diana_Red_Eye_Removal_Out";
                        outputBuffer.copyFrom(originalBuffer);
                        redEyePending.set(false);
                    }

                    if ((faceParamsList != null) && (faceParamsList.size() > 0)) {
                        synchronized (lock) {
                            // Throws when no face is selected, which fails the task.
                            if (getCurrentFaceParams() != null) {
                            }
                        }
                    }

                } else if (task == DianaTask.SET_IMAGE) {
                    // SET_IMAGE also checks its own id, which can differ from the helper's id
                    // checked above.
                    if (!ImageRecordChecker.exists(imageId)) {
                        Log.e("BC_LOG", Joiner.on("").useForNull("null")
                                .join(Arrays.asList("[Diana]", "Invalid image ID.")));
                        throw new RuntimeException("Unexpected situation: Invalid Image ID");
                    }
                    // A false native result is turned into an exception so it reaches the catch
                    // and the task fails.
                    result = imageSession.setImage((int) imageId);
                    if (!result) {
                        Log.e("BC_LOG", Joiner.on("").useForNull("null")
                            .join(Arrays.asList("[Diana]", "Set image fail.")));
                        throw new RuntimeException("Unexpected situation: set image fail");
                    }
                } else if (task == DianaTask.RELEASE_IMAGE) {
                    // Releases by the task's id, or by the helper's current id when the task's id
                    // is -1.
                    result = imageSession.releaseImage((int)(imageId != -1 ? imageId : DianaHelper.this.imageId));
                    if (!result) {
                        Log.e("BC_LOG", Joiner.on("").useForNull("null")
                            .join(Arrays.asList("[Diana]", "Release image fail.")));
                    }
                } else if (task == DianaTask.SKIN_TONE_BLEND) {
                    // Succeeds only when blendBuffers stored a source buffer unchanged, that is
                    // for a strength at or below 0 or at or above 100.
                    lastStrength = strength;
                    result = blendBuffers(strength);
                }
                // Recorded whenever no exception was thrown, so applyPendingEffect can replay a
                // run whose result was false.
                lastTask = task;
                lastStrength = strength;
            } catch (Exception e) {
                message = applyFailMessage;
            }
            return result;
        }

        /**
         * Runs on the main thread after doInBackground, but only for tasks that were not
         * cancelled.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            finishApply(result);
        }

        /**
         * Cancelled tasks skip finishApply, so imageId and imageSet stay unchanged; the callback
         * gets onCancel and the queue advances with blending turned off.
         */
        @Override
        public void onCancelled() {
            applying = false;
            if (callback != null) {
                callback.onCancel();
            }
            runNextTask(false, applyCancelMessage);
        }

        /**
         * Main-thread completion. Buffer storage and callbacks apply only to effect and blend
         * tasks, session bookkeeping only to SET_IMAGE and RELEASE_IMAGE, and runNextTask is
         * called for all of them.
         */
        protected void finishApply(Boolean success) {
            applying = false;
            if ((task == DianaTask.RED_EYE) || (task == DianaTask.EYE_ENLARGE) ||
                    (task == DianaTask.EYE_BAG_REMOVAL) || (task == DianaTask.FACE_THIN) ||
                    (task == DianaTask.BLUSH) || (task == DianaTask.SKIN_TONE) || (task == DianaTask.SKIN_TONE_BLEND)) {
                if (success) {
                    // Results are stored only while an output buffer exists and the helper's image
                    // record still exists.
                    if ((outputBuffer != null) && (ImageRecordChecker.exists(DianaHelper.this.imageId))) {
                    	// SKIN_TONE rebuilds blendBuffer and then stores according to the
                    	// strength; SKIN_TONE_BLEND already stored in the background; every other
                    	// effect stores outputBuffer under the helper's id.
                    	if (task == DianaTask.SKIN_TONE) {
                    	    blendSkinTone();
                    	    blendBuffers(strength);
                        } else if (task != DianaTask.SKIN_TONE_BLEND) {
                            saveBuffer(DianaHelper.this.imageId, outputBuffer);
                        }
                    }
                    if (((task == DianaTask.EYE_ENLARGE) || (task == DianaTask.FACE_THIN)) && (viewer != null) && (viewer instanceof ImageViewer)) {
                        List<FaceRegion> faces = null;
                        if (((ImageViewer) viewer).imageInfo != null) {
                            faces = ((ImageViewer) viewer).imageInfo.faceList;
                        }
                        if (faces != null) {
                            // faceIndex is used here without a -1 check, so a face must be
                            // selected when these two tasks succeed.
                            FaceRegion face = faces.get(((ImageViewer) viewer).imageInfo.faceIndex);
                            if (face != null) {
                                EffectParams result = new EffectParams();
                                result.faceEffect = faceEffect;
                                result.faceEffectAlt = faceEffectAlt;
                                result.eyeEnlarge = eyeEnlarge;
                                result.eyeEnlargeAlt = eyeEnlargeAlt;
                                result.blush = blush;
                                result.faceThin = faceThin;
                                result.faceThinAlt = faceThinAlt;
                                result.eyeBag = eyeBag;
                                result.skinTone = skinTone;

                                // The bundle carries this task's parameter fields to the hook,
                                // even when they are null.
                                onFaceEffectReady(face, result);
                            }
                        }
                    }
                }
                // Only effect and blend tasks notify their callback; SET_IMAGE and RELEASE_IMAGE
                // are queued without one in this class.
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
            // After a release queued with id -1 the queue is set to null, so every later
            // enqueueTask call fails until reset creates a new queue. A release queued by reset
            // carries the old id and leaves the queue, the new id and the buffers alone.
            if (task == DianaTask.RELEASE_IMAGE) {
                if (imageId == -1) {
                    if (taskQueue != null) {
                        taskQueue.clear();
                        taskQueue = null;
                    }
                    DianaHelper.this.imageId = -1;

                    releaseBuffers();
                    releaseNativeBuffers();
                }
                // Cleared even when the native release failed, so effect tasks refuse to run until
                // the next SET_IMAGE succeeds.
                imageSet.set(false);
            } else if (task == DianaTask.SET_IMAGE) {
                if (success) {
                    // Changed only on success; a failed SET_IMAGE leaves imageId and imageSet as
                    // they were.
                    DianaHelper.this.imageId = imageId;
                    imageSet.set(true);
                }
            }
            // Called last so the next task sees the updated id and flags; success also becomes the
            // new blending value.
            runNextTask(success, message);
        }
    }

    /**
     * Called on the main thread after a successful EYE_ENLARGE or FACE_THIN with the selected
     * face; empty here and protected, so a subclass can override it.
     */
    protected void onFaceEffectReady(FaceRegion face, EffectParams params) {
    }

    /**
     * Coalescing insert. A null queue sends onFailure to the caller. An empty queue starts the
     * task at once unless one is applying. Otherwise a new task is appended after a SET_IMAGE or
     * RELEASE_IMAGE entry, but replaces any other last entry, whose callback is then never called.
     */
    private void enqueueTask(DianaTask task, TaskCallback callback, Float strength, long imageId) {
        if (taskQueue == null) {
            Log.e("BC_LOG", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("[Diana]", "addDianaTask: No task list")));
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (taskQueue.size() == 0) {
            if (!applying) {
                runningTask = new ApplyTask(task, callback, strength, imageId);
                runningTask.executeOnExecutor(executor);
            } else {
                taskQueue.add(new ApplyTask(task, callback, strength, imageId));
            }
        } else {
            ApplyTask lastTask = taskQueue.get(taskQueue.size() - 1);
            if ((lastTask.getTask() == DianaTask.RELEASE_IMAGE) || (lastTask.getTask() == DianaTask.SET_IMAGE)) {
                taskQueue.add(new ApplyTask(task, callback, strength, imageId));
            } else {
                // Example: queue [SET_IMAGE, BLUSH] plus FACE_THIN becomes [SET_IMAGE, FACE_THIN];
                // a SET_IMAGE requested next would replace FACE_THIN too, since only the last
                // entry's kind is checked.
                taskQueue.set(taskQueue.size() - 1, new ApplyTask(task, callback, strength, imageId));
            }
        }
    }

    /**
     * A positive strength queues the effect through pendingTask and loads edit buffers first if
     * neither exists. Zero or less stores the original buffer for the current image and reports
     * success at once, without queuing.
     */
    public void applyEffect(final Float strength,
                            final TaskCallback callback,
                            final DianaTask task) {
        blending = false;
        // strength is unboxed here, so it must not be null.
        if (strength > 0) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    enqueueTask(task, callback, strength, -1);
                }
            };
            // When only one buffer is missing the request is still posted, and doInBackground then
            // fails it with nullWrapperMessage.
            if ((outputBuffer == null) && (originalBuffer == null)) {
                loadEditBuffer();
            } else {
                postPendingTask();
            }
            // Set before the task runs, so getActiveOutputBuffer returns the output side at once;
            // runNextTask later replaces it with the task's success.
            blending = true;
        } else {
            // Stored under StatusManager's current image id, which can differ from imageId if
            // reset has not run since the image changed.
            if (originalBuffer != null) {
                saveBuffer(StatusManager.getInstance().getCurrentImageId(), originalBuffer);
            }
            blending = false;
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Same flow as applyEffect with a boolean instead of a strength; the queued RED_EYE task
     * carries a null strength, so lastStrength becomes null after it runs.
     */
    public void applyRedEye(final Boolean apply, final TaskCallback callback) {
        blending = false;
        if (apply) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    enqueueTask(DianaTask.RED_EYE, callback, null, -1);
                }
            };
            if ((outputBuffer == null) && (originalBuffer == null)) {
                loadEditBuffer();
            } else {
                postPendingTask();
            }
            blending = true;
        } else {
            if (originalBuffer != null) {
                saveBuffer(StatusManager.getInstance().getCurrentImageId(), originalBuffer);
            }
            blending = false;
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Posts rather than runs, so enqueueTask happens on the main thread after the current call
     * returns; does nothing when no request is pending.
     */
    protected void postPendingTask () {
        if (pendingTask != null) {
            mainHandler.post(pendingTask);
        }
    }

    /**
     * Advances the queue from the main thread as if a task had failed, which also sets blending to
     * false.
     */
    private void postFailure (final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runNextTask(false, message);
            }
        });
    }

    /**
     * Rebuilds originalBuffer and outputBuffer from the view engine's edit buffer for imageId.
     */
    public void loadEditBuffer() {
        // Released first because initBuffers ignores a new source while either buffer exists.
        releaseBuffers();
        try {
            if (!ImageRecordChecker.exists(imageId)) {
                Log.e("BC_LOG", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("[Diana]", "getImageBufferWrapper: Invalid image ID.")));
                throw new RuntimeException("Unexpected situation: Invalid Image ID");
            }

            // load Edit buffer
            DevelopSetting setting = DataEditCenter.getInstance().getDevelopSetting(imageId, true);
            // Requests the edit buffer at scale 1.0. The pending effect is posted only after
            // initBuffers has run. A cancel or an error advances the queue as a failure and still
            // posts the pending effect, which then fails on the missing wrappers and reports it.
            ViewEngine.getInstance().getEditBuffer(imageId, 1.0, setting, null, new EditBufferCallback() {
                @Override
                public void onComplete(EditBufferResult result, Object callbackArg) {
                    // initBuffers copies from the wrapper into both buffers; the wrapper is
                    // released only afterwards, and the pending request follows.
                    RenderResult bufferWrapper = result.getBuffer();
                    initBuffers(bufferWrapper);
                    bufferWrapper.release();
                    postPendingTask();
                }

                @Override
                public void onCancel(ViewEngine.TaskCancelType reason, String taskKey, Object callbackArg) {
                    Log.d("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("[Diana]", "getEditBuffer onCancel, position")));
                    postFailure("GetEditBuffer Cancel");
                    postPendingTask();
                }

                @Override
                public void onError(String errorMessage, Object callbackArg) {
                    Log.d("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("[Diana]", "getEditBuffer onError " + errorMessage)));
                    postFailure("GetEditBuffer Error");
                    postPendingTask();
                }
            });
        } catch (Exception e) {
            Log.d("BC_LOG", Joiner.on("").useForNull("null")
                .join(Arrays.asList("[Diana]", "getEditBuffer fail ")));
            // A missing record or a throwing call advances the queue as a failure; unlike the
            // cancel and error paths, pendingTask is not posted here.
            runNextTask(false, "GetEditBuffer Fail");
        }
    }

    /**
     * Example: after a successful SKIN_TONE task blending is true and blendBuffer exists, so
     * blendBuffer is returned; after a failed task blending is false and originalBuffer is
     * returned. Null once the buffers are released.
     */
    public RenderResult getActiveOutputBuffer() {
        if (blending) {
            if (blendBuffer != null) {
                return blendBuffer;
            } else {
                return outputBuffer;
            }
        } else {
            return originalBuffer;
        }
    }

    /**
     * Succeeds without storing anything when no edit buffer is loaded. Otherwise, while the record
     * exists, it reloads best-face state, stores originalBuffer and refreshes the viewer;
     * onSuccess is called on every path.
     */
    public void commitChanges(final TaskCallback callback) {
        if (originalBuffer == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        if (ImageRecordChecker.exists(imageId)) {
            restoreBestFace();
            updateBuffer();
            applyBufferOptions();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Acts only on the best-face panel: both edit buffers are replaced by copies of the edit
     * state's current session buffer, and that wrapper is released afterwards.
     */
    public void restoreBestFace() {
        if (StatusManager.getInstance().getCurrentPanel() == StatusManager.Panel.PANEL_BEST_FACE) {
            SessionState s = StatusManager.getInstance().getEditState(imageId).getCurrState();
            if (s != null) {
                releaseBuffers();
                ImageBufferWrapper stateBuffer = s.getWrapper();
                initBuffers(stateBuffer);
                if (stateBuffer != null) {
                    stateBuffer.release();
                }
            }
        }
    }

    /**
     * Stores the unedited buffer under imageId; does nothing before buffers are loaded.
     */
    public void updateBuffer () {
        if (originalBuffer != null) {
            saveBuffer(imageId, originalBuffer);
        }
    }

    /**
     * Reverse of syncFaceParams: under lock it writes the selected face's eleven landmark values
     * back into the viewer's face entry and asks the viewer to update its face state. Returns
     * without change when the list, viewer, face list, selection or face params are missing.
     */
    public void saveFaceParams() {
        synchronized (lock) {
            if ((faceParamsList != null) && (viewer != null) && (viewer instanceof ImageViewer)) {
                List<FaceRegion> faces = null;
                if (((ImageViewer) viewer).imageInfo != null) {
                    faces = ((ImageViewer) viewer).imageInfo.faceList;
                }
                if (faces == null) {
                    return;
                }
                int index = ((ImageViewer) viewer).imageInfo.faceIndex;
                if (index == -1) {
                    Log.e("BC_LOG", Joiner.on("").useForNull("null")
                            .join(Arrays.asList("[Diana]", "No current face index.")));
                    return;
                }
                if ((faces == null) || (faceParamsList.get(index) == null)) {
                    return;
                }
                FaceLandmarks currentParams = faceParamsList.get(index);

                FaceRegion face = faces.get(index);
                if ((face == null) || (face.params == null)) {
                    return;
                }
                face.params.setValue1(currentParams.getValue1());
                face.params.setValue2(currentParams.getValue2());
                face.params.setValue3(currentParams.getValue3());
                face.params.setValue4(currentParams.getValue4());
                face.params.setValue5(currentParams.getValue5());
                face.params.setValue6(currentParams.getValue6());
                face.params.setValue7(currentParams.getValue7());
                face.params.setValue8(currentParams.getValue8());
                face.params.setValue9(currentParams.getValue9());
                face.params.setValue10(currentParams.getValue10());
                face.params.setValue11(currentParams.getValue11());
                ((ImageViewer) viewer).updateFaceState();
            }
        }
    }

    /**
     * Saves a copy of curState with the active buffer's width, height and the next panel, together
     * with that buffer. When curState or the active buffer is null it logs and returns without
     * calling callback.
     */
    public void submitChanges(ImageState curState, StatusManager.Panel nextPanel, BestFacePanelParams params, ActionCallback callback) {
        if (curState == null) {
            Log.e("BC_LOG", Joiner.on("").useForNull("null")
                .join(Arrays.asList("DianaHelper submitChanges: ", "curState should not be null")));
            return;
        }
        RenderResult dstBufferWrapper = getActiveOutputBuffer();
        if (dstBufferWrapper == null) {
            Log.e("BC_LOG", Joiner.on("").useForNull("null")
                .join(Arrays.asList("DianaHelper submitChanges: ", "dstBufferWrapper is null")));
            return;
        }
        ImageState newState = ImageState.builderFrom(curState).setWidth(dstBufferWrapper.getWidth())
                .setHeight(dstBufferWrapper.getHeight()).setPanel(nextPanel).build();
        StatusManager.saveStatus(newState, dstBufferWrapper, callback);
    }

    /**
     * Replays the last effect after face data changes, and stops early when the last run was a
     * session task or there was none. A waiting cursor is shown on the current activity and hidden
     * by the callback on every outcome; success also refreshes the viewer.
     */
    private void applyPendingEffect() {
        // Set before the early return, so even without a replay the next effect task starts from a
        // new copy of the original.
        redEyePending.set(true);
        if ((lastTask == null) || (lastTask == DianaTask.SET_IMAGE) || (lastTask == DianaTask.RELEASE_IMAGE)) {
            return;
        }

        Activity activity = Globals.getInstance().getCurrentActivity();
        if (activity != null) {
            TaskCallback callback = new TaskCallback() {
                @Override
                public void onSuccess() {
                    applyBufferOptions();
                    if (activity != null) {
                        Globals.getInstance().getDialogUtils().hideFromContext(activity);
                    }
                }

                @Override
                public void onFailure() {
                    if (activity != null) {
                        Globals.getInstance().getDialogUtils().hideFromContext(activity);
                    }
                }

                @Override
                public void onCancel() {
                    if (activity != null) {
                        Globals.getInstance().getDialogUtils().hideFromContext(activity);
                    }
                }
            };
            // Example: last run RED_EYE with blending true replays red eye; RED_EYE with blending
            // false has a null lastStrength, so nothing is replayed and no cursor is shown.
            if ((lastTask == DianaTask.RED_EYE) && (blending)) {
                Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 0L);
                applyRedEye(true, callback);
            } else {
                // Guards the unboxing in applyEffect; in this class lastStrength is null after a
                // red-eye run.
                if (lastStrength != null) {
                    Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 0L);
                    applyEffect(lastStrength, callback, lastTask);
                }
            }
        }
    }

    /**
     * Under lock it checks that a face is selected and that the viewer has a face list, then
     * replays the last effect. viewer must be an ImageViewer with image info, since faceIndex is
     * read before the null check on imageInfo.
     */
    @Override
    public void onFacePointChange(PanZoomViewer.FacePointChange change) {
        synchronized (lock) {
            if ((change != null) && (faceParamsList != null)) {
                int index = ((ImageViewer) viewer).imageInfo.faceIndex;
                if (index == -1) {
                    Log.e("BC_LOG", Joiner.on("").useForNull("null")
                            .join(Arrays.asList("[Diana]", " onFaceFacePointChange: No current face index.")));
                    return;
                }
                FaceLandmarks currentParams = faceParamsList.get(index);
                List<FaceRegion> faces = null;
                if (((ImageViewer) viewer).imageInfo != null) {
                    faces = ((ImageViewer) viewer).imageInfo.faceList;
                }
                if (faces == null) {
                    Log.e("BC_LOG", Joiner.on("").useForNull("null")
                            .join(Arrays.asList("[Diana]", " onFaceFacePointChange: Viewer has no face information.")));
                    return;
                }
                FaceRegion face = faces.get(index);
                applyPendingEffect();
            } else {
                Log.e("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("[Diana]", "onFaceFacePointChange: Parameter error")));
            }
        }
    }

    /**
     * Switching faces replays the last effect the same way a pending-apply notification does.
     */
    @Override
    public void onFaceSwitch() {
        onPendingApply();
    }

    public void onPendingApply() {
        applyPendingEffect();
    }

    /**
     * Returns null in this class; it is public and non-final, so a subclass may override it.
     */
    public RenderResult transformBuffer (RenderResult call, Object arg) {
        return null;
    }

    /**
     * Replaces blendBuffer with a new copy of originalBuffer when both edit buffers exist, else
     * only logs; returns false on every path. finishApply follows it with blendBuffers, which may
     * replace blendBuffer again.
     */
    private boolean blendSkinTone () {
        if (originalBuffer == null) {
            Log.e("BC_LOG", Joiner.on("").useForNull("null")
                .join(Arrays.asList("DianaHelper", "blendingSkinToneOutBuffer ori image buffer is null.")));
        } else if (outputBuffer == null) {
            Log.e("BC_LOG", Joiner.on("").useForNull("null")
                .join(Arrays.asList("DianaHelper", "blendingSkinToneOutBuffer out image buffer is null.")));
        } else {
            if (blendBuffer != null) {
                blendBuffer.release();
                blendBuffer = null;
            }

            blendBuffer = new RenderResult();
            blendBuffer.copyFrom(originalBuffer);
        }
        return false;
    }

    // Returns true when one of the source buffers was stored without blending.
    public boolean blendBuffers(Float ratio) {
        boolean result = false;
        if (originalBuffer == null) {
            Log.e("BC_LOG", Joiner.on("").useForNull("null")
                .join(Arrays.asList("DianaHelper", "blendingBuffer ori image buffer is null.")));
        } else if (outputBuffer == null) {
            Log.e("BC_LOG", Joiner.on("").useForNull("null")
                .join(Arrays.asList("DianaHelper", "blendingBuffer out image buffer is null.")));
        } else {
            // Example: ratio 0 stores originalBuffer and ratio 100 stores outputBuffer; ratio 40
            // rebuilds blendBuffer as a copy of originalBuffer, stores it and returns false. ratio
            // is unboxed, so it must not be null.
            if (ratio <= (float)0.0) {
                saveBuffer(StatusManager.getInstance().getCurrentImageId(), originalBuffer);
                result = true;
            } else if (ratio >= (float)100.0) {
                saveBuffer(StatusManager.getInstance().getCurrentImageId(), outputBuffer);
                result = true;
            } else {
                if (blendBuffer != null) {
                    blendBuffer.release();
                    blendBuffer = null;
                }
                blendBuffer = new RenderResult();
                blendBuffer.copyFrom(originalBuffer);
                saveBuffer(StatusManager.getInstance().getCurrentImageId(), blendBuffer);
            }
        }
        return result;
    }

    /**
     * Registers only the apply-pending listener; syncFaceParams registers both listeners.
     */
    public void registerStatusListener() {
        StatusManager.getInstance().addApplyPendingListener(this);
    }

    public void unregisterStatusListener() {
        StatusManager.getInstance().removeApplyPendingListener(this);
    }

    public void unregisterFaceListener() {
        StatusManager.getInstance().removeFacePointListener(this);
    }

    /**
     * Every store in this class goes through here, so a subclass overriding it redirects all of
     * them.
     */
    protected void saveBuffer(long imageId, RenderResult bufferWrapper) {
        ViewEngine.getInstance().storeRenderResult(imageId, bufferWrapper);
    }

    /**
     * Fills both edit buffers from one source only when both are empty, and otherwise returns
     * without touching either, so callers release buffers first. The caller keeps ownership of
     * bufferWrapper and releases it afterwards.
     */
    public void initBuffers(ImageBufferWrapper bufferWrapper) {
        if ((originalBuffer != null) || (outputBuffer != null)) {
            return;
        }

        originalBuffer = new RenderResult();
        originalBuffer.tag = "Diana_Best_Face_In";
        originalBuffer.copyFrom(bufferWrapper);

        outputBuffer = new RenderResult();
        outputBuffer.tag = "Diana_Best_Face_Out";
        outputBuffer.copyFrom(bufferWrapper);
    }
}
