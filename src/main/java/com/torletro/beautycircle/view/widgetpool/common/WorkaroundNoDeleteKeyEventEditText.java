package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An edit box that reports the delete key even when it looks empty. Many soft keyboards send no
 * KEYCODE_DEL key event for a delete in an empty field, so the box always holds one invisible dummy
 * character in front of the text: deleting it is turned into a delete key event (down and up) for
 * the box's key listener, and the dummy is put back. Readers of the text strip it with
 * {@link #removeDummy(String)}.
 */
public class WorkaroundNoDeleteKeyEventEditText extends EditText {

    /** The invisible dummy character (zero-width space). */
    private static final String DUMMY = "\u200B";

    private boolean restoring;
    /** The last change deleted one character at the start (the dummy, by a delete key). */
    private boolean dummyDeleted;

    private final TextWatcher dummyKeeper = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dummyDeleted = start == 0 && before == 1 && count == 0;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (restoring || s.toString().startsWith(DUMMY)) {
                return;
            }
            // The dummy is gone: delete was pressed in a box empty to the reader, or the text was
            // cleared or replaced. Put the dummy back; only the delete press is reported as a
            // delete key.
            boolean deletedOnEmpty = dummyDeleted && s.length() == 0;
            restoring = true;
            s.insert(0, DUMMY);
            restoring = false;
            setSelection(length());
            if (deletedOnEmpty) {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    public WorkaroundNoDeleteKeyEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(dummyKeeper);
        restoring = true;
        setText(DUMMY);
        restoring = false;
        setSelection(length());
    }

    /** The text without the dummy character(s). */
    public static String removeDummy(String text) {
        return text == null ? null : text.replace(DUMMY, "");
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The cursor never goes in front of the dummy.
        if (getText() != null && getText().toString().startsWith(DUMMY) && (selStart == 0 || selEnd == 0)) {
            setSelection(Math.max(1, selStart), Math.max(1, selEnd));
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
