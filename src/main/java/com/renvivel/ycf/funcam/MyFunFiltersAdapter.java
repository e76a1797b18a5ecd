/*
 * Backs a RecyclerView of fun stickers that mixes online stickers, downloaded stickers, bundled
 * templates and one ad slot at the top. Construction starts the inherited loader. When it
 * finishes, the full list is built on ioExecutor and applied on the main thread, where
 * backingItems is replaced but any ad item at index 0 is kept. Shown ads come through a
 * PublishSubject and are also applied on the main thread, replacing or inserting the ad item at
 * index 0. exposedKeys records the GUIDs of downloaded items, and activity destruction destroys
 * the ad holder and disposes the destroyed-event subscription.
 */
package com.renvivel.ycf.funcam;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.YCF_MyFunFiltersEvent;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerDao;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerInfo;
import com.renvivel.ycf.utility.ad.AdConfigFactory;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;
import com.pf.common.checks.Checks;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureSuccessCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.rx.SingleObservers;
import com.pf.common.utility.ListUtils;
import com.lanroRel.AdLoader2;
import com.lanroRel.BaseAdapter2;
import com.lanroRel.PFAdViewResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;

public class MyFunFiltersAdapter extends FunStickerAdapter2 {

    /**
     * The list passed to setItems, changed only on the main thread. When an ad item is present, it
     * sits at index 0.
     */
    private final List<StickerItem> backingItems = new ArrayList<>();
    /**
     * GUIDs of downloaded items. The copy-on-write set lets other threads read it without locking
     * and ignores duplicate adds.
     */
    private final Set<String> exposedKeys = new CopyOnWriteArraySet<>();
    /**
     * The future from the inherited loader, returned unchanged. The sticker list is rebuilt only
     * after it finishes.
     */
    private final ListenableFuture<List<FunSticker>> databaseStickersFuture;
    private final com.renvivel.ycf.utility.ad.AdViewHolder adUtils;
    /**
     * Starts disposed so releaseResources has something to dispose before setupSubscriptions
     * stores the real subscription.
     */
    private Disposable disposable = Disposables.disposed();

    public MyFunFiltersAdapter(NewBaseActivity activity) {
        super(activity, Arrays.asList(ViewType.values()));
        databaseStickersFuture = loadStickersAsync();
        adUtils = new com.renvivel.ycf.utility.ad.AdViewHolder(AdConfigFactory.createFilterRoomParams());
        setupSubscriptions(activity);
    }

    /**
     * Reads the database and template stores. It is called off the main thread, from the Single in
     * loadStickersAsync.
     */
    private static StickerList buildStickerList() {
        final List<FunSticker> onlineInfos = loadOnlineStickers();
        return new StickerList(buildItems(onlineInfos));
    }

    /**
     * Drops database stickers whose GUID belongs to an online sticker or a bundled template, so
     * each sticker appears once in buildItems. For example, with online GUIDs {a} and template
     * GUIDs {b, c}, database rows a, b and d leave only d.
     */
    private static List<StickerList.StickerItemProvider> buildBuiltInItems(final List<FunSticker> onlineFunStickers, List<String> filteredOutGuids) {
        final Set<String> excludedKeys = new HashSet<>();
        for (FunSticker sticker : onlineFunStickers) {
            excludedKeys.add(sticker.getGuid());
        }
        excludedKeys.addAll(filteredOutGuids);

        final FunStickerDao dao = FunStickerDao.getInstance();
        final List<FunStickerInfo> infos = dao.getLatestInfos(Integer.MAX_VALUE);
        // Copied into an ArrayList because the Guava filter is a live view that re-runs the
        // predicate on every size and get call.
        final List<FunStickerInfo> unexcludedInfos = new ArrayList<>(Collections2.filter(infos, new Predicate<FunStickerInfo>() {
            @Override
            public boolean apply(FunStickerInfo info) {
                return !excludedKeys.contains(info.getGuid());
            }
        }));

        // A read-only list in which each get parses the template folder again and returns a new
        // provider.
        return new AbstractList<StickerList.StickerItemProvider>() {
            @Override
            public int size() {
                return unexcludedInfos.size();
            }

            @Override
            public StickerList.StickerItemProvider get(int index) {
                return new BuiltInItemSource(FunStickerTemplate.parseTemplate(unexcludedInfos.get(index).getFolder()));
            }
        };
    }

