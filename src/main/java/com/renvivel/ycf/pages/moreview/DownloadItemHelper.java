/*
 * Runs the download grid of a "more" page: it builds the category list, binds each grid cell to a
 * template's thumbnail and download state, and reacts to taps on cells. loadLibraryItems first
 * calls refreshCategory, which asks the server for status and refetches the category tree only
 * when the server's copy is newer, then reads categories and frames from CategoryManager and
 * completes a future. bindItem fetches the thumbnail through NetworkManager's cache and sets the
 * button from the live downloading state or from the local archive. A tap cancels a running
 * download, starts a new one, or opens an editor or the photo picker for a template that is
 * already downloaded. View updates made from network callbacks are posted to the UI thread, and
 * each one first checks that the cell's tag still holds the same template id, since the cell may
 * have been rebound to another template in the meantime.
 */
package com.renvivel.ycf.pages.moreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.activity.CollageViewActivity;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.unzipped.IndexedMetadata;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.kernelctrl.CategoryManager;
import com.renvivel.ycf.kernelctrl.CategoryManager.CategoryItem;
import com.renvivel.ycf.kernelctrl.CategoryManager.FrameEntry;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CategoryListResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetCategoryTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetCollageTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetFrameTreeTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetTemplatesTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.StatusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplateCategoryStatus;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplatesResponse;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.dialogs.RateUsDialog;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

@SuppressLint("UseSparseArrays")
final class DownloadItemHelper {
    /**
     * Also used as the log tag by ThumbnailCallback.
     */
    static final String TAG = "DownloadItemUtility";

    /**
     * Queried on each use rather than cached. The target activity, the category listing and the
     * tree task all follow whatever type it returns at that moment. Only badgeViewType is fixed
     * once, in the constructor.
     */
    interface CategoryTypeProvider {
        CategoryType getCategoryType();
    }

    /**
     * One row of the library list: a category and the frame entries CategoryManager lists under
     * it. loadLibraryItems fills info and templates.
     */
    static class LibraryItem {
        CategoryManager.CategoryItem info;
        List<CategoryManager.FrameEntry> templates;
        CollageCategory categoryRecord;
    }

    /**
     * Downloads the template's full image URI instead of its thumbnail URI. getFilePath is
     * inherited, so the cache path is still built from the thumbnail URI's file name.
     */
    static class ThumbnailUrlRequest extends TemplateThumbnailRequest {
        public ThumbnailUrlRequest(FunSticker template) {
            super(template);
        }

        @Override
        public URI getUri() {
            return template.getImageUri();
        }
    }

    /**
     * Describes one template thumbnail for NetworkManager.downloadToCache: where to fetch it,
     * where to store it, and whether a cached copy must be fetched again.
     */
    static class TemplateThumbnailRequest implements NetworkManager.CacheableRequest {
        protected FunSticker template;

        public TemplateThumbnailRequest(FunSticker template) {
            this.template = template;
        }

        @Override
        public URI getUri() {
            return template.getThumbnailUri();
        }

        @Override
        public boolean shouldRefresh() {
            // The pending flag is consumed here. The first call after it is set clears it and asks
            // for a refresh; later calls return false until something sets it again.
            if (template.isPending()) {
                template.setPending(false);
                return true;
            }
            return false;
        }

        @Override
        public String getFilePath() {
            // Only the last segment of the URI path is kept, as the cached file's name.
            final File origin = new File(template.getThumbnailUri().getPath());
            // Worked example: id 42, lastModified 1000 and thumbnail path /a/b/t.jpg give <primary
            // folder>/download/thumbnail/42_1000/t.jpg. Because lastModified is part of the
            // directory name, a changed template lands in a new cache path.
            return NetworkManager.getPrimaryDownloadFolder() +
                    Globals.fileSeparator + "download" + Globals.fileSeparator +
                    "thumbnail" + Globals.fileSeparator
                    + template.getId() + "_" + template.getLastModified() + Globals.fileSeparator + origin.getName();
        }
    }

    /**
     * Counterpart of TemplateThumbnailRequest for a category's cover image. The cache path is
     * keyed only by category id, so a fresh download is requested through shouldRefresh.
     */
    static class CategoryThumbnailRequest implements NetworkManager.CacheableRequest {
        private CollageCategory category;

        public CategoryThumbnailRequest(CollageCategory category) {
            this.category = category;
        }

