/*
 * Drives a RecyclerView of fun stickers. Each StickerItem shares a DownloadState that a static
 * cache holds, keyed by a TemplateSource whose equality and hash rest on the guid, so items
 * rebuilt for the same sticker reuse one download status. Binding a holder asks its item for a
 * thumbnail, a promotion icon and progress. DownloadState.download chains a folder reset, a URI
 * lookup, a multi-part download, unzipping and template parsing, then notifies the adapter on the
 * main thread, while a main-looper handler refreshes rows that are still downloading every 100 ms.
 * AutoDownloadHelper reacts to connectivity broadcasts by listing stickers and starting background
 * downloads, and InPlaceUriCache prefetches download URIs and sizes for built-in templates once.
 */
package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.StickerBadgeManager;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.funcamdatabase.downloadfailedlog.DownloadFailedLog;
import com.renvivel.ycf.funcamdatabase.downloadfailedlog.DownloadFailedLogDao;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerDao;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerInfo;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.GetMakeupItemMetadatasResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.MakeupMetadataTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetDownloadItemsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetDownloadItemsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.pages.moreview.FunStickerDownloadHelper;
import com.renvivel.ycf.tracking.DownloadTracker;
import com.renvivel.ycf.widgetpool.recyclerview.DeletableRecyclerAdapter;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.ThreadFactoryBuilder;
import com.pf.common.debug.NotAnError;
import com.pf.common.downloader.MultiPartTaskBuilder;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.downloader.Priority;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.ChainedFuture;
import com.pf.common.guava.FutureCallbacks;
import com.pf.common.rx.RxObservers;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileHelper;
import com.pf.common.utility.LifecycleHelper;
import com.pf.common.utility.Log;
import com.pf.common.utility.References;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import w.SectorShapeView;

public abstract class FunStickerAdapter2 extends DeletableRecyclerAdapter<FunStickerAdapter2.StickerItem, FunStickerAdapter2.StickerViewHolder> {
    /**
     * Built over the NetworkManager singleton; view holders hand it to each item's loadThumbnail
     * and loadPromotionIcon, which use it for online previews and promotion icons.
     */
    final FunStickerDownloadHelper moreViewLoader;
    /**
     * Process-wide scheduler over one named thread. prepareTemplateFolder and AutoDownloadHelper's
     * template mapping both run on it, so a folder reset and a mapping pass never run at the same
     * time.
     */
    public static final io.reactivex.Scheduler ioExecutor;
    private final ActivityImageLoader imageLoader;
    /**
     * Decoded once per adapter. It is set as the image loader's loading image, and
     * OnlineViewHolder puts it on the thumbnail before starting the async load.
     */
    private final Bitmap loadingBitmap;

