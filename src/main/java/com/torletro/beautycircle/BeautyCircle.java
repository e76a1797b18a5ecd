/*
 * Serves as the library's static entry point. Most methods read or write flags and counters in the
 * shared BcPreferences store, and others return fixed activity and fragment classes. The server
 * mode lives in two places, the in-memory serverMode field and the saved BC_Server_Mode
 * preference. changeServerMode sets the field, saveServerModeAsync copies it to preferences in the
 * background, and a chained task then resets the account, clears the session token and shows a
 * toast before the caller's callback runs. getInstance builds the single instance on first use and
 * runs its startup steps.
 */
package com.torletro.beautycircle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.activity.PfSearchActivity;
import com.torletro.beautycircle.controller.fragment.BrowseFragment;
import com.torletro.beautycircle.controller.fragment.DiscoverFragment;
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment;
import com.torletro.beautycircle.controller.fragment.PfPageSearchFragment;
import com.torletro.beautycircle.controller.fragment.ShopFragment;
import com.torletro.beautycircle.controller.fragment.UserListFragment2;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BipaDialogUtils;
import com.torletro.beautycircle.utility.LiveHelper;
import com.torletro.beautycircle.utility.ToastUtils;
import com.torletro.you.UserSession;
import com.renvivel.utility.LogFileUtils;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.dialogs.AlertDialog;

public class BeautyCircle {
    /**
     * Starts true and is cleared by the first getSavedServerMode call, so warmUp runs only on that
     * first call.
     */
    private static boolean initialized = true;
    /**
     * Holds the full version string stored by getVersionName; it is null until getVersionName has
     * succeeded.
     */
    private static String versionName;
    private static final HashSet<Integer> knownIds = new HashSet<Integer>();
    private static Class launchActivityClass = MainActivity.class;
    /**
     * initialize() assigns this, not getInstance, and volatile lets the unlocked first check see
     * that write.
     */
    private static volatile BeautyCircle instance;
    private static String serverMode = "PRODUCTION";
    private static final Object lock = new Object();
    /**
     * Holds the latest save task; saveServerModeAsync asks it to cancel before starting another.
     */
    private static PromisedTask<?, ?, Boolean> serverModeTask = null;
    private LinkHandler linkHandler = null;
    private final CloudAlbumService.CloudAlbumServiceManager albumState = new CloudAlbumService.CloudAlbumServiceManager();

    private BeautyCircle() {
    }

    public static boolean isFirstWallFall() {
        return BcPreferences.getPrefs().getBoolean("IsFirstWallFall", true);
    }

    /**
     * Compiles the pattern on every call. In the class, \| is an escaped bar, so it matches < > '
     * " / | and % but not a backslash. For example, "a/b" gives true and "ab" gives false.
     */
    public static boolean hasUnsafeChars(String input) {
        Pattern p = Pattern.compile("[<>'\"/\\|%]");
        return p.matcher(input).find();
    }

    /**
     * The setters below go through the IfChanged putters, and each key must equal its getter's
     * key, as IsFirstPost does in isFirstPost.
     */
    public static void setHasBCMessage(boolean hasMessage) {
        BcPreferences.getPrefs().putBooleanIfChanged("HasBCMessage", hasMessage);
    }

    public static void setFirstPost(boolean firstPost) {
        BcPreferences.getPrefs().putBooleanIfChanged("IsFirstPost", firstPost);
    }

    public static void setFirstWallFall(boolean firstWallFall) {
        BcPreferences.getPrefs().putBooleanIfChanged("IsFirstWallFall", firstWallFall);
    }

    public static void markFirstTimeDone() {
        BcPreferences.getPrefs().putBooleanIfChanged("IsFirstTime", false);
    }

    public static void setNumOfLaunch(int value) {
        BcPreferences.getPrefs().putIntIfChanged("NumOfLaunch", value);
    }

    public static void setNumOfTryLook(long newLookCount) {
        BcPreferences.getPrefs().putLongIfChanged("NumOfTryLook", newLookCount);
    }

    /**
     * Changes only the value getServerMode returns; getSavedServerMode keeps the old one until
     * saveServerModeAsync stores it.
     */
    public static void setServerMode(String serverMode) {
        BeautyCircle.serverMode = serverMode;
    }

