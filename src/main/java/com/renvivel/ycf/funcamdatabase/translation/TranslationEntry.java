package com.renvivel.ycf.funcamdatabase.translation;

import android.content.ContentValues;

/**
 * One row of the LocalizationInfo table: the text of one name (its default text) in one language.
 */
public class TranslationEntry {
    private final String lang;
    private final String name;
    private final String value;

    public TranslationEntry(String lang, String name, String value) {
        this.lang = lang;
        this.name = name;
        this.value = value;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Lang", lang);
        values.put("Name", name);
        values.put("Value", value);
        return values;
    }

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
