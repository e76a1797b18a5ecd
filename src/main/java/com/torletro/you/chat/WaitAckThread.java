/*
 * Runs as a background thread that registers an ack listener with ChatManager2, then blocks on a
 * shared lock until every expected message id is acknowledged or a deadline scaled by the id count
 * passes. The listener runs on whichever thread delivers stream acks, records matching ids under
 * the same lock and wakes the waiting thread once all are counted. Afterwards run optionally shows
 * a share-success event or a failure toast, updates each group's last message, unregisters the
 * listener and notifies group changes. run reads the share flags only after waiting and without
 * the lock, so the setters belong before start().
 */
package com.torletro.you.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torletro.you.StringIds2;
import com.torletro.you.UModuleEventManager;
import com.torletro.you.database.Group;
import com.torletro.you.utility.GroupUtils;
import com.pf.common.utility.ResUtils;
import ui.utility.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.StreamMgmt;

/**
 * Waits for the stream acks of sent messages, then reports the share result
 * and updates the last message of each group.
 */
public class WaitAckThread extends Thread {
    private static final String TAG = WaitAckThread.class.getSimpleName();

    /**
     * Per-message timeout; run multiplies it by the number of expected ids.
     */
    private long ackTimeoutMillis = 10 * 1000L;
    private List<Group> groups = new ArrayList<>();
    private Handler mainHandler;
    private List<String> expectedIds = new ArrayList<>();
    /**
     * Written only by ackListener while holding lock, and it holds each expected id at most once.
     */
    private List<String> ackedIds = new ArrayList<>();
    private boolean showToast = false;
    private boolean video = false;
    private boolean photo = false;
    private boolean post = false;

    public WaitAckThread(List<Group> groups, List<String> expectedIds) {
        this.groups = groups;
        this.expectedIds = expectedIds;
        this.ackedIds = new ArrayList<>();
    }

    /**
     * Monitor that guards ackedIds and that run waits on.
     */
    private final Object lock = new Object();
    private AckRegistry.AckListener ackListener = new AckRegistry.AckListener() {
        @Override
        public boolean onStreamAck(StreamMgmt streamMgmt) {
            if (streamMgmt == null) {
                return false;
            }
            String messageId = streamMgmt.getId();
            if (messageId == null) {
                return false;
            }
            Log.d(TAG, "[WaitAckRunnable] StreamMgmt: " + messageId);
            String type = streamMgmt.getType();
            // A nack is reported as handled but its id is not recorded, so that message stays
            // unacknowledged and the wait lasts until the deadline.
            if (type != null && type.equals("nack")) {
                return true;
            }
            synchronized (lock) {
                // Ids outside expectedIds or already counted are skipped, so the size comparison
                // in allAcked matches only when every expected id has arrived.
                if (expectedIds.contains(messageId) && !ackedIds.contains(messageId)) {
                    ackedIds.add(messageId);
                }
                if (WaitAckThread.this.allAcked()) {
                    lock.notifyAll();
                }
            }
            return true;
        }

    };

    /**
     * Compares counts only; it relies on the caller holding lock.
     */
    private boolean allAcked() {
        return ackedIds.size() == expectedIds.size();
    }

    private void showFailToast() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showResource(StringIds2.u_warning_fail_to_send);
            }
        });
    }

    /**
     * With three groups the text is the formatted message for the first group plus " +2". When
     * several flags are set, the later put wins, so post overrides video, which overrides photo. A
     * groupId is sent only when exactly one group was shared to.
     */
    private void showSuccessToast(Group group, int size, boolean photo, boolean video, boolean post) {
        String img = group.avatar;
        String groupName = group.displayName;
        String text = ResUtils.getFormattedString(StringIds2.u_warning_sucess_share, groupName);
        if (size > 1)  {
            text += " +" + (size-1);
        }
        Map<String, String> map = new HashMap<>();
        map.put("status", "showToast");
        map.put("avatar", img);
        map.put("text", text);
        if (photo)
            map.put("shareType", "photo");
        if (video)
            map.put("shareType", "video");
        if (post)
            map.put("shareType", "post");
        if (size == 1)
            map.put("groupId", String.valueOf(group.id));
        UModuleEventManager.getInstance().dispatchEvent(new UModuleEventManager.UModuleEvent(UModuleEventManager.EventType.SHARE, map));
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public void run() {
        // Toasts are posted through this handler so they run on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Registration happens here, so acks delivered before run starts are not seen.
        ChatManager2.getInstance().addAckListener(ackListener);
        synchronized (lock) {
            try {
                // The timeout grows with the number of messages, so 3 expected ids wait up to 30
                // s. With no expected ids every ack is already counted, so no wait happens.
                long deadline = System.currentTimeMillis() + ackTimeoutMillis * expectedIds.size();
                while (!allAcked()) {
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        break;
                    }
                    // Waiting in a loop recomputes the remaining time after each wakeup, whether
                    // it comes from notifyAll, a spurious wakeup or a late ack.
                    lock.wait(remaining);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean isSuccess;
        synchronized (lock) {
            isSuccess = (ackedIds.size() == expectedIds.size());
        }
        if (isSuccess) {
            Log.d(TAG, "[WaitAckThread] send success.");
            // The success event names the first group and counts the rest.
            Group group = groups.get(0);
            if (showToast)
                showSuccessToast(group, groups.size(), photo, video, post);
        } else {
            Log.d(TAG, "[WaitAckThread] send fail.");
            if (showToast)
                showFailToast();
        }
        Log.d(TAG, "[WaitAckThread] update last message. size = " + groups);
        for (Group group : groups) {
            GroupUtils.updateLastMessage(group);
        }
        // The listener stays registered through the last-message updates and is removed before the
        // change notifications.
        ChatManager2.getInstance().removeAckListener(ackListener);
        for (Group group : groups) {
            GroupUtils.notifyGroupChanged(String.valueOf(group.id));
        }
    }
}
