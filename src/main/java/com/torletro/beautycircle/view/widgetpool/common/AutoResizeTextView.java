package com.torletro.beautycircle.view.widgetpool.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
@Deprecated
public class AutoResizeTextView extends TextView {
    // Minimum text size for this text view
    private float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4.0f,
            getResources().getDisplayMetrics());

    // Text view line spacing multipler.
    private float lineSpacingMultiplier = 1.0f;

    // Text view additional line spacing.
    private float lineSpacingExtra = 0.0f;

    // Temporary upper bounds on the starting text size
    private float targetTextSize = getTextSize();

    // Text size cache.
    private final SparseIntArray sizeCache = new SparseIntArray();

    // Base size cache enable flag.
    private boolean sizeCacheEnabled = true;

    // Flag indicating view initialization status.
    private boolean initialized = false;

    // Measure width cache.
    private int layoutWidth;

    // Text bounds instance cache.
    private final RectF textBounds = new RectF();

    // Text size core tester instance.
    private final BCTextSizeTester sizeTester;

    // Maximum line number cache.
    private int maxLines;

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The field has no initializer, so a value set by an override called from the super
        // constructor survives here; -1 means no line limit.
        if (maxLines == 0) {
            // no value was assigned during construction
            maxLines = -1;
        }
        // A separate paint, so trying sizes during the search never changes the size the view
        // draws with.
        final TextPaint workerTextPaint = new TextPaint(getPaint());
        sizeTester = new BCTextSizeTester() {
            final RectF textBounds = new RectF();

            @TargetApi(16)
            @Override
            public int compareToSize(int targetSize, RectF desiredBounds) {
                boolean directResult = false;
                workerTextPaint.setTextSize(targetSize);
                // Make explicit copy of text of this TextView
                final String text = AutoResizeTextView.this.getText().toString();
                // A single line is never wrapped: its height is one line of font spacing and its
                // width is the full measured text.
                if (getMaxLines() == 1) {
                    textBounds.bottom = workerTextPaint.getFontSpacing();
                    textBounds.right = workerTextPaint.measureText(text);
                } else {
                    // Wraps at layoutWidth, which fitText sets before each search.
                    final StaticLayout layout = new StaticLayout(text, workerTextPaint, layoutWidth,
                            Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
                    // Return early if we have more lines
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        // Too many lines counts as too big, whatever the bounds.
                        return 1;
                    }
                    textBounds.bottom = layout.getHeight();
                    int maxWidth = -1;
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        if (maxWidth < layout.getLineWidth(i)) {
                            maxWidth = (int) layout.getLineWidth(i);
                        }
                    }
                    textBounds.right = maxWidth;
                }
                // Moved to the origin so contains compares only width and height.
                textBounds.offsetTo(0, 0);
                if (desiredBounds.contains(textBounds)) {
                    directResult = true;
                }
                // Never returns 0, so the binary search runs until its range is empty rather than
                // stopping on an exact match.
                return directResult ? -1 : 1;
            }
        };

        // Set last: fitText calls made by the super constructor return early, before sizeTester
        // and the fields it needs exist.
        initialized = true;
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(float size) {
        targetTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        sizeCache.clear();
        fitText();
    }

    /**
     * Override the set lines to update our internal reference values
     */
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Kept because getMaxLines returns this field, which the size tester reads.
        maxLines = maxlines;
        resizeText();
    }

    /**
     * Return the cached max lines value
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Override the set lines to update our internal reference values
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;

        resizeText();

    }

    /**
     * Override the set lines to update our internal reference values
     */
    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = -1;
        }

        resizeText();

    }

    /**
     * Override the set lines to update our internal reference values
     */
    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        resizeText();
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        // Without a context, the unit is converted with the system display metrics.
        Resources r = c == null ? Resources.getSystem() : c.getResources();
        targetTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        sizeCache.clear();
        fitText();
    }

    /**
     * Override the set line spacing to update our internal reference values
     */
    @Override
    public void setLineSpacing(float add, float multi) {
        super.setLineSpacing(add, multi);
        lineSpacingMultiplier = multi;
        lineSpacingExtra = add;
    }

    /**
     * Set the lower text size limit and resize the text
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    /**
     * Resize the text so that it fits within the bounds of the view.
     */
    private void resizeText() {
        fitText();
    }

    /**
     * If the text changed, fit the text into the view.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    /**
     * Clear the size cache and, if the view size changed, resize the text
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The cache is keyed only by text length, so a size found for the old view size would be
        // reused if it were not cleared.
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resizeText();
        }
    }


    /**
     * Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void fitText() {
        if (!initialized) {
            return;
        }
        final int startSize = (int) minTextSize;
        // Space inside the compound padding, which covers padding and any compound drawables.
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        layoutWidth = Math.max(0, getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
        textBounds.right = layoutWidth;
        textBounds.bottom = heightLimit;
        // Calls super with pixels so the override does not reset targetTextSize, clear the cache
        // and fit the text again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findTextSize(startSize, (int) targetTextSize, sizeTester, textBounds));
    }

    public void setEnableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
        fitText();
    }

    private int findTextSize(int start, int end, BCTextSizeTester tester, RectF availableSpace) {
        if (!sizeCacheEnabled) {
            return binarySearchTextSize(start, end, tester, availableSpace);
        }

        String text = getText().toString();
        // Texts of equal length share one cached size.
        int key = text == null ? 0 : text.length();
        int size = sizeCache.get(key);
        // SparseIntArray returns 0 for a missing key, so 0 means not yet searched.
        if (size != 0) {
            return size;
        }
        size = binarySearchTextSize(start, end, tester, availableSpace);
        sizeCache.put(key, size);

        return size;
    }

    private int binarySearchTextSize(int start, int end, BCTextSizeTester tester, RectF availableSpace) {
        int lastBest = start;
        int low = start;
        // end itself is never tried; with start 4 and end 20 the search covers 4 to 19.
        int high = end - 1;
        int mid;
        while (low <= high) {
            // Unsigned shift halves the sum without going negative when it passes
            // Integer.MAX_VALUE.
            mid = (low + high) >>> 1;
            int midValCmp = tester.compareToSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = low;
                low = mid + 1;
            } else if (midValCmp > 0) {
                high = mid - 1;
                lastBest = high;
            } else {
                return mid;
            }
        }
        // On exit, high index < low index
        return lastBest;
    }

    private interface BCTextSizeTester {
        int compareToSize(int size, RectF bounds);
    }
}
