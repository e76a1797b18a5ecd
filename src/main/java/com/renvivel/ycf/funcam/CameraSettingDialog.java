/*
 * Dialog holding five camera toggles (timer, filter, sound, live preview, face metering) and a
 * camera-facing flag, all stored through PreferenceHelper under fixed keys. The constructor reads
 * the stored values and writes them straight back, so every key exists after the first dialog is
 * built. onCreate looks up the buttons and gives them one shared click listener, which flips the
 * matching flag, updates the button's selected state, saves all six values and reports the change.
 * The setters that touch buttons depend on onCreate having run, and setFaceMeteringVisible takes
 * effect in onStart. Camera and volume keys are consumed, and callers cannot replace that key
 * listener.
 */
package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;

import app.dialogs.BaseDialog;

public final class CameraSettingDialog extends BaseDialog
{
    /**
     * Called after each toggle has been applied and saved, with the Setting that was flipped.
     */
    public interface SettingListener
    {
        public void onSettingChanged(Setting which);
    }

    /**
     * Set when the class loads and set again by every constructor, so each dialog sees the current
     * result of isLowEndDevice().
     */
    private static boolean deviceRestricted;
    static
    {
        initDeviceRestriction();
    }

    /**
     * Identifies which toggle changed; PREVIEW stands for the live preview button.
     */
    public enum Setting
    {
        TIMER,
        FILTER,
        SOUND,
        PREVIEW,
        FACE_METERING,
    }

    private View timerButton, filterButton, soundButton, livePreviewButton;
    private View faceMeteringContainer, faceMeteringDivider;
    private View faceMeteringButton;
    private SettingListener settingListener;
    private boolean faceMeteringVisible;
    private boolean cameraFacingBack = false;
    private boolean timerOn = false;
    private boolean filterOn = true;
    private boolean soundOn = true;
    private boolean livePreviewOn = true;
    private boolean faceMeteringOn = true;

    /**
     * Refreshes the device restriction first, because loadSettings uses it as the live preview
     * default. For example, on a low-end device with nothing stored, live preview loads as false
     * and saveSettings then stores false.
     */
    CameraSettingDialog(Activity activity)
    {
        super(activity, R.layout.dialog_camera_setting);
        initDeviceRestriction();
        livePreviewOn = !deviceRestricted;
        loadSettings();
        saveSettings();
    }

    /**
     * Defaults apply only when a key has never been stored: timer off, camera facing not back,
     * filter, sound and face metering on, live preview on unless the device is restricted.
     */
    private void loadSettings()
    {
        cameraFacingBack = PreferenceHelper.getBoolean("CAMERA_SETTING_CAMERA_FACING_BACK", false);
        timerOn = PreferenceHelper.getBoolean("CAMERA_SETTING_TIMER", false);
        filterOn = PreferenceHelper.getBoolean("CAMERA_SETTING_FILTER", true);
        soundOn = PreferenceHelper.getBoolean("CAMERA_SETTING_SOUND", true);
        livePreviewOn = PreferenceHelper.getBoolean("CAMERA_SETTING_LIVE_PREVIEW", !deviceRestricted);
        faceMeteringOn = PreferenceHelper.getBoolean("CAMERA_SETTING_FACE_METERING", true);
    }

    /**
     * Writes all six keys on every call, not just the one that changed.
     */
    private void saveSettings()
    {
        PreferenceHelper.putBoolean("CAMERA_SETTING_CAMERA_FACING_BACK", cameraFacingBack);
        PreferenceHelper.putBoolean("CAMERA_SETTING_TIMER", timerOn);
        PreferenceHelper.putBoolean("CAMERA_SETTING_FILTER", filterOn);
        PreferenceHelper.putBoolean("CAMERA_SETTING_SOUND", soundOn);
        PreferenceHelper.putBoolean("CAMERA_SETTING_LIVE_PREVIEW", livePreviewOn);
        PreferenceHelper.putBoolean("CAMERA_SETTING_FACE_METERING", faceMeteringOn);
    }

    /**
     * The private setters keep the field and its button's selected state in step; they need the
     * buttons that onCreate assigns.
     */
    private void setFaceMeteringOn(boolean faceMeteringOn)
    {
        this.faceMeteringOn = faceMeteringOn;
        faceMeteringButton.setSelected(faceMeteringOn);
    }

    private void setFilterOn(boolean filterOn)
    {
        this.filterOn = filterOn;
        filterButton.setSelected(filterOn);
    }

    private void setLivePreviewOn(boolean livePreviewOn)
    {
        this.livePreviewOn = livePreviewOn;
        livePreviewButton.setSelected(livePreviewOn);
    }

