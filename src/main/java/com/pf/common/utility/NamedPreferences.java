/*
 * Exposes a named preferences file through DelegatingPreferences, sending every call to the shared
 * AsyncSharedPreferences wrapper for that file.
 */
package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

public class NamedPreferences extends DelegatingPreferences
{
  private final SharedPreferences prefs;

  public NamedPreferences(String name, int mode)
  {
    // Uses the application context from AppContext.
    this(AppContext.get(), name, mode);
  }

  public NamedPreferences(Context context, String name, int mode)
  {
    this.prefs = AsyncSharedPreferences.open(context, name, mode);
  }

  /**
   * The context is ignored; AppContext and MODE_PRIVATE are used instead.
   */
  @Deprecated
  public NamedPreferences(Context context, String name)
  {
    this(name);
  }

  public NamedPreferences(String name)
  {
    // Same as the three-argument constructor called with AppContext and MODE_PRIVATE.
    this.prefs = AsyncSharedPreferences.openDefault(name, Context.MODE_PRIVATE);
  }

  @Override
  protected final SharedPreferences getDelegate()
  {
    return this.prefs;
  }

  @Override
  protected Object delegate()
  {
    // Returns the same store as getDelegate.
    return getDelegate();
  }
}
