package com.renvivel.ycf.kernelctrl.collageComposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Collage job: the picked photos (media-store ids) fill the template's photo boxes and compose into one image of the template's size. */
@RunWith(AppTestRunner.class)
public class CollageComposerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's media store (outside the app): image id to file path. */
    public static class MediaStoreProvider extends ContentProvider {
        static File[] files;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED});
            int id = Integer.parseInt(args[0]);
            if (id < files.length) {
                cursor.addRow(new Object[] {files[id].getPath(), 1L});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedPhotosComposeIntoTemplateSizedImage() throws Exception {
        MediaStoreProvider.files = new File[] {photo("red.png", 0xffff0000), photo("green.png", 0xff00ff00)};
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaStoreProvider.class));
        File dir = tmp.newFolder("tpl");
        write(new File(dir, "collage.json"), "{\"width\":\"200\",\"height\":\"100\",\"bgColor\":\"#0000ff\",\"images\":["
                + "{\"layout\":\"0,0,100,100\",\"type\":\"dynamic\",\"zIndex\":\"1\"},"
                + "{\"layout\":\"100,0,100,100\",\"type\":\"dynamic\",\"zIndex\":\"2\"}]}");
        StatusManager.getInstance().setImageIds(Arrays.asList(0L, 1L), null);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollageTemplateParser.Collage template = new CollageTemplateParser(activity).parseCollage(dir.getPath() + "/", "collage.json");
        CollageLayout layout = new CollageLayout(activity);
        layout.setTemplate(template);
        layout.layout(0, 0, 400, 200);
        for (int i = 0; i < 200 && !layout.isLayoutReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(layout.isLayoutReady());
        assertEquals(MediaStoreProvider.files[0].getPath(), layout.getPhotoPath(template.images.get(0)));
        assertEquals(MediaStoreProvider.files[1].getPath(), layout.getPhotoPath(template.images.get(1)));

        final AtomicReference<Object> result = new AtomicReference<>();
        CollageComposer.getInstance().compose(activity, layout, new CollageComposer.ComposeListener() {
            @Override public void onError(String msg) { result.set("error " + msg); }
            @Override public void onBitmapReady(Bitmap bitmap) { result.set(bitmap); }
            @Override public void onCancel() { result.set("cancel"); }
        });
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(result.get()), result.get() instanceof Bitmap);
        Bitmap collage = (Bitmap) result.get();
        assertEquals(200, collage.getWidth());
        assertEquals(100, collage.getHeight());
        String drawn = shadowOf(collage).getDescription();
        assertTrue(drawn, drawn.contains("red.png") && drawn.contains("green.png"));
    }

    private File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
