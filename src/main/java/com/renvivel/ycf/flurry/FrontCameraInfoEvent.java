package com.renvivel.ycf.flurry;

/**
 * Passes a null name, so FlurryAgentHelper.logEvent never sends this event.
 */
public class FrontCameraInfoEvent extends BaseEvent {
    /**
     * Protected, so only this package or subclasses can create it.
     */
    protected FrontCameraInfoEvent() {
        super(null);
    }

    /** Whether the front camera detects faces in hardware (and the device is not blocked from it). */
    public enum HWFaceDetectSupport {
        YES,
        NO
    }
}
