package com.renvivel.ycf.flurry;

public class TakeShotEvent extends BaseEvent {
    /**
     * Passes a null name, so FlurryAgentHelper.logEvent never sends this event.
     */
    protected TakeShotEvent() {
        super(null);
    }
}
