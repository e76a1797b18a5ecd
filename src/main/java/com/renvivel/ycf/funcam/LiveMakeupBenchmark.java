/*
 * Measures GPU throughput and maps the result to a camera preview size, crop and video bit rate. A
 * renderer draws into a GLSurfaceView at 1280x720 for 2.5 seconds, and the frame count becomes a
 * score. startBenchmark runs this measurement on an AsyncTask that shows the surface view before
 * it runs and hides it after, and the score goes to the callback from the worker thread.
 * chooseCameraSelection is static and needs no instance: it walks the profile table from largest
 * to smallest, then tries an exact 640x480 match, then takes the supported size whose area is
 * closest to 640x480.
 */
package com.renvivel.ycf.funcam;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.view.View;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;

import java.util.List;

/**
 * Benchmarking and camera/encoder profile selection for Live Makeup.
 */
public final class LiveMakeupBenchmark {

    /**
     * Holds the profiles in enum declaration order, largest preview first. chooseFromProfiles
     * relies on this order to prefer the biggest size that passes the score test.
     */
    private static final List<EncodingProfile> profiles;
    /**
     * The last and smallest profile (640x480 at 1,200,000 bps), which both fallback strategies
     * use.
     */
    private static final EncodingProfile defaultProfile;

    static {
        final ImmutableList.Builder<EncodingProfile> builder = ImmutableList.builder();
        builder.add(EncodingProfile.values());
        profiles = builder.build();
        defaultProfile = profiles.get(profiles.size() - 1);
    }

    private final GLSurfaceView surfaceView;
    private final BenchmarkCallback listener;
    private final DelegatingPreferences renderer;
    /**
     * Volatile because the worker thread sets it while other threads read it through
     * isBenchmarkDone.
     */
    private volatile boolean benchmarkDone;

    public LiveMakeupBenchmark(final GLSurfaceView surfaceView, final BenchmarkCallback listener) {
        this.surfaceView = surfaceView;
        this.listener = listener;
        // GLSurfaceView requires the client version to be set before setRenderer, so these two
        // calls cannot swap places.
        surfaceView.setEGLContextClientVersion(2);
        renderer = new DelegatingPreferences();
        surfaceView.setRenderer(renderer);
        renderer.setSurfaceView(surfaceView);
    }

    /**
     * Blocks the calling thread for the whole test, so it is only run from BenchmarkTask's
     * background method. Example: 150 frames gives 150 / 2.5 = 60 per second, and 60 times 0.35
     * gives a score of 21.
     */
    private float runBenchmark() {
        final int targetWidth = 1280;
        final int targetHeight = 720;
        final long testDurationMs = 2500L;
        final float scoreFactor = 0.35f;
        renderer.setRenderSize(targetWidth, targetHeight);
        renderer.start();
        try {
            Thread.sleep(testDurationMs);
        } catch (InterruptedException e) {
            Log.e("LiveMakeupBenchmark", "CheckGPUPerformance", e);
        }
        // Frames rendered during the test, turned into a per-second rate and scaled into a score
        final float fps = renderer.getFrameCount();
        return (fps / ((float) testDurationMs / 1000)) * scoreFactor;
    }

    /**
     * Returns the first non-null result of three strategies in turn. The result is null only for
     * an empty cameraSizes, because the last strategy picks some entry from any non-empty list.
     * Selections made by the two fallbacks keep the builder's default score of -1.
     */
    public static CameraSelection chooseCameraSelection(final List<Camera.Size> cameraSizes,
                                                        final float score,
                                                        final float minScore) {
        final CameraSelection profileSelection = chooseFromProfiles(cameraSizes, score, minScore);
        if (profileSelection != null) {
            return profileSelection;
        }
        final CameraSelection exact = findExactProfileMatch(cameraSizes);
        if (exact != null) {
            return exact;
        }
        return closestSizeFallback(cameraSizes);
    }

