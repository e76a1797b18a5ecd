/*
 * Links camera preview frames to live makeup rendering for the fun cam. Each preview frame is
 * copied under frameLock into a reusable buffer and starts the camera's face detection, and the
 * camera's face callbacks update the face count, post face indices to FunCamCtrl and set a
 * metering area. applySticker runs on the camera view's queue, creating the RenderSession lazily
 * and swapping currentSticker. capture copies the last frame under the lock, JPEG-encodes and
 * decodes it, then rotates or mirrors it for the callback. The volatile flags are shared between
 * the camera callbacks, the render queue and the callers.
 */
package com.renvivel.ycf.funcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.renvivel.ycf.venus.VenusEngine;
import com.renvivel.ycf.venus.VenusHelper;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageRenderer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fun cam's link between the camera and the live makeup rendering: it keeps the last preview
 * frame, the faces the camera detects, the sticker attached to the render session and the effect
 * controller, and it turns the last frame into the captured photo.
 */
final class CameraController extends LiveMakeupController {
    private static final String TAG = "CameraController";
    /**
     * Caps the posted face indices, the getFaceCount result and the face slots of the
     * RenderSession and ApplyEffectCtrl.
     */
    static final int MAX_FACE_COUNT = 3;

    /**
     * One camera frame, NV21, already cropped to width x height.
     */
    static final class PreviewFrame {
        /**
         * Only the first width*height*3/2 bytes are kept as the last frame, but the sink receives
         * the whole array.
         */
        byte[] data;
        int width;
        int height;
        GPUImageRenderer.FrameSink<? super GPUImageRenderer.Frame> sink;
        /**
         * A negative value keeps the frame from the sink.
         */
        long timestampUs;
        boolean firstFrame;
    }

    /**
     * capture calls onNoFace alone, or onImageReady followed by onImageSaved, or onNoFace when
     * decoding fails.
     */
    interface CaptureCallback {
        void onImageReady();

        void onImageSaved(Bitmap bitmap, List<VenusHelper.FaceRegion> faceRegions);

        void onNoFace();
    }

    private final FunCamCtrl ctrl;
    private final CLMakeupLiveFilter makeupFilter = new CLMakeupLiveFilter();
    private final ApplyEffectCtrl effectController;
    /**
     * Single thread, so queued tasks run in submission order; release shuts it down, and queued
     * tasks still run.
     */
    private final ExecutorService eventQueue = Executors.newSingleThreadExecutor();
    /**
     * Guards lastFrame, lastWidth and lastHeight, which the preview path writes and capture reads.
     */
    private final Object frameLock = new Object();
    private RenderSession session;
    /**
     * Starts as EMPTY rather than null, so release, capture and applySticker call it without a
     * check.
     */
    private volatile FunStickerTemplate currentSticker = FunStickerTemplate.EMPTY;
    private volatile Camera camera;
    private volatile int cameraId;
    private volatile Camera.Size croppedSize;
    private FocusHandler focusHandler;
    private byte[] lastFrame;
    private int lastWidth;
    private int lastHeight;
    /**
     * The camera's raw count, not capped; getFaceCount applies MAX_FACE_COUNT.
     */
    private volatile int detectedFaceCount;
    private volatile boolean faceDetectionRunning;
    /**
     * Cleared by clearHints so the next detection posts indices even when the count has not
     * changed.
     */
    private volatile boolean hintsPosted;
    private volatile boolean filterEnabled = true;
    private volatile boolean previewEnabled = true;
    private volatile boolean faceMeteringEnabled = true;
    private volatile boolean paused;
    /**
     * Set only by release and never cleared.
     */
    private volatile boolean released;

    CameraController(FunCamCtrl ctrl) {
        this.ctrl = ctrl;
        effectController = new ApplyEffectCtrl(this, MAX_FACE_COUNT);
    }

    ApplyEffectCtrl getEffectController() {
        return effectController;
    }

    @Override
    public CLMakeupLiveFilter getMakeupFilter() {
        return makeupFilter;
    }

    @Override
    public Camera.Size getPreviewSize() {
        return croppedSize;
    }

    void setCroppedSize(Camera.Size size) {
        croppedSize = size;
    }

    boolean isReady() {
        return !released;
    }

