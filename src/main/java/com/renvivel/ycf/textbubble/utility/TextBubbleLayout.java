/*
 * Lays out a string inside a rectangle as centered lines of glyph outlines, searching for the
 * largest text size and line count that fit. The lines are returned as Path objects in a
 * LayoutResult, which drawPaths later paints onto a Canvas with a given Paint. layoutText drives
 * the search: it calls splitWords once and wrapLines for each trial size and line count. It takes
 * the line height from the bounds of a fixed sample string. The remaining static helpers build
 * rectangles and matrices independently of the layout.
 */
package com.renvivel.ycf.textbubble.utility;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Vector;

public class TextBubbleLayout
{

    /**
     * Holds the glyph paths of one layout in the order they were added, together with the width
     * and height passed by the caller; drawPaths paints them with whatever Paint it is given.
     */
    public static class LayoutResult
    {

        public void addPath(Path path)
        {
            paths.add(path);
        }

        public void drawPaths(Canvas canvas, Paint paint)
        {
            for (int i = 0; i < paths.size(); i++)
            {
                canvas.drawPath(paths.get(i), paint);
            }

        }

        public int getHeight()
        {
            return height;
        }

        public int getWidth()
        {
            return width;
        }

        /**
         * True when layoutText stopped shrinking and fell back to the minimum text size, not when
         * the text fit.
         */
        public boolean isFitted()
        {
            return fitted;
        }

        public void setFitted(boolean flag)
        {
            fitted = flag;
        }

        private boolean fitted;
        private int height;
        private Vector<Path> paths;
        private int width;

        public LayoutResult(int width, int height, int color, boolean shadow)
        {
            fitted = false;
            paths = new Vector<>();
            this.width = width;
            this.height = height;
        }
    }


    public TextBubbleLayout()
    {
    }

    /**
     * Converts an origin plus a size into left, top, right, bottom; for example (10, 20, 30, 40)
     * becomes (10, 20, 40, 60).
     */
    public static RectF makeRect(float x, float y, float width, float height)
    {
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * Arguments follow the affine order (a, b, c, d, tx, ty), mapping a point to (a*x + c*y + tx,
     * b*x + d*y + ty); for example (2, 0, 0, 2, 5, 0) doubles the size and shifts right by 5.
     */
    public static Matrix makeAffineMatrix(float a, float b, float c, float d, float tx, 
            float ty)
    {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[] {
            a, c, tx, b, d, ty, 0.0F, 0.0F, 1.0F
        });
        return matrix;
    }

