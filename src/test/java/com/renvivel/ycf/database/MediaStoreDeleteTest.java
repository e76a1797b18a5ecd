/*
 * Checks that deleting a media-store image entry by its file path removes only that entry. Two
 * image rows are inserted through the content resolver into a registered media provider. One row
 * is deleted through the app's file store, and a query over the data column must then return just
 * the other row.
 */
package com.renvivel.ycf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A gallery entry is taken off by its file's path (MediaStoreQuery.deleteByPath); other entries stay. */
@RunWith(AppTestRunner.class)
public class MediaStoreDeleteTest {
    @Test
    public void entryIsDeletedByTheExactPathOfItsFile() {
        // The provider must be registered under the media authority before any resolver call, or
        // the inserts and the query reach no provider.
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The two paths differ only in their file name, so deleting the exact path of the first
        // must leave the second.
        for (String path : new String[]{"/storage/emulated/0/DCIM/Camera/IMG_0001.jpg", "/storage/emulated/0/DCIM/Camera/IMG_0002.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        DatabaseManager.getFileStore().deleteByPath("/storage/emulated/0/DCIM/Camera/IMG_0001.jpg");

        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // moveToFirst fails on an empty cursor, so this also shows the delete did not remove
            // both rows.
            assertTrue(c.moveToFirst());
            assertEquals("/storage/emulated/0/DCIM/Camera/IMG_0002.jpg", c.getString(0));
            // A count of 1, with the surviving row being the second path, shows exactly one row
            // went.
            assertEquals("the entry named by its path is still there", 1, c.getCount());
        }
    }
}
