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
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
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
    private final BlockingQueue<Message> toBo = new LinkedBlockingQueue<>();
    private XMPPTCPConnection bo;

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signInAnn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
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
    public void disconnectBo() throws Exception {
        bo.disconnect();
    }

    /** Opens Ann's chat dialog with Bo, the room the server makes for them. */
    private ChatDialogActivity openRoomWithBo() throws Exception {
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
        assertEquals(got.getPacketID(), stored.get(0).getMessageId());
        assertNotEquals(MessageObj.STATUS_FAILED, stored.get(0).getStatus());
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
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText("   ");
        assertFalse(dialog.findViewById(R.id.sendBtn).isEnabled());
        dialog.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(toBo.poll(1, TimeUnit.SECONDS));
        assertTrue(FriendRepository.getMessageDao().getMessages(String.valueOf(((Group) dialog.getIntent().getParcelableExtra("Group")).groupId)).isEmpty());
    }
}
