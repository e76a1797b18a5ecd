package com.torletro.beautycircle;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.ResUtils;

import java.util.UUID;

/**
 * The base of the feed library's screens. It keeps the top bar (added into the layout's
 * fragment_topbar_panel), the back handling, the busy/progress dialogs, and the page tracking
 * state that the screens share (page name and source, source type and id, the tracking session).
 */
public class BaseActivity extends FragmentActivity {

    // ----- page tracking, shared by all screens -----

    private static String pageName;
    private static String pageSource;
    private static String sourceType;
    private static String sourceId;
    private static String sourceCampaign;
    private static String sourceCampaignMedium;
    private static long lastActiveTime;
    private static long lastResumeTime;
    private static String trackingSession = UUID.randomUUID().toString();

    /** Idle time after which a new tracking session starts. */
    private static final long SESSION_TIMEOUT_MS = 30L * 60L * 1000L;

    public static String getPageName() {
        return pageName;
    }

    public static void setPageName(String name) {
        pageName = name;
    }

    public static String getPageSource() {
        return pageSource;
    }

    public static void setPageSource(String source) {
        pageSource = source;
    }

    public static String getSourceType() {
        return sourceType;
    }

    public static void setSourceType(String type) {
        sourceType = type;
    }

    public static String getSourceId() {
        return sourceId;
    }

    public static void setSourceId(String id) {
        sourceId = id;
    }

    public static void setSourceCampaign(String campaign, String medium) {
        sourceCampaign = campaign;
        sourceCampaignMedium = medium;
    }

    public static String getSourceCampaign() {
        return sourceCampaign;
    }

    public static String getSourceCampaignMedium() {
        return sourceCampaignMedium;
    }

    /**
     * Marks user activity; after a long idle time the next activity starts a new tracking session.
     */
    public static synchronized void setLastActiveTime(long time) {
        if (lastActiveTime != 0 && time - lastActiveTime > SESSION_TIMEOUT_MS) {
            trackingSession = UUID.randomUUID().toString();
        }
        lastActiveTime = time;
    }

    public static long getLastActiveTime() {
        return lastActiveTime;
    }

    public static void setLastResumeTime(long time) {
        lastResumeTime = time;
        setLastActiveTime(time);
    }

    public static long getLastResumeTime() {
        return lastResumeTime;
    }

    public static synchronized String getTrackingSession() {
        return trackingSession;
    }

    /**
     * The feed server changed: the screens reload what they show for the new server.
     */
    public static synchronized void onServerChanged() {
        trackingSession = UUID.randomUUID().toString();
    }

    // ----- screen state -----

    /** Closes the screen when the account signs out while it shows. */
    public boolean requireLogin = true;
    /** Sets up the top bar and the default back handling. */
    public boolean defaultBehaviorEnabled = true;
    public boolean enableDefaultBehavior = true;
    public boolean baseSetupEnabled = true;
    /** Adds the default top bar into the layout's top bar panel. */
    public boolean showDefaultTopBar = true;
    public boolean useDefaultTopBar = true;
    /** Shows the activity's label as title when no title is given. */
    public boolean useDefaultTitle = true;
    /** Back closes the screen. */
    public boolean defaultBackEnabled = true;
    public boolean allowNavigation = true;
    /** Counts this screen's shows as page views. */
    public boolean trackPageView = true;
    /** Opens the main screen when this one closes as the last of the task. */
    public boolean autoLaunchMain = false;
    public String sourceLabel;

    /** Re-runs the start of the screen after the server was picked in the developer picker. */
    public final Runnable serverPickerCallback = new Runnable() {
        @Override
        public void run() {
            onServerChanged();
            recreate();
        }
    };
    public final Runnable serverPickerListener = serverPickerCallback;

