/*
 * Lets the user paint a removal mask over the shown image, runs a fill pass on it, and keeps a
 * two-level undo history. Touch listeners turn screen points into mask coordinates, usually at
 * half resolution (see setImageSize). They draw red (add) or cleared (erase) round strokes onto
 * fillBitmap, while maskBitmap keeps the last committed copy and each finished stroke list is
 * stored on the current HistoryEntry. startFill fetches a full-size edit buffer from ViewEngine,
 * copies it into resultBuffer and runs FillTask on the thread pool, with ProgressTask polling the
 * native engine to drive a progress dialog. Undo and redo first move stroke lists within the
 * current entry, and only then swap whole entries between undoStack and redoStack, saving and
 * reloading their buffers through FileStore on a worker thread. setView must precede
 * startFillSession, and stopFillSession releases the bitmaps, history files and listeners the
 * session set up.
 */
package com.renvivel.ycf.kernelctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.torletro.youperfect.jniproxy.NativeBuffer;
import com.torletro.youperfect.jniproxy.PicassoProxy;
import com.google.common.base.Joiner;
import com.renvivel.ycf.DatabaseHolder;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.ImageDao;
import com.renvivel.ycf.database.ImageRecord;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomTransformer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.EditBufferCallback;
import com.renvivel.ycf.kernelctrl.viewengine.EditBufferResult;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.dialogs.ConfirmDialogFragment;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.panel.removalpanel.RemovalPanel;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * StatusManager buffer and image-change callbacks reach this object only between startFillSession
 * and stopFillSession, which add and remove it as a listener.
 */
public class ContentAwareFill implements EditEventListener, StatusManager.BufferListener, StatusManager.ImageChangeListener {

    private static final Integer MSG_FILL_DONE = 1;
    private static final Integer MSG_FILL_ERROR = 2;
    /**
     * onFillFinish compares messages with these by reference: errInvalidArgument, errOutOfMemory,
     * errMaskFull and errMaskEmpty are shown as given, errFillCancel suppresses the error dialog,
     * and any other message is shown as errFillError.
     */
    public final String errInvalidArgument = "Invalid Argument";
    public final String errOutOfMemory = "Out Of Memory";
    public final String errMaskFull = "Mask Full";
    public final String errMaskEmpty = "Mask Empty";
    public final String errFillError = "Fill Error";
    public final String errFillCancel = "Fill Cancel";
    /**
     * Random id created once when the class loads, passed to StatusManager together with the
     * restored image id in stopFillSession.
     */
    public static UUID sessionUuid = UUID.randomUUID();
    /**
     * True from a touch-down that started a stroke until the matching touch-up; onTouchUp commits
     * a stroke only while it is set.
     */
    private Boolean strokeActive;
    /**
     * Full-size copy of the edit buffer made in startFill; after an applied fill it is registered
     * with ViewEngine and handed to the new current history entry, otherwise FillTask releases it
     * and sets it to null.
     */
    public RenderResult resultBuffer;
    /**
     * Ratio between mask size and image size, 0.5 or 1.0, set by setImageSize; it also scales the
     * brush radius.
     */
    private float scale;
    private TouchDownListener touchDownListener;
    private TouchUpListener touchUpListener;
    private TouchMoveListener touchMoveListener;
    private final Integer resultWhat = 1;
    /**
     * Mask dimensions (image size times scale), not the image's own size; they stay zero until
     * setImageSize runs, and createBitmaps allocates nothing while they are zero.
     */
    private Integer imageWidth = 0;
    private Integer imageHeight = 0;
    /**
     * Set when createBitmaps allocates the bitmaps and cleared by stopFillSession; it gates buffer
     * callbacks and bitmap recreation on resize.
     */
    private Boolean fillReady = false;
    /**
     * True when no curView invalidation is outstanding; requestRedraw and onBufferUpdated use it
     * with redrawPending so that at most one refresh is in flight.
     */
    private Boolean pendingUpdate = true;
    private View view = null;
    /**
     * When not -1, stopFillSession restores this image id instead of StatusManager's current one;
     * releaseBitmaps and onImageIdChanged reset it to -1.
     */
    private long pendingStatusId = -1;
    private NativeBuffer nativeSession;
    private Bitmap pendingBitmap;
    private String storagePath;
    private brushMode brushState;
    private Integer brushSizePx;
    /**
     * Brush size in dp; startFillSession converts it to brushSizePx with the panel's display
     * density, so brushSizePx keeps its default of 25 until a panel is set.
     */
    private Integer brushSizeDp;
    /**
     * Incremented by onFillFinish each time a fill attempt ends while a panel is attached.
     */
    private Integer changeCount;
    private Boolean redrawPending;
    /**
     * Magnifier bitmap taken from Globals at session start and handed to the bird view; released
     * in stopFillSession.
     */
    private Bitmap baseBitmap;
    private Canvas fillCanvas;
    /**
     * Live brush layer: strokes land here as the finger moves, and its monitor guards the canvas
     * work that may run off the main thread.
     */
    private Bitmap fillBitmap;
    private Canvas maskCanvas;
    /**
     * Snapshot of fillBitmap as of the last committed stroke or redraw; onTouchUp compares the two
     * to tell whether a stroke changed any pixel.
     */
    private Bitmap maskBitmap;
    private Paint brushPaint;
    private Boolean applyEnabled;
    private RemovalPanel panel;
    /**
     * Points of the stroke in progress, in mask coordinates; a new list is made on each touch-down
     * and added to the current entry's undoStrokes on touch-up.
     */
    private LinkedList<BrushStroke> currentStroke;
    /**
     * Copy of the previous point of the current stroke, used as the start of the next segment and
     * to drop repeated points.
     */
    private BrushStroke lastStroke;
    /**
     * Last raw touch position in view coordinates, used to place the bird view; null while no
     * finger is down.
     */
    private TouchPoint lastPoint;
    /**
     * DARKEN lays the red add brush over existing mask pixels; CLEAR erases them for the delete
     * brush.
     */
    private PorterDuffXfermode darkenMode;
    private PorterDuffXfermode clearMode;
    private ProgressTask progressTask;
    private FillTask fillTask;

    /**
     * Posts work from worker or callback threads onto the main looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private PicassoProxy nativeEngine;
    private FillCancelListener fillCancelListener;
    private Exporter exporter;
    private boolean progressShown;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, relying on
     * class initialisation for one-time construction.
     */
    private static class SingletonHolder {
        private static final ContentAwareFill instance = new ContentAwareFill();
    }

