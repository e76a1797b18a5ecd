package com.torletro.you.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Receives DataMessage from GCM server and
 * starts the IntentService to handle the message.
 *
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Receives GCM data messages and hands qualifying ones to GcmIntentService, holding a wake
     * lock while the service starts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.d(GcmBroadcastReceiver.class.getSimpleName(), "onReceive: " + intent.getAction());

            final String messageId = intent.getStringExtra("messageId");
            final String type = intent.getStringExtra("type");

            // Only messages with a non-empty messageId and a type of exactly "message" go to the
            // service. Anything else is ignored and no result code is set.
            if (messageId != null && !messageId.isEmpty() &&
                    type != null && !type.isEmpty() &&
                    type.equals("message")) {
                // An explicit component in this package makes the wakeful intent reach
                // GcmIntentService.
                ComponentName comp =
                        new ComponentName(context.getPackageName(), GcmIntentService.class.getName());

                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            }
        }
    }
}
