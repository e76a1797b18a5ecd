/*
 * Builds, per category, the ordered preset lists behind the Effect panel grid and answers the
 * adapter's queries by category and position. reload fills the lists from the parsed sample cache
 * in Globals and from the downloaded EFFECTS templates that already have a parsed cache, recording
 * the listed download ids. Position lookups skip presets that do not fit the stored effectMode, so
 * setEffectMode must precede the position queries it should affect, while item states (type plus
 * tid) find a preset whatever the region. List access is synchronized; deletePreset does its store
 * and file work before taking the lock.
 */
package com.renvivel.ycf.widgetpool.panel.effectpanel;

import android.content.Context;

import com.pf.common.utility.Log;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.utility.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The presets of the Effect panel, one list per category (the edit-mode preset groups of
 * EffectUtility: basic, scenery, food, artistic). Every list starts with the "Original" (no effect)
 * item; the first category also lists the downloaded effect presets, right after "Original". Only
 * presets that PreParsePresetSettingTask has parsed are listed, and only those that support the
 * current smart-focus region (EffectSetting.smart_focus_mode). Positions are data positions of the
 * current region's list.
 */
public class PresetDataSource {
    private static final String TAG = "PresetDataSource";
    /**
     * Fixed to Edit, which selects the sample cache, the group count and the per-group item counts
     * used by reload.
     */
    private static final EffectUtility.EffectMode MODE = EffectUtility.EffectMode.Edit;

    /** One preset of a category list. */
    public static class PresetInfo {
        /** The effect id of a sample preset, the template id of a downloaded one, 0 for "Original". */
        public long tid;
        public EffectImageAdapter.PresetGridItemType type;
        public PresetSettingParser.PresetCache cache;
        public String thumbnailPath;
        public boolean isNew;

        /**
         * A preset without a parsed setting or without a smart focus mode, such as "Original",
         * fits every region; otherwise FOREGROUND reads the foreground flag, BACKGROUND the
         * background flag and any other mode the all flag, so a preset with only foreground set
         * shows in the FOREGROUND list alone.
         */
        boolean supports(DevelopSetting.EffectMode mode) {
            if (cache == null || cache.setting == null || cache.setting.smart_focus_mode == null)
                return true;
            EffectSetting.SmartFocusMode focus = cache.setting.smart_focus_mode;
            switch (mode) {
                case FOREGROUND:
                    return focus.foreground;
                case BACKGROUND:
                    return focus.background;
                default:
                    return focus.all;
            }
        }
    }

    private final Context context;
    /**
     * Shared by addDownloadedPresets and isDownloadSetChanged, so both walk the same templates in
     * the same download order.
     */
    private final TemplateFilter effectFilter = new TemplateFilter(OrderType.Download, CategoryType.EFFECTS);
    private final List<List<PresetInfo>> categories = new ArrayList<>();
    /**
     * Template ids of the downloads now listed in category 0; isDownloadSetChanged compares
     * against this set.
     */
    private final Set<Long> listedDownloads = new HashSet<>();
    /**
     * Read by getPresetInfo and so by every position-based query; getPresetCount takes its own
     * mode instead.
     */
    private DevelopSetting.EffectMode effectMode = DevelopSetting.EffectMode.ALL;

    public PresetDataSource(Context context) {
        this.context = context;
        // The lists exist from construction; presets parsed into the Globals caches later appear
        // only after another reload.
        reload();
    }

    public void setEffectMode(DevelopSetting.EffectMode mode) {
        // A null mode falls back to ALL; the lists are not rebuilt, only the mapping from
        // positions to presets changes.
        effectMode = mode != null ? mode : DevelopSetting.EffectMode.ALL;
    }

