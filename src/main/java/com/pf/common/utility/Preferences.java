package com.pf.common.utility;

/** Named preferences with one-call writes that apply at once. */
public class Preferences extends NamedPreferences {
    public Preferences(String name) {
        super(name);
    }

    public void putString2(String key, String value) {
        edit().putString(key, value).apply();
    }

    public void putLong2(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public void remove2(String key) {
        edit().remove(key).apply();
    }
}
