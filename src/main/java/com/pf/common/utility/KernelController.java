package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/** Named preferences with one-call writes: put(key, value) and remove(key) apply at once. */
public class KernelController extends NamedPreferences {
    public KernelController(Context context, String name, int mode) {
        super(context, name, mode);
    }

    public KernelController(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    /** Writes a String, Boolean, Integer, Long, Float or Set of String; null removes the key. */
    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
