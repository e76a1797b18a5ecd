package com.torletro.you.chatlist2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.you.FriendRepository;
import com.torletro.you.R;
import com.torletro.you.database.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The chat list page lists the user's chats with messages. */
@RunWith(AppTestRunner.class)
public class ChatListFragmentTest {
    /** The number of chats the page's list shows, once its load has come in (two seconds at most). */
    private static int listed(Fragment page) throws InterruptedException {
        for (int i = 0; i < 100 && ((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount();
    }

    @Test
    public void chatsListedAgainWhenPageComesBackFromBackStack() throws Exception {
        Group room = new Group();
        room.groupId = 7;
        room.groupType = Group.TYPE_DUAL;
        room.jid = "7@chat.local";
        room.displayName = "Bo";
        room.status = "APPROVED";
        room.lastMessage = "hi";
        FriendRepository.getGroupDao().saveGroup(room);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = host.get().getSupportFragmentManager();
        ChatListFragment page = new ChatListFragment();
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(1, listed(page));

        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        assertEquals(1, listed(page));
        // The page stops listening to the account, which the next test signs in to.
        host.destroy();
    }
}
