/*
 * Extends SpannableStringBuilder with chainable methods that return this builder's own type, plus
 * helpers that append text and cover it with one or more spans in a single call. Each overridden
 * base mutator delegates to its chainable counterpart, and that counterpart calls the super
 * implementation. Both call styles therefore reach the same base code and return the same
 * instance.
 */
package com.pf.common.android.spannable;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

@SuppressWarnings ("unused")
public final class SpannableBuilder extends SpannableStringBuilder
{
    // Pairs a span object with its flags so that appendWithSpans can lay several spans over one
    // appended range.
    public static final class SpanSpec
    {
        private final Object span;
        private final int flags;


        /**
         * Defaults to SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at either edge of the range
         * is not covered by the span.
         */
        public SpanSpec (Object span)
        {
            this (span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        public SpanSpec (Object span, int flags)
        {
            this.span = span;
            this.flags = flags;
        }
    }

    public SpannableBuilder appendChar (char c)
    {
        super.append (c);
        return this;
    }


    public SpannableBuilder appendText (CharSequence text)
    {
        super.append (text);
        return this;
    }


    public SpannableBuilder appendRange (CharSequence text, int start, int end)
    {
        super.append (text, start, end);
        return this;
    }


    // Records the length before appending so the span covers exactly the new text; with a length
    // of 5 and text "abc", the span runs from 5 to 8.
    public SpannableBuilder appendSpan (CharSequence text, Object span, int flags)
    {
        int spanStart = length ();
        appendText (text);
        setSpan (span, spanStart, length (), flags);
        return this;
    }


    // Every spec gets the same start and end; with no specs the text is appended without any span.
    public SpannableBuilder appendWithSpans (CharSequence text, SpanSpec... spanSpecs)
    {
        int spanStart = length ();
        appendText (text);
        int spanEnd = length ();

        for (SpanSpec spanSpec : spanSpecs)
        {
            setSpan (spanSpec.span, spanStart, spanEnd, spanSpec.flags);
        }

        return this;
    }


    public SpannableBuilder deleteRange (int start, int end)
    {
        // super is required here: calling delete on this would re-enter the override below and
        // recurse without end, and the same holds for each chainable method.
        super.delete (start, end);
        return this;
    }


    public SpannableBuilder insertText (int where, CharSequence text)
    {
        super.insert (where, text);
        return this;
    }


    public SpannableBuilder insertRange (int where, CharSequence text, int start, int end)
    {
        super.insert (where, text, start, end);
        return this;
    }


    public SpannableBuilder replaceText (int start, int end, CharSequence text)
    {
        super.replace (start, end, text);
        return this;
    }


    public SpannableBuilder replaceRange (int start, int end, CharSequence text, int tbstart, int tbend)
    {
        super.replace (start, end, text, tbstart, tbend);
        return this;
    }


    // The overrides keep the base return type but hand back this same instance through the
    // chainable methods.
    @Override
    public SpannableStringBuilder delete (int start, int end)
    {
        return deleteRange (start, end);
    }


    @Override
    public SpannableStringBuilder insert (int where, CharSequence text)
    {
        return insertText (where, text);
    }


    @Override
    public SpannableStringBuilder replace (int start, int end, CharSequence tb)
    {
        return replaceText (start, end, tb);
    }


    @Override
    public SpannableStringBuilder append (char c)
    {
        return appendChar (c);
    }


    @Override
    public SpannableStringBuilder insert (int where, CharSequence tb, int start, int end)
    {
        return insertRange (where, tb, start, end);
    }


    @Override
    public SpannableStringBuilder replace (int start, int end, CharSequence tb, int tbstart, int tbend)
    {
        return replaceRange (start, end, tb, tbstart, tbend);
    }


    @Override
    public SpannableStringBuilder append (CharSequence text)
    {
        return appendText (text);
    }


    @Override
    public SpannableStringBuilder append (CharSequence text, int start, int end)
    {
        return appendRange (text, start, end);
    }


    // Covers the base append-with-span signature too, so callers of either form go through
    // appendSpan.
    @Override
    public SpannableStringBuilder append (CharSequence text, Object span, int flags)
    {
        return appendSpan (text, span, flags);
    }
}
