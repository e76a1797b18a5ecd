package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.you.R;
import com.torletro.you.chat.XmlElement;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Two photos shared into Forward to Bo both reach Bo, a plain XMPP client, as photo messages (Ann and Bo signed in as in ChatTest). */
@RunWith(AppTestRunner.class)
public class ChatShareTwoPhotosTest {
    @Rule
    public final ChatTestSupport.AnnAndBo chat = new ChatTestSupport.AnnAndBo();

    @Test
    public void twoSharedPhotosBothReachBo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ArrayList<Uri> photos = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            File photo = new File(pictures, "two" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(640 * i, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(Uri.fromFile(photo));
        }
        Intent share = new Intent(app, ForwardActivity.class).setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, share).setup().get();
        ListView people = forward.findViewById(R.id.ChatAddMemberListView);
        await(() -> person(people, 2) >= 0);
        shadowOf(people).performItemClick(person(people, 2));
        forward.findViewById(R.id.done).performClick();

        await(() -> chat.toBo.size() >= 2);
        assertEquals(2, chat.toBo.size());
        List<String> thumbnails = new ArrayList<>();
        for (Message got : chat.toBo) {
            XmlElement media = (XmlElement) got.getExtension("media", "U");
            assertEquals("Photo", media.getAttributes().get("mediaType"));
            thumbnails.add(media.getAttributes().get("thumbnail"));
        }
        assertNotEquals(thumbnails.get(0), thumbnails.get(1));
    }
}
