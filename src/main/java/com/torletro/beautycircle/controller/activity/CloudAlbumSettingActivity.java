/*
 * Runs the cloud backup settings screen, with switches for photo and video backup and a choice of
 * uploading over Wi-Fi only or over any network. Turning a switch on first asks for storage
 * permission if it is missing, then runs the confirmation flow, then asks the user to sign in;
 * only a successful sign-in reaches applyBackupSettings, which stores the mode and backup type in
 * BcPreferences and fades the timing section in or out. A denied permission, or a cancelled or
 * failed sign-in, goes through disableAllBackup, which clears both switches and the stored values.
 * initViews builds every row from the stored preferences and fills the view fields that all
 * listeners use, so it must run before any listener fires.
 */
package com.torletro.beautycircle.controller.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.AnimIds;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.controller.clflurry.SettingEvent;
import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.network.CloudTasks;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.StateListener;
import com.pf.common.AppContext;
import com.pf.common.android.DeveloperMode;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.ErrorConsumers;
import com.renvivel.utility.PermissionHelperEx;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import w.PreferenceView;
import ui.utility.callback.BackupConfirmFlow;

public class CloudAlbumSettingActivity extends BaseActivity {

    /**
     * Holds the switch rows; the reset listener empties it before initViews refills it.
     */
    private LinearLayout optionList;
    /**
     * Holds the timing header, the two timing rows and the usage rows, and is visible only while
     * photo or video backup is on.
     */
    private LinearLayout backupTimingLayout;
    private PreferenceView photoBackupPref;
    private PreferenceView videoBackupPref;
    private PreferenceView usageInfoPref;
    private View wifiOnlyOption;
    private View allNetworkOption;
    /**
     * Whether the timing section is currently shown, so applyBackupSettings animates only when the
     * enabled state actually flips.
     */
    private boolean backupExpanded;
    /**
     * One flow instance shared by enablePhotoBackup and enableVideoBackup.
     */
    private final BackupConfirmFlow backupConfirmFlow = new BackupConfirmFlow();

