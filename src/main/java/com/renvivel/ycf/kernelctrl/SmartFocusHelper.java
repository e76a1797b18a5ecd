/*
 * Keeps one shared brush mask: touch events from the image viewer become strokes painted onto
 * editBitmap, an ARGB bitmap whose size setImageSize derives from the image size. Each finished
 * gesture is recorded in the current HistoryState. Undo and redo either move a gesture between
 * that state's undo and redo lists or step to another state, and then a background task reloads
 * the state's saved mask file and replays its remaining strokes. PicassoProxy feathers masks into
 * cachedBitmap, and MaskLoadTask and ProcessTask move masks between the bitmaps and temp files
 * under rootDir. All three task types share one single-thread executor, and view refreshes wait
 * until the viewer reports its current-view buffer.
 */
package com.renvivel.ycf.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.torletro.youperfect.jniproxy.NativeBuffer;
import com.torletro.youperfect.jniproxy.PicassoFaceRectVector;
import com.torletro.youperfect.jniproxy.PicassoProxy;
import com.torletro.youperfect.jniproxy.UIFaceRect;
import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.DatabaseHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting.EffectMode;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomTransformer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.EditBufferCallback;
import com.renvivel.ycf.kernelctrl.viewengine.EditBufferResult;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.widgetpool.common.DrawingView;
import com.renvivel.ycf.widgetpool.panel.effectpanel.EffectEditorFragment;
import com.renvivel.ycf.widgetpool.panel.effectpanel.Effect;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartFocusHelper implements EditEventListener, StatusManager.BufferListener, StatusManager.ImageChangeListener {
    /**
     * Created once when the class is loaded.
     */
    public static UUID sessionId = UUID.randomUUID();
    /**
     * These strings are compared with exception messages in ProcessTask and passed to
     * notifyResult, where errorCancel selects onCancel.
     */
    public final String errorInvalidArgument = "Invalid Argument";
    public final String errorFail = "Fail";
    public final String errorCancel = "Process Cancel";
    private static final Integer MAX_SIZE = 400;
    private ExecutorService executor;
    /**
     * Bound to the main looper; startProcessTask and notifyLater post through it so task creation
     * and result callbacks happen on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * width and height are the edit-mask size and imageWidth and imageHeight the full image size;
     * setImageSize derives the first pair from the second.
     */
    private Integer width, height, imageWidth, imageHeight;
    /**
     * zoomRatio is edit width over shown width, set by updateZoom; scale is the edit-to-image
     * factor chosen in setImageSize.
     */
    private float zoomRatio, scale;
    /**
     * initEditBitmap sets it true and stop sets it false; it gates resizing in setImageSize and
     * the view refreshes in onBufferUpdated.
     */
    private Boolean ready;
    private String rootDir;

    public enum brushMode {
        ADD_BRUSH_STATE,
        DEL_BRUSH_STATE,
    }

    /**
     * Mode copied into every new stroke point; start resets it to add.
     */
    private brushMode brushState;
    /**
     * brushSize is the touch radius in screen pixels, recomputed in start from baseBrushSize and
     * display density; 25 is only the constructor default.
     */
    private Integer brushSize, baseBrushSize;
    /**
     * True from touch down to touch up; touch up records a gesture only while it is set.
     */
    private Boolean drawing;
    // for process
    private Bitmap tempBitmap;
    /**
     * Shared native proxy taken from Globals; ProcessTask resets it at the end of each run, and
     * both feather methods call featherMask on it.
     */
    private PicassoProxy processor;
    private Effect effect;
    private ProcessTask task;
    // for touch draw
    private class Stroke {
        /**
         * One touch sample in edit-mask pixels; size is the radius drawSegment draws with and
         * state the brush mode in effect for the sample.
         */
        public float x, y;
        public brushMode state;
        public int size;

        public Stroke() {
            x = 0.0f;
            y = 0.0f;
            state = null;
            size = 0;
        }
    }

    /**
     * Points of the gesture in progress; touch down creates a new list and touch up hands it to
     * the current history state.
     */
    private LinkedList<Stroke> currentStrokes;
    /**
     * Copy of the previous point so drawSegment can join it to the next one; null at the start of
     * each gesture.
     */
    private Stroke lastStroke;
    /**
     * pendingRefresh marks a refresh that is still waiting; viewReady is set when the viewer
     * reports curView and cleared each time a refresh is sent.
     */
    private Boolean pendingRefresh, viewReady, needsRedraw;

    // instances
    private View view;
    private DrawingView drawingView;
    private EffectEditorFragment effectPanel;

    // maskfile
    private String maskFile, featherFile, pendingFile;
    /**
     * Chooses how the brush paints: in BACKGROUND mode drawSegment swaps what add and delete do.
     */
    private EffectMode effectMode;

    // callback
    private TouchDownListener downListener;
    private TouchMoveListener moveListener;
    private TouchUpListener upListener;

    /**
     * Set by register so that the first fastBg buffer and the first cachedImage buffer after
     * registering each trigger exactly one curView refresh.
     */
    private Boolean waitCachedImage, waitFastBg;

    /**
     * One undo step. fileName names the saved mask file the state starts from, or "" if it has
     * none. undoStrokes holds the gestures drawn on top of that file, and redoStrokes holds the
     * gestures that were undone.
     */
    private class HistoryState {
        public String fileName;
        public LinkedList<LinkedList<Stroke>> undoStrokes, redoStrokes;

        public HistoryState() {
            fileName = "";
            undoStrokes = null;
            redoStrokes = null;
            undoStrokes = new LinkedList<LinkedList<Stroke>>();
            redoStrokes = new LinkedList<LinkedList<Stroke>>();
        }
    }

    /**
     * Older states are kept in undoHistory and states stepped back past are kept in redoHistory,
     * each with the newest state at the tail.
     */
    private LinkedList<HistoryState> undoHistory;
    private LinkedList<HistoryState> redoHistory;
    private HistoryState currentHistory;
    /**
     * Shared brush paint; drawSegment changes its width, color and transfer mode on every call.
     */
    private Paint paint;

    /**
     * editBitmap is the live mask painted by strokes. maskBitmap is a snapshot of it taken after
     * the last recorded gesture and is used to tell whether a gesture changed anything.
     * cachedBitmap holds a feathered or loaded mask.
     */
    private Bitmap maskBitmap, editBitmap, cachedBitmap;
    private Canvas maskCanvas, editCanvas;
    /**
     * Copy of the render engine's edit buffer; fetchEditBuffer fills it and ProcessTask releases
     * it.
     */
    public RenderResult editBuffer;

    /**
     * Selects what MaskLoadTask does; each mode is explained in its doInBackground.
     */
    public enum editGetMaskMode {
        GET_ORI_MASK,
        GET_ORI_FEATHER_MASK,
        CLEAR_ORI_FEATHER_MASK,
    }

    private void refreshCachedImage() {
        if (view != null && view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).refreshBuffer(ImageLoader.BufferName.cachedImage);
        }
    }

    private void refreshCurView() {
        if (view != null && view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).refreshBuffer(ImageLoader.BufferName.curView);
        }
    }

    /**
     * Refreshes the cached-image buffer first and then the current view.
     */
    public void refreshAll() {
        refreshCachedImage();
        refreshCurView();
    }

    /**
     * Done under the editBitmap lock that background tasks also take while they paint or replace
     * the mask.
     */
    public void refreshDrawingView() {
        if (drawingView != null && editBitmap != null) {
            synchronized (editBitmap) {
                drawingView.setBitmap(editBitmap);
            }
        }
    }

    /**
     * A curView refresh is sent at once only if the viewer has reported the previous one.
     * Otherwise pendingRefresh stays set and onBufferUpdated sends it when the curView buffer
     * arrives, so fast strokes keep at most one refresh in flight.
     */
    public void requestRefresh() {
        if (view != null) {
            pendingRefresh = true;

            if (viewReady) {
                refreshCurView();
                viewReady = false;
                pendingRefresh = false;
            }
        }
    }

    public interface ResultListener {
        public abstract void onSuccess();

        public abstract void onError();

        public abstract void onCancel();
    }

    /**
     * Calls onSuccess when success is true, onCancel when message is errorCancel (as
     * ProcessTask.onCancelled passes it), and onError otherwise; a null callback is ignored.
     */
    public void notifyResult(Boolean success, String message, ResultListener callback) {
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else if (message == errorCancel) {
                callback.onCancel();
            } else {
                callback.onError();
            }
        }
    }

    /**
     * Deletes the mask file of each state in the list, skipping null states and states with no
     * file. The list itself is left for the caller to clear or drop.
     */
    private void recycleHistory(LinkedList<HistoryState> data) {
        if (data != null) {
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    HistoryState item = data.get(i);
                    if (item != null) {
                        if ( item.fileName != "" ) {
                            FileStore.deleteFile(rootDir + "/" + item.fileName);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onImageChange(long newStatusId, Object status, UUID sessionId) {
        onSessionChanged(newStatusId, status, sessionId);
    }

    /**
     * Always stops; an id of -1 ends there, and any other id rebuilds the bitmaps through start.
     */
    public void onSessionChanged(long newStatusId, Object status, UUID sessionId) {
        stop();
        if (newStatusId != -1) {
            start();
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final SmartFocusHelper INSTANCE = new SmartFocusHelper();
    }

    public static SmartFocusHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public Boolean isReady() {
        return ready;
    }

    /**
     * A single worker thread means ProcessTask, MaskLoadTask and UndoRedoTask never overlap and
     * run in the order they were submitted.
     */
    private SmartFocusHelper() {
        executor = Executors.newFixedThreadPool(1);
        width = 0;
        height = 0;
        imageWidth = 0;
        imageHeight = 0;
        ready = false;
        rootDir = com.renvivel.ycf.Globals.getTempFolderPath();
        brushState = brushMode.ADD_BRUSH_STATE;
        brushSize = 25;
        baseBrushSize = 13;
        drawing = false;
        tempBitmap = null;
        processor = com.renvivel.ycf.Globals.getInstance().getPicassoProxy();
        effect = null;
        task = null;
        currentStrokes = null;
        lastStroke = null;
        pendingRefresh = false;
        viewReady = true;
        needsRedraw = false;
        view = null;
        drawingView = null;
        effectPanel = null;
        maskFile = null;
        featherFile = null;
        pendingFile = null;
        effectMode = EffectMode.ALL;
        waitCachedImage = false;
        waitFastBg = false;
        undoHistory = null;
        redoHistory = null;
        currentHistory = null;
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
    }

    /**
     * Clears the gesture and refresh flags; start calls it before building bitmaps.
     */
    private void resetFlags() {
        pendingRefresh = false;
        drawing = false;
        needsRedraw = false;
    }

    /**
     * Drops any gesture and builds a blank mask of width by height. If either size is still 0 the
     * bitmap stays null, but ready is still set true.
     */
    private void initEditBitmap() {
        currentStrokes = null;
        lastStroke = null;
        editBitmap = null;
        ready = true;
        if (width > 0 && height > 0) {
            if (editCanvas != null) {
                // Clearing through the old canvas before dropping it wipes the previous bitmap's
                // pixels.
                editCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                editCanvas = null;
            }
            editBitmap = BitmapUtils2.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            editBitmap.eraseColor(0);
            editCanvas = new Canvas(editBitmap);
        }
    }


    /**
     * Frees both mask bitmaps and deletes the files named by the current, undo and redo states.
     * The history lists become null, so undo and redo return early until resetHistory creates new
     * ones.
     */
    private void releaseBitmaps() {
        currentStrokes = null;
        lastStroke = null;
        if (editBitmap != null) {
            // Locked like every other path that paints or swaps the live mask.
            synchronized (editBitmap) {
                if (editCanvas != null) {
                    editCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    editCanvas = null;
                }
                if (editBitmap != null) {
                    editBitmap.recycle();
                    editBitmap = null;
                }
            }
        }
        maskCanvas = null;
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        // releasing redo, undo data
        if (currentHistory != null) {
            if ( currentHistory.fileName != "" ) {
                FileStore.deleteFile(rootDir + "/" + currentHistory.fileName);
            }
            currentHistory = null;
        }
        recycleHistory(undoHistory);
        recycleHistory(redoHistory);
        undoHistory = null;
        redoHistory = null;
    }

    /**
     * Deletes the feather file that stop handed over, then forgets its name.
     */
    public void deletePendingFile() {
        if (pendingFile != null) {
            FileStore.deleteFile(rootDir + "/" + pendingFile);
        }
        pendingFile = null;
    }

    /**
     * Rebuilds the live mask at the current width and height. An existing mask is replaced rather
     * than scaled, so its content is not copied over.
     */
    private void resizeEditBitmap() {
        if (width > 0 && height > 0) {
            if (editBitmap == null) {
                initEditBitmap();
            } else {
                editBitmap = null;
                editBitmap = BitmapUtils2.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            editCanvas = null;
            editCanvas = new Canvas(editBitmap);
        }
    }

    /**
     * Example: an edit width of 2000 shown in 1000 view pixels gives 2.0, which addStrokePoint
     * uses to turn the screen brush size into edit pixels.
     */
    public void updateZoom(int show_width, int show_height) {
        zoomRatio = (float) width / (float) show_width;
    }

    /**
     * Images more than 4 pixels on each side get a half-size mask: 4000 by 3000 gives 2000 by
     * 1500, while a 3 by 3 image keeps scale 1. The drawing view still receives the full image
     * size.
     */
    public void setImageSize(int image_width, int image_height) {
        if (image_width > 4 && image_height > 4) {
            scale = 0.5f;
        } else {
            scale = 1.0f;
        }
        imageWidth = image_width;
        imageHeight = image_height;
        width = (int) Math.floor((float) image_width * scale);
        height = (int) Math.floor((float) image_height * scale);
        if (ready) {
            resizeEditBitmap();
        }
        needsRedraw = false;
        if (drawingView != null) {
            drawingView.setImageSize(image_width, image_height);
        }
    }

    public void setEffect(Effect inst) {
        effect = inst;
    }

    /**
     * Resets the brush and flags, listens for image changes and builds a blank mask. Example:
     * density 2.0 with base 13 gives round(26.5) = 27 pixels.
     */
    public void start() {
        resetFlags();
        StatusManager.getInstance().addImageChangeListener(this);
        brushState = brushMode.ADD_BRUSH_STATE;
        if (effect != null) {
            brushSize = Math.round(effect.getResources().getDisplayMetrics().density * (float) baseBrushSize + 0.5f);
        }
        // bitmaps
        recycleCachedBitmap();
        initEditBitmap();

        maskFile = null;
        effectMode = EffectMode.ALL;
    }

    /**
     * Cancels a running process task, frees the bitmaps, drops the view references and deletes the
     * mask file. The feather file is not deleted here; it moves to pendingFile for
     * deletePendingFile.
     */
    public void stop() {
        if (task != null) {
            task.cancel(true);
        }
        StatusManager.getInstance().removeImageChangeListener(this);
        ready = false;
        releaseBitmaps();
        recycleCachedBitmap();
        view = null;
        drawingView = null;
        effectPanel = null;
        needsRedraw = false;
        if (maskFile != null) {
            FileStore.deleteFile(rootDir + "/" + maskFile);
        }
        if (featherFile != null) {
            pendingFile = featherFile;
            featherFile = null;
        }

        effectMode = EffectMode.ALL;
    }

    @Override
    public void setView(View inst) {
        view = inst;
    }

    public void setDrawingView(DrawingView inst) {
        drawingView = inst;
    }

    public void setEffectPanel(EffectEditorFragment inst) {
        effectPanel = inst;
    }

    /**
     * Snapshots the live mask into maskBitmap. Touch up compares against this snapshot, so no
     * gesture is recorded until it exists.
     */
    public void createMaskBitmap() {
        if (editBitmap != null) {
            synchronized (editBitmap) {
                maskBitmap = BitmapUtils2.createBitmap(editBitmap.getWidth(), editBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                maskBitmap.eraseColor(0);
                maskCanvas = new Canvas(maskBitmap);
                maskCanvas.drawBitmap(editBitmap, 0, 0, null);
            }
        }
    }

    /**
     * Starts a fresh history, drops the snapshot, erases the live mask and updates the panel's
     * undo and redo buttons. Because maskBitmap becomes null, gestures go unrecorded until a new
     * snapshot is made.
     */
    public void resetMask() {
        resetHistory();
        maskCanvas = null;
        maskBitmap = null;
        if (editBitmap != null) {
            editBitmap.eraseColor(0);
        } else if (editCanvas != null) {
            editCanvas = null;
        }
        if (effectPanel != null) {
            effectPanel.updateUndoRedoButtons(isActionEnabled("Undo"), isActionEnabled("Redo"), true);
        }
    }

    /**
     * Paints from lastPoint to newPoint, or a dot when lastPoint is null. The line width is twice
     * size because size is a radius, and the circles at both ends give the segment round ends.
     */
    private void drawSegment(Stroke lastPoint, Stroke newPoint) {
        if (newPoint != null && editCanvas != null) {
            float x0, y0, x1, y1;
            int size = 0;
            if (lastPoint == null) {
                x0 = newPoint.x;
                y0 = newPoint.y;
            } else {
                x0 = lastPoint.x;
                y0 = lastPoint.y;
            }
            brushMode type = newPoint.state;
            x1 = newPoint.x;
            y1 = newPoint.y;
            size = newPoint.size;

            paint.setStrokeWidth(size * 2);
            // Add paints opaque red with DARKEN and delete clears to transparent; in BACKGROUND
            // mode the two are swapped.
            if (type == brushMode.ADD_BRUSH_STATE) {
                if (effectMode == EffectMode.BACKGROUND) {
                    paint.setColor(0);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    paint.setColor(Color.RED);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                }
            } else if (type == brushMode.DEL_BRUSH_STATE) {
                if (effectMode == EffectMode.BACKGROUND) {
                    paint.setColor(Color.RED);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                } else {
                    paint.setColor(0);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
            }
            // A single point, or a repeat of the last one, is drawn as one circle, because a
            // zero-length line may not show.
            if (x0 == x1 && y0 == y1) {
                editCanvas.drawCircle(x0, y0, size, paint);
            } else {
                editCanvas.drawLine(x0, y0, x1, y1, paint);
                editCanvas.drawCircle(x0, y0, size, paint);
                editCanvas.drawCircle(x1, y1, size, paint);
            }
        }
    }

    /**
     * Replays a gesture pairwise, so n points give n-1 segments; for example, 3 points give
     * segments 0–1 and 1–2. A one-point gesture becomes a dot.
     */
    private void redrawStrokes(LinkedList<Stroke> strokes) {
        if (strokes != null) {
            if (strokes.size() > 1) {
                for (int i = 1; i < strokes.size(); i++) {
                    drawSegment(strokes.get(i - 1), strokes.get(i));
                }
            } else if (strokes.size() > 0) {
                drawSegment(null, strokes.getLast());
            }
        }
    }

    /**
     * Replays every recorded gesture of the current state in the order it was drawn; redrawAll
     * holds the editBitmap lock around it.
     */
    private void drawHistoryStrokes() {
        if (currentHistory.undoStrokes.size() > 0 && editCanvas != null) {
            for (int i = 0; i < currentHistory.undoStrokes.size(); i++) {
                redrawStrokes(currentHistory.undoStrokes.get(i));
            }
        }
    }

    /**
     * Replays the current state's gestures onto the live mask and copies the result into the
     * snapshot, so the next touch up compares against the restored mask.
     */
    private void redrawAll() {
        if (editBitmap != null && currentHistory != null && currentHistory.undoStrokes != null) {
            synchronized (editBitmap) {
                drawHistoryStrokes();
                if (maskCanvas != null) {
                    maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    maskCanvas.drawBitmap(editBitmap, 0, 0, null);
                }
            }
        }
    }

    /**
     * Background step for a processed mask. It scales the mask to the edit buffer size, collects
     * the current image's face rectangles and, when hasResult is set, stores the result. With
     * toFeatherFile, the result is saved as the feather file. Otherwise it becomes the base of a
     * new history state. keepHistory stops the current state from moving onto the undo list.
     */
    private class ProcessTask extends AsyncTask<Void, Void, Void> {
        private Boolean hasResult = false;
        private String resultMessage = "";
        private Boolean toFeatherFile, keepHistory;
        private ResultListener callback = null;

        public ProcessTask(Boolean keepHistoryData, Boolean toFile, ResultListener listener) {
            callback = listener;
            toFeatherFile = toFile;
            keepHistory = keepHistoryData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                NativeBuffer buffer = new NativeBuffer();
                tempBitmap = null;

                // The mask is scaled and attached only when both widths are positive; otherwise
                // the native buffer stays empty.
                int editBitmapWidth = (int) editBuffer.getWidth();
                int maskBitmapWidth = editBitmap.getWidth();
                if (editBitmapWidth > 0 && maskBitmapWidth > 0) {
                    tempBitmap = BitmapUtils2.scaleBitmap(editBitmap, editBitmapWidth, (int) editBuffer.getHeight(), false);
                    buffer.attach(tempBitmap);
                }

                PicassoFaceRectVector facerects = new PicassoFaceRectVector();

                // Face detection
                long statusId = StatusManager.getInstance().getCurrentImageId();
                // Face rectangles are read from the stored image state, and only when a database
                // record exists for the current image id.
                if (DatabaseHelper.ImageRecordChecker.exists(statusId)) {
                    ImageState status = StatusManager.getInstance().getImageState(statusId);
                    if (status != null && status.faceList != null) {
                        for (int j = 0; j < status.faceList.size(); j++) {
                            if (status.faceList.get(j) != null) {
                                UIFaceRect uiface = new UIFaceRect();
                                uiface.setLeft(status.faceList.get(j).faceRect.getLeft());
                                uiface.setRight(status.faceList.get(j).faceRect.getRight());
                                uiface.setTop(status.faceList.get(j).faceRect.getTop());
                                uiface.setBottom(status.faceList.get(j).faceRect.getBottom());
                                facerects.add(uiface);
                            }
                        }
                    }
                }
                buffer.detach();
            } catch (Exception e) {
                // Exception messages map to result strings: errorInvalidArgument is kept,
                // errorFail becomes "Process Failed", and anything else stays "Error".
                resultMessage = "Error";
                if (e != null && e.getMessage() != null) {
                    if (e.getMessage().equals(errorInvalidArgument)) {
                        resultMessage = errorInvalidArgument;
                    } else if (e.getMessage().equals(errorFail)) {
                        resultMessage = "Process Failed";
                    }
                }
            }
            // Scales the result back to the edit size and saves it to a temp file; its name goes
            // into a local maskFile, not the field.
            if (hasResult) {
                editBitmap = BitmapUtils2.scaleBitmap(tempBitmap, editBitmap.getWidth(), editBitmap.getHeight(), false);
                RenderResult midResult = new RenderResult();
                midResult.attachBitmap(editBitmap);
                String maskFile = FileStore.saveFile(midResult, rootDir);
                if (midResult != null) {
                    midResult.release();
                }
                recycleCachedBitmap();
                editCanvas = null;
                // With toFeatherFile, the feathered full-size copy goes to cachedBitmap and the
                // live mask is freed; otherwise a new canvas keeps the mask paintable.
                if (toFeatherFile) {
                    getFeatheredMask();
                    editBitmap.recycle();
                    editBitmap = null;
                } else { // keep the new mask for further editing
                    editCanvas = new Canvas(editBitmap);
                }

                // Unless history is kept, the redo side and its files are dropped and the current
                // state moves onto the undo list.
                if (!keepHistory) {
                    if (undoHistory != null && redoHistory != null) {
                        currentHistory.redoStrokes.clear();
                        recycleHistory(redoHistory);
                        redoHistory.clear();
                        undoHistory.add(currentHistory);
                        if (!toFeatherFile) {
                            currentHistory = null;
                        }
                    }
                }
                // The saved file becomes the base of a fresh state, so undoing later gestures
                // reloads it before replaying.
                if (!toFeatherFile) { // the last process result that will be displayed for editing
                    pushHistory();
                    currentHistory.fileName = maskFile;
                } else { // only getting new featherFile result without maskFile
                    featherFile = maskFile;
                }
            }
            // This cleanup runs whether or not processing succeeded: the scaled copy, the edit
            // buffer and the native processor state are all released.
            if (tempBitmap != null) {
                tempBitmap.recycle();
                tempBitmap = null;
            }
            if (editBuffer != null) {
                editBuffer.release();
                editBuffer = null;
            }
            processor.reset();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. Views are refreshed only while both the panel and the mask
            // exist, and then the listener is told the result.
            if (hasResult) {
                if (effectPanel != null && editBitmap != null) {
                    pendingRefresh = true;
                    refreshAll();
                }
                needsRedraw = true;
            }
            notifyResult(hasResult, resultMessage, callback);
        }

        /**
         * A cancelled task still releases the copied edit buffer and reports errorCancel so the
         * listener's onCancel runs.
         */
        @Override
        public void onCancelled() {
            if (editBuffer != null) {
                editBuffer.release();
                editBuffer = null;
            }
            notifyResult(false, errorCancel, callback);
        }
    }

    /**
     * Arguments for UndoRedoTask. isUndo true means a gesture has already moved inside the current
     * state. False means step to another state: the tail of fromList becomes current, and the old
     * current state goes onto toList.
     */
    private class UndoRequest {
        public boolean isUndo;
        public LinkedList<HistoryState> fromList, toList;

        public UndoRequest(boolean isUndo, LinkedList<HistoryState> fromList, LinkedList<HistoryState> toList) {
            this.isUndo = isUndo;
            this.fromList = fromList;
            this.toList = toList;
        }
    }

    private class UndoRedoTask extends AsyncTask<UndoRequest, Void, Void> {
        /**
         * Runs on the shared executor. For a state step, the current state is appended to toList
         * and the tail of fromList becomes current. The mask is then rebuilt from the state's base
         * image with its remaining gestures replayed, which is how undoing or redoing one gesture
         * takes effect.
         */
        @Override
        protected Void doInBackground(UndoRequest... requests) {
            if (requests[0] != null) {
                Boolean isUndo = requests[0].isUndo;
                if (!isUndo) {
                    if (requests[0].fromList != null && requests[0].toList != null) {
                        if (requests[0].fromList.size() != 0) {
                            requests[0].toList.add(currentHistory);
                            currentHistory = requests[0].fromList.removeLast();
                        }
                    }
                }

                if (currentHistory != null) {
                    // The base image is the state's own saved mask file, else the featherFile. If
                    // neither exists, editBitmap is cleared before the strokes are replayed.
                    if ( !currentHistory.fileName.equals("") || featherFile != null ) {
                        // The state's own file wins over featherFile; after copying, a fresh
                        // canvas is made and the loaded buffer is released inside the lock.
                        RenderResult item = null;
                        if ( !currentHistory.fileName.equals("") ) {
                            item = FileStore.loadFile(rootDir + "/" + currentHistory.fileName, false);
                        } else {
                            item = FileStore.loadFile(rootDir + "/" + featherFile, false);
                        }
                        if (item != null && editBitmap != null) {
                            synchronized (editBitmap) {
                                item.copyToBitmap(editBitmap);
                                editCanvas = null;
                                editCanvas = new Canvas(editBitmap);
                                item.release();
                            }
                        }
                    } else if (editBitmap != null) {
                        synchronized (editBitmap) {
                            editBitmap.eraseColor(0);
                        }
                    }
                }
                redrawAll();
            }
            return null;
        }

        /**
         * Hides the waiting cursor shown by startUndoRedoTask, updates the undo and redo buttons
         * from the new history and refreshes both view buffers.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (effectPanel != null) {
                Globals.getInstance().getDialogUtils().hideFromContext(effectPanel.getActivity());
                effectPanel.updateUndoRedoButtons(isActionEnabled("Undo"), isActionEnabled("Redo"), true);
            }
            refreshAll();
        }

        /**
         * Only hides the cursor; the history lists keep whatever changes were already made.
         */
        @Override
        public void onCancelled() {
            if (effectPanel != null) {
                Globals.getInstance().getDialogUtils().hideFromContext(effectPanel.getActivity());
            }
        }
    }

    /**
     * Posts to the main thread so the AsyncTask is created and started there; it then runs on the
     * shared executor after any queued task. Keeping it in task lets stop cancel it.
     */
    private void startProcessTask(final Boolean keepHistory, final Boolean toFile, final ResultListener callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task = new ProcessTask(keepHistory, toFile, callback);
                task.executeOnExecutor(executor);
            }
        });
    }

    /**
     * Delivers a failure through notifyResult on the main thread via mainHandler.
     */
    private void notifyLater(final String message, final ResultListener callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyResult(false, message, callback);
            }
        });
    }

    /**
     * Asks ViewEngine for the current image's edit buffer at scale 1.0 with its develop settings,
     * copies it into editBuffer, releases the engine's copy and queues ProcessTask. An engine
     * cancel or error reaches the listener's onError, since those messages differ from
     * errorCancel; an exception thrown here reports "Attach Bitmap Fail" at once.
     */
    public void fetchEditBuffer(final Boolean keepHistory, final Boolean toFeatherFile, final ResultListener callback) {
        try {
            long currentStateId = StatusManager.getInstance().getCurrentImageId();
            DevelopSetting dev_setting = DataEditCenter.getInstance().getDevelopSetting(currentStateId, true);
            ViewEngine.getInstance().getEditBuffer(currentStateId, 1.0, dev_setting, null, new EditBufferCallback() {
                @Override
                public void onComplete(EditBufferResult bufferResult, Object o) {
                    RenderResult item = bufferResult.getBuffer();

                    editBuffer = new RenderResult();
                    editBuffer.name = "Content_Aware_Fill_Result";
                    editBuffer.copyFrom(item);
                    item.release();
                    startProcessTask(keepHistory, toFeatherFile, callback);
                }

                @Override
                public void onCancel(ViewEngine.TaskCancelType taskCancelType, String s, Object o) {
                    String TAG = "BC_LOG";
                    Log.d(TAG,
                            Joiner.on("").useForNull("null").join(Arrays.asList(
                                    "[SmartFocus]",
                                    "getEditBuffer onCancel, position"
                            ))
                    );
                    notifyLater("GetEditBuffer Cancel", callback);
                }

                @Override
                public void onError(String s, Object o) {
                    String TAG = "BC_LOG";
                    Log.d(TAG,
                            Joiner.on("").useForNull("null").join(Arrays.asList(
                                    "[SmartFocus]",
                                    "getEditBuffer onError " + s
                            ))
                    );
                    notifyLater("GetEditBuffer Error", callback);
                }
            });
        } catch (Exception e) {
            String TAG = "BC_LOG";
            Log.d(TAG,
                    Joiner.on("").useForNull("null").join(Arrays.asList(
                            "[SmartFocus]",
                            "getEditBuffer fail "
                    ))
            );
            notifyResult(false, "Attach Bitmap Fail", callback);
        }
    }

    /**
     * Deletes the current state's mask file and starts an empty state. A caller that wants to keep
     * the file must first move the state into a list and null currentHistory, as ProcessTask does.
     */
    private void pushHistory() {
        if (currentHistory != null) {
            if (currentHistory.fileName != null) {
                FileStore.deleteFile(rootDir + "/" + currentHistory.fileName);
            }
        }
        currentHistory = null;
        currentHistory = new HistoryState();
    }

    /**
     * Deletes the files of every old state, then leaves an empty current state and empty undo and
     * redo lists.
     */
    private void resetHistory() {
        pushHistory();
        recycleHistory(undoHistory);
        recycleHistory(redoHistory);
        undoHistory = null;
        redoHistory = null;
        undoHistory = new LinkedList<HistoryState>();
        redoHistory = new LinkedList<HistoryState>();
    }

    public void setBrushState(brushMode inst) {
        brushState = inst;
    }

    public Bitmap getBitmap() {
        return editBitmap;
    }

    private void recycleCachedBitmap() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * Builds the full-size feathered mask once: the live mask is scaled up to the image size (2000
     * by 1500 becomes 4000 by 3000 at scale 0.5), passed through featherMask with 0.01 into a
     * same-size bitmap, and the scaled copy is recycled. Later calls return the cached bitmap
     * until recycleCachedBitmap clears it.
     */
    public Bitmap getFeatheredMask() {
        if (cachedBitmap == null && editBitmap != null) {
            NativeBuffer source = new NativeBuffer();
            NativeBuffer target = new NativeBuffer();
            Bitmap raw_image = BitmapUtils2.scaleBitmap(editBitmap, imageWidth, imageHeight, false);
            cachedBitmap = BitmapUtils2.createSameSizeBitmap(raw_image);
            source.attach(raw_image);
            target.attach(cachedBitmap);

            processor.featherMask(source, target, 0.01f);
            source.detach();
            target.detach();
            raw_image.recycle();
        }
        return cachedBitmap;
    }

    /**
     * With a live mask, this always recomputes: it feathers at edit size with 0.03 and then scales
     * to the requested size. Without one, it reuses cachedBitmap and rescales only when the width
     * differs. It returns null when neither bitmap exists. The parameters hide the fields of the
     * same names.
     */
    public Bitmap getScaledMask(Integer width, Integer height) {
        if (editBitmap != null) {
            NativeBuffer source = new NativeBuffer();
            NativeBuffer target = new NativeBuffer();
            cachedBitmap = BitmapUtils2.createSameSizeBitmap(editBitmap);
            source.attach(editBitmap);
            target.attach(cachedBitmap);

            processor.featherMask(source, target, 0.03f);
            source.detach();
            target.detach();
            cachedBitmap = BitmapUtils2.scaleBitmap(cachedBitmap, width, height, false);
        } else if (cachedBitmap != null) {
            if (cachedBitmap.getWidth() != width) {
                cachedBitmap = BitmapUtils2.scaleBitmap(cachedBitmap, width, height, false);
            }
        }
        return cachedBitmap;
    }

    public interface MaskCallback {
        public abstract void onDone();
    }

    /**
     * Moves masks between temp files and bitmaps in one of three modes, on the shared executor;
     * onPostExecute then asks for a refresh and calls back.
     */
    private class MaskLoadTask extends AsyncTask<Void, Void, Void> {
        private editGetMaskMode mode = editGetMaskMode.GET_ORI_MASK;
        private MaskCallback callback = null;
        private Boolean saveResult = false;

        public MaskLoadTask(Boolean doSave, editGetMaskMode imgType, MaskCallback listener) {
            mode = imgType;
            callback = listener;
            saveResult = doSave;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // get resource created
            RenderResult featherResult = null;
            RenderResult maskResult = null;
            // GET_ORI_MASK loads featherFile into a new live mask and makes sure a feathered
            // cachedBitmap exists. When saveResult is set, it saves that bitmap as maskFile, frees
            // it and starts a fresh history.
            if (mode == editGetMaskMode.GET_ORI_MASK) {
                if (featherFile != null) {
                    featherResult = FileStore.loadFile(rootDir + "/" + featherFile, false);
                    if (featherResult != null) {
                        editBitmap = BitmapUtils2.createBitmap((int) featherResult.getWidth(), (int) featherResult.getHeight(), Bitmap.Config.ARGB_8888);
                        featherResult.copyToBitmap(editBitmap);
                        editCanvas = null;
                        editCanvas = new Canvas(editBitmap);
                    }
                    if (cachedBitmap == null) {
                        getFeatheredMask();
                    }
                    if (saveResult) {
                        maskResult = new RenderResult();
                        maskResult.attachBitmap(cachedBitmap);
                        maskFile = FileStore.saveFile(maskResult, rootDir);
                        cachedBitmap.recycle();
                        cachedBitmap = null;
                        resetHistory();
                    }
                }
            } else if (mode == editGetMaskMode.GET_ORI_FEATHER_MASK) {
                // GET_ORI_FEATHER_MASK loads maskFile into cachedBitmap and deletes the file, then
                // frees the live mask.
                if (maskFile != null && editBitmap != null) {
                    maskResult = FileStore.loadFile(rootDir + "/" + maskFile, false);
                    if (maskResult != null) {
                        cachedBitmap = BitmapUtils2.createBitmap((int) maskResult.getWidth(), (int) maskResult.getHeight(), Bitmap.Config.ARGB_8888);
                        maskResult.copyToBitmap(cachedBitmap);
                        FileStore.deleteFile(rootDir + "/" + maskFile);
                        maskFile = null;
                    }
                    synchronized (editBitmap) {
                        editBitmap.recycle();
                        editBitmap = null;
                        editCanvas = null;
                    }
                }
            } else {
                // CLEAR_ORI_FEATHER_MASK deletes both old files and rebuilds cachedBitmap from the
                // live mask. It then saves the unfeathered mask as the new featherFile and frees
                // the live mask.
                if (maskFile != null) {
                    FileStore.deleteFile(rootDir + "/" + maskFile);
                    maskFile = null;
                }
                if (featherFile != null) {
                    FileStore.deleteFile(rootDir + "/" + featherFile);
                    featherFile = null;
                }
                if (editBitmap != null) {
                    synchronized (editBitmap) {
                        recycleCachedBitmap();
                        getFeatheredMask();
                        featherResult = new RenderResult();
                        featherResult.attachBitmap(editBitmap);
                        featherFile = FileStore.saveFile(featherResult, rootDir);
                        featherResult.release();
                        editBitmap.recycle();
                        editBitmap = null;
                        editCanvas = null;
                    }
                }
            }
            // release resources
            if (featherResult != null) {
                // Whatever the mode, loaded or wrapped buffers are released here.
                featherResult.release();
            }
            if (maskResult != null) {
                maskResult.release();
            }
            return null;
        }

        /**
         * Marks a refresh as pending for the next curView report. After a saving GET_ORI_MASK, it
         * makes a blank snapshot at edit size, so the first gesture that paints anything is
         * recorded.
         */
        @Override
        protected void onPostExecute(Void result) {
            pendingRefresh = true;
            if (mode == editGetMaskMode.GET_ORI_MASK && editBitmap != null) {
                if (saveResult) {
                    synchronized (editBitmap) {
                        maskCanvas = null;
                        maskBitmap = null;
                        maskBitmap = BitmapUtils2.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        maskBitmap.eraseColor(0);
                        maskCanvas = new Canvas(maskBitmap);
                    }
                }
            }
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Queued on the shared executor, so it runs only after earlier process, undo or load tasks
     * finish.
     */
    public void loadMask(Boolean saveResult, editGetMaskMode imgType, MaskCallback listener) {
        MaskLoadTask task = new MaskLoadTask(saveResult, imgType, listener);
        task.executeOnExecutor(executor);
    }

    /**
     * Shows a waiting cursor that UndoRedoTask hides when it finishes or is cancelled.
     */
    private void startUndoRedoTask(Boolean undo, LinkedList<HistoryState> fromList, LinkedList<HistoryState> toList) {
        if (effectPanel != null) {
            Globals.getInstance().getDialogUtils().showWaitingCursor(effectPanel.getActivity(), null, 0L);
        }

        UndoRedoTask task = new UndoRedoTask();
        UndoRequest request = new UndoRequest(undo, fromList, toList);
        task.executeOnExecutor(executor, new UndoRequest[]{request});
    }

    /**
     * If the current state has gestures, the newest one moves to redoStrokes and the mask is
     * rebuilt. Otherwise the step goes back to the previous state in undoHistory. Expects
     * currentHistory to be set whenever undoHistory is.
     */
    public void undo() {
        if (undoHistory == null || currentHistory.undoStrokes == null) {
            return;
        }
        if (currentHistory.undoStrokes.size() > 0) {
            if (currentHistory.redoStrokes != null) {
                currentHistory.redoStrokes.add(currentHistory.undoStrokes.removeLast());

                startUndoRedoTask(true, undoHistory, redoHistory);
            }
        } else {
            startUndoRedoTask(false, undoHistory, redoHistory);
        }
    }

    /**
     * Mirror of undo: it either restores the newest undone gesture or steps forward to the state
     * at the tail of redoHistory.
     */
    public void redo() {
        if (redoHistory == null || currentHistory.redoStrokes == null) {
            return;
        }
        if (currentHistory.redoStrokes.size() > 0) {
            if (currentHistory.undoStrokes != null) {
                currentHistory.undoStrokes.add(currentHistory.redoStrokes.removeLast());

                startUndoRedoTask(true, redoHistory, undoHistory);
            }
        } else {
            startUndoRedoTask(false, redoHistory, undoHistory);
        }
    }

    /**
     * Undo is possible when an older state exists or the current state holds any gesture.
     */
    private Boolean canUndo() {
        if (undoHistory != null) {
            if (undoHistory.size() > 0) {
                return true;
            }
        }

        if (currentHistory != null) {
            if (currentHistory.undoStrokes != null) {
                if (currentHistory.undoStrokes.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Redo is possible when a later state exists or the current state holds any undone gesture.
     */
    private Boolean canRedo() {
        if (redoHistory != null) {
            if (redoHistory.size() > 0) {
                return true;
            }
        }

        if (currentHistory != null) {
            if (currentHistory.redoStrokes != null) {
                if (currentHistory.redoStrokes.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unknown action ids return false; "Reset" is enabled whenever undo or redo is.
     */
    public Boolean isActionEnabled(String actionId) {
        if (actionId.equals("Undo")) {
            return canUndo();
        } else if (actionId.equals("Redo")) {
            return canRedo();
        } else if (actionId.equals("Reset")) {
            return (canRedo() || canUndo());
        }
        return false;
    }

    public void setEffectMode(EffectMode inst) {
        effectMode = inst;
    }

    public EffectMode getEffectMode() {
        return effectMode;
    }

    /**
     * Hooks the three touch listeners and buffer updates, and arms the one-time refresh flags read
     * by onBufferUpdated.
     */
    public void register() {
        downListener = new TouchDownListener();
        moveListener = new TouchMoveListener();
        upListener = new TouchUpListener();
        ImageEventType.getInstance().addListener(downListener);
        ImageEventType.getInstance().addListener(moveListener);
        ImageEventType.getInstance().addListener(upListener);

        StatusManager.getInstance().addBufferListener(this);

        waitCachedImage = true;
        waitFastBg = true;
    }

    /**
     * Reverses register, disarming the refresh flags before the listeners are removed.
     */
    public void unregister() {
        waitCachedImage = false;
        waitFastBg = false;

        StatusManager.getInstance().removeBufferListener(this);

        ImageEventType.getInstance().removeListener(downListener);
        ImageEventType.getInstance().removeListener(moveListener);
        ImageEventType.getInstance().removeListener(upListener);
        downListener = null;
        moveListener = null;
        upListener = null;
    }

    /**
     * Turns a view touch into edit-mask pixels through the viewer's image ratio; for example,
     * ratio 0.25 on width 2000 gives x = 500. A point at the same spot as the last one is dropped.
     * Example radius: 27 × zoom 2.0 ÷ viewer scale 1.0 = 54. Nothing happens before touch down
     * creates a gesture list, and view must be a PanZoomViewer.
     */
    private void addStrokePoint(float x, float y) {
        Stroke newStroke = new Stroke();
        if (currentStrokes != null) {
            final PanZoomTransformer trans = (PanZoomTransformer) view;
            final PanZoomTransformer.PanZoomPoint hp = trans.toImageRatio(x, y, false);
            newStroke.x = hp.x * (float) width;
            newStroke.y = hp.y * (float) height;
            if (lastStroke == null || newStroke.x != lastStroke.x || newStroke.y != lastStroke.y) {
                newStroke.state = brushState;
                float touch_size = (float) brushSize;
                newStroke.size = Math.round(touch_size * zoomRatio / ((PanZoomViewer) view).imageInfo.transform.scale);
                currentStrokes.add(newStroke);
                if (editBitmap != null) {
                    synchronized (editBitmap) {
                        drawSegment(lastStroke, newStroke);
                    }
                    requestRefresh();
                }
                // lastStroke is a separate object whose fields are copied, so later changes to
                // newStroke do not affect it.
                if (lastStroke == null) {
                    lastStroke = new Stroke();
                }
                lastStroke.x = newStroke.x;
                lastStroke.y = newStroke.y;
                lastStroke.state = newStroke.state;
                lastStroke.size = newStroke.size;
            }
        }
    }

    @Override
    public void onBuffer(ImageLoader.BufferName name, Long stateId) {
        onBufferUpdated(name, stateId);
    }

    /**
     * fastBg and cachedImage each trigger one curView refresh after register. A curView report
     * marks the viewer ready and sends any refresh that requestRefresh left waiting. Nothing
     * happens without a view or before ready.
     */
    public void onBufferUpdated(ImageLoader.BufferName name, Long stateId) {
        if (view != null) {
            if (name == ImageLoader.BufferName.fastBg) {
                if (ready && waitFastBg) {
                    refreshCurView();
                    waitFastBg = false;
                }
            } else if (name == ImageLoader.BufferName.cachedImage) {
                if (ready && waitCachedImage) {
                    refreshCurView();
                    waitCachedImage = false;
                }
            } else if (name == ImageLoader.BufferName.curView) {
                if (ready) {
                    viewReady = true;
                    if (pendingRefresh) {
                        refreshCurView();
                        viewReady = false;
                        pendingRefresh = false;
                    }
                }
            }
        }
    }

    /**
     * Raw motion events and state changes are not used; drawing comes through the touch listeners
     * below.
     */
    @Override
    public void onMotionEvent(MotionEvent event, Boolean isDown) {
    }

    @Override
    public void onStateChanged(Boolean inst) {
    }

    /**
     * Starts a new gesture only when a history state exists and a view is set, so touches before a
     * history is created paint nothing.
     */
    private class TouchDownListener implements ImageEventType.TouchDownListener {
        @Override
        public void onTouchDown(float x, float y) {
            if (currentHistory != null && currentHistory.undoStrokes != null) {
                if (view != null) {
                    drawing = true;
                    currentStrokes = new LinkedList<Stroke>();
                    lastStroke = null;
                    addStrokePoint(x, y);
                }
            }
        }
    }

    private class TouchMoveListener implements ImageEventType.TouchMoveListener {
        @Override
        public void onTouchMove(float x, float y) {
            if (currentHistory != null && currentHistory.undoStrokes != null) {
                if (view != null) {
                    addStrokePoint(x, y);
                }
            }
        }
    }

    /**
     * Records the gesture only if the live mask now differs from the snapshot, then syncs the
     * snapshot and refreshes. Redo data and its files are dropped after every gesture, whether it
     * changed the mask or not.
     */
    private class TouchUpListener implements ImageEventType.TouchUpListener {
        @Override
        public void onTouchUp(float x, float y) {
            if (currentHistory != null && view != null) {
                if (drawing) {
                    drawing = false;
                    lastStroke = null;
                    if (editBitmap != null && maskBitmap != null) {
                        if (!maskBitmap.sameAs(editBitmap)) {
                            currentHistory.undoStrokes.add(currentStrokes);
                            maskCanvas.drawBitmap(editBitmap, 0, 0, null);
                            refreshAll();
                        }
                    }
                    currentHistory.redoStrokes.clear();
                    recycleHistory(redoHistory);
                    redoHistory.clear();
                    if (effectPanel != null) {
                        effectPanel.updateUndoRedoButtons(isActionEnabled("Undo"), isActionEnabled("Redo"), true);
                    }
                }
            }
        }
    }
}
