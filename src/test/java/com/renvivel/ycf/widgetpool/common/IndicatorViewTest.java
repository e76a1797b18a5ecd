/*
 * Draws an IndicatorView with three 10x10 solid drawables into a 100x20 bitmap, then reads pixels
 * at the expected dot centres. Native graphics mode makes the canvas really fill pixels. With a
 * margin of 20 the centres lie 20 apart, and the row of three is centred on x 50, with the dot at
 * index 1 in the highlight colour.
 */
package com.renvivel.ycf.widgetpool.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The page indicator draws a dot per item, margin apart and centred, the current one highlighted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorViewTest {

    @Test
    public void drawsEachItemAndHighlightsTheCurrentOne() {
        IndicatorView view = new IndicatorView(RuntimeEnvironment.getApplication(), null, 0);
        ColorDrawable normal = new ColorDrawable(Color.RED);
        ColorDrawable highlight = new ColorDrawable(Color.BLUE);
        // A ColorDrawable paints only within its bounds, so these bounds set the 10x10 dot size.
        normal.setBounds(0, 0, 10, 10);
        highlight.setBounds(0, 0, 10, 10);
        view.setNormalDrawable(normal);
        view.setHighlightDrawable(highlight);
        view.setMargin(20);
        view.setCount(3);
        view.setIndex(1);
        // Gives the view its 100x20 size, which the centring of the dots depends on.
        view.layout(0, 0, 100, 20);
        Bitmap drawn = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Centres at 30, 50 and 70.
        assertEquals(Color.RED, drawn.getPixel(30, 10));
        assertEquals(Color.BLUE, drawn.getPixel(50, 10));
        assertEquals(Color.RED, drawn.getPixel(70, 10));
        // x 40 lies between the first and middle dots, where nothing is drawn, so the pixel stays
        // transparent 0.
        assertEquals(0, drawn.getPixel(40, 10));
    }
}
