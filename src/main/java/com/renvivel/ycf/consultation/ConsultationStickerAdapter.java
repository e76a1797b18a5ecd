package com.renvivel.ycf.consultation;

import android.app.Activity;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.funcam.BaseStickerAdapter;
import com.renvivel.ycf.funcam.BaseStickerAdapter.StickerItem;
import com.renvivel.ycf.funcam.BaseStickerAdapter.StickerItemList;
import com.renvivel.ycf.funcam.BaseStickerAdapter.StickerItemList.StickerItemEntry;
import com.renvivel.ycf.funcam.BaseStickerAdapter.StickerItemSource;
import com.renvivel.ycf.funcam.FunCamStickerOrder;
import com.renvivel.ycf.funcam.FunStickerAdapter;
import com.renvivel.ycf.funcam.FunStickerTemplate;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerOrderStore;
import com.pf.common.objects.ObjectUtils;
import com.pf.common.utility.ListUtils;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sticker adapter that lists the stored sticker order for consultation mode and can download every
 * listed item.
 */
public final class ConsultationStickerAdapter extends FunStickerAdapter implements BaseStickerAdapter.StickerItemSource {
    public ConsultationStickerAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected StickerItemSource setDismissOnShare() {
        return this;
    }

    @Override
    public List<BaseStickerAdapter.StickerItem> createStickerItems(final List<FunSticker> templateMetadatas) {
        return new StickerItemList(buildStickerItems(templateMetadatas));
    }

    @Override
    protected void setTemplates(List<FunSticker> templateMetadatas) {
        final StickerItemList stickerItems = new StickerItemList(buildStickerItems(templateMetadatas));
        super.setItems(stickerItems);
    }

    @Override
    protected int build() {
        return 2;
    }

    public ListenableFuture<List<File>> buildAndShow() {
        List<ListenableFuture<File>> futures = new ArrayList<>();
        // Starts one download per entry in the current items, in list order, padding and "none"
        // entries included.
        for (StickerItem item : items) {
            futures.add(item.download(null, false));
        }
        return Futures.allAsList(futures);
    }

    // Leading padding and "none" entries, the ordered stickers, then trailing padding.
    private static List<StickerItemEntry> buildStickerItems(List<FunSticker> metadatas) {
        return ListUtils.concat(Arrays.asList(new StickerItemEntry[]{new PaddingStickerFactory(), new NoneStickerFactory()}),
                getOrderedStickers(), Collections.singletonList(new PaddingStickerFactory()));
    }

    private static List<StickerItemEntry> getOrderedStickers() {
        final List<FunCamStickerOrder.FunSticker> stickerOrder =
                FunStickerOrderStore.getInstance().getStickers();
        return createLazyItemList(stickerOrder);
    }

    private static List<StickerItemEntry> createLazyItemList(final List<FunCamStickerOrder.FunSticker> stickerOrder) {
        // A lazy view: each entry is built on every get, reading the order list as it is then. Its
        // size always follows that list.
        return new AbstractList<StickerItemEntry>() {

            @Override
            public StickerItemEntry get(int index) {
                return createEntry(index);
            }

            public StickerItemList.StickerItemEntry createEntry(int index) {
                StickerItemEntry stickerEntry;
                FunCamStickerOrder.FunSticker sticker = stickerOrder.get(index);
                if (sticker.getType() == FunCamStickerOrder.FunSticker.StickerType.ONLINE) {
                    FunSticker sticker1 = ArchiveDatabaseManager.getArchiveTaskStore().getById(sticker.getTid());
                    // An online sticker whose template record is missing is rejected here rather
                    // than passed on as null.
                    stickerEntry = new OnlineStickerFactory(ObjectUtils.requireNonNull(sticker1), true);
                } else {
                    // Any type other than ONLINE is treated as built in and looked up by GUID.
                    stickerEntry = new BuiltInStickerFactory(FunStickerTemplate.forGuid(sticker.getGuid()), true);
                }
                return stickerEntry;
            }

            @Override
            public int size() {
                return stickerOrder.size();
            }
        };
    }
}
