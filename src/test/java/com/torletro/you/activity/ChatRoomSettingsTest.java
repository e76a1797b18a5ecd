/*
 * Opens room settings from Ann's chat dialog in three ways, a dialog with Bo, a room from a push
 * deep link, and a group made in the people picker, then taps block, mute or leave and checks both
 * the screen and the chat server. The server is read two ways: call posts to its HTTP API as a
 * given user to read its state, and sent reads the requests the app made, which the server
 * records. Helpers find members in the settings list by the Friend items of its adapter and by the
 * rows laid out on screen.
 */
package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.you.FriendRepository;
import com.torletro.you.R;
import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ChatServer;
import standin.FeedServer;

/**
 * A room's message settings, opened by the dialog's Setting button, for a one-to-one room a push opened and a group
 * made in the dialog's people picker: they list the room's members, and mute and leave reach that room on the server;
 * a one-to-one room's settings block and unblock the other user.
 */
@RunWith(AppTestRunner.class)
public class ChatRoomSettingsTest {
    private final String host = System.getProperty("ycf.servers.host");

    @Rule
    public final TestRule ann = ChatTestSupport.signedInAnn();

    /** A call to the chat stand-in as the user of the token. */
    private JSONObject call(int user, String call, String form) throws Exception {
        // Posts the form with the user's token put first; TOKENS is indexed from user 1, so
        // call(1, ...) uses TOKENS[0]. The response body is parsed as one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + ChatServer.HTTP_PORT + "/api/" + call + ".action").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + FeedServer.TOKENS[user - 1] + "&" + form).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The groupIds the app sent with the call. */
    private static List<String> sent(String call) {
        List<String> ids = new ArrayList<>();
        // Reads under the list's own lock. Ids come back in the order the list holds them, and the
        // tests take the last one as the newest call.
        synchronized (ChatServer.requests) {
            for (Map.Entry<String, Map<String, List<String>>> request : ChatServer.requests) {
                if (request.getKey().equals(call)) {
                    // Only the first groupId value of each matching request is taken.
                    ids.add(request.getValue().get("groupId").get(0));
                }
            }
        }
        return ids;
    }

    /** The names in the member list. */
    private static List<String> listed(ListView members) {
        List<String> names = new ArrayList<>();
        // An adapter not yet set gives no names, and items other than Friend are skipped.
        for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
            if (members.getAdapter().getItem(i) instanceof Friend) {
                names.add(((Friend) members.getAdapter().getItem(i)).getDisplayName());
            }
        }
        return names;
    }

