package com.renvivel.ycf.utility.model;

/** A simple timer which can be used to record and pause elapsed time of operations. */
public class ElapsedTimer {

    private long startMillis = 0;
    private long elapsedMillis = 0;
    private boolean running = false;

    /**
     * Counting starts at construction.
     */
    public ElapsedTimer() {
        start();
    }

    /**
     * might call {@link #pause()}
     */
    public long getElapsedMillis() {
        pause();
        return elapsedMillis;
    }

    /**
     * Pause the timer
     */
    public void pause() {
        if (running) {
            // Wall-clock time, so a change to the system clock can skew the total or make this
            // offset negative.
            long offset = System.currentTimeMillis() - startMillis;
            elapsedMillis += offset;
            running = false;
        }
    }

    /**
     * Reset the time and pause
     */
    @SuppressWarnings("unused")
    public void reset() {
        // startMillis is left as is; start() sets it again before it is used.
        running = false;
        elapsedMillis = 0;
    }

    @SuppressWarnings("unused")
    public void restart() {
        reset();
        start();
    }

    /**
     * Start ticking
     */
    public void start() {
        // Calling this while running does nothing, so time already counted is not lost.
        if (!running) {
            startMillis = System.currentTimeMillis();
            running = true;
        }
    }
}
