/*
 * Exercises the crop and rotate helpers: rotating points and corners, scaling a rotated photo to
 * fit a frame and centring it, clamping crop corners onto the photo, matching preset ratios, and
 * intersecting crop edges. Each numeric result is checked to within 1e-9.
 */
package com.renvivel.ycf.widgetpool.croprotateview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.CropModeName;
import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.CrossPointCalculation;
import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.CrossPointCalculation.CrossPoint;
import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.CrossPointCalculation.CrossType;
import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.CrossPointCalculation.LineSegment;
import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.CrossPointCalculation.Point2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The crop & rotate tool fits the rotated photo into the frame and keeps the crop box on the photo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropRotateUtilityTest {
    private static final double EPS = 1e-9;

    private static CrossPoint cross(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        return CrossPointCalculation.getCrossPoint(new LineSegment(new Point2D(x1, y1), new Point2D(x2, y2)),
                new LineSegment(new Point2D(x3, y3), new Point2D(x4, y4)));
    }

    @Test
    public void rotatedPhotoIsFittedIntoTheFrame() {
        // Turning point (1, 0) by 90 degrees about (0, 0) gives (0, −1).
        assertArrayEquals(new double[]{0, -1}, CropRotateUtility.rotatePoint(90, 1, 0, 0, 0), EPS);

        // A 400x300 rectangle turned 90 degrees has a bounding box 300 wide and 400 tall.
        double[][] corners = CropRotateUtility.rotatedCorners(90, 0, 0, 400, 300);
        double[] xs = {corners[0][0], corners[1][0], corners[2][0], corners[3][0]};
        double[] ys = {corners[0][1], corners[1][1], corners[2][1], corners[3][1]};
        assertEquals(300, CropRotateUtility.maxOf(xs) - CropRotateUtility.minOf(xs), EPS);
        assertEquals(400, CropRotateUtility.maxOf(ys) - CropRotateUtility.minOf(ys), EPS);

        // For 2000x1000 into 1000x800 the scale is min(1000/2000, 800/1000) = 0.5. For 300x400
        // into 1000x1000 the result is 1.0, not the 2.5 the room would allow, so a small photo is
        // not enlarged.
        assertEquals(0.5, CropRotateUtility.fitScale(2000, 1000, 1000, 800), EPS);
        assertEquals(1.0, CropRotateUtility.fitScale(300, 400, 1000, 1000), EPS);
        // The 400x300 photo at scale 0.5 is 200x150, centred in 1000x800. Its left is (1000 −
        // 200)/2 = 400 and its top is (800 − 150)/2 = 325, so the result reads left, top, width,
        // height.
        assertArrayEquals(new double[]{400, 325, 200, 150}, CropRotateUtility.toScaledRect(0.5, 400, 300, 1000, 800), EPS);
    }

    @Test
    public void cropCornersStayOnThePhotoAndSnapToPresetRatios() {
        // For a 1080x1920 photo, x 1080 is held to 1079, width − 1, and y −5 is held to 0.
        assertArrayEquals(new double[]{1079, 0}, CropRotateUtility.clampPoint(1080, -5, 1080, 1920), EPS);

        double r3x2 = CropRotateUtility.aspectRatios.get(CropModeName.R3x2);
        // 1.52 counts as near the stored 3:2 value, while 1.54 does not.
        assertTrue(CropRotateUtility.isNearRatio(r3x2, 1.52));
        assertFalse(CropRotateUtility.isNearRatio(r3x2, 1.54));
        assertFalse(CropRotateUtility.isNearRatio(CropRotateUtility.aspectRatios.get(CropModeName.FREE), -1.0));
    }

    @Test
    public void cropEdgesAreIntersectedInScreenCoordinates() {
        // The diagonals of a 10x10 square cross at (5, 5).
        CrossPoint crossing = cross(0, 0, 10, 10, 0, 10, 10, 0);
        assertEquals(CrossType.CROSS, crossing.type);
        assertEquals(5, crossing.x, EPS);
        assertEquals(5, crossing.y, EPS);

        // The horizontal segment along y 0 and the vertical one at x 20 from y 5 to 15 never
        // touch. The point reported is still (20, 0), where the lines, extended, meet.
        CrossPoint below = cross(0, 0, 10, 0, 20, 5, 20, 15);
        assertEquals(20, below.x, EPS);
        assertEquals(0, below.y, EPS);

        // Distinct parallel lines report PARALELL, while two segments on the same line y 5 report
        // COLINE even though they do not overlap.
        assertEquals(CrossType.PARALELL, cross(0, 0, 10, 0, 0, 5, 10, 5).type);
        assertEquals(CrossType.COLINE, cross(0, 5, 10, 5, 20, 5, 30, 5).type);
    }
}
