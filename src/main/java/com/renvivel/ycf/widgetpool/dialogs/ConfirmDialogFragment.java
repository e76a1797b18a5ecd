/*
 * Shows a message with up to two buttons inside a plain Fragment, using the shared message_dialog
 * layout. Callers set the text with setMessage, the button state with applyOptions and a listener
 * with setCallback. onCreateView finds the views. onStart copies the stored fields onto those
 * views and attaches click handlers that forward to the listener. onDestroyView detaches the
 * handlers, drops the view references and clears the listener, so a fragment whose view is rebuilt
 * needs setCallback again to keep reporting clicks.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

public class ConfirmDialogFragment extends Fragment
{
    /**
     * Holds the visibility, enabled state and text for both buttons, which applyOptions copies
     * into the fragment in a single call.
     */
    public static class ConfirmDialogOptions
    {
        public boolean positiveVisible = true;
        public boolean negativeVisible = true;

        public boolean positiveEnabled = true;
        public boolean negativeEnabled = true;

        public String positiveText = "";
        public String negativeText = "";

        public ConfirmDialogOptions(
            boolean positiveVisible,
            boolean negativeVisible,
            boolean positiveEnabled,
            boolean negativeEnabled,
            String positiveText,
            String negativeText
        )
        {
            this.positiveVisible = positiveVisible;
            this.negativeVisible = negativeVisible;

            this.positiveEnabled = positiveEnabled;
            this.negativeEnabled = negativeEnabled;

            // A null text keeps the "" default, so text built through this constructor is never
            // null.
            if (positiveText != null)
            {
                this.positiveText = positiveText;
            }

            if (negativeText != null)
            {
                this.negativeText = negativeText;
            }
        }
    }

    public static interface ConfirmDialogListener
    {
        public void onNegativeClick();
        public void onPositiveClick();
    }

    private View rootView;
    private String message = "";
    private String positiveText = "";
    private String negativeText = "";
    /**
     * These are boxed, but applyOptions fills them from primitive booleans and onStart unboxes
     * them, so they never hold null.
     */
    private Boolean positiveVisible = true;
    private Boolean negativeVisible = true;
    private Boolean positiveEnabled = true;
    private Boolean negativeEnabled = true;

    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    private ConfirmDialogListener callback;

    public void setCallback(ConfirmDialogListener cb)
    {
        callback = cb;
    }

    /**
     * A null options object leaves the current state unchanged. The values reach the views only in
     * onStart, so a change made after start shows up on the next start.
     */
    public void applyOptions(ConfirmDialogOptions options)
    {
        if (options != null)
        {
            positiveVisible = options.positiveVisible;
            positiveText = options.positiveText;
            positiveEnabled = options.positiveEnabled;

            negativeVisible = options.negativeVisible;
            negativeText = options.negativeText;
            negativeEnabled = options.negativeEnabled;
        }
    }

    /**
     * Only the text is stored. In onStart a null or empty message hides the text view.
     */
    public void setMessage(Drawable icon, String message)
    {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.message_dialog, container, false);
        messageView = (TextView)rootView.findViewById(R.id.MessageDialogText);
        positiveButton = (TextView)rootView.findViewById(R.id.MessageDialogButton1);
        negativeButton = (TextView)rootView.findViewById(R.id.MessageDialogButton2);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The anonymous handlers hold a reference to this fragment, so they are detached before
        // the view references are dropped.
        positiveButton.setOnClickListener(null);
        negativeButton.setOnClickListener(null);

        rootView = null;
        messageView = null;
        positiveButton = null;
        negativeButton = null;

        callback = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // INVISIBLE hides the text but keeps its layout space, unlike GONE.
        if (message != null && !message.equals(""))
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        else
        {
            messageView.setVisibility(View.INVISIBLE);
        }

        // When exactly one button is visible it gets the single-button background. For example,
        // positiveVisible true and negativeVisible false gives hasAllButtons false, so only the
        // positive button is restyled and the negative one is GONE.
        boolean hasAllButtons = positiveVisible && negativeVisible;
        if (positiveButton != null)
        {
            positiveButton.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
            positiveButton.setEnabled(positiveEnabled);
            positiveButton.setText(positiveText);
            if (positiveVisible && !hasAllButtons)
            {
                positiveButton.setBackgroundResource(R.drawable.dialog_button_one);
            }
        }
        if (negativeButton != null)
        {
            negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
            negativeButton.setEnabled(negativeEnabled);
            negativeButton.setText(negativeText);
            if (negativeVisible && !hasAllButtons)
            {
                negativeButton.setBackgroundResource(R.drawable.dialog_button_one);
            }
        }

        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback is read at click time, so a setCallback call made after start still
                // takes effect.
                if (callback != null)
                {
                    callback.onPositiveClick();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (callback != null)
                {
                    callback.onNegativeClick();
                }
            }
        });
    }

    /**
     * The static field is set when this holder class is first used, so the drawable is loaded from
     * the application context only on first access rather than with the fragment.
     */
    public static class DialogIconHolder
    {
        public static Drawable icon = Globals.getInstance().getApplicationContext().
            getResources().getDrawable(R.drawable.icon_attention);
    }
}