    void attachFocusHandler(FocusHandler handler) {
        focusHandler = handler;
    }

    /**
     * Runs the task on the controller's own queue, one at a time, in order.
     */
    void queueEvent(Runnable task) {
        // Tasks given after release are dropped rather than handed to the shut-down executor,
        // which would reject them.
        if (!released) {
            eventQueue.execute(task);
        }
    }

    void setCamera(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
        // A new camera has no detection running, so the next preview frame starts it.
        faceDetectionRunning = false;
        detectedFaceCount = 0;
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera cam) {
                onFacesDetected(faces, cam);
            }
        });
    }

    void detachCamera() {
        final Camera cam = camera;
        // Only stops detection this controller started; a failure is logged so the rest of the
        // detach still runs.
        if (cam != null && faceDetectionRunning) {
            try {
                cam.stopFaceDetection();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopFaceDetection", e);
            }
        }
        faceDetectionRunning = false;
        camera = null;
        if (focusHandler != null) {
            focusHandler.setCamera(null);
        }
    }

    private void onFacesDetected(Camera.Face[] faces, Camera cam) {
        final int count = faces == null ? 0 : faces.length;
        // Example: 5 faces posts [0, 1, 2]; 0 faces posts an empty list.
        if (count != detectedFaceCount || !hintsPosted) {
            hintsPosted = true;
            final List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < Math.min(count, MAX_FACE_COUNT); ++i) {
                indices.add(i);
            }
            ctrl.postFaceIndices(indices);
        }
        detectedFaceCount = count;
        if (faceMeteringEnabled && count > 0) {
            try {
                final Camera.Parameters parameters = cam.getParameters();
                // Face rects share the -1000..1000 space of metering areas, so the first face's
                // rect is used unchanged with weight 1000.
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(faces[0].rect, 1000)));
                    cam.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "faceMetering", e);
            }
        }
    }

    /**
     * Keeps the frame for capture, starts the camera's face detection with the first frame and
     * feeds the recording sink while it records.
     */
    void onPreviewFrame(PreviewFrame frame) {
        if (paused || released) {
            return;
        }
        synchronized (frameLock) {
            // NV21 is full-size luma plus half as much interleaved chroma: 640x480 gives 307200 +
            // 153600 = 460800 bytes.
            final int size = frame.width * frame.height * 3 / 2;
            // The buffer is reused until the frame size changes.
            if (lastFrame == null || lastFrame.length != size) {
                lastFrame = new byte[size];
            }
            // Math.min keeps the copy within a source array shorter than the computed size.
            System.arraycopy(frame.data, 0, lastFrame, 0, Math.min(size, frame.data.length));
            lastWidth = frame.width;
            lastHeight = frame.height;
        }
        // startFaceDetection returns at once while detection runs, so frames keep retrying only
        // until it starts.
        if (frame.firstFrame || !faceDetectionRunning) {
            startFaceDetection();
        }
        // The timestamp goes from microseconds to nanoseconds: 33366 becomes 33366000.
        if (frame.sink != null && frame.timestampUs >= 0) {
            frame.sink.onFrame(new GPUImageRenderer.YuvFrame(frame.data, frame.width, frame.height,
                    frame.timestampUs * 1000L));
        }
    }

    private void startFaceDetection() {
        final Camera cam = camera;
        if (cam == null || faceDetectionRunning) {
            return;
        }
        try {
            // On a camera reporting no detectable faces the flag stays false, so each frame checks
            // the parameters again.
            if (CameraUtils.supportsFaceDetection(cam.getParameters())) {
                cam.startFaceDetection();
                faceDetectionRunning = true;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "startFaceDetection", e);
        }
    }

    void resetFrames() {
        synchronized (frameLock) {
            lastFrame = null;
            lastWidth = 0;
            lastHeight = 0;
        }
        // A face-slot sticker then reports onNoFace in capture until faces are detected again.
        detectedFaceCount = 0;
    }

    void pauseProcessing() {
        paused = true;
    }

    void resumeProcessing() {
        paused = false;
    }

    void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    void setFaceMeteringEnabled(boolean enabled) {
        faceMeteringEnabled = enabled;
    }

    /**
     * Pushes the current sticker to the filter again; with the filter off the stickers are
     * switched off instead. Runs on the GL thread.
     */
    void refreshEffects() {
        final RenderSession s = session;
        if (s == null) {
            return;
        }
        // Stickers show only when both the filter and the preview are on; otherwise both sticker
        // kinds are turned off under the session's filterLock.
        if (filterEnabled && previewEnabled) {
            currentSticker.updateFilters();
        } else {
            synchronized (s.filterLock) {
                s.liveFilter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, false);
                s.liveFilter.setSceneStickerEnabled(false);
            }
        }
    }

    void clearHints() {
        hintsPosted = false;
    }

    int getDetectedFaceCount() {
        return detectedFaceCount;
    }

    /**
     * Detected faces, at most as many as the render session has slots.
     */
    int getFaceCount() {
        // Example: 5 detected faces give 3.
        return Math.min(detectedFaceCount, MAX_FACE_COUNT);
    }

    FunStickerTemplate getCurrentSticker() {
        return currentSticker;
    }

    /**
     * The clockwise rotation of the camera image against the device's natural orientation.
     */
    int getOrientation() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses the id last given to setCamera, 0 before any.
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    private RenderSession ensureSession() {
        if (session == null) {
            // Made once and shared by every sticker applied afterwards.
            session = new RenderSession(makeupFilter, VenusEngine.getInstance(), MAX_FACE_COUNT);
        }
        return session;
    }

    /**
     * Swaps the sticker on the GL thread: the old one is detached, the new one attached and
     * pushed to the filter. The future completes with the new sticker.
     */
    ListenableFuture<FunStickerTemplate> applySticker(final FunStickerTemplate template) {
        final SettableFuture<FunStickerTemplate> future = SettableFuture.create();
        // Runs on the camera view's queue, not on eventQueue; the future reports when the swap is
        // done.
        ctrl.getCameraView().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    final RenderSession s = ensureSession();
                    final FunStickerTemplate previous = currentSticker;
                    // Reapplying the current template skips the detach but attaches and refreshes
                    // again.
                    if (previous != template) {
                        previous.detachSession();
                    }
                    template.attachSession(s);
                    currentSticker = template;
                    refreshEffects();
                    future.set(template);
                } catch (Throwable t) {
                    Log.e(TAG, "applySticker", t);
                    future.setException(t);
                }
            }
        });
        return future;
    }

    /**
     * Turns the last frame into the photo: decoded, rotated upright and, for a front camera with
     * auto flip, mirrored. A sticker that needs faces reports onNoFace when none is detected.
     */
    void capture(CaptureCallback callback, boolean backFacing, boolean autoFlip) {
        final byte[] data;
        final int width;
        final int height;
        synchronized (frameLock) {
            // The copy lets the next preview frame overwrite lastFrame while this capture encodes.
            data = lastFrame == null ? null : lastFrame.clone();
            width = lastWidth;
            height = lastHeight;
        }
        // A missing frame also reports onNoFace; the face check applies only to stickers with face
        // slots.
        if (data == null || width <= 0 || height <= 0
                || (currentSticker.getFaceSlotCount() > 0 && detectedFaceCount == 0)) {
            callback.onNoFace();
            return;
        }
        callback.onImageReady();
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG round trip at quality 95 turns NV21 into a decodable Bitmap.
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, jpeg);
        final Bitmap decoded = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        if (decoded == null) {
            callback.onNoFace();
            return;
        }
        final Matrix matrix = new Matrix();
        // Example: orientation 90 turns a 640x480 frame into a 480x640 photo.
        matrix.postRotate(getOrientation());
        if (!backFacing && autoFlip) {
            // Applied after the rotation, so the upright photo is mirrored left to right.
            matrix.postScale(-1f, 1f);
        }
        final Bitmap photo = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        // createBitmap can return the source itself, which must not be recycled.
        if (photo != decoded) {
            decoded.recycle();
        }
        // No face regions are computed here, so the list is empty.
        callback.onImageSaved(photo, Collections.<VenusHelper.FaceRegion>emptyList());
    }

    void release() {
        // Set first so queueEvent and onPreviewFrame stop and isReady turns false before the
        // sticker leaves the session.
        released = true;
        currentSticker.detachSession();
        eventQueue.shutdown();
    }
}
