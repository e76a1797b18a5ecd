/*
 * Checks Ann's chat from sign-in through to the room's message list. It checks that the chat
 * connects with her jid and her FeedServer.TOKENS token, and that texts travel both ways between
 * ChatDialogActivity and Bo's XMPPTCPConnection. It also checks that a photo shared through
 * ForwardActivity reaches Bo as a media message and is placed in the room's list. The AnnAndBo
 * rule provides the signed-in state, Bo's connection and the toBo queue. sharePhotoWithBo is the
 * share path both photo tests start from, and openRoomWithBo opens the dual room with user 2
 * afterwards.
 */
package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.openRoomWithBo;
import static com.torletro.you.activity.ChatTestSupport.person;
import static com.torletro.you.activity.ChatTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.you.FriendRepository;
import com.torletro.you.R;
import com.torletro.you.UserSession;
import com.torletro.you.chat.ChatEvents;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ChatServer;
import standin.FeedServer;

/**
 * Chat against the chat stand-in: Ann signs in (the account server's answer), her chat connects with her jid and session
 * token; texts go between her chat dialog and Bo, a second XMPP client; a photo she shares goes out as a media message
 * and shows in her room with Bo without a grey mask or spinner.
 */
@RunWith(AppTestRunner.class)
public class ChatTest {
    /**
     * Jids and upload URLs are built from this system property, the same one the support code
     * connects with, so expected jids take the form "userId@host".
     */
    private final String host = System.getProperty("ycf.servers.host");
    @Rule
    public final ChatTestSupport.AnnAndBo chat = new ChatTestSupport.AnnAndBo();

    @Test
    public void signedInUsersChatConnectsToStandIn() {
        assertTrue(ChatManager2.getInstance().isConnected());
        // The rule has signed Ann in as user 1, and sign-in takes user n's token from TOKENS[n -
        // 1], so Ann's is TOKENS[0].
        assertEquals("1@" + host, UserSession.getInstance().getJid());
        assertEquals(FeedServer.TOKENS[0], UserSession.getInstance().getSessionToken());
    }

    /** Another account signed in after Ann's: Ann's chat data is dropped, and the new account's chat connects as it. */
    @Test
    public void chatConnectsForAccountSignedInAfterAnother() throws Exception {
        // signOut disconnects, waits until the chat reports disconnected, and resets the account.
        // Cy, user 3, should then get jid "3@host" and TOKENS[2]. The rule's own sign-out still
        // runs after this test and signs Cy out.
        ChatTestSupport.signOut();
        ChatTestSupport.signIn(3, "Cy");
        assertTrue(ChatManager2.getInstance().isConnected());
        assertEquals("3@" + host, UserSession.getInstance().getJid());
        assertEquals(FeedServer.TOKENS[2], UserSession.getInstance().getSessionToken());
    }

    @Test
    public void typedTextReachesBoAndIsMarkedSent() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        // The listener may be called off the test thread while await reads the list, hence a
        // copy-on-write list. Only successful acks are recorded, under their requestId.
        final List<String> acked = new java.util.concurrent.CopyOnWriteArrayList<>();
        ChatManager.getInstance().addListener(new ChatEvents.MessageListener() {
            @Override
            public void onMessageAckUpdated(ChatEvents.Ack ack) {
                if (ack.success) {
                    acked.add(ack.requestId);
                }
            }

            @Override
            public void onMessageCreated(ChatEvents.Message message) {
            }

            @Override
            public void onMessageDeleted(ChatEvents.Message message) {
            }

            @Override
            public void onMessageUpdated(ChatEvents.Message message) {
            }
        });
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText("Hello Bo");
        dialog.findViewById(R.id.sendBtn).performClick();

