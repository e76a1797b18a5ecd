package com.renvivel.ycf.indicator;

/**
 * A shown busy/loading indicator. Each indicator that a screen shows is closed once by its
 * caller; closing hides it.
 */
public interface LoadingIndicator {

    /** Hides the indicator. A second call does nothing. */
    void close();

    /**
     * Holds at most one indicator for a request that may be repeated: attaching a new indicator
     * closes the one held before, and close hides the held one, so the indicator of a request
     * never stays on screen after the request ends or is replaced.
     */
    class SessionState2 {
        private LoadingIndicator indicator;

        public synchronized void attach(LoadingIndicator indicator) {
            final LoadingIndicator previous = this.indicator;
            this.indicator = indicator;
            if (previous != null && previous != indicator) {
                previous.close();
            }
        }

        /** Whether an indicator is held (shown and not yet closed through this holder). */
        public synchronized boolean isAttached() {
            return indicator != null;
        }

        public void close() {
            final LoadingIndicator held;
            synchronized (this) {
                held = indicator;
                indicator = null;
            }
            if (held != null) {
                held.close();
            }
        }
    }
}
