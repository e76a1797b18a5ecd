package com.pf.common.utility;

/**
 * Each helper substitutes a fixed value for null; orDefault returns its second argument unchanged,
 * which may itself be null.
 */
public final class Defaults
{
  public static boolean booleanOrFalse(Boolean paramBoolean)
  {
    return ((Boolean)orDefault(paramBoolean, Boolean.valueOf(false))).booleanValue();
  }

  public static int unboxInt(Integer paramInteger)
  {
    return ((Integer)orDefault(paramInteger, Integer.valueOf(0))).intValue();
  }

  public static long unboxLong(Long paramLong)
  {
    return ((Long)orDefault(paramLong, Long.valueOf(0L))).longValue();
  }

  public static <T> T orDefault(T paramT, T paramT1)
  {
    if (paramT == null)
      return paramT1;
    return paramT;
  }

  public static String stringOrEmpty(String paramString)
  {
    return (String)orDefault(paramString, "");
  }
}
