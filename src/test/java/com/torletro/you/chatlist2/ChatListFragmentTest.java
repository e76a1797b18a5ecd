/*
 * Hosts ChatListFragment in a plain FragmentActivity and checks its list against rooms saved in
 * the chat database. listed and await poll the main looper with short sleeps, since the list fills
 * from background work. The back-stack test saves one approved room, replaces the page and pops it
 * back, expecting the row both times. The block test signs Ann in through a deep link, creates a
 * room with user 2, picks the block item from the context menu and confirms it, runs only the
 * click's messages, and removes the page while the server call is under way; the room must still
 * leave the database. Its finally block disconnects and resets the account for later tests.
 */
package com.torletro.you.chatlist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.FriendRepository;
import com.torletro.you.R;
import com.torletro.you.UserSession;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.database.Group;
import com.torletro.you.friends.FriendsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

import standin.ChatServer;
import standin.FeedServer;

/** The chat list page lists the user's chats with messages. */
@RunWith(AppTestRunner.class)
public class ChatListFragmentTest {
    /** The number of chats the page's list shows, once its load has come in (two seconds at most). */
    private static int listed(Fragment page) throws InterruptedException {
        // Up to 100 rounds of an idle plus a 20 ms sleep, about two seconds, stopping as soon as
        // the adapter has a row; a list that stays empty returns 0 rather than failing here.
        for (int i = 0; i < 100 && ((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs work posted by the last load, so the count read next is settled.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount();
    }

    @Test
    public void chatsListedAgainWhenPageComesBackFromBackStack() throws Exception {
        Group room = new Group();
        room.groupId = 7;
        room.groupType = Group.TYPE_DUAL;
        room.jid = "7@chat.local";
        // Approved status and a last message make the room a chat with messages, the kind this
        // page lists.
        room.displayName = "Bo";
        room.status = "APPROVED";
        room.lastMessage = "hi";
        FriendRepository.getGroupDao().saveGroup(room);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = host.get().getSupportFragmentManager();
        ChatListFragment page = new ChatListFragment();
        // commitNow attaches the page synchronously, so getView is ready for listed.
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(1, listed(page));

        // Replacing with a back stack entry destroys the page's view but keeps the fragment;
        // popping rebuilds the view, so the second count shows the list is loaded again rather
        // than left empty.
        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        assertEquals(1, listed(page));
        // The page stops listening to the account, which the next test signs in to.
        host.destroy();
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; idleFor also advances the main looper's
        // clock so delayed posts fire. It returns quietly on timeout, so callers assert afterward.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Ann blocks Bo from his chat's menu; the server's answer comes in after the page has left its screen. */
    @Test
    public void blockAnsweredAfterPageLeftItsScreen() throws Exception {
        // External storage is reported mounted before the deep link runs the sign-in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The link's path is JSON carrying FeedServer's first token and user 1, named Ann, which
        // DeepLinkActivity reads to sign in.
        Uri link = new Uri.Builder().scheme("ybc").authority("login").appendPath("{\"token\":\"" + FeedServer.TOKENS[0]
                + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\",\"isChatable\":true},\"source\":\"email\"}").build();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // Waits for the chat connection and a jid for user 1, so the block below runs as Ann.
        await(() -> ChatManager2.getInstance().isConnected() && String.valueOf(UserSession.getInstance().getJid()).startsWith("1@"));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            // Made through the client so the room exists on the chat server, then saved locally as
            // an approved chat with a message so the page lists it.
            Group room = new FriendsClient().createGroup(Collections.singletonList(2L), null, Group.TYPE_DUAL);
            room.status = "APPROVED";
            room.lastMessage = "hi";
            FriendRepository.getGroupDao().saveGroup(room);
            ChatListFragment page = new ChatListFragment();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            listed(page);
            ListView list = page.getView().findViewById(R.id.listView);
            int found = -1;
            // The row is found by jid, since the list may hold rows that are not Group; if the
            // room is missing, row stays -1.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof Group && room.jid.equals(((Group) list.getAdapter().getItem(i)).jid)) {
                    found = i;
                }
            }
            final int row = found;
            // A long press is imitated with a RoboMenuItem whose menu info points at the found
            // row.
            page.onContextItemSelected(new RoboMenuItem(1) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return new AdapterView.AdapterContextMenuInfo(null, row, 0);
                }
            });
            int before = ChatServer.requests.size();
            // Confirms the block dialog; the log size taken just before marks where to look for
            // the blockUser call.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The click's message only, up to the block's loading dialog: the server's answer stays unread.
            while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
                // One main-looper message per pass, so later messages such as the server's answer
                // stay queued.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Waits up to about two seconds for a blockUser request after the before index, found
            // by its path in the list's text.
            for (int i = 0; i < 100 && !ChatServer.requests.subList(before, ChatServer.requests.size()).toString().contains("user/blockUser"); i++) {
                Thread.sleep(20);
            }
            // The answer is on its way to the page when the user leaves the screen.
            Thread.sleep(300);
            // The page is removed while its answer is pending; the room leaving the database shows
            // the block still takes effect without the page.
            host.get().getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            await(() -> FriendRepository.getInstance().findGroupByJid(room.jid) == null);
            assertNull(FriendRepository.getInstance().findGroupByJid(room.jid));
        } finally {
            // Cleanup runs even on failure: destroy the host, disconnect and wait for it, then
            // block on the reset's future so it is done before the next test.
            host.destroy();
            ChatManager2.getInstance().disconnect();
            await(() -> !ChatManager2.getInstance().isConnected());
            AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
        }
    }
}
