package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.torletro.beautycircle.Intents;

/**
 * Text of a post (or of a post's engagement line) given as HTML: its links are tappable. With the
 * feed session (the default) they open inside the app (ybc:// links go to their page, web pages
 * to the in-app viewer); without it they open outside the app, in the browser.
 */
public class PostContentTextView extends AppCompatTextView {
    private boolean linkBcSession = true;

    public PostContentTextView(Context context) {
        super(context);
    }

    public PostContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the HTML text with its links opened by the app. */
    public void setTextViewHTML(String html) {
        if (html == null) {
            setText(null);
            return;
        }
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        linkify();
    }

    /** Whether tapped links open inside the app (true) or in the browser (false); applies to the shown text too. */
    public void setLinkBcSession(boolean inSession) {
        linkBcSession = inSession;
        linkify();
    }

    private void linkify() {
        CharSequence shown = getText();
        if (!(shown instanceof Spanned)) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(shown);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(span.getURL());
                    if (linkBcSession) {
                        Intents.openUri(widget.getContext(), uri);
                    } else {
                        Intents.openExternalLink(widget.getContext(), uri);
                    }
                }
            }, start, end, flags);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
