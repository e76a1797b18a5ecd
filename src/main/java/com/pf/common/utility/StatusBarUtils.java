package com.pf.common.utility;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.pf.common.AppContext;

public class StatusBarUtils
{
  /**
   * Below API 21 nothing happens. paramInt is a color resource id, resolved through AppContext.
   */
  static void applyStatusBarColor(Window paramWindow, int paramInt)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      paramWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      paramWindow.setStatusBarColor(AppContext.get().getResources().getColor(paramInt));
    }
  }

  static void clearFullscreenFlag(Window paramWindow)
  {
    paramWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  public static boolean isFullscreen(Window paramWindow)
  {
    // Tests the same bit that clearFullscreenFlag clears.
    return (paramWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
  }

  public static void setStatusBarColor(Window paramWindow, int paramInt)
  {
    // In fullscreen the resource id goes to NotchUtils.applyNotchMode instead.
    if (isFullscreen(paramWindow))
    {
      NotchUtils.applyNotchMode(paramWindow, paramInt);
      return;
    }
    applyStatusBarColor(paramWindow, paramInt);
  }
}