    /** Rebuilds every category list from the parsed preset caches and the downloaded effects. */
    public synchronized void reload() {
        categories.clear();
        listedDownloads.clear();
        // Keyed by effect id, the numbering computed below.
        java.util.Map<Integer, PresetSettingParser.PresetCache> sampleCache = Globals.getSamplePresetCache(MODE);
        int groupCount = EffectUtility.getGroupCount(MODE);
        for (int group = 0; group < groupCount; ++group) {
            List<PresetInfo> list = new ArrayList<>();
            PresetInfo original = new PresetInfo();
            original.tid = 0;
            original.type = EffectImageAdapter.PresetGridItemType.None;
            original.thumbnailPath = EffectUtility.getThumbnailPath(group, 0);
            list.add(original);
            if (group == 0) {
                // Downloads sit between "Original" and the samples, so in category 0 every
                // sample's position is shifted by the number of listed downloads.
                addDownloadedPresets(list);
            }
            int itemCount = EffectUtility.getItemCount(MODE, group);
            for (int j = 0; j < itemCount; ++j) {
                // Same effect id as PreParsePresetSettingTask gives the edit-mode sample presets.
                int effectId = group * 100 + j + 1;
                // Group 2, item 4 looks up id 2 * 100 + 4 + 1 = 205.
                PresetSettingParser.PresetCache cache = sampleCache.get(effectId);
                // An unparsed sample is left out entirely, so later items close up and their
                // positions drop by one.
                if (cache == null)
                    continue;
                PresetInfo info = new PresetInfo();
                info.tid = effectId;
                info.type = EffectImageAdapter.PresetGridItemType.Sample;
                info.cache = cache;
                // Thumbnail 0 is "Original", so preset j pairs with thumbnail j + 1.
                info.thumbnailPath = EffectUtility.getThumbnailPath(group, j + 1);
                list.add(info);
            }
            categories.add(list);
        }
    }

    private void addDownloadedPresets(List<PresetInfo> list) {
        ArchiveFileStore store = ArchiveDatabaseManager.getArchiveFileStore();
        TemplateDao flags = ArchiveDatabaseManager.getArchiveTaskStore();
        int count = store.countTemplates(effectFilter);
        for (int i = 0; i < count; ++i) {
            DownloadedTemplate template = store.findTemplateAt(effectFilter, i);
            // Templates that are missing or not parsed yet are skipped and not recorded in
            // listedDownloads, matching the check in isDownloadSetChanged.
            if (template == null)
                continue;
            PresetSettingParser.PresetCache cache = Globals.getInstance().downloadedPresetCache.get(template.getTid());
            if (cache == null)
                continue;
            PresetInfo info = new PresetInfo();
            info.tid = template.getTid();
            info.type = EffectImageAdapter.PresetGridItemType.Download;
            info.cache = cache;
            // The thumbnail lies in the unzipped metadata folder when the template has one, else
            // in the parsed preset's folder.
            File folder = template.getUnzippedMetadata() != null ? template.getUnzippedMetadata().getFile() : new File(cache.directory);
            info.thumbnailPath = new File(folder, "thumbnail.jpg").getPath();
            FunSticker flag = flags.getById(info.tid);
            // No flag record means the preset is shown without the "new" mark.
            info.isNew = flag != null && flag.isNew();
            list.add(info);
            listedDownloads.add(info.tid);
        }
    }

    /** The number of items of a category for a region, "Original" included. */
    public synchronized int getPresetCount(DevelopSetting.EffectMode mode, int category) {
        // An out-of-range category counts as empty.
        if (category < 0 || category >= categories.size())
            return 0;
        int count = 0;
        // The count uses the mode passed in while positions use the stored effectMode, so the two
        // agree only when the modes match.
        for (PresetInfo info : categories.get(category)) {
            if (info.supports(mode))
                count++;
        }
        return count;
    }

    public synchronized PresetInfo getPresetInfo(int category, int position) {
        if (category < 0 || category >= categories.size() || position < 0)
            return null;
        int index = 0;
        // Only fitting presets advance the index: with [Original, A foreground-only, B without a
        // focus mode] and BACKGROUND stored, position 1 is B because A is skipped.
        for (PresetInfo info : categories.get(category)) {
            if (!info.supports(effectMode))
                continue;
            if (index++ == position)
                return info;
        }
        return null;
    }

