package com.pf.common.utility;

import android.os.Build;
import android.view.Window;

import com.pf.common.AppContext;

public class StatusBarUtils
{
  /**
   * Below API 21 nothing happens. paramInt is a color resource id, resolved through AppContext.
   */
  static void applyStatusBarColor(Window paramWindow, int paramInt)
  {
    if (Build.VERSION.SDK_INT >= 21)
    {
      paramWindow.addFlags(-2147483648);
      paramWindow.setStatusBarColor(AppContext.get().getResources().getColor(paramInt));
    }
  }

  static void clearFullscreenFlag(Window paramWindow)
  {
    paramWindow.clearFlags(1024);
  }

  public static boolean isFullscreen(Window paramWindow)
  {
    // Tests the same bit that clearFullscreenFlag clears: 0x400 is 1024.
    return (paramWindow.getAttributes().flags & 0x400) > 0;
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