    private void setSoundOn(boolean soundOn)
    {
        this.soundOn = soundOn;
        soundButton.setSelected(soundOn);
    }

    private static void initDeviceRestriction()
    {
        deviceRestricted = CameraUtils.isLowEndDevice();
    }

    /** @return whether live preview should be disabled by default */
    public static boolean getDeviceRestricted()
    {
        return deviceRestricted;
    }

    public void setSettingListener(SettingListener settingListener)
    {
        this.settingListener = settingListener;
    }

    /**
     * Read only in onStart, so it must be set before the dialog is shown to affect that showing.
     */
    public void setFaceMeteringVisible(boolean faceMeteringVisible)
    {
        this.faceMeteringVisible = faceMeteringVisible;
    }

    /**
     * Updates timerButton, so it needs onCreate to have run; unlike a click, it does not save or
     * notify.
     */
    public void setTimerOn(boolean timerOn)
    {
        this.timerOn = timerOn;
        timerButton.setSelected(timerOn);
    }

    /**
     * Touches no view, so it works before onCreate, and it persists the value at once.
     */
    public void setCameraFacingBack(boolean cameraFacingBack)
    {
        this.cameraFacingBack = cameraFacingBack;
        saveSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = getContentView();
        // A click on the dialog's content view that no button handles closes the dialog.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        timerButton = view.findViewById(R.id.cameraTimerButton);
        filterButton = view.findViewById(R.id.cameraFilterButton);
        soundButton = view.findViewById(R.id.cameraSoundButton);
        livePreviewButton = view.findViewById(R.id.cameraLivePreviewButton);
        faceMeteringContainer = view.findViewById(R.id.faceMeteringContainer);
        faceMeteringDivider = view.findViewById(R.id.faceMeteringDivider);
        faceMeteringButton = view.findViewById(R.id.faceMeteringButton);

        // One listener serves all five buttons and tells them apart by identity.
        final View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stays null if the clicked view matches none of the buttons, and the listener is
                // then told null.
                Setting which = null;
                if (view == timerButton)
                {
                    which = Setting.TIMER;
                    setTimerOn(!timerOn);
                }
                else if (view == filterButton)
                {
                    which = Setting.FILTER;
                    setFilterOn(!filterOn);
                }
                else if (view == soundButton)
                {
                    which = Setting.SOUND;
                    setSoundOn(!soundOn);
                }
                else if (view == livePreviewButton)
                {
                    which = Setting.PREVIEW;
                    setLivePreviewOn(!livePreviewOn);
                }
                else if (view == faceMeteringButton)
                {
                    which = Setting.FACE_METERING;
                    setFaceMeteringOn(!faceMeteringOn);
                }

                // Saving after each toggle keeps preferences equal to the fields, so a later
                // dialog loads the same state.
                saveSettings();
                if (settingListener != null)
                    settingListener.onSettingChanged(which);
            }
        };
        timerButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        soundButton.setOnClickListener(clickListener);
        livePreviewButton.setOnClickListener(clickListener);
        faceMeteringButton.setOnClickListener(clickListener);

        // Calls the superclass directly because this class's own setOnKeyListener throws.
        super.setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Returning true marks camera and volume key presses as handled, so the dialog
                // does not process them further.
                return (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
            }
        });

        // Copies the values loaded in the constructor onto the freshly found buttons.
        setTimerOn(timerOn);
        setFilterOn(filterOn);
        setSoundOn(soundOn);
        setLivePreviewOn(livePreviewOn);
        setFaceMeteringOn(faceMeteringOn);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Applied on every start, so a changed faceMeteringVisible shows up the next time the
        // dialog appears.
        if (faceMeteringVisible)
        {
            faceMeteringContainer.setVisibility(View.VISIBLE);
            faceMeteringDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            faceMeteringContainer.setVisibility(View.GONE);
            faceMeteringDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener)
    {
        // Refusing outside listeners keeps the key handling set in onCreate in place.
        throw new UnsupportedOperationException();
    }

    /**
     * Getters return in-memory state, which can differ from stored preferences after setTimerOn
     * until the next save.
     */
    public boolean isCameraFacingBack()
    {
        return cameraFacingBack;
    }

    public boolean isFaceMeteringOn()
    {
        return faceMeteringOn;
    }

    public boolean isFilterOn()
    {
        return filterOn;
    }

    public boolean isLivePreviewOn()
    {
        return livePreviewOn;
    }

    public boolean isSoundOn()
    {
        return soundOn;
    }

    public boolean isTimerOn()
    {
        return timerOn;
    }
}