    static {
        // Runs once at class initialization, so every adapter instance shares the same scheduler
        // and worker thread.
        final ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setName("Fun_Sticker_Adapter_Worker_Thread");
        ioExecutor = io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor(threadFactoryBuilder.build()));
    }

    FunStickerAdapter2(final Activity activity, final List<? extends SelectableAdapter.ViewHolderCreator<StickerViewHolder>> layouts) {
        super(activity, layouts);
        // The image loader is created for this activity, and fade-in is switched off on it, so
        // loaded thumbnails appear without animation.
        imageLoader = ActivityImageLoader.create(activity);
        loadingBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_pre_loading);
        imageLoader.setLoadingImage(loadingBitmap);
        imageLoader.setImageFadeIn(false);
        moreViewLoader = FunStickerDownloadHelper.create(NetworkManager.getInstance());
        // The first call creates the singleton, whose constructor sends one bulk URI request for
        // all built-in guids; later adapters only get the same instance back.
        InPlaceUriCache.getInstance();
    }

    /**
     * Cancels, without interruption, the running future of every cached state. It then empties the
     * cache, so the next getState for any source builds a fresh DownloadState whose flag is
     * recomputed from disk and the database. Items created earlier keep their reference to the old
     * state.
     */
    public static void cancelAllDownloads() {
        for (final DownloadState state : DownloadState.stateCache.asMap().values()) {
            if (state.downloadFuture != null) {
                state.downloadFuture.cancel(false);
            }
        }
        DownloadState.stateCache.invalidateAll();
    }

    /**
     * Registers this view and a new default mapper with AutoDownloadHelper. The first call also
     * creates the helper singleton, which registers the connectivity receiver unless test mode is
     * on. The mapper is held only weakly, so once nothing else references it, mapTemplates returns
     * an empty list.
     */
    public void attachRecyclerView(final RecyclerView recyclerView) {
        AutoDownloadHelper.setViewAndMapper(recyclerView, createDefaultMapper());
    }

    /**
     * Drops the auto-download link to recyclerView, so finished downloads no longer refresh it.
     */
    public void detachRecyclerView(final RecyclerView recyclerView) {
        // Compared by identity, so if another view was registered after this one, that
        // registration stays in place.
        if (AutoDownloadHelper.viewRef.get() == recyclerView) {
            AutoDownloadHelper.viewRef = References.emptyReference();
        }
    }

    /**
     * Maps every listing to no items, so with this default an auto-download pass starts nothing
     * and only rebinds the view. Subclasses return their own mapper to choose which stickers get
     * fetched in the background.
     */
    protected TemplateMapper createDefaultMapper() {
        return new TemplateMapper() {
            @Override
            public List<StickerItem> map(final List<FunSticker> templates) {
                return Collections.emptyList();
            }
        };
    }

    /**
     * attachView marks each state whose view changed as pendingRefresh and schedules the 100 ms
     * refresher. The view then becomes the auto-download target, and all rows are rebound.
     */
    public void refreshRecyclerView(final RecyclerView recyclerView) {
        for (final DownloadState state : DownloadState.stateCache.asMap().values()) {
            state.attachView(recyclerView);
        }
        AutoDownloadHelper.setView(recyclerView);
        notifyDataSetChanged();
    }

    /**
     * Called on the main thread after a successful download, and only while the state's view still
     * carries a FunStickerAdapter2 as its adapter; it does nothing by default.
     */
    protected void onItemDownloaded(final String guid) {
    }

    @Override
    public void onBindViewHolder(final FunStickerAdapter2.StickerViewHolder holder, final int position) {
        // The base class binding runs first, then the holder binds its own content for the item at
        // this position.
        super.bindItem(holder, position);
        holder.bindItem(getItem(position), this);
    }

    /**
     * Must return a negative number when the guid is not in the current list. refreshItem and
     * onDownloadFinished stop on a negative result, and holders compare the result with their
     * adapter position to detect that they were rebound.
     */
    abstract int findPositionByGuid(String guid);

    /**
     * Updates only the progress widgets of a row that currently has a holder, without a full
     * rebind. Rows that are off screen are skipped and show their current progress at their next
     * bind.
     */
    void refreshItem(final TemplateSource source, final RecyclerView recyclerView) {
        final int position = findPositionByGuid(source.getGuid());
        if (position < 0) {
            return;
        }
        final FunStickerAdapter2.StickerViewHolder viewHolder
                = (FunStickerAdapter2.StickerViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            viewHolder.bindProgress(getItem(position));
        }
    }

    ListenableFuture<File> downloadItem(final FunStickerAdapter2.StickerItem stickerItem,
            RecyclerView recyclerView,
            boolean foreground) {
        return stickerItem.download(recyclerView, foreground);
    }

    /**
     * Holder kinds for online, built-in, downloaded and ad rows. bindItem does the full bind;
     * bindProgress is the cheap update that the refresher repeats while a download runs.
     */
    abstract static class StickerViewHolder extends DeletableRecyclerAdapter.DeletableViewHolder {
        static class OnlineViewHolder extends BaseViewHolder {

            OnlineViewHolder(final View itemView) {
                super(itemView);
            }

            @Override
            void bindItem(final FunStickerAdapter2.StickerItem stickerItem,
                    final FunStickerAdapter2 adapter) {
                // The placeholder goes in first so a recycled row does not keep showing the
                // previous sticker while the thumbnail loads. The highlight starts hidden and
                // becomes visible only if the promotion future succeeds for this same row.
                setThumbBitmap(adapter.loadingBitmap);
                loadThumbnail(stickerItem, adapter);
                setHighlightVisibility(View.INVISIBLE);
                loadHighlightIcon(stickerItem, adapter);
                bindProgress(stickerItem);
                // The new badge is hidden whenever a promotion icon exists, so the two never show
                // together: isNew true and hasPromotionIcon false gives VISIBLE, and every other
                // pair gives INVISIBLE.
                final int newBadgeVisibility =
                        stickerItem.isNew()
                                && !stickerItem.hasPromotionIcon() ? View.VISIBLE : View.INVISIBLE;
                setNewBadgeVisibility(newBadgeVisibility);
            }
        }

        /**
         * Binds nothing and ignores progress updates, so its row shows the layout as inflated.
         */
        static final class BuiltInViewHolder extends StickerViewHolder {

            BuiltInViewHolder(final View itemView) {
                super(itemView);
            }

            @Override
            void bindItem(final FunStickerAdapter2.StickerItem stickerItem,
                    final FunStickerAdapter2 adapter) {
            }

            @Override
            void bindProgress(final FunStickerAdapter2.StickerItem stickerItem) {
            }
        }

        static class DownloadedViewHolder extends BaseViewHolder {

            DownloadedViewHolder(final View itemView) {
                super(itemView);
            }

            @Override
            void bindItem(final FunStickerAdapter2.StickerItem stickerItem,
                    final FunStickerAdapter2 adapter) {
                // No placeholder is set first. A downloaded item resolves its thumbnail path at
                // once, and this holder always hides the badge and highlight.
                loadThumbnail(stickerItem, adapter);
                bindProgress(stickerItem);
                setNewBadgeVisibility(View.INVISIBLE);
                setHighlightVisibility(View.INVISIBLE);
            }
        }

        /**
         * bindItem casts the item to AdItem, so this holder must only be bound to ad items.
         * Binding hands the layout's adContainer to the item's callback, which fills it.
         */
        static final class AdViewHolder extends StickerViewHolder {
            private final ViewGroup adContainer;

            AdViewHolder(final View itemView) {
                super(itemView);
                adContainer = (ViewGroup) itemView.findViewById(R.id.adContainer);
            }

            @Override
            void bindItem(final FunStickerAdapter2.StickerItem item,
                    final FunStickerAdapter2 adapter) {
                ((FunStickerAdapter2.StickerItem.AdItem) item).adSlot.attachTo(adContainer);
            }

            @Override
            void bindProgress(final FunStickerAdapter2.StickerItem stickerItem) {
            }
        }

        public StickerViewHolder(final View itemView) {
            super(itemView);
        }

        public StickerViewHolder(final View itemView, final int deleteButtonId) {
            super(itemView, deleteButtonId);
        }

        abstract void bindItem(StickerItem stickerItem, FunStickerAdapter2 adapter);

        abstract void bindProgress(StickerItem stickerItem);

        /**
         * Looks up all child views once, in the constructor. Layouts used with this holder are
         * expected to contain every one of these ids, with a SectorShapeView as the progress bar
         * and an ImageView for the thumbnail and highlight.
         */
        abstract static class BaseViewHolder extends StickerViewHolder {
            private final ImageView thumbImageView;
            private final View newBadgeView;
            private final View downloadButton;
            private final View downloadProgressCover;
            private final View downloadLoadingCircleView;
            private final SectorShapeView downloadProgressBar;
            private final View downloadProgressContainer;
            private final LoadingCircleDrawable loadingDrawable;
            private final ImageView highlightIcon;

            BaseViewHolder(final View itemView) {
                super(itemView, R.id.deleteButton);
                thumbImageView = (ImageView) findChildView(R.id.thumbImageView);
                newBadgeView = findChildView(R.id.newBadgeView);
                downloadButton = findChildView(R.id.downloadButton);
                downloadProgressCover = findChildView(R.id.downloadProgressCover);
                downloadLoadingCircleView = findChildView(R.id.downloadLoadingCircleView);
                downloadProgressContainer = findChildView(R.id.downloadProgressContainer);
                downloadProgressBar = (SectorShapeView) findChildView(R.id.downloadProgressBar);
                highlightIcon = (ImageView) findChildView(R.id.highlightIcon);
                // Each holder owns its own animated drawable; bindProgress starts it while a
                // download has no progress yet and stops it in every other case.
                loadingDrawable = LoadingCircleDrawable.create(itemView.getContext());
                downloadLoadingCircleView.setBackground(loadingDrawable);
            }

            /**
             * Narrowed to float for the view. The value comes from the state's
             * getDownloadProgress.
             */
            private void setProgressPercentage(final double percentage) {
                downloadProgressBar.setPercentage((float) percentage);
            }

            /**
             * Captures the guid at bind time so the callback can tell whether this holder still
             * shows the same item. The callback is wrapped in LifecycleHelper's guard for the
             * adapter's activity. A failure leaves whatever image the holder already shows, for
             * online rows the placeholder.
             */
            final void loadThumbnail(final FunStickerAdapter2.StickerItem stickerItem,
                    final FunStickerAdapter2 adapter) {
                final String guid = stickerItem.getGuid();
                FutureCallbacks.addCallback(stickerItem.loadThumbnail(adapter.moreViewLoader),
                        LifecycleHelper.guardCallback(LifecycleHelper.activityCondition(adapter.getActivity()),
                        new AbstractFutureCallback<File>() {

                            @Override
                            public void onSuccess(final File file) {
                                // The holder may have been rebound to another item meanwhile.
                                if (adapter.findPositionByGuid(guid) != BaseViewHolder.this.getAdapterPosition()) {
                                    return;
                                }
                                adapter.imageLoader.loadAsset(file.getAbsolutePath(), thumbImageView);
                            }

                            @Override
                            public void onFailure(final Throwable t) {
                            }
                        }));
            }

            @Override
            final void bindProgress(final FunStickerAdapter2.StickerItem stickerItem) {
                // Shows one of three states. An idle row shows only the download button. A
                // downloaded row shows no progress views at all. A running download shows the
                // cover plus either the spinner, when progress is 0, or the sector bar, when
                // progress is above 0.
                downloadButton.setVisibility(
                        stickerItem.isDownloaded() || stickerItem.isDownloading()
                                ? View.INVISIBLE
                                : View.VISIBLE);
                // Stopping the drawable here matters because holders are recycled, and an earlier
                // bind may have left it running.
                if (!stickerItem.isDownloading()) {
                    downloadProgressCover.setVisibility(View.INVISIBLE);
                    downloadLoadingCircleView.setVisibility(View.INVISIBLE);
                    downloadProgressContainer.setVisibility(View.INVISIBLE);
                    loadingDrawable.stop();
                    return;
                }

                // Example: at 0.0 the circle spins and the bar container is hidden; any later
                // value such as 0.35 hides the circle, stops the drawable and shows the bar set to
                // 0.35.
                final double progress = stickerItem.getProgress();
                downloadProgressCover.setVisibility(View.VISIBLE);
                if (progress > 0.0) {
                    downloadLoadingCircleView.setVisibility(View.INVISIBLE);
                    downloadProgressContainer.setVisibility(View.VISIBLE);
                    loadingDrawable.stop();
                } else {
                    downloadLoadingCircleView.setVisibility(View.VISIBLE);
                    downloadProgressContainer.setVisibility(View.INVISIBLE);
                    loadingDrawable.start();
                }
                setProgressPercentage(progress);
            }

            final void setNewBadgeVisibility(final int visibility) {
                newBadgeView.setVisibility(visibility);
            }

            final void setHighlightVisibility(final int visibility) {
                highlightIcon.setVisibility(visibility);
            }

            final void setThumbBitmap(final Bitmap bitmap) {
                thumbImageView.setImageBitmap(bitmap);
            }

            /**
             * An empty PromotionIcon still makes the highlight visible without loading a file, so
             * the view keeps whatever image it already holds. A failed future, for example an
             * online item without a promotion, leaves the highlight hidden as bindItem set it.
             */
            final void loadHighlightIcon(final FunStickerAdapter2.StickerItem stickerItem,
                    final FunStickerAdapter2 adapter) {
                final String guid = stickerItem.getGuid();
                FutureCallbacks.addCallback(stickerItem.loadPromotionIcon(adapter.moreViewLoader),
                        LifecycleHelper.guardCallback(LifecycleHelper.activityCondition(adapter.getActivity()),
                        new AbstractFutureCallback<FunStickerAdapter2.PromotionIcon>() {

                            @Override
                            public void onSuccess(final FunStickerAdapter2.PromotionIcon result) {
                                if (adapter.findPositionByGuid(guid) != BaseViewHolder.this.getAdapterPosition()) {
                                    return;
                                }
                                highlightIcon.setVisibility(View.VISIBLE);
                                if (!result.isEmpty) {
                                    adapter.imageLoader.loadAsset(result.file.getAbsolutePath(), highlightIcon);
                                }
                            }

                            @Override
                            public void onFailure(final Throwable t) {
                            }
                        }));
            }
        }
    }

    /**
     * Result of loadPromotionIcon: either an icon file, or isEmpty true with a null file when the
     * promotion has no icon path. Callers must check isEmpty before reading file.
     */
    static final class PromotionIcon {
        private final boolean isEmpty;
        private final File file;

        private PromotionIcon(final File file) {
            isEmpty = false;
            this.file = file;
        }

        private PromotionIcon() {
            isEmpty = true;
            file = null;
        }
    }

    /**
     * One list row. Items for the same source share one DownloadState through the state cache, so
     * the ready, downloading and progress queries and downloads all go through state. position is
     * stored as it was given at construction.
     */
    public abstract static class StickerItem extends DeletableRecyclerAdapter.DeletableItem {
        final boolean undeletable;
        final DownloadState state;
        final int position;

        /**
         * Items built through this constructor are deletable.
         */
        StickerItem(final int position, final DownloadState state) {
            this(position, state, false);
        }

        abstract void onClicked();

        abstract String getGuid();

        /**
         * Acts only when the item is selectable, which online and built-in items allow only once
         * ready. For a downloadable source it deletes the target folder, restores the original
         * template and rechecks the flag, which then turns false because the folder is gone. It
         * runs file deletion on the calling thread.
         */
        final void cancelDownload() {
            if (isSelectable()) {
                state.resetDownload();
                state.updateDownloadedFlag();
            }
        }

        abstract ListenableFuture<PromotionIcon> loadPromotionIcon(
                FunStickerDownloadHelper downloader);

        abstract ListenableFuture<File> loadThumbnail(FunStickerDownloadHelper downloader);

        public boolean isAd() {
            return false;
        }

        abstract boolean isDownloadable();

        abstract boolean isNew();

        abstract boolean hasPromotionIcon();

        final double getProgress() {
            return state.getDownloadProgress();
        }

        final FunStickerTemplate getTemplate() {
            return state.template;
        }

        /**
         * True for non-downloadable sources; otherwise it reflects the folder and database check
         * last run by updateDownloadedFlag.
         */
        final boolean isDownloaded() {
            return state.isReady();
        }

        /**
         * True while the state is not ready and holds a download future; onDownloadFinished clears
         * that future on the main thread.
         */
        final boolean isDownloading() {
            return state.isPendingRefresh();
        }

        /**
         * Can return null when a download for this state is already running; see
         * DownloadState.download for when that happens.
         */
        public final ListenableFuture<File> download(final RecyclerView recyclerView,
                final boolean foreground) {
            return state.download(recyclerView, foreground);
        }

        /**
         * For a ready state the template is re-parsed from the target folder, saved to the
         * database and the flag rechecked, all on the constructing thread; loadTemplate does this
         * only for downloadable sources. States that are not ready skip the work.
         */
        StickerItem(final int position, final DownloadState state, final boolean undeletable) {
            this.position = position;
            this.state = state;
            this.undeletable = undeletable;
            if (!state.isReady()) {
                return;
            }
            state.loadTemplate();
            state.updateDownloadedFlag();
        }

        static final class OnlineItem extends FunStickerAdapter2.StickerItem {
            private final FunSticker templateInfo;

            OnlineItem(final int position, final FunSticker templateInfo) {
                this(position, templateInfo, false);
            }

            /**
             * The state is looked up by an OnlineTemplateSource for this sticker, so two
             * OnlineItems with the same guid share one state even if built from different
             * FunSticker objects.
             */
            OnlineItem(final int position, final FunSticker templateInfo, final boolean undeletable) {
                super(position, DownloadState.getState(new OnlineTemplateSource(templateInfo)), undeletable);
                this.templateInfo = templateInfo;
            }

            /**
             * Deletable only once downloaded and not marked undeletable.
             */
            @Override
            public boolean isSelectable() {
                return state.isReady() && !undeletable;
            }

            @Override
            void onClicked() {
                // Clears the sticker's new flag in the badge manager; the item's isNew answer
                // comes from templateInfo.
                StickerBadgeManager.getInstance().setNew(templateInfo, false);
            }

            @Override
            String getGuid() {
                return templateInfo.getGuid();
            }

            /**
             * Three outcomes: without a promotion the future fails with NoSuchElementException; a
             * promotion without an icon path yields an empty icon at once; otherwise the icon is
             * fetched through downloadThumbnail and wrapped into a PromotionIcon on the main
             * thread.
             */
            @Override
            ListenableFuture<PromotionIcon> loadPromotionIcon(final FunStickerDownloadHelper downloader) {
                if (templateInfo.hasPromotion()) {
                    return templateInfo.getPromotion().hasNoIconPath() ? Futures.immediateFuture(new PromotionIcon())
                            : Futures.transform(downloader.downloadThumbnail(templateInfo), new Function<File, PromotionIcon>() {
                        @Override
                        public PromotionIcon apply(File input) {
                            return new PromotionIcon(input);
                        }
                    }, CallingThread.MAIN);
                }
                return Futures.immediateFailedFuture(new NoSuchElementException("No promotion icon"));
            }

            @Override
            ListenableFuture<File> loadThumbnail(final FunStickerDownloadHelper downloader) {
                return downloader.downloadPreview(templateInfo);
            }

            @Override
            boolean isDownloadable() {
                return true;
            }

            @Override
            boolean isNew() {
                return templateInfo.isNew();
            }

            @Override
            boolean hasPromotionIcon() {
                return templateInfo.hasPromotion();
            }

            long getPromotionEndTime() {
                return templateInfo.getPromotionEndTime();
            }
        }

        /**
         * Ad rows reuse BuiltInItem with the EMPTY template, so they all map to the InPlace state
         * keyed by that template's guid and share it. The thumbnail and promotion loaders throw,
         * so ad rows must go to AdViewHolder, which calls neither.
         */
        static final class AdItem extends BuiltInItem {
            private final AdItem.AdContainerCallback adSlot;

            AdItem(final int position, final AdItem.AdContainerCallback callback) {
                super(position, FunStickerTemplate.EMPTY);
                adSlot = callback;
            }

            @Override
            ListenableFuture<PromotionIcon> loadPromotionIcon(final FunStickerDownloadHelper downloader) {
                throw new UnsupportedOperationException("Ad doesn't supper this function");
            }

            @Override
            ListenableFuture<File> loadThumbnail(final FunStickerDownloadHelper downloader) {
                throw new UnsupportedOperationException("Ad doesn't supper this function");
            }

            @Override
            public boolean isAd() {
                return true;
            }

            /**
             * Supplied by whoever creates the ad row; attachTo receives the holder's container on
             * every bind of that row.
             */
            interface AdContainerCallback {
                void attachTo(ViewGroup viewGroup);
            }
        }

        static final class DownloadedItem extends FunStickerAdapter2.StickerItem {
            /**
             * Field initializers run after the super constructor, so state is already set here,
             * and for a ready state its template has already been re-parsed from disk.
             */
            private final String thumbnailPath = state.template.getThumbnailPath();

            DownloadedItem(final int position, final FunStickerTemplate template,
                    final FunStickerInfo.Source source) {
                // The constructor passes no undeletable flag, so undeletable is always false for
                // downloaded items.
                super(position, DownloadState.getState(new DownloadedTemplateSource(template, source)));
            }

            @Override
            void onClicked() {
            }

            @Override
            public boolean isSelectable() {
                // Unlike online and built-in items, readiness plays no part; only the undeletable
                // flag matters.
                return !undeletable;
            }

            @Override
            String getGuid() {
                return state.template.getGuid();
            }

            @Override
            ListenableFuture<File> loadThumbnail(final FunStickerDownloadHelper downloader) {
                // Resolved at once without checking that the file exists, unlike BuiltInItem.
                return Futures.immediateFuture(new File(thumbnailPath));
            }

            @Override
            ListenableFuture<PromotionIcon> loadPromotionIcon(final FunStickerDownloadHelper downloader) {
                return Futures.immediateFailedFuture(
                        new UnsupportedOperationException(
                                "Downloaded doesn't have promotion icon"));
            }

            @Override
            boolean isDownloadable() {
                return true;
            }

            @Override
            boolean isNew() {
                return false;
            }

            @Override
            boolean hasPromotionIcon() {
                return false;
            }
        }

        static class BuiltInItem extends FunStickerAdapter2.StickerItem {
            BuiltInItem(final int position, final FunStickerTemplate template) {
                this(position, template, false);
            }

            BuiltInItem(final int position, final FunStickerTemplate template, final boolean undeletable) {
                // The state is keyed by an InPlaceTemplateSource for this template, so the state's
                // source is downloadable only when the template is a preset.
                super(position, DownloadState.getState(new InPlaceTemplateSource(template)), undeletable);
            }

            @Override
            void onClicked() {
            }

            @Override
            public boolean isSelectable() {
                // Requires a downloadable, that is preset, template that is ready and not marked
                // undeletable.
                return state.source.isDownloadable() && state.isReady() && !undeletable;
            }

            @Override
            String getGuid() {
                return state.template.getGuid();
            }

            @Override
            ListenableFuture<PromotionIcon> loadPromotionIcon(final FunStickerDownloadHelper downloader) {
                return Futures.immediateFailedFuture(
                        new UnsupportedOperationException("BuiltIn doesn't have promotion icon"));
            }

            @Override
            ListenableFuture<File> loadThumbnail(final FunStickerDownloadHelper downloader) {
                // Uses the template the state started with rather than a re-parsed one, so the
                // thumbnail path stays the one the built-in entry came with.
                final File thumbnail = new File(state.originalTemplate.getThumbnailPath());
                if (!thumbnail.exists()) {
                    return Futures.immediateFailedFuture(new FileNotFoundException("template thumbnail not found"));
                }
                return Futures.immediateFuture(thumbnail);
            }

            @Override
            boolean isDownloadable() {
                return state.source.isDownloadable();
            }

            @Override
            boolean isNew() {
                return false;
            }

            @Override
            boolean hasPromotionIcon() {
                return false;
            }
        }
    }

    /**
     * Per-sticker download status shared by every item of the same source and created lazily by
     * stateCache. The volatile fields are written by download and callback threads and read by
     * binding on the main thread, and downloadFlag is also written under lock. downloadFuture,
     * pendingRefresh and viewRef are set by download, attachView and onDownloadFinished.
     */
    private static final class DownloadState {

        /**
         * templateRootDir followed by the guid. It is the unzip destination, and its existence,
         * together with a database record, marks the sticker as downloaded.
         */
        final String targetPath;

        private ListenableFuture<File> downloadFuture;
        /**
         * Starts as the source's template. loadTemplate replaces it with the template parsed from
         * disk, and resetDownload puts originalTemplate back.
         */
        volatile FunStickerTemplate template;
        private final FunStickerTemplate originalTemplate;

        final TemplateSource source;
        private final Object lock = new Object();
        /**
         * Written by updateDownloadedFlag and read by isReady, both under lock.
         */
        private volatile boolean downloadFlag;
        /**
         * Share of the download already finished; downloadFile's success callback adds to it, a
         * failure or reset sets it to 0.
         */
        private volatile double downloadProgress;
        /**
         * Set while a download part runs and cleared when it finishes, so getDownloadProgress can
         * add the live share of the current part.
         */
        private volatile MultiPartTaskManager taskManager;
        /**
         * Set by attachView when the view changes, and cleared by foreground download calls.
         */
        private boolean pendingRefresh;
        /**
         * Total expected bytes, the denominator in getDownloadProgress. download sets it to the
         * source's size, and the zip path adds each referenced item's size on top.
         */
        volatile long downloadedBytes;
        /**
         * Held weakly, so a state living in the static cache does not keep a destroyed view alive.
         */
        private Reference<RecyclerView> viewRef = References.emptyReference();

        /**
         * Path for sources without reference elements. It resolves the URI, downloads the zip into
         * the fun_sticker_zip download file, unzips into targetPath, marks the extracted template
         * as DOWNLOAD, then re-parses and saves the template and rechecks the flag, completing on
         * the main thread. futureResult exists before its chain is set, so it can serve as the
         * download task's key.
         */
        private ListenableFuture<File> downloadInPlaceTemplate(final boolean foreground) {
            final SettableFuture<File> futureResult = SettableFuture.create();
            futureResult.setFuture(ChainedFuture.wrap(Futures.transform(
                    FunStickerDownloader.unzipAsync(
                            Futures.transformAsync(source.getUri(), new AsyncFunction<URI, File>() {
                                @Override
                                public ListenableFuture<File> apply(final URI uri)
                                        throws IOException {
                                    return downloadFile(futureResult, uri, source.getFileSize(),
                                            FunStickerDownloader.createDownloadFile(
                                                    "fun_sticker_zip",
                                                    source.getGuid() + ".zip"),
                                            foreground,
                                            isSelectedItem());
                                }
                            }, CallingThread.ANY),
                            new File(targetPath)), new Function<File, File>() {
                        @Override
                        public File apply(final File input) {
                            Log.d("FunStickerBaseAdapter", "unzipped guid=" + source.getGuid());
                            System.nanoTime();
                            final File dir = FunStickerTemplate.getTemplateDir(new File(targetPath));
                            Objects.requireNonNull(dir);
                            FunStickerTemplate.setSourceType(
                                    FunStickerTemplate.parseTemplate(dir.getAbsolutePath()),
                                    UIDataType.SourceType.DOWNLOAD);
                            return input;
                        }
                    }, CallingThread.ANY))
                    .transform(new Function<File, File>() {
                        @Override
                        public File apply(final File input) {
                            Log.d("FunStickerBaseAdapter", "look parsed guid=" + source.getGuid());
                            loadTemplate();
                            updateDownloadedFlag();
                            return input;
                        }
                    })
                    .transform(new Function<File, File>() {
                        @Override
                        public File apply(final File input) {
                            System.nanoTime();
                            return input;
                        }
                    }, CallingThread.MAIN));
            return futureResult;
        }

        /**
         * Computed once, when DownloadState is initialized; every state's folder lives under it.
         */
        private static final String templateRootDir =
                DownloadFolderHelper.getDownloadPath() + "/fun_sticker_template_V1_2/";

        /**
         * Flattens the items of all responses in order. It throws TemplateNotFoundException, with
         * that response's key, when the accumulated list is still empty after adding a response's
         * items. Example: an empty first response throws at once; a first response with two items
         * followed by an empty one passes.
         */
        private static List<DownloadInfo> collectTemplates(
                final Iterable<GetMakeupItemMetadatasResponse> responses) {
            final List<DownloadInfo> infos = new ArrayList<>();
            for (final GetMakeupItemMetadatasResponse response : responses) {
                infos.addAll(response.getItems());
                if (CollectionUtils.isEmpty(infos)) {
                    throw new NetworkManager.TemplateNotFoundException(response.getKey().toString());
                }
            }
            return infos;
        }

        /**
         * Splits the guid list into chunks of at most 30 and submits one metadata task per chunk
         * at the given priority. allAsList keeps the chunk order and fails when any chunk fails.
         * Example: 65 guids give chunks of 30, 30 and 5.
         */
        private static ListenableFuture<List<GetMakeupItemMetadatasResponse>> fetchTemplateInfos(
                final List<String> templateUrls, final NetworkManager.TaskPriority priority) {
            final List<List<String>> partitions = Lists.partition(templateUrls, 30);
            final List<ListenableFuture<GetMakeupItemMetadatasResponse>> futureList = new ArrayList<>();
            for (final List<String> part : partitions) {
                futureList.add(NetworkManager.getInstance()
                        .submitTaskWithPriority(new MakeupMetadataTask(part), priority));
            }
            return Futures.allAsList(futureList);
        }

        /**
         * Never evicts on its own; entries stay until cancelAllDownloads invalidates them. Lookups
         * use the source's equals and hashCode, both based on the guid.
         */
        private static final LoadingCache<TemplateSource, DownloadState> stateCache = CacheBuilder.newBuilder()
                .build(new CacheLoader<TemplateSource, DownloadState>() {
                    @Override
                    public DownloadState load(final TemplateSource key) {
                        return new DownloadState(key);
                    }
                });

        /**
         * Bound to the main looper, so handleMessage and the row updates it triggers run on the UI
         * thread; only messages with what 1 are used.
         */
        private static final Handler refreshHandler = new Handler(
                Looper.getMainLooper(),
                new DownloadStateRefresher());

        /**
         * Runs the failure logging callback of download, so the database insert stays off the main
         * thread.
         */
        private static final Executor downloadExecutor = Executors.newSingleThreadExecutor();

        /**
         * The flag is computed eagerly, which touches the file system and the database on
         * whichever thread first asks for this source's state.
         */
        private DownloadState(final TemplateSource templateSource) {
            this.source = templateSource;
            template = templateSource.getTemplate();
            originalTemplate = template;
            targetPath = templateRootDir + source.getGuid();
            this.updateDownloadedFlag();
        }

        private static void cancelFuture(final Future<File> downloadFuture) {
            FunStickerDownloader.cancelTask(downloadFuture);
        }

        // Re-posts itself every 100 ms while any item is still downloading.
        private static final class DownloadStateRefresher implements Handler.Callback {
            /**
             * Keeps at most one queued message: a call while one is pending does nothing, so any
             * number of downloads share one 100 ms tick.
             */
            static void scheduleRefresh() {
                if (refreshHandler.hasMessages(1)) {
                    return;
                }
                refreshHandler.sendEmptyMessageDelayed(1, 100L);
            }

            @Override
            public boolean handleMessage(final Message msg) {
                if (msg.what != 1) {
                    return false;
                }
                boolean retry = false;
                for (final DownloadState downloadState : stateCache.asMap().values()) {
                    if (downloadState.isPendingRefresh()) {
                        downloadState.refreshView();
                        retry = true;
                    }
                }
                if (retry) {
                    scheduleRefresh();
                }
                return true;
            }

        }

        /**
         * The disk and database check runs outside the lock; only the assignment is guarded.
         */
        private void updateDownloadedFlag() {
            final boolean ready = isTemplateDownloaded();
            synchronized (lock) {
                downloadFlag = ready;
            }
        }

        static DownloadState getState(final TemplateSource key) {
            return stateCache.getUnchecked(key);
        }

        /**
         * Deletes any partial folder and rechecks the flag on ioExecutor, then completes the
         * returned future on that thread. An exception there fails the future and with it the
         * whole download chain.
         */
        private ListenableFuture<Void> prepareTemplateFolder() {
            final SettableFuture<Void> future = SettableFuture.create();

            io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    resetDownload();
                    updateDownloadedFlag();
                }
            })
                    .subscribeOn(ioExecutor)
                    .subscribe(new CallbackCompletableObserver(new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable e) {
                            future.setException(e);
                        }
                    }, new io.reactivex.functions.Action() {
                        @Override
                        public void run() {
                            future.set(null);
                        }
                    }));
            return future;
        }

        /**
         * Path for online stickers with reference elements. It fetches metadata for every
         * referenced guid, checks statuses and sums their sizes, downloads and unzips the main
         * zip, then downloads each referenced item into its own subfolder, re-parses the template
         * and finally yields targetPath on the main thread. Foreground requests get the highest
         * network priority, background ones the lowest.
         */
        private ListenableFuture<File> downloadZipTemplate(final boolean foreground) {
            final NetworkManager.TaskPriority priority =
                    foreground
                            ? NetworkManager.TaskPriority.HIGHEST_TASK_PRIORITY
                            : NetworkManager.TaskPriority.LOWEST_TASK_PRIORITY;
            return ChainedFuture.wrap(fetchTemplateInfos(
                    getTemplateUrls(((OnlineTemplateSource) source).onlineItem), priority))
                    .transform(new Function<List<GetMakeupItemMetadatasResponse>, List<DownloadInfo>>() {
                        @Override
                        public List<DownloadInfo> apply(final List<GetMakeupItemMetadatasResponse> responses) {
                            return collectTemplates(Objects.requireNonNull(responses));
                        }
                    })
                    .transformAsync(new CheckAndDownloadFunction(this, foreground), CallingThread.ANY)
                    .transformAsync(new DownloadAllFunction(this, foreground), CallingThread.ANY)
                    .transform(new Function<List<File>, List<File>>() {
                        @Override
                        public List<File> apply(final List<File> files) {
                            Log.d("FunStickerBaseAdapter", "look parsed guid=" + source.getGuid());
                            loadTemplate();
                            updateDownloadedFlag();
                            return files;
                        }
                    }, CallingThread.ANY)
                    .transform(new Function<Object, File>() {
                        @Override
                        public File apply(final Object input) {
                            System.nanoTime();
                            return new File(targetPath);
                        }
                    }, CallingThread.MAIN);
        }

        /**
         * The zip path is taken only for online sources whose sticker lists reference elements;
         * every other source, online or not, takes the in-place path.
         */
        private ListenableFuture<File> startDownloadTask(final boolean foreground) {
            if (this.source instanceof OnlineTemplateSource
                    && !CollectionUtils.isEmpty(((OnlineTemplateSource) source).onlineItem.getReferenceElements())) {
                return downloadZipTemplate(foreground);
            }
            return downloadInPlaceTemplate(foreground);
        }

        /**
         * Does nothing for non-downloadable sources. Otherwise progress drops to 0, the current
         * template's session is detached before its files are deleted, and originalTemplate is
         * restored.
         */
        void resetDownload() {
            if (source.isDownloadable()) {
                downloadProgress = 0.0;
                template.detachSession();
                FileHelper.deleteRecursive(new File(targetPath));
                template = originalTemplate;
            }
        }

        /**
         * Queues one multi-part download and maps its result to the file. callerKey is the task's
         * key in the download queue; with prioritize set, FunStickerDownloader.cancelTask is
         * called with that same key after the task has started. The manager is published for
         * getDownloadProgress and cleared when the future finishes. Any exception while building
         * fails the returned future instead of being thrown.
         */
        ListenableFuture<File> downloadFile(final Object callerKey, final URI uri,
                final long fileSize, final File targetFile,
                final boolean isForeground,
                final boolean prioritize) {
            try {
                final MultiPartTaskBuilder taskBuilder = FunStickerDownloader.getDownloadQueue();
                taskBuilder.setTarget(uri, targetFile);
                taskBuilder.setKey(callerKey);
                taskBuilder.setPriority(isForeground ? Priority.FOREGROUND : Priority.BACKGROUND);

                // Only sizes from 1 to Integer.MAX_VALUE are passed on; for example the default 0
                // from getFileSize leaves the size unset on the builder.
                if (fileSize > 0L && fileSize <= Integer.MAX_VALUE) {
                    taskBuilder.setFileSize((int) fileSize);
                }

                final MultiPartTaskManager manager = taskBuilder.build();
                final ChainedFuture<File> future = ChainedFuture.wrap(manager.start2())
                        .transform(new Function<MultiPartTaskManager.DownloadResult, File>() {
                            @Override
                            public File apply(final MultiPartTaskManager.DownloadResult input) {
                                return input != null ? input.file : null;
                            }
                        });
                if (prioritize) {
                    FunStickerDownloader.cancelTask(callerKey);
                }
                taskManager = manager;
                // Read after build, so it is the size the manager knows, which may differ from the
                // fileSize argument.
                final double taskFileSize = taskManager.getFileSize();
                final long downloadStart = System.nanoTime();
                FutureCallbacks.addCallback(future, new AbstractFutureCallback<File>() {
                    @Override
                    public void onFinished() {
                        taskManager = null;
                    }

                    @Override
                    public void onSuccess(final File result) {
                        // On success the finished part's share, its size over the total, is added
                        // to downloadProgress, so the next part's live share adds on top. Example:
                        // a 4 MB part of a 10 MB total adds 0.4.
                        if (result != null && result.exists()) {
                            if (downloadedBytes > 0L) {
                                downloadProgress = downloadProgress + taskFileSize / downloadedBytes;
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        downloadProgress = 0.0;
                    }
                }, CallingThread.ANY);
                return future;
            } catch (final Throwable e) {
                return Futures.immediateFailedFuture(e);
            }
        }

        /**
         * Returns the guid of each reference element in order; the list is empty when there are
         * none.
         */
        private List<String> getTemplateUrls(final FunSticker templateInfo) {
            final List<FunSticker.ReferenceElement> tags = templateInfo.getReferenceElements();
            final List<String> urls = new ArrayList<>();
            if (!CollectionUtils.isEmpty(tags)) {
                for (final FunSticker.ReferenceElement tag : tags) {
                    urls.add(tag.getGuid());
                }
            }
            return urls;
        }

        /**
         * Finished share plus the live share of the running part. Example: with 0.4 stored and a
         * running 6 MB part of a 10 MB total whose averageProgress is 0.5, the result is 0.4 + 0.5
         * × 6 / 10 = 0.7. With no running manager, or a total of 0 or less, only the stored value
         * is returned. The manager is read once into a local because a callback clears the field.
         */
        final double getDownloadProgress() {
            final MultiPartTaskManager manager = this.taskManager;
            final long totalBytes = downloadedBytes;
            if (manager == null || totalBytes <= 0L) {
                return downloadProgress;
            }
            return downloadProgress + manager.averageProgress() * manager.getFileSize() / totalBytes;
        }

        boolean isReady() {
            synchronized (lock) {
                if (!source.isDownloadable()) {
                    return true;
                }
                return downloadFlag;
            }
        }

        boolean isPendingRefresh() {
            return !isReady() && downloadFuture != null;
        }

        /**
         * Feeds the prioritize flag of downloadFile. It is false when no view or adapter is
         * attached; otherwise it compares this guid's position with the adapter's selected
         * position.
         */
        final boolean isSelectedItem() {
            final FunStickerAdapter2 adapter = getAdapter();
            return adapter != null && adapter.findPositionByGuid(source.getGuid()) == adapter.getSelectedPosition();
        }

        /**
         * Parses the template from the directory found under targetPath and saves it to the
         * database with this source's type. Any throwable, including a null directory, is logged;
         * if parsing failed, the previous template stays in place.
         */
        void loadTemplate() {
            if (this.source.isDownloadable()) {
                final File dir = FunStickerTemplate.getTemplateDir(new File(targetPath));
                final FunStickerInfo.Source info = source.getSource();
                try {
                    Objects.requireNonNull(dir);
                    this.template = FunStickerTemplate.parseTemplate(dir.getAbsolutePath());
                    this.template.saveToDatabase(info);
                } catch (final Throwable e) {
                    Log.wtf("FunStickerBaseAdapter", "source=" + info + ", " + "new template=" + template + ", " +
                            "original template="
                            + originalTemplate, e);
                }
            }
        }

        /**
         * Non-downloadable sources always count as downloaded; downloadable ones need both the
         * target directory and a database record for the guid.
         */
        private boolean isTemplateDownloaded() {
            boolean templateDownloaded = true;
            if (source.isDownloadable()) {
                final FunStickerDao dao = FunStickerDao.getInstance();
                final File itemFolder = new File(this.targetPath);
                if (!itemFolder.exists() || !itemFolder.isDirectory()
                        || dao.getInfoByGuid(this.source.getGuid()) == null) {
                    templateDownloaded = false;
                }
            }
            return templateDownloaded;
        }

        /**
         * Only a change of view sets pendingRefresh, and a refresh tick is scheduled either way.
         * pendingRefresh later lets one foreground download call get the running future back
         * instead of null.
         */
        void attachView(final RecyclerView view) {
            if (viewRef.get() != view) {
                viewRef = new WeakReference<>(view);
                pendingRefresh = true;
            }
            DownloadStateRefresher.scheduleRefresh();
        }

        // Returns null when a download is already running and nothing is waiting for its result.
        ListenableFuture<File> download(final RecyclerView recyclerView, final boolean foreground) {
            // A ready state returns targetPath at once, without touching the view or the network.
            if (isReady()) {
                return Futures.immediateFuture(new File(targetPath));
            }
            attachView(recyclerView);
            // With a future already held, a foreground call hands it to
            // FunStickerDownloader.cancelTask. It then returns that future only if a view change
            // had set pendingRefresh; background calls always get null here.
            final ListenableFuture<File> runningFuture = downloadFuture;
            if (runningFuture != null) {
                if (foreground) {
                    cancelFuture(runningFuture);
                }
                if (pendingRefresh && foreground) {
                    pendingRefresh = false;
                    return downloadFuture;
                }
                return null;
            }
            // A foreground start clears pendingRefresh, so a later foreground call gets the
            // running future only after the view changes again.
            if (foreground) {
                pendingRefresh = false;
            }
            if (!NetworkManager.isNetworkConnected()) {
                return Futures.immediateFailedFuture(new ConnectException("No network connected!!!"));
            }
            // Checked after the network test, so a device that is offline reports ConnectException
            // even for an empty guid.
            if (TextUtils.isEmpty(this.source.getGuid())) {
                Log.wtf("FunStickerBaseAdapter", "newDownloadTask", new NotAnError("downloadData=" + source));
                return Futures.immediateFailedFuture(new IllegalArgumentException("GUID can't be empty."));
            }
            final DownloadTracker downloadTracker = new DownloadTracker(this.source.getGuid());
            // The chain first resets the folder on ioExecutor, then starts tracking and sets
            // downloadedBytes to the source's size before choosing the download path; the zip path
            // later adds the referenced sizes on top.
            final ChainedFuture<File> currentFuture =
                    ChainedFuture.wrap(prepareTemplateFolder())
                            .transformAsync(new AsyncFunction<Void, File>() {
                                @Override
                                public ListenableFuture<File> apply(final Void input) {
                                    downloadTracker.start();
                                    Log.d("FunStickerBaseAdapter", "startDownload guid=" + source.getGuid());
                                    downloadedBytes = source.getFileSize();
                                    return startDownloadTask(foreground);
                                }
                            });
            FutureCallbacks.addCallback(currentFuture, new AbstractFutureCallback<File>() {

                @Override
                public void onFinished() {
                    downloadTracker.stop();
                }

                @Override
                public void onFailure(final Throwable t) {
                    Log.e("FunStickerBaseAdapter", "download sticker failed", t);
                }

                @Override
                public void onSuccess(final File result) {
                }
            });

            // Stored before the refresher is scheduled, so its first tick already sees
            // isPendingRefresh as true.
            downloadFuture = currentFuture;
            DownloadStateRefresher.scheduleRefresh();
            final long startNanos = System.nanoTime();
            // Only DownloadErrorException failures are logged. The country comes from the init
            // response or falls back to the device locale. The failure counter goes up only when
            // the insert returns something other than -1, and the whole callback runs on
            // downloadExecutor.
            FutureCallbacks.addCallback(currentFuture, new AbstractFutureCallback<File>() {
                @Override
                public void onFailure(Throwable t) {
                    if (!(t instanceof MultiPartTaskManager.DownloadErrorException)) {
                        return;
                    }
                    final MultiPartTaskManager.DownloadErrorException ex = (MultiPartTaskManager.DownloadErrorException) t;
                    final InitResponse initResponse = NetworkManager.getInstance().getInitResponse();
                    final String country =
                            initResponse != null ? initResponse.getCountryCode() : Locale.getDefault().getCountry();
                    final DownloadFailedLog.Builder builder = new DownloadFailedLog.Builder();
                    builder.setGuid(source.getGuid());
                    builder.setUri(ex.result.uri.toString());
                    builder.setCountry(country);
                    builder.setErrors(ex.result.parts);
                    final DownloadFailedLog log = builder.build();
                    if (DownloadFailedLogDao.getInstance().insert(FunStickerPreferences.getDownloadFailedCount(), log) != -1L) {
                        FunStickerPreferences.incrementDownloadFailedCount();
                    }
                }

                @Override
                public void onSuccess(File result) {
                }
            }, downloadExecutor);
            // The future returned here is not currentFuture. It completes on the main thread only
            // after onDownloadFinished has cleared downloadFuture and notified the row. On
            // failure, doOnError resets the folder and rechecks the flag on the io scheduler
            // before the main-thread handlers run. fromFuture occupies an io thread until the
            // download ends.
            final SettableFuture<File> result = SettableFuture.create();
            io.reactivex.Single.fromFuture(currentFuture).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) {
                            Log.e("FunStickerBaseAdapter", "startDownload onFailure guid=" + source.getGuid(), t);
                            resetDownload();
                            updateDownloadedFlag();
                        }
                    }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ConsumerSingleObserver<>(new io.reactivex.functions.Consumer<File>() {
                @Override
                public void accept(final File value) {
                    onDownloadSuccess(startNanos);
                    onDownloadFinished();
                    result.set(value);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(final Throwable t) {
                    onDownloadFinished();
                    result.setException(t);
                }
            }));
            return result;
        }

        /**
         * Calls the adapter hook only while the state's view still carries a FunStickerAdapter2.
         */
        private void onDownloadSuccess(final long startNanos) {
            Log.d("FunStickerBaseAdapter", "startDownload onSuccess guid=" + source.getGuid());
            final FunStickerAdapter2 adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            adapter.onItemDownloaded(source.getGuid());
        }

        /**
         * Clearing downloadFuture first makes isPendingRefresh false, so the refresher stops after
         * its next tick and the rebind below shows the final state.
         */
        private void onDownloadFinished() {
            downloadFuture = null;
            final FunStickerAdapter2 adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            final int position = adapter.findPositionByGuid(source.getGuid());
            if (position < 0) {
                return;
            }
            adapter.notifyItemChanged(position);
        }

        /**
         * Passes the current weak view on to refreshItem, which rebinds progress only for a row
         * that has a holder.
         */
        private void refreshView() {
            final FunStickerAdapter2 adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            adapter.refreshItem(source, viewRef.get());
        }

        /**
         * Returns null when the weak view is gone or carries another adapter type, which turns
         * every adapter callback into a no-op.
         */
        private FunStickerAdapter2 getAdapter() {
            final RecyclerView recyclerView = viewRef.get();
            if (recyclerView == null) {
                return null;
            }
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof FunStickerAdapter2) {
                return (FunStickerAdapter2) adapter;
            }
            return null;
        }

        /**
         * Rejects the whole download when any info has status code 1 or 2, raising the matching
         * exception. Each info's size is added to downloadedBytes as it passes, so a rejection
         * partway keeps the earlier additions. It then downloads and unzips the main zip and
         * passes the infos on unchanged.
         */
        private static final class CheckAndDownloadFunction implements AsyncFunction<List<DownloadInfo>, List<DownloadInfo>> {
            private final FunStickerAdapter2.DownloadState downloadState;
            private final boolean foreground;

            CheckAndDownloadFunction(final FunStickerAdapter2.DownloadState downloadState, boolean foreground) {
                this.downloadState = downloadState;
                this.foreground = foreground;
            }

            @Override
            public ListenableFuture<List<DownloadInfo>> apply(final List<DownloadInfo> infos) {
                for (final DownloadInfo info : infos) {
                    final int statusCode = info.getStatusCode();
                    if (statusCode == 1) {
                        throw new NetworkManager.TemplateNotFoundException(info.getGuid());
                    } else if (statusCode == 2) {
                        throw new NetworkManager.TemplateVersionTooLowException(info.getGuid());
                    }
                    downloadState.downloadedBytes += info.getDownloadSize();
                }
                return ChainedFuture.wrap(downloadState.source.getUri())
                        .transformAsync(new StartDownloadFunction(this), CallingThread.ANY)
                        .transform(new UnzipAllFunction(this), CallingThread.ANY)
                        .transform(new Function<File, List<DownloadInfo>>() {
                            @Override
                            public List<DownloadInfo> apply(final File input) {
                                return infos;
                            }
                        }, CallingThread.ANY);
            }
        }

        /**
         * A fresh SettableFuture serves as the task key, so no other caller shares this key.
         */
        private static class StartDownloadFunction implements AsyncFunction<URI, File> {
            private final CheckAndDownloadFunction owner;

            StartDownloadFunction(CheckAndDownloadFunction checkAndDownloadFunction) {
                owner = checkAndDownloadFunction;
            }

            @Override
            public ListenableFuture<File> apply(final URI input) throws IOException {
                return owner.downloadState.downloadFile(
                        SettableFuture.create(),
                        input, owner.downloadState.source.getFileSize(),
                        FunStickerDownloader.createDownloadFile(
                                "fun_sticker_zip",
                                owner.downloadState.source.getGuid() + ".zip"),
                        owner.foreground, owner.downloadState.isSelectedItem());
            }
        }

        /**
         * The main zip is extracted into the root of targetPath, and the folder is passed on
         * instead of the zip file.
         */
        private static class UnzipAllFunction implements Function<File, File> {
            private final CheckAndDownloadFunction owner;

            UnzipAllFunction(CheckAndDownloadFunction checkAndDownloadFunction) {
                owner = checkAndDownloadFunction;
            }

            @Override
            public File apply(final File input) {
                final File folder = new File(owner.downloadState.targetPath);
                UnzipHelper.unzipFile(input, folder);
                return folder;
            }
        }

        /**
         * A new single-thread executor per call runs the referenced downloads one after another in
         * info order. shutdown still lets the queued tasks finish before the thread ends.
         * allAsList keeps that order and fails if any download fails.
         */
        private static class DownloadAllFunction implements AsyncFunction<List<DownloadInfo>, List<File>> {
            private final FunStickerAdapter2.DownloadState downloadState;
            private final boolean foreground;

            DownloadAllFunction(final FunStickerAdapter2.DownloadState downloadState, final boolean foreground) {
                this.downloadState = downloadState;
                this.foreground = foreground;
            }

            @Override
            public ListenableFuture<List<File>> apply(final List<DownloadInfo> infos) {
                final List<ListenableFuture<File>> futureList = new ArrayList<>();
                final ListeningExecutorService executorService =
                        MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
                for (final DownloadInfo info : infos) {
                    futureList.add(executorService.submit(new DownloadCallable(this, info)));
                }
                executorService.shutdown();
                return Futures.allAsList(futureList);
            }
        }

        /**
         * Marks the item's subfolder under targetPath as DOWNLOAD and passes the unzipped folder
         * through.
         */
        private static class PostUnzipFunction implements Function<File, File> {
            private final DownloadCallable callable;

            PostUnzipFunction(DownloadCallable callable) {
                this.callable = callable;
            }

            @Override
            public File apply(final File input) {
                Log.d("FunStickerBaseAdapter", "unzipped guid=" + callable.info.getGuid());
                System.nanoTime();
                FunStickerTemplate.setSourceType(
                        new File(callable.allFunction.downloadState.targetPath + "/" + callable.info.getGuid()),
                        UIDataType.SourceType.DOWNLOAD);
                return input;
            }
        }

        /**
         * get() blocks the executor thread until this item's download, unzip and marking have
         * finished, which keeps the referenced downloads sequential; a failure surfaces as
         * ExecutionException.
         */
        private static class DownloadCallable implements Callable<File> {
            final DownloadInfo info;
            final DownloadAllFunction allFunction;

            DownloadCallable(final DownloadAllFunction allFunction,
                    final DownloadInfo info) {
                this.allFunction = allFunction;
                this.info = info;
            }

            @Override
            public File call() throws IOException, InterruptedException, ExecutionException {
                final FunStickerAdapter2.DownloadState downloadState = allFunction.downloadState;
                final SettableFuture<Object> future = SettableFuture.create();
                final URI downloadUri = info.getDownloadUri();
                final long downloadSize = info.getDownloadSize();
                final File zipFile = FunStickerDownloader.createDownloadFile(
                        "fun_sticker_zip",
                        info.getGuid() + ".zip");
                return ChainedFuture.wrap(downloadState.downloadFile(future, downloadUri,
                        downloadSize, zipFile, allFunction.foreground, allFunction.downloadState.isSelectedItem()))
                        .transform(new UnzipFunction(this), CallingThread.ANY)
                        .transform(new PostUnzipFunction(this), CallingThread.ANY)
                        .get();
            }
        }

        /**
         * Each referenced zip is extracted into targetPath/guid, beside the contents of the main
         * zip.
         */
        private static class UnzipFunction implements Function<File, File> {
            private final DownloadCallable callable;

            UnzipFunction(DownloadCallable downloadCallable) {
                this.callable = downloadCallable;
            }

            @Override
            public File apply(final File rootZipFile) {
                final File unzipFolder = new File(
                        callable.allFunction.downloadState.targetPath + "/" + callable.info.getGuid());
                UnzipHelper.unzipFile(rootZipFile, unzipFolder);
                return unzipFolder;
            }
        }
    }

    /**
     * Key type of the state cache; each subclass defines equality and hash by guid. getFileSize
     * defaults to 0, which downloadFile treats as an unknown size.
     */
    private abstract static class TemplateSource {
        abstract String getGuid();

        abstract FunStickerInfo.Source getSource();

        abstract ListenableFuture<URI> getUri();

        abstract boolean isDownloadable();

        abstract FunStickerTemplate getTemplate();

        long getFileSize() {
            return 0L;
        }
    }

    /**
     * Same guid-based identity as its parent, but it is equal only to its own kind. It is always
     * downloadable and reports the source type it was created with.
     */
    private static final class DownloadedTemplateSource extends InPlaceTemplateSource {
        private final FunStickerInfo.Source sourceType;

        DownloadedTemplateSource(final FunStickerTemplate template,
                final FunStickerInfo.Source sourceType) {
            super(template);
            this.sourceType = sourceType;
        }

        @Override
        FunStickerInfo.Source getSource() {
            return sourceType;
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof DownloadedTemplateSource
                    && com.google.common.base.Objects.equal(template.getGuid(), ((DownloadedTemplateSource) obj).template.getGuid());
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(template.getGuid());
        }

        @Override
        public String toString() {
            return "Downloaded::source=" + sourceType + ", " + template;
        }

        @Override
        boolean isDownloadable() {
            return true;
        }
    }

    /**
     * Starts with the EMPTY template until a download is parsed; the URI and size come straight
     * from the sticker listing.
     */
    private static final class OnlineTemplateSource extends TemplateSource {
        private final FunSticker onlineItem;

        OnlineTemplateSource(final FunSticker onlineItem) {
            this.onlineItem = onlineItem;
        }

        @Override
        long getFileSize() {
            return onlineItem.getDownloadFileSize();
        }

        @Override
        String getGuid() {
            return onlineItem.getGuid();
        }

        @Override
        FunStickerInfo.Source getSource() {
            return FunStickerInfo.Source.ONLINE;
        }

        @Override
        ListenableFuture<URI> getUri() {
            return Futures.immediateFuture(onlineItem.getDownloadUri());
        }

        @Override
        FunStickerTemplate getTemplate() {
            return FunStickerTemplate.EMPTY;
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof OnlineTemplateSource
                    && com.google.common.base.Objects.equal(onlineItem.getGuid(), ((OnlineTemplateSource) obj).onlineItem.getGuid());
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(onlineItem.getGuid());
        }

        @Override
        public String toString() {
            return "Online::" + onlineItem;
        }

        @Override
        boolean isDownloadable() {
            return true;
        }
    }

    /**
     * Downloadable only for preset templates; the size and URI come from InPlaceUriCache when the
     * prefetch already has an entry.
     */
    private static class InPlaceTemplateSource extends TemplateSource {
        protected final FunStickerTemplate template;

        InPlaceTemplateSource(final FunStickerTemplate config) {
            this.template = config;
        }

        @Override
        long getFileSize() {
            // Falls back to 0 while the prefetch has no entry for this guid.
            final InPlaceUriCache.InPlaceUriEntry entry = InPlaceUriCache.getEntry(getGuid());
            return entry != null ? entry.fileSize : super.getFileSize();
        }

        @Override
        String getGuid() {
            return template.getGuid();
        }

        @Override
        FunStickerInfo.Source getSource() {
            return FunStickerInfo.Source.IN_PLACE_DOWNLOAD;
        }

        @Override
        FunStickerTemplate getTemplate() {
            return template;
        }

        @Override
        boolean isDownloadable() {
            return template.isPreset();
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof InPlaceTemplateSource
                    && com.google.common.base.Objects.equal(
                    template.getGuid(),
                    ((InPlaceTemplateSource) obj).template.getGuid());
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(template.getGuid());
        }

        @Override
        public String toString() {
            return "InPlace::" + template;
        }

        /**
         * Uses the prefetched URI when one exists; otherwise it asks for this single name. A
         * missing or bad URL fails the future with the thrown exception, a cancellation fails it
         * with CancellationException, and an error fails it with the converted TaskFailure.
         */
        @Override
        ListenableFuture<URI> getUri() {
            final String fileName = getGuid();
            Log.d("FunStickerBaseAdapter", "retrieveDownloadUri fileName=" + fileName);

            final InPlaceUriCache.InPlaceUriEntry entry = InPlaceUriCache.getEntry(fileName);
            final URI uri = entry != null ? entry.uri : null;
            if (uri != null) {
                Log.d("FunStickerBaseAdapter", "retrieveDownloadUri hit cache!!!");
                return Futures.immediateFuture(uri);
            }

            Log.d("FunStickerBaseAdapter", "retrieveDownloadUri no cache...");
            final NetworkManager networkManager = NetworkManager.getInstance();
            final SettableFuture<URI> future = SettableFuture.create();
            final GetDownloadItemsTask.DownloadItemsCallback callback =
                    new GetDownloadItemsTask.DownloadItemsCallback() {

                        @Override
                        public void onResult(final GetDownloadItemsResponse response) {
                            try {
                                final URI uri = URI.create(response.getUrlByName(fileName));
                                future.set(uri);
                            } catch (final Throwable t) {
                                future.setException(t);
                            }
                        }

                        @Override
                        public void onCancel(final Void data) {
                            future.setException(new CancellationException());
                        }

                        @Override
                        public void onError(final TaskFailure result) {
                            future.setException(TaskFailure.toRuntimeException(result));
                        }
                    };

            networkManager.enqueueTask(new GetDownloadItemsTask(new String[]{fileName}, callback));
            return future;
        }
    }

    /**
     * Asks every provider for its item once, in the constructor. Removal by index is supported;
     * add and set keep AbstractList's unsupported defaults.
     */
    public static final class StickerList extends AbstractList<StickerItem> {
        private final List<StickerItem> items = new ArrayList<>();

        /**
         * The returned list creates each provider on first access by index and keeps it for later
         * calls.
         */
        static List<StickerItemProvider> createCachedList(
                final List<FunStickerTemplate> sources, final StickerItemFactory factory) {
            return new CachedTemplateList(factory, sources);
        }

        /**
         * Creates one provider per database entry up front, in iteration order.
         */
        static List<StickerItemProvider> createItems(final Iterable<FunSticker> sourceList,
                final StickerItemFactory factory) {
            final List<StickerItemProvider> itemList = new ArrayList<>();
            for (final FunSticker template : sourceList) {
                itemList.add(factory.createFromDatabase(template));
            }
            return itemList;
        }

        @Override
        public StickerItem get(final int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public StickerItem remove(final int index) {
            return items.remove(index);
        }

        interface StickerItemFactory {

            StickerItemProvider createFromTemplate(final FunStickerTemplate template);

            StickerItemProvider createFromDatabase(final FunSticker info);
        }

        public StickerList(final List<StickerItemProvider> providers) {
            for (final StickerItemProvider provider : providers) {
                items.add(provider.provide());
            }
        }

        public interface StickerItemProvider {
            StickerItem provide();
        }

        // Creates each provider lazily on first access.
        private static final class CachedTemplateList extends AbstractList<StickerItemProvider> {
            final StickerItemFactory factory;
            final List<FunStickerTemplate> templates;
            private final LoadingCache<Integer, StickerItemProvider> cache =
                    CacheBuilder.newBuilder().build(new ItemCacheLoader(this));

            CachedTemplateList(final StickerItemFactory factory, final List<FunStickerTemplate> templates) {
                this.factory = factory;
                this.templates = templates;
            }

            @Override
            public StickerItemProvider get(final int index) {
                return cache.getUnchecked(index);
            }

            @Override
            public int size() {
                return templates.size();
            }
        }

        private static final class ItemCacheLoader extends CacheLoader<Integer, StickerItemProvider> {
            final CachedTemplateList owner;

            ItemCacheLoader(final CachedTemplateList cachedTemplateList) {
                owner = cachedTemplateList;
            }

            @Override
            public StickerItemProvider load(final Integer key) {
                return owner.factory.createFromTemplate(owner.templates.get(key));
            }
        }
    }

    public interface TemplateMapper {
        List<FunStickerAdapter2.StickerItem> map(final List<FunSticker> list);
    }

    /**
     * Holds static, weak references to the current view and mapper. The singleton is created on
     * the first setViewAndMapper, and its constructor registers the connectivity receiver once
     * unless test mode is on. Each broadcast with Wi-Fi lists stickers, maps them on ioExecutor,
     * starts background downloads on the main thread and rebinds the view.
     */
    protected static final class AutoDownloadHelper {
        private static Reference<RecyclerView> viewRef = References.emptyReference();
        private static Reference<FunStickerAdapter2.TemplateMapper> templateMapperRef = References.emptyReference();
        private static final LifecycleHelper.Condition networkChecker =
                new LifecycleHelper.Condition() {
                    @Override
                    public boolean isActive() {
                        return NetworkManager.isWifiConnected();
                    }
                };

        /**
         * Skips guids the user has deleted before, so they are not fetched again automatically.
         * Ready items yield a finished future, and items already downloading can yield null, so
         * the collection may hold nulls.
         */
        private static Collection<ListenableFuture<File>> collectAutoDownloads(
                final RecyclerView recyclerView, final Iterable<FunStickerAdapter2.StickerItem> items) {
            final Collection<ListenableFuture<File>> futures = new ArrayList<>();

            final Set<String> everDeletedGuids = FunStickerPreferences.getEverDeletedGuids();
            for (final FunStickerAdapter2.StickerItem item : items) {
                if (everDeletedGuids.contains(item.getGuid())) {
                    continue;
                }
                futures.add(item.download(recyclerView, false));
            }
            Log.d("AutoDownload", "autoDownload futuresCount=" + futures.size());
            return futures;
        }

        /**
         * Returns at once; the downloads carry on independently.
         */
        private static void awaitFutures(final Iterable<ListenableFuture<File>> futures, final long startNanos) {
        }

        private static List<FunStickerAdapter2.StickerItem> mapTemplates(final List<FunSticker> templates) {
            final FunStickerAdapter2.TemplateMapper mapper = templateMapperRef.get();
            if (mapper == null) {
                return Collections.emptyList();
            }
            return mapper.map(templates);
        }

        private static void downloadItems(final RecyclerView recyclerView,
                final Iterable<FunStickerAdapter2.StickerItem> items) {
            final long startNanos = System.nanoTime();
            awaitFutures(collectAutoDownloads(recyclerView, items), startNanos);
        }

        /**
         * A failed listing still runs the pass with an empty list, so the view is rebound either
         * way. The callback is wrapped with the Wi-Fi condition through LifecycleHelper.
         */
        private static void requestTemplates() {
            FutureCallbacks.addCallback(
                    FunStickerDownloadHelper.create(NetworkManager.getInstance()).listStickers(),
                    LifecycleHelper.guardCallback(
                            networkChecker,
                            new AbstractFutureCallback<List<FunSticker>>() {

                                private void handleTemplates(final List<FunSticker> templates) {
                                    io.reactivex.Single.fromCallable(new Callable<List<FunStickerAdapter2.StickerItem>>() {
                                        @Override
                                        public List<FunStickerAdapter2.StickerItem> call() {
                                            return mapTemplates(templates);
                                        }
                                    })
                                            .subscribeOn(ioExecutor)
                                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(RxObservers.fromConsumer(new io.reactivex.functions.Consumer<List<FunStickerAdapter2.StickerItem>>() {
                                                @Override
                                                public void accept(final List<FunStickerAdapter2.StickerItem> stickerItems) {
                                                    downloadAndRefresh(stickerItems);
                                                }
                                            }));
                                }

                                @Override
                                public void onSuccess(final List<FunSticker> templates) {
                                    handleTemplates(templates);
                                }

                                @Override
                                public void onFailure(final Throwable t) {
                                    Log.i("AutoDownload", "requestTemplates", t);
                                    handleTemplates(Collections.<FunSticker>emptyList());
                                }
                            }));
        }

        /**
         * The view may have been collected; downloads are then still requested with a null view,
         * and only the refresh is skipped.
         */
        private static void downloadAndRefresh(final Iterable<FunStickerAdapter2.StickerItem> items) {
            final RecyclerView recyclerView = viewRef.get();
            downloadItems(recyclerView, items);
            refreshView(recyclerView);
        }

        private static void refreshView(final RecyclerView recyclerView) {
            if (recyclerView == null) {
                return;
            }
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Returns the singleton; the first call triggers its creation and the receiver
         * registration.
         */
        static AutoDownloadHelper setViewAndMapper(final RecyclerView recyclerView,
                final FunStickerAdapter2.TemplateMapper mapper) {
            viewRef = new WeakReference<>(recyclerView);
            templateMapperRef = new WeakReference<>(mapper);
            return AutoDownloadHelperHolder.INSTANCE;
        }

        /**
         * Replaces only the view; the mapper registered earlier stays.
         */
        static void setView(final RecyclerView recyclerView) {
            viewRef = new WeakReference<>(recyclerView);
        }

        private AutoDownloadHelper() {
            if (TestConfigHelper.getInstance().isTestMode()) {
                return;
            }
            registerConnectivityReceiver();
        }

        /**
         * Registered on the application-wide context, so it outlives any one screen. Without Wi-Fi
         * the shared downloader is switched to background priority.
         */
        private static void registerConnectivityReceiver() {
            Globals.getInstance().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (networkChecker.isActive()) {
                        requestTemplates();
                    } else {
                        FunStickerDownloader.setPriority(Priority.BACKGROUND);
                    }
                }
            }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        private static final class AutoDownloadHelperHolder {
            private static final AutoDownloadHelper INSTANCE = new AutoDownloadHelper();
        }
    }

    /**
     * A map filled by one bulk request for all built-in guids, sent when the singleton is created.
     * Until the response arrives, or if the request fails or is cancelled, getEntry returns null
     * and callers fall back to a per-item request and a size of 0. Entries are written from the
     * network callback.
     */
    private static final class InPlaceUriCache {
        private static final Map<String, InPlaceUriCache.InPlaceUriEntry> uriMap = new HashMap<>();

        static InPlaceUriCache.InPlaceUriEntry getEntry(final String fileName) {
            return uriMap.get(fileName);
        }

        static InPlaceUriCache getInstance() {
            return InPlaceUriCache.InPlaceUriCacheHolder.INSTANCE;
        }

        private static void retrieveAndCacheAllUris() {
            Log.d("InPlaceUri", "retrieveAndCacheAllUris");

            final NetworkManager networkManager = NetworkManager.getInstance();
            final String[] allGuids = FunStickerTemplate.getAllGuids().toArray(new String[0]);
            networkManager.enqueueTask(new GetDownloadItemsTask(allGuids,
                    new GetDownloadItemsTask.DownloadItemsCallback() {

                        @Override
                        public void onResult(final GetDownloadItemsResponse response) {
                            final List<GetDownloadItemsResponse.Response.Item> items = response.getItems();
                            if (items != null) {
                                for (final GetDownloadItemsResponse.Response.Item item : items) {
                                    try {
                                        // An item that cannot become an entry is logged and
                                        // skipped, and the rest are still cached.
                                        final InPlaceUriCache.InPlaceUriEntry entry = new InPlaceUriCache.InPlaceUriEntry(item);
                                        uriMap.put(entry.fileName, entry);
                                    } catch (final Throwable e) {
                                        Log.w("InPlaceUri", "retrieveAndCacheAllUris", e);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(final Void data) {
                        }

                        @Override
                        public void onError(final TaskFailure result) {
                        }
                    }));
        }

        private InPlaceUriCache() {
            retrieveAndCacheAllUris();
        }

        private static final class InPlaceUriCacheHolder {
            private static final InPlaceUriCache INSTANCE = new InPlaceUriCache();
        }

        /**
         * The URI is rebuilt from the item's url text, which throws URISyntaxException for invalid
         * text; the name and size are taken as given.
         */
        static final class InPlaceUriEntry {
            final String fileName;
            final URI uri;
            final long fileSize;

            InPlaceUriEntry(final GetDownloadItemsResponse.Response.Item item)
                    throws URISyntaxException {
                this.fileName = item.name;
                this.uri = new URI(item.url.toString());
                final long lastModified = item.lastModified;
                this.fileSize = item.urlFileSize;
            }
        }
    }
}
