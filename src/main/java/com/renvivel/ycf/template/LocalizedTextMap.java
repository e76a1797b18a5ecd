/*
 * Maps language keys to text for its LocalizedString owner; put is routed through putLocalized,
 * which treats null like empty text and returns the previous text or null.
 */
package com.renvivel.ycf.template;

import android.text.TextUtils;

import java.util.HashMap;

class LocalizedTextMap extends HashMap<String, String> {
    final LocalizedString owner;

    LocalizedTextMap(LocalizedString owner) {
        this.owner = owner;
    }

    @Override
    public String put(String key, String value) {
        return putLocalized(key, value);
    }

    // an empty value removes the entry instead of storing it
    public String putLocalized(String lang, String localized) {
        return TextUtils.isEmpty(localized) ? remove(lang) : super.put(lang, localized);
    }
}
