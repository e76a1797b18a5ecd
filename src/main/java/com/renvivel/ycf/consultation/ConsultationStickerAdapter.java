/*
 * Adapts the fun-sticker adapter for consultation mode. Both the mapper and updateTemplates build
 * items from the sticker order stored in TryFunStickerDao, not from the metadata passed in. That
 * order is wrapped with a padding entry and a "none" entry at the front and a padding entry at the
 * end. Entries are created lazily per index: online stickers are looked up in the archive store by
 * tid, and built-ins by guid. buildAndShow starts a download for every current item and joins them
 * into one future.
 */
package com.renvivel.ycf.consultation;

import android.app.Activity;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.funcam.FunStickerAdapter2;
import com.renvivel.ycf.funcam.FunStickerAdapter2.StickerItem;
import com.renvivel.ycf.funcam.FunStickerAdapter2.StickerList;
import com.renvivel.ycf.funcam.FunStickerAdapter2.StickerList.StickerItemProvider;
import com.renvivel.ycf.funcam.FunStickerAdapter2.TemplateMapper;
import com.renvivel.ycf.funcam.FunCamStickerOrder;
import com.renvivel.ycf.funcam.FunStickerAdapter;
import com.renvivel.ycf.funcam.FunStickerTemplate;
import com.renvivel.ycf.funcamdatabase.funsticker.TryFunStickerDao;
import com.pf.common.objects.ObjectUtils;
import com.pf.common.utility.ListUtils;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ConsultationStickerAdapter extends FunStickerAdapter implements FunStickerAdapter2.TemplateMapper {
    public ConsultationStickerAdapter(Activity activity) {
        super(activity, null);
    }

    @Override
    protected TemplateMapper createDefaultMapper() {
        // The adapter serves as its own mapper, so the map method below produces the item list.
        return this;
    }

    @Override
    public List<FunStickerAdapter2.StickerItem> map(final List<FunSticker> templateMetadatas) {
        return new StickerList(buildStickerItems(templateMetadatas));
    }

    @Override
    protected io.reactivex.Completable updateTemplates(List<FunSticker> templateMetadatas) {
        final StickerList stickerItems = new StickerList(buildStickerItems(templateMetadatas));
        super.setItems(stickerItems);
        // Items are set synchronously, so the returned Completable has already completed.
        return io.reactivex.Completable.complete();
    }

    @Override
    protected int getTemplateCount() {
        return 2;
    }

    public ListenableFuture<List<File>> buildAndShow() {
        // allAsList keeps the order of items and fails as a whole if any single download fails.
        List<ListenableFuture<File>> futures = new ArrayList<>();
        for (StickerItem item : items) {
            futures.add(item.download(null, false));
        }
        return Futures.allAsList(futures);
    }

    // Leading padding and "none" entries, the ordered stickers, then trailing padding.
    private static List<StickerItemProvider> buildStickerItems(List<FunSticker> metadatas) {
        // The metadata argument is not read; for example, three stored stickers give six entries:
        // padding, none, the three stickers, then padding.
        return ListUtils.concat(Arrays.asList(new StickerItemProvider[]{new PaddingStickerFactory(), new NoneStickerFactory()}),
                getOrderedStickers(), Collections.singletonList(new PaddingStickerFactory()));
    }

    private static List<StickerItemProvider> getOrderedStickers() {
        final List<FunCamStickerOrder.FunSticker> stickerOrder =
                TryFunStickerDao.getInstance().getAll();
        // The stored order is read once here, while the providers are built only when each index
        // is accessed.
        return createLazyItemList(stickerOrder);
    }

    private static List<StickerItemProvider> createLazyItemList(final List<FunCamStickerOrder.FunSticker> stickerOrder) {
        // This list view creates a new provider on every get, so reading the same index twice
        // repeats the lookup and returns a different object.
        return new AbstractList<StickerItemProvider>() {

            @Override
            public StickerItemProvider get(int index) {
                return createEntry(index);
            }

            public StickerList.StickerItemProvider createEntry(int index) {
                StickerItemProvider stickerEntry;
                FunCamStickerOrder.FunSticker sticker = stickerOrder.get(index);
                if (sticker.getStickerType() == FunCamStickerOrder.FunSticker.StickerType.ONLINE) {
                    // Online entries take their template from the archive store using the tid
                    // saved in the order.
                    FunSticker stickerTemplate = ArchiveDatabaseManager.getArchiveTaskStore().getById(sticker.getTid());
                    stickerEntry = new OnlineStickerFactory(ObjectUtils.requireNonNull(stickerTemplate), true);
                } else {
                    // Any entry that is not online is resolved from the built-in templates by its
                    // guid.
                    stickerEntry = new BuiltInStickerFactory(FunStickerTemplate.getTemplate(sticker.getGuid()), true);
                }
                return stickerEntry;
            }

            @Override
            public int size() {
                // The size follows the order list captured when this view was created, so later
                // changes in the store are not seen.
                return stickerOrder.size();
            }
        };
    }
}
