/*
 * A debug settings screen that shows the current network, build and test-config values and lets
 * the user edit some of them before applying. onCreate inflates the layout and attaches listeners
 * once. onResume reloads every field from live state, so unapplied edits are lost whenever the
 * activity resumes, including on return from the web request history. Toggles and chooser dialogs
 * only change on-screen text. Apply reads that text, writes it to TestConfigHelper, saves,
 * reinitialises preferences and restarts the app. Deleting the config file also restarts it, and
 * the screen offers crash triggers and a network log viewer.
 */
package com.renvivel.ycf.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.LiveNavigator;
import com.torletro.beautycircle.utility.ToastUtils;
import com.torletro.youcammakeup.jniproxy.CommonJNI;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.databinding.TestSettingBinding;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.ycf.utility.PreferenceInitializer;
import com.renvivel.ycf.utility.ad.AdNetworkUtils;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.pf.common.debug.CrashMaker;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.HttpLogEntry;
import com.pf.common.utility.NetTask;

import java.util.ArrayList;

public class TestSettingActivity extends NewBaseActivity {
    /**
     * Assigned in onCreate before any listener is attached; every listener reads or writes views
     * through it.
     */
    private TestSettingBinding binding;

    /**
     * The match is exact and case-sensitive, so "yes", "YES" or empty text all count as No.
     */
    private static boolean isYes(String text) {
        return "Yes".equals(text);
    }

    private static String toYesNo(boolean yes) {
        return yes ? "Yes" : "No";
    }

    /**
     * "Yes" becomes "No"; anything else, including "No", "" or "yes", becomes "Yes".
     */
    private static String toggleYesNo(String yesOrNo) {
        return isYes(yesOrNo) ? "No" : "Yes";
    }

