package com.torletro.you.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.torletro.you.FriendRepository;
import com.torletro.you.chat.AckRegistry;
import com.torletro.you.chat.ChatManager2;

/**
 * Handles a chat message pushed while the chat may be offline (started by GcmBroadcastReceiver
 * with a wake lock): the message stanza in the "message" extra is handled at once when the chat is
 * connected, else kept for the next init (AppInitializer.TranslateTask). Releases the wake lock.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String messageId = intent.getStringExtra("messageId");
            String stanza = intent.getStringExtra("message");
            Log.d(TAG, "[onHandleIntent] messageId=" + messageId);
            if (stanza != null && !stanza.isEmpty()) {
                if (ChatManager2.getInstance().isConnected()) {
                    ChatManager2.getInstance().handlePackets(AckRegistry.parseMessages(stanza, "(PUSH)"), "(PUSH)", true);
                } else {
                    FriendRepository.getInstance().insertNewMessage(stanza);
                }
            }
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
