/*
 * Lets another thread cancel a running bitmap decode: the decoder registers its
 * BitmapFactory.Options here, and cancel() asks those options to stop.
 */
package com.torletro.youcammakeup.jniproxy;

import android.graphics.BitmapFactory;

public final class DecodeCanceller {
    /**
     * The options are taken and cleared under the lock, then requestCancelDecode runs outside it;
     * a second cancel returns early.
     */
    public void cancel() {
        BitmapFactory.Options o;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            if (options == null) {
                return;
            }
            o = options;
            options = null;
        }
        o.requestCancelDecode();
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    // Package-accessible
    synchronized void setOptions(BitmapFactory.Options options) {
        // Once cancelled, options are no longer stored, so a decode registered afterwards gets no
        // cancel request.
        if (cancelled) {
            return;
        }
        this.options = options;
    }

    // -------------------   Private   -------------------

    private boolean cancelled;
    private BitmapFactory.Options options;
}
