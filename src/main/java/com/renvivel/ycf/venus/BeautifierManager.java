/*
 * Runs makeup rendering for the current image on a single background thread and hands the finished
 * buffers to the view engine and to listeners. Callers queue work through executeTask or
 * submitTask. A partial task renders the full-size source into buffers the manager owns, while a
 * full task renders a copy of the view buffer, with the face data rescaled to match that copy's
 * size. Both kinds then sync VenusHelper's history entries and may copy a result buffer into the
 * task info. On the main thread they push the image to ViewEngine and post the info to the
 * registered TaskListeners. Each image change from StatusManager queues a release and then a set,
 * so buffers and history are reset in that order before the next render.
 */
package com.renvivel.ycf.venus;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torletro.youcammakeup.jniproxy.ImageBuffer;
import com.torletro.youcammakeup.jniproxy.AlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.FaceShape;
import com.torletro.youcammakeup.jniproxy.ColorVector;
import com.torletro.youcammakeup.jniproxy.UIFaceForehead;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIFaceMouth;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIVenus;
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo;
import com.torletro.youcammakeup.jniproxy.UIWigAnchorPoints;
import com.torletro.youcammakeup.jniproxy.UISinglePointFeature;
import com.torletro.youcammakeup.jniproxy.UIPointPairFeature;
import com.torletro.youcammakeup.jniproxy.UIFaceEye;
import com.torletro.youcammakeup.jniproxy.UIFaceNose;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.database.MediaColumns;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.status.SessionManager;
import com.renvivel.ycf.kernelctrl.status.SessionState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.venus.data.EditHistory;
import com.renvivel.ycf.venus.data.EditState;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.EventBus;
import com.pf.common.utility.Log;

