/*
 * Wraps the application context so any shared-preferences request made through it returns a
 * KernelController built from that context with the same name and mode.
 */
package com.pf.common.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.pf.common.utility.KernelController;

/**
 * Context wrapper whose shared preferences are backed by {@link KernelController}.
 */

public class PreferenceContextWrapper extends ContextWrapper {
    @NonNull
    private final Context appContext;

    public PreferenceContextWrapper(Context base) {
        super(base.getApplicationContext());
        appContext = base.getApplicationContext();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return new KernelController(appContext, name, mode);
    }

    @Override
    public Context getApplicationContext() {
        // Returning itself keeps callers that ask this wrapper for its application context on the
        // KernelController-backed preferences.
        return this;
    }
}
