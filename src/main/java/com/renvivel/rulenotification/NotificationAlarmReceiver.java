/*
 * Handles an alarm broadcast by running the notification check off the main thread. goAsync()
 * keeps the broadcast open while a Completable runs on the io scheduler. doFinally calls finish()
 * whether the work completes or throws.
 */
package com.renvivel.rulenotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pf.common.rx.CompletableObservers;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class NotificationAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final PendingResult result = goAsync();
        Completable.fromAction(new Action()
            {
                @Override
                public void run() throws Exception
                {
                    // Intents that NotificationRuleManager does not accept end the work here, and
                    // no notifications are checked.
                    if (!NotificationRuleManager.handleIntent(intent))
                        return;

                    Log.i("Rooster", "Invoke Notification from NotificationAlarmReceiver");
                    NotificationRuleManager.invokeNotifications(false);
                }
            }).subscribeOn(Schedulers.io())
                .doFinally(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        // Runs on success and on error alike, so the PendingResult from goAsync is
                        // always released.
                        result.finish();
                    }
                }).subscribe(CompletableObservers.emptyObserver());
    }
}
