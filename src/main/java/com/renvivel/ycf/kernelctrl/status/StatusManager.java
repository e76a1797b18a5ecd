/*
 * Keeps the photo editor's shared status in one process-wide instance: current, selected and
 * pending image ids, the open panel, the busy flag, the current view tag, the image list, linked
 * images, fragment bookkeeping and one edit session per image. Most setters store the value on the
 * calling thread and then post a Runnable to a main-looper Handler; the Runnable takes this
 * object's monitor and calls each listener of the matching list from an array copy. Listener lists
 * are plain ArrayLists guarded by the same monitor, and every add method skips a listener already
 * present. Sessions are created on first lookup in a concurrent map keyed by image id and deleted
 * through clearEditStates or removeEditState. The static helpers load or save an ImageState by
 * running an ImageStateTask on the executor of that image's session.
 */
package com.renvivel.ycf.kernelctrl.status;

import com.renvivel.ycf.masteraccess.Exporter;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.jniproxy.FaceAlignmentData;
import com.google.common.base.Joiner;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.TaskHandle;
import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.torletro.youcammakeup.jniproxy.ProcessedImage;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.database.MediaColumns;
import com.renvivel.ycf.database.ImageRecord;
import com.renvivel.ycf.funcamdatabase.BeautyMode;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.CopyableParam;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.setting.PhotoQuality;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.utility.IntroDialogUtils;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.venus.data.MakeupConfig;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the editing status and dispatches status changes to the registered
 * listeners on the main thread.
 */
public final class StatusManager {
    private static final String TAG = "StatusManager";
    /**
     * Name of the folder under the app files directory that clearSavedBuffers deletes with all its
     * contents.
     */
    private static final String SAVED_STATE_FOLDER = "_imagebuffer_saved";
    /**
     * Made once when the class loads; the one-argument setCurrentImageId hands this value to the
     * image change listeners, while the two-argument form passes whatever UUID its caller
     * supplies.
     */
    private static final UUID appDependencyInvalidationUUID = UUID.randomUUID();

    /**
     * Starts true; it is only read by isEnabled and written by setEnabled.
     */
    private boolean enabled = true;

    /**
     * Every dispatch posts here, so listener callbacks run on the main thread and only after the
     * task that is running there returns, even when the dispatch is called from the main thread
     * itself.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * All three ids use -1 for "none"; setCurrentImageId and setSelectedId compare against the
     * stored value and post nothing when it is unchanged.
     */
    private long currentImageId = -1L;
    private long selectedId = -1L;
    private long pendingId = -1L;

    /**
     * Starts at PANEL_NONE; applyPanel returns early when asked for the panel already stored here.
     */
    private Panel currentPanel = Panel.PANEL_NONE;

    /**
     * Set by setActiveFragment and shown again by releasePendingFragments; updateFragment clears
     * it when the same fragment class comes in.
     */
    private FragmentState activeFragmentState;
    /**
     * Only updateFragment fills this, always with a null fragment, so releasePendingFragments uses
     * nothing from it but its activity.
     */
    private FragmentState pendingFragmentState;

    private boolean busy;
    private boolean loading;
    private boolean paused;
    /**
     * Set by setStepIndex and put back to 0 whenever setSelectedId stores a new id.
     */
    private int stepIndex;

    /**
     * Keyed by filter parameter type; putFilterParam removes the key for a null param, so
     * getFilterParam returns null both for a type never set and for one cleared.
     */
    private final Map<DevelopSetting.GPUImageFilterParamType, CopyableParam> filterParams = new EnumMap<>(DevelopSetting.GPUImageFilterParamType.class);
    /**
     * One session per image id; computeIfAbsent on a ConcurrentHashMap runs the factory at most
     * once per key, so concurrent lookups of a new id share a single WrappedSessionManager.
     */
    private final ConcurrentHashMap<Long, WrappedSessionManager> editStates = new ConcurrentHashMap<>();

    private Object tag;
    /**
     * The tag (view) that was current before the last change, and when the current one was
     * entered (0 after resetEnterActivityTime).
     */
    private Object previousTag;
    private long enterActivityTime;
    private boolean liveEffectActive;
    private List<Long> imageIds;
    /**
     * Volatile, so a reader on another thread sees the last value written by setVideoSaveInfo.
     */
    private volatile Exporter.VideoSaveInfo videoSaveInfo;
    private Long actionImageId;
    private Long templateId;
    private ProcessedImage processedImage;
    private boolean cameraListActive;
    private Object currentViewer;
    private boolean dirty;
    private ImageViewer.FeatureSets currentFeatureSet;

    /**
     * Gets the new current image id, the view tag that was current when the id changed, and the
     * invalidation UUID passed to setCurrentImageId.
     */
    public interface ImageChangeListener {
        void onImageChange(long currentImageId, Object o, UUID appDependencyInvalidationUUID);
    }

    /**
     * Gets a read-only view of the list given to setImageIds (or null), the tag at that time and
     * the caller's UUID.
     */
    public interface ImageListListener {
        void onImageList(List<Long> imageIds, Object o, UUID appDependencyInvalidationUUID);
    }

    /**
     * Has no methods; addChangeListener ignores the object it is given.
     */
    public interface ChangeMarker {
    }

    /**
     * Has no methods; addMarkerListener and removeMarkerListener only keep instances in a list.
     */
    public interface StateMarker {
    }

    public interface ImageDataListener {
        void onImageData(long imageId, ImageRecord record);
    }

    public interface IdChangeListener {
        void onIdChanged(long id);
    }

    public interface MapListener {
        void onMap(HashMap<String, Object> map);
    }

    /**
     * Has no methods; addEventListener only records instances in a list.
     */
    public interface EventMarker {
    }

    public interface ObjectListener {
        void onObject(Object o);
    }

