/*
 * Reads the JVM default Locale and reports it either in its raw toString form, e.g. "en_US", or as
 * the three-letter language code chosen by getLanguageCode.
 */
package com.renvivel.ycf.kernelctrl.networkmanager;

import java.util.Locale;

public class LocaleHelper {
    public static String getLocale() {
        return getLocaleString();
    }

    /**
     * Matches the language first and looks at the country only for Chinese and Portuguese; any
     * language not listed falls back to "enu".
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        if (language.equals(java.util.Locale.ENGLISH.getLanguage())) {
            return "enu";
        } else if (language.equals(Locale.CHINESE.getLanguage())) {
            // TRADITIONAL_CHINESE has country "TW" and SIMPLIFIED_CHINESE has "CN". Only "CN"
            // yields "chs", so "zh_HK", "zh_SG" and a bare "zh" all give "cht".
            if (country.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                return "cht";
            } else if (country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                return "chs";
            } else if (country.equals("HK")) {
                return "cht";
            } else {
                return "cht";
            }
        } else if (language.equals(Locale.GERMAN.getLanguage())) {
            return "deu";
        } else if (language.equals("es")) {
            return "esp";
        } else if (language.equals(Locale.FRENCH.getLanguage())) {
            return "fra";
        } else if (language.equals(Locale.ITALIAN.getLanguage())) {
            return "ita";
        } else if (language.equals(Locale.JAPANESE.getLanguage())) {
            return "jpn";
        } else if (language.equals(Locale.KOREAN.getLanguage())) {
            return "kor";
        } else if (language.equals("pt")) {
            // Brazilian Portuguese, "pt_BR", gives "ptb"; any other country, e.g. "pt_PT", gives
            // "ptg".
            if (country.equals("BR")) {
                return "ptb";
            } else {
                return "ptg";
            }
        } else if (language.equals("ru")) {
            return "rus";
        } else if (language.equals("pl")) {
            return "plk";
        } else if (language.equals("nl")) {
            return "nld";
        } else if (language.equals("tr")) {
            return "trk";
        } else if (language.equals("th")) {
            return "tha";
        } else if (language.equals("in")) {
            return "ind";
        } else if (language.equals("ms")) {
            return "msl";

        } else {
            // Always return enu as default value.
            return "enu";
        }
    }

    public static String getLocaleString() {
        return Locale.getDefault().toString();
    }
}
