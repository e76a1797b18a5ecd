/*
 * Binds once to Chrome's Custom Tabs service and hands callers a future for the connected client.
 * All callers share one pending connection future, and each call adds its own 3-second timeout. A
 * timeout unbinds the service and starts a 15-minute cooldown during which connect fails at once.
 * When the service disconnects, the binding is dropped and every tracked tab is notified and
 * forgotten. init must be called before connect.
 */
package com.pf.common.chrometabs;

import android.content.ComponentName;
import android.content.Context;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.HandlerExecutor;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureCallbacks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ChromeTabs {
  private static Context appContext;

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  public static class TrackedTab extends androidx.browser.customtabs.CustomTabsCallback {
    /**
     * Keyed by identity, so equals overrides in subclasses cannot merge two tabs.
     */
    private static final Set<TrackedTab> instances =
        Collections.newSetFromMap(new IdentityHashMap<TrackedTab, Boolean>());

    {
      // Every constructed tab registers itself here; the set is emptied only in disconnectAll.
      instances.add(this);
    }

    /** Notifies and forgets all tabs, does not unbind Chrome. */
    private static void disconnectAll() {
      for (TrackedTab trackedTab : instances) {
        trackedTab.onDisconnected();
      }
      instances.clear();
    }

    protected void onDisconnected() {}
  }

  private static Context requireContext() {
    if (appContext == null) {
      throw new IllegalStateException("PfChromeTabs.init() must be called first.");
    }
    return appContext;
  }

  /**
   * Null means not bound; it is set together with a successful bind and cleared by unbindChrome.
   */
  private static ListenableFuture<CustomTabsClient> connectionFuture;
  private static final CustomTabsServiceConnection serviceConnection = new CustomTabsServiceConnection() {
    // connect only ever assigns a SettableFuture, which is what makes this cast hold.
    @Override public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
      ((SettableFuture<CustomTabsClient>) connectionFuture).set(client);
    }

    @Override public void onServiceDisconnected(ComponentName name) {
      unbindChrome();
      TrackedTab.disconnectAll();
    }
  };

  private static void unbindChrome() {
    if (connectionFuture == null) {
      return;
    }
    requireContext().unbindService(serviceConnection);
    connectionFuture = null;
  }

  /**
   * Long.MIN_VALUE makes the subtraction in connect overflow, so the first call sees a negative or
   * very large elapsed time and skips the cooldown.
   */
  private static long lastFailureTime = Long.MIN_VALUE;

  public static ListenableFuture<CustomTabsClient> connect() {
    final long nanosSinceLastTimeout = System.nanoTime() - lastFailureTime;
    final long minutesSinceLastTimeout = TimeUnit.NANOSECONDS.toMinutes(nanosSinceLastTimeout);
    // Five minutes after a timeout gives 5, so the call fails at once; the >= 0 check also lets
    // the overflowed first-call value through.
    if (minutesSinceLastTimeout >= 0 && minutesSinceLastTimeout < 15) {
      return Futures.immediateFailedFuture(new TimeoutException(
              "Previous binding timeout within 15 minutes. Assume Chrome is never used."));
    }

    final String chromePackage = "com.android.chrome";

    if (connectionFuture == null) {
      // When the bind fails, nothing is stored, so the next call tries to bind again.
      final boolean result = CustomTabsClient.bindCustomTabsService(requireContext(), chromePackage, serviceConnection);
      if (!result) {
        return Futures.immediateFailedFuture(new RuntimeException("CustomTabsClient.bindCustomTabsService() failed."));
      }
      connectionFuture = SettableFuture.create();
    }

    // nonCancellationPropagating keeps one caller's timeout from cancelling the shared future that
    // other callers are still waiting on.
    final ListenableFuture<CustomTabsClient> timeout = Futures.withTimeout(Futures.nonCancellationPropagating(connectionFuture),3, TimeUnit.SECONDS,
        HandlerExecutor.getMain());

    return FutureCallbacks.addCallback(timeout, new AbstractFutureCallback<CustomTabsClient>() {
      @Override public void onSuccess(CustomTabsClient result) {
      }

      @Override
      public void onFailure(Throwable t) {
        try {
          // Rethrowing sorts the failure by type; only a timeout unbinds and starts the cooldown,
          // and any other failure leaves the binding in place.
          throw t;
        } catch (TimeoutException e) {
          unbindChrome();
          lastFailureTime = System.nanoTime();
        } catch (Throwable ignored) {}
      }
    });
  }
}
