/*
 * Wraps the native CUIVenus engine as one shared instance that applies face beautify effects and
 * spot removal to the image the ViewEngine currently shows. The caller's source buffer is retained
 * and never written; effects render into a destination buffer copied from it on demand. Work runs
 * as AsyncTasks on a one-thread executor, so requests run one after another in the order queued,
 * and results come back on the main thread. A successful effect hands the destination buffer to
 * the ViewEngine as the active image's buffer. Undo and redo keep each step as a dump file in the
 * temp folder, and a manual spot tap draws a circle into a mask bitmap. Every method that checks
 * initialization throws until startBeautify has run, which initBeautify does only for image types
 * -1 and -2.
 */
package com.renvivel.ycf.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.torletro.youperfect.jniproxy.CUIVenus;
import com.torletro.youperfect.jniproxy.EyeInfo;
import com.torletro.youperfect.jniproxy.FaceEffectInfo;
import com.torletro.youperfect.jniproxy.ReshapeInitData;
import com.torletro.youperfect.jniproxy.RoughFaceDetectState;
import com.torletro.youperfect.jniproxy.UIFaceArea;
import com.torletro.youperfect.jniproxy.UIFaceInfo;
import com.torletro.youperfect.jniproxy.UIFaceModifiedROI;
import com.torletro.youperfect.jniproxy.UIFaceParam;
import com.torletro.youperfect.jniproxy.UIFaceRect;
import com.torletro.youperfect.jniproxy.UIImageOrientation;
import com.torletro.youperfect.jniproxy.UIModelVersion;
import com.torletro.youperfect.jniproxy.UISpotCount;
import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomTransformer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.EffectStatus;
import com.renvivel.ycf.kernelctrl.status.ImageStatus;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.ModelDownloader;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFacePanelParams;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class VenusHelper
{
    private static Map<UIImageOrientation, UIImageOrientation> orientationMap = new HashMap<UIImageOrientation, UIImageOrientation>();

    //@formatter:off
    static
    {
        // Every orientation maps to itself except the two quarter turns, which are swapped: a
        // rotation by 90 maps to 270 and 270 maps to 90. Flips and the flip-plus-rotation values
        // undo themselves, so the map gives, for each value, the orientation that reverses it.
        orientationMap.put(UIImageOrientation.ImageRotate0, UIImageOrientation.ImageRotate0);
        orientationMap.put(UIImageOrientation.ImageRotate180, UIImageOrientation.ImageRotate180);
        orientationMap.put(UIImageOrientation.ImageFlipHorizontal, UIImageOrientation.ImageFlipHorizontal);
        orientationMap.put(UIImageOrientation.ImageFlipVertical, UIImageOrientation.ImageFlipVertical);
        orientationMap.put(UIImageOrientation.ImageRotate90AndFlipHorizontal, UIImageOrientation.ImageRotate90AndFlipHorizontal);
        orientationMap.put(UIImageOrientation.ImageRotate270AndFlipHorizontal, UIImageOrientation.ImageRotate270AndFlipHorizontal);
        orientationMap.put(UIImageOrientation.ImageRotate90, UIImageOrientation.ImageRotate270);
        orientationMap.put(UIImageOrientation.ImageRotate270, UIImageOrientation.ImageRotate90);
        orientationMap.put(UIImageOrientation.ImageUnknownOrientation, UIImageOrientation.ImageUnknownOrientation);
    }
    //@formatter:on

    //Result of a background task
    public static class TaskResult<T>
    {

        private final boolean success;
        private final T value;
        private final Exception error;

        /**
         * DetectRoughFaceTask builds these. success false carries the exception that made the load
         * fail. success true with a null value makes deliverResult call onCancel rather than
         * onResult.
         */
        public TaskResult(boolean success, T value, Exception error)
        {
            this.success = success;
            this.value = value;
            this.error = error;
        }

        public boolean isSuccess()
        {
            return success;
        }

        public T getValue()
        {
            return value;
        }

        public Exception getError()
        {
            return error;
        }
    }

    //Result callback interface
    public static interface ResultCallback<T>
    {
        public void onCancel();

        public void onError(Exception e);

        public void onResult(T result);
    }

    /**
     * drawSpotCircle uses faceRect to scale the tap radius and draws nothing while the holder is
     * null. uninitBeautify(true) clears it.
     */
    public static class FaceResultHolder
    {
        public UIFaceRect faceRect;
    }

    /**
     * Tap radius as a fraction of the face rectangle's shorter side, for levels 0..4. The values
     * are 1/50, 1/45, 1/40, 1/35 and 1/30. setBrushSizeIndex and setSpotSizeLevel both use the
     * list's size as their upper bound.
     */
    private static final ArrayList<Float> BRUSH_RATIOS = new ArrayList<Float>(Arrays.asList(0.02f, 0.022222223f, 0.025f, 0.028571429f, 0.033333335f));

    //Async task handler
    protected ExecutorService executor = Executors.newFixedThreadPool(1);
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only by startBeautify and cleared by uninitBeautify. checkInitialized reads it and
     * throws while it is false, so every queued effect needs a successful start first.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Holds one retain taken in setSrcImageBuffer, given back in releaseBuffers. Effects only read
     * it, so each slider move renders from untouched pixels.
     */
    private RenderResult srcImageBuffer = null;
    /**
     * Created lazily as a copy of the source by ensureDstImageBuffer. Effects write into it, and
     * undo or redo swap in a whole new buffer loaded from a dump file.
     */
    protected RenderResult dstImageBuffer = null;
    protected RenderResult spareImageBuffer = null;
    private FaceResultHolder sessionHolder = null;
    protected ImageViewer viewer = null;
    /**
     * The last task queued through an effect method. cancelCurrentTask cancels only this one, and
     * tasks queued before it keep running.
     */
    protected CallbackTask currentTask = null;
    /**
     * Non-null while a rough face detection is queued on the executor or running. runNextDetect
     * sets it back to null once the request queue is empty.
     */
    private DetectRoughFaceTask currentDetectTask = null;


    /**
     * Copy of the destination taken by SnapshotTask at the first manual tap. Undo, redo and
     * clearing the history release it, so the next tap copies again.
     */
    private RenderResult spotManualSrcBuffer = null;
    /**
     * Pixel size of the active image, read in onBeginEdit. drawSpotCircle scales the viewer's 0..1
     * tap ratios by these.
     */
    private int maskWidth = 0, maskHeight = 0;
    private Bitmap maskBitmap;
    /**
     * Draws into maskBitmap. It is rebuilt whenever onBeginEdit makes a new mask, and cleared in
     * onEndEdit.
     */
    private Canvas canvas;
    /**
     * Bird-view bitmap shown while panning. panViewer does nothing while it is null, so the pan
     * preview needs onBeginEdit or loadPreviewBitmap first.
     */
    private Bitmap savedBitmap = null;

    //History
    private UISpotCount nativeRoi;
    private final String dumpDir = Globals.getTempFolderPath();
    /**
     * Entries are added and removed at the tail, so the last entry is the newest step. Each entry
     * names a dump file in dumpDir. Code that walks or changes a stack locks on that stack.
     */
    private final LinkedList<HistoryEntry> undoStack = new LinkedList<HistoryEntry>();
    private final LinkedList<HistoryEntry> redoStack = new LinkedList<HistoryEntry>();

    /**
     * Wraps maskBitmap for the engine. prepareMaskBuffer replaces it at each tap, and
     * releaseBuffers frees it.
     */
    private RenderResult pimpleMaskBuffer;

    /** Spot size level (0..4) the automatic spot removal looks for. */
    private int spotSizeLevel = 2;
    /** True while the result holds an automatic spot removal that has not been reverted. */
    private boolean autoSpotApplied = false;
    /** Told of the result of each manual spot edit (a tap on the image); may be null. */
    private ResultCallback<Boolean> editCallback = null;
    /** True once the current result was handed to StatusManager by submit. */
    private boolean resultSubmitted = false;

    /**
     * FIFO of rough face detection requests. It has no lock, so detectRoughFace and deliverResult
     * must both run on the main thread.
     */
    private final LinkedList<PendingDetect> detectQueue = new LinkedList<PendingDetect>();
    /**
     * BeginTask sets this to false and uninitBeautify sets it back to true.
     */
    private final AtomicBoolean unlocked = new AtomicBoolean(true);
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final AtomicBoolean pending = new AtomicBoolean(false);
    private final BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<Object>();
    private final TreeMap<Integer, Object> sortedCache = new TreeMap<Integer, Object>();
    /**
     * The three model versions the engine reports in the constructor. applyModelPaths uses them to
     * look up the model files, and each stays empty when the engine call fails or reports no
     * version.
     */
    private String davinciVersion = "";
    private String regressorVersion = "";
    private String classifierVersion = "";
    /**
     * Model file paths from Globals, kept even when the file does not exist yet. The download
     * callback can then check the same paths again once files arrive.
     */
    private String davinciPath = "";
    private String regressorPath = "";
    private String classifierPath = "";
    /**
     * Guarded by its own monitor. It holds the entries handed to ModelDownloader, and the download
     * callback clears and refills it under that lock.
     */
    private final List<String> missingModels = new ArrayList<String>();

    // touch listeners of the image viewer
    private TouchListener brushListener;
    private PanListener panListener;
    private SpotRemovalListener touchListener;

    // common listener
    private final StatusManager.ApplyPendingListener faceListener = new StatusManager.ApplyPendingListener()
    {
        // Shows a cancelable waiting cursor on the viewer's context when a viewer is attached.
        // Apart from that it only logs the feature points, or logs that no viewer is attached.
        @Override
        public void onFacePointChange(PanZoomViewer.FacePointChange pointInfo)
        {
            if (viewer != null)
            {
                Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(viewer.getContext());
                Globals.getInstance().getDialogUtils().setCancelable(viewer.getContext(), true);
            }

            if (pointInfo == null)
            {
                Log.d("BC_LOG", "[onFaceFacePointChange] pointInfo is null, return");
            }

            else
            {
                Log.d("BC_LOG", "[onFaceFacePointChange] pointInfo.mFeaturePoints=" + pointInfo.featurePoints);
                if (viewer == null)
                {
                    Log.d("BC_LOG", "[onFaceFacePointChange] Unexpected situation: mViewer does not exist. skip it.");
                }
            }
        }
    };
    /**
     * Switch notifications arrive here, and the listener does nothing except log when no viewer is
     * attached.
     */
    private final StatusManager.FacePointListener faceSwitchListener = new StatusManager.FacePointListener()
    {
        @Override
        public void onFaceSwitch()
        {
            if (viewer == null)
            {
                Log.d("BC_LOG", "[onFaceSwitch] Unexpected situation: mViewer does not exist. skip it.");
            }
        }
    };

    /**
     * Starts at 1/40, level 2 of BRUSH_RATIOS, which matches the default spotSizeLevel.
     * setBrushSizeIndex replaces it.
     */
    private float brushRatio = 0.025f;

    private Marker marker = new Marker()
    {
    };

    /**
     * Created when the shared instance is first built, pointing at the model folder. The
     * constructor then gives it versions, model paths and a working folder before any other use.
     */
    private final CUIVenus nativeEngine = new CUIVenus(Globals.getInstance().getModelFolderPath());

    /**
     * Runs once, from InstanceHolder. The engine first reports its built-in model versions, and
     * each null version becomes an empty string. applyModelPaths then uses those versions to find
     * the model files. Last, the temp folder, with a trailing slash added, becomes the engine's
     * working folder.
     */
    protected VenusHelper()
    {
        UIModelVersion div = new UIModelVersion(), rdiv = new UIModelVersion(), cdiv = new UIModelVersion();
        int ret = nativeEngine.getInternalModelVersion(div, rdiv, cdiv);
        if (nativeEngine.getInternalModelVersion(div, rdiv, cdiv) == 0)
        {
            davinciVersion = div.getVersion() != null ? div.getVersion() : "";
            regressorVersion = rdiv.getVersion() != null ? rdiv.getVersion() : "";
            classifierVersion = cdiv.getVersion() != null ? cdiv.getVersion() : "";
            Log.d("BC_LOG", "davinciModelVersion:" + davinciVersion + ", regressorModelVersion:" + regressorVersion + ",classifierModelVersion:" + classifierVersion);
        }

        else
        {
            Log.e("BC_LOG", "Get internal model version error : " + ret);
        }

        applyModelPaths();
        nativeEngine.setWorkingFolder(Globals.getTempFolderPath() + "/");
    }

    /**
     * For each of the three models the path from Globals is stored in its field when non-null. The
     * engine is given the file path only if the file exists, and otherwise an empty string. Only a
     * missing classifier file is added to missingModels, and what is added is its version string.
     * applyPendingModels then starts a download if anything was added.
     */
    private void applyModelPaths()
    {
        int ret;

        String regressorFile = Globals.getInstance().getRegressorModelPath(regressorVersion);
        if (regressorFile != null)
        {
            regressorPath = regressorFile;
            if (!new File(regressorFile).exists())
            {
                regressorFile = "";
            }
        }
        else
        {
            regressorFile = "";
        }

        String davinciFile = Globals.getInstance().getDavinciModelPath(davinciVersion);
        if (davinciFile != null)
        {
            davinciPath = davinciFile;
            if (!new File(davinciFile).exists())
            {
                davinciFile = "";
            }
        }
        else
        {
            davinciFile = "";
        }

        String classifierFile = Globals.getClassifierModelPath(classifierVersion);
        if (classifierFile != null)
        {
            classifierPath = classifierFile;
            if (!new File(classifierFile).exists())
            {
                missingModels.add(classifierVersion);
                classifierFile = "";
            }
        }
        else
        {
            classifierFile = "";
        }

        ret = nativeEngine.setInternalModelPath(davinciFile, regressorFile, classifierFile);
        if (ret != 0)
        {
            Log.e("BC_LOG", "Set internal model path error : " + ret);
        }

        applyPendingModels();
    }

    /**
     * Does nothing when no model is missing. Otherwise it registers a finish callback and
     * downloads the list. When the download finishes, the callback checks the three stored paths
     * again. An existing path is passed to the engine, and anything else goes as an empty string.
     * A missing davinci or classifier file is put back into missingModels as its path. A missing
     * regressor file is passed as empty and not listed.
     */
    private void applyPendingModels()
    {
        synchronized (missingModels)
        {
            if (!missingModels.isEmpty())
            {
                ModelDownloader.getInstance().setCallback(new ModelDownloader.Callback()
                {
                    @Override
                    public void onFinished()
                    {
                        synchronized (missingModels)
                        {
                            int ret;
                            missingModels.clear();
                            String davinciFile = "";
                            String regressorFile = "";
                            String classifierFile = "";
                            if (davinciPath != null && !davinciPath.isEmpty() && new File(davinciPath).exists())
                            {
                                davinciFile = davinciPath;
                            }
                            else
                            {
                                missingModels.add(davinciPath);
                            }

                            if (regressorPath != null && !regressorPath.isEmpty() && new File(regressorPath).exists())
                            {
                                regressorFile = regressorPath;
                            }

                            if (classifierPath != null && !classifierPath.isEmpty() && new File(classifierPath).exists())
                            {
                                classifierFile = classifierPath;
                            }
                            else
                            {
                                missingModels.add(classifierPath);
                            }

                            ret = nativeEngine.setInternalModelPath(davinciFile, regressorFile, classifierFile);
                            if (ret != 0)
                            {
                                Log.e("BC_LOG", "Set internal model path error : " + ret);
                            }
                        }
                    }
                });

                ModelDownloader.getInstance().download(missingModels);
            }
        }
    }

    /**
     * The holder class is loaded only when getInstance first reads it, so the engine and the model
     * setup are built lazily. The JVM's class initialization runs that construction once.
     */
    private static class InstanceHolder
    {
        private static VenusHelper INSTANCE = new VenusHelper();
    }

    public static VenusHelper getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Polls the engine every 10 ms with no limit, so it blocks until the model reports loaded. An
     * interrupt is logged and the loop goes on. Only background tasks call it, so the main thread
     * never waits here.
     */
    private void waitForModelLoaded()
    {
        while (!nativeEngine.isModelLoaded())
        {
            try
            {
                Log.d("BC_LOG", "[waitForVenusModuleLoaded] Venus model has not been loaded. Wait for 10ms");
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes its own retain on the new buffer after giving back the one on any previous buffer.
     * Every set is therefore matched by one release in releaseBuffers, or in the next set. A null
     * buffer reaches retain and throws a NullPointerException.
     */
    public void setSrcImageBuffer(RenderResult buffer)
    {
        if (srcImageBuffer != null)
        {
            Log.d("BC_LOG", "Unexpected situation: previous srcImageBuffer is not released yet. release it.");
            srcImageBuffer.release();
            srcImageBuffer = null;
        }
        srcImageBuffer = buffer;
        srcImageBuffer.retain();
    }

    private RenderResult getSrcImageBuffer()
    {
        return srcImageBuffer;
    }

    /**
     * Copies the source only when no destination exists. An existing destination keeps its pixels
     * even after the source changes, so callers that need a fresh copy release it first
     * (resetDstBuffer, ClearHistoryTask).
     */
    public RenderResult ensureDstImageBuffer()
    {
        if (dstImageBuffer == null)
        {
            dstImageBuffer = new RenderResult();
            dstImageBuffer.name = "VenusDst";
            dstImageBuffer.copyFrom(srcImageBuffer);
        }
        return dstImageBuffer;
    }

    public RenderResult getDstImageBuffer()
    {
        return dstImageBuffer;
    }

    /**
     * Checks its arguments and throws IllegalArgumentException for a null image, a null pixel
     * buffer or a null viewer. For image types -1 and -2 it starts the session at once and reports
     * true to the callback. Any other type only registers the face listeners. The helper then
     * stays uninitialized and the callback is not called.
     */
    public void initBeautify(RenderResult srcImage, ImageViewer imageViewer, final ResultCallback<Boolean> callback)
    {
        if (srcImage == null)
        {
            Globals.logWithCaller("[initBeautify] srcImage == null");
            throw new IllegalArgumentException("Invalid srcImage");
        }
        else if (srcImage.getImageBuffer() == null)
        {
            Globals.logWithCaller("[initBeautify] srcImage.getImageBuffer() == null");
            throw new IllegalArgumentException("Invalid imageBuffer");
        }
        else if (imageViewer == null)
        {
            throw new IllegalArgumentException("Invalid viewer");
        }

        viewer = imageViewer;
        int imageType = viewer.imageInfo.imageType;
        if (imageType != -1 && imageType != -2)
        {
            StatusManager.getInstance().addApplyPendingListener(faceListener);
            StatusManager.getInstance().addFacePointListener(faceSwitchListener);
        }
        else
        {
            startBeautify(srcImage, callback);
        }
    }

    /**
     * A session that is already running is torn down first with release=true. That clears its
     * native beautify state and buffers before the new source is retained. The callback runs right
     * away on the caller's thread, not through the executor.
     */
    private void startBeautify(RenderResult srcImage, final ResultCallback<Boolean> callback)
    {
        if (initialized.get())
        {
            uninitBeautify(true);
        }

        setSrcImageBuffer(srcImage);
        initialized.set(true);
        if (callback != null)
        {
            callback.onResult(true);
        }
    }

    /**
     * Gives back every buffer the helper owns and nulls each reference. Buffers that are already
     * null are skipped, so calling it twice is harmless.
     */
    public void releaseBuffers()
    {
        if (srcImageBuffer != null)
        {
            srcImageBuffer.release();
            srcImageBuffer = null;
        }

        if (dstImageBuffer != null)
        {
            dstImageBuffer.release();
            dstImageBuffer = null;
        }

        if (pimpleMaskBuffer != null)
        {
            pimpleMaskBuffer.release();
            pimpleMaskBuffer = null;
        }

        if (spotManualSrcBuffer != null)
        {
            spotManualSrcBuffer.release();
            spotManualSrcBuffer = null;
        }

        if (spareImageBuffer != null)
        {
            spareImageBuffer.release();
            spareImageBuffer = null;
        }
    }

    /**
     * release=true also clears the face holder and the engine's beautify state. The result is true
     * when that native call returned 0 or was not made. Either way the session is marked
     * uninitialized and unlocked, and all buffers are released.
     */
    protected boolean uninitBeautify(boolean release)
    {
        int ret = 0;
        if (release)
        {
            sessionHolder = null;
            ret = nativeEngine.uninitBeautify();
            if (ret != 0)
            {
                Log.d("BC_LOG", "uiVenus.UninitBeautify fail. iRet=" + ret);
            }
        }

        initialized.set(false);
        unlocked.set(true);
        releaseBuffers();
        return (ret == 0);
    }

    /**
     * The teardown is queued behind any effect still waiting on the executor, and it uses
     * release=false, so the engine's beautify state is kept. The listeners, the viewer and
     * currentTask are dropped at once on the calling thread, so tasks that run later see a null
     * viewer.
     */
    public void uninitBeautifyAsync(final ResultCallback<Boolean> callback)
    {
        new InitTask(callback).executeOnExecutor(executor);
        StatusManager.getInstance().removeApplyPendingListener(faceListener);
        StatusManager.getInstance().removeFacePointListener(faceSwitchListener);
        viewer = null;
        currentTask = null;
    }

    /**
     * Base for the Boolean tasks. AsyncTask runs onPostExecute, and so deliver, on the main thread
     * after doInBackground. For a cancelled task it calls onCancelled instead, so a callback gets
     * exactly one of onResult or onCancel. Subclasses override deliver to refresh the undo/redo
     * state before the callback.
     */
    protected abstract class CallbackTask extends AsyncTask<Void, Integer, Boolean>
    {
        private ResultCallback<Boolean> callback = null;

        public CallbackTask(ResultCallback<Boolean> callback)
        {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            deliver(result);
        }

        protected void deliver(Boolean result)
        {
            if (callback != null)
            {
                callback.onResult(result);
            }
        }

        @Override
        public void onCancelled()
        {
            Log.d("BC_LOG", this.getClass().getName() + " onCancelled");
            if (callback != null)
            {
                callback.onCancel();
            }
        }
    }

    protected class InitTask extends CallbackTask
    {
        public InitTask(ResultCallback<Boolean> callback)
        {
            super(callback);
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            return uninitBeautify(false);
        }
    }

    /**
     * Template for tasks that change the image. applyRoi returns the engine's code. On 0 the
     * destination's pixel buffer is invalidated and the destination becomes the ViewEngine buffer
     * of the active image. Any other code only logs and reports false, and the view keeps what it
     * had.
     */
    private abstract class RoiEffectTask extends CallbackTask
    {
        public RoiEffectTask(ResultCallback<Boolean> callback)
        {
            super(callback);
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            UIFaceModifiedROI roi = new UIFaceModifiedROI();
            int nRet = applyRoi(roi);
            if (nRet == 0)
            {
                Log.d("BC_LOG", "[" + getClass().getSimpleName() + "] modified ROI rect: " + "(" + roi.getLeft() + ", " + roi.getTop() + ", " + roi.getRight() + ", " + roi.getBottom() + ")");
                ensureDstImageBuffer().getImageBuffer().invalidate();
                replaceSourceBuffer(ensureDstImageBuffer());
            }
            else
            {
                Log.d("BC_LOG", "[VenusHelper] fail to apply effect. nRet=" + nRet);
            }
            return (nRet == 0);
        }

        protected abstract int applyRoi(UIFaceModifiedROI roi);
    }

    /**
     * Reads the count held in nativeRoi, or 0 when no automatic removal result is held.
     */
    public int getHistoryState()
    {
        return (nativeRoi != null) ? nativeRoi.getCount() : 0;
    }

    /**
     * Sets the buffer on the active image, which is the linked image when one applies, see
     * getActiveImageId.
     */
    protected void replaceSourceBuffer(RenderResult buffer)
    {
        long imageID = getActiveImageId();
        Globals.logWithCaller("[VenusHelper][replaceViewEngineSourceBuffer]");
        ViewEngine.getInstance().setImageBuffer(imageID, buffer);
    }

    /**
     * Does nothing unless a session is running. On the best face panel the source is re-seeded
     * from the session info's buffer. Because ensureDstImageBuffer copies only when no destination
     * exists, an existing destination keeps its old pixels. The view is then shown the source.
     */
    public void refreshState()
    {
        if (initialized.get())
        {
            long imageID =  getActiveImageId();
            ImageStatus state = StatusManager.getInstance().getImageStatus(imageID);
            switch (StatusManager.getInstance().getCurrentPanel())
            {
                case PANEL_BEST_FACE:
                    setSrcImageBuffer(state.getSessionInfo().getBuffer());
                    ensureDstImageBuffer();
                    break;
            }
            if (srcImageBuffer != null)
            {
                restoreSourceBuffer();
            }
        }
    }

    /**
     * Throws unless the session is initialized, the state is non-null and a destination exists.
     * The saved state keeps sourceState's settings but takes its width and height from the
     * destination. resultSubmitted is set so releaseBeautify leaves the submitted result on
     * screen.
     */
    public void submit(ImageState sourceState, StatusManager.Panel panel, BestFacePanelParams bestFaceParams, ActionCallback callback)
    {
        checkInitialized();
        if (sourceState == null)
        {
            throw new IllegalArgumentException("curState should not be null");
        }

        if (dstImageBuffer == null)
        {
            throw new RuntimeException("Unexpected Error: dstBufferWrapper is null. Nothing to submit");
        }

        resultSubmitted = true;
        StatusManager.saveStatus(ImageState.builderFrom(sourceState).setWidth(dstImageBuffer.getWidth()).setHeight(dstImageBuffer.getHeight()).setPanel(panel).setBestFaceParams(bestFaceParams).build(), dstImageBuffer, callback);
    }

    private void checkInitialized()
    {
        if (!initialized.get())
        {
            throw new RuntimeException("Should call initBeautify first!");
        }
    }

    /**
     * Queues a BackupTask on the executor and throws first if the session is not initialized.
     */
    public void backup(final ResultCallback<Boolean> callback)
    {
        checkInitialized();
        new BackupTask(callback).executeOnExecutor(executor);
    }

    /**
     * Queues a SnapshotTask. Only the spot tap listener calls this, after the circle has been
     * drawn and the mask wrapped.
     */
    private void snapshot(final ResultCallback<Boolean> callback)
    {
        checkInitialized();
        new SnapshotTask(callback).executeOnExecutor(executor);
    }

    /**
     * Queues a ClearHistoryTask behind any task already waiting on the executor.
     */
    public void clearHistory(final ResultCallback<Boolean> callback)
    {
        checkInitialized();
        new ClearHistoryTask(callback).executeOnExecutor(executor);
    }

    /**
     * Undo takes from the undo stack and pushes to the redo stack, and redo does the reverse. Both
     * use the same task. After a successful step the callback reloads the viewer's fast
     * background, the cached image and the current view, forcing the current view to reload. The
     * waiting cursor is hidden in both the result and the cancel case.
     */
    private void applyUndoRedo(UndoRedoDirection direction)
    {
        checkInitialized();
        if (viewer == null)
        {
            Log.d("BC_LOG", "unexpected situation: mViwer is null. skip it");
        }
        else
        {
            Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(viewer.getContext());
            ResultCallback<Boolean> callback = new ResultCallback<Boolean>()
            {
                @Override
                public void onResult(Boolean result)
                {
                    if (result)
                    {
                        viewer.refreshBuffer(ImageLoader.BufferName.fastBg, new ImageLoader.BufferLoadOptions());
                        viewer.refreshBuffer(ImageLoader.BufferName.cachedImage, new ImageLoader.BufferLoadOptions());
                        ImageLoader.BufferLoadOptions loadOptions = new ImageLoader.BufferLoadOptions();
                        loadOptions.forceReload = true;
                        viewer.refreshBuffer(ImageLoader.BufferName.curView, loadOptions);
                    }
                    Globals.getInstance().getDialogUtils().hideFromContext(viewer.getContext());
                }

                @Override
                public void onCancel()
                {
                    Globals.getInstance().getDialogUtils().hideFromContext(viewer.getContext());
                }

                @Override
                public void onError(Exception e)
                {
                }
            };
            HistoryStacks stacks = direction == UndoRedoDirection.UNDO ? new HistoryStacks(undoStack, redoStack) : new HistoryStacks(redoStack, undoStack);
            new UndoRedoTask(stacks, callback).executeOnExecutor(executor);
        }
    }

    public void undo()
    {
        applyUndoRedo(UndoRedoDirection.UNDO);
    }

    public void redo()
    {
        applyUndoRedo(UndoRedoDirection.REDO);
    }

    public boolean isInitialized()
    {
        return initialized.get();
    }

    /** Turns on the engine's face mode, which the live camera's face tracking runs in. */
    public boolean initFaceTracking()
    {
        return nativeEngine.enableFaceMode();
    }

    /** Turns the engine's face mode off again, dropping the tracked faces. */
    public boolean releaseFaceTracking()
    {
        return nativeEngine.disableFaceMode();
    }

    /**
     * Each stack size is read under that stack's own lock. StatusManager is told that undo is
     * possible when at least one entry is on the undo stack.
     */
    private void updateUndoRedoState()
    {
        boolean hasRedo;
        synchronized (redoStack)
        {
            hasRedo = redoStack.size() > 0;
        }
        StatusManager.getInstance().updateUndoRedoState(true, (getUndoSize() > 0), hasRedo, false);
    }

    /**
     * One step of history. The entry stores only the dump file's name, which is resolved against
     * dumpDir. load throws a RuntimeException when the file cannot be read back, and that fails
     * the task running it.
     */
    private class HistoryEntry
    {
        final long imageId;
        final String dumpFile;

        private HistoryEntry(long imageId, String dumpFile)
        {
            this.imageId = imageId;
            this.dumpFile = dumpFile;
        }

        RenderResult load()
        {
            RenderResult bufferWrapper = FileStore.loadFile(dumpDir + "/" + dumpFile, false);
            if (bufferWrapper == null || bufferWrapper.getImageBuffer() == null)
            {
                Log.d("BC_LOG", "[loadStepBufferWrapper] Unexpected Error: cannot correctly load step bufferWrapper from dump file: " + dumpFile);
                throw new RuntimeException("[loadStepBufferWrapper] Unexpected Error: cannot correctly load step bufferWrapper from dump file: " + dumpFile);
            }
            return bufferWrapper;
        }
    }

    /**
     * A queued detection request. load takes the image's buffer from the ViewEngine at scale 1.0
     * when the task runs, not when the request is queued.
     */
    private class PendingDetect
    {
        final long imageId;
        final ResultCallback<UIFaceRect> callback;

        private PendingDetect(long imageId, ResultCallback<UIFaceRect> callback)
        {
            this.imageId = imageId;
            this.callback = callback;
        }

        RenderResult load()
        {
            RenderResult bufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
            if (bufferWrapper == null || bufferWrapper.getImageBuffer() == null)
            {
                Log.d("BC_LOG", "[loadStepBufferWrapper] Unexpected Error: cannot correctly load image bufferWrapper from dump imageID: " + imageId);
                throw new RuntimeException("[loadStepBufferWrapper] Unexpected Error: cannot correctly load image bufferWrapper from dump imageID: " + imageId);
            }
            return bufferWrapper;
        }
    }

    /**
     * Pushes the current destination to the undo stack, so undo brings back the image as it was
     * before this tap. It also keeps a copy of the destination the first time a manual edit
     * happens. applyRoi returns 1, so RoiEffectTask does not swap the view and the callback gets
     * false.
     */
    private class SnapshotTask extends RoiEffectTask
    {
        @Override
        protected void onPostExecute(Boolean result)
        {
            deliver(result);
        }

        public SnapshotTask(ResultCallback<Boolean> callback)
        {
            super(callback);
        }

        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            // store the current result for undo
            long activeImageId = getActiveImageId();
            String dumpFileName = FileStore.saveFile(dstImageBuffer, dumpDir);
            synchronized (undoStack)
            {
                undoStack.add(new HistoryEntry(activeImageId, dumpFileName));
            }

            // backup manual src buffer
            if (spotManualSrcBuffer == null)
            {
                spotManualSrcBuffer = new RenderResult();
                spotManualSrcBuffer.name = "VenusSpotManualSrc";
                spotManualSrcBuffer.copyFrom(ensureDstImageBuffer());
            }

            return 1;
        }

        @Override
        protected void deliver(Boolean result)
        {
            updateUndoRedoState();
            super.deliver(result);
        }

        @Override
        public void onCancelled()
        {
            updateUndoRedoState();
            super.onCancelled();
        }
    }

    /**
     * Overrides doInBackground, so RoiEffectTask's buffer swap is skipped and the result is always
     * true. The source is dumped and pushed, then the same entry is removed at once and its file
     * deleted. The undo stack ends as it started, and nativeRoi becomes a new, empty spot list.
     */
    private class BackupTask extends RoiEffectTask
    {
        @Override
        protected void onPostExecute(Boolean result)
        {
            deliver(result);
        }

        public BackupTask(ResultCallback<Boolean> callback)
        {
            super(callback);
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            return (applyRoi(new UIFaceModifiedROI()) == 0);
        }

        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            // backup current source
            long activeImageId = getActiveImageId();
            String dumpFileName = FileStore.saveFile(getSrcImageBuffer(), dumpDir);
            synchronized (undoStack)
            {
                undoStack.add(new HistoryEntry(activeImageId, dumpFileName));

                nativeRoi = new UISpotCount();

                FileStore.deleteFile(dumpDir + "/" + undoStack.removeLast().dumpFile);
            }
            return 0;
        }

        @Override
        protected void deliver(Boolean result)
        {
            updateUndoRedoState();
            super.deliver(result);
        }

        @Override
        public void onCancelled()
        {
            updateUndoRedoState();
            super.onCancelled();
        }
    }

    private enum UndoRedoDirection
    {
        UNDO, REDO
    }

    /**
     * The two stacks one step moves between: the step is taken from srcStack and the current state
     * is pushed onto dstStack.
     */
    private class HistoryStacks
    {
        private final LinkedList<HistoryEntry> srcStack;
        private final LinkedList<HistoryEntry> dstStack;

        private HistoryStacks(LinkedList<HistoryEntry> srcStack, LinkedList<HistoryEntry> dstStack)
        {
            this.srcStack = srcStack;
            this.dstStack = dstStack;
        }
    }

    /**
     * For an undo with one step stored: the entry is popped and its dump loaded and deleted. The
     * current destination is dumped as a redo entry with the same image id. The loaded buffer then
     * goes to the ViewEngine and replaces the destination. Undo size goes from 1 to 0 and redo
     * size from 0 to 1. The manual source copy is dropped, and an empty stack only reports false.
     */
    private class UndoRedoTask extends CallbackTask
    {
        private final HistoryStacks stacks;

        public UndoRedoTask(HistoryStacks stacks, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.stacks = stacks;
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            boolean retVal = false;

            if (stacks.srcStack.size() >= 1)
            {
                HistoryEntry oldHistory;
                synchronized (stacks.srcStack)
                {
                    oldHistory = stacks.srcStack.removeLast();
                }
                RenderResult oldBufferWrapper = oldHistory.load();
                FileStore.deleteFile(dumpDir + "/" + oldHistory.dumpFile);
                String savedDumpFileName = FileStore.saveFile(dstImageBuffer, dumpDir);
                HistoryEntry newHistory = new HistoryEntry(oldHistory.imageId, savedDumpFileName);
                synchronized (stacks.dstStack)
                {
                    stacks.dstStack.add(newHistory);
                }

                ViewEngine.getInstance().setImageBuffer(oldHistory.imageId, oldBufferWrapper);
                dstImageBuffer.release();

                dstImageBuffer = null;
                dstImageBuffer = oldBufferWrapper;

                if (spotManualSrcBuffer != null)
                {
                    spotManualSrcBuffer.release();
                    spotManualSrcBuffer = null;
                }

                retVal = true;
            }
            else
            {
                Log.d("BC_LOG", "[ApplyUndoRedoTask] unexpected situation: empty srcStack. skip it");
            }

            return retVal;
        }

        @Override
        protected void deliver(Boolean result)
        {
            updateUndoRedoState();
            super.deliver(result);
        }

        @Override
        public void onCancelled()
        {
            updateUndoRedoState();
            super.onCancelled();
        }
    }

    /**
     * Both histories and their dump files are removed first, even when no source is held. With a
     * source, the view gets the source back and the destination is rebuilt from it. The manual
     * copy and the spare buffer are dropped as well. The result is false only when no source is
     * held.
     */
    private class ClearHistoryTask extends CallbackTask
    {
        public ClearHistoryTask(ResultCallback<Boolean> callback)
        {
            super(callback);
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            deleteDumpFiles(undoStack);
            deleteDumpFiles(redoStack);
            boolean result = false;
            if (srcImageBuffer != null)
            {
                long imageID = getActiveImageId();
                ViewEngine.getInstance().setImageBuffer(imageID, srcImageBuffer);

                if (dstImageBuffer != null)
                {
                    dstImageBuffer.release();
                    dstImageBuffer = null;
                }
                ensureDstImageBuffer();

                if (spotManualSrcBuffer != null)
                {
                    spotManualSrcBuffer.release();
                    spotManualSrcBuffer = null;
                }

                if (spareImageBuffer != null)
                {
                    spareImageBuffer.release();
                    spareImageBuffer = null;
                }

                result = true;
            }

            return result;
        }

        @Override
        protected void deliver(Boolean result)
        {
            updateUndoRedoState();
            super.deliver(result);
        }

        @Override
        public void onCancelled()
        {
            updateUndoRedoState();
            super.onCancelled();
        }
    }

    /**
     * A null or empty stack is left alone. Otherwise each entry's dump file is deleted under the
     * stack's lock, skipping entries that are null or have no file name, and the list is emptied.
     */
    private void deleteDumpFiles(LinkedList<HistoryEntry> stack)
    {
        if (stack != null && stack.size() > 0)
        {
            synchronized (stack)
            {
                for (int i = 0; i < stack.size(); ++i)
                {
                    final HistoryEntry history = stack.get(i);
                    if (history != null && history.dumpFile != null && !history.dumpFile.isEmpty())
                    {
                        FileStore.deleteFile(dumpDir + "/" + history.dumpFile);
                    }
                }
                stack.clear();
            }
        }
    }

    /**
     * The release point becomes a 0..1 ratio of the image, and a tap outside the image is ignored.
     * The bird view is hidden first. When a session is running, the circle is drawn into the mask,
     * the mask is wrapped and a snapshot is queued. Its callback passes the result to editCallback
     * and then reloads the viewer's buffers.
     */
    private class SpotRemovalListener implements ImageEventType.ReleaseListener
    {
        @Override
        public void onRelease(float absX, float absY)
        {
            resetPanZoom();
            PanZoomTransformer.PanZoomPoint point = viewer.toImageRatio(absX, absY, false);

            if (point.x < 0.0f || point.x > 1.0f || point.y < 0.0f || point.y > 1.0f)
            {
                return; // ignore outside query
            }

            if (isInitialized())
            {
                Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(viewer.getContext());
                drawSpotCircle(point);
                prepareMaskBuffer();

                snapshot(new ResultCallback<Boolean>()
                {
                    @Override
                    public void onResult(Boolean result)
                    {
                        Globals.getInstance().getDialogUtils().hideFromContext(viewer.getContext());
                        if (editCallback != null)
                        {
                            editCallback.onResult(result);
                        }
                        viewer.refreshBuffer(ImageLoader.BufferName.fastBg, new ImageLoader.BufferLoadOptions());
                        viewer.refreshBuffer(ImageLoader.BufferName.cachedImage, new ImageLoader.BufferLoadOptions());
                        ImageLoader.BufferLoadOptions loadOptions = new ImageLoader.BufferLoadOptions();
                        loadOptions.forceReload = true;
                        viewer.refreshBuffer(ImageLoader.BufferName.curView, loadOptions);
                    }

                    @Override
                    public void onCancel()
                    {
                        Log.d("BC_LOG", "Unexpected Error: applySpotRemovalManual got canceled");
                        Globals.getInstance().getDialogUtils().hideFromContext(viewer.getContext());
                    }

                    @Override
                    public void onError(Exception e)
                    {

                    }
                });
            }
        }
    }

    /**
     * Dragging moves the bird-view preview to the touch point. The coordinates are truncated to
     * whole pixels.
     */
    private class PanListener implements ImageEventType.DragListener
    {
        @Override
        public void onDrag(float x, float y)
        {
            panViewer((int) x, (int) y);
        }
    }

    /**
     * Pressing shows the bird-view preview at the touch point, the same way as dragging.
     */
    private class TouchListener implements ImageEventType.PressListener
    {
        @Override
        public void onPress(float x, float y)
        {
            panViewer((int) x, (int) y);
        }
    }

    /**
     * Builds new listener instances each time. unregisterListeners removes only the ones held in
     * the fields, so a second call without unregistering in between leaves the first set
     * registered.
     */
    public void registerListeners()
    {
        brushListener = new TouchListener();
        panListener = new PanListener();
        touchListener = new SpotRemovalListener();
        ImageEventType.getInstance().addListener(brushListener);
        ImageEventType.getInstance().addListener(panListener);
        ImageEventType.getInstance().addListener(touchListener);
    }

    public void unregisterListeners()
    {
        ImageEventType.getInstance().removeListener(brushListener);
        ImageEventType.getInstance().removeListener(panListener);
        ImageEventType.getInstance().removeListener(touchListener);
        brushListener = null;
        panListener = null;
        touchListener = null;
    }

    /**
     * Only a PanZoomViewer can show the bird view, and only once a preview bitmap is loaded.
     * Otherwise the call does nothing.
     */
    private void panViewer(int x, int y)
    {
        if (viewer != null && viewer instanceof PanZoomViewer && savedBitmap != null)
        {
            ((PanZoomViewer) viewer).showBirdView(BirdView.BirdViewMode.contentAwareFill, x, y, savedBitmap, null);
        }
    }

    private void resetPanZoom()
    {
        if (viewer != null && viewer instanceof PanZoomViewer)
        {
            ((PanZoomViewer) viewer).hideBirdView();
        }
    }

    /**
     * An index at or above the list's size is ignored. A negative index reaches ArrayList.get and
     * throws IndexOutOfBoundsException.
     */
    public void setBrushSizeIndex(int brushSizeIndex)
    {
        if (brushSizeIndex < BRUSH_RATIOS.size())
        {
            brushRatio = BRUSH_RATIOS.get(brushSizeIndex);
        }
    }

    /**
     * The ratio point is scaled to mask pixels: (0.5, 0.25) on a 4000×3000 mask gives (2000, 750).
     * The radius is the face rectangle's shorter side times brushRatio, and never less than 5. A
     * 300×400 face at level 4 gives 300 × 1/30 = 10. The whole mask is cleared before drawing, so
     * it only ever holds the latest tap.
     */
    private void drawSpotCircle(PanZoomTransformer.PanZoomPoint screenPoint)
    {
        if (maskBitmap != null && sessionHolder != null)
        {
            int x = (int) (screenPoint.x * maskWidth);
            int y = (int) (screenPoint.y * maskHeight);
            // brush radius scales with the smaller side of the face rectangle
            float ratio = Math.max(5.0f, Math.min(sessionHolder.faceRect.getRight() - sessionHolder.faceRect.getLeft(), sessionHolder.faceRect.getBottom() - sessionHolder.faceRect.getTop()) * brushRatio);

            synchronized (maskBitmap)
            {
                canvas.save();

                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(x, y, ratio, paint);

                canvas.restore();
            }
        }
    }

    private interface Marker
    {
    }

    /**
     * A new wrapper is made at each tap around the current mask bitmap, after the previous wrapper
     * is released. Nothing happens while no mask exists.
     */
    private void prepareMaskBuffer()
    {
        if(maskBitmap != null)
        {
            if(pimpleMaskBuffer != null)
            {
                pimpleMaskBuffer.release();
                pimpleMaskBuffer = null;
            }

            pimpleMaskBuffer = new RenderResult();
            pimpleMaskBuffer.name = "VenusPimpleMask";
            pimpleMaskBuffer.attachBitmap(maskBitmap);
        }
    }

    /**
     * Loads the bird-view bitmap and replaces the mask with a transparent ARGB_8888 bitmap the
     * size of the active image. When the ViewEngine reports a zero width or height, no mask is
     * made and later taps draw nothing. History from earlier edits is then deleted, and the
     * undo/redo state is sent.
     */
    public void onBeginEdit()
    {
        savedBitmap = Globals.getInstance().getBirdViewBitmap();
        if (maskBitmap != null)
        {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        long imageId = getActiveImageId();
        final ViewEngine.ImageInfo imageSize = ViewEngine.getInstance().getImageInfo(imageId);
        if (imageSize.size.width > 0 && imageSize.size.height > 0)
        {
            if (canvas != null)
            {
                canvas = null;
            }
            maskWidth = (int) imageSize.size.width;
            maskHeight = (int) imageSize.size.height;
            maskBitmap = BitmapUtils2.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            maskBitmap.eraseColor(0); //Color.TRANSPARENT
            canvas = new Canvas(maskBitmap);
        }

        // clear the dump files from previous runs
        deleteDumpFiles(undoStack);
        deleteDumpFiles(redoStack);
        updateUndoRedoState();
    }

    /**
     * Frees the mask, the canvas and the bird-view bitmap, deletes every history dump and hides
     * the bird view. Unlike onBeginEdit, it does not send the undo/redo state.
     */
    public void onEndEdit()
    {
        if (maskBitmap != null)
        {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        canvas = null;
        savedBitmap = null;
        deleteDumpFiles(undoStack);
        deleteDumpFiles(redoStack);
        Globals.getInstance().releaseBirdViewBitmap();
        resetPanZoom();
    }

    /**
     * Replaces the bird-view bitmap with one loaded at the given sample size, which panViewer then
     * shows.
     */
    public void loadPreviewBitmap(int sampleSize)
    {
        savedBitmap = Globals.getInstance().loadBirdViewBitmap(sampleSize);
    }

    /**
     * Counts the undo steps under the stack's lock. getEditCount and updateUndoRedoState both read
     * it.
     */
    public int getUndoSize()
    {
        synchronized (undoStack)
        {
            return (undoStack != null) ? undoStack.size() : 0;
        }
    }

    /**
     * The clientId-based entry points below each check initialization, queue their task and make
     * it the current task, so cancelCurrentTask can drop it.
     */
    public void begin(int clientId, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        BeginTask task = new BeginTask(clientId, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class BeginTask extends RoiEffectTask
    {
        private int clientId = 0;

        public BeginTask(int clientId, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.clientId = clientId;
        }

        /**
         * Marks the helper as locked and makes sure a destination exists. It returns -1, so the
         * view is not swapped and the callback gets false.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            unlocked.get();
            unlocked.set(false);
            getSrcImageBuffer();
            ensureDstImageBuffer();
            return -1;
        }
    }

    public void restore(int clientId, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        RestoreTask task = new RestoreTask(clientId, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class RestoreTask extends RoiEffectTask
    {
        private int clientId = 0;

        public RestoreTask(int clientId, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.clientId = clientId;
        }

        /**
         * Makes sure a destination exists. It returns -1, so RoiEffectTask leaves the view alone
         * and reports false.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            getSrcImageBuffer();
            ensureDstImageBuffer();
            return -1;
        }
    }

    public void switchTo(int clientId, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        SwitchTask task = new SwitchTask(clientId, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class SwitchTask extends RoiEffectTask
    {
        private int clientId = 0;

        public SwitchTask(int clientId, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.clientId = clientId;
        }

        /**
         * Makes sure a destination exists, then returns -1, which reports false without swapping
         * the view.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            getSrcImageBuffer();
            ensureDstImageBuffer();
            return -1;
        }
    }

    public void mode(int clientId, boolean isFinal, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        ModeTask task = new ModeTask(clientId, isFinal, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class ModeTask extends RoiEffectTask
    {
        private int clientId = 0;
        private boolean isFinal = false;

        public ModeTask(int clientId, boolean isFinal, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.clientId = clientId;
            this.isFinal = isFinal;
        }

        /**
         * Ensures the destination and returns -1, so the callback gets false and the view is
         * unchanged. clientId and isFinal are stored and not read.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            getSrcImageBuffer();
            ensureDstImageBuffer();
            return -1;
        }
    }

    public void refresh(int clientId, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        RefreshTask task = new RefreshTask(clientId, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class RefreshTask extends RoiEffectTask
    {
        private int clientId = 0;

        public RefreshTask(int clientId, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.clientId = clientId;
        }

        /**
         * Ensures the destination and reports false through the -1 return code.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            getSrcImageBuffer();
            ensureDstImageBuffer();
            return -1;
        }
    }

    public void prepare(int clientId, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        PrepareTask task = new PrepareTask(clientId, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class PrepareTask extends RoiEffectTask
    {
        private int clientId = 0;

        public PrepareTask(int clientId, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.clientId = clientId;
        }

        /**
         * Ensures the destination and reports false through the -1 return code, leaving the view
         * as it was.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            getSrcImageBuffer();
            ensureDstImageBuffer();
            return -1;
        }
    }

    public void process(int strength, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        ProcessTask task = new ProcessTask(strength, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class ProcessTask extends RoiEffectTask
    {
        private int index = 0;

        public ProcessTask(int strength, ResultCallback<Boolean> callback)
        {
            super(callback);
            index = strength;
        }

        /**
         * Returns -1 without touching any buffer, so the callback gets false.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            if (viewer != null && viewer.imageInfo == null)
            {
            }
            return -1;
        }
    }

    public void submitRoi(final UIFaceParam roi, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        SubmitTask task = new SubmitTask(roi, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class SubmitTask extends RoiEffectTask
    {
        private UIFaceParam roi = null;
        private UIFaceInfo result = null;

        public SubmitTask(UIFaceParam roi, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.roi = roi;
        }

        /**
         * Ensures the destination only when the viewer has face data. It always returns -1, so no
         * swap is made.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            if (viewer != null && viewer.imageInfo != null && viewer.imageInfo.faceList != null && viewer.imageInfo.faceData != null)
            {
                getSrcImageBuffer();
                ensureDstImageBuffer();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            deliver(result);
        }

        /**
         * Calls the callback only when the viewer, its image info or its face list is missing.
         * With a face list present, the callback is never called, not even with false.
         */
        @Override
        public void deliver(Boolean result)
        {
            if (viewer == null || viewer.imageInfo == null || viewer.imageInfo.faceList == null)
            {
                super.deliver(result);
            }
        }
    }

    public void applyModel(ResultCallback<Boolean> callback)
    {
        checkInitialized();
        ApplyModelTask task = new ApplyModelTask(callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class ApplyModelTask extends RoiEffectTask
    {
        public ApplyModelTask(ResultCallback<Boolean> callback)
        {
            super(callback);
        }

        /**
         * Runs only when the viewer holds a face list and face data, and the image type is not -1
         * or -2. The engine then gets the source's size and the number of faces for reshaping. A
         * return of 0 makes RoiEffectTask show the destination, and any missing piece reports -1.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            int iRet = -1;
            if (viewer != null && viewer.imageInfo != null && viewer.imageInfo.faceList != null && viewer.imageInfo.faceData != null)
            {
                int lockFront = viewer.imageInfo.imageType;

                if (lockFront != -1 && lockFront != -2)
                {
                    RenderResult bufferWrapper = getSrcImageBuffer();
                    if (bufferWrapper != null)
                    {
                        int bufferType = viewer.imageInfo.imageType;
                        int faceCount = viewer.imageInfo.faceList.size();
                        int sourceWidth = (int) bufferWrapper.getImageBuffer().getWidth();
                        int sourceHeight = (int) bufferWrapper.getImageBuffer().getHeight();
                        ReshapeInitData initData = new ReshapeInitData(faceCount);

                        iRet = nativeEngine.initReshape(sourceWidth, sourceHeight, faceCount, initData, bufferType);
                    }
                }
            }
            return iRet;
        }
    }

    public void applyMask(final UIFaceParam roi, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        ApplyMaskTask task = new ApplyMaskTask(roi, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class ApplyMaskTask extends RoiEffectTask
    {
        private UIFaceParam roi = null;

        public ApplyMaskTask(UIFaceParam roi, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.roi = roi;
        }

        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            if (viewer != null && viewer.imageInfo != null && viewer.imageInfo.faceData != null)
            {
                getSrcImageBuffer();
                ensureDstImageBuffer();
            }
            return -1;
        }
    }

    public void copyBuffer(ResultCallback<Boolean> callback)
    {
        checkInitialized();
        CopyBufferTask task = new CopyBufferTask(callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class CopyBufferTask extends RoiEffectTask
    {
        public CopyBufferTask(ResultCallback<Boolean> callback)
        {
            super(callback);
        }

        /**
         * Copies the current image's effect buffer into a new RenderResult and stores it as the
         * result of the current step. The status is cast to EffectStatus, so any other status type
         * throws ClassCastException. The -1 return reports false.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            final StatusManager sM = StatusManager.getInstance();
            long activeImageId = sM.getCurrentImageId();
            EffectStatus curState = (EffectStatus) sM.getImageStatus(activeImageId);
            RenderResult mBitmap = curState.getEffectInfo().getBuffer();

            RenderResult dstWrapper = null;

            if (mBitmap != null)
            {
                dstWrapper = new RenderResult();
                dstWrapper.copyFrom(mBitmap);
                curState.setResult(sM.getCurrentStep(activeImageId), dstWrapper);
            }

            return -1;
        }
    }

    public void open(int ID, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        OpenTask task = new OpenTask(ID, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class OpenTask extends RoiEffectTask
    {
        private int index = 0;

        public OpenTask(int openID, ResultCallback<Boolean> callback)
        {
            super(callback);
            index = openID;
        }

        /**
         * Returns -1 without touching any buffer, so the callback gets false. The stored index is
         * not read.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            if (viewer != null && viewer.imageInfo == null)
            {
            }
            return -1;
        }
    }

    public void applyFaceFeatures()
    {
        if (viewer != null && viewer.imageInfo != null && viewer.imageInfo.faceList != null)
        {
            int faceCount = viewer.imageInfo.faceList.size();
            ReshapeInitData initData = new ReshapeInitData(faceCount);
        }
    }

    /**
     * Face mode is on for every image type except -1 and -2. Nothing changes while no viewer or
     * image info is attached.
     */
    public void applyFaceMode()
    {
        if (viewer != null && viewer.imageInfo != null)
        {
            int lockFront = viewer.imageInfo.imageType;
            if (lockFront != -1 && lockFront != -2)
            {
                nativeEngine.enableFaceMode();
            }
            else
            {
                nativeEngine.disableFaceMode();
            }
        }
    }

    /**
     * Resets the engine whether or not a viewer is attached.
     */
    public void resetFaceState()
    {
        nativeEngine.reset();
        if (viewer != null && viewer.imageInfo != null && viewer.imageInfo.faceList != null)
        {
            int lockFront = viewer.imageInfo.imageType;
        }
    }

    public boolean hasFaceData()
    {
        return nativeEngine.hasFaceData();
    }

    public boolean hasFaceFeatures()
    {
        return nativeEngine.hasFaceFeatures();
    }

    public int getFaceCount()
    {
        return nativeEngine.getFaceCount();
    }

    public void flagRevert(boolean flag, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        FlagRevertTask task = new FlagRevertTask(flag, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class FlagRevertTask extends RoiEffectTask
    {
        private UIFaceInfo roi = null;
        private boolean flag;

        public FlagRevertTask(boolean jumpstorm, ResultCallback<Boolean> callback)
        {
            super(callback);
            flag = jumpstorm;
        }

        /**
         * Always returns -1. deliver then passes the false result on in both of its branches.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            if (viewer != null && viewer.imageInfo != null && viewer.imageInfo.faceData == null)
            {
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            deliver(result);
        }

        @Override
        public void deliver(Boolean result)
        {
            if (viewer != null && viewer.imageInfo != null)
            {
                super.deliver(result);
            }
            else
            {
                super.deliver(result);
            }
        }
    }

    public void flagApply(boolean flag, ResultCallback<Boolean> callback)
    {
        checkInitialized();
        FlagApplyTask task = new FlagApplyTask(flag, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class FlagApplyTask extends RoiEffectTask
    {
        private UIFaceInfo roi = null;
        private boolean flag;

        public FlagApplyTask(boolean jumpstorm, ResultCallback<Boolean> callback)
        {
            super(callback);
            flag = jumpstorm;
        }

        /**
         * Always returns -1, and deliver passes the false result on in both of its branches.
         */
        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            if (viewer != null && viewer.imageInfo != null && viewer.imageInfo.faceData == null)
            {
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            deliver(result);
        }

        @Override
        public void deliver(Boolean result)
        {
            if (viewer != null && viewer.imageInfo != null)
            {
                super.deliver(result);
            }
            else
            {
                super.deliver(result);
            }
        }
    }

    /**
     * Wraps the caller's mask in a new RenderResult before queuing. The task releases that wrapper
     * and reports false.
     */
    public void applyEffect(Bitmap maskBitmap, UIFaceArea faceRect, ResultCallback<Boolean> callback, int faceID)
    {
        checkInitialized();

        RenderResult maskWrapper = new RenderResult();
        maskWrapper.name = "DoubleEyelidMask";
        maskWrapper.attachBitmap(maskBitmap);

        ApplyEffectTask task = new ApplyEffectTask(maskWrapper, faceRect, callback, faceID);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    private class ApplyEffectTask extends CallbackTask
    {
        private final UIFaceArea faceArea;
        private final int faceId;
        private RenderResult maskWrapper;

        public ApplyEffectTask(RenderResult maskWrapper, final UIFaceArea faceRect, ResultCallback<Boolean> callback, int faceID)
        {
            super(callback);
            this.faceArea = faceRect;
            this.faceId = faceID;
            this.maskWrapper = maskWrapper;
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            int nRet = -1;
            Log.d("BC_LOG", "[VenusHelper] fail to apply effect. nRet=" + nRet);

            if (maskWrapper != null)
            {
                maskWrapper.release();
                maskWrapper = null;
            }

            return false;
        }
    }

    /**
     * Detection requests are served one at a time in FIFO order. A new task starts only when no
     * task of ours is running. Otherwise the
     * request waits until runNextDetect drains the queue after the current task delivers. The
     * queue is not locked, so call this on the main thread, where deliverResult also runs.
     */
    public void detectRoughFace(long callerID, final ResultCallback<UIFaceRect> callback)
    {
        detectQueue.add(new PendingDetect(callerID, callback));
        // A new task starts only when none is running. Otherwise deliverResult of the running task
        // starts the next request.
        if (currentDetectTask == null)
        {
            runNextDetect();
        }
    }

    /**
     * Takes the oldest request. An empty queue clears currentDetectTask, so the next
     * detectRoughFace starts a task right away.
     */
    private void runNextDetect()
    {
        if (detectQueue.isEmpty())
        {
            currentDetectTask = null;
        }

        else
        {
            PendingDetect request = detectQueue.poll();
            currentDetectTask = new DetectRoughFaceTask(request);
            currentDetectTask.executeOnExecutor(executor);
        }
    }

    private class DetectRoughFaceTask extends AsyncTask<Void, Integer, TaskResult<UIFaceRect>>
    {
        private PendingDetect request = null;

        public DetectRoughFaceTask(PendingDetect request)
        {
            this.request = request;
        }

        /**
         * Blocks until the engine's model is loaded, then loads the image. A load failure becomes
         * an error result. A loaded buffer is released again, and the result is success with an
         * empty face rectangle.
         */
        @Override
        protected TaskResult<UIFaceRect> doInBackground(Void... arg0)
        {
            waitForModelLoaded();
            RenderResult bufferWrapper = null;
            try
            {
                bufferWrapper = request.load();
            }
            catch (Exception e)
            {
                return new TaskResult<UIFaceRect>(false, null, e);
            }

            if (bufferWrapper == null)
            {
                return new TaskResult<UIFaceRect>(true, null, null);
            }
            else
            {
                bufferWrapper.release();
                int nRet = -1;
                Log.d("BC_LOG", "[DetectRoughFace] ERROR: uiVenus.CollageDetectFace iRet=" + nRet);

                return new TaskResult<UIFaceRect>(true, new UIFaceRect(), null);
            }
        }

        @Override
        protected void onPostExecute(TaskResult<UIFaceRect> result)
        {
            deliverResult(result);
        }

        /**
         * Maps the result onto the request's callback: a value goes to onResult, success with no
         * value goes to onCancel, and failure goes to onError. runNextDetect runs even when the
         * request has no callback, so the queue keeps moving.
         */
        protected void deliverResult(final TaskResult<UIFaceRect> result)
        {
            if (request.callback != null)
            {
                if (result.isSuccess())
                {
                    UIFaceRect faceRect = result.getValue();
                    if (faceRect != null)
                    {
                        request.callback.onResult(faceRect);
                    }
                    else
                    {
                        request.callback.onCancel();
                    }
                }
                else
                {
                    Exception e = result.getError();
                    request.callback.onError(e);
                }
            }
            runNextDetect();
        }
    }

    private RoughFaceDetectState getDetectState()
    {
        return nativeEngine.getRoughFaceDetectState();
    }

    private int fetchFaceRect(UIFaceRect faceRect)
    {
        return nativeEngine.getRoughFaceResult(faceRect);
    }

    public void registerPanListener()
    {
        StatusManager.getInstance().addApplyPendingListener(faceListener);
    }

    public void unregisterPanListener()
    {
        StatusManager.getInstance().removeApplyPendingListener(faceListener);
    }

    public void unregisterFaceSwitch()
    {
        StatusManager.getInstance().removeFacePointListener(faceSwitchListener);
    }

    public void restoreSourceBuffer()
    {
        replaceSourceBuffer(getSrcImageBuffer());
    }

    /**
     * When a linked image is set and the current image is linked to it, the linked id wins. With
     * current image 5 linked to 9, buffers go to image 9. With no linked image the current id is
     * used.
     */
    private long getActiveImageId()
    {
        long activeImageId = StatusManager.getInstance().getCurrentImageId();
        if (StatusManager.getInstance().getLinkedImageId() != -1 && StatusManager.getInstance().isLinkedImage(activeImageId))
        {
            activeImageId = StatusManager.getInstance().getLinkedImageId();
        }
        return activeImageId;
    }

    /**
     * Drops the destination and copies it again from the source, so it matches the untouched
     * image.
     */
    public void resetDstBuffer()
    {
        if (dstImageBuffer != null)
        {
            dstImageBuffer.release();
            dstImageBuffer = null;
        }
        ensureDstImageBuffer();
    }

    public void releaseNativeEngine()
    {
        nativeEngine.delete();
    }

    /**
     * The face beautify effects of the engine. Each one renders the source into dst at the given
     * strength, so moving a slider always starts again from the untouched source.
     */
    public void applySkinSmooth(int strength, ResultCallback<Boolean> callback)
    {
        // The lambda runs later on the executor. strength is captured now, while the destination
        // is fetched, or copied from the source, when the task runs.
        applyBeautify((src, roi) -> nativeEngine.applySkinSmooth(src.getBitmap(), ensureDstImageBuffer().getBitmap(), strength, roi), callback);
    }

    public void applyOilRemoval(int strength, ResultCallback<Boolean> callback)
    {
        applyBeautify((src, roi) -> nativeEngine.applyOilRemoval(src.getBitmap(), ensureDstImageBuffer().getBitmap(), strength, roi), callback);
    }

    /**
     * variant selects the engine's second contour mode; the beautifier panel uses the plain one
     * (false).
     */
    public void applyContourFace(int strength, boolean variant, ResultCallback<Boolean> callback)
    {
        applyBeautify((src, roi) -> nativeEngine.applyContourFace(src.getBitmap(), ensureDstImageBuffer().getBitmap(), strength, variant, roi), callback);
    }

    public void applyContourNose(int strength, ResultCallback<Boolean> callback)
    {
        applyBeautify((src, roi) -> nativeEngine.applyContourNose(src.getBitmap(), ensureDstImageBuffer().getBitmap(), strength, roi), callback);
    }

    public void applySmile(int strength, ResultCallback<Boolean> callback)
    {
        applyBeautify((src, roi) -> nativeEngine.applySmile(src.getBitmap(), ensureDstImageBuffer().getBitmap(), strength, roi), callback);
    }

    public void applySparkleEye(int strength, ResultCallback<Boolean> callback)
    {
        applyBeautify((src, roi) -> nativeEngine.applySparkleEye(src.getBitmap(), ensureDstImageBuffer().getBitmap(), strength, roi), callback);
    }

    public void applySkinToner(int strength, ResultCallback<Boolean> callback)
    {
        applyBeautify((src, roi) -> nativeEngine.applySkinToner(src.getBitmap(), ensureDstImageBuffer().getBitmap(), strength, roi), callback);
    }

    public void applyFaceReshape(int strength, ResultCallback<Boolean> callback)
    {
        applyBeautify((src, roi) -> nativeEngine.applyFaceReshape(src.getBitmap(), ensureDstImageBuffer().getBitmap(), strength, roi), callback);
    }

    /**
     * Draws double eyelids from the mask (eyelidIndex picks the style) onto the source, with the
     * points, colour and intensity of effectInfo. No mask (it could not be decoded) fails with
     * false.
     */
    public void applyEyelid(Bitmap maskBitmap, FaceEffectInfo effectInfo, ResultCallback<Boolean> callback, int eyelidIndex)
    {
        applyBeautify((src, roi) -> (maskBitmap == null) ? -1 : nativeEngine.applyDoubleEyelids(src.getBitmap(), ensureDstImageBuffer().getBitmap(), maskBitmap, effectInfo, eyelidIndex, roi), callback);
    }

    /** A beautify effect starts a new result, not yet submitted. */
    private void applyBeautify(SourceEffect effect, ResultCallback<Boolean> callback)
    {
        // Clearing resultSubmitted means releaseBeautify will restore the source unless submit
        // runs again after this effect.
        checkInitialized();
        resultSubmitted = false;
        startSourceEffect(effect, callback);
    }

    /** What one effect does with the source (dst gets the result): the engine's code, 0 on success. */
    private interface SourceEffect
    {
        int apply(RenderResult src, UIFaceModifiedROI roi);
    }

    /** Queues the effect as the current task; callers have checked the helper is initialized. */
    private void startSourceEffect(SourceEffect effect, ResultCallback<Boolean> callback)
    {
        // The new task replaces currentTask, but a task queued earlier is not cancelled and still
        // runs first.
        SourceEffectTask task = new SourceEffectTask(effect, callback);
        task.executeOnExecutor(executor);
        currentTask = task;
    }

    /**
     * Runs one effect from the source into dst. A session released meanwhile (no source) fails
     * with -1, like any engine error.
     */
    private class SourceEffectTask extends RoiEffectTask
    {
        private final SourceEffect effect;

        public SourceEffectTask(SourceEffect effect, ResultCallback<Boolean> callback)
        {
            super(callback);
            this.effect = effect;
        }

        @Override
        protected int applyRoi(UIFaceModifiedROI roi)
        {
            // The source is read when the task runs, so a session released after queuing gives -1
            // and false.
            RenderResult src = getSrcImageBuffer();
            return (src == null) ? -1 : effect.apply(src, roi);
        }
    }

    /**
     * Drops the effect the preview shows: a queued effect is cancelled and the view engine gets
     * the source back. dst keeps its pixels until resetDstBuffer or the next effect.
     */
    public void resetBeautify()
    {
        cancelCurrentTask();
        // Without a source there is nothing to give the view back, so only the cancel happens.
        if (srcImageBuffer != null)
        {
            restoreSourceBuffer();
        }
    }

    /**
     * Ends the panel's effect: a queued effect is cancelled and, unless the result was submitted,
     * the view engine gets the source back (the panel then reloads its buffers). The buffers stay
     * until uninitBeautifyAsync.
     */
    public void releaseBeautify()
    {
        cancelCurrentTask();
        // For example: apply an effect, submit, then release. The submitted result stays on screen
        // and the flag is reset for the next effect.
        if (!resultSubmitted && srcImageBuffer != null)
        {
            restoreSourceBuffer();
        }
        resultSubmitted = false;
    }

    /** A task that has not started is dropped; a running one finishes and reports onCancel. */
    private void cancelCurrentTask()
    {
        if (currentTask != null)
        {
            // cancel(false) does not interrupt a running task. Nulling the field makes a second
            // call do nothing.
            currentTask.cancel(false);
            currentTask = null;
        }
    }

    /** Brush size of the manual spot tap: a level 0..4 (see setBrushSizeIndex). */
    public void setSpotSize(int sizeLevel)
    {
        // Levels outside 0..4 are handled by setBrushSizeIndex: 5 or more is ignored, and a
        // negative level throws.
        setBrushSizeIndex(sizeLevel);
    }

    /** Spot size level 0..4 that the automatic removal looks for; other values are ignored. */
    public void setSpotSizeLevel(int sizeLevel)
    {
        if (sizeLevel >= 0 && sizeLevel < BRUSH_RATIOS.size())
        {
            spotSizeLevel = sizeLevel;
        }
    }

    /**
     * Finds and removes the spots of the current size level over the whole source. The number of
     * spots removed is read back with getSpotCount.
     */
    public void applySpotRemovalAuto(ResultCallback<Boolean> callback)
    {
        checkInitialized();
        // Captured now, so a setSpotSizeLevel call after queuing does not change this removal.
        final int sizeLevel = spotSizeLevel;
        startSourceEffect((src, roi) ->
        {
            UISpotCount spots = new UISpotCount();
            // The engine fills spots with what it removed. nativeRoi and the applied flag change
            // only on success, so a failed run keeps the previous count.
            int ret = nativeEngine.removeSpotsAuto(src.getBitmap(), ensureDstImageBuffer().getBitmap(), sizeLevel, spots, roi);
            if (ret == 0)
            {
                nativeRoi = spots;
                autoSpotApplied = true;
            }
            return ret;
        }, callback);
    }

    /**
     * Takes the automatic removal back: dst becomes a copy of the source again and the view
     * engine shows it. Manual taps made since are dropped with it, and the spot count is 0.
     */
    public void revertSpotRemoval(ResultCallback<Boolean> callback)
    {
        checkInitialized();
        startSourceEffect((src, roi) ->
        {
            // Because the lambda returns 0, RoiEffectTask then hands the restored destination to
            // the view engine.
            ensureDstImageBuffer().copyFrom(src);
            nativeRoi = null;
            autoSpotApplied = false;
            return 0;
        }, callback);
    }

    /** Spots the last automatic removal took out (0 before one ran or after a revert). */
    public int getSpotCount()
    {
        return getHistoryState();
    }

    /** Edits made in this session: the manual taps still on the undo stack, plus an automatic removal. */
    public int getEditCount()
    {
        // Two manual taps on the undo stack plus an automatic removal give 3. After a revert, the
        // same two taps give 2.
        return getUndoSize() + (autoSpotApplied ? 1 : 0);
    }

    /**
     * Throws away the session's edits: a queued edit is cancelled, the history dumps are deleted,
     * the view engine gets the source back and dst starts again from it.
     */
    public void cancelEdit()
    {
        // The queued edit is cancelled first so it cannot write into the destination after the
        // reset. The source is restored to the view before the destination is copied from it
        // again.
        cancelCurrentTask();
        deleteDumpFiles(undoStack);
        deleteDumpFiles(redoStack);
        nativeRoi = null;
        autoSpotApplied = false;
        if (srcImageBuffer != null)
        {
            restoreSourceBuffer();
            resetDstBuffer();
        }
        // Runs on the calling thread, so the undo and redo controls update right away with both
        // stacks empty.
        updateUndoRedoState();
    }

    /** Who is told of the result of each manual spot edit; null stops telling. */
    public void setCallback(ResultCallback<Boolean> callback)
    {
        editCallback = callback;
    }

    /**
     * The source image of a Perfect Shot frame with what detection found in it: the face rects
     * and the eyes (with their open/closed state), in the frame's pixels.
     */
    public static class SourceDataWrapper
    {
        /**
         * The lists are stored as given, and the getters return those same list objects.
         */
        private final long imageId;
        private final ArrayList<UIFaceRect> faceRectList;
        private final ArrayList<EyeInfo> eyeInfoList;

        public SourceDataWrapper(long imageId, ArrayList<UIFaceRect> faceRectList, ArrayList<EyeInfo> eyeInfoList)
        {
            this.imageId = imageId;
            this.faceRectList = faceRectList;
            this.eyeInfoList = eyeInfoList;
        }

        public long getImageId()
        {
            return imageId;
        }

        public ArrayList<UIFaceRect> getFaceRectList()
        {
            return faceRectList;
        }

        public ArrayList<EyeInfo> getEyeInfoList()
        {
            return eyeInfoList;
        }
    }
}
