/*
 * Copies single entries out of the installed APK to files on disk. Each copy opens the APK as a
 * ZipFile, hands the entry to ZipEntryExtractor.extractVerified, and closes the zip afterwards
 * whatever the outcome.
 */
package com.pf.common.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pf.common.zip.ZipEntryExtractor;

import java.io.File;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

public final class ApkAssetUtils {
  public static void copyAssetToFile(@NonNull Context c, @NonNull String relativePath, @NonNull File target) {
    // Assets are stored under the "assets/" folder inside the APK, so "fonts/a.ttf" becomes the
    // entry "assets/fonts/a.ttf".
    copyEntryFromApk(c, "assets" + '/' + relativePath, target);
  }

  public static void copyEntryFromApk(@NonNull Context c, @NonNull String relativePath, @NonNull File target) {
    ZipFile apkZip = openApkZip(c);
    try {
      ZipEntryExtractor.extractVerified(apkZip, relativePath, target);
    } finally {
      try {
        // Errors from close are swallowed so they cannot hide an exception thrown by the
        // extraction.
        apkZip.close();
      } catch (Throwable ignore) {}
    }
  }

  /**
   * SneakyThrows lets the IOException from opening the zip propagate without being declared.
   */
  @SneakyThrows
  public static ZipFile openApkZip(Context c) {
    return new ZipFile(getApkFile(c));
  }

  public static File getApkFile(@NonNull Context c) {
    return new File(c.getApplicationInfo().sourceDir);
  }
}
