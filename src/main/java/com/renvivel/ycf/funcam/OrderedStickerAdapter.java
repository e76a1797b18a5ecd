package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.text.TextUtils;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.funcam.FunCamStickerOrder.FunCamStickerOrderBuilder;
import com.renvivel.ycf.funcam.FunCamStickerOrder.FunSticker;
import com.renvivel.ycf.funcam.FunStickerAdapter2.StickerItem;
import com.renvivel.ycf.funcam.FunStickerAdapter2.StickerList;
import com.renvivel.ycf.funcam.FunStickerAdapter2.StickerList.StickerItemProvider;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerDao;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.ListUtils;
import com.pf.common.utility.Log;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * {@link FunStickerAdapter} with FunCam specific useCase
 *
 * - built in items (padding / none) plus the ordered sticker list
 * - de-selects duplicates of the selected item after a refresh
 */
public class OrderedStickerAdapter extends FunStickerAdapter implements FunStickerAdapter2.TemplateMapper {

    /**
     * Constructor
     *
     * @param context the context
     * @param listener the sticker panel notified on selection changes
     */
    public OrderedStickerAdapter(Activity context, FunStickerPanel listener) {
        super(context, listener);
    }

    /**
     * fun camera sticker list from network
     *
     * @param onlineStickerList sticker list from networks
     * @return StickerList
     */
    private StickerList buildStickerList(List<com.renvivel.ycf.database.template.FunSticker> onlineStickerList) {
        final FunCamStickerOrderBuilder builder = new FunCamStickerOrderBuilder();

        final FunCamStickerOrder order;
        // An empty online list builds from local entries only. Download guids, removed guids and
        // the current guid are then not applied.
        if (onlineStickerList.isEmpty()) {
            order = builder.buildLocalOnly();
        } else {
            builder.addOnlineEntries(onlineStickerList); // add online list
            builder.addDownloadGuids(initialGuids);
            builder.excludeGuids(extraGuids); // removing list
            // The selected guid is passed on only when it is a valid template guid or the network
            // is up. Otherwise the order is built without a current guid.
            if (FunStickerTemplate.isValidGuidSet(selectedGuid) || NetworkManager.isNetworkConnected()) {
                builder.setCurrentGuid(selectedGuid);
            }
            order = builder.build();
        }

        return new StickerList(mergeWithBuiltins(order));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<StickerItem> map(List<com.renvivel.ycf.database.template.FunSticker> onlineStickerList) {
        // Unlike buildStickerList, an empty online list does not go to buildLocalOnly, and no
        // current guid is set.
        final FunCamStickerOrderBuilder builder = new FunCamStickerOrderBuilder();
        builder.addOnlineEntries(onlineStickerList); // add online list
        builder.addDownloadGuids(initialGuids);
        builder.excludeGuids(extraGuids); // removing list
        final FunCamStickerOrder order = builder.build();
        return new StickerList(mergeWithBuiltins(order));
    }

    /**
     * {@inheritDoc}<br>
     *
     * Only the items placed before the nutcracker sticker are counted.
     */
    @Override
    protected int getTemplateCount() {
        return findPositionByGuid("171226_nutcracker_ycf");
    }

    /**
     * {@inheritDoc}<br>
     *
     * Remembers the removed guid so that later orders exclude it.
     */
    @Override
    protected void removeSticker(int position) {
        // Read before calling super so the guid comes from the item being removed. Recorded guids
        // are passed to excludeGuids on every later build.
        extraGuids.add(getItem(position).getGuid());
        super.removeSticker(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final io.reactivex.Completable updateTemplates(final List<com.renvivel.ycf.database.template.FunSticker> onlineStickerList) {
        // The list is built inside the Callable, and refreshStickers receives only the finished
        // StickerList.
        return io.reactivex.Single.fromCallable(new Callable<StickerList>() {
            @Override
            public StickerList call() {
                return buildStickerList(onlineStickerList);
            }
        }).subscribeOn(FunStickerAdapter2.ioExecutor).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(new io.reactivex.functions.Consumer<StickerList>() {
            @Override
            public void accept(StickerList builtinList) {
                refreshStickers(builtinList);
            }
        }).ignoreElement();
    }

    /**
     * de-select other items which equal to the specified one (specifiedItem).
     *
     * @param specifiedItem 1) the de-selection only apply on non-selected positions
     *                      2) will do nothing if specifiedItem is null
     */
    private void deselectOthers(StickerItem specifiedItem) {
        if (specifiedItem == null) {
            return;
        }

        // clear selection of non-selected sticker items which contains the same GUID
        for (int index = 0; index < getItemCount(); ++index) {
            final StickerItem item = getItem(index);
            if (TextUtils.equals(item.getGuid(), specifiedItem.getGuid())) {
                // Re-read for every match, so the selected position is never de-selected, even
                // when it holds the same guid.
                final int selectedPosition = getSelectedPosition();
                if (index != selectedPosition) { // skip the selected position
                    // Without a panel nothing is de-selected.
                    final FunStickerPanel panel = listener;
                    if (panel != null) {
                        panel.selectPosition(index, false);
                    }
                }
            }
        }
    }

    /**
     * convert fun cam order to item list.
     *
     * @return a View {@link List} (random access and index based get method) with fun cam sticker only
     */
    private static List<StickerItemProvider> toStickerItems(final FunCamStickerOrder order) {
        // A lazy view: each get() queries the template and info DAOs again, so reading a position
        // twice repeats those lookups.
        return new AbstractList<StickerItemProvider>() {
            final List<FunSticker> stickers = order.getStickers();
            // Position of the nutcracker entry, or -1 when absent. get() passes true for that
            // position and every later one, whatever order positions are read in.
            final int nutcrackerIndex = indexOfNutcracker(stickers);

            private int indexOfNutcracker(List<FunSticker> list) {
                for (int i = 0; i < list.size(); ++i) {
                    if ("171226_nutcracker_ycf".equals(list.get(i).guid)) {
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public StickerItemProvider get(int position) { // return view at specified position
                final FunSticker funSticker = stickers.get(position);

                final boolean nutcrackerSeen = nutcrackerIndex != -1 && position >= nutcrackerIndex;

                if (funSticker.stickerType == FunSticker.StickerType.BUILTIN) {
                    return builtInItem(funSticker, nutcrackerSeen);
                } else {
                    return onlineItem(funSticker, nutcrackerSeen);
                }
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public int size() {
                return stickers.size();
            }

            // Prefers the online template row, then the FunStickerInfo folder, then
            // FunStickerTemplate.EMPTY. A guid missing from both stores is logged with a warning
            // but still yields an item.
            private StickerItemProvider onlineItem(FunSticker funSticker, boolean nutcrackerSeen) {
                final com.renvivel.ycf.database.template.FunSticker onlineSticker = ArchiveDatabaseManager.getArchiveTaskStore().getById(funSticker.tid);
                final FunStickerInfo info = FunStickerDao.getInstance().getInfoByGuid(funSticker.guid);

                if (onlineSticker == null && info == null) {
                    Log.w("GenericStickerAdapter", "FunCam order return list with not exists online sticker need check order logic!!", new Throwable());
                }

                final StickerItemProvider onlineItem;

                if (onlineSticker != null) {
                    ObjectHelper.checkNotNull(onlineSticker);
                    onlineItem = new OnlineStickerFactory(onlineSticker, nutcrackerSeen);
                } else {
                    FunStickerTemplate template;
                    if (info != null) {
                        template = FunStickerTemplate.parseTemplate(info.getFolder());
                    } else {
                        template = FunStickerTemplate.EMPTY;
                    }
                    onlineItem = new BuiltInStickerFactory(template, nutcrackerSeen);
                }
                return onlineItem;
            }

            private StickerItemProvider builtInItem(FunSticker funSticker, boolean nutcrackerSeen) {
                return new BuiltInStickerFactory(FunStickerTemplate.getTemplate(funSticker.guid), nutcrackerSeen);
            }
        };
    }

    /**
     * Merge template provider list with built in item provider list
     * Items: Padding / None / ordered stickers / Padding
     * @param funCamOrder FunCamStickerOrder object
     * @return item provider list
     */
    private static List<StickerItemProvider> mergeWithBuiltins(FunCamStickerOrder funCamOrder) {
        // Resulting layout is padding, none, the ordered stickers, padding. With 5 stickers the
        // size is 8, the stickers sit at 2 to 6 and the trailing padding at 7.
        return ListUtils.concat(
                Arrays.asList(new StickerItemProvider[]{new PaddingStickerFactory(), new NoneStickerFactory()}),
                toStickerItems(funCamOrder),
                Collections.singletonList(new PaddingStickerFactory()));
    }

    /**
    * Replace the sticker list and de-select the other items equal to the item selected before.
    *
    * @param builtinList the new sticker item list
    */
    private void refreshStickers(StickerList builtinList) {
        // Captured before setItems, because after replacement the selected position indexes the
        // new list. No selection (-1) or an empty adapter gives null, and deselectOthers then does
        // nothing.
        final StickerItem selectedItemBeforeRefresh = (getItemCount() > 0 && getSelectedPosition() != -1) ? getCurrentItem() : null;

        setItems(builtinList);
        // Runs after setItems so that it scans the new items for duplicates of the previous
        // selection.
        deselectOthers(selectedItemBeforeRefresh);
    }

    @Override
    protected FunStickerAdapter2.TemplateMapper createDefaultMapper() {
        return this;
    }
}
