/*
 * Converts capacities between bits, bytes, kilobytes, megabytes and gigabytes, with 8 bits per
 * byte and a factor of 1024 between byte units. Each constant implements the toX methods from its
 * own unit, and convert on the target unit calls the source unit's matching toX. Downward
 * conversions use integer division and truncate toward zero. Upward conversions go through
 * scaleChecked, which clamps to the long limits instead of overflowing.
 */
package com.pf.common.utility;

/**
 * Capacity unit.
 */
public enum CapacityUnit {
    BITS {
        @Override
        public long convert(final long value, final CapacityUnit from) {
            // BITS.convert(16, BYTES) calls BYTES.toBits(16), which gives 128.
            return from.toBits(value);
        }

        @Override
        public long toBits(final long value) {
            return value;
        }

        @Override
        public long toBytes(final long value) {
            return value / 8;
        }

        @Override
        public long toKilobytes(final long value) {
            // 10000 bits / 8192 gives 1; the remainder is dropped.
            return value / (8 * 1024);
        }

        @Override
        public long toMegabytes(final long value) {
            return value / (8 * 1024 * 1024);
        }

        @Override
        public long toGigabytes(final long value) {
            // The L suffix makes 8 * 1024^3 = 2^33 a long product; as int arithmetic it would
            // overflow before the division.
            return value / (8 * 1024 * 1024 * 1024L);
        }
    },

    BYTES {
        @Override
        public long convert(final long value, final CapacityUnit from) {
            return from.toBytes(value);
        }

        @Override
        public long toBits(final long value) {
            // Values above Long.MAX_VALUE / 8 return Long.MAX_VALUE rather than wrapping to a
            // negative count.
            return scaleChecked(value, 8, Long.MAX_VALUE/8);
        }

        @Override
        public long toBytes(final long value) {
            return value;
        }

        @Override
        public long toKilobytes(final long value) {
            return value / 1024;
        }

        @Override
        public long toMegabytes(final long value) {
            return value / (1024 * 1024);
        }

        @Override
        public long toGigabytes(final long value) {
            return value / (1024 * 1024 * 1024L);
        }
    },

    KBS {
        @Override
        public long convert(final long value, final CapacityUnit from) {
            return from.toKilobytes(value);
        }

        @Override
        public long toBits(final long value) {
            return scaleChecked(value, 8 * 1024, Long.MAX_VALUE/(8 * 1024));
        }

        @Override
        public long toBytes(final long value) {
            return scaleChecked(value, 1024, Long.MAX_VALUE/(1024));
        }

        @Override
        public long toKilobytes(final long value) {
            return value;
        }

        @Override
        public long toMegabytes(final long value) {
            return value / 1024;
        }

        @Override
        public long toGigabytes(final long value) {
            return value / (1024 * 1024);
        }

    },

    MBS {
        @Override
        public long convert(final long value, final CapacityUnit from) {
            return from.toMegabytes(value);
        }

        @Override
        public long toBits(final long value) {
            return scaleChecked(value, 8 * 1024 * 1024, Long.MAX_VALUE/(8 * 1024 * 1024));
        }

        @Override
        public long toBytes(final long value) {
            return scaleChecked(value, 1024 * 1024, Long.MAX_VALUE/(1024 * 1024));
        }

        @Override
        public long toKilobytes(final long value) {
            return scaleChecked(value, 1024, Long.MAX_VALUE/1024);
        }

        @Override
        public long toMegabytes(final long value) {
            return value;
        }

        @Override
        public long toGigabytes(final long value) {
            return value / 1024;
        }

    },

    GBS {
        @Override
        public long convert(final long value, final CapacityUnit from) {
            return from.toGigabytes(value);
        }

        @Override
        public long toBits(final long value) {
            // As in BITS.toGigabytes, the L suffix keeps the 2^33 factor in long arithmetic.
            return scaleChecked(value, 8 * 1024 * 1024 * 1024L, Long.MAX_VALUE/(8 * 1024 * 1024 * 1024L));
        }

        @Override
        public long toBytes(final long value) {
            // 1024^3 = 2^30 still fits in an int, so this factor needs no long suffix.
            return scaleChecked(value, 1024 * 1024 * 1024, Long.MAX_VALUE/(1024 * 1024 * 1024));
        }

        @Override
        public long toKilobytes(final long value) {
            return scaleChecked(value, 1024 * 1024, Long.MAX_VALUE/(1024 * 1024));
        }

        @Override
        public long toMegabytes(final long value) {
            return scaleChecked(value, 1024, Long.MAX_VALUE/(1024));
        }

        @Override
        public long toGigabytes(final long value) {
            return value;
        }
    },
    ;

    /**
     * value is measured in from, and the result is in this unit, with the truncation or clamping
     * of the toX method that gets called.
     */
    public abstract long convert(final long value, final CapacityUnit from);

    public abstract long toBits(final long value);

    public abstract long toBytes(final long value);

    public abstract long toKilobytes(final long value);

    public abstract long toMegabytes(final long value);

    public abstract long toGigabytes(final long value);

    /**
     * maxThreshold is Long.MAX_VALUE / scale, so value * scale fits whenever |value| <=
     * maxThreshold: BYTES.toBits(Long.MAX_VALUE / 8) gives Long.MAX_VALUE - 7, and one more gives
     * Long.MAX_VALUE.
     */
    private static long scaleChecked(final long value, final long scale, final long maxThreshold) {
        if (value > maxThreshold) {
            return Long.MAX_VALUE;
        }
        else if (value < -maxThreshold) {
            // Long.MIN_VALUE is -Long.MAX_VALUE - 1, so the negative bound mirrors the positive
            // one and every product in range fits.
            return Long.MIN_VALUE;
        }
        else {
            return value * scale;
        }
    }
}