    /**
     * Checks only the first supported size equal to the profile's camera size; if that size falls
     * short of minScore, the loop stops and null is returned. Worked case with score 10: 1440x1080
     * gives 10 * 921,600 / 1,555,200 ≈ 5.93, which fails a minScore of 6. The next profile,
     * 1280x960, gives 10 * 921,600 / 1,228,800 = 7.5, which passes.
     */
    private static CameraSelection tryProfile(final List<Camera.Size> cameraSizes,
                                              final EncodingProfile profile,
                                              final float score,
                                              final float minScore) {
        for (final Camera.Size cameraSize : cameraSizes) {
            if (cameraSize.width == profile.cameraSize.width &&
                    cameraSize.height == profile.cameraSize.height) {
                // Scale the 1280x720 benchmark score to the profile's cropped area
                final float areaScore = score * (1280 * 720);
                final float normalized = areaScore / (profile.croppedSize.width * profile.croppedSize.height);
                if (normalized >= minScore) {
                    final CameraSelection.Builder builder = new CameraSelection.Builder();
                    builder.setCameraSize(cameraSize);
                    builder.setScore(normalized);
                    return builder.build();
                }
                break;
            }
        }
        return null;
    }

    /**
     * Crops a size to 4:3 by shortening whichever side is too long, capped at the original side,
     * then passes both sides through LiveRecordingFilter.alignDimension. Example: 1920x1080 has
     * ratio 1.78, so width becomes floor(1080 / 3 * 4) = 1440 and height stays 1080. For 1280x1024
     * (ratio 1.25), height becomes floor(1280 / 4 * 3) = 960.
     */
    private static Resolution fitFourThree(final int width, final int height) {
        final double ratio = (double) width / height;
        if (ratio < (4 / 3d)) {
            final int h = LiveRecordingFilter.alignDimension((int) Math.floor((double) width / 4 * 3));
            return new Resolution(LiveRecordingFilter.alignDimension(width), LiveRecordingFilter.alignDimension(Math.min(h, height)));
        }
        final int w = LiveRecordingFilter.alignDimension((int) Math.floor((double) height / 3 * 4));
        return new Resolution(LiveRecordingFilter.alignDimension(Math.min(w, width)), LiveRecordingFilter.alignDimension(height));
    }

    /**
     * Picks the supported size whose pixel area is nearest 640 * 480 = 307,200; the strict
     * comparison keeps the earlier size on a tie. For example, 720x480 (area 345,600, off by
     * 38,400) beats 800x600 (area 480,000, off by 172,800). The crop is fitted to 4:3 for that
     * size, with the default profile's bit rate. An empty list gives null.
     */
    private static CameraSelection closestSizeFallback(final List<Camera.Size> cameraSizes) {
        CameraSelection best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (final Camera.Size cameraSize : cameraSizes) {
            final int diff = Math.abs((cameraSize.width * cameraSize.height) -
                    (defaultProfile.cameraSize.width * defaultProfile.cameraSize.height));
            if (diff < bestDiff) {
                bestDiff = diff;
                final CameraSelection.Builder builder = new CameraSelection.Builder();
                builder.setCameraSize(cameraSize);
                builder.setCroppedSize(fitFourThree(cameraSize.width, cameraSize.height));
                builder.setVideoBitRate(defaultProfile.videoBitRate);
                best = builder.build();
            }
        }
        return best;
    }

    /**
     * Reached only after every profile failed the score test. A device offering 640x480 therefore
     * still gets that profile's crop and bit rate even when its score is below minScore.
     */
    private static CameraSelection findExactProfileMatch(final List<Camera.Size> cameraSizes) {
        for (final Camera.Size cameraSize : cameraSizes) {
            if (cameraSize.width == defaultProfile.cameraSize.width &&
                    cameraSize.height == defaultProfile.cameraSize.height) {
                final CameraSelection.Builder builder = new CameraSelection.Builder();
                builder.setCameraSize(cameraSize);
                builder.setCroppedSize(defaultProfile.croppedSize);
                builder.setVideoBitRate(defaultProfile.videoBitRate);
                return builder.build();
            }
        }
        return null;
    }

    /**
     * Copies the score-bearing selection from tryProfile and adds the profile's crop and bit rate,
     * which tryProfile does not set.
     */
    private static CameraSelection chooseFromProfiles(final List<Camera.Size> cameraSizes,
                                                      final float score,
                                                      final float minScore) {
        for (final EncodingProfile profile : profiles) {
            final CameraSelection selection = tryProfile(cameraSizes, profile, score, minScore);
            if (selection != null) {
                final CameraSelection.Builder builder = new CameraSelection.Builder(selection);
                builder.setCroppedSize(profile.croppedSize);
                builder.setVideoBitRate(profile.videoBitRate);
                return builder.build();
            }
        }
        return null;
    }

