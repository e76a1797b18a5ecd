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
}