    /**
     * Type and tid must both match, since sample ids and download template ids come from separate
     * numberings; the region filter is not applied here.
     */
    private PresetInfo find(EffectImageAdapter.ItemState state, int category) {
        if (state == null || category < 0 || category >= categories.size())
            return null;
        for (PresetInfo info : categories.get(category)) {
            if (info.type == state.type && info.tid == state.key)
                return info;
        }
        return null;
    }

    public EffectImageAdapter.ItemState getItemState(int category, int position) {
        PresetInfo info = getPresetInfo(category, position);
        if (info == null)
            return null;
        // A new state object is built on each call.
        EffectImageAdapter.ItemState state = new EffectImageAdapter.ItemState();
        state.type = info.type;
        state.key = info.tid;
        return state;
    }

    public String getThumbnailPath(int category, int position) {
        PresetInfo info = getPresetInfo(category, position);
        // An empty string stands for "no thumbnail" so callers need not check for null.
        return info != null && info.thumbnailPath != null ? info.thumbnailPath : "";
    }

    public EffectImageView.DisplayState getDisplayState(int category, int position) {
        PresetInfo info = getPresetInfo(category, position);
        return info != null && info.isNew ? EffectImageView.DisplayState.New : EffectImageView.DisplayState.Normal;
    }

    /** Whether the item at this position is parsed and so can be shown and applied. */
    public boolean isPresetComplete(int category, int position) {
        PresetInfo info = getPresetInfo(category, position);
        // Listed non-"Original" items always carry a cache, so this is true for any position that
        // resolves to an item.
        return info != null && (info.type == EffectImageAdapter.PresetGridItemType.None || info.cache != null);
    }

    public String getEffectName(int category, int position) {
        return nameOf(getPresetInfo(category, position), false);
    }

    /** The name of the preset of an item state; in English when forLog is set (logs and events). */
    public String getPresetName(EffectImageAdapter.ItemState state, boolean forLog, int category) {
        return nameOf(find(state, category), forLog);
    }

    public String getPresetGuid(EffectImageAdapter.ItemState state, int category) {
        PresetInfo info = find(state, category);
        if (info == null || info.cache == null || info.cache.setting == null || info.cache.setting.guid == null)
            return null;
        return info.cache.setting.guid.value;
    }

    private String nameOf(PresetInfo info, boolean forLog) {
        if (info == null)
            return "";
        // Logs get the fixed English word, the UI the localized string resource.
        if (info.type == EffectImageAdapter.PresetGridItemType.None)
            return forLog ? "Original" : context.getString(R.string.common_original);
        EffectSetting.EffectName n = info.cache != null && info.cache.setting != null ? info.cache.setting.name : null;
        if (n == null)
            return "";
        // For logs the localized name is skipped; an empty or missing name falls back to the
        // English one, then to the default one, then to "".
        String name = forLog ? null : localized(n);
        if (name == null || name.isEmpty())
            name = n.enu != null && !n.enu.isEmpty() ? n.enu : n.def;
        return name != null ? name : "";
    }

    /** The name in the device language, or null when the preset has none for it. */
    private static String localized(EffectSetting.EffectName n) {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        switch (lang) {
            case "zh":
                // Traditional Chinese only for Taiwan or Hong Kong; every other zh region gets
                // Simplified.
                return "TW".equals(country) || "HK".equals(country) ? n.cht : n.chs;
            case "ja":
                return n.jpn;
            case "ko":
                return n.kor;
            case "de":
                return n.deu;
            case "es":
                return n.esp;
            case "fr":
                return n.fra;
            case "it":
                return n.ita;
            case "ru":
                return n.rus;
            case "th":
                return n.tha;
            case "tr":
                return n.trk;
            case "pt":
                return "BR".equals(country) ? n.ptb : n.ptg;
            case "pl":
                return n.plk;
            case "nl":
                return n.nld;
            case "ms":
                return n.msl;
            // Indonesian may be reported as either code by Locale, so both select the same name.
            case "in":
            case "id":
                return n.ind;
            default:
                return n.enu;
        }
    }

