package com.torletro.you.pages.photoimport.util;

import java.util.concurrent.TimeUnit;

/**
 * Rounds a millisecond value to the nearest whole second.
 */
public class SecondRounder {
    public static long roundToSecond(long ms) {
        long sec = TimeUnit.SECONDS.toMillis(1);
        long last = ms % sec;
        long sec2 = ms / sec;
        // Exactly 500 ms rounds down and only more rounds up: 1500 gives 1000, 1501 gives 2000.
        if (last > 500) {
            return (sec2 + 1) * sec;
        } else {
            return sec2 * sec;
        }
    }
}
