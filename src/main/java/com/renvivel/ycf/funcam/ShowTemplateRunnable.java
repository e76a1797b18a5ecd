/*
 * Shows the sticker hints for the task's template; ApplyTask posts it to the UI thread.
 */
package com.renvivel.ycf.funcam;

class ShowTemplateRunnable implements Runnable {
  final ApplyTask task;

  ShowTemplateRunnable(ApplyTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.panel.funCamCtrl.showStickerHints(task.template);
  }
}
