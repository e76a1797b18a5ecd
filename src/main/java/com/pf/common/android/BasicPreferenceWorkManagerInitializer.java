/*
 * Sets up WorkManager from a ContentProvider, which Android creates at app start before
 * Application.onCreate. The provider serves no data: every query, insert, update and delete is a
 * no-op returning null or 0. Only onCreate does work. It initializes WorkManager with a default
 * Configuration. On API 21 exactly, it first swaps the context for the preference-wrapping one.
 */
package com.pf.common.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.pf.common.objects.ObjectHelper;

/**
 * Initializes WorkManager with a default configuration; on API 21 the context is wrapped
 * so that its shared preferences are served by {@link SharedPrefsContextWrapper}.
 */
public class BasicPreferenceWorkManagerInitializer extends ContentProvider {
  @Override
  public boolean onCreate() {
    Context context = getContext();
    // The provider cannot initialize anything without a context, so a missing one fails here.
    ObjectHelper.checkNotNull(context);
    // The check is equality, so only Lollipop (API 21) gets the wrapper. API 22 and later use the
    // plain context.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      context = new SharedPrefsContextWrapper(context.getApplicationContext());
    }
    WorkManager.initialize(context, new Configuration.Builder().build());
    // Returning true reports that the provider loaded successfully.
    return true;
  }

  @Override
  public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Override
  public Uri insert(@NonNull Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
