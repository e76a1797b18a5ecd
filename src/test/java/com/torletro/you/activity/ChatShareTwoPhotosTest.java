/*
 * Drives ForwardActivity and the room's photo picker under Robolectric, then checks what Bo's XMPP
 * connection receives. The AnnAndBo rule signs Ann in as user 1 before each test and connects Bo
 * as user 2. It queues in toBo each message Bo gets whose sender starts with "1@". Each test
 * builds activities from intents by hand, clicks their views, and uses await to run the main
 * looper until a condition holds. Photos come either from files written to the public Pictures
 * folder or from rows inserted into a media store provider registered for the test.
 */
package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.openAlbumAfterBack;
import static com.torletro.you.activity.ChatTestSupport.openRoomWithBo;
import static com.torletro.you.activity.ChatTestSupport.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.activity.CameraResultSaveTest;
import com.torletro.you.R;
import com.torletro.you.chat.XmlElement;
import com.torletro.you.pages.photoimport.PhotoImportActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Two photos shared into Forward to Bo both reach Bo, a plain XMPP client, as photo messages (Ann and Bo signed in as in
 * ChatTest); a photo of the gallery's second album, picked with the room's Photo button, reaches Bo; a photo shared as
 * a content URI without a file path still opens Forward.
 */
@RunWith(AppTestRunner.class)
public class ChatShareTwoPhotosTest {
    /**
     * A new test instance brings a new rule, so toBo starts empty in every test.
     */
    @Rule
    public final ChatTestSupport.AnnAndBo chat = new ChatTestSupport.AnnAndBo();

    @Test
    public void twoSharedPhotosBothReachBo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the shadowed application before any activity
        // starts, because the shared photos lie in external storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ArrayList<Uri> photos = new ArrayList<>();
        // The loop makes two photos of different sizes: i = 1 gives 640x480 and i = 2 gives
        // 1280x480. Their uploaded thumbnails can therefore be told apart at the end.
        for (int i = 1; i <= 2; i++) {
            File photo = new File(pictures, "two" + i + ".jpg");
            Files.write(photo.toPath(), jpeg(640 * i, 480));
            photos.add(Uri.fromFile(photo));
        }
        // ACTION_SEND_MULTIPLE carries its images as an ArrayList of URIs under EXTRA_STREAM. This
        // is the form a gallery uses to share several items.
        Intent share = new Intent(app, ForwardActivity.class).setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, share).setup().get();
        ListView people = forward.findViewById(R.id.ChatAddMemberListView);
        // person returns -1 until the people list's adapter holds a Friend with userId 2 (Bo).
        // await only pumps the looper until that turns true, and it gives up without failing after
        // its rounds run out.
        await(() -> person(people, 2) >= 0);
        // Picking Bo's row and pressing done is what sends the shared photos.
        shadowOf(people).performItemClick(person(people, 2));
        forward.findViewById(R.id.done).performClick();

        await(() -> chat.toBo.size() >= 2);
        // Waiting for at least two and then asserting exactly two also catches a duplicate send
        // that came by the time the wait ended.
        assertEquals(2, chat.toBo.size());
        List<String> thumbnails = new ArrayList<>();
        for (Message got : chat.toBo) {
            // The media extension is read under element "media" in namespace "U" and cast to
            // XmlElement, whose attributes carry mediaType and the uploaded URLs.
            XmlElement media = (XmlElement) got.getExtension("media", "U");
            assertEquals("Photo", media.getAttributes().get("mediaType"));
            thumbnails.add(media.getAttributes().get("thumbnail"));
        }
        // Different thumbnail URLs show that two photos went out, not one photo twice.
        assertNotEquals(thumbnails.get(0), thumbnails.get(1));
    }

    /** A photo shared as a content URI that has no file path still opens Forward, which offers Bo. */
    @Test
    public void photoSharedWithoutFilePathOpensForward() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent share = new Intent(app, ForwardActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/photos/1"));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, share).setup().get();
        ListView people = forward.findViewById(R.id.ChatAddMemberListView);
        await(() -> person(people, 2) >= 0);
        // await returns on timeout without failing, so this assertion is what fails if Bo never
        // showed up.
        assertTrue(person(people, 2) >= 0);
    }

    /**
     * Returns a JPEG of the given pixel size, from a blank ARGB_8888 bitmap compressed at quality
     * 90. Only the decoded width and height matter to the tests.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void photoOfTheSecondAlbumPickedWithThePhotoButtonReachesBo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers CameraResultSaveTest's provider under MediaStore.AUTHORITY, so the inserts
        // below and the picker's queries reach the same media store.
        Robolectric.buildContentProvider(CameraResultSaveTest.MediaProvider35.class).create(MediaStore.AUTHORITY);
        // Trip gets wide.jpg (modified at 100) and tall.jpg (at 200). Camera gets newest.jpg (at
        // 300), so Camera holds the newest file, and the picker is expected to open on it with one
        // cell.
        ChatTestSupport.saveToAlbum(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/", "wide.jpg", jpeg(640, 480), 100);
        ChatTestSupport.saveToAlbum(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/", "tall.jpg", jpeg(480, 640), 200);
        ChatTestSupport.saveToAlbum(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "newest.jpg", jpeg(640, 480), 300);
        ChatDialogActivity dialog = openRoomWithBo();
        dialog.findViewById(R.id.sharePhotoBtn).performClick();
        // Robolectric starts no activity by itself, so the picker is built from the intent the
        // Photo button asked to start for a result.
        Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
        PhotoImportActivity picker = Robolectric.buildActivity(PhotoImportActivity.class, pick).setup().get();
        ViewGroup pages = picker.findViewById(R.id.fragmentContainer);
        await(() -> pages.getChildAt(0) instanceof GridView && ((GridView) pages.getChildAt(0)).getChildCount() == 1);

        // This presses Back and expects the album rows Camera (1) and then Trip (2), then opens
        // Trip.
        openAlbumAfterBack(picker, "Trip", "Camera", "1", "Trip", "2");
        await(() -> pages.getChildAt(0) instanceof GridView && ((GridView) pages.getChildAt(0)).getChildCount() == 2);
        ((GridView) pages.getChildAt(0)).getChildAt(0).findViewById(R.id.itemCheckBox).performClick();
        picker.findViewById(R.id.done).performClick();
        // Hands the picker's result code and intent back to the dialog under the original request,
        // closing the loop that Robolectric leaves open.
        shadowOf(dialog).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        await(() -> !chat.toBo.isEmpty());
        XmlElement media = (XmlElement) chat.toBo.poll().getExtension("media", "U");
        assertEquals("Photo", media.getAttributes().get("mediaType"));
        // Bo downloads the "original" URL. Only tall.jpg is 480x640, so an upright picture proves
        // the first cell in Trip, which was the later-modified file, was the one sent.
        try (InputStream in = new URL(media.getAttributes().get("original")).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertTrue("the sent photo is no upright picture", sent.getWidth() < sent.getHeight());
        }
    }
}
