/*
 * Shows the eye-blink settings screen: a master toggle row that reveals a detail panel, plus
 * front-camera single and multiple option rows, each mirrored to a boolean preference. Every row's
 * selected state is read back from preferences in refreshOptionStates, which runs once after setup
 * and again after each master toggle. Turning the master on forces single off and multiple on.
 * Turning off the last selected front option turns the master off instead, by clicking it
 * programmatically. The top-bar back button and a tracked back-key release both call goBack.
 */
package com.renvivel.ycf.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.utility.ButtonCellBinder;
import com.renvivel.ycf.utility.IntroDialogUtils;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.android.DeveloperMode;

public class EyeBlinkSettingActivity extends BaseActivity {

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The icon stays disabled while the intro dialog is up, and the dismiss listener
            // re-enables it, so repeated taps cannot open a second dialog.
            v.setEnabled(false);
            IntroDialogUtils.showIntroDialog(IntroDialogUtils.IntroDialogType.CAMERA_EYE_BLINKING_HINT, EyeBlinkSettingActivity.this, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    v.setEnabled(true);
                }
            }, true);
        }
    };

    private View assistButton;
    private View detailView;
    /**
     * These hold the pending state of the two front options. refreshOptionStates loads them from
     * preferences, and a click listener overwrites the tapped one before checking whether both are
     * off.
     */
    private boolean frontSingleSelected;
    private boolean frontMultipleSelected;

    private View.OnClickListener assistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This flips and persists the master flag first, so the selected state read below is
            // already the new one.
            toggleOption(v, "CAMERA_SETTING_EYE_BLINKING_V2");
            detailView.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
            if (v.isSelected()) {
                // Enabling the master resets the front choice to multiple only; for example,
                // single true and multiple false become single false and multiple true. Disabling
                // the master leaves both preferences untouched.
                PreferenceHelper.putBoolean("KEY_EYE_BLINK_FRONT_SINGLE_V2", false);
                PreferenceHelper.putBoolean("KEY_EYE_BLINK_FRONT_MULTIPLE_V2", true);
            }
            // Rebinds every row from preferences so the front rows show the values just written.
            refreshOptionStates();
        }
    };

    private View.OnClickListener frontSingleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Holds the state the row would have after this tap, before anything is persisted.
            frontSingleSelected = !v.isSelected();
            // Clearing the last selected front option is not stored; the master is switched off
            // instead. Example: single off and multiple on, then a tap on multiple makes both
            // flags false, so the master goes off while the multiple preference stays true.
            if (isNoFrontOptionSelected()) {
                clickAssistButtonSilently();
            } else {
                toggleOption(v, "KEY_EYE_BLINK_FRONT_SINGLE_V2");
            }
        }
    };

    private View.OnClickListener frontMultipleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            frontMultipleSelected = !v.isSelected();
            if (isNoFrontOptionSelected()) {
                clickAssistButtonSilently();
            } else {
                toggleOption(v, "KEY_EYE_BLINK_FRONT_MULTIPLE_V2");
            }
        }
    };

    /**
     * Sound effects are off only around performClick, so the programmatic click runs the assist
     * listener without the tap sound.
     */
    private void clickAssistButtonSilently() {
        assistButton.setSoundEffectsEnabled(false);
        assistButton.performClick();
        assistButton.setSoundEffectsEnabled(true);
    }

    private void refreshOptionStates() {
        boolean supportFrontCamera = false;
        try {
            // Any exception from the camera query leaves supportFrontCamera false, which hides the
            // front-camera row.
            supportFrontCamera = CameraUtils.isCameraExist(Camera.CameraInfo.CAMERA_FACING_FRONT);
            DeveloperMode.isDeveloperMode();
        } catch (Exception e) {
        }
        findViewById(R.id.SettingBlinkFrontCameraBtn).setVisibility(supportFrontCamera ? View.VISIBLE : View.GONE);

        // Rebinding replaces the row's listener and refreshes the assistButton field that
        // clickAssistButtonSilently clicks.
        assistButton = ButtonCellBinder.bindSelectorRow(findViewById(R.id.SettingBlinkAssistBtn), R.string.setting_eye_blinking_option, assistClickListener);
        boolean ehanceSelected = PreferenceHelper.getBoolean("CAMERA_SETTING_EYE_BLINKING_V2", false);
        assistButton.setSelected(ehanceSelected);
        detailView.setVisibility(ehanceSelected ? View.VISIBLE : View.GONE);

        // The assignments inside setSelected sync the fields with preferences; the defaults are
        // single off and multiple on.
        ButtonCellBinder.bindSelectorRow(findViewById(R.id.SettingBlinkFrontSingleBtn), R.string.setting_eye_blinking_front_camera_single, frontSingleClickListener)
                .setSelected(frontSingleSelected = PreferenceHelper.getBoolean("KEY_EYE_BLINK_FRONT_SINGLE_V2", false));
        ButtonCellBinder.bindSelectorRow(findViewById(R.id.SettingBlinkFrontMultipleBtn), R.string.setting_eye_blinking_front_camera_multiple, frontMultipleClickListener)
                .setSelected(frontMultipleSelected = PreferenceHelper.getBoolean("KEY_EYE_BLINK_FRONT_MULTIPLE_V2", true));
    }

    private void setupTopBar() {
        View view = findViewById(R.id.general_top_bar);
        if (view != null) {
            view.findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(backClickListener);
            ((TextView) view.findViewById(R.id.moduleTitle)).setText(R.string.setting_eye_blinking_title);

            ImageView infoButton = (ImageView) view.findViewById(R.id.zoomTopToolBarBackCameraContainer);
            if (infoButton != null) {
                infoButton.setVisibility(View.VISIBLE);
                infoButton.setOnClickListener(infoClickListener);
                infoButton.setImageResource(R.drawable.setting_i_icon);
            }
        }
        // This must be looked up before refreshOptionStates, which sets its visibility.
        detailView = findViewById(R.id.SettingBlinkAssistDetailBtn);
        refreshOptionStates();
    }

    private boolean isNoFrontOptionSelected() {
        return !frontSingleSelected && !frontMultipleSelected;
    }

    /**
     * Flips the view's selection and, when key is non-null, stores the new value under that key.
     */
    private void toggleOption(View view, String key) {
        boolean selected = !view.isSelected();
        view.setSelected(selected);
        if (key != null) {
            PreferenceHelper.putBoolean(key, selected);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_eye_blinking);
        setupTopBar();
    }

    @Override
    public boolean goToSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is consumed, so key repeats fall through to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Tell the framework to start tracking this event.
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only on a tracked, uncanceled back release with no fragment on the back stack; any
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Records this page's view name while paused, and onResume clears it again.
        Globals.getInstance().setCurrentViewName(ViewName.settingEyeBlinkPage);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setCurrentViewName(null);
    }
}
