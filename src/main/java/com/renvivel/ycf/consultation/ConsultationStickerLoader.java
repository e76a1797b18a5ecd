/*
 * Supplies the consultation sticker list. If template ids were cached earlier, their metadata is
 * read from the local archive store without a network call. Otherwise the template list is
 * requested for the stored brand ID. The ids of the usable entries are then cached, and the full
 * response order is saved to TryFunStickerDao. That saved order is what ConsultationStickerAdapter
 * later reads to build its items.
 */
package com.renvivel.ycf.consultation;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.funcam.FunCamStickerOrder;
import com.renvivel.ycf.funcam.FunStickerPreferences;
import com.renvivel.ycf.funcam.FunStickerTemplate;
import com.renvivel.ycf.funcamdatabase.funsticker.TryFunStickerDao;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.GetBrandTemplateListTask;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.GetTemplateListResponse;
import com.renvivel.ycf.pages.moreview.MoreViewBase;
import com.pf.common.concurrent.CallingThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConsultationStickerLoader extends MoreViewBase {
    /**
     * This is the shared filter sent with every brand template-list request.
     */
    private static final TemplateFilter stickerListType = new TemplateFilter(OrderType.Custom, CategoryType.FUN_STICKER_16TO9);

    public ConsultationStickerLoader(NetworkManager networkManager) {
        super(networkManager);
    }

    @Override
    public ListenableFuture<List<FunSticker>> fetchStickers() {
        List<Long> tids = FunStickerPreferences.getCachedTids();
        // A non-empty cache always wins, even when some cached ids no longer have stored records;
        // those ids are simply skipped, and only an empty cache triggers the request.
        return !tids.isEmpty()
                ? Futures.immediateFuture(getStickersByIds(tids))
                : Futures.transform(networkManager.submitTask(new GetBrandTemplateListTask(stickerListType, ConsultationDialogs.getBrandId())),
                new Function<GetTemplateListResponse, List<FunSticker>>() {
                    @Override
                    public List<FunSticker> apply(final GetTemplateListResponse response) {
                        // Null entries and entries without an id are left out of both the result
                        // and the cache; e.g. [A with id 5, B with no id, null] returns [A] and
                        // caches [5].
                        Collection<Long> tids = new ArrayList<>();
                        List<FunSticker> metadatas = new ArrayList<>();
                        for (FunSticker metadata : response.getTemplates()) {
                            if (metadata == null || metadata.isIdMissing()) continue;
                            tids.add(metadata.getId());
                            metadatas.add(metadata);
                        }
                        // Once ids are cached, later calls take the immediate local path instead
                        // of the network.
                        FunStickerPreferences.setCachedTids(tids);
                        // The unfiltered response is passed on, so id-less built-in entries keep
                        // their place in the saved order.
                        saveStickerOrder(response.getTemplates());
                        return metadatas;
                    }
                }, CallingThread.MAIN);
    }

    /**
     * Null ids and ids with no stored record are skipped; the rest keep the input order.
     */
    private static List<FunSticker> getStickersByIds(Iterable<Long> stickerIds) {
        TemplateDao dao = ArchiveDatabaseManager.getArchiveTaskStore();
        List<FunSticker> metadatas = new ArrayList<>();
        for (Long tid : stickerIds) {
            if (tid == null) {
                continue;
            }
            FunSticker metadata = dao.getById(tid);
            if (metadata != null) {
                metadatas.add(metadata);
            }
        }
        return metadatas;
    }

    /**
     * Entries with an id become online order entries. An id-less entry becomes a built-in entry
     * only if its guid passes isValidGuidSet or its template is already downloaded; otherwise it
     * is dropped.
     */
    private void saveStickerOrder(List<FunSticker> result) {
        TryFunStickerDao orderStore = TryFunStickerDao.getInstance();
        List<FunCamStickerOrder.FunSticker> order = new ArrayList<>();
        for (FunSticker metadata : result) {
            if (metadata == null) continue;
            if (!metadata.isIdMissing()) {
                order.add(FunCamStickerOrder.FunStickerFactory.ofOnline(metadata.getGuid(), metadata.getId()));
            } else {
                if (!FunStickerTemplate.isValidGuidSet(metadata.getGuid())
                        && !FunStickerTemplate.isTemplateDownloaded(metadata.getGuid())) {
                    continue;
                }
                order.add(FunCamStickerOrder.FunStickerFactory.ofBuiltin(metadata.getGuid()));
            }
        }
        // The previous order is fully replaced, not merged.
        orderStore.replaceAll(order);
    }
}
