/*
 * Asks the user to rate the app after repeated use of one of three features, each counted by its
 * own persisted PreferenceHelper value. Callers raise a Mode's counter with incrementCount and
 * check shouldPrompt. showIfEligible then shows the dialog without checking eligibility again.
 * Showing resets all three feature counters and raises the shown count, which shouldPrompt caps at
 * two prompts.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.utility.MarketUtils;
import com.pf.common.utility.Log;

import app.dialogs.BaseDialog;

import java.util.Arrays;

public class RateUsDialog extends BaseDialog
{
    public enum Mode
    {
        FUN_CAM_PREVIEW(R.string.rate_us_dialog_title_fun_cam_preview, 3)
        {
            @Override
            boolean isEligible()
            {
                return PreferenceHelper.getFunCamPreviewCount() >= getLimit();
            }

            @Override
            public void incrementCount()
            {
                PreferenceHelper.setFunCamPreviewCount(PreferenceHelper.getFunCamPreviewCount() + 1);
            }
        },
        PHOTO_FUN_RESULT(R.string.rate_us_dialog_title_photo_fun_result, 3)
        {
            @Override
            boolean isEligible()
            {
                return PreferenceHelper.getResultPageCount() >= getLimit();
            }

            @Override
            public void incrementCount()
            {
                PreferenceHelper.setResultPageCount(PreferenceHelper.getResultPageCount() + 1);
            }
        },
        /**
         * Template downloads need 10 before a prompt, compared with 3 for the other two modes.
         */
        PHOTO_FUN_TEMPLATES(R.string.rate_us_dialog_title_photo_fun_templates, 10)
        {
            @Override
            boolean isEligible()
            {
                return PreferenceHelper.getDownloadTemplateCount() >= getLimit();
            }

            @Override
            public void incrementCount()
            {
                PreferenceHelper.setDownloadTemplateCount(PreferenceHelper.getDownloadTemplateCount() + 1);
            }
        };

        private final int titleRes;
        private final int limit;

        Mode(int titleRes, int limit)
        {
            this.titleRes = titleRes;
            this.limit = limit;
        }

        public abstract void incrementCount();

        abstract boolean isEligible();

        public final int getLimit()
        {
            return limit;
        }

        public final int getTitleRes()
        {
            return titleRes;
        }

        /**
         * All four conditions must hold: not a China build, not yet rated, fewer than two earlier
         * prompts, and this mode's counter at or above its limit.
         */
        public final boolean shouldPrompt()
        {
            return !Globals.getInstance().getStoreName().isChinaBuild
                && !PreferenceHelper.hasRateThisApp()
                && PreferenceHelper.getRateUsShowedCount() < 2
                && isEligible();
        }

        public final void showIfEligible(Activity activity)
        {
            // Every feature counter is zeroed, not only this mode's. So after any prompt, each
            // mode must reach its full limit again before it qualifies.
            PreferenceHelper.setRateUsShowedCount(PreferenceHelper.getRateUsShowedCount() + 1);
            PreferenceHelper.setFunCamPreviewCount(0);
            PreferenceHelper.setResultPageCount(0);
            PreferenceHelper.setDownloadTemplateCount(0);

            new RateUsDialog(activity, this).show();
        }
    }

    private final Mode mode;

    private TextView titleView;
    private View rateButton;
    private View laterButton;

    /**
     * Private, so dialogs are created only through Mode.showIfEligible, which supplies the title.
     */
    private RateUsDialog(Activity activity, Mode mode)
    {
        super(activity, R.layout.rate_us_dialog);
        this.mode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        titleView = (TextView) findViewById(R.id.MessageDialogTitle);
        titleView.setText(mode.getTitleRes());

        laterButton = findViewById(R.id.MessageDialogButton2);
        rateButton = findViewById(R.id.MessageDialogButton1);

        // Later only closes the dialog and records nothing, because the prompt was already counted
        // when it was shown.
        laterButton.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            }
        );

        rateButton.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                    // The app is marked as rated only when the store opens. If that fails, the
                    // call is just logged, and shouldPrompt can still allow one more prompt up to
                    // the cap.
                    if (MarketUtils.openInPlayStore(getActivity()))
                        PreferenceHelper.markRateThisApp();
                    else
                    {
                        Log.i("BC_LOG",
                            Joiner.on("").useForNull("null")
                            .join(Arrays.asList(
                                "RateUsButton#onClick", "startActivity exception")));
                    }
                }
            }
        );
    }
}
