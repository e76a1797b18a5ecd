/*
 * Base for dialogs whose layout is inflated once in the constructor, without a parent, and
 * installed in onCreate. findViewById searches that inflated view, so subclasses can look up views
 * before the dialog is shown. The default style depends on whether the activity's window is
 * fullscreen.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.pf.common.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.StatusBarUtils;

import ui.utility.AnimationHelper;

public abstract class BaseDialog extends Dialog {

    private final Activity activity;
    private final View contentView;

    public BaseDialog(Activity activity, int layoutRes) {
        this(activity, layoutRes, getDialogStyle(activity));
    }

    public BaseDialog(Activity activity, int layoutRes, int style) {
        super(activity, style);
        this.activity = activity;
        // Must come before setContentView, which onCreate calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getContext()).inflate(layoutRes, null, false);
        AnimationHelper.disableWindowAnimations(this);
    }

    static int getDialogStyle(Activity activity) {
        // Picks the full-screen style when the activity's window is fullscreen, otherwise the
        // non-full-screen one.
        return StatusBarUtils.isFullscreen(activity.getWindow()) ? R.style.FullScreenBaseDialog : R.style.NonFullScreenBaseDialog;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final View getContentView() {
        return contentView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Logs the concrete subclass name after each dismiss.
        Log.i("BaseDialog", getClass().getSimpleName());
    }

    @SuppressWarnings("TypeParameterUnusedInFormals")
    @Override
    public <T extends View> T findViewById(int id) {
        // Searches the inflated content view rather than the window, so it works before onCreate
        // installs the content.
        return contentView.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        StatusBarUtils.setStatusBarColor(getWindow(), R.color.pfcommon_status_bar);
    }
}
