/*
 * Starts applying one look. LookPanel submits this task through AsyncTask.execute, so run() starts
 * off the main thread. It asks the Stylist singleton to apply the prepared task context, then
 * attaches an ApplyLookCallback to the returned future, wrapped in a guard built from an activity
 * condition. The fields are read later by the callback and by ShowLookNameTask, so they carry the
 * panel, look and loading indicator through the whole chain.
 */
package com.renvivel.ycf.widgetpool.panel.look;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.venus.BeautifierTaskInfo;
import com.renvivel.ycf.venus.Stylist;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.LifecycleGuards;

class ApplyLookTask implements Runnable {
    final LookPanel panel;
    final Stylist.TaskContext taskContext;
    final EditViewActivity activity;
    final UIDataType.Look look;
    final LoadingIndicator loading;

    ApplyLookTask(LookPanel panel, Stylist.TaskContext taskContext, EditViewActivity activity, UIDataType.Look look, LoadingIndicator loading) {
        this.panel = panel;
        this.taskContext = taskContext;
        this.activity = activity;
        this.look = look;
        this.loading = loading;
    }

    @Override
    public void run() {
        ListenableFuture<BeautifierTaskInfo> future = Stylist.getInstance().applyConfig(taskContext);
        FutureUtils.addCallback(future, LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(activity), new ApplyLookCallback(this)));
    }
}