    /** Taps the dialog's Setting button and opens the settings it starts, once they list the names. */
    private MessageSettingActivity openSettings(ChatDialogActivity dialog, String... names) throws Exception {
        dialog.findViewById(R.id.setting).performClick();
        Intent open = shadowOf(dialog).getNextStartedActivityForResult().intent;
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class, open).setup().get();
        ListView members = settings.findViewById(R.id.memberListView);
        // Waits only until the count matches, then compares as sets, so the order of rows does not
        // matter.
        await(() -> listed(members).size() == names.length);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(names)), new java.util.HashSet<>(listed(members)));
        return settings;
    }

    /** The action button in the member's row, null while the row is not shown. */
    private static TextView action(ListView members, String name) {
        // Only rows currently laid out as children are searched, so a member scrolled out of view
        // gives null.
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            TextView shown = row.findViewById(R.id.displayName);
            if (shown != null && name.equals(shown.getText().toString())) {
                return row.findViewById(R.id.blockBtn);
            }
        }
        return null;
    }

    /** Whether the member's row shows the action. */
    private static boolean offers(ListView members, String name, String text) {
        TextView action = action(members, name);
        // isShown also requires every ancestor to be visible.
        return action != null && action.isShown() && text.equals(action.getText().toString());
    }

    @Test
    public void dualRoomSettingsBlockAndUnblockTheOtherUser() throws Exception {
        MessageSettingActivity settings = openSettings(ChatTestSupport.openRoomWithBo(), "Ann", "Bo");
        ListView members = settings.findViewById(R.id.memberListView);
        // Labels come from resources, so the comparison follows the app's own strings.
        String block = settings.getString(R.string.u_message_setting_block);
        String unblock = settings.getString(R.string.u_unblock);
        await(() -> offers(members, "Bo", block));

        action(members, "Bo").performClick();
        // Blocking asks for confirmation first; unblocking below does not.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> offers(members, "Bo", unblock));
        assertTrue(offers(members, "Bo", unblock));
        String blocked = call(1, "user/listBlockedUsers", "pageIndex=1").toString();
        // The trailing comma stops a userId such as 20 from matching 2.
        assertTrue(blocked, blocked.contains("\"userId\":2,"));

        action(members, "Bo").performClick();
        await(() -> offers(members, "Bo", block));
        assertTrue(offers(members, "Bo", block));
        // After unblocking, Ann's blocked list on the server must be exactly empty.
        assertEquals("{\"results\":[]}", call(1, "user/listBlockedUsers", "pageIndex=1").toString());
    }

    @Test
    public void pushOpenedRoomListsItsMembersAndMutesIt() throws Exception {
        // Bo, user 2, makes the one-to-one room with Ann on the server, so Ann's app learns of it
        // from the push.
        long groupId = call(2, "group/createGroup", "groupType=Dual&userId=1").getLong("groupId");
        String room = "{\"groupId\":" + groupId + ",\"jid\":\"2@" + host + "\",\"displayName\":\"Bo\",\"groupType\":\"Dual\"}";
        DeepLinkActivity push = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ybc://bc_message")).putExtra("Group", room)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(push).getNextStartedActivity();
        // Skips started intents until one targets the dialog.
        while (!ChatDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(push).getNextStartedActivity();
        }
        ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, next).setup().get();
        MessageSettingActivity settings = openSettings(dialog, "Ann", "Bo");

        // Tapping the checkbox mutes this room.
        settings.findViewById(R.id.checkbox).performClick();
        // Waits until the most recently shown dialog has closed before reading what was sent.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The last updateGroup the app sent must name this room.
        assertEquals(String.valueOf(groupId), sent("group/updateGroup").get(sent("group/updateGroup").size() - 1));
        JSONArray kept = call(1, "group/listGroups", "pageIndex=1").getJSONArray("results");
        boolean muted = false;
        for (int i = 0; i < kept.length(); i++) {
            // Set once any listed room with this id has notifications disabled.
            muted |= kept.getJSONObject(i).getLong("groupId") == groupId && kept.getJSONObject(i).getBoolean("isNotificationDisabled");
        }
        assertTrue(kept.toString(), muted);
        settings.onBackPressed();
        // Back returns the room in the result under "Group", which must carry the id and the muted
        // flag.
        Group answered = shadowOf(settings).getResultIntent().getParcelableExtra("Group");
        assertEquals(groupId, answered.id);
        assertTrue(answered.isMuted);
    }

    /** A user stored without a name yet (as from a member list alone) does not stop the picker listing people. */
    @Test
    public void pickerListsPeopleBesideUserStoredWithoutName() throws Exception {
        // Ann first has a one-to-one room with Bo, giving the picker someone to list.
        new com.torletro.you.friends.FriendsClient().createGroup(java.util.Collections.singletonList(2L), null, Group.TYPE_DUAL);
        // User 3 is stored with a JID but null names, the case this test covers.
        FriendRepository.getFriendDao().updateFriend(new Friend(0, 3, "3@" + host, null, null, false, false));
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ChatDialogActivity.class).putExtra("createNewMessage", true);
        ListView people = Robolectric.buildActivity(ChatDialogActivity.class, create).setup().get().findViewById(R.id.ChatAddMemberListView);
        // A non-negative index means user 2 is in the picker.
        await(() -> person(people, 2) >= 0);
        assertTrue(person(people, 2) >= 0);
    }

    @Test
    public void pickerMadeGroupListsItsMembersAndIsLeft() throws Exception {
        // Ann has chatted with Bo and Cy: the picker lists the people of her recent rooms.
        for (long peer : new long[] {2, 3}) {
            new com.torletro.you.friends.FriendsClient().createGroup(java.util.Collections.singletonList(peer), null, Group.TYPE_DUAL);
        }
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ChatDialogActivity.class).putExtra("createNewMessage", true);
        ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, create).setup().get();
        ListView people = dialog.findViewById(R.id.ChatAddMemberListView);
        await(() -> person(people, 2) >= 0 && person(people, 3) >= 0);
        // Selecting Bo may change the list, so Cy's row is looked up again before it is tapped.
        shadowOf(people).performItemClick(person(people, 2));
        await(() -> person(people, 3) >= 0);
        shadowOf(people).performItemClick(person(people, 3));
        dialog.findViewById(R.id.done).performClick();
        // The settings button showing means the new group's dialog is ready.
        await(() -> dialog.findViewById(R.id.setting).isShown());
        MessageSettingActivity settings = openSettings(dialog, "Ann", "Bo", "Cy");
        // The room's id is taken from the Group the settings screen was opened with.
        long groupId = ((Group) settings.getIntent().getParcelableExtra("Group")).groupId;

        settings.findViewById(R.id.leaveGroup).performClick();
        // Leaving is confirmed in an alert, after which the settings screen closes itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(settings::isFinishing);
        assertTrue(settings.isFinishing());
        assertEquals(String.valueOf(groupId), sent("group/leaveGroup").get(sent("group/leaveGroup").size() - 1));
        // Read as Bo: user 1, Ann, is no longer a member, while user 3 still is.
        String left = call(2, "group/listGroupMembers", "groupId=" + groupId).toString();
        assertFalse(left, left.contains("\"userId\":1,"));
        assertTrue(left, left.contains("\"userId\":3,"));
    }
}