    /**
     * Reached only through SingletonHolder; starts with the add brush, a 25 px / 13 dp brush and
     * no history, so nothing can be drawn until setImageSize and startFillSession have run.
     */
    private ContentAwareFill() {
        storagePath = Globals.getTempFolderPath();
        redrawPending = false;
        brushState = brushMode.ADD_BRUSH_STATE;
        brushSizePx = 25;
        brushSizeDp = 13;
        changeCount = 0;
        strokeActive = false;
        undoStack = null;
        redoStack = null;
        currentEntry = null;
        nativeEngine = Globals.getInstance().getPicassoProxy();
        panel = null;
        lastStroke = null;
        lastPoint = null;
        applyEnabled = false;
        progressTask = null;
        fillTask = null;
        fillCanvas = null;
        fillBitmap = null;
        maskCanvas = null;
        maskBitmap = null;
        currentStroke = null;
        pendingBitmap = null;
        darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        exporter = null;
        progressShown = false;
        fillCancelListener = null;
        // One Paint is reused for every segment; drawStrokeSegment resets its width, colour and
        // transfer mode each time.
        brushPaint = new Paint();
        brushPaint.setFilterBitmap(true);
        brushPaint.setStrokeWidth(1f);
        brushPaint.setAntiAlias(true);
        if (resultBuffer != null) {
            resultBuffer.release();
            resultBuffer = null;
        }
        nativeSession = null;
    }

    public static ContentAwareFill getInstance() {
        return SingletonHolder.instance;
    }

    public float getScale() {
        return scale;
    }

    public Boolean isFillReady() {
        return fillReady;
    }

    /**
     * Entries replaced by later fills, newest last; their buffers live only as files under
     * storagePath. Null outside a session.
     */
    private LinkedList<HistoryEntry> undoStack;
    private LinkedList<HistoryEntry> redoStack;
    /**
     * Entry for the image now shown: its status id, an in-memory buffer after a fill or reload,
     * and the strokes drawn on top of it.
     */
    private HistoryEntry currentEntry;

    /**
     * One sampled brush point in mask coordinates, with the mode and radius in force when it was
     * recorded, so replay draws it the same way.
     */
    private class BrushStroke {
        public float pointX;
        public float pointY;
        public brushMode mode;
        public int radius;

        public BrushStroke() {
            pointX = 0;
            pointY = 0;
            mode = null;
            radius = 0;
        }
    }

    /**
     * Raw touch coordinates, kept apart from the mask-space stroke points.
     */
    private class TouchPoint {
        public float pointX;
        public float pointY;

        public TouchPoint() {
            pointX = 0;
            pointY = 0;
        }
    }

    /**
     * undoStrokes holds committed stroke lists in drawing order; redoStrokes holds lists taken
     * back by undo, newest last.
     */
    private class HistoryEntry {
        public long statusId = 0;
        public String fileName = "";
        public RenderResult buffer = null;
        public LinkedList<LinkedList<BrushStroke>> undoStrokes = null;
        public LinkedList<LinkedList<BrushStroke>> redoStrokes = null;

        /**
         * fileName keeps its initial value until FileStore.saveFile writes the buffer out and
         * returns a name.
         */
        public HistoryEntry(long id, RenderResult buf) {
            undoStrokes = null;
            redoStrokes = null;
            undoStrokes = new LinkedList<LinkedList<BrushStroke>>();
            redoStrokes = new LinkedList<LinkedList<BrushStroke>>();
            statusId = id;
            fileName = "";
            buffer = buf;
        }
    }

    /**
     * Values FillTask publishes to its own onProgressUpdate, which runs on the main thread.
     */
    public static enum fillUpdateStatus {
        BEGIN_PROGRESS,
        CANCEL_PROGRESS,
        LARGE_MASK_CONFIRM
    }

    public static enum brushMode {
        ADD_BRUSH_STATE,
        DEL_BRUSH_STATE
    }

    /**
     * Answer to confirmPendingAction: onConfirm when leaving is accepted or nothing was pending,
     * onDiscard when the user declines.
     */
    public static interface FillCallback {
        public void onConfirm();

        public void onDiscard();

    }

    /**
     * Puts the redraw throttle back to ready and clears the stroke and apply flags at session
     * start.
     */
    private void resetState() {
        pendingUpdate = true;
        redrawPending = false;
        strokeActive = false;
        applyEnabled = false;
    }

    /**
     * Drops the old mask and stroke state. Only when setImageSize has given positive mask
     * dimensions does it allocate two transparent bitmaps of that size, mark the fill ready and
     * start a fresh history; with zero dimensions the bitmaps stay null and fillReady is left as
     * it was.
     */
    private void createBitmaps() {
        maskCanvas = null;
        maskBitmap = null;
        currentStroke = null;
        lastStroke = null;
        fillBitmap = null;
        if (imageWidth > 0 && imageHeight > 0) {
            if (fillCanvas != null) {
                // Clears the old fill layer before its canvas is dropped.
                fillCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                fillCanvas = null;
            }
            fillBitmap = BitmapUtils2.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
            fillBitmap.eraseColor(0);
            maskBitmap = BitmapUtils2.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
            maskBitmap.eraseColor(0);
            fillCanvas = new Canvas(fillBitmap);
            maskCanvas = new Canvas(maskBitmap);
            fillReady = true;
            resetHistory();
        }
    }

    /**
     * Tears down the drawing state and the history: the current entry's buffer is released, every
     * saved entry file is deleted, and the current image id is set to -1.
     */
    private void releaseBitmaps() {
        currentStroke = null;
        lastStroke = null;
        if (fillBitmap != null) {
            // Held like the drawing paths, so a touch or undo thread cannot draw into the bitmap
            // while it is being cleared.
            synchronized (fillBitmap) {
                if (fillCanvas != null) {
                    fillCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    fillCanvas = null;
                }
                if (fillBitmap != null) {
                    fillBitmap.eraseColor(0);
                    fillBitmap = null;
                }
            }
        }
        maskCanvas = null;
        maskBitmap = null;
        if (currentEntry != null) {
            if (currentEntry.buffer != null) {
                currentEntry.buffer.release();
                currentEntry.buffer = null;
            }
            currentEntry = null;
        }
        deleteHistoryFiles(undoStack);
        deleteHistoryFiles(redoStack);
        undoStack = null;
        redoStack = null;
        pendingStatusId = -1;
        StatusManager.getInstance().setCurrentImageId(pendingStatusId);
    }

    /**
     * Keeps an existing mask bitmap of the current size but always replaces the fill bitmap, then rebuilds both from
     * the current entry's strokes. A missing fill bitmap goes through createBitmaps, which also
     * resets history.
     */
    private void recreateBitmaps() {
        if (imageWidth > 0 && imageHeight > 0) {
            if (fillBitmap == null) {
                createBitmaps();
            } else {
                fillBitmap = null;
                fillBitmap = BitmapUtils2.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
            }
            // The mask is kept only when it already has the new size; otherwise it is reallocated.
            if (maskBitmap == null || maskBitmap.getWidth() != imageWidth || maskBitmap.getHeight() != imageHeight) {
                maskBitmap = BitmapUtils2.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
            }
            fillCanvas = null;
            fillCanvas = new Canvas(fillBitmap);
            maskCanvas = null;
            maskCanvas = new Canvas(maskBitmap);
            // Replays the current entry's strokes into the new fill bitmap and copies them to the
            // mask, so what was drawn before the resize reappears.
            redrawMask();
        }
    }

