/*
 * A Robolectric test builds collages from picked photos and saves them from the editor. It mounts
 * storage, registers EditPhotoTest.MediaProvider, and adds three single-colour photos and two
 * templates. saveCollage then opens the first photo in the editor, picks all the photos for a
 * collage, waits for the layout, applies it and saves through saveFromEditor. saveFromEditor finds
 * the new file in the export folder and decodes only its size. idle and photo are also called by
 * CollageStoreTest, and closeSessions clears edit states and resets the view engine after each
 * test.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.unzipped.UnzippedCollageModernMetadata;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.TemplateType;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Collage job: photos picked for a collage are laid into the chosen template, applied with Apply, and saved from the editor as one photo of the template's size. */
@RunWith(AppTestRunner.class)
public class CollageViewActivityTest {
    /** The photos' edit sessions and buffers outlive the test; the next test's photos reuse their ids. */
    @After
    public void closeSessions() {
        StatusManager.getInstance().clearEditStates();
        ViewEngine.getInstance().reset();
    }

    @Test
    public void collagesOfTwoAndOfThreePhotosAreSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        // Three 40x30 one-colour PNGs, each given an image row; the returned ids are reused across
        // both collages.
        long red = photo("red.png", 0xffff0000), green = photo("green.png", 0xff00ff00), blue = photo("blue.png", 0xff0000ff);
        // Template 9002 is 200x100 with two 100x100 slots side by side, and 9003 is 300x100 with
        // three. The saved file must match the template shown, which may be one of these or a
        // built-in one.
        template(9002, "{'width':'200','height':'100','bgColor':'#ffffff','images':[{'layout':'0,0,100,100','type':'dynamic','zIndex':'1'},"
                + "{'layout':'100,0,100,100','type':'dynamic','zIndex':'2'}]}");
        template(9003, "{'width':'300','height':'100','bgColor':'#ffffff','images':[{'layout':'0,0,100,100','type':'dynamic','zIndex':'1'},"
                + "{'layout':'100,0,100,100','type':'dynamic','zIndex':'2'},{'layout':'200,0,100,100','type':'dynamic','zIndex':'3'}]}");

        saveCollage(red, green);
        saveCollage(red, green, blue);
    }

    /** Opens the first photo in the editor, makes a collage of all of them and saves it from the editor; returns the saved file's size. */
    private BitmapFactory.Options saveCollage(long... ids) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The editor is reached as in the app: a picker in edit state, an item chosen, then the
        // activity that picker started.
        Intent edit = new Intent(app, LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(ViewName.editView));
        LibraryPickerActivity editPicker = Robolectric.buildActivity(LibraryPickerActivity.class, edit).setup().get();
        editPicker.finishWithItem(ids[0]);
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, shadowOf(editPicker).getNextStartedActivity()).setup().get();
        idle();
        EditPhotoTest.settle();

        // The picker of a collage made while editing: it keeps the edit-collage back target for the collage page.
        Intent pick = new Intent(app, LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(1, 6, ViewName.collageView))
                .putExtra("BaseActivity_BACK_TARGET", ViewName.editCollageView);
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, pick).setup().get();
        // selectAndLaunch is given boxed Long values, so the long ids are copied into a Long array
        // one by one.
        Long[] selection = new Long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection[i] = ids[i];
        }
        picker.selectAndLaunch(selection);
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageViewActivity.class.getName(), open.getComponent().getClassName());
        CollageViewActivity collage = Robolectric.buildActivity(CollageViewActivity.class, open).setup().get();
        // Waits, at most 200 idles, for the viewer's layout to be ready before its template is
        // read.
        for (int i = 0; i < 200 && !((com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment) collage.getViewerFragment()).getCollageLayout().isReady(); i++) {
            idle();
        }
        // The template shown (one of the built-in ones or the test's) gives the saved photo its size.
        com.renvivel.ycf.kernelctrl.collageComposer.CollageTemplateParser.Collage shown = ((com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment) collage.getViewerFragment()).getCollageLayout().getTemplate();
        collage.findViewById(R.id.toolBarApplyBtn).performClick();
        // Apply finishes the collage page; the test waits up to 300 idles for that.
        for (int i = 0; i < 300 && !collage.isFinishing(); i++) {
            idle();
        }
        assertTrue("the collage was not applied", collage.isFinishing());

        BitmapFactory.Options saved = saveFromEditor(editor);
        // The saved file's width and height must equal the template's, such as 200x100 for
        // template 9002.
        assertEquals(shown.getWidth(), saved.outWidth);
        assertEquals(shown.getHeight(), saved.outHeight);
        return saved;
    }

    /** Saves the editor's photo with its save button; returns the size of the new file in the save folder. */
    static BitmapFactory.Options saveFromEditor(EditViewActivity editor) throws Exception {
        // Names present before the click are remembered, so the saved file is a name that appears
        // afterwards; if several appear, the last one listed is taken.
        Set<String> before = new HashSet<>(Arrays.asList(exportFolder().list()));
        editor.findViewById(R.id.topToolBarExportBtn).performClick();
        File saved = null;
        // Polls up to 300 idles, each at least 20 ms, until a new file shows up.
        for (int i = 0; i < 300 && saved == null; i++) {
            idle();
            for (String name : exportFolder().list()) {
                if (!before.contains(name)) {
                    saved = new File(exportFolder(), name);
                }
            }
        }
        assertFalse("nothing was saved", saved == null);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read: outWidth and outHeight are filled and
        // no bitmap is built.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        return size;
    }


    private static File exportFolder() {
        File folder = new File(Exporter.getExportFolderPath());
        // Creating the folder keeps list() from returning null when the folder does not exist yet,
        // which the loops above would otherwise fail on.
        folder.mkdirs();
        return folder;
    }

    /**
     * Runs what is queued on the main looper, then sleeps 20 ms of real time so background threads
     * can move on before the next check.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Writes a 40x30 PNG of one colour into the public DCIM folder and inserts an image row
     * pointing at it; the id is parsed from the returned uri.
     */
    static long photo(String name, int color) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File file = new File(dcim, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.WIDTH, 40);
        row.put(MediaStore.Images.Media.HEIGHT, 30);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
    }

    /** A collage template as the template store leaves one: its folder with the template JSON, recorded as downloaded. */
    private static void template(long tid, String json) throws Exception {
        // The template's folder is files/collage/<tid>, holding collage.json with the single
        // quotes turned into double quotes.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collage/" + tid);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "collage.json"))) {
            out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        // The slot count is the number of "dynamic" occurrences: split gives one more piece than
        // there are matches, so 9002's two matches give 3 pieces and 2 photos.
        int photos = json.split("dynamic").length - 1;
        // insertTemplate must return a non-null result; the record names the template's folder,
        // its slot count and the collage category.
        assertNotNull(ArchiveDatabaseManager.getArchiveFileStore().insertTemplate(new DownloadedTemplate(tid, 1, new UnzippedCollageModernMetadata(dir.getPath(), 1.0, photos),
                new TemplateType(CategoryType.COLLAGES, 1.0), CollageType.MODERN, CollageLayoutType.NONE, "collage" + tid)));
    }
}
