/*
 * Reads device facts: Android ID, total RAM, screen size and manufacturer/model matches. Memory
 * and screen values are read once into static fields and reused. Each lazy value uses a sentinel:
 * null for memory, 0 for the screen dimensions. The HTC check is computed once through a holder
 * class.
 */
package com.pf.common.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.pf.common.AppContext;
import com.pf.common.guava.strings.StringPredicates;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceUtils {
  public static String getAndroidId(Context ctx) {
    return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Stays null until a parse succeeds. A failed read leaves it null, so the next call reads
   * /proc/meminfo again.
   */
  private static Integer cachedMemTotalKb;
  /** Reads MemTotal from /proc/meminfo once and caches it. */
  public static Integer getTotalMemoryKb() {
    if (null != cachedMemTotalKb) return cachedMemTotalKb;
    try {
      try (RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r")) {
        // Only the first line is read; the pattern expects it to be the MemTotal line.
        String pathString = reader.readLine();
        // For example, "MemTotal:        3809036 kB" captures 3809036. Any other first line leaves
        // the cache untouched.
        Pattern p = Pattern.compile("^MemTotal:\\s+(\\d+)\\s+kB$");
        Matcher m = p.matcher(pathString);
        if (null != m) {
          if (m.find() && m.groupCount() >= 1) {
            cachedMemTotalKb = Integer.parseInt(m.group(1));
          }
        }
      }
    } catch (IOException e) {
      Log.e("DeviceUtils", "" ,e);
    }
    return cachedMemTotalKb;
  }

  /**
   * Zero means not measured yet. Once set, both values are kept, so they reflect the orientation
   * at the first call.
   */
  private static int screenHeight = 0;
  private static int screenWidth = 0;

  @Nullable
  public static String getScreenResolution() {
    if (screenWidth == 0 || screenHeight == 0) {
      initScreenSize();
    }

    if (screenWidth > 0 && screenHeight > 0) {
      // Height comes first, for example 1920x1080 on a portrait phone. Returns null when the
      // display reported a zero size.
      return screenHeight + "x" + screenWidth;
    }

    return null;
  }

  public static int getScreenWidth() {
    if (screenWidth == 0) {
      initScreenSize();
    }
    return screenWidth;
  }

  public static int getScreenHeight() {
    if (screenHeight == 0) {
      initScreenSize();
    }
    return screenHeight;
  }

  private static void initScreenSize() {
    DisplayMetrics dMetrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(dMetrics);

    screenWidth = dMetrics.widthPixels;
    screenHeight = dMetrics.heightPixels;
  }

  /** Lazily determines whether the current device is one of the listed HTC models */
  private static final class HtcModelHolder {
    /**
     * Class-initialization semantics compute this once, on the first isHtcDevice call, without
     * explicit locking.
     */
    static final boolean isHtc = isManufacturerAndModel("HTC", ImmutableSet.of("HTC_M8x", "HTC6525LVW"));
  }

  /** @return Whether or not the current device is one of the listed HTC models */
  public static boolean isHtcDevice() {
    return HtcModelHolder.isHtc;
  }

  /**
   * @return whether the device manufacturer matches and its model is among the given models
   */
  public static boolean isManufacturerAndModel(String manufacturer, Collection<String> modelPatterns) {
    // Manufacturer is compared ignoring case and must not be null. Each entry is compared to
    // Build.MODEL for case-insensitive equality, not as a pattern. An empty collection always
    // yields false.
    return Preconditions.checkNotNull(manufacturer).equalsIgnoreCase(Build.MANUFACTURER) &&
            !Collections2.filter(modelPatterns, StringPredicates.equalsIgnoreCase(Build.MODEL)).isEmpty();
  }
}