    /**
     * Keeps the order of the cached IDs and skips any ID with no matching row.
     */
    private static List<FunSticker> loadOnlineStickers() {
        final TemplateDao dao = ArchiveDatabaseManager.getArchiveTaskStore();
        final List<Long> cachedTids = FunStickerPreferences.getCachedTids();
        final List<FunSticker> stickers = new ArrayList<>();
        for (final Long tid : cachedTids) {
            final FunSticker s = dao.getById(tid);
            if (s != null) {
                stickers.add(s);
            }
        }
        return stickers;
    }

    /**
     * Returns a new, mutable list in random order, without the items whose GUID is in guids. Every
     * call rebuilds the whole list, database reads included.
     */
    static List<StickerItem> shuffledExcluding(final List<String> guids) {
        StickerList stickerList = new StickerList(buildItems(loadOnlineStickers()));
        FluentIterable<StickerItem> filteredItem = FluentIterable.from(stickerList).filter(new Predicate<StickerItem>() {
            @Override
            public boolean apply(StickerItem item) {
                return !guids.contains(item.getGuid());
            }
        });

        final List<StickerItem> shuffled = new ArrayList<>(filteredItem.toList());
        Collections.shuffle(shuffled);
        return shuffled;
    }

    /**
     * Joins five sources, listed here in display order: cached online stickers, database stickers
     * not covered by the others, then default, featured and non-default templates.
     */
    private static List<StickerList.StickerItemProvider> buildItems(final List<FunSticker> onlineFunStickers) {
        StickerList.StickerItemFactory factory = new DefaultSourceFactory();
        return ListUtils.concat(
                StickerList.createItems(onlineFunStickers, factory),
                buildBuiltInItems(onlineFunStickers, FunStickerTemplate.getAllGuids()),
                StickerList.createCachedList(FunStickerTemplate.loadAllDefaultTemplates(), factory),
                StickerList.createCachedList(FunStickerTemplate.loadFeaturedTemplates(), factory),
                StickerList.createCachedList(FunStickerTemplate.loadNonDefaultTemplates(), factory));
    }

    /**
     * With no cached IDs, returns the first default template, or the EMPTY template when there is
     * none; otherwise it looks up the first cached ID. If that row is missing, the null sticker
     * still selects the FunSticker constructor, and provide then falls back to a built-in item for
     * EMPTY.
     */
    static StickerItem createDefaultItem() {
        final List<Long> cachedTids = FunStickerPreferences.getCachedTids();

        final StickerList.StickerItemProvider source;

        if (cachedTids.isEmpty()) {
            final List<FunStickerTemplate> templates = FunStickerTemplate.loadDefaultTemplates();
            source = new StickerItemSource(templates.isEmpty() ? FunStickerTemplate.EMPTY : templates.get(0));
        } else {
            final Long tid = cachedTids.get(0);
            final TemplateDao dao = ArchiveDatabaseManager.getArchiveTaskStore();
            final FunSticker sticker = dao.getById(tid);
            source = new StickerItemSource(sticker);
        }

        return source.provide();
    }