    /**
     * Turning photos on without storage permission requests it first: a grant continues to
     * enablePhotoBackup, while a denial logs a disable and clears backup for both photos and
     * videos.
     */
    private final CompoundButton.OnCheckedChangeListener photoBackupListener = new CompoundButton.OnCheckedChangeListener() {
        @SuppressLint("CheckResult")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            if (isChecked && !PermissionRequest.areGranted(CloudAlbumSettingActivity.this, storagePermissions())) {
                final PermissionRequest request = createPermissionRequest().build();
                request.requestObservable().subscribe(new PermissionRequest.RetryPermissionCallback(request) {
                    @Override
                    public void onDeniedWithRetry() {
                        super.onDeniedWithRetry();
                        logPhotoBackupToggle(false);
                        disableAllBackup();
                    }

                    @Override
                    public void onGranted() {
                        enablePhotoBackup();
                    }
                }, ErrorConsumers.errorConsumer);
            } else if (isChecked) {
                enablePhotoBackup();
            } else {
                // Turning photos off keeps the stored video choice; if video is also off,
                // applyBackupSettings stores mode 0 and fades the timing section out.
                applyBackupSettings(false, isVideoBackupEnabled());
                logPhotoBackupToggle(false);
            }
        }
    };

    /**
     * Mirrors photoBackupListener for the video switch, with the same permission check and the
     * same rollback on denial.
     */
    private final CompoundButton.OnCheckedChangeListener videoBackupListener = new CompoundButton.OnCheckedChangeListener() {
        @SuppressLint("CheckResult")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            if (isChecked && !PermissionRequest.areGranted(CloudAlbumSettingActivity.this, storagePermissions())) {
                final PermissionRequest request = createPermissionRequest().build();
                request.requestObservable().subscribe(new PermissionRequest.RetryPermissionCallback(request) {
                    @Override
                    public void onDeniedWithRetry() {
                        super.onDeniedWithRetry();
                        logVideoBackupToggle(false);
                        disableAllBackup();
                    }

                    @Override
                    public void onGranted() {
                        enableVideoBackup();
                    }
                }, ErrorConsumers.errorConsumer);
            } else if (isChecked) {
                enableVideoBackup();
            } else {
                // Turning videos off keeps the stored photo choice, which may itself store backup
                // type 1 the first time it is read.
                applyBackupSettings(isPhotoBackupEnabled(), false);
                logVideoBackupToggle(false);
            }
        }
    };

    /**
     * Attached to the all-networks row: it selects that row and switches the service to
     * all-network mode, asking for storage permission first when it is missing.
     */
    private final View.OnClickListener disableAutoBackupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!PermissionRequest.areGranted(CloudAlbumSettingActivity.this, storagePermissions())) {
                final PermissionRequest request = createPermissionRequest().build();
                request.requestObservable().subscribe(new PermissionRequest.RetryPermissionCallback(request) {
                    @Override
                    public void onDeniedWithRetry() {
                        super.onDeniedWithRetry();
                        disableAllBackup();
                    }

                    @Override
                    public void onGranted() {
                        setUploadModeSelected(false);
                        CloudAlbumService.setAllNetworkBackupMode();
                    }
                }, ErrorConsumers.errorConsumer);
            } else {
                setUploadModeSelected(false);
                CloudAlbumService.setAllNetworkBackupMode();
            }
        }
    };

    /**
     * Attached to the Wi-Fi only row: it selects that row and switches the service to Wi-Fi mode,
     * with the same permission handling as the all-networks row.
     */
    private final View.OnClickListener enableAutoBackupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!PermissionRequest.areGranted(CloudAlbumSettingActivity.this, storagePermissions())) {
                final PermissionRequest request = createPermissionRequest().build();
                request.requestObservable().subscribe(new PermissionRequest.RetryPermissionCallback(request) {
                    @Override
                    public void onDeniedWithRetry() {
                        super.onDeniedWithRetry();
                        disableAllBackup();
                    }

                    @Override
                    public void onGranted() {
                        setUploadModeSelected(true);
                        CloudAlbumService.setWifiBackupMode();
                    }
                }, ErrorConsumers.errorConsumer);
            } else {
                setUploadModeSelected(true);
                CloudAlbumService.setWifiBackupMode();
            }
        }
    };

    /**
     * initViews only adds views, so both containers are emptied first; without removeAllViews a
     * reset would append a second set of rows.
     */
    private final View.OnClickListener resetBackupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloudAlbumService.resetBackup();
            backupTimingLayout.removeAllViews();
            optionList.removeAllViews();
            initViews();
        }
    };

    /**
     * Reads the stored backup type, which is 0 when none is stored, and asks CloudAlbumService
     * whether that type includes video.
     */
    private boolean isVideoBackupEnabled() {
        return CloudAlbumService.hasVideoBackup(BcPreferences.getPrefs().getInt("CloudAlbumServiceBackupType", 0));
    }

    /**
     * Unlike the video check, this getter can write to preferences, so even a read-only caller
     * such as initViews may persist a backup type.
     */
    private boolean isPhotoBackupEnabled() {
        // No backup type stored yet but a mode is set: store backup type 1
        if (!BcPreferences.getPrefs().contains("CloudAlbumServiceBackupType")
                && BcPreferences.getPrefs().getInt("CloudAlbumServiceMode", 0) != 0) {
            BcPreferences.getPrefs().putInt("CloudAlbumServiceBackupType", 1);
        }
        return CloudAlbumService.hasPhotoBackup(BcPreferences.getPrefs().getInt("CloudAlbumServiceBackupType", 0));
    }

    /**
     * The photo check runs first, so its stored-type update happens before the video check; if
     * photos are on, the video check is skipped.
     */
    private boolean isAnyBackupEnabled() {
        return isPhotoBackupEnabled() || isVideoBackupEnabled();
    }

    /**
     * onShown and onError both go on to the sign-in prompt, so an error in the confirmation dialog
     * does not block enabling. onDismissed only unchecks the switch and writes nothing to
     * preferences.
     */
    private void enablePhotoBackup() {
        backupConfirmFlow.start(this, new BipaDialogBridge(this, new StateListener() {
            private void applyPhotoBackup() {
                showBackupRegisterPrompt(true, isVideoBackupEnabled());
                logPhotoBackupToggle(true);
            }

            @Override
            public void onShown() {
                applyPhotoBackup();
            }

            @Override
            public void onDismissed() {
                if (photoBackupPref != null) {
                    photoBackupPref.setChecked(false);
                }
            }

            @Override
            public void onError() {
                applyPhotoBackup();
            }
        }));
    }

    /**
     * Mirrors enablePhotoBackup, passing the current photo state and true for video.
     */
    private void enableVideoBackup() {
        backupConfirmFlow.start(this, new BipaDialogBridge(this, new StateListener() {
            private void applyVideoBackup() {
                showBackupRegisterPrompt(isPhotoBackupEnabled(), true);
                logVideoBackupToggle(true);
            }

            @Override
            public void onShown() {
                applyVideoBackup();
            }

            @Override
            public void onDismissed() {
                if (videoBackupPref != null) {
                    videoBackupPref.setChecked(false);
                }
            }

            @Override
            public void onError() {
                applyVideoBackup();
            }
        }));
    }

    /**
     * Builds a request for storagePermissions with the storage rationale string; all four
     * permission-checking listeners use it.
     */
    private PermissionRequest.Builder createPermissionRequest() {
        PermissionRequest.Builder builder = PermissionHelperEx.createRequestBuilder(this, StringResourceIds.bc_permission_storage_for_save_photo);
        builder.setPermissions(storagePermissions());
        return builder;
    }

    /**
     * Only constructs a SettingEvent with "enable_backup" or "disable_backup" and the label
     * "photo"; the instance is not kept.
     */
    private void logPhotoBackupToggle(boolean enabled) {
        new SettingEvent(enabled ? "enable_backup" : "disable_backup", "photo");
    }

    private void logVideoBackupToggle(boolean enabled) {
        new SettingEvent(enabled ? "enable_backup" : "disable_backup", "video");
    }

    /**
     * Mode 1 means Wi-Fi only, 2 means all networks, chosen from the current timing selection, and
     * 0 turns the service off. initViews reads the same mapping back.
     */
    private void applyBackupSettings(boolean backupPhotos, boolean backupVideos) {
        boolean cloudAlbumServiceEnable = backupPhotos || backupVideos;
        if (cloudAlbumServiceEnable) {
            // Example: photos on, videos off and the all-networks row selected stores mode 2; both
            // off stores 0 whatever row is selected.
            if (allNetworkOption.isSelected()) {
                BcPreferences.getPrefs().putInt("CloudAlbumServiceMode", 2);
            } else {
                BcPreferences.getPrefs().putInt("CloudAlbumServiceMode", 1);
            }
        } else {
            BcPreferences.getPrefs().putInt("CloudAlbumServiceMode", 0);
        }
        // The backup type is saved after the mode, so a later isPhotoBackupEnabled call finds a
        // stored type and does not write type 1.
        CloudAlbumService.saveBackupType(backupPhotos, backupVideos);

        // Example: turning video on while photos are already on leaves backupExpanded true, so
        // there is no animation and the usage figures are not reloaded.
        if (backupExpanded != cloudAlbumServiceEnable) {
            final Animation animation = AnimationUtils.loadAnimation(this,
                    cloudAlbumServiceEnable ? AnimIds.bc_fade_in_short : AnimIds.bc_fade_out_short);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // A fade-in needs the layout visible from its start, while a fade-out hides
                    // the layout only at its end so the fade can be seen.
                    if (cloudAlbumServiceEnable) {
                        backupTimingLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!cloudAlbumServiceEnable) {
                        backupTimingLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            backupTimingLayout.startAnimation(animation);
            // Set right away, not when the animation ends, so another call made during the fade
            // compares against the new state.
            backupExpanded = cloudAlbumServiceEnable;
            if (cloudAlbumServiceEnable) {
                loadCloudUsage();
            }
        }
    }

    /**
     * Keeps exactly one timing row selected; applyBackupSettings reads the all-networks row's
     * selection to choose mode 2 or 1.
     */
    private void setUploadModeSelected(boolean selectedWifiOnly) {
        wifiOnlyOption.setSelected(selectedWifiOnly);
        allNetworkOption.setSelected(!selectedWifiOnly);
    }

    private void loadCloudUsage() {
        String currentAccountId = AccountManager.getCurrentAccountId();
        // With no signed-in account, nothing is fetched and the usage row keeps its placeholder
        // text.
        if (!TextUtils.isEmpty(currentAccountId)) {
            CloudTasks.getConfig(currentAccountId).done(new PromisedTask.TaskCallback<Cloud.Config>() {
                @Override
                protected void onDone(Cloud.Config config) {
                    // Example: used 2,500,000,000 of a totalSize of 5,000,000,000 gives 50.0,
                    // formatted as "50.0".
                    float percentUsed = config.used * 100.0f / config.totalSize;
                    String used = String.format(Locale.US, "%.1f", percentUsed);
                    // Integer division truncates to whole gigabytes, so 15,500,000,000 bytes gives
                    // "15".
                    String total = String.valueOf(config.totalSize / 1000000000L);
                    // The fetch completes later, so this checks that the usage row exists.
                    if (usageInfoPref != null) {
                        String usageFormat = "<font color=#f23b77>" + ResUtils.getString(StringResourceIds.bc_setting_cloud_usage_info) + "</font>";
                        // The resource string gets two arguments, the used percentage first and
                        // the total second, and the font tag around it is turned into styled text
                        // by toSpanned.
                        usageInfoPref.setValue(StringUtils2.toSpanned(String.format(usageFormat, used, total)));
                    }
                }
            });
        }
    }

    /**
     * Tags the registration source, then asks for an account. Only onSuccess stores the settings,
     * so backup stays off until an account token is obtained.
     */
    private void showBackupRegisterPrompt(final boolean backupPhotos, final boolean backupVideos) {
        RegisterEvent.setSources("backup_popup");
        AccountManager.requestAccountToken(this, ResUtils.getString(StringResourceIds.bc_promote_register_title_auto_backup_to_cloud),
                new AccountManager.AccountCallback() {
                    @Override
                    public void onCancel() {
                        disableAllBackup();
                    }

                    @Override
                    public void onFailure() {
                        disableAllBackup();
                    }

                    @Override
                    public void onSuccess(String currentAccountId) {
                        applyBackupSettings(backupPhotos, backupVideos);
                    }
                });
    }

    /**
     * Unchecking the switches is posted to the UI thread and skipped when the activity is no
     * longer active, while the preferences are cleared right away on the calling thread, so the
     * stored state is reset even after the screen has closed.
     */
    private void disableAllBackup() {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LifecycleFilter.forActivity(CloudAlbumSettingActivity.this).check()) {
                    photoBackupPref.setChecked(false);
                    videoBackupPref.setChecked(false);
                }
            }
        });

        BcPreferences.getPrefs().putInt("CloudAlbumServiceMode", 0);
        CloudAlbumService.saveBackupType(false, false);
    }

    private List<String> storagePermissions() {
        return Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultBehaviorEnabled = false;

        setContentView(LayoutRes.bc_activity_cloud_album_setting);
        // An optional intent extra; 0 keeps the default top bar style.
        int topBarStyle = getIntent().getIntExtra("TopBarStyle", 0);
        if (topBarStyle != 0)
            getTopBar().setStyle(topBarStyle);
        setTopBarTitle(StringResourceIds.bc_setting_backup_to_cloud);
        // initViews must come after setContentView, because it looks up the containers with
        // findViewById.
        initViews();
    }

    /**
     * Adds rows in a fixed order: the photo switch, the video switch, an optional developer reset
     * row, then in the timing section a header, the Wi-Fi and all-networks rows, a usage header
     * and the usage row. Both containers must be empty when it is called.
     */
    private void initViews() {
        TextView instructions = (TextView) findViewById(BeautyCircleResourceIds.bc_backup_setting_instructions);
        if (instructions != null) {
            instructions.setText(String.format(Locale.US,
                    ResUtils.getString(StringResourceIds.bc_setting_backup_to_cloud_album_instructions),
                    ResUtils.getString(StringResourceIds.app_name)));
        }

        optionList = (LinearLayout) findViewById(BeautyCircleResourceIds.option_list);
        backupTimingLayout = (LinearLayout) findViewById(BeautyCircleResourceIds.bc_auto_backup_timing);

        // Mode 1 selects Wi-Fi only and 2 selects all networks. For 0 or any other value the last
        // stored choice decides, and Wi-Fi only is used when none was stored.
        final int mode = BcPreferences.getPrefs().getInt("CloudAlbumServiceMode", 0);
        boolean showWiFiOnly;
        switch (mode) {
            case 1:
                showWiFiOnly = true;
                break;
            case 2:
                showWiFiOnly = false;
                break;
            default:
                // Example: with mode 0 and a stored last choice of true, showWiFiOnly is false and
                // the all-networks row is selected.
                showWiFiOnly = !BcPreferences.getPrefs().getBoolean("CloudAlbumLastSelect3GAndWiFi", false);
                break;
        }

        {
            PreferenceView.Builder builder = new UserProfileActivity.PreferenceItemBuilder(this);
            builder.withTitle(StringResourceIds.bc_setting_photo_backup);
            builder.withCheckedChangeListener(photoBackupListener);
            // isPhotoBackupEnabled may store backup type 1 here when a mode is stored without a
            // type.
            builder.withSwitchChecked(isPhotoBackupEnabled());
            optionList.addView(photoBackupPref = builder.create());
        }
        {
            PreferenceView.Builder builder = new UserProfileActivity.PreferenceItemBuilder(this);
            builder.withTitle(StringResourceIds.bc_setting_video_backup);
            builder.withCheckedChangeListener(videoBackupListener);
            builder.withSwitchChecked(isVideoBackupEnabled());
            optionList.addView(videoBackupPref = builder.create());
        }

        // The reset row is added only in developer mode.
        if (DeveloperMode.isDeveloperMode()) {
            PreferenceView.Builder builder = new UserProfileActivity.PreferenceItemBuilder(this);
            builder.withTitle(StringResourceIds.bc_developer_reset);
            builder.withClickListener(resetBackupListener);
            optionList.addView(builder.create());
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(this);

        {
            TextView instructionHeader = (TextView) layoutInflater.inflate(LayoutRes.bc_instruction_title_option, backupTimingLayout, false);
            instructionHeader.setText(StringResourceIds.bc_setting_cloud_album_when_backup);
            backupTimingLayout.addView(instructionHeader);
        }

        {
            PreferenceView.Builder builder = new UserProfileActivity.PreferenceItemBuilder(this);
            builder.withTitle(StringResourceIds.bc_setting_cloud_album_when_backup_wifi);
            builder.withClickListener(enableAutoBackupListener);
            builder.withSelected(true);
            backupTimingLayout.addView(wifiOnlyOption = builder.create());
        }

        {
            PreferenceView.Builder builder = new UserProfileActivity.PreferenceItemBuilder(this);
            builder.withTitle(StringResourceIds.bc_setting_cloud_album_when_backup_all);
            builder.withClickListener(disableAutoBackupListener);
            builder.withSelected(true);
            backupTimingLayout.addView(allNetworkOption = builder.create());
        }

        // Must run after both timing rows exist; it overrides the withSelected(true) given to both
        // rows, leaving only one of them selected.
        setUploadModeSelected(showWiFiOnly);

        {
            TextView usageHeader = (TextView) layoutInflater.inflate(LayoutRes.bc_instruction_title_option, backupTimingLayout, false);
            usageHeader.setText(StringResourceIds.bc_setting_cloud_album_usage);
            backupTimingLayout.addView(usageHeader);
        }

        // The first visibility is set without animation, and backupExpanded is synced to it so the
        // first toggle compares against the real state.
        backupTimingLayout.setVisibility(isAnyBackupEnabled() ? View.VISIBLE : View.GONE);
        backupExpanded = isAnyBackupEnabled();

        {
            PreferenceView.Builder builder = new UserProfileActivity.PreferenceItemBuilder(this);
            builder.withTitle(StringResourceIds.bc_setting_cloud_album_free_storage_used);
            builder.withValue(StringResourceIds.bc_setting_cloud_usage_info_checking);
            // Shows the checking placeholder until loadCloudUsage replaces it with the fetched
            // figures.
            backupTimingLayout.addView(usageInfoPref = builder.create());
        }

        // Usage is fetched only when the timing section is visible, which matches what
        // applyBackupSettings does when the section opens.
        if (isAnyBackupEnabled()) {
            loadCloudUsage();
        }
    }
}
