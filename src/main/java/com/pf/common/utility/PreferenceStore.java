/*
 * Declares SharedPreferences whose edit() returns a PreferenceEditor; every staging method returns
 * that editor, so staged calls chain like the usual put calls.
 */
package com.pf.common.utility;

import android.content.SharedPreferences;

import java.util.Set;

/** SharedPreferences whose editor can also stage changes, written later as one batch. */
public interface PreferenceStore extends SharedPreferences {
    /**
     * Narrows the return type of SharedPreferences.edit(), so callers reach the staging methods
     * without a cast.
     */
    @Override
    PreferenceEditor edit();

    interface PreferenceEditor extends SharedPreferences.Editor {
        PreferenceEditor requestClear();

        PreferenceEditor stageBoolean(String key, boolean value);

        PreferenceEditor stageFloat(String key, float value);

        PreferenceEditor stageInt(String key, int value);

        PreferenceEditor stageLong(String key, long value);

        PreferenceEditor stageRemove(String key);

        PreferenceEditor stageString(String key, String value);

        PreferenceEditor stageStringSet(String key, Set<String> value);
    }
}
