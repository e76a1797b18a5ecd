/*
 * Throttles click listeners that share one ClickThrottler. When a click is let through, every
 * other view this throttler has seen is disabled, and a delayed message on the main looper
 * re-enables them once the timeout passes. The state is the throttling flag plus two view sets:
 * all views seen, and the views this class disabled. The first click of a burst sets the timeout
 * for that burst.
 */
package com.pf.common.utility;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import common.extension.collection.map.BackingMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ClickThrottler
{
  private int count;
  private final Set<View> disabledViews = Collections.newSetFromMap(new BackingMap<>());
  @SuppressLint({"HandlerLeak"})
  private final Handler handler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      default:
        return;
      case 1:
      }
      // Message 1 is the only one handled. It ends the throttle window by re-enabling the views.
      ClickThrottler.this.enableAll();
    }
  };
  private boolean throttling;
  private long timeoutMs = 400L;
  private final Set<View> views = Collections.newSetFromMap(new BackingMap<>());

  private void armTimeout(View view)
  {
    beginThrottle(view);
    // Restarts the window: beginThrottle has already removed any pending release, so with count at
    // zero a new release is posted timeoutMs from now.
    if (this.count == 0)
      this.handler.sendEmptyMessageDelayed(1, this.timeoutMs);
  }

  private void beginThrottle(View view)
  {
    // Only the click that opens a window disables the other views. Later clicks only cancel and
    // re-post the release.
    if (!this.throttling)
      disableOthers(view);
    this.throttling = true;
    this.handler.removeMessages(1);
  }

  // Returns whether a click was already being throttled.
  private boolean acquire(long timeoutMs, View view)
  {
    this.views.add(view);
    boolean wasThrottling = this.throttling;
    // The listener that opens a window sets its length. Example: during a 400 ms window, a click
    // on a 1000 ms listener is swallowed and re-arms the timer with 400 ms.
    if (!wasThrottling)
      this.timeoutMs = timeoutMs;
    armTimeout(view);
    return wasThrottling;
  }

  private void disable(View view)
  {
    // Only views this class disabled are recorded, so views that were already disabled elsewhere
    // stay disabled after enableAll.
    if ((view != null) && (view.isEnabled()))
    {
      view.setEnabled(false);
      this.disabledViews.add(view);
    }
  }

  private void disableOthers(View view)
  {
    Iterator iterator = this.views.iterator();
    while (iterator.hasNext())
    {
      View other = (View)iterator.next();
      if (other != view)
        disable(other);
    }
  }

  private void enableAll()
  {
    Iterator iterator = this.disabledViews.iterator();
    while (iterator.hasNext())
      ((View)iterator.next()).setEnabled(true);
    this.disabledViews.clear();
    this.throttling = false;
  }

  public View.OnClickListener throttle(long duration, TimeUnit unit, View.OnClickListener listener)
  {
    return new ThrottledClickListener(listener, unit.toMillis(duration));
  }

  public View.OnClickListener throttleDefault(View.OnClickListener listener)
  {
    return throttle(400L, TimeUnit.MILLISECONDS, listener);
  }

  private class ThrottledClickListener extends ClickThrottler.ThrottledListener<View.OnClickListener>
    implements View.OnClickListener
  {
    ThrottledClickListener(View.OnClickListener listener, long timeoutMs)
    {
      super(listener, timeoutMs);
    }

    public void onClick(View view)
    {
      // A click during an open window is dropped, but acquire has already re-armed the timer, so
      // rapid clicks keep extending the window.
      if (super.tryAcquire(view))
        return;
      this.listener.onClick(view);
      // Arms the timer again after the listener returns, so the timeout counts from the end of the
      // listener's work.
      ClickThrottler.this.armTimeout(view);
    }
  }

  private class ThrottledListener<T>
  {
    final T listener;
    final long timeoutMs;

    ThrottledListener(T listener, long timeoutMs)
    {
      this.listener = listener;
      this.timeoutMs = timeoutMs;
    }

    boolean tryAcquire(View view)
    {
      return ClickThrottler.this.acquire(this.timeoutMs, view);
    }

    public String toString()
    {
      return "ThrottledListener [mListener=" + this.listener + ", mTimeoutMs=" + this.timeoutMs + "]";
    }
  }
}
