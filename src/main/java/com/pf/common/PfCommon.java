/*
 * Keeps the application context and a main-looper Handler for the library, and routes Runnables
 * onto the UI thread. init must run before getContext, which otherwise throws, and init also hands
 * the list to InitLists.
 */
package com.pf.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class PfCommon {

    private static Context appContext;
    private static final Handler mainHandler;
    public static boolean mainThreadAvailable;

    static {
        Handler handler;
        try {
            handler = new Handler(Looper.getMainLooper());
        }
        catch (final RuntimeException e) {

            // tolerate a "not mocked" failure; the main handler is then unavailable
            if (e.getMessage().contains("not mocked")) {
                handler = null;
            }
            else {
                throw e;
            }
        }
        mainHandler = handler;
        // With no handler, isOnMainThread treats every thread as the main one, so runOnUiThread
        // runs each Runnable inline.
        mainThreadAvailable = mainHandler != null;
    }

    public static void init(final Context context, final List<String> list) {
        // The application context is stored instead of the given one, so an Activity passed in is
        // not kept by this class.
        appContext = context.getApplicationContext();
        InitLists.setLists(list);
    }


    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("PfCommon.init() must be called first.");
        }
        return appContext;
    }

    /**
     * Same as {@link android.app.Activity#runOnUiThread(Runnable)}
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (isOnMainThread()) {
            // run immediately when already on main thread
            runnable.run();
        }
        else {
            PfCommon.postToMainThread(runnable);
        }
    }

    public static boolean isOnMainThread() {
        // True when no handler exists; otherwise compares the calling thread with the main
        // Looper's thread.
        return !mainThreadAvailable || Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Same as {@link android.os.Handler#post(Runnable)}
     */
    public static boolean postToMainThread(final Runnable runnable) {
        return mainHandler.post(runnable);
    }
}
