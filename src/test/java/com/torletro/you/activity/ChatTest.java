package com.torletro.you.activity;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.FriendRepository;
import com.torletro.you.R;
import com.torletro.you.UserSession;
import com.torletro.you.chat.ChatEvents;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.FriendsClient;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ChatServer;
import standin.FeedServer;

/**
 * Chat against the chat stand-in: Ann signs in (the account server's answer), her chat connects with her jid and session
 * token; texts go between her chat dialog and Bo, a second XMPP client; a photo she shares goes out as a media message.
 */
@RunWith(AppTestRunner.class)
public class ChatTest {
    private final String host = System.getProperty("ycf.servers.host");
    final BlockingQueue<Message> toBo = new LinkedBlockingQueue<>();
    private XMPPTCPConnection bo;

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signInAnn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri link = new Uri.Builder().scheme("ybc").authority("login").appendPath("{\"token\":\"" + FeedServer.TOKENS[0]
                + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\",\"isChatable\":true},\"source\":\"email\"}").build();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        await(() -> ChatManager2.getInstance().isConnected());

        bo = new XMPPTCPConnection(new ConnectionConfiguration(host, ChatServer.XMPP_PORT, host));
        bo.connect();
        bo.login("2", FeedServer.TOKENS[1], "test");
        bo.addPacketListener(packet -> {
            if (packet.getFrom() != null && packet.getFrom().startsWith("1@")) {
                toBo.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
    }

    @After
    public void disconnect() throws Exception {
        bo.disconnect();
        ChatManager2.getInstance().disconnect();
        await(() -> !ChatManager2.getInstance().isConnected());
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    /** Opens Ann's chat dialog with Bo, the room the server makes for them. */
    ChatDialogActivity openRoomWithBo() throws Exception {
        Group room = new FriendsClient().createGroup(Collections.singletonList(2L), null, Group.TYPE_DUAL);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatDialogActivity.class).putExtra("Group", room);
        ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Bo's place in the people list, -1 while he is not in it. */
    static int bo(android.widget.ListView people) {
        for (int i = 0; people.getAdapter() != null && i < people.getAdapter().getCount(); i++) {
            Object item = people.getAdapter().getItem(i);
            if (item instanceof com.torletro.you.adapter.searchpeople.SearchPeopleData
                    && ((com.torletro.you.adapter.searchpeople.SearchPeopleData) item).data instanceof com.torletro.you.friends.Friend
                    && ((com.torletro.you.friends.Friend) ((com.torletro.you.adapter.searchpeople.SearchPeopleData) item).data).userId == 2) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void signedInUsersChatConnectsToStandIn() {
        assertTrue(ChatManager2.getInstance().isConnected());
        assertEquals("1@" + host, UserSession.getInstance().getJid());
        assertEquals(FeedServer.TOKENS[0], UserSession.getInstance().getSessionToken());
    }

    @Test
    public void typedTextReachesBoAndIsMarkedSent() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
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

        await(() -> !toBo.isEmpty());
        Message got = toBo.poll();
        assertEquals("Hello Bo", got.getBody());
        assertEquals(Message.Type.chat, got.getType());
        await(() -> acked.contains(got.getPacketID()));
        assertTrue(acked.contains(got.getPacketID()));
        List<MessageObj> stored = FriendRepository.getMessageDao().getMessages(String.valueOf(((Group) dialog.getIntent().getParcelableExtra("Group")).groupId));
        MessageObj sent = stored.get(stored.size() - 1);
        assertEquals(got.getPacketID(), sent.getMessageId());
        assertNotEquals(MessageObj.STATUS_FAILED, sent.getStatus());
    }

    @Test
    public void textFromBoShowsInDialog() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        Message hi = new Message("1@" + host, Message.Type.chat);
        hi.setBody("Hi Ann");
        bo.sendPacket(hi);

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
        assertFalse(dialog.findViewById(R.id.sendBtn).isEnabled());
        dialog.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(toBo.poll(1, TimeUnit.SECONDS));
        assertEquals(before, FriendRepository.getMessageDao().getMessages(room).size());
    }

    @Test
    public void photoSharedThroughForwardArrivesAsMediaMessage() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        java.io.File photo = new java.io.File(pictures, "shared.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent share = new Intent(app, ForwardActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, share).setup().get();

        android.widget.ListView people = forward.findViewById(R.id.ChatAddMemberListView);
        await(() -> bo(people) >= 0);
        shadowOf(people).performItemClick(bo(people));
        forward.findViewById(R.id.done).performClick();

        await(() -> !toBo.isEmpty());
        Message got = toBo.poll();
        com.torletro.you.chat.XmlElement media = (com.torletro.you.chat.XmlElement) got.getExtension("media", "U");
        assertEquals("Photo", media.getAttributes().get("mediaType"));
        assertTrue(media.getAttributes().get("thumbnail").startsWith("http://" + host + ":" + ChatServer.HTTP_PORT + "/files/"));
    }
}
