package com.torletro.you.widgetpool.tokenautocomplete;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that holds a list of picked objects (tokens) next to the text being typed: the
 * field's text is only what the user types (the search query); the tokens are listed in the hint
 * while the field is empty, and the delete key on an empty field removes the last token. The
 * listener hears about typed text and about tokens added or removed.
 */
public abstract class TokenCompleteTextView<T> extends AppCompatEditText {

    /** Told about the typed text and the tokens added or removed. */
    public interface TokenListener<T> {
        void onTextChanged(String text);

        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }

    private final List<T> objects = new ArrayList<>();
    private TokenListener<T> listener;
    private CharSequence emptyHint;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        emptyHint = getHint();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
    }

    /** The text a token shows in the field. */
    protected abstract String getTokenText(T object);

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    /** The tokens, in the order they were added. */
    public List<T> getObjects() {
        return new ArrayList<>(objects);
    }

    /** Adds the token unless it is already there, and clears the typed text. */
    public void addObject(T object) {
        if (object == null || objects.contains(object)) {
            return;
        }
        objects.add(object);
        refreshTokens();
        if (getText() != null && getText().length() > 0) {
            setText("");
        }
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    public void removeObject(T object) {
        if (object == null || !objects.remove(object)) {
            return;
        }
        refreshTokens();
        if (listener != null) {
            listener.onTokenRemoved(object);
        }
    }

    private void refreshTokens() {
        if (objects.isEmpty()) {
            setHint(emptyHint);
            return;
        }
        List<String> names = new ArrayList<>();
        for (T object : objects) {
            names.add(getTokenText(object));
        }
        setHint(TextUtils.join(", ", names));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && (getText() == null || getText().length() == 0) && !objects.isEmpty()) {
            removeObject(objects.get(objects.size() - 1));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
