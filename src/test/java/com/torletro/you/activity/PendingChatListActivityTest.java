/*
 * Drives the message requests screen under Robolectric with Ann signed in by the rule, seeding one
 * pending dual room into the KeyedListCache under "PendingGroupList" before each activity is
 * built, so the screen has a request to list. The decline-all test reads ChatServer's request log
 * only from the size taken just before the click, and approvals picks out the updateGroup calls
 * for that room. The recreate test rebuilds the activity through its controller and checks the new
 * instance's list adapter still holds that one room.
 */
package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.you.R;
import com.torletro.you.chatlist2.ChatListFragment;
import com.torletro.you.database.Group;
import com.torletro.you.friends.FriendsClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.ChatServer;

/**
 * The message requests screen: its more button's decline-all declines every request it lists on the chat server, and it
 * keeps listing them when it is made anew (as when the device is turned).
 */
@RunWith(AppTestRunner.class)
public class PendingChatListActivityTest {
    /**
     * Applied around each test; the sign-in it sets up comes from ChatTestSupport.signedInAnn.
     */
    @Rule
    public final TestRule ann = ChatTestSupport.signedInAnn();

    /** The isMessageRequestApproved values the app sent in its updates of the room, from the server's request number on. */
    private static List<String> approvals(long groupId, int from) {
        List<String> sent = new ArrayList<>();
        // The log is read under its own lock, and subList is a view of it, so a thread adding
        // requests under the same lock cannot change it mid-iteration.
        synchronized (ChatServer.requests) {
            // Each entry pairs an endpoint path with its parameters, each a list of values;
            // starting at from skips earlier requests, so with 5 requests logged before the click,
            // from is 5 and only entries 5 onward are read.
            for (Map.Entry<String, Map<String, List<String>>> request : ChatServer.requests.subList(from, ChatServer.requests.size())) {
                // The id is compared as text because parameter values are strings; every matching
                // request is expected to carry an isMessageRequestApproved value.
                if (request.getKey().equals("group/updateGroup") && String.valueOf(groupId).equals(request.getValue().get("groupId").get(0))) {
                    sent.add(request.getValue().get("isMessageRequestApproved").get(0));
                }
            }
        }
        return sent;
    }

    @Test
    public void declineAllDeclinesTheRequests() throws Exception {
        // The room is marked PENDING locally and cached inside a new ArrayList rather than the
        // immutable singleton list.
        Group request = new FriendsClient().createGroup(Collections.singletonList(2L), null, Group.TYPE_DUAL);
        request.status = "PENDING";
        ChatListFragment.KeyedListCache.getInstance().put("PendingGroupList", new ArrayList<>(Collections.singletonList(request)));
        PendingChatListActivity pending = Robolectric.buildActivity(PendingChatListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PendingChatListActivity.class)).setup().get();

        // Taken before the click, so updates from creating the room or from earlier tests are not
        // counted.
        int before = ChatServer.requests.size();
        // The more button opens a dialog; the latest dialog Robolectric recorded is that one,
        // holding decline-all.
        pending.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.declineAll).performClick();
        // The update reaches the server asynchronously, so the test waits for the first one for
        // this room, then requires exactly one, sent with "false".
        await(() -> !approvals(request.groupId, before).isEmpty());
        assertEquals(Collections.singletonList("false"), approvals(request.groupId, before));
    }

    @Test
    public void recreatedScreenKeepsItsRequests() throws Exception {
        Group request = new FriendsClient().createGroup(Collections.singletonList(2L), null, Group.TYPE_DUAL);
        request.status = "PENDING";
        ChatListFragment.KeyedListCache.getInstance().put("PendingGroupList", new ArrayList<>(Collections.singletonList(request)));
        ActivityController<PendingChatListActivity> screen = Robolectric.buildActivity(PendingChatListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PendingChatListActivity.class)).setup();

        // recreate runs the teardown and rebuild a rotation causes; screen.get() then returns the
        // new instance, whose list must still show the single request, matched by group id.
        screen.recreate();
        ListView requests = screen.get().findViewById(R.id.pendingGroupListView);
        assertEquals(1, requests.getAdapter().getCount());
        assertEquals(request.groupId, ((Group) requests.getAdapter().getItem(0)).groupId);
    }
}