    /**
     * Derives the mask size from the image size: 1000 x 750 gives scale 0.5 and a 500 x 375 mask,
     * while a 4 x 4 image keeps scale 1.0. Once a session is ready, the bitmaps are rebuilt at the
     * new size.
     */
    public void setImageSize(int width, int height) {
        // Images larger than 4x4 get a half-resolution mask.
        if (width > 4 && height > 4) {
            scale = 0.5f;
        } else {
            scale = 1.0f;
        }
        // Floor drops the half pixel: a 5 x 5 image yields a 2 x 2 mask.
        imageWidth = (int) Math.floor(width * scale);
        imageHeight = (int) Math.floor(height * scale);
        if (fillReady) {
            recreateBitmaps();
        }
    }

    public void setPanel(RemovalPanel newPanel) {
        panel = newPanel;
    }

    @Override
    public void onImageChange(long statusId, Object data, UUID uuid) {
        onImageIdChanged(statusId, data, uuid);
    }

    /**
     * A new image ends the running session; a real id (not -1) is made current and a fresh session
     * is started for it, so strokes and history never carry over between images.
     */
    public void onImageIdChanged(long statusId, Object data, UUID uuid) {
        // Cleared first so that stopFillSession restores StatusManager's current id rather than an
        // old pending one.
        pendingStatusId = -1;
        stopFillSession();
        if (statusId != -1) {
            StatusManager.getInstance().setCurrentImageId(statusId);
            startFillSession();
        }
    }

    /**
     * Does nothing until setView has supplied a view. Otherwise it registers for buffer and
     * image-change callbacks, returns to the add brush, allocates bitmaps and history, and reports
     * the initial undo and redo state.
     */
    public void startFillSession() {
        if (view != null) {
            resetState();
            StatusManager.getInstance().addBufferListener(this);
            StatusManager.getInstance().addImageChangeListener(this);
            brushState = brushMode.ADD_BRUSH_STATE;
            createBitmaps();
            pendingStatusId = -1;
            StatusManager.getInstance().setCurrentImageId(StatusManager.getInstance().getCurrentImageId());
            StatusManager.getInstance().clearPending();
            if (panel != null) {
                // Converts dp to px with an extra 0.5 before rounding: density 2.0 gives 26 + 0.5
                // = 26.5, rounded to 27; density 3.0 gives 39.5, rounded to 40.
                brushSizePx = Math.round(panel.getResources().getDisplayMetrics().density * brushSizeDp + 0.5f);
            }
            StatusManager.getInstance().setActionImageId((Long) null);
            StatusManager.getInstance().updateUndoRedoState((canPerform("Undo")), ((canPerform("Undo"))), ((canPerform("Redo"))), false);
            baseBitmap = Globals.getInstance().getMagnifierBitmap();
            progressShown = false;
        }
    }

    /**
     * Cancels any fill in flight, stops listening, and puts the viewer back on the chosen image.
     * This must happen before releaseBitmaps, which resets the current image id to -1 and deletes
     * the history files.
     */
    public void stopFillSession() {
        if (fillTask != null) {
            fillTask.cancel(true);
        }
        StatusManager.getInstance().removeBufferListener(this);
        StatusManager.getInstance().removeImageChangeListener(this);
        fillReady = false;
        applyEnabled = false;
        // A pending id wins; otherwise the image current in StatusManager is kept.
        Long statusId = (pendingStatusId == -1) ? StatusManager.getInstance().getCurrentImageId() : pendingStatusId;
        StatusManager.getInstance().setCurrentImageId(statusId, sessionUuid);
        // The viewer is restored and refreshed only when the edit view is the active tag.
        if (view != null && view instanceof PanZoomViewer &&
                StatusManager.getInstance().getTag() == ViewName.editView) {
            ((PanZoomViewer) view).restoreImage(statusId);
            ((PanZoomViewer) view).refresh();
        }
        releaseBitmaps();
        if (panel != null) {
            panel.setButtonState("Apply", false, false);
        }
        StatusManager.getInstance().setActionImageId((Long) null);
        StatusManager.getInstance().updateUndoRedoState((true), (canPerform("Undo")), (canPerform("Redo")), false);
        Globals.getInstance().releaseMagnifierBitmap();
        baseBitmap = null;
        lastPoint = null;
        hideBirdView();
        ViewEngine.getInstance().registerBuffer((RenderResult) null);
        progressShown = false;
    }

