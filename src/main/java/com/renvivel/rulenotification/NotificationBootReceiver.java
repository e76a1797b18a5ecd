/*
 * Re-runs the notification check when the boot broadcast arrives. The work runs on the io
 * scheduler, and the PendingResult stays open until doFinally calls finish(). Unlike the alarm
 * receiver, it does not filter the intent first, and it passes true where the alarm, network and
 * worker paths pass false.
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

public class NotificationBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, final Intent intent)
    {
        final PendingResult pendingResult = goAsync();
        Completable.fromAction(new Action()
            {
                @Override
                public void run() throws Exception
                {
                    Log.i("Rooster", "Invoke Notification from NotificationBootReceiver");
                    NotificationRuleManager.invokeNotifications(true);
                }
            }).subscribeOn(Schedulers.io())
                .doFinally(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        pendingResult.finish();
                    }
                }).subscribe(CompletableObservers.emptyObserver());
    }
}
