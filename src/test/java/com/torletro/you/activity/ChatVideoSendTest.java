package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.openRoomWithBo;
import static com.torletro.you.activity.ChatTestSupport.newestAtFoot;
import static com.torletro.you.activity.ChatTestSupport.newestSent;
import static com.torletro.you.activity.ChatTestSupport.openAlbumAfterBack;
import static com.torletro.you.activity.ChatTestSupport.saveToAlbum;
import static com.torletro.you.activity.ChatTestSupport.showsNoMarks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.activity.CameraVideoRecordingTest;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.activity.FunPlayActivity;
import com.renvivel.ycf.masteraccess.Exporter;
import com.torletro.you.R;
import com.torletro.you.chat.XmlElement;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.pages.photoimport.VideoImportActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * A video recorded with the camera and saved to the gallery, picked with the chat dialog's Video button and sent on
 * the player screen, reaches Bo as a video message whose thumbnail and original download, with the clip's length and
 * size; after a landscape and then an upright clip, Ann's newest row shows whole at the list's foot with the length and
 * without the grey mask or spinner. Each time the picker opens on a newer album holding a copy of the landscape clip;
 * Back on it lists both albums with their names and counts, and the clip is picked from the camera's album.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatVideoSendTest {
    @Rule
    public final ChatTestSupport.AnnAndBo chat = new ChatTestSupport.AnnAndBo();

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The picture of the thumbnail that Bo gets of the video. */
    private static Bitmap thumbnail(Map<String, String> sent) throws Exception {
        byte[] bytes = download(sent.get("thumbnail"));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A clip of about 3 s recorded with the camera (its image lying the degrees against the device) and saved to the gallery; its bytes. */
    private static byte[] recordToGallery(int orientation) throws Exception {
        ActivityController<FunCamActivity> camera = CameraVideoRecordingTest.recordAbout3s(orientation);
        Intent result = shadowOf(camera.get()).getNextStartedActivity();
        FunPlayActivity play = Robolectric.buildActivity(FunPlayActivity.class, result).setup().get();
        play.findViewById(com.renvivel.ycf.R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.stop().destroy();
        try (Cursor c = play.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return Files.readAllBytes(new File(c.getString(0)).toPath());
        }
    }

    /** Another app's copy of the clip in an album of its own (Trip), newer than the camera's: the picker opens on it. */
    private static void copyToTrip(byte[] video) throws Exception {
        saveToAlbum(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Trip/", "trip.mp4", video, System.currentTimeMillis() / 1000);
    }

    /**
     * The dialog's Video button, Back to the albums (namesAndCounts as openAlbumAfterBack), the second album, its first
     * clip and Send on the player; the attributes of the video Bo gets, once Ann's row of it is laid out with its picture.
     */
    private Map<String, String> pickAndSend(ChatDialogActivity dialog, String... namesAndCounts) throws Exception {
        dialog.findViewById(R.id.shareVideoBtn).performClick();
        Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
        VideoImportActivity picker = Robolectric.buildActivity(VideoImportActivity.class, pick).setup().get();
        ViewGroup grid = picker.findViewById(R.id.fragmentContainer);
        await(() -> grid.getChildAt(0) instanceof GridView && ((GridView) grid.getChildAt(0)).getCount() > 0);
        openAlbumAfterBack(picker, namesAndCounts[2], namesAndCounts);
        await(() -> grid.getChildAt(0) instanceof GridView && ((GridView) grid.getChildAt(0)).getCount() > 0);
        shadowOf((GridView) grid.getChildAt(0)).performItemClick(0);
        Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
        VideoPlaybackActivity player = Robolectric.buildActivity(VideoPlaybackActivity.class, preview).setup().get();
        player.findViewById(R.id.video_send_button).performClick();
        shadowOf(picker).receiveResult(preview, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        await(() -> !chat.toBo.isEmpty());
        Message got = chat.toBo.poll();
        ListView list = dialog.findViewById(R.id.ChatMessageListView);
        await(() -> newestSent(list, got.getPacketID()));
        return ((XmlElement) got.getExtension("video", "urn:xmpp:video:0")).getAttributes();
    }

    /** The newest row whole at the list's foot, showing the clip's length, and no check box, mask or spinner. */
    private static void assertNewestRowWhole(ChatDialogActivity dialog, long duration) {
        ListView list = dialog.findViewById(R.id.ChatMessageListView);
        assertTrue(list.getLastVisiblePosition() + " of " + list.getCount(), newestAtFoot(list));
        View row = list.getChildAt(list.getChildCount() - 1);
        TextView length = row.findViewById(R.id.duration);
        Rect shown = new Rect();
        assertTrue(length.getGlobalVisibleRect(shown) && shown.height() == length.getHeight());
        assertEquals(AppUtils.formatTime(duration), length.getText().toString());
        assertTrue(showsNoMarks(row));
    }

    @Test
    public void videoFromVideoButtonReachesBoWithItsLengthAndSize() throws Exception {
        byte[] video = recordToGallery(270);
        copyToTrip(video);
        String camera = new File(Exporter.getVideoFolderPath()).getName();
        ChatDialogActivity dialog = openRoomWithBo();
        Map<String, String> sent = pickAndSend(dialog, "Trip", "1", camera, "1");
        assertEquals("Video", sent.get("mediaType"));
        Bitmap thumbnail = thumbnail(sent);
        assertTrue("the thumbnail is no landscape picture", thumbnail != null && thumbnail.getWidth() > thumbnail.getHeight());
        assertArrayEquals(video, download(sent.get("original")));
        long duration = Long.parseLong(sent.get("duration"));
        assertTrue("length " + duration, duration >= 2000);
        assertTrue("size " + sent, Integer.parseInt(sent.get("width")) > 0 && Integer.parseInt(sent.get("height")) > 0);
        assertNewestRowWhole(dialog, duration);

        recordToGallery(0);
        copyToTrip(video);
        sent = pickAndSend(dialog, "Trip", "1", camera, "1");
        thumbnail = thumbnail(sent);
        assertTrue("the thumbnail is no upright picture", thumbnail.getWidth() < thumbnail.getHeight());
        assertNewestRowWhole(dialog, Long.parseLong(sent.get("duration")));
    }
}
