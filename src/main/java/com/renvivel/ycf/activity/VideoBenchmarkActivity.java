/*
 * Runs a video benchmark. onCreate needs camera, audio and storage permissions. Without them it
 * starts a permission request and finishes; otherwise it adds a full-size, fully transparent
 * GLSurfaceView and builds a VideoBenchmarkEngine on it. Each resume posts a
 * StartVideoBenchmarkRunnable to the layout. BenchmarkRunnable checks paused before and after
 * runBenchmark and goes back if either check finds it set. Otherwise it logs the result when there
 * was no error and posts it to the UI thread for display. onPause sets paused and releases the
 * engine. BenchmarkConfig holds per-camera test settings and converts them to and from JSON.
 */
package com.renvivel.ycf.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvivel.utility.PermissionHelper;
import com.renvivel.utility.TextUtil;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.video.VideoBenchmarkEngine;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoBenchmarkActivity
extends BaseActivity {
    /**
     * Built once at class initialization from the external storage directory.
     */
    static final String VIDEO_FPS_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/torletro/ypf/video_fps.txt";
    private FrameLayout layout;
    /**
     * Set to true in onPause. BenchmarkRunnable reads it before and after the benchmark run.
     */
    AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Created only when all permissions are present, so onResume and onPause rely on that branch
     * having run.
     */
    VideoBenchmarkEngine videoTester;
    View waitingCircle;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // BACK is routed through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            // Consumes BACK so the base class never handles it.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_benchmark);
        Log.d("BC_LOG", "enter");
        ArrayList<String> neededPermissions = new ArrayList<String>();
        neededPermissions.add("android.permission.CAMERA");
        neededPermissions.add("android.permission.RECORD_AUDIO");
        neededPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        // Unlike the camera screen, audio recording is required here and no optional permissions
        // are passed.
        if (!PermissionHelper.hasPermissions(this, neededPermissions)) {
            Globals.startPermissionRequest(this, this.getString(R.string.permission_camera_fail), neededPermissions, null, this.getClass(), Globals.getFunCamActivityClass(), this.getIntent());
            this.finish();
        } else {
            GLSurfaceView glView = new GLSurfaceView(this);
            // Alpha 0 keeps the surface in the layout and rendering while it stays invisible.
            glView.setAlpha(0.0f);
            this.videoTester = new VideoBenchmarkEngine(this, glView);
            this.layout = (FrameLayout)this.findViewById(R.id.gpuBenchmarkLayout);
            this.waitingCircle = this.findViewById(R.id.splashWaitingCircle);
            this.layout.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Log.d("BC_LOG", "leave");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setCurrentViewName((ViewName) null);
        // Posting to the layout defers the start to the UI thread's queue, after the resume has
        // finished.
        this.layout.post(new StartVideoBenchmarkRunnable(this));
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setCurrentViewName((ViewName) null);
        // paused is set before the engine is released, so a run that returns after this sees the
        // flag and goes back instead of showing results.
        this.paused.set(true);
        this.videoTester.release();
        super.onPause();
    }

    /**
     * Immutable settings for the two cameras: whether each is tested and enabled, plus its width,
     * height and fps. Every constructor ends in the ten-argument one.
     */
    public static class BenchmarkConfig {
        public final boolean frontCameraEnabled;
        public final int frontFps;
        public final int frontHeight;
        public final int frontWidth;
        public final boolean rearCameraEnabled;
        public final int rearFps;
        public final int rearHeight;
        public final int rearWidth;
        public final boolean testFrontCamera;
        public final boolean testRearCamera;

        /**
         * Throws JSONException when the text is not a JSON object or lacks a required key.
         */
        public BenchmarkConfig(String jsondata) throws JSONException {
            this(new JSONObject(jsondata));
        }

        /**
         * Each key must be present with a matching type, or getBoolean and getInt throw
         * JSONException. The values are passed in the canonical order: test flags, enabled flags,
         * front size and fps, rear size and fps.
         */
        public BenchmarkConfig(JSONObject jsondata) throws JSONException {
            this(jsondata.getBoolean("isTestFrontCamera"), jsondata.getBoolean("isTestRearCamera"),
                    jsondata.getBoolean("isFrontCameraEnabled"), jsondata.getBoolean("isRearCameraEnabled"),
                    jsondata.getInt("frontWidth"), jsondata.getInt("frontHeight"), jsondata.getInt("frontFps"),
                    jsondata.getInt("rearWidth"), jsondata.getInt("rearHeight"), jsondata.getInt("rearFps"));
        }

        /**
         * Copies the same ten values from an engine result, in the same order.
         */
        public BenchmarkConfig(VideoBenchmarkEngine.VideoTestResult result) {
            this(result.testFrontCamera, result.testRearCamera, result.frontCameraEnabled, result.rearCameraEnabled,
                    result.frontWidth, result.frontHeight, result.frontFps,
                    result.rearWidth, result.rearHeight, result.rearFps);
        }

        public BenchmarkConfig(boolean testFrontCamera, boolean testRearCamera, boolean frontCameraEnabled, boolean rearCameraEnabled,
                int frontWidth, int frontHeight, int frontFps, int rearWidth, int rearHeight, int rearFps) {
            this.testFrontCamera = testFrontCamera;
            this.testRearCamera = testRearCamera;
            this.frontCameraEnabled = frontCameraEnabled;
            this.rearCameraEnabled = rearCameraEnabled;
            this.frontWidth = frontWidth;
            this.frontHeight = frontHeight;
            this.frontFps = frontFps;
            this.rearWidth = rearWidth;
            this.rearHeight = rearHeight;
            this.rearFps = rearFps;
        }

        /**
         * Writes the same keys the JSON constructor reads, so the output of toJson(2) can be
         * parsed back by BenchmarkConfig(String). indent is the number of spaces used for each
         * nesting level.
         */
        public String toJson(int indent) throws JSONException {
            JSONObject jsondata = new JSONObject();
            jsondata.put("isTestFrontCamera", this.testFrontCamera);
            jsondata.put("isTestRearCamera", this.testRearCamera);
            jsondata.put("isFrontCameraEnabled", this.frontCameraEnabled);
            jsondata.put("isRearCameraEnabled", this.rearCameraEnabled);
            jsondata.put("frontWidth", this.frontWidth);
            jsondata.put("frontHeight", this.frontHeight);
            jsondata.put("frontFps", this.frontFps);
            jsondata.put("rearWidth", this.rearWidth);
            jsondata.put("rearHeight", this.rearHeight);
            jsondata.put("rearFps", this.rearFps);
            return jsondata.toString(indent);
        }
    }

    class BenchmarkRunnable
    implements Runnable {
        @Override
        public void run() {
            Log.d("BC_LOG", "[BenchmarkRunnable] enter");
            // The first check catches a pause that happened before the run began.
            if (VideoBenchmarkActivity.this.paused.get()) {
                Log.e("BC_LOG", "[BenchmarkRunnable] isActivityOnPause(1)");
                VideoBenchmarkActivity.this.goBack();
            } else {
                VideoBenchmarkActivity.this.videoTester.runBenchmark();
                // The second check catches a pause during runBenchmark, so results from an
                // interrupted run are not shown.
                if (VideoBenchmarkActivity.this.paused.get()) {
                    Log.e("BC_LOG", "[BenchmarkRunnable] isActivityOnPause(2)");
                    VideoBenchmarkActivity.this.goBack();
                } else {
                    // The result is taken even when the engine reports an error. Only the logging
                    // is skipped, and the result is still posted for display.
                    VideoBenchmarkEngine.VideoTestResult result = VideoBenchmarkActivity.this.videoTester.result;
                    if (VideoBenchmarkActivity.this.videoTester.hasError()) {
                        Log.e("BC_LOG", "[BenchmarkRunnable] Error occur.");
                    } else {
                        this.logResult(result);
                    }
                    // Display happens on the UI thread whatever thread this runnable runs on.
                    VideoBenchmarkActivity.this.runOnUiThread(new ShowVideoBenchmarkResultRunnable(VideoBenchmarkActivity.this, result));
                    Log.d("BC_LOG", "[BenchmarkRunnable] leave");
                }
            }
        }

        /**
         * Writes every field at error level under BC_LOG, grouped between "-" separator lines.
         * front_fps starts the second group, ahead of the rear-camera values.
         */
        private void logResult(VideoBenchmarkEngine.VideoTestResult result) {
            Log.e("BC_LOG", TextUtil.keyValue("-", "-"));
            Log.e("BC_LOG", TextUtil.keyValue("is_test_front_camera", String.valueOf(result.testFrontCamera)));
            Log.e("BC_LOG", TextUtil.keyValue("is_front_camera_enabled", String.valueOf(result.frontCameraEnabled)));
            Log.e("BC_LOG", TextUtil.keyValue("front_width", String.valueOf(result.frontWidth)));
            Log.e("BC_LOG", TextUtil.keyValue("front_height", String.valueOf(result.frontHeight)));
            Log.e("BC_LOG", TextUtil.keyValue("-", "-"));
            Log.e("BC_LOG", TextUtil.keyValue("front_fps", String.valueOf(result.frontFps)));
            Log.e("BC_LOG", TextUtil.keyValue("is_test_back_camera", String.valueOf(result.testRearCamera)));
            Log.e("BC_LOG", TextUtil.keyValue("is_back_camera_enabled", String.valueOf(result.rearCameraEnabled)));
            Log.e("BC_LOG", TextUtil.keyValue("back_width", String.valueOf(result.rearWidth)));
            Log.e("BC_LOG", TextUtil.keyValue("back_height", String.valueOf(result.rearHeight)));
            Log.e("BC_LOG", TextUtil.keyValue("back_fps", String.valueOf(result.rearFps)));
            Log.e("BC_LOG", TextUtil.keyValue("-", "-"));
            Log.e("BC_LOG", TextUtil.keyValue("width", String.valueOf(result.videoStats.width)));
            Log.e("BC_LOG", TextUtil.keyValue("height", String.valueOf(result.videoStats.height)));
            Log.e("BC_LOG", TextUtil.keyValue("avg_process_time", String.valueOf(result.videoStats.avgProcessTime)));
            Log.e("BC_LOG", TextUtil.keyValue("elapsed_time", String.valueOf(result.videoStats.elapsedTime)));
            Log.e("BC_LOG", TextUtil.keyValue("encoded_frame_count", String.valueOf(result.videoStats.encodedFrameCount)));
            Log.e("BC_LOG", TextUtil.keyValue("-", "-"));
        }
    }

}
