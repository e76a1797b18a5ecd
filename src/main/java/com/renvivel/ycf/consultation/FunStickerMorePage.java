/*
 * Supplies the fun-sticker list for the more page. It prefers template ids cached in preferences
 * and otherwise fetches the brand's template list from the network. On a cache hit the ids are
 * resolved to rows through the archive store and returned at once. On a fetch, the ids of
 * templates that have one are cached for the next call, the whole response is written to
 * TryFunStickerDao as the sticker order, and only templates with an id are returned.
 */
package com.renvivel.ycf.consultation;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.funcam.FunCamStickerOrder;
import com.renvivel.ycf.funcam.FunStickerPreferences;
import com.renvivel.ycf.funcam.FunStickerTemplate;
import com.renvivel.ycf.funcamdatabase.funsticker.TryFunStickerDao;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.GetBrandTemplateListTask;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.GetTemplateListResponse;
import com.renvivel.ycf.pages.moreview.FunStickerDownloadHelper;
import com.pf.common.concurrent.CallingThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FunStickerMorePage extends FunStickerDownloadHelper {
    private static final TemplateFilter defaultCategory;

    static {
        // Fixed filter for every network request: custom order and the FUN_STICKER_16TO9 category.
        defaultCategory = new TemplateFilter(OrderType.Custom, CategoryType.FUN_STICKER_16TO9);
    }

    public FunStickerMorePage(NetworkManager networkManager) {
        super(networkManager);
    }

    private static List<FunSticker> toStickers(Iterable<Long> tids) {
        TemplateDao dao = ArchiveDatabaseManager.getArchiveTaskStore();
        List<FunSticker> stickers = new ArrayList<>();

        // Null ids and ids with no row are skipped, so the result can be shorter than the cache;
        // order follows the cached order.
        for (Long tid : tids) {
            if (tid == null) {
                continue;
            }
            FunSticker s = dao.getById(tid);
            if (s != null) {
                stickers.add(s);
            }
        }

        return stickers;
    }

    private void saveStickerOrder(List<FunSticker> stickers) {
        TryFunStickerDao dao = TryFunStickerDao.getInstance();

        List<FunCamStickerOrder.FunSticker> funStickers = new ArrayList<>();
        for (FunSticker sticker : stickers) {
            if (sticker == null) {
                continue;
            }
            // Templates with an id are stored as online entries keyed by guid and id. Id-less
            // templates are kept as built-in entries only when their guid passes the set check or
            // is already downloaded; the rest are dropped.
            if (!sticker.isIdMissing()) {
                funStickers.add(FunCamStickerOrder.FunStickerFactory.ofOnline(sticker.getGuid(), sticker.getId()));
            } else if (FunStickerTemplate.isValidGuidSet(sticker.getGuid()) || FunStickerTemplate.isTemplateDownloaded(sticker.getGuid())) {
                funStickers.add(FunCamStickerOrder.FunStickerFactory.ofBuiltin(sticker.getGuid()));
            }
        }

        // replaceAll overwrites the whole stored order, which FunStickerConsultation reads back
        // through getAll.
        dao.replaceAll(funStickers);
    }

    @Override
    public ListenableFuture<List<FunSticker>> listStickers() {
        List<Long> caches = FunStickerPreferences.getCachedTids();
        // An empty cache, as before the first successful fetch, falls through to the network
        // request.
        if (!caches.isEmpty()) {
            return Futures.immediateFuture(toStickers(caches));
        }
        return Futures.transform(
                networkManager.submitTask(new GetBrandTemplateListTask(defaultCategory, ConsultationModeUnit.getBrandId())),
                new Function<GetTemplateListResponse, List<FunSticker>>() {
                    @Override
                    public List<FunSticker> apply(GetTemplateListResponse response) {
                        Collection<Long> onlineStickers = new ArrayList<>();
                        List<FunSticker> stickers = new ArrayList<>();

                        for (FunSticker it : response.getTemplates()) {
                            if (it == null) {
                                continue;
                            }
                            if (!it.isIdMissing()) {
                                onlineStickers.add(it.getId());
                                stickers.add(it);
                            }
                        }
                        // Cached before returning, so the next call takes the cache branch as long
                        // as this list is not empty.
                        FunStickerPreferences.setCachedTids(onlineStickers);
                        // Gets the unfiltered response, so built-in entries without an id can
                        // still enter the stored order even though they are not returned.
                        saveStickerOrder(response.getTemplates());
                        return stickers;
                    }
                },
                CallingThread.MAIN
        );
    }
}