    /**
     * Names the editor panels; PANEL_NONE is the starting value of currentPanel, and
     * BEAUTIFIER_PANELS picks out the face and skin ones for hasBeautifierEdits.
     */
    public enum Panel {
        PANEL_FLIP_ROTATE,
        PANEL_CROP,
        PANEL_ROTATE,
        PANEL_EFFECT,
        PANEL_BEST_FACE,
        PANEL_SKIN_SMOOTHER,
        PANEL_SKIN_TONER,
        PANEL_FACE_RESHAPE,
        PANEL_FACE_RESHAPE_MANUAL,
        PANEL_PIMPLE,
        PANEL_COMPLEXION,
        PANEL_OIL_REMOVAL,
        PANEL_ENLARGE_EYE,
        PANEL_EYE_BAG,
        PANEL_RED_EYE,
        PANEL_CONTOUR_FACE,
        PANEL_CONTOUR_NOSE,
        PANEL_SPARKLE_EYE,
        PANEL_FRAME,
        PANEL_SMILE,
        PANEL_AUTO_BEAUTIFY,
        PANEL_GENERAL_BEAUTIFY,
        PANEL_CAMERA,
        PANEL_EFFECT_EDIT,
        PANEL_SPRING,
        PANEL_TEXT_BUBBLE,
        PANEL_LENS_FLARE,
        PANEL_LIGHT_LEAK,
        PANEL_GRUNGE,
        PANEL_SCRATCH,
        PANEL_AUTO_TONE,
        PANEL_BLUR,
        PANEL_CUTOUT,
        PANEL_WB,
        PANEL_TONE,
        PANEL_ST,
        PANEL_HDR,
        PANEL_SCENE,
        PANEL_VIGNETTE,
        PANEL_EYELID,
        PANEL_BRUSH,
        PANEL_MAGIC_BRUSH,
        PANEL_SLIM,
        PANEL_CUTOUT_MASK,
        PANEL_COLLAGE,
        PANEL_LOOK,
        PANEL_COLOR_EFFECT,
        PANEL_TEXTURE,
        PANEL_NONE,
    }

    public interface PointListener {
        void onPointChanged(final PointF point, float x, float y);
    }

    /**
     * onPanelChanged is called by applyPanel and refresh, onSelectedId by dispatchSelectedId, both
     * on the main thread.
     */
    public interface PanelListener {
        void onSelectedId(Long convert);

        void onPanelChanged(final Panel panel);
    }

    /**
     * Gets the buffer name and image id handed to dispatchBuffer.
     */
    public interface BufferListener {
        void onBuffer(final ImageLoader.BufferName name, final Long imageId);
    }

    /**
     * Gets the busy flag from setBusy and from refresh.
     */
    public interface FlagListener {
        void onFlag(boolean message);
    }

    public interface ActionListener {
        void onAction();
    }

    /**
     * Gets the two values passed to dispatchDialog unchanged.
     */
    public interface DialogListener {
        void onDialog(boolean book, IntroDialogUtils.IntroDialogType intro);
    }

    /** A tool bar registered with the editor status (AutoBeautifierTopToolBar); onEditorClosed is its close hook. */
    public interface ToolMarker {
        /**
         * Empty default, so a tool bar only overrides it when it has something to do when the
         * editor closes.
         */
        default void onEditorClosed() {
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface NotifyListener {
        void onNotify();
    }

    public interface ViewerListener {
        void onViewer(PanZoomViewer.ViewerEvent viewerEvent);
    }

    public interface ProcessingListener {
        void onProcessing(boolean processing);
    }

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateChangedEvent evt);
    }

    /** Face-point edits made on the viewer (DianaHelper, VenusHelper re-apply their effect). */
    public interface ApplyPendingListener {
        void onFacePointChange(PanZoomViewer.FacePointChange change);
    }

    /** Another face of the photo was selected. */
    public interface FacePointListener {
        void onFaceSwitch();
    }

    /**
     * All listener lists below are read and written only while holding this object's monitor;
     * dispatchers iterate an array copy, so a listener that adds or removes itself during its
     * callback does not disturb the loop.
     */
    private final ArrayList<ImageChangeListener> imageChangeListeners = new ArrayList<>();
    private final ArrayList<ImageListListener> imageListListeners = new ArrayList<>();
    private final ArrayList<StateMarker> markerListeners = new ArrayList<>();
    private final ArrayList<MapListener> mapListeners = new ArrayList<>();
    private final ArrayList<EventMarker> eventListeners = new ArrayList<>();
    private final ArrayList<ObjectListener> objectListeners = new ArrayList<>();
    private final ArrayList<PanelListener> panelListeners = new ArrayList<>();
    private final ArrayList<BufferListener> bufferListeners = new ArrayList<>();
    private final ArrayList<FlagListener> flagListeners = new ArrayList<>();
    private final ArrayList<ImageDataListener> imageDataListeners = new ArrayList<>();
    private final ArrayList<IdChangeListener> idListeners = new ArrayList<>();
    private final ArrayList<ImageStateListener> imageStateListeners = new ArrayList<>();
    private final ArrayList<ProcessingListener> processingListeners = new ArrayList<>();
    private final ArrayList<ViewerListener> viewerListeners = new ArrayList<>();
    private final ArrayList<NotifyListener> notifyListeners = new ArrayList<>();
    private final ArrayList<RefreshListener> refreshListeners = new ArrayList<>();
    private final ArrayList<DialogListener> dialogListeners = new ArrayList<>();
    private final ArrayList<ToolMarker> toolListeners = new ArrayList<>();
    private final ArrayList<ActionListener> actionListeners = new ArrayList<>();
    private final ArrayList<PointListener> pointListeners = new ArrayList<>();
    private final ArrayList<ApplyPendingListener> applyPendingListeners = new ArrayList<>();
    private final ArrayList<FacePointListener> facePointListeners = new ArrayList<>();

