package com.pf.common.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.pf.common.utility.NamedPreferences;

/**
 * Wraps the application context such that getSharedPreferences returns a {@link NamedPreferences}
 * for the given name and mode, and getApplicationContext returns this object.
 */
public class SharedPrefsContextWrapper extends ContextWrapper {
  private final Context appContext;
  public SharedPrefsContextWrapper(Context base) {
    // Always wraps the application context, whatever context is passed in.
    super(base.getApplicationContext());
    appContext = base.getApplicationContext();
  }

  @Override
  public SharedPreferences getSharedPreferences(String name, int mode) {
    return new NamedPreferences(appContext, name, mode);
  }

  @Override
  public Context getApplicationContext() {
    // Returning itself keeps the preference override for code that calls getApplicationContext().
    return this;
  }
}