    /**
     * Returns null for null text; otherwise the result has one path for each entry in the wrapped
     * line list, including empty padding lines.
     */
    public static LayoutResult layoutText(int width, int height, RectF bounds, String text, Typeface typeface, int color, boolean shadow, float maxTextSize, 
            float minTextSize)
    {
        if (text == null)
        {
            return null;
        }
        float boxWidth = bounds.width();
        float boxHeight = bounds.height();
        TextPaint textpaint = new TextPaint(195);
        textpaint.setTypeface(typeface);
        textpaint.setColor(color);
        if (shadow)
        {
            textpaint.setShadowLayer(1.0F, 2F, 2F, 0xff000000);
        }
        Vector<String> words = splitWords(text);
        textpaint.setTextSize(minTextSize);
        Rect rect = new Rect();
        // Line height at the minimum size, measured on the fixed sample string; maxLines is how
        // many such lines fit, so a 100-pixel box with 12-pixel lines allows 8.
        textpaint.getTextBounds("Py\u6211", 0, 3, rect);
        float minLineHeight = rect.height();
        int maxLines = (int) Math.floor(boxHeight / minLineHeight);
        float textSize = maxTextSize;
        float maxLineWidth = 0.0F;
        int lineCount = 1;
        Vector<String> lines = null;
        boolean clamped;
        float textHeight;
        // Shrink the text, adding lines when needed, until it fits the box or reaches the minimum size
        while (true)
        {
            textpaint.setTextSize(textSize);
            textpaint.getTextBounds("Py\u6211", 0, 3, rect);
            // Block height is lineCount line heights plus a 1-pixel gap between neighbouring
            // lines, so three 20-pixel lines need 62.
            textHeight = (float) lineCount * rect.height() + (lineCount - 1) * 1.0F;
            if (!(textHeight > boxHeight))
            {
                lines = new Vector<>();
                // Wrapping happens only when the height already fits; otherwise maxLineWidth may
                // still hold an earlier trial's width, but the combined check below rejects that
                // case because the height fails.
                maxLineWidth = wrapLines(words, lineCount, textpaint, lines);
            }
            if (!(textHeight > boxHeight) && !(maxLineWidth > boxWidth))
            {
                clamped = false;
                break;
            }
            // Shrinks by 10% per pass, so starting from 40 the trials go 36, 32.4, 29.16 and so
            // on.
            textSize = (float) (textSize * 0.9);
            // Once shrinking passes the minimum, another line is tried only if there are more
            // words than lines and maxLines allows one more.
            if (textSize < minTextSize && words.size() > lineCount && lineCount < maxLines)
            {
                lineCount++;
                // Jumps to the size at which lineCount lines exactly fill the box height, assuming
                // line height scales linearly with text size: with a 100-pixel box, 2 lines,
                // minTextSize 10 and minLineHeight 12 it gives (100 - 1) / 2 * 10 / 12 = 41.25.
                textSize = (boxHeight - (lineCount - 1) * 1.0F) / lineCount * minTextSize / minLineHeight;
                if (textSize > maxTextSize)
                {
                    textSize = maxTextSize;
                } else if (textSize < minTextSize)
                {
                    // If even that size is below the minimum, the extra line is dropped again and
                    // control falls through to the minimum-size fallback.
                    lineCount--;
                }
            }
            if (!(textSize < minTextSize))
            {
                continue;
            }
            // Fallback: lays out at the minimum size, keeps the lines from the last wrap if there
            // was one, and wraps the words now only if there wasn't.
            textpaint.setTextSize(minTextSize);
            textpaint.getTextBounds("Py\u6211", 0, 3, rect);
            textHeight = (float) lineCount * rect.height() + (lineCount - 1) * 1.0F;
            if (lines == null)
            {
                lines = new Vector<>();
                wrapLines(words, lineCount, textpaint, lines);
            }
            clamped = true;
            break;
        }
        LayoutResult result = new LayoutResult(width, height, color, shadow);
        result.setFitted(clamped);
        textpaint.getTextBounds("Py\u6211", 0, 3, rect);
        float top = rect.top;
        float lineHeight = rect.height();
        float left = bounds.left;
        // Top of the text block, chosen so the block is centered vertically in bounds; it lies
        // above bounds.top when the clamped block is taller than the box.
        float y = (bounds.top + bounds.bottom - textHeight) / 2.0F;
        for (int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i);
            Rect lineRect = new Rect();
            textpaint.getTextBounds(line, 0, line.length(), lineRect);
            float lineWidth = lineRect.right - lineRect.left;
            // rect.top is negative for glyphs above the baseline, so subtracting it places the
            // sample's top edge at y.
            float baseline = y - top;
            float scaleX;
            float x;
            // A line wider than the box is squeezed horizontally and left-aligned, so a 250-pixel
            // line in a 200-pixel box gets scaleX 0.8; narrower lines are centered at normal
            // width.
            if (lineWidth > boxWidth)
            {
                scaleX = boxWidth / lineWidth;
                x = left;
            } else
            {
                x = (boxWidth - lineWidth) / 2.0F + left;
                scaleX = 1.0F;
            }
            // Shifts the origin by the scaled left bearing so the line's first ink starts exactly
            // at x.
            float originX = x - lineRect.left * scaleX;
            textpaint.setTextScaleX(scaleX);
            Path path = new Path();
            textpaint.getTextPath(line, 0, line.length(), originX, baseline, path);
            result.addPath(path);
            // Resets the scale so the next line is measured at normal width.
            textpaint.setTextScaleX(1.0F);
            y += lineHeight + 1.0F;
        }
        return result;
    }

    public static Matrix createFitMatrix(float srcWidth, float srcHeight, float dstWidth, float dstHeight)
    {
        Matrix matrix = new Matrix();
        // ScaleToFit.CENTER keeps the aspect ratio and centers the result: 100x50 into 200x200
        // scales by 2 and moves down by 50.
        matrix.setRectToRect(new RectF(0.0F, 0.0F, srcWidth, srcHeight), new RectF(0.0F, 0.0F, dstWidth, dstHeight), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    // Distributes the words over lineCount lines of similar width; returns the widest line's width
    private static float wrapLines(Vector<String> words, int lineCount, Paint paint, Vector<String> lines)
    {
        if (words == null || lines == null)
        {
            return 0.0F;
        }
        // Line k ends at the fraction k/lineCount of the total text width.
        float step = 1.0F / lineCount;
        Vector<Float> widths = new Vector<>();
        float spaceWidth = paint.measureText(" ");
        float sum = 0.0F;
        for (String word : words)
        {
            float wordWidth = paint.measureText(word);
            widths.add(Float.valueOf(wordWidth));
            sum += wordWidth + spaceWidth;
        }
        // The total counts the spaces between words only, not one after the last word.
        float totalWidth = sum - spaceWidth;
        String line = new String();
        int count = words.size();
        float maxWidth = 0.0F;
        float threshold = step;
        int added = 0;
        float lineWidth = 0.0F;
        float position = 0.0F;
        for (int i = 0; i < count; i++)
        {
            String word = words.get(i);
            float wordWidth = widths.get(i);
            float end = position + wordWidth;
            if ((position + wordWidth / 2.0F) / totalWidth < threshold)
            {
                if (line.length() > 0)
                {
                    line = line + " ";
                    lineWidth += spaceWidth;
                }
                line = line + word;
                lineWidth += wordWidth;
            } else
            {
                // Closes the current line. The threshold advances by only one step per word, and
                // if the very first word already crosses it, an empty line is emitted.
                added++;
                threshold += step;
                lines.add(line);
                // Together with the next assignments, this keeps maxWidth as the running maximum
                // of finished line widths before lineWidth restarts with the new word.
                if (!(lineWidth > maxWidth))
                {
                    lineWidth = maxWidth;
                }
                line = word;
                maxWidth = lineWidth;
                lineWidth = wordWidth;
            }
            position = end + spaceWidth;
        }
        if (line.length() > 0)
        {
            added++;
            lines.add(line);
            if (!(lineWidth > maxWidth))
            {
                lineWidth = maxWidth;
            }
        } else
        {
            lineWidth = maxWidth;
        }
        // Pads with empty strings so the caller gets at least lineCount entries.
        while (added < lineCount)
        {
            added++;
            lines.add("");
        }

        // At this point lineWidth holds the maximum over all lines, the last one included.
        return lineWidth;
    }

    private static Vector<String> splitWords(String s)
    {
        // Only the space character separates words; each piece is trimmed and empty pieces are
        // dropped, so "a  b " yields "a" and "b".
        TextUtils.SimpleStringSplitter stringsplitter = new TextUtils.SimpleStringSplitter(' ');
        Vector<String> words = new Vector<>();
        for (stringsplitter.setString(s); stringsplitter.hasNext();)
        {
            s = stringsplitter.next().trim();
            if (s.length() > 0)
            {
                words.add(s);
            }
        }

        return words;
    }
}
