/*
 * Lays out text with TextBubbleLayout.layoutText between a maximum and a minimum text size. It
 * finds where each line lands by drawing the result onto a Canvas whose drawPath records path
 * bounds instead of pixels. Native graphics mode gives the paths real glyph bounds. The cases are
 * null text giving no result, short text centred on one line, a longer text wrapped inside a
 * narrow box and centred vertically, a sentence too long even at the minimum size, and a box lower
 * than one line.
 */
package com.renvivel.ycf.textbubble.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Text typed into a bubble is shrunk, then wrapped onto more lines, until it fits the bubble's box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBubbleLayoutTest {
    private static List<RectF> lines(TextBubbleLayout.LayoutResult result) {
        final List<RectF> bounds = new ArrayList<>();
        // One bounding box is recorded per drawPath call, so the list size stands for the number
        // of paths drawn, one per line in these checks.
        result.drawPaths(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                RectF box = new RectF();
                path.computeBounds(box, true);
                bounds.add(box);
            }
        }, new Paint());
        return bounds;
    }

    private static TextBubbleLayout.LayoutResult layout(RectF box, String text, float max, float min) {
        // The other arguments stay fixed, so the cases differ only in box, text and size range.
        return TextBubbleLayout.layoutText(400, 400, box, text, Typeface.DEFAULT, Color.BLACK, false, max, min);
    }

    @Test
    public void textShrinksThenWrapsInsideTheBox() {
        assertNull(layout(new RectF(0, 0, 300, 100), null, 60, 10));

        RectF wide = new RectF(0, 0, 300, 100);
        TextBubbleLayout.LayoutResult hi = layout(wide, "Hi", 60, 10);
        // "Hi" fits the 300x100 box within the size range, and isFitted stays false. The long
        // sentence below shows it true.
        assertFalse(hi.isFitted());
        List<RectF> one = lines(hi);
        assertEquals(1, one.size());
        // The single line's horizontal centre must lie within 2 of the box centre, 150.
        assertEquals(wide.centerX(), one.get(0).centerX(), 2);

        RectF narrow = new RectF(0, 0, 120, 300);
        TextBubbleLayout.LayoutResult words = layout(narrow, "one two three four five six", 60, 20);
        List<RectF> wrapped = lines(words);
        assertTrue(wrapped.size() > 1);
        for (RectF line : wrapped) {
            assertTrue(line.toString(), narrow.contains(line));
        }
        // The lines as a block are centred vertically. The midpoint of the first line's top and
        // the last line's bottom must lie within 5 of 150.
        assertEquals(narrow.centerY(), (wrapped.get(0).top + wrapped.get(wrapped.size() - 1).bottom) / 2, 5);

        TextBubbleLayout.LayoutResult tooLong = layout(new RectF(0, 0, 60, 20), "a very long sentence that cannot fit", 40, 12);
        assertTrue(tooLong.isFitted());
        RectF squeezed = lines(tooLong).get(0);
        // Even though the sentence does not fit a 60x20 box at size 12, its first line must stay
        // within x 0 to 60.
        assertTrue(squeezed.toString(), squeezed.left >= 0 && squeezed.right <= 60);
    }

    @Test
    public void textInABoxLowerThanOneLineIsStillLaidOut() {
        // The box is 5 high, lower than a line at the minimum size 12, yet one line is still
        // produced.
        assertEquals(1, lines(layout(new RectF(0, 0, 100, 5), "Hi", 40, 12)).size());
    }
}
