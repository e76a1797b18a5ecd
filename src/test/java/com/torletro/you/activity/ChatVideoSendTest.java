package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.openRoomWithBo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.activity.CameraVideoRecordingTest;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.activity.FunPlayActivity;
import com.torletro.you.R;
import com.torletro.you.chat.XmlElement;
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

/**
 * A video recorded with the camera and saved to the gallery, picked with the chat dialog's Video button and sent on
 * the player screen, reaches Bo as a video message whose thumbnail and original download.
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

    @Test
    public void videoFromVideoButtonReachesBo() throws Exception {
        ActivityController<FunCamActivity> camera = CameraVideoRecordingTest.recordAbout3s();
        Intent result = shadowOf(camera.get()).getNextStartedActivity();
        FunPlayActivity play = Robolectric.buildActivity(FunPlayActivity.class, result).setup().get();
        play.findViewById(com.renvivel.ycf.R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.stop().destroy();
        byte[] video;
        try (Cursor c = play.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            video = Files.readAllBytes(new File(c.getString(0)).toPath());
        }

        ChatDialogActivity dialog = openRoomWithBo();
        dialog.findViewById(R.id.shareVideoBtn).performClick();
        Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
        VideoImportActivity picker = Robolectric.buildActivity(VideoImportActivity.class, pick).setup().get();
        ViewGroup grid = picker.findViewById(R.id.fragmentContainer);
        await(() -> grid.getChildCount() > 0 && ((GridView) grid.getChildAt(0)).getCount() > 0);
        shadowOf((GridView) grid.getChildAt(0)).performItemClick(0);
        Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
        VideoPlaybackActivity player = Robolectric.buildActivity(VideoPlaybackActivity.class, preview).setup().get();
        player.findViewById(R.id.video_send_button).performClick();
        shadowOf(picker).receiveResult(preview, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        await(() -> !chat.toBo.isEmpty());
        Message got = chat.toBo.poll();
        XmlElement sent = (XmlElement) got.getExtension("video", "urn:xmpp:video:0");
        assertEquals("Video", sent.getAttributes().get("mediaType"));
        byte[] thumbnail = download(sent.getAttributes().get("thumbnail"));
        assertNotNull("the thumbnail is no picture", BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
        assertArrayEquals(video, download(sent.getAttributes().get("original")));
    }
}
