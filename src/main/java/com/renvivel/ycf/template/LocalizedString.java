package com.renvivel.ycf.template;

import org.json.JSONObject;

/**
 * A text per locale with a "def" fallback, kept as flat JSON: the template package's name for the
 * localized strings of funcamdatabase (same JSON form), read as one value.
 */
final class LocalizedString {
    private final com.renvivel.ycf.funcamdatabase.LocalizedString texts;

    LocalizedString() {
        this.texts = new com.renvivel.ycf.funcamdatabase.LocalizedString();
    }

    /** Parses the JSON text (locale names and "def" as keys). */
    LocalizedString(String json) {
        this.texts = new com.renvivel.ycf.funcamdatabase.LocalizedString(json);
    }

    /** The text of the current locale, else the default one. */
    String getValue() {
        final String localized = texts.getLocalized();
        return localized != null ? localized : texts.getDefault();
    }

    /** Sets the default ("def") text. */
    void setValue(String value) {
        texts.setDefault(value);
    }

    JSONObject getJson() {
        return texts.toJson();
    }
}
