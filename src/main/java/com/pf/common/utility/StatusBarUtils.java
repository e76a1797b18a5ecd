/*
 * Sets a window's status bar color from a color resource. Fullscreen windows are handed to
 * NotchUtils, and other windows are colored directly on API 21 and up.
 */
package com.pf.common.utility;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.pf.common.AppContext;

public class StatusBarUtils
{
  /**
   * Below API 21 nothing happens. colorResId is a color resource id, resolved through AppContext.
   */
  static void applyStatusBarColor(Window window, int colorResId)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      // Without this flag the window does not draw the system bar background, and
      // setStatusBarColor has no visible effect.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(AppContext.get().getResources().getColor(colorResId));
    }
  }

  static void clearFullscreenFlag(Window window)
  {
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  public static boolean isFullscreen(Window window)
  {
    // Tests the same bit that clearFullscreenFlag clears.
    return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
  }

  public static void setStatusBarColor(Window window, int colorResId)
  {
    // Fullscreen windows go to NotchUtils with the same resource id and skip the direct coloring
    // path.
    if (isFullscreen(window))
    {
      NotchUtils.applyNotchMode(window, colorResId);
      return;
    }
    applyStatusBarColor(window, colorResId);
  }
}
