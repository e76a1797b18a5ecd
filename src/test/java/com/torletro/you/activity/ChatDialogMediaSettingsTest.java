/*
 * Drives Ann's chat dialog with Bo, both signed in by the rule, through Robolectric: Bo's client
 * sends packets that carry an XML extension and an empty body, helpers wait until the dialog's
 * list shows the matching row, and taps then start the player or the settings screen. Activities
 * the dialog starts are taken from its shadow and built by hand, and the player's result is handed
 * back with receiveResult, since nothing routes it between separately built activities. Messages
 * are matched by their ids, and the servers are reached on the host read from the ycf.servers.host
 * system property.
 */
package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.newestAtFoot;
import static com.torletro.you.activity.ChatTestSupport.picturesCame;
import static com.torletro.you.activity.ChatTestSupport.openRoomWithBo;
import static com.torletro.you.activity.ChatTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.you.FriendRepository;
import com.torletro.you.R;
import com.torletro.you.chat.XmlElement;
import com.torletro.you.database.MessageObj;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import standin.ChatServer;
import standin.StandInServers;

/**
 * Ann's dialog with Bo (a second client): a video message that Bo sends opens the player when its row is tapped, and
 * Delete there (answered with Delete) removes it from the room; a post that Bo sends shows whole in the list; the
 * dialog's settings button opens the room's settings, which list its members.
 */
@RunWith(AppTestRunner.class)
public class ChatDialogMediaSettingsTest {
    private final String host = System.getProperty("ycf.servers.host");
    @Rule
    public final ChatTestSupport.AnnAndBo chat = new ChatTestSupport.AnnAndBo();

    /** Bo sends a video of the clip; the dialog's list, once it shows the video last. */
    private ListView boSendsVideo(ChatDialogActivity dialog, String clip) throws Exception {
        // Addressed to user 1, Ann, so it lands in her room with Bo.
        Message video = new Message("1@" + host, Message.Type.chat);
        // The body stays empty; the video is described only by the extension's attributes.
        video.setBody("");
        XmlElement element = new XmlElement("video", "urn:xmpp:video:0");
        element.setAttribute("mediaType", "Video");
        element.setAttribute("original", clip);
        element.setAttribute("duration", "3000");
        video.addExtension(element);
        chat.bo.sendPacket(video);
        ListView list = dialog.findViewById(R.id.ChatMessageListView);
        // Waits until the last row carries this packet's id, so rows already in the room cannot
        // satisfy it; the count check keeps getItemAtPosition off index -1.
        await(() -> list.getCount() > 0 && video.getPacketID().equals(((MessageObj) list.getItemAtPosition(list.getCount() - 1)).getMessageId()));
        return list;
    }

    @Test
    public void tappedVideoMessageOpensPlayer() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        String clip = "http://" + host + ":" + ChatServer.HTTP_PORT + "/files/clip/original";
        ListView list = boSendsVideo(dialog, clip);
        shadowOf(list).performItemClick(list.getCount() - 1);

        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once.
        Intent player = shadowOf(dialog).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip, player.getStringExtra("video_playback_url"));
        // Built from that intent, the player must stay open, showing that it accepts the extras
        // the dialog sent.
        assertFalse(Robolectric.buildActivity(VideoPlaybackActivity.class, player).setup().get().isFinishing());
    }

    /** Bo's video opened in the player, Delete there answered with the dialog's button; the player closes to the room. */
    private MessageObj deleteOnPlayer(ChatDialogActivity dialog, int answer) throws Exception {
        ListView list = boSendsVideo(dialog, "http://" + host + ":" + ChatServer.HTTP_PORT + "/files/clip/original");
        MessageObj video = (MessageObj) list.getItemAtPosition(list.getCount() - 1);
        shadowOf(list).performItemClick(list.getCount() - 1);
        // Here the dialog starts the player for a result, which receiveResult needs below to match
        // the request.
        Intent open = shadowOf(dialog).getNextStartedActivityForResult().intent;
        VideoPlaybackActivity player = Robolectric.buildActivity(VideoPlaybackActivity.class, open).setup().get();
        player.findViewById(R.id.video_delete_button).performClick();
        // answer is the id of the button tapped in the confirmation dialog: positive deletes,
        // negative cancels.
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        player.finish();
        // The player's result code and intent are passed back by hand, after finish, so the dialog
        // reacts as it would on return.
        shadowOf(dialog).receiveResult(open, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        return video;
    }

    /**
     * Compares message ids rather than objects, so a reloaded copy of the same message still
     * counts as listed.
     */
    private static boolean lists(ListView list, MessageObj message) {
        for (int i = 0; i < list.getCount(); i++) {
            if (message.getMessageId().equals(((MessageObj) list.getItemAtPosition(i)).getMessageId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deleteOnPlayerRemovesVideoMessage() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        MessageObj video = deleteOnPlayer(dialog, R.id.alertDialog_buttonPositive);
        ListView list = dialog.findViewById(R.id.ChatMessageListView);
        // Removal may come after the result is handled, so it waits for the id to leave the list.
        await(() -> !lists(list, video));
        assertFalse(lists(list, video));
        // The message is also gone from the stored messages, not only from the list.
        assertNull(FriendRepository.getMessageDao().getMessage(video.getMessageId()));
    }

    @Test
    public void cancelledDeleteOnPlayerKeepsVideoMessage() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        MessageObj video = deleteOnPlayer(dialog, R.id.alertDialog_buttonNegative);
        // Runs pending main-thread work first, so a late removal would show before the message is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lists(dialog.findViewById(R.id.ChatMessageListView), video));
        assertNotNull(FriendRepository.getMessageDao().getMessage(video.getMessageId()));
    }

    /**
     * Native graphics mode gives real bitmaps and text measurement, so the row's height reflects
     * its content.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postFromBoFitsInList() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        Message post = new Message("1@" + host, Message.Type.chat);
        post.setBody("");
        XmlElement element = new XmlElement("post", "urn:xmpp:post:0");
        element.setAttribute("postTitle", "Bo's look");
        element.setAttribute("postThumbnail", "http://" + host + ":" + StandInServers.FEED_PORT + "/files/product/1.png");
        element.setAttribute("authorThumbnail", "http://" + host + ":" + StandInServers.FEED_PORT + "/files/avatar/2.png");
        element.setAttribute("authorName", "Bo");
        post.addExtension(element);
        chat.bo.sendPacket(post);
        ListView list = dialog.findViewById(R.id.ChatMessageListView);
        // Waits for the title and for the last row's pictures, so the check sees the row with its
        // images loaded.
        await(() -> shows(list, "Bo's look") && picturesCame(list, list.getCount() - 1));
        // The failure message gives the newest row's height and the list's.
        assertTrue(list.getChildAt(list.getChildCount() - 1).getHeight() + " in " + list.getHeight(), newestAtFoot(list));
    }

    @Test
    public void settingsOpenFromDialogWithRoomsMembers() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        dialog.findViewById(R.id.setting).performClick();

        Intent open = shadowOf(dialog).getNextStartedActivityForResult().intent;
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class, open).setup().get();
        View members = settings.findViewById(R.id.memberListView);
        // Members arrive after the screen opens; once Bo shows, Ann must be listed too.
        await(() -> shows(members, "Bo"));
        assertTrue(shows(members, "Bo"));
        assertTrue(shows(members, "Ann"));
    }
}
