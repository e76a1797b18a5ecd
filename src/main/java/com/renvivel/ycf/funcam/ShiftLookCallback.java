/*
 * Asks the panel to shift its first look once a sticker application succeeds; failures are
 * ignored.
 */
package com.renvivel.ycf.funcam;

import com.pf.common.guava.AbstractFutureCallback;

class ShiftLookCallback extends AbstractFutureCallback<FunStickerTemplate> {
  final ApplyTask task;

  ShiftLookCallback(ApplyTask task) {
    this.task = task;
  }

  @Override
  public void onSuccess(FunStickerTemplate result) {
    task.panel.shiftLook();
  }

  @Override
  public void onFailure(Throwable error) {
    // do nothing
  }
}
