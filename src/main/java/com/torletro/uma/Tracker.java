/*
 * Contract for analytics trackers: start and stop, properties, counted events with segmentation
 * and a sum, and ending a named event. Default methods map start, terminate and recordView onto
 * these. NO_OP ignores every call. TERMINATION_GUARD drops calls silently until UMA.terminated is
 * set, then throws.
 */
package com.torletro.uma;

import java.util.Map;

interface Tracker {
    void onStart();
    void onStop();
    void setProperty( String key, String value );
    void recordEvent( String key, Map<String,String> segmentation, int count, double sum );
    void endEvent( String event );

    /** Same as onStart(). */
    default void start()
    {
        onStart();
    }

    /** Same as onStop(). */
    default void terminate()
    {
        onStop();
    }

    /** A screen view, recorded as Countly's view event "[CLY]_view" with the view name. */
    default void recordView( String view )
    {
        recordEvent( "[CLY]_view", java.util.Collections.singletonMap( "name", view ), 1, 0 );
    }

    Tracker NO_OP = new NoOpTracker();

    Tracker TERMINATION_GUARD = new ForwardingTracker()
    {
        @Override
        protected Tracker getDelegate()
        {
            // Checked on every call, so setting UMA.terminated takes effect on this shared tracker
            // at once.
            if (UMA.terminated)
                throw new IllegalStateException( "Already terminated! onTerminate() was called.");
            else
                return NO_OP;
        }
    };

    /**
     * Every method has an empty body; NO_OP is an instance of this class.
     */
    class NoOpTracker implements Tracker
    {
        @Override
        public void onStart()
        {
        }

        @Override
        public void onStop()
        {
        }

        @Override
        public void setProperty( String key, String value )
        {
        }

        @Override
        public void recordEvent( String key, Map<String, String> segmentation, int count, double sum )
        {
        }

        @Override
        public void endEvent( String event )
        {
        }
    }
}
