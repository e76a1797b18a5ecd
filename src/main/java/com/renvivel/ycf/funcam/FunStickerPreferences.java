/*
 * Reads and writes the sticker feature's flags, counters and cached lists in one named preference
 * store, all through static methods on an enum with no constants. Lists are stored in two forms.
 * Cached template ids are one comma-joined string that getCachedTids parses back, and ever-deleted
 * GUIDs are a string set that addEverDeletedGuid rewrites whole. Flags read as false and numbers
 * as 0 when they were never written.
 */
package com.renvivel.ycf.funcam;

import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.Globals;
import com.pf.common.utility.Log;
import com.pf.common.utility.NamedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum FunStickerPreferences {
    ;

    private static final NamedPreferences prefs = new NamedPreferences(Globals.getInstance(), "YOUCAMFUN_STICKER_SETTING");

    public static void clearNewBadgeForNewUser() {
        prefs.putBooleanIfChanged("CLEAR_NEW_BADGE_FOR_NEW_USER", true);
    }

    public static void setCachedTids(Iterable<Long> cookies) {
        // Null ids are skipped; an empty iterable stores an empty string, which getCachedTids
        // reads back as an empty list.
        String joinedValue = Joiner.on(",").skipNulls().join(cookies);
        Log.i("FunStickerPreferences", "setCachedTids=" + joinedValue);
        prefs.putStringIfChanged("CACHED_TIDS_16TO9", joinedValue);
    }

    public static void setStatusLastModifiedDate(long value) {
        prefs.putLongIfChanged("STATUS_LAST_MODIFIED_DATE_16TO9", value);
    }

    public static void setSupportedTemplateVersion(int value) {
        prefs.putIntIfChanged("STICKER_TEMPLATE_SUPPORTED_VERSION", value);
    }

    public static boolean needsTemplateCopy() {
        // True until markTemplatesCopied has stored the flag.
        return !prefs.getBoolean("HAD_COPIED_FUN_STICKER_TEMPLATE_1_4_2", false);
    }

    /**
     * Copies the stored set into a new HashSet without null entries, adds guid unless it is null
     * or empty, and writes the copy back. A GUID already present leaves the set as it was.
     */
    public static void addEverDeletedGuid(String guid) {
        Set<String> everDeleted = getEverDeletedGuids();
        Set<String> list = new HashSet<>(Collections2.filter(everDeleted, Predicates.notNull()));
        if (!TextUtils.isEmpty(guid)) {
            list.add(guid);
        }
        prefs.putStringSetIfChanged("EVER_DELETED_GUIDS", list);
    }

    public static boolean clearAllPreferences() {
        return prefs.clear2();
    }

    public static void clearCachedTids() {
        prefs.remove("CACHED_TIDS_16TO9");
    }

    /**
     * Splits on commas, trims each piece, drops empty pieces, and logs and skips any piece that is
     * not a long. Example: "12, x,,7" gives [12, 7].
     */
    public static List<Long> getCachedTids() {
        String joinedValue = prefs.getString("CACHED_TIDS_16TO9", "");

        ImmutableList<Long> list = FluentIterable.from(
                Splitter.on(',')
                        .trimResults()
                        .omitEmptyStrings()
                        .split(joinedValue))
                .transform(new Function<String, Long>() {
                    @Override
                    public Long apply(String input) {
                        try {
                            return Long.parseLong(input);
                        } catch (Throwable t) {
                            Log.w("FunStickerPreferences", "getCachedTids input=" + input, t);
                            return null;
                        }
                    }
                })
                .filter(Predicates.notNull())
                .toList();

        Log.i("FunStickerPreferences", "getCachedTids=" + list);
        return list;
    }

    public static long getDownloadFailedCount() {
        return prefs.getLong("DOWNLOAD_FAILED_COUNT", 0L);
    }

    public static Set<String> getEverDeletedGuids() {
        return prefs.getStringSet("EVER_DELETED_GUIDS", Collections.<String>emptySet());
    }

    public static long getStatusLastModifiedDate() {
        return prefs.getLong("STATUS_LAST_MODIFIED_DATE_16TO9", 0L);
    }

    public static int getSupportedTemplateVersion() {
        return prefs.getInt("STICKER_TEMPLATE_SUPPORTED_VERSION", 0);
    }

    public static void incrementDownloadFailedCount() {
        // Read then write: with nothing stored the count starts at 0, so the first call stores 1.
        prefs.putLongIfChanged("DOWNLOAD_FAILED_COUNT", getDownloadFailedCount() + 1);
    }

    public static boolean isNewBadgeCleared() {
        return prefs.getBoolean("CLEAR_NEW_BADGE_FOR_NEW_USER", false);
    }

    public static void markTemplatesCopied() {
        prefs.putBooleanIfChanged("HAD_COPIED_FUN_STICKER_TEMPLATE_1_4_2", true);
    }
}
