package com.torletro.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.R;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.chat.XmlElement;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.FriendsClient;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.ChatServer;
import standin.FeedServer;

/**
 * Ann's dialog with Bo (a second client): a video message that Bo sends opens the player when its row is tapped; the
 * dialog's settings button opens the room's settings, which list its members.
 */
@RunWith(AppTestRunner.class)
public class ChatDialogMediaSettingsTest {
    private final String host = System.getProperty("ycf.servers.host");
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri link = new Uri.Builder().scheme("ybc").authority("login").appendPath("{\"token\":\"" + FeedServer.TOKENS[0]
                + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\",\"isChatable\":true},\"source\":\"email\"}").build();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        await(() -> ChatManager2.getInstance().isConnected());
        bo = new XMPPTCPConnection(new ConnectionConfiguration(host, ChatServer.XMPP_PORT, host));
        bo.connect();
        bo.login("2", FeedServer.TOKENS[1], "test");
    }

    @After
    public void disconnect() throws Exception {
        bo.disconnect();
        ChatManager2.getInstance().disconnect();
        await(() -> !ChatManager2.getInstance().isConnected());
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    private ChatDialogActivity openRoomWithBo() throws Exception {
        Group room = new FriendsClient().createGroup(Collections.singletonList(2L), null, Group.TYPE_DUAL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDialogActivity.class).putExtra("Group", room);
        ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tappedVideoMessageOpensPlayer() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        String clip = "http://" + host + ":" + ChatServer.HTTP_PORT + "/files/clip/original";
        Message video = new Message("1@" + host, Message.Type.chat);
        video.setBody("");
        XmlElement element = new XmlElement("video", "urn:xmpp:video:0");
        element.setAttribute("mediaType", "Video");
        element.setAttribute("original", clip);
        element.setAttribute("duration", "3000");
        video.addExtension(element);
        bo.sendPacket(video);

        ListView list = dialog.findViewById(R.id.ChatMessageListView);
        await(() -> list.getCount() > 0 && ((MessageObj) list.getItemAtPosition(list.getCount() - 1)).getMessageType() == MessageObj.MessageType.Video);
        shadowOf(list).performItemClick(list.getCount() - 1);

        Intent player = shadowOf(dialog).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip, player.getStringExtra("video_playback_url"));
        assertFalse(Robolectric.buildActivity(VideoPlaybackActivity.class, player).setup().get().isFinishing());
    }

    @Test
    public void settingsOpenFromDialogWithRoomsMembers() throws Exception {
        ChatDialogActivity dialog = openRoomWithBo();
        dialog.findViewById(R.id.setting).performClick();

        Intent open = shadowOf(dialog).getNextStartedActivityForResult().intent;
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class, open).setup().get();
        View members = settings.findViewById(R.id.memberListView);
        await(() -> shows(members, "Bo"));
        assertTrue(shows(members, "Bo"));
        assertTrue(shows(members, "Ann"));
    }
}
