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

/**
 * After a click, every other registered view is disabled until the timeout message arrives; then
 * enableAll turns them back on.
 */
public class ClickThrottler
{
  private int count;
  /**
   * Holds only views this class turned off, so enableAll never enables a view that was already
   * disabled elsewhere.
   */
  private final Set<View> disabledViews = Collections.newSetFromMap(new BackingMap<>());
  /**
   * Bound to the main looper because enableAll changes view state, which must happen on the UI
   * thread.
   */
  @SuppressLint({"HandlerLeak"})
  private final Handler handler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message paramAnonymousMessage)
    {
      switch (paramAnonymousMessage.what)
      {
      default:
        return;
      case 1:
      }
      ClickThrottler.this.enableAll();
    }
  };
  private boolean throttling;
  private long timeoutMs = 400L;
  private final Set<View> views = Collections.newSetFromMap(new BackingMap<>());

  private void armTimeout(View paramView)
  {
    beginThrottle(paramView);
    if (this.count == 0)
      this.handler.sendEmptyMessageDelayed(1, this.timeoutMs);
  }

  /**
   * Other views are disabled only on the first click of a burst; the clicked view itself stays
   * enabled. Removing pending messages restarts the timeout instead of stacking several.
   */
  private void beginThrottle(View paramView)
  {
    if (!this.throttling)
      disableOthers(paramView);
    this.throttling = true;
    this.handler.removeMessages(1);
  }

  // Returns whether a click was already being throttled.
  private boolean acquire(long paramLong, View paramView)
  {
    this.views.add(paramView);
    boolean bool = this.throttling;
    // The timeout comes from the listener that starts a burst; clicks inside the burst reuse it.
    if (!bool)
      this.timeoutMs = paramLong;
    armTimeout(paramView);
    return bool;
  }

  private void disable(View paramView)
  {
    if ((paramView != null) && (paramView.isEnabled()))
    {
      paramView.setEnabled(false);
      this.disabledViews.add(paramView);
    }
  }

  private void disableOthers(View paramView)
  {
    Iterator localIterator = this.views.iterator();
    while (localIterator.hasNext())
    {
      View localView = (View)localIterator.next();
      if (localView != paramView)
        disable(localView);
    }
  }

  private void enableAll()
  {
    Iterator localIterator = this.disabledViews.iterator();
    while (localIterator.hasNext())
      ((View)localIterator.next()).setEnabled(true);
    this.disabledViews.clear();
    this.throttling = false;
  }

  public View.OnClickListener throttle(long paramLong, TimeUnit paramTimeUnit, View.OnClickListener paramOnClickListener)
  {
    return new ThrottledClickListener(paramOnClickListener, paramTimeUnit.toMillis(paramLong));
  }

  public View.OnClickListener throttleDefault(View.OnClickListener paramOnClickListener)
  {
    // 400 ms, the same as the initial timeoutMs.
    return throttle(400L, TimeUnit.MILLISECONDS, paramOnClickListener);
  }

  private class ThrottledClickListener extends ClickThrottler.ThrottledListener<View.OnClickListener>
    implements View.OnClickListener
  {
    ThrottledClickListener(View.OnClickListener paramOnClickListener, long paramLong)
    {
      super(paramOnClickListener, paramLong);
    }

    /**
     * A click during a burst is dropped but still restarts the timer. After a delivered click the
     * timer is restarted again, so the window counts from when the listener returns.
     */
    public void onClick(View paramView)
    {
      if (super.tryAcquire(paramView))
        return;
      this.listener.onClick(paramView);
      ClickThrottler.this.armTimeout(paramView);
    }
  }

  private class ThrottledListener<T>
  {
    final T listener;
    final long timeoutMs;

    ThrottledListener(T paramListener, long paramLong)
    {
      this.listener = paramListener;
      this.timeoutMs = paramLong;
    }

    boolean tryAcquire(View paramView)
    {
      return ClickThrottler.this.acquire(this.timeoutMs, paramView);
    }

    public String toString()
    {
      return "ThrottledListener [mListener=" + this.listener + ", mTimeoutMs=" + this.timeoutMs + "]";
    }
  }
}