    /** "Original" applies the default (empty) setting; the others their parsed preset. */
    public boolean hasDevelopSetting(int category, int position) {
        PresetInfo info = getPresetInfo(category, position);
        return info != null && (info.type == EffectImageAdapter.PresetGridItemType.None
                || (info.cache != null && info.cache.developSetting != null));
    }

    public DevelopSetting getDevelopSetting(int category, int position) {
        PresetInfo info = getPresetInfo(category, position);
        // "Original", an unresolved position or an uncached preset get a fresh default setting;
        // otherwise the cache's own object is returned, not a copy.
        if (info == null || info.type == EffectImageAdapter.PresetGridItemType.None || info.cache == null)
            return DevelopSetting.createDefault();
        return info.cache.developSetting;
    }

    public float getPresetVersion(int category, int position) {
        PresetInfo info = getPresetInfo(category, position);
        // 0 stands for an unknown version.
        return info != null && info.cache != null && info.cache.setting != null ? info.cache.setting.version : 0f;
    }

    /** Clears or sets the "new" mark of an item; a downloaded preset keeps it in its template flags. */
    public void setNew(int category, int position, boolean isNew) {
        PresetInfo info = getPresetInfo(category, position);
        // Nothing happens for a missing item or an unchanged mark.
        if (info == null || info.isNew == isNew)
            return;
        info.isNew = isNew;
        // Sample marks live only in memory and are reset by reload, which builds samples with
        // isNew false.
        if (info.type == EffectImageAdapter.PresetGridItemType.Download) {
            TemplateDao flags = ArchiveDatabaseManager.getArchiveTaskStore();
            FunSticker flag = flags.getById(info.tid);
            // The stored flag is written only when a record exists and holds a different value.
            if (flag != null && flag.isNew() != isNew)
                flags.setNewFlag(flag, isNew);
        }
    }

    /** Deletes a downloaded preset: its template record, its parsed preset and its folder. */
    public void deletePreset(int category, int position) {
        PresetInfo info = getPresetInfo(category, position);
        // Only downloaded presets can be deleted; "Original" and samples are ignored.
        if (info == null || info.type != EffectImageAdapter.PresetGridItemType.Download)
            return;
        Log.d(TAG, "deletePreset tid=" + info.tid);
        // The record, the parsed cache and the folder go first, so a later reload or
        // isDownloadSetChanged no longer sees this preset.
        ArchiveDatabaseManager.getArchiveFileStore().deleteTemplate(info.tid);
        Globals.getInstance().downloadedPresetCache.remove(info.tid);
        if (info.cache != null && info.cache.directory != null)
            FileUtils2.deleteRecursively(new File(info.cache.directory));
        synchronized (this) {
            // The PresetInfo object itself is removed, which shifts every later position in the
            // category down by one.
            categories.get(category).remove(info);
            listedDownloads.remove(info.tid);
        }
    }

    public synchronized boolean hasDownloadedPresets() {
        // True as long as category 0 lists at least one download.
        return !listedDownloads.isEmpty();
    }

    /** Whether the parsed downloaded presets differ from the listed ones (a download or a delete since reload). */
    public synchronized boolean isDownloadSetChanged() {
        ArchiveFileStore store = ArchiveDatabaseManager.getArchiveFileStore();
        Set<Long> current = new HashSet<>();
        int count = store.countTemplates(effectFilter);
        for (int i = 0; i < count; ++i) {
            DownloadedTemplate template = store.findTemplateAt(effectFilter, i);
            // Only parsed templates count, as in addDownloadedPresets: listed {5, 7} against
            // parsed templates 5, 7 and 9 gives {5, 7, 9}, so the method reports a change.
            if (template != null && Globals.getInstance().downloadedPresetCache.get(template.getTid()) != null)
                current.add(template.getTid());
        }
        return !current.equals(listedDownloads);
    }
}
