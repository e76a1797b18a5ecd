/*
 * Tracker that passes every call on to the shared Countly object from CountlyAccess, initialising
 * it each time a tracker is constructed. Each method fetches the object again instead of keeping
 * it in a field.
 */
package com.torletro.uma;

import android.content.Context;

import com.torletro.uma.countly.Countly;
import com.torletro.uma.internal.NetworkInfoProvider;

import java.util.Map;

class CountlyTracker implements Tracker {

    CountlyTracker( Context context, NetworkInfoProvider networkInfoProvider )
    {
        Countly cly = CountlyAccess.getCountly();
        // Passes the application context, not the given one, so a short-lived context such as an
        // Activity is not handed on.
        cly.init( context.getApplicationContext(), networkInfoProvider );
    }

    @Override
    public void onStart()
    {
        CountlyAccess.getCountly().onStart();
    }

    @Override
    public void onStop()
    {
        CountlyAccess.getCountly().onStop();
    }

    @Override
    public void setProperty( String key, String value )
    {
        CountlyAccess.getCountly().setProperty( key, value );
    }

    @Override
    public void recordEvent( String key, Map<String, String> segmentation, int count, double sum )
    {
        CountlyAccess.getCountly().recordEvent( key, segmentation, count, sum );
    }

    @Override
    public void endEvent( String event )
    {
        CountlyAccess.getCountly().endEvent( event );
    }
}
