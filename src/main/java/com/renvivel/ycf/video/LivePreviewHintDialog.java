package com.renvivel.ycf.video;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.R;

/**
 * Tells the user, once, that the video camera's live preview may be slow on this device (no usable
 * video benchmark yet). The listener runs when the hint is closed, however it is closed.
 */
public class LivePreviewHintDialog extends DialogFragment
{
    private boolean hintEnabled;
    private Runnable listener;

    /**
     * With the hint enabled the explanation text is shown; without it only the button.
     */
    public void setHintEnabled(boolean enabled)
    {
        hintEnabled = enabled;
    }

    public void setListener(Runnable listener)
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.dialog_live_preview_hint, container, false);
        final TextView hintText = (TextView) view.findViewById(R.id.livePreviewHintText);
        hintText.setVisibility(hintEnabled ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.livePreviewHintOk).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        final Runnable l = listener;
        listener = null;
        if (l != null)
        {
            l.run();
        }
    }
}
