package com.renvivel.ycf.funcam;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.pf.common.utility.Log;

import java.util.Collections;

/**
 * Turns a tap on the preview into a shot. A back camera first focuses on the tapped area (and the
 * shot follows the focus result); a front camera shoots at once. With the timer on, the countdown
 * runs first, and for a back camera the focus happens after the countdown.
 */
final class FocusHandler implements Camera.AutoFocusCallback {
    private static final String TAG = "FocusHandler";
    private static final int SOUND_FOCUS = 1;

    interface Listener {
        void onCountdownRequested();

        void onCaptureRequested();

        void onFocusCountdownRequested();
    }

    private final SoundPlayer soundPlayer;
    private final FocusAreaView focusAreaView;
    private Listener listener;
    private volatile Camera camera;
    private boolean facingBack;
    private boolean timerEnabled;

    FocusHandler(SoundPlayer soundPlayer, FocusAreaView focusAreaView) {
        this.soundPlayer = soundPlayer;
        this.focusAreaView = focusAreaView;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setCamera(Camera camera) {
        this.camera = camera;
    }

    void setFacingBack(boolean facingBack) {
        this.facingBack = facingBack;
    }

    void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    boolean onTouch(View view, MotionEvent event) {
        final Camera cam = camera;
        if (cam == null || listener == null || !FunCamCtrl.tryLockTransition(false, true)) {
            return false;
        }
        if (!facingBack) {
            if (timerEnabled) {
                listener.onCountdownRequested();
            } else {
                listener.onCaptureRequested();
            }
            return true;
        }
        focusAreaView.setFocusCenter(event.getX(), event.getY());
        if (timerEnabled) {
            listener.onFocusCountdownRequested();
            return true;
        }
        focusAt(cam, view);
        return true;
    }

    /**
     * Maps the focus rect of the view into the camera's -1000..1000 space and starts autofocus.
     * A camera that rejects the area or the focus still gets its result through onAutoFocus.
     */
    private void focusAt(Camera cam, View view) {
        focusAreaView.showFocusing();
        try {
            final Camera.Parameters parameters = cam.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
                final RectF r = focusAreaView.getFocusRect();
                final Rect area = new Rect(
                        clamp(r.left / view.getWidth() * 2000f - 1000f),
                        clamp(r.top / view.getHeight() * 2000f - 1000f),
                        clamp(r.right / view.getWidth() * 2000f - 1000f),
                        clamp(r.bottom / view.getHeight() * 2000f - 1000f));
                if (area.width() > 0 && area.height() > 0) {
                    parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                    cam.setParameters(parameters);
                }
            }
            cam.autoFocus(this);
        } catch (RuntimeException e) {
            Log.e(TAG, "focusAt", e);
            onAutoFocus(false, cam);
        }
    }

    private static int clamp(float value) {
        return Math.round(Math.max(-1000f, Math.min(1000f, value)));
    }

    @Override
    public void onAutoFocus(boolean success, Camera cam) {
        soundPlayer.play(SOUND_FOCUS);
        focusAreaView.showResult(success);
        if (listener != null) {
            listener.onCaptureRequested();
        }
    }
}
