/*
 * Fragment showing a message and up to two buttons, using the shared message_dialog layout. A
 * single configure call sets the message and each button's text, listener and text color. A button
 * is shown only when its text is non-null. onStart applies the configuration each time the
 * fragment starts, and onDestroyView detaches the listeners and drops the view references.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

public class MessageDialog extends Fragment
    {
        private String message = "";
        private String button1Text;
        private String button2Text;
        /**
         * 0 keeps the layout's text color; any other value is passed to Globals.getColorCompat.
         */
        private int button1Color = 0;
        private int button2Color = 0;
        private View.OnClickListener button1Listener;
        private View.OnClickListener button2Listener;
        private View rootView;
        private TextView messageView;
        private TextView button1View;
        private TextView button2View;

        // The second button's settings are passed before the first button's.
        public void configure(Context context, String message,
        String button2Text, View.OnClickListener button2Listener, int button2Color,
        String button1Text, View.OnClickListener button1Listener, int button1Color)
        {
            this.message = message;
            this.button1Text = button1Text;
            this.button2Text = button2Text;
            this.button1Listener = button1Listener;
            this.button2Listener = button2Listener;
            this.button1Color = button1Color;
            this.button2Color = button2Color;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            rootView = inflater.inflate(R.layout.message_dialog, container, false);
            messageView = (TextView) rootView.findViewById(R.id.MessageDialogText);
            button1View = (TextView) rootView.findViewById(R.id.MessageDialogButton1);
            button2View = (TextView) rootView.findViewById(R.id.MessageDialogButton2);
            return rootView;
        }

        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
            // Listeners are cleared before the references are dropped, so the views no longer
            // point at caller code.
            button1View.setOnClickListener(null);
            button2View.setOnClickListener(null);

            rootView = null;
            messageView = null;
            button1View = null;
            button2View = null;
        }

        @Override
        public void onStart()
        {
            super.onStart();
            // A null message leaves the layout's own text in place.
            if(message != null)
                messageView.setText(message);
            // With exactly one non-null text, that button gets the single-button background and
            // the other is GONE. For example, button1Text "OK" and button2Text null show only
            // button 1, restyled.
            boolean hasAllButtons = button1Text != null &&  button2Text != null;
            if(button1View != null)
            {
                button1View.setVisibility(button1Text != null ? View.VISIBLE : View.GONE);
                if(button1Text != null)
                {
                    button1View.setText(this.button1Text);
                    // The listener is attached only when the button is shown; a null listener
                    // leaves the button without a click handler.
                    button1View.setOnClickListener(button1Listener);
                    if (button1Color != 0)
                        button1View.setTextColor(Globals.getColorCompat(button1Color));
                }
                if(button1Text != null && !hasAllButtons)
                    button1View.setBackgroundResource(R.drawable.dialog_button_one);
            }
            if(button2View != null)
            {
                button2View.setVisibility(button2Text != null ? View.VISIBLE : View.GONE);
                if(button2Text != null)
                {
                    button2View.setText(this.button2Text);
                    button2View.setOnClickListener(button2Listener);
                    if (button2Color != 0)
                        button2View.setTextColor(Globals.getColorCompat(button2Color));
                }
                if(button2Text != null && !hasAllButtons)
                    button2View.setBackgroundResource(R.drawable.dialog_button_one);
            }
        }
    }
