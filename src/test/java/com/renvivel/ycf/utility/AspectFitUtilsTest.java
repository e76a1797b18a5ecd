/*
 * Checks the aspect-fit helpers with the view size as the first two arguments and the content size
 * as the last two. A 400x400 image in a 1000x500 view is limited by height to 500x500, and an
 * 800x400 image in a 300x600 view is limited by width to 300x150.
 */
package com.renvivel.ycf.utility;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Point;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AspectFitUtilsTest {
    @Test
    public void fitKeepsAspectRatioInsideTheView() {
        assertEquals(new Point(500, 500), AspectFitUtils.computeFitSize(1000, 500, 400, 400));
        assertEquals(new Point(300, 150), AspectFitUtils.computeFitSize(300, 600, 800, 400));
    }

    @Test
    public void centeredRectSitsInTheMiddle() {
        // The 500x500 fit is centred with (1000 − 500) / 2 = 250 on each side and fills the full
        // height.
        assertEquals(new RectF(250, 0, 750, 500), AspectFitUtils.computeCenteredRect(1000, 500, 400, 400));
    }
}
