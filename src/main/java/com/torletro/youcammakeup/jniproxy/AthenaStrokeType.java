/*
 * Stroke kinds with int values counted up from ATN_FOREGROUND's explicit 0, so ATN_BACKGROUND gets
 * 1 and ATN_ERASER gets 2.
 */
package com.torletro.youcammakeup.jniproxy;

public enum AthenaStrokeType {
    ATN_FOREGROUND(0),
    ATN_BACKGROUND,
    ATN_ERASER;

    private final int swigValue;

    public final int getSwigValue() {
        return this.swigValue;
    }

    private AthenaStrokeType() {
        this.swigValue = SwigValueCounter.nextValue++;
    }

    private AthenaStrokeType(int i) {
        this.swigValue = i;
        SwigValueCounter.nextValue = i + 1;
    }

    /**
     * The counter sits in a nested class because an enum constructor may not read the enum's own
     * static fields.
     */
    private static class SwigValueCounter {
        private static int nextValue = 0;
    }
}