    /**
     * Returns true and calls onConfirm at once when there is no panel or no unapplied fill result.
     * With applyEnabled set, it returns false and leaves the choice to the dialog: the positive
     * button clears applyEnabled before onConfirm, the negative one calls onDiscard, and both hide
     * the dialog.
     */
    public Boolean confirmPendingAction(Boolean applied, final FillCallback callback) {
        Boolean result = true;
        if (panel != null && applyEnabled) {
            Globals.getInstance().getDialogUtils().showConfirmDialog(panel.getActivity());
            result = false;
            Globals.getInstance().getDialogUtils().setConfirmCallback(new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onPositiveClick() {
                    applyEnabled = false;
                    callback.onConfirm();
                    if (panel != null) {
                        Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
                    }

                }

                @Override
                public void onNegativeClick() {
                    callback.onDiscard();
                    if (panel != null) {
                        Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
                    }

                }
            });
            Globals.getInstance().getDialogUtils().showLeaveConfirmDialog(panel.getActivity());
        }
        if (result && callback != null) {
            callback.onConfirm();
        }
        return result;
    }

    /**
     * Must be called before startFillSession, which does nothing without a view; the touch and
     * refresh code casts this view to PanZoomViewer and PanZoomTransformer.
     */
    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void onEditModeChanged(Boolean isEditable) {

    }

    @Override
    public void onBuffer(ImageLoader.BufferName bufferName, Long statusId) {
        onBufferUpdated(bufferName, statusId);
    }

    /**
     * Only curView during a ready session matters. It marks the view ready for the next
     * invalidation, keeps the bird view in step with whether a finger is down, and issues any
     * redraw that requestRedraw held back while the previous one was loading.
     */
    public void onBufferUpdated(ImageLoader.BufferName bufferName, Long statusId) {
        if (bufferName == ImageLoader.BufferName.curView && fillReady) {
            pendingUpdate = true;
            if (lastPoint != null) {
                showBirdView();
            } else {
                hideBirdView();
            }
            if (redrawPending) {
                refreshCurView();
                pendingUpdate = false;
                redrawPending = false;
            }
        }
    }

    /**
     * Draws one brush step on the fill layer from toStroke (the previous point) to fromStroke (the
     * new one), using the new point's mode and radius. A thick line plus a disc at each end gives
     * round caps: radius 10 gives a 20 px line with 10 px discs at both points. With no previous
     * point, or when both points coincide, only a disc is drawn.
     */
    private void drawStrokeSegment(BrushStroke toStroke, BrushStroke fromStroke) {
        if (fromStroke != null && fillCanvas != null) {
            float x1;
            float y1;
            if (toStroke == null) {
                x1 = fromStroke.pointX;
                y1 = fromStroke.pointY;
            } else {
                x1 = toStroke.pointX;
                y1 = toStroke.pointY;
            }
            brushMode mode = fromStroke.mode;
            float x2 = fromStroke.pointX;
            float y2 = fromStroke.pointY;
            int radius = fromStroke.radius;
            brushPaint.setStrokeWidth(radius * 2);
            // Add paints opaque red with DARKEN; delete paints with CLEAR, which erases the layer
            // under the brush. A null mode leaves the paint as the last segment set it.
            if (mode == brushMode.ADD_BRUSH_STATE) {
                brushPaint.setColor(Color.RED);
                brushPaint.setXfermode(darkenMode);
            } else if (mode == brushMode.DEL_BRUSH_STATE) {
                brushPaint.setColor(Color.TRANSPARENT);
                brushPaint.setXfermode(clearMode);
            }
            if (x1 == x2 && y1 == y2) {
                fillCanvas.drawCircle(x1, y1, radius, brushPaint);
            } else {
                fillCanvas.drawLine(x1, y1, x2, y2, brushPaint);
                fillCanvas.drawCircle(x1, y1, radius, brushPaint);
                fillCanvas.drawCircle(x2, y2, radius, brushPaint);
            }
        }
    }

    /**
     * Replays a stored stroke: with n points it draws the n-1 segments between neighbours in
     * order, a single point becomes a disc, and an empty list draws nothing.
     */
    private void drawStrokeList(LinkedList<BrushStroke> strokeList) {
        if (strokeList != null) {
            if (strokeList.size() > 1) {
                for (int i = 1; i < strokeList.size(); i++) {
                    BrushStroke toStroke = strokeList.get(i - 1);
                    BrushStroke fromStroke = strokeList.get(i);
                    drawStrokeSegment(toStroke, fromStroke);
                }
            } else if (strokeList.size() > 0) {
                BrushStroke fromStroke = strokeList.getLast();
                drawStrokeSegment(null, fromStroke);
            }
        }
    }

    /**
     * Replays every committed stroke list of the current entry in drawing order, so later erasures
     * remove earlier paint just as they did live. It expects currentEntry to exist, which
     * redrawMask checks.
     */
    private void drawAllStrokes() {
        if (currentEntry.undoStrokes.size() > 0) {
            if (fillCanvas != null) {
                for (int i = 0; i < currentEntry.undoStrokes.size(); i++) {
                    drawStrokeList(currentEntry.undoStrokes.get(i));
                }
            }
        }
    }

    /**
     * Rebuilds the fill layer from the stored strokes and then copies it into the mask, so the two
     * match afterwards. The lock matters because UndoRedoTask calls this off the main thread while
     * touches may be drawing.
     */
    private void redrawMask() {
        if (fillBitmap != null) {
            if (currentEntry != null && currentEntry.undoStrokes != null) {
                synchronized (fillBitmap) {
                    fillCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    drawAllStrokes();
                    if (maskCanvas != null) {
                        maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        maskCanvas.drawBitmap(fillBitmap, 0, 0, null);
                    }
                }
            }
        }
    }

    private void refreshCachedImage() {
        if (view != null && view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).invalidateBuffer(ImageLoader.BufferName.cachedImage);
        }
    }

    private void refreshCurView() {
        if (view != null && view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).invalidateBuffer(ImageLoader.BufferName.curView);
        }
    }

    /**
     * Invalidates the cached image and the current view buffers of a PanZoomViewer; other view
     * types are ignored.
     */
    private void refreshViews() {
        refreshCachedImage();
        refreshCurView();
    }

    /**
     * Shows the magnifier at the last raw touch point, which needs both a touch point and the
     * magnifier bitmap.
     */
    private void showBirdView() {
        if (view != null && view instanceof PanZoomViewer) {
            if (lastPoint != null && baseBitmap != null) {
                ((PanZoomViewer) view).showBirdView(BirdView.BirdViewMode.contentAwareFill, (int) lastPoint.pointX, (int) lastPoint.pointY, baseBitmap, null);
            }
        }
    }

    private void hideBirdView() {
        if (view != null && view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).hideBirdView();
        }
    }

    /**
     * Shows the waiting dialog with its bar hidden and a cancel hook attached, at most once until
     * progressShown is reset by onFillFinish, startFill or the session methods. It requires a
     * panel.
     */
    private void showFillProgress() {
        if (!progressShown) {
            Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(panel.getActivity());
            Globals.getInstance().getDialogUtils().setProgressVisible(false);
            fillCancelListener = new FillCancelListener();
            Globals.getInstance().getDialogUtils().setCancelListener((DialogUtils2.CancelListener) fillCancelListener);
            progressShown = true;
        }
    }

    /**
     * Cancel from the waiting dialog: stops the native engine, then cancels the FillTask, whose
     * onCancelled releases the result buffer.
     */
    class FillCancelListener implements DialogUtils2.CancelListener {

        @Override
        public void onCancel() {
            if (fillTask != null) {
                nativeEngine.cancel();
                fillTask.cancel(true);
            }
        }
    }

    // Deletes the stored result files of the given history entries.
    private void deleteHistoryFiles(LinkedList<HistoryEntry> list) {
        if (list != null) {
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    HistoryEntry entry = list.get(i);
                    if (entry != null) {
                        // Entries still holding the file name HistoryEntry gave them were never
                        // written and have no file.
                        if (entry.fileName != "") {
                            FileStore.deleteFile(storagePath + "/" + entry.fileName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Points the viewer at the given id, forces curView to reload, and reloads the cached and
     * fast-background buffers without forcing. A null id or a missing view does nothing.
     */
    private void updateViewBuffers(Long statusId) {
        if (!(statusId instanceof Long) || view == null) {
            return;
        }
        ((PanZoomViewer) view).setImageId(statusId);
        ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
        options.forceReload = true;
        ((PanZoomViewer) view).loadBuffer(ImageLoader.BufferName.curView, options);
        options = new ImageLoader.BufferLoadOptions();
        options.forceReload = false;
        ((PanZoomViewer) view).reloadBuffer(ImageLoader.BufferName.cachedImage, options);
        ((PanZoomViewer) view).reloadBuffer(ImageLoader.BufferName.fastBg, options);
    }

    /**
     * Posts to the main looper so that FillTask is created and started on the main thread, as
     * AsyncTask requires; it runs on the shared thread pool rather than the serial default
     * executor.
     */
    private void startFillTaskOnMain() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fillTask = new FillTask();
                fillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Makes a new current entry with the given id, buffer and empty stroke lists, clearing both
     * bitmaps because the old strokes belong to the previous entry. The previous entry's buffer is
     * released here, so a caller that keeps that entry on a stack must have written the buffer to
     * a file first.
     */
    private void pushHistoryEntry(Long statusId, RenderResult buffer) {
        if (fillCanvas != null && fillBitmap != null) {
            synchronized (fillBitmap) {
                fillCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
        }
        if (maskCanvas != null) {
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        if (currentEntry != null) {
            if (currentEntry.buffer != null) {
                currentEntry.buffer.release();
                currentEntry.buffer = null;
            }
            currentEntry = null;
        }
        currentEntry = new HistoryEntry(statusId, buffer);
    }

    /**
     * Starts a clean history for the current image: a bufferless entry, no saved files, empty
     * stacks, and the panel's Apply state reset.
     */
    private void resetHistory() {
        pushHistoryEntry(StatusManager.getInstance().getCurrentImageId(), null);
        deleteHistoryFiles(undoStack);
        deleteHistoryFiles(redoStack);
        undoStack = null;
        redoStack = null;
        undoStack = new LinkedList<HistoryEntry>();
        redoStack = new LinkedList<HistoryEntry>();
        if (panel != null) {
            panel.setButtonState("Apply", true, false);
        }
    }

    /**
     * Reports a failed edit-buffer request on the main thread, where onFillFinish works with
     * dialogs; such messages are not among the named errors, so the user sees errFillError.
     */
    private void postFinishOnMain(final String msg) {
        mainHandler.post(new Runnable() {
            public void run() {
                onFillFinish(false, msg);
            }
        });
    }

    public void setBrushMode(brushMode mode) {
        brushState = mode;
    }

    /**
     * Returns the live brush layer itself; this class draws into it only while holding its
     * monitor.
     */
    public Bitmap getFillBitmap() {
        return fillBitmap;
    }

    /**
     * Runs the closing steps of a fill on the thread pool; its progress and result callbacks run
     * on the main thread. fillApplied chooses between keeping resultBuffer as a new history entry
     * and releasing it.
     */
    private class FillTask extends AsyncTask<Void, fillUpdateStatus, Void> {
        private Boolean fillApplied = false;
        private String errorMessage = "";
        private Boolean largeMaskConfirmed = false;

        @Override
        protected Void doInBackground(Void... useless) {
            return runFill();
        }

        @Override
        protected void onPostExecute(Void result) {
            finishFill(result);
        }

        @Override
        protected void onProgressUpdate(fillUpdateStatus... updateStatus) {
            handleFillStatus(updateStatus);
        }

        /**
         * Worker thread: drops any native session. When a fill was applied, it writes the current
         * entry's buffer to a file and frees it before finishFill stacks that entry. The native
         * engine is reset in every case.
         */
        protected Void runFill(Void... useless) {
            if (nativeSession != null) {
                nativeSession.release();
                nativeSession = null;
            }
            pendingBitmap = null;
            if (fillApplied) {
                currentEntry.fileName = FileStore.saveFile(currentEntry.buffer, storagePath);
                if (currentEntry.buffer != null) {
                    currentEntry.buffer.release();
                    currentEntry.buffer = null;
                }
            }
            nativeEngine.reset();
            // Publishes CANCEL_PROGRESS so the main thread stops the progress poller and sets the
            // bar to 100; the 300 ms pause keeps that value on screen before onPostExecute closes
            // the dialog.
            if (fillApplied && !isCancelled()) {
                publishProgress(fillUpdateStatus.CANCEL_PROGRESS);
                try {
                    Thread.sleep(300);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Acts only on the first value published.
         */
        protected void handleFillStatus(final fillUpdateStatus... updateStatus) {
            if (updateStatus[0] == null) {
                return;
            }
            if (updateStatus[0] == fillUpdateStatus.BEGIN_PROGRESS) {
                progressTask = new ProgressTask();
                progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (updateStatus[0] == fillUpdateStatus.CANCEL_PROGRESS) {
                if (progressTask != null) {
                    progressTask.cancel(true);
                }
                Globals.getInstance().getDialogUtils().setProgress(100);
            } else if (updateStatus[0] == fillUpdateStatus.LARGE_MASK_CONFIRM) {
                if (panel != null) {
                    Globals.getInstance().getDialogUtils().setCancelListener((DialogUtils2.CancelListener) null);
                    fillCancelListener = null;
                    Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
                    Globals.getInstance().getDialogUtils().showConfirmDialog(panel.getActivity());
                    Globals.getInstance().getDialogUtils().setConfirmCallback(new ConfirmDialogFragment.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            if (panel != null) {
                                Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
                                Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(panel.getActivity());
                                Globals.getInstance().getDialogUtils().setProgressVisible((false));
                                fillCancelListener = new FillCancelListener();
                                Globals.getInstance().getDialogUtils().setCancelListener((DialogUtils2.CancelListener) fillCancelListener);
                                largeMaskConfirmed = true;
                            } else {
                                fillTask.cancel(true);
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            if (panel != null) {
                                Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
                            }
                            fillTask.cancel(true);
                        }
                    });
                    Globals.getInstance().getDialogUtils().showLargeMaskDialog(panel.getActivity());
                } else {
                    fillTask.cancel(true);
                }
            }
        }

        /**
         * On an applied fill, the old current entry (whose buffer runFill already saved) goes onto
         * undoStack and the redo side is cleared. resultBuffer is then registered, becomes the new
         * current entry, is shown in the viewer, and Apply is enabled. Otherwise the result buffer
         * is released. Either way the dialogs close and the undo and redo state is refreshed.
         */
        protected void finishFill(Void result) {
            if (fillApplied) {
                long id = ViewEngine.getInstance().registerBuffer(resultBuffer);
                if (undoStack != null && redoStack != null) {
                    currentEntry.redoStrokes.clear();
                    deleteHistoryFiles(redoStack);
                    redoStack.clear();
                    undoStack.add(currentEntry);
                }
                StatusManager.getInstance().setCurrentImageId(id);
                pushHistoryEntry(id, resultBuffer);
                updateViewBuffers(id);
                applyEnabled = true;
                updateApplyButton();
            } else {
                resultBuffer.release();
                resultBuffer = null;
            }
            onFillFinish(fillApplied, errorMessage);
            StatusManager.getInstance().setActionImageId((Long) null);
            StatusManager.getInstance().updateUndoRedoState((canPerform("Undo")), (canPerform("Undo")), (canPerform("Redo")), false);
        }

        @Override
        public void onCancelled() {
            if (progressTask != null) {
                progressTask.cancel(true);
            }
            resultBuffer.release();
            resultBuffer = null;
            onFillFinish(false, errFillCancel);
        }
    }

    /**
     * Polls the native engine's progress every 300 ms on the thread pool until it reaches 100 or
     * the task is cancelled, and feeds a smoothed value to the dialog.
     */
    private class ProgressTask extends AsyncTask<Void, Integer, Void> {
        private boolean progressDialogShown = false;

        @Override
        protected Void doInBackground(Void... useless) {
            return runProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... progressStatus) {
            onProgressStep(progressStatus);
        }

        protected Void runProgress(Void... useless) {
            int lastSent = 0;
            int renderedProgress = 0;
            int dialogSent = 0;
            while (renderedProgress < 100 && !isCancelled()) {
                renderedProgress = nativeEngine.getProgress();
                // While the engine value differs from lastSent, the shown value trails it. If the
                // engine is ahead, the last shown value is published and then advanced by one, so
                // engine 10 appears as 0, 1, 2 over successive polls. If it is not ahead, the
                // engine value is shown directly.
                if (renderedProgress != lastSent) {
                    if (renderedProgress > dialogSent) {
                        publishProgress(dialogSent);
                        dialogSent += 1;
                    } else {
                        publishProgress(renderedProgress);
                        dialogSent = renderedProgress;
                    }
                }
                // From 45 to 98, a new engine value is shown at once and remembered in lastSent:
                // engine 50 publishes the creeping value, then 50, and later polls still at 50
                // publish nothing. At 99 only the branch above runs, so the bar creeps again one
                // step per poll.
                if (renderedProgress > 44 && renderedProgress < 99 && renderedProgress != lastSent) {
                    publishProgress(renderedProgress);
                    dialogSent = renderedProgress;
                    lastSent = renderedProgress;
                }
                try {
                    Thread.sleep(300);
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                }
            }
            return null;
        }

        /**
         * Main-thread side: makes sure the waiting dialog exists and sets its value. The bar
         * becomes visible once a value above 1 arrives, so the first 0 and 1 steps keep it hidden.
         */
        protected void onProgressStep(Integer... progressStep) {
            showFillProgress();
            Globals.getInstance().getDialogUtils().setProgress(progressStep[0]);
            if (!progressDialogShown) {
                if (progressStep[0] > 1) {
                    Globals.getInstance().getDialogUtils().setProgressVisible((true));
                    progressDialogShown = true;
                }
            }
        }
    }

    /**
     * Restores the entry just taken from a stack: reads its saved buffer back, registers it with
     * ViewEngine for a fresh id, makes that id current, reloads the viewer and redraws the entry's
     * strokes. If nothing loads, the entry's stored status id is used. Runs on the UndoRedoTask
     * worker thread.
     */
    private void loadCurrentEntry() {
        long id = currentEntry.statusId;
        currentEntry.buffer = FileStore.loadFile(storagePath + "/" + currentEntry.fileName, false);
        if (currentEntry.buffer != null) {
            currentEntry.buffer.name = "Content_Aware_Fill_Result";
            id = ViewEngine.getInstance().registerBuffer(currentEntry.buffer);
        }
        StatusManager.getInstance().setCurrentImageId(id);
        updateViewBuffers(id);
        redrawMask();
    }

    private Boolean isApplyEnabled() {
        return applyEnabled;
    }

    private void updateApplyButton() {
        if (panel != null) {
            panel.setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, (isApplyEnabled()));
        }
    }

    /**
     * Apply is enabled exactly when at least one earlier entry sits on undoStack.
     */
    private void refreshApplyState() {
        if (undoStack != null && panel != null) {
            applyEnabled = (undoStack.size() > 0);
            updateApplyButton();
        }
    }

    /**
     * redrawOnly means strokes only moved within the current entry; otherwise the last entry of
     * fromStack replaces the current one, which is pushed onto toStack.
     */
    private class UndoRedoParams {
        public boolean redrawOnly;
        public LinkedList<HistoryEntry> fromStack;
        public LinkedList<HistoryEntry> toStack;

        public UndoRedoParams(boolean redraw, LinkedList<HistoryEntry> fromList, LinkedList<HistoryEntry> toList) {
            redrawOnly = redraw;
            fromStack = fromList;
            toStack = toList;
        }
    }

    private class UndoRedoTask extends AsyncTask<UndoRedoParams, Void, Void> {
        @Override
        protected Void doInBackground(UndoRedoParams... params) {
            return runUndoRedo(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishUndoRedo(result);
        }

        /**
         * Worker thread. For an entry swap, the current entry's old file is deleted and its buffer
         * is written to a new file and freed before it is stacked, so each stacked entry keeps one
         * file and no buffer in memory. An empty fromStack changes nothing.
         */
        protected Void runUndoRedo(UndoRedoParams... params) {
            if (params[0] != null) {
                if (params[0].redrawOnly) {
                    redrawMask();
                } else {
                    if (params[0].fromStack != null && params[0].toStack != null) {
                        if (params[0].fromStack.size() != 0) {
                            if (currentEntry.fileName != "") {
                                FileStore.deleteFile(storagePath + "/" + currentEntry.fileName);
                            }
                            currentEntry.fileName = FileStore.saveFile(currentEntry.buffer, storagePath);
                            if (currentEntry.buffer != null) {
                                currentEntry.buffer.release();
                                currentEntry.buffer = null;
                            }
                            params[0].toStack.add(currentEntry);
                            currentEntry = params[0].fromStack.removeLast();
                            loadCurrentEntry();
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Main thread: refreshes the undo and redo state and both view buffers, recomputes Apply,
         * and hides the waiting dialog that startUndoRedo showed.
         */
        protected void finishUndoRedo(Void result) {
            StatusManager.getInstance().setActionImageId((Long) null);
            StatusManager.getInstance().updateUndoRedoState((canPerform("Undo")), (canPerform("Undo")), (canPerform("Redo")), false);
            refreshViews();
            if (panel != null) {
                refreshApplyState();
                Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
            }
        }

        @Override
        public void onCancelled() {
            StatusManager.getInstance().setActionImageId((Long) null);
            StatusManager.getInstance().updateUndoRedoState((canPerform("Undo")), (canPerform("Undo")), (canPerform("Redo")), false);
            refreshViews();
            if (panel != null) {
                Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
            }
        }
    }

    /**
     * Shows the waiting dialog and runs the swap or redraw on the thread pool; the task hides the
     * dialog when it finishes or is cancelled.
     */
    private void startUndoRedo(Boolean redrawOnly, LinkedList<HistoryEntry> fromStack, LinkedList<HistoryEntry> toStack) {
        if (panel != null) {
            Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(panel.getActivity());
        }
        UndoRedoTask task = new UndoRedoTask();
        UndoRedoParams params = new UndoRedoParams(redrawOnly, fromStack, toStack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Undo works stroke by stroke first: while the current entry has committed strokes, the newest
     * list moves to its redoStrokes and only the mask is redrawn. With no strokes left, the
     * previous result is restored from undoStack and the current entry goes to redoStack. Requires
     * an open session so that currentEntry exists.
     */
    public void undo() {
        if (undoStack != null) {
            if (currentEntry.undoStrokes != null) {
                if (currentEntry.undoStrokes.size() > 0) {
                    if (currentEntry.redoStrokes != null) {
                        currentEntry.redoStrokes.add(currentEntry.undoStrokes.removeLast());
                        startUndoRedo(true, undoStack, redoStack);
                    }
                } else {
                    startUndoRedo(false, undoStack, redoStack);
                }
            }
        }
    }

    /**
     * Mirror of undo: stroke lists in redoStrokes are put back before a whole entry is taken from
     * redoStack.
     */
    public void redo() {
        if (redoStack != null) {
            if (currentEntry.redoStrokes != null) {
                if (currentEntry.redoStrokes.size() > 0) {
                    if (currentEntry.undoStrokes != null) {
                        currentEntry.undoStrokes.add(currentEntry.redoStrokes.removeLast());
                        startUndoRedo(true, redoStack, undoStack);
                    }
                } else {
                    startUndoRedo(false, redoStack, undoStack);
                }
            }
        }
    }

    /**
     * True when an earlier entry is stacked or the current entry has at least one committed
     * stroke.
     */
    private Boolean canUndo() {
        if (undoStack != null && undoStack.size() > 0) {
            return true;
        } else {
            if (currentEntry != null) {
                if (currentEntry.undoStrokes != null) {
                    if (currentEntry.undoStrokes.size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Boolean canRedo() {
        if (redoStack != null && redoStack.size() > 0) {
            return true;
        } else {
            if (currentEntry != null) {
                if (currentEntry.redoStrokes != null) {
                    if (currentEntry.redoStrokes.size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Accepts "Undo", "Redo" and "Reset". Reset is possible when either of the others is, and any
     * other action string gives false.
     */
    public Boolean canPerform(String action) {
        if (action.equals("Undo")) {
            return canUndo();
        } else if (action.equals("Redo")) {
            return canRedo();
        } else if (action.equals("Reset")) {
            return (canRedo() || canUndo());
        }
        return false;
    }

    /**
     * Creates fresh listener objects and registers them; unregisterTouchListeners removes exactly
     * the ones stored here, so calls must come in pairs.
     */
    public void registerTouchListeners() {
        touchDownListener = new TouchDownListener();
        touchMoveListener = new TouchMoveListener();
        touchUpListener = new TouchUpListener();
        ImageEventType.getInstance().addListener(touchDownListener);
        ImageEventType.getInstance().addListener(touchMoveListener);
        ImageEventType.getInstance().addListener(touchUpListener);
    }

    public void unregisterTouchListeners() {
        ImageEventType.getInstance().removeListener(touchDownListener);
        ImageEventType.getInstance().removeListener(touchMoveListener);
        ImageEventType.getInstance().removeListener(touchUpListener);
        touchDownListener = null;
        touchMoveListener = null;
        touchUpListener = null;
    }

    /**
     * Starts a stroke only during a session with a view: a new point list, with the previous point
     * cleared so the first point is drawn as a disc.
     */
    private class TouchDownListener implements ImageEventType.TouchDownListener {
        @Override
        public void onTouchDown(float x, float y) {
            if (currentEntry != null) {
                if (currentEntry.undoStrokes != null) {
                    if (view != null) {
                        currentStroke = new LinkedList<BrushStroke>();
                        strokeActive = true;
                        lastStroke = null;
                        lastPoint = null;
                        addStrokePoint(x, y);
                    }
                }
            }
        }
    }

    /**
     * Extends the current stroke; addStrokePoint ignores the move when no stroke list exists.
     */
    private class TouchMoveListener implements ImageEventType.TouchMoveListener {
        @Override
        public void onTouchMove(float x, float y) {
            if (currentEntry != null) {
                if (currentEntry.undoStrokes != null) {
                    if (view != null) {
                        addStrokePoint(x, y);
                    }
                }
            }
        }
    }

    private class TouchUpListener implements ImageEventType.TouchUpListener {

        /**
         * The stroke is committed only if it changed the fill layer, judged against the mask
         * snapshot from the last commit, so a stroke that changed nothing (such as erasing an
         * empty area) is discarded. Every touch-up ending an active stroke also clears all redo
         * history and deletes its files.
         */
        @Override
        public void onTouchUp(float x, float y) {
            hideBirdView();
            if (currentEntry != null && view != null && strokeActive) {
                strokeActive = false;
                lastStroke = null;
                lastPoint = null;
                // Bitmap.sameAs compares size, configuration and pixel data.
                if (maskBitmap.sameAs(fillBitmap) != true) {
                    currentEntry.undoStrokes.add(currentStroke);
                    maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    maskCanvas.drawBitmap(fillBitmap, 0, 0, null);
                    refreshViews();
                }
                currentEntry.redoStrokes.clear();
                deleteHistoryFiles(redoStack);
                redoStack.clear();
                StatusManager.getInstance().setActionImageId((Long) null);
                StatusManager.getInstance().updateUndoRedoState((canPerform("Undo")), (canPerform("Undo")), (canPerform("Redo")), false);
            }
        }
    }

    /**
     * Converts a view touch into mask coordinates and extends the live stroke. The raw point is
     * kept for the bird view, and the viewer's image ratio is multiplied by the mask size (ratio
     * 0.5, 0.25 on a 500 x 375 mask gives 250, 93.75). A point equal to the previous one is
     * dropped.
     */
    private void addStrokePoint(float x, float y) {
        BrushStroke currentPos = new BrushStroke();
        if (lastPoint == null) {
            lastPoint = new TouchPoint();
        }
        if (currentStroke != null) {
            lastPoint.pointX = x;
            lastPoint.pointY = y;
            // Position relative to the image, scaled to mask coordinates below.
            PanZoomTransformer.PanZoomPoint imageRelativePos = ((PanZoomTransformer) view).toImageRatio(x, y, false);
            currentPos.pointX = imageRelativePos.x * imageWidth;
            currentPos.pointY = imageRelativePos.y * imageHeight;
            if (lastStroke == null || (currentPos.pointX != lastStroke.pointX || currentPos.pointY != lastStroke.pointY)) {

                currentPos.mode = brushState;
                float size = brushSizePx;
                // Radius in mask pixels is the brush size times the mask scale, divided by the
                // viewer's transform scale: a 40 px brush at mask scale 0.5 and transform scale 2
                // gives round(40 * 0.5 / 2) = 10.
                currentPos.radius = Math.round(scale * size / ((PanZoomViewer) view).imageInfo.transform.scale);
                currentStroke.add(currentPos);

                if (fillBitmap != null) {
                    synchronized (fillBitmap) {
                        // Drawn under the bitmap's monitor so it cannot interleave with a redraw
                        // on the undo thread.
                        drawStrokeSegment(lastStroke, currentPos);
                    }
                    requestRedraw();
                }
                // lastStroke is a separate object updated field by field, because currentPos is
                // now stored in currentStroke and must not change afterwards.
                if (lastStroke == null) {
                    lastStroke = new BrushStroke();
                }
                lastStroke.pointX = currentPos.pointX;
                lastStroke.pointY = currentPos.pointY;
                lastStroke.mode = currentPos.mode;
                lastStroke.radius = currentPos.radius;
            }
        }
    }

    /**
     * Coalesces redraw requests: if no curView refresh is outstanding, it invalidates now;
     * otherwise it leaves redrawPending set so that onBufferUpdated issues one more invalidation
     * when the current one finishes.
     */
    public void requestRedraw() {
        if (view != null) {
            redrawPending = true;
            if (pendingUpdate) {
                refreshCurView();
                pendingUpdate = false;
                redrawPending = false;
            }
        }
    }

    /**
     * Returns the current entry's in-memory result, which is null for an entry without a fill or
     * whose buffer has been moved to a file.
     */
    public RenderResult getCurrentBuffer() {
        if (currentEntry != null) {
            if (currentEntry.buffer != null) {
                return currentEntry.buffer;
            }
        }
        return null;
    }

    @Override
    public void onTouch(MotionEvent event, Boolean isPositiveX) {
    }

    /**
     * Common end of every fill attempt: drops the cancel hook and the native session. With a
     * panel, it re-enables Apply, closes the waiting dialog and counts the change. A failure other
     * than errFillCancel also stops the progress poller and shows an error dialog.
     */
    public void onFillFinish(Boolean applied, String message) {
        fillCancelListener = null;
        Globals.getInstance().getDialogUtils().setCancelListener((DialogUtils2.CancelListener) null);
        if (nativeSession != null) {
            nativeSession.release();
            nativeSession = null;
        }
        pendingBitmap = null;
        if (panel != null) {
            panel.setButtonState("Apply", true, true);
            Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
            if (applied != true) {
                if (message != errFillCancel) {
                    if (progressTask != null) {
                        progressTask.cancel(true);
                    }
                    String errMsg = errFillError;
                    // Messages are matched by reference against the constants, so "No Image ID"
                    // from startFill is shown as errFillError.
                    if (message == errInvalidArgument || message == errOutOfMemory || message == errMaskFull || message == errMaskEmpty) {
                        errMsg = message;
                    }
                    Globals.getInstance().getDialogUtils().showConfirmDialog(panel.getActivity());
                    Globals.getInstance().getDialogUtils().setConfirmMessage(null, errMsg);
                    Globals.getInstance().getDialogUtils().setConfirmCallback(new ConfirmDialogFragment.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            if (panel != null) {
                                Globals.getInstance().getDialogUtils().hideFromContext(panel.getActivity());
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                    Log.e("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[CAF]", "onFillFinish error:" + message)));
                }
            }
            changeCount++;
            progressShown = false;
        }
    }

    /**
     * Checks for a panel, a current image id and a view, records the viewer's image size in the
     * image database, and requests an edit buffer at scale 1.0. The callback copies that buffer
     * into resultBuffer, releases the source, and starts FillTask on the main thread. Every early
     * exit and failure ends in onFillFinish, so the dialog and Apply button are restored.
     */
    public void startFill() {
        try {
            if (panel != null) {
                panel.setButtonState("Apply", false, false);
                long statusId = StatusManager.getInstance().getCurrentImageId();
                if (statusId == -1) {
                    panel.setButtonState("Apply", true, false);
                    onFillFinish(false, "No Image ID");
                    return;
                }
                if (view == null) {
                    Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[CAF]", "mCurrentView is null")));
                    onFillFinish(false, "No Current View");
                    return;
                }
                progressShown = false;
                Globals.getInstance().getDialogUtils().showWaitingCursor(panel.getActivity(), null, 5000L);
                ImageDao dao = DatabaseHolder.getImageDao();
                ImageRecord record = dao.queryById(statusId);
                // The stored width and height are replaced by the viewer's when they differ; the
                // record is written back either way.
                if (record.getWidth() != ((PanZoomViewer) view).imageInfo.width ||
                        record.getHeight() != ((PanZoomViewer) view).imageInfo.height) {
                    record.setWidth(((PanZoomViewer) view).imageInfo.width);
                    record.setHeight(((PanZoomViewer) view).imageInfo.height);
                }
                dao.update(record);
                DevelopSetting setting = DataEditCenter.getInstance().getDevelopSetting(statusId, true);
                ViewEngine.getInstance().getEditBuffer(statusId, 1.0, setting, null, new EditBufferCallback() {
                    @Override
                    public void onComplete(EditBufferResult result, Object data) {
                        RenderResult buffer = result.getBuffer();
                        // The copy outlives the callback's buffer, which is released right after.
                        resultBuffer = new RenderResult();
                        resultBuffer.name = "Content_Aware_Fill_Result";
                        resultBuffer.copyFrom(buffer);
                        buffer.release();
                        Message msg = new Message();
                        msg.what = resultWhat;
                        startFillTaskOnMain();
                    }

                    @Override
                    public void onCancel(ViewEngine.TaskCancelType cancelType, String errorMessage, Object data) {
                        Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[CAF]", "getEditBuffer onCancel, position")));
                        postFinishOnMain("GetEditBuffer Cancel");
                    }


                    @Override
                    public void onError(String msg, Object data) {
                        Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[CAF]", "getEditBuffer onError " + msg)));
                        postFinishOnMain("GetEditBuffer Error");
                    }
                });
                return;
            }
            Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[CAF]", "curRemovalPanel is null")));
            onFillFinish(false, "No Removal Panel");
        } catch (Exception e) {
            Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[CAF]", "getEditBuffer fail ")));
            onFillFinish(false, "Attach Bitmap Fail");
        }
    }
}
