/*
 * Builds a developer settings page. onCreateView inflates a scroll view and buildPreferences fills
 * four sections of it (general, system info, tools, test) with rows, each wired to one listener
 * field. Those listeners open other screens through Intents or LiveNavigator, write keys in
 * BcPreferences, or show dialogs; showEditDialog is the shared editor for the string-valued test
 * keys. refreshSummaries puts the saved server mode back on its row on resume and after a server
 * change. A static flag behind isFunctionTwoEnabled and setFunctionTwoEnabled is shared by every
 * instance for the life of the process.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.AccountBlockActivity;
import com.torletro.beautycircle.model.database.DatabaseHelper;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.LiveNavigator;
import com.torletro.beautycircle.utility.ToastUtils;
import com.torletro.beautycircle.view.widgetpool.common.ObservableScrollView;
import com.torletro.uma.UmaIdentifier;
import com.google.common.util.concurrent.Runnables;
import com.renvivel.utility.LogFileUtils;
import com.pf.common.AppContext;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.HttpLogEntry;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Date;

import w.PreferenceView;
import app.dialogs.AlertDialog;

public class PageDeveloperFragment extends BaseFragment {
    /**
     * Set in onCreateView. buildPreferences looks up every section inside it, and the bottom bar
     * hooks check it for null because they can be called before the view exists.
     */
    ObservableScrollView scrollView;
    /**
     * Kept so that refreshSummaries can rewrite this row's value after the server mode changes.
     */
    PreferenceView serverSwitchPref;
    PreferenceView cloudAlbumPref;
    /**
     * Package-private so the two mediation source listener classes can read its value and write a
     * new one. It stays null until buildPreferences runs, and both listeners check for that.
     */
    PreferenceView admobPref;

    /**
     * Static, so the setting survives leaving and reopening this page. It is never written to
     * preferences, so it starts as false again in each new process.
     */
    private static boolean functionTwoEnabled;

    /**
     * Reads the string as epoch milliseconds and formats it with Date.toString in the default time
     * zone; "1000", for instance, is one second after the epoch. Any failure, such as non-numeric
     * text that makes Long.valueOf throw, is caught and returns "n/a".
     */
    private String formatTimestamp(String timestamp) {
        try {
            Date date = new Date(Long.valueOf(timestamp));
            return date.toString();
        } catch (Throwable e) {
            return "n/a";
        }
    }

    /**
     * Maps the stored int to a label: 1 is "WiFi Only", 2 is "ENABLED", and anything else,
     * including the default 0 for an unset key, is "DISABLED".
     */
    private String getCloudAlbumModeLabel() {
        int mode = BcPreferences.getPrefs().getInt("CloudAlbumServiceMode", 0);
        if (mode == 1) {
            return "WiFi Only";
        } else if (mode == 2) {
            return "ENABLED";
        } else {
            return "DISABLED";
        }
    }

    /**
     * Adds nothing to PreferenceView.Builder. Every row on this page is created through it.
     */
    public static class DeveloperPreferenceBuilder extends PreferenceView.Builder {
        public DeveloperPreferenceBuilder(Context context) {
            super(context);
        }
    }

    /**
     * Must run after scrollView is inflated, because every section layout is found inside it. Rows
     * appear in each section in the order they are added here, and a new builder is made for each
     * row.
     */
    private void buildPreferences() {
        LinearLayout generalLayout = (LinearLayout) scrollView.findViewById(R.id.hot_list);
        
        // Developer mode
        boolean developMode = DeveloperMode.isDeveloperMode();
        // The switch starts from the current DeveloperMode state, and toggling it goes to
        // developerModeListener.
        PreferenceView.Builder preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_developer_mode);
        preferenceBuilder.withCheckedChangeListener(developerModeListener);
        preferenceBuilder.withSwitchChecked(developMode);
        generalLayout.addView(preferenceBuilder.create());
        
        // Show debug info
        boolean showDebugInfo = BcPreferences.getPrefs().getBoolean("PREF_KEY_SHOW_DEBUG_INFO", false);
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_debug_panel_check);
        preferenceBuilder.withCheckedChangeListener(debugInfoListener);
        preferenceBuilder.withSwitchChecked(showDebugInfo);
        generalLayout.addView(preferenceBuilder.create());

        // Server switch
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_server_switch);
        preferenceBuilder.withClickListener(serverSwitchListener);
        preferenceBuilder.withValue(BeautyCircle.getSavedServerMode());
        // The created row is kept in a field as well as added to the layout, so its value can be
        // refreshed later.
        serverSwitchPref = preferenceBuilder.create();
        generalLayout.addView(serverSwitchPref);

        ////////////////////////////////////////////////////////////////////////////////////////////
        // System info.
        ////////////////////////////////////////////////////////////////////////////////////////////
        LinearLayout systemInfoLayout = scrollView.findViewById(R.id.system_info);

        // System info
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_system_info);
        preferenceBuilder.withClickListener(systemInfoListener);
        systemInfoLayout.addView(preferenceBuilder.create());

        // Web request history
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_all_web_request_history);
        preferenceBuilder.withClickListener(webRequestListener);
        systemInfoLayout.addView(preferenceBuilder.create());

        // View BeautyCircle share preference
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_share_preference);
        preferenceBuilder.withClickListener(sharePrefListener);
        systemInfoLayout.addView(preferenceBuilder.create());

        // View App share preference
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_app_share_preference);
        preferenceBuilder.withClickListener(appSharePrefListener);
        systemInfoLayout.addView(preferenceBuilder.create());

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Tools.
        ////////////////////////////////////////////////////////////////////////////////////////////

        LinearLayout debugLayout = scrollView.findViewById(R.id.debug_tools);

        // Reset UMA
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_reset_uma_id);
        preferenceBuilder.withClickListener(resetUmaListener);
        debugLayout.addView(preferenceBuilder.create());

        // Deep link history
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_history_deeplink);
        preferenceBuilder.withClickListener(historyDeeplinkListener);
        debugLayout.addView(preferenceBuilder.create());

        // Log browser
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_log_browser);
        preferenceBuilder.withClickListener(logBrowserListener);
        debugLayout.addView(preferenceBuilder.create());

        // Embedded web browser
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_webview_browser);
        preferenceBuilder.withAlert(true);
        preferenceBuilder.withClickListener(webviewBrowserListener);
        debugLayout.addView(preferenceBuilder.create());


        // View logcat
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_logcat);
        preferenceBuilder.withClickListener(logcatListener);
        debugLayout.addView(preferenceBuilder.create());

        // Dump Database
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_dump_db);
        preferenceBuilder.withClickListener(dumpDbListener);
        debugLayout.addView(preferenceBuilder.create());

        // Clean all preferences
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_tutorial);
        preferenceBuilder.withClickListener(tutorialListener);
        debugLayout.addView(preferenceBuilder.create());

        // Auto Post
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_auto_post);
        preferenceBuilder.withClickListener(autoPostListener);
        debugLayout.addView(preferenceBuilder.create());

        // Notification Queue
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_notification_queue);
        preferenceBuilder.withClickListener(notificationQueueListener);
        debugLayout.addView(preferenceBuilder.create());

        // Notification Done
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_notification_done);
        preferenceBuilder.withClickListener(notificationDoneListener);
        debugLayout.addView(preferenceBuilder.create());

         // Recommend info
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle("Recommand Info");
        preferenceBuilder.withClickListener(recommendListener);
        debugLayout.addView(preferenceBuilder.create());

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Test area.
        ////////////////////////////////////////////////////////////////////////////////////////////

        LinearLayout testLayout = scrollView.findViewById(R.id.testing_function);

        // Give a switch to test a testing function.
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_function_two);
        // Reflects the static flag, so reopening the page in the same process shows the last
        // toggle.
        preferenceBuilder.withSwitchChecked(isFunctionTwoEnabled());
        preferenceBuilder.withCheckedChangeListener(functionTwoListener);
        testLayout.addView(preferenceBuilder.create());

        // View Shopping Debug Panel
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_shop_debug_panel);
        preferenceBuilder.withSwitchChecked(BeautyCircle.isShopDebugPanelEnabled());
        preferenceBuilder.withCheckedChangeListener(shopDebugListener);
        testLayout.addView(preferenceBuilder.create());

        // Admob mediation type
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_cyvodor_type);
        preferenceBuilder.withClickListener(admobListener);
        // The row is stored before setValue and before any click, because
        // AdmobSourcePickerListener reads this value back as a string to find the preselected
        // index.
        admobPref = preferenceBuilder.create();
        testLayout.addView(admobPref);
        admobPref.setValue(BeautyCircle.getAdmobMediationSource());

        // Replay testbed
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle("Replay Testbed");
        preferenceBuilder.withClickListener(replayTestbedListener);
        testLayout.addView(preferenceBuilder.create());

        // Consultation test
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_develop_consultation);
        preferenceBuilder.withClickListener(consultationListener);
        testLayout.addView(preferenceBuilder.create());

        // Clear upgrade dialog interval for Looks Parser
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_function_looks_parser);
        preferenceBuilder.withClickListener(looksParserListener);
        testLayout.addView(preferenceBuilder.create());

        // Country picker test.
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_develop_country_picker);
        preferenceBuilder.withClickListener(countryPickerListener);
        testLayout.addView(preferenceBuilder.create());

        // Photo picker test
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_photo_picker);
        preferenceBuilder.withClickListener(photoPickerListener);
        testLayout.addView(preferenceBuilder.create());

        // Live
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_live);
        preferenceBuilder.withClickListener(liveListener);
        testLayout.addView(preferenceBuilder.create());

        // Quick direct
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_quick_direct);
        preferenceBuilder.withClickListener(quickDirectListener);
        testLayout.addView(preferenceBuilder.create());

        // Force enter pure mode
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_force_pure_mode);
        preferenceBuilder.withSwitchChecked(BcPreferences.getPrefs().getBoolean("PREF_KEY_CAMERA_PURE_MODE", false));
        preferenceBuilder.withCheckedChangeListener(pureModeListener);
        testLayout.addView(preferenceBuilder.create());

        // Set Makeup
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle("[1on1] Set Makeup test");
        preferenceBuilder.withClickListener(makeupTestListener);
        testLayout.addView(preferenceBuilder.create());

        // Set server timestamp
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle("[1on1] Set Server Timestamp");
        preferenceBuilder.withClickListener(timestampListener);
        testLayout.addView(preferenceBuilder.create());

        // Set Brand channel ID
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle("[1on1] Set Brand channel ID");
        preferenceBuilder.withClickListener(brandChannelListener);
        testLayout.addView(preferenceBuilder.create());
        
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_account_block);
        preferenceBuilder.withClickListener(accountBlockListener);
        testLayout.addView(preferenceBuilder.create());

        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_account_disable);
        preferenceBuilder.withClickListener(accountDisableListener);
        testLayout.addView(preferenceBuilder.create());

        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_account_ban);
        preferenceBuilder.withClickListener(accountBanListener);
        testLayout.addView(preferenceBuilder.create());

        // Test DNS issue
        preferenceBuilder = new DeveloperPreferenceBuilder(getActivity());
        preferenceBuilder.withTitle(R.string.bc_developer_test_dns_issue);
        preferenceBuilder.withSwitchChecked(BcPreferences.getPrefs().getBoolean("PREF_KEY_TEST_DNS_ISSUE", false));
        preferenceBuilder.withCheckedChangeListener(dnsIssueListener);
        testLayout.addView(preferenceBuilder.create());

        // Looks up a CountryPickerFragment under "cp", the tag countryPickerListener shows it
        // with, and dismisses it if one is still registered with the activity. The cast relies on
        // nothing else using that tag.
        Fragment fragment = (getActivity() != null) ? getActivity().getSupportFragmentManager().findFragmentByTag("cp") : null;
        if (fragment != null) {
            CountryPickerFragment cpf = (CountryPickerFragment) fragment;
            cpf.dismiss();
        }
    }

    /**
     * getActivity() returns null once the fragment is detached, so a late click does nothing.
     */
    private final View.OnClickListener systemInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intents.openSystemInfo(activity);
            }
        }
    };

    /**
     * Opens the user list of the REGISTER_RECOMMENDATION type, passing null for the two remaining
     * arguments.
     */
    private final View.OnClickListener recommendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openUserList(getActivity(), NetworkUser.UserListType.REGISTER_RECOMMENDATION, null, null);
        }
    };

    /**
     * Writes the new mode through both DeveloperMode setters and then toasts the new state.
     */
    private final CompoundButton.OnCheckedChangeListener developerModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DeveloperMode.setCachedDeveloperMode(isChecked);
            DeveloperMode.persistDeveloperMode(isChecked);
            ToastUtils.showText(isChecked ? "Developer Mode On" : "Developer Mode Off");
        }
    };

    /**
     * The other switch listeners follow the same pattern: each writes its own boolean key with
     * putBooleanIfChanged and does nothing else.
     */
    private final CompoundButton.OnCheckedChangeListener pureModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BcPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_CAMERA_PURE_MODE", isChecked);
        }
    };

    /**
     * Changes only the static flag; nothing is saved to preferences.
     */
    private final CompoundButton.OnCheckedChangeListener functionTwoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PageDeveloperFragment.setFunctionTwoEnabled(isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener debugInfoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BcPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_SHOW_DEBUG_INFO", isChecked);
            ToastUtils.showText(isChecked ? "Debug Info On" : "Debug Info Off");
        }
    };

    private final CompoundButton.OnCheckedChangeListener shopDebugListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BcPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_SHOP_DEBUG_PANEL", isChecked);
        }
    };


    /**
     * Created once when the fragment is constructed and holds this fragment. It reads admobPref
     * only when clicked, so it can exist before buildPreferences has made that row.
     */
    private final View.OnClickListener admobListener = new AdmobSourcePickerListener(this);

    /**
     * The picker opens only when getActivity() is a BaseActivity, because serverChangedTask later calls
     * BaseActivity.onServerChanged on the same kind of host.
     */
    private final View.OnClickListener serverSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BeautyCircle.showServerPicker(activity, serverChangedTask);
            }
        }
    };

    /**
     * Handed to the server picker and run after a server is chosen. It refreshes the row first so
     * the new mode shows, then tells the host BaseActivity about the change.
     */
    public Runnable serverChangedTask = new Runnable() {
        @Override
        public void run() {
            refreshSummaries();
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).onServerChanged();
            }
        }
    };

    private final View.OnClickListener historyDeeplinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openDeepLinkHistory(getActivity());
        }
    };

    /**
     * Asks for confirmation before a destructive step. Only the negative button, labelled with
     * bc_dialog_button_ok, runs the reset; the positive button has no listener and just closes the
     * dialog.
     */
    private final View.OnClickListener resetUmaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }
            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(getActivity());
            builder.useNoTitleStyle();
            builder.setPositiveButton(R.string.bc_dialog_button_leave, null);
            builder.setNegativeButton(R.string.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    resetUmaIdAndRestart();
                }
            });
            builder.setMessage(R.string.bc_developer_reset_uma_id_warning_message);
            builder.show();
        }
    };

    /**
     * The identifier is reset before the process is killed, since nothing after killProcess on the
     * app's own pid can be relied on to run.
     */
    private void resetUmaIdAndRestart() {
        UmaIdentifier.resetId(AppContext.get());
        Process.killProcess(Process.myPid());
        try {
            Thread.sleep(1000 * 30);
        }catch (Exception e){
        }
    }

    private final View.OnClickListener sharePrefListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The share-preference, notification-queue and notification-done rows all open the
            // same data viewer and differ only in the store name they pass.
            Intents.openDataViewer(getActivity(), "BeautyCircle");
        }
    };

    private final View.OnClickListener appSharePrefListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openAppPreferenceViewer(getActivity(), null);
        }
    };

    /**
     * Builds one mixed list for the history screen: every value in the NetTask cache first, then
     * the HttpLogEntry items from LiveNavigator appended after them. The raw ArrayList lets both
     * kinds sit together. The live list is added only when CollectionUtils.isEmpty reports it has
     * entries.
     */
    private final View.OnClickListener webRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList logList = new ArrayList<>();
            logList.addAll(NetTask.getCache().values());
            ArrayList<HttpLogEntry> liveLogs = LiveNavigator.getLiveList();
            if (!CollectionUtils.isEmpty(liveLogs)) {
                logList.addAll(liveLogs);
            }

            Intents.openWebRequestHistory(getActivity(), logList);
        }
    };

    private final View.OnClickListener notificationQueueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openDataViewer(getActivity(), "NotificationRules");
        }
    };

    private final View.OnClickListener notificationDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openDataViewer(getActivity(), "NotificationRulesArchive");
        }
    };

    private final View.OnClickListener logBrowserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openLogBrowser(getActivity());
        }
    };

    private final View.OnClickListener webviewBrowserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openWebBrowser(getActivity(), "https://www.google.com/", 4);
        }
    };



    /**
     * Dumps logcat on a background task so the click handler returns at once. The done callback
     * receives the dump's path, or null when the dump failed, and toasts either result.
     */
    private final View.OnClickListener logcatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PromisedTask<Void, Void, String> promisedTask = new PromisedTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void aVoid) {
                    String logFile = LogFileUtils.dumpLogcat(true);
                    return logFile;
                }
            };

            promisedTask.execute(null);
            promisedTask.done(new PromisedTask.TaskCallback<String>() {
                @Override
                protected void onDone(String logFile) {
                    if (logFile == null) {
                        ToastUtils.showDebug("Dump logcat failed");
                    } else {
                        ToastUtils.showDebug("Dump logcat to '" + logFile + "'");
                    }
                }
            });
        }
    };

    /**
     * Blocked only when the saved server mode equals "PRODUCTION" exactly; any other mode string
     * goes on to open the auto-post screen.
     */
    private final View.OnClickListener autoPostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BeautyCircle.getSavedServerMode().equals("PRODUCTION")) {
                ToastUtils.showDebug("Auto post only allow on Demo server.");
                return;
            }
            Intents.openAutoPost(getActivity());
        }
    };

    private final View.OnClickListener dumpDbListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatabaseHelper.exportDatabase();
            ToastUtils.showDebug("db exported.");
        }
    };

    /**
     * Clears BcPreferences through clear2 and confirms with a toast.
     */
    private final View.OnClickListener tutorialListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BcPreferences.getPrefs().clear2();
            ToastUtils.showText("Share Preference clean !!!");
        }
    };

    private final View.OnClickListener consultationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openConsultation(getActivity(), "looks", null);
        }
    };

    /**
     * Sets both the upgrade dialog count and its timestamp to 0 through putLongIfChanged.
     */
    private final View.OnClickListener looksParserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Upgrade
            BcPreferences.getPrefs().putLongIfChanged("UPGRADE_DIALOG_TIMES", 0L);
            BcPreferences.getPrefs().putLongIfChanged("UPGRADE_DIALOG_TIMESTAMP", 0L);
            // Upgrade
            BcPreferences.getPrefs().putLongIfChanged("UPGRADE_DIALOG_TIMES", 0L);
            BcPreferences.getPrefs().putLongIfChanged("UPGRADE_DIALOG_TIMESTAMP", 0L);
        }
    };

    /**
     * Opens the country picker with the account's current country code preactivated and the
     * current-country row and search bar turned on. Picking an item only shows a toast, so no
     * country is saved. It is shown under the "cp" tag, which buildPreferences uses to find and
     * dismiss it.
     */
    private final View.OnClickListener countryPickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }
            Bundle args = new Bundle();
            args.putString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE", AccountManager.getCountryCode());
            args.putBoolean("BUNDLE_KEY_SHOW_CURRENT_COUNTRY", true);
            args.putBoolean("BUNDLE_KEY_SHOW_SEARCH_BAR", true);
            CountryPickerFragment cpf = new CountryPickerFragment();
            cpf.setArguments(args);
            cpf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ToastUtils.showText("Note: Not really set the country for developer test");
                }
            });
            cpf.show(getActivity().getSupportFragmentManager(), "cp");
        }
    };

    private final View.OnClickListener photoPickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openPhotoPicker(getActivity(), 1, 0);
        }
    };

    private final View.OnClickListener replayTestbedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LiveNavigator.openLiveSchedule(getActivity());
        }
    };

    private final View.OnClickListener liveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LiveNavigator.openLiveHome(getActivity());
        }
    };

    private final View.OnClickListener quickDirectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a fixed deep link through Intents.openUri as though it had arrived from
            // outside the app.
            Intents.openUri(getActivity(), Uri.parse("ymk://action/trysku/lipstick?SkuGuid=demo-MACCN_20170210_LS_01&PureMode=true"));
        }
    };

    /**
     * Edits PREF_KEY_SET_MAKEUP_TEST as a string; there is no follow-up action after saving.
     */
    private final View.OnClickListener makeupTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = "PREF_KEY_SET_MAKEUP_TEST";
            showEditDialog(key, "Enter makeup data type", Runnables.doNothing());
        }
    };

    /**
     * The hint shows the stored value formatted as a date, while the edit field shows the raw
     * string. For example, a stored "1000" is shown as a Date string in the hint, and text that is
     * not a number is shown as "n/a".
     */
    private final View.OnClickListener timestampListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = "PREF_KEY_SET_SERVER_TIMESTAMP";
            String defaultValue = BcPreferences.getPrefs().getString(key, "");
            defaultValue = formatTimestamp(defaultValue);
            showEditDialog(key, "Current setting: " + defaultValue, Runnables.doNothing());
        }
    };

    /**
     * After OK, showEditDialog stores the new ID before running this callback, so
     * NetworkSession.reload runs with the updated value.
     */
    private final View.OnClickListener brandChannelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = "PREF_KEY_SET_BRAND_CHANNEL_ID";
            String defaultValue = BcPreferences.getPrefs().getString(key, "");
            showEditDialog(key, "Current brandChannelId: " + defaultValue, new Runnable() {
                @Override
                public void run() {
                    NetworkSession.reload();
                }
            });
        }
    };

    /**
     * The account block, disable and ban rows start AccountBlockActivity the same way and differ
     * only in the Stage value put under the "stage" extra. Each launches only while
     * LifecycleFilter reports the activity as active.
     */
    private final View.OnClickListener accountBlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (LifecycleFilter.isActivityActive(activity)) {
                Intent intent = new Intent(activity, AccountBlockActivity.class);
                intent.putExtra("stage", AccountBlockActivity.Stage.BLOCK.getStage());
                activity.startActivity(intent);
            }
        }
    };

    private final View.OnClickListener accountDisableListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (LifecycleFilter.isActivityActive(activity)) {
                Intent intent = new Intent(activity, AccountBlockActivity.class);
                intent.putExtra("stage", AccountBlockActivity.Stage.DISABLE.getStage());
                activity.startActivity(intent);
            }
        }
    };

    private final View.OnClickListener accountBanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (LifecycleFilter.isActivityActive(activity)) {
                Intent intent = new Intent(activity, AccountBlockActivity.class);
                intent.putExtra("stage", AccountBlockActivity.Stage.BAN.getStage());
                activity.startActivity(intent);
            }
        }
    };

    /**
     * Shows the relaunch hint only when the switch is turned on; turning it off just stores false.
     */
    private final CompoundButton.OnCheckedChangeListener dnsIssueListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BcPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_TEST_DNS_ISSUE", isChecked);
            if (isChecked) {
                ToastUtils.showDebug("Please re-launch app to run server initialization again.");
            }
        }
    };

    /**
     * Static accessors for the flag. The flag is not persisted, so every new process starts with
     * it false.
     */
    public static boolean isFunctionTwoEnabled() {
        return functionTwoEnabled;
    }

    public static void setFunctionTwoEnabled(boolean enabled) {
        functionTwoEnabled = enabled;
    }

    /**
     * Binding is skipped until scrollView exists. onCreateView sets scrollView before it
     * dispatches the created event, so the normal path always binds.
     */
    @Override
    public void onBottomBarCreated(BottomBarFragment bottomBar) {
        if (bottomBar != null && scrollView != null) {
            bottomBar.bindScrollable(scrollView, null);
        }
    }

    /**
     * Mirrors onBottomBarCreated, unbinding the same scroll view under the same null checks.
     */
    @Override
    public void onBottomBarDestroyed(BottomBarFragment bottomBar) {
        if (bottomBar != null && scrollView != null) {
            bottomBar.unbindScrollable(scrollView, null);
        }
    }

    /**
     * The order matters. scrollView must be inflated before buildPreferences can find the section
     * layouts, and it must be set before dispatchBottomBarCreated so onBottomBarCreated binds a
     * non-null view. The view is inflated with attachToRoot false because the fragment returns it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = (ObservableScrollView) inflater.inflate(R.layout.bc_fragment_page_developer, container, false);
        buildPreferences();
        dispatchBottomBarCreated();

        return scrollView;
    }

    /**
     * Re-reads the saved values each time the page comes back, for example after the server picker
     * or another screen has changed them.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSummaries();
    }

    /**
     * This edits one string preference in a dialog prefilled with its stored value, returning at
     * once when getActivity() is null. OK stores the text as typed, an empty string included, and only then
     * runs the callback, so the callback sees the new value. Cancel changes nothing.
     */
    private void showEditDialog(final String prefKey, String hint, final Runnable callback) {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // Every key edited here gets the same title; only the hint and the prefilled text change
        // from key to key.
        builder.setTitle("Video Consultation");
        builder.setMessage(hint);
        final EditText editText = new EditText(activity);
        // Prefills the field with the stored string, or leaves it empty when the key is unset.
        editText.setText(BcPreferences.getPrefs().getString(prefKey, ""));
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setView(editText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BcPreferences.getPrefs().putStringIfChanged(prefKey, editText.getText().toString());
                callback.run();
            }
        });
        // The empty listener still adds a Cancel button, and AlertDialog buttons close the dialog
        // on their own.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each row is updated only if it exists. This runs from onResume and from serverChangedTask,
     * and it reads the saved values fresh each time.
     */
    private void refreshSummaries() {
        if (serverSwitchPref != null) {
            serverSwitchPref.setValue(BeautyCircle.getSavedServerMode());
        }
        if (cloudAlbumPref != null) {
            cloudAlbumPref.setValue(getCloudAlbumModeLabel());
        }
    }
}
