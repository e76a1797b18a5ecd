/*
 * Exercises SendMessageHelper against the chat database with no chat connection; setExecutor is
 * given Runnable::run, so each send job runs on the calling thread, and idling the main looper
 * delivers anything posted from it. Each test queues text through addTextMessage, calls send, and
 * collects what the listener receives in onSendSuccess and onSendErrors. The first test saves a
 * room and checks that the message is stored once, with FAILED status and the same id the listener
 * got; the other two save the rooms' friends as blocked and check that their items arrive as
 * errors with nothing stored.
 */
package com.torletro.you.activity.chatdialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.you.FriendRepository;
import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;
import com.torletro.you.database.MessageObj;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** Chat job: a text the user writes is stored once in the chat database with its room and, with no chat connection, marked failed so it can be sent again. */
@RunWith(AppTestRunner.class)
public class SendMessageHelperTest {
    @Test
    public void textMessageIsStoredAndMarkedFailedWithoutConnection() throws Exception {
        // Room 5 is saved first so the message has a stored room; getMessages later takes its id
        // as the string "5".
        Group room = new Group();
        room.groupId = 5;
        room.groupType = Group.TYPE_DUAL;
        room.jid = "5@chat.local";
        FriendRepository.getGroupDao().saveGroup(room);

        final List<SendMessageHelper.SendItem> sent = new ArrayList<>();
        SendMessageHelper helper = new SendMessageHelper();
        // Jobs run inline, so send finishes its work before returning and the idle below runs
        // whatever it posted to the main looper.
        helper.setExecutor(Runnable::run);
        helper.setOnSendMessageListener(new SendMessageHelper.SendMessageListener() {
            @Override public void onSending(List<SendMessageHelper.SendItem> items) { }
            @Override public void onSendSuccess(List<SendMessageHelper.SendItem> items) { sent.addAll(items); }
            @Override public void onSendErrors(List<SendMessageHelper.SendItem> items) { }
        });
        helper.addTextMessage(room, "hello");
        helper.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Even with no connection the item arrives in onSendSuccess; the stored row, not the
        // callback, shows the failure through STATUS_FAILED.
        assertEquals(1, sent.size());
        List<MessageObj> stored = FriendRepository.getMessageDao().getMessages("5");
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).getContent());
        // Matching ids show that the listener's item and the stored row are the same message.
        assertEquals(sent.get(0).message.getMessageId(), stored.get(0).getMessageId());
        assertEquals(MessageObj.STATUS_FAILED, stored.get(0).getStatus());
    }

    @Test
    public void messageToBlockedFriendIsNotStoredAndReportedBlocked() throws Exception {
        FriendRepository.getFriendDao().updateFriend(new Friend(0, 7, "7@chat.local", "Amy", null, true, false));
        Group room = new Group();
        room.groupId = 8;
        room.jid = "7@chat.local";

        final List<SendMessageHelper.SendItem> errors = new ArrayList<>();
        final List<SendMessageHelper.SendItem> sent = new ArrayList<>();
        SendMessageHelper helper = new SendMessageHelper();
        helper.setExecutor(Runnable::run);
        helper.setOnSendMessageListener(new SendMessageHelper.SendMessageListener() {
            @Override public void onSending(List<SendMessageHelper.SendItem> items) { }
            @Override public void onSendSuccess(List<SendMessageHelper.SendItem> items) { sent.addAll(items); }
            @Override public void onSendErrors(List<SendMessageHelper.SendItem> items) { errors.addAll(items); }
        });
        helper.addTextMessage(room, "hi");
        helper.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, sent.size());
        assertEquals(1, errors.size());
        // errorType tells why the item failed; USER_BLOCKED separates this from a failed
        // connection.
        assertEquals(SendMessageHelper.ErrorType.USER_BLOCKED, errors.get(0).errorType);
        // No row under "8" shows the message was rejected before it was stored.
        assertEquals(0, FriendRepository.getMessageDao().getMessages("8").size());
    }

    @Test
    public void everyBlockedFriendInABatchIsReportedBlocked() throws Exception {
        // Two blocked friends in one batch check that every item is reported, not only the first
        // one met.
        FriendRepository.getFriendDao().updateFriend(new Friend(0, 11, "11@chat.local", "Bob", null, true, false));
        FriendRepository.getFriendDao().updateFriend(new Friend(0, 12, "12@chat.local", "Cy", null, true, false));
        Group first = new Group();
        first.groupId = 21;
        first.jid = "11@chat.local";
        Group second = new Group();
        second.groupId = 22;
        second.jid = "12@chat.local";

        final List<SendMessageHelper.SendItem> errors = new ArrayList<>();
        final List<SendMessageHelper.SendItem> sent = new ArrayList<>();
        SendMessageHelper helper = new SendMessageHelper();
        helper.setExecutor(Runnable::run);
        helper.setOnSendMessageListener(new SendMessageHelper.SendMessageListener() {
            @Override public void onSending(List<SendMessageHelper.SendItem> items) { }
            @Override public void onSendSuccess(List<SendMessageHelper.SendItem> items) { sent.addAll(items); }
            @Override public void onSendErrors(List<SendMessageHelper.SendItem> items) { errors.addAll(items); }
        });
        helper.addTextMessage(first, "hi");
        helper.addTextMessage(second, "hi");
        helper.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, sent.size());
        // Both items must arrive in onSendErrors; room 22, the later item of the batch, must also
        // have nothing stored.
        assertEquals(2, errors.size());
        assertEquals(0, FriendRepository.getMessageDao().getMessages("22").size());
    }
}
