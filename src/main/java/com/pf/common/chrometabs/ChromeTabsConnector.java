/*
 * Keeps one shared binding to the Chrome custom tabs service and hands callers a future for its
 * client. connect binds once and creates a SettableFuture that the static connection completes
 * when the service connects. Each caller gets its own view of that future, with a 3-second timeout
 * run on the main handler. A timeout unbinds and records the time, and connect then fails straight
 * away for 15 minutes. A service disconnect also unbinds and notifies every registered
 * ChromeTabsCallback, whose static set is expected to be used on the main thread, as the warnings
 * logged from other threads show.
 */
package com.pf.common.chrometabs;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.PfCommon;
import com.pf.common.concurrent.HandlerExecutor;
import com.pf.common.debug.NotAnError;
import com.pf.common.guava.FutureSuccessCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ChromeTabsConnector {

    /**
     * One connection object serves every bind and unbind, so unbindService receives the same
     * instance that bindCustomTabsService was given.
     */
    private static final CustomTabsServiceConnection connection;

    private static Context appContext;

    /**
     * Non-null exactly while a binding is held; unbind resets it so the next connect binds again.
     */
    private static ListenableFuture<CustomTabsClient> connectionFuture;

    private static long lastFailureNanos;

    static {
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(
                    ComponentName name,
                    CustomTabsClient client) {
                // If unbind has already cleared the future, the client is dropped.
                if (null != connectionFuture) {
                    ((SettableFuture<CustomTabsClient>) connectionFuture).set(client);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing connectionFuture makes the next connect rebind instead of returning a
                // disconnected client.
                unbind();
                ChromeTabsCallback.notifyDisconnected();
            }
        };

        // Starting at Long.MIN_VALUE makes nanoTime minus this wrap to a value outside 0 to 15
        // minutes, so the first connect is not held back.
        lastFailureNanos = Long.MIN_VALUE;
    }

    private static Context requireContext()
    {
        // appContext is taken on first use from PfCommon, which throws until PfCommon.init has run.
        if (appContext == null) {
            appContext = PfCommon.getContext();
        }

        return appContext;
    }

    public static ListenableFuture<CustomTabsClient> connect() {
        // For example, a timeout 10 minutes ago gives 10, which fails at once; from 15 minutes on,
        // connecting is allowed again, and a negative value skips the check.
        final long elapsedMinutes = TimeUnit.NANOSECONDS.toMinutes(System.nanoTime() - lastFailureNanos);
        if (0 <= elapsedMinutes && elapsedMinutes < 15) {
            // A binding timed out recently; don't retry yet.
            return Futures.immediateFailedFuture(new TimeoutException("Previous binding timeout within 15 minutes. Assume Chrome is never used."));
        }

        // Only the first caller binds; later callers share the pending future until unbind clears
        // it.
        if (null == connectionFuture) {
            if (!CustomTabsClient.bindCustomTabsService(
                    requireContext(),
                    "com.android.chrome",
                    connection
            )) {
                // connectionFuture stays null here, so the next connect tries binding again.
                return Futures.immediateFailedFuture(new RuntimeException("CustomTabsClient.bindCustomTabsService() failed."));
            }
            connectionFuture = SettableFuture.create();
        }

        // nonCancellationPropagating keeps this caller's timeout or cancel from cancelling the
        // shared future that other callers wait on.
        ListenableFuture<CustomTabsClient> future = Futures.withTimeout(
                Futures.nonCancellationPropagating(connectionFuture),
                3L,
                TimeUnit.SECONDS,
                HandlerExecutor.getMain()
        );

        // Only a TimeoutException unbinds and starts the 15-minute back-off; every other failure
        // is swallowed.
        FutureUtils.addCallback(future, new FutureSuccessCallback<CustomTabsClient>() {
            @Override
            public void onFailure(Throwable t) {
                try {
                    // Rethrowing lets the catch clauses choose the handling by exception type.
                    throw t;
                } catch (TimeoutException e) {
                    unbind();
                    lastFailureNanos = System.nanoTime();
                } catch (Throwable ignored) {
                }

            }
        });
        return future;
    }

    /**
     * Only logs a warning with a NotAnError stack trace; behaviour off the main thread is
     * otherwise unchanged.
     */
    private static void logIfOffMainThread(String function) {
        Thread thread = Thread.currentThread();
        if (thread != Looper.getMainLooper().getThread()) {
            Log.w("PfChromeTabs",
                    function + " thread=" + thread.getName() + "@" + Integer.toHexString(System.identityHashCode(thread)),
                    new NotAnError()
            );
        }
    }

    /**
     * A second call only logs, because unbindService runs only while a future is held.
     */
    private static void unbind() {
        if (null == connectionFuture) {
            // Unexpected unbind; log it with a stack trace.
            final boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
            Log.w("PfChromeTabs", "unbind twice? isMainThread=" + isMainThread, new NotAnError());
        } else {
            logIfOffMainThread("unbind");
        }

        if (null != connectionFuture) {
            requireContext().unbindService(connection);
            // The dropped future is never completed, so callers still waiting see their 3-second
            // timeout. That timeout calls unbind again, which logs the warning and starts the
            // back-off.
            connectionFuture = null;
        }
    }

    /**
     * Base for callbacks that need a disconnect notice: instances join a static set through
     * addToShowList, and each receives onDisconnected when the service disconnects.
     */
    static public class ChromeTabsCallback extends CustomTabsCallback {

        /**
         * CopyOnWriteArraySet lets handlers add or remove entries while the loop runs over a
         * snapshot, though anything added during the loop is removed by the clear that follows.
         */
        private static final Collection<ChromeTabsCallback> showList = new CopyOnWriteArraySet<>();

        static void notifyDisconnected() {
            notifyShowListDisconnected();
        }

        protected static void addToShowList(ChromeTabsCallback instance) {
            logIfOffMainThread("addToShowList");
            showList.add(instance);
        }

        private static void notifyShowListDisconnected() {
            logIfOffMainThread("onServiceDisconnected");
            for (ChromeTabsCallback i : showList) {
                i.onDisconnected();
            }
            showList.clear();
        }

        protected static void removeFromShowList(ChromeTabsCallback instance) {
            logIfOffMainThread("removeFromShowList");
            showList.remove(instance);
        }

        /**
         * Empty by default; subclasses override it to react to the disconnect.
         */
        protected void onDisconnected() {
        }

    }
}