    public static void clearSavedBuffers() {
        // Builds the path as the files directory plus a slash plus the folder name and deletes the
        // whole tree, so every saved buffer goes at once.
        FileUtils2.deleteRecursively(new File(Globals.getFilesDirPath() + "/" + SAVED_STATE_FOLDER));
    }

    public static ListenableFuture<Void> loadStateAsync(ImageState state, ImageBufferWrapper buffer) {
        // Turns the callback-based loadState into a future: the settable handle is passed on as
        // the task handle and its future is returned to the caller.
        final TaskHandle.SettableTaskHandle taskHandle = new TaskHandle.SettableTaskHandle();
        loadState(state, buffer, taskHandle);
        return taskHandle.future;
    }

    @Deprecated
    public static void loadState(final ImageState state, ImageBufferWrapper buffer, final TaskHandle taskHandle) {
        // The state must not be null; its image id picks the session, which getEditState creates
        // if the image has none yet.
        final long imageId = state.imageId;
        final SessionManager manager = StatusManager.getInstance().getEditState(imageId);
        // The wrapper handle forwards each outcome to the caller's handle and accepts a null one;
        // fail and cancel are also logged.
        new ImageStateTask(manager, state, buffer, new TaskHandle() {
            @Override
            public void complete() {
                if (taskHandle != null) {
                    taskHandle.complete();
                }
            }

            @Override
            public void fail() {
                Log.i(TAG, "error");
                if (taskHandle != null) {
                    taskHandle.fail();
                }
            }

            @Override
            public void cancel() {
                Log.i(TAG, "cancel");
                if (taskHandle != null) {
                    taskHandle.cancel();
                }
            }
        }).executeOnExecutor(manager.getExecutor());
    }

    public void onReset() {
    }

    public void onEngineReady(final FaceAlignmentData faceAlignmentData, final boolean isFrontCamera) {
    }

    private StatusManager() {
        // Private, so the only instance is the one SingletonHolder creates.
        Rotation rotation = Rotation.NORMAL;
        new ArrayList<>();
        new ArrayList<>();
        new HashMap<>();
    }

    public static StatusManager getInstance() {
        // Initialization-on-demand holder: the instance is built on the first call, and class
        // initialization guarantees that happens once even with threads racing.
        return SingletonHolder.instance;
    }

    public MakeupConfig getVenusData() {
        // Null when the current image's session has no state yet.
        final ImageState state = getCurrentState();
        return state != null ? state.getMakeupConfig() : null;
    }

    public ImageState getCurrentState() {
        // Looks up the session of the current image id, creating one if needed, even for -1 when
        // no image is set.
        return getCurrentEditState().getCurrentState();
    }

    public void setImageState(final ImageState imageState, final ImageBufferWrapper viewBuffer) {
        // Hands both the state and the view buffer to the session of the state's image, creating
        // that session first if it does not exist.
        final SessionManager editState = getEditState(imageState.imageId);
        editState.init(imageState, viewBuffer);
    }

    public void updateFaceInfo(final VenusHelper.FaceDetectionListener listener) {
        final Long imageId = getCurrentImageId();
        // The id is only refused when it is neither a valid media id nor inside the view engine's
        // id range; either one is enough to go on.
        if (!MediaColumns.IdChecks.isValidId(imageId) && !ViewEngine.ViewIdRange.contains(imageId)) {
            Log.i(TAG, "[updateFaceInfo] No Image ID!");
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }

        final SessionManager sessionManager = getEditState(imageId);
        final ImageState imageState = sessionManager.getCurrentState();
        // Each early exit calls onCancel on a non-null listener, so the caller always hears back
        // one way or the other.
        if (imageState == null) {
            Log.i(TAG, "[updateFaceInfo] No State Information!");
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }

        final ImageState state = getImageState(imageId);
        // On the auto-beautify panel the activity is taken as null on purpose, so the method
        // cancels there without touching the viewer.
        final Activity activity = currentPanel == Panel.PANEL_AUTO_BEAUTIFY ? null : Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }

        // The viewer may be missing from the layout; each use below checks it and its imageInfo
        // for null first.
        final ImageViewer panZoomViewer = (ImageViewer) activity.findViewById(R.id.panZoomViewer);
        final int faceIndex = state.faceIndex;
        // -2 means the faces have not been detected yet
        if (faceIndex != -2) {
            if (panZoomViewer != null && panZoomViewer.imageInfo != null) {
                panZoomViewer.imageInfo.faceList = state.faceList;
                panZoomViewer.imageInfo.faceIndex = faceIndex;
            }
            if (listener != null) {
                listener.onFaceDetected(state.faceList);
            }
        } else {
            // The full-scale (1.0) buffer is the input for detection; both callbacks below release
            // it before they notify the listener.
            final ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
            if (buffer == null) {
                Log.i(TAG, "[updateFaceInfo] No Source Buffer!");
                if (listener != null) {
                    listener.onCancel();
                }
                return;
            }
            VenusHelper.INSTANCE.detectFaces(buffer, imageState.orientation, new VenusHelper.FaceDetectionListener() {
                @Override
                public void onFaceDetected(final List<VenusHelper.FaceRegion> list) {
                    // An empty result gives -1 as the active face; for example, two faces found
                    // gives the index VenusHelper picks as default among them.
                    final Integer activeFace = list.isEmpty() ? Integer.valueOf(-1) : VenusHelper.getDefaultFaceIndex(list);
                    if (panZoomViewer != null && panZoomViewer.imageInfo != null) {
                        panZoomViewer.imageInfo.faceList = list;
                        panZoomViewer.imageInfo.faceIndex = activeFace;
                    }
                    // The current state is looked up again when detection finishes, as the current
                    // image may have changed meanwhile; both it and the state captured at the
                    // start get the faces.
                    final ImageState currentState = StatusManager.this.getCurrentState();
                    if (currentState != null) {
                        currentState.updateFaces(list, activeFace);
                    }
                    imageState.updateFaces(list, activeFace);
                    buffer.release();
                    // Processing is reported as true after a detection and as false after a
                    // cancel.
                    StatusManager.this.dispatchProcessing(true);
                    if (listener != null) {
                        listener.onFaceDetected(list);
                    }
                }

                @Override
                public void onCancel() {
                    buffer.release();
                    StatusManager.this.dispatchProcessing(false);
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    public void updateUndoRedoState() {
        // Without an edit activity there are no buttons, so nothing is worked out.
        final EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            return;
        }
        final long imageId = StatusManager.getInstance().getCurrentImageId();
        final SessionManager editState = StatusManager.getInstance().getEditState(imageId);
        // Both flags come from the session of the current image, which is created if it does not
        // exist.
        final boolean canUndo = editState.isAbleUndo();
        final boolean canRedo = editState.isAbleRedo();
        Log.d(TAG, Joiner.on("").useForNull("null")
                .join(Arrays.asList(new Serializable[]{"bUndo: ", Boolean.valueOf(canUndo), ", bRedo: ", Boolean.valueOf(canRedo)})));
        // runOnUiThread runs the Runnable at once on the UI thread, or posts it from any other
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // canUndo is passed twice, so the compare button is on exactly when undo is.
                activity.updateButtons(canUndo, canUndo, canRedo);
            }
        });
    }

