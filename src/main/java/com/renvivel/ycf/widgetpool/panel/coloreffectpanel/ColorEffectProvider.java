package com.renvivel.ycf.widgetpool.panel.coloreffectpanel;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.utility.model.AdvanceEffectSetting;
import com.renvivel.ycf.widgetpool.panel.effectpanel.EffectSetting;
import com.renvivel.ycf.widgetpool.panel.effectpanel.EffectUtility;
import com.renvivel.ycf.widgetpool.panel.effectpanel.PresetSettingParser;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The effects of the colour effect panel, by tab: the sample presets of the four preset groups
 * (Portrait, Scenery, Food, Artistic: each with "Original" at index 0, then its presets), and the
 * advance effects (built-in, then in-place ones). Presets and advance effect settings are parsed
 * in the background by PreParsePresetSettingTask into the caches of Globals; an item whose
 * setting is not in its cache yet needs loading, and is loading while a parse runs.
 */
public class ColorEffectProvider {

    private static final String PREFS = "COLOR_EFFECT_PANEL";
    private static final String KEY_SEEN = "SEEN_ADVANCE_EFFECTS";

    private final Context context;
    private final EffectUtility.EffectMode mode;
    private final int[] advanceIds;
    private final Set<Integer> inPlaceIds = new HashSet<>();
    private boolean loading;

    public ColorEffectProvider(Context context, EffectUtility.EffectMode mode) {
        this.context = context.getApplicationContext();
        this.mode = mode;
        final int[] builtIn = AdvanceEffectSetting.EFFECTS_BUILT_IN;
        final int[] inPlace = AdvanceEffectSetting.EFFECTS_IN_PLACE_DOWNLOAD;
        advanceIds = new int[builtIn.length + inPlace.length];
        System.arraycopy(builtIn, 0, advanceIds, 0, builtIn.length);
        System.arraycopy(inPlace, 0, advanceIds, builtIn.length, inPlace.length);
        for (int id : inPlace) {
            inPlaceIds.add(id);
        }
    }

    public EffectUtility.EffectMode getMode() {
        return mode;
    }

    /** The number of items of a tab (the preset tabs count their "Original" item). */
    public int getCount(int tabIndex) {
        if (tabIndex == ColorEffectAdapter.EffectTabData.Advance.index) {
            return advanceIds.length;
        }
        return tabIndex < EffectUtility.getGroupCount(mode) ? EffectUtility.getItemCount(mode, tabIndex) + 1 : 0;
    }

    /** Set while the settings are being parsed: items without a setting then show as loading. */
    void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getThumbnailPath(int tabIndex, int position) {
        if (tabIndex == ColorEffectAdapter.EffectTabData.Advance.index) {
            final AdvanceEffectSetting setting = Globals.advanceEffectSettings.get(advanceIds[position]);
            if (setting == null || setting.thumbnail == null) {
                return "";
            }
            return setting.thumbnail.contains("://") || setting.thumbnail.startsWith("/") ? setting.thumbnail
                    : AdvanceEffectSetting.ASSET_SCHEME + (inPlaceIds.contains(advanceIds[position])
                    ? AdvanceEffectSetting.ASSETS_ROOT_IN_PLACE_DOWNLOAD : AdvanceEffectSetting.ASSETS_ROOT_BUILT_IN) + "/" + setting.thumbnail;
        }
        final String path = EffectUtility.getThumbnailPath(tabIndex, position);
        return path != null ? path : "";
    }

    /** The parsed preset of a preset tab's item (null for "Original" or one not parsed yet). */
    PresetSettingParser.PresetCache getPreset(int tabIndex, int position) {
        if (position <= 0) {
            return null;
        }
        return Globals.getSamplePresetCache(mode).get(getEffectId(tabIndex, position - 1));
    }

    /** The id under which PreParsePresetSettingTask caches a sample preset. */
    private int getEffectId(int groupIndex, int presetIndex) {
        final boolean capture = mode == EffectUtility.EffectMode.Capture || mode == EffectUtility.EffectMode.CaptureEdit;
        return groupIndex * 100 + presetIndex + (capture && groupIndex == 0 ? 2 : 1);
    }

    public int getAdvanceEffectId(int position) {
        return advanceIds[position];
    }

