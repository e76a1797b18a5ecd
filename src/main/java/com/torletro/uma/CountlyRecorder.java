/*
 * Adapts the Tracker interface onto the shared Countly object returned by
 * CountlyAccess.getCountly(), passing arguments through unchanged. The constructor initializes
 * that object with the application context, session data URL, default GDPR consent URL and network
 * info provider, so it must run before the other calls. The onStart and onStop lifecycle callbacks
 * simply route through start and terminate.
 */
package com.torletro.uma;

import android.content.Context;

import com.torletro.uma.internal.NetworkInfoProvider;

import java.util.Map;

class CountlyRecorder implements Tracker
{
  CountlyRecorder(Context context, String sessionDataUrl, String defaultGdprConsentUrl, NetworkInfoProvider sessionExtraData)
  {
    // The application context is passed instead of the caller's, so the shared Countly object
    // never holds onto a shorter-lived context such as an Activity.
    CountlyAccess.getCountly().init(context.getApplicationContext(), sessionDataUrl, defaultGdprConsentUrl, sessionExtraData);
  }

  @Override
  public void start()
  {
    CountlyAccess.getCountly().onStart();
  }

  @Override
  public void terminate()
  {
    CountlyAccess.getCountly().onStop();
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

  @Override
  public void onStart()
  {
    start();
  }

  @Override
  public void onStop()
  {
    terminate();
  }

  @Override
  public void setProperty(String key, String value)
  {
    CountlyAccess.getCountly().setProperty(key, value);
  }

  @Override
  public void endEvent(String event)
  {
    CountlyAccess.getCountly().endEvent(event);
  }

}
