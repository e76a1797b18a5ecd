/*
 * Copies files out of the app's own APK by opening it as a zip and extracting one named entry
 * through ZipExtractor.extractVerified.
 */
package com.pf.common.android;

import android.content.Context;

import com.pf.common.zip.ZipExtractor;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public final class ApkAssets {

  public static void copyAsset(Context context, String assetName, File dest) throws IOException {
    // Assets are stored under the assets/ folder inside the APK, so "fonts/a.ttf" becomes the
    // entry "assets/fonts/a.ttf".
    copyEntry(context, "assets/" + assetName, dest);
  }

  /**
   * @param entryName full path of the zip entry inside the APK
   */
  public static void copyEntry(Context context, String entryName, File dest) throws IOException {
    final ZipFile zipFile = openApk(context);
    try {
      ZipExtractor.extractVerified(zipFile, entryName, dest);
    } finally {
      // A close failure is swallowed so it cannot replace an exception thrown by the extraction.
      try {zipFile.close();} catch (Throwable ignored) {}
    }
  }

  public static ZipFile openApk(Context context) throws IOException {
    return new ZipFile(getApkFile(context));
  }

  public static File getApkFile(Context context) {
    return new File(context.getApplicationInfo().sourceDir);
  }
}