        await(() -> !chat.toBo.isEmpty());
        Message got = chat.toBo.poll();
        assertEquals("Hello Bo", got.getBody());
        assertEquals(Message.Type.chat, got.getType());
        // The ack's requestId is matched against the packet ID Bo received, so this holds only if
        // the chat acks under the same ID it sent.
        await(() -> acked.contains(got.getPacketID()));
        assertTrue(acked.contains(got.getPacketID()));
        // Messages are stored per room under the Group extra's groupId as a string. The last one
        // stored is taken as the text just sent, and its messageId must equal the packet ID.
        List<MessageObj> stored = FriendRepository.getMessageDao().getMessages(String.valueOf(((Group) dialog.getIntent().getParcelableExtra("Group")).groupId));
        MessageObj sent = stored.get(stored.size() - 1);
        assertEquals(got.getPacketID(), sent.getMessageId());
        assertNotEquals(MessageObj.STATUS_FAILED, sent.getStatus());
    }

    @Test
    public void textFromBoShowsInDialog() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        // Bo addresses Ann's jid, "1@host". shows then searches the list's views for a shown
        // TextView with exactly this text.
        Message hi = new Message("1@" + host, Message.Type.chat);
        hi.setBody("Hi Ann");
        chat.bo.sendPacket(hi);

        View list = dialog.findViewById(R.id.ChatMessageListView);
        await(() -> shows(list, "Hi Ann"));
        assertTrue(shows(list, "Hi Ann"));
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        String room = String.valueOf(((Group) dialog.getIntent().getParcelableExtra("Group")).groupId);
        int before = FriendRepository.getMessageDao().getMessages(room).size();
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText("   ");
        // performClick runs the click listener even on a disabled view, so the click below also
        // checks that the send handler ignores blank text.
        assertFalse(dialog.findViewById(R.id.sendBtn).isEnabled());
        dialog.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Waiting a second for nothing on toBo, and finding the room's stored count unchanged,
        // covers both the network and the database.
        assertNull(chat.toBo.poll(1, TimeUnit.SECONDS));
        assertEquals(before, FriendRepository.getMessageDao().getMessages(room).size());
    }

    /** Ann shares a photo from the gallery through Forward to Bo; the message Bo gets. */
    private Message sharePhotoWithBo() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Writes a 64x48 JPEG into the public Pictures folder and shares it as a file URI, the
        // same way a gallery would.
        java.io.File photo = new java.io.File(pictures, "shared.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent share = new Intent(app, ForwardActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, share).setup().get();

        android.widget.ListView people = forward.findViewById(R.id.ChatAddMemberListView);
        await(() -> person(people, 2) >= 0);
        shadowOf(people).performItemClick(person(people, 2));
        forward.findViewById(R.id.done).performClick();

        await(() -> !chat.toBo.isEmpty());
        // poll takes the head of toBo, the first message from Ann that Bo received.
        return chat.toBo.poll();
    }

    @Test
    public void photoSharedThroughForwardArrivesAsMediaMessage() throws Exception {
        Message got = sharePhotoWithBo();
        com.torletro.you.chat.XmlElement media = (com.torletro.you.chat.XmlElement) got.getExtension("media", "U");
        assertEquals("Photo", media.getAttributes().get("mediaType"));
        // The thumbnail must already be uploaded to ChatServer's HTTP port under /files/ by the
        // time Bo gets the message.
        assertTrue(media.getAttributes().get("thumbnail").startsWith("http://" + host + ":" + ChatServer.HTTP_PORT + "/files/"));
        android.widget.ListView list = openRoomWithBo().findViewById(R.id.ChatMessageListView);
        // newestSent waits until the newest row is this message, is no longer uploading, has its
        // pictures drawn and is laid out. Only then is the row checked for the check box, mask and
        // spinner.
        await(() -> ChatTestSupport.newestSent(list, got.getPacketID()));
        assertTrue(ChatTestSupport.showsNoMarks(list.getChildAt(list.getChildCount() - 1)));
    }

    /** Ann's photo, and the same photo sent back by Bo: Ann's picture stands at the list's right, Bo's at its left. */
    @Test
    public void sentPhotoStandsRightAndReceivedLeft() throws Exception {
        Message sent = sharePhotoWithBo();
        android.widget.ListView list = openRoomWithBo().findViewById(R.id.ChatMessageListView);
        await(() -> ChatTestSupport.newestSent(list, sent.getPacketID()));
        Message back = new Message("1@" + host, Message.Type.chat);
        // Bo sends back, with an empty body, the very media extension Ann sent, so the two rows
        // differ only in who sent them.
        back.setBody("");
        back.addExtension(sent.getExtension("media", "U"));
        chat.bo.sendPacket(back);
        await(() -> ChatTestSupport.newestSent(list, back.getPacketID()));

        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // left and right are the screen x of the list's content edges inside its padding. The
        // single array is reused for each view's location.
        int left = at[0] + list.getPaddingLeft();
        int right = at[0] + list.getWidth() - list.getPaddingRight();
        View mine = list.getChildAt(list.getChildCount() - 2).findViewById(R.id.ChatMessageContentPhotoView);
        mine.getLocationOnScreen(at);
        // Ann's photo lies in the second-to-last row, Bo's in the last. Each is checked against
        // one content edge: Ann's right edge against the right, Bo's left edge against the left.
        assertEquals("Ann's picture's right edge", right, at[0] + mine.getWidth());
        View bos = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ChatMessageContentPhotoView);
        bos.getLocationOnScreen(at);
        assertEquals("Bo's picture's left edge", left, at[0]);
    }
}
