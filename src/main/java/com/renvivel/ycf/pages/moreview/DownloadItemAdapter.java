/*
 * Feeds a grid of downloadable templates. The adapter's own list holds only template ids, which
 * are fetched from the server in pages of 30, and each id's metadata is fetched lazily when its
 * cell is shown. getView tags each cell with its tid, resets it and calls loadMetadata. The
 * callback posts a BindItemRunnable that sets the layout, thumbnail and download button, and each
 * of these steps checks the tag again because cells are recycled. metadataMap caches stickers by
 * tid and is shared by binding and downloading. A click on a cell cancels a running download,
 * opens a downloaded template in the matching screen, or starts a download.
 */
package com.renvivel.ycf.pages.moreview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NetworkBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.CollageViewActivity;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.ExtraDownloadActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.more.unzipped.IndexedMetadata;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.RequestListTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplatesResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplatesResponseV2;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TidItemsTask;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache.ImageCacheParams;
import com.renvivel.ycf.pages.moreview.DownloadGridItem.DownloadState;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.adapter.ActionCallback;
import com.renvivel.ycf.widgetpool.dialogs.RateUsDialog;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are template ids (Long). The sticker for each id lives in metadataMap, not in the
 * adapter's list.
 */
public final class DownloadItemAdapter extends ArrayAdapter<Long> implements ActionCallback {
    private static final String TAG = "DownloadItemAdapter";

    private Toast toast;
    /**
     * Filter sent with every list request. Its category type also picks the cell layout and the
     * badge type, and ThumbnailApplyRunnable reads it.
     */
    final TemplateFilter categoryInfo;
    private final NetworkBaseActivity activity;
    private final ArchiveFileStore downloadDatabase;
    private final NetworkManager networkManager;
    /**
     * Chosen once in the constructor from the filter's category: the collage layout, the effects
     * preset layout, or the full frame layout for every other category.
     */
    private final int layoutRes;
    /**
     * Category passed in by the caller, separate from the filter's own type. It decides where a
     * click on a downloaded template goes and whether effect names are shown on cells.
     */
    private final CategoryType categoryType;
    /**
     * Image loader that ThumbnailApplyRunnable uses to draw thumbnails. The constructor gives it a
     * memory-only cache.
     */
    final ActivityImageLoader photoZoomer;
    /**
     * Derived from the filter's category. updateLockState compares tids with the highest tid seen
     * for this type, and onAction clears the badge and sets this to null.
     */
    private NewBadgeState.BadgeViewType badgeViewType;

    /**
     * Set to false once a page comes back empty, after which getView stops requesting more pages.
     */
    private boolean hasMore = true;

    /**
     * True while a list request is in flight, so that reaching the last cell again does not queue
     * a second request. Each request callback resets it on the main thread.
     */
    private boolean isRequesting = false;

    /**
     * Sticker cache keyed by tid and filled by loadMetadata. A click starts a download only when
     * its tid is present here, because the download needs the cached sticker.
     */
    private Map<Long, FunSticker> metadataMap;

    /**
     * Waiting indicator attached in initLoader and closed by releaseLoader when a list request
     * finishes, is cancelled or fails.
     */
    private final LoadingIndicator.SessionState2 loader = new LoadingIndicator.SessionState2();

