package com.pf.common.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.pf.common.AppContext;

import java.util.Locale;

public final class ResUtils
{
  /**
   * Truncates toward zero, e.g. 10.5 px becomes 10.
   */
  public static int dimenPx(int paramInt)
  {
    return (int)AppContext.get().getResources().getDimension(paramInt);
  }

  /**
   * Truncates: 3 dp at density 1.5 gives 4.5 and returns 4.
   */
  public static int dpToPx(int paramInt)
  {
    return (int)(paramInt * getDensity());
  }

  @TargetApi(Build.VERSION_CODES.M)
  public static int getColorCompat(int paramInt)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return AppContext.get().getResources().getColor(paramInt, null);
    return AppContext.get().getResources().getColor(paramInt);
  }

  public static float getDimension(int paramInt)
  {
    return AppContext.get().getResources().getDimension(paramInt);
  }

  public static float getDensity()
  {
    return AppContext.get().getResources().getDisplayMetrics().density;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static Drawable getDrawableStrict(int paramInt)
  {
    return getDrawableOrFallback(paramInt, false);
  }

  // With paramBoolean set, a failed lookup yields a transparent drawable instead of rethrowing.
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static Drawable getDrawableOrFallback(int paramInt, boolean paramBoolean)
  {
    try
    {
      Resources localResources = AppContext.get().getResources();
      // Below API 21 the theme-less overload is used, so theme attributes in the drawable are not
      // resolved.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        return localResources.getDrawable(paramInt, AppContext.get().getTheme());
      return localResources.getDrawable(paramInt);
    }
    catch (Throwable localThrowable)
    {
      Log.e("ResUtils", "getDrawable error!", localThrowable);
      if (!paramBoolean)
        throw localThrowable;
      return new ColorDrawable(Color.TRANSPARENT);
    }
  }

  public static String getPluralString(int paramInt1, int paramInt2, Object... paramArrayOfObject)
  {
    return AppContext.get().getResources().getQuantityString(paramInt1, paramInt2, paramArrayOfObject);
  }

  /**
   * A null activity gives an empty string; a density without an entry here is reported as
   * "Unknown(<dpi>)", formatted in Locale.US.
   */
  public static String getDensityName(Activity activity){
    if(activity == null)
      return "";
    int dpi = activity.getResources().getDisplayMetrics().densityDpi;
    switch(dpi){
      case 120:
        return "ldpi";
      case 160:
        return "mdpi";
      case 213:
        return "tvdpi";
      case 240:
        return "hdpi";
      case 320:
        return "xhdpi";
      case 400:
        return "400dpi";
      case 480:
        return "xxhdpi";
      case 640:
        return "xxxhdpi";
    }
    return String.format(Locale.US, "Unknown(%d)", dpi);
  }

  public static String getString(int paramInt)
  {
    return AppContext.get().getResources().getString(paramInt);
  }

  public static String getFormattedString(int paramInt, Object... paramArrayOfObject)
  {
    // Formats in the default locale, unlike getDensityName.
    return String.format(AppContext.get().getResources().getString(paramInt), paramArrayOfObject);
  }

  public static int getScreenHeight()
  {
    return AppContext.get().getResources().getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidth()
  {
    return AppContext.get().getResources().getDisplayMetrics().widthPixels;
  }

  public static int parseColor(String paramString)
  {
    return parseColorOrDefault(paramString, -1);
  }

  /**
   * Null or unparsable input returns the default; parseColor passes -1, which is 0xFFFFFFFF as a
   * packed ARGB int.
   */
  public static int parseColorOrDefault(String paramString, int paramInt)
  {
    try
    {
      paramInt = Color.parseColor(paramString);
      return paramInt;
    }
    catch (Exception localException)
    {
    }
    return paramInt;
  }

  /**
   * No arguments gives 0. Values are summed as floats, with no rounding.
   */
  public static float sumDimens(int... paramArrayOfInt)
  {
    float f = 0.0F;
    int i = 0;
    int j = paramArrayOfInt.length;
    while (i < j)
    {
      f += AppContext.get().getResources().getDimension(paramArrayOfInt[i]);
      i++;
    }
    return f;
  }
}
