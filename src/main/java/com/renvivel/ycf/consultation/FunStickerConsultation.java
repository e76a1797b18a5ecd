/*
 * Builds the fun-sticker list shown in a panel: a padding item and a "none" item, then one item
 * per sticker stored in TryFunStickerDao, then a closing padding item. The list is lazy. Each
 * stored entry becomes an online or built-in sticker factory only when get is called, and online
 * stickers are looked up by tid in the archive template store. updateTemplates builds this list on
 * the shared IO executor and hands it to setItems on the main thread. map builds the same list
 * synchronously for callers that use this object as the template mapper, and exportAllFiles starts
 * a download for every held item and joins them into one future.
 */
package com.renvivel.ycf.consultation;

import android.app.Activity;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.funcam.FunCamStickerOrder;
import com.renvivel.ycf.funcam.FunStickerAdapter;
import com.renvivel.ycf.funcam.FunStickerAdapter2;
import com.renvivel.ycf.funcam.FunStickerPanel;
import com.renvivel.ycf.funcam.FunStickerTemplate;
import com.renvivel.ycf.funcamdatabase.funsticker.TryFunStickerDao;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.ListUtils;

import io.reactivex.Single;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Acts as its own TemplateMapper, so the default mapper and updateTemplates produce the same item
 * layout.
 */
public final class FunStickerConsultation extends FunStickerAdapter implements FunStickerAdapter2.TemplateMapper {

    public FunStickerConsultation(Activity activity, FunStickerPanel funStickerPanel) {
        super(activity, funStickerPanel);
    }

    @Override
    protected FunStickerAdapter2.TemplateMapper createDefaultMapper() {
        return this;
    }

    @Override
    protected int getTemplateCount() {
        return 2;
    }

    private static List<FunStickerAdapter2.StickerList.StickerItemProvider> loadFunStickerItems() {
        // Reads the stored entries each time it is called; updateTemplates reaches it off the main
        // thread, while map reaches it on the caller's thread.
        return toStickerItems(TryFunStickerDao.getInstance().getAll());
    }

    private static List<FunStickerAdapter2.StickerList.StickerItemProvider> toStickerItems(final List<FunCamStickerOrder.FunSticker> stickers) {
        // A read-only view whose size follows the wrapped list. Each get creates a new factory, so
        // repeated get calls for one index return distinct objects and repeat the database lookup.
        return new AbstractList<FunStickerAdapter2.StickerList.StickerItemProvider>() {
            @Override
            public FunStickerAdapter2.StickerList.StickerItemProvider get(int i) {
                FunCamStickerOrder.FunSticker funSticker = stickers.get(i);

                if (funSticker.getStickerType() == FunCamStickerOrder.FunSticker.StickerType.ONLINE) {
                    // Online entries need their template row, and checkNotNull guards against a
                    // tid that has no row in the archive store.
                    FunSticker sticker = ArchiveDatabaseManager.getArchiveTaskStore().getById(funSticker.getTid());
                    ObjectHelper.checkNotNull(sticker);
                    return new OnlineStickerFactory(sticker, true);
                }

                // Every type other than ONLINE takes the built-in path, resolved by guid.
                FunStickerTemplate template = FunStickerTemplate.getTemplate(funSticker.getGuid());
                return new BuiltInStickerFactory(template, true);
            }

            @Override
            public int size() {
                return stickers.size();
            }
        };
    }

    private static FunStickerAdapter2.StickerList createStickerResult(List<FunSticker> list) {
        return new FunStickerAdapter2.StickerList(buildStickerItems(list));
    }

    private static List<FunStickerAdapter2.StickerList.StickerItemProvider> buildStickerItems(List<FunSticker> list) {

        // Positions are fixed: index 0 is padding, 1 is the none item, stored stickers start at
        // index 2, and the last index is padding again. With three stored stickers the list has
        // six items.
        return ListUtils.concat(
                Arrays.asList(new FunStickerAdapter2.StickerList.StickerItemProvider[]{
                        new PaddingStickerFactory(),
                        new NoneStickerFactory()
                }),
                loadFunStickerItems(),
                Collections.singletonList(
                        new PaddingStickerFactory()
                )
        );
    }

    @Override
    protected io.reactivex.Completable updateTemplates(final List<FunSticker> list) {
        // The DAO reads happen inside the Callable, when it runs, rather than when updateTemplates
        // is called. The built list reaches setItems in the callback below.
        return Single.fromCallable(
                new Callable<FunStickerAdapter2.StickerList>() {
                    @Override
                    public FunStickerAdapter2.StickerList call() {
                        return createStickerResult(list);
                    }
                })
                .subscribeOn(FunStickerAdapter2.ioExecutor)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(new io.reactivex.functions.Consumer<FunStickerAdapter2.StickerList>() {
                    @Override
                    public void accept(FunStickerAdapter2.StickerList stickerGroups) {
                        setItems(stickerGroups);
                    }
                })
                .ignoreElement();
    }

    public ListenableFuture<List<File>> exportAllFiles() {
        List<ListenableFuture<File>> list = new ArrayList<>();
        // Uses the superclass items as they are at call time, so a call made before
        // updateTemplates finishes exports the previous list.
        for (FunStickerAdapter2.StickerItem item : items) {
            list.add(item.download(null, false));
        }
        // allAsList fails as a whole if any download fails; an empty items list gives a future of
        // an empty list.
        return Futures.allAsList(list);
    }

    @Override
    public List<FunStickerAdapter2.StickerItem> map(List<FunSticker> list) {
        // Builds the list like createStickerResult but on the caller's thread, so the DAO reads
        // happen during this call.
        return new FunStickerAdapter2.StickerList(buildStickerItems(list));
    }
}
