/*
 * Runs a collage from start to finish. Two solid PNGs are written to a temporary folder and
 * inserted as media rows, and their ids are handed to StatusManager. A two-box template is written
 * as JSON and parsed, and a CollageLayout laid out at twice the template's size waits until it is
 * ready and has mapped each box to its photo. CollageComposer then composes the layout and reports
 * through a listener whose outcome lands in one reference. The bitmap must be 200 by 100, like the
 * template, and must have drawn both files.
 */
package com.renvivel.ycf.kernelctrl.collageComposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Collage job: the picked photos (media-store ids) fill the template's photo boxes and compose into one image of the template's size. */
@RunWith(AppTestRunner.class)
public class CollageComposerTest {
    /**
     * A fresh folder for each test, removed afterwards, that holds the photos and the template.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedPhotosComposeIntoTemplateSizedImage() throws Exception {
        Robolectric.buildContentProvider(EditPhotoTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        File red = photo("red.png", 0xffff0000);
        File green = photo("green.png", 0xff00ff00);
        File dir = tmp.newFolder("tpl");
        // The template is 200 by 100, with two 100 by 100 boxes side by side at x 0 and x 100. The
        // layout strings read x, y, width, height.
        write(new File(dir, "collage.json"), "{\"width\":\"200\",\"height\":\"100\",\"bgColor\":\"#0000ff\",\"images\":["
                + "{\"layout\":\"0,0,100,100\",\"type\":\"dynamic\",\"zIndex\":\"1\"},"
                + "{\"layout\":\"100,0,100,100\",\"type\":\"dynamic\",\"zIndex\":\"2\"}]}");
        // Ids are passed in picking order, red then green, and the layout must map them to the
        // template's first and second box.
        StatusManager.getInstance().setImageIds(Arrays.asList(insert(red), insert(green)), null);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollageTemplateParser.Collage template = new CollageTemplateParser(activity).parseCollage(dir.getPath() + "/", "collage.json");
        CollageLayout layout = new CollageLayout(activity);
        layout.setTemplate(template);
        // Laid out at 400 by 200, twice the template, yet the composed image is still 200 by 100:
        // the output size follows the template, not the view.
        layout.layout(0, 0, 400, 200);
        // Waits up to 200 rounds of a looper idle plus a 10 ms sleep for the photos to be placed
        // in the boxes.
        for (int i = 0; i < 200 && !layout.isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(layout.isReady());
        assertEquals(red.getPath(), layout.getPhotoPath(template.images.get(0)));
        assertEquals(green.getPath(), layout.getPhotoPath(template.images.get(1)));

        final AtomicReference<Object> result = new AtomicReference<>();
        // Each outcome sets the reference: the bitmap itself, or a string naming the error or the
        // cancel, so the assertion message shows what went wrong.
        CollageComposer.getInstance().compose(activity, layout, new CollageComposer.ComposeListener() {
            @Override public void onError(String msg) { result.set("error " + msg); }
            @Override public void onBitmapReady(Bitmap bitmap) { result.set(bitmap); }
            @Override public void onCancel() { result.set("cancel"); }
        });
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(result.get()), result.get() instanceof Bitmap);
        Bitmap collage = (Bitmap) result.get();
        assertEquals(200, collage.getWidth());
        assertEquals(100, collage.getHeight());
        // The bitmap's shadow keeps a text description of what was drawn on it. Both file names
        // appearing in it show that each photo was drawn.
        String drawn = shadowOf(collage).getDescription();
        assertTrue(drawn, drawn.contains("red.png") && drawn.contains("green.png"));
    }

    /**
     * Writes a 40 by 30 bitmap filled with one ARGB colour into the temporary folder as a lossless
     * PNG.
     */
    private File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Registers the file's path as a media row with a modified date of 1 and returns the new row
     * id.
     */
    private static long insert(File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DATE_MODIFIED, 1L);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
    }

    /**
     * Writes the text as UTF-8, replacing any earlier content of the file.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
