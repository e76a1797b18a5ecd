package com.renvivel.ycf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvivel.model.Model;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.pf.common.utility.LifecycleGuards;

import app.dialogs.AlertDialog;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's older screens (those that do not extend NewBaseActivity). It keeps the
 * server's init result for the whole process, offers the upgrade prompt that result asks for,
 * and tracks whether the screen is paused or stopped so fragment transactions can be skipped
 * once it has paused or saved its state (not before: a message asked for in onCreate shows).
 */
public class BaseActivity extends ActivityUtils {
    /**
     * The app result of the last successful init request (set by InitTask); null until one
     * arrives.
     */
    public static InitResponse.AppResult appResult;

    /**
     * The upgrade offer found in appResult, kept once it has been read.
     */
    public static final UpgradeStatus upgradeStatus = new UpgradeStatus();

    private boolean paused;
    private boolean stopped;
    /** Subscriptions that live as long as the screen; disposed in onDestroy. */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static final class UpgradeStatus {
        public InitResponse.UpgradeInfo upgradeInfo;

        /**
         * Reads the upgrade offer from the current app result. An app result without an upgrade
         * leaves the last value in place.
         */
        InitResponse.UpgradeInfo refresh() {
            if (appResult != null && appResult.upgradeInfo != null) {
                InitResponse.UpgradeInfo info = Model.fromJson(InitResponse.UpgradeInfo.class, appResult.upgradeInfo);
                if (info != null) {
                    upgradeInfo = info;
                }
            }
            return upgradeInfo;
        }
    }

    /**
     * Shared create-time work of every screen, also called by NewBaseActivity.Support: the screen
     * becomes the current activity, and when the server offers an upgrade that is due
     * (Globals.shouldShowUpgrade), the upgrade prompt is shown on it.
     */
    static void handleCreate(Activity activity) {
        Globals.getInstance().setCurrentActivity(activity);

        InitResponse.UpgradeInfo upgradeInfo = upgradeStatus.refresh();
        if (upgradeInfo != null && Globals.shouldShowUpgrade(upgradeInfo)) {
            showUpgradeDialog(activity);
        }
    }

    /**
     * Asks the user to update the app from the store. A forced upgrade has no "later" button and
     * cannot be cancelled.
     */
    public static void showUpgradeDialog(final Activity activity) {
        if (!LifecycleGuards.activityCondition(activity).check()) {
            return;
        }
        final InitResponse.UpgradeInfo upgradeInfo = upgradeStatus.refresh();
        final boolean forced = upgradeInfo != null && upgradeInfo.forceUpgrade;

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.upgrade_dialog_description_fun_cam);
        builder.setPositiveButton(R.string.upgrade_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (LifecycleGuards.activityCondition(activity).check()) {
                    MarketUtils.openInPlayStoreWithReferrer(activity, BuildInfo.getPackageName(), "upgrade dialog");
                }
            }
        });
        builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
        if (!forced) {
            builder.setNegativeButton(R.string.upgrade_dialog_later_fun_cam, null);
        }
        builder.show().setCancelable(!forced);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCreate(this);
        Globals.trackActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Globals.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fragment transactions are no longer allowed once the state is saved.
        stopped = true;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        Globals.removeActivity(this);
        if (Globals.getInstance().getCurrentActivity() == this) {
            Globals.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Keeps the subscription until the screen is destroyed, then disposes it.
     */
    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * True from onPause to the next onResume.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * True after onSaveInstanceState and after onStop, until the next onStart.
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Leaves this screen. Where leaving goes is the screen's back target: the target named in the
     * intent (openBackTarget), else the screen's own one (onBackPressedExit, onNavigateBack,
     * goToSettingActivity, openSettings: each screen overrides the one it names), else, when the
     * screen was not opened from a previous screen, home (openHome). The screen is then finished.
     * Screens that must leave differently override goBack itself.
     *
     * @return true when the screen handled leaving
     */
    public boolean goBack() {
        if (!(openBackTarget() || onBackPressedExit() || onNavigateBack() || goToSettingActivity() || openSettings())
                && !hasPreviousActivity()) {
            openHome();
        }
        finish();
        return true;
    }

    /**
     * The screen's own back target, opened on leaving; a screen without one returns false.
     */
    public boolean onBackPressedExit() {
        return false;
    }

    /**
     * The screen's own back target, opened on leaving; a screen without one returns false.
     */
    public boolean onNavigateBack() {
        return false;
    }

    /**
     * Opens the settings screen on leaving, for screens reached from it; others return false.
     */
    public boolean goToSettingActivity() {
        return false;
    }

    /**
     * True when this screen was opened from a previous screen of the app (the intent names it in
     * "BaseActivity_PREVIOUS_ACTIVITY"), so leaving returns there.
     */
    public boolean hasPreviousActivity() {
        return getIntent() != null && getIntent().hasExtra("BaseActivity_PREVIOUS_ACTIVITY");
    }

    /**
     * Opens the app's home screen; a screen without one returns false.
     */
    public boolean openHome() {
        return false;
    }

    /**
     * The screen's state was given up (back key, an error that ends the screen): leaves it, as
     * goBack does.
     */
    public void onPanelRefresh() {
        goBack();
    }

    /**
     * Moves on to the next screen of a flow; a screen without one does nothing and returns false.
     */
    public boolean goNext() {
        return false;
    }

    /**
     * Leaves to the screen this one was opened for; by default that is plain leaving.
     */
    public boolean goBackToTarget() {
        return goBack();
    }

    /**
     * Opens the screen's settings on leaving (the screen it was reached from); a screen without
     * one returns false.
     */
    public boolean openSettings() {
        return false;
    }

    /**
     * Opens the back target the intent names ("BaseActivity_BACK_TARGET"); a screen that reads
     * none returns false.
     */
    public boolean openBackTarget() {
        return false;
    }

    /**
     * Back pressed while this screen is the root of its task. A screen that handles it (instead
     * of closing the task) returns true.
     */
    public boolean handleBackAtRoot() {
        return false;
    }

    /**
     * Work the screen hands out to be run for it; a screen without any returns null.
     */
    public Runnable getRunnable() {
        return null;
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot() && handleBackAtRoot()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The back button of the screen's own top bar, and the back key where a screen routes it
     * here.
     */
    public void handleBackPressed() {
        goBack();
    }
}
