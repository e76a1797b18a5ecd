package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.torletro.clgpuimage.CLBokehEffectFilter;
import com.torletro.clgpuimage.CLBokehEffectFilter.QualityLevel;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.PixelBuffer;
import com.pf.common.utility.Log;

/**
 * Probes how heavy a bokeh this GPU can draw. The DETECTION level of the bokeh filter (which
 * renders every pass on every frame) is drawn offscreen over a test image for a few frames, and
 * the mean frame time picks the quality level: the faster the GPU, the higher the level. Without a
 * working GL context, or when the probe fails, the result is INVALID (BlurPanel then neither saves
 * nor applies it and probes again next time). Runs on the calling (background) thread.
 */
public class BokehQualityDetector {

    /** The bokeh filter's own default input size. */
    private static final int PROBE_SIZE = 640;
    /** Frames drawn before timing (the first ones compile shaders and make targets). */
    private static final int WARM_UP_FRAMES = 2;
    private static final int MEASURED_FRAMES = 10;
    /** Upper mean frame times (ms) of LEVEL_4, LEVEL_3 and LEVEL_2; anything slower is LEVEL_1. */
    private static final float[] LEVEL_LIMITS_MS = {16f, 33f, 66f};
    private static final QualityLevel[] LEVELS = {QualityLevel.LEVEL_4, QualityLevel.LEVEL_3, QualityLevel.LEVEL_2};

    /** What the probe found. */
    public static class Result {
        private final QualityLevel level;

        Result(QualityLevel level) {
            this.level = level;
        }

        public QualityLevel getLevel() {
            return level;
        }
    }

    private Result result = new Result(QualityLevel.INVALID);

    /** Runs the probe; the result is read with getResult. */
    public void detect() {
        PixelBuffer buffer = null;
        Bitmap testImage = null;
        try {
            testImage = Bitmap.createBitmap(PROBE_SIZE, PROBE_SIZE, Bitmap.Config.ARGB_8888);
            // A gradient, so the blur has edges to work on.
            for (int y = 0; y < PROBE_SIZE; y += 8) {
                for (int x = 0; x < PROBE_SIZE; x += 8) {
                    testImage.setPixel(x, y, Color.rgb(x * 255 / PROBE_SIZE, y * 255 / PROBE_SIZE, 128));
                }
            }

            CLBokehEffectFilter filter = new CLBokehEffectFilter(QualityLevel.DETECTION);
            filter.setImageSize(PROBE_SIZE, PROBE_SIZE);
            GPUImageRenderer renderer = new GPUImageRenderer(filter);
            renderer.setImage(testImage, false);

            buffer = new PixelBuffer(PROBE_SIZE, PROBE_SIZE);
            buffer.setRenderer(renderer);
            for (int i = 0; i < WARM_UP_FRAMES; ++i) {
                buffer.drawFrame();
            }
            GLES20.glFinish();

            long start = SystemClock.elapsedRealtime();
            for (int i = 0; i < MEASURED_FRAMES; ++i) {
                buffer.drawFrame();
                // Waits for the GPU, so the time is that of the drawing and not of queuing it.
                GLES20.glFinish();
            }
            float frameTimeMs = (SystemClock.elapsedRealtime() - start) / (float) MEASURED_FRAMES;
            result = new Result(levelFor(frameTimeMs));
            Log.d("BC_LOG", "[BokehQualityDetector] frame time " + frameTimeMs + " ms -> " + result.getLevel());
        } catch (Throwable t) {
            Log.d("BC_LOG", "[BokehQualityDetector] probe failed: " + t);
            result = new Result(QualityLevel.INVALID);
        } finally {
            if (buffer != null) {
                try {
                    buffer.destroy();
                } catch (Throwable ignored) {
                    // the context is gone either way
                }
            }
            if (testImage != null) {
                testImage.recycle();
            }
        }
    }

    /** The highest level whose frame-time limit the measured time stays within. */
    static QualityLevel levelFor(float frameTimeMs) {
        for (int i = 0; i < LEVEL_LIMITS_MS.length; ++i) {
            if (frameTimeMs <= LEVEL_LIMITS_MS[i]) {
                return LEVELS[i];
            }
        }
        return QualityLevel.LEVEL_1;
    }

    public Result getResult() {
        return result;
    }
}
