/*
 * Singleton that runs GPU filter work for on-screen image views and exporters on one background
 * thread. Public methods check their arguments, wrap them in a task and hand it to TaskManager,
 * whose worker runs tasks one at a time in enqueue order and reports each result through the
 * task's Callback. Each task builds or picks a GlFilter through one of two FilterProcessor
 * instances, then installs it on a view or exporter or renders a bitmap with it. A queued task is
 * cancelled with onError when another task of the same class is enqueued before the worker takes
 * it. Shared state is kept on the engine: the initial flag, the spring filter and the cached
 * support result. Tasks change that state on the worker thread, while reset() and
 * resetProcessors() change it on whichever thread calls them.
 */
package com.renvivel.ycf.kernelctrl.glviewengine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.GPUImageSurfaceView;
import com.torletro.clgpuimage.GlFilter;
import com.torletro.clgpuimage.PixelBuffer;
import com.torletro.clgpuimage.CLSpringFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageExporter;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomFilter;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.ValueFuture;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GLViewEngine {

    /**
     * Lazy holder: the JVM initializes this nested class only on the first getInstance call, and
     * class initialization is thread-safe. That first call therefore creates the single engine and
     * starts its worker thread.
     */
    private static class InstanceHolder {
        private static GLViewEngine instance = new GLViewEngine();
    }

    public static GLViewEngine getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Bitmap that reset() recycles and clears.
     */
    private Bitmap image = null;
    /**
     * True until the first ApplyFilterTask, UpdateParamsTask or ExportFilterTask finishes. It is
     * passed as the initial argument to createPrimaryFilter and createSecondaryFilter in the view
     * and export-filter paths, and reset() sets it back to true.
     */
    private Boolean initial = true;
    private int lastStrength;
    /**
     * Last bitmap fetched by PanZoomBitmapTask; null when the view's filter was not a pan-zoom
     * filter or the read failed.
     */
    private Bitmap panZoomBitmap = null;

    /**
     * Spring filter shared across UpdateParamsTask runs. It is created on the first run and
     * reconfigured on later runs, and reset() drops it so the next run builds a new one.
     */
    private CLSpringFilter filter;

    /**
     * Pixel count of the one-pixel-wide gray ramp that runSupportTest renders, and the image
     * height it gives the test filter.
     */
    private static final int TEST_WIDTH = 1280;
    /**
     * Cached result of runSupportTest; null until isSupported is first called.
     */
    private Boolean supported;

    /**
     * Created with the engine, so its worker thread is already running once construction finishes.
     */
    private TaskManager taskManager = new TaskManager();

    /**
     * Renders a gray ramp through the filter and checks the step between rows 639 and 640.
     *
     * @return false if the step between the two rows is exactly one
     */
    private boolean runSupportTest() {
        // Row i gets gray level i mod 256 in red, green and blue with full alpha. Rows 639 and 640
        // therefore hold 127 and 128, and a ramp that comes back unchanged shows a step of 128 −
        // 127 = 1.
        int[] data = new int[TEST_WIDTH];
        for (int i = 0; i < TEST_WIDTH; i++) {
            int g = (i % 256);
            data[i] = g | (g << 8) | (g << 16) | 0xFF000000;
        }
        Bitmap testBitmap = BitmapUtils2.createBitmapFromPixels(data, 1, TEST_WIDTH, Bitmap.Config.ARGB_8888);
        // Local filter, separate from the filter field. It is built with false as its constructor
        // argument, whereas UpdateParamsTask passes isSupported().
        CLSpringFilter filter = new CLSpringFilter(false);
        filter.setImageHeight(TEST_WIDTH);
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setRotation(Rotation.NORMAL, false, false);
        // Renders offscreen at the test bitmap's size. getBitmap reads the result into a Bitmap,
        // so the GL objects can be released before its pixels are inspected.
        PixelBuffer mOffscreenSurface = new PixelBuffer(
                testBitmap.getWidth(),
                testBitmap.getHeight());
        mOffscreenSurface.setRenderer(renderer);
        renderer.setImage(testBitmap, false);
        Bitmap outputImage = mOffscreenSurface.getBitmap();
        filter.destroy();
        renderer.deleteImage();
        mOffscreenSurface.destroy();

        int y = 640;
        int inR = 0;
        // Compares red only, because the ramp writes the same level into all three channels.
        int outR = Color.red(outputImage.getPixel(inR, y)) - Color.red(outputImage.getPixel(inR, y-1));
        if (outR == 1) {
            return false;
        }
        return true;
    }

    /**
     * The first call runs the GPU test on the calling thread and caches the answer.
     * UpdateParamsTask calls this on the worker thread when it builds its first spring filter.
     */
    public boolean isSupported() {
        if (supported == null) {
            supported = runSupportTest();
        }
        return supported;
    }

    @Override
    public void finalize() {
        // Ends the worker thread once the engine is finalized.
        taskManager.shutdown();
    }

    /**
     * Settings for one effect. The final fields are fixed at construction, while extraFunc, width
     * and height stay writable; the DevelopSetting itself is still changed by ApplyFilterTask.
     */
    public static class EffectParam {
        public final DevelopSetting developSetting;
        public final double strength;
        public final Rotation rotation;
        public final boolean flipHorizontal;
        public final boolean flipVertical;
        /**
         * Both constructors overwrite this default, so a null argument leaves it null. The tasks'
         * == AutoToneCapture checks then simply come out false, as for None.
         */
        public ExtraFunc extraFunc = ExtraFunc.None;
        /** Size of the view the effect is drawn in, when the caller knows it (0: unknown). */
        public int width;
        public int height;

        public enum ExtraFunc {
            None,
            AutoToneCapture,
            AutoToneEdit,
            Mask;
        }

        public EffectParam(DevelopSetting developSetting, double strength, Rotation rotation, boolean flipHorizontal, boolean flipVertical, ExtraFunc extraFunc) {
            // The range is inclusive: 0 and 1 pass, while −0.01 or 1.01 throws.
            if (strength < 0 || strength > 1) {
                throw new IllegalArgumentException("Strength should be [0, 1]");
            }
            if (rotation == null) {
                throw new IllegalArgumentException("Rotation cannot be null");
            }
            this.developSetting = developSetting;
            this.strength = strength;
            this.rotation = rotation;
            this.flipHorizontal = flipHorizontal;
            this.flipVertical = flipVertical;
            this.extraFunc = extraFunc;
        }

        /** An effect at this strength, unrotated and unflipped, with no extra function. */
        public EffectParam(DevelopSetting developSetting, double strength) {
            this(developSetting, strength, Rotation.NORMAL, false, false, ExtraFunc.None);
        }

        /**
         * Requires a non-null developSetting.
         */
        public boolean isEnabled() {
            return developSetting.isEnabled();
        }
    }

    /**
     * onSuccess is called on the worker thread. onError comes from cancellation inside enqueue, so
     * it runs on the thread that queued the replacing task. The token is the value given at
     * enqueue, or null for methods that take none.
     */
    public interface Callback<T> {
        void onSuccess(Object token, T obj);
        void onError(Object token, String errorMsg);
    }

    /**
     * Swaps in new processors for later tasks at once, without going through the task queue.
     */
    public void resetProcessors() {
        viewProcessor = new FilterProcessor();
        exportProcessor = new FilterProcessor();
    }

    // Export with given GPUImageExporter.
    public void exportWithExporter(GPUImageExporter gpuImageExporter, Bitmap startBitmap, final EffectParam panAndZoomParam, final EffectParam warpFilterParam, final EffectParam beautifyParam, Callback<Void> callback, Object token) {
        if (gpuImageExporter == null) {
            throw new IllegalArgumentException("GPUImageExporter cannot be null");
        }

        if (startBitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }

        // Passes if any one param is given. The default (neither mode) path also reads
        // panAndZoomParam, so callers relying on that path must supply it.
        if (panAndZoomParam == null && warpFilterParam == null && beautifyParam == null) {
            throw new IllegalArgumentException("EffectParam cannot be null");
        }
        ExportFilterTask task = new ExportFilterTask(gpuImageExporter, startBitmap, panAndZoomParam, callback, token);
        task.warpFilterParam = warpFilterParam;
        task.beautifyParam = beautifyParam;
        taskManager.enqueue(task);
    }

    /**
     * effectParam fills all three roles. needReset reaches createExportFilter and also triggers
     * applyReset after the transform.
     */
    public void applyFilterWithMatrix(final GPUImageSurfaceView gpuImageView, Bitmap startBitmap, final EffectParam effectParam, Matrix matrix, Callback<Void> callback, Object token, boolean needReset) {
        if (gpuImageView == null) {
            throw new IllegalArgumentException("GPUImageView cannot be null");
        }

        if (startBitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }

        if (effectParam == null) {
            throw new IllegalArgumentException("EffectParam cannot be null");
        }

        ApplyFilterTask task = new ApplyFilterTask(gpuImageView, startBitmap, effectParam, matrix, callback, token, needReset);
        taskManager.enqueue(task);
    }

    /**
     * Here the last flag is stored as resetPanZoom. It only triggers applyReset, while
     * createExportFilter receives false.
     */
    public void applyFiltersWithMatrix(final GPUImageSurfaceView gpuImageView, Bitmap startBitmap, final EffectParam panAndZoomParam, final EffectParam warpFilterParam, final EffectParam beautifyParam, Matrix matrix, Callback<Void> callback, Object token, boolean needReset) {
        if (gpuImageView == null) {
            throw new IllegalArgumentException("GPUImageView cannot be null");
        }

        if (startBitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }

        if (panAndZoomParam == null && warpFilterParam == null && beautifyParam == null) {
            throw new IllegalArgumentException("EffectParam cannot be null");
        }

        if (matrix == null) {
            throw new IllegalArgumentException("Transform matrix cannot be null");
        }

        ApplyFilterTask task = new ApplyFilterTask(gpuImageView, startBitmap, panAndZoomParam, warpFilterParam, beautifyParam, matrix, callback, token, needReset);
        taskManager.enqueue(task);
    }

    /**
     * No matrix is taken, so the task's transform is null: applyTransform is skipped and no
     * pan-zoom reset happens.
     */
    public void applyFilters(final GPUImageSurfaceView gpuImageView, Bitmap startBitmap, final EffectParam panAndZoomParam, final EffectParam warpFilterParam, final EffectParam beautifyParam, Callback<Void> callback, Object token) {
        if (gpuImageView == null) {
            throw new IllegalArgumentException("GPUImageView cannot be null");
        }

        if (startBitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }

        if (panAndZoomParam == null && warpFilterParam == null && beautifyParam == null) {
            throw new IllegalArgumentException("EffectParam cannot be null");
        }

        ApplyFilterTask task = new ApplyFilterTask(gpuImageView, startBitmap, panAndZoomParam, warpFilterParam, beautifyParam, callback, token);
        taskManager.enqueue(task);
    }


    /**
     * startBitmap is only checked for null; the task works from the seven numbers. A newer request
     * replaces one that is still queued.
     */
    public void updateFilterParams(final GPUImageSurfaceView gpuImageView, Bitmap startBitmap, int strength, float redOffset, float greenOffset, float blueOffset, int rangeMax, int rangeMin, Callback<Void> callback) {
        if (gpuImageView == null) {
            throw new IllegalArgumentException("GPUImageView cannot be null");
        }

        if (startBitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }

        UpdateParamsTask task = new UpdateParamsTask(gpuImageView, strength, redOffset, greenOffset, blueOffset, rangeMax, rangeMin, startBitmap, callback);
        taskManager.enqueue(task);
    }

    /**
     * release cached bitmap
     */
    public void reset() {
        // Runs directly on the calling thread. With filter null, the next UpdateParamsTask builds
        // a new spring filter, and with initial true, the next tasks pass true as their initial
        // argument.
        if(image != null) {
            image.recycle();
        }
        image     = null;
        initial   = true;
        filter    = null;
    }

    /**
     * per specified effect settings, render the image and return the rendered result
     *
     * @throws IllegalArgumentException
     */
    public void renderBitmap(Bitmap inputBitmap, final EffectParam panAndZoomParam, final EffectParam warpFilterParam, final EffectParam beautifyParam, Callback<Bitmap> callback, Object token) {
        if (inputBitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }
        if (panAndZoomParam == null && warpFilterParam == null && beautifyParam == null) {
            throw new IllegalArgumentException("EffectParam cannot be null");
        }

        // The result is delivered through onSuccess on the worker thread; it is null if rendering
        // ran out of memory.
        RenderBitmapTask task = new RenderBitmapTask(inputBitmap, panAndZoomParam, warpFilterParam, beautifyParam, callback, token);
        taskManager.enqueue(task);
    }
    public GPUImagePanZoomFilter getPanZoomFilter() {
        // Reads viewProcessor directly on the caller's thread, not through the queue.
        return viewProcessor.getPanZoomFilter();
    }

    public void getPanZoomBitmap(GPUImageSurfaceView gpuImageView, Callback<Bitmap> callback) {
        // The token is null for this task. The callback always gets a bitmap: a 1x1 placeholder
        // when none could be read.
        PanZoomBitmapTask task = new PanZoomBitmapTask(gpuImageView, callback);
        taskManager.enqueue(task);
    }

    /**
     * export for specified output width/height
     */
    public void exportBitmap(int width, int height, final EffectParam panAndZoomParam, final EffectParam warpFilterParam, final EffectParam beautifyParam, GPUImageExporter gpuImageExporter, Callback<Bitmap> callback) {
        // No argument is checked here. width and height size the primary and mask filters in the
        // foreground and background paths. If compute throws, the worker catches it and the
        // callback is not called.
        ExportBitmapTask task = new ExportBitmapTask(width, height, panAndZoomParam, warpFilterParam, beautifyParam, gpuImageExporter, callback);
        taskManager.enqueue(task);
    }

    public void getEffectFilter(EffectParam panAndZoomParam, EffectParam warpFilterParam, EffectParam beautifyParam, Callback<GlFilter> callback, Object token) {
        // The filter is built by exportProcessor and handed over in onSuccess on the worker
        // thread.
        if (panAndZoomParam == null && warpFilterParam == null && beautifyParam == null) {
            throw new IllegalArgumentException("EffectParam cannot be null");
        }

        GetFilterTask task = new GetFilterTask(panAndZoomParam, warpFilterParam, beautifyParam, callback, token);
        taskManager.enqueue(task);
    }

    /**
     * One worker thread drains a FIFO queue, so tasks run one at a time in enqueue order, apart
     * from the same-class replacement done in enqueue.
     */
    private class TaskManager {
        private boolean stopped = false;
        private BlockingQueue<BaseTask<? extends Object>> taskQueue = new LinkedBlockingQueue<BaseTask<?>>();
        private Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt during take, as sent by shutdown, leaves the loop through the
                // catch. stopped is otherwise checked only between tasks.
                while(!stopped) {
                    BaseTask<?> nextTask = null;
                    try {
                        nextTask = taskQueue.take();
                    } catch (InterruptedException ignored) {
                        break;
                    }
                    try {
                        // If execute throws, onSuccess is never reached, so that task's callback
                        // hears nothing.
                        nextTask.execute();
                    } catch (RuntimeException ignored) {
                        // A failed task is skipped so that later tasks still run.
                    }
                }
            }
        });

        private TaskManager() {
            workerThread.setName("[GLViewEngine.TaskMgr]");
            workerThread.start();
        }

        /**
         * synchronized so that two callers cannot both scan the queue before either offers. The
         * LinkedBlockingQueue iterator is weakly consistent, so removing items inside the loop is
         * allowed.
         */
        private synchronized void enqueue(BaseTask<? extends Object> newTask) {

            // A new task replaces any queued task of the same kind.
            for (BaseTask<? extends Object> taskInQueue : taskQueue) {
                // Matching uses the exact runtime class. An ApplyFilterTask therefore replaces any
                // queued ApplyFilterTask, whichever public method created it. A task the worker
                // has already taken is no longer in the queue and keeps running.
                if(taskInQueue.getClass() == newTask.getClass()) {
                    taskQueue.remove(taskInQueue);
                    // This onError runs here on the enqueuing thread, and the cancelled task's
                    // compute never runs.
                    taskInQueue.cancel("Cancelled by GLViewEngine pushTask");
                }
            }
            // The queue is unbounded, so offer does not block.
            taskQueue.offer(newTask);

        }

        private void shutdown() {
            // If the worker is inside a task, its interrupt status stays set, so its next take
            // throws and the loop ends.
            stopped = true;
            workerThread.interrupt();
        }
    }

    /**
     * Base class of the tasks which will be pushed into task queue of {@link TaskManager}.
     */
    private abstract class BaseTask<T> {
        protected final Callback<T> callback;
        protected final Object token;

        private BaseTask(Callback<T> callback, Object token) {
            this.callback = callback;
            this.token = token;
        }

        /**
         * Runs on the worker thread. The callback receives compute's result even when it is null,
         * and a null callback discards it.
         */
        private void execute() {
            T t = compute();
            if (callback != null) {
                callback.onSuccess(token, t);
            }
        }

        protected abstract T compute();

        private void cancel(String cancelMsg) {
            if (callback != null) {
                callback.onError(token, cancelMsg);
            }
        }
    }

    /**
     * The three params are not final, so ExportFilterTask can receive warp and beautify after
     * construction.
     */
    private abstract class EffectTask<T> extends BaseTask<T> {

        protected final Bitmap source;
        protected EffectParam panAndZoomParam;
        protected EffectParam warpFilterParam;
        protected EffectParam beautifyParam;

        private EffectTask(Bitmap source, EffectParam panAndZoomParam, EffectParam warpFilterParam, EffectParam beautifyParam, Callback<T> callback, Object token) {
            super(callback, token);
            this.source = source;
            this.panAndZoomParam = panAndZoomParam;
            this.warpFilterParam = warpFilterParam;
            this.beautifyParam = beautifyParam;
        }
    }

    private class PanZoomBitmapTask extends BaseTask<Bitmap> {

        private final GPUImageSurfaceView gpuImageView;

        /**
         * Blocks the worker until the view's next render finishes. The listener reads the pan-zoom
         * filter's bitmap in onPostRender and passes it back through the future.
         */
        private Bitmap fetchBitmap() {
            GPUImagePanZoomFilter panZoomFilter;
            // Returns null at once, without waiting, when the view's current filter is not a
            // pan-zoom filter.
            if (!(gpuImageView.getFilter() instanceof GPUImagePanZoomFilter)) {
                return null;
            }
            panZoomFilter = (GPUImagePanZoomFilter) gpuImageView.getFilter();
            final GPUImagePanZoomFilter finalPanZoomFilter = panZoomFilter;
            final ValueFuture<Bitmap> future = new ValueFuture<Bitmap>();
            gpuImageView.setRenderListener(new GPUImageRenderer.RenderListener() {
                @Override
                public void onPostRender() {
                    GPUImageRenderer render = gpuImageView.getRender();
                    Bitmap bitmap = null;
                    // The renderer's listener is cleared first, so only one post-render reads a
                    // bitmap.
                    render.setRenderListener(null);
                    try {
                        bitmap = finalPanZoomFilter.getBitmap();
                        future.set(bitmap);
                    } catch (final OutOfMemoryError e) {
                        // On out of memory, a toast is posted to the main thread. The finally
                        // block still completes the future with null, so the worker waiting in get
                        // is released.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Globals.getInstance(), R.string.CAF_Message_Info_Out_Of_Memory, Toast.LENGTH_LONG).show();
                            }
                        });
                    } finally {
                        future.set(bitmap);
                    }
                }

                @Override
                public void onPreRender() {

                }
            });
            try {
                // Any failure while waiting yields null, which compute turns into the placeholder.
                return future.get();
            } catch (Throwable t) {
                return null;
            }
        }

        private PanZoomBitmapTask(GPUImageSurfaceView gpuImageView, Callback<Bitmap> callback) {
            super(callback, null);
            this.gpuImageView = gpuImageView;
        }

        @Override
        protected Bitmap compute() {
            // Kept in panZoomBitmap as well as returned.
            panZoomBitmap = fetchBitmap();
            if (panZoomBitmap == null) {
                return BitmapUtils2.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                return panZoomBitmap;
            }
        }
    }

    private class ExportBitmapTask extends BaseTask<Bitmap> {

        GPUImageExporter gpuImageExporter;
        EffectParam warpFilterParam;
        EffectParam beautifyParam;
        EffectParam panAndZoomParam;
        int width;
        int height;

        private ExportBitmapTask(int width, int height, EffectParam panAndZoomParam, EffectParam warpFilterParam, EffectParam beautifyParam, GPUImageExporter gpuImageExporter, Callback<Bitmap> callback) {
            super(callback, null);
            this.gpuImageExporter = gpuImageExporter;
            this.warpFilterParam = warpFilterParam;
            this.beautifyParam = beautifyParam;
            this.panAndZoomParam = panAndZoomParam;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap compute() {
            GlFilter oldFilter = gpuImageExporter.getFilter();
            GlFilter exportFilter = null;
            GlFilter exportMaskFilter = null;

            // Warp in FOREGROUND mode is checked first, so it wins over beautify in BACKGROUND
            // mode. Both modes build a primary and a mask filter at the requested export size.
            if (warpFilterParam != null && warpFilterParam.developSetting != null && warpFilterParam.developSetting.mEffectMode == DevelopSetting.EffectMode.FOREGROUND) {
                exportFilter = exportProcessor.createPrimaryFilter(warpFilterParam, beautifyParam, true, true, width, height);
                exportMaskFilter = exportProcessor.createSecondaryFilter(warpFilterParam, beautifyParam, true, true, width, height);
            } else if (beautifyParam != null && beautifyParam.developSetting != null && beautifyParam.developSetting.mEffectMode == DevelopSetting.EffectMode.BACKGROUND) {
                exportFilter = exportProcessor.createPrimaryFilter(warpFilterParam, beautifyParam, true, true, width, height);
                exportMaskFilter = exportProcessor.createSecondaryFilter(warpFilterParam, beautifyParam, true, true, width, height);
            } else {
                // Otherwise only one filter is built, and exportMaskFilter stays null.
                exportFilter = exportProcessor.createExportFilter(panAndZoomParam, true);
            }
            // Trace for foreground mode: a mask that differs from the exporter's current filter is
            // installed. If that mask is already installed, the else branch installs the primary
            // filter instead. Auto-tone can only replace the filter inside that else branch, where
            // panAndZoomParam must be non-null.
            if (exportMaskFilter != null && oldFilter != exportMaskFilter) {
                gpuImageExporter.setFilter(exportMaskFilter);
            }
            else {
                if(panAndZoomParam.extraFunc == EffectParam.ExtraFunc.AutoToneCapture) {
                    exportFilter = exportProcessor.createAutoToneFilter(panAndZoomParam);
                }
                gpuImageExporter.setFilter(exportFilter);
            }

            // The exporter produces the result with whichever filter was just set.
            return gpuImageExporter.getResultBitmap();
        }
    }

    private class RenderBitmapTask extends EffectTask<Bitmap> {
        private RenderBitmapTask(Bitmap startBitmap, EffectParam panAndZoomParam, EffectParam warpFilterParam, EffectParam beautifyParam, Callback<Bitmap> callback, Object token) {
            super(startBitmap, panAndZoomParam, warpFilterParam, beautifyParam, callback, token);
        }

        @Override
        protected Bitmap compute() {
            GlFilter primaryFilter;
            GlFilter secondWarpEffectFilter = null;
            // Same mode priority as ExportBitmapTask, but sized to the source bitmap; all filters
            // here come from exportProcessor.
            if (warpFilterParam != null && warpFilterParam.developSetting != null && warpFilterParam.developSetting.mEffectMode == DevelopSetting.EffectMode.FOREGROUND) {
                primaryFilter = exportProcessor.createPrimaryFilter(warpFilterParam, beautifyParam, true, true, source.getWidth(), source.getHeight());
                secondWarpEffectFilter = exportProcessor.createSecondaryFilter(warpFilterParam, beautifyParam, true, true, source.getWidth(), source.getHeight());
            } else if (beautifyParam != null && beautifyParam.developSetting != null && beautifyParam.developSetting.mEffectMode == DevelopSetting.EffectMode.BACKGROUND) {
                primaryFilter = exportProcessor.createPrimaryFilter(warpFilterParam, beautifyParam, true, true, source.getWidth(), source.getHeight());
                secondWarpEffectFilter = exportProcessor.createSecondaryFilter(warpFilterParam, beautifyParam, true, true, source.getWidth(), source.getHeight());
            }else {
                // The default path uses the base filter, not the export filter that
                // ExportBitmapTask uses.
                primaryFilter = exportProcessor.createBaseFilter(panAndZoomParam);
            }

            Bitmap result = null;
            try {
                if (secondWarpEffectFilter != null) {
                    // Two passes: the secondary filter runs on the source, and the primary filter
                    // runs on that output.
                    result = GPUImage.applyFilter(GPUImage.applyFilter(source, secondWarpEffectFilter), primaryFilter);
                } else {
                    // Auto-tone is honoured only when there is no secondary filter.
                    GlFilter currentFilter = (panAndZoomParam.extraFunc == EffectParam.ExtraFunc.AutoToneCapture)? exportProcessor.createAutoToneFilter(panAndZoomParam) : primaryFilter;
                    result = GPUImage.applyFilter(source, currentFilter);
                }
            } catch(OutOfMemoryError e) {
                // On out of memory, a toast is posted to the main thread and the callback receives
                // null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Globals.getInstance(), R.string.CAF_Message_Info_Out_Of_Memory, Toast.LENGTH_LONG).show();
                    }
                });
            }
            return result;
        }
    }

    private class ApplyFilterTask extends EffectTask<Void> {

        private GPUImageSurfaceView gpuImageView;
        private final Matrix transform;
        /**
         * Passed to createExportFilter, and together with resetPanZoom it triggers applyReset. It
         * is false unless the first constructor sets it.
         */
        private boolean needReset;
        /**
         * Set only by the third constructor. It triggers applyReset but does not reach
         * createExportFilter.
         */
        private boolean resetPanZoom;

        private ApplyFilterTask(final GPUImageSurfaceView gpuImageView, Bitmap startBitmap, final EffectParam panAndZoomParam, Matrix matrix, Callback<Void> callback, Object token, boolean needReset) {
            // The one effectParam fills all three roles, so the mode checks in compute read the
            // same setting for warp and for beautify.
            super(startBitmap, panAndZoomParam, panAndZoomParam, panAndZoomParam, callback, token);
            this.gpuImageView = gpuImageView;
            this.transform = new Matrix(matrix);
            this.needReset = needReset;
        }

        private ApplyFilterTask(final GPUImageSurfaceView gpuImageView, Bitmap startBitmap, final EffectParam panAndZoomParam, final EffectParam warpFilterParam, final EffectParam beautifyParam, Callback<Void> callback, Object token) {
            super(startBitmap, panAndZoomParam, warpFilterParam, beautifyParam, callback, token);
            this.gpuImageView = gpuImageView;
            // With no transform, compute skips applyTransform and the pan-zoom reset.
            this.transform = null;
        }

        private ApplyFilterTask(final GPUImageSurfaceView gpuImageView, Bitmap startBitmap, final EffectParam panAndZoomParam, final EffectParam warpFilterParam, final EffectParam beautifyParam, Matrix matrix, Callback<Void> callback, Object token, boolean resetPanZoom) {
            super(startBitmap, panAndZoomParam, warpFilterParam, beautifyParam, callback, token);
            this.gpuImageView = gpuImageView;
            this.transform = new Matrix(matrix);
            this.resetPanZoom = resetPanZoom;
        }


        @Override
        protected Void compute() {
            GlFilter oldFilter = gpuImageView.getFilter();
            GlFilter newFilter;
            Bitmap backgroundBitmap;
            // The size hints are written before any branch, so panAndZoomParam and its
            // developSetting must be non-null on every path.
            panAndZoomParam.developSetting.mImageWidthHint = source.getWidth();
            panAndZoomParam.developSetting.mImageHeightHint = source.getHeight();
            // Foreground warp takes the secondary filter, and background beautify takes the
            // primary filter. When a matrix was given, each is then wrapped by applyTransform with
            // the global background bitmap.
            if (warpFilterParam != null && warpFilterParam.developSetting != null && warpFilterParam.developSetting.mEffectMode == DevelopSetting.EffectMode.FOREGROUND) {
                newFilter = viewProcessor.createSecondaryFilter(warpFilterParam, beautifyParam, false, initial, null, null);
                if (transform != null) {
                    backgroundBitmap = Globals.getInstance().getBackgroundBitmap();
                    newFilter = viewProcessor.applyTransform(newFilter, warpFilterParam, source.getWidth(), source.getHeight(), transform, backgroundBitmap);
                }
            }else if (beautifyParam != null && beautifyParam.developSetting != null && beautifyParam.developSetting.mEffectMode == DevelopSetting.EffectMode.BACKGROUND) {
                newFilter = viewProcessor.createPrimaryFilter(warpFilterParam, beautifyParam, false, initial, null, null);
                if (transform != null) {
                    backgroundBitmap = Globals.getInstance().getBackgroundBitmap();
                    newFilter = viewProcessor.applyTransform(newFilter, beautifyParam, source.getWidth(), source.getHeight(), transform, backgroundBitmap);
                }
            } else {
                GlFilter primaryFilter = viewProcessor.createExportFilter(panAndZoomParam, needReset);
                newFilter = (panAndZoomParam.extraFunc == EffectParam.ExtraFunc.AutoToneCapture)? viewProcessor.createAutoToneFilter(panAndZoomParam) : primaryFilter;

                if (transform != null) {
                    backgroundBitmap = Globals.getInstance().getBackgroundBitmap();
                    newFilter = viewProcessor.applyTransform(newFilter, panAndZoomParam, source.getWidth(), source.getHeight(), transform, backgroundBitmap);
                    // The cast relies on applyTransform returning a GPUImagePanZoomFilter on this
                    // path, which is reached only when transform is set.
                    if (needReset || resetPanZoom) {
                        ((GPUImagePanZoomFilter) newFilter).applyReset();
                    }
                }
            }

            // A different filter object is installed on the view. If it is the same object, the
            // view is only re-rendered, so changes made inside that filter show.
            if (oldFilter != newFilter) {
                if (warpFilterParam != null && warpFilterParam.developSetting != null && warpFilterParam.developSetting.mEffectMode == DevelopSetting.EffectMode.FOREGROUND) {
                    // The source bitmap is set before the new filter.
                    gpuImageView.setImage(source);
                    gpuImageView.setFilter(newFilter);
                }else if (beautifyParam != null && beautifyParam.developSetting != null && beautifyParam.developSetting.mEffectMode == DevelopSetting.EffectMode.BACKGROUND) {
                    gpuImageView.setImage(source);
                    gpuImageView.setFilter(newFilter);
                } else {
                    // The default path sets only the filter and leaves the view's image unchanged.
                    gpuImageView.setFilter(newFilter);
                }
            } else {
                gpuImageView.requestRender();
            }

            // Cleared after the filter is on the view, so later filter calls get false. onApplied
            // is called last.
            initial = false;
            panAndZoomParam.developSetting.onApplied();
            return null;
        }
    }

    private class UpdateParamsTask extends EffectTask<Void> {

        private GPUImageSurfaceView gpuImageView;

        private final int strength;
        private final float redOffset;
        private final float greenOffset;
        private final float blueOffset;
        private final int rangeMax;
        private final int rangeMin;


        private UpdateParamsTask(final GPUImageSurfaceView gpuImageView, int strength, float redOffset, float greenOffset, float blueOffset, int rangeMax, int rangeMin, Bitmap startBitmap, Callback<Void> callback) {
            // No effect params and no token; only the seven numbers are used by compute.
            super(startBitmap, null, null, null, callback, null);
            this.gpuImageView = gpuImageView;
            this.strength = strength;
            this.redOffset = redOffset;
            this.greenOffset = greenOffset;
            this.blueOffset = blueOffset;
            this.rangeMax = rangeMax;
            this.rangeMin = rangeMin;
        }

        @Override
        protected Void compute() {
            lastStrength = strength;
            // First run after construction or reset(): the spring filter is built using the cached
            // support test and placed on the view before it is configured.
            if (filter == null) {
                filter = new CLSpringFilter(isSupported());
                gpuImageView.setFilter(filter);

                // Each offset scales rangeMin and is shifted by the padding rangeMax − rangeMin.
                // For example, rangeMax 1200, rangeMin 1000 and redOffset 0.25 give a top of
                // round(250) + 200 = 450.
                filter.setStretchTop(Math.round(redOffset * rangeMin) + (rangeMax - rangeMin));
                filter.setStretchBottom(Math.round(greenOffset * rangeMin) + (rangeMax - rangeMin));
                filter.setAnchorRow(Math.round(blueOffset * rangeMin) + (rangeMax - rangeMin));

                filter.setPaddingHeight(rangeMax - rangeMin);
                // Rows are 10% of rangeMin scaled by strength as a percent. rangeMin 1000 at
                // strength 50 gives (int)(1000 × 0.1 × 0.5) = 50, and the cast truncates toward
                // zero.
                int sampleCount = (int)(rangeMin * 0.1f * (strength / 100.0f));
                filter.setStretchRows(sampleCount);

                filter.setImageHeight(rangeMax);

            } else {
                // Later runs reconfigure the same filter in place and then request a render, since
                // the view already holds it.
                filter.setStretchTop(Math.round(redOffset * rangeMin) + (rangeMax - rangeMin));
                filter.setStretchBottom(Math.round(greenOffset * rangeMin) + (rangeMax - rangeMin));
                filter.setAnchorRow(Math.round(blueOffset * rangeMin) + (rangeMax - rangeMin));

                filter.setPaddingHeight(rangeMax - rangeMin);

                int sampleCount = (int)(rangeMin * 0.1f * (strength / 100.0f));
                filter.setStretchRows(sampleCount);

                filter.setImageHeight(rangeMax);

                gpuImageView.requestRender();
            }

            // Like ApplyFilterTask and ExportFilterTask, this clears initial after its first run.
            initial = false;
            return null;
        }



    }

    private class ExportFilterTask extends EffectTask<Void> {
        GPUImageExporter gpuImageExporter;

        private ExportFilterTask (GPUImageExporter gpuImageExporter, Bitmap startBitmap, final EffectParam panAndZoomParam, Callback<Void> callback, Object token) {
            // Only panAndZoomParam is taken here; exportWithExporter assigns warp and beautify
            // right after construction.
            super(startBitmap, panAndZoomParam, null, null, callback, token);
            this.gpuImageExporter = gpuImageExporter;
        }

        @Override
        protected Void compute() {
            GlFilter newFilter;
            GlFilter oldFilter = gpuImageExporter.getFilter();
            // Uses exportProcessor with the shared initial flag and no size, unlike the fixed-size
            // filters of ExportBitmapTask.
            if (warpFilterParam != null && warpFilterParam.developSetting != null && warpFilterParam.developSetting.mEffectMode == DevelopSetting.EffectMode.FOREGROUND) {
                newFilter = exportProcessor.createSecondaryFilter(warpFilterParam, beautifyParam, false, initial, null, null);
            }else if (beautifyParam != null && beautifyParam.developSetting != null && beautifyParam.developSetting.mEffectMode == DevelopSetting.EffectMode.BACKGROUND) {
                newFilter = exportProcessor.createPrimaryFilter(warpFilterParam, beautifyParam, false, initial, null, null);
            } else {
                newFilter = exportProcessor.createBaseFilter(panAndZoomParam);
                if(panAndZoomParam.extraFunc == EffectParam.ExtraFunc.AutoToneCapture) {
                    newFilter = exportProcessor.createAutoToneFilter(panAndZoomParam);
                }
            }

            // Each branch installs the new filter and then calls update; an unchanged filter is
            // only updated.
            if (oldFilter != newFilter) {
                if (warpFilterParam != null && warpFilterParam.developSetting != null && warpFilterParam.developSetting.mEffectMode == DevelopSetting.EffectMode.FOREGROUND) {
                    gpuImageExporter.setFilter(newFilter);
                    gpuImageExporter.update();
                }else if (beautifyParam != null && beautifyParam.developSetting != null && beautifyParam.developSetting.mEffectMode == DevelopSetting.EffectMode.BACKGROUND) {
                    gpuImageExporter.setFilter(newFilter);
                    gpuImageExporter.update();
                } else {
                    gpuImageExporter.setFilter(newFilter);
                    gpuImageExporter.update();
                }
            } else {
                gpuImageExporter.update();
            }

            initial = false;
            return null;
        }
    }

    private class GetFilterTask extends EffectTask<GlFilter> {

        private GetFilterTask(EffectParam panAndZoomParam, EffectParam warpFilterParam, EffectParam beautifyParam, Callback<GlFilter> callback, Object token) {
            // No source bitmap; this task only builds filters.
            super(null, panAndZoomParam, warpFilterParam, beautifyParam, callback, token);
        }

        @Override
        protected GlFilter compute() {
            GlFilter primaryFilter;
            // Same mode priority as the other tasks. The secondary filter is also built on
            // exportProcessor, but the primary one is what gets returned.
            if (warpFilterParam != null && warpFilterParam.developSetting != null && warpFilterParam.developSetting.mEffectMode == DevelopSetting.EffectMode.FOREGROUND) {
                primaryFilter = exportProcessor.createPrimaryFilter(warpFilterParam, beautifyParam, true, true, null, null);
                exportProcessor.createSecondaryFilter(warpFilterParam, beautifyParam, true, true, null, null);
            } else if (beautifyParam != null && beautifyParam.developSetting != null && beautifyParam.developSetting.mEffectMode == DevelopSetting.EffectMode.BACKGROUND) {
                primaryFilter = exportProcessor.createPrimaryFilter(warpFilterParam, beautifyParam, true, true, null, null);
                exportProcessor.createSecondaryFilter(warpFilterParam, beautifyParam, true, true, null, null);
            }else {
                primaryFilter = exportProcessor.createBaseFilter(panAndZoomParam);
            }
            // Auto-tone overrides the result on every path here, and reading extraFunc needs a
            // non-null panAndZoomParam.
            return (panAndZoomParam.extraFunc == EffectParam.ExtraFunc.AutoToneCapture)? exportProcessor.createAutoToneFilter(panAndZoomParam) : primaryFilter;
        }
    }

    /**
     * viewProcessor builds filters for ApplyFilterTask and getPanZoomFilter. exportProcessor
     * serves the export, offscreen-render and get-filter tasks. resetProcessors replaces both.
     */
    private FilterProcessor viewProcessor = new FilterProcessor();
    private FilterProcessor exportProcessor = new FilterProcessor();;

    /**
     * Private, so the holder's instance is the only engine.
     */
    private GLViewEngine() {
    }

    /**
     * Adds 30% truncated toward zero: 100 gives 130, 7 gives 7 + 2 = 9, and −7 gives −9.
     */
    public int scaleByThirtyPercent(int input) {
        return (input + (int)(input * .3f));
    }
}
