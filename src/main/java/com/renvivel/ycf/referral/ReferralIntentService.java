/*
 * The intent's "referrer" extra, when present and non-empty, is written to the preferences under
 * PREF_REFERRER and recorded as one event. Both steps run on the IntentService worker thread. A
 * null or empty referrer is only logged.
 */
package com.renvivel.ycf.referral;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.renvivel.ycf.clflurry.CLFlurryAgentHelper;
import com.renvivel.ycf.clflurry.ReferralEvent;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.pf.common.utility.Log;

/**
 * Receives the install referrer that ReferralReceiver forwards, keeps it in the preferences and
 * reports it as a ReferralInfo event, then releases the receiver's wake lock.
 */
public class ReferralIntentService extends IntentService {
    private static final String TAG = "ReferralIntentService";
    static final String PREF_REFERRER = "INSTALL_REFERRER";

    public ReferralIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The finally block hands the intent back to ReferralReceiver even when storing or
        // recording throws, so a failure never skips completeWakefulIntent.
        try {
            final Bundle extras = intent.getExtras();
            final String referrer = extras != null ? extras.getString("referrer") : null;
            Log.d(TAG, "referrer: " + referrer);
            if (referrer != null && !referrer.isEmpty()) {
                PreferenceHelper.putString(PREF_REFERRER, referrer);
                CLFlurryAgentHelper.recordEvent(new ReferralEvent(referrer));
            }
        } finally {
            ReferralReceiver.completeWakefulIntent(intent);
        }
    }
}
