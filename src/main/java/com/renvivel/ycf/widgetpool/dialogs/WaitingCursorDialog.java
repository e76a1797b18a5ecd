/*
 * Shows a waiting indicator whose panel becomes visible only after a configurable delay. The lite
 * flag travels through the arguments bundle and selects between two layouts. message, showIcon and
 * delayMillis are plain public fields that the caller sets before the fragment starts, since
 * onStart reads them.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

public class WaitingCursorDialog extends Fragment {
    public long delayMillis = 0;
    public String message = null;
    public boolean lite = false;
    public boolean showIcon = true;

    private View loadingPanel;
    private TextView messageView;
    private View iconView;

    /**
     * Storing the flag in the arguments rather than only in a field lets it survive fragment
     * re-creation, when onCreate reads it back.
     */
    public static WaitingCursorDialog newInstance( boolean lite ) {
        WaitingCursorDialog d = new WaitingCursorDialog();
        Bundle args = new Bundle();
        args.putBoolean("Lite", lite);
        d.setArguments(args);
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the current value of the lite field is kept.
        if ( args != null )
            lite = args.getBoolean("Lite", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View decorView = inflater.inflate(lite ? R.layout.waiting_cursor_lite_dialog : R.layout.waiting_cursor_dialog, container, false);

        loadingPanel = decorView.findViewById(R.id.loadingPanel);
        messageView = (TextView) decorView.findViewById(R.id.dialog_message);
        iconView = decorView.findViewById(R.id.waiting_cursor_icon);

        return decorView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A null or empty message falls back to the shared processing string.
        if ( messageView != null ) {
            if ( message != null && !message.isEmpty() )
                messageView.setText(message);
            else
                messageView.setText(Globals.getInstance().getString(R.string.common_Processing));
        }
        if ( iconView != null && !showIcon )
            iconView.setVisibility(View.GONE);

        // INVISIBLE keeps the panel's layout space while it is hidden. With delayMillis 0, the
        // runnable still waits in the view's message queue until current work finishes. onStart
        // runs on every start, so the hide-then-reveal repeats each time.
        if ( loadingPanel != null ) {
            // Keep the panel hidden until the delay has passed
            loadingPanel.setVisibility(View.INVISIBLE);

            loadingPanel.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadingPanel.setVisibility(View.VISIBLE);
                        }
                    }, delayMillis);
        }
    }
}
