/*
 * Waits in the background for chat acknowledgements of a batch of sent messages, then cleans up
 * the groups they were sent to. Each start command spawns an AckWaitThread that registers a
 * listener with ChatManager and waits up to five seconds per message. If every ID is acked it
 * dispatches a share-toast event; otherwise it posts a StopCheckRunnable to the main thread.
 * Either way it removes the listener and runs CleanupTask on the thread pool. The service stops
 * itself only when activeCount, guarded by lock, shows no thread still counted.
 */
package com.torletro.you.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.pf.common.AppContext;
import com.torletro.you.R;
import com.torletro.you.UModuleEventManager;
import com.torletro.you.chat.ChatEvents;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.database.Group;
import com.torletro.you.utility.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitAckService extends Service {
    /*=========================================================================
      Constants
     ========================================================================*/
    static final String TAG = WaitAckService.class.getSimpleName();
    /**
     * Intent extra keys: a parcelable list of Group and a string list of message IDs.
     */
    public static String EXTRA_GROUP_LIST = "groupList";
    public static String EXTRA_MESSAGE_ID_LIST = "messageIdList";

    /*=========================================================================
      Fields
    ========================================================================*/
    private Handler mainHandler;
    /**
     * Guards activeCount, which counts threads currently inside AckWaitThread.run.
     */
    private Object lock = new Object();
    private int activeCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "[onCreate] start");
        // Bound to the main looper, so posted runnables run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[onStartCommand] start");
        List<Group> groups = intent.getParcelableArrayListExtra(EXTRA_GROUP_LIST);
        List<String> messageIds = intent.getStringArrayListExtra(EXTRA_MESSAGE_ID_LIST);
        // A separate thread per start lets onStartCommand return at once, and overlapping starts
        // each wait on their own.
        new AckWaitThread(groups, messageIds).start();
        return START_NOT_STICKY;
    }

    class AckWaitThread extends Thread {
        /**
         * milliseconds
         */
        private long timeoutMillis = 5000;
        private List<Group> groups = new ArrayList<>();
        List<String> messageIds = new ArrayList<>();
        List<String> ackedIds = new ArrayList<>();

        /**
         * Called by ChatManager; it records each request ID once and wakes the waiting thread once
         * every expected ID is present.
         */
        private ChatEvents.MessageListener ackListener = new ChatEvents.MessageListener() {
            @Override
            public void onMessageAckUpdated(ChatEvents.Ack response){

                if (!ackedIds.contains(response.requestId)) {
                    ackedIds.add(response.requestId);
                }

                if (isAllAcked()) {
                    // notify needs the monitor of the thread object, which is the one run waits
                    // on.
                    synchronized (AckWaitThread.this) {
                        AckWaitThread.this.notify();
                    }
                }
            }

            @Override
            public void onMessageCreated(ChatEvents.Message response) {

            }

            @Override
            public void onMessageDeleted(ChatEvents.Message response) {

            }

            @Override
            public void onMessageUpdated(ChatEvents.Message response) {

            }
        };

        public AckWaitThread(List<Group> groups, List<String> messageIds) {
            this.groups = groups;
            this.messageIds = messageIds;
            this.ackedIds = new ArrayList<>();
        }

        @Override
        public void run() {
            synchronized (lock) {
                ++activeCount;
            }
            ChatManager.getInstance().addListener(ackListener);
            synchronized (this) {
                try {
                    // The timeout grows with the batch: 3 messages give 15000 ms. An empty list
                    // gives wait(0), which has no timeout and ends only on notify or interrupt.
                    wait(timeoutMillis * messageIds.size());
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // Checked again because the wait can end by notify, timeout or interrupt alike.
            boolean isAllAcked = isAllAcked();
            if (isAllAcked) {
                // The toast names only the first group and passes the total count.
                Group group = groups.get(0);
                showShareToast(group, groups.size());
            } else {
                postStopCheck();
            }
            ChatManager.getInstance().removeListener(ackListener);
            // Cleanup runs for every group whether or not all acks arrived.
            new CleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groups.toArray(new Group[groups.size()]));
            // Decremented last, so a later idle check no longer counts this thread.
            synchronized (lock) {
                --activeCount;
            }
        }

        /**
         * Every ID in messageIds must have been acked. Acked IDs not in messageIds are ignored.
         */
        final boolean isAllAcked(){
            return ackedIds.containsAll(messageIds);
        }
    }

    private void showShareToast(Group group, int groupCount) {
        String avatarStr = group.avatar;
        String groupNamesStr = group.displayName;
        String warning = AppContext.get().getString(R.string.u_warning_sucess_share, groupNamesStr);
        // For example, 3 groups append " +2" to the first group's name.
        if (groupCount > 1) {
            warning = warning + " +" + (groupCount - 1);
        }
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("status", "showToast");
        extras.put("avatar", avatarStr);
        extras.put("text", warning);
        // A group ID is attached only when exactly one group was shared.
        if (groupCount == 1) {
            extras.put("groupId", String.valueOf(group.groupId));
        }
        UModuleEventManager.getInstance().dispatchEvent(new UModuleEventManager.UModuleEvent(UModuleEventManager.EventType.SHARE, extras));
    }

    private void postStopCheck() {
        mainHandler.post(new StopCheckRunnable(this));
    }

    private class CleanupTask extends AsyncTask<Group, Void, Void> {
        @Override
        protected Void doInBackground(Group... groups) {
            for (Group group : groups) {
                MessageUtils.cleanUpGroup(String.valueOf(group.groupId));
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            synchronized (lock) {
                // Runs on the main thread; if another thread is still counted, the service keeps
                // running.
                if (activeCount <= 0) {
                    stopSelf();
                }
            }
        }
    }

    /** Stops the service when no AckWaitThread is counted any more. */
    void stopIfIdle() {
        synchronized (lock) {
            if (activeCount <= 0) {
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[onDestroy] start");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is used only through start intents.
        return null;
    }
}
