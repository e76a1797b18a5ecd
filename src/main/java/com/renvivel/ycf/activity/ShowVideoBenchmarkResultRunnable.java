package com.renvivel.ycf.activity;

import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.video.VideoBenchmarkEngine;
import com.pf.common.utility.Log;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Shows the end of the video benchmark on the UI thread: the waiting circle goes away and, when
 * the run had no error, the measured settings are kept as the benchmark config the video camera
 * reads (VIDEO_GPU_BENCHMARK_FPS_KEY) and written to VideoBenchmarkActivity.VIDEO_FPS_FILE_PATH.
 * The screen then goes back.
 */
final class ShowVideoBenchmarkResultRunnable implements Runnable {
    private final VideoBenchmarkActivity activity;
    private final VideoBenchmarkEngine.VideoTestResult result;

    ShowVideoBenchmarkResultRunnable(VideoBenchmarkActivity activity, VideoBenchmarkEngine.VideoTestResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        if (activity.waitingCircle != null) {
            activity.waitingCircle.setVisibility(android.view.View.GONE);
        }
        if (!activity.paused.get() && !activity.videoTester.hasError()) {
            try {
                final VideoBenchmarkActivity.BenchmarkConfig config = new VideoBenchmarkActivity.BenchmarkConfig(result);
                PreferenceHelper.putString("VIDEO_GPU_BENCHMARK_FPS_KEY", config.toJson(0));
                FileUtils.writeStringToFile(new File(VideoBenchmarkActivity.VIDEO_FPS_FILE_PATH), config.toJson(2), StandardCharsets.UTF_8);
            } catch (JSONException | IOException e) {
                Log.e("BC_LOG", "[ShowVideoBenchmarkResult] " + e);
            }
        }
        activity.goBack();
    }
}
