/*
 * Calls Exporter.exportFile on a finished file, with no codec error and no rotation, and records
 * what reaches the listener. Every call must report exactly one outcome before it returns. A fake
 * media provider from EditPhotoTest is registered under MediaStore's authority, so inserts and row
 * counts can be checked. The cases are a file from Downloads being copied in once, the copy itself
 * being imported again, a missing file, and a name that already exists in the export folder.
 */
package com.renvivel.ycf.masteraccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Importing a shared photo for the editor (EditViewActivity's Exporter.exportFile): a file from elsewhere is copied
 *  into the app's photo folder and added to the media store once; a file already there is kept; a missing one fails. */
@RunWith(AppTestRunner.class)
public class ExporterImportTest {
    /**
     * Both callbacks append to one list, either the result object or the Java error enum. This
     * lets importFile demand exactly one callback and tell which kind it was.
     */
    private final List<Object> heard = new ArrayList<>();
    private final Exporter.ExportListener listener = new Exporter.ExportListener() {
        @Override public void onResult(Exporter.ExportResult result) { heard.add(result); }
        @Override public void onError(Exporter.Error error) { heard.add(error.getJavaError()); }
    };

    private Exporter.ExportResult importFile(File file) {
        heard.clear();
        // The size check right after the call expects the listener to have been called before
        // exportFile returns.
        Exporter.exportFile(-1L, file, UIImageCodecErrorCode.UIIMGCODEC_NOERROR, null, UIImageOrientation.ImageRotate0,
                listener, new Exporter.ExportOptions());
        assertEquals(1, heard.size());
        // Returns null when the one callback was an error, and leaves that error in heard for the
        // caller to inspect.
        return heard.get(0) instanceof Exporter.ExportResult ? (Exporter.ExportResult) heard.get(0) : null;
    }

    @Test
    public void importCopiesOnceAndRefusesMissingFiles() throws Exception {
        // The provider must exist before any import, so the media store insert has somewhere to
        // go.
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "shared.jpg");
        shared.getParentFile().mkdirs();
        // The bytes begin with the JPEG start marker FF D8, and the rest is filler that the byte
        // comparison follows through the copy.
        Files.write(shared.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        Exporter.ExportResult first = importFile(shared);
        assertEquals(new File(Exporter.getExportFolderPath(), "shared.jpg"), first.getFile());
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(first.getFile().toPath()));
        assertTrue(first.getImageId() > 0);

        // Importing the file already in the export folder keeps that file and its media id instead
        // of copying it again.
        Exporter.ExportResult again = importFile(first.getFile());
        assertEquals(first.getFile(), again.getFile());
        assertEquals("the photo was added to the media store twice", first.getImageId(), again.getImageId());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // After two imports of the same photo, the store must hold exactly one row.
            assertEquals(1, c.getCount());
        }

        // gone.jpg is never created. importFile returns null, and the error left in heard must be
        // FileNotFound.
        assertEquals(null, importFile(new File(shared.getParentFile(), "gone.jpg")));
        assertEquals(Exporter.Error.JavaError.FileNotFound, heard.get(0));
    }

    @Test
    public void importKeepsAnotherPhotoOfTheSameName() throws Exception {
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        File existing = new File(Exporter.getExportFolderPath(), "same.jpg");
        existing.getParentFile().mkdirs();
        Files.write(existing.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 9});
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "same.jpg");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        // same.jpg already exists in the export folder. The import must leave its bytes 9 9
        // untouched and still produce a file whose content equals the shared one.
        Exporter.ExportResult result = importFile(shared);
        assertArrayEquals("the photo already there was overwritten",
                new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 9}, Files.readAllBytes(existing.toPath()));
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(result.getFile().toPath()));
    }
}
