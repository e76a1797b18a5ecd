/*
 * Forwards start, terminate, recordView and recordEvent to whatever Tracker the subclass returns
 * from delegate(), and reports that same tracker through getDelegate(). WrappingTracker is the
 * minimal subclass, fixing the delegate at construction.
 */
package com.torletro.uma;

import java.util.Map;

abstract class DelegatingTracker extends ForwardingTracker
{

  @Override
  protected Tracker getDelegate() {
    return delegate();
  }

  @Override
  public void start() {
    delegate().start();
  }

  @Override
  public void terminate() {
    delegate().terminate();
  }

  @Override
  public void recordView(String eventType) {
    delegate().recordView(eventType);
  }

  @Override
  public void recordEvent(String eventType, Map<String, String> eventClasses, int eventCount, double aggregatedCount) {
    delegate().recordEvent(eventType, eventClasses, eventCount, aggregatedCount);
  }

  /**
   * Called again on every forwarded call, so a subclass may return a different tracker over time.
   */
  protected abstract Tracker delegate();

  static class WrappingTracker extends DelegatingTracker
  {
    WrappingTracker(Tracker tracker) {
      target = tracker;
    }

    @Override
    protected Tracker delegate() {
      return target;
    }

    protected final Tracker target;
  }
}