    /**
     * One listener is shared by every cell. The state stored in the clicked cell's tag decides
     * whether the click cancels, opens or downloads.
     */
    private final DownloadGridItem.OnDownloadClickListener clickListener = new DownloadGridItem.OnDownloadClickListener() {
        private final TemplateDao templateDao = ArchiveDatabaseManager.getArchiveTaskStore();

        // Writes the flag only when the stored sticker exists and its current flag differs, so
        // repeated opens cause no extra database write.
        private void updateNewFlag(long tid, boolean isNew) {
            FunSticker sticker = templateDao.getById(tid);
            if (sticker == null) {
                return;
            }
            if (sticker.isNew() != isNew) {
                templateDao.setNewFlag(sticker, isNew);
            }
        }

        @Override
        public void onDownloadClick(View view) {
            DownloadGridItemTag tag = (DownloadGridItemTag) view.getTag();
            final Long tid = tag.getTid();

            Log.i(TAG, "onItemClick, tid:" + tid);

            final DownloadGridItem dgi = (DownloadGridItem) view;

            // A click during a download cancels it and puts both the tag and the button back to
            // CanDownload.
            if (tag.getState() == DownloadState.Downloading) {
                // cancel downloading
                if (tid != null) {
                    networkManager.cancelDownloadTemplate(tid);
                    tag.setState(DownloadState.CanDownload);
                    dgi.setDownloadBtnState(DownloadState.CanDownload);
                }
            } else if (tag.getState() == DownloadGridItem.DownloadState.Downloaded) {
                // If the store has no downloaded record for this tid, the click does nothing.
                final DownloadedTemplate downloadedTemplate = downloadDatabase
                        .findTemplate(tid);
                if (downloadedTemplate == null) {
                    return;
                }
                // CLEAR_TOP brings an existing instance of the target activity forward in the task
                // instead of stacking a new one on top of it.
                Intent intent = new Intent().setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("BaseActivity_CALLER", ViewName.extraDownloadPage);
                if (categoryType == CategoryType.COLLAGES) {
                    updateNewFlag(tid, false);
                    intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new CollageViewActivity.CollageDownloadedExtra(
                            tid, downloadedTemplate.getCollageType()));
                    // The collage opens directly only when the number of currently selected images
                    // equals the metadata index. For example, index 3 with 3 selected images goes
                    // straight to the collage, while 2 selected images send the user to the
                    // picker, with the index passed twice.
                    IndexedMetadata metadata = (IndexedMetadata) downloadedTemplate.getUnzippedMetadata();
                    List<Long> SC_ids = StatusManager.getInstance().getImageIds();
                    if (SC_ids != null && metadata.getIndex() == SC_ids.size()) {
                        intent.setClass(activity, CollageViewActivity.class);
                    } else {
                        LibraryPickerActivity.State state = new LibraryPickerActivity.State(metadata.getIndex(),
                                metadata.getIndex(), ViewName.collageView);
                        intent.setClass(activity, LibraryPickerActivity.class);
                        intent.putExtra("LibraryPickerActivity_STATE", state);
                    }
                } else if (categoryType == CategoryType.IMAGECHEFS) {
                    updateNewFlag(tid, false);
                    // A current image id above -1 means an image is already loaded, so the scene
                    // opens directly. Otherwise the picker runs first and then leads to the scene
                    // view.
                    boolean hasImages = StatusManager.getInstance().getCurrentImageId() > -1;
                    intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new EditViewActivity.EditDownloadedExtra(
                            tid, downloadedTemplate.getCategoryType()));

                    if (hasImages) {
                        intent.setClass(activity, SceneActivity.class);
                    } else {
                        LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.sceneView);
                        intent.setClass(activity, LibraryPickerActivity.class);
                        intent.putExtra("LibraryPickerActivity_STATE", state);
                    }
                } else {
                    updateNewFlag(tid, false);
                    boolean hasImages = StatusManager.getInstance().getCurrentImageId() > -1;
                    intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new EditViewActivity.EditDownloadedExtra(
                            tid, downloadedTemplate.getCategoryType()));

