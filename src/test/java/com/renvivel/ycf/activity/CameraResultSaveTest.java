/*
 * Robolectric tests drive the camera's result screens through their save and share buttons. They
 * check what ends up in the media store, in the save folders and on screen. setUp mounts external
 * storage, grants the storage permissions and registers MediaProvider35 under the media store
 * authority, so every content resolver call in a test reaches that provider; savedIn then reads
 * the saved row back. Photo input goes in through the view engine's image buffer, and video input
 * as a file in the cache folder plus a VideoSaveInfo. After each click the main looper is idled so
 * that posted save work runs before the asserts.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The camera's results are saved to the gallery: the photo (FunGifActivity) and the recorded video (FunPlayActivity). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraResultSaveTest {
    /** The media store as SDK 35 keeps it: an app may not set _data; the store puts a new entry's file under its relative path. */
    public static class MediaProvider35 extends EditPhotoTest.MediaProvider {
        /**
         * Any values carrying the data column are refused, so a save that sets the file path
         * itself fails here with an exception instead of passing; values without it go on to the
         * parent provider's insert.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (values.containsKey(MediaStore.MediaColumns.DATA)) {
                throw new IllegalArgumentException("Mutation of _data is not allowed.");
            }
            return super.insert(uri, values);
        }

        /**
         * The file behind a uri is found by querying its row's data path, so a uri without a row
         * gives FileNotFoundException. An IOException from opening is rethrown as
         * FileNotFoundException, the only checked exception this override declares.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                File file = new File(c.getString(0));
                // The row's folder is created first, so opening a file for writing in a folder
                // that is not yet on disk does not fail.
                file.getParentFile().mkdirs();
                // The store scans a video written through it once closed: its length and size come from the file.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode), new Handler(Looper.getMainLooper()), e -> {
                    // Only a video uri opened for writing is rescanned: mode "r" is a plain read
                    // and image uris never match, so reading a file back leaves its row unchanged.
                    if (uri.getPath().contains("/video/") && !mode.equals("r")) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(file.getPath());
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DURATION, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        values.put(MediaStore.Video.Media.WIDTH, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        values.put(MediaStore.Video.Media.HEIGHT, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        update(uri, values, null, null);
                    }
                });
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
    }

    /**
     * Set in setUp before each test and used for the content resolver and for building intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering the provider for MediaStore.AUTHORITY sends the app's media store queries,
        // inserts and file opens to MediaProvider35 for this test.
        Robolectric.buildContentProvider(MediaProvider35.class).create(MediaStore.AUTHORITY);
    }

    /** The one gallery entry with a file, under the folder; its file. */
    private File savedIn(Uri table, String folder) {
        // The filter leaves out rows without a file path, so only entries that were given a file
        // count.
        try (Cursor c = app.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA}, "_data NOT NULL", null, null)) {
            assertTrue("nothing was added to the gallery", c.moveToFirst());
            File file = new File(c.getString(0));
            // File.equals compares abstract paths, so a file in a subfolder of folder, or in any
            // other folder, fails here.
            assertEquals(new File(folder), file.getParentFile());
            // A second row with a file fails the test, which catches a save that adds its entry
            // twice.
            assertFalse(c.moveToNext());
            return file;
        }
    }

    @Test
    public void photoTakenIsSavedToGallery() {
        // An 80x60 photo whose left half (x 0 to 39) is red and whose right half (x 40 to 79) is
        // blue, so a saved image that is mirrored, cropped or of one colour fails the checks
        // below.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 40; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // What the camera does with its photo before it opens the result screen.
        ImageBufferWrapper buffer = new ImageBufferWrapper();
        buffer.attachBitmap(photo);
        // The result screen's intent carries no photo, so the photo must be in the view engine
        // under id -7 before the activity is built.
        ViewEngine.getInstance().setImageBuffer(-7L, buffer);
        buffer.release();

        FunGifActivity result = Robolectric.buildActivity(FunGifActivity.class, new Intent(app, FunGifActivity.class)).setup().get();
        // Runs the work posted during setup so the screen is ready before the click.
        ShadowLooper.idleMainLooper();
        // View.performClick returns true only when a click listener was called, so this fails if
        // the save button has none.
        assertTrue(result.findViewById(R.id.saveButton).performClick());
        // Advances the main looper's clock by 2 seconds, running the delayed tasks that fall due
        // within that time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // isFinishing turns true once the screen calls finish, which the save is expected to do.
        assertTrue("the result screen stays after the save", result.isFinishing());
        File saved = savedIn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Exporter.getExportFolderPath());
        // decodeFile returns null for a file that is not a readable image, which assertNotNull
        // catches before the size checks.
        Bitmap pixels = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(pixels);
        assertEquals(80, pixels.getWidth());
        assertEquals(60, pixels.getHeight());
        // The sample points (10,30) and (70,30) lie in the middle of each half. The thresholds of
        // above 200 and below 60 leave room for a saved format that does not keep pixel values
        // exactly.
        int left = pixels.getPixel(10, 30);
        int right = pixels.getPixel(70, 30);
        assertTrue("left half is not the photo's red", Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue("right half is not the photo's blue", Color.blue(right) > 200 && Color.red(right) < 60);
    }

    /** A recording as the camera leaves it, and the intent the camera then sends to its result screen. */
    private Intent recorded(File recording, byte[] video) throws Exception {
        // Writes the bytes to the recording file and describes them as a 3000 ms recording of
        // video.length bytes, stamped with the current time; these details travel in the intent
        // extra.
        Files.write(recording.toPath(), video);
        Exporter.VideoSaveInfo info = new Exporter.VideoSaveInfo.Builder().setPath(recording.getPath())
                .setDuration(3000).setTimestamp(System.currentTimeMillis()).setSize(video.length).build();
        return new Intent(app, FunPlayActivity.class).putExtra("INTENT_VIDEO_SAVE_INFO", info);
    }

    @Test
    public void recordedVideoIsSavedToGallery() throws Exception {
        File recording = new File(app.getCacheDir(), "recording.mp4");
        byte[] video = new byte[50_000];
        // A pattern that changes from byte to byte (i * 31 truncated to a byte, so i = 9 gives 279
        // and thus 23) makes a shifted, truncated or zeroed copy fail assertArrayEquals.
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        // A photo row with width 80 exists before the video is saved and its width is read back
        // afterwards, so a save that updates a row through the wrong uri or id is caught.
        ContentValues photoRow = new ContentValues();
        photoRow.put(MediaStore.Images.Media.WIDTH, 80);
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoRow);
        FunPlayActivity result = Robolectric.buildActivity(FunPlayActivity.class, recorded(recording, video)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(result.findViewById(R.id.saveButton).performClick());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue("the result screen stays after the save", result.isFinishing());
        File saved = savedIn(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Exporter.getVideoFolderPath());
        // The gallery's file must hold exactly the recorded bytes, so the save must copy the file
        // byte for byte.
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        try (Cursor c = app.getContentResolver().query(photo, new String[]{MediaStore.Images.Media.WIDTH}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("the video's save changed a photo's row", 80, c.getInt(0));
        }
        // After the save the cache recording must be gone.
        assertFalse("the temporary recording is kept", recording.exists());
    }

    /** The video camera's player screen saves its clip; the result page's share button then shares the saved file. */
    @Test
    public void videoSavedFromThePlayerIsSharedFromItsResultPage() throws Exception {
        File recording = new File(app.getCacheDir(), "clip.mp4");
        Files.write(recording.toPath(), new byte[1000]);
        // The player screen is built without an intent extra, so the recording's save info is put
        // into StatusManager first.
        StatusManager.getInstance().setVideoSaveInfo(new Exporter.VideoSaveInfo.Builder().setPath(recording.getPath()).setSize(1000).build());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(player.findViewById(R.id.videoPlaySaveButton).performClick());
        // The clip is copied on a background thread; its result page opens once the copy is done.
        for (int i = 0; i < 500 && player.afterSaveDialog.getView() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one file must be in the video folder; its uri is what the share must carry.
        File[] saved = new File(Exporter.getVideoFolderPath()).listFiles();
        assertEquals("the clip was not saved", 1, saved.length);

        View share = player.afterSaveDialog.getView().findViewById(R.id.ShareBtn);
        // performClick calls a listener even on a view that is not clickable, so clickability is
        // checked on its own.
        assertTrue("the share button takes no taps", share.isClickable());
        share.performClick();
        // A dialog shown through a fragment transaction is added only once pending transactions
        // run, so without this the lookup by tag would miss it.
        player.getFragmentManager().executePendingTransactions();
        android.app.Fragment shared = player.getFragmentManager().findFragmentByTag("ShareDialog");
        assertNotNull("nothing was shared", shared);
        // The share must carry the saved file's file uri, not the uri of the cache recording.
        assertEquals(Uri.fromFile(saved[0]).toString(), shared.getArguments().getString("BUNDLE_KEY_URI"));
    }

    /** The camera sends only the file: the result screen lays the video out by the size read from it. */
    @Test
    public void recordedVideoIsShownAtItsAspect() throws Exception {
        File recording = new File(app.getCacheDir(), "landscape.mp4");
        // The shadow retriever answers by path: this file's metadata says 1280x720 with no
        // rotation, while its 1000 bytes hold no real video.
        ShadowMediaMetadataRetriever.addMetadata(recording.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(recording.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(recording.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");

        FunPlayActivity result = Robolectric.buildActivity(FunPlayActivity.class, recorded(recording, new byte[1000])).setup().get();

        int width = result.getResources().getDisplayMetrics().widthPixels;
        // The expected height is the screen width scaled by 720/1280 and rounded up: a 1080 px
        // wide screen gives 607.5, so 608.
        assertEquals((int) Math.ceil(width * 720 / 1280.0), result.findViewById(R.id.previewContainer).getLayoutParams().height);
    }
}
