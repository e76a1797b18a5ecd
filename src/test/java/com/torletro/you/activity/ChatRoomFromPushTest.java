package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.newestAtFoot;
import static com.torletro.you.activity.ChatTestSupport.picturesCame;
import static com.torletro.you.activity.ChatTestSupport.signInPeer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.you.FriendRepository;
import com.torletro.you.R;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.chat.XmlElement;
import com.torletro.you.database.MessageObj;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.ChatServer;
import standin.FeedServer;
import standin.StandInServers;

/**
 * A chat room that a push opens (ybc://bc_message with the room in its "Group" extra) before Ann has stored it: what she
 * writes goes to the peer as one-to-one chat, and what the peer sent before shows in it, its newest at the list's foot.
 * The peers are second clients.
 */
@RunWith(AppTestRunner.class)
public class ChatRoomFromPushTest {
    private final String host = System.getProperty("ycf.servers.host");
    /**
     * Filled from the connection's listener and read by the test thread, hence a thread-safe
     * queue.
     */
    private final BlockingQueue<Message> toPeer = new LinkedBlockingQueue<>();
    private XMPPTCPConnection peer;

    @Rule
    public final TestRule ann = ChatTestSupport.signedInAnn();

    @After
    public void disconnect() throws Exception {
        peer.disconnect();
    }

    /** Connects the peer of the user id, whose messages from Ann are kept. */
    private void connectPeer(long userId) throws Exception {
        peer = signInPeer(userId);
        // The type filter passes only Message packets, which makes the cast hold.
        peer.addPacketListener(packet -> toPeer.add((Message) packet), new PacketTypeFilter(Message.class));
    }

    /** The peer's one-to-one room with Ann, as the server made it for the peer, in a push that opens Ann's dialog. */
    private ChatDialogActivity openRoomFromPush(long userId) throws Exception {
        // Creates the room as the peer, before Ann's app has stored it.
        HttpURLConnection create = (HttpURLConnection) new URL("http://" + host + ":" + ChatServer.HTTP_PORT + "/api/group/createGroup.action").openConnection();
        create.setDoOutput(true);
        // Tokens are indexed from user 1, so user 2 signs with TOKENS[1]; userId=1 names Ann as
        // the other member.
        create.getOutputStream().write(("token=" + FeedServer.TOKENS[(int) userId - 1] + "&groupType=Dual&userId=1").getBytes(StandardCharsets.UTF_8));
        long groupId = new JSONObject(new String(create.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getLong("groupId");
        // The push extra: the new groupId, the peer's JID and a Dual type.
        String room = "{\"groupId\":" + groupId + ",\"jid\":\"" + userId + "@" + host + "\",\"displayName\":\"Peer\",\"groupType\":\"Dual\"}";
        DeepLinkActivity push = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ybc://bc_message")).putExtra("Group", room)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first started intent that targets the dialog, skipping others, and fails if
        // none does.
        for (Intent next; (next = shadowOf(push).getNextStartedActivity()) != null; ) {
            if (ChatDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, next).setup().get();
                // Idling again lets the dialog's own posted work run before the test uses it.
                shadowOf(Looper.getMainLooper()).idle();
                return dialog;
            }
        }
        throw new AssertionError("the push opened no chat dialog");
    }

    @Test
    public void firstTextInRoomFromPushGoesAsChatToPeer() throws Exception {
        connectPeer(2);
        ChatDialogActivity dialog = openRoomFromPush(2);
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText("First");
        dialog.findViewById(R.id.sendBtn).performClick();

        // The peer's listener fills the queue, so waiting on it shows the text reached the peer.
        await(() -> !toPeer.isEmpty());
        Message got = toPeer.poll();
        assertEquals("First", got.getBody());
        assertEquals(Message.Type.chat, got.getType());
        // Sent to the peer's own JID as plain chat, even though the dialog was opened on a room.
        assertEquals("2@" + host, got.getTo());
    }

    /** A text and then nine photos that the peer sent before the room was opened: they show, the newest at the list's foot. */
    @Test
    public void messagesPeerSentBeforeRoomWasOpenedShowInItNewestAtFoot() throws Exception {
        connectPeer(3);
        // Baseline count, so messages already unread from earlier do not count toward the ten.
        int unread = FriendRepository.getMessageDao().countByStatus(ChatManager.STATUS_UNREAD);
        for (int i = 0; i < 10; i++) {
            Message message = new Message("1@" + host, Message.Type.chat);
            // Message 0 is text; messages 1 to 9 carry a photo extension with a thumbnail on the
            // feed server.
            message.setBody(i == 0 ? "One" : "");
            if (i > 0) {
                XmlElement photo = new XmlElement("media", "U");
                photo.setAttribute("mediaType", "Photo");
                photo.setAttribute("thumbnail", "http://" + host + ":" + StandInServers.FEED_PORT + "/files/avatar/" + i + ".png");
                message.addExtension(photo);
            }
            peer.sendPacket(message);
        }
        // Waits until all ten are stored unread, so the room opens only after they came.
        await(() -> FriendRepository.getMessageDao().countByStatus(ChatManager.STATUS_UNREAD) == unread + 10);
        ChatDialogActivity dialog = openRoomFromPush(3);

        ListView list = dialog.findViewById(R.id.ChatMessageListView);
        // With ten messages sent, "One" is ten rows from the end, e.g. position 2 of 12;
        // picturesCame(list, 0) waits on the first row's pictures.
        await(() -> list.getCount() >= 10 && picturesCame(list, 0) && "One".equals(((MessageObj) list.getItemAtPosition(list.getCount() - 10)).getText()));
        assertEquals("One", ((MessageObj) list.getItemAtPosition(list.getCount() - 10)).getText());
        // The failure message gives the last visible position and the count.
        assertTrue(list.getLastVisiblePosition() + " of " + list.getCount(), newestAtFoot(list));
    }
}
