/*
 * Logs the incoming referrer extra, then forwards the same intent to ReferralIntentService in this
 * app under a wake lock, and reports success when the broadcast is ordered.
 */
package com.renvivel.ycf.referral;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.pf.common.utility.Log;

public class ReferralReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ReferralReceiver", "Referrer is: " + intent.getExtras().getString("referrer"));
        ComponentName comp = new ComponentName(context.getPackageName(), ReferralIntentService.class.getName());
        // setComponent changes this intent in place so its extras, including the referrer, reach
        // the service.
        startWakefulService(context, (intent.setComponent(comp)));  //This intent is send to ReferralIntentService to get referrer value
        // A result code only applies to ordered broadcasts, so it is set just in that case.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