        @Override
        public URI getUri() {
            return category.getCoverImgUri();
        }

        @Override
        public boolean shouldRefresh() {
            // The category's enabled flag is used as a one-shot refresh signal: true causes one
            // refresh and is then reset to false.
            if (category.isEnabled()) {
                category.setEnabled(false);
                return true;
            }
            return false;
        }

        @Override
        public String getFilePath() {
            final File origin = new File(category.getCoverImgUri().getPath());
            // Worked example: category 7 with cover path /x/cover.png gives <primary
            // folder>/download/category_thumbnail/7/cover.png.
            return NetworkManager.getPrimaryDownloadFolder() +
                    Globals.fileSeparator + "download" + Globals.fileSeparator +
                    "category_thumbnail" + Globals.fileSeparator
                    + category.getCategoryId() + Globals.fileSeparator + origin.getName();
        }
    }

    /**
     * Read by ThumbnailUpdater through the helper to load downloaded thumbnails into cells.
     */
    ActivityImageLoader imageLoader;
    /**
     * Must be an Activity. It is cast to Activity for intents, for UI-thread posting and for the
     * image loader.
     */
    Context context;
    /**
     * Chooses one of three actions from the state stored in the tapped cell's tag: Downloading
     * cancels the download, Downloaded opens the template, and any other state starts a download.
     */
    DownloadGridItem.OnDownloadClickListener itemClickListener = new DownloadGridItem.OnDownloadClickListener() {
        @Override
        public void onDownloadClick(final View view) {
            final DownloadGridItemTag tag = (DownloadGridItemTag) view.getTag();
            // Can be null. The cancel and download branches check it; the Downloaded branch passes
            // it straight to findTemplate.
            final Long tid = tag.getTid();
            Log.i(TAG, "onItemClick, tid:" + tid);

            final DownloadGridItem item = (DownloadGridItem) view;
            // The tag and button go back to CanDownload at once, without waiting for any cancel
            // callback from the network side.
            if (tag.getState() == DownloadGridItem.DownloadState.Downloading) {
                if (tid != null) {
                    networkManager.cancelDownloadTemplate(tid);
                    tag.setState(DownloadGridItem.DownloadState.CanDownload);
                    item.setDownloadBtnState(DownloadGridItem.DownloadState.CanDownload);
                }
            } else if (tag.getState() == DownloadGridItem.DownloadState.Downloaded) {
                // If the archive has no record for this id, the tap does nothing.
                final DownloadedTemplate downloadedTemplate = downloadedChecker.findTemplate(tid);
                if (downloadedTemplate == null) {
                    return;
                }

                final Activity activity = (Activity) context;
                final Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("BaseActivity_CALLER", ViewName.extraDownloadPage);
                final CategoryType type = categoryProvider.getCategoryType();
                if (type == CategoryType.COLLAGES) {
                    // Clears the template's new flag once it is opened. updateNewFlag
                    // writes only when the value changes.
                    updateNewFlag(tid, false);
                    // Collages: the editor opens directly only when StatusManager already holds
                    // exactly metadata.getIndex() image ids (for example, index 3 with 3 ids).
                    // Otherwise the picker opens, with that index passed as both State arguments.
                    intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new CollageViewActivity.CollageDownloadedExtra(tid, downloadedTemplate.getCollageType()));
                    final IndexedMetadata metadata = (IndexedMetadata) downloadedTemplate.getUnzippedMetadata();
                    final List<Long> collageDownloadedImages = StatusManager.getInstance().getImageIds();
                    intent.putExtra("BaseActivity_BACK_TARGET", ViewName.extraDownloadCategoryPage);
                    intent.putExtra("type", "collages");
                    // A null id list always sends the user through the picker.
                    if (collageDownloadedImages != null && metadata.getIndex() == collageDownloadedImages.size()) {
                        intent.setClass(activity, CollageViewActivity.class);
                    } else {
                        final LibraryPickerActivity.State state = new LibraryPickerActivity.State(metadata.getIndex(), metadata.getIndex(), ViewName.collageView);
                        intent.setClass(activity, LibraryPickerActivity.class);
                        intent.putExtra("LibraryPickerActivity_STATE", state);
                    }
                } else if (type == CategoryType.IMAGECHEFS) {
                    updateNewFlag(tid, false);
                    final long scenePhotoId = StatusManager.getInstance().getCurrentImageId();
                    intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new EditViewActivity.EditDownloadedExtra(tid, downloadedTemplate.getCategoryType()));
                    if (scenePhotoId > -1L) {
                        intent.setClass(activity, SceneActivity.class);
                    } else {
                        final LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.sceneView);
                        intent.setClass(activity, LibraryPickerActivity.class);
                        intent.putExtra("LibraryPickerActivity_STATE", state);
                    }
                } else {
                    updateNewFlag(tid, false);
                    final long scenePhotoId = StatusManager.getInstance().getCurrentImageId();
                    intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new EditViewActivity.EditDownloadedExtra(tid, downloadedTemplate.getCategoryType()));
                    if (scenePhotoId > -1L) {
                        intent.setClass(activity, EditViewActivity.class);
                    } else {
                        final LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.editView);
                        intent.setClass(activity, LibraryPickerActivity.class);
                        intent.putExtra("LibraryPickerActivity_STATE", state);
                    }
                }
                if (type != CategoryType.COLLAGES) {
                    //clear old image Ids
                    StatusManager.getInstance().setImageIds(null, null);
                }
                // Need to reset image ID and selectedId if you want to pick images.
                if (intent.getComponent().getClassName()
                        .equals(LibraryPickerActivity.class.getName())) {
                    // reset Select Image and button
                    StatusManager.getInstance().setSelectedId(-1L);
                    // Going through the picker clears both the selected id and the current id
                    // first, so the picker starts with nothing chosen. This activity stays below
                    // it.
                    StatusManager.getInstance().setCurrentImageId(-1L, null);
                    context.startActivity(intent);
                } else {
                    // But if you want to do other operation,
                    // you needn't pick images again.
                    // For example:
                    // Now you're editing your own image, and edit another image
                    // from Download page. This behavior won't reset the
                    // selected image.
                    context.startActivity(intent);
                    // The download page is finished only when it goes straight to an editor.
                    activity.finish();
                }
            } else {
                if (tid != null) {
                    // A download starts only if the template record exists in the DAO; otherwise
                    // the tap is ignored.
                    final FunSticker template = templateDao.getById(tid);
                    if (template != null) {
                        // The cell is set to Downloading before the download is queued, so a
                        // second tap takes the cancel branch. downloadTemplate sets it back to
                        // CanDownload if queueing throws an IOException.
                        tag.setState(DownloadGridItem.DownloadState.Downloading);
                        item.setDownloadBtnState(DownloadGridItem.DownloadState.Downloading);
                        downloadTemplate(item, tid);
                        // Every started download counts toward the rate-us prompt.
                        showRateUsDialog();
                    }
                }
            }
        }

        // An id with no template record is ignored.
        private void updateNewFlag(final long tid, final boolean isNew) {
            final FunSticker template = templateDao.getById(tid);
            if (template != null && template.isNew() != isNew) {
                templateDao.setNewFlag(template, isNew);
            }
        }
    };
    private NetworkManager networkManager;
    /**
     * Archive of downloaded templates. hasTemplate decides the Downloaded state, and findTemplate
     * supplies the record that is opened on a tap.
     */
    private ArchiveFileStore downloadedChecker;
    private TemplateDao templateDao;
    private CategoryTypeProvider categoryProvider;
    /**
     * Taken from the category type in the constructor. Set to null by releaseBadge and
     * clearNewBadge, so the badge is cleared at most once.
     */
    private NewBadgeState.BadgeViewType badgeViewType;
    private Toast toast;

    /**
     * Only the context is cast; the provider is kept and asked for the category type on each use.
     */
    DownloadItemHelper(final Context context, final CategoryTypeProvider categoryProvider, final View.OnClickListener clickListener) {
        this.context = context;
        this.networkManager = NetworkManager.getInstance();
        this.categoryProvider = categoryProvider;
        this.imageLoader = ActivityImageLoader.getInstance((Activity) context);
        this.downloadedChecker = ArchiveDatabaseManager.getArchiveFileStore();
        this.templateDao = ArchiveDatabaseManager.getArchiveTaskStore();
        new HashMap<Long, Boolean>();
        new HashMap<Long, ImmutableFraction>();
        // Fixed for the helper's lifetime, even if the provider later returns a different type.
        this.badgeViewType = MoreViewUtils.toBadgeViewType(categoryProvider.getCategoryType());
        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.context, null);
        cacheParams.useMemoryCache = false;
        cacheParams.setMemoryCacheRatio(0.15f);
        // The cache is attached through the activity's fragment manager. releaseResources closes
        // and clears it.
        this.imageLoader.addImageCache(((Activity) this.context).getFragmentManager(), cacheParams);

    }

    /**
     * Sets the button only for a cell that still shows this template and is still in Init. The
     * state comes from NetworkManager first: Waiting becomes Downloading at 0, and Running becomes
     * Downloading at the current percent. Any other state falls back to the archive: Downloaded if
     * the template is there, CanDownload if not.
     */
    private void updateDownloadButtonStatus(final FunSticker template, final DownloadGridItem item) {
        final long tid = template.getId();
        if (item == null) {
            return;
        }
        final DownloadGridItemTag tag = (DownloadGridItemTag) item.getTag();
        // Leaving a non-Init cell alone keeps a state already set by a tap, or by an earlier bind,
        // from being overwritten.
        if (tag.getTid() != tid) {
            return;
        } else if (tag.getState() != DownloadGridItem.DownloadState.Init) {
            return;
        }

        final DownloadingState downloadingState = networkManager.getDownloadingState(tid);
        final DownloadGridItem.DownloadState downloadState;
        final int progress;
        if (downloadingState.getState() == DownloadingState.State.Waiting) {
            downloadState = DownloadGridItem.DownloadState.Downloading;
            progress = 0;
        } else if (downloadingState.getState() == DownloadingState.State.Running) {
            downloadState = DownloadGridItem.DownloadState.Downloading;
            // The fraction reported by the download is converted to a percent by
            // MoreViewUtils.toPercent.
            progress = MoreViewUtils.toPercent(downloadingState.getProgress());
        } else {
            final boolean isDownloaded = downloadedChecker.hasTemplate(tid);
            if (isDownloaded) {
                downloadState = DownloadGridItem.DownloadState.Downloaded;
            } else {
                downloadState = DownloadGridItem.DownloadState.CanDownload;
            }
            progress = 0;
        }

        final Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }

        // The view is changed on the UI thread, and the template id is checked again there,
        // because the cell may have been rebound between the check above and this run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (item != null) {
                    if (((DownloadGridItemTag) item.getTag()).getTid() == tid) {
                        item.setDownloadBtnState(downloadState);
                        if (downloadState == DownloadGridItem.DownloadState.Downloading) {
                            item.setProgress(progress);
                        }
                        ((DownloadGridItemTag) item.getTag()).setState(downloadState);
                        Log.i(DownloadItemHelper.TAG,
                                Joiner.on("").useForNull("null").join(Arrays.asList(
                                        "[updateDownloadButtonStatus]",
                                        " tid: ", tid,
                                        " state: ", downloadState,
                                        " progress: ", progress)));
                    }
                }
            }
        });
    }

    /**
     * An IOException from enqueueing is printed, and the cell goes back to CanDownload.
     */
    private void downloadTemplate(final DownloadGridItem item, final Long tid) {
        Log.i(TAG, "[downloadTemplate] tid: " + tid);
        if (tid == null) {
            return;
        }
        // Progress is cleared before queueing, so the cell does not show a value left over from
        // its earlier use.
        item.setProgress(0);
        try {
            final FunSticker template = templateDao.getById(tid);
            // The record is read again here; the tap path has already checked that it exists.
            networkManager.downloadTemplate(tid, template, null);
        } catch (final IOException e) {
            e.printStackTrace();
            ((DownloadGridItemTag) item.getTag()).setState(DownloadGridItem.DownloadState.CanDownload);
            item.setDownloadBtnState(DownloadGridItem.DownloadState.CanDownload);
        }
    }

    /**
     * Reads CategoryManager's stored tree, so call this after refreshCategory has finished to see
     * the current data.
     */
    private List<CategoryItem> getCategories(final long parentId) {
        return CategoryManager.getInstance().listCategories(categoryProvider.getCategoryType(), parentId);
    }

    private List<FrameEntry> getCategoryTemplates(final CategoryItem category) {
        return CategoryManager.getInstance().listFrames(categoryProvider.getCategoryType(), category.categoryId);
    }

    /**
     * Runs GetStatusTask. On success, the new-badge state is updated from the response before the
     * caller is told, so callers see badges already refreshed. A cancel reaches the caller as a
     * message string.
     */
    private void requestStatus(final ResultCallback<StatusResponse, TaskFailure, Object> callback) {
        Log.i(TAG, "[requestStatus]");
        networkManager.enqueueTask(new GetStatusTask(new GetStatusTask.GetStatusCallback() {
            @Override
            public void onCancel(final Void object) {
                callback.onCancel(new String("GetStatusTask cancel"));
            }

            @Override
            public void onError(final TaskFailure e) {
                callback.onError(e);
            }

            @Override
            public void onResult(final StatusResponse response) {
                networkManager.getNewBadgeState().updateFromStatus(response);
                callback.onResult(response);
            }

        }));

    }

    /**
     * The tree is refetched only when the server's lastModified is newer than the stored status
     * id. Example: stored 100, server 120 fetches the tree and then saves the status; server 100
     * reports back at once.
     */
    private void refreshCategory(final ResultCallback<Void, TaskFailure, Object> callback) {
        requestStatus(new ResultCallback<StatusResponse, TaskFailure, Object>() {

            @Override
            public void onCancel(Object object) {
                callback.onCancel(object);
            }

            @Override
            public void onResult(StatusResponse object) {
                final StatusResponse status = object;
                final CategoryType type = categoryProvider.getCategoryType();
                if (type == null) {
                    return;
                }
                final TemplateCategoryStatus categoryStatus = status.getCategoryStatus(type);
                // A category type missing from the status is treated as up to date.
                if (null == categoryStatus) {
                    callback.onResult(null);
                    return;
                }
                final long lastModified = categoryStatus.getLastModified();
                final CategoryManager manager = CategoryManager.getInstance();
                if (lastModified > manager.getStatusId(type)) {
                    final ResultCallback<Object, TaskFailure, Void> updateCb = new ResultCallback<Object, TaskFailure, Void>() {
                        @Override
                        public void onResult(Object object) {
                            // A null tree is reported as success without saving the status, so the
                            // next refresh compares against the old id and fetches again.
                            if (object == null) {
                                callback.onResult(null);
                                return;
                            }
                            final CategoryManager manager = CategoryManager.getInstance();
                            // The new status and the tree are both stored and saved before the
                            // caller is told, so getCategories then reads the new tree.
                            manager.setStatus(type, status.getCategoryStatus(type));
                            manager.saveStatus(type); // XXX: single thread? collision?
                            manager.setTree(type, object);
                            manager.saveTree(type);
                            callback.onResult(null);
                        }

                        @Override
                        public void onCancel(Void object) {
                            callback.onCancel(new String("Tree task cancel"));
                        }

                        @Override
                        public void onError(TaskFailure object) {
                            callback.onError(object);
                        }
                    };
                    // Only collages and frames have a tree task. Other types report success
                    // without fetching anything.
                    if (type == CategoryType.COLLAGES) {
                        networkManager.enqueueTask(new GetCollageTask(-1L, updateCb));
                    } else if (type == CategoryType.FRAMES) {
                        networkManager.enqueueTask(new GetFrameTreeTask(-1L, updateCb));
                    } else {
                        callback.onResult(null);
                    }
                } else {
                    callback.onResult(null);
                }
            }

            @Override
            public void onError(TaskFailure object) {
                callback.onError(object);
            }
        });
    }

    /**
     * The counter grows on every started download. The dialog is offered only when shouldPrompt
     * agrees, and showIfEligible makes the final decision.
     */
    private void showRateUsDialog() {
        RateUsDialog.Mode.PHOTO_FUN_TEMPLATES.incrementCount();
        if (RateUsDialog.Mode.PHOTO_FUN_TEMPLATES.shouldPrompt()) {
            RateUsDialog.Mode.PHOTO_FUN_TEMPLATES.showIfEligible((Activity) context);
        }
    }

    static long invalidId() {
        return -1L;
    }

    void updateNewBadge(NewBadgeState.DynamicBadgeName name, Long lastIndexId, long previousIndexId, DownloadGridItem item) {
        // Shows the new icon when lastIndexId is above the highest id already seen for this badge
        // name. Worked example: seen 50 and last 51 shows the icon; last 50 hides it.
        long prevSeenId = networkManager.getNewBadgeState().getSeenMaxId(name, previousIndexId);
        item.setNewIconVisibility(lastIndexId > prevSeenId);
    }

    /**
     * Setting the field to null after clearing makes any later call do nothing.
     */
    void releaseBadge() {
        if (badgeViewType != null) {
            MoreViewUtils.clearBadge(badgeViewType);
            badgeViewType = null;
        }
    }

    /**
     * Stores newVal as the badge time and sets badgeViewType to null, so a later releaseBadge will
     * not clear the badge.
     */
    void clearNewBadge(final NewBadgeState.DynamicBadgeName name, final long newVal) {
        MoreViewUtils.setDynamicBadgeTime(name, newVal);
        badgeViewType = null;
    }

    void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Asks the server for the categories. The language flag is true if any category's stored
     * language code differs from the current one; one mismatch is enough, and an empty list gives
     * false.
     */
    void syncCategories(final List<CategoryItem> categories, final ResultCallback<List<CollageCategory>, Object, Object> callback) {
        final String currentLangCode = PreferenceHelper.getLanguageCode(context, LocaleHelper.getLocale());
        boolean isLangCodeChanged = false;
        for (final CategoryItem category : categories) {
            final String itemLangCode = PreferenceHelper.getCollageLangCode(context, String.valueOf(category.categoryId), "");
            if (!currentLangCode.equals(itemLangCode)) {
                isLangCodeChanged = true;
            }
        }
        networkManager.enqueueTask(new GetCategoryTask(categories, isLangCodeChanged, new GetCategoryTask.Callback() {

            @Override
            public void onResult(CategoryListResponse response) {
                // A null response, or one with no category list, is passed on as an empty list,
                // not as an error.
                if (response == null || response.getCategories() == null) {
                    callback.onResult(new ArrayList<CollageCategory>());
                    return;
                }
                for (final CollageCategory category : response.getCategories()) {
                    // Each returned category is stamped with the current language code, so the
                    // next sync treats it as unchanged.
                    PreferenceHelper.setCollageLangCode(context, String.valueOf(category.getCategoryId()), currentLangCode);
                }
                callback.onResult(response.getCategories());
            }

            @Override
            public void onCancel(Void object) {
                callback.onCancel(new String("GetCategoryTask cancel"));
            }

            @Override
            public void onError(TaskFailure object) {
                callback.onError(object);
            }

        }));
    }

    /**
     * Passes the response's template list straight to the caller; cancel and error are forwarded
     * as they come.
     */
    void fetchTemplates(final List<FrameEntry> _categoryTemplates, final ResultCallback<List<FunSticker>, Object, Object> callback) {
        networkManager.enqueueTask(new GetTemplatesTask(_categoryTemplates, new GetTemplatesTask.Callback() {
            @Override
            public void onCancel(final Void object) {
                callback.onCancel(object);
            }

            @Override
            public void onError(final TaskFailure object) {
                callback.onError(object);
            }

            @Override
            public void onResult(final TemplatesResponse object) {
                callback.onResult(object.getTemplates());
            }
        }));
    }

    /**
     * Completes the future with New first, Top second, and the other categories in
     * CategoryManager's order. Worked example: A(New), B, C(Top), D gives [A, C, B, D]. If two
     * categories share the New or Top mode, the later one fills the slot and the earlier one is
     * left out.
     */
    ListenableFuture<List<LibraryItem>> loadLibraryItems(final long categoryId) {
        final Activity activity = (Activity) context;
        final SettableFuture<List<LibraryItem>> future = SettableFuture.create();
        refreshCategory(new ResultCallback<Void, TaskFailure, Object>() {
            @Override
            public void onResult(Void object) {
                final List<CategoryItem> categories = DownloadItemHelper.this.getCategories(categoryId);
                final List<LibraryItem> items = new ArrayList<LibraryItem>();
                LibraryItem newItem = null;
                LibraryItem topItem = null;
                for (final CategoryItem category : categories) {
                    final LibraryItem libraryItem = new LibraryItem();
                    libraryItem.info = category;
                    libraryItem.templates = DownloadItemHelper.this.getCategoryTemplates(category);

                    TemplateCategoryStatus.CategoryMode mode = category.mode;
                    if (mode == TemplateCategoryStatus.CategoryMode.New) {
                        newItem = libraryItem;
                    } else if (mode == TemplateCategoryStatus.CategoryMode.Top) {
                        topItem = libraryItem;
                    } else {
                        items.add(libraryItem);
                    }
                }

                if (newItem != null) {
                    items.add(0, newItem);
                }
                if (topItem != null) {
                    // Top goes to index 1 only when a New item already sits at index 0.
                    items.add(newItem != null ? 1 : 0, topItem);
                }
                final int categoryCount = categories.size();
                // With no subcategories, categoryId itself is listed as a single item, but only if
                // it has frames. Otherwise the future completes with an empty list.
                if (categoryCount == 0) {
                    final LibraryItem libraryItem = new LibraryItem();
                    CategoryItem categoryItem = new CategoryItem();
                    libraryItem.info = categoryItem;
                    categoryItem.categoryId = categoryId;
                    libraryItem.templates = DownloadItemHelper.this.getCategoryTemplates(categoryItem);
                    if (libraryItem.templates.size() != 0) {
                        items.add(libraryItem);
                    }
                }
                future.set(items);
            }

            @Override
            public void onCancel(Object object) {
                Log.i(TAG, object.toString());
                // A cancel completes the future with a CancellationException; an error completes
                // it with the failure's exception.
                future.setException(new CancellationException());
            }

            @Override
            public void onError(TaskFailure object) {
                Log.i(TAG, object.toString());
                future.setException(object.getException());
            }

        });
        return future;
    }

    /**
     * Puts the cell back to Init. bindItem only sets the button of a cell in Init, so call this
     * before rebinding a cell.
     */
    void resetItem(DownloadGridItem item) {
        item.resetThumbnail();
        item.setDownloadBtnState(DownloadGridItem.DownloadState.Init);
        item.setProgressVisibility(false);
        ((DownloadGridItemTag) item.getTag()).setState(DownloadGridItem.DownloadState.Init);
    }

    /**
     * Sets the layout and label, then starts the thumbnail download and the button update. Both
     * check the cell's template id before changing it.
     */
    void bindItem(FunSticker template, DownloadGridItem item) {
        // collage landscape layout type
        if (template.getType() == CategoryType.COLLAGES) {
            if (template.getCollageLayout() == CollageLayoutType.LANDSCAPE) {
                item.switchToLandscape();
            } else {
                item.switchToPortrait();
            }
        }
        // Checks the page's category type, not the template's, to decide whether the name label is
        // shown.
        if (categoryProvider.getCategoryType() == CategoryType.EFFECTS) {
            item.setThumbnailName(template.getName());
        }
        setTemplateThumbnail(template, item);
        updateDownloadButtonStatus(template, item);
    }

    /**
     * Downloads the category cover into the cache, then loads the file path into the view on the
     * UI thread. Errors and cancels are only logged.
     */
    void setCategoryThumbnail(CollageCategory category, final ImageView imageView) {
        final long categoryId = category.getCategoryId();
        Log.i(TAG, "[setThumbnail] categoryId: " + categoryId);
        NetworkManager.UrlDownloadCallback callback = new NetworkManager.UrlDownloadCallback() {
            @Override
            public void onCancel(final Void v) {
                Log.i(TAG, "[setThumbnail] cancel, categoryId: " + categoryId);
            }

            @Override
            public void onProgress(ImmutableFraction percent) {
            }

            @Override
            public void onError(final TaskFailure object) {
                if (object != null) {
                    Log.i(TAG, "[setThumbnail] error: " + object.toString() + " categoryId: " + categoryId);
                }
            }

            @Override
            public void onResult(final String object) {
                final String path = object;
                Log.i(TAG, "[setThumbnail] complete: " + path + " categoryId: " + categoryId);
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        imageLoader.loadAsset(path, imageView);
                    }
                });
            }
        };
        networkManager.downloadToCache(new CategoryThumbnailRequest(category), callback);
    }

    void setTemplateThumbnail(final FunSticker template, final DownloadGridItem item) {
        final long tid = template.getId();
        Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList(
                "[setThumbnail] tid: ", tid)));
        // ThumbnailCallback and ThumbnailUpdater load the result only if the cell still shows this
        // tid.
        networkManager.downloadToCache(new TemplateThumbnailRequest(template), new ThumbnailCallback(this, tid, item));
    }

    /**
     * Closes, then clears, the cache that the constructor added to the image loader.
     */
    void releaseResources() {
        imageLoader.closeCache();
        imageLoader.clearCache();
    }
}
