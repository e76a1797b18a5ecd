/*
 * Applies one sticker template to the camera as a job queued on the camera controller's event
 * queue, and completes the panel's future with the sticker application. The template's look GUIDs
 * become looks, which become an effect task sized to the template's face-slot count. The engine's
 * maximum face count is set and the effect is submitted, then the future is bound to the sticker
 * application and the template is recorded as the panel's current one. Cancelling that future
 * makes checkCancelled throw, and run catches this so the job just stops. Success triggers
 * ShiftLookCallback.
 */
package com.renvivel.ycf.funcam;

import android.text.TextUtils;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.pf.common.AppContext;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.concurrent.CancellationException;

class ApplyTask implements Runnable {
  final FunStickerPanel panel;
  final FunStickerTemplate template;
  /**
   * Its cancelled state is the only signal checkCancelled reads to stop this job.
   */
  final SettableFuture future;

  ApplyTask(FunStickerPanel panel, FunStickerTemplate template, SettableFuture future) {
    this.panel = panel;
    this.template = template;
    this.future = future;
  }

  private void apply() {
    // clear all hint
    panel.funCamCtrl.getCameraController().clearHints();

    // apply configuration
    List<String> lookIds = template.getLookGuids();
    ApplyEffectCtrl.EffectTask task = createEffectTask(lookIds, template.getFaceSlotCount());
    Log.d("FunStickerPanel", "lookIds=" + lookIds);

    // show sticker hints
    AppContext.runOnUiThread(new ShowTemplateRunnable(this));

    // Set before the sticker is applied, so shiftLook, run when the future succeeds, wraps the
    // look index with the new face count.
    setMaxFaceCount(template.getFaceSlotCount());
    FutureUtils.addCallback(panel.funCamCtrl.submitEffect(task), new AbstractFutureCallback<Void>() {
      @Override
      public void onSuccess(Void result) {
        // do nothing
      }

      @Override
      public void onFailure(Throwable error) {
        Log.e("FunStickerPanel", "applyConfiguration", error);
      }
    });

    // apply content
    future.setFuture(panel.funCamCtrl.applySticker(panel.currentTemplate = template));

    logTry(template.getGuid());

    // ANY lets the shift run on whichever thread completes the future; shiftLook does nothing
    // unless the panel has a shift pending.
    FutureUtils.addCallback(future, new ShiftLookCallback(this), CallingThread.ANY);

    panel.tapHint.onTemplateChanged();
  }

  private ApplyEffectCtrl.EffectTask createEffectTask(Iterable<String> lookIds, int faceNumber) {
    // Checked before and after the look lookups, so a cancelled job stops before any effect is
    // submitted; LookIdConverter also checks after each lookup.
    checkCancelled();
    ImmutableList<UIDataType.Look> looks = FluentIterable
                                               .from(lookIds)
                                               .transform(new LookIdConverter(this))
                                               .toList();

    ApplyEffectCtrl.EffectTask task = panel.applyEffectCtrl
                                          .createSettingsFor(looks, faceNumber)
                                          .toTask();

    checkCancelled();
    return task;
  }

  final void checkCancelled() {
    if (future.isCancelled()) {
      throw new CancellationException("Applying task had been cancelled!!! GUID=" + template.getGuid());
    }
  }

  private void logTry(String guid) {
    // Templates with a null or empty GUID send no TRY event.
    if (!TextUtils.isEmpty(guid)) {
      YCF_LiveCamEvent.setWithFace(panel.funCamCtrl.getCameraController().getDetectedFaceCount());
      YCF_LiveCamEvent.setStickerGuid(guid);
      new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.TRY).send();
    }
  }

  private void setMaxFaceCount(int max) {
    panel.maxFaceCount = max;
    // Engine calls are made under the engine's monitor, the lock the panel also holds when reading
    // or shifting the first look index.
    synchronized (panel.effectEngine) {
      if (!panel.effectEngine.setMaxDetectedFaceNumber(max)) {
        Log.w("FunStickerPanel", "SetMaxDetectedFaceNumber failed.");
      }
    }
  }

  @Override
  public void run() {
    try {
      apply();
      Log.d("FunStickerPanel", "detected face count " + panel.funCamCtrl.getCameraController().getDetectedFaceCount());
    } catch (CancellationException e) {
      Log.i("FunStickerPanel", "doApply", e);
    }
  }
}
