package com.torletro.uma;

import android.content.Context;

import com.torletro.uma.internal.ImageBuffer;

import java.util.Map;

/**
 * Tracker that forwards every call to the shared Countly instance.
 */
class CountlyRecorder implements Tracker
{
  CountlyRecorder(Context context, String sessionDataUrl, String defaultGdprConsentUrl, ImageBuffer sessionExtraData)
  {
    // Passes the application context, so the caller's possibly short-lived context is not handed
    // on.
    CountlyAccess.getCountly().init(context.getApplicationContext(), sessionDataUrl, defaultGdprConsentUrl, sessionExtraData);
  }

  @Override
  public void start()
  {
    CountlyAccess.getCountly().start();
  }

  @Override
  public void terminate()
  {
    CountlyAccess.getCountly().stop();
  }

  @Override
  public void recordView(String eventType)
  {
    CountlyAccess.getCountly().recordView(eventType);
  }

  @Override
  public void recordEvent(String eventType, Map<String, String> eventClasses, int eventCount, double aggregatedCount)
  {
    CountlyAccess.getCountly().recordEvent(eventType, eventClasses, eventCount, aggregatedCount);
  }

}