    private TopBarFragment topBar;
    private ProgressDialog busyDialog;
    private DialogInterface.OnCancelListener busyCancelListener;
    private CharSequence pendingTitle;

    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo userInfo) {
            if (requireLogin && userInfo == null && !isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.currentActivity = this;
        AccountManager.addListener(accountListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (defaultBehaviorEnabled && enableDefaultBehavior && baseSetupEnabled && showDefaultTopBar && useDefaultTopBar) {
            initTopBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.currentActivity = this;
        setLastResumeTime(System.currentTimeMillis());
        if (trackPageView) {
            setPageName(getClass().getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        AccountManager.removeListener(accountListener);
        dismissWaitingDialog();
        if (Globals.currentActivity == this) {
            Globals.currentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * The photo picker (Intents.startPhotoPicker, result 48170) answers with the picked images as
     * data / clip data; the screens read them as the uri strings of "picker_result".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == 48170 && data != null && !data.hasExtra("picker_result")) {
            java.util.ArrayList<String> picked = new java.util.ArrayList<>();
            android.content.ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    picked.add(clip.getItemAt(i).getUri().toString());
                }
            }
            if (picked.isEmpty() && data.getData() != null) {
                picked.add(data.getData().toString());
            }
            data.putStringArrayListExtra("picker_result", picked);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ----- the top bar -----

    /**
     * Adds the top bar into the layout's top bar panel, once. Layouts without the panel get none.
     */
    public void initTopBar() {
        if (topBar != null || findViewById(BeautyCircleResourceIds.fragment_topbar_panel) == null) {
            return;
        }
        Fragment existing = getSupportFragmentManager().findFragmentById(BeautyCircleResourceIds.fragment_topbar_panel);
        if (existing instanceof TopBarFragment) {
            topBar = (TopBarFragment) existing;
        } else {
            topBar = new TopBarFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(BeautyCircleResourceIds.fragment_topbar_panel, topBar)
                    .commitNow();
        }
        if (pendingTitle != null) {
            topBar.setTitle(pendingTitle);
        } else if (useDefaultTitle) {
            topBar.setTitle(getTitle());
        }
    }

    public void initDefaultTopBar() {
        initTopBar();
        if (topBar != null) {
            topBar.setDefaultButtons();
        }
    }

    /** Top bar with the title of the string resource and the given right buttons mask. */
    public void initTopBar(int titleRes, int style) {
        initTopBar();
        setTopBarTitle(titleRes);
        if (topBar != null) {
            topBar.setStyle(style);
        }
    }

    public void initTopBarTitle(String title) {
        initTopBar();
        setTopBarTitle(title);
    }

    public TopBarFragment getTopBar() {
        if (topBar == null) {
            initTopBar();
        }
        return topBar;
    }

    public void setTopBarTitle(CharSequence title) {
        pendingTitle = title;
        if (topBar != null) {
            topBar.setTitle(title);
        }
    }

    public void setTopBarTitle(String title) {
        setTopBarTitle((CharSequence) title);
    }

    public void setTopBarTitle(int resId) {
        setTopBarTitle(getString(resId));
    }

    /** Shows or hides the top bar. */
    public void setHeaderVisible(boolean visible) {
        View panel = findViewById(BeautyCircleResourceIds.fragment_topbar_panel);
        if (panel != null) {
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets up the base of the screen once its layout is in place: with or without the top bar. */
    public void initBaseActivity(Bundle savedInstanceState, boolean withTopBar) {
        if (withTopBar) {
            initTopBar();
        }
        setHeaderVisible(withTopBar);
    }

    /**
     * The title a subclass shows for the given one; the default keeps it.
     */
    public String getTitle(String title) {
        return title;
    }

    /** Sets the top bar title again from getTitle(String). */
    public void refreshTopBar(String title) {
        String t = getTitle(title);
        if (t != null) {
            setTopBarTitle(t);
        }
    }

    public void updateTopBar() {
        refreshTopBar(pendingTitle != null ? pendingTitle.toString() : null);
    }

    /** The right button of the top bar was tapped. */
    public void onRightBtnClick(View v) {
    }

    /** The second right button of the top bar was tapped. */
    public void onRightSubBtnClick(View v) {
    }

    // ----- back -----

    @Override
    public void onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Handles back; true when it was handled here. The default closes the screen (and opens the
     * main screen first when autoLaunchMain is set and this is the last screen of the task).
     */
    protected boolean handleBackPress() {
        return handleBackPressed();
    }

    protected boolean handleBackPressed() {
        return isBackHandled();
    }

    /** Back of the screen; true when handled (subclasses handle their own state first). */
    protected boolean isBackHandled() {
        return onBackKeyPressed();
    }

    /** The back key; true when handled. */
    public boolean onBackKeyPressed() {
        return handleBack();
    }

    protected boolean handleBack() {
        if (!defaultBackEnabled || !allowNavigation) {
            return true;
        }
        if (autoLaunchMain && isTaskRoot()) {
            Intents.openLauncher(this);
        }
        finish();
        return true;
    }

    /** The top bar's back button: back as with the back key (screens override it to act first). */
    public void onBackButtonPressed() {
        onBack();
    }

    /** Back asked for by the screen's own controls; by default as with the back key. */
    public void onBack() {
        onBackPressed();
    }

    /** Whether the screen's launch intent (deep link, notification) has been handled. */
    protected boolean handled;

    /** The home button: back to the start screen of this app, this screen closes. */
    public void goHome() {
        Intents.openLauncher(this);
        finish();
    }

    // ----- bottom bar tabs and alerts -----

    private com.torletro.beautycircle.controller.fragment.BottomBarFragment bottomBar;

    /**
     * Puts the feed's bottom bar into the layout's bottom bar panel, once (a bar the system restored
     * there is taken up again). Its tabs open the main screen on that tab. Layouts without the panel
     * get none.
     */
    public void initBottomBar() {
        if (bottomBar != null || findViewById(BeautyCircleResourceIds.fragment_bottombar_panel) == null) {
            return;
        }
        Fragment existing = getSupportFragmentManager().findFragmentById(BeautyCircleResourceIds.fragment_bottombar_panel);
        if (existing instanceof com.torletro.beautycircle.controller.fragment.BottomBarFragment) {
            bottomBar = (com.torletro.beautycircle.controller.fragment.BottomBarFragment) existing;
        } else {
            bottomBar = new com.torletro.beautycircle.controller.fragment.BottomBarFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(BeautyCircleResourceIds.fragment_bottombar_panel, bottomBar)
                    .commitNow();
        }
        bottomBar.setTabSelector(new com.torletro.beautycircle.controller.fragment.BottomBarFragment.TabSelector() {
            @Override
            public boolean canSelect(com.torletro.beautycircle.controller.fragment.BottomBarFragment.Tab tab) {
                com.torletro.beautycircle.controller.activity.MainActivity.TabPage page =
                        com.torletro.beautycircle.controller.activity.MainActivity.toPage(tab);
                if (page == null) {
                    return false;
                }
                Intents.openMainTab(BaseActivity.this, page);
                return false;
            }
        });
    }

    /** Hides the bottom bar panel and its shadow (the screen shows without the bar). */
    public void hideBottomBar() {
        int[] ids = {BeautyCircleResourceIds.fragment_bottombar_panel, BeautyCircleResourceIds.general_bottombar_shadow};
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /** Whether the bottom bar shows the new-item alert of its notifications / home tab. */
    protected boolean notificationsAlert;
    protected boolean homeAlert;
    /** Whether the add tab of the bottom bar is selected. */
    protected boolean addTabSelected;

    public void setNotificationsAlert(boolean show) {
        notificationsAlert = show;
    }

    public void setHomeAlert(boolean show) {
        homeAlert = show;
    }

    public void onAddTabSelected() {
        addTabSelected = true;
    }

    public void onAddTabDeselected() {
        addTabSelected = false;
    }

    /** Developer mode was switched on: the screen is made anew so that it shows the developer entries. */
    public void onDeveloperModeChanged() {
        recreate();
    }

    public void showMessage(String message) {
        if (!isFinishing()) {
            android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    // ----- demo server notice and load errors -----

    /** The notice (and its button) telling that the screen talks to a test server, not production. */
    protected android.widget.TextView demoServerNotice;
    protected View demoServerButton;

    public void updateDemoServerNotice() {
        String mode = BeautyCircle.getServerMode();
        boolean demo = mode != null && !"PRODUCTION".equals(mode);
        if (demoServerNotice != null) {
            demoServerNotice.setText(demo ? mode : null);
            demoServerNotice.setVisibility(demo ? View.VISIBLE : View.GONE);
        }
        if (demoServerButton != null) {
            demoServerButton.setVisibility(demo ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the layout's load error panel. */
    public void setLoadErrorVisible(boolean visible) {
        View panel = findViewById(BeautyCircleResourceIds.error_message_panel);
        if (panel != null) {
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ----- busy and progress -----

    /**
     * Shows the busy dialog with the message of the string resource (0: no message). A cancel
     * listener makes it cancelable.
     */
    public void showWaitingDialog(int messageRes, String title, DialogInterface.OnCancelListener cancelListener,
                                  DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (busyDialog == null || !busyDialog.isIndeterminate()) {
            dismissWaitingDialog();
            busyDialog = new ProgressDialog(this);
            busyDialog.setIndeterminate(true);
        }
        busyDialog.setTitle(title);
        busyDialog.setMessage(messageRes != 0 ? getString(messageRes) : null);
        if (cancelListener == null) {
            cancelListener = busyCancelListener;
        }
        busyDialog.setCancelable(cancelable || cancelListener != null);
        busyDialog.setOnCancelListener(cancelListener);
        busyDialog.setOnDismissListener(dismissListener);
        if (!busyDialog.isShowing()) {
            busyDialog.show();
        }
    }

    /**
     * Cancelling the busy dialog (now or when it shows next) runs the listener; null makes it not
     * cancelable again.
     */
    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        busyCancelListener = cancelListener;
        if (busyDialog != null) {
            busyDialog.setCancelable(cancelListener != null);
            busyDialog.setOnCancelListener(cancelListener);
        }
    }

    /**
     * The circle-it screen answered (request 48157, result 48256): the post now stands in a
     * circle. Tells the user which one ("ShareInPost": the post in the circle).
     */
    public void handleShareInResult(android.app.Activity activity, android.content.Intent data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        com.torletro.beautycircle.model.Post post = data == null ? null
                : com.renvivel.model.Model.fromJson(com.torletro.beautycircle.model.Post.class, data.getStringExtra("ShareInPost"));
        String text = activity.getString(StringResourceIds.bc_toast_circled_to);
        if (post != null && post.circles != null && !post.circles.isEmpty() && post.circles.get(0).circleName != null) {
            text = text + " " + post.circles.get(0).circleName;
        }
        android.widget.Toast.makeText(activity, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void showWaitingDialog() {
        showWaitingDialog(0, null, null, null, false);
    }

    public void dismissWaitingDialog() {
        if (busyDialog != null && busyDialog.isShowing()) {
            busyDialog.dismiss();
        }
    }

    public void showCancelableProgress(DialogInterface.OnCancelListener cancelListener) {
        showWaitingDialog(0, null, cancelListener, null, true);
    }

    /**
     * A progress dialog with a bar (progress 0..1) and a cancel button; onDismiss runs when it
     * closes, which it does by itself at full progress when onDismiss is given.
     */
    public void showProgressDialog(String message, float progress, DialogInterface.OnClickListener cancelListener,
                                   final Runnable onDismiss) {
        if (isFinishing()) {
            return;
        }
        if (busyDialog == null || busyDialog.isIndeterminate()) {
            dismissWaitingDialog();
            busyDialog = new ProgressDialog(this);
            busyDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            busyDialog.setIndeterminate(false);
            busyDialog.setMax(100);
        }
        busyDialog.setMessage(message);
        busyDialog.setProgress(Math.round(progress * 100f));
        busyDialog.setCancelable(false);
        if (cancelListener != null) {
            busyDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), cancelListener);
        }
        busyDialog.setOnDismissListener(onDismiss == null ? null : new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismiss.run();
            }
        });
        if (!busyDialog.isShowing()) {
            busyDialog.show();
        }
        if (progress >= 1f && onDismiss != null) {
            busyDialog.dismiss();
        }
    }

    /** Shows the dialog of the builder while the screen is alive. */
    public void showAlertDialog(app.dialogs.AlertDialog.Builder builder) {
        if (builder != null && !isFinishing() && !isDestroyed()) {
            builder.show();
        }
    }

    /** Closes the soft keyboard of the focused view (e.g. on a tap outside the text box). */
    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * A failed request (task error code): nothing for 0 (no error, e.g. cancelled), the offline
     * message without a connection, else the server error message with the code.
     */
    public void handleError(int errorCode) {
        if (errorCode == 0 || isFinishing()) {
            return;
        }
        if (com.pf.common.utility.ConnectivityUtil.isNetworkOff()) {
            showNetworkError(true);
            return;
        }
        new android.app.AlertDialog.Builder(this)
                .setMessage(getString(StringResourceIds.bc_error_network_error) + com.torletro.beautycircle.model.network.NetworkUser.ErrorCodeMapper.format(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Shows the percent (0..100) of a running load on the busy dialog, when it is shown with a bar. */
    public void updateProgress(int percent) {
        if (busyDialog == null || !busyDialog.isShowing()) {
            return;
        }
        if (busyDialog.isIndeterminate()) {
            return;
        }
        busyDialog.setProgress(Math.max(0, Math.min(100, percent)));
    }

    /** The network error message: offline or server error. */
    public void showNetworkError(boolean offline) {
        if (isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(this)
                .setMessage(offline ? StringResourceIds.bc_error_network_off : StringResourceIds.bc_error_network_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A string resource through the resource helper (the library's own string ids). */
    public String getString3(int resId) {
        return ResUtils.getString(resId);
    }

    /** True when this screen runs inside the main app (not in a host app of the library). */
    public boolean isMainApp() {
        return TextUtils.equals(getPackageName(), "com.renvivel.ycf");
    }
}
