/*
 * A full-screen translucent dialog with a fade-out window animation and a ViewSwitcher.
 * playAndDismiss moves the switcher to its next child and dismisses the dialog about one second
 * later. The back key is ignored, so it closes through that delayed dismiss or a direct dismiss()
 * call.
 */
package com.torletro.you.widgetpool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ViewSwitcher;

import com.torletro.you.LayoutRes;
import com.torletro.you.StyleIds;
import com.torletro.you.ViewIds;
import com.pf.common.AppContext;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.LifecycleFilter;

public final class SaveMediaDialog extends Dialog {
    private final ViewSwitcher switcher;

    public SaveMediaDialog(final Context context) {
        super(context, StyleIds.PfFullTranslucentScreenAppTheme);
        final Window window = getWindow();
        // The window animation below needs a window to exist.
        ObjectHelper.checkNotNull(window);
        window.setWindowAnimations(StyleIds.USaveMediaDialogFadeOutAnimation);
        // The content is inflated with PfFullScreenAppTheme, a different theme from the window's
        // translucent one.
        final View view = LayoutInflater.from(new ContextThemeWrapper(getContext(), StyleIds.PfFullScreenAppTheme)).inflate(LayoutRes.u_dialog_save_media, null, false);
        setContentView(view);
        switcher = (ViewSwitcher) view.findViewById(ViewIds.viewSwitcher);
    }

    public void playAndDismiss(final Activity activity) {
        switcher.showNext();
        // The delayed task is wrapped by LifecycleFilter.guard for this activity. It checks
        // isShowing() so a dialog already dismissed elsewhere is not dismissed again.
        AppContext.postDelayed(LifecycleFilter.guard(LifecycleFilter.forActivity(activity), new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }), 1000L);
    }

    /**
     * Empty so the back key cannot interrupt the save animation.
     */
    @Override
    public void onBackPressed() {

    }
}
