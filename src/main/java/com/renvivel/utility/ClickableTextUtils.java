package com.renvivel.utility;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Text pieces that react to a tap, to be appended to a TextView (which needs a LinkMovementMethod
 * for the tap to arrive).
 */
public final class ClickableTextUtils {
    private ClickableTextUtils() {
    }

    public interface OnTextClickListener {
        void onClick(View v);
    }

    /** The whole text is one tap target, drawn without the link underline. */
    public static class ClickableText extends SpannableString {
        public ClickableText(CharSequence text, final OnTextClickListener listener) {
            super(text);
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
