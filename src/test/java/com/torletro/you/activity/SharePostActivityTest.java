package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.person;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.you.FriendRepository;
import com.torletro.you.R;
import com.torletro.you.UserSession;
import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screen that shares a post with chosen people. */
@RunWith(AppTestRunner.class)
public class SharePostActivityTest {
    /** A share for which the server makes no chat room (no one is signed in): its loading dialog closes and the screen stays. */
    @Test
    public void shareWithNoRoomClosesItsLoadingDialog() throws Exception {
        // Bo has no chat room here (the process keeps the chat database: an earlier test's room with him goes), and no
        // one is signed in to the chat to make one.
        String bo = "2@" + System.getProperty("ycf.servers.host");
        Group kept = FriendRepository.getInstance().findGroupByJid(bo);
        if (kept != null) {
            FriendRepository.getGroupDao().deleteGroup(String.valueOf(kept.groupId));
        }
        UserSession.getInstance().setToken(null);
        FriendRepository.getFriendDao().updateFriend(new Friend(0, 2, bo, "Bo", null, false, true));
        SharePostActivity share = Robolectric.buildActivity(SharePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SharePostActivity.class).putExtra("post", "a post")).setup().get();
        ListView people = share.findViewById(R.id.ChatAddMemberListView);
        await(() -> person(people, 2) >= 0);
        shadowOf(people).performItemClick(person(people, 2));
        share.findViewById(R.id.sendBtn).performClick();

        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
        assertFalse(share.isFinishing());
    }
}
