/*
 * Static helpers that read resources, display metrics and colors through the application context
 * from AppContext, picking the newer framework call when the running API level has it. Several
 * helpers truncate float dimensions to int pixels. The drawable and color helpers can fall back to
 * a default instead of failing.
 */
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
  public static int dimenPx(int resId)
  {
    // The cast truncates toward zero, so 10.7 px becomes 10.
    return (int)AppContext.get().getResources().getDimension(resId);
  }

  public static int dpToPx(int dp)
  {
    // Example: 3 dp at density 2.75 is 8.25, which truncates to 8.
    return (int)(dp * getDensity());
  }

  @TargetApi(Build.VERSION_CODES.M)
  public static int getColorCompat(int resId)
  {
    // API 23 added the overload that takes a theme; passing null supplies no theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return AppContext.get().getResources().getColor(resId, null);
    return AppContext.get().getResources().getColor(resId);
  }

  public static float getDimension(int resId)
  {
    return AppContext.get().getResources().getDimension(resId);
  }

  public static float getDensity()
  {
    return AppContext.get().getResources().getDisplayMetrics().density;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static Drawable getDrawableStrict(int resId)
  {
    return getDrawableOrFallback(resId, false);
  }

  // With transparentOnError set, a failed lookup yields a transparent drawable instead of rethrowing.
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static Drawable getDrawableOrFallback(int resId, boolean transparentOnError)
  {
    try
    {
      Resources resources = AppContext.get().getResources();
      // Lollipop added the overload that takes a theme, and the app theme is passed so that themed
      // attributes resolve.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        return resources.getDrawable(resId, AppContext.get().getTheme());
      return resources.getDrawable(resId);
    }
    catch (Throwable e)
    {
      Log.e("ResUtils", "getDrawable error!", e);
      // Rethrowing the caught Throwable compiles because the try body throws only unchecked
      // exceptions.
      if (!transparentOnError)
        throw e;
      return new ColorDrawable(Color.TRANSPARENT);
    }
  }

  public static String getPluralString(int resId, int quantity, Object... formatArgs)
  {
    return AppContext.get().getResources().getQuantityString(resId, quantity, formatArgs);
  }

  public static String getDensityName(Activity activity){
    if(activity == null)
      return "";
    int dpi = activity.getResources().getDisplayMetrics().densityDpi;
    // Maps the standard density buckets to their names. Any other value, such as 420, gives
    // "Unknown(420)", and Locale.US keeps those digits in ASCII whatever the device locale.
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

  public static String getString(int resId)
  {
    return AppContext.get().getResources().getString(resId);
  }

  public static String getFormattedString(int resId, Object... formatArgs)
  {
    // String.format uses the default locale, so numbers in formatArgs are formatted for the device
    // locale.
    return String.format(AppContext.get().getResources().getString(resId), formatArgs);
  }

  public static int getScreenHeight()
  {
    return AppContext.get().getResources().getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidth()
  {
    return AppContext.get().getResources().getDisplayMetrics().widthPixels;
  }

  public static int parseColor(String colorString)
  {
    return parseColorOrDefault(colorString, Color.WHITE);
  }

  /**
   * Null or unparsable input returns the default; parseColor passes Color.WHITE, which is 0xFFFFFFFF as a
   * packed ARGB int.
   */
  public static int parseColorOrDefault(String colorString, int color)
  {
    try
    {
      // Any Exception thrown while parsing is swallowed, and the default passed in is returned
      // instead.
      color = Color.parseColor(colorString);
      return color;
    }
    catch (Exception ignored)
    {
    }
    return color;
  }

  public static float sumDimens(int... resIds)
  {
    float f = 0.0F;
    int i = 0;
    int j = resIds.length;
    // Adds the float dimensions before any truncation; an empty argument list returns 0.
    while (i < j)
    {
      f += AppContext.get().getResources().getDimension(resIds[i]);
      i++;
    }
    return f;
  }
}
