/*
 * Null-coalescing helpers: each returns its argument unless it is null, and then returns a fixed
 * default of false, zero or the empty string.
 */
package com.pf.common.utility;

public final class Defaults
{
  public static boolean booleanOrFalse(Boolean value)
  {
    return orDefault(value, Boolean.valueOf(false)).booleanValue();
  }

  public static int unboxInt(Integer value)
  {
    return orDefault(value, Integer.valueOf(0)).intValue();
  }

  public static long unboxLong(Long value)
  {
    return orDefault(value, Long.valueOf(0L)).longValue();
  }

  public static <T> T orDefault(T value, T defaultValue)
  {
    // Only null triggers the default; an empty string or zero passes through unchanged.
    if (value == null)
      return defaultValue;
    return value;
  }

  public static String stringOrEmpty(String value)
  {
    return orDefault(value, "");
  }
}
