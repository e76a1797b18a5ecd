/*
 * Main-thread runnable posted by ApplyLookCallback after a successful apply; it reaches the panel
 * and the look through the callback's task and shows the look's name.
 */
package com.renvivel.ycf.widgetpool.panel.look;

import com.renvivel.ycf.funcamdatabase.UIDataType;

class ShowLookNameTask implements Runnable {
    final ApplyLookCallback callback;

    ShowLookNameTask(ApplyLookCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ApplyLookTask task = callback.task;
        LookPanel panel = task.panel;
        UIDataType.Look look = task.look;
        panel.showLookName(look.getName());
    }
}