    /**
     * The develop setting that applies an item: empty for "Original", the preset's setting (a
     * copy) or the advance effect; null when the item is not loaded yet.
     */
    public DevelopSetting getDevelopSetting(int tabIndex, int position) {
        if (tabIndex == ColorEffectAdapter.EffectTabData.Advance.index) {
            final AdvanceEffectSetting setting = Globals.advanceEffectSettings.get(advanceIds[position]);
            if (setting == null) {
                return null;
            }
            final DevelopSetting develop = new DevelopSetting();
            develop.isAdvanceFilter = true;
            develop.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.AdvanceFilter, setting.copy());
            return develop;
        }
        if (position == 0) {
            return new DevelopSetting();
        }
        final PresetSettingParser.PresetCache preset = getPreset(tabIndex, position);
        return preset == null || preset.developSetting == null ? null : preset.developSetting.copy();
    }

    public boolean needsDownload(int tabIndex, int position) {
        if (tabIndex == ColorEffectAdapter.EffectTabData.Advance.index) {
            return !Globals.advanceEffectSettings.containsKey(advanceIds[position]);
        }
        return position > 0 && getPreset(tabIndex, position) == null;
    }

    public boolean isDownloading(int tabIndex, int position) {
        return loading && needsDownload(tabIndex, position);
    }

    /** An in-place advance effect is new until it has been picked once. */
    public boolean isNew(int tabIndex, int position) {
        if (tabIndex != ColorEffectAdapter.EffectTabData.Advance.index || !inPlaceIds.contains(advanceIds[position])) {
            return false;
        }
        return !prefs().getStringSet(KEY_SEEN, new HashSet<String>()).contains(String.valueOf(advanceIds[position]));
    }

    public void markSeen(int tabIndex, int position) {
        if (isNew(tabIndex, position)) {
            final Set<String> seen = new HashSet<>(prefs().getStringSet(KEY_SEEN, new HashSet<String>()));
            seen.add(String.valueOf(advanceIds[position]));
            prefs().edit().putStringSet(KEY_SEEN, seen).apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The name of an item: in the device language, or in English for logs and events.
     */
    public String getName(int tabIndex, int position, boolean forLog) {
        if (tabIndex == ColorEffectAdapter.EffectTabData.Advance.index) {
            final AdvanceEffectSetting setting = Globals.advanceEffectSettings.get(advanceIds[position]);
            final String name = setting == null || setting.name == null ? null
                    : pick(forLog, setting.name.enu, setting.name.def, setting.name.cht, setting.name.chs, setting.name.jpn,
                    setting.name.kor, setting.name.deu, setting.name.esp, setting.name.fra, setting.name.ita, setting.name.rus,
                    setting.name.ptb, setting.name.ptg, setting.name.tha, setting.name.trk, setting.name.nld, setting.name.plk,
                    setting.name.msl, setting.name.ind);
            return name != null ? name : context.getString(advanceIds[position]);
        }
        if (position == 0) {
            return forLog ? "Original" : context.getString(R.string.common_original);
        }
        final PresetSettingParser.PresetCache preset = getPreset(tabIndex, position);
        final EffectSetting.EffectName n = preset == null || preset.setting == null ? null : preset.setting.name;
        final String name = n == null ? null
                : pick(forLog, n.enu, n.def, n.cht, n.chs, n.jpn, n.kor, n.deu, n.esp, n.fra, n.ita, n.rus, n.ptb, n.ptg,
                n.tha, n.trk, n.nld, n.plk, n.msl, n.ind);
        return name != null ? name : "";
    }

    /**
     * Picks the name for the device language from the names in the order enu, def, cht, chs, jpn,
     * kor, deu, esp, fra, ita, rus, ptb, ptg, tha, trk, nld, plk, msl, ind; English when asked or
     * when the language has no name.
     */
    private static String pick(boolean english, String... names) {
        final String[] languages = {"en", "", "zh_TW", "zh", "ja", "ko", "de", "es", "fr", "it", "ru", "pt_BR", "pt", "th", "tr", "nl", "pl", "ms", "in"};
        if (!english) {
            final Locale locale = Locale.getDefault();
            final String lang = locale.getLanguage();
            final String full = lang + "_" + locale.getCountry();
            final boolean traditional = "zh".equals(lang) && ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()));
            for (int i = 2; i < languages.length; i++) {
                final boolean match = "zh_TW".equals(languages[i]) ? traditional
                        : ("zh".equals(languages[i]) ? "zh".equals(lang) && !traditional
                        : languages[i].equals(full) || languages[i].equals(lang));
                if (match && names[i] != null && !names[i].isEmpty()) {
                    return names[i];
                }
            }
        }
        if (names[0] != null && !names[0].isEmpty()) {
            return names[0];
        }
        return names[1];
    }
}
