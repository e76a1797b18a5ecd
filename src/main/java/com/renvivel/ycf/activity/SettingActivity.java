/*
 * Builds the settings screen: toggles and pickers that read their start state from
 * PreferenceHelper and write each change back to it. initViews binds every row to a listener
 * wrapped by the shared click throttler. The photo quality and save path pickers, the location
 * toggle and the push switch gate their changes behind warnings, permissions or a network task.
 * Only then do they persist the change through setPhotoQuality, setSavePath, setLocationSelected
 * or the push result callback. Leaving the screen opens the camera screen and finishes this
 * activity, and resume and pause send analytics events.
 */
package com.renvivel.ycf.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.renvivel.utility.PermissionHelper;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.Intents;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.clflurry.YCF_SettingEvent;
import com.renvivel.ycf.consultation.ConsultationDialogs;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.flurry.FlurryAgentHelper;
import com.renvivel.ycf.flurry.LauncherGotoEvent;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.funcam.StickerShareParams;
import com.renvivel.ycf.kernelctrl.CameraDefaults;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.networkmanager.task.UpdatePushSwitch;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.setting.PhotoQuality;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.utility.ButtonBinder;
import com.renvivel.ycf.utility.PackageUtils;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.utility.ClickThrottler2;
import com.pf.common.utility.LifecycleBinder;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as a ClickThrottler2.Throttleable by handing out the throttler owned by activityHelper, so
 * all rows bound in initViews share one throttler.
 */
public final class SettingActivity extends BaseActivity implements ClickThrottler2.Throttleable
{
    private TextView photoQualityText;
    /**
     * Holds the current photo quality; initViews replaces this default with
     * PhotoQuality.fromPreference(), and only setPhotoQuality changes it after that.
     */
    private PhotoQuality photoQuality = PhotoQuality.DEFAULT;
    private TextView savePathText;
    /**
     * Holds one of the SAVE_PATH_OPTIONS strings, compared against them by value; the picker maps
     * "Local" to row 0 and anything else to row 1.
     */
    private String savePath = "Local";
    /**
     * Created anew on each onResume and read in onPause, so the stay time it sends covers one
     * resume-to-pause span.
     */
    private YCF_SettingEvent.SettingStaytimeTracker settingEvent;
    /**
     * Index order matches the rows of the save path picker: 0 is "Local", 1 is "SD Card", and the
     * picker's which value indexes this array directly.
     */
    private static final String[] SAVE_PATH_OPTIONS = new String[]{"Local", "SD Card"};
    /**
     * Supplies the throttler, the busy indicator for the push switch and the helper passed to the
     * brand id dialog.
     */
    private final NewBaseActivity.Support activityHelper = new NewBaseActivity.Support(this);
    private View saveLocationButton;

