/*
 * Tests the scene feature end to end through the app's activities, and directly on the
 * layered-template renderer. The first test prepares mounted storage, a media provider, one red
 * photo and one downloaded scene. It then reaches the editor through the library picker, opens the
 * scene page with the editor's extras, applies the scene, and checks both the photo's image state
 * and the size of the editor's saved file. Edit states and the view engine are process-wide
 * singletons, so the @After method resets them after each test. The scene helper writes the
 * catalog and picture files first and only then inserts the template record.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.unzipped.UnzippedImageChefMetadata;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.TemplateType;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;
import com.renvivel.ycf.widgetpool.toolbar.PickPhotoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.frame.LayeredTemplate;

/** Scene job: from the editor's Scene button a downloaded scene is laid over the photo and applied, and the editor saves the photo in its scene. */
@RunWith(AppTestRunner.class)
public class SceneActivityTest {
    /** The photos' edit sessions and buffers outlive the test; the next test's photos reuse their ids. */
    @After
    public void closeSessions() {
        // Clearing edit states drops the ImageState that the first test reads back through
        // getImageState; the view engine is reset after it.
        StatusManager.getInstance().clearEditStates();
        ViewEngine.getInstance().reset();
    }

    @Test
    public void sceneIsAppliedToAPhotoAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted and both storage permissions are granted before the provider
        // and the photo exist, so every step after this runs with storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the test's media provider under the MediaStore authority, so content-resolver
        // calls on MediaStore URIs during this test are answered by it.
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        // 0xffff0000 is opaque red in ARGB; the returned value is the photo's media id, which is
        // used as the photo's key from here on.
        long photo = CollageViewActivityTest.photo("scene.png", 0xffff0000);
        // Any tid works as long as the scene folder name and the database record agree; the helper
        // uses it for both, so this scene lives under scenes/9101.
        scene(9101);

        // The picker opens in the edit-view state, and finishWithItem stands in for the user
        // choosing the photo; the editor is then built from the intent the picker started.
        Intent edit = new Intent(app, LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(ViewName.editView));
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, edit).setup().get();
        picker.finishWithItem(photo);
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Idling and settling let the editor finish its queued startup work before the scene page
        // is built on top of its intent.
        CollageViewActivityTest.idle();
        EditPhotoTest.settle();

        // What the editor's Scene button sends.
        Intent open = new Intent(editor, SceneActivity.class).putExtra("EXTRA_KEY_INTENT_FROM_EDIT", true).putExtras(editor.getIntent());
        SceneActivity scene = Robolectric.buildActivity(SceneActivity.class, open).setup().get();
        // Runs exactly 100 rounds with no exit test, giving the scene page's queued work time to
        // run before its top bar is checked.
        for (int i = 0; i < 100; i++) {
            CollageViewActivityTest.idle();
        }
        // Its top bar (the picker's) shows neither the picker's Back nor its Apply: the page leaves by Close and applies by its own Apply.
        assertTrue("the top bar shows Back or Apply", PickPhotoTest.shownWords(scene, R.string.camera_btn_back).isEmpty() && PickPhotoTest.shownWords(scene, R.string.collage_tool_bar_apply).isEmpty());
        // The page's own Apply button, the one the assertion above leaves as the only way to
        // apply.
        scene.findViewById(R.id.toolBarApplyBtn).performClick();
        // Stops as soon as the page is finishing and gives up after 300 rounds, so a slow or
        // failed apply shows up at the assertion below instead of hanging the test.
        for (int i = 0; i < 300 && !scene.isFinishing(); i++) {
            CollageViewActivityTest.idle();
        }
        assertTrue("the scene was not applied", scene.isFinishing());
        // The image state is keyed by the media id; PANEL_SCENE as its panel shows that the scene
        // is what was applied to this photo.
        ImageState state = StatusManager.getInstance().getImageState(photo);
        assertEquals(StatusManager.Panel.PANEL_SCENE, state.getPanel());

        // saveFromEditor returns the decoded bounds of the saved file; they must equal the state's
        // width and height, so the saved photo keeps the size recorded in its state.
        BitmapFactory.Options size = CollageViewActivityTest.saveFromEditor(editor);
        assertEquals(state.width, size.outWidth);
        assertEquals(state.height, size.outHeight);
    }

    /** A layered scene's group that draws nothing (a background group with no layers) is skipped, and the scene still renders. */
    @Test
    public void layeredSceneRendersPastAnEmptyGroup() {
        Application app = RuntimeEnvironment.getApplication();
        // The template is built from an in-memory dictionary rather than a plist: version "2" and
        // a vlayers list holding one "bklayer" group whose layers list is empty.
        Map<String, Object> group = new HashMap<>();
        group.put("layertype", "bklayer");
        group.put("layers", new ArrayList<Map<String, Object>>());
        Map<String, Object> dict = new HashMap<>();
        dict.put("version", "2");
        dict.put("vlayers", new ArrayList<>(Collections.singletonList(group)));
        // Both folder arguments point at the app's files directory; nothing is read from them,
        // because the one group has no layers.
        LayeredTemplate template = new LayeredTemplate("Beach", dict, app.getFilesDir().getPath(), app.getFilesDir().getPath(), app, app.getPackageName());
        // Renders at 40×30 with an empty bitmap list; a result of exactly that size shows
        // rendering went past the empty group instead of stopping there.
        Bitmap scene = template.render(40, 30, "Beach", new ArrayList<Bitmap>());
        assertEquals(40, scene.getWidth());
        assertEquals(30, scene.getHeight());
    }

    /** A scene as the template store leaves one: its folder with the catalog plist and the overlay picture, recorded as downloaded. */
    private static void scene(long tid) throws Exception {
        // For the first test this is files/scenes/9101.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scenes/" + tid);
        // The result of mkdirs is ignored; if the folder is already there, it returns false and
        // the files are simply written over.
        dir.mkdirs();
        // Single quotes keep the Java literal readable; the replace below turns them into double
        // quotes before the bytes are written. The catalog files the picture name "beach" under
        // key 2 and gives it the text "Beach".
        String plist = "<?xml version='1.0' encoding='UTF-8'?><plist version='1.0'><dict>"
                + "<key>version</key><string>1.0</string>"
                + "<key>cataloginfo</key><array><dict><key>2</key><array><string>beach</string></array></dict></array>"
                + "<key>templateinfo</key><dict><key>beach|text</key><string>Beach</string></dict>"
                + "</dict></plist>";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "catalog.plist"))) {
            out.write(plist.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        // 60×80 overlay; 0x800000ff is blue at half alpha in ARGB.
        Bitmap overlay = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(0x800000ff);
        // The same pixels are written both as the picture and as its thumbnail; PNG is lossless,
        // so the quality value of 100 has no effect on the output.
        for (String name : new String[] {"beach.png", "beach_thumb.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                overlay.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The record ties the tid to the folder path as an IMAGECHEFS template with no collage
        // type or layout; assertNotNull fails the setup at once if the insert returns null.
        assertNotNull(ArchiveDatabaseManager.getArchiveFileStore().insertTemplate(new DownloadedTemplate(tid, 1, new UnzippedImageChefMetadata(dir.getPath(), 1.0),
                new TemplateType(CategoryType.IMAGECHEFS, 1.0), CollageType.NONE, CollageLayoutType.NONE, "scene" + tid)));
    }
}
