package com.renvivel.ycf.activity;

import com.pf.common.utility.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Hands the GPU benchmark's measurement to the UI thread: it is logged and written to
 * GpuBenchmarkActivity.FPS_FILE_PATH, then the screen closes. A screen paused meanwhile closes
 * without writing.
 */
final class GpuBenchmarkResultRunnable implements Runnable {
    private final GpuBenchmarkActivity activity;
    private final int fps;
    private final int frameCount;

    GpuBenchmarkResultRunnable(GpuBenchmarkActivity activity, int fps, int frameCount) {
        this.activity = activity;
        this.fps = fps;
        this.frameCount = frameCount;
    }

    @Override
    public void run() {
        if (!activity.paused.get()) {
            final String content = String.format(Locale.US, "fps: %d\nframe count: %d\n", fps, frameCount);
            Log.d("BC_LOG", content);
            try {
                FileUtils.writeStringToFile(new File(GpuBenchmarkActivity.FPS_FILE_PATH), content, StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.e("BC_LOG", "write " + GpuBenchmarkActivity.FPS_FILE_PATH, e);
            }
        }
        activity.finish();
    }
}