    /**
     * Sets the edit view's compare, undo and redo buttons from flags the caller worked out (the
     * engine helpers keep their own undo stacks). With disableAll set, all three are turned off.
     */
    public void updateUndoRedoState(final boolean compare, final boolean undo, final boolean redo, final boolean disableAll) {
        final EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: compare true, undo true, redo false with disableAll false gives true,
                // true, false; with disableAll true all three are false.
                activity.updateButtons(compare && !disableAll, undo && !disableAll, redo && !disableAll);
            }
        });
    }

    /**
     * Posts the current status again: the panel to the panel listeners and the busy flag to the
     * flag listeners, and updates the undo/redo buttons.
     */
    public void refresh() {
        // Both values are read before posting, so the listeners get the status as it was when
        // refresh was called, not when the Runnable runs.
        final Panel panel = currentPanel;
        final boolean busy = this.busy;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Panel listeners are called first, then flag listeners, in one pass under the
                // monitor.
                synchronized (StatusManager.this) {
                    for (PanelListener listener : panelListeners.toArray(new PanelListener[0])) {
                        listener.onPanelChanged(panel);
                    }
                    for (FlagListener listener : flagListeners.toArray(new FlagListener[0])) {
                        listener.onFlag(busy);
                    }
                }
            }
        });
        // Runs right away on the calling thread, before the posted listener calls.
        updateUndoRedoState();
    }

    /** The view comes back from a pause: clears the paused flag and posts the status again. */
    public void resume() {
        paused = false;
        refresh();
    }

    /** True when the edit view was entered from the launcher or the camera, so back leads there. */
    public boolean shouldReturnToLauncher() {
        // Compares by reference with the three ViewName constants, so only those exact objects
        // count; previousTag is set by setTag.
        return previousTag == ViewName.launcher || previousTag == ViewName.cameraView || previousTag == ViewName.funCamActivity;
    }

    /**
     * Whether any saved state of the image comes from a beautifier panel (the look panel then
     * re-applies the beautifier tasks after the look).
     */
    public boolean hasBeautifierEdits(final long imageId) {
        // Checked first so a query for an image without a session does not create one through
        // getEditState.
        if (!editStates.containsKey(imageId)) {
            return false;
        }
        for (ImageState state : getEditState(imageId).getStates()) {
            // Null entries in the session's state list are skipped.
            if (state != null && BEAUTIFIER_PANELS.contains(state.getPanel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An EnumSet of the face and skin panels; for example, a crop, effect or look state does not
     * count as a beautifier edit.
     */
    private static final java.util.Set<Panel> BEAUTIFIER_PANELS = java.util.EnumSet.of(Panel.PANEL_SKIN_SMOOTHER,
            Panel.PANEL_SKIN_TONER, Panel.PANEL_FACE_RESHAPE, Panel.PANEL_FACE_RESHAPE_MANUAL, Panel.PANEL_PIMPLE,
            Panel.PANEL_COMPLEXION, Panel.PANEL_OIL_REMOVAL, Panel.PANEL_ENLARGE_EYE, Panel.PANEL_EYE_BAG,
            Panel.PANEL_RED_EYE, Panel.PANEL_CONTOUR_FACE, Panel.PANEL_CONTOUR_NOSE, Panel.PANEL_SPARKLE_EYE,
            Panel.PANEL_SMILE, Panel.PANEL_AUTO_BEAUTIFY, Panel.PANEL_GENERAL_BEAUTIFY, Panel.PANEL_EYELID,
            Panel.PANEL_SLIM);

    /**
     * Saves the state with the rendered result as its buffer (see loadState) and reports the
     * outcome to the callback: complete as success, fail as failure, cancel as cancel.
     */
    public static void saveStatus(final ImageState state, final RenderResult result, final ActionCallback callback) {
        // A RenderResult is passed where loadState takes an ImageBufferWrapper, so it must be one;
        // a null callback is accepted and every outcome is then ignored.
        loadState(state, result, new TaskHandle() {
            @Override
            public void complete() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void fail() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void cancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /** Sets the current image id, with this manager's own invalidation UUID for the listeners. */
    public void setCurrentImageId(final long currentImageId) {
        // Always uses the class-wide UUID, so listeners cannot tell this call from another one
        // without a UUID of their own.
        setCurrentImageId(currentImageId, appDependencyInvalidationUUID);
    }

    /** The id of a result saved aside while a panel edits it (BlurPanel); -1 when none. */
    public void setPendingSessionId(final long id) {
        // Nothing here checks the id; clearPending puts it back to -1.
        pendingId = id;
    }

    public void clearPending() {
        pendingId = -1L;
    }

    /**
     * A link of images that share one edit (the face engines work on the linked image for each of
     * them): the linked image id, -1 when no link is set, and the ids that belong to it.
     */
    private long linkedImageId = -1L;
    /**
     * Read and written together with linkedImageId under this object's monitor, so a reader never
     * sees a new link id with the old members.
     */
    private final Set<Long> linkedImageMembers = new HashSet<>();

    public synchronized long getLinkedImageId() {
        return linkedImageId;
    }

    public synchronized boolean isLinkedImage(final long imageId) {
        // Example: after setLinkedImage(5, [7, 8]), ids 5, 7 and 8 give true and 9 gives false;
        // with no link set, -1 itself gives true.
        return imageId == linkedImageId || linkedImageMembers.contains(imageId);
    }

    /** Links the images to linkedId; -1 (or no ids) removes the link. */
    public synchronized void setLinkedImage(final long linkedId, final Collection<Long> imageIds) {
        linkedImageId = linkedId;
        // Members are cleared on each call, so a new link replaces the old one rather than adding
        // to it.
        linkedImageMembers.clear();
        // With -1 or a null collection the set stays empty while the link id is stored as given.
        if (linkedId != -1L && imageIds != null) {
            linkedImageMembers.addAll(imageIds);
        }
    }

    /** The image an action (content-aware fill) works on; null when none. */
    public Long getActionImageId() {
        return actionImageId;
    }

    public void setActionImageId(final Long id) {
        actionImageId = id;
    }

    /** The template a cutout/edit was started from (copied into EditDownloadedExtra); null when none. */
    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(final Long templateId) {
        this.templateId = templateId;
    }

    /** The camera shot the auto-beautifier works on, as the camera handed it over. */
    public ProcessedImage getProcessedImage() {
        return processedImage;
    }

    public void setProcessedImage(final ProcessedImage processedImage) {
        this.processedImage = processedImage;
    }

    /** Whether the auto-beautifier runs for the camera-list flow (camera layer id -8). */
    public boolean isCameraListActive() {
        return cameraListActive;
    }

    public void setCameraListActive(final boolean active) {
        cameraListActive = active;
    }

    /** The viewer the current panel draws into (null when none). */
    public Object getCurrentViewer() {
        return currentViewer;
    }

    public void setCurrentViewer(final Object viewer) {
        currentViewer = viewer;
    }

    /** Whether the open panel holds changes not yet applied. */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    /** An edit was applied: nothing is pending any more and the undo/redo buttons follow. */
    public void onEditApplied() {
        dirty = false;
        updateUndoRedoState();
    }

    /** The feature set (face region group) the open panel edits; null when none. */
    public ImageViewer.FeatureSets getCurrentFeatureSet() {
        return currentFeatureSet;
    }

    public void setCurrentFeatureSet(final ImageViewer.FeatureSets featureSet) {
        currentFeatureSet = featureSet;
    }

    /** Drops the feature set when it is the one given. */
    public void releaseFeatureSet(final ImageViewer.FeatureSets featureSet) {
        // Compared by reference, so a panel that releases a feature set no longer current leaves
        // the newer one in place.
        if (currentFeatureSet == featureSet) {
            currentFeatureSet = null;
        }
    }

    public void addApplyPendingListener(final ApplyPendingListener listener) {
        synchronized (this) {
            // Duplicates are refused by equals, so adding the same listener twice still gives one
            // callback per event.
            if (!applyPendingListeners.contains(listener)) {
                applyPendingListeners.add(listener);
            }
        }
    }

    public void removeApplyPendingListener(final ApplyPendingListener listener) {
        synchronized (this) {
            applyPendingListeners.remove(listener);
        }
    }

    public void addFacePointListener(final FacePointListener listener) {
        synchronized (this) {
            if (!facePointListeners.contains(listener)) {
                facePointListeners.add(listener);
            }
        }
    }

    public void removeFacePointListener(final FacePointListener listener) {
        synchronized (this) {
            facePointListeners.remove(listener);
        }
    }

    /** The user moved a face point on the viewer: the engine helpers apply their pending effect. */
    public void dispatchFacePointChange(final PanZoomViewer.FacePointChange change) {
        // The change object is passed on as is; listeners run on the main thread after this method
        // returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ApplyPendingListener listener : applyPendingListeners.toArray(new ApplyPendingListener[0])) {
                        listener.onFacePointChange(change);
                    }
                }
            }
        });
    }

    /** Another face was selected (FaceSwitcherHelper). */
    public void notifyFaceChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (FacePointListener listener : facePointListeners.toArray(new FacePointListener[0])) {
                        listener.onFaceSwitch();
                    }
                }
            }
        });
    }

    public void putFilterParam(DevelopSetting.GPUImageFilterParamType paramType, CopyableParam param) {
        // Null means "clear", so no entry ever maps to null.
        if (param != null) {
            filterParams.put(paramType, param);
        } else {
            filterParams.remove(paramType);
        }
    }

    public CopyableParam getFilterParam(DevelopSetting.GPUImageFilterParamType paramType) {
        // EnumMap.get would also return null for an absent key; the result is the same either way.
        if (filterParams.containsKey(paramType)) {
            return filterParams.get(paramType);
        }
        return null;
    }

    public BeautyMode getBeautyMode() {
        // Always returns null.
        return null;
    }

    public SessionManager getCurrentEditState() {
        // Creates a session for the current id if none exists, the same way getEditState does.
        return getEditState(getCurrentImageId());
    }

    public SessionManager getEditState(final long imageId) {
        // Never returns null: the first lookup of an id stores a new WrappedSessionManager for it
        // and later lookups return that same object.
        return editStates.computeIfAbsent(imageId, id -> new WrappedSessionManager(id));
    }

    public ImageState getImageState(final long imageId) {
        return getEditState(imageId).getCurrentState();
    }

    /**
     * The face engines' view of an image's session, kept while the session stays the same; the
     * results it holds go with it.
     */
    public synchronized ImageStatus getImageStatus(final long imageId) {
        // Synchronized because imageStatuses is a plain HashMap; this method is the only place
        // shown that touches it.
        final SessionManager session = getEditState(imageId);
        EffectStatus status = imageStatuses.get(imageId);
        // The status is rebuilt when the session object differs, for example after removeEditState
        // deleted the old session and getEditState made a new one; the old status is released
        // first.
        if (status == null || status.getSession() != session) {
            if (status != null) {
                status.release();
            }
            status = new EffectStatus(session);
            imageStatuses.put(imageId, status);
        }
        return status;
    }

    private final Map<Long, EffectStatus> imageStatuses = new HashMap<>();

    /** The step the image's session is at (0: its initial state). */
    public int getCurrentStep(final long imageId) {
        return getEditState(imageId).getCurrentStep();
    }

    public boolean hasEditState(final long imageId) {
        // Checked first so asking about an image without a session does not create one.
        if (!editStates.containsKey(imageId)) {
            return false;
        }
        return getEditState(imageId).getCurrentState() != null;
    }

    public void onEditStateChanged(final long editStateImageId, long sourceId) {
    }

    public boolean isHighQuality(long imageId) {
        return PhotoQuality.isHighQuality(imageId);
    }

    public boolean getBusy() {
        return busy;
    }

    public void setBusy(final boolean busy) {
        // The field is written on the caller's thread without the monitor; the Runnable uses the
        // parameter, so each post carries its own value even if setBusy is called again before it
        // runs.
        this.busy = busy;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (FlagListener listener : flagListeners.toArray(new FlagListener[0])) {
                        listener.onFlag(busy);
                    }
                }
            }
        });
    }

    public boolean getLoading() {
        return loading;
    }

    public boolean getPaused() {
        return paused;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(final Object tag) {
        // Compared by reference; setting the same tag again keeps the previous tag and the entry
        // time as they are and posts nothing.
        if (this.tag == tag) {
            return;
        }
        // The old tag becomes the previous view, which shouldReturnToLauncher and getCaptureInfo
        // read.
        this.previousTag = this.tag;
        this.enterActivityTime = System.currentTimeMillis();
        this.tag = tag;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ObjectListener listener : objectListeners.toArray(new ObjectListener[0])) {
                        // This is the parameter, not the field, so each listener gets the tag this
                        // call set even if setTag runs again before the post.
                        listener.onObject(tag);
                    }
                }
            }
        });
    }

    public Object getPreviousView() {
        return previousTag;
    }

    /**
     * When the current view was entered, or 0 once the camera has logged it.
     */
    public long getEnterActivityTime() {
        return enterActivityTime;
    }

    public void resetEnterActivityTime() {
        // Zero marks the entry time as already taken; only setTag sets a real time again.
        enterActivityTime = 0L;
    }

    public void setLiveEffectActive(final boolean active) {
        liveEffectActive = active;
    }

    /**
     * What the live camera event logs about a capture: whether a live effect ran and the view
     * the camera was opened from.
     */
    /** The video just recorded, as the save step should store it (null when none is pending). */
    public Exporter.VideoSaveInfo getVideoSaveInfo() {
        return videoSaveInfo;
    }

    public void setVideoSaveInfo(final Exporter.VideoSaveInfo videoSaveInfo) {
        this.videoSaveInfo = videoSaveInfo;
    }

    public String getCaptureInfo() {
        // Example: with no live effect and no previous view the text is "liveEffect=false,
        // from=null"; otherwise the previous tag's toString follows "from=".
        return "liveEffect=" + liveEffectActive + ", from=" + previousTag;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(final int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public long getCurrentImageId() {
        return currentImageId;
    }

    public void setCurrentImageId(final long currentImageId, final UUID appDependencyInvalidationUUID) {
        // An unchanged id posts nothing, so listeners only hear of real changes.
        if (this.currentImageId == currentImageId) {
            return;
        }
        Globals.logMethodCaller();
        this.currentImageId = currentImageId;
        // The tag is read once here, so listeners get the view that was current when the id
        // changed.
        final Object tag = this.tag;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ImageChangeListener listener : imageChangeListeners.toArray(new ImageChangeListener[0])) {
                        listener.onImageChange(currentImageId, tag, appDependencyInvalidationUUID);
                    }
                }
            }
        });
    }

    public long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(final long id) {
        if (this.selectedId == id) {
            return;
        }
        this.selectedId = id;
        // A new selection starts again at step 0; the same id keeps the step.
        this.stepIndex = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (IdChangeListener listener : idListeners.toArray(new IdChangeListener[0])) {
                        listener.onIdChanged(id);
                    }
                }
            }
        });
    }

    public List<Long> getImageIds() {
        // A read-only view, not a copy: later changes made to the stored list by whoever owns it
        // show through.
        return imageIds == null ? null : Collections.unmodifiableList(imageIds);
    }

    public void setImageIds(List<Long> imageIds, final UUID appDependencyInvalidationUUID) {
        // Compared by reference, so passing the same list after changing its contents posts
        // nothing.
        if (this.imageIds == imageIds) {
            return;
        }
        this.imageIds = imageIds;
        // Listeners get a read-only view of the new list, or null when the list is null.
        final List<Long> debugCopy = imageIds == null ? null : Collections.unmodifiableList(imageIds);
        final Object tag = this.tag;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ImageListListener listener : imageListListeners.toArray(new ImageListListener[0])) {
                        listener.onImageList(debugCopy, tag, appDependencyInvalidationUUID);
                    }
                }
            }
        });
    }

    public Boolean isEnabled() {
        // Boxed on return, so the caller gets a Boolean object rather than a primitive.
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public Panel getCurrentPanel() {
        return currentPanel;
    }

    // Notifies the panel listeners.
    public void setCurrentPanel(final Panel panel) {
        // Same as applyPanel with notify on, which still posts nothing when the panel is
        // unchanged.
        applyPanel(panel, true);
    }

    public void dispatchViewer(final PanZoomViewer.ViewerEvent viewerEvent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ViewerListener listener : viewerListeners.toArray(new ViewerListener[0])) {
                        listener.onViewer(viewerEvent);
                    }
                }
            }
        });
    }

    public void applyViewport(int from, int to, int scrollX, int count, int offset) {
        // Does nothing when no edit activity exists; otherwise the five values go to it unchanged.
        final EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity != null) {
            activity.setButtonVisibilities(from, to, scrollX, count, offset);
        }
    }

    // Notifies the panel listeners only when notify is true.
    public void applyPanel(final Panel panel, boolean notify) {
        // Returning here also skips notifying, so after a silent applyPanel(p, false) a later
        // setCurrentPanel(p) posts nothing; refresh posts the panel again regardless.
        if (currentPanel == panel) {
            return;
        }
        currentPanel = panel;
        if (notify) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (StatusManager.this) {
                        for (PanelListener listener : panelListeners.toArray(new PanelListener[0])) {
                            listener.onPanelChanged(panel);
                        }
                    }
                }
            });
        }
    }

    public long getPendingId() {
        return pendingId;
    }

    public void dispatchSelectedId(final Long id) {
        // Only notifies; the stored selectedId is not changed here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (PanelListener listener : panelListeners.toArray(new PanelListener[0])) {
                        listener.onSelectedId(id);
                    }
                }
            }
        });
    }

    /**
     * Package-private, so only classes in this package can send image state events.
     */
    void dispatchImageState(final ImageStateChangedEvent evt) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ImageStateListener listener : imageStateListeners.toArray(new ImageStateListener[0])) {
                        listener.onImageStateChanged(evt);
                    }
                }
            }
        });
    }

    /**
     * The point object and both floats are passed to each listener as received.
     */
    public void dispatchPoint(final PointF point, float x, float y) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (PointListener listener : pointListeners.toArray(new PointListener[0])) {
                        listener.onPointChanged(point, x, y);
                    }
                }
            }
        });
    }

    public void dispatchMap(final HashMap<String, Object> map) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (MapListener listener : mapListeners.toArray(new MapListener[0])) {
                        listener.onMap(map);
                    }
                }
            }
        });
    }

    public void dispatchBuffer(final ImageLoader.BufferName name, final Long imageId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (BufferListener listener : bufferListeners.toArray(new BufferListener[0])) {
                        listener.onBuffer(name, imageId);
                    }
                }
            }
        });
    }

    public void dispatchProcessing(final boolean processing) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ProcessingListener listener : processingListeners.toArray(new ProcessingListener[0])) {
                        listener.onProcessing(processing);
                    }
                }
            }
        });
    }

    /** The current image changed (an edit applied, undone or redone): the undo/redo buttons follow. */
    public void dispatchNotify() {
        // The undo/redo buttons are updated before the notify listeners are posted to the main
        // thread.
        updateUndoRedoState();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (NotifyListener listener : notifyListeners.toArray(new NotifyListener[0])) {
                        listener.onNotify();
                    }
                }
            }
        });
    }

    public void dispatchImageData(final long imageId, final ImageRecord record) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ImageDataListener listener : imageDataListeners.toArray(new ImageDataListener[0])) {
                        listener.onImageData(imageId, record);
                    }
                }
            }
        });
    }

    public void dispatchAction() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (ActionListener listener : actionListeners.toArray(new ActionListener[0])) {
                        listener.onAction();
                    }
                }
            }
        });
    }

    public void dispatchRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (RefreshListener listener : refreshListeners.toArray(new RefreshListener[0])) {
                        listener.onRefresh();
                    }
                }
            }
        });
    }

    public void dispatchDialog(final boolean book, final IntroDialogUtils.IntroDialogType intro) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (DialogListener listener : dialogListeners.toArray(new DialogListener[0])) {
                        listener.onDialog(book, intro);
                    }
                }
            }
        });
    }

    public void addEventListener(final EventMarker marker) {
        synchronized (this) {
            if (!eventListeners.contains(marker)) {
                eventListeners.add(marker);
            }
        }
    }

    public void addToolListener(final ToolMarker marker) {
        synchronized (this) {
            if (!toolListeners.contains(marker)) {
                toolListeners.add(marker);
            }
        }
    }

    public void addActionListener(final ActionListener listener) {
        synchronized (this) {
            if (!actionListeners.contains(listener)) {
                actionListeners.add(listener);
            }
        }
    }

    public void addPanelListener(final PanelListener listener) {
        synchronized (this) {
            if (!panelListeners.contains(listener)) {
                panelListeners.add(listener);
            }
        }
    }

    public void addIdListener(final IdChangeListener idChangeListener) {
        synchronized (this) {
            if (!idListeners.contains(idChangeListener)) {
                idListeners.add(idChangeListener);
            }
        }
    }

    public void addMapListener(final MapListener listener) {
        synchronized (this) {
            if (!mapListeners.contains(listener)) {
                mapListeners.add(listener);
            }
        }
    }

    public void addBufferListener(final BufferListener listener) {
        synchronized (this) {
            if (!bufferListeners.contains(listener)) {
                bufferListeners.add(listener);
            }
        }
    }

    public void addFlagListener(final FlagListener listener) {
        synchronized (this) {
            if (!flagListeners.contains(listener)) {
                flagListeners.add(listener);
            }
        }
    }

    public void addMarkerListener(final StateMarker marker) {
        synchronized (this) {
            if (!markerListeners.contains(marker)) {
                markerListeners.add(marker);
            }
        }
    }

    public void addImageChangeListener(final ImageChangeListener listener) {
        synchronized (this) {
            if (!imageChangeListeners.contains(listener)) {
                imageChangeListeners.add(listener);
            }
        }
    }

    /**
     * Ignores the marker; nothing is stored.
     */
    public void addChangeListener(final ChangeMarker marker) {
    }

    public void addImageStateListener(final ImageStateListener observer) {
        synchronized (this) {
            if (!imageStateListeners.contains(observer)) {
                imageStateListeners.add(observer);
            }
        }
    }

    public void addRefreshListener(final RefreshListener listener) {
        synchronized (this) {
            if (!refreshListeners.contains(listener)) {
                refreshListeners.add(listener);
            }
        }
    }

    public void releasePendingFragments() {
        // The pending state holds only an activity, whose dialog is hidden first, before the
        // active fragment is shown again.
        if (pendingFragmentState != null) {
            Globals.getInstance().getDialogUtils().hideDialog(pendingFragmentState.activity);
            pendingFragmentState = null;
        }
        if (activeFragmentState != null) {
            // The active fragment is shown again with its stored hasBG flag and false as the last
            // argument, then forgotten, so a second call shows nothing.
            Globals.getInstance().getDialogUtils().showFragment(activeFragmentState.fragment, activeFragmentState.activity, activeFragmentState.hasBG, false);
            activeFragmentState = null;
        }
    }

    public void clearEditStates() {
        // With an empty map there is nothing to delete.
        if (editStates.size() == 0) {
            return;
        }
        // Each session deletes its own data before the map is emptied, so no session is dropped
        // without deleteSession.
        for (SessionManager editState : editStates.values()) {
            editState.deleteSession();
        }
        editStates.clear();
    }

    public void removeEditState(final long imageId) {
        // An unknown id is ignored, so no session is created only to be deleted.
        if (!editStates.containsKey(imageId)) {
            return;
        }
        final SessionManager manager = editStates.get(imageId);
        manager.deleteSession();
        editStates.remove(imageId);
    }

    public void clearFragments() {
        // Unlike releasePendingFragments, both states are dropped without hiding or showing
        // anything.
        if (pendingFragmentState != null) {
            pendingFragmentState = null;
        }
        if (activeFragmentState != null) {
            activeFragmentState = null;
        }
    }

    public void removePanelListener(final PanelListener listener) {
        synchronized (this) {
            if (panelListeners.contains(listener)) {
                panelListeners.remove(listener);
            }
        }
    }

    public void updateFragment(final Fragment fragment, final Activity activity) {
        // Built with hasBG false; it is only kept in the last branch, and then with its fragment
        // nulled.
        final FragmentState newFragmentState = new FragmentState(fragment, activity, false);
        // Example: a null fragment clears the active one; a fragment of the same class as the
        // active one also clears it; any other fragment stores a pending state holding only the
        // activity and leaves the active state as it was.
        if (fragment == null) {
            activeFragmentState = null;
        } else if (activeFragmentState != null && activeFragmentState.fragment != null && activeFragmentState.fragment.getClass() == fragment.getClass()) {
            activeFragmentState = null;
        } else {
            newFragmentState.fragment = null;
            pendingFragmentState = newFragmentState;
        }
    }

    public void removeMapListener(final MapListener listener) {
        synchronized (this) {
            if (mapListeners.contains(listener)) {
                mapListeners.remove(listener);
            }
        }
    }

    public void removeFlagListener(final FlagListener listener) {
        synchronized (this) {
            if (flagListeners.contains(listener)) {
                flagListeners.remove(listener);
            }
        }
    }

    public void removeActionListener(final ActionListener listener) {
        synchronized (this) {
            if (actionListeners.contains(listener)) {
                actionListeners.remove(listener);
            }
        }
    }

    public void removeToolListener(final ToolMarker marker) {
        synchronized (this) {
            if (toolListeners.contains(marker)) {
                toolListeners.remove(marker);
            }
        }
    }

    public void removeMarkerListener(final StateMarker marker) {
        synchronized (this) {
            if (markerListeners.contains(marker)) {
                markerListeners.remove(marker);
            }
        }
    }

    public void removeImageChangeListener(final ImageChangeListener listener) {
        synchronized (this) {
            if (imageChangeListeners.contains(listener)) {
                imageChangeListeners.remove(listener);
            }
        }
    }

    public void removeImageStateListener(final ImageStateListener observer) {
        synchronized (this) {
            if (imageStateListeners.contains(observer)) {
                imageStateListeners.remove(observer);
            }
        }
    }

    public void removeRefreshListener(final RefreshListener listener) {
        synchronized (this) {
            if (refreshListeners.contains(listener)) {
                refreshListeners.remove(listener);
            }
        }
    }

    public void removeBufferListener(final BufferListener listener) {
        synchronized (this) {
            if (bufferListeners.contains(listener)) {
                bufferListeners.remove(listener);
            }
        }
    }

    public void removeIdListener(final IdChangeListener idChangeListener) {
        synchronized (this) {
            if (idListeners.contains(idChangeListener)) {
                idListeners.remove(idChangeListener);
            }
        }
    }

    public void setActiveFragment(Fragment fragment, Activity activity, boolean hasBG) {
        // A null fragment leaves the earlier active state as it was.
        if (fragment != null) {
            activeFragmentState = new FragmentState(fragment, activity, hasBG);
        }
    }

    /**
     * Pairs a fragment with its activity and the hasBG flag passed on to showFragment.
     */
    private static class FragmentState {
        /**
         * Boxed and handed to showFragment by releasePendingFragments.
         */
        Boolean hasBG = false;
        public Fragment fragment;
        private final Activity activity;

        FragmentState(Fragment fragment, Activity activity, Boolean hasBG) {
            this.fragment = fragment;
            this.activity = activity;
            this.hasBG = hasBG;
        }
    }

    private static class SingletonHolder {
        /**
         * Built when this holder class is first used, which getInstance triggers.
         */
        private static final StatusManager instance = new StatusManager();
    }

}
