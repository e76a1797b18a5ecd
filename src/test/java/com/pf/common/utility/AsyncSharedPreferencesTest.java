/*
 * Checks a preference store that wraps an Android SharedPreferences file. The test seeds the file
 * directly, opens the store over it, edits through the store, then compares both the store's view
 * and the file's own contents. It expects opening the same name twice to return one instance,
 * edits to be readable right after apply, and commit to have reached the file.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings written through the async store are read back at once and reach the real preferences file in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncSharedPreferencesTest {
    @Test
    public void editsAreVisibleAtOnceAndWrittenThroughInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences base = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Seeded with commit so the values are in the base preferences before the store is opened;
        // the first read through the store expects to see "old".
        base.edit().putString("old", "x").putInt("n", 1).commit();
        PreferenceStore store = AsyncSharedPreferences.open(context, "settings", Context.MODE_PRIVATE);
        assertSame(store, AsyncSharedPreferences.open(context, "settings", Context.MODE_PRIVATE));
        assertEquals("x", store.getString("old", null));

        // Putting null for "n" is expected to drop the key as remove does: getInt then returns its
        // default -1, and getAll holds only "a".
        store.edit().putString("a", "1").remove("old").putString("n", null).apply();
        assertEquals("1", store.getString("a", null));
        assertFalse(store.contains("old"));
        assertEquals(-1, store.getInt("n", -1));
        assertEquals(ImmutableMap.of("a", "1"), store.getAll());

        assertTrue(store.edit().putLong("l", 5L).commit());
        assertEquals(ImmutableMap.of("a", "1", "l", 5L), base.getAll());

        // clear comes after putInt in the same editor, yet "k" survives: clear is expected to wipe
        // the earlier contents ("a" and "l"), not a put made in the same edit.
        assertTrue(store.edit().putInt("k", 3).clear().commit());
        assertEquals(3, store.getInt("k", -1));
        assertFalse(store.contains("a"));
        assertEquals(ImmutableMap.of("k", 3), base.getAll());
    }
}
