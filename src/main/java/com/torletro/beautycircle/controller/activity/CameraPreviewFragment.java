/*
 * Shows a live back-camera preview in a SurfaceView, opening the camera on a background thread
 * once the caller asks and camera permission is granted. Preview starts only after two separate
 * events have both happened: the surface reports its size through surfaceChanged, and the
 * background task in openCamera obtains a Camera. Whichever event comes second calls
 * startPreviewIfReady. The shared flags are guarded by the fragment's monitor. onPause releases
 * the camera, so the preview comes back only if openCamera is called again.
 */
package com.torletro.beautycircle.controller.activity;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.utility.Log;

import java.util.Collections;

public class CameraPreviewFragment extends Fragment {

    private SurfaceHolder surfaceHolder = null;
    private Camera camera = null;
    /**
     * True once startPreview has asked the camera to start. stopPreview checks it, so
     * Camera.stopPreview is only called after a start.
     */
    private boolean previewing = false;
    /**
     * Set once a fitting preview size has been written to the camera parameters. startPreview does
     * nothing until this is true.
     */
    private boolean previewSizeSet = false;
    private boolean surfaceReady = false;
    /**
     * Recorded in surfaceChanged. The latest values are the bounds used when choosing a preview
     * size.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    public boolean opening; // mark opening flag to avoid preview calls while it is opening
    /**
     * Set by openCamera before it schedules the open, and cleared by releaseCamera. A pause that
     * comes before the background task runs therefore cancels that open.
     */
    private boolean openPending = false;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(LayoutRes.bc_camera_preview, container, false);

        SurfaceView sv = (SurfaceView)v.findViewById(BeautyCircleResourceIds.bc_camera_view);
        surfaceHolder = sv.getHolder();
        // The callback starts and stops the preview as the surface changes. It is removed again in
        // onDestroyView.
        surfaceHolder.addCallback(surfaceCallback);
        return v;
    }

    @Override
    public void onDestroyView() {
        surfaceHolder.removeCallback(surfaceCallback);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    /**
     * Clearing openPending first keeps a queued open from running after the pause. The preview is
     * stopped before the camera is released.
     */
    private synchronized void releaseCamera() {
        openPending = false;
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Called both after a surface change and after the camera opens, so whichever of the two
     * happens last starts the preview.
     */
    private synchronized void startPreviewIfReady() {
        if (surfaceReady && camera != null) {
            configureCamera();
            startPreview();
        }
    }

    // largest supported preview size that fits within the given bounds
    private Size findPreviewSize(int width, int height, Camera.Parameters cameraParams) {
        // Example: a 1080x1920 surface with supported sizes 1920x1080, 1280x720 and 640x480. The
        // first is rejected because its width 1920 exceeds 1080, and 1280x720 wins with area
        // 921600 over 307200. If no size fits, null is returned.
        Size ret = null;
        for (Size size : cameraParams.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (ret == null || size.width * size.height > ret.width * ret.height)
                    ret = size;
            }
        }
        return ret;
    }

    private void configureCamera() {
        if (camera == null || surfaceHolder.getSurface() == null)
            return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Throwable t) {
            Log.e("Preview-surfaceCallback", "Exception in setPreviewDisplay()", t);
        }
        // The preview size is chosen only once. Later calls reuse it but repeat setPreviewDisplay.
        if (!previewSizeSet) {
            Camera.Parameters params = camera.getParameters();
            Size size = findPreviewSize(surfaceWidth, surfaceHeight, params);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);

                previewSizeSet = true;
            }
        }
    }

    private void startPreview() {
        // Returns without starting when no supported size fitted the surface.
        if (camera == null || !surfaceReady || !previewSizeSet)
            return;
        try {
            camera.startPreview();
        } catch (Exception e) {
            Log.e("CameraPreviewFragment", "", e);
        }
        previewing = true;
    }

    private synchronized void stopPreview() {
        // Repeated calls after a stop return here without touching the camera.
        if (!previewing)
            return;
        if (camera != null)
            camera.stopPreview();
        previewing = false;
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
            // Runs on the computation scheduler. The old preview is stopped under the lock, then
            // the new size is recorded and the preview restarted. onErrorComplete lets the second
            // step run even if stopping throws.
            io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    synchronized (CameraPreviewFragment.this) {
                        if (camera != null) {
                            camera.stopPreview();
                        }
                    }
                }
            }).onErrorComplete().doOnComplete(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    // The size is stored even while an open is in progress, so the open task's own
                    // startPreviewIfReady call can use it.
                    surfaceReady = true;
                    surfaceWidth = width;
                    surfaceHeight = height;
                    if (!opening) { // avoid start preview while camera not open
                        startPreviewIfReady();
                    }
                }
            }).onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    if (!opening) { // avoid stop preview while camera not open
                        stopPreview();
                    }
                }
            }).onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
        }
    };

    public void openCamera(final Context context) {
        super.onResume();
        // Without camera permission nothing is scheduled and the preview stays empty.
        if (!PermissionRequest.areGranted(context, Collections.singletonList(Manifest.permission.CAMERA)))
        {
            return;
        }
        synchronized (this) {
            openPending = true;
        }
        // Holding the fragment's lock for the whole open keeps releaseCamera and the preview calls
        // from interleaving with it.
        io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                synchronized (CameraPreviewFragment.this) {
                    if (!openPending) {
                        return;
                    }
                    openPending = false;
                    opening = true;
                    try {
                        camera = Camera.open(); // prefer the first back-facing camera, if one exists
                        if (camera != null) {
                            // Non-landscape configurations rotate the preview by 90 degrees;
                            // landscape uses 0.
                            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                            {
                                camera.setDisplayOrientation(90);
                            } else {
                                camera.setDisplayOrientation(0);
                            }
                        }
                        startPreviewIfReady();
                    } catch (RuntimeException e) {
                        Log.e("CameraPreviewFragment", "", e);
                    } finally {
                        opening = false;
                    }
                }
            }
        }).onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
    }
}
