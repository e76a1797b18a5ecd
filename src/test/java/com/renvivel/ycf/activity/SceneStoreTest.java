/*
 * Opens the store activity for type "imagechefs" and waits for its grid to fill, then checks that
 * the first two grid items are the scene ids 4001 and 4002 in that order. Loading happens off the
 * test thread, so the test sleeps and idles the main looper in turns until the adapter is ready.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Scene store job: the store page that the scene panel's "more" cell opens lists the app server's scenes. */
@RunWith(AppTestRunner.class)
public class SceneStoreTest {

    @Test
    public void listsTheServersScenes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraDownloadActivity.class).putExtra("type", "imagechefs");
        ExtraDownloadActivity store = Robolectric.buildActivity(ExtraDownloadActivity.class, intent).setup().get();
        GridView grid = store.findViewById(R.id.extraGridView);
        // A null adapter and fewer than two items both count as not ready. Each round sleeps 50 ms
        // so background work can run, then idles the main looper so posted results reach the grid;
        // 200 rounds cap the wait at about 10 seconds.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter scenes = grid.getAdapter();
        // Exactly two items, so an extra or a repeated scene fails here; the items are the tids as
        // Long values.
        assertEquals(2, scenes.getCount());
        assertEquals(4001L, scenes.getItem(0));
        assertEquals(4002L, scenes.getItem(1));
    }
}
