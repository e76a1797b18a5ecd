/*
 * Tracker base that sends each call to whatever getDelegate returns at the moment of the call, so
 * a subclass can pick the target anew every time.
 */
package com.torletro.uma;

import java.util.Map;

abstract class ForwardingTracker implements Tracker {

    /**
     * Stores a tracker in delegate, but its getDelegate throws AbstractMethodError, so any Tracker
     * call on it throws unless a subclass overrides getDelegate.
     */
    static class UnboundForwarder extends ForwardingTracker {

        protected final Tracker delegate;

        UnboundForwarder( Tracker tracker )
        {
            delegate = tracker;
        }

        @Override
        protected Tracker getDelegate()
        {
            throw new AbstractMethodError();
        }
    }

    @Override
    public void onStart()
    {
        getDelegate().onStart();
    }

    @Override
    public void onStop()
    {
        getDelegate().onStop();
    }

    @Override
    public void setProperty( String key, String value )
    {
        getDelegate().setProperty( key, value );
    }

    @Override
    public void recordEvent( String key, Map<String, String> segmentation, int count, double sum )
    {
        getDelegate().recordEvent( key, segmentation, count, sum );
    }

    @Override
    public void endEvent( String event )
    {
        getDelegate().endEvent( event );
    }

    /**
     * Called on every forwarded call; a null result makes that call fail with
     * NullPointerException.
     */
    protected abstract Tracker getDelegate();
}
