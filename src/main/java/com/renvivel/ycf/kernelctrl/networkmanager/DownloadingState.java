/*
 * Immutable pairing of a download State (Waiting, Running or None) with an optional progress
 * fraction.
 */
package com.renvivel.ycf.kernelctrl.networkmanager;

public class DownloadingState {

    public static final ImmutableFraction ZERO = new ImmutableFraction(0L, 1L);
    private final State state;
    private final ImmutableFraction progress;

    DownloadingState(State state) {
        this(state, null);
    }

    /**
     * A null progress reads as ZERO, which is 0/1, so callers never get null.
     */
    public ImmutableFraction getProgress() {
        return progress == null ? ZERO : progress;
    }

    public State getState() {
        return state;
    }

    public DownloadingState(State state, ImmutableFraction progress) {
        this.state = state;
        this.progress = progress;
    }

    public enum State {Waiting, Running, None}

}
