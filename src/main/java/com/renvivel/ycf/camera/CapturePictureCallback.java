/*
 * Connects the camera's JPEG callback to the controller's shot flow. It stamps timing fields on
 * the controller and hands the bytes to a pool thread for writing. On the callback thread it
 * restarts the preview, which the camera stops for a capture, and face detection when it was
 * running. The shared counter remainingShots then decides whether shotController takes the next
 * burst shot or the capture is wound down and the controller's state restored.
 */
package com.renvivel.ycf.camera;

import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;

import com.pf.common.utility.Log;
import com.renvivel.ycf.masteraccess.Exporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives each JPEG of a shot: the file is written to the photo folder and scanned, the preview
 * restarts, and either the next shot of a burst is taken or the capture ends.
 */
final class CapturePictureCallback implements Camera.PictureCallback {
    // Take picture timeout message
    private static final int TAKE_PICTURE_TIMEOUT = 315521465;
    private final CameraCtrl ctrl;

    CapturePictureCallback(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        ctrl.pictureTakenTime = System.currentTimeMillis();
        // The picture has arrived, so the pending timeout message is dropped before any other
        // work.
        ctrl.handler.removeMessages(TAKE_PICTURE_TIMEOUT);
        // With no data nothing is saved, but the preview still restarts and the shot still counts.
        if (data != null) {
            save(data);
        }
        // A failed restart is only logged, so the burst step or the wind-down below still runs.
        try {
            camera.startPreview();
            if (ctrl.faceDetectRunning) {
                camera.startFaceDetection();
            }
        } catch (RuntimeException e) {
            Log.e("BC_LOG", "CapturePictureCallback: restart preview failed " + e);
        }
        ctrl.lastShotTime = System.currentTimeMillis();
        // shotIndex grows for every callback, whether or not a file was written.
        ctrl.shotIndex++;
        // While shots remain, the next one is taken and the wind-down below is skipped until the
        // last shot of the burst.
        if (ctrl.remainingShots.get() > 0) {
            ctrl.shotController.handleTakeShot();
            return;
        }
        // shotInProgress also serves as the monitor, so it is cleared while holding its own lock.
        synchronized (ctrl.shotInProgress) {
            ctrl.shotInProgress.set(false);
        }
        ctrl.shotStarted = false;
        ctrl.showBlinkIndicator(false);
        ctrl.shotButton.setSelected(false);
        // The face tracker takes back the face view's info listener.
        ctrl.faceDetectionView.setFaceInfoChangeListener(ctrl.faceRectTracker);
        // Puts the face count listener back and refreshes the tip for the mode.
        ctrl.updateFaceDetection();
        ctrl.shotController.onShotDone();
        ctrl.restoreCaptureState();
    }

    private void save(final byte[] jpeg) {
        // The path is fixed on the callback thread, before the write moves to the pool.
        final String path = Exporter.getStillImagePath();
        // The write runs after onPictureTaken has returned and uses the same array the camera
        // passed in.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                if (!Exporter.checkDirectory(ctrl.activity, file.getParentFile())) {
                    Log.e("BC_LOG", "CapturePictureCallback: cannot write " + file.getParent());
                    return;
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(jpeg);
                } catch (IOException e) {
                    Log.e("BC_LOG", "CapturePictureCallback: save failed " + e);
                    // After a failed write the file is neither scanned nor timed, and the finally
                    // block still closes the stream.
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
                ctrl.pictureSavedTime = System.currentTimeMillis();
                Exporter.scanFile(path, new Exporter.ScanCallback() {
                    @Override
                    public void onScanCompleted(String scannedPath, final Uri uri) {
                        // The newest photo becomes the one the previous-photo button opens.
                        ctrl.previousPhotoButton.post(new Runnable() {
                            @Override
                            public void run() {
                                ctrl.previousPhotoButton.setTag(uri);
                            }
                        });
                    }
                });
            }
        });
    }
}
