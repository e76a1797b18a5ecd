/*
 * Extends SpannableStringBuilder so that every append, insert, delete and replace returns
 * SpannableBuilder, letting calls chain. appendSpan and appendSpans attach spans to exactly the
 * text just appended.
 */
package com.pf.common.android.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Helps to build chains of {@link SpannableStringBuilder}.
 */
public final class SpannableBuilder extends SpannableStringBuilder {

  @Override
  public SpannableStringBuilder append(CharSequence text, Object what, int flags) {
    // Routes the framework's three-argument append through appendSpan so it also chains.
    return appendSpan(text, what, flags);
  }

  /**
   * Whatever inherits SpannableStringBuilder's append() needs to be overridden to return
   * SpannableBuilder. This helps methods chaining.
   */
  @Override
  public SpannableBuilder append(CharSequence text) {
    super.append(text);
    return this;
  }

  @Override
  public SpannableBuilder append(CharSequence text, int start, int end) {
    super.append(text, start, end);
    return this;
  }

  @Override
  public SpannableBuilder append(char text) {
    super.append(text);
    return this;
  }

  /**
   * Pairs a span with its flags for appendSpans; the one-argument constructor uses
   * SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at either edge is not covered.
   */
  public static final class SpanSpec {
    private final Object span;
    private final int flags;

    public SpanSpec(Object span) { this(span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); }

    public SpanSpec(Object span, int flags) {
      this.span = span;
      this.flags = flags;
    }
  }

  public SpannableBuilder appendSpan(CharSequence text, Object what, int flags) {
    // The start is captured before appending, so the span covers only the new text: with length 5,
    // appending "abc" spans 5 to 8.
    int start = length();
    append(text);
    setSpan(what, start, length(), flags);
    return this;
  }

  public SpannableBuilder appendSpans(CharSequence text, SpanSpec... spanSpecs) {
    int start = length();
    append(text);
    int end = length();
    // Every spec gets the same range; with no specs the text is just appended.
    for (SpanSpec spanSpec : spanSpecs) {
      setSpan(spanSpec.span, start, end, spanSpec.flags);
    }
    return this;
  }

  @Override
  public SpannableBuilder insert(int where, CharSequence tb, int start, int end) {
    // Covariant override, kept only so the call returns this builder for chaining.
    super.insert(where, tb, start, end);
    return this;
  }

  @Override
  public SpannableBuilder insert(int where, CharSequence tb) {
    super.insert(where, tb);
    return this;
  }

  @Override
  public SpannableBuilder delete(int st, int en) {
    super.delete(st, en);
    return this;
  }

  @Override
  public SpannableBuilder replace(int st, int en, CharSequence text) {
    super.replace(st, en, text);
    return this;
  }

  @Override
  public SpannableBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
    super.replace(start, end, tb, tbstart, tbend);
    return this;
  }
}
