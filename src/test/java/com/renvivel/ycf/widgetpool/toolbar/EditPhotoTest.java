/*
 * Tests the photo editor under Robolectric by driving real activities and checking what reaches
 * the screen, the media store and the export folder. MediaProvider answers media store uris from
 * an in-memory SQLite images table; newMediaStore registers a new one, and storePhoto and addPhoto
 * write JPEGs into DCIM and insert their rows. pickAndEdit opens the library picker, taps an album
 * and a photo, and builds the editor from the intent the picker started. settle pumps the main
 * looper in real time so background loads and saves end, and saveEdited finds Save's output by
 * comparing the export folder's names before and after. Pixels are judged by offPhoto, their
 * distance from PHOTO_COLOR, while the StatusManager singleton's image and panel state is read to
 * check edits.
 */
package com.renvivel.ycf.widgetpool.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.CutoutCropActivity;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.activity.PhotoEditorActivity;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.activity.ShareMoreTest;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.textbubble.utility.FontCatalog;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.dialogs.EditedPhotoShareDialog;
import com.torletro.clgpuimage.GlFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServers;

/**
 * Editing a photo: a photo handed to the editor (the share/edit intent) is imported and opened, and the editor's save
 * writes it as a new photo; a photo picked in the library opens with its tools, and a frame, a text bubble with typed
 * text, a server font picked in the text panel, undo and redo and Look work on it as a user drives them.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoTest {
    /** The colour of the photos the tests make. */
    static final int PHOTO_COLOR = Color.rgb(30, 160, 60);

    /** The system's media store as far as the app reads it: one images table. */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database made in onCreate, so each provider built by newMediaStore starts with
         * an empty images table.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory SQLite database whose rows are gone once the provider
            // is.
            db = SQLiteDatabase.create(null);
            // Column names follow the media store's, because the app projects and selects by them;
            // asking for a column the table lacks makes SQLite fail the query.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                    + " width INTEGER, height INTEGER, duration INTEGER, _size INTEGER,"
                    + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, orientation INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A uri ending in digits names one entry, so .../media/9 is queried as "_id=9" and the
            // caller's selection is replaced; table uris keep the selection they were given.
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id=" + ContentUris.parseId(uri);
            }
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Android 10 and later: the store makes the file path of an entry named by its folder under the shared storage.
            if (values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)) {
                // The file lands under the parent of the shared Pictures folder, plus the relative
                // path and the display name joined with no separator between them, so the relative
                // path must end in a separator; for example "Pictures/App/" with "a.jpg" gives
                // ".../Pictures/App/a.jpg".
                values.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile(),
                        values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
                // The table has no column for the relative path, so it must go before the insert
                // or the row is not written.
                values.remove(MediaStore.MediaColumns.RELATIVE_PATH);
            }
            // The store files each entry under its folder's bucket.
            if (values.containsKey(MediaStore.MediaColumns.DATA) && !values.containsKey(MediaStore.MediaColumns.BUCKET_ID)) {
                File folder = new File(values.getAsString(MediaStore.MediaColumns.DATA)).getParentFile();
                // The bucket is the hash of the lower-cased folder path, so two files in one
                // folder share a bucket whatever the path's case; rows that carry their own
                // bucket, as storePhoto's do, keep it.
                values.put(MediaStore.MediaColumns.BUCKET_ID, folder.getPath().toLowerCase(java.util.Locale.ROOT).hashCode());
                values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
            }
            // SQLiteDatabase.insert returns -1 when the row is refused (for example a repeated
            // _id), so the uri returned then ends in -1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return db.delete("images", s, a); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            // An entry's uri updates only its row.
            if (uri.getLastPathSegment().matches("\\d+")) {
                // Any selection and arguments the caller passed are replaced by the entry's id
                // taken from the uri.
                s = "_id=?";
                a = new String[]{uri.getLastPathSegment()};
            }
            return db.update("images", v, s, a);
        }
    }

    @Test
    public void sharedPhotoOpensInEditorAndIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The editor reads the photo from shared storage and writes its copy and the saved photo
        // there, so both storage permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering the provider under MediaStore.AUTHORITY sends every content resolver call on
        // media store uris to MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Only the size is checked after saving, so the pixels are left as createBitmap makes
            // them; 64 is the width asserted on the saved file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The file uri goes straight to EditViewActivity as a send intent, without passing through
        // PhotoEditorActivity as the other shared-photo tests do.
        Intent open = new Intent(app, EditViewActivity.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, open).setup().get();
        // setup() runs create, start and resume; idling the looper then runs what the editor
        // posted while opening the photo.
        ShadowLooper.idleMainLooper();
        assertFalse("the editor gave up on the photo", editor.isFinishing());
        // The editor records the imported photo's media store id in StatusManager, and that row's
        // _data must be the copy in the export folder under the shared file's name.
        long imageId = StatusManager.getInstance().getCurrentImageId();
        File imported = new File(Exporter.getExportFolderPath(), photo.getName());
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"},
                "_id=" + imageId, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(imported.getAbsolutePath(), c.getString(0));
        }

        // The export's result is handed on through the main thread, which this test runs on.
        ListenableFuture<SharePanel.ShareData> export = TopToolBar.exportImage(imageId, false);
        // At most 400 rounds of idling and a 25 ms sleep, about 10 s of wall time; after the loop
        // get() returns the result or throws if the export failed.
        for (int i = 0; i < 400 && !export.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        File saved = new File(export.get().originalUri.getPath());
        assertEquals(new File(Exporter.getExportFolderPath()), saved.getParentFile());
        // The saved photo goes to the same folder as the imported copy but as a file of its own,
        // so the copy is not overwritten.
        assertNotEquals(imported, saved);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads just the header, enough to check that the 64-pixel width
        // survived the save.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(64, size.outWidth);
        // The save must also have added a media store row whose _data is the saved file's path.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{saved.getAbsolutePath()}, null)) {
            assertTrue("the saved photo is not in the media store", c.moveToFirst());
        }
    }

    @Test
    public void photoSharedByAnAddressOfNoPhotoSaysFileNotFoundAndOkClosesTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The store is new and empty, so the id in the shared uri below names no row.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/987654"));
        Activity received = Robolectric.buildActivity(PhotoEditorActivity.class, share).setup().get();
        // Robolectric records the editor start rather than running it, so the editor is built from
        // the intent PhotoEditorActivity started.
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, shadowOf(received).getNextStartedActivity()).setup().get();
        // The failed load and the message it raises happen on background work and posted tasks,
        // which settle lets finish.
        settle();
        // The message dialog's views are found through the editor's own view tree.
        TextView message = editor.findViewById(R.id.MessageDialogText);
        assertTrue("no message on the screen", message != null && message.isShown());
        assertEquals(app.getString(R.string.Message_Dialog_File_Not_Found), message.getText().toString());
        screenshot(editor, "EditViewActivity-shared-no-photo");
        TextView ok = editor.findViewById(R.id.MessageDialogButton1);
        assertEquals(app.getString(R.string.dialog_Ok), ok.getText().toString());
        // The editor must stay open until OK is pressed, and pressing OK alone must finish it.
        assertFalse("the editor closes before OK", editor.isFinishing());
        ok.performClick();
        assertTrue("OK keeps the editor open", editor.isFinishing());
    }

    @Test
    public void photosSharedFromAGalleryByTheirMediaStoreAddressesOpenInTheEditorAndAreSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new store, so only the two rows inserted below exist.
        newMediaStore(app);
        Bitmap wide = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Bitmap tall = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        wide.eraseColor(PHOTO_COLOR);
        tall.eraseColor(PHOTO_COLOR);
        // A gallery's photos: their ids are not their buckets.
        storePhoto(app, "gallery-wide.jpg", wide, 9L, 222);
        storePhoto(app, "gallery-tall.jpg", tall, 1L, 111);
        // The gallery offers the editor for sharing only: it reads no photo handed to it to edit.
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.parse("content://media/external/images/media/9"), "image/jpeg");
        // No activity in the app answers ACTION_EDIT on this uri, so sharing is the only way the
        // photo reaches the editor.
        assertTrue(app.getPackageManager().queryIntentActivities(edit, 0).isEmpty());
        for (Bitmap photo : new Bitmap[]{wide, tall}) {
            // Each bitmap's id is the one it was stored under above.
            long id = photo == wide ? 9L : 1L;
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + id));
            // The app's manifest must offer PhotoEditorActivity for an image/jpeg send intent.
            assertTrue(app.getPackageManager().queryIntentActivities(share, 0).stream()
                    .anyMatch(offer -> offer.activityInfo.name.equals(PhotoEditorActivity.class.getName())));
            Activity received = Robolectric.buildActivity(PhotoEditorActivity.class, share).setup().get();
            EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, shadowOf(received).getNextStartedActivity()).setup().get();
            settle();
            TextView message = editor.findViewById(R.id.MessageDialogText);
            // A message view that is absent or hidden means the photo loaded without error.
            assertFalse("a message on the screen: " + (message == null ? "" : message.getText()), message != null && message.isShown());
            assertFalse("the editor gave up on the photo", editor.isFinishing());
            Bitmap saved = saveEdited(editor);
            // Checking both the 320x240 and the 240x320 photo catches a saved photo whose width
            // and height were swapped.
            assertEquals(photo.getWidth(), saved.getWidth());
            assertEquals(photo.getHeight(), saved.getHeight());
            // The centre pixel must stay within 30 of PHOTO_COLOR after JPEG saving and the
            // editor's processing.
            assertTrue(offPhoto(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) < 30);
        }
    }

    /** The engine hands back the effect filter of a split effect (a warp drawn on the foreground) as it does a plain one. */
    @Test
    public void effectFilterOfAForegroundWarpIsHandedBack() throws Exception {
        DevelopSetting warp = new DevelopSetting();
        warp.mEffectMode = DevelopSetting.EffectMode.FOREGROUND;
        CompletableFuture<GlFilter> filter = new CompletableFuture<>();
        // The first EffectParam holds a default DevelopSetting and the second the foreground warp;
        // the callback completes the future from whichever thread the engine answers on.
        GLViewEngine.getInstance().getEffectFilter(new GLViewEngine.EffectParam(new DevelopSetting(), 1), new GLViewEngine.EffectParam(warp, 1), null,
                new GLViewEngine.Callback<GlFilter>() {
                    @Override
                    public void onSuccess(Object token, GlFilter obj) {
                        filter.complete(obj);
                    }

                    @Override
                    public void onError(Object token, String errorMsg) {
                        filter.completeExceptionally(new Exception(errorMsg));
                    }
                }, null);
        // get throws TimeoutException if neither callback runs within 10 s, and ExecutionException
        // carrying the engine's message if onError runs.
        assertNotNull(filter.get(10, TimeUnit.SECONDS));
    }

    /** Runs the main looper for a while in real time, so that the editor's background tasks (loads, renders, saves) end. */
    public static void settle() throws InterruptedException {
        // 30 rounds of 100 ms of looper time and a 20 ms real sleep: 3 s of posted and delayed
        // tasks run, while background threads get about 0.6 s of wall time to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Media store ids of the other photos the tests make: new ones in every test. */
    private static long nextPhotoId = 1000;

    /** A 320x240 photo of PHOTO_COLOR in DCIM and the media store's first (id 1), with another photo after it; its id. */
    public static long addPhoto(Application app, String name) throws Exception {
        // A 320x240 bitmap filled with PHOTO_COLOR, the size and colour later tests check pixel by
        // pixel.
        Bitmap pixels = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(PHOTO_COLOR);
        return addPhoto(app, name, pixels);
    }

    /** A photo of the given pixels in DCIM and in the media store, as addPhoto makes it; its id. */
    public static long addPhoto(Application app, String name, Bitmap pixels) throws Exception {
        // Each call makes a new store, so any rows from earlier calls are gone.
        newMediaStore(app);
        // The extra row gets the next counter id (1000, 1001, ...) and the photo's own row id 1;
        // both use bucket 7 and the same file in DCIM, which is written twice.
        storePhoto(app, name, pixels, nextPhotoId++, 7);
        // The provider returns the id it was given, so this always returns 1.
        return storePhoto(app, name, pixels, 1L, 7);
    }

    /** An empty media store on mounted storage, which the app may read and write. */
    static void newMediaStore(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // External storage is reported as mounted, since the app checks Environment's state before
        // it reads or writes shared storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /** A photo of the given pixels in DCIM, in the media store under the given id and bucket; its id. */
    public static long storePhoto(Application app, String name, Bitmap pixels, long id, long bucket) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 95, so pixels come back near, not equal to, the bitmap's colour;
            // tests allow 30 for that.
            pixels.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.WIDTH, pixels.getWidth());
        row.put(MediaStore.Images.Media.HEIGHT, pixels.getHeight());
        // Because BUCKET_ID is given, MediaProvider keeps it instead of deriving one from the
        // folder.
        row.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media._ID, id);
        // Inserting an id already in the store is refused by the primary key, and the id parsed
        // back is then -1.
        return ContentUris.parseId(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
    }

    /** The editor's library picker, as the camera opens it. */
    static LibraryPickerActivity openPicker(Application app) throws Exception {
        Intent pick = new Intent(app, LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(ViewName.editView));
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, pick).setup().get();
        settle();
        return picker;
    }

    /** In the picker: a tap on the first album, then on the photo; the editor opened with the intent the picker sends. */
    public static EditViewActivity pickAndEdit(Application app, long photoId) throws Exception {
        LibraryPickerActivity picker = openPicker(app);
        AdapterView<?> albums = picker.findViewById(R.id.AlbumView);
        // The album and photo queries run on the adapters' own threads.
        for (int i = 0; i < 20 && albums.getCount() == 0; i++) {
            settle();
        }
        // Position 0 is the first album; addPhoto puts both its rows in bucket 7.
        albums.performItemClick(albums.getChildAt(0), 0, albums.getItemIdAtPosition(0));
        tapPhoto(picker, photoId);
        // The picker's startActivity is recorded, not run, so the editor is built from that intent
        // and checked to be the editor.
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), open.getComponent().getClassName());
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, open).setup().get();
        settle();
        return editor;
    }

    /** In the picker's grid of an album: a tap on the photo, once the grid shows it. */
    public static void tapPhoto(LibraryPickerActivity picker, long photoId) throws InterruptedException {
        AdapterView<?> photos = picker.findViewById(R.id.PhotoView);
        int position = -1;
        // Up to 20 settles while the grid fills; each round checks the ids at the first
        // getChildCount positions and keeps the last match.
        for (int round = 0; round < 20 && position < 0; round++) {
            settle();
            for (int i = 0; i < photos.getChildCount(); i++) {
                if (photos.getItemIdAtPosition(i) == photoId) {
                    position = i;
                }
            }
        }
        assertTrue("the picked album does not show the photo", position >= 0);
        // The photo's id is passed as the item id, as a real tap on that row would pass it.
        photos.performItemClick(photos.getChildAt(position), position, photoId);
    }

    /** The screen as drawn, also saved as target/screens/NAME.png to look at. */
    public static Bitmap screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, so the folder is made under the directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }

    /** A tap on the editor's Save; the new photo it writes. */
    public static Bitmap saveEdited(EditViewActivity editor) throws Exception {
        File folder = new File(Exporter.getExportFolderPath());
        // File.list returns null for a missing folder, so an absent folder counts as empty.
        Set<String> before = new HashSet<>(Arrays.asList(folder.exists() ? folder.list() : new String[0]));
        editor.findViewById(R.id.topToolBarExportBtn).performClick();
        settle();
        String[] after = folder.list();
        assertTrue("Save wrote nothing", after != null);
        // The first name not seen before Save is decoded and returned; if Save wrote several new
        // files, which one comes first follows list order.
        for (String name : after) {
            if (!before.contains(name)) {
                Bitmap saved = BitmapFactory.decodeFile(new File(folder, name).getPath());
                assertTrue(name + " is no photo", saved != null);
                return saved;
            }
        }
        // Reached when every file now in the folder was there before Save.
        throw new AssertionError("Save wrote no new photo");
    }

    @Test
    public void savedPhotoIsHandedToFacebookFromTheShareDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The component returned by installSender is what the share button's intent must name.
        ComponentName facebook = ShareMoreTest.installSender("com.facebook.katana", "Facebook");
        EditViewActivity editor = pickAndEdit(app, addPhoto(app, "facebook.jpg"));
        Bitmap saved = saveEdited(editor);
        // The newest dialog after Save must be the share dialog and showing.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue("no share dialog after Save", share instanceof EditedPhotoShareDialog && share.isShowing());
        View target = share.findViewById(R.id.facebookButton);
        assertTrue("no Facebook target", target.isShown());
        assertEquals("Facebook", ((TextView) target.findViewById(R.id.appNameTextView)).getText().toString());
        target.performClick();
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(facebook, sent.getComponent());
        // EXTRA_STREAM is a media store uri, so its _data is read through MediaProvider and that
        // file compared pixel for pixel with the file Save wrote.
        try (Cursor c = app.getContentResolver().query((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM), new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue("Facebook is not handed the saved photo", saved.sameAs(BitmapFactory.decodeFile(c.getString(0))));
        }
    }

    @Test
    public void inChinaTheShareDialogOffersWeChatAndMomentsForTheSavedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareMoreTest.installSender("com.tencent.mm", "WeChat");
        ShareMoreTest.installSender("com.facebook.katana", "Facebook");
        Locale device = Locale.getDefault();
        // The default locale is changed only while the photo is opened and saved and is restored
        // in finally, so later tests run in the device's locale.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            saveEdited(pickAndEdit(app, addPhoto(app, "wechat.jpg")));
        } finally {
            Locale.setDefault(device);
        }
        // The dialog is checked after the locale is restored, so the targets it offers were chosen
        // at Save.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue("no share dialog after Save", share instanceof EditedPhotoShareDialog && share.isShowing());
        assertFalse("Facebook is offered in China", share.findViewById(R.id.facebookButton).isShown());
        View weChat = share.findViewById(R.id.weChatButton);
        View moments = share.findViewById(R.id.weChatMomentButton);
        assertTrue(weChat.isShown() && moments.isShown());
        assertEquals("WeChat", ((TextView) weChat.findViewById(R.id.appNameTextView)).getText().toString());
        assertEquals(app.getString(R.string.share_Wechat_Moment), ((TextView) moments.findViewById(R.id.appNameTextView)).getText().toString());
    }

    /** How far a pixel is from the photo's colour (sum of the channel differences). */
    public static int offPhoto(int pixel) {
        // For example PHOTO_COLOR (30, 160, 60) against (33, 158, 60) gives 3 + 2 + 0 = 5, and
        // against black 30 + 160 + 60 = 250; tests call below 30 the photo, and above 60 or 90 a
        // frame or text.
        return Math.abs(Color.red(pixel) - Color.red(PHOTO_COLOR)) + Math.abs(Color.green(pixel) - Color.green(PHOTO_COLOR))
                + Math.abs(Color.blue(pixel) - Color.blue(PHOTO_COLOR));
    }

    /** A tap (down, up) in the middle of the view, then the time a single tap waits for. */
    static void tapMiddle(View view) throws InterruptedException {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Both events share one down time and the up is stamped 50 ms later, so it reads as a
        // short tap without any real wait.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // settle advances the looper well past the wait a single tap needs before it is handled.
        settle();
    }

    @Test
    public void pickedPhotoShowsTheEditorsTools() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditViewActivity editor = pickAndEdit(app, addPhoto(app, "tools.jpg"));
        Bitmap shot = screenshot(editor, "EditViewActivity-picked");

        // Where the photo shows on the screen: the box of its colour.
        Rect photoRect = new Rect(shot.getWidth(), shot.getHeight(), 0, 0);
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                if (offPhoto(shot.getPixel(x, y)) < 30) {
                    photoRect.union(x, y);
                }
            }
        }
        // More than half the screen's width must show the photo.
        assertTrue("the photo does not show", photoRect.width() > shot.getWidth() / 2);
        int[] tools = {R.id.topToolBarBackBtn, R.id.EditViewUndoBtn, R.id.EditViewRedoBtn, R.id.topToolBarExportBtn,
                R.id.bottomToolBarFrameBtn, R.id.bottomToolBarSceneBtn, R.id.bottomToolBarTextBubbleBtn, R.id.bottomToolBarLookBtn,
                R.id.EditViewCompareBtn};
        Rect[] rects = new Rect[tools.length];
        for (int i = 0; i < tools.length; i++) {
            TextView tool = editor.findViewById(tools[i]);
            String name = app.getResources().getResourceEntryName(tools[i]);
            rects[i] = new Rect();
            // getGlobalVisibleRect returns false when the view is wholly clipped, so the tool must
            // be both shown and actually on the screen.
            assertTrue(name + " is not on the screen", tool.isShown() && tool.getGlobalVisibleRect(rects[i]));
            assertTrue(name + " has no word", tool.getText().length() > 0);
            // A visible width below the label's measured text width means the word is cut off.
            assertTrue(name + " is cut", rects[i].width() >= tool.getPaint().measureText(tool.getText().toString()));
            // Each tool is checked against all tools before it, so every pair is compared once.
            for (int j = 0; j < i; j++) {
                assertFalse(name + " lies over another tool", Rect.intersects(rects[i], rects[j]));
            }
            // Only the compare button may lie over the photo.
            if (tools[i] != R.id.EditViewCompareBtn) {
                assertFalse(name + " hides the photo", Rect.intersects(rects[i], photoRect));
            }
        }
        // A just-opened photo has no edit history, so undo must be disabled.
        assertFalse("undo is offered with nothing to undo", editor.findViewById(R.id.EditViewUndoBtn).isEnabled());
    }

    @Test
    public void frameIsAppliedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long photoId = addPhoto(app, "framed.jpg");
        EditViewActivity editor = pickAndEdit(app, photoId);
        editor.findViewById(R.id.bottomToolBarFrameBtn).performClick();
        settle();
        View panel = editor.findViewById(R.id.bottomPanelRegion);
        // The frame panel must take less than half the window's height, leaving the photo in view.
        assertTrue("the frame panel takes the screen", panel.getHeight() < editor.getWindow().getDecorView().getHeight() / 2);
        AdapterView<?> frames = editor.findViewById(R.id.FramePanelGridView);
        // Picks the frame at position 1 of the grid.
        frames.performItemClick(frames.getChildAt(1), 1, frames.getItemIdAtPosition(1));
        settle();
        assertTrue(editor.findViewById(R.id.toolBarApplyBtn).isShown());
        editor.findViewById(R.id.toolBarApplyBtn).performClick();
        settle();
        // The image's state records the panel of its last applied edit, while the current panel
        // returns to none once the panel closes.
        assertEquals("the frame is not applied", StatusManager.Panel.PANEL_FRAME, StatusManager.getInstance().getImageState(photoId).getPanel());
        assertEquals("the frame panel stays open", StatusManager.Panel.PANEL_NONE, StatusManager.getInstance().getCurrentPanel());

        Bitmap saved = saveEdited(editor);
        // Either the corner pixel (1, 1) or the top edge's middle pixel must be more than 60 from
        // PHOTO_COLOR, which a frame drawn on the edge makes true.
        assertTrue("the frame does not lie on the saved photo's edge", offPhoto(saved.getPixel(1, 1)) > 60
                || offPhoto(saved.getPixel(saved.getWidth() / 2, 1)) > 60);
    }

    @Test
    public void typedTextBubbleIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditViewActivity editor = pickAndEdit(app, addPhoto(app, "texted.jpg"));
        typeTextBubble(editor, "i");
        // For example, if "i" makes 50 sampled pixels differ, the eight W's must make more than
        // 100.
        int narrow = textPixels(saveEdited(editor));
        // A second bubble in the same place: only typed text wider than the first adds to the saved photo.
        typeTextBubble(editor, "WWWWWWWW");
        int wide = textPixels(saveEdited(editor));
        assertTrue("no text on the saved photo", narrow > 0);
        assertTrue("the typed text is not what was saved", wide > 2 * narrow);
    }

    @Test
    public void textApplyLeavesNoViewOfThePanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditViewActivity editor = pickAndEdit(app, addPhoto(app, "textclosed.jpg"));
        typeTextBubble(editor, "HELLO");
        assertEquals("the text panel stays open", StatusManager.Panel.PANEL_NONE, StatusManager.getInstance().getCurrentPanel());
        for (int id : new int[]{R.id.textBubbleView, R.id.BubbleTextOptionTabBar, R.id.tbSubMenuContainer}) {
            View view = editor.findViewById(id);
            // A view counts as drawn only if it exists, is not an empty ViewGroup, is shown and
            // has some visible area.
            boolean drawn = view != null && (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() > 0)
                    && view.isShown() && view.getGlobalVisibleRect(new Rect());
            assertFalse(app.getResources().getResourceEntryName(id) + " stays on screen after Apply", drawn);
        }
    }

    /** How many pixels (of every second row and column) are far from the photo's colour. */
    static int textPixels(Bitmap saved) {
        int changed = 0;
        // Every second row and column, a quarter of the pixels: 160 x 120 = 19,200 samples for a
        // 320x240 photo; counting more than 90 from PHOTO_COLOR skips JPEG noise.
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                if (offPhoto(saved.getPixel(x, y)) > 90) {
                    changed++;
                }
            }
        }
        return changed;
    }

    /** Text: a tap on the bubble, the typed text confirmed in the input, Apply. */
    static void typeTextBubble(EditViewActivity editor, String text) throws Exception {
        editor.findViewById(R.id.bottomToolBarTextBubbleBtn).performClick();
        settle();
        // The tap goes to the middle of the bubble view, which opens the text input dialog.
        tapMiddle(editor.findViewById(R.id.textBubbleView));
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue("a tap on the bubble opens no text input", input != null && input.isShowing());
        ((EditText) input.findViewById(R.id.inputEditText)).setText(text);
        // The dialog's first button confirms the text, then Apply closes the panel and applies the
        // bubble.
        input.findViewById(R.id.dialogButtonText1).performClick();
        settle();
        editor.findViewById(R.id.toolBarApplyBtn).performClick();
        settle();
    }

    @Test
    public void serverFontPickedInTheTextPanelIsDownloadedAndDrawn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grid positions follow the catalog's order, so the font's catalog index is also its
        // position in the grid.
        int slackey = fontIndex("Slackey");
        EditViewActivity editor = openTextPanel("font.jpg");
        Bitmap before = screenshot(editor, "TextBubble-default-font");
        AdapterView<?> fonts = editor.findViewById(R.id.fontSelectGridView);
        // The panel fetches its server fonts as it opens: the font's download mark goes once the file is in.
        awaitFontDownloaded(fonts, slackey);
        // The server must have been asked for this font by name in the fonts parameter.
        assertTrue(StandInServers.app().received("/getFonts").stream().anyMatch(r -> "Slackey".equals(r.get("fonts"))));
        File font = new File(app.getExternalFilesDir(null), "fonts/Slackey.ttf");
        // The downloaded file must be as long as this font file on the machine running the tests,
        // so the whole file was written.
        assertEquals(new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf").length(), font.length());

        // Once downloaded, picking the font redraws the bubble with it.
        fonts.performItemClick(fonts.getChildAt(slackey), slackey, fonts.getItemIdAtPosition(slackey));
        settle();
        assertBubbleRedrawn(editor, before, "TextBubble-Slackey");
    }

    @Test
    public void serverFontNotFetchedOnOpeningDownloadsWhenPickedAndIsDrawn() throws Exception {
        int dash7 = fontIndex("dash7");
        EditViewActivity editor = openTextPanel("dash7.jpg");
        Bitmap before = screenshot(editor, "TextBubble-before-dash7");
        AdapterView<?> fonts = editor.findViewById(R.id.fontSelectGridView);
        // This font is not fetched as the panel opens, so picking it opens a dialog whose download
        // button starts the fetch.
        fonts.performItemClick(fonts.getChildAt(dash7), dash7, fonts.getItemIdAtPosition(dash7));
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.textBubbleFontDownloadBtn).performClick();
        awaitFontDownloaded(fonts, dash7);
        // The request names the font as the server spells it, which is not the catalog's spelling.
        assertTrue(StandInServers.app().received("/getFonts").stream().anyMatch(r -> "Dash7".equals(r.get("fonts"))));
        settle();
        assertBubbleRedrawn(editor, before, "TextBubble-dash7");
    }

    /**
     * Opens the editor on a new photo made by addPhoto and opens its text panel.
     */
    static EditViewActivity openTextPanel(String photo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditViewActivity editor = pickAndEdit(app, addPhoto(app, photo));
        editor.findViewById(R.id.bottomToolBarTextBubbleBtn).performClick();
        settle();
        return editor;
    }

    /**
     * The catalog's index of the font of that name; a name not in the catalog runs past the list's
     * end and get throws.
     */
    static int fontIndex(String name) {
        int index = 0;
        while (!FontCatalog.FONT_LIST.get(index).getFontName().equals(name)) {
            index++;
        }
        return index;
    }

    static void awaitFontDownloaded(AdapterView<?> fonts, int index) throws InterruptedException {
        // Up to 20 settles while the font's download mark is shown; the mark going away means the
        // file is in.
        for (int i = 0; i < 20 && fonts.getChildAt(index).findViewById(R.id.fontDownloadIcon).isShown(); i++) {
            settle();
        }
        assertFalse("the font was not downloaded", fonts.getChildAt(index).findViewById(R.id.fontDownloadIcon).isShown());
    }

    static void assertBubbleRedrawn(EditViewActivity editor, Bitmap before, String name) throws Exception {
        Bitmap after = screenshot(editor, name);
        Rect box = new Rect();
        editor.findViewById(R.id.textBubbleView).getGlobalVisibleRect(box);
        box.inset(box.width() / 4, box.height() / 4); // the text in the middle, not the strip below the photo
        // The box is inset by a quarter on each side, so a 400x200 bubble is compared on its
        // middle 200x100; sameAs is true only when every pixel is equal.
        assertFalse("the text is not drawn with the picked font",
                Bitmap.createBitmap(before, box.left, box.top, box.width(), box.height()).sameAs(
                        Bitmap.createBitmap(after, box.left, box.top, box.width(), box.height())));
    }

    @Test
    public void undoThenRedoStepThroughAnEdit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long photoId = addPhoto(app, "undone.jpg");
        EditViewActivity editor = pickAndEdit(app, photoId);
        typeTextBubble(editor, "UNDO");
        StatusManager status = StatusManager.getInstance();
        // After Apply the image's state records the text bubble as its last edit.
        assertEquals(StatusManager.Panel.PANEL_TEXT_BUBBLE, status.getImageState(photoId).getPanel());

        View undo = editor.findViewById(R.id.EditViewUndoBtn);
        View redo = editor.findViewById(R.id.EditViewRedoBtn);
        assertTrue("undo is not offered after an edit", undo.isEnabled() && undo.isShown());
        undo.performClick();
        settle();
        // Undo returns the image to having no edit applied and must enable redo.
        assertEquals(StatusManager.Panel.PANEL_NONE, status.getImageState(photoId).getPanel());
        assertTrue("redo is not offered after undo", redo.isEnabled());
        redo.performClick();
        settle();
        assertEquals(StatusManager.Panel.PANEL_TEXT_BUBBLE, status.getImageState(photoId).getPanel());
        // Redo brings the edit back and, with nothing left to redo, must disable itself.
        assertFalse(redo.isEnabled());
    }

    @Test
    public void lookWarnsWhenNoFaceIsFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditViewActivity editor = pickAndEdit(app, addPhoto(app, "noface.jpg"));
        editor.findViewById(R.id.bottomToolBarLookBtn).performClick();
        settle();
        // The photo is plain PHOTO_COLOR with no face, so Look must show the no-face warning as a
        // toast.
        assertEquals(app.getString(R.string.bottomToolBar_no_face_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sceneOpensFromTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditViewActivity editor = pickAndEdit(app, addPhoto(app, "scene.jpg"));
        editor.findViewById(R.id.bottomToolBarSceneBtn).performClick();
        // The scene screen is started within the click itself, since no settle runs between the
        // click and reading the started intent.
        Intent scene = shadowOf(editor).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), scene.getComponent().getClassName());
        assertTrue(scene.getBooleanExtra("EXTRA_KEY_INTENT_FROM_EDIT", false));
    }

    @Test
    public void cutoutCropShowsThePhotoItIsGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long photoId = addPhoto(app, "cutout.jpg");
        // The crop screen opens after the editor has loaded the photo, and is handed only the
        // photo's id.
        pickAndEdit(app, photoId);
        Intent crop = new Intent(app, CutoutCropActivity.class).putExtra(CutoutCropActivity.EXTRA_IMAGE_ID, photoId);
        CutoutCropActivity activity = Robolectric.buildActivity(CutoutCropActivity.class, crop).setup().get();
        // The image view's drawable must be a BitmapDrawable or the cast fails; the checks use the
        // 320-pixel width and the centre (160, 120) of addPhoto's photo.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cutoutCropImage)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        assertTrue(offPhoto(shown.getPixel(160, 120)) < 30);
    }
}
