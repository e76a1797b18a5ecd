/*
 * Measures GPU rendering speed. onCreate adds a display-sized GLSurfaceView with GLES 2 that draws
 * through a GpuBenchmarkRenderer. Each resume starts a BenchmarkThread unless one is still alive.
 * The thread waits one second, then probes the front camera for its preview size and hardware
 * face-detection support. It passes the size to the renderer and starts it, waits three more
 * seconds, then posts the renderer's fps and frame count to the UI thread as a
 * GpuBenchmarkResultRunnable.
 */
package com.renvivel.ycf.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvivel.ycf.R;
import com.renvivel.ycf.camera.CameraUtil;
import com.renvivel.ycf.flurry.FrontCameraInfoEvent;
import com.renvivel.ycf.kernelctrl.gpuimage.GpuBenchmarkRenderer;
import com.renvivel.ycf.utility.FaceDetectUtil;
import com.pf.common.utility.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class GpuBenchmarkActivity
extends Activity {
    /**
     * Built once at class initialization from the external storage directory.
     */
    static final String FPS_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/torletro/ypf/fps.txt";
    private FrameLayout layout;
    /**
     * Set to true in onPause.
     */
    AtomicBoolean paused = new AtomicBoolean(false);
    private GLSurfaceView glView;
    private GpuBenchmarkRenderer renderer;
    private Thread benchmarkThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gpu_benchmark);
        this.layout = (FrameLayout)this.findViewById(R.id.gpuBenchmarkLayout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        this.glView = new GLSurfaceView(this);
        this.glView.setEGLContextClientVersion(2);
        this.renderer = new GpuBenchmarkRenderer();
        this.glView.setRenderer(this.renderer);
        this.glView.setBackgroundResource(R.color.launcher_background);
        // The renderer is given the view it draws into after it has been attached as the view's
        // renderer.
        this.renderer.setSurfaceView(this.glView);
        // Sized in raw pixels from the display metrics instead of MATCH_PARENT.
        this.layout.addView(this.glView, new ViewGroup.LayoutParams(screenWidth, screenHeight));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts another benchmark thread unless one is still running.
        if (this.benchmarkThread == null || !this.benchmarkThread.isAlive()) {
            // Replaces the reference in benchmarkThread, so only the newest thread is tracked.
            this.startBenchmark();
        }
    }

    @Override
    protected void onPause() {
        this.paused.set(true);
        super.onPause();
    }

    public void startBenchmark() {
        this.benchmarkThread = new BenchmarkThread();
        this.benchmarkThread.start();
    }

    class BenchmarkThread
    extends Thread {
        /**
         * Set to false when opening or querying the front camera throws.
         */
        boolean running = true;
        boolean hasFrontCamera = false;
        /**
         * Starts as NO and stays NO when there is no front camera or the probe fails.
         */
        FrontCameraInfoEvent.HWFaceDetectSupport frontHwFaceSupport = FrontCameraInfoEvent.HWFaceDetectSupport.NO;

        private BenchmarkThread() {
        }

        @Override
        public void run() {
            try {
                // One-second delay before probing the camera. If interrupted, the thread only
                // prints the trace and carries on.
                Thread.sleep(1000L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Defaults used when there is no front camera, or when the probe throws before the
            // preview size is read.
            int previewWidth = 1080;
            int previewHeight = 720;
            this.hasFrontCamera = CameraUtil.isCameraExist(1);
            if (this.hasFrontCamera) {
                Camera camera = null;
                try {
                    camera = Camera.open(1);
                    // YES only when the camera reports face-detection support and FaceDetectUtil
                    // does not block it; otherwise NO.
                    this.frontHwFaceSupport = CameraUtil.supportsFaceDetection(camera.getParameters()) && !FaceDetectUtil.isFaceDetectionBlocked(false)
                            ? FrontCameraInfoEvent.HWFaceDetectSupport.YES
                            : FrontCameraInfoEvent.HWFaceDetectSupport.NO;
                    Camera.Parameters parameters = camera.getParameters();
                    // setSizes adjusts this Parameters object, and the preview size is read back
                    // from it. The object is never applied to the camera, which is released right
                    // after.
                    CameraUtil.setSizes(parameters, false, false);
                    previewWidth = parameters.getPreviewSize().width;
                    previewHeight = parameters.getPreviewSize().height;
                }
                catch (Exception e) {
                    this.running = false;
                }
                finally {
                    // The release runs in finally, so the camera is freed on both the success and
                    // the failure path.
                    if (camera != null) {
                        try {
                            camera.release();
                        }
                        catch (Exception ignored) {
                            // release failures are ignored
                        }
                    }
                }
                Log.d("BC_LOG", "isFrontHWFace=" + this.frontHwFaceSupport.toString() + ", previewSize=(" + previewWidth + ", " + previewHeight + ")");
            }
            // The size reaches the renderer before start() is called.
            GpuBenchmarkActivity.this.renderer.setPreviewSize(previewWidth, previewHeight);
            GpuBenchmarkActivity.this.renderer.start();
            try {
                // The renderer draws for three seconds before its counters are sampled.
                Thread.sleep(3000L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            int fps = GpuBenchmarkActivity.this.renderer.getFps();
            int frameCount = GpuBenchmarkActivity.this.renderer.getFrameCount();
            // The result is handed to the UI thread, because this code runs on the benchmark
            // thread.
            GpuBenchmarkActivity.this.runOnUiThread(new GpuBenchmarkResultRunnable(GpuBenchmarkActivity.this, fps, frameCount));
        }
    }

}
