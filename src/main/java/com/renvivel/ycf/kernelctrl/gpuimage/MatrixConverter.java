/*
 * Expands an android.graphics.Matrix's nine row-major values into a 16-float column-major 4x4
 * array at an offset, keeping the 2D transform and leaving z unchanged.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Matrix;

public enum MatrixConverter
{
    /**
     * No constants, so the enum can't be instantiated and serves only to hold static methods.
     */
    ;

    public static void convertTo4x4(final Matrix matrix, final float[] out, final int startIndex) {
        final float[] m = new float[9];
        matrix.getValues(m);
        fill4x4(m, out, startIndex);
    }

    /**
     * Writes out4x4[startIndex..startIndex+15], so out4x4 needs at least startIndex+16 elements;
     * the 3x3's third row and column become the 4x4's fourth.
     */
    public static void fill4x4(final float[] matrix3x3, final float[] out4x4, final int startIndex) {
        out4x4[startIndex + 0] = matrix3x3[0];
        out4x4[startIndex + 4] = matrix3x3[1];
        out4x4[startIndex + 8] = 0;
        out4x4[startIndex + 12] = matrix3x3[2];

        out4x4[startIndex + 1] = matrix3x3[3];
        out4x4[startIndex + 5] = matrix3x3[4];
        out4x4[startIndex + 9] = 0;
        out4x4[startIndex + 13] = matrix3x3[5];

        // The third row is the identity row, so z passes through untouched.
        out4x4[startIndex + 2] = 0;
        out4x4[startIndex + 6] = 0;
        out4x4[startIndex + 10] = 1;
        out4x4[startIndex + 14] = 0;

        out4x4[startIndex + 3] = matrix3x3[6];
        out4x4[startIndex + 7] = matrix3x3[7];
        out4x4[startIndex + 11] = 0;
        out4x4[startIndex + 15] = matrix3x3[8];
    }
}
