/*
 * Checks which images the image database accepts from the media store. A real JPEG of a chosen
 * size is written under the public DCIM folder and registered as a media row, then getImageId
 * looks it up by that row id. An accepted image returns its own id and keeps its width and height,
 * and a refused one returns -1. A second case sets the row's modified date first, then reads it
 * back from the date_taken column of the images table through the readable database.
 */
package com.renvivel.ycf.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Which photos the editor takes (Utility.createFileEntry through ImageDatabase): a side under 32 px or a side
 *  ratio over 10 makes a photo unusable; others are stored with their size and the date of their file. */
@RunWith(AppTestRunner.class)
public class PhotoSizeRuleTest {
    /**
     * Writes a blank bitmap of the given size as a JPEG at quality 90, inserts a media row with
     * its absolute path and the JPEG MIME type, and returns the row id parsed from the inserted
     * URI.
     */
    private static long photo(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        // mkdirs creates DCIM when it is missing; without it the FileOutputStream cannot open the
        // file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
    }

    @Test
    public void tooSmallOrTooNarrowPhotosAreRefused() throws Exception {
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        ImageDatabase images = DatabaseManager.getMediaStore();

        // 320 by 32 sits on both limits: the short side is exactly 32 and the side ratio is
        // exactly 10, so both refusal rules are strict.
        long fine = photo("fine.jpg", 320, 32);
        assertEquals(fine, images.getImageId(fine));
        assertEquals(320, images.queryById(fine).getWidth());
        assertEquals(32, images.queryById(fine).getHeight());

        // 64 by 31 fails on size alone: 31 is under 32, while its ratio of about 2.06 is fine.
        assertEquals(-1L, images.getImageId(photo("small.jpg", 64, 31)));
        // 352 by 32 passes the size rule, but its ratio is 352 / 32 = 11, which is over 10.
        assertEquals(-1L, images.getImageId(photo("narrow.jpg", 352, 32)));
    }

    @Test
    public void photoIsStoredWithTheDateOfItsFile() throws Exception {
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        // 64 by 64 passes both rules, so only the stored date is under test.
        long id = photo("dated.jpg", 64, 64);
        // The date is updated before getImageId runs, so the value read back must come from the
        // media row at lookup time.
        ContentValues date = new ContentValues();
        date.put(MediaStore.Images.Media.DATE_MODIFIED, 1600000000L);
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), date, null, null);

        assertEquals(id, DatabaseManager.getMediaStore().getImageId(id));
        // date_taken must hold the row's DATE_MODIFIED value unchanged, in the same unit.
        assertEquals(1600000000L, DatabaseUtils.longForQuery(DatabaseManager.getReadableDatabase(),
                "SELECT date_taken FROM images WHERE _id=?", new String[]{String.valueOf(id)}));
    }
}
