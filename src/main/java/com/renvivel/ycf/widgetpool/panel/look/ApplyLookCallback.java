/*
 * Reacts to the result of applying a look: on success it enables the panel's APPLY button, reloads
 * the viewer and posts the look-name display to the main thread. A failure is only logged, and
 * onFinished closes the loading indicator held by the task.
 */
package com.renvivel.ycf.widgetpool.panel.look;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.venus.BeautifierTaskInfo;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.utility.Log;

class ApplyLookCallback extends AbstractFutureCallback<BeautifierTaskInfo> {
    final ApplyLookTask task;

    ApplyLookCallback(ApplyLookTask task) {
        this.task = task;
    }

    private void postShowName() {
        Globals.runOnMainThread(new ShowLookNameTask(this));
    }

    @Override
    public void onFinished() {
        task.loading.close();
    }

    @Override
    public void onSuccess(BeautifierTaskInfo beautifierTaskInfo) {
        task.panel.setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, true);
        task.panel.reloadViewer();
        postShowName();
    }

    @Override
    public void onFailure(Throwable t) {
        Log.e("LookPanel", "applyLook", t);
    }
}
