/*
 * Builds the ordered sticker list for the fun camera from several sources, dropping any sticker
 * whose content is not on the device. A FunCamStickerOrderBuilder copies its inputs into an
 * instance, and getStickers runs resolveStickers. That step combines a base list of online or
 * preset stickers, a small random my-fun set kept in a cache, and a user try list merged from the
 * database, download guids and the current guid. findStickerType decides each sticker's type and
 * filterAvailable checks it. Each call may write the cache and writes the try list back to the
 * database.
 */
package com.renvivel.ycf.funcam;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.cache.CacheManager;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerDao;
import com.renvivel.ycf.funcamdatabase.funsticker.TryFunStickerDao;
import com.pf.common.cache.CacheInvalidator;
import com.pf.common.debug.NotAnError;
import com.pf.common.json.InheritedMarker;
import com.pf.common.json.JsonParser;
import com.pf.common.utility.ListUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class FunCamStickerOrder {
    /**
     * Filled only by the builder's create and read during resolution; onlineEntries is also the
     * lookup table that gives ONLINE stickers their tid.
     */
    private List<com.renvivel.ycf.database.template.FunSticker> onlineEntries = new ArrayList<>();
    private List<String> downloadGuids = new ArrayList<>();
    private List<String> excludedGuids = new ArrayList<>();
    private String currentGuid;
    private boolean localOnly;

    /**
     * ONLINE stickers need their tid in the cached tid list, DOWNLOADED ones a row in
     * FunStickerDao, and BUILTIN ones a downloaded template. stickerType must be non-null, since
     * switching on a null enum throws.
     */
    private static List<FunCamStickerOrder.FunSticker> filterAvailable(List<FunCamStickerOrder.FunSticker> stickers) {
        // Collections2.filter returns a lazy view; copying it into an ArrayList applies the
        // predicate once and detaches the result from the input list.
        return new ArrayList<>(Collections2.filter(stickers, new Predicate<FunCamStickerOrder.FunSticker>() {
            // Read once when the predicate is created, so a single filterAvailable call checks
            // every sticker against the same snapshot.
            private final List<Long> cachedTids = FunStickerPreferences.getCachedTids();

            private boolean isDownloaded(final String guid) {
                return FunStickerDao.getInstance().getInfoByGuid(guid) != null;
            }

            @Override
            public boolean apply(final FunCamStickerOrder.FunSticker sticker) {
                final boolean valid;
                switch (sticker.stickerType) {
                    case ONLINE:
                        valid = cachedTids.contains(sticker.tid);
                        break;
                    case DOWNLOADED:
                        valid = isDownloaded(sticker.guid);
                        break;
                    case BUILTIN:
                        valid = FunStickerTemplate.isTemplateDownloaded(sticker.guid);
                        break;
                    default:
                        valid = false;
                        break;
                }
                return valid;
            }
        }));
    }

    private static List<FunCamStickerOrder.FunSticker> templateStickers() {
        List<String> list = FunStickerTemplate.getPresetGuids();
        List<FunCamStickerOrder.FunSticker> lst = new ArrayList<>();
        for (String rawString : list){
            lst.add(FunStickerFactory.ofBuiltin(rawString));
        }
        return lst;
    }

    /**
     * One fixed built-in sticker that buildOnlineStickers always puts first.
     */
    private static List<FunCamStickerOrder.FunSticker> defaultStickers() {
        return Lists.newArrayList(
                FunStickerFactory.ofBuiltin("171226_nutcracker_ycf")
        );
    }

    /**
     * Fallback base list that resolveStickers uses when no online entries were given.
     */
    private static List<FunCamStickerOrder.FunSticker> builtinStickers() {
        List<String> list = FunStickerTemplate.getDefaultOnlyGuids();
        List<FunCamStickerOrder.FunSticker> lst = new ArrayList<>();
        for (String rawString : list){
            lst.add(FunStickerFactory.ofBuiltin(rawString));
        }
        return lst;
    }

    private static List<String> toGuids(List<FunCamStickerOrder.FunSticker> stickers) {
        return FluentIterable.from(stickers).transform(new Function<FunCamStickerOrder.FunSticker, String>() {
            @Override
            public String apply(final FunCamStickerOrder.FunSticker t) {
                return t.guid;
            }
        }).toList();
    }

    /**
     * Order is the fixed default, then the capped online entries, then the preset templates, which
     * are added only in compact mode.
     */
    private List<FunCamStickerOrder.FunSticker> buildOnlineStickers(List<com.renvivel.ycf.database.template.FunSticker> stickers) {
        boolean compact = isCompactMode();
        return new ArrayList<>(ListUtils.concat(defaultStickers(), toOnlineStickers(stickers), compact ? templateStickers() : Collections.<FunCamStickerOrder.FunSticker>emptyList()));
    }

    private static List<FunCamStickerOrder.FunSticker> toOnlineStickers(List<com.renvivel.ycf.database.template.FunSticker> stickers) {
        boolean compact = isCompactMode();
        // Caps the online entries at 6 in compact mode and 13 otherwise. With 20 entries in normal
        // mode, count reaches 13 after the thirteenth add and the loop stops; with fewer entries
        // all of them are taken.
        int preferredStickerCount = compact ? 6 : 13;
        final List<FunCamStickerOrder.FunSticker> online = new ArrayList<>();
        int count = 0;
        for (com.renvivel.ycf.database.template.FunSticker sticker : stickers) {
            online.add(FunStickerFactory.ofOnline(sticker.getGuid(), sticker.getId()));
            if (++count >= preferredStickerCount) {
                break;
            }
        }
        return online;
    }

    private List<FunCamStickerOrder.FunSticker> resolveStickers() {
        final List<FunCamStickerOrder.FunSticker> onlineStickers;
        // With no online entries the base list is the default-only built-in set; otherwise it is
        // the online-derived list.
        if (onlineEntries.isEmpty()) {
            onlineStickers =  builtinStickers();
        } else {
            onlineStickers = buildOnlineStickers(onlineEntries);
        }
        final List<FunCamStickerOrder.FunSticker> myFunStickers = selectMyFunStickers(onlineStickers);
        // The try list is merged against both the my-fun picks and the base list, so guids already
        // shown there are left out of it.
        final List<FunCamStickerOrder.FunSticker> merged = mergeStickers(ListUtils.concat(myFunStickers, onlineStickers));
        // Final order is the try list, then the base list, then the my-fun picks, with one more
        // availability pass over all of them.
        return filterAvailable(new ArrayList<>(ListUtils.concat(merged, onlineStickers, myFunStickers)));
    }

    private List<FunCamStickerOrder.FunSticker> selectMyFunStickers(List<FunCamStickerOrder.FunSticker> onlineStickers) {
        // Compact mode and local-only orders get no random picks.
        boolean shouldSkip = isCompactMode() || localOnly;
        return !shouldSkip ? resolveMyFunStickers(new ArrayList<>(onlineStickers)) : Collections.<FunCamStickerOrder.FunSticker>emptyList();
    }

    private List<FunCamStickerOrder.FunSticker> resolveMyFunStickers(final List<FunCamStickerOrder.FunSticker> onlineStickers) {
        // A fresh pick is made only when the cache has expired; otherwise the stored JSON is
        // reused and checked again for availability.
        if (CacheManager.funStickerCache.isExpired()) {
            final List<FunStickerAdapter2.StickerItem> shuffled = MyFunFiltersAdapter.shuffledExcluding(toGuids(onlineStickers));
            // At most two shuffled items are shown; the min keeps subList in range when the
            // shuffle returns fewer.
            final List<FunStickerAdapter2.StickerItem> showing = new ArrayList<>(shuffled.subList(0, Math.min(shuffled.size(), 2)));
            final List<FunCamStickerOrder.FunSticker> stickers = new ArrayList<>();
            for (final FunStickerAdapter2.StickerItem item : showing) {
                if (item instanceof FunStickerAdapter2.StickerItem.OnlineItem) {
                    final StickerLookup lookup = findStickerType(item.getGuid());
                    // An online item is kept only if its guid is among this order's onlineEntries,
                    // which supply its tid; a match in another source, or no match, drops it.
                    if (lookup != null && lookup.type == FunCamStickerOrder.FunSticker.StickerType.ONLINE) {
                        stickers.add(FunStickerFactory.ofOnline(item.getGuid(), lookup.tid));
                    }
                } else if (item instanceof FunStickerAdapter2.StickerItem.BuiltInItem) {
                    stickers.add(FunStickerFactory.ofBuiltin(item.getGuid()));
                } else if (item instanceof FunStickerAdapter2.StickerItem.DownloadedItem) {
                    stickers.add(FunStickerFactory.ofDownloaded(item.getGuid()));
                }
            }
            final List<FunCamStickerOrder.FunSticker> available = filterAvailable(stickers);
            // Only the available subset is cached, so a later cache hit starts from stickers that
            // already passed the check.
            saveCache(CacheManager.funStickerCache, available);
            return available;
        } else {
            return loadCachedStickers(CacheManager.funStickerCache);
        }
    }

    /**
     * Result of findStickerType: the type plus a tid, which is -1 for the non-online types.
     */
    private final class StickerLookup {
        final FunCamStickerOrder.FunSticker.StickerType type;
        final long tid;

        StickerLookup(FunCamStickerOrder.FunSticker.StickerType type, long tid) {
            this.type = type;
            this.tid = tid;
        }
    }

    /**
     * Checks sources in a fixed priority: online entries, then the built-in template guid set,
     * then the downloaded-sticker DAO; null means the guid is unknown. guid must be non-null
     * because equals is called on it, while null entries in onlineEntries are skipped.
     */
    private StickerLookup findStickerType(String guid) {
        for (com.renvivel.ycf.database.template.FunSticker sticker : onlineEntries) {
            if (sticker == null) {
                continue;
            }
            if (guid.equals(sticker.getGuid())) {
                return new StickerLookup(FunCamStickerOrder.FunSticker.StickerType.ONLINE, sticker.getId());
            }
        }

        if(FunStickerTemplate.isValidGuidSet(guid)){
            return new StickerLookup(FunSticker.StickerType.BUILTIN, -1L);
        }

        if (FunStickerDao.getInstance().getInfoByGuid(guid) != null) {
            return new StickerLookup(FunCamStickerOrder.FunSticker.StickerType.DOWNLOADED, -1L);
        }

        return null;
    }

    private static boolean isCompactMode() {
        // Compact mode means a launcher count of exactly one; it shortens the online list, adds
        // the presets and turns off random picks.
        return Globals.getLauncherCount() == 1;
    }

    /**
     * Gson wrapper for the cache value; the field name funStickers is the JSON key that stored
     * values use.
     */
    @InheritedMarker
    private static final class SavedStickers {
        private List<FunCamStickerOrder.FunSticker> funStickers = new ArrayList<>();
    }

    private static List<FunCamStickerOrder.FunSticker> loadCachedStickers(CacheInvalidator cache) {
        // A null parse result, such as when nothing was stored, yields an empty list.
        SavedStickers saved = JsonParser.gson.fromJson(cache.getStoredValue(), SavedStickers.class);
        return saved != null ? filterAvailable(saved.funStickers) : Collections.<FunCamStickerOrder.FunSticker>emptyList();
    }

    private static void saveCache(CacheInvalidator cache, List<FunCamStickerOrder.FunSticker> stickers) {
        SavedStickers saved = new SavedStickers();
        saved.funStickers = stickers;
        cache.setValue(JsonParser.gson.toJson(saved));
    }

    /**
     * A null from the DAO is treated as an empty try list.
     */
    private static List<FunCamStickerOrder.FunSticker> loadDbStickers() {
        List<FunCamStickerOrder.FunSticker> l = TryFunStickerDao.getInstance().getAll();
        return l != null ? filterAvailable(l) : Collections.<FunCamStickerOrder.FunSticker>emptyList();
    }

    private static void saveDbStickers(List<FunCamStickerOrder.FunSticker> items) {
        TryFunStickerDao.getInstance().replaceAll(items);
    }

    /**
     * Builds the user try list; local-only orders just return the available DB rows. Otherwise
     * guids are ordered as DB rows, then download guids not yet in the DB, then currentGuid if
     * new, and empty, excluded and already-listed guids are dropped. Example: DB [a, b], downloads
     * [b, c], current d, excluded [c] and passed list [a] give ordered [a, b, c, d] and shown [b,
     * d].
     */
    private List<FunCamStickerOrder.FunSticker> mergeStickers(List<FunCamStickerOrder.FunSticker> onlineStickers) {
        final List<FunCamStickerOrder.FunSticker> inDb = loadDbStickers();
        if (localOnly) {
            return filterAvailable(inDb);
        }
        final List<String> guidsInDb = toGuids(inDb);
        // These checks only log a warning; the empty guids themselves are removed by the
        // shownGuids filter below.
        checkUserGuids();
        checkDbGuids(guidsInDb);

        // Download guids already in the DB are skipped, so each guid keeps its DB position and
        // appears once.
        final List<String> downloadOnly = downloadGuids.isEmpty() ? Collections.<String>emptyList() : new ArrayList<>(Collections2.filter(downloadGuids, new Predicate<String>() {
            @Override
            public boolean apply(final String guid) {
                return !guidsInDb.contains(guid);
            }
        }));

        final List<String> guidsInOnline = toGuids(onlineStickers);
        final List<String> orderedGuids = new ArrayList<>(ListUtils.concat(guidsInDb, downloadOnly));

        // TextUtils.isEmpty also covers a null currentGuid set through setCurrentGuid.
        if (!TextUtils.isEmpty(currentGuid) && !orderedGuids.contains(currentGuid)) {
            orderedGuids.add(currentGuid);
        }

        final Collection<String> shownGuids = new ArrayList<>(Collections2.filter(orderedGuids, new Predicate<String>() {
            @Override
            public boolean apply(final String guid) {
                return !(TextUtils.isEmpty(guid) || excludedGuids.contains(guid) || guidsInOnline.contains(guid));
            }
        }));
        final List<FunCamStickerOrder.FunSticker> result = new ArrayList<>();

        for (final String guid : shownGuids) {
            final StickerLookup lookup = findStickerType(guid);

            // Guids found in no source are dropped without a log.
            if (lookup == null) {
                continue;
            }

            switch (lookup.type) {
                case BUILTIN:
                    result.add(FunStickerFactory.ofBuiltin(guid));
                    break;
                case DOWNLOADED:
                    result.add(FunStickerFactory.ofDownloaded(guid));
                    break;
                case ONLINE:
                    result.add(FunStickerFactory.ofOnline(guid, lookup.tid));
                    break;
            }
        }

        final List<FunCamStickerOrder.FunSticker> available = filterAvailable(result);
        // The filtered result, not the raw guid list, is handed to the DAO, so excluded or
        // unavailable guids are not saved back.
        saveDbStickers(available);
        return available;
    }

    /**
     * Touches only the try table; cached random picks are not changed here.
     */
    public static void removeSticker(final String guid) {
        TryFunStickerDao.getInstance().deleteByGuid(guid);
    }

    /**
     * Collects inputs; each build copies the lists into a new order, so later builder calls do not
     * change orders already built, though the list elements are shared.
     */
    public static final class FunCamStickerOrderBuilder {
        private List<com.renvivel.ycf.database.template.FunSticker> onlineEntries = new ArrayList<>();
        private List<String> downloadGuids = new ArrayList<>();
        private List<String> excludedGuids = new ArrayList<>();
        /**
         * Defaults to empty, which mergeStickers treats as no current sticker.
         */
        private String currentGuid = "";
        private boolean localOnly;

        private FunCamStickerOrder create() {
            FunCamStickerOrder instance = new FunCamStickerOrder();
            instance.onlineEntries.addAll(this.onlineEntries);
            instance.downloadGuids.addAll(this.downloadGuids);
            instance.excludedGuids.addAll(this.excludedGuids);
            instance.localOnly = localOnly;
            instance.currentGuid = this.currentGuid;
            return instance;
        }

        public FunCamStickerOrder build() {
            return this.create();
        }

        public FunCamStickerOrder buildLocalOnly() {
            // Also swaps the builder's own online list for an immutable empty list, so a later
            // addOnlineEntries on this builder would throw UnsupportedOperationException.
            onlineEntries = Collections.emptyList();
            localOnly = true;
            return this.create();
        }

        /**
         * A null list is ignored; like the other add methods, entries accumulate across calls.
         */
        public FunCamStickerOrderBuilder excludeGuids(List<String> guids) {
            if (guids != null) {
                this.excludedGuids.addAll(guids);
            }
            return this;
        }

        public FunCamStickerOrderBuilder addDownloadGuids(List<String> guids) {
            if (guids != null) {
                this.downloadGuids.addAll(guids);
            }
            return this;
        }

        public FunCamStickerOrderBuilder addOnlineEntries(List<com.renvivel.ycf.database.template.FunSticker> t) {
            if (t != null) {
                this.onlineEntries.addAll(t);
            }
            return this;
        }

        public FunCamStickerOrderBuilder setCurrentGuid(String guid) {
            this.currentGuid = guid;
            return this;
        }
    }

    /**
     * Serialized by Gson for the cache and the source column. Equality and hash use guid only, so
     * two stickers with the same guid but a different type or tid count as equal.
     */
    @InheritedMarker
    public static final class FunSticker {
        String guid;
        StickerType stickerType;
        long tid;

        // creates an instance when the class is loaded
        static {
            new FunSticker();
        }

        /**
         * Stores the guid in its own column and the whole object as JSON in source, which carries
         * the type and tid as well.
         */
        public ContentValues toContentValues() {
            final ContentValues c = new ContentValues();
            c.put("guid", guid);
            c.put("source", JsonParser.gson.toJson(this));
            return c;
        }

        public String getGuid() {
            return guid;
        }

        public StickerType getStickerType() {
            return stickerType;
        }

        public long getTid() {
            return tid;
        }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof FunCamStickerOrder.FunSticker)) {
                return false;
            }

            final FunCamStickerOrder.FunSticker that = (FunCamStickerOrder.FunSticker) o;
            return Objects.equal(this.guid, that.guid);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.guid);
        }

        @lib.annotation.SerializedEnum
        public enum StickerType {
            BUILTIN,
            ONLINE,
            DOWNLOADED,
        }
    }

    /**
     * Built-in and downloaded stickers keep tid 0; only ofOnline sets it.
     */
    public static final class FunStickerFactory {
        public static FunCamStickerOrder.FunSticker ofBuiltin(String guid) {
            final FunCamStickerOrder.FunSticker s = new FunCamStickerOrder.FunSticker();
            s.guid = guid;
            s.stickerType = FunCamStickerOrder.FunSticker.StickerType.BUILTIN;
            return s;
        }

        static FunCamStickerOrder.FunSticker ofDownloaded(String guid) {
            final FunCamStickerOrder.FunSticker s = new FunCamStickerOrder.FunSticker();
            s.guid = guid;
            s.stickerType = FunCamStickerOrder.FunSticker.StickerType.DOWNLOADED;
            return s;
        }

        public static FunCamStickerOrder.FunSticker ofOnline(String guid, long tid) {
            final FunCamStickerOrder.FunSticker s = new FunCamStickerOrder.FunSticker();
            s.guid = guid;
            s.tid = tid;
            s.stickerType = FunCamStickerOrder.FunSticker.StickerType.ONLINE;
            return s;
        }

    }

    /**
     * Recomputes on every call, including the cache and DB writes that resolution makes.
     */
    List<FunCamStickerOrder.FunSticker> getStickers() {
        return resolveStickers();
    }

    /**
     * Private, so instances come only from the builder.
     */
    private FunCamStickerOrder() {
    }

    /**
     * Diagnostic only: warns once at the first empty guid, stops scanning and changes nothing.
     */
    private void checkDbGuids(List<String> guidsInDb) {
        for (String aGuidsInDb : guidsInDb) {
            if (TextUtils.isEmpty(aGuidsInDb)) {
                Log.w("FunCamStickerOrder", " DB try list has empty guid! ", new NotAnError());
                break;
            }
        }
    }

    private void checkUserGuids() {
        for (String s : downloadGuids) {
            if (TextUtils.isEmpty(s)) {
                Log.w("FunCamStickerOrder", " User download list has empty guid! ", new NotAnError());
                break;
            }
        }
    }
}
