package com.renvivel.ycf.activity;

/**
 * Posted from onResume once the layout has run: shows the waiting circle and starts the benchmark
 * on its own thread, so the blocking run does not hold the UI thread.
 */
final class StartVideoBenchmarkRunnable implements Runnable {
    private final VideoBenchmarkActivity activity;

    StartVideoBenchmarkRunnable(VideoBenchmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.waitingCircle != null) {
            activity.waitingCircle.setVisibility(android.view.View.VISIBLE);
        }
        new Thread(activity.new BenchmarkRunnable(), "VideoBenchmark").start();
    }
}
