package app.dialogs;

import android.content.Context;
import android.view.View;

import com.lanroRel.PFADInitParam;
import com.renvivel.ycf.R;

/**
 * The exit ad shown when the user backs out of the camera. Until it may be closed (at once, or,
 * with autoClose, once the ad has faded in or 4 s passed) back and outside taps do nothing and the
 * close button is hidden; afterwards the close button and back dismiss the dialog, and a tap on
 * the panel around the ad leaves the screen (closeClickListener finishes the activity).
 */
public class AdDialog extends AdPresentDialog {

    public AdDialog(Context context, int themeResId, PFADInitParam adInitParam, boolean autoClose) {
        super(context, themeResId, adInitParam, autoClose);
    }

    @Override
    protected void closeAd(boolean close) {
        setCancelable(close);
        setCanceledOnTouchOutside(close);
        View closeButton = findViewById(R.id.btn_ad_present_close);
        if (closeButton != null) {
            closeButton.setVisibility(close ? View.VISIBLE : View.INVISIBLE);
        }
        if (adContainerPanel != null) {
            adContainerPanel.setOnClickListener(close ? closeClickListener : null);
        }
    }
}
