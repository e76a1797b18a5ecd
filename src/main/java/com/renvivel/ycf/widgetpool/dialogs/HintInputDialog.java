/*
 * Modal text-input dialog with a hint label, a pre-filled edit field and two buttons.
 * HintInputDialogBuilder collects the settings, and its createAndShow constructs and shows the
 * dialog. Each button dismisses the dialog and then calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, so the listener can still read getInputText. The builder has
 * no setter for the negative listener, so through it that listener stays null and the second
 * button only dismisses.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.dialogs.BaseDialog;

import com.renvivel.ycf.R;

public final class HintInputDialog extends BaseDialog
{

    private final int hintResId;
    private final String defaultText;

    private EditText inputEditText;

    private final OnClickListener positiveListener;
    private final OnClickListener negativeListener;

    /**
     * Returns "" before onCreate has found the edit field, and the current text after that.
     */
    public String getInputText()
    {
        return inputEditText != null ? inputEditText.getText().toString() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView hintTextView = (TextView) findViewById(R.id.hintTextView);
        hintTextView.setText(hintResId);

        inputEditText = (EditText) findViewById(R.id.inputEditText);
        inputEditText.setText(defaultText);

        TextView button1 = (TextView) findViewById(R.id.dialogButtonText1);
        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the listener runs; the edit field keeps its text,
                // so getInputText still works inside the listener.
                dismiss();
                if (positiveListener != null)
                {
                    positiveListener.onClick(HintInputDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        TextView button2 = (TextView) findViewById(R.id.dialogButtonText2);
        button2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (negativeListener != null)
                {
                    negativeListener.onClick(HintInputDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    private HintInputDialog(HintInputDialogBuilder builder)
    {
        super(builder.activity, R.layout.hint_input_text_dialog, R.style.InputDialogStyle);
        // An unset (0) or negative id falls back to confirm_leave_page_description.
        hintResId = builder.hintResId > 0 ? builder.hintResId : R.string.confirm_leave_page_description;
        // A null or empty default both become "", so setText always receives a non-null string.
        defaultText = !TextUtils.isEmpty(builder.defaultText) ? builder.defaultText : "";
        positiveListener = builder.positiveListener;
        negativeListener = builder.negativeListener;
        // The keyboard opens with the dialog and the window resizes around it; taps outside the
        // dialog do not close it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setCanceledOnTouchOutside(false);
    }

    public static final class HintInputDialogBuilder
    {
        private final Activity activity;
        private String defaultText;
        private int hintResId;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public HintInputDialogBuilder(Activity activity)
        {
            this.activity = activity;
        }

        public HintInputDialogBuilder setDefaultText(String defaultText)
        {
            this.defaultText = defaultText;
            return this;
        }

        public HintInputDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener)
        {
            this.positiveListener = positiveListener;
            return this;
        }

        public HintInputDialog createAndShow()
        {
            HintInputDialog dialog = new HintInputDialog(this);
            dialog.show();
            return dialog;
        }

        public HintInputDialogBuilder setHintResId(int hintResId)
        {
            this.hintResId = hintResId;
            return this;
        }
    }
}
