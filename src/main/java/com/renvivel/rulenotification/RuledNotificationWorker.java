/*
 * A WorkManager job that runs the notification check in the background and then reports success.
 */
package com.renvivel.rulenotification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pf.common.utility.Log;

public class RuledNotificationWorker extends Worker
{
    public RuledNotificationWorker(Context context, WorkerParameters params)
    {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork()
    {
        // The work id is logged so runs can be matched in the logs.
        Log.i("RuledNotificationWorker", "doWork:" + getId());
        NotificationRuleManager.invokeNotifications(false);
        // Reports success even when no notification is shown, because this method catches no
        // failure and checks no result.
        return ListenableWorker.Result.success();
    }

}
