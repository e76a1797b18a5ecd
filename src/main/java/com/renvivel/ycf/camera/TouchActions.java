package com.renvivel.ycf.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * What a tap on the preview does: focus (and meter) at the tapped point, then, in touch capture
 * mode, take the shot.
 */
public class TouchActions {
    /** Taps focus and meter at the point. */
    public static final int TOUCH_FOCUS_METERING = 0;
    /** Taps focus at the point only. */
    public static final int TOUCH_FOCUS = 1;
    /** Taps do not focus. */
    public static final int TOUCH_NONE = 2;

    public interface TouchActionListener {
        void onWaveDetected();
    }

    public interface Listener {
        void onFocusStart();

        void onFocusEnd(boolean success);

        void onTouchCapture();
    }

    private final CameraFeedbackHelper feedbackHelper;
    private final FocusAreaView focusAreaView;
    private final boolean continuousFocus;
    private Listener listener;
    private Camera camera;
    private boolean facingBack;
    private boolean inverse;
    private int displayOrientation;
    private int offsetX;
    private int offsetY;
    private boolean timerEnabled;
    private boolean touchCapture;
    private int touchSetting = TOUCH_FOCUS_METERING;
    private boolean focusing;

    public TouchActions(Context context, CameraFeedbackHelper feedbackHelper, FocusAreaView focusAreaView, boolean continuousFocus) {
        this.feedbackHelper = feedbackHelper;
        this.focusAreaView = focusAreaView;
        this.continuousFocus = continuousFocus;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void setCamera(Camera camera) {
        this.camera = camera;
        focusing = false;
    }

    public void setFacingBack(boolean facingBack) {
        this.facingBack = facingBack;
    }

    /**
     * True when the preview is shown upside down against the sensor (a camera mounted inverted):
     * touch areas are then turned by another 180 degrees.
     */
    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    /**
     * Where the preview area starts in the touched view.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * With a timer the shot waits for the countdown, so a touch capture does not wait for focus.
     */
    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    public void setTouchCapture(boolean touchCapture) {
        this.touchCapture = touchCapture;
    }

    public void applyTouchSetting(int touchSetting) {
        this.touchSetting = touchSetting;
    }

    /**
     * Drops a running focus and its ring.
     */
    public synchronized void reset() {
        focusing = false;
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException ignore) {
                // released meanwhile
            }
        }
        focusAreaView.clear();
    }

    /**
     * A tap at x, y of the touched view.
     */
    public synchronized void onTap(float x, float y) {
        if (touchCapture && timerEnabled) {
            notifyCapture();
            return;
        }
        if (camera == null || touchSetting == TOUCH_NONE || focusing) {
            if (touchCapture && !focusing) {
                notifyCapture();
            }
            return;
        }
        final Camera.Parameters params;
        try {
            params = camera.getParameters();
        } catch (RuntimeException e) {
            return;
        }
        if (!CameraUtil.isAutoFocusSupported(params) || params.getMaxNumFocusAreas() <= 0) {
            if (touchCapture) {
                notifyCapture();
            }
            return;
        }
        final List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(toCameraArea(x, y), 1000));
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        params.setFocusAreas(areas);
        if (touchSetting == TOUCH_FOCUS_METERING && CameraUtil.supportsMeteringArea(params)) {
            params.setMeteringAreas(areas);
        }
        focusAreaView.showFocus(x, y);
        if (listener != null) {
            listener.onFocusStart();
        }
        try {
            CameraUtil.setParameters(camera, params);
            focusing = true;
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    onFocusDone(success);
                }
            });
        } catch (RuntimeException e) {
            Log.e("BC_LOG", "TouchActions: autoFocus failed " + e);
            onFocusDone(false);
        }
    }

    private void onFocusDone(boolean success) {
        synchronized (this) {
            focusing = false;
            if (continuousFocus && camera != null) {
                // Continuous focus resumes after the touch focus.
                try {
                    final Camera.Parameters params = camera.getParameters();
                    if (CameraUtil.isContinuousPictureFocusSupported(params)) {
                        camera.cancelAutoFocus();
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        CameraUtil.setParameters(camera, params);
                    }
                } catch (RuntimeException ignore) {
                    // released meanwhile
                }
            }
        }
        focusAreaView.showResult(success);
        if (success) {
            feedbackHelper.playFocus();
        }
        if (listener != null) {
            listener.onFocusEnd(success);
        }
        if (touchCapture) {
            notifyCapture();
        }
    }

    private void notifyCapture() {
        if (listener != null) {
            listener.onTouchCapture();
        }
    }

    /**
     * Maps a point of the view into the driver's -1000..1000 space: the offset is removed, the
     * display rotation undone and a front camera mirrored back.
     */
    private Rect toCameraArea(float x, float y) {
        final float half = focusAreaView.getAreaHalfSize();
        final float width = Math.max(1, focusAreaView.getWidth() - 2 * offsetX);
        final float height = Math.max(1, focusAreaView.getHeight() - 2 * offsetY);
        final RectF rect = new RectF(x - offsetX - half, y - offsetY - half, x - offsetX + half, y - offsetY + half);
        final android.graphics.Matrix matrix = new android.graphics.Matrix();
        // The inverse of the driver-to-view mapping.
        matrix.setScale(facingBack ? 1 : -1, 1);
        matrix.postRotate(inverse ? displayOrientation + 180 : displayOrientation);
        matrix.postScale(width / 2000F, height / 2000F);
        matrix.postTranslate(width / 2F, height / 2F);
        final android.graphics.Matrix inverse = new android.graphics.Matrix();
        matrix.invert(inverse);
        inverse.mapRect(rect);
        return new Rect(clamp(rect.left), clamp(rect.top), clamp(rect.right), clamp(rect.bottom));
    }

    private static int clamp(float value) {
        return Math.max(-1000, Math.min(1000, Math.round(value)));
    }
}