    /**
     * The background body reads serverMode when it runs, not when it is created, so a
     * setServerMode call made in between is what gets stored. It yields true after the put and
     * false if the put throws, and onServerModeChanged chains on that Boolean.
     */
    public static PromisedTask<?, ?, Boolean> saveServerModeAsync() {
        if (serverModeTask != null) {
            serverModeTask.cancel(true);
            serverModeTask = null;
        }
        PromisedTask<Void, Void, Boolean> task = new PromisedTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void param) {
                try {
                    String serverMode = BeautyCircle.serverMode;
                    BcPreferences.getPrefs().putStringIfChanged("BC_Server_Mode", serverMode);
                    return true;
                } catch (Exception e) {
                    Log.w("BcLib", "setServerMode", e);
                }
                return false;
            }
        };
        task.execute(null);
        serverModeTask = task;
        return task;
    }

    /**
     * Marks the user signed out locally first, then chains the local account reset after the
     * server sign-out. onError repeats the same reset, so the error path also clears the account.
     * The caller gets the reset task, not the server call.
     */
    public static PromisedTask<?, ?, Void> signOutAsync() {
        NetworkUser.setSignedIn(false);
        PromisedTask task = NetworkUser.signOut(AccountManager.getAccountToken());
        PromisedTask signOutTask = new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void param) {
                try {
                    AccountManager.resetAccount(true, false, getSavedServerMode()).get();
                } catch (Exception e) {
                    Log.e("BcLib", "signOut doInBackground", e);
                }
                return null;
            }

            @Override
            protected void onError(int stage) {
                try {
                    AccountManager.resetAccount(true, false, getSavedServerMode()).get();
                } catch (Exception e) {
                    Log.e("BcLib", "signOut onError", e);
                }
            }
        };
        task.then(signOutTask);
        return signOutTask;
    }

    /**
     * The apply task runs after the save and receives its Boolean. Only true triggers an account
     * reset against the saved mode, but the session token is cleared and a toast is shown either
     * way. The toast formats getServerMode, so on failure it names the mode that was not saved.
     */
    private static PromisedTask<?, ?, Boolean> onServerModeChanged() {
        PromisedTask ts = saveServerModeAsync();
        PromisedTask applyTask = new PromisedTask() {
            protected Boolean applyResult(Boolean success) {
                if (Boolean.TRUE.equals(success)) {
                    try {
                        AccountManager.resetAccount(false, true, getSavedServerMode()).get();
                    } catch (Exception e) {
                        Log.e("BcLib", "", e);
                    }
                }
                UserSession.getInstance().setSessionToken("");

                ToastUtils.showText(Boolean.TRUE.equals(success) ?
                        String.format(Locale.US, ResUtils.getString(StringResourceIds.bc_user_profile_change_webserver_success), getServerMode()) :
                        String.format(Locale.US, ResUtils.getString(StringResourceIds.bc_user_profile_change_webserver_fail), getServerMode()));
                return success;
            }

            @Override
            protected Object doInBackground(Object param) {
                Boolean success = (Boolean) param;
                applyResult(success);
                return success;
            }
        };
        ts.then(applyTask);
        return applyTask;
    }

    /**
     * onChanged runs once the apply task is done, whether the save succeeded or not; a null
     * onChanged is skipped.
     */
    public static void changeServerMode(String newServerMode, Runnable onChanged) {
        setServerMode(newServerMode);
        onServerModeChanged().done(new PromisedTask.TaskCallback<Boolean>() {
            @Override
            protected void onDone(Boolean requested) {
                if (onChanged != null) onChanged.run();
            }
        });
    }

    /**
     * If the saved mode is not in the list, indexOf gives -1 and every pick counts as a change.
     * Picking the current mode only dismisses the dialog.
     */
    public static void showServerPicker(Activity ctx, final Runnable onChanged) {
        final List<String> servers = NetworkSession.ServerModes.servers;
        final int selectedIndex = servers.indexOf(getSavedServerMode());
        AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(ctx);
        builder.useRadioGroup(servers, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != selectedIndex) {
                    changeServerMode(servers.get(which), onChanged);
                }
                dialog.dismiss();
            }
        });
        builder.setTitle("Change BeautyCircle Server");
        builder.show();
    }

    public static boolean isShopDebugPanelEnabled() {
        return BcPreferences.getPrefs().getBoolean("PREF_KEY_SHOP_DEBUG_PANEL", false);
    }

    public static String getAdmobMediationSource() {
        return BcPreferences.getPrefs().getString("PREF_KEY_CYVODOR_SOURCE", "Auto");
    }

    public static String getAppCountryCode() {
        return BcPreferences.getPrefs().getString("PREF_APP_COUNTRY_CODE", "");
    }

    /**
     * Reloads versionName from the package manager and keeps its first three dot-separated parts.
     * For example, "5.12.3.1004" gives "5.12.3", while "5.12" or a missing package gives an empty
     * string.
     */
    public static String getVersionName() {
        String version = "";
        try {
            versionName = AppContext.get().getPackageManager().getPackageInfo(AppContext.get().getPackageName(), 0).versionName;
            String[] tokens = versionName.split("\\.", 4);
            if (tokens.length >= 3) {
                version = String.format("%s.%s.%s", tokens[0], tokens[1], tokens[2]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.reportError("Could not get versionName name: " + e);
        }

        return version;
    }

    public static String getCachedVersionName() {
        return versionName;
    }

    /**
     * Creates the instance with double-checked locking. newInstance is not stored here, because
     * initialize() assigns instance before its later startup steps. A nested getInstance call
     * during those steps therefore returns this object instead of building another.
     */
    public static BeautyCircle getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    BeautyCircle newInstance = new BeautyCircle();
                    newInstance.initialize();
                }
            }
        }
        return instance;
    }

    public static Class getLaunchActivityClass() {
        return launchActivityClass;
    }

    public static int getNumOfLaunch() {
        return BcPreferences.getPrefs().getInt("NumOfLaunch", 1);
    }

    /**
     * On a type mismatch the key is removed and 0 returned, so the next call reads the default.
     */
    public static long getNumOfTryLook() {
        long numOfTryLook = 0;
        try {
            numOfTryLook = BcPreferences.getPrefs().getLong("NumOfTryLook", 0);
        } catch (ClassCastException e) {
            // Stored value has another type; drop it
            BcPreferences.getPrefs().remove("NumOfTryLook");
        }
        return numOfTryLook;
    }

    /**
     * Each getter below returns one fixed class. For example, getProfileFragmentClass gives
     * BrowseFragment and getNotificationFragmentClass gives ShopFragment.
     */
    public static Class<? extends PageableListViewFragment> getHomeFragmentClass() {
        return DiscoverFragment.class;
    }

    public static Class<? extends PageableListViewFragment> getBrowseFragmentClass() {
        return UserListFragment2.class;
    }

    public static Class<? extends PageableListViewFragment> getProfileFragmentClass() {
        return BrowseFragment.class;
    }

    public static Class<? extends PageableListViewFragment> getPageSearchFragmentClass() {
        return PfPageSearchFragment.class;
    }

    public static Class<? extends PageableListViewFragment> getNotificationFragmentClass() {
        return ShopFragment.class;
    }

    public static String getServerMode() {
        return serverMode;
    }

    public static Class getSearchActivityClass() {
        return PfSearchActivity.class;
    }

    /**
     * Defaults to PRODUCTION when nothing is stored. It can differ from getServerMode between
     * setServerMode and the end of the save task.
     */
    public static String getSavedServerMode() {
        if (initialized) {
            warmUp();
            initialized = false;
        }
        return BcPreferences.getPrefs().getString("BC_Server_Mode", "PRODUCTION");
    }

    public static boolean hasBCMessage() {
        return BcPreferences.getPrefs().getBoolean("HasBCMessage", false);
    }

    public static boolean containsId(int id) {
        return knownIds.contains(id);
    }

    /**
     * instance is set before AppStartup.init, so getInstance calls from the later steps see it.
     * Log setup and the token read run on the computation scheduler with errors swallowed, so they
     * may still be running when this returns.
     */
    private void initialize() {
        Log.d("BcLib", "initBcLib Start");
        BcPreferences.getPrefs();
        instance = this;
        AppStartup.init();
        initUtilities();

        io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                LogFileUtils.init();
                AccountManager.getAccountToken();
            }
        }).onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(); // Ignored async task

        BipaDialogUtils.showBipaDialog();
        Log.d("BcLib", "initBcLib Done");
    }

    public static void initUtilities() {
        LiveHelper.init();
    }

    private static void warmUp() {
    }

    public static boolean isFirstPost() {
        return BcPreferences.getPrefs().getBoolean("IsFirstPost", true);
    }

    public static boolean isFirstTime() {
        return BcPreferences.getPrefs().getBoolean("IsFirstTime", true);
    }

    /**
     * Returns false, leaving the link to the caller, when url is empty, no linkHandler is set, or
     * the handler can handle it in the app. Otherwise it opens the link externally and returns
     * true.
     */
    public boolean handleExternalLink(final Activity act, final String url) {
        if (TextUtils.isEmpty(url) ||
                linkHandler == null || linkHandler.canHandleInApp()) {
            return false;
        }

        Intents.openExternalLink(act, Uri.parse(url));
        return true;
    }

    public CloudAlbumService.CloudAlbumServiceManager getAlbumState() {
        return this.albumState;
    }

    public interface LinkHandler {
        public boolean canHandleInApp();
    }
}
