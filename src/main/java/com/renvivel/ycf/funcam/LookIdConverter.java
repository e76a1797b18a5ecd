/*
 * Maps each look GUID to its stored look for ApplyTask, checking the task's cancellation as it
 * goes.
 */
package com.renvivel.ycf.funcam;

import com.google.common.base.Function;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.UIDataType;

class LookIdConverter implements Function<String, UIDataType.Look> {
  final ApplyTask task;

  LookIdConverter(ApplyTask task) {
    this.task = task;
  }

  @Override
  public UIDataType.Look apply(String input) {
    UIDataType.Look look = FuncamDataStore.getLook(input);
    // Checked after each lookup, so a cancel ends the conversion early.
    task.checkCancelled();
    return look;
  }
}