    /**
     * Both the ad listener and the main-thread subscriber are installed before reloadAd, because a
     * PublishSubject does not replay events sent before subscription. If the ad adapter is already
     * loading, the holder is pushed at once so the ad slot is added without waiting for onShown.
     */
    private void setupSubscriptions(NewBaseActivity activity) {
        // Only completion of the destroyed stream triggers the release; its errors are ignored.
        disposable = activity.observeDestroyed().subscribe(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                releaseResources();
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
            }
        });

        adUtils.setAdCallback(new AdConfigFactory.AdCallback() {
            @Override
            public void onReady() {
                adUtils.reloadAd();
            }
        });

        // Carries shown ads from the ad callbacks to the main-thread subscriber below. Apart from
        // the list loader, that subscriber is the only code that changes backingItems.
        final PublishSubject<com.renvivel.ycf.utility.ad.AdViewHolder> callerPublish = PublishSubject.create();
        adUtils.setViewListener(new AdLoader2.ShowCallback() {
            @Override
            public void onLoaded(int type) {
                new YCF_MyFunFiltersEvent(YCF_MyFunFiltersEvent.Operation.ADS).send();
            }

            @Override
            public void onClicked(int type) {

            }

            @Override
            public void onLoadFailed(int errCode) {
                // A failed load only updates the ad holder's visibility; the list is left as it
                // is.
                adUtils.updateAdVisibility();
            }

            @Override
            public void onShown(int type) {
                callerPublish.onNext(adUtils);
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onRewarded(int type) {

            }
        });

        callerPublish.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.functions.Consumer<com.renvivel.ycf.utility.ad.AdViewHolder>() {
                @Override
                public void accept(com.renvivel.ycf.utility.ad.AdViewHolder adViewHolder) {
                    // Removes any existing ad item first, so the list never holds more than one ad
                    // at its head.
                    if (!backingItems.isEmpty() && backingItems.get(0) instanceof StickerItem.AdItem) {
                        backingItems.remove(0);
                    }
                    backingItems.add(0, new AdItemSource(adViewHolder).provide());
                    // The same list instance is passed on every update.
                    MyFunFiltersAdapter.this.setItems(backingItems);
                }
            }, io.reactivex.internal.functions.Functions.emptyConsumer());
        adUtils.reloadAd();

        final BaseAdapter2 adAdapter = adUtils.getAdapter();
        if (adAdapter != null) {
            if (adAdapter.isLoading()) {
                callerPublish.onNext(adUtils);
            }
        }
    }

    /**
     * Keeps an ad item at index 0 across a reload and discards everything else. Example: [Ad, A,
     * B] with new stickers [C, D] becomes [Ad, C, D], while [A, B] becomes [C, D].
     */
    private void replaceItems(StickerList stickerList) {
        final StickerItem firstItem;

        if (!backingItems.isEmpty() && backingItems.get(0) instanceof StickerItem.AdItem) {
            firstItem = backingItems.remove(0);
        } else {
            firstItem = null;
        }

        backingItems.clear();

        if (null != firstItem) {
            backingItems.add(0, firstItem);
        }

        backingItems.addAll(stickerList);
    }

    /**
     * Records the GUID of each downloaded item whose GUID is non-empty and not yet present.
     */
    private void collectExposedKeys() {
        // These are lazy views over backingItems; addAll consumes them immediately, before backingItems can
        // change.
        final Collection<String> set = Collections2.transform(Collections2.filter(backingItems, new Predicate<StickerItem>() {
            @Override
            public boolean apply(final StickerItem item) {
                return !TextUtils.isEmpty(item.getGuid()) && !exposedKeys.contains(item.getGuid()) && item.isDownloaded();
            }
        }), new Function<StickerItem, String>() {
            @Override
            public String apply(StickerItem stickerItem) {
                return stickerItem.getGuid();
            }
        });

        exposedKeys.addAll(set);
    }

    /**
     * Returns the loader future at once. The Single that builds the list is subscribed only from
     * the callback's onFinished.
     */
    private ListenableFuture<List<FunSticker>> loadStickersAsync() {
        final ListenableFuture<List<FunSticker>> moreLoader = moreViewLoader.listStickers();
        FutureUtils.addCallback(moreLoader, new FutureSuccessCallback<List<FunSticker>>() {
            @Override
            public void onFinished() {
                subscribeStickers();
            }

            private void subscribeStickers() {
                io.reactivex.Single.fromCallable(new Callable<StickerList>() {
                    @Override
                    public StickerList call() {
                        return buildStickerList();
                    }
                }).subscribeOn(ioExecutor).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(SingleObservers.singleObserver(
                        new io.reactivex.functions.Consumer<StickerList>() {
                            @Override
                            public void accept(StickerList items) {
                                // collectExposedKeys reads backingItems, so it must run after the
                                // replacement.
                                replaceItems(items);
                                setItems(backingItems);
                                collectExposedKeys();
                            }
                        })
                );
            }
        });
        return moreLoader;
    }

    @Override
    int findPositionByGuid(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return -1;
        }
        int position = 0;
        for (StickerItem item : items) {
            if (guid.equals(item.getGuid())) {
                return position;
            }
            position++;
        }

        return -1;
    }

    @Override
    protected void onItemDownloaded(String guid) {
        super.onItemDownloaded(guid);

        // Empty GUIDs are not recorded.
        if (!TextUtils.isEmpty(guid)) {
            exposedKeys.add(guid);
        }
    }

    /**
     * Forgets the item's GUID and cancels its download; position must be valid for getItem.
     */
    public void deleteItem(int position) {
        final StickerItem item = getItem(position);

        if (!TextUtils.isEmpty(item.getGuid())) {
            exposedKeys.remove(item.getGuid());
        }

        item.cancelDownload();
    }

    /**
     * Runs when the activity is destroyed, and can also be called directly.
     */
    public void releaseResources() {
        adUtils.destroy();
        disposable.dispose();
    }

    public ListenableFuture<List<FunSticker>> getDatabaseStickersFuture() {
        return databaseStickersFuture;
    }

    public String getKeyAt(int position) {
        return getItem(position).getGuid();
    }

    public FunStickerTemplate getTemplateAt(int position) {
        return getItem(position).getTemplate();
    }

    public boolean hasExposedItems() {
        return !exposedKeys.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item is created with a ViewType ordinal, and ViewType.values() was handed to the
        // superclass, so this value selects the matching view holder creator.
        return getItem(position).position;
    }

    public boolean isNewItemAt(int position) {
        return getItem(position).isNew();
    }

    public boolean isDownloadingAt(int position) {
        return getItem(position).isDownloading();
    }

    public boolean isAvailableAt(int position) {
        return getItem(position).isDownloaded();
    }

    public void refreshAds() {
        adUtils.loadAd();
    }

    /**
     * Never returns null: when downloadItem gives no future, an already cancelled future is
     * returned.
     */
    public ListenableFuture<File> downloadAt(RecyclerView parent, int position) {
        final StickerItem item = getItem(position);

        final ListenableFuture<File> future = downloadItem(item, parent, true);
        if (future != null) {
            FutureUtils.addCallback(future, new AbstractFutureCallback<File>() {
                @Override
                public void onSuccess(File file) {
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });

            return future;
        } else {
            return Futures.immediateCancelledFuture();
        }
    }

    /**
     * Builds the ad list item. attachTo clears the holder each time and adds the ad view only when
     * showAd produced one. An expired ad makes the holder update its visibility; other errors
     * leave the holder empty.
     */
    private static class AdItemSource implements StickerList.StickerItemProvider {

        final com.renvivel.ycf.utility.ad.AdViewHolder adUtils;

        private AdItemSource(final com.renvivel.ycf.utility.ad.AdViewHolder adUtils) {
            Checks.checkNotNullWithMessage(adUtils, "adUtils should not be null");
            this.adUtils = adUtils;
        }

        @Override
        public StickerItem provide() {
            return new StickerItem.AdItem(ViewType.STICKER_AD.ordinal(), new StickerItem.AdItem.AdContainerCallback() {
                @Override
                public void attachTo(final ViewGroup adHolder) {
                    adHolder.removeAllViews();
                    final PFAdViewResult result = adUtils.showAd(AdConfigFactory.filterRoomAdConfig, adHolder, null);
                    if (result.view != null) {
                        adHolder.addView(result.view);
                        YCF_MyFunFiltersEvent.setAdsShown(true);
                    } else if (PFAdViewResult.ViewError.AD_EXPIRED == result.error) {
                        adUtils.updateAdVisibility();
                    }
                }
            });
        }
    }

    /**
     * Creates StickerItemSource providers for both template-based and database-based entries.
     */
    private static final class DefaultSourceFactory implements StickerList.StickerItemFactory {

        @Override
        public StickerList.StickerItemProvider createFromTemplate(FunStickerTemplate template) {
            return new StickerItemSource(template);
        }

        @Override
        public StickerList.StickerItemProvider createFromDatabase(FunSticker sticker) {
            return new StickerItemSource(sticker);
        }
    }

    /**
     * Holds either a template or an online sticker. provide prefers the online sticker and returns
     * a built-in item for EMPTY when both are null.
     */
    private static final class StickerItemSource implements StickerList.StickerItemProvider {
        final FunStickerTemplate template;
        final FunSticker onlineSticker;

        private StickerItemSource(FunStickerTemplate builtInItemTmpl) {
            template = builtInItemTmpl;
            onlineSticker = null;
        }

        private StickerItemSource(FunSticker onlineSticker) {
            this.template = null;
            this.onlineSticker = onlineSticker;
        }

        @Override
        public StickerItem provide() {
            if (null != onlineSticker) {
                return new StickerItem.OnlineItem(ViewType.STICKER_ONLINE.ordinal(), onlineSticker);
            }
            final FunStickerTemplate tmpl = template == null ? FunStickerTemplate.EMPTY : template;
            return new StickerItem.BuiltInItem(ViewType.STICKER_BUILT_IN.ordinal(), tmpl);
        }
    }

    /**
     * Used for database rows. It yields a downloaded item that uses the built-in view type and is
     * marked as an in-place download.
     */
    private static final class BuiltInItemSource implements StickerList.StickerItemProvider {

        final FunStickerTemplate template;

        private BuiltInItemSource(FunStickerTemplate template) {
            this.template = template;
        }

        @Override
        public StickerItem provide() {
            return new StickerItem.DownloadedItem(
                    ViewType.STICKER_BUILT_IN.ordinal(), template, FunStickerInfo.Source.IN_PLACE_DOWNLOAD);
        }
    }

    private static final class OnlineStickerViewHolder extends StickerViewHolder.OnlineViewHolder {

        OnlineStickerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindItem(StickerItem item, FunStickerAdapter2 adapter) {
            super.bindItem(item, adapter);

            if (!item.isDownloading() && !item.isDownloaded()) {
                findChildView(R.id.downloadProgressCover).setVisibility(View.VISIBLE);
            }

            final View newBadgeView = findChildView(R.id.newBadgeView);
            final View removeBadgeView = findChildView(R.id.deleteButton);

            final View highlightIcon = findChildView(R.id.highlightIcon);

            if (removeBadgeView.getVisibility() == View.VISIBLE && newBadgeView.getVisibility() == View.VISIBLE) {
                newBadgeView.setVisibility(View.GONE);
            }

            if (removeBadgeView.getVisibility() == View.VISIBLE && highlightIcon.getVisibility() == View.VISIBLE) {
                highlightIcon.setVisibility(View.GONE);
            }
        }

        @Override
        protected boolean isWrapEnabled() {
            return false;
        }
    }

    private static final class BuiltInStickerViewHolder extends StickerViewHolder.DownloadedViewHolder {

        BuiltInStickerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindItem(StickerItem item, FunStickerAdapter2 adapter) {
            super.bindItem(item, adapter);

            if (item.hasPromotionIcon()) {
                if (!item.isDownloading() && !item.isDownloaded()) {
                    findChildView(R.id.downloadProgressCover).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected boolean isWrapEnabled() {
            return false;
        }
    }

    /**
     * Each item stores its constant's ordinal, which getItemViewType returns as the view type. The
     * first two constants share a layout but bind through different holders.
     */
    private enum ViewType implements SelectableAdapter.ViewHolderCreator<StickerViewHolder> {
        STICKER_BUILT_IN(R.layout.item_my_fun_sticker) {
            @Override
            public StickerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                final View root = inflater.inflate(layoutId, parent, false);
                return new BuiltInStickerViewHolder(root);
            }
        },
        STICKER_ONLINE(R.layout.item_my_fun_sticker) {
            @Override
            public StickerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                final View root = inflater.inflate(layoutId, parent, false);
                return new OnlineStickerViewHolder(root);
            }
        },
        STICKER_AD(R.layout.item_filter_room_ad_sticker) {
            @Override
            public StickerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                final View root = inflater.inflate(layoutId, parent, false);
                return new StickerViewHolder.AdViewHolder(root);
            }
        };

        final int layoutId;

        ViewType(int layoutId) {
            this.layoutId = layoutId;
        }
    }
}
