/*
 * Lets an activity or dialog appear over the lock screen. It adds window flags that turn the
 * screen on, show the window when locked, dismiss the keyguard and keep the screen on. On API 27
 * and later it also calls the Activity's setShowWhenLocked and setTurnScreenOn.
 */
package ui.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {

    public static void showActivityOverLockScreen(Activity activity) {
        addLockScreenFlags(activity.getWindow());
        // These Activity methods exist from API 27, so older versions rely on the window flags
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
    }

    /**
     * @param dialog dialog requiring ALS
     */
    public static void showDialogOverLockScreen(Dialog dialog) {
        // A dialog with an owner activity is handled through that activity; otherwise only the
        // dialog's own window gets the flags.
        Activity ownerActivity = dialog.getOwnerActivity();
        if (ownerActivity != null) {
            showActivityOverLockScreen(ownerActivity);
        } else {
            addLockScreenFlags(dialog.getWindow());
        }
    }

    @Deprecated
    public static void addLockScreenFlags(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


}
