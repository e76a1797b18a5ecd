package com.renvivel.ycf.kernelctrl.networkmanager;

/**
 * A fixed fraction, as the progress of a download: numerator bytes of denominator bytes. A
 * denominator of 0 means the whole is unknown; then the value is 0.
 */
public final class ImmutableFraction {
    private final long numerator;
    private final long denominator;

    public ImmutableFraction(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public long numerator() {
        return numerator;
    }

    public long denominator() {
        return denominator;
    }

    public double doubleValue() {
        return denominator == 0 ? 0.0 : (double) numerator / denominator;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImmutableFraction)) {
            return false;
        }
        ImmutableFraction other = (ImmutableFraction) o;
        return numerator == other.numerator && denominator == other.denominator;
    }

    @Override
    public int hashCode() {
        return (int) (numerator * 31 + denominator);
    }

    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }
}
