package com.renvivel.ycf.widgetpool.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.ViewName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Picking a photo for the editor: the photo picked in the library picker is the image the editor opens on. */
@RunWith(AppTestRunner.class)
public class PickPhotoTest {
    @Test
    public void pickedPhotoOpensInEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.WIDTH, 64);
        row.put(MediaStore.Images.Media.HEIGHT, 48);
        long picked = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));

        Intent pick = new Intent(app, LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(ViewName.editView));
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, pick).setup().get();
        picker.finishWithItem(picked);
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), open.getComponent().getClassName());

        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse("the editor gave up on the photo", editor.isFinishing());
        assertEquals(picked, StatusManager.getInstance().getCurrentImageId());
    }
}
