/*
 * Checks two CollageTemplateParser behaviours. Layout rectangles scaled by a factor keep adjacent
 * boxes touching. A template path that does not exist yields null.
 */
package com.renvivel.ycf.kernelctrl.collageComposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Collage templates: box layouts scale so that neighbouring boxes keep a shared edge, and a missing template file reads as none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageTemplateParserTest {
    @Test
    public void scaledNeighbourBoxesShareTheirEdge() {
        // At scale 0.5 the left box 0,0,3,3 and the right box 3,1,3,3 must meet. The right box's y
        // of 1 becomes 0, while its bottom of 4 becomes 2, giving height 2. Its right edge of 6
        // becomes 3. Both are consistent with scaling the edges and taking the size as their
        // difference.
        CollageParams.Rect left = new CollageTemplateParser.Collage.Layout("0,0,3,3").getRect(0.5);
        CollageParams.Rect right = new CollageTemplateParser.Collage.Layout("3,1,3,3").getRect(0.5);
        // The right box starts exactly where the left box's scaled width ends, with no gap and no
        // overlap.
        assertEquals(right.x, left.x + left.width);
        assertEquals(3, right.x + right.width);
        assertEquals(0, right.y);
        assertEquals(2, right.height);
        // A layout string with only three numbers gives no rectangle.
        assertNull(new CollageTemplateParser.Collage.Layout("1,2,3").getRect(1));
    }

    @Test
    public void missingTemplateFileGivesNull() {
        // Both the folder and the file are absent, and the result must be null rather than an
        // exception.
        assertNull(new CollageTemplateParser(RuntimeEnvironment.getApplication()).parseCollage("/no/such/dir/", "collage.json"));
    }
}
