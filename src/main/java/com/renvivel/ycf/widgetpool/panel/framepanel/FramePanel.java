/*
 * Runs the frame picker: a horizontal grid whose first cell opens the frame store and whose other
 * cells download, select or delete the frames listed by FrameCtrl. It also composes the chosen
 * frame onto the current photo. Clicks store the selection in selectedIndex, and listeners are
 * told through the main-thread handler. Missing asset frames are fetched with
 * FrameDownloadCallback, which replays the click when done. Long-pressing a downloaded frame
 * enters a delete mode. Applying runs FrameComposer off the UI thread, loads the result into
 * StatusManager and ends with one finish callback. initPanel must run before setupGridListeners
 * and before any selection.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.DialogCallbacks;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.TaskHandle;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.ExtraDownloadCategoryActivity;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTextView;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameComposer;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;
import com.renvivel.ycf.widgetpool.frameview.FrameViewer;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the frame panel and a NetworkManager removal listener. It is registered in onResume
 * and removed in onPause, so removals reload the list only while the panel is resumed.
 */
public class FramePanel
    extends BaseEffectFragment implements NetworkManager.RemovalListener {
    private FrameAdapter frameAdapter;
    /**
     * Package-private so DownloadCompleteRunnable can replay a click on it after a download.
     */
    HorizontalGridView gridView;
    /**
     * The open no-network dialog, or null. ErrorDialogRunnable shows a new dialog only while this
     * is null, and ErrorDialogDismissListener clears it.
     */
    Dialog errorDialog;
    private FrameViewer frameViewer;
    /**
     * Grid position of the chosen frame, or -1 for none. Deletions and list reloads shift it so
     * that it keeps naming the same frame.
     */
    private int selectedIndex = -1;
    /**
     * Id of the chosen frame. setSelectedIndex compares it so listeners are not told again when
     * neither the position nor the frame changed.
     */
    private Long selectedFrameId;
    /**
     * True while delete mode is on; item clicks then only leave the mode.
     */
    private boolean selectionMode;
    /**
     * Main-thread handler created in initPanel; selection notices and apply completion are posted
     * through it.
     */
    private Handler handler;
    private StatusLockListener statusListener;
    public interface OnFrameChangedListener {
        void onChanged();
    }

    /**
     * Disables the grid while StatusManager's flag is raised and re-enables it when the flag
     * drops. It is registered in setupGridListeners and removed in removeGridListeners.
     */
    private class StatusLockListener implements StatusManager.FlagListener {
        @Override
        public void onFlag(boolean flag) {
            setGridEnabled(!flag);
        }
    }

    /**
     * Change listeners; addFrameListener skips duplicates and cleanupPanel empties the list.
     */
    private final ArrayList<OnFrameChangedListener> listeners = new ArrayList<>();

    /**
     * Runs when the delete-mode touch mask is dismissed. It restores single choice, re-checks the
     * remembered selection and leaves selection mode directly rather than through
     * setSelectionMode.
     */
    private final DialogCallbacks.DismissCallback selectionCallback = new DialogCallbacks.DismissCallback() {
        @Override
        public void onDismissed() {
            // Back to single choice
            gridView.setChoiceMode(HorizontalGridView.CHOICE_MODE_SINGLE);
            gridView.setItemChecked(selectedIndex, true);
            selectionMode = false;
            setMaskVisible(false);
            frameAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Delete handler given to the adapter; the clicked view's tag holds the grid position to
     * remove.
     */
    private final View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Integer position = (Integer) view.getTag();
            Log.d("FramePanel", "position: " + position);
            if (position == null) {
                return;
            }
            // The frame is dropped from FrameCtrl and from the adapter's cache before the grid
            // redraws, so the redraw no longer sees it.
            FrameCtrl.getInstance().removeFrame(position);
            frameAdapter.evictItem(position);
            frameAdapter.notifyDataSetChanged();
            // Keeps selectedIndex on the same frame. Removing the selected frame clears the
            // selection. Removing an earlier frame shifts it down, so selected 5 with 2 removed
            // gives 4. Removing a later frame leaves it unchanged.
            if (selectedIndex == position) {
                setButtonEnabled(ButtonType.APPLY, false);
                // No item is now checked
                gridView.clearChoices();
                setSelectedIndex(-1);
            } else
            if (selectedIndex > position) {
                // Changed directly rather than through setSelectedIndex, so listeners hear
                // nothing; the chosen frame itself is the same.
                selectedIndex--;
            }
            // With no downloaded frames left there is nothing to delete, so delete mode ends.
            if (! FrameCtrl.getInstance().hasDownloadedFrames()) {
                setSelectionMode(false);
            }
        }
    };
    private void cancelFrameDownload(final Integer frameId) {
        FrameCtrl.getInstance().cancelFrameDownload(frameId);
    }

    public int getDimensionSize() {
        return Globals.getDimensionPixelSize(R.dimen.t149dp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        // Views and the adapter are built here. frameViewer is found in the activity's layout and
        // may be null, which the apply path checks.
        globals = Globals.getInstance();
        rootView = inflater.inflate(R.layout.panel_frame, container, false);
        gridView =
            (HorizontalGridView) rootView.findViewById(R.id.FramePanelGridView);
        frameAdapter = new FrameAdapter(getActivity(), thumbnailClickListener);
        frameAdapter.setFramePanel(this);
        frameViewer = (FrameViewer)getActivity().findViewById(R.id.frameViewer);
        FontCache.getInstance().downloadDefaultFonts();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initPanel must run first, because it creates the handler and the status listener that
        // setupGridListeners registers with StatusManager.
        super.onActivityCreated(savedInstanceState);
        initPanel();
        setupGridListeners();
        resetBottomToolBar();
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before cleanupPanel because cleanupPanel nulls statusListener, and
        // removing the flag listener needs that same instance.
        super.onDestroyView();
        removeGridListeners();
        cleanupPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A template passed in the intent is handled once; the extra is removed at once so later
        // resumes do not select it again.
        final EditViewActivity.EditDownloadedExtra downloadExtra = (EditViewActivity.EditDownloadedExtra) getActivity().getIntent().getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        getActivity().getIntent().removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        if (downloadExtra != null) {
            for (int position = 0; position < frameAdapter.getCount(); ++position) {
                final Integer frameId = frameAdapter.getItem(position);
                // Matches the passed template id against each position's frame id. On a match it
                // clears that frame's selected flag, replays a click on a newly built view, then
                // scrolls to and checks the position.
                if (FrameCtrl.getInstance().getFrameInfo(frameId).getId() == downloadExtra.tid) {
                    FrameCtrl.getInstance().setFrameSelected(frameId, false);
                    // performItemClick goes through the grid's click listener, so a frame that
                    // still needs downloading starts its download instead of being selected.
                    gridView.performItemClick(frameAdapter.getView(position, null, gridView), position, frameAdapter.getItemId(position));
                    gridView.setSelection(position);
                    updateCheckedItem(position);
                    break;
                }
            }
        }
        // Removal events are wanted only while resumed; onPause unregisters the same listener.
        final NetworkManager manager = NetworkManager.getInstance();
        if (manager != null) {
            manager.addRemovalListener(this);
        }
        if (frameAdapter != null) {
            frameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the downloaded frames each time the panel starts, so the grid matches
        // FrameCtrl's list.
        refreshFrameList();
    }

    @Override
    public void onRemoved(long tid) {
        // The reload runs on the UI thread because it touches the adapter and the grid.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshFrameList();
            }
        });
    }

    /**
     * Unchecks only the child views currently attached to the grid, not every adapter position.
     */
    private void clearGridCheckedState() {
        Log.i("FramePanel", "cleanAllGridItemSelected");
        for (int i = 0; i < gridView.getChildCount(); ++i) {
            final FrameItemView currentView =
                (FrameItemView) gridView.getChildAt(i);
            currentView.setImageChecked(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final NetworkManager manager = NetworkManager.getInstance();
        if (manager != null) {
            manager.removeRemovalListener(this);
        }
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {
        applyFrameAsync();
    }

    /**
     * Looks up selectedIndex in FrameCtrl's id list; returns null when nothing is chosen.
     */
    public FrameCtrl.FrameInfo getSelectedFrameInfo() {
        if (selectedIndex != -1) {
            Integer frameId = FrameCtrl.getInstance().getFrameIds().get(selectedIndex);
            return FrameCtrl.getInstance().getFrameInfo(frameId);
        }
        return null;
    }

    @Override
    public void refresh() {
        if (frameViewer != null) {
            frameViewer.clearTextViews();
        }
        updateToolBarState();
    }

    /**
     * Starts the frame download through FrameCtrl.applyFrame. The callback keeps the position,
     * cell and row id so that completion can replay the click on the same cell.
     */
    private void downloadFrameImage(final AdapterView<?> parent,
        final FrameItemView itemView,
        final int position,
        final long id) {
        final Integer frameId =
            FrameCtrl.getInstance().getFrameIds().get(position);
        FrameCtrl.getInstance().applyFrame(frameId,
            new FrameDownloadCallback(this, position, itemView, id));
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    private void drawItemList() {
        Log.d("FramePanel", "drawItemList()");
        gridView.setAdapter(frameAdapter);
    }

    public void refreshAdapter() {
        if (frameAdapter != null) {
            frameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the waiting cursor, then starts composition on a pool thread. doInBackground returns
     * as soon as composition is launched, so the finish callback hides the cursor, not the end of
     * the task.
     */
    public void applyFrameAsync() {
        new AsyncTask<Void, Void, Void>() {
            final OnFinishCallback callback = new OnFinishCallback() {
                @Override
                public void onComplete() {
                    // onComplete can run on the background thread, since the early exits in
                    // generateBlendedImageAsync call it from doInBackground. Toolbar and cursor
                    // updates are therefore posted to the main-thread handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateToolBarState();
                            Globals.getInstance().getDialogUtils().hideFromContext(FramePanel.this.getActivity());
                        }
                    });
                }
            };

            @Override
            protected void onPreExecute() {
                Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(getActivity());
            }

            @Override
            protected Void doInBackground(Void... params) {
                generateBlendedImageAsync(callback);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Chooses the compose path. With no selection, no viewer, a failed activity check or no
     * current image (id -1), it only completes. High-quality images take the large path, which
     * saves a full-size state first and then runs the normal path.
     */
    private void generateBlendedImageAsync(final OnFinishCallback callback) {
        final FrameViewer frameViewer = this.frameViewer;
        if (selectedIndex < 0 || frameViewer == null) {
            Log.d("FramePanel", "[generateBlendedImageDataAsync] [getEditBufferAsync] [onError] frameIdx < 0 or frameViewer is null");
            callback.onComplete();
            return;
        }
        final long imageId = StatusManager.getInstance().getCurrentImageId();
        if (! LifecycleGuards.activityCondition(getActivity()).check() || imageId == -1) {
            callback.onComplete();
            return;
        }
        ImageLoader.EngineRoiInfo roiInfo = frameViewer.getCurEngineROIInfo();
        ImageViewer.ImageInfo imageInfo = frameViewer.getCurImageInfo();
        List<VenusHelper.FaceRegion> beautyTaskList = frameViewer.getBeautifierTasks();
        if (StatusManager.getInstance().isHighQuality(imageId)) {
            generateLargeBlendedImage(imageId, roiInfo, imageInfo, beautyTaskList, getSelectedFrameInfo(), frameViewer.getExportCollageTextViews(), callback);
        } else {
            generateBlendedImage(imageId, roiInfo, imageInfo, beautyTaskList, getSelectedFrameInfo(), frameViewer.getExportCollageTextViews(), callback);
        }
    }

    /**
     * Composes the frame at full size from the session and stores it as a wrapped edit state for
     * the image. It then continues with generateBlendedImage for the normal result. On error or
     * cancel it completes and clears the large-photo-failed preference.
     */
    private void generateLargeBlendedImage(final long imageId,
                                        final ImageLoader.EngineRoiInfo roiInfo,
                                        final ImageViewer.ImageInfo imageInfo,
                                        final List<VenusHelper.FaceRegion> beautyTaskList,
                                        final FrameCtrl.FrameInfo frameInfo,
                                        final List<CollageTextView> textInfoList,
                                        final OnFinishCallback callback) {
        FrameComposer.getInstance().generateBlendedImageDataFromSession(imageId, imageInfo, roiInfo, frameInfo, textInfoList,
                new FrameComposer.Callback() {
                    @Override
                    public void onSuccess(Bitmap largeBitmap) {
                        ImageBufferWrapper largeImageBufferWrapper = new ImageBufferWrapper();
                        largeImageBufferWrapper.initFromBitmap(largeBitmap);

                        final ImageState.EditStatusBuilder builder = ImageState.builder();
                        builder.setImageId(imageId);
                        builder.setWidth(largeImageBufferWrapper.getWidth());
                        builder.setHeight(largeImageBufferWrapper.getHeight());
                        builder.setOrientation(UIImageOrientation.ImageRotate0);
                        builder.setFaces(beautyTaskList);
                        builder.setFaceIndex(imageInfo.faceIndex);
                        builder.setPanel(StatusManager.Panel.PANEL_FRAME);

                        ((WrappedSessionManager) StatusManager.getInstance().getEditState(imageId)).saveStateWrapped(builder.build(), largeImageBufferWrapper);
                        // The buffer is released right after saveStateWrapped returns;
                        // generateBlendedImage then composes and loads its own bitmap.
                        largeImageBufferWrapper.release();
                        generateBlendedImage(imageId, roiInfo, imageInfo, beautyTaskList, frameInfo, textInfoList, callback);
                    }

                    @Override
                    public void onError(String reason) {
                        callback.onComplete();
                        Globals.getInstance().getDialogUtils().showOkMessage(FramePanel.this.getActivity(), reason, null);
                        Log.d("FramePanel", "[generateLargePhotoBlendedImageData] [onError] result = " + reason);
                        PreferenceHelper.clearApplyLargePhotoFailed();
                    }

                    @Override
                    public void onCancel() {
                        callback.onComplete();
                        PreferenceHelper.clearApplyLargePhotoFailed();
                    }
                });
    }

    /**
     * Composes the frame onto the image and builds an ImageState with the result's size, no
     * rotation and PANEL_FRAME, then loads it through StatusManager. Every loadState outcome
     * releases the buffer, recycles the bitmap and calls onComplete.
     */
    private void generateBlendedImage(final long imageId,
                                          final ImageLoader.EngineRoiInfo roiInfo,
                                          final ImageViewer.ImageInfo imageInfo,
                                          final List<VenusHelper.FaceRegion> beautyTaskList,
                                          final FrameCtrl.FrameInfo frameInfo,
                                          final List<CollageTextView> textInfoList,
                                          final OnFinishCallback callback) {
        FrameComposer.getInstance().generateBlendedImageDataAsync(imageId, imageInfo, roiInfo, frameInfo, textInfoList,
                new FrameComposer.Callback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        final ImageBufferWrapper imageBuffer = new ImageBufferWrapper();
                        imageBuffer.initFromBitmap(bitmap);

                        final ImageState currentImageState = StatusManager.getInstance().getImageState(imageId);
                        // Starting from the current state keeps its other fields; only the fields
                        // set below are overwritten.
                        final ImageState.EditStatusBuilder builder = currentImageState != null ? ImageState.builderFrom(currentImageState) : ImageState.builder();

                        builder.setImageId(imageId);
                        builder.setWidth(imageBuffer.getWidth());
                        builder.setHeight(imageBuffer.getHeight());
                        builder.setOrientation(UIImageOrientation.ImageRotate0);
                        builder.setFaces(beautyTaskList);
                        builder.setFaceIndex(imageInfo.faceIndex);
                        builder.setPanel(StatusManager.Panel.PANEL_FRAME);

                        StatusManager.loadState(builder.build(), imageBuffer, new TaskHandle() {
                            @Override public void fail() {
                                imageBuffer.release();
                                bitmap.recycle();
                                callback.onComplete();
                            }
                            @Override public void cancel() {
                                imageBuffer.release();
                                bitmap.recycle();
                                callback.onComplete();
                            }
                            @Override
                            public void complete() {
                                imageBuffer.release();
                                bitmap.recycle();
                                Globals.getInstance().getCacheHelper().refresh();
                                callback.onComplete();
                                StatusManager.getInstance().updateUndoRedoState();
                                frameViewer.clearTextViews();
                                Log.d("FramePanel", "export is complete.");
                            }
                        });
                    }

                    @Override
                    public void onError(String reason) {
                        callback.onComplete();
                        Globals.getInstance().getDialogUtils().showOkMessage(FramePanel.this.getActivity(), reason, null);
                        Log.d("FramePanel", "[generateBlendedImageDataAsync] [onError] result = " + reason);
                    }

                    @Override
                    public void onCancel() {
                        callback.onComplete();
                    }
                });
    }

    /**
     * Creates the handler and the status listener, so it must come before setupGridListeners and
     * anything that posts a selection notice. The apply button stays disabled until a frame is
     * chosen.
     */
    private void initPanel() {
        this.setupControls(
            SliderMode.SLIDER_NONE,
            ButtonMode.BTN_HIDE,
            ButtonMode.BTN_HIDE);
        this.setupTopToolBar(this, R.string.common_Frame);
        this.handler = new Handler();
        this.statusListener = new StatusLockListener();
        this.setButtonEnabled(ButtonType.APPLY, false);
    }

    private void selectFrameAt(final int position) {
        setSelectedIndex(position);
    }

    /**
     * Scans from 1 because position 0 is the store entry, and returns the grid position whose
     * frame has the given id, or -1. With ids [store, a, b] and b matching, it returns 2.
     */
    public int findFramePosition(final long id) {
        final FrameCtrl ctrl = FrameCtrl.getInstance();
        final List<Integer> ids = ctrl.getFrameIds();
        for (int i = 1; i < ids.size(); ++i) {
            final Integer frameId = ids.get(i);
            final FrameCtrl.FrameInfo info = ctrl.getFrameInfo(frameId);
            if (info.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void setupGridListeners() {
        gridView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                    final View clicked,
                    final int position,
                    final long id) {

                    // In delete mode a click only leaves the mode and selects nothing.
                    if (selectionMode) {
                        setSelectionMode(false);
                        return;
                    }
                    // Check if it is the first item, the option to access shop.
                    if (position == 0) {
                        Intent intent = new Intent(Globals.getInstance().getApplicationContext(), ExtraDownloadCategoryActivity.class);
                        intent.putExtra("type", "frames");
                        startActivity(intent);
                        return;
                    }
                    final FrameCtrl ctrl = FrameCtrl.getInstance();
                    final Integer frameId = ctrl.getFrameIds().get(position);
                    final FrameCtrl.FrameInfo frameInfo = ctrl.getFrameInfo(frameId);
                    // Check if the frame need to update application
                    if (!ctrl.isValidScale(frameInfo.getScale())) {
                        showNeedUpdateMessage();
                        return;
                    }
                    // Check if the frame need to download
                    if (ctrl.isAssetFrame(position) &&
                        !ctrl.isBorderFrame(position) &&
                        !new File(frameInfo.getBorderPath()).isFile()) {
                        // For an asset frame with no border file on disk, advanceState moves the
                        // cell's download state. The new state decides whether the download starts
                        // or is cancelled.
                        FrameItemView itemView = (FrameItemView)clicked;
                        itemView.advanceState();
                        if (itemView.isInProgress()) {
                            downloadFrameImage(parent, itemView, position, id);
                        }
                        else {
                            cancelFrameDownload(frameId);
                        }
                        return;
                    }
                    // Otherwise select this frame
                    selectFrameAt(position);
                    // Every attached cell is unchecked before the clicked one is marked, so only
                    // one image shows as checked.
                    for (int i = 0; i < gridView.getChildCount(); ++i) {
                        ((FrameItemView) gridView.getChildAt(i)).setImageChecked(false);
                    }
                    gridView.setItemChecked(position, true);
                    ((FrameItemView)clicked).setImageChecked(true);
                    setButtonEnabled(ButtonType.APPLY, true);
                    // Deferred to the cell's queue. If the frame's selected flag is set, it hides
                    // the new icon, clears the flag and calls setFrameFavorited with false for its
                    // id.
                    clicked.post(new Runnable() {
                        @Override
                        public void run() {
                            if (frameInfo.isSelected()) {
                                ((FrameItemView)clicked).setNewIconVisible(false);
                                frameInfo.setSelected(false);
                                ctrl.setFrameFavorited(frameInfo.getId(), false);
                            }
                        }
                    });

                }
            });
        // Long-pressing a downloaded frame outside delete mode turns the mode on and removes grid
        // choice; only that case consumes the press.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int item = frameAdapter.getItem(position);
                if (!selectionMode && FrameCtrl.getInstance().isDownloadedFrame(item)) {
                    setSelectionMode(true);
                    // No choice while in selection mode
                    gridView.setChoiceMode(HorizontalGridView.CHOICE_MODE_NONE);
                    frameAdapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
        // Sets the adapter and registers statusListener, which initPanel must already have
        // created.
        drawItemList();
        StatusManager.getInstance().addFlagListener(statusListener);
    }

    private void showNeedUpdateMessage() {
        Globals.getInstance().getDialogUtils().showConfirmListener(getActivity(), getString(R.string.frame_need_to_update_app));
    }

    /**
     * Keeps selectionMode, the mask and the touch-mask dialog in step. Enabling shows the
     * delete-mode mask wired to selectionCallback.
     */
    private void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        setMaskVisible(enabled);
        if (enabled) {
            DialogUtils2.showDeleteModeTouchMask(
                getActivity().getFragmentManager(),
                rootView,
                selectionCallback);
        } else {
            DialogUtils2.dismissTouchMask();
        }
    }

    /**
     * Maps each attached child to its grid position by adding the first visible position. With
     * first visible 4 and index 6, child 2 is checked and the rest are unchecked.
     */
    private void updateCheckedItem(final int index) {
        int firstVisiblePos = gridView.getFirstVisiblePosition();
        final int itemCount = gridView.getChildCount();
        for (int i = 0; i < itemCount; ++i) {
            final FrameItemView itemView =
                (FrameItemView)gridView.getChildAt(i);
            if (firstVisiblePos + i == index) {
                itemView.setImageChecked(true);
            } else {
                itemView.setImageChecked(false);
            }
        }
    }

    private void removeGridListeners() {
        gridView.setOnItemClickListener(null);
        StatusManager.getInstance().removeFlagListener(statusListener);
    }

    /**
     * Clears the adapter cache and listeners, drops statusListener and disables apply. It also
     * records a download stamp for the frames category in the archive store.
     */
    private void cleanupPanel() {
        frameAdapter.clearCache();
        listeners.clear();
        statusListener = null;
        setButtonEnabled(ButtonType.APPLY, false);
        clearListeners();
        ArchiveDatabaseManager.getArchiveFileStore().recordDownloadStamp(new TemplateFilter(OrderType.Download, CategoryType.FRAMES));
    }

    private void setGridEnabled(boolean enabled) {
        gridView.setEnabled(enabled);
    }

    /**
     * Drops the frame at position from FrameCtrl and from the adapter cache. Unlike the thumbnail
     * handler, it neither redraws the grid nor adjusts selectedIndex.
     */
    public void setFrameChecked(int position) {
        FrameCtrl.getInstance().removeFrame(position);
        frameAdapter.evictItem(position);
    }

    /**
     * Adds a listener once; adding it again is ignored.
     */
    public void addFrameListener(OnFrameChangedListener listener) {
        synchronized(this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Resolves the frame at index (none for -1) and returns early when both the index and the
     * frame id match the stored pair. Otherwise it stores the new pair and posts a notice to every
     * listener through the handler.
     */
    public void setSelectedIndex(int index) {
        // Retrieve the selected frame info
        FrameCtrl.FrameInfo frameInfo = null;
        if (index != -1) {
            Integer frameId = FrameCtrl.getInstance().getFrameIds().get(index);
            frameInfo = FrameCtrl.getInstance().getFrameInfo(frameId);
        }
        // Check if the two frames are equal
        Long newFrameId = frameInfo != null ? frameInfo.getId() : null;
        if (selectedIndex == index &&
            selectedFrameId != null &&
                newFrameId != null &&
                        selectedFrameId.equals(newFrameId)) {
            return;
        }
        // Update to the new frameId
        selectedFrameId = newFrameId != null ? Long.valueOf(newFrameId) : null;
        selectedIndex = index;
        // Notify all the listeners
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A copy of the list is iterated so that listeners added during onChanged do not
                // disturb the loop.
                OnFrameChangedListener[] ls =
                    listeners.toArray(new OnFrameChangedListener[0]);
                for (OnFrameChangedListener l : ls) {
                    l.onChanged();
                }
            }
        });
    }

    public void setPanelVisibility(final int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * Posted on the grid so it runs on the UI thread. It selects, scrolls to and checks index, and
     * enables apply. It also clears the frame's selected flag, redrawing only when that flag was
     * set.
     */
    public void scrollToFrame(final int index) {
        gridView.post(new Runnable() {
            @Override
            public void run() {
                clearGridCheckedState();
                selectFrameAt(index);
                gridView.setSelection(index);
                gridView.setItemChecked(index, true);
                setButtonEnabled(ButtonType.APPLY, true);
                final FrameCtrl ctrl = FrameCtrl.getInstance();
                final FrameCtrl.FrameInfo frameInfo =
                    ctrl.getFrameInfo(
                        ctrl.getFrameIds().get(index));
                if (frameInfo != null && frameInfo.isSelected()) {
                    frameInfo.setSelected(false);
                    ctrl.setFrameFavorited(frameInfo.getId(), false);
                    frameAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reloads the downloaded frames. When the count changes, it redraws and shifts selectedIndex
     * by the difference: going from 10 to 12 frames moves selection 5 to 7. This treats added or
     * removed frames as lying before the selection.
     */
    private void refreshFrameList() {
        final int oldSize =
            FrameCtrl.getInstance() == null ? 0 : FrameCtrl.getInstance().getFrameIds().size();
        FrameCtrl.getInstance().loadDownloadedFrames();
        final int newSize = FrameCtrl.getInstance().getFrameIds().size();
        if (oldSize != newSize) {
            frameAdapter.notifyDataSetChanged();
            if (selectedIndex != -1) {
                selectedIndex += newSize - oldSize;
            }
            gridView.setItemChecked(selectedIndex, true);
        }
    }

    /**
     * Marks the end of one apply attempt. Each exit path shown here calls it once, which hides the
     * waiting cursor.
     */
    public interface OnFinishCallback {
        void onComplete();
    }
}
