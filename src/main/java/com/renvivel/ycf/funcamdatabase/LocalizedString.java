/*
 * Holds one text in several locales plus a default stored under "def", read from and written to a
 * JSON object. localeNames maps the locale codes in UIDataType.LocaleEnum.LOCALE_MAP to enum
 * names, which serve as both JSON keys and storage keys. getLocalized resolves the device locale
 * by trying language_country, then language, then "cht" for Chinese, and finally the default.
 */
package com.renvivel.ycf.funcamdatabase;

import android.text.TextUtils;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class LocalizedString {
    /**
     * Built once at class load and unmodifiable afterwards.
     */
    private static final Map<String, String> localeNames = buildLocaleNames();
    /**
     * Putting a null or empty value removes the key, so an absent entry and an empty entry look
     * the same and both read back as null.
     */
    private final Map<String, String> values = new HashMap<String, String>() {
        @Override
        public String put(String key, String value) {
            // Empty values are not stored; they clear the key instead.
            return TextUtils.isEmpty(value) ? remove(key) : super.put(key, value);
        }
    };

    public LocalizedString() {
    }

    public LocalizedString(String text) {
        // Null or empty text leaves the map empty, so getLocalized and getDefault return null.
        if (!TextUtils.isEmpty(text)) parseJson(text);
    }

    /**
     * optString gives "" for a missing key, which put turns into a removal, so only locales
     * present with non-empty text are stored. Malformed JSON throws in the constructor before any
     * put; it is logged together with the raw text, and the map is left unchanged.
     */
    private void parseJson(String text) {
        try {
            JSONObject json = new JSONObject(text);

            for (Map.Entry<String, String> entry : localeNames.entrySet()) {
                putValue(entry.getValue(), json.optString(entry.getValue()));
            }

            setDefault(json.optString("def"));
        } catch (Throwable e) {
            Log.e("LocalizedString", "[fromJSON]", e);
            Log.i("LocalizedString", text);
        }
    }

    private String getValue(String key) {
        return values.get(key);
    }

    private String lookupLocalized(String key) {
        // The key is a locale code such as language_country. Codes absent from LOCALE_MAP give
        // null, and so do mapped codes with no stored value.
        String resolvedKey = localeNames.get(key);
        return resolvedKey != null ? getValue(resolvedKey) : null;
    }

    /**
     * Example: for language "zh" and country "TW", the lookup tries "zh_TW", then "zh", then reads
     * the value stored under "cht" directly rather than through localeNames, and falls back to the
     * default.
     */
    private String resolve(Locale locale) {
        String language = locale.getLanguage();

        String lookup = lookupLocalized(language + "_" + locale.getCountry());
        if (lookup != null) {
            return lookup;
        }

        lookup = lookupLocalized(language);
        if (lookup != null) {
            return lookup;
        }

        if ("zh".equals(language)) {
            lookup = getValue("cht");
            if (lookup != null) {
                return lookup;
            }
        }

        return getDefault();
    }

    private static Map<String, String> buildLocaleNames() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, UIDataType.LocaleEnum> entry : UIDataType.LocaleEnum.LOCALE_MAP.entrySet()) {
            map.put(entry.getKey(), entry.getValue().name());
        }
        return Collections.unmodifiableMap(map);
    }

    private String putValue(String key, String value) {
        return values.put(key, value);
    }

    public String getDefault() {
        return values.get("def");
    }

    public String getLocalized() {
        return resolve(Locale.getDefault());
    }

    public void setDefault(String value) {
        values.put("def", value);
    }

    /**
     * Writes every locale key, with "" where no value is stored, plus "def", so the output always
     * has the same key set. Parsing it back with the String constructor drops the empty entries
     * again.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : localeNames.entrySet()) {
                String value = getValue(entry.getValue());
                json.put(entry.getValue(), value != null ? value : "");
            }
            String defaultValue = getValue("def");
            json.put("def", defaultValue != null ? defaultValue : "");
            return json;
        } catch (Throwable e) {
            Log.e("LocalizedString", "[toJSON]", e);
        }
        return json;
    }
}
