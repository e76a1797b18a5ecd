/*
 * A developer settings screen. onCreate inflates the layout, and setupTopBar wires the back button
 * and title before calling setupViews. setupViews binds each row through ButtonCellBinder to one
 * of the listener fields, or to null for rows that only show a value. The listeners do several
 * jobs: toggle flags in PreferenceHelper or DeveloperMode, copy the UMA id or a preference dump to
 * the clipboard, reset upgrade and banner state, export the database, delete cached model files,
 * or throw an exception. A server switch clears banner state and, after confirmation, finishes the
 * screen and asks RestartService to restart the app.
 */
package com.renvivel.ycf.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.torletro.uma.UmaIdentifier;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.catalog.DatabaseOpenHelper2;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.utility.BannerUtils;
import com.renvivel.ycf.utility.ButtonCellBinder;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.renvivel.ycf.widgetpool.dialogs.RateUsDialog;
import com.pf.common.android.DeveloperMode;
import com.pf.common.restart.RestartService;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class ExpertSettingActivity extends BaseActivity {

    /**
     * Value cell of the force-ad-source row. It is assigned in setupViews, and the row has no
     * click listener.
     */
    TextView forceAdSourceText;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    private View.OnClickListener tutorialModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The new state is the inverse of the row's current selection, so the view and the
            // stored "FORCE_ENABLE_TUTORIAL_MODE" flag change together. setupViews seeds the
            // selection from that flag, defaulting to false.
            boolean enabled = !view.isSelected();
            view.setSelected(enabled);
            PreferenceHelper.putBoolean("FORCE_ENABLE_TUTORIAL_MODE", enabled);
        }
    };

    private View.OnClickListener copyUmaIdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id is read again at click time, separately from the copy shown in the
            // ExpertUmaIDText cell, and copied as plain text with a null label.
            String id = UmaIdentifier.getId(getApplicationContext());
            Globals.showToast("Copy to Clipboard: " + id);
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, id);
            clipboard.setPrimaryClip(clip);
        }
    };

    private View.OnClickListener clearUpgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PreferenceHelper.resetUpgradeDialogCounts();
            Globals.showToast("Clear Upgrade Info");
        }
    };

    private View.OnClickListener upgradeInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the stored upgrade info, then resets the dialog counts, the same reset the
            // clear-upgrade row does on its own, before asking BaseActivity to show the upgrade
            // dialog.
            Globals.showToast("Upgrade Info :" + BaseActivity.upgradeStatus.upgradeInfo);
            PreferenceHelper.resetUpgradeDialogCounts();
            BaseActivity.showUpgradeDialog(ExpertSettingActivity.this);
        }
    };

    private View.OnClickListener bcVersionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.showBcVersionInfo(ExpertSettingActivity.this);
        }
    };

    private View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.openSystemInfo(ExpertSettingActivity.this);
        }
    };

    private View.OnClickListener showPreferencesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ExpertSettingActivity.this);
            // Unchecked cast: the returned map is treated as string keys mapped to object values.
            Map<String, Object> allPrefMap = (Map<String, Object>) PreferenceHelper.getAllPreferences();

            // One pass builds two renderings. The HTML string uses small text and green values for
            // the dialog, and the plain string is kept for the Copy button.
            String allPrefMapString = "<br><small><small>[YOUCAMFUN_ANDROID_SETTING]:";
            String allPrefCopy      = "[YOUCAMFUN_ANDROID_SETTING]:";
            // Copying into a TreeMap sorts the entries by key, so both renderings list preferences
            // in alphabetical order.
            for (Map.Entry<String, Object> entry : new TreeMap<>(allPrefMap).entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    allPrefMapString += String.format("<br><br>%s = <font color=\"#00ff00\"><null></font>", entry.getKey());
                    allPrefCopy += String.format("\n%s = <null>", entry.getKey());
                } else {
                    allPrefMapString += String.format("<br><br>%s = <font color=\"#00ff00\">%s</font>", entry.getKey(), String.valueOf(value));
                    allPrefCopy += String.format("\n%s = %s", entry.getKey(), String.valueOf(value));
                }
            }
            allPrefMapString += "</small></small>";
            alertDialog.setMessage(Html.fromHtml(allPrefMapString));
            alertDialog.setPositiveButton("Ok", null);

            // Copied into a final local because allPrefCopy is reassigned in the loop and cannot
            // be captured by the anonymous dialog listener.
            final String copyText = allPrefCopy;
            alertDialog.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null,  copyText);
                    clipboard.setPrimaryClip(clip);
                    Globals.showToast("Copy Preference to Clipboard");
                }
            });
            alertDialog.show();
        }
    };


    private View.OnClickListener developerModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The new state comes from DeveloperMode rather than from the view's selection. The
            // stored "FORCE_ENABLE_DEVELOPER_MODE_V2" flag is then written from a fresh read of
            // DeveloperMode after the cache is updated.
            boolean enabled = !DeveloperMode.isDeveloperMode();
            view.setSelected(enabled);
            DeveloperMode.setCachedDeveloperMode(enabled);

            PreferenceHelper.putBoolean("FORCE_ENABLE_DEVELOPER_MODE_V2", DeveloperMode.isDeveloperMode());
            Globals.showToast(enabled ? "Enable developer Mode" : "Disable developer Mode");
        }
    };

    private View.OnClickListener cleanPreferencesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PreferenceHelper.clearAllPreferences();
            Globals.showToast("All preference cleared.");
        }
    };

    private View.OnClickListener testingServerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener does not set the server mode itself. It takes the opposite of the
            // current consultation-or-test mode, clears banner state, flips the row's selection,
            // and asks for a restart through confirmServerSwitch.
            final boolean useTestingApi = !NetworkManager.isConsultationOrTestMode();
            clearPreferenceState();
            view.setSelected(useTestingApi);

            // Example: if test mode is currently off, useTestingApi is true, so the testing-server
            // message is shown.
            final String message = !useTestingApi ? "Switch to Production Server, Need ReLaunch." :
                    "Switch to Testing Server, Need ReLaunch.";
            confirmServerSwitch(message);
        }
    };

    private View.OnClickListener exportDatabaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The toast shows whatever backupDatabase returns, after the "Export Database to:"
            // prefix.
            Globals.showToast("Export Database to:\n " + DatabaseOpenHelper2.backupDatabase());
        }
    };

    private View.OnClickListener raiseCrashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Throws from the click handler, so the exception leaves the listener and reaches the
            // main thread's uncaught-exception handling.
            throw new RuntimeException("Developer Raise a Crash for Test");
        }
    };

    private View.OnClickListener fiveStarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Goes through showIfEligible, so the dialog's own eligibility rules still decide
            // whether it appears.
            RateUsDialog.Mode.FUN_CAM_PREVIEW.showIfEligible(ExpertSettingActivity.this);
        }
    };

    private View.OnClickListener clearRequestTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the same reset as the server switch: the stored banner request time is cleared
            // and BannerUtils is released.
            clearPreferenceState();
            Globals.showToast("Last Request Time be Clean");
        }
    };

    private View.OnClickListener clearVenusModelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Deletes only the direct children of the directory and ignores each delete's result.
            // Subdirectories that still hold files are not removed, because File.delete fails on a
            // non-empty directory. listFiles can return null on an I/O error, hence the check.
            File tempDir = new File(Globals.tempPath);
            if (tempDir.isDirectory()) {
                File[] files = tempDir.listFiles();
                if (files != null) {
                    for (File temp : files) {
                        temp.delete();
                    }
                }
            }

            // Same single-level cleanup for the Globals.tempName directory. Either directory may
            // be missing, in which case it is skipped and the toast still shows.
            File nameDir = new File(Globals.tempName);
            if (nameDir.isDirectory()) {
                File[] files = nameDir.listFiles();
                if (files != null) {
                    for (File name : files) {
                        name.delete();
                    }
                }
            }

            Globals.showToast("Venus model is clean");
        }
    };

    private void setupViews() {

        final View ExpertBuildVersion = findViewById(R.id.ExpertBuildVersion);
        // bindGotoRow returns the row's value TextView, which is filled in here. Rows given a null
        // listener get no click action from this code.
        final TextView buildVersion = ButtonCellBinder.bindGotoRow(ExpertBuildVersion, R.string.expert_version, null);
        buildVersion.setText(BuildInfo.getBuildNumber());

        final View ExpertBcBuildVersion = findViewById(R.id.ExpertBcBuildVersion);
        final TextView bcBuildVersion = ButtonCellBinder.bindGotoRow(ExpertBcBuildVersion, R.string.expert_beauty_circle_version, bcVersionClickListener);
        bcBuildVersion.setText(getString(R.string.BC_REVISION));

        final View ExpertDeviceInfo = findViewById(R.id.ExpertDeviceInfo);
        ButtonCellBinder.bindGotoRow(ExpertDeviceInfo, R.string.expert_device_info, deviceInfoClickListener);

        final View ExpertShowAllPreference = findViewById(R.id.ExpertShowAllPreference);
        ButtonCellBinder.bindGotoRow(ExpertShowAllPreference, R.string.expert_show_preference, showPreferencesClickListener);

        final View ExpertClearUpgradeInfo = findViewById(R.id.ExpertClearUpgradeInfo);
        ButtonCellBinder.bindGotoRow(ExpertClearUpgradeInfo, R.string.expert_clear_upgrade_info, clearUpgradeClickListener);

        final View ExpertUpgradeInfo = findViewById(R.id.ExpertUpgradeInfo);
        ButtonCellBinder.bindGotoRow(ExpertUpgradeInfo, R.string.expert_upgrade_info, upgradeInfoClickListener);

        final View ExpertLocationInfo = findViewById(R.id.ExpertLocationInfo);
        final TextView locationCode = ButtonCellBinder.bindGotoRow(ExpertLocationInfo, R.string.expert_location, null);
        String originCode = Globals.getCountryCode();
        String prevCode = PreferenceHelper.getPreviousCountryCode();
        // Example: with no country code and an empty cached code, the cell reads "Offline (No
        // Cache)". The cached code is not null-checked before isEmpty is called on it.
        originCode = originCode == null ? "Offline" : originCode;
        prevCode = prevCode.isEmpty() ? "No Cache" : prevCode;
        locationCode.setText(originCode + " (" + prevCode + ")");

        final View ExpertSystemLanguage = findViewById(R.id.ExpertSystemLanguage);
        TextView systemLanguage = ButtonCellBinder.bindGotoRow(ExpertSystemLanguage, R.string.expert_device_language, null);
        systemLanguage.setText(LocaleHelper.getLocaleString() + " / " + LocaleHelper.getLanguageCode());

        // Read once for display; the copy button reads the id again when clicked.
        final String uid = UmaIdentifier.getId(getApplicationContext());
        findViewById(R.id.ExpertUmaIDBtn).setOnClickListener(copyUmaIdClickListener);
        ((TextView) findViewById(R.id.ExpertUmaIDText)).setText(uid);

        final View ExpertDisplayTimes = findViewById(R.id.ExpertDisplayTimes);
        TextView displayCountDown = ButtonCellBinder.bindGotoRow(ExpertDisplayTimes, R.string.expert_display_times, null);
        // Shows the default banner times and the native ad times, separated by " / ".
        displayCountDown.setText(String.valueOf(BannerUtils.getInstance().getDefaultBannerTimes()) + " / " + String.valueOf(BannerUtils.getInstance().getNativeAdTimes()));

        final View ExpertEnableDeveloperMode = findViewById(R.id.ExpertEnableDeveloperMode);
        // Each selector row takes its initial selection from the same source its listener toggles,
        // so the two stay in step on entry.
        ButtonCellBinder.bindSelectorRow(ExpertEnableDeveloperMode, R.string.expert_developer_mode, developerModeClickListener)
                .setSelected(DeveloperMode.isDeveloperMode());

        final View ExpertCleanSharePreference = findViewById(R.id.ExpertCleanSharePreference);
        ButtonCellBinder.bindGotoRow(ExpertCleanSharePreference, R.string.expert_clean_all_preference, cleanPreferencesClickListener);

        final View ExpertTestingServer = findViewById(R.id.ExpertTestingServer);
        ButtonCellBinder.bindSelectorRow(ExpertTestingServer, R.string.expert_testing_server, testingServerClickListener)
                .setSelected(NetworkManager.isConsultationOrTestMode());

        final View ExpertExportDatabase = findViewById(R.id.ExpertExportDatabase);
        ButtonCellBinder.bindGotoRow(ExpertExportDatabase, R.string.expert_export_database, exportDatabaseClickListener);

        final View ExpertForceAdSource = findViewById(R.id.ExpertForceAdSource);
        // Kept in a field, unlike the other value cells, which are only local variables.
        forceAdSourceText = ButtonCellBinder.bindGotoRow(ExpertForceAdSource, R.string.expert_force_ad_source, null);

        final View ExpertRaiseCrash = findViewById(R.id.ExpertRaiseCrash);
        ButtonCellBinder.bindGotoRow(ExpertRaiseCrash, R.string.expert_raise_crash, raiseCrashClickListener);

        final View ExpertGiveMeFiveStar = findViewById(R.id.ExpertGiveMeFiveStar);
        ButtonCellBinder.bindGotoRow(ExpertGiveMeFiveStar, R.string.expert_give_me_five_star, fiveStarClickListener);

        final View ExpertShowTutorial = findViewById(R.id.ExpertShowTutorial);
        ButtonCellBinder.bindSelectorRow(ExpertShowTutorial, R.string.expert_tutorial_show, tutorialModeClickListener)
                .setSelected(PreferenceHelper.getBoolean("FORCE_ENABLE_TUTORIAL_MODE", false));

        final View ClearAllNativeAdsRequestTime = findViewById(R.id.ClearAllNativeAdsRequestTime);
        ButtonCellBinder.bindGotoRow(ClearAllNativeAdsRequestTime, R.string.expert_clear_one_day_request_time, clearRequestTimeClickListener);

        final View ExpertClearVenusModel = findViewById(R.id.ExpertClearVenusModel);
        ButtonCellBinder.bindGotoRow(ExpertClearVenusModel, R.string.expert_clear_venus_model, clearVenusModelClickListener);

        final View collageEditorButton = findViewById(R.id.collage_editor_button);
        ButtonCellBinder.bindGotoRow(collageEditorButton, R.string.setting_collage_editor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written with its full name because the imported Intents is a different class in
                // another package.
                com.renvivel.ycf.Intents.startCollageEditor(ExpertSettingActivity.this);
            }
        });

        // These five rows are bound with a title only and no click listener.
        final View ExpertLauncherTopBanner = findViewById(R.id.ExpertLauncherTopBanner);
        ButtonCellBinder.bindGotoRow(ExpertLauncherTopBanner, R.string.expert_launcher_top_banner, null);

        final View ExpertLauncherTile = findViewById(R.id.ExpertLauncherTile);
        ButtonCellBinder.bindGotoRow(ExpertLauncherTile, R.string.expert_launcher_tile, null);

        final View ExpertResultPage = findViewById(R.id.ExpertResultPage);
        ButtonCellBinder.bindGotoRow(ExpertResultPage, R.string.expert_result_page, null);

        final View ExpertTemplateCollage = findViewById(R.id.ExpertTemplateCollage);
        ButtonCellBinder.bindGotoRow(ExpertTemplateCollage, R.string.expert_template_collage, null);

        final View ExpertTemplateFrame = findViewById(R.id.ExpertTemplateFrame);
        ButtonCellBinder.bindGotoRow(ExpertTemplateFrame, R.string.expert_template_frame, null);
    }

    private void setupTopBar () {
        final View toolbar = findViewById(R.id.general_top_bar);
        // Thanks to this null check, a layout without the shared top bar still reaches setupViews
        // below.
        if (toolbar != null) {
            toolbar
                    .findViewById(R.id.topToolBarBackBtnContainer)
                    .setOnClickListener(backClickListener);
            ((TextView)
            toolbar.findViewById(R.id.moduleTitle))
                    .setText(R.string.expert_title);
        }

        setupViews();
    }

    /**
     * Shared by the server switch and the clear-request-time row. It resets the stored banner
     * request time, then releases BannerUtils.
     */
    private void clearPreferenceState() {
        PreferenceHelper.resetBannerRequestTime();
        BannerUtils.release();
    }

    private void confirmServerSwitch(String message) {
        Globals.getInstance().getDialogUtils().showOkMessage(this, message, new Runnable() {
            @Override
            public void run() {
                // Once the user confirms, pending runnables run and this screen finishes before
                // the restart request is sent with the same message.
                Globals.getInstance();
                Globals.runPendingRunnables();
                ExpertSettingActivity.this.finish();
                RestartService.restart(ExpertSettingActivity.this.getApplicationContext(), message);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_expert);

        setupTopBar();
    }

    @Override
    protected void onPause() {
        // The view name is set to this page when the screen pauses and cleared to null when it
        // resumes.
        Globals.getInstance().setCurrentViewName( ViewName.settingExpertPage );
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setCurrentViewName( null );
    }
}
