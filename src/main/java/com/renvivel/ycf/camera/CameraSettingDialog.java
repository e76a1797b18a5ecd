/*
 * Each getter reads one preference key and falls back to a fixed or device-based default when the
 * key is absent. The dialog shows four settings as a multi-choice list, pairing ROW_LABELS and
 * ROW_SETTINGS by index, while isOn and setOn map a setting code to its stored value. A tap stores
 * the new state at once and then reports the code and whether the stored value differed. OK only
 * closes the dialog, and any dismissal is passed to the dismiss listener.
 */
package com.renvivel.ycf.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvivel.ycf.R;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.kernelctrl.CameraDefaults;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;

/**
 * The settings of the photo camera, kept in the preferences, and the dialog that switches the
 * ones the user sees (live effect, beauty filter, sound, preview quality). Each change is
 * reported with its setting code.
 */
public class CameraSettingDialog extends DialogFragment {
    public interface SettingChangeListener {
        void onSettingChanged(int setting, boolean changed);
    }

    /**
     * Of these codes, only effect, beauty, sound and quality are reported by this dialog's rows.
     */
    public static final int SETTING_EFFECT = 2;
    public static final int SETTING_SOUND = 3;
    public static final int SETTING_BEAUTY = 4;
    public static final int SETTING_QUALITY = 5;
    public static final int SETTING_TOUCH = 6;
    public static final int SETTING_FOCUS = 8;
    public static final int SETTING_EXPOSURE = 9;
    public static final int SETTING_ASPECT_SIZE = 10;
    public static final int SETTING_FACE_DETECTION = 11;

    /**
     * Renaming a key would leave the value stored under the old name unread, so users would fall
     * back to the getter's default.
     */
    private static final String KEY_FACING_BACK = "CAMERA_SETTING_CAMERA_FACING_BACK";
    private static final String KEY_TIMER = "CAMERA_SETTING_TIMER_SECONDS";
    private static final String KEY_SOUND = "CAMERA_SETTING_SOUND";
    private static final String KEY_EFFECT = "CAMERA_SETTING_LIVE_PREVIEW";
    private static final String KEY_BEAUTY = "CAMERA_SETTING_FILTER";
    private static final String KEY_QUALITY = "CAMERA_SETTING_PREVIEW_QUALITY";
    private static final String KEY_TOUCH = "CAMERA_SETTING_TOUCH";
    private static final String KEY_CONTINUOUS_FOCUS = "CAMERA_SETTING_CONTINUOUS_FOCUS";
    private static final String KEY_EXPOSURE = "CAMERA_SETTING_EXPOSURE";
    private static final String KEY_ASPECT_SIZE = "CAMERA_SETTING_ASPECT_RATIO_SIZE";
    private static final String KEY_FACE_DETECTION_OFF = "CAMERA_SETTING_FACE_DETECTION_OFF";
    private static final String KEY_AUTO_LOCK = "CAMERA_SETTING_AUTO_LOCK";

    // the rows of the dialog and their setting codes, in the same order
    private static final int[] ROW_LABELS = {R.string.camera_preview_skin_smooth, R.string.camera_filter, R.string.camera_sound,
            R.string.camera_preview_quality};
    /**
     * Must match ROW_LABELS in length and order: onCreateDialog sizes its arrays from ROW_LABELS
     * and reads both by row index, so a shorter array here throws.
     */
    private static final int[] ROW_SETTINGS = {SETTING_EFFECT, SETTING_BEAUTY, SETTING_SOUND, SETTING_QUALITY};

    /**
     * Both listeners may stay null, in which case changes and dismissals go unreported.
     */
    private SettingChangeListener settingChangeListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * The hint about live preview is for devices where live preview is off by default.
     */
    public static boolean isLivePreviewHintEnabled() {
        // Same test as the default of isEffectEnabled, so the hint is enabled on exactly the
        // devices where the effect defaults to off.
        return CameraUtils.isLowEndDevice();
    }

