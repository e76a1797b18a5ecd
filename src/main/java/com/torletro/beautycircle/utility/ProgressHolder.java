/*
 * Abstract base that carries a list position, an item count and a listener for progress, result
 * tags and error codes; only same-package code can call its constructor.
 */
package com.torletro.beautycircle.utility;

public abstract class ProgressHolder {
    public interface Listener {
        void onProgress(int progress);

        void onResult(String tag);

        void onError(int error);
    }

    public Listener listener;
    public int position;
    public int count;

    private boolean enabled = false;

    /**
     * Stores position and count as given, with no range checks.
     */
    ProgressHolder(int position, int count) {
        this.position = position;
        this.count = count;
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }
}