                    if (hasImages) {
                        intent.setClass(activity, EditViewActivity.class);
                    } else {
                        LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.editView);
                        intent.setClass(activity, LibraryPickerActivity.class);
                        intent.putExtra("LibraryPickerActivity_STATE", state);
                    }
                }
                // Every flow except collages clears the selected image ids. Collages keep them
                // because the branch above used their count.
                if (categoryType != CategoryType.COLLAGES) {
                    StatusManager.getInstance().setImageIds(null, null);
                }

                // Every branch above calls setClass, so getComponent is non-null here. Picker
                // launches reset the selection and current image and keep this activity open,
                // while editor launches finish it.
                if (intent.getComponent().getClassName().equals(LibraryPickerActivity.class.getName())) {
                    StatusManager.getInstance().setSelectedId(-1L);
                    StatusManager.getInstance().setCurrentImageId(-1L, null);
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(intent);
                    activity.finish();
                }

            } else if (tid != null && metadataMap.get(tid) != null) {
                // Any other state starts a download, but only when the tid's sticker is cached,
                // since downloadTemplate passes that sticker to the network manager.
                tag.setState(DownloadGridItem.DownloadState.Downloading);
                dgi.setDownloadBtnState(DownloadGridItem.DownloadState.Downloading);
                downloadTemplate(dgi, tid);
                // Each download start counts toward the rate-us prompt.
                showRateUsPrompt();
            }
        }
    };

    public DownloadItemAdapter(NetworkBaseActivity activity, CategoryType type, TemplateFilter categoryInfo) {
        // A resource id of 0 is passed to the superclass because getView builds its own cells.
        super(activity, 0);
        this.activity = activity;
        this.categoryInfo = categoryInfo;
        if (categoryInfo.getCategoryType() == CategoryType.COLLAGES) {
            layoutRes = R.layout.download_collage_grid_item;
        } else if (categoryInfo.getCategoryType() == CategoryType.EFFECTS) {
            layoutRes = R.layout.download_preset_grid_item;
        } else {
            layoutRes = R.layout.download_frame_full_grid_item;
        }
        badgeViewType = MoreViewUtils.toBadgeViewType(this.categoryInfo.getCategoryType());
        downloadDatabase = ArchiveDatabaseManager.getArchiveFileStore();
        networkManager = NetworkManager.getInstance();
        categoryType = type;
        // Without a network manager, no list is requested and no waiting cursor is shown. When it
        // exists, getCount is 0 here, so the first page starts at offset 0.
        if (networkManager != null) {
            requestList();
            initLoader();
        }

        metadataMap = new HashMap<Long, FunSticker>();

        photoZoomer = ActivityImageLoader.getInstance(activity);
        // Thumbnails are cached in memory only, with a memory ratio of 0.15 and no disk cache.
        final ImageCacheParams cacheParams = new ImageCacheParams(activity, null);
        cacheParams.useDiskCache = false;
        cacheParams.setMemoryCacheRatio(0.15f);
        photoZoomer.addImageCache(activity.getFragmentManager(), cacheParams);
        initState();
    }

    /**
     * Shows the new icon when the tid is above the highest tid already seen for this badge type.
     * For example, with a seen maximum of 120, tid 121 shows the icon and tid 120 does not.
     */
    void updateLockState(Long tid, DownloadGridItem item) {
        long seenMaxTid = networkManager.getNewBadgeState().getSeenMaxTid(badgeViewType);
        item.setNewIconVisibility(tid > seenMaxTid);
    }

    /**
     * Progress is set to 0 before the request so the cell shows no stale value. An IOException is
     * logged, and the cell goes back to CanDownload.
     */
    private void downloadTemplate(DownloadGridItem item, final Long tid) {
        Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[downloadTemplate] tid: ", tid)));
        if (tid == null) {
            return;
        }
        item.setProgress(0);
        try {
            // The click handler calls this only after checking that the tid has an entry in
            // metadataMap.
            networkManager.downloadTemplate(tid, metadataMap.get(tid),
                    null);
        } catch (IOException e) {
            Log.e(TAG, "downloadTemplate", e);
            ((DownloadGridItemTag) item.getTag()).setState(DownloadState.CanDownload);
            item.setDownloadBtnState(DownloadState.CanDownload);
        }
    }

    /**
     * Answers at once from metadataMap when the tid is cached. Otherwise it queues a single-tid
     * request at the highest priority and calls back once for each non-null sticker returned,
     * caching each one under its own id. On cancel, error or a null response the callback never
     * fires, so the cell stays in its reset state.
     */
    private void loadMetadata(final Long tid, final CompleteCallback<FunSticker> callback) {
        Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[getMetadataAndSetViewer] tid: ", tid)));
        if (metadataMap.containsKey(tid)) {
            callback.onComplete(metadataMap.get(tid));
            return;
        } else {
            Collection<Long> tids = new ArrayList<Long>();
            tids.add(tid);
            TidItemsTask task = new TidItemsTask(tids, new TidItemsTask.Callback() {
                @Override
                public void onCancel(Void v) {
                    Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[getMetadataAndSetViewer] cancel", " tid: ", tid)));
                }

                @Override
                public void onResult(TemplatesResponse templatesResponse) {
                    Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[getMetadataAndSetViewer] complete", " tid: ", tid)));
                    if (templatesResponse == null) {
                        return;
                    }
                    Collection<FunSticker> metadata = templatesResponse.getTemplates();
                    if (metadata != null) {
                        for (FunSticker sticker : metadata) {
                            if (sticker == null) {
                                continue;
                            }
                            // The returned sticker's own id is used as the key, and this local
                            // shadows the requested tid.
                            long tid = sticker.getId();
                            metadataMap.put(tid, sticker);
                            callback.onComplete(sticker);
                        }
                    }
                }

                @Override
                public void onError(TaskFailure e) {
                    if (e != null) {
                        Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[getMetadataAndSetViewer] error: ", e.toString(), " tid: ", tid)));
                    }
                }
            });
            networkManager.enqueueTaskWithPriority(task, NetworkManager.TaskPriority.HIGHEST_TASK_PRIORITY);
        }
    }

    private void releaseLoader() {
        loader.close();
    }

    /**
     * The offset is the current item count, so pages append. For example, after two pages of 30
     * the next request starts at 60. All result handling runs on the main thread, and the activity
     * is held weakly so that a finished activity is not touched.
     */
    private void requestList() {
        Log.i(TAG, "[requestListV2]");
        isRequesting = true;
        final TemplateFilter filter = categoryInfo;
        final int offset = getCount();
        final WeakReference<NetworkBaseActivity> activityRef = new WeakReference<NetworkBaseActivity>(activity);
        final RequestListTask task = new RequestListTask(networkManager, filter, offset,
                30, new RequestListTask.Callback() {
            @Override
            public void onCancel(Void v) {
                Log.i(TAG, "[requestList] cancel");
                Globals.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        isRequesting = false;
                        NetworkBaseActivity currentActivity = activityRef
                                .get();

                        if (!LifecycleGuards.activityCondition(currentActivity).check()) {
                            return;
                        }

                        releaseLoader();
                        currentActivity.showErrorDialog("");
                    }
                });
            }

            @Override
            public void onResult(final TemplatesResponseV2 response) {
                // The activity is checked here before posting, whereas the cancel and error
                // callbacks check it inside the posted runnable.
                final Activity activity = activityRef.get();

                if (!LifecycleGuards.activityCondition(activity).check()) {
                    return;
                }


                Globals.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        isRequesting = false;
                        if (response != null) {
                            Collection<FunSticker> metadatas = response.getTemplates();
                            Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[requestList] complete: ", response.toString(),
                                    " length: ", metadatas.size())));

                            // NO MORE DATA
                            if (metadatas.isEmpty()) {
                                // An empty page ends paging. If nothing has been loaded at all,
                                // the activity shows its empty state.
                                hasMore = false;
                                if (getCount() == 0) {
                                    if (activity instanceof ExtraDownloadActivity) {
                                        ((ExtraDownloadActivity) activity).showNoContent();
                                    }
                                }
                            } else {
                                // Only ids enter the adapter. Each cell fetches its sticker later
                                // through loadMetadata.
                                Collection<Long> tids = new ArrayList<Long>(metadatas.size());
                                for (FunSticker element : metadatas) {
                                    tids.add(element.getId());
                                }
                                addAll(tids);
                                // A non-empty page clears the stored preference flag for this
                                // category.
                                PreferenceHelper.setCategoryTypeFlag(filter.getCategoryType(), false);
                            }
                        }
                        // The loader closes whether or not the response was null.
                        releaseLoader();
                    }
                });
            }

            @Override
            public void onError(TaskFailure e) {
                if (e != null) {
                    Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[requestList] error ", e.toString())));
                }
                Globals.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        isRequesting = false;
                        NetworkBaseActivity currentActivity = activityRef
                                .get();

                        if (!LifecycleGuards.activityCondition(currentActivity).check()) {
                            return;
                        }

                        releaseLoader();
                        // With no connection, the network dialog is shown. Otherwise the message
                        // comes from the failure's exception, or is empty when the failure is
                        // null.
                        if (!NetworkManager
                                .isNetworkConnected()) {
                            // if no network, alert network error
                            currentActivity.showNoNetworkDialog();
                        } else {
                            // others error
                            currentActivity.showErrorDialog(e == null ? "" :
                                    NetworkManager
                                            .getNetworkErrorMessage(
                                                    e.getException()));
                        }
                    }
                });
            }
        });
        networkManager.enqueueTask(task);
    }

    /**
     * Clears the name, thumbnail and progress, and sets the button and tag to Init.
     * updateDownloadButton only computes a state for cells that are in Init.
     */
    private static void resetItem(DownloadGridItem item) {
        item.setThumbnailName("");
        item.resetThumbnail();
        item.setDownloadBtnState(DownloadState.Init);
        item.setProgressVisibility(false);
        DownloadGridItemTag tag = (DownloadGridItemTag) item.getTag();
        tag.setState(DownloadState.Init);
    }

    /**
     * Runs on the main thread from BindItemRunnable. Collage cells are turned to match their
     * layout and effect cells show the template name, and then the thumbnail and button are set.
     */
    void bindItem(FunSticker template, DownloadGridItem item) {

        if (template.getType() == CategoryType.COLLAGES) {
            if (template.getCollageLayout() == CollageLayoutType.LANDSCAPE) {
                item.switchToLandscape();
            } else {
                item.switchToPortrait();
            }
        }

        if (categoryType == CategoryType.EFFECTS) {
            item.setThumbnailName(template.getName());
        }

        loadThumbnail(template, item);
        updateDownloadButton(template, item);
    }

    /**
     * Fetches the thumbnail into the network cache. ThumbnailLoadListener applies it later, and
     * only if the cell still shows this tid.
     */
    private void loadThumbnail(FunSticker sticker, DownloadGridItem gridItem) {
        final long tid = sticker.getId();
        Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[setThumbnail] tid: ", tid)));
        WeakReference activityRef = new WeakReference<NetworkBaseActivity>(activity);
        networkManager.downloadToCache(new DownloadItemHelper.TemplateThumbnailRequest(sticker), new ThumbnailLoadListener(this, tid, activityRef, gridItem));
    }

    /**
     * Counts every download start, and shows the dialog when the mode reports it is due and the
     * activity is eligible.
     */
    private void showRateUsPrompt() {
        RateUsDialog.Mode.PHOTO_FUN_TEMPLATES.incrementCount();
        if (RateUsDialog.Mode.PHOTO_FUN_TEMPLATES.shouldPrompt()) {
            RateUsDialog.Mode.PHOTO_FUN_TEMPLATES.showIfEligible(activity);
        }
    }

    private void initLoader() {
        loader.attach(activity.showWaitingCursor());
    }

    /**
     * Fills only a cell that still shows this tid and is still in Init, so a state already set by
     * a click is not overwritten. Waiting and Running both map to Downloading, with Running also
     * carrying a percent. Any other state becomes Downloaded if the store has the template, or
     * CanDownload if it does not.
     */
    private void updateDownloadButton(FunSticker sticker, DownloadGridItem item) {
        final long tid = sticker.getId();

        if (item == null) {
            return;
        }

        DownloadGridItemTag tag = (DownloadGridItemTag) item.getTag();
        if (tag.getTid() != tid) {
            return;
        }

        DownloadState ds;
        if (tag.getState() != DownloadState.Init) {
            return;
        }

        int progress = 0;
        DownloadingState downloadingState = networkManager.getDownloadingState(tid);
        if (downloadingState.getState() == DownloadingState.State.Waiting) {
            ds = DownloadState.Downloading;
        } else if (downloadingState.getState() == DownloadingState.State.Running) {
            ds = DownloadState.Downloading;
            progress = MoreViewUtils.toPercent(downloadingState.getProgress());
        } else {
            ds = downloadDatabase.hasTemplate(tid) ? DownloadState.Downloaded
                    : DownloadState.CanDownload;
        }

        // The UI update is skipped when the activity fails the lifecycle check.
        if (!LifecycleGuards.activityCondition(activity).check()) {
            return;
        }

        final int finalProgress = progress;
        final DownloadState finalDs = ds;
        Globals.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The tag is checked again because the cell may be recycled before this runnable
                // runs.
                if (((DownloadGridItemTag) item.getTag()).getTid() != tid) {
                    return;
                }

                item.setDownloadBtnState(finalDs);
                if (finalDs == DownloadState.Downloading) {
                    item.setProgress(finalProgress);
                }
                DownloadGridItemTag tag = (DownloadGridItemTag) item.getTag();
                tag.setState(finalDs);
                Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[updateDownloadButtonStatus]", " tid: ", tid, " state: ", finalDs, " progress: " + finalProgress)));
            }
        });
    }

    /**
     * Tear-down that clears the cache, badge and toast. It must be the last use of the adapter,
     * because metadataMap is null afterwards and both loadMetadata and the download click read it.
     */
    @Override
    public void onAction() {
        clearState();
        if (metadataMap != null) {
            metadataMap.clear();
            metadataMap = null;
        }
        if (badgeViewType != null) {
            MoreViewUtils.clearBadge(badgeViewType);
            badgeViewType = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * New cells get the shared click listener and an empty tag, while reused cells keep their tag.
     * Reaching the last position while more pages exist and no request is running fetches the next
     * page.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadGridItem item;
        if (convertView != null) {
            item = (DownloadGridItem) convertView;
        } else {
            item = new DownloadGridItem(activity, layoutRes, categoryInfo);
            item.setOnDownloadClickListener(clickListener);
            item.setTag(new DownloadGridItemTag());
        }

        // rebind only when the view was showing another item
        Long grid_tid = ((DownloadGridItemTag) item.getTag()).getTid();
        Long pos_tid = getItem(position);
        if (grid_tid != pos_tid) {
            ((DownloadGridItemTag) item.getTag()).setTid(pos_tid);
            // The reset comes before loading so that the previous item's thumbnail and state do
            // not show, and so that updateDownloadButton later sees Init.
            resetItem(item);
            loadMetadata(pos_tid, new ItemUpdateCallback(this, parent, item));
        }

        // For example, with 30 items loaded, showing position 29 queues the next page at offset
        // 30.
        if (hasMore && !isRequesting && position == getCount() - 1) {
            requestList();
        }

        return item;
    }

    private void initState() {
        // No-op
    }

    private void clearState() {
        // No-op
    }

    /**
     * Receives the sticker for a tid, either at once from the cache or later from a network task.
     */
    interface CompleteCallback<T> {
        void onComplete(T t);
    }
}
