/*
 * Base IntentService whose worker-thread handler ignores null intents and passes every other
 * intent to handleNonNullIntent.
 */
package com.pf.common.android;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class NonNullIntentService extends IntentService {
  public NonNullIntentService(String name) {
    super(name);
  }

  protected abstract void handleNonNullIntent(@NonNull Intent intent);

  /**
   * Made final so subclasses cannot bypass the null check.
   */
  @Override
  protected final void onHandleIntent(@Nullable Intent intent) {
    if (null == intent) {
      return;
    }
    handleNonNullIntent(intent);
  }
}