    /**
     * Returns {@code true} when the benchmark task has completed.
     */
    public boolean isBenchmarkDone() {
        return benchmarkDone;
    }

    /**
     * Begins the asynchronous benchmark. Results are
     * delivered through the {@link BenchmarkCallback#onScore(float)} method.
     */
    public void startBenchmark() {
        benchmarkDone = false;
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new BenchmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each entry pairs a preview size with an identical crop size and a bit rate. Since crop
     * equals camera size, the normalized score in tryProfile falls in proportion to preview area.
     */
    private enum EncodingProfile {
        PREVIEW_1440_1080(new Resolution(1440, 1080), new Resolution(1440, 1080), 4_000_000),
        PREVIEW_1280_960(new Resolution(1280, 960), new Resolution(1280, 960), 4_000_000),
        PREVIEW_1024_768(new Resolution(1024, 768), new Resolution(1024, 768), 2_800_000),
        PREVIEW_960_720(new Resolution(960, 720), new Resolution(960, 720), 2_400_000),
        PREVIEW_800_600(new Resolution(800, 600), new Resolution(800, 600), 2_000_000),
        PREVIEW_640_480(new Resolution(640, 480), new Resolution(640, 480), 1_200_000);

        final Resolution cameraSize;
        final Resolution croppedSize;
        final int videoBitRate;

        EncodingProfile(Resolution cameraSize, Resolution croppedSize, int videoBitRate) {
            this.cameraSize = cameraSize;
            this.croppedSize = croppedSize;
            this.videoBitRate = videoBitRate;
        }
    }

    public static final class Resolution {
        public final int width;
        public final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final class CameraSelection {
        public final Camera.Size cameraSize;
        public final Resolution croppedSize;
        public final float score;
        public final int videoBitRate;

        private CameraSelection(Builder builder) {
            cameraSize = builder.cameraSize;
            croppedSize = builder.croppedSize;
            score = builder.score;
            videoBitRate = builder.videoBitRate;
        }

        /**
         * Fields that are never set keep their defaults: score -1, bit rate 3,000,000, and null
         * camera size and crop.
         */
        static final class Builder {
            private Camera.Size cameraSize;
            private Resolution croppedSize;
            private float score = -1f;
            private int videoBitRate = 3_000_000;

            public Builder() {
            }

            public CameraSelection build() {
                return new CameraSelection(this);
            }

            public Builder setCameraSize(Camera.Size cameraSize) {
                this.cameraSize = cameraSize;
                return this;
            }

            public Builder setCroppedSize(Resolution croppedSize) {
                this.croppedSize = croppedSize;
                return this;
            }

            public Builder setScore(float score) {
                this.score = score;
                return this;
            }

            public Builder setVideoBitRate(int videoBitRate) {
                this.videoBitRate = videoBitRate;
                return this;
            }

            /**
             * Copy constructor that chooseFromProfiles uses to extend a finished selection without
             * changing it.
             */
            public Builder(CameraSelection other) {
                this.cameraSize = other.cameraSize;
                this.croppedSize = other.croppedSize;
                this.score = other.score;
                this.videoBitRate = other.videoBitRate;
            }
        }
    }

    /**
     * Callback for receiving the performance score from the benchmark.
     */
    public interface BenchmarkCallback {
        /**
         * Invoked with the device performance score.
         *
         * @param score performance score.
         */
        void onScore(float score);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, showing the surface view for the
     * measurement and hiding it afterwards. doInBackground runs the blocking measurement in
     * between.
     */
    private class BenchmarkTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            final float score = runBenchmark();
            // Set before the callback, so a listener that checks isBenchmarkDone inside onScore
            // sees true. onScore runs on the worker thread, not the UI thread.
            benchmarkDone = true;
            if (listener != null) {
                listener.onScore(score);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            surfaceView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            surfaceView.setVisibility(View.VISIBLE);
            benchmarkDone = false;
        }
    }
}
