package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

/**
 * Every constructor goes through AsyncSharedPreferences, so this shares its overlay and background
 * writes with any other wrapper on the same preferences object.
 */
public class NamedPreferences extends DelegatingPreferences
{
  private final SharedPreferences prefs;

  public NamedPreferences(String paramName, int paramInt)
  {
    this(AppContext.get(), paramName, paramInt);
  }

  public NamedPreferences(Context paramContext, String paramName, int paramInt)
  {
    this.prefs = AsyncSharedPreferences.open(paramContext, paramName, paramInt);
  }

  /**
   * The context is ignored; AppContext and mode 0 are used instead.
   */
  @Deprecated
  public NamedPreferences(Context paramContext, String paramName)
  {
    this(paramName);
  }

  public NamedPreferences(String paramName)
  {
    this.prefs = AsyncSharedPreferences.openDefault(paramName, 0);
  }

  @Override
  protected final SharedPreferences getDelegate()
  {
    return this.prefs;
  }

  @Override
  protected Object delegate()
  {
    return getDelegate();
  }
}
