/*
 * Maps an integer x onto a curve given by ascending knots, their y values and per-knot slopes,
 * using a rational blend between the two knots around x.
 */
package com.renvivel.ycf.utility;

public class CurveInterpolator {
	public static float interpolate(float[] xArray, float[] yArray, float[] slopeArray, int count, int x) {
		int i;
		float value = 0;
		for (i = 0; i < count; ++i) {
			if (xArray[i] > x) {
				break;
			}
		}

		// Scanning stops at the first knot strictly right of x, so x on or past the last knot
		// clamps to yArray[count - 1], and x before the first knot gives 0.
		if (i == count) {
			value = yArray[count - 1];
		} else if (i == 0) {
			value = 0;
		} else {
			float k = (yArray[i] - yArray[i - 1]) / (xArray[i] - xArray[i - 1]);
			float t = (x - xArray[i - 1]) / (xArray[i] - xArray[i - 1]);
			if (yArray[i] - yArray[i - 1] == 0) {
				value = yArray[i - 1];
			} else {
				// Example: knots 0 and 10 with y 0 and 20 and both slopes 2, at x = 5: k = 2, t =
				// 0.5, the fraction is 1/2, so the result is 10.
				value = yArray[i - 1] + (k * t * t + t * (1 - t) * slopeArray[i - 1]) / (k + (slopeArray[i] + slopeArray[i - 1] - 2 * k) * t * (1 - t)) * (yArray[i] - yArray[i - 1]);
			}
		}

		return value;
	}
}
