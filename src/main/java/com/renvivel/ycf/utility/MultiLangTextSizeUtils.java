/*
 * Computes and applies per-language text sizes. getTextSizeForLocale scales a size by screen width
 * in dp for the first entry that names the current language. parseLanguageSizes turns a spec
 * string into a language-to-size map, and applyLanguageTextSize uses that map to rescale a
 * TextView by the ratio of the default entry to the language's entry. The enum has no constants
 * and only holds static methods.
 */
package com.renvivel.ycf.utility;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum MultiLangTextSizeUtils {
    ;

    /**
     * Returns scale × widthDp / referenceSize for the first entry whose languages match the
     * default locale's language, ignoring case. It returns null when none match or no sizes are
     * given. Example: 1080 px at density 3 is 360 dp, and scale 14 with referenceSize 360 gives
     * 14.
     */
    public static Float getTextSizeForLocale(DisplayMetrics metrics, LanguageSize... sizes) {
        float widthDp = metrics.widthPixels / metrics.density;
        String language = Locale.getDefault().getLanguage();
        LanguageSize[] candidates = sizes;
        int count = sizes.length;

        for(int i = 0; i < count; ++i) {
            LanguageSize size = candidates[i];
            boolean matched = false;
            String[] languages = size.languages;
            int languageCount = languages.length;

            for(int j = 0; j < languageCount; ++j) {
                if (language.equalsIgnoreCase(languages[j])) {
                    matched = true;
                    break;
                }
            }

            if (matched) {
                return size.scale * widthDp / size.referenceSize;
            }
        }

        return null;
    }

    public static Float getTextSizeForDisplay(Display display, LanguageSize... sizes) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return getTextSizeForLocale(metrics, sizes);
    }

    /**
     * Parses entries of the form "referenceSize:scale:lang1,lang2" separated by ';'.
     */
    public static Map<String, LanguageSize> parseLanguageSizes(String spec) {
        // Spaces are stripped first. "360:14:en,fr;320:12:ja" gives en and fr the size (360, 14)
        // and ja the size (320, 12); a later entry for the same language replaces an earlier one.
        String[] entries = spec.replaceAll(" ", "").split(";");
        Map<String, LanguageSize> sizes = new HashMap<>();
        String[] entryArray = entries;
        int entryCount = entries.length;

        for(int i = 0; i < entryCount; ++i) {
            String entry = entryArray[i];
            String[] parts = entry.split(":");

            // An entry with fewer than three fields or a non-numeric size throws here; it is
            // logged and skipped, and parsing continues with the next entry.
            try {
                String[] languages = parts[2].split(",");
                String[] languageArray = languages;
                int languageCount = languages.length;

                for(int j = 0; j < languageCount; ++j) {
                    String language = languageArray[j];
                    // Each language gets its own LanguageSize with an empty languages list, so
                    // these instances never match in getTextSizeForLocale.
                    sizes.put(language, new LanguageSize(Float.parseFloat(parts[0]), Float.parseFloat(parts[1])));
                }
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(new Object[]{"MultiLangTextSizeUtils", entry, e}));
            }
        }

        return sizes;
    }

    public static void applyLanguageTextSize(TextView view, boolean flag, Map<String, LanguageSize> sizes) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        LanguageSize languageSize = sizes.get(Locale.getDefault().getLanguage());
        LanguageSize defaultSize = sizes.get("default");
        int widthPixels = metrics.widthPixels;
        float density = metrics.density;
        // With only one of the two entries present, the size is set again to its current pixel
        // value, unchanged. With both, it is multiplied by (default ref/scale) / (language
        // ref/scale): default 360:1 and language 320:1 turn 20 px into 22.5 px.
        if (languageSize != null || defaultSize != null) {
            float textSize = view.getTextSize();
            if (defaultSize != null && languageSize != null) {
                textSize *= defaultSize.referenceSize / defaultSize.scale / (languageSize.referenceSize / languageSize.scale);
            }

            // Pixels, the unit getTextSize returns.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public static class LanguageSize {
        private final float referenceSize;
        private final float scale;
        private final String[] languages;

        public LanguageSize(float referenceSize, float scale, String... languages) {
            this.referenceSize = referenceSize;
            this.scale = scale;
            this.languages = languages;
        }
    }
}
