/*
 * Wires one text field, one send button and two media buttons to a single listener, passing every
 * action as a command name and a parameter map. The text watcher and the send click both go
 * through updateSendButton and the same emptiness rule, so the button's enabled state matches what
 * a click would accept. Arguments are read twice: enableEmptyInput once in onCreate, the share
 * flags in onViewCreated. The view fields exist only from onViewCreated to onDestroyView, so the
 * watcher and send listener are attached and detached within that span.
 */
package com.torletro.you.contactpicker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.torletro.you.LayoutRes;
import com.torletro.you.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The input bar of a chat: photo and video buttons, a text field and a send button. Sending hands
 * the command "sendText" with the parameter "text" to the listener and clears the field; the photo
 * and video buttons hand "sharePhoto" and "shareVideo". Arguments: "enableEmptyInput" lets the
 * button send an empty text (else it is enabled only while there is text); "enableSharePhoto" and
 * "enableShareVideo" false hide those buttons (the people pickers that host it pass false, so their
 * bar offers text only).
 */
public class MessageInputFragment extends Fragment {

    public static final String COMMAND_SEND_TEXT = "sendText";
    public static final String PARAM_TEXT = "text";
    public static final String COMMAND_SHARE_PHOTO = "sharePhoto";
    public static final String COMMAND_SHARE_VIDEO = "shareVideo";

    public interface MessageInputListener {
        void onCommand(String command, Map<String, Object> parameters);
    }

    /**
     * May be null or set at any time; clicks made while it is null are dropped, but the send click
     * still clears the field.
     */
    private MessageInputListener messageInputListener;
    /**
     * Set only in onCreate and never changed afterwards.
     */
    private boolean emptyInputEnabled;
    private EditText inputEditText;
    private View sendButton;

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButton();
        }
    };

    private final View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = inputEditText.getText().toString();
            // Trimming is used only for this check: "  " counts as empty, while "  hi " is sent
            // with its spaces.
            if (text.trim().isEmpty() && !emptyInputEnabled) {
                return;
            }
            Map<String, Object> parameters = new HashMap<>();
            parameters.put(PARAM_TEXT, text);
            if (messageInputListener != null) {
                messageInputListener.onCommand(COMMAND_SEND_TEXT, parameters);
            }
            // Clearing the field fires afterTextChanged, which disables the button again unless
            // empty input is enabled.
            inputEditText.setText("");
        }
    };

    public void setMessageInputListener(MessageInputListener listener) {
        this.messageInputListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing bundle or missing key gives false.
        emptyInputEnabled = args != null && args.getBoolean("enableEmptyInput");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.u_fragment_message_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputEditText = view.findViewById(R.id.inputEditText);
        sendButton = view.findViewById(R.id.sendBtn);
        inputEditText.addTextChangedListener(inputWatcher);
        sendButton.setOnClickListener(sendClickListener);
        // This must run after both views are found, because updateSendButton reads both fields; it
        // sets the starting state for whatever text the field already holds.
        updateSendButton();
        Bundle args = getArguments();
        // A missing bundle or key leaves the button visible, because the default here is true,
        // unlike enableEmptyInput.
        bindCommandButton(view.findViewById(R.id.sharePhotoBtn), args == null || args.getBoolean("enableSharePhoto", true), COMMAND_SHARE_PHOTO);
        bindCommandButton(view.findViewById(R.id.shareVideoBtn), args == null || args.getBoolean("enableShareVideo", true), COMMAND_SHARE_VIDEO);
    }

    private void bindCommandButton(View button, boolean enabled, final String command) {
        button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageInputListener != null) {
                    // Photo and video commands carry an empty parameter map.
                    messageInputListener.onCommand(command, new HashMap<String, Object>());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The share buttons keep their click listeners; only the watcher and the send listener are
        // detached here.
        inputEditText.removeTextChangedListener(inputWatcher);
        sendButton.setOnClickListener(null);
    }

    private void updateSendButton() {
        // For example, with emptyInputEnabled false, the text " a" enables the button and "   "
        // disables it.
        sendButton.setEnabled(emptyInputEnabled || inputEditText.getText().toString().trim().length() > 0);
    }
}
