package com.renvivel.ycf.video;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.renvivel.ycf.utility.FaceDetectUtil;
import com.pf.common.utility.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Measures, for each camera the device has, how many video frames per second its GL surface
 * renders at the video encoding size. A camera whose rate reaches MIN_FPS is enabled for live video
 * preview. runBenchmark() blocks its thread for the whole test; the result is then in result.
 */
public class VideoBenchmarkEngine
{
    private static final String TAG = "VideoBenchmarkEngine";
    private static final long TEST_DURATION_MS = 2000L;
    private static final int MIN_FPS = 15;
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;

    /**
     * What the benchmark measured.
     */
    public static class VideoTestResult
    {
        public boolean testFrontCamera;
        public boolean testRearCamera;
        public boolean frontCameraEnabled;
        public boolean rearCameraEnabled;
        public int frontWidth;
        public int frontHeight;
        public int frontFps;
        public int rearWidth;
        public int rearHeight;
        public int rearFps;
        public final VideoStats videoStats = new VideoStats();
    }

    /**
     * Frame statistics over the whole run: size, average render time of a frame (ms), run time
     * (ms) and the number of frames.
     */
    public static class VideoStats
    {
        public int width;
        public int height;
        public long avgProcessTime;
        public long elapsedTime;
        public int encodedFrameCount;
    }

    private final GLSurfaceView surfaceView;
    private final FrameCounter renderer = new FrameCounter();
    private final AtomicBoolean released = new AtomicBoolean(false);
    private volatile boolean error;
    public VideoTestResult result = new VideoTestResult();

    /**
     * The activity hosts the surface; the engine itself only needs the surface.
     */
    public VideoBenchmarkEngine(Activity activity, GLSurfaceView surfaceView)
    {
        this.surfaceView = surfaceView;
        // The client version must be set before the renderer.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public boolean hasError()
    {
        return error;
    }

    /**
     * Runs the test for the front and then the rear camera. Blocks; never call it on the main
     * thread.
     */
    public void runBenchmark()
    {
        error = false;
        result = new VideoTestResult();
        final FaceDetectUtil.EncodingSize size = FaceDetectUtil.getEncodingSize();
        final int width = size != null ? size.width : DEFAULT_WIDTH;
        final int height = size != null ? size.height : DEFAULT_HEIGHT;
        result.testFrontCamera = hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        result.testRearCamera = hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        result.videoStats.width = width;
        result.videoStats.height = height;

        try
        {
            if (result.testFrontCamera)
            {
                result.frontWidth = width;
                result.frontHeight = height;
                result.frontFps = measureFps(width, height);
                result.frontCameraEnabled = result.frontFps >= MIN_FPS;
            }
            if (result.testRearCamera)
            {
                result.rearWidth = width;
                result.rearHeight = height;
                result.rearFps = measureFps(width, height);
                result.rearCameraEnabled = result.rearFps >= MIN_FPS;
            }
        }
        catch (InterruptedException e)
        {
            Log.e(TAG, "runBenchmark interrupted: " + e);
            Thread.currentThread().interrupt();
            error = true;
        }
        if (released.get() || ((result.testFrontCamera || result.testRearCamera) && result.videoStats.encodedFrameCount == 0))
        {
            // Released while running, or the surface never drew a frame: nothing was measured.
            error = true;
        }
    }

    /**
     * Stops the rendering; a run still going ends with an error.
     */
    public void release()
    {
        released.set(true);
        renderer.stop();
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        surfaceView.onPause();
    }

    private int measureFps(int width, int height) throws InterruptedException
    {
        if (released.get())
        {
            return 0;
        }
        renderer.start(width, height);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        final long start = System.nanoTime();
        final long elapsedNs;
        try
        {
            Thread.sleep(TEST_DURATION_MS);
            elapsedNs = System.nanoTime() - start;
        }
        finally
        {
            renderer.stop();
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        final int frames = renderer.getFrameCount();
        final VideoStats stats = result.videoStats;
        final int totalFrames = stats.encodedFrameCount + frames;
        final long totalDrawMs = stats.avgProcessTime * stats.encodedFrameCount + TimeUnit.NANOSECONDS.toMillis(renderer.getDrawTimeNs());
        stats.encodedFrameCount = totalFrames;
        stats.avgProcessTime = totalFrames > 0 ? totalDrawMs / totalFrames : 0;
        stats.elapsedTime += TimeUnit.NANOSECONDS.toMillis(elapsedNs);
        return (int) (frames * 1000L / Math.max(1L, TimeUnit.NANOSECONDS.toMillis(elapsedNs)));
    }

    private static boolean hasCamera(int facing)
    {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws frames at the test size while started and counts them with the time they took.
     */
    private static final class FrameCounter implements GLSurfaceView.Renderer
    {
        private final AtomicBoolean started = new AtomicBoolean(false);
        private final AtomicInteger frameCount = new AtomicInteger();
        private final AtomicLong drawTimeNs = new AtomicLong();
        private volatile int width;
        private volatile int height;

        void start(int width, int height)
        {
            this.width = width;
            this.height = height;
            frameCount.set(0);
            drawTimeNs.set(0);
            started.set(true);
        }

        void stop()
        {
            started.set(false);
        }

        int getFrameCount()
        {
            return frameCount.get();
        }

        long getDrawTimeNs()
        {
            return drawTimeNs.get();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h)
        {
            GLES20.glViewport(0, 0, w, h);
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            if (!started.get())
            {
                return;
            }
            final long begin = System.nanoTime();
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glFinish();
            drawTimeNs.addAndGet(System.nanoTime() - begin);
            frameCount.incrementAndGet();
        }
    }
}