    /**
     * Casts the clicked view to TextView, so it must only be attached to text views; it is bound
     * only to the registration id text. Null text or a missing clipboard service ends the click
     * silently.
     */
    private final View.OnClickListener copyTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CharSequence text = ((TextView) view).getText();
            if (text == null) {
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
            // The clip label is null; only the plain text is stored.
            ClipData clip = ClipData.newPlainText(null, text.toString());
            clipboard.setPrimaryClip(clip);

            ToastUtils.showText(text.toString());
        }
    };

    /**
     * The choice only sets forceAdSourceText; nothing is stored until Apply, which passes that
     * text unchanged to setForceAdSource.
     */
    private final View.OnClickListener allAdSourcesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(TestSettingActivity.this);
            dialog.setTitle(R.string.test_setting_select_one_ad_source);
            // The order of the add calls fixes each row's position; getItem(position) maps a tap
            // back to its label, e.g. position 3 gives "Client Mediation".
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(TestSettingActivity.this, android.R.layout.select_dialog_item);
            adapter.add("Auto");
            adapter.add("None");
            adapter.add("MoPub");
            adapter.add("Client Mediation");
            adapter.add("Google");
            dialog.setNegativeButton(R.string.common_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    String value = adapter.getItem(position);
                    binding.forceAdSourceText.setText(value);
                }
            });
            dialog.show();
        }
    };

    /**
     * The chosen label goes through AdNetworkUtils.selectionToId on Apply and comes back through
     * idToSelection in updateViews.
     */
    private final View.OnClickListener googleAdSourceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(TestSettingActivity.this);
            dialog.setTitle(R.string.test_setting_select_one_ad_source);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(TestSettingActivity.this, android.R.layout.select_dialog_item);
            adapter.add("Auto");
            adapter.add("Google");
            dialog.setNegativeButton(R.string.common_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    String value = adapter.getItem(position);
                    binding.adMobMediationSourceText.setText(value);
                }
            });
            dialog.show();
        }
    };

    /**
     * A tap calls CrashMaker.JAVA.crash(); the native button below uses CrashMaker.C instead.
     */
    private final View.OnClickListener javaCrashListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CrashMaker.JAVA.crash();
        }
    };

    private final View.OnClickListener nativeCrashListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CrashMaker.C.crash();
        }
    };

    private final View.OnClickListener shareLogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts from the values of the NetTask cache, then appends the live list only when it
            // is non-empty, and hands the merged list to the history screen.
            ArrayList logs = new ArrayList<>(NetTask.getCache().values());
            ArrayList<HttpLogEntry> liveLogs = LiveNavigator.getLiveList();
            if (!CollectionUtils.isEmpty(liveLogs)) {
                logs.addAll(liveLogs);
            }

            Intents.openWebRequestHistory(TestSettingActivity.this, logs);
        }
    };

    /**
     * This listener and the next are identical; they back the clear-data and export-database
     * buttons and only show a toast.
     */
    private final View.OnClickListener notImplementedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showNotImplemented();
        }
    };

    private final View.OnClickListener notImplementedListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showNotImplemented();
        }
    };

    private final View.OnClickListener deleteFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteFileDialog();
        }
    };

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private final View.OnClickListener applySettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applySettings();
        }
    };

    /**
     * Flips its bound TextView between "Yes" and "No". Only the label changes; the value reaches
     * TestConfigHelper when Apply reads it.
     */
    private static final class TextToggleListener implements View.OnClickListener {
        private final TextView textView;

        @Override
        public final void onClick(View v) {
            CharSequence text = textView.getText();
            String oldValue = text.toString();
            String newValue = toggleYesNo(oldValue);


            textView.setText(newValue);
        }

        private TextToggleListener(TextView textView) {
            this.textView = textView;
        }

    }

    /**
     * Only the OK button goes on to resetConfig; Cancel has no listener.
     */
    private void showDeleteFileDialog() {
        app.dialogs.AlertDialog.Builder builder = new app.dialogs.AlertDialog.Builder(this);
        builder.setMessage(R.string.test_setting_delete_file_warning);
        builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                resetConfig();
            }
        });
        builder.setNegativeButton(R.string.dialog_Cancel, null);
        builder.show();
    }

    /**
     * The config file is deleted before the restart so the new process starts without it.
     */
    private void resetConfig() {
        TestConfigHelper.getInstance().deleteConfigFile();
        restartApp();
    }

    /**
     * All fields are read and parsed before any setter runs. Empty or non-numeric ad-expiry text
     * is refused with a toast and leaves the helper unchanged; the country code and
     * registration id text are stored verbatim, even when empty.
     */
    private void applySettings() {
        final TestConfigHelper helper = TestConfigHelper.getInstance();

        final boolean testServer = isYes(binding.isTestServerText.getText().toString());
        final boolean enableLiveFps = isYes(binding.enableLiveFpsText.getText().toString());
        final boolean enableDownloadFile = isYes(binding.enableDownloadFileText.getText().toString());
        final String customCountryCode = binding.countryEdit.getText().toString();
        final String customRegistrationId = binding.regIdText.getText().toString();
        final String forceAdSource = binding.forceAdSourceText.getText().toString();
        final String adMobSource = binding.adMobMediationSourceText.getText().toString();
        final int adExpired;
        try {
            adExpired = Integer.parseInt(binding.adExpiredEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), "Ad expired must be a number", Toast.LENGTH_SHORT).show();
            return;
        }

        // Setters run only after every field has parsed, so a bad ad-expiry value leaves the
        // helper fully unchanged; save() then persists all values together.
        helper.setTestServer(testServer);
        helper.setCountryCode(customCountryCode);
        helper.setLiveFpsEnabled(enableLiveFps);
        helper.setRegistrationId(customRegistrationId);
        helper.setDownloadFileEnabled(enableDownloadFile);
        helper.setForceAdSource(forceAdSource);
        // Converts the displayed label into the stored id; updateViews applies the reverse
        // mapping.
        helper.setAdMobSource(AdNetworkUtils.selectionToId(adMobSource));
        helper.setAdExpired(adExpired);
        helper.save();

        // Preferences are reinitialised from the saved config before the restart is requested.
        PreferenceInitializer.initPreferences();

        restartApp();
    }

    /**
     * Uses the application context so the restart request does not depend on this activity; the
     * message is passed to RestartService.
     */
    private void restartApp() {
        Context context = getApplicationContext();
        RestartService.restart(context, "New setting applied!");
    }

    private void showNotImplemented() {
        Toast.makeText(getApplicationContext(), "Not implement", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_test_setting);

        bindListeners();
    }

    private void bindListeners() {
        // The close button is attached without the throttler and goes through normal back
        // handling.
        binding.closeTestSettingButton.setOnClickListener(backListener);

        // Buttons that change settings or restart are wrapped by getThrottler(); selectors, crash
        // buttons, log sharing and copy are attached without it.
        binding.deleteFileButton.setOnClickListener(getThrottler().throttleClickDefault(deleteFileListener));

        binding.testSettingApplyButton.setOnClickListener(getThrottler().throttleClickDefault(applySettingsListener));

        binding.clearDataButton.setOnClickListener(getThrottler().throttleClickDefault(notImplementedListener));
        binding.exportDatabaseButton.setOnClickListener(getThrottler().throttleClickDefault(notImplementedListener2));

        // Each toggle button flips the text view beside it rather than its own label.
        binding.isTestServerButton.setOnClickListener(getThrottler().throttleClickDefault(new TextToggleListener(binding.isTestServerText)));
        binding.enableLiveFpsButton.setOnClickListener(getThrottler().throttleClickDefault(new TextToggleListener(binding.enableLiveFpsText)));
        binding.enableDownloadFileButton.setOnClickListener(getThrottler().throttleClickDefault(new TextToggleListener(binding.enableDownloadFileText)));

        binding.forceAdSourceButton.setOnClickListener(allAdSourcesListener);
        binding.adMobMediationSourceButton.setOnClickListener(googleAdSourceListener);

        binding.makeJavaCrashButton.setOnClickListener(javaCrashListener);
        binding.makeCCrashButton.setOnClickListener(nativeCrashListener);

        binding.networkHistoryButton.setOnClickListener(shareLogListener);
        // Tapping the registration id copies it and shows it in a toast.
        binding.regIdText.setOnClickListener(copyTextListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateViews();
    }

    /**
     * The test-server row shows NetworkManager.isConsultationOrTestMode() rather than the stored
     * helper flag. The init-response row shows the raw response, or a not-complete message while
     * getInitResponse() is null.
     */
    private void updateViews() {
        NetworkManager networkManager = NetworkManager.getInstance();
        InitResponse initResponse = networkManager.getInitResponse();
        String initResponseString = initResponse != null ? initResponse.getRawContent() : getString(R.string.test_setting_init_not_complete);
        binding.countlyDomainText.setText(initResponseString);
        binding.currentBuildVersionText.setText(BuildInfo.getBuildNumber());
        binding.currentBcBuildVersionText.setText(BuildInfo.getBcRevision());
        // The id is read from preferences under "registration_id", defaulting to empty text.
        binding.regIdText.setText(PreferenceHelper.getString("registration_id", ""));
        binding.serverUrlText.setText(NetworkManager.getUriDomain());
        binding.isTestServerText.setText(toYesNo(NetworkManager.isConsultationOrTestMode()));
        binding.countryEdit.setText(TestConfigHelper.getInstance().getCountryCode());
        binding.enableLiveFpsText.setText(toYesNo(TestConfigHelper.getInstance().isLiveFpsEnabled()));
        binding.enableDownloadFileText.setText(toYesNo(TestConfigHelper.getInstance().isDownloadFileEnabled()));
        binding.forceAdSourceText.setText(TestConfigHelper.getInstance().getForceAdSource());
        binding.adMobMediationSourceText.setText(AdNetworkUtils.idToSelection(TestConfigHelper.getInstance().getAdMobSource()));
        binding.adExpiredEdit.setText(Integer.toString(TestConfigHelper.getInstance().getAdExpired()));
        // Reports the native pointer width in bits, e.g. 64 in a 64-bit process.
        binding.nativePointerSizeText.setText(String.valueOf(CommonJNI.RuntimeHelper_GetNativePointerSizeInBits()));
    }
}
