/*
 * Single-button fragment on the shared message_dialog layout that shows an optional message and a
 * retry button. The message is read in onCreateView, so setMessage has to come before the view is
 * created. The listener is read at click time, so setRetryListener may come later.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.R;

public class RetryDialogFragment extends Fragment
    {
        private String message = null;
        private View rootView;
        private View.OnClickListener retryListener;

        public void setMessage(String message)
        {
            this.message = message;
        }

        public void setRetryListener(View.OnClickListener listener)
        {
            this.retryListener = listener;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);

            // The second button is hidden and the first gets the single-button background, so the
            // layout shows one full-width retry button.
            View button2 = rootView.findViewById(R.id.MessageDialogButton2);
            if(button2 != null)
                button2.setVisibility(View.GONE);
            View view = rootView.findViewById(R.id.MessageDialogBackground);
            // A clickable background consumes touches, so taps on it do not reach the views
            // underneath.
            if(view != null)
                view.setClickable(true);
            TextView button1 = (TextView) rootView.findViewById(R.id.MessageDialogButton1);
            if(button1 != null)
            {
                button1.setBackgroundResource(R.drawable.dialog_button_one);
                button1.setText(R.string.more_retry);
                button1.setTextColor(getResources().getColor(R.color.dialog_ok_color));
                button1.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // A null listener makes a retry tap do nothing.
                        if(retryListener != null)
                        {
                            retryListener.onClick(v);
                        }
                    }
                });
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
        {
            // Runs before onActivityCreated, which relies on rootView being set here.
            rootView = inflater.inflate(R.layout.message_dialog, container, false);
            // A null or empty message leaves the layout's own text.
            if (message != null && !message.isEmpty())
            {
                TextView messageView = (TextView) rootView.findViewById(R.id.MessageDialogText);
                messageView.setText(message);
            }
            return rootView;
        }
    }
