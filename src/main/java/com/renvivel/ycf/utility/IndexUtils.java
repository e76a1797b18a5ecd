/*
 * Index helpers: a bounds check that throws for any index outside 0..count-1, and a builder for
 * inclusive integer ranges.
 */
package com.renvivel.ycf.utility;

public class IndexUtils {
    public static void checkIndex(int index, int count) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + count);
        }
    }

    /**
     * Both ends are included and the direction follows the arguments, e.g. (5, 2) gives {5, 4, 3,
     * 2}, and equal ends give one element.
     */
    public static int[] createRange(int start, int end) {
        final int number = Math.abs(end - start) + 1;
        final int[] result = new int[number];
        int idx = 0;
        if (end < start) {
            while (idx < number) {
                result[idx++] = start--;
            }
        } else {
            while (idx < number) {
                result[idx++] = start++;
            }
        }
        return result;
    }
}
