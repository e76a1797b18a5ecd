package com.torletro.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.renvivel.ycf.activity.FunCamActivityTest;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.R;
import com.torletro.you.UserSession;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import standin.ChatServer;
import standin.FeedServer;

/**
 * The helpers the chat tests share: Ann's sign-in and sign-out, waiting on the main looper, second clients, rooms, lists,
 * and the gallery's albums that the dialog's pickers show.
 */
final class ChatTestSupport {
    private ChatTestSupport() {
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ann signs in from the login link, and her chat connects. */
    static void signInAnn() throws Exception {
        signIn(1, "Ann");
    }

    /**
     * The stand-in's user signs in from the login link, and his chat connects as him: a late connect of the user before
     * (kept through the sign-out) may stand connected while the account change clears the self info, then connects again.
     */
    static void signIn(int userId, String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri link = new Uri.Builder().scheme("ybc").authority("login").appendPath("{\"token\":\"" + FeedServer.TOKENS[userId - 1]
                + "\",\"userInfo\":{\"id\":" + userId + ",\"displayName\":\"" + name + "\",\"isChatable\":true},\"source\":\"email\"}").build();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        await(() -> ChatManager2.getInstance().isConnected() && (userId + "@" + System.getProperty("ycf.servers.host")).equals(UserSession.getInstance().getJid()));
    }

    static void signOut() throws Exception {
        ChatManager2.getInstance().disconnect();
        await(() -> !ChatManager2.getInstance().isConnected());
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    /** Signs Ann in before each test and out after it (after the test's own @After). */
    static TestRule signedInAnn() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    signInAnn();
                    base.evaluate();
                } finally {
                    signOut();
                }
            }
        };
    }

    /** Ann signed in for each test, and Bo, a second client, whose messages from Ann are kept in toBo. */
    static final class AnnAndBo implements TestRule {
        final BlockingQueue<Message> toBo = new LinkedBlockingQueue<>();
        XMPPTCPConnection bo;

        @Override
        public Statement apply(Statement base, Description description) {
            return signedInAnn().apply(new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    bo = signInPeer(2);
                    try {
                        bo.addPacketListener(packet -> {
                            if (packet.getFrom() != null && packet.getFrom().startsWith("1@")) {
                                toBo.add((Message) packet);
                            }
                        }, new PacketTypeFilter(Message.class));
                        base.evaluate();
                    } finally {
                        bo.disconnect();
                    }
                }
            }, description);
        }
    }

    /** A second XMPP client, signed in to the chat stand-in as the user id. */
    static XMPPTCPConnection signInPeer(long userId) throws Exception {
        String host = System.getProperty("ycf.servers.host");
        XMPPTCPConnection peer = new XMPPTCPConnection(new ConnectionConfiguration(host, ChatServer.XMPP_PORT, host));
        peer.connect();
        peer.login(String.valueOf(userId), FeedServer.TOKENS[(int) userId - 1], "test");
        return peer;
    }

    /** Opens Ann's chat dialog with Bo, the room the server makes for them. */
    static ChatDialogActivity openRoomWithBo() throws Exception {
        Group room = new FriendsClient().createGroup(Collections.singletonList(2L), null, Group.TYPE_DUAL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDialogActivity.class).putExtra("Group", room);
        ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static boolean shows(View view, String text) {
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

    /** Whether each row the list shows from the position on has its pictures (photo, video, post), and the list is laid out since. */
    static boolean picturesCame(ListView list, int from) {
        for (int i = Math.max(0, from - list.getFirstVisiblePosition()); i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.ChatMessageContentPhotoView, R.id.cover, R.id.creatorAvatar}) {
                ImageView picture = list.getChildAt(i).findViewById(id);
                if (picture != null && picture.getDrawable() == null) {
                    return false;
                }
            }
        }
        return !list.isLayoutRequested();
    }

    /** Whether the list's newest row is of the message, sent (no longer uploading), with its pictures laid out. */
    static boolean newestSent(ListView list, String messageId) {
        MessageObj newest = list.getCount() > 0 ? (MessageObj) list.getItemAtPosition(list.getCount() - 1) : null;
        return newest != null && messageId.equals(newest.getMessageId()) && !MessageObj.STATUS_UPLOADING.equals(newest.getStatus())
                && picturesCame(list, list.getCount() - 1);
    }

    /** Whether the row shows none of the grey check box, schedule mask and progress bar, which nothing in the room shows. */
    static boolean showsNoMarks(View row) {
        for (int id : new int[] {R.id.itemCheckBox, R.id.scheduleSendMask, R.id.progressBar}) {
            if (row.findViewById(id) != null && row.findViewById(id).isShown()) {
                return false;
            }
        }
        return true;
    }

    /** Whether the list shows its newest row whole at its foot. */
    static boolean newestAtFoot(ListView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1 && last.getTop() >= list.getPaddingTop()
                && last.getBottom() == list.getHeight() - list.getPaddingBottom();
    }

    /** The user's place in the people list, -1 while not in it. */
    static int person(ListView people, long userId) {
        for (int i = 0; people.getAdapter() != null && i < people.getAdapter().getCount(); i++) {
            Object item = people.getAdapter().getItem(i);
            if (item instanceof SearchPeopleData && ((SearchPeopleData) item).data instanceof Friend
                    && ((Friend) ((SearchPeopleData) item).data).userId == userId) {
                return i;
            }
        }
        return -1;
    }

    /** A file that a gallery app saves through the media store in an album (folder, as "Pictures/Trip/"), modified at the second. */
    static void saveToAlbum(Uri collection, String folder, String name, byte[] bytes, long modified) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        try (OutputStream out = resolver.openOutputStream(resolver.insert(collection, values))) {
            out.write(bytes);
        }
    }

    /**
     * Back (its word shown) on a picker (the dialog's Photo or Video) from the album it opens on: its album list shows a row for each album,
     * its picture, name and count (namesAndCounts: name, count, name, count ... in the list's order); a touch on the album
     * named opens that album, whose name the picker's title shows.
     */
    static void openAlbumAfterBack(Activity picker, String album, String... namesAndCounts) throws InterruptedException {
        View back = picker.findViewById(R.id.back);
        assertTrue("the picker's back says no Back", shows(back, picker.getString(R.string.u_button_back)));
        FunCamActivityTest.touch(picker.getWindow().getDecorView(), back);
        ViewGroup pages = picker.findViewById(R.id.fragmentContainer);
        await(() -> pages.getChildAt(0) instanceof ListView && ((ListView) pages.getChildAt(0)).getChildCount() == namesAndCounts.length / 2
                && !pages.isLayoutRequested());
        ListView albums = (ListView) pages.getChildAt(0);
        int named = -1;
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            assertTrue("row " + i, shows(row, namesAndCounts[2 * i]) && shows(row, namesAndCounts[2 * i + 1]));
            assertNotNull(((ImageView) row.findViewById(R.id.img_photo)).getDrawable());
            named = album.equals(namesAndCounts[2 * i]) ? i : named;
        }
        shadowOf(albums).performItemClick(named);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(album, ((TextView) picker.findViewById(R.id.txt_title)).getText().toString());
    }
}