import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BeautifierManager implements StatusManager.ImageChangeListener, StatusManager.ChangeMarker {
    /**
     * Shared engine instance; every render and the makeup-buffer release go through it.
     */
    private final UIVenus beautifier = VenusEngine.getInstance();
    /**
     * Full-size source image, cached across renders and created on first need by either render
     * task; only releaseBuffers drops it, so an image change is what forces a reload.
     */
    private ImageBufferWrapper sourceBuffer;
    /**
     * Output of the partial render before history entries are applied; rebuilt as a fresh copy of
     * sourceBuffer on each partial render.
     */
    private ImageBufferWrapper venusBuffer;
    /**
     * Copy of venusBuffer that applyResult works on, so the plain render result in venusBuffer
     * stays untouched.
     */
    private ImageBufferWrapper accessoryBuffer;
    /**
     * Starts at -1 and is set inside ImageStateTask on the executor thread; applySourceBuffer
     * reads it to pick the ViewEngine slot.
     */
    private long currentImageId = -1;
    /**
     * True while a render is in progress; read under the manager lock in onPostExecute, which
     * pushes to ViewEngine only when no render is running.
     */
    private boolean busy;
    /**
     * Changed only in PartialRenderTask's pre- and post-execute callbacks, which AsyncTask runs on
     * the calling thread and the main thread, not on the executor.
     */
    private int runningTasks;
    /**
     * One thread, so image-state tasks and render tasks run strictly in the order they are queued
     * and never overlap one another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(NamedThreadFactory.fixedNamed("BeautifierManager"));
    /**
     * Wraps the same executor, so Rx work scheduled here is serialized with the render tasks on
     * that one thread.
     */
    private final Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(executor);
    private final EventBus eventBus = new EventBus();
    /**
     * Set by markDirty and setImage.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);

    /**
     * Receives a bitmap copy of a render target, which applyResult then writes back into that
     * target.
     */
    private interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final BeautifierManager INSTANCE = new BeautifierManager();
    }

    public static BeautifierManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Registering in the constructor means the singleton sees image changes as soon as it exists;
     * onImageChange then routes each change to setImage.
     */
    private BeautifierManager() {
        StatusManager.getInstance().addImageChangeListener(this);
        StatusManager.getInstance().addChangeListener(this);
    }

    public interface TaskListener extends EventBus.Event {
        void onResult(final BeautifierTaskInfo info);
    }

    /**
     * Lets the shared post-execute code fetch the two output buffers without knowing which task
     * type produced them.
     */
    interface ResultBuffers {
        ImageBufferWrapper getVenusBuffer();

        ImageBufferWrapper getAccessoryBuffer();
    }

    private enum TaskType {
        SET_IMAGE,
        RELEASE_IMAGE,
        FACE_CHANGE
    }

    /**
     * Base for both render tasks, holding the task info and the step that syncs history entries
     * after a render.
     */
    private abstract static class BaseTask<RESULT>
            extends AsyncTask<EditState, Void, RESULT> {

        final BeautifierTaskInfo info;

        public BaseTask(final BeautifierTaskInfo info) {
            this.info = info;
        }

        /**
         * Supplies the callbacks applyResult runs on the bitmap copy; it returns a new list on
         * each call.
         */
        final List<BitmapCallback> createBitmapCallbacks(final EditState editState,
                                                         final float scale) {
            return new ArrayList<BitmapCallback>();
        }

        /**
         * Each single entry (snapshot, base, current) follows the same rule: if it is missing or
         * not visible, VenusHelper clears that slot; otherwise the engine's face rect and feature
         * points are queried and the entry is applied and stored back. The face data is queried
         * after the render, so entries are fitted to the points the render produced. The target
         * buffer is touched only when callbacks exist.
         */
        final void applyResult(final ImageBufferWrapper target,
                               final EditState editState,
                               final float scale) {
            // snapshot entry
            EditHistory.HistoryEntry entry = editState.state.getSnapshot();
            if (entry == null || !entry.visible) {
                VenusHelper.getInstance().clearSnapshot();
            } else {
                final FaceRect faceRect = editState.engine.queryFaceRect();
                final FaceAlignmentData faceAlignemtnData = editState.engine.queryFeaturePoints();

                VenusHelper.getInstance().applySnapshot(entry, faceRect, faceAlignemtnData);
                editState.state.setSnapshot(entry);
            }

            // base state entry
            entry = editState.state.getBaseState();
            if (entry == null || !entry.visible) {
                VenusHelper.getInstance().clearBaseState();

            } else {
                final FaceRect faceRect = editState.engine.queryFaceRect();
                final FaceAlignmentData faceAlignemtnData = editState.engine.queryFeaturePoints();

                VenusHelper.getInstance().applyBaseState(entry, faceRect, faceAlignemtnData);
                editState.state.setBaseState(entry);
            }

            // current state entry
            entry = editState.state.getCurrentState();
            if (entry == null || !entry.visible) {
                VenusHelper.getInstance().clearCurrentState();
            } else {
                final FaceRect faceRect = editState.engine.queryFaceRect();
                final FaceAlignmentData faceAlignemtnData = editState.engine.queryFeaturePoints();

                VenusHelper.getInstance().applyCurrentState(entry, faceRect, faceAlignemtnData);
                editState.state.setCurrentState(entry);
            }

            // undo/redo entries
            {
                final EditHistory.HistoryEntry undoState = editState.state.getUndoState();
                final EditHistory.HistoryEntry redoState = editState.state.getRedoState();

                // Undo and redo are treated as a pair: both slots are cleared unless both entries
                // exist and at least one of them is visible, so a lone undo entry without a redo
                // entry is dropped too.
                if (undoState == null || redoState == null || (!undoState.visible && !redoState.visible)) {
                    VenusHelper.getInstance().clearUndoState();
                    VenusHelper.getInstance().clearRedoState();
                } else {
                    final FaceRect faceRect = editState.engine.queryFaceRect();
                    final FaceAlignmentData faceAlignemtnData = editState.engine.queryFeaturePoints();

                    VenusHelper.getInstance().applyUndoRedoStates(undoState, redoState, faceRect, faceAlignemtnData);

                    editState.state.setUndoState(undoState);
                    editState.state.setRedoState(redoState);
                }
            }

            final List<BitmapCallback> callbacks = createBitmapCallbacks(editState, scale);
            if (callbacks.isEmpty()) {
                return;
            }

            // The bitmap takes the target's size in ARGB_8888; width and height are cast from long
            // to int.
            final Bitmap bmp = Bitmaps.createBitmap((int) target.getWidth(), (int) target.getHeight(), Bitmap.Config.ARGB_8888);
            target.copyToBitmap(bmp);

            for (final BitmapCallback callback : callbacks) {
                callback.onBitmap(bmp);
            }

            // Locks this task object, not the manager, while the target is rebuilt from the edited
            // bitmap.
            synchronized (this) {
                target.destroy();
                target.initFromBitmap(bmp);
            }

            // The pixels now live in the target, so the temporary bitmap is freed right away.
            bmp.recycle();
        }
    }

    /**
     * Shared shape of both renders: render on the executor thread, copy a result buffer into the
     * info if asked, then report on the main thread.
     */
    private abstract class RenderTask extends BaseTask<Boolean> {

        RenderTask(final BeautifierTaskInfo info) {
            super(info);
        }

        @Override
        protected final Boolean doInBackground(final EditState... states) {
            // states[0] is the single EditState passed to executeOnExecutor; setResultBuffer runs
            // here, on the background thread, before onPostExecute.
            final boolean result = render(states[0]);
            setResultBuffer(info, getResultBuffers());
            return result;
        }

        abstract boolean render(final EditState state);

        abstract ResultBuffers getResultBuffers();

        /**
         * Loads the current image at scale 1.0 with its develop setting; it may return null, and
         * both callers check for that before using the result.
         */
        final ImageBufferWrapper createSourceBuffer() {
            final long imageId = StatusManager.getInstance().getCurrentImageId();
            final DevelopSetting setting = DataEditCenter.getInstance().getDevelopSetting(imageId, Boolean.TRUE);
            final ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, setting, null);
            final Object beautyMode = StatusManager.getInstance().getBeautyMode();
            Log.i("BeautifierManager", "BeautifierManager BeautifierTask doInBackground imageID = " + imageId + ", BeautyMode = " + (beautyMode == null ? "null" : beautyMode) + ", buffer wrapper is null = " + (buffer == null));
            return buffer;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Holding the manager lock keeps a render's busy flag and buffer swaps from changing
            // while the view buffer is chosen and the result is posted.
            synchronized (BeautifierManager.this) {
                // With option B on and no render in progress, compareLocked is true, so the
                // accessory buffer is shown when it has an image buffer, and venus otherwise.
                if (!busy && info.getOptionB()) {
                    applySourceBuffer(true, getResultBuffers());
                }

                info.setResult(result);
                dispatchResult(info);
            }
        }
    }

    /**
     * Renders at full source size into the manager's own venusBuffer and accessoryBuffer, so
     * results persist after the task ends.
     */
    private class PartialRenderTask extends RenderTask {
        PartialRenderTask(final BeautifierTaskInfo info) {
            super(info);
        }

        @Override
        boolean render(final EditState state) {
            boolean result;
            // result starts as true, so leaving the block early at the null-source check still
            // returns true.
            synchronized (BeautifierManager.this) {
                result = true;
                busy = true;
            }

            renderBlock:
            {
                // The source is loaded only once and reused until releaseBuffers clears it.
                if (sourceBuffer == null) {
                    final ImageBufferWrapper sourceWrapper = createSourceBuffer();
                    synchronized (BeautifierManager.this) {
                        if (sourceWrapper == null) {
                            break renderBlock;
                        }
                        sourceBuffer = sourceWrapper;
                    }
                }

                // The old venus buffer is destroyed and replaced under the lock, so onPostExecute
                // never sees a half-built buffer.
                synchronized (BeautifierManager.this) {
                    if (venusBuffer != null) {
                        venusBuffer.destroy();
                    }
                    venusBuffer = new ImageBufferWrapper();
                    venusBuffer.copyFrom(sourceBuffer);
                }

                final ImageBuffer src = sourceBuffer.getImageBuffer();
                final ImageBuffer dst = venusBuffer.getImageBuffer();

                // Captured before the render and compared afterwards to see whether rendering
                // moved the feature points.
                final FaceAlignmentData alignmentDataBeforeRender = state.engine.queryFeaturePoints();

                // Runs before getMakeupImage so the original eyebrow points are projected into the
                // source image first.
                applyOriginalEyebrows(src, state.engine);

                // Read the flag before rendering.
                final boolean isWigModelChange = state.engine.isWigModelChange();

                {
                    // The render runs while holding VenusHelper's wigOffsetTableLock, so it is
                    // serialized with other code that takes that lock.
                    synchronized (VenusHelper.getInstance().wigOffsetTableLock) {
                        result = beautifier.getMakeupImage(src, dst, state.engine);
                    }
                }
                final FaceAlignmentData alignmentDataAfterRender = state.engine.queryFeaturePoints();
                // Wig results are copied into VenusHelper only when the wig is on and a wig cache
                // exists. The transform and anchor points are refreshed only when the model
                // changed; projectWigModel runs on every such pass.
                if (state.engine.isWigEnabled() && state.engine.getWigCache() != null) {
                    final UIWarpedWigImageInfo warpedImageInfo = new UIWarpedWigImageInfo();
                    state.engine.getWarpedWigImageInfo(warpedImageInfo);
                    VenusHelper.getInstance().setWarpedWigImageInfo(warpedImageInfo);
                    if (isWigModelChange) {
                        final UITransform transform = new UITransform();
                        state.engine.getWarpedWigTransform(transform);
                        VenusHelper.getInstance().setWarpedWigTransform(transform);

                        final UIWigAnchorPoints anchorPoints = new UIWigAnchorPoints();
                        state.engine.getWigModelAnchor(anchorPoints);
                        VenusHelper.getInstance().setWigModelAnchor(anchorPoints);
                    }
                    VenusHelper.getInstance().projectWigModel();
                }

                // Releases the destination handle once the render and wig queries are done, before
                // the venus buffer is copied.
                dst.release();

                synchronized (BeautifierManager.this) {
                    if (accessoryBuffer != null) {
                        accessoryBuffer.destroy();
                    }
                    // A fresh copy of the render result becomes the target for applyResult at
                    // scale 1.0.
                    accessoryBuffer = new ImageBufferWrapper();
                    accessoryBuffer.copyFrom(venusBuffer);
                }

                applyResult(accessoryBuffer, state, 1.0f);
                if (!alignmentDataBeforeRender.isSameAs(alignmentDataAfterRender)) {
                    // Rendering changed the feature points; report the new ones.
                    StatusManager.getInstance().onEngineReady(alignmentDataAfterRender, false);
                }
            }

            synchronized (BeautifierManager.this) {
                busy = false;
                return result;
            }
        }

        /**
         * The anonymous class reads the manager fields at call time, so callers get whatever
         * buffers are current then, not the ones from this render.
         */
        @Override
        final ResultBuffers getResultBuffers() {
            return new ResultBuffers() {
                @Override
                public ImageBufferWrapper getVenusBuffer() {
                    return venusBuffer;
                }

                @Override
                public ImageBufferWrapper getAccessoryBuffer() {
                    return accessoryBuffer;
                }
            };
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Decremented before super, so the count already excludes this task when listeners are
            // notified.
            runningTasks--;
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            runningTasks++;
        }

        /**
         * Does nothing unless option E is on and the session has a current state; both original
         * eyebrows must then be non-null, which checkNotNullWithMessage enforces before projecting
         * them back onto the source image.
         */
        private void applyOriginalEyebrows(final ImageBuffer in, final UIVenusPipelineSettings pipelineSettings) {
            final long imageId = StatusManager.getInstance().getCurrentImageId();
            final SessionManager session = StatusManager.getInstance().getEditState(imageId);

            if (!info.isOptionE() || session.getCurrentState() == null) {
                return;
            }

            ObjectHelper.checkNotNullWithMessage(session.getCurrentState().getLeftOriginalEyebrow(), "left orignal eyebrow is null");
            ObjectHelper.checkNotNullWithMessage(session.getCurrentState().getRightOriginalEyebrow(), "right orignal eyebrow is null");

            beautifier.projectAlignmentDataBackToSourceImage(in,
                    pipelineSettings,
                    session.getCurrentState().getLeftOriginalEyebrow(),
                    session.getCurrentState().getRightOriginalEyebrow());
        }
    }

    /**
     * Changes the tracked image id and resets history on the executor, so it is ordered with the
     * render tasks queued around it.
     */
    private class ImageStateTask extends AsyncTask<Long, Void, Void> {
        private final TaskType type;

        ImageStateTask(final TaskType type) {
            this.type = type;
        }

        @Override
        protected Void doInBackground(final Long... id) {
            if (type == TaskType.SET_IMAGE) {
                // History is reset only when the new id is a valid media id or falls in
                // ViewEngine's view-id range.
                currentImageId = id[0];
                if (MediaColumns.IdChecks.isValidId(currentImageId) ||
                        ViewEngine.ViewIdRange.contains(currentImageId)) {
                    VenusHelper.resetHistory();
                }

            } else if (type == TaskType.RELEASE_IMAGE) {
                // Release swaps in the passed id (-1 from releaseImage) and tests the previous id,
                // so history and the engine's makeup buffer are dropped only when a real image was
                // loaded.
                final long prevImageId = currentImageId;
                currentImageId = id[0];

                if (MediaColumns.IdChecks.isValidId(prevImageId) ||
                        ViewEngine.ViewIdRange.contains(prevImageId)) {
                    VenusHelper.resetHistory();
                    beautifier.releaseMakeupBuffer();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            // Buffers are freed on the main thread after the background step; SET_IMAGE leaves
            // them alone, because setImage already queues a release first.
            if (type == TaskType.RELEASE_IMAGE || type == TaskType.FACE_CHANGE) {
                releaseBuffers();
            }
        }
    }

    /**
     * Destroys and nulls all three manager buffers under the lock; the next render then reloads
     * the source from scratch.
     */
    public void releaseBuffers() {
        synchronized (this) {
            if (sourceBuffer != null) {
                sourceBuffer.destroy();
                sourceBuffer = null;
            }

            if (venusBuffer != null) {
                venusBuffer.destroy();
                venusBuffer = null;
            }

            if (accessoryBuffer != null) {
                accessoryBuffer.destroy();
                accessoryBuffer = null;
            }
        }
    }

    public void removeListener(final TaskListener listener) {
        eventBus.unregister(TaskListener.class, listener);
    }

    /**
     * With compareLocked false, or when the accessory buffer or its image buffer is missing, the
     * venus buffer is sent; otherwise the accessory buffer is. An IllegalArgumentException from
     * ViewEngine is logged and swallowed, so the task still reports its result.
     */
    protected void applySourceBuffer(final boolean compareLocked, final ResultBuffers resultBuffers) {
        try {
            if (!compareLocked
                    || resultBuffers.getAccessoryBuffer() == null || resultBuffers.getAccessoryBuffer().getImageBuffer() == null) {
                ViewEngine.getInstance().setImageBuffer(currentImageId, resultBuffers.getVenusBuffer());
            } else {
                ViewEngine.getInstance().setImageBuffer(currentImageId, resultBuffers.getAccessoryBuffer());
            }
        } catch (final IllegalArgumentException ignored) {
            Log.i("BeautifierManager", "setViewEngineSourceBuffer IllegalArgumentException !!!");
        }
    }

    @Override
    public void onImageChange(final long viewId, final Object extra, final UUID uuid) {
        setImage(viewId);
    }

    /**
     * Renders a copy of the view buffer, whose size may differ from the source, so all face data
     * is rescaled from source size to copy size before rendering.
     */
    private class FullRenderTask extends RenderTask {

        /**
         * Holds the view-buffer copy used as render input.
         */
        private ImageBufferWrapper scaledBuffer;
        /**
         * Holds the raw render output.
         */
        private ImageBufferWrapper intermediateBuffer;
        /**
         * Holds the copy that applyResult edits.
         */
        private ImageBufferWrapper resultBuffer;

        FullRenderTask(final BeautifierTaskInfo info) {
            super(info);
        }

        /**
         * Scales the point in place and returns the same object.
         */
        private UISinglePointFeature scaleFeature(UISinglePointFeature feature, final float dx, final float dy) {
            feature.getPoint().setX(feature.getPoint().getX() * dx);
            feature.getPoint().setY(feature.getPoint().getY() * dy);
            return feature;
        }

        /**
         * Unlike the other helpers, this builds a new pair and leaves src unchanged; the caller
         * stores the copy back into the alignment data.
         */
        private UIPointPairFeature scaledFeatureCopy(UIPointPairFeature src, final float dx, final float dy) {
            UIPointPairFeature dst = new UIPointPairFeature();
            dst.getFirstPoint().setX(src.getFirstPoint().getX() * dx);
            dst.getFirstPoint().setY(src.getFirstPoint().getY() * dy);

            dst.getSecondPoint().setX(src.getSecondPoint().getX() * dx);
            dst.getSecondPoint().setY(src.getSecondPoint().getY() * dy);
            return dst;
        }

        /**
         * Scales all five eye points in place, x by dx and y by dy; an eye corner at (800, 600)
         * with dx = dy = 0.5 becomes (400, 300).
         */
        private UIFaceEye scaleFacePoints(UIFaceEye src, final float dx, final float dy) {
            src.getLeft().setX( src.getLeft().getX() * dx );
            src.getLeft().setY( src.getLeft().getY() * dy );

            src.getTop().setX( src.getTop().getX() * dx );
            src.getTop().setY( src.getTop().getY() * dy );

            src.getRight().setX( src.getRight().getX() * dx );
            src.getRight().setY( src.getRight().getY() * dy );

            src.getBottom().setX( src.getBottom().getX() * dx );
            src.getBottom().setY( src.getBottom().getY() * dy );

            src.getCenter().setX( src.getCenter().getX() * dx );
            src.getCenter().setY( src.getCenter().getY() * dy );

            return src;
        }

        /**
         * Scales four points in place (left, top, right, center); used for eyebrow data, which has
         * no bottom point here.
         */
        private AlignmentData scaleEyePoints(AlignmentData src, final float dx, final float dy) {
            src.getLeft().setX(src.getLeft().getX()*dx);
            src.getLeft().setY(src.getLeft().getY()*dy);

            src.getTop().setX(src.getTop().getX()*dx);
            src.getTop().setY(src.getTop().getY()*dy);

            src.getRight().setX(src.getRight().getX()*dx);
            src.getRight().setY(src.getRight().getY()*dy);

            src.getCenter().setX(src.getCenter().getX()*dx);
            src.getCenter().setY(src.getCenter().getY()*dy);

            return src;
        }

        /**
         * Scales the three forehead points in place.
         */
        private UIFaceForehead scaleBrowPoints(UIFaceForehead src, final float dx, final float dy) {
            src.getLeft().setX(src.getLeft().getX()*dx);
            src.getLeft().setY(src.getLeft().getY()*dy);

            src.getMiddle().setX(src.getMiddle().getX()*dx);
            src.getMiddle().setY(src.getMiddle().getY()*dy);

            src.getRight().setX(src.getRight().getX()*dx);
            src.getRight().setY(src.getRight().getY()*dy);

            return src;
        }

        /**
         * Scales every listed mouth point in place. Any point skipped here would stay at source
         * coordinates and be misplaced on the scaled buffer.
         */
        private UIFaceMouth scaleMouthPoints(UIFaceMouth src, final float dx, final float dy) {
            src.getInterpTopLeft().setX(src.getInterpTopLeft().getX()*dx);
            src.getInterpTopLeft().setY(src.getInterpTopLeft().getY()*dy);

            src.getTopLip1().setX(src.getTopLip1().getX()*dx);
            src.getTopLip1().setY(src.getTopLip1().getY()*dy);

            src.getInterpTopRight().setX(src.getInterpTopRight().getX()*dx);
            src.getInterpTopRight().setY(src.getInterpTopRight().getY()*dy);

            src.getInterpUpperLeft().setX(src.getInterpUpperLeft().getX()*dx);
            src.getInterpUpperLeft().setY(src.getInterpUpperLeft().getY()*dy);

            src.getInterpUpperRight().setX(src.getInterpUpperRight().getX()*dx);
            src.getInterpUpperRight().setY(src.getInterpUpperRight().getY()*dy);


            src.getLeftCorner().setX(src.getLeftCorner().getX()*dx);
            src.getLeftCorner().setY(src.getLeftCorner().getY()*dy);

            src.getRightCorner().setX(src.getRightCorner().getX()*dx);
            src.getRightCorner().setY(src.getRightCorner().getY()*dy);

            src.getTopLip2().setX(src.getTopLip2().getX()*dx);
            src.getTopLip2().setY(src.getTopLip2().getY()*dy);


            src.getBottomLip2().setX(src.getBottomLip2().getX()*dx);
            src.getBottomLip2().setY(src.getBottomLip2().getY()*dy);

            src.getInterpBottomLeft().setX(src.getInterpBottomLeft().getX()*dx);
            src.getInterpBottomLeft().setY(src.getInterpBottomLeft().getY()*dy);

            src.getInterpBottomRight().setX(src.getInterpBottomRight().getX()*dx);
            src.getInterpBottomRight().setY(src.getInterpBottomRight().getY()*dy);

            src.getBottomLip1().setX(src.getBottomLip1().getX()*dx);
            src.getBottomLip1().setY(src.getBottomLip1().getY()*dy);

            src.getInterpLowerLeft().setX(src.getInterpLowerLeft().getX()*dx);
            src.getInterpLowerLeft().setY(src.getInterpLowerLeft().getY()*dy);

            src.getInterpLowerRight().setX(src.getInterpLowerRight().getX()*dx);
            src.getInterpLowerRight().setY(src.getInterpLowerRight().getY()*dy);

            src.getInterpInnerLeft().setX(src.getInterpInnerLeft().getX()*dx);
            src.getInterpInnerLeft().setY(src.getInterpInnerLeft().getY()*dy);

            src.getInterpInnerRight().setX(src.getInterpInnerRight().getX()*dx);
            src.getInterpInnerRight().setY(src.getInterpInnerRight().getY()*dy);

            return src;
        }

        /**
         * Scales the five nose points in place.
         */
        private UIFaceNose scaleNosePoints(UIFaceNose src, final float dx, final float dy) {
            src.getTop().setX(src.getTop().getX()*dx);
            src.getTop().setY(src.getTop().getY()*dy);

            src.getTip().setX(src.getTip().getX()*dx);
            src.getTip().setY(src.getTip().getY()*dy);

            src.getLeft().setX(src.getLeft().getX()*dx);
            src.getLeft().setY(src.getLeft().getY()*dy);

            src.getRight().setX(src.getRight().getX()*dx);
            src.getRight().setY(src.getRight().getY()*dy);

            src.getBottom().setX(src.getBottom().getX()*dx);
            src.getBottom().setY(src.getBottom().getY()*dy);

            return src;
        }

        /**
         * Scales the two contour points in place.
         */
        private FaceShape scaleContourPoints(FaceShape src, final float dx, final float dy) {
            src.getShape1().setX(src.getShape1().getX()*dx);
            src.getShape1().setY(src.getShape1().getY()*dy);

            src.getShape2().setX(src.getShape2().getX()*dx);
            src.getShape2().setY(src.getShape2().getY()*dy);

            return src;
        }

        /**
         * High-quality images use the session's initial state, and others use its current state;
         * if that state or its wrapper is null, the buffer comes from ViewEngine.
         */
        private ImageBufferWrapper resolveViewBuffer(final long imageId) {
            final WrappedSessionManager session =
                    (WrappedSessionManager) StatusManager.getInstance().getEditState(imageId);

            SessionState state;
            if (StatusManager.getInstance().isHighQuality(imageId))
                state = session.getOrCreateInitState();
            else
                state = session.getCurrState();

            if (state != null) {
                final ImageBufferWrapper buffer = state.getWrapper();
                if (buffer != null) {
                    return buffer;
                }
            }
            return ViewEngine.getInstance().getBuffer(imageId);
        }

        /**
         * Releases whichever of the three task buffers are still set.
         */
        private void recycleBuffers() {
            for (final ImageBufferWrapper buffer : Arrays.asList(scaledBuffer, intermediateBuffer, resultBuffer)) {
                if (buffer != null) {
                    buffer.release();
                }
            }
        }

        /**
         * Maps the face rect from source pixels to scaled-buffer pixels; the int cast truncates.
         * With a 4000x3000 source and a 2000x1500 copy, dx = dy = 0.5, and a left edge of 1201
         * becomes 600.
         */
        private void scaleBuffers(FaceRect faceRect) {
            final long srcBufW = sourceBuffer.getWidth();
            final long srcBufH = sourceBuffer.getHeight();
            final long dstBufW = scaledBuffer.getWidth();
            final long dstBufH = scaledBuffer.getHeight();

            final float dx = (float)dstBufW/(float)srcBufW;
            final float dy = (float)dstBufH/(float)srcBufH;

            final int left = (int)(faceRect.getLeft() * dx);
            final int top = (int)(faceRect.getTop() * dy);
            final int right = (int)(faceRect.getRight() * dx);
            final int bottom = (int)(faceRect.getBottom() * dy);

            faceRect.setLeft(left);
            faceRect.setTop(top);
            faceRect.setRight(right);
            faceRect.setBottom(bottom);
        }

        /**
         * Recomputes the same dx and dy as render and scales every face part of data so that it
         * matches the scaled buffer.
         */
        private void scaleMakeup(FaceAlignmentData data) {
            final long srcBufW = sourceBuffer.getWidth();
            final long srcBufH = sourceBuffer.getHeight();
            final long dstBufW = scaledBuffer.getWidth();
            final long dstBufH = scaledBuffer.getHeight();

            final float dx = (float)dstBufW/(float)srcBufW;
            final float dy = (float)dstBufH/(float)srcBufH;

            UIFaceEye leftEye = data.getLeftEye();
            leftEye = scaleFacePoints(leftEye, dx, dy);
            data.setLeftEye(leftEye);

            UIFaceEye rightEye = data.getRightEye();
            rightEye = scaleFacePoints(rightEye, dx, dy);
            data.setRightEye(rightEye);

            UIFaceNose nose = data.getNose();
            nose = scaleNosePoints(nose, dx, dy);
            data.setNose(nose);

            UIFaceMouth mouth = data.getMouth();
            mouth = scaleMouthPoints(mouth, dx, dy);
            data.setMouth(mouth);

            FaceShape leftShape = data.getLeftShape();
            leftShape = scaleContourPoints(leftShape, dx, dy);
            data.setLeftShape(leftShape);

            FaceShape rightShape = data.getRightShape();
            rightShape = scaleContourPoints(rightShape, dx, dy);
            data.setRightShape(rightShape);

            UISinglePointFeature centerFeature = data.getCenterFeature();
            centerFeature = scaleFeature(centerFeature, dx, dy);
            data.setCenterFeature(centerFeature);

            UIPointPairFeature leftPointPair = scaledFeatureCopy(data.getLeftPointPair(), dx, dy);
            data.setLeftPointPair(leftPointPair);

            UIPointPairFeature rightPointPair = scaledFeatureCopy(data.getRightPointPair(), dx, dy);
            data.setRightPointPair(rightPointPair);

            AlignmentData leftEyebrow = data.getLeftEyebrow();
            leftEyebrow = scaleEyePoints(leftEyebrow, dx, dy);
            data.setLeftEyebrow(leftEyebrow);

            AlignmentData rightEyebrow= data.getRightEyebrow();
            rightEyebrow = scaleEyePoints(rightEyebrow, dx, dy);
            data.setRightEyebrow(rightEyebrow);

            UIFaceForehead forehead = data.getForehead();
            forehead = scaleBrowPoints(forehead, dx, dy);
            data.setForehead(forehead);
        }

        @Override
        boolean render(final EditState editState) {
            boolean result;
            try {
                // The failure mark is cleared only when render reaches its end, so a return for a
                // missing source, a missing view buffer or an out-of-memory error leaves it set.
                PreferenceHelper.markApplyLargePhotoFailed();
                synchronized (BeautifierManager.this) {
                    busy = true;
                }

                if (sourceBuffer == null) {
                    final ImageBufferWrapper sourceWrapper = createSourceBuffer();
                    synchronized (BeautifierManager.this) {
                        if (sourceWrapper != null) {
                            sourceBuffer = sourceWrapper;
                        }
                    }
                }

                // Checked again because createSourceBuffer may have returned null; busy is cleared
                // before returning false.
                if (sourceBuffer == null) {
                    synchronized (BeautifierManager.this) {
                        busy = false;
                    }
                    return false;
                }

                // Recycle previous scaled buffer
                {
                    // Drops the scaled buffer from an earlier render of this task before a new one
                    // is built.
                    if (scaledBuffer != null) {
                        scaledBuffer.destroy();
                        scaledBuffer = null;
                    }
                }

                // Resolve make-up source buffer
                {
                    final long imageId = StatusManager.getInstance().getCurrentImageId();
                    final ImageBufferWrapper originBuffer = resolveViewBuffer(imageId);

                    if (originBuffer == null) {
                        synchronized (BeautifierManager.this) {
                            busy = false;
                        }
                        return false;
                    }
                    synchronized (BeautifierManager.this) {
                        scaledBuffer = new ImageBufferWrapper();
                        scaledBuffer.copyFrom(originBuffer);
                    }
                    // The view buffer is released once it has been copied; only the copy is used
                    // after this.
                    originBuffer.release();
                }
                final ImageBuffer src = scaledBuffer.getImageBuffer();

                final long srcBufW = sourceBuffer.getWidth();
                final long srcBufH = sourceBuffer.getHeight();
                final long dstBufW = scaledBuffer.getWidth();
                final long dstBufH = scaledBuffer.getHeight();

                // Ratio of copy to source size; a 1000-pixel-wide copy of a 4000-pixel source
                // gives dx = 0.25.
                final float dx = (float)dstBufW/(float)srcBufW;
                final float dy = (float)dstBufH/(float)srcBufH;

                // Scale the face data to the scaled buffer size
                {
                    // The queried data is copied before scaling, so the copy is what gets scaled
                    // and sent to configFaceData.
                    FaceAlignmentData sourceData = editState.engine.queryFeaturePoints();
                    FaceAlignmentData dstData = new FaceAlignmentData(sourceData);
                    scaleMakeup(dstData);

                    FaceRect faceRectData = editState.engine.queryFaceRect();
                    FaceRect newFaceRectData = new FaceRect(faceRectData);
                    scaleBuffers(newFaceRectData);
                    editState.engine.configFaceData(newFaceRectData, dstData, null, null);
                }

                if (editState.engine.isEyeContactEnabled()) {
                    int intensity = editState.engine.getEyeContactIntensity();
                    int color = editState.engine.getEyeContactColor();
                    // Both iris radii scale by dx only; a 40-pixel radius with dx = 0.25 becomes
                    // 10.
                    float dLEyeRadius = dx*editState.engine.getEyeContactLeftIrisRadius();
                    float dREyeRadius = dx*editState.engine.getEyeContactRightIrisRadius();
                    ColorVector colorVector = editState.engine.getEyeContactColorVector();
                    UIFaceModelCacheVector left_eye = editState.engine.getEyeContactModelCache();
                    UIFaceModelCacheVector right_eye = editState.engine.getEyeContactMaskModelCache();
                    editState.engine.configEyeContact(intensity, color, dLEyeRadius, dREyeRadius, colorVector, left_eye, right_eye);
                }

                // Multiplies the wig transform's scale by dx; a scale of 2.0 with dx = 0.5 becomes
                // 1.0.
                if (editState.engine.isWigEnabled()) {
                    UITransform wigTransform = new UITransform();
                    editState.engine.isForceApplyWigPosition();
                    editState.engine.getWarpedWigTransform(wigTransform);
                    wigTransform.setScale(dx*wigTransform.getScale());
                    editState.engine.configWigTransform(wigTransform);
                }

                // The original eyebrow points are read into new objects, scaled, and set as the
                // eyebrow base points.
                if (editState.engine.isEyeBrowEnabled()) {
                    AlignmentData leftBrowsAlignmentData = new AlignmentData();
                    AlignmentData rightBrowsAlignmentData = new AlignmentData();
                    editState.engine.getOriginalEyeBrow(leftBrowsAlignmentData, rightBrowsAlignmentData);
                    leftBrowsAlignmentData = scaleEyePoints(leftBrowsAlignmentData, dx, dy);
                    rightBrowsAlignmentData = scaleEyePoints(rightBrowsAlignmentData, dx, dy);
                    editState.engine.configEyebrowBasePoints(leftBrowsAlignmentData, rightBrowsAlignmentData);
                }

                // Size info is updated to the copy's size here and ended after applyResult, so
                // both bracket the render.
                if (editState.engine.needsSizeInfoUpdate()) {
                    VenusHelper.getInstance().updateSizeInfo((int)dstBufW, (int)dstBufH);
                }

                // Render result into intermediateBuffer
                {
                    synchronized (BeautifierManager.this) {
                        if (intermediateBuffer != null) {
                            intermediateBuffer.destroy();
                        }

                        intermediateBuffer = new ImageBufferWrapper();
                        // Render output starts as a copy of the input, so getMakeupImage draws
                        // onto a buffer of matching size.
                        intermediateBuffer.copyFrom(scaledBuffer);
                    }

                    final ImageBuffer dst = intermediateBuffer.getImageBuffer();
                    // Holds the same wig lock as the partial render around the native call.
                    synchronized (VenusHelper.getInstance().wigOffsetTableLock) {
                        result = beautifier.getMakeupImage(src, dst, editState.engine);
                    }
                    dst.release();
                }

                if (scaledBuffer != null) {
                    scaledBuffer.release();
                    scaledBuffer = null;
                }

                // Copy the rendered result into resultBuffer
                {
                    synchronized (BeautifierManager.this) {
                        if (resultBuffer != null) {
                            resultBuffer.destroy();
                        }

                        // The result is copied out so intermediateBuffer can be released and
                        // nulled right after.
                        resultBuffer = new ImageBufferWrapper();
                        resultBuffer.copyFrom(intermediateBuffer);
                    }

                    if (intermediateBuffer != null) {
                        intermediateBuffer.release();
                        intermediateBuffer = null;
                    }
                }

                // dx is passed as the scale, unlike the 1.0 used by the partial render.
                applyResult(resultBuffer, editState, dx);

                if (editState.engine.needsSizeInfoUpdate()) {
                    VenusHelper.getInstance().endSizeInfoUpdate(true, false, null);
                }
            }
            catch (OutOfMemoryError error) {
                return false;
            }

            synchronized (BeautifierManager.this) {
                busy = false;
            }
            PreferenceHelper.clearApplyLargePhotoFailed();
            return result;
        }

        @Override
        ResultBuffers getResultBuffers() {
            return new ResultBuffers() {
                @Override
                public ImageBufferWrapper getVenusBuffer() {
                    return intermediateBuffer;
                }

                @Override
                public ImageBufferWrapper getAccessoryBuffer() {
                    return resultBuffer;
                }
            };
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Task-owned buffers are released first, then the shared post-execute step runs.
            recycleBuffers();
            super.onPostExecute(result);
        }
    }


    /**
     * Does nothing unless info is non-null and option D is on. The VENUS or ACCESSORY type picks
     * which buffer is copied into a new wrapper; if the chosen buffer is null or the type matches
     * neither, the wrapper is still set on the info without any copy.
     */
    private static void setResultBuffer(final BeautifierTaskInfo info,
                                        final ResultBuffers buffers) {
        if (info == null || !info.isOptionD()) {
            return;
        }

        final ImageBufferWrapper wrapper = new ImageBufferWrapper();

        if (info.getResultBufferType() == BeautifierTaskInfo.ResultBufferType.VENUS &&
                buffers.getVenusBuffer() != null) {
            wrapper.copyFrom(buffers.getVenusBuffer());
        } else if (info.getResultBufferType() == BeautifierTaskInfo.ResultBufferType.ACCESSORY &&
                buffers.getAccessoryBuffer() != null) {
            wrapper.copyFrom(buffers.getAccessoryBuffer());
        }

        info.setViewEngine(wrapper);
    }

    /*============== Public functions =======================*/

    public void addListener(final TaskListener listener) {
        eventBus.register(TaskListener.class, listener);
    }

    public void markDirty() {
        dirty.set(true);
    }

    /**
     * -1 becomes the tracked id once the release runs.
     */
    public AsyncTask<?, ?, ?> releaseImage() {
        return new ImageStateTask(TaskType.RELEASE_IMAGE).executeOnExecutor(executor, -1L);
    }

    /**
     * Both tasks go to the single-thread executor, so the release always finishes before the new
     * id is set.
     */
    public void setImage(final long imageId) {
        releaseImage();
        new ImageStateTask(TaskType.SET_IMAGE).executeOnExecutor(executor, imageId);
        dirty.set(true);
    }

    /**
     * The input state is copied, so later changes by the caller do not affect the queued render.
     * Options A, D and F are enabled, so this runs a full render and copies a result buffer into
     * the info.
     */
    public ListenableFuture<BeautifierTaskInfo> submitTask(final EditState inEditState) {
        final EditState state = new EditState(inEditState);

        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        final BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder();
        builder.enableA();
        builder.enableD();
        builder.enableF();

        final BeautifierTaskInfo task = builder.build();

        // The listener is registered before the task is queued, so the result cannot arrive first.
        // It matches its own info by identity, ignores other tasks' results, and unregisters
        // itself before completing the future.
        addListener(new TaskListener() {
            @Override
            public void onResult(final BeautifierTaskInfo result) {
                if (result != task) {
                    return;
                }

                removeListener(this);

                future.set(result);
            }
        });

        executeTask(state, task);

        return future;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Option F selects the full render; without it the partial render runs. The task runs on the
     * manager's executor with ev as its only parameter.
     */
    public void executeTask(final EditState ev, final BeautifierTaskInfo info) {
        final BaseTask task;
        if (!info.isOptionF()) { // partial render
            task = new PartialRenderTask(info);
        } else { // full render
            task = new FullRenderTask(info);
        }

        task.executeOnExecutor(executor, ev);
    }

    /**
     * Called from onPostExecute under the manager lock, so every registered listener, including
     * submitTask's, is invoked on the main thread with the same info object.
     */
    private void dispatchResult(final BeautifierTaskInfo info) {
        eventBus.post(TaskListener.class, new EventBus.Listener<TaskListener>() {
            @Override
            public void onEvent(final TaskListener listener) {
                listener.onResult(info);
            }
        });
    }
}