    @Override
    public ClickThrottler2 getThrottler()
    {
        return activityHelper.getThrottler();
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            goBack();
        }
    };

    /**
     * Shows a single-choice list of the supported photo qualities and applies the picked one,
     * routing UltraHigh on weak devices through a warning first.
     */
    private final View.OnClickListener photoQualityPickerListener = new View.OnClickListener()
    {
        // Last dialog this listener showed; it is dismissed before a new one opens and again when
        // an item is picked, so this listener keeps at most one open.
        Dialog dialog;

        @Override
        public void onClick(View v)
        {
            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }
            // Stays 0 when the stored quality is not among supportedValues(), so the first row is
            // checked in that case.
            int checkedItem = 0;
            List<String> labelList= new ArrayList<>();
            PhotoQuality[] qualities = PhotoQuality.supportedValues();
            for (int index = 0; index < qualities.length; ++index)
            {
                final PhotoQuality quality = qualities[index];
                if (photoQuality == quality)
                {
                    checkedItem = index;
                }
                labelList.add(qualityLabel(quality));
            }
            final String[] options = labelList.toArray(new String[labelList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.SettingDialog);
            builder.setTitle(R.string.setting_photo_quality);
            builder.setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Picking the already active quality does nothing. UltraHigh gets a warning
                    // when a large photo has failed once or the device reports 1,500,000 KB of
                    // memory or less. For example, 1,400,000 KB shows the warning, while 2,000,000
                    // KB with no earlier failure applies UltraHigh directly.
                    if (photoQuality != qualities[which])
                    {
                        Integer save = Globals.getInstance().getMemoryTotalKb();
                        if (qualities[which] == PhotoQuality.UltraHigh && (PreferenceHelper.isApplyLargePhotoFailedOnce() || save <= 1500000))
                        {
                            showUltraHighWarning(qualities[which]);
                        }
                        else
                        {
                            setPhotoQuality(qualities[which]);
                        }
                    }
                }
            });
            dialog = builder.show();
            tintDialog(dialog, Color.parseColor("#F9B207"));
        }
    };

    /**
     * Shows the Local/SD Card choice and applies it, but SD card selection goes through API level
     * and mount checks that can end in a confirm dialog or an error instead.
     */
    private final View.OnClickListener savePathPickerListener = new View.OnClickListener()
    {
        Dialog dialog;

        @Override
        public void onClick(View v)
        {
            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }
            // Any stored value other than "Local" (case ignored) checks the SD card row; without a
            // mounted card the Local row is checked whatever is stored.
            int checkedItem = savePath.equalsIgnoreCase("Local") ? 0 : 1;
            final String[] options = {
                    getString(R.string.setting_photo_path_local),
                    getString(R.string.setting_photo_path_sdcard)};
            if (!Exporter.isSdCardMounted())
                checkedItem = 0;
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.select_dialog_singlechoice_save_path,
                    options);
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.SettingDialog);
            builder.setTitle(R.string.setting_photo_save_path);
            builder.setSingleChoiceItems(arrayAdapter, checkedItem, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (!savePath.equals(SAVE_PATH_OPTIONS[which]))
                    {
                        // For the SD card row: above KITKAT with a card mounted, the user must
                        // confirm first. On KITKAT itself, or above it with no card, the app
                        // warning is shown and nothing changes. Below KITKAT, an unmounted card
                        // shows the not-mounted error and a mounted one falls through to
                        // setSavePath.
                        if (which == 1)
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Exporter.isSdCardMounted())
                                {
                                    confirmSdCardSave(SAVE_PATH_OPTIONS[which]);
                                    return;
                                }
                                showSaveError(R.string.setting_save_photo_app_warning);
                                return;
                            }
                            else if (!Exporter.isSdCardMounted())
                            {
                                showSaveError(R.string.setting_sdcard_not_mounted);
                                return;
                            }
                        }
                        setSavePath(SAVE_PATH_OPTIONS[which]);
                    }
                }
            });
            dialog = builder.show();
            tintDialog(dialog, Color.parseColor("#F9B207"));
        }
    };

    /**
     * Flips a toggle row's selected state and stores the new state as a boolean under its
     * preference key; with a null key only the view changes.
     */
    private static class PreferenceToggleListener implements View.OnClickListener
    {

        private String key;

        PreferenceToggleListener(String key)
        {
            this.key = key;
        }

        @Override
        public final void onClick(View v)
        {
            boolean isSelected = !v.isSelected();
            v.setSelected(isSelected);
            if (key != null)
            {
                PreferenceHelper.putBoolean(key, isSelected);
            }
        }
    }

    private final View.OnClickListener launchWithCameraListener = new PreferenceToggleListener("LAUNCH_WITH_CAMERA");

    private final View.OnClickListener continuousShotListener = new PreferenceToggleListener("CONTINUOUS_SHOT");

    private final View.OnClickListener autoFlipPhotoListener = new PreferenceToggleListener("AUTO_FLIP_PHOTO");

    private final View.OnClickListener screenBrightnessListener = new PreferenceToggleListener("INC_CAMERA_SCREEN_BRIGHTNESS");

    private final View.OnClickListener cameraFilterListener = new PreferenceToggleListener("CAMERA_SETTING_FILTER");

    private final View.OnClickListener cameraSoundListener = new PreferenceToggleListener("CAMERA_SETTING_SOUND");

    private final View.OnClickListener previewQualityListener = new PreferenceToggleListener("CAMERA_SETTING_PREVIEW_QUALITY");

    private final View.OnClickListener livePreviewListener = new PreferenceToggleListener("CAMERA_SETTING_LIVE_PREVIEW");

    /**
     * Turning location tagging on first goes through the permission request and only becomes
     * selected once granted; turning it off stores false right away. The view is not flipped here,
     * because setLocationSelected sets it.
     */
    private final View.OnClickListener saveLocationListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean isSelected = !v.isSelected();
            if (isSelected)
            {
                requestLocationPermission();
            }
            else
            {
                setLocationSelected(false);
            }
        }
    };

    final private View.OnClickListener rateUsListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Records that the user rated the app only when the store page could be opened;
            // otherwise it just logs.
            if (MarketUtils.openInPlayStore(SettingActivity.this))
            {
                PreferenceHelper.putBoolean("HAS_RATE_THIS_APP", true);
            }
            else
            {
                Log.d("SettingActivity", "[onRateButtonClick] startActivity exception");
            }
        }
    };

    final private View.OnClickListener feedbackListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final NetworkFeedback.FeedbackConfig feedbackConfig = Globals.buildFeedbackConfig();
            com.torletro.beautycircle.Intents.openFeedback(SettingActivity.this, feedbackConfig, R.layout.activity_edit_feedback, R.layout.activity_preview_feedback);
        }
    };

    final private View.OnClickListener aboutListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
        }
    };

    final private View.OnClickListener faqListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Shows the no-network dialog and opens nothing while offline.
            if (!NetworkManager.isNetworkConnected())
            {
                showNetworkError();
                return;
            }
            Intent intent = new Intent(getApplicationContext(), WebViewerExActivity.class);
            intent.putExtra("RedirectUrl", "http://www.vendor.example/stat/faq/app/enu/Android-index.html");
            intent.putExtra("Title", getString(R.string.setting_faq));
            // TopBarStyle 2 and the Title extra are read by WebViewerExActivity.
            intent.putExtra("TopBarStyle", 2);
            startActivity(intent);
        }
    };

    final private View.OnClickListener followFacebookListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            String url = getString(R.string.setting_follow_fb_url);
            try
            {
                // Falls back to the plain web URL when the app is not enabled. When it is enabled,
                // a version code of at least 3002850 wraps the web URL in the facewebmodal deep
                // link, and lower versions use the profile id link.
                String target = url;
                // Open the page in the Facebook app when it is installed
                if (PackageUtils.isPackageEnabled("com.facebook.katana"))
                {
                    if (com.pf.common.android.PackageUtils.getVersionCode("com.facebook.katana") >= 3002850)
                    {
                        target = "fb://facewebmodal/f?href=" + url;
                    }
                    else
                    {
                        target = "fb://profile/" + getString(R.string.setting_follow_fb_id);
                    }
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                startActivity(i);
            }
            catch (Exception e)
            {
                // Any exception while building or starting the deep link, such as no activity
                // handling it, retries with the plain web URL.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        }
    };

    public View.OnClickListener cloudAlbumListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            FlurryAgentHelper.logEvent(new LauncherGotoEvent(LauncherGotoEvent.DestName.CloudAlbum));

            String packageName = "com.torletro.U";
            ActivityInfo activityInfo = PackageUtils.queryActivityInfo(getPackageManager(), packageName, "android.intent.action.SEND", "android.intent.category.DEFAULT", "image/*");
            if (activityInfo == null)
            {
                packageName = "com.torletro.U_beta";
                activityInfo = PackageUtils.queryActivityInfo(getPackageManager(), packageName, "android.intent.action.SEND", "android.intent.category.DEFAULT", "image/*");
            }
            if (activityInfo == null)
            {
                MarketUtils.openInPlayStoreWithReferrer(SettingActivity.this, "com.torletro.U", "CloudAlbum");
            }
            else
            {
                packageName = activityInfo.packageName;
                String activityName = activityInfo.name;
                // Explicit component plus the SEND action, with extras asking the other app to
                // open its album for this product.
                Intent intent = new Intent();
                intent.setClassName(packageName, activityName);
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("ProductName", "YouCamFun");
                intent.putExtra("Album", true);
                startActivity(intent);
            }
        }
    };

    final private View.OnClickListener noticeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            FlurryAgentHelper.logEvent(new LauncherGotoEvent(LauncherGotoEvent.DestName.Notice));
            Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
            intent.putExtra("BaseActivity_PREVIOUS_ACTIVITY", ViewName.launcher);
            startActivity(intent);
        }
    };

    /**
     * Flips the push toggle at once and shows a busy indicator while the server call runs. The
     * switch is reverted if the call fails or is cancelled.
     */
    final private View.OnClickListener pushNotificationListener = new View.OnClickListener()
    {

        @Override
        public void onClick(final View v)
        {
            final boolean enabled = !v.isSelected();
            v.setSelected(enabled);

            final LoadingIndicator busy = activityHelper.showBusyIndicator();

            NetworkManager.getInstance().enqueueTask(new UpdatePushSwitch(enabled, new UpdatePushSwitch.PushSwitchListener()
            {

                @Override
                public void onError(TaskFailure result)
                {
                    Log.e("SettingActivity", "Switch push notification option error :" + result);
                    // A no-connection status maps to the network-not-available message and any
                    // other failure to the server-not-available message; both revert the toggle.
                    complete(true, true, result.getStatus() == NetworkManager.ResponseStatus.NETWORK_NO_CONNECTION
                            ? R.string.network_not_available
                            : R.string.network_server_not_available);
                }

                @Override
                public void onResult(Void result)
                {
                    // The local preference is updated only after the server accepts the change.
                    PreferenceHelper.setEventsNotificationStatus(enabled);
                    complete(false, false, 0);
                }

                @Override
                public void onCancel(Void result)
                {
                    complete(true, false, 0);
                }

                // Runs on the UI thread, whatever thread the callback uses, because it touches the
                // view and closes the indicator. The revert flips the current selected state back
                // rather than restoring a saved value.
                private void complete(final boolean revert, final boolean showError, final int errorMsgId)
                {
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (revert)
                            {
                                v.setSelected(!v.isSelected());
                            }
                            busy.close();
                            if (showError)
                            {
                                showSaveError(errorMsgId);
                            }
                        }
                    });
                }
            }));
        }
    };

    /**
     * Opens the brand id dialog after five taps on the top toolbar within a 3000 ms window
     * measured from the first tap of the burst.
     */
    final private View.OnClickListener secretTapListener = new View.OnClickListener()
    {
        private long burstStart;
        private int tapCount;

        @Override
        public void onClick(View v)
        {
            // Taps are ignored entirely when LifecycleBinder's condition check fails for this
            // activity, so they do not count toward the burst.
            if (!LifecycleBinder.conditionFor(SettingActivity.this).check())
            {
                return;
            }
            // 5 clicks in 3 sec
            long now = System.currentTimeMillis();
            // Example: taps at 0, 500, 1000, 1500 and 2000 ms reach a count of 5 and open the
            // dialog. If the fourth tap came at 3500 ms instead, the window would restart there
            // with a count of 1.
            if (0 == tapCount)
            {
                burstStart = now;
            }
            else if (now - burstStart > 3000)
            {
                tapCount = 0;
                burstStart = now;
            }
            if (++tapCount >= 5)
            {
                // Resets the count so the next burst starts from zero after the dialog opens.
                tapCount = 0;
                ConsultationDialogs.showBrandIdDialog(SettingActivity.this, activityHelper);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(null);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    @Override
    protected void onResume()
    {
        // The badge is refreshed on every resume, so it updates after returning from the notice
        // screen.
        super.onResume();
        refreshNoticeBadge();
        Globals.getInstance().setCurrentViewName((ViewName)null);
        settingEvent = new YCF_SettingEvent.SettingStaytimeTracker();
        new YCF_SettingEvent.SettingOperationTracker(YCF_SettingEvent.Operation.SHOW).sendOperation();
    }

    @Override
    protected void onPause()
    {
        // Set before sending the stay time, from the tracker created in the matching onResume.
        Globals.getInstance().setCurrentViewName(ViewName.settingPage);
        settingEvent.sendStaytime();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the first back key down and starts tracking it so that onKeyUp can tell a full,
        // uncancelled press; repeats go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Goes back only for a tracked, uncancelled back press while no fragment back stack
        // entries exist; otherwise the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getFragmentManager().getBackStackEntryCount() == 0
                && event.isTracking()
                && !event.isCanceled())
        {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Leaves settings by reopening the camera screen with clear-top, passing params built from
     * this activity's own intent, then finishes with a slide animation. Returning true marks the
     * exit as handled.
     */
    @Override
    public boolean onBackPressedExit()
    {
        // The source is set before the camera is opened so the live-cam event sees SETTING.
        YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.SETTING);
        Intent camParams = new StickerShareParams.StickerShareParamsBuilder(getIntent()).buildIntent();
        Intents.openFunCamClearTop(this, camParams);

        finish();
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_top_fast);
        return true;
    }

    /**
     * Binds each row to its throttled listener and sets its start state from the stored
     * preference. The defaults are false for launch-with-camera and continuous shot, and true for
     * auto flip, filter and sound. Preview quality and live preview get device-based defaults.
     */
    private void initViews()
    {
        findViewById(R.id.settingTopToolBar).setOnClickListener(secretTapListener);

        ButtonBinder.bindToggle(findViewById(R.id.launchWithCameraBtn), R.string.setting_launch_with_camera, getThrottler().throttleClickDefault(launchWithCameraListener))
                .setSelected(PreferenceHelper.getBoolean("LAUNCH_WITH_CAMERA", false));

        ButtonBinder.bindToggle(findViewById(R.id.continuousShotBtn), R.string.setting_continuouss_shot, getThrottler().throttleClickDefault(continuousShotListener))
                .setSelected(PreferenceHelper.getBoolean("CONTINUOUS_SHOT", false));

        ButtonBinder.bindToggle(findViewById(R.id.autoFlipPhotoBtn), R.string.setting_auto_flip_photo, getThrottler().throttleClickDefault(autoFlipPhotoListener))
                .setSelected(PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true));

        ButtonBinder.bindToggle(findViewById(R.id.cameraFilterButton), R.string.camera_filter, getThrottler().throttleClickDefault(cameraFilterListener))
                .setSelected(PreferenceHelper.getBoolean("CAMERA_SETTING_FILTER", true));

        ButtonBinder.bindToggle(findViewById(R.id.cameraSoundButton), R.string.camera_sound, getThrottler().throttleClickDefault(cameraSoundListener))
                .setSelected(PreferenceHelper.getBoolean("CAMERA_SETTING_SOUND", true));

        ButtonBinder.bindToggle(findViewById(R.id.cameraQualityButton), R.string.camera_preview_quality, getThrottler().throttleClickDefault(previewQualityListener))
                .setSelected(PreferenceHelper.getBoolean("CAMERA_SETTING_PREVIEW_QUALITY", CameraDefaults.defaultPreviewQuality));

        ButtonBinder.bindToggle(findViewById(R.id.cameraLivePreviewButton), R.string.camera_preview_skin_smooth, getThrottler().throttleClickDefault(livePreviewListener))
                .setSelected(PreferenceHelper.getBoolean("CAMERA_SETTING_LIVE_PREVIEW", !CameraUtils.isLowEndDevice()));

        // Kept in a field because setLocationSelected updates this row after the permission flow.
        saveLocationButton = ButtonBinder.bindToggle(findViewById(R.id.saveLocationBtn), R.string.setting_photo_save_location, getThrottler().throttleClickDefault(saveLocationListener));
        boolean isPhotoTaggingLocation = PreferenceHelper.isCameraSettingGps();
        saveLocationButton.setSelected(isPhotoTaggingLocation);

        ButtonBinder.bindToggle(findViewById(R.id.incCameraScreenBrightnessBtn), R.string.setting_inc_camera_screen_brightness, getThrottler().throttleClickDefault(screenBrightnessListener))
                .setSelected(PreferenceHelper.isIncCameraScreenBrightness());

        photoQualityText = ButtonBinder.bindItem(findViewById(R.id.photoQualityBtn), R.string.setting_photo_quality, getThrottler().throttleClickDefault(photoQualityPickerListener));
        photoQualityText.setText(qualityLabel(photoQuality));
        // The stored quality replaces the field default and the label is set again.
        photoQuality = PhotoQuality.fromPreference();
        photoQualityText.setText(qualityLabel(photoQuality));

        savePathText = (TextView) findViewById(R.id.savePathTextView);
        // Without a mounted card the stored path is forced back to Local before it is read, so
        // savePath never starts as SD Card in that case.
        if (!Exporter.isSdCardMounted())
        {
            setSavePath("Local");
        }
        final String photoPath = Exporter.getExportFolderPath();

        savePath = PreferenceHelper.getString("PHOTO_SAVE_PATH", "Local");
        savePathText.setText(photoPath);
        // The save path row is optional in the layout, so its listener is attached only when the
        // view exists.
        if (findViewById(R.id.photoSavePathBtn) != null)
        {
            findViewById(R.id.photoSavePathBtn).setOnClickListener(getThrottler().throttleClickDefault(savePathPickerListener));
        }

        ButtonBinder.bindItem(findViewById(R.id.NoticesBtn), R.string.more_notice, getThrottler().throttleClickDefault(noticeListener));

        ButtonBinder.bindToggle(findViewById(R.id.PushNotificationBtn), R.string.setting_push_notifications, getThrottler().throttleClickDefault(pushNotificationListener))
                .setSelected(PreferenceHelper.isEventsNotificationEnabled());

        ButtonBinder.bindItem(findViewById(R.id.rateUsBtn), R.string.setting_rate_us, getThrottler().throttleClickDefault(rateUsListener));

        // The feedback row is bound and made visible only when feedback is enabled.
        if (Globals.feedbackEnabled)
        {
            ButtonBinder.bindItem(findViewById(R.id.sendFeedbackBtn), R.string.setting_feedback, getThrottler().throttleClickDefault(feedbackListener));
            findViewById(R.id.sendFeedbackBtn).setVisibility(View.VISIBLE);
        }

        ButtonBinder.bindItem(findViewById(R.id.aboutBtn), R.string.AboutPage_About, getThrottler().throttleClickDefault(aboutListener));

        ButtonBinder.bindItem(findViewById(R.id.faqBtn), R.string.setting_faq, getThrottler().throttleClickDefault(faqListener));
        // The FAQ row is made visible only for an English default locale; it is always bound.
        if (Locale.getDefault().getLanguage().equals("en"))
        {
            findViewById(R.id.faqBtn).setVisibility(View.VISIBLE);
        }

        ButtonBinder.bindItem(findViewById(R.id.followUsBtn), R.string.setting_follow_us, getThrottler().throttleClickDefault(followFacebookListener));
        findViewById(R.id.followUsBtn).setVisibility(Globals.isFollowUsEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(getThrottler().throttleClickDefault(backClickListener));
    }

    /**
     * Updates the field, the label and the stored "PHOTO_QUALITY" string from
     * PhotoQuality.toString(), keeping all three in step.
     */
    private void setPhotoQuality(final PhotoQuality photoQuality)
    {
        SettingActivity.this.photoQuality = photoQuality;
        photoQualityText.setText(qualityLabel(photoQuality));
        PreferenceHelper.putString("PHOTO_QUALITY", SettingActivity.this.photoQuality.toString());
    }

    /**
     * Stores the choice, then reads the export folder path again so the label shows the folder
     * that follows from the new choice.
     */
    private void setSavePath(String savePath)
    {
        this.savePath = savePath;
        PreferenceHelper.putString("PHOTO_SAVE_PATH", SettingActivity.this.savePath);
        final String photoPath = Exporter.getExportFolderPath();
        savePathText.setText(photoPath);
    }

    /**
     * Colours the title divider and title text of a platform dialog, looking both up through their
     * android framework ids; if either view is not found it is skipped.
     */
    public static void tintDialog(Dialog dialog, int color)
    {
        // Title views of the platform dialog are looked up by their framework ids
        final Resources resources = dialog.getContext().getResources();
        final View titleDivider = dialog.findViewById(resources.getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null)
        {
            titleDivider.setBackgroundColor(color);
        }
        final TextView alertTitle = (TextView) dialog.findViewById(resources.getIdentifier("android:id/alertTitle", null, null));
        if (alertTitle != null)
        {
            alertTitle.setTextColor(color);
        }
    }

    /**
     * Needs only coarse location. When it is already held, tagging turns on at once; otherwise the
     * permission request flow starts with a failure message and nothing is selected yet.
     */
    private void requestLocationPermission()
    {
        final ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!PermissionHelper.hasPermissions(this, permissions))
            Globals.startPermissionRequestWithOptions(this, getString(R.string.location_permission_fail), permissions, null, null, null, null, true);
        else
            setLocationSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A result for request code 1000 with RESULT_OK turns location tagging on; other results
        // leave it unchanged before the superclass sees them.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK)
            setLocationSelected(true);

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Keeps the row's selected state and the stored GPS setting equal; the row update is skipped
     * when the row was never bound.
     */
    private void setLocationSelected(boolean enable)
    {
        if (saveLocationButton != null)
            saveLocationButton.setSelected(enable);

        PreferenceHelper.setCameraSettingGps(enable);
    }

    private void showNetworkError()
    {
        new app.dialogs.AlertDialog.Builder(this)
                .setMessage(R.string.network_not_available)
                .setPositiveButton(R.string.dialog_Ok, null)
                .setPositiveButtonColor(getResources().getColor(R.color.no_network_dialog_ok))
                .setPositiveButtonStyle(app.dialogs.AlertDialog.TextStyle.BOLD)
                .show();
    }

    private String qualityLabel(PhotoQuality pq)
    {
        return getResources().getString(pq.getLabelResId());
    }

    /**
     * Uses a stronger message when a large photo has failed before. OK applies the given quality
     * and Cancel leaves the current one in place.
     */
    private void showUltraHighWarning(final PhotoQuality photoQuality)
    {
        new app.dialogs.AlertDialog.Builder(this)
                .setMessage(PreferenceHelper.isApplyLargePhotoFailedOnce() ? R.string.setting_ultra_high_warning_failed_once : R.string.setting_ultra_high_warning)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setPhotoQuality(photoQuality);
                    }
                })
                .setPositiveButtonColor(Globals.getInstance().getResources().getColor(R.color.no_network_dialog_ok))
                .setPositiveButtonStyle(app.dialogs.AlertDialog.TextStyle.BOLD)
                .setNegativeButton(R.string.dialog_Cancel, (DialogInterface.OnClickListener) null)
                .show();
    }

    /**
     * Shows nothing when LifecycleBinder's condition check fails for this activity, which can
     * happen when the push callback returns after the screen is gone.
     */
    private void showSaveError(int msg)
    {
        if (!LifecycleBinder.conditionFor(this).check())
            return;

        new app.dialogs.AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_Ok, null)
                .show();
    }

    /**
     * Applies the SD card path only when the user confirms; Cancel keeps the current path.
     */
    private void confirmSdCardSave(final String path)
    {
        new app.dialogs.AlertDialog.Builder(this)
                .setMessage(R.string.setting_save_photo_app_remove)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d("SettingActivity", "save photo at sd card button ok click");
                        setSavePath(path);
                    }
                })
                .setPositiveButtonColor(Globals.getInstance().getResources().getColor(R.color.no_network_dialog_ok))
                .setNegativeButton(R.string.dialog_Cancel, (DialogInterface.OnClickListener) null)
                .show();
    }

    /**
     * Reads the notice badge state and shows or hides the badge image inside the notice row;
     * INVISIBLE keeps its layout space when hidden.
     */
    private void refreshNoticeBadge()
    {
        boolean showBadge = MoreViewUtils.hasNewBadge(NewBadgeState.BadgeItemType.NoticeItem);
        findViewById(R.id.NoticesBtn).
                findViewById(R.id.bc_new_image).
                setVisibility(showBadge ? View.VISIBLE : View.INVISIBLE);
    }

}
