package com.pf.common.utility;

/**
 * Each helper substitutes a fixed value for null; orDefault returns its second argument unchanged,
 * which may itself be null.
 */
public final class Defaults
{
  public static boolean booleanOrFalse(Boolean paramBoolean)
  {
    return orDefault(paramBoolean, Boolean.valueOf(false)).booleanValue();
  }

  public static int unboxInt(Integer paramInteger)
  {
    return orDefault(paramInteger, Integer.valueOf(0)).intValue();
  }

  public static long unboxLong(Long paramLong)
  {
    return orDefault(paramLong, Long.valueOf(0L)).longValue();
  }

  public static <T> T orDefault(T paramT, T paramT1)
  {
    if (paramT == null)
      return paramT1;
    return paramT;
  }

  public static String stringOrEmpty(String paramString)
  {
    return orDefault(paramString, "");
  }
}
