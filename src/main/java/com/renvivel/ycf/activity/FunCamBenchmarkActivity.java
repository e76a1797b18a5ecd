/*
 * Measures how fast the device runs live makeup by running two benchmarks at once each time the
 * activity resumes with camera permission. A GPU benchmark is driven by LiveMakeupBenchmark on a
 * full-screen GLSurfaceView, and a CPU benchmark times one FaceDetector pass over a sample asset
 * bitmap. Each result is stored in a float field that starts at -1, and saveResultsAndFinish runs
 * after each benchmark but only acts once both fields are non-negative. It then stores
 * preferences, writes the report files and finishes with RESULT_OK. Front and back preview sizes
 * are read on resume so the GPU report can estimate fps per camera.
 */
package com.renvivel.ycf.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.renvivel.ycf.R;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.funcam.LiveMakeupBenchmark;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.RuntimePermissions;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FunCamBenchmarkActivity extends Activity {

    private static final String TAG = "FunCamBenchmarkActivity";
    /**
     * Report paths under the app data directory; they are written only with storage permission and
     * in consultation or test mode.
     */
    private static final String cpuBenchmarkFile = NetworkManager.APP_DATA_DIR + "/CPU_benchmark.txt";
    private static final String gpuBenchmarkFile = NetworkManager.APP_DATA_DIR + "/GPU_benchmark.txt";

    /**
     * Atomic because it is read in the benchmark callback, which hands its real work to the UI
     * thread and so may itself run on another thread.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private LiveMakeupBenchmark benchmark;

    private List<Camera.Size> frontPreviewSizes;
    private List<Camera.Size> backPreviewSizes;

    /**
     * -1 means not measured yet; saveResultsAndFinish waits until both values are non-negative.
     */
    private float gpuFps = -1;
    private float cpuFps = -1;

    /**
     * Opens the camera only to read its supported preview sizes and releases it in finally.
     * Returns an empty list when the camera is absent or cannot be opened.
     */
    private static List<Camera.Size> queryPreviewSizes(int cameraFacing) {
        List<Camera.Size> previewSizes = new ArrayList<>();
        if (!isCameraAvailable(cameraFacing)) {
            return previewSizes;
        }


        Camera cameraLoader = null;
        try {
            cameraLoader = Camera.open(CameraUtils.getCameraId(cameraFacing));
            Camera.Parameters params = cameraLoader.getParameters();
            previewSizes = params.getSupportedPreviewSizes();
        } catch (Exception e) {
            Log.e(TAG, "Cannot open camera. Facing: " + cameraFacing, e);
        } finally {
            if (cameraLoader != null) {
                cameraLoader.release();
            }
        }

        return previewSizes;
    }

    /**
     * Any Throwable from the existence check, errors included, is logged and treated as no camera.
     */
    private static boolean isCameraAvailable(int frontFacing) {
        try {
            return CameraUtils.isCameraExist(frontFacing);
        } catch (Throwable e) {
            Log.e(TAG, "isCameraExist", e);
            return false;
        }
    }

    private final LiveMakeupBenchmark.BenchmarkCallback benchmarkListener = new LiveMakeupBenchmark.BenchmarkCallback() {
        @Override
        public void onScore(final float score) {
            // A result that arrives after pausing, or while the benchmark reports it is not done,
            // is dropped and the activity finishes without saving anything.
            if (paused.get() || !benchmark.isBenchmarkDone()) {
                finish();
                return;
            }

            // The score is assigned on the UI thread, where FaceDetectionTask.onPostExecute also
            // runs, so the two calls to saveResultsAndFinish never overlap.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gpuFps = score;
                    saveResultsAndFinish();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_cam_benchmark);

        final FrameLayout gpuBenchmarkLayout = (FrameLayout) findViewById(R.id.gpuBenchmarkLayout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        final GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        // The GL view is sized to the full display in pixels.
        gpuBenchmarkLayout.addView(glSurfaceView, new FrameLayout.LayoutParams(width, height));
        benchmark = new LiveMakeupBenchmark(glSurfaceView, benchmarkListener);
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so that any score arriving later is discarded.
        paused.set(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without camera permission the activity closes without running either benchmark.
        if (!RuntimePermissions.hasPermissions(this, Collections.singletonList("android.permission.CAMERA"))) {
            finish();
            return;
        }

        // Sizes are read before the benchmarks start, because writeGpuBenchmark needs them once
        // both results are in.
        frontPreviewSizes = queryPreviewSizes(Camera.CameraInfo.CAMERA_FACING_FRONT);
        backPreviewSizes = queryPreviewSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
        startBenchmarkTasks();
    }

    /**
     * Empty on purpose, so the back button cannot interrupt a running benchmark.
     */
    @Override
    public void onBackPressed() {
    }

    private void saveResultsAndFinish() {
        // This method is called once per finished benchmark, and the first call returns here. For
        // example, if the CPU result of 45 comes first while gpuFps is still -1, nothing is saved.
        // When the GPU later reports 30, VIDEO_FPS is stored as min(45, 30) = 30.
        if (gpuFps < 0 || cpuFps < 0) {
            return;
        }

        PreferenceHelper.putFloat("GPU_BENCHMARK_CPU_FPS", cpuFps);
        PreferenceHelper.putFloat("GPU_BENCHMARK_GPU_FPS", gpuFps);
        // The GPU fps is stored under two keys.
        PreferenceHelper.putFloat("GPU_BENCHMARK_FPS", gpuFps);
        PreferenceHelper.putFloat("GPU_BENCHMARK_VIDEO_FPS", Math.min(cpuFps, gpuFps));
        PreferenceHelper.markRunGpuBenchmark();

        writeCpuBenchmark();
        writeGpuBenchmark();

        setResult(Activity.RESULT_OK);
        finish();
    }

    private final class BenchmarkStarterThread extends Thread {
        @Override
        public void run() {
            try {
                // Waits one second before starting the GPU benchmark; an interrupt is only logged
                // and the start still happens.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.e(FunCamBenchmarkActivity.TAG, "DoTesting", e);
            }

            FunCamBenchmarkActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // startBenchmark is always invoked on the UI thread.
                    benchmark.startBenchmark();
                }
            });
        }
    }

    private void startBenchmarkTasks() {
        new BenchmarkStarterThread().start();
        // The thread pool executor lets face detection run alongside the GPU benchmark instead of
        // queuing behind other AsyncTasks.
        new FaceDetectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private final class FaceDetectionTask extends AsyncTask<Void, Void, Float> {
        private Bitmap bitmap;
        private FaceDetector faceDetector;
        private FaceDetector.Face[] faces;

        private String describeFace(FaceDetector.Face face) {
            String desc = "Face confidence=" + face.confidence();
            desc += ", eyesDistance=" + face.eyesDistance();
            final PointF midPoint = new PointF();
            face.getMidPoint(midPoint);
            desc += ", MidPoint=" + midPoint;
            return desc;
        }

        @Override
        protected Float doInBackground(Void... params) {
            // If the sample bitmap could not be loaded, the score is 0, so cpuFps becomes 0 and
            // saving still goes ahead.
            if (bitmap == null) {
                return 0f;
            }

            final long start = System.nanoTime();
            final int faceCount = faceDetector.findFaces(bitmap, faces);
            long elapsedTime = System.nanoTime() - start;

            Log.v(TAG, "face count=" + faceCount);
            for (int i = 0; i < faceCount; ++i) {
                final FaceDetector.Face face = faces[i];
                Log.v(TAG, describeFace(face));
            }

            // Converts one detection pass into passes per second. For example, 50,000,000 ns
            // elapsed gives 1e9 / 5e7 = 20.
            return ((float) TimeUnit.SECONDS.toNanos(1)) / ((float) elapsedTime);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the bitmap, detector and face array
            // are ready before detection starts.
            bitmap = AssetUtils.loadAssetBitmap("assets://sample/YouCamMakeup Sample-3.jpg");
            bitmap = BitmapUtils2.copyBitmap(bitmap, true);
            if (bitmap != null) {
                // The detector looks for at most one face, and the array has exactly that one
                // slot.
                faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
                faces = new FaceDetector.Face[1];
            }
        }

        @Override
        protected void onPostExecute(Float benchmarkScore) {
            if (bitmap != null) {
                // The bitmap is no longer needed after detection, so it is recycled here.
                bitmap.recycle();
            }
            // Scales the pass rate by 15; a score of 20 gives cpuFps = 300.
            cpuFps = 15f * benchmarkScore;
            saveResultsAndFinish();
        }
    }

    private void writeCpuBenchmark() {
        // Locale.US keeps a dot as the decimal separator in the report.
        final String content = String.format(Locale.US, "benchmark fps: %.3f\n", cpuFps);
        Log.i("CPU_BENCHMARK", content);
        if (RuntimePermissions.hasPermissions(this, Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE"))) {
            writeFile(cpuBenchmarkFile, content);
        }
    }

    private void writeGpuBenchmark() {
        final StringBuilder sb = new StringBuilder();
        // A null size list skips that camera's section. Otherwise the selection is chosen from the
        // measured gpuFps with 15 as the last argument.
        final LiveMakeupBenchmark.CameraSelection frontCameraSelection = frontPreviewSizes != null ? LiveMakeupBenchmark.chooseCameraSelection(frontPreviewSizes, gpuFps, 15) : null;
        final LiveMakeupBenchmark.CameraSelection backCameraSelection = backPreviewSizes != null ? LiveMakeupBenchmark.chooseCameraSelection(backPreviewSizes, gpuFps, 15) : null;

        sb.append(String.format(Locale.US, "benchmark fps: %.3f\n", gpuFps));
        if (frontCameraSelection != null) {
            sb.append("\n==== Front ====\n");
            sb.append(String.format(Locale.US, "preview size: %d, %d\n", frontCameraSelection.cameraSize.width, frontCameraSelection.cameraSize.height));
            sb.append(String.format(Locale.US, "estimate fps: %.3f\n", frontCameraSelection.score));
            // Each per-camera estimate is also saved to preferences, not only to the report.
            PreferenceHelper.putFloat("GPU_BENCHMARK_ESTIMATE_FPS_FRONT", frontCameraSelection.score);
        }

        if (backCameraSelection != null) {
            sb.append("\n==== Back ====\n");
            sb.append(String.format(Locale.US, "preview size: %d, %d\n", backCameraSelection.cameraSize.width, backCameraSelection.cameraSize.height));
            sb.append(String.format(Locale.US, "estimate fps: %.3f\n", backCameraSelection.score));
            PreferenceHelper.putFloat("GPU_BENCHMARK_ESTIMATE_FPS_BACK", backCameraSelection.score);
        }

        final String content = sb.toString();
        Log.i("GPU_BENCHMARK", content);
        if (RuntimePermissions.hasPermissions(this, Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE"))) {
            writeFile(gpuBenchmarkFile, content);
        }
    }

    private static void writeFile(final String path, final String content) {
        // Outside consultation or test mode nothing is written, even when storage permission is
        // held.
        if (!NetworkManager.isConsultationOrTestMode()) {
            return;
        }

        PrintWriter pw = null;
        try {
            // PrintWriter creates or truncates the file. Any failure is logged rather than thrown,
            // and the writer is closed in finally.
            pw = new PrintWriter(new File(path));
            pw.write(content);
            pw.flush();
        } catch (Exception ex) {
            Log.e(TAG, "writeFile", ex);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
