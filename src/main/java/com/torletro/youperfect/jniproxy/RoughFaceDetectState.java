/*
 * Detection states with int values 0 to 4 in declaration order, plus a lookup from an int back to
 * its constant.
 */
package com.torletro.youperfect.jniproxy;

public enum RoughFaceDetectState {
    DETECT_IDLE(0),
    DETECT_RUNNING,
    DETECT_COMPLETE,
    DETECT_ERROR,
    DETECT_CANCELLED;

    private final int swigValue;

    /**
     * Tries the int as an array index first, which works while values match positions, so 3
     * returns DETECT_ERROR directly; -1 or 5 fall through the scan and throw.
     */
    public static RoughFaceDetectState fromSwigValue(int i) {
        RoughFaceDetectState[] roughFaceDetectStateArr = RoughFaceDetectState.class.getEnumConstants();
        if (i < roughFaceDetectStateArr.length && i >= 0 && roughFaceDetectStateArr[i].swigValue == i) {
            return roughFaceDetectStateArr[i];
        }
        for (RoughFaceDetectState roughFaceDetectState : roughFaceDetectStateArr) {
            if (roughFaceDetectState.swigValue == i) {
                return roughFaceDetectState;
            }
        }
        throw new IllegalArgumentException("No enum " + RoughFaceDetectState.class + " with value " + i);
    }

    /**
     * Takes the next counted value; DETECT_IDLE's explicit 0 leaves the counter at 1, so
     * DETECT_RUNNING gets 1.
     */
    private RoughFaceDetectState() {
        this.swigValue = SwigValueCounter.nextValue;
        int i = SwigValueCounter.nextValue;
        SwigValueCounter.nextValue = i + 1;
    }

    private RoughFaceDetectState(int i) {
        this.swigValue = i;
        SwigValueCounter.nextValue = i + 1;
    }

    private static class SwigValueCounter {
        private static int nextValue = 0;
    }
}
