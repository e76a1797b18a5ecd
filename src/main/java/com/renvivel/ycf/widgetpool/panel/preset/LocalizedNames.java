package com.renvivel.ycf.widgetpool.panel.preset;

import android.text.TextUtils;

import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;

/**
 * The display name of a preset in each language, keyed by the three-letter codes the preset XML
 * uses (the codes LocaleHelper.getLanguageCode gives); def is the fallback.
 */
public class LocalizedNames {
    public String cht;
    public String chs;
    public String enu;
    public String jpn;
    public String kor;
    public String deu;
    public String esp;
    public String fra;
    public String ita;
    public String plk;
    public String ptg;
    public String ptb;
    public String rus;
    public String nld;
    public String ind;
    public String msl;
    public String tha;
    public String trk;
    public String def;

    /** The name in the device's language, else the default name; "" without names. */
    public static String getLocalizedName(LocalizedNames names) {
        if (names == null) {
            return "";
        }
        final String name = names.get(LocaleHelper.getLanguageCode());
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return names.def != null ? names.def : "";
    }

    private String get(String code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case "cht": return cht;
            case "chs": return chs;
            case "enu": return enu;
            case "jpn": return jpn;
            case "kor": return kor;
            case "deu": return deu;
            case "esp": return esp;
            case "fra": return fra;
            case "ita": return ita;
            case "plk": return plk;
            case "ptg": return ptg;
            case "ptb": return ptb;
            case "rus": return rus;
            case "nld": return nld;
            case "ind": return ind;
            case "msl": return msl;
            case "tha": return tha;
            case "trk": return trk;
            default: return def;
        }
    }
}