    public void setSettingChangeListener(SettingChangeListener listener) {
        settingChangeListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isFacingBack() {
        // With nothing stored, false is returned, so the camera does not face back.
        return PreferenceHelper.getBoolean(KEY_FACING_BACK, false);
    }

    public void setFacingBack(boolean facingBack) {
        PreferenceHelper.putBoolean(KEY_FACING_BACK, facingBack);
    }

    /** The countdown in seconds; 0 is off. */
    public int getTimer() {
        return PreferenceHelper.getInt(KEY_TIMER, 0);
    }

    public void setTimer(int seconds) {
        PreferenceHelper.putInt(KEY_TIMER, seconds);
    }

    public boolean isTimerOn() {
        // A negative stored value also counts as off.
        return getTimer() > 0;
    }

    public boolean isSoundEnabled() {
        return PreferenceHelper.getBoolean(KEY_SOUND, true);
    }

    public boolean isEffectEnabled() {
        // The default is worked out on each call until a value is stored.
        return PreferenceHelper.getBoolean(KEY_EFFECT, !CameraUtils.isLowEndDevice());
    }

    public void setEffectEnabled(boolean enabled) {
        PreferenceHelper.putBoolean(KEY_EFFECT, enabled);
    }

    public boolean isBeautyEnabled() {
        return PreferenceHelper.getBoolean(KEY_BEAUTY, true);
    }

    public void setBeautyEnabled(boolean enabled) {
        PreferenceHelper.putBoolean(KEY_BEAUTY, enabled);
    }

    public boolean isLowQuality() {
        // The key holds true for high quality; this getter inverts it, so with nothing stored the
        // result is the opposite of CameraDefaults.defaultPreviewQuality.
        return !PreferenceHelper.getBoolean(KEY_QUALITY, CameraDefaults.defaultPreviewQuality);
    }

    /** One of the TouchActions touch settings. */
    public int getTouchSetting() {
        return PreferenceHelper.getInt(KEY_TOUCH, TouchActions.TOUCH_FOCUS_METERING);
    }

    public boolean isContinuousFocus() {
        return PreferenceHelper.getBoolean(KEY_CONTINUOUS_FOCUS, true);
    }

    public boolean isExposureEnabled() {
        return PreferenceHelper.getBoolean(KEY_EXPOSURE, true);
    }

    /** Whether the preview and picture sizes follow the chosen aspect ratio. */
    public boolean useAspectRatioSize() {
        return PreferenceHelper.getBoolean(KEY_ASPECT_SIZE, true);
    }

    public boolean isFaceDetectionDisabled() {
        // The key stores the off state, so the default false leaves face detection on.
        return PreferenceHelper.getBoolean(KEY_FACE_DETECTION_OFF, false);
    }

    public boolean isAutoLockEnabled() {
        return PreferenceHelper.getBoolean(KEY_AUTO_LOCK, false);
    }

    private boolean isOn(int setting) {
        // Any code other than effect, beauty or sound, unknown ones included, reads the quality
        // row, which is checked when quality is high.
        switch (setting) {
            case SETTING_EFFECT:
                return isEffectEnabled();
            case SETTING_BEAUTY:
                return isBeautyEnabled();
            case SETTING_SOUND:
                return isSoundEnabled();
            default:
                return !isLowQuality();
        }
    }

    private void setOn(int setting, boolean on) {
        // Sound has no public setter, so its key is written here; any other code, unknown ones
        // included, writes the quality key, with true meaning high quality.
        switch (setting) {
            case SETTING_EFFECT:
                setEffectEnabled(on);
                break;
            case SETTING_BEAUTY:
                setBeautyEnabled(on);
                break;
            case SETTING_SOUND:
                PreferenceHelper.putBoolean(KEY_SOUND, on);
                break;
            default:
                PreferenceHelper.putBoolean(KEY_QUALITY, on);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built again on each creation, so the checks show what is stored at that moment.
        final CharSequence[] labels = new CharSequence[ROW_LABELS.length];
        final boolean[] checked = new boolean[ROW_LABELS.length];
        for (int i = 0; i < ROW_LABELS.length; i++) {
            labels[i] = getString(ROW_LABELS[i]);
            checked[i] = isOn(ROW_SETTINGS[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Read before storing: with effect stored false and the row now checked,
                        // false != true gives changed true.
                        final boolean changed = isOn(ROW_SETTINGS[which]) != isChecked;
                        // Stored at once, so leaving the dialog by any route keeps every change
                        // made; there is no cancel step.
                        setOn(ROW_SETTINGS[which], isChecked);
                        if (settingChangeListener != null) {
                            settingChangeListener.onSettingChanged(ROW_SETTINGS[which], changed);
                        }
                    }
                })
                .setPositiveButton(R.string.dialog_Ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether by OK, back or otherwise.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
